package com.pelviza.iomux.api;

import com.pelviza.iomux.api.exceptions.InvalidKernelVersionException;
import com.pelviza.iomux.api.exceptions.InvalidNameException;
import com.pelviza.iomux.api.exceptions.InvalidValueException;
import com.pelviza.iomux.api.exceptions.ParsingException;
import com.pelviza.iomux.api.listeners.InvalidDesignSolverListener;
import com.pelviza.iomux.api.models.CompatiblePlatform;
import com.pelviza.iomux.api.models.ComponentModification;
import com.pelviza.iomux.api.models.DesignLayout;
import com.pelviza.iomux.api.models.DesignLayoutType;
import com.pelviza.iomux.api.models.OldValue;
import com.pelviza.iomux.api.models.PlatformModification;
import com.pelviza.iomux.api.models.SettingModification;
import com.pelviza.iomux.api.models.ValueModification;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is used to parse design files in XML format.
 * <p>
 * Different {@code AbstractDesignParser} classes should be implemented to parse
 * different source files formats.
 */
abstract class AbstractDesignParser extends AbstractXMLParser {

	/**
	 * The path to the design file to be parsed.
	 */
	protected String path;

	/**
	 * The {@code Design} object associated with the parser.
	 */
	protected Design design;

	/**
	 * The platform modifications used to solve invalid design files.
	 */
	protected PlatformModification platformModification;

	/**
	 * The variable to connect with an external class used to solve invalid
	 * design files.
	 */
	protected InvalidDesignSolverListener invalidDesignSolverListener;

	/**
	 * The compatible platforms received in the constructor.
	 * <p>
	 * This list allows to override the compatible platforms from the design
	 * file.
	 */
	protected List<Platform> compatiblePlatforms;

	/**
	 * The flag to determine whether the design should be added.
	 */
	protected boolean shouldAddDesign = true;

	/**
	 * The flag to determine if the user has taken an action to solve an
	 * invalid design.
	 */
	protected boolean fixDecisionTaken = false;

	/**
	 * The list of invalid components.
	 */
	protected List<Component> invalidComponents = new ArrayList<Component>();

	/**
	 * The invalid settings.
	 * <p>
	 * Key of entry: component setting, value: setting modification.
	 */
	public Map<ComponentSetting, SettingModification> invalidSettings = new HashMap<>();

	/**
	 * The list of available components.
	 */
	protected List<Component> availableComponents;

	/**
	 * Constructor.
	 * 
	 * @param path
	 *            The path to the file to be parsed.
	 * @param resourcesManager
	 *            The ResourcesManager instance.
	 * @param compatiblePlatforms
	 *            The compatible platforms overriding the ones from the design
	 *            file.
	 */
	AbstractDesignParser(String path, ResourcesManager resourcesManager,
			List<Platform> compatiblePlatforms) {
		// With no solver listener, invalid components and settings are never passed to a solver.
		// Only a validation failure with cause id 1 can then clear shouldAddDesign.
		this(path, resourcesManager, null, compatiblePlatforms);
	}

	/**
	 * Constructor.
	 * 
	 * @param path
	 *            The path to the file to be parsed.
	 * @param resourcesManager
	 *            The ResourcesManager instance.
	 * @param invalidDesignSolverListener
	 *            The variable to connect with an external class used to solve
	 *            invalid design files.
	 * @param compatiblePlatforms
	 *            The compatible platforms overriding the ones from the design
	 *            file.
	 */
	AbstractDesignParser(String path, ResourcesManager resourcesManager,
			InvalidDesignSolverListener invalidDesignSolverListener,
			List<Platform> compatiblePlatforms) {
		super(resourcesManager);
		// Fails at construction rather than later in parse, where new File(null) would throw
		// anyway.
		if (path == null)
			throw new NullPointerException("Design file path cannot be null.");
		this.path = path;
		this.invalidDesignSolverListener = invalidDesignSolverListener;
		// May be null. In that case parse reads the compatible platforms from the design file
		// instead.
		this.compatiblePlatforms = compatiblePlatforms;
	}

