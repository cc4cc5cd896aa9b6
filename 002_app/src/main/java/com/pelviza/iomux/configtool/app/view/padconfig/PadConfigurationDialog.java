package com.pelviza.iomux.configtool.app.view.padconfig;

import com.pelviza.efx.uicomponents.view.AbstractDialogController;
import com.pelviza.iomux.api.PadInfo;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.listeners.ConfigByteValueChangedListener;
import com.pelviza.iomux.configtool.app.utils.ImagesBundle;

import java.io.IOException;

import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.PopOver;

/**
 * Edits one pad's configuration value both as hex text and as per-byte bit rows, with configValue
 * linking the two views.
 */
public class PadConfigurationDialog extends AbstractDialogController implements ConfigByteValueChangedListener {

    // Constants.
    private static final String FXML_LAYOUT = "/com/pelviza/iomux/configtool/app/view/padconfig/PadConfigurationLayout.fxml";
    private static final String BYTE_FXML_LAYOUT = "/com/pelviza/iomux/configtool/app/view/padconfig/ConfigByteLayout.fxml";
    private static final String FXML_BITFIELD_DETAILS = "/com/pelviza/iomux/configtool/app/view/padconfig/BitFieldDetailsLayout.fxml";

    // Variables.
    private static int WIDTH = 560;
    private static int HEIGHT = 650;

    /**
     * Pattern to match the hex value. Matches any text starting with "0x"
     * and containing up to the given number of hex characters in lower or
     * upper case (two characters per byte of the configuration value).
     */
    private static final String PATTERN_HEX_VALUE = "^0x[0-9a-fA-F]{0,%s}";
    public static final String HEX_PREFIX = "0x";

    @FXML
    private VBox bytesVBox;
    @FXML
    private Label iomuxLabel;
    @FXML
    private TextField valueText;

    private PadInfo padInfo;
    private String iomuxName;
    private String patternHex;
    private String defaultValue;

    private ConfigByteController[] configBytes;

    private PopOver bitFieldDetailsPopOver = null;
    private BitFieldDetailsController bitFieldDetailsController = null;

    private boolean updatingValue = false;
    private boolean okPressed = false;

    private long configValue = 0;

    /**
     * Constructor.
     *
     * @param iomuxName             the IOMUX name.
     * @param padInfo               the pad info object.
     * @param configurationVal      the current IOMUX value.
     * @param defaultVal            the default IOMUX value.
     */
    public PadConfigurationDialog(String iomuxName, PadInfo padInfo, String configurationVal, String defaultVal) {
        super(IOMuxConfigToolAddon.getBundleLocalization().getString("pad_config.title"),
                IOMuxConfigToolAddon.getBundleLocalization().getString("pad_config.description"), FXML_LAYOUT,
                IOMuxConfigToolAddon.getBundleLocalization());

        this.iomuxName = iomuxName;
        this.padInfo = padInfo;
        this.defaultValue = defaultVal;

        // The pattern allows two hex digits per byte, so a 4-byte register accepts "0x" plus up to
        // 8 digits. With no register only "0x" matches. An initial value that doesn't match, or is
        // just "0x", leaves configValue at 0.
        if (padInfo.getPadRegister() != null) {
            patternHex = String.format(PATTERN_HEX_VALUE, padInfo.getConfigurationBytesLength() * 2);
            configBytes = new ConfigByteController[padInfo.getConfigurationBytesLength()];
        } else {
            patternHex = String.format(PATTERN_HEX_VALUE, 0);
            configBytes = new ConfigByteController[0];
        }

        // Initialize the value.
        if (configurationVal.matches(patternHex) && !configurationVal.equals(HEX_PREFIX))
            configValue = Long.parseLong(configurationVal.substring(HEX_PREFIX.length()), 16);

        minWidth = WIDTH;
        minHeight = HEIGHT;
        prefWidth = WIDTH;
        prefHeight = HEIGHT;
        setResizable(false);
    }

