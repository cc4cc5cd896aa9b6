package com.pelviza.iomux.configtool.app.tasks;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentElement;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;

import java.util.List;

import javafx.stage.Stage;

/**
 * JavaFX task used for adding a new component element to the design without 
 * blocking the main JavaFX UI thread.
 * 
 * @see ComponentElement
 */
public class AddComponentTask extends AbstractDesignTask<List<Component>> {

	/**
	 * Both fields are set once in the constructor and read by call() on the worker thread.
	 */
	private final ComponentElement componentElement;
	private final Design design;
	
	/**
	 * Constructor of this class based on the required parameters.
	 * 
	 * @param componentElement Component element to add to the design. It must be not-{@code null}.
	 * @param design Design that will contain the given component.
	 * @param stage The parent JavaFX stage.
	 * @param listener The task listener.
	 * 
	 * @see Design
	 */
	public AddComponentTask(ComponentElement componentElement, Design design, Stage stage, IDesignTaskListener<List<Component>> listener) {
		super(stage, listener);
		this.componentElement = componentElement;
		this.design = design;
	}

	@Override
	protected List<Component> call() throws Exception {
		// Runs on the worker thread and may block while the user answers resolver dialogs. The
		// returned list is passed to taskSucceed.
		return design.addComponent(componentElement, designResolverListener);
	}

}
