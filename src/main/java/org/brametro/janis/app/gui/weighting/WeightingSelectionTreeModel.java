package org.brametro.janis.app.gui.weighting;

import java.io.Serializable;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.ui.selection.SelectionTreeTableModel;

/**
 * Tree table model with one editable Boolean "Selected" column; every node starts unselected.
 */
public class WeightingSelectionTreeModel
    extends SelectionTreeTableModel
{
    /**
     * The names and classes arrays must stay the same length and in the same order, since both are
     * indexed by the same column number.
     */
    private final String[] columnsNames = new String[] { "Selected" };

    private final Class<?>[] columnsClasses = new Class<?>[] { Boolean.class };

    private static final int COLUMN_SELECTED = 0;

    @Override
    protected Serializable[] createCustomValues(AbsoluteRefsProducerBits arpb) {
        return new Serializable[] { Boolean.FALSE };
    }

    @Override
    protected int getCustomColumnCount() {
        return columnsNames.length;
    }

    @Override
    protected Class<?> getCustomColumnClass(int column) {
        return columnsClasses[column];
    }

    @Override
    protected String getCustomColumnName(int column) {
        return columnsNames[column];
    }

    /**
     * Every node can be edited, so any node can be ticked.
     */
    @Override
    protected boolean isCustomCellEditable(Object node, int column) {
        return true;
    }

    /**
     * Nothing happens on edit; the selection is read on demand through getSelectedRefs.
     */
    @Override
    protected void customValueChanged(AbsoluteRefs refs, int column, Object oldValue, Object newValue) {
        // nothing
    }

    /**
     * Returns the subset of all selected nodes, considering their absolute
     * references only.
     *
     * @return the set of references of selected nodes
     * @see AbsoluteRefs
     */
    public AbsoluteRefsSet getSelectedRefs() {
        AbsoluteRefsSet result = new AbsoluteRefsHashSet();

        AbsoluteRefsProducerBitsSet arpbSet = getAllRefs();
        for (AbsoluteRefsProducerBits arpb : arpbSet) {
            AbsoluteRefs refs = arpb.getAbsRefs();
            // A null value means the refs is not in the model; it is treated as unselected.
            Boolean selected = (Boolean) getCustomValue(refs, COLUMN_SELECTED);
            if ((selected != null) && selected) {
                result.add(refs);
            }
        }
        return result;
    }

    /**
     * Sets a subset of all selected nodes, taking the absolute references only.
     * <p>
     * After calling this method, the only nodes of {@code selectedRefs} that are
     * selected in the model are those that are referenced in the model.
     * </p>
     *
     * @param selectedRefs
     *            the set of references of nodes to select
     * @return number of selected nodes
     * @see AbsoluteRefs
     */
    public int setSelectedRefs(AbsoluteRefsSet selectedRefs) {
        // Refs not in the model give a null value and are skipped, so the count can be lower than
        // the input size. Refs already selected are set again and still counted.
        int nbSelected = 0;

        for (AbsoluteRefsSet.AbsoluteRefsIterator it = selectedRefs.iteratorAbsoluteRefs(); it.hasNext();) {
            AbsoluteRefs refs = it.nextAbsoluteRefs();
            Boolean selected = (Boolean) getCustomValue(refs, COLUMN_SELECTED);
            if (selected != null) { // <-> the refs is here
                setCustomValue(refs, COLUMN_SELECTED, Boolean.TRUE);
                nbSelected++;
            }
        }
        return nbSelected;
    }

    /**
     * Only nodes that are currently selected get written, which avoids changing values that are
     * already false.
     */
    public void unselectAll() {
        AbsoluteRefsProducerBitsSet arpbSet = getAllRefs();
        for (AbsoluteRefsProducerBits arpb : arpbSet) {
            AbsoluteRefs refs = arpb.getAbsRefs();
            Boolean selected = (Boolean) getCustomValue(refs, COLUMN_SELECTED);
            if ((selected != null) && selected) {
                setCustomValue(refs, COLUMN_SELECTED, Boolean.FALSE);
            }
        }
    }
}
