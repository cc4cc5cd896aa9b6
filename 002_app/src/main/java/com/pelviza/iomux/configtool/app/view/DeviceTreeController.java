/*
 * Backs the device-tree view: a components tree beside a code area showing device-tree text.
 * setDesign loads a design into the tree and selects a component or the design itself. Each design
 * or component selection regenerates the text, retitles the pane, and sends a COMPONENT_SELECTION
 * event carrying the active design and component. The highlight toggle's state lives in a field
 * and is reapplied after every text change. The export button runs the export command with the DTS
 * type and is disabled while a single component is shown.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.IOMux;
import com.pelviza.iomux.api.ReservedPad;
import com.pelviza.iomux.api.models.DesignOutputType;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.listeners.IComponentsTreeViewSelectionChangedListener;
import com.pelviza.iomux.configtool.app.utils.ComponentsTreeViewController;
import com.pelviza.iomux.configtool.app.utils.DeviceTreeCodeArea;

import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.osgi.util.NLS;

public class DeviceTreeController {

	/**
	 * handleExportDtPressed builds its command from this ID and parameter key, so both must match
	 * what is registered for the export command.
	 */
	private static final String COMMAND_EXPORT_DESIGN = "com.pelviza.iomux.configtool.app.command.exportDesign";
	private static final String COMMAND_PARAMETER_TYPE = "com.pelviza.iomux.configtool.app.commandparameter.type";

	/**
	 * Fraction of the split pane's width given to the first side.
	 */
	private static final double DEFAULT_DIVIDER_POS = 0.35;
	
	@FXML
	private TreeView<Object> componentsTree;
	@FXML
	private TitledPane deviceTreeTitledPane;
	@FXML
	private AnchorPane textHolderPane;
	@FXML
	private SplitPane splitPane;
	@FXML
	private Button exportDtButton;
	@FXML
	private ToggleButton highlightLinesButton;
	@FXML
	private ImageView highlightLinesImageView;
	@FXML
	private Tooltip highlightLinesToolTip;

	private DeviceTreeCodeArea codeArea;
	private Design design;
	private IEventBroker eventBroker;
	private ECommandService commandService;
	private EHandlerService handlerService;
	
	private ComponentsTreeViewController treeViewController;
	/**
	 * Reapplied in handleSelectionChanged, so new text keeps the current highlight state.
	 */
	private	boolean configurationlinesHighlighted = false;
	
	//Treeview listener
	private IComponentsTreeViewSelectionChangedListener treeSelectionListener = new IComponentsTreeViewSelectionChangedListener(){
		@Override
		public void designSelected(Design design) {
			handleSelectionChanged(design);
		}
		@Override
		public void componentSelected(Component component) {
			handleSelectionChanged(component);
		}
		@Override
		public void reservedPadSelected(ReservedPad reservedPad) {
			// Nothing to do here
		}
		@Override
		public void iomuxSelected(IOMux iomux) {
			// Nothing to do here
		}
		@Override
		public void nothingSelected() {
			//Nothing to do here
			
		}
	};
			
	@FXML
	public void initialize() {
		//Setup Treeview
		treeViewController = new ComponentsTreeViewController(componentsTree, treeSelectionListener);
		
		//Default splitpane
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				splitPane.setDividerPositions(DEFAULT_DIVIDER_POS);
			}
		});
		codeArea = new DeviceTreeCodeArea(textHolderPane);
		codeArea.useSpaceIndentation(true);
		
		// The services are looked up once from the Eclipse context; the export handler and the
		// selection event rely on them.
		eventBroker = (IEventBroker)IOMuxConfigToolAddon.getEclipseContext().get(IEventBroker.class);
		commandService = (ECommandService)IOMuxConfigToolAddon.getEclipseContext().get(ECommandService.class);
		handlerService = (EHandlerService)IOMuxConfigToolAddon.getEclipseContext().get(EHandlerService.class);
	}

	@FXML
	private void handleExportDtPressed() {
		Map<String, Object> parameters = new HashMap<>();
		// The type parameter value is the lowercased name of the DTS output type.
		parameters.put(COMMAND_PARAMETER_TYPE, DesignOutputType.DTS.getName().toLowerCase());
		ParameterizedCommand command = commandService.createCommand(COMMAND_EXPORT_DESIGN, parameters);
        handlerService.executeHandler(command);
	}
	
	@FXML
	private void handleHighLightConfigurationLinesPressed() {
		// Flips the flag; the tooltip then names the action the next press will perform.
		if (configurationlinesHighlighted) {
			highlightLinesToolTip.setText(IOMuxConfigToolAddon.getLocalizedString("tooltip.highlight_cfg_lines"));
			configurationlinesHighlighted = false;
		} else {
			highlightLinesToolTip.setText(IOMuxConfigToolAddon.getLocalizedString("tooltip.deemphasize_cfg_lines"));
			configurationlinesHighlighted = true;
		}
		codeArea.highlightConfigurationLines(configurationlinesHighlighted);
	}
	
	/**
	 * Sets de design to be passed to the Design panel.
	 * 
	 * @param design the design to be displayed 
	 * @param selectedComponent the component that is selected
	 */
	public void setDesign(Design design, Component selectedComponent) {
		// Stored first, because handleSelectionChanged reads the kernel version and device tree
		// from it.
		this.design = design;
		treeViewController.setRoot(design, false);
		treeViewController.collapseAll();
		// Set the selected component received by parameter
		treeViewController.setSelectedComponent(selectedComponent != null ? selectedComponent : design);
		// Update the Design contents
		handleSelectionChanged(selectedComponent != null ? selectedComponent : design);
	}
	
	private void handleSelectionChanged(Object selectedItem) {
		// Refresh DeviceTree Editor text area
		Component comp = selectedItem instanceof Component ? (Component)selectedItem : null;
		if (selectedItem != null) {
			codeArea.setDeviceTree(comp != null ? comp.getDeviceTreeHint(design.getKernelVersion(), true) : design.getDeviceTree(true));
			deviceTreeTitledPane.setText(comp != null ? NLS.bind(IOMuxConfigToolAddon.getLocalizedString("device_tree.title_component"), comp.getLabel()):
				IOMuxConfigToolAddon.getLocalizedString("device_tree.title"));
			// Export is disabled while a component's hint is shown and enabled for the whole
			// design.
			exportDtButton.setDisable(comp != null);
		} else {
			// With a null selection, only the text changes; the title and export button keep their
			// previous state.
			codeArea.setDeviceTree(IOMuxConfigToolAddon.getLocalizedString("device_tree.empty"));
		}
		codeArea.highlightConfigurationLines(configurationlinesHighlighted);
		
		// Notify the component selection changed in the design
		Map<String, Object> parameters = new HashMap<>();
		// IEventBroker.send delivers synchronously. SELECTED_COMPONENT is null when the design
		// itself is selected.
		parameters.put("ACTIVE_DESIGN", design);
		parameters.put("SELECTED_COMPONENT", comp);
		eventBroker.send("COMPONENT_SELECTION", parameters);
	}
}
