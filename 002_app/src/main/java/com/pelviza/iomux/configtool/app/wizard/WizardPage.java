package com.pelviza.iomux.configtool.app.wizard;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.view.AbstractWizardPageController;

import java.io.IOException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

/**
 * Abstract wizard page.
 */
public abstract class WizardPage {

	protected String title, description;
	protected Wizard wizard;
	protected String fxmlLayout;
	protected Pane pane;
	protected AbstractWizardPageController pageController;

	/** Property to indicate when this page is complete. */
	protected BooleanProperty pageComplete = new SimpleBooleanProperty(false);

	/** Indicates whether this is the first view of the wizard page. */
	private boolean firstView = true;

	/**
	 * Constructor.
	 *
	 * @param title The title of the page.
	 * @param description The description of the page.
	 * @param fxmlLayout The path to the FXML layout.
	 */
	WizardPage(String title, String description, String fxmlLayout) {
		this.title = title;
		this.description = description;
		this.fxmlLayout = fxmlLayout;
	}

	/**
	 * Sets the wizard.
	 *
	 * @param wizard The wizard.
	 */
	void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}

	/**
	 * Returns the wizard.
	 *
	 * @return The wizard.
	 */
	public Wizard getWizard() {
		return wizard;
	}

	/**
	 * Returns the title of the page.
	 *
	 * @return The title of the page.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Returns the description of the page.
	 *
	 * @return The description of the page.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the content of the page.
	 *
	 * @return The content of the page.
	 */
	public Pane getContent() {
		// The layout is loaded once and cached. If loading fails, the stack trace is printed and
		// null is returned, and the next call tries again.
		if (pane == null) {
			FXMLLoader loader = new FXMLLoader(getClass().getResource(fxmlLayout));
			try {
				// The bundle must be set before load() so that %key references in the FXML
				// resolve.
				loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());
				pane = (Pane)loader.load();
				// Set the anchors so that they are scaled to the size of the parent.
				AnchorPane.setTopAnchor(pane, 0.0);
				AnchorPane.setRightAnchor(pane, 0.0);
				AnchorPane.setBottomAnchor(pane, 0.0);
				AnchorPane.setLeftAnchor(pane, 0.0);

				pageController = loader.getController();
				// The FXML controller must extend AbstractWizardPageController, and it receives
				// this page only after loading.
				pageController.setWizardPage(this);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return pane;
	}

	/**
	 * Indicates whether the wizard can finish with this page.
	 *
	 * @return {@code true} if this page is the last one and the one in charge of
	 *         completing the wizard, {@code false} otherwise.
	 */
	public abstract boolean canFinish();

	/**
	 * Invoked when the content pane of the page becomes visible.
	 */
	protected void pageVisible() {
		// Validation runs every time the page is shown, but the wizard error is cleared only on
		// the first view, so later views keep any error already shown.
		setPageComplete(pageController.validatePage());
		if (firstView) {
			wizard.setError(null);
			firstView = false;
		}
	}

	/**
	 * Indicates whether the current page has a next page or is the last one.
	 * 
	 * @return {@code true} if the current page has a next page, {@code false} otherwise.
	 */
	boolean hasNextPage() {
		return getWizard().hasNextPage();
	}

	/**
	 * Indicates whether the current page has a prior page or is the first one.
	 * 
	 * @return {@code true} if the current page has a prior page, {@code false} otherwise.
	 */
	boolean hasPriorPage() {
		return getWizard().hasPriorPage();
	}

	/**
	 * Updates the state of the Back, Next, and Finish buttons according to the
	 * wizard page internal state.
	 */
	void updateButtons() {
		wizard.enableBackButton(hasPriorPage());
		// Next is disabled on a page that can finish, so such a page offers Finish instead of Next
		// even when more pages follow.
		wizard.enableNextButton(hasNextPage() && pageComplete.get() && !canFinish());
		// Finish is enabled only for a complete page that is either the last one or able to finish
		// early, which is the same as complete && (!hasNextPage() || canFinish()).
		wizard.enableFinishButton((!hasNextPage() && pageComplete.get()) || (canFinish() && pageComplete.get()));
	}

	/**
	 * Sets the page as complete or not complete.
	 *
	 * @param complete Whether or not this page is complete.
	 */
	public void setPageComplete(boolean complete) {
		pageComplete.set(complete);
		updateButtons();
	}
}
