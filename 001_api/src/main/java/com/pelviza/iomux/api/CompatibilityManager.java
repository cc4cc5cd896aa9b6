package com.pelviza.iomux.api;

import com.pelviza.iomux.api.models.ComboValue;
import com.pelviza.iomux.api.models.SettingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Checks whether components, resources, templates, IOMux configurations and settings of the design
 * can also be realised on every selected compatible platform, matching elements by CID.
 */
public class CompatibilityManager {

	private final Design designRef;

	private List<Platform> compatiblePlatforms;

	private final ResourcesManager resourcesManagerRef;
	/**
	 * Pads of active IOMuxes in hidden components. They are excluded from IOMux pad maps. The list
	 * is filled lazily and recomputed only while it is null or empty, so a design with no such
	 * pads recomputes it on every lookup.
	 */
	private List<String> internalPads;

	/**
	 * One pad layout per compatible platform, resolved for the platform variant that matches the
	 * design's variant. templateMatchesPadsData reads it by platform, so every platform in
	 * compatiblePlatforms needs an entry here.
	 */
	private Map<Platform, PadLayout> compatiblePadLayouts;

	CompatibilityManager(Design design) {
		this.designRef = design;
		resourcesManagerRef = design.getResourcesManager();
		compatiblePlatforms = new ArrayList<>();
		compatiblePadLayouts = new HashMap<>();
	}

	private void calculateInternalPads() {
		internalPads = new ArrayList<>();

		// Get the internal pads of the application
		for (Component currentComponent : designRef.getComponents()) {

			// Skip visible components, only hidden ones hold internal pads
			if (currentComponent.isVisible())
				continue;

			for (IOMux internalIOMux : currentComponent.getActiveIOMuxes()) {
				internalPads.add(internalIOMux.getPad());
			}
		}
	}

	List<Platform> getCompatiblePlatforms() {
		return compatiblePlatforms;
	}

