/*
 * Wraps an OwnDataTable as a named data leaf that can be shown both as a table and as a point
 * plot. The nested Id holds the dataset name, encodes it as "own[name]" and decodes that form
 * back. Every query goes to the table: available values through getMatchingValues, ranges through
 * getXRange and getYRange, and rows through getMatchingRows, which filters by the rendering
 * parameters and an X range. getTableColumns fixes the header count and order that getTable
 * follows when it fills each row. getPlot turns percent errors into absolute amounts before it
 * builds a PonctualPlot.
 */
package org.brametro.janis.format.own.data;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.DataVariableValues;
import org.brametro.janis.data.PhysDimension;
import org.brametro.janis.data.Variable;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.RenderingViewer2DParameters;
import org.brametro.janis.view.plot.Plot;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.janis.view.plot.PlottingException;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.janis.view.plot.PonctualPlot;
import org.brametro.janis.view.plot.PonctualPlotProperty;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.table.TableType;
import org.brametro.janis.view.table.TablingException;
import org.brametro.janis.view.table.TablingTablerParameters;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;

/**
 * Class used to represent a data set read from a file in the own format.
 */
public class OwnData extends DataLeaf implements TableProducer, PlotProducer {

	public static final long serialVersionUID = 5350643909130537284L;

	// -------------------------------------------------------------------------------
	// - Constantes and nested classes -
	// -------------------------------------------------------------------------------

	/**
	 * A class to handle ids for own format data leaves.
	 * <p>
	 * The ids have the form "own[name]", where name is the name of the dataset.
	 */
	public static class Id extends DataLeafId {
		public static final long serialVersionUID = 5350643909130537284L;

		/**
		 * The only state of an Id; equals, hashCode and toString all use it, so two Ids with the
		 * same name are interchangeable as keys, and a null name makes equals and hashCode throw
		 * NullPointerException.
		 */
		private final String name;

		/**
		 * Build a new id for a given name
		 */
		public Id(String name) {
			this.name = name;
		}

		@Override
		public boolean equals(Object o) {
			if (o == this)
				return true;
			// instanceof also accepts subclasses of Id, which are then compared by name alone.
			if (!(o instanceof Id))
				return false;
			Id oId = (Id) o;
			return name.equals(oId.name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}

		@Override
		public String toString() {
			return name;
		}

		@Override
		public String code() {
			return "own[" + name + "]";
		}

		/**
		 * Reverses code(): "own[abc]" gives the name "abc" (characters from index 4 up to the last
		 * one), "own[]" gives an empty name, and any other string returns null; a null argument
		 * throws NullPointerException.
		 */
		public static DataId decode(String str) {
			if (str.startsWith("own[") && str.endsWith("]")) {
				String nameStr = str.substring("own[".length(), str.length() - 1);
				return new Id(nameStr);
			} else
				return null;
		}
	}


	// -------------------------------------------------------------------------------
	// - Fields -
	// -------------------------------------------------------------------------------

	/** The table of data of this dataset */
	private final OwnDataTable dataTable;

	// -------------------------------------------------------------------------------
	// - Constructor -
	// -------------------------------------------------------------------------------

	/**
	 * Constructor
	 */
	public OwnData(String name, OwnDataTable dataTable) {
		// The Id is built here from the name, so getOwnDataName can read the name back from
		// getId().
		super(new Id(name));
		this.dataTable = dataTable;
	}

	// -------------------------------------------------------------------------------
	// - Public methods -
	// -------------------------------------------------------------------------------

	/**
	 * Get the name of the dataset
	 */
	public String getOwnDataName() {
		// The cast assumes getId() returns the Id passed to the super constructor; any other id
		// type would throw ClassCastException.
		return ((Id) getId()).name;
	}

	/**
	 * Get the table of data of this dataset.
	 */
	OwnDataTable getOwnDataTable() {
		return dataTable;
	}

	// -------------------------------------------------------------------------------
	// - DataTree methods -
	// -------------------------------------------------------------------------------