    @Override
    protected void cancelPressed() {
        close();
    }

    @Override
    protected void okPressed() {
        okPressed = true;
        close();
    }

    @Override
    protected void initializeControls() {

        // The popover must exist before the bytes are built, since each byte controller receives
        // it in its constructor.
        initializeBitFieldDetailsPopOver();

        // IOMUX label.
        iomuxLabel.setText(iomuxName);

        // Configuration value.
        valueText.textProperty().addListener((ter, ov, nv) -> {
            // Text that no longer matches is put back to its previous value. That reset fires this
            // listener again with the old text.
            if (!nv.matches(patternHex)) {
                valueText.setText(ov);
            } else {
                long value = 0;
                // A bare "0x" counts as 0 here, but validateDialog still reports it as empty.
                if (!nv.equals(HEX_PREFIX))
                    value = Long.parseLong(nv.substring(HEX_PREFIX.length()), 16);
                // When the text change comes from valueChanged, updatingValue stops the value from
                // being pushed back into the bytes, so a click does not re-set every bit.
                configValue = value;

                // Dynamically set the value to the byte registers.
                if (!updatingValue)
                    for (int i = 0; i < configBytes.length; i++)
                        configBytes[i].setValue(value);
            }
            validateDialog();
        });

        // Do not continue if there are no register fields.
        if (padInfo.getPadRegister() == null)
            return;

        // Draw each configuration byte.
        FXMLLoader loader;
        // The bytes must exist before the hex text is set below, because that text change first
        // pushes configValue into them. Each page is inserted at index 0, so the highest byte ends
        // up at the top.
        for (int i = 0; i < configBytes.length; i++) {
            loader = new FXMLLoader(getClass().getResource(BYTE_FXML_LAYOUT));
            try {
                loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());
                ConfigByteController controller =
                        new ConfigByteController(i, this, padInfo, bitFieldDetailsPopOver, bitFieldDetailsController);
                configBytes[i] = controller;
                loader.setController(controller);
                AnchorPane page = (AnchorPane) loader.load();
                bytesVBox.getChildren().add(0, page);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Show the configuration value in hex format.
        valueText.setText(longToHex(configValue));
    }

    @Override
    protected Image getImage() {
        return ImagesBundle.getResourcesImage("new_wizard.png");
    }

    @Override
    protected boolean validateDialog() {
        // Validation can be requested before the FXML fields are injected.
        if (valueText == null)
            return false;

        // Clear all error styles (only for byte values. See below).
        for (int i = 0; i < padInfo.getConfigurationBytesLength(); i++)
            configBytes[i].clearWrongBits();

        // Any set bit that overlaps the configuration mask or the mux mode mask fails validation.
        // Both checks read configValue, which the text listener updates before calling this.
        boolean resBitsSet = (configValue & padInfo.getConfigurationMask()) != 0;
        boolean muxModeBitsSet = (configValue & padInfo.getMuxModeMask()) != 0;

        String text = valueText.getText();
        // The empty check runs first, so empty text reports "empty" rather than reserved bits.
        if (text.isEmpty() || text.equals(HEX_PREFIX)) {
            setErrorMessage(IOMuxConfigToolAddon.getLocalizedString("pad_config.error.empty"));
            valueText.pseudoClassStateChanged(PseudoClass.getPseudoClass("error"), true);
            okButton.setDisable(true);
            return false;
        }

        if (resBitsSet || muxModeBitsSet) {

            // We cannot know which bit of the IOMUX value has changed.
            // Because the value can be set by: Byte changes, dialog
            // opening, default value restore, etc.
            // If a reserved bit is set, highlight all of them.
            for (int i = 0; i < padInfo.getConfigurationBytesLength(); i++)
                configBytes[i].highlightWrongBits();

            setErrorMessage(IOMuxConfigToolAddon.getLocalizedString("pad_config.error.reserved_bits"));
            valueText.pseudoClassStateChanged(PseudoClass.getPseudoClass("error"), true);
            okButton.setDisable(true);

            // The mux mode error also opens a separate error window on every failed validation
            // while those bits stay set.
            if (muxModeBitsSet)
                IOMuxConfigToolAddon.openError(IOMuxConfigToolAddon.getLocalizedString("pad_config.error.mux_mode.title"),
                        IOMuxConfigToolAddon.getLocalizedString("pad_config.error.mux_mode.description"));

            return false;
        }

        setErrorMessage(null);
        valueText.pseudoClassStateChanged(PseudoClass.getPseudoClass("error"), false);
        okButton.setDisable(false);
        return true;
    }

    @Override
    protected Image getIcon() {
        return ImagesBundle.getResourcesImage("dialog_icon.png");
    }

    @Override
    public void valueChanged(int bitPosition, boolean newValue) {
        updatingValue = true;

        // 1L keeps positions above 31 in range. For example, setting bit 9 on 0x0 gives 0x200.
        if (newValue)
            configValue |= (1L << bitPosition);
        else
            configValue &= (~(1L << bitPosition));
        valueText.setText(longToHex(configValue));

        updatingValue = false;
    }

    /**
     * Set the default value to the iomux value field.
     */
    @FXML
    private void handleDefaultButtonPressed() {
        // The default goes through the text listener, so a default that doesn't match the pattern
        // is rejected and the text stays as it was.
        valueText.setText(defaultValue);
    }

    /**
     * Convert the given long to it's hex string representation.
     * <p>
     * Basically, this is the same as the native "toHexString()" method, the
     * only difference is that it adds the "0x" prefix.
     *
     * @param value the long value to convert to hex string.
     *
     * @return The long value in hex string.
     */
    private String longToHex(long value) {
        // No leading zeros are added, so 0x00ff becomes "0xff".
        StringBuilder sb = new StringBuilder(HEX_PREFIX);
        sb.append(Long.toHexString(value));
        return sb.toString();
    }

    /**
     * Gets the configuration value.
     *
     * @return The configuration value.
     */
    public String getConfigurationValue() {
        // Returns the value even after cancel. wasOKPressed tells the two cases apart.
        return longToHex(configValue);
    }

    /**
     * Gets whether the dialog was cancelled or OK'ed.
     *
     * @return  {@code true} if OK was pressed, {@code false} otherwise.
     */
    public boolean wasOKPressed() {
        return okPressed;
    }

    /**
     * Loads the bitfield details popover fxml and controller and build it.
     *
     * This popover is shared with the configuration bytes, which show/hide
     * it when a bit field is hovered.
     */
    public void initializeBitFieldDetailsPopOver() {
        FXMLLoader loader = new FXMLLoader(getClass().getResource(FXML_BITFIELD_DETAILS));
        loader.setResources(IOMuxConfigToolAddon.getBundleLocalization());
        try {
            AnchorPane infoAnchorPane = (AnchorPane) loader.load();
            bitFieldDetailsController = (BitFieldDetailsController) loader.getController();
            bitFieldDetailsPopOver = new PopOver(infoAnchorPane);
            bitFieldDetailsPopOver.setDetachable(false);
            bitFieldDetailsPopOver.setAnimated(false);
            bitFieldDetailsPopOver.setArrowLocation(PopOver.ArrowLocation.BOTTOM_CENTER);
            bitFieldDetailsPopOver.setCornerRadius(0);
            bitFieldDetailsPopOver.setHeaderAlwaysVisible(true);
            bitFieldDetailsPopOver.setConsumeAutoHidingEvents(false);
            bitFieldDetailsPopOver.setAutoHide(true);
            bitFieldDetailsPopOver.setTitle(
                    IOMuxConfigToolAddon.getBundleLocalization().getString("pad_config.details.title"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
