package com.pelviza.iomux.configtool.app.parts;

import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.exceptions.SaveDesignException;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.view.DesignController;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.osgi.util.NLS;

/**
 * This is the <code>DesignPart</code> of the IOMux. It contains the {@link DesignController} of an open design.
 */
public class DesignPart {
	
	/** The <code>DesignPart</code> ID. */
	public static final String ID = "com.pelviza.iomux.configtool.app.parts.DesignPart";
	
	/** The <code>DesignPart</code> FXML file for the layout. */
	private static final String FXML_DESIGN_LAYOUT = "/com/pelviza/iomux/configtool/app/view/DesignLayout.fxml";
	
	private Design design;
	
	private DesignController designController;
	
	/**
	 * Field injection happens after the constructor runs, so dirty cannot be used inside the
	 * constructor.
	 */
	@Inject
	private MDirtyable dirty;
	
	private MPart designViewPart;
	
	/**
	 * Creates a new <code>DesignPart</code>.
	 * 
	 * @param parent - The parent <code>BorderPane</code> of the part.
	 * @param dvPart - The model part.
	 */
	@Inject
	public DesignPart(BorderPane parent, MPart dvPart) {
		this.designViewPart = dvPart;
		// The design is looked up by its model part before the layout loads, so the controller can
		// reach it through setDesignPart.
		design = IOMuxConfigToolAddon.getDesignsManager().getDesign(dvPart);
		// Load the design layout.
		FXMLLoader designLoader = new FXMLLoader(getClass().getResource(FXML_DESIGN_LAYOUT));
		// Resources must be set before load() so that localized keys in the FXML can be resolved.
		designLoader.setResources(IOMuxConfigToolAddon.getBundleLocalization());
		try {
			// Set the layout as CENTER of the parent.
			parent.setCenter((Node) designLoader.load());
			// Get the controller of the current design tab and set the model part.
			designController = (DesignController) designLoader.getController();
			designController.setDesignPart(this);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/* (non java-doc)
	 * @see org.eclipse.e4.ui.di.Focus
	 */
	@Focus
	public void setFocus() {
		// This relies on the layout having loaded in the constructor; otherwise designController
		// is null.
		designController.requestFocus();
	}
	
	/* (non java-doc)
	 * @see org.eclipse.e4.ui.di.Persist
	 */
	@Persist
	public void save() {
		try {
			// Set the current version and save the design.
			design.setVersion(IOMuxConfigToolAddon.getVersion());
			design.saveDesign();
			// The dirty flag is cleared only after a successful save. If saving fails, the part
			// stays dirty.
			dirty.setDirty(false);
		} catch (SaveDesignException e) {
			// Error launching dialog.
			IOMuxConfigToolAddon.openError(IOMuxConfigToolAddon.getBundleLocalization().getString("save_design.error.title"), NLS.bind(IOMuxConfigToolAddon.getBundleLocalization().getString("save_design.error.description"), e.getMessage()));
		}
	}
	
	public boolean isDirty() {
		return dirty.isDirty();
	}
	
	public void setDirty(boolean dirty) {
		this.dirty.setDirty(dirty);
	}
	
	public Design getDesign() {
		return design;
	}
	
	public void setDesign(Design design) {
		this.design = design;
	}
	
	public DesignController getDesignController() {
		return designController;
	}
	
	@PreDestroy
	public void onClose() {
		// Closing the part unregisters its design from the designs manager.
		IOMuxConfigToolAddon.getDesignsManager().removeDesign(design);
	}

}
