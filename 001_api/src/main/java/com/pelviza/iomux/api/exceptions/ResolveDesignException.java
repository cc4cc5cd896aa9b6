package com.pelviza.iomux.api.exceptions;

/**
 * Resolve design exception.
 * 
 */
public class ResolveDesignException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    
    /**
     * Creates a new {@link ResolveDesignException} instance with the provided message.
     * 
     * @param message The exception message.
     * 
     */
    public ResolveDesignException(String message){
        // Carries only a message; no cause is chained.
        super(message);
    }
    
}
