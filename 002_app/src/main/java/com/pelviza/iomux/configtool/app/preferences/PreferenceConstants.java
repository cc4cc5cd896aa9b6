package com.pelviza.iomux.configtool.app.preferences;

/**
 * Global preferences constants for Digi IOMux.
 * To access the preferences use the EFXPreferenceStore class. 
 * To change default preferences, change the IOMuxPreferencesInitializer class.
 */
public class PreferenceConstants {
	
	/** Preference key for the last opened designs by the user. */
	public static final String PREF_LAST_DESIGNS = "lastDesigns";
	
	/** Preference key for the open designs in the previous session. */
	public static final String PREF_OPENED_DESIGNS = "openedDesigns";
	
	/** Preference key for the DT export warning. */
	public static final String PREF_SHOW_WARNING_DT_EXPORT = "showWarningDtExport";
	/** Default value for the DT export warning. */
	public static final boolean DEFAULT_SHOW_WARNING_DT_EXPORT = true;

	/** 
	 * Preference key that determines whether the not compatible component warning is shown or not.
	 */
	public static final String PREF_SHOW_WARNING_NOT_COMPATIBLE_COMPONENT = "showWarningNotCompatibleComponent";
	/** Default value for the not compatible component warning. */
	public static final boolean DEFAULT_SHOW_WARNING_NOT_COMPATIBLE_COMPONENT = true;

	/** 
	 * Preference Key whether to expand or hide Sidebar */
	public static final String PREF_EXPAND_DESIGN_SIDEBAR = "expandDesignSidebar";
	/** Default value level for if to expand or hide design sidebar. */
	public static final boolean DEFAULT_EXPAND_DESIGN_SIDEBAR = true;
	
	/**
	 * Preference Key whether to ask the user to confirm the design compatibility or not.
	 */
	public static final String PREF_SHOW_QUESTION_DESIGN_COMPATIBILITY = "showQuestionDesignCompatibility";
	/** Default value for the question confirming the design compatibility. */
	public static final boolean DEFAULT_SHOW_QUESTION_DESIGN_COMPATIBILITY = true;
	
}
