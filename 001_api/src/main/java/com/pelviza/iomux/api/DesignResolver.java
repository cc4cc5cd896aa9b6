package com.pelviza.iomux.api;

import com.pelviza.iomux.api.exceptions.InvalidKernelVersionException;
import com.pelviza.iomux.api.exceptions.NoFreePadsException;
import com.pelviza.iomux.api.exceptions.UserAbortedOperationException;
import com.pelviza.iomux.api.listeners.IDesignResolverListener;
import com.pelviza.iomux.api.models.DesignDelta;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * It resolves a design returning a valid design solution.
 * 
 */
public class DesignResolver {
	// Variables.
	private Design design;

	// Constructors.
	/**
	 * Class constructor. 
	 * 
	 * @param design Design to be resolved.
	 */
	DesignResolver(Design design) {
		// The resolver keeps no state but this design; every resolve call reads it and applies its
		// result to it.
		this.design = design;
	}

	/**
	 * Resolves the design and applies a valid design solution. The new component
	 * is added to the design.
	 * 
	 * @param component New component to add to the design.
	 * @param designResolverListener Listener for the design resolve process.
	 * @return True if the component has been added to the design, false if no solution was found.
	 * @throws UserAbortedOperationException If user cancels the design resolve process.
	 * @throws NoFreePadsException If design has not enough free pads to hold the components.
	 */
	public boolean resolveAddComponent(Component component, IDesignResolverListener designResolverListener) throws UserAbortedOperationException, NoFreePadsException {
		List<Component> componentsToAdd = new LinkedList<Component>();
		componentsToAdd.add(component);
		return resolveAddComponents(componentsToAdd, designResolverListener);
	}

	/**
	 * Resolves the design and applies a valid design solution. The new components
	 * are added to the design.
	 * 
	 * @param componentsToAdd New components to add to the design.
	 * @param designResolverListener Listener for the design resolve process.
	 * @return True if the components have been added to the design, false if no solution was found.
	 * @throws UserAbortedOperationException If user cancels the design resolve process or 
	 * does not accept the design changes.
	 * @throws NoFreePadsException If design has not enough free pads to hold the components.
	 */
	public boolean resolveAddComponents(List<Component> componentsToAdd, IDesignResolverListener designResolverListener)
	throws UserAbortedOperationException, NoFreePadsException{
		//Add all design components and the ones to add on a list (if they are not already on the list).
		List<Component> components = new LinkedList<Component>();
		// Existing design components come first and new ones are appended only if not already
		// present by equals, so a component already in the design is not counted twice.
		if(design.hasComponents())
			components.addAll(design.getComponents());

		// A null list adds nothing; resolveModifyComponent relies on this to re-solve only the
		// components the design already holds.
		if(componentsToAdd != null)
			for(Component componentToAdd: componentsToAdd)
				if(!components.contains(componentToAdd))
					components.add(componentToAdd);

		//Check if design has free pads to stablish the components.
		if(!designHasFreePads(components)){
			// The exception carries every component considered, existing and new, not only the new
			// ones.
			List<ComponentElement> componentElements = new ArrayList<ComponentElement>();
			for(Component component: components)
				componentElements.add(new ComponentElement(component));
			throw new NoFreePadsException("Design has not enough free pads to hold the components", componentElements);
		}

		//Resolve the design.
		DesignSolution designSolution = null;
		// Started and stopped bracket only the search; the confirmation below runs after stopped
		// has been signalled.
		designResolverListener.designResolveProcessStarted();
		designSolution = resolveDesign(components, designResolverListener);
		designResolverListener.designResolveProcessStopped();
		//If a solution has been found, ask to user for confirmation of the changes on the existing components.
		if(designSolution == null){
			// No assignment was found; nothing has been added to or applied on the design at this
			// point.
			return false;
		}

		DesignDelta designDelta = new DesignDelta(design);
		designDelta.generateDeltas(designSolution);
		// Confirmation is asked only when the solution changes existing components; a solution
		// that only places the new ones is applied without asking. A refusal throws rather than
		// returning false, so callers can tell it apart from no solution.
		if(designDelta.hasComponentDeltas() && !designResolverListener.confirmDesignChanges(designDelta)){
			//Not confirmed.
			throw new UserAbortedOperationException("Design solution not accepted.");		}//The user accepts the changes on the design.

		//Add all the new components in the design and then apply the solution.
		if(componentsToAdd != null){
			// Every new component is added before any of them associates its dependences, so
			// associations run with all new components in the design; the solution is applied
			// last.
			for(Component componentToAdd: componentsToAdd)
				design.addComponentWithoutResolve(componentToAdd);

			//Associate dependences between components.
			for(Component componentToAdd: componentsToAdd)
				componentToAdd.associateComponentDependences();
		}
		//Set new pad configurations of the components.
		design.applyDesignSolution(designSolution);
		return true;
	}

