package com.pelviza.iomux.api.models;

import java.util.HashMap;

/**
 * Enum containing the different settings dependence action types.
 * 
 * <ol>
 *  <li>COPY_SETTING_VALUE: Dependence copies its value from another setting.</li>
 *  <li>SET_CUSTOM_VALUE: Dependence has a custom value for a setting.</li>
 *  <li>SET_VISIBILE_TRUE: Dependence modifies the visibility of the setting/component.</li>
 *  <li>SET_VISIBILE_FALSE: Dependence modifies the visibility of the setting/component.</li>
 *  <li>SET_ENABLED_TRUE: Dependence modifies the enablement status of a setting/component.</li>
 *  <li>SET_ENABLED_FALSE: Dependence modifies the enablement status of a setting/component.</li>
 *  <li>USE_DEVICE_TREE_HINT: Dependence uses the device tree snippet.</li>
 * </ol>
 * 
 */
public enum DependenceActionType {
    /** Dependence copies its value from another setting. */
    COPY_SETTING_VALUE(0, "copy_setting_value", "Dependence copies its value from another setting."), 
    /** Dependence has a custom value for a setting. */
    SET_CUSTOM_VALUE(1, "set_custom_value", "Dependence copies its value from another setting."), 
    /** Dependence modifies the visibility of the setting/component. */
    SET_VISIBILE_TRUE(2, "set_visible_true", "Dependence modifies the visibility of the setting/component."), 
    /** Dependence modifies the visibility of the setting/component. */
    SET_VISIBILE_FALSE(3, "set_visible_false", "Dependence modifies the visibility of the setting/component."), 
    /** Dependence modifies the enablement status of a setting/component. */
    SET_ENABLED_TRUE(4, "set_enabled_true", "Dependence modifies the enablement status of a setting/component."), 
    /** Dependence modifies the enablement status of a setting/component. */
    SET_ENABLED_FALSE(5, "set_enabled_false", "Dependence modifies the enablement status of a setting/component."),
    /** Dependence uses the device tree snippet. */
    USE_DEVICE_TREE_HINT(6, "use_device_tree_hint", "Dependence uses the device tree snippet.");
    
    
    /**
     * The id is stored separately from the ordinal; get looks up by name, not by id.
     */
    private int id;
    private String name;
    private String description;
    
    /**
     * The keys are the lowercase name strings, not the constant names; get("COPY_SETTING_VALUE")
     * returns null.
     */
    private static HashMap<String, DependenceActionType> lookupTable = new HashMap<String, DependenceActionType>();
    
    
    /**
     * Private constructor for the enum.
     * 
     * @param id Integer identifier of the action.
     * @param name Name of the action.
     * @param description Description of the action.
     * 
     */
    private DependenceActionType(int id, String name, String description){
        this.id = id;
        this.name = name;
        this.description = description;
    }
    
    /**
     * Returns the identifier for this action.
     * 
     * @return The action identifier.
     * 
     */
    public int getId(){
        return id;
    }
    
    /**
     * Returns the name of this action.
     * 
     * @return The action name.
     * 
     */
    public String getName(){
        return name;
    }
    
    /**
     * Returns the description for this action.
     * 
     * @return The action description.
     * 
     */
    public String getDescription(){
        return description;
    }
    
    /**
     * Returns the action that corresponds to the given text.
     * 
     * @param name The name of the action.
     * 
     * @return The corresponding action for the given name.
     * 
     */
    public static DependenceActionType get(String name){
        // The lookup is exact and case-sensitive; unknown or null names return null.
        return lookupTable.get(name);
    }
    
    // Initialize the static look up table.
    static {
        // This block runs after every constant is built, so values() is complete. lookupTable is
        // declared above it and is therefore already initialised; moving that declaration below
        // this block would make put throw.
        for(DependenceActionType actionType:DependenceActionType.values()){
            // Names must be unique; a repeated name would silently replace the earlier constant in
            // the table.
            lookupTable.put(actionType.getName(), actionType);
        }
    }
}
