package com.pelviza.iomux.api;

import com.pelviza.iomux.api.models.stm.GPIOConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Defines the device tree code snippet of a component for one kernel version.
 * <p>
 * The text may contain placeholders delimited by {@code %%}, filled from the component
 * when the text is requested:
 * <ul>
 *  <li>{@code %%SETTING-<id>%%}: the current value of the component setting {@code <id>}.</li>
 *  <li>{@code %%DT_NAME%%}: the device tree name of the associated resource (its name in 
 *      lower case if it has none).</li>
 *  <li>{@code %%INDEX%%}: the index of the associated resource.</li>
 *  <li>{@code %%PINS%%}, {@code %%SLEEP_PINS%%}: the active IOmuxes of the component, as
 *      {@code fsl,pins} lines or, on STM platforms, as pin entries (default or sleep configuration).</li>
 * </ul>
 * Placeholders that cannot be filled are left untouched.
 * 
 * @see Component#getDeviceTreeHint(String, boolean, boolean)
 */
class DeviceTreeHint {

	// Constants.
	private static final Pattern PATTERN_PLACEHOLDER = Pattern.compile("%%([A-Z_]+)(?:-([^%\\s]+))?%%"); //$NON-NLS-1$
	/** STM pin name of a mux macro: port letter and pin number, for example "PG11". */
	private static final Pattern PATTERN_STM_PIN = Pattern.compile("^P([A-Z])([0-9]{1,2})$"); //$NON-NLS-1$
	private static final String SETTING = "SETTING"; //$NON-NLS-1$
	private static final String DT_NAME = "DT_NAME"; //$NON-NLS-1$
	private static final String INDEX = "INDEX"; //$NON-NLS-1$
	private static final String PINS = "PINS"; //$NON-NLS-1$
	private static final String SLEEP_PINS = "SLEEP_PINS"; //$NON-NLS-1$
	private static final String PINCTRL_TAG = "&pinctrl"; //$NON-NLS-1$
	private static final String PINCTRL_Z_TAG = "&pinctrl_z"; //$NON-NLS-1$
	private static final String STM_ANALOG = "ANALOG"; //$NON-NLS-1$

	// Variables.
	private String kernelVersion;
	private String text;
	private List<Dependence> dependences;

	/**
	 * Class constructor. Instantiates a new {@code DeviceTreeHint} with the given parameters.
	 * 
	 * @param kernelVersion The kernel version this hint applies to.
	 * @param text The raw text of the hint, with its placeholders.
	 */
	DeviceTreeHint(String kernelVersion, String text) {
		this.kernelVersion = kernelVersion;
		this.text = text;
	}

	/**
	 * Returns the kernel version this hint applies to.
	 * 
	 * @return The kernel version.
	 */
	String getKernelVersion() {
		return kernelVersion;
	}

	/**
	 * Sets the dependences that select this hint.
	 * 
	 * @param dependences The dependences of the hint.
	 */
	void setDependences(List<Dependence> dependences) {
		this.dependences = dependences;
	}

	/**
	 * Returns the dependences that select this hint.
	 * 
	 * @return The dependences of the hint, {@code null} if the hint always applies.
	 */
	List<Dependence> getDependences() {
		return dependences;
	}

	/**
	 * Returns the text of the hint with its placeholders untouched.
	 * 
	 * @return The raw text of the hint.
	 */
	String getRawText() {
		return text;
	}