	/**
	 * Returns the root tag of the XML parser.
	 * 
	 * @return The root tag of the XML parser.
	 */
	protected abstract String getRootTag();

	/**
	 * Returns the target platform.
	 * <p>
	 * To be used only when the XML parsed does not contain the platform.
	 * 
	 * @return The target platform.
	 */
	protected abstract Platform getTargetPlatform();

	/**
	 * Returns the target platform variant.
	 * <p>
	 * To be used only when the XML parsed does not contain the platform.
	 * 
	 * @return The target platform variant.
	 */
	protected abstract PlatformVariant getTargetPlatformVariant();

	/**
	 * Returns the target design layout, {@code null} to use the one of the parsed XML.
	 * 
	 * @return The target design layout.
	 */
	protected DesignLayout getTargetDesignLayout() {
		return null;
	}

	/**
	 * Parses the file of the path received in the constructor, and generates
	 * the Design class.
	 * 
	 * @return The parsed design from file. {@code null} if design failed
	 *         parsing and should not be included.
	 * @throws ParsingException
	 *             if it fails parsing the file.
	 */
	protected Design parse() throws ParsingException {

		File designFile = new File(path);
		// Checked before XML parsing so a missing file gets its own message instead of an
		// IOException.
		if (!designFile.exists())
			throw new ParsingException(
					"Design file '" + designFile + "' not found.");

		try {
			// Create XML parsing document for the design file
			Document doc = getXMLDoc(designFile);

			// Check if root node contains designer tag
			NodeList nodes = doc.getElementsByTagName(getRootTag());
			// Only the first element with the root tag is used.
			if (nodes.getLength() == 0)
				throw new ParsingException(
						"Invalid design file: Missing root tag '" + getRootTag()
								+ "'.");

			Node tempNode = nodes.item(0);
			// A first match that is not an element skips the design (null) instead of failing.
			if (tempNode.getNodeType() != Node.ELEMENT_NODE)
				return null;

			Element designNode = (Element) tempNode;
			String designName = getElementTagValue(designNode, "name");
			String designTypeID = getElementTagValue(designNode, "design_type");

			DesignLayoutType designLayoutType = DesignLayoutType
					.get(designTypeID);
			// Unknown type IDs are an error. Known types not listed in the switch fall through to
			// the LGA layout.
			if (designLayoutType == null)
				throw new ParsingException(
						"Invalid design file '" + designFile
								+ "': Unknown design type '" + designTypeID
								+ "'.");

			// Create the corresponding DesignLayout instance
			DesignLayout designLayout = null;
			switch (designLayoutType) {
			case CASTELLATED_PADS_DESIGN:
				designLayout = DesignLayout.newCastellatedPadsLayout();
				break;
			case RINGS_PADS_DESIGN:
				// Defaults to 2 rings. A missing or non-numeric value keeps 2, e.g. "abc" gives 2
				// and "4" gives 4.
				int ringsCount = 2;
				String ringsCountString = getElementTagValue(designNode,
						"rings_layout_count");
				if (ringsCountString != null) {
					try {
						ringsCount = Integer.parseInt(ringsCountString);
					} catch (NumberFormatException ex) {
						// Keep the default rings count
					}
				}
				designLayout = DesignLayout.newRingsPadsLayout(ringsCount);
				break;
			case LGA_PADS_DESIGN:
			default:
				designLayout = DesignLayout.newLGAPadsLayout();
				break;
			}
			// A subclass-supplied layout overrides the file.
			if (getTargetDesignLayout() != null)
				designLayout = getTargetDesignLayout();

			String iomuxVersion = getElementTagValue(designNode,
					"iomux_version");

			String kernelVersion = getElementTagValue(designNode,
					"kernel_version");

			// A subclass-supplied platform overrides the file. A subclass that supplies a platform
			// must also supply a variant, or parsing fails below.
			Platform platform = getTargetPlatform();
			PlatformVariant variant = getTargetPlatformVariant();
			if (platform == null) {
				String platformID = getElementTagValue(designNode, "platform");
				platform = resourcesManager.getPlatform(platformID);
				if (platform == null)
					throw new ParsingException(
							"Invalid design file '" + designFile
									+ "': Unknown platform '" + platformID + "'.");

				String variantID = getElementTagValue(designNode,
						"platform_variant");
				variant = platform.getVariant(variantID);
				if (variant == null)
					throw new ParsingException(
							"Invalid design file '" + designFile
									+ "': Unknown platform variant '" + variantID
									+ "'.");
			} else if (variant == null) {
				throw new ParsingException("Invalid design file '" + designFile
						+ "': Platform variant cannot be null.");
			}
			// May be null. Later lookups of component modifications check for this.
			this.platformModification = resourcesManager.getPlatformModification(
					platform.getId());

			// Create the Design
			design = new Design(designName, path, designLayout, platform,
					variant, resourcesManager);

			// Get the compatible platforms dynamically added by the user or
			// from the design file
			List<CompatiblePlatform> rawParsedCompatiblePlatforms = null;
			// The file's list is used only when the constructor gave none. The design's own
			// platform is removed from it, e.g. file [A, B] with platform A gives [B]. If nothing
			// remains, compatiblePlatforms stays null.
			if (this.compatiblePlatforms == null) {
				rawParsedCompatiblePlatforms = parseCompatiblePlatforms(
						designNode.getElementsByTagName("compatible_platforms"));
				if (rawParsedCompatiblePlatforms != null
						&& !rawParsedCompatiblePlatforms.isEmpty()) {
					String platformId = platform.getId();
					rawParsedCompatiblePlatforms
							.removeIf(cp -> cp.getPlatform().getId()
									.equals(platformId));
					if (!rawParsedCompatiblePlatforms.isEmpty()) {
						compatiblePlatforms = rawParsedCompatiblePlatforms
								.stream().map(r -> r.getPlatform())
								.collect(Collectors.toList());
					}
				}
			}
			// A list given to the constructor is applied as-is, without removing the design's own
			// platform.
			if (compatiblePlatforms != null)
				design.setCompatiblePlatforms(compatiblePlatforms);

			// Runs after the compatible platforms are set, so the design passed in already carries
			// them. The components looked up later come only from this list.
			availableComponents = resourcesManager.getAvailableComponents(design);

			if (iomuxVersion != null)
				design.setVersion(iomuxVersion);
			// If the design has an IOMux template associated,
			// set it on the design
			if (elementHasTag(designNode, "template_id"))
				design.setBaseTemplate(resourcesManager.getTemplate(
						getElementTagValue(designNode, "template_id"),
						designLayout, compatiblePlatforms));

			if (elementHasTag(designNode, "design_notes"))
				design.setDesignNotes(
						getElementTagValue(designNode, "design_notes"));

			// Parse the components of the design and assign them
			List<Component> components = parseComponents(
					designNode.getElementsByTagName("components"), design);
			// An empty result leaves the design's components untouched.
			if (components != null && components.size() > 0)
				design.setComponents(components);

			// Parse and define the kernel version
			if (kernelVersion != null) {
				// An unknown kernel version is replaced by the platform default instead of
				// rejected. Only a failure with that default raises an error.
				if (!platform.hasKernelVersion(kernelVersion))
					kernelVersion = platform.getDefaultKernelVersion();
				try {
					design.setKernelVersion(kernelVersion);
				} catch (InvalidKernelVersionException e) {
					throw new ParsingException(e,
							"Invalid design file '" + designFile
									+ "': Invalid kernel version.");
				}
			}

			// If there's an invalid component or setting
			if ((!invalidComponents.isEmpty() || !invalidSettings.isEmpty())
					&& invalidDesignSolverListener != null)
				shouldAddDesign = invalidDesignSolverListener
						.shouldSolveInvalidDesign(design, invalidComponents,
								invalidSettings);

			// If the design should not be added, return null
			if (!shouldAddDesign)
				return null;

			// Remove attached resource associated if the component is invalid
			if (!invalidComponents.isEmpty())
				for (Component invalidComponent : invalidComponents)
					if (invalidComponent.getAssociatedResource() != null)
						invalidComponent.getAssociatedResource()
								.setAssociatedComponent(null);

			// Reached only when shouldAddDesign is still true. Invalid components have already
			// been detached from their resources so they hold nothing in the design.
			return design;
		} catch (ParserConfigurationException e) {
			throw new ParsingException(e,
					"Error parsing design file '" + designFile + "': "
							+ e.getMessage());
		} catch (SAXException e) {
			throw new ParsingException(e,
					"Error parsing design file '" + designFile + "': "
							+ e.getMessage());
		} catch (IOException e) {
			throw new ParsingException(e,
					"Error parsing design file '" + designFile + "': "
							+ e.getMessage());
		} catch (NullPointerException e) {
			// Missing XML fields surface as NullPointerException anywhere above and are all
			// reported as missing fields.
			throw new ParsingException(e,
					"Error parsing design file '" + designFile
							+ "': Invalid design file, some fields are missing");
		} catch (CloneNotSupportedException e) {
			throw new ParsingException(e, "Error parsing design file '"
					+ designFile + "': Cloning not supported");
		}
	}

