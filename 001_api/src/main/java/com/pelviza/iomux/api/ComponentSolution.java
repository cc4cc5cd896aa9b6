package com.pelviza.iomux.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class defines a component solution.
 *
 */
public class ComponentSolution implements Cloneable {

	private static final int BASE_SEED = 53;

	// Variables.
	private String componentLabel;
	private String resourceType;
	private String resourceName;
	private String iomuxTemplateID;
	private boolean resourceLocked;
	private boolean templateLocked;
	private List<IOMuxSolution> iomuxSolutions;

	/**
	 * Constructor called when desired to create a component solution with the given parameters.
	 * 
	 * @param componentLabel The component label.
	 * @param resourceType The type of the component resource assigned to this solution.
	 * @param resourceName The name of the component resource assigned to this solution.
	 * @param iomuxTemplateID The ID of the component IOMux template assigned to this solution.
	 * @param resourceLocked {@code True} if the component resource of this solution is locked, {@code false} otherwise.
	 * @param templateLocked {@code True} if the component IOMux template of this solution is locked, {@code false} otherwise.
	 * @param iomuxSolutions List of solutions for the IOMuxes in this solution.
	 */
	ComponentSolution(String componentLabel, String resourceType, String resourceName, 
			String iomuxTemplateID, boolean resourceLocked, boolean templateLocked, 
			List<IOMuxSolution> iomuxSolutions) {
		this.componentLabel = componentLabel;
		this.resourceType = resourceType;
		this.resourceName = resourceName;
		this.iomuxTemplateID = iomuxTemplateID;
		this.resourceLocked = resourceLocked;
		this.templateLocked = templateLocked;
		// The list is stored by reference, not copied.
		this.iomuxSolutions = iomuxSolutions;
	}
	
	/**
	 * Constructor used to create a {@code ComponentSolution} object based on a
	 * {@code Component} object. 
	 * 
	 * @param component The component to build the solution from.
	 * 
	 * @throws NullPointerException If {@code component} is {@code null}.
	 */
	public ComponentSolution(Component component) {
		// The check is explicit, so a null component fails here before any field is set.
		if (component == null) 
			throw new NullPointerException("Component cannot be null.");
		
		// Store the component label.
		componentLabel = component.getLabel();
		// No more information needed if there is no associated resource.
		if (!component.hasResourceAssociated()) return;
		// Store the resource type and name and get the resource lock status.
		resourceType = component.getAssociatedResource().getType();
		// Each early return leaves the later fields null or false. Template data is only read when
		// a resource exists, and IOMux data only when a template exists.
		resourceName = component.getAssociatedResource().getName();
		resourceLocked = component.isResourceLocked();
		// No more information needed if there is no active IOMux template.
		if (component.getActiveIOMuxTemplate() == null) return;
		// Store the IOMux template ID and get the template lock status.
		iomuxTemplateID = component.getActiveIOMuxTemplate().getID();
		templateLocked = component.isIOMuxTemplateLocked();
		// No more information needed if there are no active IOMuxes.
		if (!component.hasActiveIOMuxes()) return;
		// Map each active IOMux to the pad it is mapped to in this solution.
		iomuxSolutions = new ArrayList<IOMuxSolution>();
		// Entries keep the order returned by getActiveIOMuxes(). The list stays null, not empty,
		// when the component has no active IOMuxes.
		for (IOMux iomux : component.getActiveIOMuxes()) {
			IOMuxSolution iomuxSolution = new IOMuxSolution(iomux.getID(), iomux.getPad(), iomux.isLocked());
			iomuxSolutions.add(iomuxSolution);
		}
	}
	
	/**
	 * Returns the label of the component this solution is for.
	 * 
	 * @return The label of the component this solution is for.
	 */
	public String getComponentLabel() {
		return componentLabel;
	}
	
	/**
	 * Returns the type of the component resource assigned to this solution.
	 * 
	 * <p>If this method returns {@code null} it means that no resource has
	 * been assigned to this component solution.</p>
	 * 
	 * @return The type of the component resource assigned to this solution.
	 * 
	 * @see #getResourceName()
	 */
	public String getResourceType() {
		return resourceType;
	}
	
	/**
	 * Returns the name of the component resource assigned to this solution.
	 * 
	 * <p>If this method returns {@code null} it means that no resource has
	 * been assigned to this component solution.</p>
	 * 
	 * @return The name of the component resource assigned to this solution.
	 * 
	 * @see #getResourceType()
	 */
	public String getResourceName() {
		return resourceName;
	}
	
	/**
	 * Returns the ID of the component IOMux template assigned to this solution.
	 * 
	 * <p>If this method returns {@code null} it means that no IOMux template 
	 * has been assigned to this component solution.</p>
	 * 
	 * @return The ID of the component IOMux template assigned to this solution.
	 */
	public String getIOMuxTemplateID() {
		return iomuxTemplateID;
	}
	
	/**
	 * Returns whether the component resource of this solution is locked or not.
	 * 
	 * @return {@code true} of the component resource of this solution is locked,
	 *         {@code false} otherwise.
	 */
	public boolean isResourceLocked() {
		return resourceLocked;
	}
	
