/*
 * Shows a read-only setting as a name label and a value label. setSetting fills in the name and
 * calls resetValue. That shows the stored value or, when none is stored yet, shows the default and
 * writes it to the model through a ChangeSettingTask. Validation always passes.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.ComponentSetting;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;
import com.pelviza.iomux.configtool.app.tasks.ChangeSettingTask;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.stage.Stage;

/**
 * Label type setting controller.
 * 
 */
public class ComponentSettingLabelController extends AbstractComponentSettingController {
	
	// Variables --------------------------------------------------------------

	@FXML
	private Label settingLabel;

	@FXML
	private Label settingValue;

	// Methods ----------------------------------------------------------------
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#initialize()
	 */
	@Override
	public void initialize() { }

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#setSetting(java.lang.Object)
	 */
	@Override
	public void setSetting(Object setting) {
		// Any argument that is not a ComponentSetting is ignored, and the previous setting stays
		// in place.
		if (!(setting instanceof ComponentSetting)) return;
		this.setting = (ComponentSetting)setting;
		settingLabel.setText(this.setting.getName());
		resetValue();
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#validateSettingValue()
	 */
	@Override
	public boolean validateSettingValue() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#applySettingValue()
	 */
	@Override
	public void applySettingValue() {
		// Execute change setting task.
		new ChangeSettingTask(setting, setting.getDefaultValue(), (Stage)settingLabel.getScene().getWindow(), new IDesignTaskListener<Void>() {
			// The task always submits the setting's default value, not the label text, so applying
			// can only ever store the default.
			@Override
			public void taskSucceed(Void result) {
				// Refresh the setting.
				Platform.runLater(new Runnable() {
					// runLater queues the design refresh on the JavaFX application thread,
					// whatever thread reports success.
					@Override
					public void run() {
						refreshDesign(setting.getComponent());
					}
				});
			}

			@Override
			public void taskFailed() {
				// Failure and cancellation are handled alike, by handing the field to
				// restoreValueField.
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
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#resetValue()
	 */
	@Override
	public void resetValue() {
		// A null value means nothing is stored yet. The default is shown and also applied, so a
		// task starts while setSetting is still running.
		if (setting.getValue() == null) {
			settingValue.setText(setting.getDefaultValue());
			applySettingValue();
		} else {
			settingValue.setText(setting.getValue());
		}
	}

	/**
	 * Both labels are disabled together, so the name and the value grey out as one.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		settingLabel.setDisable(!enabled);
		settingValue.setDisable(!enabled);
	}
}
