package com.pelviza.iomux.configtool.app.wizard;

import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.Platform;
import com.pelviza.iomux.api.PlatformVariant;
import com.pelviza.iomux.api.exceptions.InvalidNameException;
import com.pelviza.iomux.api.exceptions.ParsingException;
import com.pelviza.iomux.api.exceptions.ResourcesNotParsedException;
import com.pelviza.iomux.api.exceptions.SaveDesignException;
import com.pelviza.iomux.api.models.DesignLayout;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.manager.DesignsManager;
import com.pelviza.iomux.configtool.app.preferences.GeneralPreferencesManager;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;

import java.io.File;

import javafx.scene.image.Image;

import org.eclipse.osgi.util.NLS;

/**
 * This class is an implementation of a wizard which is able to create a new configuration file for
 * a specific platform. The newly created design may or may not have a template parsed.
 * 
 */
public class NewDesignWizard extends Wizard {

	private NameLocationPage nameLocationPage;
	private PlatformSelectionPage platformSelectionPage;
	private DesignConfigurationPage designConfigurationPage;
	
	/**
	 * Class constructor. Instantiates a new {@code NewDesignWizard}.
	 */
	public NewDesignWizard() {
		super(IOMuxConfigToolAddon.getLocalizedString("wizard.new.title"));
		     
		// Instantiate all the wizard pages and add them to this wizard.
		nameLocationPage = new NameLocationPage();
		platformSelectionPage = new PlatformSelectionPage();
		designConfigurationPage = new DesignConfigurationPage();
		// Page order is the navigation order: name and location, then platform, then
		// configuration.
		addPages(nameLocationPage, platformSelectionPage, designConfigurationPage);
	}
	
	@Override
	public void finish() {	
		// For any of the caught exceptions an error dialog is shown and the wizard stays open, so
		// the user can correct the input and finish again.
		try {	
			Design design;
			// Create a new empty design or with a template parsed, depending on the user selection.
			if (designConfigurationPage.createEmptyDesign())
				design = IOMuxConfigToolAddon.getConfigurationManager().newEmptyDesign(
						nameLocationPage.getDesignName(), nameLocationPage.getDesignLocation(),
						designConfigurationPage.getDesignLayout(), 
						platformSelectionPage.getSelectedPlatform(), 
						platformSelectionPage.getSelectedPlatformVariant(),
						designConfigurationPage.getSelectedCompatiblePlatforms());
			else
				design = IOMuxConfigToolAddon.getConfigurationManager().newTemplateBasedDesign(
						nameLocationPage.getDesignName(), nameLocationPage.getDesignLocation(),
						designConfigurationPage.getSelectedTemplate(), 
						platformSelectionPage.getSelectedPlatform(),
						platformSelectionPage.getSelectedPlatformVariant(),
						designConfigurationPage.getSelectedCompatiblePlatforms());
			
			// Set before saving so the file written below carries the running tool's version.
			design.setVersion(IOMuxConfigToolAddon.getVersion());
			
			DesignsManager designsManager = IOMuxConfigToolAddon.getDesignsManager();
			// Without a designs manager, the design is neither saved nor registered and the wizard
			// does not close.
			if (designsManager == null) return;
			
			// If a design with the same path is already open, remove it.
			if (designsManager.isDesignOpen(new File(design.getPath()))) {
				Design repeatedDesign = designsManager.getDesignFromPath(design.getPath());
				if (repeatedDesign != null) designsManager.removeDesign(repeatedDesign);
			}

			// Save the design in disk and add it to the designs manager.
			design.saveDesign();
			designsManager.addDesign(design);
			
			// Set the new design as active.
			designsManager.setActiveDesign(design);
			
			// Add the design path to last opened designs.
			GeneralPreferencesManager.addLastDesignPath(design.getPath());
			
			// Reached only after every step above has succeeded.
			close();
		} catch (InvalidNameException e) {
			IOMuxConfigToolAddon.openError(
					IOMuxConfigToolAddon.getLocalizedString("wizard.new.error.invalid_name.title"),
					NLS.bind(IOMuxConfigToolAddon.getLocalizedString("wizard.new.error.invalid_name.description"),
							nameLocationPage.getDesignName()));
		} catch (ResourcesNotParsedException e) {
			IOMuxConfigToolAddon.openError(
					IOMuxConfigToolAddon.getLocalizedString("wizard.new.error.resources_not_parsed.title"),
					IOMuxConfigToolAddon.getLocalizedString("wizard.new.error.resources_not_parsed.description"));
		} catch (SaveDesignException e) {
			IOMuxConfigToolAddon.openError(
					IOMuxConfigToolAddon.getLocalizedString("wizard.new.error.save.title"),
					NLS.bind(IOMuxConfigToolAddon.getLocalizedString("wizard.new.error.save.description"),
							e.getMessage()));
		} catch (ParsingException e) {
			IOMuxConfigToolAddon.openError(
					IOMuxConfigToolAddon.getLocalizedString("wizard.new.error.template.title"),
					NLS.bind(IOMuxConfigToolAddon.getLocalizedString("wizard.new.error.template.description"),
							e.getMessage()));
		}
	}

	@Override
	public void cancel() {
		close();
	}
	
	/**
	 * Returns the selected platform.
	 * 
	 * @return the {@code Platform} object for the platform selected by the user.
	 * 
	 * @see Platform
	 */
	public Platform getSelectedPlatform() {
		return platformSelectionPage.getSelectedPlatform();
	}
	
	/**
	 * Returns the selected platform variant.
	 * 
	 * @return the {@code PlatformVariant} object for the platform variant selected by the user.
	 * 
	 * @see PlatformVariant
	 */
	public PlatformVariant getSelectedPlatformVariant() {
		return platformSelectionPage.getSelectedPlatformVariant();
	}
	
	/**
	 * Returns the selected design layout.
	 * 
	 * @return the {@code DesignLayout} object for the selected layout.
	 * 
	 * @see DesignLayout
	 */
	public DesignLayout getSelectedDesignLayout() {
		return designConfigurationPage.getDesignLayout();
	}
	
	@Override
	public Image getImage() {
		return ImagesBundle.getResourcesImage("new_wizard.png");
	}

}
