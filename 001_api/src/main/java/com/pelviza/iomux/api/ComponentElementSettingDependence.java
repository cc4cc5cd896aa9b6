package com.pelviza.iomux.api;

import com.pelviza.iomux.api.models.DependenceActionType;
import com.pelviza.iomux.api.models.DependenceConditionType;

import java.util.regex.Pattern;

/**
 * This class represents a dependence of an individual element setting.
 * <p>
 * <b>NOTE:</b> this class is a variant of the
 * {@link com.pelviza.iomux.api.Dependence} class. As the former is thought to
 * store 'static' dependence information, this class is dedicated to store
 * 'working' dependence information (i.e., it deals with actual setting object
 * dependencies).
 * </p> 
 * 
 */
public class ComponentElementSettingDependence extends AbstractDependence {
	// Variables.
	private ComponentElementSetting ownerSetting;
	private ComponentElementSetting associatedSetting;
	
	/**
	 * Class constructor. Instantiates a new
	 * <code>ComponentElementSettingDependence</code> object with the given
	 * parameters.
	 * 
	 * @param conditionType
	 *            The dependence condition type.
	 * @param actionType
	 *            The dependence action type.
	 * @param dependentElementID
	 *            The dependent element ID (in case of action and dependence
	 *            types of the object alter the value of a setting).
	 * 
	 * @see com.pelviza.iomux.api.models.DependenceConditionType
	 * @see com.pelviza.iomux.api.models.DependenceActionType
	 */
	ComponentElementSettingDependence(DependenceConditionType conditionType, DependenceActionType actionType, 
			String dependentElementID) {
		super(conditionType, actionType, dependentElementID);
	}
	
	/**
	 * Sets the setting that owns this dependence.
	 * 
	 * @param ownerSetting The setting that owns this dependence.
	 */
	void setOwnerSetting(ComponentElementSetting ownerSetting) {
		this.ownerSetting = ownerSetting;
	}
	
	/**
	 * Returns the setting that owns this dependence.
	 * 
	 * @return The setting that owns this dependence.
	 */
	public ComponentElementSetting getOwnerSetting() {
		return ownerSetting;
	}
	
	/**
	 * Sets the associated setting for this dependence.
	 * 
	 * @param associatedSetting The associated setting for this dependence.
	 */
	void setAssociatedSetting(ComponentElementSetting associatedSetting) {
		this.associatedSetting = associatedSetting;
		
		// The owner is registered on the associated setting only when it is already set, so
		// setOwnerSetting must be called first. A null argument clears the link without
		// unregistering the owner.
		if ((associatedSetting != null) && (ownerSetting != null)) {
			if (ownerSetting != null)
				associatedSetting.addDependentSetting(ownerSetting);
		}
	}
	
	/**
	 * Returns the associated setting for this dependence.
	 * 
	 * @return The associated setting for this dependence.
	 */
	public ComponentElementSetting getAssociatedSetting() {
		return associatedSetting;
	}
	
	/* (non-Javadoc)
	 * @see com.pelviza.iomux.api.AbstractDependence#matchesDependenceCondition()
	 */
	@Override
	public boolean matchesDependenceCondition() {
		boolean state = false;
		
		switch (conditionType) {
			case DEPENDS_ON_SETTING_VALUE:
				// Return 'false' if associated setting does not exist.
				if (associatedSetting == null)
					return false;
				
				// Return 'true' if this dependence has no expression.
				if (expression == null)
					return true;
				
				String settingValue = associatedSetting.getValue();
				if (settingValue == null)
					return false;
				
				// Pattern.matches needs the whole value to match: expression "1|2" matches "1" but
				// not "12".
				state = Pattern.matches(expression, associatedSetting.getValue());
				return state;
			case DEPENDS_ON_SETTING_ENABLE:
				// Return 'false' if associated setting does not exist.
				if (associatedSetting == null)
					return false;
				
				// Return 'true' if this dependence has no expression.
				if (expression == null)
					return true;
				
				// Boolean.parseBoolean yields true only for "true" in any letter case. Any other
				// text means the condition expects the associated setting to be disabled.
				boolean dependantEnabled = Boolean.parseBoolean(expression);
				return (dependantEnabled == associatedSetting.isEnabled());
		}
		
		// Condition types other than the two setting-based ones always match.
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String dependenceString = "Depends on: " 
								+ conditionType.getName() + " - " 
								+ "Action: " + actionType.getName();
		
		return dependenceString;
	}
}
