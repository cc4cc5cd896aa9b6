/*
 * Callback for selection changes in a components tree view, with one method for each selectable
 * item kind plus one for an empty selection.
 */
package com.pelviza.iomux.configtool.app.listeners;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.IOMux;
import com.pelviza.iomux.api.ReservedPad;

public interface IComponentsTreeViewSelectionChangedListener {

	void designSelected(Design design);

	void componentSelected(Component component);

	void iomuxSelected(IOMux iomux);

	void reservedPadSelected(ReservedPad reservedPad);

	void nothingSelected();

}
