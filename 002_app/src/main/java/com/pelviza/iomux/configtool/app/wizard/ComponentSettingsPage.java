package com.pelviza.iomux.configtool.app.wizard;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.view.ComponentSettingsPageController;

/**
 * This class implements a wizard page used to select custom settings for a specific component.
 * 
 */
public class ComponentSettingsPage extends WizardPage {
	
	private static final String COMPONENT_SELECTION_PAGE_FXML = "/com/pelviza/iomux/configtool/app/view/ComponentSettingsPageLayout.fxml";
	
	/**
	 * Class constructor. Instantiates a new {@code ComponentSettingsPage}.
	 */
	public ComponentSettingsPage() {
		super(IOMuxConfigToolAddon.getLocalizedString("wizard.component.page_settings.title"), 
				IOMuxConfigToolAddon.getLocalizedString("wizard.component.page_settings.description"),
				COMPONENT_SELECTION_PAGE_FXML);
	}
	
	@Override
	public boolean canFinish() {
		return true;
	}
	
	/**
	 * Runs each time the page becomes visible. A different choice made after going back to the
	 * selection page therefore reaches the controller on the next visit.
	 */
	@Override
	protected void pageVisible() {
		super.pageVisible();
		
		// Set the selected component.
		((ComponentSettingsPageController)pageController).setComponent(((AddComponentWizard)wizard).getSelectedComponent());
	}
}
