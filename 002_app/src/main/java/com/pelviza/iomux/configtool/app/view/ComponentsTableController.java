package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.AbstractPad;
import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentResource;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.IOMux;
import com.pelviza.iomux.api.ReservedPad;
import com.pelviza.iomux.api.models.stm.GPIOConfiguration;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

/**
 * The class for the table of the components.
 */
public class ComponentsTableController {

	private static final String STYLE_ROW_EVEN = "row-even";
	private static final String STYLE_ROW_ODD = "row-odd";
	private static final String STYLE_ROW_HIGHLIGHT = "row-highlight";

	private static final String STYLE_CELL_BOX = "cell-box";
	private static final String STYLE_CELL_HIGHLIGHT = "cell-highlight";

	private static final int COLUMN_WIDTH_NAME = 12;
	private static final int COLUMN_WIDTH_RESOURCE = 12;
	private static final int COLUMN_WIDTH_TYPE = 7;
	private static final int COLUMN_WIDTH_IOMUX = 13;
	private static final int COLUMN_WIDTH_PAD = 9;
	private static final int COLUMN_WIDTH_PPAD = 16;
	private static final int COLUMN_WIDTH_FUNCTION = 16;
	private static final int COLUMN_WIDTH_VALUE = 15;

	private static final int COLUMN_WIDTH_ST_NAME = 12;
	private static final int COLUMN_WIDTH_ST_RESOURCE = 12;
	private static final int COLUMN_WIDTH_ST_TYPE = 6;
	private static final int COLUMN_WIDTH_ST_IOMUX = 13;
	private static final int COLUMN_WIDTH_ST_PAD = 8;
	private static final int COLUMN_WIDTH_ST_PPAD = 8;
	private static final int COLUMN_WIDTH_ST_FUNCTION = 8;
	private static final int COLUMN_WIDTH_ST_VALUE = 33;

	@FXML
	private TableView<ComponentRow> componentsTable;

	@FXML
	private TableColumn<ComponentRow, Component> nameColumn;

	@FXML
	private TableColumn<ComponentRow, ComponentResource> resourceColumn;

	@FXML
	private TableColumn<ComponentRow, AbstractPad> padTypeColumn;

	@FXML
	private TableColumn<ComponentRow, AbstractPad> padNameColumn;

	@FXML
	private TableColumn<ComponentRow, AbstractPad> padColumn;

	@FXML
	private TableColumn<ComponentRow, AbstractPad> processorPadColumn;

	@FXML
	private TableColumn<ComponentRow, AbstractPad> functionColumn;

	@FXML
	private TableColumn<ComponentRow, AbstractPad> electricalColumn;

	@FXML
	private AnchorPane tablePane;

	/**
	 * Maps a reused row or cell to the one listener it currently owns, so that listener can be
	 * removed when the row or cell shows a different item.
	 */
	private HashMap<TableRow<ComponentRow>, ComponentToHighlightListener> rowListenersTable = new HashMap<>();
	private HashMap<TableCell<ComponentRow, Component>, SearchTextListener> nameColumnTable = new HashMap<>();
	private HashMap<TableCell<ComponentRow, ComponentResource>, SearchTextListener> resourceColumnTable = new HashMap<>();
	private HashMap<TableCell<ComponentRow, AbstractPad>, SearchTextListener> padTypeColumnTable = new HashMap<>();
	private HashMap<TableCell<ComponentRow, AbstractPad>, SearchTextListener> padNameColumnTable = new HashMap<>();
	private HashMap<TableCell<ComponentRow, AbstractPad>, SearchTextListener> padColumnTable = new HashMap<>();
	private HashMap<TableCell<ComponentRow, AbstractPad>, SearchTextListener> processorPadColumnTable = new HashMap<>();
	private HashMap<TableCell<ComponentRow, AbstractPad>, SearchTextListener> functionColumnTable = new HashMap<>();
	private HashMap<TableCell<ComponentRow, AbstractPad>, SearchTextListener> electricalValueColumnTable = new HashMap<>();

	public boolean updating;

	private Design design;
	/**
	 * Shared by every cell listener. Setting it restyles all displayed cells at once.
	 */
	private SimpleStringProperty searchTextProperty = new SimpleStringProperty();
	/**
	 * Every visible row listens to this. Setting it to null unhighlights them all.
	 */
	private SimpleObjectProperty<ComponentRow> componentToHighlight = new SimpleObjectProperty<>();
	/**
	 * Filled by highlightCell in table order and walked by findNextOccurrence.
	 */
	private List<ComponentRow> foundComponents = new ArrayList<>();
	private int foundResultIndex = 0;
	/**
	 * Null until the first design is shown, which forces the first width setup.
	 */
	private Boolean wasSTDesign = null;

