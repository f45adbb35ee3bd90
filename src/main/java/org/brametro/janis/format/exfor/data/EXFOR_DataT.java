/*
 * Holds EXFOR data whose points sit in an EXFOR_DataTable and answers viewer and tabler requests
 * by turning each one into a query on that table. Most requests go through
 * buildVariableValuesQuery. It lists the heading groups of the independent variables, marks the
 * requested one and pins the others to values fixed in the rendering parameters. The table then
 * filters rows and returns values, ranges or rows. getTableColumns and getTable build headers and
 * cells in the same order, so the two must change together.
 */
package org.brametro.janis.format.exfor.data;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.DataVariableValues;
import org.brametro.janis.data.PhysDimension;
import org.brametro.janis.data.Variable;
import org.brametro.janis.format.exfor.EXFOR_Units;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.RenderingViewer2DParameters;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.table.TableType;
import org.brametro.janis.view.table.TablingException;
import org.brametro.janis.view.table.TablingTablerParameters;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

/**
 * EXFOR data with a table of points: values can be listed in tables, the independent variables
 * giving the rows.
 */
public class EXFOR_DataT extends EXFOR_Data implements TableProducer {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Source of every point: row counts, ranges, values and table rows all come from this table
	 * through queries.
	 */
	private final EXFOR_DataTable dataTable;

	public EXFOR_DataT(EXFOR_DataId dataId, EXFOR_Subentry subentry001, EXFOR_Subentry subentry, EXFOR_DataVariables variables,
			EXFOR_DataTable dataTable) {
		super(dataId, subentry001, subentry, variables);
		this.dataTable = dataTable;
	}

	public EXFOR_DataTable getDataTable() {
		return dataTable;
	}

	@Override
	public int getNbPoints() {
		return dataTable.getNbRows();
	}

	/**
	 * Range of the incident energy (laboratory, else centre of mass) over all rows, errors left
	 * out; <code>null</code> when the data have no incident energy.
	 */
	@Override
	public ValueRange getEnergyRange() {
		// The laboratory energy is preferred; the centre-of-mass energy serves only when E is
		// absent.
		Variable energy = variables.hasVariable(Variable.E) ? Variable.E : (variables.hasVariable(Variable.E_CM) ? Variable.E_CM : null);
		if (energy == null) {
			return null;
		}
		// No rendering parameters are passed, so no other variable is fixed and every row counts
		// toward the range.
		EXFOR_DataTableVariableValuesQuery query = buildVariableValuesQuery(null, energy);
		return dataTable.getXRange(query, false, false);
	}

	/**
	 * Query on all the independent variables, requesting the values of <code>requested</code>; the
	 * other independent variables take the values fixed in the rendering parameters, if any.
	 */
	public EXFOR_DataTableVariableValuesQuery buildVariableValuesQuery(RenderingDataParameters dataParams, Variable requested) {
		// Groups follow the order of the independent variables. The requested group is appended
		// only when missing. For example, requesting Y on data over E and ANG gives the E, ANG and
		// Y groups.
		Variable[] xVariables = variables.getIndependantVariables();
		List<EXFOR_DataVariables.HeadingsGroup> groups = new ArrayList<EXFOR_DataVariables.HeadingsGroup>();
		for (Variable v : xVariables) {
			groups.add(variables.getHeadingsGroupOfVariable(v));
		}
		EXFOR_DataVariables.HeadingsGroup requestedGroup = variables.getHeadingsGroupOfVariable(requested);
		if (!groups.contains(requestedGroup)) {
			groups.add(requestedGroup);
		}
		EXFOR_DataTableVariableValuesQuery query = new EXFOR_DataTableVariableValuesQuery(groups.toArray(new EXFOR_DataVariables.HeadingsGroup[groups.size()]));
		query.setRequestedHeading(requestedGroup);
		if (dataParams != null) {
			for (Variable v : xVariables) {
				// The requested variable is never fixed, since its values are what the query
				// returns. Another independent variable is pinned only when the parameters know it
				// and mark it fixed. Example: tabling ANG with E fixed keeps only the rows at that
				// E.
				if (!v.equals(requested) && dataParams.hasVariable(v) && dataParams.isVariableFixed(v)) {
					query.setHeadingFixedValue(variables.getHeadingsGroupOfVariable(v), dataParams.getVariableFixedValue(v));
				}
			}
		}
		return query;
	}

	/**
	 * The incident energy when the data have one, else the first independent variable.
	 */
	public Variable getPreferredIndependantVariable() {
		if (variables.hasVariable(Variable.E)) {
			return Variable.E;
		}
		if (variables.hasVariable(Variable.E_CM)) {
			return Variable.E_CM;
		}
		// Null when the data have neither energy nor any independent variable.
		Variable[] xVariables = variables.getIndependantVariables();
		return xVariables.length > 0 ? xVariables[0] : null;
	}

	/**
	 * Physical dimension of the values of a heading group: the expansion of its main heading and
	 * the unit of its column.
	 */
	public PhysDimension getPhysDimension(EXFOR_DataVariables.HeadingsGroup group) {
		// The unit comes from the main heading's column, else from the first heading's column,
		// else it is dimensionless. Name and code always come from the main heading.
		EXFOR_DataColumn column = dataTable.getColumn(group.getMainHeading());
		if (column == null) {
			column = dataTable.getColumn(group.getFirstHeading());
		}
		Unit unit = column == null ? Unit.DIMENSIONLESS : EXFOR_Units.getUnit(column.getUnit());
		return new PhysDimension(group.getMainHeading().getExpansion(), group.getMainHeading().getDataHeadingCode(), unit);
	}

