package com.pelviza.iomux.api;

import com.pelviza.iomux.api.exceptions.InvalidValueException;
import com.pelviza.iomux.api.exceptions.NoFreePadsException;
import com.pelviza.iomux.api.exceptions.ResolveDesignException;
import com.pelviza.iomux.api.exceptions.UserAbortedOperationException;
import com.pelviza.iomux.api.listeners.IDesignResolverListener;
import com.pelviza.iomux.api.models.ComboValue;
import com.pelviza.iomux.api.models.DependenceConditionType;
import com.pelviza.iomux.api.models.Range;
import com.pelviza.iomux.api.models.SettingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IOMux design component setting class.
 * 
 * <p>This class describes various elements relative to a {@code Component}'s
 * settings. A {@code Component} may contain a list of settings that can be
 * configured according to different setting types. See {@code SettingType}.</p>
 * 
 * @see Component
 * @see SettingType
 */
public class ComponentSetting implements Cloneable {
	
	/* Constants */
	private static final String BOOLEAN_PATTERN = "^([Tt]rue|[Ff]alse)$";
	
	/* Variables */
	private String id;
	private String cid;
	private String name;
	private String description;
	
	private SettingType type;
	
	private String value;
	private String defaultValue;

	private boolean required;
	private boolean visible;
	private boolean enabled;
	
	private boolean ignoreDependences;
	/**
	 * Read by isVisible. When false, it hides the setting regardless of the visible flag.
	 */
	private boolean compatibleWithPlatforms;
	
	private List<ComponentSetting> dependentSettings;
	private List<IOMux> dependentIOMuxes;
	private List<ReservedPad> dependentReservedPads;
	/**
	 * Scratch map of dependent values for rolling back a failed setValue. It is reused and cleared
	 * on every call.
	 */
	private HashMap<String, String> originalValues;
	
	private List<ComboValue> possibleValues;
	/**
	 * When non-null, it takes precedence over possibleValues in getPossibleValues.
	 */
	private List<ComboValue> filteredPossibleValues;
	private List<Dependence> dependences;
	
	private Component component;
	
	private String patternExample;
	private Pattern pattern;
	
	private Range range;
	
	/**
	 * Reported by isCompatibilityRequirement. It is false until set otherwise.
	 */
	private boolean compReq = false;
	
	/**
	 * Constructor.
	 * 
	 * @param id The setting ID.
	 * @param name The setting name.
	 * @param description The setting description.
	 * @param type The setting type. See {@code SettingType}.
	 * 
	 * @see SettingType
	 */
	ComponentSetting(String id, String name, String description,
			SettingType type) {
		
		this.required = true;
		this.visible = true;
		this.enabled = true;
		this.ignoreDependences = false;
		this.compatibleWithPlatforms = true;
		
		this.id = id;
		this.name = name;
		this.description = description;
		this.type = type;
		
	}
	
	/**
	 * Creates a new template setting.
	 * 
	 * @param comp {@code Component} reference.
	 * @param name Name of the new Component setting.
	 * @param description Description of the new Component setting.
	 * 
	 * @return The new template setting.
	 * 
	 * @see Component
	 */
	public static ComponentSetting newTemplateSetting(Component comp, String name, String description){
		// The ID is the enum constant's name, so every template setting gets the same ID.
		ComponentSetting cs = new ComponentSetting(
				SettingType.TEMPLATE_TYPE_SETTING.name(),
				name, description, SettingType.TEMPLATE_TYPE_SETTING);
		
		cs.setComponent(comp);
		
		return cs;
	}
	
	/**
	 * Returns the setting ID.
	 * 
	 * @return The setting ID.
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * Sets the compatibility id for this {@link ComponentSetting}.
	 * 
	 * @param cid Compatibility id.
	 * 
	 * @see #getCID()
	 */
	void setCID(String cid) {
		this.cid = cid;
	}
	
	/**
	 * Returns the compatibility id for this {@link ComponentSetting}.
	 * 
	 * @return The compatibility id for this {@link ComponentSetting}.
	 * 
	 * @see #setCID(String)
	 */
	public String getCID() {
		return this.cid;
	}
	
	/**
	 * Sets whether this setting is required for compatibility with a given platform or not.
	 * <br>By default, this is {@code false}.
	 * 
	 * @param compReq Whether this value is required for compatibility with a given platform.
	 * 
	 * @see #isCompatibilityRequirement()
	 */
	void setCompatibilityRequirement(boolean compReq) {
		this.compReq = compReq;
	}
	
	/**
	 * Returns whether this setting is required for compatibility with a given platform or not.
	 * 
	 * <p>By default, this returns {@code false}.</p>
	 * 
	 * @return {@code true} if this setting is required for compatibility with a given platform, {@code false} otherwise.
	 * 
	 * @see #setCompatibilityRequirement(boolean)
	 */
	public boolean isCompatibilityRequirement() {
		return compReq;
	}
	
