package com.pelviza.iomux.configtool.app.dialogs;

import com.pelviza.iomux.api.models.DesignDelta;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;
import com.pelviza.iomux.configtool.app.view.DesignDeltaController;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * The design delta dialog.
 */
public class DesignDeltaDialog {
	// Constants.

	// FXML file.
	private static final String DESIGN_DELTA_FXML = "/com/pelviza/iomux/configtool/app/view/DesignDeltaLayout.fxml";

	// Variables.
	private Stage stage;
	private DesignDelta designDelta;

	// Controller.
	private DesignDeltaController designDeltaController;

	/**
	 * Constructor.
	 * 
	 * @param designDelta Reference to the design delta.
	 */
	public DesignDeltaDialog(DesignDelta designDelta) {
		// Store the received design delta.
		this.designDelta = designDelta;
	}
	
	/**
	 * Shows this design delta dialog.
	 */
	public void show() {
		// Get the FXML loader and load the design delta layout.
		FXMLLoader loader = new FXMLLoader(getClass().getResource(DESIGN_DELTA_FXML));

		// Create the design delta pane.
		AnchorPane designDeltaPane = null;
		// If the layout fails to load, the error is only printed, no window appears and the stage
		// stays unassigned.
		try {
			// Set the resources bundle so we can localize the layout's strings.
			loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());

			// Load the layout.
			designDeltaPane = loader.load();

			// Get the controller.
			designDeltaController = loader.getController();

			// Set the design delta.
			designDeltaController.setDesignDelta(designDelta);

			// Create the scene containing the design delta pane.
			Scene scene = new Scene(designDeltaPane);

			// Create the stage to show the scene.
			stage = new Stage();
			stage.setTitle(IOMuxConfigToolAddon.getLocalizedString("design_deltas.title"));
			stage.getIcons().add(ImagesBundle.getResourcesImage("dialog_icon.png"));
			// JavaFX accepts modality and owner only before the stage is first shown.
			stage.initModality(Modality.WINDOW_MODAL);
			stage.setAlwaysOnTop(true);
			stage.initOwner(IOMuxConfigToolAddon.getApplicationWindow());
			stage.setScene(scene);
			stage.setResizable(true);
			stage.setMinWidth(DesignDeltaController.MIN_WIDTH);
			stage.setMinHeight(DesignDeltaController.MIN_HEIGHT);
			stage.setWidth(DesignDeltaController.PREF_WIDTH);
			stage.setHeight(DesignDeltaController.PREF_HEIGHT);

			// On Linux, resize and center the window again shortly after it is shown.
			if (IOMuxConfigToolAddon.isLinux()) {
				// The 50 ms wait runs on its own thread so the JavaFX thread is not blocked. The
				// resize itself goes back through runLater because stage properties must change on
				// the JavaFX thread.
				stage.setOnShown(event -> {
					new Thread(() -> {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
						Platform.runLater(() -> {
							stage.setWidth(DesignDeltaController.PREF_WIDTH);
							stage.setHeight(DesignDeltaController.PREF_HEIGHT);
							Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
							// Centers on the AWT default screen size. For example, a 1920-wide
							// screen and an 800-wide stage give x = 960 - 400 = 560.
							stage.setX((int)(screenSize.width / 2 - (stage.getWidth() / 2)));
							stage.setY((int)(screenSize.height / 2 - (stage.getHeight() / 2)));	
						});
					}).start();
				});
			}
			// Blocks until the dialog is closed, so designAccepted() reflects the user's choice
			// once show() returns.
			stage.showAndWait();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes the design delta dialog, if it was shown.
	 */
	public void close() {
		// Calling this before show(), or after a failed load, does nothing.
		if (stage != null)
			stage.close();
	}
	
	/**
	 * Returns whether or not the design was accepted.
	 * 
	 * @return {@code true} if the design was accepted, {@code false} otherwise.
	 */
	public boolean designAccepted() {
		// Valid only after show() has loaded the layout. Until then the controller field is unset.
		return this.designDeltaController.designAccepted();
	}
}
