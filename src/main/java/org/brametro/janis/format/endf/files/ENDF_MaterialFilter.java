package org.brametro.janis.format.endf.files;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.ENDF_Refs;
import org.brametro.janis.format.endf.filters.ENDF_RawInputStream;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.problems.ENDF_UnexpectedEOFException;
import org.brametro.janis.format.endf.records.ENDF_Directory;

/**
 * Parses ENDF materials: MF1/MT451 gives the material and its directory, then each file (MF) of
 * the directory is handed to its file filter, up to the MEND record. Files without a filter of
 * their own (thermal scattering, electro-atomic, resonance parameter covariances...) are skipped
 * section by section.
 */
public class ENDF_MaterialFilter {

    /**
     * Mark limit used to look ahead one line for the TEND record.
     */
    private static final int LOOK_AHEAD_LIMIT = 1000;

    /**
     * Kept as a field, not only in the map, because parseMaterial reads the material, dataset and
     * directory from it.
     */
    private final ENDF_MF1Filter mf1Filter = new ENDF_MF1Filter();

    /**
     * Keyed by MF number. Any MF missing from the map falls back to zapFilter.
     */
    private final Map<Integer, ENDF_FileFilter> fileFilters = new HashMap<Integer, ENDF_FileFilter>();

    private final ENDF_FileFilter zapFilter = new ENDF_ZapFilter();

    /**
     * Volatile so that a stop requested from another thread is seen by the parsing loops.
     */
    private volatile boolean proceed = true;

    private volatile ENDF_FileFilter currentFilter = null;

    public ENDF_MaterialFilter() {
        fileFilters.put(1, mf1Filter);
        fileFilters.put(2, new ENDF_MF2Filter());
        fileFilters.put(3, new ENDF_MF3Filter());
        fileFilters.put(4, new ENDF_MF4Filter());
        fileFilters.put(5, new ENDF_MF5Filter());
        fileFilters.put(6, new ENDF_MF6Filter());
        fileFilters.put(8, new ENDF_MF8Filter());
        fileFilters.put(9, new ENDF_MF9Filter());
        fileFilters.put(10, new ENDF_MF10Filter());
        fileFilters.put(12, new ENDF_MF12Filter());
        fileFilters.put(13, new ENDF_MF13Filter());
        fileFilters.put(14, new ENDF_MF14Filter());
        fileFilters.put(15, new ENDF_MF15Filter());
        fileFilters.put(23, new ENDF_MF23Filter());
        fileFilters.put(31, new ENDF_MF31Filter());
        fileFilters.put(33, new ENDF_MF33Filter());
    }

    private ENDF_FileFilter getFileFilter(int MF) {
        ENDF_FileFilter filter = fileFilters.get(MF);
        return filter != null ? filter : zapFilter;
    }

    public void stopImport() {
        proceed = false;
        // Copied locally because the field may turn null between the check and the call.
        ENDF_FileFilter filter = currentFilter;
        if (filter != null) {
            filter.stopImport();
        }
    }

    /**
     * Parses a whole tape: the tape identification line when there is one, then every material
     * up to TEND or the end of the input. A material that cannot be read is reported and skipped
     * up to its MEND record.
     */
    public void parseTape(ENDF_FilterContext ctx) throws IOException, FormatFilterOutputException, ENDF_Exception {
        // Reset so that an earlier stopImport does not block a new parse.
        proceed = true;
        final int tpid = ctx.in.readTPID();
        if (tpid == ENDF_RawInputStream.TPID_CANT_DETERMINE) {
            // Without mark support the first line cannot be looked at twice: it is taken as the
            // tape identification line, as ENDF-6 requires.
            ctx.in.readENDFLine();
        }
        while (proceed && !isTapeEnd(ctx)) {
            try {
                parseMaterial(ctx);
            } catch (ENDF_UnexpectedEOFException e) {
                throw e;
            } catch (ENDF_Exception e) {
                ctx.exception(e);
                skipMaterial(ctx);
            }
        }
    }

    /**
     * Looks at the next line: true at the end of the input or on TEND (MAT=-1), which is then
     * consumed; otherwise the stream is put back before the line.
     */
    private boolean isTapeEnd(ENDF_FilterContext ctx) throws IOException {
        // The mark must hold at least one full line, so that reset can return before it.
        ctx.in.mark(LOOK_AHEAD_LIMIT);
        try {
            ctx.in.parseTEND();
            return true;
        } catch (ENDF_UnexpectedEOFException e) {
            return true;
        } catch (ENDF_Exception e) {
            // Both the byte stream and the reader's ENDF state are rewound, so the next parse sees
            // the line afresh.
            ctx.in.reset();
            ctx.in.resetENDF();
            return false;
        }
    }

    /**
     * Reads lines up to and including the MEND record (MAT, MF and MT all 0).
     */
    private void skipMaterial(ENDF_FilterContext ctx) throws IOException, ENDF_Exception {
        // Clears reader state left by the failed parse before reading raw lines.
        ctx.in.resetENDF();
        do {
            ctx.in.readENDFLine();
        } while (!(ctx.in.getLastMAT() == 0 && ctx.in.getLastMF() == 0 && ctx.in.getLastMT() == 0));
    }

    /**
     * Parses one material, from its MF1/MT451 section to its MEND record.
     */
    public void parseMaterial(ENDF_FilterContext ctx) throws IOException, FormatFilterOutputException, ENDF_Exception {
        // A fresh ENDF_Refs per material stops values from the previous material from leaking in.
        ctx.currentENDFRefs = new ENDF_Refs();
        currentFilter = mf1Filter;
        mf1Filter.parseMaterialBegin(ctx, true);

        AbsoluteRefs refs = new AbsoluteRefs();
        refs.setDatatypeId(mf1Filter.getDatatypeId());
        refs.setDatasetId(mf1Filter.getDatasetId());
        refs.setMaterialId(mf1Filter.getMaterialId());
        // Must be set before any file filter runs, since the filters copy ctx.currentRefs.
        ctx.currentRefs = refs;
        ctx.newMaterial(mf1Filter.getMaterialId());

        ENDF_Directory directory = mf1Filter.getDirectory();
        // The loop ends only when a filter advances the directory or a stop is requested.
        while (proceed && directory.hasMoreEntries()) {
            ENDF_FileFilter filter = getFileFilter(directory.getCurrentEntryMF());
            currentFilter = filter;
            filter.parse(ctx, directory);
        }
        currentFilter = null;
        // After a stop, MEND is not read, and the stream is left mid-material.
        if (proceed) {
            ctx.in.parseMEND();
        }
    }

    /**
     * Parses one section, the input holding only that section (as stored by a local base).
     * ctx.currentRefs must already give the datatype, dataset and material.
     */
    public void parseMFMT(int MF, int MT, ENDF_FilterContext ctx) throws IOException, FormatFilterOutputException, ENDF_Exception {
        // newMF is called first, because this path bypasses the directory that normally drives the
        // MF change.
        ctx.newMF(MF);
        getFileFilter(MF).parseMT(ctx, MT);
    }
}
