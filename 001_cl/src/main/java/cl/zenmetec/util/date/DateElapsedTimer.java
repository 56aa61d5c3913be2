package cl.zenmetec.util.date;

import cl.zenmetec.util.Trio;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * 
 * Clase para el disparo de eventos transcurrido cierto intervalo de tiempo 
 * desde una fecha y hora <tt>Date</tt> especificada.<br/>
 * <br/>
 * <tt>createElapsedTimer</tt> genera un "ElapsedTimer" y encola los <tt>ElapsedTimerDelayed</tt>
 * que correspondan segun el tiempo transcurrido. <tt>removeElapsedTimer</tt> elimina todos los encolados.<br/>
 * <br/>
 * Esta clase usa el API java.util.concurrent. Usamos <tt>DelayQueue</tt> para encolar objetos
 * en esta queue y que sean liberados cuando su propiedad <code>getDelay</code> -que denota el tiempo
 * para el cual el objeto es relevante- sea 0 o menor a 0.<br/>
 * Cuando nuevos <tt>ElapsedTimerDelayed</tt> son agregados, el lazo <tt>run</tt> es activado 
 * (de hecho &eacute;ste es un <tt>Runnable</tt>).<br/>
 * En el proceso de eliminaci&oacute;n (<tt>removeElapsedTimer</tt>), si no quedan
 * elementos encolados el lazo es detenido (<tt>thisthrd=null</tt>).<br/>
 * 
 *
 */
public class DateElapsedTimer implements Runnable
{
	static final Logger log = Logger.getLogger( DateElapsedTimer.class.getName() );

	/**
	 * Holder idiom: the instance is built on first use of getInstance, and class initialisation
	 * makes that creation thread-safe.
	 */
	static class InstanceClass{ final static DateElapsedTimer instance = new DateElapsedTimer(); }
	/**
	 * "Singleton" que obtenemos desde nuestro "static inner class"
	 * @return
	 */
	public static DateElapsedTimer getInstance(){ return InstanceClass.instance; }

	/**
	 * The "delay queue" for the threads.<br/>
	 * Use of Java Concurrent API explanation:
	 * DelayQueue class:<br/>
	 * T should implement the Delayed interface.<br/>
	 * <br/>
	 * Delayed object:<br/>
	 * The getDelay() method should return the time to delay this object until released.
	 */
	final DelayQueue<ElapsedTimerDelayed> delayQueue = new DelayQueue<ElapsedTimerDelayed>();

	/**
	 * The "timer elapsed" for each function.
	 */
	class ElapsedTimer
	{
		/** The date/time keeper for each function.*/
		final Date date;
		/** To be applied at the exact elapsed (expected) point of time.*/
		final ElapsedTimerCallback callback;
		/**To help admin the associated elapsed timers.*/
		final String toStr;
		/** Set by removeElapsedTimer, so the dispatcher neither signals nor queues it again.*/
		volatile boolean removed = false;

		/**
		 * The "timer elapsed" for each function.
		 * @param date
		 * @param callback
		 */
		public ElapsedTimer(Date date,ElapsedTimerCallback callback)
		{
			this.date = date;
			this.callback = callback;

			DateFormat df = new SimpleDateFormat("MMM yy, HH:mm:ss.S");
			this.toStr = String.format("{ %s }", df.format(this.date));
		}
		@Override
		public String toString(){ return toStr; }
	}

	/**
	 * An "element object" to be treated by java.util.concurrent API.
	 *
	 */
	class ElapsedTimerDelayed implements Delayed
	{
		/** The real reference of the elapsed timer.*/
		final ElapsedTimer elapsedTimer;
		/**
		 * The date/time "mark" according to the delayed feature,
		 * used to deliver elapsed timer.
		 */
		final Date mark;
		/**For developer sake and to avoid over-evaluation by "toString".*/
		final String toStr;

