/*
 * Declares the one entry point shared by the per-MF parsers: a subclass reads one MT section from
 * the context's input and reports its result through that same context.
 */
package org.brametro.janis.format.errorr.filters;

import java.io.IOException;

import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.errorr.ERRORR_Exception;
import org.brametro.janis.format.errorr.ERRORR_FilterContext;

public abstract class ERRORR_FileFilter {

    public abstract void parseMT(final ERRORR_FilterContext fc, final int MT)
            throws FormatFilterOutputException, ERRORR_Exception,
            ENDF_Exception, IOException;

}
