/*
 * Defines the GPIO modes, each with the ID written after "-M:" in configuration strings, a
 * description returned by toString, and a device tree property. Lookup goes by ID through a static
 * table or by constant name.
 */
package com.pelviza.iomux.api.models.stm;

import java.util.HashMap;

/**
 * The available GPIO modes of OpenST32MP1.  
 */
public enum GPIOSettingMode {
	/**
	 * An empty value makes getDeviceTreeString emit no line for this mode.
	 */
	GPIO_MODE_AF(0, "Alternate Function", ""),
	GPIO_MODE_ANALOG(1, "Analog", ""),
	GPIO_MODE_AF_PP(2, "Alternate Function Push Pull", "drive-push-pull"),
	GPIO_MODE_AF_OD(3, "Alternate Function Open Drain", "drive-open-drain"),
	GPIO_MODE_NA(99, "N/A", "");
	
	private int id;
	private String description;
	private String value;
	
	private static HashMap<Integer, GPIOSettingMode> lookupTable = new HashMap<>();
    static
    {
        for(GPIOSettingMode gpioSettingMode : GPIOSettingMode.values()) {
        	lookupTable.put(gpioSettingMode.getId(), gpioSettingMode);
        }
    }
	
	private GPIOSettingMode(int id, String description, String value) {
		this.id = id;
		this.description = description;
		this.value = value;
	}
	
	public int getId() {
		return id;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * Unlisted IDs, such as 5 from "-M:5", give null.
	 */
	public static GPIOSettingMode get(int id) {
		return lookupTable.get(id);
	}
	
	/**
	 * A null name still throws, as only IllegalArgumentException is caught.
	 */
	public static GPIOSettingMode get(String name) {
		try {
			return GPIOSettingMode.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	@Override
	public String toString() {
		return getDescription();
	}
}
