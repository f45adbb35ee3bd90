/*
 * Shows a plot properties scheme as an editable table of numbered rows, each holding a color, a
 * line stroke and a mark, with one matching chooser shown below the table. Selecting a cell makes
 * the event handler record that cell, load its value into the matching chooser and switch the card
 * panel to it. Each property change from that chooser is written back through the table model into
 * the scheme. The table stays without data, and the handler ignores events, until
 * setPlotsPropertiesManager installs a model. Growing past the last row is signalled to the table
 * by the model itself.
 */
package org.brametro.janis.app.gui.viewer.plotter.settings;

import java.awt.BasicStroke;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.viewer.plotter.plots.PlotMarkChooser;
import org.brametro.janis.ui.viewer.plotter.PlotsPropertiesManager;
import org.brametro.janis.ui.viewer.plotter.plots.PlotMarkRenderer;
import org.brametro.janis.ui.viewer.plotter.settings.PlotsPropertiesScheme;
import org.brametro.janis.view.plot.PlotMark;
import org.brametro.tools.colorchooser.ColorCellRenderer;
import org.brametro.tools.colorchooser.JLightColorChooser;
import org.brametro.tools.strokechooser.BasicStrokeCellRenderer;
import org.brametro.tools.strokechooser.JStrokeChooser;

public class PlotsSchemePage extends JPanel {
    private JScrollPane jScrollPane;
    private JTable jTable;
    private MyTableModel tableModel;
    private JPanel jPanelEditors;
    private CardLayout jPanelEditorsCardLayout;
    private static final String CARD_EMPTY = "card_empty";
    private static final String CARD_COLOR = "card_color";
    private static final String CARD_STROKE = "card_stroke";
    private static final String CARD_MARK = "card_mark";
    private JLightColorChooser jLightColorChooser;
    private JStrokeChooser jStrokeChooser;
    private PlotMarkChooser plotMarkChooser;

    public PlotsSchemePage() {
        super();
        initialize();
    }

    /**
     * Wraps the manager's scheme in a new model. The handler listens to both the row and the
     * column selection models, because with cell selection a move within the same row changes only
     * the column model.
     */
    public void setPlotsPropertiesManager(PlotsPropertiesManager plotsPropertiesManager) {
        tableModel = new MyTableModel(plotsPropertiesManager);
        getJTable().setModel(tableModel);
        getJTable().getSelectionModel().addListSelectionListener(eventHandler);
        getJTable().getColumnModel().getSelectionModel().addListSelectionListener(eventHandler);
    }

    /**
     * Adapts the scheme to four fixed columns. The column indices double as switch keys in the
     * event handler, so the two must stay in step.
     */
    private static class MyTableModel extends AbstractTableModel {
        private static final int COL_ORDER = 0;
        private static final int COL_COLOR = 1;
        private static final int COL_STROKE = 2;
        private static final int COL_MARK = 3;

        private final PlotsPropertiesScheme scheme;

        public MyTableModel(PlotsPropertiesManager plotsPropertiesManager) {
            this.scheme = plotsPropertiesManager.getScheme();
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case COL_ORDER:
                    return "#";
                case COL_COLOR:
                    return "Colors";
                case COL_STROKE:
                    return "Lines";
                case COL_MARK:
                    return "Marks";
                default:
                    // Any index outside the four known columns is treated as a caller error rather
                    // than answered with a blank value.
                    throw new IllegalArgumentException("Column " + column);
            }
        }

        @Override
        public Class<?> getColumnClass(int column) {
            switch (column) {
                case COL_ORDER:
                    // The order column is reported as String so the table uses its plain text
                    // renderer. The other classes select the custom renderers that getJTable
                    // registers.
                    return String.class;
                case COL_COLOR:
                    return Color.class;
                case COL_STROKE:
                    return BasicStroke.class;
                case COL_MARK:
                    return PlotMark.class;
                default:
                    throw new IllegalArgumentException("Column " + column);
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            switch (column) {
                case COL_ORDER:
                    // Keeping the order column read-only also keeps table edits away from
                    // setValueAt, which throws for that column.
                    return false;
                case COL_COLOR:
                    return true;
                case COL_STROKE:
                    return true;
                case COL_MARK:
                    return true;
                default:
                    throw new IllegalArgumentException("Column " + column);
            }
        }

        @Override
        public int getRowCount() {
            // Shows every row from zero up to the scheme's highest row number. For example, a max
            // row number of 2 gives rows 0, 1 and 2.
            return scheme.getMaxRowNumber() + 1;
        }

        @Override
        public Object getValueAt(int row, int column) {
            switch (column) {
                case COL_ORDER:
                    // Numbering is one-based for display, so row 0 shows as "1".
                    return Integer.toString(row + 1);
                case COL_COLOR:
                    return scheme.getColor(row);
                case COL_STROKE:
                    return scheme.getStroke(row);
                case COL_MARK:
                    return scheme.getMark(row);
                default:
                    throw new IllegalArgumentException("Column " + column);
            }
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            // Read before the write so the check below sees the row count as it was when the edit
            // began.
            final int nbRowsBefore = scheme.getMaxRowNumber();
            switch (column) {
                case COL_COLOR:
                    scheme.setColor(row, (Color) aValue);
                    break;
                case COL_STROKE:
                    scheme.setStroke(row, (BasicStroke) aValue);
                    break;
                case COL_MARK:
                    scheme.setMark(row, (PlotMark) aValue);
                    break;
                default:
                    throw new IllegalArgumentException("Column " + column);
            }
            fireTableCellUpdated(row, column);
            // When the last existing row is edited, the model also announces a row at row+1 so the
            // table reads getRowCount again. For example, with max row number 2, setting row 2
            // announces row 3.
            if (row == nbRowsBefore) {
                fireTableRowsInserted(row + 1, row + 1);
            }
        }
    }

