package com.pelviza.iomux.api;

import com.pelviza.iomux.api.models.DesignLayout;
import com.pelviza.iomux.api.models.DesignLayoutType;
import com.pelviza.iomux.api.utils.VersionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This class represents a platform.
 * <p>
 *     The platform definition has the following attributes:
 *     <li>The ID of the platform</li>
 *     <li>The name of the platform</li>
 *     <li>The path to the icon of the platform</li>
 *     <li>The compatible attribute</li>
 *     <li>List of pad layouts compatible with the platform</li>
 *     <li>List of the kernel versions supported by the platform</li>
 *     <li>The default kernel version supported by the platform</li>
 *     <li>List of the compatible platforms</li>
 *     <li>List of the compatible design layouts</li>
 * </p>
 */
public class Platform {
	
	// Constants.
	static final String CC8MM = "cc8mm";
	static final String CC8MN = "cc8mn";
	static final String CC8X = "cc8x";
	static final String CC6UL = "cc6ul";
	static final String CCMP13 = "ccmp13";
	static final String CCMP15 = "ccmp15";
	static final String CCMP25 = "ccmp25";
	static final String CC95 = "cc95";
	
	static final String STM_PLATFORM_PREFIX = "ccmp";
	static final String KERNEL_5_4 = "5.4";
	static final String KERNEL_6_1 = "6.1";
	
	private static final int BASE_SEED = 45;
	
	// Variables.
	private String id;
	private String name;
	private String iconPath;
	private String compatible;

	private String defaultKernelVersion;

	private List<PlatformVariant> variants;
	private List<PadLayout> padLayouts;
	private List<String> kernelVersions;
	private List<String> compatiblePlatforms;
	private List<DesignLayout> compatibleDesignLayouts;
	
	// Constructors.
	
	/**
	 * Constructor of the Platform class.
	 * 
	 * @param id The identifier of the platform
	 * @param name The name of the platform
	 * @param iconPath The path of the platform icon
	 * @param compatible The compatible attribute
	 * 
	 * @throws NullPointerException If the id and/or the name of the platform is {@code null}.
	 */
	Platform(String id, String name, String iconPath, String compatible) throws NullPointerException {
		// The id and name are required because equals, hashCode, toString and isSTMPlatform use
		// them without null checks.
		if (id == null)
			throw new NullPointerException("Plaform 'id' cannot be null");
		if (name == null)
			throw new NullPointerException("Plaform 'name' cannot be null");
		
		this.id = id;
		this.name = name;
		this.iconPath = iconPath;
		this.compatible = compatible;
	}
	
	// METHODS.
	
	/**
	 * Retrieves the identifier of the platform.
	 * 
	 * @return The identifier of the platform.
	 */
	public String getId() {
		return this.id;
	}
	
	/**
	 * Retrieves the name of the platform.
	 * 
	 * @return The name of the platform.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Retrieves the path to the icon of the platform.
	 * 
	 * @return The path to the platform icon.
	 */
	public String getIconPath() {
		return this.iconPath;
	}
	
	/**
	 * Retrieves the compatible attribute.
	 * 
	 * @return The compatible attribute.
	 */
	public String getCompatible() {
		return this.compatible;
	}
	
	/**
	 * Retrieves the list of existing variants for the current platform.
	 * 
	 * @return The list of existing variants for the current platform.
	 */
	public List<PlatformVariant> getPlatformVariants() {
		return variants;
	}
	
	/**
	 * Retrieves the variant that matches the given platform variant ID.
	 * 
	 * @return The variant that matches the given platform variant ID, {@code null} if not found.
	 */
	public PlatformVariant getVariant(String id) {
		// Ids are matched ignoring case. A null id matches no variant, because
		// equalsIgnoreCase(null) is false.
		if (variants == null || variants.size() == 0) return null;
		for (PlatformVariant variant : variants) {
			if (variant.getId().equalsIgnoreCase(id)) return variant;
		}
		return null;
	}
	
	/**
	 * Sets the list of existing variants for the current platform.
	 * 
	 * @param variants The list of existing variants for the current platform.
	 */
	void setPlatformVariants(List<PlatformVariant> variants) throws NullPointerException {
		// Stores the reference as given. getPlatformVariants returns this same list.
		this.variants = variants;
	}
	
	/**
	 * Indicates whether the current platform has variants.
	 * 
	 * @return {@code true} if the current platform has variants, {@code false} otherwise.
	 */
	public boolean hasVariants() {
		if (variants != null && variants.size() > 0) return true;
		return false;
	}
	
