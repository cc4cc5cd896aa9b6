/*
 * Shows the change log dialog over the main window's stage. It gives the dialog a file URL string
 * for an HTML page that ships inside the application bundle. The helper resolves that
 * bundle-relative path through the Eclipse FileLocator.
 */
package com.pelviza.iomux.configtool.app.handlers;

import com.pelviza.efx.uicomponents.dialogs.ChangeLogDialog;

import java.io.IOException;
import java.net.URL;

import javafx.stage.Stage;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.fx.ui.workbench.renderers.base.widget.WWindow;
import org.osgi.framework.Bundle;

public class ChangeLogHandler {

	private static final String CHANGE_LOG_URL = "/resources/html/change_log.html";
	
	@Execute
	public void execute(MWindow window) {
		WWindow wWindow = (WWindow) window.getWidget();
		if (wWindow == null)
			return;
		
		Stage parentStage = (Stage) wWindow.getWidget();
		if (parentStage == null)
			return;
		
		ChangeLogDialog dialog = new ChangeLogDialog(getResourceURL(CHANGE_LOG_URL));
		dialog.show(parentStage);
	}
	
	/**
	 * Returns the URL of the given resource.
	 * 
	 * @param url The resource path.
	 * 
	 * @return The resource URL or {@code null} if it could not be found.
	 */
	private String getResourceURL(String url) {
		Bundle bundle = Platform.getBundle("com.pelviza.iomux.configtool.app");
		if (bundle != null) {
			URL fileURL = null;
			try {
				// find locates the path inside the bundle, and toFileURL turns that into a file:
				// URL, extracting the resource to disk when it is packed.
				fileURL = FileLocator.toFileURL(FileLocator.find(bundle, new Path(url), null));
			} catch (IOException e) {
				e.printStackTrace();
				// On an I/O failure, and when the bundle is not found, the dialog is built with a
				// null URL.
				return null;
			}
			return fileURL.toString();
		}
		return null;
	}
}