	/**
	 * Resolves the design after a component has been modified and applies a valid
	 * design solution.
	 * 
	 * @param modifiedComponent The modified component.
	 * @param designResolverListener Listener for the design resolve process.
	 * @return True if a solution has been applied, false if no solution was found.
	 * @throws UserAbortedOperationException If user cancels the design resolve process.
	 * @throws NoFreePadsException If design has not enough free pads to hold the components.
	 */
	public boolean resolveModifyComponent(Component modifiedComponent, IDesignResolverListener designResolverListener)
	throws UserAbortedOperationException, NoFreePadsException{
		// Passing null re-solves the components the design already holds; the free-pad check still
		// runs and can throw.
		return resolveAddComponents(null, designResolverListener);
	}

	/**
	 * Re-solves only the existing components; unlike resolveAddComponents it runs no free-pad
	 * check and adds nothing.
	 */
	public boolean resolveChangeCompatiblePlatform(IDesignResolverListener designResolverListener)
	throws UserAbortedOperationException{
		DesignSolution designSolution = null;

		//Resolve the design.
		designResolverListener.designResolveProcessStarted();
		// Same started, stopped, null and confirmation sequence as resolveAddComponents.
		designSolution = resolveDesign(design.getComponents(), designResolverListener);
		designResolverListener.designResolveProcessStopped();

		//If a solution has been found, ask to user for confirmation of the changes on the existing components.
		if(designSolution == null){
			return false;
		}

		DesignDelta designDelta = new DesignDelta(design);
		designDelta.generateDeltas(designSolution);
		if(designDelta.hasComponentDeltas() && !designResolverListener.confirmDesignChanges(designDelta)){
			//Not confirmed.
			throw new UserAbortedOperationException("Design solution not accepted.");
		}														

		//The user accepts the changes on the design.
		//Set new pad configurations of the components.
		design.applyDesignSolution(designSolution);
		return true;
	}
	/**
	 * Resolves the design with the new components with a backtracking solver.
	 * 
	 * @param components New components to add to the design or an they have been
	 * modified.
	 * @param designResolverListener Listener for the design resolve process.
	 * @returns Valid design solution or null if the components cannot be added to the Design.
	 * @throws UserAbortedOperationException If user cancels the design resolve process.
	 */
	private DesignSolution resolveDesign(List<Component> components, IDesignResolverListener designResolverListener) throws UserAbortedOperationException{
		//Create an empty design solution holding the current design ("used components" of the solution).
		DesignSolution designSolution = new DesignSolution(design);
		//Clear previous solutions on components.
		designSolution.clearComponentSolutions();
		// 1. Generate all possible solutions for each component.
		// Generate solutions for each component in the design. Solution count is used
		// later to compare solution sets for each component. The component with the lowest amount
		// of solutions will be solved first to reduce possible solution subsets first.
		Map<Component, ComponentSolutionsManager> componentSolutionsManagers = getComponentSolutionManagers(components, components, designSolution, designResolverListener);
		// 2. An ordered Map is made for each component containing the number of solutions
		// of each component, order by component with the lowest number of solutions.
		Map<Component, Long> componentSolutions = sortComponentsByNumberOfSolutions(componentSolutionsManagers);
		// 3. Solve first all components with only one possible solution.
		if(!addOneSolutionComponents(componentSolutions, componentSolutionsManagers, designSolution, designResolverListener))
			return null;
		// 4. Resolve the design with a backtracking solver. This should be called
		// AFTER the processing of components with one possible solutions.
		if(!resolveDesignWithRollback(designSolution, components, designResolverListener, false))
			return null;
		// Reached only when every listed component has a solution and isSolutionValid passed on
		// the complete set.
		return designSolution;
	}

