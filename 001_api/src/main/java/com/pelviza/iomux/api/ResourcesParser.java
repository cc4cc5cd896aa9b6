/*
 * Loads a resources directory of XML files into the ResourcesManager: GPIO templates, platform
 * modifications, platforms with their pad layouts and variants, categories, components, component
 * resources and design templates. startParsing runs one pass over these in a fixed order. Each
 * stage walks its own directory, and four of the six directory stages also recurse into
 * subdirectories. A chain of private parse methods turns every file into model objects, which are
 * then handed to the manager. Later stages read back what earlier ones stored: categories need
 * their platform, and components need categories and GPIO templates. A ParsingException from a
 * file, or a read failure of the GPIO template file, sets the shared errorParsing flag and is
 * reported to the listener, which stops the remaining stages.
 */
package com.pelviza.iomux.api;

import com.pelviza.iomux.api.exceptions.ParsingException;
import com.pelviza.iomux.api.listeners.ResourcesParseListener;
import com.pelviza.iomux.api.models.ComboValue;
import com.pelviza.iomux.api.models.CompatiblePlatform;
import com.pelviza.iomux.api.models.ComponentModification;
import com.pelviza.iomux.api.models.DependenceActionType;
import com.pelviza.iomux.api.models.DependenceConditionType;
import com.pelviza.iomux.api.models.DesignLayout;
import com.pelviza.iomux.api.models.DesignLayoutType;
import com.pelviza.iomux.api.models.DesignOutputType;
import com.pelviza.iomux.api.models.OldValue;
import com.pelviza.iomux.api.models.PlatformModification;
import com.pelviza.iomux.api.models.SettingModification;
import com.pelviza.iomux.api.models.SettingType;
import com.pelviza.iomux.api.models.ValueModification;
import com.pelviza.iomux.api.models.stm.GPIOSettingMode;
import com.pelviza.iomux.api.models.stm.GPIOSettingPuPd;
import com.pelviza.iomux.api.models.stm.GPIOSettingSpeed;
import com.pelviza.iomux.api.models.stm.GPIOTemplate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Keeps no parsed data of its own. Every result goes straight into resourcesManager, which the
 * parent class holds, so the order of stages in startParsing decides which lookups by ID can
 * succeed.
 */
class ResourcesParser extends AbstractXMLParser {
	
	/**
	 * Receives parsingStarted, any parsingError messages and parsingFinished. It is set once by
	 * the constructor and never replaced.
	 */
	private ResourcesParseListener listener;
	
	/**
	 * Shared by all stages. Any stage sets it when a file fails, and startParsing checks it after
	 * each stage to abort. It is reset at the start of every pass, so a failure in an earlier run
	 * does not block a new one.
	 */
	private boolean errorParsing = false;
	
	/**
	 * The manager goes to the parent constructor and is then used as resourcesManager by every
	 * stage. Nothing is read until startParsing is called.
	 */
	ResourcesParser(ResourcesManager resourcesManager, ResourcesParseListener listener) {
		super(resourcesManager);
		this.listener = listener;
	}
	
	void startParsing() {
		// Both flags are cleared first. If any stage then fails, the manager stays marked as not
		// parsed, because the true flag is only set after the last stage returns cleanly.
		errorParsing = false;
		resourcesManager.setResourcesParsed(false);
		
		File resourcesDir = new File(resourcesManager.getResourcesPath());
		// parsingStarted fires before any file is read. On success parsingFinished follows. After
		// an error the method returns early, so the listener gets parsingError and never
		// parsingFinished for this pass.
		listener.parsingStarted();
		// Load the GPIO templates.
		parseGPIOTemplates(new File(resourcesDir, String.format("%s/%s", "utils", "gpio_templates.xml")));
		// GPIO templates come first because parseIOMux resolves gpio_template names through
		// resourcesManager.getGPIOTemplate while components are parsed. Each errorParsing check
		// stops the pass right after the stage that failed.
		if (errorParsing) return;
		parseModifications(new File(resourcesDir, "modifications"));
		if (errorParsing) return;
		// Platforms must be stored before categories, since parseCategoryList looks up each file's
		// platform by ID and returns an empty list when it is not registered.
		parsePlatforms(new File(resourcesDir, "platforms"));
		if (errorParsing) return;
		// Categories come before components because parseComponent resolves its category tag
		// through resourcesManager.getCategory against its first compatible platform.
		parseCategories(new File(resourcesDir, "categories"));
		if (errorParsing) return;
		parseComponents(new File(resourcesDir, "components"));
		if (errorParsing) return;
		// Component resources are read after components. Their IOmux templates are validated as
		// they are built, so a resource without pads fails this stage.
		parseComponentResources(new File(resourcesDir, "resources"));
		if (errorParsing) return;
		parseTemplates(new File(resourcesDir, "templates"));
		if (errorParsing) return;
		// Reached only when no stage set errorParsing, which makes this the single place where the
		// manager is marked as parsed.
		resourcesManager.setResourcesParsed(true);
		listener.parsingFinished();
	}
	
	/**
	 * Reads only the XML files directly inside the directory, with no recursion. A missing
	 * directory is not an error. On the first ParsingException it flags the failure, reports the
	 * message and skips the remaining platform files.
	 */
	private void parsePlatforms(File platformsDir) {
		if (!platformsDir.exists())
			return;
		// listFiles returns entries in no guaranteed order, so the order in which platforms are
		// added can differ between file systems.
		for (File platformFile : platformsDir.listFiles(xmlFilter)) {
			try {
				Platform platform = parsePlatform(platformFile);
				resourcesManager.addPlatform(platform);
			} catch (ParsingException e) {
				errorParsing = true;
				listener.parsingError(e.getMessage());
				break;
			}
		}
	}
	
	/**
	 * Each category file may define several categories, and all of them are added one by one. As
	 * with platforms, only files at the top level of the directory are read.
	 */
	private void parseCategories(File categoriesDir) {
		if (!categoriesDir.exists())
			return;
		
		for (File categoryFile : categoriesDir.listFiles(xmlFilter)) {
			try {
				List<Category> categories = parseCategoryList(categoryFile);
				for (Category category : categories)
					resourcesManager.addCategory(category);
			} catch (ParsingException e) {
				errorParsing = true;
				listener.parsingError(e.getMessage());
				break;
			}
		}
	}
	
	/**
	 * Walks the tree depth-first: subdirectories are handled before the XML files of the current
	 * directory, so components in nested folders are added to the manager first.
	 */
	private void parseComponents(File componentsDir) {
		if (!componentsDir.exists())
			return;
		for (File componentDir : componentsDir.listFiles(directoryFilter))
			parseComponents(componentDir);
		
		for (File componentFile : componentsDir.listFiles(xmlFilter)) {
			try {
				Component component = parseComponent(componentFile);
				resourcesManager.addComponent(component);
			} catch (ParsingException e) {
				errorParsing = true;
				listener.parsingError(e.getMessage());
				break;
			}
		}
	}
	
	/**
	 * Uses the same depth-first walk as parseComponents. A file that yields null (no root element)
	 * or an empty list adds nothing and is not an error.
	 */
	private void parseComponentResources(File componentResourcesDir) {
		if (!componentResourcesDir.exists())
			return;
		
		for (File componentResourceSubDir : componentResourcesDir.listFiles(directoryFilter))
			parseComponentResources(componentResourceSubDir);
		
		for (File componentResourceFile : componentResourcesDir.listFiles(xmlFilter)) {
			try {
				List<ComponentResource> componentResources = parseComponentResourcesFile(componentResourceFile);
				// The null check is needed because parseComponentResourcesFile returns null when
				// the file has no 'resource' root element.
				if (componentResources != null && componentResources.size() > 0)
					for (ComponentResource componentResource: componentResources)
						resourcesManager.addComponentResource(componentResource);
			} catch (ParsingException e) {
				errorParsing = true;
				listener.parsingError(e.getMessage());
				break;
			}
		}
	}
	
	/**
	 * Uses the same depth-first walk as parseComponents. Each template file holds exactly one
	 * template, which is added as soon as it is parsed.
	 */
	private void parseTemplates(File templatesDir) {
		if (!templatesDir.exists())
			return;
		
		for (File templateDir : templatesDir.listFiles(directoryFilter))
			parseTemplates(templateDir);
		
		for (File templateFile : templatesDir.listFiles(xmlFilter)) {
			try {
				Template template = parseTemplate(templateFile);
				resourcesManager.addTemplate(template);
			} catch (ParsingException e) {
				errorParsing = true;
				listener.parsingError(e.getMessage());
				break;
			}
		}
	}
	
	/**
	 * Walks subdirectories first, then the files. Each file yields one PlatformModification
	 * holding the per-component setting changes.
	 */
	private void parseModifications(File modificationsDir) {
		if (!modificationsDir.exists())
			return;
		
		for (File subDir : modificationsDir.listFiles(directoryFilter))
			parseModifications(subDir);
		
		for (File modificationFile : modificationsDir.listFiles(xmlFilter)) {
			try {
				PlatformModification platformModification = parsePlatformModification(modificationFile);
				resourcesManager.addPlatformModification(platformModification);
			} catch (ParsingException e) {
				errorParsing = true;
				listener.parsingError(e.getMessage());
				break;
			}
		}
	}
	