	/**
	 * Initializes the table of components.
	 */
	@FXML
	public void initialize() {
		// Removing the selection model disables row selection, so only the search highlight styles
		// rows.
		componentsTable.setSelectionModel(null);

		// TableView reuses row objects for different items. Each reuse swaps this row's listener
		// on componentToHighlight, so a row never holds more than one. Empty rows return early and
		// keep whatever style they had.
		componentsTable.setRowFactory(tableView -> new TableRow<ComponentRow>() {
			@Override
			protected void updateItem(ComponentRow componentRow, boolean empty) {
				super.updateItem(componentRow, empty);
				if (empty || componentRow == null)
					return;

				// Removes both parity classes first, so a reused row never carries even and odd at
				// once.
				getStyleClass().removeAll(STYLE_ROW_EVEN, STYLE_ROW_ODD);
				getStyleClass().add(componentRow.isEven() ? STYLE_ROW_EVEN : STYLE_ROW_ODD);
				// Applies the current highlight now, because the listener below only reacts to
				// later changes of componentToHighlight.
				updateRowHighlightStyle(this, componentRow);

				// Remove old listener if existing.
				ComponentToHighlightListener listener = rowListenersTable.get(this);
				// The previous listener belongs to the item this row showed before. Leaving it
				// would restyle this row from stale data.
				if (listener != null)
					componentToHighlight.removeListener(listener);
				// Add new listener and update table.
				listener = new ComponentToHighlightListener(this, componentRow);
				componentToHighlight.addListener(listener);
				rowListenersTable.put(this, listener);
			}
		});

		configureNameColumn();
		configureResourceColumn();
		configureTypeColumn();
		configurePadNameColumn();
		configurePadColumn();
		configureProcessorPadColumn();
		configureFunctionColumn();
		configureElectricalColumn();
	}

	/**
	 * Configures the name column of the table.
	 */
	private void configureNameColumn() {
		// Set cell value factory.
		nameColumn.setCellValueFactory(new Callback<CellDataFeatures<ComponentRow, Component>, ObservableValue<Component>>() {
			@Override
			public ObservableValue<Component> call(CellDataFeatures<ComponentRow, Component> param) {
				// Wraps the current value in a new property on each call. The cell does not follow
				// later changes to the component until the table asks for the value again.
				return new SimpleObjectProperty<>(param.getValue().getComponent());
			}
		});

		// Set cell factory.
		nameColumn.setCellFactory(param -> new TableCell<ComponentRow, Component>() {
			@Override
			protected void updateItem(Component item, boolean empty) {
				ComponentRow tableRow = getTableRow().getItem();
				// The component name is drawn only on the first row of each component, and later
				// rows show an empty cell. tableRow can be null while the cell is not yet attached
				// to a row.
				if (empty || item == null || tableRow == null || !tableRow.isFirst())
					setGraphic(null);
				else
					setGraphic(getComponentGraphic(this, item));
				// All content lives in the graphic, so the text is always cleared.
				setText(null);
			}
		});
	}

	/**
	 * Configures the resource column of the table.
	 */
	private void configureResourceColumn() {
		// Set cell value factory.
		resourceColumn.setCellValueFactory(new Callback<CellDataFeatures<ComponentRow, ComponentResource>, ObservableValue<ComponentResource>>() {
			@Override
			public ObservableValue<ComponentResource> call(CellDataFeatures<ComponentRow, ComponentResource> param) {
				return new SimpleObjectProperty<>(param.getValue().getResource());
			}
		});

		// Set cell factory.
		resourceColumn.setCellFactory(param -> new TableCell<ComponentRow, ComponentResource>() {
			@Override
			protected void updateItem(ComponentResource item, boolean empty) {
				ComponentRow tableRow = getTableRow().getItem();
				if (empty || item == null || tableRow == null || !tableRow.isFirst())
					setGraphic(null);
				else
					setGraphic(getResourceGraphic(this, item));
				setText(null);
			}
		});
	}

	/**
	 * Configures the type column of the table.
	 */
	private void configureTypeColumn() {
		// Set cell value factory.
		padTypeColumn.setCellValueFactory(new Callback<CellDataFeatures<ComponentRow, AbstractPad>, ObservableValue<AbstractPad>>() {
			@Override
			public ObservableValue<AbstractPad> call(CellDataFeatures<ComponentRow, AbstractPad> param) {
				return new SimpleObjectProperty<>(param.getValue().getPad());
			}
		});

		// Set cell factory.
		padTypeColumn.setCellFactory(param -> new TableCell<ComponentRow, AbstractPad>() {
			@Override
			protected void updateItem(AbstractPad item, boolean empty) {
				if (empty || item == null)
					setGraphic(null);
				else
					setGraphic(getPadTypeGraphic(this, item));
				setText(null);
			}
		});
	}

	/**
	 * Configures the pad name column of the table.
	 */
	private void configurePadNameColumn() {
		// Set cell value factory.
		padNameColumn.setCellValueFactory(new Callback<CellDataFeatures<ComponentRow, AbstractPad>, ObservableValue<AbstractPad>>() {
			@Override
			public ObservableValue<AbstractPad> call(CellDataFeatures<ComponentRow, AbstractPad> param) {
				return new SimpleObjectProperty<>(param.getValue().getPad());
			}
		});

		// Set cell factory.
		padNameColumn.setCellFactory(param -> new TableCell<ComponentRow, AbstractPad>() {
			@Override
			protected void updateItem(AbstractPad item, boolean empty) {
				if (empty || item == null)
					setGraphic(null);
				else
					setGraphic(getPadNameGraphic(this, item));
				setText(null);
			}
		});
	}

	/**
	 * Configures the pad column of the table.
	 */
	private void configurePadColumn() {
		// Set cell value factory.
		padColumn.setCellValueFactory(new Callback<CellDataFeatures<ComponentRow, AbstractPad>, ObservableValue<AbstractPad>>() {
			@Override
			public ObservableValue<AbstractPad> call(CellDataFeatures<ComponentRow, AbstractPad> param) {
				return new SimpleObjectProperty<>(param.getValue().getPad());
			}
		});

		// Set cell factory.
		padColumn.setCellFactory(param -> new TableCell<ComponentRow, AbstractPad>() {
			@Override
			protected void updateItem(AbstractPad item, boolean empty) {
				if (empty || item == null)
					setGraphic(null);
				else
					setGraphic(getPadGraphic(this, item));
				setText(null);
			}
		});
	}