	/**
	 * Method that allows to add to a design solution, components with a unique solution (solutions
	 * that are generated using locked pads).
	 * 
	 * @param componentSolutions Ordered map containing the number of solutions for each component.
	 * @param componentSolutionManagers Map containing the component solution manager for each component.
	 * @param designSolution Design solution (PadsSolutions "used components").
	 * @param designResolverListener Listener for the design resolve process.
	 * @return True if ONE SOLUTION COMPONENTS have been added successfully, false otherwise (one solution component is not valid).
	 * @throws UserAbortedOperationException If user cancels the design resolve process.
	 */
	private boolean addOneSolutionComponents(Map<Component, Long> componentSolutions, Map<Component, ComponentSolutionsManager> componentSolutionManagers, DesignSolution designSolution,
			IDesignResolverListener designResolverListener) throws UserAbortedOperationException{
		// Keys come in ascending count order, so any zero is met first and the first count above
		// one ends the loop. Example: counts 1, 1, 3, 7 fix two components and then stop.
		List<Component> sortedList = new LinkedList<Component>(componentSolutions.keySet());
		//Components are ordered from the one that has less solutions.
		for(Component component: sortedList) {
			//If the best component has no solutions, is not possible to hold the components without fail.
			if(componentSolutions.get(component).longValue() == 0){
				// Since counts ascend, a zero can only be met on the first key, so this reports
				// the component with the fewest solutions.
				designResolverListener.designResolveProcessFailed(component);
				return false;
			}

			//If component has more than one solution, the rest of components also have
			//more than one, so we can exit this method.
			if(componentSolutions.get(component).longValue() > 1)
				break;        

			//The component has only one solution.
			ComponentSolutionsManager componentSolutionsManager = componentSolutionManagers.get(component);
			// With a count of one this first call yields the only solution; null still ends with
			// false.
			ComponentSolution solution = componentSolutionsManager.getNextSolution();
			//Check if the solution is valid.
			if(solution == null)
				return false;
			//Add the solution to the design solution.
			designSolution.addComponentSolution(solution);
		}
		//No errors.
		return true;
	}

	/**
	 * Resolves a design with the new components with a backtracking solver.
	 * 
	 * @param designSolution Design solution of previous iteration of the function
	 * or of the function addOneSolutionComponents.
	 * @param components New components to add to the design or an they have been
	 * modified.
	 * @param designResolverListener Listener for the design resolve process.
	 * @param isRecursive True if this is a recursive call.
	 * @returns True if a solution has been found, false otherwise.
	 * @throws UserAbortedOperationException If user cancels the design resolve process.
	 */
	private boolean resolveDesignWithRollback(DesignSolution designSolution, List<Component> components,
			IDesignResolverListener designResolverListener, boolean isRecursive) throws UserAbortedOperationException{
		//If cancel button pressed, exit the recursion.
		if(designResolverListener.designResolveProcessCancelled())
			throw new UserAbortedOperationException();

		//Check if all the components are stablished in the solution, and therefore a solution has been found.
		List<Component> componentsToAdd = new LinkedList<Component>();
		// Components already holding a solution, including those fixed by
		// addOneSolutionComponents, are skipped, so each deeper call has fewer left to place.
		for(Component component: components)
			if(!designSolution.hasComponentSolution(component.getLabel()))
				componentsToAdd.add(component);
		// Base case: a full assignment is still checked as a whole, and false here makes the
		// caller try its next candidate.
		if(componentsToAdd.size() == 0)
			//A solution has been found.
			return designSolution.isSolutionValid();

		// 1. Generate all possible solutions for each component.
		// Generate solutions for each component in the design. Solution count is used
		// later to compare solution sets for each component. The component with the lowest amount
		// of solutions will be solved first to reduce possible solution subsets first.
		Map<Component, ComponentSolutionsManager> componentSolutionsManagers = getComponentSolutionManagers(componentsToAdd, components, designSolution, designResolverListener);
		// 2. An ordered Map is made for each component containing the number of solutions
		// of each component, order by component with the lowest number of solutions.
		Map<Component, Long> componentSolutions = sortComponentsByNumberOfSolutions(componentSolutionsManagers);
		//3. Resolve design for each solution of the best component.
		Component firstComponent = componentSolutions.keySet().iterator().next();
		//If the best component has no solutions, the design is not valid.
		if(componentSolutions.get(firstComponent).longValue() == 0){
			//There are no more possible solutions.
			if(!isRecursive)
				//The procedure failed for the best component.
				designResolverListener.designResolveProcessFailed(firstComponent);
			// The listener hears of a failure only from the top-level call; inside the recursion a
			// dead end just makes the caller backtrack.
			return false;//No solution found.
		}
		// Only the first component in this order is branched on: every complete solution must
		// include one of its solutions, so once all of them fail the loop returns false without
		// visiting the rest.
		List<Component> sortedList = new LinkedList<Component>(componentSolutions.keySet());
		//Get the first component, which is the one that has less solutions.
		for(Component component: sortedList) {
			ComponentSolutionsManager componentSolutionsManager = componentSolutionsManagers.get(component);
			ComponentSolution componentSolution = null;
			// These managers were built with the partial solution's pads and resources locked, so
			// counts are recomputed at every level and shrink as the search goes deeper.
			while((componentSolution = componentSolutionsManager.getNextSolution()) != null){
				// Each solution is added before the recursive call and removed if that branch
				// fails, so designSolution is back to its entry state whenever false is returned.
				designSolution.addComponentSolution(componentSolution);
				// Each nested call checks for cancellation first, so a cancel takes effect between
				// any two tried solutions; depth is at most the number of unplaced components.
				if(resolveDesignWithRollback(designSolution, components, designResolverListener, true))
					return true;

				//No solution found with this branch. Remove the component solution from design solution.
				designSolution.removeComponentSolution(componentSolution);
			}

			//No solution found for these components. No more possible solutions.
			return false;
		}
		//Should not be reached.
		return false;
	}

