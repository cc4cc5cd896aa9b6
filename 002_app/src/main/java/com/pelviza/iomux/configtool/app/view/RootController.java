package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.configtool.app.update.UpdateManager;
import com.pelviza.iomux.configtool.app.utils.NotificationData;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import javax.inject.Inject;

import org.controlsfx.control.NotificationPane;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Routes event broker topics to the update status box and to a notification pane wrapped around
 * the window's center content. Notifications that arrive while one is showing are queued.
 */
public class RootController implements EventHandler {

	/**
	 * Delay in milliseconds before an auto-hidden notification is hidden.
	 */
	private static final int NOTIFICATION_TIMEOUT = 6000;

	// Variables.
	@Inject
	private IEclipseContext eclipseContext;
	@FXML
	private HBox updateBox;
	@FXML
	private Label updateStatusLabel;

	private BorderPane rootPane;

	private IEventBroker eventBroker;

	private NotificationPane notificationPane;
	private ImageView notificationImageView;

	/**
	 * Notifications waiting to be shown, in arrival order. One is taken each time the pane hides.
	 */
	private ArrayList<NotificationData> notificationList = new ArrayList<NotificationData>();

	/**
	 * True while a notification has been set up but its deferred show has not run yet.
	 */
	private boolean notificationShowPending;

	/**
	 * Counts shown notifications, so an auto-hide only hides the notification it belongs to.
	 */
	private int notificationShowCount;

	/**
	 * Initializes the controller class. This method is automatically called after the fxml file has been loaded.
	 */
	@FXML
	private void initialize() {
		// Subscribing here means events can arrive before the deferred pane setup below has run.
		// showNotification queues notifications until that setup has run.
		subscribeEvents();

		// Initialize the notification pane once the GUI is shown.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// Deferred so the Stage's scene and its BorderPane root exist when the center is
				// wrapped.
				initializeNotificationPane();
			}

		});
	}

	/**
	 * Opens the application update progress dialog.
	 */
	@FXML
	private void handleOpenUpdateDialog() {
		UpdateManager.openProgressDialog();
	}

	/* (non-Javadoc)
	 * @see org.osgi.service.event.EventHandler#handleEvent(org.osgi.service.event.Event)
	 */
	@Override
	public void handleEvent(Event event) {
		// Topics must match those subscribed in subscribeEvents; any other topic is ignored.
		switch (event.getTopic()) {
		
		case "APP_UPDATE_SHOW":
			showAppUpdateStatus();
			break;

		case "APP_UPDATE_PROGRESS":
			String progressMsg = (String) event.getProperty("MSG");
			changeAppUpdateStatus(progressMsg);
			break;
			
		case "APP_UPDATE_HIDE":
			hideAppUpdateStatus();
			break;

		case "SHOW_NOTIFICATION":
			NotificationData data = (NotificationData) event.getProperty("NOTIFICATION_DATA");
			showNotification(data);
			break;
			
		case "HIDE_NOTIFICATION":
			hideNotification();
			break;
		}
	}

	/**
	 * Subscribes to application update and notification event topics.
	 */
	private void subscribeEvents() {
		// Get the event broker.
		eventBroker = eclipseContext.get(IEventBroker.class);
		eventBroker.subscribe("APP_UPDATE_SHOW", this);
		eventBroker.subscribe("APP_UPDATE_PROGRESS", this);
		eventBroker.subscribe("APP_UPDATE_HIDE", this);
		eventBroker.subscribe("SHOW_NOTIFICATION", this);
		eventBroker.subscribe("HIDE_NOTIFICATION", this);
	}

	/**
	 * Initializes and configures the notification pane and moves the main content into it.
	 */
	private void initializeNotificationPane() {
		// The center is read before setCenter replaces it. The existing content moves inside the
		// notification pane, which then takes its place.
		rootPane = (BorderPane) ((Stage) eclipseContext.get(Stage.class)).getScene().getRoot();
		notificationPane = new NotificationPane(rootPane.getCenter());
		rootPane.setCenter(notificationPane);
		notificationPane.setShowFromTop(false);
		notificationImageView = new ImageView();
		notificationImageView.setPreserveRatio(true);
		notificationPane.setGraphic(notificationImageView);
		// Drains the queue one entry per hide. showNotification runs with the pane hidden, so the
		// entry is shown rather than re-queued.
		notificationPane.setOnHidden(new javafx.event.EventHandler<javafx.event.Event>() {

			@Override
			public void handle(javafx.event.Event event) {
				if (!notificationList.isEmpty())
					showNotification(notificationList.remove(0));
			}
		});
		// Shows a notification that arrived before the pane existed.
		if (!notificationList.isEmpty())
			showNotification(notificationList.remove(0));
	}

	/**
	 * Shows the given notification by adding all the provided information and showing the notification pane.
	 * 
	 * <p>If there is any other notification visible, then the new notification is added to a list which is processed 
	 * when a notification is hidden.</p>
	 * 
	 * @param data - Notification data.
	 * 
	 * @see NotificationData
	 */
	private void showNotification(NotificationData data) {
		
		// Before the pane is created, notifications wait in the list.
		if (notificationPane == null) {
			notificationList.add(data);
			return;
		}

		rootPane.requestFocus();

		// Only one notification is visible at a time. Later ones wait in notificationList until
		// the current one hides.
		if (notificationPane.isShowing() || notificationShowPending) {
			// Add the notification data to the list.
			notificationList.add(data);
			return;
		}
		
		String text = data.getText();
		Image image = data.getImage();
		final boolean autoHide = data.isAutoHidden();
		boolean closeVisible = data.isCloseVisible();
		List actions = data.getActions();

		// A null text is shown as an empty message.
		if (text == null)
			text = "";

		notificationPane.setText(text);

		notificationImageView.setImage(image);
		// The image is shown at its own width. With the ratio preserved, the height follows.
		if (image != null)
			notificationImageView.setFitWidth(image.getWidth());

		// Actions are replaced, so none carry over from the previous notification.
		notificationPane.getActions().clear();
		if (actions != null)
			notificationPane.getActions().addAll(actions);

		notificationPane.setCloseButtonVisible(closeVisible);

		// After show, an auto-hidden notification is hidden NOTIFICATION_TIMEOUT (6000 ms) later
		// by a separate thread, which hands the hide to the FX thread unless a newer notification
		// has been shown. An interrupt ends the wait early and still hides it.
		notificationShowPending = true;
		final int showId = ++notificationShowCount;
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				notificationShowPending = false;
				notificationPane.show();
				if (autoHide) {
					new Thread() {
						public void run() {
							try {
								Thread.sleep(NOTIFICATION_TIMEOUT);
							} catch (InterruptedException e) {
							}
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									if (showId == notificationShowCount)
										hideNotification();
								}
							});
						};
					}.start();
				}
			}
		});
	}

	/**
	 * Hides the notification overlay.
	 */
	private void hideNotification() {
		// Does nothing before the pane is created or when nothing is showing.
		if (notificationPane != null && notificationPane.isShowing())
			notificationPane.hide();
	}

	/**
	 * Shows the application update status box.
	 */
	private void showAppUpdateStatus() {
		updateBox.setVisible(true);
	}
	
	/**
	 * Hides the application update status box.
	 */
	private void hideAppUpdateStatus() {
		updateBox.setVisible(false);
	}

	/**
	 * Changes the application update status label text with the given text.
	 * 
	 * @param statusText - The new status text.
	 */
	private void changeAppUpdateStatus(String statusText) {
		updateStatusLabel.setText(statusText);
	}

}
