/*
 * Holds the XML element and attribute names of a design file as constants in a package-private
 * interface. Interface fields are implicitly public, static and final, so the explicit modifiers
 * change nothing, and a class that implements the interface, such as the design printer, can use
 * each name unqualified. The printer builds its DOM tree from these names, so each value is the
 * exact name that appears in the written file. Changing a value changes the file format, not just
 * the code.
 */
package com.pelviza.iomux.api;

/**
 * Helper class that contains all the XML tags used when reading or writing the design.
 *
 */
interface XMLTags {

	/**
	 * Used as an attribute, not an element. The printer sets it on each component, setting and
	 * iomux element and on each platform child of compatible_platforms, holding that object's ID.
	 */
	public static final String TAG_ID = "id";

	public static final String TAG_CID = "cid";

	public static final String TAG_NAME = "name";

	public static final String TAG_ICON = "icon";

	public static final String TAG_COMPATIBLE = "compatible";

	public static final String TAG_VARIANTS = "variants";

	public static final String TAG_VARIANT = "variant";

	public static final String TAG_COMPATIBLE_PLATFORMS = "compatible_platforms";

	public static final String TAG_COMPATIBLE_VARIANTS = "compatible_variants";

	/**
	 * The printer writes this with two shapes. Directly under the root it is a text element
	 * holding the platform ID, written only when the design has a platform. Inside
	 * compatible_platforms each entry is an empty element whose ID sits in the id attribute.
	 */
	public static final String TAG_PLATFORM = "platform";

	public static final String TAG_COMPONENT = "component";

	public static final String TAG_DESCRIPTION = "description";

	public static final String TAG_LABEL_PATTERN = "label_pattern";

	public static final String TAG_SETTINGS = "settings";

	public static final String TAG_SETTING = "setting";

	public static final String TAG_COMPONENT_DEPENDENCES = "component_dependences";

	public static final String TAG_DEPENDENCES = "dependences";

	public static final String TAG_DEPENDENCE = "dependence";

	public static final String TAG_REMOVABLE = "removable";

	public static final String TAG_UNIQUE = "unique";

	public static final String TAG_TYPE = "type";

	public static final String TAG_PATTERN = "pattern";

	public static final String TAG_PATTERN_EXAMPLE = "pattern_example";

	public static final String TAG_RANGE = "range";

	public static final String TAG_DEFAULT_VALUE = "default_value";

	public static final String TAG_REQUIRED = "required";

	/**
	 * Root element of the written document; every other element the printer creates is appended
	 * beneath it.
	 */
	public static final String TAG_DESIGN = "design";

	/**
	 * Holds the ID of the design layout type. When that type is the rings pads layout, the rings
	 * count element follows it.
	 */
	public static final String TAG_DESIGN_TYPE = "design_type";

	public static final String TAG_IOMUX_VERSION = "iomux_version";

	public static final String TAG_PLATFORM_VARIANT = "platform_variant";

	public static final String TAG_DESIGN_NOTES = "design_notes";

	public static final String TAG_COMPONENTS = "components";

	public static final String TAG_LABEL = "label";

	public static final String TAG_VALUE_MODIFICATIONS = "value_modifications";

	public static final String TAG_VALUE_MODIFICATION = "value_modification";

	/**
	 * Shared by settings and iomuxes: under a setting it holds the setting value, and under an
	 * iomux it holds the selected value.
	 */
	public static final String TAG_VALUE = "value";

	public static final String TAG_OLD_VALUES = "old_values";

	public static final String TAG_OLD_VALUE = "old_value";

	public static final String TAG_REASON = "reason";

	public static final String TAG_VERSION = "version";

	public static final String TAG_IOMUXES = "iomuxes";

	public static final String TAG_IOMUX = "iomux";

	/**
	 * This and the visible tag are reused for components and for settings, so the parent element
	 * decides which object a flag belongs to. For settings, visible records isActuallyVisible.
	 */
	public static final String TAG_ENABLED = "enabled";

	public static final String TAG_VISIBLE = "visible";

	public static final String TAG_DEPENDS_ON = "depends_on";

	public static final String TAG_DEPENDENCE_ACTION = "dependence_action";

	public static final String TAG_ELEMENT_ID = "element_id";

	public static final String TAG_EXPRESSION = "expression";

	public static final String TAG_CUSTOM_VALUE = "custom_value";

	public static final String TAG_POSSIBLE_VALUES = "possible_values";

	public static final String TAG_POSSIBLE_VALUE = "possible_value";

	public static final String TAG_COMMENTS = "comments";

	/**
	 * The printer writes only enabled iomuxes, so a disabled iomux has no locked, pad or value
	 * entry in the file.
	 */
	public static final String TAG_LOCKED = "locked";

	public static final String TAG_PADS = "pads";

	public static final String TAG_PAD = "pad";

	public static final String TAG_PAD_MUX = "pad_mux";

	public static final String TAG_PAD_SLEEP_MUX = "pad_sleep_mux";

