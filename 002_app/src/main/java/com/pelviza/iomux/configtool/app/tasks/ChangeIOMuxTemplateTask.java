package com.pelviza.iomux.configtool.app.tasks;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.IOMuxTemplate;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;

import javafx.stage.Stage;

/**
 * JavaFX task used for changing the IOMux template of a previously added component element to the design without 
 * blocking the main JavaFX UI thread.
 * 
 * @see IOMuxTemplate
 */
public class ChangeIOMuxTemplateTask extends AbstractDesignTask<Void> {

	/**
	 * Both values are fixed at construction and applied on the worker thread by call().
	 */
	private final Component component;
	private final IOMuxTemplate iomuxTemplate;
	
	/**
	 * Constructor of this class based on the required parameters.
	 * 
	 * @param component Component element where to change the IOMux template.
	 * @param iomuxTemplate New IOMux template.
	 * @param stage The parent JavaFX stage.
	 * @param listener The task listener.
	 * 
	 * @see IOMuxTemplate
	 */
	public ChangeIOMuxTemplateTask(Component component, IOMuxTemplate iomuxTemplate, Stage stage, IDesignTaskListener<Void> listener) {
		super(stage, listener);
		this.component = component;
		this.iomuxTemplate = iomuxTemplate;
	}

	@Override
	protected Void call() throws Exception {
		// May block while the user answers resolver dialogs. The task yields null, so taskSucceed
		// receives null.
		component.setActiveIOMuxTemplate(iomuxTemplate, this.designResolverListener);
		return null;
	}

}