	/**
	 * Builds a Platform from the first 'platform' element in the file, returning null when there
	 * is none or it is not an element. The four basic fields are read first. Each optional list is
	 * set only when it is non-empty, so an empty section leaves the setter uncalled.
	 */
	private Platform parsePlatform(File platformFile) throws ParsingException {
		try {
			// Get the XML document of the config file.
			Document doc = getXMLDoc(platformFile);

			// Get the root 'platform' node.
			NodeList nodes = doc.getElementsByTagName("platform");
			if (nodes.getLength() == 0)
				return null;
			
			Node rootNode = nodes.item(0);
			if (rootNode.getNodeType() != Node.ELEMENT_NODE)
				return null;
			// The cast is guarded by the node type check just above, so only element nodes reach
			// here.
			Element element = (Element)rootNode;
			
			// Get platform id, name, icon and compatible 'model' values.
			String id = getElementTagValue(element, "id");
			String name = getElementTagValue(element, "name");
			String iconPath = getElementTagValue(element, "icon");
			String compatible = getElementTagValue(element, "compatible");
			
			// id, name, icon and compatible are required by the constructor. Absent tags are
			// passed on as whatever getElementTagValue returns.
			Platform platform = new Platform(id, name, iconPath, compatible);
			
			// Retrieve the 'pad_layouts'.
			List<PadLayout> padLayouts = parsePadLayouts(element.getElementsByTagName("pad_layouts"), platform);
			if (padLayouts != null && padLayouts.isEmpty() == false)
				platform.setPadLayouts(padLayouts);
			
			// Pad layouts must already be attached to the platform at this point.
			// parsePlatformVariants checks platform.hasPadLayout for each variant's reference and
			// throws when the layout is absent, so swapping these steps would reject every
			// variant.
			List<PlatformVariant> variants = parsePlatformVariants(element.getElementsByTagName("variants"), platform);
			if (variants != null && variants.isEmpty() == false)
				platform.setPlatformVariants(variants);
			
			// getElementsByTagName matches 'kernel_versions' at any depth below the platform
			// element, so versions nested deeper in the file are also collected.
			List<String> kernelVersions = parseKernelVersions(element.getElementsByTagName("kernel_versions"));
			if (kernelVersions != null && kernelVersions.isEmpty() == false)
				platform.setKernelVersions(kernelVersions);
			
			// The default version comes from the 'default' attribute of the first matched
			// kernel_versions node only.
			String defaultKernelVersion = parseDefaultKernelVersion(element.getElementsByTagName("kernel_versions"));
			if (defaultKernelVersion != null)
				platform.setDefaultKernelVersion(defaultKernelVersion);
			
			// Here compatible_platforms yields plain platform ID strings. Components and templates
			// instead build CompatiblePlatform objects through parseCompatiblePlatforms.
			List<String> compatiblePlatforms = parseCompatiblePlatformsRaw(element.getElementsByTagName("compatible_platforms"));
			if (compatiblePlatforms != null && compatiblePlatforms.isEmpty() == false)
				platform.setCompatiblePlatforms(compatiblePlatforms);
			
			// Design layout entries with an unknown type are skipped, not rejected, so this list
			// can be shorter than the XML section.
			List<DesignLayout> compatibleDesignLayouts = parseCompatibleDesignLayouts(element.getElementsByTagName("compatible_design_layouts"));
			if (compatibleDesignLayouts != null && compatibleDesignLayouts.isEmpty() == false)
				platform.setCompatibleDesignLayouts(compatibleDesignLayouts);
			
			return platform;
			
		} catch (ParserConfigurationException e) {
			throw new ParsingException(e, "Error parsing platform file '" + platformFile + "': " + e.getMessage());
		} catch (SAXException e) {
			throw new ParsingException(e, "Error parsing platform file '" + platformFile + "': " + e.getMessage());
		} catch (IOException e) {
			throw new ParsingException(e, "Error parsing platform file '" + platformFile + "': " + e.getMessage());
		} catch (NullPointerException e) {
			// Any NullPointerException raised while building the platform is reported with the
			// fixed text 'Missing fields' instead of its own message.
			throw new ParsingException(e, "Error parsing platform file '" + platformFile + "': Missing fields");
		} catch (NumberFormatException e) {
			// Of the file-level parsers, only this one catches NumberFormatException.
			// parsePadRegister and parsePadFieldValues let it escape when the bitfield start, end
			// or binary value text is not a number.
			throw new ParsingException(e, "Error parsing platform file '" + platformFile + "': " + e.getMessage());
		}
	}
	
	private List<Category> parseCategoryList(File categoryFile) throws ParsingException {
		List<Category> categories = new ArrayList<Category>();
		
		// The platform ID is the file name cut just before the first occurrence of the XML output
		// type's extension. For a file named after a platform ID followed by that extension, only
		// the ID remains.
		String platformId = categoryFile.getName().substring(0, categoryFile.getName().indexOf(DesignOutputType.XML.getExtension()));
		Platform platform = resourcesManager.getPlatform(platformId);
		// Categories for a platform that is not registered are dropped without reporting any
		// error, and the pass goes on.
		if (platform == null)
			return categories;
		
		try {
			// Get the XML document of the config file.
			Document doc = getXMLDoc(categoryFile);
			
			// Get the root 'categories' node.
			NodeList nodes = doc.getElementsByTagName("categories");
			if (nodes.getLength() == 0)
				return categories;
			
			// Retrieve category list elements.
			for (Element categoryElement : getElements(nodes, "category")) {
				// Get the category id, name, icon and description.
				String id = categoryElement.getAttribute("id");
				// The category ID comes from the element's 'id' attribute, while name, icon and
				// description come from child tags.
				String name = getElementTagValue(categoryElement, "name");
				String iconPath = getElementTagValue(categoryElement, "icon");
				String description = getElementTagValue(categoryElement, "description");
				
				// Each category keeps a reference to its platform, which is how parseComponent can
				// later look categories up per platform.
				Category category = new Category(id, name, iconPath, description, platform);
				categories.add(category);
			}
		
		} catch (ParserConfigurationException e) {
			throw new ParsingException(e, "Error parsing categories file '" + categoryFile + "': " + e.getMessage());
		} catch (SAXException e) {
			throw new ParsingException(e, "Error parsing categories file '" + categoryFile + "': " + e.getMessage());
		} catch (IOException e) {
			throw new ParsingException(e, "Error parsing categories file '" + categoryFile + "': " + e.getMessage());
		} catch (NullPointerException e) {
			throw new ParsingException(e, "Error parsing categories file '" + categoryFile + "': Missing fields");
		}
		return categories;
	}

