/*
 * Runs the library's main jobs through one ConfigurationManager parsed once, in parse(), from the
 * shipped resources directory, and checks the results. The manager and its resources manager are
 * static and shared by every test, while each test builds its own designs inside a fresh temporary
 * directory. The helpers newDesign and add create a design on a platform and add an offered
 * component, answering every resolver question through ACCEPT. The later tests cover error paths:
 * a broken resources folder, dependences that never match, and label rules. loadOlderDesign
 * changes the shared manager's solver listener and sets it back to null afterwards.
 */
package com.pelviza.iomux.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.iomux.api.exceptions.InvalidNameException;
import com.pelviza.iomux.api.exceptions.InvalidResourcesPathException;
import com.pelviza.iomux.api.exceptions.ResourcesNotParsedException;
import com.pelviza.iomux.api.listeners.IDesignResolverListener;
import com.pelviza.iomux.api.listeners.ResourcesParseListener;
import com.pelviza.iomux.api.models.DependenceActionType;
import com.pelviza.iomux.api.models.DependenceConditionType;
import com.pelviza.iomux.api.models.DesignDelta;
import com.pelviza.iomux.api.models.DesignLayout;
import com.pelviza.iomux.api.models.DesignOutputType;
import com.pelviza.iomux.api.models.SettingType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs of the library, run through {@link ConfigurationManager} on the shipped resources.
 */
class ConfigurationManagerTest {

	/**
	 * Relative path, resolved against the working directory of the test run, so the tests expect
	 * to start from the module folder.
	 */
	static final String RESOURCES = "../003_data/resources";

	/** Resolver listener that accepts every change, as a user confirming the dialogs. */
	static final IDesignResolverListener ACCEPT = new IDesignResolverListener() {
		// Every yes-or-no question answers yes except designResolveProcessCancelled, which answers
		// no so that a resolve run is never treated as cancelled.
		public boolean lookForSolutionReassigningIOMuxes() { return true; }
		public boolean confirmDesignChanges(DesignDelta delta) { return true; }
		public boolean addRequiredComponents(ComponentElement component, List<ComponentElement> required) { return true; }
		public void designResolveProcessStarted() {}
		public void designResolveProcessStopped() {}
		public boolean designResolveProcessCancelled() { return false; }
		public void designResolveProcessFailed(Component component) {}
	};

	/** Parse listener that records the errors. */
	static class Recorder implements ResourcesParseListener {
		/**
		 * parseResources turns runtime failures into parsingError calls, so this list is where a
		 * failed parse shows up.
		 */
		final List<String> errors = new ArrayList<>();
		/**
		 * Set only by parsingFinished; the broken-resources test expects it to stay false.
		 */
		boolean finished;
		public void parsingStarted() {}
		public void parsingFinished() { finished = true; }
		public void parsingError(String message) { errors.add(message); }
	}

	static ConfigurationManager manager;
	static ResourcesManager resources;

	/**
	 * A new directory for each test, so design files written by one test never reach another.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void parse() throws Exception {
		manager = new ConfigurationManager(RESOURCES);
		Recorder recorder = new Recorder();
		// This call throws nothing for bad content, so the empty-errors assertion that follows is
		// what catches a failed parse.
		manager.parseResources(recorder);
		assertEquals(List.of(), recorder.errors);
		assertTrue(recorder.finished);
		// Throws ResourcesNotParsedException if parsing did not complete, which makes this line a
		// check as well.
		resources = manager.getResourcesManager();
	}

	/**
	 * A null compatible-platforms list makes newEmptyDesign skip setCompatiblePlatforms; every
	 * design uses the LGA pads layout and the platform's first variant.
	 */
	Design newDesign(String platformId) throws Exception {
		Platform platform = resources.getPlatform(platformId);
		return manager.newEmptyDesign("test", dir.resolve("test.xml").toString(), DesignLayout.newLGAPadsLayout(),
				platform, platform.getPlatformVariants().get(0), null);
	}

	/**
	 * Returns the first component in the list that addComponent returns; for "sensor" that list
	 * can also hold the required components that were added along with it.
	 */
	static Component add(Design design, String componentId) throws Exception {
		for (ComponentElement element : resources.getAvailableComponentElements(design)) {
			if (element.getID().equals(componentId))
				return design.addComponent(element, ACCEPT).get(0);
		}
		// Fails the test with the component ID when the element is not offered for this design.
		throw new AssertionError("Component not offered: " + componentId);
	}

	@Test
	void parseResources() {
		assertTrue(resources.getAvailablePlatforms().size() >= 3);
		Platform platform = resources.getPlatform("demo_a");
		assertEquals("System", resources.getCategory("system", platform).getName());
		assertNotNull(resources.getGPIOTemplate("af_default"));
	}

