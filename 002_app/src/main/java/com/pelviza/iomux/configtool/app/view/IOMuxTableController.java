/*
 * Shows the active IO muxes of one component in a JavaFX table with a name column, a
 * pad-configuration column and a locked column. setComponent loads the rows; the locked column
 * draws a check box per row that sets the mux's locked flag and locks or unlocks the template
 * through componentInfoController. The pad column draws a combo box whose choice runs a
 * ChangeIOMuxTask, which locks the mux on success and restores the old value on failure or cancel.
 * A shared updating flag makes both handlers return early while values are set by code.
 * setComponentInfoController must be called before setComponent, which uses that controller
 * without a null check.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.IOMux;
import com.pelviza.iomux.api.IOMuxConfiguration;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;
import com.pelviza.iomux.configtool.app.tasks.ChangeIOMuxTask;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.util.Callback;

public class IOMuxTableController extends AbstractContentsController {

	// Variables.
	@FXML
	private TableView<IOMux> tableIOMuxes;
	@FXML
	private TableColumn<IOMux, String> columnName;
	@FXML
	private TableColumn<IOMux, IOMuxConfiguration> columnPad;
	@FXML
	private TableColumn<IOMux, Boolean> columnLocked;
	@FXML
	private AnchorPane tablePane;

	/**
	 * Receives template lock and unlock requests and dirty-marking; it is set from outside and not
	 * created here.
	 */
	private ComponentInformationController componentInfoController;

	/**
	 * The component whose muxes are listed; the pad cell factory also reads it to find the mux
	 * behind each option.
	 */
	private Component component;

	/**
	 * One factory shared by every pad combo box, for both its drop-down cells and its button cell.
	 */
	private Callback<ListView<IOMuxConfiguration>, ListCell<IOMuxConfiguration>> cellFactory;

	/**
	 * While true, the check-box and combo handlers ignore events, so values set by code do not
	 * start tasks or change locks.
	 */
	public boolean updating;

	@Override
	public void initialize() {
		AnchorPane.setBottomAnchor(tablePane, 0.0d);
		AnchorPane.setTopAnchor(tablePane, 0.0d);
		AnchorPane.setLeftAnchor(tablePane, 0.0d);
		AnchorPane.setRightAnchor(tablePane, 0.0d);

		// With no selection model, clicking a row does not select it.
		tableIOMuxes.setSelectionModel(null);

		columnName.setCellValueFactory(new PropertyValueFactory<>("name"));
		// Reads each row through the mux's IOMuxConfiguration property or getter, the same value
		// restoreComboValue reads back.
		columnPad.setCellValueFactory(new PropertyValueFactory<>("IOMuxConfiguration"));
		columnLocked.setCellValueFactory(new PropertyValueFactory<>("locked"));

		cellFactory = new Callback<ListView<IOMuxConfiguration>, ListCell<IOMuxConfiguration>>() {

			@Override
			public ListCell<IOMuxConfiguration> call(ListView<IOMuxConfiguration> listView) {
				return new ListCell<IOMuxConfiguration>(){
					@Override
					protected void updateItem(IOMuxConfiguration item, boolean empty) {
						super.updateItem(item, empty);

						if (item != null) {
							// Appends the processor pad only when present, so pad "A1" with
							// processor pad "P3" shows "A1 - P3", and with none shows "A1".
							setText(item.getPad() + (item.getProcessorPad() == null ? "" : (" - " + item.getProcessorPad())));
							// The image depends on the option's pad and on the pad currently set
							// on the mux with the option's IOMux ID, looked up in the current
							// component.
							setGraphic(new ImageView(ImagesBundle.getPadImage(designController.getDesign(),
									item.getPad(), component.getIOMux(item.getIOMuxID()).getPad())));
						} else {
							setText(null);
							setGraphic(null);
						}
					}
				};
			}
		};

		configureLockedColumn();
		configurePadColumn();
	}

	/**
	 * Sets the component whose IO muxes are displayed.
	 *
	 * @param component The component.
	 */
	public void setComponent(Component component) {
		// Items are replaced while updating is true, so events fired by rebuilt cells are ignored.
		updating = true;

		tableIOMuxes.getItems().clear();
		this.component = component;

		ObservableList<IOMux> iomuxes = null;
		if (component.getActiveIOMuxes() != null)
			iomuxes = FXCollections.observableArrayList(component.getActiveIOMuxes());
		else
			iomuxes = FXCollections.emptyObservableList();
		tableIOMuxes.setItems(iomuxes);

		componentInfoController.updateTemplateLockedStatus();

		updating = false;
	}

	/**
	 * Installs a cell factory that puts a fresh check box in each non-empty cell of the locked
	 * column.
	 */
	public void configureLockedColumn() {

		// Set CellFactory for the Locked column.
		columnLocked.setCellFactory(new Callback<TableColumn<IOMux, Boolean>, TableCell<IOMux, Boolean>>() {
			@Override
			public TableCell<IOMux, Boolean> call(TableColumn<IOMux, Boolean> param) {

				return new TableCell<IOMux, Boolean>(){ 
					@Override public void updateItem(final Boolean item, boolean empty) { 
						super.updateItem(item, empty);

						// Cells are reused, so an empty cell must drop the text and check box it
						// showed before.
						if (empty) {
							setText(null);
							setGraphic(null);
							return;
						}

						TableRow<?> row = getTableRow();
						if (row == null)
							return;

						// The whole mux is read from the row, because the cell item is only its
						// locked flag.
						IOMux iomux = (IOMux)row.getItem();
						if (iomux == null)
							return;

						// Create and add the check-box.
						final CheckBox cb = new CheckBox();
						cb.setSelected(iomux.isLocked());
						// The mux is stored on the check box so the handler gets it from the event
						// source and not from the reused cell.
						cb.setUserData(iomux);

						cb.setOnAction(new EventHandler<ActionEvent>() {
							@Override
							public void handle(ActionEvent event) {
								if (updating)
									return;
								CheckBox cb = (CheckBox)event.getSource();
								IOMux iomux = (IOMux)cb.getUserData();
								iomux.setLocked(cb.isSelected());
								if (cb.isSelected()) {
									// If locked now, lock the IOMux's template.
									componentInfoController.lockTemplate(true);
								} else {
									// If there is only one compatible IOMux template and it has just been unlocked,
									// the template should be automatically unlocked. But only if all IOMuxes are unlocked.
									// Need to iterate for each IOMux to detect if all of them are unlocked.
									if (component.getAssociatedResource().getCompatibleIOMuxTemplates(component).size() == 1) {
										boolean toUnlockTemplate = true;
										for (IOMux iom:component.getActiveIOMuxes()) {
											if (iom.isLocked()) {
												toUnlockTemplate = false;
												break;
											}
										}
										if (toUnlockTemplate)
											// If unlocked now, unlock the IOMux's template.
											componentInfoController.lockTemplate(false);
									}
								}
								// After any change, the template status, tree, table and dirty
								// flag are refreshed so every view shows the new lock state.
								componentInfoController.updateTemplateLockedStatus();
								if (componentsTreeViewController != null)
									componentsTreeViewController.refresh();
								tableIOMuxes.refresh();
								componentInfoController.setDesignDirty();
							}
						});

						setGraphic(cb);
						setAlignment(Pos.CENTER);
					} 
				}; 
			} 
		});
	}

	/**
	 * Installs a cell factory that puts a combo box of the mux's possible configurations in each
	 * pad cell.
	 */
	public void configurePadColumn() {

		// Set CellFactory for the IOMux configuration column.
		columnPad.setCellFactory(new Callback<TableColumn<IOMux, IOMuxConfiguration>, TableCell<IOMux, IOMuxConfiguration>>() {
			@Override
			public TableCell<IOMux, IOMuxConfiguration> call(TableColumn<IOMux, IOMuxConfiguration> arg0) {

				return new TableCell<IOMux, IOMuxConfiguration>(){
					@Override public void updateItem(final IOMuxConfiguration item, boolean empty) {
						super.updateItem(item, empty);
						if (empty) {
							setText(null);
							setGraphic(null);
							return;
						}

						// The old graphic is cleared before the early returns, so a reused cell
						// never keeps a combo box from another row.
						setGraphic(null);
						TableRow<?> row = getTableRow();
						if (row == null)
							return;

						IOMux iomux = (IOMux)row.getItem();
						if (iomux == null)
							return;

						if (iomux.getPossibleIOMuxConfigurations() == null)
							return;

						// Create and add the combo box.
						final ComboBox<IOMuxConfiguration> cb = new ComboBox<IOMuxConfiguration>();
						cb.setUserData(iomux);
						cb.setButtonCell(cellFactory.call(null));
						cb.setCellFactory(cellFactory);
						cb.setItems(FXCollections.observableArrayList(iomux.getPossibleIOMuxConfigurations()));
						// The current configuration is selected before the action handler is
						// attached, so this selection starts no task.
						cb.getSelectionModel().select(item);
						// A locked mux's configuration can't be changed from the table.
						cb.setDisable(iomux.isLocked());
						cb.setOnAction(new EventHandler<ActionEvent>() {
							@Override
							public void handle(ActionEvent event) {
								// Do not execute the actions in case the combo box entry is set programmatically.
								if (updating) return;
								// Get event source (combo box) and IO mux.
								final ComboBox<IOMuxConfiguration> cb = (ComboBox<IOMuxConfiguration>) event.getSource();
								final IOMux iomux = (IOMux)cb.getUserData();
								IOMuxConfiguration newIOMuxConfig = cb.getSelectionModel().getSelectedItem();
								// Ignores a cleared selection, so no task runs with a null
								// configuration.
								if (newIOMuxConfig == null)
									return;

								// The table's window is passed to the task as its owner stage; the
								// listener below gets the outcome.
								new ChangeIOMuxTask(iomux, cb.getSelectionModel().getSelectedItem(),
										(Stage) tableIOMuxes.getScene().getWindow(), new IDesignTaskListener<Void>() {
									@Override
									public void taskSucceed(Void result) {
										// The success work is posted to the JavaFX application
										// thread because it changes controls and the table.
										Platform.runLater(new Runnable() {
											@Override
											public void run() {
												// A successful change locks the mux and disables its
												// combo box, matching the check box after the
												// refresh.
												iomux.setLocked(true);
												cb.disableProperty().set(true);
												// Lock the IOMux's template.
												componentInfoController.lockTemplate(true);
												if (componentsTreeViewController != null)
													componentsTreeViewController.refresh();
												tableIOMuxes.refresh();
												componentInfoController.setDesignDirty();
											}
										});
									}

									@Override
									public void taskFailed() {
										restoreComboValue(cb, iomux);
									}

									@Override
									public void taskCancelled() {
										restoreComboValue(cb, iomux);
									}
								}).executeTask();

							}
						});
						// Keeps the combo box as wide as the pad column when the column is
						// resized.
						cb.prefWidthProperty().bind(columnPad.widthProperty());
						setGraphic(cb);
					} 
				}; 
			} 
		});
	}

	@Override
	protected boolean validateContentsPage() {
		// The page has nothing to check, so it is always valid.
		return true;
	}

	/**
	 * Refreshes the IO muxes table.
	 */
	public void refreshIOMuxTable() {
		tableIOMuxes.refresh();
	}

	/**
	 * Updates the displayed tables children if necessary.
	 */
	public void updateTableChildren() {
		// Reloads rows from the same component, so setComponent must have run once before this.
		setComponent(component);
		tableIOMuxes.refresh();
	}
	
	public void setComponentInfoController(ComponentInformationController componentInfoController) {
		this.componentInfoController = componentInfoController;
	}

	/**
	 * Restores the I/O mux pad combo box value to the last pad configured when the change fails or is canceled.
	 *
	 * @param comboBox The combo box to restore.
	 * @param iomux The I/O mux whose value to restore.
	 */
	private void restoreComboValue(ComboBox<IOMuxConfiguration> comboBox, IOMux iomux) {
		// setValue fires the combo's action handler, and updating makes it ignore this restore so
		// no new change task starts.
		updating = true;
		comboBox.setValue(iomux.getIOMuxConfiguration());
		updating = false;
	}
}
