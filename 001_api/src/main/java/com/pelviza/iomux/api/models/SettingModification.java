package com.pelviza.iomux.api.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Groups the ValueModifications for one setting. settingOldID is kept apart from settingID and
 * takes no part in equals or hashCode.
 */
public class SettingModification implements Cloneable {

	// Constants.
	/** The seed number to use in the hash calculation. */
	private static final int HASH_SEED = 66;

	// Variables.
	private String settingID;
	private String settingOldID;
	private List<ValueModification> valueModifications;

	/**
	 * Class constructor. Instantiates a new {@code SettingModification} with
	 * the provided {@code settingID} and {@code valueModifications}.
	 * 
	 * @param settingID
	 *            The {@code String} containing the setting identifier.
	 * @param valueModifications
	 *            The list of {@code ValueModification} objects.
	 */
	public SettingModification(String settingID,
			List<ValueModification> valueModifications) {
		this.settingID = settingID;
		// The list is kept by reference, and the add and clear methods modify it in place.
		this.valueModifications = valueModifications;
	}

	/**
	 * Gets the identifier of this {@code SettingModification}.
	 * 
	 * @return The identifier of this {@code SettingModification}.
	 */
	public String getID() {
		return settingID;
	}
	
	/**
	 * Sets the identifier of this {@code SettingModification}.
	 * 
	 * @param settingID The new identifier of this {@code SettingModification}.
	 */
	public void setID(String settingID) {
		this.settingID = settingID;
	}
	
	/**
	 * Gets the old identifier of this {@code SettingModification}.
	 * 
	 * @return The old identifier of this {@code SettingModification}.
	 */
	public String getOldID() {
		return settingOldID;
	}

	/**
	 * Sets the old identifier of this {@code SettingModification}.
	 * 
	 * @param settingOldID The old identifier of this {@code SettingModification}.
	 */
	public void setOldID(String settingOldID) {
		this.settingOldID = settingOldID;
	}

	/**
	 * Gets the {@code ValueModification}s of this {@code SettingModification}.
	 * 
	 * @return The {@code ValueModification}s of this
	 *         {@code SettingModification}.
	 */
	public List<ValueModification> getValueModifications() {
		return valueModifications;
	}

	/**
	 * Sets the list of {@code ValueModification}s for this
	 * {@code SettingModification}.
	 * 
	 * @param valueModifications
	 *            The new list of {@code ValueModification}s.
	 */
	void setValueModifications(List<ValueModification> valueModifications) {
		this.valueModifications = valueModifications;
	}

