/*
 * Saves the design shown in the selected designs tab by delegating to its DesignPart; the command
 * is enabled only when that part exists and reports unsaved changes.
 */
package com.pelviza.iomux.configtool.app.handlers;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.parts.DesignPart;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;

public class SaveDesignHandler {

	@CanExecute
	public boolean canExecute() {
		DesignPart part = IOMuxConfigToolAddon.getDesignsManager().getActiveDesignPart();
		if (part == null) return false;
		if (part.isDirty()) return true;
		return false;
	}

	@Execute
	public void execute() {
		DesignPart part = IOMuxConfigToolAddon.getDesignsManager().getActiveDesignPart();
		if (part != null) part.save();
	}
}
