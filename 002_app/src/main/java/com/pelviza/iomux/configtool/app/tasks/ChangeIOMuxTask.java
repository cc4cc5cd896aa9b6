package com.pelviza.iomux.configtool.app.tasks;

import com.pelviza.iomux.api.IOMux;
import com.pelviza.iomux.api.IOMuxConfiguration;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;

import javafx.stage.Stage;

/**
 * JavaFX task used for changing the IOMux configuration of a previously 
 * added component element to the design without blocking the main JavaFX UI thread.
 * 
 * @see IOMux
 * @see IOMuxConfiguration
 */
public class ChangeIOMuxTask extends AbstractDesignTask<Void> {

	/**
	 * Both values are fixed at construction and applied on the worker thread by call().
	 */
	private final IOMux iomux;
	private final IOMuxConfiguration iomuxConfiguration;
	
	/**
	 * Constructor of this class based on the required parameters.
	 * 
	 * @param iomux IOMux instance of the component element to change.
	 * @param iomuxConfiguration New IOMux Configuration.
	 * @param stage The parent JavaFX stage.
	 * @param listener The task listener.
	 * 
	 * @see IOMux
	 * @see IOMuxConfiguration
	 */
	public ChangeIOMuxTask(IOMux iomux, IOMuxConfiguration iomuxConfiguration, Stage stage, IDesignTaskListener<Void> listener) {
		super(stage, listener);
		this.iomux = iomux;
		this.iomuxConfiguration = iomuxConfiguration;
	}

	@Override
	protected Void call() throws Exception {
		// May block while the user answers resolver dialogs. The task yields null, so taskSucceed
		// receives null.
		iomux.setIOMuxConfiguration(iomuxConfiguration, this.designResolverListener);
		return null;
	}

}
