package com.pelviza.iomux.api;

import com.pelviza.iomux.api.models.CompatiblePlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class represents an available resource of a certain component of an
 * existing design in the Configurator.
 * <p>
 * The resource is a representation of what can compose a component. As an
 * example: the component takes devices like power switches, so all adapter pins
 * for power switches are resources for the component.
 * </p>
 * 
 */
public class ComponentResource implements Cloneable {
	// Constants
	private static final int BASE_SEED = 55;
	
	private static final String DEFAULT_IOMUX_TEMPLATE_HINT = "Template";
	private static final String DEFAULT_IOMUX_TEMPLATE_DESCRIPTION = "Select the template to use";
	
	// Variables.
	private String name;
	private String type;
	private String dtName;
	private int index;
	private int defaultIndex;
	
	/**
	 * These defaults apply until the setters replace them.
	 */
	private String iomuxTemplatesHint = DEFAULT_IOMUX_TEMPLATE_HINT;
	private String iomuxTemplatesDescription = DEFAULT_IOMUX_TEMPLATE_DESCRIPTION;
	
	private IOMuxTemplate iomuxTemplate;
	private List<ReservedPadResource> reservedPads;
	private List<IOMuxTemplate> iomuxTemplates;
	private List<CompatiblePlatform> compatiblePlatforms;
	private List<String> compatibleKernelVersions;
	
	private Component associatedComponent;
	
	/**
	 * Class constructor. Instantiates a new <code>ComponentResource</code>
	 * object with the given parameters.
	 * 
	 * @param name
	 *            The name of this resource.
	 * @param type
	 *            The type of this resource.
	 * @param index
	 *            The index of this resource.
	 */
	ComponentResource(String type, String name, int index) {
		// Arguments come as type first, then name.
		this.type = type;
		this.name = name;
		this.index = index;
	}

	/**
	 * Returns the resource name.
	 * 
	 * @return The name of this component resource.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the resource type.
	 * 
	 * @return The type of this component resource.
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * Returns the index that this resource is associated to.<br>
	 * <br>
	 * As an example: a component may take three power switches and four serial
	 * ports. In that case, the first device of type power switch would be
	 * assigned index 0 up to the third assigned index 2.
	 * 
	 * @return The index of this component resource.
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * Sets the default index of this component resource.
	 * 
	 * @param defaultIndex
	 *            The default index of this component resource.
	 */
	void setDefaultIndex(int defaultIndex) {
		this.defaultIndex = defaultIndex;
	}
	
	/**
	 * Returns the default index of this component resource.
	 * 
	 * @return The default index of this component resource.
	 */
	public int getDefaultIndex() {
		return defaultIndex;
	}
	
	/**
	 * Sets the name of this component resource that should appear in the
	 * configuration tree files.
	 * 
	 * @param dtName
	 *            The device tree name of this component resource.
	 */
	void setDtName(String dtName) {
		this.dtName = dtName;
	}
	
	/**
	 * Returns the name of this component resource that appears in the
	 * configuration tree files.
	 * 
	 * @return The device tree name of this component resource.
	 */
	public String getDtName() {
		return dtName;
	}

	/**
	 * Sets the hint for the I/O mux template combo of this resource.
	 * 
	 * @param iomuxTemplatesHint The hint of the I/O mux templates.
	 */
	void setIOMuxTemplatesHint(String iomuxTemplatesHint) {
		this.iomuxTemplatesHint = iomuxTemplatesHint;
	}
	
	/**
	 * Returns the hint for the I/O mux template combo of this resource.
	 * 
	 * @return The hint of the I/O mux templates.
	 */
	public String getIOMuxTemplatesHint() {
		return iomuxTemplatesHint;
	}
	
	/**
	 * Sets the description for the I/O mux template combo of this resource.
	 * 
	 * @param iomuxTemplatesDescription The description of the I/O mux templates.
	 */
	void setIOMuxTemplatesDescription(String iomuxTemplatesDescription) {
		this.iomuxTemplatesDescription = iomuxTemplatesDescription;
	}
	
	/**
	 * Returns the description for the I/O mux template combo of this resource.
	 * 
	 * @return The description of the I/O mux templates.
	 */
	public String getIOMuxTemplatesDescription() {
		return iomuxTemplatesDescription;
	}
	
	/**
	 * Sets the list of compatible platforms for this resource.
	 * 
	 * @param compatiblePlatforms List of compatible platforms for this resource.
	 */
	void setCompatiblePlatforms(List<CompatiblePlatform> compatiblePlatforms) {
		this.compatiblePlatforms = compatiblePlatforms;
	}
	
