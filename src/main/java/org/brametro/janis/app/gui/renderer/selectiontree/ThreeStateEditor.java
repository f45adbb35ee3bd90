/*
 * Edits ThreeState cells of a JTable using the producer-bit checkboxes inherited from its panel
 * superclass. When editing starts it copies the cell value; an invisible copy gets an empty label,
 * otherwise the copy is loaded into the panel. Each checkbox click sets or clears the matching bit
 * on the copy and stops editing at once, so the table reads the result through getCellEditorValue,
 * which hands out another copy. Cell editor listeners live in an EventListenerList and are
 * notified newest first with one shared ChangeEvent. The main method shows the editor in a
 * one-column, 32-row test table.
 */
package org.brametro.janis.app.gui.renderer.selectiontree;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.BitSet;
import java.util.EventObject;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.brametro.janis.ui.renderer.ThreeState;
import org.brametro.janis.view.ProducerBit;
import org.brametro.tools.JComponentTestBench;

//======================================================================= 
public class ThreeStateEditor extends ThreeStatePanel implements TableCellEditor
{

    // ////////////  MAIN  /////////////////////////////////////////

    public static void main(String[] argv)
    {
        // Any failure in building or showing the test table is printed instead of propagating.
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            TableModel tm = new DefaultTableModel()
            {
                @Override
                public Class< ? > getColumnClass(int columnIndex)
                {
                    return ThreeState.class;
                }

                @Override
                public int getColumnCount()
                {
                    return 1;
                }

                @Override
                public String getColumnName(int columnIndex)
                {
                    return "ThreeState";
                }

                private ThreeState[] ts;

                // Builds the rows on first use; every accessor below calls it first, so ts is
                // never null when indexed.
                private void lazy()
                {
                    if (ts == null)
                    {
                        // 1<<5 gives 32 rows, one per combination of five bits, with each bit of
                        // the row index turning on one producer bit. Example: row 5 (binary 00101)
                        // has the plot and info bits set; the map plot bit appears in no row.
                        ts = new ThreeState[1 << 5];
                        for (int i = 0; i < ts.length; i++)
                        {
                            BitSet bitset = new BitSet();
                            if ((i & 1) != 0)
                                bitset.set(ProducerBit.PLOT_PRODUCER_BIT.getBit());
                            if ((i & 2) != 0)
                                bitset.set(ProducerBit.TABLE_PRODUCER_BIT.getBit());
                            if ((i & 4) != 0)
                                bitset.set(ProducerBit.INFO_PRODUCER_BIT.getBit());
                            if ((i & 8) != 0)
                                bitset.set(ProducerBit.DECAYPATH_PRODUCER_BIT.getBit());
                            if ((i & 16) != 0)
                                bitset.set(ProducerBit.TABLESIMPLE_PRODUCER_BIT.getBit());
                            ts[i] = new ThreeState(bitset);
                        }
                    }
                }

                @Override
                public int getRowCount()
                {
                    lazy();
                    return ts.length;
                }

                @Override
                public Object getValueAt(int rowIndex, int columnIndex)
                {
                    lazy();
                    return ts[rowIndex];
                }

                @Override
                public boolean isCellEditable(int rowIndex, int columnIndex)
                {
                    return true;
                }

                @Override
                public void setValueAt(Object aValue, int rowIndex, int columnIndex)
                {
                    lazy();
                    // Stores the editor's copy in place of the previous state.
                    ts[rowIndex] = (ThreeState)aValue;
                }
            };

            JTable table = new JTable(tm);
            // getColumnClass returns ThreeState for every column, so this editor and the renderer
            // below handle all cells.
            table.setDefaultEditor(ThreeState.class, new ThreeStateEditor());
            table.setDefaultRenderer(ThreeState.class, new ThreeStateRenderer());
            table.setMinimumSize(new Dimension(200, 300));
            table.setPreferredSize(new Dimension(200, 300));
            JComponentTestBench bench = new JComponentTestBench(table);
            bench.go();
        }
        catch (Throwable exception)
        {
            System.err.println("Exception occurred in main() of javax.swing.JDialog");
            exception.printStackTrace(System.out);
        }
    }

    private static final Logger logger = Logger.getLogger(ThreeStateEditor.class);

    /**
     * Copy of the value being edited; null until getTableCellEditorComponent first runs, and
     * replaced at each edit start.
     */
    private ThreeState currentEditedThreeState;

    protected EventListenerList listeners = new EventListenerList();

    /**
     * Created on the first fire with this editor as source, then reused for all later events.
     */
    protected transient ChangeEvent changeEvent = null;

    public ThreeStateEditor()
    {
        // Each checkbox in the inherited map gets a listener that writes to the copy being edited.
        for (JCheckBox cb : producerBitCheckboxesMap.values())
        {
            createCheckboxListener(cb);
        }
    }

    private void createCheckboxListener(JCheckBox cb)
    {
        cb.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A click outside an edit leaves the state alone but still stops editing.
                if (currentEditedThreeState != null)
                {
                    logger.debug(e);
                    // Finds the clicked checkbox's bit by scanning every entry; the checkbox's new
                    // selected state decides whether the bit is set or cleared.
                    for (Map.Entry<ProducerBit,JCheckBox> en : producerBitCheckboxesMap.entrySet())
                    {
                        JCheckBox source = (JCheckBox)e.getSource();
                        if (en.getValue().equals(e.getSource()))
                        {
                            ProducerBit pb = en.getKey();
                            logger.debug("Toggle " + pb);
                            if (source.isSelected())
                                currentEditedThreeState.set(pb);
                            else
                                currentEditedThreeState.clear(pb);
                        }
                    }
                    logger.debug("new state : " + currentEditedThreeState);
                }
                // Stopping right after each click commits it at once; the JTable then reads
                // getCellEditorValue and stores it in the cell.
                stopCellEditing();
            }

        });
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
        boolean isSelected, int row, int column)
    {
        logger.debug("getTableCellEditorComponent value=" + value);
        // Works on a copy, so clicks do not change the table's own object until editing stops.
        currentEditedThreeState = new ThreeState((ThreeState)value);
        if (!currentEditedThreeState.isVisible())
        {
            // An invisible state shows an empty label and leaves the panel untouched, though the
            // copy above has still replaced the previous one.
            return new JLabel("");
        }
        updateComponentWithThreeState(currentEditedThreeState);
        // Colors follow the table so the editor matches a selected or unselected row.
        if (isSelected)
        {
            setBackground(table.getSelectionBackground());
            setForeground(table.getSelectionForeground());
        }
        else
        {
            setBackground(table.getBackground());
            setForeground(table.getForeground());
        }
        return this;
    }

    public void addCellEditorListener(CellEditorListener l)
    {
        logger.debug("addCellEditorListener " + listeners.getListenerCount() + " listeners before");
        listeners.add(CellEditorListener.class, l);
    }

    public void cancelCellEditing()
    {
        logger.debug("cancelCellEditing");
        fireEditingCanceled();
    }

    public Object getCellEditorValue()
    {
        // Returns a fresh copy, so later clicks on the edited state cannot change a value already
        // stored in the table.
        logger.debug("getCellEditorValue");
        // return a copy of the edited state
        return new ThreeState(currentEditedThreeState);
    }

    /**
     * Any event starts editing, so a single click opens the editor.
     */
    public boolean isCellEditable(EventObject anEvent)
    {
        return true;
    }

    public void removeCellEditorListener(CellEditorListener l)
    {
        logger.debug("removeCellEditorListener " + listeners.getListenerCount() + " listeners before");
        listeners.remove(CellEditorListener.class, l);
    }

    public boolean shouldSelectCell(EventObject anEvent)
    {
        return true;
    }

    /**
     * Never refuses to stop; it notifies listeners and reports success.
     */
    public boolean stopCellEditing()
    {
        logger.debug("stopCellEditing");
        fireEditingStopped();
        return true;
    }

    public CellEditorListener[] getCellEditorListeners()
    {
        return listeners.getListeners(CellEditorListener.class);
    }

    protected void fireEditingStopped()
    {
        // The listener list holds class and listener in pairs, so length/2 is the listener count,
        // and the loop steps back by two to notify the newest listener first.
        Object[] lsnrs = listeners.getListenerList();
        logger.debug("fireEditingStopped " + lsnrs.length / 2 + " listeners");
        for (int i = lsnrs.length - 2; i >= 0; i -= 2)
        {
            if (lsnrs[i] == CellEditorListener.class)
            {
                if (changeEvent == null)
                {
                    changeEvent = new ChangeEvent(this);
                }
                ((CellEditorListener)lsnrs[i + 1]).editingStopped(changeEvent);
            }
        }
    }

    protected void fireEditingCanceled()
    {
        // Same backward walk as fireEditingStopped, sharing the same lazily created event.
        Object[] lsnrs = listeners.getListenerList();
        logger.debug("fireEditingCanceled " + lsnrs.length / 2 + " listeners");
        for (int i = lsnrs.length - 2; i >= 0; i -= 2)
        {
            if (lsnrs[i] == CellEditorListener.class)
            {
                if (changeEvent == null)
                {
                    changeEvent = new ChangeEvent(this);
                }
                ((CellEditorListener)lsnrs[i + 1]).editingCanceled(changeEvent);
            }
        }
    }

}
