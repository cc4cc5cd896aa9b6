/*
 * Stand-in for e4's contribution factory (org.eclipse.e4.ui.internal.workbench.ReflectionContributionFactory),
 * which loads classes through OSGi bundles: bundleclass://<bundle-id>/<class> URIs are loaded from the
 * class path and made by dependency injection.
 */
package com.pelviza.iomux.e4host;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.contributions.IContributionFactory;
import org.osgi.framework.Bundle;

/**
 * Makes the objects that model elements name by their contribution URI.
 */
public class ContributionFactory implements IContributionFactory {

	private static final String SCHEME = "bundleclass://";

	@Override
	public Object create(String uriString, IEclipseContext context) {
		return create(uriString, context, null);
	}

	@Override
	public Object create(String uriString, IEclipseContext context, IEclipseContext staticContext) {
		Class<?> clazz = loadClass(uriString);
		return staticContext == null ? ContextInjectionFactory.make(clazz, context)
				: ContextInjectionFactory.make(clazz, context, staticContext);
	}

	@Override
	public Bundle getBundle(String uriString) {
		return Platform.getBundle(uriString.substring(SCHEME.length(), uriString.indexOf('/', SCHEME.length())));
	}

	/**
	 * Loads the class a bundleclass:// URI names.
	 * 
	 * @param uriString The URI.
	 * 
	 * @return The class.
	 */
	public static Class<?> loadClass(String uriString) {
		if (uriString == null || !uriString.startsWith(SCHEME))
			throw new IllegalArgumentException("Not a bundleclass URI: " + uriString);
		String className = uriString.substring(uriString.indexOf('/', SCHEME.length()) + 1);
		try {
			return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Cannot load " + uriString, e);
		}
	}
}
