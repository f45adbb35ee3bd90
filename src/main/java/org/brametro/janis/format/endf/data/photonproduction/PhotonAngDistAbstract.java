/*
 * Base for one photon's angular distribution: subclasses pass the photon energy EGk, its level
 * energy ESk and their axes, then fill the inherited function field with the curve itself. The
 * constructor turns both energies into electronvolt values inside an Id, so that pair is the key
 * for the data. Every plot and table method except getDefaultPlotProperty reads from function,
 * together with this object's x dimensions or y unit, so a subclass must set function before any
 * of them is called. The y axis and the table columns use the angularDistribution physical
 * dimension, and the plot is linear on both axes.
 */
package org.brametro.janis.format.endf.data.photonproduction;

import java.math.BigDecimal;

import org.brametro.janis.data.ComputableData;
import org.brametro.janis.data.DataFunctionStored;
import org.brametro.janis.data.DataId;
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
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;

/**
 * Angular distribution of one photon (MF14), per unit cosine, keyed by the photon energy EGk and
 * its level ESk.
 */
public abstract class PhotonAngDistAbstract extends DataFunctionStored implements PlotProducer, TableProducer, ComputableData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Key for one photon, built on AbstractPhotonId from the level and photon energies; code and
     * decode share the photon_angular prefix, so decode reads back what code writes.
     */
    public static class Id extends AbstractPhotonId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        public Id(BigDecimalValue ESk, BigDecimalValue EGk)
        {
            super(ESk, EGk);
        }

        @Override
        public String code()
        {
            return code("photon_angular");
        }

        public static DataId decode(String str)
        {
            return decode("photon_angular", str, Id.class);
        }
    }

    /**
     * Arguments come as EGk then ESk, while Id takes ESk first; the swap keeps each value in its
     * own slot, so a header with C1 = 1.0e6 and C2 = 2.0e5 yields EGk 1.0e6 eV and ESk 2.0e5 eV.
     */
    protected PhotonAngDistAbstract(BigDecimal EGk, BigDecimal ESk, VariableDimension[] xDimensions)
    {
        super(new Id(new BigDecimalValue(ESk, NuclearUnit.ELECTRONVOLT), new BigDecimalValue(EGk, NuclearUnit.ELECTRONVOLT)), xDimensions, Unit.DIMENSIONLESS);
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException
    {
        PlotType result = new PlotType(function.getVariables(), ENDF_PhysDimensionFactory.get("angularDistribution", yUnit));
        // The cosine is the preferred x variable, chosen over incident energy in the subclasses
        // that have both axes.
        result.setPreferedXVariable(org.brametro.janis.data.Variable.MU);
        result.setTitle(id.toString());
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
        result.setTitle(id.toString());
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
        // Columns are labelled with the angular-distribution dimension in the y unit, while the x
        // values and the table rows come from the x dimensions.
        return function.getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get("angularDistribution", yUnit));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException
    {
        return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}
