/*
 * Drives the running program through its commands, wizard buttons, menu items and design tab
 * controls, then checks the design objects held by the DesignsManager and the files written to
 * disk. All tests share the one program started before them, and each makes its own design through
 * the New Design wizard so that designs do not clash. Any action that may open a modal dialog is
 * queued with Platform.runLater instead of being awaited, and acceptDialogsUntil then polls,
 * answering dialogs until a condition holds. The last test runs the program twice in separate JVMs
 * through NextStart, because those runs end the JavaFX platform.
 */
package com.pelviza.iomux.configtool.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentElement;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.IOMux;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;
import com.pelviza.iomux.configtool.app.manager.DesignsManager;
import com.pelviza.iomux.configtool.app.tasks.ChangeIOMuxTask;
import com.pelviza.iomux.e4host.E4Launcher;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.Region;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The design jobs of the File menu, the wizards and the design tab, run through the program's
 * commands, buttons and dialogs on the shipped data.
 */
class DesignJobsTest {

	/**
	 * Every command id used here is this prefix plus a short name such as newDesign, saveDesign,
	 * saveAll or exit.
	 */
	private static final String COMMAND_PREFIX = "com.pelviza.iomux.configtool.app.command.";

	/**
	 * AppTestSupport.start returns the running launcher if an earlier class already started the
	 * program, so designs left open by other tests stay open here.
	 */
	@BeforeAll
	static void start() throws Exception {
		AppTestSupport.start();
	}

	@Test
	void newDesignWizardSavesEmptyOrTemplateDesignAndOpensItInATab() throws Exception {
		// The true compatible flag ticks the first check box of the wizard's compatible platforms
		// list; with demo_a as the base, the assertion after the next one expects that entry to be
		// demo_b.
		Design empty = newDesign("wizard_empty", "demo_a", false, true);
		assertTrue(new File(empty.getPath()).isFile());
		assertEquals("demo_b", empty.getCompatiblePlatforms().get(0).getId());
		assertEquals("wizard_empty", manager().getDesignPart(empty).getLabel());

		// With a template chosen, the first template in the list seeds the design; its first
		// component must be labelled console, and the file must already hold it.
		Design fromTemplate = newDesign("wizard_template", "demo_a", true, false);
		assertEquals("console", fromTemplate.getComponents().get(0).getLabel());
		assertTrue(Files.readString(Paths.get(fromTemplate.getPath())).contains("console"));
	}

	@Test
	void saveAsWritesTheDesignToTheNewFileAndRenamesItsTab() throws Exception {
		Design design = newDesign("before save as", "demo_b", false, false);
		// Queued without waiting, because the Save As handler blocks in its wizard until Finish;
		// stage() then polls for that wizard by its localized title.
		AppTestSupport.executeCommandLater(COMMAND_PREFIX + "saveAsDesign", null);
		Stage wizard = stage(text("wizard.saveas.title"));
		AppTestSupport.onFx(() -> { ((TextField) wizard.getScene().lookup("#nameText")).setText("after save as"); return null; });
		fire(wizard.getScene().getRoot(), "finishButton");

		// The name typed with spaces gives the file name after_save_as.xml, and the same Design
		// object now points at that file.
		assertEquals("after_save_as.xml", new File(design.getPath()).getName());
		assertTrue(new File(design.getPath()).isFile());
		assertEquals("after save as", manager().getDesignPart(design).getLabel());
	}

