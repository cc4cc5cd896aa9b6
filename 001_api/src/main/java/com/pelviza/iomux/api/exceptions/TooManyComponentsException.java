package com.pelviza.iomux.api.exceptions;

import com.pelviza.iomux.api.ComponentElement;

/**
 * If a component is added, but there are no more available components for this kind.
 * 
 */
public class TooManyComponentsException extends AbstractComponentElementException {
    
    private static final long serialVersionUID = 1L;
    
    
    /**
     * Creates a new {@link TooManyComponentsException} instance attached to the 
     * {@link ComponentElement} object with the provided message.
     * 
     * @param message The exception message.
     * @param component The componentElement implied in the exception.
     * 
     */
    public TooManyComponentsException(String message, ComponentElement component){
        super(message, component);
    }
    
    
}
