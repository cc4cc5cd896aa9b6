package com.pelviza.iomux.api;

import com.pelviza.iomux.api.exceptions.InvalidComponentException;
import com.pelviza.iomux.api.exceptions.InvalidKernelVersionException;
import com.pelviza.iomux.api.exceptions.InvalidNameException;
import com.pelviza.iomux.api.exceptions.NoFreePadsException;
import com.pelviza.iomux.api.exceptions.NoFreeResourcesException;
import com.pelviza.iomux.api.exceptions.OperationFailedException;
import com.pelviza.iomux.api.exceptions.RemoveComponentException;
import com.pelviza.iomux.api.exceptions.ResolveDesignException;
import com.pelviza.iomux.api.exceptions.SaveDesignException;
import com.pelviza.iomux.api.exceptions.TooManyComponentsException;
import com.pelviza.iomux.api.exceptions.UserAbortedOperationException;
import com.pelviza.iomux.api.listeners.IDesignResolverListener;
import com.pelviza.iomux.api.models.DependenceConditionType;
import com.pelviza.iomux.api.models.DesignLayout;
import com.pelviza.iomux.api.models.DesignOutputType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents the design which stores all the data
 * of the design such as: components, resources, templates, etc.
 * <p>
 *    Main functionality provided by this class:
 *    Add/remove components to/from the design,
 *    Get components from a design,
 *    Resolve designs,
 *    Get free resources,
 *    Save designs,
 *    Validate designs,
 *    Get full Device Tree file of the design,
 *    Get all resources available for a component.
 * </p>
 */
public class Design {

	/**
	 * The default label returned when no free label can be obtained
	 * from a label pattern.
	 */
	private static final String UNKNOWN = "unknown"; //$NON-NLS-1$

	/**
	 * Prefix used to represent the castellated pads.
	 */
	public static final String CPAD_PREFIX = "CPAD_"; //$NON-NLS-1$

	// Variables.
	private String name;
	private String path;
	private String version;
	private String kernelVersion;
	private String designNotes;
	private Platform platform;
	private PlatformVariant platformVariant;
	private DesignLayout designLayout;
	/**
	 * Live list whose order is the component priority; index 0 is the highest.
	 */
	private List<Component> components;
	/**
	 * The design's own clones of the available resources, replaced as a whole by fillResources.
	 */
	private List<ComponentResource> componentResources;
	private ResourcesManager resourcesManager;
	private DesignResolver designResolver;
	private PadLayout padLayout;
	private Template baseTemplate;

	/**
	 * Only stored and returned here; nothing in this class acts on it.
	 */
	private boolean shouldSaveAfterLoad = false;

	/**
	 * Read only by addComponent, which passes it to the added component for the length of that
	 * call.
	 */
	private boolean ignoreCompatibility = false;

	/* Manages the compatibility with the compatible platforms parameter */
	private CompatibilityManager compatibilityManager;

	/**
	 * Constructor to create an instance of {@code Design}.
	 * 
	 * <p>At creation time, a default kernel version is set, according with the 
	 * platform specified. This kernel version can be changed later.</p>
	 * 
	 * @param name -- Name of the design.
	 * @param path -- Absolute local path of the file design.
	 * @param designLayout -- Layout of the design.
	 * @param platform -- Platform associated to the design.
	 * @param platformVariant -- Platform variant associated to the design.
	 * @param resourcesManager -- The resources manager.
	 * @throws NullPointerException if {@code name == null}, {@code path == null} 
	 * 								or {@code designLayout == null}.
	 */
	Design(String name, String path, DesignLayout designLayout, Platform platform, PlatformVariant platformVariant, ResourcesManager resourcesManager) {

		if (name == null)
			throw new NullPointerException("Design name cannot be null"); //$NON-NLS-1$
		if (path == null)
			throw new NullPointerException("Design path cannot be null"); //$NON-NLS-1$
		if (designLayout == null)
			throw new NullPointerException("Design type cannot be null"); //$NON-NLS-1$

		this.name = name;
		this.path = path;
		this.designLayout = designLayout;
		this.platform = platform;
		this.platformVariant = platformVariant;
		this.resourcesManager = resourcesManager;

		// Kernel version and pad layout must be set before fillResources, which filters IOMux
		// configurations through padLayout on non-LGA layouts. The platform is not checked above;
		// a null one fails here with NullPointerException.
		kernelVersion = platform.getDefaultKernelVersion();
		padLayout = platform.getPadLayout(platformVariant);

		components = new LinkedList<Component>();
		fillResources();

		// Both the resolver and the compatibility manager are still null while fillResources runs
		// above.
		this.designResolver = new DesignResolver(this);

		this.compatibilityManager = new CompatibilityManager(this);

	}

	/**
	 * Returns the name of the design.
	 * 
	 * @return the name of the design.
	 * @see #setName(String)
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the design.
	 * 
	 * @param name -- name of the design to set.
	 * @see #getName()
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the local path where the file of the design is located.
	 * 
	 * @return the path where the file design is located.
	 * @see #setPath(String)
	 * 
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Sets the local path of the design.
	 * 
	 * @param path -- Path of the design to set.
	 */
	void setPath(String path) {
		this.path = path;
	}

	/**
	 * Returns the design version.
	 * 
	 * @return the version of the design.
	 * @see #setVersion(String)
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the version of the design.
	 * 
	 * @param version -- Version of the design to set.
	 * @see #getVersion()
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns the kernel version of the design.
	 * 
	 * @return the kernel version of the design
	 * @see #setKernelVersion(String)
	 */
	public String getKernelVersion() {
		return kernelVersion;
	}

	/**
	 * Sets the kernel version of the design if compatible.
	 * 
	 * @param kernelVersion -- Kernel version to be set.
	 * @throws InvalidKernelVersionException if the kernel version is not valid for the design.
	 * @see #getKernelVersion()
	 */
	public void setKernelVersion(String kernelVersion) throws InvalidKernelVersionException {
		// Validation runs first, so a rejected version leaves the current one in place.
		designResolver.validateKernelVersion(kernelVersion);
		this.kernelVersion = kernelVersion;
	}

	/**
	 * Returns the hardware platform of the design.
	 * 
	 * @return the platform object of the design.
	 */
	public Platform getPlatform() {
		return platform;
	}

	/**
	 * Returns the platform variant of the design.
	 * 
	 * @return the platform variant of the design.
	 */
	public PlatformVariant getPlatformVariant() {
		return platformVariant;
	}

	/**
	 * Returns the layout of the design.
	 * 
	 * @return the design layout of the design.
	 */
	public DesignLayout getDesignLayout() {
		return designLayout;
	}

	/**
	 * Returns the {@code PadLayout} object associated to the design.
	 * <p>
	 *    It is initialized in the constructor and obtained from the
	 *    corresponding platform and platform variant.
	 * </p>
	 * 
	 * @return the {@code PadLayout} associated to the design.
	 */
	public PadLayout getPadLayout() {
		return padLayout;
	}

	/**
	 * Returns the design resolver associated to the design.
	 * 
	 * @return the designResolver associated to the design. 
	 */
	public DesignResolver getDesignResolver() {
		return designResolver;
	}

