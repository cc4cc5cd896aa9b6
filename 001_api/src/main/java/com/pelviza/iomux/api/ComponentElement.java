package com.pelviza.iomux.api;

import com.pelviza.iomux.api.models.CompatiblePlatform;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;

/** 
 * ComponentElement class. Defines a component element of the design.
 * 
 */
public class ComponentElement {
	
	// Variables.
	private Component component;
	/**
	 * Stays null until setLabel or resetLabelValue assigns it.
	 */
	private String label;
	private List<ComponentElementSetting> settings;
	private List<CompatiblePlatform> compatiblePlatforms;
	
	/**
	 * Class constructor.
	 * 
	 * @param component Original component of the design element.
	 */
	ComponentElement(Component component) {
		this.component = component;
		this.settings = new ArrayList<ComponentElementSetting>();
		this.compatiblePlatforms = component.getCompatiblePlatforms();

		// Three passes in order: wrap every setting, associate dependences, then apply them.
		// Wrapping finishes before any association starts, so every setting of this element exists
		// when dependences are linked.
		if (component.hasSettings())
			for (ComponentSetting setting:component.getSettings())
				settings.add(new ComponentElementSetting(setting, this));
		if (hasSettings())
			for (ComponentElementSetting setting:settings)
				setting.associateDependences();
		applyDependences();
	}
	
	/**
	 * Returns this component ID.
	 * 
	 * @return This component ID.
	 */
	public String getID() {
		return component.getID();
	}

	/**
	 * Returns the name of the component.
	 * 
	 * @return Component name.
	 */
	public String getName() {
		return component.getName();
	}
	
	/**
	 * Returns the path of the component icon.
	 * 
	 * @return Component icon path.
	 */
	public String getIconPath() {
		return component.getIconPath();
	}

	/**
	 * Returns the description of the component.
	 * 
	 * @return Component description.
	 */
	public String getDescription() {
		return component.getDescription();
	}
	
	/**
	 * Returns the category of the component.
	 * 
	 * @return Component category.
	 */
	public Category getCategory() {
		return component.getCategory();
	}

	/**
	 * Returns the type of resource requiring the component.
	 * 
	 * @return Component resource type.
	 */
	public String getResourceType() {
		return component.getResourceType();
	}
	
	/**
	 * Returns if the component is unique or not.
	 * 
	 * @return True if the component is unique, false otherwise.
	 */
	public boolean isUnique() {
		return component.isUnique();
	}
	
	/**
	 * Returns the ID of the unique group the component belongs to.
	 * 
	 * @return Unique group the ID of the component belongs to.
	 */
	public String getUniqueGroup() {
		return component.getUniqueGroup();
	}
	
	/**
	 * Returns true if the component is visible, so it can be used by the user.
	 * 
	 * @return True if the component is visible, false otherwise.
	 */
	public boolean isVisible() {
		return component.isVisible();
	}
	
	/**
	 * Returns true if this component is compatible with the design platform. False otherwise.
	 * 
	 * @return True if this component is compatible with the design platform. False otherwise. 
	 */
	public boolean isCompatibleWithDesign() {
		return component.isCompatibleWithDesign();
	}
	
	/**
	 * Returns the compatible platforms of this element.
	 * 
	 * @return List of compatible platforms.
	 */
	public List<CompatiblePlatform> getCompatiblePlatforms() {
		return compatiblePlatforms;
	}
	
	/**
	 * Returns the pattern used to automatically generate the label for this component.
	 * 
	 * @return String with the component label pattern.
	 */
	public String getLabelPattern() {
		return component.getLabelPattern();
	}
	
	/**
	 * Returns the label of the component.
	 * 
	 * @return Component label.
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * Sets the component label.
	 * <p>The provided label can not be null.</p>
	 * 
	 * @param label The label of the component.
	 * @param design Current design.
	 * 
	 * @throws InvalidNameException if the label is already in use.
	 * @throws NullPointerException if the provided label or design are null.
	 */
	public void setLabel(String label, Design design) throws InvalidNameException{
		// Validation throws before assignment, so a rejected label leaves the current one in
		// place.
		validateLabel(label, design);
		this.label = label;
	}
	
	/**
	 * Checks if the component label is valid or not.
	 * <p>The provided label can not be null.</p>
	 * 
	 * @param label The label of the component.
	 * @param design Current design.
	 * 
	 * @throws InvalidNameException if the label is already in use.
	 * @throws NullPointerException if the provided label or design are null.
	 */
	public void validateLabel(String label, Design design) throws InvalidNameException{
		if (label == null)
			throw new NullPointerException("Setting value cannot be null.");
		
		if (design == null)
			throw new NullPointerException("Design cannot be null.");
		
		// A label is rejected whenever the design already returns a component for it.
		if(design.getComponent(label) != null)
			throw new InvalidNameException("A component with label "+ "'" + label + "'" +" already exists in the design.");
	}
	
	/**
	 * Resets the label of this component to the first available (not in use by other components)
	 * label that matches this component label pattern.
	 * 
	 * @param design The IO design.
	 */
	public void resetLabelValue(Design design) {
		// Skips validateLabel and takes whatever label the design reports as free for the pattern.
		label = design.getFirstComponentFreeLabel(getLabelPattern());
	}
	
	/**
	 * Indicates if the component has settings.
	 * 
	 * @return True if the component has settings, false otherwise.
	 */
	public boolean hasSettings() {
		if (settings == null || settings.size() <= 0)
			return false;
		return true;
	}
	
	/**
	 * Indicates if the component has any setting visible to its final user.
	 * 
	 * @return {@code true} if the component has any visible setting.
	 */
	public boolean hasAnyVisibleSetting() {
		if (!hasSettings())
			return false;
		for (ComponentElementSetting setting:getSettings()) {
			if (setting.isVisible())
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the component settings.
	 * 
	 * @return All component settings.
	 */
	public List<ComponentElementSetting> getSettings() {
		return settings;
	}
	
	/**
	 * Applies the settings dependences.
	 */
	public void applyDependences() {
		// Does nothing for a component without settings.
		if (!hasSettings()) return;
		for (ComponentElementSetting setting:settings) {
			setting.applySettingDependences();
		}
	}
	
	/**
	 * Returns the setting with the specified ID.
	 * 
	 * @param id Setting ID.
	 * @return Setting matching the given ID, null if the setting is not found.
	 */
	public ComponentElementSetting getSetting(String id) {
		if (!hasSettings())
			return null;
		for (ComponentElementSetting setting:settings) {
			// IDs match case-insensitively and the first match wins. A null id matches nothing and
			// gives null.
			if (setting.getID().equalsIgnoreCase(id))
				return setting;
		}
		return null;
	}
	
	/**
	 * Returns the original component of the element.
	 * 
	 * @return Original component of the element.
	 */
	protected Component getComponent() {
		return this.component;
	}
	
	@Override
	public String toString() {
		// Formatted as "ID - Name".
		return getID() + " - " + getName();
	}
}
