package com.pelviza.iomux.configtool.app.utils;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.IOMux;
import com.pelviza.iomux.api.ReservedPad;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

/**
 * Tree item representation suitable to recursively display a design tree.
 * <p>
 * This extends {@link AbstractRecursiveTreeItem} and plugs into the JavaFX
 * control in order to provide a generic tree view for every kind of item, just
 * using one recursive class.
 *
 */
public class DesignRecursiveTreeItem<T> extends AbstractRecursiveTreeItem<T> {
	
	// Variables
	private boolean showIOMuxComps = true;
	
	/**
	 * Constructs a new recursive tree item associated with the given value,
	 * showing the IOMux components.
	 * 
	 * @param value The value to allocate within this tree item.
	 */
	public DesignRecursiveTreeItem(T value) {
		this(value, true);
	}
	
	/**
	 * Constructs a new recursive tree item associated with the given value and with
	 * showing or hiding IOMux components depending on the 
	 * {@code showIOMuxComps} value.
	 * 
	 * @param value The value to allocate within this tree item.
	 * @param showIOMuxComps {@code boolean}, flag indicating whether or not to show
	 *                       the active IO MUX components under each component.
	 */
	public DesignRecursiveTreeItem(T value, boolean showIOMuxComps) {
		super(value);
		this.showIOMuxComps = showIOMuxComps;
		// With IOMux children hidden, a component is marked as a leaf from the start.
		// buildChildren still builds its children; only this flag differs.
		if (!showIOMuxComps && value instanceof Component)
			this.isLeaf = true;
	}
	
	@Override
	protected ObservableList<TreeItem<T>> buildChildren(TreeItem<T> treeItem) {
		// Component children (recursively) if design.
		if (getValue() instanceof Design) {
			Design design = (Design)getValue();

			// Only proceed if design has any component in it.
			if (design.hasComponents()) {
				ObservableList<TreeItem<T>> children = FXCollections.observableArrayList();
				// The raw cast treats the API list as a component list. Components whose isVisible
				// is false are left out of the tree.
				for (Component component : (List<Component>) (List) design.getComponents()) {
					if (component.isVisible())
						children.add(
								new DesignRecursiveTreeItem<T>((T)component, showIOMuxComps));
				}
				return children;
			}
		} 
		
		// Pads/Resources children (recursively) if component.
		if (getValue() instanceof Component) {
			Component component = (Component)getValue();
			ObservableList<TreeItem<T>> children = FXCollections.observableArrayList();
			
			/*
			 * IOMux elements contained within a component are added as children of
			 * the component.
			 */
			for (IOMux element : (List<IOMux>) (List) component.getActiveIOMuxes())
				children.add(new DesignRecursiveTreeItem<T>((T)element, showIOMuxComps));
			
			/*
			 * Reserved pads contained within a component are added as children of
			 * the component.
			 */
			for (ReservedPad pad : (List<ReservedPad>) (List) component.getActiveReservedPads())
				children.add(new DesignRecursiveTreeItem<T>((T)pad, showIOMuxComps));
			
			return children;
		}
		
		// No children otherwise.
		return FXCollections.emptyObservableList();
	}

	@Override
	public boolean isComponentLeaf() {
		// Only IOMux and reserved pad items count here. A component marked as leaf in the
		// constructor still returns false.
		return getValue() instanceof IOMux || getValue() instanceof ReservedPad;
	}
	
}
