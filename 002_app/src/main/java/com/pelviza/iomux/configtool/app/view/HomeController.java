/*
 * JavaFX controller for the home view. When FXML initializes it, it loads a nested
 * design-information layout with the addon's localization bundle, anchors it to fill the details
 * container and keeps that layout's controller. setDesign stores the design, forwards it to the
 * nested controller and fills the platform image and labels. updateCompatibilityText reads the
 * stored design, so it must run after setDesign. setDesignController and the getter reach the
 * nested controller, which stays null if loading failed.
 */
package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class HomeController {
    
    // CONSTANTS.
    private static final String DESIGN_INFORMATION_FXML = "/com/pelviza/iomux/configtool/app/view/DesignInformationLayout.fxml";
    
    // VARIABLES.
    @FXML
    private AnchorPane designDetailsContainerPane;
    @FXML
    private ImageView moduleImageView;
    @FXML
    private Label platformLabel;
    @FXML
    private Label variantLabel;
    @FXML
    private Label compatibilityLabel;
    @FXML
    private Separator compatibilitySeparator;
    
    /**
     * Nested layout root, added as the only child this class puts into designDetailsContainerPane.
     */
    private AnchorPane designInformationPane;
    private DesignInformationController designInformationController;
    
    private Design design;
    
    @FXML
    private void initialize() {
        loadDesignInformationPane();
    }
    
    public void setDesign(Design design) {
        this.design = design;
        // The nested controller only exists once initialize has loaded the layout, so this call
        // depends on FXML loading having finished first.
        designInformationController.setDesign(design);
        
        moduleImageView.setImage(ImagesBundle.getPlatformImage(design.getPlatform()));
        platformLabel.setText(design.getPlatform().getName());
        variantLabel.setText(design.getPlatformVariant().getName());
    }
    
    public void setDesignController(DesignController designController) {
        designInformationController.setDesignController(designController);
    }
    
    public DesignInformationController getDesignInformationController() {
        return designInformationController;
    }
    
    /**
     * Visibility and managed state are switched together, so the hidden label and separator take
     * up no space in the layout.
     */
    public void updateCompatibilityText() {
        if (design.hasCompatiblePlatforms()) {
            compatibilityLabel.setVisible(true);
            compatibilityLabel.setManaged(true);
            compatibilitySeparator.setVisible(true);
            compatibilitySeparator.setManaged(true);
            compatibilityLabel.setText(IOMuxConfigToolAddon.getLocalizedString("design.compatible_platforms"));
        } else {
            compatibilityLabel.setVisible(false);
            compatibilityLabel.setManaged(false);
            // The hidden label's text is also cleared, so no stale message remains.
            compatibilityLabel.setText("");
            compatibilitySeparator.setVisible(false);
            compatibilitySeparator.setManaged(false);
        }
    }
    
    private void loadDesignInformationPane() {
        // The path starts with a slash, so it resolves from the classpath root, not from this
        // class's package.
        FXMLLoader loader = new FXMLLoader(getClass().getResource(DESIGN_INFORMATION_FXML));
        loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());
        
        try {
            designInformationPane = (AnchorPane)loader.load();
            designInformationController = (DesignInformationController)loader.getController();
            
            // Set the design information pane to fill the design details container pane.
            AnchorPane.setTopAnchor(designInformationPane, 0.0);
            AnchorPane.setRightAnchor(designInformationPane, 0.0);
            AnchorPane.setBottomAnchor(designInformationPane, 0.0);
            AnchorPane.setLeftAnchor(designInformationPane, 0.0);
            designDetailsContainerPane.getChildren().add(designInformationPane);
        } catch (IOException e) {
            // On failure the stack trace is printed and the details container stays empty.
            e.printStackTrace();
        }
    }
}
