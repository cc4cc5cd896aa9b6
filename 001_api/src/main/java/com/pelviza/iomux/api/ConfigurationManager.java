package com.pelviza.iomux.api;

import com.pelviza.iomux.api.exceptions.InvalidNameException;
import com.pelviza.iomux.api.exceptions.InvalidResourcesPathException;
import com.pelviza.iomux.api.exceptions.ParsingException;
import com.pelviza.iomux.api.exceptions.ResourcesNotParsedException;
import com.pelviza.iomux.api.listeners.InvalidDesignSolverListener;
import com.pelviza.iomux.api.listeners.ResourcesParseListener;
import com.pelviza.iomux.api.models.DesignLayout;
import com.pelviza.iomux.api.models.DesignOutputType;

import java.io.File;
import java.util.List;

/**
 * Entry point of the API: parses the resources and creates, loads and converts designs.
 * 
 * @see ResourcesManager
 * @see Design
 */
public class ConfigurationManager {

	// Variables.
	private ResourcesManager resourcesManager;
	private InvalidDesignSolverListener invalidDesignSolverListener;

	/**
	 * Class constructor. Instantiates a new {@code ConfigurationManager} for the given resources path.
	 * 
	 * @param resourcesPath The path of the resources directory.
	 * 
	 * @throws InvalidResourcesPathException if {@code resourcesPath} is invalid or does not exist.
	 */
	public ConfigurationManager(String resourcesPath) throws InvalidResourcesPathException {
		resourcesManager = new ResourcesManager(resourcesPath);
	}

	/**
	 * Sets the listener that decides whether an invalid design is fixed when it is loaded.
	 * 
	 * @param invalidDesignSolverListener The invalid design solver listener.
	 */
	public void setInvalidDesignSolverListener(InvalidDesignSolverListener invalidDesignSolverListener) {
		this.invalidDesignSolverListener = invalidDesignSolverListener;
	}