	/**
	 * Configures the processor pad column of the table.
	 */
	private void configureProcessorPadColumn() {
		// Set cell value factory.
		processorPadColumn.setCellValueFactory(new Callback<CellDataFeatures<ComponentRow, AbstractPad>, ObservableValue<AbstractPad>>() {
			@Override
			public ObservableValue<AbstractPad> call(CellDataFeatures<ComponentRow, AbstractPad> param) {
				return new SimpleObjectProperty<>(param.getValue().getPad());
			}
		});

		// Set cell factory.
		processorPadColumn.setCellFactory(param -> new TableCell<ComponentRow, AbstractPad>() {
			@Override
			protected void updateItem(AbstractPad item, boolean empty) {
				if (empty || item == null)
					setGraphic(null);
				else
					setGraphic(getProcessorPadGraphic(this, item));
				setText(null);
			}
		});
	}

	/**
	 * Configures the function column of the table.
	 */
	private void configureFunctionColumn() {
		// Set cell value factory.
		functionColumn.setCellValueFactory(new Callback<CellDataFeatures<ComponentRow, AbstractPad>, ObservableValue<AbstractPad>>() {
			@Override
			public ObservableValue<AbstractPad> call(CellDataFeatures<ComponentRow, AbstractPad> param) {
				return new SimpleObjectProperty<>(param.getValue().getPad());
			}
		});

		// Set cell factory.
		functionColumn.setCellFactory(param -> new TableCell<ComponentRow, AbstractPad>() {
			@Override
			protected void updateItem(AbstractPad item, boolean empty) {
				if (empty || item == null)
					setGraphic(null);
				else
					setGraphic(getFunctionGraphic(this, item));
				setText(null);
			}
		});
	}

	/**
	 * Configures the electrical column of the table.
	 */
	private void configureElectricalColumn() {
		// Set cell value factory.
		electricalColumn.setCellValueFactory(new Callback<CellDataFeatures<ComponentRow, AbstractPad>, ObservableValue<AbstractPad>>() {
			@Override
			public ObservableValue<AbstractPad> call(CellDataFeatures<ComponentRow, AbstractPad> param) {
				return new SimpleObjectProperty<>(param.getValue().getPad());
			}
		});

		// Set cell factory.
		electricalColumn.setCellFactory(param -> new TableCell<ComponentRow, AbstractPad>() {
			@Override
			protected void updateItem(AbstractPad item, boolean empty) {
				if (empty || item == null)
					setGraphic(null);
				else
					setGraphic(getElectricalValueGraphic(this, item));
				setText(null);
			}
		});
	}

	/**
	 * Sets the given design contents to the components table. Must be called each time the active design changes to update the table.
	 * 
	 * @param design the new design set.
	 */
	public void setDesign(Design design) {
		this.design = design;

		// Column widths and header text are chosen before rows are added, from the new design's
		// platform.
		setColumnsWidth(design.getPlatform().isSTMPlatform());

		// Parity alternates per visible component, not per row, so all rows of one component share
		// a background. Hidden components do not flip it.
		boolean isEven = true;
		// Clears the old rows, then installs a fresh list, so nothing from the previous design
		// remains.
		componentsTable.getItems().clear();
		componentsTable.setItems(FXCollections.observableArrayList());
		// A design without components leaves the table empty.
		if (design.hasComponents()) {
			for (Component component : design.getComponents()) {
				if (!component.isVisible())
					continue;
				componentsTable.getItems().addAll(getComponentRows(component, isEven));
				isEven = !isEven;
			}
		}
	}

	/**
	 * Gets a {@link Node} (or {@code Graphic}) to be placed into a {@link TableCell}, containing the name and the image of the component.
	 * 
	 * @param cell the cell where the node will be used.
	 * @param component the component to construct the node for.
	 * @return a {@code Node} containing a {@code String} indicating the given component's name and second name, separated with '{@code -}',
	 *         along with its image.
	 */
	private Node getComponentGraphic(TableCell<ComponentRow, Component> cell, Component component) {
		// Initialize container.
		HBox box = new HBox();
		box.getStyleClass().add(STYLE_CELL_BOX);

		// Add image.
		ImageView image = new ImageView(ImagesBundle.getComponentImage(component));
		box.getChildren().add(image);

		// Add label.
		Label label = new Label(getComponentText(component));
		label.setStyle("-fx-font-weight: bold");
		box.getChildren().add(label);
		// Sets the highlight for the search already active when the cell is built. The listener
		// below handles later searches. Every column graphic follows this same pattern.
		updateCellHighlightStyle(box, label.getText());

		// Remove old listener if existing.
		SearchTextListener listener = nameColumnTable.get(cell);
		// Each cell keeps at most one search listener in nameColumnTable. When a reused cell is
		// redrawn, its old listener is removed so it stops styling the discarded box.
		if (listener != null)
			searchTextProperty.removeListener(listener);
		// Add new listener and update table.
		listener = new SearchTextListener(box, label.getText());
		searchTextProperty.addListener(listener);
		nameColumnTable.put(cell, listener);

		return box;
	}

	/**
	 * Gets a {@code String} indicating the given component's name and second name, separated with '-'.
	 * 
	 * @param component the component to get the text for.
	 * @return a {@code String} indicating the given component's name and second name, separated with '{@code -}'.
	 */
	private String getComponentText(Component component) {
		// String.valueOf turns a null name into the text "null" rather than failing. A name
		// "UART1" with label "Console" gives "UART1 - Console".
		return new StringBuilder(String.valueOf(component.getName())).append(" - ").append(component.getLabel()).toString();
	}

