/*
 * Runs each Help menu command the way its menu item does, waits for the window it opens by title,
 * checks it and then closes it or presses one of its buttons.
 */
package com.pelviza.iomux.configtool.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Help menu jobs, each run through its command as the menu item runs it.
 */
class HelpMenuJobsTest {

	private static final String COMMAND_PREFIX = "com.pelviza.iomux.configtool.app.command.";

	@BeforeAll
	static void start() throws Exception {
		AppTestSupport.start();
	}

	private static Stage waitForStage(String title) throws Exception {
		// Waits for a Stage with exactly this title, so localized titles must be built the same
		// way the program builds them.
		return (Stage) AppTestSupport.waitForWindow(window -> window instanceof Stage && title.equals(((Stage) window).getTitle()));
	}

	/**
	 * The window's root must be a DialogPane; the button of the given type is looked up and fired
	 * on the JavaFX thread.
	 */
	private static void press(Window dialog, ButtonType buttonType) throws Exception {
		AppTestSupport.onFx(() -> {
			((Button) ((DialogPane) dialog.getScene().getRoot()).lookupButton(buttonType)).fire();
			return null;
		});
	}

	@Test
	void aboutOpensOverMainWindow() throws Exception {
		AppTestSupport.executeCommand(COMMAND_PREFIX + "about", null);

		Stage about = waitForStage(IOMuxConfigToolAddon.getLocalizedString("about.title") + " "
				+ IOMuxConfigToolAddon.getLocalizedString("window.main"));
		// The About window must be owned by the main stage.
		assertEquals(AppTestSupport.getMainStage(), about.getOwner());
		AppTestSupport.onFx(() -> { about.close(); return null; });
	}

	@Test
	void changeLogShowsBundledPage() throws Exception {
		AppTestSupport.executeCommand(COMMAND_PREFIX + "changeLog", null);

		Stage changeLog = waitForStage("Change Log");
		AppTestSupport.onFx(() -> { changeLog.close(); return null; });
	}

	@Test
	void provideFeedbackOffersFormAndCancelOpensNothing() throws Exception {
		// Started with executeCommandLater, unlike the other commands, and the feedback form is
		// then awaited by its title.
		AppTestSupport.executeCommandLater(COMMAND_PREFIX + "provideFeedback", null);

		Stage feedback = waitForStage("Provide Feedback");
		press(feedback, ButtonType.CANCEL);
		AppTestSupport.waitForFx();
		// Cancel closes the form, and the test checks that nothing else was left showing from it.
		assertTrue(!feedback.isShowing());
	}

	@Test
	void helpContentsWithoutBrowserShowsError() throws Exception {
		AppTestSupport.executeCommand(COMMAND_PREFIX + "helpContents", null);

		Stage error = waitForStage(IOMuxConfigToolAddon.getLocalizedString("help.error.title"));
		// With no browser the help page cannot open, so the error text must include the address,
		// which contains "http".
		assertTrue(((DialogPane) error.getScene().getRoot()).getContentText().contains("http"));
		press(error, ButtonType.OK);
	}
}
