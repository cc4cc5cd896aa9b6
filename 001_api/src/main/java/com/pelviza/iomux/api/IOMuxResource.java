package com.pelviza.iomux.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Defines all the information and configurations associated with an IOmux
 * resource and its modifiable properties.
 *
 */
public class IOMuxResource implements Cloneable {

	// Variables.
	private List<IOMuxConfiguration> iomuxConfigurations;
	/**
	 * Overwritten with the configuration default on selection when still null, and always on STM
	 * platforms.
	 */
	private String value;
	private String id;
	private String cid;
	private IOMuxTemplate ownerTemplate;
	private IOMuxConfiguration selectedIOMuxConfiguration;

	/**
	 * Class constructor. Instantiates a new {@code IOMuxResource} with the
	 * given parameters.
	 *
	 * @param id The ID of the drop-in resource. Example: "ENET2".
	 * @param ownerTemplate The IOmux template that owns this resource.
	 *
	 * @see IOMuxTemplate
	 *
	 */
	IOMuxResource(String id, IOMuxTemplate ownerTemplate) {
		this.id = id;
		this.ownerTemplate = ownerTemplate;
		// The list is never null afterwards, because setIOMuxConfigurations clears it instead of
		// storing null.
		iomuxConfigurations = new ArrayList<>();
	}

	/**
	 * Returns the ID of this resource. The ID identifies this resource. Example:
	 * "ENET2".
	 *
	 * @return The ID of this resource.
	 *
	 * @see #setCID(String)
	 * @see #getCID()
	 */
	public String getID() {
		return id;
	}

	/**
	 * Sets the CID of this resource. The CID is a colon separated ID
	 * which correspond to the full hierarchy of parents in the resource table
	 * for the current resource.
	 *
	 * For example, a IOmux resource belonging to a drop-in component will have
	 * the ID `CID:IOMUX-ID`. Or for a dynamic component, `CID:dynamic-component-resource-ID:IOMUX-ID`.
	 *
	 * @param cid The CID of this resource. The CID is the full hierarchical ID
	 * separated by colons under which this resource belongs (i.e.: CID:IOMUX-ID).
	 *
	 * @see #getID()
	 * @see #getCID()
	 *
	 */
	void setCID(String cid) {
		this.cid = cid;
	}

	/**
	 * Returns the CID of this resource. The CID is a colon separated ID
	 * which correspond to the full hierarchy of parents in the resource table
	 * for this resource. The CID also uniquely identifies the IOmux resource in
	 * the resource table. For example, a IOmux resource belonging to a drop-in
	 * component will have the ID `CID:IOMUX-ID`. Or for a dynamic component,
	 * `CID:dynamic-component-resource-ID:IOMUX-ID`.
	 *
	 * @return The CID of this resource.
	 *
	 * @see #getID()
	 * @see #setCID(String)
	 *
	 */
	public String getCID() {
		return cid;
	}

	/**
	 * Returns the default value for this IOmux resource.
	 *
	 * @return The default value for this IOmux resource or {@code null} if the
	 * IOmux resource does not have a selected IOmux configuration .
	 *
	 * @see #getSelectedIOMuxConfiguration()
	 * @see IOMuxConfiguration#getDefaultValue()
	 *
	 */
	public String getDefaultValue() {
		if (selectedIOMuxConfiguration == null)
			return null;

		return selectedIOMuxConfiguration.getDefaultValue();
	}

	/**
	 * Returns the MUX macro associated with the current IOmux resource
	 * selected configuration.
	 *
	 * @return The MUX macro or {@code null} if the IOmux resource does not have
	 * a selected IOmux configuration.
	 *
	 * @see #getSelectedIOMuxConfiguration()
	 * @see IOMuxConfiguration#getMuxMacro()
	 *
	 */
	public String getMuxMacro() {
		return getMuxMacro(null);
	}

	/**
	 * Returns the MUX macro associated with the current IOmux resource
	 * selected configuration for the given {@code design}.
	 *
	 * @param design The design that contains the resource.
	 * @return The MUX macro or {@code null} if the IOmux resource does not have
	 * a selected IOmux configuration.
	 *
	 * @see #getSelectedIOMuxConfiguration()
	 * @see IOMuxConfiguration#getMuxMacro(Design)
	 *
	 */
	public String getMuxMacro(Design design) {
		if (selectedIOMuxConfiguration == null)
			return null;

		return selectedIOMuxConfiguration.getMuxMacro(design);
	}

	/**
	 * Returns the pad of the current selected IOmux resource
	 * configuration.
	 *
	 * @return The pad of the selected IOmux resource configuration.
	 *
	 * @see #getSelectedIOMuxConfiguration()
	 *
	 */
	public String getPad() {
		if (selectedIOMuxConfiguration == null)
			return null;

		return selectedIOMuxConfiguration.getPad();
	}

