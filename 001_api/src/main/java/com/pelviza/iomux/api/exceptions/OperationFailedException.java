package com.pelviza.iomux.api.exceptions;

/**
 * Operation failure exception class.
 * 
 */
public class OperationFailedException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Creates a new {@link OperationFailedException} instance with the provided message.
	 * 
	 * @param message The exception message.
	 * 
	 */
	public OperationFailedException(String message){
		// Carries only a message; there is no cause or related object to inspect.
		super(message);
	}
}
