package com.pelviza.iomux.configtool.app.view;

public class ComponentElementSettingIntegerController extends ComponentElementSettingTextController {

	/**
	 * Matches any single character other than 0-9.
	 */
	private static String PATTERN_INTEGER_NUMBER = "[^\\d]";
	
	/**
	 * Initializes this {@code ComponentElementSettingIntegerController}.
	 */
	@Override
	public void initialize() {
		// Listener to validate the format type of the value.
		settingValue.textProperty().addListener((observable, oldValue, newValue) -> {
			if (updating) return;
					
			// Strips every non-digit, so "12a-3" becomes "123" and no sign or dot survives.
			settingValue.setText(newValue.replaceAll(PATTERN_INTEGER_NUMBER, ""));
			if (validateSettingValue())
				applySettingValue();
			setPageComplete(validateSettingsPage());
		});
	}
}
