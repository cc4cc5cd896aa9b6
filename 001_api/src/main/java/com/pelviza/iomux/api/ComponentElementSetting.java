package com.pelviza.iomux.api;

import com.pelviza.iomux.api.exceptions.InvalidValueException;
import com.pelviza.iomux.api.models.ComboValue;
import com.pelviza.iomux.api.models.DependenceActionType;
import com.pelviza.iomux.api.models.DependenceConditionType;
import com.pelviza.iomux.api.models.SettingType;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an individual setting of a specific {@link ComponentElement}.
 * <p>
 * <b>NOTE:</b> this class is a variant of the
 * {@link com.pelviza.iomux.api.ComponentSetting} class. As the former is thought
 * to store 'static' setting information, this class is dedicated to store
 * 'working' setting information (i.e., it deals with setting dependencies).
 * </p> 
 * 
 */
public class ComponentElementSetting {
	// Variables.
	private ComponentSetting componentSetting;
	private ComponentElement componentElement;
	
	private List<ComponentElementSettingDependence> dependences;
	private List<ComponentElementSetting> dependentSettings;
	
	private String value;
	private boolean visible = true;
	private boolean enabled = true;
	
	/**
	 * Class constructor. Instantiates a new
	 * <code>ComponentElementSetting</code> object with the given parameter.
	 * 
	 * @param componentSetting
	 *            The original {@link ComponentSetting}.
	 * @param componentElement
	 *            The {@link ComponentElement} this setting belongs to.
	 * 
	 * @see com.pelviza.iomux.api.ComponentSetting
	 * @see com.pelviza.iomux.api.ComponentElement
	 */
	ComponentElementSetting(ComponentSetting componentSetting, ComponentElement componentElement) {
		this.componentSetting = componentSetting;
		this.componentElement = componentElement;
		// The current value falls back to the base default when the base setting has none.
		this.value = componentSetting.getValue();
		if (this.value == null)
			this.value = componentSetting.getDefaultValue();
		this.visible = componentSetting.isVisible();
		this.enabled = componentSetting.isEnabled();
		
		dependentSettings = new ArrayList<ComponentElementSetting>();
		dependences = new ArrayList<ComponentElementSettingDependence>();
		
		// Set the dependences (clonned from the base dependences).
		ComponentElementSettingDependence clonedDependence;
		// Each element gets its own dependence copies, so the owner back-reference points at this
		// instance. Associated settings stay unset until associateDependences runs.
		if (componentSetting.hasDependences()) {
			for (Dependence dep : componentSetting.getDependences()) {
				clonedDependence = new ComponentElementSettingDependence(dep.getConditionType(), dep.getActionType(), dep.getDependentElementID());
				clonedDependence.setOwnerSetting(this);
				clonedDependence.setCustomValue(dep.getCustomValue());
				clonedDependence.setExpression(dep.getExpression());
				dependences.add(clonedDependence);
			}
		}
	}
	
	/**
	 * Associates the settings specified in this setting dependences with their
	 * corresponding setting object by specifying their respective dependant
	 * setting.
	 */
	void associateDependences() {
		// Must run only after every setting of the element exists, because targets are looked up
		// by ID through the element. A missing ID leaves the dependence unassociated, and its
		// condition then never matches.
		if (dependences.size() == 0)
			return;
			
		ComponentElementSetting settingToAssociate;
		for (ComponentElementSettingDependence dep : dependences) {
			if ((dep.getConditionType() == DependenceConditionType.DEPENDS_ON_SETTING_VALUE) 
					|| (dep.getConditionType() == DependenceConditionType.DEPENDS_ON_SETTING_ENABLE)) {
				String settingID = dep.getDependentElementID();
				settingToAssociate = componentElement.getSetting(settingID);
				// This also registers this setting as a dependent of the target. Later setValue
				// calls on the target then re-apply this setting's dependences.
				if (settingToAssociate != null)
					dep.setAssociatedSetting(settingToAssociate);
			}
		}
	}
	
	/**
	 * Adds the given setting to the list of dependent settings of this setting.
	 * 
	 * @param dependantSetting The setting to be added.
	 */
	void addDependentSetting(ComponentElementSetting dependantSetting) {
		// Each dependent is kept once, so associating it again does not apply its dependences
		// twice per change.
		if (!dependentSettings.contains(dependantSetting))
			dependentSettings.add(dependantSetting);
	}
	
