package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentResource;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.DesignSolution;
import com.pelviza.iomux.api.IOMux;
import com.pelviza.iomux.api.PadLayout;
import com.pelviza.iomux.api.ReservedPad;
import com.pelviza.iomux.api.exceptions.RemoveComponentException;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.listeners.IComponentsTreeViewSelectionChangedListener;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;
import com.pelviza.iomux.configtool.app.parts.DesignPart;
import com.pelviza.iomux.configtool.app.tasks.ResolveDesignTask;
import com.pelviza.iomux.configtool.app.utils.ComponentsTreeViewController;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;
import com.pelviza.iomux.configtool.app.view.graphic.GraphicViewController;
import com.pelviza.iomux.configtool.app.wizard.AddComponentWizard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Class to manage the IOMux design view.
 */
public class DesignController {

	// Constants.

	private static final String IOMUX_LAYOUT_FXML = "/com/pelviza/iomux/configtool/app/view/IOMuxLayout.fxml"; //$NON-NLS-1$
	private static final String RESERVED_PAD_LAYOUT_FXML = "/com/pelviza/iomux/configtool/app/view/ReservedPadLayout.fxml"; //$NON-NLS-1$
	private static final String COMPONENT_LAYOUT_FXML = "/com/pelviza/iomux/configtool/app/view/ComponentInformationLayout.fxml"; //$NON-NLS-1$
	private static final String COMPONENTS_TABLE_LAYOUT_FXML = "/com/pelviza/iomux/configtool/app/view/ComponentsTableLayout.fxml"; //$NON-NLS-1$
	private static final String DEVICE_TREE_LAYOUT_FXML = "/com/pelviza/iomux/configtool/app/view/DeviceTreeLayout.fxml"; //$NON-NLS-1$
	private static final String GRAPHIC_VIEW_LAYOUT_FXML = "/com/pelviza/iomux/configtool/app/view/graphic/GraphicViewLayout.fxml"; //$NON-NLS-1$
	private static final String NAVIGATION_BAR_FXML = "/com/pelviza/iomux/configtool/app/view/NavigationBarLayout.fxml"; //$NON-NLS-1$
	private static final String HOME_FXML = "/com/pelviza/iomux/configtool/app/view/HomeLayout.fxml"; //$NON-NLS-1$

	/**
	 * The expanded width of the search field, and the exact value that marks it as fully open.
	 */
	private static final int SEARCH_FIELD_WIDTH = 100;

	private static final String STYLE_SEARCH_FOUND = "search-field-found"; //$NON-NLS-1$
	private static final String STYLE_SEARCH_NOT_FOUND = "search-field-not-found"; //$NON-NLS-1$
	private static final String STYLE_SELECT_COMPONENT_LABEL = "select-component-label"; //$NON-NLS-1$
	private static final String STYLE_SELECT_COMPONENT_BOX = "select-component-box"; //$NON-NLS-1$

	// Variables.

	@FXML
	private VBox mainBox;
	@FXML
	private HBox designContainer;
	@FXML
	private HBox searchBox;
	@FXML
	private ImageView errorIcon;
	@FXML
	private Label platformLabel;
	@FXML
	private Label errorLabel;
	@FXML
	private Label freePadsLabel;
	@FXML
	private Label designCompatibilityLabel;
	@FXML
	private Label pageTitleLabel;
	@FXML
	private Button addButton;
	@FXML
	private Button removeButton;
	@FXML
	private Button moveUpButton;
	@FXML
	private Button moveDownButton;
	@FXML
	private Button expandButton;
	@FXML
	private Button collapseButton;
	@FXML
	private TreeView<Object> componentsTree;
	@FXML
	private Pane rightPane;
	@FXML
	private Pane headerPane;
	@FXML
	private GridPane headerGrid;
	@FXML
	private AnchorPane componentsTableHolderPane;
	@FXML
	private AnchorPane deviceTreeHolderPane;
	@FXML
	private AnchorPane graphicHolderPane;
	@FXML
	private AnchorPane homeHolderPane;
	@FXML
	private TabPane tabPane;
	@FXML
	private Tab configurationTab;
	@FXML
	private Tab tableTab;
	@FXML
	private Tab deviceTreeTab;
	@FXML
	private Tab graphicTab;
	@FXML
	private Tab homeTab;
	@FXML
	private TitledPane componentsTitledPane;
	@FXML
	private SplitPane splitPane;
	@FXML
	private TextField searchField;

	private Design design;
	private DesignPart designPart;

	private ComponentsTreeViewController treeViewController;

	private AnchorPane iomuxPane;
	private AnchorPane reservedPadPane;
	private AnchorPane componentInfoPane;
	private AnchorPane componentsTablePane;
	private AnchorPane deviceTreePane;
	private AnchorPane graphicViewPane;
	private VBox selectComponentBox;

	private IOMuxController iomuxController;
	private ReservedPadController reservedPadController;
	private ComponentInformationController componentController;
	private ComponentsTableController componentsTableController;
	private DeviceTreeController deviceTreeController;
	private GraphicViewController graphicViewController;
	private HomeController homeController;

	/**
	 * The sub-controller shown in the right pane; null when the prompt or nothing is shown.
	 */
	private AbstractContentsController activeContents = null;

	/**
	 * An empty message hides the error icon.
	 */
	private StringProperty errorMessageProperty = new SimpleStringProperty(""); //$NON-NLS-1$

	private IEventBroker eventBroker;

	private Component selectedComponent;

