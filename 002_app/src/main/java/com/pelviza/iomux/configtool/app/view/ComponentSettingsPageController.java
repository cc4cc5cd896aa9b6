package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.ComponentElement;
import com.pelviza.iomux.api.ComponentElementSetting;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

/**
 * Main controller in charge of managing the component settings page of the wizard.
 * 
 */
public class ComponentSettingsPageController extends AbstractWizardPageController {
	
	// Static Variables --------------------------------------------------------

	private static final String SETTING_COMBO_BOX_FXML = "/com/pelviza/iomux/configtool/app/view/SettingTypeComboBox.fxml"; //$NON-NLS-1$
	private static final String SETTING_CHECK_BOX_FXML = "/com/pelviza/iomux/configtool/app/view/SettingTypeCheckBox.fxml"; //$NON-NLS-1$
	private static final String SETTING_LABEL_FXML = "/com/pelviza/iomux/configtool/app/view/SettingTypeLabel.fxml"; //$NON-NLS-1$
	private static final String SETTING_TEXT_FIELD_FXML = "/com/pelviza/iomux/configtool/app/view/SettingTypeTextField.fxml"; //$NON-NLS-1$
	private static final String SETTING_RADIO_BUTTON_FXML = "/com/pelviza/iomux/configtool/app/view/SettingTypeRadioButton.fxml"; //$NON-NLS-1$
	private static final String SETTING_SEPARATOR_FXML = "/com/pelviza/iomux/configtool/app/view/SettingTypeSeparator.fxml"; //$NON-NLS-1$
	private static final String SETTING_BLANK_SEPARATOR_FXML = "/com/pelviza/iomux/configtool/app/view/SettingTypeBlankSeparator.fxml"; //$NON-NLS-1$

	// Variables ---------------------------------------------------------------

	@FXML
	private VBox settingsBox;

	/**
	 * This holds one controller per visible setting that loaded, in display order. Only these
	 * controllers are validated.
	 */
	private List<ISettingController> settingsControllers;

	private ComponentElement component;

	/** The visible and enabled state of each setting when the page was last built. */
	private List<Boolean> builtSettingStates;

	// Methods -----------------------------------------------------------------

	/**
	 * Initializes the controller's data. This method is automatically called
	 * after the fxml file has been loaded.
	 */
	@Override
	public void initialize() {
		settingsControllers = new ArrayList<>();
	}

	/**
	 * Adds the settings of the given component element to the settings box. 
	 * 
	 * @param component The component element to which search the settings.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setComponent(ComponentElement component) {
		// Clearing both the box and the list makes repeated calls rebuild the page instead of
		// appending to it.
		this.component = component;
		settingsBox.getChildren().clear();
		settingsControllers.clear();
		builtSettingStates = getSettingStates();
		// The cast is unchecked. A settings list holding another element type fails with
		// ClassCastException inside this loop.
		for (ComponentElementSetting setting:(List<ComponentElementSetting>)(List)component.getSettings()) {
			// Hidden settings get neither a node nor a controller, so they are never validated.
			if (!setting.isVisible()) continue;
			FXMLLoader settingLoader;
			AbstractComponentElementSettingController settingController;
			// Text, float and integer settings share one FXML file; only the controller differs. A
			// null type throws NullPointerException here.
			switch (setting.getType()) {
			case COMBO_TYPE_SETTING:
				// Build the combo box setting.
				settingLoader = new FXMLLoader(getClass().getResource(SETTING_COMBO_BOX_FXML));
				settingController = new ComponentElementSettingComboBoxController();
				break;
			case BOOLEAN_TYPE_SETTING:
				// Build the boolean setting.
				settingLoader = new FXMLLoader(getClass().getResource(SETTING_RADIO_BUTTON_FXML));
				settingController = new ComponentElementSettingBooleanController();
				break;
			case FLOAT_TYPE_SETTING:
				// Build the float type setting.
				settingLoader = new FXMLLoader(getClass().getResource(SETTING_TEXT_FIELD_FXML));
				settingController = new ComponentElementSettingFloatController();
				break;
			case INTEGER_TYPE_SETTING:
				// Build the integer type setting.
				settingLoader = new FXMLLoader(getClass().getResource(SETTING_TEXT_FIELD_FXML));
				settingController = new ComponentElementSettingIntegerController();
				break;
			case TEXT_TYPE_SETTING:
				// Build the text setting.
				settingLoader = new FXMLLoader(getClass().getResource(SETTING_TEXT_FIELD_FXML));
				settingController = new ComponentElementSettingTextController();
				break;
			case CHECKBOX_TYPE_SETTING:
				// Build the check box setting.
				settingLoader = new FXMLLoader(getClass().getResource(SETTING_CHECK_BOX_FXML));
				settingController	= new ComponentElementSettingCheckBoxController();
				break;
			case LABEL_TYPE_SETTING:
				// Build the label setting.
				settingLoader = new FXMLLoader(getClass().getResource(SETTING_LABEL_FXML));
				settingController	= new ComponentElementSettingLabelController();
				break;
			case SEPARATOR_TYPE_SETTING:
				// Build the separator.
				settingLoader = new FXMLLoader(getClass().getResource(SETTING_SEPARATOR_FXML));
				settingController = new ComponentElementSettingSeparatorController();
				break;
			default:
				// Build the blank separator for any other setting type.
				settingLoader = new FXMLLoader(getClass().getResource(SETTING_BLANK_SEPARATOR_FXML));
				settingController = new ComponentElementSettingBlankSeparatorController();
				break;
			}
			try {
				// Resources and controller must be set before load(), which injects the @FXML
				// fields and resolves resource keys. The FXML files must not declare
				// fx:controller, or load() throws.
				settingLoader.setResources(IOMuxConfigToolAddon.getBundleLocalization());
				settingLoader.setController(settingController);
				AnchorPane settingAnchorPane = settingLoader.load();
				settingController.setComponentSettingsPageController(this);
				// The node is added to the box before setSetting fills it with a value.
				settingsBox.getChildren().add(settingAnchorPane);
				settingController.setSetting(setting);
				settingController.setEnabled(setting.isEnabled());
				settingsControllers.add(settingController);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractWizardPageController#validatePage()
	 */
	@Override
	public boolean validatePage() {
		// The page is rebuilt from the model only when a dependence has changed which settings are
		// shown or enabled, so the values entered by the user are validated as they stand.
		if (component != null && !getSettingStates().equals(builtSettingStates)) {
			setComponent(component);
		}
		boolean valid = true;
		for (ISettingController settingController:settingsControllers) {
			// &= is used rather than &&, so every controller still runs and marks its own error
			// after an earlier one fails.
			valid &= settingController.validateSettingValue();
		}
		// The message is cleared only when all settings are valid. Otherwise the last error set by
		// a controller stays visible.
		if (valid) setWizardMessage(null);
		return valid;
	}

	private List<Boolean> getSettingStates() {
		List<Boolean> states = new ArrayList<>();
		for (ComponentElementSetting setting : component.getSettings()) {
			states.add(setting.isVisible());
			states.add(setting.isEnabled());
		}
		return states;
	}
}
