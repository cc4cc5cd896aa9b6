package com.pelviza.iomux.configtool.app.view.graphic;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.IOMux;
import com.pelviza.iomux.api.ReservedPadResource;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.models.PadCombination;
import javafx.scene.control.skin.TableHeaderRow;

import java.util.Comparator;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;

import org.controlsfx.control.PopOver;

/**
 * FXML Controller class used for the pad details popup.
 *
 */
public class PadDetailsController {
	// Pad status constants.
	public static final int PAD_STATUS_FREE = 0;
	public static final int PAD_STATUS_USED = 1;
	public static final int PAD_STATUS_RESERVED = 2;

	// Constants.
	private static final String STYLE_SELECTED_COMBINATION = "selected-combination";
	private static final String STYLE_PAD_FREE = "pin";
	private static final String STYLE_PAD_USED = "pin-used";
	private static final String STYLE_PAD_RESERVED = "pin-reserved";
	
	/**
	 * Percentages of the table width that bind each column's maximum width; the four add up
	 * to 100.
	 */
	private static final int COLUMN_WIDTH_ICON = 7;
	private static final int COLUMN_WIDTH_COMPONENT = 26;
	private static final int COLUMN_WIDTH_RESOURCE = 37;
	private static final int COLUMN_WIDTH_PAD_LINE = 30;
	
	// Variables.
	@FXML private TableView<PadCombination> padCombinationsTable;
	@FXML private TableColumn<PadCombination, Image> iconColumn;
	@FXML private TableColumn<PadCombination, String> componentColumn;
	@FXML private TableColumn<PadCombination, String> resourceColumn;
	@FXML private TableColumn<PadCombination, String> padLineColumn;
	@FXML private Label titleLabel;
	@FXML private Label padStatusLabel;
	@FXML private Label availableLabel;
	@FXML private Label reservedGroupLabel;
	@FXML private ImageView closeImage;
	@FXML private StackPane contentPane;
	@FXML private VBox reservedBox;
	@FXML private VBox iomuxesBox;

	@FXML private Circle padCircle;

	private ObservableList<PadCombination> padCombinationsList = FXCollections.observableArrayList();

	private Design design;

	private PopOver padDetailsPopOver;

	@SuppressWarnings("unchecked")
	@FXML
	private void initialize() {
		// Configure close image view.
		closeImage.opacityProperty().bind(Bindings.createDoubleBinding(() -> {
			return closeImage.hoverProperty().get() ? 0.7 : 1.0;
		}, closeImage.hoverProperty()));
		// setPopOver must have been called before the close icon can be clicked.
		closeImage.setOnMouseClicked(event -> padDetailsPopOver.hide());

		// Set the maximum width of all columns.
		iconColumn.maxWidthProperty().bind(padCombinationsTable.widthProperty().multiply(COLUMN_WIDTH_ICON / 100.0));
		componentColumn.maxWidthProperty().bind(padCombinationsTable.widthProperty().multiply(COLUMN_WIDTH_COMPONENT / 100.0));
		resourceColumn.maxWidthProperty().bind(padCombinationsTable.widthProperty().multiply(COLUMN_WIDTH_RESOURCE / 100.0));
		padLineColumn.maxWidthProperty().bind(padCombinationsTable.widthProperty().multiply(COLUMN_WIDTH_PAD_LINE / 100.0));

		// Set the cell value factories.
		iconColumn.setCellValueFactory(data -> data.getValue().iconProperty());
		componentColumn.setCellValueFactory(data -> data.getValue().componentNameProperty());
		resourceColumn.setCellValueFactory(data -> data.getValue().resourceNameProperty());
		padLineColumn.setCellValueFactory(data -> data.getValue().padLineNameProperty());

		configureIconColumnDisplay();

		// Set the row factory in order to apply the corresponding style.
		padCombinationsTable.setRowFactory(tableView -> new TableRow<PadCombination>() {
			@Override
			protected void updateItem(PadCombination item, boolean empty) {
				super.updateItem(item, empty);
				// Rows are recycled, so the highlight must also be removed when a row becomes
				// empty or shows a combination not in use; otherwise a reused row keeps a stale
				// highlight.
				if (item != null && !empty && isCombinationInUse(item)) {
					// The contains check keeps the class from being added twice, since a style
					// class list accepts duplicates.
					if (!getStyleClass().contains(STYLE_SELECTED_COMBINATION)) 
						getStyleClass().add(STYLE_SELECTED_COMBINATION);
				} else if (getStyleClass().contains(STYLE_SELECTED_COMBINATION)) {
					getStyleClass().remove(STYLE_SELECTED_COMBINATION);
				}
			}
		});

		// Prevent the user from reordering the columns.
		padCombinationsTable.skinProperty().addListener((observable, oldValue, newValue) -> {
			// The header row exists only once a skin is installed, so the lookup waits for the
			// skin; any change to reordering is immediately set back to false.
			TableHeaderRow header = (TableHeaderRow) padCombinationsTable.lookup("TableHeaderRow");
			header.reorderingProperty().addListener((obs, oldVal, newVal) -> header.setReordering(false));
		});

		// Set the table items and disable the table selection.
		padCombinationsTable.setItems(padCombinationsList);
		// With no selection model, rows cannot be selected; the only highlight comes from the row
		// style class.
		padCombinationsTable.setSelectionModel(null);
		padCombinationsTable.setPlaceholder(
				new Label(IOMuxConfigToolAddon.getLocalizedString("graphic_view.details.no_muxes")));
		
		availableLabel.setText(String.format("- %s",
				IOMuxConfigToolAddon.getLocalizedString("graphic_view.details.available_muxes")));
	}

