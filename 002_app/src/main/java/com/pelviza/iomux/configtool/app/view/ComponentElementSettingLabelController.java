package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.ComponentElementSetting;
import com.pelviza.iomux.api.exceptions.InvalidValueException;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Read-only display of a setting. The label shows the value, and nothing is edited.
 */
public class ComponentElementSettingLabelController extends AbstractComponentElementSettingController {

	// Variables.
	@FXML
	Label settingLabel;
	@FXML
	Label settingValue;

	/**
	 * Initializes this {@code ComponentElementSettingLabelController}.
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
		if (!(setting instanceof ComponentElementSetting)) return;
		this.setting = (ComponentElementSetting)setting;
		settingLabel.setText(this.setting.getName());
		resetValue();
	}

	/**
	 * Returns whether or not the current setting is valid.
	 * 
	 * @return {@code true} if the current setting is valid, {@code false} 
	 *         otherwise.
	 */
	@Override
	public boolean validateSettingValue() {
		return true;
	}

	/**
	 * Applies the current value of the setting.
	 */
	@Override
	public void applySettingValue() {
		try {
			// Always stores the default value, whatever text the label shows.
			setting.setValue(setting.getDefaultValue());
		} catch (InvalidValueException err) {}
	}

	/**
	 * Resets the value of the setting with the defined value.
	 */
	@Override
	public void resetValue() {
		// A null value shows and stores the default; an existing value is only displayed.
		if (setting.getValue() == null) {
			settingValue.setText(setting.getDefaultValue());
			applySettingValue();
		}
		else {
			settingValue.setText(setting.getValue());
		}
	}
	
	/**
	 * Enables or disables all the wizard GUI.
	 * 
	 * @param enabled {@code true} to enable GUI, {@code false} to disable it.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		settingLabel.setDisable(!enabled);
		settingValue.setDisable(!enabled);
	}
}
