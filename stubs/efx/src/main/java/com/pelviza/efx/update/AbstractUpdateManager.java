/*
 * Stand-in for com.pelviza.efx.update.AbstractUpdateManager of the missing com.pelviza.efx library:
 * checks a local update site for a newer version, installs its files and restarts the program,
 * reporting each step to the subclass's hooks from a background service.
 */
package com.pelviza.efx.update;

import com.pelviza.efx.uicomponents.utils.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.function.IntConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IWorkbench;

/**
 * Base class of the program's update manager. {@link #start(boolean)} runs one
 * update check in a background {@link Service} (see {@link #getService()}),
 * which calls the hooks in this order: {@link #checkUpdatesStarted()},
 * {@link #updatesAvailable(boolean, String)}, and when there is a newer
 * version {@link #shouldUpdate(String, String)}, {@link #updateStarted()},
 * {@link #updateProgress(int)}, {@link #shouldRestart(String, String)}; it
 * ends with {@link #updateFinished()}. Failures are reported with
 * {@link #updateError(String, String)}.
 * <p>
 * The update site is a local folder (path or {@code file:} URL) given by the
 * system property {@value #PROPERTY_UPDATE_SITE}; no site means no update. It
 * holds {@value #SITE_VERSION_FILE} with the key {@code version} (the newest
 * version) and the folder {@value #SITE_FILES_DIR}, whose files are copied,
 * keeping their relative paths, into the install area (system property
 * {@value #PROPERTY_INSTALL_AREA}, else the working directory). The running
 * version is the key {@code version} of the program's
 * {@code bundles/version.properties}. After an accepted restart the program is
 * started again with the same command line once this one has ended.
 * </p>
 */
public abstract class AbstractUpdateManager {

	/** System property with the update site folder (path or {@code file:} URL). */
	public static final String PROPERTY_UPDATE_SITE = "efx.update.site";
	/** System property with the install area (path or {@code file:} URL). */
	public static final String PROPERTY_INSTALL_AREA = "osgi.install.area";
	/** File of the update site holding the newest version. */
	public static final String SITE_VERSION_FILE = "version.properties";
	/** Folder of the update site holding the files to install. */
	public static final String SITE_FILES_DIR = "files";

	private static final String KEY_VERSION = "version";
	private static final String BUNDLE_VERSION = "bundles.version";

	private static final String MESSAGE_CHECKING = "Checking for updates...";
	private static final String MESSAGE_INSTALLING = "Installing the update...";
	private static final String MESSAGE_NO_UPDATES = "No updates found.";
	private static final String MESSAGE_AVAILABLE = "Version %s is available (installed version: %s).";
	private static final String TITLE_UPDATE = "Update Available";
	private static final String QUESTION_UPDATE = "Version %s is available (installed version: %s). Do you want to install it now?";
	private static final String TITLE_RESTART = "Restart Required";
	private static final String QUESTION_RESTART = "The update has been installed. It takes effect after a restart. Do you want to restart now?";
	private static final String TITLE_ERROR = "Update Error";

	private static UpdateService service;

	/**
	 * Runs one update check in the background service. Does nothing if a check is already
	 * running.
	 * 
	 * @param oneShot {@code true} for the automatic check, {@code false} when the user asked for
	 *        it. The check runs once in both cases.
	 */
	public void start(boolean oneShot) {
		Runnable starter = () -> {
			UpdateService updateService = (UpdateService) getService();
			if (updateService.isRunning())
				return;
			updateService.manager = this;
			updateService.restart();
		};
		// A service must be started on the JavaFX thread.
		if (Platform.isFxApplicationThread())
			starter.run();
		else
			Platform.runLater(starter);
	}

	/**
	 * Called when the update check starts.
	 */
	public abstract void checkUpdatesStarted();

	/**
	 * Called with the result of the update check.
	 * 
	 * @param available {@code true} if a newer version is available.
	 * @param message A message describing the result.
	 */
	public abstract void updatesAvailable(boolean available, String message);

	/**
	 * Asks whether the available update should be installed.
	 * 
	 * @param title The question title.
	 * @param message The question.
	 * 
	 * @return {@code true} to install the update.
	 */
	public abstract boolean shouldUpdate(String title, String message);

	/**
	 * Called when the installation starts.
	 */
	public abstract void updateStarted();

	/**
	 * Called with the installation progress.
	 * 
	 * @param percentage The progress, from 0 to 100.
	 */
	public abstract void updateProgress(int percentage);

	/**
	 * Asks whether the program should restart to apply the installed update.
	 * 
	 * @param title The question title.
	 * @param message The question.
	 * 
	 * @return {@code true} to restart now.
	 */
	public abstract boolean shouldRestart(String title, String message);

	/**
	 * Called when the update check (and installation, if any) has ended.
	 */
	public abstract void updateFinished();

	/**
	 * Called when the update check or installation fails.
	 * 
	 * @param title The error title.
	 * @param message The error message.
	 */
	public abstract void updateError(String title, String message);

	/**
	 * Returns the service running the update checks.
	 * 
	 * @return The update service.
	 */
	public static synchronized Worker<?> getService() {
		if (service == null)
			service = new UpdateService();
		return service;
	}

