package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.AbstractPad;
import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.IOMux;
import com.pelviza.iomux.api.IOMuxConfiguration;
import com.pelviza.iomux.api.ReservedPad;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;
import com.pelviza.iomux.configtool.app.tasks.ChangeIOMuxTask;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.util.Callback;

/**
 * Controller that manages all graphical elements of the pads table.
 */
public class PadsTableController extends AbstractContentsController {

	// Variables.
	@FXML private TableView<AbstractPad> tablePads;
	@FXML private TableColumn<AbstractPad, String> columnName;
	@FXML private TableColumn<AbstractPad, String> columnType;
	@FXML private TableColumn<AbstractPad, IOMuxConfiguration> columnPad;
	@FXML private TableColumn<AbstractPad, Boolean> columnLocked;
	@FXML private AnchorPane tablePane;

	private ComponentInformationController componentInfoController;

	private Component component;

	private Callback<ListView<IOMuxConfiguration>, ListCell<IOMuxConfiguration>> cellFactory;

	/**
	 * Flag used to know whether or not the table is being updated. This is particularly 
	 * useful to prevent callback methods from being executed if the update of internal 
	 * values has not finished yet.
	 */
	public boolean updating = false;

	@Override
	public void initialize() {
		// Set the anchors of the table pane.
		AnchorPane.setBottomAnchor(tablePane, 0.0);
		AnchorPane.setTopAnchor(tablePane, 0.0);
		AnchorPane.setLeftAnchor(tablePane, 0.0);
		AnchorPane.setRightAnchor(tablePane, 0.0);

		// Disable selection of the table.
		tablePads.setSelectionModel(null);

		// Configure columns.
		columnName.setCellValueFactory(new PropertyValueFactory<AbstractPad, String>("name"));
		// PropertyValueFactory resolves this name to getIOMuxConfiguration(), the same getter
		// restoreComboValue uses to roll back.
		columnPad.setCellValueFactory(new PropertyValueFactory<AbstractPad, IOMuxConfiguration>("IOMuxConfiguration"));
		columnLocked.setCellValueFactory(new PropertyValueFactory<AbstractPad, Boolean>("locked"));

		cellFactory = new Callback<ListView<IOMuxConfiguration>, ListCell<IOMuxConfiguration>>() {
			@Override 
			public ListCell<IOMuxConfiguration> call(ListView<IOMuxConfiguration> arg0) {
				return new ListCell<IOMuxConfiguration>(){
					@Override
					protected void updateItem(IOMuxConfiguration item, boolean empty) {
						super.updateItem(item, empty);

						if (item != null) {
							String itemString = designController.getDesign().getFormattedPadName(item.getPad());
							// Text is the formatted pad name, followed by " - " and the processor
							// pad only when one exists, e.g. "A" alone or "A - B".
							setText(itemString + (item.getProcessorPad(designController.getDesign()) == null ? "" : " - " + item.getProcessorPad(designController.getDesign())));
							// The image depends on the pad of the mux with the item's IOMux ID in
							// the current component, so a component must be set before cells
							// render.
							setGraphic(new ImageView(ImagesBundle.getPadImage(designController.getDesign(), item.getPad(), component.getIOMux(item.getIOMuxID()).getPad())));
						} else {
							setText(null);
							setGraphic(null);
						}
					}
				};
			}
		};
		// Configure table columns.
		configureTypeColumn();
		configureLockedColumn();
		configurePadColumn();
	}


	/**
	 * Sets the component to be represented in the table and fills the table rows 
	 * with the pads of the component.
	 * 
	 * @param component The component to be represented in the table.
	 */
	public void setComponent(Component component) {
		// Raised while the rows are rebuilt so that action handlers on checkboxes and combos
		// created meanwhile return early instead of acting as user edits; it is lowered only after
		// the template locked status has been refreshed.
		updating = true;
		// Clear the list.
		tablePads.getItems().clear();
		// Set the new component.
		this.component = component;
		// Add the active muxed lines of the new component.
		ObservableList<AbstractPad> tableItems = null;
		// A null list of active muxes becomes an empty list, so the reserved pads below can still
		// be appended.
		if (component.getActiveIOMuxes() != null)
			tableItems = FXCollections.observableArrayList(component.getActiveIOMuxes());
		else
			tableItems = FXCollections.observableArrayList();

		// Add reserved pads.
		tableItems.addAll(component.getActiveReservedPads());

		// Set the list of items of the table.
		tablePads.setItems(tableItems);

		// Update the locked status of the template.
		componentInfoController.updateTemplateLockedStatus();
		updating = false;
	}

