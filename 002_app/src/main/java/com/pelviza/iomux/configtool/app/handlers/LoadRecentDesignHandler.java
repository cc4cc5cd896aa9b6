/*
 * Backs a recent-design menu item whose container data holds a design file path. That path is
 * forwarded as the design-path parameter of the load-design command, so another handler does the
 * actual loading. The item is enabled only while the file exists and the addon reports resources
 * as parsed.
 */
package com.pelviza.iomux.configtool.app.handlers;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;

/**
 * Handler which loads a recent design.
 * 
 */
public class LoadRecentDesignHandler {

	private static final String COMMAND_LOAD_DESIGN = "com.pelviza.iomux.configtool.app.command.loadDesign";
	private static final String COMMAND_PARAMETER_DESIGN_PATH = "com.pelviza.iomux.configtool.app.commandParameters.designPath";

	@Execute
	public void execute(MDirectMenuItem menuItem, ECommandService commandService, EHandlerService handlerService) {
		if (menuItem == null) return;
		Map<String,Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put(COMMAND_PARAMETER_DESIGN_PATH, menuItem.getContainerData());
		// The parameter key is the same string that the design-loading handler reads through
		// @Named, which lets the path reach it.
		handlerService.executeHandler(commandService.createCommand(COMMAND_LOAD_DESIGN, parameterMap));
	}

	@CanExecute
	public boolean canExecute(MDirectMenuItem menuItem) {
		if (menuItem == null) return false;
		if (new File(menuItem.getContainerData()).exists() && IOMuxConfigToolAddon.areResourcesParsed()) {
			return true;
		}
		return false;
	}
}