	/**
	 * Applies each one of the dependences defined for this setting (if any).
	 */
	void applySettingDependences() {
		// NOTE: Dependences of a dependence should NOT be applied.
		// As an example: if setting1 enables/disables setting2 and setting2
		// enables or disables setting3 then only setting2 should be
		// enabled/disabled (via setting 1) on changes to setting1 and no
		// changes should be performed to setting3.
		if ((dependences.size() == 0) || (componentSetting.getIgnoreDependences()))
			return;

		// Lists to store boolean dependences (i.e., SET_ENABLED, etc.)
		List<ComponentElementSettingDependence> enabledTrueDependences = new ArrayList<ComponentElementSettingDependence>();
		List<ComponentElementSettingDependence> enabledFalseDependences = new ArrayList<ComponentElementSettingDependence>();
		List<ComponentElementSettingDependence> visibleTrueDependences = new ArrayList<ComponentElementSettingDependence>();
		List<ComponentElementSettingDependence> visibleFalseDependences = new ArrayList<ComponentElementSettingDependence>();
		
		// Populate and process the lists above.
		DependenceActionType actionType;
		boolean state;
		for (ComponentElementSettingDependence dep : dependences) {
			switch (dep.getActionType()) {
				case SET_ENABLED_TRUE:
					enabledTrueDependences.add(dep);
					break;
				case SET_ENABLED_FALSE:
					enabledFalseDependences.add(dep);
					break;
				case SET_VISIBILE_TRUE:
					visibleTrueDependences.add(dep);
					break;
				case SET_VISIBILE_FALSE:
					visibleFalseDependences.add(dep);
					break;
			}
		}
		
		// A kind with no dependences leaves the current flag as it is rather than resetting it to
		// the base value.
		if (!enabledTrueDependences.isEmpty()) {
			state = true;
			// Using 'AND' (as X * * * = X and 0 * * * = 0)
			for (ComponentElementSettingDependence sedep : enabledTrueDependences) {
				// Enabled only if every condition matches: with two conditions, one true and one
				// false, the setting ends disabled.
				state &= sedep.matchesDependenceCondition();
			}
			
			enabled = state;
		}

		// Runs after the SET_ENABLED_TRUE block. One matching condition here disables the setting
		// even when every enable condition matched; none matching keeps that block's result.
		if (!enabledFalseDependences.isEmpty()) {
			state = false;
			// Using 'OR' (as X + * + * = X and 1 + * + * = 1)
			for (ComponentElementSettingDependence sedep : enabledFalseDependences) {
				state |= sedep.matchesDependenceCondition();
			}
			
			enabled = !state && (enabledTrueDependences.isEmpty() || enabled);
		}
		
		if (!visibleTrueDependences.isEmpty()) {
			state = true;
			// Using 'AND' (as X * * * = X and 0 * * * = 0)
			for (ComponentElementSettingDependence sedep : visibleTrueDependences) {
				state &= sedep.matchesDependenceCondition();
			}
			
			visible = state;
		}

		// Same precedence as for enabled: a single match here hides the setting, whatever the
		// block above decided, and none matching keeps its result.
		if (!visibleFalseDependences.isEmpty()) {
			state = false;
			// Using 'OR' (as X + * + * = X and 1 + * + * = 1)
			for (ComponentElementSettingDependence sedep : visibleFalseDependences) {
				state |= sedep.matchesDependenceCondition();
			}
			
			visible = !state && (visibleTrueDependences.isEmpty() || visible);
		}
		
		// Set values.
		for (ComponentElementSettingDependence sdep : dependences) {
			// Fulfill the associated actions if matches the condition.
			boolean matchesCondition = sdep.matchesDependenceCondition();
			// Matching value actions run in list order, so a later one overwrites an earlier one.
			// Flag changes above are not pushed to dependent settings. setValue below does
			// re-apply the dependences of this setting's own dependents.
			if (matchesCondition) {
				actionType = sdep.getActionType();
				
				switch(actionType) {
					case SET_CUSTOM_VALUE:
						try {
							// A rejected value leaves the previous one in place.
							setValue(sdep.getCustomValue());
						} catch (InvalidValueException e) {
							// Invalid values are ignored.
						}
						break;
					case COPY_SETTING_VALUE:
						try {
							setValue(sdep.getAssociatedSetting().getValue());
						} catch (InvalidValueException e) {
							// Invalid values are ignored.
						}
						break;
				}
			}
		}
	}
	
