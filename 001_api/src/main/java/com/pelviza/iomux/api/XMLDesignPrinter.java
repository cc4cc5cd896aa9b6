package com.pelviza.iomux.api;

import com.pelviza.iomux.api.exceptions.SaveDesignException;
import com.pelviza.iomux.api.models.DesignLayout;
import com.pelviza.iomux.api.models.DesignLayoutType;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helper class that creates and writes the XML file in the provided {@code File}.  
 *
 */
class XMLDesignPrinter implements DesignWritter.IDesignPrinter, XMLTags {

	/**
	 * Kept as a string because transformer output properties take string values. It is the number
	 * of spaces per indentation level.
	 */
	private static final String DOCUMENT_INDENTATION = "4";

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iomux.api.DesignWritter.IDesignPrinter#write(com.pelviza.iomux.api.Design, java.io.File)
	 */
	@Override
	public void write(Design design, File outFile) throws SaveDesignException {
		// The null checks throw NullPointerException, not SaveDesignException, before any document
		// or file is touched.
		if (design == null)
			throw new NullPointerException("Design cannot be null");
		if (outFile == null)
			throw new NullPointerException("Output file cannot be null");
		try {
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			//Create document.
			Document document = docBuilder.newDocument();
			//Create root tag.
			Element rootElement = document.createElement(TAG_DESIGN);
			document.appendChild(rootElement);
			//Create design structure simple elements.
			//-> <name>
			Element node = document.createElement(TAG_NAME);
			node.setTextContent(design.getName());
			rootElement.appendChild(node);
			//-> <design_type>
			node = document.createElement(TAG_DESIGN_TYPE);
			node.setTextContent(design.getDesignLayout().getLayoutType().getID());
			rootElement.appendChild(node);
			// -> <rings_layout_count>
			if (design.getDesignLayout().getLayoutType() == DesignLayoutType.RINGS_PADS_DESIGN) {
				node = document.createElement(TAG_RINGS_COUNT);
				// This cast is valid only because of the RINGS_PADS_DESIGN check above. A new
				// layout type that needs this cast must keep the type check in step with it.
				node.setTextContent(String.valueOf(((DesignLayout.RingsDesignLayout)design.getDesignLayout()).getNumberOfRings()));
				rootElement.appendChild(node);
			}
			//-> <iomux_version>
			node = document.createElement(TAG_IOMUX_VERSION);
			node.setTextContent(design.getVersion());
			rootElement.appendChild(node);
			//-> <kernel_version>
			if (design.getKernelVersion() != null) {
				node = document.createElement(TAG_KERNEL_VERSION);
				node.setTextContent(design.getKernelVersion());
				rootElement.appendChild(node);
			}
			//-> <platform>
			if (design.getPlatform() != null) {
				node = document.createElement(TAG_PLATFORM);
				node.setTextContent(design.getPlatform().getId());
				rootElement.appendChild(node);
			}
			//-> <platform_variant>
			if (design.getPlatformVariant() != null) {
				node = document.createElement(TAG_PLATFORM_VARIANT);
				node.setTextContent(design.getPlatformVariant().getId());
				rootElement.appendChild(node);
			}
			//-> <template_id>
			if (design.getBaseTemplate() != null) {
				node = document.createElement(TAG_TEMPLATE_ID);
				node.setTextContent(design.getBaseTemplate().getId());
				rootElement.appendChild(node);
			}
			//-> <design_notes>
			if (design.getDesignNotes() != null) {
				node = document.createElement(TAG_DESIGN_NOTES);
				node.setTextContent(design.getDesignNotes());
				rootElement.appendChild(node);
			}
			//-> <compatible_platforms>
			if (design.hasCompatiblePlatforms()) {
				Element node2 = document.createElement(TAG_COMPATIBLE_PLATFORMS);
				// Compatible platforms reuse the platform tag but carry the ID as an id attribute.
				// The top-level platform element carries it as text.
				for (Platform platform : design.getCompatiblePlatforms()) {
					Element actual = document.createElement(TAG_PLATFORM);
					actual.setAttribute(TAG_ID, platform.getId());
					node2.appendChild(actual);
				}
				rootElement.appendChild(node2);
			}
			//-> <components>
			writeComponents(design, document, rootElement);
			//Finish file.
			writeToFile(outFile, document);
		} catch (ParserConfigurationException pce) {
			// Only parser setup failures are wrapped here. Transform failures are wrapped inside
			// writeToFile.
			throw new SaveDesignException(pce, "Error writing design: " + pce.getMessage());
		}
	}

