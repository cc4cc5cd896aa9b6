package com.pelviza.iomux.configtool.app.view.graphic;

import com.pelviza.efx.uicomponents.models.ZoomableScrollPane;
import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.ReservedPad;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.models.GraphicModuleInfo;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

/**
 * Controller class for Graphic view.
 *
 */
public class GraphicViewController {

	private static final String MODULE_LAYOUT_FXML = "/com/pelviza/iomux/configtool/app/view/graphic/ModuleLayout.fxml";
	
	private static final double DEFAULT_DIVIDER_POS = 0.25;
	
	private static final String STYLE_TRANSPARENT = "transparent-pane";
	
	private static final String FUNCTION_INTERNAL = IOMuxConfigToolAddon.getBundleLocalization().getString("graphic_view.function.internal");
	
	// Layout elements
	@FXML
	private SplitPane splitPane;
	@FXML
	private AnchorPane moduleContainerBox;
	@FXML
	private ListView<Component> componentsList;
	@FXML
	private ListView<String> specialPadsList;
	
	@FXML
	private CheckBox reservedPadsCheckBox;
	@FXML
	private CheckBox usedPadsCheckBox;
	@FXML
	private CheckBox padNamesCheckBox;
	@FXML
	private Button zoomInButton;
	@FXML
	private Button zoomOutButton;
	@FXML
	private Button zoomCenterButton;
	
	private AnchorPane modulePane;
	
	private ModuleController moduleController;
	
	private GraphicModuleInfo graphicModuleInfo;
	private Design design;
	
	private ZoomableScrollPane zoomPane;
	
	private Map<String, List<String>> specialPads;
	
	// Flag to avoid unnecessary selection events
	private boolean switchingSelection = false;
	
