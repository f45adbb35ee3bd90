/*
 * Drives the parsing of one ERRORR material. MF1 MT451 is read first to learn the material, and
 * the following sections are then dispatched by MF to the MF1, MF3 or MF33 parser until a MEND
 * record; other MF values are skipped. A volatile flag lets another thread stop the loop between
 * sections. A section that fails with an ENDF-like error is reported, skipped up to its SEND and
 * published with null data, so parsing goes on with the next section.
 */
package org.brametro.janis.format.errorr.filters;

import java.io.IOException;

import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endflike.ENDFLike_Exception;
import org.brametro.janis.format.endflike.ENDFLike_InputStream;
import org.brametro.janis.format.endflike.ENDFLike_ZapFilter;
import org.brametro.janis.format.errorr.ERRORR_Exception;
import org.brametro.janis.format.errorr.ERRORR_FilterContext;

public class ERRORR_MaterialFilter {

    private final ERRORR_MF1Filter mf1Filter;
    private final ERRORR_MF3Filter mf3Filter;
    private final ERRORR_MF33Filter mf33Filter;
    /**
     * The flag is volatile so that a stopImport call from another thread is seen by the parsing
     * loop.
     */
    private volatile boolean proceed;

    public ERRORR_MaterialFilter() {
        super();
        this.mf1Filter = new ERRORR_MF1Filter();
        this.mf3Filter = new ERRORR_MF3Filter();
        this.mf33Filter = new ERRORR_MF33Filter();
    }

    public void stopImport() {
        this.proceed = false;
    }

    public void parseMaterial(final ERRORR_FilterContext fc)
            throws IOException, ERRORR_Exception, ENDF_Exception,
            ENDFLike_Exception, FormatFilterOutputException {
        this.proceed = true;
        fc.newMaterialZAUnknown();
        // MT451 is parsed before newMaterial because it is the step that sets the material id in
        // the current references.
        this.mf1Filter.parseMT(fc, 451);
        fc.newMaterial(fc.currentRefs.getMaterialId());
        boolean mendMet = false;
        while (!mendMet && this.proceed) {
            // -1 announces a MEND record, -2 a FEND record, otherwise MF*1000+MT
            final int nextMFMT = fc.in.lookAtNextLine();
            if (nextMFMT == ENDFLike_InputStream.NEXT_LINE_MEND) {
                fc.in.parseMEND();
                mendMet = true;
            } else if (nextMFMT == ENDFLike_InputStream.NEXT_LINE_FEND) {
                fc.in.parseFEND();
            } else {
                // For example, 33102 splits into MF 33 and MT 102.
                final int nextMF = nextMFMT / 1000;
                final int nextMT = nextMFMT % 1000;
                parseMFMT(nextMF, nextMT, fc);
            }
        }
    }

    public void parseMFMT(final int mf, final int mt,
            final ERRORR_FilterContext fc) throws IOException,
            ERRORR_Exception, ENDF_Exception, ENDFLike_Exception,
            FormatFilterOutputException {
        // This also sets the flag back to true, so a stop requested before a direct call to this
        // method is cleared.
        this.proceed = true;
        try {
            switch (mf) {
            case 1:
                this.mf1Filter.parseMT(fc, mt);
                break;
            case 3:
                this.mf3Filter.parseMT(fc, mt);
                break;
            case 33:
                this.mf33Filter.parseMT(fc, mt);
                break;
            default:
                ENDFLike_ZapFilter.skipMF(fc, mf);
                break;
            }
        } catch (final ENDFLike_Exception e) {
            fc.exception(e);
            // After resetting the stream state, lines are skipped until skipLine reports that the
            // SEND ending the failed section was consumed.
            fc.in.resetENDF();
            boolean sendMet = false;
            while (!sendMet) {
                sendMet = fc.in.skipLine();
            }
            final Location location = fc.endMT();
            // A null data node marks the failed section in the output, at the location where it
            // was read.
            fc.output.put(fc.currentRefs, null, fc.getCurrentFormatRefs(),
                    location);
        }
    }
}
