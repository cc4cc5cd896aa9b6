package com.pelviza.iomux.api.exceptions;

/**
 * Invalid name exception class.
 * 
 */
public class InvalidNameException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    private String name;
    
    
    /**
     * Creates a new {@link InvalidNameException} instance with the provided message and the given name 
     * implied in it.
     * 
     * @param message The exception message.
     * @param name The name implied in the exception.
     * 
     */
    public InvalidNameException(String message, String name){
        super(message);
        this.name = name;
    }
    
    /**
     * Returns the name implied in this exception.
     * 
     * @return The name implied in this exception.
     * 
     */
    public String getName(){
        return name;
    }
    
}
