/*
 * Edits a setting as free text. setSetting shows the setting's name and value while the change
 * listener is muted. After that, each edit is checked against the setting's own rules and flagged
 * with the error pseudo-class when invalid. A valid edit is applied through a ChangeSettingTask,
 * and the page is then asked to revalidate. Subclasses can replace the listener to change which
 * text reaches this path.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.ComponentSetting;
import com.pelviza.iomux.api.exceptions.InvalidValueException;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;
import com.pelviza.iomux.configtool.app.tasks.ChangeSettingTask;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.eclipse.osgi.util.NLS;

/**
 * Text type setting controller.
 * 
 */
public class ComponentSettingTextController extends AbstractComponentSettingController {
	
	// Variables --------------------------------------------------------------

	@FXML
	protected Label settingLabel;

	@FXML
	protected TextField settingValue;

	/**
	 * Set while the controller writes the field itself, so the text listener skips those changes
	 * instead of applying them to the model again.
	 */
	protected boolean updating = false;

	// Methods ----------------------------------------------------------------

	@Override
	public void initialize() {
		// Add the text change listener.
		settingValue.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			if (updating) return;
			// Invalid text stays in the field and is not applied. The page check below still runs,
			// so the page reflects the error.
			if (validateSettingValue()) {
				applySettingValue();
			}
			componentInformationController.validateContentsPage();
		});
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#setSetting(java.lang.Object)
	 */
	@Override
	public void setSetting(Object setting) {
		if (!(setting instanceof ComponentSetting)) return;
		this.setting = (ComponentSetting)setting;
		// Muting before resetValue stops the shown value from being applied again as an edit. A
		// missing value is still applied, because resetValue calls applySettingValue directly.
		updating = true;
		settingLabel.setText(this.setting.getName());
		resetValue();
		updating = false;
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#applySettingValue()
	 */
	@Override
	public void applySettingValue() {
		// Execute change setting task.
		new ChangeSettingTask(setting, settingValue.getText(), (Stage)settingLabel.getScene().getWindow(), new IDesignTaskListener<Void>() {
			@Override
			public void taskSucceed(Void result) {
				// Refresh the setting.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						refreshDesign(setting.getComponent());
					}
				});
			}

			@Override
			public void taskFailed() {
				// Failure and cancellation both return the field through restoreValueField.
				restoreValueField();
			}

			@Override
			public void taskCancelled() {
				restoreValueField();
			}
		}).executeTask();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#validateSettingValue()
	 */
	@Override
	public boolean validateSettingValue() {
		String value = settingValue.getText();
		try {
			// Validation is left to the setting. It returns normally for an accepted value and
			// throws InvalidValueException otherwise, and that exception's message goes into the
			// error text.
			setting.validateSettingValue(value);
			settingValue.pseudoClassStateChanged(errorClass, false);
			settingLabel.pseudoClassStateChanged(errorClass, false);
			return true;
		} catch (InvalidValueException e) {
			// The localized pattern is filled with the setting name and the exception message as
			// its two arguments.
			setError(NLS.bind(
					IOMuxConfigToolAddon.getLocalizedString("resolve_design.error.invalid_value.description"),
					setting.getName(), e.getMessage()));
			settingValue.pseudoClassStateChanged(errorClass, true);
			settingLabel.pseudoClassStateChanged(errorClass, true);
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#resetValue()
	 */
	@Override
	public void resetValue() {
		if (setting.getValue() == null) {
			settingValue.setText(setting.getDefaultValue());
			applySettingValue();
		} else {
			settingValue.setText(setting.getValue());
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		settingLabel.setDisable(!enabled);
		settingValue.setDisable(!enabled);
	}
}
