package com.pelviza.iomux.api.models.stm;

/**
 * The available pin control configuration modes. 
 *  
 */
public enum STMPinControlConfig {
	/**
	 * Groups: 1 is the whole node, 2 is the ccmp prefix (1 to 3 digits), 3 is the name between it
	 * and "_pins", and 4 is the label. The default pattern rejects names containing "sleep", so it
	 * never overlaps the sleep pattern. Node bodies may hold one level of nested braces.
	 */
	PINCTRL_DEFAULT(0, "((?:[\\s])(ccmp[0-9]{1,3})_((?:(?!sleep).)+)_pins: (.+) \\{(?:[^{}]*?(?:\\{[^{}]*?\\}[^{}]*?)*)\\};)", false),
	/**
	 * The name must end in "_sleep" right before "_pins".
	 */
	PINCTRL_SLEEP(1, "((?:[\\s])(ccmp[0-9]{1,3})_(.*_sleep)_pins: (.+) \\{(?:[^{}]*?(?:\\{[^{}]*?\\}[^{}]*?)*)\\};)", true);
	
	/* Variables */
	private int id;
	private String dtParsePattern;
	private boolean sleepConfig;
	
	/**
	 * Creates an instance of {@code STMPinControlConfig} with the given data.
	 * 
	 * @param id The ID of the configuration mode.
	 * @param dtParsePattern The parse pattern to extract the pin configuration of the configuration mode from the device tree file.
	 * @param sleepConfig {@code true} if the configuration mode is for sleep configurations, {@code false} otherwise.
	 */
	STMPinControlConfig(int id, String dtParsePattern, boolean sleepConfig) {
		this.id = id;
		this.dtParsePattern = dtParsePattern;
		this.sleepConfig = sleepConfig;
	}
	
	/**
	 * Returns the ID of the pin control configuration mode.
	 * 
	 * @return The pin control configuration mode ID.
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * Returns the parse pattern to extract the pin configuration of the configuration mode from the device tree file.
	 * 
	 * @return The parse pattern to extract the pin configuration of the configuration mode from the device tree file.
	 */
	public String getDTParsePattern() {
		return dtParsePattern;
	}
	
	/**
	 * Returns {@code true} if the pin control configuration mode is for sleep configurations, {@code false} otherwise.
	 * 
	 * @return {@code true} if the pin control configuration mode is for sleep configurations, {@code false} otherwise.
	 */
	public boolean isSleepConfig() {
		return sleepConfig;
	}
}