	/**
	 * Sets the IOmux template that this IOmux resource belongs to.
	 *
	 * @param ownerTemplate The owner IOmux template.
	 *
	 * @see {@link #getOwnerIOMuxTemplate()}
	 */
	void setOwnerIOMuxTemplate(IOMuxTemplate ownerTemplate) {
		this.ownerTemplate = ownerTemplate;
	}

	/**
	 * Returns the owner {@link IOMuxTemplate} of this {@link IOMuxResource}.
	 *
	 * @return The owner {@link IOMuxTemplate} of this {@link IOMuxResource}.
	 *
	 * @see {@link #setOwnerIOMuxTemplate(IOMuxTemplate)}
	 */
	public IOMuxTemplate getOwnerIOMuxTemplate() {
		return ownerTemplate;
	}

	/**
	 * Sets the value of this resource.
	 *
	 * The given value will always be taken as a string.
	 *
	 * @param value The new value for this resource.
	 *
	 */
	void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the value of this resource.
	 *
	 * @return The value of this resource.
	 *
	 */
	String getValue() {
		return value;
	}

	/**
	 * Sets the list of possible IOMUX configurations for this resource.
	 *
	 * @param iomuxConfigurations The list of possible IOmux configurations for
	 * 		this resource. If {@code null} all previous IOmux configurations
	 * 		will be removed from the resource.
	 *
	 * @see #getIOMuxConfiguration(String)
	 *
	 */
	void setIOMuxConfigurations(List<IOMuxConfiguration> iomuxConfigurations) {
		// The given list is kept by reference, not copied. Null clears the current list in place,
		// which is visible to anyone holding it.
		if (iomuxConfigurations == null)
			this.iomuxConfigurations.clear();
		else
			this.iomuxConfigurations = iomuxConfigurations;
	}

	/**
	 * Returns the IOmux configuration associated to the given IOmux ID.
	 *
	 * @param iomuxID The IOmux ID used to find the IOmux configuration.
	 *
	 * @return The IOmux configuration associated to the given IOmux ID, or
	 * {@code null} if the ID or the configuration do not exist.
	 *
	 * @see IOMuxConfiguration
	 * @see #setIOMuxConfigurations(List)
	 *
	 */
	IOMuxConfiguration getIOMuxConfiguration(String iomuxID) {
		if (!hasIOMuxConfigurations())
			return null;

		// First match wins; IDs are compared case-insensitively. A null ID matches nothing and
		// gives null.
		for (IOMuxConfiguration iomuxConfiguration : iomuxConfigurations)
			if (iomuxConfiguration.getIOMuxID().equalsIgnoreCase(iomuxID))
				return iomuxConfiguration;

		return null;
	}

	/**
	 * Finds the IOMUX configuration from the given pad
	 *
	 * @param pad The pad  associated with the IOMUX configuration.
	 *
	 * @return The IOMUX configuration associated with the given pad, or
	 * {@code null} if the pad does not exist.
	 *
	 * @see IOMuxConfiguration
	 * @see #setIOMuxConfigurations(List)
	 *
	 */
	IOMuxConfiguration getIOMuxConfigurationFromPad(String pad) {
		if (!hasIOMuxConfigurations())
			return null;

		// First match wins, case-insensitive. Every stored configuration must have a non-null pad.
		for (IOMuxConfiguration iomuxConfiguration : iomuxConfigurations)
			if (iomuxConfiguration.getPad().equalsIgnoreCase(pad))
				return iomuxConfiguration;

		return null;
	}

	/**
	 * Returns the list of all possible IOMUX configurations for this resource.
	 *
	 * The list is always associated with this IOmux resource. Any modification
	 * in the list will cause a modification in this IOmux resource.
	 *
	 * @return The list of all possible IOMUX configurations for this resource
	 * or {@code null} if there are no IOmux configurations associated with this
	 * resource.
	 *
	 * @see IOMuxConfiguration
	 * @see #addIOMuxConfiguration(IOMuxConfiguration)
	 *
	 */
	public List<IOMuxConfiguration> getIOMuxConfigurations() {
		// The live list is returned, and an empty one is reported as null, so callers must check
		// for null.
		if (!hasIOMuxConfigurations())
			return null;

		return iomuxConfigurations;
	}

	/**
	 * Adds the given IOMUX configuration to the list of possible IOMUX
	 * configurations for this resource.
	 *
	 * @param iomuxConfiguration The IOMUX configuration to add.
	 *
	 * @see IOMuxConfiguration
	 * @see #getIOMuxConfigurations()
	 *
	 */
	void addIOMuxConfiguration(IOMuxConfiguration iomuxConfiguration) {
		// Duplicates are detected with IOMuxConfiguration.equals. A configuration differing only
		// in pad index is not added.
		if (!iomuxConfigurations.contains(iomuxConfiguration))
			iomuxConfigurations.add(iomuxConfiguration);
	}