	/**
	 * Method that indicates if the design has a valid solution with its current configuration
	 * of pads of resources.
	 * 
	 * @return boolean True if the design has a valid solution, false otherwise.
	 */
	public boolean isDesignValid(){
		// Checks the current pad assignment as it is, without running any search.
		DesignSolution designSolution = new DesignSolution(design);
		return designSolution.isSolutionValid();
	}

	/**
	 * Indicates if the design components are compatible with a specified Kernel version.
	 * 
	 * @param kernelVersionString String with the Kernel version.
	 * @throws InvalidKernelVersionException If any component is not compatible with the Kernel version.
	 */
	public void validateKernelVersion(String kernelVersionString) throws InvalidKernelVersionException {
		// All incompatible components are collected before throwing, so the exception lists every
		// one; an empty design never throws.
		List<Component> incompatibleComponents = new ArrayList<Component>();

		//Check if any component is not compatible with the Kernel version.
		for(Component component: design.getComponents()){
			if(!component.getAssociatedResource().isKernelVersionCompatible(kernelVersionString))
				incompatibleComponents.add(component);
		}
		if(!incompatibleComponents.isEmpty())
			throw new InvalidKernelVersionException(kernelVersionString, incompatibleComponents);
	}

	/**
	 * Indicates if there are free pads in the pad layout for the components.
	 * 
	 * @param components List of all design components and/or the ones to add to the design.
	 * @return True if there are free pads for the components and false
	 * in other case.
	 */
	private boolean designHasFreePads(List<Component> components){
		// A layout without pads fails even when no pads are needed.
		PadLayout padLayout = design.getPadLayout();
		if(!padLayout.hasPads())
			return false;

		int totalPads = padLayout.availableSize(design.getDesignLayout());
		int componentsRequiredPads = 0;
		//Do the operations to check if design components have free pads for their mux.
		for(Component component: components){
			List<IOMux> componentActiveMuxes = component.getActiveIOMuxes();
			// A component without a resource counts every active mux; one with a resource skips
			// muxes whose pad name starts with "DO_NOT_USE". Example: two components with 4 and 3
			// muxes, one of them on such a pad, need 6 pads.
			if(!component.hasResourceAssociated())
				componentsRequiredPads += componentActiveMuxes.size();
			else
				for(IOMux mux: componentActiveMuxes){
					if(mux.getPad() != null && mux.getPad().startsWith("DO_NOT_USE"))
						continue;

					componentsRequiredPads ++;
				}

		}
		// Equal counts pass; only a strict shortage fails. Example: 6 available for 6 needed
		// passes.
		if(totalPads >= componentsRequiredPads)
			return true;

		return false;
	}

	/**
	 * Orders the components by their number of possible solutions.
	 * The first component in the map is the one that has less number of possible solutions,
	 * the rest are ordered in ascending number of solutions.
	 * 
	 * @param componentSolutionsManagers Map relating every component with its solution possibilities.
	 * @return An ordered Map of components and number of solutions, where the first element is the one
	 * of lowest number of solutions.
	 */
	private Map<Component, Long> sortComponentsByNumberOfSolutions(Map<Component, ComponentSolutionsManager> componentsolutionManagers){
		//Generate the determinator in each iteration of the recursive function in order to have the updated values.
		final Map<Component, Long> solutionsPerComponent = getComponentsSolutions(componentsolutionManagers);

		// Orders by solution count ascending, then ID, then timestamp, then label, so the search
		// order does not depend on HashMap iteration. The comparator reads solutionsPerComponent,
		// so only components from that map may be keys.
		Map<Component, Long> sortedMap =  new TreeMap<Component, Long>(new Comparator<Component>(){
			@Override
			public int compare(Component c1, Component c2){
				if(solutionsPerComponent.get(c1) > solutionsPerComponent.get(c2))
					return 1;
				else if(solutionsPerComponent.get(c2) > solutionsPerComponent.get(c1))
					return -1;
				else{
					//Compare component id.
					if(c1.getID().compareTo(c2.getID()) == 0){
						//Return the order in which are added to design.
						if(c1.getTimestamp() == c2.getTimestamp())
							return c1.getLabel().compareTo(c2.getLabel());
						else
							return new Long(c1.getTimestamp()).compareTo(new Long(c2.getTimestamp()));
					}else
						return c1.getID().compareTo(c2.getID());
				}
			}
		});
		sortedMap.putAll(solutionsPerComponent);
		return sortedMap;
	}

