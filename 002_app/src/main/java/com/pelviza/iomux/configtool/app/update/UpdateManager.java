/*
 * Bridges the update lifecycle callbacks from AbstractUpdateManager to the application's UI.
 * Progress text and show or hide requests go out as event broker messages, and dialogs run on the
 * JavaFX thread through Platform.runLater. When the update process needs a yes or no answer, the
 * calling thread blocks on the shared lock until a JavaFX task or a notification action stores the
 * answer in result and calls notifyAll. Whether the static progress dialog is showing decides
 * between a modal question and a notification. Callers of the question methods are expected to be
 * off the JavaFX thread, since the posted task can only run once that thread is free.
 */
package com.pelviza.iomux.configtool.app.update;

import com.pelviza.efx.update.AbstractUpdateManager;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;
import com.pelviza.iomux.configtool.app.utils.NotificationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;

import org.controlsfx.control.action.Action;
import org.controlsfx.dialog.ProgressDialog;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

/**
 * Class to manage updates notifications.
 */
public class UpdateManager extends AbstractUpdateManager {

	/**
	 * Static, so every instance shares one dialog. openProgressDialog creates it once and reuses
	 * it afterwards.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Holds the latest user answer. It is written by JavaFX tasks or notification actions and read
	 * by the waiting thread once wait returns.
	 */
	private boolean result = false;
	/**
	 * Monitor used to hand answers from the JavaFX thread or notification actions back to the
	 * blocked update thread.
	 */
	private Object lock = new Object();
	private IEventBroker eventBroker;
	/**
	 * Holds the text of the current phase. updateProgress appends a percentage to it, so a phase
	 * method must set it before any progress call.
	 */
	private String statusMessage;

