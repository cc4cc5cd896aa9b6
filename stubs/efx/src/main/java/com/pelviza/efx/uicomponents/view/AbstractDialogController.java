/*
 * Stand-in for com.pelviza.efx.uicomponents.view.AbstractDialogController of the missing com.pelviza.efx
 * library: the modal dialog frame (header, FXML content, error line, OK/Cancel) that dialogs extend.
 */
package com.pelviza.efx.uicomponents.view;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Frame of a modal dialog: a header with the title, the description and the
 * image of {@link #getImage()}, the content loaded from an FXML file with this
 * object as controller, an error line and the OK and Cancel buttons.
 * <p>
 * {@link #show(Stage)} loads the content, calls {@link #initializeControls()}
 * and blocks until the dialog is closed. OK calls {@link #okPressed()} when
 * {@link #validateDialog()} passes; Cancel, Escape and the window close button
 * call {@link #cancelPressed()}. Subclasses close the dialog with
 * {@link #close()}.
 * </p>
 */
public abstract class AbstractDialogController {

	/** Minimum width of the dialog (not set if 0 or less). */
	protected double minWidth = -1;
	/** Minimum height of the dialog (not set if 0 or less). */
	protected double minHeight = -1;
	/** Preferred width of the dialog (computed from the content if 0 or less). */
	protected double prefWidth = -1;
	/** Preferred height of the dialog (computed from the content if 0 or less). */
	protected double prefHeight = -1;

	/** The OK button. */
	protected Button okButton;
	/** The Cancel button. */
	protected Button cancelButton;

	private final String title;
	private final String description;
	private final String fxmlPath;
	private final ResourceBundle resources;

	private boolean resizable = true;
	private Stage stage;
	private Label errorLabel;

	/**
	 * Creates the dialog frame.
	 * 
	 * @param title The dialog title.
	 * @param description The description shown under the title.
	 * @param fxmlPath The class path resource of the content FXML (loaded relative to the
	 *        subclass).
	 * @param resources The resource bundle for the content FXML.
	 */
	protected AbstractDialogController(String title, String description, String fxmlPath, ResourceBundle resources) {
		this.title = title;
		this.description = description;
		this.fxmlPath = fxmlPath;
		this.resources = resources;
		okButton = new Button(ButtonType.OK.getText());
		cancelButton = new Button(ButtonType.CANCEL.getText());
	}

	/**
	 * Called when the Cancel button is pressed or the dialog is dismissed.
	 */
	protected abstract void cancelPressed();

	/**
	 * Called when the OK button is pressed and the dialog is valid.
	 */
	protected abstract void okPressed();

	/**
	 * Called after the content has been loaded, to set up its controls.
	 */
	protected abstract void initializeControls();

	/**
	 * Returns the image shown in the header.
	 * 
	 * @return The header image or {@code null}.
	 */
	protected abstract Image getImage();

	/**
	 * Validates the dialog contents.
	 * 
	 * @return {@code true} if the contents are valid, {@code false} otherwise.
	 */
	protected abstract boolean validateDialog();

	/**
	 * Returns the window icon.
	 * 
	 * @return The window icon or {@code null}.
	 */
	protected abstract Image getIcon();

	/**
	 * Sets whether the dialog can be resized.
	 * 
	 * @param resizable {@code true} to let the user resize the dialog.
	 */
	public void setResizable(boolean resizable) {
		this.resizable = resizable;
		if (stage != null)
			stage.setResizable(resizable);
	}

	/**
	 * Shows the error message in the error line.
	 * 
	 * @param message The error message, {@code null} to clear it.
	 */
	public void setErrorMessage(String message) {
		if (errorLabel == null)
			return;
		errorLabel.setText(message);
		errorLabel.setVisible(message != null && !message.isEmpty());
		errorLabel.setManaged(errorLabel.isVisible());
	}

	/**
	 * Closes the dialog.
	 */
	public void close() {
		if (stage != null)
			stage.close();
	}

	/**
	 * Builds the dialog, shows it modal over the given stage and waits until it is closed.
	 * 
	 * @param owner The owner stage.
	 */
	public void show(Stage owner) {
		stage = new Stage();
		errorLabel = new Label();
		errorLabel.getStyleClass().add("error-message");
		errorLabel.setStyle("-fx-text-fill: #c00000;");
		errorLabel.setWrapText(true);
		errorLabel.setPadding(new Insets(5, 10, 0, 10));
		setErrorMessage(null);

		// Content, with this object as controller.
		FXMLLoader loader = new FXMLLoader(getClass().getResource(fxmlPath), resources);
		loader.setController(this);
		Node content;
		try {
			content = loader.load();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot load " + fxmlPath, e);
		}

		// Buttons.
		ButtonBar.setButtonData(okButton, ButtonData.OK_DONE);
		ButtonBar.setButtonData(cancelButton, ButtonData.CANCEL_CLOSE);
		okButton.setDefaultButton(true);
		cancelButton.setCancelButton(true);
		okButton.setOnAction(event -> {
			if (validateDialog())
				okPressed();
		});
		cancelButton.setOnAction(event -> cancelPressed());
		ButtonBar buttonBar = new ButtonBar();
		buttonBar.getButtons().addAll(okButton, cancelButton);
		buttonBar.setPadding(new Insets(10));

		BorderPane root = new BorderPane(content);
		root.setTop(new VBox(createHeader(), new Separator()));
		root.setBottom(new VBox(errorLabel, buttonBar));
		BorderPane.setMargin(content, new Insets(10));
		Scene scene = new Scene(root, prefWidth > 0 ? prefWidth : -1, prefHeight > 0 ? prefHeight : -1);
		if (owner != null && owner.getScene() != null)
			scene.getStylesheets().addAll(owner.getScene().getStylesheets());

		stage.setScene(scene);
		stage.setTitle(title);
		Image icon = getIcon();
		if (icon != null)
			stage.getIcons().add(icon);
		if (minWidth > 0)
			stage.setMinWidth(minWidth);
		if (minHeight > 0)
			stage.setMinHeight(minHeight);
		stage.setResizable(resizable);
		stage.initModality(Modality.WINDOW_MODAL);
		if (owner != null)
			stage.initOwner(owner);
		stage.setOnCloseRequest(event -> {
			event.consume();
			cancelPressed();
		});

		initializeControls();
		stage.showAndWait();
	}

	/**
	 * Creates the header with the title, the description and the image.
	 */
	private Parent createHeader() {
		Label titleLabel = new Label(title);
		titleLabel.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, Font.getDefault().getSize() * 1.2));
		Label descriptionLabel = new Label(description);
		descriptionLabel.setWrapText(true);
		VBox texts = new VBox(5, titleLabel, descriptionLabel);
		texts.setAlignment(Pos.CENTER_LEFT);
		HBox.setHgrow(texts, Priority.ALWAYS);
		HBox header = new HBox(10, texts);
		header.getStyleClass().add("dialog-header");
		header.setStyle("-fx-background-color: white;");
		header.setPadding(new Insets(10));
		Image image = getImage();
		if (image != null)
			header.getChildren().add(new ImageView(image));
		return header;
	}
}
