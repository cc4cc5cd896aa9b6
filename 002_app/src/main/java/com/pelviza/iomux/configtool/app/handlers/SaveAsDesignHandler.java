/*
 * Starts the save-as wizard for the design in the selected tab of the designs stack. It seeds the
 * wizard with the design's name and the parent directory of its current file.
 */
package com.pelviza.iomux.configtool.app.handlers;

import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.manager.DesignsManager;
import com.pelviza.iomux.configtool.app.wizard.SaveAsDesignWizard;

import java.io.File;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;

public class SaveAsDesignHandler {

	@CanExecute
	public boolean canExecute() {
		// The command is enabled only when the selected part has a DesignPart object, which
		// execute needs in order to find an active design.
		if (IOMuxConfigToolAddon.getDesignsManager().getActiveDesignPart() != null) return true;
		return false;
	}

	@Execute
	public void execute() {
		// Check design to save.
		DesignsManager designsManager = IOMuxConfigToolAddon.getDesignsManager();
		if (designsManager == null) return;
		Design design = designsManager.getActiveDesign();
		if (design == null) return;
		new SaveAsDesignWizard(design.getName(), new File(design.getPath()).getParent()).show();
	}

}
