/*
 * Builds small designs through the library, saves each as XML in a temporary folder and opens it
 * with the load design command, so every test works on the design the main window shows. The tests
 * then drive the window's JavaFX controls (tree selection, text fields, combo boxes, buttons,
 * typed keys, clicks) and check the model, the saved XML and the CSV and DTS exports. Helpers
 * split the work between threads: fx and run execute on the JavaFX thread and then wait for its
 * queue, now runs directly when already there, and find, all and setting locate shown nodes. The
 * application is started once, and all tests share one temporary folder, each using its own file
 * name.
 */
package com.pelviza.iomux.configtool.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentElement;
import com.pelviza.iomux.api.ConfigurationManager;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.IOMux;
import com.pelviza.iomux.api.Platform;
import com.pelviza.iomux.api.ReservedPad;
import com.pelviza.iomux.api.ResourcesManager;
import com.pelviza.iomux.api.listeners.IDesignResolverListener;
import com.pelviza.iomux.api.models.DesignDelta;
import com.pelviza.iomux.api.models.DesignLayout;
import com.pelviza.iomux.api.models.DesignOutputType;
import com.pelviza.iomux.api.models.stm.GPIOConfiguration;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.efx.uicomponents.models.ZoomableScrollPane;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.controlsfx.control.PopOver;
import org.fxmisc.flowless.VirtualizedScrollPane;
import org.fxmisc.richtext.CodeArea;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the design views (component page, pads table, IOMux and reserved pad pages, pad
 * configuration dialog, Table, Device Tree and Graphic tabs, exports), each on a design of the
 * shipped data opened in the program the way File > Open opens it.
 */
class DesignViewsJobsTest {

	/**
	 * Command IDs are this prefix plus a short name, such as loadDesign, saveDesign or find.
	 */
	private static final String COMMAND_PREFIX = "com.pelviza.iomux.configtool.app.command.";

	/** Accepts every question of the library while the test designs are built. */
	private static final IDesignResolverListener ACCEPT = new IDesignResolverListener() {
		// Each yes/no question answers yes, so reassignments, design changes and required
		// components are all accepted while a design is built.
		public boolean lookForSolutionReassigningIOMuxes() { return true; }
		public boolean confirmDesignChanges(DesignDelta delta) { return true; }
		public boolean addRequiredComponents(ComponentElement component, List<ComponentElement> required) { return true; }
		public void designResolveProcessStarted() {}
		public void designResolveProcessStopped() {}
		// Returning false reports the resolve as not cancelled, so it runs to its end.
		public boolean designResolveProcessCancelled() { return false; }
		public void designResolveProcessFailed(Component component) {}
	};

	/**
	 * One folder for the whole class; since each test saves under its own name, no test overwrites
	 * another's files.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		// Starts the program once, before any test opens a design.
		AppTestSupport.start();
	}

	/** Builds a design named as the file with the components through the library and saves it to the file. */
	static void save(Path file, String platformId, String... componentIds) throws Exception {
		// The design is named after the file without ".xml", so "settings.xml" gives "settings";
		// it gets the LGA pads layout and the platform's first variant. Each component ID is
		// looked up among the elements available for the design, in the order given; an ID with no
		// element fails at get() with NoSuchElementException.
		ConfigurationManager manager = IOMuxConfigToolAddon.getConfigurationManager();
		ResourcesManager resources = manager.getResourcesManager();
		Platform platform = resources.getPlatform(platformId);
		Design design = manager.newEmptyDesign(file.getFileName().toString().replace(".xml", ""), file.toString(),
				DesignLayout.newLGAPadsLayout(), platform, platform.getPlatformVariants().get(0), null);
		for (String id : componentIds)
			design.addComponent(resources.getAvailableComponentElements(design).stream()
					.filter(element -> element.getID().equals(id)).findFirst().get(), ACCEPT);
		design.saveDesign(file.toFile(), DesignOutputType.XML);
	}