	/**
	 * Adds to the design the {@code List<Component>} given.
	 * <p>
	 *    Use this method with PRECAUTION as it just associate the
	 *    components passed.
	 * </p>
	 * 
	 * @param components -- {@code List<Component>} to add to the design.
	 */
	void setComponents(List<Component> components) {
		// The given list is stored as is, not copied, so later changes to it change the design.
		// Resources are not touched; each component only gets its design link set to this one.
		this.components = components;
		for (Component component : components) {
			component.setDesign(this);
		}
	}

	/**
	 * Gets whether or not the design is saved in the same file after it was loaded.
	 * 
	 * @return {@code true} if the design is saved in the same file after it was loaded, {@code false}
     *		   otherwise.
	 */
	public boolean getShouldSaveAfterLoad() {
		return shouldSaveAfterLoad;
	}

	/**
	 * Sets whether or not the design is saved in the same file after it was loaded.
	 * 
	 * @param shouldSaveAfterLoad -- {@code true} to save the design after it has been loaded, {@code false} otherwise.
	 * @see #getShouldSaveAfterLoad()
	 */
	public void setShouldSaveAfterLoad(boolean shouldSaveAfterLoad) {
		this.shouldSaveAfterLoad = shouldSaveAfterLoad;
	}

	/**
	 * Gets the associated resources manager.
	 * 
	 * @return the resources manager.
	 */
	ResourcesManager getResourcesManager() {
		return resourcesManager;
	}

	/**
	 * Gets the component compatibility manager.
	 * 
	 * @return the compatibility manager.
	 */
	CompatibilityManager getCompatibilityManager() {
		return compatibilityManager;
	}

