/*
 * Stand-in for the install-area Location service of a running Equinox framework
 * (org.eclipse.osgi.service.datalocation.Location, type eclipse.install.area): a set, read-only
 * location of the install folder.
 */
package com.pelviza.iomux.e4host;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.osgi.service.datalocation.Location;

/**
 * The install location of the application.
 */
public class InstallLocation implements Location {

	private final URL url;

	/**
	 * Creates the location of the given folder.
	 * 
	 * @param folder The install folder.
	 */
	public InstallLocation(File folder) {
		try {
			String path = folder.toURI().toURL().toString();
			url = new URL(path.endsWith("/") ? path : path + "/");
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public URL getURL() {
		return url;
	}

	@Override
	public boolean isSet() {
		return true;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public boolean allowsDefault() {
		return false;
	}

	@Override
	public URL getDefault() {
		return null;
	}

	@Override
	public Location getParentLocation() {
		return null;
	}

	@Override
	public URL getDataArea(String path) throws IOException {
		return new URL(url, path);
	}

	@Override
	public boolean setURL(URL value, boolean lock) {
		throw new IllegalStateException("The location is already set.");
	}

	@Override
	public boolean set(URL value, boolean lock) {
		throw new IllegalStateException("The location is already set.");
	}

	@Override
	public boolean set(URL value, boolean lock, String lockFilePath) {
		throw new IllegalStateException("The location is already set.");
	}

	@Override
	public boolean lock() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void release() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isLocked() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Location createLocation(Location parent, URL defaultValue, boolean readonly) {
		throw new UnsupportedOperationException();
	}
}