	@Test
	void newEmptyAndTemplateBasedDesign() throws Exception {
		Design empty = newDesign("demo_a");
		assertFalse(empty.hasComponents());
		// A new empty design starts with its platform's default kernel version.
		assertEquals(empty.getPlatform().getDefaultKernelVersion(), empty.getKernelVersion());

		Platform platform = resources.getPlatform("demo_a");
		PlatformVariant variant = platform.getPlatformVariants().get(0);
		Template template = resources.getAvailableTemplates(platform, variant, DesignLayout.newLGAPadsLayout(), null).get(0);
		// The name and path passed here replace the template's own, and dependences are associated
		// and applied before the design is returned.
		Design design = manager.newTemplateBasedDesign("fromTemplate", dir.resolve("t.xml").toString(), template, platform, variant, null);
		assertEquals("fromTemplate", design.getName());
		assertEquals(template, design.getBaseTemplate());
		assertNotNull(design.getComponent("console"));
		assertTrue(design.isDesignValid());
		assertTrue(design.getDeviceTree().contains(template.getDeviceTreeHeader(design.getKernelVersion())));
	}

	@Test
	void addComponent() throws Exception {
		Design design = newDesign("demo_a");
		assertEquals("demo_a", resources.getAvailableComponentElements(design).get(0).getCompatiblePlatforms().get(0).getPlatform().getId());
		Component uart = add(design, "uart");
		// The first UART in a design takes the label uart0.
		assertEquals("uart0", uart.getLabel());
		assertNotNull(uart.getAssociatedResource());
		assertEquals(2, uart.getActiveIOMuxes().size());
		assertNotNull(uart.getActiveIOMuxes().get(0).getPad());
		// A component that requires another one brings it along.
		add(design, "sensor");
		assertNotNull(design.getComponent("i2c0"));
		assertTrue(design.isDesignValid());
	}

	@Test
	void changeSetting() throws Exception {
		Design design = newDesign("demo_a");
		Component uart = add(design, "uart");
		// ACCEPT confirms any resolve step the new value triggers.
		uart.getSetting("baudrate").setValue("9600", ACCEPT);
		assertEquals("9600", uart.getSetting("baudrate").getValue());
		// The dependence enables the flow-control lines.
		uart.getSetting("flow_control").setValue("true", ACCEPT);
		// Two active IOMuxes became four once flow control was on.
		assertEquals(4, uart.getActiveIOMuxes().size());
		assertTrue(design.isDesignValid());
		// The device-tree hint follows the setting and the pads.
		String hint = uart.getDeviceTreeHint(design.getKernelVersion());
		assertTrue(hint.contains("uart-has-rtscts;\n"), hint);
		// In %%PINS%% every line after the first is indented like the placeholder's line, so three
		// tabs before the CTS line means the placeholder sits after three tabs in the hint text.
		assertTrue(hint.contains("\t\t\t" + uart.getIOMux("CTS").getMuxMacro() + "\t"), hint);
	}

	@Test
	void changeResourceTemplateAndPad() throws Exception {
		Design design = newDesign("demo_a");
		Component uart = add(design, "uart");
		// Any compatible template other than the active one; with it, TX moves to pad A_5.
		IOMuxTemplate template = uart.getAssociatedResource().getCompatibleIOMuxTemplates(uart).stream()
				.filter(t -> t != uart.getActiveIOMuxTemplate()).findFirst().get();
		uart.setActiveIOMuxTemplate(template, ACCEPT);
		assertEquals("A_5", uart.getIOMux("TX").getPad());

		// The resource is unlocked first so that setAssociatedResource can change it.
		uart.setResourceLocked(false);
		ComponentResource resource = design.getComponentCompatibleResources(uart).stream()
				.filter(r -> r != uart.getAssociatedResource()).findFirst().get();
		uart.setAssociatedResource(resource, ACCEPT);
		assertEquals("uart2", uart.getAssociatedResource().getName());

		// The pad A_5 left by the UART can now carry the I2C clock.
		IOMux scl = add(design, "i2c").getIOMux("SCL");
		// Picks the SCL configuration that differs from the current one, which lands on the A_5
		// pad the UART has just freed.
		IOMuxConfiguration configuration = scl.getPossibleIOMuxConfigurations().stream()
				.filter(c -> !c.equals(scl.getIOMuxConfiguration())).findFirst().get();
		scl.setIOMuxConfiguration(configuration, ACCEPT);
		assertEquals("A_5", scl.getPad());
		assertTrue(design.isDesignValid());
	}

