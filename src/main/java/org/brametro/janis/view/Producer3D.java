package org.brametro.janis.view;

import org.brametro.janis.data.DataVariableValues;
import org.brametro.janis.data.Variable;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.ValueRange;

/**
 * A producer rendering along an X and a Y axis, its values being a third axis (maps). It tells
 * which values each of its variables can take, and which one it prefers, for the fixed values of
 * the other variables.
 */
public interface Producer3D extends Producer {

    /**
     * Returns the values the variable v can take, the other variables being fixed as in
     * dataParams.
     */
    DataVariableValues getVariableAvailableValues(RenderingDataParameters dataParams, Variable v);

    /**
     * Returns the value of v to use by default, or null to leave v free.
     */
    AbstractValue getVariablePreferredValue(RenderingDataParameters dataParams, Variable v);

    /**
     * Returns the range of X values covered by the data for the given viewer and data parameters.
     */
    ValueRange getXRange(RenderingViewer3DParameters viewerParams, RenderingDataParameters dataParams)
        throws RenderingException;

    /**
     * Returns the range of Y values covered by the data for the given viewer and data parameters.
     */
    ValueRange getYRange(RenderingViewer3DParameters viewerParams, RenderingDataParameters dataParams)
        throws RenderingException;

    /**
     * @return the range of the values (the Z axis, shown by colors) the producer gives
     */
    ValueRange getZRange() throws RenderingException;
}
