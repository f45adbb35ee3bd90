/*
 * Adapts a weighting result into a data function that can be plotted and tabulated. Each plot or
 * table call builds its type from the function's variables, a title from the subclass and a y
 * dimension looked up by name with the current y unit, then delegates the work to the function
 * itself. The x dimensions always come from the source data of the weighting node, so plots and
 * tables share the axes of the data that was weighted. Subclasses only choose the title and the
 * y-dimension name.
 */
package org.brametro.janis.format.endf.data.weighting;

import org.brametro.janis.data.ComputableData;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.DataLeafId;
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

/**
 * A function of a weighting (the group averages, or the spectrum used), over the variables of the
 * data weighted; its function comes from the weighting node.
 */
public abstract class AbstractWeightingData extends DataFunction implements PlotProducer, TableProducer, ComputableData
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final WeightingDataNode weightingDataNode;
    /**
     * Looked up in ENDF_PhysDimensionFactory on each plot type and column request, paired with the
     * y unit at that moment.
     */
    private final String physDimensionName;

    /**
     * @param physDimensionName name of the y dimension in {@link ENDF_PhysDimensionFactory}
     */
    protected AbstractWeightingData(DataLeafId id, WeightingDataNode weightingDataNode, String physDimensionName)
    {
        super(id);
        this.weightingDataNode = weightingDataNode;
        this.physDimensionName = physDimensionName;
    }

    public WeightingDataNode getWeightingDataNode()
    {
        return weightingDataNode;
    }

    /**
     * @return the title of the plots and tables
     */
    protected abstract String buildTitle();

    @Override
    public VariableDimension[] getXDimensions()
    {
        // Read through the node on each call rather than stored here.
        return weightingDataNode.getSourceData().getXDimensions();
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException
    {
        PlotType result = new PlotType(getFunction().getVariables(), ENDF_PhysDimensionFactory.get(physDimensionName, getYUnit()));
        result.setTitle(buildTitle());
        // Both axes use a log scale for every weighting plot.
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
        // Passes the same x dimensions and y unit that the plot type was built from, so the drawn
        // axes match the declared ones.
        return getFunction().getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    @Override
    public TableType getTableTypeNeeded()
    {
        TableType result = new TableType(getFunction().getVariables(), false);
        // buildTitle runs on every request; its result is not cached.
        result.setTitle(buildTitle());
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
        // The columns use the same named y dimension as the plot, so the table headers and the
        // plot axis agree.
        return getFunction().getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get(physDimensionName, getYUnit()));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException
    {
        // Takes the x values from the caller and adds only the x dimensions of the source data.
        return getFunction().getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}
