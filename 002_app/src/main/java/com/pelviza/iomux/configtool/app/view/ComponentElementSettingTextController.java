package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.ComponentElementSetting;
import com.pelviza.iomux.api.exceptions.InvalidValueException;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.eclipse.osgi.util.NLS;

/**
 * Text field editor for a setting; subclasses replace initialize to filter input by format.
 */
public class ComponentElementSettingTextController extends AbstractComponentElementSettingController {

	// Variables
	@FXML
	protected Label settingLabel;
	@FXML
	protected TextField settingValue;
	
	protected boolean updating = false;

	/**
	 * Initializes this {@code ComponentElementSettingTextController}.
	 */
	@Override
	public void initialize() {
		settingValue.textProperty().addListener((observable, oldValue, newValue) -> {
			if (updating) return;
			// Invalid text is not stored, so the setting keeps its last accepted value.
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
		// Suppresses the text listener while loading, so setting the text does not revalidate or
		// apply it.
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
		String newValue = settingValue.getText();
		try {
			// The setting decides validity; an InvalidValueException marks the field and label
			// with the error pseudo-class.
			setting.validateSettingValue(newValue);
			
			// Update label marking errors.
			settingValue.pseudoClassStateChanged(errorClass, false);
			settingLabel.pseudoClassStateChanged(errorClass, false);
			return true;
		} catch (InvalidValueException err) {
			// The exception message is bound into the localized template as its first argument.
			String errorMessage = NLS.bind(IOMuxConfigToolAddon.getLocalizedString("resolve_design.error.invalid_value"), err.getMessage());
			setError(errorMessage);
			
			// Update label marking errors.
			settingValue.pseudoClassStateChanged(errorClass, true);
			settingLabel.pseudoClassStateChanged(errorClass, true);
			return false;
		}
	}

	/**
	 * Applies the current value of the setting.
	 */
	@Override
	public void applySettingValue() {
		try {
			// Rejected values are ignored here, since validation has already reported them.
			setting.setValue(settingValue.getText());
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