	/**
	 * @return The available values for a variable in this dataset.
	 * @param dataParams
	 *            The rendering parameters for this rendering, being at the data
	 *            level.
	 * @param v
	 *            The variable for which the available values will be computed.
	 */
	@Override
	public DataVariableValues getVariableAvailableValues(RenderingDataParameters dataParams, Variable v) {
		// The table filters its values for v using dataParams; an empty array gives an empty
		// DataVariableValues.
		AbstractValue[] vals = dataTable.getMatchingValues(dataParams, v);
		return new DataVariableValues(vals);
	}

	/**
	 * @return A preferred value (pref) for a variable in this dataset.
	 * @param dataParams
	 *            The rendering parameters for this rendering, being at the data
	 *            level.
	 * @param v
	 *            The variable for which the preferred value will be computed.
	 */
	@Override
	public AbstractValue getVariablePreferredValue(RenderingDataParameters dataParams, Variable v) {
		DataVariableValues dvv = getVariableAvailableValues(dataParams, v);
		// Returns null rather than letting chooseAValue run on an empty set.
		if (dvv.isEmpty())
			return null;
		return dvv.chooseAValue();
	}

	@Override
	public ValueRange getXRange(RenderingViewer2DParameters viewerParams, RenderingDataParameters dataParams)
			throws RenderingException {
		// The last argument is the same positive-only flag that getAutomaticXRange passes; on this
		// viewer path it is always false.
		return dataTable.getXRange(viewerParams, dataParams, true, false);
	}

	// -------------------------------------------------------------------------------
	// - TableProducer methods -
	// -------------------------------------------------------------------------------

	@Override
	public TableType getTableTypeNeeded() throws TablingException {
		// The table type lists every X variable of the table, not only the tabler's chosen one,
		// and is titled with the dataset name.
		TableType result = new TableType(dataTable.getXVariables(), false);
		result.setTitle(getOwnDataName());
		return result;
	}

	@Override
	public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
			throws TablingException {
		// The X values offered to the tabler are the table's values for its chosen X variable
		// under dataParams.
		return dataTable.getMatchingValues(dataParams, tablerParams.getXVariable());
	}

	@Override
	public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
			throws TablingException {
		Variable[] xVariables = dataTable.getXVariables();
		OwnDataVariableColumns yCols = dataTable.getVariableColumns(Variable.Y);

		// Only an initial capacity; the lists grow if some variables have more error columns.
		List<String> h = new ArrayList<String>(xVariables.length * 3 + 3);
		List<Class<?>> c = new ArrayList<Class<?>>();

		// Add the columns for the X variables
		for (int i = 0; i < xVariables.length; i++) {
			Variable xVar = xVariables[i];
			OwnDataVariableColumns xCols = dataTable.getVariableColumns(xVar);

			h.add(xVar.getSymbol());
			// The first column is declared as a plain double because getTable writes the chosen X
			// value there as a double in its unscaled unit.
			if (i == 0)
				c.add(double.class); // Columns converted to the unscaled unit
			else
				c.add(AbstractValue.class);
			
			// A column index of zero or more means the file has that error column and a negative
			// index means it has none. Each present error column adds a header ending in err, err-
			// or err+, in that order, which getTable repeats. Example: X variable t with one error
			// column and Y variable y with err- and err+ gives headers t, terr, y, yerr-, yerr+
			// with classes double and then four AbstractValue.
			if (xCols.getColumnError() >= 0) {
				h.add(xVar.getSymbol() + "err");
				c.add(AbstractValue.class); // Column of uncertainities.
			}
			if (xCols.getColumnErrorNeg() >= 0) {
				h.add(xVar.getSymbol() + "err-");
				c.add(AbstractValue.class);
			}
			if (xCols.getColumnErrorPos() >= 0) {
				h.add(xVar.getSymbol() + "err+");
				c.add(AbstractValue.class);
			}
		}

		// Add the columns for the Y variable
		String ySymbol = yCols.getVariable().getSymbol();
		// The Y columns always come last, after all X columns.
		h.add(ySymbol);
		c.add(AbstractValue.class);

		if (yCols.getColumnError() >= 0) {
			h.add(ySymbol + "err");
			c.add(AbstractValue.class);
		}
		if (yCols.getColumnErrorNeg() >= 0) {
			h.add(ySymbol + "err-");
			c.add(AbstractValue.class);
		}
		if (yCols.getColumnErrorPos() >= 0) {
			h.add(ySymbol + "err+");
			c.add(AbstractValue.class);
		}

		return new TableColumns(h, c);
	}

