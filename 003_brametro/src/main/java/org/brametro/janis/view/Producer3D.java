package org.brametro.janis.view;

import org.brametro.math.units.ValueRange;

/**
 * A producer rendering along an X and a Y axis (maps).
 */
public interface Producer3D extends Producer {

    ValueRange getXRange(RenderingViewer3DParameters viewerParams, RenderingDataParameters dataParams)
        throws RenderingException;

    ValueRange getYRange(RenderingViewer3DParameters viewerParams, RenderingDataParameters dataParams)
        throws RenderingException;
}