	/**
	 * Initializes the view components once the FXML file has been loaded.
	 */
	@FXML
    private void initialize() {
		
		// Run later, once the application is not busy anymore
		Platform.runLater(new Runnable() {
			
			// Deferred to a later pass of the FX application thread, after initialize has
			// returned.
			@Override
			public void run() {
				// Place the divider between components list and module view
				splitPane.setDividerPositions(DEFAULT_DIVIDER_POS);
			}
		});
		
		// Set the way the components list will be printed, including
		// the component icon and a description that shows the components'
		// name and label
		componentsList.setCellFactory(param -> new ListCell<Component>() {
			@Override
			public void updateItem(Component component, boolean empty) {
 				super.updateItem(component, empty);
 				setGraphic(empty ? null : new ImageView(ImagesBundle.getComponentImage(component)));
                // String.valueOf turns a null name into the text "null" rather than throwing.
                setText(empty ? null : new StringBuilder(String.valueOf(component.getName())).append(" - ").append(component.getLabel()).toString());
            }
        });
		
		// Listens to changes in selected components in the list, so that the
		// used pads for the selected component can be highlighted
		componentsList.getSelectionModel().getSelectedItems().addListener(new ListChangeListener<Component>() {
			@Override
			public void onChanged(ListChangeListener.Change<? extends Component> c) {
				
				// Do not allow both lists to have a selection at the same time
				if (switchingSelection)
					return;
				
				// Clearing the other list's selection fires that list's listener. The flag makes
				// it return at once, so it neither clears this list back nor replaces the
				// highlight set below.
				switchingSelection = true;
				
				specialPadsList.getSelectionModel().clearSelection();
				
				handleComponentSelectionChanged(componentsList.getSelectionModel().getSelectedItem());
				
				switchingSelection = false;
			}
		});
		
		// Set the way the special pads groups list will be printed
		// Each group is followed by the number of pads it contains
		specialPadsList.setCellFactory(param -> new ListCell<String>() {
			@Override
			public void updateItem(String group, boolean empty) {
 				super.updateItem(group, empty);
 				// An empty group name gets neither icon nor text. The pad count requires every
 				// listed group to map to a non-null list.
 				setGraphic(!empty && !group.isEmpty() ? new ImageView(ImagesBundle.getResourcesImage("obj16/forbidden.png")) : null);
                setText(!empty && !group.isEmpty() ? String.format("%s %s (%s)",
                		group, 
                		IOMuxConfigToolAddon.getBundleLocalization().getString("graphic_view.function.pads"),
                		specialPads.get(group).size()) : null);
            }
        });
		
		// Listens to changes in selected groups in the list, so that the
		// reserved pads for that group can be highlighted
		specialPadsList.getSelectionModel().getSelectedItems().addListener(new ListChangeListener<String>() {
			@Override
			public void onChanged(ListChangeListener.Change<? extends String> c) {
				
				// Do not allow both lists to have a selection at the same time
				if (switchingSelection)
					return;
				
				// Same guard as the components listener, in the other direction.
				switchingSelection = true;
				
				componentsList.getSelectionModel().clearSelection();
				
				handleSpecialPadSelectionChanged(specialPadsList.getSelectionModel().getSelectedItem());
				
				switchingSelection = false;
			}
		});
		
		// Listens to module container box changes on the width
     	moduleContainerBox.widthProperty().addListener((observable, oldValue, newValue) -> {
     		// zoomPane is null until the first module is drawn. At a scale of exactly 1 the module
     		// is resized directly. Below 1 the zoom is reset before resizing. Above 1 the size is
     		// kept so the scroll bars still span the enlarged module.
     		if (zoomPane != null) {
	         	// If zoom is out and width changed
	         	if (zoomPane.scaleProperty().get() < 1.0)
	         		zoomPane.resetZoom();
	         	else if (zoomPane.scaleProperty().get() > 1.0) {
	         		// If we are zooming in, we don't want to change the module dimensions,
	         		// so that the scrollbars can be operative
	         		return;
	         	}
     		}	
     		// Resize the module pane with the new dimensions
     		resizeModule(newValue.doubleValue(), moduleContainerBox.getHeight());
     	});
     	// Listens to module container box changes in the height
     	moduleContainerBox.heightProperty().addListener((observable, oldValue, newValue) -> {
     		if (zoomPane != null) {
	         	// If zoom is out and height changed
	         	if (zoomPane.scaleProperty().get() < 1.0)
	         		zoomPane.resetZoom();
	         	else if (zoomPane.scaleProperty().get() > 1.0) {
	         		// If we are zooming in, we don't want to change the module dimensions,
	         		// so that the scrollbars can be operative
	         		return;
	         	}
     		}
     		// Resize the module pane with the new dimensions
     		resizeModule(moduleContainerBox.getWidth(), newValue.doubleValue());
     	});
		
		// Listens to changes in the reserved pads visible check box and
		// updates the visibility for all reserved pads
		reservedPadsCheckBox.setOnAction((event) -> {
			moduleController.setReservedPadsVisible(reservedPadsCheckBox.isSelected());
		});
		
		// Listens to changes in the used pads visible check box and updates
		// the visibility for all used pads
		usedPadsCheckBox.setOnAction((event) -> {
			moduleController.setUsedPadsVisible(usedPadsCheckBox.isSelected());
		});
		
		// Listens to changes in the pad names visible check box and updates
		// the visibility for all pad names
		padNamesCheckBox.setOnAction((event) -> {
			moduleController.setNamesVisible(padNamesCheckBox.isSelected());
		});
		
		// Zoom in button
		zoomInButton.setOnAction((event) -> {
			zoomPane.zoomCentered(true);
		});
		
		// Zoom out button
		zoomOutButton.setOnAction((event) -> {
			zoomPane.zoomCentered(false);	
		});
		
		// Reset the zoom to original, and center the module
		zoomCenterButton.setOnAction((event) -> {
			// The scale is reset before resizing, so the module is fitted to the container again
			// at 1x.
			zoomPane.resetZoom();
			resizeModule(moduleContainerBox.getWidth(), moduleContainerBox.getHeight());
		});	
	}
	