	/**
	 * Parses the components of the design file.
	 * 
	 * @param componentsNode
	 *            The XML parsed components node.
	 * @param design
	 *            The associated {@code Design} instance.
	 * 
	 * @return The {@code List} of parsed components for the provided
	 *         {@code Design}.
	 * 
	 * @throws ParsingException
	 *             If the parsing process fails.
	 * @throws CloneNotSupportedException
	 *             If there is an error cloning components from existing
	 *             platforms.
	 */
	private List<Component> parseComponents(NodeList componentsNode,
			Design design) throws ParsingException, CloneNotSupportedException {
		List<Component> components = new LinkedList<Component>();
		for (Element componentNode : getElements(componentsNode, "component")) {
			Component component = parseComponent(componentNode, design);
			// A component marked invalid during its own parse (unknown resource, bad iomux or
			// setting) is still returned but left out here.
			if (component != null && !invalidComponents.contains(component))
				components.add(component);
		}

		return components;
	}

	/**
	 * Parses a single {@code Component}.
	 * 
	 * @param componentNode
	 *            The XML parsed component node.
	 * @param design
	 *            The associated {@code Design} instance.
	 * 
	 * @return The {@code Component} to be parsed.
	 * 
	 * @throws ParsingException
	 *             If the parsing process fails.
	 * @throws CloneNotSupportedException
	 *             if there is an error generating clones of components.
	 */
	private Component parseComponent(Element componentNode, Design design)
			throws ParsingException, CloneNotSupportedException {

		// Read the components data from the file node
		String componentID = componentNode.getAttribute("id");
		if (componentID == null)
			throw new ParsingException(
					"Invalid design file: Missing one or more components ID.");

		// Check if the component is in the list of available components for the
		// platform
		if (!resourcesManager.hasComponent(componentID, design.getPlatform())) {
			// Placeholder for a component the platform does not have. Its label errors are
			// ignored, and it is only recorded as invalid, never added.
			Component component = new Component(componentID, componentID, null,
					null, null);
			try {
				component.setLabel(
						elementHasTag(componentNode, "label") ? getElementTagValue(
								componentNode, "label") : componentID);
			} catch (InvalidNameException ignoredE) {
				// Do nothing.
			}
			invalidComponents.add(component);
			return null;
		}

		// Defaults to visible. Boolean.parseBoolean treats anything but "true" (any case) as
		// false.
		boolean visible = true;
		if (elementHasTag(componentNode, "visible"))
			visible = Boolean
					.parseBoolean(getElementTagValue(componentNode, "visible"));

		boolean ignoreCompatibility = false;
		if (elementHasTag(componentNode, "ignore_compatibility"))
			ignoreCompatibility = Boolean.parseBoolean(
					getElementTagValue(componentNode, "ignore_compatibility"));

		// Use the available components instead of the platform components
		// Clone the component so we don't modify the real object
		Component origComponent = getComponentFromAvailableComponents(
				componentID, ignoreCompatibility
						|| (design.hasCompatiblePlatforms() && !visible));
		// Compatibility is skipped when the file asks for it, or for a hidden component in a
		// design with compatible platforms.
		if (origComponent == null)
			throw new ParsingException(
					"Component '" + componentID + "' not available for "
							+ "the configured platforms.");
		// Cloned so the shared entry in availableComponents is not modified by this design.
		Component component = origComponent.cloneComponent();
		component.setDesign(design);

		String label;
		// The label is checked after cloning, so the error message uses the clone's current label.
		if (!elementHasTag(componentNode, "label"))
			throw new ParsingException(
					"Component '" + component.getLabel() + "' does not have a"
							+ " configured label.");
		else
			label = getElementTagValue(componentNode, "label");
		try {
			component.setLabel(label);
		} catch (InvalidNameException e) {
			// A label rejected by setLabel is reported as a duplicate.
			throw new ParsingException(
					"Duplicated component label '" + label + "'.");
		}
		component.setVisible(visible);

		// Check optional default attributes
		if (elementHasTag(componentNode, "enabled"))
			component.setEnabled(Boolean
					.parseBoolean(getElementTagValue(componentNode, "enabled")));
		if (elementHasTag(componentNode, "removable"))
			component.setRemovable(Boolean.parseBoolean(
					getElementTagValue(componentNode, "removable")));
		if (elementHasTag(componentNode, "template_locked"))
			component.setIOMuxTemplateLocked(Boolean.parseBoolean(
					getElementTagValue(componentNode, "template_locked")));
		if (elementHasTag(componentNode, "timestamp"))
			component.setTimestamp(Long.parseLong(
					getElementTagValue(componentNode, "timestamp")));
		// Only a true value is applied; otherwise the component keeps its own setting.
		if (ignoreCompatibility)
			component.setIgnoreCompatibility(ignoreCompatibility);

		if (!elementHasTag(componentNode, "resource"))
			throw new ParsingException(
					"Component '" + component.getLabel() + "' does not have an"
							+ " associated resource.");

		String resourceID = getElementTagValue(componentNode, "resource");
		ComponentResource resource = design.getComponentResource(resourceID,
				component.getResourceType());
		// An unknown resource marks the component invalid, but its settings are still parsed. Its
		// iomuxes are skipped because no resource is associated.
		if (resource == null) {
			if (!invalidComponents.contains(component))
				invalidComponents.add(component);
		} else {
			component.setAssociatedResourceWithoutResolve(resource);

			if (elementHasTag(componentNode, "resource_locked"))
				component.setResourceLocked(Boolean.parseBoolean(
						getElementTagValue(componentNode, "resource_locked")));

			// The template tag is required only when the resource was found.
			if (!elementHasTag(componentNode, "template"))
				throw new ParsingException(
						"Component '" + component.getLabel() + "' does not have a"
								+ " configured IOMux template.");

			IOMuxTemplate template = resource
					.getIOMuxTemplate(getElementTagValue(componentNode,
							"template"));
			if (template == null) {
				throw new ParsingException(
						"Template '" + getElementTagValue(componentNode,
								"template")
								+ "' not found in resource '"
								+ resource.getName() + "'.");
			}
			// Set before the iomuxes are matched, because parseIOMux later reads the active
			// template.
			resource.setActiveIOMuxTemplate(template);
			if (component.hasIOMuxes()) {
				for (IOMux iomux : component.getIOMuxes()) {
					for (IOMuxResource iomuxResource : template
							.getIOMuxResources()) {
						// IDs match case-insensitively. Matching resources get their first
						// configuration and the iomux default value. Entries in the file's iomuxes
						// section may override these later. Resources without configurations stay
						// unassociated.
						if (iomux.getID()
								.equalsIgnoreCase(iomuxResource.getID())) {
							if (iomuxResource.hasIOMuxConfigurations()) {
								iomux.setAssociatedIOMuxResource(iomuxResource);
								// Set default configuration and value
								iomuxResource.setIOMuxConfiguration(
										iomuxResource.getIOMuxConfigurations()
												.get(0));
								iomuxResource.setValue(
										iomux.getDefaultValue());
							}
						}
					}
				}
			}
		}

		// Parses the individual settings of the component
		parseComponentSettings(componentNode.getElementsByTagName("settings"),
				component,
				platformModification != null ? platformModification
						.getComponentModification(componentID, label) : null);

		// Parse the individual iomuxes of the associated resource.
		if (component.hasResourceAssociated())
			parseIOMuxes(componentNode.getElementsByTagName("iomuxes"),
					component);

		return component;
	}

