package com.pelviza.iomux.configtool.app.view;

/**
 * A {@link AbstractComponentSettingController} class for float settings.
 *
 */
public class ComponentSettingFloatController extends ComponentSettingTextController {

	/** The REGEX pattern for a valid float. */
	private static String PATTERN_FLOAT_NUMBER = "^\\d*(\\.?|\\.\\d*)?$";

	@Override
	public void initialize() {
		// Text that does not fit the pattern reverts to the previous text. "12.", ".5" and "" are
		// accepted; "-1" and "1.2.3" are not.
		settingValue.textProperty().addListener((obs, oldText, newText) -> {
			if (updating)
				return;
			// Validate input before applying the value
			if (!newText.matches(PATTERN_FLOAT_NUMBER)) {
				settingValue.setText(oldText);
			}
			if (validateSettingValue())
				applySettingValue();
			// Validate the page to inform the user about any message
			componentInformationController.validateContentsPage();
		});
	}
}
