package com.pelviza.iomux.configtool.app.view.padconfig;

import com.pelviza.iomux.api.PadField;
import com.pelviza.iomux.api.PadInfo;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;
import com.pelviza.iomux.configtool.app.listeners.ConfigByteValueChangedListener;

import java.util.List;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import org.controlsfx.control.PopOver;

/**
 * This class controls a configuration byte in a pad configuration dialog.
 * <p>
 * Basically, a configuration byte is a widget formed by three horizontal rows
 * containing the byte index and the value of each of the eight bits of the
 * byte.
 * <p>
 * It also draws the registry fields in the configuration byte painting a
 * framed rectangle that spans from the start bit to the end bit of the field.
 * <p>
 * When a new value is required to be set to a byte (when the user changes the
 * value of the complete register), the class does its best to divide it into
 * eight byte. So if two registry fields divide a byte, we cannot guarantee
 * that the bits linked the previous field or the next field will be correctly
 * set.
 */
public class ConfigByteController {

    private static final String BYTE_NAME = "Byte %s";

    // CSS classes used in this controller.
    private static final String CLASS_FIELD = "field";
    private static final String CLASS_RESERVED = "reserved";
    private static final String CLASS_PANE_DISABLED = "pane-disabled";
    private static final String CLASS_PANE_VALUE_ON = "pane-value-on";
    private static final String CLASS_PANE_VALUE_OFF = "pane-value-off";
    private static final String CLASS_PANE_VALUE_INVALID = "pane-value-invalid";

    // Background colours for reserved or read-only bits and for enabled bits.
    private static final Background BACKGROUND_RESERVED = new Background(new BackgroundFill(Color.GRAY,
            CornerRadii.EMPTY, Insets.EMPTY));
    private static final Background BACKGROUND_ENABLED = new Background(new BackgroundFill(Color.WHITE,
            CornerRadii.EMPTY, Insets.EMPTY));

    // Border strokes used to frame the bit panes.
    private static final BorderStroke BORDER_STROKE_TOP = new BorderStroke(Color.GRAY, Color.TRANSPARENT,
            Color.TRANSPARENT, Color.TRANSPARENT, BorderStrokeStyle.SOLID, BorderStrokeStyle.NONE,
            BorderStrokeStyle.NONE, BorderStrokeStyle.NONE, CornerRadii.EMPTY, BorderWidths.DEFAULT, Insets.EMPTY);
    private static final BorderStroke BORDER_STROKE_RIGHT = new BorderStroke(Color.TRANSPARENT, Color.GRAY,
            Color.TRANSPARENT, Color.TRANSPARENT, BorderStrokeStyle.NONE, BorderStrokeStyle.SOLID,
            BorderStrokeStyle.NONE, BorderStrokeStyle.NONE, CornerRadii.EMPTY, BorderWidths.DEFAULT, Insets.EMPTY);
    private static final BorderStroke BORDER_STROKE_BOTTOM = new BorderStroke(Color.GRAY, Color.TRANSPARENT,
            Color.GRAY, Color.TRANSPARENT, BorderStrokeStyle.NONE, BorderStrokeStyle.NONE, BorderStrokeStyle.SOLID,
            BorderStrokeStyle.NONE, CornerRadii.EMPTY, BorderWidths.DEFAULT, Insets.EMPTY);
    private static final BorderStroke BORDER_STROKE_LEFT = new BorderStroke(Color.TRANSPARENT, Color.TRANSPARENT,
            Color.TRANSPARENT, Color.GRAY, BorderStrokeStyle.NONE, BorderStrokeStyle.NONE, BorderStrokeStyle.NONE,
            BorderStrokeStyle.SOLID, CornerRadii.EMPTY, BorderWidths.DEFAULT, Insets.EMPTY);

    private static final Border BORDER_BIT_RIGHT = new Border(BORDER_STROKE_TOP, BORDER_STROKE_BOTTOM,
            BORDER_STROKE_RIGHT);
    private static final Border BORDER_BIT_MIDDLE = new Border(BORDER_STROKE_TOP, BORDER_STROKE_BOTTOM);
    private static final Border BORDER_BIT_LEFT = new Border(BORDER_STROKE_TOP, BORDER_STROKE_BOTTOM,
            BORDER_STROKE_LEFT);
    private static final Border BORDER_BIT_ALL = new Border(BORDER_STROKE_TOP, BORDER_STROKE_BOTTOM,
            BORDER_STROKE_RIGHT, BORDER_STROKE_LEFT);
    private static final Border BORDER_VALUE_RIGHT = new Border(BORDER_STROKE_RIGHT, BORDER_STROKE_BOTTOM,
            BORDER_STROKE_LEFT);
    private static final Border BORDER_VALUE_LEFT = new Border(BORDER_STROKE_BOTTOM, BORDER_STROKE_LEFT);