	/**
	 * Adds the provided pad combination to the list of combinations shown in the
	 * pad details.
	 * 
	 * @param padCombination The pad combination to add.
	 * 
	 * @see #setPadCombinations(List)
	 */
	public void addPadCombination(PadCombination padCombination) {
		// Add the combination and sort the list in the alphabetical order.
		padCombinationsList.add(padCombination);
		// Sort before scrolling, since the scroll target is the first in-use combination in sorted
		// order.
		sortPadCombinationsList();
		// Scroll the table.
		updateTableScroll();
	}

	/**
	 * Sets the provided pad combinations as the list of combinations
	 * shown in the pad details.
	 * 
	 * @param padCombinations The combinations to set.
	 * 
	 * @see #addPadCombination(PadCombination)
	 */
	public void setPadCombinations(List<PadCombination> padCombinations) {
		// A null list leaves the table empty, showing the no-muxes placeholder, and skips sorting
		// and scrolling.
		padCombinationsList.clear();
		if (padCombinations != null) {
			padCombinationsList.addAll(padCombinations);
			// Sort the list in the alphabetical order.
			sortPadCombinationsList();

			// Scroll the table.
			updateTableScroll();
		}
	}

	/**
	 * Sets the design of this pad details controller.
	 * 
	 * @param design The design to set.
	 */
	public void setDesign(Design design) {
		// Must be set before combinations are added or rows are drawn, because sorting, scrolling
		// and row styling all call isCombinationInUse, which iterates this design's components.
		this.design = design;
	}

	/**
	 * Sets the pop over of this pad details controller.
	 * 
	 * @param popOver The pop over to set.
	 */
	public void setPopOver(PopOver popOver) {
		this.padDetailsPopOver = popOver;
	}

	/**
	 * Sets the title to be used for this pad details.
	 * 
	 * @param title The title to set.
	 */
	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	/**
	 * Sets the status of the pad represented by this pad details.
	 * 
	 * @param status The pad status.
	 */
	public void setPadStatus(int status) {
		// Hide all styles from the pad.
		if (padCircle.getStyleClass().contains(STYLE_PAD_FREE))
			padCircle.getStyleClass().remove(STYLE_PAD_FREE);
		if (padCircle.getStyleClass().contains(STYLE_PAD_USED))
			padCircle.getStyleClass().remove(STYLE_PAD_USED);
		if (padCircle.getStyleClass().contains(STYLE_PAD_RESERVED))
			padCircle.getStyleClass().remove(STYLE_PAD_RESERVED);

		// Set the selected style to the pad and update labels.
		switch (status) {
		case PAD_STATUS_FREE:
			padCircle.getStyleClass().add(STYLE_PAD_FREE);
			padStatusLabel.setText(IOMuxConfigToolAddon.getLocalizedString("graphic_view.details.free"));
			availableLabel.setVisible(true);
			setIOMuxesTableVisible(true);
			break;
		case PAD_STATUS_USED:
			padCircle.getStyleClass().add(STYLE_PAD_USED);
			padStatusLabel.setText(IOMuxConfigToolAddon.getLocalizedString("graphic_view.details.used"));
			availableLabel.setVisible(true);
			setIOMuxesTableVisible(true);
			break;
		case PAD_STATUS_RESERVED:
			padCircle.getStyleClass().add(STYLE_PAD_RESERVED);
			padStatusLabel.setText(IOMuxConfigToolAddon.getLocalizedString("graphic_view.details.reserved"));
			// Reserved pads hide the mux list and show the reserved group instead.
			availableLabel.setVisible(false);
			setIOMuxesTableVisible(false);
			break;
		// Any other value leaves the circle with no status style, because all three were removed
		// above, and leaves the labels unchanged.
		default:
			break;
		}
	}

	/**
	 * Sets the reserved group name to this pad details
	 *
	 * @param reservedGroup The reserved group name to set.
	 */
	public void setReservedGroup(String reservedGroup) {
		// A null group is shown as "-".
		reservedGroupLabel.setText(reservedGroup != null ? reservedGroup : "-");
	}

