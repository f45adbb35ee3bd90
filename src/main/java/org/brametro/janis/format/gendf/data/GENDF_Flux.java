/*
 * Stores one group flux of a reaction as a function of neutron energy, converted from per-group
 * values to values per eV, and exposes it for plotting and tables. Its identity is an Id (reaction
 * only) when the source has a single Legendre order, or an IdLegendre (reaction and order)
 * otherwise; both sort after GENDF section ids. The constructor builds the function once and
 * derives the definition range and group count from it. The plot and table methods all delegate to
 * that function.
 */
package org.brametro.janis.format.gendf.data;

import java.math.BigDecimal;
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
import org.brametro.janis.format.endf.records.ENDF_CONT;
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
 * This class represents the flux for a given reaction
 */
public class GENDF_Flux extends DataFunctionStored implements PlotProducer, TableProducer {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id used when NL is 1; two such ids are equal when their reactions are equal.
     */
    public static class Id extends DataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;
        private final ReactionId mt;

        public Id(ReactionId mt) {
            super();
            this.mt = mt;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Id)) {
                return false;
            }
            Id oId = (Id)o;
            return this.mt.equals(oId.mt);
        }

        public int hashCode() {
            return mt.hashCode();
        }

        public int compareTo(JanisId o) {
            if ((o instanceof GENDF_Section.Id) || (o instanceof GENDF_Section.IdLegendre)) {
                return 1; // Sections before fluxes
            }
            if (!(o instanceof Id)) {
                return super.compareTo(o);
            }
            
            Id oId = (Id)o;
            return this.mt.compareTo(oId.mt);
        }

        public String toString() {
            return "Flux: " + mt;
        }

        public String code() {
            return "gendf_flux_" + mt.code();
        }

        /**
         * @param str
         * @return a JanisId built from the string, or null if the
         *         String does not represent a flux Id.
         */
        public static DataId decode(String str) {
            // Accepts any text after the prefix and leaves its checking to ReactionId.decodeMT; an
            // IllegalArgumentException from it yields null.
            if (str.startsWith("gendf_flux_")) {
                String reacStr = str.substring("gendf_flux_".length());
                try {
                    ReactionId reacId = ReactionId.decodeMT(reacStr);
                    return new GENDF_Flux.Id(reacId);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
            return null;
        }
        
    }

    /**
     * Id used when NL is above 1; ids order by reaction first, then by Legendre order.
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

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof IdLegendre)) {
                return false;
            }
            IdLegendre oId = (IdLegendre)o;
            if (!(this.mt.equals(oId.mt)))
                return false;
            if (this.legendreOrder != oId.legendreOrder)
                return false;
            return true;
        }

        public int hashCode() {
            return 37 * mt.hashCode() + legendreOrder;
        }

        public int compareTo(JanisId o) {
            if ((o instanceof GENDF_Section.Id) || (o instanceof GENDF_Section.IdLegendre))
                return 1; // Sections before fluxes
            if (!(o instanceof IdLegendre)) {
                return super.compareTo(o);
            }
            IdLegendre oId = (IdLegendre)o;
            int r = this.mt.compareTo(oId.mt);
            if (r != 0) {
                return r;
            }
            if (this.legendreOrder < oId.legendreOrder) {
                return -1;
            } else if (this.legendreOrder > oId.legendreOrder) {
                return 1;
            }
            return 0;            
        }

        public String toString() {
            return "Flux: " + mt + " (Legendre order " + legendreOrder + ")";
        }

        public String code() {
            return "gendf_flux_" + mt.code() + "_leg" + legendreOrder;
        }

        /**
         * @param str
         * @return a JanisId built from the string, or null if the
         *         String does not represent a flux Legendre Id.
         */
        public static DataId decode(String str) {
            // The whole string must match, with a reaction part of "MT" plus digits:
            // "gendf_flux_MT102_leg1" yields order 1. An order too large for an int makes parseInt
            // throw a NumberFormatException, which is an IllegalArgumentException, so null is
            // returned.
            final Pattern pat = Pattern.compile("gendf_flux_(MT[0-9]+)_leg([0-9]+)");
            final Matcher mat = pat.matcher(str);
            if (mat.matches()) {
                try {
                    ReactionId reacId = ReactionId.decodeMT(mat.group(1));
                    int legendreOrder = Integer.parseInt(mat.group(2));
                    return new GENDF_Flux.IdLegendre(reacId, legendreOrder);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
            return null;
        }
        
    }


    /**
     * Number of groups, one less than the number of points in the converted table.
     */
    private final int nbNonZeroGroups;
	private final DoubleRange definitionRange; 

    /**
     * tab1 needs at least two points, as GENDF_Builder2 makes them: every x is a group's lower
     * bound except the last, which is the upper bound of the last group.
     */
    public GENDF_Flux(int MT, int legendreOrder, int NL, ENDF_TAB1 tab1) throws ENDF_Exception {
    	
		// The id depends on NL, not on legendreOrder: with NL=1 the order is dropped from the id.
		super(NL > 1 ? new IdLegendre(new ReactionId(MT), legendreOrder) : new Id(new ReactionId(MT)), 
				new VariableDimension[] {new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT)}, NuclearUnit.BARN);  

        // init function
        final int[] INT = tab1.getINT();
        final int[] NBT = tab1.getNBT();
        final double[] X = tab1.getX();
        final double[] Y = tab1.getY();

        // The Y data are divided by the width of their group to get a value per eV.
        final ENDF_TAB1 tab1Bis = new ENDF_TAB1(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, INT.length , X.length));
			
        // Interpolation ranges are copied unchanged, so the histogram law set by the builder is
        // kept.
        for (int i = 0; i < INT.length; i++) {
        	tab1Bis.addInterpolationRange(NBT[i], INT[i]);
        }
        for (int i = 0; i < X.length; i++) { 

        	final double newY;            	
        	// Example: X {1, 3, 7} with Y {4, 8, 8} gives 4/2=2 and 8/4=2 for the two groups. The
        	// last point reuses the last group's width 4, giving 8/4=2 again, so the end point
        	// keeps that group's value.
        	if(i < X.length - 1) {
        		// the datum is divided by the group width that is (X[i] , X[i+1]) 
        		double groupWidth = X [i+1] - X[i];
        		newY = Y[i] / groupWidth;
        	} else {
        		// the last point uses the width of the last group
        		double lastGroupWidth = X[X.length - 1] - X[X.length - 2];                		 
        		newY = Y[Y.length - 1] / lastGroupWidth;
        	}
        	tab1Bis.addData(X[i], newY);
		}
        tab1Bis.check();
                
		this.function = new ENDF_Tabulated1(Variable.E, tab1Bis);
		// x range of the converted table; GENDF_Builder2 compares these ranges when KEEP_ONE_FLUX
		// is set.
		this.definitionRange = ((ENDF_Tabulated1) this.function).getXRange(false);
		this.nbNonZeroGroups = tab1Bis.getX().length - 1;        
    }

    public DoubleRange getDefinitionRange() { 
        return definitionRange;
    }    
	
	public int getNonZeroGroups() {
		return nbNonZeroGroups;
	}
	
    // **********************                                

    // PlotProducer implementation

    public PlotType getPlotTypeNeeded() {
        // The y dimension's name and symbol come from the "flux" entries of the GENDF_Strings
        // bundle; both axes use logarithmic scales.
        PlotType result = new PlotType(function.getVariables(),
                GENDF_PhysDimensionFactory.get("flux", yUnit));
        result.setTitle("Spectrum");
        result.setXScaleType(ScaleType.LOG_SCALE);
        result.setYScaleType(ScaleType.LOG_SCALE);
        return result;
    }
    
    public PlotProperty getDefaultPlotProperty() {
        return new ContinuousPlotProperty();
    }

    public Plot getPlot(PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams) {
        // Plot, x values and tables are computed by the stored function with this data's x
        // dimensions and y unit.
        return function.getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }
    
    // **********************                                

    // TableProducer implementation

    public TableType getTableTypeNeeded() {
        TableType result = new TableType(Variable.E, false);
        result.setTitle("Flux");
        return result;
    }

    public AbstractValue [] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        return function.getDataXValues(tablerParams, dataParams, getXDimensions());
    }
    
    public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        // The column uses the same "flux" dimension as the plot.
        return function.getTableColumns(tablerParams, dataParams, 
                GENDF_PhysDimensionFactory.get("flux", yUnit));
    }
 
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue [] tablerXValues)
    throws TablingException {
        return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }

    
}
