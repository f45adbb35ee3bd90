package org.brametro.janis.format.endf.data.weighting;

import org.brametro.janis.data.ComputableData;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.format.endf.data.ENDF_PhysDimensionFactory;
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
 * The spectrum used by a weighting, over the range of its groups.
 */
public class SpectrumData extends DataFunction implements PlotProducer, TableProducer, ComputableData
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
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 367;
        }

        @Override
        public String toString()
        {
            return "Weighting spectrum";
        }

        @Override
        public String code()
        {
            return "spectrum_data";
        }

        public static DataId decode(String code)
        {
            return "spectrum_data".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    private final WeightingDataNode weightingDataNode;

    SpectrumData(WeightingDataNode weightingDataNode)
    {
        super(ID);
        this.weightingDataNode = weightingDataNode;
    }

    public WeightingDataNode getWeightingDataNode()
    {
        return weightingDataNode;
    }

    @Override
    public Function getFunction()
    {
        return weightingDataNode.getSpectrumFunction();
    }

    @Override
    public VariableDimension[] getXDimensions()
    {
        return weightingDataNode.getSourceData().getXDimensions();
    }

    @Override
    public Unit getYUnit()
    {
        return Unit.ARBITRARY;
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException
    {
        PlotType result = new PlotType(getFunction().getVariables(), ENDF_PhysDimensionFactory.get("weightingSpectrum", getYUnit()));
        result.setTitle(weightingDataNode.getWeightingParameters().getSpectrumParameters().buildName());
        result.setXScaleType(ScaleType.LOG_SCALE);
        result.setYScaleType(ScaleType.LOG_SCALE);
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
        return getFunction().getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    @Override
    public TableType getTableTypeNeeded()
    {
        TableType result = new TableType(getFunction().getVariables(), false);
        result.setTitle(weightingDataNode.getWeightingParameters().getSpectrumParameters().buildName());
        return result;
    }

    @Override
    public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
    {
        return getFunction().getDataXValues(tablerParams, dataParams, getXDimensions());
    }

    @Override
    public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
    {
        return getFunction().getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get("weightingSpectrum", getYUnit()));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException
    {
        return getFunction().getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}