	/**
	 * Builds a Component from the first 'component' element, then applies each optional tag only
	 * when present, so absent tags leave the component's values untouched. Sub-lists (settings,
	 * dependences, IOmuxes, reserved pads) are set only when non-empty. The IOmux and resource
	 * type rule is checked last, over the fully built component.
	 */
	private Component parseComponent(File componentFile) throws ParsingException {
		try {
			// Get the XML document of the config file.
			Document doc = getXMLDoc(componentFile);

			// Get the root 'component' node.
			NodeList nodes = doc.getElementsByTagName("component");
			if (nodes.getLength() == 0)
				return null;
			
			// Retrieve the 'component' element.
			Node rootNode = nodes.item(0);
			if (rootNode.getNodeType() != Node.ELEMENT_NODE)
				return null;
			Element element = (Element)rootNode;
			
			// Construct a Component object with the id, name and icon.
			String id = getElementTagValue(element, "id");
			String name = getElementTagValue(element, "name");
			String iconPath = getElementTagValue(element, "icon");
			String labelPattern = getElementTagValue(element, "label_pattern");
			String description = getElementTagValue(element, "description");
			// The five constructor values are read unconditionally. label_pattern and description
			// are passed on even when their tags are absent.
			Component component = new Component(id, name, iconPath, labelPattern, description);
			
			// Retrieve the compatible platforms.
			List<CompatiblePlatform> compatiblePlatforms = parseCompatiblePlatforms(element.getElementsByTagName("compatible_platforms"));
			if (compatiblePlatforms != null && compatiblePlatforms.isEmpty() == false)
				component.setCompatiblePlatforms(compatiblePlatforms);

			// Set the removable flag value.
			if (elementHasTag(element, "removable"))
				component.setRemovable(Boolean.parseBoolean(getElementTagValue(element, "removable")));
			
			// Set the unique flag value.
			if (elementHasTag(element, "unique"))
				component.setUnique(Boolean.parseBoolean(getElementTagValue(element, "unique")));
			// Set the unique group name value.
			if (elementHasTag(element, "unique_group"))
				component.setUniqueGroup(getElementTagValue(element, "unique_group"));
			
			// Boolean.parseBoolean yields true only for the text 'true' in any letter case. Any
			// other text sets false, not the component's earlier value.
			if (elementHasTag(element, "visible"))
				component.setVisible(Boolean.parseBoolean(getElementTagValue(element, "visible")));
			
			if (elementHasTag(element, "enabled"))
				component.setEnabled(Boolean.parseBoolean(getElementTagValue(element, "enabled")));
			
			if (elementHasTag(element, "comments"))
				component.setComments(getElementTagValue(element, "comments"));
			
			// Get the component resource type.
			if (elementHasTag(element, "resource_type"))
				component.setResourceType(getElementTagValue(element, "resource_type"));

			// The hints list is set even when empty, since parseDeviceTreeHints skips dt_hint
			// entries that lack kernel versions or a value.
			if (elementHasTag(element, "dt_hints")) {
				List<DeviceTreeHint> dtHints = parseDeviceTreeHints(element.getElementsByTagName("dt_hints"));
				component.setDeviceTreeHints(dtHints);
			}
				
			if (elementHasTag(element, "info_text"))
				component.setInfoText(getElementTagValue(element, "info_text"));
			
			if (elementHasTag(element, "dt_msg"))
				component.setDeviceTreeCustomizationText(getElementTagValue(element, "dt_msg"));
			
			// Retrieve the component category.
			if (elementHasTag(element, "category") && compatiblePlatforms != null && !compatiblePlatforms.isEmpty()) {
				// The category is resolved only when at least one compatible platform exists, and
				// always against the first platform listed.
				component.setCategory(resourcesManager.getCategory(getElementTagValue(element, "category"), compatiblePlatforms.get(0).getPlatform()));
			}
			
			// Parse settings list.
			List<ComponentSetting> settings = parseSettings(element.getElementsByTagName("settings"));
			// Settings whose type is not recognised were already dropped, so a component whose
			// settings all have unknown types keeps no settings.
			if (settings != null && settings.size() > 0)
				component.setSettings(settings);

			// Parse dependences list.
			List<Dependence> dependences = parseDependences(element.getElementsByTagName("component_dependences"));
			if (dependences != null && dependences.size() > 0)
				component.setDependences(dependences);
			
			// Parse IO mux definitions.
			List<IOMux> iomuxes = parseIOMuxes(element.getElementsByTagName("iomux_definitions"), component);
			// IOmuxes and reserved pads receive the component itself, so each one keeps a
			// reference to its owner.
			if (iomuxes != null && iomuxes.size() > 0)
				component.setIOMuxes(iomuxes);
			
			// Parse reserved pad definitions.
			List<ReservedPad> reservedPads = parseReservedPads(element.getElementsByTagName("reserved_pad_definitions"), component);
			if (reservedPads != null && reservedPads.isEmpty() == false)
				component.setReservedPads(reservedPads);
			
			// Parse compatibility requirement (cid).
			if (elementHasTag(element, "cid"))
				component.setCID(getElementTagValue(element, "cid"));
			
			// Verify that if the component has IOmuxes, it also has a resource type definition.
			if (component.hasIOMuxes() && component.getResourceType() == null) {
				// Runs after all tags are read, so it sees the final resource type. Throwing here
				// fails the whole component file, which parseComponents reports before it stops
				// reading that directory.
				throw new ParsingException("Component '" + component.getID() +
						"' defines one or more IOmuxes but no resource type is specified.");
			}
			
			return component;
			
		} catch (ParserConfigurationException | SAXException | IOException e) {
			// The three XML reading failures share one message format that includes the file path
			// and the original message.
			throw new ParsingException(e, "Error parsing component file '" + componentFile + "': " + e.getMessage());
		} catch (NullPointerException e) {
			throw new ParsingException(e, "Error parsing component file '" + componentFile + "': Missing fields");
		}
	}
	
	/**
	 * Reads a modification file whose root is also named 'platform'. Unlike parsePlatform, it
	 * takes the platform ID from the root's 'id' attribute rather than from an 'id' child tag.
	 */
	private PlatformModification parsePlatformModification(File modificationFile) throws ParsingException {
		try {
			// Get the XML document of the config file.
			Document doc = getXMLDoc(modificationFile);
			
			// Get the root 'platform' node.
			NodeList nodes = doc.getElementsByTagName("platform");
			if (nodes.getLength() == 0)
				return null;
			
			// Retrieve the 'platform' element.
			Node rootNode = nodes.item(0);
			if (rootNode.getNodeType() != Node.ELEMENT_NODE)
				return null;
			Element element = (Element)rootNode;
			
			// Retrieve all needed component modifications.
			List<ComponentModification> componentModifications = parseComponentModifications(element.getElementsByTagName("components"));
			
			// Construct modification object with found values.
			return new PlatformModification(element.getAttribute("id"), componentModifications);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new ParsingException(e, "Error parsing platform modification file '" + modificationFile + "': " + e.getMessage());
		} catch (NullPointerException e) {
			throw new ParsingException(e, "Error parsing platform modification file '" + modificationFile + "': Missing fields");
		}
	}
	
	/**
	 * First level of the nesting components > component > settings > setting > value_modifications
	 * > value_modification > old_values > old_value. Each level builds its own list and passes a
	 * descendant search of its element to the next.
	 */
	private List<ComponentModification> parseComponentModifications(NodeList componentsNode) throws ParsingException {
		List<ComponentModification> componentModifications = new ArrayList<ComponentModification>();
		
		// Retrieve components elements.
		for (Element componentElement : getElements(componentsNode, "component")) {
			// Get the component id.
			String componentId = componentElement.getAttribute("id");
			
			// Retrieve the setting modifications.
			List<SettingModification> settingModifications = parseSettingModifications(componentElement.getElementsByTagName("settings"));
			
			// Construct the component modification with the retrieved values.
			componentModifications.add(new ComponentModification(componentId, settingModifications));
		}
		
		return componentModifications;
	}
	
	/**
	 * Each setting modification names a setting by 'id'. It can also carry an 'old_id', which is
	 * set only when that attribute is present.
	 */
	private List<SettingModification> parseSettingModifications(NodeList settingsNode) throws ParsingException {
		List<SettingModification> settingModifications = new ArrayList<SettingModification>();
		
		// Retrieve settings elements.
		for (Element settingElement : getElements(settingsNode, "setting")) {
			// Get the setting id.
			String settingId = settingElement.getAttribute("id");
			
			// Retrieve the value modifications.
			List<ValueModification> valueModifications = parseValueModifications(settingElement.getElementsByTagName("value_modifications"));
			
			// Construct the setting modification with the retrieved values.
			SettingModification settingModification = new SettingModification(settingId, valueModifications);
			
			// Set the old ID, if defined.
			if (settingElement.hasAttribute("old_id"))
				settingModification.setOldID(settingElement.getAttribute("old_id"));
			
			settingModifications.add(settingModification);
		}
		
		return settingModifications;
	}
	
	/**
	 * Each value modification reads the new value, version and reason from attributes, so all
	 * three are strings even when the attributes are absent.
	 */
	private List<ValueModification> parseValueModifications(NodeList valuesNode) throws ParsingException {
		List<ValueModification> valueModifications = new ArrayList<ValueModification>();
		
		// Retrieve value modification elements.
		for (Element valueElement : getElements(valuesNode, "value_modification")) {
			// Get the new value, version and reason.
			String newValue = valueElement.getAttribute("value");
			String version = valueElement.getAttribute("version");
			String reason = valueElement.getAttribute("reason");
			
			// Retrieve the old values list.
			List<OldValue> oldValues = parseOldValues(valueElement.getElementsByTagName("old_values"));
			
			// Construct the setting modification with the retrieved values.
			valueModifications.add(new ValueModification(oldValues, newValue, version, reason));
		}
		
		return valueModifications;
	}
	
	private List<OldValue> parseOldValues(NodeList valuesNode) throws ParsingException {
		List<OldValue> values = new ArrayList<OldValue>();
		
		// Retrieve old values elements.
		for (Element valueElement : getElements(valuesNode, "old_value")) {
			// Get the old value content and version.
			String value = valueElement.getTextContent();
			// The old value is the element's whole text content, while the version it applies to
			// is an attribute.
			String version = valueElement.getAttribute("version");
			
			values.add(new OldValue(value, version));
		}
		
		return values;
	}
	
