package com.pelviza.iomux.configtool.app.wizard;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentElement;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.dialogs.DeviceTreeCustomizationDialog;
import com.pelviza.iomux.configtool.app.listeners.IDesignTaskListener;
import com.pelviza.iomux.configtool.app.tasks.AddComponentTask;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.image.Image;

import javax.naming.InvalidNameException;

/**
 * This class is an implementation of a wizard which is able to add a component to the current 
 * design.
 * 
 */
public class AddComponentWizard extends Wizard {

	private ComponentSelectionPage componentSelectionPage;
	private ComponentSettingsPage componentSettingsPage;
	
	private Design design;
	/**
	 * Stays null until the add task reports success, and is set to null again if the task returns
	 * a null list.
	 */
	private List<Component> addedComponents;

	/**
	 * Class constructor. Instantiates a new {@code AddComponentWizard} with the parameters provided.
	 * 
	 * @param design the design to which add the component.
	 */
	public AddComponentWizard(Design design) {
		super(IOMuxConfigToolAddon.getLocalizedString("wizard.component.title"));
	
		this.design = design;
		
		// Instantiate the wizard pages and add them to this wizard.
		componentSelectionPage = new ComponentSelectionPage();
		componentSettingsPage = new ComponentSettingsPage();
		addPages(componentSelectionPage, componentSettingsPage);
	}
	
	@Override
	public Image getImage() {
		return ImagesBundle.getResourcesImage("add_component.png");
	}

	@Override
	public void finish() {
		// If setLabel throws InvalidNameException, no task is created or run and the wizard stays
		// open.
		final ComponentElement selectedComponent = componentSelectionPage.getSelectedComponent(); 
		try {
			selectedComponent.setLabel(getComponentLabel(),design);
			AddComponentTask task = new AddComponentTask(selectedComponent, design, stage, new IDesignTaskListener<List<Component>>() { 
				//Success observer
				@Override
				public void taskSucceed(List<Component> taskOutput) {
					// The result is stored before the null check, so a null output also replaces
					// any earlier list with null.
					addedComponents = taskOutput;
					if (addedComponents == null) 
						return;
					// Closing is posted to the JavaFX application thread. The dialogs below are
					// opened without waiting for it.
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							close();
						}
					});
					// One customization dialog is shown for each added component that has device
					// tree customization text.
					for (Component component : taskOutput) {
						if (component.getDeviceTreeCustomizationText() != null) 
							new DeviceTreeCustomizationDialog(component).show();
					}
				}					
				@Override
				public void taskFailed() {}
				@Override
				public void taskCancelled() {}
			}
			);
			// Compatibility checking is switched back on for the design before the task runs.
			design.setIgnoreCompatibility(false);
			task.executeTask();
		} catch (InvalidNameException e) {}
	}

	@Override
	public void cancel() {
		close();
	}
	
	/**
	 * Returns the current design.
	 * 
	 * @return The design to which the component is added.
	 * 
	 * @see Design
	 */
	public Design getDesign() {
		return design;
	}
	
	/**
	 * Returns the component selected by the user.
	 * 
	 * @return  A component corresponding to the selected component or {@code null} if no component 
	 *          was selected.
	 * 
	 * @see ComponentElement
	 */
	public ComponentElement getSelectedComponent() {
		return componentSelectionPage.getSelectedComponent();
	}

	/**
	 * Returns the component label configured by the user.
	 * 
	 * @return The component label.
	 */
	public String getComponentLabel() {
		return componentSelectionPage.getComponentLabel();
	}
	
	/**
	 * Returns the list of components added after finishing the wizard.
	 * 
	 * @return The list of new components added to the design.
	 * 
	 * @see Component
	 */
	public List<Component> getAddedComponents() {
		return addedComponents;
	}

}
