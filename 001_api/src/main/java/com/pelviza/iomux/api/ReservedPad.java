package com.pelviza.iomux.api;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a Pad that is reserved by another Pad.
 * <p>
 *     For example, if a Pad representing an A2 pad as ALT0 is selected, the A2 pad 
 *     will be reserved in all other components requiring A2 with another signal 
 *     with ALT1 or ALT2. This is imposed due to shared resources that are only 
 *     available or needed by one super-component.
 * </p>
 * 
 * <p>
 * 		A reservedPad is a copy of another AbstractPad, however its physical pad is blocked by another pad.
 * </p>
 * 
 * @see AbstractPad
 */
public class ReservedPad extends AbstractPad implements Cloneable{
	
	/* The ReservedPadResources asociated with this pad */
	private ReservedPadResource associatedReservedPadResource;
	
	/**
	 * Constructor of the ReservedPad class.
	 * 
	 * @param id the id of this pad
	 * @param name the name of this pad
	 * @param item The component associated with this pad
	 */
	ReservedPad(String id, String name, Component item) {
		super(id, name, item);
	}
	
	@Override
	public String getPad() {
		// The pad comes from the associated resource, not from this object, so it is null until a
		// resource is set.
		if(!hasAssociatedReservedPadResource()) return null;
		return associatedReservedPadResource.getPad();
	}
	
	public String getPadName() {
		if (!hasAssociatedReservedPadResource()) return null;
		// Like getPad, this returns null while no resource is associated.
		return associatedReservedPadResource.getName();
	}
	/**
	 * Sets the reserved pad resource asociated with this pad
	 * @param reservedPadResource Reserved Pad Resource asociated with this pad
	 */
	void setAssociatedReservedPadResource(ReservedPadResource reservedPadResource) {
		this.associatedReservedPadResource = reservedPadResource;
	}
	
	/**
	 * Retrieves the reservedpad resource associated with this pad
	 * @return the reservedPadResource associated with this pad
	 */
	ReservedPadResource getAssociatedReservedPadResource() {
		return this.associatedReservedPadResource;
	}
	
	/**
	 * Indicates if this pad has an associated reserved pad resource.
	 * 
	 * @return {@code true} if a reserved pad resource is associated, {@code false} otherwise.
	 */
	boolean hasAssociatedReservedPadResource() {
		if(this.associatedReservedPadResource != null)
			return true;
		return false;
	}
	
	
	/* Clones this pad for the given owner component, without associated resource. */
	ReservedPad clone(Component ownerC) throws CloneNotSupportedException{
		// The object from super.clone() starts with this pad's field values. The owner, resource
		// and dependences are replaced below.
		ReservedPad cloned = (ReservedPad) super.clone();
		cloned.setOwnerComponent(ownerC);
		// A clone never carries a resource over, so getPad and getPadName return null on it until
		// one is set.
		cloned.setAssociatedReservedPadResource(null);
		if (this.hasDependences()) {
			List<Dependence> dep = new ArrayList<Dependence>();
			// Each dependence is cloned against the new owner and the clone itself. The copy
			// therefore gets its own list instead of this pad's dependences.
			for(Dependence d: this.dependences)
				dep.add(d.clone(ownerC, cloned));
			cloned.setDependences(dep);
		}
		return cloned;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The associated resource is part of the hash because equals compares it too. A null
		// resource contributes 0.
		result = prime * result + ((associatedReservedPadResource == null) ? 0 : associatedReservedPadResource.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The AbstractPad fields are compared first, and then the associated resource, where two
		// nulls count as equal.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof ReservedPad))
			return false;
		ReservedPad other = (ReservedPad) obj;
		if (associatedReservedPadResource == null) {
			if (other.associatedReservedPadResource != null)
				return false;
		} else if (!associatedReservedPadResource.equals(other.associatedReservedPadResource))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		// Shows only the id and name, not the reserved physical pad.
		return String.format("ID: %s - Name: %s", this.id, this.name);
	}
}
