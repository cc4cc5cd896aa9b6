package com.pelviza.iomux.configtool.app.view.graphic;

import com.pelviza.efx.uicomponents.models.ZoomableScrollPane;
import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentResource;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.IOMux;
import com.pelviza.iomux.api.IOMuxConfiguration;
import com.pelviza.iomux.api.IOMuxResource;
import com.pelviza.iomux.api.IOMuxTemplate;
import com.pelviza.iomux.api.ReservedPadResource;
import com.pelviza.iomux.api.exceptions.ResourcesNotParsedException;
import com.pelviza.iomux.api.models.DesignLayout;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.models.GraphicModuleInfo;
import com.pelviza.iomux.configtool.app.models.PadCombination;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;

import org.controlsfx.control.PopOver;

/**
 * Controller for the Module layout viewer.
 */
@SuppressWarnings("unchecked")
public class ModuleController {
	
	// CONSTANTS ---------------------------------------------------------------
	
	private static final String CLASS_BACK_PANE = "back-pane";
	private static final String CLASS_PIN = "pin";
	private static final String CLASS_CASTELLATED_PIN = "cpin";
	private static final String CLASS_HIGHLIGHT = "pin-highlight";
	private static final String CLASS_USED = "pin-used";
	private static final String CLASS_RESERVED = "pin-reserved";
	private static final String CLASS_PAD_NAME = "pin-name";
	private static final String CLASS_TRIANGLE = "pin-triangle";
	private static final String CLASS_TRIANGLE_DARK = "pin-triangle-dark";
	private static final String CLASS_MODULE_NAME = "module-name";
	
	private static final String PIN_NAME_TEMPLATE = "%s_%s";
	public static final String PIN_NAME_CPAD = "CPAD";
	/**
	 * "CPAD_" prefix used for the extra map keys of castellated pads.
	 */
	public static final String PIN_NAME_CPAD_PREFIX = String.format("%s_", PIN_NAME_CPAD);
	
