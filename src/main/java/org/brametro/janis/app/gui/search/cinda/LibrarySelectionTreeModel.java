/*
 * Adds a single editable Boolean "Selected" column to the selection tree table and keeps at most
 * one library checked at a time. Any attempt to set that column to true first clears every other
 * checked entry through unselectAll. getSelectedLibraryRefs scans all references and returns the
 * selection only when it resolves to a single reference.
 */
package org.brametro.janis.app.gui.search.cinda;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.ui.selection.SelectionTreeTableModel;

public class LibrarySelectionTreeModel extends SelectionTreeTableModel {
    private final static Logger logger = Logger.getLogger(LibrarySelectionTreeModel.class);

    /**
     * Indexed by custom column number, in parallel with columnsClasses; each array has one entry,
     * matching COLUMN_SELECTED = 0.
     */
    private final String[] columnsNames = new String[] { "Selected" };

    private final Class<?>[] columnsClasses = new Class<?>[] { Boolean.class };

    private static final int COLUMN_SELECTED = 0;

    /**
     * @param arpb org.brametro.janis.db.AbsoluteRefsProducerBits
     * @return java.io.Serializable[]
     */
    protected Serializable[] createCustomValues(final AbsoluteRefsProducerBits arpb) {
        // Every newly added reference starts with its Selected value set to FALSE.
        return new Serializable[] { Boolean.FALSE };
    }

    /**
     * @return java.lang.Class
     * @param column int
     */
    protected Class<?> getCustomColumnClass(final int column) {
        // The column index is relative to the custom columns only; any value other than 0 throws
        // ArrayIndexOutOfBoundsException.
        return columnsClasses[column];
    }

    /**
     * @return int
     */
    protected int getCustomColumnCount() {
        return columnsNames.length;
    }

    /**
     * @return java.lang.String
     * @param column int
     */
    protected String getCustomColumnName(final int column) {
        return columnsNames[column];
    }

    /**
     * @param refs org.brametro.janis.db.AbsoluteRefs
     * @param column int
     * @param oldValue java.lang.Object
     * @param newValue java.lang.Object
     */
    protected void customValueChanged(
            final AbsoluteRefs refs,
            final int column,
            final Object oldValue,
            final Object newValue) {
    }

    /**
     * @param node java.lang.Object
     * @param column int
     */
    protected boolean isCustomCellEditable(final Object node, final int column) {
        // Every custom cell can be edited, which is what lets the user toggle the checkbox on any
        // row.
        return true;
    }

    /**
     * @param refs org.brametro.janis.db.AbsoluteRefs
     * @param column int
     * @param newValue java.io.Serializable
     */
    public void setCustomValue(
            final AbsoluteRefs refs,
            final int column,
            final Serializable newValue) {

        // Clearing happens before the superclass stores the new value, so the new entry ends up as
        // the only true one. For example, with A checked, checking B sets A to FALSE and then B to
        // TRUE; unselectAll's own calls pass FALSE, so this branch does not recurse.
        if (column == COLUMN_SELECTED) {
            final boolean b = (Boolean) newValue;
            if (b) {
                unselectAll();
            }
        }

        // False values, and values for any other column, are stored without side effects.
        super.setCustomValue(refs, column, newValue);
    }

    public AbsoluteRefs getSelectedLibraryRefs() {
        final AbsoluteRefsSet selectedRefs = new AbsoluteRefsHashSet();
        final AbsoluteRefsProducerBitsSet arpbSet = getAllRefs();
        for (final AbsoluteRefsProducerBits arpb : arpbSet) {
            final AbsoluteRefs refs = arpb.getAbsRefs();
            // The value is null for a reference that has no stored custom value; such references
            // count as unselected.
            final Boolean selected = (Boolean) getCustomValue(refs, COLUMN_SELECTED);
            if (selected != null) {
                if (selected) {
                    selectedRefs.add(refs);
                }
            }
        }
        // No checked entries gives null; a set that isSimple reports as simple yields its single
        // AbsoluteRefs; anything else, such as two checked entries, logs "2 items selected" and
        // gives null.
        if (selectedRefs.isEmpty()) {
            return null;
        } else if (selectedRefs.isSimple()) {
            return selectedRefs.getSimpleAbsoluteRefs();
        } else {
            logger.warn("getSelectedLibraryRefs : " + selectedRefs.size() + " items selected");
            return null;
        }
    }

    /**
     * Writes FALSE only to entries that are currently TRUE, so unchecked entries and entries with
     * no value are left untouched.
     */
    public void unselectAll() {
        final AbsoluteRefsProducerBitsSet arpbSet = getAllRefs();
        for (final AbsoluteRefsProducerBits arpb : arpbSet) {
            final AbsoluteRefs refs = arpb.getAbsRefs();
            final Boolean selected = (Boolean) getCustomValue(refs, COLUMN_SELECTED);
            if (selected != null) {
                if (selected) {
                    setCustomValue(refs, COLUMN_SELECTED, Boolean.FALSE);
                }
            }
        }
    }
}
