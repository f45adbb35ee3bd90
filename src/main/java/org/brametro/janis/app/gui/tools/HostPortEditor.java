/*
 * A Swing panel with labelled host and port text fields that checks their text when it is read and
 * stores it in the application settings. The four components are created on first use by private
 * getters, and initialize places them in one GridBagLayout row when the constructor runs.
 * getHostName and getPortNumber trim the field text and throw HostPortEditorException, naming the
 * field concerned, when it is blank or not an acceptable port, while the setters write text
 * straight back. initialValues and saveValues read and write both fields under keys built from one
 * prefix, so callers pass the same prefix to both.
 */
package org.brametro.janis.app.gui.tools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.settings.Settings;
import org.brametro.tools.JComponentTestBench;

public class HostPortEditor extends JPanel
{
    /**
     * Each component is built on first use by its private getter, and the class reaches them only
     * through those getters, so it never sees one of these fields as null.
     */
    private JLabel jLabelHost        = null;
    private JLabel jLabelPort        = null;
    private JTextField jTextFieldHost = null;
    private JTextField jTextFieldPort = null;
    
    /**
     * This is the default constructor
     */
    public HostPortEditor() {
        super();
        initialize();
    }
    
    /**
     * Main method, to launch this JPanel only
     */
    public static void main(String[] args)
    {
        // Shows the panel alone in a JComponentTestBench under the system look and feel, with
        // three buttons whose labels name the setter call and argument they try; anything thrown
        // is printed to System.out.
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            JComponentTestBench cb = new JComponentTestBench(new HostPortEditor());
            cb.addButton("setHostName(null)", "setHostName", String.class, null);
            cb.addButton("setHostName(locahost)", "setHostName", String.class, "localhost");
            cb.addButton("setPortNumber(1251)", "setPortNumber", int.class, new Integer(1251));
            cb.go();
        }
        catch (Throwable exception)
        {
            exception.printStackTrace(System.out);
        }
    }
    
    /**
     * 
     * @return the trimmed host name
     * @throws HostPortEditorException if the field is empty
     */
    public String getHostName() throws HostPortEditorException
    {
        // Because the text is trimmed, a field holding only spaces counts as empty, and "  myhost
        // " comes back as "myhost".
        String result = getJTextFieldHost().getText().trim();
        if (result.length() <= 0)
            throw new HostPortEditorException("Please enter a host name or IP",getJTextFieldHost());
        return result;   
    }
    
    /**
     * Set the hostname
     * @param hostName
     */
    public void setHostName(String hostName)
    {
        // Passing null clears the field, since JTextComponent.setText treats null like an empty
        // string; main tries that case.
        getJTextFieldHost().setText(hostName);
    }
    
    /**
     * 
     * @return port (int)
     * @throws HostPortEditorException if not correct info
     */
    public int getPortNumber() throws HostPortEditorException
    {
        // The checks run in order: blank text, then text Integer.parseInt rejects, then the range,
        // each with its own message; for example " 8080 " gives 8080, "http" gets the plain
        // invalid-port message and "70000" gets the range message.
        String sPort = getJTextFieldPort().getText().trim();
        if (sPort.length() <= 0)
            throw new HostPortEditorException("Please enter a port number",getJTextFieldPort());
        try
        {
            int result = Integer.parseInt(sPort);
            if ((result<0)||(result>65536))
                throw new HostPortEditorException("Please enter a valid port number (0-65536)",getJTextFieldPort());
            return result;
        }
        catch (NumberFormatException e)
        {            
            throw new HostPortEditorException("Please enter a valid port number",getJTextFieldPort());
        }
    }
    
    /**
     * Set the port number
     * @param port
     */
    public void setPortNumber(int port)
    {
        // Writes the decimal text, so setPortNumber(1251) shows "1251"; unlike getPortNumber, no
        // range check is made here.
        getJTextFieldPort().setText(Integer.toString(port));
    }
    
    /**
     * Retrieve the last values from the settings for host and port
     * @param keyRadical
     */
    public void initialValues(String keyRadical)
    {
        // Keys are the prefix plus ".host" and ".port", so "proxy" gives "proxy.host" and
        // "proxy.port"; saveValues builds the same keys, and values only come back here when both
        // calls use the same prefix.
        Settings s = JanisSettings.getInstance();
        s.restoreJTextField(keyRadical+".host",getJTextFieldHost());
        s.restoreJTextField(keyRadical+".port",getJTextFieldPort());
    }
    
    /**
     * Save the host and port values in the settings
     * @param keyRadical
     */
    public void saveValues(String keyRadical)
    {
        // No check runs here, because neither getHostName nor getPortNumber is called, so the
        // fields are handed to the settings exactly as they stand.
        Settings s = JanisSettings.getInstance();
        s.storeJTextField(keyRadical+".host",getJTextFieldHost());
        s.storeJTextField(keyRadical+".port",getJTextFieldPort());
    }
    
    /**
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        // JPanel.setEnabled does not reach child components, so both labels and both fields are
        // switched by hand to match the panel.
        super.setEnabled(enabled);
        getJLabelHost().setEnabled(enabled);
        getJTextFieldHost().setEnabled(enabled);
        getJLabelPort().setEnabled(enabled);
        getJTextFieldPort().setEnabled(enabled);
    }
    
    /**
     * This method initializes this
     */
    private void initialize()
    {
        try
        {
            this.setName("HostPortEditor");
            // One row of four cells holds the host label, host field, port label and port field.
            // Only the fields stretch, with weights 1.0 and 0.3, so spare width is split about
            // 10:3; 130 spare pixels give roughly 100 to the host field and 30 to the port field.
            this.setLayout(new GridBagLayout());
            this.setSize(449, 39);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            // The insets leave 4 pixels on each inner side, so neighbouring components end up 8
            // pixels apart while the outer edges sit flush with the panel.
            gbc.insets = new Insets(0, 0, 0, 4);
            this.add(getJLabelHost(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(0, 4, 0, 4);
            this.add(getJTextFieldHost(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 2;
            gbc.gridy = 0;
            gbc.insets = new Insets(0, 4, 0, 4);
            this.add(getJLabelPort(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 3;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0.3;
            gbc.insets = new Insets(0, 4, 0, 0);
            this.add(getJTextFieldPort(), gbc);
        }
        catch (Throwable ivjExc)
        {
            // A failure while building the layout goes to the application's error handler instead
            // of leaving the constructor.
            handleException(ivjExc);
        }
    }
    
    private void handleException(Throwable exception)
    {
        JanisErrorHandler.catchError(exception);
    }
    
    /**
     * This method initializes jLabelHost
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelHost()
    {
        if (jLabelHost == null)
        {
            jLabelHost = new JLabel("Host :");
            jLabelHost.setName("JLabelHost");
            // Calling the field getter here also creates the host field if needed; with
            // setLabelFor, the H mnemonic moves focus to that field.
            jLabelHost.setLabelFor(getJTextFieldHost());
            jLabelHost.setDisplayedMnemonic(KeyEvent.VK_H);
        }
        return jLabelHost;
    }
    
    /**
     * This method initializes jLabelPort
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelPort()
    {
        if (jLabelPort == null)
        {
            jLabelPort = new JLabel("port :");
            jLabelPort.setName("JLabelPort");
            // The port label is paired the same way with the port field and the P mnemonic.
            jLabelPort.setLabelFor(getJTextFieldPort());
            jLabelPort.setDisplayedMnemonic(KeyEvent.VK_P);
        }
        return jLabelPort;
    }
    
    /**
     * This method initializes jTextFieldHost
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldHost()
    {
        if (jTextFieldHost == null)
        {
            jTextFieldHost = new JTextField();
            jTextFieldHost.setName("JTextFieldHost");
            // The column counts of 20 and 7 set the preferred widths of the host and port fields;
            // the layout uses these before sharing out spare space by weight.
            jTextFieldHost.setColumns(20);
        }
        return jTextFieldHost;
    }
    
    /**
     * This method initializes jTextFieldPort
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldPort()
    {
        if (jTextFieldPort == null)
        {
            jTextFieldPort = new JTextField();
            jTextFieldPort.setName("JTextFieldPort");
            jTextFieldPort.setColumns(7);
        }
        return jTextFieldPort;
    }
    
}