	/**
	 * Each variant must name, through a 'pad_layout' tag, a pad layout already attached to the
	 * platform. The first variant failing either check aborts the whole platform file with a
	 * ParsingException.
	 */
	private List<PlatformVariant> parsePlatformVariants(NodeList variantsNode, Platform platform) throws ParsingException {
		List<PlatformVariant> variants = new ArrayList<PlatformVariant>();
		
		// Retrieve the variants elements.
		for (Element variantElement : getElements(variantsNode, "variant")) {
			String variantId = variantElement.getAttribute("id");
			String variantCId = variantElement.getAttribute("cid");
			String variantName = getElementTagValue(variantElement, "name");
			
			// Generate the new platform variant with mandatory variant values.
			PlatformVariant variant = new PlatformVariant(variantId, variantName, platform);
			
			// Retrieve the pad list reference for this variant.
			if (!elementHasTag(variantElement, "pad_layout"))
				throw new ParsingException("Variant '" + variantId + "' for platform '" + platform.getId()
						+ "' is missing the pad list reference.");
			
			// The layout and variant are linked both ways: the layout records the variant object,
			// and the variant stores the layout ID.
			String padLayoutID = getElementTagValue(variantElement, "pad_layout");
			// Verify if the platform has the pad layout required by the variant.
			if (!platform.hasPadLayout(padLayoutID))
				throw new ParsingException("Platform '" + platform.getId()
						+ "' is missing the pad layout with ID '" + padLayoutID
						+ "' required by variant '" + variantId + "'.");
			
			// Set the variant reference to the required PadLayout.
			platform.getPadLayout(padLayoutID).addCompatiblePlatformVariant(variant);
			// Set the pad layout ID to the variant.
			variant.setPadLayoutID(padLayoutID);
			// Get the template example ID, if defined.
			if (elementHasTag(variantElement, "template_id"))
				variant.setTemplateID(getElementTagValue(variantElement, "template_id"));
			
			if (variantCId != null)
				variant.setCID(variantCId);
			
			// Add the variant to the list.
			variants.add(variant);
		}
		
		return variants;
	}
	
	/**
	 * Settings whose type is not recognised come back null and are dropped, so the list can be
	 * shorter than the number of setting elements.
	 */
	private List<ComponentSetting> parseSettings(NodeList settingsNode) {
		List<ComponentSetting> settings = new ArrayList<ComponentSetting>();
		// Retrieve settings elements.
		for (Element settingElement : getElements(settingsNode, "setting")) {
			// Add the setting to the list.
			ComponentSetting setting = parseSetting(settingElement);
			if (setting != null)
				settings.add(setting);
		}
		return settings;
	}
	
	private ComponentSetting parseSetting(Element settingElement) {
		// Get the setting id, name, description and type.
		String id = settingElement.getAttribute("id");
		String name = getElementTagValue(settingElement, "name");
		String description = getElementTagValue(settingElement, "description");
		
		String typeString = getElementTagValue(settingElement, "type");
		// SettingType.get maps the type text to an enum constant. An unknown or absent type
		// discards the whole setting, including its dependences and possible values.
		SettingType type = SettingType.get(typeString);
		if (type == null)
			return null;
		
		// Create the component setting with the retrieved values.
		ComponentSetting setting = new ComponentSetting(id, name, description, type);
		
		// Set compatibility requirement ID.
		if (settingElement.hasAttribute("cid"))
			setting.setCID(settingElement.getAttribute("cid"));
		// Set compatibility requirement value.
		if (settingElement.hasAttribute("creq"))
			setting.setCompatibilityRequirement(Boolean.parseBoolean(settingElement.getAttribute("creq")));
		
		// Get the setting default value if exists.
		if (elementHasTag(settingElement, "default_value"))
			setting.setDefaultValue(getElementTagValue(settingElement, "default_value"));

		// Get the setting pattern if exists.
		if (elementHasTag(settingElement, "pattern"))
			setting.setPattern(getElementTagValue(settingElement, "pattern"));
		
		// Get the setting pattern example if exists.
		if (elementHasTag(settingElement, "pattern_example"))
			setting.setPatternExample(getElementTagValue(settingElement, "pattern_example"));
			
		// Get the setting range if exists.
		if (elementHasTag(settingElement, "range"))
			setting.setRange(getElementTagValue(settingElement, "range"));

		// Check if there is a custom required value.
		if (elementHasTag(settingElement, "required"))
			setting.setRequired(Boolean.parseBoolean(getElementTagValue(settingElement, "required")));
		
		// visible, enabled and ignore_dependences follow the same rule as the flags above: each is
		// applied only when its tag exists and is parsed with Boolean.parseBoolean.
		if (elementHasTag(settingElement, "visible"))
			setting.setVisible(Boolean.parseBoolean(getElementTagValue(settingElement, "visible")));
		
		// Check if there is a custom enabled value.
		if (elementHasTag(settingElement, "enabled"))
			setting.setEnabled(Boolean.parseBoolean(getElementTagValue(settingElement, "enabled")));
		
		if (elementHasTag(settingElement, "ignore_dependences"))
			setting.setIgnoreDependences(Boolean.parseBoolean(getElementTagValue(settingElement, "ignore_dependences")));
		
		// Retrieve and set the dependences for the current setting.
		List<Dependence> dependences = parseDependences(settingElement.getElementsByTagName("dependences"));
		// Dependences and possible values are searched among all descendants of the setting
		// element.
		if (dependences != null && dependences.size() > 0)
			setting.setDependences(dependences);
		
		// Retrieve and set the possible values for the current setting.
		List<ComboValue> possibleValues = parsePossibleValues(settingElement.getElementsByTagName("possible_values"));
		if (possibleValues != null && possibleValues.size() > 0)
			setting.setPossibleValues(possibleValues);
		
		return setting;
	}
	
	/**
	 * Dependences whose condition or action cannot be resolved come back null and are left out of
	 * the list.
	 */
	private List<Dependence> parseDependences(NodeList dependencesNode) {
		List<Dependence> dependences = new ArrayList<Dependence>();
		// Retrieve dependence elements.
		for (Element dependenceElement : getElements(dependencesNode, "dependence")) {
			// Add the dependence to the list.
			Dependence dependence = parseDependence(dependenceElement);
			if (dependence != null)
				dependences.add(dependence);
		}
		return dependences;
	}
	
	/**
	 * Both the condition, from the 'depends_on' attribute, and the action, from the
	 * 'dependence_action' tag, must map to known types, or the dependence is dropped. element_id,
	 * expression and custom_value are taken as given.
	 */
	private Dependence parseDependence(Element dependenceElement) {
		// Retrieve the condition type for the dependence.
		String conditionTypeID = dependenceElement.getAttribute("depends_on");
		DependenceConditionType conditionType = DependenceConditionType.get(conditionTypeID);
		if (conditionType == null)
			return null;
		
		// Retrieve the action type for the dependence.
		String actionTypeID = getElementTagValue(dependenceElement, "dependence_action");
		DependenceActionType actionType = DependenceActionType.get(actionTypeID);
		if (actionType == null)
			return null;

		// Retrieve the dependent element's ID.
		String dependentElementID = getElementTagValue(dependenceElement, "element_id");

		// Create the dependence with the retrieved values.
		Dependence dependence = new Dependence(conditionType, actionType, dependentElementID);

		// Set the expression if found.
		if (elementHasTag(dependenceElement, "expression"))
			dependence.setExpression(getElementTagValue(dependenceElement, "expression"));

		// Check if there is a custom forced value.
		if (elementHasTag(dependenceElement, "custom_value"))
			dependence.setCustomValue(getElementTagValue(dependenceElement, "custom_value"));

		return dependence;
	}
	
	/**
	 * parsePossibleValue always builds an object, so every possible_value element found ends up in
	 * the list in the order returned.
	 */
	private List<ComboValue> parsePossibleValues(NodeList valuesNode) {
		List<ComboValue> possibleValues = new LinkedList<ComboValue>();
		// Retrieve possible values elements.
		for (Element possibleValueElement : getElements(valuesNode, "possible_value")) {
			// Add the possible value to the list.
			ComboValue possibleValue = parsePossibleValue(possibleValueElement);
			if (possibleValue != null)
				possibleValues.add(possibleValue);
		}
		return possibleValues;
	}
	
	private ComboValue parsePossibleValue(Element possibleValueElement) {
		// Get the possible value name and value.
		String name = possibleValueElement.getAttribute("name");
		// The display name is an attribute and the stored value a child tag; both are kept as
		// plain strings.
		String value = getElementTagValue(possibleValueElement, "value");
		
		// Create the possible value with the retrieved values.
		ComboValue possibleValue = new ComboValue(name, value);
		
		// Retrieve component compatibility ID.
		if (possibleValueElement.hasAttribute("cid"))
			possibleValue.setCID(possibleValueElement.getAttribute("cid"));
		
		// Retrieve compatibility requirement.
		if (possibleValueElement.hasAttribute("creq"))
			possibleValue.setCompatibilityRequirement(Boolean.parseBoolean(possibleValueElement.getAttribute("creq")));
		
		return possibleValue;
	}
	
	/**
	 * Unlike settings and dependences, parseIOMux never returns null, so every iomux_definition
	 * found becomes an IOMux.
	 */
	private List<IOMux> parseIOMuxes(NodeList iomuxesNode, Component component) {
		List<IOMux> iomuxes = new LinkedList<IOMux>();
		for (Element iomuxElement : getElements(iomuxesNode, "iomux_definition")) {
			IOMux iomux = parseIOMux(iomuxElement, component);
			if (iomux != null)
				iomuxes.add(iomux);
		}
		return iomuxes;
	}
	
