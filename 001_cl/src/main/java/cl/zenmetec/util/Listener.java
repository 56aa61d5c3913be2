package cl.zenmetec.util;

/** Unlike an observer, a listener knows the associated source. */
public interface Listener<T> {
	 /**
	  * Receives the sender along with the message.
	  */
	 public void handle(Object source, T message);
}
