package com.pelviza.iomux.api.models;

import com.pelviza.iomux.api.IOMux;

/**
 * A ComponentChange of type IOMUX that also keeps the IOMux, so its name can be shown with the old
 * and new pads.
 */
public class IOMuxChange extends ComponentChange {

	// Variables.
	private IOMux iomux;

	/**
	 * Class constructor. Instantiates a new {@code IOMuxChange}.
	 * 
	 * @param iomux
	 *            The {@code IOMux} that has a change in its pad.
	 * @param oldValue
	 *            The old value of the change.
	 * @param newValue
	 *            The new value of the change.
	 */
	public IOMuxChange(IOMux iomux, String oldValue, String newValue) {
		super(ComponentChangeType.IOMUX, oldValue, newValue);
		this.iomux = iomux;
	}

	/**
	 * Returns the {@code String} that represents this {@code IOMuxChange}.
	 * 
	 * @return The {@code String} that represents this {@code IOMuxChange}.
	 */
	@Override
	public String toString() {
		// Example: "- IOmux 'X' pad will change from 'A1' to 'B2'."
		return new StringBuilder("- IOmux '").append(iomux.getName())
				.append("' pad will change from '").append(oldValue)
				.append("' to '").append(newvalue).append("'.").toString();
	}
}
