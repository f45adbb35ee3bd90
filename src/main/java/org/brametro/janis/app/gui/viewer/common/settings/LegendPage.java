/*
 * A Swing panel for choosing whether a legend is shown and for editing a manual legend label for
 * each data producer. A table model built from a ViewerStringsManager reads each producer's
 * automatic and manual legend strings once, and writes an edited manual label straight back into
 * that producer's render data. setLegendSettings fires a "legendSettings" property change on the
 * panel. The panel's own handler then moves its listener from the old settings object to the new
 * one and refreshes the radio buttons and table enablement. Radio button clicks write the display
 * flag into the current settings. The table stays empty until setStringsManager is called.
 */
package org.brametro.janis.app.gui.viewer.common.settings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.Refs;
import org.brametro.janis.ui.viewer.RenderData;
import org.brametro.janis.ui.viewer.ViewerAxesState;
import org.brametro.janis.ui.viewer.ViewerState;
import org.brametro.janis.ui.viewer.ViewerStringsManager;
import org.brametro.janis.ui.viewer.common.settings.TextSettings;
import org.brametro.janis.ui.viewer.plotter.settings.LegendSettings;
import org.brametro.tools.JComponentTestBench;

public class LegendPage extends JPanel
{

    /**
     * One row per producer: column 0 holds the read-only automatic label and column 1 the editable
     * manual label. All values are fetched once in the constructor, so later changes in the
     * strings manager are not reflected until a new model is built.
     */
    private static class MyTableModel
        extends DefaultTableModel
    {
        private final ViewerAxesState viewerAxesState;

        private final int nbRows;

        /**
         * Row i of this array matches row i of both label arrays; setValueAt uses it to find the
         * render data to update.
         */
        private final AbsoluteRefs[] producersRefs;

        private final String[] automaticLabels;

        /**
         * A null entry means no manual label; setValueAt stores null for empty or blank input.
         */
        private final String[] manualLabels;

        public MyTableModel(ViewerStringsManager stringsManager)
        {
            ViewerState viewerState = stringsManager.getViewerState();
            // Only axes-based viewer states are supported; any other state makes construction fail
            // before any array is allocated.
            if (!(viewerState instanceof ViewerAxesState))
            {
                throw new IllegalArgumentException("LegendPage actually implemented only for ViewerAxesState");
            }
            viewerAxesState = (ViewerAxesState) viewerState;

            AbsoluteRefsSet producersRefsSet = stringsManager.getProducersRefs();

            nbRows = producersRefsSet.size();

            producersRefs = new AbsoluteRefs[nbRows];
            automaticLabels = new String[nbRows];
            manualLabels = new String[nbRows];

            // The arrays are sized from size(), so the iterator must yield exactly that many
            // elements; an extra element would overflow the arrays.
            int i = 0;
            for (Iterator<Refs> it = producersRefsSet.iterator(); it.hasNext();)
            {
                // Each element must be an AbsoluteRefs, otherwise the cast throws
                // ClassCastException.
                producersRefs[i] = (AbsoluteRefs) it.next();
                RenderData renderData = viewerAxesState.getRenderDataLayered(producersRefs[i]);

                automaticLabels[i] = stringsManager.getAutomaticLegendForData(renderData);
                manualLabels[i] = stringsManager.getManualLegendForData(renderData);

                i++;
            }

        }

        @Override
        public int getColumnCount()
        {
            return 2;
        }

        @Override
        public String getColumnName(int column)
        {
            switch (column)
            {
                case 0:
                    return "Automatic label";
                case 1:
                    return "Manual label";
                default:
                    // Any column outside 0..1 is rejected here and in the other column switches.
                    throw new IllegalArgumentException("Column " + column);
            }
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            switch (column)
            {
                case 0:
                    return false;
                case 1:
                    return true;
                default:
                    throw new IllegalArgumentException("Column " + column);
            }
        }

        @Override
        public int getRowCount()
        {
            return nbRows;
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            switch (column)
            {
                case 0:
                    // The row is not checked, so a row outside 0..nbRows-1 throws
                    // ArrayIndexOutOfBoundsException.
                    return automaticLabels[row];
                case 1:
                    return manualLabels[row];
                default:
                    throw new IllegalArgumentException("Column " + column);
            }
        }

        @Override
        public void setValueAt(Object aValue, int row, int column)
        {
            switch (column)
            {
                case 0:
                    throw new IllegalArgumentException("Column " + column + " is not editable");
                case 1:

                {

                    // Input is normalized: null or whitespace-only text becomes null, anything
                    // else is trimmed. For example "  Temp " gives "Temp", and "   " gives null.
                    String newLabel;
                    if (aValue == null)
                    {
                        newLabel = null;
                    }
                    else
                    {
                        String s = String.valueOf(aValue).trim();
                        if (s.length() > 0)
                            newLabel = s;
                        else
                            newLabel = null;
                    }
                    // Null-safe comparison: with old null and new null, changed is false; with old
                    // "A" and new null, !"A".equals(null) makes changed true. Unchanged values
                    // skip the update and the event.
                    boolean changed = manualLabels[row] == null ? newLabel != null : !manualLabels[row].equals(newLabel);
                    if (changed)
                    {
                        manualLabels[row] = newLabel;
                        // The label is stored in the model and then in the producer's render data,
                        // so the edit takes effect without any separate apply step.
                        viewerAxesState.getRenderDataLayered(producersRefs[row]).setManualTitle(newLabel);
                        // Listeners are notified only after both stores, so the cell repaints with
                        // the stored, trimmed value.
                        fireTableCellUpdated(row, column);
                    }
                }
                    break;
                default:
                    throw new IllegalArgumentException("Column " + column);
            }
        }

    }