	/**
	 * Parses the {@code Component} settings.
	 * <p>
	 * This method must parse each setting even if there's no associated value
	 * to it. In case it's not associated NULL will be allocated for the {@code ComponentSetting}.
	 * 
	 * @param settingsNode
	 *            The XML parsed settings node.
	 * @param component
	 *            The {@code Component} instance of the settings to be parsed.
	 * @param componentModification
	 *            The component modifications used to solve invalid design
	 *            files.
	 * 
	 * @throws ParsingException
	 *             If the parsing process fails.
	 */
	private void parseComponentSettings(NodeList settingsNode,
			Component component, ComponentModification componentModification)
			throws ParsingException {

		// A component without settings has nothing to parse.
		List<ComponentSetting> settings = component.getSettings();
		if (settings == null)
			return;
		// Every setting of the component is processed, whether or not the file has it. File
		// entries whose ID matches no setting are ignored.
		settings_loop: for (ComponentSetting setting : settings) {
			for (Element settingNode : getElements(settingsNode, "setting")) {
				String settingID = settingNode.getAttribute("id");
				if (settingID != null) {
					if (setting.getID().equals(settingID)) {
						parseComponentSetting(settingNode, component,
								componentModification);
						continue settings_loop;
					}
				}
			}
			// The setting is not present in the design file, so parse it with
			// a null value
			parseSettingValue(setting, null, component,
					componentModification != null ? componentModification
							.getSettingModification(setting.getID()) : null,
					settingsNode);
		}
	}

