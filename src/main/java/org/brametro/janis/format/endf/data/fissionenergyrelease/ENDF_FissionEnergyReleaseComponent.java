/*
 * Exposes one of the nine fission energy release components as a function of incident energy in
 * eV, with values in eV, for plotting and tabling. The component is picked by an index into the
 * parallel NAMES and DESCRIPTIONS arrays, which also give its id text and code. The function is
 * obtained from a ComponentFunction on each getFunction call. Every plot and table method
 * delegates to that function, passing the eV x dimension and y unit.
 */
package org.brametro.janis.format.endf.data.fissionenergyrelease;

import org.brametro.janis.data.ComputableData;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.db.JanisId;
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
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;

/**
 * One component of the fission energy release as a function of the incident energy (eV).
 */
public class ENDF_FissionEnergyReleaseComponent extends DataFunction implements PlotProducer, TableProducer, ComputableData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Indexed in parallel with DESCRIPTIONS; the id code "fission_energy_" plus the name, and
     * decode, both depend on this order, so reordering changes which component a code names.
     */
    static final String[] NAMES = { "EFR", "ENP", "END", "EGP", "EGD", "EB", "ENU", "ER", "ET" };

    /**
     * Must have the same length and order as NAMES, since Id.toString reads both at the same
     * index.
     */
    static final String[] DESCRIPTIONS = {
        "Kinetic energy of the fission products",
        "Kinetic energy of the prompt fission neutrons",
        "Kinetic energy of the delayed fission neutrons",
        "Total energy released by the emission of prompt gamma rays",
        "Total energy released by the emission of delayed gamma rays",
        "Total energy released by delayed betas",
        "Energy carried away by neutrinos",
        "Total energy less the energy of the neutrinos (pseudo-Q value)",
        "Sum of all the partial energies" };

    /**
     * Source of the function of a component.
     */
    public interface ComponentFunction extends java.io.Serializable
    {
        /**
         * Called on every use of the component rather than held here, so each plot or table
         * request asks the source again.
         */
        Function getFunction();
    }

    /**
     * Id of component i (0 for EFR ... 8 for ET).
     */
    public static class Id extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * Must lie in 0..8, the range of NAMES; toString and code index the arrays with it
         * directly, so another value throws ArrayIndexOutOfBoundsException.
         */
        private final int index;

        public Id(int index)
        {
            this.index = index;
        }

        @Override
        public boolean equals(Object o)
        {
            // Ids are equal when their indexes match, consistent with the hash code 349 + index.
            return o == this || ((o instanceof Id) && ((Id) o).index == index);
        }

        @Override
        public int hashCode()
        {
            return 349 + index;
        }

        @Override
        public int compareTo(JanisId o)
        {
            // Two component ids sort by index, so EFR comes before ET; other id kinds fall back to
            // the superclass ordering.
            if (o instanceof Id)
            {
                return Integer.compare(index, ((Id) o).index);
            }
            return super.compareTo(o);
        }

        @Override
        public String toString()
        {
            return NAMES[index] + " : " + DESCRIPTIONS[index];
        }

        @Override
        public String code()
        {
            return "fission_energy_" + NAMES[index];
        }

        public static DataId decode(String str)
        {
            for (int i = 0; i < NAMES.length; i++)
            {
                // Linear search over the nine names; e.g. "fission_energy_EGP" matches i = 3 and
                // returns a new Id(3), while an unknown, null or lowercase string returns null.
                if (("fission_energy_" + NAMES[i]).equals(str))
                {
                    return new Id(i);
                }
            }
            return null;
        }
    }

    private final ComponentFunction componentFunction;

    public ENDF_FissionEnergyReleaseComponent(int index, ComponentFunction componentFunction)
    {
        super(new Id(index));
        this.componentFunction = componentFunction;
    }

    @Override
    public Function getFunction()
    {
        return componentFunction.getFunction();
    }

    @Override
    public VariableDimension[] getXDimensions()
    {
        // A fresh single x dimension, the incident energy in eV, is built on each call and passed
        // to the function for plots and tables.
        return new VariableDimension[] { new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT) };
    }

    @Override
    public Unit getYUnit()
    {
        return NuclearUnit.ELECTRONVOLT;
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException
    {
        // The y dimension is looked up under the "fissionEnergyRelease" key in eV, and the title
        // is the id text, e.g. "EFR : Kinetic energy of the fission products".
        PlotType result = new PlotType(getFunction().getVariables(), ENDF_PhysDimensionFactory.get("fissionEnergyRelease", getYUnit()));
        result.setTitle(id.toString());
        // Energy goes on a log x axis and the released energy on a linear y axis.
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
        return getFunction().getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    @Override
    public TableType getTableTypeNeeded()
    {
        TableType result = new TableType(getFunction().getVariables(), false);
        result.setTitle(id.toString());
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
        // Column headers use the same y dimension lookup as the plot, so both views label the
        // values alike.
        return getFunction().getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get("fissionEnergyRelease", getYUnit()));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException
    {
        return getFunction().getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}
