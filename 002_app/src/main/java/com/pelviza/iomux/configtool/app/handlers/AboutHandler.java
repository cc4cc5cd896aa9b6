/*
 * Opens the About window when the command runs. It is an application-modal, non-resizable utility
 * stage owned by the main window's stage, and its content comes from an FXML layout. The title
 * joins two localized strings with a space.
 */
package com.pelviza.iomux.configtool.app.handlers;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.fx.ui.workbench.renderers.base.widget.WWindow;

public class AboutHandler {
	private static final String FXML_ABOUT = "/com/pelviza/iomux/configtool/app/view/AboutLayout.fxml";
	
	@Execute
	public void execute(MWindow window) {
		WWindow wWindow = (WWindow) window.getWidget();
		// The handler quietly does nothing when the model window has no rendered widget or stage
		// yet.
		if (wWindow == null)
			return;
		
		Stage parentStage = (Stage) wWindow.getWidget();
		if(parentStage == null)
			return;
		
		// About message pane.
		FXMLLoader loader = new FXMLLoader(getClass().getResource(FXML_ABOUT));
		try {
			BorderPane aboutPane = loader.load();
			
			Stage stage = new Stage(StageStyle.UTILITY);
			// Application modality blocks input to every application window. Because show() is
			// used rather than showAndWait(), execute returns at once.
			stage.initModality(Modality.APPLICATION_MODAL);
			stage.setResizable(false);
			stage.initOwner(parentStage);
			stage.setTitle(IOMuxConfigToolAddon.getBundleLocalization().getString("about.title") + " " + IOMuxConfigToolAddon.getBundleLocalization().getString("window.main"));
			
			stage.setScene(new Scene(aboutPane));
			stage.show();
		} catch (IOException e) {
		}
	}

}
