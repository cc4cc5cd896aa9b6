package com.pelviza.iomux.api;

import java.util.List;
import java.util.Locale;

/**
 * This class represents a Pad from the Pad Layout of a {@link Platform}.
 * 
 * <p>The Pad defines a free pin of the {@link Design Design/Hardware} 
 * resource, which will be translated to a component pad during the FLEX Design process.</p>
 * 
 * 
 */
public class PadInfo {
	
	// Constants.
	private static final int BASE_SEED = 45;
	
	/**
	 * MUX mode mnemonic for a Pad Register Field. Any field with this mnemonic
	 * will be considered as a MUX mode selector.
	 */
	public static final String MNEMONIC_MUX_MODE = "mux_mode";

	/**
	 * The value of this constant should be assigned to a Pad Register Field value
	 * to indicate that the pad must not be used.
	 */
	public static final String DO_NOT_USE_PAD = "DO_NOT_USE";

	// Variables.
	private String pad;
	private String castellatedPin;
	private String function;
	private boolean reserved;
	private List<PadField> padRegister;
	/**
	 * Set bits mark reserved or non-writable bits. Bits outside every field stay 0, that is,
	 * changeable.
	 */
	private long configurationMask;
	/**
	 * Set bits cover the first "mux_mode" field, and the mask is zero when there is none.
	 */
	private long muxModeMask;
	/**
	 * Bytes needed to hold bits 0 up to the highest field end.
	 */
	private int configBytesLength;
	
	/**
	 * Creates a new Pad with the given pad name and reserved state.
	 * 
	 * <p>The Pad defines a free pin of the {@link Design Design/Hardware} 
	 * resource, which will be translated to a component pad during the FLEX Design process.</p>
	 * 
	 * @param pad The pad name for the new Pad.
	 * @param reserved {@code true} if the pad is reserved, {@code false} otherwise.
	 */
	PadInfo(String pad, boolean reserved ) {
		// Castellated pin and function stay null.
		this(pad, null, reserved, null);
	}
	
	/**
	 * Creates a new Pad with the given pad name, castellated pin name and reserved state.
	 * 
	 * <p>The Pad defines a free pin of the {@link Design Design/Hardware} 
	 * resource, which will be translated to a component pad during the FLEX Design process.</p>
	 * 
	 * <p>A castellated pin is, usually, the pin number in a castellated component resource
	 * consisting of an indexed array of pins, which depends on the construction of the
	 * package. Within this kind of components, each pin has a numeric identifier, which has
	 * a direct relation with a pad of the hardware resource.</p>
	 * 
	 * @param pad The pad name for the new Pad.
	 * @param castellatedPin The castellated pin name or number.
	 * @param reserved {@code true} if the pad is reserved, {@code false} otherwise.
	 * @param function The function of the pad.
	 */
	PadInfo(String pad, String castellatedPin, boolean reserved, String function) {
		// The pad name is required because equals, hashCode and every lookup in PadLayout go by
		// it.
		if (pad == null)
			throw new NullPointerException("Pad cannot be null");
		
		this.pad = pad;
		this.castellatedPin = castellatedPin;
		this.reserved = reserved;
		this.function = function;
	}
	
	/**
	 * Returns the name of the Pad.
	 * 
	 * <p>This name is the same associated to the correspondent pad 
	 * name in the {@link Design Design/Hardware} resource.</p>
	 * 
	 * @return The name of the Pad.
	 */
	String getPad() {
		return this.pad;
	}
	
	/**
	 * Returns whether the pad is a default reserved pad or not.
	 * 
	 * <p>The name of the Pad is the same associated to the correspondent pad 
	 * name in the {@link Design Design/Hardware} resource.</p>
	 * 
	 * <p>The name of the Pad defines a free pin of the Design/Hardware 
	 * resource, which will be translated to a component pad during the FLEX Design process.</p>
	 * 
	 * @return {@code true} if the pad is reserved, {@code false} otherwise.
	 */
	boolean isReserved() {
		return this.reserved;
	}
	
	/**
	 * Returns the castellated pin name or number of the Pad.
	 * 
	 * <p>A castellated pin is, usually, the pin number in a castellated component resource
	 * consisting of an indexed array of pins, which depends on the construction of the
	 * package. Within this kind of components, each pin has a numeric identifier, which has
	 * a direct relation with a pad of the hardware resource.</p>
	 * 
	 * @return The castellated pin name or number of the Pad.
	 */
	String getCastellatedPin() {
		return this.castellatedPin;
	}
	
	/**
	 * Returns whether the Pad has a castellated pin name or not.
	 * 
	 * <p>A castellated pin is, usually, the pin number in a castellated component resource
	 * consisting of an indexed array of pins, which depends on the construction of the
	 * package. Within this kind of components, each pin has a numeric identifier, which has
	 * a direct relation with a pad of the hardware resource.</p>
	 * 
	 * @return {@code true} if the Pad has castellated pin number or name, {@code false} otherwise.
	 */
	boolean hasCastellatedPin() {
		// An empty string counts as no castellated pin.
		if (this.castellatedPin != null && this.castellatedPin.length() > 0)
			return true;
		return false;
	}
	
