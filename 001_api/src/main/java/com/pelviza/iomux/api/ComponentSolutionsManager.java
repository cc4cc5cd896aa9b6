package com.pelviza.iomux.api;

import com.pelviza.iomux.api.exceptions.UserAbortedOperationException;
import com.pelviza.iomux.api.listeners.IDesignResolverListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class generates all the solutions that a given component can have.
 */
public class ComponentSolutionsManager {

	// Variables.
    private Component component;
	/**
	 * Both design and component must be non-null: the constructor runs resetSolutions, which calls
	 * component.getActiveIOMuxes() and design.hasCompatiblePlatforms() without null checks.
	 */
	private Design design;
		
	private Map<String, Integer> iomuxesIndex;
	/**
	 * These cursors, with the per-iomux indexes in iomuxesIndex, form the enumeration state.
	 * calculateNumberOfSolutions also moves them, so resetSolutions rewinds them afterwards.
	 */
	private int resourcesIndex = 0; 
	private int iomuxTemplatesIndex = 0;
	
	/**
	 * Maps an iomux ID to the pads it may take under the current template. An iomux without a
	 * usable pad gets no entry.
	 */
	private Map<String, List<String>> iomuxesPossiblePads;
	
	private long numberOfSolutions = 0;
	
	private List<IOMux> componentIOMuxes;
		
	private List<String> blackListedPads;
	private List<ComponentResource> blackListedResources;
	
	private List<ComponentResource> availableResources;
	private List<IOMuxTemplate> availableIOMuxTemplates;
	
	private IDesignResolverListener designResolverListener;
	
	// Constructors.

	/**
	 * Constructor of the Component Solutions Manager.
	 * 
	 * @param component The component to operate with.
	 * @param design The design to operate with.
	 * @throws UserAbortedOperationException If the user cancelled the operation.
	 */
	public ComponentSolutionsManager (Component component, Design design) throws UserAbortedOperationException {
		// Without a listener, cancellation is never checked.
		this(component, design, null, null, null);
	}

	/**
	 * Constructor of the Component Solutions Manager with pads and resources to exclude.
	 * 
	 * @param component The component to operate with.
	 * @param design The design to operate with.
	 * @param blackListedPads List of pads to exclude.
	 * @param blackListedResources List of resources to exclude.
	 * @param listener Listener used to check whether the user cancelled the operation.
	 * @throws UserAbortedOperationException If the user cancelled the operation.
	 */
	public ComponentSolutionsManager (Component component, Design design, List<String> blackListedPads, List<ComponentResource> blackListedResources, IDesignResolverListener listener) throws UserAbortedOperationException{
		this.component = component;
		this.design = design;
		
		this.blackListedPads = blackListedPads;
		this.blackListedResources = blackListedResources;
		
		this.designResolverListener = listener;
		
		availableResources = new LinkedList<ComponentResource>();
		availableIOMuxTemplates = new LinkedList<IOMuxTemplate>();
		
		this.iomuxesIndex = new LinkedHashMap<String, Integer>();
		this.iomuxesPossiblePads = new HashMap<String, List<String>>();
		resetSolutions();
	}
	
	// Methods.

	/**
	 * Sets the list of blacklisted pads and resets the solutions.
	 * 
	 * @param blackListedPads new list of blacklisted pads.
	 * @throws UserAbortedOperationException 
	 */
	void setBlackListedPads(List<String> blackListedPads) throws UserAbortedOperationException{
		
		// The list is kept by reference. Later edits to it affect pad checks, but the solution
		// count is recomputed only by resetSolutions.
		this.blackListedPads = blackListedPads;
		resetSolutions();
	}
	
	/**
	 * Checks if there are blacklisted pads.
	 * @return true if there are blacklisted pads.
	 */
	boolean hasBlackListedPads(){
		// A null list and an empty list both mean no pads are excluded.
		if(blackListedPads == null || blackListedPads.size() <=0 ){
			return false;
		}
		return true;
	}
	
	/**
	 * Gets the list of blacklisted pads.
	 * @return List of blacklisted pads.
	 */
	List<String> getBlackListedPads(){
		return this.blackListedPads;
	}
	
	/**
	 * Returns whether the pad is blacklisted.
	 * 
	 * @param pad the string representing the pad.
	 * @return whether the pad is blacklisted.
	 */
	private boolean isPadBlackListed(String pad){
		if(!hasBlackListedPads())
			return false;
		
		return blackListedPads.contains(pad);
	}
	
