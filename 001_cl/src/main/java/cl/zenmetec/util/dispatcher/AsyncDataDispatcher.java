package cl.zenmetec.util.dispatcher;

import cl.zenmetec.util.data.DataAttribute;
import cl.zenmetec.util.data.DataQueue;

import java.util.concurrent.TimeUnit;

/**
 * 
 * Extends the "asynchronous dispatcher" capabilities adding
 * the "data management": priority, unicity and vigency of data posted.
 */
public class AsyncDataDispatcher<T> extends AsyncDispatcher<T> implements DataDispatcher<T>
{
	public AsyncDataDispatcher()
	{
		// The queue is a DataQueue so the cast in post(...) always holds.
		super( new DataQueue<T>() );
	}
	public AsyncDataDispatcher(DataAttribute.Priority defaultPriority,DataAttribute.Unicity defaultUnicity,long defaultVigency,TimeUnit timeUnit)
	{
		super( new DataQueue<T>( defaultPriority, defaultUnicity, defaultVigency, timeUnit) );
	}

	/**
	 * 	Extends functionality of the "asynchronous dispatcher"
	 *  by ensuring priority, unicity and vigency of the data posted.<br/>
	 *  For the use case of a "interface reporter" (for a logger,
	 *  a terminal or any "view mediator") this kind of data handling is very important,
	 *  when see that sometimes a "hight priority" or an "unexpired data" enters the queue
	 *  and should be handle accordingly. This implies a flexible "compare/expire" policy.<br/>
	 */
	@Override
	public void post(T object,DataAttribute.Priority priority,DataAttribute.Unicity unicity,long vigency,TimeUnit timeUnit)
	{
		((DataQueue<T>)queue).put(object, priority, unicity, vigency, timeUnit);
	}

}
