package org.brametro.janis.app.gui.owndata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.brametro.janis.data.Variable;
import org.brametro.janis.format.own.data.OwnDataBuilder;
import org.brametro.janis.format.own.data.OwnDataVariableColumns;
import org.brametro.janis.format.own.filters.OwnDataColumnDefinition;
import org.brametro.janis.format.own.filters.OwnDataColumnType;
import org.brametro.janis.format.own.filters.OwnDataException;
import org.brametro.janis.format.own.filters.OwnDataRawTable;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;
import org.junit.Test;

/**
 * The columns step of the own data dialog: the pasted columns start with the definitions of the
 * data compared with, the extra ones unassigned; what the user sets in rows 0 (type, variable)
 * and 1 (unit) makes the definitions the own data are built from.
 */
public class LoadOwnDataVariablesTableModelTest {

    /**
     * The rows are of unequal length: three cells, then two. The third pasted column therefore has
     * no cell in the second row.
     */
    private static OwnDataRawTable pasted() {
        return new OwnDataRawTable(new OwnDataRawTable.Row[] {
                new OwnDataRawTable.Row("1.0E6", "2.5", "0.1"),
                new OwnDataRawTable.Row("2.0E6", "3.5") });
    }

    /**
     * There are definitions for only two columns. The third pasted column has none, so it starts
     * UNASSIGNED.
     */
    private static OwnDataColumnDefinition[] modelColumns() {
        return new OwnDataColumnDefinition[] {
                new OwnDataColumnDefinition(OwnDataColumnType.VARIABLE, Variable.E, NuclearUnit.ELECTRONVOLT),
                new OwnDataColumnDefinition(OwnDataColumnType.VARIABLE, Variable.Y, NuclearUnit.BARN) };
    }

    @Test
    public void columnsStartFromTheModelAndEditsMakeTheDefinitions() throws OwnDataException {
        LoadOwnDataVariablesTableModel model = new LoadOwnDataVariablesTableModel(pasted(), modelColumns());

        // a title column, then one column per pasted column; two header rows, then the cells
        assertEquals(4, model.getColumnCount());
        assertEquals(4, model.getRowCount());
        // Row 2 is the first data row and column 2 the second pasted column, so the cell holds
        // "2.5". Row 3, column 3 falls past the end of the short row.
        assertEquals("2.5", model.getValueAt(2, 2));
        assertNull("short row", model.getValueAt(3, 3));
        // Pasted column k+1 takes its unit from modelColumns()[k]. Column 2 therefore shows the
        // BARN of Y.
        assertSame(NuclearUnit.BARN, model.getValueAt(LoadOwnDataVariablesTableModel.ROW_UNIT, 2));
        ColumnDefinitionTypeAndVariable third = (ColumnDefinitionTypeAndVariable) model.getValueAt(
                LoadOwnDataVariablesTableModel.ROW_TYPE_AND_VARIABLE, 3);
        assertEquals(OwnDataColumnType.UNASSIGNED, third.getType());

        // only the header rows of the pasted columns are edited
        assertTrue(model.isCellEditable(1, 3));
        assertFalse(model.isCellEditable(2, 3));
        assertFalse(model.isCellEditable(0, 0));

        // the user gives the third column as the error of Y in barns
        model.setValueAt(new ColumnDefinitionTypeAndVariable(OwnDataColumnType.ERROR, Variable.Y),
                LoadOwnDataVariablesTableModel.ROW_TYPE_AND_VARIABLE, 3);
        model.setValueAt(NuclearUnit.BARN, LoadOwnDataVariablesTableModel.ROW_UNIT, 3);

        // There is one definition per pasted column, the title column not counted. The map indices
        // are pasted-column positions: E value in 0, Y value in 1, Y error in 2.
        OwnDataColumnDefinition[] definitions = model.getColumnsDefinitions();
        assertEquals(3, definitions.length);
        Map<Variable, OwnDataVariableColumns> columns = OwnDataBuilder.buildVariablesColumnsMap(definitions);
        assertEquals(0, columns.get(Variable.E).getColumnValue());
        assertEquals(1, columns.get(Variable.Y).getColumnValue());
        assertEquals(2, columns.get(Variable.Y).getColumnError());
    }

    /**
     * The exception may come from either getColumnsDefinitions or the build. The annotation
     * accepts both.
     */
    @Test(expected = OwnDataException.class)
    public void aUsedColumnWithoutUnitIsRefused() throws OwnDataException {
        LoadOwnDataVariablesTableModel model = new LoadOwnDataVariablesTableModel(pasted(), modelColumns());
        model.setValueAt(new ColumnDefinitionTypeAndVariable(OwnDataColumnType.ERROR, Variable.Y),
                LoadOwnDataVariablesTableModel.ROW_TYPE_AND_VARIABLE, 3);
        // no unit set for the third column
        OwnDataBuilder.buildVariablesColumnsMap(model.getColumnsDefinitions());
    }

    @Test
    public void unitEditorRefusesAnUnknownSymbol() {
        UnitCellEditor editor = new UnitCellEditor();
        // The editor's component is a combo box, and typed text goes through its editor.
        javax.swing.JComboBox combo = (javax.swing.JComboBox) editor.getTableCellEditorComponent(
                new javax.swing.JTable(), NuclearUnit.BARN, false, 1, 1);

        combo.getEditor().setItem("no-such-unit");
        // An unknown symbol keeps the editing going and leaves the value at BARN.
        assertFalse(editor.stopCellEditing());
        assertSame("value kept", NuclearUnit.BARN, editor.getCellEditorValue());

        // A compound symbol is accepted and parsed into a unit with the same symbol.
        combo.getEditor().setItem("b/sr");
        assertTrue(editor.stopCellEditing());
        Unit unit = (Unit) editor.getCellEditorValue();
        assertEquals("b/sr", unit.getSymbol());
    }
}
