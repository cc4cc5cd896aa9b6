package com.pelviza.iomux.api;

import java.util.Locale;

abstract class Variant {

	/** The seed value used to compute the hash code  */
	protected static final int HASH_SEED = 45;

	/** The Id of the variant */
	protected String id;
	/** The name of the variant */
	protected String name;

	/**
	 * Class constructor.
	 * 
	 * @param id The id of the variant.
	 * @param name The name of the variant.
	 * 
	 * @throws NullPointerException If {@code id == null} or
	 * 								if {@code name == null}.
	 */
	Variant(String id, String name) throws NullPointerException {
		// Both values are required because hashCode, equals and toString dereference them without
		// further checks.
		if (id == null) throw new NullPointerException("Variant 'id' cannot be null");
		if (name == null) throw new NullPointerException("Variant 'name' cannot be null");

		this.id = id;
		this.name = name;
	}

	/**
	 * Returns the id of the variant.
	 * 
	 * @return The id of the variant.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns the name of the variant.
	 * 
	 * @return The name of the variant.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the hash code of the variant.
	 * 
	 * @return The hash code of the variant.
	 */
	@Override
	public int hashCode()
	{
		// The hash is 45 + 31*h(id) + 31*h(name). With field hashes 1 and 2 this gives 45 + 31 +
		// 62 = 138.
		int hash = HASH_SEED;
		hash += 31 * id.toLowerCase(Locale.ROOT).hashCode();
		hash += 31 * name.toLowerCase(Locale.ROOT).hashCode();
		return hash;
	}

	/**
	 * Compares this variant with a specific one.
	 * 
	 * @param obj The object to compare with.
	 * 
	 * @return true if the objects are equal, false otherwise.
	 * 
	 * @see Object
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof Variant))
			return false;

		// Any Variant subclass instance can be equal to this one. Id and name are compared
		// ignoring case.
		if (((Variant)obj).getId().equalsIgnoreCase(this.getId()) &&
				((Variant)obj).getName().equalsIgnoreCase(this.getName()))
			return true;

		return false;
	}

	/**
	 * Returns a string describing this variant.
	 * 
	 * @return A string describing this variant.
	 */
	@Override
	public String toString()
	{
		return id+" - "+name;
	}
}
