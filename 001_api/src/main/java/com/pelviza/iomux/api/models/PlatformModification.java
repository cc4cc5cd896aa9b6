package com.pelviza.iomux.api.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Groups ComponentModifications under a platform name. It hands out per-label clones so callers
 * can edit them without changing the shared list.
 */
public class PlatformModification {

	// Constants.
	/** The seed number to use in the hash calculation. */
	private static final int HASH_SEED = 66;

	// Variables.
	private String platformName;
	private List<ComponentModification> componentModifications;
	/**
	 * Clones keyed by label. Nothing here ever removes entries, not even
	 * clearComponentModifications or setComponentModifications.
	 */
	private HashMap<String, ComponentModification> componentModificationsMap = new HashMap<String, ComponentModification>();

	/**
	 * Class constructor. Instantiates a new {@code PlatformModification} with
	 * the provided {@code platformName} and {@code componentModifications}.
	 * 
	 * @param platformName
	 *            The {@code String} containing the platform name.
	 * @param componentModifications
	 *            The list of {@code ComponentModification} objects.
	 */
	public PlatformModification(String platformName,
			List<ComponentModification> componentModifications) {
		this.platformName = platformName;
		// The list is kept by reference, not copied. addComponentModification and
		// clearComponentModifications change the caller's list, so it must allow add and clear.
		this.componentModifications = componentModifications;
	}

	/**
	 * Gets the name of this {@code PlatformModification}.
	 * 
	 * @return The name of this {@code PlatformModification}.
	 */
	public String getPlatformName() {
		return platformName;
	}

	/**
	 * Sets the name of this {@code PlatformModification}.
	 * 
	 * @param platformName
	 *            The {@code String} containing the platform name.
	 */
	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	/**
	 * Sets the list of {@code ComponentModification}s for this
	 * {@code PlatformModification}.
	 * 
	 * @param componentModifications
	 *            The list of {@code ComponentModification} objects.
	 */
	void setComponentModifications(
			List<ComponentModification> componentModifications) {
		this.componentModifications = componentModifications;
	}

