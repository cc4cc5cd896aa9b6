package com.pelviza.iomux.api.models.stm;

import java.util.List;

/**
 * Represents the template for the OpenST32MP1 GPIO configuration.
 * <p>It describes the different mode, push-up, pull-down and speed settings 
 *  and their default values supported by a specific GPIO configuration template.</p> 
 *
 */
public class GPIOTemplate {
	
	/* Variables */
	private String id;
	/**
	 * The lists are stored by reference, not copied. A null or empty list means the template
	 * offers no choice for that setting.
	 */
	private List<GPIOSettingMode> modes;
	private List<GPIOSettingPuPd> pullUpPullDowns;
	private List<GPIOSettingSpeed> speeds;
	
	/**
	 * A null default means "use the first entry of the matching list". An explicit default is not
	 * checked against the list.
	 */
	private GPIOSettingMode defaultMode;
	private GPIOSettingPuPd defaultPuPd;
	private GPIOSettingSpeed defaultSpeed;
	
	/**
	 * Creates an instance of {@code GPIOTemplate} with the given data.
	 * 
	 * @param id The ID of the GPIO configuration template.
	 */
	public GPIOTemplate(String id) {
		this.id = id;
	}

	/**
	 * Returns the GPIO configuration template ID.
	 * 
	 * @return The GPIO configuration template ID.
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * Returns the modes available for the GPIO configuration.
	 * 
	 * @return The modes available for the GPIO configuration. 
	 *         {@code null} if there is no mode available for this GPIO configuration.
	 */
	public List<GPIOSettingMode> getModes() {
		return modes;
	}
	
	/**
	 * Sets the modes available for the GPIO configuration.
	 * 
	 * @param modes The modes available for the GPIO configuration to set.
	 */
	public void setModes(List<GPIOSettingMode> modes) {
		this.modes = modes;
	}
	
	/**
	 * Returns the default mode for the GPIO configuration.
	 * 
	 * @return The default mode for the GPIO configuration.<br>
	 *         It returns {@code null} if no mode available for this GPIO configuration.
	 */
	public GPIOSettingMode getDefaultMode() {
		// An explicit default always wins. Otherwise the first listed mode is used, and null is
		// returned when there are none.
		if (defaultMode != null)
			return defaultMode;
		
		return (modes != null && !modes.isEmpty()) ? modes.get(0) : null;
	}
	
	/**
	 * Sets the default mode for the GPIO configuration.
	 * 
	 * @param defaultMode The default mode for the GPIO configuration to set.
	 */
	public void setDefaultMode(GPIOSettingMode defaultMode) {
		// Passing null brings back the first-entry fallback in getDefaultMode.
		this.defaultMode = defaultMode;
	}
	
	/**
	 * Returns the pull-up/pull-down settings available for the GPIO configuration.
	 * 
	 * @return The pull-up/pull-down settings available for the GPIO configuration. 
	 *         {@code null} if there is no pull-up/pull-down setting available for this GPIO configuration.
	 */
	public List<GPIOSettingPuPd> getPullUpPullDowns() {
		return pullUpPullDowns;
	}
	
	/**
	 * Sets the pull-up/pull-down settings available for the GPIO configuration.
	 * 
	 * @param pullUpPullDowns The pull-up/pull-down settings available for the GPIO configuration to set.
	 */
	public void setPullUpPullDowns(List<GPIOSettingPuPd> pullUpPullDowns) {
		this.pullUpPullDowns = pullUpPullDowns;
	}
	
	/**
	 * Returns the default pull-up/pull-down setting for the GPIO configuration.
	 * 
	 * @return The default pull-up/pull-down setting for the GPIO configuration.<br>
	 *         It returns {@code null} if no pull-up/pull-down setting available for this GPIO configuration.
	 */
	public GPIOSettingPuPd getDefaultPuPd() {
		// An explicit default wins. Otherwise the first listed entry is used, and null is returned
		// when the list is null or empty.
		if (defaultPuPd != null)
			return defaultPuPd;
		
		return (pullUpPullDowns != null && !pullUpPullDowns.isEmpty()) ? pullUpPullDowns.get(0) : null;
	}
	
	/**
	 * Sets the default pull-up/pull-down setting for the GPIO configuration.
	 * 
	 * @param defaultPuPd The default pull-up/pull-down setting for the GPIO configuration to set.
	 */
	public void setDefaultPuPd(GPIOSettingPuPd defaultPuPd) {
		this.defaultPuPd = defaultPuPd;
	}
	
	/**
	 * Returns the speed settings available for the GPIO configuration.
	 * 
	 * @return The speed settings available for the GPIO configuration. 
	 *         {@code null} if there is no speed setting available for this GPIO configuration.
	 */
	public List<GPIOSettingSpeed> getSpeeds() {
		return speeds;
	}
	
	/**
	 * Sets the speed settings available for the GPIO configuration.
	 * 
	 * @param speeds The speed settings available for the GPIO configuration to set.
	 */
	public void setSpeeds(List<GPIOSettingSpeed> speeds) {
		this.speeds = speeds;
	}
	
	/**
	 * Returns the default speed setting for the GPIO configuration.
	 * 
	 * @return The default speed setting for the GPIO configuration.<br>
	 *         It returns {@code null} if no speed setting available for this GPIO configuration.
	 */
	public GPIOSettingSpeed getDefaultSpeed() {
		// An explicit default wins. Otherwise the first listed speed is used, and null is returned
		// when there are none.
		if (defaultSpeed != null)
			return defaultSpeed;
		
		return (speeds != null && !speeds.isEmpty()) ? speeds.get(0) : null;
	}
	
	/**
	 * Sets the default speed setting for the GPIO configuration.
	 * 
	 * @param defaultSpeed The default speed setting for the GPIO configuration to set.
	 */
	public void setDefaultSpeed(GPIOSettingSpeed defaultSpeed) {
		this.defaultSpeed = defaultSpeed;
	}	
}
