package cl.zenmetec.util.dispatcher;

import cl.zenmetec.util.Listener;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * 
 * Asynchronic implementation of the "dispatcher design pattern".
 * This "resource oriented" design is based on the <tt>java.util.concurrent</tt>
 * API.<br/>
 *
 */
public class AsyncDispatcher<T> implements Dispatcher<T>
{
	static final Logger log = Logger.getLogger(AsyncDispatcher.class.getName());
	/** Poll timeout of the queues, in ms.*/
	static final long QUEUE_POLL_ms = 250L;

	enum QueueOperation
	{
		SUBSCRIPTION,
		UNSUBSCRIPTION
	};

	class HostOp<P>
	{
		/** The operation to be performed in the "host queue".*/
		final QueueOperation op;
		/** The "subscribed host" that will "handle" the operation.*/
		final Listener<P> listener;
		/**
		 * The mean to encolate (enqueue) "host operations".
		 * @param op
		 * @param listener
		 */
		HostOp(QueueOperation op,Listener<P> listener)
		{
			this.op = op;
			this.listener = listener;
		}
	}

	class SubscriptionOp<P> extends HostOp<P>
	{
		SubscriptionOp(Listener<P> listener)
		{
			super(QueueOperation.SUBSCRIPTION,listener);
		}
	}

	class UnsubscriptionOp<P> extends HostOp<P>
	{
		UnsubscriptionOp(Listener<P> listener)
		{
			super(QueueOperation.UNSUBSCRIPTION,listener);
		}
	}

	/**
	 * Counts host threads currently inside their run loop, for logging only.
	 */
	AtomicInteger runningHosts = new AtomicInteger();
	/**
	 * Handles the "subscribed listener" linking 
	 * "queue" and "execution".<br/>
	 * Actually, here is the insertion of
	 * a "parallel" waiter for each "listener"
	 * in which it will be executed.<br/>
	 *
	 * @param <P>
	 */
	class SubscribedHost<P> implements Runnable
	{
		/** The "handle" object to be applied.*/
		final Listener<P> listener;
		/** Internal queue of type generic T.*/
		final BlockingQueue<P> qhost = new LinkedBlockingQueue<P>();
		/** Used to stop the "run thread" loop. */
		volatile Thread thisthrd = null;

		/**
		 * Each subscribed listener gets its own thread and queue, so a slow listener delays only
		 * its own deliveries.
		 */
		SubscribedHost(Listener<P> listener)
		{
			this.listener = listener;

			//Activo de una....
			thisthrd = new Thread(this);
			thisthrd.start();			
		}

		void terminate()
		{
			this.thisthrd = null;
		}
		void post(P object){ qhost.add(object); }

		/**
		 * Handle the "internal queue dispatcher".
		 */
		@Override
		public void run() 
		{
			//persistent connection
			log.config(String.format("inc running hosts: %d / %d",
					runningHosts.incrementAndGet(),subscriptions.size()));
			//internal instance
			Thread thrdinst = Thread.currentThread();
			while( thrdinst == this.thisthrd )
				try
				{
					final P object = qhost.poll(QUEUE_POLL_ms, TimeUnit.MILLISECONDS);
					if( object == null ) continue;
					else
						try{ listener.handle( this, object ); }
					catch (Exception e) 
					{
						log.warning(String.format("host listener: %s",e.getMessage()));
						// Any exception from the listener ends this host; the finally-style
						// removal below then drops its subscription.
						thisthrd = null;
					}
				}
				catch(InterruptedException e)
				{
					log.warning(String.format("host interrupt: %s",e.getMessage()));
					// Clears the local copy, so the loop condition fails and the host stops after
					// an interrupt.
					thrdinst = null;
				}
			catch(Exception e){ log.warning(String.format("host exception: %s",e.getMessage())); }
			// Runs after the loop ends for any reason, so a stopped host no longer receives posts;
			// a newer host of the same listener stays.
			subscriptions.remove(listener, this);
			log.info(String.format("dec running hosts: %d / %d",
					runningHosts.decrementAndGet(),subscriptions.size()));

		}
	}

	/**
	 * 
	 * Manages the "dispatching thread" from the "queue" to
	 * the "subscribed hosts".
	 *
	 */
	class QueueDispatcher implements Runnable
	{
		/** Used to stop the "run thread" loop. */
		volatile Thread thisthrd = null;

		QueueDispatcher()
		{
			//Activo de una....
			thisthrd = new Thread(this);
			thisthrd.start();
		}

		void terminate()
		{
			thisthrd = null;
		}
		
