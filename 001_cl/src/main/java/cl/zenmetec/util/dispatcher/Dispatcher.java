package cl.zenmetec.util.dispatcher;

import cl.zenmetec.util.Listener;

/**
 * 
 * A Java implementation of a classic dispatcher design.<br/>
 * Implementation can incorporate "queueing" and asynchronous use, 
 * parallelization, etc.<br/>
 */
public interface Dispatcher<T>
{
	/**
	 * Realiza operacion de dispatch.
	 * @param object
	 */
	public void post(T object);

	/**
	 * Add listener to be passed object in dispatch operation.
	 */
	public void subscribe(Listener<T> listener);

	/**
	 * Remove subscribed listener.
	 */
	public void unsubscribe(Listener<T> listener);
	
}
