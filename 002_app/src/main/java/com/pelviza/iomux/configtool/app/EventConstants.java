package com.pelviza.iomux.configtool.app;

/**
 * Event data keys and topic names shared between publishers and subscribers. Both sides must use
 * the same string, so changing a value silently breaks the pairing.
 */
public class EventConstants {
	
	// Properties to be used as keys for the event data.
	public static final String TOPIC_PROPERTY_MSG = "MSG"; //$NON-NLS-1$
	public static final String TOPIC_PROPERTY_NOTIFICATION_DATA = "NOTIFICATION_DATA"; //$NON-NLS-1$

	// Global topics.
	public static final String TOPIC_APP_UPDATE_SHOW = "APP_UPDATE_SHOW"; //$NON-NLS-1$
	public static final String TOPIC_APP_UPDATE_HIDE = "APP_UPDATE_HIDE"; //$NON-NLS-1$
	public static final String TOPIC_APP_UPDATE_PROGRESS = "APP_UPDATE_PROGRESS"; //$NON-NLS-1$
	public static final String TOPIC_SHOW_NOTIFICATION = "SHOW_NOTIFICATION"; //$NON-NLS-1$
	public static final String TOPIC_HIDE_NOTIFICATION = "HIDE_NOTIFICATION"; //$NON-NLS-1$
	public static final String TOPIC_OPEN_FINDER = "OPEN_FINDER"; //$NON-NLS-1$
	public static final String TOPIC_COMPONENT_SELECTION = "COMPONENT_SELECTION"; //$NON-NLS-1$
	
	// Properties.
	public static final String PROPERTY_ACTIVE_DESIGN = "ACTIVE_DESIGN"; //$NON-NLS-1$
	public static final String PROPERTY_SELECTED_COMPONENT = "SELECTED_COMPONENT"; //$NON-NLS-1$
}
