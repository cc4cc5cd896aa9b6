/*
 * Builds one device tree source text from a design by taking each visible component's device tree
 * hint, splitting it into node blocks and a pin-mux section, merging blocks that share a label,
 * and rendering everything in a fixed order. generateDeviceTree does the work: it fills a map of
 * node blocks sorted with the root "/" first, a root node that gathers root-level children, and
 * maps of pin control groups, then emits a comment header, includes, the nodes and the pin-mux
 * section. When the platform reports isSTMPlatform, pin groups are parsed per STMPinControlMode
 * into &pinctrl and &pinctrl_z maps keyed by id. Otherwise one iomuxc block per component is
 * parsed with PATTERN_IOMUXC and merged into a single node. write runs the same generation for a
 * file with the ##CFG## markers stripped.
 */
package com.pelviza.iomux.api;

import com.pelviza.iomux.api.exceptions.SaveDesignException;
import com.pelviza.iomux.api.models.stm.STMPinControlConfig;
import com.pelviza.iomux.api.models.stm.STMPinControlMode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DTS writer
 */
public class DTSDesignWriter implements DesignWritter.IDesignPrinter {
	
	// Constants.
	private static final String IOMUXC_TAG = "&iomuxc";
	private static final String IOMUXC_TAG_SCMI = "&scmi_iomuxc";
	private static final String PINCTRL_TAG = "&pinctrl";
	private static final String PINCTRL_Z_TAG = "&pinctrl_z";
	private static final String SLASH_TAG = "/";
	private static final String PIN_CTRL_NAMES_DEFAULT = "pinctrl-names = \"default\";"; 
	private static final String PATTERN_COMP_LIST = "(?:\\/\\*.*\\n(?: \\*.*\\n)*?)?(?:##CFG##)?(?:\\/\\/)?&(.*) \\{\\n(?:(?:##CFG##)?(?:\\/\\/)?(?:(?:    |\\t).*)*\\n)*(?:##CFG##)?(?:\\/\\/)?\\};";
	/**
	 * Used with matches(), so the whole string must be one block: group 1 is any leading comment
	 * plus the "&x {" or "/ {" line, and group 2 is the body up to the closing "};", including any
	 * ##CFG## or "//" prefix of that closing line.
	 */
	private static final String PATTERN_COMP = "((?:\\/\\*.*\\n(?: \\*.*\\n)*?)?(?:##CFG##)?(?:\\/\\/)?(?:\\/|&.*) \\{\\n)((?:.*\\n)*(?:##CFG##)?(?:\\/\\/)?)\\};";
	/**
	 * Appended to the mux tag. Group 1 holds leading "key = value;" lines, group 2 an optional
	 * wrapping node name, group 3 the id after "pinctrl_", group 4 the node name and group 5 the
	 * text inside "fsl,pins = < ... >".
	 */
	private static final String PATTERN_IOMUXC = " \\{\\n((?:\\s*.* = .*;)*)\\s*(?:(.*) \\{)?\\s*(?:pinctrl_(.*): (.*) \\{\\s*fsl,pins = <\\n([^}]*)\\n\\s*>;\\s*};)\\s*(?:\\};)?\\s*\\};";
	private static final String PATTERN_MUX_HEADERS = ".* = .*;";
	/**
	 * Compiled with MULTILINE, it matches a node that starts at a line start with a plain name (no
	 * "&" or "/"), optionally followed by ": value". Group 1 is that name, and these nodes are
	 * moved under the root node.
	 */
	private static final String PATTERN_HEADER_COMP = "(?:\\/\\*.*\\n(?: \\*.*\\n)*?)?^(?:(?:##CFG##)?(?:\\/\\/)?([a-zA-Z0-9_-]*))(?:: (.*))? \\{(?:\\n(?:##CFG##)?(?:\\/\\/)?\\s*.*)+?\\n(?:##CFG##)?(?:\\/\\/)?\\};";
	/**
	 * Formatted with a node name. Group 1 runs lazily up to the first "name {" line, group 2 holds
	 * the tab-indented body lines, and group 3 holds the closing "};" and everything after it.
	 */
	private static final String PATTERN_HEADER_ELM = "([\\S\\s]*?\\t*%s \\{\\n)((?:\\t+[^\\n]*\\n)+)(\\t*\\};[\\S\\s]*)";
	/**
	 * Group 1 is a whole status line set to "okay" or "disabled"; mergeComponents removes it from
	 * the second block when both blocks carry one.
	 */
	private static final String PATTERN_STATUS_ENTRY = ".*(^(?:    |\\t)status ?= ?(?:\"okay\"|\"disabled\");$\\n).*";
	/**
	 * Matches one child node indented by exactly one tab, together with any comment lines above
	 * it, up to its "\t};" line, plus trailing blank lines and an optional "END" comment line.
	 */
	private static final String PATTERN_SUBELEMENTS = "^(?:\\t(?:(?:\\/\\*.*\\*\\/)|(?:\\/\\/.*)|(?:\\/\\*.*\\n(?:\\t *\\*.*\\n)*?\\t.*\\*\\/))\\n)*\\t[a-zA-Z0-9@_-]+(?::.*)? *\\{(?: *\\/\\/.*)?\\n(?:.*\\n)*?\\t\\};(?: *\\/\\/.*)?\\n+(?:\\t\\/\\*.*END.*\\n+)?";

