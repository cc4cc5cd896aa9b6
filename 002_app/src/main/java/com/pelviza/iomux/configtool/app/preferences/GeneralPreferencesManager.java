package com.pelviza.iomux.configtool.app.preferences;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class gives access to the general preferences of the tool, such as the opened and the last designs.
 */
public class GeneralPreferencesManager {

	/**
	 * Entries are joined with this token, so a path containing "@@" would be split into two
	 * entries when read back.
	 */
	private static final String ITEMS_SEPARATOR = "@@";
	
	private static final int LAST_DESIGNS_MAX_LENGTH = 5;

	/**
	 * Returns the list of the saved paths of the designs opened in the last session.
	 * 
	 * @return a list of previously open designs.
	 */
	public static List<String> getOpenedDesignPaths() {
		return getPreferenceList(PreferenceConstants.PREF_OPENED_DESIGNS);
	}

	/**
	 * Adds the path to the list of design paths of the previously open designs.
	 * 
	 * @param openedDesignPath - the path of the design that has been opened.
	 */
	public static void addOpenedDesignPath(String openedDesignPath) {
		// A limit of -1 means the list of designs open in the session has no size limit.
		addToPreferenceList(openedDesignPath, PreferenceConstants.PREF_OPENED_DESIGNS, -1);
	}

	/**
	 * Removes all of the previously open designs paths.
	 */
	public static void removeOpenedDesignPaths() {
		// An empty string reads back as an empty list.
		IOMuxConfigToolAddon.getPreferenceStore().setString(PreferenceConstants.PREF_OPENED_DESIGNS, "");
	}
	
	/**
	 * Returns the list of the saved paths of the last opened designs.
	 * 
	 * @return List of saved paths of the last opened designs.
	 */
	public static List<String> getLastDesignPaths() {
		return getPreferenceList(PreferenceConstants.PREF_LAST_DESIGNS);
	}

	/**
	 * Adds the saved path of the design that has been opened.
	 * 
	 * @param openedDesignPath - The path of the design that has been opened.
	 * 
	 * @see #addOpenedDesignPath(String)
	 */
	public static void addLastDesignPath(String openedDesignPath) {
		addToPreferenceList(openedDesignPath, PreferenceConstants.PREF_LAST_DESIGNS, LAST_DESIGNS_MAX_LENGTH);
	}
	
	/**
	 * Returns a boolean indicating whether the DT export warning is shown or not.
	 *  
	 * @return (boolean) if the warning should be shown or not.
	 */
	public static boolean getShowWarningDtExport() {
		return IOMuxConfigToolAddon.getPreferenceStore().getBoolean(PreferenceConstants.PREF_SHOW_WARNING_DT_EXPORT);
	}

	/**
	 * Sets whether the DT export warning should be shown or not.
	 *  
	 * @param showWarningDtExport true to activate the warning, false to deactivate it. 
	 * 
	 * @see #getShowWarningDtExport()
	 */
	public static void setShowWarningDtExport(boolean showWarningDtExport) {
		IOMuxConfigToolAddon.getPreferenceStore().setBoolean(PreferenceConstants.PREF_SHOW_WARNING_DT_EXPORT, showWarningDtExport);
	}

	/**
	 * Returns a boolean indicating whether the not compatible component warning is shown or not.
	 *  
	 * @return (boolean) if the warning should be shown or not.
	 */
	public static boolean getShowWarningNotCompatibleComponent() {
		return IOMuxConfigToolAddon.getPreferenceStore().getBoolean(PreferenceConstants.PREF_SHOW_WARNING_NOT_COMPATIBLE_COMPONENT);
	}

	/**
	 * Sets whether the not compatible component warning should be shown or not.
	 *  
	 * @param showWarningNotCompatibleComponent true to show the warning, false otherwise. 
	 * 
	 * @see #getShowWarningNotCompatibleComponent()
	 */
	public static void setShowWarningNotCompatibleComponent(boolean showWarningNotCompatibleComponent) {
		IOMuxConfigToolAddon.getPreferenceStore().setBoolean(PreferenceConstants.PREF_SHOW_WARNING_NOT_COMPATIBLE_COMPONENT, showWarningNotCompatibleComponent);		
	}
	
