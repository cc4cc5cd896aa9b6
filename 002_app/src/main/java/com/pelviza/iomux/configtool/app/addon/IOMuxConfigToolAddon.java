package com.pelviza.iomux.configtool.app.addon;

import com.pelviza.efx.preferences.EFXPreferenceStore;
import com.pelviza.efx.uicomponents.models.FormattedText;
import com.pelviza.efx.uicomponents.models.HyperlinkText;
import com.pelviza.efx.uicomponents.utils.VersionUtils;
import com.pelviza.iomux.api.ConfigurationManager;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.exceptions.ParsingException;
import com.pelviza.iomux.api.exceptions.ResourcesNotParsedException;
import com.pelviza.iomux.configtool.app.manager.DesignsManager;
import com.pelviza.iomux.configtool.app.preferences.GeneralPreferencesManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogEvent;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Duration;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.controlsfx.dialog.ProgressDialog;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.basic.impl.WindowImpl;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.fx.ui.workbench.renderers.base.widget.WWindow;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Class that will be used for various actions like opening information or warning dialogs.
 */
public class IOMuxConfigToolAddon {

	// Constants.
	public static final String PROPERTY_RESOURCES_PARSED = "RESOURCES_PARSED";

	public static final String IOMUX_XML_RESOURCES_FOLDER = "iomux_xml_resources";
	
	public static final String PLUGIN_ID = "com.pelviza.iomux.configtool.app";
	
	public static final String CONTRIBUTOR_URI = String.format("platform:/plugin/%s", PLUGIN_ID);
	
	public static final String HELP_PAGE =  "https://downloads.vendor.example/support/smartiomux/documentation.html";
	
	private static final String VERSION_ALERTS_URL = System.getProperty("iomux.versionAlertsUrl", "https://downloads.vendor.example/support/smartiomux/version_alerts.txt");
	
	public static final String DEFAULT_STYLESHEET = "css/default.css";
	
	private static final String BUNDLE_LOCALIZATION = "bundles.localization";
	private static final String BUNDLE_VERSION = "bundles.version";

	private static final String PROPERTY_OS_NAME = "os.name";

	private static final String PLATFORM_WINDOWS = "WINDOWS";
	
	private static final String PLATFORM_LINUX = "LINUX";
	
	private static final String DEFAULT_DESIGNS_LOCATION_DIR_NAME = "SmartIOmux_Designs";
	
	public static final String DATA_PLUGIN_ID = "com.pelviza.iomux.configtool.app.data";
	
	public static final String FOLDER_RESOURCES = "resources";
	
	private static final String COMMAND_CHANGE_LOG = "com.pelviza.iomux.configtool.app.command.changeLog";
	
	public static final String FILE_VERSION = "version.txt";
	
	private static final String VERSION_ALERT_TAG_VERSION = "version";
	
	private static final String VERSION_ALERT_TAG_MESSAGE = "message";
	
	private static final int DEFAULT_DIALOG_WIDTH = 550;
	
	public static final int TOOLTIP_MODE_DEFAULT = 0;
	public static final int TOOLTIP_MODE_INSTA = 1;
	
	private static final int TOOLTIP_DEFAULT_DELAY_MS = 1000;
	private static final int TOOLTIP_DEFAULT_DURATION_MS = 5000;
	private static final int TOOLTIP_DEFAULT_DISMISS_MS = 200;
	
	
	@Inject
	private static IEclipseContext eclipseContext;
	
	@Inject
	private static ECommandService commandService;
	@Inject
	private static EHandlerService handlerService;
	
	/**
	 * The application window.
	 */
	private static Window window;
	/**
	 * The localization bundle.
	 */
	private static ResourceBundle bundleLocalization;
	/**
	 * The version bundle.
	 */
	private static ResourceBundle bundleVersion;
	/**
	 * References the preference store.
	 */
	private static EFXPreferenceStore preferenceStore;
	/**
	 * References the designs manager.
	 */
	private static DesignsManager designsManager;
	
