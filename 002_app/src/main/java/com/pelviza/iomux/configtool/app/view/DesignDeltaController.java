/*
 * Backs a dialog that shows a design delta as a tree and records whether the user accepted it.
 * Both buttons close the window; only accept sets the flag that designAccepted reports afterwards.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.models.DesignDelta;
import com.pelviza.iomux.configtool.app.utils.ComponentDeltasTreeViewController;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TreeView;
import javafx.stage.Stage;

public class DesignDeltaController {
	
	public static int PREF_WIDTH = 480;
	public static int PREF_HEIGHT = 580;
	
	/**
	 * The minimums copy the preferred values once, at class initialization; later changes to
	 * PREF_WIDTH or PREF_HEIGHT do not carry over.
	 */
	public static int MIN_WIDTH = PREF_WIDTH;
	public static int MIN_HEIGHT = PREF_HEIGHT;
	
	@FXML
	private TreeView<Object> deltasTreeView;
	@FXML
	private Button acceptButton;
	@FXML
	private Button cancelButton;

	private ComponentDeltasTreeViewController treeViewController;
	
	private boolean designAccepted = false;

	@FXML
	public void initialize() {
		// Marks the button as the cancel button, so the Escape key triggers it.
		cancelButton.setCancelButton(true);
		treeViewController = new ComponentDeltasTreeViewController(deltasTreeView);
	}
	
	public void setDesignDelta(DesignDelta designDelta) {
		treeViewController.setRoot(designDelta);
	}

	public boolean designAccepted() {
		return designAccepted;
	}

	// Event Handlers

	@FXML
	public void handleAcceptButtonPressed() {
		designAccepted = true;
		((Stage)acceptButton.getScene().getWindow()).close();
	}
	
	@FXML
	public void handleCancelButtonPressed() {
		((Stage)cancelButton.getScene().getWindow()).close();
	}
}