	/**
	 * Returns the stage the update dialogs belong to: the stage of the application context given
	 * to {@link UpdateActivator#init(IEclipseContext)}, else the first showing stage.
	 * 
	 * @return The stage or {@code null} if there is none.
	 */
	public static Stage getStage() {
		IEclipseContext context = UpdateActivator.getContext();
		if (context != null) {
			Stage stage = context.getActiveLeaf().get(Stage.class);
			if (stage != null)
				return stage;
		}
		for (Window window : Window.getWindows())
			if (window instanceof Stage && window.isShowing())
				return (Stage) window;
		return null;
	}

	/**
	 * Service running one update check for the manager that started it.
	 */
	private static class UpdateService extends Service<Void> {

		private AbstractUpdateManager manager;

		@Override
		protected Task<Void> createTask() {
			final AbstractUpdateManager updateManager = manager;
			return new Task<Void>() {
				@Override
				protected Void call() {
					updateMessage(MESSAGE_CHECKING);
					updateManager.checkUpdatesStarted();
					try {
						Path site = toPath(System.getProperty(PROPERTY_UPDATE_SITE));
						String current = ResourceBundle.getBundle(BUNDLE_VERSION, Locale.getDefault(),
								updateManager.getClass().getClassLoader()).getString(KEY_VERSION);
						String newest = site != null ? readSiteVersion(site) : null;
						boolean available = newest != null
								&& VersionUtils.compareVersions(current, newest) == VersionUtils.OLDER;
						String result = available ? String.format(MESSAGE_AVAILABLE, newest, current) : MESSAGE_NO_UPDATES;
						updateMessage(result);
						updateManager.updatesAvailable(available, result);
						if (available && updateManager.shouldUpdate(TITLE_UPDATE, String.format(QUESTION_UPDATE, newest, current))) {
							updateMessage(MESSAGE_INSTALLING);
							updateManager.updateStarted();
							install(site.resolve(SITE_FILES_DIR), installArea(), percentage -> {
								updateProgress(percentage, 100);
								updateManager.updateProgress(percentage);
							});
							if (updateManager.shouldRestart(TITLE_RESTART, QUESTION_RESTART)) {
								updateManager.updateFinished();
								restartProgram();
								return null;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						updateManager.updateError(TITLE_ERROR, e.getMessage() != null ? e.getMessage() : e.toString());
					}
					updateManager.updateFinished();
					return null;
				}
			};
		}
	}

	/**
	 * Returns the path of a folder given as path or {@code file:} URL, {@code null} if not set.
	 */
	private static Path toPath(String location) throws IOException {
		if (location == null || location.isBlank())
			return null;
		if (!location.contains(":/"))
			return Paths.get(location);
		if (!location.startsWith("file:"))
			throw new IOException("Not a local folder: " + location);
		return Paths.get(URI.create(location));
	}

	/**
	 * Reads the newest version from the update site.
	 */
	private static String readSiteVersion(Path site) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(site.resolve(SITE_VERSION_FILE))) {
			properties.load(in);
		} catch (NoSuchFileException e) {
			throw new IOException("No update site at " + site, e);
		}
		String version = properties.getProperty(KEY_VERSION, "").trim();
		if (!VersionUtils.isVersionString(version))
			throw new IOException("Invalid version in the update site: " + version);
		return version;
	}

	/**
	 * Returns the install area.
	 */
	private static Path installArea() throws IOException {
		Path area = toPath(System.getProperty(PROPERTY_INSTALL_AREA));
		return area != null ? area : Paths.get(System.getProperty("user.dir"));
	}

	/**
	 * Copies the files of the given folder into the install area, reporting the progress in
	 * percent.
	 */
	private static void install(Path files, Path target, IntConsumer progress) throws IOException {
		List<Path> sources;
		if (Files.isDirectory(files)) {
			try (Stream<Path> stream = Files.walk(files)) {
				sources = stream.filter(Files::isRegularFile).collect(Collectors.toList());
			}
		} else {
			sources = new ArrayList<>();
		}
		progress.accept(0);
		for (int i = 0; i < sources.size(); i++) {
			Path destination = target.resolve(files.relativize(sources.get(i)).toString());
			Files.createDirectories(destination.toAbsolutePath().getParent());
			Files.copy(sources.get(i), destination, StandardCopyOption.REPLACE_EXISTING);
			progress.accept((i + 1) * 100 / sources.size());
		}
		if (sources.isEmpty())
			progress.accept(100);
	}

	/**
	 * Starts the program again with the same command line once this one has ended, and ends
	 * this one by closing its workbench.
	 */
	private static void restartProgram() throws IOException {
		List<String> commandLine = new ArrayList<>();
		// On Linux the process information keeps only the first 4 KiB of the command line, so
		// the full one is read from /proc when available.
		Path procCommandLine = Paths.get("/proc/self/cmdline");
		if (Files.isReadable(procCommandLine)) {
			commandLine.addAll(List.of(new String(Files.readAllBytes(procCommandLine)).split("\0")));
		} else {
			ProcessHandle.Info info = ProcessHandle.current().info();
			info.command().ifPresent(commandLine::add);
			info.arguments().ifPresent(arguments -> commandLine.addAll(List.of(arguments)));
		}
		if (commandLine.isEmpty())
			throw new IOException("The command line of the program is not known.");
		ProcessBuilder builder = new ProcessBuilder(commandLine).directory(new File(System.getProperty("user.dir"))).inheritIO();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				builder.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}));
		// Closing the workbench ends the program (the launcher exits once it is closed).
		IEclipseContext context = UpdateActivator.getContext();
		IWorkbench workbench = context != null ? context.get(IWorkbench.class) : null;
		Platform.runLater(workbench != null ? workbench::close : Platform::exit);
	}
}
