/*
 * Stand-in for com.pelviza.efx.uicomponents.dialogs.FeedbackDialog of the missing com.pelviza.efx library:
 * a dialog offering to open the feedback form in the system browser.
 */
package com.pelviza.efx.uicomponents.dialogs;

import com.pelviza.efx.uicomponents.models.HyperlinkText;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Hyperlink;
import javafx.stage.Stage;

/**
 * Dialog pointing to the web feedback form: it shows the form address as a
 * link and opens it in the system browser when the user accepts.
 */
public class FeedbackDialog {

	private static final String TITLE = "Provide Feedback";
	private static final String MESSAGE = "The feedback form opens in your web browser:";
	private static final String BUTTON_OPEN = "Open in Browser";

	private final String url;

	/**
	 * Creates the dialog for the feedback form at the given URL.
	 * 
	 * @param url The URL of the feedback form.
	 */
	public FeedbackDialog(String url) {
		this.url = url;
	}

	/**
	 * Shows the dialog over the given stage and waits until it is closed.
	 * 
	 * @param owner The owner stage.
	 */
	public void show(Stage owner) {
		ButtonType openButton = new ButtonType(BUTTON_OPEN, ButtonData.OK_DONE);
		Alert alert = new Alert(AlertType.INFORMATION, null, openButton, ButtonType.CANCEL);
		alert.initOwner(owner);
		alert.setTitle(TITLE);
		alert.setHeaderText(MESSAGE);
		Hyperlink link = new Hyperlink(url);
		link.setOnAction(event -> HyperlinkText.openInBrowser(url));
		alert.getDialogPane().setContent(link);
		if (owner != null && owner.getScene() != null)
			alert.getDialogPane().getStylesheets().addAll(owner.getScene().getStylesheets());
		Optional<ButtonType> result = alert.showAndWait();
		if (result.isPresent() && result.get() == openButton)
			HyperlinkText.openInBrowser(url);
	}
}
