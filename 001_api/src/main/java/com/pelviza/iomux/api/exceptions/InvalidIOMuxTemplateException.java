package com.pelviza.iomux.api.exceptions;

import com.pelviza.iomux.api.IOMuxTemplate;

/**
 * Invalid IOMuxTemplate exception class.
 * 
 */
public class InvalidIOMuxTemplateException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * May be null; stored without checks and returned as is by getIOMuxTemplate.
     */
    private IOMuxTemplate iomuxTemplate;
    
    
    /**
     * Creates a new {@link InvalidIOMuxTemplateException} instance with the provided message and the 
     * {@link IOMuxTemplate} implied in it.
     * 
     * @param message The exception message.
     * @param iomuxTemplate The implied template object.
     * 
     */
    public InvalidIOMuxTemplateException(String message, IOMuxTemplate iomuxTemplate) {
        super(message);
        // The template reference is kept, not copied, so the catcher sees the same object the
        // thrower held.
        this.iomuxTemplate = iomuxTemplate;
    }
    
    /**
     * Returns the {@link IOMuxTemplate} implied in this exception.
     * 
     * @return The implied template in this exception.
     * 
     */
    public IOMuxTemplate getIOMuxTemplate(){
        return iomuxTemplate;
    }
}
