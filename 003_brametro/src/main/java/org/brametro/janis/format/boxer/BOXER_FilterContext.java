/*
 * Holds the state of one BOXER parse: the input stream, the references of the table being read,
 * and the position where that table began. For each table the calls go beginTable, notifyTable,
 * endTable. endTable pairs the position saved by beginTable with the current one, so calling it
 * before any beginTable passes a null start to Location.
 */
package org.brametro.janis.format.boxer;

import org.brametro.janis.format.FormatFilterContext;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.boxer.data.BOXER_TableHeader;
import org.brametro.janis.format.boxer.filters.BOXER_InputStream;

public class BOXER_FilterContext extends FormatFilterContext {

    /**
     * Must be assigned before any position method or table method is called, since they read it
     * directly.
     */
    public BOXER_InputStream in;
    /**
     * Current BOXER data references.
     */
    public BOXER_Refs currentBOXERRefs = new BOXER_Refs();

    // position of the beginning of the current table in the BOXER file
    private Position tableBeginPosition;
    @Override
    public Position getCurrentFormatStreamPosition() {
        return in.getCurrentPosition();
    }

    @Override
    public FormatRefs getCurrentFormatRefs() {
        return currentBOXERRefs;
    }

    public void beginTable() { 
        tableBeginPosition = in.getCurrentPosition();
    }
   
    public void notifyTable(BOXER_TableHeader header) {
        currentBOXERRefs.setITYPE(header.getITYPE());
        currentBOXERRefs.setHLIBID(header.getHLIBID());
        currentBOXERRefs.setHDESCR(header.getHDESCR());
        // A zero MAT, MT, MAT1 or MT1 is stored as null, so it drops out of the references'
        // toString, while the notification text below still shows the raw value; for example MAT1
        // = 0 appears there as "(MAT0,...".
        currentBOXERRefs.setMAT(header.getMAT() == 0 ? null : header.getMAT());
        currentBOXERRefs.setMT(header.getMT() == 0 ? null : header.getMT());
        currentBOXERRefs.setMAT1(header.getMAT1() == 0 ? null : header.getMAT1());
        currentBOXERRefs.setMT1(header.getMT1() == 0 ? null : header.getMT1());
        if (notification != null) {
            notification.newPart("Table (MAT" + header.getMAT() + ",MT" + header.getMT()
            + ")-(MAT" + header.getMAT1() + ",MT" + header.getMT1() + ")");
        }

    }

    public Location endTable() {
        Position tableEndPosition = in.getCurrentPosition();
        return new Location(tableBeginPosition, tableEndPosition);
    }
}