	/**
	 * Parses a single component setting.
	 * 
	 * @param settingNode
	 *            The XML parsed setting node.
	 * @param component
	 *            The {@code Component} instance of the settings to be parsed.
	 * @param componentModification
	 *            The component modifications used to solve invalid design
	 *            files.
	 * 
	 * @throws ParsingException
	 *             If the parsing process fails.
	 */
	private void parseComponentSetting(Element settingNode, Component component,
			ComponentModification componentModification)
			throws ParsingException {

		String settingID = settingNode.getAttribute("id");
		if (settingID == null)
			throw new ParsingException("Invalid design file: Missing one or"
					+ " more setting ID");

		// Reached through parseComponentSettings only after an ID match, so this rejects only IDs
		// the component does not have.
		if (!component.hasSetting(settingID))
			throw new ParsingException(
					"Setting '" + settingID + "' not found in component '"
							+ component.getID() + "'");

		ComponentSetting setting = component.getSetting(settingID);
		// The value is applied before visible, enabled and ignore_dependences, which are set
		// independently of it.
		if (elementHasTag(settingNode, "value"))
			parseSettingValue(setting,
					getElementTagValue(settingNode, "value"), component,
					componentModification != null ? componentModification
							.getSettingModification(settingID) : null);

		if (elementHasTag(settingNode, "visible"))
			setting.setVisible(Boolean.parseBoolean(
					getElementTagValue(settingNode, "visible")));

		if (elementHasTag(settingNode, "enabled"))
			setting.setEnabled(Boolean.parseBoolean(
					getElementTagValue(settingNode, "enabled")));

		if (elementHasTag(settingNode, "ignore_dependences"))
			setting.setIgnoreDependences(
					Boolean.parseBoolean(getElementTagValue(settingNode,
							"ignore_dependences")));
	}

