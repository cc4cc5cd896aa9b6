package com.pelviza.iomux.api.models;

import java.util.HashMap;

/**
 * Each constant's name is its lookup key in get(String), so names must stay unique; a repeated
 * name would leave only the later constant reachable.
 */
public enum SettingType {
	TEXT_TYPE_SETTING           (0,     "text", 		        "Text setting"),
	BOOLEAN_TYPE_SETTING        (1,     "boolean",	        "Boolean setting"),
	FLOAT_TYPE_SETTING          (2,     "float",		    "Float setting"),
	COMBO_TYPE_SETTING          (3,     "combo",		    "Combo setting"),
	INTEGER_TYPE_SETTING        (4,     "integer",	        "Integer setting"),
	LABEL_TYPE_SETTING          (5,     "label",		    "Label setting"),
	CHECKBOX_TYPE_SETTING       (6,     "checkbox",		    "Checkbox setting"),
	SEPARATOR_TYPE_SETTING      (7,     "separator",	    "Separator setting"),
	BLANK_SEPARATOR_TYPE_SETTING(8,     "blank", 		    "Blank separator setting"),
	TEMPLATE_TYPE_SETTING       (9,     "template", 	    "Template setting");
	
	private int id;
	private String name;
	private String description;
	
	/**
	 * Built once when the enum loads. It is keyed by name only, so the numeric ID plays no part in
	 * lookups.
	 */
	private static HashMap<String,SettingType> lookupTable = new HashMap<String, SettingType>();
	static {
		for (SettingType type : SettingType.values()) {
			lookupTable.put(type.getName(), type);
		}
	}
	
	SettingType(int id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}
	
	/**
	 * Gets the {@code SettingType} ID.
	 * 
	 * @return The {@code SettingType} ID.
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * Gets the name of the {@code SettingType}.
	 * 
	 * @return The {@code SettingType} name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the description of the {@code SettingType}.
	 * 
	 * @return The {@code SettingType} description.
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Retrieves the {@code SettingType} for the given name.
	 * 
	 * @param name The name of the {@code SettingType} to retrieve.
	 * 
	 * @return The {@code SettingType} that corresponds to the given name, {@code null} if it could not be found.
	 */
	public static SettingType get(String name) {
		// Lookup is exact and case-sensitive. An unknown or null name gives null.
		return lookupTable.get(name); 
	}
}
