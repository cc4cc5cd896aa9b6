/*
 * Stand-in for the e(fx)clipse application launcher (org.eclipse.fx.ui.workbench.fx.E4Application with
 * the Equinox launcher and the e4 workbench set-up): reads the start files of the installed bundles,
 * drives the start-up progress tracker, builds the application context with the real e4 services,
 * runs the life-cycle, loads the application model, creates its addons and renders it with JavaFX.
 */
package com.pelviza.iomux.e4host;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.e4.core.commands.CommandServiceAddon;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.contributions.IContributionFactory;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.internal.workbench.E4XMIResourceFactory;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.internal.workbench.UIEventPublisher;
import org.eclipse.e4.ui.internal.workbench.addons.CommandProcessingAddon;
import org.eclipse.e4.ui.internal.workbench.addons.HandlerProcessingAddon;
import org.eclipse.e4.ui.model.application.MAddon;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.fx.ui.services.startup.StartupProgressTrackerService;
import org.eclipse.fx.ui.services.startup.StartupProgressTrackerService.DefaultProgressState;
import org.eclipse.fx.ui.services.startup.StartupProgressTrackerService.OSGiRV;
import org.osgi.framework.Bundle;

/**
 * Launches the product of the installed bundles (see {@link OsgiFramework}).
 */
@SuppressWarnings("restriction")
public final class E4Launcher {

	private static E4Launcher instance;

	private final String[] args;
	private final CountDownLatch started = new CountDownLatch(1);
	private volatile Throwable failure;

	private StartFiles startFiles;
	private StartupProgressTrackerService tracker;
	private LauncherApplicationContext launcherContext;
	private IEclipseContext appContext;
	private MApplication application;
	private Workbench workbench;
	private Stage mainStage;

	private E4Launcher(String[] args) {
		this.args = args;
	}

	/**
	 * Starts the product and runs it until its workbench is closed.
	 * 
	 * @param args The launch arguments.
	 * 
	 * @throws Exception If the start fails.
	 */
	public static void main(String[] args) throws Exception {
		int status = 1;
		try {
			E4Launcher launcher = launch(args);
			if (launcher.workbench != null)
				launcher.workbench.awaitClose();
			status = 0;
		} finally {
			System.exit(status);
		}
	}

	/**
	 * Starts the product (once per JVM) and returns when its main window is shown.
	 * 
	 * @param args The launch arguments.
	 * 
	 * @return The launcher.
	 * 
	 * @throws Exception If the start fails.
	 */
	public static synchronized E4Launcher launch(String... args) throws Exception {
		if (instance == null) {
			E4Launcher launcher = new E4Launcher(args);
			launcher.start();
			instance = launcher;
		}
		return instance;
	}

	/**
	 * Returns the application context.
	 * 
	 * @return The application context.
	 */
	public IEclipseContext getApplicationContext() {
		return appContext;
	}

	/**
	 * Returns the application model.
	 * 
	 * @return The application model.
	 */
	public MApplication getApplication() {
		return application;
	}

	/**
	 * Returns the Stage of the first window of the model.
	 * 
	 * @return The main Stage.
	 */
	public Stage getMainStage() {
		return mainStage;
	}

	private void start() throws Exception {
		List<Bundle> bundles = OsgiFramework.start();
		startFiles = new StartFiles();
		for (IConfigurationElement initializer : startFiles.preferenceInitializers)
			((AbstractPreferenceInitializer) initializer.createExecutableExtension("class")).initializeDefaultPreferences();
		String trackerClass = StartFiles.findServiceComponent(bundles, StartupProgressTrackerService.class.getName());
		if (trackerClass != null)
			tracker = (StartupProgressTrackerService) newInstance(trackerClass);
		launcherContext = new LauncherApplicationContext(startFiles, args);
		if (tracker != null && tracker.applicationLaunched(launcherContext) != OSGiRV.CONTINUE)
			return;

		Platform.setImplicitExit(false);
		// The workbench starts after the toolkit, so that what it shows while it starts is drawn
		Platform.startup(() -> {
		});
		Platform.runLater(this::startWorkbench);
		started.await();
		if (failure != null)
			throw new IllegalStateException("The application did not start", failure);
	}

