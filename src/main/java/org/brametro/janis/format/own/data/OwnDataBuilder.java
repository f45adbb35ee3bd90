/*
 * Static helpers that turn column definitions and text lines into typed table rows. Default
 * definitions can be proposed from a plot or table producer: one value column per X variable plus
 * one Y column. Definitions are then validated and grouped by variable into a map of column
 * indices and units. That map drives row building, where each parsed line becomes X cells plus a Y
 * cell. Row building relies on the map having passed validation: it must hold a Y entry, and every
 * existing column must carry a unit.
 */
package org.brametro.janis.format.own.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Variable;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.format.own.filters.OwnDataColumnDefinition;
import org.brametro.janis.format.own.filters.OwnDataColumnType;
import org.brametro.janis.format.own.filters.OwnDataException;
import org.brametro.janis.format.own.filters.OwnDataParser;
import org.brametro.janis.format.own.filters.OwnDataRawTable;
import org.brametro.janis.format.own.filters.OwnDataSeparator;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.RenderingViewer2DParameters;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.table.TableType;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.EmptyValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

public class OwnDataBuilder
{
    private static final Logger logger = Logger.getLogger(OwnDataBuilder.class);


    /**
     * The class holds only static methods and cannot be instantiated from outside.
     */
    private OwnDataBuilder() {
    }

    //-------------------------------------------------------------------------------------------
    public static OwnDataColumnDefinition[] getColumnsFromJanisNode(final JanisNode modelNode) {

        // curve
        if (modelNode instanceof PlotProducer) {
            // For a plot, each X axis variable gets a VARIABLE column whose unit comes from the
            // upper bound of that variable's X range. The unit is left null when the range is
            // empty.
            final PlotProducer pp = (PlotProducer) modelNode;
            final List<OwnDataColumnDefinition> colsDefs = new ArrayList<>();
            try {
                final PlotType pt = pp.getPlotTypeNeeded();
                final Variable[] xVars = pt.getXAxisVariables();
                // One viewer-parameters object is reused and its X variable is reset on each pass,
                // so each getXRange call sees the variable of the current iteration.
                final RenderingViewer2DParameters viewerParams = new RenderingViewer2DParameters();
                final RenderingDataParameters dataParams = new RenderingDataParameters(xVars);
                for (final Variable xVar : xVars) {
                    viewerParams.setXVariable(xVar);
                    final ValueRange xRange = pp.getXRange(viewerParams, dataParams);
                    Unit unit = null;
                    if (!xRange.isEmpty()) {
                        unit = xRange.getMax().getUnit();
                    }
                    colsDefs.add(new OwnDataColumnDefinition(OwnDataColumnType.VARIABLE, xVar, unit));
                }
                // The Y unit is taken from the Y range computed with the preferred X variable
                // selected and its full X range. This gives one Y column whatever the number of X
                // variables.
                viewerParams.setXVariable(pt.getPreferedXVariable());
                final ValueRange fullXRange = pp.getXRange(viewerParams, dataParams);
                final ValueRange yRange = pp.getYRange(viewerParams, dataParams, fullXRange);
                Unit yUnit = null;
                if (!yRange.isEmpty()) {
                    yUnit = yRange.getMax().getUnit();
                }
                colsDefs.add(new OwnDataColumnDefinition(OwnDataColumnType.VARIABLE, Variable.Y, yUnit));
            } catch (final RenderingException e) {
                logger.error("Exception while retrieving X variables and their units from PlotProducer", e);
                // Any rendering failure discards the columns collected so far and yields an empty
                // array rather than a partial one.
                return new OwnDataColumnDefinition[0];
            }
            return colsDefs.toArray(new OwnDataColumnDefinition[0]);
        }

        // table
        if (modelNode instanceof TableProducer) {
            // For a table, X columns are built the same way, but with a fresh viewer-parameters
            // object for each variable.
            final TableProducer tp = (TableProducer) modelNode;
            final List<OwnDataColumnDefinition> colsDefs = new ArrayList<>();
            try {
                final TableType tt = tp.getTableTypeNeeded();
                final Variable[] xVars = tt.getXAxisVariables();
                final RenderingDataParameters dataParams = new RenderingDataParameters(xVars);
                for (final Variable xVar : xVars) {
                    final RenderingViewer2DParameters viewerParams = new RenderingViewer2DParameters();
                    viewerParams.setXVariable(xVar);
                    final ValueRange xRange = tp.getXRange(viewerParams, dataParams);
                    Unit unit = null;
                    if (!xRange.isEmpty()) {
                        unit = xRange.getMax().getUnit();
                    }
                    colsDefs.add(new OwnDataColumnDefinition(OwnDataColumnType.VARIABLE, xVar, unit));
                }
                // The Y column gets no unit here. buildVariablesColumnsMap rejects a
                // non-UNASSIGNED column without a unit, so these defaults need a Y unit set before
                // they validate.
                colsDefs.add(new OwnDataColumnDefinition(OwnDataColumnType.VARIABLE, Variable.Y, null));
            } catch (final RenderingException e) {
                logger.error("Exception while retrieving X variables and their units from TableProducer", e);
                return new OwnDataColumnDefinition[0];
            }
            return colsDefs.toArray(new OwnDataColumnDefinition[0]);
        }

        // Nodes that are neither plot nor table producers get no column proposals.
        return new OwnDataColumnDefinition[0];
    }