	/**
	 * Row letters. I, O, Q, S, X and Z are not used.
	 */
	private static final String[] ROW_CHARS = {"A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "R", "T", "U", "V", "W", "Y"};
	
	private static final String FXML_PAD_DETAILS = "/com/pelviza/iomux/configtool/app/view/graphic/PadDetailsLayout.fxml";
	
	/**
	 * Milliseconds between blink ticks.
	 */
	private static final int BLINK_PERIOD = 300;
	
	// Sides.
	private static final int SIDE_LEFT = 0;
	private static final int SIDE_BOTTOM = 1;
	private static final int SIDE_RIGHT = 2;
	private static final int SIDE_TOP = 3;
	
	/**
	 * Margins are counted in grid cells around the logo box. Rings layouts multiply them by
	 * IMAGE_HOLE_MARGIN_RING.
	 */
	private static final int IMAGE_HOLE_MARGIN = 1;
	private static final int IMAGE_HOLE_MARGIN_RING = 2;
	
	private static final String FONT_FAMILY_MONO = "Monospaced";
	
	// VARIABLES ---------------------------------------------------------------
	
	@FXML
	private AnchorPane modulePane;
	
	private GraphicModuleInfo graphicModuleInfo;
	
	private DoubleProperty pinRadiusProperty = new SimpleDoubleProperty();
	private DoubleProperty pinWidthProperty = new SimpleDoubleProperty();
	
	private BooleanProperty padNamesVisibleProperty = new SimpleBooleanProperty(true);
	
	private ObjectExpression<Font> gridFontTracking;
	
	private Map<String, Node> pads = new HashMap<>();
	
	private List<Node> highlightedPads = new ArrayList<>();
	private List<Node> reservedPads = new ArrayList<>();
	private List<Node> usedPads = new ArrayList<>();
	
	private java.util.Timer highlightTimer;
	
	// Pad details pop over.
	private PopOver padDetailsPopOver = null;
	private PadDetailsController padDetailsController;
	
	private Design design;
	private Map<String, List<PadCombination>> padsFunctionMap = new HashMap<>();
	
	private ZoomableScrollPane zoomPane;
	private GraphicViewController graphicViewController;
	
	// CONSTRUCTORS ------------------------------------------------------------
	
	/**
	 * Constructor.
	 *
	 * @param graphicModuleInfo      Module to be shown.
	 * @param design                 The design.
	 * @param graphicViewController  The graphic view controller.
	 *
	 * @see GraphicModuleInfo
	 * @see GraphicViewController
	 */
	public ModuleController(GraphicModuleInfo graphicModuleInfo, Design design, GraphicViewController graphicViewController) {
		this.graphicModuleInfo = graphicModuleInfo;
		this.design = design;
		this.graphicViewController = graphicViewController;
		populatePadsFunctionMap();
	}
	
	// METHODS -----------------------------------------------------------------
	
	@FXML
	private void initialize() {
		// Pin width is the pane's preferred width divided by the pad column count, with label
		// columns not counted. For example, 600 px over 20 columns gives 30 px cells, a 15 px
		// radius and an 18.75 px grid font.
		pinRadiusProperty.bind(modulePane.prefWidthProperty().divide(graphicModuleInfo.getColumns()).divide(2));
		pinWidthProperty.bind(modulePane.prefWidthProperty().divide(graphicModuleInfo.getColumns()));
		
		gridFontTracking = Bindings.createObjectBinding(() -> Font.font(pinWidthProperty.get() / 1.6), pinWidthProperty);
	}
	
	/**
	 * Sets the pin status as reserved or not.
	 *
	 * @param padName The name of the pin.
	 * @param reserved {@code true} if the pin must be highlighted as reserved, {@code false} otherwise.
	 */
	public void setPadReserved(String padName, boolean reserved) {
		// Unknown pad names are ignored. The style class and reservedPads are kept in step, and
		// repeating a call changes nothing.
		Node pad = pads.get(padName);
		if (pad == null)
			return;
		
		// Depending on the reserved param we add or remove the reserved class to the pad.
		if (reserved) {
			if (!pad.getStyleClass().contains(CLASS_RESERVED)) pad.getStyleClass().add(CLASS_RESERVED);
			if (!reservedPads.contains(pad)) reservedPads.add(pad);
		} else {
			if (pad.getStyleClass().contains(CLASS_RESERVED)) pad.getStyleClass().remove(CLASS_RESERVED);
			if (reservedPads.contains(pad)) reservedPads.remove(pad);
		}
	}
	
	/**
	 * Clears all the reserved pads highlights.
	 */
	public void clearReservedPads() {
		reservedPads.clear();
		for (Node pad : pads.values())
			if (pad.getStyleClass().contains(CLASS_RESERVED))
				pad.getStyleClass().remove(CLASS_RESERVED);
	}
	
	/**
	 * Sets the pin status as used or not.
	 *
	 * @param padName The name of the pin.
	 * @param used {@code true} if the pin must be highlighted as used, {@code false} otherwise.
	 */
	public void setPadUsed(String padName, boolean used) {
		// Unknown pad names are ignored. The style class and usedPads are kept in step, and
		// repeating a call changes nothing.
		Node pad = pads.get(padName);
		if (pad == null)
			return;
		
		// Depending on the used param we add or remove the used class to the pad.
		if (used) {
			if (!pad.getStyleClass().contains(CLASS_USED)) pad.getStyleClass().add(CLASS_USED);
			if (!usedPads.contains(pad)) usedPads.add(pad);
		} else {
			if (pad.getStyleClass().contains(CLASS_USED)) pad.getStyleClass().remove(CLASS_USED);
			if (usedPads.contains(pad)) usedPads.remove(pad);
		}
	}
	
	/**
	 * Clears all the used pads highlights.
	 */
	public void clearUsedPads() {
		usedPads.clear();
		for (Node pad : pads.values())
			if (pad.getStyleClass().contains(CLASS_USED))
				pad.getStyleClass().remove(CLASS_USED);
	}
	
	/**
	 * Highlight the given pad with a blink animation.
	 *
	 * @param padName The name of the pin.
	 *
	 * @see #unhighlightPads()
	 */
	public void highlightPad(String padName) {
		Node pad = pads.get(padName);
		if (pad == null)
			return;
		
		if (!highlightedPads.contains(pad))
			highlightedPads.add(pad);
		
		if (highlightTimer != null)
			return;
		
		// A new Timer starts a non-daemon thread that runs until unhighlightPads cancels it.
		highlightTimer = new java.util.Timer();
		// One timer serves all highlighted pads, so pads added while it runs join the same blink.
		// The timer thread only queues work; style classes and the flag change on the JavaFX
		// thread.
		highlightTimer.schedule(new TimerTask() {
			boolean highlighted = false;
			
			@Override
			public void run() {
				Platform.runLater(() -> {
							// Highlight if necessary, otherwise remove highlight.
							for (Node highlightedPad : highlightedPads) {
								if (highlighted && !highlightedPad.getStyleClass().contains(CLASS_HIGHLIGHT)) {
									highlightedPad.getStyleClass().add(CLASS_HIGHLIGHT);
								} else if (!highlighted && highlightedPad.getStyleClass().contains(CLASS_HIGHLIGHT)) {
									highlightedPad.getStyleClass().remove(CLASS_HIGHLIGHT);
								}
							}
							// Each tick flips the state, so pads are lit for 300 ms and dark for
							// 300 ms. The first tick only clears.
							highlighted = !highlighted;
						}
				);
			}
		}, 0, BLINK_PERIOD);
	}
	
	/**
	 * Un-highlight all highlighted pads.
	 */
	public void unhighlightPads() {
		if (highlightTimer != null) {
			highlightTimer.cancel();
			highlightTimer = null;
		}
		
		for (Node pad : highlightedPads) {
			if (pad.getStyleClass().contains(CLASS_HIGHLIGHT))
				pad.getStyleClass().remove(CLASS_HIGHLIGHT);
		}
		highlightedPads.clear();
	}
	
	/**
	 * Make the reserved pads visible or invisible.
	 *
	 * @param visible To make them visible or invisible.
	 */
	public void setReservedPadsVisible(boolean visible) {
		for (Node reservedPad : reservedPads) {
			// Only pads in the list at this moment are dimmed to 20% and made click-through; pads
			// reserved later keep full opacity until this is called again. Pad names follow the
			// pad, since their opacity is bound to it.
			reservedPad.setOpacity(visible ? 1 : 0.2);
			reservedPad.setMouseTransparent(!visible);
		}
	}
	
	/**
	 * Make the used pads visible or invisible.
	 *
	 * @param visible To make them visible or invisible.
	 */
	public void setUsedPadsVisible(boolean visible) {
		for (Node usedPad : usedPads) {
			usedPad.setOpacity(visible ? 1 : 0.2);
			usedPad.setMouseTransparent(!visible);
		}
	}
	
	/**
	 * Shows or hides the pad names depending on the parameter.
	 *
	 * @param visible {@code true} to make the pad names visible, {@code false} to hide them.
	 */
	public void setNamesVisible(boolean visible) {
		padNamesVisibleProperty.set(visible);
	}
	
	/**
	 * Sets the {@code ZoomableScrollPane} where the module reside.
	 *
	 * @param pane The {@code ZoomableScrollPane}.
	 */
	public void setZoomPane(ZoomableScrollPane pane) {
		zoomPane = pane;
	}
	
	/**
	 * Draws the module on screen.
	 */
	public void drawModule() {
		// setZoomPane must be called before this, because every pad name text binds to the zoom
		// pane's scale. Nothing is drawn for a module with no rows or no columns.
		if (graphicModuleInfo == null
				|| graphicModuleInfo.getRows() < 1
				|| graphicModuleInfo.getColumns() < 1)
			return;
		
		boolean castellated = design.getDesignLayout().isCastellated();
		// Grid row and column 0 hold labels. A castellated layout adds one more trailing row and
		// column for the right and bottom numbers. Pad (i, j) goes in cell (j + 1, i + 1).
		int columns = graphicModuleInfo.getColumns() + (castellated ? 2 : 1);
		int rows = graphicModuleInfo.getRows() + (castellated ? 2 : 1);
		
		// When setShowDelay is unavailable, the tooltip constructor mode is set to 1 while this
		// method creates tooltips and back to 0 at the end; the two calls must stay paired.
		if (!supportsTootltipShowDelay())
			IOMuxConfigToolAddon.setTooltipsConstructorMode(1);
		
		GridPane gridPane = new GridPane();
		gridPane.setSnapToPixel(false);
		
		// Create pads grid.
		for (int row = 0; row < rows; row++) {
			// Create the row constraints to center the pads.
			RowConstraints rowConstraints = new RowConstraints();
			rowConstraints.setMinHeight(5);
			rowConstraints.setFillHeight(true);
			// The preferred height tracks the pin width, so cells stay square.
			rowConstraints.prefHeightProperty().bind(pinWidthProperty);
			
			// Vertical align depending on the castellated boolean.
			if (row == 1 && graphicModuleInfo.hasCastellatedPads()
					|| (row == rows - 1 && graphicModuleInfo.hasCastellatedPads() && castellated)) {
				// Castellated pad rows push their pads to the outer edge of the cell, and label
				// rows hug the pads. Grid row 1 is the top pad row, row getRows() is the bottom
				// pad row, and rows - 1 is the bottom label row of a castellated layout.
				rowConstraints.setValignment(VPos.TOP);
			} else if (row == 0
					|| (row == graphicModuleInfo.getRows() && graphicModuleInfo.hasCastellatedPads())) {
				rowConstraints.setValignment(VPos.BOTTOM);
			} else {
				rowConstraints.setValignment(VPos.CENTER);
			}
			
			gridPane.addRow(row);
			gridPane.getRowConstraints().add(rowConstraints);
			
			for (int col = 0; col < columns; col++) {
				// Column constraints are created only once, while the first row is built.
				if (row == 0) {
					// Create the column constraints to center the pads.
					ColumnConstraints columnConstraints = new ColumnConstraints();
					columnConstraints.setMinWidth(5);
					columnConstraints.setFillWidth(true);
					columnConstraints.prefWidthProperty().bind(pinWidthProperty);
					// Align the cells depending on the pad position.
					if (col == 1 && graphicModuleInfo.hasCastellatedPads()) {
						// The first and last pad columns push castellated pads to the outer edge
						// of their cells.
						columnConstraints.setHalignment(HPos.LEFT);
					} else if (col == graphicModuleInfo.getColumns() && graphicModuleInfo.hasCastellatedPads()) {
						columnConstraints.setHalignment(HPos.RIGHT);
					} else {
						columnConstraints.setHalignment(HPos.CENTER);
					}
					gridPane.addColumn(col);
					gridPane.getColumnConstraints().add(columnConstraints);
				}
			}
		}
		
		// Paint the back of the PCB.
		Pane backPane = new Pane();
		backPane.getStyleClass().add(CLASS_BACK_PANE);
		// The back pane spans only the pad cells, not the labels. A module one pad wide or tall
		// gets no back pane.
		if (graphicModuleInfo.getRows() > 1 && graphicModuleInfo.getColumns() > 1)
			gridPane.add(backPane, 1, 1, graphicModuleInfo.getColumns(), graphicModuleInfo.getRows());
		
		// Paint the hole image if necessary.
		if (design.getDesignLayout().isRings() || graphicModuleInfo.hasHole()) {
			// Sizes are counted in grid cells. A rings layout uses the area left inside the rings;
			// otherwise the inclusive hole bounds are used.
			double width = design.getDesignLayout().isRings() ?
					graphicModuleInfo.getColumns() - ((DesignLayout.RingsDesignLayout) design.getDesignLayout()).getNumberOfRings() * 2
					: (graphicModuleInfo.getColumnsHole()[1] - graphicModuleInfo.getColumnsHole()[0] + 1);
			double height = design.getDesignLayout().isRings() ?
					graphicModuleInfo.getRows() - ((DesignLayout.RingsDesignLayout) design.getDesignLayout()).getNumberOfRings() * 2
					: (graphicModuleInfo.getRowsHole()[1] - graphicModuleInfo.getRowsHole()[0] + 1);
			
			// Remove the marging to the pane and round down the width and the height.
			width -= IMAGE_HOLE_MARGIN * 2 * (design.getDesignLayout().isRings() ? IMAGE_HOLE_MARGIN_RING : 1);
			// The margin is one cell per side, doubled for rings. Example: 20 columns and 3 rings
			// leave 14 cells, and subtracting 4 margin cells gives a width of 10. The box then
			// starts at grid column 2 + 3 + 1 = 6, leaving cells 4 and 5 free on the left and 16
			// and 17 on the right.
			height -= IMAGE_HOLE_MARGIN * 2 * (design.getDesignLayout().isRings() ? IMAGE_HOLE_MARGIN_RING : 1);
			
			// Create box and add elements.
			VBox box = new VBox();
			box.spacingProperty().bind(pinWidthProperty);
			box.setAlignment(Pos.CENTER);
			
			// Add the Digi logo.
			Image image = ImagesBundle.getResourcesImage("digi_logo_white.png");
			// The dimension that would overflow first at the image's own ratio is bound to half
			// the box span in that direction, so the logo fits both ways.
			double imageRatio = image.getWidth() / image.getHeight();
			double paneRatio = width / height;
			ImageView imageView = new ImageView();
			// Zero fit sizes leave the image at its natural size until one of the bindings below
			// takes over.
			imageView.setFitWidth(0);
			imageView.setFitHeight(0);
			imageView.setPreserveRatio(true);
			imageView.setImage(image);
			
			if (paneRatio >= 1) { // Landscape or square pane.
				if (imageRatio >= paneRatio) { // Landscape or square image (adjust based on width).
					imageView.fitWidthProperty().bind(pinWidthProperty.multiply(width).multiply(0.5f));
				} else { // Portrait image (adjust based on height).
					imageView.fitHeightProperty().bind(pinWidthProperty.multiply(height).multiply(0.5f));
				}
			} else {
				if (imageRatio <= paneRatio) { // Portrait or square image (adjust based on height).
					imageView.fitHeightProperty().bind(pinWidthProperty.multiply(height).multiply(0.5f));
				} else { // Landscape image (adjust based on width).
					imageView.fitWidthProperty().bind(pinWidthProperty.multiply(width).multiply(0.5f));
				}
			}
			
			// Add label.
			Label label = new Label(design.getPlatform().getName());
			label.setWrapText(true);
			label.getStyleClass().add(CLASS_MODULE_NAME);
			// The module name font is one eleventh of the box width.
			label.fontProperty().bind(Bindings.createObjectBinding(() -> Font.font(box.getWidth() / 11),
					box.widthProperty()));
			label.setTextAlignment(TextAlignment.CENTER);
			
			box.getChildren().addAll(imageView, label);
			
			// Add VBox in the grid pane.
			gridPane.add(box,
					(design.getDesignLayout().isRings() ? 2 : 1) +
							(design.getDesignLayout().isRings() ?
									((DesignLayout.RingsDesignLayout) design.getDesignLayout()).getNumberOfRings() + 1
									: graphicModuleInfo.getColumnsHole()[0] + (graphicModuleInfo.hasCastellatedPads() ? 1 : 0)),
					(design.getDesignLayout().isRings() ? 2 : 1) +
							(design.getDesignLayout().isRings() ?
									((DesignLayout.RingsDesignLayout) design.getDesignLayout()).getNumberOfRings() + 1
									: graphicModuleInfo.getRowsHole()[0] + (graphicModuleInfo.hasCastellatedPads() ? 1 : 0)),
					(int) width, (int) height);
		}
		
		// Add grid labels.
		switch (design.getDesignLayout().getLayoutType()) {
			// Labels follow the same counterclockwise order as the CPAD names and skip the same
			// positions, so each number matches its pad's CPAD number.
			case CASTELLATED_PADS_DESIGN: {
				// Pads are numbered consecutively counterclockwise around the module.
				int cont = 1;
				
				// Iterate the rows of the grid.
				for (int i = 1; i < rows; i++) {
					if (shouldSkipPad((i - 1), 0))
						continue;
					Text text = new Text(String.valueOf(cont));
					text.fontProperty().bind(gridFontTracking);
					text.translateXProperty().bind(pinWidthProperty.divide(2.5).multiply(-1));
					gridPane.add(text, 0, i);
					cont++;
				}
				
				// Iterate the columns of the grid.
				for (int i = 1; i < columns; i++) {
					if (shouldSkipPad(graphicModuleInfo.getRows() - 1, i - 1))
						continue;
					Text text = new Text(String.valueOf(cont));
					text.fontProperty().bind(gridFontTracking);
					text.translateYProperty().bind(pinWidthProperty.divide(4));
					gridPane.add(text, i, rows - 1);
					cont++;
				}
				
				// Iterate the rows of the grid.
				for (int i = rows - 1; i > 0; i--) {
					if (shouldSkipPad((i - 1), graphicModuleInfo.getColumns() - 1))
						continue;
					Text text = new Text(String.valueOf(cont));
					text.fontProperty().bind(gridFontTracking);
					text.translateXProperty().bind(pinWidthProperty.divide(2.5));
					gridPane.add(text, columns - 1, i);
					cont++;
				}
				
				// Iterate the columns of the grid.
				for (int i = columns - 1; i > 0; i--) {
					if (shouldSkipPad(0, i - 1))
						continue;
					Text text = new Text(String.valueOf(cont));
					text.fontProperty().bind(gridFontTracking);
					text.translateYProperty().bind(pinWidthProperty.divide(4).multiply(-1));
					// Numbers above 99 on the top side are squeezed to 70% width so that three
					// digits fit in one cell.
					text.setScaleX(cont > 99 ? 0.7 : 1);
					gridPane.add(text, i, 0);
					cont++;
				}
				break;
			}
			
			// Row labels are letters from getPadPrefix and column labels are numbers counted from
			// 1. With castellated pads the two border rows and columns get no label, and labels
			// start at grid index 2.
			default:
				// Iterate the rows of the grid.
				for (int i = 0; i < (graphicModuleInfo.hasCastellatedPads() ? graphicModuleInfo.getRows() - 2 : graphicModuleInfo.getRows()); i++) {
					Text text = new Text(ModuleController.this.getPadPrefix(i));
					text.fontProperty().bind(gridFontTracking);
					text.translateXProperty().bind(pinWidthProperty.divide(2.5).multiply(-1));
					gridPane.add(text, 0, graphicModuleInfo.hasCastellatedPads() ? i + 2 : i + 1);
				}
				
				// Iterate the columns of the grid.
				for (int i = 0, cont = 0; i < (graphicModuleInfo.hasCastellatedPads() ? graphicModuleInfo.getColumns() - 2 : graphicModuleInfo.getColumns()); i++) {
					Text text = new Text(String.valueOf(cont + 1));
					text.fontProperty().bind(gridFontTracking);
					text.translateYProperty().bind(pinWidthProperty.divide(4).multiply(-1));
					gridPane.add(text, graphicModuleInfo.hasCastellatedPads() ? i + 2 : i + 1, 0);
					cont++;
				}
				break;
		}
		
		// Add triangle to indicate pin 1.
		Polygon pinIndicator = new Polygon();
		pinIndicator.getPoints()
				.addAll(0D, 0D,
						4D, 0D,
						2D, 3D);
		
		// With castellated pads the pin 1 marker sits inside the first pad cell. Otherwise it goes
		// in the corner label cell, pointing the other way through negative offsets.
		if (graphicModuleInfo.hasCastellatedPads()) { // Positive triangle.
			gridPane.add(pinIndicator, 1, 1);
			pinIndicator.getStyleClass().add(CLASS_TRIANGLE);
			pinIndicator.translateXProperty().bind(pinWidthProperty.multiply(0.4));
			pinIndicator.translateYProperty().bind(pinWidthProperty.multiply(0.45));
		} else { // Negative triangle.
			gridPane.add(pinIndicator, 0, 0);
			pinIndicator.getStyleClass().add(CLASS_TRIANGLE_DARK);
			pinIndicator.translateXProperty().bind(pinWidthProperty.multiply(-0.4));
			pinIndicator.translateYProperty().bind(pinWidthProperty.multiply(-0.45));
		}
		// The triangle is 4 by 3 units, so at a 30 px pin width the scale of 6 makes it 24 by 18
		// px.
		pinIndicator.scaleXProperty().bind(pinWidthProperty.multiply(0.2));
		pinIndicator.scaleYProperty().bind(pinWidthProperty.multiply(0.2));
		
		// Iterate the rows of the grid.
		for (int i = 0; i < graphicModuleInfo.getRows(); i++) {
			// Iterate the columns of the grid.
			for (int j = 0; j < graphicModuleInfo.getColumns(); j++) {
				if (shouldSkipPad(i, j))
					continue;
				
				if (isCastellatedPad(i, j)) {
					// Create the shape of the pad based on the algorithms.
					Rectangle castellatedPad = new Rectangle();
					// Castellated pads are squares 70% of a cell wide. Regular pads are circles at
					// 60% of half a cell. At a 30 px pin width that gives a 21 px square and a 9
					// px radius.
					castellatedPad.widthProperty().bind(pinWidthProperty.multiply(0.7));
					castellatedPad.heightProperty().bind(pinWidthProperty.multiply(0.7));
					castellatedPad.getStyleClass().add(CLASS_CASTELLATED_PIN);
					castellatedPad.setCursor(Cursor.HAND);
					
					String padName = getPadName(i, j);
					Tooltip tooltip = new Tooltip(padName);
					if (supportsTootltipShowDelay())
						setTooltipShowDelay(tooltip, 0);
					Tooltip.install(castellatedPad, tooltip);
					
					Text padNameText = generatePadNameText(padName);
					
					// Bind name text opacity to shape for the visibility property change.
					padNameText.opacityProperty().bind(castellatedPad.opacityProperty());
					
					// Move the pad name if it is a border pad of the grid.
					if (i == 0) // Top.
						padNameText.translateYProperty().bind(pinWidthProperty.multiply(-0.12));
					else if (i == graphicModuleInfo.getRows() - 1) // Bottom.
						padNameText.translateYProperty().bind(pinWidthProperty.multiply(0.14));
					else if (j == 0) // Left.
						padNameText.translateXProperty().bind(pinWidthProperty.multiply(-0.15));
					else if (j == graphicModuleInfo.getColumns() - 1) // Right.
						padNameText.translateXProperty().bind(pinWidthProperty.multiply(0.15));
					
					// Add castellated pad to the grid.
					gridPane.add(castellatedPad, j + 1, i + 1);
					
					// Add pad name to the grid.
					gridPane.add(padNameText, j + 1, i + 1);
					
					// Align the castellated pad in the grid.
					GridPane.setHgrow(castellatedPad, Priority.ALWAYS);
					GridPane.setVgrow(castellatedPad, Priority.ALWAYS);
					
					// Center pad name text in the grid.
					GridPane.setHalignment(padNameText, HPos.CENTER);
					GridPane.setValignment(padNameText, VPos.CENTER);
					
					// Pads are keyed by the name shown in their tooltip, which is the name
					// setPadReserved, setPadUsed and highlightPad look up. A duplicate name
					// replaces the earlier node.
					pads.put(padName, castellatedPad);
					
					// Add mouse clicked handler to the pad.
					castellatedPad.setOnMouseClicked(e -> handlePadClicked(padName));
				} else {
					// Create the shape of the pad based on the algorithms.
					Circle pad = new Circle();
					pad.radiusProperty().bind(pinRadiusProperty.multiply(0.6));
					pad.getStyleClass().add(CLASS_PIN);
					pad.setCursor(Cursor.HAND);
					
					String padName = getPadName(i, j);
					Tooltip tooltip = new Tooltip(padName);
					if (supportsTootltipShowDelay())
						setTooltipShowDelay(tooltip, 0);
					Tooltip.install(pad, tooltip);
					
					// Generate pad name text.
					Text padNameText = generatePadNameText(padName);
					
					// Bind name text opacity to circle for the visibility property change.
					padNameText.opacityProperty().bind(pad.opacityProperty());
					
					// Add pad to the grid.
					gridPane.add(pad, j + 1, i + 1);
					
					// Add pad name to the grid.
					gridPane.add(padNameText, j + 1, i + 1);
					
					// Center pad name text in the grid.
					GridPane.setHgrow(pad, Priority.ALWAYS);
					GridPane.setVgrow(pad, Priority.ALWAYS);
					
					GridPane.setHalignment(padNameText, HPos.CENTER);
					GridPane.setValignment(padNameText, VPos.CENTER);
					
					pads.put(padName, pad);
					
					// Add mouse clicked handler to the pad.
					pad.setOnMouseClicked(e -> handlePadClicked(padName));
				}
			}
		}
		
		modulePane.getChildren().add(gridPane);
		AnchorPane.setBottomAnchor(gridPane, 0D);
		AnchorPane.setTopAnchor(gridPane, 0D);
		AnchorPane.setLeftAnchor(gridPane, 0D);
		AnchorPane.setRightAnchor(gridPane, 0D);
		
		// The pop over is built only here, so pad clicks need drawModule to have run first.
		initializeBitFieldDetailsPopOver();
		
		if (!supportsTootltipShowDelay())
			IOMuxConfigToolAddon.setTooltipsConstructorMode(0);
	}
	
	/**
	 * Check of the current {@code Java} version supports the {@link Tooltip#setShowDelay(Duration)} method.
	 *
	 * @return {@code true} if it is supported, {@code false} otherwise.
	 *
	 * @see #setTooltipShowDelay(Tooltip, int)
	 */
	private boolean supportsTootltipShowDelay() {
		try {
			// Looked up by reflection so this also runs on a JavaFX runtime whose Tooltip has no
			// setShowDelay. getMethod throws rather than returning null when the method is
			// missing.
			return Tooltip.class.getMethod("setShowDelay", Duration.class) != null;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Sets the show delay to the given {@code tooltip}.
	 *
	 * @param tooltip The {@code tooltip}.
	 * @param delay The delay in milliseconds.
	 *
	 * @see #supportsTootltipShowDelay()
	 */
	private void setTooltipShowDelay(Tooltip tooltip, int delay) {
		try {
			// Duration takes milliseconds, so a delay of 0 shows the tooltip at once.
			Tooltip.class.getMethod("setShowDelay", Duration.class).invoke(tooltip, new Duration(delay));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the name of the pad in the given grid coordinate.
	 *
	 * @param row The row number (i).
	 * @param col The column number (j).
	 *
	 * @return The name of the pad.
	 */
	private String getPadName(int row, int col) {
		// If it is a pad to jump, return null.
		if (shouldSkipPad(row, col))
			return null;
		
		// If the selected pad is a castellated pin.
		if (isCastellatedPad(row, col)) {
			// Calculate the name of the pad.
			int pinNumber = 0;
			// Castellated pads are numbered counterclockwise from 1: down the left side, left to
			// right along the bottom, up the right side, then right to left along the top. Each
			// side contributes its length minus the corner pads skipped at both ends, and excluded
			// pads met earlier are subtracted. Example with 10 rows, 8 columns, corner radius 1
			// and no exclusions: left pads are CPAD_1 to CPAD_8, bottom CPAD_9 to CPAD_14, right
			// CPAD_15 to CPAD_22 and top CPAD_23 to CPAD_28.
			int cornerRadius = graphicModuleInfo.getCastellatedCornerRadius();
			if (col == 0) { // Left pads.
				int aux = getCastellatedNumPinsToExclude(SIDE_LEFT, row, col);
				pinNumber = row - cornerRadius - aux;
			} else if (row == graphicModuleInfo.getRows() - 1) { // Bottom pads.
				// Pads of the left side + position along the bottom side.
				int aux = getCastellatedNumPinsToExclude(SIDE_BOTTOM, row, col);
				pinNumber = graphicModuleInfo.getRows() - (2 * cornerRadius)
						+ col - cornerRadius
						- aux;
			} else {
				if (col == graphicModuleInfo.getColumns() - 1) { // Right pads.
					// Pads of the left and bottom sides + position going up the right side.
					int aux = getCastellatedNumPinsToExclude(SIDE_RIGHT, row, col);
					pinNumber = graphicModuleInfo.getRows() - (2 * cornerRadius)
							+ graphicModuleInfo.getColumns() - (2 * cornerRadius)
							+ graphicModuleInfo.getRows() - 1 - row - cornerRadius
							- aux;
				} else if (row == 0) { // Top pads.
					int aux = getCastellatedNumPinsToExclude(SIDE_TOP, row, col);
					pinNumber = graphicModuleInfo.getRows() - (2 * cornerRadius)
							+ graphicModuleInfo.getColumns() - (2 * cornerRadius)
							+ graphicModuleInfo.getRows() - (2 * cornerRadius)
							+ graphicModuleInfo.getColumns() - 1 - col - cornerRadius
							- aux;
				}
			}
			// isCastellatedPad only admits border positions, so one of the four side branches
			// above always sets pinNumber.
			return String.format(PIN_NAME_TEMPLATE, PIN_NAME_CPAD, pinNumber + 1);
		}
		
		// Otherwise, return the name of the pad based on the coordinates and the castellated boolean.
		String prefix = getPadPrefix(graphicModuleInfo.hasCastellatedPads() ? row - 1 : row);
		int suffix = graphicModuleInfo.hasCastellatedPads() ? col : col + 1;
		return String.format(PIN_NAME_TEMPLATE, prefix, suffix);
	}
	
	/**
	 * Generates a new Text element with the given name for a pad.
	 *
	 * @param padName The name of the pad.
	 *
	 * @return The new pad name text.
	 */
	private Text generatePadNameText(String padName) {
		// Puts each part of the name on its own line, so "B_12" shows "B" above "12".
		Text text = new Text(padName.replace("_", "\n"));
		text.setLineSpacing(-2);
		text.setTextAlignment(TextAlignment.CENTER);
		text.setMouseTransparent(true);
		// Names show only while enabled and while the zoom scale is above 2.
		text.visibleProperty().bind(padNamesVisibleProperty.and(zoomPane.scaleProperty().greaterThan(2)));
		text.getStyleClass().add(CLASS_PAD_NAME);
		// Text scale grows with cell size, for example 0.6 at a 30 px pin width.
		text.scaleXProperty().bind(pinWidthProperty.multiply(0.02));
		text.scaleYProperty().bind(text.scaleXProperty());
		text.setFont(Font.font(FONT_FAMILY_MONO));
		text.setTextOrigin(VPos.CENTER);
		
		return text;
	}
	
	/**
	 * Calculates the number of excluded pins that precede the given pad.
	 *
	 * @param side The side ({@link #SIDE_LEFT}, {@link #SIDE_BOTTOM}, {@link #SIDE_RIGHT}, {@link #SIDE_TOP} or none).
	 * @param row The row number (i).
	 * @param col The column number (j).
	 *
	 * @return The number of excluded pins before the pad.
	 */
	private int getCastellatedNumPinsToExclude(int side, int row, int col) {
		// Excluded pads are "row-col" strings with zero-based indices, the same form shouldSkipPad
		// looks up. An entry without a dash or with a non-numeric part throws here. The count
		// covers excluded pads on every side numbered earlier plus those earlier on the same side,
		// so each exclusion shifts all later CPAD numbers down by one.
		int counter = 0;
		
		if (graphicModuleInfo.getExcludedPads() == null || graphicModuleInfo.getExcludedPads().isEmpty())
			return counter;
		
		// Iterate the pads to exclude.
		for (String rc : graphicModuleInfo.getExcludedPads()) {
			String[] splittedRC = rc.split("-");
			int excludedRow = Integer.valueOf(splittedRC[0]);
			int excludedCol = Integer.valueOf(splittedRC[1]);
			
			switch (side) {
				// The whole left side precedes the bottom, so every exclusion in column 0 counts.
				case SIDE_BOTTOM:
					if (excludedCol == 0
							|| (excludedRow == row && excludedCol < col)) // Left side or before on the bottom side.
						counter++;
					break;
				case SIDE_RIGHT:
					if (excludedCol == 0
							|| excludedRow == graphicModuleInfo.getRows() - 1
							|| (excludedCol == col && excludedRow > row)) // Left, bottom or before on the right side.
						counter++;
					break;
				case SIDE_TOP:
					if (excludedCol == 0
							|| excludedRow == graphicModuleInfo.getRows() - 1
							|| excludedCol == graphicModuleInfo.getColumns() - 1
							|| (excludedRow == 0 && excludedCol > col)) // Left, bottom, right or before on the top side.
						counter++;
					break;
				case SIDE_LEFT:
				default:
					// The left side is numbered first, so only exclusions above this pad in the
					// same column count.
					if (excludedCol == col && excludedRow < row) // Before on the left side.
						counter++;
					break;
			}
		}
		
		return counter;
	}
	
	/**
	 * Gets the prefix for a pad based on the row number.
	 *
	 * @param row The row number.
	 *
	 * @return The prefix of the pad.
	 */
	private String getPadPrefix(int row) {
		// Converts a zero-based row index into bijective base-20 letters, the way spreadsheet
		// columns work, using only the letters in ROW_CHARS. For example, 0 gives "A", 19 gives
		// "Y", 20 gives "AA" and 40 gives "BA". A negative row skips the loop and yields an empty
		// prefix.
		String prefix = "";
		
		while (row >= 0) {
			prefix = ROW_CHARS[row % ROW_CHARS.length] + prefix;
			row /= ROW_CHARS.length;
			// This decrement is what removes the zero digit. With it, 20 becomes 1 and then 0,
			// giving "AA". Without it, row would settle at zero and the loop would never end.
			row--;
		}
		
		return prefix;
	}
	
	/**
	 * Verifies if a pad is a castellated pad based in the row and the column.
	 *
	 * @param row The row number.
	 * @param col The column number.
	 *
	 * @return {@code true} if it is a castellated pas in the coordinates, {@code false} otherwise.
	 */
	private boolean isCastellatedPad(int row, int col) {
		if (!graphicModuleInfo.hasCastellatedPads())
			return false;
		return row == 0 || col == 0 || row == graphicModuleInfo.getRows() - 1 || col == graphicModuleInfo.getColumns() - 1;
	}
	
	/**
	 * Verifies whether the pad must be skipped and not shown.
	 *
	 * @param row The row number.
	 * @param col The column number.
	 *
	 * @return {@code true} if it must be skipped, {@code false} otherwise.
	 */
	private boolean shouldSkipPad(int row, int col) {
		// Get the radius of the castellated corners.
		int radius = graphicModuleInfo.getCastellatedCornerRadius();
		
		// Check if it is a castellated pas.
		boolean castellatedPad = isCastellatedPad(row, col);
		
		// Check if it is a castellated design pad but is a LGA or vice versa.
		if ((design.getDesignLayout().isCastellated() && !castellatedPad)
				|| (design.getDesignLayout().isLGA() && castellatedPad))
			return true;
		
		// Check if it is a rings design and the pad is not inside the rings.
		if (design.getDesignLayout().isRings())
			if (!design.getPadLayout().padBelongsToRings(row + 1, col + 1, (DesignLayout.RingsDesignLayout) design.getDesignLayout()))
				return true;
		
		// Check if the pad is intended to be excluded.
		if (graphicModuleInfo.getExcludedPads().contains(String.format("%s-%s", row, col)))
			return true;
		
		// Check if the pads is a castellated corner and must be skipped.
		if (graphicModuleInfo.hasCastellatedPads()
				&& ((row == 0 && col < radius) // Top.
				|| (row == 0 && col > graphicModuleInfo.getColumns() - 1 - radius) // Top.
				|| (row == graphicModuleInfo.getRows() - 1 && col < radius) // Bottom.
				|| (row == graphicModuleInfo.getRows() - 1 && col > graphicModuleInfo.getColumns() - 1 - radius) // Bottom.
				|| (col == 0 && row < radius) // Left.
				|| (col == 0 && row > graphicModuleInfo.getRows() - 1 - radius) // Left.
				|| (col == graphicModuleInfo.getColumns() - 1 && row < radius) // Right.
				|| (col == graphicModuleInfo.getColumns() - 1 && row > graphicModuleInfo.getRows() - 1 - radius))) // Right.
			return true;
		
		// Check if it is inside the hole of the pad layout.
		if (graphicModuleInfo.hasHole()) {
			// Hole bounds are inclusive. Without castellated pads they are shifted down by one to
			// match the zero-based indices used here; with castellated pads they are used
			// unshifted.
			int rStart = graphicModuleInfo.getRowsHole()[0] - (graphicModuleInfo.hasCastellatedPads() ? 0 : 1);
			int rEnd = graphicModuleInfo.getRowsHole()[1] - (graphicModuleInfo.hasCastellatedPads() ? 0 : 1);
			int cStart = graphicModuleInfo.getColumnsHole()[0] - (graphicModuleInfo.hasCastellatedPads() ? 0 : 1);
			int cEnd = graphicModuleInfo.getColumnsHole()[1] - (graphicModuleInfo.hasCastellatedPads() ? 0 : 1);
			
			if (row >= rStart &&
					row <= rEnd &&
					col >= cStart &&
					col <= cEnd)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Initializes the pads details pop over.
	 */
	private void initializeBitFieldDetailsPopOver() {
		// Create loader for the details pop over.
		FXMLLoader loader = new FXMLLoader(getClass().getResource(FXML_PAD_DETAILS));
		loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());
		
		// Load root layout from FXML file.
		try {
			Node view = loader.load();
			
			// Load main controller.
			padDetailsController = loader.getController();
			
			// Create background pop over.
			padDetailsPopOver = new PopOver(view);
			padDetailsPopOver.setDetachable(false);
			padDetailsPopOver.setAnimated(false);
			padDetailsPopOver.setArrowLocation(PopOver.ArrowLocation.BOTTOM_CENTER);
			padDetailsPopOver.setCornerRadius(0);
			padDetailsPopOver.setHeaderAlwaysVisible(true);
			
			// Auto-hiding clicks are not consumed, so a click on another pad both hides this pop
			// over and reaches that pad's handler.
			padDetailsPopOver.setConsumeAutoHidingEvents(false);
			padDetailsPopOver.setAutoHide(true);
			// This later call overrides the earlier true, so the header ends up hidden.
			padDetailsPopOver.setHeaderAlwaysVisible(false);
			
			padDetailsController.setDesign(design);
			padDetailsController.setPopOver(padDetailsPopOver);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * React to a pad clicked event and show the corresponding pad details.
	 *
	 * @param padName The name of the pad clicked.
	 */
	private void handlePadClicked(String padName) {
		// Generate the pad title showed in the pop over according to the pad name.
		String title = String.format("%s %s", IOMuxConfigToolAddon.getBundleLocalization().getString("table_iomuxes.pad"), padName);
		
		// Close the pop over if it is showing.
		if (padDetailsPopOver.isShowing()) {
			// A second click on the pad whose details are showing only closes the pop over; a
			// click on another pad reopens it for that pad. The title identifies which pad is
			// showing.
			padDetailsPopOver.hide();
			if (padDetailsPopOver.getTitle().equals(title))
				return;
		}
		
		// Get the pad clicked node.
		Node pad = pads.get(padName);
		if (pad == null)
			return;
		
		// Sets the title accordingly.
		padDetailsController.setTitle(title);
		
		// If the pad is reserved, indicate it in the popover.
		if (reservedPads.contains(pads.get(padName))) {
			// Reserved pads show status 2 with their reserved group and no combinations. Used pads
			// show 1 and free pads 0, both with their combinations.
			padDetailsController.setPadStatus(2);
			padDetailsController.setReservedGroup(graphicViewController.getReservedGroup(padName));
		} else {
			// Check if it is an used pad and indicate it in the popover.
			if (usedPads.contains(pad)) {
				padDetailsController.setPadStatus(1);
			} else {
				padDetailsController.setPadStatus(0);
			}
			
			// Sets all possible combinations for this pad to the pad details controller.
			padDetailsController.setPadCombinations(padsFunctionMap.get(padName));
		}
		
		
		padDetailsPopOver.show(pads.get(padName), -7);
	}
	
	/**
	 * Maps every pad to the list of its possible function combinations.
	 */
	private void populatePadsFunctionMap() {
		// Get all pads from the grid.
		for (String pad : design.getPlatform().getPadLayout(design.getPlatformVariant()).getTotalPads(design.getDesignLayout())) {
			// Check if the pad is a castellated pad and must not be added.
			if (design.getDesignLayout().isCastellated() && !design.getPadLayout().padHasCastellatedPin(pad))
				continue;
			
			// This runs from the constructor, so the map is complete before any click. In a
			// castellated layout, only pads with a castellated pin get an entry.
			padsFunctionMap.put(pad, new ArrayList<PadCombination>());
			
			// Get all resources from the design.
			for (ComponentResource resource : design.getDesignResources()) {
				// If the resource type has reserved pads, map them.
				if (resource.hasReservedPadResources()) {
					for (ReservedPadResource rpad : resource.getReservedPads()) {
						if (rpad.getPad().equals(pad)) {
							List<Component> components = getComponentsForResource(resource);
							// Null means the resources were not parsed. Either way, nothing is
							// added for this resource.
							if (components == null || components.isEmpty())
								continue;
							
							for (Component component : components) {
								if (component.isVisible()) {
									// Reserved pads are recorded under the template name
									// "Default". Duplicates are dropped through PadCombination
									// equality.
									PadCombination padCombination = new PadCombination(pad, rpad.getName(), resource, "Default", component);
									if (!padsFunctionMap.get(pad).contains(padCombination))
										padsFunctionMap.get(pad).add(padCombination);
									
								}
							}
						}
					}
				}
				
				// Get templates and add the iomuxes configurations.
				for (IOMuxTemplate template : resource.getIOMuxTemplates()) {
					// Get all iomux resources from the template.
					for (IOMuxResource ioMuxResource : template.getIOMuxResources()) {
						if (!ioMuxResource.hasIOMuxConfigurations())
							continue;
						// Get all iomux configurations from the iomux resource.
						for (IOMuxConfiguration ioMuxConfiguration : ioMuxResource.getIOMuxConfigurations()) {
							if (ioMuxConfiguration.getPad().equals(pad)) {
								List<Component> components = getComponentsForResource(resource);
								if (components == null || components.isEmpty())
									continue;
								
								for (Component component : components) {
									if (component.isVisible()) {
										IOMux iomux = component.getIOMux(ioMuxConfiguration.getIOMuxID());
										if (iomux == null)
											continue;
										
										PadCombination padCombination = new PadCombination(pad, iomux, resource, template, component);
										if (!padsFunctionMap.get(pad).contains(padCombination))
											padsFunctionMap.get(pad).add(padCombination);
									}
								}
							}
						}
					}
				}
			}
			
			// Castellated pads must have the same function as the castellated pin of the pad.
			if (design.getPlatform().getPadLayout(design.getPlatformVariant()).padHasCastellatedPin(pad)) {
				// The CPAD_ key maps to the same list object as the pad, so both names show the
				// same combinations.
				padsFunctionMap.put(PIN_NAME_CPAD_PREFIX + design.getPlatform().getPadLayout(design.getPlatformVariant()).getCastellatedPinNumber(pad), padsFunctionMap.get(pad));
			}
		}
	}
	
	/**
	 * Returns the available components whose resource type matches, or null if the resources were
	 * not parsed. Callers treat null like an empty list.
	 */
	private List<Component> getComponentsForResource(ComponentResource resource) {
		List<Component> components = new ArrayList<>();
		
		try {
			List<com.pelviza.iomux.api.Component> platformComponents = IOMuxConfigToolAddon.getConfigurationManager().getResourcesManager().getAvailableComponents(design);
			for (com.pelviza.iomux.api.Component component : platformComponents) {
				if (component.getResourceType().equals(resource.getType()))
					components.add(component);
			}
		} catch (ResourcesNotParsedException e) {
			e.printStackTrace();
			return null;
		}
		
		return components;
	}
	
	/**
	 * Returns the live map, so changes made through it affect this controller.
	 */
	public Map<String, Node> getPads() {
		return this.pads;
	}
}