		/**
		 * An "element object" to be treated by java.util.concurrent API.
		 * This element is "annoted" with a "mark" to be placed properly
		 * in the "timer queue".<br/>
		 * This "mark" is calculated by the "elapsedSlots" considering that 
		 * the resolution -elapse signal- evolves across the "number of days".
		 * @param elapsedTimer
		 */
		public ElapsedTimerDelayed(ElapsedTimer elapsedTimer)
		{
			//raw references
			this.elapsedTimer = elapsedTimer;
			// The delay until the next signal comes from the slot the elapsed time falls in now,
			// so a timer under a day old is re-queued roughly every minute and one between one and
			// thirty days roughly every hour.
			final long elapseSignal_ms = getCurrentElapsedTimeSignal(elapsedTimer.date );
			//human time ticket
			//to know "when" this thread have to be delivered
			this.mark = new Date( System.currentTimeMillis() + elapseSignal_ms + ((elapsedTimer.date.getTime()/DateElapsedUtil.SECOND_ms)%60) );
			//raw element
			DateFormat df = new SimpleDateFormat( "MMM yy, HH:mm:ss.S");
			this.toStr = String.format( "{ timer %s, mark %s }", this.elapsedTimer, df.format(this.mark) );
		}

		/**
		 * To enable this element to be treated by Java Concurrent API,
		 * based on the delayed feature.
		 * The function return values...<br/>
		 * <table>
		 * <tr><td>less than zero</td><td>this is "before" than o</td></tr>
		 * <tr><td>greather than zero</td><td>this is "after" than o</td></tr>
		 * <tr><td>zero</td><td>this is "equal" than o</td></tr>
		 * </table>
		 * @param o
		 */
		@Override
		public int compareTo(Delayed o)
		{
			// Any non-ElapsedTimerDelayed element compares as equal; the queue only ever holds
			// ElapsedTimerDelayed here.
			if( !( o instanceof ElapsedTimerDelayed ) ) return 0;
			// The long difference is cast to int, so marks more than about 24.8 days apart can
			// wrap and compare with the wrong sign; with one-hour or one-minute signals, queued
			// marks stay well within that range.
			return (int)(mark.getTime() - ((ElapsedTimerDelayed)o).mark.getTime());
		}
		@Override
		public long getDelay(TimeUnit unit) 
		{
			long elapsed_ms = mark.getTime() - System.currentTimeMillis();
			// Clamped at zero so an overdue element reports no delay and the queue releases it at
			// once.
			if( elapsed_ms < 0 ) elapsed_ms = 0L;
			return unit.convert(elapsed_ms, TimeUnit.MILLISECONDS);
		}

		@Override
		public String toString(){ return toStr; }
	}

	protected DateElapsedTimer() 
	{
		this.externalToInternal = new HashMap<ElapsedTimer, Set<ElapsedTimerDelayed>>();
	}
	@Override
	protected void finalize() throws Throwable
	{
		// Clears the loop reference so a running dispatcher thread leaves its loop within one poll
		// timeout.
		terminate();
		super.finalize();
	}

	/**
	 * Stops the dispatcher loop.
	 */
	public void terminate()
	{
		this.thisthrd = null;
	}

	/** Used to stop the "run thread" loop. */
	volatile Thread thisthrd = null;
	/**
	 * Activates the "main dispatcher thread" when new "elapsed timer" is added.
	 */
	synchronized void activate()
	{
		if( this.thisthrd == null )
		{
			this.thisthrd = new Thread(this);
			this.thisthrd.start();
		}
	}
	/**
	 * Suspends the "main dispatcher thread" when "no more elapsed timer" is managed.
	 */
	void suspend(){ this.thisthrd = null; }

	/**
	 * Slots of signals, ordered from the largest elapse limit.<br/>
	 * For larger elapsed times a coarser resolution of signals is used.<br/>
	 * Each Triplet describes the first: elapse limit, 
	 * the second: elapse signal wanted for the range (0 means no further signal).
	 * We use the third parameter for a particular formatting depending on the range.<br/>
	 */
	final static List<Trio<Long,Long,ElapsedTimeFormatting>> elapsedSlots;
	static
	{
		final List<Trio<Long,Long,ElapsedTimeFormatting>> x_elapsedSlots =
			new LinkedList<Trio<Long,Long,ElapsedTimeFormatting>>();

		// Slots must stay ordered from the largest limit down, because both lookups take the first
		// slot whose limit the elapsed time reaches; the last limit of 0 catches everything not in
		// the future.
		x_elapsedSlots.add( new Trio<Long,Long,ElapsedTimeFormatting>(
			30L*DateElapsedUtil.DAY_ms, 
			0L,                               //no further signals
			new DateElapsedUtil.MoreThan30Days()
		) );
		x_elapsedSlots.add( new Trio<Long,Long,ElapsedTimeFormatting>(
			1L*DateElapsedUtil.DAY_ms,
			1L*DateElapsedUtil.HOUR_ms,       //1 hour signals
			new DateElapsedUtil.MoreThan1Day()
		) );
		x_elapsedSlots.add( new Trio<Long,Long,ElapsedTimeFormatting>(
			0L,                               //less than limit
			1L*DateElapsedUtil.MINUTE_ms,     //1 minute signals
			new DateElapsedUtil.LessThan1Day()
		) );
		elapsedSlots = Collections.unmodifiableList(x_elapsedSlots);
	}

