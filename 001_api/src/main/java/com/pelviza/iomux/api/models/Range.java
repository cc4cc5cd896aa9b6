package com.pelviza.iomux.api.models;

import java.util.StringTokenizer;

/**
 * Parses an interval string such as "[0, 10)" and checks int or float values against it. A round
 * bracket excludes its bound; any other end character includes it.
 */
public class Range {
	
	// Variables.
	private String range;
	private String[] rangeValues;
	private boolean includeLow = true;
	private boolean includeHigh = true;
	private boolean hasLow = true;
	private boolean hasHigh = true;
	
	// Enumerations
	enum RangeType {
		INTEGER_RANGE,
		FLOAT_RANGE
	}

	/**
	 * Class constructor. Instantiates a new {@code Range} with the provided
	 * string {@code range}.
	 * 
	 * @param range The string representation of the range.
	 */
	public Range(String range) {
		this.range = range;
		computeRange();
	}
	
	/**
	 * Gets the {@code String} range of this {@code Range}.
	 * 
	 * @return This {@code Range} range.
	 */
	public String getRange() {
		return range;
	}
	
	/**
	 * Computes the {@code Range} by splitting the <code>String</code> range in values to compare.
	 * 
	 */
	private void computeRange() {
		// The first and last characters of the trimmed string are always cut off as brackets,
		// whatever they are, so the string needs one at each end.
		String temp;
		// Find if the low limit should be included
		if (range.trim().startsWith("("))
			includeLow = false;
		
		// Find if the high limit should be included
		if (range.trim().endsWith(")"))
			includeHigh = false;
		
		/* Strip the enclosing brackets and compute the values */
		temp = range.trim().substring(1, range.trim().length() - 1);
		rangeValues = new String[2];
		
		StringTokenizer st = new StringTokenizer(temp, ",");
		
		// A single token fills the low bound unless the comma comes first. "[3,]" gives low 3
		// and no high bound; "(,5]" gives high 5 and no low bound.
		if (st.countTokens() == 1) {
			String token = st.nextToken().trim();
			boolean lowMissing = temp.trim().startsWith(",");
			rangeValues[0] = lowMissing ? "" : token;
			rangeValues[1] = lowMissing ? token : "";
		} else {
			rangeValues[0] = st.nextToken().trim();
			rangeValues[1] = st.nextToken().trim();
		}
		
		// An empty string marks a missing bound. isValueInRange then checks only the other side.
		hasLow = (rangeValues[0].length() > 0) ? true : false;
		hasHigh = (rangeValues[1].length() > 0) ? true : false;
	}
	
	/**
	 * Indicates if the given {@code int} value is within the range.
	 * 
	 * @param value The value you want to check.
	 * 
	 * @return {@code true} if the value is within the range, {@code false}
	 *         otherwise.
	 */
	public boolean isValueInRange(int value) {
		return isValueInRange(String.valueOf(value), RangeType.INTEGER_RANGE);
	}
	
	/**
	 * Indicates if the given {@code float} value is within the range.
	 * 
	 * @param value The value you want to check.
	 * 
	 * @return {@code true} if the value is within the range, {@code false}
	 *         otherwise.
	 */
	public boolean isValueInRange(float value) {
		return isValueInRange(String.valueOf(value), RangeType.FLOAT_RANGE);
	}

	private boolean isValueInRange(String value, RangeType type) {
		if (value == null || value.length() == 0)
			return false;
		try {
			switch(type) {
			case INTEGER_RANGE:
				// Integer checks parse the bounds as whole numbers. A bound such as "0.5" throws
				// NumberFormatException, and the value counts as out of range.
				long intValue = Long.parseLong(value);
				if (hasLow && hasHigh) {
					long low = Long.parseLong(rangeValues[0]);
					long high = Long.parseLong(rangeValues[1]);
					if (includeLow && includeHigh) {
						return (low <= intValue && high >= intValue) ? true : false;
					} else if (includeLow) {
						return (low <= intValue && high > intValue) ? true : false;
					} else if (includeHigh) {
						return (low < intValue && high >= intValue) ? true : false;
					} else {
						return (low < intValue && high > intValue) ? true : false;
					}
				} else if (hasLow) {
					long low = Long.parseLong(rangeValues[0]);
					if (includeLow) {
						return (low <= intValue) ? true : false;
					} else {
						return (low < intValue) ? true : false;
					}
				} else {
					// Taken whenever there is no low bound.
					long high = Long.parseLong(rangeValues[1]);
					if (includeHigh) {
						return (high >= intValue) ? true : false;
					} else {
						return (high > intValue) ? true : false;
					}
				}
			case FLOAT_RANGE:
				// The float goes through String.valueOf and back, so 1.5f is parsed again from
				// "1.5".
				float floatValue = Float.parseFloat(value);
				if (hasLow && hasHigh) {
					float low = Float.parseFloat(rangeValues[0]);
					float high = Float.parseFloat(rangeValues[1]);
					if (includeLow && includeHigh) {
						return (low <= floatValue && high >= floatValue) ? true : false;
					} else if (includeLow) {
						return (low <= floatValue && high > floatValue) ? true : false;
					} else if (includeHigh) {
						return (low < floatValue && high >= floatValue) ? true : false;
					} else {
						return (low < floatValue && high > floatValue) ? true : false;
					}
				} else if (hasLow) {
					float low = Float.parseFloat(rangeValues[0]);
					if (includeLow) {
						return (low <= floatValue) ? true : false;
					} else {
						return (low < floatValue) ? true : false;
					}
				} else {
					float high = Float.parseFloat(rangeValues[1]);
					if (includeHigh) {
						return (high >= floatValue) ? true : false;
					} else {
						return (high > floatValue) ? true : false;
					}
				}
			}
			
		} catch(NumberFormatException e) {
			// Unparsable values or bounds read as out of range, not as an error.
			return false;
		}
		
		return false;
	}
	
	/**
	 * Builds a user message from the bounds. "[1, 5)" gives "The value must be between 1
	 * (included) and 5."
	 */
	public String getRangeHelpString() {
		String message = "The value must be ";
		if (hasLow && hasHigh) {
			message += "between " + rangeValues[0];
			if (includeLow)
				message += " (included)";
			message += " and " + rangeValues[1];
			if (includeHigh)
				message += " (included)";
			message += ".";
		} else if (hasLow) {
			message += "greater than " + rangeValues[0];
			if (includeLow)
				message += " (included)";
			message += ".";
		} else {
			// Reached whenever there is no low bound.
			message += "lower than " + rangeValues[1];
			if (includeHigh)
				message += " (included)";
			message += ".";			
		}
		
		return message;
	}

	/**
	 * Returns the {@code String} that represents this {@code Range}.
	 * 
	 * @return The {@code String} that represents this {@code Range}.
	 */
	@Override
	public String toString() {
		return range;
	}
}