	/**
	 * Gets a {@link Node} (outer {@code Graphic}) to be placed into a {@link TableCell}, containing the name and the image of the
	 * associated resource.
	 * 
	 * @param cell the cell where the node will be used.
	 * @param resource the resource to construct the node for.
	 * @return a {@code Node} containing a {@code String} indicating the given resource's name, along with its image
	 */
	private Node getResourceGraphic(TableCell<ComponentRow, ComponentResource> cell, ComponentResource resource) {
		// Initialize container.
		HBox box = new HBox();
		box.getStyleClass().add(STYLE_CELL_BOX);

		// Add icon.
		ImageView icon = new ImageView();
		// The lock icon reflects whether the owning component has its resource locked, not a flag
		// of the resource itself.
		if (resource.getAssociatedComponent().isResourceLocked())
			icon.imageProperty().set(ImagesBundle.getResourcesImage("locked.png"));
		else
			icon.imageProperty().set(ImagesBundle.getResourcesImage("unlocked.png"));
		box.getChildren().add(icon);

		// Add label.
		Label label = new Label(getResourceText(resource));
		box.getChildren().add(label);
		updateCellHighlightStyle(box, label.getText());

		// Remove old listener if existing.
		SearchTextListener listener = resourceColumnTable.get(cell);
		if (listener != null)
			searchTextProperty.removeListener(listener);
		// Add new listener and update table.
		listener = new SearchTextListener(box, label.getText());
		searchTextProperty.addListener(listener);
		resourceColumnTable.put(cell, listener);

		return box;
	}

	/**
	 * Gets a {@code String} indicating the given resource's name.
	 * 
	 * @param resource the resource to get the text for.
	 * @return a {@code String} indicating the given resources's name.
	 */
	private String getResourceText(ComponentResource resource) {
		return resource.getName();
	}

	/**
	 * Gets a {@link Node} (inner {@code Graphic}) to be placed into a {@link TableCell}, containing the type of the associated
	 * component I/O.
	 * 
	 * @param cell the cell where the node will be used.
	 * @param item the item (type) to construct the graphic for.
	 * @return a {@code Node} containing a {@code String} indicating the type (main function) of the I/O.
	 */
	private Node getPadTypeGraphic(TableCell<ComponentRow, AbstractPad> cell, AbstractPad item) {
		// Initialize container.
		HBox box = new HBox();
		box.getStyleClass().add(STYLE_CELL_BOX);

		// Add label.
		Label label = new Label(getPadTypeText(item));
		box.getChildren().add(label);
		updateCellHighlightStyle(box, label.getText());

		// Remove old listener if existing.
		SearchTextListener listener = padTypeColumnTable.get(cell);
		if (listener != null)
			searchTextProperty.removeListener(listener);
		// Add new listener and update table.
		listener = new SearchTextListener(box, label.getText());
		searchTextProperty.addListener(listener);
		padTypeColumnTable.put(cell, listener);

		return box;
	}

	/**
	 * Gets a {@code String} indicating the type of the given I/O (main function).
	 * 
	 * @param item the I/O or item to get the text for.
	 * @return a {@code String} indicating the type (main function) of the I/O.
	 */
	private String getPadTypeText(AbstractPad item) {
		// An IOMux is checked before a ReservedPad. Any other pad type falls through to the
		// localized empty text.
		if (item instanceof IOMux)
			return IOMuxConfigToolAddon.getLocalizedString("table.components.type_muxed");
		if (item instanceof ReservedPad)
			return IOMuxConfigToolAddon.getLocalizedString("table.components.type_fixed");
		return IOMuxConfigToolAddon.getLocalizedString("general.empty");
	}

	/**
	 * Gets a {@link Node} (inner {@code Graphic}) to be placed into a {@link TableCell}, containing the pad name of the associated
	 * component I/O.
	 * 
	 * @param cell the cell where the node will be used.
	 * @param item the item (pad name) to construct the graphic for.
	 * @return a {@code Node} containing a {@code String} indicating pad name I/O.
	 */
	private Node getPadNameGraphic(TableCell<ComponentRow, AbstractPad> cell, AbstractPad item) {
		// Initialize container.
		HBox box = new HBox();
		box.getStyleClass().add(STYLE_CELL_BOX);

		// Add label.
		Label label = new Label(getPadNameText(item));
		box.getChildren().add(label);
		updateCellHighlightStyle(box, label.getText());

		// Remove old listener if existing.
		SearchTextListener listener = padNameColumnTable.get(cell);
		if (listener != null)
			searchTextProperty.removeListener(listener);
		// Add new listener and update table.
		listener = new SearchTextListener(box, label.getText());
		searchTextProperty.addListener(listener);
		padNameColumnTable.put(cell, listener);

		return box;
	}

	/**
	 * Gets a {@code String} indicating the pad name of the given I/O.
	 * 
	 * @param item the I/O or item to get the text for.
	 * @return a {@code String} indicating the pad name of the I/O.
	 */
	private String getPadNameText(AbstractPad item) {
		if (item instanceof IOMux)
			return ((IOMux) item).getName();
		if (item instanceof ReservedPad)
			return ((ReservedPad) item).getPadName();
		return IOMuxConfigToolAddon.getLocalizedString("general.empty");
	}