	/**
	 * Checks if the provided pad combination is currently in use somewhere in
	 * the design.
	 * 
	 * @param padCombination The pad combination to check.
	 * 
	 * @return {@code true} if the provided pad combination is currently in use,
	 *         {@code false} otherwise.
	 */
	private boolean isCombinationInUse(PadCombination padCombination) {
		// Iterate the components to check if the pad combination is in use.
		for (Component component : design.getComponents()) {
			// Check if the combination belongs to the current component.
			if (component.getID().equals(padCombination.getComponent().getID()) && 
					component.getAssociatedResource().equals(padCombination.getResource())) {
				// Get the specific IOMux from the component.
				IOMux iomux = padCombination.getIomux() == null ? 
						null : component.getIOMux(padCombination.getIomux().getID());

				// A combination is in use when its component's IOMux with the same ID is enabled
				// and assigned to this exact pad; a null pad counts as not assigned.
				if (iomux != null && iomux.isEnabled() && iomux.getPad() != null &&
						iomux.getPad().equals(padCombination.getPadName())) {
					// Combination IOMux is in use for the same pad configured.
					return true;
				} else if (padCombination.getResource().hasReservedPadResources()) {
					// Check if the reserved pad 'is' the combination pad.
					for (ReservedPadResource reservedPad : padCombination.getResource().getReservedPads()) {
						// Reached when the IOMux check fails, including combinations with no
						// IOMux: a reserved pad of the same resource with the combination's pad
						// name also counts as in use.
						if (reservedPad.getPad().equals(padCombination.getPadName()))
							return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Sets the icon column cell factory to display the image in the cell.
	 */
	private void configureIconColumnDisplay() {
		// Each cell gets its own ImageView, reused across updates, because a node can have only
		// one parent at a time.
		iconColumn.setCellFactory(column -> {
			ImageView imageView = new ImageView();
			// The icon fits inside a 16 by 16 box; with the ratio preserved, a 32 by 16 image is
			// shown as 16 by 8.
			imageView.setFitWidth(16);
			imageView.setFitHeight(16);
			imageView.setPreserveRatio(true);
			
			return new TableCell<PadCombination, Image>() {
				@Override
				protected void updateItem(Image image, boolean empty) {
					super.updateItem(image, empty);
					setAlignment(Pos.CENTER);
					// Clearing the graphic keeps a recycled or emptied cell from showing the
					// previous icon.
					if (empty || image == null) {
						setText(null);
						setGraphic(null);
					} else {
						imageView.setImage(image);
						setText(null);
						setGraphic(imageView);
					}
				}
			};
		});
	}

	/**
	 * Sorts the internal pad combinations list in the alphabetical order.
	 */
	private void sortPadCombinationsList() {
		padCombinationsList.sort(new Comparator<PadCombination>() {
			@Override
			public int compare(PadCombination pc1, PadCombination pc2) {
				// Order follows PadCombination.toString with case-sensitive String comparison, so
				// upper-case names sort before lower-case ones.
				return pc1.toString().compareTo(pc2.toString());
			}
		});
	}

	/**
	 * Scrolls the pad combinations table to the target combination.
	 */
	private void updateTableScroll() {
		// Check if we need to scroll the table to the initial position.
		if (padCombinationsList.size() > 0)
			padCombinationsTable.scrollTo(0);

		// Scroll to the first combination being used.
		for (PadCombination padCombination : padCombinationsList) {
			// With no combination in use, the table stays at the top it was just scrolled to;
			// otherwise only the first match in sorted order is brought into view.
			if (isCombinationInUse(padCombination)) {
				padCombinationsTable.scrollTo(padCombination);
				break;
			}
		}
	}
	
	/**
	 * Makes the IOMuxes table visible or not, which is always opposed to the
	 * reserved group information. That is, if this method is invoked with 
	 * {@code true}, then IOMuxes table will be visible and reserved group
	 * information invisible. Alternatively, if this method is invoked with
	 * {@code false}, then IOMuxes table will be invisible and reserved 
	 * group information visible instead, since the reserved pad IOMux
	 * resources will not be shown in the IOMux table.
	 * <p>
	 * That way, when a reserved pad is detailed the reserved group information
	 * is always visible, whereas inactive or active pads will always display
	 * the IOMuxes table.
	 * 
	 * @param visible {@code true} to make IOMuxes table visible (hiding the
	 *                            reserved group information), {@code false}
	 *                            to make the reserved group info visible (and
	 *                            hiding the IOMuxes table).
	 */
	private void setIOMuxesTableVisible(boolean visible) {
		// Bring the box to be shown to the front.
		if (visible)
			iomuxesBox.toFront();
		else 
			reservedBox.toFront();
		
		iomuxesBox.setVisible(visible);
		reservedBox.setVisible(!visible);
		
		// Unmanaged boxes take no layout space, so the hidden box does not size the pane; the
		// toFront call above decides which box is on top in the stack.
		iomuxesBox.setManaged(visible);
		reservedBox.setManaged(!visible);
	}
}