	@PostConstruct
	public void init(final IEventBroker eventBroker, final EModelService modelService, final MApplication application) {
		// Subscribe to application shutdown event.
		eventBroker.subscribe(UIEvents.UILifeCycle.APP_SHUTDOWN_STARTED, new EventHandler() {
			@Override
			public void handleEvent(Event event) {
				// Clear the recent designs menu.
				removeRecentDesignsMenu(modelService, application);
			}
		});
		
		// Subscribe to window changes events to obtain the window once it's rendered and the eclipse context
		// once created.
		eventBroker.subscribe(UIEvents.UIElement.TOPIC_WIDGET, new EventHandler() {
			@Override
			public void handleEvent(Event event) {
				// Get the changed element.
				Object element = event.getProperty(UIEvents.EventTags.ELEMENT);
				
				// Check that the changed element is a window.
				if (!(element instanceof WindowImpl))
					return;
				
				// Only a window whose widget is already rendered is recorded. Dialogs created
				// before this point get a null owner.
				final MWindow mWindow = (MWindow)element;
				
				// Obtain the window widget and check that it is not null. 
				final WWindow wWindow = (WWindow)mWindow.getWidget();
				if (wWindow == null)
					return;
				
				// Store the window and the eclipse context.
				window = ((Stage)wWindow.getWidget()).getScene().getWindow();
				eclipseContext.set(MWindow.class, mWindow);
			}
		});
		
		// The manager must exist before restoring, because restoreOpenedDesigns reads it through
		// getDesignsManager.
		designsManager = new DesignsManager(eclipseContext);
		if (areResourcesParsed()) {
			restoreOpenedDesigns();
		}
	}
	
	/**
	 * Restores the opened designs.
	 */
	private void restoreOpenedDesigns() {
		DesignsManager designsManager = getDesignsManager();
		if (designsManager == null)
			return;
		List<String> faultyDesignsPaths = new ArrayList<>();
		List<String> designsPaths = GeneralPreferencesManager.getOpenedDesignPaths();
		// Paths are opened from last to first, the reverse of the order in which
		// canCloseApplication stored them. A design that fails to open does not stop the loop; its
		// path is collected and reported in one error listing all such paths.
		for (int i = designsPaths.size() - 1; i >= 0; i --) {
			String path = designsPaths.get(i);
			try {
				boolean loaded = designsManager.openDesign(new File(path));
				if (!loaded)
					faultyDesignsPaths.add(path);
			} catch (ParsingException e) {
				e.printStackTrace();
				faultyDesignsPaths.add(path);
			}  catch (ResourcesNotParsedException e) {
				e.printStackTrace();
				faultyDesignsPaths.add(path);
			}
		}
		
		if (faultyDesignsPaths.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (String path : faultyDesignsPaths) {
				sb.append("\n\t");
				sb.append(path);
			}
			openError(getBundleLocalization().getString("load_design.error.title"), NLS.bind(getBundleLocalization().getString("load_design.startup.error.description"), sb.toString()));
		}
	}
	
