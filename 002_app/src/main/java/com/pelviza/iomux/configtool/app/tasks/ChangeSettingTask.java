package com.pelviza.iomux.configtool.app.tasks;

import com.pelviza.iomux.api.ComponentSetting;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;

import javafx.stage.Stage;

/**
 * JavaFX task used for changing the value/status of a previously added 
 * component setting to the design without blocking the main JavaFX UI thread.
 * 
 * @see ComponentSetting
 */
public class ChangeSettingTask extends AbstractDesignTask<Void> {

	/**
	 * The value is the new setting as a string, fixed at construction and applied by call().
	 */
	private final ComponentSetting componentSetting;
	private final String value;
	
	/**
	 * Constructor of this class based on the required parameters.
	 * 
	 * @param componentSetting Component setting to change its value.
	 * @param value New value for the given component setting to set.
	 * @param stage The parent JavaFX stage.
	 * @param listener The task listener.
	 * 
	 * @see ComponentSetting
	 */
	public ChangeSettingTask(ComponentSetting componentSetting, String value, Stage stage, IDesignTaskListener<Void> listener) {
		super(stage, listener);
		this.componentSetting = componentSetting;
		this.value = value;
	}

	@Override
	protected Void call() throws Exception {
		// May block while the user answers resolver dialogs. The task yields null, so taskSucceed
		// receives null.
		componentSetting.setValue(value, this.designResolverListener);
		return null;
	}

}
