package com.pelviza.iomux.configtool.app.view;

import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.ReservedPad;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Controller class to show reserved pads information included in {@link ComponentInformationController}.
 */
public class ReservedPadController extends AbstractContentsController {
	
	@FXML private Label labelName;
	@FXML private Label labelPadName;
	@FXML private Label labelPad;
	
	/**
	 * Initializes the controller class. This method is automatically called after the fxml file has been loaded.
	 * <p>
	 * Nothing needs to be initialized here; the labels are filled by {@link #setReservedPad}.</p>
	 * 
	 * @see Label
	 */
	@FXML
	@Override
	public void initialize() {
	}
	
	/**
	 * Sets the reserved pad.
	 * <p>
	 * The reserved pad information is used to populate the view labels.</p>
	 * 
	 * @param reservedPad
	 * 		The reserved pad.
	 * @param design
	 * 		The design.
	 * 
	 * @see Design
	 * @see ReservedPad
	 */
	public void setReservedPad(ReservedPad reservedPad, Design design) {
		
		labelName.setText(reservedPad.getName());
		// A reserved pad without a pad name or pad shows "-" in that label.
		labelPadName.setText(reservedPad.getPadName() == null ? "-" : reservedPad.getPadName());
		labelPad.setText(reservedPad.getPad() == null ? "-" : design.getFormattedPadName(reservedPad.getPad()));
	}
	
	@Override
	protected boolean validateContentsPage() {
		// This view only shows information, so it is always valid.
		return true;
	}
	
}
