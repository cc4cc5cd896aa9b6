package com.pelviza.iomux.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class contains the solution to the design represented by this class. It includes the list of
 * the different components solutions.
 *
 */
public class DesignSolution implements Cloneable{

    /** The design */
    private Design design;
    /** List of components solutions */
    private List<ComponentSolution> componentSolutions;

    /** Hash code seed */
    private static final int HASH_SEED = 23;

    /**
     * Class constructor. Creates a list of component solutions including one component solution per
     * component of the given design.
     *
     * @param design The whose solution is represented by thi sinstance.
     */
    public DesignSolution(Design design) {
        // The constructor always builds a fresh list, so `componentSolutions` is non-null right
        // after construction even when the design has no components.
        this.design = design;
        this.componentSolutions = new ArrayList<ComponentSolution>();
        if (design.hasComponents()) {
            for (Component component : design.getComponents()) {
                // Goes through addComponentSolution, so a solution equal to one already added (per
                // ComponentSolution.equals) is kept only once.
                addComponentSolution(new ComponentSolution(component));
            }
        }
    }

    /**
     * Set component solutions for this DesignSolution.
     *
     * @param componentSolutions new list of componentSolutions.
     */
    void setComponentsolutions(List<ComponentSolution> componentSolutions) {
        // Stores the given list itself, not a copy, so later changes to that list show up in this
        // instance.
        this.componentSolutions = componentSolutions;
    }

    /**
     * Adds a component solution into the list of component solutions contained in this design
     * solution, unless it's already in the list.
     *
     * @param componentSolution The component solution to be added in the list.
     */
    void addComponentSolution(ComponentSolution componentSolution) {
        // The list can be null after setComponentsolutions(null), so it is recreated here before
        // adding.
        if (componentSolutions == null) {
            componentSolutions = new ArrayList<ComponentSolution>();
        }
        // Duplicates are detected with ComponentSolution.equals, not by label.
        if (!componentSolutions.contains(componentSolution)) {
            componentSolutions.add(componentSolution);
        }
    }