	/**
	 * Returns the setting name.
	 * The setting name is the text that is displayed by the application
	 * next to the input field.
	 * 
	 * @return The setting name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the setting description.
	 * The setting description may be used by the application to show
	 * additional information to the user.
	 * 
	 * @return The setting description.
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns the setting type.
	 * The setting type defines how the setting value should be configured
	 * by the user.
	 * 
	 * @return The setting type.
	 * 
	 * @see SettingType
	 */
	public SettingType getType() {
		return type;
	}
	
	/**
	 * Sets the setting value without value validation.
	 * This method forces the setting value. Use this method only if the
	 * {@code setValue(String, IDesignResolverListener)} method throws an
	 * {@code InvalidValueException} and you are sure that the value is valid.
	 * <p>However, this method looks for any dependency to trigger in order
	 * to leave the object in a valid state.</p>
	 * 
	 * @param value The value to be set in the setting.
	 */
	public void setValueWithoutValidation(String value) {
		this.value = value;
		
		if (hasDependentSettings()) {
			for (ComponentSetting dependentSetting : dependentSettings) {
				dependentSetting.applySettingDependences();
			}
		}

		if (hasDependentIOMuxes()) {
			for (IOMux dependentIOMux : dependentIOMuxes) {
				dependentIOMux.applyDependences();
			}
		}
		
		if (hasDependentReservedPads()) {
			for (ReservedPad reservedPad : dependentReservedPads) {
				reservedPad.applyDependences();
			}
		}
	}
	
	/**
	 * Sets the setting value after validation.
	 * This method triggers the setting dependencies.
	 * <p>To set the value without validation, you can use
	 * the {@code setValueWithoutValidation()} method.</p>.
	 * 
	 * <p>This method throws a {@code ResolveDesignException} if
	 * a valid solution is required but a valid one is not found.</p>
	 * 
	 * @param value The value to be set in the setting.
	 * @param designResolverListener {@code IDesignResolverListener} to manage some
	 *                               design resolving events.
	 * 
	 * @throws InvalidValueException If the value is not valid for
	 *         this setting.
	 * @throws ResolveDesignException If a valid solution is required but a valid
	 *         one is not found.
	 * @throws UserAbortedOperationException if a user interaction is required and
	 *         the user aborts the operation.
	 * @throws NoFreePadsException If there are not enough free pads to resolve the design.
	 * 
	 * @see IDesignResolverListener
	 * @see #setValueWithoutValidation(String)
	 */
	public void setValue(String value, IDesignResolverListener designResolverListener)
			throws InvalidValueException, ResolveDesignException, UserAbortedOperationException, NoFreePadsException {
		
		if (value == null) {
			throw new NullPointerException("Setting value cannot be null.");
		}
		if (designResolverListener == null) {
			throw new NullPointerException("Design resolver listener to add cannot be null.");
		}
			
		// Validation runs before anything is saved or changed. An invalid value therefore throws
		// with this setting and its dependents untouched.
		validateSettingValue(value);
		
		// Save the current value.
		String currentValue = this.value;
		// Save dependent settings values.
		saveDependentSettingValues();
		
		setValueWithoutValidation(value);
				
		// Resolve design.
		try {
			// The resolver sees the design with the new value already applied. A false result is
			// turned into a ResolveDesignException so that it takes the same rollback path as the
			// thrown failures.
			if (!component.getDesign().getDesignResolver().resolveModifyComponent(component, designResolverListener)) {
				throw new ResolveDesignException("No valid design solution found in order to change the setting value.");
			}
		} catch (ResolveDesignException e) {
			// Restore last values.
			restoreDependentSettingValues(currentValue);
			throw e;
		} catch (UserAbortedOperationException e) {
			// Restore last values.
			restoreDependentSettingValues(currentValue);
			throw e;
		} catch (NoFreePadsException e) {
			// Restore last values.
			restoreDependentSettingValues(currentValue);
			throw e;
		}
	}
	
	/**
	 * Saves the values of all dependent settings.
	 */
	private void saveDependentSettingValues() {
		if (originalValues == null)
			originalValues = new HashMap<String, String>();
		else
			originalValues.clear();
		
		if (hasDependentSettings()) {
			for (ComponentSetting dependentSetting : dependentSettings) {
				originalValues.put(dependentSetting.getID(), dependentSetting.getValue());
			}
		}
	}
	
	/**
	 * Restores 'originalValues'.
	 * 
	 * @param value The value to set to this {@code ComponentSetting}.
	 */
	private void restoreDependentSettingValues(String value) {
		// Dependents are restored first, then this setting. Restoring this setting re-runs the
		// dependents' rules against the old value, so enabled and visible states, which are not
		// saved, are recomputed. Any value-copy rule may then overwrite a restored dependent
		// value.
		if (hasDependentSettings() && originalValues != null) {
			for (ComponentSetting dependentSetting : dependentSettings) {
				dependentSetting.setValueWithoutValidation(originalValues.get(dependentSetting.getID()));
			}
		}
		
		// This also re-runs IOMux and reserved-pad dependences, so they follow the restored value.
		setValueWithoutValidation(value);
	}
	
