package com.pelviza.iomux.api.models.stm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents the OpenST32MP1 GPIO configuration.
 * <p>A configuration is composed by a base GPIO function and an optional mode, 
 *  pull-up/pull-down and speed setting.</p> 
 *
 */
public class GPIOConfiguration {

	/* Constants */
	private static final String PATTERN_STM_VALUE = "^(AF[0-9]{1,2}|ANALOG|GPIO)(?:-M:([0-9]{1,2}))?(?:-P:([0-9]{1,2}))?(?:-S:([0-9]{1,2}))?";
	
	/* Variables */
	private GPIOSettingFunction alternativeFunction;
	/**
	 * Mode, pull-up/pull-down and speed are optional. A null field is left out of both output
	 * strings.
	 */
	private GPIOSettingMode mode;
	private GPIOSettingPuPd pullUpPullDown;
	private GPIOSettingSpeed speed;
	
	/**
	 * Constructs a new instance of {@code GPIOConfiguration} with the given alternate function.
	 * <p>The mode, push-up/pull-down and speed will be initialized to {@code null}.</p>
	 * 
	 * @param alternativeFunction The GPIO configuration alternate function.
	 */
	public GPIOConfiguration(GPIOSettingFunction alternativeFunction) {
		this(alternativeFunction, null, null, null);
	}
	
	/**
	 * Constructs a new instance of {@code GPIOConfiguration} with the provided data.
	 * 
	 * @param alternativeFunction The GPIO configuration alternate function.
	 * @param mode The GPIO configuration mode ({@code null} if not configured or does not apply).
	 * @param pullUpPullDown The GPIO configuration pull-up/pull-down ({@code null} if not configured or does not apply).
	 * @param speed The GPIO configuration speed ({@code null} if not configured or does not apply).
	 */
	public GPIOConfiguration(GPIOSettingFunction alternativeFunction, GPIOSettingMode mode, GPIOSettingPuPd pullUpPullDown, GPIOSettingSpeed speed) {
		this.alternativeFunction = alternativeFunction;
		this.mode = mode;
		this.pullUpPullDown = pullUpPullDown;
		this.speed = speed;
	}

	/**
	 * Returns the GPIO configuration alternative function.
	 * 
	 * @return The GPIO configuration alternative function.
	 */
	public GPIOSettingFunction getAlternativeFunction() {
		return alternativeFunction;
	}

	/**
	 * Sets the GPIO configuration alternative function.
	 * 
	 * @param alternativeFunction The GPIO configuration alternative function to set.
	 */
	public void setAlternativeFunction(GPIOSettingFunction alternativeFunction) {
		this.alternativeFunction = alternativeFunction;
	}

	/**
	 * Returns the GPIO configuration mode.
	 * 
	 * @return The GPIO configuration mode.
	 */
	public GPIOSettingMode getMode() {
		return mode;
	}

	/**
	 * Sets the GPIO configuration mode.
	 * 
	 * @param mode The GPIO configuration mode to set.
	 */
	public void setMode(GPIOSettingMode mode) {
		this.mode = mode;
	}

	/**
	 * Returns the GPIO configuration pull-up/pull-down value.
	 * 
	 * @return The GPIO configuration pull-up/pull-down.
	 */
	public GPIOSettingPuPd getPullUpPullDown() {
		return pullUpPullDown;
	}

	/**
	 * Sets the GPIO configuration pull-up/pull-down value.
	 * 
	 * @param pullUpPullDown The GPIO configuration pull-up/pull-down to set.
	 */
	public void setPullUpPullDown(GPIOSettingPuPd pullUpPullDown) {
		this.pullUpPullDown = pullUpPullDown;
	}

	/**
	 * Returns the GPIO configuration speed.
	 * 
	 * @return The GPIO configuration speed.
	 */
	public GPIOSettingSpeed getSpeed() {
		return speed;
	}

	/**
	 * Sets the GPIO configuration speed.
	 * 
	 * @param speed The GPIO configuration speed to set.
	 */
	public void setSpeed(GPIOSettingSpeed speed) {
		this.speed = speed;
	}
	
	/**
	 * Returns the string representation of the GPIO configuration ready to be stored 
	 * into the {@code gpio_configs} parameter of the modules configuration file.
	 * 
	 * @return The GPIO configuration string.
	 */
	public String getConfigurationString() {
		// Example: AF5 with GPIO_MODE_AF_PP, GPIO_PULLUP and GPIO_SPEED_FREQ_HIGH gives
		// "AF5-M:2-P:1-S:2". Suffixes always come in the order M, P, S, which is the order the
		// parse pattern expects.
		StringBuilder sb = new StringBuilder(alternativeFunction.getName());
		
		if (mode != null)
			sb.append(String.format("-M:%s", mode.getId()));
		if (pullUpPullDown != null)
			sb.append(String.format("-P:%s", pullUpPullDown.getId()));
		if (speed != null)
			sb.append(String.format("-S:%s", speed.getId()));
		
		return sb.toString();
	}

