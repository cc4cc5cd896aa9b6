package com.pelviza.iomux.api.models;

/**
 * Enum containing the different types of change a component can suffer when a design is resolved.
 * 
 * <ol>
 *  <li>RESOURCE: The associated resource of the component changes.</li>
 *  <li>TEMPLATE: The active IOMux template of the component changes.</li>
 *  <li>IOMUX: The configuration (pad) of one of the component IOMuxes changes.</li>
 * </ol>
 * 
 */
public enum ComponentChangeType {
    /** The associated resource of the component changes. */
    RESOURCE,
    /** The active IOMux template of the component changes. */
    TEMPLATE,
    /** The configuration (pad) of one of the component IOMuxes changes. */
    IOMUX
}
