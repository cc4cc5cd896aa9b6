package com.pelviza.iomux.api.models;

import java.util.HashMap;

/**
 * Represents the possible design layout type.
 */
public enum DesignLayoutType {

	/*
	 * The possible design layout types:
	 * 
	 *	Identifier, Name, Description
	 */
	LGA_PADS_DESIGN(
			"lga",
			"LGA Pads Design",
			"This design uses the LGA pads of the module."),
	CASTELLATED_PADS_DESIGN(
			"castellated",
			"Castellated Pads Design",
			"This design uses only the castellated pads of the module."),
	RINGS_PADS_DESIGN(
			"ring",
			"Ring Pads Design",
			"This design uses only the pads located in certain number of outer rings of the module.");

	// Variables
	private String id;
	private String name;
	private String description;

	/**
	 * Filled once in the static block. Keys are the identifiers "lga", "castellated" and "ring".
	 */
	private static HashMap<String, DesignLayoutType> lookupTable = new HashMap<String, DesignLayoutType>();
	static {
		// Runs after all constants exist, since Java creates enum constants before running the
		// remaining static initialisers.
		for (DesignLayoutType designType : DesignLayoutType.values()) {
			lookupTable.put(designType.getID(), designType);
		}
	}

	/**
	 * Class constructor with arguments.
	 * 
	 * @param id
	 *            {@code String} containing this {@code DesignLayoutType}
	 *            identifier.
	 * @param name
	 *            {@code String} containing this {@code DesignLayoutType} name.
	 * @param description
	 *            {@code String} containing this {@code DesignLayoutType}
	 *            description.
	 */
	private DesignLayoutType(String id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	/**
	 * Returns the identifier of this {@code DesignLayoutType}.
	 * 
	 * @return This {@code DesignLayoutType} identifier.
	 */
	public String getID() {
		return id;
	}

	/**
	 * Returns the name of this {@code DesignLayoutType}.
	 * 
	 * @return This {@code DesignLayoutType} name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the description of this {@code DesignLayoutType}.
	 * 
	 * @return This {@code DesignLayoutType} description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Gets the {@code DesignLayoutType} with the given identifier.
	 * 
	 * @param id
	 *            The identifier of the {@code DesignLayoutType} to get.
	 * 
	 * @return The {@code DesignLayoutType} with the given identifier, {@code null} if
	 *         there is no {@code DesignLayoutType} with that identifier.
	 */
	public static DesignLayoutType get(String id) {
		// A null identifier returns null without touching the table.
		if (id == null) {
			return null;
		}
		// Exact, case-sensitive match. "lga" gives LGA_PADS_DESIGN and "LGA" gives null.
		return lookupTable.get(id);
	}
}
