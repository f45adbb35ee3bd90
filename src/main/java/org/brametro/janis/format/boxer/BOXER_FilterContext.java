package org.brametro.janis.format.boxer;

import org.brametro.janis.format.FormatFilterContext;
import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.boxer.data.BOXER_TableHeader;

/**
 * Per-parse state shared by the BOXER tape filter: input stream, current references and the start
 * position of the table being read.
 */
public class BOXER_FilterContext extends FormatFilterContext
{

    /**
     * Current BOXER input stream
     */
    public FormatInputStream in;

    /**
     * Current BOXER references, as {@link BOXER_Refs} instance
     */
    public BOXER_Refs currentBOXERRefs = new BOXER_Refs();

    // Private continuously updated information.
    private Position tableBeginPosition;

    @Override
    public Position getCurrentFormatStreamPosition()
    {
        return in.getCurrentPosition();
    }

    @Override
    public FormatRefs getCurrentFormatRefs()
    {
        return currentBOXERRefs;
    }

    /**
     * Memorize the current position of the input stream.
     * To be used when beginning a Table.
     */
    public void beginTable()
    {
        // Must be called before endTable, otherwise endTable builds a Location with a null begin
        // position.
        this.tableBeginPosition = in.getCurrentPosition();
    }

    /**
     * Notify to update references, according to the new Table.
     * 
     * @param header Just read BOXER Table header.
     */
    public void notifyTable(BOXER_TableHeader header)
    {
        // References are overwritten table by table, so after a failure they name the table that
        // was being read.
        currentBOXERRefs.setITYPE(header.getITYPE());
        currentBOXERRefs.setHLIBID(header.getHLIBID());
        currentBOXERRefs.setHDESCR(header.getHDESCR());

        // Special case : MAT and MT codes can be undefined (set to 0)

        currentBOXERRefs.setMAT(header.getMAT() == 0 ? null : Integer.valueOf(header.getMAT()));
        // A zero code becomes null so the references show it as undefined rather than as material
        // or reaction 0.
        currentBOXERRefs.setMT(header.getMT() == 0 ? null : Integer.valueOf(header.getMT()));
        currentBOXERRefs.setMAT1(header.getMAT1() == 0 ? null : Integer.valueOf(header.getMAT1()));
        currentBOXERRefs.setMT1(header.getMT1() == 0 ? null : Integer.valueOf(header.getMT1()));

        // The part label uses the raw header values, so undefined codes show as 0 here even though
        // the references hold null.
        if (notification != null)
            notification.newPart("Table (MAT" + header.getMAT() + ",MT" + header.getMT() + ")-(MAT" + header.getMAT1()
                    + ",MT" + header.getMT1() + ")");
    }

    /**
     * Just read the end of Table.
     * 
     * @return The start to end location of the Table
     */
    public Location endTable()
    {
        // Pairs with the position saved by beginTable; a second endTable without a new beginTable
        // reuses the old start.
        Position tableEndPosition = in.getCurrentPosition();
        return new Location(tableBeginPosition, tableEndPosition);
    }

}
