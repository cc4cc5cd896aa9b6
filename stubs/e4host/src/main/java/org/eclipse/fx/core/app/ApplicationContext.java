/*
 * Stand-in for org.eclipse.fx.core.app.ApplicationContext of e(fx)clipse (not on Maven Central):
 * only the member the application calls.
 */
package org.eclipse.fx.core.app;

/**
 * Context handed to the start-up progress tracker when the application is launched.
 */
public interface ApplicationContext {

	/**
	 * Tells the application container that the application is running.
	 */
	void applicationRunning();
}
