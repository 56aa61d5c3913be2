package cl.zenmetec.util.dispatcher;

import cl.zenmetec.util.data.DataAttribute;

import java.util.concurrent.TimeUnit;

/**
 * 	Extends functionality of the "dispatcher"
 *  by ensuring priority, unicity and vigency of the data posted.<br/>
 *  For the use case of a "interface reporter" (for a logger,
 *  a terminal or any "view mediator") this kind of data handling is very important,
 *  when see that sometimes a "hight priority" or an "unexpired data" enters the queue
 *  and should be handle accordingly. This implies a flexible "compare/expire" policy.<br/>
 */
public interface DataDispatcher<T> extends Dispatcher<T> 
{
	/**
	 * 
	 * @param object The data to be placed in the dispatcher's "queue".
	 * @param priority The "priority value" assigned to the queued data.
	 * @param unicity The "unicity compare" used to assign the value in the "queue".
	 * @param vigency Represents the alive time allocated after posting the data.
	 * @param timeUnit Time base to evaluate the "vigency" parameter.
	 */
	public void post(T object,DataAttribute.Priority priority,DataAttribute.Unicity unicity,long vigency,TimeUnit timeUnit);
}
