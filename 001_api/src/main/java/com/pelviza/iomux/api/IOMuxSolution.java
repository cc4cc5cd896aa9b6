package com.pelviza.iomux.api;

/**
 * Defines an IOmux solution which holds the ID of the IOmux, its associated
 * pad, and whether the pad is locked.
 */
public class IOMuxSolution implements Cloneable {
	private static final int BASE_SEED = 54;

	private String iomuxID;
	private String iomuxPad;
	private boolean iomuxLocked;

	/**
	 * Class constructor. Instantiates a new {@code IOMuxSolution} object with
	 * the given parameters.
	 *
	 * @param iomuxID The ID of the IOmux pad.
	 * @param iomuxPad The associated pad of the IOmux pad.
	 * @param locked {@code true} if the IOmux is locked, {@code false} otherwise.
	 */
	IOMuxSolution(String iomuxID, String iomuxPad, boolean locked){
		this.iomuxID = iomuxID;
		this.iomuxPad = iomuxPad;
		iomuxLocked = locked;
	}

	/**
	 * Returns the ID of the IOmux pad this solution belongs to.
	 *
	 * @return The IOmux pad ID.
	 *
	 * @see #getPad()
	 */
	public String getIOMuxID(){
		return iomuxID;
	}

	/**
	 * Returns the current pad IOmux.
	 *
	 * @return The current pad.
	 *
	 * @see #getIOMuxID()
	 *
	 */
	public String getPad(){
		return iomuxPad;
	}

	/**
	 * Returns if the IOmux is locked or not.
	 *
	 * @return {@code true} if the IOmux is locked, {@code false} otherwise.
	 */
	public boolean isIOMuxLocked(){
		return iomuxLocked;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		return iomuxID+": "+iomuxPad; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode(){
		// iomuxID and iomuxPad must be non-null. A locked solution adds 1231 instead of 1237.
		int hash = BASE_SEED + 31 * iomuxID.hashCode() +
				31 * iomuxPad.hashCode();
		hash += Boolean.hashCode(iomuxLocked);
		return hash;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj){
		if (!(obj instanceof IOMuxSolution))
			return false;

		IOMuxSolution solutionToCompare =  (IOMuxSolution)obj;
		// The lock flag is part of equality, so the same pad locked and unlocked gives two
		// different solutions.
		if(iomuxLocked!=solutionToCompare.isIOMuxLocked())
			return false;
		if (iomuxID.equals(solutionToCompare.getIOMuxID()) &&
				iomuxPad.equals(solutionToCompare.getPad()))
			return true;

		return false;
	}

	/**
	 * Returns a clone of this {@link IOMuxSolution}.
	 *
	 * @return A copy of this IOMUX solution.
	 * @throws CloneNotSupportedException if the solution cannot be cloned.
	 *
	 */
	IOMuxSolution cloneIOMuxSolution() throws CloneNotSupportedException {
		// The fields are strings and a boolean, so the shallow copy is independent of the
		// original.
		IOMuxSolution clonedSolution = (IOMuxSolution)clone();
		return clonedSolution;
	}
}
