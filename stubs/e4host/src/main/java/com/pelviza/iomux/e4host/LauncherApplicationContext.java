/*
 * Stand-in for the application context the Equinox application container
 * (org.eclipse.equinox.app.IApplicationContext) and e(fx)clipse (org.eclipse.fx.core.app.ApplicationContext)
 * hand to the application: launch arguments and the product branding.
 */
package com.pelviza.iomux.e4host;

import java.util.Map;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.fx.core.app.ApplicationContext;
import org.osgi.framework.Bundle;

/**
 * The context of the launched application.
 */
public class LauncherApplicationContext implements IApplicationContext, ApplicationContext {

	private final StartFiles startFiles;
	private final String[] args;

	/**
	 * Creates the context of the product the start files name.
	 * 
	 * @param startFiles The start files.
	 * @param args The launch arguments.
	 */
	public LauncherApplicationContext(StartFiles startFiles, String[] args) {
		this.startFiles = startFiles;
		this.args = args;
	}

	@Override
	public void applicationRunning() {
		// Equinox brings down its launcher splash here; this host shows none.
	}

	@Override
	public Map<String, Object> getArguments() {
		return Map.of(APPLICATION_ARGS, args);
	}

	@Override
	public String getBrandingApplication() {
		return startFiles.productApplication;
	}

	@Override
	public String getBrandingName() {
		return startFiles.productName;
	}

	@Override
	public String getBrandingDescription() {
		return startFiles.productDescription;
	}

	@Override
	public String getBrandingId() {
		return startFiles.productId;
	}

	@Override
	public String getBrandingProperty(String key) {
		return startFiles.productProperties.get(key);
	}

	@Override
	public Bundle getBrandingBundle() {
		return startFiles.productBundle;
	}

	@Override
	public void setResult(Object result, IApplication application) {
		throw new UnsupportedOperationException();
	}
}
