package com.pelviza.iomux.configtool.app.wizard;

import com.pelviza.iomux.api.Platform;
import com.pelviza.iomux.api.PlatformVariant;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.view.PlatformPageController;

/**
 * This class implements a wizard page used to select the platform of the design.
 * 
 */
public class PlatformSelectionPage extends WizardPage {
	
	private static final String PLATFORM_SELECTION_PAGE_FXML = "/com/pelviza/iomux/configtool/app/view/PlatformPageLayout.fxml";
	
	/**
	 * Class constructor. Instantiates a new {@code PlatformSelectionPage}.
	 */
	PlatformSelectionPage() {
		super(IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_platform.title"), 
				IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_platform.description"),
				PLATFORM_SELECTION_PAGE_FXML);
	}
	
	/**
	 * Returns false so finishing is not offered from this page. In NewDesignWizard the
	 * configuration page comes after it.
	 */
	@Override
	public boolean canFinish() {
		return false;
	}
	
	/**
	 * Returns the platform selected by the user.
	 * 
	 * @return The {@code Platform} selected by the user.
	 *         
	 * @see Platform
	 */
	public Platform getSelectedPlatform() {
		// Read from the controller on each call, so it reflects the selection at the moment finish
		// runs.
		return ((PlatformPageController)pageController).getSelectedPlatform();
	}
	
	/**
	 * Returns the platform variant selected by the user.
	 * 
	 * @return The {@code PlatformVariant} selected by the user.
	 * 
	 * @see PlatformVariant
	 */
	public PlatformVariant getSelectedPlatformVariant() {
		return ((PlatformPageController)pageController).getSelectedPlatformVariant();
	}
}