	/**
	 * Helper method that writes all the components in the document root.
	 * <p>This method includes a set of individual simple pieces of information:</p>
	 * <ul>
	 * <li>id attribute -- The component ID.</li>
	 * <li>&lt;label&gt;   -- The label.</li>
	 * <li>&lt;visible&gt; -- Whether it is visible, true or false.</li>
	 * <li>&lt;enabled&gt; -- Whether it is enabled, true or false.</li>
	 * <li>&lt;removable&gt; -- Whether it is removable, true or false.</li>
	 * <li>&lt;resource&gt; -- The name of the associated resource.</li>
	 * <li>&lt;resource_locked&gt; -- Whether the resource is locked, true or false.</li>
	 * <li>&lt;template&gt; -- The ID of the active template.</li>
	 * <li>&lt;template_locked&gt; -- Whether the template is locked, true or false.</li>
	 * <li>&lt;timestamp&gt; -- The last modification timestamp.</li>
	 * <li>&lt;ignore_compatibility&gt; -- Whether compatibility is ignored.</li>
	 * </ul>
	 * 
	 * <p>Finally, components may include sub elements, such as component settings and iomuxes.</p>
	 * 
	 * @param design The design to write to the file.
	 * @param document The document that contains all the design data.
	 * @param rootElement The design root element that includes all the information.
	 */
	private void writeComponents(Design design, Document document, Element rootElement) {
		if (!design.hasComponents())
			return;
		Element components = document.createElement(TAG_COMPONENTS);
		List<Component> componentsToWrite = design.getComponents();
		for (Component component : componentsToWrite) {
			Element componentElement = document.createElement(TAG_COMPONENT);
			// Each component element is filled completely before it is appended. Child elements
			// come out in the order they are appended here.
			componentElement.setAttribute(TAG_ID, component.getID());
			//-> <label>
			Element simpleCompElement = document.createElement(TAG_LABEL);
			simpleCompElement.setTextContent(component.getLabel());
			componentElement.appendChild(simpleCompElement);
			//-> <visible>
			simpleCompElement = document.createElement(TAG_VISIBLE);
			simpleCompElement.setTextContent(String.valueOf(component.isVisible()));
			componentElement.appendChild(simpleCompElement);
			//-> <enabled>
			simpleCompElement = document.createElement(TAG_ENABLED);
			simpleCompElement.setTextContent(String.valueOf(component.isEnabled()));
			componentElement.appendChild(simpleCompElement);
			//-> <removable>
			simpleCompElement = document.createElement(TAG_REMOVABLE);
			simpleCompElement.setTextContent(String.valueOf(component.isRemovable()));
			componentElement.appendChild(simpleCompElement);
			//-> <resource>
			simpleCompElement = document.createElement(TAG_RESOURCE);
			// Each component must have an associated resource, and at 177 an active template, or
			// building the document fails.
			simpleCompElement.setTextContent(component.getAssociatedResource().getName());
			componentElement.appendChild(simpleCompElement);
			//-> <resource_locked>
			simpleCompElement = document.createElement(TAG_RESOURCE_LOCKED);
			simpleCompElement.setTextContent(String.valueOf(component.isResourceLocked()));
			componentElement.appendChild(simpleCompElement);
			//-> <template>
			simpleCompElement = document.createElement(TAG_TEMPLATE);
			simpleCompElement.setTextContent(component.getAssociatedResource().getActiveIOMuxTemplate().getID());
			componentElement.appendChild(simpleCompElement);
			//-> <template_locked>
			simpleCompElement = document.createElement(TAG_TEMPLATE_LOCKED);
			simpleCompElement.setTextContent(String.valueOf(component.isIOMuxTemplateLocked()));
			componentElement.appendChild(simpleCompElement);
			//-> <timestamp>
			simpleCompElement = document.createElement(TAG_TIMESTAMP);
			simpleCompElement.setTextContent(String.valueOf(component.getTimestamp()));
			componentElement.appendChild(simpleCompElement);
			//-> <ignore_compatibility>
			simpleCompElement = document.createElement(TAG_IGNORE_COMPATIBILITY);
			simpleCompElement.setTextContent(String.valueOf(component.getIgnoreCompatibility()));
			componentElement.appendChild(simpleCompElement);
			//Settings.
			writeSettings(document, componentElement, component);
			//IOMUXes.
			writeIOMuxes(document, componentElement, component);
			components.appendChild(componentElement);
		}
		// The components element is attached only after all components are built, and only when
		// the design has at least one.
		rootElement.appendChild(components);
	}

