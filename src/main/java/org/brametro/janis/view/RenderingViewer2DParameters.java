/*
 * Holds the one variable a viewer puts on its X axis, null until set, and copied through
 * newInstance so each copy can change it on its own; equality and hash follow that variable, null
 * included.
 */
package org.brametro.janis.view;

import org.brametro.janis.data.Variable;

/**
 * Parameters of a viewer showing its data along one X axis: the variable on that axis.
 */
public class RenderingViewer2DParameters extends RenderingViewerParameters {

    public static final long serialVersionUID = 5350643909130537284L;

    private Variable xVariable;

    public RenderingViewer2DParameters() {
        super();
        // Null means no X variable is chosen yet; equals and hashCode treat it as a value of its
        // own.
        xVariable = null;
    }

    public RenderingViewer2DParameters(RenderingViewer2DParameters toCopy) {
        super(toCopy);
        xVariable = toCopy.xVariable;
    }

    @Override
    public RenderingViewerParameters newInstance() {
        return new RenderingViewer2DParameters(this);
    }

    public Variable getXVariable() {
        return xVariable;
    }

    public void setXVariable(Variable newXVariable) {
        xVariable = newXVariable;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RenderingViewer2DParameters)) return false;
        RenderingViewer2DParameters other = (RenderingViewer2DParameters) o;
        return (xVariable == null) ? other.xVariable == null : xVariable.equals(other.xVariable);
    }

    @Override
    public int hashCode() {
        // The base hash is 17, so with no X variable this gives 37 * 17 + 0 = 629.
        return 37 * super.hashCode() + ((xVariable == null) ? 0 : xVariable.hashCode());
    }

    @Override
    public String toString() {
        return "xVariable=" + xVariable;
    }
}
