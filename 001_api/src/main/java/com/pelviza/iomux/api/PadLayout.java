package com.pelviza.iomux.api;

import com.pelviza.iomux.api.models.DesignLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class represents a Pad Layout for a {@link Platform}.
 * 
 * <p>It contains a list of {@link PadInfo Pads} which represent 
 * the pins of a {@link Design Design/Hardware} resource, defining their
 * properties such as reserved state, castellated pin name, etc.</p>
 * 
 * <p>This Pad Layout is used and translated to the different
 * types of Component layouts during the FLEX Design process.</p>
 * 
 * @see Design
 * 
 *
 */
public class PadLayout {
	
	// Constants.
	private static final int BASE_SEED = 45;
	/**
	 * Key used for reserved pads whose function is null or empty.
	 */
	private static final String FUNCTION_OTHER = "Other";

	/**
	 * Pad separator character.
	 */
	public static final String PAD_SEPARATOR = "_";
	
	// Variables.
	private String id;
	private Platform compatiblePlatform;
	private List<PlatformVariant> compatiblePlatformVariants;
	
	/**
	 * Grid pad names have the form row_column, e.g. "A_1" or "AB_12". Names starting with "CPAD_"
	 * are castellated pads outside the grid.
	 */
	private List<PadInfo> padInfos;
	
	/**
	 * One cache per layout type. Each is filled on the first getSpecialPads call for that type and
	 * returned as is afterwards.
	 */
	private Map<String, List<String>> specialPadsLGA;
	private Map<String, List<String>> specialPadsCastellated;
	private Map<String, List<String>> specialPadsRings;
	
	/**
	 * These are counts of distinct row and column labels among grid pads, not the highest index.
	 */
	private int totalRows;
	private int totalColumns;
	
	/**
	 * Row labels skip I, O, Q, S, X and Z, and continue with two letters after Y, so "AA" is 21.
	 * Any other label gives row -1.
	 */
	private static Map<String, Integer> rowIndices;
	
	static {
		rowIndices = new HashMap<String, Integer>();
		rowIndices.put("A", 1);
		rowIndices.put("B", 2);
		rowIndices.put("C", 3);
		rowIndices.put("D", 4);
		rowIndices.put("E", 5);
		rowIndices.put("F", 6);
		rowIndices.put("G", 7);
		rowIndices.put("H", 8);
		rowIndices.put("J", 9);
		rowIndices.put("K", 10);
		rowIndices.put("L", 11);
		rowIndices.put("M", 12);
		rowIndices.put("N", 13);
		rowIndices.put("P", 14);
		rowIndices.put("R", 15);
		rowIndices.put("T", 16);
		rowIndices.put("U", 17);
		rowIndices.put("V", 18);
		rowIndices.put("W", 19);
		rowIndices.put("Y", 20);
		rowIndices.put("AA", 21);
		rowIndices.put("AB", 22);
		rowIndices.put("AC", 23);
		rowIndices.put("AD", 24);
		rowIndices.put("AE", 25);
		rowIndices.put("AF", 26);
		rowIndices.put("AG", 27);
		rowIndices.put("AH", 28);
		rowIndices.put("AJ", 29);
		rowIndices.put("AK", 30);
		rowIndices.put("AL", 31);
		rowIndices.put("AM", 32);
		rowIndices.put("AN", 33);
		rowIndices.put("AP", 34);
		rowIndices.put("AR", 35);
		rowIndices.put("AT", 36);
	}
	
	/**
	 * Creates a Pad Layout object with the given name and compatible
	 * platform.
	 * 
	 * <p>A Pad Layout contains a list of {@link PadInfo Pads} which represent 
	 * the pins of a {@link Design Design/Hardware} resource, defining their
	 * properties such as reserved state, castellated pin name, etc.</p>
	 * 
	 * <p>This Pad Layout is used and translated to the different
	 * types of Component layouts during the FLEX Design process.</p>
	 * 
	 * @param id Name of the Pad Layout.
	 * @param compatiblePlatform Compatible Platform of the Pad Layout.
	 * 
	 * @see Design
	 */
	PadLayout(String id, Platform compatiblePlatform) {
		this.id = id;
		this.compatiblePlatform = compatiblePlatform;
	}
	
