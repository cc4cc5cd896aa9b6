package com.pelviza.iomux.api.models;

/**
 * A value with the version it dates from, plus a selection flag that takes part in equality.
 */
public class OldValue implements Cloneable {

	// Constants.
	/** The seed number to use in the hash calculation. */
	private static final int HASH_SEED = 66;

	// Variables.
	private String value;
	private String version;
	private boolean isSelected;

	/**
	 * Class constructor. Instantiates a new {@code OldValue} with the provided
	 * {@code value} and {@code version}.
	 * 
	 * @param value
	 *            The {@code String} containing the value.
	 * @param version
	 *            The {@code String} containing the {@code value} version.
	 */
	public OldValue(String value, String version) {
		this.value = value;
		this.version = version;
		this.isSelected = false;
	}

	/**
	 * Gets the {@code String} value of this {@code OldValue}.
	 * 
	 * @return The value of this {@code OldValue}.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of this {@code OldValue}.
	 * 
	 * @param value
	 *            The {@code String} containing the value.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the {@code String} version of this {@code OldValue}.
	 * 
	 * @return The version of this {@code OldValue}.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the version of this {@code OldValue}.
	 * 
	 * @param version
	 *            The {@code String} containing the version.
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Indicates if this {@code OldValue} represents a selected item.
	 * 
	 * @return {@code true} if the {@code OldValue} is selected, {@code false}
	 *         otherwise.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Sets whether this {@code OldValue} is selected.
	 * 
	 * @param isSelected
	 *            {@code true} to select the {@code OldValue}, {@code false}
	 *            otherwise.
	 */
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Returns the {@code String} that represents this {@code OldValue}.
	 * 
	 * @return The {@code String} that represents this {@code OldValue}.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(new StringBuilder("Old value '")
				.append(value).append("' since version '").append(version)
				.append("'").toString());
		// Example: "Old value 'x' since version '2' (selected)."
		sb.append(isSelected ? " (selected)." : ".");
		return sb.toString();
	}

	/**
	 * Returns the hash code value for this {@code OldValue}.
	 * 
	 * @return The hash code value for this {@code OldValue}.
	 */
	@Override
	public int hashCode() {
		// value and version must be non-null here and in equals. isSelected is left out, which
		// still gives equal objects equal hashes.
		return HASH_SEED + 31 * value.hashCode() + 31 * version.hashCode();
	}

	/**
	 * Indicates if this {@code OldValue} is equal to the one provided as
	 * parameter.
	 * 
	 * @return {@code true} if this {@code OldValue} is equal to the one
	 *         provided as parameter, {@code false} otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		// Also returns false for null.
		if (!(obj instanceof OldValue)) {
			return false;
		}
		OldValue other = (OldValue) obj;
		// Both strings compare case-sensitively, and the selection flag must match too.
		if (other.getValue().equals(value)
				&& other.isSelected() == this.isSelected
				&& other.getVersion().equals(version)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the clone of this {@code OldValue}.
	 * 
	 * @return The clone of this {@code OldValue}.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// A field-by-field copy is enough. The strings are immutable and the flag is a primitive,
		// so setters on the copy never touch the original.
		return super.clone();
	}
}
