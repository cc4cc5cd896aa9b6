package com.pelviza.iomux.configtool.app.wizard;

import com.pelviza.iomux.api.Platform;
import com.pelviza.iomux.api.Template;
import com.pelviza.iomux.api.models.DesignLayout;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.view.DesignConfigurationPageController;

import java.util.List;

/**
 * This class implements a wizard page used to configure the new design that may or may not have 
 * a template parsed.
 * 
 */
public class DesignConfigurationPage extends WizardPage {
	
	private static final String DESIGN_CONFIGURATION_PAGE_FXML = "/com/pelviza/iomux/configtool/app/view/DesignConfigurationPageLayout.fxml";
	
	/**
	 * Class constructor. Instantiates a new {@code DesignConfigurationPage}.
	 */
	DesignConfigurationPage() {
		super(IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_configuration.title"), 
				IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_configuration.description"),
				DESIGN_CONFIGURATION_PAGE_FXML);
	}
	
	/**
	 * Always allows finishing. In NewDesignWizard this is the last page.
	 */
	@Override
	public boolean canFinish() {
		return true;
	}
	
	/**
	 * The lists are refreshed on every visit, not only when the page is first loaded. Layouts and
	 * templates are refreshed before compatibility.
	 */
	@Override
	protected void pageVisible() {
		super.pageVisible();
		
		// Update the available design layouts.
		((DesignConfigurationPageController)pageController).updateDesignLayouts();
		
		// Update the available templates.
		((DesignConfigurationPageController)pageController).updateTemplateListItems();
		
		// Update the design compatibility.
		((DesignConfigurationPageController)pageController).updateDesignCompatibility();
	}
	
	/**
	 * Returns the design creation type configured by the user.
	 * 
	 * @return {@code true} if an empty design must be created, {@code false} otherwise.
	 */
	public boolean createEmptyDesign() {
		// When true, NewDesignWizard builds the design from the selected layout and ignores the
		// template. When false, it uses the template and ignores the layout.
		return ((DesignConfigurationPageController)pageController).createEmptyDesign();
	}
	
	/**
	 * Returns the selected template to be parsed.
	 * 
	 * @return The {@code Template} configured by the user.
	 *         
	 * @see Template
	 */
	public Template getSelectedTemplate() {
		return ((DesignConfigurationPageController)pageController).getSelectedTemplate();
	}
	
	/**
	 * Returns the design layout selected by the user.
	 * 
	 * @return The {@code DesignLayout} configured by the user.
	 *         
	 * @see DesignLayout
	 */
	public DesignLayout getDesignLayout() {
		return ((DesignConfigurationPageController)pageController).getDesignLayout();
	}
	
	/**
	 * Returns the selected compatible platforms to be added to the design.
	 * 
	 * @return The list of {@code Platform} objects selected by the user.
	 *         
	 * @see Platform         
	 */
	public List<Platform> getSelectedCompatiblePlatforms() {
		// Used in both creation modes of NewDesignWizard.
		return ((DesignConfigurationPageController)pageController).getSelectedCompatiblePlatforms();
	}
}