	interface ElapsedTimeFormatting 
	{ 
		String format(Date timestamp); 
	}

	/**
	 * The interested process can register itself 
	 * indicating details such as the date object
	 * and/or a suggested callback to be applied or posted.
	 *
	 */
	public interface ElapsedTimerCallback
	{
		/**
		 * 
		 * @param date
		 * @param elapsedTimeStr
		 */
		public void apply(Date date,String elapsedTimeStr);
	}

	/**
	 * 
	 * @return unit in ms to trigger by "elapse" signal
	 */
	static long getCurrentElapsedTimeSignal(Date date)
	{
		//initialization
		final long elapsed_ms = System.currentTimeMillis()-date.getTime();
		// Stays 0 for a base date in the future (negative elapsed time matches no slot), so no
		// timer is scheduled for it.
		long elapsedSignal_ms = 0L;
		//first slot whose limit is reached
		for( Trio<Long,Long,ElapsedTimeFormatting> t : elapsedSlots )
			if( elapsed_ms >= t.getFirst() )
			{
				elapsedSignal_ms = t.getSecond();
				break;
			}
		return elapsedSignal_ms;
	}

	/**
	 * 
	 * @return the elapsed time formatted according to its slot
	 */
	public static String getCurrentElapsedTimeString(Date date)
	{
		final long elapsed_ms = new Date().getTime()-date.getTime();
		// A future base date matches no slot and yields an empty string; a matched slot breaks
		// before this is overwritten.
		String elapsedTimeStr = null;
		for( Trio<Long,Long,ElapsedTimeFormatting> t : elapsedSlots )
			if( elapsed_ms >= t.getFirst() )
			{
				elapsedTimeStr = t.getThird().format(date);
				break;
			}
			else elapsedTimeStr = "";

		DateFormat df = new SimpleDateFormat("MMM yy, HH:mm:ss.S");
		log.fine( String.format( "[getCurrentElapsedTimeString]: %s: %d | %s", df.format(date), elapsed_ms, elapsedTimeStr)  );
		return elapsedTimeStr;
	}
    /** 
     * To retrieve "delayed object" (or group of them) for each "elapsedTimer".
     */
    Map<ElapsedTimer, Set<ElapsedTimerDelayed>> externalToInternal = null;
	/** 
     * 200ms should be enough (?) to allow waking up process 
     * to retrieve a new element
	 */
    static final long POLL_TIMEOUT_ms = 200L;

	/**
	 * Handle the "elapsed timer dispatcher".<br/>
	 * This dispatcher is "regenerated" after a retrieving element operation,
	 * in which case the recovered "elapsedTimer" is/are "reapplied" to the 
	 * "delay queue" by determining the "resolution signal" depending on the
	 * big difference between signaling time and elapsed (real) time.
	 */
	@Override
	public void run()
	{
		final Thread thrdinst = Thread.currentThread();
		// Keeps running only while this thread is still the registered one; terminate, suspend or
		// a newer activate ends it within one poll.
		while( thrdinst == thisthrd )
			try
			{
				/** 
				 * 200ms should be enough (?) to allow waking up process 
				 * and quickly stop running "thread loop" if needed 
				 */
				final ElapsedTimerDelayed etd = delayQueue.poll( POLL_TIMEOUT_ms, TimeUnit.MILLISECONDS);
				//on waking up.... verify it is NOT null
				if( etd != null )
				{
					//Substract (remove) the delayed object for this "elapsed timer"
					synchronized(externalToInternal)
					{
						//retrieve guest Set<Etd>
						Set<ElapsedTimerDelayed> internal = externalToInternal.get(etd.elapsedTimer);
						//if any, remove the delayed object
						if( internal != null )
						{
							//remove delayed object 
							internal.remove(etd);
							//if empty, then remove map object
							if( internal.isEmpty() )
								externalToInternal.remove(etd.elapsedTimer);
						}
					}

					log.info( String.format( "retrieved %s", etd ) );
					//Post the signal for the retrieved "elapsedTimer"
					//If null, then not callback to be applied
					if( etd.elapsedTimer.callback != null && !etd.elapsedTimer.removed )
						etd.elapsedTimer.callback.apply( 
								etd.elapsedTimer.date, 
								getCurrentElapsedTimeString(etd.elapsedTimer.date) );
					//re-state this elapsed timer for the "new elapse signal resolution"
					checkAndPushAsApply( etd.elapsedTimer );
				}
			}
			catch(InterruptedException e) 
			{
				// Interruption ends the loop for good; a later activate starts a new thread.
				thisthrd = null;
			}
			catch(RuntimeException e)
			{
				// A failing callback loses its own timer only; the loop goes on for the others.
				log.warning( String.format( "elapsed timer callback failed: %s", e ) );
			}
		log.info( "DateElapsedTimer was terminated!" );
	}

