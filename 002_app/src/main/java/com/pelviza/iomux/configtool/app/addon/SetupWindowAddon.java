package com.pelviza.iomux.configtool.app.addon;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.basic.impl.WindowImpl;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.fx.ui.workbench.renderers.base.widget.WWindow;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * The {@code SetupWindowAddon} class is responsible of setting the size 
 * and the location on the screen of the main window of the application. <br> 
 * As default, the position is centered on the screen and takes the 
 * minimum size allowed. 
 */
@SuppressWarnings("restriction")
public class SetupWindowAddon implements EventHandler {

	private static final double APP_WIDTH = 1280;
	private static final double APP_HEIGHT = 768;
	private static final double APP_MIN_WIDTH = 1024;
	private static final double APP_MIN_HEIGHT = 768;
	
	@Inject
	private IEventBroker eventBroker;

	@PostConstruct
	public void init() {
		// The wildcard catches widget changes on any UI element; handleEvent keeps only windows.
		eventBroker.subscribe("org/eclipse/e4/ui/model/ui/UIElement/widget/*", this); //$NON-NLS-1$
	}
	
	@Override
	public void handleEvent(Event event) {
		Object object = event.getProperty(UIEvents.EventTags.ELEMENT);

		// The event also fires when a window's widget is cleared; a null widget is ignored.
		if (object instanceof WindowImpl) {
			WWindow wWindow = (WWindow) ((MWindow) object).getWidget();
			if (wWindow == null) {
				return;
			}
			Stage stage = (Stage) wWindow.getWidget();
			
			Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
			
			// Set the position on the screen.
			stage.setX(primaryScreenBounds.getMinX() + Math.max(0, (primaryScreenBounds.getWidth() - APP_WIDTH) / 2));
			stage.setY(primaryScreenBounds.getMinY() + Math.max(0, (primaryScreenBounds.getHeight() - APP_HEIGHT) / 2));
			
			// Set the size of the stage.
			stage.setMinHeight(APP_MIN_HEIGHT);
			stage.setMinWidth(APP_MIN_WIDTH);
			stage.setHeight(APP_HEIGHT);
			stage.setWidth(APP_WIDTH);
		}
	}
}
