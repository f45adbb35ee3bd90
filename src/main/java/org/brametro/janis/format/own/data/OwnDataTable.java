/*
 * Serializes only the inputs: column definitions, raw lines, separators and the merge flag. It
 * rebuilds the variable map, X variables, Y unit and rows through OwnDataBuilder, both when
 * constructed and after deserialization. Query methods filter the rebuilt rows with rendering data
 * parameters to give matching X values, matching rows, and X or Y bounds.
 */
package org.brametro.janis.format.own.data;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.brametro.janis.data.Variable;
import org.brametro.janis.format.own.filters.OwnDataColumnDefinition;
import org.brametro.janis.format.own.filters.OwnDataException;
import org.brametro.janis.format.own.filters.OwnDataSeparator;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingViewer2DParameters;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

/** Table of numbers parsed from text lines according to column definitions */
public class OwnDataTable
implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final OwnDataColumnDefinition[] columnsDefs;
    private final List<String> lines;
    private final EnumSet<OwnDataSeparator> separators;
    private final boolean mergeSeparators;

    /**
     * Derived state is rebuilt by init, so these fields are never written to the stream.
     */
    private transient Map<Variable, OwnDataVariableColumns> variablesColumnsMap;
    private transient Variable[] xVariables;
    private transient Unit yUnit;
    private transient OwnDataTableRow[] rows;

    public OwnDataTable(final OwnDataColumnDefinition[] columnsDefs,
                        final List<String> lines,
                        final EnumSet<OwnDataSeparator> separators,
                        final boolean mergeSeparators) throws OwnDataException {
        // At least an X column and a Y column are needed. Deeper checks happen in OwnDataBuilder
        // during init.
        if (columnsDefs.length < 2) {
            throw new OwnDataException("columnsDefs.length=" + columnsDefs.length);
        }
        if (lines.isEmpty()) {
            throw new OwnDataException("lines is empty");
        }
        if (separators.isEmpty()) {
            throw new OwnDataException("separators is empty");
        }

        // The list and set are kept as given, not copied. Rows are derived once in init, so later
        // edits to them are not reflected in rows.
        this.columnsDefs = columnsDefs;
        this.lines = lines;
        this.separators = separators;
        this.mergeSeparators = mergeSeparators;
        init();
    }

    /**
     * Order matters: the map must exist before X variables, Y unit and rows can be derived from
     * it. get(Variable.Y) cannot return null, because the builder throws first when Y is absent.
     */
    private void init() throws OwnDataException {
        variablesColumnsMap = OwnDataBuilder.buildVariablesColumnsMap(columnsDefs);
        xVariables = OwnDataBuilder.extractXVariables(variablesColumnsMap);
        yUnit = variablesColumnsMap.get(Variable.Y).getUnitValue();
        rows = OwnDataBuilder.buildRows(variablesColumnsMap, lines, separators, mergeSeparators);
    }

    OwnDataColumnDefinition[] getColumnsDefs() {
        return columnsDefs;
    }

    List<String> getLines() {
        return lines;
    }

    EnumSet<OwnDataSeparator> getSeparators() {
        return separators;
    }

    boolean isMergeSeparators() {
        return mergeSeparators;
    }

    public OwnDataVariableColumns getVariableColumns(final Variable v) {
        return variablesColumnsMap.get(v);
    }

    public Variable[] getXVariables() {
        return xVariables;
    }

    public Unit getYUnit() {
        return yUnit;
    }

    /**
     * defaultReadObject restores the four non-transient inputs, then init recomputes everything
     * else. Builder errors are rethrown as InvalidObjectException so deserialization fails instead
     * of leaving null rows.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        try {
            init();
        } catch (final OwnDataException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    /**
     * Linear search that returns the index in xVariables, or -1 when absent, for example for Y.
     */
    private int findXVariable(final Variable v) {
        for (int i = 0; i < xVariables.length; i++) {
            if (xVariables[i].equals(v)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only rows accepted by dataParams contribute, in row order. For example, 5 rows with 3
     * matches give an array of length 3, trimmed from the full-size buffer. An unknown or Y
     * variable gives an empty array.
     */
    public AbstractValue[] getMatchingValues(final RenderingDataParameters dataParams, final Variable v) {
        final int iVar = findXVariable(v);
        if (iVar < 0) {
            return new AbstractValue[0];
        }

        int iMatch = 0;
        final AbstractValue[] matches = new AbstractValue[rows.length];
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].match(dataParams)) {
                matches[iMatch++] = rows[i].getXCell(v).getValue();
            }
        }

        final AbstractValue[] vals = new AbstractValue[iMatch];
        System.arraycopy(matches, 0, vals, 0, iMatch);
        return vals;
    }

    /**
     * The xRange filter applies only to rows that have xVar. Rows without it are judged by
     * dataParams alone.
     */
    public OwnDataTableRow[] getMatchingRows(final RenderingDataParameters dataParams, final Variable xVar, final ValueRange xRange) {
        int iMatch = 0;
        final OwnDataTableRow[] matches = new OwnDataTableRow[rows.length];

        for (int i = 0; i < rows.length; i++) {
            if (rows[i].hasXVariable(xVar)) {
                final AbstractValue v = rows[i].getXCell(xVar).getValue();
                if (!xRange.isInRange(v)) {
                    continue;
                }
            }
            if (rows[i].match(dataParams)) {
                matches[iMatch++] = rows[i];
            }
        }

        final OwnDataTableRow[] result = new OwnDataTableRow[iMatch];
        System.arraycopy(matches, 0, result, 0, iMatch);
        return result;
    }

    /**
     * Range-valued cells contribute both ends, single values contribute themselves, and empty
     * values are skipped. With onlyPositive, any end or value with sign not above zero is dropped:
     * a range from -1 to 5 adds only 5. An X variable that is not among xVariables gives
     * ValueRange.EMPTY.
     */
    public ValueRange getXRange(final RenderingViewer2DParameters viewerParams,
                                final RenderingDataParameters dataParams,
                                final boolean includeErrors,
                                final boolean onlyPositive) {
        final Variable xVar = viewerParams.getXVariable();
        final int iXVar = findXVariable(xVar);
        if (iXVar < 0) {
            return ValueRange.EMPTY;
        }

        final ValueRange.Builder builder = new ValueRange.Builder(onlyPositive);
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].match(dataParams)) {
                final AbstractValue value = rows[i].getXCell(xVar).getValue();
                if (!value.isEmpty()) {
                    if (value.isRange()) {
                        final ValueRange r = value.getRange();
                        if (!onlyPositive || r.getMin().getSign() > 0) {
                            builder.addInRange(r.getMin());
                        }
                        if (!onlyPositive || r.getMax().getSign() > 0) {
                            builder.addInRange(r.getMax());
                        }
                    } else {
                        if (!onlyPositive || value.getValue().getSign() > 0) {
                            builder.addInRange(value);
                        }
                    }
                }
            }
        }
        return builder.getResult();
    }

    /**
     * Uses the same rules as getXRange, applied to the Y cell of each matching row. No variable
     * lookup is needed, since every row has a Y cell.
     */
    public ValueRange getYRange(final RenderingDataParameters dataParams,
                                final boolean includeErrors,
                                final boolean onlyPositive) {
        final ValueRange.Builder builder = new ValueRange.Builder(onlyPositive);
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].match(dataParams)) {
                final AbstractValue value = rows[i].getYCell().getValue();
                if (!value.isEmpty()) {
                    if (value.isRange()) {
                        final ValueRange r = value.getRange();
                        if (!onlyPositive || r.getMin().getSign() > 0) {
                            builder.addInRange(r.getMin());
                        }
                        if (!onlyPositive || r.getMax().getSign() > 0) {
                            builder.addInRange(r.getMax());
                        }
                    } else {
                        if (!onlyPositive || value.getValue().getSign() > 0) {
                            builder.addInRange(value);
                        }
                    }
                }
            }
        }
        return builder.getResult();
    }
}
