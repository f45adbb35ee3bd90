package org.brametro.janis.format.exfor.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.data.DataVariableValues;
import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.data.dictionaries.codes.DataUnitCode;
import org.brametro.janis.format.exfor.EXFOR_Units;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.EmptyValue;
import org.brametro.math.units.PointValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

public class EXFOR_DataTable implements Serializable {
	private class ColumnIterator implements Iterator<AbstractValue> {
		private final EXFOR_DataTableVariableValuesQuery query;

		private int iCurrent;

		private AbstractValue nextValue;

		public ColumnIterator(EXFOR_DataTableVariableValuesQuery query) {
			this.query = query;
			iCurrent = 0;
			// The first match is looked up eagerly so hasNext only has to test for null. A
			// matching row whose requested value is itself null therefore ends the iteration
			// early.
			nextValue = findNextValue();
		}

		/**
		 * Returns the requested heading value of the next matching row or <code>null</code> if there are no more rows.
		 */
		private AbstractValue findNextValue() {
			while (iCurrent < nbRows) {
				final Row r = row(iCurrent);
				iCurrent++;
				if (r.match(query)) {
					// The value returned is that of the requested heading, not the fixed headings
					// checked by match.
					return query.getRequestedHeading().getMainVariableValue(r);
				}
			}
			return null;
		}

		@Override
		public boolean hasNext() {
			return nextValue != null;
		}

		@Override
		public AbstractValue next() {
			final AbstractValue result = nextValue;
			nextValue = findNextValue();
			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();

		}

	}

	/**
	 * Iterator over rows matching a query, optionally limited to an X range.
	 */
	public class RowsIterator implements Iterator<Row> {
		private final EXFOR_DataTableVariableValuesQuery query;

		private final ValueRange xRange;

		private int iCurrent;

		private Row nextRow;

		public RowsIterator(EXFOR_DataTableVariableValuesQuery query) {
			this(query, null);
		}

		public RowsIterator(EXFOR_DataTableVariableValuesQuery query, ValueRange xRange) {
			this.query = query;
			this.xRange = xRange;
			iCurrent = 0;
			nextRow = findNextRow();
		}

		/**
		 * Returns next row of table or <code>null</code> if there are no more rows.
		 */

		private Row findNextRow() {
			while (iCurrent < nbRows) {
				final Row r = row(iCurrent);
				iCurrent++;
				// When an X range is given, rows with an empty X value or one outside the range
				// are skipped before the query is checked.
				if (xRange != null) {
					final EXFOR_DataVariables.HeadingsGroup xHeading = query.getRequestedHeading();
					final AbstractValue value = xHeading.getMainVariableValue(r);
					if (value.isEmpty() || !xRange.isInRange(value)) {
						continue;
					}
				}
				if (r.match(query)) {
					return r;
				}
			}
			return null;
		}

		@Override
		public boolean hasNext() {
			return nextRow != null;
		}

		@Override
		public Row next() {
			final Row result = nextRow;
			nextRow = findNextRow();
			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();

		}

	}

	public class Row implements Serializable {

		public static final long serialVersionUID = 5350643909130537284L;

		private final PointValue[] values;

		public Row(int nbColumns) {
			values = new PointValue[nbColumns];
		}

		public void addCell(int iColumn, Unit unit, BigDecimal bigDecimal) {
			if (bigDecimal == null) {
				// A null cell is stored as the shared empty value, so later code can test isEmpty
				// instead of null.
				values[iColumn] = EmptyValue.INSTANCE;
			} else {
				values[iColumn] = new BigDecimalValue(bigDecimal, unit);
			}
		}

		/**
		 * Returns <code>true</code> iff this row matches the specified query.
		 */
		public boolean match(EXFOR_DataTableVariableValuesQuery query) {
			for (final EXFOR_DataVariables.HeadingsGroup hg : query.getHeadings()) {
				if (query.isHeadingFixed(hg)) {
					final AbstractValue value = hg.getMainVariableValue(this);
					// Every fixed heading must compare equal to this row's value; headings that
					// are not fixed accept any value, so a query with no fixed headings matches
					// every row.
					if (query.getHeadingFixedValue(hg).compareTo(value) != 0) {
						return false;
					}
				}
			}
			return true;
		}