	@Test
	void openAndOpenRecentShowTheDesignInATabAndTryToFixMendsAnInvalidOne() throws Exception {
		String path = newDesign("reopened", "demo_a", false, false).getPath();
		// Closing the tab first makes the load below open the file afresh rather than find it
		// already open.
		closeActiveTab();
		// executeCommand waits for the handler on the FX thread, so the active design can be
		// checked right after.
		AppTestSupport.executeCommand(COMMAND_PREFIX + "loadDesign", Map.of("com.pelviza.iomux.configtool.app.commandParameters.designPath", path));
		assertEquals(path, manager().getActiveDesign().getPath());

		closeActiveTab();
		assertFalse(manager().isDesignOpen(new File(path)));
		// Calling the File menu's onShowing handler directly builds its items, and Open Recent
		// must then list an entry containing reopened.xml, which is fired.
		AppTestSupport.onFx(() -> {
			Menu file = ((MenuBar) AppTestSupport.getMainStage().getScene().lookup(".menu-bar")).getMenus().get(0);
			file.getOnShowing().handle(null);
			Menu recent = (Menu) file.getItems().stream().filter(item -> "Open Recent".equals(item.getText())).findFirst().get();
			MenuItem item = recent.getItems().stream().filter(i -> i.getText().contains("reopened.xml")).findFirst().get();
			item.fire();
			return null;
		});
		assertEquals(path, manager().getActiveDesign().getPath());

		// A design with two components on pad A_5 offers Try to Fix; the fixed design is marked as changed and Save writes it.
		Path invalid = Paths.get(path).resolveSibling("invalid.xml");
		// The saved design on demo_a holds uart and i2c. The edits switch its first template from
		// default to alt, turn A_1 and A_9 into A_5 and A_2 into A_6. Matching on the trailing '<'
		// touches only element text.
		DesignViewsJobsTest.save(invalid, "demo_a", "uart", "i2c");
		Files.writeString(invalid, Files.readString(invalid).replaceFirst("<template>default", "<template>alt").replace("A_1<", "A_5<")
				.replace("A_2<", "A_6<").replace("A_9<", "A_5<"));
		AppTestSupport.executeCommand(COMMAND_PREFIX + "loadDesign", Map.of("com.pelviza.iomux.configtool.app.commandParameters.designPath", invalid.toString()));
		// The titles collected must include both the unsolvable-load dialog and the design-deltas
		// dialog, in any order, before the part turns dirty.
		List<String> dialogs = acceptDialogsUntil(() -> manager().getActiveDesignPart().isDirty());
		assertTrue(dialogs.containsAll(List.of(text("load_design.unsolvable.title"), text("design_deltas.title"))), dialogs.toString());
		AppTestSupport.executeCommand(COMMAND_PREFIX + "saveDesign", null);
		// The edits removed every A_9 entry, so finding it after the save shows the fixed design
		// was written.
		assertTrue(Files.readString(invalid).contains("A_9<"));
	}

	@Test
	void navigationBarSwitchesThePagesOfTheDesignTab() throws Exception {
		newDesign("navigation", "demo_b", false, false);
		// activeView returns the content of the selected tab, which is the new design's view.
		Parent view = activeView();
		Label title = (Label) view.lookup(".page-title");
		assertEquals(text("design.tab.home"), title.getText());

		clickEntry(view, text("design.tab.configuration"));
		assertEquals(text("design.tab.configuration"), title.getText());
		// The configuration entry changes the page title and also selects the tab with id
		// configurationTab in the design's own tab pane.
		assertEquals("configurationTab", ((TabPane) view.lookup(".design-tab-pane")).getSelectionModel().getSelectedItem().getId());

		// The collapse entry toggles the width of the entries box. acceptDialogsUntil serves as a
		// poll here: it waits for the width of 50 after the first click and 160 after the second,
		// answering any dialog on the way.
		clickEntry(view, text("general.collapse"));
		Region entries = (Region) view.lookup("#entriesBox");
		acceptDialogsUntil(() -> entries.getWidth() == 50);
		clickEntry(view, text("general.collapse"));
		acceptDialogsUntil(() -> entries.getWidth() == 160);
	}

	@Test
	void homePageSetsKernelAndNotesAddsAndRemovesCompatiblePlatformAndSwitchesBasePlatform() throws Exception {
		Design design = newDesign("home", "demo_a", false, false);
		Parent view = activeView();
		// Both controls are set on the FX thread, and the assertions expect the values to reach
		// the design and mark the part dirty without any save.
		AppTestSupport.onFx(() -> {
			((ComboBox<String>) view.lookup("#kernelCombo")).getSelectionModel().select("5.15");
			((TextArea) view.lookup("#notesText")).setText("home notes");
			return null;
		});
		assertEquals("5.15", design.getKernelVersion());
		assertEquals("home notes", design.getDesignNotes());
		assertTrue(manager().getActiveDesignPart().isDirty());

		// Ticking the platform asks to save first and to confirm, then adds it.
		tickCompatiblePlatform(view);
		// tickCompatiblePlatform only queues the click, so its dialogs are answered here until the
		// design reports a compatible platform.
		acceptDialogsUntil(() -> design.hasCompatiblePlatforms());
		assertEquals("demo_b", design.getCompatiblePlatforms().get(0).getId());

		// Selecting the second entry of the base platform combo is queued, because the switch
		// raises dialogs; the wait expects that entry to be demo_b.
		Platform.runLater(() -> ((ComboBox<com.pelviza.iomux.api.Platform>) view.lookup("#platformCombo")).getSelectionModel().select(1));
		acceptDialogsUntil(() -> manager().getActiveDesign().getPlatform().getId().equals("demo_b"));
		// The active design is read again after the switch. The former base demo_a is now its
		// compatible platform, and the notes are carried over.
		Design switched = manager().getActiveDesign();
		assertEquals("demo_a", switched.getCompatiblePlatforms().get(0).getId());
		assertEquals("home notes", switched.getDesignNotes());

		// Ticking the first check box again removes the only compatible platform from the switched
		// design.
		tickCompatiblePlatform(view);
		acceptDialogsUntil(() -> !switched.hasCompatiblePlatforms());
	}

