/*
 * Backs a dialog showing a component's device-tree hint in a wrapping code area, with optional
 * customization notes. setComponent must follow initialize, since it writes into the code area
 * created there.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.configtool.app.utils.DeviceTreeCodeArea;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

public class DeviceTreeCustomizationController {

	
	public static int PREF_WIDTH = 580;
	public static int PREF_HEIGHT = 600;
	
	public static int MIN_WIDTH = PREF_WIDTH;
	public static int MIN_HEIGHT = PREF_HEIGHT;
	
	@FXML
	private HBox detailsBox;
	@FXML
	private Label compNameLabel;
	@FXML
	private Label detailsLabel;
	@FXML
	private AnchorPane codePane;
	@FXML
	private Button okButton;
	
	private DeviceTreeCodeArea codeArea;
	
	@FXML
	public void initialize() {
		codeArea = new DeviceTreeCodeArea(codePane);
		codeArea.useSpaceIndentation(true);
		codeArea.setWrapText(true);
	}
	
	@FXML
	public void handleOkButtonPressed() {
		((Stage)okButton.getScene().getWindow()).close();
	}
	
	public void setComponent(Component component) {
		compNameLabel.setText(component.getName());
		// The hint is generated for the kernel version of the component's own design.
		codeArea.setDeviceTree(component.getDeviceTreeHint(component.getDesign().getKernelVersion()));
		String cDetails = component.getDeviceTreeCustomizationText();
		// When the text is null or empty, detailsBox is removed from its parent, which is assumed
		// to be a GridPane. The row then disappears instead of showing an empty label, and it
		// stays gone for this dialog instance.
		if (cDetails != null && !cDetails.isEmpty())
			detailsLabel.setText(cDetails);
		else 
			((GridPane)detailsBox.getParent()).getChildren().remove(detailsBox);
	}
}
