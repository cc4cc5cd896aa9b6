package com.pelviza.iomux.configtool.app.preferences;

import com.pelviza.efx.preferences.EFXPreferenceStore;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * <p>
 * This class contains the hardcoded defaults for the IOMux preference pages. 
 * To change the one of the default values for one of the preference pages, 
 * go to {@link PreferenceConstants}, change it there, 
 * and make sure the same value is set for setDefault call in 
 * this initialize methods.
 * </p>
 */
public class IOMuxPreferencesInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		// These defaults apply only while the user has not stored a value. getBoolean then returns
		// them, so each key needs a matching constant in PreferenceConstants.
		EFXPreferenceStore store = IOMuxConfigToolAddon.getPreferenceStore();
		store.setDefault(PreferenceConstants.PREF_SHOW_WARNING_DT_EXPORT, PreferenceConstants.DEFAULT_SHOW_WARNING_DT_EXPORT);
		store.setDefault(PreferenceConstants.PREF_SHOW_WARNING_NOT_COMPATIBLE_COMPONENT, PreferenceConstants.DEFAULT_SHOW_WARNING_NOT_COMPATIBLE_COMPONENT);
		store.setDefault(PreferenceConstants.PREF_SHOW_QUESTION_DESIGN_COMPATIBILITY, PreferenceConstants.DEFAULT_SHOW_QUESTION_DESIGN_COMPATIBILITY);
		store.setDefault(PreferenceConstants.PREF_EXPAND_DESIGN_SIDEBAR, PreferenceConstants.DEFAULT_EXPAND_DESIGN_SIDEBAR);
	}

}