		/**
		 * Returns value at this row for the specified heading code.
		 */
		public PointValue getValue(DataHeadingCode dataHeadingCode) {
			// When two columns share a heading code, the first in common001, common, data order
			// wins.
			for (int i = 0; i < columnsHeadings.length; i++) {
				if (columnsHeadings[i].equals(dataHeadingCode)) {
					return values[i];
				}
			}
			// Throws when the heading is not one of this table's columns rather than returning
			// null.
			throw new IllegalArgumentException("Column for DataHeading [" + dataHeadingCode + "] not found");
		}
	}

	public static final long serialVersionUID = 5350643909130537284L;

	private static final Logger logger = Logger.getLogger(EXFOR_DataTable.class);

	private int nbRows;

	/**
	 * Columns ordered as in EXFOR file
	 */
	private final List<EXFOR_DataColumn> columnsCommon001;

	private final List<EXFOR_DataColumn> columnsCommon;

	private final List<EXFOR_DataColumn> columnsData;

	private final DataHeadingCode[] columnsHeadings;

	private final Row[] rows;

	public EXFOR_DataTable(List<EXFOR_DataColumn> columnsCommon001, List<EXFOR_DataColumn> columnsCommon,
			List<EXFOR_DataColumn> columnsData) {

		this.columnsCommon001 = columnsCommon001;
		this.columnsCommon = columnsCommon;
		this.columnsData = columnsData;
		if (columnsData.isEmpty()) {
			nbRows = 0;
		} else {
			nbRows = columnsData.get(0).getRowsCount();
		}
		// Every data column must have the same row count as the first one; a table with no data
		// columns has zero rows even if common columns exist.
		for (EXFOR_DataColumn column : columnsData) {
			if (column.getRowsCount() != nbRows) {
				throw new IllegalArgumentException("Mismatch in rows count : 1st column=" + nbRows + " col[" +
						column.getHeading() + "]=" + column.getRowsCount());
			}
		}

		final int nbColumns = columnsCommon001.size() + columnsCommon.size() + columnsData.size();
		columnsHeadings = new DataHeadingCode[nbColumns];
		Unit[] columnsUnits = new Unit[nbColumns];
		int iCol = 0;
		Iterator<EXFOR_DataColumn>[] iteratorsHeadings = new Iterator[]{columnsCommon001.iterator(),
				columnsCommon.iterator(), columnsData.iterator()};
		for (int i = 0; i < iteratorsHeadings.length; i++) {
			Iterator<EXFOR_DataColumn> it = iteratorsHeadings[i];
			while (it.hasNext()) {
				EXFOR_DataColumn column = it.next();
				final DataHeadingCode heading = column.getHeading();
				columnsHeadings[iCol] = heading;
				final DataUnitCode dataUnitCode = column.getUnit();
				Unit unit = EXFOR_Units.getUnit(dataUnitCode);
				columnsUnits[iCol] = unit;
				iCol++;
			}
		}

		// Column order in each row is common001, then common, then data, matching columnsHeadings
		// and columnsUnits, so getValue can map a heading code to the same index. Changing the
		// order in one loop but not the other misassigns values and units.
		rows = new Row[nbRows];
		for (int iRow = 0; iRow < rows.length; iRow++) {
			final Row r = new Row(nbColumns);
			int iColumn = 0;
			// common columns hold a single value shared by every row
			Iterator<EXFOR_DataColumn>[] iterators = new Iterator[]{columnsCommon001.iterator(),
					columnsCommon.iterator()};
			for (int i = 0; i < iterators.length; i++) {
				Iterator<EXFOR_DataColumn> it = iterators[i];
				while (it.hasNext()) {
					EXFOR_DataColumn column = it.next();
					Unit unit = columnsUnits[iColumn];
					// Common columns hold one value, always read from index 0 and copied into
					// every row; a common column with no values at that index fails here.
					BigDecimal value = column.getValue(0);
					r.addCell(iColumn++, unit, value);
				}
			}
			for (EXFOR_DataColumn column : columnsData) {
				Unit unit = columnsUnits[iColumn];
				BigDecimal value = column.getValue(iRow);
				r.addCell(iColumn++, unit, value);
			}

			rows[iRow] = r;
		}

	}

