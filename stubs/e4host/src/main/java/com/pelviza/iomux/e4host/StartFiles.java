/*
 * Stand-in for what the Eclipse extension registry and OSGi Declarative Services read from the
 * installed bundles at start-up: the product (extension point org.eclipse.core.runtime.products)
 * and its properties, the preference initializers (org.eclipse.core.runtime.preferences) and the
 * highest ranked service component providing a given interface (manifest header Service-Component).
 */
package com.pelviza.iomux.e4host;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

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

	/** The product id. */
	String productId;
	/** The product name. */
	String productName;
	/** The product's application id. */
	String productApplication;
	/** The product description. */
	String productDescription;
	/** The bundle defining the product. */
	DirectoryBundle productBundle;
	/** The product properties. */
	final Map<String, String> productProperties = new HashMap<>();
	/** The class names of the preference initializers. */
	final List<String> preferenceInitializers = new ArrayList<>();

	/**
	 * Reads the plugin.xml files of the given bundles.
	 * 
	 * @param bundles The installed bundles.
	 * 
	 * @throws Exception If a file cannot be read.
	 */
	public StartFiles(List<DirectoryBundle> bundles) throws Exception {
		String wanted = System.getProperty(PROPERTY_PRODUCT);
		for (DirectoryBundle bundle : bundles) {
			File pluginXml = new File(bundle.getRoot(), "plugin.xml");
			if (!pluginXml.isFile())
				continue;
			for (Element extension : elements(parse(pluginXml).getDocumentElement(), "extension")) {
				String point = extension.getAttribute("point");
				String id = bundle.getSymbolicName() + "." + extension.getAttribute("id");
				if (POINT_PRODUCTS.equals(point) && productId == null && (wanted == null || wanted.equals(id))) {
					Element product = elements(extension, "product").get(0);
					productId = id;
					productBundle = bundle;
					productName = product.getAttribute("name");
					productApplication = product.getAttribute("application");
					productDescription = product.getAttribute("description");
					for (Element property : elements(product, "property"))
						productProperties.put(property.getAttribute("name"), property.getAttribute("value"));
				} else if (POINT_PREFERENCES.equals(point)) {
					for (Element initializer : elements(extension, "initializer"))
						preferenceInitializers.add(initializer.getAttribute("class"));
				}
			}
		}
		if (productId == null)
			throw new IllegalStateException("No product found" + (wanted != null ? ": " + wanted : ""));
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
	public static String findServiceComponent(List<DirectoryBundle> bundles, String serviceInterface) throws Exception {
		String found = null;
		int foundRanking = Integer.MIN_VALUE;
		for (DirectoryBundle bundle : bundles) {
			String header = bundle.getHeaders().get("Service-Component");
			if (header == null)
				continue;
			for (String path : header.split(",")) {
				File file = new File(bundle.getRoot(), path.trim());
				if (!file.isFile())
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

	private static Document parse(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(file);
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
