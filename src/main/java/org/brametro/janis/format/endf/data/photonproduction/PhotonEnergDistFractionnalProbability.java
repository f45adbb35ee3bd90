/*
 * Holds the fractional probability p(E) of one photon energy subsection as a curve over incident
 * energy in eV, read from a TAB1 into an ENDF_Tabulated1. Callers can ask whether that curve is
 * constant and get its value. Those two queries rely on the constructor having stored an
 * ENDF_Tabulated1 in function. Plotting and tabling use the stored curve under the
 * fractionalProbability dimension, with a log energy axis and a linear probability axis.
 */
package org.brametro.janis.format.endf.data.photonproduction;

import org.brametro.janis.data.ComputableData;
import org.brametro.janis.data.DataFunctionStored;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.format.endf.data.ENDF_PhysDimensionFactory;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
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
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;

/**
 * Fractional probability p(E) of one photon energy distribution (MF15 TAB1 0, 0, 0, LF, NR, NP).
 */
public class PhotonEnergDistFractionnalProbability extends DataFunctionStored implements PlotProducer, TableProducer, ComputableData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private Id()
        {
        }

        @Override
        public boolean equals(Object o)
        {
            // Any Id instance equals ID; together with the constant hash 271 this keeps the key
            // the same whichever instance is held.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 271;
        }

        @Override
        public String toString()
        {
            return "Fractional probability";
        }

        @Override
        public String code()
        {
            return "photon_fractional_probability";
        }

        public static DataId decode(String code)
        {
            return "photon_fractional_probability".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    public PhotonEnergDistFractionnalProbability(ENDF_TAB1 tab1)
    {
        // The only axis is incident energy in eV, and p(E) is dimensionless.
        super(ID, new VariableDimension[] { new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT) }, Unit.DIMENSIONLESS);
        function = new ENDF_Tabulated1(Variable.E, tab1);
    }

    /**
     * Asks the stored table; the cast holds as long as function still refers to the
     * ENDF_Tabulated1 set in the constructor.
     */
    public boolean isConstant()
    {
        return ((ENDF_Tabulated1) function).isConstant();
    }

    /**
     * Meant to be used together with isConstant(): it reads the same stored table, and what it
     * returns for a curve that varies depends on ENDF_Tabulated1.
     */
    public double getConstantValue()
    {
        return ((ENDF_Tabulated1) function).getConstantValue();
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException
    {
        PlotType result = new PlotType(function.getVariables(), ENDF_PhysDimensionFactory.get("fractionalProbability", yUnit));
        result.setTitle("Fractional probability");
        // Energy is drawn on a log scale and the probability on a linear one, unlike the cross
        // section, which is logarithmic on both axes.
        result.setXScaleType(ScaleType.LOG_SCALE);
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
        result.setTitle("Fractional probability");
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
        // The column header uses the same fractionalProbability dimension as the plot's y axis,
        // expressed in yUnit.
        return function.getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get("fractionalProbability", yUnit));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException
    {
        return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}
