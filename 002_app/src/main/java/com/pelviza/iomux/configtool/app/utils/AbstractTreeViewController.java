package com.pelviza.iomux.configtool.app.utils;

import com.pelviza.iomux.configtool.app.listeners.IComponentsTreeViewSelectionChangedListener;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

/**
 * Abstract class to define a {@code TreeView} controller to handle hierarchical items
 * visualization, selection, adding new items, removal and refresh.
 */
public abstract class AbstractTreeViewController {

	protected TreeView<Object> treeView;
	protected boolean initialized = false;
	protected IComponentsTreeViewSelectionChangedListener selectionListener;
	protected BooleanProperty componentSelected = new SimpleBooleanProperty(false);
	protected BooleanProperty componentSelectedIsLast = new SimpleBooleanProperty(true);
	protected BooleanProperty componentSelectedIsFirst = new SimpleBooleanProperty(true);
	protected Object selectedItem = null;

	/**
	 * Constructor.
	 * 
	 * @param treeView {@code TreeView} to handle with this controller.
	 */
	public AbstractTreeViewController(TreeView<Object> treeView) {
		this.treeView = treeView;
		// Called from the constructor, so subclass fields are still unset while it runs.
		initialize();
	}

	/**
	 * Initializes the controller.
	 */
	private void initialize() {
		// Drop any existing root so the view starts empty until setRootItem is called.
		if (treeView.getRoot() != null)
			treeView.setRoot(null);
		treeView.setShowRoot(true);
		// The selection listener only looks at the first selected item.
		treeView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

		// Labels and graphics come from the abstract getItemLabel and getItemGraphic, which are
		// called whenever a cell is shown.
		treeView.setCellFactory((treeView) -> {
			return new TreeCell<Object>() {
				@Override
				protected void updateItem(Object item, boolean empty) {
					super.updateItem(item, empty);
					// Cells are reused, so empty ones must clear their text and graphic or they
					// keep showing an earlier item.
					if (empty) {
						setGraphic(null);
						setText(null);
					} else {
						setGraphic(getItemGraphic(item));
						setText(getItemLabel(item));
					}
				}
			};
		});

		// Added after the root is cleared, so clearing it does not call selectionChanged before
		// subclass fields are set.
		treeView.getSelectionModel().getSelectedItems().addListener(new ListChangeListener<TreeItem<Object>>() {
			@Override
			public void onChanged(Change<? extends TreeItem<Object>> c) {
				List<TreeItem<Object>> items = treeView.getSelectionModel().getSelectedItems();
				// A null or empty selection is reported as selectionChanged(null).
				if (items != null && !items.isEmpty() && items.get(0) != null)
					selectionChanged(items.get(0).getValue());
				else
					selectionChanged(null);
			}
		});

		// Set at the end of the constructor, so the initialized checks below only pass once setup
		// is finished.
		initialized = true;
	}

	/**
	 * Sets the controller tree root as the given tree item.
	 * 
	 * @param treeItem New tree item for the controller root.
	 */
	protected void setRootItem(AbstractRecursiveTreeItem<Object> treeItem) {
		treeView.setRoot(treeItem);
	}

	/**
	 * Returns the root tree item of the view of the controller.
	 * 
	 * @return The root tree item or {@code null} if it is not initialized.
	 */
	protected TreeItem<Object> getRootItem() {
		return treeView.getRoot();
	}

	/**
	 * Adds a new item to the tree view as root child.
	 * 
	 * @param treeItem Tree item to add.
	 */
	protected void addItem(AbstractRecursiveTreeItem<Object> treeItem) {
		if (!initialized)
			return;
		// Requires a root. The item is appended as the last child of the root.
		treeView.getRoot().getChildren().add(treeItem);
	}

	/**
	 * Removes the {@code TreeItem} which wraps the given value from the tree view.
	 * 
	 * @param value Value to remove.
	 */
	protected void removeItem(Object value) {
		if (!initialized)
			return;
		AbstractRecursiveTreeItem<Object> itemToRemove = getTreeItem(value);
		// Read before removal, because a removed item no longer has a parent and so has no
		// siblings.
		TreeItem<Object> lastNode = itemToRemove != null ? itemToRemove.previousSibling() : null;
		if (itemToRemove != null) {
			treeView.getRoot().getChildren().remove(itemToRemove);
			// If the root is left empty, nothing is selected. Otherwise the previous sibling is
			// selected; removing the first child leaves the selection to the TreeView.
			if (treeView.getRoot().getChildren() == null || treeView.getRoot().getChildren().size() == 0)
				selectionChanged(null);
			else {
				if (lastNode != null)
					setSelectedComponent(lastNode.getValue());
			}
			treeView.requestFocus();
		}
	}

