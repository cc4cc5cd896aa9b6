/*
 * Stand-in for com.pelviza.efx.uicomponents.models.ZoomableScrollPane of the missing com.pelviza.efx library:
 * a scroll pane that zooms (scales) its content.
 */
package com.pelviza.efx.uicomponents.models;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.StackPane;

/**
 * Scroll pane whose content is scaled by {@link #scaleProperty()} (1.0 = the
 * content's own size). The mouse wheel zooms around the mouse pointer;
 * {@link #zoomCentered(boolean)} zooms around the centre of the visible area.
 * The content is aligned inside the visible area with the given position and
 * scroll bars appear when the zoomed content is larger than the visible area.
 */
public class ZoomableScrollPane extends ScrollPane {

	private static final double ZOOM_FACTOR = 1.25;
	private static final double MIN_SCALE = 0.5;
	private static final double MAX_SCALE = 10.0;

	private final DoubleProperty scale = new SimpleDoubleProperty(1.0);
	private final Node content;
	private final StackPane contentPane;

	/**
	 * Creates the zoomable scroll pane.
	 * 
	 * @param content The node to show and zoom.
	 * @param alignment The alignment of the content inside the visible area.
	 */
	public ZoomableScrollPane(Node content, Pos alignment) {
		this.content = content;
		content.scaleXProperty().bind(scale);
		content.scaleYProperty().bind(scale);
		// The group takes the scaled bounds of the content, so the scroll bars follow the zoom.
		contentPane = new StackPane(new Group(content));
		contentPane.setAlignment(alignment);
		// The content pane fills at least the visible area, so the content is aligned inside it.
		viewportBoundsProperty().addListener((observable, oldValue, newValue) -> {
			contentPane.setMinSize(newValue.getWidth(), newValue.getHeight());
		});
		contentPane.addEventFilter(ScrollEvent.SCROLL, event -> {
			if (event.getDeltaY() == 0)
				return;
			// The event position is in content pane coordinates.
			zoom(event.getDeltaY() > 0, new Point2D(event.getX() - offset(true), event.getY() - offset(false)));
			event.consume();
		});
		setContent(contentPane);
		setPannable(true);
		setHbarPolicy(ScrollBarPolicy.AS_NEEDED);
		setVbarPolicy(ScrollBarPolicy.AS_NEEDED);
	}

	/**
	 * Returns the zoom scale property (1.0 = no zoom).
	 * 
	 * @return The scale property.
	 */
	public DoubleProperty scaleProperty() {
		return scale;
	}

	/**
	 * Sets the scale back to 1.0 and centres the content.
	 */
	public void resetZoom() {
		scale.set(1.0);
		setHvalue((getHmin() + getHmax()) / 2);
		setVvalue((getVmin() + getVmax()) / 2);
	}

	/**
	 * Zooms in or out one step keeping the centre of the visible area in place.
	 * 
	 * @param zoomIn {@code true} to zoom in, {@code false} to zoom out.
	 */
	public void zoomCentered(boolean zoomIn) {
		Bounds viewport = getViewportBounds();
		zoom(zoomIn, new Point2D(viewport.getWidth() / 2, viewport.getHeight() / 2));
	}

	/**
	 * Adds the given style class to the pane holding the content.
	 * 
	 * @param styleClass The style class.
	 */
	public void setContentPaneStyle(String styleClass) {
		contentPane.getStyleClass().add(styleClass);
	}

	/**
	 * Zooms one step keeping the content point shown at the given point of the visible area in
	 * place.
	 */
	private void zoom(boolean zoomIn, Point2D viewportPoint) {
		double newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale.get() * (zoomIn ? ZOOM_FACTOR : 1 / ZOOM_FACTOR)));
		if (newScale == scale.get())
			return;
		// The point of the content under the given point, in the content's own coordinates.
		Point2D paneBefore = new Point2D(viewportPoint.getX() + offset(true), viewportPoint.getY() + offset(false));
		Point2D contentPoint = content.parentToLocal(content.getParent().parentToLocal(paneBefore));
		scale.set(newScale);
		// Lay out again so the content pane and the scroll bars take the new size.
		layout();
		Point2D paneAfter = content.getParent().localToParent(content.localToParent(contentPoint));
		scrollTo(true, paneAfter.getX() - viewportPoint.getX());
		scrollTo(false, paneAfter.getY() - viewportPoint.getY());
	}

	/**
	 * Returns the offset of the visible area inside the content pane.
	 */
	private double offset(boolean horizontal) {
		double extra = extra(horizontal);
		if (extra <= 0)
			return 0;
		double min = horizontal ? getHmin() : getVmin();
		double max = horizontal ? getHmax() : getVmax();
		double value = horizontal ? getHvalue() : getVvalue();
		return extra * (value - min) / (max - min);
	}

	/**
	 * Scrolls so the visible area starts at the given offset of the content pane.
	 */
	private void scrollTo(boolean horizontal, double offset) {
		double extra = extra(horizontal);
		double min = horizontal ? getHmin() : getVmin();
		double max = horizontal ? getHmax() : getVmax();
		double value = extra <= 0 ? min : min + (max - min) * Math.max(0, Math.min(1, offset / extra));
		if (horizontal)
			setHvalue(value);
		else
			setVvalue(value);
	}

	/**
	 * Returns how much larger the content pane is than the visible area.
	 */
	private double extra(boolean horizontal) {
		Bounds viewport = getViewportBounds();
		Bounds pane = contentPane.getLayoutBounds();
		return horizontal ? pane.getWidth() - viewport.getWidth() : pane.getHeight() - viewport.getHeight();
	}
}
