package com.pelviza.iomux.configtool.app.view;

import javafx.animation.FadeTransition;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class NavigationBarEntryController {

	// Constants.
	public static final int TYPE_TAB = 0;
	public static final int TYPE_SPACER = 1;
	public static final int TYPE_COLLAPSER = 2;
	
	private static final String STYLE_ENTRY = "navigation-entry";
	private static final String STYLE_ENTRY_SELECTED = "navigation-entry-selected";

	// Variables.
	@FXML private GridPane containerPane;
	@FXML private Label entryLabel;
	@FXML private ImageView entryImageView;
	@FXML private HBox imageContainer;
	
	private int type;
	private SimpleBooleanProperty selectedProperty = new SimpleBooleanProperty(false);
	
	@FXML
	private void initialize() {
		// Bind the label width to be the entry's width minus the image's width.
		entryLabel.minWidthProperty().bind(containerPane.widthProperty().subtract(imageContainer.widthProperty()));
		// Add the effect to highlight the entry when the mouse is over it (if it is not selected).
		ColorAdjust hoverEffect = new ColorAdjust();
		hoverEffect.setBrightness(1.0);
		// The brightness highlight only shows while hovered and not selected. Selected entries are
		// styled through STYLE_ENTRY_SELECTED instead.
		entryImageView.effectProperty().bind(Bindings.when(containerPane.hoverProperty().and(selectedProperty.not())).then(hoverEffect).otherwise((ColorAdjust) null));
	}
	
	/**
	 * Sets the entry image to the given one.
	 * 
	 * @param icon The image to show in this entry.
	 */
	public void setIcon (Image icon) {
		entryImageView.setImage(icon);
	}
	
	/**
	 * Sets the entry label to the given one.
	 * 
	 * @param label The label to set for this entry.
	 */
	public void setLabel (String label) {
		entryLabel.setText(label);
	}
	
	public int getType () {
		return type;
	}
	
	public void setType (int type) {
		this.type = type;
		
		if (type == TYPE_SPACER) {
			// A spacer grows to fill the free height of the VBox and drops the entry style class.
			// Every other type keeps its natural height and carries the style class.
			VBox.setVgrow(containerPane, Priority.ALWAYS);
			// Style class lists accept duplicates, so each class is only added when absent.
			if (containerPane.getStyleClass().contains(STYLE_ENTRY))
				containerPane.getStyleClass().remove(STYLE_ENTRY);
		} else {
			VBox.setVgrow(containerPane, Priority.NEVER);
			if (!containerPane.getStyleClass().contains(STYLE_ENTRY))
				containerPane.getStyleClass().add(STYLE_ENTRY);
		}
	}
	
	public void setSelected (boolean selected) {
		selectedProperty.set(selected);
		// Keeps the style class in step with selectedProperty, which drives the hover effect.
		if (selected && !containerPane.getStyleClass().contains(STYLE_ENTRY_SELECTED))
			containerPane.getStyleClass().add(STYLE_ENTRY_SELECTED);
		else if (!selected && containerPane.getStyleClass().contains(STYLE_ENTRY_SELECTED))
			containerPane.getStyleClass().remove(STYLE_ENTRY_SELECTED);
	}
	
	public boolean isSelected () {
		return selectedProperty.get();
	}
	
	public Pane getNode () {
		return containerPane;
	}
	
	/**
	 * Animates the entry label to be shown.
	 */
	public void showLabel () {
		setLabelVisible (true);
	}
	
	/**
	 * Hides the entry label.
	 */
	public void hideLabel () {
		setLabelVisible (false);
	}
	
	/**
	 * Shows or hides the entry label.
	 * 
	 * @param visible Whether to show or hide the entry label.
	 */
	private void setLabelVisible (boolean visible) {
		// Only opacity changes, so a hidden label still takes layout space. The bar's width clamp
		// is what actually hides it.
		FadeTransition fade = new FadeTransition(Duration.millis(NavigationBarController.TRANSITION_TIME), entryLabel);
		fade.setToValue(visible?1:0);
		fade.play();
	}
}