	/**
	 * Returns whether this IOMUX resource has IOMUX configurations.
	 *
	 * @return {@code true} if this resource has IOMUX configurations,
	 * {@code false} otherwise.
	 *
	 */
	public boolean hasIOMuxConfigurations() {

		if (this.iomuxConfigurations != null && this.iomuxConfigurations.size() > 0)
			return true;

		return false;
	}

	/**
	 * Sets the selected IOMUX configuration for this resource.
	 *
	 * The given IOmux configuration will be set as selected configuration only
	 * if this IOmux resource has IOmux configurations.
	 *
	 * @param selectedIOMuxConfiguration The IOmux configuration to set.
	 *
	 * @see IOMuxConfiguration
	 * @see #hasIOMuxConfigurations()
	 * @see #getSelectedIOMuxConfiguration()
	 *
	 */
	void setIOMuxConfiguration(IOMuxConfiguration selectedIOMuxConfiguration) {

		// Ignored silently when there are no configurations. The argument is not checked against
		// the list.
		if (!hasIOMuxConfigurations())
			return;

		// Use the configuration default value when the resource has no value
		// or the platform is an STM platform.
		this.selectedIOMuxConfiguration = selectedIOMuxConfiguration;
		// The owner chain is walked only when a value is already set, because of the
		// short-circuit.
		if (value == null || ownerTemplate.getComponentResource().getAssociatedComponent()
				.getDesign().getPlatform().isSTMPlatform())
			this.value = selectedIOMuxConfiguration.getDefaultValue();
	}

	/**
	 * Returns the selected IOmux configuration of this resource.
	 *
	 * @return The selected IOMUX configuration or {@code null} if no IOmux
	 * configuration has been selected.
	 *
	 * @see IOMuxConfiguration
	 * @see #setIOMuxConfiguration(IOMuxConfiguration)
	 *
	 */
	IOMuxConfiguration getSelectedIOMuxConfiguration() {
		return this.selectedIOMuxConfiguration;
	}

	/**
	 * Returns a clone of this IOMUX resource and the different IOMUX
	 * configurations bound to it.
	 *
	 * @param ownerTemplate The IOmux template that owns the cloned resource.
	 * @return A copy of this IOMUX resource.
	 * @throws CloneNotSupportedException if the resource cannot be cloned.
	 *
	 * @see IOMuxConfiguration
	 * @see #getIOMuxConfigurations()
	 *
	 */
	IOMuxResource clone(IOMuxTemplate ownerTemplate) throws CloneNotSupportedException {

		// super.clone shares the original's configuration list, and the selected configuration
		// still refers to the original's instance.
		IOMuxResource clonedIOMuxResource = (IOMuxResource) super.clone();

		// Create a new clone list of IOMUX configurations for the cloned IOMUX resource
		List<IOMuxConfiguration> clonedIOMuxConfigurations = new ArrayList<IOMuxConfiguration>();
		for (IOMuxConfiguration iomuxConfiguration : iomuxConfigurations) {
			IOMuxConfiguration clonedIOMuxConfiguration = iomuxConfiguration.cloneIOMuxConfiguration();
			clonedIOMuxConfigurations.add(clonedIOMuxConfiguration);
			if (iomuxConfiguration == selectedIOMuxConfiguration)
				clonedIOMuxResource.selectedIOMuxConfiguration = clonedIOMuxConfiguration;
		}
		// Must pass a fresh non-null list; null would clear the list still shared with the
		// original.
		clonedIOMuxResource.setIOMuxConfigurations(clonedIOMuxConfigurations);
		// Set owner IOMUX template
		clonedIOMuxResource.setOwnerIOMuxTemplate(ownerTemplate);

		return clonedIOMuxResource;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The value and the configuration list are left out of both hashCode and equals.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((cid == null) ? 0 : cid.hashCode());
		result = prime * result
				+ ((selectedIOMuxConfiguration == null) ? 0 : selectedIOMuxConfiguration.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof IOMuxResource)) {
			return false;
		}
		IOMuxResource other = (IOMuxResource) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		if (cid == null) {
			if (other.cid != null) {
				return false;
			}
		} else if (!cid.equals(other.cid)) {
			return false;
		}
		if (selectedIOMuxConfiguration == null) {
			if (other.selectedIOMuxConfiguration != null) {
				return false;
			}
		} else if (!selectedIOMuxConfiguration.equals(other.selectedIOMuxConfiguration)) {
			return false;
		}
		return true;
	}
}
