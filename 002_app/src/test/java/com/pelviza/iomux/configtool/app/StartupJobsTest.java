package com.pelviza.iomux.configtool.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.efx.update.AbstractUpdateManager;
import com.pelviza.iomux.e4host.E4Launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.controlsfx.control.NotificationPane;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs run when start-up completes (change log after an update, version alert, update check),
 * seen in one start of the program in its own JVM with an older version.txt, a local alert list
 * and a local update site with a newer version.
 */
class StartupJobsTest {

	private static Path home;
	private static String output;

	@BeforeAll
	static void startInOwnJvm() throws Exception {
		home = Files.createTempDirectory("iomux-startup");
		Files.createDirectories(home.resolve("install"));
		Files.createDirectories(home.resolve("site/files/docs"));
		Files.writeString(home.resolve("install/version.txt"), "0.9.0");
		Files.writeString(home.resolve("alerts.txt"), "[{\"version\": \"<0.5\", \"message\": \"old\"},"
				+ " {\"version\": \">=0.9\", \"message\": \"<b>Read this</b> alert\"}]");
		Files.writeString(home.resolve("site/version.properties"), "version=9.9.9");
		Files.writeString(home.resolve("site/files/docs/new.txt"), "new file");
		output = AppTestSupport.runInOwnJvm(home.resolve("child.log"), "-Diomux.versionAlertsUrl=" + home.resolve("alerts.txt").toUri(),
				"-Defx.update.site=" + home.resolve("site").toUri(), Child.class.getName(), home.toString());
	}

	@Test
	void changeLogOpensWhenTheRunningVersionIsNewerThanVersionTxt() throws Exception {
		assertTrue(output.contains("CHANGE LOG Change Log"), output);
		assertEquals(ResourceBundle.getBundle("bundles.version").getString("version"), Files.readString(home.resolve("install/version.txt")));
	}

	@Test
	void versionAlertShowsTheFirstEntryMatchingTheRunningVersion() {
		assertTrue(output.contains("ALERT Version Alert: Read this alert"), output);
	}

	@Test
	void updateCheckAsksInstallsTheSiteFilesAndAsksToRestart() throws Exception {
		assertTrue(output.contains("ASKED Version 9.9.9 is available"), output);
		assertTrue(output.contains("ASKED The update has been installed"), output);
		assertEquals("new file", Files.readString(home.resolve("install/docs/new.txt")));
	}

	/**
	 * Starts the program on the given folder, prints the change log and alert windows it opens
	 * (and closes them), answers Yes to the update question and No to the restart question.
	 */
	static class Child {
		public static void main(String[] args) throws Exception {
			try {
				Path home = Paths.get(args[0]);
				AppTestSupport.useFolders(home, home);
				Stage main = E4Launcher.launch().getMainStage();
				Stage changeLog = (Stage) AppTestSupport.waitForWindow(w -> w instanceof Stage && ((Stage) w).getTitle().equals("Change Log"));
				System.out.println("CHANGE LOG " + changeLog.getTitle());
				Platform.runLater(changeLog::close);
				DialogPane alert = (DialogPane) AppTestSupport.waitForWindow(w -> w.getScene().getRoot() instanceof DialogPane).getScene().getRoot();
				System.out.println("ALERT " + ((Stage) alert.getScene().getWindow()).getTitle() + ": " + AppTestSupport.onFx(() -> alert.lookupAll("Text")
						.stream().map(text -> ((Text) text).getText()).collect(Collectors.joining())));
				Platform.runLater(() -> ((Button) alert.lookupButton(ButtonType.OK)).fire());
				answer(main, "Version", 0);
				answer(main, "The update", 1);
				for (int i = 0; i < 100 && AppTestSupport.onFx(AbstractUpdateManager.getService()::isRunning); i++)
					Thread.sleep(100);
			} catch (Throwable e) {
				e.printStackTrace(System.out);
			} finally {
				System.exit(0);
			}
		}

		/** Waits for the notification starting with the text, prints it and fires its action (0 Yes, 1 No). */
		private static void answer(Stage main, String start, int action) throws Exception {
			NotificationPane pane = (NotificationPane) main.getScene().lookup(".notification-pane");
			Callable<Boolean> asked = () -> pane.isShowing() && pane.getText().startsWith(start);
			for (int i = 0; i < 100 && !AppTestSupport.onFx(asked); i++)
				Thread.sleep(100);
			System.out.println("ASKED " + pane.getText());
			AppTestSupport.onFx(() -> { pane.getActions().get(action).handle(new ActionEvent()); return null; });
		}
	}
}
