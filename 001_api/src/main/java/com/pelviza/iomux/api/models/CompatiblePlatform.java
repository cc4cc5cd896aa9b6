package com.pelviza.iomux.api.models;

import com.pelviza.iomux.api.Platform;
import com.pelviza.iomux.api.PlatformVariant;

import java.util.List;
import java.util.Objects;

/**
 * This class represents a platform compatible with a certain component resource.
 * 
 */
public class CompatiblePlatform {

	/**
	 * Starting value for hashCode, so a platform with no variants still hashes away from the bare
	 * platform hash.
	 */
	private static final int BASE_SEED = 55;
	private Platform platform;
	private List<PlatformVariant> platformVariants;
	
	/**
	 * Creates a new {@link CompatiblePlatform} instance.
	 * 
	 * @param platform The platform associated with this object. The platform cannot be {@code null}.
	 * 
	 * @throws NullPointerException If {@code platform == null}.
	 * 
	 */
	public CompatiblePlatform(Platform platform){
		// A null variant list means no variants; getPlatformVariant then returns null for every
		// id.
		this(platform, null);
	}
	
	/**
	 * Creates a new {@link CompatiblePlatform} instance.
     * 
     * @param platform The platform associated with this object. The platform cannot be {@code null}.
     * @param platformVariants The platform variants associated with this object. The variants can be {@code null}.
     * 
     * @throws NullPointerException If {@code platform == null}.
     * 
	 */
	public CompatiblePlatform(Platform platform, List<PlatformVariant> platformVariants){
		if(platform == null)
			throw new NullPointerException("Platform cannot be null");
		
		this.platform = platform;
		this.platformVariants = platformVariants;
	}
	
	/**
	 * Returns the platform associated with this object.
	 * 
	 * @return The platform associated with this object.
	 * 
	 */
	public Platform getPlatform(){
		return platform;
	}
	
	/**
	 * Returns the list of platform variants associated with this object.
	 * 
	 * @return The list of platform variants associated with this object, or {@code null} if there are no variants.
	 * 
	 */
	public List<PlatformVariant> getPlatformVariants(){
		return platformVariants;
	}
	
    /**
     * Returns the platform variant that corresponds to the given identifier for this compatible platform. 
     * 
     * @param id The identifier of the {@link PlatformVariant}.
     * 
     * @return The corresponding platform variant, or {@code null} if there is no platform variant with the given identifier.
     * 
     */
    public PlatformVariant getPlatformVariant(String id) {
        // Null and empty variant lists behave the same: no match is possible.
        if(platformVariants == null || platformVariants.size() == 0)
            return null;
        
        // The match ignores case and the first one wins, so with duplicate ids later variants are
        // never returned. A null id matches nothing.
        for(PlatformVariant platformVariant : platformVariants)
            if(platformVariant.getId().equalsIgnoreCase(id))
                return platformVariant;
        
        return null;
    }
	
	@Override
	public int hashCode() {
		// Example: hash = 55 + 31*platform.hashCode() + 31*variants.hashCode(); a null variant
		// list adds nothing. This matches equals, because equal objects have equal platforms and
		// equal lists.
		int result = BASE_SEED;
		result += 31*platform.hashCode();
		if(platformVariants != null)
			result += 31*platformVariants.hashCode();
		return result;
	}
	
	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null, so equals(null) is false.
		if(!(o instanceof CompatiblePlatform))
			return false;
		CompatiblePlatform cp = (CompatiblePlatform)o;
		// Variant lists are compared in order via List.equals; a null list equals only another
		// null list.
		if(Objects.equals(cp.getPlatform(), platform) && Objects.equals(cp.getPlatformVariants(), platformVariants))
			return true;
		return false;
	}
}