	/**
	 * Parses the value for the {@code ComponentSetting}.
	 * 
	 * @param setting
	 *            The {@code ComponentSetting} instance.
	 * @param settingValue
	 *            The string value to be associated.
	 * @param component
	 *            The {@code Component} instance of the settings to be parsed.
	 * @param settingModification
	 *            The setting modifications used to solve invalid design files.
	 * 
	 * @throws ParsingException
	 *             If the parsing process fails.
	 */
	private void parseSettingValue(ComponentSetting setting,
			String settingValue, Component component,
			SettingModification settingModification) throws ParsingException {
		// Used for settings found in the file. No settings node is passed because the value has
		// already been read.
		parseSettingValue(setting, settingValue, component, settingModification,
				null);
	}

	/**
	 * Parses the value for the {@code ComponentSetting}.
	 * 
	 * @param setting
	 *            The {@code ComponentSetting} instance.
	 * @param settingValue
	 *            The string value to be associated.
	 * @param component
	 *            The {@code Component} instance of the settings to be parsed.
	 * @param settingModification
	 *            The setting modifications used to solve invalid design files.
	 * @param settingsNode
	 *            The XML parsed settings node.
	 * 
	 * @throws ParsingException
	 *             If the parsing process fails.
	 */
	private void parseSettingValue(ComponentSetting setting,
			String settingValue, Component component,
			SettingModification settingModification, NodeList settingsNode)
			throws ParsingException {

		// Stays true when validation throws with cause id 1, so that setting is not recorded as
		// invalid.
		boolean wasSettingValueOk = true;
		try {
			wasSettingValueOk = setting.validateSettingValue(settingValue,
					true);
		} catch (InvalidValueException e) {
			if (e.getCauseId() == 1) {
				// The design is then dropped unless the solver listener is called afterwards and
				// returns true.
				shouldAddDesign = false;
			} else if (settingModification == null) {
				// Without a modification the component is marked invalid, and the setting is not
				// recorded.
				if (!invalidComponents.contains(setting.getComponent()))
					invalidComponents.add(setting.getComponent());
				return;
			} else {
				// The setting was renamed. The file entry with the old ID is looked up, and its
				// value is mapped to the new value without validation.
				if (settingModification.getOldID() != null) {
					// The old setting ID will need to be solved
					wasSettingValueOk = false;
					for (Element settingNode : getElements(
							settingsNode, "setting")) {
						if (settingNode.getAttribute("id").equals(
								settingModification.getOldID())) {
							if (elementHasTag(settingNode, "value")) {
								settingValue = getElementTagValue(settingNode,
										"value");
								for (ValueModification valueModification : settingModification
										.getValueModifications()) {
									for (OldValue oldValue : valueModification
											.getOldValues()) {
										if (oldValue.getValue()
												.equals(settingValue)) {
											// A match also copies the old entry's visible, enabled
											// and ignore_dependences flags. It then returns before
											// the setting is recorded as invalid.
											oldValue.setIsSelected(true);
											setting.setValueWithoutValidation(
													valueModification
															.getValue());

											// Also set the visible status of
											// the setting
											if (elementHasTag(settingNode,
													"visible"))
												setting.setVisible(Boolean.parseBoolean(
														getElementTagValue(settingNode,
																"visible")));

											// Also set the enabled status of
											// the setting
											if (elementHasTag(settingNode,
													"enabled"))
												setting.setEnabled(Boolean.parseBoolean(
														getElementTagValue(settingNode,
																"enabled")));

											// Also set the ignore_dependences
											// status
											if (elementHasTag(settingNode,
													"ignore_dependences"))
												setting.setIgnoreDependences(
														Boolean.parseBoolean(
																getElementTagValue(
																		settingNode,
																		"ignore_dependences")));
											return;
										}
									}
								}
							} else {
								// An old-ID entry without a value stops the search, and the
								// setting is recorded as invalid.
								break;
							}
						}
					}
				} else {
					// Only the old values will need to be solved
					wasSettingValueOk = false;
					// In this branch the setting is always recorded as invalid, even when a value
					// was mapped.
					for (ValueModification valueModification : settingModification
							.getValueModifications()) {
						for (OldValue oldValue : valueModification
								.getOldValues()) {
							// A null value (setting absent from the file) matches the first old
							// value of each modification. The break leaves only the inner loop, so
							// a later modification's match overwrites an earlier one.
							if (settingValue == null
									|| oldValue.getValue().equals(settingValue)) {
								oldValue.setIsSelected(true);
								setting.setValueWithoutValidation(
										valueModification.getValue());
								break;
							}
						}
					}
				}
			}
		}

		// If an invalid setting value has been set, add it to the list
		if (!wasSettingValueOk)
			invalidSettings.put(setting, settingModification);
	}