	public static final String TAG_PAD_Z_MUX = "pad_z_mux";

	public static final String TAG_PAD_Z_SLEEP_MUX = "pad_z_sleep_mux";

	public static final String TAG_CASTELLATED_PIN = "castellated_pin";

	public static final String TAG_PAD_INFO = "pad_info";

	public static final String TAG_RESERVED = "reserved";

	public static final String TAG_PAD_LAYOUT = "pad_layout";

	public static final String TAG_PAD_LAYOUTS = "pad_layouts";

	public static final String TAG_BITFIELD = "bitfield";

	public static final String TAG_START = "start";

	public static final String TAG_END = "end";

	public static final String TAG_MNEMONIC = "mnemonic";

	public static final String TAG_ACCESS = "access";

	public static final String TAG_COMMENT = "comment";

	public static final String TAG_IOMUX_CONFIGURATIONS = "iomux_configurations";

	public static final String TAG_IOMUX_CONFIGURATION = "iomux_configuration";

	public static final String TAG_RESOURCES = "resources";

	/**
	 * Holds the name of the component's associated resource; resource_locked follows it as "true"
	 * or "false".
	 */
	public static final String TAG_RESOURCE = "resource";

	public static final String TAG_RESOURCE_LOCKED = "resource_locked";

	public static final String TAG_RESOURCE_INDEX = "index";

	public static final String TAG_TEMPLATES = "templates";

	/**
	 * For each component, holds the ID of the active IOMux template of its associated resource.
	 * This differs from template_id, which holds the design-level base template ID and is written
	 * only when a base template is set.
	 */
	public static final String TAG_TEMPLATE = "template";

	public static final String TAG_TEMPLATE_ID = "template_id";

	public static final String TAG_TEMPLATE_LOCKED = "template_locked";

	public static final String TAG_TEMPLATE_VISIBLE = "template_visible";

	public static final String TAG_IOMUX_DEFINITIONS = "iomux_definitions";

	public static final String TAG_IOMUX_DEFINITION = "iomux_definition";

	public static final String TAG_RESOURCE_TYPE = "resource_type";

	public static final String TAG_DT_HINT = "dt_hint";

	public static final String TAG_TIMESTAMP = "timestamp";

	public static final String TAG_IOMUX_TEMPLATES_HINT = "templates_hint";

	public static final String TAG_IOMUX_TEMPLATES_DESCRIPTION = "templates_description";

	public static final String TAG_DEFAULT_INDEX = "default_index";

	public static final String TAG_CATEGORIES = "categories";

	public static final String TAG_CATEGORY = "category";

	public static final String TAG_DT_HEADER = "dt_header";

	public static final String TAG_DT_HEADERS = "dt_headers";

	public static final String TAG_RESERVED_PADS = "reserved_pads";

	public static final String TAG_RESERVED_PAD = "reserved_pad";

	public static final String TAG_RESERVED_PAD_DEFINITIONS = "reserved_pad_definitions";

	public static final String TAG_RESERVED_PAD_DEFINITION = "reserved_pad_definition";

	public static final String TAG_INFO_TEXT = "info_text";

	public static final String TAG_DT_MSG = "dt_msg";

	public static final String TAG_KERNEL_VERSIONS = "kernel_versions";

	/**
	 * Written at design level only when the kernel version is non-null, so a design without one
	 * lacks the element.
	 */
	public static final String TAG_KERNEL_VERSION = "kernel_version";

	public static final String TAG_DEFAULT = "default";

	public static final String TAG_DT_HINTS = "dt_hints";

	/**
	 * Written under a setting only when its ignore-dependences flag is true, so its text is always
	 * "true" when present and its absence stands for false.
	 */
	public static final String TAG_IGNORE_DEPENDENCES = "ignore_dependences";

	public static final String TAG_FUNCTION = "function";

	public static final String TAG_GPIO_TEMPLATES = "gpio_templates";

	public static final String TAG_GPIO_TEMPLATE = "gpio_template";

	public static final String TAG_GPIO_MODE = "mode";

	public static final String TAG_GPIO_PUPD = "pupd";

	public static final String TAG_GPIO_SPEED = "speed";

	public static final String TAG_DT_NAME = "dt_name";

	/**
	 * Written for every component, even when false, unlike ignore_dependences.
	 */
	public static final String TAG_IGNORE_COMPATIBILITY = "ignore_compatibility";

	public static final String TAG_OLD_ID = "old_id";

	public static final String TAG_PAD_INDEX = "pad_index";

	public static final String TAG_UNIQUE_GROUP = "unique_group";
	public static final String TAG_CREQ = "creq";

	public static final String TAG_COMPATIBLE_DESIGN_LAYOUTS = "compatible_design_layouts";

	public static final String TAG_DESIGN_LAYOUT = "design_layout";

	/**
	 * Written only when the layout type is the rings pads layout, because only then is the layout
	 * cast to the rings layout to read the number of rings.
	 */
	public static final String TAG_RINGS_COUNT = "rings_layout_count";
}