	/**
	 * Sets the list of existing pad layouts for the module.
	 * 
	 * @param padLayouts The list of existing pad layouts for the module.
	 */
	void setPadLayouts(List<PadLayout> padLayouts) {
		this.padLayouts = padLayouts;
	}
	
	/**
	 * 
	 * Adds the given padLayout to the list of existing pad layouts for the platform.
	 * 
	 * @param padLayout The pad layout to add
	 */
	void addPadLayout(PadLayout padLayout) {
		// The list is created on first add, so a platform with no pad layouts keeps a null list.
		if (padLayouts == null)
			padLayouts = new ArrayList<>();
		
		// Duplicates, as judged by PadLayout.equals, are skipped. Adding the same layout twice
		// leaves one entry.
		if (!padLayouts.contains(padLayout))
			padLayouts.add(padLayout);
	}
	
	
	/**
	 * Indicates if this platform has pad layouts.
	 * 
	 * @return {@code true} if this platform has pad layouts, {@code false} otherwise.
	 */
	public boolean hasPadLayouts() {
		if (this.padLayouts != null && this.padLayouts.size() > 0)
			return true;
		else return false;
	}
	
	/**
	 * Retrieves the pad layout that contains the given platform variant.
	 * 
	 * @return The pad layout that contains the given platform variant, {@code null} if not found.
	 */
	public PadLayout getPadLayout(Variant pVariant) {
		if(!hasPadLayouts()) return null;
		for (PadLayout i : this.padLayouts) {
			// Returns the first layout whose compatible variants contain the given variant, as
			// decided by that variant's equals.
			if (i.hasCompatiblePlatformVariants() && i.getCompatiblePlatformVariants().contains(pVariant))
				return i;
		}
		return null;
	}
	
	/**
	 * Retrieves the pad layout with the given ID.
	 * 
	 * @return The pad layout with the given ID, {@code null} if not found.
	 */
	PadLayout getPadLayout(String id) {
		// Pad layout ids are compared ignoring case.
		if (!hasPadLayouts()) return null;
		for (PadLayout i : this.padLayouts) {
			if (i.getID().equalsIgnoreCase(id))
				return i;
		}
		return null;
	}
	
	/**
	 * Indicates if this platform has a pad layout with the given id
	 * 
	 * @param id The pad layout identifier
	 * 
	 * @return {@code true} if this platform has a pad layout {@link PadLayout} with the given id,
	 *         {@code false} otherwise.
	 */
	public boolean hasPadLayout(String id) {
		// A null id always gives false instead of matching anything.
		if (!hasPadLayouts() || id == null) return false;
		for (PadLayout i : padLayouts)
			if (i.getID().equalsIgnoreCase(id))
				return true;
		
		return false;
	}
	
	/**
	 * Indicates if this platform has a pad layout for the given platform variant.
	 * 
	 * @param pVariant The platform variant
	 * @return {@code true} if this platform has a pad layout {@link PadLayout} for the given platform
	 *         variant {@link PlatformVariant}, {@code false} otherwise.
	 */
	public boolean hasPadLayout(Variant pVariant) {
		if (!hasPadLayouts()) return false;
		
		for (PadLayout pl : padLayouts) {
			if (!pl.hasCompatiblePlatformVariants()) continue;
			if (pl.getCompatiblePlatformVariants().contains(pVariant))
				return true;
		}
		return false;
	}
	
	/**
	 * Sets the list of supported Kernel versions for the platform.
	 * 
	 * @param kVersions The list of supported Kernel versions for the platform.
	 */
	void setKernelVersions(List<String> kVersions) {
		this.kernelVersions = kVersions;
		// Sorts the given list in place into ascending version order using VersionUtils.compare.
		// The caller's list is kept, not copied, and a null list throws here.
		// getLatestKernelVersion depends on this ordering.
		Collections.sort(this.kernelVersions, (s1, s2) -> {return VersionUtils.compare(s1, s2);});
	}
	
	/**
	 * Retrieves the list of supported Kernel versions for the platform.
	 * 
	 * @return The list of supported Kernel versions for the platform.
	 */
	public List<String> getKernelVersions() {
		return this.kernelVersions;
	}
	
	/**
	 * Retrieves the latest kernel version supported for the platform.
	 * 
	 * @return The latest kernel version supported for the platform or {@code null}
	 *         if the platform has no kernel defined.
	 */
	public String getLatestKernelVersion() {
		if (hasKernelVersions())
			return kernelVersions.get(kernelVersions.size() - 1);
		return null;
	}
	
