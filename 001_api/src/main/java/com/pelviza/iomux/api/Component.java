package com.pelviza.iomux.api;

import com.pelviza.iomux.api.exceptions.InvalidIOMuxTemplateException;
import com.pelviza.iomux.api.exceptions.InvalidNameException;
import com.pelviza.iomux.api.exceptions.InvalidResourceException;
import com.pelviza.iomux.api.exceptions.NoFreePadsException;
import com.pelviza.iomux.api.exceptions.NoFreeResourcesException;
import com.pelviza.iomux.api.exceptions.OperationFailedException;
import com.pelviza.iomux.api.exceptions.ResolveDesignException;
import com.pelviza.iomux.api.exceptions.UserAbortedOperationException;
import com.pelviza.iomux.api.listeners.IDesignResolverListener;
import com.pelviza.iomux.api.models.CompatiblePlatform;
import com.pelviza.iomux.api.models.DependenceActionType;
import com.pelviza.iomux.api.models.DependenceConditionType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * <p>IOmux design component.</p>
 * 
 * <p>A component represents a module or peripheral that is added to the system.</p>
 *
 */
public class Component implements Cloneable {
	
	private static final int HASH_SEED = 66;
	
	/**
	 * Returned when no hint applies. It starts with // so it reads as a comment in device tree
	 * source.
	 */
	private static final String EMPTY_DT_HINT = "// This component does not have a device tree code snippet for the selected kernel version.";
	
	// Variables.
	private String id;
	private String cid;
	private String name;
	private String iconPath;
	private String label;
	private String labelPattern;
	private String description;
	private String comments;
	
	private String resourceTypeId;
	
	private String errorMessage;
	private String infoText;
	private String dtCustomizationText;
	private String uniqueGroup;
	
	private ComponentResource associatedResource;
	private Category category;
	
	private List<ComponentSetting> settings;
	private List<Dependence> dependences;
	private List<IOMux> iomuxes;
	private List<ReservedPad> reservedPads;
	private List<CompatiblePlatform> compatiblePlatforms;
	
	private boolean visible = true;
	private boolean enabled = true;
	private boolean removable = true;
	private boolean unique = false;
	private boolean templateLocked = false;
	private boolean resourceLocked = false;
	private boolean compatibleWithDesign = true;
	
	private boolean ignoreCompatibility = false;
	
	private long timestamp;
	
	private Design design;
	
	/**
	 * The list is never null. Hints are only ever added to it.
	 */
	private List<DeviceTreeHint> dtHints = new ArrayList<>();
	
	/**
	 * Component constructor.
	 * 
	 * @param id Component ID.
	 * @param name Component name.
	 * @param iconPath Icon path.
	 * @param labelPattern Label pattern.
	 * @param description Component description.
	 */
	Component(String id, String name, String iconPath, String labelPattern, String description) {
		this.id = id;
		this.name = name;
		this.iconPath = iconPath;
		this.labelPattern = labelPattern;
		this.description = description;
	}
	
	/**
	 * Returns the ID of the component.
	 * 
	 * @return The ID of the component.
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * Sets the CID of the component.
	 * 
	 * @param cid The CID of the component.
	 */
	void setCID(String cid) {
		this.cid = cid;
	}
	
	/**
	 * Returns the CID of the component.
	 * 
	 * @return The CID of the component.
	 */
	public String getCID() {
		return cid;
	}
	
	/**
	 * Returns the name of the component.
	 * 
	 * @return The name of the component.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the name of the component image.
	 * 
	 * @return The name of the component image.
	 */
	public String getIconPath() {
		return iconPath;
	}
	
	/**
	 * Sets the label of the component
	 * 
	 * @param label The label of the component.
	 * 
	 * @throws InvalidNameException If there is already a component in the design with the same label.
	 * @throws NullPointerException If {@code label == null}.
	 */
	public void setLabel(String label) throws InvalidNameException {
		if (label == null)
			throw new NullPointerException("Label cannot be null.");
		// Outside a design, no label uniqueness check is made.
		if (design != null) {
			if (design.getComponent(label) != null)
				throw new InvalidNameException("Design already contains a component named '" + label + "'.", label);
		}
		this.label = label;
	}
	
	/**
	 * Returns the label of the component.
	 * 
	 * @return The label of the component.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Returns the label pattern.
	 * 
	 * @return The label pattern.
	 */
	public String getLabelPattern() {
		return labelPattern;
	}
	
	/**
	 * Sets the category of the component.
	 * 
	 * @param category The category of the component.
	 */
	void setCategory(Category category) {
		this.category = category;
	}
	
	/**
	 * Returns the category of the component.
	 * 
	 * @return The category of the component.
	 * 
	 * @see Category
	 */
	public Category getCategory() {
		return category;
	}
	
	/**
	 * Sets the list of platforms that support the component.
	 * 
	 * @param compatiblePlatforms The list of platforms that support the component.
	 */
	void setCompatiblePlatforms(List<CompatiblePlatform> compatiblePlatforms) {
		this.compatiblePlatforms = compatiblePlatforms;
	}
	
	/**
	 * Returns the list of platforms that support the component.
	 * 
	 * @return The list of platforms that support the component.
	 */
	public List<CompatiblePlatform> getCompatiblePlatforms() {
		return compatiblePlatforms;
	}

