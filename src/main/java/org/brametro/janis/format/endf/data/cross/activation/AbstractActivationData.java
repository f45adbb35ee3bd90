/*
 * Base for per-product activation data read from a TAB1 record over incident energy in eV. The
 * subclass supplies the id kind, the y unit and the dimension name used for plot axes and table
 * columns. ProductId ties the data to one product material. It builds codes of the form
 * codeName(product code) and reads them back through decodeProduct. Every rendering call delegates
 * to the stored function, which the constructor builds from the TAB1 record, and plots use log-log
 * axes.
 */
package org.brametro.janis.format.endf.data.cross.activation;

import org.brametro.janis.data.ComputableData;
import org.brametro.janis.data.DataFunctionStored;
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
import org.brametro.math.units.Unit;

/**
 * Data of one radioactive product of the reaction, as a function of the incident energy (MF9
 * yield, MF10 cross section). The TAB1 gives the product (IZAP, LFS) and the Q values QM, QI.
 */
public abstract class AbstractActivationData extends DataFunctionStored implements PlotProducer, TableProducer, ComputableData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of the data of one product material; the subclass tells the kind of data.
     */
    public abstract static class ProductId extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * The product material that this id and its data refer to.
         */
        private final MaterialId productId;

        protected ProductId(MaterialId productId)
        {
            this.productId = productId;
        }

        public MaterialId getProductId()
        {
            return productId;
        }

        /**
         * @return the name of the data in the code, e.g. "activation_xs"
         */
        protected abstract String codeName();

        /**
         * @return the kind of data in the label, e.g. "Production cross section"
         */
        protected abstract String label();

        @Override
        public boolean equals(Object o)
        {
            if (o == this)
            {
                return true;
            }
            // Ids are equal only if they have the same runtime class and the same product, so a
            // yield id and a cross-section id for one product differ.
            return o != null && o.getClass() == getClass() && productId.equals(((ProductId) o).productId);
        }

        @Override
        public int hashCode()
        {
            // Adds the code-name hash to the product hash, so ids of different kinds for the same
            // product are told apart.
            return codeName().hashCode() + productId.hashCode();
        }

        @Override
        public int compareTo(JanisId o)
        {
            // Ids of the same class compare by product, and others fall back to the parent order.
            // A null argument fails on getClass.
            if (o.getClass() == getClass())
            {
                return productId.compareTo(((ProductId) o).productId);
            }
            return super.compareTo(o);
        }

        @Override
        public String toString()
        {
            // For example "Production cross section of " followed by the product's short name.
            return label() + " of " + productId.toShortString();
        }

        @Override
        public String code()
        {
            // For example "activation_xs(" + product code + ")"; decodeProduct reverses this form.
            return codeName() + "(" + productId.code() + ")";
        }

        /**
         * Reads back the product of "codeName(FE56)"; null for any other string.
         */
        protected static MaterialId decodeProduct(String codeName, String str)
        {
            // Both the "codeName(" prefix and the closing ")" are required; with codeName
            // "activation_xs", the plain string "activation_xs" returns null.
            if (!str.startsWith(codeName + "(") || !str.endsWith(")"))
            {
                return null;
            }
            try
            {
                // Passes only the text between the opening parenthesis and the final ")" to
                // MaterialId.decode.
                return MaterialId.decode(str.substring(codeName.length() + 1, str.length() - 1));
            }
            catch (IllegalArgumentException e)
            {
                return null;
            }
        }
    }

    /**
     * Taken from the id at construction, so it always matches the id's product.
     */
    private final MaterialId productId;
    /**
     * Key looked up in ENDF_PhysDimensionFactory for both plots and tables.
     */
    private final String physDimensionName;

    /**
     * @param tab1 TAB1 record (QM, QI, IZAP, LFS, NR, NP)
     * @param physDimensionName name of the y dimension in {@link ENDF_PhysDimensionFactory}
     */
    protected AbstractActivationData(ProductId id, ENDF_TAB1 tab1, Unit yUnit, String physDimensionName)
    {
        // The single x variable is E in eV; the y unit comes from the subclass.
        super(id, new VariableDimension[] { new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT) }, yUnit);
        this.productId = id.getProductId();
        this.physDimensionName = physDimensionName;
        // The function is built from the whole TAB1 record; IZAP, LFS and the Q values stay in
        // that record.
        this.function = new ENDF_Tabulated1(Variable.E, tab1);
    }

    public MaterialId getProductId()
    {
        return productId;
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException
    {
        // The y dimension is chosen by the subclass's physDimensionName rather than by the id.
        PlotType result = new PlotType(function.getVariables(), ENDF_PhysDimensionFactory.get(physDimensionName, yUnit));
        result.setTitle(id.toString());
        // Both axes are logarithmic, as for the plain cross sections.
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
        // Delegates to the stored function with this data's x dimensions and y unit.
        return function.getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    @Override
    public TableType getTableTypeNeeded()
    {
        TableType result = new TableType(function.getVariables(), false);
        // The title is the id label, which names the product.
        result.setTitle(id.toString());
        return result;
    }

    @Override
    public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
    {
        // The x values come from the stored function in this data's x dimensions.
        return function.getDataXValues(tablerParams, dataParams, getXDimensions());
    }

    @Override
    public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
    {
        // The columns use the same dimension name as the plot.
        return function.getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get(physDimensionName, yUnit));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException
    {
        // The table is built from the x values chosen by the tabler.
        return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}
