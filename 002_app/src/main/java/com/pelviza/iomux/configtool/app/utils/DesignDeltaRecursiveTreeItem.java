package com.pelviza.iomux.configtool.app.utils;

import com.pelviza.iomux.api.models.ComponentChange;
import com.pelviza.iomux.api.models.ComponentDelta;
import com.pelviza.iomux.api.models.DesignDelta;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

/**
 * Class that represents an item of the design delta tree.
 * <p>
 * The design delta item has as children the component deltas.
 * <p>
 * Each component delta item has as children its component changes.
 *
 * @param <T> The type of the value contained within the tree item.
 */
public class DesignDeltaRecursiveTreeItem<T> extends AbstractRecursiveTreeItem<T> {

	/**
	 * Constructs a DesignDeltaRecursiveTreeItem with the given value.
	 * 
	 * @param value The value stored within this tree item.
	 */
	public DesignDeltaRecursiveTreeItem(T value) {
		super(value);
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.utils.AbstractRecursiveTreeItem#buildChildren(javafx.scene.control.TreeItem)
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected ObservableList<TreeItem<T>> buildChildren(TreeItem<T> parent) {
		// Two levels: a DesignDelta has ComponentDelta children, and each ComponentDelta has
		// ComponentChange children.
		if (getValue() instanceof DesignDelta) {
			DesignDelta deltas = (DesignDelta) getValue();
			if (deltas.hasComponentDeltas()) {
				ObservableList<TreeItem<T>> items = FXCollections.observableArrayList();
				for (ComponentDelta currentDelta : deltas.getComponentDeltas())
					items.add((TreeItem<T>) new DesignDeltaRecursiveTreeItem<>((T) currentDelta));
				return items;
			}
		} else if (getValue() instanceof ComponentDelta) {
			ComponentDelta delta = (ComponentDelta) getValue();
			if (delta.hasComponentChanges()) {
				ObservableList<TreeItem<T>> items = FXCollections.observableArrayList();
				for (ComponentChange currentChange : delta.getComponentChanges())
					items.add((TreeItem<T>) new DesignDeltaRecursiveTreeItem<>((T) currentChange));
				return items;
			}
		}

		// Values without entries get an empty list; getChildren() copies it with setAll.
		return FXCollections.emptyObservableList();
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.utils.AbstractRecursiveTreeItem#isComponentLeaf()
	 */
	@Override
	public boolean isComponentLeaf() {
		// Only changes are leaves. A DesignDelta or ComponentDelta with no entries still counts as
		// a non-leaf.
		return getValue() instanceof ComponentChange;
	}

}
