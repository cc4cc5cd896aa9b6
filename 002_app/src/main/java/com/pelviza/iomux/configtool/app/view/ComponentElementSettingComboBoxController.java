package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.ComponentElementSetting;
import com.pelviza.iomux.api.exceptions.InvalidValueException;
import com.pelviza.iomux.api.models.ComboValue;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * Shows a setting's possible values in a combo box by name while storing each item's value.
 */
public class ComponentElementSettingComboBoxController extends AbstractComponentElementSettingController {
	
	// Variables.
	@FXML Label settingLabel;
	@FXML ComboBox<ComboValue> settingValue;
		
	// Variables.
	private boolean updating = false;

	/**
	 * Initializes this {@code ComponentElementSettingComboboxController}.
	 */
	@Override
	public void initialize() {
		// Set a factory to adjust the ComboBox cell rendering.
		Callback<ListView<ComboValue>, ListCell<ComboValue>> factory = 
				new Callback<ListView<ComboValue>, ListCell<ComboValue>>() {
			@Override
			public ListCell<ComboValue> call(ListView<ComboValue> param) {
				return new ListCell<ComboValue>() {
					@Override
					protected void updateItem(ComboValue item, boolean empty) {
						super.updateItem(item, empty);
						// Empty cells get null text, so recycled cells do not keep a stale name.
						if (item != null) {
							setText(item.getName());
						}
						else setText(null);
					}
				};
			}
		};
		// The button cell comes from the same factory, so the closed combo shows the name too.
		settingValue.setButtonCell(factory.call(null));
		settingValue.setCellFactory(factory);
		
		settingValue.setOnAction(event -> {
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
		// Items are replaced before resetValue, so matching runs against this setting's own
		// values.
		ObservableList<ComboValue> comboItems = 
				FXCollections.observableArrayList(
						(this.setting).getPossibleValues());
		settingValue.setItems(comboItems);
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
			// The selected item's value, not its displayed name, is what gets stored.
			setting.setValue((settingValue.getSelectionModel().getSelectedItem()).getValue());
		} catch (InvalidValueException err) {}
	}

	/**
	 * Resets the value of the setting with the defined value.
	 */
	@Override
	public void resetValue() {
		// Every item whose value equals the default is selected and applied in turn. If none
		// matches, nothing is selected and the setting stays null.
		if (setting.getValue() == null) {
			for (ComboValue item : settingValue.getItems()) {
				// Item values must be non-null, since equals is called on them.
				if (item.getValue().equals(setting.getDefaultValue())) {
					settingValue.getSelectionModel().select(item);
					applySettingValue();
				}
			}
		}
		else {
			// The current value is matched by item value; an unmatched value leaves the selection
			// unchanged.
			for (ComboValue item : settingValue.getItems())
				if (item.getValue().equals(setting.getValue()))
					settingValue.getSelectionModel().select(item);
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
