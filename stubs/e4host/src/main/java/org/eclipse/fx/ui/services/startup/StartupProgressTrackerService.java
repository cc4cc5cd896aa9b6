/*
 * Stand-in for org.eclipse.fx.ui.services.startup.StartupProgressTrackerService of e(fx)clipse
 * (not on Maven Central): the service interface and its nested types the application uses.
 */
package org.eclipse.fx.ui.services.startup;

import org.eclipse.fx.core.app.ApplicationContext;

/**
 * Service informed by the host about the start-up progress of the application.
 */
public interface StartupProgressTrackerService {

	/**
	 * Return value of {@link StartupProgressTrackerService#applicationLaunched(ApplicationContext)}.
	 */
	enum OSGiRV {
		/** Continue the start-up. */
		CONTINUE,
		/** Restart the framework. */
		RESTART,
		/** Exit the application. */
		EXIT
	}

	/**
	 * A state of the start-up.
	 */
	interface ProgressState {
	}

	/**
	 * The start-up states the host reports, in this order.
	 */
	enum DefaultProgressState implements ProgressState {
		/** JavaFX is initialized (FX thread). */
		JAVAFX_INITIALIZED,
		/** JavaFX is initialized (launcher thread). */
		JAVAFX_INITIALIZED_LAUNCHER_THREAD,
		/** The application context exists; the tracker has been injected into it. */
		DI_SYSTEM_INITIALIZED,
		/** The life-cycle's post context create method has run. */
		POST_CONTEXT_LF_FINISHED,
		/** The main window is about to be shown. */
		WORKBENCH_GUI_SHOWING,
		/** The main window is shown. */
		WORKBENCH_GUI_SHOWN,
		/** The instance location could not be checked. */
		LOCATION_CHECK_FAILED
	}

	/**
	 * Called on the launcher thread once the application is launched.
	 * 
	 * @param applicationContext The application context.
	 * 
	 * @return How to go on.
	 */
	OSGiRV applicationLaunched(ApplicationContext applicationContext);

	/**
	 * Called when the start-up reaches the given state.
	 * 
	 * @param state The state reached.
	 */
	void stateReached(ProgressState state);
}