	/**
	 * Returns number of rows in this table.
	 */
	public int getNbRows() {
		return nbRows;
	}

	/**
	 * Returns range of all values for the requested heading variable in the table, with respect to values specified for
	 * other heading variables in query.
	 * 
	 * @param includeErrors
	 *            if <code>true</code> then errors are included in ranges.
	 * @param onlyPositive
	 *            if <code>true</code> then only positive values are included.
	 */
	public ValueRange getXRange(EXFOR_DataTableVariableValuesQuery query, boolean includeErrors, boolean onlyPositive) {
		final ValueRange.Builder builder = new ValueRange.Builder(onlyPositive);
		ColumnIterator it = new ColumnIterator(query);
		while (it.hasNext()) {
			final AbstractValue value = it.next();
			// Empty values add nothing to the range.
			if (value.isEmpty()) {
				continue;
			}
			if (value.isRange()) {
				final ValueRange r = value.getRange();
				// With onlyPositive, each end of a range is kept only if it is strictly positive;
				// for example a range of -1 to 5 contributes only 5.
				if (!onlyPositive || r.getMin().getSign() > 0) {
					builder.addInRange(r.getMin());
				}
				if (onlyPositive && r.getMax().getSign() <= 0) {
					continue;
				}
				builder.addInRange(r.getMax());
			} else {
				// A zero or negative point value is dropped entirely when onlyPositive is set.
				if (onlyPositive && value.getValue().getSign() <= 0) {
					continue;
				}
				builder.addInRange(value);
			}
		}

		return builder.getResult();
	}

	/**
	 * Returns range of Y values for this table, taking into account the specified xRange, for rows that match the
	 * specified query.
	 * 
	 * @param includeErrors
	 *            if <code>true</code> then errors are included in ranges.
	 * @param onlyPositive
	 *            if <code>true</code> then only positive values are included.
	 */
	public ValueRange getYRange(EXFOR_DataVariables.HeadingsGroup yHeading, EXFOR_DataTableVariableValuesQuery query,
			ValueRange xRange, boolean includeErrors, boolean onlyPositive) {
		final ValueRange.Builder builder = new ValueRange.Builder(onlyPositive);
		final EXFOR_DataVariables.HeadingsGroup xHeading = query.getRequestedHeading();
		for (int i = 0; i < nbRows; i++) {

			final Row r = row(i);

			final AbstractValue xValue = xHeading.getMainVariableValue(r);

			// Rows are filtered by X emptiness, X range and query before their Y value is added;
			// xRange must not be null here.
			if (xValue.isEmpty()) {
				continue;
			}

			if (!xRange.isInRange(xValue)) {
				continue;
			}

			if (!r.match(query)) {
				continue;
			}

			AbstractValue yValue = yHeading.getMainVariableValue(r);

			// Empty Y values are not skipped here and are passed to the builder.
			if (yValue != null) {
				builder.addInRange(yValue);
			}
		}

		return builder.getResult();

	}

