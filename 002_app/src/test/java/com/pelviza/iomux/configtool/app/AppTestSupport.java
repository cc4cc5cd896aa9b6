package com.pelviza.iomux.configtool.app;

import com.pelviza.iomux.e4host.E4Launcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the program once per test JVM through the e4 host stand-in, headless, and gives tests
 * access to it. The install area (with a link to the data plug-in ../003_data and a version.txt
 * of the current version, so no change log opens at start), the preference directory and the
 * user home are temporary directories.
 */
public final class AppTestSupport {

	private static E4Launcher launcher;

	static {
		// Monocle has no window manager: each pulse draws every shown window, and one without a scene
		// (the splash's dummy stage) stops the drawing. Such a window gets an empty scene once shown.
		Window.getWindows().addListener((ListChangeListener<Window>) change -> {
			while (change.next())
				change.getAddedSubList().stream().filter(window -> window.getScene() == null).forEach(window -> window
						.addEventHandler(WindowEvent.WINDOW_SHOWN, event -> ((Stage) window).setScene(new Scene(new Group()))));
		});
	}

	private AppTestSupport() {
	}

	/**
	 * Starts the program (once) and returns when its main window is shown.
	 * 
	 * @return The launcher.
	 * 
	 * @throws Exception If the program does not start.
	 */
	public static synchronized E4Launcher start() throws Exception {
		if (launcher == null) {
			Path temp = Files.createTempDirectory("iomux-app-test");
			useFolders(temp, Files.createDirectories(temp.resolve("home")));
			launcher = E4Launcher.launch();
			waitForFx();
		}
		return launcher;
	}

	/**
	 * Points the program at the given folders before its start: the install area
	 * {@code <folder>/install} (made with a link to the data plug-in ../003_data and, unless it is
	 * there, a version.txt of the current version), the preference directory
	 * {@code <folder>/preferences} and the user home.
	 * 
	 * @param folder The folder of the install area and the preferences.
	 * @param userHome The user home.
	 * 
	 * @throws IOException If the install area cannot be made.
	 */
	public static void useFolders(Path folder, Path userHome) throws IOException {
		Path installArea = Files.createDirectories(folder.resolve("install"));
		Path data = installArea.resolve("003_data");
		if (!Files.exists(data, LinkOption.NOFOLLOW_LINKS))
			Files.createSymbolicLink(data, Paths.get("..", "003_data").toAbsolutePath().normalize());
		Path versionFile = installArea.resolve("version.txt");
		if (!Files.exists(versionFile))
			Files.writeString(versionFile, ResourceBundle.getBundle("bundles.version").getString("version"));
		System.setProperty("osgi.install.area", installArea.toString());
		System.setProperty("efx.preferences.dir", folder.resolve("preferences").toString());
		System.setProperty("user.home", userHome.toString());
	}

	/**
	 * Runs a main class of the tests in its own headless JVM (for program starts that must not share
	 * this JVM's one) and returns what it printed. The main class must call System.exit.
	 * 
	 * @param log The file that gets the output.
	 * @param arguments The JVM options, the main class and its arguments.
	 * 
	 * @return The output of the JVM.
	 * 
	 * @throws Exception If the JVM cannot be run.
	 */
	public static String runInOwnJvm(Path log, String... arguments) throws Exception {
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Dglass.platform=Monocle", "-Dmonocle.platform=Headless",
				"-Dprism.order=sw", "-Djava.awt.headless=true"));
		command.addAll(List.of(arguments));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		if (!process.waitFor(120, TimeUnit.SECONDS))
			process.destroyForcibly();
		return Files.readString(log);
	}

	/**
	 * Returns the application context.
	 * 
	 * @return The application context.
	 */
	public static IEclipseContext getContext() {
		return launcher.getApplicationContext();
	}

	/**
	 * Returns the application model.
	 * 
	 * @return The application model.
	 */
	public static MApplication getApplication() {
		return launcher.getApplication();
	}

	/**
	 * Returns the main window's Stage.
	 * 
	 * @return The main Stage.
	 */
	public static Stage getMainStage() {
		return launcher.getMainStage();
	}

	/**
	 * Executes the handler of the command on the JavaFX thread and waits for it.
	 * 
	 * @param commandId The command id.
	 * @param parameters The command parameters, or {@code null}.
	 * 
	 * @return The handler's result.
	 * 
	 * @throws Exception If the handler fails.
	 */
	public static Object executeCommand(String commandId, Map<String, Object> parameters) throws Exception {
		return onFx(() -> getContext().get(EHandlerService.class).executeHandler(createCommand(commandId, parameters)));
	}

	/**
	 * Executes the handler of the command on the JavaFX thread without waiting (for handlers that
	 * block in a modal dialog).
	 * 
	 * @param commandId The command id.
	 * @param parameters The command parameters, or {@code null}.
	 */
	public static void executeCommandLater(String commandId, Map<String, Object> parameters) {
		Platform.runLater(() -> getContext().get(EHandlerService.class).executeHandler(createCommand(commandId, parameters)));
	}

	private static ParameterizedCommand createCommand(String commandId, Map<String, Object> parameters) {
		return getContext().get(ECommandService.class).createCommand(commandId, parameters);
	}

	/**
	 * Runs the callable on the JavaFX thread and waits for its result.
	 * 
	 * @param callable The callable.
	 * 
	 * @return Its result.
	 * 
	 * @throws Exception If it fails.
	 */
	public static <T> T onFx(Callable<T> callable) throws Exception {
		FutureTask<T> task = new FutureTask<>(callable);
		Platform.runLater(task);
		return task.get(30, TimeUnit.SECONDS);
	}

	/**
	 * Waits until the events queued on the JavaFX thread have run.
	 */
	public static void waitForFx() {
		WaitForAsyncUtils.waitForFxEvents();
	}

	/**
	 * Waits up to 10 seconds for an open window that matches.
	 * 
	 * @param condition The condition.
	 * 
	 * @return The window.
	 * 
	 * @throws Exception If none opens.
	 */
	public static Window waitForWindow(Predicate<Window> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			Window window = onFx(() -> Window.getWindows().stream().filter(w -> w.isShowing() && condition.test(w)).findFirst().orElse(null));
			if (window != null)
				return window;
			Thread.sleep(100);
		}
		throw new AssertionError("No such window opened");
	}
}