	@Override
	public DataVariableValues getVariableAvailableValues(RenderingDataParameters dataParams, Variable v) {
		return dataTable.getVariableAvailableValues(buildVariableValuesQuery(dataParams, v));
	}

	/**
	 * Value of the first row matching the fixed values, <code>null</code> when no row matches.
	 */
	@Override
	public AbstractValue getVariablePreferredValue(RenderingDataParameters dataParams, Variable v) {
		// An IllegalStateException from the table is answered with null, the same as when no row
		// matches.
		try {
			return dataTable.getVariablePreferredValue(buildVariableValuesQuery(dataParams, v));
		} catch (IllegalStateException e) {
			return null;
		}
	}

	@Override
	public ValueRange getXRange(RenderingViewer2DParameters viewerParams, RenderingDataParameters dataParams) throws RenderingException {
		return dataTable.getXRange(buildVariableValuesQuery(dataParams, viewerParams.getXVariable()), true, false);
	}

	// -------------------------------------------------------------------------------
	// - TableProducer methods -
	// -------------------------------------------------------------------------------

	@Override
	public TableType getTableTypeNeeded() throws TablingException {
		// One table key per independent variable, titled with the accession and subaccession
		// numbers.
		TableType result = new TableType(variables.getIndependantVariables(), false);
		result.setTitle(getEXFOR_DataId().getAccSubaccNumberString());
		return result;
	}

	@Override
	public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) throws TablingException {
		EXFOR_DataTableVariableValuesQuery query = buildVariableValuesQuery(dataParams, tablerParams.getXVariable());
		ValueRange range = tablerParams.getRange();
		// A null or empty range means no restriction: the x values of every row matching the
		// query.
		if (range == null || range.isEmpty()) {
			return dataTable.getDataXValues(query);
		}
		return dataTable.getDataXValues(query, range);
	}

	/**
	 * The requested independent variable, the other independent variables, then the value and
	 * errors of each dependent group.
	 */
	@Override
	public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) throws TablingException {
		Variable xVariable = tablerParams.getXVariable();
		List<String> headers = new ArrayList<String>();
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// The requested variable comes first, shown by its symbol, and the other columns use
		// heading codes. Example: with X = E, independent groups E and ANG and dependent DATA with
		// errors, the headers are E's symbol, ANG, DATA, DATA err-, DATA err+.
		headers.add(xVariable.getSymbol());
		classes.add(AbstractValue.class);
		for (EXFOR_DataVariables.HeadingsGroup g : variables.getGroupsIndependant()) {
			// Skips the requested variable's group, already placed first; getTable skips the same
			// group when filling cells.
			if (!xVariable.equals(g.getMainVariable())) {
				headers.add(g.getMainHeading().getDataHeadingCode());
				classes.add(AbstractValue.class);
			}
		}
		for (EXFOR_DataVariables.HeadingsGroup g : variables.getGroupsDependant()) {
			String heading = g.getMainHeading().getDataHeadingCode();
			headers.add(heading);
			classes.add(AbstractValue.class);
			// Two error columns only where the group has errors, matching the two error cells
			// added in getTable.
			if (g.isErrorAvailable()) {
				headers.add(heading + " err-");
				classes.add(AbstractValue.class);
				headers.add(heading + " err+");
				classes.add(AbstractValue.class);
			}
		}
		return new TableColumns(headers, classes);
	}

	@Override
	public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] xValues)
			throws TablingException {
		Variable xVariable = tablerParams.getXVariable();
		EXFOR_DataVariables.HeadingsGroup xGroup = variables.getHeadingsGroupOfVariable(xVariable);
		EXFOR_DataTableVariableValuesQuery query = buildVariableValuesQuery(dataParams, xVariable);
		ValueRange range = tablerParams.getRange();
		// Uses the same null-or-empty range rule as getDataXValues.
		EXFOR_DataTable.RowsIterator it = (range == null || range.isEmpty()) ? dataTable.rowsIterator(query) : dataTable.rowsIterator(query, range);
		List<Object[]> rows = new ArrayList<Object[]>();
		while (it.hasNext()) {
			EXFOR_DataTable.Row row = it.next();
			List<Object> cells = new ArrayList<Object>();
			// Cells follow the header order of getTableColumns: the requested value, then the
			// other independent values, then each dependent value with its errors.
			cells.add(xGroup.getMainVariableValue(row));
			for (EXFOR_DataVariables.HeadingsGroup g : variables.getGroupsIndependant()) {
				if (g != xGroup) {
					cells.add(g.getMainVariableValue(row));
				}
			}
			for (EXFOR_DataVariables.HeadingsGroup g : variables.getGroupsDependant()) {
				cells.add(g.getMainVariableValue(row));
				if (g.isErrorAvailable()) {
					cells.add(g.getErrorNegative(row));
					cells.add(g.getErrorPositive(row));
				}
			}
			rows.add(cells.toArray());
		}
		return new Table(rows.toArray(new Object[rows.size()][]));
	}
}
