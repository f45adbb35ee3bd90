package org.brametro.janis.format.nubase;

import org.brametro.janis.format.FormatFilterContext;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.nubase.filters.NUBASE_InputStream;

/**
 * Per-parse state shared by the NUBASE filters: the input stream and the references of the line
 * being read.
 */
public class NUBASE_FilterContext extends FormatFilterContext {

    /**
     * Current NUBASE input stream
     */
    public NUBASE_InputStream in;

    /**
     * Current NUBASE references (A, Z, state)
     */
    public NUBASE_Refs currentNUBASERefs = new NUBASE_Refs();

    @Override
    public Position getCurrentFormatStreamPosition() {
        // null until a stream is set in the context.
        return in == null ? null : in.getCurrentPosition();
    }

    @Override
    public FormatRefs getCurrentFormatRefs() {
        // Returns the live object, not a copy; use clone() to keep the current values.
        return currentNUBASERefs;
    }
}