	/**
	 * Returns the function of the pad.
	 * 
	 * @return The function of the pad.
	 */
	public String getFunction() {
		return this.function;
	}
	
	/**
	 * Returns the pad register of the Pad.
	 * 
	 * <p>Each bit of the pad register can only belong to one PadField and should belong to a field.</p>
	 * 
	 * <p>Every pad has a pad register which is made up of the fields. </p>
	 * 
	 * @return The pad register of the Pad.
	 */
	public List<PadField> getPadRegister() {
		return padRegister;
	}

	/**
	 * Sets the pad register of the Pad.
	 * 
	 * <p>Each bit of the pad register can only belong to one field and should belong to a field.</p>
	 * 
	 * <p>Every pad has a pad register which is made up of the fields. </p>
	 * 
	 * @param padRegister The pad register of the Pad.
	 */
	void setPadRegister(List<PadField> padRegister) {
		// The list is stored as given. A null register returns early and leaves the masks and byte
		// length as they were.
		this.padRegister = padRegister;
		if (padRegister == null)
			return;
		
		// Calculate pad config mask, pad mux mode mask and number of bytes for the
		// pad configuration value according to Pad Register definition.
		int highestIndex = 0;
		for (PadField field:padRegister) {
			if (field.getEnd() > highestIndex)
				highestIndex = field.getEnd();
			// Bit indexes must lie in 0 to 63, because a long shift uses the distance modulo 64.
			// Where fields overlap, the later field decides a bit.
			for (int f = field.getStart(); f <= field.getEnd(); f++) {
				// Track the bits that correspond to reserved or read-only fields;
				// these won't be allowed in the pad configuration.
				if (field.isReserved() || !field.isWriteAllowed())
					this.configurationMask = this.configurationMask |= (1L << f);
				else 
					this.configurationMask = this.configurationMask &= ~(1L << f);
			}
		}
		// Calculate the number of bytes of the variable-length pad register 
		// on the basis of the highest index of the Pad Register Fields.
		this.configBytesLength = (highestIndex + 1)%8 == 0 ? 
				(highestIndex + 1)/8 : (highestIndex + 1)/8 + 1;
		
		// Calculate the Mux mode mask by obtaining the indexes that represent
		// it looking for the mux_mode field.
		PadField muxModeField = null;
		for (PadField field:padRegister) {
			// Only the first field whose mnemonic matches, ignoring case, is used.
			if (field.getMnemonic().equalsIgnoreCase(MNEMONIC_MUX_MODE)) {
				muxModeField = field;
				break;
			}
		}
		if (muxModeField != null) {
			// Example: a mux_mode field over bits 0 to 2 gives a mask of 0x7.
			for (int b = muxModeField.getStart(); b <= muxModeField.getEnd(); b++)
				this.muxModeMask = this.muxModeMask |= (1L << b);
		}
	}
	
	/**
	 * Returns the pad register configuration mask.
	 * 
	 * <p>Bit masking for the pad configuration: any <b>set</b> (with '1') bit represents a reserved bit or a
	 * protected bit; any <b>unset</b> (with '0') bit represents a changeable bit.</p>
	 * 
	 * @return The pad register configuration mask.
	 */
	public long getConfigurationMask() {
		return this.configurationMask;
	}
	
	/**
	 * Returns the register mux mode mask.
	 * 
	 * <p>Any <b>set</b> (with '1') bit represents a bit of the mux mode configuration value.</p>
	 * 
	 * @return The register mux mode mask.
	 */
	public long getMuxModeMask() {
		return this.muxModeMask;
	}
	
	/**
	 * Returns the number of bytes of a value for the pad register 
	 * configuration.
	 * 
	 * <p>A pad register configuration is usually a byte stream with a
	 * variable number of bytes.</p>
	 * 
	 * @return The number of bytes of a value for the pad register configuration.
	 */
	public int getConfigurationBytesLength() {
		return this.configBytesLength;
	}
	
	@Override
	public String toString() {
		StringBuilder sBuilder = new StringBuilder("Pad: ").append(this.pad).append(" - Castellated Pin: ");
		if (hasCastellatedPin())
			sBuilder.append(this.castellatedPin);
		else
			sBuilder.append("None");
		sBuilder.append(" - Reserved: ").append(this.reserved);
		return sBuilder.toString();
	}
	
	@Override
	public int hashCode() {
		int hc = BASE_SEED;
		// Only the pad name contributes, ignoring case as equals does.
		hc += 31*this.pad.toLowerCase(Locale.ROOT).hashCode();
		return hc;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PadInfo)) {
			return false;
		}
		
		PadInfo padInfo = (PadInfo) obj;
		// Pads are equal by name, ignoring case; castellated pin, reservation, function and
		// register do not count. PadLayout.addPad relies on this to drop duplicates.
		return this.pad.equalsIgnoreCase(padInfo.getPad());
	}
	
}