	/**
	 * Indicates if this platform has Kernel versions.
	 * 
	 * @return {@code true} if this platform has Kernel versions, {@code false} otherwise.
	 */
	public boolean hasKernelVersions() {
		if(this.kernelVersions != null && this.kernelVersions.size() > 0)
			return true;
		
		return false;
	}
	
	/**
	 * Indicates if this platform supports a given Kernel version.
	 * 
	 * @param kernelVersion The Kernel version to check
	 * @return {@code true} if this platform supports the give Kernel version, {@code false} otherwise.
	 */
	public boolean hasKernelVersion(String kernelVersion) {
		if (!hasKernelVersions()) return false;
		// Unlike id lookups, this is an exact, case-sensitive match through List.contains.
		return kernelVersions.contains(kernelVersion);
	}
	
	/**
	 * Sets the default kernel version to this platform
	 * 
	 * @param version Default kernel version
	 */
	void setDefaultKernelVersion(String version) {
		this.defaultKernelVersion = version;
	}
	
	/**
	 * Retrieves the default kernel version of this platform
	 * 
	 * @return The default version of this platform
	 */
	public String getDefaultKernelVersion() {
		return this.defaultKernelVersion;
	}
	
	/**
	 * Indicates if the platform is a STM platform.
	 * 
	 * @return {@code true} if the platform is a STM platform, {@code false} otherwise.
	 */
	public boolean isSTMPlatform() {
		// The prefix check is case-sensitive. For example, "ccmp15" counts as an STM platform and
		// "cc8x" does not.
		return this.id.startsWith(STM_PLATFORM_PREFIX);
	}
	
	/**
	 * Sets the list of compatible platforms with this platform.
	 * 
	 * @param compatiblePlatforms The list of compatible platforms with this platform.
	 */
	void setCompatiblePlatforms(List<String> compatiblePlatforms) {
		this.compatiblePlatforms = compatiblePlatforms;
	}
	
	/**
	 * Retrieves the list of compatible platforms with this platform.
	 * 
	 * @return The list of compatible platforms with this platform.
	 */
	public List<String> getCompatiblePlatforms() {
		return this.compatiblePlatforms;
	}
	
	/**
	 * Indicates if the platform has compatible platforms.
	 * 
	 * @return {@code true} if the platform has compatible platforms, {@code false} otherwise. 
	 */
	public boolean hasCompatiblePlatforms() {
		if (this.compatiblePlatforms != null && !this.compatiblePlatforms.isEmpty())
			return true;
		
		return false;
	}
	
	/**
	 * Retrieves the compatible design layouts of the platform.
	 * 
	 * @return The compatible design layouts of the platform.
	 */
	public List<DesignLayout> getCompatibleDesignLayouts() {
		return compatibleDesignLayouts;
	}

	/**
	 * Sets the compatible {@code DesignLayout}s list of the platform.
	 * 
	 * @param compatibleDesignLayouts The compatible design layouts.
	 */
	void setCompatibleDesignLayouts(List<DesignLayout> compatibleDesignLayouts) {
		this.compatibleDesignLayouts = compatibleDesignLayouts;
	}
	
	/**
	 * Indicates if the platform supports the design layout of the given
	 * DesignLayoutType.
	 * 
	 * @param type The DesignLayoutType.
	 * 
	 * @return {@code true} if the supplied design layout is supported by the platform.
	 * 
	 * @see DesignLayoutType
	 * @see #getCompatibleDesignLayouts()
	 */
	public boolean supportsDesignLayout(DesignLayoutType type) {
		// A platform with no design layout list, or an empty one, supports no layout type.
		if (compatibleDesignLayouts == null || compatibleDesignLayouts.isEmpty())
			return false;

		// Enum constants are compared by identity. A null type matches only layouts whose type is
		// null.
		return compatibleDesignLayouts.stream().anyMatch(tmp -> tmp.getLayoutType() == type);
	}
	
	@Override
	public int hashCode() {
		return BASE_SEED + (31 * this.id.toLowerCase(Locale.ROOT).hashCode());
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Platform))
			return false;
		
		// Only the ids are compared, ignoring case. Name, icon, kernels and layouts do not affect
		// equality.
		return ((Platform) obj).getId().equalsIgnoreCase(this.getId());
	}
	
	@Override
	public String toString() {
		// The output has the form "id - name", for example "cc8x - <name>".
		return this.id + " - " + this.name;
	}
}
