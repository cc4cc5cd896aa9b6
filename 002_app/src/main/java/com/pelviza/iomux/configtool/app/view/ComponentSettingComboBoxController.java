/*
 * Edits a component setting whose value is chosen from the setting's list of possible values, each
 * shown by its name. setSetting replaces the combo items and selects the current value with
 * updating raised, so the action handler ignores that. A user choice stores the selected item's
 * value through a ChangeSettingTask, then the contents page is revalidated. Success refreshes the
 * component's design on the FX thread, and failure or cancellation restores the field.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.ComponentSetting;
import com.pelviza.iomux.api.models.ComboValue;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;
import com.pelviza.iomux.configtool.app.tasks.ChangeSettingTask;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.stage.Stage;
import javafx.util.Callback;

public class ComponentSettingComboBoxController extends AbstractComponentSettingController {

	@FXML
	Label settingLabel;
	@FXML
	ComboBox<ComboValue> settingValue;

	@Override
	public void initialize() {
		// One callback serves both the button cell and the list cells, so the closed combo shows
		// the value's name just as the drop-down does.
		Callback<ListView<ComboValue>, ListCell<ComboValue>> comboBoxCallback = new Callback<ListView<ComboValue>, ListCell<ComboValue>>() {
			@Override
			public ListCell<ComboValue> call(ListView<ComboValue> param) {
				final ListCell<ComboValue> cell = new ListCell<ComboValue>() {
					@Override
					protected void updateItem(ComboValue item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.getName());
						} else {
							setText(null);
						}
					}
				};
				return cell;
			}
		};
		settingValue.setButtonCell(comboBoxCallback.call(null));
		settingValue.setCellFactory(comboBoxCallback);
		settingValue.setOnAction(event -> {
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
		// The items are replaced on every setSetting, so any earlier selection is lost before
		// resetValue picks one.
		final ObservableList<ComboValue> items = FXCollections.observableArrayList(this.setting.getPossibleValues());
		settingValue.setItems(items);
		resetValue();
		updating = false;
	}

	@Override
	public void applySettingValue() {
		// The stored value is the selected item's value, not its displayed name; a selection must
		// exist when this runs.
		ChangeSettingTask task = new ChangeSettingTask(setting, settingValue.getSelectionModel().getSelectedItem().getValue(), (Stage) settingLabel.getScene().getWindow(), new IDesignTaskListener<Void>() {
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
		// With no stored value, each item whose value equals the default is selected and applied,
		// so two equal items apply twice and the last one stays selected. With a stored value the
		// matching item is only selected; if nothing matches, nothing is selected.
		if (setting.getValue() == null) {
			for (ComboValue item : settingValue.getItems()) {
				if (item.getValue().equals(setting.getDefaultValue())) {
					settingValue.getSelectionModel().select(item);
					applySettingValue();
				}
			}
		} else {
			// Otherwise set the existing value.
			for (ComboValue item : settingValue.getItems()) {
				if (item.getValue().equals(setting.getValue())) {
					settingValue.getSelectionModel().select(item);
				}
			}
		}
	};

	@Override
	public void setEnabled(boolean visible) {
		settingLabel.setDisable(!visible);
		settingValue.setDisable(!visible);
	}
}