	/**
	 * Gets a {@link Node} (inner {@code Graphic}) to be placed into a {@link TableCell}, containing the name and the image of the
	 * associated component I/O.
	 * 
	 * @param cell the cell where the node will be used.
	 * @param item the item (pad) to construct the graphic for.
	 * @return a {@code Node} containing a {@code String} indicating the I/O, along with its image.
	 */
	private Node getPadGraphic(TableCell<ComponentRow, AbstractPad> cell, AbstractPad item) {
		// Initialize container.
		HBox box = new HBox();
		box.getStyleClass().add(STYLE_CELL_BOX);

		// Add icon.
		ImageView icon = new ImageView();
		// Only IOMux pads show a lock state. Every other pad gets the reserved icon.
		if (item instanceof IOMux) {
			if (((IOMux) item).isLocked())
				icon.imageProperty().set(ImagesBundle.getResourcesImage("locked.png"));
			else
				icon.imageProperty().set(ImagesBundle.getResourcesImage("unlocked.png"));
		} else
			icon.imageProperty().set(ImagesBundle.getResourcesImage("reserved.png"));
		box.getChildren().add(icon);

		// Add label.
		Label label = new Label(getPadText(item));
		box.getChildren().add(label);
		updateCellHighlightStyle(box, label.getText());

		// Remove old listener if existing.
		SearchTextListener listener = padColumnTable.get(cell);
		if (listener != null)
			searchTextProperty.removeListener(listener);
		// Add new listener and update table.
		listener = new SearchTextListener(box, label.getText());
		searchTextProperty.addListener(listener);
		padColumnTable.put(cell, listener);

		return box;
	}

	/**
	 * Gets a {@code String} indicating pad (I/O) name, as formatted by the design.
	 * 
	 * @param item the I/O to get the text from.
	 * @return a {@code String} indicating I/O's corresponding pad.
	 */
	private String getPadText(AbstractPad item) {
		// Depends on design being set, so setDesign must run before any pad cell is rendered.
		return design.getFormattedPadName(item.getPad());
	}

	/**
	 * Gets a {@link Node} (inner {@code Graphic}) to be placed into a {@link TableCell}, containing the processor pad of the
	 * associated component I/O.
	 * 
	 * @param cell the cell where the node will be used.
	 * @param item the item (processor function) to construct the graphic for.
	 * @return a {@code Node} containing a {@code String} indicating the processor pad of the I/O.
	 */
	private Node getProcessorPadGraphic(TableCell<ComponentRow, AbstractPad> cell, AbstractPad item) {
		// Initialize container.
		HBox box = new HBox();
		box.getStyleClass().add(STYLE_CELL_BOX);

		// Add label.
		Label label = new Label(getProcessorPadText(item));
		box.getChildren().add(label);
		updateCellHighlightStyle(box, label.getText());

		// Remove old listener if existing.
		SearchTextListener listener = processorPadColumnTable.get(cell);
		if (listener != null)
			searchTextProperty.removeListener(listener);
		// Add new listener and update table.
		listener = new SearchTextListener(box, label.getText());
		searchTextProperty.addListener(listener);
		processorPadColumnTable.put(cell, listener);

		return box;
	}

	/**
	 * Gets a {@code String} containing the processor pad of the given I/O, or its mux macro on STM platforms.
	 * 
	 * @param item the I/O or item to get the text for.
	 * @return a {@code String} indicating the processor pad of the I/O.
	 */
	private String getProcessorPadText(AbstractPad item) {
		// On STM platforms this column shows the mux macro instead of the processor pad.
		if (item instanceof IOMux)
			return design.getPlatform().isSTMPlatform() ? ((IOMux) item).getMuxMacro() : ((IOMux) item).getProcessorPad();
		return IOMuxConfigToolAddon.getLocalizedString("general.empty");
	}

	/**
	 * Gets a {@link Node} (inner {@code Graphic}) to be placed into a {@link TableCell}, containing the function of the associated
	 * component I/O.
	 * 
	 * @param cell the cell where the node will be used.
	 * @param item the item (processor pad) to construct the graphic for.
	 * @return a {@code Node} containing a {@code String} indicating the function of the I/O.
	 */
	private Node getFunctionGraphic(TableCell<ComponentRow, AbstractPad> cell, AbstractPad item) {
		// Initialize container.
		HBox box = new HBox();
		box.getStyleClass().add(STYLE_CELL_BOX);

		// Add label.
		Label label = new Label(getFunctionText(item));
		box.getChildren().add(label);
		updateCellHighlightStyle(box, label.getText());

		// Remove old listener if existing.
		SearchTextListener listener = functionColumnTable.get(cell);
		if (listener != null)
			searchTextProperty.removeListener(listener);
		// Add new listener and update table.
		listener = new SearchTextListener(box, label.getText());
		searchTextProperty.addListener(listener);
		functionColumnTable.put(cell, listener);

		return box;
	}

	/**
	 * Gets a {@code String} containing the function of the given I/O.
	 * 
	 * @param item the I/O or item to get the text for.
	 * @return a {@code String} indicating the function of the I/O.
	 */
	private String getFunctionText(AbstractPad item) {
		if (item instanceof IOMux) {
			if (design.getPlatform().isSTMPlatform()) {
				// On STM platforms the function comes from parsing the mux value. A failed parse
				// or a missing alternative function shows the localized empty text.
				GPIOConfiguration config = GPIOConfiguration.parseConfiguration(((IOMux) item).getValue());
				return config != null && config.getAlternativeFunction() != null ? config.getAlternativeFunction().getName()
						: IOMuxConfigToolAddon.getLocalizedString("general.empty");
			}
			return ((IOMux) item).getIOMuxFunction();
		}
		return IOMuxConfigToolAddon.getLocalizedString("general.empty");
	}

