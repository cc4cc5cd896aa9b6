package com.pelviza.iomux.api.exceptions;

import com.pelviza.iomux.api.IOMuxConfiguration;

/**
 * Invalid IOMux configuration exception class.
 * 
 */
public class InvalidIOMuxConfigurationException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Null when the error is not tied to one configuration; returned unchanged by
     * getIOMuxConfiguration.
     */
    private IOMuxConfiguration iomuxConfiguration;
    
    
    /**
     * Creates a new {@link InvalidIOMuxConfigurationException} instance with a provided message and opional 
     * {@link IOMuxConfiguration} implied in it.
     * 
     * @param message The message for the exception.
     * @param iomuxConfiguration The configuration object implied.
     * 
     */
    public InvalidIOMuxConfigurationException(String message, IOMuxConfiguration iomuxConfiguration) {
        super(message);
        // No null check here, so a null configuration is accepted and simply handed back to
        // whoever catches the exception.
        this.iomuxConfiguration = iomuxConfiguration;
    }
    
    /**
     * Returns the {@link IOMuxConfiguration} object implied in this exception.
     * 
     * <p>If no configuration was implied, this will return null.</p>
     * 
     * @return The implied configuration in this exception.
     * 
     */
    public IOMuxConfiguration getIOMuxConfiguration(){
        return iomuxConfiguration;
    }
}
