package org.brametro.janis.format.nubase.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A field of a NUBASE line, kept as written (trimmed). Numbers followed by '#' are values
 * derived from systematic trends rather than measured.
 */
public abstract class NubaseField implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private final String nubaseString;

    protected NubaseField(String nubaseString) {
        // null becomes "", so the text is never null.
        this.nubaseString = nubaseString == null ? "" : nubaseString.trim();
    }

    /**
     * @return the field as written in the NUBASE file, trimmed ("" when blank)
     */
    public String getNubaseString() {
        return nubaseString;
    }

    public boolean isEmpty() {
        return nubaseString.length() == 0;
    }

    /**
     * @return <code>true</code> when the value is marked '#' (systematic trends)
     */
    public boolean isSystematicTrends() {
        // A '#' anywhere counts, e.g. "300#".
        return nubaseString.indexOf('#') >= 0;
    }

    /**
     * The number of the field, '#' marks removed; <code>null</code> when the field holds no
     * number.
     */
    protected BigDecimal parseNumber() {
        // Only '#' is removed: "12.5#" gives 12.5, but "<5" or "non-exist" gives null.
        String s = nubaseString.replace("#", "").trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // The class must match exactly, so a half-life "5" never equals its uncertainty "5";
        // hashCode uses the same text.
        return obj != null && obj.getClass() == getClass() && nubaseString.equals(((NubaseField) obj).nubaseString);
    }

    @Override
    public int hashCode() {
        return nubaseString.hashCode();
    }

    @Override
    public String toString() {
        return nubaseString;
    }
}
