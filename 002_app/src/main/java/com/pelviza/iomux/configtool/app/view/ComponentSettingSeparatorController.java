/*
 * Fills the settings list with a purely visual entry. Every callback is a no-op, so a separator
 * holds no setting and ignores setSetting. It applies nothing, and enable changes leave it as it
 * is.
 */
package com.pelviza.iomux.configtool.app.view;

/**
 * Separator setting controller.
 * 
 */
public class ComponentSettingSeparatorController extends AbstractComponentSettingController {

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#initialize()
	 */
	@Override
	public void initialize() { }

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#setSetting(java.lang.Object)
	 */
	@Override
	public void setSetting(Object setting) { }

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#validateSettingValue()
	 */
	@Override
	public boolean validateSettingValue() {
		// It is always valid, so a separator never blocks validation of the page and never adds an
		// error message.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#applySettingValue()
	 */
	@Override
	public void applySettingValue() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#resetValue()
	 */
	@Override
	public void resetValue() { }

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) { }
}
