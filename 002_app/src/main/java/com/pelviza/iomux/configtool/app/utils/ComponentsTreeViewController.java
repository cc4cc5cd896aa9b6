package com.pelviza.iomux.configtool.app.utils;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.IOMux;
import com.pelviza.iomux.api.ReservedPad;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.listeners.IComponentsTreeViewSelectionChangedListener;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;

/**
 * Class to handle a {@code TreeView} which shows the design components
 * information in a treeview layout.
 */
public class ComponentsTreeViewController extends AbstractTreeViewController {

	/**
	 * These fields are separate from the same-named base class fields. The property getters and
	 * selectionChanged use only these.
	 */
	private IComponentsTreeViewSelectionChangedListener selectionListener;
	private BooleanProperty componentSelected = new SimpleBooleanProperty(false);
	private BooleanProperty componentSelectedIsLast = new SimpleBooleanProperty(true);
	private BooleanProperty componentSelectedIsFirst = new SimpleBooleanProperty(true);

	/**
	 * Constructor.
	 * 
	 * @param treeView {@code TreeView} to handle with this controller.
	 * @param selectionListener {@link IComponentsTreeViewSelectionChangedListener} with which to notify selection events.
	 */
	public ComponentsTreeViewController(TreeView<Object> treeView,
			IComponentsTreeViewSelectionChangedListener selectionListener) {
		super(treeView);
		// Set after super() returns. A selectionChanged call made while the base constructor is
		// running would find it null.
		this.selectionListener = selectionListener;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.utils.AbstractTreeViewController#getItemLabel(java.lang.Object)
	 */
	@Override
	protected String getItemLabel(Object value) {
		if (value instanceof Component) {
			Component component = (Component) value;
			// For example, "UART1 - console", followed by the localized "incompatible" text when
			// compatibility is ignored.
			String text = component.getName() + " - " + component.getLabel();
			if (component.getIgnoreCompatibility())
				text = String.format("%s %s", text,
						IOMuxConfigToolAddon.getLocalizedString("design.components_list.incompatible"));
			return text;
		} else if (value instanceof IOMux) {
			IOMux item = (IOMux) value;
			String padName = item.getPad();
			// Pad names are formatted by the root Design when the root holds one; otherwise the
			// raw pad name is shown.
			if (getRootItem() != null && getRootItem().getValue() instanceof Design)
				padName = ((Design) getRootItem().getValue()).getFormattedPadName(padName);
			return item.getName() + " - " + padName;
		} else if (value instanceof ReservedPad) {
			ReservedPad item = (ReservedPad) value;
			String padName = item.getPad();
			if (getRootItem() != null && getRootItem().getValue() instanceof Design)
				padName = ((Design) getRootItem().getValue()).getFormattedPadName(padName);
			return item.getName() + " - " + padName;
		} else if (value instanceof Design) {
			return ((Design) value).getPlatform().getName();
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.utils.AbstractTreeViewController#getItemGraphic(java.lang.Object)
	 */
	@Override
	protected Node getItemGraphic(Object value) {
		if (value instanceof Component) {
			ImageView imageView = new ImageView(ImagesBundle.getComponentImage((Component) value));
			return imageView;
		} else if (value instanceof IOMux) {
			ImageView imageView = new ImageView();
			if (((IOMux) value).isLocked())
				imageView.setImage(ImagesBundle.getResourcesImage("locked.png"));
			else
				imageView.setImage(ImagesBundle.getResourcesImage("unlocked.png"));
			return imageView;
		} else if (value instanceof ReservedPad)
			return new ImageView(ImagesBundle.getResourcesImage("reserved.png"));

		return null;
	}

	/**
	 * Sets the root item of the tree.
	 * 
	 * @param design Root design item.
	 */
	public void setRoot(Design design) {
		// The tree starts expanded by default.
		setRoot(design, true);
	}

	/**
	 * Sets the root item of the tree.
	 * 
	 * @param design Root design item.
	 * @param expanded Whether to expand by default the resulting tree. If set to {@code false}
	 *                 then the tree will be collapsed. Otherwise it will be expanded.
	 */
	public void setRoot(Design design, boolean expanded) {
		setRootItem(new DesignRecursiveTreeItem<>(design, expanded));
	}

	/**
	 * Returns the BooleanProperty which holds whether there is a component selected.
	 * 
	 * @return BooleanProperty holding the component selection state.
	 */
	public BooleanProperty componentSelectedProperty() {
		return componentSelected;
	}

	/**
	 * Returns the BooleanProperty which holds whether the selected component is
	 * the first child or not.
	 * 
	 * @return BooleanProperty holding the first child component status.
	 */
	public BooleanProperty componentSelectedIsFirstProperty() {
		return componentSelectedIsFirst;
	}

	/**
	 * Returns the BooleanProperty which holds whether the selected component is
	 * the last child or not.
	 * 
	 * @return BooleanProperty holding the last child component status.
	 */
	public BooleanProperty componentSelectedIsLastProperty() {
		return componentSelectedIsLast;
	}

	/**
	 * Returns the currently selected component.
	 * 
	 * @return The currently selected component, {@code null} if no component is selected.
	 */
	public Component getSelectedComponent() {
		if (!initialized)
			return null;
		if (selectedItem instanceof Component)
			return (Component) selectedItem;

		return null;
	}

	/**
	 * Returns the currently selected IOMux.
	 * 
	 * @return The currently selected IOMux, {@code null} if no IOMux object is selected.
	 */
	public IOMux getSelectedIOMux() {
		if (!initialized)
			return null;
		if (selectedItem instanceof IOMux)
			return (IOMux) selectedItem;

		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.utils.AbstractTreeViewController#selectionChanged(java.lang.Object)
	 */
	@Override
	protected void selectionChanged(Object item) {
		// Stored before the listener is notified, so getSelectedComponent() already returns the
		// new item.
		selectedItem = item;
		if (item instanceof Component) {
			componentSelected.set(true);
			selectionListener.componentSelected((Component) item);
			// The component must be the root or a direct child of the root, because getTreeItem
			// searches no deeper. First and last are updated only when a component is selected.
			componentSelectedIsFirst.set(getTreeItem(item).previousSibling() == null);
			componentSelectedIsLast.set(getTreeItem(item).nextSibling() == null);
		} else if (item instanceof IOMux) {
			componentSelected.set(false);
			selectionListener.iomuxSelected((IOMux) item);
		} else if (item instanceof ReservedPad) {
			componentSelected.set(false);
			selectionListener.reservedPadSelected((ReservedPad) item);
		} else if (item instanceof Design) {
			componentSelected.set(false);
			selectionListener.designSelected((Design) item);
		} else {
			componentSelected.set(false);
			selectionListener.nothingSelected();
		}
	}

	/**
	 * Adds a new component to the tree view.
	 * 
	 * @param component Component to add.
	 */
	public void addComponent(Component component) {
		// Appended after the root's existing children.
		addItem(new DesignRecursiveTreeItem<>(component));
	}

	/**
	 * Removes the given component from the tree view.
	 * 
	 * @param component Component to remove.
	 */
	public void removeComponent(Component component) {
		removeItem(component);
	}

}