	@Test
	void configurationTreeAddsRemovesMovesExpandsAndCollapsesComponents() throws Exception {
		Design design = newDesign("tree", "demo_a", false, false);
		Parent view = activeView();
		// Adding uart without a label leaves the default label uart0; the dialogs answered must
		// include the device tree one and one titled UART.
		List<String> dialogs = addComponent(view, "uart", null);
		assertTrue(dialogs.contains(text("device_tree_customization.title")), dialogs.toString());
		assertTrue(dialogs.contains("UART"), dialogs.toString());
		addComponent(view, "led", "status");
		// The descendant selector limits the lookup to the tree inside the components titled pane.
		TreeView<Object> tree = (TreeView<Object>) view.lookup("#componentsTitledPane #componentsTree");
		assertEquals(List.of("uart0", "status"), labels(design.getComponents()));

		// Row index 1 is the second top-level item, status. Moving it up and then down swaps the
		// order in the design and back again.
		select(tree, 1);
		fire(view, "moveUpButton");
		assertEquals(List.of("status", "uart0"), labels(design.getComponents()));
		fire(view, "moveDownButton");
		assertEquals(List.of("uart0", "status"), labels(design.getComponents()));

		// Expand and collapse are checked on every top-level item of the tree.
		fire(view, "expandButton");
		assertTrue(tree.getRoot().getChildren().stream().allMatch(TreeItem::isExpanded));
		fire(view, "collapseButton");
		assertTrue(tree.getRoot().getChildren().stream().noneMatch(TreeItem::isExpanded));

		// Removing the first item drops uart0 from both the design and the tree, and the saved
		// file must name only status.
		select(tree, 0);
		fire(view, "removeButton");
		assertEquals(List.of("status"), labels(design.getComponents()));
		assertEquals(1, tree.getRoot().getChildren().size());
		AppTestSupport.executeCommand(COMMAND_PREFIX + "saveDesign", null);
		String saved = Files.readString(Paths.get(design.getPath()));
		assertTrue(saved.contains("status") && !saved.contains("uart0"));
	}

	@Test
	void addComponentWizardRaisesRequiredComponentsDesignChangesAndDeviceTreeDialogs() throws Exception {
		Design design = newDesign("resolve", "demo_a", false, false);
		Parent view = activeView();
		// Adding sensor alone raises the dependences dialog and brings i2c0 into the design. The
		// order of the two is not checked, so the labels are sorted before comparing.
		assertTrue(addComponent(view, "sensor", null).contains(text("resolve_design.dependences.title")));
		assertEquals(List.of("i2c0", "sensor0"), labels(design.getComponents()).stream().sorted().collect(Collectors.toList()));

		// Moving the unlocked SCL pad away from its first choice makes the next add move it back.
		IOMux scl = design.getComponents().stream().filter(c -> c.getID().equals("i2c")).findFirst().get().getActiveIOMuxes().stream()
				.filter(iomux -> iomux.getName().equals("SCL")).findFirst().get();
		// The task runs on the FX thread and moves SCL to pad A_5. Its success listener unlocks
		// the pad, and acceptDialogsUntil answers any dialogs until both hold.
		AppTestSupport.onFx(() -> {
			new ChangeIOMuxTask(scl, scl.getPossibleIOMuxConfigurations().stream().filter(c -> c.getPad().equals("A_5")).findFirst().get(),
					AppTestSupport.getMainStage(), new IDesignTaskListener<Void>() {
						public void taskSucceed(Void result) { scl.setLocked(false); }
						public void taskFailed() {}
						public void taskCancelled() {}
					}).executeTask();
			return null;
		});
		acceptDialogsUntil(() -> scl.getPad().equals("A_5") && !scl.isLocked());

		// Adding uart must raise both the design deltas and the device tree dialogs and leaves SCL
		// on pad A_9.
		List<String> dialogs = addComponent(view, "uart", null);
		assertTrue(dialogs.containsAll(List.of(text("design_deltas.title"), text("device_tree_customization.title"))), dialogs.toString());
		assertEquals("A_9", scl.getPad());
		AppTestSupport.executeCommand(COMMAND_PREFIX + "saveDesign", null);
		assertTrue(Files.readString(Paths.get(design.getPath())).contains("uart0"));
		// The three top-level items are i2c0, sensor0 and uart0.
		assertEquals(3, ((TreeView<?>) view.lookup("#componentsTitledPane #componentsTree")).getRoot().getChildren().size());
	}