	@Test
	void saveAndLoadDesign() throws Exception {
		Design design = newDesign("demo_a");
		Component uart = add(design, "uart");
		uart.getSetting("flow_control").setValue("true", ACCEPT);
		// Writes the design to its own path inside the temporary directory, which loadDesign then
		// reads back.
		design.saveDesign();

		Design loaded = manager.loadDesign(design.getPath());
		Component loadedUart = loaded.getComponent("uart0");
		assertEquals("true", loadedUart.getSetting("flow_control").getValue());
		assertEquals(uart.getUsedPads(), loadedUart.getUsedPads());
		assertEquals(uart.getAssociatedResource().getName(), loadedUart.getAssociatedResource().getName());
	}

	@Test
	void exportCSVAndDTS() throws Exception {
		Design design = newDesign("demo_a");
		Component uart = add(design, "uart");
		// A comma and quotes in the label test CSV quoting: the field is quoted and each inner
		// quote is doubled.
		uart.setLabel("con, \"a\"");
		File csv = dir.resolve("d.csv").toFile();
		File dts = dir.resolve("d.dts").toFile();
		design.saveDesign(csv, DesignOutputType.CSV);
		design.saveDesign(dts, DesignOutputType.DTS);

		List<String> rows = Files.readAllLines(csv.toPath());
		assertEquals("sep=,", rows.get(0));
		// One separator line, one header line, then one row per active IOMux.
		assertEquals(1 + 1 + uart.getActiveIOMuxes().size(), rows.size());
		// A comma or quote in the label stays inside one quoted field.
		assertTrue(rows.get(2).startsWith("\"" + uart.getName() + " - con, \"\"a\"\"\",uart1,"), rows.get(2));
		String tree = Files.readString(dts.toPath());
		IOMux tx = uart.getIOMux("TX");
		assertTrue(tree.contains(tx.getMuxMacro() + "\t" + tx.getValue()), tree);
		assertTrue(tree.contains("&uart1 {\n\tpinctrl-names = \"default\";\n\tpinctrl-0 = <&pinctrl_uart1>;\n\tcurrent-speed = <115200>;"), tree);
		// Placeholders that cannot be filled are left as they are, so any "%%" left in the tree
		// would show a missing value.
		assertFalse(tree.contains("%%"), tree);
	}

	@Test
	void exportDTSOnSTMPlatform() throws Exception {
		Design design = newDesign("ccmp99");
		Component usart = add(design, "usart");
		String tree = design.getDeviceTree();
		assertTrue(tree.contains("&pinctrl {"), tree);
		// In the full design tree the STM pins are gathered into a &pinctrl node as STM32_PINMUX
		// entries.
		assertTrue(tree.contains("pinmux = <STM32_PINMUX("), tree);
		assertFalse(tree.contains("%%"), tree);
		// The per-component hint marks each pin with a comment made of the upper-case resource
		// name and the IOMux ID.
		assertTrue(usart.getDeviceTreeHint(design.getKernelVersion()).contains("/* " + usart.getAssociatedResource().getName().toUpperCase() + "_TX */"));
	}

	@Test
	void loadOlderDesign() throws Exception {
		List<Component> reported = new ArrayList<>();
		// Records the component of each reported setting and returns true so that the loaded
		// design is fixed instead of returned as null.
		manager.setInvalidDesignSolverListener((design, components, settings) -> {
			settings.keySet().forEach(s -> reported.add(s.getComponent()));
			return true;
		});
		Path file = dir.resolve("old_design.xml");
		// The older design file comes from the test classpath and is copied into the temporary
		// directory before it is loaded.
		Files.copy(getClass().getResourceAsStream("/old_design.xml"), file);
		Design design = manager.loadDesign(file.toString());
		// The manager is shared, so the listener is removed again before any assertion can fail.
		manager.setInvalidDesignSolverListener(null);
		// Exactly one setting of the older design was reported as invalid.
		assertEquals(1, reported.size());
		assertEquals("115200", design.getComponent("console").getSetting("baudrate").getValue());
	}

	@Test
	void equivalentDesignOnCompatiblePlatform() throws Exception {
		Design design = newDesign("demo_a");
		Platform other = resources.getPlatform("demo_b");
		assertTrue(design.addCompatiblePlatform(other, ACCEPT));
		Component uart = add(design, "uart");
		// Only settings shared by CID with the compatible platform stay visible.
		assertTrue(uart.getSetting("baudrate").isVisible());
		// Settings that do not share a CID with the compatible platform are hidden.
		assertFalse(uart.getSetting("flow_control").isVisible());
		// Saves the design to a temporary XML file and parses it again for the other platform;
		// passing true hands invalid parts to the solver listener.
		Design equivalent = manager.newEquivalentDesign(design, design.getDesignLayout(), other,
				other.getPlatformVariants().get(0), true, List.of(design.getPlatform()));
		assertEquals(other, equivalent.getPlatform());
		assertEquals(List.of(design.getPlatform()), equivalent.getCompatiblePlatforms());
		assertEquals("uart0", equivalent.getComponents().get(0).getLabel());
		assertTrue(equivalent.isDesignValid());
		// A layout given for the copy replaces the design's own.
		assertTrue(manager.newEquivalentDesign(design, DesignLayout.newCastellatedPadsLayout(), other,
				other.getPlatformVariants().get(0), true, null).getDesignLayout().isCastellated());
	}

