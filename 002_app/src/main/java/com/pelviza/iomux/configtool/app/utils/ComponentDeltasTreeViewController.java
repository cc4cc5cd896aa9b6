package com.pelviza.iomux.configtool.app.utils;

import com.pelviza.iomux.api.models.ComponentChange;
import com.pelviza.iomux.api.models.ComponentDelta;
import com.pelviza.iomux.api.models.DesignDelta;
import com.pelviza.iomux.api.models.IOMuxChange;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import javafx.scene.Node;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;

/**
 * Class to handle a {@code TreeView} which shows the component deltas of a design.
 */
public class ComponentDeltasTreeViewController extends AbstractTreeViewController {

	/**
	 * Constructor.
	 * 
	 * @param treeView {@code TreeView} to handle with this controller.
	 */
	public ComponentDeltasTreeViewController(TreeView<Object> treeView) {
		super(treeView);
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.utils.AbstractTreeViewController#getItemLabel(java.lang.Object)
	 */
	@Override
	protected String getItemLabel(Object value) {
		if (value instanceof ComponentDelta) {
			ComponentDelta delta = (ComponentDelta) value;
			// For example, a name of "UART1" with a label of "console" gives "UART1 [console]".
			return delta.getComponentName() + " [" + delta.getComponentLabel() + "]";
		} else if (value instanceof IOMuxChange)
			return ((IOMuxChange) value).toString();
		else if (value instanceof ComponentChange)
			return ((ComponentChange) value).toString();
		else if (value instanceof DesignDelta)
			return IOMuxConfigToolAddon.getLocalizedString("design_deltas.root");

		// Other value types get a null label, which leaves the cell text empty.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.utils.AbstractTreeViewController#getItemGraphic(java.lang.Object)
	 */
	@Override
	protected Node getItemGraphic(Object value) {
		if (value instanceof ComponentDelta) {
			ComponentDelta delta = (ComponentDelta) value;
			// Only component deltas get an icon; every other row has no graphic.
			ImageView imageView = new ImageView(ImagesBundle.getXMLResourcesImage(delta.getComponentIconPath()));
			return imageView;
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.utils.AbstractTreeViewController#selectionChanged(java.lang.Object)
	 */
	@Override
	protected void selectionChanged(Object item) {
		// No item wraps null, so this finds nothing and leaves the selection as it is.
		setSelectedComponent(null);
	}

	/**
	 * Sets the root item of the tree.
	 * 
	 * @param designDelta Root design item.
	 */
	public void setRoot(DesignDelta designDelta) {
		// The tree is built lazily from this delta as rows are expanded.
		setRootItem(new DesignDeltaRecursiveTreeItem<>(designDelta));
	}

}
