/*
 * Stores an energy-dependent cross section, or heating or damage data, read from a TAB1 record as
 * a function of E in eV. It keeps the record's QI and serves the data to plot and table views on
 * log-log axes. Three id classes tell the plain cross section apart from heating and damage. Each
 * class has one constant, equal to any object of its class, and a decode that maps its code back
 * to that constant. The id picks the dimension key used for axes and columns, while the caller
 * passes the y unit separately.
 */
package org.brametro.janis.format.endf.data.cross;

import java.math.BigDecimal;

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
 * A cross section as a function of the incident energy (MF3, and the fission cross sections of
 * MF10), with its mass-difference Q value QM, reaction Q value QI and complex breakup flag LR.
 * MT 301 (heating) and MT 444 (damage energy production), given in eV-barn, have their own ids.
 */
public class ENDF_CrossSection extends DataFunctionStored implements PlotProducer, TableProducer, ComputableData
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
            // Equality goes by class alone, so a deserialized copy equals ID and the constant hash
            // 101 stays consistent.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 101;
        }

        @Override
        public String toString()
        {
            return "Cross section";
        }

        @Override
        public String code()
        {
            return "cross_section";
        }

        public static DataId decode(String code)
        {
            // Returns the shared ID for "cross_section" and null for any other code.
            return "cross_section".equals(code) ? ID : null;
        }
    }

    /**
     * Single id shared by every instance.
     */
    public static class HeatingId extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private HeatingId()
        {
        }

        @Override
        public boolean equals(Object o)
        {
            // Same class-only equality as Id, with its own hash 103.
            return o == this || o instanceof HeatingId;
        }

        @Override
        public int hashCode()
        {
            return 103;
        }

        @Override
        public String toString()
        {
            return "Heating (KERMA)";
        }

        @Override
        public String code()
        {
            return "heating";
        }

        public static DataId decode(String code)
        {
            // Returns HEATINGID for "heating" and null otherwise.
            return "heating".equals(code) ? HEATINGID : null;
        }
    }

    /**
     * Single id shared by every instance.
     */
    public static class DamageId extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private DamageId()
        {
        }

        @Override
        public boolean equals(Object o)
        {
            // Same class-only equality, with hash 107.
            return o == this || o instanceof DamageId;
        }

        @Override
        public int hashCode()
        {
            return 107;
        }

        @Override
        public String toString()
        {
            return "Damage energy production";
        }

        @Override
        public String code()
        {
            return "damage";
        }

        public static DataId decode(String code)
        {
            // Returns DAMAGEID for "damage" and null otherwise.
            return "damage".equals(code) ? DAMAGEID : null;
        }
    }

    public static final Id ID = new Id();

    public static final HeatingId HEATINGID = new HeatingId();

    public static final DamageId DAMAGEID = new DamageId();

    /**
     * Unit of the heating and damage production cross sections.
     */
    public static final Unit EV_BARN = NuclearUnit.ELECTRONVOLT.multiply(NuclearUnit.BARN);

    /**
     * Only QI is kept from the head record; QM and LR are not stored here.
     */
    private final BigDecimal QI;

    /**
     * @param tab1 the TAB1 record (QM, QI, 0, LR, NR, NP) of the section
     */
    public ENDF_CrossSection(DataLeafId id, ENDF_TAB1 tab1, Unit yUnit)
    {
        // The single x variable is E in eV; the y unit is whatever the caller passes, for example
        // EV_BARN for heating or damage.
        super(id, new VariableDimension[] { new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT) }, yUnit);
        this.function = new ENDF_Tabulated1(Variable.E, tab1);
        // C2 of the head (QM, QI, 0, LR, NR, NP) is QI.
        this.QI = tab1.getC2();
    }

    public BigDecimal getQI()
    {
        return QI;
    }

    private String dimensionKey()
    {
        // Only ID maps to "crossSection"; HEATINGID, DAMAGEID and any other id map to
        // "energyProduction".
        return ID.equals(id) ? "crossSection" : "energyProduction";
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException
    {
        // The y dimension key depends on the id, so heating and damage get an energy-production
        // axis.
        PlotType result = new PlotType(function.getVariables(), ENDF_PhysDimensionFactory.get(dimensionKey(), yUnit));
        result.setTitle(id.toString());
        // Both axes are logarithmic, unlike the linear axes of the angular distributions.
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
        // The table title is the id label, for example "Heating (KERMA)".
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
        // The columns use the same id-chosen dimension key as the plot.
        return function.getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get(dimensionKey(), yUnit));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException
    {
        // The table is built from the x values chosen by the tabler.
        return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}