    @FXML
    private GridPane byteGridPane;
    @FXML
    private Label byteIndexLabel;

    private int byteIndex;
    private int bitStart;
    private int bitEnd;

    private ConfigByteValueChangedListener valueChangedListener;

    private PadInfo padInfo;

    // Panes created by this controller for the GUI drawing (fields details).
    private Pane[] bitPanes = new Pane[8];
    private Pane[] bitValuePanes = new Pane[8];
    private Label[] bitValueLabels = new Label[8];

    private boolean settingValue = false;

    private PopOver bitFieldDetailsPopOver = null;
    private BitFieldDetailsController bitFieldDetailsController = null;

    /**
     * Constructor.
     *
     * @param byteIndex   The position of the byte.
     * @param listener    The field change event listener.
     * @param padInfo     The pad information that holds all registry fields.
     */
    public ConfigByteController(int byteIndex,
                                ConfigByteValueChangedListener listener,
                                PadInfo padInfo,
                                PopOver bitDetailsPopOver,
                                BitFieldDetailsController bitDetailsController) {
        this.byteIndex = byteIndex;
        this.valueChangedListener = listener;
        this.padInfo = padInfo;
        this.bitFieldDetailsPopOver = bitDetailsPopOver;
        this.bitFieldDetailsController = bitDetailsController;

        // The absolute register bits covered by this byte. For example, byteIndex 2 covers bits
        // 16..23.
        bitStart = byteIndex * Byte.SIZE;
        bitEnd = bitStart + Byte.SIZE - 1;
    }

    /**
     * Initialize.
     */
    @FXML
    private void initialize() {
        byteIndexLabel.setText(String.format(BYTE_NAME, byteIndex));

        drawBits();
        drawBitFields();
    }

    /**
     * Draw the bits of the configuration byte.
     */
    private void drawBits() {

        for (int i = 0; i < Byte.SIZE; i++) {
            // Bit 0 goes in the rightmost column so the row reads from most to least significant
            // bit. For example, i=0 maps to column 7 and i=7 to column 0, and Byte.SIZE - 1 -
            // column converts back to the array index.
            int column = Byte.SIZE - i - 1;

            // Top label with the bit index.
            Label bitIndexLabel = new Label();
            bitIndexLabel.setText(String.valueOf(byteIndex * Byte.SIZE + i));
            byteGridPane.add(bitIndexLabel, column, 0);

            // Square around the bit.
            Pane bitPane = new Pane();
            if (column == Byte.SIZE - 1)
                bitPane.setBorder(BORDER_BIT_RIGHT);
            else if (column == 0)
                bitPane.setBorder(BORDER_BIT_LEFT);
            else
                bitPane.setBorder(BORDER_BIT_MIDDLE);
            bitPane.setBackground(BACKGROUND_ENABLED);
            byteGridPane.add(bitPane, column, 1);
            bitPanes[i] = bitPane;

            // Bottom pane with the bit value.
            Pane bitValuePane = new Pane();
            if (column == Byte.SIZE - 1)
                bitValuePane.setBorder(BORDER_VALUE_RIGHT);
            else
                bitValuePane.setBorder(BORDER_VALUE_LEFT);
            bitValuePane.setBackground(BACKGROUND_ENABLED);
            bitValuePane.setCursor(Cursor.HAND);
            // Stores the array index rather than the column, so that the click toggles the
            // matching entry of bitValueLabels.
            bitValuePane.setUserData(i);
            bitValuePane.setOnMouseClicked(e -> {
                if (e.getButton() == MouseButton.PRIMARY)
                    toggleBit((int) bitValuePane.getUserData());
            });
            byteGridPane.add(bitValuePane, column, 2);
            bitValuePanes[i] = bitValuePane;

            // Label with the bit value inside the pane.
            Label bitValueLabel = new Label();
            bitValueLabel.setText(String.valueOf(0));
            // Clicks on the digit pass through the label to the value pane underneath, which does
            // the toggling.
            bitValueLabel.setMouseTransparent(true);
            byteGridPane.add(bitValueLabel, column, 2);
            bitValueLabels[i] = bitValueLabel;
        }
    }

