/*
 * Drives the new-design wizard page where the user picks a design layout, optional compatible
 * platforms, and either an empty design or a template. updateDesignLayouts builds one radio button
 * per layout of the wizard's selected platform and selects the first when any exist. That
 * selection refreshes the template list and the page's completeness. updateDesignCompatibility
 * fills a checkbox list of compatible platforms, and ticking a box also refreshes the templates.
 * Bindings disable the empty/template radios and the template list while no layout is selected or
 * no templates are listed, and validatePage decides whether the wizard may advance.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.Platform;
import com.pelviza.iomux.api.PlatformVariant;
import com.pelviza.iomux.api.ResourcesManager;
import com.pelviza.iomux.api.Template;
import com.pelviza.iomux.api.exceptions.ResourcesNotParsedException;
import com.pelviza.iomux.api.models.DesignLayout;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.models.DesignLayoutInfo;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;
import com.pelviza.iomux.configtool.app.wizard.NewDesignWizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * Controller class for the design configuration wizard page.
 * <p>
 * This page allows to configure unsaved design (i.e the command "new design").
 */
public class DesignConfigurationPageController extends AbstractWizardPageController {

	@FXML
	private RadioButton radioButtonCastellated;
	@FXML
	private RadioButton radioButtonLGA;
	@FXML
	private RadioButton radioButtonEmptyDesign;
	@FXML
	private RadioButton radioButtonUseTemplate;
	@FXML
	private Label layoutTypeTitle;
	@FXML
	private Label layoutTypeLabel;
	@FXML
	private Label layoutCompatibilityDescriptionLabel;
	@FXML
	private Label layoutTemplateDescriptionLabel;
	@FXML
	private ListView<Template> templatesList;
	@FXML
	private ListView<Platform> compatiblePlatformsListView;
	@FXML
	private VBox compatibleDesignBox;

	@FXML
	private VBox containerBox;

	@FXML
	private VBox designLayoutsVBox;

	/**
	 * Set once in initialize; left null when resource parsing throws.
	 */
	private ResourcesManager resourcesManager;

	/**
	 * Ticked compatible platforms, kept apart from the list items so that every re-rendered cell
	 * can restore its checkbox state from it.
	 */
	private List<Platform> selectedCompatiblePlatforms;

	/**
	 * Backing list of compatiblePlatformsListView; updateDesignCompatibility clears and refills it
	 * in place, so the view keeps the same list object.
	 */
	private ObservableList<Platform> compatiblePlatformsList;

	/**
	 * Holds one radio button per compatible design layout; each button's user data is its
	 * DesignLayout, which getDesignLayout reads back.
	 */
	private ToggleGroup designLayoutsToggleGroup;

