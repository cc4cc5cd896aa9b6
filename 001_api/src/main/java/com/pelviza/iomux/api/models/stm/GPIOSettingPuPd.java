/*
 * Defines the GPIO bias settings, each with the ID written after "-P:" in configuration strings, a
 * description returned by toString, and the device tree property emitted for it. Constants are
 * found by ID through a static table or by constant name through valueOf.
 */
package com.pelviza.iomux.api.models.stm;

import java.util.HashMap;

/**
 * The available GPIO pull-up/pull-down settings of OpenST32MP1. 
 */
public enum GPIOSettingPuPd {
	GPIO_NOPULL(0, "No pull-up and no pull-down", "bias-disable"),
	GPIO_PULLUP(1, "Pull-up", "bias-pull-up"),
	GPIO_PULLDOWN(2, "Pull-down", "bias-pull-down"),
	/**
	 * Its empty value means no device tree line is written.
	 */
	GPIO_PUPD_NA(99, "N/A", "");
	
	private int id;
	private String description;
	private String value;
	
	private static HashMap<Integer, GPIOSettingPuPd> lookupTable = new HashMap<>();
    static
    {
        for(GPIOSettingPuPd gpioSettingPuPd : GPIOSettingPuPd.values()) {
        	lookupTable.put(gpioSettingPuPd.getId(), gpioSettingPuPd);
        }
    }
	
	private GPIOSettingPuPd(int id, String description, String value) {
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
	 * An ID not listed here, such as 3, returns null.
	 */
	public static GPIOSettingPuPd get(int id) {
		return lookupTable.get(id);
	}
	
	public static GPIOSettingPuPd get(String name) {
		try {
			return GPIOSettingPuPd.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	@Override
	public String toString() {
		return getDescription();
	}
}
