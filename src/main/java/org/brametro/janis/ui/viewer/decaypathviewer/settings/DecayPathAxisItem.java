/*
 * Single-axis choices for the X and Y directions of the decay path viewer. They are kept in two
 * lists that hold the same eight choices in the same order, worded for horizontal or vertical
 * direction. Lookups map an axis choice to its list entry, and canBeUsedOnOtherAxis decides
 * whether two items may be paired, refusing the same quantity on both axes. Equality and hashing
 * use only the axis choice.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import lombok.val;

public class DecayPathAxisItem
{
    public static final DecayPathAxisItem availablesAxisX[] = { //
            new DecayPathAxisItem("Z from left to right", DecayPathAxisChoice.Z_INC), //
            new DecayPathAxisItem("Z from right to left", DecayPathAxisChoice.Z_DEC), //
            new DecayPathAxisItem("N from left to right", DecayPathAxisChoice.N_INC), //
            new DecayPathAxisItem("N from right to left", DecayPathAxisChoice.N_DEC), //
            new DecayPathAxisItem("A=N+Z from left to right", DecayPathAxisChoice.A_INC),//
            new DecayPathAxisItem("A=N+Z from right to left", DecayPathAxisChoice.A_DEC),//
            new DecayPathAxisItem("N-Z=A-2Z from left to right", DecayPathAxisChoice.N_MINUS_Z_INC),//
            new DecayPathAxisItem("N-Z=A-2Z from right to left", DecayPathAxisChoice.N_MINUS_Z_DEC),//
    };

    public static final DecayPathAxisItem availablesAxisY[] = { //
            new DecayPathAxisItem("Z from top to bottom", DecayPathAxisChoice.Z_INC), //
            new DecayPathAxisItem("Z from bottom to top", DecayPathAxisChoice.Z_DEC), //
            new DecayPathAxisItem("N from top to bottom", DecayPathAxisChoice.N_INC), //
            new DecayPathAxisItem("N from bottom to top", DecayPathAxisChoice.N_DEC), //
            new DecayPathAxisItem("A=N+Z from top to bottom", DecayPathAxisChoice.A_INC),//
            new DecayPathAxisItem("A=N+Z from bottom to top", DecayPathAxisChoice.A_DEC),//
            new DecayPathAxisItem("N-Z=A-2Z from top to bottom", DecayPathAxisChoice.N_MINUS_Z_INC),//
            new DecayPathAxisItem("N-Z=A-2Z from bottom to top", DecayPathAxisChoice.N_MINUS_Z_DEC),//
    };

    /**
     * Returns the shared list instance when the choice is found. Any other choice gets a new item
     * whose label is the choice's text in brackets.
     */
    public static DecayPathAxisItem getItemForXAxis(DecayPathAxisChoice axis)
    {
        for (val item : availablesAxisX)
            if (item.axis.equals(axis))
                return item;
        return new DecayPathAxisItem("[" + axis + "]", axis);
    }

    /**
     * Same lookup as getItemForXAxis but against the Y list, so one choice gets different wording:
     * Z_INC reads top to bottom here instead of left to right.
     */
    public static DecayPathAxisItem getItemForYAxis(DecayPathAxisChoice axis)
    {
        for (val item : availablesAxisY)
            if (item.axis.equals(axis))
                return item;
        return new DecayPathAxisItem("[" + axis + "]", axis);
    }

    private final String label;
    private final DecayPathAxisChoice axis;

    private DecayPathAxisItem(String label, DecayPathAxisChoice axis)
    {
        this.label = label;
        this.axis = axis;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof DecayPathAxisItem))
            return false;
        DecayPathAxisItem other = (DecayPathAxisItem) obj;
        // The label is ignored, so an X item and a Y item with the same choice are equal even
        // though their labels differ.
        return axis == other.axis;
    }

    @Override
    public int hashCode()
    {
        return axis.hashCode();
    }

    public String getLabel()
    {
        return label;
    }

    public DecayPathAxisChoice getAxis()
    {
        return axis;
    }

    @Override
    public String toString()
    {
        return label;
    }

    /**
     * Each case accepts the other item unless it uses the same quantity in either direction. Z_INC
     * against Z_DEC or Z_INC is refused, because Z would fill both axes, while Z_INC against N_DEC
     * or A_INC is allowed. Only identical quantities are refused, so A paired with N-Z passes.
     */
    public boolean canBeUsedOnOtherAxis(DecayPathAxisItem otherAxisItem)
    {
        switch (axis)
        {
        case Z_INC:
        case Z_DEC:
            return otherAxisItem.axis != DecayPathAxisChoice.Z_INC && otherAxisItem.axis != DecayPathAxisChoice.Z_DEC;
        case N_INC:
        case N_DEC:
            return otherAxisItem.axis != DecayPathAxisChoice.N_INC && otherAxisItem.axis != DecayPathAxisChoice.N_DEC;
        case A_INC:
        case A_DEC:
            return otherAxisItem.axis != DecayPathAxisChoice.A_INC && otherAxisItem.axis != DecayPathAxisChoice.A_DEC;
        case N_MINUS_Z_INC:
        case N_MINUS_Z_DEC:
            return otherAxisItem.axis != DecayPathAxisChoice.N_MINUS_Z_INC
                    && otherAxisItem.axis != DecayPathAxisChoice.N_MINUS_Z_DEC;
        default:
            throw new IllegalArgumentException("Unexpected axis item : " + otherAxisItem.axis);
        }
    }

}
