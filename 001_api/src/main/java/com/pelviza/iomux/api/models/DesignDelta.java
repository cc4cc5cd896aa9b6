package com.pelviza.iomux.api.models;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentSolution;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.DesignSolution;
import com.pelviza.iomux.api.IOMux;
import com.pelviza.iomux.api.IOMuxSolution;

import java.util.ArrayList;

/**
 * Compares a Design with a DesignSolution and keeps one ComponentDelta for each component whose
 * resource, template or IOMux pads differ.
 */
public class DesignDelta {

	// Variables.
	private Design design;
	/**
	 * Stays null until generateDeltas runs, so getComponentDeltas can return null.
	 */
	private ArrayList<ComponentDelta> componentDeltas;

	/**
	 * Class constructor.
	 * 
	 * @param design
	 *            The {@code Design} from which the delta has been generated.
	 */
	public DesignDelta(Design design) {
		this.design = design;
	}

	/**
	 * Generates the deltas between the components in the loaded design and the
	 * ones in the solution.
	 * 
	 * @param designSolution
	 *            The {@code DesignSolution} with the suggested components and
	 *            their IOMux configuration.
	 */
	public void generateDeltas(DesignSolution designSolution) {
		// Each call starts a new list, so deltas from an earlier solution are dropped, not merged.
		componentDeltas = new ArrayList<ComponentDelta>();
		for (Component component : design.getComponents()) {
			boolean componentChanged = false;
			ComponentDelta componentDelta = new ComponentDelta(component);
			ComponentSolution componentSolution = designSolution
					.getComponentSolution(component.getLabel());
			// A component whose label has no solution produces no delta and never counts as
			// changed.
			if (componentSolution == null) {
				// Components without a solution are skipped.
				continue;
			}
			// First check if there is a change in the resource.
			if (!component.getAssociatedResource().getName()
					.equalsIgnoreCase(componentSolution.getResourceName())) {
				// Resource names compare ignoring case. Once they differ, the template and every
				// IOMux with a pad are recorded even when the solution holds the same values.
				componentChanged = true;
				// Add the change in the resource for this component.
				componentDelta.addComponentChange(new ComponentChange(
						ComponentChangeType.RESOURCE, component
								.getAssociatedResource().getName(),
						componentSolution.getResourceName()));
				// Add the change in the template for this component.
				componentDelta.addComponentChange(new ComponentChange(
						ComponentChangeType.TEMPLATE, component
								.getActiveIOMuxTemplate().getID(),
						componentSolution.getIOMuxTemplateID()));
				// Loop through all the active IOMuxes to add the changes.
				for (IOMux iomux : component.getActiveIOMuxes()) {
					// IOMuxes without a pad are left out of every comparison.
					if (iomux.getPad() == null) {
						continue;
					}
					// The solution is looked up by IOMux ID, so it needs an entry for each active
					// IOMux that has a pad.
					IOMuxSolution iomuxSolution = componentSolution
							.getIOMuxSolution(iomux.getID());
					componentDelta.addComponentChange(new IOMuxChange(iomux,
							iomux.getPad(), iomuxSolution.getPad()));
				}
			} else {
				// Check if there is a change in the template.
				if (!component.getActiveIOMuxTemplate().getID()
						.equals(componentSolution.getIOMuxTemplateID())) {
					// Template IDs compare exactly, unlike resource names. A different template
					// records every IOMux with a pad, changed or not.
					componentChanged = true;
					// Add the change in the template for this component.
					componentDelta.addComponentChange(new ComponentChange(
							ComponentChangeType.TEMPLATE, component
									.getActiveIOMuxTemplate().getID(),
							componentSolution.getIOMuxTemplateID()));
					// Loop through all the active IOMuxes to add the changes.
					for (IOMux iomux : component.getActiveIOMuxes()) {
						if (iomux.getPad() == null) {
							continue;
						}
						IOMuxSolution iomuxSolution = componentSolution
								.getIOMuxSolution(iomux.getID());
						componentDelta.addComponentChange(new IOMuxChange(
								iomux, iomux.getPad(), iomuxSolution.getPad()));
					}
				} else {
					// Resource and template are the same, check if there
					// is a change in any of the iomuxes.
					for (IOMux iomux : component.getActiveIOMuxes()) {
						if (iomux.getPad() == null) {
							continue;
						}
						IOMuxSolution iomuxSolution = componentSolution
								.getIOMuxSolution(iomux.getID());
						// Pads compare ignoring case, so "A1" against "a1" is no change.
						if (!iomux.getPad().equalsIgnoreCase(
								iomuxSolution.getPad())) {
							componentDelta.addComponentChange(new IOMuxChange(
									iomux, iomux.getPad(), iomuxSolution
											.getPad()));
							componentChanged = true;
						}
					}
				}
			}
			// Only components with at least one recorded change are kept, in the order of
			// design.getComponents().
			if (componentChanged) {
				componentDeltas.add(componentDelta);
			}
		}
	}

	/**
	 * Indicates if this {@code DesignDelta} has {@code ComponentDelta}s related
	 * to it.
	 * 
	 * @return {@code true} if it has, {@code false} otherwise.
	 */
	public boolean hasComponentDeltas() {
		if (componentDeltas != null && componentDeltas.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the list of {@code ComponentDelta} objects of this
	 * {@code DesignDelta}.
	 * 
	 * @return This {@code DesignDelta} list of {@code ComponentDelta} objects.
	 */
	public ArrayList<ComponentDelta> getComponentDeltas() {
		return componentDeltas;
	}

	/**
	 * Returns the {@code String} that represents this {@code DesignDelta}.
	 * 
	 * @return The {@code String} that represents this {@code DesignDelta}.
	 */
	@Override
	public String toString() {
		// Also covers the case where generateDeltas was never called.
		if (!hasComponentDeltas()) {
			return String.format(
					"No changes between the '%s' design and the solution",
					design.getName());
		}
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("Design delta for '%s' (%s):\n",
				design.getName(), design.getPath()));
		for (ComponentDelta componentDelta : componentDeltas) {
			sb.append(String.format("%s\n", componentDelta.toString()));
		}
		return sb.toString();
	}
}
