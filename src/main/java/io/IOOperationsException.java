package io;

/**
 * General class used when an exception of some sort happens during I/O
 * operations.
 * 
 */
public class IOOperationsException extends Exception {

	/**
	 * General constructor for custom exception message and root exception
	 * (cause).
	 * 
	 * @param aMessage
	 *            The exception message.
	 * @param rootCause
	 *            The root cause for the exception.
	 */
	public IOOperationsException(String aMessage, Throwable rootCause) {
		// Any Throwable is accepted as the cause, so errors can be wrapped as well as exceptions.
		super(aMessage, rootCause);
	}

}
