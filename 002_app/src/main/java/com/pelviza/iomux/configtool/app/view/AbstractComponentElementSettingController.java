package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.ComponentElementSetting;

import javafx.css.PseudoClass;
import javafx.fxml.FXML;

/**
 * Base for controllers that edit one element setting on a component wizard page. Every wizard call
 * goes through the page controller and does nothing until that controller is set.
 */
public abstract class AbstractComponentElementSettingController implements ISettingController {

	// Variables.
	protected ComponentElementSetting setting;
	protected ComponentSettingsPageController componentSettingsPageController;
	
	// PseudoClasses for rendering.
	protected final PseudoClass errorClass = PseudoClass.getPseudoClass("error");

	/**
	 * Initializes the component element controller.
	 */
	@FXML
	public abstract void initialize();

	/**
	 * Sets the given component setting controller for this controller.
	 * 
	 * @param componentSettingsPageController The component settings page controller.
	 */
	public void setComponentSettingsPageController(ComponentSettingsPageController componentSettingsPageController) {
		this.componentSettingsPageController = componentSettingsPageController;
	}
	
	/**
	 * Sets the error to the component wizard.
	 * 
	 * @param message The message to set as error.
	 */
	public void setError(String message) {
		if (componentSettingsPageController == null) return;
		componentSettingsPageController.setWizardMessage(message);
	}
	
	/**
	 * Validates the settings page of this controller.
	 * 
	 * @return {@code true} if the settings page is valid, {@code false} otherwise.
	 */
	public boolean validateSettingsPage() {
		// Without a page controller the page counts as invalid, so callers mark it incomplete.
		if (componentSettingsPageController == null) return false;
		return componentSettingsPageController.validatePage();
	}
	
	/**
	 * Sets whether or not the settings page of this controller is complete.
	 * 
	 * @param pageComplete {@code true} if page is complete, {@code false} 
	 *                     otherwise.
	 */
	public void setPageComplete(boolean pageComplete) {
		if (componentSettingsPageController == null) return;
		// The page controller may have no wizard page yet; then completion is not recorded.
		if (componentSettingsPageController.getWizardPage() != null)
			componentSettingsPageController.getWizardPage().setPageComplete(pageComplete);
	}
}
