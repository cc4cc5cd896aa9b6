package com.pelviza.iomux.api;

/**
 * Defines the resource side of a reserved pad: the physical pad a reserved
 * pad of a component resource is bound to.
 *
 * @see ReservedPad
 * @see ComponentResource
 */
public class ReservedPadResource implements Cloneable {

	// Variables.
	private String id;
	private String cid;
	private String pad;
	private String name;
	private ComponentResource ownerResource;

	/**
	 * Class constructor. Instantiates a new {@code ReservedPadResource} with the
	 * given parameters.
	 *
	 * @param id The ID of the reserved pad (same ID as the component reserved pad).
	 * @param pad The physical pad reserved.
	 *
	 */
	ReservedPadResource(String id, String pad) {
		this.id = id;
		this.pad = pad;
	}

	/**
	 * Returns the ID of this reserved pad resource.
	 *
	 * @return The ID of this reserved pad resource.
	 */
	public String getID() {
		return id;
	}

	/**
	 * Sets the CID of this reserved pad resource.
	 *
	 * @param cid The CID of this reserved pad resource.
	 */
	void setCID(String cid) {
		this.cid = cid;
	}

	/**
	 * Returns the CID of this reserved pad resource.
	 *
	 * @return The CID of this reserved pad resource.
	 */
	public String getCID() {
		return cid;
	}

	/**
	 * Returns the physical pad of this reserved pad resource.
	 *
	 * @return The physical pad.
	 */
	public String getPad() {
		return pad;
	}

	/**
	 * Sets the name of this reserved pad resource.
	 *
	 * @param name The name of this reserved pad resource.
	 */
	void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the name of this reserved pad resource.
	 *
	 * @return The name of this reserved pad resource.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns a clone of this reserved pad resource owned by the given component resource.
	 *
	 * @param ownerResource The component resource that owns the cloned reserved pad resource.
	 * @return A copy of this reserved pad resource.
	 * @throws CloneNotSupportedException if the resource cannot be cloned.
	 */
	ReservedPadResource clone(ComponentResource ownerResource) throws CloneNotSupportedException {
		ReservedPadResource clonedReservedPadResource = (ReservedPadResource) super.clone();
		clonedReservedPadResource.ownerResource = ownerResource;
		return clonedReservedPadResource;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((cid == null) ? 0 : cid.hashCode());
		result = prime * result + ((pad == null) ? 0 : pad.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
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
		ReservedPadResource other = (ReservedPadResource) obj;
		return java.util.Objects.equals(id, other.id) && java.util.Objects.equals(cid, other.cid)
				&& java.util.Objects.equals(pad, other.pad) && java.util.Objects.equals(name, other.name);
	}
}