	boolean hasCompatiblePlatforms() {
		if (compatiblePlatforms == null || compatiblePlatforms.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * A null list becomes an empty list. The given list itself is stored, so later changes by the
	 * caller are seen here. Layouts are added only for platforms that have none yet, and entries
	 * of platforms no longer in the list stay in the map.
	 */
	void setCompatiblePlatforms(List<Platform> platforms) {
		this.compatiblePlatforms = platforms;
		if (platforms == null) {
			this.compatiblePlatforms = new ArrayList<>();
		}

		for (Platform platform : this.compatiblePlatforms) {
			if (!compatiblePadLayouts.containsKey(platform)) {
				compatiblePadLayouts.put(platform, platform.getPadLayout(getCompatiblePlatformVariant(platform)));
			}
		}

	}

	/**
	 * Adding is idempotent: the platform is not listed twice, and an existing layout is not
	 * recomputed.
	 */
	void addCompatiblePlatform(Platform platform) {
		if (!compatiblePlatforms.contains(platform)) {
			compatiblePlatforms.add(platform);
		}
		if (!compatiblePadLayouts.containsKey(platform)) {
			compatiblePadLayouts.put(platform, platform.getPadLayout(getCompatiblePlatformVariant(platform)));
		}
	}

	/**
	 * Removes the platform together with its cached pad layout.
	 */
	void removeCompatiblePlatform(Platform platform) {
		if (compatiblePlatforms.contains(platform))
			compatiblePlatforms.remove(platform);
		if (compatiblePadLayouts.containsKey(platform)) {
			compatiblePadLayouts.remove(platform);
		}
	}

	/**
	 * Helper method to get the compatible platform variant.
	 *
	 * @param platformToCheck The platform to get the platform variant for.
	 * @return The compatible platform variant of this platform to check.
	 */
	private PlatformVariant getCompatiblePlatformVariant(Platform platformToCheck) {
		PlatformVariant equivalentPlatformVariant = null;
		String equivalentPlatformVariantID = designRef.getPlatformVariant().getCID();
		if (equivalentPlatformVariantID != null) {
			for (PlatformVariant platformVariant : platformToCheck.getPlatformVariants()) {
				if (platformVariant.getCID() != null
						&& platformVariant.getCID().equalsIgnoreCase(equivalentPlatformVariantID)) {
					equivalentPlatformVariant = platformVariant;
					break;
				}
			}
		}
		// If the current platform doesn't have a compatible platform variant, return the first one
		if (equivalentPlatformVariant == null) {
			equivalentPlatformVariant = platformToCheck.getPlatformVariants().get(0);
		}
		return equivalentPlatformVariant;
	}

	/**
	 * Indicates whether the given component is compatible with other resources already in use in the current design.
	 *
	 * <p>Keep in mind that this method only returns the status of the component itself, it is possible that the only
	 * compatible resource for this component is compatible with the resources currently in use.</p>
	 *
	 * @param component The component to check compatibility with.
	 *
	 * @return {@code true} if this component is compatible with other resources already in use in the current design,
	 *         {@code false} otherwise.
	 */
	public boolean isComponentCompatible(Component component) {
		// A disabled component is never compatible, whether or not compatibility mode is active.
		if (!component.isEnabled()) {
			return false;
		}

		// If the design allows to work with multiple platforms, check that the active resources in the design are
		// compatible with at least one resource available in all those platforms
		if (hasCompatiblePlatforms() && !designRef.getIgnoreCompatibility()
				&& component.isVisible() && !component.getIgnoreCompatibility()) {
			// Without a CID, the component cannot be matched in other platforms.
			if (component.getCID() == null) {
				return false;
			}
			// Cache the required IOMuxes and pads not to recalculate it every time
			List<IOMux> componentRequiredIOMuxes = component.getIOMuxesRequiredForCompatibility();
			List<ComponentSetting> componentRequiredSettings = component.getSettingsRequiredForCompatibility();
			List<ReservedPad> componentRequiredPads = component.getReservedPadsRequiredForCompatibility();

			// Components must contain a resource in all the compatible platforms
			for (Platform compatiblePlatform : compatiblePlatforms) {
				// Every compatible platform must offer at least one enabled component with the
				// same CID. That component must have the same required IOMuxes, settings, combo
				// values and reserved pads. One platform without such a match fails the whole
				// check.
				List<Component> compatiblePlatformComponents = resourcesManagerRef.getComponentsByCID(component.getCID(),
						compatiblePlatform);

				if (compatiblePlatformComponents.isEmpty()) {
					return false;
				}

				boolean matchingResourceFound = false;

				// Check if the current component is compatible in the current platform:
				// - Required IOMuxes, settings, possible values and reserved pads are the same
				for (Component compatiblePlatformComponent : compatiblePlatformComponents) {
					if (!compatiblePlatformComponent.isEnabled()) {
						continue;
					}

					// Check that all the required IOMuxes are the same for both components
					Set<String> compatiblePlatformComponentRequiredIOMuxesCIDs = compatiblePlatformComponent.getIOMuxesRequiredForCompatibility()
							.stream().map(AbstractPad::getCID).filter(Objects::nonNull).collect(Collectors.toSet());
					// The other component's CIDs are collected as a set with nulls dropped, then
					// compared by size and containment. For example, own CIDs {A, B} against {A,
					// B, C} fail on size 2 vs 3. An own entry with a null CID never matches,
					// because the set holds no null.
					if (componentRequiredIOMuxes.size() != compatiblePlatformComponentRequiredIOMuxesCIDs.size() ||
							!componentRequiredIOMuxes.stream()
							.allMatch(iomux -> compatiblePlatformComponentRequiredIOMuxesCIDs.contains(iomux.getCID()))) {
						continue;
					}

					// Check that all the required settings are the same for both components
					Set<String> compatiblePlatformComponentRequiredSettingsIDs = compatiblePlatformComponent.getSettingsRequiredForCompatibility()
							.stream().map(ComponentSetting::getCID).filter(Objects::nonNull).collect(Collectors.toSet());
					if (componentRequiredSettings.size() != compatiblePlatformComponentRequiredSettingsIDs.size() ||
							!componentRequiredSettings.stream()
							.allMatch(setting -> compatiblePlatformComponentRequiredSettingsIDs.contains(setting.getCID()))) {
						continue;
					}
					boolean settingsMatch = true;
					for (ComponentSetting setting : componentRequiredSettings) {
						// Only combo settings also compare the CIDs of their required possible
						// values. Other setting types match on CID alone.
						if (setting.getType() != SettingType.COMBO_TYPE_SETTING) {
							continue;
						}
						// Check that all the required possible values are the same for both components
						List<ComboValue> setting1RequiredPossibleValues = setting.getPossibleValuesRequiredForCompatibility();
						// The CID check above means the other component lists a required setting
						// with this CID.
						ComponentSetting setting2 = compatiblePlatformComponent.getSettingByCID(setting.getCID());
						Set<String> setting2RequiredPossibleValuesCIDs = setting2.getPossibleValuesRequiredForCompatibility()
								.stream().map(ComboValue::getCID).filter(Objects::nonNull).collect(Collectors.toSet());
						if (setting1RequiredPossibleValues.size() != setting2RequiredPossibleValuesCIDs.size() ||
								!setting1RequiredPossibleValues
										.stream()
										.allMatch(possibleValue -> setting2RequiredPossibleValuesCIDs.contains(possibleValue.getCID()))) {
							settingsMatch = false;
							break;
						}
					}
					if (!settingsMatch) {
						continue;
					}

					// Check that all the required reserved pads are the same for both components
					Set<String> compatiblePlatformComponentReservedPadsCIDs = compatiblePlatformComponent.getReservedPadsRequiredForCompatibility()
							.stream().map(AbstractPad::getCID).filter(Objects::nonNull).collect(Collectors.toSet());
					if (componentRequiredPads.size() != compatiblePlatformComponentReservedPadsCIDs.size() ||
							!componentRequiredPads.stream()
							.allMatch(compatibleSetting -> compatiblePlatformComponentReservedPadsCIDs.contains(compatibleSetting
							.getCID()))) {
						continue;
					}

					matchingResourceFound = true;
					break;
				}

				if (!matchingResourceFound) {
					return false;
				}
			}
			// Matching the structure in every platform is not enough: the design must also still
			// have compatible resources for this component.
			return designRef.hasComponentCompatibleResources(component);
		} else {
			return true;
		}
	}

	/**
	 * Indicates whether the given component resource is compatible with other resources
	 * in use in the current design.
	 *
	 * @param componentResource The component resource to check compatibility with.
	 * @param component The component that uses this component resource.
	 *
	 * @return {@code true} if the given component resource is compatible with other resources
	 *         in use in the current design, {@code false} otherwise.
	 */
	public boolean isComponentResourceCompatible(ComponentResource componentResource,  Component component) {
		return isComponentResourceCompatible(componentResource, component, true);
	}

	/**
	 * Indicates whether the given component resource is compatible with other resources
	 * in use in the current design.
	 *
	 * @param componentResource The component resource to check compatibility with.
	 * @param component The component that uses this component resource.
	 * @param strictCompatibility {@code true} to base the compatibility requirements on the
	 *                                        compatibility requirements of the component, {@code false}
	 *                                        to base the compatibility requirements on the compatible
	 *                                        IOMuxes / pads of the component. Setting this parameter
	 *                                        to {@code false} will also imply that non-compatibility
	 *                                        requirements will affect the compatibility status of
	 *                                        the component.
	 *
	 * @return {@code true} if the given component resource is compatible with other resources
	 *         in use in the current design, {@code false} otherwise.
	 */
	public boolean isComponentResourceCompatible(ComponentResource componentResource, Component component, boolean strictCompatibility) {
		// If the design allows to work with multiple platforms, check that the active resources in the design are
		// compatible with at least one resource available in all those platforms
		if (hasCompatiblePlatforms() && !designRef.getIgnoreCompatibility()
				&& component != null && !component.getIgnoreCompatibility() && component.isVisible()) {

			List<ReservedPad> compatiblePads = null;
			List<IOMux> compatibleMuxes = null;

			// Strict mode uses the component's declared requirements. Non-strict mode uses its
			// enabled IOMuxes and reserved pads whose CIDs exist in every compatible platform.
			if (strictCompatibility) {
				compatiblePads = component.getReservedPadsRequiredForCompatibility();
				compatibleMuxes = component.getIOMuxesRequiredForCompatibility();
			} else {
				compatiblePads = getCompatibleReservedPads(component, strictCompatibility);
				compatibleMuxes = getCompatibleIOMuxes(component, strictCompatibility);
			}

			// If no reserved pads or IOMuxes are required for compatibility, compatible
			if ((compatiblePads == null || compatiblePads.isEmpty())
					&& (compatibleMuxes == null || compatibleMuxes.isEmpty())) {
				return true;
			}

			if (!compatiblePads.isEmpty() && !componentResource.hasReservedPadResources()) {
				return false;
			}

			if (!compatibleMuxes.isEmpty() && !componentResource.hasIOMuxTemplates()) {
				return false;
			}

			// Each reserved pad CID maps to the pad this resource assigns to it. An empty entry
			// means the resource has no pad for that reserved pad, which rejects the resource.
			Map<String, List<String>> requiredReservedPadsMap = getRequiredReservedPadsMap(compatiblePads, componentResource);
			// Fail if any reserved pad does not have possible values
			for (String padCID : requiredReservedPadsMap.keySet()) {
				if (requiredReservedPadsMap.get(padCID).isEmpty()) {
					return false;
				}
			}

			// If there are no muxes, only the reserved pads are checked
			if (compatibleMuxes.isEmpty()) {
				// A null IOMux map makes isResourceDataCompatible skip the template comparison.
				return isResourceDataCompatible(component, requiredReservedPadsMap, null, strictCompatibility);
			}

			// Check that at least one template of the given resource matches all the compatible platforms
			for (IOMuxTemplate resourceTemplate : componentResource.getIOMuxTemplates()) {
				if (!resourceTemplate.hasIOMuxResources()) {
					continue;
				}

				// A template that cannot place some required IOMux on a non-internal pad is
				// skipped, not failed outright.
				Map<String, List<String>> requiredIOMuxPadsMap = getRequiredIOMuxesPadsMap(compatibleMuxes, resourceTemplate);
				// Skip the template if any IOMux does not have possible values
				boolean allMuxesHavePads = true;
				for (String muxCID : requiredIOMuxPadsMap.keySet()) {
					if (requiredIOMuxPadsMap.get(muxCID).isEmpty()) {
						allMuxesHavePads = false;
						break;
					}
				}
				if (!allMuxesHavePads) {
					continue;
				}

				if (isResourceDataCompatible(component, requiredReservedPadsMap, requiredIOMuxPadsMap, strictCompatibility)) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Indicates whether the given IOMux template is compatible with other resources
	 * in use in the current design.
	 *
	 * <p>Keep in mind that this method only returns the status of the IOMux template itself, it is
	 * possible that the only compatible template for this IOMux is compatible with the active pads
	 * of the rest of resources in the same component.</p>
	 *
	 * @param template The IOMux template to check compatibility with.
	 * @param component The component that holds the template.
	 *
	 * @return {@code true} if the given IOMux template is compatible with other resources
	 *         in use in the current design, {@code false} otherwise.
	 */
	public boolean isTemplateCompatible(IOMuxTemplate template, Component component) {
		return isTemplateCompatible(template, component, true);
	}

	/**
	 * Indicates whether the given IOMux template is compatible with other resources
	 * in use in the current design.
	 *
	 * <p>Keep in mind that this method only returns the status of the IOMux template itself, it is
	 * possible that the only compatible template for this IOMux is compatible with the active pads
	 * of the rest of resources in the same component.</p>
	 *
	 * @param template The IOMux template to check compatibility with.
	 * @param component The component that holds the template.
	 * @param strictCompatibility {@code true} to base the compatibility requirements on the
	 *                                        compatibility requirements of the component, {@code false}
	 *                                        to base the compatibility requirements on the compatible
	 *                                        IOMuxes / pads of the component. Setting this parameter
	 *                                        to {@code false} will also imply that non-compatibility
	 *                                        requirements will affect the compatibility status of
	 *                                        the template.
	 *
	 * @return {@code true} if the given IOMux template is compatible with other resources
	 *         in use in the current design, {@code false} otherwise.
	 */
	public boolean isTemplateCompatible(IOMuxTemplate template, Component component, boolean strictCompatibility) {
		// If the design allows to work with multiple platforms, check that the active resources in the design are
		// compatible with at least one resource available in all those platforms
		if (hasCompatiblePlatforms() && !designRef.getIgnoreCompatibility()
				&& component != null && !component.getIgnoreCompatibility() && component.isVisible()) {
			// Required IOMuxes come from the component, but their candidate pads come from the
			// given template.
			Map<String, List<String>> requiredIOMuxesPadsMap = getRequiredIOMuxesPadsMap(component,
					template, strictCompatibility);

			// No required IOMuxes means nothing constrains the template.
			if (requiredIOMuxesPadsMap.isEmpty()) {
				return true;
			}
			// Fail if any IOMux does not have possible values
			for (String muxCID : requiredIOMuxesPadsMap.keySet()) {
				if (requiredIOMuxesPadsMap.get(muxCID).isEmpty()) {
					return false;
				}
			}
			return isResourceDataCompatible(component, null, requiredIOMuxesPadsMap, strictCompatibility);
		} else {
			return true;
		}
	}

	/**
	 * Obtains the pads map for the given IOMuxes of the provided component, excluding the pads
	 * used by internal components.
	 *
	 * @param component The component to calculate the IOMuxes pads map for.
	 * @param template The template to calculate the IOMuxes pads map for.
	 * @param strictCompatibility {@code true} to base the compatibility requirements on the
	 *                                        compatibility requirements of the component, {@code false}
	 *                                        to base the compatibility requirements on the compatible
	 *                                        IOMuxes / pads of the component. Setting this parameter
	 *                                        to {@code false} will also imply that non-compatibility
	 *                                        requirements will affect the compatibility status of
	 *                                        the template.
	 *
	 * @return The IOMuxes pads map for the given IOMuxes.
	 */
	private Map<String, List<String>> getRequiredIOMuxesPadsMap(Component component, IOMuxTemplate template, boolean strictCompatibility) {
		List<IOMux> requiredIOMuxes;
		if (strictCompatibility) {
			requiredIOMuxes = component.getIOMuxesRequiredForCompatibility();
		} else {
			requiredIOMuxes = getCompatibleIOMuxes(component, strictCompatibility);
		}

		return getRequiredIOMuxesPadsMap(requiredIOMuxes, template);
	}

	/**
	 * Obtains the pads map for the given IOMuxes, excluding the pads used by internal components.
	 *
	 * @param requiredIOMuxes The list of IOMuxes to calculate the pads for.
	 * @param template The IOMux template to get the pads from.
	 *
	 * @return The IOMuxes pads map for the given IOMuxes and template.
	 */
	private Map<String, List<String>> getRequiredIOMuxesPadsMap(List<IOMux> requiredIOMuxes, IOMuxTemplate template) {
		if (internalPads == null || internalPads.isEmpty()) {
			calculateInternalPads();
		}
		Map<String, List<String>> requiredIOMuxesPadMap = new HashMap<>();

		// Every required IOMux gets an entry, even when the template lacks it. That empty list is
		// treated by callers as a failure. Pads are deduplicated and internal pads are left out.
		// For example, configurations on P1, P2, P1 with P2 internal give [P1].
		for (IOMux compatibleIOMux : requiredIOMuxes) {
			requiredIOMuxesPadMap.put(compatibleIOMux.getCID(), new ArrayList<>());
			IOMuxResource iomuxResource = template.getIOMuxResourceByCID(compatibleIOMux.getCID());
			if (iomuxResource != null && iomuxResource.hasIOMuxConfigurations()) {
				for (IOMuxConfiguration iomuxConf : iomuxResource.getIOMuxConfigurations()) {
					if (!internalPads.contains(iomuxConf.getPad())
							&& !requiredIOMuxesPadMap.get(compatibleIOMux.getCID()).contains(iomuxConf.getPad())) {
						requiredIOMuxesPadMap.get(compatibleIOMux.getCID()).add(iomuxConf.getPad());
					}
				}
			}
		}
		return requiredIOMuxesPadMap;
	}

	/**
	 * Obtains the pads map for the given reserved pads from the provided component resource.
	 *
	 * @param requiredReservedPads The list of reserved pads to calculate the pads for.
	 * @param componentResource The component resource to get the pads from.
	 *
	 * @return The reserved pads pads map for the given reserved pads and component resource.
	 */
	private Map<String, List<String>> getRequiredReservedPadsMap(List<ReservedPad> requiredReservedPads, ComponentResource componentResource) {
		Map<String, List<String>> requiredReservedPadsMap = new HashMap<>();

		for (ReservedPad compatibleReservedPad : requiredReservedPads) {
			// Entries are keyed by CID so other platforms can match them, but the resource is
			// looked up by the reserved pad's ID. Each entry holds at most one pad.
			requiredReservedPadsMap.put(compatibleReservedPad.getCID(), new ArrayList<>());
			ReservedPadResource reservedPadResource = componentResource.getReservedPadResource(compatibleReservedPad.getID());
			if (reservedPadResource != null
					&& !requiredReservedPadsMap.get(compatibleReservedPad.getCID()).contains(reservedPadResource.getPad())) {
				requiredReservedPadsMap.get(compatibleReservedPad.getCID()).add(reservedPadResource.getPad());
			}
		}
		return requiredReservedPadsMap;
	}

	/**
	 * For every compatible platform, some same-CID component must have an available resource that
	 * fits both maps. A null or empty map skips that part of the check. Any platform without such
	 * a resource makes the result false.
	 */
	private boolean isResourceDataCompatible(Component component, Map<String, List<String>> compatibleReservedPadsDataMap,
										  Map<String, List<String>> compatibleIOMuxesDataMap, boolean strictCompatibility) {
		// If there are no platforms selected, the resource is compatible in all of them
		if (!hasCompatiblePlatforms()) {
			return true;
		}

		// Resource must be available in all the selected platforms
		for (Platform compatiblePlatform : compatiblePlatforms) {
			boolean matchingResourceFound = false;

			List<Component> compatiblePlatformComponents = resourcesManagerRef
					.getComponentsByCID(component.getCID(), compatiblePlatform);
			if (compatiblePlatformComponents.isEmpty()) {
				return false;
			}

			for (Component compatiblePlatformComponent : compatiblePlatformComponents) {
				List<ComponentResource> compatiblePlatformResources = resourcesManagerRef
						.getAvailableComponentResources(compatiblePlatform, compatiblePlatformComponent.getResourceType());

				for (ComponentResource resource : compatiblePlatformResources) {
					if (compatibleReservedPadsDataMap != null && !compatibleReservedPadsDataMap.isEmpty()) {
						// Skip if the resource does not have reserved pads
						if (!resource.hasReservedPadResources()) {
							continue;
						}

						boolean reservedPadsMatch = true;
						for (String componentReservedPadCID : compatibleReservedPadsDataMap.keySet()) {
							ReservedPad contextReservedPad = compatiblePlatformComponent.getReservedPadByCID(componentReservedPadCID);

							// Skip if the component does not have the compared reserved pad
							// Skip if compatibility is strict and the reserved pad is not a compatibility requirement
							if (contextReservedPad == null || (strictCompatibility && !contextReservedPad.isCompatibilityRequirement())) {
								reservedPadsMatch = false;
								break;
							}

							ReservedPadResource reservedPadResource = resource.getReservedPadResource(contextReservedPad.getID());

							// The other platform must put the reserved pad on one of the pads
							// allowed here. Pad names are compared exactly.
							if (reservedPadResource == null ||
									!compatibleReservedPadsDataMap.get(componentReservedPadCID).contains(reservedPadResource.getPad())) {
								reservedPadsMatch = false;
								break;
							}
						}

						if (!reservedPadsMatch) {
							continue;
						}
					}

					if (compatibleIOMuxesDataMap != null && !compatibleIOMuxesDataMap.isEmpty()) {
						// Skip if the resource does not implement any template
						if (!resource.hasIOMuxTemplates()) {
							continue;
						}

						// The rest of enabled muxes must have matching pads when comparing with any template of
						// compatible resources in all compatible platforms of the current design
						boolean templateFound = false;
						for (IOMuxTemplate resourceTemplate : resource.getIOMuxTemplates()) {
							if (templateMatchesPadsData(resourceTemplate, compatibleIOMuxesDataMap, strictCompatibility,
									compatiblePlatform)) {
								templateFound = true;
								break;
							}
						}
						if (!templateFound) {
							continue;
						}
					}

					matchingResourceFound = true;
					break;
				}

				if (matchingResourceFound) {
					break;
				}
			}

			if (!matchingResourceFound) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Every IOMux in the map needs at least one configuration on an allowed pad that the
	 * platform's pad layout reports as available for the design layout. An empty map always
	 * matches.
	 */
	private boolean templateMatchesPadsData(IOMuxTemplate template, Map<String, List<String>> compatibleIOMuxesMap,
											boolean strictCompatibility, Platform platform) {
		if (compatibleIOMuxesMap == null || compatibleIOMuxesMap.isEmpty()) {
			return true;
		}

		if (!template.hasIOMuxResources()) {
			return false;
		}

		for (String contextIOMuxCID : compatibleIOMuxesMap.keySet()) {
			IOMuxResource iomuxResource = template.getIOMuxResourceByCID(contextIOMuxCID);

			if (iomuxResource == null || !iomuxResource.hasIOMuxConfigurations()) {
				return false;
			}

			boolean muxDefinitionFound = false;
			for (IOMuxConfiguration iomuxConf : iomuxResource.getIOMuxConfigurations()) {
				if (compatibleIOMuxesMap.get(contextIOMuxCID).contains(iomuxConf.getPad()) &&
						compatiblePadLayouts.get(platform).isPadAvailable(iomuxConf.getPad(), designRef.getDesignLayout())) {
					muxDefinitionFound = true;
					break;
				}
			}

			if (!muxDefinitionFound) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Indicates whether the given IOMux configuration is compatible with other resources
	 * in use in the current design.
	 *
	 * <p>Keep in mind that this method only returns the status of the IOMux configuration itself, it is
	 * possible that the only compatible configuration for this IOMux is compatible with the active pads
	 * of the rest of resources in the same component.</p>
	 *
	 * @param iomuxConfiguration The IOMux configuration to check compatibility with.
	 * @param iomux The IOMux of this configuration.
	 * @param contextTemplate The template that is currently active to compare this configuration
	 *
	 * @return {@code true} if the given IOMux configuration is compatible with other resources
	 *         in use in the current design, {@code false} otherwise.
	 */
	public boolean isIOMuxConfigurationCompatible(IOMuxConfiguration iomuxConfiguration, IOMux iomux, IOMuxTemplate contextTemplate) {
		// Defaults to strict mode.
		return isIOMuxConfigurationCompatible(iomuxConfiguration, iomux, contextTemplate, true);
	}

	/**
	 * The IOMux must have an owner component. For every platform, a template of some available
	 * resource must contain this IOMux, agree with the component's other required IOMuxes, and
	 * offer the same pad (ignoring case). That template must also pass isTemplateCompatible, which
	 * repeats the check across all platforms.
	 */
	public boolean isIOMuxConfigurationCompatible(IOMuxConfiguration iomuxConfiguration, IOMux iomux, IOMuxTemplate contextTemplate, boolean strictCompatibility) {
		if (hasCompatiblePlatforms() && !designRef.getIgnoreCompatibility()
				&& iomux != null && iomux.getOwnerComponent().isVisible() && !iomux.getOwnerComponent().getIgnoreCompatibility()) {
			Map<String, List<String>> requiredIOMuxesPadMap = getRequiredIOMuxesPadsMap(iomux.getOwnerComponent(),
					contextTemplate, strictCompatibility);

			for (Platform compatiblePlatform : compatiblePlatforms) {
				boolean matchingResourceFound = false;

				List<Component> compatiblePlatformComponents = resourcesManagerRef.getComponentsByCID(iomux.getOwnerComponent().getCID(),
						compatiblePlatform);
				if (compatiblePlatformComponents.isEmpty()) {
					return false;
				}

				for (Component compatiblePlatformComponent : compatiblePlatformComponents) {

					IOMux compatiblePlatformMux = compatiblePlatformComponent.getIOMuxByCID(iomux.getCID());
					if (compatiblePlatformMux == null) {
						continue;
					}

					List<ComponentResource> compatiblePlatformResources = resourcesManagerRef
							.getAvailableComponentResources(compatiblePlatform, compatiblePlatformComponent.getResourceType());
					for (ComponentResource resource : compatiblePlatformResources) {
						if (!resource.hasIOMuxTemplates()) {
							continue;
						}

						for (IOMuxTemplate resourceTemplate : resource.getIOMuxTemplates()) {
							IOMuxResource iomuxResource = resourceTemplate.getIOMuxResourceByCID(compatiblePlatformMux.getCID());
							if (iomuxResource == null) {
								continue;
							}

							// Check if the given template does not conflict with the rest of the active templates of
							// the component
							if (!templateMatchesPadsData(resourceTemplate, requiredIOMuxesPadMap,
									strictCompatibility, compatiblePlatform)) {
								continue;
							}

							boolean iomuxConfMatches = false;
							for (IOMuxConfiguration imConfiguration : iomuxResource.getIOMuxConfigurations()) {
								if (iomuxConfiguration.getPad().equalsIgnoreCase(imConfiguration.getPad())) {
									if (isTemplateCompatible(resourceTemplate, iomux.getOwnerComponent(), strictCompatibility)) {
										iomuxConfMatches = true;
										break;
									}
								}
							}

							if (iomuxConfMatches) {
								matchingResourceFound = true;
								break;
							}
						}

						if (matchingResourceFound) {
							break;
						}
					}

					if (matchingResourceFound) {
						break;
					}
				}

				if (!matchingResourceFound) {
					return false;
				}
			}

			return true;
		} else {
			return true;
		}
	}

	/**
	 * Indicates whether the given component setting is compatible with other resources
	 * in use in the current design.
	 *
	 * <p>Keep in mind that this method only returns the status of the component setting itself,
	 * it is possible that the only compatible value for this setting is compatible
	 * with the active pads of the rest of resources in the same component.</p>
	 *
	 * @param setting The component setting to check compatibility with.
	 *
	 * @return {@code true} if the given component setting is compatible with other resources
	 *         in use in the current design, {@code false} otherwise.
	 */
	public boolean isSettingCompatible(ComponentSetting setting) {
		// Unlike the other public checks, this one defaults to non-strict mode.
		return isSettingCompatible(setting, false);
	}

	/**
	 * Indicates whether the given component setting is compatible with other resources
	 * in use in the current design.
	 *
	 * <p>Keep in mind that this method only returns the status of the component setting itself,
	 * it is possible that the only compatible value for this setting is compatible
	 * with the active pads of the rest of resources in the same component.</p>
	 *
	 * @param setting The component setting to check compatibility with.
	 * @param strictCompatibility {@code true} to make sure that the setting is a compatibility requirement,
	 *                                        {@code false} otherwise.
	 *
	 * @return {@code true} if the given component setting is compatible with other resources
	 *         in use in the current design, {@code false} otherwise.
	 */
	public boolean isSettingCompatible(ComponentSetting setting, boolean strictCompatibility) {
		if (hasCompatiblePlatforms() && !designRef.getIgnoreCompatibility()
				&& setting.getComponent().isVisible() && !setting.getComponent().getIgnoreCompatibility()) {
			// A setting without a CID, a non-requirement in strict mode, or a combo without
			// possible values cannot be compared.
			if (setting.getCID() == null || (strictCompatibility && !setting.isCompatibilityRequirement())
					|| (setting.getType() == SettingType.COMBO_TYPE_SETTING && setting.getPossibleValues() == null)) {
				return false;
			}
			if ((strictCompatibility && setting.getType() == SettingType.COMBO_TYPE_SETTING
					&& setting.getPossibleValuesRequiredForCompatibility().isEmpty())) {
				return false;
			}
			for (Platform compatiblePlatform : compatiblePlatforms) {
				List<Component> compatiblePlatformComponents = resourcesManagerRef.getComponentsByCID(
						setting.getComponent().getCID(),
						compatiblePlatform);
				if (compatiblePlatformComponents.isEmpty()) {
					return false;
				}
				boolean matchingResourceFound = false;
				for (Component compatiblePlatformComponent : compatiblePlatformComponents) {
					ComponentSetting compatibleSetting = compatiblePlatformComponent.getSettingByCID(setting.getCID());
					// The setting must exist with the same CID and type in the other platform's
					// component, and in strict mode it must be a requirement there as well.
					if (compatibleSetting == null || setting.getType() != compatibleSetting.getType()
							|| (strictCompatibility && !compatibleSetting.isCompatibilityRequirement())) {
						continue;
					}
					if (compatibleSetting.getType() == SettingType.COMBO_TYPE_SETTING) {
						if (!compatibleSetting.hasPossibleValues()) {
							continue;
						}
						// Ensure at least one of the possible values in this setting is also compatible with others
						boolean foundCompatiblePossibleValue = false;
						// The combo passes if at least one of its values exists, by CID, in the
						// same setting of every compatible platform.
						for (ComboValue possibleValue : setting.getPossibleValues()) {
							if (isSettingPossibleValueCompatible(possibleValue, setting, strictCompatibility)) {
								foundCompatiblePossibleValue = true;
								break;
							}
						}
						if (!foundCompatiblePossibleValue) {
							continue;
						}
					}

					matchingResourceFound = true;
					break;
				}
				if (!matchingResourceFound) {
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * A possible value is compatible only if its CID exists in the same-CID combo setting of a
	 * same-CID component in every compatible platform. Strict mode also requires every level to be
	 * marked as a compatibility requirement.
	 */
	private boolean isSettingPossibleValueCompatible(ComboValue possibleValue, ComponentSetting setting,
													 boolean strictCompatibility) {
		if (hasCompatiblePlatforms() && !designRef.getIgnoreCompatibility()
				&& setting.getComponent().isVisible() && !setting.getComponent().getIgnoreCompatibility()) {
			if (setting.getCID() == null || (strictCompatibility && !setting.isCompatibilityRequirement())
					|| setting.getType() != SettingType.COMBO_TYPE_SETTING
					|| !setting.hasPossibleValues()) {
				return false;
			}
			if (strictCompatibility && setting.getPossibleValuesRequiredForCompatibility().isEmpty()) {
				return false;
			}
			if (possibleValue.getCID() == null || (strictCompatibility && !possibleValue.isCompatibilityRequirement())) {
				return false;
			}
			for (Platform compatiblePlatform : compatiblePlatforms) {
				List<Component> compatiblePlatformComponents = resourcesManagerRef.getComponentsByCID(
						setting.getComponent().getCID(),
						compatiblePlatform);
				if (compatiblePlatformComponents.isEmpty()) {
					return false;
				}

				boolean matchingResourceFound = false;
				for (Component compatiblePlatformComponent : compatiblePlatformComponents) {
					ComponentSetting compatibleSetting = compatiblePlatformComponent.getSettingByCID(setting.getCID());
					if (compatibleSetting == null || compatibleSetting.getType() != SettingType.COMBO_TYPE_SETTING
							|| !compatibleSetting.hasPossibleValues()
							|| (strictCompatibility && !compatibleSetting.isCompatibilityRequirement())) {
						continue;
					}

					ComboValue compatiblePossibleValue = compatibleSetting.getPossibleValueByCID(possibleValue.getCID());
					if (compatiblePossibleValue == null || (strictCompatibility && !compatiblePossibleValue.isCompatibilityRequirement())) {
						continue;
					}

					matchingResourceFound = true;
					break;
				}

				if (!matchingResourceFound) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * An IOMux is compatible when its CID exists in a same-CID component of every compatible
	 * platform. In strict mode it must be a requirement on both sides.
	 */
	private boolean isIOMuxCompatible(IOMux iomux, boolean strictCompatibility) {
		if (hasCompatiblePlatforms() && !designRef.getIgnoreCompatibility()
				&& iomux.getOwnerComponent().isVisible() && !iomux.getOwnerComponent().getIgnoreCompatibility()) {
			if (iomux.getCID() == null || (strictCompatibility && !iomux.isCompatibilityRequirement())) {
				return false;
			}

			for (Platform compatiblePlatform : compatiblePlatforms) {
				List<Component> compatiblePlatformComponents = resourcesManagerRef.getComponentsByCID(
						iomux.getOwnerComponent().getCID(), compatiblePlatform);
				if (compatiblePlatformComponents.isEmpty()) {
					return false;
				}
				boolean matchingResourceFound = false;
				for (Component compatiblePlatformComponent : compatiblePlatformComponents) {
					IOMux compatibleIOMux = compatiblePlatformComponent.getIOMuxByCID(iomux.getCID());
					if (compatibleIOMux != null && (!strictCompatibility || compatibleIOMux.isCompatibilityRequirement())) {
						matchingResourceFound = true;
						break;
					}
				}
				if (!matchingResourceFound) {
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Same rule as for IOMuxes, applied to reserved pads.
	 */
	private boolean isReservedPadCompatible(ReservedPad reservedPad, boolean strictCompatibility) {
		if (hasCompatiblePlatforms() && !designRef.getIgnoreCompatibility()
				&& reservedPad.getOwnerComponent().isVisible() && !reservedPad.getOwnerComponent().getIgnoreCompatibility()) {
			if (reservedPad.getCID() == null || (strictCompatibility && !reservedPad.isCompatibilityRequirement())) {
				return false;
			}
			for (Platform compatiblePlatform : compatiblePlatforms) {
				List<Component> compatiblePlatformComponents = resourcesManagerRef.getComponentsByCID(
						reservedPad.getOwnerComponent().getCID(), compatiblePlatform);
				if (compatiblePlatformComponents.isEmpty()) {
					return false;
				}
				boolean matchingResourceFound = false;
				for (Component compatiblePlatformComponent : compatiblePlatformComponents) {
					ReservedPad compatibleReservedPad = compatiblePlatformComponent.getReservedPadByCID(reservedPad.getCID());
					if (compatibleReservedPad != null &&
							(!strictCompatibility || compatibleReservedPad.isCompatibilityRequirement())) {
						matchingResourceFound = true;
						break;
					}
				}
				if (!matchingResourceFound) {
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Returns an empty list when there is nothing to check. Otherwise it keeps enabled IOMuxes
	 * that pass isIOMuxCompatible.
	 */
	private List<IOMux> getCompatibleIOMuxes(Component component, boolean strictCompatibility) {
		List<IOMux> compatibleIOMuxes = new LinkedList<>();
		if (component == null || component.getCID() == null || !component.hasIOMuxes()
				|| (strictCompatibility && component.getIOMuxesRequiredForCompatibility().isEmpty())) {
			return compatibleIOMuxes;
		}

		for (IOMux iomux : component.getIOMuxes()) {
			if (iomux.isEnabled() && isIOMuxCompatible(iomux, strictCompatibility)) {
				compatibleIOMuxes.add(iomux);
			}
		}
		return compatibleIOMuxes;
	}

	/**
	 * Returns an empty list when there is nothing to check. Otherwise it keeps enabled reserved
	 * pads that pass isReservedPadCompatible.
	 */
	private List<ReservedPad> getCompatibleReservedPads(Component component, boolean strictCompatibility) {
		List<ReservedPad> compatibleReservedPads = new LinkedList<>();
		if (component == null || component.getCID() == null || !component.hasReservedPads()
				|| (strictCompatibility && component.getReservedPadsRequiredForCompatibility().isEmpty())) {
			return compatibleReservedPads;
		}

		for (ReservedPad reservedPad : component.getReservedPads()) {
			if (reservedPad.isEnabled() && isReservedPadCompatible(reservedPad, strictCompatibility)) {
				compatibleReservedPads.add(reservedPad);
			}
		}
		return compatibleReservedPads;
	}

	/**
	 * Returns an empty list for settings that cannot be compared. Otherwise it keeps the possible
	 * values that exist in every compatible platform.
	 */
	private List<ComboValue> getCompatiblePossibleValues(ComponentSetting setting, boolean strictCompatibility) {
		List<ComboValue> compatiblePossibleValues = new ArrayList<>();
		if (setting == null || setting.getCID() == null || (strictCompatibility && !setting.isCompatibilityRequirement())
				|| setting.getType() != SettingType.COMBO_TYPE_SETTING || !setting.hasPossibleValues()
				|| (strictCompatibility && setting.getPossibleValuesRequiredForCompatibility().isEmpty())) {
			return compatiblePossibleValues;
		}

		for (ComboValue possibleValue : setting.getPossibleValues()) {
			if (isSettingPossibleValueCompatible(possibleValue, setting, strictCompatibility)) {
				compatiblePossibleValues.add(possibleValue);
			}
		}

		return compatiblePossibleValues;
	}

	/**
	 * Defaults to non-strict mode.
	 */
	void prepareSettingForCompatibility(ComponentSetting setting) {
		prepareSettingForCompatibility(setting, false);
	}

	/**
	 * For the combo settings, filter out the possible values that are not compatible with the current design
	 *   after making sure that the setting is of a compatible type
	 *
	 * Different setting types will be handled as follows:
	 * - ComboSetting: obtain the possible values of the setting in all the selected platforms and filter the non-compatible ones
	 *   from the setting itself. If the possible values list is empty, mark the setting as non-compatible.
	 * - BooleanSetting: change the setting to compatible mode, calculate if both possible values are compatible and make the
	 *   setting non-editable if only one of them is.
	 */
	void prepareSettingForCompatibility(ComponentSetting setting, boolean strictCompatibility) {
		// Any earlier filter is cleared first, so every early return below leaves the setting
		// unfiltered.
		setting.setFilteredPossibleValues(null);
		Component owner = setting.getComponent();
		// Outside compatibility mode, the setting is always marked compatible and left unfiltered.
		// This covers no owner, a hidden or ignored owner, no design, no compatible platforms, or
		// a design that ignores compatibility.
		if (owner == null || !owner.isVisible() || owner.getIgnoreCompatibility()
				|| owner.getDesign() == null || !owner.getDesign().hasCompatiblePlatforms()
				|| owner.getDesign().getIgnoreCompatibility()) {
			setting.setCompatibleWithOtherPlatforms(true);
			return;
		}

		// Mark the setting as non-compatible if it is not compatible with the selected platforms
		if (!owner.getDesign().getCompatibilityManager().isSettingCompatible(setting, strictCompatibility)) {
			setting.setCompatibleWithOtherPlatforms(false);
			return;
		}

		// Remember the initial setting value
		String initialValue = setting.getValue();

		if (setting.getType().equals(SettingType.COMBO_TYPE_SETTING)) {
			List<ComboValue> compatiblePossibleValues = getCompatiblePossibleValues(setting, strictCompatibility);
			if (setting.getType() == SettingType.COMBO_TYPE_SETTING && compatiblePossibleValues.isEmpty()) {
				setting.setCompatibleWithOtherPlatforms(false);
				return;
			}
			// Check that all the possible values available in the current platform are compatible with the rest of resources
			// Remove all the non-compatible possible values from the filtered list
			Iterator<ComboValue> iterator = compatiblePossibleValues.iterator();
			while (iterator.hasNext()) {
				ComboValue possibleValue = iterator.next();
				// Each candidate value is applied for real and the component's dependences are
				// re-evaluated, because whether the design has compatible resources depends on the
				// resulting active muxes and pads. Candidates under which it has none are dropped.
				setting.setValueWithoutValidation(possibleValue.getValue());
				owner.associateComponentDependences();
				owner.applyComponentDependences();
				if (owner.getDesign() != null && !owner.getDesign().hasComponentCompatibleResources(owner)) {
					iterator.remove();
				}
			}

			// Recover the original value
			setting.setValueWithoutValidation(initialValue);
			// Call reassociation methods to go back to the original status
			owner.associateComponentDependences();
			owner.applyComponentDependences();

			// At this point, we have calculated for the current platform the list of compatible possible values
			setting.setFilteredPossibleValues(compatiblePossibleValues);

			if (!setting.hasPossibleValues()) {
				setting.setCompatibleWithOtherPlatforms(false);
				return;
			}

			// Change the current value to a compatibility free one if it is non-compatible
			if (!setting.getPossibleValues().stream().anyMatch(p -> initialValue.equalsIgnoreCase(p.getValue()))) {
				setting.setDefaultValue(setting.getPossibleValues().get(0).getValue());
				setting.setValueWithoutValidation(setting.getPossibleValues().get(0).getValue());
				owner.associateComponentDependences();
				owner.applyComponentDependences();
			}

			// With a single value left there is nothing to choose, so the setting is disabled.
			if (setting.getPossibleValues().size() == 1) {
				setting.setEnabled(false);
			}
		} else if (setting.getType().equals(SettingType.BOOLEAN_TYPE_SETTING)
				|| setting.getType().equals(SettingType.CHECKBOX_TYPE_SETTING)) {
			// Obtain the compatibility of the default and alternative value for this setting
			boolean defaultValueCompatible = owner.getDesign() != null
					&& owner.getDesign().hasComponentCompatibleResources(owner);
			setting.setValueWithoutValidation((setting.getValue().equals("true")) ? "false" : "true");
			owner.associateComponentDependences();
			owner.applyComponentDependences();
			boolean alternativeValueCompatible = owner.getDesign() != null
					&& owner.getDesign().hasComponentCompatibleResources(owner);

			// If both values are non-compatible, the setting is no compatible with other platforms
			if (!defaultValueCompatible && !alternativeValueCompatible) {
				setting.setValueWithoutValidation(initialValue);
				owner.associateComponentDependences();
				owner.applyComponentDependences();
				setting.setCompatibleWithOtherPlatforms(false);
				return;
			}

			// The current value passes, so the original value and its dependences are restored.
			// The setting is locked only when the flipped value fails.
			if (defaultValueCompatible) {
				setting.setValueWithoutValidation(initialValue);
				owner.associateComponentDependences();
				owner.applyComponentDependences();
				if (!alternativeValueCompatible) {
					setting.setEnabled(false);
				}
			} else if (alternativeValueCompatible) {
				setting.setEnabled(false);
			}
		}
	}
}