	/**
	 * Returns the identifier of this component setting.
	 * 
	 * @return The component setting identifier.
	 */
	public String getID() {
		return componentSetting.getID();
	}

	/**
	 * Returns the name of this component setting.
	 * 
	 * @return The component setting name.
	 */
	public String getName() {
		return componentSetting.getName();
	}

	/**
	 * Returns the description of this component setting.
	 * 
	 * @return The component description setting.
	 */
	public String getDescription() {
		return componentSetting.getDescription();
	}

	/**
	 * Returns the type of this component setting.
	 * 
	 * @return The component setting type.
	 * 
	 * @see com.pelviza.iomux.api.models.SettingType
	 */
	public SettingType getType() {
		return componentSetting.getType();
	}

	/**
	 * Returns the default value of this component setting.
	 * 
	 * @return The default value of this component setting.
	 */
	public String getDefaultValue() {
		return componentSetting.getDefaultValue();
	}
	
	/**
	 * Validates the given value for this component setting.
	 * 
	 * @param value The setting value to validate.
	 * 
	 * @throws InvalidValueException If the value is not valid for this setting.
	 */
	public void validateSettingValue(String value) throws InvalidValueException {
		componentSetting.validateSettingValue(value);
	}
	
	/**
	 * Returns whether or not this setting is visible.<br>
	 * <br>
	 * A setting can be invisible either for compatibility or by defined
	 * dependences.<br>
	 * 
	 * @return <code>true</code> if this setting is visible, <code>false</code>
	 *         otherwise.
	 */
	public boolean isVisible() {
		Design design = componentSetting.getComponent().getDesign();
		// The dependence flag is checked first. Platform compatibility matters only when a design
		// with a non-empty compatible platform list exists.
		if (visible == true) {
			return design == null || design.getCompatiblePlatforms() == null || design.getCompatiblePlatforms().size() == 0 ||
					design.getCompatibilityManager().isSettingCompatible(componentSetting);
		}
		return false;
	}
	
	/**
	 * Returns whether or not this component setting is enabled.
	 * 
	 * @return <code>true</code> if the setting is enabled, <code>false</code>
	 *         otherwise.
	 */
	public boolean isEnabled() {
		// Unlike isVisible, no platform compatibility check applies here.
		return enabled;
	}
	
	/**
	 * Returns the list of {@link ComboValue} objects associated with this
	 * component setting.
	 * 
	 * @return The list of possible values of this component setting.
	 * 
	 * @see ComboValue
	 */
	public List<ComboValue> getPossibleValues() {
		return componentSetting.getPossibleValues();
	}
	
	/**
	 * Validates the given value for this component setting and then sets it.
	 * 
	 * @param value The setting value to set.
	 * 
	 * @throws InvalidValueException If the value is not valid for this setting.
	 */
	public void setValue(String value) throws InvalidValueException {
		// Null raises NullPointerException rather than InvalidValueException. Callers that catch
		// only the latter, such as applySettingDependences, do not absorb it.
		if (value == null)
			throw new NullPointerException("Setting value cannot be null.");
		
		// Validate the setting is correct (if not, an 'InvalidValueException'
		// will be thrown).
		validateSettingValue(value);

		// Assigned only after validation passes, and before dependents are updated, so they
		// evaluate against the new value.
		this.value = value;
		
		// Update dependences (if any).
		if (dependentSettings.size() == 0)
			return;
		
		for (ComponentElementSetting sdep : dependentSettings) {
			sdep.applySettingDependences();
		}
	}
	
	/**
	 * Returns the current value of this component setting.
	 * 
	 * @return The current value of this component setting.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Returns whether or not this setting is a required one.
	 * <p>
	 * Required settings are those that are linked to an unabled element or
	 * setting, i.e., if element 1 is not enabled, setting of element 2 cannot
	 * be enabled neither.
	 * </p>
	 * 
	 * @return <code>true</code> if this setting is required, <code>false</code>
	 *         otherwise.
	 */
	public boolean isRequired() {
		return componentSetting.isRequired();
	}
}
