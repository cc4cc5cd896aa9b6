package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.configtool.app.utils.ComponentsTreeViewController;

import javafx.css.PseudoClass;
import javafx.fxml.FXML;

/**
 * Base for the design contents pages. The design and pads table collaborators are optional and
 * checked for null before use.
 */
public abstract class AbstractContentsController {

	// Variables.
	protected DesignController designController;
	protected PadsTableController padsTableController;
	protected ComponentsTreeViewController componentsTreeViewController;
	
	// PseudoClasses for rendering.
	protected final PseudoClass errorClass = PseudoClass.getPseudoClass("error");
	
	/**
	 * Initializes the controller.
	 */
	@FXML
	public abstract void initialize();
	
	/**
	 * Validates the contents of this controller.
	 * 
	 * @return {@code true} if the contents are valid, {@code false} otherwise.
	 */
	protected abstract boolean validateContentsPage();
	
	/**
	 * Sets the given design controller for this controller.
	 * 
	 * @param designController The design controller to be set.
	 */
	public void setDesignController(DesignController designController) {
		this.designController = designController;
	}
	
	/**
	 * Called when the contents of this controller become visible.
	 */
	public void contentsBecomeVisible() {
		// Clears the previous page's error before revalidating, so only this page's message
		// remains.
		setError("");
		validateContentsPage();
	}

	/**
	 * Sets this design as dirty.
	 */
	protected void setDesignDirty() {
		if (designController != null)
			designController.setDesignDirty();
	}
	
	/**
	 * Sets the given message as error to the design page of this controller.
	 * 
	 * @param message The message to set as error.
	 */	
	protected void setError(String message) {
		if (designController != null)
			designController.setError(message);
	}

	/**
	 * Returns whether there are errors on the application or not.
	 * 
	 * @return {@code true} if there are errors on the application, {@code false} 
	 *         otherwise.
	 */
	public boolean hasErrors() {
		// Runs validation again on every call instead of caching a result.
		return !validateContentsPage();
	}
	
	/**
	 * Sets the given {@code ComponentsTreeViewController} to this controller.
	 * 
	 * @param componentsTreeViewController The {@code ComponentsTreeViewController} 
	 *                                     to be set.
	 */
	public void setComponentsTreeViewController(
			ComponentsTreeViewController componentsTreeViewController) {
		this.componentsTreeViewController = componentsTreeViewController;
	}
	
	/**
	 * Sets the given pads table controller for this controller.
	 * 
	 * @param padsTableController The pads table controller to be set.
	 */
	public void setPadsTableController(PadsTableController padsTableController) {
		this.padsTableController = padsTableController;
	}
	
	/**
	 * Refreshes the components TreeView and all its children.
	 * 
	 * @param component The component to refresh.
	 */
	protected void refreshDesign(Component component) {
		// Unlike the other collaborators, the tree view controller is never null-checked, so it
		// must be set before this is called.
		if (component != null)
			componentsTreeViewController.refreshChildren(component);
		componentsTreeViewController.refresh();
		// Settings and pads table are refreshed before the design is marked dirty.
		refreshSettings();
		refreshPadsTable();
		setDesignDirty();
	}

	/**
	 * Refreshes the settings page.
	 */
	private void refreshSettings() {
		if (designController == null) return;
		designController.refreshSettings();
	}
	
	/**
	 * Refreshes the pads table. Any modification made to a component's 
	 * function should call this method.
	 */
	protected void refreshPadsTable() {
		if (padsTableController == null) return;
		padsTableController.refreshPadsTable();
	}
}