	// STM platform constants.
	public static final String PATTERN_PINCTRL = "[\\S\\s]*?.*?&pinctrl \\{[\\S\\s]([\\S\\s]*?\\};)(?:[\\S\\s]\\};)";
	public static final String PATTERN_PINCTRL_Z = "[\\S\\s]*?.*?&pinctrl_z \\{[\\S\\s]([\\S\\s]*?\\};)(?:[\\S\\s]\\};)";
	/**
	 * Group 2 is a "ccmp" prefix with one to three digits, group 3 a name that does not contain
	 * "sleep", and group 4 the node name; the body may hold one level of nested braces.
	 */
	public static final String PATTERN_PINCTRL_DEFAULT = "((?:[\\s])(ccmp[0-9]{1,3})_((?:(?!sleep).)+)_pins: (.+) \\{(?:[^{}]*?(?:\\{[^{}]*?\\}[^{}]*?)*)\\};)";
	public static final String PATTERN_PINCTRL_SLEEP = "((?:[\\s])(ccmp[0-9]{1,3})_(.*_sleep)_pins: (.+) \\{(?:[^{}]*?(?:\\{[^{}]*?\\}[^{}]*?)*)\\};)";
	public static final String PATTERN_PINCTRL_ID = "\\/\\* %s_(.*) \\*\\/";
	
	/**
	 * Regex prefixes of lines that may stay in both blocks when they are merged: deeper
	 * indentation, comment lines, config markers and nested closings.
	 */
	private static final List<String> ALLOWED_LINE_PREFIXES = new ArrayList<>();

	static {
		ALLOWED_LINE_PREFIXES.add("\\t{2,}");
		ALLOWED_LINE_PREFIXES.add("\\t+\\/\\/");
		ALLOWED_LINE_PREFIXES.add("\\t+\\/\\*");
		ALLOWED_LINE_PREFIXES.add("\\t+ ?\\*\\/");
		ALLOWED_LINE_PREFIXES.add("\\t+ ?\\*");
		ALLOWED_LINE_PREFIXES.add("##CFG##");
		ALLOWED_LINE_PREFIXES.add("\\t+};");
	}
	