	/**
	 * Returns the setting value.
	 * 
	 * @return The setting value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the setting default value.
	 * 
	 * @param defaultValue The setting default value.
	 * 
	 * @see #getDefaultValue()
	 */
	void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
		// An existing value is kept, so a value loaded before the default is set is not
		// overwritten. Only a setting with no value yet takes the default.
		if (value == null) {
			value = defaultValue;
		}
	}
	
	/**
	 * Returns the setting default value.
	 * The setting value can be restored to the default one by calling
	 * {@code ComponentSetting.resetToDefault()}.
	 * 
	 * @return The setting default value.
	 * 
	 * @see #resetToDefault(IDesignResolverListener)
	 */
	public String getDefaultValue(){
		return defaultValue;
	}
	
	
	/**
	 * Sets whether the setting is required.
	 * 
	 * @param required {@code true} if the setting is required,
	 *                 {@code false} otherwise.
	 * 
	 * @see #isRequired()
	 */
	void setRequired(boolean required) {
		this.required = required;
	}
	
	/**
	 * Returns whether this setting is required or not.
	 * 
	 * @return {@code true} if the setting is required,
	 *         {@code false} otherwise.
	 * 
	 * @see #setRequired(boolean)
	 */
	public boolean isRequired() {
		return required;
	}
	
	/**
	 * Sets whether the setting is visible.
	 * 
	 * @param visible {@code true} to make the setting visible,
	 *                {@code false} otherwise.
	 * 
	 * @see #isVisible()
	 */
	void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Returns whether the setting is visible.
	 * 
	 * @return {@code true} if the setting is visible,
	 *         {@code false} otherwise.
	 * 
	 * @see #setVisible(boolean)
	 */
	public boolean isVisible() {
		// A setting marked incompatible with other platforms reports hidden whatever its own
		// visible flag says.
		return (visible && compatibleWithPlatforms);
	}
	
	/**
	 * Returns whether this setting is actually visible or not
	 * disregarding its compatibility with other platforms.
	 * 
	 * @return {@code true} if this setting is actually visible, {@code false} otherwise.
	 */
	boolean isActuallyVisible(){
		// This ignores platform compatibility, unlike isVisible.
		return visible;
	}
	
	/**
	 * Sets whether the setting is enabled.
	 * 
	 * @param enabled {@code true} to enable the setting,
	 *                {@code false} otherwise.
	 * 
	 * @see #isEnabled()
	 */
	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Returns whether the setting is enabled.
	 * 
	 * @return {@code true} if the setting is enabled,
	 *         {@code false} otherwise.
	 * 
	 * @see #setEnabled(boolean)
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Returns whether this setting has the {@code ignoreDependence} flag enabled.
	 * 
	 * <p>When this flag is {@code True}, the dependences of this setting
	 * are not applied. By default this flag is {@code False}.</p>
	 * 
	 * @return {@code True} if this setting has the {@code ignoreDependence} flag to true,
	 *         and {@code False} otherwise.
	 * 
	 * @see #setIgnoreDependences(boolean)
	 */
	public boolean getIgnoreDependences() {
		return ignoreDependences;
	}

	/**
	 * Configures the {@code ignoreDependence} property in this setting.
	 * 
	 * <p>See {@link #getIgnoreDependences()} for more information regarding
	 * this property.</p>
	 * 
	 * @param ignore {@code True} to set the {@code ignoreDependence} parameter,
	 *               {@code False} to clear it.
	 * 
	 * @see #getIgnoreDependences()
	 */
	public void setIgnoreDependences(boolean ignore) {
		ignoreDependences = ignore;
	}

	/**
	 * Sets a list of dependences for this {@link ComponentSetting}.
	 * 
	 * @param dependences The list of dependences.
	 * 
	 * @see #getDependences()
	 */
	void setDependences(List<Dependence> dependences) {
		this.dependences = dependences;
	}
	
	/**
	 * Adds a dependence in this {@link ComponentSetting}.
	 * 
	 * @param dependence The {@link Dependence} to add.
	 * 
	 * @see #getDependences()
	 */
	void addDependence(Dependence dependence) {
		if (dependences == null)
			dependences = new ArrayList<Dependence>();
		
		// Duplicates, as judged by equals, are skipped, so adding the same dependence twice has no
		// effect.
		if (!dependences.contains(dependence))
			dependences.add(dependence);
	}
	
	/**
	 * Returns whether this {@link ComponentSetting} object has dependences or not.
	 * 
	 * @return {@code true} if the {@link ComponentSetting} has dependences, {@code false} otherwise.
	 * 
	 * @see #setDependences(List)
	 * @see #getDependences()
	 */
	boolean hasDependences() {
		if (dependences != null && dependences.size() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns a list of dependences for this {@link ComponentSetting}.
	 * 
	 * @return The list of dependences for this {@link ComponentSetting} or {@code null}.
	 * 
	 * @see #setDependences(List)
	 */
	List<Dependence> getDependences() {
		return dependences;
	}
	
	/**
	 * Sets the setting range.
	 * 
	 * @param range The range to set.
	 * 
	 * @see #getRange()
	 */
	void setRange(String range) {
		// The range string is parsed once here. getRangeString returns the stored form.
		this.range = new Range(range);
	}
	
	/**
	 * Returns whether this setting has a range or not.
	 * 
	 * @return {@code true} if this setting has a range, {@code false} otherwise.
	 */
	public boolean hasRange() {
		if (range != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the range bounds if any, this method does not return the range values.
	 * 
	 * @return The range bounds if any, {@code null} otherwise.
	 * 
	 * @see #getRange()
	 */
	public Range getRange() {
		return range;
	}
	
	/**
	 * Gets the range of this {@link ComponentSetting}.
	 * 
	 * @return The value range of this {@link ComponentSetting}
	 * 
	 * @see #setRange(String)
	 * @see #getRange()
	 */
	public String getRangeString() {
		return range != null ? range.getRange() : null;
	}
	
	/**
	 * Returns {@code true} if this setting has dependent settings or
	 * {@code false} if this setting has not dependent settings.
	 * 
	 * @return {@code true} if this setting has dependent settings or
	 *         {@code false} if this setting has not dependent settings.
	 *         
	 * @see #getDependentSettings()
	 */
	public boolean hasDependentSettings() {
		if (dependentSettings != null && dependentSettings.size() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Adds a dependant setting to this setting.
	 * 
	 * @param dependantSetting The dependant setting to add.
	 * 
	 * @see #getDependentSettings()
	 */
	void addDependentSetting(ComponentSetting dependantSetting) {
		if (dependentSettings == null)
			dependentSettings = new ArrayList<ComponentSetting>();
		
		// A setting is listed once even if added repeatedly, so the cascade reaches it once per
		// change.
		if (!dependentSettings.contains(dependantSetting))
			dependentSettings.add(dependantSetting);
	}
	
	/**
	 * Returns the list of settings that depend on this one.
	 * 
	 * @return The list of settings that depend on this one.<br>
	 *         {@code null} if this setting does not has dependent settings.
	 *         
	 * @see #hasDependentSettings()
	 */
	public List<ComponentSetting> getDependentSettings() {
		return dependentSettings;
	}
	
	/**
	 * Clears the dependent settings list.
	 * 
	 * @see #setDependentSettings(List)
	 */
	void clearDependentSettings() {
		if (dependentSettings != null)
			dependentSettings.clear();
	}
	
	/**
	 * Sets the dependent settings list to this setting.
	 * 
	 * @param dependentSettings The list of dependent settings to set.
	 * 
	 * @see #clearDependentSettings()
	 */
	void setDependentSettings(List<ComponentSetting> dependentSettings) {
		// A null list is ignored here and the current list is kept. The IOMux and reserved-pad
		// setters store null as given.
		if (dependentSettings != null)
			this.dependentSettings = dependentSettings;
	}
	
	/**
	 * Returns {@code true} if this setting has dependent IOMux definitions or
	 * {@code false} if this setting has not dependent IOMux definitions.
	 * 
	 * @return {@code true} if this setting has dependent IOMux definitions or
	 *         {@code false} if this setting has not dependent IOMux definitions.
	 *         
	 * @see #getDependentIOMuxes()
	 * @see #addDependentIOMux(IOMux)
	 */
	public boolean hasDependentIOMuxes() {
		if (dependentIOMuxes != null && dependentIOMuxes.size() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Adds a dependant I/O Mux definition to this setting.
	 * 
	 * @param dependantIOMuxDefinition The dependant IOMux definition to add.
	 * 
	 * @see #getDependentIOMuxes()
	 */
	void addDependentIOMux(IOMux dependantIOMuxDefinition) {
		if (dependentIOMuxes == null)
			dependentIOMuxes = new ArrayList<IOMux>();
		
		if (!dependentIOMuxes.contains(dependantIOMuxDefinition))
			dependentIOMuxes.add(dependantIOMuxDefinition);
	}
	
	/**
	 * Returns the list of I/O Mux definitions that depend on this setting.
	 * 
	 * @return The list of I/O Mux definitions that depend on this setting.<br>
	 *         {@code null} if this setting does not has dependent I/O Mux
	 *         definitions.
	 *         
	 * @see #hasDependentIOMuxes()
	 * @see #addDependentIOMux(IOMux)
	 */
	public List<IOMux> getDependentIOMuxes() {
		return dependentIOMuxes;
	}
	
	/**
	 * Clears the dependent IOMux list.
	 * 
	 * @see #setIOMuxDependences(List)
	 */
	void clearDependentIOMuxes() {
		if (dependentIOMuxes != null)
			dependentIOMuxes.clear();
	}
	
	/**
	 * Sets the dependent IOMux definitions to this setting.
	 * 
	 * @param dependentIOMuxes The list of dependent IOMux definitions to set.
	 * 
	 * @see #clearDependentIOMuxes()
	 */
	void setIOMuxDependences(List<IOMux> dependentIOMuxes) {
		this.dependentIOMuxes = dependentIOMuxes;
	}
	
	/**
	 * Returns {@code true} if this setting has dependent reserved pads and
	 * {@code false} if this setting has not dependent reserved pads.
	 * 
	 * @return {@code true} if this setting has dependent reserved pads and
	 *         {@code false} if this setting has not dependent reserved pads.
	 *         
	 * @see #getDependentReservedPads()
	 * @see #addDependentReservedPad(ReservedPad)
	 */
	public boolean hasDependentReservedPads() {
		if (dependentReservedPads != null && !dependentReservedPads.isEmpty())
			return true;
		else
			return false;
	}
	
	/**
	 * Adds a dependant Reserved Pad to this setting.
	 * 
	 * @param dependantReservedPad The dependant reserved pad to add.
	 * 
	 * @see #getDependentReservedPads()
	 */
	void addDependentReservedPad(ReservedPad dependantReservedPad) {
		if (dependentReservedPads == null)
			dependentReservedPads = new ArrayList<ReservedPad>();
		
		if (!dependentReservedPads.contains(dependantReservedPad))
			dependentReservedPads.add(dependantReservedPad);
	}
	
	/**
	 * Returns the list of reserved pads that depend on this setting.
	 * 
	 * @return The list of reserved pads that depend on this setting.<br>
	 *         {@code null} if this setting does not has dependent reserved pads.
	 *         
	 * @see #hasDependentReservedPads()
	 * @see #addDependentReservedPad(ReservedPad)
	 */
	public List<ReservedPad> getDependentReservedPads() {
		return dependentReservedPads;
	}
	
	/**
	 * Clears the dependent reserved pads list.
	 * 
	 * @see #setReservedPadDependences(List)
	 */
	void clearDependentReservedPads() {
		if (dependentReservedPads != null)
			dependentReservedPads.clear();
	}
	
	/**
	 * Sets the dependent reserved pads to this setting.
	 * 
	 * @param dependentReservedPads The list of dependent reserved pads to set.
	 * 
	 * @see #clearDependentReservedPads()
	 */
	void setReservedPadDependences(List<ReservedPad> dependentReservedPads) {
		this.dependentReservedPads = dependentReservedPads;
	}

	/**
	 * Configures the component this setting belongs to.
	 * 
	 * @param component The component this setting belongs to.
	 * 
	 * @see #getComponent()
	 */
	void setComponent(Component component) {
		this.component = component;
	}
	
	/**
	 * Returns the component this setting belongs to, or {@code null} if the
	 * setting does not belong to any component.
	 * 
	 * @return The component this setting belongs to, or {@code null} if the
	 *         setting does not belong to any component.
	 *         
	 * @see #setComponent(Component)
	 */
	public Component getComponent() {
		return component;
	}
	
	/**
	 * Configures the possible values for this {@link ComponentSetting}.
	 * 
	 * <p>This method is only useful if this setting represents a combobox
	 * made of a set of possible values.</p>
	 * 
	 * @param values The possible values for this {@link ComponentSetting}.
	 * 
	 * @see #getPossibleValues()
	 */
	void setPossibleValues(List<ComboValue> values) {
		this.possibleValues = values;
	}
	
	/**
	 * Returns whether this {@link ComponentSetting} has a set of possible values
	 * for this setting or not.
	 * 
	 * <p>This method is only useful if this setting represents a combobox
	 * made of a set of possible values.</p>
	 * 
	 * @return {@code true} if this {@link ComponentSetting} has a set of possible
	 *            values, {@code false} otherwise.
	 *         
	 * @see #setPossibleValues(List)
	 * @see #getPossibleValues()
	 */
	public boolean hasPossibleValues() {
		List<ComboValue> values = getPossibleValues();
		return (values != null && !values.isEmpty());
	}
	
	/**
	 * Clears the possible values of this {@link ComponentSetting}.
	 * 
	 * @see #setPossibleValues(List)
	 * @see #hasPossibleValues()
	 * @see #getPossibleValues()
	 */
	void clearPossibleValues() {
		if (possibleValues != null)
			possibleValues.clear();
	}
	
	/**
	 * Returns the possible values of this {@link ComponentSetting}.
	 * 
	 * <p>This method is only useful if this setting represents a combobox
	 * made of a set of possible values.</p>
	 * 
	 * @return The possible values of this {@link ComponentSetting}.
	 *         
	 * @see #setPossibleValues(List)
	 * @see #hasPossibleValues()
	 */
	public List<ComboValue> getPossibleValues() {
		// A non-null filtered list replaces the full list, even when it is empty. In that case
		// hasPossibleValues reports false while the full list still has entries.
		return filteredPossibleValues != null ? filteredPossibleValues : possibleValues;
	}
	
	/** 
	 * Returns the possible value that matches the provided compatibility identifier.
	 * 
	 * @param cid Compatibility ID.
	 * 
	 * @return The possible value that matches the provided compatibility identifier, or
	 *         {@code null} if this setting has not possible values or no one matches it.
	 *         
	 * @see ComboValue#getCID()
	 * @see #getPossibleValues()
	 */
	public ComboValue getPossibleValueByCID(String cid) {
		// This lookup searches the unfiltered list, so it finds values hidden by a filter. A null
		// cid throws once the list is non-empty.
		if (possibleValues == null || possibleValues.isEmpty())
			return null;
		
		for (ComboValue value : possibleValues)
			if (cid.equals(value.getCID()))
				return value;
			
		return null;
	}
	
	/**
	 * Returns only the possible values that are required for compatibility with this platform.
	 * 
	 * <p>A possible value may be required by compatibility when it is not present in other platforms.
	 * This is, it is only supported in this given platform.</p>
	 * 
	 * <p>See {@link #isCompatibilityRequirement()} for more information.</p>
	 * 
	 * @return The possible values required for compatibility of the component with a given platform.
	 * If no values are found returns an empty list.
	 * 
	 * @see #getPossibleValues()
	 * @see #isCompatibilityRequirement()
	 */
	public List<ComboValue> getPossibleValuesRequiredForCompatibility(){
		// This also reads the unfiltered list. The result is a new list, never null.
		List<ComboValue> requiredPossibleValues = new ArrayList<ComboValue>();
		
		if (possibleValues == null) 
			return requiredPossibleValues;
		
		for (ComboValue cv : possibleValues) 
			if (cv.isCompatibilityRequirement()) 
				requiredPossibleValues.add(cv);
		
		return requiredPossibleValues;
	}
	
	/**
	 * Sets the setting pattern example.
	 * 
	 * @param patternExample The pattern example to set.
	 * 
	 * @see #getPatternExample()
	 */
	void setPatternExample(String patternExample) {
		this.patternExample = patternExample;
	}
	
	/**
	 * Returns the pattern example as a string.
	 * 
	 * @return The pattern example as a string or {@code null} if the setting
	 *         does not have a pattern.
	 *         
	 * @see #setPatternExample(String)
	 */
	public String getPatternExample() {
		return patternExample;
	}
	
	/**
	 * Sets the setting pattern.
	 * 
	 * @param pattern The pattern to set.
	 * 
	 * @see #getPattern()
	 */
	void setPattern(String pattern) {
		// The regex is compiled once here, and an invalid expression throws PatternSyntaxException
		// at this point rather than during validation.
		this.pattern = Pattern.compile(pattern);
	}
	
	/**
	 * Returns whether the setting has a pattern or not.
	 * 
	 * @return {@code true} if the setting has a pattern, {@code false} otherwise.
	 */
	public boolean hasPattern() {
		// An empty expression counts as no pattern, so text values are not checked.
		if (pattern != null && pattern.pattern().length() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the pattern.
	 * 
	 * @return The pattern.
	 * 
	 * @see #setPattern(String)
	 */
	public Pattern getPattern() {
		return pattern;
	}
	
	
	/**
	 * Validates the given value against this setting.
	 * This method throws an {@code InvalidValueException} if the given value
	 * is not valid for this setting.
	 * 
	 * @param value The value to be validated.
	 * 
	 * @throws InvalidValueException If the value is not valid for
	 *         this setting.
	 */
	public void validateSettingValue(String value)
			throws InvalidValueException {
		validateSettingValue(value, false);
	}
	
	/**
	 * Validates the given value against this setting and inserts
	 * the default value if value of the setting is empty.
	 * 
	 * <p>This method throws an {@code InvalidValueException} if the given value
	 * is not valid for this setting.</p>
	 * 
	 * @param value The value to be validated.
	 * @param isDesignLoading {@code true} if this method is being called while
	 *                        loading a design, {@code false} otherwise.
	 * 
	 * @return {@code true} if value has been inserted correctly,
	 *         {@code false} otherwise.
	 * 
	 * @throws InvalidValueException If the value is not valid for
	 *         this setting.
	 */
	public boolean validateSettingValue(String value, boolean isDesignLoading)
			throws InvalidValueException {
		Matcher match;
		float floatVal;
		int integerVal;
		boolean isValid;
		boolean wasSettingValueOk = true;
		
		// Setting types that carry no value always pass, without null or type checks.
		if (type == SettingType.LABEL_TYPE_SETTING ||
				type == SettingType.SEPARATOR_TYPE_SETTING ||
				type == SettingType.BLANK_SEPARATOR_TYPE_SETTING ||
				type == SettingType.TEMPLATE_TYPE_SETTING)
			return wasSettingValueOk;
		
		if (value == null)
			throw new InvalidValueException("Value cannot be null", value);
		
		// An empty value is accepted as-is for a setting that is not required, but it still goes
		// through the type check below. For example, an empty integer value fails to parse.
		if (required && value.trim().length() == 0) {
			if (!isDesignLoading)
				throw new InvalidValueException("'" + name + "' " +
						"setting value required, please fill it.", value);
			else {
				// While loading, the default replaces the empty value, and the method returns
				// false to report the substitution. The default is still checked by the type
				// switch below.
				value = defaultValue;
				wasSettingValueOk = false;
			}
		}
		
		switch(type) {
		case FLOAT_TYPE_SETTING:
			try {
				// Float.valueOf accepts exponent forms and surrounding whitespace, so "1e3" and "
				// 2.5 " both parse. The range exception thrown inside the try is not a
				// NumberFormatException, so it passes through unchanged.
				floatVal = Float.valueOf(value);
				if (hasRange() && !range.isValueInRange(floatVal))
					throw new InvalidValueException("'" + name + "' " +
							"setting value is out of range, please change it. " +
							range.getRangeHelpString(), value);
			} catch(NumberFormatException e) {
				throw new InvalidValueException("'" + name + "' " +
						"setting value is not a valid float number.", value);
			}
			break;
		case INTEGER_TYPE_SETTING:
			try{
				// Integer.valueOf rejects surrounding whitespace and hex forms but accepts a
				// leading sign. For example, "+5" parses and "0x10" does not.
				integerVal = Integer.valueOf(value);
				if (hasRange() && !range.isValueInRange(integerVal))
					throw new InvalidValueException("'" + name + "' " +
							"setting value is out of range, please change it. " +
							range.getRangeHelpString(), value);
				
			} catch(NumberFormatException e){
				throw new InvalidValueException("'" + name + "' " +
						"setting value is not a valid integer number.", value);
			}
			break;
		case TEXT_TYPE_SETTING:
			if (hasPattern()) {
				// matches() requires the whole value to fit the pattern, not just a substring.
				match = pattern.matcher(value);
				if (!match.matches())
					throw new InvalidValueException("'" + name + "' " +
							"setting value has an invalid format. Please, follow " +
							"this example: " + patternExample, value);
			}
			break;
		case COMBO_TYPE_SETTING:
			isValid = false;
			// The check is case-insensitive and runs against the unfiltered possible values, so an
			// option hidden by a filter still validates.
			for (ComboValue possibleValue : possibleValues){
				if (possibleValue.getValue().equalsIgnoreCase(value)){
					isValid = true;
					break;
				}
			}
			if (!isValid)
				throw new InvalidValueException("'" + name + "' " +
						"setting value is not an available option.", value);
			break;
		case CHECKBOX_TYPE_SETTING:
		case BOOLEAN_TYPE_SETTING:
			// Only the first letter may vary in case: "true", "True", "false" and "False" pass,
			// while "TRUE" fails.
			if(!value.matches(BOOLEAN_PATTERN)){
				throw new InvalidValueException("'" + name + "' " +
						"setting value is not a valid boolean.", value);
			}
			break;
		default:
			break;
		}
		
		// If we are loading a design, set the value of the setting.
		if (isDesignLoading)
			setValueWithoutValidation(value);
		
		return wasSettingValueOk;
	}
	
	/**
	 * Associates every setting this setting depends on with the
	 * corresponding {@link Dependence} of this setting.
	 */
	void associateDependences(){
		if(!hasDependences())
			return;
		
		for(Dependence dependence : dependences){
			// Only conditions that read another setting's value or enabled state need a link to
			// that setting.
			if(dependence.getConditionType() == DependenceConditionType.DEPENDS_ON_SETTING_VALUE
					|| dependence.getConditionType() == DependenceConditionType.DEPENDS_ON_SETTING_ENABLE){
				String settingID = dependence.getDependentElementID();
				// The component must be set before this runs. IDs that match no setting leave the
				// dependence without an associated setting.
				ComponentSetting settingToAssociate = component.getSetting(settingID);
				if(settingToAssociate != null)
					dependence.setAssociatedSetting(settingToAssociate);
			}
		}
	}
	
	/**
	 * Applies the dependences of this {@link ComponentSetting}. This setting
	 * adjusts its enabled state, visibility and value depending on them.
	 */
	void applySettingDependences() {
		// With ignoreDependences set, enabled, visible and value stay exactly as they are, even
		// when the settings this one depends on change.
		if (!hasDependences() || ignoreDependences)
			return;
		
		// Arrays to store dependences.
		List<Dependence> dependences_visible_true = new ArrayList<Dependence>();
		List<Dependence> dependences_visible_false = new ArrayList<Dependence>();
		List<Dependence> dependences_enable_true = new ArrayList<Dependence>();
		List<Dependence> dependences_enable_false = new ArrayList<Dependence>();
		
		// Create arrays for enabled and visible.
		for (Dependence dependence : dependences)
			switch (dependence.getActionType()) {
			case SET_VISIBILE_TRUE:
				dependences_visible_true.add(dependence);
				break;
			case SET_VISIBILE_FALSE:
				dependences_visible_false.add(dependence);
				break;
			case SET_ENABLED_TRUE:
				dependences_enable_true.add(dependence);
				break;
			case SET_ENABLED_FALSE:
				dependences_enable_false.add(dependence);
				break;
			default:
				break;
			}
		
		// Enabling rules are combined with AND, so the setting is enabled only when every one of
		// them matches. For example, with three enabling rules where two match, the setting is
		// disabled.
		if (!dependences_enable_true.isEmpty()) {
			boolean condition = true;
			for (Dependence dependence : dependences_enable_true)
				condition &= dependence.matchesDependenceCondition();
			setEnabled(condition);
		}
		
		// Disabling rules are combined with OR, so any single match disables the setting. They run
		// after the enabling rules. For example, if every enabling rule matches but one disabling
		// rule matches, the setting ends up disabled; if none matches, the enabling result stands.
		if (!dependences_enable_false.isEmpty()) {
			boolean condition = false;
			for (Dependence dependence : dependences_enable_false)
				condition |= dependence.matchesDependenceCondition();
			setEnabled(!condition && (dependences_enable_true.isEmpty() || isEnabled()));
		}
		
		// Visible dependences are applied after the enable dependences.
		if (!dependences_visible_true.isEmpty()) {
			boolean condition = true;
			for (Dependence dependence : dependences_visible_true)
				condition &= dependence.matchesDependenceCondition();
			setVisible(condition);
		}
		
		// As with enabling, hiding rules use OR and run after the showing rules, so a match
		// overrides them.
		if (!dependences_visible_false.isEmpty()) {
			boolean condition = false;
			for (Dependence dependence : dependences_visible_false)
				condition |= dependence.matchesDependenceCondition();
			setVisible(!condition && (dependences_visible_true.isEmpty() || visible));
		}
		
		// Value dependences are applied after the visible and enable dependences.
		for (Dependence dependence : dependences) {
			boolean condition = dependence.matchesDependenceCondition();
			
			if (condition)
				switch (dependence.getActionType()) {
				case COPY_SETTING_VALUE:
					// This relies on associateDependences having linked the source setting.
					// Without that link, getAssociatedSetting has nothing to copy from.
					setValueWithoutValidation(dependence.getAssociatedSetting().getValue());
					break;
				case SET_CUSTOM_VALUE:
					setValueWithoutValidation(dependence.getCustomValue());
					break;
				default:
					break;
				}
		}
	}
	
	/**
	 * Resets the setting value to its default value.
	 * 
	 * <p>This call triggers the setting dependencies.</p>
	 * 
	 * @param designResolverListener {@code IDesignResolverListener} to manage some
	 *                               design resolving events.
	 * 
	 * @throws ResolveDesignException If a valid solution is required but
	 *         a valid one is not found.
	 * @throws UserAbortedOperationException if a user interaction is required and
	 *         the user aborts the operation.
	 * @throws NoFreePadsException If there are not enough free pads to resolve the design.
	 * 
	 * @see #getDefaultValue()
	 */
	public void resetToDefault(IDesignResolverListener designResolverListener)
			throws ResolveDesignException, UserAbortedOperationException, NoFreePadsException {
		if (designResolverListener == null)
			throw new NullPointerException("Design resolver listener to add cannot be null.");
		
		// An invalid default is dropped silently and leaves the current value unchanged, because
		// setValue validates before it modifies anything. A null default reaches setValue and
		// throws NullPointerException.
		try {
			setValue(defaultValue, designResolverListener);
		} catch (InvalidValueException e1) {}
	}
	
	/**
	 * Creates a copy of the current setting.
	 * 
	 * @param comp The component the copy belongs to.
	 * 
	 * @return The copy of the current setting.
	 */
	ComponentSetting clone(Component comp) throws CloneNotSupportedException
    { 
		ComponentSetting clone = (ComponentSetting)super.clone();
		clone.setComponent(comp);
		
		// Clear dependencies in clone.
		clone.dependentSettings = null;
		clone.dependentIOMuxes = null;
		clone.dependentReservedPads = null;

		// Clone all dependencies.
		if (this.hasDependences()){
			// Dependences are rebuilt against the new component and the clone, so the copies refer
			// to the clone and not to this setting.
			List<Dependence> depList = new ArrayList<Dependence>();
			for (Dependence d : this.dependences)
				depList.add(d.clone(comp, clone));
			
			clone.setDependences(depList);
		}
		
		// Clone available values.
		if (this.possibleValues != null){
			// Each possible value is cloned into a new list, so later changes to the copy's
			// options do not reach this setting.
			List<ComboValue> posList = new ArrayList<ComboValue>();
			
			for (ComboValue v : this.possibleValues)
				posList.add((ComboValue)v.clone());
		
			clone.setPossibleValues(posList);
		}
		
		return clone;
	}
	
	/**
	 * Specifies whether this {@link ComponentSetting} is compatible 
	 * with other platforms.
	 *  
	 * <p>If {@code False}, {@link #isVisible()} returns {@code False}.</p>
	 * 
	 * @param compatibleWithOtherPlatforms {@code True} if this setting is compatible
	 *                                     with other platforms, {@code False} otherwise.
	 */
	void setCompatibleWithOtherPlatforms(boolean compatibleWithOtherPlatforms){
		this.compatibleWithPlatforms = compatibleWithOtherPlatforms;
	}
	
	/**
	 * Configures the filtered possible values for this {@link ComponentSetting}.
	 * 
	 * <p>When set, the filtered possible values override the actual possible values
	 * of the setting and are returned when a {@link #getPossibleValues()} call
	 * is performed.</p>
	 * 
	 * @param values The filtered possible values for this {@link ComponentSetting}.
	 * 
	 * @see #getPossibleValues()
	 */
	void setFilteredPossibleValues(List<ComboValue> values){
		filteredPossibleValues = values;
	}

	@Override
	public String toString() {
		// A null value prints as text, for example "X - Value: null".
		return id + " - Value: " + value;
	}
}
