/*
 * Shows the new-design wizard when the command runs, and enables the command only once the addon
 * reports that resources have been parsed.
 */
package com.pelviza.iomux.configtool.app.handlers;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.wizard.NewDesignWizard;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * Handler which creates a new design.
 * 
 */
public class NewDesignHandler {

	@Execute
	public void execute(IEventBroker eventBroker) {
		new NewDesignWizard().show();
	}

	@CanExecute
	public boolean canExecute() {
		return IOMuxConfigToolAddon.areResourcesParsed();
	}

}
