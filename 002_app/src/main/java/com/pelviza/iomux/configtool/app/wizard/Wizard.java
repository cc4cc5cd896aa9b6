package com.pelviza.iomux.configtool.app.wizard;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;
import com.pelviza.iomux.configtool.app.view.WizardController;

import java.io.IOException;
import java.util.Stack;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Class that represents an wizard with multiple pages the user has to follow in order to perform
 * some operation.
 *
 * This class does not include the implementation of every {@code WizardPage} used by the wizard.
 * It only shows these in a consistent way and controls the navigation through the pages depending
 * on the user actions.
 * 
 */
public abstract class Wizard {
	
	private static final String WIZARD_LAYOUT_FXML = "/com/pelviza/iomux/configtool/app/view/WizardLayout.fxml";
	
	/**
	 * Means no page has been shown yet. The first navigateTo therefore pushes nothing onto the
	 * history.
	 */
	private static final int UNDEFINED = -1;

	/** All the pages of the wizard. */
	protected ObservableList<WizardPage> pages = FXCollections.observableArrayList();

	/** The navigation history. */
	private Stack<Integer> history = new Stack<Integer>();

	/** The currently visible page. */
	private int curPageIdx = UNDEFINED;

	/** Boolean property to enable/disable the "Finish" button on the wizard pages. */
	private BooleanProperty canFinish = new SimpleBooleanProperty(false);

	/** Boolean property to enable/disable the "Next" button on the wizard pages. */
	private BooleanProperty hasNextPage = new SimpleBooleanProperty(false);

	/** Boolean property to enable/disable the "Back" button on the wizard pages. */
	private BooleanProperty hasPreviousPage = new SimpleBooleanProperty(false);

	/** The wizard name. */
	private String name;
	
	private WizardController wizardController;

	/** The wizard stage. */
	protected Stage stage;

	/**
	 * Creates a new wizard.
	 * 
	 * @param name the wizard name.
	 * @param pages the {@code WizardPage}s in the wizards.
	 */
	Wizard(String name, WizardPage... pages) {
		// If the FXML fails to load, the stack trace is printed and construction continues. Stage
		// and wizardController then stay null, which the error and warning methods below check
		// for.
		this.name = name;
		
		FXMLLoader loader = new FXMLLoader(getClass().getResource(WIZARD_LAYOUT_FXML));
		try {
			// Resources must be set before load() so localized keys in the layout resolve.
			loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());
			BorderPane content = loader.load();
			wizardController = (WizardController)loader.getController();
			wizardController.setWizard(this);
			Scene scene = new Scene(content);
			stage = new Stage();
			stage.setTitle(name);
			stage.getIcons().add(ImagesBundle.getResourcesImage("dialog_icon.png"));
			// Modality and owner must be set before the stage is first shown. Window-modal blocks
			// input only to the owner window.
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(IOMuxConfigToolAddon.getApplicationWindow());
			stage.setScene(scene);
			stage.setMinWidth(WizardController.MIN_WIDTH);
			stage.setMinHeight(WizardController.MIN_HEIGHT);
			stage.setWidth(WizardController.PREF_WIDTH);
			stage.setHeight(WizardController.PREF_HEIGHT);
		} catch (IOException e) {
			// TODO: Manage exception.
			e.printStackTrace();
		}
		
