package com.pelviza.iomux.configtool.app.models;

import com.pelviza.iomux.api.models.DesignLayoutType;

import java.util.HashMap;

/**
 * This enumerator groups together the supported 
 * {@link com.pelviza.iomux.api.models.DesignLayoutType IOMux design types} with the information
 * for their internal pads management behavior.
 * <p>
 * It allows to get all the information related with an IOMux design type from the base design 
 * type ID.
 */
public enum DesignLayoutInfo {
	/**
	 * LGA design layout.
	 */
	LGA(DesignLayoutType.LGA_PADS_DESIGN.getID(),
			"lga_enabled.png",
			"lga_disabled.png"),
	/**
	 * Castellated pads design layout.
	 */
	CASTELLATED(DesignLayoutType.CASTELLATED_PADS_DESIGN.getID(),
			"castellated_enabled.png",
			"castellated_disabled.png"),

	/**
	 * Rings design layout.
	 */
	RING(DesignLayoutType.RINGS_PADS_DESIGN.getID(),
			"rings_enabled.png",
			"rings_disabled.png"),

	/**
	 * Unknown design layout.
	 */
	UNKNOWN("unknown",
			"unknown_design_type_enabled.png",
			"unknown_design_type_disabled.png");
	
	/**
	 * Key in the lookup table and also the toString() value, so it must be unique across
	 * constants; with a duplicate, get() would return whichever constant was put last.
	 */
	private String id;
	
	private String image;
	private String disabledImage;
	
	/**
	 * Filled in the static block once all constants exist, because an enum constructor cannot
	 * refer to this non-constant static field.
	 */
	private static HashMap<String, DesignLayoutInfo> lookupTable = new HashMap<>();
	
	static {
		for(DesignLayoutInfo info : DesignLayoutInfo.values())
			lookupTable.put(info.getID(), info);
	}

	/**
	 * Class constructor. Instance the DesignLayoutInfo with a design type ID and the
	 * enabled/disabled icon filenames.
	 * 
	 * @param id 
	 *            The distinctive design type ID.
	 * @param image
	 *            The filename of an image representing the design type in enabled mode.
	 * @param disabledImage
	 *            The filename of an image representing the design type in disabled mode.
	 *            
	 */
	private DesignLayoutInfo(String id, String image, String disabledImage) {
		this.id = id;
		this.image = image;
		this.disabledImage = disabledImage;
	}
	
	/**
	 * Returns the distinctive design type ID for this enum.
	 * 
	 * @return Distinctive design type ID.
	 * 
	 * @see #get(String)
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * Returns the filename of an image representing the design type of this enum.
	 * 
	 * @return Filename of image representing the design type of this enum.
	 */
	public String getImageFileName() {
		return image;
	}
	
	/**
	 * Returns the filename of an image representing the design type of this enum
	 * in disabled mode.
	 * 
	 * @return Filename of image representing the design type of this enum in disabled mode.
	 */
	public String getDisabledImageFileName() {
		return disabledImage;
	}
	
	/**
	 * Returns the <tt>DesignLayoutInfo</tt> for the given distinctive design layout ID.
	 * 
	 * @param id
	 *            The distinctive design layout ID.
	 * @return the <tt>DesignLayoutInfo</tt> for the given distinctive design layout ID,
	 *         or {@link #UNKNOWN} if the ID is not known.
	 * 
	 * @see #getID()
	 */
	public static DesignLayoutInfo get(String id) {
		// A null or unregistered ID falls back to UNKNOWN instead of null; UNKNOWN itself is also
		// registered under "unknown".
		if (lookupTable.containsKey(id) == true)
			return lookupTable.get(id);
		else
			return UNKNOWN;
	}
	
	/**
	 * Returns the ID, not the constant name, so get(x.toString()) gives back x.
	 */
	@Override
	public String toString() {
		return id;
	}
}