	/**
	 * Returns a boolean indicating whether the navigation (left) pane of the design is shown/expanded or not.
	 *  
	 * @return (boolean) if the navigation pane is expanded or not.
	 */
	public static boolean isNavigationPaneExpanded() {
		return IOMuxConfigToolAddon.getPreferenceStore().getBoolean(PreferenceConstants.PREF_EXPAND_DESIGN_SIDEBAR);
	}

	/**
	 * Sets whether the navigation (left) pane of the design should be shown/expanded or not.
	 *  
	 * @param expDesignNavSidebar true to show the navigation bar, false otherwise. 
	 */
	public static void setNavigationPaneExpanded(boolean expDesignNavSidebar) {
		IOMuxConfigToolAddon.getPreferenceStore().setBoolean(PreferenceConstants.PREF_EXPAND_DESIGN_SIDEBAR, expDesignNavSidebar);
	}
	
	/**
	 * Returns a boolean indicating if design compatibility question dialog is active or not.
	 *  
	 * @return {@code true} if the design compatibility question should be shown, {@code false} otherwise.
	 */
	public static boolean getShowQuestionDesignCompatibility() {
		return IOMuxConfigToolAddon.getPreferenceStore().getBoolean(PreferenceConstants.PREF_SHOW_QUESTION_DESIGN_COMPATIBILITY);
	}

	/**
	 * Sets if the design compatibility question dialog should be shown or not.
	 * 
	 * @param value {@code true} if the design compatibility question dialog is active, {@code false} otherwise.
	 */
	public static void setShowQuestionDesignCompatibility(boolean value) {
		IOMuxConfigToolAddon.getPreferenceStore().setBoolean(PreferenceConstants.PREF_SHOW_QUESTION_DESIGN_COMPATIBILITY, value);
	}
	
	/**
	 * Returns a list containing paths which are stored in a "preference list".
	 * 
	 * @param listId - The string listId of the "preference list".
	 * 
	 * @return The list containing paths which are stored in a "preference list".
	 */
	private static List<String> getPreferenceList(String listId) {
		List<String> result = new LinkedList<String>();
		// Get the paths from the preference.
		String[] paths = IOMuxConfigToolAddon.getPreferenceStore().getString(listId).split(ITEMS_SEPARATOR);
		for (String path : paths) {
			if (path.trim().length() > 0) {
				result.add(path);
			}
		}
		return result;
	}
	
	/**
	 * Adds the given path to the "preference list" with the given id.
	 * 
	 * @param path - The path to be added.
	 * @param listId - The id of the "preference list".
	 * @param maxItems - The maximum items of the list. -1 to have unlimited items.
	 */
	private static void addToPreferenceList(String path, String listId, int maxItems) {
		// The newest path always ends up first. An existing copy is removed before the path is
		// re-added.
		List<String> paths = getPreferenceList(listId);
		String newPaths = "";
		// Check if the path has already been in the list.
		for (Iterator<String> iterator = paths.iterator(); iterator.hasNext(); ) {
		    String listPath = iterator.next();
		    // The comparison ignores case, so "C:/D.xml" replaces "c:/d.xml" and keeps the newest
		    // spelling.
		    if (listPath.equalsIgnoreCase(path)) {
		    	iterator.remove();
		    }
		}
		// Add the recent path at first place.
		paths.add(0, path);
		// Check and remove last item if reached to limit.
		if (maxItems > -1 && paths.size() > maxItems)
			paths.remove(maxItems);
		// Create a String with the items of the list.
		for (String currentPath : paths) {
			newPaths = newPaths + currentPath + ITEMS_SEPARATOR;
		}
		// Remove last separator.
		newPaths = newPaths.substring(0, newPaths.length() - ITEMS_SEPARATOR.length());
		IOMuxConfigToolAddon.getPreferenceStore().setString(listId, newPaths);
	}
	
}
