/*
 * Provides a Swing form for a PostgreSQL connection: a host/port editor above a database-name
 * field, laid out with GridBagLayout. buildJDBCUrl reads both parts and assembles the connection
 * URL. Editor failures and an empty name become a DatabasePolicyPanelException that carries the
 * component to focus. initialValues and saveValues restore and store the same fields through
 * JanisSettings, using keys built from one prefix, so both must get the same prefix for values to
 * round-trip.
 */
package org.brametro.janis.app.gui.database.jdbc;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.tools.HostPortEditor;
import org.brametro.janis.app.gui.tools.HostPortEditorException;

public class PostgreSQLPanel extends JPanel implements DatabasePolicyPanel
{
    private HostPortEditor        hostPortEditor    = null;
    private JLabel                jLabelDatabase    = null;
    private JTextField            jTextFieldDatabase= null;

    public PostgreSQLPanel()
    {
        super();
        initialize();
    }

    @Override
    public String buildJDBCUrl() throws DatabasePolicyPanelException
    {
        try
        {
            String host = getHostPortEditor().getHostName();
            int port = getHostPortEditor().getPortNumber();
    
            String database = getJTextFieldDatabase().getText().trim();
            // The name is trimmed first, so whitespace-only input counts as empty; the exception
            // carries the text field so the caller can put focus on it.
            if (database.length() <= 0) throw new DatabasePolicyPanelException("Please enter PostgreSQL database name", getJTextFieldDatabase());
            
            return "jdbc:postgresql://"+host+":"+String.valueOf(port)+"/"+database;
        }
        catch(HostPortEditorException e)
        {
            // Host/port validation errors are rethrown with the same message and focus component,
            // so callers handle a single exception type.
            throw new DatabasePolicyPanelException(e.getMessage(), e.getFocus());
        }
    }

    @Override
    public void initialValues(String keyRadical)
    {
        // With prefix "x" the editor receives "x.server" and the field uses "x.database";
        // saveValues uses the same suffixes.
        getHostPortEditor().initialValues(keyRadical+".server");
        JanisSettings.getInstance().restoreJTextField(keyRadical+".database", getJTextFieldDatabase());
    }

    @Override
    public void saveValues(String keyRadical)
    {
        getHostPortEditor().saveValues(keyRadical+".server");
        JanisSettings.getInstance().storeJTextField(keyRadical+".database", getJTextFieldDatabase());
    }

    private void initialize()
    {
        try
        {
            this.setName("PostgreSQLPanel");
            this.setLayout(new GridBagLayout());
            this.setSize(422, 58);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            // Row 0: the host/port editor spans both columns and stretches horizontally.
            gbc.gridwidth = 2;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(0, 0, 2, 0);
            this.add(getHostPortEditor(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.insets = new Insets(2, 0, 0, 0);
            this.add(getJLabelDatabase(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 1;
            // Row 1: the label sits in column 0 and the field in column 1, anchored west. weightx
            // gives column 1 the spare width, but with no fill the field keeps its 12-column
            // preferred width.
            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(2, 0, 0, 0);
            this.add(getJTextFieldDatabase(), gbc);
        }
        catch (Throwable exception)
        {
            // Any failure while building the layout goes to the application error handler instead
            // of escaping from the constructor.
            handleException(exception);
        }
    }
    
    private void handleException(Throwable exception)
    {
        JanisErrorHandler.catchError(exception);
    }

    private HostPortEditor getHostPortEditor()
    {
        if (hostPortEditor == null)
        {
            hostPortEditor = new HostPortEditor();
            hostPortEditor.setName("HostPortEditor");
        }
        return hostPortEditor;
    }

    private JLabel getJLabelDatabase()
    {
        if (jLabelDatabase == null)
        {
            jLabelDatabase = new JLabel("PostgreSQL database :");
            jLabelDatabase.setName("JLabelDatabase");
        }
        return jLabelDatabase;
    }

    private JTextField getJTextFieldDatabase()
    {
        if (jTextFieldDatabase == null)
        {
            jTextFieldDatabase = new JTextField();
            jTextFieldDatabase.setName("JTextFieldDatabase");
            jTextFieldDatabase.setColumns(12);
        }
        return jTextFieldDatabase;
    }
}