	/**
	 * Returns the text of the hint with its placeholders filled from the given component.
	 * 
	 * @param component The component that owns the hint.
	 * @param fullDesign {@code true} when the text is part of the device tree of the whole design
	 *                   (STM pins are then written as {@code /* RESOURCE_IOMUX *}{@code /} references
	 *                   that the design writer regroups), {@code false} otherwise.
	 * 
	 * @return The text of the hint.
	 */
	String getText(Component component, boolean fullDesign) {
		ComponentResource resource = component.getAssociatedResource();
		boolean stmPlatform = component.getDesign() != null && component.getDesign().getPlatform().isSTMPlatform();
		StringBuilder sb = new StringBuilder();
		Matcher matcher = PATTERN_PLACEHOLDER.matcher(text);
		while (matcher.find()) {
			String replacement = null;
			switch (matcher.group(1)) {
			case SETTING:
				ComponentSetting setting = matcher.group(2) != null ? component.getSetting(matcher.group(2)) : null;
				if (setting != null)
					replacement = setting.getValue();
				break;
			case DT_NAME:
				if (resource != null)
					replacement = resource.getDtName() != null ? resource.getDtName() : resource.getName().toLowerCase();
				break;
			case INDEX:
				if (resource != null)
					replacement = String.valueOf(resource.getIndex());
				break;
			case PINS:
			case SLEEP_PINS:
				// Lines after the first one are indented like the line of the placeholder.
				int lineStart = text.lastIndexOf('\n', matcher.start()) + 1;
				String indentation = text.substring(lineStart, matcher.start()).replaceAll("\\S.*", ""); //$NON-NLS-1$ //$NON-NLS-2$
				List<String> lines = new ArrayList<>();
				if (!stmPlatform) {
					for (IOMux iomux : component.getActiveIOMuxes()) {
						if (iomux.getMuxMacro() != null)
							lines.add(iomux.getMuxMacro() + "\t" + iomux.getValue()); //$NON-NLS-1$
					}
				} else if (resource != null && fullDesign) {
					for (IOMux iomux : component.getActiveIOMuxes())
						lines.add(String.format("/* %s_%s */", resource.getName().toUpperCase(), iomux.getID())); //$NON-NLS-1$
				} else if (resource != null) {
					int tagIndex = text.lastIndexOf(PINCTRL_TAG, matcher.start());
					lines.add(getSTMPinsString(component.getActiveIOMuxes(), SLEEP_PINS.equals(matcher.group(1)),
							tagIndex != -1 && text.startsWith(PINCTRL_Z_TAG, tagIndex), true, resource.getName()));
				}
				replacement = String.join("\n" + indentation, lines); //$NON-NLS-1$
				break;
			default:
				break;
			}
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement != null ? replacement : matcher.group()));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Returns the pin entries of the given STM IOmuxes, as written inside a pin control node
	 * of the device tree (first line without indentation, the rest indented for a node nested
	 * in {@code &pinctrl}). Pins with equivalent mode, pull-up/pull-down and speed share one
	 * {@code pins} sub-node.
	 * 
	 * @param iomuxes The IOmuxes to write.
	 * @param sleepConfig {@code true} to write the sleep configuration (analog pins), 
	 *                    {@code false} for the default configuration.
	 * @param zGroup {@code true} to write only the pins of port Z, {@code false} to write only
	 *               the pins of the other ports.
	 * @param pinComments {@code true} to add a {@code /* RESOURCE_IOMUX *}{@code /} comment after each pin.
	 * @param resourceName The resource name used in the pin comments.
	 * 
	 * @return The pin entries, an empty string if there are none.
	 */
	static String getSTMPinsString(List<IOMux> iomuxes, boolean sleepConfig, boolean zGroup, boolean pinComments, String resourceName) {
		// Group the pins: all in one group for the sleep configuration, by equivalent configuration otherwise.
		List<List<IOMux>> groups = new ArrayList<>();
		for (IOMux iomux : iomuxes) {
			Matcher pinMatcher = PATTERN_STM_PIN.matcher(String.valueOf(iomux.getMuxMacro()));
			if (!pinMatcher.matches() || pinMatcher.group(1).equals("Z") != zGroup) //$NON-NLS-1$
				continue;
			List<IOMux> pinsGroup = null;
			for (List<IOMux> group : groups) {
				if (sleepConfig || GPIOConfiguration.isEquivalentConfiguration(group.get(0).getValue(), iomux.getValue())) {
					pinsGroup = group;
					break;
				}
			}
			if (pinsGroup == null) {
				pinsGroup = new ArrayList<>();
				groups.add(pinsGroup);
			}
			pinsGroup.add(iomux);
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < groups.size(); i++) {
			List<IOMux> group = groups.get(i);
			if (i > 0)
				sb.append("\n\t\t"); //$NON-NLS-1$
			sb.append(groups.size() > 1 ? "pins" + (i + 1) : "pins").append(" {\n\t\t\tpinmux = "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			for (int j = 0; j < group.size(); j++) {
				IOMux iomux = group.get(j);
				Matcher pinMatcher = PATTERN_STM_PIN.matcher(iomux.getMuxMacro());
				pinMatcher.matches();
				GPIOConfiguration configuration = GPIOConfiguration.parseConfiguration(iomux.getValue());
				String function = sleepConfig || configuration.getAlternativeFunction() == null ? STM_ANALOG
						: configuration.getAlternativeFunction().getName();
				sb.append(String.format("<STM32_PINMUX('%s', %d, %s)>%s", pinMatcher.group(1), //$NON-NLS-1$
						Integer.parseInt(pinMatcher.group(2)), function, j < group.size() - 1 ? "," : ";")); //$NON-NLS-1$ //$NON-NLS-2$
				if (pinComments && resourceName != null)
					sb.append(String.format(" /* %s_%s */", resourceName.toUpperCase(), iomux.getID())); //$NON-NLS-1$
				if (j < group.size() - 1)
					sb.append("\n\t\t\t\t\t"); //$NON-NLS-1$
			}
			if (!sleepConfig)
				sb.append(GPIOConfiguration.parseConfiguration(group.get(0).getValue()).getDeviceTreeString());
			sb.append("\n\t\t};"); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
