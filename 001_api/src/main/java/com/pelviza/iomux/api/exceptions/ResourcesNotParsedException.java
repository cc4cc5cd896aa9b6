package com.pelviza.iomux.api.exceptions;

/**
 * Thrown when resolvers require a parsed design, but it has not been processed.
 * 
 */
public class ResourcesNotParsedException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new {@link ResourcesNotParsedException} instance.
     * 
     * @param message The exception message.
     * 
     */
    public ResourcesNotParsedException(String message){
        // Carries only a message; no cause or design object is attached.
        super(message);
    }
    
}
