package com.pelviza.iomux.api.models;

/**
 * Represents a value for combo settings.
 * 
 */
public class ComboValue implements Cloneable {
    
    /**
     * The combo value name.
     */
    private String name;
    
    /**
     * The combo value.
     */
    private String value;
    
    /**
     * Compatibility identifier.
     */
    private String cid;
    
    /**
     * Indicates if a compatibility identifier is needed.
     */
    private boolean compReq = false;

    /**
     * Constructor. Creates a new {@link ComboValue} object with the given name and value.
     * 
     * @param name The combo value name. If {@code null}, the value will be used as name.
     * @param value The combo value.
     * 
     */
    public ComboValue(String name, String value) {
        // The value is mandatory because it also stands in for the name when no name is given.
        if(value == null)
            throw new NullPointerException("Combo value cannot be null.");
        
        this.name = name;
        this.value = value;
        
        // Example: new ComboValue(null, "auto") gets the name "auto", so getName never returns
        // null.
        if(name == null)
            this.name = value;
    }

    /**
     * Returns the combo value.
     * 
     * @return The combo value.
     * 
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns the the combo value name.
     * 
     * @return The combo value name.
     * 
     */
    public String getName() {
        return name;
    }
    
    /**
     * Sets the compatibility identifier.
     * 
     * @param cid The compatibility identifier.
     * 
     */
    public void setCID(String cid) {
        this.cid = cid;
    }
    
    /**
     * Returns the compatibility identifier.
     * 
     * @return The compatibility identifier of this {@link ComboValue}.
     * 
     * @see #setCID(String)
     * 
     */
    public String getCID() {
        return cid;
    }
    
    /**
     * Sets whether the compatibility identifier is needed for this value.
     * 
     * @param compReq {@code true} to need a compatibility identifier for this value. {@code false} otherwise.
     * 
     */
    public void setCompatibilityRequirement(boolean compReq) {
        this.compReq = compReq;
    }
    
    /**
     * Returns whether the compatibility identifier is needed for this value.
     * 
     * @return {@code true} if the compatibility identifier is needed for this value, {@code false} otherwise.
     * 
     * @see #setCompatibilityRequirement(boolean)
     * 
     */
    public boolean isCompatibilityRequirement() {
        return compReq;
    }
    
        
    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough: every field is a String or a boolean, so the clone shares no
        // mutable state. cid stays null and compReq false until set.
        return super.clone();
    }
}