	/**
	 * Set the design to be displayed.
	 * 
	 * @param design the design to display
	 * @param componentToSelect the component spotted for selection. Set
	 *         <code>null</code> not to select any
	 */
	public void setDesign(final Design design, final Component componentToSelect) {
		
		// A null design leaves the current view unchanged.
		if (design == null)
			return;
		
		this.design = design;
		// Put into a new map because configurePadStyle adds the internal group to it. It is
		// rebuilt on every call, so internal pads from the previous design do not carry over.
		this.specialPads = new HashMap<String, List<String>>(design.getPlatform().getPadLayout(design.getPlatformVariant())
				.getSpecialPads(design.getDesignLayout()));
		
		// Update the graphic module info if necessary
		if (graphicModuleInfo == null || !graphicModuleInfo.getName().equals(design.getPlatform().getName())) {
			// Get the graphic module info
			graphicModuleInfo = GraphicModuleInfo.get(design.getPlatform().getName());
			// Draw the module
			drawModule();
		} else {
			moduleController.clearReservedPads();
			moduleController.clearUsedPads();
		}
			
		// Set the reserved pads
		for (String pad : design.getPlatform().getPadLayout(design.getPlatformVariant()).getTotalPads(design.getDesignLayout())) {
			// Every reserved pin is marked, and so is its castellated twin, which is named by
			// prefix plus pin number.
			if (design.getPlatform().getPadLayout(design.getPlatformVariant()).isReservedPin(pad)) {
				moduleController.setPadReserved(pad, true);
				String castellatedPinNumber = design.getPlatform().getPadLayout(design.getPlatformVariant()).getCastellatedPinNumber(pad);
				if (castellatedPinNumber != null)
					moduleController.setPadReserved(new StringBuilder(ModuleController.PIN_NAME_CPAD_PREFIX).append(castellatedPinNumber).toString(), true);
			}
		}
		
		// Update the components list
		componentsList.getItems().clear();
		ObservableList<Component> newItems = null;
		if (design.hasComponents()) {
			List<Component> comps = new ArrayList<Component>();
			for(Component comp:design.getComponents()){
				if (comp.isVisible()) {
					comps.add(comp);
				}
			}
			newItems = FXCollections.observableArrayList(comps);
		} else 
			newItems = FXCollections.emptyObservableList(); 
		componentsList.setItems(newItems);
		
		// Set the used pads of each component in the module
		for (Component comp : design.getComponents()) {
			// Hidden or non-removable components count as internal. Their pads are drawn as
			// reserved and join the internal group, not the used set.
			boolean internal = (!comp.isVisible() || !comp.isRemovable());
			// First, set the active used pads for the given component
			if (comp.getUsedPads() != null) {
				for (String pad : comp.getUsedPads())
					configurePadStyle(pad, internal);
			}
			// Then set the active reserved pads
			if (comp.getActiveReservedPads() != null) {
				for (ReservedPad pad : comp.getActiveReservedPads())
					configurePadStyle(pad.getPad(), internal);
			}
		}
		
		// Update the special pads list
		ObservableList<String> padsItems = FXCollections.observableArrayList(specialPads.keySet());
		// This list is built after the component loop so that it includes the internal group added
		// by configurePadStyle. Groups are shown in alphabetical order.
		FXCollections.sort(padsItems);
		specialPadsList.setItems(padsItems);
		
		clearSelection();
		
		// Check if a component was forced to be selected
		if (componentToSelect != null && newItems.contains(componentToSelect)) {
			componentsList.getSelectionModel().select(componentToSelect);
			componentsList.scrollTo(componentToSelect);
			handleComponentSelectionChanged(componentToSelect);
		} else
			handleComponentSelectionChanged(null); // Force selection cleaning
	}
	
	/**
	 * Get the reserved pads group to which the given pad belongs.
	 * 
	 * @param padName the pad to check
	 * @return the pads group name or <code>null</code> if not found
	 */
	public String getReservedGroup(String padName) {
		// The map is a HashMap, so if a pad is in several groups, the group returned is any one of
		// them.
		for (Map.Entry<String, List<String>> set : specialPads.entrySet()) {
			if (set.getValue() != null && set.getValue().contains(padName))
				return set.getKey();
		}
		return null;
	}
	