	private IOMux parseIOMux(Element iomuxElement, Component component) {
		// Retrieve IOmux ID and name.
		String id = iomuxElement.getAttribute("id");
		String name = getElementTagValue(iomuxElement, "name");
		
		// The gpio_template lookup below depends on parseGPIOTemplates having filled the manager
		// earlier in the pass. The result of getGPIOTemplate is stored as returned.
		IOMux iomux = new IOMux(id, name, component);
		
		// Retrieve component compatibility ID.
		if (iomuxElement.hasAttribute("cid"))
			iomux.setCID(iomuxElement.getAttribute("cid"));
		
		// Retrieve compatibility requirement.
		if (iomuxElement.hasAttribute("creq"))
			iomux.setCompatibilityRequirement(Boolean.parseBoolean(iomuxElement.getAttribute("creq")));

		// Check if there is a custom enabled value.
		if (elementHasTag(iomuxElement, "enabled"))
			iomux.setEnabled(Boolean.parseBoolean(getElementTagValue(iomuxElement, "enabled")));
		
		// locked, like enabled, is set only when its tag exists, and any text other than 'true' in
		// any case gives false.
		if (elementHasTag(iomuxElement, "locked"))
		    iomux.setLocked(Boolean.parseBoolean(getElementTagValue(iomuxElement, "locked")));
		
		// Retrieve the GPIO template, if defined.
		if (elementHasTag(iomuxElement, "gpio_template"))
			iomux.setGPIOTemplate(resourcesManager.getGPIOTemplate(getElementTagValue(iomuxElement, "gpio_template")));
		
		// Retrieve dependences list.
		List<Dependence> dependences = parseDependences(iomuxElement.getElementsByTagName("dependences"));
		if (dependences != null && dependences.size() > 0)
			iomux.setDependences(dependences);
		
		return iomux;
	}
	
	/**
	 * Every reserved_pad_definition becomes a ReservedPad owned by the component, because
	 * parseReservedPad always returns an object.
	 */
	private List<ReservedPad> parseReservedPads(NodeList reservedPadsNode, Component component) {
		List<ReservedPad> reservedPads = new LinkedList<ReservedPad>();
		for (Element reservedPadElement : getElements(reservedPadsNode, "reserved_pad_definition")) {
			ReservedPad reservedPad = parseReservedPad(reservedPadElement, component);
			if (reservedPad != null)
				reservedPads.add(reservedPad);
		}
		return reservedPads;
	}
	
	private ReservedPad parseReservedPad(Element reservedPadElement, Component component) {
		// Retrieve reserved pad ID and name.
		String id = reservedPadElement.getAttribute("id");
		String name = getElementTagValue(reservedPadElement, "name");
		
		ReservedPad reservedPad = new ReservedPad(id, name, component);
		
		// Retrieve component compatibility ID.
		if (reservedPadElement.hasAttribute("cid"))
			reservedPad.setCID(reservedPadElement.getAttribute("cid"));
		
		// Retrieve compatibility requirement.
		if (reservedPadElement.hasAttribute("creq"))
			reservedPad.setCompatibilityRequirement(Boolean.parseBoolean(reservedPadElement.getAttribute("creq")));

		// Check if there is a custom enabled value.
		if (elementHasTag(reservedPadElement, "enabled"))
			reservedPad.setEnabled(Boolean.parseBoolean(getElementTagValue(reservedPadElement, "enabled")));
		
		// Retrieve dependences list.
		List<Dependence> dependences = parseDependences(reservedPadElement.getElementsByTagName("dependences"));
		if (dependences != null && dependences.size() > 0)
			reservedPad.setDependences(dependences);
		
		return reservedPad;
	}

	/**
	 * Reads one file of resources that share a single 'type' tag and a single compatible platform
	 * list, both taken from the root 'resource' element. Returns null when that root is missing or
	 * not an element, which the caller checks for.
	 */
	private List<ComponentResource> parseComponentResourcesFile(File componentResourcesFile) throws ParsingException {		
		try {
			// Get the XML document of the config file.
			Document doc = getXMLDoc(componentResourcesFile);

			// Get the root 'resource' node.
			NodeList nodes = doc.getElementsByTagName("resource");
			if (nodes.getLength() == 0)
				return null;
			
			Node rootNode = nodes.item(0);
			if (rootNode.getNodeType() != Node.ELEMENT_NODE)
				return null;
			Element element = (Element)rootNode;
			
			// Get the resource type tag.
			String type = getElementTagValue(element, "type");
			
			// Retrieve the component resources common compatible platforms.
			List<CompatiblePlatform> compatiblePlatforms = parseCompatiblePlatforms(element.getElementsByTagName("compatible_platforms"));
			
			// Retrieve all defined resources for the current type.
			List<ComponentResource> componentResources = parseComponentResources(element.getElementsByTagName("resources"), type);
			// Every resource in the file receives the platform list read from the root, so
			// compatibility is declared once per file. An empty resource list is returned
			// unchanged by the line after this block.
			if (componentResources != null && componentResources.size() > 0) {
				// Set the common compatible platforms to every parsed component resource.
				for (ComponentResource componentResource: componentResources)
					componentResource.setCompatiblePlatforms(compatiblePlatforms);
				return componentResources;
			}
			
			return componentResources;
		} catch (ParserConfigurationException e) {
			throw new ParsingException(e, "Error parsing component resources file '" + componentResourcesFile + "': " + e.getMessage());
		} catch (SAXException e) {
			throw new ParsingException(e, "Error parsing component resources file '" + componentResourcesFile + "': " + e.getMessage());
		} catch (IOException e) {
			throw new ParsingException(e, "Error parsing component resources file '" + componentResourcesFile + "': " + e.getMessage());
		} catch (NullPointerException e) {
			throw new ParsingException(e, "Error parsing component resources file '" + componentResourcesFile + "': Missing fields");
		}
	}
	
	/**
	 * The type from the file's root is passed to each resource, since it is declared once per file
	 * and not on every resource.
	 */
	private List<ComponentResource> parseComponentResources(NodeList resourcesNode, String type) throws ParsingException {
		List<ComponentResource> resources = new LinkedList<ComponentResource>();
		
		// Retrieve resources list.
		for (Element resourceElement : getElements(resourcesNode, "resource")) {
			// Parse the resources (IOmuxes) for every resource.
			ComponentResource resource = parseComponentResource(resourceElement, type);
			if (resource != null)
				resources.add(resource);
		}
		
		return resources;
	}
	
	/**
	 * Builds a resource from its name and index attributes, then adds templates, reserved pads,
	 * kernel versions and a device tree name when present. Any ParsingException from an IOmux
	 * without pads propagates up to the file level.
	 */
	private ComponentResource parseComponentResource(Element resourceElement, String type) throws ParsingException {
		// Retrieve component resource name and index.
		String name = resourceElement.getAttribute("name");
		String indexStr = resourceElement.getAttribute("index");
		
		// -1 marks a missing or non-numeric index. For example, index="3" gives 3, while index="x"
		// leaves -1.
		int index = -1;
		try {
			index = Integer.parseInt(indexStr);
		} catch (NumberFormatException e) { }
		
		ComponentResource componentResource = new ComponentResource(type, name, index);
		
		// Set the component resource default index value.
		if (resourceElement.hasAttribute("default_index")) {
			// A non-numeric default_index is ignored, so setDefaultIndex is then never called for
			// this resource.
			try {
				componentResource.setDefaultIndex(Integer.parseInt(resourceElement.getAttribute("default_index")));
			} catch (NumberFormatException e) {}
		}
		
		// Set the component resource IOMux templates description, if defined.
		if (elementHasTag(resourceElement, "templates_hint"))
			componentResource.setIOMuxTemplatesHint(getElementTagValue(resourceElement, "templates_hint"));
		if (elementHasTag(resourceElement, "templates_description"))
			componentResource.setIOMuxTemplatesDescription(getElementTagValue(resourceElement, "templates_description"));
		
		// Retrieve the resource IOmux templates.
		List<IOMuxTemplate> templates = parseIOMuxTemplates(resourceElement.getElementsByTagName("templates"), componentResource);
		// Templates whose IOmuxes lack configurations never reach here, because parseIOMuxResource
		// throws instead of returning.
		if (templates != null && templates.size() > 0)
			componentResource.setIOMuxTemplates(templates);
		
		// Retrieve and set the reserved pads.
		if (elementHasTag(resourceElement, "reserved_pads")) {
			// Reserved pads and kernel versions are parsed only when their tag exists. Each list
			// is then set only when it is non-empty.
			List<ReservedPadResource> reservedPads = parseReservedPadResources(resourceElement.getElementsByTagName("reserved_pads"));
			if (reservedPads != null && reservedPads.isEmpty() == false)
				componentResource.setReservedPads(reservedPads);
		}
		
		// Retrieve and set the compatible kernel versions.
		if (elementHasTag(resourceElement, "kernel_versions")) {
			List<String> kernelVersions = parseKernelVersions(resourceElement.getElementsByTagName("kernel_versions"));
			if (kernelVersions != null && kernelVersions.isEmpty() == false)
				componentResource.setCompatibleKernelVersions(kernelVersions);
		}
		
		// Retrieve the device tree name, if any.
		if (resourceElement.hasAttribute("dt_name"))
			componentResource.setDtName(resourceElement.getAttribute("dt_name"));
		
		return componentResource;
	}
	