	/**
	 * Sets the list of blacklisted resources and resets the solutions.
	 * 
	 * @param blackListedResources new list of blacklisted resources.
	 * @throws UserAbortedOperationException 
	 */
	void setBlackListedResources(List<ComponentResource> blackListedResources) throws UserAbortedOperationException{
		
		this.blackListedResources = blackListedResources;
		resetSolutions();
	}
	
	/**
	 * Checks if there are blacklisted resources.
	 * @return true if there are blacklisted resources.
	 */
	boolean hasBlackListedResources(){
		if(blackListedResources == null || blackListedResources.size() <=0 ){
			return false;
		}
		return true;
	}
	
	/**
	 * Gets the list of blacklisted resources.
	 * @return List of blacklisted resources.
	 */
	List<ComponentResource> getBlackListedResources(){
		return this.blackListedResources;
	}

	/**
	 * Returns whether the resource is blacklisted.
	 * 
	 * @param resource the resource to check.
	 * @return whether the resource is blacklisted.
	 */
	private boolean isResourceBlackListed(ComponentResource resource){
		if(!hasBlackListedResources())
			return false;
		
		return blackListedResources.contains(resource);
	}
	
	/**
	 * Calculates the total number of solutions for the component of this ComponentSolutionsManager instance. 
	 * @throws UserAbortedOperationException 
	 * 
	 */
	private long calculateNumberOfSolutions() throws UserAbortedOperationException{
		
		long solutionsCounter = 0;
		long currentResourceSolutions = 0;
		long currentIoMuxSolutions = 1;
		
		//build the set of available resources/iomux-templates/solutions
		resetAvailableResources();
		
		if(availableResources.size() == 0)
			return solutionsCounter;
		
		// This loop drives the shared resourcesIndex and iomuxTemplatesIndex fields, because
		// resetAvailableTemplates and resetAvailableIOMuxPads read the current entry through them.
		for(resourcesIndex = 0; resourcesIndex < availableResources.size(); resourcesIndex++){
			currentResourceSolutions = 0;
			resetAvailableTemplates();
			
			if(availableIOMuxTemplates.size() == 0 )
				continue;
			
			for(iomuxTemplatesIndex = 0; iomuxTemplatesIndex < availableIOMuxTemplates.size(); iomuxTemplatesIndex ++){
				currentIoMuxSolutions = 0;
				resetAvailableIOMuxPads();
				
				// resetAvailableIOMuxPads leaves out iomuxes without usable pads and stops early
				// on an iomux the template cannot serve. A map smaller than the iomux list
				// therefore means this template gives no solution.
				if(iomuxesPossiblePads.size() != componentIOMuxes.size())
					continue;
				
				currentIoMuxSolutions = 1;
				for(IOMux iomux : componentIOMuxes){
					// The count is the product of each iomux's pad list sizes. Pad lists of 3 and
					// 2 give 6 for this template, and templates and resources add up. Reuse of one
					// pad by two iomuxes is not checked here.
					currentIoMuxSolutions = currentIoMuxSolutions * iomuxesPossiblePads.get(iomux.getID()).size();
				}	
				
				currentResourceSolutions = currentResourceSolutions + currentIoMuxSolutions;
			}
			
			solutionsCounter = solutionsCounter + currentResourceSolutions;
		}
		
		return solutionsCounter;
	}
	
	/**
	 * Gets the next solution that satisfies the dependencies of the provided design.<br/><br/>
	 * <b>Note:</b> this has to be called after the calls to setBlackListedPads and setBlackListedResources if they want the change to be taken into account.
	 * <br/><br/>
	 * @return The component solution or null if there are no more solutions to resolve.
	 * @throws UserAbortedOperationException 
	 */
	public ComponentSolution getNextSolution () throws UserAbortedOperationException{
		// This returns null once the resource cursor is past the last available resource.
		if(getCurrentResource() == null)
			return null;
		
		ComponentSolution solution = generateNextSolution();
		
		return solution;
		
	}
	
