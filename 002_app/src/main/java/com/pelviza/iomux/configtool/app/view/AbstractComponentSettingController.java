/*
 * Base for component setting pages: page validity comes straight from the setting value check,
 * field restores are queued to run later on the JavaFX thread, and the pads table refresh is
 * narrowed to updating table children.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.ComponentSetting;

import javafx.application.Platform;

public abstract class AbstractComponentSettingController extends AbstractContentsController implements ISettingController {

	// Variables.
	protected boolean updating = false;
	protected ComponentSetting setting;
	protected ComponentInformationController componentInformationController;
	
	@Override
	protected boolean validateContentsPage() {
		return validateSettingValue();
	}

	protected void restoreValueField() {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// Raising the flag around resetValue lets code that checks updating tell this
				// programmatic reset apart from user edits.
				updating = true;
				resetValue();
				updating = false;
			}
		});
	}
	
	/**
	 * Sets the given component information controller for this controller.
	 * 
	 * @param componentInformationController The component information controller
	 *                                       to set.
	 */
	public void setComponentInformationController(
			ComponentInformationController componentInformationController) {
		this.componentInformationController = componentInformationController;
	}
	
	@Override
	protected void refreshPadsTable() {
		if (padsTableController == null) return;
		padsTableController.updateTableChildren();
	}
}
