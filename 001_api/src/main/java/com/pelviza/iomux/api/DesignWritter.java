/*
 * Picks the writer for the requested output type and passes it the design and target file. A null
 * design or file is rejected before any writer is created. A type with no matching case ends in
 * SaveDesignException.
 */
package com.pelviza.iomux.api;

import com.pelviza.iomux.api.exceptions.SaveDesignException;
import com.pelviza.iomux.api.models.DesignOutputType;

import java.io.File;

/**
 * Class in charge to choose the specific writer to generate the output design file.
 *
 */
class DesignWritter {
    /**
     * Shared contract for the XML, CSV and DTS writers, so write can call whichever one was chosen
     * the same way.
     */
    interface IDesignPrinter {

        public static final String TMP_EXTENSION = ".tmp";

        void write(Design design, File outputFile) throws SaveDesignException;
    }

    public static void write(Design design, File outFile, DesignOutputType outputType)
            throws SaveDesignException {

        if (design == null) {
            throw new NullPointerException("Design cannot be null");
        }

        if (outFile == null) {
            throw new NullPointerException("Output file cannot be null");
        }

        IDesignPrinter writer = null;
        // Because this is a switch on an enum, a null outputType throws NullPointerException here.
        switch (outputType) {
        case XML:
            writer = new XMLDesignPrinter();
            break;
        case CSV:
            writer = new CSVDesignWriter();
            break;
        case DTS:
            writer = new DTSDesignWriter();
            break;
        default:
            // Reached by any DesignOutputType value that has no case above.
            throw new SaveDesignException(
                    String.format("Unknown output format '%s'", outputType).toString());
        }

        writer.write(design, outFile);
    }
}
