package com.pelviza.iomux.api;

import com.pelviza.iomux.api.exceptions.InvalidResourcesPathException;
import com.pelviza.iomux.api.models.CompatiblePlatform;
import com.pelviza.iomux.api.models.DesignLayout;
import com.pelviza.iomux.api.models.PlatformModification;
import com.pelviza.iomux.api.models.stm.GPIOTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for managing and providing resources 
 * for designing device ball-maps.
 */
public class ResourcesManager {
	/** Platforms directory name */
	protected static final String PLATFORMS_DIR				= "platforms";
	/** Components directory name */
	protected static final String COMPONENTS_DIR			= "components";
	/** Templates directory name */
	protected static final String TEMPLATES_DIR				= "templates";
	/** Images directory name */
	protected static final String IMAGES_DIR				= "images";
	/** Component resurces directory name */
	protected static final String RESOURCES_DIR				= "resources";
	/** Categories directory name */
	protected static final String CATEGORIES_DIR			= "categories";
	/** Platform modifications directory name */
	protected static final String MODIFICATIONS_DIR			= "modifications";
	/** Utils directory name */
	protected static final String UTILS_DIR			= "utils";
	/** GPIO templates file name */
	protected static final String GPIO_TEMPLATES_FILE		= "gpio_templates.xml";
	
	/** Resources path */
	private String resourcesPath;
	/** List of available platforms */
	private List<Platform> platforms;
	
	/** List of available categories */
	private List<Category> categories;
	
	/** List of ALL available components */
	private List<Component> allComponents;
	/** The dictionary of component list per platform */
	private Map<Platform, List<Component>> components;
	
	/** List of ALL available component resources */
	private List<ComponentResource> allComponentResources;
	/** The dictionary of component resources per platform */
	private Map<Platform, LinkedList<ComponentResource>> componentResources;
	/** List of available templates */
	private List<Template> templates;
	/** List of platform modifications */
	private List<PlatformModification> modifications;
	
	/** List of available GPIO templates */
	private List<GPIOTemplate> gpioTemplates;
	
	/** True to indicate that all resources were parsed, false otherwise */
	private boolean resourcesParsed = false;
	
	/**
	 * ResourcesManager class constructor. 
	 * 
	 * @param resourcesPath The resources path
	 * 
	 * @throws InvalidResourcesPathException if {@code resourcesPath} is invalid or does not exist
	 */
	ResourcesManager(String resourcesPath) throws InvalidResourcesPathException {
		// The path is checked before anything is stored, so a manager never exists with a
		// directory that lacks the required subfolders.
		if (!isResourcesPathValid(resourcesPath))
			throw new InvalidResourcesPathException("Resources path is invalid or does not exist", resourcesPath);
		this.resourcesPath = resourcesPath;
		// Only the platforms list is created up front. The other collections are created on their
		// first add, which is why their getters test for null.
		platforms = new ArrayList<Platform>();
	}
	
	/**
	 * Returns this resources path.
	 * 
	 * @return The resources path.
	 * 
	 * @see #ResourcesManager(String)
	 */
	public String getResourcesPath() {
		return resourcesPath;
	}
	
	protected void setResourcesParsed(boolean parsed) {
		resourcesParsed = parsed;
	}
	
	/**
	 * Returns whether all resources are parsed or not.
	 * 
	 * @return true if all resources are parsed, false otherwise
	 */
	synchronized boolean areResourcesParsed() {
		return resourcesParsed;
	}
	
	/**
	 * Adds the given platform to the previously-configured platforms list if it does not already exist.
	 * 
	 * @param platform The platform to add.
	 * 
	 * @see Platform
	 * @see #ResourcesManager(String)
	 */
	void addPlatform(Platform platform) {
		// Duplicates are judged by Platform.equals, and insertion order is kept.
		if(!platforms.contains(platform)) platforms.add(platform);
	}
	
	public Platform getPlatform(String id) {
		// The first platform whose id matches, ignoring case, is returned; null if none matches.
		for(Platform platform:platforms) {
			if(platform.getId().equalsIgnoreCase(id)) return platform;
		}
		return null;
	}
	
	/**
	 * Returns all the known platforms.
	 * 
	 * @return List of platforms.
	 */
	public List<Platform> getAvailablePlatforms() {
		return platforms;
	}
	
