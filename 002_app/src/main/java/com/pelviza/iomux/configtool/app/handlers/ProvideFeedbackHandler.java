/*
 * Opens the feedback dialog, aimed at a fixed feedback form address, over the application's main
 * JavaFX stage.
 */
package com.pelviza.iomux.configtool.app.handlers;

import com.pelviza.efx.uicomponents.dialogs.FeedbackDialog;

import javafx.stage.Stage;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.fx.ui.workbench.renderers.base.widget.WWindow;

public class ProvideFeedbackHandler {

	private static final String FEEDBACK_URL = "https://feedback.example/forms/application-feedback/def/field23=IOMUX";
	
	@Execute
	public void execute(MWindow window) {
		// The stage is reached through two widget layers, from model window to workbench window to
		// stage; if either layer is not yet rendered, the handler does nothing.
		WWindow wWindow = window.getWidget() != null ? (WWindow) window.getWidget() : null;
		if (wWindow == null) return;
		Stage mainStage = wWindow.getWidget() != null ? (Stage) wWindow.getWidget() : null;
		if (mainStage == null) return;
		new FeedbackDialog(FEEDBACK_URL).show(mainStage);
	}

}