	@Test
	void addComponentSettingsPageKeepsTheEnteredValuesAndFollowsDependences() throws Exception {
		Design design = newDesign("wizard_settings", "demo_a", false, false);
		// chooseInAddWizard leaves the wizard on its first page; Next leads to the settings page
		// of the led element.
		Parent root = chooseInAddWizard(activeView(), "led", null);
		fire(root, "nextButton");
		// The period field stays disabled until the Blink check box is ticked.
		assertTrue(settingValue(root, "Blink period (s)").isDisabled());
		CheckBox blink = (CheckBox) settingValue(root, "Blink");
		AppTestSupport.onFx(() -> { blink.fire(); return null; });
		TextField period = (TextField) settingValue(root, "Blink period (s)");
		assertFalse(period.isDisabled());

		// An invalid entry stays in its field and keeps Finish disabled.
		AppTestSupport.onFx(() -> { period.setText(""); return null; });
		// Checking the scene shows the field is still on the page after the empty entry.
		assertTrue(period.getScene() != null && period.getText().isEmpty());
		assertTrue(root.lookup("#finishButton").isDisabled());
		AppTestSupport.onFx(() -> { period.setText("2.5"); return null; });
		fire(root, "finishButton");
		// Waits until the component exists and no stage other than the main one is left, so the
		// wizard and every dialog after Finish have closed.
		acceptDialogsUntil(() -> design.hasComponents() && Window.getWindows().stream()
				.noneMatch(window -> window instanceof Stage && window != AppTestSupport.getMainStage()));
		// The entered text is stored unchanged as the value of the setting with id period.
		assertEquals("2.5", design.getComponents().get(0).getSettingFromID("period").getValue());
	}

	@Test
	void saveSaveAllAndClosingADirtyTabWriteTheDesigns() throws Exception {
		// Saving writes the notes to the file and clears the part's dirty flag.
		Design first = newDesign("saved_first", "demo_a", false, false);
		setNotes("first notes");
		AppTestSupport.executeCommand(COMMAND_PREFIX + "saveDesign", null);
		assertTrue(Files.readString(Paths.get(first.getPath())).contains("first notes"));
		assertFalse(manager().getActiveDesignPart().isDirty());

		// The first design is changed again before the second opens, so Save All must write both
		// designs and not only the active one.
		setNotes("first again");
		Design second = newDesign("saved_second", "demo_a", false, false);
		setNotes("second notes");
		AppTestSupport.executeCommand(COMMAND_PREFIX + "saveAll", null);
		assertTrue(Files.readString(Paths.get(first.getPath())).contains("first again"));
		assertTrue(Files.readString(Paths.get(second.getPath())).contains("second notes"));

		setNotes("unsaved notes");
		// Queued, because closing a dirty tab asks whether to save; its default answer saves the
		// file, and the wait ends once the design is closed.
		Platform.runLater(() -> {
			Tab tab = designTabs().getSelectionModel().getSelectedItem();
			tab.getOnCloseRequest().handle(new Event(Tab.TAB_CLOSE_REQUEST_EVENT));
		});
		acceptDialogsUntil(() -> !manager().isDesignOpen(new File(second.getPath())));
		assertTrue(Files.readString(Paths.get(second.getPath())).contains("unsaved notes"));
	}