	@Override
	public void initialize() {
		try {
			resourcesManager = IOMuxConfigToolAddon.getConfigurationManager().getResourcesManager();
		} catch (ResourcesNotParsedException e) {
			// Ignored, the resources manager stays unset.
		}

		designLayoutsToggleGroup = new ToggleGroup();
		// The templates are refreshed before revalidating. updateTemplateListItems replaces the
		// list and drops the old template selection, so validatePage must see the new state rather
		// than a stale selected template.
		designLayoutsToggleGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> ovt,
					Toggle old_toggle, Toggle new_toggle) {

				// Update templates list.
				updateTemplateListItems();
				handleRadioButtonChanged();
			}
		});

		// A separate local group makes the empty-design and use-template radios mutually exclusive
		// without touching the layout group; afterwards it is reachable only through the buttons.
		ToggleGroup toggleGroup = new ToggleGroup();

		//Select empty design by default
		radioButtonEmptyDesign.setSelected(true);
		// The lambda depends only on itemsProperty, so it re-evaluates when a new list is set, not
		// when items change inside an existing list. updateTemplateListItems always sets a fresh
		// list, which keeps this binding current.
		radioButtonEmptyDesign.disableProperty().bind(designLayoutsToggleGroup.selectedToggleProperty().isNull().or(
				Bindings.createBooleanBinding(
						() -> (templatesList.getItems() == null) || (templatesList.getItems().isEmpty()),
						templatesList.itemsProperty())));
		
		radioButtonEmptyDesign.setToggleGroup(toggleGroup);
		// Same condition as the empty-design radio, so both choices grey out together when there
		// is no layout or no template.
		radioButtonUseTemplate.disableProperty().bind(designLayoutsToggleGroup.selectedToggleProperty().isNull().or(
				Bindings.createBooleanBinding(
						() -> (templatesList.getItems() == null) || (templatesList.getItems().isEmpty()),
						templatesList.itemsProperty())));
		radioButtonUseTemplate.setToggleGroup(toggleGroup);

		setupTemplatesListView();
		setupCompatibleDesignControls();
		// Label widths track the container minus a 20-pixel margin; for example, a 500-pixel box
		// gives 480-pixel labels.
		layoutTypeLabel.prefWidthProperty().bind(containerBox.widthProperty().subtract(20));
		layoutCompatibilityDescriptionLabel.prefWidthProperty().bind(containerBox.widthProperty().subtract(20));
		layoutTemplateDescriptionLabel.prefWidthProperty().bind(containerBox.widthProperty().subtract(20));
	}

	/**
	 * Setups the list containing the avaialble Templates.
	 */
	private void setupTemplatesListView() {

		// Single selection, so getSelectedTemplate yields the one chosen template.
		templatesList.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		templatesList.setCellFactory(param -> new ListCell<Template>() {
			@Override
			public void updateItem(Template item, boolean empty) {
				super.updateItem(item, empty);
				// Empty cells clear both text and graphic so that recycled cells never show a
				// stale template. Each filled cell loads the template image again and frames it
				// with getImageNode.
				setText(empty ? null : item.getName());
				setGraphic(empty ? null : getImageNode(ImagesBundle.getResourcesImage("template.png")));
			}
		});

		templatesList.getSelectionModel().getSelectedItems().addListener(new ListChangeListener<Template>() {
			@Override
			public void onChanged(Change<? extends Template> c) {
				// The null check skips revalidation until a wizard page is attached.
				if (wizardPage != null)
					wizardPage.setPageComplete(validatePage());
			}
		});

		// The list is disabled when the empty design is chosen, no layout is selected, or no
		// templates are listed; like the radios, it reacts only to setItems and not to edits
		// inside the list.
		templatesList.disableProperty().bind(radioButtonEmptyDesign.selectedProperty().or(
				designLayoutsToggleGroup.selectedToggleProperty().isNull()).or(Bindings.createBooleanBinding(
						() -> (templatesList.getItems() == null) || (templatesList.getItems().isEmpty()),
						templatesList.itemsProperty())));
	}

	/**
	 * Setups the list containing the available Compatible designs.
	 */
	private void setupCompatibleDesignControls() {
		// Must exist before any cell renders, because the cell factory below reads it.
		selectedCompatiblePlatforms = new ArrayList<Platform>();
		compatiblePlatformsList = FXCollections.observableArrayList(Collections.emptyList());
		compatiblePlatformsListView.setItems(compatiblePlatformsList);
		compatiblePlatformsListView.setCellFactory(param -> new ListCell<Platform>() {
			@Override
			protected void updateItem(Platform item, boolean empty) {
				super.updateItem(item, empty);
				if(item == null || empty) {
					setText(null);
					setGraphic(null);
				} else {
					// Each render builds a new CheckBox whose initial tick comes from
					// selectedCompatiblePlatforms, so the state survives cell reuse and scrolling.
					CheckBox checkBox = new CheckBox(item.getName());
					checkBox.setSelected(selectedCompatiblePlatforms.contains(item));
					checkBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
						// The contains check keeps duplicates out when a box is re-ticked; after
						// every change the templates are re-queried with the new compatible set
						// and the page is revalidated.
						if(newValue && !selectedCompatiblePlatforms.contains(item))
							selectedCompatiblePlatforms.add(item);
						else if(!newValue)
							selectedCompatiblePlatforms.remove(item);
						updateTemplateListItems();
						if(wizardPage != null)
							wizardPage.setPageComplete(validatePage());
					});
					setGraphic(checkBox);
				}
			}
		});
	}

	/**
	 * Updates the design layouts list based on the selected platform.
	 */
	public void updateDesignLayouts() {
		designLayoutsToggleGroup.getToggles().clear();
		designLayoutsVBox.getChildren().clear();

		// Assumes the wizard is a NewDesignWizard whose platform has already been chosen.
		Platform selectedPlatform = ((NewDesignWizard)wizard).getSelectedPlatform();

		// Check if the selected platform has not compatible design layouts.
		if (selectedPlatform.getCompatibleDesignLayouts() == null || selectedPlatform.getCompatibleDesignLayouts().size() == 0) {
			Label label = new Label(IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_configuration.layout_type.empty"));
			label.disableProperty().set(true);
			designLayoutsVBox.getChildren().add(label);
		} else {
			for (DesignLayout designLayout : selectedPlatform.getCompatibleDesignLayouts()) {
				// The layout type ID selects the DesignLayoutInfo that supplies the normal and
				// disabled image file names.
				DesignLayoutInfo layoutInfo = DesignLayoutInfo.get(designLayout.getLayoutType().getID());
				// Create radio button.
				RadioButton radioButton = new RadioButton(designLayout.getLayoutType().getName());
				radioButton.setUserData(designLayout);
				radioButton.setToggleGroup(designLayoutsToggleGroup);
				radioButton.setTooltip(new Tooltip(designLayout.getLayoutType().getDescription()));
				// With one layout, the disabled image is shown and the button is disabled, yet it
				// is still selected below, so the layout is fixed; with two or more, the normal
				// images are shown and the choice is enabled.
				Image layoutImage = ImagesBundle.getResourcesImage(selectedPlatform.getCompatibleDesignLayouts().size() > 1 ?
						layoutInfo.getImageFileName() : layoutInfo.getDisabledImageFileName());
				ImageView imageView = new ImageView(layoutImage);
				imageView.setFitWidth(32);
				imageView.setFitHeight(32);
				radioButton.setGraphic(imageView);
				radioButton.disableProperty().set(selectedPlatform.getCompatibleDesignLayouts().size() < 2);
				// Add it to the listed elements.
				designLayoutsVBox.getChildren().add(radioButton);
			}
			// Select first layout by default.
			designLayoutsToggleGroup.selectToggle(designLayoutsToggleGroup.getToggles().get(0));
		}
		// The title and label are greyed out for fewer than two layouts, matching the disabled
		// radio buttons.
		layoutTypeTitle.disableProperty().set(selectedPlatform.getCompatibleDesignLayouts() == null || selectedPlatform.getCompatibleDesignLayouts().size() < 2);
		layoutTypeLabel.disableProperty().set(selectedPlatform.getCompatibleDesignLayouts() == null || selectedPlatform.getCompatibleDesignLayouts().size() < 2);
	}

	/**
	 * Updates the templates list based on the selected platform/platform variant/design layout.
	 */
	public void updateTemplateListItems() {
		// Clearing first means that when no layout is selected, the list stays null, which the
		// disable bindings treat like an empty list.
		templatesList.setItems(null);

		Platform selectedPlatform = ((NewDesignWizard)wizard).getSelectedPlatform();
		PlatformVariant selectedPlatformVariant = ((NewDesignWizard)wizard).getSelectedPlatformVariant();
		DesignLayout designLayout = getDesignLayout();
		if (designLayout ==  null) {
			return;
		}

		// Null rather than empty when the compatibility list is hidden or nothing is ticked.
		List<Platform> compatibleDesigns = getSelectedCompatiblePlatforms();
		List<Template> templates = new ArrayList<Template>();

		List<Template> resourcesTemplates = resourcesManager.
				getAvailableTemplates(selectedPlatform, selectedPlatformVariant, designLayout, compatibleDesigns);

		// Only visible templates are listed; a null result from the manager gives an empty list.
		if(resourcesTemplates != null)
			for(Template t : resourcesTemplates) {
				if(t.isVisible()) templates.add(t);
			}

		ObservableList<Template> items = FXCollections.observableArrayList(templates);
		templatesList.setItems(items);

		// Select 'Create an empty design' option.
		if (templates.isEmpty()) {
			// Forcing the empty design stops validatePage from demanding a template that cannot be
			// picked.
			radioButtonEmptyDesign.setSelected(true);
		}
	}

	/**
	 * Returns the image node to show in the listed elements.
	 * @param image The image for the node to have.
	 * @return A node that contains the image to show in the listed elements.
	 */
	private Node getImageNode(Image image) {
		// The image is scaled to 24 pixels high with its ratio kept, on a white background inside
		// a 1-pixel black border.
		ImageView imageView = new ImageView();
		imageView.preserveRatioProperty().set(true);
		imageView.setFitHeight(24);
		imageView.setImage(image);
		BorderPane bPane = new BorderPane(imageView);
		bPane.setBackground(new Background(new BackgroundFill(Color.WHITE, null, null)));
		bPane.setBorder(new Border(new BorderStroke(Color.BLACK, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(1))));

		return bPane;
	}

	/**
	 * Returns whether an empty design should be created or a Template must be used.
	 *
	 * @return {@code true} if an empty design should be created.
	 */
	public boolean createEmptyDesign() {
		return radioButtonEmptyDesign.isSelected();
	}

	/**
	 * Returns the selected template.
	 *
	 * @return The selected template.
	 */
	public Template getSelectedTemplate() {
		// Null when nothing is selected, including right after the list has been replaced.
		return templatesList.getSelectionModel().getSelectedItem();
	}


	/**
	 * Returns the selected design layout.
	 *
	 * @return The selected design layout.
	 */
	public DesignLayout getDesignLayout() {
		// Null when no layouts exist or none is selected; otherwise it returns the user data set
		// in updateDesignLayouts.
		if (designLayoutsToggleGroup.getSelectedToggle() == null) {
			return null;
		}
		return (DesignLayout)((RadioButton)designLayoutsToggleGroup.getSelectedToggle()).getUserData();
	}

	/**
	 * Returns the list of selected compatible designs.
	 *
	 * @return a list with the selected compatible designs.
	 */
	public List<Platform> getSelectedCompatiblePlatforms() {
		// Returns the live field itself, not a copy, or null when the list is hidden or nothing is
		// ticked.
		return compatiblePlatformsListView.isVisible() && !selectedCompatiblePlatforms.isEmpty() ?
				selectedCompatiblePlatforms : null;
	}

	@FXML
	private void handleRadioButtonChanged() {
		if (wizardPage != null)
			wizardPage.setPageComplete(validatePage());
	}

	@Override
	public boolean validatePage() {
		// Check if there are available design layouts.
		if (designLayoutsToggleGroup.getToggles().size() == 0) {
			setWizardMessage(IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_configuration.error.design_layouts_empty"));
			return false;
		}

		// Check that if a template has to be used, that it is selected.
		if (!createEmptyDesign() && getSelectedTemplate() == null) {
			setWizardMessage(IOMuxConfigToolAddon.getLocalizedString("wizard.new.page_configuration.error.template_empty"));
			return false;
		}

		setWizardMessage(null);
		return true;
	}

	/**
	 * Updates the elements related to the design compatibility.
	 */
	public void updateDesignCompatibility() {
		// Every call resets the state: the box is shown, and the list is hidden, emptied and
		// unticked. The list is then shown and filled only when the platform has compatible
		// platforms; otherwise the whole box is hidden. setManaged(false) makes the hidden nodes
		// take no layout space.
		Platform selectedPlatform = ((NewDesignWizard)wizard).getSelectedPlatform();
		compatibleDesignBox.setVisible(true);
		compatibleDesignBox.setManaged(true);
		compatiblePlatformsListView.setVisible(false);
		compatiblePlatformsListView.setManaged(false);
		compatiblePlatformsList.clear();
		selectedCompatiblePlatforms.clear();
		if(selectedPlatform.hasCompatiblePlatforms()) {
			compatiblePlatformsListView.setVisible(true);
			compatiblePlatformsListView.setManaged(true);
			for(String pID : selectedPlatform.getCompatiblePlatforms())
				compatiblePlatformsList.add(resourcesManager.getPlatform(pID));
		} else {
			compatibleDesignBox.setVisible(false);
			compatibleDesignBox.setManaged(false);
		}
	}
}
