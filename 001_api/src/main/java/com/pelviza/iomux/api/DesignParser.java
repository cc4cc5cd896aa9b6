package com.pelviza.iomux.api;

import com.pelviza.iomux.api.listeners.InvalidDesignSolverListener;

/**
 * Class which is able to read a design file and obtain the components of the
 * design.
 */
class DesignParser extends AbstractDesignParser {

	// Constructors.

	/**
	 * Constructor. Calls to super class with common values.
	 * 
	 * @param filePath Path of the design file.
	 * @param resourcesManager Resources manager instance.
	 */
	DesignParser(String filePath, ResourcesManager resourcesManager) {
		// Passes null as the invalid-design listener, so only the file path and resources manager
		// are given to the parent.
		super(filePath, resourcesManager, null);
	}

	/**
	 * Constructor. Calls to super class with common values.
	 * 
	 * @param filePath Path of the design file.
	 * @param resourcesManager Resources manager instance.
	 * @param invalidDesignSolverListener validator listener that informs 
	 * 			about invalid designs.
	 */
	DesignParser(String filePath, ResourcesManager resourcesManager, InvalidDesignSolverListener invalidDesignSolverListener) {
		// Goes through the four-argument parent constructor, with null as the last argument.
		super(filePath, resourcesManager, invalidDesignSolverListener, null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.api.AbstractDesignParser#getRootTag()
	 */
	@Override
	protected String getRootTag() {
		// Name of the root element this parser accepts.
		return "design";
	}

	@Override
	protected Platform getTargetPlatform() {
		return null;
	}

	@Override
	protected PlatformVariant getTargetPlatformVariant() {
		return null;
	}
}
