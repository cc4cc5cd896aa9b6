package com.pelviza.iomux.configtool.app.models;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentResource;
import com.pelviza.iomux.api.IOMux;
import com.pelviza.iomux.api.IOMuxTemplate;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.image.Image;

/**
 * This class represents an IOMux pad detailed combination.
 * <p>
 * An IOMux pad default combination is simply an IOMux pad name and its default IOMux line.
 * <p>
 * An IOMux pad detailed combination gathers an IOMux pad name, its line, the IOMux API
 * {@link com.pelviza.iomux.api.IOMux IOMux} object of that line, a 
 * {@link com.pelviza.iomux.api.ComponentResource resource} and a 
 * {@link com.pelviza.iomux.api.IOMuxTemplate IOMux template} in case it uses one.
 * <p>
 * It can also contain an IOMux API {@link com.pelviza.iomux.api.Component Component}.
 */
public class PadCombination {
	
	private String padName;
	
	private String iomuxName;
	private IOMux iomux;

	private String iomuxTemplateName;
	private IOMuxTemplate iomuxTemplate;
	
	private ComponentResource resource;
	private Component component;
	
	private ObjectProperty<Image> iconProperty;
	private StringProperty componentNameProperty;
	private StringProperty resourceNameProperty;
	private StringProperty padLineNameProperty;
	
	/**
	 * Class constructor. Instances a new <tt>PadCombination</tt> object with the given pad name,
	 * IOMux, resource, IOMux template and component.
	 * 
	 * @param padName The pad name to assign.
	 * @param iomux The IOMux to assign.
	 * @param resource The resource to assign.
	 * @param iomuxTemplate The IOmux template to assign (can be {@code null}).
	 * @param component The component to assign.
	 */
	public PadCombination(String padName, IOMux iomux, ComponentResource resource, IOMuxTemplate iomuxTemplate, Component component) {
		// Both constructors need a non-null component and resource, because the component name and
		// resource name are read while the properties are built.
		this.padName = padName;
		this.iomux = iomux;
		this.resource = resource;
		this.iomuxTemplate = iomuxTemplate;
		this.component = component;
		
		// Names are taken from the objects only when present; otherwise they stay null until the
		// name-based constructor sets them.
		if (iomux != null)
			this.iomuxName = iomux.getName();
		
		if (iomuxTemplate != null)
			this.iomuxTemplateName = iomuxTemplate.getName();
		
		// Initialize pad combination properties
		iconProperty = new SimpleObjectProperty<Image>(ImagesBundle.getComponentImage(component));
		componentNameProperty = new SimpleStringProperty(component.getName());
		// Depends on iomuxTemplateName, so the template name must be set before this call.
		resourceNameProperty = new SimpleStringProperty(generateResourceName());
		padLineNameProperty = new SimpleStringProperty(iomuxName);
	}
	
	/**
	 * Class constructor. Instances a new <tt>PadCombination</tt> object with the given pad name,
	 * IOMux name, resource, IOMux template name and component.
	 * 
	 * @param padName The pad name to assign.
	 * @param iomuxName The IOMux name to assign.
	 * @param resource The resource to assign.
	 * @param iomuxTemplateName The IOMux template name to assign.
	 * @param component The component to assign.
	 */
	public PadCombination(String padName, String iomuxName, ComponentResource resource, String iomuxTemplateName, Component component){
		// The casts select the object constructor; with bare nulls both constructors would match
		// and the call would not compile.
		this(padName, (IOMux)null, resource, (IOMuxTemplate)null, component);
		
		// The chained constructor left both names null, so the resource name and line name
		// properties are refreshed below with the given names.
		this.iomuxName = iomuxName;
		this.iomuxTemplateName = iomuxTemplateName;
		
		// Initialize pad combination properties
		resourceNameProperty.set(generateResourceName());
		padLineNameProperty.set(iomuxName);
	}
	
	@Override
	public String toString() {
		// Produces "component - resource - line"; a missing line name is printed as "null".
		return String.format("%s - %s - %s", component.getName(), generateResourceName(), iomuxName);
	}
	
	// Public methods
	
	/**
	 * Gets the pad name.
	 * 
	 * @return The pad name.
	 */
	public String getPadName() {
		return padName;
	}
	
	/**
	 * Gets the {@code IOMux} object.
	 * <p>If this {@code PadCombination} was instanced with the {@code IOMux name}
	 *   this method will return {@code null}.
	 * 
	 * @return The {@code IOMux} object.
	 */
	public IOMux getIomux() {
		return iomux;
	}
	
	/**
	 * Gets the {@code ComponentResource} object.
	 * 
	 * @return The {@code ComponentResource} object.
	 */
	public ComponentResource getResource() {
		return resource;
	}
		
	/**
	 * Gets the {@code IOMuxTemplate} object.
	 * <p>If this {@code PadCombination} was instanced with the {@code IOMux template name}
	 *   this method will return {@code null}.
	 * 
	 * @return The {@code IOMuxTemplate} object.
	 */
	public IOMuxTemplate getIomuxTemplate() {
		return iomuxTemplate;
	}	
	
	/**
	 * Gets the {@code Component} object.
	 * 
	 * @return The {@code Component} object.
	 */
	public Component getComponent() {
		return component;
	}
	
	/**
	 * Gets the icon property of the component associated with this pad combination.
	 * 
	 * @return The icon property of the component associated with this pad combination.
	 */
	public ObjectProperty<Image> iconProperty() {
		return iconProperty;
	}
	
	/**
	 * Gets the name property of the component associated with this pad combination.
	 * 
	 * @return The name property of the component associated with this pad combination.
	 */
	public StringProperty componentNameProperty() {
		return componentNameProperty;
	}
	
	/**
	 * Gets the name property of the resource associated with this pad combination.
	 * 
	 * @return The name property of the resource associated with this pad combination.
	 */
	public StringProperty resourceNameProperty() {
		return resourceNameProperty;
	}
	
	/**
	 * Gets the line name property of the line associated with this pad combination.
	 * 
	 * @return The line name property of the line associated with this pad combination.
	 */
	public StringProperty padLineNameProperty() {
		return padLineNameProperty;
	}
	
	// Private methods
	
	private String generateResourceName() {
		// A null or "Default" template gives the plain resource name. Any other template is
		// appended in brackets, e.g. resource "X" with template "T" gives "X (T)".
		if (iomuxTemplateName == null || iomuxTemplateName.equals("Default"))
			return resource.getName();
		else
			return String.format("%s (%s)", resource.getName(), iomuxTemplateName);
	}
}