	/**
	 * Runs on the JavaFX thread: the start-up phases in e(fx)clipse's order.
	 */
	private void startWorkbench() {
		try {
			progress(DefaultProgressState.JAVAFX_INITIALIZED);
			appContext = createApplicationContext();
			if (tracker != null)
				ContextInjectionFactory.inject(tracker, appContext);
			progress(DefaultProgressState.DI_SYSTEM_INITIALIZED);

			String lifeCycleURI = startFiles.productProperties.get("lifeCycleURI");
			if (lifeCycleURI != null) {
				Object lifeCycle = appContext.get(IContributionFactory.class).create(lifeCycleURI, appContext);
				ContextInjectionFactory.invoke(lifeCycle, PostContextCreate.class, appContext, null);
			}
			progress(DefaultProgressState.POST_CONTEXT_LF_FINISHED);

			application = loadModel(startFiles.productProperties.get("applicationXMI"));
			application.setContext(appContext);
			appContext.set(MApplication.class, application);
			((Notifier) application).eAdapters().add(new UIEventPublisher(appContext));
			workbench = new Workbench(application, appContext.get(IEventBroker.class));
			appContext.set(IWorkbench.class, workbench);
			ContextInjectionFactory.make(CommandProcessingAddon.class, appContext);
			ContextInjectionFactory.make(HandlerProcessingAddon.class, appContext);
			for (MAddon addon : application.getAddons())
				addon.setObject(appContext.get(IContributionFactory.class).create(addon.getContributionURI(), appContext));

			Renderer renderer = new Renderer(appContext);
			for (MWindow window : application.getChildren()) {
				if (window.isToBeRendered()) {
					Stage stage = renderer.renderWindow(window);
					if (mainStage == null)
						mainStage = stage;
				}
			}
			progress(DefaultProgressState.WORKBENCH_GUI_SHOWING);
			for (MWindow window : application.getChildren()) {
				if (window.getWidget() != null)
					((Renderer.StageWindow) window.getWidget()).getWidget().show();
			}
			progress(DefaultProgressState.WORKBENCH_GUI_SHOWN);
			appContext.get(IEventBroker.class).send(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE, application);
		} catch (Throwable t) {
			failure = t;
			t.printStackTrace();
		} finally {
			started.countDown();
		}
	}

	private void progress(DefaultProgressState state) {
		if (tracker != null)
			tracker.stateReached(state);
	}

	/**
	 * Creates the application context with the services e4 and e(fx)clipse provide.
	 */
	private IEclipseContext createApplicationContext() {
		IEclipseContext context = EclipseContextFactory.create("application");
		EventBroker eventBroker = new EventBroker();
		context.set(IEventBroker.class, eventBroker);
		UIEventTopicSupplier.register(eventBroker);
		context.set(IExtensionRegistry.class, startFiles.registry);
		context.set(IContributionFactory.class, new ContributionFactory());
		context.set(IApplicationContext.class, launcherContext);
		ContextInjectionFactory.make(CommandServiceAddon.class, context);
		context.set(EModelService.class, new ModelServiceImpl(context));
		context.set(EPartService.class, new PartService(context));
		return context;
	}

	/**
	 * Loads the application model named by the product property applicationXMI
	 * ({@code <bundle-id>/<path>}).
	 */
	private static MApplication loadModel(String applicationXMI) throws Exception {
		URL url = OsgiFramework.resolve("platform:/plugin/" + applicationXMI);
		if (url == null)
			throw new IllegalStateException("Application model not found: " + applicationXMI);
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("e4xmi", new E4XMIResourceFactory());
		Resource resource = resourceSet.getResource(URI.createURI(url.toString()), true);
		return (MApplication) resource.getContents().get(0);
	}

	private static Object newInstance(String className) throws Exception {
		return Class.forName(className, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
	}
}
