package com.pelviza.iomux.configtool.app.wizard;

import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.exceptions.SaveDesignException;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.manager.DesignsManager;
import com.pelviza.iomux.configtool.app.parts.DesignPart;
import com.pelviza.iomux.configtool.app.preferences.GeneralPreferencesManager;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;

import javafx.scene.image.Image;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.osgi.util.NLS;

/**
 * This class is an implementation of a wizard which is able to save a design with different name
 * and location.
 * 
 */
public class SaveAsDesignWizard extends Wizard {

	private NameLocationPage nameLocationPage;
	
	/**
	 * Class constructor. Instantiates a new {@code SaveAsDesignWizard}.
	 * 
	 * @param defaultName the default name of the file created.
	 * @param defaultLocation the default path of the file created.
	 */
	public SaveAsDesignWizard(String defaultName, String defaultLocation) {
		super(IOMuxConfigToolAddon.getLocalizedString("wizard.saveas.title"));
		     
		// Instantiate the wizard page and add it to this wizard.
		nameLocationPage = new NameLocationPage(IOMuxConfigToolAddon.getLocalizedString("wizard.saveas.page_name.title"), 
				IOMuxConfigToolAddon.getLocalizedString("wizard.saveas.page_name.description"),
				defaultName, defaultLocation);
		addPages(nameLocationPage);
	}
	
	@Override
	public void finish() {	
		// With no designs manager or no active design, finish returns without saving or closing
		// the wizard.
		DesignsManager designsManager = IOMuxConfigToolAddon.getDesignsManager();
		if (designsManager == null) return;
		Design design = designsManager.getActiveDesign();
		if (design == null) return;
		MPart part = designsManager.getDesignPart(design);

		try {
			// Set before saving so the new file carries the running tool's version.
			design.setVersion(IOMuxConfigToolAddon.getVersion());
			
			// Save the design in disk with the new name and location.
			design.saveAsDesign(nameLocationPage.getDesignLocation(), nameLocationPage.getDesignName());
			
			// Name and path are read back from the design after saveAsDesign, so the part shows
			// the values the design reports after the save.
			part.setDirty(false);
			part.setLabel(design.getName());
			part.setTooltip(design.getPath());
			// The id is the DesignPart prefix plus the path with spaces replaced by underscores.
			// For example, "designs/my board.xml" gives "...DesignPart.designs/my_board.xml".
			part.setElementId("com.pelviza.iomux.configtool.app.parts.DesignPart."+design.getPath().replaceAll(" ", "_"));

			// Refresh the design information tab.
			((DesignPart)part.getObject()).getDesignController().getDesignInformationController().refreshDesignNameAndPath();

			// Add the design path to last opened designs.
			GeneralPreferencesManager.addLastDesignPath(design.getPath());
			
			close();
		}catch (SaveDesignException e) {
			IOMuxConfigToolAddon.openError(
					IOMuxConfigToolAddon.getLocalizedString("wizard.saveas.error.save.title"),
					NLS.bind(IOMuxConfigToolAddon.getLocalizedString("wizard.saveas.error.save.description"),
							new String[] {nameLocationPage.getDesignName(),nameLocationPage.getDesignLocation(),e.getMessage()}));
		}
	}

	@Override
	public void cancel() {
		close();
	}
	
	@Override
	public Image getImage() {
		return ImagesBundle.getResourcesImage("new_wizard.png");
	}
}