		@Override
		public void run() 
		{
			//internal instance
			Thread thrdinst = Thread.currentThread();
			while( thrdinst == this.thisthrd )
				try
				{
					// Pending subscribe and unsubscribe requests are all applied before each data
					// poll, so they take effect in the order they were requested relative to each
					// other.
					for( HostOp<T> hop = hostQueue.poll(); hop != null; hop = hostQueue.poll() )
						switch( hop.op )
						{
						case SUBSCRIPTION:
							final Listener<T> listener_s = 
							hop.listener;
							final SubscribedHost<T> host_s = subscriptions.get(listener_s);
							//if it already exists, don't do nothing
							if( host_s != null ) 
							{
								log.warning( "Subscription host already exist. Ignore." );
								break;
							}
							// Only this dispatcher thread adds subscriptions, so the get-then-put
							// above cannot race with another subscription.
							subscriptions.put(listener_s,new SubscribedHost<T>(listener_s));
							break;
						case UNSUBSCRIPTION:
							final Listener<T> listener_us = 
							hop.listener;
							// removed at once, so a subscription right after it is not taken as a duplicate
							final SubscribedHost<T> host_us = subscriptions.remove(listener_us);
							//if it exists, End! 
							if( host_us != null )
								host_us.terminate();
						}
					final T object = queue.poll(QUEUE_POLL_ms, TimeUnit.MILLISECONDS);
					if( object != null )
					{
						// Each host gets the same object; the concurrent map lets hosts remove
						// themselves during this iteration.
						Iterator<Listener<T>> ithost = subscriptions.keySet().iterator();
						while( ithost.hasNext() )
						{
							final Listener<T> listener = ithost.next(); 
							SubscribedHost<T> shost = subscriptions.get(listener);
							try{ shost.post(object); }
							catch (Exception e) 
							{ 
								log.warning(String.format("fail posting to host: %s",e.getMessage()));
								// A failing host is unsubscribed through the operation queue
								// rather than removed here, keeping all changes on the same path.
								hostQueue.add(new UnsubscriptionOp<T>(listener));
							}
						}
					}
				}
				catch(InterruptedException e){ log.warning(String.format("queue dispatcher: %s",e.getMessage())); thrdinst = null; }
				catch(Exception e){ log.warning(String.format("queue dispatcher unknown: %s",e.getMessage())); }
		}
	}

	/** The "subscribed listener" linked to its waiter port.*/
	final Map<Listener<T>, SubscribedHost<T> > subscriptions = 
		new ConcurrentHashMap<Listener<T>, SubscribedHost<T> >();
	/** Internal queue to handle subscriptions.*/
	final BlockingQueue<HostOp<T> > hostQueue = new LinkedBlockingQueue<HostOp<T> >();
	/** Internal queue of type generic T.*/
	final BlockingQueue<T> queue;
	/** The handler of the "internal queue dispatcher".*/
	final QueueDispatcher queueDispatcher;

	/**
	 * The "asynchronous" dispatcher implemented over a specific subscription system.
	 */
	public AsyncDispatcher(){ this(new LinkedBlockingQueue<T>()); }
	/**
	 * 
	 * @param queue The specific queue to be used for the dispatcher.
	 */
	AsyncDispatcher(BlockingQueue<T> queue)
	{
		this.queue = queue;
		// The dispatcher thread starts inside the constructor, so the queue must be assigned
		// first.
		this.queueDispatcher = new QueueDispatcher();
	}

	/**
	 * Stops the dispatchers in order.
	 */
	public void terminate()
	{
		// The queue dispatcher is stopped first so no new objects reach hosts while they are being
		// stopped.
		this.queueDispatcher.terminate();
		for( AsyncDispatcher<T>.SubscribedHost<T> host : this.subscriptions.values() )
			try{ host.terminate(); }
		catch( Exception e ){ log.warning(String.format("exiting: %s", e.getMessage())); }
	}

	/**
	 * Posts object to subscriber.
	 */
	@Override
	public void post(T object) { queue.add(object); }

	/**
	 * Adds subscriber.
	 */
	@Override
	public void subscribe(Listener<T> listener)
	{ 
		// Subscription is applied later by the dispatcher thread, so objects posted before it is
		// processed may not reach this listener.
		hostQueue.add(new SubscriptionOp<T>(listener)); 
	}

	/**
	 * Removes subscriber.
	 */
	@Override
	public void unsubscribe(Listener<T> listener) 
	{ 
		hostQueue.add(new UnsubscriptionOp<T>(listener)); 
	}

}
