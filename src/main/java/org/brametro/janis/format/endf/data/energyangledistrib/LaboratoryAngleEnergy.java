/*
 * Represents an energy/angle distribution tabulated as a three-level nested table: for each
 * incident energy E a table over MU, and for each MU a table over E'. The constructor passes the
 * three dimensions, LCT and A to the superclass, and builds the function from a TAB2 whose entries
 * are themselves TAB2 records. The plotting and table methods delegate to that function, adding
 * the x dimensions, y unit and display settings held by the superclass.
 */
package org.brametro.janis.format.endf.data.energyangledistrib;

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
 * Laboratory Angle-Energy representation of energy/angle distributions
 *
 */
public class LaboratoryAngleEnergy extends AbstractEnergyAngleDistribution
                                   implements PlotProducer, TableProducer {
  
  public static final long serialVersionUID = 5350643909130537284L;
    
    /**
     * Constructor
     * @param LCT
     * @param A
     * @param tab2tab2
     * @throws ENDF_Exception
     */
    public LaboratoryAngleEnergy(int LCT, int A, ENDF_TAB2 tab2tab2) throws ENDF_Exception {
        // Dimensions are declared as E, MU, E', in the order the function below nests them.
        super(new VariableDimension[] {
                new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT),
                new VariableDimension(Variable.MU, Unit.DIMENSIONLESS),
                new VariableDimension(Variable.E_PRIME, NuclearUnit.ELECTRONVOLT) }, LCT, A);
        // The class array gives the type of each inner level, ENDF_Tabulated2 over MU under each E
        // and ENDF_Tabulated1 over E' under each MU; the variable array must follow the same
        // nesting.
        function = new ENDF_Tabulated2(new Variable[] { Variable.E,
                Variable.MU, Variable.E_PRIME }, tab2tab2, new Class[] {
                ENDF_Tabulated2.class, ENDF_Tabulated1.class },
                new Object[0]);
    }

    
    @Override
    public int getNbVariables() {
        // Matches the three dimensions E, MU and E' passed to the superclass.
        return 3;
    }

    
    @Override
    public String getRepresentationName() {
        return "Laboratory Angle-Energy";
    }

    
    @Override
    public PlotProperty getDefaultPlotProperty() {
        return new ContinuousPlotProperty();
    }
    
    @Override
    public Plot getPlot(PlottingPlotterParameters plotterParams,
                        RenderingDataParameters dataParams) {
            // Uses the superclass's x dimensions and y unit, so a plot and a table of this data
            // agree on units.
            return function.getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }
    
    @Override
    public PlotType getPlotTypeNeeded() {
        // The y dimension comes from the factory key "energyAngleDistribution" with yUnit, the
        // same lookup getTableColumns uses; E' is preferred as the x variable.
        PlotType result = new PlotType(function.getVariables(),
            ENDF_PhysDimensionFactory.get("energyAngleDistribution", yUnit));
        result.setPreferedXVariable(Variable.E_PRIME);
        result.setTitle("Energy/Angle distributions");
        result.setXScaleType(ScaleType.LOG_SCALE); // TODO not pertinent if mu
        result.setYScaleType(ScaleType.LIN_SCALE);
        return result;
    }
    
    @Override
    public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams,
            RenderingDataParameters dataParams) {
        return function.getDataXValues(tablerParams, dataParams, getXDimensions());
    }
    
    @Override
    public TableColumns getTableColumns(TablingTablerParameters tablerParams,
                                      RenderingDataParameters dataParams) {
            return function.getTableColumns(tablerParams, dataParams,
                    ENDF_PhysDimensionFactory.get("energyAngleDistribution", yUnit));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams,
                          RenderingDataParameters dataParams,
                          AbstractValue[] tablerXValues) throws TablingException {
            return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
    
    @Override
    public TableType getTableTypeNeeded() {
        // The table covers the same E, MU and E' variables as the function, with E' preferred as
        // the x column.
        TableType result = new TableType(function.getVariables(), false);
        result.setPreferedXVariable(Variable.E_PRIME);
        result.setTitle("Energy/Angle distributions");
        return result;
    }
}
