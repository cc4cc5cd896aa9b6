package com.pelviza.iomux.api.models;

/**
 * Enumerates the available output types for the targets generation.
 * 
 */
public enum DesignOutputType
{
	// containing the target ID, name and file extension.
	XML(0, "XML", ".xml"),
	CSV(1, "CSV", ".csv"),
	DTS(2, "DTS", ".dts"),
	/**
	 * Fallback for getByName. Its id of -1 keeps it apart from the real types 0 to 2.
	 */
	UNKNOWN(-1, "Unknown", "");

	// Variables
	private int id;
	private String name;
	private String extension;

	/**
	 * Class constructor with arguments
	 * 
	 * @param id {@code Integer} identifier of the enumeration value.
	 * @param name {@code String} containing the name of the enumeration value.
	 * @param extension {@code String} containing the file extension used in the enumeration value.
	 */
	private DesignOutputType(int id, String name, String extension)
	{
		this.id = id;
		this.name = name;
		this.extension = extension;
	}

	/**
	 * Gets the {@code Integer} identifier of this enumeration value.
	 * 
	 * @return The enumeration value identifier.
	 */
	public int getID()
	{
		return id;
	}

	/**
	 * Gets the {@code String} name of this enumeration value.
	 * 
	 * @return The enumeration value name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Gets the {@code String} file extension used in this enumeration value.
	 * 
	 * @return The enumeration value file extension.
	 */
	public String getExtension()
	{
		return extension;
	}
	
	/**
	 * Returns the {@code DesignOutputType} of the output specified by the given {@code String} name.
	 * 
	 * @param name {@code String} containing the output type name you want to retrieve.
	 * 
	 * @return The output type of the given output type name, {@code DesignOutputType.UNKNOWN} if there is no
	 * 					output type with that name.
	 */
	public static DesignOutputType getByName(String name) {
		// Names compare ignoring case, so "xml" gives XML. "unknown" matches UNKNOWN itself, and
		// null matches nothing, so it also ends at UNKNOWN.
		for (DesignOutputType type : values()) {
			if (type.getName().equalsIgnoreCase(name))
				return type;
		}
		return DesignOutputType.UNKNOWN;
	}

	@Override
	public String toString() {
		// Returns the display name rather than the constant name; UNKNOWN prints as "Unknown".
		return name;
	}
}