	/**
	 * Returns all the compatible platform for this resource.
	 * 
	 * @return List of compatible platforms for this resource.
	 */
	public List<CompatiblePlatform> getCompatiblePlatforms() {
		return compatiblePlatforms;
	}
	
	/**
	 * Returns whether a platform is compatible with this resource or not.
	 * 
	 * @param platform The platform to check.
	 * 
	 * @return <code>true</code> if the platform is compatible with this
	 *         resource, <code>false</code> otherwise.
	 */
	public boolean isPlatformCompatible(Platform platform) {
		return isPlatformCompatible(platform, null);
	}
	
	/**
	 * Returns whether a platform variant is compatible with this resource or
	 * not.
	 * 
	 * @param platform
	 *            The platform to check.
	 * @param variant
	 *            The platform variant to check. Can be {@code null} to check
	 *            that the generic platform is compatible regardless of its 
	 *            variants.
	 * 
	 * @return <code>true</code> if the platform variant is compatible with this
	 *         resource, <code>false</code> otherwise.
	 */
	public boolean isPlatformCompatible(Platform platform, PlatformVariant variant) {
		// Compatibility is skipped when the design or the component says to ignore it, or when the
		// component is hidden.
		boolean ignoreCompatibility = (associatedComponent != null && associatedComponent.getDesign() != null && associatedComponent.getDesign().getIgnoreCompatibility())
				|| (associatedComponent != null && (!associatedComponent.isVisible() || associatedComponent.getIgnoreCompatibility()));
		// If no compatibility defined, return true (no compatibility restrictions).
		if (compatiblePlatforms == null || ignoreCompatibility)
			return true;
		// If there is compatibility defined, check if it matches the target platform or variant.
		else {
			for (CompatiblePlatform compPlatform : compatiblePlatforms) {
				// Several entries may name the same platform, so the search continues until one of
				// them holds the requested variant.
				if (compPlatform.getPlatform().equals(platform)) {
					// If the compatible platform matches the target platform 
					// and the platform variant is null, then the platform is
					// compatible with this resource.
					if (variant == null)
						return true;
					
					// Otherwise, the variant must be one of the compatible
					// platform variants.
					PlatformVariant compVariant = compPlatform.getPlatformVariant(variant.getId());
					if (compVariant != null)
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sets the list of compatible Linux kernel versions for this resource (e.g, 3.19.7).
	 * 
	 * @param compatibleKernelVersions The list of kernel versions of this resource
	 */
	void setCompatibleKernelVersions(List<String> compatibleKernelVersions) {
		this.compatibleKernelVersions = compatibleKernelVersions;
	}
	
	/**
	 * Returns all the kernel versions of this resource.
	 * 
	 * @return The list of kernel versions of this resource.
	 */
	public List<String> getCompatibleKernelVersions() {
		return compatibleKernelVersions;
	}
	
	/**
	 * Returns whether the given Linux kernel version is compatible with this resource or not.
	 * 
	 * @param kernelVersion The kernel version to check.
	 *  
	 * @return <code>true</code> if the kernel version is compatible with this resource, <code>false</code> otherwise.
	 */
	public boolean isKernelVersionCompatible(String kernelVersion) {
		// Null or empty means no kernel restriction.
		if (compatibleKernelVersions == null || compatibleKernelVersions.isEmpty())
			return true;
		
		// Exact string match: a list holding "3.19.7" does not accept "3.19" or "3.19.7-rt".
		if (!compatibleKernelVersions.contains(kernelVersion))
			return false;
		
		return true;
	}
	
	/**
	 * Sets the component which uses this resource.
	 * 
	 * @param associatedComponent The component which uses this resource.
	 */
	void setAssociatedComponent(Component associatedComponent) {
		this.associatedComponent = associatedComponent;
	}
	
	/**
	 * Returns the component that is associated to this component resource.
	 * 
	 * @return The component associated to this resource.
	 */
	public Component getAssociatedComponent() {
		return associatedComponent;
	}
	
	/**
	 * Returns whether this resource is used or not.<br>
	 * <br>
	 * Only those resources that are associated to a component are considered
	 * to be in use.
	 * 
	 * @return <code>true</code> if this resource is in use, <code>false</code>
	 *         otherwise.
	 * 
	 * @see #getAssociatedComponent()
	 */
	public boolean isInUse() {
		// Being in use depends only on the associated component, not on having an active template.
		if (associatedComponent != null)
			return true;
		return false;
	}
	
	/**
	 * Sets the list of I/O mux templates associated to this component resource.
	 * 
	 * @param iomuxTemplates
	 *            The list of I/O mux templates for this component resource.
	 * 
	 * @see com.pelviza.iomux.api.IOMuxTemplate
	 */
	void setIOMuxTemplates(List<IOMuxTemplate> iomuxTemplates) {
		this.iomuxTemplates = iomuxTemplates;
	}
	
	/**
	 * Returns the list of I/O mux template associated to this component
	 * resource.
	 * 
	 * @return The list of I/O mux templates for this component resource.
	 * 
	 * @see com.pelviza.iomux.api.IOMuxTemplate
	 */
	public List<IOMuxTemplate> getIOMuxTemplates() {
		return iomuxTemplates;
	}
	
	/**
	 * Returns the I/O mux template with the given identifier.
	 * 
	 * @param id The component template identifier.
	 * 
	 * @return The I/O mux template with the given identifier, {@code null} if 
	 *         it does not exists for this resource.
	 * 
	 * @see com.pelviza.iomux.api.IOMuxTemplate#getID()
	 */
	public IOMuxTemplate getIOMuxTemplate(String id) {
		if (!hasIOMuxTemplates())
			return null;

		for (IOMuxTemplate iomuxTemplate : iomuxTemplates) {
			// Lookup ignores case and returns the first match in list order.
			if (iomuxTemplate.getID().equalsIgnoreCase(id))
				return iomuxTemplate;
		}
		return null;
	}
	
	/**
	 * Returns whether there is at least one compatible I/O mux template for
	 * this resource and the given component, checking the compatibility
	 * between platforms.
	 * 
	 * @param component The component to perform the compatibility check on.
	 * 
	 * @return <code>true</code> if at least one compatible I/O mux template
	 *         exists for this resource and the given component, 
	 *         <code>false</code> otherwise.
	 * 
	 * @see IOMuxTemplate#isTemplateCompatible(Component, boolean)
	 */
	public boolean hasCompatibleIOMuxTemplates(Component component) {
		return hasCompatibleIOMuxTemplates(component, true);
	}
	
	/**
	 * Returns whether there is at least one compatible I/O mux template for
	 * this resource and the given component.
	 * 
	 * @param component      The component to perform the compatibility check
	 *                       on.
	 * @param checkCompatibilityBetweenPlatforms
	 *                       Whether the compatibility between platforms is
	 *                       checked as well.
	 * 
	 * @return {@code true} if at least one compatible I/O mux template exists
	 *         for this resource and the given component, {@code false} 
	 *         otherwise.
	 *         
	 * @see IOMuxTemplate#isTemplateCompatible(Component, boolean)
	 */
	public boolean hasCompatibleIOMuxTemplates(Component component, boolean checkCompatibilityBetweenPlatforms) {
		if (!hasIOMuxTemplates())
			return false;
		
		for (IOMuxTemplate template : iomuxTemplates) {
			if (template.isTemplateCompatible(component, checkCompatibilityBetweenPlatforms))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the list of I/O mux template compatible with this resource and
	 * the given component, checking the compatibility between platforms.
	 * 
	 * @param component The component to perform the compatibility check on.
	 * 
	 * @return The list of compatible I/O mux templates for this resource and
	 *         the given component. Can be empty if no compatible I/O mux
	 *         templates se found.
	 * 
	 * @see IOMuxTemplate#isTemplateCompatible(Component, boolean)
	 */
	public List<IOMuxTemplate> getCompatibleIOMuxTemplates(Component component) {
		return getCompatibleIOMuxTemplates(component, true);
	}
	
	/**
	 * Returns the list of I/O mux template compatible with this resource and the
	 * given component.
	 * 
	 * @param component      The component to check.
	 * @param checkCompatibilityBetweenPlatforms
	 *                       Whether the compatibility between platforms is
	 *                       checked as well.
	 * 
	 * @return The list of compatible I/O mux templates for this resource and
	 *         the given component. Can be empty if no compatible I/O mux
	 *         templates se found.
	 * 
	 * @see IOMuxTemplate#isTemplateCompatible(Component, boolean)
	 */
	public List<IOMuxTemplate> getCompatibleIOMuxTemplates(Component component, boolean checkCompatibilityBetweenPlatforms) {
		List<IOMuxTemplate> compatibleTemplates = new ArrayList<IOMuxTemplate>();
		
		// Always returns a new list, empty rather than null when nothing is compatible. Callers
		// may change it without touching the templates of this resource.
		if (!hasCompatibleIOMuxTemplates(component, checkCompatibilityBetweenPlatforms))
			return compatibleTemplates;
		
		for (IOMuxTemplate template : iomuxTemplates) {
			if (template.isTemplateCompatible(component, checkCompatibilityBetweenPlatforms))
				compatibleTemplates.add(template);
		}
		
		return compatibleTemplates;
	}
	
	/**
	 * Returns whether this resource has I/O mux templates or not.
	 * 
	 * @return <code>true</code> if this resource has I/O mux templates,
	 *         <code>false</code> otherwise.
	 * 
	 * @see #getIOMuxTemplates()
	 */
	public boolean hasIOMuxTemplates() {
		// A null list and an empty list are treated alike, so the lookups built on this return
		// null or false for both.
		if ((iomuxTemplates != null) && (iomuxTemplates.size() > 0))
			return true;
		
		return false;
	}

	/**
	 * Returns whether this resource has an I/O mux template with the given
	 * identifier or not.
	 * 
	 * @param iomuxTemplateID The I/O mux template identifier.
	 * 
	 * @return <code>true</code> if this resource has an I/O mux template with
	 *         the given identifier, <code>false</code> otherwise.
	 *         
	 * @see #getIOMuxTemplates()
	 */
	public boolean hasIOMuxTemplate(String iomuxTemplateID) {
		if (!hasIOMuxTemplates())
			return false;
		
		for (IOMuxTemplate iomuxTemplate : iomuxTemplates) {
			// Unlike getIOMuxTemplate, this comparison is case-sensitive. An ID that differs only
			// in case is found there but reported missing here.
			if (iomuxTemplate.getID().equals(iomuxTemplateID))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Adds the given I/O mux template to this component resource.
	 * 
	 * @param iomuxTemplate The I/O mux template to add.
	 * 
	 * @see com.pelviza.iomux.api.IOMuxTemplate
	 */
	void addIOMuxTemplate(IOMuxTemplate iomuxTemplate) {
		// The list is created on first use, and templates already present by equals are not added
		// again.
		if (iomuxTemplates == null)
			iomuxTemplates = new ArrayList<IOMuxTemplate>();
		
		if (!iomuxTemplates.contains(iomuxTemplate))
			iomuxTemplates.add(iomuxTemplate);
	}
	
	/**
	 * Removes the given I/O mux template from this component resource.
	 * 
	 * @param iomuxTemplate The I/O mux template to remove.
	 * 
	 * @see com.pelviza.iomux.api.IOMuxTemplate
	 */
	void removeIOMuxTemplate(IOMuxTemplate iomuxTemplate) {
		if (!hasIOMuxTemplates())
			return;
		
		// The active template is kept as is, even when it is the one removed.
		if (iomuxTemplates.contains(iomuxTemplate))
			iomuxTemplates.remove(iomuxTemplate);
	}
	
	/**
	 * Sets the given I/O mux template as active for this component resource.
	 * Passing {@code null} as parameter sets it as inactive.
	 * <p>
	 * The active I/O mux template is the one used to perform the I/O mux
	 * configuration of the associated component.
	 * </p>
	 * 
	 * @param iomuxTemplate 
	 *            The I/O mux template to be set as active.
	 * 
	 * @see com.pelviza.iomux.api.IOMuxTemplate
	 */
	void setActiveIOMuxTemplate(IOMuxTemplate iomuxTemplate) {
		this.iomuxTemplate = iomuxTemplate;
	}
	
	/**
	 * Returns the active I/O mux template for this component resource.
	 * 
	 * @return The active I/O mux template of this component resource.
	 * 
	 * @see com.pelviza.iomux.api.IOMuxTemplate
	 */
	IOMuxTemplate getActiveIOMuxTemplate() {
		return iomuxTemplate;
	}
	
	/**
	 * Returns whether this component resource has an active I/O mux template
	 * or not.
	 * 
	 * @return <code>true</code> if an I/O mux template is active,
	 *         <code>false</code> otherwise.
	 */
	boolean hasActiveIOMuxTemplate() {
		if (iomuxTemplate != null)
			return true;
		
		return false;
	}

	/**
	 * Sets the list of reserved pad resources for this component resource.
	 * 
	 * @param reservedPads The list of reserved pad resources.
	 */
	void setReservedPads(List<ReservedPadResource> reservedPads) {
		this.reservedPads = reservedPads;
	}
	
	/**
	 * Returns the list of reserved pad resources of this component resource.
	 * 
	 * @return The list of reserved pad resources.
	 */
	public List<ReservedPadResource> getReservedPads() {
		return reservedPads;
	}
	
	/**
	 * Returns whether this component resource has reserved pads or not.
	 * 
	 * @return <code>true</code> if this component resources has reserved pad
	 *         resources, <code>false</code> otherwise.
	 */
	public boolean hasReservedPadResources() {
		// A null list and an empty list are treated alike, so both pad lookups below return null
		// for either.
		if ((reservedPads != null) && (!reservedPads.isEmpty()))
			return true;
		
		return false;
	}
	
	/**
	 * Returns the reserved pad resource of this component resource with the
	 * given ball/pad name.
	 * 
	 * @param cid The CID (ball/pad name) of the desired reserved pad resource.
	 * 
	 * @return The reserved pad resource.
	 */
	public ReservedPadResource getReservedPadResourceByCID(String cid) {
		if (!hasReservedPadResources())
			return null;

		for (ReservedPadResource ifMod : reservedPads) {
			// CID comparison ignores case; the first match in list order wins.
			if (ifMod.getCID().equalsIgnoreCase(cid))
				return ifMod;
		}
		return null;
	}
	
	/**
	 * Returns the reserved pad resource of this component resource with the
	 * given identifier.
	 * 
	 * @param id 
	 *            The identifier of the desired reserved pad resource.
	 * 
	 * @return The reserved pad resource.
	 */
	public ReservedPadResource getReservedPadResource(String id) {
		if (!hasReservedPadResources())
			return null;

		for (ReservedPadResource ifMod : reservedPads) {
			// ID comparison ignores case; the first match in list order wins.
			if (ifMod.getID().equalsIgnoreCase(id))
				return ifMod;
		}
		return null;
	}
	
	/**
	 * Returns whether every enabled active reserved pad of the given component
	 * has a reserved pad resource with the same identifier in this resource.
	 * 
	 * @param comp The component to check.
	 * 
	 * @return <code>true</code> if all enabled reserved pads are found,
	 *         <code>false</code> otherwise.
	 */
	boolean hasCompatibleReservedPads(Component comp) {
		// Only enabled active pads need a reserved pad resource, matched by exact ID. A component
		// with no enabled active pads is always compatible. reservedPads must be set whenever such
		// a pad exists.
		for (ReservedPad currentReservedPad : comp.getActiveReservedPads()) { 
			if(currentReservedPad.isEnabled())
			{
				boolean resourceFound = false;
				for(ReservedPadResource reservedPadRes : reservedPads){
					if(reservedPadRes.getID().equals(currentReservedPad.getID())){
						resourceFound = true;
						break;
					}
				}
				if(!resourceFound)
				{
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Clones this component resource and populates it with the default values.
	 * 
	 * @return The clone of this component resource.
	 */
	ComponentResource cloneResource() throws CloneNotSupportedException {
		// Object.clone is shallow. Name, type, indices and hint strings are copied, while the
		// compatible platform and kernel version lists stay shared with this resource. Templates
		// and reserved pads are cloned again below against the copy, so the copy owns them.
		ComponentResource clonedResource = (ComponentResource) clone();
		if (hasIOMuxTemplates()) {
			List<IOMuxTemplate> clonedIOMuxTemplates = new ArrayList<IOMuxTemplate>();
			for (IOMuxTemplate iomuxTemplate : iomuxTemplates) {
				clonedIOMuxTemplates.add(iomuxTemplate.clone(clonedResource));
			}
			clonedResource.setIOMuxTemplates(clonedIOMuxTemplates);
		}
		
		// The copy always starts unused and with no active template, whatever the state of this
		// resource.
		clonedResource.setAssociatedComponent(null);
		clonedResource.setActiveIOMuxTemplate(null);
		
		if (hasReservedPadResources()) {
			List<ReservedPadResource> clonedReservedPadResources = new ArrayList<ReservedPadResource>();
			for (ReservedPadResource ifMod : reservedPads) {
				clonedReservedPadResources.add(ifMod.clone(clonedResource));
			}
			clonedResource.setReservedPads(clonedReservedPadResources);
		}
		
		return clonedResource;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return type + " - " + name;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Only type and name feed the hash. This keeps it consistent with equals, since equal
		// resources always share both. Both are weighted by 31, so swapping them gives the same
		// hash: ("a", "b") and ("b", "a") collide.
		return BASE_SEED + 31 * type.hashCode() + 31 * name.hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if ((obj == null) || (!(obj instanceof ComponentResource)))
			return false;
		ComponentResource resourceToCompare = (ComponentResource) obj;
		// Compatible platform lists must be equal as lists (same elements in the same order) or
		// both null. Index, default index and device tree name are not compared. Resources that
		// differ only in those count as equal, including for contains() on lists of resources.
		if(!Objects.equals(resourceToCompare.getCompatiblePlatforms(), compatiblePlatforms))
			return false;
		if(resourceToCompare.getType().equals(type) &&
				resourceToCompare.getName().equals(name))
			return true;
		return false;
	}
}
