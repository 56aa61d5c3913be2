/*
 * Supplies the shared fixtures for the dispatcher tests: a weighted random picker of actions, a
 * numbered event, and a listener that counts how often an event id is not the one after the
 * previous. One time-seeded Random serves every caller.
 */
package testbed.dispatcher;

import cl.zenmetec.util.Listener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.logging.Logger;

public class TestCommon
{
	/**
	 * Weights sum to 120, so POST is drawn about 100 times in 120 and each removal 5 in 120.
	 */
	enum EventType
	{
		PROCESS_CREATE(10),
		PROCESS_GOOD_REMOVE(5),
		PROCESS_BAD_REMOVE(5),
		POST(100);
		
		int frequency;
		
		EventType(int frequency)
		{
			this.frequency=frequency;
		}
	}

	static class UglyEventProcessor implements Listener<UglyEvent>
	{
		final String name;
		final long processTime_s;		
		boolean starting=true;
		boolean gone=false;
		int startingId=0;
		int currentId=0;
		int asyncs=0;
		
		public UglyEventProcessor(String name, long processTime)
		{
			this.name=name;
			this.processTime_s=processTime;
		}
		
		@Override
		public String toString()
		{
			return String.format("{%s | (%d -> %d, %d) }",name,startingId,currentId,asyncs);
		}
		
		/**
		 * Records the first id seen, then counts every id that is not one more than the previous;
		 * ids 5, 6, 8 give asyncs 1.
		 */
		@Override
		public void handle(Object source,UglyEvent obj)
		{
			// A processor marked gone makes any delivery throw.
			if (gone) throw new RuntimeException("i'm gone");
			
			if (starting)
			{
				startingId=currentId=obj.value;
				starting=false;
			}
			else
			{
				int incomingId=obj.value;
				if (incomingId!=(currentId+1)) asyncs++;
				currentId=incomingId;
			}
		}
	}

	final static Logger log=Logger.getLogger(TestCommon.class.getName());
	public final static DateFormat DATE_FORMAT=new SimpleDateFormat("HH:mm:ss.SSS");
	public final static Random random=new Random(System.currentTimeMillis());

	public static class UglyEvent
	{
		final long timestamp;
		final int value;
		
		public UglyEvent(int value)
		{
			this.timestamp=System.currentTimeMillis();
			this.value=value;
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if (obj==null || !(obj instanceof UglyEvent)) return false;
			else if (value==((UglyEvent)obj).value) return true;
			else return false;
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

	static int eventTypeDomain=0;

	/**
	 * Synchronized because noise threads call it concurrently and the weight total is summed
	 * lazily on first call. Walks cumulative weights: a draw of 17 passes 10 and 15 and stops at
	 * 20, giving PROCESS_BAD_REMOVE.
	 */
	synchronized static EventType generateEvent()
	{
		if (eventTypeDomain==0)
		{
			for (EventType et:EventType.values())
				eventTypeDomain+=et.frequency;
		}
		
		int value=random.nextInt(eventTypeDomain);
		
		EventType result=null;
		int valueToMatch=0;
		
		for (EventType et:EventType.values())
		{
			valueToMatch+=et.frequency;
			if (value<valueToMatch)
			{
				result=et;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Tallies count draws per type to check the 10:5:5:100 split.
	 */
	static void testEventTypeGenerator(int count)
	{		
		int[] sum=new int[EventType.values().length];
		
		for (int n=0;n<count;n++)
		{
			EventType et=generateEvent();
			sum[et.ordinal()]++;
		}
		
		for (EventType et:EventType.values())
		{
			System.out.printf("type %s: %d\n",et,sum[et.ordinal()]);			
		}
	}
}