	/**
	 * Indicates if this {@code SettingModification} has any
	 * {@code ValueModification}s
	 * 
	 * @return {@code true} if it has, {@code false} otherwise.
	 */
	public boolean hasValueModifications() {
		if (valueModifications != null && valueModifications.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the {@code ValueModification} corresponding to the new value
	 * provided as parameter.
	 * 
	 * @param newValue
	 *            The new value of the {@code ValueModification} you want to
	 *            get.
	 * 
	 * @return The {@code ValueModification} corresponding to the new value
	 *         provided as parameter.
	 */
	public ValueModification getModificationByNewValue(String newValue) {
		// The list must be non-null, so call this only when hasValueModifications is true. Values
		// compare case-sensitively; the first match is returned, or null if none matches.
		for (ValueModification valueModification : getValueModifications()) {
			if (valueModification.getValue().equals(newValue)) {
				return valueModification;
			}
		}
		return null;
	}

	/**
	 * Adds the {@code ValueModification} provided as parameter to this
	 * {@code SettingModification} {@code ValueModification}s list.
	 * 
	 * @param valueModification
	 *            The {@code ValueModification}s to add.
	 */
	void addSettingModification(ValueModification valueModification) {
		if (valueModifications == null) {
			valueModifications = new ArrayList<ValueModification>();
		}
		// Duplicates by equals are skipped.
		if (!valueModifications.contains(valueModification)) {
			valueModifications.add(valueModification);
		}
	}

	/**
	 * Clears the list of {@code ValueModification}s of this
	 * {@code SettingModification}.
	 */
	void clearSettingModifications() {
		if (valueModifications != null) {
			valueModifications.clear();
			// Set to null after clearing, so hasValueModifications reports false and the next add
			// starts a new list.
			valueModifications = null;
		}
	}

	/**
	 * Returns the {@code String} that represents this
	 * {@code SettingModification}.
	 * 
	 * @return The {@code String} that represents this
	 *         {@code SettingModification}.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(new StringBuilder("Setting ")
				.append(settingID).append(" has the following modifications:\n")
				.toString());
		if (hasValueModifications()) {
			for (ValueModification valueModification : valueModifications) {
				sb.append(new StringBuilder("\t- ").append(valueModification)
						.append("\n").toString());
			}
		} else {
			// "None" follows the header line directly. Each listed entry ends with a newline.
			sb.append("None");
		}
		return sb.toString();
	}

	/**
	 * Returns the hash code value for this {@code SettingModification}.
	 * 
	 * @return The hash code value for this {@code SettingModification}.
	 */
	@Override
	public int hashCode() {
		// settingID must be non-null here. The list may be null, and its elements are summed so
		// their order does not matter, as in equals.
		int listHash = 0;
		if (valueModifications != null) {
			for (ValueModification valueModification : valueModifications) {
				listHash += valueModification.hashCode();
			}
		}
		return HASH_SEED + 31 * settingID.hashCode() + 31
				* listHash;
	}

	/**
	 * Indicates if this {@code SettingModification} is equal to the one
	 * provided as parameter.
	 * 
	 * @return {@code true} if this {@code SettingModification} is equal to the
	 *         one provided as parameter, {@code false} otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SettingModification)) {
			return false;
		}
		SettingModification other = (SettingModification) obj;
		// IDs compare case-sensitively. The lists compare without regard to order.
		if (other.getID().equals(settingID)
				&& areListsEqual(other.getValueModifications(),
						valueModifications)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the clone of this {@code SettingModification}.
	 * 
	 * @return The clone of this {@code SettingModification}.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone shares the list, so it is replaced below with a list of cloned elements, and
		// edits to the copy leave the original untouched. The list must be non-null.
		SettingModification cloneObject = (SettingModification) super.clone();
		ArrayList<ValueModification> cloneValueModifications = new ArrayList<ValueModification>();
		for (ValueModification valueModification : cloneObject.valueModifications) {
			cloneValueModifications.add((ValueModification) valueModification
					.clone());
		}
		// The clone always holds an ArrayList, whatever list type the original had.
		cloneObject.valueModifications = cloneValueModifications;
		return cloneObject;
	}

	/**
	 * Auxiliary method to determine if the two lists of
	 * {@code ValueModification}s provided as parameters are equal.
	 * 
	 * @param listOne
	 *            The first list of {@code ValueModification}s.
	 * @param listTwo
	 *            The second list of {@code ValueModification}s.
	 * 
	 * @return {@code true} if the two lists of {@code ValueModification}s
	 *         provided as parameters are equal, {@code false} otherwise.
	 */
	private boolean areListsEqual(List<ValueModification> listOne,
			List<ValueModification> listTwo) {
		// Two null lists are equal. One null against a non-null list is not.
		if (listOne == null && listTwo == null) {
			return true;
		}
		if ((listOne == null && listTwo != null)
				|| (listOne != null && listTwo == null)
				|| (listOne.size() != listTwo.size())) {
			return false;
		}
		// We make copies of the lists.
		listOne = new ArrayList<ValueModification>(listOne);
		// Sorting copies leaves the callers' lists in their original order.
		listTwo = new ArrayList<ValueModification>(listTwo);
		// Sort the collections using a Comparator for ValueModifications.
		Comparator<ValueModification> c = new Comparator<ValueModification>() {
			@Override
			public int compare(ValueModification o1, ValueModification o2) {
				// Values sort ignoring case, so ["b", "A"] and ["A", "b"] both compare as ["A",
				// "b"].
				return o1.getValue().compareToIgnoreCase(o2.getValue());
			}
		};
		Collections.sort(listOne, c);
		Collections.sort(listTwo, c);
		return listOne.equals(listTwo);
	}
}