		// Null when called through Wizard(String), which passes null for the whole varargs array.
		if (pages != null) {
			this.pages.addAll(pages);
			for (WizardPage page : this.pages)
				page.setWizard(this);
		}
	}

	/**
	 * Creates a new wizard.
	 * 
	 * @param name the wizard name.
	 */
	Wizard(String name) {
		this(name, null);
	}
	
	/**
	 * Returns the name of the wizard.
	 * 
	 * @return the name of the wizard.
	 * 
	 * @see #name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the image to be displayed in the wizard UI.
	 * 
	 * @return the wizard image.
	 * 
	 * @see Image
	 */
	public abstract Image getImage();
	
	/**
	 * Adds a page to the wizard after the existing pages. 
	 * 
	 * @param p the page to add.
	 * 
	 * @see WizardPage
	 */
	public void addPage(WizardPage p) {
		pages.add(p);
		p.setWizard(this);
	}

	/**
	 * Adds multiple pages to the wizard after the existing pages. 
	 * 
	 * @param wizardPages the pages to add.
	 * 
	 * @see WizardPage
	 */
	public void addPages(WizardPage... wizardPages) {
		pages.addAll(wizardPages);
		// Every page in the list gets this wizard set, not only the pages just added.
		for (WizardPage page : pages)
			page.setWizard(this);
	}

	/**
	 * Tells the wizard to switch to the following page in the workflow, if a following page
	 * exists.
	 * 
	 * @see #navigateTo(int)
	 */
	public void nextPage() {
		// Forward always goes to the next index, and the page being left is recorded in the
		// history.
		if(hasNextPage()) {
			navigateTo(curPageIdx + 1);
		}
	}

	/**
	 * Tells the wizard to switch to the previous page.
	 * 
	 * @see #navigateTo(int)
	 */
	public void priorPage() {
		if (hasPriorPage()) {
			// Back pops the history instead of decrementing the index, and the move is not pushed
			// again. Repeated Back therefore walks the recorded path in reverse.
			navigateTo(history.pop(), false);
		}
	}

	/**
	 * Indicates whether there's a next page or not.
	 * 
	 * @return {@code true} if there's a next page, {@code false} otherwise.
	 */
	boolean hasNextPage() {
		// With 3 pages, index 1 gives true and index 2 gives false. Before the first page is shown
		// (index -1), this is true whenever there is at least one page.
		if (curPageIdx < pages.size() - 1)
			return true;

		return false;
	}

	/**
	 * Indicates whether there's a previous page.
	 * 
	 * @return {@code true} if there's a previous page, {@code false} otherwise.
	 */
	boolean hasPriorPage() {
		return !history.isEmpty();
	}

	/**
	 * Tells the wizard to navigate to the page given by its identifier.
	 * 
	 * @param pageIdx the index of the page to navigate to.
	 * @param addToHistory whether the navigation shall be added to the history.
	 * 
	 * @see #history
	 * @see #curPageIdx
	 */
	void navigateTo(int pageIdx, boolean addToHistory) {
		// Out-of-range indexes are ignored, leaving the index and history unchanged.
		if (pageIdx < 0 || pageIdx >= pages.size())
			return;
		
		// The page being left is pushed unless nothing was shown yet or the move comes from
		// priorPage.
		if (curPageIdx != UNDEFINED && addToHistory) {
			this.history.push(curPageIdx);
		}

		WizardPage page = pages.get(pageIdx);
		// Updated before the page is asked for content, so getCurrentPage already returns the new
		// page during the calls below.
		curPageIdx = pageIdx;
	
		// pageVisible runs last, after content, title, description and buttons are set.
		wizardController.setWizardContents(page.getContent());
		wizardController.setTitle(page.getTitle());
		wizardController.setDescription(page.getDescription());
		
		// Update buttons.
		page.updateButtons();
		
		// Advise the new page that is visible.
		page.pageVisible();
	}
	
	/**
	 * Tells the wizard to navigate to the page given by its identifier.
	 * This method adds the navigation to the history.
	 * 
	 * @param pageIdx the index of the page to navigate to.
	 * 
	 * @see #history
	 * @see #curPageIdx
	 */
	void navigateTo(int pageIdx) {
		navigateTo(pageIdx, true);
	}
	
	/**
	 * Allows implementing the operations to do when the wizard is finished successfully.
	 */
	public abstract void finish();

	/**
	 * Allows implementing the operations to do when the wizard is finished unsuccessfully.
	 */
	public abstract void cancel();

	/**
	 * Shows the wizard.
	 */
	public void show() {
		// Always starts at the first page. showAndWait blocks the caller until the stage is
		// closed.
		navigateTo(0);
		stage.showAndWait();
	}
	
	/**
	 * Closes the wizard.
	 */
	public void close() {
		// Closing the stage ends the showAndWait in show().
		stage.close();
	}
	
	/**
	 * Sets the message for the error and displays it in the wizard.
	 * 
	 * @param message the error message.
	 */
	public void setError(String message) {
		if (wizardController == null) return;
		wizardController.setError(message);
	}

	/**
	 * Sets the message for the warning and displays it in the wizard.
	 * 
	 * @param message the warning message.
	 */
	public void setWarning(String message) {
		if (wizardController == null) return;
		wizardController.setWarning(message);
	}
	
	/**
	 * Returns whether an error is displayed on the wizard or not.
	 * 
	 * @return {@code true} if an error is displayed, {@code false} otherwise. 
	 *         {@code False} also in case the {@code WizardController} is {@code null}.
	 */
	public boolean errorDisplayed() {
		if (wizardController == null) return false;
		return wizardController.errorDisplayed();
	}
	
	/**
	 * Returns whether a warning is displayed on the wizard or not.
	 * 
	 * @return {@code true} if a warning is displayed, {@code false} otherwise. 
	 *         {@code False} also in case the {@code WizardController} is {@code null}.
	 */
	public boolean warningDisplayed() {
		if (wizardController == null) return false;
		return wizardController.warningDisplayed();
	}

	/**
	 * Gets the boolean property indicating if the wizard can finish or not.
	 * 
	 * @return the {@code BooleanProperty} indicating if the wizard can finish or not.
	 */
	public BooleanProperty canFinishProperty() {
		return canFinish;
	}

	/**
	 * Gets the boolean property indicating if the wizard has a previous page or not.
	 * 
	 * @return the {@code BooleanProperty} indicating if the wizard has a previous page or not.
	 */
	public BooleanProperty hasPreviousPageProperty() {
		return hasPreviousPage;
	}

	/**
	 * Gets the boolean property indicating if the wizard has a next page or not.
	 * 
	 * @return the {@code BooleanProperty} indicating if the wizard has a next page or not.
	 */
	public BooleanProperty hasNextPageProperty() {
		return hasNextPage;
	}

	/**
	 * Returns the current {@code WizardPage} displayed on the wizard.
	 * 
	 * @return the current {@code WizardPage}.
	 * 
	 * @see WizardPage
	 */
	public WizardPage getCurrentPage() {
		// Valid only after the first navigation. Before that the index is -1, which pages.get
		// rejects.
		return pages.get(curPageIdx);
	}

	/**
	 * Sets if the next button on the wizard must be enabled or not.
	 * 
	 * @param enable {@code True} to enable the next button, {@code false} to disable it.
	 */
	void enableNextButton(boolean enable) {
		hasNextPage.set(enable);
	}

	/**
	 * Sets if the back button on the wizard must be enabled or not.
	 * 
	 * @param enable {@code True} to enable the back button, {@code false} to disable it.
	 */
	void enableBackButton(boolean enable) {
		hasPreviousPage.set(enable);
	}

	/**
	 * Sets if the finish button on the wizard must be enabled or not.
	 * 
	 * @param enable {@code True} to enable the finish button, {@code false} to disable it.
	 */
	void enableFinishButton(boolean enable) {
		canFinish.set(enable);
	}

}
