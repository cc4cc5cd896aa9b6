/*
 * Closes the workbench only if the add-on reports that the application may close, given the part
 * service. It returns that decision as a Boolean.
 */
package com.pelviza.iomux.configtool.app.handlers;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class ExitHandler {
	@Execute
	public Boolean execute(IWorkbench workbench, EPartService partService) {
		boolean shouldClose = IOMuxConfigToolAddon.canCloseApplication(partService);
		
		if (shouldClose)
			workbench.close();
		
		return new Boolean(shouldClose);
	}
}
