package com.pelviza.iomux.configtool.app;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentSetting;
import com.pelviza.iomux.api.ConfigurationManager;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.exceptions.InvalidResourcesPathException;
import com.pelviza.iomux.api.listeners.InvalidDesignSolverListener;
import com.pelviza.iomux.api.listeners.ResourcesParseListener;
import com.pelviza.iomux.api.models.DesignOutputType;
import com.pelviza.iomux.api.models.OldValue;
import com.pelviza.iomux.api.models.SettingModification;
import com.pelviza.iomux.api.models.ValueModification;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.view.SplashController;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.fx.core.app.ApplicationContext;
import org.eclipse.fx.ui.services.startup.StartupProgressTrackerService;
import org.eclipse.osgi.util.NLS;

/**
 * The {@code SplashService} class takes care of the loading of the splash 
 * screen when launching Digi Configuration Tool and parsing the configured 
 * resources. It is responsible of initiating the shown of the splash, and 
 * closing it when at the end of the resources parsing.
 * 
 * @see StartupProgressTrackerService
 * @see ResourcesParseListener
 */
@SuppressWarnings("restriction")
public class SplashService implements StartupProgressTrackerService, ResourcesParseListener{
	
	@Inject
	private IEclipseContext eclipseContext;
	
	private static final String FXML_SPLASH = "/com/pelviza/iomux/configtool/app/view/SplashLayout.fxml"; //$NON-NLS-1$
	
	/** Controller of the splash screen */
	private static SplashController splashController;
	
	/** The configuration manager with the resources path information */
	private ConfigurationManager configurationManager;
	
	/** Dummy stage used to show the splash screen and lock it until the parsing is finished */
	private Stage dummyStage;
	
	/** The stage where the splash screen layout is shown */
	private Stage splashStage;

	@Override
	public OSGiRV applicationLaunched(ApplicationContext applicationContext) {
		// Inform the application is running.
		applicationContext.applicationRunning();
		
		return OSGiRV.CONTINUE;
	}