    /**
     * A single instance handles button clicks, property changes from both the page and its
     * settings, and table model events.
     */
    private class EventHandler
        implements ActionListener, PropertyChangeListener, TableModelListener
    {

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Only the page's own "legendSettings" event is handled here. It keeps exactly the
            // current settings object subscribed, so events from a replaced settings object stop
            // reaching the page.
            if (evt.getSource() == LegendPage.this && "legendSettings".equals(evt.getPropertyName()))
            {
                LegendSettings oldSettings = (LegendSettings) evt.getOldValue();
                LegendSettings newSettings = (LegendSettings) evt.getNewValue();
                // Either value may be null, as on the first assignment or when settings are
                // cleared.
                if (oldSettings != null)
                    oldSettings.removePropertyChangeListener(this);
                if (newSettings != null)
                    newSettings.addPropertyChangeListener(this);
                updateFromSettings(newSettings);
            }
            // Any property change on the current settings object refreshes the controls, whatever
            // property changed.
            if (evt.getSource() == legendSettings)
            {
                LegendSettings settings = (LegendSettings) evt.getSource();
                updateFromSettings(settings);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // When no settings are assigned, a click only changes the button selection and nothing
            // is stored.
            if (e.getSource() == getJRadioButtonNone() && legendSettings != null)
            {
                legendSettings.setDisplay(false);
            }
            if (e.getSource() == getJRadioButtonManual() && legendSettings != null)
            {
                legendSettings.setDisplay(true);
            }
        }

        /**
         * Table edits are applied by the model itself in setValueAt, so nothing is done here.
         */
        @Override
        public void tableChanged(TableModelEvent e)
        {

        }
    }

    /**
     * May be null; updateFromSettings then leaves the controls unchanged.
     */
    private LegendSettings legendSettings;

    private final EventHandler eventHandler = new EventHandler();

    private ButtonGroup buttonGroup;

    private JRadioButton jRadioButtonNone;

    private JRadioButton jRadioButtonManual;

    private JScrollPane jScrollPane;

    private JTable jTable;

    /**
     * Null until setStringsManager is called.
     */
    private MyTableModel tableModel;

    public LegendPage()
    {
        initialize();
    }

