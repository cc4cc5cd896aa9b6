/*
 * Fills the about dialog's label with the localized about text, after swapping its build ID and
 * version placeholders for the values the add-on reports.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

public class AboutController implements Initializable {

	/**
	 * Placeholder tokens looked for in the localized text; String.replace swaps every occurrence,
	 * not just the first.
	 */
	private static final String BUILD_ID = "##BUILD_ID##";
	private static final String VERSION = "##VERSION##";
	
	@FXML
	private Label aboutLabel;

	/**
	 * Initializes the about dialog.
	 * 
	 * @param location
	 * @param resources
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		String aboutString = IOMuxConfigToolAddon.getBundleLocalization().getString("about.text")
				.replace(BUILD_ID, IOMuxConfigToolAddon.getBuildID())
				.replace(VERSION, IOMuxConfigToolAddon.getVersion());
		aboutLabel.setText(aboutString);
	}
}