	/**
	 * Snapshot of each manager's solution count at the moment of the call.
	 */
	private Map<Component, Long> getComponentsSolutions(Map<Component, ComponentSolutionsManager> componentsolutionManagers){
		Map<Component, Long> solutionsPerComponent = new HashMap<Component, Long>();
		List<Component> components = new ArrayList<Component>(componentsolutionManagers.keySet()); //new ArrayList for iterate.
		for(Component component: components)
			solutionsPerComponent.put(component, componentsolutionManagers.get(component).getNumberOfSolutions());

		return solutionsPerComponent;
	}

	private Map<Component, ComponentSolutionsManager> getComponentSolutionManagers(List<Component> componentsToAdd,
			List<Component> components, DesignSolution designSolution, IDesignResolverListener designResolverListener) throws UserAbortedOperationException{
		// One manager per component to place; the full list is passed on so locks come from all
		// the other components.
		Map<Component, ComponentSolutionsManager> componentSolutionManagers = new HashMap<Component, ComponentSolutionsManager>();
		for(Component component: componentsToAdd)
			componentSolutionManagers.put(component, getComponentSolutionsManager(component, components, designSolution, designResolverListener));

		return componentSolutionManagers;
	}

	private ComponentSolutionsManager getComponentSolutionsManager(Component component, List<Component> components, DesignSolution designSolution, IDesignResolverListener designResolverListener) throws UserAbortedOperationException{
		// Empty locks are the default, replaced by the partial solution's used pads and resources
		// when a solution is given.
		List<String> lockedPads = new ArrayList<String>();
		List<ComponentResource> lockedResources = new ArrayList<ComponentResource>();

		if(designSolution != null){
			lockedPads = designSolution.getUsedPads();
			lockedResources = designSolution.getUsedResources();
		}

		// Pads are locked before resources, and the component itself is excluded from both, so its
		// own earlier choices do not block its candidates.
		addComponentsLockedPads(components, component, lockedPads, lockedResources, designSolution);
		addComponentsLockedResources(components, component, lockedResources);
		return new ComponentSolutionsManager(component, design, lockedPads, lockedResources, designResolverListener);
	}  

