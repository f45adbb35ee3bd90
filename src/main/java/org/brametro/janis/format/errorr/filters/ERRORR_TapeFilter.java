/*
 * Parses a whole ERRORR tape. The optional TPID line is read first. Materials are then parsed one
 * after another until a TEND record or the end of input follows a material. stopImport clears this
 * filter's flag and forwards the request to the material filter, so a stop takes effect both
 * within and between materials.
 */
package org.brametro.janis.format.errorr.filters;

import java.io.IOException;

import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.problems.ENDF_UnexpectedEOFException;
import org.brametro.janis.format.endflike.ENDFLike_Exception;
import org.brametro.janis.format.endflike.ENDFLike_InputStream;
import org.brametro.janis.format.errorr.ERRORR_Exception;
import org.brametro.janis.format.errorr.ERRORR_FilterContext;

public class ERRORR_TapeFilter {

    private final ERRORR_MaterialFilter materialFilter;
    private volatile boolean proceed;

    public ERRORR_TapeFilter() {
        super();
        this.materialFilter = new ERRORR_MaterialFilter();
    }

    public void stopImport() {
        this.proceed = false;
        this.materialFilter.stopImport();
    }

    public void parseTape(final ERRORR_FilterContext fc)
            throws FormatFilterOutputException, ERRORR_Exception,
            ENDF_Exception, ENDFLike_Exception, IOException {
        this.proceed = true;

        final int result = fc.in.readTPID();

        // Both a present and a missing TPID are accepted silently; an undetermined result or an
        // unknown code only raises a warning.
        switch (result) {
        case ENDFLike_InputStream.TPID_CANT_DETERMINE:
            fc.warning("Can't determine if file begin with a TPID");
            break;
        case ENDFLike_InputStream.TPID_PRESENT:
        case ENDFLike_InputStream.TPID_MISSING:
            break;
        default:
            fc.warning("ReadTPID returned an unknown code",
                    Integer.toString(result));
            break;
        }
        boolean tendMet = false;
        while (!tendMet && this.proceed) {
            this.materialFilter.parseMaterial(fc);
            // Peek for a TEND record, then rewind to the marked position
            fc.in.mark(1000);
            try {
                fc.in.parseTEND();
                tendMet = true;
            } catch (final ENDF_UnexpectedEOFException e) {
                tendMet = true;
            } catch (final ENDF_Exception e) {
                tendMet = false;
            }
            // The rewind happens even after a TEND was parsed, which leaves the TEND record
            // unconsumed in the stream.
            fc.in.reset();
        }
    }
}