	/**
	 * Returns the name of the Pad Layout.
	 * 
	 * @return The name of the Pad Layout.
	 */
	public String getID() {
		return this.id;
	}
	
	/**
	 * Returns the Compatible Platform of the Pad Layout.
	 * 
	 * @return The Compatible Platform of the Pad Layout.
	 */
	public Platform getCompatiblePlatform() {
		return this.compatiblePlatform;
	}
	
	/**
	 * Returns the compatible Platform Variants of the Pad Layout.
	 * 
	 * @return The compatible Platform Variants of the Pad Layout.
	 */
	public List<PlatformVariant> getCompatiblePlatformVariants() {
		return this.compatiblePlatformVariants;
	}
	
	/**
	 * Returns whether the Pad Layout has Platform Variant
	 * compatibility defined or not.
	 * 
	 * @return {@code true} if the Pad Layout has compatible 
	 * 		Platform Variants defined, {@code false} otherwise.
	 */
	public boolean hasCompatiblePlatformVariants() {
		if (this.compatiblePlatformVariants != null &&
				this.compatiblePlatformVariants.size() > 0)
			return true;
		return false;
	}
	
	/*
	 * Sets the compatible Platform Variants of the Pad Layout.
	 */
	void setCompatiblePlatformVariants(List<PlatformVariant> compatiblePlatformVariants) {
		this.compatiblePlatformVariants = compatiblePlatformVariants;
	}
	
	/*
	 * Adds the given Platform Variant to the list of compatible Platform Variants.
	 */
	void addCompatiblePlatformVariant(PlatformVariant platformVariant) {
		if (this.compatiblePlatformVariants == null)
			this.compatiblePlatformVariants = new ArrayList<PlatformVariant>();
		if (!this.compatiblePlatformVariants.contains(platformVariant))
			this.compatiblePlatformVariants.add(platformVariant);
	}
	
	/*
	 * Sets the pads information to the Pad Layout.
	 */
	void setPads(List<PadInfo> padInfos) {
		// The list is stored as given and must not be null, since the row and column count
		// iterates it.
		this.padInfos = padInfos;
		this.calculateTotalRowsColumns();
	}
	
	/**
	 * Returns whether the Pad Layout has any defined {@link PadInfo Pads}
	 * or not.
	 * 
	 * @return {@code true} if the Pad Layout has any {@code PadInfo},
	 * 		{@code false} otherwise.
	 */
	public boolean hasPads() {
		if (this.padInfos != null && this.padInfos.size() > 0)
			return true;
		return false;
	}
	
	/**
	 * Returns whether the given pad exists within the Pad Layout or not.
	 * 
	 * @param pad The pad name to check.
	 * 
	 * @return {@code true} if the Pad Layout has the given pad, {@code false}
	 * 		otherwise.
	 */
	public boolean hasPad(String pad) {
		if (!hasPads())
			return false;
		for (PadInfo info : this.padInfos) {
			if (info.getPad().equalsIgnoreCase(pad))
				return true;
		}
		return false;
	}
	
	/**
	 * Adds a new {@link PadInfo} to the Pad Layout.
	 * 
	 * @param padInfo The PadInfo object to add to the Pad Layout.
	 */
	void addPad(PadInfo padInfo) {
		if (this.padInfos == null)
			this.padInfos = new ArrayList<PadInfo>();
		// contains uses PadInfo.equals, so a pad with the same name, ignoring case, is dropped and
		// the existing entry kept. Counts are recomputed only when a pad is actually added.
		if (!this.padInfos.contains(padInfo)) {
			this.padInfos.add(padInfo);
			this.calculateTotalRowsColumns();
		}
	}
	
