package com.pelviza.iomux.api.exceptions;

/**
 * Save design exception.
 * 
 */
public class SaveDesignException extends Exception{

	private static final long serialVersionUID = 1L;

    /**
     * Creates a new {@link SaveDesignException} instance with the provided message.
     * 
     * @param message The exception message.
     * 
     */
	public SaveDesignException(String message) {
		super(message);
	}

    /**
     * Creates a new {@link SaveDesignException} instance with the provided message and an 
     * optional exception that is considered the cause of this exception.
     * 
     * @param exception The exception that originated this one.
     * @param message The exception message.
     * 
     */
	public SaveDesignException(Throwable exception, String message) {
		// The cause comes first here, the reverse of the argument order in Exception(String,
		// Throwable).
		super(message, exception);
	}
	
    /**
     * Creates a new {@link SaveDesignException} instance with an optional exception 
     * that is considered the cause of this exception.
     * 
     * @param exception The exception that originated this one.
     * 
     */
	public SaveDesignException(Throwable exception) {
		// With only a cause, Exception sets the message to the cause's toString, or null when the
		// cause is null.
		super(exception);
	}
	
}