	/**
	 * Set to false once an invalid design has been reported, so the warning is not shown twice.
	 */
	private boolean isFirstTimeOpening = true;

	// Listeners.

	private EventHandler eventHandler = new EventHandler() {
		@Override
		public void handleEvent(Event event) {
			switch (event.getTopic()) {
			case "COMPONENT_SELECTION": // $NON-NLS-1$
				// Events for other designs are ignored, matched with equals on the design. This
				// controller also receives its own selection events, because it both sends and
				// subscribes to this topic, which keeps selectedComponent in step with the tree.
				if (event.containsProperty("ACTIVE_DESIGN") //$NON-NLS-1$
						&& event.getProperty("ACTIVE_DESIGN") instanceof Design //$NON-NLS-1$
						&& ((Design) event.getProperty("ACTIVE_DESIGN")).equals(design) //$NON-NLS-1$
						&& event.containsProperty("SELECTED_COMPONENT")) { //$NON-NLS-1$
					Object ob = event.getProperty("SELECTED_COMPONENT"); //$NON-NLS-1$
					// An IOMux selection is tracked through its owning component. A reserved pad,
					// the design itself or null all clear the tracked component.
					if (ob instanceof Component)
						selectedComponent = (Component) ob;
					else if (ob instanceof IOMux)
						selectedComponent = ((IOMux) ob).getOwnerComponent();
					else
						selectedComponent = null;
				}
				break;
			case "OPEN_FINDER": // $NON-NLS-1$
				// The finder event only ever opens the search box, and only when the table tab is
				// showing and the field is fully collapsed. An open or half-open box is left as it
				// is.
				if (tabPane.getSelectionModel().getSelectedItem() == tableTab
						&& searchField.getPrefWidth() == 0)
					expandCollapseSearchBox();
				break;
			default:
				break;
			}
		}
	};

	private IComponentsTreeViewSelectionChangedListener treeSelectionListener = new IComponentsTreeViewSelectionChangedListener() {
		@Override
		public void designSelected(Design design) {
			rightPane.getChildren().clear();
			rightPane.getChildren().add(selectComponentBox);
			// No contents are active while the prompt is shown, so refreshSettings does nothing.
			activeContents = null;
			sendSelectionEvent(null);
		}

		@Override
		public void nothingSelected() {
			rightPane.getChildren().clear();
			activeContents = null;
			sendSelectionEvent(null);
			// With an empty tree the select-component prompt is shown instead of a blank pane.
			// This reads the tree root, which setDesignPart sets.
			if (componentsTree.getRoot().getChildren().isEmpty())
				designSelected(design);
		}

		@Override
		public void iomuxSelected(IOMux iomux) {
			rightPane.getChildren().clear();
			rightPane.getChildren().add(iomuxPane);
			iomuxController.setIOMUx(iomux);
			// Each selection hands the item to its controller before contentsBecomeVisible, and
			// publishes the selection last.
			iomuxController.contentsBecomeVisible();
			activeContents = iomuxController;
			sendSelectionEvent(iomux);
		}

		@Override
		public void reservedPadSelected(ReservedPad reservedPad) {
			rightPane.getChildren().clear();
			rightPane.getChildren().add(reservedPadPane);
			reservedPadController.setReservedPad(reservedPad, design);
			reservedPadController.contentsBecomeVisible();
			activeContents = reservedPadController;
			sendSelectionEvent(reservedPad);
		}

		@Override
		public void componentSelected(Component component) {
			rightPane.getChildren().clear();
			rightPane.getChildren().add(componentInfoPane);
			componentController.setComponent(component);
			componentController.contentsBecomeVisible();
			activeContents = componentController;
			sendSelectionEvent(component);
		}

		private void sendSelectionEvent(Object object) {
			// Send the selected component or design through the IEventBroker.
			Map<String, Object> data = new HashMap<>();
			data.put("ACTIVE_DESIGN", design); //$NON-NLS-1$
			data.put("SELECTED_COMPONENT", object); //$NON-NLS-1$
			// IEventBroker.send delivers synchronously, so the handler above has already updated
			// selectedComponent when this returns.
			eventBroker.send("COMPONENT_SELECTION", data); //$NON-NLS-1$
		}
	};