	/**
	 * Adds the locked pads of the components of the design to the list of locked pads
	 * passed as attribute.
	 * 
	 * @param components List of components of the design.
	 * @param excludeComponent Component whose locked pads should not be computed. That is,
	 * a component that is being processed at the moment, usually modified or new component.
	 * @param blackListedPads List where the locked pads are added. It is used as input
	 * for the component solutions manager.
	 * @param usedResources List of resources already used.
	 * @param designSolution Current design solution.
	 */
	private void addComponentsLockedPads(List<Component> components, Component excludeComponent, List<String> blackListedPads,
			List<ComponentResource> usedResources, DesignSolution designSolution){
		// A null or empty component list adds nothing.
		if(components == null || components.size() == 0)
			return;

		// Only components still without a solution feed the propagation below; placed ones already
		// count through the used pads and resources passed in.
		List<Component> componentsToAdd = new ArrayList<Component>(); //List of components to add in blackListedPads.
		Map<String, List<Component>> componentsNumber = new HashMap<String, List<Component>>(); //Map to save the components grouped by resourceType.
		for(Component component: components){
			//Discard the excluded component and components that do not have active pads.
			if((excludeComponent != null && excludeComponent.getLabel().equalsIgnoreCase(component.getLabel()))
					|| !component.hasActiveIOMuxes())
				continue;

			//Check if the component has already its solution. If it has it, 
			//don't register the information to the mapping of components per resource type and do not add its locked pads.
			if(designSolution.getComponentSolution(component.getLabel())!=null)
				continue;

			//register component.
			componentsToAdd.add(component);

			//Register the number of components grouped by resource type.
			if(!componentsNumber.containsKey(component.getResourceType()))
				componentsNumber.put(component.getResourceType(), new ArrayList<Component>());
			// Grouping by resource type lets the later step compare component counts with the free
			// resources of the same type.
			componentsNumber.get(component.getResourceType()).add(component);

			//Add the pads of the locked muxes to the black list.
			for(IOMux iomux: component.getActiveIOMuxes()){
				// Locked mux pads are reserved for every component but the excluded one; a pad is
				// never listed twice.
				if(iomux.isLocked() && !blackListedPads.contains(iomux.getPad()))
					blackListedPads.add(iomux.getPad());
			}
		}

		//Because utils pads can cause two one-possible-solution-components to have 
		//the same util pad (making invalid the IOMuxTemplate).
		//If component A has only one possible solution and this solution is a util pad, 
		//and the component B has one possible solution and is the same util pad that the 
		//one of component A, then, both components have an invalid IOMuxTemplate. So 
		//we need to exclude the utils pads of one-possible-solution components.
		//We add to the black list the pads with only one possible solution,
		//repeating until the black list does not grow anymore.
		int prevBlacklistedPads = 0;
		// Each pass may reserve pads that leave other muxes with a single candidate, so passes
		// repeat until one adds nothing. Pads are only added, never twice, from a finite set, so
		// the loop ends. The per-type step runs in every pass, reserving pads that every template
		// needs when each free resource of a type must be used.
		while(prevBlacklistedPads != blackListedPads.size()){
			//Set the new number of black listed pads.
			prevBlacklistedPads = blackListedPads.size();

			for(Component component: componentsToAdd){
				//If the component has a mux template AND is locked, the pads with only one configuration should be added.
				if(component.getActiveIOMuxTemplate()!= null && component.isIOMuxTemplateLocked()){
					// A locked template fixes which muxes the component uses, so pads it can reach
					// only one way are reserved.
					addPadsWithOnlyOneConfiguration(component, blackListedPads);
					continue;
				}

				//If the resource is locked and it has a unique mux template, the pads
				//with only one configuration should be added.
				if(component.isResourceLocked() && component.getAssociatedResource().getIOMuxTemplates().size() == 1){
					addPadsWithOnlyOneConfiguration(component, blackListedPads);
					continue;
				}

				// A single compatible resource with a single template leaves as little choice as a
				// locked template, so it is treated the same way.
				List<ComponentResource> compatibleResources = design.getComponentCompatibleResources(component);
				//If the component has only one compatible resource and its associated resource
				//has a unique mux template, the pads with only one configuration should be added.
				if(compatibleResources != null && compatibleResources.size() == 1 && component.getAssociatedResource().getIOMuxTemplates().size() == 1)
					addPadsWithOnlyOneConfiguration(component, blackListedPads);
			}

			//Here the logic of check the # of compoentes == # free components in design is done.
			for(String resourceType: componentsNumber.keySet())
				//If the # of components is equals to the # of free components in design, the pads
				//with just one value for all the templates are added to the black list.
				if(design.getFreeComponentResources(resourceType, usedResources).size() == componentsNumber.get(resourceType).size())
					addPadsWithJustOneValueForAllTemplates(resourceType, usedResources, blackListedPads, componentsNumber.get(resourceType));
		}
	}

	/**
	 * Checks the iomux of the component and the number of configurations that can lead this muxes.
	 * If the number of configurations is only ONE, or if only one of the configuration pads
	 * is not black listed, the pad shall be added to black listed pads list.
	 * @param component: reference component for check the muxes.
	 * @param blackListedPads: list where the pads are added.
	 */
	private void addPadsWithOnlyOneConfiguration(Component component, List<String> blackListedPads){
		// Reserves pads that an unlocked mux of this component can reach only one way.
		for(IOMux iomux: component.getActiveIOMuxes()){
			//If mux is locked we shall discard it because we can not get the available pads in that case.
			if(iomux.isLocked())
				continue;

			// Muxes with no listed configurations are skipped.
			if(iomux.getPossibleIOMuxConfigurations() == null || iomux.getPossibleIOMuxConfigurations().size() == 0)
				continue;

			//If there's only one possible configuration and it is not in the list
			//add its pad to the black listed pads list.
			if(iomux.getPossibleIOMuxConfigurations().size() == 1){
				if(!blackListedPads.contains(iomux.getPossibleIOMuxConfigurations().get(0).getPad()))
					blackListedPads.add(iomux.getPossibleIOMuxConfigurations().get(0).getPad());
			}else{ //There are more than one possible configurations, but maybe they are filtered and only one is the actually the one.
				//Get the pads that are not black listed.
				List<String> availablePads = new ArrayList<String>();
				// Example: configurations on pads A, B and C with A and B already reserved leave
				// only C, so C is reserved; two or more unreserved pads reserve nothing.
				for(IOMuxConfiguration iomuxConfiguration: iomux.getPossibleIOMuxConfigurations())
					if(!blackListedPads.contains(iomuxConfiguration.getPad()))
						//If the iomuxConfiguration pad has not been added to the blacklist, then
						//we can propose it as a new solution.
						availablePads.add(iomuxConfiguration.getPad());

				//If there is only one available pad, lock it.
				if(availablePads.size() == 1 && !blackListedPads.contains(availablePads.get(0)))
					blackListedPads.add(availablePads.get(0));
			}
		}
	}