	/**
	 * Constructor.
	 */
	public UpdateManager() {
		super();
		// The broker is taken from the addon's Eclipse context, and every event this class sends
		// goes through it.
		eventBroker = (IEventBroker) IOMuxConfigToolAddon.getEclipseContext().get(IEventBroker.class);
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.efx.update.AbstractUpdateManager#start(boolean)
	 */
	public void start(boolean oneShot) {
		super.start(oneShot);
		// The progress dialog opens only when oneShot is false; the show event is sent in both
		// cases.
		if (!oneShot)
			openProgressDialog();
		eventBroker.send("APP_UPDATE_SHOW", null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.efx.update.AbstractUpdateManager#checkUpdatesStarted()
	 */
	public void checkUpdatesStarted() {
		statusMessage = IOMuxConfigToolAddon.getLocalizedString("update.checking_updates");
		Map<String, Object> mapProgress = new HashMap<>();
		mapProgress.put("MSG", statusMessage);
		eventBroker.send("APP_UPDATE_PROGRESS", mapProgress);
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.efx.update.AbstractUpdateManager#updatesAvailable(boolean,
	 * java.lang.String)
	 */
	public void updatesAvailable(boolean available, String message) {
		if (!available) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Ignore, not needed.
			}
			Platform.runLater(() -> {
				// The no-updates information appears only when the progress dialog is visible, so
				// a check without the dialog ends without a message.
				if (progressDialog != null && progressDialog.isShowing())
					IOMuxConfigToolAddon.openInformation(IOMuxConfigToolAddon.getLocalizedString("update.no_updates_title"),
							IOMuxConfigToolAddon.getLocalizedString("update.no_updates_message"));
			});
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.efx.update.AbstractUpdateManager#shouldUpdate(java.lang.String,
	 * java.lang.String)
	 */
	public boolean shouldUpdate(String title, String message) {
		eventBroker.send("APP_UPDATE_HIDE", null);
		// With the dialog visible the user gets a modal question; otherwise a notification with
		// Yes and No actions. Both calls block until an answer arrives.
		if (progressDialog != null && progressDialog.isShowing())
			result = openQuestion(title, message);
		else
			result = openNotification(message);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.efx.update.AbstractUpdateManager#updateStarted()
	 */
	public void updateStarted() {
		statusMessage = IOMuxConfigToolAddon.getLocalizedString("update.downloading_installing");
		Map<String, Object> mapProgress = new HashMap<>();
		mapProgress.put("MSG", statusMessage);
		eventBroker.send("APP_UPDATE_PROGRESS", mapProgress);
		eventBroker.send("APP_UPDATE_SHOW", null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.efx.update.AbstractUpdateManager#updateProgress(int)
	 */
	public void updateProgress(int percentage) {
		Map<String, Object> data = new HashMap<>();
		// The doubled percent sign prints a literal percent, so "Downloading" at 42 becomes
		// "Downloading 42%".
		data.put("MSG", String.format("%s %d%%", statusMessage, percentage));
		eventBroker.send("APP_UPDATE_PROGRESS", data);
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.efx.update.AbstractUpdateManager#shouldRestart(java.lang.String,
	 * java.lang.String)
	 */
	public boolean shouldRestart(String title, String message) {
		eventBroker.send("APP_UPDATE_HIDE", null);
		if (progressDialog != null && progressDialog.isShowing())
			result = openQuestion(title, message);
		else
			result = openNotification(message);
		// After the user agrees, the answer is replaced by whether the application can close. An
		// agreed restart still returns false if closing is refused.
		if (result) {
			EPartService partService = IOMuxConfigToolAddon.getEclipseContext().get(EPartService.class);
			// The close check has to run on the JavaFX thread, so this thread waits for it. It is
			// posted while holding the lock, so its notifyAll cannot come before the wait.
			synchronized (lock) {
				Platform.runLater(() -> {
					result = IOMuxConfigToolAddon.canCloseApplication(partService);
					synchronized (lock) {
						lock.notifyAll();
					}
				});
				try {
					// If the wait is interrupted, result is returned as it stands, which may still
					// be the user's earlier answer.
					lock.wait();
				} catch (InterruptedException e) {
					// Ignore.
				}
			}
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.efx.update.AbstractUpdateManager#updateFinished()
	 */
	public void updateFinished() {
		eventBroker.send("APP_UPDATE_HIDE", null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.efx.update.AbstractUpdateManager#updateError(java.lang.String,
	 * java.lang.String)
	 */
	public void updateError(String title, String message) {
		Platform.runLater(() -> {
			IOMuxConfigToolAddon.openError(title, message);
		});
	}

	/**
	 * Opens the update progress dialog.
	 */
	public static void openProgressDialog() {
		Platform.runLater(() -> {
			// The first call only creates and configures the dialog. Later calls re-show it with
			// showAndWait if it has been hidden.
			if (progressDialog == null) {
				progressDialog = IOMuxConfigToolAddon.createProgressDialog(getService(),
						getStage(), IOMuxConfigToolAddon.getLocalizedString("update.update_dialog_title"),
						IOMuxConfigToolAddon.getLocalizedString("update.update_dialog_message"), false);
				// The dialog is left with a single CLOSE button, which is relabelled from the
				// localized bundle.
				progressDialog.getDialogPane().getButtonTypes().setAll(ButtonType.CLOSE);
				Button closeButton = (Button) progressDialog.getDialogPane().lookupButton(ButtonType.CLOSE);
				closeButton.setText(IOMuxConfigToolAddon.getLocalizedString("button.run_background"));
			} else if (!progressDialog.isShowing())
				progressDialog.showAndWait();
		});
	}

	/**
	 * Opens a confirmation dialog.
	 * 
	 * @param title Dialog title.
	 * @param message Dialog message.
	 * 
	 * @return {@code true} if the result is {@link ButtonType#YES}, {@code false} otherwise.
	 */
	private boolean openQuestion(String title, String message) {
		// Resetting first means an interrupted wait returns false instead of a stale earlier
		// answer.
		result = false;
		Platform.runLater(() -> {
			result = IOMuxConfigToolAddon.openQuestion(title, message);
			synchronized (lock) {
				lock.notifyAll();
			}
		});
		synchronized (lock) {
			try {
				lock.wait();
			} catch (InterruptedException e) {
				// Ignore.
			}
		}

		return result;
	}

	/**
	 * Shows the given available update message as a notification.
	 * 
	 * @param message Message to display a the notification.
	 * 
	 * @return {@code true} if the result is {@link ButtonType#YES}, {@code false} otherwise.
	 */
	private boolean openNotification(String message) {
		// Reset so that an interrupted wait reports a refusal.
		result = false;
		List<Action> actions = new ArrayList<>();

		Action actionYes = new Action(IOMuxConfigToolAddon.getLocalizedString("button.yes"),
				new Consumer<ActionEvent>() {
					@Override
					public void accept(ActionEvent t) {
						result = true;
						synchronized (lock) {
							lock.notifyAll();
						}

						// The waiting thread is released before the notification is hidden.
						eventBroker.send("HIDE_NOTIFICATION", null);
					}
				});
		Action actionNo = new Action(IOMuxConfigToolAddon.getLocalizedString("button.no"), new Consumer<ActionEvent>() {
			@Override
			public void accept(ActionEvent t) {
				result = false;
				synchronized (lock) {
					lock.notifyAll();
				}

				eventBroker.send("HIDE_NOTIFICATION", null);
			}
		});

		actions.add(actionYes);
		actions.add(actionNo);

		NotificationData notificationData = new NotificationData(message, ImagesBundle.getResourcesImage("app_update.png"),
				false, false, actions);
		Map<String, Object> data = new HashMap<>();
		data.put("NOTIFICATION_DATA", notificationData);
		// The notification carries the message, the update icon and both actions. The answer
		// arrives only through those actions.
		eventBroker.send("SHOW_NOTIFICATION", data);

		synchronized (lock) {
			try {
				// Blocks until either action's notifyAll fires. The notification shown here offers
				// no other way out.
				lock.wait();
			} catch (InterruptedException e) {
				// Ignore.
			}
		}

		return result;
	}

}