	@Override
	public void write(Design design, File outFile) throws SaveDesignException {
		if (design == null)
			throw new NullPointerException("Design cannot be null");
		if (outFile == null)
			throw new NullPointerException("Output file cannot be null");

		BufferedWriter writer = null;
		try {
			if (outFile.exists())
				outFile.delete();

			outFile.createNewFile();
			writer = new BufferedWriter(new FileWriter(outFile));
			writer.write(generateDeviceTree(design, false));
		} catch (IOException e) {
			throw new SaveDesignException(e, "Error exporting device tree: " + e.getMessage()); //$NON-NLS-1$
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignore) {
				}
			}
		}
	}
	
	/**
	 * Generate device tree of the given design.
	 * 
	 * @param design the design 
	 * @param includeConfigTags flag to indicate if the component configuration tags should be included in the final device tree
	 * @return a String with the generated device tree
	 */
	String generateDeviceTree(Design design, boolean includeConfigTags) {
		
		// Sorts "/" before every other key and all other keys by String order, so the root node is
		// printed first and node order does not depend on component order, e.g. "/", "i2c1",
		// "usdhc2".
		TreeMap<String, String> compsMap = new TreeMap<>(new Comparator<String>() {
			// Overriding the compare method
			@Override
			public int compare(String o1, String o2) {
				if (o1.equals(SLASH_TAG) && o2.equals(SLASH_TAG)) {
					return 0;
				}
				if (o1.equals(SLASH_TAG)) {
					return -1;
				} else if (o2.equals(SLASH_TAG)) {
					return 1;
				}
				return o1.compareTo(o2);
			}
		});

		boolean stmPlatform = design.getPlatform().isSTMPlatform();
		TreeMap<String, Pinctrl> pinctrlsMap = new TreeMap<>();
		TreeMap<String, Pinctrl> pinctrlsZMap = new TreeMap<>();
		ArrayList<String> muxHeaders = new ArrayList<>();
		// Stays null until the first iomuxc block that has a wrapping node; its name then drives
		// the includes and the extra nesting of the pin groups.
		String platform = null;
		StringBuilder deviceTree = new StringBuilder();
		
		// Add model and compatible to the root component.
		StringBuilder headerComp = new StringBuilder();
		headerComp.append(String.format("%s {\n", SLASH_TAG));
		headerComp.append("\t// Add here your platform model.\n");
		// The marker goes before the tab so that it stays at the start of the line.
		if (includeConfigTags)
			headerComp.append("##CFG##");
		headerComp.append(String.format("\tmodel = \"%s\";\n", design.getPlatform().getName()));

		if (design.getPlatform().getCompatible() != null) {
			headerComp.append("\t// Add here your compatible platform.\n");
			
			if (includeConfigTags)
				headerComp.append("##CFG##");
			
	 		headerComp.append(String.format("\tcompatible = %s;\n", design.getPlatform().getCompatible()));
		}
		
		
		// Process all components of the design property.
		for (Component comp : design.getComponents()) {
			// Invisible components add no nodes, no root entries and no pin groups.
			if (!comp.isVisible())
				continue;
			
			// Separate the component section from the iomux section.
			String dt = comp.getDeviceTreeHint(design.getKernelVersion(), true, true);
			// Everything before the first mux tag is treated as component nodes; with no tag, the
			// whole hint is.
			int index = dt.indexOf(getMuxesListTag(design.getPlatform()));
			String compSection = index != -1 ? dt.substring(0,index) : dt;

			Pattern pattern = Pattern.compile(PATTERN_COMP_LIST);
			Matcher matcher = pattern.matcher(compSection);
			while (matcher.find()) {
				String compId = matcher.group(1);
				// The first block seen for a label is stored as it is; later blocks are merged
				// into it, and the current component id decides which duplicate lines survive (see
				// isDuplicatedLineAllowed).
				if (!compsMap.containsKey(compId))
					compsMap.put(compId, matcher.group());
				else
					compsMap.put(compId, mergeComponents(compsMap.get(compId), matcher.group(), comp.getID()));
			}
			
			// Extract headers from component and add them to the header component.
			Pattern patternHeaderComp = Pattern.compile(PATTERN_HEADER_COMP, Pattern.MULTILINE);
			// Runs over the whole hint, including the mux part.
			Matcher matcherHeaderComp = patternHeaderComp.matcher(dt);
			while (matcherHeaderComp.find()) {
				String headerToAdd = matcherHeaderComp.group();
				// Every non-empty line after the first gets one more tab because the node becomes
				// a child of "/", e.g. "x {\n\ty;\n};" becomes "x {\n\t\ty;\n\t};".
				headerToAdd = headerToAdd.replaceAll("\n(.+)", "\n\t$1");
				if (includeConfigTags)
					headerToAdd = headerToAdd.replaceAll("\n\t##CFG##", "\n##CFG##\t");
				addHeaderComponent(matcherHeaderComp.group(1), headerToAdd, headerComp);
			}

			if (index == -1)
				continue;
			
			// STM pin control.
			if (stmPlatform) {
				for (STMPinControlMode pinControlMode: STMPinControlMode.values()) {
					// A group id seen in several components keeps the first group's name and
					// platform, and later iomuxes are appended to it.
					List<Pinctrl> pinControls = getPinControls(comp, dt.substring(index), pinControlMode);
					if (!pinControls.isEmpty()) {  
						for (Pinctrl pinControl: pinControls) {
							if (pinControlMode.isZGroup()) {
								if (!pinctrlsZMap.containsKey(pinControl.id))
									pinctrlsZMap.put(pinControl.id, pinControl);
								else 
									pinctrlsZMap.get(pinControl.id).addIOMuxes(pinControl.iomuxes);
							}		
							else {
								if (!pinctrlsMap.containsKey(pinControl.id))
									pinctrlsMap.put(pinControl.id, pinControl);
								else 
									pinctrlsMap.get(pinControl.id).addIOMuxes(pinControl.iomuxes);
							}
						}
					}			
				}
				
				// Skips the iomuxc parsing below, which applies only to the other platforms.
				continue;
			}

			// NXP pin control.
			// Define the pattern to parse the iomux attributes from its content.
			pattern = Pattern.compile(getNxpIomuxPattern(design.getPlatform()));
			matcher = pattern.matcher(dt.substring(index));
			if (matcher.matches()) {
				// Parse attributes from the iomux content.
				String headers = matcher.group(1);
				if (headers != null && !headers.isEmpty())
					parseMuxHeaders(headers, muxHeaders);
				// Only the first block sets the wrapping node name; a different name in a later
				// block is ignored.
				if (platform == null)
					// Extract platform tag only from the first iomux.
					platform = matcher.group(2);
				String pinctrlId = matcher.group(3);

				if (!pinctrlsMap.containsKey(pinctrlId))
					pinctrlsMap.put(pinctrlId, new Pinctrl(pinctrlId, matcher.group(4), matcher.group(5)));
				else
					pinctrlsMap.put(pinctrlId, mergePinctrls(pinctrlsMap.get(pinctrlId), matcher.group(5), stmPlatform));
			}
		}
		
		// Add the separate header component to general list with key '/'.
		headerComp.append("};");
		// Stored under "/" so that the comparator places the root node first.
		compsMap.put(SLASH_TAG, headerComp.toString());
		
		// Device tree header.
		deviceTree.append(getHeaderSection());
		
		// The template header replaces both the "/dts-v1/;" line and the generated includes.
		if (design.getBaseTemplate() != null && design.getBaseTemplate().getDeviceTreeHeader(design.getKernelVersion()) != null)
			deviceTree.append(String.format("%s\n\n", design.getBaseTemplate().getDeviceTreeHeader(design.getKernelVersion())));
		else {
			deviceTree.append("/dts-v1/;\n\n");
			if (platform != null) {
				// For a platform tag "abc-def", both "abc.dtsi" and "abc-def.dtsi" are included,
				// in that order.
				if(platform.indexOf("-") != -1)
					deviceTree.append(String.format("#include \"%s.dtsi\"\n", platform.substring(0, platform.indexOf("-"))));
				deviceTree.append(String.format("#include \"%s.dtsi\"\n\n", platform));
			} 
		}

		// Generate device tree for the components.
		for (String value: compsMap.values()) {
			deviceTree.append(value + "\n\n");
		}

		// Generate device tree for the iomux section.
		if (stmPlatform) {
			// Each group node is written only when its map is non-empty, and the blank-line
			// separator only when &pinctrl was written.
			deviceTree.append(generatePinControlDT(pinctrlsMap, false));
			if (!pinctrlsMap.isEmpty()) 
				deviceTree.append("\n\n");
			deviceTree.append(generatePinControlDT(pinctrlsZMap, true));
		}
		else if (!pinctrlsMap.isEmpty()){
			// All components' groups share one node: the default pinctrl-names, unique headers in
			// first-seen order, the optional platform wrapper, then one child per id sorted by id.
			deviceTree.append(getMuxesListTag(design.getPlatform()) + " {");
			
			// Add the pin control names.
			deviceTree.append(String.format("\n\t%s", PIN_CTRL_NAMES_DEFAULT));
			
			// Add the rest of the iomuxc headers.
			for (String header: muxHeaders) {
				// Headers keep the indentation they were parsed with, so no tab is added here.
				deviceTree.append(String.format("\n%s", header));
			}
			if (!muxHeaders.isEmpty())
				deviceTree.append("\n");
			
			// Add the platform tag.
			if (platform != null)
				deviceTree.append(String.format("\n\t%s {", platform));
			
			// Add the pins section of every iomux.
			for (Pinctrl pinctrl: pinctrlsMap.values()) {
				// One extra tab of indentation is added when the groups sit inside the platform
				// node.
				deviceTree.append(String.format("\n\t%spinctrl_%s: %s {\n", platform != null ? "\t" : "", pinctrl.id, pinctrl.name));
				deviceTree.append(String.format("\t%s\tfsl,pins = <\n", platform != null ? "\t" : "", pinctrl.pins));
				deviceTree.append(String.format("%s\n", pinctrl.pins));
				deviceTree.append(String.format("\t%s\t>;\n", platform != null ? "\t" : ""));
				deviceTree.append(String.format("\t%s};\n", platform != null ? "\t": ""));
			}
			if (platform != null)
				deviceTree.append("\t};\n");
			
			deviceTree.append("};\n");
		}
		
		// Markers are kept only for callers that ask for configuration tags.
		return includeConfigTags ? deviceTree.toString() : deviceTree.toString().replace("##CFG##", "");
	}

	private String mergeComponents(String comp1, String comp2, String componentID) {
		// Identical blocks are returned once. If either block fails PATTERN_COMP, comp1 is
		// returned unchanged and comp2's content is dropped.
		if (comp1.equals(comp2))
			return comp1;
		
		StringBuilder builder = new StringBuilder();
		
		Pattern pattern = Pattern.compile(PATTERN_COMP);
		Matcher matcher = pattern.matcher(comp1);
		if (!matcher.matches())
			return comp1;
		// The merged block keeps comp1's header and leading comment.
		String header = matcher.group(1);
		String section1 = matcher.group(2);
		
		Pattern patternStatusEntry = Pattern.compile(PATTERN_STATUS_ENTRY, Pattern.MULTILINE | Pattern.DOTALL);
		matcher = patternStatusEntry.matcher(section1);
		boolean comp1HasStatusEntry = matcher.matches();
		
		matcher = pattern.matcher(comp2);
		if (!matcher.matches())
			return comp1;
		String section2 = matcher.group(2);
		
		matcher = patternStatusEntry.matcher(section2);
		// Keeps a single status line when both blocks set one, and comp1's value wins.
		if (comp1HasStatusEntry && matcher.matches())
			section2 = new StringBuilder(section2).replace(matcher.start(1), matcher.end(1), "").toString();
		
		// Remove duplicated lines.
		List<String> linesSection1 = new ArrayList<>(Arrays.asList(section1.split("\n")));
		List<String> linesSection2 = new ArrayList<>(Arrays.asList(section2.split("\n")));
		// Iterates the longer list and removes shared lines from the shorter one; List.remove
		// drops only the first equal line. For example, with 5 and 3 lines sharing "\tfoo;", the
		// 3-line list loses that line.
		if (linesSection1.size() > linesSection2.size()) {
			for (String line: linesSection1) {
				if (linesSection2.contains(line) && !isDuplicatedLineAllowed(line, componentID))
					linesSection2.remove(line);
			}
		} else {
			for (String line: linesSection2) {
				if (linesSection1.contains(line) && !isDuplicatedLineAllowed(line, componentID))
					linesSection1.remove(line);
			}
		}

		StringBuilder section1Builder = new StringBuilder();
		for(String line:linesSection1) {
			section1Builder.append(line + "\n");
		}
		section1 = section1Builder.toString();
		
		StringBuilder section2Builder = new StringBuilder();
		for(String line: linesSection2) {
			section2Builder.append(line + "\n");
		}
		section2 = section2Builder.toString();
		
		builder.append(header);
		
		// Try to respect tags and values
		if (!section2.contains("{") && !section2.contains("}")) {
			builder.append(section2);
			if (!section2.isEmpty() && !section2.endsWith("\n"))
				builder.append("\n");
			builder.append(section1);
		} else {
			builder.append(section1);
			if (!section1.isEmpty() && !section1.endsWith("\n"))
				builder.append("\n");
			builder.append(section2);
		}
		
		// A body ending in a "//" prefix was split off its closing line, so the newline is dropped
		// and "};" joins it as "//};", keeping the close commented like the rest.
		if (Pattern.matches("(?s).*\\/\\/s*\\n$", builder.toString())) {
			builder.delete(builder.toString().length() - 1, builder.toString().length());
		}
		
		builder.append("};");
		
		String result = moveDownSubelements(builder.toString());
		
		return result;
	}

	/**
	 * Removes each one-tab child node from the block and appends it after the remaining
	 * properties, so children follow properties; blocks without children are returned unchanged.
	 */
	private String moveDownSubelements(String component) {
		// Process all subelements of the component, normally an element inside an element
		List<String> subelements = new ArrayList<>();

		Pattern pattern = Pattern.compile(PATTERN_SUBELEMENTS, Pattern.MULTILINE);
		Matcher matcher = pattern.matcher(component);
		while (matcher.find()) {
			String subelement = matcher.group();
			
			subelements.add(subelement);
			// Removes every occurrence of that text, while the matcher still scans the original
			// string.
			component = component.replace(subelement, "");
		}

		if (subelements.isEmpty())
			return component;
		
		StringBuilder builder = new StringBuilder();
		// Replaces the block's last "};" line with a blank line; the closing is appended again
		// after the children.
		builder.append(component.replaceAll("((?:.*\\n)+)(\\};)", "$1\n"));
		subelements.forEach(sub -> {builder.append(sub);});
		builder.append("};");

		return builder.toString();
	}
	
	private Pinctrl mergePinctrls(Pinctrl pinctrl, String pins, boolean stmDesign) {
		// Returns the same object, mutated: identical pins are left alone, otherwise the new pins
		// are appended after a comma and five tabs, or after a newline.
		if (pinctrl.pins.equals(pins)) 
			return pinctrl;
		
		if (stmDesign) {
			pinctrl.pins = String.format("%s,%s%s", pinctrl.pins, "\n\t\t\t\t\t", pins);
		}
		else
			pinctrl.pins = String.format("%s\n%s", pinctrl.pins, pins);
		
		return pinctrl;
	}

	private void parseMuxHeaders(String headers, ArrayList<String> muxHeaders) {
		Pattern pattern = Pattern.compile(PATTERN_MUX_HEADERS);
		Matcher matcher = pattern.matcher(headers);
		// Each match is one single-line "key = value;" including its leading whitespace, and exact
		// duplicates across components are kept once.
		while (matcher.find()) {
			String header = matcher.group();
			if (!muxHeaders.contains(header))
				muxHeaders.add(header);
		}
	}
	
	/**
	 * Fixed comment block placed at the top of every generated tree.
	 */
	private String getHeaderSection() {
		StringBuilder header = new StringBuilder();
		
		header.append("/*\n");
		header.append(" * Device tree generated automatically by Digi ConnectCore Smart IOmux.\n");
		header.append(" *\n");
		header.append(" * This file is provided \"AS IS\" without any warranties and support, it is\n");
		header.append(" * just a guideline that requires additional customization.\n");
		header.append(" *\n");
		header.append(" * Please verify the calculated pin assignments with the hardware reference\n");
		header.append(" * manual for your platform, review the commented lines, and add the\n");
		header.append(" * specific values for your hardware.\n");
		header.append(" */\n\n");
		
		return header.toString();
	}
	
	private List<Pinctrl> getPinControls(Component component, String deviceTree, STMPinControlMode pinControlMode) {
		List<Pinctrl> pinControls = new ArrayList<>();
		String pinControlContent;
		
		Pattern patternMode = Pattern.compile(pinControlMode.getDTParsePattern());
		Matcher matcherMode = patternMode.matcher(deviceTree);
		
		// The mode pattern must match the whole mux section; otherwise the mode yields no groups.
		if (!matcherMode.matches())
			return pinControls;
		
		pinControlContent = matcherMode.group(1);
		for (STMPinControlConfig pinControlConfig: STMPinControlConfig.values()) {
			// Define the pattern to parse the pin control config name, id, and sub-nodes.
			Pattern patternConfig = Pattern.compile(pinControlConfig.getDTParsePattern());
			Matcher matcherConfig = patternConfig.matcher(pinControlContent);
			while (matcherConfig.find()) {
				// Group 1 is the group's text, searched for iomux id comments; groups 2, 3 and 4
				// supply the platform prefix, id and node name.
				List<IOMux> pinControlIOMuxes = getPinControlMuxes(component, matcherConfig.group(1), component.getAssociatedResource().getName());
				// With no ids found, Z-group modes fall back to the PZ pads and other modes to
				// every active iomux.
				if (pinControlIOMuxes.isEmpty()) {
					if (pinControlMode.isZGroup())
						pinControlIOMuxes = getPinControlZMuxes(component);
					else 
						pinControlIOMuxes = component.getActiveIOMuxes();
				}
				
				pinControls.add(new Pinctrl(matcherConfig.group(3), matcherConfig.group(4), null, 
						pinControlIOMuxes, pinControlConfig.isSleepConfig(), matcherConfig.group(2)));
			}
		}
		
		return pinControls;
	}

	private List<IOMux> getPinControlMuxes(Component component, String pinControlText, String resourceName) {
		List<IOMux> pinControlIOMuxes = new ArrayList<>();
		
		String pinIDPattern = String.format(PATTERN_PINCTRL_ID, resourceName.toUpperCase()); 
		Pattern pattern = Pattern.compile(pinIDPattern);
		Matcher matcher = pattern.matcher(pinControlText);
		while (matcher.find()) {
			for (IOMux ioMux: component.getActiveIOMuxes()) {
				if (ioMux.getID().equalsIgnoreCase(matcher.group(1)))
					pinControlIOMuxes.add(ioMux);
			}
		}
		
		return pinControlIOMuxes;
	}
	
	private List<IOMux> getPinControlZMuxes(Component component) {
		List<IOMux> pinControlZMuxes = new ArrayList<>();
		
		// Matches mux macros "PZ" plus one or two digits, e.g. "PZ7" but not "PZ123" or "PA7".
		Pattern padZPattern = Pattern.compile("^PZ([0-9]{1,2})$");
		Matcher padZMatcher;
		
		for (IOMux iomux: component.getActiveIOMuxes()) {
			padZMatcher = padZPattern.matcher(iomux.getMuxMacro());
			if (padZMatcher.matches()) {
				pinControlZMuxes.add(iomux);
			}
		}
		
		return pinControlZMuxes;
	}
	
	private String generatePinControlDT(Map<String, Pinctrl> pinControlsMap, boolean isZGroup) {
		// A null or empty map produces no node at all.
		if (pinControlsMap == null || pinControlsMap.isEmpty())
			return "";
		
		StringBuilder sb = new StringBuilder();
		String pinsString;
		
		sb.append(String.format("%s {", isZGroup? PINCTRL_Z_TAG: PINCTRL_TAG));
		for (Pinctrl pinctrl: pinControlsMap.values()) {
			pinsString = DeviceTreeHint.getSTMPinsString(pinctrl.iomuxes, pinctrl.sleepConfig, isZGroup, false, null);
			// Groups that render no pins are skipped, so a node can be written with no children.
			if (pinsString.isEmpty())
				continue;
			
			// Labels are built as platform_id_pins, e.g. "ccmp25_i2c1_pins".
			sb.append(String.format("\n\t%s_%s_pins: %s {\n\t\t", pinctrl.platform, pinctrl.id, pinctrl.name));
			sb.append(pinsString);
			sb.append("\n\t};\n");
		}
		sb.append("};");
		
		return sb.toString();
	}
	
	private boolean isDuplicatedLineAllowed(String line, String componentID) {
		// For "adc" no duplicate is allowed, so every line shared by both blocks is removed, blank
		// ones included.
		if (componentID.equals("adc"))
			return false;
		if (line.equals("\t") || line.isEmpty())
			return true;
		for (String allowedLinePrefix: ALLOWED_LINE_PREFIXES) {
			// The prefix must match at the start of the line, e.g. "\t\treg = <1>;" matches
			// "\t{2,}" and is kept in both blocks.
			if (Pattern.matches(allowedLinePrefix + ".*", line))
				return true;
		}
		return false;
	}

	private void addHeaderComponent(String headerId, String headerToAdd, StringBuilder headerComp) {
		// Text already present verbatim is not added again.
		if (headerComp.toString().contains(headerToAdd))
			return;
		
		String patternText = String.format(PATTERN_HEADER_ELM, headerId);
		Pattern pattern = Pattern.compile(patternText);
		Matcher matcher = pattern.matcher(headerComp.toString());
		Matcher newElmMatcher = pattern.matcher(headerToAdd);
		// If both the root text and the new text hold a node with this name, the new body lines
		// are spliced in before the existing closing "};"; otherwise the whole node is appended.
		if (!matcher.matches() || !newElmMatcher.matches())
			headerComp.append("\n\t" + headerToAdd + "\n");
		else {
			headerComp.setLength(0);
			headerComp.append(matcher.group(1)).append(matcher.group(2)).append(newElmMatcher.group(2)).append(matcher.group(3));
		}
	}
	
	/**
	 * Returns &pinctrl for platforms that report isSTMPlatform, &scmi_iomuxc for id "cc95" and
	 * &iomuxc for all others; the iomuxc pattern below uses the same choice.
	 */
	public static String getMuxesListTag(Platform platform) {
		if (platform.isSTMPlatform())
			return PINCTRL_TAG;
		return platform.getId().equals("cc95") ? IOMUXC_TAG_SCMI: IOMUXC_TAG;
	}
	
	private String getNxpIomuxPattern(Platform platform) {
		return platform.getId().equals("cc95") ? IOMUXC_TAG_SCMI + PATTERN_IOMUXC: IOMUXC_TAG + PATTERN_IOMUXC;
	}
	
	/**
	 * Holds one pin group: the iomuxc path fills id, name and pins, while the other path uses
	 * iomuxes, sleepConfig and platform and leaves pins null.
	 */
	class Pinctrl {
		public String id;
		public String name;
		public String pins;
		public String platform;
		public List<IOMux> iomuxes;
		public boolean sleepConfig;
		
		Pinctrl(String id, String name, String pins) {
			this(id, name, pins, null, false, null);
		}

		Pinctrl(String id, String name, String pins, List<IOMux> iomuxes, boolean sleepConfig, String platform) {
			this.id = id;
			this.name = name;
			this.pins = pins;
			this.iomuxes = iomuxes;
			this.sleepConfig = sleepConfig;
			this.platform = platform;
		}
		
		public void addIOMuxes(List<IOMux> iomuxesToAdd) {
			// Null or empty input is ignored; the list is created on first use and appended to
			// without removing duplicates.
			if (iomuxesToAdd == null || iomuxesToAdd.isEmpty())
				return;
			if (this.iomuxes == null) {
				this.iomuxes = new ArrayList<IOMux>();
			}
			this.iomuxes.addAll(iomuxesToAdd);
		}
		
	}
	
}
