package com.pelviza.iomux.configtool.app.view;

public class ComponentElementSettingFloatController extends ComponentElementSettingTextController {

	/**
	 * Accepts digits with at most one dot, for example "", "12", "12.", ".5" and "12.5". "1.2.3"
	 * and "-1" are rejected.
	 */
	private static String PATTERN_FLOAT_NUMBER = "^\\d*(\\.?|\\.\\d*)?$";
	
	/**
	 * Initializes this {@code ComponentElementSettingFloatController}.
	 */
	@Override
	public void initialize() {
		// Listener to validate the format type of the value.
		settingValue.textProperty().addListener((observable, oldValue, newValue) -> {
			if (updating) return;
					
			// An edit that breaks the pattern reverts to the previous text, so no sign or second
			// dot can be typed.
			if (!newValue.matches(PATTERN_FLOAT_NUMBER)) settingValue.setText(oldValue);
			if (validateSettingValue())
				applySettingValue();
			setPageComplete(validateSettingsPage());
		});
	}
}