    /**
     * Draw a rectangle for each field contained in the byte. The rectangle
     * spans from the field start bit to the field end bit.
     */
    private void drawBitFields() {

        List<PadField> fields = padInfo.getPadRegister();

        for (PadField field : fields) {
            // First of all, check if the field is contained in this byte.
            if (field.getStart() > bitEnd || field.getEnd() < bitStart)
                continue;

            int columnStart = 0, columnCount = 0;

            // Get the correct value for the label start column.
            if (field.getStart() < bitStart)
                columnStart = Byte.SIZE - 1;
            else
                columnStart = Byte.SIZE - 1 - (field.getStart() - byteIndex * Byte.SIZE);

            // Get the correct value for the label end column.
            if (field.getEnd() > bitEnd)
                columnCount = 0;
            else
                columnCount = Byte.SIZE - 1 - (field.getEnd() - byteIndex * Byte.SIZE);

            // Update the bit pane border.
            if (columnCount == Byte.SIZE - 1)
                bitPanes[Byte.SIZE - 1 - columnCount].setBorder(BORDER_BIT_ALL);
            else
                bitPanes[Byte.SIZE - 1 - columnCount].setBorder(BORDER_BIT_LEFT);

            // Create the label.
            Label label = new Label();
            label.setTextOverrun(OverrunStyle.CENTER_ELLIPSIS);
            label.getStyleClass().add(CLASS_FIELD);
            label.setText(field.getMnemonic());
            byteGridPane.add(label, columnCount, 1, columnStart - columnCount + 1, 1);

            // Add the listener.
            for (int i = columnCount; i <= columnStart; i++) {
                bitPanes[Byte.SIZE - 1 - i].setOnMouseEntered(e -> {
                    // The shared popover is hidden when it belongs to another field or is anchored
                    // in another byte's grid, so that below it reopens over this field's label.
                    if (bitFieldDetailsPopOver != null && bitFieldDetailsPopOver.isShowing() &&
                            (bitFieldDetailsController.getPadName() != field.getName() ||
                                    (bitFieldDetailsController.getPadName() == field.getName() &&
                                    !isPaneSiblingOfPopOver((Pane)e.getSource()))))
                        bitFieldDetailsPopOver.hide();

                    // The details are refreshed on every hover, including while the popover stays
                    // visible.
                    bitFieldDetailsController.updatePadInfo(field);

                    if (bitFieldDetailsPopOver != null && !bitFieldDetailsPopOver.isShowing())
                        bitFieldDetailsPopOver.show(label, -10);
                });
            }

            // Reserved or unused (only allow read operations).
            if (field.isReserved() || !field.isWriteAllowed()) {
                if (field.isReserved())
                    label.setText(IOMuxConfigToolAddon.getLocalizedString("pad_config.reserved"));
                label.getStyleClass().remove(CLASS_FIELD);
                label.getStyleClass().add(CLASS_RESERVED);

                for (int i = columnCount; i <= columnStart; i++) {
                    bitPanes[Byte.SIZE - 1 - i].setBackground(BACKGROUND_RESERVED);
                    bitValuePanes[Byte.SIZE - 1 - i].getStyleClass().add(CLASS_PANE_DISABLED);
                    bitValuePanes[Byte.SIZE - 1 - i].setDisable(true);
                }
            }
        }
    }

    /**
     * Check if the given pane is neighbour of the pad you are asking.
     *
     * @param pane the pane that the user has hovered.
     *
     * @return {@code true} if the pane shares its parent with the popover
     *         owner node, {@code false} otherwise.
     */
    private boolean isPaneSiblingOfPopOver(Pane pane) {
        // Called only while the popover is showing, so it has an owner node. Equal parents mean
        // the hovered pane and the popover's label are in the same byte grid.
        if ((GridPane)pane.getParent() == (GridPane)bitFieldDetailsPopOver.getOwnerNode().getParent())
            return true;
        return false;
    }

    /**
     * Toggle the value of the given bit.
     *
     * @param index the bit index.
     */
    private void toggleBit(int index) {
        // The label text holds the bit state: "0" becomes 1, and any other text becomes 0.
        setBitStatus(index, bitValueLabels[index].getText().equals("0"));
    }

