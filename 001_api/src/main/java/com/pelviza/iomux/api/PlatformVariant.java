package com.pelviza.iomux.api;

/**
 * This class represents a platform variant.
 */
public class PlatformVariant extends Variant {

	// Variables.
	private Platform platform;
	private String padLayoutID;
	private String templateID;
	private String cID;
	
	/**
	 * Constructor of the PlatformVariant class.
	 * 
	 * @param vID The ID of the PlatformVariant
	 * @param vName The name of the PlatformVariant
	 * @param pItem Platform associated with the PlatformVariant
	 * 
	 * @throws NullPointerException If {@code pItem} is {@code null}.
	 */
	PlatformVariant(String vID, String vName, Platform pItem) throws NullPointerException {
		super(vID, vName);
		// The super constructor runs first, as Java requires, so this null check happens after
		// Variant is built.
		if(pItem == null)
			throw new NullPointerException("Platform cannot be null.");
		this.platform = pItem;
	}
	
	// Methods.
	/**
	 * Retrieves the platform associated with this PlatformVariant.
	 * 
	 * @return The platform associated with this PlatformVariant.
	 */
	public Platform getPlatform() {
		return this.platform;
	}

	/**
	 * Set the padLayout id to this platform variant
	 * 
	 * @param id Pad Layout id
	 */
	void setPadLayoutID(String id) {
		this.padLayoutID = id;
	}
	
	/**
	 * Retrieves the id of the PadLayout assigned to this platform variant
	 * 
	 * @return The id of the pad layout of this platform variant
	 */
	public String getPadLayoutID() {
		return padLayoutID;
	}
	
	/**
	 * Sets the template id of the PadLayout
	 * 
	 * @param id Template ID
	 */
	void setTemplateID(String id) {
		this.templateID = id;
	}
	
	/**
	 * Retrieves the template id of the PadLayout
	 * 
	 * @return The ID of the template used for the generation of the PadLayout
	 */
	public String getTemplateID() {
		return this.templateID;
	}
	
	/**
	 * Sets the compatible id associated to this platform variant
	 * 
	 * @param id cID
	 */
	void setCID(String id) {
		this.cID = id;
	}
	
	/**
	 * Retrieves the compatible id associated to this platform variant
	 * 
	 * @return cID
	 */
	public String getCID() {
		return this.cID;
	}
	
	@Override
	public int hashCode() {
		// Adds the pad layout and template ids to the Variant hash. The platform and cID are left
		// out, just as equals ignores them.
		int hashCode = super.hashCode();
		
		if (padLayoutID != null)
			hashCode += 31 * padLayoutID.hashCode();
		
		if (templateID != null)
			hashCode += 31 * templateID.hashCode();
		
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PlatformVariant)) return false;
		if (!super.equals(obj)) return false;

		PlatformVariant pv = (PlatformVariant)obj;
		
		// Two null padLayoutIDs are equal. Otherwise the ids must match exactly, including case.
		if (this.padLayoutID != null) {
			if (!this.padLayoutID.equals(pv.getPadLayoutID()))
				return false;
		} else if (pv.getPadLayoutID() != null)
			return false;
		
		// templateID follows the same rule: both null, or an exact case-sensitive match.
		if (this.templateID != null) {
			if (!this.templateID.equals(pv.getTemplateID()))
				return false;
		} else if (pv.getTemplateID() != null)
			return false;
		
		return true;
	}
}
