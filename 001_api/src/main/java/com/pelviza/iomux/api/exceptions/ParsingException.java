package com.pelviza.iomux.api.exceptions;

/**
 * Parsing exception, thrown when a resources or design file cannot be parsed.
 * 
 */
public class ParsingException extends Exception {

	private static final long serialVersionUID = 1L;

    /**
     * Creates a new {@link ParsingException} instance with the provided message.
     * 
     * @param message The exception message.
     * 
     */
	public ParsingException(String message) {
		super(message);
	}

    /**
     * Creates a new {@link ParsingException} instance with the provided message and an 
     * optional exception that is considered the cause of this exception.
     * 
     * @param exception The exception that originated this one.
     * @param message The exception message.
     * 
     */
	public ParsingException(Throwable exception, String message) {
		super(message, exception);
	}
	
}