	/**
	 * Opens an error with the given message.
	 * 
	 * @param title The error dialog title.
	 * @param errorMessage The error message to show.
	 */
	public static void openError(final String title, final String errorMessage) {
		// The alert is built and shown on the FX thread, so this method may be called from any
		// thread and returns before the dialog closes.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				Alert alert = createAlertDialog(AlertType.ERROR, title, errorMessage);
				centerDialog(alert);
				alert.showAndWait();
			}
		});
	}
	
	/**
	 * Opens an information dialog with the given message.
	 * 
	 * @param title The information dialog title.
	 * @param message The information message to show.
	 */
	public static void openInformation(final String title, final String message) {
		// showAndWait must run on the FX application thread, so callers of this method must
		// already be on it.
		Alert alert = createAlertDialog(AlertType.INFORMATION, title, message);
		centerDialog(alert);
		alert.showAndWait();
	}

	/**
	 * Opens an information dialog with the given message.
	 * 
	 * @param title The information dialog title.
	 * @param message The information message to show.
	 * @param details The details text to display.
	 * 
	 * @return {@code true} if user selected OK button, {@code false} if user cancelled the dialog.
	 */
	public static boolean openInformationWithDetails(final String title, final String message, final String details) {
		return openInformationWithDetails(title, message, details, false);
	}
	
	/**
	 * Opens an information dialog with the given message.
	 * 
	 * @param title The information dialog title.
	 * @param message The information message to show.
	 * @param details The details text to display.
	 * @param showCancelButton {@code true} to add a Cancel button to the dialog, {@code false} to leave only the OK button.
	 * 
	 * @return {@code true} if user selected OK button, {@code false} if user cancelled the dialog.
	 */
	public static boolean openInformationWithDetails(final String title, final String message, final String details, boolean showCancelButton) {
		// The details text is read-only and wraps. It fills the expandable area, which starts
		// expanded.
		Alert alert = createAlertDialogWithDetails(AlertType.INFORMATION, title, message, details);
		// The original OK button is captured before Cancel is appended. Only a press of that exact
		// button returns true.
		ButtonType okButton = alert.getButtonTypes().get(0); 
		if (showCancelButton) {
			ButtonType cancelButton = new ButtonType(getBundleLocalization().getString("button.cancel"), ButtonData.CANCEL_CLOSE);
			alert.getButtonTypes().add(cancelButton);
		}
		centerDialog(alert);
		Optional<ButtonType> result = alert.showAndWait();
		if (result.get() != null && result.get() == okButton)
			return true;
		return false;
	}

	/**
	 * Opens an information dialog with a formatted details area.
	 * 
	 * @param title The information dialog title.
	 * @param message The information message to show.
	 * @param details The details text to display.
	 * @param actionConsumer The action to perform when pressing the action button.
	 * @param actionButtonType The corresponding action button.
	 */
	public static void openFormattedWarningWithDetails(String title, String message, String details, Consumer<Boolean> actionConsumer, ButtonType actionButtonType) {
		Alert alert = createFormattedAlertDialogWithDetails(AlertType.WARNING, title, message, details, actionConsumer, actionButtonType);
		centerDialog(alert);
		alert.showAndWait();
	}
	
	/**
	 * Opens a question dialog with the given message.
	 * 
	 * @param title The question dialog title.
	 * @param message The question message to show.
	 * 
	 * @return <code>true</code> if "yes" option was selected, <code>false</code> otherwise.
	 */
	public static boolean openQuestion(final String title, final String message) {
		Alert alert = createAlertDialog(AlertType.CONFIRMATION, title, message);
		centerDialog(alert);
		Optional<ButtonType> result = alert.showAndWait();
		
		if (result.isPresent() && result.get() == ButtonType.OK)
			return true;
		return false;
	}
	
	/**
	 * Opens a question dialog with the given message and "Yes"/"No" options.
	 * 
	 * @param title The question dialog title.
	 * @param message The question message to show.
	 * 
	 * @return <code>true</code> if "yes" option was selected, <code>false</code> otherwise.
	 */
	public static boolean openQuestionYesNo(final String title, final String message) {
		Alert alert = createAlertDialog(AlertType.CONFIRMATION, title, message);
		alert.getButtonTypes().setAll(ButtonType.YES, ButtonType.NO);
		centerDialog(alert);
		Optional<ButtonType> result = alert.showAndWait();

		if (result.isPresent() && result.get() == ButtonType.YES)
			return true;
		return false;
	}

	/**
	 * Opens a question dialog with the given message and "Yes"/"No"/"Cancel" options.
	 * 
	 * @param title The question dialog title.
	 * @param message The question message to show.
	 * 
	 * @return The selected button type.
	 */
	public static ButtonType openQuestionWithCancel(String title, String message) {
		Alert alert = createAlertDialog(AlertType.CONFIRMATION, title, message);
		alert.getButtonTypes().setAll(ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
		centerDialog(alert);
		((Stage)alert.getOwner()).setIconified(false);
		Optional<ButtonType> result = alert.showAndWait();
		// Closing the dialog without pressing a button counts as CANCEL.
		if (!result.isPresent()) {
			return ButtonType.CANCEL;
		} else {
			return result.get();
		}
	}
	
	/**
	 * Opens a question dialog with the given message and "Do not show again" checkbox.
	 * 
	 * @param title The dialog title.
	 * @param message The question message to show.
	 * @param doNotShowAgainConsumer The consumer to give the preference "do not show again" when clicking in the checkbox.
	 * 
	 * @return <code>true</code> if "OK" option was selected, <code>false</code> otherwise.
	 */
	public static boolean openDontShowAgainQuestion(final String title, final String message, final Consumer<Boolean> doNotShowAgainConsumer) {
		Optional<ButtonType> result = openDontShowAgainDialog(title, new FormattedText(message), AlertType.CONFIRMATION, null, doNotShowAgainConsumer, ButtonType.OK, ButtonType.CANCEL);
		if (result.isPresent() && result.get() == ButtonType.OK)
			return true;
		return false;
	}
	
	/**
	 * Opens a dialog with the given message and "Do not show again" checkbox.
	 * 
	 * @param title The dialog title.
	 * @param message The message to show.
	 * @param doNotShowAgainConsumer The consumer to give the preference "do not show again" when clicking in the checkbox.
	 */
	public static void openDontShowAgainWarning(final String title, final String message, final Consumer<Boolean> doNotShowAgainConsumer) {
		openDontShowAgainDialog(title, new FormattedText(message), AlertType.WARNING, null, doNotShowAgainConsumer);
	}
	
	/**
	 * Opens a dialog with the given node and "Do not show again" checkbox.
	 * 
	 * @param title The dialog title.
	 * @param node The node to use as content.
	 * @param alertType The dialog icon to use.
	 * @param styleClass (Optional) The style class to apply to the dialog pane.
	 * @param doNotShowAgainConsumer The consumer to give the preference "do not show again" when clicking in the checkbox.
	 * @param buttonTypes (Optional) The button types or OK button if none added.
	 * @return The button selected by the user, if any.
	 */
	public static Optional<ButtonType> openDontShowAgainDialog(final String title, final Node node, AlertType alertType, String styleClass, final Consumer<Boolean> doNotShowAgainConsumer, ButtonType... buttonTypes) {
		Alert alert = new Alert(alertType);
		alert.getDialogPane().getStylesheets().add(DEFAULT_STYLESHEET);
		// Applying CSS now resolves the styled alert-type graphic, so the next line can read it
		// before the pane is swapped.
		alert.getDialogPane().applyCss();
		Node graphic = alert.getDialogPane().getGraphic();
		// The pane is replaced so its details-toggle slot holds the "do not show again" checkbox.
		// The alert-type graphic is captured first because the new pane does not carry it; it is
		// put back further down.
		alert.setDialogPane(new DialogPane() {
			@Override
			protected Node createDetailsButton() {
				CheckBox doNotShowAgainCheckBox = new CheckBox();
				doNotShowAgainCheckBox.setText(getBundleLocalization().getString("general.do_not_show_again"));
				if (doNotShowAgainConsumer != null)
					doNotShowAgainCheckBox.setOnAction(e -> doNotShowAgainConsumer.accept(doNotShowAgainCheckBox.isSelected()));
				return doNotShowAgainCheckBox;
			}
		});
		
		if (styleClass != null)
			alert.getDialogPane().getStyleClass().add(styleClass);
		
		// With no button types passed, OK is the only button.
		if (buttonTypes.length == 0)
			alert.getDialogPane().getButtonTypes().add(ButtonType.OK);
		else
			alert.getDialogPane().getButtonTypes().addAll(buttonTypes);
		// Label and Text nodes contribute only their text, so any styling on them is dropped.
		// Other nodes are used as content as they are, with a fixed 550 px width unless a style
		// class is given.
		if (node instanceof Label) {
			alert.getDialogPane().setContentText(((Label)node).getText());
		} else if (node instanceof Text) {
			alert.getDialogPane().setContentText(((Text)node).getText());
		} else {
			alert.getDialogPane().setContent(node);
			if (styleClass == null)
				alert.getDialogPane().setPrefWidth(DEFAULT_DIALOG_WIDTH);
		}
		// DialogPane shows the details control only when expandable content is set. The empty
		// Group therefore exists only to make the checkbox appear.
		alert.getDialogPane().setExpandableContent(new Group());
		alert.getDialogPane().setExpanded(true);
		alert.getDialogPane().setGraphic(graphic);
		
		alert.initOwner(window);
		alert.setTitle(title);
		alert.setHeaderText(null);
		alert.setResizable(false);
		centerDialog(alert);
		return alert.showAndWait();
	}
	
	/**
	 * Returns the localization bundle.
	 * 
	 * @return The localization bundle.
	 */
	public static ResourceBundle getBundleLocalization() {
		// Loaded once with the locale current at first call; later locale changes are not picked
		// up.
		if (bundleLocalization == null) {
			bundleLocalization = ResourceBundle.getBundle(BUNDLE_LOCALIZATION, Locale.getDefault());
		}
		return bundleLocalization;
	}
	
	/**
	 * Returns the version of the application.
	 * 
	 * @return The version of the application.
	 */
	public static String getVersion() {
		// getVersion and getBuildID share this lazily loaded bundle, so whichever runs first loads
		// it.
		if (bundleVersion == null) {
			bundleVersion = ResourceBundle.getBundle(BUNDLE_VERSION);
		}
		return bundleVersion.getString("version");
	}
	
	/**
	 * Returns the build id of the application.
	 * 
	 * @return The build id of the application.
	 */
	public static String getBuildID() {
		if (bundleVersion == null) {
			bundleVersion = ResourceBundle.getBundle(BUNDLE_VERSION);
		}
		return bundleVersion.getString("build_id");
	}

	/**
	 * Returns the preference store.
	 * 
	 * @return The preference store.
	 */
	public static EFXPreferenceStore getPreferenceStore() {
		if (preferenceStore == null) {
			preferenceStore = new EFXPreferenceStore(PLUGIN_ID);
		}
		return preferenceStore;
	}

	/**
	 * Checks whether the iomux xml resources have already been parsed.
	 * 
	 * @return <code>true</code> if the resources are already parsed, <code>false</code> otherwise.
	 */
	public static boolean areResourcesParsed() {
		return (Boolean)eclipseContext.get(PROPERTY_RESOURCES_PARSED);
	}
	
	/**
	 * Returns the designs manager.
	 * 
	 * @return The designs manager.
	 */
	public static DesignsManager getDesignsManager() {
		return designsManager;
	}
	
	/**
	 * Returns the application window.
	 * 
	 * @return The application window.
	 */
	public static Window getApplicationWindow() {
		return window;
	}
	
	public static ConfigurationManager getConfigurationManager() {
		return (ConfigurationManager)eclipseContext.get(ConfigurationManager.class);
	}
	
	public static String getLocalizedString(String key) {
		return getBundleLocalization().getString(key);
	}
	
	public static IEclipseContext getEclipseContext() {
		return eclipseContext;
	}
	
	public static File getDefaultWorkspaceDir() {
		return new File(System.getProperty("user.home"), DEFAULT_DESIGNS_LOCATION_DIR_NAME);
	}
	
	public static String getResourcesDirPath() {
		Bundle bundle = org.eclipse.core.runtime.Platform.getBundle(DATA_PLUGIN_ID);
		if (bundle == null)
			return null;
		
		// Returns null if the data bundle is not installed, has no resources folder, or cannot be
		// converted to a file URL. toFileURL may extract bundle content to a local cache to
		// provide a real file path.
		URL url = FileLocator.find(bundle, new Path(FOLDER_RESOURCES), null);
		if (url == null)
			return null;
		
		try {
			return completePath(FileLocator.toFileURL(url).getFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the execution path.
	 * 
	 * @return The execution path. This location is where the application jar resides.
	 */
	public static String getExecutionPath() {
		// Example on Windows: an install URL path "/c:/app" becomes "C:/app/". The absolute path
		// gets a capitalised drive letter, completePath adds the platform separator, and the final
		// replace turns every backslash into "/".
		String executionPath = org.eclipse.core.runtime.Platform.getInstallLocation().getURL().getPath().replace("\\", "/");
		
		// Make the path to be absolute.
		if (isWindows()) {
			File execFile = new File(executionPath);
			executionPath = execFile.getAbsolutePath().replace("\\", "/");
			
			if (!executionPath.startsWith("/"))
				executionPath = executionPath.substring(0, 1).toUpperCase() + executionPath.substring(1);
		}
		
		executionPath = completePath(executionPath);
		return executionPath.replace("\\", "/");
	}
	
	/**
	 * Completes the given path adding the trailing separator if still not 
	 * completed.
	 * 
	 * @param path The path to complete.
	 * 
	 * @return The completed path.
	 */
	public static String completePath(String path) {
		// Null or empty input is returned unchanged. The separator is the platform's, so
		// "/opt/app" becomes "/opt/app/" on Linux and "C:/app" becomes "C:/app\" on Windows.
		String separator = System.getProperty("file.separator", "/");
		if (path != null && path.length() > 0 && !path.endsWith(separator))
			path += separator;
		return path;
	}

	/**
	 * Returns whether the application is being executed from a Windows platform.
	 * 
	 * @return <code>true</code> if the application is executed from Windows platforms, <code>false</code> otherwise.
	 */
	public static boolean isWindows() {
		// Case-insensitive substring match on the OS name, so any name containing "WINDOWS"
		// qualifies.
		if (System.getProperty(PROPERTY_OS_NAME).toUpperCase().indexOf(PLATFORM_WINDOWS) != -1)
			return true;
		return false;
	}

	/**
	 * Returns whether the application is being executed from a Linux platform.
	 * 
	 * @return <code>true</code> if the application is executed from Linux platforms, <code>false</code> otherwise.
	 */
	public static boolean isLinux() {
		if (System.getProperty(PROPERTY_OS_NAME).toUpperCase().indexOf(PLATFORM_LINUX) != -1)
			return true;
		return false;
	}

	/**
	 * Creates a progress dialog with the given worker.
	 * 
	 * @param worker The worker.
	 * @param stage The stage unto which to bind the dialog.
	 * @param title The title of the dialog.
	 * @param contentText The content text of the dialog.
	 * @param cancelable Whether the dialog progress is cancelable.
	 * 
	 * @return The progress dialog.
	 */
	public static ProgressDialog createProgressDialog(Worker<?> worker, Stage stage, String title, String contentText, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(worker);
		dialog.setTitle(title);
		dialog.initModality(Modality.WINDOW_MODAL);
		dialog.initOwner(stage);
		dialog.setHeaderText(null);
		dialog.setContentText(contentText);
		dialog.getDialogPane().getStylesheets().add(IOMuxConfigToolAddon.DEFAULT_STYLESHEET);
		
		// The cancel button requests cancellation and disables itself, so the worker receives at
		// most one cancel from this dialog.
		if (cancelable) {
			dialog.getDialogPane().getButtonTypes().setAll(ButtonType.CANCEL);
			final Button cancelButton = (Button)dialog.getDialogPane().lookupButton(ButtonType.CANCEL);
			cancelButton.setOnAction(new javafx.event.EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					worker.cancel();
					cancelButton.setDisable(true);
				}
			});
		}
		
		return dialog;
	}
	
	/**
	 * Creates an alert dialog with the given parameters.
	 * 
	 * @param alertType The alert type. 
	 * @param title The title.
	 * @param message The message to show.
	 * 
	 * @return The created dialog.
	 */
	private static Alert createAlertDialog(AlertType alertType, String title, String message) {
		Alert alert = new Alert(alertType);
		alert.initOwner(window);
		alert.setTitle(title);
		alert.setHeaderText(null);
		alert.setContentText(message);
		alert.getDialogPane().getStylesheets().add(DEFAULT_STYLESHEET);
		centerDialog(alert);
		return alert;
	}

	/**
	 * Creates an alert dialog with the given parameters.
	 * 
	 * @param alertType The alert type. 
	 * @param title The title.
	 * @param message The message to show.
	 * @param details The details text to show.
	 * 
	 * @return The created dialog.
	 */
	private static Alert createAlertDialogWithDetails(AlertType alertType, String title, String message, String details) {
		TextArea area = new TextArea(details);
		area.setEditable(false);
		area.setWrapText(true);
		area.setMaxWidth(Double.MAX_VALUE);
		area.setMaxHeight(Double.MAX_VALUE);
		return createCustomActionAlertDialogWithDetails(alertType, title, new Text(message), area, null, null);
	}
	
	/**
	 * Creates an information alert dialog showing the given message as hyperlink text.
	 * 
	 * @param title The title.
	 * @param message The message to show.
	 * 
	 * @return The created dialog.
	 */
	private static Alert createAlertDialogWithLink(String title, String message) {
		HyperlinkText hyperlinkText = new HyperlinkText(message);
		hyperlinkText.getStyleClass().add("description");
		VBox area = new VBox();
		area.getChildren().add(hyperlinkText);
		
		Alert alert = new Alert(AlertType.INFORMATION);
		alert.initOwner(window);
		alert.setTitle(title);
		alert.setHeaderText(null);
		alert.getDialogPane().setContent(area);
		alert.getDialogPane().getStylesheets().add(DEFAULT_STYLESHEET);
		centerDialog(alert);
		return alert;
	}
	
	/**
	 * Creates an alert dialog with the given parameters.
	 * 
	 * @param alertType The alert type. 
	 * @param title The title.
	 * @param message The message to show.
	 * @param details The details text to show.
	 * 
	 * @return The created dialog.
	 */
	private static Alert createFormattedAlertDialogWithDetails(AlertType alertType, String title, String message, String details, Consumer<Boolean> actionConsumer, ButtonType actionButtonType) {
		FormattedText txt = new FormattedText(details);
		txt.setMaxWidth(Double.MAX_VALUE);
		txt.setMaxHeight(Double.MAX_VALUE);
		txt.setPadding(new Insets(10));
		txt.setBackground(new Background(new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY)));
		txt.setBorder(new Border(new BorderStroke(Color.LIGHTGRAY, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, BorderWidths.DEFAULT)));
		
		return createCustomActionAlertDialogWithDetails(alertType, title, new FormattedText(message), txt, actionConsumer, actionButtonType);
	}
	
	/**
	 * Creates an alert dialog with the given parameters.
	 * 
	 * @param alertType The alert type. 
	 * @param title The title.
	 * @param message The message to show.
	 * @param details The details node.
	 * 
	 * @return The created dialog.
	 */
	private static Alert createCustomActionAlertDialogWithDetails(AlertType alertType, String title, Node node, Node details, Consumer<Boolean> actionConsumer, ButtonType actionButtonType) {
		Alert alert = new Alert(alertType);
		alert.initOwner(window);
		alert.setTitle(title);
		alert.setHeaderText(null);
		if (node instanceof Label) {
			alert.getDialogPane().setContentText(((Label)node).getText());
		} else if (node instanceof Text) {
			alert.getDialogPane().setContentText(((Text) node).getText());
		} else {
			alert.getDialogPane().setContent(node);
		}
		alert.setResizable(true);
		// With no action button, the alert keeps its default buttons and actionConsumer is never
		// used. With one, actionConsumer must be non-null, and Close becomes the cancel button.
		if (actionButtonType != null) {
			// setAll replaces the default buttons, so only the action button and Close remain.
			alert.getDialogPane().getButtonTypes().setAll(actionButtonType, ButtonType.CLOSE);
			Button actionButton = (Button)alert.getDialogPane().lookupButton(actionButtonType);
			actionButton.setDefaultButton(true);
			actionButton.setOnAction(event -> actionConsumer.accept(true));
			((Button)alert.getDialogPane().lookupButton(ButtonType.CLOSE)).setCancelButton(true);
		}
		
		Label label = new Label("Details:");
		GridPane.setVgrow(details, Priority.ALWAYS);
		GridPane.setHgrow(details, Priority.ALWAYS);
		
		GridPane expContent = new GridPane();
		expContent.setMaxWidth(Double.MAX_VALUE);
		expContent.setPrefWidth(alert.getWidth());
		expContent.add(label, 0, 0);
		expContent.add(details, 0, 1);
		alert.getDialogPane().setExpandableContent(expContent);
		alert.getDialogPane().setExpanded(true);
		// This fixed width takes the place of the width computed from the alert above.
		alert.getDialogPane().setPrefWidth(500);
		
		alert.getDialogPane().getStylesheets().add(DEFAULT_STYLESHEET);
		centerDialog(alert);
		return alert;
	}
	
	/**
	 * Clears the recent menu in case it has some designs recently opened.
	 * 
	 * @param modelService The model service.
	 * @param app The application.
	 */
	private void removeRecentDesignsMenu(EModelService modelService, MApplication app) {
		// Obtain the elements from the identifier.
		List<MMenu> elements = modelService.findElements(app, "com.pelviza.iomux.configtool.app.menu.loadRecentDesigns", MMenu.class, Collections.EMPTY_LIST, 32);
		
		// Return if the model element is not found.
		if (elements == null || elements.size() == 0)
			return;
		
		// Obtain the recent menu.
		MMenu menu = elements.get(0);
		
		// Obtain the composite for removing the menu.
		menu.getParent().getChildren().remove(menu);
	}
	
	/**
	 * Opens the change log with all the version changes when the user updates the version.
	 */
	public static void openChangeLog() {
		boolean updated = false;
		String executionPath = getExecutionPath();
		File versionFile = new File(executionPath, FILE_VERSION);
		// A missing version file counts as an update. The file is created empty and then filled
		// with the current version below.
		if (!versionFile.exists()) {
			updated = true;
			try {
				versionFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				BufferedReader br = new BufferedReader(new FileReader(versionFile));
	
				// Obtain the last version written in the file.
				String line;
				String version = null;
				// The scan stops at the first version-like line that satisfies the comparison;
				// otherwise the last such line wins. A file with no version line also counts as an
				// update.
				while ((line = br.readLine()) != null) {
					if (VersionUtils.isVersionString(line.trim())) {
						version = line.trim();
						// Check if this version is smaller than the current one.
						if (VersionUtils.compareVersions(version, getVersion()) == 2)
							break;
					}
				}
				br.close();
				
				if (version == null || VersionUtils.compareVersions(version, getVersion()) == 2)
					updated = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (updated) {
			// Save the new version.
			try {
				// FileWriter truncates the file, so after an update it holds only the current
				// version.
				BufferedWriter bw = new BufferedWriter(new FileWriter(versionFile));
				bw.write(getVersion());
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Show the changes.
			ParameterizedCommand command = IOMuxConfigToolAddon.commandService.createCommand(COMMAND_CHANGE_LOG, null);
			IOMuxConfigToolAddon.handlerService.executeHandler(command);
			
		}
	}

	/**
	 * Checks whether the application can be closed or not.
	 * 
	 * @param partService The part service.
	 * 
	 * @return <code>true</code> if the application can be closed (closing progresses), <code>false</code> otherwise (closing abort).
	 */
	public static boolean canCloseApplication(EPartService partService) {
		// Check if there is some artifact that was not saved.
		boolean canClose = false;
		if (partService.getDirtyParts().size() == 0) {
			canClose = true;
		} else {
			// Ask for confirmation.
			ButtonType result = openQuestionWithCancel(getBundleLocalization().getString("save_design.title"), getBundleLocalization().getString("save_design.description"));
			// YES and OK_DONE save every dirty part without further prompts, then close. NO closes
			// without saving. CANCEL or a dismissed dialog keeps the application open, and the
			// open design list is left untouched.
			switch (result.getButtonData()) {
			case YES:
			case OK_DONE:
				partService.saveAll(false);
				canClose = true;
				break;
			case NO:
				canClose = true;
				break;
			default:
				break;
			}
		}
		if (canClose) {
			// Save current loaded designs in preferences in order to restore them on application startup.
			DesignsManager designsManager = getDesignsManager();
			if (designsManager != null) {
				// The stored list is cleared first, so it reflects only parts open at this close
				// and no path is added twice across sessions. Parts without a design are skipped.
				GeneralPreferencesManager.removeOpenedDesignPaths();
				for (MPart part : partService.getParts()) {
					Design design = designsManager.getDesign(part);
					if (design == null)
						continue;
					GeneralPreferencesManager.addOpenedDesignPath(design.getPath());
				}
			}
		}
		return canClose;
	}
	
	/**
	 * Changes the Tooltip behavior mode during runtime.
	 * 
	 * @param behaviorMode The Tooltip behavior mode.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void setTooltipsConstructorMode(int behaviorMode) {
		// Tooltip timing is swapped at runtime by writing a new instance into Tooltip's private
		// static BEHAVIOR field through reflection. Any failure, such as the field or the nested
		// class being absent in the running JavaFX, is caught below and only printed, leaving
		// tooltip timing unchanged.
		try {
			Field TOOLTIP_BEHAVIOR = Tooltip.class.getDeclaredField("BEHAVIOR");
			TOOLTIP_BEHAVIOR.setAccessible(true);
			
			for (Class clazz : Tooltip.class.getDeclaredClasses()) {
				// Only targeting class TooltipBehavior.
				if (!clazz.getName().equals("javafx.scene.control.Tooltip$TooltipBehavior"))
					continue;
				
				// The constructor of TooltipBehavior.
				Constructor constructor = clazz.getDeclaredConstructor(Duration.class, Duration.class, Duration.class, boolean.class);
				
				// Set accessibility to the constructor.
				constructor.setAccessible(true);
				
				// Call the constructor with the desired timeout values.
				TOOLTIP_BEHAVIOR.set(null, constructor.newInstance(new Duration(behaviorMode == TOOLTIP_MODE_INSTA ? 0 : TOOLTIP_DEFAULT_DELAY_MS), new Duration(TOOLTIP_DEFAULT_DURATION_MS), new Duration(behaviorMode == TOOLTIP_MODE_INSTA ? 0 : TOOLTIP_DEFAULT_DISMISS_MS), false));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Centers the given dialog in the screen. Does nothing on Windows.
	 * 
	 * @param dialog The dialog to center.
	 */
	private static void centerDialog(Dialog dialog) {
		// On Windows this returns at once, so the dialog keeps its default modality and placement.
		// Elsewhere the modality must be set here, before the dialog is shown.
		if (isWindows())
			return;
		dialog.initModality(Modality.WINDOW_MODAL);
		dialog.setOnShown(
			new javafx.event.EventHandler<DialogEvent>() {
				@Override
				public void handle(DialogEvent event) {
					// Centering runs after a 50 ms pause on the FX thread. A zero width or height
					// places the top-left corner at the screen centre instead. For example, a
					// 1920x1080 screen with a 500x300 dialog gives X = 960 - 250 = 710 and Y = 540
					// - 150 = 390.
					Platform.runLater(() -> {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {}
						Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
						int dialogWidth = (int)((Dialog)event.getSource()).getWidth();
						int dialogHeight = (int)((Dialog)event.getSource()).getHeight();
						((Dialog)event.getSource()).setX(dialogWidth != 0 ? (screenSize.width / 2 - dialogWidth/2) : (screenSize.width / 2));
						((Dialog)event.getSource()).setY(dialogHeight != 0 ? (screenSize.height / 2 - dialogHeight/2) : (screenSize.height / 2));
					});
				}
			}
		);
	}
	
	/**
	 * Checks whether are there any version alerts in the configured remote location.
	 */
	public static void checkVersionAlerts() {
		// The alert list is fetched on a daemon thread so the network read never blocks the UI and
		// does not keep the JVM alive at exit. An empty response shows nothing.
		Thread thread = new Thread(() -> {
			BufferedReader in = null;
			try {
				URL url = new URL(VERSION_ALERTS_URL);
				in = new BufferedReader(new InputStreamReader(url.openStream()));

				StringBuilder sb = new StringBuilder();

				String inputLine;
				// Lines are joined without separators; this is harmless for JSON but would merge
				// lines inside message strings.
				while ((inputLine = in.readLine()) != null)
					sb.append(inputLine);

				if (sb.toString().isEmpty())
					return;

				/*
				 * Example to display:
				 * [
				 *   {
				 *     "version": "1.0.0",
				 *     "message": "<h1>Some message to display</h1>"
				 *   },
				 *   {
				 *     "version": "2.1.0",
				 *     "message": "<h1>Another message</h1><p>Lorem ipsum</p>"
				 *   }
				 * ]
				 */
				JsonParser parser = new JsonParser();
				// Only IOException is caught. A body that is not a JSON array, or an entry missing
				// its version field, ends this thread without showing an alert.
				JsonArray array = parser.parse(sb.toString()).getAsJsonArray();
				for (JsonElement e : array) {
					JsonObject object = e.getAsJsonObject();
					String version = object.get(VERSION_ALERT_TAG_VERSION).getAsString();
					// Only the first entry whose condition matches the running version is shown.
					// The dialog is built on the FX thread.
					if (VersionUtils.versionMatchesCondition(getVersion(), version)) {
						Platform.runLater(() -> {
							Alert alert = createAlertDialogWithLink(getBundleLocalization().getString("version_alert.title"), object.get(VERSION_ALERT_TAG_MESSAGE).getAsString());
							// The width is widened after creation, because
							// createAlertDialogWithLink sets none.
							alert.getDialogPane().setPrefWidth(500);
							alert.showAndWait();
						});
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try { in.close(); } catch (IOException e) {}
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
}