	/**
	 * Adds a new {@link PadInfo} to the Pad Layout with the given parameters.
	 * 
	 * @param pad The pad name for the new Pad.
	 * @param isReserved {@code true} if the pad is reserved, {@code false} otherwise.
	 * 
	 * @see #addPad(PadInfo)
	 */
	void addPad(String pad, boolean isReserved) {
		this.addPad(new PadInfo(pad, isReserved));
	}
	
	/*
	 * Process the Pad Layout getting the quantity of unique rows and columns.
	 */
	private void calculateTotalRowsColumns() {
		// Reset so that repeated calls recount from scratch.
		this.totalRows = 0;
		this.totalColumns = 0;
		List<String> uniqueRows = new ArrayList<String>();
		List<String> uniqueCols = new ArrayList<String>();
		for (PadInfo padInfo : this.padInfos) {
			// Castellated pads have no grid position.
			if (padInfo.getPad().startsWith("CPAD_"))
				continue;
			// Every other name must contain the separator, otherwise fields[1] throws
			// ArrayIndexOutOfBoundsException.
			String[] fields = padInfo.getPad().split(PAD_SEPARATOR);
			String row = fields[0];
			String col = fields[1];
			// Example: A_1, A_2 and B_1 give 2 rows and 2 columns.
			if (!uniqueRows.contains(row)) {
				uniqueRows.add(row);
				this.totalRows++;
			}
			if (!uniqueCols.contains(col)) {
				uniqueCols.add(col);
				this.totalColumns++;
			}
		}
	}
	
	/**
	 * Returns the number of available pads for the given {@link DesignLayout}.
	 * 
	 * 
	 * @param designLayout designLayout The Design Layout to check.
	 * 
	 * @return The number of available pads.
	 * 
	 * @see DesignLayout
	 */
	public int availableSize(DesignLayout designLayout) {
		// A layout with no pads at all yields 0.
		List<String> availablePads = this.getAvailablePads(designLayout);
		if (availablePads != null)
			return availablePads.size();
		return 0;
	}
	
	/**
	 * Returns the total number of pads of the Pad Layout that correspond to pads
	 * of the given {@link DesignLayout}, including the want-to-use pads and the reserved ones.
	 * 
	 * @param designLayout designLayout The Design Layout to check.
	 * 
	 * @return The total number of pads.
	 * 
	 * @see DesignLayout
	 */
	public int totalSize(DesignLayout designLayout) {
		List<String> totalPads = this.getTotalPads(designLayout);
		if (totalPads != null)
			return totalPads.size();
		return 0;
	}
	
	/**
	 * Returns the list of available pads for the given {@link DesignLayout}.
	 * 
	 * @param designLayout designLayout The Design Layout to check.
	 * 
	 * @return The list of available pads for the given {@code DesignLayout}.
	 * 
	 * @see DesignLayout
	 */
	public List<String> getAvailablePads(DesignLayout designLayout) {
		// Returns null when the layout has no pads, and an empty list when none qualifies.
		if (!hasPads())
			return null;
		List<String> _pads = new ArrayList<String>();
		for (PadInfo padInfo : this.padInfos) {
			// Reserved pads are left out here but kept in getTotalPads and getReservedPads.
			if (!padInfo.isReserved() && isPadAvailable(padInfo.getPad(), designLayout))
				_pads.add(padInfo.getPad());
		}
		return _pads;
	}
	
	/**
	 * Returns the total list of pads of the Pad Layout that correspond to pads of
	 * the given {@link DesignLayout}, including the want-to-use pads and the reserved ones.
	 * 
	 * <p>A pad of the Pad Layout could be available but reserved, for example, 
	 * in which case it won't be returned in the {@link #getAvailablePads(DesignLayout)}
	 * method, but will be in this one.</p>
	 * 
	 * @param designLayout designLayout The Design Layout to check.
	 * 
	 * @return The list of total pads.
	 * 
	 * @see #getAvailablePads(DesignLayout)
	 * @see DesignLayout
	 */
	public List<String> getTotalPads(DesignLayout designLayout) {
		if (!hasPads())
			return null;
		List<String> _pads = new ArrayList<String>();
		for (PadInfo padInfo : this.padInfos) {
			if (isPadAvailable(padInfo.getPad(), designLayout))
				_pads.add(padInfo.getPad());
		}
		return _pads;
	}
	