	/**
	 * Returns whether the component IOMux template of this solution is locked or not.
	 * 
	 * @return {@code true} of the component IOMux template of this solution is locked,
	 *         {@code false} otherwise.
	 */
	public boolean isIOMuxTemplateLocked() {
		return templateLocked;
	}
	
	/**
	 * Returns the IOMux solutions of this component solution.
	 * 
	 * @return The IOMux solutions of this component solution.
	 */
	public List<IOMuxSolution> getIOMuxSolutions() {
		// This is the live list, so changes made through it change this solution.
		return iomuxSolutions;
	}
	
	/**
	 * Sets the IOMux solutions of this component solution.
	 * 
	 * @param iomuxSolutions The new IOMux solutions list.
	 */
	void setIOMuxSolutions(List<IOMuxSolution> iomuxSolutions) {
		this.iomuxSolutions = iomuxSolutions;
	}
	
	/**
	 * Returns the IOMux solution of the IOMux with the given ID.
	 * 
	 * @param iomuxID The ID of the IOMux to obtain the solution from.
	 * 
	 * @return The IOMux solution of the IOMux with the given ID, or 
	 *         {@code null} if there is none.
	 * 
	 * @see IOMuxSolution
	 */
	public IOMuxSolution getIOMuxSolution(String iomuxID) {
		if (!hasIOMuxSolutions()) return null;

		for (IOMuxSolution iomuxSolution : iomuxSolutions){
			// IDs match ignoring case, and the first match wins. A null iomuxID matches nothing,
			// so the method returns null.
			if (iomuxSolution.getIOMuxID().equalsIgnoreCase(iomuxID)) 
				return iomuxSolution;
		}
		return null; 
	}
	
	/**
	 * Returns whether this component solution contains IOMux solutions or not.
	 * It basically checks that the list is not empty and it exists.
	 * 
	 * @return {@code true} if this component solution contains any IOMux solutions,
	 *         {@code false} otherwise.
	 */
	public boolean hasIOMuxSolutions() {
		// A null list and an empty list are treated the same.
		if (iomuxSolutions != null && iomuxSolutions.size() > 0) 
			return true;
		return false;
	}
	
	/**
	 * Returns the list of used physical resources assigned to this solution.
	 * 
	 * <p>Physical resources not used are defined by an IOMux solution with pad 
	 * {@code DO_NOT_USE}.</p> 
	 * 
	 * <p>If this method returns {@code null} it means that no physical resource
	 * has been assigned to this component solution.</p>
	 * 
	 * @return The list of used physical resources assigned to this solution.
	 * 
	 * @see #getPad(IOMux)
	 * @see #getPad(String)
	 */
	public List<String> getUsedPads() {
		// Returns null rather than an empty list when there are no IOMux solutions. If every pad
		// is DO_NOT_USE, the list returned is empty.
		if (!hasIOMuxSolutions()) return null;
		List<String> usedPads = new ArrayList<String>();
		for (IOMuxSolution iomuxSolution : iomuxSolutions) {
			// Do not add unused IOMuxes.
			if (iomuxSolution.getPad() != null && iomuxSolution.getPad().toUpperCase().startsWith("DO_NOT_USE"))
				continue;
			// Null pads are kept, because only non-null pads starting with DO_NOT_USE (any case)
			// are skipped.
			usedPads.add(iomuxSolution.getPad()); 
		}
		return usedPads;
	}

	/**
	 * Returns the pad associated to the given IOMux.
	 * 
	 * @param iomux The IOMux to obtain the pad from.
	 * 
	 * @return The pad associated to the given IOMux.
	 * 
	 * @see #getPad(String)
	 * @see #getUsedPads()
	 * @see IOMux
	 */
	public String getPad(IOMux iomux) {
		if (iomux == null) return null;
		return getPad(iomux.getID());
	}

	/**
	 * Returns the pad associated to the IOMux with the given ID.
	 * 
	 * @param iomuxID The ID of the IOMux to obtain the pad from.
	 * 
	 * @return The pad associated to the IOMux with the given ID.
	 * 
	 * @see #getPad(IOMux)
	 * @see #getUsedPads()
	 */
	public String getPad(String iomuxID) {
		if (iomuxID == null) return null;
		if (!hasIOMuxSolutions()) return null;
		IOMuxSolution iomuxSolution = getIOMuxSolution(iomuxID);
		if (iomuxSolution == null) return null;
		return iomuxSolution.getPad();
	}

