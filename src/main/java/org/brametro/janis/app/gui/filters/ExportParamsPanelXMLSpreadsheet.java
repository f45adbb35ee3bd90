/*
 * Builds a Swing panel of check boxes for the options of an XML Spreadsheet table export. Their
 * starting states come from the shared application settings, and the same settings are written
 * back when export parameters are built. Each check box is created lazily by its getter.
 * initialize places the headers and keep-units boxes, then calls initialValues to read three
 * boolean settings. buildParameters copies the three selections into a new
 * ExportParametersTableXMLSpreadsheet, then calls saveValues so the next panel opens with the same
 * choices. The merge-cells box is never added to the layout, but its selection is still loaded,
 * passed on and saved.
 */
package org.brametro.janis.app.gui.filters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.filters.ExportParameters;
import org.brametro.janis.filters.ExportParametersTableXMLSpreadsheet;
import org.brametro.janis.filters.Exportable;
import org.brametro.settings.Settings;

/**
 * Parameters for exporting spreadsheet under format XML Spreadsheet.
 */
public class ExportParamsPanelXMLSpreadsheet
                    extends JPanel
                    implements ExportParamsPanel
{
    private static final boolean MERGE_HEADERS_CELLS_ENABLED = false;
    
    private JCheckBox jCheckBoxEnableHeaders = null;
    private JCheckBox jCheckBoxMergeHeadersCells = null;
    private JCheckBox jCheckBoxKeepUnits = null;

    /**
     * Enables the merge-cells box only while the headers box is selected. It reacts to action
     * events, which user clicks fire; the setSelected calls in initialValues do not fire them.
     */
    private class EventHandler implements
                ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Object source = e.getSource();
            if (source == getJCheckBoxEnableHeaders())
            {
                boolean enabled = getJCheckBoxEnableHeaders().isSelected();
                getJCheckBoxMergeHeadersCells().setEnabled(enabled);
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this handler already exists when
     * initialize creates the headers box and registers it as a listener.
     */
    private final EventHandler eventHandler = new EventHandler();

    public ExportParamsPanelXMLSpreadsheet()
    {
        initialize();
    }

    /**
     * Creates the box on first call; later calls return the same instance. If creation throws, the
     * error goes to the application handler and the field may stay null.
     */
    private JCheckBox getJCheckBoxEnableHeaders()
    {
        if (jCheckBoxEnableHeaders == null)
        {
            try
            {
                jCheckBoxEnableHeaders = new JCheckBox();
                jCheckBoxEnableHeaders.setName("JCheckBoxEnableHeaders");
                jCheckBoxEnableHeaders.setText("Print headers");
                jCheckBoxEnableHeaders.addActionListener(eventHandler);
            }
            catch (Throwable t)
            {
                handleException(t);
            }
        }
        return jCheckBoxEnableHeaders;
    }

    private JCheckBox getJCheckBoxMergeHeadersCells()
    {
        if (jCheckBoxMergeHeadersCells == null)
        {
            try
            {
                jCheckBoxMergeHeadersCells = new JCheckBox();
                jCheckBoxMergeHeadersCells
                                    .setName("JCheckMergeHeadersCells");
                jCheckBoxMergeHeadersCells.setText("Merge cells");
                // Copies the headers box's enabled state, not its selection. A new headers box is
                // enabled, so the merge box starts enabled until the user first clicks the headers
                // box.
                jCheckBoxMergeHeadersCells.setEnabled(getJCheckBoxEnableHeaders()
                                                        .isEnabled());
            }
            catch (Throwable t)
            {
                handleException(t);
            }
        }
        return jCheckBoxMergeHeadersCells;
    }

    private JCheckBox getJCheckBoxKeepUnits()
    {
        if (jCheckBoxKeepUnits == null)
        {
            try
            {
                jCheckBoxKeepUnits = new JCheckBox();
                jCheckBoxKeepUnits.setName("JCheckBoxKeepUnits");
                jCheckBoxKeepUnits.setText("Keep units");
            }
            catch (Throwable t)
            {
                handleException(t);
            }
        }
        return jCheckBoxKeepUnits;
    }

    /**
     * Passes every creation or layout failure to the shared error handler rather than letting it
     * reach the caller.
     */
    private void handleException(Throwable exception)
    {
        JanisErrorHandler.catchError(exception);
    }

    private void initialize()
    {
        try
        {
            setName("ExportParamsPanelXMLSpreadsheet");
            setBorder(new TitledBorder("XML Spreadsheet file"));
            setLayout(new GridBagLayout());
            setSize(318, 58);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(4, 4, 0, 4);
            // Row 0 gets a top inset only and row 1 a bottom inset only, so the pair is framed by
            // 4 pixels without doubling the gap between them.
            add(getJCheckBoxEnableHeaders(), gbc);
            gbc.gridy++;
            gbc.insets = new Insets(0, 4, 4, 4);
            add(getJCheckBoxKeepUnits(), gbc);
            // Runs after both boxes are in place, so the loaded settings show in the visible
            // components.
            initialValues();
        }
        catch (Throwable t)
        {
            handleException(t);
        }
    }

    @Override
    public void setTitle(String title)
    {
        // Replaces the fixed "XML Spreadsheet file" border set in initialize.
        setBorder(BorderFactory.createTitledBorder(title));
    }

    @Override
    public ExportParameters<?> buildParameters(Exportable exportable)
    {
        ExportParametersTableXMLSpreadsheet result = 
                        new ExportParametersTableXMLSpreadsheet();
        result.setHeadersSaved(getJCheckBoxEnableHeaders().isSelected());
        result.setMergeHeadersCells(getJCheckBoxMergeHeadersCells()
                            .isSelected());
        result.setKeepUnits(getJCheckBoxKeepUnits().isSelected());
        // Saving happens after the selections are read, so the stored settings match exactly the
        // parameters returned.
        saveValues();
        return result;
    }

    @Override
    public void initialValues()
    {
        // These three keys must match the keys written in saveValues, or a saved choice would not
        // be restored.
        Settings s = JanisSettings.getInstance();
        getJCheckBoxEnableHeaders()
                            .setSelected(
                                                s.getBoolean("export.table.xml.headers"));
        getJCheckBoxMergeHeadersCells()
                            .setSelected(s
                                                .getBoolean("export.table.xml.headers.merge_cells"));
        getJCheckBoxKeepUnits().setSelected(
                            s.getBoolean("export.table.xml.keep_units"));
    }

    @Override
    public void saveValues()
    {
        Settings s = JanisSettings.getInstance();
        s.setBoolean("export.table.xml.headers",
                            getJCheckBoxEnableHeaders().isSelected());
        s.setBoolean("export.table.xml.headers.merge_cells",
                            getJCheckBoxMergeHeadersCells().isSelected());
        s.setBoolean("export.table.xml.keep_units",
                                getJCheckBoxKeepUnits().isSelected());
    }
}
