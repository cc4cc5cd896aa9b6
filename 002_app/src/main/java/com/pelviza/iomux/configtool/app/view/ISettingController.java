package com.pelviza.iomux.configtool.app.view;

/**
 * Setting controller interface.
 */
public interface ISettingController {
	
	/**
	 * Sets the setting managed by this controller.
	 * 
	 * @param setting The setting to manage.
	 */
	public void setSetting(Object setting);
	
	/**
	 * Validates the setting value.
	 * 
	 * @return {@code true} if the setting has a valid value, {@code false} otherwise.
	 * 
	 * @see #applySettingValue()
	 */
	public boolean validateSettingValue();
	
	/**
	 * Applies the setting value.
	 * 
	 * @see #validateSettingValue()
	 */
	public void applySettingValue();
	
	/**
	 * Resets the value of the setting to its default value.
	 */
	public void resetValue();
	
	/**
	 * Enables or disables the setting UI.
	 * 
	 * @param enabled {@code true} for enabling the UI, {@code false} for disabling it.
	 */
	public void setEnabled(boolean enabled);
}
