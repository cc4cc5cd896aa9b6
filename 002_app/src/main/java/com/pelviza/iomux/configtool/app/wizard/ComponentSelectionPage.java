package com.pelviza.iomux.configtool.app.wizard;

import com.pelviza.iomux.api.ComponentElement;
import com.pelviza.iomux.api.ComponentElementSetting;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.view.ComponentSelectionPageController;

/**
 * This class implements a wizard page used to select the peripheral component to be added to 
 * the design.
 * 
 */
public class ComponentSelectionPage extends WizardPage {
	
	private static final String COMPONENT_SELECTION_PAGE_FXML = "/com/pelviza/iomux/configtool/app/view/ComponentSelectionPageLayout.fxml";
	
	/**
	 * Class constructor. Instantiates a new {@code ComponentSelectionPage}.
	 */
	public ComponentSelectionPage() {
		super(IOMuxConfigToolAddon.getLocalizedString("wizard.component.page_select.title"), 
				IOMuxConfigToolAddon.getLocalizedString("wizard.component.page_select.description"),
				COMPONENT_SELECTION_PAGE_FXML);
	}
	
	/**
	 * Finish is allowed only for a selected ComponentElement that needs no more input. That means
	 * it has no settings, no visible setting, or only visible settings that are disabled.
	 */
	@Override
	public boolean canFinish() {
		// The result is always false until the page controller exists.
		if (pageController == null)
			return false;
		Object obj = ((ComponentSelectionPageController)pageController).getSelectedObject();
		if (obj == null || !(obj instanceof ComponentElement))
			return false;
		ComponentElement component = (ComponentElement)obj;
		if (!component.hasSettings() || !component.hasAnyVisibleSetting()) 
			return true;
		// The wizard cannot finish here while any setting is visible and enabled.
		for (ComponentElementSetting setting : component.getSettings()) {
			if (setting.isVisible() && setting.isEnabled())
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the selected component after finished the wizard page.
	 * 
	 * @return  A component corresponding to the selected component or {@code null} if no component      
	 *          was selected.
	 * 
	 * @see ComponentElement
	 */
	public ComponentElement getSelectedComponent() {
		// Returns null both when nothing is selected and when the selected object is not a
		// ComponentElement.
		Object obj = ((ComponentSelectionPageController)pageController).getSelectedObject();
		if (obj == null || !(obj instanceof ComponentElement))
			return null;
		return (ComponentElement)obj;
	}
	

	/**
	 * Returns the component label configured by the user.
	 * 
	 * @return The component label.
	 */
	public String getComponentLabel() {
		return ((ComponentSelectionPageController)pageController).getComponentLabel();
	}
}