    /**
     * Returns whether this design solution has added component solutions.
     *
     * @return {@code true} if the design solution has component solutions added, {@code false}
     *         otherwise.
     */
    public boolean hasComponentSolutions() {
        if (componentSolutions != null && componentSolutions.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether this design solution has the component solution with the given label.
     *
     * @param componentLabel The label of the component solution to search.
     *
     * @return {@code true} if the design solution has the component solution with the given label,
     *         {@code false} otherwise.
     */
    public boolean hasComponentSolution(String componentLabel) {
        if (!hasComponentSolutions()) {
            return false;
        }
        for (ComponentSolution componentSolution : componentSolutions) {
            // Labels match ignoring case and the first match wins; a solution with a null label
            // throws NullPointerException here, while a null argument simply never matches.
            if (componentSolution.getComponentLabel().equalsIgnoreCase(componentLabel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the list of components solutions.
     *
     * @return The list of components solutions, or {@code null} if there's any.
     */
    public List<ComponentSolution> getComponentSolutions() {
        // Returns the internal list itself, so changes made by callers change this design
        // solution.
        return componentSolutions;
    }

    /**
     * Returns the ComponentSolution of the component with the given label.
     *
     * @param componentLabel The label of the component whose solution is wanted.
     *
     * @return the ComponentSolution of the given component.
     */
    public ComponentSolution getComponentSolution(String componentLabel) {
        if (!hasComponentSolutions()) {
            return null;
        }
        for (ComponentSolution componentSolution : componentSolutions) {
            if (componentSolution.getComponentLabel().equalsIgnoreCase(componentLabel)) {
                return componentSolution;
            }
        }
        return null;
    }

    /**
     * Removes the component solution from the list of component solutions if found. 
     * 
     * @param componentSolution The component solution to remove.
     */
    void removeComponentSolution(ComponentSolution componentSolution) {
        if (componentSolution == null) {
            return;
        }
        // Removal is by label, so any solution whose label matches this one's ignoring case is
        // removed, even if it is a different object.
        removeComponentSolution(componentSolution.getComponentLabel());
    }

    /**
     * Removes the component solution with the given component label from the list of component 
     * solutions if found. 
     * 
     * @param componentLabel The component solution label to remove.
     */
    void removeComponentSolution(String componentLabel) {
        if(!hasComponentSolutions()) {
            return;
        }
        // Only the first solution whose label matches (ignoring case) is removed.
        for (ComponentSolution componentSolution : componentSolutions) {
            if (componentSolution.getComponentLabel().equalsIgnoreCase(componentLabel)) {
                componentSolutions.remove(componentSolution);
                // Returning right after the removal is required: continuing the for-each loop over
                // a modified ArrayList would throw ConcurrentModificationException.
                return;
            }
        }
    }
    
    /**
     * Removes all component solutions from the list of component solutions.
     */
    void clearComponentSolutions() {
        if(this.componentSolutions != null) {
            this.componentSolutions.clear();
        }
    }
    
    /**
     * Returns whether the design solution is valid.
     * 
     * @return {@code true} if it's valid, {@code false} otherwise.
     * 
     * @see #getDuplicatedPadsMap()
     * @see #getDuplicatedResources()
     */
    public boolean isSolutionValid() {
        // Short-circuits, so the resource check runs only when no pad is duplicated.
        if (hasDuplicatedPads() || hasDuplicatedResources()) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns whether the design solution has duplicated pads. 
     * 
     * @return {@code true} if the design solution has duplicated pads, {@code false} otherwise.
     * 
     * @see #getDuplicatedPadsMap()
     */
    public boolean hasDuplicatedPads() {
        if (!hasComponentSolutions()) {
            return false;
        }
        List<String> usedPads = getUsedPads();
        // Every pair of used pads is compared once, ignoring case, so "a" and "A" count as a
        // duplicate; cost grows with the square of the number of pads.
        for (int i = 0; i < usedPads.size(); i++) {
            for (int k = i + 1; k < usedPads.size(); k++) {
                if ((k != i) && usedPads.get(k).equalsIgnoreCase(usedPads.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the map containing the list of duplicated pads on the design solution.
     *
     * @return The map containing the list of duplicated pads and their corresponding
     *         components that have them.
     */
    public Map<String, List<Component>> getDuplicatedPadsMap() {
        Map<String, List<Component>> duplicatedPads = new HashMap<String, List<Component>>();
        if (!hasComponentSolutions()) {
            return duplicatedPads;
        }
        // Pads are grouped by exact string here, so pads that differ only in case end up in
        // separate entries.
        Map<String, List<Component>> usedComponentsPerPad = getUsedComponentsPerPad();
        for (Map.Entry<String, List<Component>> entry : usedComponentsPerPad.entrySet()) {
            if (entry.getValue().size() > 1) {
                duplicatedPads.put(entry.getKey(), entry.getValue());
            }
        }
        return duplicatedPads;
    }
    
    /**
     * Returns whether the design solution has duplicated resources. 
     * 
     * @return {@code true} if the design solution has duplicated resources, {@code false} 
     * otherwise.
     * 
     * @see #getDuplicatedResources()
     */
    public boolean hasDuplicatedResources() {
        if (!hasComponentSolutions()) {
            return false;
        }
        List<ComponentResource> usedResources = getUsedResources();
        for (int i = 0; i < usedResources.size(); i++) {
            for (int k = i+1; k < usedResources.size(); k++) {
                // Two resources are duplicates when both type and name match ignoring case.
                if ((k != i) && 
                        (usedResources.get(k).getType().equalsIgnoreCase(
                                usedResources.get(i).getType())) && 
                        (usedResources.get(k).getName().equalsIgnoreCase(
                                usedResources.get(i).getName()))) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns the list of duplicated resources on the design solution.
     * 
     * @return the list of duplicated {@code ComponentResource} contained in the design solution, 
     * or an empty list if there is any.
     */
    public List<ComponentResource> getDuplicatedResources() {
        List<ComponentResource> duplicatedResources = new ArrayList<ComponentResource>();
        if(!hasComponentSolutions()) {
            return duplicatedResources;
        }
        List<ComponentResource> usedResources = getUsedResources();
        for (int i = 0; i < usedResources.size(); i++) {
            // A resource is added once for every earlier resource it matches: with three equal
            // resources, the one at index 1 is added once and the one at index 2 twice, so the
            // list holds 3 entries.
            for (int k = i + 1; k < usedResources.size(); k++) {
                if ((k != i) && (usedResources.get(k).getType().equalsIgnoreCase(
                        usedResources.get(i).getType())) &&
                        (usedResources.get(k).getName().equalsIgnoreCase(
                                usedResources.get(i).getName()))) {
                    duplicatedResources.add(usedResources.get(k));
                }
            }
        }
        return duplicatedResources;
    }
    
    /**
     * Returns the list of pads used in the design solution.
     *
     * @return The list of used pads, or an empty list if there's any.
     */
    public List<String> getUsedPads() {
        List<String> usedPads = new ArrayList<String>();
        if (!hasComponentSolutions()) {
            return usedPads;
        }
        List<String> componentPads;

        for (ComponentSolution componentSolution : componentSolutions) {
            componentPads = componentSolution.getUsedPads();
            if (componentPads != null && componentPads.size() > 0) {
                // Pads are concatenated without removing repeats, because hasDuplicatedPads relies
                // on seeing every repeat.
                usedPads.addAll(componentPads);
            }
        }
        return usedPads;
    }

    /**
     * Returns the map containing the list of components related to the used pads in the design
     * solution.
     *
     * @return The map containing the list of used pads and the corresponding components that use
     *         them, or an empty map if there's any.
     */
    public Map<String, List<Component>> getUsedComponentsPerPad() {
        Map<String, List<Component>> usedComponentsPerPad = new HashMap<String, List<Component>>();
        if (!hasComponentSolutions()) {
            return usedComponentsPerPad;
        }

        List<String> componentPads;
        
        for (ComponentSolution componentSolution : componentSolutions) {
            componentPads = componentSolution.getUsedPads();
            if (componentPads == null || componentPads.size() == 0) {
                continue;
            }
            for (String componentPad : componentPads) {
                // A component that lists the same pad twice appears twice in that pad's list,
                // which makes the pad count as duplicated.
                if (usedComponentsPerPad.containsKey(componentPad)) {
                    usedComponentsPerPad.get(componentPad).add(
                            design.getComponent(componentSolution.getComponentLabel()));
                } else {
                    List<Component> componentList = new ArrayList<Component>();
                    componentList.add(design.getComponent(componentSolution.getComponentLabel()));
                    usedComponentsPerPad.put(componentPad, componentList);
                }
            }
        }
        return usedComponentsPerPad;
    }

    /**
     * Returns the list of the locked pads on the design solution.
     *
     * @return The list of locked pads, or an empty list if there's any.
     */
    public List<String> getLockedPads() {
        List<String> lockedPads = new ArrayList<String>();
        if (!hasComponentSolutions()) {
            return lockedPads;
        }
        Component component;
        for (ComponentSolution componentSolution : componentSolutions) {
            component = this.design.getComponent(componentSolution.getComponentLabel());
            if (component == null) {
                continue;
            }
            for (IOMux iomux : component.getActiveIOMuxes()) {
                if (iomux.isLocked()) {
                    // Only active IOMuxes marked as locked contribute a pad; solutions whose label
                    // has no component in the design are skipped.
                    lockedPads.add(componentSolution.getPad(iomux));
                }
            }
        }
        return lockedPads;
    }

    /**
     * Returns the list of the resources used in this design solution.
     *
     * @return The list of used resources, or an empty list if there's any.
     */
    public List<ComponentResource> getUsedResources() {
        List<ComponentResource> usedResources = new ArrayList<ComponentResource>();
        if (!hasComponentSolutions()) {
            return usedResources;
        }
        ComponentResource resource;
        for (ComponentSolution componentSolution : componentSolutions) {
            // Solutions without both a resource name and a type are skipped; resources the design
            // cannot resolve are also left out, and repeats are kept for the duplicate checks.
            if (componentSolution.getResourceName() == null || componentSolution.getResourceType() 
                    == null) {
                continue;
            }
            resource = this.design.getComponentResource(componentSolution.getResourceName(), 
                    componentSolution.getResourceType());
            if (resource != null) {
                usedResources.add(resource);
            }
        }
        return usedResources;
    }

    /**
     * Returns the list of the locked resources on the design solution.
     *
     * @return The list of locked resources, or an empty list if there's any.
     */
    public List<ComponentResource> getLockedResources() {
        List<ComponentResource> lockedResources = new ArrayList<ComponentResource>();
        if (!hasComponentSolutions()) {
            return lockedResources;
        }
        ComponentResource resource;
        Component component;
        for (ComponentSolution componentSolution : componentSolutions) {
            if (componentSolution.getResourceName() == null || componentSolution.getResourceType() 
                    == null) {
                continue;
            }
            component = this.design.getComponent(componentSolution.getComponentLabel());
            if (component == null) {
                continue;
            }
            // The solution's resource name and type only act as a filter; the resource reported is
            // the component's associated resource, and only when the component marks it locked.
            resource = component.getAssociatedResource();
            if ((resource != null) && component.isResourceLocked()) {
                lockedResources.add(resource);
            }
        }
        return lockedResources;
    }

    /**
     * Fixes the order of the list of ComponentSolution following the order of the list of 
     * Components that must be contained in the associated Design.
     * <p>
     * In case the Design associated to this DesignSolution contains components, the list of
     * ComponentSolutions of this DesignSolution will be reordered following the order of the list
     * of Components of the Design.
     * <p>
     * If the Design associated to this DesignSolution does not have components the method will
     * return the DesignSolution instance preserving the object void
     * 
     * @return the same instance but preserving the correct order of the list of ComponentSolutions
     */
    DesignSolution fixComponentsOrder() {
        if (!design.hasComponents()) {
            return this;
        }

        ComponentSolution componentSolution;
        int index = 0;

        // Components are handled in design order, so when a component is processed, positions 0
        // to index-1 already hold the earlier components' solutions.
        for (Component component : design.getComponents()) {
            componentSolution = getComponentSolution(component.getLabel());
            if (componentSolution == null) {
                continue;
            }
            removeComponentSolution(componentSolution);
            // The index counts the solutions already placed, so it never exceeds the list size.
            componentSolutions.add(index++, componentSolution);
        }
        return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Design solution:\n");
        sb.append("----------------------------------------\n");
        if (hasComponentSolutions()) {
            for (ComponentSolution componentSolution : componentSolutions) {
                sb.append(componentSolution + "\n");
            }
        } else {
            sb.append("No component solutions added\n");
        }
        return sb.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DesignSolution)) {
            return false;
        }
        DesignSolution designSolution = (DesignSolution) o;
        List<ComponentSolution> componentsToCompare = designSolution.getComponentSolutions();
        // Two null lists, or two empty lists, are equal.
        if ((this.componentSolutions == null && componentsToCompare == null) || 
                (this.componentSolutions.size() == 0 && componentsToCompare.size() == 0)) {
            return true;
        }
        if (this.componentSolutions.size() != componentsToCompare.size()) {
            return false;
        }
        boolean equals = false;
        // The comparison ignores order: each solution here must match some solution in the other
        // list, and the two lists must have the same size.
        for (ComponentSolution componentSolution : this.componentSolutions) {
            equals = false;
            for (ComponentSolution sol : designSolution.getComponentSolutions()) {
                if (sol != null && componentSolution.equals(sol)) {
                    equals = true;
                    break;
                }
            }
            if (!equals) {
                return false;
            }
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Order-independent sum from seed 23: a single solution with hash 5 gives 23 + 5 = 28.
        int result = HASH_SEED;
        if (hasComponentSolutions()) {
            for (ComponentSolution solution : componentSolutions) {
                result += solution.hashCode();
            }
        }
        return result;
    }

    /**
     * Returns a copy of the object, performing a deep copy and returning it as a Design Solution.
     * 
     * @return the clone copy of the object.
     * @throws CloneNotSupportedException If cloning is not supported.
     */
    DesignSolution cloneDesignSolution() throws CloneNotSupportedException {

        // Object.clone copies the fields shallowly, so the clone shares the same design, and until
        // it is replaced below, the same list.
        DesignSolution clonedSolution = (DesignSolution) this.clone();

        if (this.hasComponentSolutions()) {
            List<ComponentSolution> clonedComponentSolutions = new ArrayList<ComponentSolution>();
            for (ComponentSolution componentSolution : this.componentSolutions) {
                // Each component solution is copied with cloneComponentSolution, so the clone's
                // list and its elements are separate from this instance's.
                clonedComponentSolutions.add(componentSolution.cloneComponentSolution());
            }

            clonedSolution.setComponentsolutions(clonedComponentSolutions);
            return clonedSolution;
        }

        // With no component solutions, the clone gets its own empty list, or null if this one is
        // null.
        if (this.componentSolutions != null) {
            clonedSolution.setComponentsolutions(new ArrayList<ComponentSolution>());
        }
        return clonedSolution;

    }
}
