package com.pelviza.iomux.api;

import java.util.List;

/**
 * This class represents a Pad Register Field for a pad of a component resource.
 * 
 * <p>Every component pad consists of one or more ordered 
 * {@link PadField Pad Register Fields} that define its properties.</p>
 * 
 * <p>Every field includes a start and end index within the collection of bits
 * of the Pad Register, a name, a mnemonic, a comment and multiple values to select.</p>
 * 
 * <p>Each bit of a field can only belong to one field and all the fields that conform a pad register
 * must cover all the bits of that register.</p>
 * 
 *
 */
public class PadField {
	
	// Constants.
	private static final String RESERVED_MNEMONIC = "-";
	/**
	 * Both markers are compared with exact case.
	 */
	private static final String RESERVED_NAME = "Reserved";
	
	// Variables.
	private String mnemonic;
	private String name;
	private String comment;
	private int start;
	private int end;
	private boolean reserved;
	private boolean readAllowed;
	private boolean writeAllowed;
	/**
	 * Null is allowed and is stored without a copy.
	 */
	private List<PadFieldValue> values;
	
	/**
	 * Creates a new Pad Register Field object with the given parameters.
	 * 
	 * @param mnemonic The mnemonic of the field.
	 * @param name The name of the field.
	 * @param comment The comment of the field.
	 * @param start The start index of the field within the pad register.
	 * @param end The end index of the field within the pad register.
	 * @param readAllowed {@code true} if read is allowed for that field, 
	 * 		{@code false} otherwise.
	 * @param writeAllowed {@code true} if write is allowed for that field, 
	 * 		{@code false} otherwise.
	 * @param values The list of selectable values for the field.
	 */
	PadField(String mnemonic, String name, String comment, 
			int start, int end,
			boolean readAllowed, boolean writeAllowed,
			List<PadFieldValue> values) {
		
		// Check mnemonic and start and end indexes.
		if (mnemonic == null)
			throw new NullPointerException("Mnemonic cannot be null");
		// Equal indexes are allowed and give a one-bit field. An n-bit field holds at most 2^n
		// values: bits 2 to 4 make 3 bits, so at most 8 values. A null list skips this check.
		if (start > end)
			throw new IllegalArgumentException("End index cannot be lower than start index");
		// Check number of possible values for the field according to the field length.
		if (values != null && values.size() > Math.pow(2,(double)(end - start + 1)))
			throw new IllegalArgumentException("Invalid pad field values");
		
		this.mnemonic = mnemonic;
		this.name = name;
		this.comment = comment;
		this.start = start;
		this.end = end;
		// name must be non-null unless the mnemonic is "-", since the second test runs only when
		// the first fails.
		this.reserved = mnemonic.equals(RESERVED_MNEMONIC) || 
				name.equals(RESERVED_NAME);
		this.readAllowed = readAllowed;
		this.writeAllowed = writeAllowed;
		this.values = values;
	}
	
	/**
	 * Returns the mnemonic of the Pad Register Field.
	 * 
	 * @return The mnemonic of the Pad Register Field.
	 */
	public String getMnemonic() {
		return this.mnemonic;
	}
	
	/**
	 * Returns the name of the Pad Register Field.
	 * 
	 * @return The name of the Pad Register Field.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Returns the comment of the Pad Register Field.
	 * 
	 * @return The comment of the Pad Register Field.
	 */
	public String getComment() {
		return this.comment;
	}
	
	/**
	 * Returns the start bit index of the Pad Register Field.
	 * 
	 * @return The start bit index of the Pad Register Field.
	 */
	public int getStart() {
		return this.start;
	}
	
	/**
	 * Returns the end bit index of the Pad Register Field.
	 * 
	 * @return The end bit index of the Pad Register Field.
	 */
	public int getEnd() {
		return this.end;
	}
	
	/**
	 * Returns the number of bits of the Pad Register Field.
	 * 
	 * @return The number bits of the Pad Register Field.
	 */
	public int getLength() {
		// Both ends are inclusive, so start 3 and end 5 give 3 bits.
		return this.end - this.start + 1;
	}
	
	/**
	 * Returns whether the field is a default reserved one or not.
	 * 
	 * @return {@code true} if the field is reserved, {@code false} otherwise.
	 */
	public boolean isReserved() {
		return this.reserved;
	}
	
	/**
	 * Returns whether reading is allowed for the Pad Register Field
	 * or not.
	 * 
	 * @return {@code true} if reading is allowed, {@code false} otherwise.
	 */
	public boolean isReadAllowed() {
		return this.readAllowed;
	}
	
	/**
	 * Returns whether writing is allowed for the Pad Register Field or not.
	 * 
	 * @return {@code true} if writing is allowed, {@code false} otherwise.
	 */
	public boolean isWriteAllowed() {
		return this.writeAllowed;
	}
	
	/**
	 * Returns the list of values available for the Pad Register Field.
	 * 
	 * @return The list of values available for the Pad Register Field.
	 */
	public List<PadFieldValue> getValues() {
		return this.values;
	}

}
