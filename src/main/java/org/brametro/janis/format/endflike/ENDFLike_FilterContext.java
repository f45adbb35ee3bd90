package org.brametro.janis.format.endflike;

import org.brametro.janis.format.FormatFilterContext;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.Position;

/**
 * State shared by the filters of an ENDF-like format during one parse: the input stream and the
 * position where the section being read began. Subclasses keep their own format references up to
 * date through updateFormatRefs.
 */
public abstract class ENDFLike_FilterContext extends FormatFilterContext {

    /**
     * Must be set before parsing starts, because every position method reads from it.
     */
    public ENDFLike_InputStream in;

    private Position sectionBeginPosition;

    @Override
    public Position getCurrentFormatStreamPosition() {
        return in.getCurrentPosition();
    }

    /**
     * A new material begins, whose ZA will only be known once its first section is read.
     */
    public void newMaterialZAUnknown() {
        if (notification != null) {
            notification.newMaterialZAUnknown();
        }
    }

    /**
     * A new section begins at the current position of the stream; endMT gives its location.
     */
    public void beginMT(int MF, int MT) {
        // The references are updated first, so anything reported from here on already names this
        // MF and MT.
        updateFormatRefs(MF, MT);
        sectionBeginPosition = in.getCurrentPosition();
        if (notification != null) {
            notification.newPart("MF" + MF + "/MT" + MT);
        }
    }

    /**
     * @return the location of the section from beginMT up to the current position
     */
    public Location endMT() {
        // Requires an earlier beginMT; without one, the start is unset or belongs to an earlier
        // section.
        return new Location(sectionBeginPosition, in.getCurrentPosition());
    }

    /**
     * Sets the MF and MT of the section being read in the format references.
     */
    protected abstract void updateFormatRefs(int MF, int MT);
}
