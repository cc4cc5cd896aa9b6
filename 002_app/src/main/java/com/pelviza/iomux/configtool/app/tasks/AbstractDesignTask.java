/*
 * Runs one design-changing operation on a background thread by wrapping this task in a JavaFX
 * Service; each subclass's call() passes designResolverListener to the design API. The Service's
 * handlers run on the FX thread, record the outcome in result and forward it to the
 * IDesignTaskListener. The resolver listener's callbacks run on the worker thread, so they post
 * questions and dialogs to the FX thread with Platform.runLater and block on a lock until the FX
 * side notifies. The result field is shared by both threads: the progress dialog sets it to CANCEL
 * and the worker reads it through designResolveProcessCancelled.
 */
package com.pelviza.iomux.configtool.app.tasks;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentElement;
import com.pelviza.iomux.api.exceptions.AbstractComponentElementException;
import com.pelviza.iomux.api.exceptions.InvalidResourceException;
import com.pelviza.iomux.api.exceptions.InvalidValueException;
import com.pelviza.iomux.api.listeners.IDesignResolverListener;
import com.pelviza.iomux.api.models.DesignDelta;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.dialogs.DesignDeltaDialog;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;
import com.pelviza.iomux.configtool.app.utils.DesignException;

import java.text.MessageFormat;
import java.util.List;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.DialogEvent;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.controlsfx.dialog.ProgressDialog;
import org.eclipse.osgi.util.NLS;

/**
 * Abstract class which executes the asynchronous design action.
 * 
 * @see IDesignTaskListener
 */
public abstract class AbstractDesignTask<T> extends Task<T> {

	/**
	 * UNKNOWN means the task has not finished; no code here sets it back to UNKNOWN once another
	 * value is stored.
	 */
	protected enum TaskResult { SUCCESS, CANCEL, FAILURE, UNKNOWN }
	/**
	 * Volatile because the FX thread writes it in the Service handlers and the close handler,
	 * while the worker thread reads it in designResolveProcessCancelled.
	 */
	protected volatile TaskResult result = TaskResult.UNKNOWN;
	
	protected Stage stage;
	protected IDesignTaskListener<T> designTaskListener;
	/**
	 * Holds the Service that runs this task, not a Task; the progress dialog and its close handler
	 * use it to track progress and to cancel.
	 */
	protected Service<T> task;
	protected ProgressDialog progressDialog;
	/** Milliseconds a design search runs before its progress dialog shows. */
	private static final int PROGRESS_DIALOG_DELAY = 500;
	private PauseTransition progressDelay;
	private DesignDeltaDialog deltaDialog;
	
	/**
	 * Lets the anonymous resolver listener test which subclass created it, as
	 * designResolveProcessFailed does.
	 */
	private AbstractDesignTask<T> designTask;
	
	/**
	 * Constructor of this class based on the required parameters.
	 * 
	 * @param stage The parent JavaFX stage.
	 * @param designTaskListener The task listener.
	 */
	public AbstractDesignTask(Stage stage, IDesignTaskListener<T> designTaskListener) {
		this.stage = stage;
		this.designTaskListener = designTaskListener;
		
		designTask = this;
	}
	
