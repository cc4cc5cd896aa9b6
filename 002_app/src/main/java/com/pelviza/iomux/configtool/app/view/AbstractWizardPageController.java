package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.configtool.app.wizard.Wizard;
import com.pelviza.iomux.configtool.app.wizard.WizardPage;

import javafx.css.PseudoClass;
import javafx.fxml.FXML;

/**
 * Base for wizard page controllers. The wizard is always taken from the page rather than set on
 * its own.
 */
public abstract class AbstractWizardPageController {

	// Variables.
	protected Wizard wizard;
	protected WizardPage wizardPage;
	
	// PseudoClasses for rendering.
	protected final PseudoClass errorClass = PseudoClass.getPseudoClass("error");
	
	/**
	 * Initializes the wizard page controller.
	 */
	@FXML
	public abstract void initialize();

	/**
	 * Sets the given {@link WizardPage}, {@link #wizardPage}, for this 
	 * controller and its corresponding {@code Wizard}, {@link #wizard}.
	 * 
	 * @param wizardPage The wizard page controller to set.
	 */
	public void setWizardPage(WizardPage wizardPage) {
		this.wizardPage = wizardPage;
		// The page must be non-null; its wizard becomes the target for messages.
		wizard = wizardPage.getWizard();
	}
	
	/**
	 * Sets the given message as error to the wizard of this controller.
	 * 
	 * @param message The message to set as error.
	 */	
	public void setWizardMessage(String message) {
		if (wizard == null) return;
		// A null message clears the error only while no warning is shown, so a displayed warning
		// is not wiped.
		if (message != null)
			wizard.setError(message);
		else if (message == null && !wizard.warningDisplayed())
			wizard.setError(null);
	}
	
	/**
	 * Sets the given message as warning to the wizard of this controller.
	 * 
	 * @param message The message to set as warning.
	 */	
	public void setWizardWarningMessage(String message) {
		if (wizard == null) return;
		wizard.setWarning(message);
	}

	/**
	 * Returns the wizard page of this controller.
	 * 
	 * @return The wizard page of this controller.
	 */
	public WizardPage getWizardPage() {
		return wizardPage;
	}
	
	/**
	 * Validates this page.
	 * 
	 * @return {@code true} if this page is valid, {@code false} otherwise.
	 */
	public abstract boolean validatePage();
}
