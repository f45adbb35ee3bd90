package org.brametro.janis.view;

import org.brametro.math.units.ValueRange;

/**
 * A producer rendering along one X axis (plots and tables).
 */
public interface Producer2D extends Producer {

    /**
     * Returns the range of X values covered by the data for the given viewer and data parameters.
     */
    ValueRange getXRange(RenderingViewer2DParameters viewerParams, RenderingDataParameters dataParams)
        throws RenderingException;
}