    /**
     * Standalone harness that shows the page in a JComponentTestBench using the system look and
     * feel; any throwable is printed to standard output instead of ending the program.
     */
    public static void main(String[] args)
    {
        try
        {
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());

            TextSettings none = new TextSettings(null, "textSettings");
            none.setDisplay(false);

            TextSettings autoT1 = new TextSettings(null, "textSettings");
            autoT1.setDisplay(true);
            autoT1.setAutomatic(true);

            TextSettings autoT2 = new TextSettings(null, "textSettings");
            autoT2.setDisplay(true);
            autoT2.setAutomatic(true);

            TextSettings manual = new TextSettings(null, "textSettings");
            manual.setDisplay(true);
            manual.setAutomatic(false);
            manual.setManualText("Manual text");
            manual.setWrapManual(false);

            LegendPage jManagedText = new LegendPage();

            jManagedText.setPreferredSize(new Dimension(200, 100));

            JComponentTestBench b = new JComponentTestBench(jManagedText);
            b.addButton("setTextSettings(none)", "setTextSettings", TextSettings.class, none);
            b.addButton("setTextSettings(auto t1)", "setTextSettings", TextSettings.class, autoT1);
            b.addButton("setTextSettings(auto t2)", "setTextSettings", TextSettings.class, autoT2);
            b.addButton("setTextSettings(manual)", "setTextSettings", TextSettings.class, manual);

            b.go();
        }
        catch (Throwable exception)
        {
            exception.printStackTrace(System.out);
        }
    }

    public LegendSettings getLegendSettings()
    {
        return legendSettings;
    }

    /**
     * The panel's property change event drives the listener rewiring and the refresh.
     * Component.firePropertyChange sends nothing when old and new values are equal and non-null,
     * so assigning the same object again does not refresh the controls.
     */
    public void setLegendSettings(LegendSettings newValue)
    {
        LegendSettings oldValue = legendSettings;
        this.legendSettings = newValue;
        firePropertyChange("legendSettings", oldValue, newValue);
    }

    /**
     * Each call builds a new model and replaces the previous one. It throws
     * IllegalArgumentException if the viewer state is not a ViewerAxesState. Labels edited earlier
     * were already written to the render data.
     */
    public void setStringsManager(ViewerStringsManager stringsManager)
    {
        tableModel = new MyTableModel(stringsManager);
        getJTable().setModel(tableModel);
    }

    /**
     * The table and scroll pane are enabled only when display is on. A null argument leaves every
     * control as it was.
     */
    private void updateFromSettings(LegendSettings settings)
    {
        if (settings != null)
        {
            if (!settings.isDisplay())
            {
                // These direct calls bypass the page's overridden setEnabled, so the radio buttons
                // stay usable and the user can switch back.
                getJRadioButtonNone().setSelected(true);
                getJScrollPane().setEnabled(false);
                getJTable().setEnabled(false);
            }
            else
            {
                getJRadioButtonManual().setSelected(true);
                getJScrollPane().setEnabled(true);
                getJTable().setEnabled(true);
            }
        }
    }

    private void handleException(Throwable t)
    {
        JanisErrorHandler.catchError(t);
    }

    /**
     * Layout: "None" sits in row 0. "Auto/Custom" and the scroll pane share row 1, and weights of
     * 1.0 give the scroll pane all extra space. Any throwable is passed to JanisErrorHandler
     * instead of escaping the constructor.
     */
    private void initialize()
    {
        try
        {
            setLayout(new GridBagLayout());
            setPreferredSize(new Dimension(200, 200));

            GridBagConstraints gbc;

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(10, 10, 5, 5);
            add(getJRadioButtonNone(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(5, 10, 0, 5);
            add(getJRadioButtonManual(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(5, 0, 20, 20);
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            add(getJScrollPane(), gbc);

            // This runs after every component has been created and added, so the listeners attach
            // to the same instances shown on screen.
            initConnections();
        }
        catch (Throwable t)
        {
            handleException(t);
        }
    }

    private void initConnections()
    {
        getJRadioButtonNone().addActionListener(eventHandler);
        getJRadioButtonManual().addActionListener(eventHandler);
        getJTable().getModel().addTableModelListener(eventHandler);
        // The page listens to itself so that setLegendSettings is handled by the same handler as
        // the settings events.
        this.addPropertyChangeListener(eventHandler);
    }

    /**
     * Both radio buttons join this single group, so selecting one deselects the other.
     */
    private ButtonGroup getButtonGroup()
    {
        if (buttonGroup == null)
        {
            buttonGroup = new ButtonGroup();
        }
        return buttonGroup;
    }

    private JRadioButton getJRadioButtonManual()
    {
        if (jRadioButtonManual == null)
        {
            jRadioButtonManual = new JRadioButton("Auto/Custom :");
            getButtonGroup().add(jRadioButtonManual);
        }
        return jRadioButtonManual;
    }

    private JRadioButton getJRadioButtonNone()
    {
        if (jRadioButtonNone == null)
        {
            jRadioButtonNone = new JRadioButton("None");
            getButtonGroup().add(jRadioButtonNone);
        }
        return jRadioButtonNone;
    }

    private JScrollPane getJScrollPane()
    {
        if (jScrollPane == null)
        {
            jScrollPane = new JScrollPane();
            jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            // Uses getJTable so the viewport and setStringsManager share one table instance.
            jScrollPane.setViewportView(getJTable());
        }
        return jScrollPane;
    }

    private JTable getJTable()
    {
        if (jTable == null)
        {
            jTable = new JTable();
        }
        return jTable;
    }

    /**
     * Enables or disables every child at once. A later updateFromSettings call can disable the
     * table and scroll pane again while the radio buttons stay enabled.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        getJRadioButtonNone().setEnabled(enabled);
        getJRadioButtonManual().setEnabled(enabled);
        getJScrollPane().setEnabled(enabled);
        getJTable().setEnabled(enabled);
    }

    /**
     * Only the radio buttons follow the page's opacity; the scroll pane and table keep their own
     * setting.
     */
    @Override
    public void setOpaque(boolean opaque)
    {
        super.setOpaque(opaque);
        getJRadioButtonNone().setOpaque(opaque);
        getJRadioButtonManual().setOpaque(opaque);
    }
}
