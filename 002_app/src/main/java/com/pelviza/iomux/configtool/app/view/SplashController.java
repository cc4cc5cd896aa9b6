package com.pelviza.iomux.configtool.app.view;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.util.Duration;

/*
 * Controller class for the splash screen: performs the progress updates
 */
public class SplashController implements Initializable {

	// Constants.
	private static final String STATUS_NONE = "";

	// Variables.
	@FXML
	private ProgressBar progressBar;
	@FXML
	private Label statusLabel;

	/**
	 * Target progress as a fraction, read by the animation when it runs on the FX thread.
	 */
	private double percentDouble;


	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {

		progressBar.setProgress(0);
		statusLabel.setText(STATUS_NONE);

	}

	/**
	 * Receives an update of the loading progress
	 * @param percent
	 */
	public void setProgress(int percent) {

		percentDouble = percent;
		// Only positive values are scaled, e.g. 50 becomes 0.5. Zero stays 0, and a negative value
		// such as -1 passes through unchanged, which ProgressBar treats as indeterminate.
		if (percent > 0) {
			percentDouble /= 100;
		}

		Platform.runLater(new Runnable() {
            @Override
			public void run() {
				Timeline timeline = new Timeline();

				KeyValue kv = new KeyValue(progressBar.progressProperty(), percentDouble);
				// Animates from the current value to the target over 200 ms.
				KeyFrame kf = new KeyFrame(new Duration(200), kv);
				timeline.getKeyFrames().add(kf);

				timeline.play();
			}
		});

	}

	/**
	 * Updates the displayed status message with a new one
	 * @param statusText
	 */
	public void setStatusText(final String statusText) {

		// Can be called from a non-FX thread; the label changes later on the FX thread.
		Platform.runLater(new Runnable() {
            @Override
			public void run() {
				statusLabel.setText(statusText);
			}
		});

	}


}