	/**
	 * Generates the next solution for the given component, based on the current state of
	 * the counter in each IOMux.
	 * 
	 * @return The next possible solution for the component or null if there are no possible solutions for the component.
	 * @throws UserAbortedOperationException 
	 */
	private ComponentSolution generateNextSolution () throws UserAbortedOperationException{
		
		//no more resources to process
		if(getCurrentResource() == null)
			return null;
		
		//if the current reserved resource is not part of the avilable solutions...
		if(component.hasReservedPads() && (availableResources.get(resourcesIndex).hasCompatibleReservedPads(component) == false || component.areReservedPadsAvailable(design) == false) ){
			//advance to the next resource.
			resourcesIndex++;
			resetAvailableTemplates();
			resetAvailableIOMuxPads();
			//generate next solution again.
			ComponentSolution res = generateNextSolution();
			return res;
		}
		
		//if there are no more iomux-templates to process: 
		if(getCurrentIOMuxTemplate() == null){
			//advance to the next resource.
			resourcesIndex++;
			
			// The order matters: the templates and pads are rebuilt only after resourcesIndex has
			// moved to the next resource.
			resetAvailableTemplates();
			resetAvailableIOMuxPads();
			//generate next solution again.
			return generateNextSolution();
		}
			
		//now check if current iomux-template solutions exhausted... 
		if(!findIOMuxPadsCombination()){
			//advance to the next iomux-template.
			iomuxTemplatesIndex++;			
			// The pad lists must be rebuilt for the new template, because findIOMuxPadsCombination
			// may have shrunk them and the indexes belong to the old template.
			resetAvailableIOMuxPads();
			//generate next solution again.
			return generateNextSolution();
		}
		
		//if we got here it means we do have a new solution for the current iomux template, so we build the solution and return it, and advance to the next iomux pad combination. 
		ComponentSolution solution = buildCurrentSolution();
		
		//advance to the next iomux-pad combination.
		if(!increaseIOMuxCombination()){
			//and if iomux-pads solution exhausted, advance to the next iomux-template.
			iomuxTemplatesIndex++;
			resetAvailableIOMuxPads();
		}
		
		return solution;
	}

	/**
	 * Resets the information about existing solutions for the current model.
	 * This method must be called when changes occur to the Design model, so that
	 * the solutions for the current component are correctly generated.
	 * 
	 * @throws UserAbortedOperationException If the user cancelled the operation.
	 */
	public void resetSolutions () throws UserAbortedOperationException {
		
		componentIOMuxes = component.getActiveIOMuxes();
		
		// Counting moves the cursors, so the three resets below must come after it to start the
		// enumeration from the first resource, template and pad combination.
		numberOfSolutions = calculateNumberOfSolutions();
		
		resetAvailableResources();
		
		resetAvailableTemplates();
		
		resetAvailableIOMuxPads();
	}
	
	/**
	 * Resets the list of available resources for the current component of this ComponentSolutionsManager. 
	 * @throws UserAbortedOperationException 
	 */
	private void resetAvailableResources() throws UserAbortedOperationException {
			resourcesIndex = 0;
			availableResources.clear();
			
			boolean isComponentCompatible = false;
			// Compatibility filtering is skipped when the design or the component asks for it, and
			// always for a component that is not visible.
			boolean ignoreCompatibility = (design != null && design.getIgnoreCompatibility()) || (component != null && (!component.isVisible() || component.getIgnoreCompatibility()));

			if(!design.hasCompatiblePlatforms() || ignoreCompatibility || design.isComponentCompatible(component) ){
				isComponentCompatible = true;
			}
			
			if(!isComponentCompatible)
				return;
			
			//first step, if there is a locked resource or iomux template we should use only that element
			if( (component.hasLockedIOMuxes() || component.isIOMuxTemplateLocked() || component.isResourceLocked())){
				if(this.resourceHasValidSolutions(component.getAssociatedResource())){
					availableResources.add(component.getAssociatedResource());
				}
				
				return;
			}
			
			//second step, calculate available resources for the component
			List<ComponentResource> resources = design.getComponentCompatibleResources(component);
			
			if(resources == null || resources.size() == 0)
				return;
			
			for(ComponentResource resource: resources){
				if(this.resourceHasValidSolutions(resource)){
					availableResources.add(resource);
					
				}
			}
			
			return; 
	}
	
