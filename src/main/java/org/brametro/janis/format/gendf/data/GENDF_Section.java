/*
 * Holds one reaction's group-averaged cross section as a stored function of energy in eV with
 * values in barns, built by wrapping an ENDF_TAB1 in an ENDF_Tabulated1. The data id depends on
 * NL: with more than one Legendre order the section gets an IdLegendre that carries the order,
 * otherwise a plain Id keyed by MT alone. Both id kinds turn into a code string and back through
 * decode, and both sort ahead of GENDF_Flux ids. Plots and tables are delegated to the wrapped
 * function, with log-log axes and the "section" physical dimension.
 */
package org.brametro.janis.format.gendf.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.janis.data.DataFunctionStored;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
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
import org.brametro.math.DoubleRange;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.NuclearUnit;

/**
 * Group averaged cross section of one reaction, for one dilution (and one Legendre order when the
 * section has several), as a histogram over the neutron groups.
 */
public class GENDF_Section extends DataFunctionStored implements PlotProducer, TableProducer {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of a section from a file with a single Legendre order; two ids are equal exactly when
     * their reaction ids are equal, and equal ids give equal hashes.
     */
    public static class Id extends DataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;
        private final ReactionId mt;

        public Id(ReactionId mt) {
            super();
            this.mt = mt;
        }

        public ReactionId getReactionId() {
            return mt;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Id)) {
                return false;
            }
            return this.mt.equals(((Id) o).mt);
        }

        @Override
        public int hashCode() {
            return 3 * mt.hashCode() + 1;
        }

        /**
         * Sections come before fluxes; sections sort by MT.
         */
        @Override
        public int compareTo(JanisId o) {
            // A flux id of either kind sorts after this section whatever its MT; an IdLegendre or
            // any other id falls back to the base ordering.
            if ((o instanceof GENDF_Flux.Id) || (o instanceof GENDF_Flux.IdLegendre)) {
                return -1;
            }
            if (!(o instanceof Id)) {
                return super.compareTo(o);
            }
            return this.mt.compareTo(((Id) o).mt);
        }

        @Override
        public String toString() {
            return "Section: " + mt;
        }

        @Override
        public String code() {
            // The reaction's own code follows the prefix, and decode strips that prefix back off
            // to rebuild the id.
            return "gendf_section_" + mt.code();
        }

        /**
         * @return the id, or null if the string does not represent a section id
         */
        public static DataId decode(String str) {
            // Codes containing "_leg" belong to IdLegendre and are refused here, so a Legendre
            // code is never read as a plain section id.
            if (str.startsWith("gendf_section_") && !str.contains("_leg")) {
                try {
                    // If decodeMT rejects the suffix with an IllegalArgumentException, the method
                    // returns null instead of letting the exception through.
                    return new Id(ReactionId.decodeMT(str.substring("gendf_section_".length())));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Id of a section from a file with several Legendre orders; equality, hash and ordering all
     * take both the MT and the order into account.
     */
    public static class IdLegendre extends DataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;
        private final ReactionId mt;
        private final int legendreOrder;

        public IdLegendre(ReactionId mt, int legendreOrder) {
            super();
            this.mt = mt;
            this.legendreOrder = legendreOrder;
        }

        public ReactionId getReactionId() {
            return mt;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof IdLegendre)) {
                return false;
            }
            IdLegendre oId = (IdLegendre) o;
            return this.mt.equals(oId.mt) && this.legendreOrder == oId.legendreOrder;
        }

        @Override
        public int hashCode() {
            // Within one reaction, orders that differ by one hash to consecutive values.
            return 41 * mt.hashCode() + legendreOrder;
        }

        @Override
        public int compareTo(JanisId o) {
            if ((o instanceof GENDF_Flux.Id) || (o instanceof GENDF_Flux.IdLegendre)) {
                return -1;
            }
            if (!(o instanceof IdLegendre)) {
                return super.compareTo(o);
            }
            IdLegendre oId = (IdLegendre) o;
            // Reaction ids are compared first; the Legendre order only breaks ties, in ascending
            // order.
            int r = this.mt.compareTo(oId.mt);
            if (r != 0) {
                return r;
            }
            return Integer.compare(this.legendreOrder, oId.legendreOrder);
        }

        @Override
        public String toString() {
            return "Section: " + mt + " (Legendre order " + legendreOrder + ")";
        }

        @Override
        public String code() {
            return "gendf_section_" + mt.code() + "_leg" + legendreOrder;
        }

        public static DataId decode(String str) {
            // The whole string must match: "MT" followed by digits for the reaction, and plain
            // digits for the order. For example, "gendf_section_MT18_leg1" passes "MT18" to
            // decodeMT and gives order 1.
            final Pattern pat = Pattern.compile("gendf_section_(MT[0-9]+)_leg([0-9]+)");
            final Matcher mat = pat.matcher(str);
            if (mat.matches()) {
                try {
                    // An order too large for an int makes parseInt throw NumberFormatException,
                    // which is an IllegalArgumentException, so the method returns null.
                    return new IdLegendre(ReactionId.decodeMT(mat.group(1)), Integer.parseInt(mat.group(2)));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * X range of the tabulated function, computed once at construction and then returned as is.
     */
    private final DoubleRange definitionRange;

    /**
     * @param tab1 the group values as a histogram: one point at the lower bound of each group,
     *            and a closing point at the upper bound of the last one
     */
    public GENDF_Section(int MT, int legendreOrder, int NL, ENDF_TAB1 tab1) throws ENDF_Exception {
        // When NL is 1 or less, the legendreOrder argument is not used; the single x dimension is
        // energy in eV, and the y unit is barns.
        super(NL > 1 ? new IdLegendre(new ReactionId(MT), legendreOrder) : new Id(new ReactionId(MT)),
                new VariableDimension[] {new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT)}, NuclearUnit.BARN);
        this.function = new ENDF_Tabulated1(Variable.E, tab1);
        // The cast relies on function having been set to an ENDF_Tabulated1 on the line above, so
        // these two steps must stay in this order.
        this.definitionRange = ((ENDF_Tabulated1) this.function).getXRange(false);
    }

    public DoubleRange getDefinitionRange() {
        return definitionRange;
    }

    // PlotProducer implementation

    @Override
    public PlotType getPlotTypeNeeded() {
        // The y dimension comes from the factory for "section" in yUnit, the same dimension
        // getTableColumns uses, so plots and tables label the values alike.
        PlotType result = new PlotType(function.getVariables(), GENDF_PhysDimensionFactory.get("section", yUnit));
        result.setTitle("Cross sections");
        result.setXScaleType(ScaleType.LOG_SCALE);
        result.setYScaleType(ScaleType.LOG_SCALE);
        return result;
    }

    @Override
    public PlotProperty getDefaultPlotProperty() {
        return new ContinuousPlotProperty();
    }

    @Override
    public Plot getPlot(PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams) {
        // Passes this section's x dimensions and y unit, so the curve is drawn in eV and barns.
        return function.getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    // TableProducer implementation

    @Override
    public TableType getTableTypeNeeded() {
        // Table rows are keyed by the energy variable E.
        TableType result = new TableType(Variable.E, false);
        result.setTitle("Cross sections");
        return result;
    }

    @Override
    public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        // Both the x values and the table use getXDimensions, so the rows match the energies
        // handed to the tabler.
        return function.getDataXValues(tablerParams, dataParams, getXDimensions());
    }

    @Override
    public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        return function.getTableColumns(tablerParams, dataParams, GENDF_PhysDimensionFactory.get("section", yUnit));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues)
            throws TablingException {
        return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}
