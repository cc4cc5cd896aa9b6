package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.models.DesignOutputType;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.eclipse.osgi.util.NLS;

/**
 * Wizard page asking for the new design's name and file path. The path's file name follows the
 * name until the user edits the path.
 */
public class NameLocationPageController extends AbstractWizardPageController {

	// Constants.

	private static final String DESIGN_EXTENSION = DesignOutputType.XML.getExtension();

	// Variables.

	@FXML
	private TextField nameText;
	@FXML
	private TextField locationText;

	private String defaultName = "my_design";
	private String defaultLocation = IOMuxConfigToolAddon.getDefaultWorkspaceDir().getAbsolutePath();

	/**
	 * When false, an existing file at the default path does not raise the "file already exists"
	 * warning.
	 */
	private boolean checkUniqueForDefault = true;

	// Methods.

	@Override
	public void initialize() {
		// Add a listener to update the file name if name text changes
		nameText.textProperty().addListener((observable, oldValue, newValue) -> {
			final File destFile = new File(locationText.getText());
			// The path is rewritten only while its file name still equals the old name with spaces
			// as underscores plus the extension. Example: "my design" gives my_design plus the
			// extension. Once the user changes the path, renaming leaves it alone.
			if ((oldValue.replaceAll(" ", "_") + DESIGN_EXTENSION).equals(destFile.getName())) {
				File destDir = destFile.getParentFile();
				File newDestFile = new File(destDir, newValue.replaceAll(" ", "_") + DESIGN_EXTENSION);
				locationText.setText(newDestFile.getAbsolutePath());
			}
			// Check for warnings and errors
			if (wizardPage != null)
				wizardPage.setPageComplete(validatePage());
		});

		File destDir = new File(defaultLocation);
		// If the default location is not a directory and cannot be created, the user's home
		// directory is used.
		if (!destDir.isDirectory() && !destDir.mkdirs())
			destDir = new File(System.getProperty("user.home"));

		File nextAvailableName = getUniqueName(destDir.getAbsolutePath(), defaultName);
		// The extension after the last dot is stripped. The location is still empty here, so the
		// name listener does not touch it.
		nameText.setText(nextAvailableName.getName().substring(0, nextAvailableName.getName().lastIndexOf('.')));
		locationText.textProperty().addListener((observable, oldValue, newValue) -> {
			// Check for warnings and errors
			if (wizardPage != null)
				wizardPage.setPageComplete(validatePage());
		});

		locationText.setText(nextAvailableName.getAbsolutePath());
	}

