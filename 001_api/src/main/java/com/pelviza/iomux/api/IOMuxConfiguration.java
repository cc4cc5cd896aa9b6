package com.pelviza.iomux.api;

import com.pelviza.iomux.api.utils.VersionUtils;

/**
 * Defines the information associated with an IOmux configuration for an IOmux
 * pad.
 *
 */
public class IOMuxConfiguration implements Cloneable {

	private static final int BASE_SEED = 76;

	static final String PROCESSOR_PAD_SEPARATOR_DOUBLE = "__";
	static final String PROCESSOR_PAD_SEPARATOR_SINGLE = "_";
	static final String CC8X_MACRO_PREFIX_BEFORE_5_4 = "SC_P_";
	static final String CC8X_MACRO_PREFIX_AFTER_5_4 = "IMX8QXP_";

	private String iomuxId;
	private String pad;
	private String defaultValue;
	private String muxMacro;
	/**
	 * padIndex is left out of equals and hashCode. Configurations differing only in pad index
	 * compare equal.
	 */
	private int padIndex = -1; // This is used for configurations that can be set to more than one pad

	/**
	 * Class constructor. Instantiates a new {@code IOMuxConfiguration} object
	 * with the given parameters.
	 *
	 * @param iomuxId The ID of the IOmux pad.
	 * @param pad The current pad.
	 * @param defaultValue The default value of the IOmux pad.
	 * @param muxMacro The mux macro of the IOmux pad.
	 *
	 */
	IOMuxConfiguration(String iomuxId, String pad, String defaultValue, String muxMacro) {
		this.iomuxId = iomuxId;
		this.pad = pad;
		this.defaultValue = defaultValue;
		this.muxMacro = muxMacro;
	}

	/**
	 * Returns the ID of the IOmux pad this configuration belongs to.
	 *
	 * @return The IOmux pad ID.
	 *
	 * @see #getIOMuxFunction()
	 *
	 */
	public String getIOMuxID() {
		return iomuxId;
	}

	/**
	 * Returns the current pad IOmux.
	 *
	 * @return The current pad.
	 *
	 * @see #getProcessorPad()
	 *
	 */
	public String getPad() {
		return pad;
	}

	/**
	 * Returns the processor pad of this IOmux configuration.
	 *
	 * @return The processor pad or {@code null} if the processor pad could not
	 * be resolved.
	 *
	 * @see #getIOMuxFunction()
	 *
	 */
	public String getProcessorPad() {
		return getProcessorPad(null);
	}

	/**
	 * Returns the processor pad of this IOmux configuration belonging to the given {@code design}.
	 *
	 * @param design The design the configuration belongs to. It can be {@code null}, but platform specific
	 * processor pads naming information won't be applied in that case.
	 *
	 * @return The processor pad or {@code null} if the processor pad could not
	 * be resolved.
	 *
	 * @see #getIOMuxFunction()
	 *
	 */
	public String getProcessorPad(Design design) {
		if (muxMacro == null)
			return null;

		// The separator is checked on the stored macro, but the cut is made on the formatted one.
		// For example, "P__F" gives "P". Without "__" the result is null.
		if (muxMacro.contains(PROCESSOR_PAD_SEPARATOR_DOUBLE)) {
			String mac = formatMacro(design);
			return mac.substring(0,
				mac.indexOf(PROCESSOR_PAD_SEPARATOR_DOUBLE));
		}
		return null;
	}

	/**
	 * Returns the IOmux function of this IOmux configuration.
	 *
	 * @return The IOmux function.
	 *
	 * @see #getIOMuxID()
	 * @see #getProcessorPad()
	 *
	 */
	public String getIOMuxFunction() {
		if (muxMacro == null)
			return null;

		// Uses the stored macro and never formats it. The cut is at the first separator, so
		// "A__B__C" gives "B__C".
		if (muxMacro.contains(PROCESSOR_PAD_SEPARATOR_DOUBLE))
			return muxMacro.substring(muxMacro.indexOf(PROCESSOR_PAD_SEPARATOR_DOUBLE) +
					PROCESSOR_PAD_SEPARATOR_DOUBLE.length());

		return null;
	}

	/**
	 * Returns the default value.
	 *
	 * @see #getIOMuxID()
	 *
	 */
	String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Returns the mux macro.
	 *
	 * @see #getIOMuxID()
	 *
	 */
	public String getMuxMacro() {
		// A null design skips platform formatting, so equals compares the stored macros.
		return getMuxMacro(null);
	}

	/**
	 * Returns the mux macro for the given {@code design}.
	 *
	 * @param design The design the configuration belongs to. It can be {@code null}, but platform specific
	 * processor pads naming information won't be applied in that case.
	 *
	 * @see #getIOMuxID()
	 *
	 */
	public String getMuxMacro(Design design) {
		return formatMacro(design);
	}

	/**
	 * Returns the index of the pad when the configuration is used more than once on different pads.
	 * @return The index or -1 if the configuration is only specific to one pad.
	 * @see #setPadIndex(int)
	 */
	public int getPadIndex() {
		return padIndex;
	}

	/**
	 * Sets the index of the pad to map the given configuration.
	 * This is the case of configurations that can be set to more than one pad.
	 *
	 * @param padIndex The index of the pad or -1 if there is no index specified for
	 * this configuration.
	 */
	void setPadIndex(int padIndex) {
		this.padIndex = padIndex;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Pad: " + pad + " - MUX Macro: " + muxMacro + " - Default Value: " + defaultValue;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// All four fields must be non-null, or this and equals throw NullPointerException.
		return BASE_SEED + 31 * iomuxId.hashCode() + 31 * pad.hashCode() + 31 * defaultValue.hashCode() +
				31 * muxMacro.hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// A null argument fails the instanceof check and returns false.
		if (!(obj instanceof IOMuxConfiguration))
			return false;

		IOMuxConfiguration compareConfig = (IOMuxConfiguration)obj;

		// Compare object's attribute
		if (!compareConfig.getIOMuxID().equals(this.getIOMuxID()))
			return false;
		if (!compareConfig.getPad().equals(this.getPad()))
			return false;
		if (!compareConfig.getDefaultValue().equals(this.getDefaultValue()))
			return false;
		if (!compareConfig.getMuxMacro().equals(this.getMuxMacro()))
			return false;

		return true;
	}

	/**
	 * All fields are strings or an int, so the shallow copy shares nothing mutable.
	 */
	IOMuxConfiguration cloneIOMuxConfiguration() throws CloneNotSupportedException {
		return (IOMuxConfiguration) super.clone();
	}

	/**
	 * The rewrite applies only with a design whose platform ID is "cc8x" (case-insensitive) and a
	 * known kernel version. It replaces every occurrence of the old prefix.
	 */
	private String formatMacro(Design design) {
		// Adjust CC8X macros starting 5.4
		if (design != null && design.getPlatform().getId().equalsIgnoreCase("cc8x") &&
				design.getKernelVersion() != null &&
				VersionUtils.compare("5.4", design.getKernelVersion()) >= 0)
				return muxMacro.replace(CC8X_MACRO_PREFIX_BEFORE_5_4, CC8X_MACRO_PREFIX_AFTER_5_4);

		return muxMacro;
	}
}
