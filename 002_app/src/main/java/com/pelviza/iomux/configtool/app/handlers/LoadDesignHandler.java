package com.pelviza.iomux.configtool.app.handlers;

import com.pelviza.iomux.api.exceptions.ParsingException;
import com.pelviza.iomux.api.exceptions.ResourcesNotParsedException;
import com.pelviza.iomux.api.models.DesignOutputType;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.manager.DesignsManager;
import com.pelviza.iomux.configtool.app.preferences.GeneralPreferencesManager;

import java.io.File;

import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.fx.ui.workbench.renderers.base.widget.WWindow;

/**
 * Handler which loads a design.
 * 
 */
public class LoadDesignHandler {

	/**
	 * Must match the parameter id that LoadRecentDesignHandler passes when it runs the load design
	 * command.
	 */
	private static final String COMMAND_PARAMETER_DESIGN_PATH = "com.pelviza.iomux.configtool.app.commandParameters.designPath";

	@Execute
	public void execute(
			@Optional @Named(COMMAND_PARAMETER_DESIGN_PATH) String designPath,
			IEventBroker eventBroker, MWindow window) {
		// With a path parameter the chooser is skipped. Without one the user picks a file, and a
		// missing stage or a cancelled chooser ends here with no message.
		boolean opened = false;
		File designFile = null;
		if (designPath != null) {
			designFile = new File(designPath);
		} else {
			Stage stage = getStageFromWindow(window);
			if (stage == null) return;
			designFile = openDesignChooser(stage);
			if (designFile == null) return;
		}
		// Only a design that opens is added to the recent list. Parse errors are reported by
		// openDesign; other false results add nothing and show nothing.
		opened = openDesign(designFile);
		if (opened) {
			// Add the design to the recently used list
			GeneralPreferencesManager.addLastDesignPath(designFile.getPath());
		}
	}

	/**
	 * Enabled only once resources are parsed.
	 */
	@CanExecute
	public boolean canExecute() {
		return IOMuxConfigToolAddon.areResourcesParsed();
	}

	/**
	 * Method which loads the given design file into the design manager.
	 * 
	 * @param designFile The design file path.
	 * 
	 * @return {@code true} if the design file was opened successfully, {@code
	 *         false} otherwise.
	 */
	private boolean openDesign(File designFile) {
		DesignsManager designsManager = IOMuxConfigToolAddon.getDesignsManager();
		if (designsManager == null) return false;
		try {
			return designsManager.openDesign(designFile);
		} catch (ParsingException | ResourcesNotParsedException e) {
			// The parse error message is appended after a blank line below the localized
			// description.
			IOMuxConfigToolAddon.openError(
					IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.error.title"),
					IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.error.description")
					+ "\n\n" + e.getMessage());
			return false;
		}
	}

	/**
	 * Returns the main stage from the given window.
	 * 
	 * @param window The window from which to retrieve the stage.
	 * 
	 * @return The main stage or {@code null} if it could not be retrieved.
	 */
	private Stage getStageFromWindow(MWindow window) {
		// Either widget layer may not exist yet; a null here makes execute return without showing
		// a dialog.
		WWindow wWindow = window.getWidget() != null ? (WWindow) window.getWidget() : null;
		if (wWindow == null) return null;
		return wWindow.getWidget() != null ? (Stage) wWindow.getWidget() : null;
	}

	/**
	 * Opens a file chooser dialog to select a project design file.
	 * 
	 * @param stage The main stage.
	 * 
	 * @return The chosen file or {@code null} if none.
	 */
	private File openDesignChooser(Stage stage) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.title"));
		// Only files with the XML design extension are offered.
		fileChooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter(
						IOMuxConfigToolAddon.getBundleLocalization().getString("load_design.filter"),
						"*" + DesignOutputType.XML.getExtension())
				);
		File defaultFile = IOMuxConfigToolAddon.getDefaultWorkspaceDir();
		// Falls back to the user's home directory when the workspace directory is not an existing
		// directory.
		if (!defaultFile.isDirectory()) {
			defaultFile = new File(System.getProperty("user.home"));
		}
		fileChooser.setInitialDirectory(defaultFile);
		return fileChooser.showOpenDialog(stage.getScene().getWindow());
	}
}
