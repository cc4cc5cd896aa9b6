/*
 * Stand-in for what a running OSGi framework (Equinox) answers about installed bundles and the
 * install area: bundles are folders with a META-INF/MANIFEST.MF, found on the class path and
 * directly inside the install area (system property osgi.install.area, default the working
 * directory), and known by their Bundle-SymbolicName.
 */
package com.pelviza.iomux.e4host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;

/**
 * Finds the bundles of the application and its install location.
 */
public final class BundleRegistry {

	/** System property with the install area (a path or a file: URL). */
	public static final String PROPERTY_INSTALL_AREA = "osgi.install.area";

	private static final String MANIFEST = "META-INF/MANIFEST.MF";

	private static final String PLATFORM_PLUGIN = "platform:/plugin/";

	private static Map<String, DirectoryBundle> bundles;

	private BundleRegistry() {
	}

	/**
	 * Returns the bundle with the given symbolic name.
	 * 
	 * @param symbolicName The bundle symbolic name.
	 * 
	 * @return The bundle or {@code null}.
	 */
	public static synchronized Bundle getBundle(String symbolicName) {
		if (bundles == null)
			bundles = findBundles();
		return bundles.get(symbolicName);
	}

	/**
	 * Resolves a platform:/plugin/&lt;bundle-id&gt;/&lt;path&gt; URI to the file of the bundle entry, or
	 * else to the class path resource of that path; other URIs are returned as URLs.
	 * 
	 * @param uri The URI.
	 * 
	 * @return The URL, or {@code null} if the entry does not exist.
	 * 
	 * @throws MalformedURLException If another URI is not a URL.
	 */
	public static URL resolve(String uri) throws MalformedURLException {
		if (!uri.startsWith(PLATFORM_PLUGIN))
			return new URL(uri);
		String bundlePath = uri.substring(PLATFORM_PLUGIN.length());
		int slash = bundlePath.indexOf('/');
		Bundle bundle = getBundle(bundlePath.substring(0, slash));
		String path = bundlePath.substring(slash + 1);
		URL url = bundle != null ? bundle.getEntry(path) : null;
		return url != null ? url : Thread.currentThread().getContextClassLoader().getResource(path);
	}

	/**
	 * Returns all bundles found.
	 * 
	 * @return The bundles.
	 */
	public static synchronized List<DirectoryBundle> getBundles() {
		if (bundles == null)
			bundles = findBundles();
		return new ArrayList<>(bundles.values());
	}

	/**
	 * Returns the install location.
	 * 
	 * @return The install location.
	 */
	public static Location getInstallLocation() {
		return new InstallLocation(getInstallArea());
	}

	/**
	 * Returns the install area folder.
	 * 
	 * @return The install area folder.
	 */
	public static File getInstallArea() {
		String area = System.getProperty(PROPERTY_INSTALL_AREA);
		if (area == null || area.isEmpty())
			return new File(System.getProperty("user.dir")).getAbsoluteFile();
		if (area.startsWith("file:")) {
			try {
				return new File(new URL(area).toURI());
			} catch (MalformedURLException | URISyntaxException e) {
				return new File(area.substring("file:".length())).getAbsoluteFile();
			}
		}
		return new File(area).getAbsoluteFile();
	}

	private static Map<String, DirectoryBundle> findBundles() {
		Map<String, DirectoryBundle> found = new LinkedHashMap<>();
		try {
			Enumeration<URL> manifests = Thread.currentThread().getContextClassLoader().getResources(MANIFEST);
			while (manifests.hasMoreElements()) {
				URL url = manifests.nextElement();
				if ("file".equals(url.getProtocol()))
					addBundle(found, new File(url.toURI()).getParentFile().getParentFile());
			}
		} catch (IOException | URISyntaxException e) {
			e.printStackTrace();
		}
		File[] folders = getInstallArea().listFiles(File::isDirectory);
		if (folders != null) {
			for (File folder : folders)
				addBundle(found, folder);
		}
		return found;
	}

	private static void addBundle(Map<String, DirectoryBundle> found, File root) {
		File manifestFile = new File(root, MANIFEST);
		if (!manifestFile.isFile())
			return;
		try (InputStream in = Files.newInputStream(manifestFile.toPath())) {
			Manifest manifest = new Manifest(in);
			String name = manifest.getMainAttributes().getValue("Bundle-SymbolicName");
			if (name == null)
				return;
			name = name.split(";")[0].trim();
			if (!found.containsKey(name))
				found.put(name, new DirectoryBundle(found.size() + 1, name, root, manifest));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
