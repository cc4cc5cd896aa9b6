/*
 * Stand-in for com.pelviza.efx.update.UpdateActivator of the missing com.pelviza.efx library:
 * keeps the application context and starts the automatic one-shot update check.
 */
package com.pelviza.efx.update;

import java.util.Optional;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * Entry point of the update check. {@link #init(IEclipseContext)} keeps the
 * application context and starts one update check with the program's
 * {@link AbstractUpdateManager} subclass, registered as a Java service
 * ({@code META-INF/services/com.pelviza.efx.update.AbstractUpdateManager}).
 */
public class UpdateActivator {

	private static IEclipseContext context;

	/**
	 * Keeps the application context and starts the automatic one-shot update check.
	 * 
	 * @param eclipseContext The application context.
	 */
	public static void init(IEclipseContext eclipseContext) {
		context = eclipseContext;
		// The context class loader sees the program's classes; this library's loader is the
		// fallback.
		for (ClassLoader loader : new ClassLoader[] { Thread.currentThread().getContextClassLoader(),
				UpdateActivator.class.getClassLoader() }) {
			if (loader == null)
				continue;
			try {
				Optional<AbstractUpdateManager> manager = ServiceLoader.load(AbstractUpdateManager.class, loader).findFirst();
				if (manager.isPresent()) {
					manager.get().start(true);
					return;
				}
			} catch (ServiceConfigurationError | RuntimeException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Returns the application context given to {@link #init(IEclipseContext)}.
	 */
	static IEclipseContext getContext() {
		return context;
	}
}