	/**
	 * Register a new "elapsed timer" signal functionality for
	 * a given date.<br/>
	 * It would be reposted (or registered) when notifying an elapsed
	 * signal has been recorded.<br/>
	 * @param date The "base" date taken to calculate elapsed times.
	 * @param callback_if_elapsed Optionally assign a callback to be applied to elapse signal.
	 */
	public Object createElapsedTimer(Date date,ElapsedTimerCallback callback_if_elapsed)
	{
		//internal timer
		ElapsedTimer etim = new ElapsedTimer( date, callback_if_elapsed );
		//log it!
		log.info( String.format("created timer for %s", etim) );
		//will create a new "delayed object" for the proper "elapse signal"
		checkAndPushAsApply(etim);
		// The returned timer is the handle for removeElapsedTimer.
		return etim;
	}
	/**
	 * Notify not any longer interest in such computation.<br/>
	 * This implies and means that every "timer" (or "delayed object")
	 * created (or assigned) in the "delay queue" for every "elapse signal"
	 * are removed.<br/>
	 * @param oetim Object as external token/ticket 
	 * to be stopped as elapsed timer.
	 */
	public void removeElapsedTimer(Object oetim)
	{
		System.out.println("removeElapsedTimer");
		//protect the whole remove mechanism
		synchronized(externalToInternal)
		{
			// The token is the ElapsedTimer returned by createElapsedTimer; any other object
			// matches nothing and only the suspend check runs.
			if( oetim instanceof ElapsedTimer ) ((ElapsedTimer)oetim).removed = true;
			Set<ElapsedTimerDelayed> internal = externalToInternal.remove(oetim);
			if( internal != null )
			{
				//remove delayed object 
				for( ElapsedTimerDelayed etd : internal )
					delayQueue.remove(etd);
				//Cleanup
				internal.clear();
				//NULL the reference
				internal = null;
			}
		}
		// Stops the dispatcher when nothing is queued; a later checkAndPushAsApply restarts it
		// through activate, which waits for this check to end.
		synchronized(this){ if( delayQueue.size() == 0 ) suspend(); }
	}

	/**
	 * Schedules the next signal for a timer and records it so removeElapsedTimer can pull it from
	 * the queue.
	 */
	void checkAndPushAsApply(ElapsedTimer etim)
	{
		//will create a new "delayed object" for the proper "elapse signal"
		final long elapseSignal_ms = getCurrentElapsedTimeSignal(etim.date);
		//only if non zero, this can be scheduled. 
		//otherwise it is already an old elapsed timer maybe.
		if( elapseSignal_ms > 0L )
		{
			//raw etd
			final ElapsedTimerDelayed etd = new ElapsedTimerDelayed(etim);
			//log it!
			log.info( String.format("pushing %s", etd) );
			//each elapsed timer has a set of associated delayed objects
			synchronized (externalToInternal)
			{
				if( etim.removed ) return;
				Set<ElapsedTimerDelayed> internal = 
					externalToInternal.get(etim);
				if( internal == null )
					internal = new HashSet<ElapsedTimerDelayed>();
				//This is a "one-timer", this "delayed object" reflects just once
				//then we should remove the "existence" of this object
				//in the "elapsed timer map".
				internal.add(etd);
				// The element is recorded before it is queued, so the dispatcher can always find
				// it in the map when it is released.
				externalToInternal.put(etim,internal);					
			}
			//The "delay object" is applied to the "timer queue": we made the job!
			delayQueue.add(etd);
			//Activate "dispatcher loop"
			activate();
		}
	}
}
