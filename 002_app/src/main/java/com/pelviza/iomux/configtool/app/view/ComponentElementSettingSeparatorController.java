package com.pelviza.iomux.configtool.app.view;

/**
 * Placeholder for a separator with no setting behind it. Every operation does nothing, and
 * validation never blocks the page.
 */
public class ComponentElementSettingSeparatorController extends AbstractComponentElementSettingController {

	/**
	 * Initializes this {@code ComponentElementSettingSeparatorController}.
	 */
	@Override
	public void initialize() {
		// Do nothing.
	}

	/**
	 * Sets the given ComponentElementSetting for this controller.
	 * 
	 * @param setting The ComponentElementSetting to set.
	 */	
	@Override
	public void setSetting(Object setting) {
		// Do nothing.
	}

	/**
	 * Returns whether or not the current setting is valid.
	 * 
	 * @return {@code true} if the current setting is valid, {@code false} 
	 *         otherwise.
	 */
	@Override
	public boolean validateSettingValue() {
		// Always valid, so it never prevents page completion.
		return true;
	}

	/**
	 * Applies the current value of the setting.
	 */
	@Override
	public void applySettingValue() {
		// Do nothing.
	}

	/**
	 * Resets the value of the setting with the defined value.
	 */
	@Override
	public void resetValue() {
		// Do nothing.
	}
	
	/**
	 * Enables or disables all the wizard GUI.
	 * 
	 * @param enabled {@code true} to enable GUI, {@code false} to disable it.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Do nothing.
	}
}