	/**
	 * Gets a {@link Node} (inner {@code Graphic}) to be placed into a {@link TableCell}, containing the value of the I/O device tree
	 * string.
	 * 
	 * @param cell the cell where the node will be used.
	 * @param item the item to construct the graphic for.
	 * @return a {@code Node} containing a {@code String} indicating the electrical value of the I/O.
	 */
	private Node getElectricalValueGraphic(TableCell<ComponentRow, AbstractPad> cell, AbstractPad item) {
		// Initialize container.
		HBox box = new HBox();
		box.getStyleClass().add(STYLE_CELL_BOX);

		// Add label.
		Label label = new Label(getElectricalValueText(item));
		box.getChildren().add(label);
		updateCellHighlightStyle(box, label.getText());

		// Remove old listener if existing.
		SearchTextListener listener = electricalValueColumnTable.get(cell);
		if (listener != null)
			searchTextProperty.removeListener(listener);
		// Add new listener and update table.
		listener = new SearchTextListener(box, label.getText());
		searchTextProperty.addListener(listener);
		electricalValueColumnTable.put(cell, listener);

		return box;
	}

	/**
	 * Gets a {@code String} containing the value of the given I/O device tree string.
	 * 
	 * @param item the I/O or item to get the text for.
	 * @return a {@code String} indicating the electrical value of the I/O.
	 */
	private String getElectricalValueText(AbstractPad item) {
		if (item instanceof IOMux) {
			if (design.getPlatform().isSTMPlatform()) {
				GPIOConfiguration config = GPIOConfiguration.parseConfiguration(((IOMux) item).getValue());
				String value = config.getDeviceTreeString();
				// Turns the multi-line device tree text into one line. "\tfoo = <1>;\n\tbar;\n"
				// becomes "foo = <1> - bar".
				value = value.trim().replaceAll("\n", " - ").replaceAll("\t", "").replaceAll(";", "");
				// Text that is empty after cleanup shows the localized empty text.
				return value.isEmpty() ? IOMuxConfigToolAddon.getLocalizedString("general.empty") : value;
			}
			return ((IOMux) item).getValue();
		}
		return IOMuxConfigToolAddon.getLocalizedString("general.empty");
	}

	/**
	 * Gets all the I/O muxes and reserved pads of the given component.
	 * 
	 * @param component the component to get its I/O.
	 * @return a {@code List} containing the active I/O muxes and reserved pads of the given component.
	 */
	private List<AbstractPad> getIOmuxesAndReservedPads(Component component) {
		// Active IOMuxes come before reserved pads. This order decides which pad lands on a
		// component's first row, the one that shows the name and resource.
		List<AbstractPad> pads = new ArrayList<>();
		for (IOMux iomux : component.getActiveIOMuxes())
			pads.add(iomux);
		for (ReservedPad reservedPad : component.getActiveReservedPads())
			pads.add(reservedPad);
		return pads;
	}

	/**
	 * Highlights the cells and the different rows containing the given {@code text}.
	 * 
	 * @param text the {@code String} to highlight on the table.
	 * @return {@code true} if the given text has been found and was highlighted, {@code false} otherwise.
	 */
	public boolean highlightCell(String text) {
		// Reset found results list and current component to highlight.
		foundComponents.clear();
		// Clears navigation and the highlighted row, which unhighlights every row through its
		// listener. The search text is set before the null/empty check, so clearing the search
		// still removes every cell highlight.
		foundResultIndex = 0;
		componentToHighlight.set(null);

		// Set the search text and initialize the found flag.
		searchTextProperty.set(text);
		boolean found = false;

		// Check if the given text is valid.
		if (text == null || text.isEmpty())
			return found;

		// Check for occurrences. Component name and resource are only shown in the first row of each component.
		for (ComponentRow componentRow : componentsTable.getItems()) {
			// Matching follows what the cells display: the component text and resource text count
			// only on a component's first row, because the other rows leave those cells blank. A
			// row is added once, however many of its columns match.
			if ((componentRow.isFirst() && (isContained(text, getComponentText(nameColumn.getCellData(componentRow)))
					|| isContained(text, getResourceText(resourceColumn.getCellData(componentRow)))))
					|| isContained(text, getPadTypeText(padTypeColumn.getCellData(componentRow)))
					|| isContained(text, getPadNameText(padNameColumn.getCellData(componentRow)))
					|| isContained(text, getPadText(padColumn.getCellData(componentRow)))
					|| isContained(text, getProcessorPadText(processorPadColumn.getCellData(componentRow)))
					|| isContained(text, getFunctionText(functionColumn.getCellData(componentRow)))
					|| isContained(text, getElectricalValueText(functionColumn.getCellData(componentRow)))) {
				found = true;
				foundComponents.add(componentRow);
			}
		}

		return found;
	}

	/**
	 * Finds and highlights the next occurrence of the previous applied text search. In order to find a new occurrence, please run
	 * {@link #highlightCell(String)} with new value.
	 */
	public void findNextOccurrence() {
		if (foundComponents.isEmpty())
			return;
		// Check if there are results left to highlight.
		if (foundComponents.size() > foundResultIndex) {
			// foundResultIndex always points at the next result to show. With 3 results,
			// successive calls show 0, 1, 2, then wrap to 0.
			ComponentRow cr = foundComponents.get(foundResultIndex);
			componentToHighlight.set(cr);
			componentsTable.scrollTo(cr);
			foundResultIndex++;
		} else {
			// Wraps to the first result. The recursion goes at most one level deep, because the
			// list was checked non-empty above.
			foundResultIndex = 0;
			findNextOccurrence();
		}
	}