    /**
     * Shared listener for table selection and for the three choosers. It remembers the last
     * selected cell so that chooser changes know which cell to update.
     */
    private class EventHandler implements ListSelectionListener, PropertyChangeListener {
        private int selectedColumn = -1;
        private int selectedRow = -1;

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Waits until a selection gesture is finished, so a drag does not reload the chooser
            // at every step.
            if (e.getValueIsAdjusting()) {
                return;
            }
            if (PlotsSchemePage.this.tableModel == null) {
                return;
            }
            if (e.getSource() == getJTable().getSelectionModel()
                    || e.getSource() == getJTable().getColumnModel().getSelectionModel()) {
                // Stored before the range check, so clearing the selection resets both fields to
                // -1 and stops propertyChange from writing back.
                selectedColumn = getJTable().getSelectedColumn();
                selectedRow = getJTable().getSelectedRow();
                if (selectedColumn < 0 || selectedRow < 0) {
                    return;
                }
                Object value = tableModel.getValueAt(selectedRow, selectedColumn);
                // An empty scheme cell is filled with a default as soon as it is selected, and
                // that default is written into the scheme. The order column never yields null, so
                // it keeps its null value here and skips the write.
                if (value == null) {
                    switch (selectedColumn) {
                        case MyTableModel.COL_COLOR:
                            value = Color.black;
                            break;
                        case MyTableModel.COL_STROKE:
                            value = new BasicStroke(1f);
                            break;
                        case MyTableModel.COL_MARK:
                            value = new PlotMark("Cross", 3f);
                            break;
                    }
                    if (value != null) {
                        tableModel.setValueAt(value, selectedRow, selectedColumn);
                    }
                }
                // Only reachable if the model returned null for a column with no default.
                if (value == null) {
                    showEditor(CARD_EMPTY);
                    return;
                }
                switch (selectedColumn) {
                    case MyTableModel.COL_ORDER:
                        showEditor(CARD_EMPTY);
                        break;
                    case MyTableModel.COL_COLOR:
                        // The card is switched before the value is loaded, so the chooser the user
                        // sees already holds the selected cell's value.
                        showEditor(CARD_COLOR);
                        getJLightColorChooser().setSelectedColor((Color) value);
                        break;
                    case MyTableModel.COL_STROKE:
                        showEditor(CARD_STROKE);
                        getJStrokeChooser().setSelectedStroke((BasicStroke) value);
                        break;
                    case MyTableModel.COL_MARK:
                        showEditor(CARD_MARK);
                        getPlotMarkChooser().setPlotMark((PlotMark) value);
                        break;
                    default:
                        throw new IllegalStateException("Unexpected selected column : " + selectedColumn);
                }
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Ignores chooser events until a model exists and a cell has been selected.
            if (tableModel == null || selectedRow < 0 || selectedColumn < 0) {
                return;
            }
            // The column check keeps a change from one chooser from being written into a cell of
            // another type, for example a stroke into the color column.
            if (e.getSource() == PlotsSchemePage.this.getJLightColorChooser() && selectedColumn == MyTableModel.COL_COLOR) {
                final Color newColor = PlotsSchemePage.this.getJLightColorChooser().getSelectedColor();
                tableModel.setValueAt(newColor, selectedRow, selectedColumn);
            } else if (e.getSource() == PlotsSchemePage.this.getJStrokeChooser() && selectedColumn == MyTableModel.COL_STROKE) {
                final BasicStroke newStroke = PlotsSchemePage.this.getJStrokeChooser().getSelectedStroke();
                tableModel.setValueAt(newStroke, selectedRow, selectedColumn);
            } else if (e.getSource() == PlotsSchemePage.this.getPlotMarkChooser() && selectedColumn == MyTableModel.COL_MARK) {
                final PlotMark newMark = PlotsSchemePage.this.getPlotMarkChooser().getPlotMark();
                tableModel.setValueAt(newMark, selectedRow, selectedColumn);
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this handler already exists when
     * initialize() registers it with the choosers, even though it is declared after the methods.
     */
    private final EventHandler eventHandler = new EventHandler();

    /**
     * Passes any failure during construction to the shared error handler instead of propagating it
     * out of the constructor.
     */
    private void handleException(Throwable t) {
        JanisErrorHandler.catchError(t);
    }

    private void initialize() {
        try {
            // The table takes all spare space in both directions. The editor panel below only
            // stretches horizontally and keeps its preferred height.
            setLayout(new GridBagLayout());
            setPreferredSize(new Dimension(200, 200));
            {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.fill = GridBagConstraints.BOTH;
                gbc.insets = new Insets(10, 20, 5, 20);
                gbc.weightx = 1.0;
                gbc.weighty = 1.0;
                this.add(getJScrollPane(), gbc);
            }
            {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 1;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.insets = new Insets(5, 20, 20, 20);
                gbc.weightx = 1.0;
                gbc.weighty = 0.0;
                this.add(getJPanelEditors(), gbc);
            }
            initConnections();
        } catch (Throwable t) {
            handleException(t);
        }
    }

    private void initConnections() {
        // Done once at construction, since the choosers are created once and kept for the life of
        // the page.
        getJLightColorChooser().addPropertyChangeListener(eventHandler);
        getJStrokeChooser().addPropertyChangeListener(eventHandler);
        getPlotMarkChooser().addPropertyChangeListener(eventHandler);
    }

    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            jScrollPane.setViewportView(getJTable());
        }
        return jScrollPane;
    }