	/**
	 * @return array of values for requested X variable for rows matching the query and inside xRange
	 */
	public AbstractValue[] getDataXValues(EXFOR_DataTableVariableValuesQuery query, ValueRange xRange) {
		// At most one value per row can match, so nbRows is a safe upper bound; the array is then
		// trimmed to the number actually found.
		final AbstractValue[] resultBig = new AbstractValue[nbRows];
		int iResult = 0;
		ColumnIterator it = new ColumnIterator(query);
		while (it.hasNext()) {
			AbstractValue value = it.next();
			// Unlike getXRange, empty values are not skipped explicitly, so whether they are kept
			// depends on the range check.
			if (xRange.isInRange(value)) {
				resultBig[iResult++] = value;
			}
		}

		final AbstractValue[] result = new AbstractValue[iResult];
		System.arraycopy(resultBig, 0, result, 0, iResult);
		return result;
	}

	/**
	 * @return array of values for requested X variable for rows matching the query
	 */
	public AbstractValue[] getDataXValues(EXFOR_DataTableVariableValuesQuery query) {
		// Same sizing as the range-limited overload, but with no X filter every matching row
		// contributes a value.
		final AbstractValue[] resultBig = new AbstractValue[nbRows];
		int iResult = 0;
		ColumnIterator it = new ColumnIterator(query);
		while (it.hasNext()) {
			AbstractValue value = it.next();
			resultBig[iResult++] = value;
		}

		final AbstractValue[] result = new AbstractValue[iResult];
		System.arraycopy(resultBig, 0, result, 0, iResult);
		return result;
	}

	public DataVariableValues getVariableAvailableValues(EXFOR_DataTableVariableValuesQuery query) {
		logger.debug("getVariableAvailableValues(" + query + ")");
		return new DataVariableValues(getDataXValues(query));
	}

	/**
	 * Returns the requested heading value of the first row matching the query.
	 * 
	 * @throws IllegalStateException
	 *             if no row matches the query
	 */
	public AbstractValue getVariablePreferredValue(EXFOR_DataTableVariableValuesQuery query) {
		logger.debug("getVariablePreferredValue(" + query + ")");
		ColumnIterator it = new ColumnIterator(query);
		// Preferred means the value of the first matching row in table order.
		if (it.hasNext()) {
			return it.next();
		}
		throw new IllegalStateException("Cannot choose preferred value (query=" + query + ")");
	}

	public int getVariableNbDistinctValues(EXFOR_DataTableVariableValuesQuery query) {
		// Counting relies on AbstractValue equality and hashing, so values that compare equal but
		// are not equal objects are counted separately.
		final Set<AbstractValue> distinctValues = new HashSet<AbstractValue>();
		ColumnIterator it = new ColumnIterator(query);
		while (it.hasNext()) {
			final AbstractValue av = it.next();
			distinctValues.add(av);
		}
		return distinctValues.size();
	}

	/**
	 * Returns iterator for rows matching the specified query.
	 * 
	 * @param query
	 *            EXFOR_DataTableVariableValuesQuery
	 */
	public RowsIterator rowsIterator(EXFOR_DataTableVariableValuesQuery query) {
		return new RowsIterator(query);
	}

	/**
	 * Returns rows iterator limited to rows with an X value inside the specified range and matching the query.
	 */
	public RowsIterator rowsIterator(EXFOR_DataTableVariableValuesQuery query, ValueRange xRange) {
		return new RowsIterator(query, xRange);
	}

	/**
	 * Returns i-th row of data table.
	 */
	private Row row(int iRow) {
		return rows[iRow];
	}

	/**
	 * Returns data column with specified heading code, or <code>null</code> if there is none.
	 */
	public EXFOR_DataColumn getColumn(DataHeadingCode headingCode) {
		// Searches in the same order as the row layout and returns the first column with the
		// heading.
		Iterator<EXFOR_DataColumn>[] iterators = new Iterator[]{columnsCommon001.iterator(),
				columnsCommon.iterator(), columnsData.iterator()};
		for (int i = 0; i < iterators.length; i++) {
			Iterator<EXFOR_DataColumn> it = iterators[i];
			while (it.hasNext()) {
				EXFOR_DataColumn column = it.next();
				final DataHeadingCode colHeadingCode = column.getHeading();
				if (headingCode.equals(colHeadingCode)) {
					return column;
				}
			}
		}
		return null;
	}

}
