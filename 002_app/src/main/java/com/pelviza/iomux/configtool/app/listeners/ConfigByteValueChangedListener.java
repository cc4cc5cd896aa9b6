/*
 * Callback reporting that a configuration byte was switched on or off.
 */
package com.pelviza.iomux.configtool.app.listeners;

public interface ConfigByteValueChangedListener {

	void valueChanged(int configByte, boolean enabled);

}
