package com.pelviza.iomux.configtool.app.view.padconfig;

import com.pelviza.iomux.api.PadField;
import com.pelviza.iomux.api.PadFieldValue;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import javafx.fxml.FXML;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

/**
 * The BitFieldDetailsController is responsible for controlling the FXML of the 
 * bit field details view, as well as providing methods to interact with it.
 * 
 * The bit field details view shows the name, comment, bit count and supported
 * values of a pad field.
 */
public class BitFieldDetailsController {
	// Constants.
	private static final String VALUE_LABEL_CLASS = "value";

	// Variables.
	@FXML private Text commentText;
	@FXML private Label padNameLabel;
	@FXML private Label padBitCountLabel;
	@FXML private Label valuesLabel;
	@FXML private GridPane valuesGridPane;
	
	/**
	 * Initializes the bit field details controller components.
	 */
	@FXML
	private void initialize() {
		// Set wrapping width to description components.
		commentText.setWrappingWidth(250);
		
		// Set the vertical gap between value rows.
		valuesGridPane.setVgap(3);
		
		// Shows placeholder text until a field is displayed.
		resetValues();
	}
	
	/**
	 * Resets the values shown in the bit field details view.
	 */
	public void resetValues() {
		String empty = IOMuxConfigToolAddon.getBundleLocalization().getString("general.empty");
		
		// Reset labels.
		padNameLabel.setText(empty);
		commentText.setText(empty);
		padBitCountLabel.setText(empty);
		
		// Reset supported values.
		valuesGridPane.getChildren().clear();
	}
	
	/**
	 * Updates the view information with the provided PadField details.
	 * 
	 * @param padField The PadField which details to display in this view.
	 */
	public void updatePadInfo(PadField padField) {
		// Reset the pad information before updating the values.
		resetValues();
		
		// A null field leaves the view in its reset state.
		if (padField == null)
			return;

		boolean hasValues = padField.getValues() != null && !padField.getValues().isEmpty();

		// Update labels information.
		padNameLabel.setText(padField.getName());

		String comment = padField.getComment();
		// The mux mode note is appended after a blank line; the mnemonic match ignores case and
		// requires a non-null mnemonic.
		if (padField.getMnemonic().equalsIgnoreCase("mux_mode"))
			comment += "\n\n" + IOMuxConfigToolAddon.getLocalizedString("pad_config.error.mux_mode.description");
		commentText.setText(comment);
		
		padBitCountLabel.setText(String.valueOf(padField.getLength()));

		// Add values to the values grid pane.
		valuesLabel.setVisible(!padField.isReserved() && hasValues);
		valuesGridPane.setVisible(!padField.isReserved() && hasValues);
		// Reserved fields never list values, even when values are defined.
		if (!padField.isReserved() && hasValues) {
			int index = 0;
			for (PadFieldValue fieldValue : padField.getValues()) {
				// Add value label with its format.
				String valueBits = Integer.toBinaryString(fieldValue.value());

				// Add zero leading bits to the value to show it properly.
				if (padField.getLength() > valueBits.length())  {
					// Pads with leading zeros up to the field length: value 2 in a 4-bit field
					// gives "10", shown as "0010". Values wider than the field are shown
					// unshortened.
					while(valueBits.length() < padField.getLength())
						valueBits = "0" + valueBits;
				}

				Label valueLabel = new Label();
				valueLabel.getStyleClass().add(VALUE_LABEL_CLASS);
				valueLabel.setText("- " + valueBits + " ");
				valuesGridPane.add(valueLabel, 0, index);
				// Top alignment keeps the bits label level with the first line of a wrapped
				// description.
				GridPane.setValignment(valueLabel, VPos.TOP);

				// Add value description label.
				Text descriptionText = new Text(fieldValue.getDescription());
				descriptionText.setWrappingWidth(190);
				valuesGridPane.add(descriptionText, 1, index);

				index++;
			}
		}
	}
	
	/**
	 * After a reset this returns the placeholder text, not null.
	 */
	public String getPadName() {
		return padNameLabel.getText();
	}

}
