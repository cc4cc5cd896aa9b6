package com.pelviza.iomux.configtool.app.handlers;

import com.pelviza.iomux.api.ConfigurationManager;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.exceptions.ParsingException;
import com.pelviza.iomux.api.exceptions.ResourcesNotParsedException;
import com.pelviza.iomux.api.exceptions.SaveDesignException;
import com.pelviza.iomux.api.models.DesignOutputType;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.parts.DesignPart;
import com.pelviza.iomux.configtool.app.preferences.GeneralPreferencesManager;

import java.io.File;

import javafx.scene.control.ButtonType;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.fx.ui.workbench.renderers.base.widget.WWindow;
import org.eclipse.osgi.util.NLS;

public class ExportDesignHandler {
	
	private static final String DEFAULT_NAME = "my_design";

	@Inject
	private IEclipseContext eclipseContext;
	
	/**
	 * Set at the start of each execute(). The helper methods build message keys and file
	 * extensions from it, so it must be set before they run.
	 */
	private DesignOutputType type;
	
	@Execute
	public void execute(IEventBroker eventBroker, MWindow window, @Named("com.pelviza.iomux.configtool.app.commandparameter.type") String type) {
		Stage parentStage= getStageFromWindow(window);
		if (parentStage == null)
			return;
		// Get the design output type.
		this.type = DesignOutputType.getByName(type);
		// Save the design if it has unsaved changes and load it again.
		Design design = saveDesignBeforeExporting();
		if (design == null)
			return;
		
		if (this.type == DesignOutputType.UNKNOWN)
			return;
		// Show DTS warning if necessary.
		if (this.type == DesignOutputType.DTS && GeneralPreferencesManager.getShowWarningDtExport())
			IOMuxConfigToolAddon.openDontShowAgainWarning(IOMuxConfigToolAddon.getBundleLocalization().getString("export_design.dts.customization.title"),
					IOMuxConfigToolAddon.getBundleLocalization().getString("export_design.dts.customization.description"),
					checked -> GeneralPreferencesManager.setShowWarningDtExport(!checked));
		// Open chooser to get the output file.
		File file = getFile(design, parentStage);
		if (file == null)
			return;
		// Export the design depending on the type selected.
		try {
			// The error text key is built from the lowercase type name, e.g.
			// "export_design.dts.error.description".
			design.saveDesign(file, this.type);
		} catch (SaveDesignException e) {
			// Removes whatever was written before the failure.
			file.delete();
			IOMuxConfigToolAddon.openError(IOMuxConfigToolAddon.getBundleLocalization().getString("export_design.error.title"), 
					NLS.bind(IOMuxConfigToolAddon.getBundleLocalization().getString("export_design." + this.type.getName().toLowerCase() + ".error.description"), e.getMessage()));
		}
	}
	
	/**
	 * The command is enabled only while a design part is active.
	 */
	@CanExecute
    public boolean canExecute() {
    	if (IOMuxConfigToolAddon.getDesignsManager().getActiveDesignPart() != null)
    		return true;
    	else
    		return false;
    } 
	
	/**
	 * Saves the loaded design if it has pending changes to be exported properly.
	 * 
	 * @return A reference to the loaded design, {@code null} if the dialog was cancelled.
	 */
	private Design saveDesignBeforeExporting() {
		DesignPart activePart = IOMuxConfigToolAddon.getDesignsManager().getActiveDesignPart();
		if (activePart == null)
			return null;
		// With unsaved changes, Yes/OK saves first and exports the saved design. No exports the
		// version on disk, falling back to the in-memory design if reloading fails. Cancel aborts
		// the export.
		if (activePart.isDirty()) {
			ButtonType type = IOMuxConfigToolAddon.openQuestionWithCancel(IOMuxConfigToolAddon.getBundleLocalization().getString("save_design.title"), 
					IOMuxConfigToolAddon.getBundleLocalization().getString("export_design.unsaved_design.description"));
			// Any other button falls through and exports the current design as is.
			switch (type.getButtonData()) {
			case OK_DONE:
			case YES:
				activePart.save();
				break;
			case NO:
				Design loadedDesign = activePart.getDesign();
				if (loadedDesign == null)
					return null;
				Design savedDesign = loadSavedDesign(loadedDesign.getPath());
				if (savedDesign == null)
					return loadedDesign;
				else
					return savedDesign;
			case CANCEL_CLOSE:
				return null;
			default:
				break;
			}
		}
		return activePart.getDesign();
	}
	
