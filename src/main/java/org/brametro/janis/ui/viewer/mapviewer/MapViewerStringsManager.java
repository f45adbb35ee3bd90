/*
 * Builds the automatic texts of a map viewer by filling templates with the names, symbols and
 * units of the X and Y axes and the Z dimension. init must set those before any text is asked for;
 * a field still null turns its tokens into empty strings. The title leaves both axis unit tokens
 * empty. Each axis label fills only its own unit, and falls back to the dimension's unit when no
 * axis unit is given. A separate method builds the color legend labels from a graduation.
 */
package org.brametro.janis.ui.viewer.mapviewer;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;

import org.brametro.janis.data.PhysDimension;
import org.brametro.janis.ui.viewer.ViewerState;
import org.brametro.janis.ui.viewer.common.settings.TextSettings;
import org.brametro.janis.ui.viewer.plotter.PlotterStringsManager;
import org.brametro.janis.view.map.MapPlotAxis;
import org.brametro.janis.view.plot.Graduation;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;

/**
 * Texts of a map viewer. Templates may hold, besides the parts common to the data, the tokens
 * &lt;x_name&gt;, &lt;x_symbol&gt;, &lt;x_unit&gt;, &lt;y_name&gt;, &lt;y_symbol&gt;, &lt;y_unit&gt;, &lt;z_name&gt;,
 * &lt;z_symbol&gt; and &lt;z_unit&gt; (names and symbols of the axes, units shown).
 */
public class MapViewerStringsManager extends PlotterStringsManager {

    public static final long serialVersionUID = 5350643909130537284L;

    private MapPlotAxis xAxis;
    private PhysDimension xDimension;
    private MapPlotAxis yAxis;
    private PhysDimension yDimension;
    private PhysDimension zDimension;

    public MapViewerStringsManager(ViewerState viewerState) {
        super(viewerState);
    }

    /**
     * Replaces all five fields together; a null argument later gives empty text for its tokens.
     */
    public void init(MapPlotAxis xAxis, PhysDimension xDimension, MapPlotAxis yAxis, PhysDimension yDimension,
                     PhysDimension zDimension) {
        this.xAxis = xAxis;
        this.xDimension = xDimension;
        this.yAxis = yAxis;
        this.yDimension = yDimension;
        this.zDimension = zDimension;
    }

    private String expandTemplateMap(TextSettings textSettings, Unit xAxisUnit, Unit yAxisUnit) {
        // The parts common to the data are expanded first, then each map token in turn, on the
        // automatic template only.
        String result = expandTemplateCommonRefsPart(textSettings.getAutomaticTemplate());
        result = expandTemplate(result, "x_name", xAxis != null ? xAxis.getLongString() : "");
        result = expandTemplate(result, "x_symbol", xAxis != null ? xAxis.getShortString() : "");
        result = expandTemplate(result, "x_unit", xAxisUnit != null ? xAxisUnit.getSymbol() : "");
        result = expandTemplate(result, "y_name", yAxis != null ? yAxis.getLongString() : "");
        result = expandTemplate(result, "y_symbol", yAxis != null ? yAxis.getShortString() : "");
        result = expandTemplate(result, "y_unit", yAxisUnit != null ? yAxisUnit.getSymbol() : "");
        result = expandTemplate(result, "z_name", zDimension != null ? zDimension.getName() : "");
        result = expandTemplate(result, "z_symbol", zDimension != null ? zDimension.getSymbol() : "");
        // Unlike x_unit and y_unit, z_unit always comes from the Z dimension's own unit, not from
        // a unit passed in.
        result = expandTemplate(result, "z_unit", zDimension != null ? zDimension.getUnit().getSymbol() : "");
        // Trimming removes the spaces that empty tokens can leave at the ends, for example when
        // the title's unit tokens are blank.
        return result.trim();
    }

    @Override
    public String getAutomaticTitle(TextSettings textSettings) {
        // Both units are null, so x_unit and y_unit expand to empty strings in a title.
        return expandTemplateMap(textSettings, null, null);
    }

    @Override
    public String getAutomaticXAxisLabel(TextSettings textSettings, Unit xAxisUnit) {
        // The X unit given wins; without it, the X dimension's unit is used. The Y unit is passed
        // as null, so y_unit stays empty in an X label.
        return expandTemplateMap(textSettings, xAxisUnit != null ? xAxisUnit : (xDimension != null ? xDimension.getUnit() : null), null);
    }

    @Override
    public String getAutomaticYAxisLabel(TextSettings textSettings, Unit yAxisUnit) {
        return expandTemplateMap(textSettings, null, yAxisUnit != null ? yAxisUnit : (yDimension != null ? yDimension.getUnit() : null));
    }

    /**
     * Labels of the color legend graduation, from the coarsest level to the given one: each value
     * written in zAxisUnit when given (the number only), else in its best unit.
     */
    public Map<Value, String> getGraduationLabelsLegend(Graduation graduation, Unit zAxisUnit, int detailLevelToKeep) {
        // A HashMap keyed by value, so the labels have no order; callers place them by value.
        Map<Value, String> result = new HashMap<Value, String>();
        int nbLevels = graduation.getDetailLevelsCount();
        // Levels run from 0 up to detailLevelToKeep, capped by the number the graduation has; a
        // negative level gives an empty map.
        for (int iLevel = 0; iLevel <= detailLevelToKeep && iLevel < nbLevels; iLevel++) {
            SortedSet<Value> levelValues = graduation.getDetailLevelValues(iLevel);
            for (Value value : levelValues) {
                // A value already labelled at a coarser level keeps that label; finer levels only
                // add new values.
                if (result.containsKey(value)) continue;
                String label;
                if (zAxisUnit != null) {
                    label = ValueFormat.format(value.convertToValue(zAxisUnit));
                    String symbol = zAxisUnit.getSymbol();
                    // The unit symbol is cut off a label that ends with it, since the legend shows
                    // numbers only: with symbol "keV", a label "2.5 keV" becomes "2.5 " and then
                    // "2.5" after trim.
                    if (symbol != null && symbol.length() > 0 && label.endsWith(symbol))
                        label = label.substring(0, label.length() - symbol.length()).trim();
                } else {
                    // Without an axis unit, each value is written in the unit the formatter finds
                    // best, so the labels on one legend may use different units.
                    label = ValueFormat.formatBestUnit(value);
                }
                result.put(value, label);
            }
        }
        return result;
    }
}
