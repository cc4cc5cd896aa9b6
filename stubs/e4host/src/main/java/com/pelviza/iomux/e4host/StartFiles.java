/*
 * Reads the start files of the installed bundles as Equinox does: every plugin.xml on the class path
 * goes into the real Eclipse extension registry (org.eclipse.equinox.registry, which Equinox fills from
 * the resolved bundles), giving the product (org.eclipse.core.runtime.products) and the preference
 * initializers (org.eclipse.core.runtime.preferences). Stand-in for OSGi Declarative Services: finds the
 * highest ranked service component providing an interface (manifest header Service-Component).
 */
package com.pelviza.iomux.e4host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the start files (plugin.xml, service components) of the installed bundles.
 */
public class StartFiles {

	/** System property naming the product to run ({@code <bundle-id>.<product-id>}). */
	public static final String PROPERTY_PRODUCT = "eclipse.product";

	private static final String POINT_PRODUCTS = "org.eclipse.core.runtime.products";
	private static final String POINT_PREFERENCES = "org.eclipse.core.runtime.preferences";

	/** The extension registry. */
	final IExtensionRegistry registry;
	/** The product id. */
	String productId;
	/** The product name. */
	String productName;
	/** The product's application id. */
	String productApplication;
	/** The product description. */
	String productDescription;
	/** The bundle defining the product. */
	Bundle productBundle;
	/** The product properties. */
	final Map<String, String> productProperties = new HashMap<>();
	/** The preference initializer elements. */
	final List<IConfigurationElement> preferenceInitializers = new ArrayList<>();

	/**
	 * Fills the extension registry and reads the product and the preference initializers from it.
	 * 
	 * @throws IOException If a plugin.xml cannot be read.
	 */
	public StartFiles() throws IOException {
		registry = createExtensionRegistry();
		String wanted = System.getProperty(PROPERTY_PRODUCT);
		for (IConfigurationElement product : registry.getConfigurationElementsFor(POINT_PRODUCTS)) {
			String id = product.getDeclaringExtension().getUniqueIdentifier();
			if (productId != null || (wanted != null && !wanted.equals(id)))
				continue;
			productId = id;
			productBundle = Platform.getBundle(product.getContributor().getName());
			productName = product.getAttribute("name");
			productApplication = product.getAttribute("application");
			productDescription = product.getAttribute("description");
			for (IConfigurationElement property : product.getChildren("property"))
				productProperties.put(property.getAttribute("name"), property.getAttribute("value"));
		}
		for (IConfigurationElement element : registry.getConfigurationElementsFor(POINT_PREFERENCES)) {
			if ("initializer".equals(element.getName()))
				preferenceInitializers.add(element);
		}
		if (productId == null)
			throw new IllegalStateException("No product found" + (wanted != null ? ": " + wanted : ""));
	}

	/**
	 * Creates the extension registry with the plugin.xml of every jar and folder on the class path,
	 * contributed under the Bundle-SymbolicName of the manifest next to it.
	 */
	private static IExtensionRegistry createExtensionRegistry() throws IOException {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), token, token);
		Enumeration<URL> pluginXmls = Thread.currentThread().getContextClassLoader().getResources("plugin.xml");
		while (pluginXmls.hasMoreElements()) {
			URL pluginXml = pluginXmls.nextElement();
			String name;
			try (InputStream in = new URL(pluginXml, "META-INF/MANIFEST.MF").openStream()) {
				name = new Manifest(in).getMainAttributes().getValue("Bundle-SymbolicName");
			} catch (IOException e) {
				continue;
			}
			if (name == null)
				continue;
			try (InputStream in = pluginXml.openStream()) {
				registry.addContribution(in, ContributorFactorySimple.createContributor(name.split(";")[0].trim()), false, pluginXml.toString(), null, token);
			}
		}
		return registry;
	}

	/**
	 * Returns the implementation class of the highest ranked service component providing the
	 * given interface.
	 * 
	 * @param bundles The installed bundles.
	 * @param serviceInterface The service interface name.
	 * 
	 * @return The implementation class name, or {@code null} if no component provides it.
	 * 
	 * @throws Exception If a file cannot be read.
	 */
	public static String findServiceComponent(List<Bundle> bundles, String serviceInterface) throws Exception {
		String found = null;
		int foundRanking = Integer.MIN_VALUE;
		for (Bundle bundle : bundles) {
			String header = bundle.getHeaders().get("Service-Component");
			if (header == null)
				continue;
			for (String path : header.split(",")) {
				URL file = bundle.getEntry(path.trim());
				if (file == null)
					continue;
				Element root = parse(file).getDocumentElement();
				List<Element> components = root.getLocalName().equals("component") ? List.of(root) : elements(root, "component");
				for (Element component : components) {
					boolean provides = elements(component, "provide").stream()
							.anyMatch(provide -> serviceInterface.equals(provide.getAttribute("interface")));
					if (!provides)
						continue;
					int ranking = 0;
					for (Element property : elements(component, "property")) {
						if ("service.ranking".equals(property.getAttribute("name")))
							ranking = Integer.parseInt(property.getAttribute("value").trim());
					}
					if (found == null || ranking > foundRanking) {
						found = elements(component, "implementation").get(0).getAttribute("class");
						foundRanking = ranking;
					}
				}
			}
		}
		return found;
	}

	private static Document parse(URL url) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try (InputStream in = url.openStream()) {
			return factory.newDocumentBuilder().parse(in);
		}
	}

	/**
	 * Returns the descendant elements with the given local name.
	 */
	private static List<Element> elements(Element parent, String localName) {
		List<Element> result = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagNameNS("*", localName);
		for (int i = 0; i < nodes.getLength(); i++)
			result.add((Element) nodes.item(i));
		return result;
	}
}