	/**
	 * Templates are kept in document order. parseIOMuxTemplate always returns an object, so the
	 * null check never drops one.
	 */
	private List<IOMuxTemplate> parseIOMuxTemplates(NodeList templatesNode, ComponentResource componentResource) throws ParsingException {
		List<IOMuxTemplate> iomuxTemplates = new LinkedList<IOMuxTemplate>();
		
		// Retrieve templates list.
		for (Element templateElement : getElements(templatesNode, "template")) {
			// Add the template to the list.
			IOMuxTemplate template = parseIOMuxTemplate(templateElement, componentResource);
			if (template != null)
				iomuxTemplates.add(template);
		}
		
		return iomuxTemplates;
	}
	
	private IOMuxTemplate parseIOMuxTemplate(Element templateElement, ComponentResource componentResource) throws ParsingException {
		// Retrieve template ID.
		String id = templateElement.getAttribute("id");
		
		// The template keeps its owning resource, which the error message in parseIOMuxResource
		// uses to name the resource.
		IOMuxTemplate template = new IOMuxTemplate(id, componentResource);
		
		// Set the template name, if defined.
		if (elementHasTag(templateElement, "name"))
			template.setName(getElementTagValue(templateElement, "name"));
		
		// Retrieve and set the resource IOmuxes of the template.
		List<IOMuxResource> iomuxResources = parseIOMuxResources(templateElement.getElementsByTagName("iomuxes"), template);
		if (iomuxResources != null && iomuxResources.size() > 0)
			template.setIOMuxResources(iomuxResources);
		
		return template;
	}
	
	/**
	 * Any IOmux in the template without configurations throws, so a returned list holds only
	 * IOmuxes that have at least one possible pad.
	 */
	private List<IOMuxResource> parseIOMuxResources(NodeList iomuxResourcesNode, IOMuxTemplate template) throws ParsingException {
		List<IOMuxResource> iomuxResources = new LinkedList<IOMuxResource>();
		
		// Retrieve IOmuxes list.
		for (Element iomuxResourceElement : getElements(iomuxResourcesNode, "iomux")) {
			// Add the IOmux to the list.
			IOMuxResource iomuxResource = parseIOMuxResource(iomuxResourceElement, template);
			if (iomuxResource != null)
				iomuxResources.add(iomuxResource);
		}
		
		return iomuxResources;
	}
	
	private IOMuxResource parseIOMuxResource(Element iomuxResourceElement, IOMuxTemplate template) throws ParsingException {
		// Retrieve the IOmux resource ID.
		String id = iomuxResourceElement.getAttribute("id");
		
		// Create the IOmux resource with the retrieved ID.
		IOMuxResource iomuxResource = new IOMuxResource(id, template);
		
		// Retrieve component compatibility ID.
		if (iomuxResourceElement.hasAttribute("cid"))
			iomuxResource.setCID(iomuxResourceElement.getAttribute("cid"));
		
		List<IOMuxConfiguration> iomuxConfigurations = parseIOMuxConfigurations(iomuxResourceElement.getElementsByTagName("iomux_configurations"), id);
		if (iomuxConfigurations != null && iomuxConfigurations.size() > 0)
			iomuxResource.setIOMuxConfigurations(iomuxConfigurations);
		// An IOmux with no iomux_configuration children is rejected. The exception travels up
		// through the template and resource parsers to parseComponentResources, which flags the
		// error and stops.
		if (iomuxResource.hasIOMuxConfigurations() == false) {
			throw new ParsingException("IOmux resource '" + iomuxResource.getID() + "' that belongs to template '"
					 + template.getID() + "' from resource '" + template.getComponentResource().getName() 
					 + "' does not specify any possible pad.");
		}
		
		return iomuxResource;
	}
	
	/**
	 * The IOmux ID is passed down so each configuration records which IOmux it belongs to.
	 */
	private List<IOMuxConfiguration> parseIOMuxConfigurations(NodeList iomuxConfigurationsNode, String iomuxID) {
		List<IOMuxConfiguration> iomuxConfigurations = new LinkedList<IOMuxConfiguration>();
		
		// Retrieve iomux possible pad configurations list.
		for (Element iomuxConfigurationElement : getElements(iomuxConfigurationsNode, "iomux_configuration")) {
			// Add the IOmux configuration to the list.
			IOMuxConfiguration iomuxConfiguration = parseIOMuxConfiguration(iomuxConfigurationElement, iomuxID);
			if (iomuxConfiguration != null)
				iomuxConfigurations.add(iomuxConfiguration);
		}
		
		return iomuxConfigurations;
	}
	
	private IOMuxConfiguration parseIOMuxConfiguration(Element iomuxConfigurationElement, String iomuxID) {
		// Get the pad string and the default pad configuration.
		String pad = getElementTagValue(iomuxConfigurationElement, "pad");
		String defaultValue = getElementTagValue(iomuxConfigurationElement, "default_value");
		// pad, default_value and pad_mux are read with no presence checks; only pad_index is
		// optional.
		String muxMacro = getElementTagValue(iomuxConfigurationElement, "pad_mux");
		
		// Constructs the IOmux configuration with the retrieved pad and default configurations.
		IOMuxConfiguration iomuxConfiguration = new IOMuxConfiguration(iomuxID, pad, defaultValue, muxMacro);
		
		// Get the pad index for the configuration.
		if (elementHasTag(iomuxConfigurationElement, "pad_index")) {
			String padIndexString = getElementTagValue(iomuxConfigurationElement, "pad_index");
			// The index stays -1 when pad_index is not a decimal integer, so '7' gives 7 but '0x7'
			// gives -1. If the tag is absent, setPadIndex is never called.
			int index = -1;
			try {
				index = Integer.parseInt(padIndexString);
			} catch (NumberFormatException e) {}
			
			iomuxConfiguration.setPadIndex(index);
		}
		
		return iomuxConfiguration;
	}

	private List<ReservedPadResource> parseReservedPadResources(NodeList reservedPadsNode) {
		List<ReservedPadResource> reservedPads = new LinkedList<ReservedPadResource>();
		// Retrieve reserved pads list.
		for (Element reservedPadElement : getElements(reservedPadsNode, "reserved_pad")) {
			// Get the reserved pad ID and pad string.
			String id = reservedPadElement.getAttribute("id");
			// The reserved pad ID is an attribute while the pad is a child tag. The name and cid
			// are set only when present.
			String pad = getElementTagValue(reservedPadElement, "pad");
			
			// Constructs the reserved pad with the retrieved values.
			ReservedPadResource reservedPad = new ReservedPadResource(id, pad);
			
			// Retrieve component compatibility ID.
			if (reservedPadElement.hasAttribute("cid"))
				reservedPad.setCID(reservedPadElement.getAttribute("cid"));
			
			// Get the reserved pad name if it exists.
			if (elementHasTag(reservedPadElement, "name"))
				reservedPad.setName(getElementTagValue(reservedPadElement, "name"));
			
			// Add the reserved pad to the list.
			reservedPads.add(reservedPad);
		}
		return reservedPads;
	}
	
	/**
	 * One PadLayout per pad_layout element, each owned by the platform being built. Layouts
	 * without pads are still kept.
	 */
	private List<PadLayout> parsePadLayouts(NodeList padLayoutsNode, Platform platform) {
		List<PadLayout> padLayouts = new LinkedList<PadLayout>();
		// Retrieve pad layout list.
		for (Element padLayoutElement : getElements(padLayoutsNode, "pad_layout")) {
			// Add the pad layout to the list.
			PadLayout padLayout = parsePadLayout(padLayoutElement, platform);
			if (padLayout != null)
				padLayouts.add(padLayout);
		}
		return padLayouts;
	}
	
	private PadLayout parsePadLayout(Element padLayoutElement, Platform platform) {
		String id = padLayoutElement.getAttribute("id");
		PadLayout padLayout = new PadLayout(id, platform);
		// All pad_info descendants of the layout are passed on, and their children are read
		// through getSubElements.
		List<PadInfo> pads = parsePadInfos(padLayoutElement.getElementsByTagName("pad_info"));
		if (pads != null && pads.size() > 0)
			padLayout.setPads(pads);
		
		return padLayout;
	}
	
	private List<PadInfo> parsePadInfos(NodeList padsNode) {
		List<PadInfo> padInfos = new ArrayList<PadInfo>();
		// Retrieve pad list.
		for (Element padElement : getSubElements(padsNode)) {
			String padStr = padElement.getAttribute("pad");
			String castellatedStr = padElement.getAttribute("castellated_pin");
			String reservedStr = padElement.getAttribute("reserved");
			String functionStr = padElement.getAttribute("function");
			List<PadField> padRegister = parsePadRegister(padElement.getElementsByTagName("bitfield"));
			
			// 'reserved' is parsed with Boolean.parseBoolean, so only the text 'true' in any case
			// marks the pad as reserved.
			PadInfo padInfo = new PadInfo(padStr, castellatedStr, Boolean.parseBoolean(reservedStr), functionStr);
			// Pads without any bitfield get null from parsePadRegister and keep no register.
			if (padRegister != null)
				padInfo.setPadRegister(padRegister);
			padInfos.add(padInfo);
		}
		return padInfos;
	}
	
