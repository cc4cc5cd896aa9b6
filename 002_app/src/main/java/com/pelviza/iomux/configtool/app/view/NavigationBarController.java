package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.preferences.GeneralPreferencesManager;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class NavigationBarController {

	// Constants.
	private static final String FXML_NAVIGATION_BAR_ENTRY = "/com/pelviza/iomux/configtool/app/view/NavigationBarEntryLayout.fxml";
	private static final int SIZE_COLLAPSED = 50;
	private static final int SIZE_EXPANDED = 160;
	/**
	 * Milliseconds. Shared with the label fade in NavigationBarEntryController so that both
	 * animations end together.
	 */
	public static final int TRANSITION_TIME = 200;

	// Variables.
	@FXML private Pane containerPane;
	@FXML private VBox entriesBox;
	
	private BooleanProperty navigationPaneExpandedProperty = new SimpleBooleanProperty(true);
	private BooleanProperty animatingProperty = new SimpleBooleanProperty (false);
	private List<NavigationBarEntryController> entries = new ArrayList<NavigationBarEntryController>();
	
	private NavigationBarEntryController collapserEntry;

	@FXML
	public void initialize() {
		// Check preferences for the navigation bar expanded state.
		boolean expanded = GeneralPreferencesManager.isNavigationPaneExpanded();
		// Set the preferred width of the entries box according to the current state (expanded/collapsed).
		entriesBox.minWidthProperty().set(expanded?SIZE_EXPANDED:SIZE_COLLAPSED);
		// Min and max are set to the same value, which pins the width. The animation moves both
		// together.
		entriesBox.maxWidthProperty().set(expanded?SIZE_EXPANDED:SIZE_COLLAPSED);
		
		navigationPaneExpandedProperty.set(expanded);
		
		// Add the spacer.
		addEntry(null, null, NavigationBarEntryController.TYPE_SPACER, null, null);
		// Add the collapser button.
		addEntry(ImagesBundle.getImage(expanded?"resources/graphics/obj24/collapse.png":"resources/graphics/obj24/expand.png"),
				IOMuxConfigToolAddon.getBundleLocalization().getString("general.collapse"),
				NavigationBarEntryController.TYPE_COLLAPSER, null, null);
	}

	/**
	 * Sets the given pane as the parent node of this navigation bar controller.
	 * 
	 * @param parent The parent pane for this navigation bar.
	 */
	public void setParentNode (Pane parent) {
		// Check preferences for the navigation bar expanded state.
		boolean expanded = GeneralPreferencesManager.isNavigationPaneExpanded();
		// Set the preferred width of the entries box according to the current state (expanded/collapsed).
		entriesBox.minWidthProperty().set(expanded?SIZE_EXPANDED:SIZE_COLLAPSED);
		entriesBox.maxWidthProperty().set(expanded?SIZE_EXPANDED:SIZE_COLLAPSED);
		
		// The bar follows the parent height, so the spacer's vertical growth can push the
		// collapser to the bottom.
		entriesBox.prefHeightProperty().bind(parent.heightProperty());
	}
	
	/**
	 * Creates and adds a new NavigationBarEntry to the bar. Each entry holds
	 * one icon, its name, and the type of entry (i.e. tab, collapser/expander or spacer).
	 * 
	 * @param icon	The image that will be shown in the entry.
	 * @param label	The entry label.
	 * @param type	The entry type (can be a spacer, collapser/expander or tab).
	 * @param tab	The tab associated with the navigation pane entry (can be null
	 * 				if type is SPACER or COLLAPSER).
	 * @param pane	The tab pane associated with the navigation pane entry (can be null
	 * 				if type is SPACER or COLLAPSER).
	 */
	public void addEntry (Image icon, String label, int type, Tab tab, TabPane pane) {
		FXMLLoader loader = new FXMLLoader (getClass().getResource(FXML_NAVIGATION_BAR_ENTRY));
		loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());
		Node entryNode = null;
		try {
			entryNode = (Node)loader.load();
		} catch (IOException e) {
			// If the layout fails to load, the entry is skipped and never added to the list.
			return;
		}

		// Initialize the entry.
		final NavigationBarEntryController controller = loader.getController();
		controller.setIcon(icon);
		controller.setLabel(label);
		controller.setType(type);
		
		controller.getNode().maxWidthProperty().bind(entriesBox.widthProperty());
		controller.getNode().prefWidthProperty().bind(entriesBox.widthProperty());
		controller.getNode().minWidthProperty().bind(entriesBox.widthProperty());
		// All entries are disabled while the width animates, so that a second click cannot start
		// an overlapping timeline.
		controller.getNode().disableProperty().bind(animatingProperty);
		
		// Configure depending on the type.
		if (type == NavigationBarEntryController.TYPE_SPACER) {
			entryNode.setCursor(Cursor.DEFAULT);
		} else if (type == NavigationBarEntryController.TYPE_COLLAPSER) {
			// Kept so that its icon can be swapped after each toggle. If more than one collapser
			// is added, only the last one is tracked.
			collapserEntry = controller;
		}
		
		// Mark the entry as selected if its tab is the currently selected one.
		if (pane != null && tab != null)
			controller.setSelected(pane.getSelectionModel().getSelectedItem().equals(tab));
		
		// Add click listener so that when the entry is clicked, the section
		// associated with it is shown.
		entryNode.setOnMouseClicked(e -> {
			// Process the click depending on the type of entry.
			if (controller.getType()==NavigationBarEntryController.TYPE_SPACER) {
				return;
			} else if (controller.getType()==NavigationBarEntryController.TYPE_COLLAPSER) {
				// Flips the state recorded by the last finished animation.
				setNavigationBarExpanded(!navigationPaneExpandedProperty.get());
			} else {
				// De-select all entries.
				deSelectEntries();
				
				// Set this entry as the currently selected one.
				controller.setSelected(true);
				
				// If the entry is associated with a tab, open it.
				if (pane != null && tab != null) {
					pane.getSelectionModel().select(tab);
				}
			}
		});
		
		// Tabs go before the last two children, which keeps the order TABS | SPACER | COLLAPSER.
		// For example, [A, spacer, collapser] has size 3, so the insert index is 1, giving [A, B,
		// spacer, collapser]. The size check relies on initialize having added the spacer and
		// collapser first; before that, tabs are appended.
		if (type == NavigationBarEntryController.TYPE_TAB && entriesBox.getChildren().size() > 1) {
			// Insert the new entry that keeps the navigation structure ordered: TABS | SPACER | COLLAPSER
			entriesBox.getChildren().add(entriesBox.getChildren().size()-2, entryNode);
		} else {
			// Add the new entry to the bottom of the entries box.
			entriesBox.getChildren().add(entryNode);
		}
		
		// Add the controller to the entries list.
		entries.add(controller);
	}

	/**
	 * Expands the navigation bar (shows the labels next to the icons).
	 */
	public void expandNavigationBar () {
		setNavigationBarExpanded(true);
	}
	
	/**
	 * Collapses the navigation bar (shows only the icons without the labels).
	 */
	public void collapseNavigationBar () {
		setNavigationBarExpanded(false);
	}

	private void setNavigationBarExpanded(boolean expanded) {
		animatingProperty.set(true);
		// Animate the width change.
		Duration duration = Duration.millis(TRANSITION_TIME);
		Timeline timeline = new Timeline(new KeyFrame(duration, 
				new KeyValue(entriesBox.minWidthProperty(), expanded?SIZE_EXPANDED:SIZE_COLLAPSED, Interpolator.EASE_BOTH),
				new KeyValue(entriesBox.maxWidthProperty(), expanded?SIZE_EXPANDED:SIZE_COLLAPSED, Interpolator.EASE_BOTH)));
		// The expanded state and the preference are only updated when the animation finishes. A
		// collapser click therefore toggles from the last completed state.
		timeline.setOnFinished(e->{
			// Save the expanded state.
			navigationPaneExpandedProperty.set(expanded);
			GeneralPreferencesManager.setNavigationPaneExpanded(expanded);
			
			// Change the collapser/expander icon.
			if (collapserEntry != null)
				collapserEntry.setIcon(ImagesBundle.getImage(expanded?"resources/graphics/obj24/collapse.png":"resources/graphics/obj24/expand.png"));
			animatingProperty.set(false);
		});
		timeline.play();
		// Hide or show labels in all entries.
		for (NavigationBarEntryController entry:entries) {
			if (expanded)
				entry.showLabel();
			else
				entry.hideLabel();
		}
	}
	
	private void deSelectEntries () {
		for (NavigationBarEntryController entry:entries)
			entry.setSelected(false);
	}
}
