package com.pelviza.iomux.configtool.app.utils;

import com.pelviza.iomux.api.Category;
import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentElement;
import com.pelviza.iomux.api.ComponentResource;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.DesignSolution;
import com.pelviza.iomux.api.Platform;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import java.util.HashMap;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * A Bundle of commonly used images
 *
 */
public class ImagesBundle {

	/**
	 * This scheme makes Image load from the file system instead of the classpath.
	 * getXMLResourcesImage relies on it.
	 */
	public static final String FILE_PREFIX = "file:";

	// Other
	public static final String IOMUX_IMAGE             		= "iomux_icon.png";
	/**
	 * Without a scheme, JavaFX Image looks this path up on the classpath.
	 */
	public static final String RESOURCES_FOLDER        		= "resources/graphics/";
	public static final String VARIANT_IMAGE           		= "variant.png";
	public static final String TEMPLATE_IMAGE          		= "template.png";
	public static final String LGA_ENABLED_IMAGE            = "lga_enabled.png";          
	public static final String LGA_DISABLED_IMAGE           = "lga_disabled.png";          
	public static final String CASTELLATED_ENABLED_IMAGE    = "castellated_enabled.png";          
	public static final String CASTELLATED_DISABLED_IMAGE   = "castellated_disabled.png";          
	public static final String RINGS_ENABLED_IMAGE          = "rings_enabled.png";          
	public static final String RINGS_DISABLED_IMAGE         = "rings_disabled.png";
	public static final String UNKNOWN_DESIGN_TYPE_ENABLED_IMAGE      	= "unknown_design_type_enabled.png";          
	public static final String UNKNOWN_DESIGN_TYPE_DISABLED_IMAGE      	= "unknown_design_type_disabled.png";           
	public static final String NEW_WIZARD_HEADER_IMAGE    	 = "new_wizard.png";
	public static final String ADD_COMPONENT_WIZARD_HEADER_IMAGE  = "add_component.png";
	public static final String LOCKED_IMAGE                  = "locked.png";
	public static final String UNLOCKED_IMAGE                = "unlocked.png";
	public static final String SEMI_LOCKED_IMAGE             = "semi-locked.png";
	public static final String RESERVED_IMAGE                = "reserved.png";
	public static final String COPY_IMAGE					 = "etool24/copy.png";
	public static final String APP_UPDATE_IMAGE				 = "app_update.png";
	public static final String ICON_IMAGE					 = "icon.png";
	public static final String ICON_DIALOG_IMAGE			 = "dialog_icon.png";
	public static final String LOGO_DIGI					 = "digi_logo_white.png";
	
	// Specific Resource Images
	public static final String FORBIDDEN_ICON  = "obj16/forbidden.png";
	
	// 24x24 editor icons
	public static final String OBJ24 = "obj24/";
	/**
	 * These constants already include RESOURCES_FOLDER, so pass them to getImage. Passing them to
	 * getResourcesImage would add the folder twice.
	 */
	public static final String NAV_BAR_HOME = RESOURCES_FOLDER + OBJ24 + "home.png";
	public static final String NAV_BAR_CONFIGURATION = RESOURCES_FOLDER + OBJ24 + "configuration.png";
	public static final String NAV_BAR_DEVICE_TREE = RESOURCES_FOLDER + OBJ24 + "tree.png";
	public static final String NAV_BAR_TABLE_VIEW = RESOURCES_FOLDER + OBJ24 + "table.png";
	public static final String NAV_BAR_GRAPHIC_VIEW = RESOURCES_FOLDER + OBJ24 + "micro.png";
	public static final String NAV_BAR_EXPAND = RESOURCES_FOLDER + OBJ24 + "expand.png";
	public static final String NAV_BAR_COLLAPSE = RESOURCES_FOLDER + OBJ24 + "collapse.png";

	/**
	 * The cache is keyed by full path, is not synchronized and never removes entries. Every
	 * distinct path stays loaded for the life of the application.
	 */
	private static HashMap<String, Image> imagesBundle = new HashMap<String, Image>();

	/**
	 * Obtains a new image object from the given image path.
	 * <p>
	 * Images are cached, so using this method is preferable to using multiple times
	 * {@code new Image()}, leaving this one to be in charge of holding only one
	 * instance.
	 * 
	 * @param path Image path.
	 * 
	 * @return The obtained reference to the image.
	 */
	public static Image getImage(String path) {
		// Callers share the cached instance, so one path always yields the same Image object.
		Image image = imagesBundle.get(path);

		if (image == null) {
			image = new Image(path);
			imagesBundle.put(path, image);
		}

		return image;
	}

