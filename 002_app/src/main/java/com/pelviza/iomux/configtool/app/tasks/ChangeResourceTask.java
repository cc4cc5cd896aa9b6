package com.pelviza.iomux.configtool.app.tasks;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentResource;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;

import javafx.stage.Stage;

/**
 * JavaFX task used for changing the resource of a previously added component element 
 * to the design without blocking the main JavaFX UI thread.
 * 
 * @see ComponentResource
 */
public class ChangeResourceTask extends AbstractDesignTask<Void> {

	/**
	 * Both values are fixed at construction and applied on the worker thread by call().
	 */
	private final Component component;
	private final ComponentResource resource;
	
	/**
	 * Constructor of this class based on the required parameters.
	 * 
	 * @param component Component element where to change the resource.
	 * @param resource New component resource.
	 * @param stage The parent JavaFX stage.
	 * @param listener The task listener.
	 * 
	 * @see Component
	 * @see ComponentResource
	 */
	public ChangeResourceTask(Component component, ComponentResource resource, Stage stage, IDesignTaskListener<Void> listener) {
		super(stage, listener);
		this.component = component;
		this.resource = resource;
	}

	@Override
	protected Void call() throws Exception {
		// May block while the user answers resolver dialogs. The task yields null, so taskSucceed
		// receives null.
		component.setAssociatedResource(resource, this.designResolverListener);
		return null;
	}

}
