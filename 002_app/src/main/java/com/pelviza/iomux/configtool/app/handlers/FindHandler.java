/*
 * Posts an OPEN_FINDER event with no data on the broker from the add-on's context. post delivers
 * asynchronously to any subscriber of that topic.
 */
package com.pelviza.iomux.configtool.app.handlers;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;

public class FindHandler {
	@Execute
	public void execute() {
		IEventBroker eventBroker = IOMuxConfigToolAddon.getEclipseContext().get(IEventBroker.class);
		eventBroker.post("OPEN_FINDER", null);
	}
}
