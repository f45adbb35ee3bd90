package org.brametro.janis.format.coverx.data;

import java.io.Serializable;

/**
 * Content of the 2D block of a COVERX file: the description text, six words of six characters a
 * line.
 */
public class COVERX_FileDescription implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Description of a file without 2D block.
     */
    public static final COVERX_FileDescription EMPTY = new COVERX_FileDescription(new String[0], false);

    /**
     * Kept as passed; getLines returns this same array.
     */
    private final String[] lines;
    private final boolean scaleVariant;

    /**
     * @param lines the description lines
     * @param scaleVariant true if the file is written the SCALE way (no '*' after the 2D marker),
     *            where material ids may take 7 digits in 6 digit fields
     */
    public COVERX_FileDescription(String[] lines, boolean scaleVariant) {
        this.lines = lines;
        this.scaleVariant = scaleVariant;
    }

    public String[] getLines() {
        return lines;
    }

    public boolean isSCALEVariantDetected() {
        return scaleVariant;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            // A separator is added only once sb holds text, so leading empty lines vanish: ["",
            // "a"] gives "a".
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
        return sb.toString();
    }
}