	@Test
	void exitWithUnsavedDesignAsksSavesOnYesAndReopensItAtTheNextStart() throws Exception {
		// Both runs share one folder: the exit run must print SAVED, and the reopen run must print
		// the path of next_start.xml as its active design.
		Path home = Files.createTempDirectory("iomux-next-start");
		assertTrue(runProgram(home, "exit").contains("SAVED"));
		assertTrue(runProgram(home, "reopen").contains("OPEN " + home.resolve("next_start.xml")));
	}

	// Program runs in their own JVMs (Exit ends the JavaFX platform) sharing one home folder.

	private static String runProgram(Path home, String phase) throws Exception {
		// The child JVM receives the same iomux.versionAlertsUrl property as this one and writes
		// to a log named after the phase.
		return AppTestSupport.runInOwnJvm(home.resolve(phase + ".log"),
				"-Diomux.versionAlertsUrl=" + System.getProperty("iomux.versionAlertsUrl"), NextStart.class.getName(), home.toString(), phase);
	}

	/**
	 * Starts the program on the given home folder; "exit" opens a design, changes it and exits
	 * answering Yes, "reopen" prints the design open after the start.
	 */
	static class NextStart {
		/**
		 * Any failure is printed to standard output, which lands in the log the parent reads; the
		 * finally block always calls System.exit, as runInOwnJvm requires.
		 */
		public static void main(String[] args) throws Exception {
			try {
				run(Paths.get(args[0]), args[1]);
			} catch (Throwable e) {
				e.printStackTrace(System.out);
			} finally {
				System.exit(0);
			}
		}

		private static void run(Path home, String phase) throws Exception {
			// The folder is install area parent, preference folder and user home at once, so the
			// reopen run sees the files and preferences left by the exit run.
			AppTestSupport.useFolders(home, home);
			IEclipseContext context = E4Launcher.launch().getApplicationContext();
			Path design = home.resolve("next_start.xml");
			if (phase.equals("exit")) {
				// The design file is written and loaded on the FX thread, which opens it in a tab
				// of the main window.
				AppTestSupport.onFx(() -> {
					DesignViewsJobsTest.save(design, "demo_a");
					context.get(EHandlerService.class).executeHandler(context.get(ECommandService.class).createCommand(
							COMMAND_PREFIX + "loadDesign", Map.of("com.pelviza.iomux.configtool.app.commandParameters.designPath", design.toString())));
					return null;
				});
				// Waits for the tab's queued events before its notes field is looked up in the
				// main window.
				AppTestSupport.waitForFx();
				AppTestSupport.onFx(() -> {
					((TextArea) IOMuxConfigToolAddon.getApplicationWindow().getScene().lookup("#notesText")).setText("saved at exit");
					return null;
				});
				// Exit is queued because its handler waits on the unsaved-changes question. The
				// first shown window whose root is a DialogPane is taken as that question, and Yes
				// is fired.
				Platform.runLater(() -> context.get(EHandlerService.class).executeHandler(context.get(ECommandService.class).createCommand(COMMAND_PREFIX + "exit", null)));
				DialogPane question = (DialogPane) AppTestSupport.waitForWindow(w -> w.getScene().getRoot() instanceof DialogPane).getScene().getRoot();
				Platform.runLater(() -> ((Button) question.lookupButton(ButtonType.YES)).fire());
				// Polls up to 100 times, 100 ms apart, for the notes to reach the file before the
				// result is printed.
				for (int i = 0; i < 100 && !Files.readString(design).contains("saved at exit"); i++)
					Thread.sleep(100);
				System.out.println(Files.readString(design).contains("saved at exit") ? "SAVED" : "NOT SAVED");
			} else {
				// The reopen phase prints the path of the design that is active after the start.
				System.out.println("OPEN " + AppTestSupport.onFx(() -> IOMuxConfigToolAddon.getDesignsManager().getActiveDesign().getPath()));
			}
		}
	}

	// Helpers.

	private static String text(String key) {
		return IOMuxConfigToolAddon.getLocalizedString(key);
	}

	private static DesignsManager manager() {
		return IOMuxConfigToolAddon.getDesignsManager();
	}

