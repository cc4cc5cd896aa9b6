/*
 * Writes a design's active pads to a CSV report, one row per active IOMux or reserved pad of each
 * component. write() recreates the output file and wraps it in a buffered writer. It then hands
 * the rows built by getRecords to the nested CSVPrinter, which writes an Excel "sep=" hint line,
 * the header row and then each record. Each row is a map keyed by header text, so the HEADER array
 * sets both the column order and which map entries reach the file. An IOException becomes a
 * SaveDesignException, and the writer is closed in every case.
 */
package com.pelviza.iomux.api;

import com.pelviza.iomux.api.exceptions.SaveDesignException;
import com.pelviza.iomux.api.models.stm.GPIOConfiguration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * CSV design writer. Generates CSV design reports.<br>
 *
 */
class CSVDesignWriter implements DesignWritter.IDesignPrinter {

	private static final String RESOURCE_HEADER = "Resource";
	private static final String COMPONENT_HEADER = "Component name";
	private static final String FUNCTION_HEADER = "Function";
	private static final String PAD_HEADER = "Pad";
	private static final String IOMUX_HEADER = "IOMux name";
	private static final String ELECTRICAL_VALUE_HEADER = "Electrical value";
	private static final String PAD_TYPE = "Pad type";
	private static final String PROCESSOR_PAD_HEADER = "Processor pad";

	/**
	 * This order is the column order in the file, and writeRecord looks up each cell by these
	 * exact strings. A value that getRecord puts under any other key is never written.
	 */
	private static final String[] HEADER = new String[] {
														COMPONENT_HEADER,
														RESOURCE_HEADER,
														PAD_TYPE,
														IOMUX_HEADER,
														PAD_HEADER,
														PROCESSOR_PAD_HEADER,
														FUNCTION_HEADER,
														ELECTRICAL_VALUE_HEADER 
	};	
	
