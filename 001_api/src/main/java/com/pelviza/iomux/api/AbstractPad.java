package com.pelviza.iomux.api;

import com.pelviza.iomux.api.models.DependenceConditionType;

import java.util.ArrayList;
import java.util.List;

/** 
 * AbstractPad class. Defines a pad of a component that can be enabled or disabled and its
 * associated dependences.
 * 
 */
public abstract class AbstractPad implements Cloneable {
	
	// Variables.
	protected String id;
	protected String cid;
	protected String name;
	
	/**
	 * Pads start enabled and unlocked until dependences or callers change them.
	 */
	protected boolean enabled = true;
	protected boolean locked = false;
	protected boolean compReq = false;
	
	protected List<Dependence> dependences;
	protected Component ownerComponent;
	
	/**
	 * Class constructor.
	 * 
	 * @param id                      AbstractPad ID.
	 * @param name                    AbstractPad name.
	 * @param ownerComponent          Owner component.
	 */
	AbstractPad(String id, String name, Component ownerComponent) {
		this.id = id;
		this.name = name;
		this.ownerComponent = ownerComponent;
	}
	
	/**
	 * Returns this pad ID.
	 * 
	 * @return This pad ID.
	 */
	public String getID() {
		return this.id;
	}
	
	/**
	* Sets this pad Compatibility ID.
	*
	* @param cid This pad CID.
	*/
	void setCID(String cid) {
		this.cid = cid;
	}
	
	/**
	 * Returns this pad Compatibility ID.
	 * 
	 * @return This pad CID.
	 */
	public String getCID() {
		return this.cid;
	}
	
	/**
	 * Sets this pad compatibility requirement.
	 * 
	 * @param compReq This pad compatibility requirement.
	 */
	void setCompatibilityRequirement(boolean compReq) {
		this.compReq = compReq;
	}
	
	/**
	 * Returns this pad compatibility requirement.
	 * 
	 * @return This pad compatibility requirement.
	 */
	public boolean isCompatibilityRequirement() {
		return this.compReq;
	}
	
	/**
	 * Returns this pad name.
	 * 
	 * @return This pad name.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Returns this pad number.
	 * 
	 * @return This pad number.
	 */
	public abstract String getPad();
	
	/**
	 * Sets this pad owner component.
	 * 
	 * @param component Component owner.
	 */
	void setOwnerComponent(Component component) {
		this.ownerComponent = component;
	}
	
	/**
	 * Returns the owner component of the pad.
	 * 
	 * @return Component the component owner of the pad.
	 */
	public Component getOwnerComponent() {
		return ownerComponent;
	}
	
	/**
	 * Sets this pad enable value.
	 * 
	 * @param enabled The enable value to set.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Disabling an IOMux also clears its lock, so a disabled mux is never left locked; other
		// pad types keep their lock flag.
		if (this instanceof IOMux && enabled == false) {
			locked = false;
		}
	}
	
	/**
	 * Returns this pad enable value.
	 * 
	 * @return The pad enable value.
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Sets the list of pad dependences.
	 * 
	 * @param dependences The pad dependences to set.
	 */
	void setDependences(List<Dependence> dependences) {
		this.dependences = dependences;
	}
	
	/**
	 * Adds a dependence to the pad.
	 * 
	 * @param dependence The dependence to add to the pad.
	 */
	void addDependence(Dependence dependence) {
		if (dependences == null)
			dependences = new ArrayList<Dependence>();
		// A dependence already in the list (by equals) is not added again.
		if (!dependences.contains(dependence))
			dependences.add(dependence);
	}
	
	/**
	 * Indicates if this pad has dependences.
	 * 
	 * @return True if the pad has dependences, false otherwise.
	 */
	public boolean hasDependences() {
		if (dependences == null || dependences.isEmpty())
			return false;
		return true;
	}
	
	/**
	 * Returns the pad dependences.
	 * 
	 * @return The pad dependences.
	 */
	public List<Dependence> getDependences() {
		return this.dependences;
	}
	
	/**
	 * Associates the dependences to the component settings.
	 */
	void associateDependences() {
		// Only setting-based conditions are linked here. A setting ID the owner component does not
		// know leaves that dependence without an associated setting.
		if (!hasDependences()) return;
		for (Dependence dependence:dependences) {
			if (dependence.getConditionType() == DependenceConditionType.DEPENDS_ON_SETTING_VALUE ||
					dependence.getConditionType() == DependenceConditionType.DEPENDS_ON_SETTING_ENABLE) {
				String settingID = dependence.getDependentElementID();
				ComponentSetting settingToAssociate = ownerComponent.getSetting(settingID);
				if (settingToAssociate != null) {
					dependence.setAssociatedSetting(settingToAssociate);
				}
			}
		}
	}	
	
	/**
	 * Applies the pad dependences.
	 */
	void applyDependences() {
		if (!hasDependences()) return;
		List<Dependence> enabledTrueDependences = new ArrayList<Dependence>();
		List<Dependence> enabledFalseDependences = new ArrayList<Dependence>();
		
		// Check the dependences and its actions.
		for (Dependence dependence:dependences) {
			// Actions other than enabling or disabling have no effect on the pad here.
			switch(dependence.getActionType()) {
			case SET_ENABLED_TRUE:
				enabledTrueDependences.add(dependence);
				break;
			case SET_ENABLED_FALSE:
				enabledFalseDependences.add(dependence);
				break;
			default:
				// do nothing
			}
		}

		// Ensure controls dependences only enable the pads whose dependences all the dependences are accomplished.
		if (!enabledTrueDependences.isEmpty()) {
			// AND of the enable group: with three enable dependences of which two match, the pad
			// ends disabled.
			boolean matches = true;
			// All the dependences must match the conditions to enable the pad.
			for(Dependence dependence:enabledTrueDependences) {
				matches &= dependence.matchesDependenceCondition();
			}
			// Operation is compared with AND.
			setEnabled(matches);
		}
		
		// Ensure controls dependences only disable the pads whose dependences match the conditions of some of them.
		if (!enabledFalseDependences.isEmpty()) {
			// The disable group runs last. If any of them matches, the pad ends disabled. If none
			// match, a false from the enable group stands.
			boolean matches = false;
			// Only one of the dependences must match the conditions to disable the pad.
			for(Dependence dependence:enabledFalseDependences) {
				matches |= dependence.matchesDependenceCondition();
			}
			// Operation is compared with OR. 
			setEnabled(!matches && (enabledTrueDependences.isEmpty() || isEnabled()));
		}
	}
}
