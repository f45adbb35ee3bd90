package org.brametro.janis.ui.viewer.mapviewer;

import org.brametro.janis.ui.UserInputException;
import org.brametro.janis.ui.ValueRangeUI;
import org.brametro.janis.view.map.MapPlottingPlotterParameters;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

/**
 * UI static methods for the map viewer: checks the ranges typed by the user.
 */
public class MapViewerUI {

    /**
     * Only static methods; no instance is ever built.
     */
    private MapViewerUI() {
    }

    /**
     * A null scale type counts as non-log, so negative bounds are allowed.
     */
    private static ValueRange rangeChanged(String minField, String minValueStr, String maxField, String maxValueStr,
                                           ScaleType scaleType, ValueRange currentRange) throws UserInputException {
        // A log scale forbids negative bounds; the new bounds must be in the unit of the current
        // range, when there is one.
        boolean allowNegatives = (scaleType == null) || !ScaleType.LOG_SCALE.equals(scaleType);
        // A null or empty current range imposes no unit, so the typed bounds may be in any unit.
        Unit expectedUnit = null;
        if (currentRange != null && !currentRange.isEmpty())
            expectedUnit = currentRange.getMin().getUnit();
        return ValueRangeUI.buildValueRange(minField, minValueStr, maxField, maxValueStr, allowNegatives, expectedUnit);
    }

    /** @return the X range typed by the user, checked against the X scale of the state */
    public static ValueRange xRangeChanged(MapViewerState state, String minValueStr, String maxValueStr)
        throws UserInputException {
        MapPlottingPlotterParameters params = state.getMapParameters();
        // "xmin" and "xmax" are the field names passed on with the typed text for the X bounds.
        return rangeChanged("xmin", minValueStr, "xmax", maxValueStr, params.getXScaleType(), params.getXRange());
    }

    /** @return the Y range typed by the user, checked against the Y scale of the state */
    public static ValueRange yRangeChanged(MapViewerState state, String minValueStr, String maxValueStr)
        throws UserInputException {
        MapPlottingPlotterParameters params = state.getMapParameters();
        return rangeChanged("ymin", minValueStr, "ymax", maxValueStr, params.getYScaleType(), params.getYRange());
    }
}
