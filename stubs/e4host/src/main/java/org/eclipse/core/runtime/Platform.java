/*
 * Stand-in for org.eclipse.core.runtime.Platform of org.eclipse.core.runtime (shadows it: the e4host
 * jar must come before org.eclipse.core.runtime on the class path). Outside a running OSGi framework
 * the real class finds no bundle and has no install location; here getBundle and getInstallLocation
 * answer from com.pelviza.iomux.e4host.BundleRegistry. The other members are those the Eclipse jars
 * of the class path call, delegating as the real class does.
 */
package org.eclipse.core.runtime;

import com.pelviza.iomux.e4host.BundleRegistry;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.internal.runtime.MetaDataKeeper;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;

/**
 * The central class of the Eclipse runtime, reduced to the members called on this class path.
 */
@SuppressWarnings("restriction")
public final class Platform {

	private Platform() {
	}

	/**
	 * Returns the bundle with the given symbolic name: a folder with a META-INF/MANIFEST.MF on the
	 * class path or directly inside the install area.
	 * 
	 * @param symbolicName The bundle symbolic name.
	 * 
	 * @return The bundle, or {@code null} if there is none.
	 */
	public static Bundle getBundle(String symbolicName) {
		return BundleRegistry.getBundle(symbolicName);
	}

	/**
	 * Returns the install location (system property {@code osgi.install.area}, default the working
	 * directory).
	 * 
	 * @return The install location.
	 */
	public static Location getInstallLocation() {
		return BundleRegistry.getInstallLocation();
	}

	public static IAdapterManager getAdapterManager() {
		return InternalPlatform.getDefault().getAdapterManager();
	}

	public static IContentTypeManager getContentTypeManager() {
		return InternalPlatform.getDefault().getContentTypeManager();
	}

	public static String getDebugOption(String option) {
		return InternalPlatform.getDefault().getOption(option);
	}

	public static IExtensionRegistry getExtensionRegistry() {
		return RegistryFactory.getRegistry();
	}

	public static IPath getLogFileLocation() {
		return MetaDataKeeper.getMetaArea().getLogLocation();
	}

	public static String getOS() {
		return InternalPlatform.getDefault().getOS();
	}

	public static IPreferencesService getPreferencesService() {
		return InternalPlatform.getDefault().getPreferencesService();
	}

	public static IProduct getProduct() {
		return InternalPlatform.getDefault().getProduct();
	}

	public static ResourceBundle getResourceBundle(Bundle bundle) throws MissingResourceException {
		return InternalPlatform.getDefault().getResourceBundle(bundle);
	}

	public static boolean isRunning() {
		return InternalPlatform.getDefault().isRunning();
	}
}
