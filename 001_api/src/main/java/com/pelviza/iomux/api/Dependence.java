package com.pelviza.iomux.api;

import com.pelviza.iomux.api.models.DependenceActionType;
import com.pelviza.iomux.api.models.DependenceConditionType;

import java.util.regex.Pattern;

/**
 * This class represents the information about a dependence for a component, setting or iomux definition of 
 * a Design model. A dependence has information about:<br/><br/>
 * - The owner of this dependence: this is the element on which the
 * dependence rests. It determines *who* is dependent of *whom*.
 * Because a dependence can only exist for a componnet, setting or iomux defintion, the owner is one of these.<br/>
 * - The associated element: if this dependence is not accomplished yet (following the dependence rules), it means there
 * is no element associated. Yet if the dependence is matched, there will be an element associated.
 * The type of the associated element depends on the type of dependence, since a component can be dependent
 * on a setting too, so there is a different associate for each of the presented types.
 */
public class Dependence extends AbstractDependence implements Cloneable{

	//variables
	private Component associatedComponent;
	private Component ownerComponent;
	private ComponentSetting associatedSetting;
	private ComponentSetting ownerSetting;
	private IOMux ownerIOMuxDefinition;
	private ReservedPad ownerReservedPadDefinition;

	//constructors
	/**
	 * Creates a new dependence for the given attributes. The owner and associated
	 * elements are not set. They must be set manually through the associated setters.
	 * 
	 * @param conditionType Dependence condition.
	 * @param actionType Dependence action.
	 * @param dependentElementID Dependent element ID.
	 */
	Dependence (DependenceConditionType conditionType, DependenceActionType actionType, String dependentElementID){
		super(conditionType,actionType,dependentElementID);
	}
	
	//methods
	
	/**
	 * Sets the owner component for this dependence. Only called when the dependence
	 * is created from a cloned Component, ComponentSetting or IOMux definition.<br/><br/>
	 * The owner component is *not* the same as the dependent component. A component is dependent of other components.
	 * On the other hand, a component can be depended by some components even if it itself is not dependent of them.<br/>
	 * In the same way, a dependence can depend on some component, even if the dependend element is
	 * not the component.
	 * 
	 * @param ownerComponent Owner component for this dependence.
	 */
	void setOwnerComponent(Component ownerComponent) {
		this.ownerComponent = ownerComponent;
	}

	/**
	 * Gets the owner component for this dependence.
	 *  
	 * @return Owner component for this dependence or null if the dependence's owner is not a component.
	 */
	public Component getOwnerComponent() {
		return ownerComponent;
	}
	
	/**
	 * Sets the owner setting for this dependence. Only called when the dependence
	 * is created from a cloned Component or ComponentSetting.
	 * 
	 * @param ownerSetting Owner setting for this dependence.
	 */
	void setOwnerSetting(ComponentSetting ownerSetting) {
		this.ownerSetting = ownerSetting;
	}

	/**
	 * Gets the owner setting for this dependence.
	 * 
	 * @return Owner setting for this dependence or null if the dependence's owner is not a component setting.
	 */
	public ComponentSetting getOwnerSetting() {
		return ownerSetting;
	}
	
	/**
	 * Sets the owner IO Mux definition for this dependence. Only called when the dependence
	 * is created from a cloned IOMux defintion.
	 * 
	 * @param ownerIOMux Owner IO Mux defintion for this dependence.
	 */
	void setOwnerIOMuxDefinition(IOMux ownerIOMux) {
		this.ownerIOMuxDefinition = ownerIOMux;
	}
	
	/**
	 * Gets the owner IO Mux definition for this dependence.
	 * 
	 * @return Owner IO Mux definition for this dependence or null if the dependence's owner is not an IOMux definition.
	 */
	public IOMux getOwnerIOMuxDefinition() {
		return ownerIOMuxDefinition;
	}
	
	/**
	 * Sets the owner reserved pad definition for this dependence. Only called when the dependence
	 * is created from a cloned reserved pad defintion.
	 * 
	 * @param ownerReservedPad Owner reserved pad defintion for this dependence.
	 */
	void setOwnerReservedPadDefinition(ReservedPad ownerReservedPad) {
		this.ownerReservedPadDefinition = ownerReservedPad;
	}
	
	/**
	 * Gets the owner reserved pad definition for this dependence.
	 * 
	 * @return Owner reserved pad definition for this dependence or null if the dependence's owner is not a reserved pad definition.
	 */
	public ReservedPad getOwnerReservedPadDefinition() {
		return ownerReservedPadDefinition;
	}

	/**
	 * Sets the associated component for this dependence. 
	 * 
	 * @param associatedComponent associated component for this dependence.
	 */
	void setAssociatedComponent(Component associatedComponent) {
		this.associatedComponent = associatedComponent;
	}

	/**
	 * Gets the associated component for this dependence.
	 * Note that the dependence must have been accomplished before calling this method.
	 * 
	 * @return Associated component for this dependence or null
	 * if the dependence is not met yet or if the associated component is not a component.
	 */
	public Component getAssociatedComponent() {
		return associatedComponent;
	}
	
	/**
	 * Sets the associated component setting for this dependence. 
	 * 
	 * @param associatedSetting the associated component setting for this dependence.
	 */
	void setAssociatedSetting(ComponentSetting associatedSetting) {
		this.associatedSetting = associatedSetting;
		
		// The owner is registered as dependent on the setting. The owner setting takes precedence,
		// then the iomux definition, then the reserved pad. An owner component alone registers
		// nothing, and the owners must be set before this call or nothing is registered. Passing
		// null registers nothing and does not undo an earlier registration.
		if(associatedSetting != null){
			if(ownerSetting != null)
				associatedSetting.addDependentSetting(ownerSetting);
			else
				if(ownerIOMuxDefinition != null)
					associatedSetting.addDependentIOMux(ownerIOMuxDefinition);
				else
					if(ownerReservedPadDefinition != null)
						associatedSetting.addDependentReservedPad(ownerReservedPadDefinition);
		}
	}

