package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.configtool.app.wizard.Wizard;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

/**
 * Drives the wizard window: navigation buttons, page contents, and the description line, which
 * shows info, warning or error messages.
 */
public class WizardController {

	/* Messages in wizard pages are shown with one of these types, which
	   have associated CSS styles */
	public enum WizardMessageType {INFO("description"),
		WARNING("description-warning"),
		ERROR("description-error");

		private String styleClass;

		WizardMessageType(String styleClass) {
			this.styleClass = styleClass;
		}

		public String getStyleClass() {
			return styleClass;
		}
	}


	/* Wizard has a minimum size */
	public static int MIN_WIDTH = 400;
	public static int MIN_HEIGHT = 500;

	/* Wizard has an initial preference size */
	public static int PREF_WIDTH = 500;
	public static int PREF_HEIGHT = 680;


	// Variables.
	private Wizard wizard;

	@FXML
	private Label titleLabel;
	@FXML
	private Label descriptionLabel;
	@FXML
	private Button backButton;
	@FXML
	private Button nextButton;
	@FXML
	private Button finishButton;
	@FXML
	private Button cancelButton;
	@FXML
	private AnchorPane contentsPane;
	@FXML
	private ImageView wizardImage;

	/* Tracks the current type of message displayed in the wizard */
	private WizardMessageType msgType = WizardMessageType.INFO;

	/**
	 * Initializes the controller class. This method is automatically called
	 * after the fxml file has been loaded.
	 */
	@FXML
	public void initialize() {

		// Enable Cancel button for Esc key
		cancelButton.setCancelButton(true);

		// Enable Finish as the default button for Enter key
		finishButton.setDefaultButton(true);
	}

	/**
	 * Registers a Wizard that this window will handle.
	 *
	 * @param wizard
	 */
	public void setWizard(Wizard wizard) {

		this.wizard = wizard;

		/* Set the enabled state as bindings, so they update automatically when
		   the underlying Wizard values change */
		backButton.disableProperty().bind(wizard.hasPreviousPageProperty().not());
		nextButton.disableProperty().bind(wizard.hasNextPageProperty().not());
		finishButton.disableProperty().bind(wizard.canFinishProperty().not());

		// A null wizard image keeps whatever image the view already has.
		if(wizard.getImage() != null)
			wizardImage.setImage(wizard.getImage());
	}

	/**
	 * Sets a page in the Wizard window's center pane
	 *
	 * @param wizardContents
	 */
	public void setWizardContents(Pane wizardContents) {

		// Replaces any previously shown page.
		contentsPane.getChildren().setAll(wizardContents);
	}

	/**
	 * Sets the wizard page title
	 *
	 * @param title
	 */
	public void setTitle(String title) {

		// A null title keeps the previous text.
		if (title != null) {
			titleLabel.setText(title);
		}
	}

	/**
	 * Sets the wizard page description
	 *
	 * @param description
	 */
	public void setDescription(String description) {

		// Writes the label directly and leaves msgType and its style class unchanged. A shown
		// error or warning therefore still counts for errorDisplayed and warningDisplayed.
		if (description != null) {
			descriptionLabel.setText(description);
		}
	}

	/**
	 * Displays the wizard page error description. If you pass null,
	 * it will reset the error description back to the normal one.
	 *
	 * @param errorText The string to display as the new error, or null if the
	 * error description should be removed.
	 */
	public void setError(String errorText) {

		// Null restores the current page's description as INFO. This needs a wizard with a current
		// page.
		if (errorText == null) {
			setMessage(wizard.getCurrentPage().getDescription(), WizardMessageType.INFO);
		} else {
			setMessage(errorText, WizardMessageType.ERROR);
		}
	}

	/**
	 * Displays the wizard page warning description. If you pass null,
	 * it will reset the warning description back to the normal one.
	 *
	 * @param warningText The string to display as the new warning, or null if the
	 * warning description should be removed.
	 */
	public void setWarning(String warningText) {

		if (warningText == null) {
			setMessage(wizard.getCurrentPage().getDescription(), WizardMessageType.INFO);
		} else {
			setMessage(warningText, WizardMessageType.WARNING);
		}
	}

	/**
	 * Checks whether an error is being displayed in the wizard page
	 *
	 * @return Whether an error is being displayed
	 */
	public boolean errorDisplayed() {

		// Reflects only the type passed to the last setMessage call.
		if (msgType == WizardMessageType.ERROR) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether a warning is being displayed in the wizard page
	 *
	 * @return Whether a warning is being displayed
	 */
	public boolean warningDisplayed() {

		if (msgType == WizardMessageType.WARNING) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets a new message in the wizard page
	 *
	 * @param message New message to show
	 * @param type Message type, which determines the CSS style used
	 */
	private void setMessage(String message, WizardMessageType type) {

		descriptionLabel.setText(message);

		// Selects the appropriate foreground style class
		if (msgType != null) {
			// The previous type's class is removed before the new one is added.
			descriptionLabel.getStyleClass().remove(msgType.getStyleClass());
		} else {
			// After a null message the applied class is unknown, so every type's class is removed.
			for (WizardMessageType t : WizardMessageType.values()) {
				descriptionLabel.getStyleClass().remove(t.getStyleClass());
			}
		}
		descriptionLabel.getStyleClass().add(type.getStyleClass());

		// A null message leaves msgType null, so both errorDisplayed and warningDisplayed return
		// false.
		if (message == null) {
			msgType = null;
		} else {
			msgType = type;
		}
	}

	/**
	 * Called when the back button is pressed. Moves to the prior wizard page
	 */
	@FXML
	private void handleBackButtonPressed() {

		// Buttons can fire before setWizard has been called; they then do nothing.
		if (wizard == null) {
			return;
		}

		wizard.priorPage();
	}

	/**
	 * Called when the next button is pressed. Moves to the next wizard page.
	 */
	@FXML
	private void handleNextButtonPressed() {

		if (wizard == null) {
			return;
		}

		wizard.nextPage();
	}

	/**
	 * Called when the finish button is pressed. Completes the wizard.
	 */
	@FXML
	private void handleFinishButtonPressed() {

		if (wizard == null) {
			return;
		}

		wizard.finish();
	}

	/**
	 * Called when the cancel button is pressed. Exits the wizard and does not continue.
	 */
	@FXML
	private void handleCancelButtonPressed() {

		if (wizard == null) {
			return;
		}

		wizard.cancel();
	}
}
