package com.pelviza.iomux.configtool.app.wizard;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.view.NameLocationPageController;

import javafx.scene.layout.Pane;

/**
 * This class implements a wizard page used to select the name and location of the design
 * file.
 * 
 */
public class NameLocationPage extends WizardPage {
	
	private static final String NAME_LOCATION_PAGE_FXML = "/com/pelviza/iomux/configtool/app/view/NameLocationPageLayout.fxml";
	
	/**
	 * Both stay null when the no-argument constructor is used. In that case the controller is
	 * given no defaults.
	 */
	private String defaultName = null;
	private String defaultLocation = null;
	
	/**
	 * Class constructor. Instantiates a new {@code NameLocationPage}.
	 */
	NameLocationPage() {
		super(IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_name.title"), 
				IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_name.description"),
				NAME_LOCATION_PAGE_FXML);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code NameLocationPage} with the parameters provided.
	 * 
	 * @param title the title of the wizard page.
	 * @param description the description of the wizard page.
	 * @param defaultName the default name of the file created.
	 * @param defaultLocation the default path of the file created.
	 */
	NameLocationPage(String title, String description, String defaultName, String defaultLocation) {
		super(title, description, NAME_LOCATION_PAGE_FXML);
		this.defaultName = defaultName;
		this.defaultLocation = defaultLocation;
	}
	
	/**
	 * Returns false unconditionally, even when this is the only page, as in SaveAsDesignWizard.
	 */
	@Override
	public boolean canFinish() {
		return false;
	}
	
	@Override
	public Pane getContent() {
		// Defaults are passed to the controller only after super.getContent() has run, and again
		// on every call. They are skipped only when both are null, so one non-null value is enough
		// to pass both.
		Pane c = super.getContent();
		if (defaultName != null || defaultLocation != null)
			((NameLocationPageController)pageController).setDefaultValues(defaultName, defaultLocation, false);
		return c;
	}
	
	/**
	 * Returns the name of the design configuration file.
	 * 
	 * @return The configuration file name.
	 */
	public String getDesignName() {
		return ((NameLocationPageController)pageController).getDesignName();
	}
	
	/**
	 * Returns the location where the configuration file will be created.
	 * 
	 * @return The location of the file.
	 */
	public String getDesignLocation() {
		return ((NameLocationPageController)pageController).getDesignLocation();
	}
}
