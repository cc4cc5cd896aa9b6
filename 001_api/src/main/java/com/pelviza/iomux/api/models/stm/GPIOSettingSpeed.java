/*
 * Defines the GPIO speeds, each with the ID written after "-S:" in configuration strings, a
 * description returned by toString, and a slew-rate property for the device tree. ID lookup uses a
 * static table filled from values(); name lookup uses valueOf.
 */
package com.pelviza.iomux.api.models.stm;

import java.util.HashMap;

/**
 * The available GPIO speeds of OpenST32MP1. 
 */
public enum GPIOSettingSpeed {
	GPIO_SPEED_FREQ_LOW(0, "Low", "slew-rate = <0>"),
	GPIO_SPEED_FREQ_MEDIUM(1, "Medium", "slew-rate = <1>"),
	GPIO_SPEED_FREQ_HIGH(2, "High", "slew-rate = <2>"),
	GPIO_SPEED_FREQ_VERY_HIGH(3, "Very high", "slew-rate = <3>"),
	/**
	 * With an empty value, getDeviceTreeString skips this speed; "-S:99" still parses to it.
	 */
	GPIO_SPEED_NA(99, "N/A", "");
	
	private int id;
	private String description;
	private String value;
	
	private static HashMap<Integer, GPIOSettingSpeed> lookupTable = new HashMap<>();
    static
    {
        for(GPIOSettingSpeed gpioSettingSpeed : GPIOSettingSpeed.values()) {
        	lookupTable.put(gpioSettingSpeed.getId(), gpioSettingSpeed);
        }
    }
	
	private GPIOSettingSpeed(int id, String description, String value) {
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
	
	public static GPIOSettingSpeed get(int id) {
		return lookupTable.get(id);
	}
	
	/**
	 * Expects the constant name, such as "GPIO_SPEED_FREQ_HIGH"; unknown names return null.
	 */
	public static GPIOSettingSpeed get(String name) {
		try {
			return GPIOSettingSpeed.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	@Override
	public String toString() {
		return getDescription();
	}
}
