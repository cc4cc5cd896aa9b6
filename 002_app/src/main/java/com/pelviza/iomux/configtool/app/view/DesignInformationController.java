package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.Platform;
import com.pelviza.iomux.api.PlatformVariant;
import com.pelviza.iomux.api.ResourcesManager;
import com.pelviza.iomux.api.exceptions.InvalidKernelVersionException;
import com.pelviza.iomux.api.exceptions.ResourcesNotParsedException;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;
import com.pelviza.iomux.configtool.app.preferences.GeneralPreferencesManager;
import com.pelviza.iomux.configtool.app.tasks.AddRemoveCompatiblePlatformTask;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.util.Callback;

/**
 * Controller for the design information page. While the `updating` flag is set, control listeners
 * ignore changes, so values written by the code are not pushed back into the design.
 */
public class DesignInformationController extends AbstractContentsController {

	// Variables.
	@FXML
	private Label nameLabel;

	@FXML
	private Label pathLabel;

	@FXML
	private Label platformLabel;

	@FXML
	private Label variantLabel;

	@FXML
	private Label typeLabel;

	@FXML
	private Label compatibleLayoutLabel;

	@FXML
	private Label compatibleLayoutValueLabel;

	@FXML
	private Label compatiblePlatformsLabel;

	@FXML
	private ListView<Platform> compatiblePlatformsListView;

	@FXML
	private ComboBox<String> kernelCombo;

	@FXML
	private ComboBox<Platform> platformCombo;

	@FXML
	private TextArea notesText;

	@FXML
	private GridPane compatibleLayoutPane;

	private ResourcesManager resourcesManager;

	Design design;

	/**
	 * Set while this controller fills or reverts controls itself. Listeners and
	 * addRemoveCompatiblePlatform return early while it is true.
	 */
	private boolean updating = false;

	private SimpleBooleanProperty hasCompatiblePlatformsProperty = new SimpleBooleanProperty(false);
	private SimpleBooleanProperty isCompatibleWithOtherPlatformsProperty = new SimpleBooleanProperty(false);

	/**
	 * One selection property per platform in the compatible list. List cells bind their check
	 * boxes to these properties, and each property's listener starts the add or remove task.
	 */
	HashMap<Platform, SimpleBooleanProperty> compatiblePlatformsMap;

