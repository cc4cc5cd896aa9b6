/*
 * Edits a boolean component setting with one check box. setSetting sets the label and the box with
 * updating raised, so the listener skips those changes. A user change is applied through a
 * ChangeSettingTask and the contents page is then revalidated. An unset value takes the default
 * and is saved at once; success refreshes the design on the FX thread, and failure or cancellation
 * restores the field.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.ComponentSetting;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;
import com.pelviza.iomux.configtool.app.tasks.ChangeSettingTask;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.stage.Stage;

public class ComponentSettingCheckBoxController extends AbstractComponentSettingController {

	@FXML
	private Label settingLabel;
	@FXML
	private CheckBox settingValue;

	@Override
	public void initialize() {
		settingValue.selectedProperty().addListener((arg0, oldValue, newValue) -> {
			if (updating)
				return;
			if (validateSettingValue())
				applySettingValue();
			componentInformationController.validateContentsPage();
		});
	}

	@Override
	public void setSetting(Object setting) {
		if (!(setting instanceof ComponentSetting))
			return;
		this.setting = (ComponentSetting) setting;
		updating = true;
		settingLabel.setText(this.setting.getName());
		resetValue();
		updating = false;
	}

	@Override
	public void applySettingValue() {
		ChangeSettingTask task = new ChangeSettingTask(setting, Boolean.toString(settingValue.isSelected()), (Stage) settingLabel.getScene().getWindow(), new IDesignTaskListener<Void>() {
			@Override
			public void taskSucceed(Void result) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						refreshDesign(setting.getComponent());
					}
				});
			}

			@Override
			public void taskFailed() {
				restoreValueField();
			}

			@Override
			public void taskCancelled() {
				restoreValueField();
			}
		});
		task.executeTask();
	}

	@Override
	public boolean validateSettingValue() {
		return true;
	}

	@Override
	public void resetValue() {
		if (setting.getValue() == null) {
			// parseBoolean treats a null or non-"true" default as false, leaving the box
			// unchecked.
			settingValue.setSelected(Boolean.parseBoolean(setting.getDefaultValue()));
			applySettingValue();
		} else {
			settingValue.setSelected(Boolean.parseBoolean(setting.getValue()));
		}
	}

	@Override
	public void setEnabled(boolean visible) {
		settingLabel.setDisable(!visible);
		settingValue.setDisable(!visible);
	}
}