	@Override
	public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams,
			AbstractValue[] tablerXValues) throws TablingException {
		Variable[] xVariables = dataTable.getXVariables();
		OwnDataVariableColumns yCols = dataTable.getVariableColumns(Variable.Y);

		// Each row is sized from the header count, so the cells written below must match the
		// columns getTableColumns builds.
		int nbColumns = getTableColumns(tablerParams, dataParams).getNbColumns();
		Variable xVar = tablerParams.getXVariable();
		ValueRange xRange = tablerParams.getRange();

		OwnDataVariableColumns xVarCols = dataTable.getVariableColumns(xVar);
		// The unscaled unit of the chosen X variable is the unit its first-column doubles are
		// expressed in.
		Unit unscaledXUnit = xVarCols.getUnitValue().getUnscaledUnit();

		// Only rows that match dataParams and whose X value lies in the tabler's range become
		// table rows.
		OwnDataTableRow[] rows = dataTable.getMatchingRows(dataParams, xVar, xRange);
		Object[][] cells = new Object[rows.length][];
		for (int r = 0; r < cells.length; r++) {
			cells[r] = new Object[nbColumns];
			int c = 0;

			OwnDataTableCell xVarCell = rows[r].getXCell(xVar);

			// X variable
			cells[r][c++] = xVarCell.getValue().getValue().doubleValue(unscaledXUnit);
			if (xVarCols.getColumnError() >= 0) {
				cells[r][c++] = xVarCell.getError();
			}
			if (xVarCols.getColumnErrorNeg() >= 0) {
				cells[r][c++] = xVarCell.getErrorNeg();
			}
			if (xVarCols.getColumnErrorPos() >= 0) {
				cells[r][c++] = xVarCell.getErrorPos();
			}

			// Other X variables
			for (int iXVar = 0; iXVar < xVariables.length; iXVar++) {
				Variable v = xVariables[iXVar];
				OwnDataVariableColumns xCols = dataTable.getVariableColumns(v);

				OwnDataTableCell xCell = rows[r].getXCell(v);

				// The chosen X variable was already written first, so it is skipped here and the
				// other X variables follow in table order.
				if (!v.equals(xVar)) {
					cells[r][c++] = xCell.getValue();
					if (xCols.getColumnError() >= 0) {
						cells[r][c++] = xCell.getError();
					}
					if (xCols.getColumnErrorNeg() >= 0) {
						cells[r][c++] = xCell.getErrorNeg();
					}
					if (xCols.getColumnErrorPos() >= 0) {
						cells[r][c++] = xCell.getErrorPos();
					}
				}
			}

			// Y variable
			OwnDataTableCell yCell = rows[r].getYCell();
			// Y values and errors are stored as cell objects, not converted to doubles.
			cells[r][c++] = yCell.getValue();
			if (yCols.getColumnError() >= 0) {
				cells[r][c++] = yCell.getError();
			}
			if (yCols.getColumnErrorNeg() >= 0) {
				cells[r][c++] = yCell.getErrorNeg();
			}
			if (yCols.getColumnErrorPos() >= 0) {
				cells[r][c++] = yCell.getErrorPos();
			}
		}

		return new Table(cells);
	}

	// -------------------------------------------------------------------------------
	// - PlotProducer methods -
	// -------------------------------------------------------------------------------

	@Override
	public PlotType getPlotTypeNeeded() throws PlottingException {
		Variable[] xVars = dataTable.getXVariables();
		PlotType result =
				new PlotType(xVars, new PhysDimension(getOwnDataName(), dataTable.getYUnit()));
		result.setTitle(getOwnDataName());
		return result;
	}

	@Override
	public PlotProperty getDefaultPlotProperty() throws PlottingException {
		// X error bars are enabled if at least one X variable has errors; the loop stops at the
		// first one found.
		boolean xErrorsAvailable = false;
		Variable[] xVars = dataTable.getXVariables();
		for (int i = 0; i < xVars.length; i++) {
			if (dataTable.getVariableColumns(xVars[i]).isErrorGiven()) {
				xErrorsAvailable = true;
				break;
			}
		}

		boolean yErrorsAvailable = dataTable.getVariableColumns(Variable.Y).isErrorGiven();

		return new PonctualPlotProperty(xErrorsAvailable, yErrorsAvailable);
	}