	/**
	 * Parses the resources, reporting the progress and the errors to the given listener.
	 * 
	 * @param listener The resources parse listener.
	 */
	public void parseResources(ResourcesParseListener listener) {
		resourcesManager.clearAll();
		try {
			new ResourcesParser(resourcesManager, listener).startParsing();
		} catch (RuntimeException e) {
			// Malformed resources may fail outside the parser checks; report them as parsing errors.
			listener.parsingError("Error parsing resources: " + e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the resources manager.
	 * 
	 * @return The resources manager.
	 * 
	 * @throws ResourcesNotParsedException if the resources are not parsed.
	 */
	public ResourcesManager getResourcesManager() throws ResourcesNotParsedException {
		if (!resourcesManager.areResourcesParsed())
			throw new ResourcesNotParsedException("Resources are not parsed"); //$NON-NLS-1$
		return resourcesManager;
	}

	/**
	 * Creates a new empty design.
	 * 
	 * @param name The name of the design.
	 * @param path The path of the design file.
	 * @param layout The design layout.
	 * @param platform The platform of the design.
	 * @param variant The platform variant of the design.
	 * @param compatiblePlatforms The compatible platforms of the design, may be {@code null}.
	 * 
	 * @return The new design.
	 * 
	 * @throws InvalidNameException if the name is empty.
	 * @throws ResourcesNotParsedException if the resources are not parsed.
	 */
	public Design newEmptyDesign(String name, String path, DesignLayout layout, Platform platform, PlatformVariant variant,
			List<Platform> compatiblePlatforms) throws InvalidNameException, ResourcesNotParsedException {
		checkDesignName(name);
		Design design = new Design(name, path, layout, platform, variant, getResourcesManager());
		if (compatiblePlatforms != null)
			design.setCompatiblePlatforms(compatiblePlatforms);
		return design;
	}

	/**
	 * Creates a new design with the content of the given template.
	 * 
	 * @param name The name of the design.
	 * @param path The path of the design file.
	 * @param template The template of the design.
	 * @param platform The platform of the design.
	 * @param variant The platform variant of the design.
	 * @param compatiblePlatforms The compatible platforms of the design, may be {@code null}.
	 * 
	 * @return The new design.
	 * 
	 * @throws InvalidNameException if the name is empty.
	 * @throws ResourcesNotParsedException if the resources are not parsed.
	 * @throws ParsingException if the template cannot be parsed.
	 */
	public Design newTemplateBasedDesign(String name, String path, Template template, Platform platform, PlatformVariant variant,
			List<Platform> compatiblePlatforms) throws InvalidNameException, ResourcesNotParsedException, ParsingException {
		checkDesignName(name);
		Design design = new TemplateParser(template.getPath(), getResourcesManager(), platform, variant, compatiblePlatforms).parse();
		if (design == null)
			throw new ParsingException("Template '" + template.getName() + "' cannot be parsed."); //$NON-NLS-1$ //$NON-NLS-2$
		design.setName(name);
		design.setPath(path);
		design.setBaseTemplate(template);
		design.associateDependences();
		design.applyDependences();
		return design;
	}

	/**
	 * Loads the design of the given file.
	 * 
	 * @param path The path of the design file.
	 * 
	 * @return The loaded design, {@code null} if the design is invalid and it should not be fixed.
	 * 
	 * @throws ParsingException if the design file cannot be parsed.
	 * @throws ResourcesNotParsedException if the resources are not parsed.
	 */
	public Design loadDesign(String path) throws ParsingException, ResourcesNotParsedException {
		Design design = new DesignParser(path, getResourcesManager(), invalidDesignSolverListener).parse();
		if (design != null) {
			design.associateDependences();
			design.applyDependences();
		}
		return design;
	}

	/**
	 * Creates a copy of the given design for another platform.
	 * 
	 * @param design The design to copy.
	 * @param layout The layout of the design.
	 * @param platform The platform of the new design.
	 * @param variant The platform variant of the new design.
	 * @param solveInvalidDesign {@code true} to pass the invalid parts of the copy to the invalid design 
	 *                           solver listener, {@code false} to drop them silently.
	 * @param compatiblePlatforms The compatible platforms of the new design, may be {@code null}.
	 * 
	 * @return The new design, {@code null} if it is invalid and it should not be fixed.
	 * 
	 * @throws Exception if the design cannot be copied.
	 */
	public Design newEquivalentDesign(Design design, DesignLayout layout, Platform platform, PlatformVariant variant,
			boolean solveInvalidDesign, List<Platform> compatiblePlatforms) throws Exception {
		// Write the design and parse it again for the new platform.
		File tmpFile = File.createTempFile("design", DesignOutputType.XML.getExtension()); //$NON-NLS-1$
		try {
			design.saveDesign(tmpFile, DesignOutputType.XML);
			Design newDesign = new AbstractDesignParser(tmpFile.getAbsolutePath(), getResourcesManager(),
					solveInvalidDesign ? invalidDesignSolverListener : null, compatiblePlatforms) {
				@Override
				protected String getRootTag() {
					return "design"; //$NON-NLS-1$
				}

				@Override
				protected Platform getTargetPlatform() {
					return platform;
				}

				@Override
				protected PlatformVariant getTargetPlatformVariant() {
					return variant;
				}

				@Override
				protected DesignLayout getTargetDesignLayout() {
					return layout;
				}
			}.parse();
			if (newDesign == null)
				return null;
			newDesign.setPath(design.getPath());
			newDesign.associateDependences();
			newDesign.applyDependences();
			return newDesign;
		} finally {
			tmpFile.delete();
		}
	}

	/**
	 * Checks that the given design name is not empty.
	 * 
	 * @param name The design name.
	 * 
	 * @throws InvalidNameException if the name is empty.
	 */
	private void checkDesignName(String name) throws InvalidNameException {
		if (name == null || name.trim().isEmpty())
			throw new InvalidNameException("Design name cannot be empty.", name); //$NON-NLS-1$
	}
}
