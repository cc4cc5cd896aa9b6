package com.pelviza.iomux.api.listeners;

/**
 * This {@link ResourcesParseListener} interface provides direct support for user interaction in specific
 * situations during the resource parsing operation.
 * 
 * <p>A listener implementing this interface will need to be registered as callback for the parse XML resources
 * operation performed by the {@link ResourceManager}.</p>
 * 
 * @see IDesignHandler
 * @see ResourceManager
 */
public interface ResourcesParseListener {
    
    /**
     * Callback method for the beginning of the parse XML resources operation.
     * 
     * <p>This lets the user know that the process of parsing the resources has just begun.</p>
     *        
     */
    public void parsingStarted();
    
    /**
     * Callback method for the conclusion of the parse XML resources operation.
     * 
     * <p>This means that the parse XML process has just finished.</p>
     * 
     */
    public void parsingFinished();
    
    /**
     * Callback method for when parsing XML resources fails for any reason.
     * 
     * @param message The message for the error.
     * 
     */
    public void parsingError(String message);

}
