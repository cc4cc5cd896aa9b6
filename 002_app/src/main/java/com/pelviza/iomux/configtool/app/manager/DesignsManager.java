package com.pelviza.iomux.configtool.app.manager;

import com.pelviza.iomux.api.ConfigurationManager;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.exceptions.ParsingException;
import com.pelviza.iomux.api.exceptions.ResourcesNotParsedException;
import com.pelviza.iomux.api.exceptions.SaveDesignException;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.parts.DesignPart;

import java.io.File;
import java.util.HashMap;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.osgi.util.NLS;

/**
 * Keeps open designs and their tabs in the designs part stack. Paths are compared ignoring case,
 * so paths differing only in case count as one design.
 */
public class DesignsManager {

	private static final String DESIGN_URI_CONTRIBUTION = "bundleclass://com.pelviza.iomux.configtool.app/com.pelviza.iomux.configtool.app.parts.DesignPart";
	private static final String DESIGNS_HOLDER_PART = "com.pelviza.iomux.configtool.app.partstack.designsStack";

	private HashMap<Design, MPart> designs;
	private IEclipseContext eclipseContext;
	private MElementContainer<MUIElement> designsPartStack;

	/**
	 * Constructor which provides the Eclipse context.
	 *
	 * @param eclipseContext The Eclipse context.
	 */
	public DesignsManager(IEclipseContext eclipseContext) {
		this.eclipseContext = eclipseContext;
		// The designs part stack must already exist in the application model when this manager is
		// built; later calls use it without a null check.
		this.designsPartStack = (MElementContainer<MUIElement>)((EModelService)eclipseContext.get(EModelService.class))
				.find(DESIGNS_HOLDER_PART, (MApplication)eclipseContext.get(MApplication.class));
		this.designs = new HashMap<>();
	}

	/**
	 * Opens the design file from the given path. If the design is not open,
	 * it loads it and creates a new part.
	 * 
	 * @param designFile The design file.
	 * 
	 * @return {@code true} if the design was opened, {@code false} otherwise.
	 * 
	 * @throws ParsingException If an error occurs while parsing the design file.
	 * @throws ResourcesNotParsedException If the resources are not parsed.
	 * 
	 * @see #addDesign(Design)
	 */
	public boolean openDesign(File designFile) throws ParsingException, ResourcesNotParsedException {
		if (designFile == null || !designFile.isFile()) return false;
		Design design = null;
		// An open file is only selected again, not reloaded, so its current tab and state are
		// kept.
		if (!isDesignOpen(designFile)) {
			design = loadDesign(designFile);
			if (design == null) return false;
			addDesign(design);
		} else {
			design = getDesignFromPath(designFile.getAbsolutePath());
			if (design == null) return false;
		}
		// The tab is selected before the optional save, and a failed save still returns true: the
		// design stays open.
		setActiveDesign(design);
		// Save design immediately if requested after loading.
		if (design.getShouldSaveAfterLoad()) {
			try {
				design.saveDesign();
			} catch (SaveDesignException e) {
				IOMuxConfigToolAddon.openError(
						IOMuxConfigToolAddon.getBundleLocalization().getString("save_design.error.title"),
						NLS.bind(IOMuxConfigToolAddon.getBundleLocalization().getString("save_design.error.description"), e.getMessage()));
			}
		}
		return true;
	}

	/**
	 * Loads the design file from the given path.
	 * 
	 * @param designFile The design file.
	 * 
	 * @return The design loaded from the given file.
	 * 
	 * @throws ParsingException If an error occurs while parsing the design file.
	 * @throws ResourcesNotParsedException If the resources are not parsed.
	 */
	public Design loadDesign(File designFile) throws ParsingException, ResourcesNotParsedException {
		// A missing file or a missing ConfigurationManager in the context gives null rather than
		// an exception.
		if (designFile == null || !designFile.isFile()) return null;
		ConfigurationManager resourcesManager = (ConfigurationManager) eclipseContext.get(ConfigurationManager.class);
		if (resourcesManager == null) return null;
		// Loaded by absolute path, the same form isDesignOpen compares against.
		return resourcesManager.loadDesign(designFile.getAbsolutePath());
	}

	/**
	 * Adds the given design to the opened designs.
	 * 
	 * <p>If the design already exists, it does nothing.</p>
	 * 
	 * <p>If the design is not found and it is not {@code null}, it creates a
	 * design part and adds it to the designs part stack.</p>
	 * 
	 * <p>The design position is determined by the order in which this method
	 * is called.</p>
	 * 
	 * @param design The design to add.
	 * 
	 * @see #getActiveDesign()
	 * @see #setActiveDesign(Design)
	 */
	public void addDesign(Design design) {
		// A null design or one whose path is already open adds no part.
		if (design == null) return;
		// Check if the design already exists.
		for (Design existingDesign : this.designs.keySet())
			if (existingDesign.getPath().equalsIgnoreCase(design.getPath()))
				return;
		// Create the new part.
		MPart part = MBasicFactory.INSTANCE.createPart();
		// Configure the part.
		part.setCloseable(true);
		// The part is removed from the model when hidden, so closing a tab discards it instead of
		// keeping it hidden.
		part.getTags().add(EPartService.REMOVE_ON_HIDE_TAG);
		// getDesign matches parts by this id. Example: "/home/u/my design.xml" gives
		// "com.pelviza.iomux.configtool.app.parts.DesignPart./home/u/my_design.xml".
		part.setElementId(DesignPart.class.getName() + "." + design.getPath().replaceAll(" ", "_"));
		part.setLabel(design.getName());
		part.setTooltip(design.getPath());
		part.setIconURI("platform:/plugin/com.pelviza.iomux.configtool.app/resources/graphics/icon_16.png");
		// The part's object is created from this contribution; getActiveDesign and
		// getActiveDesignPart cast it to DesignPart.
		part.setContributionURI(DESIGN_URI_CONTRIBUTION);
		part.setToBeRendered(true);
		// Register the new part.
		this.designs.put(design, part);
		// Add the new part to the designs part stack holder.
		this.designsPartStack.getChildren().add(part);
	}