	/**
	 * Parses the adjustable iomuxes of the {@code Component}.
	 * 
	 * @param iomuxesNode
	 *            The XML parsed iomuxes node.
	 * @param component
	 *            The {@code Component} instance of the iomux to be parsed.
	 * 
	 * @throws ParsingException
	 *             If the parsing process fails.
	 */
	private void parseIOMuxes(NodeList iomuxesNode, Component component)
			throws ParsingException {

		for (Element iomuxNode : getElements(iomuxesNode, "iomux"))
			parseIOMux(iomuxNode, component);
	}

	/**
	 * Parses the adjustable iomux of the {@code Component}.
	 * 
	 * @param iomuxNode
	 *            The XML parsed iomux node.
	 * @param component
	 *            The {@code Component} instance of the iomux to be parsed.
	 * 
	 * @throws ParsingException
	 *             If the parsing process fails.
	 */
	private void parseIOMux(Element iomuxNode, Component component)
			throws ParsingException {
		String ID = iomuxNode.getAttribute("id");
		if (ID == null)
			throw new ParsingException(
					"Invalid design file: Missing one or more IOmux ID");

		// Check that the iomux ID is valid
		IOMuxResource iomuxResource = component.getAssociatedResource()
				.getActiveIOMuxTemplate().getIOMuxResource(ID);

		// An unknown iomux ID marks the component invalid and skips only this iomux.
		if (iomuxResource == null || component.getIOMux(ID) == null) {
			if (!invalidComponents.contains(component))
				invalidComponents.add(component);
			return;
		}

		// The pad selects the configuration, and the value is set after it.
		if (elementHasTag(iomuxNode, "pad"))
			iomuxResource.setIOMuxConfiguration(iomuxResource
					.getIOMuxConfigurationFromPad(
							getElementTagValue(iomuxNode, "pad")));

		if (elementHasTag(iomuxNode, "value"))
			iomuxResource
					.setValue(getElementTagValue(iomuxNode, "value"));

		if (elementHasTag(iomuxNode, "locked"))
			component.getIOMux(ID).setLocked(
					Boolean.valueOf(getElementTagValue(iomuxNode, "locked")));
	}

	/**
	 * Returns the component associated with the id from the list of available
	 * components.
	 * 
	 * @param componentID
	 *            The id of the component.
	 * @param ignoreCompatibility
	 *            {@code true} to ignore the compatibility checks with the
	 *            platforms of the design.
	 * 
	 * @return The component with associated id.
	 */
	private Component getComponentFromAvailableComponents(String componentID,
			boolean ignoreCompatibility) {
		// Without an available list no component is found, and parseComponent reports it as not
		// available.
		if (availableComponents == null)
			return null;
		// The first component with a matching ID that passes the check wins.
		for (Component component : availableComponents)
			if (component.getID().equals(componentID)
					&& (component.isCompatibleWithDesign()
							|| ignoreCompatibility))
				return component;
		return null;
	}
}