	/**
	 * Turns each bitfield into a PadField with a bit range, access rights and optional named
	 * values. Number parsing here is not guarded, so bad numbers fail the whole platform file.
	 */
	private List<PadField> parsePadRegister(NodeList padInfoNode) {
		List<PadField> padRegister = new ArrayList<PadField>();
		// Retrieve the pad field list.
		for (Element bitfieldElement : getSubElements(padInfoNode)) {
			// A non-numeric start or end throws NumberFormatException, which parsePlatform
			// converts into a ParsingException naming the file.
			int start = Integer.parseInt(bitfieldElement.getAttribute("start"));
			int end = Integer.parseInt(bitfieldElement.getAttribute("end"));
			String mnemonic = bitfieldElement.getAttribute("mnemonic");
			String access = bitfieldElement.getAttribute("access");
			// Access flags come from substring tests: 'rw' allows both, 'r' allows read only, 'w'
			// allows write only, and text containing neither letter allows neither.
			boolean readAllowed = access.contains("r");
			boolean writeAllowed = access.contains("w");
			String name = bitfieldElement.getAttribute("name");
			String comment = bitfieldElement.getAttribute("comment");
			List<PadFieldValue> values = parsePadFieldValues(bitfieldElement.getElementsByTagName("value"));
			
			padRegister.add(new PadField(mnemonic, name, comment, start, end, readAllowed, writeAllowed, values));
		}
		
		// Returning null rather than an empty list lets parsePadInfos skip setting a register.
		if (padRegister.isEmpty())
			return null;
		
		return padRegister;
	}
	
	private List<PadFieldValue> parsePadFieldValues(NodeList padFieldNode) {
		List<PadFieldValue> padFieldValues = new ArrayList<PadFieldValue>();
		// Retrieve the pad field list.
		for (Element valueElement : getSubElements(padFieldNode)) {
			String id = valueElement.getAttribute("id");
			String description = valueElement.getAttribute("description");
			// The value text is read as a binary number, so '101' gives 5 and '11' gives 3. Text
			// with any other digit throws NumberFormatException.
			int value = Integer.parseInt(valueElement.getTextContent(), 2);
			
			padFieldValues.add(new PadFieldValue(id, description, value));
		}
		
		// As with the register, no values yields null, so the PadField receives null instead of an
		// empty list.
		if (padFieldValues.isEmpty())
			return null;
		
		return padFieldValues;
	}
	
	/**
	 * Builds a Template from the first 'template' element, then derives its DesignLayout from the
	 * 'design_type' tag. After that it applies visibility, compatible platforms and the per-kernel
	 * device tree headers.
	 */
	private Template parseTemplate(File templateFile) throws ParsingException {
		try {
			// Get the XML document of the config file.
			Document doc = getXMLDoc(templateFile);

			// Get the root 'template' node.
			NodeList nodes = doc.getElementsByTagName("template");
			if (nodes.getLength() == 0)
				return null;
			
			Node rootNode = nodes.item(0);
			if (rootNode.getNodeType() != Node.ELEMENT_NODE)
				return null;
			Element element = (Element)rootNode;
			
			// Get template id and name.
			String id = getElementTagValue(element, "id");
			String name = getElementTagValue(element, "name");
			
			// The absolute path of the source file is stored with the template.
			Template template = new Template(id, name, templateFile.getAbsolutePath());

			// Construct the design type with the layout type and number of rings.
			String designTypeID = getElementTagValue(element, "design_type");
			DesignLayoutType designLayoutType = DesignLayoutType.get(designTypeID);
			// Here an unknown design type aborts the template file, while
			// parseCompatibleDesignLayouts simply skips one.
			if (designLayoutType == null)
				throw new ParsingException("Error parsing template file '" + templateFile + "': Invalid design type '" + designTypeID + "'.");
			DesignLayout designLayout = null;
			switch (designLayoutType) {
			case CASTELLATED_PADS_DESIGN:
				designLayout = DesignLayout.newCastellatedPadsLayout();
				break;
			case RINGS_PADS_DESIGN:
				// Rings layouts default to 2 rings. A rings_layout_count of '3' gives 3, while a
				// non-numeric value keeps 2.
				int ringsCount = 2;
				String ringsCountString = getElementTagValue(element, "rings_layout_count");
				if (ringsCountString != null) {
					try {
						ringsCount = Integer.parseInt(ringsCountString);
					} catch (NumberFormatException e) {}
				}
				designLayout = DesignLayout.newRingsPadsLayout(ringsCount);
				break;
			default:
				// Every recognised type other than castellated and rings falls back to an LGA pads
				// layout.
				designLayout = DesignLayout.newLGAPadsLayout();
				break;
			}
			template.setDesignType(designLayout);
			
			// Retrieve the visibility of the template.
			if (elementHasTag(element, "template_visible"))
				template.setVisible(Boolean.parseBoolean(getElementTagValue(element, "template_visible")));
			// Retrieve the compatible platforms list.
			List<CompatiblePlatform> compatiblePlatforms = parseCompatiblePlatforms(element.getElementsByTagName("compatible_platforms"));
			if (compatiblePlatforms != null && compatiblePlatforms.size() > 0)
				template.setCompatiblePlatforms(compatiblePlatforms);
			// Retrieve and add the DT headers, if defined.
			if (elementHasTag(element, "dt_headers")) {
				// Headers are keyed by kernel version, so each version maps to one header text.
				// They are added to the template in HashMap iteration order, which is unspecified.
				HashMap<String, String> dtHeaders = parseDeviceTreeHeaders(element.getElementsByTagName("dt_headers"));
				for (String dtHeaderKey : dtHeaders.keySet())
					template.addDeviceTreeHeader(dtHeaderKey, dtHeaders.get(dtHeaderKey));
			}
			
			return template;
		} catch (ParserConfigurationException e) {
			throw new ParsingException(e, "Error parsing template file '" + templateFile + "': " + e.getMessage());
		} catch (SAXException e) {
			throw new ParsingException(e, "Error parsing template file '" + templateFile + "': " + e.getMessage());
		} catch (IOException e) {
			throw new ParsingException(e, "Error parsing template file '" + templateFile + "': " + e.getMessage());
		} catch (NullPointerException e) {
			throw new ParsingException(e, "Error parsing template file '" + templateFile + "': Missing fields");
		}
	}
	
	/**
	 * Collects the 'version' attribute of each kernel_version element in the order returned,
	 * keeping duplicates.
	 */
	private List<String> parseKernelVersions(NodeList kernelVersionsNode) throws ParsingException {
		List<String> kernelVersions = new ArrayList<String>();
		// Retrieve kernel version elements.
		for (Element kernelVersionElement : getElements(kernelVersionsNode, "kernel_version")) {
			// Get the kernel version.
			String kernelVersion = kernelVersionElement.getAttribute("version");
			
			// Add the kernel version to the list.
			kernelVersions.add(kernelVersion);
		}
		
		return kernelVersions;
	}
	
	private String parseDefaultKernelVersion(NodeList kernelVersionsNode) throws ParsingException {
	    // Returns null when there is no kernel_versions node, the first one has no attributes, or
	    // it lacks 'default'. For example, a first node with default="X" yields X.
	    if (kernelVersionsNode == null || kernelVersionsNode.getLength() == 0 || !kernelVersionsNode.item(0).hasAttributes()
                || kernelVersionsNode.item(0).getAttributes().getNamedItem("default") == null)
            return null;
	    return kernelVersionsNode.item(0).getAttributes().getNamedItem("default").getTextContent();
	}
	
	/**
	 * Expands each dt_hint into one DeviceTreeHint per kernel version listed. A hint that lists
	 * two versions yields two entries with the same trimmed value text and the same dependences
	 * list.
	 */
	private List<DeviceTreeHint> parseDeviceTreeHints(NodeList dtHintsNode) throws ParsingException {
		List<DeviceTreeHint> dtHints = new ArrayList<DeviceTreeHint>();
		// Retrieve device tree hints from the list of elements.
		for (Element deviceTreeHintElement : getElements(dtHintsNode, "dt_hint")) {
			// Verify the dt hint has compatible kernel versions and the value.
			if (!elementHasTag(deviceTreeHintElement, "kernel_versions") ||
					elementHasTag(deviceTreeHintElement, "value") == false)
				continue;
			
			// Retrieve the compatible kernel versions for the dt hint.
			List<String> kernelVersions = parseKernelVersions(deviceTreeHintElement.getElementsByTagName("kernel_versions"));
			// The dependences list is optional.
			List<Dependence> dependences = null;
			// Without a dependences tag the list stays null, and no dependences are set on the
			// hints.
			if (elementHasTag(deviceTreeHintElement, "dependences"))
				dependences = parseDependences(deviceTreeHintElement.getElementsByTagName("dependences"));
			
			String dtHint = getElementTagValue(deviceTreeHintElement, "value");
			
			if (kernelVersions != null && dtHint != null) {
				// Create an entry for every kernel version.
				for (String kernelVersion : kernelVersions) {
					DeviceTreeHint hint = new DeviceTreeHint(kernelVersion, dtHint.trim());
					if (dependences != null && dependences.isEmpty() == false)
						hint.setDependences(dependences);
					dtHints.add(hint);
				}
			}
		}
		
		return dtHints;
	}
	
