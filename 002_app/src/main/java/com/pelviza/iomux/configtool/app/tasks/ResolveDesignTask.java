package com.pelviza.iomux.configtool.app.tasks;

import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;

import javafx.stage.Stage;

/**
 * JavaFX task used for resolving a design without blocking the main 
 * JavaFX UI thread.
 * 
 * @see Design
 */
public class ResolveDesignTask extends AbstractDesignTask<Boolean> {

	private final Design design;
	
	/**
	 * Constructor of this class based on the required parameters.
	 * 
	 * @param design Design to be resolved. It must not be {@code null}.
	 * @param stage The parent JavaFX stage.
	 * @param listener The task listener.
	 * 
	 * @see Design
	 */
	public ResolveDesignTask(Design design, Stage stage, IDesignTaskListener<Boolean> listener) {
		super(stage, listener);
		this.design = design;
	}

	@Override
	protected Boolean call() throws Exception {
		// No single component is given here, and null is passed straight to the resolver. The
		// Boolean it returns goes to taskSucceed.
		return design.getDesignResolver().resolveModifyComponent(null, this.designResolverListener);
	}

}
