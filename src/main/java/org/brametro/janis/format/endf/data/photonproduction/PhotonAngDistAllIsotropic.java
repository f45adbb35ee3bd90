/*
 * Stands for a section that declares every photon of the reaction isotropic, so there is no
 * per-photon data. It has one fixed Id and a flat curve of 1/2 over the cosine from -1 to 1, both
 * built here rather than read from input. Plotting and tabling use that stored curve in the same
 * way as the per-photon classes, but with a fixed title instead of one taken from an id.
 */
package org.brametro.janis.format.endf.data.photonproduction;

import java.math.BigDecimal;

import org.brametro.janis.data.ComputableData;
import org.brametro.janis.data.DataFunctionStored;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.format.endf.data.ENDF_PhysDimensionFactory;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.plot.ContinuousPlotProperty;
import org.brametro.janis.view.plot.Plot;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.janis.view.plot.PlottingException;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.table.TableType;
import org.brametro.janis.view.table.TablingException;
import org.brametro.janis.view.table.TablingTablerParameters;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.Unit;

/**
 * All the photons of the reaction are emitted isotropically (MF14, LI=1): f(mu) = 1/2.
 */
public class PhotonAngDistAllIsotropic extends DataFunctionStored implements PlotProducer, TableProducer, ComputableData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * Private, so ID is the only instance created in this code, and decode hands out that same
         * instance.
         */
        private Id()
        {
        }

        @Override
        public boolean equals(Object o)
        {
            // Equality is by type rather than identity, so any other Id instance still equals ID
            // and, with the constant hash, lands in the same hash bucket.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 263;
        }

        @Override
        public String toString()
        {
            return "All photons isotropic";
        }

        @Override
        public String code()
        {
            return "photon_all_isotropic";
        }

        public static DataId decode(String code)
        {
            // Only the exact code string returns the shared ID; any other string, including one
            // with different case or extra spaces, gives null.
            return "photon_all_isotropic".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    public PhotonAngDistAllIsotropic()
    {
        // The only axis is the cosine mu, dimensionless, and the values are dimensionless too.
        super(ID, new VariableDimension[] { new VariableDimension(Variable.MU, Unit.DIMENSIONLESS) }, Unit.DIMENSIONLESS);
        // One interpolation range ends at point 2 with law 2 (linear-linear in ENDF), over two
        // points, mu = -1 and mu = 1, both 0.5. The curve is therefore flat at 1/2 and integrates
        // to 1 over the full cosine range. The header's NR = 1 and NP = 2 match these arrays.
        ENDF_TAB1 tab1 = new ENDF_TAB1(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, 1, 2), new int[] { 2 }, new int[] { 2 },
            new double[] { -1.0, 1.0 }, new double[] { 0.5, 0.5 });
        function = new ENDF_Tabulated1(Variable.MU, tab1);
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException
    {
        PlotType result = new PlotType(function.getVariables(), ENDF_PhysDimensionFactory.get("angularDistribution", yUnit));
        // The title is fixed text because the shared Id carries no energies to show.
        result.setTitle("All photons isotropic");
        result.setXScaleType(ScaleType.LIN_SCALE);
        result.setYScaleType(ScaleType.LIN_SCALE);
        return result;
    }

    @Override
    public PlotProperty getDefaultPlotProperty() throws PlottingException
    {
        return new ContinuousPlotProperty();
    }

    @Override
    public Plot getPlot(PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams) throws PlottingException
    {
        return function.getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    @Override
    public TableType getTableTypeNeeded()
    {
        TableType result = new TableType(function.getVariables(), false);
        result.setTitle("All photons isotropic");
        return result;
    }

    @Override
    public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
    {
        return function.getDataXValues(tablerParams, dataParams, getXDimensions());
    }

    @Override
    public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
    {
        // Uses the same angularDistribution dimension key as the per-photon classes, so both kinds
        // get the same y quantity.
        return function.getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get("angularDistribution", yUnit));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException
    {
        return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}