	/**
	 * Add to the locked resources list the resources of the design components that are
	 * locked, have locked muxes or a locked template. If the component has only one
	 * compatible resource, that resource is added directly to the list.
	 * 
	 * @param components List of components of the design.
	 * @param excludeComponent Component that must be excluded to process as a locked one.
	 * @param blackListedResources List where the results will be added. 
	 */
	private void addComponentsLockedResources(List<Component> components, Component excludeComponent,
			List<ComponentResource> blackListedResources){
		// A null or empty component list adds nothing.
		if(components == null || components.size() == 0)
			return;

		for(Component component: components){
			//Discard the excluded component.
			//Discard components that does not have their resource associated.
			if((excludeComponent != null && excludeComponent.getLabel().equalsIgnoreCase(component.getLabel()))
					|| !component.hasResourceAssociated())
				continue;

			//Check if the componentResource IS locked OR HAS locked pads in the iomuxList.
			if(component.isResourceLocked() || 
					component.hasLockedIOMuxes() || 
					//OR it has only one compatible resource.
					(design.getComponentCompatibleResources(component)!= null && 
					design.getComponentCompatibleResources(component).size() == 1)
					|| (component.getActiveIOMuxTemplate() != null && component.isIOMuxTemplateLocked())){
				//If the component has only one compatible resource, use it. In other case use the associated one.
				if(design.getComponentCompatibleResources(component)!= null && 
						design.getComponentCompatibleResources(component).size() == 1){
					// A single compatible resource is reserved in preference to the associated
					// one, since it is the only resource the component can take; neither is listed
					// twice.
					if(!blackListedResources.contains(design.getComponentCompatibleResources(component).get(0)))
						blackListedResources.add(design.getComponentCompatibleResources(component).get(0));
				}
				else
					if(!blackListedResources.contains(component.getAssociatedResource()))
						//If the component has not only one compatible resource,
						//use the associated resource.
						blackListedResources.add(component.getAssociatedResource());
			}

		}
	}

