package org.brametro.janis.view;

import org.brametro.math.units.ValueRange;

/**
 * A producer rendering along an X and a Y axis, its values being a third axis (maps).
 */
public interface Producer3D extends Producer {

    ValueRange getXRange(RenderingViewer3DParameters viewerParams, RenderingDataParameters dataParams)
        throws RenderingException;

    ValueRange getYRange(RenderingViewer3DParameters viewerParams, RenderingDataParameters dataParams)
        throws RenderingException;

    /**
     * @return the range of the values (the Z axis, shown by colors) the producer gives
     */
    ValueRange getZRange() throws RenderingException;
}
