package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.ComponentElementSetting;
import com.pelviza.iomux.api.exceptions.InvalidValueException;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

/**
 * Shows a boolean setting as a pair of true/false radio buttons in one toggle group.
 */
public class ComponentElementSettingBooleanController extends AbstractComponentElementSettingController {

	// Variables.
	@FXML
	private Label settingLabel;
	@FXML
	private RadioButton radioButtonTrue;
	@FXML
	private RadioButton radioButtonFalse;

	private ToggleGroup toggleGroup;
	
	// Variables.
	private boolean updating = false;
	
	/**
	 * Initializes this {@code ComponentElementSettingBooleanController}.
	 */
	@Override
	public void initialize() {
		toggleGroup = new ToggleGroup();
		radioButtonTrue.setToggleGroup(toggleGroup);
		radioButtonFalse.setToggleGroup(toggleGroup);
		// Ignored while setSetting loads the buttons; resetValue writes any default itself.
		toggleGroup.selectedToggleProperty().addListener((ov, old_toggle, new_toggle) -> {
			if (updating) return;
			// With no button selected, the stored value is left unchanged.
			if (toggleGroup.getSelectedToggle() != null)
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
			// Stored as "true" or "false"; a rejected value is silently kept out.
			setting.setValue(String.valueOf(radioButtonTrue.isSelected()));
		} catch (InvalidValueException err) {}
	}

	/**
	 * Resets the value of the setting with the defined value.
	 */
	@Override
	public void resetValue() {
		// A null value falls back to the default. parseBoolean yields true only for "true" in any
		// case, so a null or odd default selects false.
		radioButtonTrue.setSelected(setting.getValue() == null ? 
									Boolean.parseBoolean(setting.getDefaultValue())
									: Boolean.parseBoolean(setting.getValue()));
		radioButtonFalse.setSelected(setting.getValue() == null ? 
									 !Boolean.parseBoolean(setting.getDefaultValue())
									 : !Boolean.parseBoolean(setting.getValue()));
		// Writes the default back so the setting holds an explicit value afterwards.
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
		radioButtonTrue.setDisable(!enabled);
		radioButtonFalse.setDisable(!enabled);
	}
}
