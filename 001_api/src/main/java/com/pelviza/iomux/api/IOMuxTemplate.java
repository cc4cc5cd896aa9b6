package com.pelviza.iomux.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class represents a Template for a {@link ComponentResource} from the <b>IOMuxLibrary</b> resource
 * library of the application.
 * 
 * <p>The template encapsulates all the information that can be configured in the 
 * {@link IOMuxResource IOMux Resources} that are grouped in the Component Resource. See
 * {@link IOMuxResource} and {@link IOMuxConfiguration}.</p>
 * 
 *
 */
public class IOMuxTemplate implements Cloneable {
	
	// Constants.
	private static final int HASH_SEED = 66;
	
	/**
	 * Name to use for the default template.
	 */
	public static final String DEFAULT_NAME = "Default";
	
	// Variables.
	private String id;
	/**
	 * Stays "Default" until setName is called, and toString shows this value.
	 */
	private String name = DEFAULT_NAME;
	private ComponentResource ownerResource;
	/**
	 * Null until the first addIOMuxResource or setIOMuxResources call, so readers go through
	 * hasIOMuxResources or a null check.
	 */
	private List<IOMuxResource> iomuxResources;

	/**
	 * Creates an IOMux Template with the given ID.
	 * 
	 * <p>The IOMux Template has access to the whole information of the
	 * IOMux resources configuration. It groups all the IOMux resources
	 * and configurations that conform the whole Component Resource, and provides
	 * multiple methods for their management.</p>
	 * 
	 * @param id Template ID for the new IOMux Template.
	 * @param ownerResource The Component Resource that owns the IOMux Template.
	 * 
	 */
	IOMuxTemplate(String id, ComponentResource ownerResource) {
		this.id = id;
		this.ownerResource = ownerResource;
	}
	
	/**
	 * Return the ID of the IOMux Template.
	 * 
	 * @return The Template ID of the IOMux Template.
	 */
	public String getID() {
		return this.id;
	}
	
	/**
	 * Sets the name of the IOMux Template.
	 * 
	 * @param name IOMux Template name.
	 */
	void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the name of the IOMux Template.
	 * 
	 * @return The name of the IOMux Template.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Returns whether the IOMux Template has any IOMux configuration element or not.
	 * 
	 * @return {@code true} if the IOMux Template has any IOMux Configuration, {@code false} otherwise.
	 */
	public boolean hasIOMuxResources() {
		// A null list and an empty list both count as having no resources.
		if (this.iomuxResources != null && this.iomuxResources.size() > 0)
			return true;
		return false;
	}
	
	/**
	 * Returns whether the IOMux Template is compatible with its owner
	 * Component Resource given.
	 * 
	 * <p>To consider the IOMux Template compatible with the Component Resource 
	 * the IOMux Template must have an IOMux Resource for every IOMux of the
	 * Component Resource active IOMuxes and this IOMux Resource must have
	 * at least one IOMux Configuration.</p>
	 * 
	 * <p>Moreover, if {@code checkCompatibilityBetweenPlatforms} flag is 
	 * {@code true}, a check on the {@link PlatformsCompatibilityManager} will
	 * be done to make sure that the IOMux Template is compatible with the 
	 * owner Platform.</p>
	 * 
	 * @param component The component to check compatibility against.
	 * @param checkCompatibilityBetweenPlatforms {@code true} to perform a check on the
	 * 		PlatformsCompatibilityManager.
	 * 
	 * @return {@code true} if the IOMux Template is compatible with the Component, 
	 * 		{@code false} otherwise.
	 */
	boolean isTemplateCompatible(Component component, boolean checkCompatibilityBetweenPlatforms) {
		if (component == null)
			return false;
		// A component without IOMuxes is compatible whatever this template holds, and the platform
		// check is skipped.
		if (!component.hasIOMuxes())
			return true;
		
		List<IOMux> activeIOMuxes = component.getActiveIOMuxes();
		// Only active IOMuxes are checked. Each needs a resource with the same ID, ignoring case,
		// that holds at least one configuration.
		for (IOMux iomux : activeIOMuxes) {
			IOMuxResource iomuxResource = getIOMuxResource(iomux.getID());	
			if (iomuxResource == null)
				return false;
			List<IOMuxConfiguration> iomuxConfigurations = iomuxResource.getIOMuxConfigurations();
			if (iomuxConfigurations == null || iomuxConfigurations.size() == 0)
				return false;
		}
		
		// The platform check runs only after every active IOMux has passed.
		if (checkCompatibilityBetweenPlatforms) {
			if (!component.getDesign().getCompatibilityManager().isTemplateCompatible(this, component))
				return false;
		}
		
		return true;
	}

	/**
	 * Adds the given IOMux Resource to the IOMux Template.
	 * 
	 * @param iomuxResource The IOMux Resource to add.
	 */
	void addIOMuxResource(IOMuxResource iomuxResource) {
		if (this.iomuxResources == null)
			this.iomuxResources = new ArrayList<IOMuxResource>();
		// Duplicates, as judged by IOMuxResource.equals, are dropped without notice.
		if (!this.iomuxResources.contains(iomuxResource))
			this.iomuxResources.add(iomuxResource);
	}

