package com.pelviza.iomux.api.exceptions;

import com.pelviza.iomux.api.Component;

import java.util.List;

/**
 * Invalid kernel version exception class
 * 
 */
public class InvalidKernelVersionException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    private String kernelVersion;
    private List<Component> incompatibleComponents;
    
    
    /**
     * Creates a new {@link InvalidKernelVersionException} instance with the provided kernel version and the list 
     * of incompatible components implied.
     * 
     * @param kernelVersion The kernel version implied in this exception.
     * @param incompatibleComponents A list of components incompatible with the kernel version.
     * 
     */
    public InvalidKernelVersionException(String kernelVersion, List<Component> incompatibleComponents){
        // No message reaches the superclass, so getMessage returns null; the version and the
        // component list carry all the detail.
        this.kernelVersion = kernelVersion;
        // The list reference is kept, not copied, and may be null; later changes by the thrower
        // show through getIncompatibleComponents.
        this.incompatibleComponents = incompatibleComponents;
    }
    
    
    /**
     * Returns the kernel version implied in this exception.
     * 
     * @return The kernel version implied in this exception.
     * 
     */
    public String getKernelVersion(){
        return kernelVersion;
    }
    
    /**
     * Returns the list of incompatible components with the implied kernel version.
     * 
     * @return The list of incompatible components with the implied kernel version.
     * 
     */
    public List<Component> getIncompatibleComponents(){
        return incompatibleComponents;
    }
    
}
