/*
 * Holds the variables a viewer puts on its X and Y axes, both null at start and copied from
 * another instance by the copy constructor that newInstance uses. Equality and hash follow both
 * variables, a null one included, so swapping X and Y gives unequal parameters.
 */
package org.brametro.janis.view;

import org.brametro.janis.data.Variable;

/**
 * Parameters of a viewer showing its data along an X and a Y axis: the variables on those axes.
 */
public class RenderingViewer3DParameters extends RenderingViewerParameters {

    public static final long serialVersionUID = 5350643909130537284L;

    private Variable xVariable;
    private Variable yVariable;

    public RenderingViewer3DParameters() {
        super();
        xVariable = null;
        yVariable = null;
    }

    public RenderingViewer3DParameters(RenderingViewer3DParameters toCopy) {
        super(toCopy);
        xVariable = toCopy.xVariable;
        // Only references are copied: the copy and the original point to the same Variable
        // objects.
        yVariable = toCopy.yVariable;
    }

    @Override
    public RenderingViewerParameters newInstance() {
        return new RenderingViewer3DParameters(this);
    }

    public Variable getXVariable() {
        return xVariable;
    }

    public Variable getYVariable() {
        return yVariable;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RenderingViewer3DParameters)) return false;
        RenderingViewer3DParameters other = (RenderingViewer3DParameters) o;
        // Each axis matches when both sides are null or both are equal; the base equals only
        // checks the type, so it is not called.
        return ((xVariable == null) ? other.xVariable == null : xVariable.equals(other.xVariable))
            && ((yVariable == null) ? other.yVariable == null : yVariable.equals(other.yVariable));
    }

    @Override
    public int hashCode() {
        int result = 37 * super.hashCode() + ((xVariable == null) ? 0 : xVariable.hashCode());
        // With both variables null: 37 * 17 + 0 = 629, then 37 * 629 + 0 = 23273.
        return 37 * result + ((yVariable == null) ? 0 : yVariable.hashCode());
    }

    @Override
    public String toString() {
        return "xVariable=" + xVariable + " yVariable=" + yVariable;
    }
}