	@Override
	@FXML
	public void initialize() {
		// Initialize resources manager
		try {
			resourcesManager = IOMuxConfigToolAddon.getConfigurationManager().getResourcesManager();
		} catch (ResourcesNotParsedException e1) {
			// Ignored, the resources manager stays unset
		}

		// kernelCombo
		kernelCombo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			// Return if updating
			if (updating)
				return;

			// setKernelVersion rejects a version that some components do not support. The design
			// is only marked dirty when the version is accepted.
			try {
				// Update design kernel version
				design.setKernelVersion(newValue);
				setDesignDirty();
			} catch (InvalidKernelVersionException e) {
				// Generate the components string
				StringBuilder componentsString = new StringBuilder();
				for (Component component : e.getIncompatibleComponents())
					componentsString.append(String.format("    - %s (%s)\n", component.getName(), component.getLabel()));
				// Open error
				IOMuxConfigToolAddon.openError(
						IOMuxConfigToolAddon.getLocalizedString("resolve_design.error.invalid_kernel_version.title"),
						MessageFormat.format(
								IOMuxConfigToolAddon
										.getLocalizedString("resolve_design.error.invalid_kernel_version.description"),
								newValue, componentsString.toString()));
				// Revert change
				javafx.application.Platform.runLater(() -> {
					// The revert is deferred out of the selection listener and runs with
					// `updating` set, so selecting oldValue again does not call setKernelVersion
					// or mark the design dirty.
					updating = true;
					kernelCombo.getSelectionModel().select(oldValue);
					updating = false;
				});
				return;
			}
		});

		// notesText
		notesText.textProperty().addListener((observable, oldValue, newValue) -> {
			// Return if updating
			if (updating)
				return;

			// Update design notes
			design.setDesignNotes(newValue);
			// Set design dirty
			setDesignDirty();
		});

		// compatiblePlatforms
		Callback<ListView<Platform>, ListCell<Platform>> cellFactory = lv -> new ListCell<Platform>() {
			@Override
			protected void updateItem(Platform item, boolean empty) {
				super.updateItem(item, empty);
				// Cells are reused, so empty cells must clear their text.
				setText(empty ? null : item.getName());
				setGraphic(null);
			}
		};
		// The button cell uses the same factory, so the closed combo shows the platform name too.
		platformCombo.setButtonCell(cellFactory.call(null));
		platformCombo.setCellFactory(cellFactory);
		// A first selection (oldValue null) and reselecting the design's own platform are ignored,
		// so filling the combo never starts a platform switch.
		platformCombo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			// Return if old or new values are null, if they are equals or if changing
			if (oldValue == null || newValue == null || oldValue.equals(newValue)
					|| newValue.equals(design.getPlatform()) || updating)
				return;

			switchDesignPlatform(oldValue, newValue);
		});

		// The base platform combo replaces the platform label when the design is compatible with other platforms
		platformCombo.visibleProperty().bind(isCompatibleWithOtherPlatformsProperty);
		platformLabel.visibleProperty().bind(isCompatibleWithOtherPlatformsProperty.not());
		platformCombo.managedProperty().bind(isCompatibleWithOtherPlatformsProperty);
		platformLabel.managedProperty().bind(isCompatibleWithOtherPlatformsProperty.not());

		// Depending on if the design platform has or not compatible boards, set compatible platform field visible or not
		compatiblePlatformsLabel.visibleProperty().bind(hasCompatiblePlatformsProperty);
		compatiblePlatformsLabel.managedProperty().bind(hasCompatiblePlatformsProperty);
		compatiblePlatformsListView.visibleProperty().bind(hasCompatiblePlatformsProperty);
		compatiblePlatformsListView.managedProperty().bind(hasCompatiblePlatformsProperty);
		// Create compatible platforms map
		compatiblePlatformsMap = new HashMap<Platform, SimpleBooleanProperty>();
		// Set compatible platform list properties
		compatiblePlatformsListView.setItems(FXCollections.observableArrayList());
		compatiblePlatformsListView.setCellFactory(param -> new ListCell<Platform>() {
			@Override
			protected void updateItem(Platform platform, boolean empty) {
				super.updateItem(platform, empty);
				// No check box is shown when the design's platform has no compatible platforms.
				if (platform == null || empty || !design.getPlatform().hasCompatiblePlatforms()) {
					setText(null);
					setGraphic(null);
					return;
				}
				// A new check box is made on each update and bound both ways to the map property.
				// Toggling it fires that property's listener.
				CheckBox ckbPlatform = new CheckBox(platform.getName());
				if (compatiblePlatformsMap.get(platform) != null)
					ckbPlatform.selectedProperty().bindBidirectional(compatiblePlatformsMap.get(platform));
				setGraphic(ckbPlatform);
			}
		});
	}

	@Override
	protected boolean validateContentsPage() {
		// The design information page is always valid.
		return true;
	}

	// Methods.

	/**
	 * Sets the given design and update all fields.
	 * 
	 * @param design
	 *            {@code Design} to get information from.
	 */
	public void setDesign(Design design) {
		// Set the result design
		this.design = design;
		// Updating initial block
		updating = true;
		// Set design's name and path
		refreshDesignNameAndPath();

		// Platform labels
		platformLabel.setText(design.getPlatform().getName());
		variantLabel.setText(
				String.format("%s (%s)", design.getPlatformVariant().getName(), design.getPlatformVariant().getId()));

		// Design layout
		typeLabel.setText(design.getDesignLayout().getLayoutType().getName());

		// Kernel
		kernelCombo.setItems(FXCollections.observableArrayList(design.getPlatform().getKernelVersions()));
		// With a null kernel version the combo selection is left unchanged.
		if (design.getKernelVersion() != null)
			kernelCombo.getSelectionModel().select(design.getKernelVersion());

		// Notes
		notesText.setText(design.getDesignNotes());

		// Compatible platforms
		hasCompatiblePlatformsProperty.set(design.getPlatform().hasCompatiblePlatforms());
		// The base platform combo only shows when the design already lists at least one compatible
		// platform.
		isCompatibleWithOtherPlatformsProperty
				.set(design.getCompatiblePlatforms() != null && !design.getCompatiblePlatforms().isEmpty());
		// Both are cleared before rebuilding, so nothing from a previously shown design remains.
		compatiblePlatformsListView.getItems().clear();
		compatiblePlatformsMap.clear();
		if (hasCompatiblePlatformsProperty.get()) {
			// Get all Platform objects given the design platform's compatible platforms IDs
			design.getPlatform().getCompatiblePlatforms()
					.forEach(pId -> compatiblePlatformsListView.getItems().add(resourcesManager.getPlatform(pId)));

			// Create a selection property for each possible compatible platform, selected if the current design is
			// already compatible with it, which adds or removes the platform when it changes
			for (Platform platform : compatiblePlatformsListView.getItems()) {
				// The initial value is given before the listener is attached, so building the map
				// starts no task. hasCompatiblePlatforms is checked before contains.
				SimpleBooleanProperty sbp = new SimpleBooleanProperty(
						design.hasCompatiblePlatforms() && design.getCompatiblePlatforms().contains(platform));
				sbp.addListener((observable, oldValue, newValue) -> {
					addRemoveCompatiblePlatform(platform, newValue);
				});
				compatiblePlatformsMap.put(platform, sbp);
			}
		}

		// Base platform
		fillBasePlatformsCombo();

		// Finish block
		updating = false;
	}

	/**
	 * Updates the design name and path labels with the current values of the design.
	 */
	public void refreshDesignNameAndPath() {
		nameLabel.setText(design.getName());
		pathLabel.setText(design.getPath());
	}

	// Private methods.

	/**
	 * Launches the add or remove compatible platform task to update the list of compatible platforms in the selected
	 * design.
	 * 
	 * @param platform
	 *            Compatible platform to add or remove from current design layout.
	 * @param add
	 *            Whether the compatible platform should be added or removed from current design layout.
	 */
	private void addRemoveCompatiblePlatform(Platform platform, boolean add) {
		// Return if updating
		if (updating)
			return;

		// If current design is dirty show the save dialog
		if (IOMuxConfigToolAddon.getDesignsManager().getActiveDesignPart().isDirty()) {
			// A dirty design must be saved before the task runs. Declining reverts the check box.
			boolean result = IOMuxConfigToolAddon.openQuestion(
					IOMuxConfigToolAddon.getLocalizedString("save_design.title"),
					IOMuxConfigToolAddon.getLocalizedString(add ? "design.layout.compatible_platforms.add.save"
							: "design.layout.compatible_platforms.remove.save"));
			if (!result) {
				restoreCompatiblePlatform(platform, add);
				return;
			}
			IOMuxConfigToolAddon.getDesignsManager().getActiveDesignPart().save();
		}

		// Show confirmation dialog only if required
		if (GeneralPreferencesManager.getShowQuestionDesignCompatibility()
				&& !IOMuxConfigToolAddon.openDontShowAgainQuestion(IOMuxConfigToolAddon
						.getLocalizedString(add ? "design.layout.compatible_platforms.add.title" : "design.layout.compatible_platforms.remove.title"),
						MessageFormat.format(IOMuxConfigToolAddon.getLocalizedString(add
								? "design.layout.compatible_platforms.add.confirm" : "design.layout.compatible_platforms.remove.confirm"),
								platform.getName()),
						b -> GeneralPreferencesManager.setShowQuestionDesignCompatibility(!b))) {
			restoreCompatiblePlatform(platform, add);
			return;
		}
		// Create task and execute it
		new AddRemoveCompatiblePlatformTask(design, platform, add, (Stage) IOMuxConfigToolAddon.getApplicationWindow(),
				new IDesignTaskListener<Boolean>() {
					// If the task left the design unchanged, the check box is reverted. Once no
					// compatible platforms remain, every component's ignore-compatibility flag is
					// cleared.
					@Override
					public void taskSucceed(Boolean designModified) {
						// If design has been modified, load the new one
						if (designModified)
							designController.updateDesign(design);
						else 
							// Otherwise restore the previous state
							restoreCompatiblePlatform(platform, add);

						// Update ignored components compatibility
						if (!design.hasCompatiblePlatforms())
							design.getComponents().stream().forEach(component -> component.setIgnoreCompatibility(false));
						// Re-fill base platform's combo
						fillBasePlatformsCombo();
					}

					@Override
					public void taskCancelled() {
						restoreCompatiblePlatform(platform, add);
					}

					@Override
					public void taskFailed() {
						restoreCompatiblePlatform(platform, add);
					}
				}).executeTask();
	}

	/**
	 * Restores the given compatible platform to it's previous state (before trying to modify it).
	 * 
	 * @param platform
	 *            Compatible platform to restore state.
	 * @param add
	 *            Whether the given compatible platform was added before.
	 */
	private void restoreCompatiblePlatform(final Platform platform, final boolean add) {
		// This runs deferred with `updating` set, so setting the property back to !add does not
		// start another task. It also brings the design's list back in line: a failed add removes
		// the platform and a failed remove re-adds it.
		javafx.application.Platform.runLater(() -> {
			updating = true;
			compatiblePlatformsMap.get(platform).set(!add);
			if (add && design.getCompatiblePlatforms().contains(platform))
				design.getCompatiblePlatforms().remove(platform);
			else if (!add && !design.getCompatiblePlatforms().contains(platform))
				design.getCompatiblePlatforms().add(platform);
			updating = false;
		});
	}

	/**
	 * Switch the current design platform using a new one.
	 * <p>
	 * This will create a completely new design with the new platform.
	 * <p>
	 * Once the new design is created, the design controller is updated with it.
	 * 
	 * @param oldPlatform
	 *            The old platform.
	 * @param newPlatform
	 *            The new platform to use.
	 */
	private void switchDesignPlatform(final Platform oldPlatform, final Platform newPlatform) {
		// If current design is dirty show the save dialog
		if (IOMuxConfigToolAddon.getDesignsManager().getActiveDesignPart().isDirty()) {
			// Switching platform builds a new design, so unsaved changes are saved first or the
			// switch is cancelled.
			boolean result = IOMuxConfigToolAddon.openQuestion(
					IOMuxConfigToolAddon.getLocalizedString("save_design.title"),
					IOMuxConfigToolAddon.getLocalizedString("design.layout.compatible.switch.save"));
			if (!result) {
				restoreSelectedPlatform(oldPlatform);
				return;
			}
			IOMuxConfigToolAddon.getDesignsManager().getActiveDesignPart().save();
		}

		// Show confirmation dialog
		boolean result = IOMuxConfigToolAddon.openQuestion(
				IOMuxConfigToolAddon.getLocalizedString("design.layout.compatible.switch.title"),
				IOMuxConfigToolAddon.getLocalizedString("design.layout.compatible.switch.confirm"));

		if (!result) {
			restoreSelectedPlatform(oldPlatform);
			return;
		}

		// Service to build the new design
		Service<Void> service = new Service<Void>() {
			@Override
			protected Task<Void> createTask() {
				return new Task<Void>() {
					@Override
					protected Void call() throws Exception {
						// Create results design
						PlatformVariant pVariant = null;
						// Select the naturally equivalent PlatformVariant
						String cid = design.getPlatformVariant().getCID();
						if (cid != null) {
							for (PlatformVariant pv : newPlatform.getPlatformVariants()) {
								if (pv.getCID() != null && pv.getCID().equalsIgnoreCase(cid)) {
									pVariant = pv;
									break;
								}
							}
						}
						// If no naturally equivalent design found just select the first one
						if (pVariant == null)
							pVariant = newPlatform.getPlatformVariants().get(0);

						// Compatible platforms
						List<Platform> compatiblePlatforms = null;
						// The old base platform becomes a compatible one and the new base is
						// removed. Example: base A with [B, C], switching to B gives [B, C, A]
						// minus B = [C, A]. The list stays null when the design had no compatible
						// platforms.
						if (design.getCompatiblePlatforms() != null && !design.getCompatiblePlatforms().isEmpty()) {
							compatiblePlatforms = new ArrayList<>(design.getCompatiblePlatforms());
							compatiblePlatforms.add(design.getPlatform());
							compatiblePlatforms.remove(newPlatform);
						}
						// Create the new design
						final Design newDesign = IOMuxConfigToolAddon.getConfigurationManager().newEquivalentDesign(
								design, design.getDesignLayout(), newPlatform, pVariant, true, compatiblePlatforms);
						if (!newDesign.isDesignValid())
							DesignController.validateDesign(newDesign);

						// call() runs on a background thread, so the design controller is updated
						// on the FX thread.
						javafx.application.Platform.runLater(() -> {
							// Load design
							designController.updateDesign(newDesign);
						});

						return null;
					}
				};
			}
		};
		// Create and show the progress dialog
		IOMuxConfigToolAddon.createProgressDialog(service, (Stage) nameLabel.getScene().getWindow(),
				IOMuxConfigToolAddon.getLocalizedString("design.layout.compatible.switch.task"),
				IOMuxConfigToolAddon.getLocalizedString("design.layout.compatible.switch.task"), false);
		// Add error listener
		service.setOnFailed(new EventHandler<WorkerStateEvent>() {
			// On failure the exception message is shown and the combo goes back to the old
			// platform.
			@Override
			public void handle(WorkerStateEvent event) {
				// Show the error and restore the old platform
				IOMuxConfigToolAddon
						.openError(
								IOMuxConfigToolAddon
										.getLocalizedString("design.layout.compatible.switch.error.title"),
								MessageFormat.format(IOMuxConfigToolAddon
										.getLocalizedString("design.layout.compatible.switch.error.description"),
										event.getSource().getException().getMessage()));
				restoreSelectedPlatform(oldPlatform);
			}
		});
		// Start the service
		service.start();
	}

	/**
	 * Restores the selected platform from the platform combo to the given one.
	 * 
	 * @param oldPlatform
	 *            Platform to select in the platform combo.
	 */
	private void restoreSelectedPlatform(final Platform oldPlatform) {
		// The flag is set at once and cleared only after the deferred select, so the revert's
		// selection change does not start another switch.
		updating = true;
		javafx.application.Platform.runLater(() -> {
			platformCombo.getSelectionModel().select(oldPlatform);
			updating = false;
		});
	}

	private void fillBasePlatformsCombo() {
		// The caller's flag state is kept. The flag is only cleared here if this method set it, so
		// a call from setDesign stays inside its updating block.
		boolean wasUpdating = updating;
		if (!wasUpdating)
			updating = true;

		// The combo is only refilled when the design has compatible platforms. Otherwise it keeps
		// its items and stays hidden.
		if (isCompatibleWithOtherPlatformsProperty.get()) {
			ObservableList<Platform> list = FXCollections.observableArrayList(design.getCompatiblePlatforms());
			// The base platform is always first in the list.
			list.add(0, design.getPlatform());
			platformCombo.setItems(list);
			if (list.size() > 0)
				for (Platform platform : list)
					if (platform.equals(design.getPlatform())) {
						platformCombo.getSelectionModel().select(platform);
						break;
					}
		}

		if (!wasUpdating)
			updating = false;
	}

}