	/**
	 * The default X range is the range of definition of the X variable.
	 */
	@Override
	public ValueRange getAutomaticXRange(PlottingPlotterParameters plotterParams,
			RenderingDataParameters dataParams) throws PlottingException {
		boolean onlyPositive = plotterParams.displayOnlyPositiveXValues();
		// The plotter decides whether only positive X values are kept, for example for a
		// logarithmic axis.
		return dataTable.getXRange(plotterParams, dataParams, true, onlyPositive);
	}

	@Override
	public ValueRange getAutomaticYRange(PlottingPlotterParameters plotterParams,
			RenderingDataParameters dataParams, ValueRange xRange) {
		boolean onlyPositive = plotterParams.displayOnlyPositiveYValues();
		// The Y range depends only on dataParams and the positive-only flag; xRange is not passed
		// to the table.
		return dataTable.getYRange(dataParams, true, onlyPositive);
	}

	@Override
	public ValueRange getYRange(RenderingViewer2DParameters viewerParams,
			RenderingDataParameters dataParams, ValueRange xRange) throws RenderingException {
		// On this viewer path the Y range is never limited to positive values.
		boolean onlyPositive = false;
		return dataTable.getYRange(dataParams, true, onlyPositive);
	}

	@Override
	public Plot getPlot(PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams)
			throws PlottingException {
		Variable xVar = plotterParams.getXVariable();
		ValueRange xRange = plotterParams.getXRange();
		// The same row filter as getTable, here bounded by the plotter's X range.
		OwnDataTableRow[] rows = dataTable.getMatchingRows(dataParams, xVar, xRange);
		AbstractValue[] xVals = new AbstractValue[rows.length];
		Value[] xErrNeg = new Value[rows.length];
		Value[] xErrPos = new Value[rows.length];
		AbstractValue[] yVals = new AbstractValue[rows.length];
		Value[] yErrNeg = new Value[rows.length];
		Value[] yErrPos = new Value[rows.length];

		for (int i = 0; i < rows.length; i++) {
			OwnDataTableCell xCell = rows[i].getXCell(xVar);
			xVals[i] = xCell.getValue();
			xErrNeg[i] = xCell.getErrorNegValue();
			xErrPos[i] = xCell.getErrorPosValue();
			// A percent error becomes an absolute one: the negative error is scaled from the low
			// end of the value's range and the positive error from the high end. Example: range
			// min 200 and err- of 5 % gives 200 × 5 / 100 = 10; range max 210 and err+ of 5 %
			// gives 10.5. A null error stays null.
			if (xErrNeg[i] != null && xErrNeg[i].getUnit().isHomogeneous(Unit.PERCENT)) {
				xErrNeg[i] = xVals[i].getRange().getMin().multiply(xErrNeg[i].doubleValue(Unit.PERCENT) / 100);
			}
			if (xErrPos[i] != null && xErrPos[i].getUnit().isHomogeneous(Unit.PERCENT)) {
				xErrPos[i] = xVals[i].getRange().getMax().multiply(xErrPos[i].doubleValue(Unit.PERCENT) / 100);
			}

			OwnDataTableCell yCell = rows[i].getYCell();
			yVals[i] = yCell.getValue();
			yErrNeg[i] = yCell.getErrorNegValue();
			yErrPos[i] = yCell.getErrorPosValue();
			// Y errors in percent are converted the same way as X errors, from the min and max of
			// each Y value's range.
			if (yErrNeg[i] != null && yErrNeg[i].getUnit().isHomogeneous(Unit.PERCENT)) {
				yErrNeg[i] = yVals[i].getRange().getMin().multiply(yErrNeg[i].doubleValue(Unit.PERCENT) / 100);
			}
			if (yErrPos[i] != null && yErrPos[i].getUnit().isHomogeneous(Unit.PERCENT)) {
				yErrPos[i] = yVals[i].getRange().getMax().multiply(yErrPos[i].doubleValue(Unit.PERCENT) / 100);
			}
		}
		// All six arrays have one entry per matching row, at the same index.
		return new PonctualPlot(xVals, yVals, xErrNeg, xErrPos, yErrNeg, yErrPos);
	}

}
