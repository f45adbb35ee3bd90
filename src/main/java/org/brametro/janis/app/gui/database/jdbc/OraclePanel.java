/*
 * Swing panel that collects an Oracle host, port and SID, turns them into a thin-driver JDBC URL,
 * and stores them under a key prefix chosen by the caller. The constructor lays out a host/port
 * editor above a label and SID text field. Each getter creates its component on first use and
 * returns the same instance after that. buildJDBCUrl reports bad input as a
 * DatabasePolicyPanelException that names the component to focus. initialValues and saveValues use
 * the same ".server" and ".sid" key suffixes, so saved values come back into the same widgets.
 */
package org.brametro.janis.app.gui.database.jdbc;

import java.awt.event.KeyEvent;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.tools.HostPortEditorException;

/**
 * Editor panel for Oracle database
 *
 */
public class OraclePanel
        extends javax.swing.JPanel
        implements DatabasePolicyPanel {

    private org.brametro.janis.app.gui.tools.HostPortEditor hostPortEditor = null;
    private javax.swing.JLabel jLabelSID = null;
    private javax.swing.JTextField jTextFieldSID = null;

    /**
     * This is the default constructor
     */
    public OraclePanel() {
        initialize();
    }

    public @Override
    String buildJDBCUrl()
            throws DatabasePolicyPanelException {
        try {
            String hostname = getHostPortEditor().getHostName();
            int port = getHostPortEditor().getPortNumber();
            String oraSID = getJTextFieldSID().getText().trim();
            // The SID is trimmed first, so a whitespace-only entry counts as empty, and the
            // exception points focus at the SID field.
            if (oraSID.length() <= 0) {
                throw new DatabasePolicyPanelException(
                        "Please enter Oracle SID (Service Name)",
                        getJTextFieldSID());
            }
            // For example, host "db1", port 1521 and SID "ORCL" give
            // "jdbc:oracle:thin:@db1:1521:ORCL".
            String result = "jdbc:oracle:thin:@"
                    + hostname + ":" + String.valueOf(port)
                    + ":" + oraSID;
            return result;
        } catch (HostPortEditorException e) {
            // Host/port failures are rethrown with their message and focus component, so callers
            // handle a single exception type.
            throw new DatabasePolicyPanelException(
                    e.getMessage(), e.getFocus());
        }
    }

    public @Override
    void initialValues(String keyRadical) {
        // With prefix "x" the keys are "x.server" and "x.sid"; saveValues must keep these same
        // suffixes or restored values will not match.
        getHostPortEditor().initialValues(keyRadical + ".server");
        JanisSettings.getInstance().restoreJTextField(
                keyRadical + ".sid", getJTextFieldSID());
    }

    public @Override
    void saveValues(String keyRadical) {
        getHostPortEditor().saveValues(keyRadical + ".server");
        JanisSettings.getInstance().storeJTextField(
                keyRadical + ".sid", getJTextFieldSID());
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        try {
            this.setName("OraclePanel");
            java.awt.GridBagConstraints gbc;
            setLayout(new java.awt.GridBagLayout());
            this.setSize(427, 69);

            // hostport editor
            gbc = new java.awt.GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            // The host/port editor spans both columns of the first row, above the label and field.
            gbc.gridwidth = 2;
            gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.insets = new java.awt.Insets(0, 0, 2, 0);
            this.add(getHostPortEditor(), gbc);

            // label SID
            gbc = new java.awt.GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.insets = new java.awt.Insets(2, 0, 0, 0);
            add(getJLabelSID(), gbc);

            // edit SID
            gbc = new java.awt.GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.anchor = java.awt.GridBagConstraints.WEST;
            gbc.weightx = 1.0;
            gbc.insets = new java.awt.Insets(2, 0, 0, 0);
            add(getJTextFieldSID(), gbc);
        } catch (Throwable exception) {
            // Any failure while building the layout goes to the application error handler instead
            // of escaping the constructor.
            handleException(exception);
        }
    }

    private void handleException(Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }

    private org.brametro.janis.app.gui.tools.HostPortEditor getHostPortEditor() {
        if (hostPortEditor == null) {
            hostPortEditor = new org.brametro.janis.app.gui.tools.HostPortEditor();
            hostPortEditor.setName("HostPortEditor");
            // These defaults stay visible until initialValues restores stored values.
            hostPortEditor.setHostName("localhost");
            hostPortEditor.setPortNumber(1521);
        }
        return hostPortEditor;
    }

    private javax.swing.JLabel getJLabelSID() {
        if (jLabelSID == null) {
            jLabelSID = new javax.swing.JLabel("Oracle SID :");
            jLabelSID.setName("JLabelSID");
            // Linking the label to the field lets its S mnemonic move focus to the SID field.
            jLabelSID.setLabelFor(getJTextFieldSID());
            jLabelSID.setDisplayedMnemonic(KeyEvent.VK_S);
        }
        return jLabelSID;
    }

    private javax.swing.JTextField getJTextFieldSID() {
        if (jTextFieldSID == null) {
            jTextFieldSID = new javax.swing.JTextField();
            jTextFieldSID.setName("JTextFieldSID");
            // Twelve columns set the preferred width; with a west anchor and no fill, the field
            // keeps that width instead of stretching.
            jTextFieldSID.setColumns(12);
        }
        return jTextFieldSID;
    }

}
