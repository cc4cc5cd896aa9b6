package com.pelviza.iomux.configtool.app.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Each constant describes one module drawing: its grid size, the optional inner hole, the
 * castellation settings and the pads that cannot be configured.
 */
public enum GraphicModuleInfo {
	
	/** ConnectCore 6UL */
	CC6UL(0, "ConnectCore 6UL", 23, 23, new int[] {5, 17}, new int[] {4, 18}, true, 2, null),
	/** ConnectCore 8X */
	CC8X(1, "ConnectCore 8X", 35, 31, new int[] {9, 25}, new int[] {2, 28}, true, 1, Constants.CC8_EXCLUDE_PADS),
	/** ConnectCore 8M Mini */
	CC8MM(2, "ConnectCore 8M Mini", 35, 31, new int[] {9, 25}, new int[] {2, 28}, true, 1, Constants.CC8_EXCLUDE_PADS),
	/** ConnectCore 8M Nano */
	CC8MN(3, "ConnectCore 8M Nano", 35, 31, new int[] {9, 25}, new int[] {2, 28}, true, 1, Constants.CC8_EXCLUDE_PADS),
	/** ConnectCore MP 15 */
	CCMP15(4, "ConnectCore MP157", 23, 23, new int[] {5, 17}, new int[] {4, 18}, true, 2, null),
	/** ConnectCore MP 13 */
	CCMP13(5, "ConnectCore MP133", 23, 23, new int[] {5, 17}, new int[] {4, 18}, true, 2, null),
	/** ConnectCore 93 */
	CC93(6, "ConnectCore 93", 35, 31, new int[] {9, 25}, new int[] {2, 28}, true, 1, Constants.CC8_EXCLUDE_PADS),
	/** ConnectCore MP 255 */
	CCMP255(7, "ConnectCore MP255", 23, 23, new int[] {6, 18}, new int[] {5, 19}, false, 0, null);
	
	private int id;
	
	private String name;
	
	private int rows;
	
	private int columns;
	
	private int[] rowsHole;
	
	private int[] columnsHole;
	
	private boolean hasCastellatedPads;
	
	private int castellatedCornerRadius;
	
	private String[] excludedPads;
	
	/**
	 * Keyed by the display name, not by the constant name, so get("ConnectCore 8X") finds CC8X but
	 * get("CC8X") returns null.
	 */
	private static HashMap<String, GraphicModuleInfo> lookupTable = new HashMap<>();
	
	static {
		// Names must stay unique. A repeated name would make the later constant replace the
		// earlier one here.
		for (GraphicModuleInfo gmInfo : GraphicModuleInfo.values())
			lookupTable.put(gmInfo.getName(), gmInfo);
	}
	
	/**
	 * Creates a new <code>GraphicModuleInfo</code>.
	 * 
	 * @param id - The graphic module ID.
	 * @param name - The graphic module name.
	 * @param rows - The number of rows.
	 * @param columns - The number of columns.
	 * @param rowsHole - The rows of the hole.
	 * @param columnsHole - The columns of the hole.
	 * @param hasCastellatedPads - Whether the graphic module has castellated pads.
	 * @param castellatedCornerRadius - The radius of the castellations to indicate corners.
	 * @param excludedPads - The excluded pads (optional).
	 */
	GraphicModuleInfo(int id, String name, int rows, int columns, int[] rowsHole, int[] columnsHole, 
			boolean hasCastellatedPads, int castellatedCornerRadius, String[] excludedPads) {
		this.id = id;
		this.name = name;
		this.rows = rows;
		this.columns = columns;
		// The hole and excluded-pad arrays are stored as given and the getters return them
		// directly, so changing them changes the shared enum constant.
		this.rowsHole = rowsHole;
		this.columnsHole = columnsHole;
		this.hasCastellatedPads = hasCastellatedPads;
		this.castellatedCornerRadius = castellatedCornerRadius;
		this.excludedPads = excludedPads;
	}
	
	/**
	 * Returns the graphic module ID.
	 * 
	 * @return the graphic module ID.
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * Returns the graphic module name.
	 * 
	 * @return the graphic module name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the number of rows in the graphic module.
	 * 
	 * @return the number of rows.
	 */
	public int getRows() {
		return rows;
	}
	
