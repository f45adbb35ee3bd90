/*
 * Presents a BOXER table's vector as a cross section in barns over energy in electronvolts, and
 * serves it to plotting and tabling. The group bounds are not stored here. The first call to
 * getHistogramFunction looks them up through BOXER_EnergyGroups, using this data's origin and
 * references. It pairs them with the table vector in a histogram and caches that histogram. Every
 * plot and table method then delegates to the cached histogram, so none of them can work unless
 * the origin holds the energy groups.
 */
package org.brametro.janis.format.boxer.data;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.HistogramFunction;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.data.calculus.DataFunctionRuntime;
import org.brametro.janis.data.calculus.MissingOperandException;
import org.brametro.janis.db.JanisId;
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

public class BOXER_CrossSection extends DataFunctionRuntime implements PlotProducer, TableProducer {
	public static final long serialVersionUID=5350643909130537284L;

	/**
	 * Identity of this data: any Id instance equals any other, and the shared ID is the one used
	 * everywhere.
	 */
	public static final class Id extends DataLeafId {

		public static final long serialVersionUID=5350643909130537284L;

		private Id() {
		}

		@Override
		public boolean equals(Object o) {
			if (o==this) return true;
			return o instanceof Id;
		}

		@Override
		public int hashCode() {
			return 107;
		}

		/**
		 * Sorts the averaged cross section before the relative standard deviation and before every
		 * matrix id; other ids fall back to the superclass order. BOXER_Matrices.Id returns 1
		 * against this id, so both sides agree.
		 */
		@Override
		public int compareTo(JanisId o) {
			if (ID.equals(o)) return 0;
			if (BOXER_RelStdDev.ID.equals(o)) return -1;
			if (o instanceof BOXER_Matrices.Id) return -1;
			return super.compareTo(o);
		}

		@Override
		public String toString() {
			return "Averaged cross section";
		}

		@Override
		public String code() {
			return "boxer_avg_xs";
		}

		/**
		 * Inverse of code(): returns the shared ID only for that exact string, and null for
		 * anything else.
		 */
		public static DataId decode(String text) {
			return "boxer_avg_xs".equals(text)?ID:null;
		}

	}

	public static final Id ID=new Id();


	private final BOXER_Table boxerTable;
	/**
	 * Transient, so after deserialization it is null and is rebuilt on the next
	 * getHistogramFunction call.
	 */
	private transient HistogramFunction lazyHistogramFunction;


	public BOXER_CrossSection(BOXER_Table boxerTable) {
		// The x axis is energy in eV and the y unit is barn; the plot and table methods read these
		// back through xDimensions and yUnit.
		super(ID,new VariableDimension(Variable.E,NuclearUnit.ELECTRONVOLT),NuclearUnit.BARN);
		this.boxerTable=boxerTable;
	}

	public double[] getCrossSection() {
		return boxerTable.getVector();
	}

	public HistogramFunction getHistogramFunction() throws MissingOperandException {
		// Built once; the energy-group lookup goes through the connection, so later calls reuse
		// the result instead of querying again.
		if (lazyHistogramFunction==null) {
			BOXER_EnergyGroups groupsData=BOXER_EnergyGroups.getEnergyGroups(getOrigin(),getOriginRefs());
			double[] bounds=groupsData.getEnergyGroupsBounds();
			// The bounds come from the general-information datablock and the values from this
			// table, so both must describe the same group structure.
			lazyHistogramFunction=new HistogramFunction(Variable.E,bounds,boxerTable.getVector());
		}
		return lazyHistogramFunction;
	}

	@Override
	public Function getFunction() throws MissingOperandException {
		return getHistogramFunction();
	}

	@Override
	public PlotType getPlotTypeNeeded() throws PlottingException {
		// The y dimension is built from "section" and yUnit, the same as in getTableColumns, so
		// plot axes and table columns carry one label. Both scales are logarithmic because
		// energies and cross sections span many decades.
		PlotType result=new PlotType(getFunction().getVariables(),BOXER_PhysDimensionFactory.get("section",yUnit));
		result.setTitle("Cross sections");
		result.setXScaleType(ScaleType.LOG_SCALE);
		result.setYScaleType(ScaleType.LOG_SCALE);
		return result;
	}

	@Override
	public PlotProperty getDefaultPlotProperty() throws PlottingException {
		return new ContinuousPlotProperty();
	}

	@Override
	public Plot getPlot(PlottingPlotterParameters plotterParams,RenderingDataParameters dataParams) throws PlottingException {
		return getHistogramFunction().getPlot(plotterParams,dataParams,getXDimensions(),getYUnit());
	}

	@Override
	public TableType getTableTypeNeeded() {
		TableType result=new TableType(Variable.E,false);
		result.setTitle("Averaged sections");
		return result;
	}
	@Override
	public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams,RenderingDataParameters dataParams) {
		return getHistogramFunction().getDataXValues(tablerParams,dataParams,xDimensions);
	}

	@Override
	public TableColumns getTableColumns(TablingTablerParameters tablerParams,RenderingDataParameters dataParams) {
		return getHistogramFunction().getTableColumns(tablerParams,dataParams,BOXER_PhysDimensionFactory.get("section",yUnit));
	}

	@Override
	public Table getTable(TablingTablerParameters tablerParams,RenderingDataParameters dataParams,AbstractValue[] xValues) throws TablingException {
		return getHistogramFunction().getTable(tablerParams,dataParams,xValues,xDimensions);
	}

}
