/*
 * Makes closing any top-level window of the application model run the exit command's handler,
 * whose Boolean result decides whether the window closes. Handlers are installed once startup
 * completes and again whenever the application's children change. Both paths install only when a
 * workbench was injected.
 */
package com.pelviza.iomux.configtool.app.addon;

import javax.inject.Inject;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.IWindowCloseHandler;
import org.osgi.service.event.Event;

/**
 * The {@code WindowCloseListenerAddon} class takes care of setting a 
 * exit listener to the main application window so that a handler can 
 * be associated to the exit action of the window.
 */
@SuppressWarnings("restriction")
public class WindowCloseListenerAddon {
	
	private static final String COMMAND_EXIT = "com.pelviza.iomux.configtool.app.command.exit";
	
	@Inject
	MApplication application;
	@Inject
	EPartService partService;
	@Inject
	ECommandService commandService;
	@Inject
	EHandlerService handlerService;

	/**
	 * Optional injection lets the addon exist without a workbench; both subscribers then skip
	 * registration.
	 */
	@Inject @Optional
	IWorkbench workbench;
	
	@Inject @Optional
	private void subscribeApplicationCompleted(@UIEventTopic(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE) Event event) {
		if (workbench != null) {
			registerCloseHandler(application);
		}
	}

	/**
	 * Catches windows added after startup. Running it again replaces each window's handler,
	 * because the context holds one value per key.
	 */
	@Inject @Optional
	private void subscribeTopicChildrenChanged(@UIEventTopic("org/eclipse/e4/ui/model/ui/ElementContainer/children/*") Event event) { //$NON-NLS-1$
		Object object = event.getProperty(UIEvents.EventTags.ELEMENT);
		if( object instanceof MApplication ) {
			MApplication applicationAddon = (MApplication) object;
			if (workbench != null) {
				registerCloseHandler(applicationAddon);
			}
		}
	}

	/**
	 * Each handler builds the command anew on every close attempt, with no parameters.
	 */
	private void registerCloseHandler(MApplication application) {
		for (final MWindow window : application.getChildren()) {
			IWindowCloseHandler closeHandler = new IWindowCloseHandler() {
				public boolean close(MWindow mwindow) {
					ParameterizedCommand command = commandService.createCommand(COMMAND_EXIT, null);
					return (Boolean) handlerService.executeHandler(command);
				}
			};
			
			// Windows without a context yet are skipped until a later call finds one.
			if (window.getContext() != null) {
				window.getContext().set(IWindowCloseHandler.class, closeHandler);
			}
		}
	}
}