	/**
	 * Refreshes the given item children. This process consists on recreating every
	 * item that this item wraps deleting all the old {@code TreeItem} items
	 * that represent them in the tree and adding new ones calculated again.
	 * 
	 * @param value Value to refresh.
	 */
	public void refreshChildren(Object value) {
		if (!initialized)
			return;
		AbstractRecursiveTreeItem<Object> item = getTreeItem(value);
		if (item != null)
			item.refreshChildren();
	}

	/**
	 * Forces the refresh of the root children.
	 */
	public void refreshRootChildren() {
		if (!initialized)
			return;
		AbstractRecursiveTreeItem<Object> rootItem = (AbstractRecursiveTreeItem<Object>) treeView.getRoot();
		if (rootItem != null)
			rootItem.refreshChildren();
	}

	/**
	 * Refreshes the tree. Maintains the elements that are currently present on the
	 * tree but refreshes the presentation the labels and icons to represent the
	 * current states of the elements.
	 */
	public void refresh() {
		treeView.refresh();
	}

	/**
	 * Retrieves the {@code TreeItem} of the tree which wraps the given value.
	 * 
	 * @param value Value to search for.
	 * 
	 * @return The tree item which wraps the given value, {@code null} if not found.
	 */
	@SuppressWarnings("unchecked")
	protected AbstractRecursiveTreeItem<Object> getTreeItem(Object value) {
		if (!initialized)
			return null;
		// Searches only the root and its direct children, so deeper items give null. Requires a
		// root, and every child must have a non-null value.
		if (treeView.getRoot().getValue().equals(value))
			return (AbstractRecursiveTreeItem<Object>) treeView.getRoot();
		for (TreeItem<Object> item : treeView.getRoot().getChildren()) {
			if (item.getValue().equals(value))
				return (AbstractRecursiveTreeItem<Object>) item;
		}
		return null;
	}

	/**
	 * Selects the tree item which wraps the given value.
	 * 
	 * @param item Value to select.
	 */
	public void setSelectedComponent(Object item) {
		if (!initialized)
			return;
		AbstractRecursiveTreeItem<Object> treeItem = getTreeItem(item);
		if (treeItem != null) {
			// Selection is cleared first because the mode is single selection. The view then
			// scrolls to the item's row.
			treeView.getSelectionModel().clearSelection();
			treeView.getSelectionModel().select(treeItem);
			treeView.requestFocus();
			treeView.scrollTo(treeView.getRow(treeItem));
		}
	}

	/**
	 * Abstract method that every controller implementation should implement to return the
	 * label that represents the value for which is being invoked.
	 * 
	 * @param value Value with which to get the label.
	 * 
	 * @return Label to represent the value within the view.
	 */
	protected abstract String getItemLabel(Object value);

	/**
	 * Abstract method that every controller implementation should implement to return the
	 * node that represents the value for which is being invoked : in example an icon near
	 * the label.
	 * 
	 * @param value Value with which to get the graphic.
	 * 
	 * @return Graphic node to represent the value within the view.
	 */
	protected abstract Node getItemGraphic(Object value);

	/**
	 * Returns the currently selected object.
	 * 
	 * @return The currently selected object, {@code null} if no object is selected.
	 */
	public Object getSelectedObject() {
		if (!initialized)
			return null;
		return selectedItem;
	}

	/**
	 * Abstract method that every controller implementation should implement to perform
	 * subclass-specific actions when an item is selected.
	 * 
	 * @param item Selected item.
	 */
	protected abstract void selectionChanged(Object item);

	/**
	 * Expands all the items in the tree view.
	 */
	public void expandAll() {
		if (treeView.getRoot() == null)
			return;
		// The root is not changed here; only its descendants are.
		for (TreeItem<Object> item : treeView.getRoot().getChildren())
			expandTreeItem(item);
	}

	/**
	 * Expands the given tree item and its children recursively.
	 * 
	 * @param item {@code TreeItem<Object>} to expand.
	 */
	private void expandTreeItem(TreeItem<Object> item) {
		// isLeaf() and getChildren() make lazy items build their children, so this walks and
		// builds the whole subtree.
		if (item == null || item.isLeaf())
			return;
		item.setExpanded(true);
		for (TreeItem<Object> child : item.getChildren())
			expandTreeItem(child);
	}

	/**
	 * Collapses all the items in the tree view.
	 */
	public void collapseAll() {
		if (treeView.getRoot() == null)
			return;
		for (TreeItem<Object> item : treeView.getRoot().getChildren())
			collapseTreeItem(item);
	}

	/**
	 * Collapses the given tree item and its children recursively.
	 * 
	 * @param item {@code TreeItem<Object>} to collapse.
	 */
	private void collapseTreeItem(TreeItem<Object> item) {
		// Collapsing also builds the children of every non-leaf item it visits.
		if (item == null || item.isLeaf())
			return;
		item.setExpanded(false);
		for (TreeItem<Object> child : item.getChildren())
			collapseTreeItem(child);
	}

}
