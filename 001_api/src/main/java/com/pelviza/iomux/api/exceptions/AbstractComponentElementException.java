package com.pelviza.iomux.api.exceptions;

import com.pelviza.iomux.api.ComponentElement;

/**
 * Abstract exception hierarchy class for those exceptions that can optionally contain Component Element objects.
 */
public class AbstractComponentElementException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Set once by the constructor and may be null; there is no setter, so subclasses read it only
     * through getComponent.
     */
    private ComponentElement component;
    
    
    /**
     * Creates a new {@link AbstractComponentElementException} instance attached to a 
     * {@link ComponentElement} object and with the provided message.
     * 
     * @param message The exception message.
     * @param component The component involved in the exception.
     * 
     */
    public AbstractComponentElementException(String message, ComponentElement component){
        super(message);
        // Stored as given without a null check, so callers may raise these errors with no element
        // attached.
        this.component = component;
    }
    
    /**
     * Returns the related user componentElement object related to this exception.
     * 
     * @return The implied component element of this exception.
     * 
     */
    public ComponentElement getComponent(){
        return component;
    }
    
}