	/**
	 * This method is called when there are as many available free components as design components
	 * of the given resource type.
	 * 
	 * The logic of this function is:
	 * Get the muxes used by all the components. For every free resource and every template, get
	 * the pads that are the only possible value of those muxes. The pads that are common to all
	 * the templates of the resource are added to the excluded pads list.
	 */
	private void addPadsWithJustOneValueForAllTemplates(String resourceType, List<ComponentResource> usedResources,
			List<String> excludedPads, List<Component> components){
		//we'll add the pads that are in any of MUXES USED BY ALL THE COMPONENTS OF THIS LIST.
		List<IOMux> usedMuxes = new ArrayList<IOMux>();

		// Components with a null mux list are skipped here, but muxUsedInAllComponents then
		// returns false for every mux, so nothing is collected.
		for(Component component: components){
			if(component.getActiveIOMuxes() == null)
				continue;
			for(IOMux mux: component.getActiveIOMuxes()){
				// Collects, by mux ID, the muxes that every component of the type has active; each
				// ID appears once.
				if(muxUsedInAllComponents(mux, components) && !muxInUsedMuxes(mux, usedMuxes))
					usedMuxes.add(mux);
			}
		}

		// Free resources whose associated component is null or resource-locked are skipped.
		for(ComponentResource resource: design.getFreeComponentResources(resourceType, usedResources)){
			//Only analize resources associated to a component whose resource is not locked.
			if(resource.getAssociatedComponent() == null || resource.getAssociatedComponent().isResourceLocked())
				continue;

			//In this list hast mux templates list of lists of pads (where every pad
			//of every list is unique in the list), so later we will select the common pads
			//between all of the mux templates for the given free component resource.
			List<List<String>> templatesList = new ArrayList<List<String>>();
			// A resource with no templates contributes nothing.
			if(resource.getIOMuxTemplates() == null)
				continue;
			for(IOMuxTemplate template: resource.getIOMuxTemplates()){
				//here in this list we'll put only one pad per mux for every template (if the pad is unique)
				List<String> templateUniquePads = new ArrayList<String>(); //List used to store the mux independent pads (in this template)
				//search the mux of our resource IOMuxTemplates where the mux IDs ARE the same as used.
				for(IOMux mux: usedMuxes){
					// Templates without this mux contribute no pad for it.
					IOMuxResource iomuxResource = template.getIOMuxResource(mux.id);

					if(iomuxResource == null || iomuxResource.getIOMuxConfigurations() == null)
						continue;

					//Get the iomuxconfigurations.
					List<IOMuxConfiguration> possibleIOMuxConfigs = iomuxResource.getIOMuxConfigurations();
					// A single configuration counts as unique even if its pad is already excluded;
					// several configurations are filtered first.
					if(possibleIOMuxConfigs.size() == 1){
						//if the list has only one pad add that.
						templateUniquePads.add(possibleIOMuxConfigs.get(0).getPad());
						continue;
					}

					List<String> possiblePads = new ArrayList<String>(); //here we'll put the possible pads for the given mux.
					//if the mux has many pads, for every pad we will check if it's excluded and if it's not excluded we will check
					//for compatibilities.
					for(IOMuxConfiguration config: possibleIOMuxConfigs){
						//discard excluded pads when resolving
						if(excludedPads.contains(config.getPad()))
							continue;
						//if it has compatible platforms, check the compatibility with the resource (if it's enabled).
						if(design.hasCompatiblePlatforms() && !(design.hasCompatiblePlatforms() && design.getCompatibilityManager().isIOMuxConfigurationCompatible(config, mux, iomuxResource.getOwnerIOMuxTemplate())))
							continue;
						// Only pads not yet excluded and, when the design has compatible
						// platforms, accepted by the compatibility manager remain.
						possiblePads.add(config.getPad());
					}

					// A mux contributes a pad only if exactly one candidate survives.
					if(possiblePads.size() == 1 && !templateUniquePads.contains(possiblePads.get(0)))
						templateUniquePads.add(possiblePads.get(0));
				}

				// One list per template, possibly empty; an empty list means no pad is common to
				// all templates of this resource.
				templatesList.add(templateUniquePads);
			}

			//now we have all the pads in templatesList of our resource; the pads common
			//to all of these lists are added to the excluded pads.
			List<String> checkedPads = new ArrayList<String>();
			// A pad is excluded only if it appears in every template's list. Example: lists {P1,
			// P2} and {P2, P3} exclude only P2.
			for(List<String> uniquePadsList: templatesList){
				//here we will iterate all of the unique pads for the template.
				for(String uniquePad: uniquePadsList){
					// Each pad is tested once per resource, even when several templates list it.
					if(checkedPads.contains(uniquePad))
						continue;

					if(isCommonPad(uniquePad, templatesList))
						//if it's a common pad and not have been previously excluded, we will do it.
						if(!excludedPads.contains(uniquePad))
							excludedPads.add(uniquePad);
					//now this uniquePad have been cheked so add that to checked pads.
					checkedPads.add(uniquePad);
				}
			}
		}
	}

	//Check if a pad is in all of the lists.
	private boolean isCommonPad(String pad, List<List<String>> templatesList){
		//iterate over the lists.
		for(List<String> templateUniquePads: templatesList)
			if(!templateUniquePads.contains(pad))
				return false;

		// With no lists every pad counts as common; callers pass only pads taken from a list, so
		// the set is never empty there.
		return true;
	}

	//This functions returns TRUE only if the given mux is used in every of the components of the list.
	private boolean muxUsedInAllComponents(IOMux mux, List<Component> components){
		// An empty component list makes any mux count as used by all.
		for(Component component: components){
			if(component.getActiveIOMuxes() == null)
				return false;

			boolean muxUsed = false;

			// Muxes are matched by getID(), not by object identity.
			for(IOMux componentMux: component.getActiveIOMuxes())
				if(componentMux.getID().equals(mux.getID())){
					muxUsed = true;
					break;
				}

			if(!muxUsed)
				return false;
		}
		return true;

	}

	//Returns true only if the mux is already added as its id in the list.
	private boolean muxInUsedMuxes(IOMux mux, List<IOMux> usedMuxes){
		// Uses the same ID match as muxUsedInAllComponents, so two mux objects sharing an ID are
		// kept once.
		for(IOMux muxItem: usedMuxes)
			if(muxItem.getID().equals(mux.getID()))
				return true;
		return false;
	}
}