    private JTable getJTable() {
        if (jTable == null) {
            jTable = new JTable();
            jTable.setColumnSelectionAllowed(true);
            jTable.setRowSelectionAllowed(true);
            // Column selection and single selection together select one cell at a time, which is
            // the unit the choosers edit.
            jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // A height of 25 leaves room for the stroke and mark previews drawn by the custom
            // renderers.
            jTable.setRowHeight(25);
            // Renderers are keyed by the classes returned from the model's getColumnClass, so each
            // column gets its matching preview.
            jTable.setDefaultRenderer(Color.class, new ColorCellRenderer());
            jTable.setDefaultRenderer(BasicStroke.class, new BasicStrokeCellRenderer());
            jTable.setDefaultRenderer(PlotMark.class, new PlotMarkRenderer());
        }
        return jTable;
    }

    private CardLayout getJPanelEditorsCardLayout() {
        if (jPanelEditorsCardLayout == null) {
            jPanelEditorsCardLayout = new CardLayout();
        }
        return jPanelEditorsCardLayout;
    }

    private JPanel getJPanelEditors() {
        if (jPanelEditors == null) {
            jPanelEditors = new JPanel();
            jPanelEditors.setLayout(getJPanelEditorsCardLayout());
            // An empty panel under CARD_EMPTY is shown when no editable cell is selected.
            jPanelEditors.add(new JPanel(), CARD_EMPTY);
            jPanelEditors.add(getJLightColorChooser(), CARD_COLOR);
            jPanelEditors.add(getJStrokeChooser(), CARD_STROKE);
            jPanelEditors.add(getPlotMarkChooser(), CARD_MARK);
            // Safe inside this lazy getter because jPanelEditors is already assigned, so the
            // nested getJPanelEditors call in showEditor returns without recursing.
            showEditor(CARD_EMPTY);
        }
        return jPanelEditors;
    }

    private JLightColorChooser getJLightColorChooser() {
        if (jLightColorChooser == null) {
            jLightColorChooser = new JLightColorChooser();
        }
        return jLightColorChooser;
    }

    private JStrokeChooser getJStrokeChooser() {
        if (jStrokeChooser == null) {
            jStrokeChooser = new JStrokeChooser();
            // Disallowing a null stroke and a color choice leaves only stroke shape editing here.
            // Color is edited in its own column.
            jStrokeChooser.setAllowNullStroke(false);
            jStrokeChooser.setAllowColorChoice(false);
        }
        return jStrokeChooser;
    }

    private PlotMarkChooser getPlotMarkChooser() {
        if (plotMarkChooser == null) {
            plotMarkChooser = new PlotMarkChooser();
        }
        return plotMarkChooser;
    }

    @Override
    public void setOpaque(boolean isOpaque) {
        super.setOpaque(isOpaque);
        getJLightColorChooser().setOpaque(isOpaque);
        getJStrokeChooser().setOpaque(isOpaque);
        getPlotMarkChooser().setOpaque(isOpaque);
    }

    /**
     * Card names must be one of the four constants registered in getJPanelEditors.
     */
    private void showEditor(String cardName) {
        getJPanelEditorsCardLayout().show(getJPanelEditors(), cardName);
    }
}
