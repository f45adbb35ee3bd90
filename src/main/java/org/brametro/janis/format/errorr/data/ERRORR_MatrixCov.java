/*
 * Presents the covariance matrix of an ERRORR data set, in barn squared, as a colour map over
 * energy on both axes and as a table. The nested Id identifies this view by the code errorr_cov.
 * Each view method reads the matrix through the inherited getCovariance and turns a DataException
 * into the exception type its own caller expects. The Z range and the default colour mode both
 * start from chooseZRange on the same matrix, so the map and its legend are sized alike.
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
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

/**
 * Covariance view of an ERRORR matrix (barn squared).
 */
public class ERRORR_MatrixCov extends ERRORR_MatrixAbstract {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Carries no state: equality depends only on the class, so any Id instance equals ID, and the
     * fixed hash code keeps hashCode consistent with that.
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
            return 2527;
        }

        @Override
        public String toString() {
            return "Covariance matrix";
        }

        @Override
        public String code() {
            return "errorr_cov";
        }

        /**
         * Inverse of code(): only the exact text errorr_cov yields ID; any other text, null
         * included, yields null.
         */
        public static DataId decode(String text) {
            return "errorr_cov".equals(text) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    private final Unit zUnit;

    public ERRORR_MatrixCov(ERRORR_Matrices parent) {
        super(ID, parent);
        // A covariance has the square of the cross section unit, so the Z unit is barn raised to
        // the power 2.
        this.zUnit = NuclearUnit.BARN.pow(2);
    }

    /**
     * Symmetric about zero, with the largest magnitude of the values as half width.
     */
    @Override
    public ValueRange getZRange() throws RenderingException {
        try {
            double magnitude = chooseZRange(getCovariance());
            // For a magnitude of 0.02 the range runs from -0.02 to +0.02 barn squared, which puts
            // zero at the centre of the scale.
            return new ValueRange(new DoubleValue(-magnitude, zUnit), new DoubleValue(+magnitude, zUnit));
        } catch (DataException e) {
            throw new RenderingException("Cannot determine Z range", e);
        }
    }

    @Override
    public MapPlotType getMapPlotTypeNeeded() {
        PhysDimension xDim = new PhysDimension("Energy", NuclearUnit.ELECTRONVOLT);
        PhysDimension yDim = new PhysDimension("Energy", NuclearUnit.ELECTRONVOLT);
        PhysDimension zDim = new PhysDimension("Covariance", zUnit);
        // Both axes measure energy in electronvolts and follow the parent's X and Y axes, matching
        // the shared group bounds used by getMapPlot.
        MapPlotType result = new MapPlotType(parent.getXAxis(), xDim, parent.getYAxis(), yDim, zDim);
        result.setTitle("Covariance");
        result.setAllowedXScaleTypes(new ScaleType[] {ScaleType.LIN_SCALE, ScaleType.LOG_SCALE});
        result.setAllowedYScaleTypes(new ScaleType[] {ScaleType.LIN_SCALE, ScaleType.LOG_SCALE});
        // Covariances can be negative and the Z range spans zero, which a logarithmic scale cannot
        // show, so Z stays linear while X and Y may be either.
        result.setZScaleType(ScaleType.LIN_SCALE);
        return result;
    }

    @Override
    public MapPlotProperty getDefaultMapPlotProperty() {
        double magnitude;
        try {
            magnitude = chooseZRange(getCovariance());
        } catch (DataException e) {
            // Without data a magnitude of 1 still gives a usable default property.
            magnitude = 1.0;
        }
        // The colour mode takes the same magnitude that getZRange uses, so the default colours
        // match the plotted range.
        MapColorMode colorMode = MapColorModeContinuous.defaultMatrixColorMode(magnitude, zUnit);
        return new MapPlotProperty(colorMode);
    }

    @Override
    public MapPlot getMapPlot(MapPlottingPlotterParameters plotterParameters, RenderingDataParameters dataParameters)
            throws MapPlottingException {
        try {
            // One array of group bounds serves both X and Y, so the grid has the same energy cells
            // along both axes.
            double[] bounds = getGroupsBounds();
            return new MapPlotGrid(NuclearUnit.ELECTRONVOLT, NuclearUnit.ELECTRONVOLT, zUnit, bounds, bounds, getCovariance());
        } catch (DataException e) {
            throw new MapPlottingException(e);
        }
    }

    @Override
    public String getTitle() {
        return "Covariance matrix";
    }

    @Override
    public Table getTable() throws TableSimpleException {
        // A scale factor of 1.0 keeps the stored values; for example, 0.000123 is shown as
        // 1.2300E-4.
        try {
            // Covariances are shown unscaled in scientific notation.
            return getTableImpl(getCovariance(), 1.0, new DecimalFormat("0.0000E0"));
        } catch (DataException e) {
            throw new TableSimpleException(e);
        }
    }
}