	private static Stage stage(String title) throws Exception {
		// Polls for a shown Stage whose title equals the given text exactly.
		return (Stage) AppTestSupport.waitForWindow(w -> w instanceof Stage && title.equals(((Stage) w).getTitle()));
	}

	private static TabPane designTabs() {
		// The first node with style class tab-pane in the main scene is taken as the designs tab
		// pane.
		return (TabPane) AppTestSupport.getMainStage().getScene().lookup(".tab-pane");
	}

	/** The view of the selected design tab. */
	private static Parent activeView() throws Exception {
		return AppTestSupport.onFx(() -> (Parent) designTabs().getSelectionModel().getSelectedItem().getContent());
	}

	/** Fires the button later (its action may open a modal dialog) and waits for the queue. */
	private static void fire(Parent root, String id) {
		// waitForFx only drains the queued events, so a modal dialog opened by the action may
		// still be showing when this returns.
		Platform.runLater(() -> ((ButtonBase) root.lookup("#" + id)).fire());
		AppTestSupport.waitForFx();
	}

	/**
	 * Answers every dialog that opens (default button of alerts, OK or Accept of the design
	 * dialogs) until the condition holds; returns the titles of the dialogs answered.
	 */
	private static List<String> acceptDialogsUntil(Callable<Boolean> done) throws Exception {
		List<String> answered = new ArrayList<>();
		// Up to 300 rounds, 100 ms apart, allow about 30 seconds in total.
		for (int i = 0; i < 300; i++) {
			String title = AppTestSupport.onFx(() -> {
				// Each round answers at most one window: the first shown window that has an
				// answerable button.
				for (Window window : Window.getWindows()) {
					Parent root = window.getScene().getRoot();
					// okButton or acceptButton serves the program's own dialog stages; for a
					// DialogPane the button whose type is the default one replaces them.
					Node button = root.lookup("#okButton") != null ? root.lookup("#okButton") : root.lookup("#acceptButton");
					if (root instanceof DialogPane)
						button = ((DialogPane) root).getButtonTypes().stream().filter(type -> type.getButtonData().isDefaultButton())
								.map(((DialogPane) root)::lookupButton).findFirst().orElse(null);
					if (window.isShowing() && button != null) {
						// Fired later, because the answer may open the next dialog modally and
						// would otherwise block this lookup.
						Platform.runLater(((Button) button)::fire);
						return ((Stage) window).getTitle();
					}
				}
				return null;
			});
			// The condition is checked only in a round that answered nothing, so it is never
			// judged while a dialog is still being answered.
			if (title != null)
				answered.add(title);
			else if (AppTestSupport.onFx(done))
				return answered;
			Thread.sleep(100);
		}
		throw new AssertionError("Not done; dialogs answered: " + answered);
	}

	private static Design newDesign(String name, String platformId, boolean template, boolean compatible) throws Exception {
		// Queued, because the New Design wizard is modal and its handler returns only after
		// Finish.
		AppTestSupport.executeCommandLater(COMMAND_PREFIX + "newDesign", null);
		Stage wizard = stage(text("wizard.new.title"));
		Parent root = wizard.getScene().getRoot();
		AppTestSupport.onFx(() -> { ((TextField) root.lookup("#nameText")).setText(name); return null; });
		// The pages run name, then platform, then template and compatible platforms, with Finish
		// on the last.
		fire(root, "nextButton");
		AppTestSupport.onFx(() -> {
			ListView<com.pelviza.iomux.api.Platform> platforms = (ListView<com.pelviza.iomux.api.Platform>) root.lookup("#platformsList");
			// The platform is chosen by id; get() fails the test if no platform has that id.
			platforms.getSelectionModel().clearAndSelect(platforms.getItems().indexOf(platforms.getItems().stream()
					.filter(p -> p.getId().equals(platformId)).findFirst().get()));
			return null;
		});
		fire(root, "nextButton");
		AppTestSupport.onFx(() -> {
			if (template) {
				((ButtonBase) root.lookup("#radioButtonUseTemplate")).fire();
				((ListView<?>) root.lookup("#templatesList")).getSelectionModel().clearAndSelect(0);
			}
			if (compatible) {
				// CSS and layout are applied first so that the list view has built its check box
				// cells before the lookup.
				root.applyCss();
				root.layout();
				((CheckBox) root.lookup("#compatiblePlatformsListView .check-box")).fire();
			}
			return null;
		});
		fire(root, "finishButton");
		// Finish must close the wizard, and the design it made is then the active one.
		assertFalse(wizard.isShowing());
		return AppTestSupport.onFx(() -> manager().getActiveDesign());
	}

