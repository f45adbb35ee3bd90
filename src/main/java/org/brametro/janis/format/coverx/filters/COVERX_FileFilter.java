package org.brametro.janis.format.coverx.filters;

import java.io.IOException;

import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.coverx.COVERX_Exception;
import org.brametro.janis.format.coverx.COVERX_FilterContext;
import org.brametro.janis.format.coverx.data.COVERX_FileControlBlock;
import org.brametro.janis.format.coverx.data.COVERX_Header;
import org.brametro.janis.format.coverx.data.COVERX_MatMtControl;

/**
 * Parses a whole COVERX file: the header blocks (0V to 5D), then the cross sections and standard
 * deviations (6D) of each MAT/MT pair of the 5D block, then the covariance matrices (7D to 9D),
 * as many as the 1D block announces.
 */
public class COVERX_FileFilter {

    /**
     * Volatile, so a stopImport call from another thread is seen by the parsing loops.
     */
    private volatile boolean proceed;

    public void stopImport() {
        this.proceed = false;
    }

    public void parseFile(final COVERX_FilterContext ctx) throws COVERX_Exception, FormatFilterOutputException, IOException {
        // Reset on each call, so a stop requested before parsing starts has no effect.
        this.proceed = true;
        // The header is parsed first, because its counts drive both loops below.
        final COVERX_Header header = COVERX_HeaderFilter.parseHeader(ctx);
        final COVERX_FileControlBlock control = header.getFileControlBlock();
        final int nbGroups = control.getNbGroups();
        ctx.newPart("Cross sections");
        for (final COVERX_MatMtControl.Entry entry : header.getMatMtControl().getEntries()) {
            // Checked before each pair; on stop no matrices are read, and the parts already output
            // stay.
            if (!proceed) {
                return;
            }
            COVERX_CrossSectionFilter.parseCrossSection(ctx, nbGroups, control.getDataType(), entry.getScaleMat(),
                    entry.getScaleMt(), entry.getWeightingOption());
        }
        ctx.newPart("Matrices");
        // Stop is also checked before each matrix; a count of zero or less reads no matrix.
        for (int i = 0; i < control.getNbMatrices() && proceed; i++) {
            COVERX_MatrixFilter.parseMatrix(ctx, nbGroups, control.getDataType());
        }
    }
}
