package com.pelviza.iomux.api;

/**
 * Defines a component category of a platform. Categories are read from the
 * categories file of each platform and group the components of that platform.
 *
 * @see Component#getCategory()
 */
public class Category {

	// Variables.
	private String id;
	private String name;
	private String iconPath;
	private String description;
	private Platform platform;

	/**
	 * Class constructor. Instantiates a new {@code Category} with the given
	 * parameters.
	 *
	 * @param id The ID of the category.
	 * @param name The name of the category.
	 * @param iconPath The path of the category icon, relative to the resources directory.
	 * @param description The description of the category.
	 * @param platform The platform the category belongs to.
	 *
	 */
	Category(String id, String name, String iconPath, String description, Platform platform) {
		this.id = id;
		this.name = name;
		this.iconPath = iconPath;
		this.description = description;
		this.platform = platform;
	}

	/**
	 * Returns the ID of this category.
	 *
	 * @return The ID of this category.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns the name of this category.
	 *
	 * @return The name of this category.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the icon path of this category, relative to the resources directory.
	 *
	 * @return The icon path of this category.
	 */
	public String getIconPath() {
		return iconPath;
	}

	/**
	 * Returns the description of this category.
	 *
	 * @return The description of this category.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the platform this category belongs to.
	 *
	 * @return The platform of this category.
	 *
	 * @see Platform
	 */
	public Platform getPlatform() {
		return platform;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.toLowerCase().hashCode());
		result = prime * result + ((platform == null) ? 0 : platform.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Category other = (Category) obj;
		if (id == null ? other.id != null : !id.equalsIgnoreCase(other.id))
			return false;
		if (platform == null)
			return other.platform == null;
		return platform.equals(other.platform);
	}
}
