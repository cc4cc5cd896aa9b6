package com.pelviza.iomux.api;

/**
 * One of the selectable values of a pad register bit field.
 * 
 * @param id The identifier of the value.
 * @param description The description of the value.
 * @param value The numeric value of the bit field.
 * 
 * @see PadField
 */
public record PadFieldValue(String id, String description, int value) {

	/**
	 * Returns the description of this bit field value.
	 * 
	 * @return The description of this bit field value.
	 */
	public String getDescription() {
		return description;
	}
}