	@FXML
	private void handleBrowseButtonPressed() {
		final Stage shell = new Stage();
		shell.initOwner(IOMuxConfigToolAddon.getApplicationWindow());

		FileChooser saveDialog = new FileChooser();
		saveDialog.setTitle(IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_name.browse_title"));
		saveDialog.getExtensionFilters()
				.addAll(new FileChooser.ExtensionFilter(IOMuxConfigToolAddon.getLocalizedString("load_design.filter"), "*" + DESIGN_EXTENSION));
		String dir = locationText.getText();
		// The dialog opens in the current path's folder if that folder exists. Otherwise it uses
		// the default location and takes the typed text, with the extension added, as the file
		// name.
		if (dir.trim().length() > 0 && new File(dir).getParentFile() != null && new File(dir).getParentFile().exists()) {
			File file = new File(dir);
			saveDialog.setInitialDirectory(file.getParentFile());
			saveDialog.setInitialFileName(file.getName());
		} else {
			saveDialog.setInitialDirectory(new File(defaultLocation));
			saveDialog.setInitialFileName(dir.trim().length() > 0 ? dir + DESIGN_EXTENSION : defaultName + DESIGN_EXTENSION);
		}
		File file = saveDialog.showSaveDialog(shell);
		if (file != null)
			locationText.setText(file.getAbsolutePath());
	}

	/**
	 * Updates the default name and location of the new project.
	 * 
	 * @param defaultName           Default name for the new design.
	 * @param defaultLocation       Default location for the new design.
	 * @param checkUniqueForDefault Whether the default file must get a unique name. If not, an already existing
	 *                              default file does not raise the "file already exists" warning.
	 */
	public void setDefaultValues(String defaultName, String defaultLocation, boolean checkUniqueForDefault) {
		if (defaultName != null)
			this.defaultName = defaultName;
		if (defaultLocation != null)
			this.defaultLocation = defaultLocation;
		this.checkUniqueForDefault = checkUniqueForDefault;

		File location;
		// Without the uniqueness check, the path may point to a file that already exists.
		if (checkUniqueForDefault)
			location = getUniqueName(this.defaultLocation, this.defaultName.replaceAll(" ", "_"));
		else
			location = new File(this.defaultLocation, this.defaultName.replaceAll(" ", "_") + DESIGN_EXTENSION);

		this.nameText.setText(checkUniqueForDefault ? location.getName().substring(0, location.getName().lastIndexOf('.')) : this.defaultName);
		this.locationText.setText(location.getAbsolutePath());
	}

	/**
	 * Returns the name of the new project.
	 * 
	 * @return New project name.
	 */
	public String getDesignName() {
		return nameText.getText();
	}

	/**
	 * Returns the full path of the new project.
	 * 
	 * @return New project location.
	 */
	public String getDesignLocation() {
		return locationText.getText();
	}

	@Override
	public boolean validatePage() {
		// The name is checked before the location. The first failure leaves its error message and
		// stops.
		if (!isNameValid(nameText.getText()))
			return false;

		if (!isLocationValid(locationText.getText()))
			return false;

		setWizardMessage(null);
		return true;
	}

	// Private methods.

	/**
	 * Checks if the given name is valid or not. Only validate that the name is not empty or null since file name is
	 * automatically created, so there are no characters to be filtered.
	 * 
	 * @param name The name to validate.
	 * @return {@code true} if the name is valid, {@code false} otherwise.
	 */
	private boolean isNameValid(String name) {
		// Check if it is null or empty.
		if (name == null || name.trim().length() == 0) {
			setWizardMessage(IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_name.error.name_empty"));
			return false;
		}
		setWizardMessage(null);
		return true;
	}

	/**
	 * Validate the given path. The path must be a valid path with the design extension. An already existing file in
	 * the given path only raises a warning.
	 * 
	 * @param path Path to analyze.
	 * @return {@code true} if the path is valid, {@code false} otherwise.
	 */
	private boolean isLocationValid(String path) {
		// Check if it is null or empty.
		if (path == null || path.trim().length() == 0) {
			setWizardMessage(IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_name.error.path_empty"));
			return false;
		}
		// Check if the parent directory exists.
		File location = new File(path);
		// A bare file name has no parent and is rejected here too.
		if (location.getParentFile() == null || !location.getParentFile().isDirectory()) {
			setWizardMessage(NLS.bind(IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_name.error.path_not_exists"),
					String.valueOf(location.getParentFile())));
			return false;
		}

		// Validate extension
		if (!path.endsWith(DESIGN_EXTENSION)) {
			setWizardMessage(IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_name.error.invalid_file_extension"));
			return false;
		}

		File file = new File(path);
		if (file.isFile()) {
			File defaultFile = new File(defaultLocation, defaultName.replaceAll(" ", "_") + DESIGN_EXTENSION);
			boolean defaultPath = defaultFile.equals(file);
			// An existing file only warns and does not block the page. The warning is skipped only
			// for the default path when checkUniqueForDefault is false.
			if (checkUniqueForDefault && defaultPath || !defaultPath) {
				setWizardWarningMessage(NLS.bind(
						IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_name.error.file_already_exists"), path));
				return true;
			}
		} else {
			setWizardWarningMessage(null);
		}
		return true;
	}

	/**
	 * Calculates the next possible available name adding an id suffix.
	 * 
	 * @param path Directory of the file.
	 * @param name Base name of the file.
	 * @return Next available name.
	 */
	private File getUniqueName(String path, String name) {
		// Tries name, then name1, name2 and so on, with no upper bound, until a file does not
		// exist.
		int suffix = 0;
		File file = null;
		do {
			file = new File(path, name + (suffix == 0 ? "" : suffix) + DESIGN_EXTENSION);
			suffix++;
		} while (file.exists());
		return file;

	}
}
