package com.pelviza.iomux.configtool.app;

import com.pelviza.efx.update.UpdateActivator;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * The {@code AppLifeCycle} class takes care of Digi Configuration Tool 
 * application start and stop tasks.
 */
@SuppressWarnings("restriction")
public class AppLifeCycle implements EventHandler {
	
	private IApplicationContext context;
	private IEventBroker eventBroker;
	
	@Inject
	private IEclipseContext eclipseContext;
	
	/**
	 * Runs once the Eclipse context exists, before the workbench is built; the rest of the startup
	 * work is deferred until the workbench reports startup complete.
	 */
	@PostContextCreate
	void postContextCreate(IEventBroker eventBroker, IApplicationContext context) {
		this.context = context;
		this.eventBroker = eventBroker;
		this.eventBroker.subscribe(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE, AppLifeCycle.this);
	}
	
	private void startupComplete() {
		// Add custom variables to the IEclipseContext. 
		configureContextVariables();
		
		// Tells the Equinox application container that the application is now running.
		context.applicationRunning();
		
		UpdateActivator.init(eclipseContext);
		
		// Open the change log dialog if the information is available and if has never been shown.
		IOMuxConfigToolAddon.openChangeLog();
		
		// Check if there are version alerts to show.
		IOMuxConfigToolAddon.checkVersionAlerts();
	}
	
	/**
	 * Configures custom values in the <code>Eclipse Context</code>.
	 */
	private void configureContextVariables() {
		// Add here code to configure Eclipse context custom variables.
	}

	/**
	 * Called for APP_STARTUP_COMPLETE; unsubscribing afterwards removes this handler from the
	 * broker after the startup work has run once.
	 */
	@Override
	public void handleEvent(Event event) {
		startupComplete();
        eventBroker.unsubscribe(AppLifeCycle.this);		
	}

}
