package com.pelviza.iomux.api.models;

import java.util.HashMap;

/**
 * Enum containing the different settings dependence condition types.
 * 
 * <ol>
 *  <li>DEPENDS_ON_COMPONENT_EXISTENCE: Depends on the existence of a component.</li>
 *  <li>DEPENDS_ON_SETTING_VALUE: Depends on the value of a setting.</li>
 *  <li>DEPENDS_ON_SETTING_ENABLE: Depends on the enable status of a setting.</li>
 * </ol>
 * 
 */
public enum DependenceConditionType {
    /** Depends on the existence of a component. */
    DEPENDS_ON_COMPONENT_EXISTENCE(0, "component_existence", "Depends on the existence of a component."),
    /** Depends on the value of a setting. */
    DEPENDS_ON_SETTING_VALUE(1, "setting_value", "Depends on the value of a setting."),
    /** Depends on the enable status of a setting. */
    DEPENDS_ON_SETTING_ENABLE(2, "setting_enable", "Depends on the enable status of a setting.");
    
    /**
     * The id is kept apart from the ordinal; nothing here looks up by it.
     */
    private int id;
    private String name;
    private String description;
    
    /**
     * The keys are the lowercase names, such as "setting_value", not the constant names.
     */
    private static HashMap<String, DependenceConditionType> lookupTable = new HashMap<String, DependenceConditionType>();
    
    
    /**
     * Private constructor for the enum.
     * 
     * @param id Integer identifier of the condition.
     * @param name Name of the condition.
     * @param description Description of the condition.
     * 
     */
    private DependenceConditionType(int id, String name, String description){
        this.id = id;
        this.name = name;
        this.description = description;
    }
    
    /**
     * Returns the identifier for this condition.
     * 
     * @return The condition identifier.
     * 
     */
    public int getId(){
        return id;
    }
    
    /**
     * Returns the name of this condition.
     * 
     * @return The condition name.
     * 
     */
    public String getName(){
        return name;
    }
    
    /**
     * Returns the description for this condition.
     * 
     * @return The condition description.
     * 
     */
    public String getDescription(){
        return description;
    }
    
    /**
     * Returns the condition that corresponds to the given text.
     * 
     * @param name The name of the condition.
     * 
     * @return The corresponding condition for the given name.
     * 
     */
    public static DependenceConditionType get(String name){
        // Exact, case-sensitive lookup; get("setting_value") gives DEPENDS_ON_SETTING_VALUE, while
        // unknown or null names give null.
        return lookupTable.get(name);
    }
    
    // Initialize the static look up table.
    static {
        // Runs after all constants exist and after lookupTable is initialised, because that field
        // is declared above this block.
        for(DependenceConditionType conditionType:DependenceConditionType.values()){
            // A repeated name would silently overwrite the earlier entry.
            lookupTable.put(conditionType.getName(), conditionType);
        }
    }
}