	/**
	 * Adds the given category to the previously-configured categories list if it does not already exist.
	 * 
	 * @param category The category to add.
	 * 
	 * @see Category
	 * @see #ResourcesManager(String)
	 */
	void addCategory(Category category) {
		if (categories == null) {
			categories = new ArrayList<Category>();
		}
		if(!categories.contains(category)) categories.add(category);
	}
	
	public Category getCategory(String id, Platform platform) {
		if (categories == null) return null;
		for(Category category:categories) {
			// A category is identified by its id together with its platform, so the same id may
			// exist once per platform.
			if(category.getId().equalsIgnoreCase(id) && category.getPlatform().equals(platform)) return category;
		}
		return null;
	}
	
	/**
	 * Adds the given component to the previously-configured component list if it does not already exist.
	 * 
	 * @param component The component to add.
	 * 
	 * @see Component
	 * @see #ResourcesManager(String)
	 */
	void addComponent(Component component) {
		if (components == null) {
			components = new HashMap<Platform, List<Component>>();
		}
		
		// A component is filed only under the platform of its first compatible-platform entry.
		// That list must therefore hold at least one entry, and lookups by any other listed
		// platform will not find it here.
		Platform platform = component.getCompatiblePlatforms().get(0).getPlatform();
		List<Component> platformComponents = components.get(component.getCompatiblePlatforms().get(0).getPlatform());
		if (platformComponents == null) {
			platformComponents = new ArrayList<Component>();
			components.put(platform, platformComponents);
		}
		if(!platformComponents.contains(component)) {
			platformComponents.add(component);
		}
		
		if (allComponents == null) {
			allComponents = new ArrayList<Component>();
		}
		// Every component is also kept in a flat list, which is what designs without a platform
		// receive.
		if(!allComponents.contains(component)) {
			allComponents.add(component);
		}
	}
	
	boolean hasComponent(String id, Platform platform) {
		return getComponent(id, platform) != null;
	}
	
	Component getComponent(String id) {
		return getComponent(id, null);
	}
	
	Component getComponent(String id, Platform platform) {
		if (components == null || components.get(platform) == null) return null;
		for(Component component:components.get(platform)) {
			if(component.getID().equalsIgnoreCase(id)) return component;
		}
		return null;
	}
	
	List<Component> getComponentsByCID(String cid, Platform platform) {
		List<Component> cmps = new ArrayList<Component>();
		List<Component> available = getAvailableComponents(platform);
		if (available == null) return cmps;
		for(Component component: available) {
			// A null cid matches nothing. CIDs are compared ignoring case, and the results are the
			// clones produced for that platform.
			if(cid != null && cid.equalsIgnoreCase(component.getCID())) cmps.add(component);
		}
		return cmps;
	}
	
	public List<ComponentElement> getAvailableComponentElements(Design design) {
		List<Component> availableComponents = getAvailableComponents(design);
		// Null is returned rather than an empty list when there is nothing to wrap.
		if(availableComponents == null || availableComponents.isEmpty()) return null;
		
		List<ComponentElement> componentElements = new ArrayList<ComponentElement>();
		for(Component c:availableComponents) {
			// Each available component is wrapped in its own element, in the order the components
			// are returned.
			componentElements.add(new ComponentElement(c));
		}
		
		return componentElements;
	}

	/**
	 * Returns the general list of available components or the list of available components in the given design.  
	 * <p>
	 * If the {@code design} has a platform, copies of the components compatible with that platform (and its
	 * variant, if any) are returned, each one associated with the design and marked as not compatible with it
	 * when the design reports so. Otherwise all the known components are returned.
	 * 
	 * @param design The design; if it is null, null is returned.
	 * 
	 * @return The list of available components or null, in case there are no available components.
	 * 
	 * @see Component
	 * 
	 * @see #ResourcesManager(String)
	 * @see #addComponent(Component)
	 */
	public List<Component> getAvailableComponents(Design design) {
		if(design == null) return null;
		
		List<Component> availableComponents = null;
		
		if (design.getPlatform() != null) {
			if (design.getPlatformVariant() != null)
				availableComponents = getAvailableComponents(design.getPlatform(), design.getPlatformVariant());
			else
				availableComponents = getAvailableComponents(design.getPlatform());
			
			// These are clones, so the design link and compatibility flags set below never touch
			// the stored components.
			if (availableComponents != null) {
				for(Component comp:availableComponents) {
					comp.setDesign(design);
					// The flag is only ever cleared here, never set to true.
					if (!design.isComponentCompatible(comp))
						comp.setCompatibleWithDesign(false);
					
					/* 
					 * The component settings compatibility for each result from the
					 * method is refreshed against the Design 'design' but only the
					 * reserved settings for it are included.
					 */
					comp.prepareSettingsForCompatibility(false);
				}
			}
		} else {
			// With no platform, the stored flat list itself is returned, not copies, and it is not
			// prepared against the design.
			availableComponents = allComponents;
		}
		
		// Null, never an empty list, signals that no components are available.
		if(availableComponents == null || availableComponents.isEmpty()) return null;
		
		return availableComponents;
	}
	
