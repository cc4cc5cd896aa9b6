/*
 * Stand-in for the Equinox launcher (org.eclipse.equinox.launcher with EclipseStarter), which starts the
 * framework and the Eclipse runtime before the application: here the real Equinox framework
 * (org.eclipse.osgi) is started in this JVM with the install area (system property osgi.install.area,
 * default the working directory) and the bundle folders installed and resolved (every folder with a
 * META-INF/MANIFEST.MF on the class path and directly inside the install area); org.eclipse.core.runtime
 * and org.eclipse.equinox.common get its system bundle context, so that Platform.getBundle,
 * Platform.getInstallLocation and FileLocator answer as under Equinox. No bundle is started: classes
 * come from the class path.
 */
package com.pelviza.iomux.e4host;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The OSGi framework of the application and its bundles.
 */
@SuppressWarnings("restriction")
public final class OsgiFramework {

	/** System property with the install area (a path or a file: URL). */
	public static final String PROPERTY_INSTALL_AREA = "osgi.install.area";

	private static final String MANIFEST = "META-INF/MANIFEST.MF";

	private static final String PLATFORM_PLUGIN = "platform:/plugin/";

	private static List<Bundle> bundles;

	private OsgiFramework() {
	}

	/**
	 * Starts the framework with the bundle folders installed and resolved, and the Eclipse runtime
	 * on it (once).
	 * 
	 * @return The installed bundles.
	 * 
	 * @throws Exception If the framework cannot be started.
	 */
	public static synchronized List<Bundle> start() throws Exception {
		if (bundles != null)
			return bundles;
		Map<String, String> configuration = new HashMap<>();
		configuration.put(PROPERTY_INSTALL_AREA, getInstallArea().toURI().toString());
		File configurationArea = Files.createTempDirectory("e4host-configuration").toFile();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteTree(configurationArea)));
		configuration.put("osgi.configuration.area", configurationArea.toURI().toString());
		configuration.put(Constants.FRAMEWORK_STORAGE, configurationArea.getPath());
		configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		configuration.put("osgi.framework.activeThreadType", "daemon");
		Framework framework = new EquinoxFactory().newFramework(configuration);
		framework.start();
		BundleContext context = framework.getBundleContext();
		List<Bundle> installed = new ArrayList<>();
		for (File folder : findBundleFolders())
			installed.add(context.installBundle("reference:" + folder.toURI()));
		framework.adapt(FrameworkWiring.class).resolveBundles(installed);
		// The bundle activator of org.eclipse.equinox.common cannot be made outside its bundle; of its
		// start only the bundle context is needed (FileLocator.toFileURL finds the URL converters with it).
		Field equinoxCommonContext = org.eclipse.core.internal.runtime.Activator.class.getDeclaredField("bundleContext");
		equinoxCommonContext.setAccessible(true);
		equinoxCommonContext.set(null, context);
		InternalPlatform.getDefault().start(context);
		bundles = installed;
		return bundles;
	}

	/**
	 * Resolves a platform:/plugin/&lt;bundle-id&gt;/&lt;path&gt; URI to the file URL of the bundle entry,
	 * or else to the class path resource of that path; other URIs are returned as URLs.
	 * 
	 * @param uri The URI.
	 * 
	 * @return The URL, or {@code null} if the entry does not exist.
	 */
	public static URL resolve(String uri) {
		try {
			if (!uri.startsWith(PLATFORM_PLUGIN))
				return new URL(uri);
			String bundlePath = uri.substring(PLATFORM_PLUGIN.length());
			int slash = bundlePath.indexOf('/');
			Bundle bundle = Platform.getBundle(bundlePath.substring(0, slash));
			String path = bundlePath.substring(slash + 1);
			URL url = bundle != null ? FileLocator.find(bundle, new Path(path), null) : null;
			return url != null ? FileLocator.toFileURL(url) : Thread.currentThread().getContextClassLoader().getResource(path);
		} catch (IOException e) {
			throw new IllegalArgumentException(uri, e);
		}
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

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteTree(child);
		}
		file.delete();
	}

	private static Set<File> findBundleFolders() throws IOException, URISyntaxException {
		Set<File> folders = new LinkedHashSet<>();
		Enumeration<URL> manifests = Thread.currentThread().getContextClassLoader().getResources(MANIFEST);
		while (manifests.hasMoreElements()) {
			URL url = manifests.nextElement();
			if ("file".equals(url.getProtocol()))
				folders.add(new File(url.toURI()).getParentFile().getParentFile());
		}
		File[] children = getInstallArea().listFiles(child -> new File(child, MANIFEST).isFile());
		if (children != null) {
			for (File child : children)
				folders.add(child.getCanonicalFile());
		}
		return folders;
	}
}
