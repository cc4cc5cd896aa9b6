/*
 * Shows one IOMux in a JavaFX form and writes the user's edits back into it. setIOMUx fills the
 * form and picks one of two layouts: for non-STM designs, a hex value field checked against the
 * pad's bit masks; for STM designs, three GPIO combo boxes whose choices are stored as a
 * configuration string. The shared updating flag is raised whenever the code itself changes
 * widgets, so the listeners and handlers react only to user edits and mark the design dirty only
 * then. A pad change runs a ChangeIOMuxTask, whose listener either refreshes the form on the FX
 * thread or restores the previous combo selection.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.IOMux;
import com.pelviza.iomux.api.IOMuxConfiguration;
import com.pelviza.iomux.api.PadInfo;
import com.pelviza.iomux.api.models.stm.GPIOConfiguration;
import com.pelviza.iomux.api.models.stm.GPIOSettingMode;
import com.pelviza.iomux.api.models.stm.GPIOSettingPuPd;
import com.pelviza.iomux.api.models.stm.GPIOSettingSpeed;
import com.pelviza.iomux.api.models.stm.GPIOTemplate;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;
import com.pelviza.iomux.configtool.app.tasks.ChangeIOMuxTask;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;
import com.pelviza.iomux.configtool.app.view.padconfig.PadConfigurationDialog;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.stage.Stage;
import javafx.util.Callback;

public class IOMuxController extends AbstractContentsController
{
	// Constants.
	private static final String IOMUX_VALUE_PATTERN = "0x[a-fA-F0-9]{1,8}";

	// Variables.
	private IOMux iomux;

	// Labels.
	@FXML
	private Label labelName;
	@FXML
	private Label labelProcessorPad;
	@FXML
	private Label labelFunction;
	@FXML
	private Label labelElectricalValue;
	@FXML
	private Label iomuxPadLabel;
	@FXML
	private Label gpioModeLabel;
	@FXML
	private Label gpioPuPdLabel;
	@FXML
	private Label gpioSpeedLabel;
	
	// Boxes, buttons and other UI elements.
	@FXML
	private ComboBox<IOMuxConfiguration> padComboBox;
	@FXML
	private ComboBox<GPIOSettingMode> gpioModeComboBox;
	@FXML
	private ComboBox<GPIOSettingPuPd> gpioPuPdComboBox;
	@FXML
	private ComboBox<GPIOSettingSpeed> gpioSpeedComboBox;
	@FXML
	private TextField electricalValueText;
	@FXML
	private CheckBox lockedCheckBox;
	@FXML
	private Button electricalConfigureButton;
	
	@FXML
	private GridPane gpioSettingsPane;
	@FXML
	private Region spacerRegionSettingsTop;
	@FXML
	private Region spacerRegionSettingsBottom;

	// Flags.
	private boolean updating = false;
	/**
	 * Set by setIOMUx from the owner component. It chooses the visible layout and makes
	 * validateElectricalValue accept any text.
	 */
	private boolean stmDesign = false;
	
	/**
	 * The largest width seen so far among the four setting labels. It only grows, so the spacer
	 * regions keep the width of the widest label.
	 */
	private double settingLabelMaxWidth = 0;
	/**
	 * The GPIO configuration last loaded or saved. saveGPIOConfig compares new selections against
	 * it to skip no-op changes. It stays null until loadGPIOConfig runs.
	 */
	private GPIOConfiguration currentGPIOConfig;

	private ChangeListener<Number> labelWidthChangeListener = new ChangeListener<Number>() {
		@Override
		public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
			if (newValue.doubleValue() > settingLabelMaxWidth) {
				settingLabelMaxWidth = newValue.doubleValue();
				// Defers the spacer resize to a later run on the FX thread instead of doing it
				// inside the width-change notification.
				Platform.runLater(() -> {
					spacerRegionSettingsTop.setPrefWidth(newValue.doubleValue());
					spacerRegionSettingsBottom.setPrefWidth(newValue.doubleValue());
				});
			}
		}
	};
			

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelviza.iomux.configtool.app.view.AbstractContentsController#initialize()
	 */
	@Override
	@FXML
	public void initialize()
	{
		// The binding keeps the pad combo disabled whenever the lock box is checked, including
		// when the code checks it.
		padComboBox.disableProperty().bind(lockedCheckBox.selectedProperty());
		
		// Each cell shows the formatted pad name, then " - " and the processor pad when there is
		// one. The image comes from comparing the item's pad with the current IOMux's pad, so
		// cells depend on iomux being set.
		Callback<ListView<IOMuxConfiguration>, ListCell<IOMuxConfiguration>> cellFactory = 
				new Callback<ListView<IOMuxConfiguration>, ListCell<IOMuxConfiguration>>() {
					@Override
					public ListCell<IOMuxConfiguration> call(ListView<IOMuxConfiguration> param) {
						return new ListCell<IOMuxConfiguration>() {
							@Override
							protected void updateItem(IOMuxConfiguration item, boolean empty) {
								super.updateItem(item, empty);
								if (item != null) {
									setText(designController.getDesign().getFormattedPadName(item.getPad())
										+ (item.getProcessorPad(designController.getDesign()) == null ? 
												"" : " - " + item.getProcessorPad(designController.getDesign())));
									setGraphic(new ImageView(ImagesBundle.getPadImage(designController.getDesign(),
											item.getPad(),
											iomux.getPad())));
								} else {
									// Cells are reused, so an empty cell must clear its text and
									// image, or stale content would show.
									setText(null);
									setGraphic(null);
								}
							}
						};
					}
				};

		// The button cell comes from the same factory so the closed combo looks like the list
		// entries. The null argument is safe because the cell never reads the ListView parameter.
		padComboBox.setButtonCell(cellFactory.call(null));
		padComboBox.setCellFactory(cellFactory);

		// Every text change is validated. The IOMux gets the new value only when it is valid, so
		// an invalid entry stays visible while the model keeps the last valid value.
		electricalValueText.textProperty().addListener((observable, oldValue, newValue) -> {
			if (updating)
				return;
			// Validate.
			if (validateContentsPage()) {
				// Set the value.
				iomux.setValue(newValue);
				setDesignDirty();
			}
		});
		
		iomuxPadLabel.widthProperty().addListener(labelWidthChangeListener);
		gpioModeLabel.widthProperty().addListener(labelWidthChangeListener);
		gpioPuPdLabel.widthProperty().addListener(labelWidthChangeListener);
		gpioSpeedLabel.widthProperty().addListener(labelWidthChangeListener);
		
		// Any combo change triggers a save. saveGPIOConfig itself returns early while updating is
		// set.
		gpioModeComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> saveGPIOConfig());
		gpioPuPdComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> saveGPIOConfig());
		gpioSpeedComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> saveGPIOConfig());
		
		// Binding managed to visible makes a hidden combo take no layout space. Each label follows
		// its combo's visibility and vertical offset, so pairs hide and shift together.
		gpioModeComboBox.managedProperty().bind(gpioModeComboBox.visibleProperty());
		gpioModeLabel.visibleProperty().bind(gpioModeComboBox.visibleProperty());
		gpioModeLabel.managedProperty().bind(gpioModeLabel.visibleProperty());
		gpioModeLabel.translateYProperty().bind(gpioModeComboBox.translateYProperty());
		
		gpioPuPdComboBox.managedProperty().bind(gpioPuPdComboBox.visibleProperty());
		gpioPuPdLabel.visibleProperty().bind(gpioPuPdComboBox.visibleProperty());
		gpioPuPdLabel.managedProperty().bind(gpioPuPdLabel.visibleProperty());
		gpioPuPdLabel.translateYProperty().bind(gpioPuPdComboBox.translateYProperty());
		
		gpioSpeedComboBox.managedProperty().bind(gpioSpeedComboBox.visibleProperty());
		gpioSpeedLabel.visibleProperty().bind(gpioSpeedComboBox.visibleProperty());
		gpioSpeedLabel.managedProperty().bind(gpioSpeedLabel.visibleProperty());
		gpioSpeedLabel.translateYProperty().bind(gpioSpeedComboBox.translateYProperty());
	}

	/**
	 * Sets and updates the UI with the given IOMux instance information.
	 * 
	 * @param iomux
	 *            The IOMux to set.
	 */
	public void setIOMUx(IOMux iomux)
	{
		this.iomux = iomux;
		this.stmDesign = Component.belongsToSTMPlatform(iomux.getOwnerComponent());
		
		// Setup UI depending the design.
		labelElectricalValue.setVisible(!stmDesign);
		labelElectricalValue.setManaged(!stmDesign);
		electricalValueText.setVisible(!stmDesign);
		electricalValueText.setManaged(!stmDesign);
		electricalConfigureButton.setVisible(!stmDesign);
		electricalConfigureButton.setManaged(!stmDesign);
		// The GPIO pane appears only for STM designs. Managed is cleared along with visible so
		// hidden controls reserve no space.
		gpioSettingsPane.setVisible(stmDesign);
		gpioSettingsPane.setManaged(stmDesign);

		// Suppresses the text listener and the combo and lock handlers while the form is filled.
		// Without it, loading would write values back or start a ChangeIOMuxTask.
		updating = true;

		// Update the contents.
		labelName.setText(iomux.getName());
		electricalValueText.setText(iomux.getValue());
		// The text is set without validation, so error styling left over from a previously shown
		// IOMux is cleared.
		electricalValueText.pseudoClassStateChanged(errorClass, false);
		labelElectricalValue.pseudoClassStateChanged(errorClass, false);
		labelProcessorPad.setText(iomux.getProcessorPad() == null ? "-" : iomux.getProcessorPad());
		labelFunction.setText(iomux.getIOMuxFunction() == null ? "-" : iomux.getIOMuxFunction());
		ObservableList<IOMuxConfiguration> padsObservableList = FXCollections
				.observableArrayList(iomux.getPossibleIOMuxConfigurations());
		
		padComboBox.setItems(padsObservableList);
		padComboBox.getSelectionModel().select(iomux.getIOMuxConfiguration());
		lockedCheckBox.setSelected(iomux.isLocked());

		updating = false;
		
		// Re-applies the items so the pad cells are rebuilt with images computed against the new
		// IOMux's pad.
		refreshPadsComboBox();
		
		updateEditButtonStatus();
		
		// Runs after updating is reset because loadGPIOConfig raises and clears the flag itself.
		if (stmDesign)
			loadGPIOConfig();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelviza.iomux.configtool.app.view.AbstractContentsController#validateContentsPage()
	 */
	@Override
	protected boolean validateContentsPage() {
		boolean valid = true;

		// Validate the electrical configuration value.
		valid &= validateElectricalValue();

		// The message is cleared only on success. On failure, validateElectricalValue has already
		// set its own message.
		if (valid)
			setError("");

		return valid;
	}
	
	/**
	 * Validates the electrical configuration setting value of the IOMux.
	 * 
	 * @return {@code true} if the value is valid, {@code false} otherwise.
	 */
	private boolean validateElectricalValue() 
	{
		// We don't validate the value for STM designs
		if (stmDesign)
			return true;
		
		// When padInfo is null, the mask checks below are skipped, so any value with valid syntax
		// passes.
		PadInfo padInfo = designController.getDesign().getPadLayout().getPadInfo(iomux.getPad());

		String value = electricalValueText.getText();
		// Check empty value.
		if (value == null || value.trim().length() == 0) {
			electricalValueText.pseudoClassStateChanged(errorClass, true);
			labelElectricalValue.pseudoClassStateChanged(errorClass, true);
			setError(IOMuxConfigToolAddon.getLocalizedString("IOMux.layout.error.empty_value"));
			return false;
		}
		// Check syntax.
		if (!value.matches(IOMUX_VALUE_PATTERN)) {
			electricalValueText.pseudoClassStateChanged(errorClass, true);
			labelElectricalValue.pseudoClassStateChanged(errorClass, true);
			setError(IOMuxConfigToolAddon.getLocalizedString("IOMux.layout.error.invalid_value"));
			return false;
		}

		// Check if configuration or multiplexing mode bits are being used.
		long valueCustom = Long.parseLong(value.substring("0x".length()), 16);
		long valueDefault = Long.parseLong(iomux.getDefaultValue().substring("0x".length()), 16);
		boolean configBitsSet = padInfo != null && (valueCustom & padInfo.getConfigurationMask()) != 0;
		boolean muxModeBitsSet = padInfo != null && (valueCustom & padInfo.getMuxModeMask()) != 0;
		// && binds tighter than ||, so configuration bits are allowed only when the whole value
		// equals the default, and mux-mode bits are never allowed. Example with config mask 0xF0
		// and mux mask 0x07: value 0x10 against default 0x20 fails; 0x20 passes; 0x01 fails and
		// opens the dialog.
		if (configBitsSet && valueCustom != valueDefault || muxModeBitsSet) {
			electricalValueText.pseudoClassStateChanged(errorClass, true);
			labelElectricalValue.pseudoClassStateChanged(errorClass, true);
			setError(IOMuxConfigToolAddon.getLocalizedString("pad_config.error.reserved_bits"));
			// If mux mode bits are being used show an error dialog.
			if (muxModeBitsSet) {
				IOMuxConfigToolAddon.openError(
						IOMuxConfigToolAddon.getLocalizedString("pad_config.error.mux_mode.title"), 
						IOMuxConfigToolAddon.getLocalizedString("pad_config.error.mux_mode.description"));
			}
			return false;
		}

		electricalValueText.pseudoClassStateChanged(errorClass, false);
		labelElectricalValue.pseudoClassStateChanged(errorClass, false);

		return true;
	}
	
	/**
	 * Called when the configuration check box is changed.
	 */
	@FXML
	public void handleLockCheckboxChanged()
	{
		// Ignores changes made by the code itself.
		if (updating)
			return;

		// Set the locked state to the IOMux.
		iomux.setLocked(lockedCheckBox.isSelected());

		// If locked, lock the template and resource of the parent component.
		if (lockedCheckBox.isSelected()) {
			// Locking one IOMux also locks the owner component's template and resource.
			iomux.getOwnerComponent().setIOMuxTemplateLocked(true);
			iomux.getOwnerComponent().setResourceLocked(true);
		}
		// If unlocked, unlock the template as long as there is only one compatible template and
		// all the active IOMuxes of the component are unlocked.
		else {
			// The template is unlocked only when exactly one compatible template exists and no
			// active IOMux of the owner is locked. This IOMux was unlocked just above, so it does
			// not block the loop. The resource lock is left unchanged.
			if (iomux.getOwnerComponent().getAssociatedResource().getCompatibleIOMuxTemplates(iomux.getOwnerComponent()).size() == 1) {
				boolean canUnlock = true;
				List<IOMux> compatibleIOMuxes = iomux.getOwnerComponent().getActiveIOMuxes();
				for (IOMux ioMux : compatibleIOMuxes) {
					if (ioMux.isLocked()) {
						canUnlock = false;
						break;
					}
				}
				if (canUnlock)
					iomux.getOwnerComponent().setIOMuxTemplateLocked(false);
			}
		}

		// Refresh the tree and set the design as dirty.
		componentsTreeViewController.refresh();
		setDesignDirty();
		refreshPadsComboBox();
	}

	/**
	 * Called when the IOMux pin configuration combo box is changed.
	 */
	@FXML
	public void handleComboBoxChanged() {
		// Ignores selections made by restoreComboValue or refreshPadsComboBox.
		if (updating)
			return;

		// Create task to change the IOMux.
		new ChangeIOMuxTask(iomux, padComboBox.getSelectionModel().getSelectedItem(),
				(Stage)padComboBox.getScene().getWindow(), new IDesignTaskListener<Void>() {

					// UI updates are posted with runLater so they run on the FX thread. On
					// success, the form shows the new pad's data, the value falls back to the
					// default, and the IOMux is locked.
					@Override
					public void taskSucceed(Void result) {
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								labelProcessorPad.setText(
										iomux.getProcessorPad() == null ? "-" : iomux.getProcessorPad());
								labelFunction.setText(
										iomux.getIOMuxFunction() == null ? "-" : iomux.getIOMuxFunction());
								// Not guarded by updating, so if the text differs, the text
								// listener validates it and, when valid, writes it into the IOMux.
								electricalValueText.setText(iomux.getDefaultValue());
								lockedCheckBox.setSelected(true);
								iomux.setLocked(true);

								componentsTreeViewController.refresh();
								setDesignDirty();
								refreshPadsComboBox();

								updateEditButtonStatus();
								
								if (stmDesign) {
									// Automatically save default values for STM IOMux for avoiding to have an invalid value
									// after the change of pad pin configuration.
									iomux.setValue(iomux.getDefaultValue());
									loadGPIOConfig();
								}
							}
						});
					}

					@Override
					public void taskFailed() {
						// On failure or cancel, the combo goes back to the IOMux's unchanged
						// configuration.
						restoreComboValue();
					}

					@Override
					public void taskCancelled() {
						restoreComboValue();
					}
				}).executeTask();
	}

	/**
	 * Called when the button to edit the electrical configuration is pressed.
	 */
	@FXML
	public void handleElectricalConfigureButtonPressed()
	{
		if (iomux == null)
			return;
		PadInfo padInfo = designController.getDesign().getPadLayout().getPadInfo(iomux.getPad());
		if (padInfo == null)
			return;

		// Open the dialog.
		PadConfigurationDialog dialog = new PadConfigurationDialog(iomux.getProcessorPad(), padInfo,
				electricalValueText.getText(),
				iomux.getDefaultValue());
		dialog.show((Stage) padComboBox.getScene().getWindow());
		// The dialog's value goes through the text listener, so it is validated and stored exactly
		// like typed input.
		if (dialog.wasOKPressed())
			electricalValueText.setText(dialog.getConfigurationValue());
	}

	/**
	 * Restore the value of the pad configuration combo box.
	 */
	private void restoreComboValue() {
		// Posted to the FX thread. The updating flag around the select keeps handleComboBoxChanged
		// from starting another task.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				updating = true;
				padComboBox.getSelectionModel().select(
						iomux.getIOMuxConfiguration());
				updating = false;
			};
		});
	}

	/**
	 * Refresh the pads combo box.
	 */
	private void refreshPadsComboBox() {;
		// Clearing the items and setting the same list again forces every cell to be rebuilt. The
		// old selection is then restored, with updating set so no change handler runs.
		updating = true;
		ObservableList<IOMuxConfiguration> padsObersvableList = padComboBox.getItems();
		IOMuxConfiguration prevSelected = padComboBox.getSelectionModel().getSelectedItem();
		padComboBox.setItems(null);
		padComboBox.setItems(padsObersvableList);
		padComboBox.getSelectionModel().select(prevSelected);
		updating = false;
	}

	/**
	 * Updates the state of the edit button
	 * depending on the available information.
	 */
	private void updateEditButtonStatus() {
		// Enable/disable the electrical configuration button.
		PadInfo padInfo = designController.getDesign().getPadLayout().getPadInfo(iomux.getPad());
		// The edit button is disabled when pad info is missing or has no register entries,
		// matching the padInfo null check in handleElectricalConfigureButtonPressed.
		if (padInfo == null
				|| padInfo.getPadRegister() == null
				|| padInfo.getPadRegister().size() == 0)
			electricalConfigureButton.setDisable(true);
		else
			electricalConfigureButton.setDisable(false);

	}
	
	/**
	 * Builds a configuration from the three combos while keeping the current alternative function.
	 * It does nothing while loading or when there is no alternative function to configure.
	 */
	private void saveGPIOConfig() {
		if (updating ||
				currentGPIOConfig == null ||
				currentGPIOConfig.getAlternativeFunction() == null)
			return;
		
		GPIOSettingMode mode = gpioModeComboBox.getSelectionModel().getSelectedItem();
		// A hidden combo or an NA choice is stored as null, meaning the setting is left
		// unspecified.
		if (!gpioModeComboBox.isVisible() || mode == GPIOSettingMode.GPIO_MODE_NA)
			mode = null;
		GPIOSettingPuPd pullUpPullDown = gpioPuPdComboBox.getSelectionModel().getSelectedItem();
		if (!gpioPuPdComboBox.isVisible() || pullUpPullDown == GPIOSettingPuPd.GPIO_PUPD_NA)
			pullUpPullDown = null;
		GPIOSettingSpeed speed = gpioSpeedComboBox.getSelectionModel().getSelectedItem();
		if (!gpioSpeedComboBox.isVisible() || speed == GPIOSettingSpeed.GPIO_SPEED_NA)
			speed = null;
		GPIOConfiguration gpioConfig = new GPIOConfiguration(currentGPIOConfig.getAlternativeFunction(),
				mode, pullUpPullDown, speed);
		// Each combo change fires its own save. This equality check prevents marking the design
		// dirty when nothing changed.
		if (currentGPIOConfig.equals(gpioConfig))
			// Same configuration, ignore it to avoid an unwanted design change.
			return;
		currentGPIOConfig = gpioConfig;
		// The string written here is what parseConfiguration reads back in loadGPIOConfig.
		iomux.setValue(currentGPIOConfig.getConfigurationString());
		setDesignDirty();
	}
	
	private void loadGPIOConfig() {
		// Keeps the selections made during loading from being saved as user changes.
		updating = true;
		
		// Starts with the full enum lists. Below, each is replaced by the template's subset when
		// the template provides a non-empty one.
		gpioModeComboBox.setItems(FXCollections.observableArrayList(GPIOSettingMode.values()));
		gpioPuPdComboBox.setItems(FXCollections.observableArrayList(GPIOSettingPuPd.values()));
		gpioSpeedComboBox.setItems(FXCollections.observableArrayList(GPIOSettingSpeed.values()));
		
		GPIOTemplate gpioTemplate = iomux.getGPIOTemplate();
		if (gpioTemplate != null) {
			gpioModeComboBox.setVisible(gpioTemplate.getModes() != null && !gpioTemplate.getModes().isEmpty());
			gpioPuPdComboBox.setVisible(gpioTemplate.getPullUpPullDowns() != null && !gpioTemplate.getPullUpPullDowns().isEmpty());
			// Each hidden combo above shifts a visible one up by 10. For example, with mode hidden
			// and pull-up/down shown, pull-up/down moves -10. Speed moves -20 when both are
			// hidden, -10 when one is, and 0 otherwise.
			gpioPuPdComboBox.setTranslateY(gpioModeComboBox.isVisible()?  0 : -10);
			gpioSpeedComboBox.setVisible(gpioTemplate.getSpeeds() != null && !gpioTemplate.getSpeeds().isEmpty());
			gpioSpeedComboBox.setTranslateY((gpioModeComboBox.isVisible() && gpioPuPdComboBox.isVisible())? 0 :
				(!gpioModeComboBox.isVisible() && !gpioPuPdComboBox.isVisible())? -20 : -10);
			
			if (gpioTemplate.getModes() != null && !gpioTemplate.getModes().isEmpty())
				gpioModeComboBox.setItems(FXCollections.observableArrayList(gpioTemplate.getModes()));
			
			if (gpioTemplate.getPullUpPullDowns() != null && !gpioTemplate.getPullUpPullDowns().isEmpty())
				gpioPuPdComboBox.setItems(FXCollections.observableArrayList(gpioTemplate.getPullUpPullDowns()));
			
			if (gpioTemplate.getSpeeds() != null && !gpioTemplate.getSpeeds().isEmpty())
				gpioSpeedComboBox.setItems(FXCollections.observableArrayList(gpioTemplate.getSpeeds()));
		} else {
			// Without a template, all three combos are shown with the full enum lists and no
			// offset.
			gpioModeComboBox.setVisible(true);
			gpioPuPdComboBox.setVisible(true);
			gpioPuPdComboBox.setTranslateY(0);
			gpioSpeedComboBox.setVisible(true);
			gpioSpeedComboBox.setTranslateY(0);
		}
		
		currentGPIOConfig = GPIOConfiguration.parseConfiguration(iomux.getValue());
		
		labelFunction.setText(currentGPIOConfig.getAlternativeFunction() != null ? currentGPIOConfig.getAlternativeFunction().getName() : "");
		labelProcessorPad.setText(iomux.getMuxMacro());
		
		// With no alternative function, there is nothing to configure, so all combos are hidden.
		// The flag must be cleared before this early return, or every later handler would be
		// ignored.
		if (currentGPIOConfig.getAlternativeFunction() == null) {
			gpioModeComboBox.setVisible(false);
			gpioPuPdComboBox.setVisible(false);
			gpioSpeedComboBox.setVisible(false);
			updating = false;
			return;
		}
		
		// Selection priority is the value's own setting, then the template default, then the first
		// item. These selections happen while updating is set, so a default chosen here is not
		// written into the IOMux until the user changes a combo.
		if (gpioModeComboBox.isVisible()) {
			if (currentGPIOConfig.getMode() != null)
				gpioModeComboBox.getSelectionModel().select(currentGPIOConfig.getMode());
			else if (gpioTemplate != null && gpioTemplate.getDefaultMode() != null)
				gpioModeComboBox.getSelectionModel().select(gpioTemplate.getDefaultMode());
			else
				gpioModeComboBox.getSelectionModel().select(0);
		}
		
		if (gpioPuPdComboBox.isVisible()) {
			if (currentGPIOConfig.getPullUpPullDown() != null)
				gpioPuPdComboBox.getSelectionModel().select(currentGPIOConfig.getPullUpPullDown());
			else if (gpioTemplate != null && gpioTemplate.getDefaultPuPd() != null)
				gpioPuPdComboBox.getSelectionModel().select(gpioTemplate.getDefaultPuPd());
			else
				gpioPuPdComboBox.getSelectionModel().select(0);
		}
		
		if (gpioSpeedComboBox.isVisible()) {
			if (currentGPIOConfig.getSpeed() != null)
				gpioSpeedComboBox.getSelectionModel().select(currentGPIOConfig.getSpeed());
			else if (gpioTemplate != null && gpioTemplate.getDefaultSpeed() != null)
				gpioSpeedComboBox.getSelectionModel().select(gpioTemplate.getDefaultSpeed());
			else
				gpioSpeedComboBox.getSelectionModel().select(0);
		}
		
		updating = false;
	}
}
