package com.pelviza.iomux.api.models.stm;

/**
 * The available pin control modes. 
 *  
 */
public enum STMPinControlMode  {
	/**
	 * Group 1 is the node body up to the "};" that is followed by one character and the closing
	 * "};". The space after "&pinctrl" stops this pattern from matching the "&pinctrl_z" node.
	 */
	PINCTRL(0, "[\\S\\s]*?.*?&pinctrl \\{[\\S\\s]([\\S\\s]*?\\};)(?:[\\S\\s]\\};)", false),
	PINCTRL_Z(1, "[\\S\\s]*?.*?&pinctrl_z \\{[\\S\\s]([\\S\\s]*?\\};)(?:[\\S\\s]\\};)", true);
	
	/* Variables */
	private int id;
	private String dtParsePattern;
	private boolean zGroup;
	
	/**
	 * Creates an instance of {@code STMPinControlMode} with the given data.
	 * 
	 * @param id The ID of the pin control mode.
	 * @param dtParsePattern The parse pattern to extract the pin configuration of the pin control mode from the device tree file.
	 * @param zGroup {@code true} if the pin control mode is to configure z-suffixed interfaces, {@code false} otherwise.
	 */
	STMPinControlMode(int id, String dtParsePattern, boolean zGroup) {
		this.id = id;
		this.dtParsePattern = dtParsePattern;
		this.zGroup = zGroup;
	}
	
	/**
	 * Returns the ID of the pin control mode.
	 * 
	 * @return The pin control mode ID.
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * Returns the parse pattern to extract the pin configuration of the pin control mode from the device tree file.
	 * 
	 * @return The parse pattern to extract the pin configuration of the pin control mode from the device tree file.
	 */
	public String getDTParsePattern() {
		return dtParsePattern;
	}
	
	/**
	 * Returns {@code true} if the pin control mode is to configure z-suffixed interfaces, {@code false} otherwise.
	 * 
	 * @return {@code true} if the pin control mode is to configure z-suffixed interfaces, {@code false} otherwise.
	 */
	public boolean isZGroup() {
		return zGroup;
	}
}