	/**
	 * Adds the provided {@code ComponentElement} to the design.
	 * <p>
	 *    Performs all the necessary steps to confirm that it can be added and reports if could not.
	 * </p>
	 * <p>
	 *    If the new {@code ComponentElement} can be added, the design is resolved to 
	 *    consider the new component and its required components.
	 * </p>
	 * 
	 * @param componentElement -- The component to add to the design.
	 * @param designResolverListener -- The design resolver listener, cannot be null.
	 * @return the list of components added to the design.
	 * @throws InvalidComponentException if {@code componentElement} does not exist, is unknown
	 * 									 or is not compatible with the design.
	 * @throws TooManyComponentsException if {@code componentElement.isUnique() == true} and 
	 * 								      a component of the same id is already in the design, or if
	 * 									  a component of the same unique group is already in the design.
	 * @throws NoFreeResourcesException if there is not any free resource for the component
	 * 								    or for one of its required components.
	 * @throws ResolveDesignException if it is not possible to add the component to the design keeping
	 * 								  the design consistent.
	 * @throws OperationFailedException if the operation has failed.
	 * @throws UserAbortedOperationException if the user aborts operation.
	 * @throws NoFreePadsException if a required pad is not free.
	 */
	public List<Component> addComponent(ComponentElement componentElement, IDesignResolverListener designResolverListener) throws           InvalidComponentException,
			                                                                                                                                   TooManyComponentsException,
			                                                                                                                                   NoFreeResourcesException,
			                                                                                                                                   ResolveDesignException,
			                                                                                                                                   OperationFailedException,
			                                                                                                                                   UserAbortedOperationException,
			                                                                                                                                   NoFreePadsException {

		// This null check stays outside the try because the catch block needs componentElement to
		// reset the ignore flag.
		if (componentElement == null)
			throw new NullPointerException("Component to add cannot be null."); //$NON-NLS-1$

		// The ignore flag is pushed onto the shared component before the checks below, so they run
		// with it set. Every exit from this method, by exception or by normal return, sets it back
		// to false.
		if (ignoreCompatibility && componentElement.getComponent() != null) {
			componentElement.getComponent().setIgnoreCompatibility(true);
		}

		try {

			if (designResolverListener == null)
				throw new NullPointerException("Design resolver listener cannot be null."); //$NON-NLS-1$

			if (componentElement.getComponent() == null)
				throw new InvalidComponentException("Component not found: " + componentElement, componentElement); //$NON-NLS-1$

			// Check that unique component has not been added.
			if (componentElement.isUnique()) {
				if (componentIDExists(componentElement.getID())) {
					throw new TooManyComponentsException("No more components of type '" + componentElement.getID() + "' are allowed in the design.", componentElement); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			// Check that unique component group has not been added.
			if (componentElement.getUniqueGroup() != null) {
				if (componentGroupExists(componentElement.getUniqueGroup())) {
					throw new TooManyComponentsException("No more components of group '" + componentElement.getUniqueGroup() + "' are allowed in the design.", componentElement); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			// Check if there is any free resource available to associate to the given component.
			if ((getFreeResources(componentElement.getComponent()) == null) || (getFreeResources(componentElement.getComponent()).isEmpty())) {
				throw new NoFreeResourcesException("There is not any free resources of type '" + componentElement.getResourceType() + "' compatible with component '" + componentElement.getID() + "'.", componentElement); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			// Check that the component is compatible with the design.
			if (!componentElement.isCompatibleWithDesign()) {
				throw new InvalidComponentException("Component '" + componentElement.getID() + "' not compatible with the design.", componentElement); //$NON-NLS-1$ //$NON-NLS-2$
			}

		} catch (Exception e) {
			if (ignoreCompatibility && componentElement.getComponent() != null) {
				componentElement.getComponent().setIgnoreCompatibility(false);
			}

			throw e;
		}

		// Look for possible dependences among the required components.
		List<String> requiredComponentIDs = getAllRequiredComponents(componentElement.getComponent());

		List<Component> requiredComponents = new LinkedList<Component>(); // Components to add.
		List<ComponentElement> requiredComponentElements = new LinkedList<ComponentElement>(); // ComponentElements to add.

		if ((requiredComponentIDs != null) && (!requiredComponentIDs.isEmpty())) {
			// Reversing the collected IDs puts the most indirect requirements first. With A
			// requiring B and B requiring C, the IDs come back as [B, C], the copies are made as
			// [C, B], and A is appended last, giving [C, B, A] for the resolver.
			for (int i = requiredComponentIDs.size() - 1; i > -1; i--) { // Reverse order necessary to add the components to the design in the correct order.
				String requiredComponentID = requiredComponentIDs.get(i);
				// Required IDs already in the design are reused, not added again, so each required
				// ID gets at most one new copy.
				if (!componentIDExists(requiredComponentID)) {
					ComponentElement requiredComponentElement = null;
					try {
						// Ensure required component is valid to add to the design.
						if (!resourcesManager.hasComponent(requiredComponentID, platform)) {
							throw new InvalidComponentException("Required component '" + requiredComponentID + "' not found in the resources.", componentElement); //$NON-NLS-1$ //$NON-NLS-2$
						}

						Component requiredComponent = resourcesManager.getComponent(requiredComponentID, platform);
						requiredComponentElement = new ComponentElement(requiredComponent);

						// Check that there is a free resource available for the required component.
						if ((getFreeResources(requiredComponent) == null) || (getFreeResources(requiredComponent).isEmpty())) {
							// Makes no sense to ask for required components if there are no more free resources to use.
							throw new NoFreeResourcesException("There is not any free resource of type '" + requiredComponent.getResourceType() + "' compatible with the required component '" + requiredComponentID + "'.", requiredComponentElement); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}

						// copyComponent already associates a free resource with the copy, although
						// the copy is not in the design yet. Each copy therefore takes a resource
						// that the next required component's free-resource check no longer sees,
						// and any later failure has to release it through freeUnusedResources.
						requiredComponents.add(copyComponent(requiredComponentElement));
					} catch (Exception e) {
						if (ignoreCompatibility) {
							componentElement.getComponent().setIgnoreCompatibility(false);
						}

						// Release the resources taken by the required copies made so far.
						freeUnusedResources();

						throw e;
					}

					// Added only after its copy succeeded, so this list stays in the same order as
					// requiredComponents until the main copy is appended.
					requiredComponentElements.add(requiredComponentElement);
				}
			}
		}

		// Components added to the design, returned to the caller.
		List<Component> addedComponents = new LinkedList<Component>();

		try {

			Component clonedComponent = null;
			try {
				clonedComponent = copyComponent(componentElement);
			} catch (OperationFailedException e) {
				throw e;
			} catch (NoFreeResourcesException e) {
				throw e;
			}

			if (!requiredComponents.isEmpty()) { // Components depending on other components to be added.

				// The listener is asked only when new required components would be added; a
				// rejection releases the resources already taken by the copies.
				boolean actionAccepted = designResolverListener.addRequiredComponents(componentElement, requiredComponentElements); // Listener notified of required components to be added.

				if (!actionAccepted) {
					// Listener rejected adding required components: abort operation.
					freeUnusedResources();

					throw new UserAbortedOperationException("Operation aborted by user."); //$NON-NLS-1$
				}

				// Add the components in the correct order.
				requiredComponents.add(clonedComponent); // The cloned component goes after its required components.
				
				boolean solutionFound = designResolver.resolveAddComponents(requiredComponents, designResolverListener); // Resolve the design given the new components to get the solution.

				if (!solutionFound) {

					// No solution, free the resources of the cloned components.
					freeUnusedResources();

					throw new ResolveDesignException("No valid design solution found in order to add the new component and its dependences."); //$NON-NLS-1$
					
				} else {
					// On success the caller gets the required copies followed by the main one, in
					// the order they were resolved.
					addedComponents.addAll(requiredComponents);
				}
			} else { // A single component without extra requirements has been added.
				boolean solutionFound = designResolver.resolveAddComponent(clonedComponent, designResolverListener); // Resolve the design given the new component to get the solution.

				if (!solutionFound) {

					// No solution, free the resources of the cloned component.
					freeUnusedResources();

					throw new ResolveDesignException("No valid design solution found in order to add the new component."); //$NON-NLS-1$
				} else
					addedComponents.add(clonedComponent);
			}

		} catch (Exception e) {
			// Free the resources of the components not added to the design.
			freeUnusedResources();
			throw e;
		} finally {
			// Runs on success too, so the ignore flag never outlives this call.
			if (ignoreCompatibility) {
				componentElement.getComponent().setIgnoreCompatibility(false);
			}
		}

		// Reaching this point means everything went ok.
		return addedComponents;

	}

	/**
	 * Obtains all the required components for the given {@code Component}, including
	 * the ones required by its required components.
	 * 
	 * @param component -- The component to get its required components.
	 * @return A {@code List<String>} with all the IDs of the required components for the given component
	 * 		   or {@code null} if it has none.
	 */
	private List<String> getAllRequiredComponents(Component component) {

		// Direct requirements come first in their declared order, then indirect ones in discovery
		// order with duplicates dropped. There is no visited set, so the requirement graph must be
		// acyclic; a cycle would recurse until the stack overflows.
		if (!component.hasRequiredComponents())
			return null; // Nothing to do.

		// Initialize used lists.
		List<String> initialReqComponents = component.getRequiredComponents();
		List<String> requiredComponents = new ArrayList<String>(initialReqComponents);

		// Run through the components to search for required components.
		for (String requiredComponentID : initialReqComponents) {
			Component requiredComponent = resourcesManager.getComponent(requiredComponentID, platform);
			List<String> depencenceRequiredComponents = getAllRequiredComponents(requiredComponent);
			if (depencenceRequiredComponents == null)
				continue; // Nothing to do, this component does not require other components.
			// Append the components required by this required component.
			for (String otherComponentID : depencenceRequiredComponents) {
				if (!requiredComponents.contains(otherComponentID)) { // Avoid duplicates in the final list of components to be added.
					requiredComponents.add(otherComponentID);
				}
			}
		}

		return requiredComponents;
	}

	/**
	 * Adds the provided {@code Component} to the design without performing any resolve.
	 * <p>
	 *    Use PRECAUTION as it completely ignores and bypasses the built-in validation mechanisms.
	 * </p>
	 * 
	 * @param component -- The component to add.
	 */
	void addComponentWithoutResolve(Component component) {
		// The list is created lazily. A component already present by equals is not added twice,
		// and no label, resource or dependence work is done.
		if (components == null)
			components = new LinkedList<Component>();

		if (!components.contains(component))
			components.add(component);
	}

	/**
	 * Copies the component in the {@code componentElement} object to the design with a 
	 * non previously added resource.
	 * <p>
	 *    This method does not pass through the resolve operations, so it should
	 *    be used AFTER be sure that the required resources can be associated.
	 * </p>
	 * 
	 * @param componentElement -- The component to be added.
	 * @return The obtained copy of the component.
	 * @throws OperationFailedException if the component cannot be cloned.
	 * @throws NoFreeResourcesException if there is no free resource available to associate to the component.
	 */
	public Component copyComponent(ComponentElement componentElement) throws OperationFailedException, NoFreeResourcesException {

		Component clonedComponent = null;

		try {

			// The copy is tied to this design, but this method does not add it to the component
			// list.
			clonedComponent = componentElement.getComponent().cloneComponent();
			clonedComponent.setDesign(this);

			// Set label of the component.
			if (componentElement.getLabel() == null) {
				// A null label asks for the first free label built from the element's pattern, or
				// "unknown" when the pattern is null or all candidates are taken.
				clonedComponent.setLabel(getFirstComponentFreeLabel(componentElement.getLabelPattern()));
			} else {
				clonedComponent.setLabel(componentElement.getLabel());
			}

			// Associate the dependences first to ensure that everything is ok before applying them.
			clonedComponent.associateComponentDependences();

			// Set required settings values.
			if (clonedComponent.hasSettings()) {
				// Only required settings get a value here, taken from the element or else the
				// default, without validation; optional settings are left as the clone carried
				// them.
				for (ComponentSetting setting : clonedComponent.getSettings()) {
					if (!setting.isRequired()) 
						continue;

					// Use the value of the element setting if given, the default value otherwise.
					ComponentElementSetting elementSetting = componentElement.getSetting(setting.getID());
					if (elementSetting != null) {
						setting.setValueWithoutValidation(elementSetting.getValue());
					} else {
						setting.setValueWithoutValidation(setting.getDefaultValue());
					}
				}
			}

			// Associate resource after setting settings.
			clonedComponent.associateWithFreeComponentResource();

			// Apply the corresponding dependences.
			clonedComponent.applyComponentDependences();

		} catch (CloneNotSupportedException e) {
			throw new OperationFailedException("Could not clone component '" + componentElement.getID() + "'."); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NoFreeResourcesException e) {
			throw e;
		} catch (InvalidNameException e) {
			// Invalid label: the component cannot be copied.
			throw new OperationFailedException("Invalid label for component '" + componentElement.getID() + "'."); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return clonedComponent;
	}

	/**
	 * Determines if the design has components added.
	 * 
	 * @return {@code true}, if the design has components added, {@code false} otherwise.
	 */
	public boolean hasComponents() {
		if ((components == null) || components.isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * Removes the provided component from the design.
	 * 
	 * <p>
	 *    This method tries to remove the given component from the design making sure that the
	 *    corresponding associated resource is freed to be reused again.
	 * </p>
	 * 
	 * @param component -- The component to be removed from the design. If {@code null},
	 * 					   it is just ignored.
	 * @throws RemoveComponentException if the component is not removable or other components
	 * 									in the design depend on it.
	 */
	public void removeComponent(Component component) throws RemoveComponentException {
		if (component == null)
			return;

		if (!component.isRemovable())
			throw new RemoveComponentException("Component '" + component.getLabel() + "' is not removable.", component); //$NON-NLS-1$ //$NON-NLS-2$

		// Only dependences of type DEPENDS_ON_COMPONENT_EXISTENCE block removal; a component with
		// several such dependences on the target is listed more than once.
		List<Component> dependentComponents = new ArrayList<Component>();

		// Iterate through all the design components to check which components depend on the given one.
		for (Component designComponent : components) {
			// Component must have dependences.
			if (!designComponent.hasDependences())
				continue;

			for (Dependence dependence : designComponent.getDependences()) {
				if ((dependence.getConditionType() == DependenceConditionType.DEPENDS_ON_COMPONENT_EXISTENCE) &&
				(dependence.getAssociatedComponent() != null) &&
				(dependence.getAssociatedComponent().equals(component))) {
					dependentComponents.add(designComponent);
				}
			}

		}

		// All checks run before any change, so a thrown exception leaves the design untouched.
		if (!dependentComponents.isEmpty()) {
			throw new RemoveComponentException("Component '" + component.getLabel() + "' cannot be removed as other " + //$NON-NLS-1$ //$NON-NLS-2$
			"components of the design depend on it. Remove them first.", component, dependentComponents); //$NON-NLS-1$
		}

		// Free its associated resource.
		if (component.hasResourceAssociated())
			component.removeAssociatedResource();

		// Remove the component.
		components.remove(component);
	}

	/**
	 * Removes the provided component from the design.
	 * <p>
	 *    See {@code removeComponent(Component component)} for more details.
	 * </p>
	 * 
	 * @param componentLabel -- The label of the component to remove.
	 * @throws RemoveComponentException if the component cannot be removed.
	 * @see #removeComponent(Component)
	 */
	public void removeComponent(String componentLabel) throws RemoveComponentException {
		if (!hasComponents() || (componentLabel == null))
			return; // Nothing to do.

		// Remove component found with the given label.
		for (Component component : components) {
			if (component.getLabel().equalsIgnoreCase(componentLabel)) {
				removeComponent(component);
				// Returning right after the removal matters: continuing the for-each over the
				// modified list would throw ConcurrentModificationException. Only the first
				// case-insensitive match is removed.
				return;
			}
		}
	}

	/**
	 * Checks whether a component already exists in the design.
	 * 
	 * @param componentLabel -- label of the component to check.
	 * @return {@code true} if the component is already included in the design, {@code false} otherwise.
	 */
	public boolean componentExists(String componentLabel) {
		if ((components == null) || components.isEmpty() || (componentLabel == null)) {
			return false;
		}

		for (Component component : components) {
			if (component.getLabel().equalsIgnoreCase(componentLabel))
				return true;
		}

		return false;
	}

	/**
	 * Checks whether a component ID already exists in the design.
	 * 
	 * @param id -- ID of the component to check.
	 * @return {@code true} if a component with the specified ID is already included in the design, {@code false} otherwise.
	 */
	private boolean componentIDExists(String id) {
		if ((components == null) || components.isEmpty() || (id == null)) {
			return false;
		}

		for (Component component : components) {
			// IDs match ignoring case, like labels and groups.
			if (component.getID().equalsIgnoreCase(id))
				return true;
		}

		return false;
	}

	/**
	 * Checks whether a component group already exists in the design.
	 * 
	 * @param group -- Group of the component to check.
	 * @return {@code true} if a component of the specified group is already included in the design, {@code false} otherwise.
	 */
	private boolean componentGroupExists(String group) {
		if ((components == null) || components.isEmpty() || (group == null)) {
			return false;
		}

		for (Component component : components) {
			// Components without a unique group never match; groups compare ignoring case.
			if (component.getUniqueGroup() != null && component.getUniqueGroup().equalsIgnoreCase(group))
				return true;
		}

		return false;
	}

	/**
	 * Returns a {@code List<Component>} with all the included components in the design.
	 * <p>
	 *    The order of the components denotes their priority in the design.
	 * </p>
	 * 
	 * @return the {@code List<Component>} with all the components of the design.
	 * @see #getComponentIndex(Component)
	 */
	public List<Component> getComponents() {
		// Returns the live list, not a copy; changing it changes the design and its priority
		// order.
		return components;
	}

	/**
	 * Gets a specific component of the design.
	 * 
	 * @param componentLabel -- the label of the component.
	 * @return the component with the given label. 
	 * 			It will return {@code null} if there are no components
	 * 			included in the design with the given label.
	 */
	public Component getComponent(String componentLabel) {
		if (!hasComponents() || componentLabel == null)
			return null;

		for (Component component : components) {
			if (component.getLabel().equalsIgnoreCase(componentLabel))
				return component;
		}

		return null;
	}

	/**
	 * Gets all the components of the design with the given ID.
	 * 
	 * @param id -- ID of the component to get.
	 * @return The {@code List<Component>} with the components of ID or {@code null} if there are none.
	 */
	List<Component> getComponentsByID(String id) {
		if ((components == null) || (id == null)) {
			return null;
		}

		List<Component> possibleElements = new ArrayList<Component>();

		for (Component component : components) {
			if (component.getID().equalsIgnoreCase(id)) {
				possibleElements.add(component);
			}
		}

		// Returns null, never an empty list, when nothing matches.
		return possibleElements.isEmpty() ? null : possibleElements;
	}

	/**
	 * Gets all the components of the design with the given CID.
	 * 
	 * @param cid -- CID of the component to get.
	 * @return The {@code List<Component>} with the components of CID or {@code null} if there are none.
	 */
	List<Component> getComponentsByCID(String cid) {
		if ((components == null) || (cid == null)) {
			return null;
		}

		List<Component> possibleElements = new ArrayList<Component>();

		for (Component component : components) {
			// Components without a CID never match.
			if (component.getCID() != null && component.getCID().equalsIgnoreCase(cid)) {
				possibleElements.add(component);
			}
		}

		return possibleElements.isEmpty() ? null : possibleElements;
	}

	/**
	 * Gets a free label starting with the given pattern.
	 * 
	 * @param labelPattern -- the pattern to be used to find the label.
	 * @return the first free label with the given pattern or
	 * 			 "unknown" if it could not find any label.
	 */
	protected String getFirstComponentFreeLabel(String labelPattern) {
		if (labelPattern == null)
			return UNKNOWN;

		// Tries the pattern followed by 0 up to 998 and returns the first unused label. With
		// "uart0" and "uart1" taken, pattern "uart" yields "uart2". Labels compare
		// ignoring case, as lookups by label do.
		String defaultLabel = labelPattern;
		for (int i = 0; i < 999; i++) {
			boolean exists = false;
			String label = defaultLabel + i;
			if (hasComponents()) {
				for (Component addedComponent : components) {
					if (addedComponent.getLabel().equalsIgnoreCase(label)) {
						exists = true;
					}
				}
			}

			if (!exists)
				return label;
		}

		return UNKNOWN;
	}

	/**
	 * Increases the priority for the given component in the design.
	 * 
	 * @param component -- The component to increase its priority.
	 */
	public void increaseComponentPriority(Component component) {
		if ((component == null) || (components == null)) {
			return;
		}

		int index = getComponentIndex(component);
		// Index 0 is already the highest priority and -1 means not found; both leave the order
		// unchanged.
		if (index > 0) {
			Collections.swap(components, index, index - 1);
		}
	}

	/**
	 * Decreases the priority for the given component in the design.
	 * 
	 * @param component -- The component to decrease its priority.
	 */
	public void decreaseComponentPriority(Component component) {
		if ((component == null) || (components == null)) {
			return;
		}

		int index = getComponentIndex(component);
		// The last index is already the lowest priority, and -1 means not found.
		if ((index != -1) && (index < components.size() - 1)) {
			Collections.swap(components, index, index + 1);
		}
	}

	/**
	 * Gets the index where the given component is included (if it is included in the design).
	 * 
	 * @param component -- The component to get its position/level in the design.
	 * @return The index of the given component in the design or -1 if it could not find the component.
	 * @see #getComponents()
	 */
	protected int getComponentIndex(Component component) {
		if ((component == null) || (this.components == null)) {
			return -1;
		}

		// lastIndexOf picks the last occurrence if a component was listed twice.
		return this.components.lastIndexOf(component);
	}

	/**
	 * Checks if the given component is compatible with the design.
	 * 
	 * @param component -- The component to check.
	 * @return {@code true} if the component is compatible with the design, {@code false} otherwise.
	 */
	boolean isComponentCompatible(Component component) {
		return this.compatibilityManager.isComponentCompatible(component);
	}

	/**
	 * Returns the number of components included in the design.
	 * 
	 * @return the number of components included in the design or 0 if it is empty.
	 */
	public int getSize() {
		return (hasComponents()) ? components.size() : 0;
	}

	/**
	 * Associates the corresponding dependences for each component in the design.
	 * 
	 * @see Component#associateComponentDependences()
	 */
	void associateDependences() {
		if (!hasComponents()) // Nothing to do.
			return;

		for (Component component : components)
			component.associateComponentDependences();
	}

	/**
	 * Applies the dependences of all the components in the design.
	 * 
	 * @see Component#applyComponentDependences()
	 */
	void applyDependences() {
		if (!hasComponents()) // Nothing to do.
			return;

		for (Component component : components)
			component.applyComponentDependences();
	}

	/**
	 * Sets component resources associated to the design.
	 * 
	 * @param componentResources the resources to set.
	 */
	private void setComponentResources(List<ComponentResource> componentResources) {
		this.componentResources = componentResources;
	}

	/**
	 * Saves the design to its current path.
	 * 
	 * @throws SaveDesignException if there is a problem saving the design.
	 * @see #getPath()
	 */
	public void saveDesign() throws SaveDesignException {
		// Always writes XML to the current path, whatever extension that path has.
		saveDesign(new File(getPath()), DesignOutputType.XML);
	}

	/**
	 * Saves the design to the output file given.
	 * 
	 * @param outFile -- The output file to write to.
	 * @param outputType -- The output format to use.
	 * @throws SaveDesignException if there is a problem saving the design.
	 * @see #getPath()
	 */
	public void saveDesign(File outFile, DesignOutputType outputType) throws SaveDesignException {
		DesignWritter.write(this, outFile, outputType);
	}

	/**
	 * Saves the design to a new path.
	 * <p>
	 *    If the name is {@code null} or empty, the file name without extension is used.
	 * </p>
	 * 
	 * @param path -- Path where the design will be saved.
	 * @param name -- Name with which the design will be saved
	 * @throws SaveDesignException if there is a problem saving the design.
	 * @throws NullPointerException if {@code path == null}.
	 * 
	 * @see #saveDesign()
	 * @see #saveDesign(File, DesignOutputType)
	 */
	public void saveAsDesign(String path, String name) throws SaveDesignException {
		
		if (path == null)
			throw new NullPointerException("Design path cannot be null."); //$NON-NLS-1$
		
		// The XML extension is appended when missing, since the file is always written as XML.
		if (!path.endsWith(DesignOutputType.XML.getExtension())) {
			path += DesignOutputType.XML.getExtension();
		}
		
		File designFile = new File(path);
		
		// Validate.
		if (name == null || name.isEmpty()) {
			// The name defaults to the file name cut at its last dot, so demo.v2.xml gives
			// demo.v2.
			name = designFile.getName();
			int dotIndex = name.lastIndexOf('.');
			if (dotIndex > -1) {
				name = name.substring(0, dotIndex);
			}
		}
		
		// Set new data.
		setPath(path);
		// Path and name are updated before the write, so they keep the new values even if the save
		// below fails.
		setName(name);
		
		// Save using new path.
		saveDesign(designFile, DesignOutputType.XML);
	}

	/**
	 * Fills the {@code componentResources} object with the available resources for the design.
	 * <p>
	 *    If the design is not an LGA one, after filling the resources, it removes the IOMux
	 *    configurations whose pad is not available in the design layout.
	 * </p>
	 * <p>
	 *    Resources are cloned so each design has its own resources, so any resource can be
	 *    changed/removed/edited without affecting the other usage of the resources.
	 * </p>
	 * 
	 * @see ResourcesManager#getAvailableComponentResources(Design)
	 */
	public void fillResources() {
		// Each call builds a fresh set of clones from the resources manager and replaces the
		// previous set, so edits to one design's resources never reach the shared originals or
		// other designs.
		List<ComponentResource> availableResources = resourcesManager.getAvailableComponentResources(this);
		List<ComponentResource> designResources = new LinkedList<ComponentResource>();

		// Cloning resources to create a new resource set for the design.
		// So, each design has its own resources.
		if (availableResources != null) {
			for (ComponentResource resource : availableResources) {
				try {
					// A resource that fails to clone is left out of the design without any error.
					designResources.add(resource.cloneResource());
				} catch (CloneNotSupportedException e) {
					// Error cloning resources, not adding the resource to the design.
				}
			}
		}

		// Set resources to the design.
		setComponentResources(designResources);

		// LGA layouts keep every IOMux configuration; other layouts drop configurations whose pad
		// is unavailable, which needs padLayout already set.
		if (designLayout.isLGA())
			return;

		// Not LGA, so check the pads available in the current layout.
		for (ComponentResource resource : componentResources) {
			for (IOMuxTemplate iomuxTemplate : resource.getIOMuxTemplates()) {
				for (IOMuxResource iomuxResource : iomuxTemplate.getIOMuxResources()) {
					// Iterate and search for all non available configurations so those can be removed from the design.
					List<IOMuxConfiguration> iomuxConfigurations = iomuxResource.getIOMuxConfigurations();
					if (iomuxConfigurations == null)
						continue;
					// Removal goes through the iterator so the list can be edited while it is
					// walked.
					Iterator<IOMuxConfiguration> iomuxConfigIterator = iomuxConfigurations.iterator();
					while (iomuxConfigIterator.hasNext()) {
						IOMuxConfiguration iomuxConfiguration = iomuxConfigIterator.next();
						if (!padLayout.isPadAvailable(iomuxConfiguration.getPad(), designLayout))
							iomuxConfigIterator.remove();
					}
				}
			}
		}
	}

	/**
	 * This method returns all resources associated to the design.
	 * 
	 * @return a list with all the resources of this design.
	 */
	public List<ComponentResource> getDesignResources() {
		return componentResources;
	}

	/**
	 * Checks if the design has available resources.
	 * 
	 * @return {@code true} if the design has resources loaded, {@code false}
	 *         otherwise.
	 */
	boolean hasComponentResources() {

		if ((componentResources == null) || componentResources.isEmpty())
			return false;

		return true;
	}

	/**
	 * Checks if there are resources available for the given resource type.
	 * 
	 * @param componentResourceType -- the type of the resource to look for.
	 * @return {@code true} if a resource of the required type is found, {@code false}
	 * 		   otherwise.
	 */
	boolean hasComponentResourcesType(String componentResourceType) {

		// If there are not resources then not continue because nothing to look for.
		if (!hasComponentResources())
			return false;

		for (ComponentResource componentResource : componentResources) {
			// Types match ignoring case.
			if (componentResource.getType().equalsIgnoreCase(componentResourceType))
				return true;
		}

		return false;
	}

	/**
	 * Returns the resources of the given resource type.
	 * <p>
	 *    Note that only the type is checked, the resources found are not
	 *    validated against any component, so further validations will be required before
	 *    using them.
	 * </p>
	 * 
	 * @param componentResourceType -- the resource type to get the resources.
	 * @return the {@code List<ComponentResource>} with the resources of the given type
	 * 			or {@code null} if there are none.
	 * @see #getFreeResources(ComponentElement)
	 */
	List<ComponentResource> getComponentResources(String componentResourceType) {

		// If there are not resources then not continue because nothing to look for.
		if (!hasComponentResources())
			return null;

		List<ComponentResource> availableResources = new LinkedList<ComponentResource>();
		for (ComponentResource componentResource : componentResources) {
			if (componentResource.getType().equalsIgnoreCase(componentResourceType)) {
				availableResources.add(componentResource);
			}
		}

		return availableResources.isEmpty() ? null : availableResources;
	}

	/**
	 * Checks if among the resources found for the given component type, there is any
	 * compatible with the given {@code Component} object.
	 * 
	 * @param component -- the component to check compatibility.
	 * @return {@code true} if one or more resources are compatible with the given
	 * 			component, {@code false} otherwise.
	 */
	boolean hasComponentCompatibleResources(Component component) {

		// If there are not resources or the given component type has no
		// associated resources, automatically the component cannot be added.
		// So, return.
		if (!hasComponentResources() || (component.getResourceType() == null) || !hasComponentResourcesType(component.getResourceType()))
			return false;

		// Not null here, since hasComponentResourcesType found at least one resource of this type.
		List<ComponentResource> componentResources = getComponentResources(component.getResourceType());
		// Get the list of resources available for the given type of the component.
		for (ComponentResource componentResource : componentResources) {

			// These five checks are repeated in getComponentCompatibleResources and in
			// getFreeResources, the latter adding isInUse; all three must stay in step or one
			// would offer a resource the others reject.
			if (componentResource.hasCompatibleIOMuxTemplates(component, false) && // Check if the resource has compatible IOMux templates.
			componentResource.hasCompatibleReservedPads(component) && // Check if the resource has compatible reserved pads.
			component.areReservedPadsAvailable(this, componentResource) && // Check if the reserved pads are available in the design.
			componentResource.isKernelVersionCompatible(kernelVersion) && // Check if the resource is compatible with the kernel version.
			compatibilityManager.isComponentResourceCompatible(componentResource, component) // Check if the resource is compatible with compatible platforms.
			)
				return true; // Resource found compatible.
		}

		return false;
	}

	/**
	 * Returns the list of compatible {@code ComponentResource} objects
	 * with the given {@code Component} object.
	 * 
	 * @param component Component to get its compatible resources.
	 * @return {@code List<ComponentResource>} with all the compatible resources
	 * 						 with the given component.
	 */
	public List<ComponentResource> getComponentCompatibleResources(Component component) {

		// Resources already in use by other components are included, which
		// designHasEnoughResources relies on when counting resources to re-assign.
		List<ComponentResource> compatibleResources = new LinkedList<ComponentResource>();
		
		// Check if design has resources.
		if (!hasComponentResources() || component == null || !hasComponentResourcesType(component.getResourceType()))
			return compatibleResources;

		// Search for the compatible resources for the given component 
		// corresponding to its resource type.
		for (ComponentResource componentResource : getComponentResources(component.getResourceType())) {

			if (componentResource.hasCompatibleIOMuxTemplates(component, false) && // Check if the resource has compatible IOMux templates.
			componentResource.hasCompatibleReservedPads(component) && // Check if the resource has compatible reserved pads.
			component.areReservedPadsAvailable(this, componentResource) && // Check if the reserved pads are available in the design.
			componentResource.isKernelVersionCompatible(kernelVersion) && // Check if the resource is compatible with the kernel version.
			compatibilityManager.isComponentResourceCompatible(componentResource, component) // Check if the resource is compatible with compatible platforms.
			)
				compatibleResources.add(componentResource); // Add resource as available.
		}

		return compatibleResources;
	}

	/**
	 * Returns the list of free resources for the specific resource type.
	 * 
	 * @param resourceType -- the resource type to get the free resources.
	 * @param usedResources -- list of already used resources by the design components.
	 * @return a List with the free resources of the given type. 
	 * 			The list will be empty if there are not any free resources.
	 */
	public List<ComponentResource> getFreeComponentResources(String resourceType, List<ComponentResource> usedResources) {

		List<ComponentResource> resources = new ArrayList<ComponentResource>();

		// Check preconditions.
		if (!hasComponentResources() || (resourceType == null) || !hasComponentResourcesType(resourceType))
			return resources;

		List<ComponentResource> _usedResources = usedResources;
		List<ComponentResource> candidateResources = getComponentResources(resourceType);

		// Only the type is checked. usedResources must be non-null whenever resources of this type
		// exist, and membership follows equals.
		for (ComponentResource componentResource : candidateResources) {
			if (!_usedResources.contains(componentResource))
				resources.add(componentResource);
		}

		return resources;
	}

	/**
	 * Search for the resource in the design given the name of the resource.
	 * 
	 * @param componentResourceName -- name of the component resource.
	 * @param componentResourceType -- type of the resource of the search.
	 * @return {@code ComponentResource} object found with the name given or
	 *         {@code null} if it could not be found.
	 */
	ComponentResource getComponentResource(String componentResourceName, String componentResourceType) {
		if (!hasComponentResources())
			return null;

		for (ComponentResource componentResource : componentResources) {
			// Name and type both match ignoring case; the first match wins.
			if (componentResource.getName().equalsIgnoreCase(componentResourceName) && componentResource.getType().equalsIgnoreCase(componentResourceType))
				return componentResource;
		}

		return null;
	}

	/**
	 * Returns all the free resources available to use with the given {@code ComponentElement}.
	 * 
	 * @param componentElement -- component to get the free resources.
	 * @return the {@code List<ComponentResource>} of the free resources compatibles with the given component or
	 *          {@code null} if it could not find any.
	 */
	public List<ComponentResource> getFreeResources(ComponentElement componentElement) {
		return getFreeResources(componentElement.getComponent());
	}

	/**
	 * Returns all the free resources available to use with the given component.
	 * 
	 * @param component -- component to get the free resources.
	 * @return the list of the free resources compatibles with the given component or
	 *          {@code null} if it could not find any.
	 */
	List<ComponentResource> getFreeResources(Component component) {
		// This precheck guarantees that getComponentResources below returns a list, not null.
		if (!hasComponentCompatibleResources(component))
			return null;

		List<ComponentResource> freeResources = new LinkedList<ComponentResource>();

		List<ComponentResource> componentResources = getComponentResources(component.getResourceType());

		for (ComponentResource componentResource : componentResources) {
			if (!componentResource.isInUse() && // Check if the resource is in use.
			componentResource.hasCompatibleIOMuxTemplates(component, false) && // Check if the resource has compatible IOMux templates.
			componentResource.hasCompatibleReservedPads(component) && // Check if the resource has compatible reserved pads.
			component.areReservedPadsAvailable(this, componentResource) && // Check if the reserved pads are available in the design.
			componentResource.isKernelVersionCompatible(kernelVersion) && // Check if the resource is compatible with the kernel version.
			compatibilityManager.isComponentResourceCompatible(componentResource, component) // Check if the resource is compatible with compatible platforms.
			)
				freeResources.add(componentResource);
		}

		// Returns null, never an empty list, when nothing is free.
		return freeResources.isEmpty() ? null : freeResources;
	}

	/**
	 * Applies the {@code DesignSolution} provided to the design.
	 * <p>
	 *    It does not perform any calculation neither operation 
	 *    with any resource, only use the given {@code DesignSolution}
	 *    object to apply to the components in the design the correct
	 *    associated resources and configuration.
	 * </p>
	 * 
	 * @param designSolution -- The design solution to set to the
	 * 							design.
	 */
	void applyDesignSolution(DesignSolution designSolution) {
		if (!hasComponents())
			return; // Nothing to do.

		if ((designSolution == null) || (!designSolution.hasComponentSolutions()))
			return; // Nothing to do.

		for (Component component : components) {
			// Solutions are matched by label; components without one keep their current resource
			// and configuration.
			ComponentSolution componentSolution = designSolution.getComponentSolution(component.getLabel());
			if (componentSolution != null) {
				component.applyComponentSolution(componentSolution);
			}
		}
	}

	/**
	 * Checks whether the design is valid or not.
	 * 
	 * @return {@code true} if the design is empty or the design resolver considers it valid, {@code false} otherwise.
	 */
	public boolean isDesignValid() {
		// Empty design means a valid design as not having any invalid component.
		if (!hasComponents())
			return true;

		return designResolver.isDesignValid();
	}

	/**
	 * Marks all the resources which are not associated to any
	 * component of the design as not in use.
	 * <p>
	 *    It is used after a failed or aborted add operation.
	 * </p>
	 */
	private void freeUnusedResources() {
		// Called after a failed or rejected add, to release resources taken by copies that never
		// reached the component list.
		for (ComponentResource componentResource : componentResources) {
			// Matches by label, compared ignoring case, not by identity: a resource stays in use
			// only while the design holds a component with that label. Relies on every in-use
			// resource having an associated component.
			if (componentResource.isInUse() && (getComponent(componentResource.getAssociatedComponent().getLabel()) == null)) {
				componentResource.setAssociatedComponent(null);
			}
		}
	}

	/**
	 * Returns the String representation of the design Device Tree.
	 * 
	 * @return the design Device Tree representation.
	 */
	public String getDeviceTree() {
		return getDeviceTree(false);
	}

	/**
	 * Returns the String representation of the design Device Tree.
	 * 
	 * @param includeConfigTags -- If the generated device tree should include configuration
	 * 					tags or not.
	 * @return the design Device Tree representation.
	 */
	public String getDeviceTree(boolean includeConfigTags) {
		DTSDesignWriter designWriter = new DTSDesignWriter();
		// A new writer is made on each call, so no state is shared between outputs.
		return designWriter.generateDeviceTree(this, includeConfigTags);
	}

	/**
	 * Returns the design notes included by the developers of the design.
	 * 
	 * @return The design notes.
	 */
	public String getDesignNotes() {
		return this.designNotes;
	} 

	/**
	 * Sets the design notes of the design.
	 * <p>
	 *    Those notes are included by the developers to add any specific details
	 *    related to the design.
	 * </p>
	 * 
	 * @param designNotes -- the design notes to set.
	 */
	public void setDesignNotes(String designNotes) {
		this.designNotes = designNotes;
	}

	/**
	 * Returns the base template of the design if the design
	 * was defined with one.
	 * 
	 * @return {@code null} if there is no template, otherwise the template
	 */
	public Template getBaseTemplate()
	{
		return this.baseTemplate;
	}

	/**
	 * Sets the base template of the design.
	 * 
	 * @param baseTemplate -- the base template to set.
	 */
	void setBaseTemplate(Template baseTemplate)
	{
		this.baseTemplate = baseTemplate;
	}

	/**
	 * Sets a list of compatible platforms of the design.
	 * <p> 
	 *    A compatible platform of the design is a platform where the design
	 *    is compatible (component resources and pad layout) and can be used.
	 * </p>
	 * <p>
	 *    The method does not perform any validation so eliminates what was
	 *    previously added.
	 * </p>
	 * 
	 * @param compatiblePlatforms -- the list of compatible platforms to be set.
	 * @see Design#addCompatiblePlatform(Platform, IDesignResolverListener)
	 * @see Design#removeCompatiblePlatform(Platform, IDesignResolverListener)
	 */
	public void setCompatiblePlatforms(List<Platform> compatiblePlatforms) {
		this.compatibilityManager.setCompatiblePlatforms(compatiblePlatforms);
	}

	/**
	 * Returns the list of compatible platforms where the design can be used.
	 * 
	 * @return The list of compatible platforms.
	 * @see Design#setCompatiblePlatforms(List)
	 * @see Design#addCompatiblePlatform(Platform, IDesignResolverListener)
	 * @see Design#removeCompatiblePlatform(Platform, IDesignResolverListener)
	 */
	public List<Platform> getCompatiblePlatforms() {
		return this.compatibilityManager.getCompatiblePlatforms();
	}

	/**
	 * Adds a specific platform to the list of compatible platforms where the design can be used.
	 * <p>
	 *    After adding the platform, a resolve operation is performed to assert that the design continues
	 *    valid.
	 * </p>
	 * 
	 * @param compatiblePlatform -- the platform to add to the list.
	 * @param resolveListener -- The listener to ask when a user decision is needed during resolution.
	 * @return {@code true} if everything went ok, {@code false} otherwise.
	 * @throws NullPointerException if {@code resolveListener == null}.
	 * @throws UserAbortedOperationException if the user aborted the operation during confirm dialogs.
	 * @throws ResolveDesignException if there are not enough resources for the design with the new compatible platform.
	 * @see Design#setCompatiblePlatforms(List)
	 * @see Design#getCompatiblePlatforms()
	 * @see Design#removeCompatiblePlatform(Platform, IDesignResolverListener)
	 */
	public boolean addCompatiblePlatform(Platform compatiblePlatform, IDesignResolverListener resolveListener) throws UserAbortedOperationException, ResolveDesignException {

		if (resolveListener == null)
			throw new NullPointerException("Design resolver listener cannot be null."); //$NON-NLS-1$

		// An already listed platform skips the checks and the resolve, but still notifies the
		// components and returns true.
		if (!getCompatiblePlatforms().contains(compatiblePlatform)) {

			// Add first to ensure that resolve operations are performed over the new design config.
			this.compatibilityManager.addCompatiblePlatform(compatiblePlatform);

			// Resolve just be sure that there is no problem.
			try {
				// Check if there is enough resources to re-assign them for all duplicated components.
				List<String> componentsChecked = new ArrayList<String>();
				// Each component name is checked once, since designHasEnoughResources already
				// counts every visible component of that name.
				for (Component component : components) {
					if (component.isVisible() && !componentsChecked.contains(component.getName())) {
						if (!designHasEnoughResources(component)) {
							// The platform is removed before throwing because the catch below only
							// handles UserAbortedOperationException.
							compatibilityManager.removeCompatiblePlatform(compatiblePlatform);
							throw new ResolveDesignException(String.format("There are not enough free resources of type '%s'.", component.getResourceType())); //$NON-NLS-1$
						}
						componentsChecked.add(component.getName());
					}
				}

				boolean solutionFound = designResolver.resolveChangeCompatiblePlatform(resolveListener);

				if (!solutionFound) {
					// No solution, remove the added platform.
					this.compatibilityManager.removeCompatiblePlatform(compatiblePlatform);
					return false;
				}
			} catch (UserAbortedOperationException err)
			{
				this.compatibilityManager.removeCompatiblePlatform(compatiblePlatform);
				throw err;
			}
		}

		// Update components with the new platforms.
		if (hasComponents()) {
			for (Component component : this.getComponents()) {
				// Components are told only after the platform list is final.
				component.compatiblePlatformsChanged();
			}

			return true;
		} else
			return true;
	}

	/**
	 * Removes a specific platform from the list of compatible platforms where the design can be used.
	 * <p>
	 *    After removing the platform, a resolve operation is performed to assert that the design continues
	 *    valid.
	 * </p>
	 * 
	 * @param compatiblePlatform -- the platform to remove from the list.
	 * @param resolveListener -- The listener to ask when a user decision is needed during resolution.
	 * @return {@code true} if everything went ok, {@code false} otherwise.
	 * @throws NullPointerException if {@code resolveListener == null}.
	 * @throws UserAbortedOperationException if the user aborted the operation during confirm dialogs.
	 * @see Design#setCompatiblePlatforms(List)
	 * @see Design#getCompatiblePlatforms()
	 * @see Design#addCompatiblePlatform(Platform, IDesignResolverListener)
	 */
	public boolean removeCompatiblePlatform(Platform compatiblePlatform, IDesignResolverListener resolveListener) throws UserAbortedOperationException {

		if (resolveListener == null)
			throw new NullPointerException("Design resolver listener cannot be null."); //$NON-NLS-1$

		// Removing a platform that is not listed reports success without resolving or notifying
		// components.
		if (!getCompatiblePlatforms().contains(compatiblePlatform))
			return true;

		// Remove first to ensure that resolve operations are performed over the new design config.
		this.compatibilityManager.removeCompatiblePlatform(compatiblePlatform);

		// Resolve just be sure that there is no problem.
		try {

			boolean solutionFound = designResolver.resolveChangeCompatiblePlatform(resolveListener);

			if (!solutionFound) { // No solution, add back the removed compatible platform.
				this.compatibilityManager.addCompatiblePlatform(compatiblePlatform);
				return false;
			}
		} catch (UserAbortedOperationException err)
		{
			this.compatibilityManager.addCompatiblePlatform(compatiblePlatform);
			throw err;
		}

		// Update components with the new platforms.
		if (hasComponents()) {
			for (Component component : this.getComponents()) {
				component.compatiblePlatformsChanged();
			}

			return true;
		} else
			return true;
	}

	/**
	 * Returns whether or not the design has compatible platforms.
	 * 
	 * @return {@code true} if the design has defined compatible platforms, {@code false} otherwise.
	 * @see Design#removeCompatiblePlatform(Platform, IDesignResolverListener)
	 * @see Design#addCompatiblePlatform(Platform, IDesignResolverListener)
	 * @see Design#setCompatiblePlatforms(List)
	 */
	public boolean hasCompatiblePlatforms() {
		return this.compatibilityManager.hasCompatiblePlatforms();
	}

	@Override
	public String toString() {
		return name + " - " + path + " - Platform: " + platform.getId() + " - Platform variant: " + platformVariant.getId() + " - Type: " + designLayout.getLayoutType().getName();
	}

	/**
	 * Gets a pad name formatted according to the design layout of the design.
	 * <p>
	 *    In castellated designs, pads with a castellated pin are named with the
	 *    castellated prefix and the castellated pin number. Otherwise the same pad name is returned.
	 * </p>
	 * 
	 * @param pad -- Pad name to format.
	 * @return A design layout based formatted pad name.
	 */
	public String getFormattedPadName(String pad) {
		// Looked up from the platform on each call; this local shadows the padLayout field.
		PadLayout padLayout = getPlatform().getPadLayout(getPlatformVariant());

		String padName = pad;
		// In a castellated design, a pad whose castellated pin number is 12 becomes CPAD_12; other
		// pads, and all pads in non-castellated layouts, keep their name.
		if (designLayout.isCastellated() && padLayout.padHasCastellatedPin(padName))
			padName = CPAD_PREFIX + padLayout.getCastellatedPinNumber(padName);

		return padName;
	}

	/**
	 * Checks if there are enough compatible resources of the required type to assign
	 * to all the visible components with the same name as the given one.
	 * 
	 * @param component -- origin component.
	 * @return 'true' if there are enough resources, 'false' otherwise.
	 */
	private boolean designHasEnoughResources(Component component) {
		// Check if there is enough resources to re-assign them for all duplicated components.
		int requiredResources = 0;
		// Counts visible components whose name equals the given one exactly, the given one
		// included if visible, and compares against all compatible resources, in use or not. Three
		// visible components of one name with two compatible resources give false.
		for (Component designComponent : components) {
			if (designComponent.isVisible() && designComponent.getName().equals(component.getName())) {
				requiredResources++;
			}
		}

		List<ComponentResource> availableResources = getComponentCompatibleResources(component);
		if (requiredResources <= availableResources.size())
			return true;

		return false;
	}

	/**
	 * Set whether or not the design should ignore compatibility checks when adding components.
	 * 
	 * @param ignoreCompatibility {@code true} to ignore compatibility when adding components.
	 */
	public void setIgnoreCompatibility(boolean ignoreCompatibility) {
		// Only addComponent reads it; setting it does not change components already in the design.
		this.ignoreCompatibility = ignoreCompatibility;
	}

	/**
	 * Gets whether or not the design is ignoring compatibility checks when adding components.
	 * 
	 * @return {@code true} to ignore compatibility when adding components.
	 */
	public boolean getIgnoreCompatibility() {
		return this.ignoreCompatibility;
	}

}