	/**
	 * Returns the list of available components for the given platform.
	 * 
	 * @param platform The platform of the wanted components.
	 * 
	 * @return The list with all the available components for the given platform.
	 * 
	 * @see Platform
	 * 
	 * @see #ResourcesManager(String)
	 * @see #addComponent(Component)
	 */
	protected List<Component> getAvailableComponents(Platform platform) {
		if(components == null || components.get(platform) == null) return null;
		
		List<Component> compatibleComponents = new ArrayList<Component>();
		// Each component is cloned so callers can adapt it to a design without changing the shared
		// instance. A component whose clone fails is left out of the result.
		for(Component component:components.get(platform)) {
			/* Don't keep the original list ! */
			try {
				compatibleComponents.add(component.cloneComponent());
			} catch (CloneNotSupportedException e) {
				// TODO Handle the exception.
				e.printStackTrace();
			}
		}

		// Null rather than an empty list is returned when nothing was collected.
		if(compatibleComponents.isEmpty()) return null;

		return compatibleComponents;
	}
	
	/**
	 * Returns the list of available components for the given platform.
	 * 
	 * @param platform The platform of the wanted components.
	 * 
	 * @return The list with all the available components for the given platform.
	 * 
	 * @see Platform
	 * 
	 * @see #ResourcesManager(String)
	 * @see #addComponent(Component)
	 */
	private List<Component> getAvailableComponents(Platform platform, PlatformVariant platformVariant) {
		if(components == null || components.get(platform) == null) return null;
		
		List<Component> compatibleComponents = new ArrayList<Component>();
		for(Component component:components.get(platform)) {
			// Components filed under the platform but not matching the requested variant are
			// skipped before any cloning is done.
			if (!component.isPlatformCompatible(platform, platformVariant))
				continue;
			
			/* Don't keep the original list ! */
			try {
				compatibleComponents.add(component.cloneComponent());
			} catch (CloneNotSupportedException e) {
				// TODO Handle the exception.
				e.printStackTrace();
			}
		}
		
		// Null rather than an empty list is returned when no component matches the variant.
		if(compatibleComponents.isEmpty()) return null;
		
		return compatibleComponents;
	}
	
	/**
	 * Adds the given component resource to the previously-configured component resource list if it does not already exist.
	 * 
	 * @param componentResource The component resource to add.
	 * 
	 * @see ComponentResource
	 * @see #ResourcesManager(String)
	 */
	void addComponentResource(ComponentResource componentResource) {
		if (componentResources == null) {
			componentResources = new HashMap<Platform, LinkedList<ComponentResource>>();
		}
		// As with components, a resource is filed under the platform of its first
		// compatible-platform entry only.
		Platform platform = componentResource.getCompatiblePlatforms().get(0).getPlatform();
		LinkedList<ComponentResource> platformComponentsResources = componentResources.get(platform);
		if (platformComponentsResources == null) {
			platformComponentsResources = new LinkedList<ComponentResource>();
			componentResources.put(platform, platformComponentsResources);
		}
		if (!platformComponentsResources.contains(componentResource)) {
			platformComponentsResources.add(componentResource);
		}
		
		if (allComponentResources == null) {
			allComponentResources = new LinkedList<ComponentResource>();
		}
		
		if (!allComponentResources.contains(componentResource)) {
			allComponentResources.add(componentResource);
		}
	}
	