	/**
	 * Startup phases drive the splash screen. JAVAFX_INITIALIZED creates the stage and controller,
	 * DI_SYSTEM_INITIALIZED shows the splash and starts parsing, and WORKBENCH_GUI_SHOWING closes
	 * it. Later phases rely on the fields set in the first phase.
	 */
	@Override
	public void stateReached(ProgressState currentState) {
		if (currentState == DefaultProgressState.JAVAFX_INITIALIZED) {
			// Turns off LCD subpixel text antialiasing in JavaFX; it is set before the splash
			// stage is created.
			System.setProperty("prism.lcdtext", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			splashStage = createSplashStage();
		} else if (currentState == DefaultProgressState.DI_SYSTEM_INITIALIZED) {
			splashController.setProgress(50);
			splashController.setStatusText(getString("splash.initializing_system")); //$NON-NLS-1$
			
			// Initialize the configuration manager with the configured resources path and parse them.
			Thread thread = new Thread() {
				public void run() {
					try {
						configurationManager = new ConfigurationManager(IOMuxConfigToolAddon.getResourcesDirPath());
						configurationManager.setInvalidDesignSolverListener(new InvalidDesignSolverListener() {
							
							// Lists removed components and changed setting values as detail text,
							// asks the user, and returns the answer.
							@Override
							public boolean shouldSolveInvalidDesign(Design design,
									List<Component> filteredComponents,
									Map<ComponentSetting, SettingModification> filteredSettings) {
								boolean result = false;
								String messageComponents = ""; //$NON-NLS-1$
								String messageSettings = ""; //$NON-NLS-1$
								String tmpMessage = ""; //$NON-NLS-1$

								// Build components filter message.
								if (!filteredComponents.isEmpty()) {
									messageComponents += getString("import_design.resolver.components.title"); //$NON-NLS-1$
									for (Component component : filteredComponents) {
										messageComponents += MessageFormat.format(getString("import_design.resolver.component_removed"), //$NON-NLS-1$
												component.getLabel(), component.getName());
									}
								}
								
								// Build settings filter message.
								if (!filteredSettings.isEmpty()) {
									messageSettings += getString("import_design.resolver.settings.title"); //$NON-NLS-1$
									ComponentSetting setting = null;
									SettingModification modificationByReference = null;
									ValueModification modification = null;
									OldValue oldValue = null;
									for (Map.Entry<ComponentSetting, SettingModification> entry : filteredSettings.entrySet()) {
										setting = entry.getKey();
										modificationByReference = entry.getValue();
										// A missing modification, or none matching the current
										// value, falls back to the plain message with the current
										// value.
										if (modificationByReference != null) {
											modification = modificationByReference.getModificationByNewValue(setting.getValue());
											if (modification != null) {
												oldValue = modification.getSelectedOldValue();
												tmpMessage = MessageFormat.format(getString("import_design.resolver.setting_value_modification.message"), //$NON-NLS-1$
														setting.getName(), 
														setting.getComponent().getLabel(), 
														oldValue.getValue(),
														modification.getValue(),
														modification.getReason(),
														modification.getVersion());
												messageSettings += tmpMessage;
											} else {
												messageSettings += 
														MessageFormat.format(getString("import_design.resolver.setting_modification.message"), //$NON-NLS-1$
																setting.getName(), 
																setting.getComponent().getLabel(), 
																setting.getValue());
											}
										} else {
											messageSettings += 
													MessageFormat.format(getString("import_design.resolver.setting_modification.message"), //$NON-NLS-1$
															setting.getName(), 
															setting.getComponent().getLabel(), 
															setting.getValue());
										}
									}
								}

								// Ask user if the filtered design should be saved in the workspace.
								result = IOMuxConfigToolAddon.openInformationWithDetails(getString("load_design.wrong_design.title"),  //$NON-NLS-1$
										NLS.bind(getString("load_design.wrong_design.description"),  //$NON-NLS-1$
												design.getName()+DesignOutputType.XML.getExtension()),
										messageComponents + messageSettings,
										true);
								// The design is flagged for saving whatever the user answered.
								design.setShouldSaveAfterLoad(true);
								return result;
							}
						});
						configurationManager.parseResources(SplashService.this);
					} catch (NullPointerException npe) {
						npe.printStackTrace();
						unlockSplash();
					} catch (InvalidResourcesPathException irpe) {
						// Dialogs and stage changes must run on the JavaFX thread, so they are
						// posted from the parsing thread.
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								IOMuxConfigToolAddon.openError(getString("splash.error.title"), //$NON-NLS-1$
										getString("splash.error.resources")+" "+irpe.getMessage()); //$NON-NLS-1$
								// A false RESOURCES_PARSED tells context readers that no
								// ConfigurationManager was published.
								eclipseContext.set("RESOURCES_PARSED", false); //$NON-NLS-1$
								unlockSplash();
							}
						});
					}
				}
			};
			thread.start();
			// Blocks here until unlockSplash closes the dummy stage.
			showSplash();
		} else if (currentState == DefaultProgressState.WORKBENCH_GUI_SHOWING) {
			splashStage.close();
		}
	}
	
	/**
	 * Shows the splash, then blocks in a nested event loop on a transparent dummy stage.
	 * showAndWait must be called on the JavaFX application thread. The splash itself stays open
	 * until WORKBENCH_GUI_SHOWING.
	 */
	public void showSplash() {
		splashStage.show();
		dummyStage = new Stage(StageStyle.TRANSPARENT);
		dummyStage.showAndWait();
	}
	
	/**
	 * Creates and initializes the <code>Splash Screen</code> stage.
	 * 
	 * @return the <code>Splash Screen</code> stage initialized.
	 */
	private Stage createSplashStage() {
		// Returns null if the FXML cannot be loaded.
		FXMLLoader loader = new FXMLLoader(this.getClass().getResource(FXML_SPLASH));
		AnchorPane page;
		try {
			page = (AnchorPane) loader.load();
			splashController = (SplashController) loader.getController();
			Stage stage = new Stage(StageStyle.UNDECORATED);
			stage.initModality(Modality.WINDOW_MODAL);
			stage.setScene(new Scene(page));
			return stage;
		} catch (IOException io) {
		}
		return null;
	}

	@Override
	public void parsingStarted() {
		splashController.setProgress(50);
		splashController.setStatusText(getString("splash.parsing_resources")); //$NON-NLS-1$
	}

	/**
	 * Shows a full progress bar, publishes the ConfigurationManager with RESOURCES_PARSED set to
	 * true, then releases the splash.
	 */
	@Override
	public void parsingFinished() {
		splashController.setProgress(100);
		splashController.setStatusText(getString("splash.done")); //$NON-NLS-1$
		try {
			// The pause blocks whichever thread calls this listener.
			Thread.sleep(500); // Wait a bit to show progress bar at 100%.
		} catch (InterruptedException e) {
			// Do nothing.
		}
		eclipseContext.set(ConfigurationManager.class, configurationManager);
		eclipseContext.set("RESOURCES_PARSED", true); //$NON-NLS-1$
		unlockSplash();
	}

	@Override
	public void parsingError(final String errorMessage) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				IOMuxConfigToolAddon.openError(getString("splash.error.title"),  //$NON-NLS-1$
						getString("splash.error.resources")+": "+errorMessage); //$NON-NLS-1$ //$NON-NLS-2$
				eclipseContext.set("RESOURCES_PARSED", false); //$NON-NLS-1$ 
				unlockSplash();
			}
		});
	}
	
	/**
	 * Closes the {@code SplashScreen} dummy stage that is unlocking the splash screen.
	 */
	private void unlockSplash() {
		// Closing the dummy stage ends showAndWait in showSplash and lets startup continue. It is
		// posted with runLater because callers may be off the JavaFX thread.
		Platform.runLater(new Runnable() {
			public void run() {
				dummyStage.close();
			}
		});
	}
	
	/**
	 * Convenience method to obtain the localized version of the given key.
	 * 
	 * @param key Key to find which text to return.
	 * 
	 * @return The localized text associated with the given key.
	 */
	private String getString(String key) {
		return IOMuxConfigToolAddon.getBundleLocalization().getString(key);
	}

}
