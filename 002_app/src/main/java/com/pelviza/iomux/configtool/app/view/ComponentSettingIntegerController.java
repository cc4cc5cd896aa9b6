/*
 * Limits a text setting to digits: each edit has every non-digit removed from the field, and the
 * cleaned text is then validated and applied like any text setting.
 */
package com.pelviza.iomux.configtool.app.view;

import javafx.beans.value.ObservableValue;

/**
 * Integer type setting controller.
 * 
 */
public class ComponentSettingIntegerController extends ComponentSettingTextController {
	
	// Static Variables -------------------------------------------------------

	private static String PATTERN_INTEGER_NUMBER = "[^\\d]";

	// Methods ----------------------------------------------------------------

	/**
	 * Initializes the controller.
	 */
	@Override
	public void initialize() {
		// This replaces the inherited listener, because super.initialize() is not called. For
		// example, typing "-12a" leaves "12", so negative values cannot be entered.
		settingValue.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			if (updating) return;
			// Strip every non digit character.
			settingValue.setText(newValue.replaceAll(PATTERN_INTEGER_NUMBER, ""));
			if (validateSettingValue()) {
				applySettingValue();
			}
			componentInformationController.validateContentsPage();
		});
	}
}
