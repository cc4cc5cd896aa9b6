package com.pelviza.iomux.api;

import com.pelviza.iomux.api.models.CompatiblePlatform;
import com.pelviza.iomux.api.models.DesignOutputType;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Common tools for XML parsers.
 * 
 */
abstract class AbstractXMLParser implements XMLTags {

	// Variables. 
	protected ResourcesManager resourcesManager;
	/**
	 * Both filters are built once per parser and can be reused for every directory scan.
	 */
	protected FileFilter xmlFilter;
	protected FileFilter directoryFilter;
	
	private DocumentBuilderFactory dbFactory;
	private DocumentBuilder dBuilder;
	
	/**
	 * Constructor.
	 * 
	 * @param resourcesManager Resources manager which is executing the parser. 
	 */
	protected AbstractXMLParser(ResourcesManager resourcesManager) {
		this.xmlFilter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Matches the suffix of the whole path string and is case-sensitive.
				if (file.toString().endsWith(DesignOutputType.XML.getExtension()))
					return true;
				return false;
			}
		};
		this.directoryFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		};
		this.resourcesManager = resourcesManager;
		dbFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities.
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// Feature not supported by the parser implementation.
		}
	}
	
	/**
	 * Returns the XML Document parsed from the specified file.
	 * @param xmlFile File with the XML document.
	 * 
	 * @return XML Document parsed from the file.
	 * @throws SAXException if there is a problem while parsing the XML document.
	 * @throws IOException if the file cannot be read.
	 * @throws ParserConfigurationException if the document builder cannot be created.
	 */
	protected Document getXMLDoc(File xmlFile) 
			throws SAXException, IOException, ParserConfigurationException {
        // A new builder is made on every call; the field only keeps the most recent one.
        // Normalizing merges adjacent text nodes, so getTextContent reads one value.
        dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(xmlFile);
        doc.getDocumentElement().normalize();
        return doc;
	}
	
	/**
	 * Indicates if the specified element has the given XML tag.
	 * 
	 * @param element    Element to check.
	 * @param tag        XML tag to check for.
	 * 
	 * @return True if the element has the given XML tag, false otherwise.
	 */
	protected boolean elementHasTag(Element element, String tag) {
		if (element == null || tag == null)
			return false;
		// getElementsByTagName searches all descendants, so a tag nested at any depth counts, not
		// just direct children.
		if (element.getElementsByTagName(tag) == null || element.getElementsByTagName(tag).getLength() <= 0)
			return false;
		return true;
	}
	
	/**
	 * Returns the text content of the specified XML tag for the given element.
	 * 
	 * @param element    Element to check.
	 * @param tag        XML tag to retrieve its text content.
	 * 
	 * @return Text content of the specified XML tag for the given element, null if the
	 *         tag is not found.
	 */
	protected String getElementTagValue(Element element, String tag) {
		if (!elementHasTag(element, tag))
			return null;
		// When the tag appears more than once, the first match in document order wins.
		return element.getElementsByTagName(tag).item(0).getTextContent();
	}
	
	/**
	 * Returns all the elements from the specified XML tag in the given list of nodes.
	 * 
	 * @param nodeList   List of nodes to check.
	 * @param elementTag XML tag to retrieve its child elements.
	 * 
	 * @return All elements with the given XML tag in the list of nodes.
	 */
	protected List<Element> getElements(NodeList nodeList, String elementTag) {
		List<Element> elements = new ArrayList<Element>();
		if (nodeList == null || nodeList.getLength() <= 0)
			return elements;
        // Only the first node of the list is searched and the rest are ignored. It must be an
        // Element, or the cast throws ClassCastException.
        Node elementsListNode = nodeList.item(0);
        Element elementsListElement = (Element)elementsListNode;
        NodeList elementsList = elementsListElement.getElementsByTagName(elementTag);		
		for (int i = 0; i < elementsList.getLength(); i++) {
			Node elementNode = elementsList.item(i);
			Element element = (Element)elementNode;
			elements.add(element);
		}
		return elements;
	}
	
	/**
	 * Returns all the elements from the list of nodes.
	 * 
	 * @param nodeList List of nodes to check.
	 * 
	 * @return All elements in the list of nodes.
	 */
	protected List<Element> getSubElements(NodeList nodeList) {
		List<Element> elements = new ArrayList<Element>();
		if (nodeList == null || nodeList.getLength() <= 0)
			return elements;
		// Every node is cast to Element; a text or comment node in the list throws
		// ClassCastException.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node elementsListNode = nodeList.item(i);
			Element elementsListElement = (Element)elementsListNode;
			elements.add(elementsListElement);
		}
		return elements;
	}
	
	/**
	 * Returns the compatible platforms for the given platforms tag.
	 * 
	 * @param platformsNode Node containing all the compatible platforms.
	 * 
	 * @return The compatible platforms for the given platforms tag.
	 */
	protected List<CompatiblePlatform> parseCompatiblePlatforms(NodeList platformsNode) {
		
		List<CompatiblePlatform> platforms = new ArrayList<CompatiblePlatform>();
		
		List<Element> platformsElement = getElements(platformsNode, "platform");
		
		for (Element platformElement: platformsElement) {
			final CompatiblePlatform compatiblePlatform = parseCompatiblePlatform(platformElement);
			if (compatiblePlatform != null) {
				platforms.add(compatiblePlatform);
			}
		}
		return platforms;		
	}
	
	/**
	 * Returns the compatible platform for the given platform node.
	 * 
	 * @param compatiblePlatformElement Tag containing the compatible platform.
	 * 
	 * @return The compatible platform for the given node.
	 */
	private CompatiblePlatform parseCompatiblePlatform(Element compatiblePlatformElement) {
		final String platformId = compatiblePlatformElement.getAttribute("id");
		final Platform platform = resourcesManager.getPlatform(platformId);
		// Platform IDs the resources manager does not know are dropped instead of failing the
		// parse.
		if (platform == null) {
			return null;
		}
		final List<PlatformVariant> compatiblePlatformVariants = parseCompatiblePlatformVariants(
																compatiblePlatformElement.getElementsByTagName("compatible_variants"), platform);
		// With no listed variants, the platform is recorded without a variant list.
		if (compatiblePlatformVariants != null && compatiblePlatformVariants.size() > 0) {
			return new CompatiblePlatform(platform, compatiblePlatformVariants);
		}
		return new CompatiblePlatform(platform);
	}
		
	/**
	 * Returns the compatible variants for the given variants tag.
	 * 
	 * @param variantsNode Node containing all the compatible variants.
	 * 
	 * @return The compatible variants for the given variants tag.
	 */
	protected List<PlatformVariant> parseCompatiblePlatformVariants(NodeList variantsNode, Platform platform){
		
		List<PlatformVariant> compatiblePlatformVariants = new ArrayList<PlatformVariant>();
		
		List<Element> variantsElement = getElements(variantsNode, "variant");
		
		for(Element varaiantElement: variantsElement) {
			final String variantId = varaiantElement.getTextContent();
			for(PlatformVariant variant: platform.getPlatformVariants()) {
				// Variant IDs match case-insensitively. Unknown IDs are skipped, and an ID listed
				// twice adds the variant twice.
				if ( variant.getId().equalsIgnoreCase(variantId)) {
					compatiblePlatformVariants.add(variant);
				}
			}
		}
		return compatiblePlatformVariants;
	}
}