	/**
	 * Returns the number of columns in the graphic module.
	 * 
	 * @return the number of columns.
	 */
	public int getColumns() {
		return columns;
	}
	
	/**
	 * Returns the rows of the graphic module hole.
	 * 
	 * @return the rows of the hole.
	 */
	public int[] getRowsHole() {
		return rowsHole;
	}
	
	/**
	 * Returns the columns of the graphic module hole.
	 * 
	 * @return the columns of the hole.
	 */
	public int[] getColumnsHole() {
		return columnsHole;
	}
	
	/**
	 * Returns whether the graphic module has hole or not.
	 * <p>This method checks if the graphic module has valid hole coordinates set.</p>
	 * 
	 * @return <code>true</code> if the graphic module has hole, <code>false</code> otherwise.
	 * @see #getRowsHole()
	 * @see #getColumnsHole()
	 */
	public boolean hasHole() {
		if (rowsHole == null || columnsHole == null)
			return false;
		
		if (rowsHole.length != 2 || columnsHole.length != 2)
			return false;
		
		// The hole bounds must be ascending and lie inside the grid. For example, CC6UL has rows
		// 23 and rowsHole {5, 17}, and 0 <= 5 < 17 < 23 passes.
		if (rowsHole[0] < 0 || rowsHole[1] >= rows || rowsHole[0] >= rowsHole[1])
			return false;
		
		if (columnsHole[0] < 0 || columnsHole[1] >= columns || columnsHole[0] >= columnsHole[1])
			return false;
		
		return true;
	}
	
	/**
	 * Returns the graphic module info corresponding to the given name.
	 * 
	 * @param rmName - The name of the graphic module info to get.
	 * @return the corresponding graphic module info for the given name.
	 */
	public static GraphicModuleInfo get(String rmName) {
		return lookupTable.get(rmName);
	}
	
	/**
	 * Returns the graphic module aspect ratio.
	 * 
	 * @return The aspect ratio of the graphic module.
	 */
	public double getAspectRatio() {
		// Multiplying by 1.0 forces floating-point division; integer division would give 0 here.
		// For example, CC8X gives 31 / 35 = 0.886.
		return ((columns * 1.0) / (rows * 1.0));
	}
	
	/**
	 * Returns whether or not this graphic module has castellated pads.
	 * 
	 * @return {@code true} if this graphic module has castellated pads, {@code false} otherwise.
	 */
	public boolean hasCastellatedPads() {
		return hasCastellatedPads;
	}
	
	/**
	 * Returns the radius of the castellations that are placed to indicate the corners of the board.
	 * 
	 * @return The radius of the castellations.
	 */
	public int getCastellatedCornerRadius() {
		return castellatedCornerRadius;
	}
	
	/**
	 * Returns the list of excluded pads.
	 * <p>Excluded pads cannot be configured.</p>
	 * 
	 * @return The list of excluded pads.
	 */
	public List<String> getExcludedPads() {
		// Arrays.asList is a fixed-size view over the shared array, so add() throws. When no pads
		// are excluded, a new empty list is returned on every call.
		return excludedPads != null ? Arrays.asList(excludedPads) : new ArrayList<>();
	}
	
	/**
	 * Returns the display name, so get(x.toString()) gives back x.
	 */
	@Override
	public String toString() {
		return name;
	}
	
	
	/**
	 * The array is kept in a nested class because enum constants are built before the enum's own
	 * static fields. A static field of the enum would still be null when CC8X is constructed.
	 */
	private static class Constants {
		/**
		 * Each entry is "row-column". With 35 rows, row 34 is the bottom row.
		 */
		private static final String[] CC8_EXCLUDE_PADS = new String[] {"0-1", "0-29",												// Top row.
																	   "1-0", "1-1", "1-2", "1-3", "1-27", "1-28", "1-29", "1-30",  // Two next rows.
																	   "2-1", "2-2", "2-28", "2-29", 								// Castellations.
																	   "3-1", "3-29",												// Side castellations.
																	   "31-1", "31-29",												// Side castellations.
																	   "32-1", "32-2", "32-28", "32-29", 							// Castellations.
																	   "33-1", "33-2", "33-3", "33-27", "33-28", "33-29",			// Two last rows.  
																	   "34-1", "34-29"};											// Bottom row.
	}
	
}
