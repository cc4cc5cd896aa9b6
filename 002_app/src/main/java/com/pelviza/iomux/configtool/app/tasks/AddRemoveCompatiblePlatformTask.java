package com.pelviza.iomux.configtool.app.tasks;

import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.Platform;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;

import javafx.stage.Stage;

/**
 * JavaFX task used for adding or removing a compatible platform from the design 
 * without blocking the main JavaFX UI thread.
 * 
 * @see Platform
 */
public class AddRemoveCompatiblePlatformTask extends AbstractDesignTask<Boolean> {

	private final Design design;
	/**
	 * Package-private, not private, because the base task's failure callback reads platform and
	 * add to build its error message.
	 */
	final Platform platform;
	final boolean add;
	
	/**
	 * Constructor of this class based on the required parameters.
	 * 
	 * @param design Design where the parent component belongs to.
	 * @param platform Compatible platform to add or remove to the design. It must be not-{@code null}.
	 * @param add {@code true} to add the compatible platform to the design, 
	 *        {@code false} to remove it.
	 * @param stage The parent JavaFX stage.
	 * @param listener The task listener.
	 * 
	 * @see Design
	 * @see Platform
	 */
	public AddRemoveCompatiblePlatformTask(Design design, Platform platform, boolean add, Stage stage, IDesignTaskListener<Boolean> listener) {
		super(stage, listener);
		this.design = design;
		this.platform = platform;
		this.add = add;
	}

	@Override
	protected Boolean call() throws Exception {
		// The add flag picks between adding and removing the platform. Either way the resolver
		// listener may ask the user questions, and the Boolean result goes to taskSucceed.
		return add ? design.addCompatiblePlatform(platform, this.designResolverListener) : design.removeCompatiblePlatform(platform, this.designResolverListener);
	}

}
