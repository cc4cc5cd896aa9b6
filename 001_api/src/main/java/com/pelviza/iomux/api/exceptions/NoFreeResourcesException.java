package com.pelviza.iomux.api.exceptions;

import com.pelviza.iomux.api.ComponentElement;

/**
 * No free resources exception class. Exception involving a lack of free resources for the addition of 
 * components to the design.
 * 
 */
public class NoFreeResourcesException extends AbstractComponentElementException {
    
    private static final long serialVersionUID = 1L;
    
    
    /**
     * Creates a new {@link NoFreeResourcesException} instance with the provided message and the {@link ComponentElement} 
     * object related to this exception.
     * 
     * @param message The message of the exception.
     * @param component The componentElement implied in the exception.
     * 
     */
    public NoFreeResourcesException(String message, ComponentElement component){
        // Message and element go to the parent class; getComponent returns the element that could
        // not get resources.
        super(message, component);
    }
    
}