	/**
	 * Resets the list of available templates for the current component of this ComponentSolutionsManager. 
	 * @throws UserAbortedOperationException 
	 */
	private void resetAvailableTemplates() throws UserAbortedOperationException{

		iomuxTemplatesIndex = 0;
		availableIOMuxTemplates.clear();
		
		//if current resource is null, cannot reset anything
		if(getCurrentResource() == null)
			return;
		
		//first step, if there are locked iomuxes or a locked iomux template we should use only the active template
		if( (component.hasLockedIOMuxes() || component.isIOMuxTemplateLocked() )){
			if(this.iomuxTemplateHasValidSolutions(component.getActiveIOMuxTemplate())){
				availableIOMuxTemplates.add(component.getActiveIOMuxTemplate());
			}
		
			return;
		}
		
		//second step, calculate available templates for the current resource
		List<IOMuxTemplate> iomuxTemplates = availableResources.get(resourcesIndex).getCompatibleIOMuxTemplates(component);

		if(iomuxTemplates == null || iomuxTemplates.size() == 0)
			return; 
		
		for(IOMuxTemplate iomuxTemplate: iomuxTemplates ){
			
			if(!this.iomuxTemplateHasValidSolutions(iomuxTemplate))
				continue;
			
			availableIOMuxTemplates.add(iomuxTemplate);
		}

	}
	
	/**
	 * Resets the associated map of pads for the current component of this ComponentSolutionsManager. 
	 */
	private void resetAvailableIOMuxPads(){
		iomuxesIndex.clear();
		iomuxesPossiblePads.clear();
		
		if(getCurrentIOMuxTemplate() == null)
			return;

		List<String> compatiblePads;
		String currentPad;
		for (IOMux iomux : componentIOMuxes) {
			IOMuxResource iomuxResource = getCurrentIOMuxTemplate().getIOMuxResource(iomux.getID());
			
			if(iomuxResource == null)
				return;

			compatiblePads = new LinkedList<String>();

			if(iomux.isLocked() == true){
				currentPad = iomux.getPad();
				// A locked iomux keeps its pad. When the template has no configuration for that
				// pad or the pad is blacklisted, the method stops and the map stays incomplete.
				if(iomuxResource.getIOMuxConfigurationFromPad(currentPad) == null ||  isPadBlackListed(iomux.getPad()) == true){
					return;
				}
				
				compatiblePads.add(currentPad);
				
				iomuxesIndex.put(iomux.getID(), 0);
				iomuxesPossiblePads.put(iomux.getID(), compatiblePads) ;
			}
			else{
				for(IOMuxConfiguration iomuxConfiguration: iomuxResource.getIOMuxConfigurations()){
					
					if(isPadBlackListed(iomuxConfiguration.getPad())){
						continue;
					}

					boolean ignoreCompatibility = (design != null && design.getIgnoreCompatibility()) || (component != null && (!component.isVisible() || component.getIgnoreCompatibility()));

					if((design.hasCompatiblePlatforms() && !ignoreCompatibility) && !design.getCompatibilityManager().isIOMuxConfigurationCompatible(iomuxConfiguration, iomux, getCurrentIOMuxTemplate()))
						continue;
					// Several configurations can share a pad, so each pad is listed only once.
					if(!compatiblePads.contains(iomuxConfiguration.getPad()))
						compatiblePads.add(iomuxConfiguration.getPad());
				}

				if(compatiblePads.size() > 0){
					iomuxesIndex.put(iomux.getID(), 0);
					iomuxesPossiblePads.put(iomux.getID(), compatiblePads) ;
				}
			}
			
			
		}	
	}
	
	/**
	 * Gets the number of possible solutions for this ComponentSolutionsManager's component.
	 * @return the number of possible solutions for this ComponentSolutionsManager's component.
	 */
	public long getNumberOfSolutions(){
		return numberOfSolutions;
	}
	
