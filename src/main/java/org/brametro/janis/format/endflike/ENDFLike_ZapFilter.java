package org.brametro.janis.format.endflike;

import java.io.IOException;

import org.brametro.janis.format.endf.problems.ENDF_Exception;

/**
 * Skips the sections an ENDF-like filter does not read, leaving a warning.
 */
public final class ENDFLike_ZapFilter {

    private ENDFLike_ZapFilter() {
    }

    /**
     * Skips one section, its SEND line included.
     */
    public static void skipMT(ENDFLike_FilterContext fc, int MF, int MT) throws IOException, ENDF_Exception {
        // The section is skipped before the warning, so the warning carries the references of the
        // skipped section.
        skipSection(fc, MF, MT);
        fc.warning("Section skipped (not supported)", "MF=" + MF + " MT=" + MT);
    }

    private static void skipSection(ENDFLike_FilterContext fc, int MF, int MT) throws IOException, ENDF_Exception {
        fc.beginMT(MF, MT);
        boolean sendMet = false;
        while (!sendMet) {
            // Lines are consumed until skipLine reports the SEND line, which is consumed too.
            sendMet = fc.in.skipLine();
        }
        fc.endMT();
    }

    /**
     * Skips all the sections of a file up to, but not including, its FEND line (or the MEND line
     * of the material when the FEND is missing).
     */
    public static void skipMF(ENDFLike_FilterContext fc, int MF) throws IOException, ENDF_Exception {
        fc.warning("File skipped (not supported)", "MF=" + MF);
        // Only peeks, so the FEND or MEND line stays for the caller to read.
        int next = fc.in.lookAtNextLine();
        while (next != ENDFLike_InputStream.NEXT_LINE_FEND && next != ENDFLike_InputStream.NEXT_LINE_MEND) {
            // The peeked value splits into file and section, e.g. 33102 gives MF 33 and MT 102.
            final int nextMF = next / 1000;
            if (nextMF != MF) {
                // The FEND of the skipped file is missing: stop at the next file
                fc.warning("FEND record missing", "MF=" + MF);
                return;
            }
            skipSection(fc, nextMF, next % 1000);
            next = fc.in.lookAtNextLine();
        }
    }
}