	/**
	 * Returns the list of reserved pads for the given {@link DesignLayout}.
	 * 
	 * <p>Reserved pads are those available for the given Design Layout but
	 * reserved.</p>
	 * 
	 * @param designLayout designLayout The Design Layout to check.
	 * 
	 * @return The list of reserved pads for the given {@code DesignLayout}.
	 * 
	 * @see DesignLayout
	 */
	public List<String> getReservedPads(DesignLayout designLayout) {
		if (!hasPads())
			return null;
		List<String> _pads = new ArrayList<String>();
		for (PadInfo padInfo : this.padInfos) {
			if (padInfo.isReserved() && isPadAvailable(padInfo.getPad(), designLayout))
				_pads.add(padInfo.getPad());
		}
		return _pads;
	}
	
	/*
	 * Returns the index of the row the given pad belongs to.
	 */
	private int getPadRow(String pad) {
		int row_idx = -1;
		String[] fields = pad.split(PAD_SEPARATOR);
		// Unknown row labels and names without a separator give -1.
		if (fields.length >= 2 && rowIndices.containsKey(fields[0]))
			row_idx = rowIndices.get(fields[0]);
		return row_idx;
	}
	
	/*
	 * Returns the index of the column the given pad belongs to.
	 */
	private int getPadColumn(String pad) {
		String[] fields = pad.split(PAD_SEPARATOR);
		if (fields.length < 2)
			return -1;
		int col_idx = -1;
		try {
			// A non-numeric column, e.g. "A_x", gives -1 rather than an exception.
			col_idx = Integer.valueOf(fields[1]);
		} catch (NumberFormatException exc) {
			return -1;
		}
		return col_idx;
	}
	
	/**
	 * Determines whether the given pad belongs to the Rings of a 
	 * {@link DesignLayout.RingsDesignLayout}.
	 * 
	 * @param pad The pad to check.
	 * @param ringsLayout The Rings Design Layout to check.
	 * 
	 * @return {@code true} if the pad belongs to the rings of the given 
	 * 		DesignLayout, {@code false} otherwise.
	 * 
	 * @see DesignLayout.RingsDesignLayout
	 */
	public boolean padBelongsToRings(String pad, DesignLayout.RingsDesignLayout ringsLayout) {
		int padRow = getPadRow(pad);
		int padColumn = getPadColumn(pad);
		return this.padBelongsToRings(padRow, padColumn, ringsLayout);
	}
	