	/**
	 * Obtains the icon of a Platform.
	 * 
	 * @param platform Platform to get the icon from.
	 * 
	 * @return The platform icon image.
	 */
	public static Image getPlatformImage(Platform platform) {
		return getXMLResourcesImage(platform.getIconPath());
	}

	/**
	 * Obtains the icon of a Component.
	 * 
	 * @param component Component to get the icon from.
	 * 
	 * @return The component icon image.
	 */
	public static Image getComponentImage(Component component) {
		return getXMLResourcesImage(component.getIconPath());
	}

	/**
	 * Obtains the icon of a ComponentElement.
	 * 
	 * @param element ComponentElement to get the icon from.
	 * 
	 * @return The componentElement icon image.
	 */
	public static Image getComponentElementImage(ComponentElement element) {
		return getXMLResourcesImage(element.getIconPath());
	}

	/**
	 * Obtains the icon of a Category.
	 * 
	 * @param category Category to get the icon from.
	 * 
	 * @return The category icon image.
	 */
	public static Image getCategoryImage(Category category) {
		return getXMLResourcesImage(category.getIconPath());
	}

	/**
	 * Obtains an image from the graphics resources folder.
	 * 
	 * @param path Image path relative to the graphics resources folder.
	 * 
	 * @return The obtained reference to the image.
	 */
	public static Image getResourcesImage(String path) {
		return getImage(RESOURCES_FOLDER + path);
	}

	/**
	 * Obtains a XML resource image from the given image path.
	 * 
	 * @param path XML resource image path
	 * 
	 * @return The obtained reference to the image.
	 */	
	public static Image getXMLResourcesImage(String path) {
		// No separator is inserted between the resources directory and the icon path. Any
		// separator needed must already be in one of the two parts.
		return getImage(FILE_PREFIX + IOMuxConfigToolAddon.getResourcesDirPath() + path);
	}

	/**
	 * Returns a padImage related to a given design and pad.
	 * 
	 * @param design      Design for the image.
	 * @param pad         Pad to get the image from.
	 * @param currentPad  selected pad (should not be lock)
	 * 
	 * @return The given pad ID image.
	 */	
	public static Image getPadImage(Design design, String pad, String currentPad) {
		// A new DesignSolution is built on every call, so used and locked pads are recomputed for
		// each image request.
		DesignSolution solution = new DesignSolution(design);
		List<String> usedPads = solution.getUsedPads();
		
		// If pad is not free, put lock image
		if (solution.getLockedPads().contains(pad)) {
			return getResourcesImage(LOCKED_IMAGE);
		} else if ((usedPads.contains(pad))
                   && (!pad.equals(currentPad))) {
			return getResourcesImage(SEMI_LOCKED_IMAGE);
		} else {
			return getResourcesImage(UNLOCKED_IMAGE);
		}	
	}

	/**
	 * Returns a resource image related to a given design and resource.
	 * 
	 * @param design        design for the image.
	 * @param res           resource to get the image from.
	 * @param currentRes    selected resource (should not be lock)
	 * 
	 * @return The given resource image.
	 */	
	public static Image getResourceImage(Design design, ComponentResource res, ComponentResource currentRes) {
		DesignSolution solution = new DesignSolution(design);
		List<ComponentResource> usedResources = solution.getUsedResources();
		
		// If resource is not free, put lock image
		if (solution.getLockedResources().contains(res)) {
			return getResourcesImage(LOCKED_IMAGE);
		} else if ((usedResources.contains(res))
                   && (!res.equals(currentRes))) {
			return getResourcesImage(SEMI_LOCKED_IMAGE);
		} else {
			return getResourcesImage(UNLOCKED_IMAGE);
		}	
	}
	
	/**
	 * Returns the toolbar node with the given image and standardized.
	 * 
	 * @param icon {@code Image}, icon of the toolbar node.
	 * 
	 * @return the toolbar node with the given image and standardized.
	 * 
	 * @see Image
	 */	
	public static Node getImageNode(Image icon) {
		ImageView view = new ImageView();
		// Set corresponding height/width/ratio.
		view.preserveRatioProperty().set(true);
		view.setFitHeight(24d);
		view.setImage(icon);
		return view;
	}

}
