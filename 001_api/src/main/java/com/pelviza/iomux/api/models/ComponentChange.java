/*
 * Holds one change to a component: its kind plus the old and new value as strings, set once in the
 * constructor and never changed. toString turns it into a one-line message.
 */
package com.pelviza.iomux.api.models;

/**
 * Represents and single change inside a {@link ComponentDelta} when a new {@link DesignDelta}
 * is calculated.
 * 
 */
public class ComponentChange {
    protected final ComponentChangeType type;
    protected final String oldValue;
    protected final String newvalue;
    
    public ComponentChange(ComponentChangeType type, String oldValue, String newvalue) {
        this.type = type;
        this.oldValue = oldValue;
        this.newvalue = newvalue;
    }

    public ComponentChangeType getType() {
        return type;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getNewValue() {
        return newvalue;
    }

    @Override
    public String toString() {
        StringBuilder strBld = new StringBuilder();
        
        // Picks a prefix by kind. Any other kind adds no prefix, so the text then starts with the
        // space. Example: RESOURCE, 'a', 'b' gives "- Resource will change from 'a' to 'b'." A
        // null value prints as null.
        switch(type) {
            case RESOURCE:
                strBld.append("- Resource");
                break;
                
            case TEMPLATE:
                strBld.append("- Template");
                break;
                
            case IOMUX:
                strBld.append("- IOMux ");
                break;
                
            default:
                break;
        }
        
        strBld.append(new StringBuilder(" will change from '").append(oldValue).append("' to '").append(newvalue).append("'.").toString());
        
        return strBld.toString();
    }
}