	/**
	 * Initializes the controller, executed after all the UI components have been loaded.
	 */
	@FXML
	public void initialize() {
		// Initialize the tree view.
		treeViewController = new ComponentsTreeViewController(componentsTree, treeSelectionListener);
		// Set the proper position of the split pane divider.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// Deferred with runLater so the position is applied after FXML loading returns
				// rather than during initialize. 0.45 places the divider at 45% of the pane.
				splitPane.setDividerPositions(0.45f);
			}
		});

		// Bind specific properties of the UI components.
		removeButton.disableProperty().bind(treeViewController.componentSelectedProperty().not());
		// The move buttons are disabled with no component selected, or when the selected one is
		// already at that end of the list.
		moveUpButton.disableProperty().bind(
				treeViewController.componentSelectedIsFirstProperty().or(treeViewController.componentSelectedProperty().not()));
		moveDownButton.disableProperty().bind(
				treeViewController.componentSelectedIsLastProperty().or(treeViewController.componentSelectedProperty().not()));
		errorIcon.visibleProperty().bind(errorMessageProperty.isNotEmpty());
		errorLabel.textProperty().bind(errorMessageProperty);
		headerGrid.prefWidthProperty().bind(headerPane.widthProperty());
		// Assumes some tab is always selected; the page title follows the selected tab's text.
		pageTitleLabel.textProperty().bind(Bindings.createStringBinding(
				() -> tabPane.getSelectionModel().getSelectedItem().getText(), tabPane.getSelectionModel().selectedItemProperty()));

		// Refresh the home page in case we have modified the design in one of the other pages.
		homeTab.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue && treeViewController != null)
					homeController.setDesign(design);
			}
		});

		// Refresh the components tree in case we have modified the design in one of the other pages.
		configurationTab.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Re-selects in the tree the component last selected in any other view.
				if (newValue && treeViewController != null)
					treeViewController.setSelectedComponent(selectedComponent);
			}
		});

		// Refresh the table view in case we have modified the design in one of the other pages.
		tableTab.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (componentsTableController != null && newValue)
					componentsTableController.setDesign(design);
			}
		});

		// Refresh the device tree hints in case we have modified the design in one of the other pages.
		deviceTreeTab.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// The device tree and graphic views open on the component last selected elsewhere.
				if (deviceTreeController != null && newValue)
					deviceTreeController.setDesign(design, selectedComponent);
			}
		});

		// Refresh the graphic view in case we have modified the design in one of the other pages.
		graphicTab.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (graphicViewController != null && newValue)
					graphicViewController.setDesign(design, selectedComponent);
			}
		});

		// Load the sub-views.
		loadNavigationBar();
		// The tree controller created above must exist before these loads, as the IOMux, reserved
		// pad and component controllers receive it.
		loadIOMuxPane();
		loadReservedPadPane();
		loadComponentInfoPane();
		loadComponentsTable();
		loadDeviceTreeHintsPane();
		loadGraphicViewPane();
		loadHomePane();
		loadSelectComponentBox();

		configureSearchBox();

		// Register an event handler to receive selected components from other places in the tool.
		eventBroker = (IEventBroker) IOMuxConfigToolAddon.getEclipseContext().get(IEventBroker.class);
		subscribeEvents();

		// Drop the subscriptions when the view leaves its scene and restore them when it returns.
		splitPane.sceneProperty().addListener((observable, oldScene, newScene) -> {
			if (newScene == null)
				eventBroker.unsubscribe(eventHandler);
			else if (oldScene == null) {
				eventBroker.unsubscribe(eventHandler);
				subscribeEvents();
			}
		});
	}

	/**
	 * Subscribes the event handler to the component selection and finder topics.
	 */
	private void subscribeEvents() {
		// Both topics go to the same handler, which switches on the topic.
		eventBroker.subscribe("COMPONENT_SELECTION", eventHandler); //$NON-NLS-1$
		eventBroker.subscribe("OPEN_FINDER", eventHandler); //$NON-NLS-1$
	}

	/**
	 * Sets the design part that called this controller.
	 * 
	 * @param designPart The design part that called this controller.
	 */
	public void setDesignPart(DesignPart designPart) {
		this.designPart = designPart;
		this.design = designPart.getDesign();
		// The home controller receives the design before the compatibility text is refreshed,
		// since that refresh takes no design argument.
		homeController.setDesign(design);
		refreshDesignCompatibilityInfo();

		treeViewController.setRoot(design);
		platformLabel.setText(design.getPlatform().getName());

		// Expand/collapse buttons
		enableExpandCollapseButtons(design.getComponents() != null && design.getComponents().size() > 0);
		// The tree starts collapsed. The expand and collapse buttons above are enabled only when
		// the design has at least one component, and a null list counts as empty.
		treeViewController.collapseAll();

		// Select the design in the tree.
		treeViewController.setSelectedComponent(design);

		// Update the number of components in the design.
		updateComponentsNumber();
		// Update the free pads and total pads of the design.
		updateFreePadsLabel();

		// Check if the design is valid.
		splitPane.sceneProperty().addListener((observable, oldScene, newScene) -> {
			// Wait until new scene is a valid scene.
			if (newScene != null && isFirstTimeOpening && !design.isDesignValid()) {
				// Force the first time opening flag to false to avoid this behaviour
				// to be executed twice.
				isFirstTimeOpening = false;
				// Runs only for an invalid design on a non-null scene. A valid design leaves the
				// flag set, so the check is repeated on each later scene change until the design
				// is found invalid once.
				validateDesign(design);
			}
		});
	}

	/**
	 * Checks design validity and shows a message if design is unsolvable.
	 * 
	 * @param design The design whose validity should be checked.
	 */
	public static void validateDesign(Design design) {
		// The reasons are gathered on the calling thread; only the dialog runs on the FX thread.
		// An empty reason string falls back to the generic message.
		String errors = getUnsolvableDesignReasonsMessage(design);

		// Run in UI thread to display the error message.
		Platform.runLater(() -> {
			String content = "";
			String details = "";

			if (errors.isEmpty()) {
				// The design is unsolvable but the reason is not known, so just show a generic error.
				content = NLS.bind(IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.unsolvable.generic.description"), design.getName()); //$NON-NLS-1$
				details = IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.unsolvable.generic.details"); //$NON-NLS-1$
			} else {
				content = NLS.bind(IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.unsolvable.description"), design.getName()); //$NON-NLS-1$
				details = errors;
			}

			// Offer the user to try to fix the design.
			IOMuxConfigToolAddon.openFormattedWarningWithDetails(IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.unsolvable.title"), //$NON-NLS-1$
					content,
					details,
					(callback) -> {
						// Runs when the user picks the try-fix button and starts a resolve task
						// for this same design.
						resolveDesign(design);
					},
					new ButtonType(IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.unsolvable.button.try_fix"), //$NON-NLS-1$
							ButtonBar.ButtonData.OK_DONE));
		});
	}

	/**
	 * Returns the grouped reasons why the given design is unsolvable.
	 * 
	 * @param design The design whose reasons should be retrieved.
	 *
	 * @return The grouped reasons why the given design is unsolvable.
	 */
	private static String getUnsolvableDesignReasonsMessage(Design design) {
		// Retrieve the grouped reasons why the design is unsolvable.
		StringBuilder errorBuilder = new StringBuilder();
		// Output is a header, then for each duplicated pad its line followed by one entry per
		// component, joined by newlines. For label UART1 and name uart the entry is "\t\t- UART1
		// (uart component)".
		DesignSolution designSolution = new DesignSolution(design);
		Map<String, List<Component>> duplicatedPads = designSolution.getDuplicatedPadsMap();

		if (!duplicatedPads.isEmpty()) {
			// There are duplicated pads.
			errorBuilder.append(IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.unsolvable.duplicated_pads")); //$NON-NLS-1$
			for (Map.Entry<String, List<Component>> duplicatedPadEntry : duplicatedPads.entrySet()) {
				errorBuilder.append(NLS.bind(IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.unsolvable.duplicated_pad"), //$NON-NLS-1$
						duplicatedPadEntry.getKey(),
						duplicatedPadEntry.getValue().stream()
						.map(component -> "\t\t- " + component.getLabel() + " (" + component.getName() + " component)") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						.collect(Collectors.joining("\n")))); //$NON-NLS-1$
			}
		}
		List<ComponentResource> duplicatedResources = designSolution.getDuplicatedResources();
		// A newline separates the resources section only when the pads section was written too.
		if (!duplicatedResources.isEmpty()) {
			// There are duplicated resources.
			if (!duplicatedPads.isEmpty())
				errorBuilder.append("\n"); //$NON-NLS-1$
			errorBuilder.append(IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.unsolvable.duplicated_resources")); //$NON-NLS-1$
			for (ComponentResource duplicatedResource : duplicatedResources) {
				errorBuilder.append(NLS.bind(IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.unsolvable.duplicated_resource"), //$NON-NLS-1$
						duplicatedResource.getName(), duplicatedResource.getAssociatedComponent().getName()));
			}
		}

		// Empty when there are neither duplicated pads nor duplicated resources; validateDesign
		// then shows the generic message.
		return errorBuilder.toString();
	}

	/**
	 * Resolves the given design. Displays any errors found while trying to resolve the design.
	 *
	 * @param design The design to resolve.
	 */
	private static void resolveDesign(Design design) {
		// Execute the resolve design task.
		new ResolveDesignTask(design, (Stage) IOMuxConfigToolAddon.getApplicationWindow(), new IDesignTaskListener<Boolean>() {
			@Override
			public void taskSucceed(Boolean result) {
				// True means the design was fixed: its views are refreshed and it is marked as changed.
				if (result)
					((DesignPart) IOMuxConfigToolAddon.getDesignsManager().getDesignPart(design).getObject()).getDesignController().refreshDesign();
				else {
					// Error occurred, show it.
					IOMuxConfigToolAddon.openError(IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.unsolvable.error.title"), //$NON-NLS-1$
							NLS.bind(IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.unsolvable.error.description"), //$NON-NLS-1$
									design.getName()));
				}
			}

			@Override
			public void taskFailed() {
				// A failed task shows the same user-cancelled message as a cancelled one.
				IOMuxConfigToolAddon.openError(IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.unsolvable.user_cancelled.title"), //$NON-NLS-1$
						NLS.bind(IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.unsolvable.user_cancelled.description"), //$NON-NLS-1$
								design.getName()));
			}

			@Override
			public void taskCancelled() {
				IOMuxConfigToolAddon.openError(IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.unsolvable.user_cancelled.title"), //$NON-NLS-1$
						NLS.bind(IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.unsolvable.user_cancelled.description"), //$NON-NLS-1$
								design.getName()));
			}
		}).executeTask();
	}

	/**
	 * Returns the design being edited in this view.
	 * 
	 * @return The design being edited in this view.
	 */
	public Design getDesign() {
		return design;
	}

	/**
	 * Requests the focus in the main components tree.
	 */
	public void requestFocus() {
		componentsTree.requestFocus();
	}

	/**
	 * Sets as modified the design controlled by this controller.
	 */
	public void setDesignDirty() {
		// Marking dirty also recounts visible components and free pads, so every edit path that
		// calls this keeps the header in step.
		designPart.setDirty(true);
		updateComponentsNumber();
		updateFreePadsLabel();
	}

	/**
	 * Sets the given error message.
	 * 
	 * @param msg Error message to set.
	 */
	public void setError(String msg) {
		errorMessageProperty.set(msg);
	}

	/**
	 * Refreshes the design in all the views.
	 */
	public void refreshDesign() {
		// The device tree gets a null selection, and the components tree is rebuilt, collapsed and
		// left with the design selected.
		deviceTreeController.setDesign(design, null);
		componentsTableController.setDesign(design);
		homeController.setDesign(design);
		treeViewController.setRoot(design);
		treeViewController.collapseAll();
		treeViewController.setSelectedComponent(design);
		// A refresh always marks the design as modified.
		setDesignDirty();
	}

	/**
	 * Updates the design compatibility information displayed in the Home tab.
	 */
	public void refreshDesignCompatibilityInfo() {
		homeController.updateCompatibilityText();
	}

	/**
	 * Updates the current design with the given one.
	 * 
	 * @param newDesign The new Design to set in the design controller.
	 */
	public void updateDesign(Design newDesign) {
		// The designs manager is told about the switch while this.design still holds the old
		// design.
		IOMuxConfigToolAddon.getDesignsManager().switchDesign(design, newDesign);
		this.design = newDesign;
		this.refreshDesign();
		this.refreshDesignCompatibilityInfo();
		this.homeController.setDesign(design);
		this.platformLabel.setText(design.getPlatform().getName());
	}

	/**
	 * Returns this design controller's DesignInformationController.
	 * 
	 * @return The DesignInformationController of this design controller.
	 */
	public DesignInformationController getDesignInformationController() {
		return homeController.getDesignInformationController();
	}

	// Private methods.

	/**
	 * Enables the expand and collapse buttons.
	 * 
	 * @param enable {@code true} to enable the buttons, {@code false} otherwise.
	 */
	private void enableExpandCollapseButtons(boolean enable) {
		expandButton.setDisable(!enable);
		collapseButton.setDisable(!enable);
	}

	// Event handlers.

	/**
	 * Event handler for the Add button in the UI. <p> Opens a dialog to select the type of
	 * component to add.</p>
	 */
	@FXML
	private void handleAddButtonPressed() {
		// Create a wizard dialog to select component type, name and interface.
		AddComponentWizard wizard = new AddComponentWizard(design);

		// Launch the "add component wizard" and wait for user result.
		// It will be null if the user has canceled the operation.
		wizard.show();

		// Check user's result.
		if (wizard.getAddedComponents() != null) {
			// If added a new component update the tree view.
			for (Component newComponent : wizard.getAddedComponents()) {
				// Components are added and selected one by one, so the last one added ends
				// selected. Each component with info text opens its own dialog.
				treeViewController.addComponent(newComponent);
				treeViewController.setSelectedComponent(newComponent);
				if (newComponent.getInfoText() != null)
					IOMuxConfigToolAddon.openInformation(newComponent.getName(), newComponent.getInfoText());
			}

			// Indicate as dirty.
			setDesignDirty();

			// Expand/collapse buttons.
			enableExpandCollapseButtons(true);
		}
	}

	/**
	 * Event handler for the remove button in the UI. <p> Removes the selected component from the
	 * design.</p>
	 */
	@FXML
	private void handleRemoveButtonPressed() {
		// Get the selected component.
		Component component = treeViewController.getSelectedComponent();

		// If none nothing to do.
		if (component == null)
			return;

		// The tree is updated only after the design accepts the removal. On
		// RemoveComponentException neither the tree nor the dirty flag changes, and the error
		// lists dependent components when there are any.
		try {
			// Try to remove it from the design.
			design.removeComponent(component);
			// If success, remove from the tree view too.
			treeViewController.removeComponent(component);

			// Indicate as dirty.
			setDesignDirty();

			// Expand/collapse buttons.
			enableExpandCollapseButtons(design.getComponents() != null && design.getComponents().size() > 0);
		} catch (RemoveComponentException e) {
			// Show the error, listing the dependent components if there are any.
			if (e.getDependentComponents() == null || e.getDependentComponents().size() == 0)
				IOMuxConfigToolAddon.openError(IOMuxConfigToolAddon.getBundleLocalization().getString("design.remove.error.title"), e.getMessage()); //$NON-NLS-1$
			else
				IOMuxConfigToolAddon.openError(IOMuxConfigToolAddon.getBundleLocalization().getString("design.remove.error.title"), //$NON-NLS-1$
						e.getMessage() + "\n" + componentsAsStringList(e.getDependentComponents())); //$NON-NLS-1$
		}
	}

	/**
	 * Event handler for the up button in the UI. <p> Increases the priority of the selected
	 * component in the list.</p>
	 */
	@FXML
	private void handleMoveUpButtonPressed() {
		// Get the selected component.
		Component component = treeViewController.getSelectedComponent();

		// If none nothing to do.
		if (component == null)
			return;

		// Increase its priority.
		design.increaseComponentPriority(component);

		// Refresh the numbers in the Components tree.
		treeViewController.refreshRootChildren();
		// Re-selects the moved component after the root children are refreshed, so the selection
		// and the move buttons' first and last bindings follow it.
		treeViewController.setSelectedComponent(component);

		// Indicate as dirty.
		setDesignDirty();
	}

	/**
	 * Event handler for the down button in the UI. <p> Decreases the priority of the selected
	 * component in the list.</p>
	 */
	@FXML
	private void handleMoveDownButtonPressed() {
		// Get the selected component.
		Component component = treeViewController.getSelectedComponent();

		// If none nothing to do.
		if (component == null)
			return;

		// Decrease its priority.
		design.decreaseComponentPriority(component);

		// Refresh the numbers in the Components tree.
		treeViewController.refreshRootChildren();
		// Re-selects the moved component after the refresh so the selection and the move button
		// states follow it.
		treeViewController.setSelectedComponent(component);

		// Indicate as dirty.
		setDesignDirty();
	}

	/**
	 * Event handler for the expand button in the UI. <p> Expands the components tree.</p>
	 */
	@FXML
	private void handleExpandButtonPressed() {
		treeViewController.expandAll();
	}

	/**
	 * Event handler for the collapse button in the UI. <p> Collapses the components tree.</p>
	 */
	@FXML
	private void handleCollapseButtonPressed() {
		treeViewController.collapseAll();
	}

	/**
	 * Event handler for the search button in the UI. <p> Shows/hides the search section.</p>
	 */
	@FXML
	private void handleSearchButtonPressed() {
		expandCollapseSearchBox();
	}

	/**
	 * Returns a list of {@link Component} labels separated by line breaks.
	 * 
	 * @param components The {@code Component} list to pass to string.
	 * 
	 * @return A list of {@link Component} labels separated by line breaks.
	 */
	private String componentsAsStringList(List<Component> components) {
		StringBuilder builder = new StringBuilder();
		for (Component component : components)
			builder.append("\n  - " + component.getLabel()); //$NON-NLS-1$
		return builder.toString();
	}

	/**
	 * Refreshes the component settings and the Resources comboBox in the ComponentInformation
	 * Pane, unless no contents or the IOMux contents are active.
	 */
	protected void refreshSettings() {
		// Acts only when the component or reserved pad view is showing. With nothing shown or the
		// IOMux view shown it does nothing.
		if (activeContents != null && activeContents != iomuxController) {
			componentController.refreshComponentSettings();
			componentController.refreshResourcesComboBox(true);
		}
	}

	// Private methods.

	/**
	 * Loads the navigation bar and adds the different entries to it.
	 */
	private void loadNavigationBar() {
		// Load the navigation bar pane from the FXML file.
		FXMLLoader loader = new FXMLLoader(getClass().getResource(NAVIGATION_BAR_FXML));
		loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());

		try {
			GridPane navigationBarPane = (GridPane) loader.load();

			// Give the controller a reference to the main layout.
			NavigationBarController controller = loader.getController();
			controller.setParentNode(designContainer);

			// Add the different entries to the navigation bar.
			controller.addEntry(ImagesBundle.getImage("resources/graphics/obj24/home.png"), //$NON-NLS-1$
					IOMuxConfigToolAddon.getBundleLocalization().getString("design.tab.home"), //$NON-NLS-1$
					0, homeTab, tabPane);
			controller.addEntry(ImagesBundle.getImage("resources/graphics/obj24/configuration.png"), //$NON-NLS-1$
					IOMuxConfigToolAddon.getBundleLocalization().getString("design.tab.configuration"), //$NON-NLS-1$
					0, configurationTab, tabPane);
			controller.addEntry(ImagesBundle.getImage("resources/graphics/obj24/tree.png"), //$NON-NLS-1$
					IOMuxConfigToolAddon.getBundleLocalization().getString("design.tab.device_tree"), //$NON-NLS-1$
					0, deviceTreeTab, tabPane);
			controller.addEntry(ImagesBundle.getImage("resources/graphics/obj24/table.png"), //$NON-NLS-1$
					IOMuxConfigToolAddon.getBundleLocalization().getString("design.tab.table"), //$NON-NLS-1$
					0, tableTab, tabPane);
			controller.addEntry(ImagesBundle.getImage("resources/graphics/obj24/micro.png"), //$NON-NLS-1$
					IOMuxConfigToolAddon.getBundleLocalization().getString("design.tab.graphic"), //$NON-NLS-1$
					0, graphicTab, tabPane);

			// Index 0 puts the navigation bar before the design container's existing children.
			designContainer.getChildren().add(0, navigationBarPane);
		} catch (IOException e) {
			// On a load failure the error is only printed, and that view's pane and controller
			// fields stay null.
			e.printStackTrace();
		}
	}

	/**
	 * Loads the IOMux view from the FXML file.
	 */
	private void loadIOMuxPane() {
		// Load the IOMux view layout from the FXML file.
		FXMLLoader loader = new FXMLLoader(getClass().getResource(IOMUX_LAYOUT_FXML));
		loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());

		try {
			// Store the iomuxPane, it is needed later to change between different panes.
			iomuxPane = (AnchorPane) loader.load();

			// Give the controller a reference to the main controller to set itself as dirty and update errors.
			iomuxController = loader.getController();
			// Sub-controllers get this controller and the tree controller so they can mark the
			// design dirty and set errors.
			iomuxController.setDesignController(this);
			iomuxController.setComponentsTreeViewController(treeViewController);

			// Zero anchors on all four sides make the pane fill whichever AnchorPane it is placed
			// in.
			AnchorPane.setTopAnchor(iomuxPane, 0d);
			AnchorPane.setRightAnchor(iomuxPane, 0d);
			AnchorPane.setBottomAnchor(iomuxPane, 0d);
			AnchorPane.setLeftAnchor(iomuxPane, 0d);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the reserved pad view from the FXML file.
	 */
	private void loadReservedPadPane() {
		// Load the reserved pad view layout from the FXML file.
		FXMLLoader loader = new FXMLLoader(getClass().getResource(RESERVED_PAD_LAYOUT_FXML));
		loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());

		try {
			// Store the reservedPadPane, it is needed later to change between different panes.
			reservedPadPane = (AnchorPane) loader.load();

			// Give the controller a reference to the main controller to set itself as dirty and update errors.
			reservedPadController = loader.getController();
			reservedPadController.setDesignController(this);
			reservedPadController.setComponentsTreeViewController(treeViewController);

			AnchorPane.setTopAnchor(reservedPadPane, 0d);
			AnchorPane.setRightAnchor(reservedPadPane, 0d);
			AnchorPane.setBottomAnchor(reservedPadPane, 0d);
			AnchorPane.setLeftAnchor(reservedPadPane, 0d);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the component information view from the FXML file.
	 */
	private void loadComponentInfoPane() {
		// Load the component information view layout from the FXML file.
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(getClass().getResource(COMPONENT_LAYOUT_FXML));
		loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());

		try {
			// Store the componentInfoPane, it is needed later to change between different panes.
			componentInfoPane = (AnchorPane) loader.load();

			// Give the controller a reference to the main controller to set itself as dirty and update errors.
			componentController = loader.getController();
			componentController.setDesignController(this);
			componentController.setComponentsTreeViewController(treeViewController);

			AnchorPane.setBottomAnchor(componentInfoPane, 0d);
			AnchorPane.setTopAnchor(componentInfoPane, 0d);
			AnchorPane.setRightAnchor(componentInfoPane, 0d);
			AnchorPane.setLeftAnchor(componentInfoPane, 0d);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load the components table view from the FXML file.
	 */
	private void loadComponentsTable() {
		// Load the component table view layout from the FXML file.
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(getClass().getResource(COMPONENTS_TABLE_LAYOUT_FXML));
		loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());

		try {
			componentsTablePane = (AnchorPane) loader.load();
			componentsTableController = loader.getController();

			AnchorPane.setBottomAnchor(componentsTablePane, 0d);
			AnchorPane.setTopAnchor(componentsTablePane, 0d);
			AnchorPane.setRightAnchor(componentsTablePane, 0d);
			AnchorPane.setLeftAnchor(componentsTablePane, 0d);

			// The table, device tree, graphic and home views are placed in their tab holders once,
			// here. The IOMux, reserved pad and component views are swapped into the right pane on
			// selection instead.
			componentsTableHolderPane.getChildren().add(componentsTablePane);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the device tree hints view from the FXML file.
	 */
	private void loadDeviceTreeHintsPane() {
		// Load the device tree hints view layout from the FXML file.
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(getClass().getResource(DEVICE_TREE_LAYOUT_FXML));
		loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());

		try {
			deviceTreePane = (AnchorPane) loader.load();
			deviceTreeController = loader.getController();

			AnchorPane.setBottomAnchor(deviceTreePane, 0d);
			AnchorPane.setTopAnchor(deviceTreePane, 0d);
			AnchorPane.setRightAnchor(deviceTreePane, 0d);
			AnchorPane.setLeftAnchor(deviceTreePane, 0d);

			deviceTreeHolderPane.getChildren().add(deviceTreePane);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the graphic view from the FXML file.
	 */
	private void loadGraphicViewPane() {
		// Load the graphic view layout from the FXML file.
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(getClass().getResource(GRAPHIC_VIEW_LAYOUT_FXML));
		loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());

		try {
			graphicViewPane = (AnchorPane) loader.load();
			graphicViewController = loader.getController();

			AnchorPane.setBottomAnchor(graphicViewPane, 0d);
			AnchorPane.setTopAnchor(graphicViewPane, 0d);
			AnchorPane.setRightAnchor(graphicViewPane, 0d);
			AnchorPane.setLeftAnchor(graphicViewPane, 0d);

			graphicHolderPane.getChildren().add(graphicViewPane);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the Home view from the FXML file.
	 */
	private void loadHomePane() {
		// Load the Home view layout from the FXML file.
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(getClass().getResource(HOME_FXML));
		loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());

		try {
			SplitPane homePane = (SplitPane) loader.load();
			homeController = loader.getController();
			homeController.setDesignController(this);

			AnchorPane.setBottomAnchor(homePane, 0d);
			AnchorPane.setTopAnchor(homePane, 0d);
			AnchorPane.setRightAnchor(homePane, 0d);
			AnchorPane.setLeftAnchor(homePane, 0d);

			homeHolderPane.getChildren().add(homePane);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the select component box layout.
	 */
	private void loadSelectComponentBox() {
		selectComponentBox = new VBox();
		selectComponentBox.setAlignment(Pos.CENTER);
		selectComponentBox.setMaxWidth(Double.MAX_VALUE);
		// -1 is Region.USE_COMPUTED_SIZE, so the box takes its preferred width from its content.
		selectComponentBox.setPrefWidth(-1d);
		selectComponentBox.getStyleClass().add(STYLE_SELECT_COMPONENT_BOX);
		selectComponentBox.setFillWidth(true);

		AnchorPane.setBottomAnchor(selectComponentBox, 0d);
		AnchorPane.setTopAnchor(selectComponentBox, 0d);
		AnchorPane.setRightAnchor(selectComponentBox, 0d);
		AnchorPane.setLeftAnchor(selectComponentBox, 0d);

		Label selectLabel = new Label(IOMuxConfigToolAddon.getLocalizedString("design.select_component")); //$NON-NLS-1$
		selectLabel.setWrapText(true);
		selectLabel.setTextAlignment(TextAlignment.CENTER);
		selectLabel.getStyleClass().add(STYLE_SELECT_COMPONENT_LABEL);
		selectComponentBox.getChildren().add(selectLabel);
	}

	/**
	 * Updates the {@link TitledPane} that contains the design components with the number of
	 * visible components.
	 */
	private void updateComponentsNumber() {
		// Hidden components are left out of the count shown in the title.
		int numComponents = 0;
		for (Component component : design.getComponents()) {
			if (component.isVisible())
				numComponents++;
		}
		// For three visible components the title reads "3 " followed by the localized word.
		componentsTitledPane.setText(numComponents + " " + IOMuxConfigToolAddon.getLocalizedString("design.components")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Updates the label that shows the number of free pads.
	 */
	private void updateFreePadsLabel() {
		// Number of free pads is the available - used pads.

		// Get the PadLayout from the platform.
		PadLayout padLayout = design.getPlatform().getPadLayout(design.getPlatformVariant());

		// Get the available and reserved pads.
		List<String> availablePads = padLayout.getAvailablePads(design.getDesignLayout());
		// Example: 120 available pads, 30 counted as used and 150 in total pass 90 and 150 to the
		// message.
		List<String> reservedPads = padLayout.getReservedPads(design.getDesignLayout());

		// Get all the pads.
		List<String> allPads = padLayout.getTotalPads(design.getDesignLayout());

		// Obtain the used pads from the design's components.
		List<String> usedPads = new ArrayList<>();
		for (Component component : design.getComponents()) {
			// A pad counts as used only if it does not start with DO_NOT_USE and is not in the
			// reserved list. With a null reserved list nothing counts as used. A pad listed by two
			// components is counted twice.
			if (component.getUsedPads() != null) {
				for (String usedPad : component.getUsedPads())
					// Add only the used pad if it is not DO NOT USE and not reserved.
					if (!usedPad.startsWith("DO_NOT_USE") && reservedPads != null && !reservedPads.contains(usedPad)) //$NON-NLS-1$
						usedPads.add(usedPad);
			}
			// A component's active reserved pads follow the same rule as its used pads.
			if (component.getActiveReservedPads() != null) {
				for (ReservedPad reservedPad : component.getActiveReservedPads())
					if (!reservedPad.getPad().startsWith("DO_NOT_USE") && reservedPads != null && !reservedPads.contains(reservedPad.getPad())) //$NON-NLS-1$
						usedPads.add(reservedPad.getPad());
			}
		}

		// Update the label.
		freePadsLabel.setText(
				NLS.bind(IOMuxConfigToolAddon.getLocalizedString("design.free_pads"), //$NON-NLS-1$
						availablePads.size() - usedPads.size(), // free pads = available pads - used pads.
						allPads.size()));
	}

	/**
	 * Expands or collapses the search box.
	 */
	private void expandCollapseSearchBox() {
		// The field's preferred width doubles as the open or closed state. Exactly 0 means
		// collapsed; any other value means expanded or still animating. Collapsing clears the
		// table highlight, and expanding focuses the field and re-applies any text already typed.
		if (searchField.getPrefWidth() != 0)
			// Reset the table view if we are collapsing the search bar.
			highlightCell(null);
		else {
			// Request the text field focus when expanding the search bar.
			searchField.requestFocus();
			// Highlight cells if there is any text in the text field.
			if (!searchField.getText().isEmpty())
				highlightCell(searchField.getText());
		}

		// Create the animation for the search field width.
		Timeline timeline = new Timeline(new KeyFrame(Duration.millis(250),
				new KeyValue(searchField.prefWidthProperty(), searchField.getPrefWidth() == 0 ? SEARCH_FIELD_WIDTH : 0)));
		// The target width is read when this method runs, so a call in mid-animation turns back
		// from the current width: a field at 40 heads to 0, not to 100. Each call starts its own
		// 250 ms timeline.
		timeline.play();
	}

	/**
	 * Configures the search box visibility and its reaction to the different user actions.
	 */
	private void configureSearchBox() {
		// Configure the search box only for the table tab.
		searchBox.visibleProperty().bind(tabPane.getSelectionModel().selectedItemProperty().isEqualTo(tableTab));
		// Binding managed as well as visible keeps the hidden box from taking layout space on
		// other tabs.
		searchBox.managedProperty().bind(tabPane.getSelectionModel().selectedItemProperty().isEqualTo(tableTab));

		// Collapse the search box if the user changes the tab.
		tabPane.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			// Only a fully open box (width exactly SEARCH_FIELD_WIDTH) is collapsed when the table
			// tab is left. A box still animating is left to its running timeline.
			if (oldValue == tableTab && searchField.getPrefWidth() == SEARCH_FIELD_WIDTH) {
				// Reset the table highlighting and collapse the search box.
				highlightCell(null);
				expandCollapseSearchBox();
			}
		});

		// Configure the behavior of the text field.
		searchField.setOnKeyPressed(event -> {
			switch (event.getCode()) {
			// ENTER moves to the next match in the table. ESCAPE clears the highlight and
			// collapses the box.
			case ENTER:
				// Go to next occurrence when pressing ENTER.
				componentsTableController.findNextOccurrence();
				break;
			case ESCAPE:
				// Collapse the search box when pressing ESCAPE.
				highlightCell(null);
				expandCollapseSearchBox();
				break;
			default:
				break;
			}
		});

		// Highlight the cell when the text changes.
		searchField.textProperty().addListener((observable, oldValue, newValue) -> {
			// Empty text is passed as null, which clears the highlight and leaves the field with
			// neither the found nor the not-found style.
			highlightCell(newValue.isEmpty() ? null : newValue);
		});
	}

	/**
	 * Highlights the cell that matches the given text in the table. Changes the search box style
	 * if the cell was found or not.
	 * 
	 * @param text The text of the cell to highlight in the table.
	 */
	private void highlightCell(String text) {
		// Clear the search field style.
		searchField.getStyleClass().removeAll(STYLE_SEARCH_FOUND, STYLE_SEARCH_NOT_FOUND);
		// Highlight the cell and check if it was found.
		boolean found = componentsTableController.highlightCell(text);
		// Set the style if there is any text in the search field.
		if (text != null && !text.isEmpty())
			searchField.getStyleClass().add(found ? STYLE_SEARCH_FOUND : STYLE_SEARCH_NOT_FOUND);
	}

}