	/**
	 * Returns the list of available component resources based on the given design platform.
	 * 
	 * @param design The design; if it is null, null is returned. If the design has no platform,
	 * 				 the list with all the configured component resources is returned.
	 * 
	 * @return The list with all the available component resources.
	 * 
	 * @see #ResourcesManager(String)
	 * @see #addComponentResource(ComponentResource)
	 */
	List<ComponentResource> getAvailableComponentResources(Design design) {
		if(design == null) return null;
		
		// A design without a platform gets the stored list of all resources itself, which is null
		// if none were ever added.
		List<ComponentResource> availableResources = allComponentResources;
		if (design.getPlatform() != null) {
			if (design.getPlatformVariant() != null)
				availableResources = getAvailableComponentResources(design.getPlatform(), design.getPlatformVariant());
			else
				availableResources = getAvailableComponentResources(design.getPlatform());
		}
		
		// Resources, unlike components, are not cloned; every path hands out the shared instances.
		return availableResources;
	}
	
	/**
	 * Returns the list of available component resources for the given platform.
	 * 
	 * @param platform The platform object.
	 * 
	 * @return The list with all the available component resources for the given platform.
	 * 
	 * @see Platform
	 * 
	 * @see #ResourcesManager(String)
	 * @see #addComponentResource(ComponentResource)
	 */
	List<ComponentResource> getAvailableComponentResources(Platform platform) {
		if(componentResources == null || componentResources.get(platform) == null) return null;
		
		// A new list is built on each call, so changes to the list do not reach the manager,
		// though its elements are shared.
		List<ComponentResource> compatibleComponentResources = new LinkedList<ComponentResource>();
		for(ComponentResource componentResource : componentResources.get(platform)) {
			compatibleComponentResources.add(componentResource);
		}
		
		if(compatibleComponentResources.isEmpty()) return null;
		
		return compatibleComponentResources;
	}
	
	/**
	 * Returns the list of available component resources for the given 
	 * platform and platform variant.
	 * 
	 * @param platform The platform object.
	 * @param platformVariant The platform variant object.
	 * 
	 * @return The list with all the available component resources for the 
	 * 		   given platform and platform variant.
	 * 
	 * @see Platform
	 * @see PlatformVariant
	 * 
	 * @see #ResourcesManager(String)
	 * @see #addComponentResource(ComponentResource)
	 */
	List<ComponentResource> getAvailableComponentResources(Platform platform, PlatformVariant platformVariant) {
		if (componentResources == null || componentResources.get(platform) == null)
			return null;
		
		List<ComponentResource> compatibleComponentResources = new LinkedList<ComponentResource>();
		for (ComponentResource componentResource : componentResources.get(platform)) {
			// Only resources that match the variant as well as the platform are kept.
			if (!componentResource.isPlatformCompatible(platform, platformVariant))
				continue;
			
			compatibleComponentResources.add(componentResource);
		}
		
		if(compatibleComponentResources.isEmpty()) return null;
		
		return compatibleComponentResources;
	}
	
	/**
	 * Returns the list of available component resources for the given 
	 * platform and resource type.
	 * 
	 * @param platform The platform object.
	 * @param type the resource type.
	 * 
	 * @return The list with all the available component resources for the 
	 * 		   given platform and type.
	 * 
	 * @see Platform
	 * 
	 * @see #ResourcesManager(String)
	 * @see #addComponentResource(ComponentResource)
	 */
	List<ComponentResource> getAvailableComponentResources(Platform platform, String type) {
		if (componentResources == null || componentResources.get(platform) == null)
			return null;
		
		List<ComponentResource> compatibleComponentResources = new LinkedList<ComponentResource>();
		for (ComponentResource componentResource : componentResources.get(platform)) {
			// The resource type is compared ignoring case.
			if (!componentResource.getType().equalsIgnoreCase(type))
				continue;
			
			compatibleComponentResources.add(componentResource);
		}
		
		if(compatibleComponentResources.isEmpty()) return null;
		
		return compatibleComponentResources;
	}
	
	/**
	 * Adds the given template to the previously-configured template list if it does not already exist.
	 * 
	 * @param template The template to add.
	 * 
	 * @see Template
	 * @see #ResourcesManager(String)
	 */
	void addTemplate(Template template) {
		if (templates == null) {
			templates = new ArrayList<Template>();
		}
		// Duplicates are judged by Template.equals, meaning id, name and path.
		if(!templates.contains(template)) templates.add(template);
	}
	
