/*
 * Drives the information page of one component: it shows the component's label and type, lets the
 * user rename it, choose and lock a compatible resource, edit its settings and view its pads
 * table, and writes each change back to the component. setComponent fills the controls while the
 * updating flag is set, so the listeners installed by initialize ignore those programmatic writes.
 * It then rebuilds the settings rows, attaches the pads table and reselects the resource.
 * refreshComponentSettings loads one FXML row per visible setting, plus a template row when the
 * resource offers several templates, and keeps their controllers for validation. Resource changes
 * run through a ChangeResourceTask whose callbacks return to the FX thread via Platform.runLater.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentResource;
import com.pelviza.iomux.api.ComponentSetting;
import com.pelviza.iomux.api.exceptions.InvalidNameException;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;
import com.pelviza.iomux.configtool.app.tasks.ChangeResourceTask;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.Duration;

import org.eclipse.osgi.util.NLS;

/**
 * Class controller to manage component information page.
 */
// --------------------------------------------------------------------------------
public class ComponentInformationController extends AbstractContentsController {

	// Constants.
	private final static String PADS_TABLE_FXML = "/com/pelviza/iomux/configtool/app/view/PadsTableLayout.fxml"; //$NON-NLS-1$
	
	/**
	 * FXML layouts for the setting rows; refreshComponentSettings picks one per setting type, and
	 * text, float and integer settings all reuse the text-field layout.
	 */
	private final static String SETTING_COMBO_BOX_FXML        = "/com/pelviza/iomux/configtool/app/view/SettingTypeComboBox.fxml";        //$NON-NLS-1$
	private final static String SETTING_CHECK_BOX_FXML        = "/com/pelviza/iomux/configtool/app/view/SettingTypeCheckBox.fxml";        //$NON-NLS-1$
	private final static String SETTING_LABEL_FXML            = "/com/pelviza/iomux/configtool/app/view/SettingTypeLabel.fxml";           //$NON-NLS-1$
	private final static String SETTING_TEXT_FIELD_FXML       = "/com/pelviza/iomux/configtool/app/view/SettingTypeTextField.fxml";       //$NON-NLS-1$
	private final static String SETTING_RADIO_BUTTON_FXML     = "/com/pelviza/iomux/configtool/app/view/SettingTypeRadioButton.fxml";     //$NON-NLS-1$
	private final static String SETTING_SEPARATOR_FXML        = "/com/pelviza/iomux/configtool/app/view/SettingTypeSeparator.fxml";       //$NON-NLS-1$
	private final static String SETTING_BLANK_SEPARATOR_FXML  = "/com/pelviza/iomux/configtool/app/view/SettingTypeBlankSeparator.fxml";  //$NON-NLS-1$
	private final static String SETTING_TEMPLATE_FXML         = "/com/pelviza/iomux/configtool/app/view/SettingTypeTemplate.fxml";        //$NON-NLS-1$

	/**
	 * Height given to a warning label while shown; a hidden label gets 0 as both min and pref
	 * height so it leaves no gap.
	 */
	private final static float WARNING_LABEL_HEIGHT = 15f;
	/**
	 * Divider position used when both the settings and pads panes are open; 0 moves the divider
	 * fully to the start.
	 */
	private final static float SPLIT_PANE_DEFAULT_DIVISION = 0.5f;
	/**
	 * Spacing of componentInfoBox while the settings pane is shown; setSettingsPaneVisible sets it
	 * to 0 when the pane is hidden.
	 */
	private final static int PANELS_SPACING = 7;
	
	// Variables.
	@FXML
	private VBox vboxSettings;
	@FXML
	private VBox componentInfoBox;
	@FXML
	private SplitPane splitPane;
	@FXML
	private TitledPane informationPane;
	@FXML
	private TitledPane settingsPane;
	@FXML
	private TitledPane padsPane;
	@FXML
	private Label labelComponentType;
	@FXML
	private Label labelComponentName;
	@FXML
	private Label resourceWarningLabel;
	@FXML
	private Label templateWarningLabel;
	@FXML
	private Label ignoresCompatibilityLabel;
	@FXML
	private TextField componentName;
	@FXML
	private ComboBox<ComponentResource> comboComponentResource;
	@FXML
	private AnchorPane anchorTableIOMux;
	@FXML
	private CheckBox resourceLockedCheckBox;
	
