/*
 * Base for MF4 angular-distribution data. It holds the frame flag LCT and a stored function that
 * each subclass assigns in its constructor. It describes that function to plot and table views,
 * with mu as the preferred x variable, linear axes and a title naming the frame. Every rendering
 * call delegates to the function, so it must be set before any view asks. Id names one of three
 * energy ranges through its fixed constants, and decode maps their codes back to those same
 * instances.
 */
package org.brametro.janis.format.endf.data.angular;

import org.brametro.janis.data.ComputableData;
import org.brametro.janis.data.DataFunctionStored;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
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
import org.brametro.math.units.Unit;

/**
 * Angular distribution f(E, mu) of the emitted particle of a reaction (MF4), per unit cosine and
 * normalized to 1, in the frame LCT (1 laboratory, 2 center of mass). With LTT=3 the lower and
 * higher energy ranges are two distributions.
 */
public abstract class AbstractAngularDistribution extends DataFunctionStored implements PlotProducer, TableProducer, ComputableData {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of a distribution: the energy range it covers.
     */
    public static final class Id extends DataLeafId {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * Holds "single", "lower" or "higher"; the private constructor means only the three
         * constants below exist.
         */
        private final String range;

        private Id(String range) {
            this.range = range;
        }

        @Override
        public boolean equals(Object o) {
            // Equality goes by the range string, so a deserialized Id equals its constant.
            return o == this || ((o instanceof Id) && ((Id) o).range.equals(range));
        }

        @Override
        public int hashCode() {
            // Built from the range hash, so it stays consistent with equals.
            return 197 + range.hashCode();
        }

        @Override
        public int compareTo(JanisId o) {
            if (o instanceof Id) {
                // Lower (1) sorts before higher (2), and single maps to 0. The values are small,
                // so the subtraction cannot overflow.
                return order(range) - order(((Id) o).range);
            }
            // Ids of other kinds are ordered by the parent class.
            return super.compareTo(o);
        }

        private static int order(String range) {
            return "lower".equals(range) ? 1 : ("higher".equals(range) ? 2 : 0);
        }

        @Override
        public String toString() {
            // The single-range id omits the range, for example "Angular distribution"; the others
            // read "Angular distribution (lower energies)".
            if ("single".equals(range)) {
                return "Angular distribution";
            }
            return "Angular distribution (" + range + " energies)";
        }

        @Override
        public String code() {
            // For example "angular_higher"; decode relies on these codes.
            return "angular_" + range;
        }

        public static DataId decode(String code) {
            // Returns the shared constant whose code matches, and null for any unknown code.
            if (SINGLE_RANGE_ID.code().equals(code)) {
                return SINGLE_RANGE_ID;
            }
            if (LOWER_RANGE_ID.code().equals(code)) {
                return LOWER_RANGE_ID;
            }
            if (HIGHER_RANGE_ID.code().equals(code)) {
                return HIGHER_RANGE_ID;
            }
            return null;
        }
    }

    public static final Id SINGLE_RANGE_ID = new Id("single");

    public static final Id LOWER_RANGE_ID = new Id("lower");

    public static final Id HIGHER_RANGE_ID = new Id("higher");

    /**
     * Frame flag: 2 is shown as center of mass, and any other value as laboratory.
     */
    private final int LCT;

    protected AbstractAngularDistribution(Id id, int LCT, VariableDimension[] xDimensions) {
        super(id, xDimensions, Unit.DIMENSIONLESS);
        this.LCT = LCT;
    }

    protected String getTitle() {
        return "Angular distributions (" + (LCT == 2 ? "center of mass" : "laboratory") + ")";
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException {
        // The y dimension comes from the factory key "angularDistribution" with this data's y
        // unit; getTableColumns uses the same key.
        PlotType result = new PlotType(function.getVariables(), ENDF_PhysDimensionFactory.get("angularDistribution", yUnit));
        result.setPreferedXVariable(Variable.MU);
        result.setTitle(getTitle());
        // mu is a cosine, so it includes negative values, and both axes are linear.
        result.setXScaleType(ScaleType.LIN_SCALE);
        result.setYScaleType(ScaleType.LIN_SCALE);
        return result;
    }

    @Override
    public PlotProperty getDefaultPlotProperty() throws PlottingException {
        return new ContinuousPlotProperty();
    }

    @Override
    public Plot getPlot(PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams) throws PlottingException {
        // Delegates to the stored function with this data's x dimensions and y unit.
        return function.getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    @Override
    public TableType getTableTypeNeeded() {
        TableType result = new TableType(function.getVariables(), false);
        // Tables, like plots, prefer mu as the x variable.
        result.setPreferedXVariable(Variable.MU);
        result.setTitle(getTitle());
        return result;
    }

    @Override
    public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        // The x values come from the stored function in this data's x dimensions.
        return function.getDataXValues(tablerParams, dataParams, getXDimensions());
    }

    @Override
    public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        return function.getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get("angularDistribution", yUnit));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException {
        // The table is built from the x values chosen by the tabler.
        return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}