	/** Saves a design built with {@link #save} and opens it with the load design command. */
	private static Design open(String name, String platformId, String... componentIds) throws Exception {
		// The design returned is the one the designs manager holds as active after loading, not
		// the object built in save, so it is the one the window's controls change.
		Path file = dir.resolve(name + ".xml");
		save(file, platformId, componentIds);
		AppTestSupport.executeCommand(COMMAND_PREFIX + "loadDesign",
				Map.of("com.pelviza.iomux.configtool.app.commandParameters.designPath", file.toString()));
		// Lets the window finish building its views for the loaded design before the test looks
		// them up.
		AppTestSupport.waitForFx();
		return IOMuxConfigToolAddon.getDesignsManager().getActiveDesign();
	}

	private static <T> T fx(Callable<T> callable) throws Exception {
		// Waiting after the call lets events posted by it, such as rebuilt rows or recomputed
		// views, be handled before the test checks anything.
		T result = AppTestSupport.onFx(callable);
		AppTestSupport.waitForFx();
		return result;
	}

	private static void run(Runnable runnable) throws Exception {
		fx(() -> { runnable.run(); return null; });
	}

	/** Waits (10 s) until the condition, checked on the JavaFX thread, holds. */
	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Polls at most 100 times with 100 ms pauses, about 10 s in all; the final check runs once
		// more, so a condition true at the last moment passes and a timeout fails the test.
		for (int i = 0; i < 100 && !AppTestSupport.onFx(condition); i++)
			Thread.sleep(100);
		assertTrue(AppTestSupport.onFx(condition));
	}

	private static boolean shown(Node node) {
		// A node counts as shown only if it and every ancestor up to the root are visible; a node
		// hidden through its parent is skipped.
		for (Node n = node; n != null; n = n.getParent())
			if (!n.isVisible())
				return false;
		return true;
	}

	/** The shown nodes of the main window with the selector, in scene order. */
	@SuppressWarnings("unchecked")
	private static <T extends Node> List<T> all(Parent root, String selector) {
		// lookupAll can include the root itself when it matches; the cast to T is unchecked, so a
		// wrong type shows only where the result is used.
		return root.lookupAll(selector).stream().filter(DesignViewsJobsTest::shown).map(node -> (T) node).collect(Collectors.toList());
	}

	/** Runs on the JavaFX thread, at once when already there. */
	private static <T> T now(Callable<T> callable) throws Exception {
		// Lets find and setting be called both from the test thread and from inside lambdas that
		// already run on the JavaFX thread.
		return javafx.application.Platform.isFxApplicationThread() ? callable.call() : AppTestSupport.onFx(callable);
	}

	private static <T extends Node> T find(String selector) throws Exception {
		// The first shown match in the main window; with no match get(0) throws
		// IndexOutOfBoundsException.
		return now(() -> DesignViewsJobsTest.<T>all(AppTestSupport.getMainStage().getScene().getRoot(), selector).get(0));
	}

	/** The value control of the setting row with the given label. */
	private static <T extends Node> T setting(String name, String selector) throws Exception {
		return now(() -> {
			// Walks the direct children of the first shown settings box as rows and matches the
			// row whose settingLabel text equals the name exactly. The control is looked up only
			// inside that row, so two rows whose values share an ID such as settingValue are kept
			// apart.
			for (Node row : ((Pane) DesignViewsJobsTest.<Node>all(AppTestSupport.getMainStage().getScene().getRoot(), "#vboxSettings").get(0)).getChildrenUnmodifiable()) {
				Label label = (Label) row.lookup("#settingLabel");
				if (label != null && name.equals(label.getText()))
					return DesignViewsJobsTest.<T>all((Parent) row, selector).get(0);
			}
			throw new AssertionError("No setting " + name);
		});
	}

	private static void selectTab(String tabId) throws Exception {
		TabPane tabPane = find("#tabPane");
		// The tab is matched by its ID; an unknown ID fails at get().
		run(() -> tabPane.getSelectionModel().select(tabPane.getTabs().stream().filter(tab -> tabId.equals(tab.getId())).findFirst().get()));
	}

	/** Selects the item of the value in the shown components tree (the Configuration tab's if the Home tab is shown). */
	private static void select(Object value) throws Exception {
		// The Home tab shows no components tree, so the Configuration tab is selected first.
		if ("homeTab".equals(fx(() -> ((TabPane) find("#tabPane")).getSelectionModel().getSelectedItem().getId())))
			selectTab("configurationTab");
		TreeView<Object> tree = find("#componentsTree");
		run(() -> {
			TreeItem<Object> item = item(tree.getRoot(), value);
			// Every ancestor is expanded before selecting, so the item has a row in the tree; a
			// value not in the tree leaves item null and fails here.
			for (TreeItem<Object> parent = item.getParent(); parent != null; parent = parent.getParent())
				parent.setExpanded(true);
			tree.getSelectionModel().select(item);
		});
	}

	/**
	 * Depth-first search by identity (==), so the value must be the very object the tree holds,
	 * such as the result of design.getComponent; returns null if no item holds it.
	 */
	private static TreeItem<Object> item(TreeItem<Object> item, Object value) {
		if (item.getValue() == value)
			return item;
		for (TreeItem<Object> child : item.getChildren()) {
			TreeItem<Object> found = item(child, value);
			if (found != null)
				return found;
		}
		return null;
	}

	private static <T> void choose(ComboBox<T> combo, Predicate<T> item) throws Exception {
		// Selects the first item the predicate accepts; with none it fails at get().
		run(() -> combo.getSelectionModel().select(combo.getItems().stream().filter(item).findFirst().get()));
	}

	/**
	 * Types the text key by key, as a user does, on the keyboard of the main window. Each key after
	 * the first comes as soon as the field has been rebuilt by the last one, before it is drawn.
	 * Meanwhile no other window, such as a progress dialog, takes the keyboard. It returns once
	 * the rows are rebuilt after the last key.
	 */
	private static void type(String text) throws Exception {
		// field keeps the node that got the last key. For each character the check runs on the
		// JavaFX thread: while the focus owner is still that node the field has not been rebuilt,
		// so it returns false and the loop retries; a new owner gets the key at once. For
		// "status2" that means seven keys, each sent to a different rebuilt field. All keys share
		// one 10 s deadline.
		Node[] field = { null };
		long end = System.currentTimeMillis() + 10000;
		for (char key : text.toCharArray())
			while (!AppTestSupport.onFx(() -> {
				// A second window, such as a progress dialog, would take the keyboard, so it fails
				// the test at once.
				assertEquals(1, Window.getWindows().size());
				Node owner = AppTestSupport.getMainStage().getScene().getFocusOwner();
				if (owner == field[0]) return false;
				field[0] = owner;
				Event.fireEvent(owner, new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(key), "", KeyCode.UNDEFINED, false, false, false, false));
				return true;
			}))
				assertTrue(System.currentTimeMillis() < end);
		// The last key rebuilds the rows once more.
		waitUntil(() -> AppTestSupport.getMainStage().getScene().getFocusOwner() != field[0]);
	}

	private static void click(Node node) throws Exception {
		// Sends only a click, with no press or release: primary button, one click, at (0, 0),
		// marked as synthesized and still since press.
		run(() -> Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, true, false, true, null)));
	}

	@Test
	void componentNameAndEachSettingTypeAreSaved() throws Exception {
		// Each change waits for the model value and, where rows are rebuilt, for the old control
		// to leave its scene, so the next setting lookup finds the new row and not a stale one.
		Design design = open("settings", "demo_a", "uart", "i2c", "led");
		Component led = design.getComponent("led0");
		select(led);
		TextField name = find("#componentName");
		run(() -> name.setText("heartbeat"));
		waitUntil(() -> led.getLabel().equals("heartbeat"));
		TextField nodeName = setting("Node name", "#settingValue");
		// Selecting all makes the first typed key replace the old node name.
		run(() -> { nodeName.requestFocus(); nodeName.selectAll(); });
		type("status2");
		waitUntil(() -> "status2".equals(led.getSettingFromID("node_name").getValue()));
		RadioButton activeLow = setting("Active low", "#radioButtonTrue");
		run(activeLow::fire);
		waitUntil(() -> "true".equals(led.getSettingFromID("active_low").getValue()) && activeLow.getScene() == null);
		CheckBox blink = setting("Blink", "#settingValue");
		run(blink::fire);
		waitUntil(() -> "true".equals(led.getSettingFromID("blink").getValue()) && blink.getScene() == null);
		TextField period = setting("Blink period (s)", "#settingValue");
		run(() -> period.setText("2.5"));
		waitUntil(() -> "2.5".equals(led.getSettingFromID("period").getValue()) && period.getScene() == null);
		select(design.getComponent("i2c0"));
		TextField frequency = setting("Clock frequency", "#settingValue");
		run(() -> frequency.setText("400000"));
		waitUntil(() -> "400000".equals(design.getComponent("i2c0").getSettingFromID("clock_frequency").getValue())
				&& frequency.getScene() == null);
		select(design.getComponent("uart0"));
		ComboBox<com.pelviza.iomux.api.models.ComboValue> baudrate = setting("Baud rate", "#settingValue");
		choose(baudrate, value -> value.getValue().equals("9600"));
		waitUntil(() -> "9600".equals(design.getComponent("uart0").getSettingFromID("baudrate").getValue()));

		AppTestSupport.executeCommand(COMMAND_PREFIX + "saveDesign", null);
		// The saved file is read back through the library; the LED is then found under its new
		// label "heartbeat", which shows the rename was saved with the settings.
		Design saved = IOMuxConfigToolAddon.getConfigurationManager().loadDesign(dir.resolve("settings.xml").toString());
		Component savedLed = saved.getComponent("heartbeat");
		assertEquals("status2", savedLed.getSettingFromID("node_name").getValue());
		assertEquals("true", savedLed.getSettingFromID("active_low").getValue());
		assertEquals("2.5", savedLed.getSettingFromID("period").getValue());
		assertEquals("400000", saved.getComponent("i2c0").getSettingFromID("clock_frequency").getValue());
		assertEquals("9600", saved.getComponent("uart0").getSettingFromID("baudrate").getValue());
	}

	@Test
	void chosenResourceIsLockedAndCanBeUnlocked() throws Exception {
		Design design = open("resource", "demo_a", "uart");
		Component uart = design.getComponent("uart0");
		select(uart);
		// Choosing uart2 locks the resource, and the TX pad follows it to A_7.
		choose(find("#comboComponentResource"), resource -> ((com.pelviza.iomux.api.ComponentResource) resource).getName().equals("uart2"));
		waitUntil(() -> uart.getAssociatedResource().getName().equals("uart2") && uart.isResourceLocked());
		assertEquals("A_7", uart.getIOMux("TX").getPad());

		CheckBox locked = find("#resourceLockedCheckBox");
		// run waits for the JavaFX queue, so the unlock is visible in the model right after.
		run(() -> locked.setSelected(false));
		assertFalse(uart.isResourceLocked());
	}

	@Test
	void chosenTemplateIsAppliedAndLocked() throws Exception {
		Design design = open("template", "demo_a", "uart");
		Component uart = design.getComponent("uart0");
		select(uart);
		// The "alt" template moves TX to A_5 and locks both the template and the resource.
		choose(find("#templatesComboBox"), template -> ((com.pelviza.iomux.api.IOMuxTemplate) template).getID().equals("alt"));
		waitUntil(() -> uart.getActiveIOMuxTemplate().getID().equals("alt") && uart.isIOMuxTemplateLocked());
		assertEquals("A_5", uart.getIOMux("TX").getPad());
		assertTrue(uart.isResourceLocked());

		CheckBox lock = find("#lockCheckBox");
		run(() -> lock.setSelected(false));
		assertFalse(uart.isIOMuxTemplateLocked());
	}

	@Test
	void padChosenOnIOMuxPageWithItsValueIsInCsvExportAndPadsTableLocks() throws Exception {
		Design design = open("pads", "demo_a", "i2c");
		Component i2c = design.getComponent("i2c0");
		IOMux scl = i2c.getIOMux("SCL");
		select(scl);
		// Choosing A_5 for SCL locks the IOMux; the value typed for it is stored on the IOMux as
		// entered.
		choose(find("#padComboBox"), configuration -> ((com.pelviza.iomux.api.IOMuxConfiguration) configuration).getPad().equals("A_5"));
		waitUntil(() -> "A_5".equals(scl.getPad()) && scl.isLocked());
		TextField value = find("#electricalValueText");
		run(() -> value.setText("0x60"));
		assertEquals("0x60", scl.getValue());

		// Export as CSV writes the design with this call once the file is chosen.
		Path csv = dir.resolve("pads.csv");
		design.saveDesign(csv.toFile(), DesignOutputType.CSV);
		String exported = Files.readString(csv);
		// The CSV row of SCL must hold the pad between commas and end with the value, as in
		// "...,SCL,A_5,...,0x60".
		assertTrue(exported.lines().anyMatch(row -> row.contains(",SCL,A_5,") && row.endsWith(",0x60")), exported);

		// The lock box of the SDA row in the pads table of the component page.
		select(i2c);
		TableView<?> pads = find("#tablePads");
		// The lock boxes come in row order, so index 1 is the second row, SDA; locking it also
		// locks the template.
		List<CheckBox> locks = AppTestSupport.onFx(() -> all(pads, ".check-box"));
		run(() -> locks.get(1).fire());
		assertTrue(i2c.getIOMux("SDA").isLocked());
		assertTrue(i2c.isIOMuxTemplateLocked());
	}

	@Test
	void stmIOMuxModePullAndSpeedAreStored() throws Exception {
		Design design = open("stm", "ccmp99", "usart");
		IOMux tx = design.getComponent("usart0").getIOMux("TX");
		select(tx);
		ComboBox<Object> pull = find("#gpioPuPdComboBox");
		ComboBox<Object> speed = find("#gpioSpeedComboBox");
		// The last entry of each list is taken so the choice differs from the first one; the mode,
		// pull and speed are all packed into the one IOMux value that GPIOConfiguration parses.
		Object pullChoice = fx(() -> pull.getItems().get(pull.getItems().size() - 1));
		Object speedChoice = fx(() -> speed.getItems().get(speed.getItems().size() - 1));
		run(() -> pull.getSelectionModel().select(pullChoice));
		run(() -> speed.getSelectionModel().select(speedChoice));

		GPIOConfiguration configuration = GPIOConfiguration.parseConfiguration(tx.getValue());
		assertEquals(pullChoice, configuration.getPullUpPullDown());
		assertEquals(speedChoice, configuration.getSpeed());
		assertEquals(fx(() -> ((ComboBox<?>) find("#gpioModeComboBox")).getValue()), configuration.getMode());
	}

	@Test
	void padConfigurationDialogShowsDefaultAndWritesItsValueBack() throws Exception {
		Design design = open("padconfig", "demo_a", "led");
		IOMux out = design.getComponent("led0").getIOMux("OUT");
		select(out);
		TextField electrical = find("#electricalValueText");
		run(() -> electrical.setText("0x0"));
		Button configure = find("#electricalConfigureButton");
		// Posted with runLater and not waited on, so the test thread goes on to wait for the
		// dialog window.
		javafx.application.Platform.runLater(configure::fire);
		Window dialog = AppTestSupport.waitForWindow(window -> window instanceof Stage
				&& IOMuxConfigToolAddon.getLocalizedString("pad_config.title").equals(((Stage) window).getTitle()));
		Parent root = dialog.getScene().getRoot();
		TextField value = fx(() -> (TextField) root.lookup("#valueText"));

		// The Default button is found by its localized text; it sets the value field to the IOMux
		// default.
		Button defaultButton = fx(() -> DesignViewsJobsTest.<Button>all(root, ".button").stream()
				.filter(button -> button.getText().equals(IOMuxConfigToolAddon.getLocalizedString("pad_config.layout.default"))).findFirst().get());
		run(defaultButton::fire);
		waitUntil(() -> value.getText().equals(out.getDefaultValue()));
		run(() -> value.setText("0x0"));

		// Bit 5 of byte 0 (the lowest byte is the last one shown).
		List<Node> grids = fx(() -> all(root, "#byteGridPane"));
		// Bit toggles carry their bit number as user data; starting from 0x0, setting bit 5 gives
		// 1 << 5 = 32 = 0x20.
		Node bit5 = fx(() -> ((Pane) grids.get(grids.size() - 1)).getChildrenUnmodifiable().stream()
				.filter(node -> Integer.valueOf(5).equals(node.getUserData())).findFirst().get());
		click(bit5);
		assertEquals("0x20", value.getText());
		// OK is the dialog's default button; firing it closes the dialog and writes 0x20 both to
		// the pad's text field and to the IOMux.
		Button ok = fx(() -> DesignViewsJobsTest.<Button>all(root, ".button").stream().filter(Button::isDefaultButton).findFirst().get());
		run(ok::fire);
		assertFalse(dialog.isShowing());
		assertEquals("0x20", electrical.getText());
		assertEquals("0x20", out.getValue());
	}

	@Test
	void reservedPadPageShowsThePad() throws Exception {
		Design design = open("reserved", "demo_a", "sensor");
		// The sensor's first active reserved pad; its page must show its name and the pad A_13
		// formatted as the design formats pad names.
		ReservedPad irq = design.getComponent("sensor0").getActiveReservedPads().get(0);
		select(irq);
		assertEquals(irq.getName(), fx(() -> ((Label) find("#labelName")).getText()));
		assertEquals(design.getFormattedPadName("A_13"), fx(() -> ((Label) find("#labelPad")).getText()));
	}

	@Test
	void findHighlightsTheMatchingCellsOfTheTable() throws Exception {
		open("table", "demo_a", "uart", "i2c");
		selectTab("tableTab");
		AppTestSupport.executeCommand(COMMAND_PREFIX + "find", null);
		TextField search = find("#searchField");
		// The lower-case text must highlight the two I2C1 pad cells, I2C1_SCL and I2C1_SDA, in
		// scene order; each highlighted box holds its text in a Label as its first child.
		run(() -> search.setText("i2c1_s"));
		List<String> highlighted = fx(() -> DesignViewsJobsTest.<Node>all(AppTestSupport.getMainStage().getScene().getRoot(), ".cell-highlight")
				.stream().map(box -> ((Label) ((Parent) box).getChildrenUnmodifiable().get(0)).getText()).collect(Collectors.toList()));
		assertEquals(List.of("I2C1_SCL", "I2C1_SDA"), highlighted);
	}

	@Test
	void deviceTreeTabShowsHintsHighlightsCopiesAndDtsExportHoldsThem() throws Exception {
		Design design = open("dt", "demo_a", "uart");
		selectTab("deviceTreeTab");
		select(design.getComponent("uart0"));
		// The code area sits inside a VirtualizedScrollPane, the first child of the text holder
		// pane.
		CodeArea code = fx(() -> (CodeArea) ((VirtualizedScrollPane<?>) ((Pane) find("#textHolderPane")).getChildren().get(0)).getContent());
		String hint = fx(code::getText);
		assertTrue(hint.contains("current-speed = <115200>;"), hint);
		// The export button stays disabled while a component is selected and is enabled only with
		// the design selected.
		assertTrue(fx(() -> ((Button) find("#exportDtButton")).isDisabled()));

		// The index of the first line holding "current-speed", used as a paragraph number of the
		// code area.
		int line = List.of(hint.split("\n")).indexOf(List.of(hint.split("\n")).stream().filter(l -> l.contains("current-speed")).findFirst().get());
		javafx.scene.control.ToggleButton highlight = find("#highlightLinesButton");
		run(highlight::fire);
		assertTrue(fx(() -> code.getParagraph(line).getParagraphStyle().contains("highlighted")));

		// From the start of that line to the start of the next, so the whole line including its
		// newline is copied.
		run(() -> code.selectRange(line, 0, line + 1, 0));
		MenuItem copy = code.getContextMenu().getItems().stream().filter(item -> item.getStyleClass().contains("context-copy")).findFirst().get();
		run(copy::fire);
		assertEquals(fx(code::getSelectedText), fx(() -> Clipboard.getSystemClipboard().getString()));

		// With the design selected the text still holds the UART's current-speed line, and the DTS
		// export holds it too.
		select(design);
		assertFalse(fx(() -> ((Button) find("#exportDtButton")).isDisabled()));
		assertTrue(fx(code::getText).contains("current-speed = <115200>;"));
		// Export DT and Export as DTS write the design with this call once the file is chosen.
		Path dts = dir.resolve("dt.dts");
		design.saveDesign(dts.toFile(), DesignOutputType.DTS);
		assertTrue(Files.readString(dts).contains("current-speed = <115200>;"));
	}

	@Test
	void graphicTabDrawsModuleTogglesZoomsAndShowsPadDetails() throws Exception {
		Design design = open("graphic", "demo_a", "uart");
		// The tab opens on the component last selected in the configuration tree.
		select(design.getComponent("uart0"));
		selectTab("graphicTab");
		Parent module = find("#moduleContainerBox");
		Node a1 = fx(() -> DesignViewsJobsTest.<Node>all(module, ".pin").stream()
				.filter(pad -> ((Tooltip) pad.getProperties().get("javafx.scene.control.Tooltip")).getText().equals("A_1")).findFirst().get());
		assertTrue(a1.getStyleClass().contains("pin-used"));
		waitUntil(() -> a1.getStyleClass().contains("pin-highlight"));
		List<Node> reserved = fx(() -> all(module, ".pin-reserved"));
		// The UART uses A_1, so the pad is marked used and, being part of the selected component,
		// starts to blink; two pads are marked reserved.
		assertEquals(2, reserved.size());

		CheckBox showReserved = find("#reservedPadsCheckBox");
		run(showReserved::fire);
		// Hiding reserved pads dims them to 0.2 opacity rather than removing them.
		assertEquals(0.2, reserved.get(0).getOpacity());
		ZoomableScrollPane zoom = fx(() -> (ZoomableScrollPane) module.getChildrenUnmodifiable().get(0));
		Button zoomIn = find("#zoomInButton");
		run(zoomIn::fire);
		// Zooming in raises the scale above 1, and the center button sets it back to exactly 1.0.
		assertTrue(zoom.scaleProperty().get() > 1);
		Button fit = find("#zoomCenterButton");
		run(fit::fire);
		assertEquals(1.0, zoom.scaleProperty().get());

		Button clear = fx(() -> DesignViewsJobsTest.<Button>all(AppTestSupport.getMainStage().getScene().getRoot(), ".button").stream()
				.filter(button -> IOMuxConfigToolAddon.getLocalizedString("graphic_view.clear_selection").equals(button.getText())).findFirst().get());
		run(clear::fire);
		// Pads blink every 300 ms, so no pad may light up for longer than that.
		for (int i = 0; i < 8; i++, Thread.sleep(100))
			assertTrue(fx(() -> all(module, ".pin-highlight")).isEmpty());

		ListView<Component> components = find("#componentsList");
		// Selecting the UART in the list makes A_1 blink again.
		run(() -> components.getSelectionModel().clearAndSelect(components.getItems().indexOf(design.getComponent("uart0"))));
		waitUntil(() -> a1.getStyleClass().contains("pin-highlight"));

		click(a1);
		// Clicking the pad opens a PopOver titled with the localized word for pad and "A_1",
		// listing its pad combinations.
		PopOver details = (PopOver) AppTestSupport.waitForWindow(window -> window instanceof PopOver);
		assertEquals(IOMuxConfigToolAddon.getLocalizedString("table_iomuxes.pad") + " A_1",
				fx(() -> ((Label) details.getContentNode().lookup("#titleLabel")).getText()));
		assertFalse(fx(() -> ((TableView<?>) details.getContentNode().lookup("#padCombinationsTable")).getItems().isEmpty()));
		run(details::hide);
	}
}