	/**
	 * Returns whether the component is platform compatible (supported by the platform) or not.
	 * 
	 * @param platform The platform.
	 * @param platformVariant The platform variant or {@code null} if it does not have any variant.
	 * 
	 * @return {@code true} if the component is compatible with the platform, {@code false} otherwise.
	 */
	public boolean isPlatformCompatible(Platform platform, PlatformVariant platformVariant) {
		// Compatibility is not checked when the design ignores it, when the component is hidden,
		// or when the component's own flag is set. A null platform list also counts as compatible
		// with every platform.
		boolean ignoreComp = (design != null && design.getIgnoreCompatibility());
		ignoreComp = (ignoreComp || !isVisible() || getIgnoreCompatibility());
		if (compatiblePlatforms == null || ignoreComp) return true;
		CompatiblePlatform compatibility;
		for (Iterator<CompatiblePlatform> iterator = compatiblePlatforms.iterator(); iterator.hasNext();) {
			compatibility = iterator.next();
			if (compatibility.getPlatform().equals(platform)) {
				// A null variant matches any entry for the platform. Otherwise the entry must list
				// the variant's ID.
				if (platformVariant == null || compatibility.getPlatformVariant(platformVariant.getId()) != null)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets the design that contains the component.
	 * 
	 * @param design The design that contains the component.
	 */
	void setDesign(Design design) {
		this.design = design;
	}
	
	/**
	 * Returns the design that contains the component.
	 * 
	 * @return The design that contains the component.
	 * 
	 * @see Design
	 */
	public Design getDesign() {
		return design;
	}
	
	/**
	 * Sets whether component is unique or not.
	 * 
	 * <p>If a component is unique it can only be added once to the design.</p>
	 * 
	 * @param unique {@code true} to set the component as unique, {@code false} otherwise.
	 */
	void setUnique(boolean unique) {
		this.unique = unique;
	}
	
	/**
	 * Returns whether component is unique or not.
	 * 
	 * <p>If a component is unique it can only be added once to the design.</p>
	 * 
	 * @return {@code true} if component is unique, {@code false} otherwise.
	 */
	public boolean isUnique() {
		return unique;
	}
	
	/**
	 * Sets the unique group of the component.
	 * 
	 * @param uniqueGroup The component unique group, a tag representing which components are not allowed to be added simultaneously.
	 */
	void setUniqueGroup(String uniqueGroup) {
		this.uniqueGroup = uniqueGroup;
	}
	
	/**
	 * Returns the unique group of the component: a tag that identifies which components are not allowed to be added simultaneously.
	 * 
	 * @return The unique group tag containing this component.
	 */
	public String getUniqueGroup() {
		return uniqueGroup;
	}
	
	/**
	 * Returns whether this component resource selection is locked or not.
	 * 
	 * @return {@code true} if the resource selection is locked, {@code false} otherwise.
	 */
	public boolean isResourceLocked() {
		return resourceLocked;
	}
	
	/**
	 * Sets the resource selection lock status for this component.
	 * 
	 * @param locked {@code true} if the resource selection is locked, {@code false} otherwise.
	 */
	public void setResourceLocked(boolean locked) {
		this.resourceLocked = locked;
	}
	
	/**
	 * Returns whether this component template selection is locked or not.
	 * 
	 * @return {@code true} if the template selection is locked, {@code false} otherwise.
	 */
	public boolean isIOMuxTemplateLocked() {
		return templateLocked;
	}
	
	/**
	 * Sets the template selection lock status for this component.
	 * 
	 * @param locked {@code true} if the template selection is locked, {@code false} otherwise.
	 */
	public void setIOMuxTemplateLocked(boolean locked) {
		this.templateLocked = locked;
	}

	/**
	 * Returns the description of the component.
	 * 
	 * @return The description of the component.
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Sets the comments of the component.
	 * 
	 * @param comments The comments of the component.
	 */
	void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * Returns whether this component has comments or not.
	 * 
	 * @return {@code true} if the component has comments, {@code false} otherwise.
	 */
	public boolean hasComments() {
		if (comments.length() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the comments of the component.
	 * 
	 * @return The comments of the component.
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * Sets the resource type of the component.
	 * 
	 * @param resourceTypeId The resource type of the component.
	 */
	void setResourceType(String resourceTypeId) {
		this.resourceTypeId = resourceTypeId;
	}

	/**
	 * Returns the resource type of the component.
	 * 
	 * @return The resource type of the component.
	 */
	public String getResourceType() {
		return resourceTypeId;
	}

	/**
	 * Sets the device tree hints for all the kernel versions.
	 * 
	 * @param dtHints The device tree hints.
	 */
	void setDeviceTreeHints(List<DeviceTreeHint> dtHints) {
		// Hints are appended, so repeated calls add to the existing hints instead of replacing
		// them.
		this.dtHints.addAll(dtHints);
	}

	/**
	 * Returns the device tree hint of this component for the specified kernel version.
	 * 
	 * @param kernelVersion The kernel version.
	 * 
	 * @return The device tree hint of this component for the specified kernel version,
	 *         or a string saying that the component does not have hint if this component
	 *         hint for the specified kernel version does not exist.
	 */
	public String getDeviceTreeHint(String kernelVersion) {
		return getDeviceTreeHint(kernelVersion, false, false);
	}
	
	/**
	 * Returns the device tree hint of this component for the specified kernel version.
	 * 
	 * @param kernelVersion The kernel version.
	 * @param includeConfigTags {@code true} to include configuration tags {@code ##CFG##},
	 *                          {@code false} otherwise.
	 * 
	 * @return The device tree hint of this component for the specified kernel version,
	 *         or a string saying that the component does not have hint if this component
	 *         hint for the specified kernel version does not exist.
	 */
	public String getDeviceTreeHint(String kernelVersion, boolean includeConfigTags) {
		return getDeviceTreeHint(kernelVersion, includeConfigTags, false);
	}
	
	/**
	 * Returns the device tree hint of this component for the specified kernel version.
	 * 
	 * @param kernelVersion The kernel version.
	 * @param includeConfigTags {@code true} to include configuration tags {@code ##CFG##},
	 *                          {@code false} otherwise.
	 * @param fullDesign Passed to the hint when generating its text.
	 * 
	 * @return The device tree hint of this component for the specified kernel version,
	 *         or a string saying that the component does not have hint if this component
	 *         hint for the specified kernel version does not exist.
	 */
	public String getDeviceTreeHint(String kernelVersion, boolean includeConfigTags, boolean fullDesign) {
		// In case kernel version is null, return the empty hint.
		if (kernelVersion == null) return EMPTY_DT_HINT;
		// Otherwise, look for the kernel-specific hint.
		for (DeviceTreeHint hint : dtHints) {
			if (kernelVersion.equals(hint.getKernelVersion())) {
				// A hint whose dependences do not match is skipped, so a later hint for the same
				// kernel version can be used instead. The first matching hint wins.
				if (!deviceTreeMatchesDependences(hint)) continue;
				if (includeConfigTags) return hint.getText(this, fullDesign);
				// Configuration tags are removed unless the caller asks to keep them.
				return hint.getText(this, fullDesign).replace("##CFG##", "");
			}
		}
		return EMPTY_DT_HINT;
	}
	
	/**
	 * Returns the raw device tree hint of this component for the specified kernel version.
	 * 
	 * <p><b>Note:</b> The raw text contains only settings placeholders without variable translations.
	 * 
	 * @param kernelVersion The kernel version.
	 * 
	 * @return The raw device tree hint of this component for the specified kernel version,
	 *         or a string saying that the component does not have hint if this component
	 *         hint for the specified kernel version does not exist.
	 */
	public String getRawDeviceTreeHint(String kernelVersion) {
		// In case kernel version is null, return the empty hint.
		if (kernelVersion == null) return EMPTY_DT_HINT;
		// Otherwise, look for the kernel-specific hint.
		for (DeviceTreeHint hint : dtHints) {
			if (kernelVersion.equals(hint.getKernelVersion())) {
				// Unlike getDeviceTreeHint, dependences are not checked here. The first hint for
				// the kernel version is returned.
				return hint.getRawText();
			}
		}
		return EMPTY_DT_HINT;
	}

	private boolean deviceTreeMatchesDependences(DeviceTreeHint dtHint) {
		// A hint with no dependences always matches.
		if (dtHint.getDependences() == null) return true;
		// Check if select device tree hint fits the existing component settings and components.
		boolean matchesDependencies = true;
		Dependence dtHintDep;
		// Once one condition fails the loop stops, because the flag is part of the loop condition.
		for (Iterator<Dependence> iterator = dtHint.getDependences().iterator(); iterator.hasNext() && matchesDependencies;) {
			dtHintDep = iterator.next();
			// Only dependences whose action selects a device tree hint take part. All others are
			// ignored.
			if (dtHintDep.getActionType() != DependenceActionType.USE_DEVICE_TREE_HINT) continue;
			switch (dtHintDep.getConditionType()) {
			case DEPENDS_ON_COMPONENT_EXISTENCE:
				// The component counts as present when the design returns a non-null list for the
				// ID. This needs a design to be set.
				matchesDependencies &= design.getComponentsByID(dtHintDep.getDependentElementID()) != null;
				break;
			case DEPENDS_ON_SETTING_VALUE:
				ComponentSetting setting = getSetting(dtHintDep.getDependentElementID());
				// The expression must equal the setting value exactly, case included. A missing
				// setting fails the condition.
				matchesDependencies &= setting != null && dtHintDep.getExpression().equals(setting.getValue());
				break;
			case DEPENDS_ON_SETTING_ENABLE:
				setting = getSetting(dtHintDep.getDependentElementID());
				// Boolean.parseBoolean reads only "true" (in any case) as true, so any other
				// expression requires the setting to be disabled.
				matchesDependencies &= setting != null && setting.isEnabled() == Boolean.parseBoolean(dtHintDep.getExpression());
				break;
			default:
				break;
			}
		}
		return matchesDependencies;
	}

	/**
	 * Sets the information text.
	 * 
	 * <p>The information text is displayed to the user informing a manual modification has been made.</p>
	 * 
	 * @param infoText The information text.
	 */
	void setInfoText(String infoText) {
		this.infoText = infoText;
	}
	
	/**
	 * Returns the information text.
	 * 
	 * <p>The information text is displayed to the user informing a manual modification has been made.</p>
	 * 
	 * @return The information text.
	 */
	public String getInfoText() {
		return infoText;
	}

	/**
	 * Sets the device tree customization text.
	 * 
	 * <p>The device tree customization text is bound to any unavailable manual device tree modifications.</p>
	 * 
	 * @param dtCustomizationText The customization text.
	 */
	void setDeviceTreeCustomizationText(String dtCustomizationText) {
		this.dtCustomizationText = dtCustomizationText;
	}

	/**
	 * Returns the device tree customization text.
	 * 
	 * <p>The device tree customization text is bound to any unavailable manual device tree modifications.</p>
	 * 
	 * @return The customization text.
	 */
	public String getDeviceTreeCustomizationText() {
		return dtCustomizationText;
	}
	
	/**
	 * Sets whether the component is visible or not.
	 * 
	 * @param visible {@code true} to display the component visible, {@code false} otherwise.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Returns whether or not the component is visible.
	 * 
	 * @return {@code true} if the component is visible, {@code false} otherwise.
	 */
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Sets whether this is enabled or not.
	 * 
	 * @param enabled {@code true} if the component is enabled, {@code false} otherwise.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Returns whether this is enabled or not.
	 * 
	 * @return {@code true} if the component is enabled, {@code false} otherwise.
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Sets whether the component is removable or not.
	 * 
	 * @param removable {@code true} if the component is removable, {@code false} otherwise.
	 */
	void setRemovable(boolean removable) {
		this.removable = removable;
	}
	
	/**
	 * Returns whether the component is removable or not.
	 * 
	 * @return {@code true} if the component is removable, {@code false} otherwise.
	 */
	public boolean isRemovable() {
		return removable;
	}
	
	/**
	 * Sets whether the component is compatible with the current design or not.
	 *
	 * @param compatibleWithDesign {@code true} if the component is compatible with the current design, {@code false} otherwise.
	 */
	public void setCompatibleWithDesign(boolean compatibleWithDesign) {
		this.compatibleWithDesign = compatibleWithDesign;
	}
	
	/**
	 * Returns whether the component is compatible with the current design or not.
	 * 
	 * @return {@code true} if the component is compatible with the current design, {@code false} otherwise.
	 */
	public boolean isCompatibleWithDesign() {
		return compatibleWithDesign;
	}
	
	/**
	 * Sets the settings of the component.
	 * 
	 * @param settings List of component settings.
	 */
	void setSettings(List<ComponentSetting> settings) {
		this.settings = settings;
		// Each setting gets this component as its owner. The list must not be null.
		for(ComponentSetting setting : settings)
			setting.setComponent(this);
	}
	
	/**
	 * Returns whether the component has settings or not.
	 * 
	 * @return {@code true} if the component has settings, {@code false} otherwise..
	 */
	public boolean hasSettings() {
		if (settings != null && !settings.isEmpty())
			return true;
		return false;
	}
	
	/**
	 * Returns whether this component has any visible setting or not.
	 * 
	 * @return {@code true} if this component has at least one visible setting, {@code false} otherwise.
	 */
	public boolean hasAnyVisibleSetting() {
		if (hasSettings() == false)
			return false;
		ComponentSetting setting;
		for (Iterator<ComponentSetting> iterator = getSettings().iterator(); iterator.hasNext();) {
			setting = iterator.next();
			if (setting.isVisible())
				return true;
		}
		return false;
	}
	
	/**
	 * Returns whether the component has a specific setting or not.
	 * 
	 * @param settingID Setting ID.
	 * 
	 * @return {@code true} if the component has this setting, {@code false} otherwise.
	 */
	boolean hasSetting(String settingID) {
		if (!hasSettings()) return false;
		ComponentSetting setting;
		for (Iterator<ComponentSetting> iterator = getSettings().iterator(); iterator.hasNext();) {
			setting = iterator.next();
			// Setting IDs match ignoring case.
			if (setting.getID().equalsIgnoreCase(settingID)) return true;
		}
		return false;
	}
	
	/**
	 * Returns the list of settings of the component.
	 * 
	 * @return The list of settings of the component or {@code null} if it does not have any.
	 * 
	 * @see ComponentSetting
	 */
	public List<ComponentSetting> getSettings() {
		return settings;
	}
	
	/**
	 * Returns the list of settings of the component required for compatibility.
	 * 
	 * @return The list of settings of the component required for compatibility or an empty list if it does not have any.
	 */
	public List<ComponentSetting> getSettingsRequiredForCompatibility() {
		List<ComponentSetting> requiredSettings = new ArrayList<ComponentSetting>();
		if (!hasSettings()) return requiredSettings;
		for (ComponentSetting setting : settings) {
			if (setting.isCompatibilityRequirement())
				requiredSettings.add(setting);
		}
		return requiredSettings;
	}

	/**
	 * Retrieves the component setting for the given setting identifier.
	 * 
	 * @param id The unique identifier of the setting.
	 * 
	 * @return The component setting if a match is found, {@code null} otherwise.
	 */
	ComponentSetting getSetting(String id) {
		if (!hasSettings()) return null;
		ComponentSetting setting;
		for (Iterator<ComponentSetting> iterator = getSettings().iterator(); iterator.hasNext();) {
			setting = iterator.next();
			if (setting.getID().equalsIgnoreCase(id)) return setting;
		}
		return null;
	}
	
	/**
	 * Retrieves the component setting for the given setting identifier.
	 * 
	 * @param id The unique identifier of the setting.
	 * 
	 * @return The component setting if a match is found, {@code null} otherwise.
	 */
	public ComponentSetting getSettingFromID(String id) {
		if (id == null) return null;
		if (!hasSettings()) return null;
		ComponentSetting setting;
		for (Iterator<ComponentSetting> iterator = getSettings().iterator(); iterator.hasNext();) {
			setting = iterator.next();
			// Settings without a name are never returned.
			if (setting.getName() == null || !setting.getID().equalsIgnoreCase(id)) continue;
			return setting;
		}
		return null;
	}
	
	/**
	 * Returns the component setting for the given CID.
	 * @param cid The CID of the component setting to search for.
	 * @return The component setting if its CID matches, {@code null} otherwise.
	 */
	ComponentSetting getSettingByCID(String cid) {
		if (cid == null || settings == null || settings.isEmpty()) return null;
		ComponentSetting setting;
		for (Iterator<ComponentSetting> iterator = settings.iterator(); iterator.hasNext();) {
			setting = iterator.next();
			// The given CID is the receiver, so a setting with a null CID does not throw.
			if (cid.equalsIgnoreCase(setting.getCID())) 
				return setting;
		}
		return null;
	}
	
	/**
	 * Automatically associates the first resource of the component resource 
	 * type that it is compatible and is free.
	 * 
	 * @throws NoFreeResourcesException If there is not any free resource of the 
	 *                                  component resource type compatible with
	 *                                  the component.
	 */
	void associateWithFreeComponentResource() throws NoFreeResourcesException {
		// A component without IOmuxes never gets a resource associated automatically.
		if (!hasIOMuxes()) return;
		if ((resourceTypeId != null) && (!hasResourceAssociated())) {
			List<ComponentResource> availableResources = design.getFreeResources(this);
			if (availableResources == null || availableResources.size() == 0)
				throw new NoFreeResourcesException("There is not any free resource of type '" + 
						resourceTypeId + "' compatible with component '" + id + "'.", new ComponentElement(this));
			for (ComponentResource resource : availableResources) {
				List<IOMuxTemplate> templates = resource.getCompatibleIOMuxTemplates(this);
				// The first free resource offering a non-null template list wins, and its first
				// template becomes active.
				if (templates != null) {
					setAssociatedResourceWithoutResolve(resource);
					IOMuxTemplate template = templates.get(0);
					setActiveIOMuxTemplateWithoutResolve(template);
					break;
				}
			}
			// Free resources may exist and still offer no compatible templates. In that case none
			// was associated and the same exception is raised.
			if (associatedResource == null) {
				throw new NoFreeResourcesException("There is not any free resource of type '" + 
						resourceTypeId + "' compatible with component '" + id + "'.", new ComponentElement(this));
			}
		}
	}
	
	/**
	 * Associates the given component resource to the component without resolving
	 * the design. A template compatible with the selected resource will be also 
	 * associated.
	 * 
	 * @param resource The component resource to associate.
	 */
	void setAssociatedResourceWithoutResolve(ComponentResource resource) {
		// The current association is always dropped first, so the old resource is released before
		// the new one is linked. Passing null therefore just clears the association.
		removeAssociatedResource();
		if (resource == null) return;
		this.associatedResource = resource;
		resource.setAssociatedComponent(this);
		// Reserved pads are linked only after the resource is stored, since the linking reads
		// associatedResource.
		associateReservedPadResources();
	}
	
	/**
	 * Associates the given component resource to the component. A template compatible
	 * with the selected resource will be also associated.
	 * 
	 * @param resource The component resource to associate.
	 * @param designResolverListener The design resolver listener.
	 * 
	 * @throws ResolveDesignException If resource cannot be changed.
	 * @throws OperationFailedException If the current resource is locked, if the component template is locked, 
	 *                                  or if the component has any IOmux locked.
	 * @throws InvalidResourceException If the selected resource is invalid for this component or it does not
	 *                                  have compatible templates.
	 * @throws UserAbortedOperationException If the operation has been canceled.
	 * @throws NoFreePadsException If there are not any free pads available to calculate the design solution.
	 * @throws NullPointerException If {@code resource == null} or {@code designResolverListener == null}.
	 */
	public void setAssociatedResource(ComponentResource resource, IDesignResolverListener designResolverListener) throws OperationFailedException, 
																																												 InvalidResourceException, 
																																												 ResolveDesignException, 
																																												 UserAbortedOperationException, 
																																												 NoFreePadsException {
		if (resource == null)
			throw new NullPointerException("Resource cannot be null.");
		
		// Choosing the current resource again does nothing. This return comes before the listener
		// check, so it succeeds even with a null listener.
		if (resource.equals(associatedResource)) return;
		
		if (designResolverListener == null)
			throw new NullPointerException("Design resolver listener to add cannot be null.");
		
		if (hasResourceAssociated() && resourceLocked) {
			throw new OperationFailedException("Current associated resource is locked, thus it cannot be changed.");
		}
		if (getActiveIOMuxTemplate() != null && templateLocked) {
			throw new OperationFailedException("Current IOmux template is locked, thus resource cannot be changed.");
		}
		if (hasLockedIOMuxes()) {
			throw new OperationFailedException("Component has locked IOmuxes, thus the resource cannot be changed.");
		}
		// Resource types are compared ignoring case, and the resource must offer at least one
		// template compatible with this component.
		if (!resource.getType().equalsIgnoreCase(resourceTypeId) || !resource.hasCompatibleIOMuxTemplates(this)) {
			throw new InvalidResourceException("Resource '" + resource.getName() + 
											   "' is invalid for component '" + label + "'.", resource);
		}
		
		// The locked resources are read from a snapshot of the current design, so a resource
		// locked by any component is refused before anything is modified.
		DesignSolution designSolution = new DesignSolution(design);
		if (designSolution.getLockedResources().contains(resource)) {
			throw new OperationFailedException("The selected resource is locked by another component.");
		}
		
		// This snapshot is taken before anything is changed and is the state restored if resolving
		// fails. It must stay ahead of the reassignment below.
		DesignSolution oldDesignSolution = new DesignSolution(design);
		
		// Associate the new resource to the component.
		Component previousAssociatedcomponent = resource.getAssociatedComponent();
		setAssociatedResourceWithoutResolve(resource);
		
		// Associate another free resource to the component that had the resource to be associated.
		if (previousAssociatedcomponent != null) {
			try {
				// A displaced component that finds no other free resource is left without one. The
				// exception is swallowed so the change for this component can go on, and the
				// resolve below deals with the resulting design.
				previousAssociatedcomponent.associateWithFreeComponentResource();
			} catch (NoFreeResourcesException e) {}
		}
		
		// Select the associated resource, any of its templates.
		List<IOMuxTemplate> templates = resource.getCompatibleIOMuxTemplates(this);
		// The check above already required compatible templates for this resource, so the first
		// one is taken.
		IOMuxTemplate template = templates.get(0);
		setActiveIOMuxTemplateWithoutResolve(template);
		
		// From this point, it is not possible to change the resource and template.
		resourceLocked = true;
		
		try {
			// Resolve the design.
			if (!design.getDesignResolver().resolveModifyComponent(this, designResolverListener))
				throw new ResolveDesignException("No valid design solution found for the resource modification");
		} catch (ResolveDesignException | UserAbortedOperationException | NoFreePadsException e) {
			design.applyDesignSolution(oldDesignSolution);
			throw e;
		} finally {
			// Unlock resource selection for this component.
			resourceLocked = false;
		}
	}
	
	/**
	 * Removes current component resource association.
	 */
	void removeAssociatedResource() {
		if (associatedResource == null) return;
		// The resource is released only while it still points to a component with this label
		// (ignoring case). A resource already taken over by another component keeps its new owner
		// and template.
		if ((associatedResource.getAssociatedComponent() != null) && 
			(associatedResource.getAssociatedComponent().getLabel().equalsIgnoreCase(label))) {
			associatedResource.setAssociatedComponent(null);
			associatedResource.setActiveIOMuxTemplate(null);
		}
		if (hasIOMuxes()) {
			for (IOMux iomux : iomuxes) {
				// Links are cleared on every IOmux, enabled or not, because any of them may have
				// been linked by an earlier template.
				iomux.setAssociatedIOMuxResource(null);
			}
		}
		associatedResource = null;
	}
	
	/**
	 * Consults if this component has a resource associated or not.
	 * 
	 * @return {@code true} if the component has associated resource, {@code false} otherwise.
	 */
	boolean hasResourceAssociated() {
		if (associatedResource != null) return true;
		return false;
	}
	
	/**
	 * Returns the component associated resource.
	 * 
	 * @return The associated resource of the component, or {@code null} if it 
	 *         does not have any associated resource.
	 * 
	 * @see ComponentResource
	 */
	public ComponentResource getAssociatedResource() {
		return associatedResource;
	}
	
	/**
	 * Set the dependences of the component.
	 * 
	 * @param dependences List of dependences.
	 */
	void setDependences(List<Dependence> dependences) {
		this.dependences = dependences;
	}
	
	/**
	 * Add a dependence to the list of dependences of the component.
	 * 
	 * @param dependence The dependence to add.
	 */
	void addDependence(Dependence dependence) {
		if (dependences == null) 
			dependences = new ArrayList<Dependence>();
		// Duplicates are detected with equals.
		if (!dependences.contains(dependence))
			dependences.add(dependence);
	}
	
	/**
	 * Consults if this component has dependences or not.
	 * 
	 * @return {@code true} if the component has dependences, {@code false} otherwise.
	 */
	boolean hasDependences() {
		if (dependences != null && dependences.size() > 0)
			return true;
		return false;
	}
	
	/**
	 * Returns the list of dependences of the component.
	 * 
	 * @return The dependences of the component.
	 * 
	 * @see Dependence
	 */
	List<Dependence> getDependences() {
		return dependences;
	}
	
	/**
	 * Get the IOmux template associated with the component.
	 * 
	 * @return The IOmux template associated with the component, {@code null} if it does not have any associated.
	 * 
	 * @see IOMuxTemplate
	 */
	public IOMuxTemplate getActiveIOMuxTemplate() {
		if (associatedResource == null) return null;
		return associatedResource.getActiveIOMuxTemplate();
	}
	
	/**
	 * Sets the IOmux template associated to the component without resolving the design.
	 * 
	 * <p><b>Note:</b> Does not resolve the design, it can be done for efficiency reasons when
	 *                 the resolve is going to be executed later.
	 * Use {@link #setActiveIOMuxTemplate(IOMuxTemplate, IDesignResolverListener)} otherwise.</p>
	 * 
	 * @param iomuxTemplate The IOmux template to associate.
	 */
	void setActiveIOMuxTemplateWithoutResolve(IOMuxTemplate iomuxTemplate) {
		if (!hasResourceAssociated() || iomuxTemplate == null) return;
		if (!associatedResource.hasIOMuxTemplate(iomuxTemplate.getID())) return;
		associatedResource.setActiveIOMuxTemplate(iomuxTemplate);
		associateIOMuxResources();
	}
	
	/**
	 * Sets the IOmux template associated to the component and resolves the design.
	 * 
	 * @param iomuxTemplate The IOmux template to associate.
	 * @param designResolverListener The design resolver listener.
	 * 
	 * @throws ResolveDesignException If template cannot be changed.
	 * @throws OperationFailedException If current template is locked or if the component has an IOmux locked.
	 * @throws UserAbortedOperationException If the operation has been canceled.
	 * @throws NoFreePadsException If there are not any free pads available to calculate the design solution.
	 * @throws InvalidIOMuxTemplateException If the given IOmux template is not valid for this component.
	 * @throws NullPointerException If {@code iomuxTemplate == null} or {@code designResolverListener == null}.
	 */
	public void setActiveIOMuxTemplate(IOMuxTemplate iomuxTemplate, IDesignResolverListener designResolverListener) 
			throws ResolveDesignException, InvalidIOMuxTemplateException, OperationFailedException, UserAbortedOperationException, NoFreePadsException {
		if (iomuxTemplate == null)
			throw new NullPointerException("IOmux template cannot be null.");
		
		if (designResolverListener == null)
			throw new NullPointerException("Design resolver listener to add cannot be null.");
		
		if (!hasResourceAssociated()) {
			throw new OperationFailedException("Component '" + label + "' does not have an associated resource.");
		}
		
		// Selecting the already active template returns without resolving. This check needs the
		// resource check above, because without a resource the active template is null.
		if (iomuxTemplate.equals(getActiveIOMuxTemplate()))
			return;

		if (getActiveIOMuxTemplate() != null && templateLocked) {
			throw new OperationFailedException("Current IOmux template is locked.");
		}
		
		if (hasLockedIOMuxes()) {
			throw new OperationFailedException("Component has locked IOmuxes, thus the template cannot be changed.");
		}
		
		if (!associatedResource.hasIOMuxTemplate(iomuxTemplate.getID())) {
			throw new InvalidIOMuxTemplateException("Template '" + iomuxTemplate.getID() + 
													"' is invalid for component '" + label + "'.", iomuxTemplate);
		}
		
		// The snapshot must be taken before the template is switched, so a failed or cancelled
		// resolve restores the previous template.
		DesignSolution oldDesignSolution = new DesignSolution(design);
		setActiveIOMuxTemplateWithoutResolve(iomuxTemplate);
		
		// Both selections are locked during the resolve, so the resolver keeps the chosen resource
		// and template. The finally block unlocks the template and restores the resource lock.
		boolean previousResourceLocked = resourceLocked;
		resourceLocked = true;
		templateLocked = true;
		
		try {
			// Resolve the design.
			if (!design.getDesignResolver().resolveModifyComponent(this, designResolverListener))
				throw new ResolveDesignException("No valid design solution found for the IOmux template modification");
		} catch (ResolveDesignException | UserAbortedOperationException | NoFreePadsException e) {
			design.applyDesignSolution(oldDesignSolution);
			throw e;
		} finally {
			// Allow to manually change the component template.
			templateLocked = false;
			resourceLocked = previousResourceLocked;
		}
	}
	
	/**
	 * Associate the IOmux resources of the selected IOmux template to the component.
	 */
	private void associateIOMuxResources() {
		if (getActiveIOMuxTemplate() == null) return;
		List<IOMux> activeIOMuxes = getActiveIOMuxes();
		for (IOMux iomux : activeIOMuxes) {
			// Every active IOmux must have a resource in the active template and at least one
			// configuration. The first configuration is always selected.
			IOMuxResource iomuxResource = getActiveIOMuxTemplate().getIOMuxResource(iomux.getID());
			iomux.setAssociatedIOMuxResource(iomuxResource);
			iomuxResource.setIOMuxConfiguration(iomuxResource.getIOMuxConfigurations().get(0));
			// A value already set is kept across template changes. Only an unset value falls back
			// to the default.
			if (iomuxResource.getValue() == null)
				iomuxResource.setValue(iomuxResource.getDefaultValue());
		}
	}
	
	/**
	 * Associate the reserved pad resources of the selected resource to the component.
	 */
	private void associateReservedPadResources() {
		if (associatedResource == null) return;
		if (reservedPads == null) return;
		for (ReservedPad rp : reservedPads) {
			// The resource may have no entry for this ID. The null result is stored as is and
			// clears any earlier link.
			ReservedPadResource rpr = associatedResource.getReservedPadResource(rp.getID());
			rp.setAssociatedReservedPadResource(rpr);
		}
	}
	
	/**
	 * Get the used pads by the IOmuxes of this component.
	 * 
	 * @return List of pads used by the active IOmuxes of this component, {@code null} if it does not have any pad.
	 */
	public List<String> getUsedPads() {
		// The result is null when there are no IOmuxes or no resource. It is an empty list when no
		// active IOmux has a pad.
		if (!hasIOMuxes() || !hasResourceAssociated()) return null;
		List<String> usedPads = new ArrayList<String>();
		List<IOMux> activeIOMuxes = getActiveIOMuxes();
		for (IOMux iomux : activeIOMuxes) {
			if (iomux.getPad() != null)
				usedPads.add(iomux.getPad());
		}
		return usedPads;
	}
	
	/**
	 * Sets the list of IOmuxes of the component.
	 * 
	 * @param iomuxes List of IOmuxes.
	 * 
	 * @see IOMux
	 */
	void setIOMuxes(List<IOMux> iomuxes) {
		this.iomuxes = iomuxes;
	}
	
	/**
	 * Add an IOmux to the list of IOmuxes of the component.
	 * 
	 * @param iomux The IOmux to add.
	 */
	void addIOMux(IOMux iomux) {
		if (iomuxes == null) 
			iomuxes = new ArrayList<IOMux>();
		// Duplicates are detected with equals.
		if (!iomuxes.contains(iomux))
			iomuxes.add(iomux);
	}
	
	/**
	 * Returns whether the component has any IOmux defined or not.
	 * 
	 * @return {@code true} if the component has any IOmux defined, {@code false} otherwise.
	 */
	public boolean hasIOMuxes() {
		if (iomuxes != null && iomuxes.size() > 0)
			return true;
		return false;
	}
	
	/**
	 * Gets the IOmux of the component.
	 * 
	 * @param id IOmux ID.
	 * 
	 * @return The IOmux with this ID or {@code null} if it is not part of the component.
	 */
	public IOMux getIOMux(String id) {
		if (id == null) return null;
		if (!hasIOMuxes()) return null;
		IOMux iomux;
		for (Iterator<IOMux> iterator = iomuxes.iterator(); iterator.hasNext();) {
			iomux = iterator.next();
			if (iomux.getID().equalsIgnoreCase(id)) 
				return iomux;
		}
		return null;
	}
	
	/**
	 * Returns the IOmux of the component for the given identifier.
	 * 
	 * @param cid The CID of the IOmux to search for.
	 * 
	 * @return The IOmux if its CID matches, {@code null} otherwise.
	 */
	public IOMux getIOMuxByCID(String cid) {
		if (cid == null) return null;
		if (!hasIOMuxes()) return null;
		IOMux iomux;
		for (Iterator<IOMux> iterator = iomuxes.iterator(); iterator.hasNext();) {
			iomux = iterator.next();
			// The given CID is the receiver, so an IOmux with a null CID does not throw.
			if (cid.equalsIgnoreCase(iomux.getCID())) 
				return iomux;
		}
		return null;
	}
	
	/**
	 * Returns the list of IOmuxes of the component.
	 * 
	 * @return The list of IOmuxes of the component or {@code null} if it does not have any.
	 * 
	 * @see IOMux
	 */
	public List<IOMux> getIOMuxes() {
		return iomuxes;
	}
	
	/**
	 * Returns the list of IOmuxes of the component required for compatibility.
	 * 
	 * @return The list of IOmuxes of the component required for compatibility or an empty list if it does not have any.
	 */
	public List<IOMux> getIOMuxesRequiredForCompatibility() {
		List<IOMux> requiredMuxes = new ArrayList<IOMux>();
		if (!hasIOMuxes()) return requiredMuxes;
		for (IOMux mux : iomuxes) {
			if (mux.isCompatibilityRequirement())
				requiredMuxes.add(mux);
		}
		return requiredMuxes;
	}
	
	/**
	 * Returns whether the component has active IOmuxes or not.
	 * 
	 * @return {@code true} if the component has active IOmuxes, {@code false} otherwise.
	 */
	public boolean hasActiveIOMuxes() {
		if (!hasIOMuxes()) return false;
		IOMux iomux;
		for (Iterator<IOMux> iterator = iomuxes.iterator(); iterator.hasNext();) {
			iomux = iterator.next();
			if (iomux.isEnabled()) return true;
		}
		return false;
	}
	
	/**
	 * Get a list with the active (enabled) IOmuxes of the component.
	 * 
	 * @return The list of active IOmuxes, an empty list if it does not have any active IOmux.
	 * 
	 * @see IOMux
	 */
	public List<IOMux> getActiveIOMuxes() {
		List<IOMux> activeIOMuxes = new ArrayList<IOMux>();
		if (!hasIOMuxes()) return activeIOMuxes;
		for (IOMux iomux : iomuxes) {
			if (iomux.isEnabled())
				activeIOMuxes.add(iomux);
		}
		return activeIOMuxes;
	}
	
	/**
	 * Remove the IOmux from the IOmux list of the component.
	 * 
	 * @param iomux The IOmux to remove.
	 */
	void removeIOMux(IOMux iomux) {
		if (!hasIOMuxes()) return;
		for (IOMux _iomux : iomuxes) { 
			// IDs match ignoring case. The loop breaks right after the removal, because advancing
			// the iterator after changing the list would throw ConcurrentModificationException.
			if (iomux.getID().equalsIgnoreCase(_iomux.getID())) {
				iomuxes.remove(_iomux);
				break;
			}
		}	
	}
	
	/**
	 * Returns whether the component has locked IOmuxes or not.
	 * 
	 * @return {@code true} if the component has locked IOmuxes, {@code false} otherwise.
	 */
	public boolean hasLockedIOMuxes() {
		IOMux iomux;
		// Only enabled IOmuxes count as locked. Disabled ones are ignored.
		for (Iterator<IOMux> iterator = getActiveIOMuxes().iterator(); iterator.hasNext();) {
			iomux = iterator.next();
			if (iomux.isLocked()) return true;
		}
		return false;
	}
	
	/**
	 * Returns whether the component has reserved pads or not.
	 * 
	 * @return {@code true} if the component has reserved pads, {@code false} otherwise.
	 */
	public boolean hasReservedPads() {
		if (reservedPads != null && !reservedPads.isEmpty())
			return true;
		return false;
	}
	
	/**
	 * Sets the list of reserved pads of the component.
	 * 
	 * @param reservedPads List of reserved pads.
	 */
	void setReservedPads(List<ReservedPad> reservedPads) {
		this.reservedPads = reservedPads;
	}
	
	/**
	 * Gets the reserved pad of the component.
	 * 
	 * @param id The ID of the reserved pad.
	 * 
	 * @return The reserved pad with this ID or {@code null} if it is not part of the component.
	 */
	public ReservedPad getReservedPad(String id) {
		if (id == null) return null;
		if (!hasReservedPads()) return null;
		ReservedPad rp;
		for (Iterator<ReservedPad> iterator = reservedPads.iterator(); iterator.hasNext();) {
			rp = iterator.next();
			if (rp.getID().equalsIgnoreCase(id)) 
				return rp;
		}
		return null;
	}
	
	/**
	 * Gets the reserved pad of the component based on the given CID.
	 * 
	 * @param cid The CID of the reserved pad.
	 * 
	 * @return The reserved pad with this CID or {@code null} if it is not part of the component.
	 */
	public ReservedPad getReservedPadByCID(String cid) {
		if (cid == null) return null;
		if (!hasReservedPads()) return null;
		ReservedPad rp;
		for (Iterator<ReservedPad> iterator = reservedPads.iterator(); iterator.hasNext();) {
			rp = iterator.next();
			if (cid.equalsIgnoreCase(rp.getCID())) 
				return rp;
		}
		return null;
	}
	
	/**
	 * Gets the reserved pad of the component for the given pad name.
	 * 
	 * @param pad The pad name.
	 * 
	 * @return The reserved pad with the given pad name, 
	 *         {@code null} if it is not part of the component.
	 */
	public ReservedPad getReservedPadByPad(String pad) {
		if (pad == null) return null;
		if (!hasReservedPads()) return null;
		ReservedPad rp;
		for (Iterator<ReservedPad> iterator = reservedPads.iterator(); iterator.hasNext();) {
			rp = iterator.next();
			if (pad.equalsIgnoreCase(rp.getPad())) 
				return rp;
		}
		return null;
	}
	
	/**
	 * Returns the list of reserved pads of the component.
	 * 
	 * @return The list of reserved pads of the component or {@code null} if it does not have any.
	 * 
	 * @see ReservedPad
	 */
	public List<ReservedPad> getReservedPads() {
		return reservedPads;
	}
	
	/**
	 * Returns the list of reserved pads of the component required for compatibility.
	 * 
	 * @return The list of reserved pads of the component required for compatibility or an empty list if it does not have any.
	 */
	public List<ReservedPad> getReservedPadsRequiredForCompatibility() {
		List<ReservedPad> requiredPads = new ArrayList<ReservedPad>();
		if (!hasReservedPads()) return requiredPads;
		for (ReservedPad pad : reservedPads) {
			if (pad.isCompatibilityRequirement())
				requiredPads.add(pad);
		}
		return requiredPads;
	}
	
	/**
	 * Get a list with the active reserved pads of the component.
	 * 
	 * @return The list of active reserved pads of the component, an empty list if it does not have any active reserved pad.
	 * 
	 * @see ReservedPad
	 */
	public List<ReservedPad> getActiveReservedPads() {
		List<ReservedPad> activeReservedPads = new ArrayList<ReservedPad>();
		if (!hasReservedPads()) return activeReservedPads;
		for (ReservedPad pad : reservedPads) {
			if (pad.isEnabled())
				activeReservedPads.add(pad);
		}
		return activeReservedPads;
	}
	
	/**
	 * Returns if the reserved pads of this component are available or not.
	 * 
	 * <p>A reserved pad is available if the pad exists in the pad layout 
	 *    and is free regarding the current design.</p>
	 *    
	 * @param design The design where to check if pads are available.
	 *  
	 * @return {@code true} if the pads are available, {@code false} otherwise.
	 */
	boolean areReservedPadsAvailable(Design design) {
		return areReservedPadsAvailable(design, associatedResource);
	}
	
	/**
	 * Returns if the reserved pads of this component are available or not.
	 * 
	 * <p>A reserved pad is available if the pad exists in the pad layout 
	 *    and is free regarding the current design.</p>
	 *    
	 * @param design The design where to check if pads are available.
	 * @param componentResource The component resource to use in the search of available reserved pads.
	 *  
	 * @return {@code true} if the pads are available, {@code false} otherwise.
	 */
	boolean areReservedPadsAvailable(Design design, ComponentResource componentResource) {
		// With no design, no reserved pads, no resource, or a resource without reserved pad
		// resources, the pads count as available.
		if (design == null) return true;
		if (!hasReservedPads() || componentResource == null) return true;
		if (!componentResource.hasReservedPadResources()) return true;
		// On LGA layouts the pad layout check is skipped and only clashes with other components
		// are checked.
		if (!design.getDesignLayout().isLGA()) {
			for (ReservedPad rp : getActiveReservedPads()) {
				for (ReservedPadResource rpr : componentResource.getReservedPads()) {
					// IDs are compared exactly here, not ignoring case as in the lookups.
					if (rp.getID().equals(rpr.getID())) {
						if (!design.getPadLayout().isPadAvailable(rpr.getPad(), design.getDesignLayout()))
							return false;
						// Only the first matching reserved pad resource is checked.
						break;
					}
				}
			}
		}
		return areReservedPadsFree(design, componentResource);
	}
	
	/**
	 * Returns whether the reserved pads of the component resource are available or not.
	 * 
	 * @param design The design.
	 * @param componentResource The component resource to check reserved pads.
	 * 
	 * @return {@code true} if there are available reserved pads, {@code false} otherwise.
	 */
	boolean areReservedPadsFree(Design design, ComponentResource componentResource) {
		// A clash occurs when another component has an enabled reserved pad whose ID maps, in the
		// candidate resource, to the same pad, and this component also has an enabled reserved pad
		// on that pad.
		for (Component comp : design.getComponents()) {
			// Skipping uses equals, not identity, so a different component with the same ID, name,
			// platforms and label is also skipped.
			if (equals(comp)) continue;
			List<ReservedPad> reservedPads = comp.getReservedPads();
			if (reservedPads == null) continue;
		
			for (ReservedPad pad : reservedPads) {
				if (!pad.isEnabled()) continue;
				ReservedPadResource rpr = componentResource.getReservedPadResource(pad.getID());
				if (rpr == null || !rpr.getPad().equals(pad.getPad())) continue;
				ReservedPad rp = getReservedPadByPad(rpr.getPad());
				if (rp == null) continue;
				if (rp.isEnabled()) return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the index of the component in the design component list.
	 * 
	 * @return The index of the component in the design component list, {@code -1} if this component does not have any design associated.
	 */
	public int getIndex() {
		// A component outside a design has index -1.
		if (design == null) return -1;
		return design.getComponentIndex(this);
	}
	
	/**
	 * Returns whether if the component has required components or not.
	 * 
	 * @return {@code true} if the component has required components, {@code false} otherwise.
	 */
	public boolean hasRequiredComponents() {
		if (!hasDependences()) return false;
		Dependence dependence;
		for (Iterator<Dependence> iterator = dependences.iterator(); iterator.hasNext();) {
			dependence = iterator.next();
			if (dependence.getConditionType() == DependenceConditionType.DEPENDS_ON_COMPONENT_EXISTENCE)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the list of required components for this component.
	 * 
	 * @return List of component IDs required by this component, {@code null} if it does not have any.
	 */
	public List<String> getRequiredComponents() {
		// The result is null rather than an empty list when no component existence dependence
		// exists.
		if (!hasRequiredComponents()) return null;
		List<String> requiredComponents = new ArrayList<String>();
		for (Dependence dependence : dependences) {
			if (dependence.getConditionType() == DependenceConditionType.DEPENDS_ON_COMPONENT_EXISTENCE) {
				// Each required ID appears once, in the order of its first dependence.
				if (!requiredComponents.contains(dependence.getDependentElementID()))
					requiredComponents.add(dependence.getDependentElementID());
			}
		}
		return requiredComponents;
	}
	
	/**
	 * Returns component error message.
	 * 
	 * @return The error message.
	 */
	String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Resets this component to the default values for all the settings.
	 * 
	 * @param designResolverListener The design resolver listener.
	 * 
	 * @throws NullPointerException If {@code designResolverListener == null}.
	 * @throws NoFreePadsException If there are not any free pads available to
	 * 		                       calculate the design solution.
	 */
	public void resetToDefaults(IDesignResolverListener designResolverListener) throws ResolveDesignException, UserAbortedOperationException, NoFreePadsException {
		if (designResolverListener == null)
			throw new NullPointerException("Design resolver listener to add cannot be null.");
		// With no settings there is nothing to reset and no resolve happens.
		if (!hasSettings()) return;
		HashMap<String, String> oldSettingValues = new HashMap<String, String>();
		// Set to default the value of all settings of this component.
		for (ComponentSetting setting : getSettings()) {
			// Old values are keyed by setting ID, so they can be put back if the resolve fails or
			// is cancelled.
			oldSettingValues.put(setting.getID(), setting.getValue());
			setting.setValueWithoutValidation(setting.getDefaultValue());
		}
		// If the changes make the design invalid, solve it.
		if (!design.isDesignValid()) {
			try {
				if (!design.getDesignResolver().resolveModifyComponent(this, designResolverListener)) {
					// Undo the changes if the solution could not be calculated.
					for (ComponentSetting setting : getSettings())
						setting.setValueWithoutValidation(oldSettingValues.get(setting.getID()));
					throw new ResolveDesignException("No valid design solution found in order to reset component to defaults.");
				}
			} catch (UserAbortedOperationException | NoFreePadsException e) {
				for (ComponentSetting setting : getSettings())
					setting.setValueWithoutValidation(oldSettingValues.get(setting.getID()));
				throw e;
			}
		}
	}
	
	/**
	 * Changes the visibility status of the settings, IOmuxes and reserved pads
	 * of this component depending on the corresponding dependences.
	 */
	void applyComponentDependences() {
		if (hasSettings()) {
			ComponentSetting setting;
			for (Iterator<ComponentSetting> iterator = getSettings().iterator(); iterator.hasNext();) {
				setting = iterator.next();
				setting.applySettingDependences();
			}
		}
		if (hasIOMuxes()) {
			IOMux iomux;
			for (Iterator<IOMux> iterator = iomuxes.iterator(); iterator.hasNext();) {
				iomux = iterator.next();
				iomux.applyDependences();
			}
		}
		if (hasReservedPads()) {
			ReservedPad reservedPad;
			for (Iterator<ReservedPad> iterator = reservedPads.iterator(); iterator.hasNext();) {
				reservedPad = iterator.next();
				reservedPad.applyDependences();
			}
		}
	}
	
	/**
	 * Associates dependence elements (settings and components) to their corresponding dependences. 
	 * 
	 * <p><b>Note:</b> This should be called once after unmarshalling component 
	 * 	              dependences, instead of trying to get the association dynamically.</p>
	 */
	void associateComponentDependences() {
		if (hasDependences()) {
			for (Dependence dependence : dependences) {
				// Existing links are kept. Otherwise the first component with the ID is used, and
				// IDs with no match stay unlinked.
				if (dependence.getAssociatedComponent() == null) {
					List<Component> possibleComponents = design.getComponentsByID(dependence.getDependentElementID());
					if (possibleComponents == null || possibleComponents.size() == 0) continue;
					dependence.setAssociatedComponent(possibleComponents.get(0));
				}
			}
		}
		if (hasSettings()) {
			ComponentSetting setting;
			for (Iterator<ComponentSetting> iterator = getSettings().iterator(); iterator.hasNext();) {
				setting = iterator.next();
				setting.associateDependences();
			}
		}
		if (hasIOMuxes()) {
			IOMux iomux;
			for (Iterator<IOMux> iterator = iomuxes.iterator(); iterator.hasNext();) {
				iomux = iterator.next();
				iomux.associateDependences();
			}
		}
		if (hasReservedPads()) {
			ReservedPad reservedPad;
			for (Iterator<ReservedPad> iterator = reservedPads.iterator(); iterator.hasNext();) {
				reservedPad = iterator.next();
				reservedPad.associateDependences();
			}
		}
	}
	
	/**
	 * Sets the timestamp of this component.
	 * 
	 * @param timestamp The timestamp of this component.
	 */
	void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * Returns the timestamp of this component.
	 * 
	 * @return The timestamp of this component.
	 */
	long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Applies the component solution to this component.
	 * 
	 * @param componentSolution The solution to apply.
	 */
	void applyComponentSolution(ComponentSolution componentSolution) {
		// A null solution leaves the component untouched. Any other solution first drops the
		// current resource, so a solution without a resource leaves the component unassociated.
		if (componentSolution == null) return;
		// Remove any associated resource.
		removeAssociatedResource();
		// If the component solution does not have resource configuration,
		// no further processing is needed.
		if (componentSolution.getResourceName() == null || 
			componentSolution.getResourceType() == null) return;
		// Associate the corresponding resource from the design resources.
		setAssociatedResourceWithoutResolve(
				design.getComponentResource(componentSolution.getResourceName(), componentSolution.getResourceType()));
		// Set the resource lock state defined in the solution for the component.
		setResourceLocked(componentSolution.isResourceLocked());
		
		// Component resource has been properly changed. Apply the template configuration
		// defined in the component solution.
		
		// If the component solution does not have template configuration,
		// no further processing is needed.
		if (componentSolution.getIOMuxTemplateID() == null) return;
		// Associate the corresponding template from the component resource templates.
		IOMuxTemplate iomuxTemplate = associatedResource.getIOMuxTemplate(componentSolution.getIOMuxTemplateID());
		// An unknown template ID stops here. The resource and its lock from the solution stay
		// applied.
		if (iomuxTemplate == null) return;
		// Set the template as active without design resolution as the design will be 
		// resolved once the changes have been applied.
		setActiveIOMuxTemplateWithoutResolve(iomuxTemplate);
		// Set the template lock state defined in the solution for the component.
		setIOMuxTemplateLocked(componentSolution.isIOMuxTemplateLocked());
		
		// Component template has been properly changed. Apply the IOmuxes configuration
		// defined in the component solution.
		
		// If the component solution does not have IOmux configuration,
		// no further processing is needed.
		if (!componentSolution.hasIOMuxSolutions()) return;
		IOMuxSolution iomuxSolution;
		IOMuxResource iomuxResource;
		// All IOmuxes are visited, enabled or not. An IOmux without an associated resource still
		// gets the lock state from its solution.
		for (IOMux iomux : iomuxes) {
			// Get the IOmux solution for the current IOmux.
			iomuxSolution = componentSolution.getIOMuxSolution(iomux.getID());
			// Check if there is IOmux solution defined for the current IOmux.
			if (iomuxSolution == null) continue;
			// If the configuration of the IOmux is going to overwritten,
			// apply IOmux solution to the current IOmux.
			iomuxResource = iomux.getAssociatedIOMuxResource();
			// For the IOmux resource associate the configuration with 
			// the same pad defined in the solution.
			if (iomuxResource != null)
				iomuxResource.setIOMuxConfiguration(iomuxResource.getIOMuxConfigurationFromPad(iomuxSolution.getPad()));
			// Whether or not the IOmux resource had configuration, after applying
			// the IOmux solution, it has the same as in the solution.
			iomux.setLocked(iomuxSolution.isIOMuxLocked());
		}
	}
	
	/**
	 * Clones this component.
	 * 
	 * @return The clone of this component.
	 * 
	 * @throws CloneNotSupportedException If this object does not implement the Cloneable interface.
	 */
	Component cloneComponent() throws CloneNotSupportedException {
		// Clone is a shallow copy; the component resource or design should not be copied.
		Component clonedComponent = (Component)super.clone();
		// super.clone copies fields only, so settings, dependences, IOmuxes and reserved pads are
		// cloned one by one and bound to the clone. The compatible platform and device tree hint
		// lists stay shared with the original.
		if (this.hasSettings()) {
			// Clone the component settings.
			List<ComponentSetting> clonedSettings = new ArrayList<ComponentSetting>();
			for (ComponentSetting setting: getSettings()) {
				clonedSettings.add(setting.clone(clonedComponent));
			}
			// setSettings also sets each cloned setting's component to the clone.
			clonedComponent.setSettings(clonedSettings);
		}
		if (hasDependences()) {
			// Clone the component dependences.
			List<Dependence> clonedDependences = new ArrayList<Dependence>();
			for (Dependence dependence : dependences) {
				clonedDependences.add(dependence.clone(clonedComponent));
			}
			clonedComponent.setDependences(clonedDependences);
		}
		if (hasIOMuxes()) {
			// Clone the component IOmuxes.
			List<IOMux> clonedIOMuxes = new ArrayList<IOMux>();
			for (IOMux iomux: iomuxes) {
				clonedIOMuxes.add(iomux.clone(clonedComponent));
			}
			clonedComponent.setIOMuxes(clonedIOMuxes);
		}
		if (hasReservedPads()) {
			// Clone the component reserved pads.
			List<ReservedPad> clonedReservedPads = new ArrayList<ReservedPad>();
			for (ReservedPad reservedPad : reservedPads) {
				clonedReservedPads.add(reservedPad.clone(clonedComponent));
			}
			clonedComponent.setReservedPads(clonedReservedPads);
		}
		// Clear the following attributes as they will be set when the component is
		// associated to a design:
		// associated component resource (only the clone's link is dropped; the resource stays with the original)
		clonedComponent.associatedResource = null;
		// assigned design
		clonedComponent.setDesign(null);
		// set timestamp
		clonedComponent.setTimestamp(new Date().getTime());
		return clonedComponent;
	}

	/**
	 * Prepares the settings of this component for compatibility.
	 */
	public void prepareSettingsForCompatibility() {
		prepareSettingsForCompatibility(false);
	}
	
	/**
	 * Prepares the settings of this component for compatibility.
	 * 
	 * @param strictCompatibility Whether or not strict compatibility is applied.
	 */
	public void prepareSettingsForCompatibility(boolean strictCompatibility) {
		if (!hasSettings()) return;
		for (ComponentSetting setting : settings) {
			// This requires the component to belong to a design.
			getDesign().getCompatibilityManager().prepareSettingForCompatibility(setting, strictCompatibility);
		}
	}
	
	/**
	 * Called when the component compatible platforms list changes.
	 * <p>
	 * Prepares the settings of this component for compatibility.
	 * </p>
	 */
	public void compatiblePlatformsChanged() {
		prepareSettingsForCompatibility();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(id);
		if (label != null)
			sb.append(" - Label: " + label);
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Component)) 
			return false;
		Component componentToCompare = (Component)obj;
		// IDs, names and labels compare ignoring case, and the compatible platform lists must be
		// equal. Two components with null labels are equal when the rest matches.
		if (componentToCompare.getID().equalsIgnoreCase(id) && 
			componentToCompare.getName().equalsIgnoreCase(name)) {
			if (!componentToCompare.getCompatiblePlatforms().equals(compatiblePlatforms))
				return false;
			if (this.label != null) 
				return this.label.equalsIgnoreCase(componentToCompare.getLabel());
			else if (componentToCompare.getLabel() == null)
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes ignore case, as equals does. For example, id "A" (hash 97) and name "B" (hash 98)
		// with no label give 66 + 31*97 + 31*98 = 6111. Sums wrap on int overflow.
		int result = HASH_SEED;
		result += 31 * id.toLowerCase(Locale.ROOT).hashCode();
		result += 31 * name.toLowerCase(Locale.ROOT).hashCode();
		if (label != null)
			result += 31 * label.toLowerCase(Locale.ROOT).hashCode();
		return result;
	}

	/**
	 * Returns whether the specified component belongs to an STM platform or not.
	 * 
	 * @param component The component.
	 * 
	 * @return {@code true} if the component belongs to an STM platform, {@code false} otherwise.
	 */
	public static boolean belongsToSTMPlatform(Component component) {
		// True when at least one listed platform is an STM platform.
		return component.getCompatiblePlatforms().stream().anyMatch(platform -> platform.getPlatform().isSTMPlatform());
	}

	/**
	 * Sets whether this component compatibility with the platform should be ignored or not.
	 *
	 * @param ignoreCompatibility {@code true} to ignore this component compatibility, {@code false} to take it into account.
	 */
	public void setIgnoreCompatibility(boolean ignoreCompatibility) {
		this.ignoreCompatibility = ignoreCompatibility;
	}
	
	/**
	 * Returns whether this component compatibility with the platform should be ignored or not.
	 *
	 * @return {@code true} to ignore this component compatibility, {@code false} to take it into account.
	 */
	public boolean getIgnoreCompatibility() {
		return ignoreCompatibility;
	}

	/**
	 * Activate the IOmux with the specified id by resolving the associated
	 * configuration dependences.
	 *
	 * @param id The IOmux identifier.
	 */
	public void activateIOMux(String id) {
		IOMux iomux = getIOMux(id);
		if (iomux == null) return;
		// An IOmux that is already enabled, or has no dependences, is left as it is.
		if (iomux.isEnabled()) return;
		List<Dependence> iomuxDependences = iomux.getDependences();
		if (iomuxDependences == null || iomuxDependences.isEmpty()) return;
		for (Dependence dependence : iomuxDependences) {
			// Only dependences whose condition is not yet met are resolved.
			if (dependence.matchesDependenceCondition()) continue;
			resolveDependence(dependence);
		}
	}

	/**
	 * Resolves all setting dependences.
	 *
	 * @param setting The setting whose dependences are resolved.
	 */
	private void resolveSettingDependences(ComponentSetting setting) {
		List<Dependence> settingDependences = setting.getDependences();
		if (settingDependences == null || settingDependences.isEmpty()) return;
		for (Dependence settingDependence : settingDependences) {
			if (settingDependence.matchesDependenceCondition()) continue;
			resolveDependence(settingDependence);
		}
	}

	/**
	 * Resolve the specified dependence depending on its type.
	 *
	 * @param dependence The dependence to be resolved.
	 */
	private void resolveDependence(Dependence dependence) {
		ComponentSetting associatedSetting = dependence.getAssociatedSetting();
		switch(dependence.getConditionType()) {
			case DEPENDS_ON_SETTING_VALUE:
				resolveSetSettingValueDependence(associatedSetting, dependence.expression);
				break;
			case DEPENDS_ON_SETTING_ENABLE:
				// An enable condition is handled by resolving the dependences of the associated
				// setting itself.
				resolveSettingDependences(associatedSetting);
				break;
			default:
				break;
		}
	}

	/**
	 * Resolve the specified 'Set setting value' dependence.
	 *
	 * @param setting The associated component setting.
	 * @param settingValue The value to be set.
	 */
	private void resolveSetSettingValueDependence(ComponentSetting setting, String settingValue) {
		// The setting's own dependences are resolved before its value is set.
		resolveSettingDependences(setting);
		// The expression may list alternatives separated by '|'. The default value is kept if it
		// is one of them, otherwise the first is used. For example, with "LOW | HIGH", a default
		// of "HIGH" sets "HIGH" and a default of "MID" sets "LOW".
		String[] possibleValidValues = settingValue.split("\\|");
		for (int i = 0; i < possibleValidValues.length; i++) {
			if (possibleValidValues[i].trim().equals(setting.getDefaultValue())) {
				setting.setValueWithoutValidation(possibleValidValues[i].trim());
				return;
			}
		}
		setting.setValueWithoutValidation(possibleValidValues[0].trim());
	}
}
