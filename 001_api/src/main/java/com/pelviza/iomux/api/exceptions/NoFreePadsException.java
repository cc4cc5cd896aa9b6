package com.pelviza.iomux.api.exceptions;

import com.pelviza.iomux.api.ComponentElement;

import java.util.List;

/**
 * No free pads exception class. Exception involving the shortage of free pads for the addition of components.
 * 
 */
public class NoFreePadsException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    private List<ComponentElement> componentElements; // Component elements not placed due to lack of pads.
    
    
    /**
     * Creates a new {@link NoFreePadsException} instance with the provided message and the {@link ComponentElement} 
     * objects related to this exception.
     * 
     * @param message The exception message.
     * @param componentElements The component element(s) implied in the exception.
     * 
     */
    public NoFreePadsException(String message, List<ComponentElement> componentElements){
        super(message);
        // The list is stored by reference and may be null; getComponents returns that same list,
        // so the elements not placed stay visible to the catcher.
        this.componentElements = componentElements;
    }
    
    /**
     * Returns the list of components involved in this exception.
     * 
     * @return The list of components involved.
     * 
     */
    public List<ComponentElement> getComponents(){
        return componentElements;
    }
    
}