    //-------------------------------------------------------------------------------------------
    public static Map<Variable, OwnDataVariableColumns> buildVariablesColumnsMap(final OwnDataColumnDefinition[] columnsDefs) throws OwnDataException {
        // Keys are variables and values hold 0-based column indices and units. Error messages
        // number columns from 1.
        final Map<Variable, OwnDataVariableColumns> result = new HashMap<>();

        for (int i = 0; i < columnsDefs.length; i++) {
            final OwnDataColumnType type = columnsDefs[i].getType();
            final Variable variable = columnsDefs[i].getVariable();
            final Unit unit = columnsDefs[i].getUnit();

            // UNASSIGNED columns are skipped entirely, so they need neither variable nor unit.
            if (type != OwnDataColumnType.UNASSIGNED) {
                if (variable == null) {
                    throw new OwnDataException("Variable required for column #" + (i + 1));
                }
                if (unit == null) {
                    throw new OwnDataException("Unit required for column #" + (i + 1));
                }

                // The first column naming a variable creates its entry. Later columns for the same
                // variable fill the remaining slots of that entry.
                OwnDataVariableColumns varCol = result.get(variable);
                if (varCol == null) {
                    result.put(variable, varCol = new OwnDataVariableColumns(variable));
                }

                switch (type) {
                    case VARIABLE:
                        // A negative index means the slot is still free. For example, definitions
                        // [X value, Y value, X value] fail at the third column with "Two columns
                        // give X value : #1 and #3".
                        if (varCol.getColumnValue() >= 0) {
                            throw new OwnDataException("Two columns give " + variable.getName() + " value : #" + (varCol.getColumnValue() + 1) + " and #" + (i+1));
                        }
                        varCol.setColumnValue(i, unit);
                        break;
                    case ERROR:
                        if (varCol.getColumnError() >= 0) {
                            throw new OwnDataException("Two columns give " + variable.getName() + " error : #" + (varCol.getColumnError() + 1) + " and #" + (i+1));
                        }
                        varCol.setColumnError(i, unit);
                        break;
                    case ERROR_NEG:
                        if (varCol.getColumnErrorNeg() >= 0) {
                            throw new OwnDataException("Two columns give " + variable.getName() + " error- : #" + (varCol.getColumnErrorNeg() + 1) + " and #" + (i+1));
                        }
                        varCol.setColumnErrorNeg(i, unit);
                        break;
                    case ERROR_POS:
                        if (varCol.getColumnErrorPos() >= 0) {
                            throw new OwnDataException("Two columns give " + variable.getName() + " error+ : #" + (varCol.getColumnErrorPos() + 1) + " and #" + (i+1));
                        }
                        varCol.setColumnErrorPos(i, unit);
                        break;
                    default:
                        throw new IllegalStateException("Unexpected column type : " + type + " for column " + (i+1));
                }
            }
        }

        // A variable given only by error columns is rejected, because every entry needs a value
        // column.
        for (final OwnDataVariableColumns varCol : result.values()) {
            if (varCol.getColumnValue() < 0) {
                throw new OwnDataException("No column give " + varCol.getVariable().getName() + " value");
            }
        }

        // This check needs the Y entry in the map. rows and yUnit later read that entry without a
        // null check.
        if (!result.containsKey(Variable.Y)) {
            throw new OwnDataException("A column giving an Y value is required");
        }

        // For example, definitions giving only Y value and Y error produce a single entry and fail
        // here.
        if (result.size() <= 1) {
            throw new OwnDataException("At least a column giving values for a variable other than Y is required");
        }

        for (final OwnDataVariableColumns varCol : result.values()) {
            final Unit unitValue = varCol.getUnitValue();
            final Unit unitError = varCol.getUnitError();
            final Unit unitErrorNeg = varCol.getUnitErrorNeg();
            final Unit unitErrorPos = varCol.getUnitErrorPos();

            // An error unit passes if it is homogeneous with percent or with the value's unit.
            // unitValue is never null here: the value column exists and its unit was checked
            // above. So a length value may carry a percent or a length error, but not a time
            // error.
            if (unitError != null && !Unit.PERCENT.isHomogeneous(unitError) && !unitError.isHomogeneous(unitValue)) {
                throw new OwnDataException("Non homogeous unit for " + varCol.getVariable().getName() + " : \n" +
                                           unitValue.getName() + " for value, \n" +
                                           unitError.getName() + " for error");
            }

            if (unitErrorNeg != null && !Unit.PERCENT.isHomogeneous(unitErrorNeg) && !unitErrorNeg.isHomogeneous(unitValue)) {
                throw new OwnDataException("Non homogeous unit for " + varCol.getVariable().getName() + " : \n" +
                                           unitValue.getName() + " for value, \n" +
                                           unitErrorNeg.getName() + " for error-");
            }

            if (unitErrorPos != null && !Unit.PERCENT.isHomogeneous(unitErrorPos) && !unitErrorPos.isHomogeneous(unitValue)) {
                throw new OwnDataException("Non homogeous unit for " + varCol.getVariable().getName() + " : \n" +
                                           unitValue.getName() + " for value, \n" +
                                           unitErrorPos.getName() + " for error+");
            }
        }

        return result;
    }

