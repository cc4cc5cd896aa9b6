package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.ComponentElementSetting;
import com.pelviza.iomux.api.exceptions.InvalidValueException;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

/**
 * Shows a boolean setting as one check box.
 */
public class ComponentElementSettingCheckBoxController extends AbstractComponentElementSettingController {

	// Variables.
	@FXML
	private Label settingLabel;
	@FXML
	private CheckBox settingValue;
	
	// Variables.
	private boolean updating = false;

	/**
	 * Initializes this {@code ComponentElementSettingCheckBoxController}.
	 */
	@Override
	public void initialize() {
		// Ignored while setSetting loads the box, so loading does not mark the page complete or
		// store the value.
		settingValue.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (updating) return;
			if (validateSettingValue())
				applySettingValue();
			setPageComplete(validateSettingsPage());
		});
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
		updating = true;
		settingLabel.setText(this.setting.getName());
		resetValue();
		updating = false;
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
			// Stored as "true" or "false"; rejection exceptions are ignored.
			setting.setValue(String.valueOf(settingValue.isSelected()));
		} catch (InvalidValueException err) {}
	}

	/**
	 * Resets the value of the setting with the defined value.
	 */
	@Override
	public void resetValue() {
		// A null value shows the default. Anything other than "true" in any case, including a null
		// default, leaves the box cleared.
		settingValue.setSelected(setting.getValue() == null ? 
				 			   	 Boolean.parseBoolean(setting.getDefaultValue())
				 			   	 : Boolean.parseBoolean(setting.getValue()));
		// Stores the default so the setting is no longer null after display.
		if (setting.getValue() == null) applySettingValue();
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