	/**
	 * Configures the type column of the table. This column is not editable and it 
	 * just shows a string indicating whether the pad is muxed or fixed related to 
	 * the component itself.
	 */
	@SuppressWarnings("unchecked")
	private void configureTypeColumn() {
		columnType.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<AbstractPad, String>, ObservableValue<String>>() {
			@Override
			public ObservableValue<String> call(TableColumn.CellDataFeatures<AbstractPad, String> param) {
				String value = "";
				// Rows that are neither IOMux nor ReservedPad show an empty string.
				if (param.getValue() instanceof IOMux)
					value = IOMuxConfigToolAddon.getLocalizedString("table.components.type_muxed");
				else if (param.getValue() instanceof ReservedPad)
					value = IOMuxConfigToolAddon.getLocalizedString("table.components.type_fixed");
				return new SimpleStringProperty(value);
			}
		});
	}

	/**
	 * Configures the locked column of the table. This column contains a checkbox 
	 * to show whether the IOMux is locked or not, but it can also be used to change 
	 * this property directly from the table.
	 * 
	 * @see ComponentInformationController#updateTemplateLockedStatus()
	 */
	public void configureLockedColumn() {
		columnLocked.setCellFactory(new Callback<TableColumn<AbstractPad, Boolean>, TableCell<AbstractPad, Boolean>>() {
			@Override
			public TableCell<AbstractPad, Boolean> call(TableColumn<AbstractPad, Boolean> arg0) {
				return new TableCell<AbstractPad, Boolean>() {
					@Override
					public void updateItem(Boolean item, boolean empty) {
						super.updateItem(item, empty);
						if (!empty) {
							// Reserved pads have no lock, so only rows holding an IOMux get a
							// checkbox.
							if (getTableRow() == null || !(getTableRow().getItem() instanceof IOMux)) {
								setText(null);
								setGraphic(null);
								return;
							}

							final IOMux mux = (IOMux)getTableRow().getItem();
							if (mux == null) {
								setText(null);
								setGraphic(null);
								return;
							}

							final CheckBox checkLocked = new CheckBox();
							checkLocked.setSelected(mux.isLocked());
							// The handler reads the mux back from the event source, so it acts on
							// the mux this checkbox was built for.
							checkLocked.setUserData(mux);
							checkLocked.setOnAction(new EventHandler<ActionEvent>(){
								@Override
								public void handle(ActionEvent arg0) {
									if (updating)
										return;
									CheckBox source = ((CheckBox)arg0.getSource());
									IOMux mux = (IOMux)source.getUserData();
									mux.setLocked(source.isSelected());
									if (source.isSelected())
										// If we lock a pad, we always lock the template.
										componentInfoController.lockTemplate(true);
									else {
										// If we unlock a pad and there is only one compatible template, 
										// unlock the template when no active pads remain locked.
										if (component.getAssociatedResource().getCompatibleIOMuxTemplates(component).size() == 1) {
											boolean noMoreLockedPads = true;
											for (IOMux activeMux:component.getActiveIOMuxes()) {
												if (activeMux.isLocked()) {
													noMoreLockedPads = false;
													break;
												}
											}
											if(noMoreLockedPads)
												componentInfoController.lockTemplate(false);
										}
									}
									// Update the locked status of the template.
									componentInfoController.updateTemplateLockedStatus();
									// The tree view controller may be absent, so refreshing it is
									// optional.
									if (componentsTreeViewController != null)
										componentsTreeViewController.refresh();
									// Refresh rebuilds the cells, so each row's combo picks up the
									// new lock state.
									tablePads.refresh();
									componentInfoController.setDesignDirty();
								}
							});
							setGraphic(checkLocked);
							setAlignment(Pos.CENTER);
						} else {
							setText(null);
							setGraphic(null);
						}
					}
				};
			}
		});
	}

	/**
	 * Configures the pad column of the table. For muxed pads this column contains a 
	 * combo box to select the IOMux configuration; for reserved pads it shows a label 
	 * with the pad name.
	 */
	public void configurePadColumn() {
		columnPad.setCellFactory(new Callback<TableColumn<AbstractPad, IOMuxConfiguration>, TableCell<AbstractPad, IOMuxConfiguration>>() {
			@Override
			public TableCell<AbstractPad, IOMuxConfiguration> call(TableColumn<AbstractPad, IOMuxConfiguration> arg0) {
				return new TableCell<AbstractPad, IOMuxConfiguration>() {
					@Override
					public void updateItem(IOMuxConfiguration item, boolean empty) {
						super.updateItem(item, empty);
						setGraphic(null);
						if (!empty) {		
							if (getTableRow() == null || getTableRow().getItem() == null)
								return;
							Object obj = getTableRow().getItem();
							if (obj instanceof IOMux) {
								final IOMux mux = (IOMux)obj;
								if (mux.getPossibleIOMuxConfigurations() == null)
									return;
								ComboBox<IOMuxConfiguration> combo = new ComboBox<IOMuxConfiguration>();
								combo.setUserData(mux);
								// The closed combo uses a cell from the same factory, so it shows
								// the same text and image as the dropdown rows. The ListView
								// argument is not read, so null is accepted.
								combo.setButtonCell(cellFactory.call(null));
								// Add the items to the combo.
								combo.setCellFactory(cellFactory);
								combo.setItems(FXCollections.observableArrayList(mux.getPossibleIOMuxConfigurations()));
								// Preselects the pad's current configuration taken from the column
								// value.
								combo.getSelectionModel().select(item);
								// A locked mux gets a disabled combo; rows are rebuilt on refresh,
								// so unlocking through the checkbox re-enables it.
								combo.setDisable(mux.isLocked());
								combo.setOnAction(new EventHandler<ActionEvent>(){
									@Override
									public void handle(ActionEvent arg0) {
										if (updating)
											return;
										final ComboBox<IOMuxConfiguration> comboBox = (ComboBox<IOMuxConfiguration>)arg0.getSource();
										final IOMux iomux = (IOMux)comboBox.getUserData();
										// An empty selection starts no change task.
										if (comboBox.getSelectionModel().getSelectedItem() == null)
											return;
										new ChangeIOMuxTask(iomux, comboBox.getSelectionModel().getSelectedItem(), (Stage) tablePads.getScene().getWindow(), new IDesignTaskListener<Void>() {
											@Override
											public void taskSucceed(Void result) {
												// We must lock the pad in the table only after the user has changed it, because if he hits the cancel button, 
												// the pad remains unlocked.
												Platform.runLater(new Runnable() {
													@Override
													public void run() {
														iomux.setLocked(true);
														comboBox.disableProperty().set(true);
														componentInfoController.lockTemplate(true);
														if (componentsTreeViewController != null)
															componentsTreeViewController.refresh();
														tablePads.refresh();
														componentInfoController.setDesignDirty();
													}
												});
											}
											@Override
											public void taskFailed() {
												// On failure or cancel the combo goes back to the
												// configuration the mux still holds.
												restoreComboValue(comboBox, iomux);
											}
											@Override
											public void taskCancelled() {
												restoreComboValue(comboBox, iomux);			
											}
										}).executeTask(); 
									}
								});
								// Keeps the combo as wide as the column when the user resizes it.
								combo.prefWidthProperty().bind(columnPad.widthProperty());
								setGraphic(combo);
							} else if (obj instanceof ReservedPad) {
								ReservedPad pad = (ReservedPad)obj;
								// A reserved pad without a pad or a name gets no label.
								if (pad.getPad() == null || pad.getPadName() == null)
									return;
								String padString = designController.getDesign().getFormattedPadName(pad.getPad());
								Label padLabel = new Label(padString + " - " + pad.getPadName());
								padLabel.setAlignment(Pos.CENTER_LEFT);
								setGraphic(padLabel);
							}
						} else {
							setText(null);
							setGraphic(null);
						}
					}
				};
			}
		});
	}

	/**
	 * Refreshes the pads table.
	 */
	@Override
	public void refreshPadsTable() {
		// Refresh the table.
		tablePads.refresh();
	}

	/**
	 * Updates the internal items of the table. This method is useful when some 
	 * changes concerning the pads or children of the current component are made.
	 */
	public void updateTableChildren() {
		// Regenerate the information of the table.
		setComponent(component);
		// Refresh the table.
		tablePads.refresh();
	}

	/**
	 * Sets the component information controller.
	 * 
	 * @param componentInfoController The component information controller.
	 */
	public void setComponentInfoController(ComponentInformationController componentInfoController) {
		this.componentInfoController = componentInfoController;
	}

	/**
	 * Restore the value of a combo item to its last valid value.
	 * 
	 * @param combo The combo item to restore its value.
	 * @param mux The IOMux the combo was associated to.
	 */
	private void restoreComboValue(final ComboBox<IOMuxConfiguration> combo, final IOMux mux) {
		// Setting the value of a ComboBox fires its action event, so the flag makes the combo
		// handler return early instead of starting another ChangeIOMuxTask for the restored value.
		updating = true;
		combo.setValue(mux.getIOMuxConfiguration());
		updating = false;
	}

	@Override
	protected boolean validateContentsPage() {
		// This page holds no input that can be invalid.
		return true;
	}
	
}