	/**
	 * Removes the IOMux Resource with the given ID.
	 * 
	 * @param id ID of the IOMux Resource to remove.
	 */
	void removeIOMuxResource(String id) {
		if (!this.hasIOMuxResources())
			return;
		// Only the first resource whose ID matches, ignoring case, is removed. The break right
		// after the removal is required, because continuing a for-each loop over a list just
		// modified throws ConcurrentModificationException.
		for (IOMuxResource iomuxResource : this.iomuxResources) {
			if (iomuxResource.getID().equalsIgnoreCase(id)) {
				this.iomuxResources.remove(iomuxResource);
				break;
			}
		}
	}
	
	/**
	 * Removes the given IOMux Resource.
	 * 
	 * @param iomuxResource IOMux Resource to remove.
	 */
	void removeIOMuxResource(IOMuxResource iomuxResource) {
		// Removal goes by ID, so a different instance with the same ID, ignoring case, is removed
		// as well. The argument must not be null.
		this.removeIOMuxResource(iomuxResource.getID());
	}
	
	/*
	 * Removes all the IOMux Resources of the Template.
	 */
	void clearIOMuxResources() {
		if (this.iomuxResources != null)
			this.iomuxResources.clear();
	}
	
	/**
	 * Returns the IOMux Resource with the given IOMux ID.
	 * 
	 * @param id The IOMux Resource ID.
	 * 
	 * @return The IOMux Resource corresponding to the given ID, {@code null} if there
	 * 		is no IOMux Resource with the given ID.
	 */
	public IOMuxResource getIOMuxResource(String id) {
		if (!hasIOMuxResources())
			return null;
		for (IOMuxResource iomuxResource : this.iomuxResources) {
			if (iomuxResource.getID().equalsIgnoreCase(id))
				return iomuxResource;
		}
		return null;
	}
	
	/**
	 * Sets the IOMux Resources to add to the Template.
	 * 
	 * @param iomuxResources The list of IOMux Resources to add to the Template.
	 */
	void setIOMuxResources(List<IOMuxResource> iomuxResources) {
		// The list is kept as given, so later changes by the caller show up here. Null is allowed.
		this.iomuxResources = iomuxResources;
	}
	
	/**
	 * Returns the list of IOMux Resources of the Template.
	 * 
	 * @return The list of IOMux Resources of the Template.
	 */
	public List<IOMuxResource> getIOMuxResources() {
		// Returns the live list, which may be null.
		return this.iomuxResources;
	}
	
	/**
	 * Returns the IOMux Resource that contains a IOMux Configuration with the
	 * given Configuration ID.
	 * 
	 * @param cid The IOMux Configuration ID (CID).
	 * 
	 * @return The IOMux Resource with an IOMux Configuration with the given Configuration ID, 
	 * 		{@code null} if there is no IOMux Resource with the given Configuration ID.
	 */
	public IOMuxResource getIOMuxResourceByCID(String cid) {
		if (!hasIOMuxResources())
			return null;
		for (IOMuxResource resource : this.iomuxResources) {
			// Resources without a CID are skipped, and the CID match ignores case.
			if (resource.getCID() != null && resource.getCID().equalsIgnoreCase(cid))
				return resource;
		}
		return null;
	}
	
	/**
	 * Returns the Component Resource that owns this IOMux Template.
	 * 
	 * @return The Component Resource owner of the IOMux Template.
	 */
	public ComponentResource getComponentResource() {
		return this.ownerResource;
	}
	
	/*
	 * Sets the Component Resource owner of the IOMux Template.
	 */
	void setComponent(ComponentResource componentResource) {
		this.ownerResource = componentResource;
	}
	
	IOMuxTemplate clone(ComponentResource componentResource) throws CloneNotSupportedException {
		// super.clone copies fields shallowly, so the clone shares this template's list until the
		// steps below replace it.
		IOMuxTemplate clonedTemplate = (IOMuxTemplate) super.clone();
		clonedTemplate.setComponent(componentResource);
		
		// Clone the IOMux Resources and assign them to the cloned Template.
		List<IOMuxResource> clonedIOMuxes = new ArrayList<IOMuxResource>();
		// Each resource is cloned with the new template as its owner, so the original resources
		// are never touched. A null list here becomes an empty list in the clone.
		if (this.iomuxResources != null) {
			for (IOMuxResource iomux : this.iomuxResources)
				clonedIOMuxes.add(iomux.clone(clonedTemplate));
		}
		clonedTemplate.setIOMuxResources(clonedIOMuxes);
		
		return clonedTemplate;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IOMuxTemplate))
			return false;
		IOMuxTemplate templateToCompare = (IOMuxTemplate) obj;
		// Equality depends only on the ID, ignoring case; name, owner and resources do not count.
		// The other template's ID must not be null.
		return templateToCompare.getID().equalsIgnoreCase(this.id);
	}
	
	@Override
	public int hashCode() {
		// Only the ID contributes, so the ID must not be null.
		int hc = HASH_SEED;
		hc += this.id.toLowerCase(Locale.ROOT).hashCode();
		return hc;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
}