	/**
	 * Root of the row most recently loaded by createSetting; it is overwritten on every row.
	 */
	private AnchorPane content;
	/**
	 * Loaded once by loadPadsTablePane and reattached under anchorTableIOMux for every component
	 * that is set.
	 */
	private AnchorPane padsTablePane;
	
	/**
	 * Null until setComponent runs; the handlers below dereference it without a check.
	 */
	private Component component;
	
	/**
	 * True while this controller writes into its own controls; the name, lock and resource
	 * handlers return early, so loading values neither modifies the component nor dirties the
	 * design.
	 */
	private boolean updating = false;
	
	/**
	 * Controllers of the rows currently in vboxSettings, in display order; validateContentsPage
	 * checks each one and refreshComponentSettings empties the list before rebuilding.
	 */
	private List<ISettingController> settingsControllers;
	/**
	 * Null whenever no template row exists; the warning-label and template-lock methods treat null
	 * as "no template row".
	 */
	private ComponentSettingTemplateController templateController;
	
	// --------------------------------------------------------------------------------
	
	/**
	 * Initializes the contents controller.
	 */
	@Override
	@FXML
	public void initialize() {
		// Created here because setComponent and refreshComponentSettings iterate it.
		settingsControllers = new ArrayList<>();
		
		// On a height change the divider goes back to the default division only when the settings
		// and pads panes are both visible and expanded; otherwise it is moved to 0.
		splitPane.heightProperty().addListener(new ChangeListener<Number>() {
			
			@Override
			public void changed(ObservableValue<? extends Number> arg0, Number arg1, Number arg2) {
				// Check if both panels are visible.
				if ((settingsPane.isVisible() && settingsPane.isExpanded()) &&
						(padsPane.isVisible() && padsPane.isExpanded())){
					if ((settingsPane.isVisible() && settingsPane.isExpanded()) ||
							(padsPane.isVisible() && padsPane.isExpanded()))
						splitPane.setDividerPositions(SPLIT_PANE_DEFAULT_DIVISION);
				} else 
					splitPane.setDividerPositions(0);
			}
		});
		
		// Before animating, the cap on any expanded settings or pads pane is lifted so that it can
		// grow into the freed space. A collapse animates the pane down to its header height and
		// moves the divider to 0. An expand lifts the pane's own cap and animates the divider back
		// to the default.
		informationPane.expandedProperty().addListener((observable, oldValue, newValue) -> {
			// The collapsed height is the height of the skin's title region, so the pane keeps its
			// header visible.
			double paneHeaderHeight = ((Pane) informationPane.lookup(".title")).getHeight(); //$NON-NLS-1$
			if (settingsPane.isVisible() && settingsPane.isExpanded()) {
				settingsPane.setMaxHeight(Integer.MAX_VALUE);
			}
			if (padsPane.isExpanded())
				padsPane.setMaxHeight(Integer.MAX_VALUE);
			
			if (!newValue) {
				animatePane(informationPane, paneHeaderHeight, 0, true);
				animateSplit(0);
			} else {
				informationPane.setMaxHeight(Integer.MAX_VALUE);
				animateSplit(SPLIT_PANE_DEFAULT_DIVISION);
			}
		});
		
		// Collapsing the settings pane forces the pads pane open, so at least one of the two stays
		// expanded. Reopening it moves the divider to the default if the information pane is open,
		// and to 0 otherwise.
		settingsPane.expandedProperty().addListener((observable, oldValue, newValue) -> {
			double paneHeaderHeight = ((Pane) settingsPane.lookup(".title")).getHeight(); //$NON-NLS-1$
			padsPane.setMaxHeight(Integer.MAX_VALUE);
			if (!newValue) {
				animatePane(settingsPane, paneHeaderHeight, 0, true);
				if (!padsPane.isExpanded()) {
					padsPane.setExpanded(true);
				}
			} else {
				settingsPane.setMaxHeight(Integer.MAX_VALUE);
				if (informationPane.isExpanded()) {
					informationPane.setMaxHeight(Integer.MAX_VALUE);
					animateSplit(SPLIT_PANE_DEFAULT_DIVISION);
				} else
					animateSplit(0);
			}
		});
		
		// Mirrors the settings listener: collapsing the pads pane forces the settings pane open.
		// This branch applies only while the settings pane is visible.
		padsPane.expandedProperty().addListener((observable, oldValue, newValue) -> {
			double paneHeaderHeight = ((Pane) padsPane.lookup(".title")).getHeight(); //$NON-NLS-1$
			if (settingsPane.isVisible()) {
				settingsPane.setMaxHeight(Integer.MAX_VALUE);
				if (!newValue) {
					animatePane(padsPane, paneHeaderHeight, 0, true);
					if (!settingsPane.isExpanded()) {
						settingsPane.setExpanded(true);
					}
				} else {
					padsPane.setMaxHeight(Integer.MAX_VALUE);
					if (informationPane.isExpanded()) {
						informationPane.setMaxHeight(Integer.MAX_VALUE);
						animateSplit(SPLIT_PANE_DEFAULT_DIVISION);
					} else
						animateSplit(0);
				}
			} else {
				// With the settings pane hidden, the pads pane cannot stay collapsed. A click on
				// its header gives newValue false, and setExpanded(true) fires this listener again
				// with true, which then does nothing.
				if (!newValue) {
					padsPane.setMaxHeight(Integer.MAX_VALUE);
					padsPane.setExpanded(true);
				}
			}
		});
		
		// Cell factory of the resource combo.
		Callback<ListView<ComponentResource>, ListCell<ComponentResource>> cellFactoryComponent = new Callback<ListView<ComponentResource>, ListCell<ComponentResource>>() {
			@Override
			public ListCell<ComponentResource> call(ListView<ComponentResource> l) {
				// The icon depends on the design, the item and the component's current resource,
				// and it is read when the cell updates, so refreshResourcesComboBox can redraw
				// icons after the association or lock changes.
				return new ListCell<ComponentResource>() {
					@Override
					protected void updateItem(ComponentResource item, boolean empty) {
						super.updateItem(item, empty);
						// Cells are reused, so an empty or null cell must clear the text and icon
						// left by an earlier item.
						if (item != null) {
							setText(item.getName());
							setGraphic(new ImageView(
									ImagesBundle.getResourceImage(designController.getDesign(), item, component.getAssociatedResource())));
						} else {
							setText(null);
							setGraphic(null);
						}
					}
				};
			}
		};
		
		// The closed combo uses a cell from the same factory, so it shows the same name and icon;
		// the factory never reads its ListView argument, so null is accepted.
		comboComponentResource.setButtonCell(cellFactoryComponent.call(null));
		comboComponentResource.setCellFactory(cellFactoryComponent);
		
		// While the disable state is bound to the lock checkbox, it cannot be set directly on the
		// combo.
		comboComponentResource.disableProperty().bind(resourceLockedCheckBox.selectedProperty());
		
		// Resource locked checkbox.
		resourceLockedCheckBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (updating)
				return;
			
			component.setResourceLocked(newValue);
			setDesignDirty();
			refreshResourcesComboBox(false);
		});
		
		// Component Name.
		componentName.textProperty().addListener((observable, oldValue, newValue) -> {
			if (updating)
				return;
			// Only a non-empty, unique name is stored. If setLabel throws, the dirty mark and tree
			// refresh are skipped. The page is validated in every case so that the error message
			// matches the current text.
			if (validateComponentName()) {
				try {
					component.setLabel(newValue);
					designController.setDesignDirty();
					componentsTreeViewController.refresh();
				} catch (InvalidNameException e) {
					// Ignored.
				}
			}
			
			// Finally validate contents page.
			validateContentsPage();
		});
	}
	
	/**
	 * Sets the component to manage by the contents controller.
	 * 
	 * @param component The component.
	 */
	public void setComponent(Component component) {
		// Held true across every control write below, so none of the listeners treats them as user
		// edits.
		updating = true;
		this.component = component;
		componentName.setText(component.getLabel());
		labelComponentType.setText(component.getName());
		// The combo offers only the resources the design reports as compatible with this
		// component.
		ObservableList<ComponentResource> resourceList = FXCollections.observableArrayList(
				component.getDesign().getComponentCompatibleResources(component));
		comboComponentResource.setItems(resourceList);
		comboComponentResource.getSelectionModel().select(component.getAssociatedResource());
		resourceLockedCheckBox.setSelected(component.isResourceLocked());
		// A locked template disables the resource-lock checkbox; lockTemplate keeps the two in
		// step later.
		resourceLockedCheckBox.setDisable(component.isIOMuxTemplateLocked());
		
		// Add component settings if any.
		refreshComponentSettings();
		
		// Add the resource locked warning label.
		updateResourceWarningLabel();
		
		// Create the table pane and populate IOMuxes table.
		if (padsTableController == null)
			loadPadsTablePane();
		// The one pads table node is moved here for each component; clearing first stops it from
		// being added twice to the same children list.
		anchorTableIOMux.getChildren().clear();
		anchorTableIOMux.getChildren().add(padsTablePane);
		// On the first call the rows were built before the pads table controller existed, so every
		// row gets it here.
		padsTableController.setComponent(component);
		// Set pad table controller to all setting controllers.
		for (ISettingController controller : settingsControllers)
			((AbstractComponentSettingController) controller).setPadsTableController(padsTableController);
		
		// Cleared before refreshResourcesComboBox, which sets and clears the flag itself.
		updating = false;
		
		refreshResourcesComboBox(false);
		
		// Hidden and unmanaged together, so a component that keeps compatibility leaves no blank
		// line.
		ignoresCompatibilityLabel.setVisible(component.getIgnoreCompatibility());
		ignoresCompatibilityLabel.setManaged(component.getIgnoreCompatibility());

		// Wait a short time before updating the settings pane visibility on the FX thread.
		new Thread() {
			// Sleeps 100 ms off the FX thread, then posts the visibility change back to it. The
			// pane is shown when a visible setting exists or the resource offers more than one
			// template, which are the same cases in which refreshComponentSettings builds rows. An
			// interrupt only ends the wait early.
			public void run() {
				try {Thread.sleep(100);}catch (InterruptedException e){}
				Platform.runLater(new Runnable() {
					@Override public void run() { 
						// Set the visibility of the settings pane.
						setSettingsPaneVisible((component.hasSettings() && component.hasAnyVisibleSetting()) ||
								(component.getAssociatedResource() != null &&
									component.getAssociatedResource().getCompatibleIOMuxTemplates(component).size() > 1));
					}
				});
		     }
		}.start();
	}
	
	/**
	 * Loads the pads table pane.
	 */
	private void loadPadsTablePane() {
		// The localized bundle resolves the FXML text keys. All four anchors are 0, so the table
		// fills anchorTableIOMux. On an IOException only the stack trace is printed, and the pane
		// and controller keep their previous values.
		FXMLLoader fxmlLoader = new FXMLLoader();
		fxmlLoader.setLocation(getClass().getResource(PADS_TABLE_FXML));
		fxmlLoader.setResources(IOMuxConfigToolAddon.getBundleLocalization());
		try {
			padsTablePane = fxmlLoader.load();
			AnchorPane.setBottomAnchor(padsTablePane, 0d);
			AnchorPane.setTopAnchor(padsTablePane, 0d);
			AnchorPane.setRightAnchor(padsTablePane, 0d);
			AnchorPane.setLeftAnchor(padsTablePane, 0d);
			// Unlike the setting rows, this controller is created by the loader from the FXML
			// itself and is wired afterwards.
			padsTableController = fxmlLoader.getController();
			padsTableController.setComponentInfoController(this);
			padsTableController.setComponentsTreeViewController(componentsTreeViewController);
			padsTableController.setDesignController(designController);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles an event when the component resource combo box is changed.
	 */
	@FXML
	public void handleComponentResourceComboBoxChanged() {
		// Ignored while updating, so selections made by setComponent, refreshResourcesComboBox and
		// restoreResourceValue never start a task.
		if (updating)
			return;
		// The task receives the component, the chosen resource, the owning window for dialogs and
		// a listener. Success, cancellation and failure are each handled on the FX thread.
		ChangeResourceTask task = new ChangeResourceTask(component, comboComponentResource.getValue(),
				(Stage) comboComponentResource.getScene().getWindow(), new IDesignTaskListener<Void>() {
			@Override
			public void taskSucceed(Void result) {
				Platform.runLater(new Runnable() {
					@Override public void run() {
						// Because updating is false, this triggers the lock listener, which stores
						// the lock and dirties the design; if the box was already checked, no
						// change fires.
						resourceLockedCheckBox.setSelected(true);
						
						// Refresh the template combo box if exists.
						if (templateController != null)
							templateController.refreshTemplates();
						
						// Refresh the design.
						refreshDesign(component);
					}
				});
			}
			@Override
			public void taskCancelled() {
				// Restore combo resource status.
				restoreResourceValue();
			}
			@Override
			public void taskFailed() {
				// Restore combo resource status.
				restoreResourceValue();
			}
		});
		task.executeTask();
	}
	
	/**
	 * Restores the resource combo box value.
	 */
	private void restoreResourceValue() {
		// Posted with runLater, so it can be called from any thread. The updating flag stops the
		// reverted selection from starting another task.
		Platform.runLater(new Runnable() {
			@Override public void run() {
				// Restore combo resource status.
				updating = true;
				comboComponentResource.setValue(component.getAssociatedResource());
				updating = false;
			}
		});
	}
	
	/**
	 * Gets the component of this controller.
	 * <p>
	 * If no component has been set, then {@code null} will be returned.
	 * 
	 * @return The component associated to this controller, {@code null} if not
	 *         set.
	 */
	public Component getComponent() {
		return component;
	}
	
	/**
	 * Validates the component name, checking if it is empty or if already exists.
	 * <p>
	 * In case of error, an error message will be shown.
	 * 
	 * @return {@code true} if valid, {@code false} otherwise.
	 */
	public boolean validateComponentName() {
		// Null or whitespace-only text, for example "  ", is rejected before the duplicate check.
		String name = componentName.getText();
		if (name == null || name.trim().length() == 0) {
			componentName.pseudoClassStateChanged(errorClass, true);
			labelComponentName.pseudoClassStateChanged(errorClass, true);
			setError(IOMuxConfigToolAddon.getLocalizedString("component_info.properties.name.error.empty_value")); //$NON-NLS-1$
			return false;
		}
		
		// Check name does not exist.
		if (component.getDesign().componentExists(name) &&
			!componentsTreeViewController.getSelectedComponent().getLabel().equals(name)) {
			componentName.pseudoClassStateChanged(errorClass, true);
			labelComponentName.pseudoClassStateChanged(errorClass, true);
			setError(NLS.bind(IOMuxConfigToolAddon.getLocalizedString("component_info.properties.name.error.name_exist"), //$NON-NLS-1$
					name));
			return false;
		}
		// Only the error styling is cleared here; validateContentsPage clears the message once
		// every check passes.
		componentName.pseudoClassStateChanged(errorClass, false);
		labelComponentName.pseudoClassStateChanged(errorClass, false);
		return true;
	}
	
	/**
	 * Validates the contents page.
	 */
	@Override
	protected boolean validateContentsPage() {
		// Combined with &= rather than short-circuiting, so every setting row is still validated
		// and shows its own error state after the first failure.
		boolean result = true;
		
		// Validate component name.
		result &= validateComponentName();

		// Validate all settings.
		for (ISettingController controller : settingsControllers)
			result &= controller.validateSettingValue();
		
		// If valid clear out the error message.
		if (result)
			setError(""); //$NON-NLS-1$
		
		return result;
	}
	
	/**
	 * Sets the settings TitledPane visible or hidden.
	 * 
	 * @param visible {@code true} to set the settings TitledPane visible,
	 *                {@code false} to hide it.
	 */
	private void setSettingsPaneVisible(boolean visible){
		// Settings pane.
		settingsPane.setVisible(visible);
		// Unmanaged as well as invisible, so the hidden pane takes no space; the divider is also
		// made undraggable.
		settingsPane.setManaged(visible);
		// Divider of the split panel.
		setSplitPaneDividerVisible(visible);
		// Normalize the sizes of panels.
		if (!visible) {
			// When the settings pane is hidden, the pads pane is the only remaining pane, so it is
			// forced open with its cap lifted.
			componentInfoBox.setSpacing(0);
			splitPane.setDividerPositions(0);
			if (!padsPane.isExpanded()) {
				padsPane.setMaxHeight(Integer.MAX_VALUE);
				padsPane.setExpanded(true);
			}
		} else {
			componentInfoBox.setSpacing(PANELS_SPACING);
			splitPane.setDividerPositions(SPLIT_PANE_DEFAULT_DIVISION);
		}
	}
	
	/**
	 * Refreshes all components settings.
	 */
	protected void refreshComponentSettings() {
		FXMLLoader fxmlLoader = new FXMLLoader();
		
		// The field being typed in keeps its text and the focus once the rows are rebuilt.
		// A progress dialog may hold the window focus meanwhile, so the scene's focus owner is checked.
		Node focusOwner = vboxSettings.getScene() != null ? vboxSettings.getScene().getFocusOwner() : null;
		// The row is matched by the identity of its field with the focus owner. Focus carries over
		// only when getSettings later returns the same ComponentSetting instance.
		ComponentSettingTextController focused = null;
		for (ISettingController controller : settingsControllers)
			if (controller instanceof ComponentSettingTextController && ((ComponentSettingTextController) controller).settingValue == focusOwner)
				focused = (ComponentSettingTextController) controller;
		
		// Clear all settings.
		vboxSettings.getChildren().clear();
		// templateController is reset so it stays null unless a template row is created again
		// below.
		settingsControllers.clear();
		templateController = null;
		
		// Add a template setting if necessary.
		if (component.getAssociatedResource().getCompatibleIOMuxTemplates(component).size() > 1) {
			fxmlLoader = new FXMLLoader(getClass().getResource(SETTING_TEMPLATE_FXML));

			ComponentSettingTemplateController controller = new ComponentSettingTemplateController();
			this.templateController = controller;
			ComponentSetting setting = ComponentSetting.newTemplateSetting(component,
					component.getAssociatedResource().getIOMuxTemplatesHint(),
					component.getAssociatedResource().getIOMuxTemplatesDescription());
			
			createSetting(fxmlLoader, controller, setting);
		}
		
		// Invisible settings get no row and no controller, so they are never validated.
		if (component.hasSettings()) {
			for (ComponentSetting setting : component.getSettings()) {
				if (!setting.isVisible()) {
					continue; // Go to the next.
				}
				AbstractComponentSettingController controller = null;
				switch (setting.getType()) {
				case TEXT_TYPE_SETTING:
					fxmlLoader = new FXMLLoader(getClass().getResource(SETTING_TEXT_FIELD_FXML));
					controller = new ComponentSettingTextController();
					break;
				case BOOLEAN_TYPE_SETTING:
					fxmlLoader = new FXMLLoader(getClass().getResource(SETTING_RADIO_BUTTON_FXML));
					controller = new ComponentSettingBooleanController();
					break;
				case FLOAT_TYPE_SETTING:
					fxmlLoader = new FXMLLoader(getClass().getResource(SETTING_TEXT_FIELD_FXML));
					controller = new ComponentSettingFloatController();
					break;
				case COMBO_TYPE_SETTING:
					fxmlLoader = new FXMLLoader(getClass().getResource(SETTING_COMBO_BOX_FXML));
					controller = new ComponentSettingComboBoxController();
					break;
				case INTEGER_TYPE_SETTING:
					fxmlLoader = new FXMLLoader(getClass().getResource(SETTING_TEXT_FIELD_FXML));
					controller = new ComponentSettingIntegerController();
					break;
				case LABEL_TYPE_SETTING:
					fxmlLoader = new FXMLLoader(getClass().getResource(SETTING_LABEL_FXML));
					controller = new ComponentSettingLabelController();
					break;
				case CHECKBOX_TYPE_SETTING:
					fxmlLoader = new FXMLLoader(getClass().getResource(SETTING_CHECK_BOX_FXML));
					controller = new ComponentSettingCheckBoxController();
					break;
				case SEPARATOR_TYPE_SETTING:
					fxmlLoader = new FXMLLoader(getClass().getResource(SETTING_SEPARATOR_FXML));
					controller = new ComponentSettingSeparatorController();
					break;
				case BLANK_SEPARATOR_TYPE_SETTING:
					fxmlLoader = new FXMLLoader(getClass().getResource(SETTING_BLANK_SEPARATOR_FXML));
					controller = new ComponentSettingBlankSeparatorController();
					break;
				// An unknown type returns from the whole method: the remaining settings get no
				// rows and the pads table update is skipped.
				default:
					return;
				}
				createSetting(fxmlLoader, controller, setting);
				if (focused != null && setting == focused.setting) {
					// The new text field takes focus and the text typed so far, and end() puts the
					// caret after it so typing can continue.
					TextField field = ((ComponentSettingTextController) controller).settingValue;
					// The skin is made now, so keys typed before the next pulse are not lost.
					field.applyCss();
					field.requestFocus();
					field.setText(focused.settingValue.getText());
					field.end();
				}
			}
		}
		// Skipped on the first setComponent, since the pads table is loaded only after the rows.
		if (padsTableController != null)
			padsTableController.updateTableChildren();
		return;
	}
	
	/**
	 * Creates a setting in the container of the settings pane.
	 * 
	 * @param fxmlLoader The FXML loader.
	 * @param controller The settings controller.
	 * @param setting The settings.
	 */
	private void createSetting(FXMLLoader fxmlLoader, AbstractComponentSettingController controller, 
			ComponentSetting setting) {
		// The controller is set before load() so the FXML fields are injected into it. It is wired
		// and its row added before setSetting and setEnabled, and it is registered last. A failed
		// load leaves the row neither shown nor registered.
		try {
			fxmlLoader.setResources(IOMuxConfigToolAddon.getBundleLocalization());
			fxmlLoader.setController(controller);
			content = fxmlLoader.load();
			controller.setDesignController(designController);
			controller.setComponentsTreeViewController(componentsTreeViewController);
			controller.setComponentInformationController(this);
			vboxSettings.getChildren().add(content);
			controller.setSetting(setting);
			controller.setEnabled(setting.isEnabled());
			settingsControllers.add(controller);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the split pane divider visible or not.
	 * 
	 * @param visible {@code true} to set the divider visible,
	 *                {@code false} to hide it.
	 */
	private void setSplitPaneDividerVisible(boolean visible) {
		// Divider nodes come from the skin; a mouse-transparent divider ignores drags. If the skin
		// does not exist yet, nothing is found and nothing changes.
		splitPane.lookupAll(".split-pane-divider").stream() //$NON-NLS-1$
		.forEach(div -> div.setMouseTransparent(!visible));
	}
	
	/**
	 * Caps the pane at its current height, then over 300 ms animates its pref height to height and
	 * the first divider to paneSplitPos. When closing, the cap becomes the target height so the
	 * pane stays at header size. The split pane must have at least one divider, or get(0) throws.
	 */
	private void animatePane(TitledPane pane, double height, double paneSplitPos, boolean closing) {
		Timeline timeline = new Timeline();
		
		pane.setMaxHeight(pane.getHeight());
		
		KeyValue paneHeight   = new KeyValue(pane.prefHeightProperty(), height);
		KeyValue splitPanePos = new KeyValue(splitPane.getDividers().get(0).positionProperty(), paneSplitPos);
		
		Duration duration = Duration.millis(300);
		
		timeline.setOnFinished(e -> {
			// When closing, limit the max height of the pane to the target height.
			if (closing)
				pane.setMaxHeight(height);
		});
		
		KeyFrame keyframe = new KeyFrame(duration, paneHeight, splitPanePos);
		
		timeline.getKeyFrames().add(keyframe);
		
		timeline.play();
	}

	/**
	 * Animates only the first divider, from its current position to splitPanePos, over 300 ms.
	 */
	private void animateSplit(double splitPanePos) {
		Timeline timeline = new Timeline();
		
		KeyValue splitPaneValue = new KeyValue(splitPane.getDividers().get(0).positionProperty(),
				splitPanePos);
		
		Duration duration = Duration.millis(300);
		
		KeyFrame key = new KeyFrame(duration, splitPaneValue);
		
		timeline.getKeyFrames().add(key);
		
		timeline.play();
	}
	
	/**
	 * With reloadResources false, the current list is reused. Clearing the items first makes the
	 * combo take the list anew even when it is the same list. The associated resource is then
	 * selected again while updating suppresses the change handler.
	 */
	void refreshResourcesComboBox(boolean reloadResources) {
		// Refresh resource list.
		updating = true;
		ObservableList<ComponentResource> resourceList;
		if (reloadResources)
			resourceList = FXCollections.observableArrayList(
					component.getDesign().getComponentCompatibleResources(component));
		else 
			resourceList = comboComponentResource.getItems();
		ComponentResource restoreResource = component.getAssociatedResource();
		comboComponentResource.setItems(null);
		comboComponentResource.setItems(resourceList);
		comboComponentResource.getSelectionModel().select(restoreResource);
		updating = false;
	}
	
	
	/**
	 * With a template row, the warning shows only if the template is locked; without one, it shows
	 * if any IOMux is locked. For example, a component without a template row but with a locked
	 * IOMux gets the IOMux text at height 15.
	 */
	protected void updateResourceWarningLabel() {
		boolean labelVisible = false;
		String text = ""; //$NON-NLS-1$

		if (templateController != null) {
			if (component.isIOMuxTemplateLocked()) {
				labelVisible = true;
				text = IOMuxConfigToolAddon.getLocalizedString("component_info.resouce.disabled_template"); //$NON-NLS-1$
			}
		} else if (component.hasLockedIOMuxes()) {
			labelVisible = true;
			text = IOMuxConfigToolAddon.getLocalizedString("component_info.resouce.disabled_iomuxes"); //$NON-NLS-1$
		}
		resourceWarningLabel.setText(text);
		resourceWarningLabel.setVisible(labelVisible);
		float newHeight = labelVisible ? WARNING_LABEL_HEIGHT : 0;
		resourceWarningLabel.setMinHeight(newHeight);
		resourceWarningLabel.setPrefHeight(newHeight);
	}
	
	/**
	 * The label belongs to the template row, which is recreated on each rebuild, so it is fetched
	 * afresh each time.
	 */
	private void setTemplateWarningLabelVisible(boolean visible) {
		if (templateController == null) return;
		templateWarningLabel = templateController.getTemplateWarningLabel();
		templateWarningLabel.setVisible(visible);
		float labelHeight = visible ? WARNING_LABEL_HEIGHT : 0;
		templateWarningLabel.setMinHeight(labelHeight);
		templateWarningLabel.setPrefHeight(labelHeight);
	}
	
	/**
	 * The template lock control is enabled only when no IOMux is locked, and the template warning
	 * is shown exactly when some IOMux is.
	 */
	protected void updateTemplateLockedStatus() {
		if (templateController == null) return;
		templateController.enableLock(!component.hasLockedIOMuxes());
		setTemplateWarningLabelVisible(component.hasLockedIOMuxes());
	}
	
	/**
	 * Locking also disables and checks the resource-lock box, which, with updating false, stores
	 * the resource lock and dirties the design. Unlocking re-enables the box but leaves it
	 * checked.
	 */
	protected void lockTemplate(boolean lock) {
		component.setIOMuxTemplateLocked(lock);
		
		resourceLockedCheckBox.setDisable(lock);
		if (lock) resourceLockedCheckBox.setSelected(true);
		
		updateResourceWarningLabel();
		
		if (templateController == null) return;

		templateController.lockTemplate(lock);
		updateTemplateLockedStatus();
	}
	
}
// --------------------------------------------------------------------------------