	// Rules and error paths.

	@Test
	void resourcesPathWithoutFolder() throws Exception {
		// A folder holding only "platforms" is enough for the constructor to reject the path.
		Files.createDirectories(dir.resolve("platforms"));
		assertThrows(InvalidResourcesPathException.class, () -> new ConfigurationManager(dir.toString()));
	}

	@Test
	void parsingErrorLeavesResourcesNotParsed() throws Exception {
		// All six folders exist, so the constructor accepts the path and only parsing fails.
		for (String folder : List.of("platforms", "components", "templates", "modifications", "images", "resources"))
			Files.createDirectories(dir.resolve(folder));
		// A component of an unknown platform makes the parser fail with a runtime exception.
		Files.writeString(dir.resolve("components/c.xml"),
				"<component><id>c</id><name>C</name><compatible_platforms><platform id=\"none\"/></compatible_platforms></component>");
		ConfigurationManager broken = new ConfigurationManager(dir.toString());
		Recorder recorder = new Recorder();
		broken.parseResources(recorder);
		// The runtime exception is caught in parseResources and reported as one error;
		// parsingFinished is never called.
		assertEquals(1, recorder.errors.size());
		assertFalse(recorder.finished);
		assertThrows(ResourcesNotParsedException.class, () -> broken.getResourcesManager());
	}

	@Test
	void unmatchedDisableDependencesKeepAFailedEnableOrShowDependence() {
		// Unassociated dependences never match: the enable and show ones fail, the disable and hide ones do not fire.
		List<Dependence> dependences = new ArrayList<>();
		// The dependences are never associated, so no condition matches: the enable and show
		// actions fail while the disable and hide ones do not fire.
		for (DependenceActionType action : List.of(DependenceActionType.SET_ENABLED_TRUE, DependenceActionType.SET_ENABLED_FALSE,
				DependenceActionType.SET_VISIBILE_TRUE, DependenceActionType.SET_VISIBILE_FALSE))
			dependences.add(new Dependence(DependenceConditionType.DEPENDS_ON_SETTING_VALUE, action, "blink"));
		IOMux pad = new IOMux("out", "Output", null);
		pad.setDependences(dependences);
		pad.applyDependences();
		assertFalse(pad.isEnabled());
		ComponentSetting setting = new ComponentSetting("period", "Period", null, SettingType.FLOAT_TYPE_SETTING);
		setting.setDependences(dependences);
		setting.applySettingDependences();
		assertFalse(setting.isEnabled());
		assertFalse(setting.isVisible());
		Component component = new Component("led", "LED", null, "led", null);
		component.setSettings(new ArrayList<>(List.of(setting)));
		// The element setting built from the component shows the same disabled and hidden state.
		ComponentElementSetting elementSetting = new ComponentElement(component).getSetting("period");
		assertFalse(elementSetting.isEnabled());
		assertFalse(elementSetting.isVisible());
	}

	@Test
	void invalidNames() throws Exception {
		Platform platform = resources.getPlatform("demo_a");
		// A name of blanks trims to empty, so checkDesignName rejects it before any design is
		// created.
		assertThrows(InvalidNameException.class, () -> manager.newEmptyDesign(" ", dir.resolve("x.xml").toString(),
				DesignLayout.newLGAPadsLayout(), platform, platform.getPlatformVariants().get(0), null));
		Design design = newDesign("demo_a");
		Component first = add(design, "uart");
		Component second = add(design, "uart");
		// An upper-case copy of another component's label still clashes, because labels are
		// compared ignoring case.
		assertThrows(InvalidNameException.class, () -> second.setLabel(first.getLabel().toUpperCase()));
	}

	@Test
	void freeLabelIgnoresCase() throws Exception {
		Design design = newDesign("demo_a");
		Component first = add(design, "uart");
		first.setLabel("console");
		// The first UART already holds uart0, so taking UART0 is allowed and keeps uart0 in use,
		// and the next UART gets uart1.
		first.setLabel("UART0");
		assertEquals("uart1", add(design, "uart").getLabel());
	}
}
