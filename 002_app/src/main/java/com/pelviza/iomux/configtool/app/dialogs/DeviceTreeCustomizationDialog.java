package com.pelviza.iomux.configtool.app.dialogs;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;
import com.pelviza.iomux.configtool.app.view.DeviceTreeCustomizationController;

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
 * The device tree customization dialog.
 */
public class DeviceTreeCustomizationDialog {
	// Constants.

	// FXML file.
	private static final String DT_CUSTOMIZATION_FXML = "/com/pelviza/iomux/configtool/app/view/DeviceTreeCustomizationLayout.fxml";

	// Variables.
	private Stage stage;
	private Component component;

	// Controller.
	private DeviceTreeCustomizationController dtCustomizationController;

	/**
	 * Constructor.
	 * 
	 * @param component The {@code Component} object where 
	 *                   to set the device tree customizations.
	 */
	public DeviceTreeCustomizationDialog(Component component) {
		// Store the received component.
		this.component = component;
	}
	
	/**
	 * Shows this device tree customization dialog.
	 */
	public void show() {
		// Get the FXML loader and load the device tree customization layout.
		FXMLLoader loader = new FXMLLoader(getClass().getResource(DT_CUSTOMIZATION_FXML));

		// Create the device tree customization pane.
		AnchorPane dtCustomizationPane = null;
		// A load failure is printed and no window is shown, leaving the component untouched by
		// this dialog.
		try {
			// Set the resources bundle so we can localize the layout's strings.
			loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());

			// Load the layout.
			dtCustomizationPane = loader.load();

			// Get the controller.
			dtCustomizationController = loader.getController();

			// Set the component.
			dtCustomizationController.setComponent(component);

			// Create the scene containing the device tree customization pane.
			Scene scene = new Scene(dtCustomizationPane);

			// Create the stage to show the scene.
			stage = new Stage();
			stage.setTitle(IOMuxConfigToolAddon.getLocalizedString("device_tree_customization.title"));
			stage.getIcons().add(ImagesBundle.getResourcesImage("dialog_icon.png"));
			// Modality and owner must be set before the stage is shown, or JavaFX rejects them.
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(IOMuxConfigToolAddon.getApplicationWindow());
			stage.setScene(scene);
			stage.setResizable(true);
			stage.setMinWidth(DeviceTreeCustomizationController.MIN_WIDTH);
			stage.setMinHeight(DeviceTreeCustomizationController.MIN_HEIGHT);
			stage.setWidth(DeviceTreeCustomizationController.PREF_WIDTH);
			stage.setHeight(DeviceTreeCustomizationController.PREF_HEIGHT);

			// On Linux, resize and center the window again shortly after it is shown.
			if (IOMuxConfigToolAddon.isLinux()) {
				// The delayed resize waits off the JavaFX thread. Platform.runLater then applies
				// the size and position on the JavaFX thread, as stage changes require.
				stage.setOnShown(event -> {
					new Thread(() -> {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
						Platform.runLater(() -> {
							stage.setWidth(DeviceTreeCustomizationController.PREF_WIDTH);
							stage.setHeight(DeviceTreeCustomizationController.PREF_HEIGHT);
							Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
							// For example, a 1080-high screen and a 600-high stage give y = 540 -
							// 300 = 240.
							stage.setX((int)(screenSize.width / 2 - (stage.getWidth() / 2)));
							stage.setY((int)(screenSize.height / 2 - (stage.getHeight() / 2)));	
						});
					}).start();
				});
			}
			// Does not return until the user closes the dialog.
			stage.showAndWait();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
