package org.brametro.janis.format.endf.files;

import java.io.IOException;

import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_Directory;

/**
 * Base class for parsers of one ENDF file (MF): it walks every directory entry sharing the current
 * MF and hands each section (MT) to parseMT.
 */
public abstract class ENDF_FileFilter {
    /**
     * Volatile because stopImport may be called from another thread to interrupt a running parse.
     */
    private volatile boolean proceed;

    public void stopImport() {
        proceed = false;
    }

    /**
     * @param ctx
     * @param directory
     * @throws FormatFilterOutputException
     * @throws ENDF_Exception
     * @throws IOException
     */
    public void parse(ENDF_FilterContext ctx, ENDF_Directory directory)
            throws FormatFilterOutputException, ENDF_Exception, IOException {
        // Reset at each call so a previous stopImport does not cancel a new parse.
        proceed = true;
        int MF = directory.getCurrentEntryMF();
        ctx.newMF(MF);
        ctx.currentENDFRefs.setMF(MF);

        // Stops at the end of the directory, at the first entry of another MF, or when the import
        // is stopped.
        while (directory.hasMoreEntries() && directory.getCurrentEntryMF() == MF && proceed) {
            try {
                parseMT(ctx, directory.getCurrentEntryMT());
            } catch (ENDF_Exception e) {// in case of an fatal error
                ctx.exception(e); // issue log exception
                // After a failed section the reader goes back to the start of that section and
                // skips lines up to its SEND, so the next MT begins on a section boundary.
                ctx.in.resetENDF(); // continue parsing at the beginning of the erroneous section
                boolean sendMet = false;
                while (!sendMet) {
                    sendMet = ctx.in.skipLine();
                }
                // call endMT
                Location location = ctx.endMT();
                // A null data object is still put so the failed section keeps a location in the
                // output.
                ctx.output.put(ctx.currentRefs, null, ctx.currentENDFRefs, location);
            }
            directory.nextEntry();
        }
        // FEND is read only when the loop ended normally; after a stop the input is left where it
        // is.
        if (proceed) {
            ctx.in.parseFEND();
        }
    }

    /**
     * @param ctx
     * @param MT
     * @throws FormatFilterOutputException
     * @throws ENDF_Exception
     * @throws IOException
     */
    public abstract void parseMT(ENDF_FilterContext ctx, int MT)
            throws FormatFilterOutputException, ENDF_Exception, IOException;
}
