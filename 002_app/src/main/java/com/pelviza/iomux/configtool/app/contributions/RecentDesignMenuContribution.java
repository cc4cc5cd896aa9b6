/*
 * Builds the entries of a recent-designs menu each time the menu is about to show, with one item
 * per path stored in the general preferences. Each label is numbered from 1, cut to at most 40
 * characters and then prefixed with a mnemonic underscore. The full path goes on the item so the
 * bundle handler class named in the contribution URI can act on it.
 */
package com.pelviza.iomux.configtool.app.contributions;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.preferences.GeneralPreferencesManager;

import java.io.File;
import java.util.List;

import org.eclipse.e4.ui.di.AboutToShow;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

public class RecentDesignMenuContribution {
	private static final String CONTRIBUTION_URI = "bundleclass://com.pelviza.iomux.configtool.app/com.pelviza.iomux.configtool.app.handlers.LoadRecentDesignHandler";
	private static final String COMPLETE_LABEL_FORMAT = "%d %s [%s]";
	private static final String PARTIAL_LABEL_FORMAT = "%d %s";
	private static final String FILE_ELLIPSIS = " [...]";
	private static final String SUFFIX_ELLIPSIS = "...]";
	private static final int MAX_LABEL_LENGTH = 40;
	
	/**
	 * Appends items in stored order to the list the framework passes in. The label number is the
	 * index plus one.
	 */
	@AboutToShow
	public void aboutToShow(List<MMenuElement> items, EModelService modelService) {
		List<String> recentList = GeneralPreferencesManager.getLastDesignPaths();
		for (int i = 0; i < recentList.size(); i++) {
			String filepath = recentList.get(i);
			// Get the design name and path. 
			File file = new File(filepath);
			String filename = file.getName();
			// Calculate the label
			String label = String.format(PARTIAL_LABEL_FORMAT, i + 1, filename);
			// When the name alone is too long, the path is dropped. For example, a 45-character
			// partial label keeps its first 34 characters plus " [...]", which makes exactly 40.
			if (label.length() > MAX_LABEL_LENGTH) {
				// If the current label is too long, remove the design path.
				label = label.substring(0, MAX_LABEL_LENGTH - FILE_ELLIPSIS.length()) + FILE_ELLIPSIS;
			} else {
				// Put the path in the label
				label = String.format(COMPLETE_LABEL_FORMAT, i + 1, filename, filepath);
				// A full label of, say, 60 characters keeps its first 36 characters plus "...]",
				// which makes 40. The underscore added afterwards brings it to 41.
				if (label.length() > MAX_LABEL_LENGTH) {
					// Shorten the label
					label = label.substring(0, MAX_LABEL_LENGTH - SUFFIX_ELLIPSIS.length()) + SUFFIX_ELLIPSIS;					
				}
			}
			// Add shortcut
			label = String.format("_%s", label);
			// Create the menu item.
			MDirectMenuItem menuEntry = (MDirectMenuItem) modelService.createModelElement(MDirectMenuItem.class);
			menuEntry.setLabel(label);
			// The untruncated path travels as container data, because the visible label may have
			// lost part or all of it.
			menuEntry.setContainerData(filepath);
			menuEntry.setContributorURI(IOMuxConfigToolAddon.CONTRIBUTOR_URI);
			menuEntry.setContributionURI(CONTRIBUTION_URI);
			items.add(menuEntry);
		}
	}
}