	/**
	 * Checks whether the given {@code search} is contained in the given {@code input}.
	 * 
	 * @param search the {@code String} to search.
	 * @param input {@code String} on which the given text will be searched.
	 * @return {@code true} if the input {@code String} contains the text {@code search}, {@code false} otherwise.
	 */
	private boolean isContained(String search, String input) {
		// Null check.
		if (search == null || input == null)
			return false;

		// Contains check.
		if (input.toLowerCase().contains(search.toLowerCase()))
			return true;

		// If reached this point, it means there is no substring match.
		return false;
	}

	/**
	 * Updates the row background style depending on its corresponding search text.
	 * 
	 * @param row the row to change its style.
	 * @param componentRow the table component row (represents all the cells in a row).
	 */
	private void updateRowHighlightStyle(TableRow<ComponentRow> row, ComponentRow componentRow) {
		// Compares by identity, so only the exact ComponentRow object picked by findNextOccurrence
		// is highlighted. Rows rebuilt by setDesign never match an older pick.
		if (componentRow == componentToHighlight.get()) {
			// Highlight row.
			if (!row.getStyleClass().contains(STYLE_ROW_HIGHLIGHT))
				row.getStyleClass().add(STYLE_ROW_HIGHLIGHT);
		} else {
			// Unhighlight row.
			row.getStyleClass().removeAll(STYLE_ROW_HIGHLIGHT);
		}
	}

	/**
	 * Updates the highlight style of a cell if needed.
	 * 
	 * @param node the node of the cell.
	 * @param search the text to compare with the searched text.
	 */
	private void updateCellHighlightStyle(Node node, String search) {
		// Matching is case-insensitive substring matching. A null or empty search text, or a null
		// cell text, removes the highlight instead of matching.
		if (searchTextProperty.get() != null && !searchTextProperty.get().isEmpty() && search != null
				&& search.toLowerCase().contains(searchTextProperty.get().toLowerCase())) {
			// Highlight cell.
			if (!node.getStyleClass().contains(STYLE_CELL_HIGHLIGHT))
				node.getStyleClass().add(STYLE_CELL_HIGHLIGHT);
		} else {
			// Unhighlight cell.
			node.getStyleClass().removeAll(STYLE_CELL_HIGHLIGHT);
		}
	}

	/**
	 * Returns the component rows for the given {@link Component}.
	 * 
	 * @param component the component to get the rows from.
	 * @param isEven whether the component is even or not. It is used for the style of the background.
	 * @return A list containing the component rows for the given {@link Component}.
	 */
	private List<ComponentRow> getComponentRows(Component component, boolean isEven) {
		List<ComponentRow> cr = new ArrayList<>();
		boolean isFirst = true;
		// A component with no active pads yields no rows and does not appear. setDesign still
		// flips the parity after it.
		for (AbstractPad pad : getIOmuxesAndReservedPads(component)) {
			cr.add(new ComponentRow(component, pad, isFirst, isEven));
			// Only the first pad row of a component carries isFirst. All rows of the component
			// share the same isEven.
			if (isFirst)
				isFirst = false;
		}
		return cr;
	}

	/**
	 * Set the width of each one of the components table columns depending on the type of the current design that generated the contents
	 * of the table.
	 * 
	 * @param isSTDesign {@code true} if the current design is an STM one, {@code false} otherwise.
	 */
	private void setColumnsWidth(boolean isSTDesign) {
		// Column widths are rebuilt only when the platform kind differs from the last design
		// shown, so consecutive designs of the same kind keep the current column layout. The first
		// call always applies, because wasSTDesign starts as null.
		if (wasSTDesign != null && ((wasSTDesign && isSTDesign) || (!wasSTDesign && !isSTDesign)))
			return;
		// The max width is unbound before being rebound, so its binding follows the multiplier for
		// the new platform kind.
		nameColumn.maxWidthProperty().unbind();
		nameColumn.setPrefWidth(componentsTable.widthProperty().get() * (isSTDesign ? COLUMN_WIDTH_ST_NAME : COLUMN_WIDTH_NAME) / 100.0);
		nameColumn.maxWidthProperty().bind(componentsTable.widthProperty().multiply((isSTDesign ? COLUMN_WIDTH_ST_NAME : COLUMN_WIDTH_NAME) / 100.0));
		resourceColumn.maxWidthProperty().unbind();
		resourceColumn
				.setPrefWidth(componentsTable.widthProperty().get() * (isSTDesign ? COLUMN_WIDTH_ST_RESOURCE : COLUMN_WIDTH_RESOURCE) / 100.0);
		resourceColumn.maxWidthProperty().bind(componentsTable.widthProperty().multiply((isSTDesign ? COLUMN_WIDTH_ST_RESOURCE : COLUMN_WIDTH_RESOURCE) / 100.0));
		padTypeColumn.maxWidthProperty().unbind();
		padTypeColumn.setPrefWidth(componentsTable.widthProperty().get() * (isSTDesign ? COLUMN_WIDTH_ST_TYPE : COLUMN_WIDTH_TYPE) / 100.0);
		padTypeColumn.maxWidthProperty().bind(componentsTable.widthProperty().multiply((isSTDesign ? COLUMN_WIDTH_ST_TYPE : COLUMN_WIDTH_TYPE) / 100.0));
		padNameColumn.maxWidthProperty().unbind();
		padNameColumn.setPrefWidth(componentsTable.widthProperty().get() * (isSTDesign ? COLUMN_WIDTH_ST_IOMUX : COLUMN_WIDTH_IOMUX) / 100.0);
		padNameColumn.maxWidthProperty().bind(componentsTable.widthProperty().multiply((isSTDesign ? COLUMN_WIDTH_ST_IOMUX : COLUMN_WIDTH_IOMUX) / 100.0));
		padColumn.maxWidthProperty().unbind();
		padColumn.setPrefWidth(componentsTable.widthProperty().get() * (isSTDesign ? COLUMN_WIDTH_ST_PAD : COLUMN_WIDTH_PAD) / 100.0);
		padColumn.maxWidthProperty().bind(componentsTable.widthProperty().multiply((isSTDesign ? COLUMN_WIDTH_ST_PAD : COLUMN_WIDTH_PAD) / 100.0));
		processorPadColumn.maxWidthProperty().unbind();
		processorPadColumn.setPrefWidth(componentsTable.widthProperty().get() * (isSTDesign ? COLUMN_WIDTH_ST_PPAD : COLUMN_WIDTH_PPAD) / 100.0);
		processorPadColumn.maxWidthProperty().bind(componentsTable.widthProperty().multiply((isSTDesign ? COLUMN_WIDTH_ST_PPAD : COLUMN_WIDTH_PPAD) / 100.0));
		functionColumn.maxWidthProperty().unbind();
		functionColumn.setPrefWidth(componentsTable.widthProperty().get() * (isSTDesign ? COLUMN_WIDTH_ST_FUNCTION : COLUMN_WIDTH_FUNCTION) / 100.0);
		functionColumn.maxWidthProperty().bind(componentsTable.widthProperty().multiply((isSTDesign ? COLUMN_WIDTH_ST_FUNCTION : COLUMN_WIDTH_FUNCTION) / 100.0));
		electricalColumn.maxWidthProperty().unbind();
		electricalColumn.setPrefWidth(componentsTable.widthProperty().get() * (isSTDesign ? COLUMN_WIDTH_ST_VALUE : COLUMN_WIDTH_VALUE) / 100.0);
		electricalColumn.maxWidthProperty().bind(componentsTable.widthProperty().multiply((isSTDesign ? COLUMN_WIDTH_ST_VALUE : COLUMN_WIDTH_VALUE) / 100.0));
		// The last column header reads as a value column on STM designs and as an electrical
		// column otherwise.
		electricalColumn.setText(IOMuxConfigToolAddon.getLocalizedString(isSTDesign ? "table.components.value" : "table.components.electrical"));
		// Remembered so the next call can skip rebuilding when the platform kind is unchanged.
		wasSTDesign = isSTDesign;
	}