    /**
     * Set the given status to the specified bit.
     *
     * @param index
     *            the bit index.
     * @param status
     *            the bit status.
     */
    private void setBitStatus(int index, boolean status) {

        // Entries stay null until drawBits has run, so calls made before the FXML has loaded are
        // ignored.
        if (bitValueLabels[index] == null)
            return;

        if (status) {
            // Reserved and read-only bits never get the on/off style classes, only the label text.
            // highlightWrongBits reads that text to flag reserved bits holding 1.
            if (!isBitReserved(index + (Byte.SIZE * byteIndex))) {
                if (bitValuePanes[index].getStyleClass().contains(CLASS_PANE_VALUE_OFF))
                    bitValuePanes[index].getStyleClass().remove(CLASS_PANE_VALUE_OFF);
                if (!bitValuePanes[index].getStyleClass().contains(CLASS_PANE_VALUE_ON))
                    bitValuePanes[index].getStyleClass().add(CLASS_PANE_VALUE_ON);
            }
            bitValueLabels[index].setText("1");
        } else {
            if (!isBitReserved(index + (Byte.SIZE * byteIndex))) {
                if (bitValuePanes[index].getStyleClass().contains(CLASS_PANE_VALUE_ON))
                    bitValuePanes[index].getStyleClass().remove(CLASS_PANE_VALUE_ON);
                if (!bitValuePanes[index].getStyleClass().contains(CLASS_PANE_VALUE_OFF))
                    bitValuePanes[index].getStyleClass().add(CLASS_PANE_VALUE_OFF);
            }
            bitValueLabels[index].setText("0");
        }

        // Only clicks notify the listener. setValue raises settingValue so that a value pushed in
        // from the dialog is not echoed back bit by bit.
        if (!settingValue)
            notifyValueChanged(index + (byteIndex * Byte.SIZE), status);
    }

    /**
     * Set the given value to the configuration byte.
     *
     * <p>Divide the given value and set each bit into the corresponding bits
     * of the configuration byte.
     *
     * @param value the value.
     */
    public void setValue(long value) {
        settingValue = true;

        // Takes this byte out of the full value. For example, value 0x1234 with byteIndex 1 gives
        // 0x12.
        int byteValue = (int)((value >> (byteIndex * 8)) & 0xFF);
        // Update individual bit values.
        for (int i = 0; i < Byte.SIZE; i++)
            setBitStatus(i, ((byteValue >> i) & 0x1) == 1);

        settingValue = false;
    }

    /**
     * Notifies the listeners that the value has changed.
     *
     * @param index     the bit position to which the value has changed.
     * @param status    the status of the bit.
     */
    private void notifyValueChanged(int index, boolean status) {
        valueChangedListener.valueChanged(index, status);
    }

    /**
     * Check if there are an reserved bits with a one value and show any.
     */
    public void highlightWrongBits() {
        Label bitValueLabel = null;
        Pane bitValuePane = null;

        for (int i = 0; i < Byte.SIZE; i++) {
            bitValueLabel = bitValueLabels[i];
            bitValuePane = bitValuePanes[i];

            // Only reserved bits showing 1 are flagged. The contains check stops the class from
            // being added twice across repeated validations.
            if (isBitReserved(i + (Byte.SIZE * byteIndex)) &&
                    bitValueLabel.getText().equals("1") &&
                    !bitValuePane.getStyleClass().contains(CLASS_PANE_VALUE_INVALID))
                bitValuePane.getStyleClass().add(CLASS_PANE_VALUE_INVALID);
        }
    }

    /**
     * Clear any error styles set in the bits.
     */
    public void clearWrongBits() {
        Pane bitValuePane = null;
        for (int i = 0; i < Byte.SIZE; i++) {
            bitValuePane = bitValuePanes[i];
            if (bitValuePane.getStyleClass().contains(CLASS_PANE_VALUE_INVALID))
                bitValuePane.getStyleClass().remove(CLASS_PANE_VALUE_INVALID);
        }
    }

    /**
     * Returns whether the given bit belongs to a reserved or unused register
     * field.
     *
     * @param bit the bit to check.
     *
     * @return {@code true} if the bit belongs to a reserved or unused
     *         register field of the pad, {@code false} otherwise.
     */
    private boolean isBitReserved(int bit) {
        // Field bounds are inclusive. A bit counts as reserved if any field covering it is
        // reserved or not writable.
        List<PadField> fields = padInfo.getPadRegister();
        for (PadField field : fields) {
            if (bit >= field.getStart() && bit <= field.getEnd() &&
                    (field.isReserved() || !field.isWriteAllowed()))
                return true;
        }
        return false;
    }
}
