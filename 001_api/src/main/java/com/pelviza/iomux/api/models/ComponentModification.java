package com.pelviza.iomux.api.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Represents the modifications performed in a {@link Component_Intf} during a {@link SettingsModification} process.
 * 
 */
public class ComponentModification implements Cloneable {
    
    /**
     * Starting value for hashCode.
     */
    private static final int HASH_SEED = 66;
    
    
    private String componentID;
    private List<SettingModification> settingModifications;
    
    /**
     * The list is kept by reference and may be null. Null and empty both count as having no
     * modifications.
     */
    public ComponentModification(String componentID, List<SettingModification> settingModifications) {
        this.componentID = componentID;
        this.settingModifications = settingModifications;
    }
    
    /**
     * Returns the identifier of the {@link Component_Intf} of this modification.
     * 
     * @return The identifier of the {@link Component_Intf} of this modification.
     * 
     */
    public String getID() {
        return componentID;
    }

    public void setID(String componentID) {
        this.componentID = componentID;
    }

    /**
     * Returns the list of modifications performed on settings for this {@link ComponentModification}.
     * 
     * @return The list of modifications performed on settings, or {@code null} if there are no modifications.
     * 
     */
    public List<SettingModification> getSettingModifications() {
        return settingModifications;
    }

    /**
     * Package-private, like the add and clear methods: only code in this package changes the list
     * after construction.
     */
    void setSettingModifications(List<SettingModification> settingModifications) {
        this.settingModifications = settingModifications;
    }
    
    /**
     * Returns whether this component modification has setting modifications.
     * 
     * @return {@code true} if this component modification has setting modifications, {@code false} otherwise.
     * 
     */
    public boolean hasSettingModifications() {
        if(settingModifications != null && settingModifications.size() > 0)
            return true;
        else
            return false;
    }
    
    /**
     * Returns whether the {@link ComponentResource} of this {@link ComponentModification} has the {@link ComponentSetting} modification with the provided 
     * identifier; {@code false} otherwise.
     * 
     * @param settingID The identifier of the searched {@link ComponentSetting}.
     * 
     * @return {@code true} if this component resource contains the {@link ComponentSetting} modification with the given identifier, {@code false} otherwise.
     * 
     */
    boolean hasSettingModification(String settingID) {
        if(!hasSettingModifications())
            return false;
        
        // IDs match ignoring case, so "Rate" and "rate" refer to the same setting.
        for(SettingModification settingModification : getSettingModifications())
            if(settingModification.getID().equalsIgnoreCase(settingID))
                return true;
        
        return false;
    }
    
    /**
     * Returns the {@link SettingModification} with the provided ID. 
     * 
     * @param id The identifier of the {@link SettingModification} to search.
     * 
     * @return The {@link SettingModification} corresponding to the given identifier, or {@code null} if the identifier is not in the list.
     * 
     */
    public SettingModification getSettingModification(String id) {
        if(!hasSettingModifications())
            return null;
        
        // The first match that ignores case wins if two entries share an ID.
        for(SettingModification settingModification : settingModifications)
            if(settingModification.getID().equalsIgnoreCase(id))
                return settingModification;
        
        return null;
    }
    
    /**
     * Adds a {@link SettingModification} to this {@link ComponentModification}.
     * 
     * @param settingModification The {@link SettingModification} to add.
     * 
     */
    void addSettingModification(SettingModification settingModification) {
        // Created lazily, since the constructor and clearSettingModifications both leave the list
        // null.
        if(settingModifications == null)
            settingModifications = new ArrayList<SettingModification>();
        
        // Entries that equal an existing one are skipped, so this method never adds a duplicate.
        if(!settingModifications.contains(settingModification))
            settingModifications.add(settingModification);
    }
    
    /**
     * Clears the list of modifications performed on settings for this {@link ComponentModification}.
     * 
     */
    void clearSettingModifications() {
        // The clear also empties any list shared with the constructor's caller. Afterwards the
        // field is null, so hasSettingModifications is false and toString shows ":0".
        if (settingModifications != null) {
            settingModifications.clear();
            settingModifications = null;
        }
    }
    
    @Override
    public String toString(){
        // Build the string representation of the included setting modifications.
        StringBuilder str = new StringBuilder(componentID);
        // Example: with three entries this gives "uart1: 3"; with a null list it gives "uart1:0".
        if(settingModifications != null)
            str.append(new StringBuilder(": ").append(settingModifications.size()).toString());
        else
            str.append(":0");
        return str.toString();
    }
    
    @Override
    public int hashCode(){
        // componentID must be non-null. Example: 66 + 31*id hash + 31*sum of entry hashes, where a
        // null list adds 0. The sum ignores order, matching equals.
        int settingsHash = 0;
        if(settingModifications != null)
            for(SettingModification settingModification : settingModifications)
                settingsHash += settingModification.hashCode();
        return HASH_SEED + 31*componentID.hashCode() + 31*settingsHash;
    }
    
    @Override
    public boolean equals(Object o){
        // instanceof also rejects null.
        if(!(o instanceof ComponentModification))
            return false;
        ComponentModification cm = (ComponentModification)o;
        // Compare component IDs.
        if(!(cm.getID().equals(componentID)))
            return false;
        // Compare setting modifications.
        return areListsEqual(cm.getSettingModifications(), settingModifications);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only references, so the list is rebuilt with cloned entries. Edits to
        // the clone then leave the original untouched.
        ComponentModification cloneObject = (ComponentModification) super.clone();
        if(cloneObject.settingModifications == null)
            return cloneObject;
        
        ArrayList<SettingModification> cloneSettingModifications = new ArrayList<SettingModification>();
        for(SettingModification settingModification : cloneObject.settingModifications)
            cloneSettingModifications.add((SettingModification) settingModification.clone());
        
        cloneObject.settingModifications = cloneSettingModifications;
        
        return cloneObject;
    }
    
    /**
     * Returns whether the given list of {@link SettingModification} objects contains same values 
     * than the second given one.
     * 
     * @param listOne The first list of {@link SettingModification} objects.
     * @param listTwo The second list of {@link SettingModification} objects.
     * 
     * @return {@code True} if both lists contain same values, {@code False} otherwise.
     * 
     */
    private boolean areListsEqual(List<SettingModification> listOne, List<SettingModification> listTwo){
        // Two null lists are equal, but an empty list never equals a null one here.
        if(listOne == null && listTwo == null) return true;
        // If one of them is null, and the other one is not, they are not equal.
        if((listOne == null && listTwo != null) || (listOne != null && listTwo == null)) return false;
        // If they are not the same size, return false.
        if(listOne.size() != listTwo.size()) return false;
        // Check if they have the same elements in it, disregarding the order.
        listOne = new ArrayList<SettingModification>(listOne);
        listTwo = new ArrayList<SettingModification>(listTwo);
        // Sort by ID.
        Comparator<SettingModification> c = new Comparator<SettingModification>() {
            @Override
            public int compare(SettingModification o1, SettingModification o2) {
                // Sorting by ID, ignoring case, puts both lists in the same order before
                // elementwise equals. Example: [b, a] and [a, b] compare equal.
                return o1.getID().compareToIgnoreCase((o2.getID()));
            }
        };
        Collections.sort(listOne, c);
        Collections.sort(listTwo, c);
        // Compare.
        return listOne.equals(listTwo);
    }
}