	/**
	 * This class represents the contents of a cell in the table containing components.
	 * <p>
	 * Knowing that there are multiple components that can be shown in multiple rows instead of once, and that a component can have
	 * several I/Os, this class is only used to help populate the components table, particularly when a table row contains different
	 * information from the same {@linkplain Component}.
	 */
	private class ComponentRow {

		/**
		 * One table row per active pad of a component. The name and resource columns read the
		 * component, and the other columns read the pad.
		 */
		private Component component;
		private AbstractPad pad;
		private boolean isFirst;
		private boolean isEven;

		/**
		 * Constructs a component row.
		 * 
		 * @param component the component of the row.
		 * @param pad the pad of the row.
		 * @param isFirst whether the element is the first one for the component or not.
		 * @param isEven whether the element is even or not.
		 */
		public ComponentRow(Component component, AbstractPad pad, boolean isFirst, boolean isEven) {
			this.component = component;
			this.pad = pad;
			this.isFirst = isFirst;
			this.isEven = isEven;
		}

		public Component getComponent() {
			return component;
		}

		/**
		 * Read from the component on each call, not stored in the row.
		 */
		public ComponentResource getResource() {
			return component.getAssociatedResource();
		}

		public AbstractPad getPad() {
			return pad;
		}

		public boolean isFirst() {
			return isFirst;
		}

		public boolean isEven() {
			return isEven;
		}

	};

	/**
	 * This class implements {@link ChangeListener} to update the component row highlight style.
	 */
	private class ComponentToHighlightListener implements ChangeListener<ComponentRow> {

		/**
		 * Binds one table row to the item it showed when the listener was made. The row factory
		 * replaces it whenever the row is reused.
		 */
		private TableRow<ComponentRow> tableRow;
		private ComponentRow componentRow;

		/**
		 * Constructs a new {@link ComponentToHighlightListener} to update the component's highlight style.
		 *
		 * @param tableRow the table row to highlight.
		 * @param componentRow the component row to be highlighted.
		 */
		ComponentToHighlightListener(TableRow<ComponentRow> tableRow, ComponentRow componentRow) {
			this.tableRow = tableRow;
			this.componentRow = componentRow;
		}

		@Override
		public void changed(ObservableValue<? extends ComponentRow> observable, ComponentRow oldValue, ComponentRow newValue) {
			// Ignores oldValue and newValue and re-checks this row against the property. That way
			// both the row losing the highlight and the row gaining it update their style.
			updateRowHighlightStyle(tableRow, componentRow);
		}

	}

	/**
	 * This class implements {@link ChangeListener} to update the search result highlight style of each cell individually.
	 */
	private class SearchTextListener implements ChangeListener<String> {

		/**
		 * value is the cell text fixed when the graphic was built. A redraw creates a new listener
		 * with the new text.
		 */
		private HBox node;
		private String value;

		/**
		 * Constructs a new {@link SearchTextListener} to update the cell's highlight style.
		 *
		 * @param node the node of the cell.
		 * @param value the displayed value of the cell.
		 */
		SearchTextListener(HBox node, String value) {
			this.node = node;
			this.value = value;
		}

		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			// Compares the text this cell showed when it was built against the current search, so
			// new searches re-evaluate the cell without rebuilding it.
			updateCellHighlightStyle(node, value);
		}
	};

}