	/**
	 * Determines whether the pad in the given row and column belongs to 
	 * the Rings of a {@link DesignLayout.RingsDesignLayout} or not.
	 * 
	 * @param padRow Row of the pad to check.
	 * @param padColumn Column of the pad to check.
	 * @param ringsLayout The Rings Design Layout to check.
	 * 
	 * @return {@code true} if the pad belongs to the rings of the given 
	 * 		DesignLayout, {@code false} otherwise.
	 * 
	 * @see DesignLayout.RingsDesignLayout
	 */
	public boolean padBelongsToRings(int padRow, int padColumn, DesignLayout.RingsDesignLayout ringsLayout) {
		// ringsLayout must not be null.
		int numberOfRings = ringsLayout.getNumberOfRings();
		// A -1 row or column means the pad lies on no ring.
		if (padRow >= 0 && padColumn >= 0) {
			// A pad is on the rings when it lies within numberOfRings of any edge. Example: 20
			// rows and 2 rings make rows 1, 2, 19 and 20 ring rows, and columns follow the same
			// rule.
			if ((padRow <= numberOfRings
					|| padRow > (this.totalRows - numberOfRings)) || 
					(padColumn <= numberOfRings
					|| padColumn > (this.totalColumns - numberOfRings)))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the Pad Information of the pad with the given pad name.
	 * 
	 * @param pad Pad name to look PadInfo for.
	 * 
	 * @return The PadInfo object of the pad with the given pad name, {@code null}
	 * 		if the Pad Layout does not contain any PadInfo for the Pad.
	 */
	public PadInfo getPadInfo(String pad) {
		// Returns the first pad whose name matches, ignoring case.
		if (!hasPad(pad))
			return null;
		for (PadInfo info : this.padInfos) {
			if (info.getPad().equalsIgnoreCase(pad))
				return info;
		}
		return null;
	}
	
	/**
	 * Returns whether the given pad has any castellated pin linked to it.
	 * 
	 * @param pad The pad to check.
	 * 
	 * @return {@code true} if the given pad has a castellated pin associated.
	 * 		{@code false} otherwise.
	 */
	public boolean padHasCastellatedPin(String pad) {
		if (hasPads() && hasPad(pad))
			return getPadInfo(pad).hasCastellatedPin();
		return false;
	}
	
	/**
	 * Returns whether the given pad exists on the Pad Layout but it is also
	 * defined as available for the given {@link DesignLayout}.
	 * 
	 * <p>An available pad (a pad that can be used by a Component) is also a
	 * defined pad within the Pad Layout but other necessary conditions depending
	 * on the given Design Layout must accomplish.</p>
	 * 
	 * <p>For example, for a Castellated Design Layout, in addition to being defined
	 * in the Pad Layout, the pad must have an associated castellated pin defined.</p>
	 * 
	 * @param pad The pad to check.
	 * @param designLayout The Design Layout to check.
	 * 
	 * @return {@code true} if the pad exists and is available for the Design Layout.
	 * 		{@code false} otherwise.
	 */
	public boolean isPadAvailable(String pad, DesignLayout designLayout) {
		if (pad == null || !hasPads() || !hasPad(pad))
			return false;
		// designLayout must not be null. Castellated layouts only need a castellated pin, even for
		// "CPAD_" names.
		switch(designLayout.getLayoutType()) {
			case CASTELLATED_PADS_DESIGN:
				return getPadInfo(pad).hasCastellatedPin();
			case RINGS_PADS_DESIGN:
				// A pad on the rings has no return here and falls through to default, which
				// returns true since "CPAD_" names were already rejected.
				if (pad.startsWith("CPAD_") ||
						!padBelongsToRings(pad, (DesignLayout.RingsDesignLayout) designLayout))
					return false;
			default:
				return !pad.startsWith("CPAD_");
		}
	}
	
	/**
	 * Returns whether the given pad is defined as a reserved pad in the current Pad Layout.
	 * 
	 * <p><b>NOTE:</b> if the pad is not defined within the Pad Layout the result will be {@code false}.</p>
	 * 
	 * @param pad The pad to check.
	 * 
	 * @return {@code true} if the given pad exists and is reserved. {@code false} otherwise.
	 */
	public boolean isReservedPin(String pad) {
		if (hasPads() && hasPad(pad))
			return getPadInfo(pad).isReserved();
		return false;
	}
	
	/**
	 * Returns the castellated pin number linked to the given pad.
	 * 
	 * <p>This method is only useful if the pad has an associated castellated pin number.</p>
	 * 
	 * @param pad The pad to get the castellated pin number from.
	 * 
	 * @return The castellated pin number linked to the given pad, {@code null} if
	 * 		there is no pin linked to the pad.
	 */
	public String getCastellatedPinNumber(String pad) {
		if (!padHasCastellatedPin(pad))
			return null;
		return getPadInfo(pad).getCastellatedPin();
	}
	
	/**
	 * The special pads are the pads reserved from the Design Layout elements.
	 * 
	 * <p>The special pads are indexed and sorted by the different functions
	 * assigned to the pins of the platform. For example, there will be a list
	 * containing all the pads associated to power inductors if the platform has
	 * at least one pad with the power inductor function assigned.
	 * This method returns this kind of functions and the pads associated.</p>
	 * 
	 * @param designLayout The Design Layout to generate the special pads for.
	 * 
	 * @return The pins reserved for Design Layout elements. The indexing is yet
	 * 		the Function linked to the pad (A Function can define the presence of a
	 * 		Design Layout Element!), associating to it the following List of Pads assigned.
	 * 		If there is no pins for any Function to assign, the map is empty.
	 * 
	 * @see DesignLayout
	 */
	public Map<String, List<String>> getSpecialPads(DesignLayout designLayout) {
		// An empty map returned here is not cached.
		if (this.padInfos == null || this.padInfos.isEmpty())
			return new HashMap<String, List<String>>();
		
		Map<String, List<String>> _specialPads = null;
		switch(designLayout.getLayoutType()) {
			case CASTELLATED_PADS_DESIGN:
				_specialPads = this.specialPadsCastellated;
				break;
			case RINGS_PADS_DESIGN:
				_specialPads = this.specialPadsRings;
				break;
			default:
				_specialPads = this.specialPadsLGA;
		}
		
		// The cached map itself is returned, so changes by the caller affect later calls.
		if (_specialPads != null)
			return _specialPads;
		
		_specialPads = new HashMap<String, List<String>>();
		
		for (PadInfo padInfo : this.padInfos) {
			if (!padInfo.isReserved())
				continue;
			// Same filters as isPadAvailable, applied only to reserved pads.
			switch(designLayout.getLayoutType()) {
				case CASTELLATED_PADS_DESIGN:
					if (!padInfo.hasCastellatedPin())
						continue;
					break;
				case RINGS_PADS_DESIGN:
					if (padInfo.getPad().startsWith("CPAD_") ||
							!padBelongsToRings(padInfo.getPad(), (DesignLayout.RingsDesignLayout) designLayout))
						continue;
					break;
				default:
					if (padInfo.getPad().startsWith("CPAD_"))
						continue;
			}
			
			String fun = padInfo.getFunction();
			if (fun == null || fun.isEmpty())
				fun = FUNCTION_OTHER;

			// One list per function, and pads keep the order of padInfos.
			if (_specialPads.get(fun) == null)
				_specialPads.put(fun, new ArrayList<String>());
			
			// Castellated designs list the pad by its pin, so pin "12" gives "CPAD_12".
			String padName = designLayout.isCastellated() ?
					"CPAD_" + padInfo.getCastellatedPin() : padInfo.getPad();
			_specialPads.get(fun).add(padName);
		}
				
		// Cache the result under its layout type.
		switch(designLayout.getLayoutType()) {
		case CASTELLATED_PADS_DESIGN:
			this.specialPadsCastellated = _specialPads;
			break;
		case RINGS_PADS_DESIGN:
			this.specialPadsRings = _specialPads;
			break;
		default:
			this.specialPadsLGA = _specialPads;
		}
		
		return _specialPads;
	}
	
	@Override
	public int hashCode() {
		int hc = BASE_SEED;
		// Platform and ID make up the hash, so the platform must not be null.
		hc = 31*hc + this.compatiblePlatform.hashCode();
		hc = 31*hc + this.id.toLowerCase(Locale.ROOT).hashCode();
		return hc;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PadLayout)) {
			return false;
		}
		PadLayout padLayout = (PadLayout) obj;
		// Layouts are equal when their platforms are equal and their IDs match, ignoring case.
		// Variants and pads do not count.
		if (this.compatiblePlatform.equals(padLayout.getCompatiblePlatform()) &&
				this.id.equalsIgnoreCase(padLayout.getID()))
			return true;
		return false;
	}
	
}
