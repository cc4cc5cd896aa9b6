/*
 * Drives the component selection page of the add-component wizard. It builds a tree of the
 * design's available component elements, grouped under their categories, and shows each row with
 * an icon and a count of free resources. The current selection fills the name field and the
 * description. populateComponentsTree and the compatibility box run only when setWizardPage is
 * called, and both read the design from the wizard cast to AddComponentWizard. Selection changes,
 * name edits and double clicks all go through validatePage, which sets the wizard message and
 * page-complete flag. filteredList is filled when the tree is built and reused later to total a
 * category's free resources.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.Category;
import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentElement;
import com.pelviza.iomux.api.exceptions.ResourcesNotParsedException;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.preferences.GeneralPreferencesManager;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;
import com.pelviza.iomux.configtool.app.wizard.AddComponentWizard;
import com.pelviza.iomux.configtool.app.wizard.WizardPage;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import javax.naming.InvalidNameException;

import org.eclipse.osgi.util.NLS;

public class ComponentSelectionPageController extends AbstractWizardPageController {

	@FXML
	private TreeView<Object> componentTree;
	@FXML
	private TextArea componentDescription;
	@FXML
	private TextField componentNameText;
	@FXML
	private Label descriptionLabel;
	@FXML
	private HBox compatibilityHBox;

	/**
	 * Elements that are visible, compatible with the design and have at least one free resource;
	 * assigned in populateComponentsTree and read by calculateFreeResources when it sums a
	 * category.
	 */
	private FilteredList<ComponentElement> filteredList;

	/*
	 * (non-Javadoc)
	 * @see
	 * com.pelviza.iomux.configtool.app.view.AbstractWizardPageController#initialize
	 * ()
	 */
	@Override
	public void initialize() {
		setupComponentsListView();
		// Every edit of the name re-runs validation so the page-complete flag follows the label;
		// the null check covers edits made before setWizardPage supplies the page.
		componentNameText.textProperty().addListener((arg0, arg1, arg2) -> {
			if (wizardPage != null)
				wizardPage.setPageComplete(validatePage());
		});
		componentDescription.clear();
	}

	public void setupComponentsListView() {
		componentTree.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		// Each cell rebuilds its graphic from getNodeGraphic, and components not compatible with
		// the design get a disabled graphic; empty cells get a null graphic so a reused cell does
		// not keep a previous row's content.
		componentTree.setCellFactory(p -> new TreeCell<Object>() {
			@Override
			public void updateItem(Object object, boolean empty) {
				super.updateItem(object, empty);
				Node node = empty ? null : getNodeGraphic(object);
				if (node != null && object instanceof Component) {
					if (!((Component) object).isCompatibleWithDesign()) {
						node.setDisable(true);
					}
				}
				setGraphic(node);
			}
		});
		// A compatible element puts its label in an enabled name field; an incompatible one shows
		// the optional warning and clears and disables the field; a category disables the field
		// and shows the category description; an empty selection clears everything. Page
		// completeness is recomputed last in every case.
		componentTree.getSelectionModel().getSelectedItems().addListener(new ListChangeListener<Object>() {
			@Override
			public void onChanged(final Change<? extends Object> change) {
				final Object selectedObject = getSelectedObject();
				if (selectedObject != null) {
					if (selectedObject instanceof ComponentElement) {
						final ComponentElement componentElement = (ComponentElement) selectedObject;
						if (!componentElement.isCompatibleWithDesign()) {
							// Show the compatibility warning if it has
							// been enabled.
							if (GeneralPreferencesManager.getShowWarningNotCompatibleComponent()) {
								// The callback stores the inverse of the check box, so ticking
								// "don't show again" turns the preference off.
								IOMuxConfigToolAddon.openDontShowAgainWarning(IOMuxConfigToolAddon
										.getLocalizedString("wizard.component.page_select.info.not_compatible.title"),
										IOMuxConfigToolAddon.getLocalizedString(
												"wizard.component.page_select.info.not_compatible_platforms.description"),
										dontShowAgainSelected -> {
											// Preferences manager sets the
											// value inversed.
											GeneralPreferencesManager
													.setShowWarningNotCompatibleComponent(!dontShowAgainSelected);
										});
							}
							// The selected element is not compatible with the design.
							componentNameText.clear();
							componentNameText.setDisable(true);
						} else {
							// An element without a label first gets one derived from the design;
							// setText then also triggers the name listener, which validates again.
							if (componentElement.getLabel() == null) {
								componentElement
										.resetLabelValue(((AddComponentWizard) wizard).getDesign());
							}
							componentNameText.setText(componentElement.getLabel());
							componentNameText.setDisable(false);
						}
						descriptionLabel.setText(IOMuxConfigToolAddon
								.getLocalizedString("wizard.component.page_select.component_description"));
						componentDescription.setText(componentElement.getDescription());
					} else if (selectedObject instanceof Category) {
						final Category category = (Category) selectedObject;
						componentNameText.clear();
						componentNameText.setDisable(true);
						descriptionLabel.setText(IOMuxConfigToolAddon
								.getLocalizedString("wizard.component.page_select.category_description"));
						componentDescription.setText(category.getDescription());
					}
				} else {
					componentNameText.setDisable(true);
					componentNameText.clear();
					componentDescription.clear();
				}

				if (wizardPage != null) {
					wizardPage.setPageComplete(validatePage());
				}
			}
		});

		// A primary double click is ignored on a category, on an empty selection or when the page
		// is invalid; otherwise an element with a visible setting goes to the next page and any
		// other element finishes the wizard.
		componentTree.setOnMouseClicked(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent mouseEvent) {
				if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
					if (mouseEvent.getClickCount() == 2) {
						// Validate the page before jumping to next page.
						final Object selectedObject = getSelectedObject();
						if (selectedObject == null || selectedObject instanceof Category) {
							return;
						}
						if (!validatePage()) {
							return;
						}
						if (((ComponentElement) selectedObject).hasSettings()
								&& ((ComponentElement) selectedObject).hasAnyVisibleSetting()) {
							wizard.nextPage();
						} else {
							wizard.finish();
						}
					}
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.pelviza.iomux.configtool.app.view.AbstractWizardPageController#setWizardPage
	 * (com.pelviza.iomux.configtool.app.wizard.WizardPage)
	 */
	@Override
	public void setWizardPage(final WizardPage wizardPage) {
		super.setWizardPage(wizardPage);
		populateComponentsTree();
		// The box is shown, and takes layout space, only when the design has compatible platforms;
		// setManaged(false) keeps the hidden box from leaving a gap.
		compatibilityHBox.setVisible(((AddComponentWizard) wizard).getDesign().hasCompatiblePlatforms());
		compatibilityHBox.setManaged(((AddComponentWizard) wizard).getDesign().hasCompatiblePlatforms());
	}

	/**
	 * Builds a row with a 16 px icon that keeps its ratio, the bold name followed by two spaces,
	 * and then either a red not-compatible note or the free resource count bound into a localized
	 * message, red when it is 0. Objects that are neither elements nor categories get an empty
	 * box.
	 */
	private Node getNodeGraphic(final Object object) {
		final HBox hbox = new HBox(5);

		ComponentElement componentElement = null;
		Category category = null;

		if (object instanceof ComponentElement) {
			componentElement = (ComponentElement) object;
		} else if (object instanceof Category) {
			category = (Category) object;
		} else {
			return hbox;
		}

		final ImageView iconImage = new ImageView();
		iconImage.preserveRatioProperty().set(true);
		iconImage.setFitHeight(16);
		iconImage.setImage(
				componentElement != null ? ImagesBundle.getComponentElementImage(componentElement)
						: ImagesBundle.getCategoryImage(category));
		hbox.getChildren().add(iconImage);

		final TextFlow textFlow = new TextFlow();
		Text text = new Text((componentElement != null ? componentElement.getName() : category.getName()) + "  ");
		text.setStyle("-fx-font-weight: bold");
		textFlow.getChildren().add(text);
		text = new Text();
		if (componentElement != null && !componentElement.isCompatibleWithDesign()) {
			text.setText(IOMuxConfigToolAddon
					.getLocalizedString("wizard.component.page_select.available.resources.not_compatible"));
			text.setFill(Color.RED);
		} else {
			// For a category this is the sum over its elements in filteredList.
			int freeResources = calculateFreeResources(object);
			text.setText(NLS.bind(
					IOMuxConfigToolAddon.getLocalizedString("wizard.component.page_select.available.resources"),
					freeResources));
			if (freeResources == 0) {
				text.setFill(Color.RED);
			}
		}

		textFlow.getChildren().add(text);

		hbox.getChildren().add(textFlow);

		return hbox;
	}

	/**
	 * Returns the selected object in the component selection tree.
	 *
	 * @return The selected {@code Object}, {@code null} if no object is
	 *         selected.
	 */
	public Object getSelectedObject() {
		// The selection holds a TreeItem; its value is unwrapped here, and null is returned when
		// nothing is selected.
		if ((TreeItem<?>) componentTree.getSelectionModel().getSelectedItem() != null)
			return componentTree.getSelectionModel().getSelectedItem().getValue();
		return null;
	}

	/**
	 * Returns the label of the selected component.
	 *
	 * @return The component label, an empty {@code String} if the label is not
	 *         set.
	 */
	public String getComponentLabel() {
		return componentNameText.getText();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.pelviza.iomux.configtool.app.view.AbstractWizardPageController#validatePage
	 * ()
	 */
	@Override
	public boolean validatePage() {
		// Checks run in order: the selection is an element, it is compatible, the name is
		// non-empty, and validateLabel accepts the name for the design. The first failure sets the
		// message and returns false, and only name failures set the error pseudo-class. Passing
		// every check clears the message.
		final Object selectedObject = getSelectedObject();
		if (selectedObject == null || !(selectedObject instanceof ComponentElement)) {
			setWizardMessage(IOMuxConfigToolAddon
					.getLocalizedString("wizard.component.page_select.error.component_empty"));
			return false;
		} else {
			if (!((ComponentElement) selectedObject).isCompatibleWithDesign()) {
				setWizardMessage(IOMuxConfigToolAddon
						.getLocalizedString("wizard.component.page_select.error.not_compatible"));
				return false;
			}
			final String textValue = componentNameText.getText();
			if (textValue == null || textValue.length() == 0) {
				setWizardMessage(IOMuxConfigToolAddon
						.getLocalizedString("wizard.component.page_select.error.label_empty"));
				componentNameText.pseudoClassStateChanged(errorClass, true);
				return false;
			}

			// validateLabel rejects a name by throwing InvalidNameException, reported as an
			// existing label with the typed text.
			try {
				((ComponentElement) selectedObject).validateLabel(textValue, ((AddComponentWizard) wizard).getDesign());
				componentNameText.pseudoClassStateChanged(errorClass, false);
			} catch (InvalidNameException e) {
				setWizardMessage(
						NLS.bind(
								IOMuxConfigToolAddon
										.getLocalizedString("wizard.component.page_select.error.label_exists"),
								textValue));
				componentNameText.pseudoClassStateChanged(errorClass, true);
				return false;
			}
		}

		setWizardMessage(null);
		return true;
	}

	/**
	 * A category sums its elements in filteredList. An element counts 0 if it is incompatible or
	 * if a design component already uses its unique group. Otherwise it counts the number of free
	 * resources the design reports, capped for unique elements. For example, a non-unique element
	 * with 3 free resources counts 3, and a unique one counts 1, or 0 once a component with the
	 * same ID is in the design. Other objects count 0.
	 */
	private int calculateFreeResources(Object object) {
		int free = 0;
		if (object instanceof Category) {
			// Search available component elements.
			for (ComponentElement element : filteredList) {
				if (element.getCategory() != null && element.getCategory().equals((Category) object)) {
					free += calculateFreeResources(element);
				}
			}
		} else if (object instanceof ComponentElement) {
			ComponentElement componentElement = (ComponentElement) object;
			// First check if it's compatible with the platform.
			if (!componentElement.isCompatibleWithDesign()) {
				return 0;
			}
			// Now check for the unique group.
			if (componentElement.getUniqueGroup() != null && isUniqueGroupUsed(componentElement.getUniqueGroup())) {
				return 0;
			}
			// Finally, get the resources.
			final List<?> availableResources = ((AddComponentWizard) wizard).getDesign()
					.getFreeResources(componentElement);
			if (availableResources != null && availableResources.size() > 0) {
				if (componentElement.isUnique()) {
					free = isAlreadyAdded(componentElement) ? 0 : 1;
				} else {
					free = availableResources.size();
				}
			}

		}
		return free;
	}

	private boolean isAlreadyAdded(final ComponentElement componentElement) {
		Iterator<Component> ci = ((AddComponentWizard) wizard).getDesign().getComponents().iterator();
		while (ci.hasNext()) {
			Component next = ci.next();
			// Matching is by ID alone, so any existing component with the same ID counts as added.
			if (next.getID().equals(componentElement.getID()))
				return true;
		}
		return false;
	}

	private boolean isUniqueGroupUsed(final String uniqueGroup) {
		Iterator<Component> ci = ((AddComponentWizard) wizard).getDesign().getComponents().iterator();
		while (ci.hasNext()) {
			Component next = ci.next();
			// Group names are compared ignoring case, and components without a group never match.
			if (next.getUniqueGroup() != null && next.getUniqueGroup().equalsIgnoreCase(uniqueGroup))
				return true;
		}
		return false;
	}

	/**
	 * Populates the available components treeView.
	 */
	private void populateComponentsTree() {
		// If the resources manager throws ResourcesNotParsedException, the tree keeps whatever
		// root it had before.
		try {
			final List<ComponentElement> componentElements = IOMuxConfigToolAddon.getConfigurationManager()
					.getResourcesManager().getAvailableComponentElements(((AddComponentWizard) wizard).getDesign());
			final ObservableList<ComponentElement> items = FXCollections.observableArrayList(componentElements);
			// The predicate only uses the element branch of calculateFreeResources, which never
			// reads filteredList, so filtering works while filteredList is still being assigned.
			filteredList = new FilteredList<>(items, new Predicate<ComponentElement>() {
				@Override
				public boolean test(ComponentElement t) {
					if (t.isVisible() && t.isCompatibleWithDesign()) {
						if (calculateFreeResources(t) > 0) {
							return true;
						}
					}
					return false;
				}
			});

			// The root item has no value. Only its direct children are sorted by toString,
			// ignoring case, so elements inside a category keep the order of the filtered list.
			final TreeItem<Object> treeRoot = new TreeItem<>();

			// Populate the tree.
			for (final ComponentElement element : filteredList) {
				if (element.getCategory() != null) {
					final Category category = (Category) element.getCategory();
					// Iterate over the root children to find the category item.
					TreeItem<Object> categoryItem = null;
					// A linear scan of the root's children; the first element of a category
					// creates its node, and later elements of that category reuse it.
					for (final TreeItem<Object> item : treeRoot.getChildren()) {
						// Return the item if it is the same category.
						if (item.getValue() instanceof Category && item.getValue().equals(category)) {
							categoryItem = item;
							break;
						}
					}
					// If no category item was found create a new one.
					if (categoryItem == null) {
						categoryItem = new TreeItem<Object>(category);
						treeRoot.getChildren().add(categoryItem);
					}
					categoryItem.getChildren().add(new TreeItem<Object>(element));
				} else {
					// Elements without a category sit directly under the root next to the category
					// nodes.
					treeRoot.getChildren().add(new TreeItem<Object>(element));
				}
			}
			// Sort the root items by name.
			treeRoot.getChildren().sort((o1, o2) -> o1.getValue().toString()
					.compareToIgnoreCase(o2.getValue().toString()));
			// Set the root in the tree.
			componentTree.setRoot(treeRoot);
		} catch (ResourcesNotParsedException e) {
			// If resources are not parsed, the stack trace is printed, the reason is shown on the
			// page and no root is set.
			e.printStackTrace();
			setWizardMessage(e.getLocalizedMessage());
		}
	}
}
