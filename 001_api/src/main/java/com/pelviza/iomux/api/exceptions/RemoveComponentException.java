package com.pelviza.iomux.api.exceptions;

import com.pelviza.iomux.api.Component;

import java.util.List;

/**
 * Cannot remove component exception class.
 * 
 */
public class RemoveComponentException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    private Component component;
    private List<Component> dependentComponents;
    
    
    /**
     * Creates a new {@link RemoveComponentException} instance with the provided message and the 
     * affected component implied in the error.
     * 
     * @param message The exception message.
     * @param component The component implied in this exception.
     * 
     */
    public RemoveComponentException(String message, Component component){
        super(message);
        // With this constructor dependentComponents stays null, so getDependentComponents returns
        // null rather than an empty list.
        this.component = component;
    }

    /**
     * Creates a new {@link RemoveComponentException} instance with the provided message and the 
     * affected component implied in the error.
     * 
     * @param message The exception message.
     * @param component The component implied in this exception.
     * @param dependentComponents Other components where the given component is used as a dependency target.
     * 
     */
    public RemoveComponentException(String message, Component component, List<Component> dependentComponents){
        super(message);
        this.component = component;
        // Both the component and the dependent list are kept by reference, not copied.
        this.dependentComponents = dependentComponents;
    }
    
    /**
     * Returns the component related to the exception.
     * 
     * @return The component related to the exception.
     * 
     */
    public Component getComponent(){
        return component;
    }
    
    /**
     * Returns the dependent components of the give component. 
     * 
     * <p>The dependent components are those where the given component is used as a dependency target.</p>
     * 
     * @return The dependent components of the give component.
     * 
     */
    public List<Component> getDependentComponents(){
        return dependentComponents;
    }
    
}
