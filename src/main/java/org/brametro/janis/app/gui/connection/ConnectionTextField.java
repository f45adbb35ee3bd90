/*
 * Shows a connection id as read-only text between a leading label and a "..." button that opens a
 * ConnectionChooserComponent dialog to pick a new id. The panel registers itself as a listener for
 * its own property changes, so setConnectionId and setLabel only store the value and fire an
 * event; propertyChange then updates the text field or the label. A chosen id is applied through
 * setConnectionId, so outside listeners see the same property event that refreshes the display.
 */
package org.brametro.janis.app.gui.connection;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.tools.JComponentTestBench;

/**
 * A read-only 'text field' component for diplaying a {@link JanisConnectionId}.
 * It has a button for opening a {@link ConnectionChooserComponent} for reediting
 * the {@link JanisConnectionId}.
 *
 * Bound properties :
 * <ul>
 * <li>{@link #PROPERTY_CONNECTIONID} : instance of {@link JanisConnectionId}</li>
 * <li>{@link #PROPERTY_LABEL} : a leading label</li>
 * </ul>
 *
 */
public class ConnectionTextField extends JPanel implements ActionListener, PropertyChangeListener
{
    /**
     * Key for bound property {@link #setLabel(String)}
     */
    public static final String PROPERTY_LABEL = "label";
    /**
     * Key for bound property {@link #setConnectionId(JanisConnectionId)}
     */
    public static final String PROPERTY_CONNECTIONID = "connectionId";
    private JLabel jLabel;
    private JTextField jTextField;
    private JButton jButton;

    private String label;
    /**
     * Set only through setConnectionId, so each change fires a property event.
     */
    private JanisConnectionId connectionId;

    /**
     * Lays out a single row; only the text field has a horizontal weight, so it takes all the
     * extra width.
     */
    public ConnectionTextField(String label)
    {
        super(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        add(getJLabel(), gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        add(getJTextField(), gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        add(getJButton(), gbc);
        setOpaque(false);
        // Sets the JLabel text directly, not through setLabel, so getLabel returns null until
        // setLabel is called.
        getJLabel().setText(label);
        // The panel listens to itself; this is what keeps the text field and label in step with
        // the two bound properties.
        addPropertyChangeListener(this);
    }
    
    /**
     * For testing purposes
     * @param args
     */
    public static void main(String[] args)
    {
		try
		{
		    // Settings are set up first because the chooser dialog restores and saves its values
		    // through JanisSettings.
		    JanisSettingsInitializer.setupSettings();
		    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		    JComponentTestBench bench = new JComponentTestBench(new ConnectionTextField("Connection : "));
		    bench.addButton("setLabel(null)", "setLabel", String.class,null);
		    bench.addButton("setLabel(Connection :)", "setLabel", String.class,"Connection : ");
		    bench.go();
		}
		catch (Throwable exception)
		{
		    exception.printStackTrace(System.out);
		}
    }

    public JanisConnectionId getConnectionId()
    {
        return connectionId;
    }

    public void setConnectionId(JanisConnectionId connectionId)
    {
        JanisConnectionId oldValue = this.connectionId;
        this.connectionId = connectionId;
        // Component.firePropertyChange skips the event when old and new values are equal and
        // non-null, so setting an equal id leaves the text unchanged; null to null still fires.
        firePropertyChange(PROPERTY_CONNECTIONID, oldValue, connectionId);
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        String oldValue = this.label;
        this.label = label;
        // Same rule: an equal non-null label fires nothing, so the displayed label is not
        // refreshed.
        firePropertyChange(PROPERTY_LABEL, oldValue, label);
    }

    public void setEnabled(boolean enabled)
    {
        // Passes the flag to the children, so a disabled field also blocks the "..." button from
        // opening the chooser.
        super.setEnabled(enabled);
        getJLabel().setEnabled(enabled);
        getJTextField().setEnabled(enabled);
        getJButton().setEnabled(enabled);
    }

    private JLabel getJLabel()
    {
        if (jLabel == null)
        {
            jLabel = new JLabel();
        }
        return jLabel;
    }

    private JTextField getJTextField()
    {
        if (jTextField == null)
        {
            jTextField = new JTextField();
            // Read-only; the id can be changed only through the button or setConnectionId.
            jTextField.setEditable(false);
            // 100 columns sets a wide preferred width, and the layout stretches the field further
            // across the row.
            jTextField.setColumns(100);
        }
        return jTextField;
    }

    private JButton getJButton()
    {
        if (jButton == null)
        {
            jButton = new JButton("...");
            // The panel itself handles the click in actionPerformed.
            jButton.addActionListener(this);
        }
        return jButton;
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        // Properties are matched by name; any other property fired on this panel is ignored.
        if (PROPERTY_CONNECTIONID.equals(evt.getPropertyName()))
        {
            JanisConnectionId connId = (JanisConnectionId) evt.getNewValue();
            if (connId == null)
            {
                // A null id clears the text instead of showing a placeholder.
                getJTextField().setText("");
            } else
            {
                getJTextField().setText(connId.toExternalForm());
                // Moves the caret to the start so the beginning of a long external form is
                // visible.
                getJTextField().setCaretPosition(0);
            }
        } else if (PROPERTY_LABEL.equals(evt.getPropertyName()))
        {
            getJLabel().setText((String) evt.getNewValue());
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        // A new chooser for each click, so no selection carries over from an earlier dialog apart
        // from what it restores from settings.
        ConnectionChooserComponent chooser = new ConnectionChooserComponent();
        JanisConnectionId connId = chooser.showDialog(this,"Change connection");
        // The dialog returns null when no id was built, for example on Cancel, and the current id
        // is then kept.
        if (connId != null)
        {
            setConnectionId(connId);
        }
    }

}
