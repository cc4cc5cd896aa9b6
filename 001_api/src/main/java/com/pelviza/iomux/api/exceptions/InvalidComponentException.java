package com.pelviza.iomux.api.exceptions;

import com.pelviza.iomux.api.ComponentElement;

/**
 * Exception to denote Invalid Component object errors.
 * 
 */
public class InvalidComponentException extends AbstractComponentElementException {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new {@link InvalidComponentException} instance with the provided message.
     * 
     * @param message The exception message.
     * 
     */
    public InvalidComponentException(String message, ComponentElement component) {
        // Both the message and the element are kept by the parent class and returned by
        // getComponent.
        super(message, component);
    }

}
