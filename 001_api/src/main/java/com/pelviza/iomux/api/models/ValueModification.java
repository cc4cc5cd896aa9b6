package com.pelviza.iomux.api.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Represents a (current) value modification of a given setting.
 * 
 * <p>A value modification simply specifies the name of the value as well as
 * the reasons and version of the modification with respect to previous ones.
 * It also stores the different related values currently in use for the setting.</p>
 */
public class ValueModification implements Cloneable {

	/* Constants */
	private static final int HASH_SEED = 66;
	
	/* Variables */
	private List<OldValue> oldValues = new ArrayList<OldValue>();
	private String value;
	private String version;
	private String reason;

	/**
	 * Retrieves a new instance of {@code ValueModification} with the given data.
	 * 
	 * @param oldValues Related current existing values of the value modification.
	 * @param value The name of the value modification.
	 * @param version The version of the modification.
	 * @param reason The reason of the modification.
	 */
	public ValueModification(List<OldValue> oldValues, String value, String version, String reason) {
		// The given list is stored as is, not copied, so later changes to it also show here.
		this.oldValues = oldValues;
		this.value = value;
		this.version = version;
		this.reason = reason;
	}

	/**
	 * Returns the currently existing values related to this value modification.
	 * 
	 * @return The currently existing values.
	 */
	public List<OldValue> getOldValues() {
		return oldValues;
	}

	/**
	 * Sets the currently existing values related to this value modification.
	 * 
	 * @param oldValues The currently existing values to set.
	 */
	public void setOldValues(List<OldValue> oldValues) {
		this.oldValues = oldValues;
	}

	/**
	 * Returns {@code true} if this value modification has existing related values, 
	 * {@code false} otherwise.
	 * 
	 * @return {@code true} if this value modification has existing related values, 
	 *         {@code false} otherwise.
	 */
	public boolean hasOldValues() {
		// A null list and an empty list both count as having no old values.
		return oldValues != null && !oldValues.isEmpty();
	}
	
	/**
	 * Returns the currently selected old value for this value modification.
	 * 
	 * @return The selected old value, {@code null} if there is no old value selected.
	 */
	public OldValue getSelectedOldValue() {
		// Returns the first selected entry in list order, even if more than one is selected.
		for (OldValue oldValue : getOldValues()) {
			if (oldValue.isSelected())
				return oldValue;
		}
		
		return null;
	}
	
	/**
	 * Returns the name of this value modification.
	 * 
	 * @return The name of the value modification.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the name of this value modification.
	 * 
	 * @param value The name of the value modification to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the version of this value modification.
	 * 
	 * @return The version of this value modification.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the version of this value modification.
	 * 
	 * @param version The version of this value modification to set.
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns the reason of this value modification.
	 * 
	 * @return The reason of the value modification.
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * Sets the reason of this value modification.
	 * 
	 * @param reason The reason of the value modification to set.
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Value Modification:\n");
		sb.append("New value: " + "'" + value + "'" + "\n");
		sb.append("Reason: " + "'" + reason + "'" + "\n");
		sb.append("Since: " + "'" + version + "'" + "\n");
		sb.append("Old values:\n");
		for (OldValue oldValue : oldValues)
			sb.append("\t- " + oldValue.toString() + "\n");
		return sb.toString();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Every field gets the same weight of 31 on top of the seed.
		return HASH_SEED
				 + 31 * oldValuesHashCode()
				 + 31 * value.hashCode()
				 + 31 * version.hashCode()
				 + 31 * reason.hashCode();
	}
	
	/**
	 * Computes a hash code of the old values that does not depend on their order.
	 * 
	 * @return The order independent hash code of the old values.
	 */
	private int oldValuesHashCode() {
		int hash = 0;
		for (OldValue old : oldValues)
			hash += (old == null) ? 0 : old.hashCode();
		return hash;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ValueModification))
			return false;
		
		ValueModification oValue = (ValueModification)obj;
		// Old values are compared regardless of order (see areListsEqual), while value, version
		// and reason must match exactly.
		if (!areListsEqual(oValue.getOldValues(), this.oldValues) 
				|| !oValue.getValue().equals(this.value)
				|| !oValue.getVersion().equals(this.version)
				|| !oValue.getReason().equals(this.reason))
			return false;
			
		return true;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The value, version and reason strings are shared with the clone, since strings are
		// immutable.
		ValueModification cloneObject = (ValueModification)super.clone();
		
		// Manually clone the list of old values.
		ArrayList<OldValue> cloneOldValues = new ArrayList<OldValue>();
		// Each entry is cloned so that changing an old value in the copy leaves the original
		// untouched.
		for (OldValue old : cloneObject.oldValues) {
			cloneOldValues.add((OldValue) old.clone());
		}
		cloneObject.oldValues = cloneOldValues;
		
		return cloneObject;
	}
	
	/**
	 * Checks whether the two given lists are equal, by checking first their size and then
	 * their contents, sorted alphabetically.
	 * 
	 * @param listOne First list.
	 * @param listTwo Second list.
	 * 
	 * @return {@code true} if the two lists are equal {@code false} otherwise.
	 *
	 * @see Comparator
	 */
	private boolean areListsEqual(List<OldValue> listOne, List<OldValue> listTwo) {
		if (listOne == null && listTwo == null)
			return true;
			
		// Past the first check at most one list is null, so the size test only runs when both are
		// non-null.
		if ((listOne == null && listTwo != null)
				|| (listOne != null && listTwo == null)
				|| listOne.size() != listTwo.size())
			return false;

		// The lists are sorted as copies, so the caller's lists keep their order.
		listOne = new ArrayList<OldValue>(listOne);
		listTwo = new ArrayList<OldValue>(listTwo);

		Comparator<OldValue> c = new Comparator<OldValue>() {
			@Override
			public int compare(com.pelviza.iomux.api.models.OldValue o1, com.pelviza.iomux.api.models.OldValue o2) {
				// Entries are ordered by value, ignoring case. The final equals still uses
				// OldValue.equals on the sorted lists.
				return o1.getValue().compareToIgnoreCase(o2.getValue());
			}
		};

		Collections.sort(listOne, c);
		Collections.sort(listTwo, c);
		return listOne.equals(listTwo);
	}
}
