/*
 * Stand-in for the e4 workbench of e(fx)clipse (org.eclipse.e4.ui.workbench.IWorkbench as
 * org.eclipse.fx.ui.workbench.fx.internal.WorkbenchImpl provides it): closing announces the shutdown,
 * hides the windows and ends JavaFX.
 */
package com.pelviza.iomux.e4host;

import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.fx.ui.workbench.renderers.base.widget.WWindow;

import javafx.stage.Stage;

/**
 * The workbench of the application.
 */
public class Workbench implements IWorkbench {

	private final MApplication application;
	private final IEventBroker eventBroker;
	private final CountDownLatch closed = new CountDownLatch(1);

	/**
	 * Creates the workbench of the given application.
	 * 
	 * @param application The application model.
	 * @param eventBroker The event broker.
	 */
	public Workbench(MApplication application, IEventBroker eventBroker) {
		this.application = application;
		this.eventBroker = eventBroker;
	}

	@Override
	public boolean close() {
		if (closed.getCount() == 0)
			return true;
		closed.countDown();
		eventBroker.send(UIEvents.UILifeCycle.APP_SHUTDOWN_STARTED, application);
		for (MWindow window : application.getChildren()) {
			if (window.getWidget() instanceof WWindow)
				((Stage) ((WWindow<?>) window.getWidget()).getWidget()).hide();
		}
		Platform.exit();
		return true;
	}

	/**
	 * Waits until the workbench is closed.
	 * 
	 * @throws InterruptedException If the wait is interrupted.
	 */
	public void awaitClose() throws InterruptedException {
		closed.await();
	}

	@Override
	public MApplication getApplication() {
		return application;
	}

	@Override
	public String getId() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean restart() {
		throw new UnsupportedOperationException();
	}
}
