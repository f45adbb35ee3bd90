/*
 * Holds the continuum photon energy distribution g(E, E') of one subsection. It is read from a
 * TAB2 whose entries become ENDF_Tabulated1 tables over outgoing energy, one per incident energy.
 * Values are in the inverse of the electronvolt used on both energy axes. Plotting prefers
 * outgoing energy E' as the x variable, with log scales on both axes. Tabling uses the same stored
 * function under the energyDistribution dimension.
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
import org.brametro.janis.format.endf.data.ENDF_Tabulated2;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_TAB2;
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
 * Energy distribution g(E, E') of the continuum photons (MF15, LF=1), in 1/eV: a table at each
 * incident energy.
 */
public class PhotonEnergDistPartial extends DataFunctionStored implements PlotProducer, TableProducer, ComputableData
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
            // Type-based equality with the constant hash 277 makes any Id instance interchangeable
            // with ID.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 277;
        }

        @Override
        public String toString()
        {
            return "Photon energy distribution";
        }

        @Override
        public String code()
        {
            return "photon_energy_distribution";
        }

        public static DataId decode(String code)
        {
            return "photon_energy_distribution".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    public PhotonEnergDistPartial(ENDF_TAB2 tab2tab1) throws ENDF_Exception
    {
        // E is the incident energy and E_PRIME the outgoing photon energy, both in eV. The y unit
        // is the inverse of eV, so integrating g over E' in eV gives a dimensionless number.
        super(ID, new VariableDimension[] { new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT),
            new VariableDimension(Variable.E_PRIME, NuclearUnit.ELECTRONVOLT) }, NuclearUnit.ELECTRONVOLT.invert());
        // The variable order E then E_PRIME is the same as the order of the dimensions above. The
        // plot and table methods pass those dimensions alongside this function.
        function = new ENDF_Tabulated2(new Variable[] { Variable.E, Variable.E_PRIME }, tab2tab1, new Class[] { ENDF_Tabulated1.class }, new Object[0]);
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException
    {
        PlotType result = new PlotType(function.getVariables(), ENDF_PhysDimensionFactory.get("energyDistribution", yUnit));
        // Outgoing energy is the preferred x variable, so a plot shows a spectrum in E' rather
        // than a curve in incident energy.
        result.setPreferedXVariable(Variable.E_PRIME);
        result.setTitle("Photon energy distributions");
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
        result.setTitle("Photon energy distributions");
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
        // Columns take the energyDistribution dimension in 1/eV, while the x values and rows
        // follow the two energy dimensions.
        return function.getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get("energyDistribution", yUnit));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException
    {
        return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}