	/**
	 * A later header for a kernel version already seen overwrites the earlier text, since
	 * HashMap.put replaces the value.
	 */
	private HashMap<String, String> parseDeviceTreeHeaders(NodeList dtHeadersNode) throws ParsingException {
		HashMap<String, String> dtHeaders = new HashMap<String, String>();
		// Retrieve device tree headers from the list of elements.
		for (Element deviceTreeHeaderElement : getElements(dtHeadersNode, "dt_header")) {
			// Verify the header has compatible kernel versions and the header.
			if (!elementHasTag(deviceTreeHeaderElement, "kernel_versions") ||
					elementHasTag(deviceTreeHeaderElement, "value") == false)
				continue;
			
			// Retrieve the compatible kernel versions for the DT header.
			List<String> kernelVersions = parseKernelVersions(deviceTreeHeaderElement.getElementsByTagName("kernel_versions"));
			String dtHeader = getElementTagValue(deviceTreeHeaderElement, "value");
			
			if (kernelVersions != null && dtHeader != null) {
				// Create an entry for every kernel version.
				for (String kernelVersion : kernelVersions)
					dtHeaders.put(kernelVersion, dtHeader.trim());
			}
		}
		
		return dtHeaders;
	}
	
	/**
	 * Collects only the platform IDs; no lookup against registered platforms happens, so unknown
	 * IDs are kept.
	 */
	private List<String> parseCompatiblePlatformsRaw(NodeList platformsNode) {
		List<String> platforms = new ArrayList<String>();
		for (Element platformElement : getElements(platformsNode, "platform")) {
			// Add the platform id specified in the platform element attribute.
			String platformid = platformElement.getAttribute("id");
			platforms.add(platformid);
		}
		return platforms;
	}
	
	/**
	 * Errors here are reported through the listener and flag errorParsing rather than being
	 * thrown. A missing file, or a missing 'gpio_templates' root, just leaves the manager without
	 * GPIO templates.
	 */
	private void parseGPIOTemplates(File gpioTemplatesFile) {
		if (!gpioTemplatesFile.exists())
			return;
		
		try {
			// Get the XML document of the configurations file.
			Document doc = getXMLDoc(gpioTemplatesFile);

			// Get the root 'gpio_templates' node.
			NodeList nodes = doc.getElementsByTagName("gpio_templates");
			if (nodes.getLength() == 0 || nodes.item(0).getNodeType() != Node.ELEMENT_NODE)
				return;
			
			for (Element gpioTemplateElement : getElements(nodes, "gpio_template")) {
				// Parse GPIO template element.
				GPIOTemplate gpioTemplate = parseGPIOTemplate(gpioTemplateElement);
				// Templates without an 'id' attribute come back null and are skipped without any
				// error.
				if (gpioTemplate != null)
					resourcesManager.addGPIOTemplate(gpioTemplate);
			}
		} catch (ParserConfigurationException | SAXException | IOException e) {
			errorParsing = true;
			listener.parsingError("Error parsing GPIO configurations file '" + gpioTemplatesFile + "': " + e.getMessage());
		}
	}
	
	/**
	 * Builds one GPIOTemplate and reads its modes, pull-up/pull-down options and speeds the same
	 * way. Only values that the matching enum's get recognises are kept. A default is applied only
	 * when at least one value was recognised and the default text is recognised too.
	 */
	private GPIOTemplate parseGPIOTemplate(Element gpioTemplateElement) {
		// Get the name of the GPIO template.
		if (!gpioTemplateElement.hasAttribute("id"))
			return null;
		// The ID is read through the attribute node, after hasAttribute has confirmed it exists.
		String id = gpioTemplateElement.getAttributes().getNamedItem("id").getNodeValue();
		if (id == null)
			return null;
		
		GPIOTemplate gpioTemplate = new GPIOTemplate(id);
		
		// Parse GPIO modes.
		NodeList modeElements = gpioTemplateElement.getElementsByTagName("mode");
		if (modeElements != null) {
			List<GPIOSettingMode> modes = new ArrayList<GPIOSettingMode>();
			// Texts that GPIOSettingMode.get does not recognise are skipped, so only known modes
			// enter the list.
			for (Element modeElement : getElements(modeElements, "possible_value")) {
				if (GPIOSettingMode.get(modeElement.getTextContent()) != null)
					modes.add(GPIOSettingMode.get(modeElement.getTextContent()));
			}
			if (!modes.isEmpty()) {
				gpioTemplate.setModes(modes);
				// The default is taken from the 'default' attribute of the first 'mode' element
				// only, even when the template contains several.
				Node defaultModeNode = modeElements.item(0).getAttributes().getNamedItem("default");
				String defaultMode = defaultModeNode == null ? null : defaultModeNode.getNodeValue();
				if (defaultMode != null && GPIOSettingMode.get(defaultMode) != null)
					gpioTemplate.setDefaultMode(GPIOSettingMode.get(defaultMode));
			}
		}
		// Parse GPIO pull up/pull down.
		NodeList pullUpPullDownElements = gpioTemplateElement.getElementsByTagName("pupd");
		if (pullUpPullDownElements != null) {
			List<GPIOSettingPuPd> pupds = new ArrayList<GPIOSettingPuPd>();
			for (Element pupdElement : getElements(pullUpPullDownElements, "possible_value")) {
				if (GPIOSettingPuPd.get(pupdElement.getTextContent()) != null)
					pupds.add(GPIOSettingPuPd.get(pupdElement.getTextContent()));
			}
			if (!pupds.isEmpty()) {
				gpioTemplate.setPullUpPullDowns(pupds);
				// Same default rule as for modes: it comes from the first 'pupd' element and must
				// map to a known GPIOSettingPuPd value.
				Node defaultPuPdNode = pullUpPullDownElements.item(0).getAttributes().getNamedItem("default");
				String defaultPuPd = defaultPuPdNode == null ? null : defaultPuPdNode.getNodeValue();
				if (defaultPuPd != null && GPIOSettingPuPd.get(defaultPuPd) != null)
					gpioTemplate.setDefaultPuPd(GPIOSettingPuPd.get(defaultPuPd));
			}
		}
		// Parse GPIO speeds.
		NodeList speedElements = gpioTemplateElement.getElementsByTagName("speed");
		if (speedElements != null) {
			List<GPIOSettingSpeed> speeds = new ArrayList<GPIOSettingSpeed>();
			for (Element speedElement : getElements(speedElements, "possible_value")) {
				if (GPIOSettingSpeed.get(speedElement.getTextContent()) != null)
					speeds.add(GPIOSettingSpeed.get(speedElement.getTextContent()));
			}
			if (!speeds.isEmpty()) {
				gpioTemplate.setSpeeds(speeds);
				// Same default rule as for modes: it comes from the first 'speed' element and must
				// map to a known GPIOSettingSpeed value.
				Node defaultSpeedNode = speedElements.item(0).getAttributes().getNamedItem("default");
				String defaultSpeed = defaultSpeedNode == null ? null : defaultSpeedNode.getNodeValue();
				if (defaultSpeed != null && GPIOSettingSpeed.get(defaultSpeed) != null)
					gpioTemplate.setDefaultSpeed(GPIOSettingSpeed.get(defaultSpeed));
			}
		}
		
		return gpioTemplate;
	}

	/**
	 * Builds one DesignLayout per recognised design_layout type. Unknown types are skipped, so the
	 * list may be empty, in which case parsePlatform does not set it.
	 */
	private List<DesignLayout> parseCompatibleDesignLayouts(NodeList compatibleDesignLayoutsNode) {
		List<DesignLayout> compatibleDesignLayouts = new ArrayList<DesignLayout>();
		
		for (Element designLayoutElement : getElements(compatibleDesignLayoutsNode, "design_layout")) {
			DesignLayoutType designLayoutType = DesignLayoutType.get(designLayoutElement.getAttribute("type"));
			if (designLayoutType == null)
				continue;
			switch (designLayoutType) {
			case CASTELLATED_PADS_DESIGN:
				compatibleDesignLayouts.add(DesignLayout.newCastellatedPadsLayout());
				break;
			case RINGS_PADS_DESIGN:
				int ringsNumber = 2;
				// The ring count is the text of the first rings_layout_count descendant. When it
				// is absent or non-numeric the count stays 2; for example, '4' gives 4.
				NodeList ringsCountElements = designLayoutElement.getElementsByTagName("rings_layout_count");
				if (ringsCountElements.getLength() > 0) {
					try {
						ringsNumber = Integer.parseInt(ringsCountElements.item(0).getTextContent());
					} catch (NumberFormatException e) { }
				}
				compatibleDesignLayouts.add(DesignLayout.newRingsPadsLayout(ringsNumber));
				break;
			default:
				compatibleDesignLayouts.add(DesignLayout.newLGAPadsLayout());
				break;
			}
		}
		
		return compatibleDesignLayouts;
	}
}