	/**
	 * Returns the list of available templates for a given platform.
	 * 
	 * @param platform The reference of the wanted template.
	 * @param platformVariant The platform variant the template must be compatible with.
	 * @param designLayout The type of the design associated to the template (gpio/matrix)
	 * @param compatiblePlatforms the list of compatible platforms to include in addition 
	 * 								to the main {@code platform}. This can be null if only 
	 * 								the {@code platform} wants to be checked for compatibility.
	 * 
	 * @return the list of templates for the given platform, null if no templates exist
	 * 
	 * @see Template
	 * 
	 * @see #ResourcesManager(String)
	 * @see #addTemplate(Template)
	 */
	public List<Template> getAvailableTemplates(Platform platform, PlatformVariant platformVariant,
			DesignLayout designLayout, List<Platform> compatiblePlatforms) {
		// A template is returned only if it passes every test below. Its layout type must match,
		// it must list all of compatiblePlatforms when that is given, and it must list platform
		// with a variant list containing platformVariant. A template with no variant list for the
		// platform is never returned.
		if(templates == null || templates.isEmpty()) return null;
		
		List<Template> currentTemplates = new ArrayList<Template> ();
		for(Template template:templates) {
			if (template.getDesignLayout().getLayoutType() != designLayout.getLayoutType())
				continue;
			if (compatiblePlatforms != null && !isTemplateCompatible(template, compatiblePlatforms))
				continue;
			if (template.getCompatiblePlatforms() == null)
				continue;
			for (CompatiblePlatform compatiblePlatform : template.getCompatiblePlatforms()) {
				if (!compatiblePlatform.getPlatform().equals(platform))
					continue;
				
				List<PlatformVariant> platformVariants = compatiblePlatform.getPlatformVariants();
				if (platformVariants == null)
					continue;
				
				for (PlatformVariant compatibleVariant : platformVariants) {
					if (!compatibleVariant.equals(platformVariant)) {
						continue;
					}
					currentTemplates.add(template);
				}
			}
		}
		
		// Null rather than an empty list is returned when no template qualifies.
		if (currentTemplates.isEmpty())
			return null;
		
		return currentTemplates;
	}
	
	/**
	 * Returns the template with the given id and type if it exists or null 
	 * otherwise.
	 * 
	 * @param templateID The id of the wanted template
	 * @param designLayout The type of the design associated to the template (gpio/matrix)
	 * @param compatiblePlatforms the list of compatible platforms or null
	 * 
	 * @return the template or null if there is no template with the given
	 * id and type
	 * 
	 * @see Template
	 * 
	 * @see #ResourcesManager(String)
	 * @see #addTemplate(Template)
	 */
	Template getTemplate(String templateID, DesignLayout designLayout, List<Platform> compatiblePlatforms) {
		if(templates == null || templates.isEmpty()) return null;
		
		String id = templateID;
		// The first template in insertion order wins. The id is compared ignoring case, but the
		// layout type must match exactly.
		for(Template template:templates) {
			if (compatiblePlatforms != null && !isTemplateCompatible(template, compatiblePlatforms))
				continue;
			if (template.getId().equalsIgnoreCase(id) && template.getDesignLayout().getLayoutType() == designLayout.getLayoutType())
				return template;
		}
		return null;
	}
	
