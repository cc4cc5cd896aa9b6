package com.pelviza.iomux.api.exceptions;

import com.pelviza.iomux.api.ComponentResource;

/**
 * Invalid component resource exception class.
 * 
 */
public class InvalidResourceException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    private ComponentResource resource;
    
    
    /**
     * Creates a new {@link InvalidResourceException} instance attached to a {@link ComponentResource} object and 
     * with the provided message.
     * 
     * @param message The exception message.
     * @param resource The resource implied in the exception.
     * 
     */
    public InvalidResourceException(String message, ComponentResource resource){
        super(message);
        // The resource reference is stored without a null check and returned unchanged by
        // getComponentResource.
        this.resource = resource;
    }
    
    /**
     * Returns the related user componentResource object related to this exception.
     * 
     * @return The implied resource of this exception.
     * 
     */
    public ComponentResource getComponentResource(){
        return resource;
    }
    
}
