package org.brametro.janis.format.cinda.filters;

import java.io.IOException;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.cinda.CINDA_Exception;
import org.brametro.janis.format.cinda.CINDA_FilterContext;
import org.brametro.janis.format.cinda.data.CINDA_Line;

/**
 * Reads a CINDA exchange file line by line: empty lines, the prolog line and comment lines are
 * skipped, each other line is parsed and passed to the output. A bad line is reported and the
 * reading goes on with the next one.
 */
public class CINDA_FileFilter
{
    private final CINDA_LineFilter lineFilter = new CINDA_LineFilter();

    /**
     * Cleared by stopImport; checked before each line.
     */
    private volatile boolean proceed = true;

    public void stopImport()
    {
        proceed = false;
    }

    /**
     * @throws CINDA_Exception when the file has lines to read but none of them is a CINDA line:
     *             it is not a CINDA file
     */
    public void parseFile(CINDA_FilterContext ctx) throws IOException, FormatFilterOutputException, CINDA_Exception
    {
        // The flag is reset on every call, so a stop requested before parseFile starts has no
        // effect.
        proceed = true;
        int nbLinesTried = 0;
        int nbLinesRead = 0;
        while (proceed && !ctx.in.isEOF())
        {
            // isEmptyLine must come before isCommentLine, which reads byte 0 and would fail on a
            // zero-length line.
            if (!ctx.in.isEmptyLine() && !ctx.in.isCindaPrologLine() && !ctx.in.isCommentLine())
            {
                nbLinesTried++;
                try
                {
                    final CINDA_Line line = lineFilter.parseLine(ctx);
                    // A new AbsoluteRefs is built for each line, so the material id set below goes
                    // onto this line's object and not onto ctx.currentRefs.
                    final AbsoluteRefs refs = ctx.currentRefs == null ? new AbsoluteRefs() : new AbsoluteRefs(ctx.currentRefs);
                    if (line.getMaterialId() != null)
                    {
                        refs.setMaterialId(line.getMaterialId());
                        ctx.newMaterial(line.getMaterialId());
                    }
                    ctx.output.put(refs, line, ctx.currentCINDARefs.clone(), ctx.getLineLocation());
                    // A line is counted only once the output has accepted it.
                    // FormatFilterOutputException and IOException are not caught and end the whole
                    // parse.
                    nbLinesRead++;
                }
                catch (CINDA_Exception e)
                {
                    ctx.exception(e);
                }
                catch (NumberFormatException e)
                {
                    ctx.exception(new CINDA_Exception("Bad number", e.getMessage(), e));
                }
            }
            // This runs after a failed line too, so the loop always moves on.
            ctx.in.readNextLine();
        }
        // A file holding only empty, prolog and comment lines tries no line at all and passes this
        // check.
        if (nbLinesTried > 0 && nbLinesRead == 0)
        {
            throw new CINDA_Exception("Not a CINDA file : no line could be read", nbLinesTried + " line(s) rejected");
        }
    }
}
