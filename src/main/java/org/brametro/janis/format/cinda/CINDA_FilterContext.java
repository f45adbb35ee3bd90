package org.brametro.janis.format.cinda;

import org.brametro.janis.format.FormatFilterContext;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.cinda.filters.CINDA_InputStream;

/**
 * Per-parse state shared by the CINDA filters: the input stream, the references of the line
 * being read and its location.
 */
public class CINDA_FilterContext extends FormatFilterContext
{
    /**
     * Current CINDA input stream
     */
    public CINDA_InputStream in;

    /**
     * References of the line being read
     */
    public CINDA_Refs currentCINDARefs = new CINDA_Refs();

    private Position lineBeginPosition;

    private Location lineLocation;

    @Override
    public Position getCurrentFormatStreamPosition()
    {
        // Null until a stream is set, so callers must allow for no position.
        return in == null ? null : in.getCurrentPosition();
    }

    @Override
    public FormatRefs getCurrentFormatRefs()
    {
        return currentCINDARefs;
    }

    /**
     * A line starts: its position is kept and the references of the previous line are cleared.
     */
    public void beginLine()
    {
        // The stream must be set; the position is taken before any character of the line is read.
        lineBeginPosition = in.getCurrentPosition();
        // Cleared so getLineLocation gives null until endLine.
        lineLocation = null;
        // Both references are reset, so a line that never calls parsingLine does not report the
        // previous line's block and sequence.
        currentCINDARefs.setBlockNumber(null);
        currentCINDARefs.setSequenceNumber(-1);
    }

    /**
     * Block and sequence numbers of the line, once read.
     * 
     * @param sequenceNumber -1 when the line has none
     */
    public void parsingLine(String blockNumber, int sequenceNumber)
    {
        currentCINDARefs.setBlockNumber(blockNumber);
        currentCINDARefs.setSequenceNumber(sequenceNumber);
    }

    /**
     * The line is read: its location covers the bytes of the line, without its terminator.
     */
    public void endLine()
    {
        // Must follow beginLine of the same line; otherwise the location starts at a stale
        // position.
        lineLocation = new Location(lineBeginPosition, in.getCurrentLine().length);
    }

    /**
     * @return the location of the last line read completely, <code>null</code> while a line is
     *         being read
     */
    public Location getLineLocation()
    {
        return lineLocation;
    }
}
