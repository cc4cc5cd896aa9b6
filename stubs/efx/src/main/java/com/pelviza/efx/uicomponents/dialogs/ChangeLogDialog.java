/*
 * Stand-in for com.pelviza.efx.uicomponents.dialogs.ChangeLogDialog of the missing com.pelviza.efx library:
 * a window showing the change-log HTML page.
 */
package com.pelviza.efx.uicomponents.dialogs;

import com.pelviza.efx.uicomponents.models.HyperlinkText;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Window showing the change log: an HTML page (usually a local file) rendered
 * with {@link HyperlinkText}. The window title is the page title.
 */
public class ChangeLogDialog {

	private static final String DEFAULT_TITLE = "Change Log";
	private static final Pattern PATTERN_TITLE = Pattern.compile("(?is)<title>(.*?)</title>");

	private final String url;

	/**
	 * Creates the dialog for the page at the given URL.
	 * 
	 * @param url The URL of the change-log page ({@code null} if it is not available).
	 */
	public ChangeLogDialog(String url) {
		this.url = url;
	}

	/**
	 * Opens the change-log window over the given stage. Nothing is shown if the page is not
	 * available.
	 * 
	 * @param owner The owner stage.
	 */
	public void show(Stage owner) {
		if (url == null) {
			System.err.println("Change log not available.");
			return;
		}
		String html;
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Matcher matcher = PATTERN_TITLE.matcher(html);
		String title = matcher.find() && !matcher.group(1).isBlank() ? matcher.group(1).strip() : DEFAULT_TITLE;

		Stage stage = new Stage();
		HyperlinkText text = new HyperlinkText(html);
		text.setPadding(new Insets(10));
		ScrollPane scrollPane = new ScrollPane(text);
		scrollPane.setFitToWidth(true);
		Button closeButton = new Button(ButtonType.CLOSE.getText());
		closeButton.setDefaultButton(true);
		closeButton.setCancelButton(true);
		closeButton.setOnAction(event -> stage.close());
		HBox buttons = new HBox(closeButton);
		buttons.setAlignment(Pos.CENTER_RIGHT);
		buttons.setPadding(new Insets(10));
		BorderPane root = new BorderPane(scrollPane);
		root.setBottom(buttons);

		Scene scene = new Scene(root, 600, 500);
		if (owner != null && owner.getScene() != null)
			scene.getStylesheets().addAll(owner.getScene().getStylesheets());
		stage.setScene(scene);
		stage.setTitle(title);
		if (owner != null) {
			stage.initOwner(owner);
			stage.getIcons().addAll(owner.getIcons());
		}
		stage.initModality(Modality.WINDOW_MODAL);
		stage.setOnShown(event -> closeButton.requestFocus());
		stage.show();
	}
}
