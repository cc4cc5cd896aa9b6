package com.pelviza.iomux.api.exceptions;

/**
 * Invalid resources path exception class.
 * 
 */
public class InvalidResourcesPathException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    private String resourcesPath;
    
    
    /**
     * Creates a new {@link InvalidResourcesPathException} instance with the provided message and the given resources 
     * path implied in it.
     * 
     * @param message The exception message.
     * @param resourcesPath The resources path implied in the exception.
     * 
     */
    public InvalidResourcesPathException(String message, String resourcesPath){
        super(message);
        // The path is kept exactly as passed, possibly null or empty, so the catcher can report
        // the value that failed.
        this.resourcesPath = resourcesPath;
    }
    
    /**
     * Returns the resources path implied in this exception.
     * 
     * @return The resources path implied in this exception.
     * 
     */
    public String getResourcesPath(){
        return resourcesPath;
    }
    
}