	/**
	 * Sets initial counter values for the given component solution, so that every iomux and template counter
	 * reflects the selection done to the solution.
	 * 
	 * @param sol - The component solution to which the counters should reflect.
	 * @throws UserAbortedOperationException 
	 */
	public void setInitialSolution(ComponentSolution sol) throws UserAbortedOperationException {

		// Any element of sol that is not found leaves its cursor or index at 0, where the resets
		// put it.
		resetAvailableResources();		

		for(int i = 0; i < availableResources.size(); i++){	
			
			ComponentResource res = availableResources.get(i);
			
			if(res.getType().equals(sol.getResourceType()) && res.getName().equals(sol.getResourceName())){
				resourcesIndex = i;
				break;
			}
		}
		
		resetAvailableTemplates();
		
		for(int i = 0; i < availableIOMuxTemplates.size(); i++){			
			if(availableIOMuxTemplates.get(i).getID().equals(sol.getIOMuxTemplateID())){
				iomuxTemplatesIndex = i;
				break;
			}
		}

		resetAvailableIOMuxPads();
		
		for(IOMux iomux: this.componentIOMuxes){

			List<String> iomuxPads = iomuxesPossiblePads.get(iomux.getID());
			if(iomuxPads == null)
				continue;
			
			for(int i = 0; i < iomuxPads.size(); i++){
				
				IOMuxSolution iomuxSol = sol.getIOMuxSolution(iomux.getID());
				if(iomuxSol != null && iomuxPads.get(i).equals(iomuxSol.getPad())){
					iomuxesIndex.put(iomux.getID(),i);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns the current resource to analyze.
	 * 
	 * @return Current resource to analyze.
	 */
	private ComponentResource getCurrentResource(){
		if(resourcesIndex >= availableResources.size())
			return null;
		return availableResources.get(resourcesIndex);
	}

	/**
	 * Returns the current iomux template to analyze.
	 * 
	 * @return Current iomux template to analyze.
	 */
	private IOMuxTemplate getCurrentIOMuxTemplate(){
		if(iomuxTemplatesIndex >= availableIOMuxTemplates.size())
			return null;
		return availableIOMuxTemplates.get(iomuxTemplatesIndex);
	}

	/**
	 * Returns the current pad to analyze.
	 * 
	 * @param iomux
	 *            IOMux of a component.
	 * @return Current pad for that IOMux instance.
	 */
	private String getCurrentIOMuxPad(IOMux iomux){
		// This returns null when the iomux has no pad list or its index is past the end of the
		// list.
		if(iomuxesIndex.get(iomux.getID()) == null || iomuxesPossiblePads.get(iomux.getID()) == null)
			return null;
		
		if(iomuxesIndex.get(iomux.getID()) >= iomuxesPossiblePads.get(iomux.getID()).size())
			return null;
		
		return iomuxesPossiblePads.get(iomux.getID()).get(iomuxesIndex.get(iomux.getID()));
	}

	/**
	 * Checks if there exists at least one IOMux template that is compatible with the current component.
	 * 
	 * @param resource the resource to check with.
	 * @return True if the resource is not blacklisted and has at least one IOMux template with valid solutions.
	 * @throws UserAbortedOperationException 
	 */
	private boolean resourceHasValidSolutions(ComponentResource resource) throws UserAbortedOperationException{

		if(isResourceBlackListed(resource))
			return false;
		
		List<IOMuxTemplate> iomuxTemplates;
		
		// With locked iomuxes or a locked template, only the active template counts, whatever the
		// resource offers.
		if(component.hasLockedIOMuxes() || component.isIOMuxTemplateLocked()){
			return iomuxTemplateHasValidSolutions(component.getActiveIOMuxTemplate());
		}
		else{
			iomuxTemplates = resource.getCompatibleIOMuxTemplates(component);
			
			for(IOMuxTemplate iomuxTemplate: iomuxTemplates ){
				if(iomuxTemplateHasValidSolutions(iomuxTemplate))
					return true;
			}
			
			return false;
		}
	}
	
	/**
	 * Checks if there exists at least one IOMux resource that is compatible with the current component.
	 * 
	 * @param iomuxTemplate
	 *            Template to check with.
	 * @return True if there is a solution satisfying every IOMux of the current component, False otherwise.
	 * @throws UserAbortedOperationException 
	 */
	private boolean iomuxTemplateHasValidSolutions(IOMuxTemplate iomuxTemplate) throws UserAbortedOperationException {
		IOMuxResource iomuxResource;

		// Each iomux is checked on its own; pads shared between iomuxes are not detected here. A
		// component with no active iomuxes passes. The cancel check throws from inside the loop.
		for (IOMux iomux : componentIOMuxes) {
			//check if user aborted operation
			if(designResolverListener != null && designResolverListener.designResolveProcessCancelled()){
				throw new UserAbortedOperationException();
			}
			
			iomuxResource = iomuxTemplate.getIOMuxResource(iomux.getID());
			
			if(iomuxResource == null)
				return false;
			
			if(iomux.isLocked()){
				if(isPadBlackListed(iomux.getPad()) == true)
					return false;
				
				if(iomuxResource.getIOMuxConfigurationFromPad(iomux.getPad()) == null)
					return false;
			}
			else if(!iomuxResourceHasValidPads(iomuxResource))
				return false;
				
		}
		return true;
	}

	/**
	 * Checks if at least one of the IOMux configurations of an IOMux resource have a pad that is not blacklisted.
	 * 
	 * @param iomuxResource IOMux resource.
	 * @return True if at least there is one IOMuxConfiguration in the resource with a pad that is NOT blacklisted, meaning the IOMux can potentially be assigned to the pad.
	 */
	private boolean iomuxResourceHasValidPads(IOMuxResource iomuxResource){
		for( IOMuxConfiguration iomuxConf : iomuxResource.getIOMuxConfigurations()){
			if(isPadBlackListed(iomuxConf.getPad()) == false)
				return true;
		}
		
		return false;
	}

	/**
	 * Finds a next combination of pads for all the IOMuxes of this ComponentSolutionsManager.  
	 * @return True if there is a valid combination (solution), false if not.
	 * @throws UserAbortedOperationException 
	 */
	private boolean findIOMuxPadsCombination() throws UserAbortedOperationException {
		IOMux iomux;
		int prevIOMuxIndex;
		boolean validPadFound = false;
		List<String> differenPads = new ArrayList<String>();
		HashMap<String, String> uniquePadMuxes = new HashMap<String, String>();
		List<String> possibleValues;
		String currentPad;
		
		for (IOMux mux : componentIOMuxes) {
			List<String> possiblePads = iomuxesPossiblePads.get(mux.getID());
			if (possiblePads == null) 
				continue;
			
			for (String pad : possiblePads) {
				if (!differenPads.contains(pad)) {
					differenPads.add(pad);
				}
			}
			
			if (possiblePads.size() == 1) {
				String pad = possiblePads.get(0);
				if (uniquePadMuxes.containsValue(pad)) {
					//another mux has this pad, so no solution is possible
					return false;
				} else {
					uniquePadMuxes.put(mux.getID(), pad);
				}
			}
		}
		
		// When the iomuxes together can use fewer distinct pads than there are iomuxes, two would
		// have to share a pad. For example, 3 iomuxes with only pads A and B fail here.
		if (differenPads.size() < componentIOMuxes.size()) {
			return false;
		}
		
		//remove pads that are unique to one mux from other muxes
		if (!uniquePadMuxes.isEmpty()) {
			for (String muxID : iomuxesPossiblePads.keySet()) {
				if (!uniquePadMuxes.containsKey(muxID)) {
					List<String> pads = iomuxesPossiblePads.get(muxID);
					// This shrinks the pad lists in place, and they stay shrunk until
					// resetAvailableIOMuxPads rebuilds them. An index left past the new end makes
					// getCurrentIOMuxPad return null.
					pads.removeAll(uniquePadMuxes.values());
				}
			}
		}
	
		//we have to solve the problem of finding a combination of pads for all the IOMuxes, we solve it like a counter from 0 to N where N is the maximum finite possible combinations for the component
		possibleValues = new ArrayList<String>();
		// Each iomux takes the first pad from its current index that no earlier iomux holds, in
		// list order. The search starts from the stored indexes, so a later call continues from
		// where increaseIOMuxCombination left the counter.
		for(int i=0 ; i<componentIOMuxes.size(); i++){
			prevIOMuxIndex = i - 1;
			iomux = componentIOMuxes.get(i);
			
			//check if user aborted operation
			if(designResolverListener!= null && designResolverListener.designResolveProcessCancelled()){
				throw new UserAbortedOperationException();
			}
			
			validPadFound = false;
			while(!validPadFound){

				//get the pad currently selected for this iomux
				currentPad = getCurrentIOMuxPad(iomux);
				
				if(currentPad == null) // means that there are no possible values.
					return false;
				
				// possibleValues holds the pads already taken by earlier iomuxes in this pass, so
				// pads stay distinct across the component.
				if(possibleValues.contains(currentPad)){
					
					// move internally to the next pad possible value in the list
					if(iomuxHasMorePadPossitions(iomux)){
						iomuxesIndex.put(iomux.getID(), iomuxesIndex.get(iomux.getID())+1);
					}
					// reached the end of the pad values for the first mux, so there is no solution from this point. 
					else if(i==0){
						return false;
					}
					// mux reached the end of pad values, go up to the previous mux, and reset this mux index to the first possible value
					else{	
						//reset this mux index to the first possible value
						iomuxesIndex.put(iomux.getID(), 0);

						IOMux prevIOMux = componentIOMuxes.get(prevIOMuxIndex);
						
						//if there are more pad solutions to explore in the current (previous) mux...
						if(iomuxHasMorePadPossitions(prevIOMux)){
							//remove previous combination from values used.
							possibleValues.subList(prevIOMuxIndex, possibleValues.size()).clear();
							//jump to the next one in the list
							iomuxesIndex.put(prevIOMux.getID(), iomuxesIndex.get(prevIOMux.getID())+1);
							i = prevIOMuxIndex - 1;
							break;
						}
						else{
							//if its not the first to solution to explore...
							if(prevIOMuxIndex>0){
								prevIOMuxIndex--;
								//reset its index to zero.
								iomuxesIndex.put(prevIOMux.getID(), 0);
								
							}
							else{
								return false;
							}
						}
					}
				}
				else{
					possibleValues.add(currentPad);
					validPadFound = true;
				}
			}
		}
		
		return true;	
	}

	/**
	 * Tries to increase the mux combination, updating the index of one of the muxes of this ComponentSolutionsManager according to the possible values each one of those have.  
	 * @return True if there is a possible new combination, false if not.
	 * @throws UserAbortedOperationException 
	 */
	private boolean increaseIOMuxCombination() throws UserAbortedOperationException{
		IOMux iomuxToCheck;

		// This works like an odometer whose last iomux is the fastest digit. With list sizes 2 and
		// 3, indexes (0,2) become (1,0). When every digit wraps back to 0, the method returns
		// false.
		for(int i=componentIOMuxes.size()-1 ; i>-1; i--){
			//check if user aborted operation
			if(designResolverListener!= null && designResolverListener.designResolveProcessCancelled()){
				throw new UserAbortedOperationException();
			}
			
			iomuxToCheck = componentIOMuxes.get(i);
			
			
			//if it's possible to scan more positions in this mux...
			if(iomuxHasMorePadPossitions(iomuxToCheck)){
				//advance to the next position.
				iomuxesIndex.put(iomuxToCheck.getID(), iomuxesIndex.get(iomuxToCheck.getID())+1);
				return true;
			}
			// if reached the end of the possible combination for this mux, reset its index and try with another mux.
			else{
				iomuxesIndex.put(iomuxToCheck.getID(), 0);
			}
		}
		
		return false;
	}
	
	/**
	 * Checks if there are more pad combinations to evaluate for the given IOMux.	
	 * @param iomux for which to check the possible pads. 
	 * @return true if there are more pad combinations to evaluate for the given IOMux.
	 */
	private boolean iomuxHasMorePadPossitions(IOMux iomux){
		
		List<String> possiblePads = iomuxesPossiblePads.get(iomux.getID());
		
		if(possiblePads == null)
			return false;
		
		if(iomuxesIndex.get(iomux.getID()) == null)
			return false;
		
		// This is true only when another pad follows the current index. Index 2 of a 3-pad list
		// has none.
		if(iomuxesIndex.get(iomux.getID()) < (possiblePads.size()-1) ){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Generates and returns a component solution from the information of current state of the counters (resources, iomux-templates, pads for involved iomuxes)
	 */
	private ComponentSolution buildCurrentSolution(){
		List<IOMuxSolution> iomuxSolutions = new LinkedList<IOMuxSolution>();
		
		for(IOMux iomux: componentIOMuxes){
			iomuxSolutions.add(new IOMuxSolution(iomux.getID(), getCurrentIOMuxPad(iomux), iomux.isLocked()));
		}
		
		// This is only reached after generateNextSolution has confirmed that a current resource
		// and a current template exist.
		return new ComponentSolution(component.getLabel(), getCurrentResource().getType(), getCurrentResource().getName(), getCurrentIOMuxTemplate().getID(), component.isResourceLocked(), component.isIOMuxTemplateLocked(), iomuxSolutions);
	}
}
