/*
 * Opens the online user manual in the system's default browser through java.awt.Desktop when the
 * command runs. If that fails, it shows a localized error dialog with the manual's address bound
 * into the message.
 */
package com.pelviza.iomux.configtool.app.handlers;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.osgi.util.NLS;

/**
 * Handler which opens the user manual (online).
 * 
 */
public class HelpContentsHandler {

	private static final String USER_MANUAL_URL = "https://support.example/smartiomux/documentation.html";

	@Execute
	public void execute() {
		// This flag is set by both failure paths, an unsupported desktop or browse action and a
		// thrown URI or I/O exception, so one dialog covers both.
		boolean error = false;
		if (Desktop.isDesktopSupported()
				&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(new URI(USER_MANUAL_URL));
			} catch (URISyntaxException | IOException e) {
				error = true;
			}
		} else {
			error = true;
		}
		// Error: could not get access to default browser
		if (error) {
			IOMuxConfigToolAddon.openError(IOMuxConfigToolAddon.getLocalizedString("help.error.title"),
					NLS.bind(IOMuxConfigToolAddon.getLocalizedString("help.error.description"), USER_MANUAL_URL));
		}
	}

}