	/**
	 * Indicates if this {@code PlatformModification} has any
	 * {@code ComponentModification}s related to it.
	 * 
	 * @return {@code true} if it has, {@code false} otherwise.
	 */
	public boolean hasComponentModifications() {
		if (componentModifications != null && componentModifications.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Indicates if this {@code PlatformModification} has a
	 * {@code ComponentModification} related with it, corresponding to the one
	 * provided as parameter.
	 * 
	 * @param componentModificationID
	 *            The identifier of the {@code ComponentModification} you want
	 *            to check.
	 * 
	 * @return {@code true} if it has, {@code false} otherwise.
	 */
	boolean hasComponentModification(String componentModificationID) {
		if (!hasComponentModifications()) {
			return false;
		}
		for (ComponentModification componentModification : componentModifications) {
			// IDs compare ignoring case, and a null argument never matches.
			if (componentModification.getID().equalsIgnoreCase(
					componentModificationID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the {@code ComponentModification} with the given identifier.
	 * 
	 * @param id
	 *            The identifier of the {@code ComponentModification}.
	 * @param label
	 *            The label under which the clone is cached.
	 * 
	 * @return The {@code ComponentModification} with the given identifier,
	 *         {@code null} if there is no {@code ComponentModification} with
	 *         the given identifier.
	 */
	public ComponentModification getComponentModification(String id,
			String label) {
		// This check comes before the cache, so once the list is empty or cleared, even labels
		// cached earlier return null.
		if (!hasComponentModifications()) {
			return null;
		}
		// We need to clone the ComponentModifications, since we allow them to be modified, this way we avoid changing the
		// dependencies' original object values.
		if (componentModificationsMap.containsKey(label)) {
			// The cached clone is returned for the label whatever id is passed. The first id
			// requested under a label stays, and edits to it persist between calls.
			return componentModificationsMap.get(label);
		} else {
			// Find the componentModification with the given id and cache a clone of it under the label.
			for (ComponentModification componentModification : componentModifications) {
				if (componentModification.getID().equalsIgnoreCase(id)) {
					try {
						// Only the first case-insensitive ID match is cloned.
						ComponentModification clone = (ComponentModification) componentModification.clone();
						componentModificationsMap.put(label, clone);
						return clone;
					} catch (CloneNotSupportedException e) {
					}
				}
			}
			
		}
		// Reached when no ID matches or cloning fails. Nothing is cached then, so a later call
		// tries again.
		return null;
	}

	/**
	 * Adds the {@code ComponentModification} provided as parameter to this
	 * {@code PlatformModification} {@code ComponentModification}s list.
	 * 
	 * @param componentModification
	 *            The {@code ComponentModification} to add.
	 */
	void addComponentModification(ComponentModification componentModification) {
		// After clearComponentModifications the list is null, so adding creates a new one.
		if (componentModifications == null) {
			componentModifications = new ArrayList<ComponentModification>();
		}
		// Duplicates by equals are ignored, so adding the same modification twice keeps one entry.
		if (!componentModifications.contains(componentModification)) {
			componentModifications.add(componentModification);
		}
	}

	/**
	 * Clears the list of {@code ComponentModification}s of this
	 * {@code PlatformModification}.
	 */
	void clearComponentModifications() {
		if (componentModifications != null) {
			componentModifications.clear();
			// Set to null after clearing, so hasComponentModifications and toString treat the
			// platform as having none.
			componentModifications = null;
		}
	}

	/**
	 * Returns the {@code String} that represents this
	 * {@code PlatformModification}.
	 * 
	 * @return The {@code String} that represents this
	 *         {@code PlatformModification}.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(platformName);
		if (componentModifications != null) {
			sb.append(new StringBuilder(": ").append(
					componentModifications.size()).toString());
		} else {
			// Prints "name:0" when there is no list, otherwise "name: n".
			sb.append(":" + 0);
		}
		return sb.toString();
	}

	/**
	 * Returns the hash code value for this {@code PlatformModification}.
	 * 
	 * @return The hash code value for this {@code PlatformModification}.
	 */
	@Override
	public int hashCode() {
		// platformName must be non-null here. The list part ignores order and a null list adds 0.
		int listHash = 0;
		if (componentModifications != null) {
			for (ComponentModification componentModification : componentModifications) {
				listHash += componentModification.hashCode();
			}
		}
		return HASH_SEED + 31 * platformName.hashCode() + 31
				* listHash;
	}

	/**
	 * Indicates if this {@code PlatformModification} is equal to the one
	 * provided as parameter.
	 * 
	 * @return {@code true} if this {@code PlatformModification} is equal to the
	 *         one provided as parameter, {@code false} otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PlatformModification)) {
			return false;
		}
		PlatformModification other = (PlatformModification) obj;
		// platformName compares case-sensitively. The list comparison ignores order.
		if (other.getPlatformName().equals(platformName)
				&& areListsEqual(other.componentModifications,
						componentModifications)) {
			return true;
		}
		return false;
	}

	/**
	 * Auxiliary method to determine if the two lists of
	 * {@code ComponentModification}s provided as parameters are equal.
	 * 
	 * @param listOne
	 *            The first list of {@code ComponentModification}s.
	 * @param listTwo
	 *            The second list of {@code ComponentModification}s.
	 * 
	 * @return {@code true} if the two lists of {@code ComponentModification}s
	 *         provided as parameters are equal, {@code false} otherwise.
	 */
	private boolean areListsEqual(List<ComponentModification> listOne,
			List<ComponentModification> listTwo) {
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
		listOne = new ArrayList<ComponentModification>(listOne);
		// Sorting copies leaves the callers' lists in their original order.
		listTwo = new ArrayList<ComponentModification>(listTwo);
		// Sort the collections using a Comparator for ComponentModifications.
		Comparator<ComponentModification> c = new Comparator<ComponentModification>() {
			@Override
			public int compare(ComponentModification o1,
					ComponentModification o2) {
				// Sorting both copies by ID ignoring case lines up entries before the element-wise
				// equals. Both [B, A] and [A, B] compare as [A, B].
				return o1.getID().compareToIgnoreCase(o2.getID());
			}
		};
		Collections.sort(listOne, c);
		Collections.sort(listTwo, c);
		return listOne.equals(listTwo);
	}
}
