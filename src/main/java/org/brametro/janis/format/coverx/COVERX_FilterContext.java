package org.brametro.janis.format.coverx;

import org.brametro.janis.format.FormatFilterContext;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.coverx.filters.COVERX_InputStream;

/**
 * Per-parse state shared by the COVERX filters: input stream, current references and the start
 * position of the set of blocks being read.
 */
public class COVERX_FilterContext extends FormatFilterContext {

    public COVERX_InputStream in;

    /**
     * Each new context starts with empty references.
     */
    public COVERX_Refs currentCOVERXRefs = new COVERX_Refs();

    private Position blocksBeginPosition;

    @Override
    public Position getCurrentFormatStreamPosition() {
        return in.getCurrentPosition();
    }

    @Override
    public FormatRefs getCurrentFormatRefs() {
        return currentCOVERXRefs;
    }

    /**
     * Tells the notification, if any, that a new part of the file is read.
     */
    public void newPart(String label) {
        // The notification is null when none was given, so the label is then dropped.
        if (notification != null) {
            notification.newPart(label);
        }
    }

    /**
     * Memorizes the current position of the stream, at the beginning of a set of blocks.
     */
    public void beginBlocks() {
        this.blocksBeginPosition = in.getCurrentPosition();
    }

    /**
     * @return the location of the set of blocks, from beginBlocks to the current position
     */
    public Location endBlocks() {
        // beginBlocks must be called first; otherwise the location starts at null.
        return new Location(blocksBeginPosition, in.getCurrentPosition());
    }
}