	/**
	 * Removes the given design from the opened designs.
	 * 
	 * @param design The design to remove.
	 * 
	 * @see #getActiveDesign()
	 * @see #setActiveDesign(Design)
	 */
	public void removeDesign(Design design) {
		if (design == null) return;
		// The part service hides the part (forced) only when the application has an active child
		// context; otherwise only the map entry is dropped.
		final IEclipseContext mainContext = ((MApplication) eclipseContext.get(MApplication.class)).getContext();
		IEclipseContext activeChild = mainContext.getActiveChild();
		for (Design existingDesign : designs.keySet()) {
			if (existingDesign.getPath().equalsIgnoreCase(design.getPath())) {
				if (activeChild != null)
					((EPartService) eclipseContext.get(EPartService.class)).hidePart(designs.get(existingDesign), true);
				designs.remove(existingDesign);
				return;
			}
		}
	}

	/**
	 * Returns the design which is associated to the given part.
	 * 
	 * @param part The design's part.
	 * 
	 * @return The design associated to the given part.
	 * 
	 * @see #getDesignPart(Design)
	 */
	public Design getDesign(MPart part) {
		// Matches by element id, so any part carrying the same id maps to the same design.
		if (part == null) return null;
		// Check which design has this part associated
		for (Design design : designs.keySet())
			if (designs.get(design).getElementId().equals(part.getElementId()))
				return design;
		return null;
	}

	/**
	 * Returns the part which is associated to the given design.
	 * 
	 * @param design The design to get the part from.
	 * 
	 * @return The design's part.
	 * 
	 * @see #getDesign(MPart)
	 */
	public MPart getDesignPart(Design design) {
		if (design == null) return null;
		// Check which design has this part associated
		for (Design existingDesign : designs.keySet())
			if (existingDesign.getPath().equalsIgnoreCase(design.getPath()))
				return designs.get(existingDesign);
		return null;
	}
	
	/**
	 * Returns the active design.
	 * 
	 * <p>If no designs are open, it returns {@code null}.
	 * 
	 * @return The currently active design or {@code null} if none.
	 */
	public Design getActiveDesign() {
		// The active design is the stack's selected tab; null while its part object has not been
		// created yet.
		MPart activeDesignPart = (MPart) designsPartStack.getSelectedElement();
		if (activeDesignPart != null && activeDesignPart.getObject() != null)
			return ((DesignPart) activeDesignPart.getObject()).getDesign();
		return null;
	}
	
	/**
	 * Returns the active design part.
	 * 
	 * <p>If no designs are open, it returns {@code null}.
	 * 
	 * @return The currently active design part or {@code null} if none.
	 */
	public DesignPart getActiveDesignPart() {
		MPart activeDesignPart = (MPart) designsPartStack.getSelectedElement();
		if (activeDesignPart != null && activeDesignPart.getObject() != null)
			return (DesignPart) activeDesignPart.getObject();
		return null;
	}

	/**
	 * Sets the active design that is being edited.
	 * 
	 * <p>For this method to be able to set the new design as the active one,
	 * the given object must already exist.</p>
	 * 
	 * <p>If the given object is {@code null} or it does not exist, it will
	 * do nothing.</p>
	 * 
	 * @param design The design to set as active.
	 * 
	 * @see #addDesign(Design)
	 * @see #getActiveDesign()
	 */
	public void setActiveDesign(Design design) {
		if (design == null) return;
		// Looked up by map key, unlike the other methods here, which match by path.
		MPart part = designs.get(design);
		if (part == null) return;
		designsPartStack.setSelectedElement(part);
	}

	/**
	 * Returns whether or not the given design file is being edited.
	 * 
	 * @param file The file to check.
	 * 
	 * @return {@code true} if the design is loaded, {@code false} otherwise.
	 */
	public boolean isDesignOpen(File file) {
		if (file == null) return false;
		if (designs.isEmpty()) return false;
		// Compares with the absolute path, so a relative file matches a design loaded through
		// loadDesign.
		for (Design design : designs.keySet())
			if (design.getPath().equalsIgnoreCase(file.getAbsolutePath()))
				return true;
		return false;
	}

	/**
	 * Returns the design that matches the given file path. If this file path
	 * does not match any design, it returns {@code null}.
	 * 
	 * @param filePath The design file path.
	 * 
	 * @return The design associated to the given path or {@code null} if no
	 *         such design exists.
	 */
	public Design getDesignFromPath(String filePath) {
		if (filePath == null) return null;
		if (designs.isEmpty()) return null;
		// Look for the open design with the given path.
		for (Design design : designs.keySet())
			if (design.getPath().equalsIgnoreCase(filePath))
				return design;
		return null;
	}

	/**
	 * Switches the given old design by the new design provided.
	 * 
	 * @param design The old design to replace.
	 * @param newDesign The new design that will replace the old one.
	 */
	public void switchDesign(Design design, Design newDesign) {
		// The existing tab is reused: its label, tooltip and element id are not changed here; only
		// its design and the map key are.
		MPart designPart = getDesignPart(design);
		if (designPart == null) return;
		((DesignPart) designPart.getObject()).setDesign(newDesign);
		// Update hash map.
		this.designs.remove(design);
		this.designs.put(newDesign, designPart);
	}
}
