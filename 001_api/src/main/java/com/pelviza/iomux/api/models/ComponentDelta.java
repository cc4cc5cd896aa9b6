/*
 * Collects the ComponentChange entries found for one Component, keeping the order in which
 * addComponentChange received them. The name, label and icon path are read from that component on
 * each call. toString lists all changes for display.
 */
package com.pelviza.iomux.api.models;

import com.pelviza.iomux.api.Component;

import java.util.ArrayList;

/**
 * Represents the differences between the current {@link Design} and the calculated one.
 * 
 */
public class ComponentDelta {
    private Component component;
    private ArrayList<ComponentChange> componentChanges;
    
    public ComponentDelta(Component component) {
        this.component = component;
        componentChanges = new ArrayList<>();
    }
    
    public void addComponentChange(ComponentChange componentChange) {
        componentChanges.add(componentChange);
    }

    /**
     * Returns the live list, so a caller's edits show up in this delta.
     */
    public ArrayList<ComponentChange> getComponentChanges() {
        return componentChanges;
    }
    
    public boolean hasComponentChanges() {
        if(componentChanges != null && componentChanges.size() > 0)
            return true;
        else
            return false;
    }

    public String getComponentName() {
        return component.getName();
    }

    public String getComponentLabel() {
        return component.getLabel();
    }

    public String getComponentIconPath() {
        return component.getIconPath();
    }
    
    @Override
    public String toString() {
        StringBuilder strBld = new StringBuilder();
        
        // Example: label 'uart1' with one RESOURCE change from 'a' to 'b' gives a header line,
        // then tab-indented lines for the type, Old value: a and New value: b.
        strBld.append(String.format("Change for '%s'\n", component.getLabel()));
        
        for(ComponentChange componentChange : componentChanges) {
            strBld.append(String.format("\tChange type: %s\n", componentChange.getType()));
            strBld.append(String.format("\t\tOld value: %s\n", componentChange.getOldValue()));
            strBld.append(String.format("\t\tNew value: %s\n", componentChange.getNewValue()));
        }
        
        return strBld.toString();
    }
}