	/**
	 * Updates the pad style depending on if it is used or reserved by
	 * a component.
	 * 
	 * @param pad the pad unique name
	 * @param isReserved {@code true} if the pad is reserved by a hidden or
	 *                   non-removable component or {@code false} if the pad
	 *                   is used by a component.
	 */
	private void configurePadStyle(final String pad, final boolean isReserved) {
		// Pads with this prefix are never marked as used or reserved.
		if (pad.startsWith("DO_NOT_USE")) {
			return;
		}
		// A pad already in any special group keeps its existing mark, so the first group that
		// claims it wins. The internal group is created the first time it is needed.
		if (!padAlreadyReserved(pad)) {
			if (isReserved) {
				if (specialPads.get(FUNCTION_INTERNAL) == null)
					specialPads.put(FUNCTION_INTERNAL, new ArrayList<String>());
				specialPads.get(FUNCTION_INTERNAL).add(pad);
			}
			moduleController.setPadReserved(pad, isReserved);
			moduleController.setPadUsed(pad, !isReserved);
		}
		
		String castellatedPinNumber = design.getPlatform().getPadLayout(design.getPlatformVariant()).getCastellatedPinNumber(pad);
		// Check castellated and reserved pads
		if (castellatedPinNumber != null && !padAlreadyReserved(new StringBuilder(ModuleController.PIN_NAME_CPAD_PREFIX).append(castellatedPinNumber).toString())) {
			if (isReserved) {
				if (specialPads.get(FUNCTION_INTERNAL) == null)
					specialPads.put(FUNCTION_INTERNAL, new ArrayList<String>());
				specialPads.get(FUNCTION_INTERNAL).add(new StringBuilder(ModuleController.PIN_NAME_CPAD_PREFIX).append(castellatedPinNumber).toString());
			}
			moduleController.setPadReserved(new StringBuilder(ModuleController.PIN_NAME_CPAD_PREFIX).append(castellatedPinNumber).toString(), isReserved);
			moduleController.setPadUsed(new StringBuilder(ModuleController.PIN_NAME_CPAD_PREFIX).append(castellatedPinNumber).toString(), !isReserved);
		}
	}
	
	/**
	 * Checks a pad in the reserved pads list.
	 * 
	 * @param padName the pad to check
	 * 
	 * @return whether the pad is already reserved or not
	 */
	private boolean padAlreadyReserved(final String padName) {
		// There is no null check here, unlike getReservedGroup, so every group must map to a list.
		for (List<String> pads : specialPads.values()) {
			if (pads.contains(padName))
				return true;
		}
		return false;
	}
	
	/**
	 * Draws the module.
	 */
	private void drawModule() {
		// Clear the module box from existing module pane
		moduleContainerBox.getChildren().clear();
		
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(this.getClass().getResource(MODULE_LAYOUT_FXML));
		loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());
		
		// Initialize the module controller
		moduleController = new ModuleController(graphicModuleInfo, design, this);
		loader.setController(moduleController);
		
		try {
			// Load the pane from FXML file
			modulePane = loader.load();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		// Initialize the scrollable pane
		zoomPane = new ZoomableScrollPane(modulePane, Pos.CENTER);
		zoomPane.setContentPaneStyle(STYLE_TRANSPARENT);
		// Anchoring all four sides at 0 makes the zoom pane fill the container.
		AnchorPane.setBottomAnchor(zoomPane, 0d);
        AnchorPane.setTopAnchor(zoomPane, 0d);
        AnchorPane.setLeftAnchor(zoomPane, 0d);
        AnchorPane.setRightAnchor(zoomPane, 0d);
        // Pad names can only be toggled at a zoom of 2x or more.
        padNamesCheckBox.disableProperty().bind(zoomPane.scaleProperty().lessThan(2));
        moduleController.setZoomPane(zoomPane);
        moduleController.drawModule();
		
        // Add the pane to the module box layout
		moduleContainerBox.getChildren().add(zoomPane);
		
		// Adjust the module background and pads size
		resizeModule(moduleContainerBox.getWidth(), moduleContainerBox.getHeight());
	}
	
	/**
	 * Called every time the selected component changes in the list, to
	 * highlight the pads it uses.
	 * 
	 * @param component the selected component
	 */
	private void handleComponentSelectionChanged(final Component component) {
		// The previous highlight is cleared first, even when the new selection is empty.
		moduleController.unhighlightPads();
		if (component == null || (component.getUsedPads() == null && component.getActiveReservedPads() == null))
			return;
		
		if (component.getUsedPads() != null) {
			for (String pad : component.getUsedPads()) {
				moduleController.highlightPad(pad);
				String castellatedPinNumber = design.getPlatform().getPadLayout(design.getPlatformVariant()).getCastellatedPinNumber(pad);
				if (castellatedPinNumber != null) {
					moduleController.highlightPad(new StringBuilder(ModuleController.PIN_NAME_CPAD_PREFIX).append(castellatedPinNumber).toString());
				}
			}
		}
		
		if (component.getActiveReservedPads() != null) {
			for (ReservedPad pad : component.getActiveReservedPads()) {
				moduleController.highlightPad(pad.getPad());
				String castellatedPinNumber = design.getPlatform().getPadLayout(design.getPlatformVariant()).getCastellatedPinNumber(pad.getPad());
				if (castellatedPinNumber != null) {
					moduleController.highlightPad(new StringBuilder(ModuleController.PIN_NAME_CPAD_PREFIX).append(castellatedPinNumber).toString());
				}
			}
		}
	}
	