	/**
	 * Parses the given GPIO configuration and returns the corresponding instance of {@code GPIOConfiguration}.
	 * 
	 * @param configurationString The GPIO configuration string to parse.
	 * 
	 * @return A new instance of {@code GPIOConfiguration} that represents the given GPIO configuration.
	 */
	public static GPIOConfiguration parseConfiguration(String configurationString) {
		// The pattern must match the whole string. The function is required, and the optional -M,
		// -P and -S parts must appear in that order. Each takes one or two digits.
		Pattern valuePattern = Pattern.compile(GPIOConfiguration.PATTERN_STM_VALUE);

		GPIOSettingFunction alternativeFunction = null;
		GPIOSettingMode mode = null;
		GPIOSettingPuPd pullUpPullDown = null;
		GPIOSettingSpeed speed = null;

		// A null or non-matching string does not throw. It yields a configuration whose fields are
		// all null.
		if (configurationString != null && valuePattern.matcher(configurationString).matches()) {
			// This new matcher needs matches() called again before its groups can be read.
			Matcher valueMatcher = valuePattern.matcher(configurationString);
			valueMatcher.matches();

			// The pattern accepts AF0 to AF99, but only AF0 to AF15 exist, so a higher number
			// gives a null function.
			alternativeFunction = valueMatcher.group(1) != null ? GPIOSettingFunction.get(valueMatcher.group(1)) : GPIOSettingFunction.ANALOG;
			// A digit with no matching ID, such as "-M:7", gives null, the same as if the part
			// were absent.
			mode = valueMatcher.group(2) != null ? GPIOSettingMode.get(Integer.valueOf(valueMatcher.group(2))) : null;
			pullUpPullDown = valueMatcher.group(3) != null ? GPIOSettingPuPd.get(Integer.valueOf(valueMatcher.group(3))) : null;
			speed = valueMatcher.group(4) != null ? GPIOSettingSpeed.get(Integer.valueOf(valueMatcher.group(4))) : null;
		}

		return new GPIOConfiguration(alternativeFunction, mode, pullUpPullDown, speed);
	}
	
	/**
	 * Returns the string representation of the GPIO configuration ready to be stored 
	 * into the device tree file.
	 * 
	 * @return The GPIO configuration string for the device tree file.
	 * 
	 * @see GPIOSettingMode
	 * @see GPIOSettingPuPd
	 * @see GPIOSettingSpeed
	 */
	public String getDeviceTreeString() {
		// Example: GPIO_MODE_AF_PP, GPIO_PULLUP and GPIO_SPEED_FREQ_HIGH give three tab-indented
		// lines: "drive-push-pull;", "bias-pull-up;" and "slew-rate = <2>;". Settings with an
		// empty value add nothing, and the function is never written.
		StringBuilder sb = new StringBuilder();
		
		if (mode != null && mode.getValue() != null && !mode.getValue().isEmpty())
			sb.append(String.format("\n\t\t\t%s;", mode.getValue()));
		if (pullUpPullDown != null && pullUpPullDown.getValue() != null && !pullUpPullDown.getValue().isEmpty())
			sb.append(String.format("\n\t\t\t%s;", pullUpPullDown.getValue()));
		if (speed != null && speed.getValue() != null && !speed.getValue().isEmpty())
			sb.append(String.format("\n\t\t\t%s;", speed.getValue()));
		
		return sb.toString();
	}
	
	/**
	 * Checks if the two given configuration strings represent an equivalent STM32MP1 GPIO configuration.
	 * 
	 * @param value1 The first configuration string to compare.
	 * @param value2 The second configuration string to compare.
	 * 
	 * @return {@code true} if the two given configuration strings are equivalent {@code false} otherwise.
	 */
	public static boolean isEquivalentConfiguration(String value1, String value2) {
		// All configurations must be converted to object models before comparison.
		GPIOConfiguration config1 = GPIOConfiguration.parseConfiguration(value1);
		GPIOConfiguration config2 = GPIOConfiguration.parseConfiguration(value2);
		
		// Only mode, pull-up/pull-down and speed are compared. Strings that differ only in
		// function count as equivalent. Enums are singletons, so != is enough.
		if (config1.getMode() != config2.getMode()
				|| config1.getPullUpPullDown() != config2.getPullUpPullDown()
				|| config1.getSpeed() != config2.getSpeed())
			return false;
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((alternativeFunction == null) ? 0 : alternativeFunction.hashCode());
		result = prime * result + ((mode == null) ? 0 : mode.hashCode());
		result = prime * result
				+ ((pullUpPullDown == null) ? 0 : pullUpPullDown.hashCode());
		result = prime * result + ((speed == null) ? 0 : speed.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GPIOConfiguration other = (GPIOConfiguration) obj;
		if (alternativeFunction != other.alternativeFunction)
			return false;
		if (mode != other.mode)
			return false;
		if (pullUpPullDown != other.pullUpPullDown)
			return false;
		if (speed != other.speed)
			return false;
		return true;
	}
}
