package com.pelviza.iomux.api.models;

/**
 * Represents the layout used in the {@code Design}.
 */
public abstract class DesignLayout {

	/**
	 * Set once by the subclass constructor. The is* checks read only this value.
	 */
	private DesignLayoutType designLayoutType;
	
	/**
	 * internal static class to support LGA design layout.
	 */
	public static class LGADesignLayout extends DesignLayout {
		/**
		 * Package-private constructors. Outside this package, layouts come only from the
		 * new*PadsLayout factories.
		 */
		LGADesignLayout() {
			super(DesignLayoutType.LGA_PADS_DESIGN);
		}
	}

	/**
	 * internal static class to support CASTELLATED design layout.
	 */
	public static class CastellatedDesignLayout extends DesignLayout {
		CastellatedDesignLayout() {
			super(DesignLayoutType.CASTELLATED_PADS_DESIGN);
		}
	}

	/**
	 * internal static class to support RINGS design layout.
	 */
	public static class RingsDesignLayout extends DesignLayout {
		public static final int DEFAULT_RINGS_COUNT = 2;
		private int numberOfRings;

		RingsDesignLayout(int numberOfRings) {
			super(DesignLayoutType.RINGS_PADS_DESIGN);
			// The ring count is stored as given, with no range check.
			this.numberOfRings = numberOfRings;
		}

		public int getNumberOfRings() {
			return numberOfRings;
		}
	}

	/**
	 * Creates an LGA design layout.
	 * @return the LGA design layout.
	 */
	public static LGADesignLayout newLGAPadsLayout() {
		// Each factory call returns a new instance, so two layouts of the same type are distinct
		// objects.
		return new LGADesignLayout();
	}

	/**
	 * Creates an CASTELLATED design layout.
	 * 
	 * @return the CASTELLATED design layout.
	 */
	public static CastellatedDesignLayout newCastellatedPadsLayout() {
		return new CastellatedDesignLayout();
	}
	
	/**
	 * Creates an RINGS design layout.
	 * 
	 * @param numberOfRings Number of outer rings.
	 * @return the RINGS design layout.
	 */
	public static RingsDesignLayout newRingsPadsLayout(int numberOfRings) {
		return new RingsDesignLayout(numberOfRings);
	}

	/**
	 * Avoid to create {@code DesignLayout} objects outside this package.
	 * 
	 * @param designLayoutType The design layout type
	 */
	DesignLayout (DesignLayoutType designLayoutType) {
		// Package-private, so subclasses can only be declared inside this package.
		this. designLayoutType = designLayoutType;
	}

	/**
	 * Return the design layout type.
	 * 
	 * @return The design layout type value.
	 */
	public DesignLayoutType getLayoutType() {
		return designLayoutType;
	}

	/**
	 * Indicates if the layout is CASTELLATED.
	 * 
	 * @return {@code true} if this design layout is CASTELLATED, {@code false} otherwise.
	 */
	public boolean isCastellated() {
		if (designLayoutType == DesignLayoutType.CASTELLATED_PADS_DESIGN) {
			return true;
		}
		return false;
	}

	/**
	 * Indicates if the layout is LGA.
	 * 
	 * @return {@code true} if this design layout is LGA, {@code false} otherwise.
	 */
	public boolean isLGA() {
		if (designLayoutType == DesignLayoutType.LGA_PADS_DESIGN) {
			return true;
		}
		return false;
	}

	/**
	 * Indicates if the layout is RINGS.
	 * 
	 * @return {@code true} if this design layout is RINGS, {@code false} otherwise.
	 */
	public boolean isRings() {
		if (designLayoutType == DesignLayoutType.RINGS_PADS_DESIGN) {
			return true;
		}
		return false;
	}
}
