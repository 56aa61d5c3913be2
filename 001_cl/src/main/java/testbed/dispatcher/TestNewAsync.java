/*
 * Posts an increasing event every second, forever, to an AsyncDispatcher with two listeners that
 * sleep 2 and 5 seconds per event, printing timestamps so the console shows when each event is
 * posted and when each listener handles it. Each listener subscribes itself in its constructor
 * through the static dispatcher field.
 */
package testbed.dispatcher;

import cl.zenmetec.util.Listener;
import cl.zenmetec.util.dispatcher.AsyncDispatcher;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class TestNewAsync
{
	static class UglyEventProcessor implements Listener<UglyEvent>
	{
		final String name;
		final long processTime_s;
		
		public UglyEventProcessor(String name, long processTime)
		{
			this.name=name;
			this.processTime_s=processTime;
			System.out.printf("generated %s\n",this);
			// Needs the static dispatcher already set; main creates it before any processor,
			// otherwise this call would hit null.
			dispatcher.subscribe(this);
		}
		
		@Override
		public String toString()
		{
			return String.format("{%s | %2d }",name,processTime_s);
		}
		
		@Override
		public void handle(Object source,UglyEvent obj)
		{
			System.out.printf("[%s]: %s handling %s\n",DATE_FORMAT.format(LocalTime.now()),this,obj);
			// processTime_s is seconds, so TWO blocks 2000 ms and FIVE 5000 ms per event.
			try {Thread.sleep(1000*processTime_s);} catch (InterruptedException e) {e.printStackTrace();}
		}
	}
	

	/** Shared by the main loop and the handler threads, so a thread-safe formatter. */
	final static DateTimeFormatter DATE_FORMAT=DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

	static class UglyEvent
	{
		final int value;
		
		public UglyEvent(int value)
		{
			this.value=value;
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if (obj==null || !(obj instanceof UglyEvent)) return false;
			else return true;
		}
		
		@Override
		public int hashCode()
		{
			return value;
		}

		@Override
		public String toString()
		{
			return Integer.toString(value);
		}
	}

	static AsyncDispatcher<UglyEvent> dispatcher=null;
	
	final static int EVENT_SPACE_ms=1000;
	
	public static void main(String[] args) throws InterruptedException
	{
		System.out.println("create async dispatcher\n");
		dispatcher=new AsyncDispatcher<UglyEvent>();
		
		System.out.println("generating processors\n");
		new UglyEventProcessor("TWO",2);
		new UglyEventProcessor("FIVE",5);
		
		System.out.println("generating events\n");
		int eventId=0;
		
		while (true)
		{
			// Ids start at 0 and grow by one per second.
			UglyEvent event=new UglyEvent(eventId++);
			System.out.printf("[%s]: posting %s\n",DATE_FORMAT.format(LocalTime.now()),event);
			dispatcher.post(event);
			Thread.sleep(EVENT_SPACE_ms);		
		}
	}
}
