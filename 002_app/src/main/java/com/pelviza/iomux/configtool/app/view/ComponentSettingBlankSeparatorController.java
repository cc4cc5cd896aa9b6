package com.pelviza.iomux.configtool.app.view;

/**
 * A blank separator row holds no value. Every hook is empty and validation always passes, so it
 * never blocks the page.
 */
public class ComponentSettingBlankSeparatorController extends AbstractComponentSettingController {

	/*
	 * (non-Javadoc)
	 * @see
	 * com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#
	 * initialize()
	 */
	@Override
	public void initialize() {

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#
	 * setSetting(java.lang.Object)
	 */
	@Override
	public void setSetting(Object setting) {
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#
	 * validateSettingValue()
	 */
	@Override
	public boolean validateSettingValue() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#
	 * applySettingValue()
	 */
	@Override
	public void applySettingValue() {

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#
	 * resetValue()
	 */
	@Override
	public void resetValue() {

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.pelviza.iomux.configtool.app.view.AbstractComponentSettingController#
	 * setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {

	}
}