	/** Adds the component element through the Add button and its wizard, answering the dialogs. */
	private static List<String> addComponent(Parent view, String elementId, String label) throws Exception {
		Design design = manager().getActiveDesign();
		// The component count before the add lets the wait detect the new component.
		int components = design.getComponents().size();
		Parent root = chooseInAddWizard(view, elementId, label);
		// Next is pressed only when it is enabled; otherwise Finish is fired from the page the
		// wizard is on.
		if (!root.lookup("#nextButton").isDisabled())
			fire(root, "nextButton");
		fire(root, "finishButton");
		return acceptDialogsUntil(() -> design.getComponents().size() > components && Window.getWindows().stream()
				.noneMatch(window -> window instanceof Stage && window != AppTestSupport.getMainStage()));
	}

	/** Opens the Add Component wizard and selects the element, with the label if given. */
	private static Parent chooseInAddWizard(Parent view, String elementId, String label) throws Exception {
		fire(view, "addButton");
		Stage wizard = stage(text("wizard.component.title"));
		Parent root = wizard.getScene().getRoot();
		AppTestSupport.onFx(() -> {
			TreeView<Object> tree = (TreeView<Object>) root.lookup("#componentTree");
			// The search covers the top-level items and one level of children below them, so an
			// element nested deeper would not be found.
			List<TreeItem<Object>> items = new ArrayList<>(tree.getRoot().getChildren());
			tree.getRoot().getChildren().forEach(category -> items.addAll(category.getChildren()));
			TreeItem<Object> element = items.stream().filter(item -> item.getValue() instanceof ComponentElement
					&& ((ComponentElement) item.getValue()).getID().equals(elementId)).findFirst().get();
			// The parent is expanded first so that getRow gives the element a visible row to
			// select.
			element.getParent().setExpanded(true);
			tree.getSelectionModel().clearAndSelect(tree.getRow(element));
			if (label != null)
				((TextField) root.lookup("#componentNameText")).setText(label);
			return null;
		});
		return root;
	}

	/** The value control of the wizard setting with this name. */
	private static Node settingValue(Parent root, String name) throws Exception {
		// Finds the settingLabel with this text, then looks up settingValue under that label's
		// parent, which pairs each label with its control.
		return AppTestSupport.onFx(() -> root.lookupAll("#settingLabel").stream().filter(l -> name.equals(((Label) l).getText()))
				.findFirst().get().getParent().lookup("#settingValue"));
	}

	private static void clickEntry(Parent view, String text) throws Exception {
		AppTestSupport.onFx(() -> {
			Node label = view.lookupAll(".navigation-entry-label").stream().filter(l -> text.equals(((Label) l).getText())).findFirst().get();
			// The click handler on the entry label's parent is called directly with a null event.
			label.getParent().getOnMouseClicked().handle(null);
			return null;
		});
	}

	private static void tickCompatiblePlatform(Parent view) throws Exception {
		Node checkBox = AppTestSupport.onFx(() -> view.lookup("#compatiblePlatformsListView .check-box"));
		// Queued, because ticking the box may open dialogs that the caller answers.
		Platform.runLater(((CheckBox) checkBox)::fire);
	}

	private static void setNotes(String notes) throws Exception {
		Parent view = activeView();
		AppTestSupport.onFx(() -> { ((TextArea) view.lookup("#notesText")).setText(notes); return null; });
	}

	private static void closeActiveTab() throws Exception {
		AppTestSupport.onFx(() -> {
			Tab tab = designTabs().getSelectionModel().getSelectedItem();
			tab.getOnCloseRequest().handle(new Event(Tab.TAB_CLOSE_REQUEST_EVENT));
			return null;
		});
	}

	private static void select(TreeView<Object> tree, int index) throws Exception {
		// Selects the top-level item at this index by its current row in the tree.
		AppTestSupport.onFx(() -> { tree.getSelectionModel().clearAndSelect(tree.getRow(tree.getRoot().getChildren().get(index))); return null; });
	}

	private static List<String> labels(List<Component> components) {
		return components.stream().map(Component::getLabel).collect(Collectors.toList());
	}
}