	/**
	 * Executes this task. Creates a new {@code Service<T>} that runs this task 
	 * and notifies the task listener once it has succeeded, failed or been 
	 * cancelled.
	 */
	public void executeTask() {
		task = new Service<T>() {
			@Override
			protected Task<T> createTask() {
				// The Service runs this same instance rather than a new task.
				return AbstractDesignTask.this;
			}
		};
		
		task.setOnFailed(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				Throwable exception = task.getException();
				// Maps the exception class to a DesignException constant; the switch then picks
				// the text shown in the error. For example, an InvalidResourceException shows the
				// name of its component resource.
				DesignException e = DesignException.fromClass(exception.getClass());
				String component = "";
				switch (e) {
				case NO_FREE_RESOURCES_EXCEPTION:
				case TOO_MANY_COMPONENTS_EXCEPTION:
				case INVALID_COMPONENT_EXCEPTION:
					component = ((AbstractComponentElementException) exception).getComponent().getName();
					break;
				case NO_FREE_PADS_EXCEPTION:
				case USER_ABORTED_OPERATION_EXCEPTION:
					// These two cases pass null to showExceptionError instead of a name.
					component = null;
					break;
				case INVALID_RESOURCE_EXCEPTION:
					component = ((InvalidResourceException) exception).getComponentResource().getName();
					break;
				case INVALID_VALUE_EXCEPTION:
					component = ((InvalidValueException) exception).getValue();
					break;
				// Any class not listed falls back to the exception's own message.
				default:
					component = exception.getMessage();
					break;
				}
				e.showExceptionError(component);
				// result is set before the listener is notified, so the listener already sees
				// FAILURE if it checks the task state.
				result = TaskResult.FAILURE;
				designTaskListener.taskFailed();
			}
		});
		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				result = TaskResult.SUCCESS;
				designTaskListener.taskSucceed(task.getValue());
			}
		});
		task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				result = TaskResult.CANCEL;
				designTaskListener.taskCancelled();
			}
		});

		task.start();
	}

	/**
	 * Its methods are called on the worker thread while the design is resolved, so each UI step
	 * goes through Platform.runLater.
	 */
	protected IDesignResolverListener designResolverListener = new IDesignResolverListener() {
		
		@Override
		public boolean addRequiredComponents(final ComponentElement componentElement, final List<ComponentElement> requiredComponents) {
			final StringBuilder sb = new StringBuilder();
			for (ComponentElement requiredComponent : requiredComponents)
				sb.append("  - " + requiredComponent.getName() + "\n");
			final Object lockObject = new Object();
			// A one-element array lets the FX runnable hand the user's answer back to the waiting
			// worker thread.
			final boolean[] result = new boolean[1];
			Platform.runLater(new Runnable() {
				@Override public void run() {
					result[0] = IOMuxConfigToolAddon.openQuestion(
							IOMuxConfigToolAddon.getLocalizedString("resolve_design.dependences.title"), 
							NLS.bind(
									IOMuxConfigToolAddon.getLocalizedString("resolve_design.dependences.description"), 
									componentElement.getName(), sb.toString()));
					synchronized (lockObject) {
						lockObject.notifyAll();
					}
				}
			});
			// Blocks the worker until the question has been answered and the runnable calls
			// notifyAll.
			synchronized (lockObject) {
				try {lockObject.wait();} catch (InterruptedException e) {};
			}
			return result[0];
		}
		
		@Override
		public boolean confirmDesignChanges(final DesignDelta designDelta) {
			// Kept in a field so the progress dialog's close handler can also close it.
			deltaDialog = new DesignDeltaDialog(designDelta);
			final Object lockObject = new Object();
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					deltaDialog.show();
					synchronized (lockObject) {
						lockObject.notifyAll();
					}
				}
			});
			synchronized (lockObject) {
				try {lockObject.wait();} catch (InterruptedException e) {};
			}
			// Read after the FX thread has shown the dialog and released the lock.
			return deltaDialog.designAccepted();
		}

		@Override
		public boolean lookForSolutionReassigningIOMuxes() {
			final Object lockObject = new Object();
			final boolean[] result = new boolean[1];
			Platform.runLater(new Runnable() {
				@Override public void run() {
					result[0] = IOMuxConfigToolAddon.openQuestion(
							IOMuxConfigToolAddon.getLocalizedString("resolve_design.reassign.title"), 
							IOMuxConfigToolAddon.getLocalizedString("resolve_design.reassign.description"));
					synchronized (lockObject) {
						lockObject.notifyAll();
					}
				}
			});
			synchronized (lockObject) {
				try {lockObject.wait();} catch (InterruptedException e) {};
			}
			return result[0];
		}
		
		@Override
		public boolean designResolveProcessCancelled() {
			// True only after the Service was cancelled or the progress dialog was closed while
			// the task was running.
			if (result == TaskResult.CANCEL) return true;
			return false;
		}
		
		@Override
		public void designResolveProcessStarted() {
			final Runnable showProgressDialog = new Runnable() {
				@Override public void run() {
					// A task that already ended shows no dialog.
					if (result != TaskResult.UNKNOWN)
						return;
					progressDialog = IOMuxConfigToolAddon.createProgressDialog(task, stage, 
							IOMuxConfigToolAddon.getLocalizedString("resolve_design.resolving.title"), 
							IOMuxConfigToolAddon.getLocalizedString("resolve_design.resolving.description"),
							true); // cancellable
					// Closing the progress dialog also closes any open delta dialog.
					progressDialog.setOnCloseRequest(new EventHandler<DialogEvent>() {
						@Override
						public void handle(DialogEvent event) {
							if (deltaDialog != null)
								deltaDialog.close();
							if (result != TaskResult.UNKNOWN)
								return;
							// Closing the dialog while still running marks the task as cancelled.
							result = TaskResult.CANCEL;
							task.cancel();
						}
					});
					progressDialog.show();
				}
			};
			// A search that ends within the delay shows no dialog, so typing in a setting keeps the keyboard.
			Platform.runLater(() -> {
				// With a 500 ms delay, a search stopped after 300 ms stops the pause before it
				// finishes, so no dialog appears. One stopped after 800 ms has already shown the
				// dialog, and stopping the pause does not close it.
				progressDelay = new PauseTransition(Duration.millis(PROGRESS_DIALOG_DELAY));
				progressDelay.setOnFinished(event -> showProgressDialog.run());
				progressDelay.play();
			});
		}

		@Override
		public void designResolveProcessStopped() {
			// Posted through runLater like the start code, so the FX queue runs the creation of
			// progressDelay before this stop.
			Platform.runLater(() -> progressDelay.stop());
		}

		@Override
		public void designResolveProcessFailed(Component component) {
			// Only the compatible-platform task reports failures here; for every other subclass
			// this callback does nothing.
			if (designTask instanceof AddRemoveCompatiblePlatformTask) {
				AddRemoveCompatiblePlatformTask task = (AddRemoveCompatiblePlatformTask) designTask;
				// The add flag picks the message keys. The add message names the platform and the
				// failing component as "name - label"; the remove message names only the platform.
				String errorTitle = task.add ? "design.layout.compatible_platforms.add.error.title" : "design.layout.compatible_platforms.remove.error.title";
				String errorDescription = task.add ? "design.layout.compatible_platforms.add.error.description" : "design.layout.compatible_platforms.remove.error.description";
				Platform.runLater(() -> IOMuxConfigToolAddon.openError(IOMuxConfigToolAddon.getBundleLocalization().getString(errorTitle),
						task.add
						? MessageFormat.format(IOMuxConfigToolAddon.getBundleLocalization().getString(errorDescription), task.platform.getName(),
								String.format("%s - %s", component.getName(), component.getLabel()))
						: MessageFormat.format(IOMuxConfigToolAddon.getBundleLocalization().getString(errorDescription), task.platform.getName())));
			}
		}
	};
}
