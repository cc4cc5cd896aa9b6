/*
 * Stand-in for an installed OSGi bundle (org.osgi.framework.Bundle as Equinox provides it) of a
 * bundle folder: symbolic name, manifest headers, version and entries as file: URLs. Life-cycle,
 * services and class loading need a running framework and are not supported.
 */
package com.pelviza.iomux.e4host;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;

/**
 * A bundle installed from a folder.
 */
public class DirectoryBundle implements Bundle {

	private final long id;
	private final String symbolicName;
	private final File root;
	private final Manifest manifest;

	/**
	 * Creates the bundle of the given folder.
	 * 
	 * @param id The bundle id.
	 * @param symbolicName The bundle symbolic name.
	 * @param root The bundle root folder.
	 * @param manifest The bundle manifest.
	 */
	public DirectoryBundle(long id, String symbolicName, File root, Manifest manifest) {
		this.id = id;
		this.symbolicName = symbolicName;
		this.root = root;
		this.manifest = manifest;
	}

	/**
	 * Returns the bundle root folder.
	 * 
	 * @return The root folder.
	 */
	public File getRoot() {
		return root;
	}

	@Override
	public URL getEntry(String path) {
		File file = new File(root, path.startsWith("/") ? path.substring(1) : path);
		if (!file.exists())
			return null;
		try {
			return file.toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	@Override
	public String getSymbolicName() {
		return symbolicName;
	}

	@Override
	public Dictionary<String, String> getHeaders() {
		Hashtable<String, String> headers = new Hashtable<>();
		for (Map.Entry<Object, Object> entry : manifest.getMainAttributes().entrySet())
			headers.put(((Attributes.Name) entry.getKey()).toString(), (String) entry.getValue());
		return headers;
	}

	@Override
	public Dictionary<String, String> getHeaders(String locale) {
		return getHeaders();
	}

	@Override
	public long getBundleId() {
		return id;
	}

	@Override
	public String getLocation() {
		return root.toURI().toString();
	}

	@Override
	public int getState() {
		return RESOLVED;
	}

	@Override
	public Version getVersion() {
		String version = manifest.getMainAttributes().getValue("Bundle-Version");
		return version != null ? Version.parseVersion(version) : Version.emptyVersion;
	}

	@Override
	public long getLastModified() {
		return root.lastModified();
	}

	@Override
	public int compareTo(Bundle other) {
		return Long.compare(id, other.getBundleId());
	}

	@Override
	public String toString() {
		return symbolicName + " [" + root + "]";
	}

	@Override
	public void start(int options) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void start() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void stop(int options) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void stop() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void update(InputStream input) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void update() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void uninstall() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServiceReference<?>[] getRegisteredServices() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServiceReference<?>[] getServicesInUse() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasPermission(Object permission) {
		throw new UnsupportedOperationException();
	}

	@Override
	public URL getResource(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Class<?> loadClass(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Enumeration<URL> getResources(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Enumeration<String> getEntryPaths(String path) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Enumeration<URL> findEntries(String path, String filePattern, boolean recurse) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BundleContext getBundleContext() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<X509Certificate, List<X509Certificate>> getSignerCertificates(int signersType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <A> A adapt(Class<A> type) {
		throw new UnsupportedOperationException();
	}

	@Override
	public File getDataFile(String filename) {
		throw new UnsupportedOperationException();
	}
}
