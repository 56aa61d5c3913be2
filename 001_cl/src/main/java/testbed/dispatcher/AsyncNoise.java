/*
 * Drives an AsyncDispatcher from its own thread with one random action every 100 ms: subscribe a
 * new processor, unsubscribe a random one, mark one gone and forget it while it stays subscribed
 * so its handler throws, or post an event numbered from a counter shared by all instances. The
 * constructor starts the thread; terminate clears the volatile thread field so the loop ends after
 * its current step.
 */
package testbed.dispatcher;

import static testbed.dispatcher.TestCommon.generateEvent;

import cl.zenmetec.util.dispatcher.AsyncDispatcher;
import testbed.dispatcher.TestCommon.EventType;
import testbed.dispatcher.TestCommon.UglyEvent;
import testbed.dispatcher.TestCommon.UglyEventProcessor;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncNoise implements Runnable
{
	final static int EVENT_SPACE_ms=100;
	static AtomicInteger eventId=new AtomicInteger();
	final AsyncDispatcher<UglyEvent> dispatcher;
	final List<UglyEventProcessor> procs=new LinkedList<UglyEventProcessor>();

	/**
	 * Volatile so the loop sees terminate's null; only the thread started here compares equal to
	 * it.
	 */
	volatile Thread thisthrd=null;		

	AsyncNoise(AsyncDispatcher<UglyEvent> dispatcher)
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
					// continue jumps back to the loop test without sleeping when the list is
					// empty.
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
					// Not unsubscribed, so later deliveries reach a handler that throws.
					proc.gone=true; // mark process as gone
					procs.remove(procIndex);
					break;
				}
				case POST:
				{
					UglyEvent event=new UglyEvent(eventId.incrementAndGet());
					dispatcher.post(event);
					break;
				}
			}
			
			// go to sleep for a little
			try {Thread.sleep(EVENT_SPACE_ms);} catch (InterruptedException e) {e.printStackTrace();}			
		}		
	}
}
