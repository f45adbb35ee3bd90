/*
 * Pairs of X and Y axis choices for the decay path viewer: three named presets, and the label
 * Custom for any other pair. Items round-trip through a comma-separated code. getCode writes the
 * two enum names, and valueOf parses them back through get, which returns the preset object
 * whenever the pair matches one. Equality and hashing use only the two axes, never the label.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import lombok.val;

public class DecayPathAxesItem
{
    public static final DecayPathAxesItem availables[] = { //
            new DecayPathAxesItem("Chart", DecayPathAxisChoice.N_INC, DecayPathAxisChoice.Z_DEC), //
            new DecayPathAxesItem("ZA", DecayPathAxisChoice.A_INC, DecayPathAxisChoice.Z_DEC),//
            new DecayPathAxesItem("Compact", DecayPathAxisChoice.N_MINUS_Z_DEC, DecayPathAxisChoice.Z_DEC),//
    };

    /**
     * Builds the candidate first so the preset search can reuse equals. For example, N_INC with
     * Z_DEC returns the Chart preset itself, while Z_INC with N_INC returns the new Custom item.
     */
    public static DecayPathAxesItem get(DecayPathAxisChoice xAxis, DecayPathAxisChoice yAxis)
    {
        val result = new DecayPathAxesItem("Custom", xAxis, yAxis);
        for (val item : availables)
        {
            if (item.equals(result))
                return item;
        }
        return result;
    }

    private final String label;
    private final DecayPathAxisChoice xAxis, yAxis;

    public DecayPathAxesItem(String label, DecayPathAxisChoice xAxis, DecayPathAxisChoice yAxis)
    {
        this.label = label;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof DecayPathAxesItem))
            return false;
        DecayPathAxesItem other = (DecayPathAxesItem) obj;
        // Enum constants compare by identity. The label is ignored, so a Custom item with a
        // preset's axes equals that preset.
        return this.xAxis == other.xAxis && this.yAxis == other.yAxis;
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal items always get equal hash codes.
        return 31 * xAxis.hashCode() + 7 * yAxis.hashCode();
    }

    public String getLabel()
    {
        return label;
    }

    public DecayPathAxisChoice getXAxis()
    {
        return xAxis;
    }

    public DecayPathAxisChoice getYAxis()
    {
        return yAxis;
    }

    public String getCode()
    {
        return xAxis.name() + ',' + yAxis.name();
    }

    /**
     * Expects exactly two tokens: "A_INC,Z_DEC" gives the ZA preset. A wrong token count throws
     * here, and an unknown name throws IllegalArgumentException from the enum's valueOf.
     */
    public static DecayPathAxesItem valueOf(String str)
    {
        val tokens = str.split(",");
        if (tokens.length != 2)
            throw new IllegalArgumentException("Unexpected coded DecayPathAxisItem : [" + str + "]");
        val xAxis = DecayPathAxisChoice.valueOf(tokens[0]);
        val yAxis = DecayPathAxisChoice.valueOf(tokens[1]);
        return get(xAxis, yAxis);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(label);
        sb.append(" (X=");
        switch (xAxis)
        {
        case Z_INC:
            sb.append('Z');
            break;
        case Z_DEC:
            sb.append("-Z");
            break;
        case N_INC:
            sb.append('N');
            break;
        case N_DEC:
            sb.append("-N");
            break;
        case A_INC:
            sb.append('A');
            break;
        case A_DEC:
            sb.append("-A");
            break;
        case N_MINUS_Z_INC:
            sb.append("N-Z");
            break;
        case N_MINUS_Z_DEC:
            sb.append("Z-N");
            break;
        default:
            sb.append('[').append(xAxis).append(']');
            break;
        }
        sb.append(", Y=");

        // The Y text reverses the X signs. Z_DEC prints Z here but -Z on X, and N_MINUS_Z_INC
        // prints Z-N here but N-Z on X.
        switch (yAxis)
        {
        case Z_INC:
            sb.append("-Z");
            break;
        case Z_DEC:
            sb.append('Z');
            break;
        case N_INC:
            sb.append("-N");
            break;
        case N_DEC:
            sb.append('N');
            break;
        case A_INC:
            sb.append("-A");
            break;
        case A_DEC:
            sb.append('A');
            break;
        case N_MINUS_Z_INC:
            sb.append("Z-N");
            break;
        case N_MINUS_Z_DEC:
            sb.append("N-Z");
            break;
        default:
            sb.append('[').append(xAxis).append(']');
            break;
        }
        sb.append(" )");
        return sb.toString();
    }
}
