package com.pelviza.iomux.api;

import java.util.List;

/**
 * This class parses templates files.
 * 
 * @see AbstractDesignParser
 */
class TemplateParser extends AbstractDesignParser {
	
	private Platform platform;
	
	private PlatformVariant platformVariant;

	/**
	 * TemplateParser class constructor.
	 * 
	 * @param path The path to the file.
	 * @param resManager The resources manager.
	 * @param platform The configured platform target.
	 * @param platformVariant The configured platform variant target.
	 * @param compatiblePlatforms the list of compatible platforms for this design
	 */
	TemplateParser(String path, ResourcesManager resManager, Platform platform, PlatformVariant platformVariant,
			List<Platform> compatiblePlatforms) {
		super(path, resManager, compatiblePlatforms);
		this.platform = platform;
		this.platformVariant = platformVariant;
	}

	@Override
	protected String getRootTag() {
		// This is the fixed root element name for template files.
		return "template";
	}

	@Override
	protected Platform getTargetPlatform() {
		// The target platform and variant come from the constructor and are never reassigned, so
		// they are fixed for the parser's lifetime.
		return this.platform;
	}

	@Override
	protected PlatformVariant getTargetPlatformVariant() {
		return this.platformVariant;
	}
	
}