	/**
	 * Called every time the selected reserved pads group changes in the
	 * list, to highlight the group reserved pads.
	 * 
	 * @param groupName the name of the selected group
	 */
	private void handleSpecialPadSelectionChanged(final String groupName) {
		// A cleared selection passes null. HashMap.get(null) then finds no group, so only the
		// unhighlight takes effect.
		moduleController.unhighlightPads();
		if (specialPads.get(groupName) == null)
			return;
		
		for (String pad : specialPads.get(groupName))
			moduleController.highlightPad(pad);
	}
	
	/**
	 * Clears the current selection of components, pads or pads groups.
	 */
	@FXML
	private void clearSelection() {
		componentsList.getSelectionModel().clearSelection();
		specialPadsList.getSelectionModel().clearSelection();
		moduleController.unhighlightPads();
	}
	
	/**
	 * Adjusts the current module pane size depending on the pane container
	 * size and the module background image aspect ratio.
	 * 
	 * @param width the container width
	 * @param height the container height
	 */
	private void resizeModule(final double width, final double height) {
		if (modulePane == null)
			return;
		// Fits the module inside the container less a 5 px margin while keeping the image aspect
		// ratio (width / height). Whichever side runs out first sets the size. Example: container
		// 805x405 gives 800x400; with ratio 1.5, 800/400 = 2 >= 1.5, so height is 400 and width is
		// 400 * 1.5 = 600.
		double layoutHeight = height - 5;
		double layoutWidth = width - 5;
			
		// Of the four branches, only two comparisons matter. A landscape area with a ratio below
		// 1, or a portrait area with a ratio of 1 or more, can only be bound by height or by width
		// respectively.
		if (layoutWidth >= layoutHeight) {
			if (graphicModuleInfo.getAspectRatio() >= 1.0) {
				if (layoutWidth / layoutHeight >= graphicModuleInfo.getAspectRatio()) {
					modulePane.setPrefHeight(layoutHeight);
					modulePane.setPrefWidth(modulePane.getPrefHeight() * graphicModuleInfo.getAspectRatio());
					modulePane.setMaxHeight(layoutHeight);
					modulePane.setMaxWidth(modulePane.getPrefHeight() * graphicModuleInfo.getAspectRatio());
				} else {
					modulePane.setPrefWidth(layoutWidth);
					modulePane.setPrefHeight(modulePane.getPrefWidth() / graphicModuleInfo.getAspectRatio());
					modulePane.setMaxWidth(layoutWidth);
					modulePane.setMaxHeight(modulePane.getPrefWidth() / graphicModuleInfo.getAspectRatio());
				}
			} else {
				modulePane.setPrefHeight(layoutHeight);
				modulePane.setPrefWidth(modulePane.getPrefHeight() * graphicModuleInfo.getAspectRatio());
				modulePane.setMaxHeight(layoutHeight);
				modulePane.setMaxWidth(modulePane.getPrefHeight() * graphicModuleInfo.getAspectRatio());
			}
		} else {
			if (graphicModuleInfo.getAspectRatio() >= 1.0) {
				modulePane.setPrefWidth(layoutWidth);
				modulePane.setPrefHeight(modulePane.getPrefWidth() / graphicModuleInfo.getAspectRatio());
				modulePane.setMaxWidth(layoutWidth);
				modulePane.setMaxHeight(modulePane.getPrefWidth() / graphicModuleInfo.getAspectRatio());
			} else {
				if (layoutWidth / layoutHeight > graphicModuleInfo.getAspectRatio()) {
					modulePane.setPrefHeight(layoutHeight);
					modulePane.setPrefWidth(modulePane.getPrefHeight() * graphicModuleInfo.getAspectRatio());
					modulePane.setMaxHeight(layoutHeight);
					modulePane.setMaxWidth(modulePane.getPrefHeight() * graphicModuleInfo.getAspectRatio());
				} else {
					modulePane.setPrefWidth(layoutWidth);
					modulePane.setPrefHeight(modulePane.getPrefWidth() / graphicModuleInfo.getAspectRatio());
					modulePane.setMaxWidth(layoutWidth);
					modulePane.setMaxHeight(modulePane.getPrefWidth() / graphicModuleInfo.getAspectRatio());
				}
			}
		}
	}
}