	/**
	 * Gets the associated setting for this dependence.
	 * 
	 * Note that the dependence must have been accomplished before calling this method.
	 * 
	 * @return Associated setting for this dependence or null
	 * if the dependence is not met yet or if the associated element is not a component setting.
	 */
	public ComponentSetting getAssociatedSetting() {
		return associatedSetting;
	}
	 
	/**
	 * Matches a dependence condition on the associated element, returning true if the condition is met.
	 * 
	 * @return True if the dependence condition is successfully matched. False otherwise.
	 */
	@Override
	public boolean matchesDependenceCondition(){
		// A null conditionType makes this switch throw a NullPointerException.
		switch (conditionType){
		case DEPENDS_ON_COMPONENT_EXISTENCE:
			if(associatedComponent != null)
				return true;
			else 
				return false;
			
		case DEPENDS_ON_SETTING_VALUE:
			
			if(associatedSetting == null)
				return false;
			
			// With no expression, the mere presence of the associated setting satisfies the
			// condition.
			if(expression == null)
				return true;
			
			String settingValue = associatedSetting.getValue();
			
			if(settingValue == null)
				return false;
			
			// Pattern.matches needs the whole value to match: "1|2" matches "1" but not "12". A
			// malformed expression throws PatternSyntaxException.
			return Pattern.matches(expression, settingValue);

		case DEPENDS_ON_SETTING_ENABLE:
			if(associatedSetting == null)
				return false;
			if(expression == null)
				return true;
			
			// Boolean.parseBoolean gives true only for "true", ignoring case. Any other text, such
			// as "yes", means the setting must be disabled.
			if(Boolean.parseBoolean(expression) == associatedSetting.isEnabled())
				return true;
			return false;
		}
		
		//should only be in case of some type of dependence that is not implemented
		return true;
	}
		
	/**
	 * Returns a copy of the dependence with owners assigned to the ones provided.
	 * <br/><br/>
	 * The associated elements of the clone are *not* set here; they are cleared and must be
	 * set again by the caller.
	 * <br/><br/>
	 * This method should only be invoked when cloning a Component, a ComponentSetting, a ReservedPad definition or an IOMux definiton.
	 * 
	 * @param newOwnerComponent component that will override the original owner component of the clone.
	 * @param newOwnerSetting setting that will override the original owner setting of the clone.
	 * @param newOwnerIOMuxDefinition iomux definition that will override the original owner iomux definition of the clone.
	 * @param newOwnerReservedPadDefinition reserved pad definition that will override the original owner reserved pad definition of the clone.
	 * @return Copy of the Dependence object.
	 * @throws CloneNotSupportedException Exception that is thrown if it encounters an attribute of uncloneable type.
	 */
	Dependence clone (Component newOwnerComponent, ComponentSetting newOwnerSetting, IOMux newOwnerIOMuxDefinition, ReservedPad newOwnerReservedPadDefinition) throws CloneNotSupportedException {
		Dependence clon;
			
		clon = (Dependence) super.clone();

		//set the new owner of the cloned dependence to the function parameter.
		clon.setOwnerComponent(newOwnerComponent);
		clon.setOwnerSetting(newOwnerSetting);
		clon.setOwnerIOMuxDefinition(newOwnerIOMuxDefinition);
		clon.setOwnerReservedPadDefinition(newOwnerReservedPadDefinition);
		
		// This comes after the owners are set, but null skips the registration in
		// setAssociatedSetting. The copy starts unassociated and matchesDependenceCondition
		// returns false for it until the caller associates it again.
		clon.setAssociatedSetting(null);
		clon.setAssociatedComponent(null);

		return clon;	
	}
	
	/**
	 * Returns a copy of the dependence with the given Component as owner.
	 * 
	 * @param newOwnerComponent component that will override the original owner component of the clone.
	 * @return Copy of the Dependence object.
	 * @throws CloneNotSupportedException Exception that is thrown if it encounters an attribute of uncloneable type.
	 */
	Dependence clone (Component newOwnerComponent) throws CloneNotSupportedException {
		return clone(newOwnerComponent, null, null, null);
	}
	
	//for reserved pad definitions
	Dependence clone (ReservedPad ownerReservedPad) throws CloneNotSupportedException {
		return clone(null, null, null, ownerReservedPad);
	}
	
	//same but with owner component
	Dependence clone (Component ownerComponent, ReservedPad ownerReservedPad) throws CloneNotSupportedException {
		return clone(ownerComponent, null, null, ownerReservedPad);
	}
	
	/**
	 * This overload gives the copy an iomux definition as its only owner.
	 */
	Dependence clone (IOMux iomux) throws CloneNotSupportedException {
		return clone(null, null, iomux, null);
	}
	
	Dependence clone (Component newOwnerComponent, IOMux iomux) throws CloneNotSupportedException{
		return clone(newOwnerComponent, null, iomux, null);
	}
	
	//for setting definitions
	Dependence clone (Component newOwnerComponent, ComponentSetting newOwnerSetting) throws CloneNotSupportedException {
		return clone(newOwnerComponent, newOwnerSetting, null, null);
	}
	
	@Override
	public String toString(){
		String str = "";
		
		str = str + "Depends on: " + conditionType.getName() + " - Action: " + actionType.getName();
		
		// This reports "yes" when either an associated component or an associated setting is set.
		if(associatedComponent != null || associatedSetting != null){
			str = str + " - Associated: yes";
		}
		else{
			str = str + " - Associated: no";
		}
		
		return str;
	}
}
