package com.pelviza.iomux.api.listeners;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentElement;
import com.pelviza.iomux.api.models.DesignDelta;

import java.util.List;

/**
 * This {@link IDesignResolverListener} interface provides direct support for user interaction in specific
 * situations during the design solving operation.
 * 
 * <p>A listener implementing this interface will need to be registered as callback for the solve design operation
 * performed by the {@link DesignResolver}.</p>
 * 
 */
public interface IDesignResolverListener {

    /**
     * Callback method which will trigger when the given design is inconsistent and there exists a solution
     * but it will require the previous assignment of IOMuxes to be changed.
     * 
     * <p><b>Warning:</b> There is an IOMux reassignment when the IOMux component has losses, the aliases is 
     * different than previous or the alias is in use by another IOMux.</p>
     * 
     * <p>This will be called mid solve operation, so please consider returning as quickly as possible.</p>
     * 
     * @return {@code true} to accept solving the design by reassigning the involved IOMux components, 
     *          {@code false} otherwise.
     * 
     */
    public boolean lookForSolutionReassigningIOMuxes();
    
    /**
     * Callback method called right after finding a solution for the design which requires changes, but
     * before solving the design in order to confirm these changes.
     * 
     * @param delta The {@link DesignDelta} object with the changes found for the design.
     * 
     * @return {@code true} to apply these changes, {@code false} otherwise.
     * 
     */
    public boolean confirmDesignChanges(DesignDelta delta);
    
    /**
     * Callback method to query the user whether to add the required components for the given component.
     * 
     * <p>This method will get called once per each component, and it will only get called if there are
     * required components for the target component.</p>
     * 
     * @param component The target component with required components.
     * @param requiredComponents The list of required components for the target component that were not added prior to
     *                          the operation.
     * 
     * @return {@code true} if the required components should be added to the design, {@code false} otherwise.
     * 
     */
    public boolean addRequiredComponents(ComponentElement component, List<ComponentElement> requiredComponents);
    
    /**
     * Callback method for the beginning of the solve design operation.
     * 
     * <p>This lets the user know that design solving has just begun.</p>
     * 
     */
    public void designResolveProcessStarted();
    
    /**
     * Callback method for the conclusion of the solve design operation.
     * 
     * <p>This lets the user know that design solving has finished.</p>
     * 
     */
    public void designResolveProcessStopped();
    
    /**
     * Callback method for the cancellation of the solve design operation.
     * 
     * <p>This lets the user know that design solving has been cancelled back after it started
     * and before it had finished.</p>
     * 
     * @return {@code true} if the cancel operation was successful, {@code false} otherwise.
     * 
     */
    public boolean designResolveProcessCancelled();
    
    /**
     * Callback method for handling an unexpected failure on the solve design operation.
     * 
     * <p>This lets the user know that the solve design willfully stopped early due to an unspecified external failure.</p>
     * 
     * <p>If the given arguments are null, it indicates that the design became obsolte, and alerts the user of this.</p>
     * 
     * @param obsoleteResource The resource that was obsolete, {@code null} if it was the design itself.
     * 
     */
    public void designResolveProcessFailed(Component obsoleteResource);
    
}