	/**
	 * Helper method that writes the different settings of the given component in the provided root element.
	 * <p>This is a sub-procedure of {@link #writeComponents(Design, Document, Element)}.</p>
	 * <p>Note that this method requires the following {@code ComponentSetting} tags:
	 * <ul>
	 * <li>Setting ID.</li>
	 * <li>Setting value.</li>
	 * <li>Setting visibility.</li>
	 * <li>Setting enabling state.</li>
	 * </ul>
	 *</p>
	 *
	 * @param document The document that contains all the design data.
	 * @param componentElement The component root element.
	 * @param component The component to add the setting information from.
	 */
	private void writeSettings(
			Document document, Element componentElement, Component component) {
		if (!component.hasSettings())
			return;
		Element settings = document.createElement(TAG_SETTINGS);
		List<ComponentSetting> settingsToWrite = component.getSettings();
		for (ComponentSetting componentSetting : settingsToWrite) {
			Element settingElement = document.createElement(TAG_SETTING);
			settingElement.setAttribute(TAG_ID, componentSetting.getID());
			//-> <value>
			Element simpleSettingElement = document.createElement(TAG_VALUE);
			simpleSettingElement.setTextContent(componentSetting.getValue());
			settingElement.appendChild(simpleSettingElement);
			//-> <visible>
			simpleSettingElement = document.createElement(TAG_VISIBLE);
			// The effective visibility from isActuallyVisible is saved, not a stored flag.
			simpleSettingElement.setTextContent(String.valueOf(componentSetting.isActuallyVisible()));
			settingElement.appendChild(simpleSettingElement);
			//-> <enabled>
			simpleSettingElement = document.createElement(TAG_ENABLED);
			simpleSettingElement.setTextContent(String.valueOf(componentSetting.isEnabled()));
			settingElement.appendChild(simpleSettingElement);
			//-> <ignore_dependences>
			if (componentSetting.getIgnoreDependences()) {
				simpleSettingElement = document.createElement(TAG_IGNORE_DEPENDENCES);
				simpleSettingElement.setTextContent(String.valueOf(componentSetting.getIgnoreDependences()));
				settingElement.appendChild(simpleSettingElement);
			}
			settings.appendChild(settingElement);
		}
		componentElement.appendChild(settings);
	}

	/**
	 * Helper method that writes the different iomuxes of the given component in the provided root element.
	 * <p>This is a sub-procedure of {@link #writeComponents(Design, Document, Element)}.</p>
	 * <p>Note that this method requires the following {@code IOMux} tags:
	 * <ul>
	 * <li>IOMux ID.</li>
	 * <li>Pad associated to the iomux.</li>
	 * <li>Value selected for the iomux.</li>
	 * <li>Lock status of the iomux.</li>
	 * </ul>
	 *</p>
	 *
	 * @param document The document that contains all the design data.
	 * @param componentElement The component root element.
	 * @param component The component to add the iomuxes from.
	 */
	private void writeIOMuxes(Document document, Element componentElement, Component component) {
		if (!component.hasIOMuxes()) 
			return;
		Element iomuxesElement = document.createElement(TAG_IOMUXES);
		List<IOMux> iomuxes = component.getIOMuxes();
		for (IOMux iomux : iomuxes) {
			// Disabled iomuxes are never saved. If every iomux is disabled, an empty iomuxes
			// element is still written.
			if (!iomux.isEnabled())
				continue;
			Element iomuxElement = document.createElement(TAG_IOMUX);
			iomuxElement.setAttribute(TAG_ID, iomux.getID());
			//-> <pad>
			Element simpleIOMuxElement = document.createElement(TAG_PAD);
			simpleIOMuxElement.setTextContent(String.valueOf(iomux.getPad()));
			iomuxElement.appendChild(simpleIOMuxElement);
			//-> <value>
			simpleIOMuxElement = document.createElement(TAG_VALUE);
			simpleIOMuxElement.setTextContent(iomux.getValue());
			iomuxElement.appendChild(simpleIOMuxElement);
			//-> <locked>
			simpleIOMuxElement = document.createElement(TAG_LOCKED);
			simpleIOMuxElement.setTextContent(String.valueOf(iomux.isLocked()));
			iomuxElement.appendChild(simpleIOMuxElement);
			iomuxesElement.appendChild(iomuxElement);
		}
		componentElement.appendChild(iomuxesElement);
	}

	private static void writeToFile(File toFile, Document document) throws SaveDesignException {
		// The temp file sits next to the target so the rename stays in the same directory, for
		// example "/designs/board.xml" becomes "/designs/board.xml.tmp".
		File tempFile = new File(toFile.getAbsolutePath() + ".tmp");
		// Any temp file left by an earlier save is removed before writing.
		if (tempFile.exists())
			tempFile.delete();
		try {
			Source domSource = new DOMSource(document);
			Result res = new StreamResult(tempFile);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			// The file is written without an XML declaration line.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			// INDENT alone does not set the width. This vendor-qualified property sets the number
			// of spaces per level for transformers that recognise it.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", DOCUMENT_INDENTATION);
			transformer.transform(domSource, res);
			if (toFile.exists())
				toFile.delete();
			// The existing file is deleted only after the transform has fully written the temp
			// file. A transform failure therefore leaves the previous design file in place.
			if (!tempFile.renameTo(toFile)) {
				throw new SaveDesignException("Error writing design: could not rename " + tempFile.getAbsolutePath() + " to " + toFile.getAbsolutePath());
			}
		} catch (TransformerConfigurationException tce) {
			throw new SaveDesignException(tce, "Error writing design: " + tce.getMessage());
		} catch (TransformerException te) {
			throw new SaveDesignException(te, "Error writing design: " + te.getMessage());
		}
	}

}
