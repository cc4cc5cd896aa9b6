/*
 * Saves every dirty part without prompting, since saveAll is called with false, and is enabled
 * only while the part service reports at least one dirty part.
 */
package com.pelviza.iomux.configtool.app.handlers;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class SaveAllHandler {

	@CanExecute
	public boolean canExecute(EPartService partService) {
		if (partService == null) return false;
		return !partService.getDirtyParts().isEmpty();
	}

	@Execute
	public void execute(EPartService partService) {
		if (partService != null)
			partService.saveAll(false);
	}
}