	/**
	 * Loads the design with the given path.
	 * 
	 * @param path The path of the design to load.
	 * 
	 * @return A reference to the loaded design, {@code null} if there
	 *           is any issue when loading it.
	 */
	private Design loadSavedDesign(String path) {
		if (path == null) {
			IOMuxConfigToolAddon.openError(IOMuxConfigToolAddon.getBundleLocalization().getString("export_design.error.title"), 
					NLS.bind(IOMuxConfigToolAddon.getBundleLocalization().getString("export_design." + this.type.getName().toLowerCase() + ".error.description"), "Cannot find design path"));
			return null;
		}
		// Get the configuration manager.
		ConfigurationManager configurationManager = eclipseContext.get(ConfigurationManager.class);
		if (configurationManager == null)
			return null;

		try {
			// Load errors are reported and null is returned, so the caller falls back to the
			// in-memory design.
			return configurationManager.loadDesign(path);
		} catch (ParsingException | ResourcesNotParsedException e) {
			IOMuxConfigToolAddon.openError(IOMuxConfigToolAddon.getBundleLocalization().getString("export_design.error.title"), 
					NLS.bind(IOMuxConfigToolAddon.getBundleLocalization().getString("export_design." + this.type.getName().toLowerCase() + ".error.description"), e.getMessage()));
			return null;
		}
	}
	
	/**
	 * Displays a file chooser to get the file to save the design.
	 * 
	 * @param design The design to be saved.
	 * @param owner The parent stage.
	 * 
	 * @return The selected file.
	 */
	private File getFile(Design design, Stage owner) {
		String designName = design.getName();
		// A missing or blank name becomes "my_design". Spaces become underscores, so "My Board" is
		// suggested as "My_Board" plus the type's extension.
		if (designName == null || designName.trim().isEmpty())
			designName = DEFAULT_NAME;
		String fileName = designName.replace(' ', '_');
		
		// Get the design path.
		File directory = design.getPath() != null ? new File(design.getPath()).getParentFile() : null;
		// Set the parent directory as initial directory or, if 
		// it does not exist, the default workspace directory or user.home.
		if (directory == null || !directory.isDirectory()) {
			directory = IOMuxConfigToolAddon.getDefaultWorkspaceDir();
			if (!directory.isDirectory())
				directory = new File(System.getProperty("user.home"));
		}
		
		// Show file name and directory.
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(IOMuxConfigToolAddon.getLocalizedString("export_design." + this.type.getName().toLowerCase() + ".title"));
		fileChooser.setInitialDirectory(directory);
		fileChooser.setInitialFileName(fileName + this.type.getExtension());

		ExtensionFilter extensionFilter = new ExtensionFilter(
				IOMuxConfigToolAddon.getLocalizedString("export_design." + this.type.getName().toLowerCase() + ".filter"), "*" + this.type.getExtension());
		fileChooser.getExtensionFilters().addAll(extensionFilter);
		// Only the one filter for the chosen output type is offered, and it is preselected.
		fileChooser.setSelectedExtensionFilter(extensionFilter);

		// Show the chooser.
		return fileChooser.showSaveDialog(owner);
	}
	
	/**
	 * Extracts the stage from the given window.
	 * 
	 * @param window The window.
	 * 
	 * @return The window's stage.
	 */
	private Stage getStageFromWindow(MWindow window) {
		// Returns null if the model window has no renderer widget yet.
		WWindow wWindow = (WWindow) window.getWidget();
		if (wWindow == null)
			return null;
		
		return (Stage) wWindow.getWidget();
	}
}
