/*
 * Wraps a ready-built function f(E, E', mu) as a displayable energy-angle distribution: the caller
 * builds the function, and this class fixes its three dimensions and forwards every plot and table
 * request to it. Because E' is among the dimensions, the inherited y unit is 1/eV. The
 * representation string is used only in the displayed name.
 */
package org.brametro.janis.format.endf.data.energyangledistrib;

import org.brametro.janis.data.Function;
import org.brametro.janis.data.Variable;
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
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;

/**
 * Continuum energy-angle distribution (LAW=1) f(E, E', mu), from Legendre coefficients, tables or
 * the Kalbach-Mann systematics.
 */
public class ContinuumEnergyAngle extends AbstractEnergyAngleDistribution implements PlotProducer, TableProducer {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Free text from the caller, placed between parentheses by getRepresentationName.
     */
    private final String representation;

    /**
     * @param function f(E, E', mu)
     * @param representation "Legendre", "Tabulated" or "Kalbach-Mann"
     */
    public ContinuumEnergyAngle(final int LCT, final int A, final Function function, final String representation) {
        super(new VariableDimension[] {
            new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT),
            new VariableDimension(Variable.E_PRIME, NuclearUnit.ELECTRONVOLT),
            new VariableDimension(Variable.MU, Unit.DIMENSIONLESS) }, LCT, A);
        // Stored as given; every display method below calls it, so it has to be set for plotting
        // or tabling to work.
        this.function = function;
        this.representation = representation;
    }

    @Override
    public int getNbVariables() {
        // Fixed at 3 whatever the function, matching the three dimensions set in the constructor.
        return 3;
    }

    @Override
    public String getRepresentationName() {
        return "Continuum energy-angle (" + representation + ")";
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException {
        PlotType result = new PlotType(function.getVariables(), ENDF_PhysDimensionFactory.get("energyAngleDistribution", yUnit));
        // E' on the x axis by default, on a log scale, against a linear y scale.
        result.setPreferedXVariable(Variable.E_PRIME);
        result.setTitle("Energy/Angle distributions");
        result.setXScaleType(ScaleType.LOG_SCALE);
        result.setYScaleType(ScaleType.LIN_SCALE);
        return result;
    }

    @Override
    public PlotProperty getDefaultPlotProperty() throws PlottingException {
        return new ContinuousPlotProperty();
    }

    @Override
    public Plot getPlot(PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams) throws PlottingException {
        // The y unit passed here is the 1/eV fixed at construction.
        return function.getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    @Override
    public TableType getTableTypeNeeded() {
        TableType result = new TableType(function.getVariables(), false);
        result.setTitle("Energy/Angle distributions");
        return result;
    }

    @Override
    public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        // Table x values come from the function itself over the E, E' and mu dimensions.
        return function.getDataXValues(tablerParams, dataParams, getXDimensions());
    }

    @Override
    public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        // Column headers use the energyAngleDistribution physical dimension in 1/eV.
        return function.getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get("energyAngleDistribution", yUnit));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException {
        return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}
