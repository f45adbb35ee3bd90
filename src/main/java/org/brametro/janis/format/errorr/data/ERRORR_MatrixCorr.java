/*
 * Correlation view of an ERRORR matrix. The z range is fixed at [-1, +1] and dimensionless,
 * whatever the data. The map grid places the group bounds on both axes and takes its values from
 * getCorrelation in the base class. The table shows the same correlations scaled by 1000. Any data
 * lookup failure is rethrown as the exception type of the view that asked.
 */
package org.brametro.janis.format.errorr.data;

import java.text.DecimalFormat;

import org.brametro.janis.data.DataException;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.PhysDimension;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.map.MapColorMode;
import org.brametro.janis.view.map.MapColorModeContinuous;
import org.brametro.janis.view.map.MapPlot;
import org.brametro.janis.view.map.MapPlotGrid;
import org.brametro.janis.view.map.MapPlotProperty;
import org.brametro.janis.view.map.MapPlotType;
import org.brametro.janis.view.map.MapPlottingException;
import org.brametro.janis.view.map.MapPlottingPlotterParameters;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.tablesimple.TableSimpleException;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

/**
 * Correlation view of an ERRORR matrix.
 */
public class ERRORR_MatrixCorr extends ERRORR_MatrixAbstract {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * All Id objects are equal to each other, so any Id stands for ID, and the constant hash code
     * agrees with that equality.
     */
    public static final class Id extends DataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;

        private Id() {
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            return o instanceof Id;
        }

        @Override
        public int hashCode() {
            return 2523;
        }

        @Override
        public String toString() {
            return "Correlation matrix";
        }

        @Override
        public String code() {
            return "errorr_corr";
        }

        /**
         * Only the exact code string gives ID; any other text gives null.
         */
        public static DataId decode(String text) {
            return "errorr_corr".equals(text) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    private final Unit zUnit;

    public ERRORR_MatrixCorr(ERRORR_Matrices parent) {
        super(ID, parent);
        // Correlations have no unit.
        this.zUnit = Unit.DIMENSIONLESS;
    }

    /**
     * Fixed at -1 to +1, the bounds of a correlation.
     */
    @Override
    public ValueRange getZRange() throws RenderingException {
        // Unlike chooseZRange, this range does not look at the data, so every correlation map
        // shares the same scale.
        return new ValueRange(new BigDecimalValue("-1", zUnit), new BigDecimalValue("+1", zUnit));
    }

    @Override
    public MapPlotType getMapPlotTypeNeeded() {
        PhysDimension xDim = new PhysDimension("Energy", NuclearUnit.ELECTRONVOLT);
        PhysDimension yDim = new PhysDimension("Energy", NuclearUnit.ELECTRONVOLT);
        PhysDimension zDim = new PhysDimension("Correlation", zUnit);
        // X is the MAT1/MT1 reaction (columns) and Y the MAT/MT reaction (rows), matching
        // corr[row][column] in getCorrelation.
        MapPlotType result = new MapPlotType(parent.getXAxis(), xDim, parent.getYAxis(), yDim, zDim);
        result.setTitle("Correlation");
        // Energy axes may be switched between linear and log, while z stays linear below.
        result.setAllowedXScaleTypes(new ScaleType[] {ScaleType.LIN_SCALE, ScaleType.LOG_SCALE});
        result.setAllowedYScaleTypes(new ScaleType[] {ScaleType.LIN_SCALE, ScaleType.LOG_SCALE});
        result.setZScaleType(ScaleType.LIN_SCALE);
        return result;
    }

    @Override
    public MapPlotProperty getDefaultMapPlotProperty() {
        // The magnitude 1 gives a colour range of [-1, +1], matching getZRange.
        MapColorMode colorMode = MapColorModeContinuous.defaultMatrixColorMode(1.0);
        return new MapPlotProperty(colorMode);
    }

    @Override
    public MapPlot getMapPlot(MapPlottingPlotterParameters plotterParameters, RenderingDataParameters dataParameters)
            throws MapPlottingException {
        try {
            double[] bounds = getGroupsBounds();
            // The same bounds array serves both axes, since both reactions run over the same
            // groups. The grid values are corr[Y][X].
            return new MapPlotGrid(NuclearUnit.ELECTRONVOLT, NuclearUnit.ELECTRONVOLT, zUnit, bounds, bounds, getCorrelation());
        } catch (DataException e) {
            // A failure to fetch bounds, cross sections or deviations is reported as a map
            // plotting error.
            throw new MapPlottingException(e);
        }
    }

    @Override
    public String getTitle() {
        return "Correlation matrix";
    }

    @Override
    public Table getTable() throws TableSimpleException {
        try {
            // Correlations are shown multiplied by 1000 as integers, e.g. 0.8734 as 873.
            return getTableImpl(getCorrelation(), 1000, new DecimalFormat("0"));
        } catch (DataException e) {
            // getTableImpl already wraps its own failures, so the DataException caught here comes
            // from getCorrelation.
            throw new TableSimpleException(e);
        }
    }
}
