package com.pelviza.iomux.api;

import com.pelviza.iomux.api.models.CompatiblePlatform;
import com.pelviza.iomux.api.models.DesignLayout;

import java.util.HashMap;
import java.util.List;

/**
 * This class represents the Template object, containing information
 * about initial ball-configuration for a specific device.
 * 
 * @see Design
 * @see com.pelviza.iomux.api.models.CompatiblePlatform
 * @see DesignLayout
 */
public class Template {
	
	/** The seed value used to compute the hash code  */
	private static final int BASE_SEED = 17;
	
	/** The unique identifier for template */
	private String id;
	/** The name of this template */
	private String name;
	/** The path where this file is located */
	private String path;
	/** The device tree headers */
	private HashMap<String, String> dtHeaders = new HashMap<String, String>();
	/** The platforms that are compatible with this template */
	private List<CompatiblePlatform> compatiblePlatforms;
	/** The template design layout */
	private DesignLayout designLayout;
	/** Whether the template is visible or not */
	private boolean visible = true;
	
	/**
	 * Template class constructor.
	 * 
	 * @param id The template id.
	 * @param name The template name.
	 * @param path The path to the file.
	 * 
	 * @see String
	 */
	public Template(String id, String name, String path) {
		this.id = id;
		this.name = name;
		this.path = path;
	}
	
	/**
	 * Returns the template id.
	 * 
	 * @return The template id.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Returns the template name.
	 * 
	 * @return The template name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the template path.
	 * 
	 * @return The template path.
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * Adds the given device tree header path for the given kernel version.
	 * <p>If a device tree header was previously associated with that kernel
	 * version, this has not effect.</p>
	 * 
	 * @param kernelVersion the kernel version
	 * @param dtHeader the device tree header path
	 */
	void addDeviceTreeHeader(String kernelVersion, String dtHeader) {
		// The first header registered for a kernel version wins, and later ones for the same
		// version are ignored.
		if (!dtHeaders.containsKey(kernelVersion)) {
			dtHeaders.put(kernelVersion, dtHeader);
		}
	}
	
	/**
	 * Returns the device tree header path for the given kernel version
	 * 
	 * @param kernelVersion the kernel version
	 * 
	 * @return the dtHeader path for the given kernel version
	 */
	public String getDeviceTreeHeader(String kernelVersion) {
		// Null is returned when no header was registered for the given kernel version.
		return dtHeaders.get(kernelVersion);
	}
	
	/**
	 * Checks whether this template should be visible or not.
	 * 
	 * @return true if the template should be visible, false otherwise.
	 */
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Defines whether this template should be visible or not.
	 * 
	 * @param visible true if the template should be visible, false otherwise.
	 */
	void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Returns the platforms that are compatible with this template.
	 * 
	 * @return The platforms that are compatible with this template 
	 */
	public List<CompatiblePlatform> getCompatiblePlatforms() {
		return compatiblePlatforms;
	}

	/**
	 * Sets the platforms that are compatible with this template.
	 * @param compatiblePlatforms the list of compatible platforms
	 */
	public void setCompatiblePlatforms(List<CompatiblePlatform> compatiblePlatforms) {
		this.compatiblePlatforms = compatiblePlatforms;
	}

	/**
	 * Returns this template design's layout.
	 * 
	 * @return This template design's layout (GPIO or matrix)
	 */
	public DesignLayout getDesignLayout() {
		return designLayout;
	}

	/**
	 * Sets this template's design layout.
	 * 
	 * @param designLayout the design layout
	 */
	public void setDesignType(DesignLayout designLayout) {
		this.designLayout = designLayout;
	}

	/**
	 * Returns a string representation of this template.
	 * 
	 * @return A string representation of this template.
	 * 
	 * @see String
	 */
	@Override
	public String toString() {
		return id + " - " + name;
	}
	
	/**
	 * Returns the hash code representation of this template.
	 * 
	 * @return The hash code for this template.
	 */
	@Override
	public int hashCode() {
		// The hash is 17 + 31*h(id) + 31*h(name) + 31*h(path). With field hashes 1, 2 and 3 this
		// gives 17 + 31 + 62 + 93 = 203. Because it is a plain sum, swapping two field values
		// gives the same hash, and int overflow simply wraps. id, name and path must be non-null.
		int hash = BASE_SEED;
		hash += (31 * id.hashCode());
		hash += (31 * name.hashCode());
		hash += (31 * path.hashCode());
		return hash;
	}

	/**
	 * Compares this template with the specified one.
	 * 
	 * @param obj The object to compare with.
	 * 
	 * @return true if the objects are equal, false otherwise.
	 * 
	 * @see Object
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality covers exactly the fields that feed hashCode: id, name and path, compared
		// case-sensitively. Visibility, layout, compatible platforms and headers are ignored.
		if(!(obj instanceof Template)) return false;
		Template compareTemplate = (Template)obj;
		if(compareTemplate.getId().equals(this.getId())
				&& compareTemplate.getName().equals(this.getName())
				&& compareTemplate.getPath().equals(this.getPath())) {
			return true;
		}
		return false;
	}
	
}
