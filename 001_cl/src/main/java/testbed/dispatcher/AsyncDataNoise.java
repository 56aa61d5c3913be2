/*
 * Drives an AsyncDataDispatcher from its own thread, doing one random action every 100 ms until
 * stopped. The action comes from TestCommon.generateEvent: create and subscribe a processor,
 * unsubscribe a random one, mark a random one gone and drop it from the local list while leaving
 * it subscribed so its handler throws, or post a numbered event with random priority and unicity
 * and no delay. The constructor starts the thread, and terminate ends the loop by clearing the
 * volatile thread field.
 */
package testbed.dispatcher;

import static testbed.dispatcher.TestCommon.generateEvent;

import cl.zenmetec.util.data.DataAttribute;
import cl.zenmetec.util.data.DataAttribute.Priority;
import cl.zenmetec.util.data.DataAttribute.Unicity;
import cl.zenmetec.util.dispatcher.AsyncDataDispatcher;
import testbed.dispatcher.TestCommon.EventType;
import testbed.dispatcher.TestCommon.UglyEvent;
import testbed.dispatcher.TestCommon.UglyEventProcessor;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncDataNoise implements Runnable
{
	final static int EVENT_SPACE_ms=100;
	/**
	 * Static, so event numbers rise across every instance rather than per thread.
	 */
	static AtomicInteger eventId=new AtomicInteger();
	final AsyncDataDispatcher<UglyEvent> dispatcher;
	final List<UglyEventProcessor> procs=new LinkedList<UglyEventProcessor>();

	/**
	 * Volatile so the null written by terminate on another thread is seen by the loop check.
	 */
	volatile Thread thisthrd=null;		
	static Random random=new Random(System.currentTimeMillis());

	
	AsyncDataNoise(AsyncDataDispatcher<UglyEvent> dispatcher)
	{
		this.dispatcher=dispatcher;
		
		thisthrd=new Thread(this);
		thisthrd.start();
	}
	
	public void terminate()
	{
		thisthrd=null;
	}

	@Override
	public void run()
	{
		Thread thrdinst=Thread.currentThread();

		// Exits once terminate clears the field; the action and sleep already under way still
		// finish first.
		while (thrdinst==thisthrd)
		{		
			final EventType et=generateEvent();

			switch (et)
			{
				case PROCESS_CREATE:
				{
					// create random processor
					String procName=Integer.toString(TestCommon.random.nextInt(9999)+1); // from 1 to 9999, inclusive
					long process_ms=TestCommon.random.nextInt(4899)+100; // from 100 to 4998, inclusive
					UglyEventProcessor proc=new UglyEventProcessor(procName,process_ms);
					procs.add(proc);
					dispatcher.subscribe(proc);	
					break;
				}
				case PROCESS_GOOD_REMOVE:
				{
					// With no processors, continue skips the sleep and draws a new action at once.
					if (procs.size()==0) continue;
					int procIndex=TestCommon.random.nextInt(procs.size());
					UglyEventProcessor proc=procs.get(procIndex);
					System.out.printf("removing GOOD process %s\n",proc);
					dispatcher.unsubscribe(proc);
					procs.remove(procIndex);
					break;
				}
				case PROCESS_BAD_REMOVE:
				{
					if (procs.size()==0) continue;
					int procIndex=TestCommon.random.nextInt(procs.size());
					UglyEventProcessor proc=procs.get(procIndex);
					System.out.printf("removing BAD process %s\n",proc);
					proc.gone=true; // mark process as gone
					procs.remove(procIndex);
					break;
				}
				case POST:
				{
					UglyEvent event=new UglyEvent(eventId.incrementAndGet());
					Priority priority=generateRandomPriority();
					Unicity unicity=generateRandomUnicity();
					dispatcher.post(event,priority,unicity,0,TimeUnit.MILLISECONDS);
					break;
				}
			}
			
			// go to sleep for a little
			try {Thread.sleep(EVENT_SPACE_ms);} catch (InterruptedException e) {e.printStackTrace();}			
		}		
	}

	/**
	 * Picks each enum constant with equal chance.
	 */
	static DataAttribute.Priority generateRandomPriority()
	{
		int value=random.nextInt(DataAttribute.Priority.values().length);
		return DataAttribute.Priority.values()[value];
	}

	static DataAttribute.Unicity generateRandomUnicity()
	{
		int value=random.nextInt(DataAttribute.Unicity.values().length);
		return DataAttribute.Unicity.values()[value];
	}
}
