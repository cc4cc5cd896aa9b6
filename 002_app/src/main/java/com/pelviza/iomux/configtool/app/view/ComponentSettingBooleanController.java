/*
 * Edits a true/false component setting with two radio buttons in a single toggle group. setSetting
 * fills the label and the buttons while updating is true, so the toggle listener ignores those
 * programmatic changes. A user toggle sends the new value through a ChangeSettingTask and
 * revalidates the contents page. Success refreshes the component's design on the FX thread, and
 * failure or cancellation restores the field.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.ComponentSetting;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;
import com.pelviza.iomux.configtool.app.tasks.ChangeSettingTask;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.stage.Stage;

public class ComponentSettingBooleanController extends AbstractComponentSettingController {

	@FXML
	private Label settingLabel;
	@FXML
	private RadioButton radioButtonTrue, radioButtonFalse;

	private ToggleGroup group;

	@Override
	public void initialize() {
		group = new ToggleGroup();
		radioButtonTrue.setToggleGroup(group);
		radioButtonFalse.setToggleGroup(group);
		group.selectedToggleProperty().addListener((arg1, arg2, arg3) -> {
			if (updating)
				return;
			if (group.getSelectedToggle() != null)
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
		// The stored text is "true" or "false" taken from radioButtonTrue; the owner window is
		// cast to Stage, so the label must already be in a shown scene.
		ChangeSettingTask task = new ChangeSettingTask(setting, String.valueOf(radioButtonTrue.isSelected()), (Stage) settingLabel.getScene().getWindow(), new IDesignTaskListener<Void>() {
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
	public void resetValue() {
		// With no stored value the default decides; parseBoolean yields false for anything but
		// "true" ignoring case, null included, so a missing default selects False.
		radioButtonTrue.setSelected(setting.getValue() == null ? Boolean.parseBoolean(setting.getDefaultValue()) : Boolean.parseBoolean(setting.getValue()));
		radioButtonFalse.setSelected(setting.getValue() == null ? !Boolean.parseBoolean(setting.getDefaultValue()) : !Boolean.parseBoolean(setting.getValue()));
		// An unset value is written back as the default, called directly because the listener is
		// muted during setSetting.
		if (setting.getValue() == null)
			applySettingValue();
	}

	@Override
	public boolean validateSettingValue() {
		return true;
	}

	@Override
	public void setEnabled(boolean visible) {
		settingLabel.setDisable(!visible);
		radioButtonFalse.setDisable(!visible);
		radioButtonTrue.setDisable(!visible);
	}
}