	/**
	 * Verifies whether the given template is compatible with the given list
	 * of platforms.
	 * 
	 * @param template the template to verify for compatibility
	 * @param compatiblePlatforms the list with selected platforms
	 * 
	 * @return true if the template is compatible with all the platforms
	 * from {@code compatiblePlatforms} list, false otherwise.
	 */
	private boolean isTemplateCompatible(Template template,
			List<Platform> compatiblePlatforms) {
		// A null or empty request accepts any template. Otherwise every requested platform must
		// appear among the template's compatible platforms. For example, a request for A and B
		// against a template listing only A fails.
		if (compatiblePlatforms == null || compatiblePlatforms.isEmpty())
			return true;
		
		// A template that declares no compatible platforms cannot satisfy a non-empty request.
		if (template.getCompatiblePlatforms() == null)
			return false;
		
		for (Platform platform : compatiblePlatforms) {
			boolean platformCompatible = false;
			for (CompatiblePlatform cp : template.getCompatiblePlatforms()) {
				if (cp.getPlatform().equals(platform)) {
					platformCompatible = true;
					break;
				}
			}
			if (!platformCompatible)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Adds the given platform modification to the previously configured list.
	 * 
	 * @param modification The platform modification to add.
	 */
	void addPlatformModification(PlatformModification modification) {
		if (modifications == null) {
			modifications = new ArrayList<PlatformModification>();
		}
		if (!modifications.contains(modification)) {
			modifications.add(modification);
		}
	}
	
	/**
	 * Returns the platform modification established for the given platform name
	 * 
	 * @param platformName The platform name
	 * 
	 * @return The platform modification
	 * 
	 * @see #ResourcesManager(String)
	 * @see #addPlatformModification(PlatformModification)
	 */
	PlatformModification getPlatformModification(String platformName) {
		if (modifications == null || modifications.isEmpty())
			return null;
		
		for(PlatformModification modification : modifications) {
			// Unlike the other lookups, the platform name is matched case-sensitively.
			if (modification.getPlatformName().equals(platformName))
				return modification;
		}
		return null;
	}

	/**
	 * Clears all contained elements;
	 */
	void clearAll() {
		// The parsed flag is reset first. The collections are emptied in place rather than
		// replaced, so lists already handed out also become empty.
		resourcesParsed = false;
		
		if(platforms != null)
			platforms.clear();
		
		if(components != null)
			components.clear();
		
		if(templates != null)
			templates.clear();
		
		if(modifications != null)
			modifications.clear();
		
		if (componentResources != null)
			componentResources.clear();
		
		if (categories != null)
			categories.clear();
		
		if (allComponents != null)
			allComponents.clear();
		
		if (allComponentResources != null)
			allComponentResources.clear();
		
		if (gpioTemplates != null)
			gpioTemplates.clear();
	}
	
	/**
	 * Verifies whether the resources path is valid or not.
	 * 
	 * @param resourcesPath The resources path.
	 * 
	 * @return true if the resources path is valid, false otherwise.
	 * 
	 * @see File
	 */
	private boolean isResourcesPathValid(String resourcesPath) {
		// Only existence is tested. The root and six subdirectories must be present: platforms,
		// components, templates, modifications, images and resources. The categories and utils
		// directories are not required.
		File resourcesDir = new File(resourcesPath);
		if (!resourcesDir.exists())
			return false;
		File platformsDir = new File(resourcesDir, PLATFORMS_DIR);
		if (!platformsDir.exists())
			return false;
		File componentsDir = new File(resourcesDir, COMPONENTS_DIR);
		if (!componentsDir.exists())
			return false;
		File templatesDir = new File(resourcesDir, TEMPLATES_DIR);
		if (!templatesDir.exists())
			return false;
		File modificationsDir = new File(resourcesDir, MODIFICATIONS_DIR);
		if (!modificationsDir.exists())
			return false;
		File imagesDir = new File(resourcesDir, IMAGES_DIR);
		if (!imagesDir.exists())
			return false;
		File componentResourcesDir = new File(resourcesDir, RESOURCES_DIR);
		if (!componentResourcesDir.exists())
			return false;
		
		return true;
	}
	
	/**
	 * Adds a new GPIO template to the list of available GPIO templates.
	 * 
	 * @param gpioTemplate The GPIO template to add.
	 */
	void addGPIOTemplate(GPIOTemplate gpioTemplate) {
		if (gpioTemplates == null)
			gpioTemplates= new ArrayList<GPIOTemplate>();
		
		// Duplicates are judged by GPIOTemplate.equals.
		if (!gpioTemplates.contains(gpioTemplate))
			gpioTemplates.add(gpioTemplate);
	}
	
	/**
	 * Returns the GPIO template with the given identifier. 
	 * 
	 * @param gpioTemplateID The GPIO template's identifier.
	 * 
	 * @return The requested GPIO template or null if there is no GPIO template with such identifier.
	 * 
	 * @see GPIOTemplate
	 */
	public GPIOTemplate getGPIOTemplate(String gpioTemplateID)
	{
		// The id is matched ignoring case, and the first match is returned.
		if (gpioTemplates == null)
			return null;
		for (GPIOTemplate gpioConfigDefinition : gpioTemplates) {
			if (gpioConfigDefinition.getID().equalsIgnoreCase(gpioTemplateID))
				return gpioConfigDefinition;
		}
		
		return null;
	}
}