    //-------------------------------------------------------------------------------------------
    public static Variable[] extractXVariables(final Map<Variable, OwnDataVariableColumns> variablesColumnsMap) {
        // The order follows HashMap iteration of the map, not the order of the columns in the
        // definitions.
        final List<Variable> result = new ArrayList<>();

        for (final OwnDataVariableColumns varCol : variablesColumnsMap.values()) {
            final Variable v = varCol.getVariable();
            if (!Variable.Y.equals(v)) {
                result.add(v);
            }
        }

        return result.toArray(new Variable[0]);
    }

    //-------------------------------------------------------------------------------------------
    public static OwnDataTableRow[] buildRows(final Map<Variable, OwnDataVariableColumns> variablesColumnsMap,
                                              final List<String> lines,
                                              final EnumSet<OwnDataSeparator> separators,
                                              final boolean mergeSeparators) throws OwnDataException {
        // Lines are split into raw cells by the given separators. The raw rows may have different
        // cell counts, which buildAbstractValue tolerates.
        final OwnDataRawTable rawTable = OwnDataParser.parseTable(lines, separators, mergeSeparators);
        final List<OwnDataTableRow> result = new ArrayList<>(rawTable.getRows().length);

        for (final OwnDataRawTable.Row rawRow : rawTable.getRows()) {
            final String[] rawRowCells = rawRow.getCells();
            final BigDecimal[] rawRowValues = new BigDecimal[rawRowCells.length];
            // Empty cells become null and later EmptyValue. Other cells must parse as BigDecimal,
            // so "1.5e3" is accepted and "abc" is not.
            for (int i = 0; i < rawRowValues.length; i++) {
                try {
                    if (rawRowCells[i].length() <= 0) {
                        rawRowValues[i] = null;
                    } else {
                        rawRowValues[i] = new BigDecimal(rawRowCells[i]);
                    }
                } catch (final NumberFormatException e) {
                    // The row number counts parsed rows already built plus one, so it is a
                    // position among table rows rather than necessarily a line number.
                    throw new OwnDataException("Invalid numerical value in column #" + (i + 1) + " of row #" + (result.size() + 1) + " : [" + rawRowCells[i] + "]");
                }
            }

            // Every non-Y variable in the map gets a cell in every row, even when all its values
            // are empty. Callers can therefore call getXCell for any X variable.
            final Map<Variable, OwnDataTableCell> xCells = new HashMap<>();
            for (final OwnDataVariableColumns xCols : variablesColumnsMap.values()) {
                final Variable xVar = xCols.getVariable();
                if (Variable.Y.equals(xVar)) {
                    continue;
                }
                final AbstractValue xVal = buildAbstractValue(rawRowValues, xCols.getColumnValue(), xCols.getUnitValue());
                final AbstractValue xErr = buildAbstractValue(rawRowValues, xCols.getColumnError(), xCols.getUnitError());
                final AbstractValue xErrNeg = buildAbstractValue(rawRowValues, xCols.getColumnErrorNeg(), xCols.getUnitErrorNeg());
                final AbstractValue xErrPos = buildAbstractValue(rawRowValues, xCols.getColumnErrorPos(), xCols.getUnitErrorPos());
                final OwnDataTableCell xCell = new OwnDataTableCell(xVal, xErr, xErrNeg, xErrPos);
                xCells.put(xVar, xCell);
            }

            // yCols is non-null because buildVariablesColumnsMap refuses maps without Y.
            final OwnDataVariableColumns yCols = variablesColumnsMap.get(Variable.Y);
            final AbstractValue yVal = buildAbstractValue(rawRowValues, yCols.getColumnValue(), yCols.getUnitValue());
            final AbstractValue yErr = buildAbstractValue(rawRowValues, yCols.getColumnError(), yCols.getUnitError());
            final AbstractValue yErrNeg = buildAbstractValue(rawRowValues, yCols.getColumnErrorNeg(), yCols.getUnitErrorNeg());
            final AbstractValue yErrPos = buildAbstractValue(rawRowValues, yCols.getColumnErrorPos(), yCols.getUnitErrorPos());
            final OwnDataTableCell yCell = new OwnDataTableCell(yVal, yErr, yErrNeg, yErrPos);

            result.add(new OwnDataTableRow(xCells, yCell));
        }

        return result.toArray(new OwnDataTableRow[0]);
    }

    /**
     * Maps one column of a parsed row to a value. A missing column (negative index) or a row too
     * short to reach the column gives EmptyValue without checking the unit. For example, with the
     * X error in column 3, a row "1;2" gives an empty X error.
     */
    private static AbstractValue buildAbstractValue(final BigDecimal[] rawRowValues,
                                                    final int colIndex,
                                                    final Unit unit) throws OwnDataException {
        if (colIndex < 0 || colIndex >= rawRowValues.length) {
            return EmptyValue.INSTANCE;
        } else {
            // An existing column without a unit is an error even if the cell itself is empty.
            if (unit == null) {
                throw new OwnDataException("Unit missing for column #" + (colIndex + 1));
            }
            final BigDecimal bd = rawRowValues[colIndex];
            return (bd == null) ? EmptyValue.INSTANCE : new BigDecimalValue(bd, unit);
        }
    }
}