	@Override
	public void write(Design design, File outFile) throws SaveDesignException {
		if(design == null)
			throw new NullPointerException("Design cannot be null");
		if(outFile == null)
			throw new NullPointerException("Output file cannot be null");
		
		BufferedWriter writer = null;
		try {
			// The old file is removed and recreated, so a report never carries rows from an
			// earlier export.
			if (outFile.exists())
				outFile.delete();
			outFile.createNewFile();
			
			writer = new BufferedWriter(new FileWriter(outFile));
			final CSVPrinter printer = new CSVPrinter(writer);
			printer.setHeader(HEADER);
			printer.writeTable(getRecords(design));
			// Flushing here lets a buffered write failure surface as a SaveDesignException,
			// because errors from close in the finally block are ignored.
			writer.flush();

		} catch (IOException e) {
			throw new SaveDesignException(e, "Error exporting design to CSV: " + e.getMessage());
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
					// do nothing
				}
		}
	}
	
	private List<Map<String, String>> getRecords(Design design) {
		List<Map<String, String>> records = new LinkedList<Map<String, String>>();
		// Rows follow component order, and within each component all muxed pads come before the
		// fixed ones.
		for (Component component : design.getComponents()) {
			for (IOMux iomux : component.getActiveIOMuxes()) {
				records.add(getRecord(iomux, design.getPlatform().isSTMPlatform()));
			}
			for (ReservedPad reservedPad : component.getActiveReservedPads()) {
				records.add(getRecord(reservedPad));
			}
		}
		return records;
	}
	
	private Map<String, String> getRecord(IOMux iomux, boolean isSTPlatform) {
		Map<String, String> record =  new HashMap<String, String>();
		final Component component = iomux.getOwnerComponent();
		final ComponentResource resource = component.getAssociatedResource();
		// The printer quotes the field when the name or label holds a comma or quote.
		record.put(COMPONENT_HEADER, component.getName()+" - "+component.getLabel());
		record.put(RESOURCE_HEADER, resource.getName());
		record.put(PAD_TYPE, "Muxed");
		record.put(IOMUX_HEADER, iomux.getName());
		record.put(PAD_HEADER, component.getDesign().getFormattedPadName(iomux.getPad()));
		// On STM platforms the processor pad column shows the mux macro instead of the processor
		// pad; a null from either source prints as "-".
		String processorPadValue = isSTPlatform?iomux.getMuxMacro():iomux.getProcessorPad();
		record.put(PROCESSOR_PAD_HEADER, (processorPadValue == null)?"-":processorPadValue);
		String functionValue;
		if(isSTPlatform){
			// If the value does not parse to a configuration, or the configuration has no
			// alternative function, the function cell becomes "-".
			final GPIOConfiguration gpioConfig = GPIOConfiguration.parseConfiguration(iomux.getValue());
			functionValue = (gpioConfig != null && gpioConfig.getAlternativeFunction() != null)?
						    gpioConfig.getAlternativeFunction().getName():
						    "-";
		}else{
			functionValue = iomux.getIOMuxFunction();
		}
		record.put(FUNCTION_HEADER, (functionValue == null)?"-":functionValue);
		record.put(ELECTRICAL_VALUE_HEADER, iomux.getValue());
		return record;
	}
	
	/**
	 * Fixed pads have no processor pad, function or electrical value here, so those three cells
	 * are always "-".
	 */
	private Map<String, String> getRecord(ReservedPad reservedPad) {
		Map<String, String> record =  new HashMap<String, String>();
		final Component component = reservedPad.getOwnerComponent();
		final ComponentResource resource = component.getAssociatedResource();
		record.put(COMPONENT_HEADER, component.getName()+" - "+component.getLabel());
		record.put(RESOURCE_HEADER, resource.getName());
		record.put(PAD_TYPE, "Fixed");
		record.put(IOMUX_HEADER, reservedPad.getName());
		record.put(PAD_HEADER, component.getDesign().getFormattedPadName(reservedPad.getPad()));
		record.put(PROCESSOR_PAD_HEADER, "-");
		record.put(FUNCTION_HEADER, "-");
		record.put(ELECTRICAL_VALUE_HEADER, "-");
		return record;
	}
		
	/**
	 * Defaults to a comma delimiter and CRLF record separator. setHeader must be called before
	 * writeTable, since writeRecord walks the header array.
	 */
	class CSVPrinter {
		private static final String EXCEL_DELIMITER_FORMAT =  "sep=%s";

		BufferedWriter writer;
		
		private String[] header;
		private char delimiter;
		private String recordSeparator;
		
		public CSVPrinter(BufferedWriter writer){
			this(writer, ',', "\r\n");
		}
		
		public CSVPrinter(BufferedWriter writer, char delimiter, String recordSeparator){
			if(writer == null)
				throw new NullPointerException("Writer cannot be null");
			
			if(recordSeparator == null)
				throw new NullPointerException("Record separator cannot be null");
			
			this.writer = writer;
			setDelimiter(delimiter);
			setRecordSeparator(recordSeparator);
		}
			
		void setDelimiter(char delimiter) {
			// A line break as delimiter could not be told apart from the record separator when the
			// file is read back.
			if (delimiter == '\n' || delimiter == '\r')
				throw new IllegalArgumentException("The delimiter cannot be a line break");
			this.delimiter = delimiter;
		}
		
		void setRecordSeparator(String separator) {
			this.recordSeparator = separator;
		}
		
		void setHeader(String... header) {
			if(header == null){
				this.header = null;
			}else{
				this.header = new String[header.length];
				// The header is copied, so later changes to the caller's array do not alter the
				// columns.
				System.arraycopy(header, 0, this.header, 0, header.length);
			}
		}
		
		char getDelimiter(){
			return delimiter;
		}
		
		String getRecordSeparator(){
			return recordSeparator;
		}
		
		/**
		 * A header with no entry in the map yields an empty cell. No delimiter follows the last
		 * cell, and writeTable adds the record separator.
		 */
		void writeRecord(Map<String, String> record) throws IOException{
			for (int i = 0; i < header.length; i++) {
				String value = record.get(header[i]);
				writer.write(value == null ? "" : escape(value));
				if (i + 1 != header.length) {
					writer.write(getDelimiter());
				}
			}
		}
		
		/**
		 * A value is quoted only when it holds the delimiter, a quote or a line break, and inner
		 * quotes are doubled; for example x,"y" becomes "x,""y""".
		 */
		private String escape(String value) {
			if (value.indexOf(getDelimiter()) < 0 && value.indexOf('"') < 0
					&& value.indexOf('\r') < 0 && value.indexOf('\n') < 0)
				return value;
			return "\"" + value.replace("\"", "\"\"") + "\"";
		}
		
		void writeTable(List<Map<String, String>> records) throws IOException {
			// Write a line to indicate Excel the delimiter to use.
			writer.write(String.format(EXCEL_DELIMITER_FORMAT, getDelimiter()));
			// End the delimiter line.
			writer.write(getRecordSeparator());
			
			// Write header
			writer.write(getHeaderString());
			writer.write(getRecordSeparator());
			
			// Write records
			for (Map<String, String> record : records) {
				writeRecord(record);
				writer.write(getRecordSeparator());
			}
		}
		
		/**
		 * Header names are not passed through escape. A null entry leaves an empty cell but keeps
		 * its delimiter, so the column count still matches the records.
		 */
		private String getHeaderString() {
			if(header == null || header.length == 0)
				return "";

			StringBuffer headerBuffer = new StringBuffer();
			for (int i = 0; i < header.length; i++) {
				if (header[i] != null)
					headerBuffer.append(header[i]);
				if (i + 1 != header.length) {
					headerBuffer.append(getDelimiter());
				}
			}
			return headerBuffer.toString();
		}

	}
}
