package cl.zenmetec.license.impl;

/**
 * The invalid product key exception
 * <p>
 * 
 *
 */
public class InvalidProductKey extends Exception {

	/**
	 * Kept fixed so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 8337541171967163366L;

	/**
	 * Creates the exception with message
	 * 
	 * @param message the message
	 */
	public InvalidProductKey(String message) {
		super(message);
	}

	/**
	 * Creates the exception with cause throwable
	 * 
	 * @param cause the underlying cause
	 */
	public InvalidProductKey(Throwable cause) {
		// Keeps the original exception as the cause.
		super(cause);
	}

}
