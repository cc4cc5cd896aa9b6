package com.pelviza.iomux.configtool.app.utils;

import java.util.List;

import javafx.scene.image.Image;

import org.controlsfx.control.action.Action;

/**
 * Data object representing a notification.
 */
public class NotificationData {

	/**
	 * The fields are final, but the actions list is stored as passed. Later changes by the caller
	 * show through getActions.
	 */
	private final String text;
	private final Image image;
	private final List<Action> actions;
	private final boolean autoHide;
	private final boolean closeVisible;

	/**
	 * Constructs a NotificationData object with the given parameters.
	 *
	 * @param text        The localized notification text.
	 * @param image       The image of the notification.
	 * @param autoHide    Whether or not the notification must hide after the
	 *                    specified default display time.
	 * @param closeVisible Whether or not the notification has a close button.
	 * @param actions     The list of {@link Action}s added to the notification.
	 */
	public NotificationData(String text, Image image, boolean autoHide, boolean closeVisible,
			List<Action> actions) {
		// No argument is checked, so null text, image or actions are stored as given.
		this.text = text;
		this.image = image;
		this.autoHide = autoHide;
		this.closeVisible = closeVisible;
		this.actions = actions;
	}

	/**
	 * Indicates whether or not the notification must hide after the specified
	 * default display time.
	 * 
	 * @return Whether or not the notification must hide after the specified
	 * default display time.
	 */
	public boolean isAutoHidden() {
		// Reports the autoHide flag given to the constructor.
		return autoHide;
	}

	/**
	 * Indicates whether or not the notification has a close button.
	 *
	 * @return Whether or not the notification has a close button.
	 */
	public boolean isCloseVisible() {
		return closeVisible;
	}

	/**
	 * Returns the localized text of the notification.
	 *
	 * @return The text of the notification.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Returns the notification image.
	 * 
	 * @return The image of the notification.
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * Returns the list of actions of the notification.
	 *
	 * @return The list of actions of the notification.
	 */
	public List<Action> getActions() {
		return actions;
	}

}