	/**
	 * Returns the string representation of this component solution.
	 * 
	 * @return String representation of this component solution.
	 * 
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Solution for '" + componentLabel + "': "); 
		// With nothing assigned, the output is "Solution for 'X': Resource: 'None' - Template:
		// 'None' - IOmuxes: [None]".
		if(resourceName != null) 
			sb.append("Resource: '" + resourceName + "' - " );
		else
			sb.append("Resource: '" + "None"  + "' - " );
		
		if (iomuxTemplateID != null)
			sb.append("Template: '" + iomuxTemplateID + "' - " + "IOmuxes: [");
		else
			sb.append("Template: '" + "None" + "' - " + "IOmuxes: [");

		if (hasIOMuxSolutions()) {
			int numIOMuxes = getIOMuxSolutions().size();
			for (int i = 0; i < numIOMuxes; i++) {
				IOMuxSolution solution = getIOMuxSolutions().get(i);
				// The last entry closes the bracket, and every other entry is followed by ", ".
				if (i == numIOMuxes - 1)
					sb.append(solution.getIOMuxID() + ": " + solution.getPad() + "]");
				else 
					sb.append(solution.getIOMuxID() + ": " + solution.getPad() + ", ");
			}
		} else {
			sb.append("None]");
		}
		
		return sb.toString();
	}

	/**
	 * Returns the hash code value for this component solution.
	 * 
	 * @return Hash code value for this component solution.
	 * 
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The sum of the IOMux solution hashes below does not depend on list order. This matches
		// equals(), which pairs IOMux solutions by ID and not by position. componentLabel is left
		// out, as it is in equals().
		int hash = BASE_SEED;
		hash += 31 * Objects.hashCode(resourceName);
		hash += 31 * Objects.hashCode(resourceType);
		hash += 31 * Objects.hashCode(iomuxTemplateID);
		if (hasIOMuxSolutions()) {
			for (IOMuxSolution iomuxSolution : iomuxSolutions) {
				hash += iomuxSolution.hashCode();
			}
		}
		// Boolean.hashCode gives 1231 for true and 1237 for false. A solution with only null
		// fields, no IOMux solutions and both locks false hashes to 53 + 1237 + 1237 = 2527.
		hash += Boolean.hashCode(resourceLocked);
		hash += Boolean.hashCode(templateLocked);
		
		return hash;
	}
	
	/**
	 * Indicates whether some other object is "equal to" this one.
	 * 
	 * <p>Two component solutions are considered equal if and only if they
	 * represent the same component solution (same resource, same IOMux 
	 * template, same IOMux solutions, etc...).</p>
	 * 
	 * @param obj The object with which to compare.
	 * 
	 * @return {@code true} if this object is the same as the object argument; 
	 * 		   {@code false} otherwise.
	 * 
	 * @see #hashCode()
	 */
	@Override
	public boolean equals(Object obj) {
		// This test also returns false for a null argument. The component label is never compared,
		// so solutions for different labels with the same content are equal.
		if (!(obj instanceof ComponentSolution)) return false;
		ComponentSolution componentToCompare = (ComponentSolution) obj;
		
		if (resourceLocked != componentToCompare.isResourceLocked() ||
				templateLocked != componentToCompare.isIOMuxTemplateLocked())
				return false;
	
		if (!Objects.equals(resourceName, componentToCompare.getResourceName()) ||
			!Objects.equals(resourceType, componentToCompare.getResourceType()) ||
			!Objects.equals(iomuxTemplateID, componentToCompare.getIOMuxTemplateID()))
			return false;

		// A null list and an empty list both count as having no IOMux solutions, so they compare
		// as equal.
		if (!hasIOMuxSolutions() && componentToCompare.hasIOMuxSolutions()
				|| hasIOMuxSolutions() && !componentToCompare.hasIOMuxSolutions())
			return false;
		if (!hasIOMuxSolutions() && !componentToCompare.hasIOMuxSolutions()) return true;
		if (iomuxSolutions.size() != componentToCompare.getIOMuxSolutions().size())
			return false;
		// Each entry is looked up by ID, ignoring case, so the two lists may hold entries in
		// different orders. The size check above stops a longer list from matching a shorter one.
		for (IOMuxSolution iomuxSolution : iomuxSolutions) {		
			IOMuxSolution newIomuxSolution = componentToCompare.getIOMuxSolution(iomuxSolution.getIOMuxID()); 
			// A missing IOMux solution in the other component means they are not equal.
			if (newIomuxSolution == null || !iomuxSolution.equals(newIomuxSolution))
				return false;
		}	
		
		return true;
	}
	
	/**
	 * Clones this component solution.
	 * 
	 * @return A copy of this component solution.
	 * 
	 * @throws CloneNotSupportedException if the current component solution does 
	 *         not implement the {@code Cloneable} interface.
	 */
	ComponentSolution cloneComponentSolution() throws CloneNotSupportedException {
		// Object.clone() gives a shallow copy that shares the original's list. It cannot throw
		// here because this class implements Cloneable.
		ComponentSolution clonedSolution = (ComponentSolution) clone();
		if (hasIOMuxSolutions()) {
			List<IOMuxSolution> clonedIOMuxSolutions = new ArrayList<IOMuxSolution>();
			for (IOMuxSolution iomuxSolution : iomuxSolutions)
				clonedIOMuxSolutions.add(iomuxSolution.cloneIOMuxSolution());
			// A fresh list of cloned entries is set, so changes to the copy's IOMux solutions do
			// not reach the original.
			clonedSolution.setIOMuxSolutions(clonedIOMuxSolutions);
			return clonedSolution;
		}
		// When the list is null or empty, the copy keeps the same reference as the original.
		return clonedSolution;
	}
}
