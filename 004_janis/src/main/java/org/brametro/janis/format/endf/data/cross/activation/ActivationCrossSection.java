package org.brametro.janis.format.endf.data.cross.activation;

import org.brametro.janis.data.ComputableData;
import org.brametro.janis.data.DataFunctionStored;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.db.JanisId;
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

/**
 * Cross section producing one radioactive product (MF10), as a function of the incident energy. The TAB1 gives the product (IZAP, LFS) and the Q values QM, QI.
 */
public class ActivationCrossSection extends DataFunctionStored implements PlotProducer, TableProducer, ComputableData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of the data of one product material.
     */
    public static class Id extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final MaterialId productId;

        public Id(MaterialId productId)
        {
            this.productId = productId;
        }

        public MaterialId getProductId()
        {
            return productId;
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == this)
            {
                return true;
            }
            return (o instanceof Id) && productId.equals(((Id) o).productId);
        }

        @Override
        public int hashCode()
        {
            return 139 + productId.hashCode();
        }

        @Override
        public int compareTo(JanisId o)
        {
            if (o instanceof Id)
            {
                return productId.compareTo(((Id) o).productId);
            }
            return super.compareTo(o);
        }

        @Override
        public String toString()
        {
            return "Production cross section of " + productId.toShortString();
        }

        @Override
        public String code()
        {
            return "activation_xs(" + productId.code() + ")";
        }

        /**
         * Reads back "activation_xs(FE56)"; null for any other string.
         */
        public static DataId decode(String str)
        {
            if (!str.startsWith("activation_xs(") || !str.endsWith(")"))
            {
                return null;
            }
            try
            {
                return new Id(MaterialId.decode(str.substring(14, str.length() - 1)));
            }
            catch (IllegalArgumentException e)
            {
                return null;
            }
        }
    }

    private final MaterialId productId;
    private final java.math.BigDecimal QI;

    /**
     * @param tab1 TAB1 record (QM, QI, IZAP, LFS, NR, NP)
     */
    public ActivationCrossSection(MaterialId productId, ENDF_TAB1 tab1)
    {
        super(new Id(productId), new VariableDimension[] { new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT) }, NuclearUnit.BARN);
        this.productId = productId;
        this.function = new ENDF_Tabulated1(Variable.E, tab1);
        this.QI = tab1.getC2();
    }

    public MaterialId getProductId()
    {
        return productId;
    }

    public java.math.BigDecimal getQI()
    {
        return QI;
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException
    {
        PlotType result = new PlotType(function.getVariables(), ENDF_PhysDimensionFactory.get("crossSection", yUnit));
        result.setTitle(id.toString());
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
        return function.getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get("crossSection", yUnit));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException
    {
        return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}
