/*
 * Lets the user pick a connection type, fill in that type's own editor and name the connection,
 * and turns those inputs into a JanisConnectionId. initialize lays out a top row (type combo box
 * plus label field) over a CardLayout panel, then fillComboAndCardLayout asks
 * ConnectionIdEditorBuilder for one editor per loadable type. Each editor is stored under the
 * type's toString() both as its card name and as its key in editorsMap, so the combo selection,
 * the visible card and the editor used by buildCurrentId stay matched. showDialog wraps the panel
 * in a modal dialog, restores settings under "conn_editor" before showing it and saves them after
 * it closes. It returns the id built when OK succeeds.
 */
package org.brametro.janis.app.gui.connection;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionType;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.database.BaseType;
import org.brametro.settings.FactorySettings;
import org.brametro.settings.Settings;
import org.brametro.tools.WindowToolbox;

/**
 * For allowing the user to choose the connectionId
 * 
 */
public class ConnectionChooserComponent
    extends javax.swing.JPanel
{
    private final static Logger logger = Logger.getLogger(ConnectionChooserComponent.class);
    private JComboBox comboBoxBaseType = null;
    private JLabel typeLabel = null;
    /**
     * The panel for editing the connectionId
     */
    private JPanel baseIdComponentsPanel = null;
    /**
     * The panel for editing the connection type
     */
    private JPanel baseTypePanel = null;

    /**
     * The label of field label
     * @see #getJTextFieldLabel
     */
    private JLabel labelLabel = null;

    /**
     * the connection label
     */
    private JTextField labelTextField = null;

    /**
     * Wether we want to filter on writables connection only
     */
    private boolean fieldOnlyWritables = false;

    private JanisConnectionId fieldConnectionId = null;

    /**
     * Value handed back by showDialog: the OK handler sets it to the id it built, and Cancel sets
     * it to null.
     */
    private JanisConnectionId returnValue;

    /**
     * Map of (editor hash) -> (editor component)
     */
    private Map<String, ConnectionIdEditor> editorsMap;

    /**
     * For internal event handling.
     * Beware not to mix up with the event handler of the inner components
     *
     */
    @SuppressWarnings("synthetic-access")
    private class EventHandler
        implements ItemListener
    {
        /**
         * Only events from the type combo box are forwarded; events from any other source are
         * ignored.
         */
        public void itemStateChanged(ItemEvent e)
        {
            if (e.getSource() == getJComboBoxBaseType())
            {
                handleBaseTypeItemStateChanged(e);
            }
        }
    }

    /**
     * A single shared instance, so fillComboAndCardLayout can detach and reattach exactly the
     * listener that initConnections registered.
     */
    private final EventHandler eventHandler = new EventHandler();

    public ConnectionChooserComponent()
    {
        super();
        // Any failure during layout or filling goes to JanisErrorHandler, so the constructor
        // itself does not throw.
        initialize();
    }

    /**
     * @throws ConnectionIdEditorException
     */
    private JanisConnectionId buildCurrentId() throws ConnectionIdEditorException
    {
        // Requires a selected type. Checks run in order: a label that trims to empty (for example
        // "   ") is rejected first, then a label already in the connection pool. Each exception
        // carries the label field so the caller can focus it. Only then does the selected editor
        // build the id, and it may throw its own ConnectionIdEditorException.
        JanisConnectionType currentSelectedBaseType =
        (JanisConnectionType) getJComboBoxBaseType().getSelectedItem();
        String currentSelectedEditorHash = currentSelectedBaseType.toString();
        // Same key that fillComboAndCardLayout used when it registered the editor and its card.
        ConnectionIdEditor editor = editorsMap.get(currentSelectedEditorHash);
        String label = getJTextFieldLabel().getText().trim();
        if (label.length() <= 0)
        {
            throw new ConnectionIdEditorException("You must provide a name",
                getJTextFieldLabel());
        }
        if (JanisConnectionsPool.getInstance().isConnectionLabelAlreadyPresent(label))
        {
            throw new ConnectionIdEditorException("This name is already used.\nPlease choose another one",
                getJTextFieldLabel());
        }
        return editor.getConnectionId(label);

    }

    /*
     * @param arg1
     */
    private void handleBaseTypeItemStateChanged(ItemEvent arg1)
    {
        try
        {
            // Any Throwable from the selection handler goes to the error handler instead of
            // propagating into the Swing event dispatch.
            jComboBoxBaseType_ItemStateChanged(arg1);
        }
        catch (Throwable exception)
        {
            handleException(exception);
        }
    }

    /**
     * fill the combo-box and its cardlayout, each with a Editor for the
     * connection types available for load
     */
    private void fillComboAndCardLayout()
    {
        // The logged count comes from BaseType, while the loop below iterates JanisConnectionType.
        logger.debug("fillComboAndCardLayout : " + BaseType.getAvailablesForLoad().size());
        // Clearing and adding items fires item events; with the listener detached, the selection
        // handler (and its buildCurrentId call) never runs on a half-built combo, card panel or
        // map.
        getJComboBoxBaseType().removeItemListener(eventHandler);
        getJComboBoxBaseType().removeAllItems();
        getJPanelBaseIdComponents().removeAll();
        // A fresh map drops the editors from any previous fill, matching the emptied card panel
        // and combo.
        editorsMap = new HashMap<String, ConnectionIdEditor>();
        ConnectionIdEditorBuilder builder = new ConnectionIdEditorBuilder();
        for(JanisConnectionType type : JanisConnectionType.getAvailablesForLoad())
        {
            // Double dispatch: accept calls the builder's visit method for this type, which stores
            // a new editor in the builder; the same builder is reused for every type.
            type.accept(builder);
            ConnectionIdEditor editor = builder.getResult();
            // A type without an editor gets no card, no map entry and no combo item, so the three
            // structures stay in step.
            if (editor == null)
            {
                logger.warn("TODO : "+type+" editor");
                continue;
            }
            String hash = type.toString();
            // The cast requires every ConnectionIdEditor used here to be a Swing component.
            getJPanelBaseIdComponents().add((JComponent) editor, hash);
            editorsMap.put(hash, editor);
            getJComboBoxBaseType().addItem(type);
        }
        // After the refill the combo has selected its first added item and CardLayout shows its
        // first added card, which is the same type, so view and selection already agree without an
        // event.
        getJComboBoxBaseType().addItemListener(eventHandler);
    }

    /**
     * return the chosen connectionId.
     * the label is the one filled in the dialog
     * @throws ConnectionIdEditorException 
     */
    public JanisConnectionId getConnectionId() throws ConnectionIdEditorException
    {
        // Rebuilds and revalidates the id on every call rather than returning a cached value;
        // validation errors propagate to the caller.
        fieldConnectionId = buildCurrentId();
        return fieldConnectionId;
    }

    /**
     * This method initializes jComboBoxBaseType
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getJComboBoxBaseType()
    {
        // Created once on first use; if construction throws, the error handler is called and null
        // is returned.
        if (comboBoxBaseType == null)
        {
            try
            {
                comboBoxBaseType = new JComboBox();
                comboBoxBaseType.setName("JComboBoxBaseType");
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return comboBoxBaseType;
    }

    /**
     * This method initializes jLabelLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelLabel()
    {
        if (labelLabel == null)
        {
            try
            {
                labelLabel = new JLabel();
                labelLabel.setName("JLabelLabel");
                labelLabel.setText("Label : ");
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return labelLabel;
    }

    /**
     * This method initializes jLabelType
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelType()
    {
        if (typeLabel == null)
        {
            try
            {
                typeLabel = new JLabel();
                typeLabel.setName("JLabelType");
                typeLabel.setText("Type : ");
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return typeLabel;
    }

    /**
     * This method initializes jPanelBaseIdComponents
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelBaseIdComponents()
    {
        if (baseIdComponentsPanel == null)
        {
            try
            {
                baseIdComponentsPanel = new JPanel();
                baseIdComponentsPanel.setName("JPanelBaseIdComponents");
                baseIdComponentsPanel.setBorder(new javax.swing.border.EmptyBorder(4, 4, 4, 4));
                // CardLayout shows one editor at a time, chosen by its type string as the card
                // name.
                baseIdComponentsPanel.setLayout(new CardLayout());
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return baseIdComponentsPanel;
    }

    /**
     * @return jPanel
     */
    private JPanel getJPanelBaseType()
    {
        if (baseTypePanel == null)
        {
            try
            {
                baseTypePanel = new JPanel();
                baseTypePanel.setName("JPanelBaseType");
                // One row holding the type label, the combo, the name label and the name field.
                baseTypePanel.setLayout(new GridBagLayout());
                GridBagConstraints gbc;
                {
                    gbc = new GridBagConstraints();
                    gbc.gridx = 0;
                    gbc.gridy = 0;
                    gbc.insets = new java.awt.Insets(9, 5, 10, 2);
                    // This nested getter call returns the already-assigned field, because
                    // baseTypePanel is set to a non-null value above, so construction is not
                    // re-entered.
                    getJPanelBaseType().add(getJLabelType(), gbc);
                }
                {
                    gbc = new GridBagConstraints();
                    gbc.gridx = 1;
                    gbc.gridy = 0;
                    gbc.fill = GridBagConstraints.HORIZONTAL;
                    gbc.weightx = 1.0;
                    gbc.ipadx = 4;
                    gbc.insets = new Insets(5, 3, 5, 2);
                    getJPanelBaseType().add(getJComboBoxBaseType(), gbc);
                }
                {
                    // label
                    gbc = new GridBagConstraints();
                    gbc.gridx = 2;
                    gbc.gridy = 0;
                    gbc.insets = new java.awt.Insets(9, 3, 10, 2);
                    getJPanelBaseType().add(getJLabelLabel(), gbc);
                }
                {
                    gbc = new GridBagConstraints();
                    gbc.gridx = 3;
                    gbc.gridy = 0;
                    gbc.fill = GridBagConstraints.HORIZONTAL;
                    // With weights 1.0 and 4.0, the name field receives four fifths of any extra
                    // width and the combo one fifth.
                    gbc.weightx = 4.0;
                    gbc.insets = new Insets(4, 4, 4, 4);
                    getJPanelBaseType().add(getJTextFieldLabel(), gbc);
                }
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return baseTypePanel;
    }

    /**
     * This method initializes jTextFieldLabel
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldLabel()
    {
        if (labelTextField == null)
        {
            try
            {
                labelTextField = new JTextField();
                labelTextField.setName("JTextFieldLabel");
            }
            catch (Throwable exception)
            {
                handleException(exception);
            }
        }
        return labelTextField;
    }

    public boolean getOnlyWritables()
    {
        return fieldOnlyWritables;
    }

    /**
     * handle exceptions
     * 
     * @param exception the caught exception
     */
    private void handleException(Throwable exception)
    {
        JanisErrorHandler.catchError(exception);
    }

    private void initConnections()
    {
        // Registered once here; fillComboAndCardLayout removes and re-adds this same instance, so
        // it never ends up attached twice.
        getJComboBoxBaseType().addItemListener(eventHandler);
    }

    /**
     * Initializes the component
     */
    private void initialize()
    {
        try
        {
            setName("BaseChooserComponent");
            setLayout(new BorderLayout());
            setSize(480, 340);
            add(getJPanelBaseType(), BorderLayout.NORTH);
            add(getJPanelBaseIdComponents(), BorderLayout.CENTER);
            initConnections();
            // Runs after the listener is registered, so the listener is attached at the moment
            // fillComboAndCardLayout detaches it.
            fillComboAndCardLayout();
        }
        catch (Throwable exception)
        {
            handleException(exception);
        }
    }

    /**
     * Reads keys built from keyRadical: "<keyRadical>.connection_type" and "<keyRadical>.label",
     * and each editor restores its own values under "<keyRadical>.<type string>".
     */
    public void initialValues(String keyRadical)
    {
        Settings settings = JanisSettings.getInstance();
        try
        {
            String connectionTypeString = settings.getString(keyRadical + ".connection_type");
            JanisConnectionType connType=
            JanisConnectionType.buildConnectionTypeFromString(connectionTypeString);
            // For a non-editable JComboBox, the selection changes only if an equal item is in the
            // list; when it does change, the item listener shows the matching card.
            getJComboBoxBaseType().setSelectedItem(connType);
        }
        catch (Throwable exception)
        {
            // A missing or unparsable type is only logged; the label and the editors are still
            // restored below.
            logger.error("initialValues",exception);
        }
        settings.restoreJTextField(keyRadical + ".label", getJTextFieldLabel());
        ConnectionIdEditor editor;
        for (Map.Entry<String, ConnectionIdEditor> entry : editorsMap.entrySet())
        {
            String key = entry.getKey();
            editor = entry.getValue();
            editor.initialValues(keyRadical + "." + key);
        }

    }

    public void saveValues(String keyRadical)
    {
        Settings settings = JanisSettings.getInstance();
        JanisConnectionType type = (JanisConnectionType) getJComboBoxBaseType().getSelectedItem();
        // Requires a selected type. It is stored in external form, which initialValues parses back
        // with buildConnectionTypeFromString.
        settings.setString(keyRadical + ".connection_type", type.toExternalForm());
        settings.storeJTextField(keyRadical + ".label", getJTextFieldLabel());
        ConnectionIdEditor editor;
        // Every editor saves under its own sub-key, not only the selected one, so values for each
        // type persist.
        for (Map.Entry<String, ConnectionIdEditor> entry : editorsMap.entrySet())
        {
            String key = entry.getKey();
            editor = entry.getValue();
            editor.saveValues(keyRadical + "." + key);
        }
    }

    /**
     * Shows the editor of the newly selected connection type
     * 
     * @param itemEvent
     */
    public void jComboBoxBaseType_ItemStateChanged(ItemEvent itemEvent)
    {
        // A selection change fires DESELECTED for the old item and SELECTED for the new one; only
        // the latter is handled.
        if (itemEvent.getStateChange() != ItemEvent.SELECTED)
            return;
        JanisConnectionType type = (JanisConnectionType) itemEvent.getItem();
        String hash = type.toString();
        CardLayout cardLayout = (CardLayout) getJPanelBaseIdComponents().getLayout();
        // The card name is the same type string used when the editor was added, so the matching
        // editor becomes visible.
        cardLayout.show(getJPanelBaseIdComponents(), hash);
        // test connection
        try
        {
            // The built id is discarded; this call only checks validity and clears the stored id
            // when the current inputs do not form one.
            buildCurrentId();
        }
        catch (ConnectionIdEditorException e)
        {
            setConnectionId(null);
        }
        // TODO : if connectionType changed, automaticly change the label ?
    }

    /**
     * For test only
     */
    public static void main(String[] args)
    {
        try
        {
            FactorySettings factorySettings =
            new FactorySettings("org.brametro.janis.janis_default_settings");
            // Settings must be initialized before the component is built and shown, because
            // initialValues and saveValues read and write JanisSettings.
            JanisSettings.getInstance().initialize(factorySettings);
            javax.swing.JFrame frame = new javax.swing.JFrame();
            ConnectionChooserComponent aConnectionChooserComponent = new ConnectionChooserComponent();
            JanisConnectionId result =
            aConnectionChooserComponent.showDialog(frame, "ConnectionChooserComponent");
            if (result != null)
            {
                javax.swing.JOptionPane.showMessageDialog(
                                                          null,
                                                          result.toExternalForm(),
                                                          "Return",
                                                          javax.swing.JOptionPane.INFORMATION_MESSAGE);
            }
            System.exit(0);
        }
        catch (Throwable exception)
        {
            System.err.println("Exception occurred in main() of javax.swing.JPanel");
            exception.printStackTrace(System.out);
        }
    }

    public void setConnectionId(JanisConnectionId newConnectionId)
    {
        fieldConnectionId = newConnectionId;
    }

    /**
     * set {@link #getOnlyWritables()}, and refill the
     * combo-box and its cardlayout, each with a Editor for the
     * involved connection types
     * 
     * @see #fillComboAndCardLayout()
     */
    public void setOnlyWritables(boolean newOnlyWritables)
    {
        fieldOnlyWritables = newOnlyWritables;
        fillComboAndCardLayout();
    }

    public JanisConnectionId showDialog(java.awt.Component whom, String title)
    {
        // The owner is whom itself if it is a Frame, otherwise its nearest Frame ancestor, which
        // can be null when there is none.
        Frame w = whom instanceof java.awt.Frame ? ((java.awt.Frame) whom) : (java.awt.Frame) javax.swing.SwingUtilities
            .getAncestorOfClass(java.awt.Frame.class, whom);
        // Modal, so setVisible below blocks until the dialog is disposed.
        final JDialog dialog = new javax.swing.JDialog(w, title, true);
        dialog.setSize(480, 340);
        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this, BorderLayout.CENTER);

        final JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        // TODO : help button

        JPanel buttonsPanel = new JPanel();
        // set layout
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        // add firstButton
        buttonsPanel.add(okButton);
        // add secondButton
        buttonsPanel.add(cancelButton);

        // add buttonsPanel to the content pane
        contentPane.add(buttonsPanel, BorderLayout.SOUTH);

        // listeners
        // clear the connection id on close
        dialog.addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent we)
            {
                // Clears only the stored connection id; returnValue is left as it is.
                setConnectionId(null);
            }
        });
        // set event handler for okButton

        okButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Building before dispose keeps the dialog open when validation fails.
                    // Assigning returnValue after dispose still happens before setVisible returns,
                    // since the modal loop ends only once this handler has finished.
                    final JanisConnectionId result = buildCurrentId();
                    dialog.dispose();
                    returnValue = result;
                }
                catch (ConnectionIdEditorException ex)
                {
                    javax.swing.JOptionPane.showMessageDialog(
                                                              dialog,
                                                              ex.getMessage(),
                                                              dialog.getTitle(),
                                                              javax.swing.JOptionPane.WARNING_MESSAGE);
                    if (ex.getFocus() != null)
                    {
                        // Moves focus to the offending field, for example the name field when the
                        // label was empty.
                        ex.getFocus().requestFocus();
                    }
                }
            }
        });
        // set event handler for secondButton

        cancelButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                returnValue = null;
                dialog.dispose();
            }
        });

        // build dialog, pack, center, size, show
        initialValues("conn_editor");
        dialog.pack();
        dialog.setLocationRelativeTo(whom);
        dialog.setSize(480, 340);
        // Enter triggers OK, running the same validation as a click.
        dialog.getRootPane().setDefaultButton(okButton);

        WindowToolbox.addESCHandler(dialog);

        dialog.setVisible(true);
        // Runs after the modal dialog closes, whichever way it was closed, so inputs are saved
        // even on Cancel.
        saveValues("conn_editor");
        return returnValue;
    }

    /**
     * shows the dialog for seting a connectionId
     * @param ownerFrame
     */
    public static void showConnectionPoolLoadDialog(JFrame ownerFrame)
    {
        ConnectionChooserComponent chooser = new ConnectionChooserComponent();
        chooser.setOnlyWritables(false);
        JanisConnectionId addedConnId = chooser.showDialog(ownerFrame, "Load base");
        // A null result means the dialog produced no id, and nothing is added to the pool.
        if (addedConnId == null)
            return;
        try 
        {
            JanisConnectionsPool.add(addedConnId, true, true);
        }
        catch (JanisConnectionException e)
        {
            // Failures while adding the connection are reported to the user in a dialog instead of
            // being thrown.
            ConnectionExceptionDialog.showConnectionException(ownerFrame, e, "Load base error");
        }
    }
}
