package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.ComponentSetting;
import com.pelviza.iomux.api.IOMuxTemplate;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;
import com.pelviza.iomux.configtool.app.tasks.ChangeIOMuxTemplateTask;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.stage.Stage;
import javafx.util.Callback;

/**
 * Controller in charge of managing the template setting of the resolve design page of the wizard. 
 * 
 */
public class ComponentSettingTemplateController extends AbstractComponentSettingController {

	// Variables --------------------------------------------------------------

	@FXML
	Label settingLabel;

	@FXML
	Label templateWarningLabel;
	
	/**
	 * The disable state of this combo box is bound to the lock check box in initialize, so it must
	 * never be set directly.
	 */
	@FXML
	ComboBox<IOMuxTemplate> templatesComboBox;

	@FXML
	CheckBox lockCheckBox;

	// Methods ----------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#initialize()
	 */
	@Override
	public void initialize() {
		// Display the template names in the combo box.
		Callback<ListView<IOMuxTemplate>, ListCell<IOMuxTemplate>> factory = new Callback<ListView<IOMuxTemplate>, ListCell<IOMuxTemplate>>() {
			@Override
			public ListCell<IOMuxTemplate> call(ListView<IOMuxTemplate> param) {
				return new ListCell<IOMuxTemplate>() {
					@Override
					protected void updateItem(IOMuxTemplate item, boolean empty) {
						super.updateItem(item, empty);
						// A null or empty cell clears its text, so a reused cell does not keep a
						// stale template name.
						if (item != null) {
							setText(item.getName());
						} else {
							setText(null);
						}
					}
				};
			}
		};
		// The button cell comes from the same factory, so the selected template also shows its
		// name. call(null) works because the factory never reads its argument.
		templatesComboBox.setButtonCell(factory.call(null));
		templatesComboBox.setCellFactory(factory);
		
		// Apply the selected template.
		templatesComboBox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// refreshTemplates sets updating while it replaces the items and selects the
				// active template. Without this guard, those programmatic changes would re-apply a
				// template.
				if (updating) return;
				// validateSettingValue always returns true, so every user selection is applied.
				if (validateSettingValue()) applySettingValue();
				componentInformationController.validateContentsPage();
			}
		});
		
		// Disable the template combo box while the template is locked.
		templatesComboBox.disableProperty().bind(lockCheckBox.selectedProperty());
		
		// Add the lock change listener.
		lockCheckBox.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
				// lockCheckBox.setSelected only fires this listener when the value actually
				// changes. Outside a refresh it also marks the design dirty.
				if (updating) return;
				componentInformationController.lockTemplate(newValue);
				setDesignDirty();
		});
	}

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
		
		// Set the setting name.
		settingLabel.setText(this.setting.getName());

		// Update the templates.
		refreshTemplates();
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#applySettingValue()
	 */
	@Override
	public void applySettingValue() {
		// Execute change command.
		new ChangeIOMuxTemplateTask(setting.getComponent(), templatesComboBox.getValue(),
				(Stage)templatesComboBox.getScene().getWindow(), new IDesignTaskListener<Void>() {
			@Override
			public void taskSucceed(Void result) {
				// Refresh the settings page.
				Platform.runLater(new Runnable() {
					// Selecting the lock here happens with updating clear. It therefore goes
					// through the lock listener, which locks the template and marks the design
					// dirty.
					@Override
					public void run() {
						// Lock the applied template.
						lockCheckBox.setSelected(true);
						refreshDesign(setting.getComponent());
					}
				});
			}

			@Override
			public void taskFailed() {
				// On failure or cancellation, the field goes back to its previous value and the
				// lock is left unchanged.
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
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#resetValue()
	 */
	@Override
	public void resetValue() {
		templatesComboBox.getSelectionModel().select(setting.getComponent().getActiveIOMuxTemplate());
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#setEnabled(boolean)
	 */
	@Override	
	public void setEnabled(boolean enabled) {
		// The combo box is left alone here because its disable property is bound. Setting a bound
		// property throws.
		settingLabel.setDisable(!enabled);
		lockCheckBox.setDisable(!enabled);
	}
	
	// Public methods ---------------------------------------------------------

	/**
	 * Returns the template warning label.
	 * 
	 * @return The template warning label.
	 */
	public Label getTemplateWarningLabel() {
		return templateWarningLabel;
	}

	/**
	 * Refreshes the template list with all compatible templates for this
	 * component.
	 */
	public void refreshTemplates() {
		// Lock component setting listeners.
		updating = true;
		
		// Update the template list.
		ObservableList<IOMuxTemplate> templateList = FXCollections.observableArrayList(
				setting.getComponent().getAssociatedResource().getCompatibleIOMuxTemplates(setting.getComponent()));

		// Set the template list.
		templatesComboBox.setItems(templateList);
		
		// Set the locked setting.
		lockCheckBox.setSelected(setting.getComponent().isIOMuxTemplateLocked());
		
		// Reset the template field.
		resetValue();
		
		// Unlock component setting listeners.
		updating = false;
	}

	/**
	 * Sets whether the template of this component is locked.
	 * 
	 * @param locked {@code true} to set template as locked, {@code false} otherwise.
	 */
	public void lockTemplate(boolean locked) {
		// Outside refreshTemplates, this also triggers the lock listener when the state changes.
		lockCheckBox.setSelected(locked);
	}

	/**
	 * Enables or disables the template lock check box.
	 * 
	 * @param enabled {@code true} to enable the lock, {@code false} to disable.
	 */
	public void enableLock(boolean enabled) {
		// This writes the same disable state as setEnabled, so whichever is called last wins.
		lockCheckBox.setDisable(!enabled);
	}
}
