package com.pelviza.iomux.configtool.app.utils;

import java.util.HashMap;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.TreeItem;

/**
 * A tree item that builds its children on the first getChildren() call and works out its leaf
 * state on the first isLeaf() call. Both results are cached.
 */
public abstract class AbstractRecursiveTreeItem<T> extends TreeItem<T> {

	protected boolean isLeaf;
	protected boolean isFirstTimeChildren = true;
	protected boolean isFirstTimeLeaf = true;

	/**
	 * Constructs a tree item with the given value.
	 * 
	 * @param value The value stored within this tree item.
	 */
	public AbstractRecursiveTreeItem(T value) {
		super(value);
		// New items start expanded.
		setExpanded(true);
	}

	@Override
	public ObservableList<TreeItem<T>> getChildren() {
		// Children are built only once. Later model changes show up only through
		// refreshChildren().
		if (isFirstTimeChildren) {
			isFirstTimeChildren = false;
			super.getChildren().setAll(buildChildren(this));
		}
		return super.getChildren();
	}

	@Override
	public boolean isLeaf() {
		// Computed once, so later changes to isComponentLeaf() are not seen.
		if (isFirstTimeLeaf) {
			isFirstTimeLeaf = false;
			isLeaf = isComponentLeaf();
		}
		return isLeaf;
	}

	/**
	 * Abstract method that every tree item should implement to determine if it is leaf or not.
	 * 
	 * @return {@code true} if the tree item is leaf, {@code false} otherwise.
	 */
	public abstract boolean isComponentLeaf();

	/**
	 * Abstract method that every tree item should implement to create and build its children.
	 * 
	 * @param parent Parent of the item with which to create and build its children.
	 * 
	 * @return Observable list of TreeItem build with a specific method for each tree item implementation.
	 */
	protected abstract ObservableList<TreeItem<T>> buildChildren(TreeItem<T> parent);

	/**
	 * Rebuilds this tree item children.
	 */
	public void refreshChildren() {
		// Expansion state is keyed by child value, so values need stable equals and hashCode. With
		// duplicate values, the last child wins.
		Map<Object, Boolean> expandStatus = new HashMap<>();
		for (TreeItem<T> item : super.getChildren())
			expandStatus.put(item.getValue(), item.isExpanded());
		// The first-time flag is left unchanged, so if this runs before getChildren() has ever
		// been called, the next getChildren() builds the children again.
		super.getChildren().setAll(buildChildren(this));
		for (TreeItem<T> item : super.getChildren()) {
			Boolean bExpanded = expandStatus.get(item.getValue());
			if (bExpanded != null)
				item.setExpanded(bExpanded);
		}
		// Tells listeners on this item, including the TreeView, that its children changed.
		Event.fireEvent(this, new TreeModificationEvent<>(TreeItem.childrenModificationEvent(), this));
	}

}
