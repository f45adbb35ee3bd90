/*
 * Presents a product's yield as a function of incident energy in eV, with dimensionless values,
 * built from one ENDF TAB1 record. The record becomes a tabulated function that serves as the
 * stored function of the parent class and answers every plot and table request made here. All
 * nodes of this kind share a single id whose text code is "yield_dade", so a parent finds its
 * yield through that one constant.
 */
package org.brametro.janis.format.endf.data.energyangledistrib;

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

public class ProductYield extends DataFunctionStored implements PlotProducer, TableProducer, ComputableData {
	// SERIALVERSIONUID
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Every instance of this id equals every other one and hashes to the same constant, so the
	 * shared ID constant below works as the single key for a yield inside its parent.
	 */
	public final static class Id extends DataLeafId {
		// SERIALVERSIONUID
		public static final long serialVersionUID = 5350643909130537284L;

		private Id() {
			super();
		}

		@Override
		public boolean equals(final Object o) {
			if (o == this) {
				return true;
			}
			return o instanceof Id;
		}

		@Override
		public int hashCode() {
			return 227;
		}

		@Override
		public String toString() {
			return "Product yield";
		}

		@Override
		public String code() {
			return "yield_dade";
		}

		public static DataId decode(final String str) {
			// Only the exact, case-sensitive text "yield_dade" gives the shared ID; any other text
			// gives null.
			return "yield_dade".equals(str) ? ID : null;
		}
	}

	public final static Id ID = new Id();

	private final ENDF_Tabulated1 yield;

	public ProductYield(final ENDF_TAB1 tab1) {
		super(ID, new VariableDimension[] { new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT) }, Unit.DIMENSIONLESS);
		this.yield = new ENDF_Tabulated1(Variable.E, tab1);
		// Assigning the same object to the inherited function field means the parent class and the
		// methods here read the same tabulated data.
		this.function=this.yield;
	}

	/**
	 * True when the tabulated yield holds a single constant value, which getConstantValue then
	 * returns.
	 */
	public boolean isSimple() {
		return this.yield.isConstant();
	}

	public double getConstantValue() {
		return this.yield.getConstantValue();
	}

	@Override
	public PlotType getPlotTypeNeeded() {
		// Puts energy against the yield dimension on log scales on both axes.
		final PlotType result = new PlotType(this.function.getVariables(),
				 ENDF_PhysDimensionFactory.get("energyAngleYield", this.yUnit)
		);
		result.setTitle("Product yields");
		result.setXScaleType(ScaleType.LOG_SCALE);
		result.setYScaleType(ScaleType.LOG_SCALE);
		return result;
	}

	@Override
	public PlotProperty getDefaultPlotProperty() {
		return new ContinuousPlotProperty();
	}

	@Override
	public Plot getPlot(final PlottingPlotterParameters plotterParams, final RenderingDataParameters dataParams) {
		return this.yield.getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
	}

	@Override
	public TableType getTableTypeNeeded() {
		// Tables list values against incident energy E.
		final TableType result = new TableType(Variable.E, false);
		result.setTitle("Product yield");
		return result;
	}

	@Override
	public AbstractValue[] getDataXValues(final TablingTablerParameters tablerParams, final RenderingDataParameters dataParams) {
		return this.yield.getDataXValues(tablerParams, dataParams, getXDimensions());
	}

	@Override
	public TableColumns getTableColumns(final TablingTablerParameters tablerParams, final RenderingDataParameters dataParams) {
		// Columns are labelled with the same yield dimension used for plots, so tables and plots
		// agree.
		return this.yield.getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get("energyAngleYield", this.yUnit));
	}

	@Override
	public Table getTable(final TablingTablerParameters tablerParams, final RenderingDataParameters dataParams, final AbstractValue[] tablerXValues)
			throws TablingException {
		return this.yield.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
	}
}
