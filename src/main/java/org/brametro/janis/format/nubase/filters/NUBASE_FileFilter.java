/*
 * Reads a NUBASE text file line by line and stores each data line in the context output. The first
 * line picks the column layout once: if it starts with "# Nubase", the 2020 parser is used,
 * otherwise the older one. Z, A and the BitSet of isomeric states already seen are carried from
 * line to line, so the parsers can tell apart repeated states of the same nuclide. A failure on
 * one line is reported to the context and reading goes on, while stopImport can end the loop
 * between lines.
 */
package org.brametro.janis.format.nubase.filters;

import java.io.IOException;
import java.util.BitSet;

import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.nubase.NUBASE_Exception;
import org.brametro.janis.format.nubase.NUBASE_FilterContext;
import org.brametro.janis.format.nubase.data.NubaseLine;

/**
 * Parser for NUBASE file
 *
 */
public class NUBASE_FileFilter
{
    /**
     * Indicates NUBASE parsing has to be stopped
     */
    private volatile boolean proceed;

    /**
     * Stops parsing
     */
    public void stopImport()
    {
        // The loop reads this flag only before each new line, so the line being parsed is still
        // finished and stored.
        proceed = false;
    }

    /**
     * Parse flat NUBASE file and store result in the output of the context
     * 
     * @param ctx
     *            The {@link NUBASE_FilterContext} containing the needed context information like the
     *            output
     * @throws FormatFilterOutputException
     * @throws IOException
     * @throws NUBASE_Exception
     */
    public void parse(final NUBASE_FilterContext ctx)
            throws FormatFilterOutputException, IOException, NUBASE_Exception
    {
        // Reset here so that an instance stopped earlier can parse again.
        proceed = true;

        ctx.currentRefs.setDatatypeId(DataTypeId.NUCLEAR_PROPERTIES);
        ctx.currentRefs.setCategoryId(CategoryId.BASIC);

        Position posBeginLine = ctx.in.getCurrentPosition();
        String line = ctx.in.readLine();
        Position posEndLine = ctx.in.getCurrentPosition();
        Location lineLocation = new Location(posBeginLine, posEndLine);

        // On empty input, line is null, this is false and the loop body never runs.
        boolean nubase2020 = line != null && line.startsWith("# Nubase");

        int previousZ = -1;
        int previousA = -1;
        BitSet previousStates = new BitSet();
        while (line != null && proceed)
        {

            try
            {
                NubaseLine  nubaseLine = nubase2020?
                        NUBASE_Parser2020.parseLine(ctx, line, previousZ, previousA, previousStates):
                        NUBASE_ParserPre2020.parseLine(ctx, line, previousZ, previousA, previousStates);
                // Null means a comment line, so nothing is stored and previous Z/A stay as they
                // were.
                if (nubaseLine != null)
                {

                    AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
                    refs.setMaterialId(nubaseLine.getMaterialId());
                    refs.setDatablockId(MaterialDatablockId.NUBASE_INFO);

                    ctx.output.put(refs, nubaseLine, ctx.currentNUBASERefs, lineLocation);

                    ctx.newMaterial(nubaseLine.getMaterialId());

                    int[] previousZAState = nubaseLine.getZAState();
                    previousZ = previousZAState[0];
                    previousA = previousZAState[1];
                }
            }
            catch (NUBASE_Exception e)
            {
                // The error is handed to the context instead of being rethrown, so one bad line
                // does not end the import.
                ctx.exception(e);
            }

            // The position is read before and after the line, so the Location spans exactly the
            // line that is parsed next.
            posBeginLine = ctx.in.getCurrentPosition();
            line = ctx.in.readLine();
            posEndLine = ctx.in.getCurrentPosition();
            lineLocation = new Location(posBeginLine, posEndLine);
        }
    }
}
