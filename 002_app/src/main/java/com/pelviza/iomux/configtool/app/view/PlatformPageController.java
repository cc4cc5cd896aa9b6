/*
 * Runs a wizard page where the user picks a platform and then one of its variants from two linked
 * list views. Choosing a platform refills the variant list and preselects its first variant. A
 * selection change in either list re-runs validatePage and passes the result to the wizard page
 * when one is attached. The page is complete only when both a platform and a variant are selected;
 * otherwise a localized error message is set.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.Platform;
import com.pelviza.iomux.api.PlatformVariant;
import com.pelviza.iomux.api.exceptions.ResourcesNotParsedException;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;

public class PlatformPageController extends AbstractWizardPageController {

	@FXML private ListView<Platform> platformsList;
	@FXML private ListView<PlatformVariant> variantsList;
	
	@Override
	public void initialize() {
		setupPlatformsListView();
		// This runs after the platform setup, so its closing clearSelection also drops a variant
		// that the single-platform auto-select had preselected.
		setupVariantsListView();
	}	

	/**
	 * Configures the platforms list view.
	 */
	private void setupPlatformsListView() {
		try {
			// If ResourcesNotParsedException is thrown, the catch below leaves the list with no
			// items, listener or cell factory, so no platform can be selected and validation keeps
			// reporting the empty-platform message.
			ObservableList<Platform> observablePlatforms = FXCollections.observableArrayList(IOMuxConfigToolAddon.getConfigurationManager().getResourcesManager().getAvailablePlatforms());
			platformsList.setItems(observablePlatforms);
			platformsList.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
			platformsList.setCellFactory(l -> new ListCell<Platform>() {
				
				@Override
				public void updateItem(Platform platform, boolean empty) {
					super.updateItem(platform, empty);
					// The empty check keeps reused blank cells from dereferencing the item and
					// clears any earlier text and graphic.
					setText(empty ? null : platform.getName());
					setGraphic(empty ? null : ImagesBundle.getImageNode(ImagesBundle.getPlatformImage(platform)));
				}
			});
			// The listener is attached before the single-platform auto-select below, so that
			// selection also fills the variant list.
			platformsList.getSelectionModel().getSelectedItems().addListener(new ListChangeListener<Platform>(){
				@Override 
				public void onChanged(Change<? extends Platform> arg0) {
					// Clear selected variant.
					variantsList.getSelectionModel().select(null);
					// With single selection mode this is null after the selection is cleared,
					// which leads to an empty variant list.
					Platform selectedPlatform = getSelectedPlatform();
					List<PlatformVariant> variants = selectedPlatform == null ? null : selectedPlatform.getPlatformVariants();
					if (variants != null && variants.size() > 0) {
						// The items are replaced, not merged, so variants of a previously chosen
						// platform never remain.
						variantsList.setItems(FXCollections.observableArrayList(variants));
						// Select the first variant.
						variantsList.getSelectionModel().select(0);
					} else {
						variantsList.setItems(FXCollections.observableArrayList());
					}
					if (wizardPage != null)
						wizardPage.setPageComplete(validatePage());
				}
			});
			// If there is only one platform available, select it automatically.
			if (observablePlatforms.size() == 1)
				platformsList.getSelectionModel().select(0);
		} catch (ResourcesNotParsedException e) {
			// Resources not available; the platforms list stays unset.
		}
	}
	
	/**
	 * Configures the variants list view.
	 */
	private void setupVariantsListView() {
		variantsList.setCellFactory(l -> new ListCell<PlatformVariant>() {
			
			@Override
			public void updateItem(PlatformVariant variant, boolean empty) {
				super.updateItem(variant, empty);
				setText(empty ? null : variant.getName());
				// Every variant shows the same bundled image, unlike platforms, whose image
				// depends on the platform.
				setGraphic(empty ? null : ImagesBundle.getImageNode(ImagesBundle.getResourcesImage("variant.png")));
			}
		});
		variantsList.getSelectionModel().getSelectedItems().addListener(new ListChangeListener<PlatformVariant>(){
			@Override 
			public void onChanged(Change<? extends PlatformVariant> arg0) {
				if (wizardPage != null)
					wizardPage.setPageComplete(validatePage());
			}
		});
		// Start with no variant selected.
		variantsList.getSelectionModel().clearSelection();
	}
	
	/**
	 * Returns the currently selected platform.
	 * 
	 * @return The currently selected platform.
	 */
	public Platform getSelectedPlatform() {
		// Returns null when nothing is selected, which validatePage treats as incomplete.
		return platformsList.getSelectionModel().getSelectedItem();
	}
	
	/**
	 * Returns the currently selected platform variant.
	 * 
	 * @return The currently selected platform variant.
	 */
	public PlatformVariant getSelectedPlatformVariant() {
		return variantsList.getSelectionModel().getSelectedItem();
	}

	/* (non-Javadoc)
	 * @see com.pelviza.iomux.configtool.app.view.AbstractWizardPageController#validatePage()
	 */
	@Override
	public boolean validatePage() {
		// Platform is checked first, so with nothing selected only the platform message is shown.
		if (getSelectedPlatform() == null) {
			setWizardMessage(IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_platform.error.platform_empty"));
			return false;
		}
		if (getSelectedPlatformVariant() == null) {
			setWizardMessage(IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_platform.error.variant_empty"));
			return false;
		}
		// Clearing the message on success removes an error left by an earlier failed check.
		setWizardMessage(null);
		return true;
	}
	
}
