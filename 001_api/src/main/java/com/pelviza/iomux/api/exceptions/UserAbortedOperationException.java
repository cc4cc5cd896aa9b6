package com.pelviza.iomux.api.exceptions;

/**
 * If the user cancels an operation.
 * 
 */
public class UserAbortedOperationException extends Exception{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a new {@link UserAbortedOperationException} instance with the default message.
	 */
	public UserAbortedOperationException(){
		// The fixed default message lets callers abort without composing text.
		super("Operation aborted by user.");
	}
	
	/**
	 * Creates a new {@link UserAbortedOperationException} instance with the provided message.
	 * 
	 * @param message The exception message.
	 * 
	 */
	public UserAbortedOperationException(String message){
		// The given message replaces the default one.
		super(message);
	}

}
