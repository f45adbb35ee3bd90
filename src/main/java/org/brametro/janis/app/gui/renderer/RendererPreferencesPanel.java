/*
 * Builds a Swing preferences form with four bound properties: whether textual panes are shown
 * automatically, whether a newly added tab is selected, whether variable editors limit the values
 * they display, and that limit. Each property is kept in step with a control through a pair of
 * methods. A SetSource method copies the control into the property when the user acts, and a
 * SetTarget method copies the property into the control when its setter fires a property change.
 * The panel listens to its own property changes, and one inner handler receives every widget event
 * and routes it by source. Per-property Aligning flags stop a copy in one direction from setting
 * off the copy back. The limit checkbox also enables or disables the limit label and text field.
 */
package org.brametro.janis.app.gui.renderer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.brametro.janis.JanisErrorHandler;

/**
 * Configuration of renderers
 */
@SuppressWarnings("serial")
public class RendererPreferencesPanel extends JPanel {
    /**
     * Created on first use by its getter and then cached. The event handler compares event sources
     * with the getter's result by identity, so this one instance must be the one on screen.
     */
    private JCheckBox ivjJCheckBoxAutoCheckInfoviewer = null;

    private JLabel ivjJLabelAddTab = null;

    private JRadioButton ivjJRadioButtonAddTabKeepSelection = null;

    private JRadioButton ivjJRadioButtonAddTabSelectNew = null;

    /**
     * The property values start as Boolean.FALSE and change only through the setters, so every
     * change fires a property change that the panel's own listener turns into a widget update.
     */
    private Boolean fieldAutocheckInfoProducer = Boolean.FALSE;

    private Boolean fieldSelectAddedTab = Boolean.FALSE;

    private ButtonGroup ivjAddTabButtonGroup = null;

    /**
     * Re-entry guard for the autocheckInfoProducer link. While it is true, both connPtoP1 methods
     * do nothing, so a copy from the checkbox to the property cannot loop back into the checkbox.
     */
    private boolean ivjConnPtoP1Aligning = false;

    private boolean ivjConnPtoP2Aligning = false;

    /**
     * One handler instance serves as action, focus, item and property-change listener for the
     * panel and all its controls. It is registered in initConnections.
     */
    IvjEventHandler ivjEventHandler = new IvjEventHandler();

    private JLabel ivjJLabelVariableEditorMaxDiscreteValuesDisplayed = null;

    private JPanel ivjJPanelVariableEditor = null;

    private boolean ivjConnPtoP5Aligning = false;

    private boolean ivjConnPtoP6Aligning = false;

    private JCheckBox ivjJCheckBoxVariableEditorLimit = null;

    private JTextField ivjJTextFieldVariableEditorMaxDisplayed = null;

    private Boolean fieldLimitVariableEditor = Boolean.FALSE;

    /**
     * Starts at 0, so the first connPtoP6SetTarget call in initConnections writes "0" into the
     * limit text field.
     */
    private Integer fieldLimitVariableEditorMaxNumberDisplayed = 0;

    /**
     * Creates the panel and builds its GUI.
     */
    public RendererPreferencesPanel() {
        super();
        // Only this constructor builds the child controls and wires the listeners.
        initialize();
    }

    /**
     * @param layout
     *            java.awt.LayoutManager
     */
    public RendererPreferencesPanel(final LayoutManager layout) {
        // Calls no initialize, so a panel made this way has none of the controls, listeners or
        // initial syncing until a getter is called. The lazy getters would still create widgets on
        // demand.
        super(layout);
    }

    /**
     * @param layout
     *            java.awt.LayoutManager
     * @param isDoubleBuffered
     *            boolean
     */
    public RendererPreferencesPanel(final LayoutManager layout,
            final boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    /**
     * @param isDoubleBuffered
     *            boolean
     */
    public RendererPreferencesPanel(final boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    /**
     * connEtoC1:
     * (JRadioButtonAddTabKeepSelection.item.itemStateChanged(java.awt.event.ItemEvent) -->
     * RendererPreferencesPanel.jRadioButtonAddTabKeepSelection_ItemStateChanged(Ljava.awt.event.ItemEvent;)V)
     * 
     * @param arg1
     *            java.awt.event.ItemEvent
     */
    private void connEtoC1(final java.awt.event.ItemEvent arg1) {
        try {
            // Any Throwable from the handler is caught here and passed to handleException, so an
            // item event never propagates an exception back into Swing.
            this.jRadioButtonAddTabKeepSelection_ItemStateChanged(arg1);
        } catch (final Throwable ivjExc) {
            this.handleException(ivjExc);
        }
    }

    /**
     * connEtoM1: (JTextFieldVariableEditorMaxDisplayed.focus.focusLost(java.awt.event.FocusEvent) -->
     * RendererPreferencesPanel.limitVariableEditorMaxNumberDisplayed )
     */
    private void connEtoM1() {
        try {
            // Runs on focus loss and has no Aligning guard, so the resulting property change
            // reaches connPtoP6SetTarget, which writes the parsed value back into the field: "007"
            // becomes 7 and the text becomes "7". Empty or non-numeric text, or text with spaces
            // such as " 12", makes Integer.valueOf throw NumberFormatException. The property then
            // stays unchanged and the error goes to handleException.
            this.setLimitVariableEditorMaxNumberDisplayed(Integer.valueOf(this.getJTextFieldVariableEditorMaxDisplayed()
                    .getText()));
        } catch (final Throwable ivjExc) {
            this.handleException(ivjExc);
        }
    }

    /**
     * connPtoP1SetSource: (RendererPreferencesPanel.autocheckInfoProducer <--> JCheckBoxAutoCheckInfoviewer.value)
     */
    private void connPtoP1SetSource() {
        try {
            // Skipping while the flag is set breaks the cycle: the setter fires a property change,
            // propertyChange calls connPtoP1SetTarget, and that call sees the flag and returns.
            if (!this.ivjConnPtoP1Aligning) {
                this.ivjConnPtoP1Aligning = true;
                this.setAutocheckInfoProducer(this.getJCheckBoxAutoCheckInfoviewer().isSelected());
                this.ivjConnPtoP1Aligning = false;
            }
        } catch (final Throwable ivjExc) {
            // The flag is reset on failure too, so one error does not leave the link permanently
            // blocked.
            this.ivjConnPtoP1Aligning = false;
            this.handleException(ivjExc);
        }
    }

    /**
     * connPtoP1SetTarget: (RendererPreferencesPanel.autocheckInfoProducer <--> JCheckBoxAutoCheckInfoviewer.value)
     */
    private void connPtoP1SetTarget() {
        try {
            if (!this.ivjConnPtoP1Aligning) {
                this.ivjConnPtoP1Aligning = true;
                // The Boolean property is unboxed for setSelected. A null property value would
                // throw here, and the catch below hands that error to handleException.
                this.getJCheckBoxAutoCheckInfoviewer().setSelected(this.getAutocheckInfoProducer());
                this.ivjConnPtoP1Aligning = false;
            }
        } catch (final Throwable ivjExc) {
            this.ivjConnPtoP1Aligning = false;
            this.handleException(ivjExc);
        }
    }

    /**
     * connPtoP2SetSource: (RendererPreferencesPanel.selectAddedTab <--> JRadioButtonAddTabSelectNew.value)
     */
    private void connPtoP2SetSource() {
        try {
            if (!this.ivjConnPtoP2Aligning) {
                this.ivjConnPtoP2Aligning = true;
                // The property mirrors only the select-new button. With the two buttons in one
                // ButtonGroup, false means keep selection.
                this.setSelectAddedTab(this.getJRadioButtonAddTabSelectNew().isSelected());
                this.ivjConnPtoP2Aligning = false;
            }
        } catch (final Throwable ivjExc) {
            this.ivjConnPtoP2Aligning = false;
            this.handleException(ivjExc);
        }
    }

    /**
     * connPtoP2SetTarget: (RendererPreferencesPanel.selectAddedTab <--> JRadioButtonAddTabSelectNew.value)
     */
    private void connPtoP2SetTarget() {
        try {
            if (!this.ivjConnPtoP2Aligning) {
                this.ivjConnPtoP2Aligning = true;
                // Select-new is set before keep-selection on purpose. Setting keep-selection fires
                // its item listener, which reads select-new. By then select-new already holds the
                // property's value, so setSelectAddedTab receives an equal value and fires no
                // further change.
                this.getJRadioButtonAddTabSelectNew().setSelected(this.getSelectAddedTab());
                this.getJRadioButtonAddTabKeepSelection().setSelected(!this.getSelectAddedTab());
                this.ivjConnPtoP2Aligning = false;
            }
        } catch (final Throwable ivjExc) {
            this.ivjConnPtoP2Aligning = false;
            this.handleException(ivjExc);
        }
    }

    /**
     * connPtoP3SetTarget: (JCheckBoxVariableEditorLimit.selected <--> JLabelVariableEditorMaxDiscreteValuesDisplayed.enabled)
     */
    private void connPtoP3SetTarget() {
        try {
            // One-way link with no guard: the label's enabled state just follows the checkbox.
            // Nothing is written back, so no loop can form.
            this.getJLabelVariableEditorMaxDiscreteValuesDisplayed()
                    .setEnabled(this.getJCheckBoxVariableEditorLimit().isSelected());
        } catch (final Throwable ivjExc) {
            this.handleException(ivjExc);
        }
    }

    /**
     * connPtoP4SetTarget: (JCheckBoxVariableEditorLimit.selected <--> JTextFieldVariableEditorMaxDisplayed.enabled)
     */
    private void connPtoP4SetTarget() {
        try {
            // The text field is editable only while limiting is switched on. initConnections calls
            // this once, so with the default unchecked box the field starts disabled.
            this.getJTextFieldVariableEditorMaxDisplayed().setEnabled(this.getJCheckBoxVariableEditorLimit().isSelected());
        } catch (final Throwable ivjExc) {
            this.handleException(ivjExc);
        }
    }

    /**
     * connPtoP5SetSource: (RendererPreferencesPanel.limitVariableEditor <--> JCheckBoxVariableEditorLimit.selected)
     */
    private void connPtoP5SetSource() {
        try {
            if (!this.ivjConnPtoP5Aligning) {
                this.ivjConnPtoP5Aligning = true;
                // Called from actionPerformed, so it runs on user clicks. A programmatic
                // setSelected fires item events but no action event, so it does not reach this
                // method.
                this.setLimitVariableEditor(this.getJCheckBoxVariableEditorLimit().isSelected());
                this.ivjConnPtoP5Aligning = false;
            }
        } catch (final Throwable ivjExc) {
            this.ivjConnPtoP5Aligning = false;
            this.handleException(ivjExc);
        }
    }

    /**
     * connPtoP5SetTarget: (RendererPreferencesPanel.limitVariableEditor <--> JCheckBoxVariableEditorLimit.selected)
     */
    private void connPtoP5SetTarget() {
        try {
            if (!this.ivjConnPtoP5Aligning) {
                this.ivjConnPtoP5Aligning = true;
                // Update from the property side. The item event raised by setSelected still
                // reaches connPtoP3SetTarget and connPtoP4SetTarget, keeping the label and the
                // field enabled state in step.
                this.getJCheckBoxVariableEditorLimit().setSelected(this.getLimitVariableEditor());
                this.ivjConnPtoP5Aligning = false;
            }
        } catch (final Throwable ivjExc) {
            this.ivjConnPtoP5Aligning = false;
            this.handleException(ivjExc);
        }
    }

    /**
     * connPtoP6SetSource: (RendererPreferencesPanel.limitVariableEditorMaxNumberDisplayed <--> JTextFieldVariableEditorMaxDisplayed.text)
     */
    private void connPtoP6SetSource() {
        try {
            if (!this.ivjConnPtoP6Aligning) {
                this.ivjConnPtoP6Aligning = true;
                // Reached when Enter is pressed in the field. Because the guard is set, the
                // property change does not rewrite the text, so "007" stays "007" while the
                // property becomes 7. Unparsable text throws NumberFormatException, which is
                // caught below and leaves the property as it was.
                this.setLimitVariableEditorMaxNumberDisplayed(Integer.valueOf(this
                        .getJTextFieldVariableEditorMaxDisplayed().getText()));
                this.ivjConnPtoP6Aligning = false;
            }
        } catch (final Throwable ivjExc) {
            this.ivjConnPtoP6Aligning = false;
            this.handleException(ivjExc);
        }
    }

    /**
     * connPtoP6SetTarget: (RendererPreferencesPanel.limitVariableEditorMaxNumberDisplayed <--> JTextFieldVariableEditorMaxDisplayed.text)
     */
    private void connPtoP6SetTarget() {
        try {
            if (!this.ivjConnPtoP6Aligning) {
                this.ivjConnPtoP6Aligning = true;
                // Writes the property as decimal text, for example 25 becomes "25". The guard
                // keeps the focus-loss and Enter paths from running again while the text is being
                // replaced.
                this.getJTextFieldVariableEditorMaxDisplayed()
                        .setText(String.valueOf(this.getLimitVariableEditorMaxNumberDisplayed()));
                this.ivjConnPtoP6Aligning = false;
            }
        } catch (final Throwable ivjExc) {
            this.ivjConnPtoP6Aligning = false;
            this.handleException(ivjExc);
        }
    }

    /**
     * Return the AddTabButtonGroup property value.
     * 
     * @return javax.swing.ButtonGroup
     */
    private ButtonGroup getAddTabButtonGroup() {
        // Created lazily. initialize adds both tab radio buttons to this group after
        // initConnections, so that exactly one of them is selected at a time.
        if (this.ivjAddTabButtonGroup == null) {
            try {
                this.ivjAddTabButtonGroup = new ButtonGroup();
            } catch (final Throwable ivjExc) {
                this.handleException(ivjExc);
            }
        }
        return this.ivjAddTabButtonGroup;
    }

    /**
     * Getter for property autocheckInfoProducer.
     * 
     * @return Value of property autocheckInfoProducer.
     */
    public Boolean getAutocheckInfoProducer() {
        return this.fieldAutocheckInfoProducer;
    }

    /**
     * Return the JCheckBoxAutoCheckInfoviewer property value.
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getJCheckBoxAutoCheckInfoviewer() {
        // The getter pattern used by every widget below: build and configure the control on the
        // first call, cache it in its field, and return the cached instance afterwards. If
        // construction throws, handleException is called and the field stays null.
        if (this.ivjJCheckBoxAutoCheckInfoviewer == null) {
            try {
                this.ivjJCheckBoxAutoCheckInfoviewer = new JCheckBox();
                this.ivjJCheckBoxAutoCheckInfoviewer.setName("JCheckBoxAutoCheckInfoviewer"); //$NON-NLS-1$
                this.ivjJCheckBoxAutoCheckInfoviewer.setText("Textual panes automatically showed"); //$NON-NLS-1$
            } catch (final Throwable ivjExc) {
                this.handleException(ivjExc);
            }
        }
        return this.ivjJCheckBoxAutoCheckInfoviewer;
    }

    /**
     * Return the JCheckBoxVariableEditorLimit property value.
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getJCheckBoxVariableEditorLimit() {
        if (this.ivjJCheckBoxVariableEditorLimit == null) {
            try {
                this.ivjJCheckBoxVariableEditorLimit = new JCheckBox();
                this.ivjJCheckBoxVariableEditorLimit.setName("JCheckBoxVariableEditorLimit"); //$NON-NLS-1$
                this.ivjJCheckBoxVariableEditorLimit.setText("Limit number of values displayed"); //$NON-NLS-1$
            } catch (final Throwable ivjExc) {
                this.handleException(ivjExc);
            }
        }
        return this.ivjJCheckBoxVariableEditorLimit;
    }

    /**
     * Return the JLabelAddTab property value.
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelAddTab() {
        if (this.ivjJLabelAddTab == null) {
            try {
                this.ivjJLabelAddTab = new JLabel();
                this.ivjJLabelAddTab.setName("JLabelAddTab"); //$NON-NLS-1$
                this.ivjJLabelAddTab.setText("When adding a tab..."); //$NON-NLS-1$
            } catch (final Throwable ivjExc) {
                this.handleException(ivjExc);
            }
        }
        return this.ivjJLabelAddTab;
    }

    /**
     * Return the JLabelVariableEditorMaxDiscreteValuesDisplayed property value.
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelVariableEditorMaxDiscreteValuesDisplayed() {
        if (this.ivjJLabelVariableEditorMaxDiscreteValuesDisplayed == null) {
            try {
                this.ivjJLabelVariableEditorMaxDiscreteValuesDisplayed = new JLabel();
                this.ivjJLabelVariableEditorMaxDiscreteValuesDisplayed
                        .setName("JLabelVariableEditorMaxDiscreteValuesDisplayed"); //$NON-NLS-1$
                this.ivjJLabelVariableEditorMaxDiscreteValuesDisplayed.setText("Max number of values displayed : "); //$NON-NLS-1$
            } catch (final Throwable ivjExc) {
                this.handleException(ivjExc);
            }
        }
        return this.ivjJLabelVariableEditorMaxDiscreteValuesDisplayed;
    }

    /**
     * Return the JPanelVariableEditor property value.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelVariableEditor() {
        if (this.ivjJPanelVariableEditor == null) {
            try {
                this.ivjJPanelVariableEditor = new JPanel();
                this.ivjJPanelVariableEditor.setName("JPanelVariableEditor"); //$NON-NLS-1$
                this.ivjJPanelVariableEditor.setBorder(new javax.swing.border.TitledBorder("Variable editors")); //$NON-NLS-1$
                // Inside the try, getJPanelVariableEditor() is called again. The field is already
                // assigned at this point, so those calls return this same panel rather than
                // recursing.
                this.ivjJPanelVariableEditor.setLayout(new GridBagLayout());

                GridBagConstraints constraintsJCheckBoxVariableEditorLimit;
                constraintsJCheckBoxVariableEditorLimit = new GridBagConstraints();
                constraintsJCheckBoxVariableEditorLimit.gridx = 0;
                constraintsJCheckBoxVariableEditorLimit.gridy = 0;
                // Spans both grid columns so the checkbox sits alone on row 0 above the label and
                // field pair.
                constraintsJCheckBoxVariableEditorLimit.gridwidth = 2;
                constraintsJCheckBoxVariableEditorLimit.fill = GridBagConstraints.HORIZONTAL;
                constraintsJCheckBoxVariableEditorLimit.insets = new java.awt.Insets(4, 4, 4, 4);
                this.getJPanelVariableEditor()
                        .add(this.getJCheckBoxVariableEditorLimit(), constraintsJCheckBoxVariableEditorLimit);

                GridBagConstraints constraintsJLabelVariableEditorMaxDiscreteValuesDisplayed;
                constraintsJLabelVariableEditorMaxDiscreteValuesDisplayed = new GridBagConstraints();
                constraintsJLabelVariableEditorMaxDiscreteValuesDisplayed.gridx = 0;
                constraintsJLabelVariableEditorMaxDiscreteValuesDisplayed.gridy = 1;
                constraintsJLabelVariableEditorMaxDiscreteValuesDisplayed.insets = new Insets(4, 4, 4, 4);
                this.getJPanelVariableEditor()
                        .add(this.getJLabelVariableEditorMaxDiscreteValuesDisplayed(),
                                constraintsJLabelVariableEditorMaxDiscreteValuesDisplayed);

                GridBagConstraints constraintsJTextFieldVariableEditorMaxDisplayed;
                constraintsJTextFieldVariableEditorMaxDisplayed = new GridBagConstraints();
                constraintsJTextFieldVariableEditorMaxDisplayed.gridx = 1;
                constraintsJTextFieldVariableEditorMaxDisplayed.gridy = 1;
                constraintsJTextFieldVariableEditorMaxDisplayed.anchor = GridBagConstraints.WEST;
                // The field's column takes all spare width, and the WEST anchor keeps the
                // fixed-size field against the label instead of centred in that space.
                constraintsJTextFieldVariableEditorMaxDisplayed.weightx = 1.0;
                constraintsJTextFieldVariableEditorMaxDisplayed.insets = new Insets(4, 4, 4, 4);
                this.getJPanelVariableEditor().add(this.getJTextFieldVariableEditorMaxDisplayed(),
                        constraintsJTextFieldVariableEditorMaxDisplayed);
            } catch (final Throwable ivjExc) {
                this.handleException(ivjExc);
            }
        }
        return this.ivjJPanelVariableEditor;
    }

    /**
     * Return the JRadioButtonAddTabKeepSelection property value.
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButtonAddTabKeepSelection() {
        if (this.ivjJRadioButtonAddTabKeepSelection == null) {
            try {
                this.ivjJRadioButtonAddTabKeepSelection = new JRadioButton();
                this.ivjJRadioButtonAddTabKeepSelection.setName("JRadioButtonAddTabKeepSelection"); //$NON-NLS-1$
                this.ivjJRadioButtonAddTabKeepSelection.setText("keep selection"); //$NON-NLS-1$
            } catch (final Throwable ivjExc) {
                this.handleException(ivjExc);
            }
        }
        return this.ivjJRadioButtonAddTabKeepSelection;
    }

    /**
     * Return the JRadioButtonAddTabSelectNew property value.
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButtonAddTabSelectNew() {
        if (this.ivjJRadioButtonAddTabSelectNew == null) {
            try {
                this.ivjJRadioButtonAddTabSelectNew = new JRadioButton();
                this.ivjJRadioButtonAddTabSelectNew.setName("JRadioButtonAddTabSelectNew"); //$NON-NLS-1$
                this.ivjJRadioButtonAddTabSelectNew.setText("select added"); //$NON-NLS-1$
            } catch (final Throwable ivjExc) {
                this.handleException(ivjExc);
            }
        }
        return this.ivjJRadioButtonAddTabSelectNew;
    }

    /**
     * Return the JTextFieldVariableEditorMaxDisplayed property value.
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldVariableEditorMaxDisplayed() {
        if (this.ivjJTextFieldVariableEditorMaxDisplayed == null) {
            try {
                this.ivjJTextFieldVariableEditorMaxDisplayed = new JTextField();
                this.ivjJTextFieldVariableEditorMaxDisplayed.setName("JTextFieldVariableEditorMaxDisplayed"); //$NON-NLS-1$
                // Minimum and maximum are both 66 by 20, and six columns set the preferred width,
                // so the field stays small whatever space GridBagLayout gives it.
                this.ivjJTextFieldVariableEditorMaxDisplayed.setMinimumSize(new java.awt.Dimension(66, 20));
                this.ivjJTextFieldVariableEditorMaxDisplayed.setMaximumSize(new java.awt.Dimension(66, 20));
                this.ivjJTextFieldVariableEditorMaxDisplayed.setColumns(6);
            } catch (final Throwable ivjExc) {
                this.handleException(ivjExc);
            }
        }
        return this.ivjJTextFieldVariableEditorMaxDisplayed;
    }

    /**
     * Getter for property limitVariableEditor.
     * 
     * @return Value of property limitVariableEditor.
     */
    public Boolean getLimitVariableEditor() {
        return this.fieldLimitVariableEditor;
    }

    /**
     * Getter for property limitVariableEditorMaxNumberDisplayed.
     * 
     * @return Value of property limitVariableEditorMaxNumberDisplayed.
     */
    public Integer getLimitVariableEditorMaxNumberDisplayed() {
        return this.fieldLimitVariableEditorMaxNumberDisplayed;
    }

    /**
     * Getter for property selectAddedTab.
     * 
     * @return Value of property selectAddedTab.
     */
    public Boolean getSelectAddedTab() {
        return this.fieldSelectAddedTab;
    }

    /**
     * Called whenever the part throws an exception.
     * 
     * @param exception
     *            java.lang.Throwable
     */
    private void handleException(final java.lang.Throwable exception) {
        // Every caught Throwable in this class ends up here and is passed to
        // JanisErrorHandler.catchError. None is rethrown.
        JanisErrorHandler.catchError(exception);
    }

    /**
     * Initializes connections
     * 
     * @exception java.lang.Exception
     */
    private void initConnections() throws java.lang.Exception {
        // Listening to the panel's own property changes is how a setter call from outside reaches
        // the controls. Without it, the SetTarget methods would only run once, below.
        this.addPropertyChangeListener(this.ivjEventHandler);
        this.getJCheckBoxAutoCheckInfoviewer().addActionListener(this.ivjEventHandler);
        this.getJRadioButtonAddTabSelectNew().addActionListener(this.ivjEventHandler);
        // Keep-selection uses an item listener while select-new uses an action listener. The item
        // listener also fires when the button is deselected, and when its state is set
        // programmatically.
        this.getJRadioButtonAddTabKeepSelection().addItemListener(this.ivjEventHandler);
        this.getJCheckBoxVariableEditorLimit().addItemListener(this.ivjEventHandler);
        this.getJCheckBoxVariableEditorLimit().addActionListener(this.ivjEventHandler);
        // The text field commits its value both on Enter (action) and on focus loss (focus), the
        // two paths shown in connPtoP6SetSource and connEtoM1.
        this.getJTextFieldVariableEditorMaxDisplayed().addActionListener(this.ivjEventHandler);
        this.getJTextFieldVariableEditorMaxDisplayed().addFocusListener(this.ivjEventHandler);
        // Pushes the current property values into the controls once. With the defaults: checkbox
        // unchecked, keep selection selected, limit checkbox unchecked, label and field disabled,
        // and text "0".
        this.connPtoP1SetTarget();
        this.connPtoP2SetTarget();
        this.connPtoP3SetTarget();
        this.connPtoP4SetTarget();
        this.connPtoP5SetTarget();
        this.connPtoP6SetTarget();
    }

    /**
     * Initializes the GUI
     */
    private void initialize() {
        try {
            this.setName("RendererPreferencesPanel"); //$NON-NLS-1$

            this.setLayout(new GridBagLayout());
            // The fixed size of 389 by 157 is what main copies onto its demo frame.
            this.setSize(389, 157);

            GridBagConstraints constraintsJCheckBoxAutoCheckInfoviewer;
            constraintsJCheckBoxAutoCheckInfoviewer = new GridBagConstraints();
            constraintsJCheckBoxAutoCheckInfoviewer.gridx = 0;
            constraintsJCheckBoxAutoCheckInfoviewer.gridy = 0;
            constraintsJCheckBoxAutoCheckInfoviewer.gridwidth = 2;
            constraintsJCheckBoxAutoCheckInfoviewer.fill = GridBagConstraints.HORIZONTAL;
            constraintsJCheckBoxAutoCheckInfoviewer.insets = new java.awt.Insets(4, 4, 4, 4);
            this.add(this.getJCheckBoxAutoCheckInfoviewer(), constraintsJCheckBoxAutoCheckInfoviewer);

            GridBagConstraints constraintsJLabelAddTab;
            constraintsJLabelAddTab = new GridBagConstraints();
            constraintsJLabelAddTab.gridx = 0;
            constraintsJLabelAddTab.gridy = 1;
            constraintsJLabelAddTab.fill = GridBagConstraints.HORIZONTAL;
            constraintsJLabelAddTab.insets = new java.awt.Insets(4, 4, 0, 4);
            this.add(this.getJLabelAddTab(), constraintsJLabelAddTab);

            GridBagConstraints constraintsJRadioButtonAddTabSelectNew;
            constraintsJRadioButtonAddTabSelectNew = new GridBagConstraints();
            constraintsJRadioButtonAddTabSelectNew.gridx = 1;
            constraintsJRadioButtonAddTabSelectNew.gridy = 1;
            constraintsJRadioButtonAddTabSelectNew.fill = GridBagConstraints.HORIZONTAL;
            constraintsJRadioButtonAddTabSelectNew.insets = new java.awt.Insets(4, 4, 0, 4);
            this.add(this.getJRadioButtonAddTabSelectNew(), constraintsJRadioButtonAddTabSelectNew);

            GridBagConstraints constraintsJRadioButtonAddTabKeepSelection;
            constraintsJRadioButtonAddTabKeepSelection = new GridBagConstraints();
            constraintsJRadioButtonAddTabKeepSelection.gridx = 1;
            constraintsJRadioButtonAddTabKeepSelection.gridy = 2;
            constraintsJRadioButtonAddTabKeepSelection.fill = GridBagConstraints.HORIZONTAL;
            constraintsJRadioButtonAddTabKeepSelection.insets = new java.awt.Insets(4, 4, 4, 4);
            this.add(this.getJRadioButtonAddTabKeepSelection(), constraintsJRadioButtonAddTabKeepSelection);

            GridBagConstraints constraintsJPanelVariableEditor;
            constraintsJPanelVariableEditor = new GridBagConstraints();
            constraintsJPanelVariableEditor.gridx = 0;
            constraintsJPanelVariableEditor.gridy = 3;
            constraintsJPanelVariableEditor.gridwidth = 2;
            constraintsJPanelVariableEditor.fill = GridBagConstraints.HORIZONTAL;
            constraintsJPanelVariableEditor.anchor = GridBagConstraints.NORTHWEST;
            constraintsJPanelVariableEditor.weightx = 1.0;
            constraintsJPanelVariableEditor.weighty = 1.0;
            constraintsJPanelVariableEditor.insets = new java.awt.Insets(4, 4, 4, 4);
            this.add(this.getJPanelVariableEditor(), constraintsJPanelVariableEditor);

            // Runs inside the try, so a failure in the layout code above skips all listener wiring
            // and initial syncing.
            this.initConnections();
        } catch (final java.lang.Throwable ivjExc) {
            this.handleException(ivjExc);
        }

        // Outside the try, so these two lines run even if building the layout failed.
        // Keep-selection is added first. Having just been selected by connPtoP2SetTarget, it
        // becomes the group's selection.
        this.getAddTabButtonGroup().add(this.getJRadioButtonAddTabKeepSelection());
        this.getAddTabButtonGroup().add(this.getJRadioButtonAddTabSelectNew());
    }

    /**
     * Reads select-new rather than the button whose event arrived, so the property stays correct
     * on both selection and deselection of keep-selection. The guard is set so the property change
     * does not trigger connPtoP2SetTarget, which would reset the buttons during the user's click.
     */
    public void jRadioButtonAddTabKeepSelection_ItemStateChanged(final java.awt.event.ItemEvent itemEvent) {
        this.ivjConnPtoP2Aligning = true;
        this.setSelectAddedTab(this.getJRadioButtonAddTabSelectNew().isSelected());
        this.ivjConnPtoP2Aligning = false;
    }

    /**
     * Starts the application.
     * 
     * @param args
     *            an array of command-line arguments
     */
    public static void main(final java.lang.String[] args) {
        try {
            // Standalone launcher that shows the panel alone in a frame, for trying the form
            // outside the application.
            final javax.swing.JFrame frame = new javax.swing.JFrame();
            final RendererPreferencesPanel aRendererPreferencesPanel;
            aRendererPreferencesPanel = new RendererPreferencesPanel();
            frame.setContentPane(aRendererPreferencesPanel);
            // The frame copies the size set in initialize because the frame is never packed.
            frame.setSize(aRendererPreferencesPanel.getSize());
            frame.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosing(final java.awt.event.WindowEvent e) {
                    // Closing the window ends the JVM.
                    System.exit(0);
                }
            });
            frame.setVisible(true);
        } catch (final Throwable exception) {
            System.err.println("Exception occurred in main() of javax.swing.JPanel"); //$NON-NLS-1$
            // The stack trace goes to standard output while the message above goes to standard
            // error.
            exception.printStackTrace(System.out);
        }
    }

    /**
     * Setter for property autocheckInfoProducer.
     * 
     * @param autocheckInfoProducer
     *            New value of property autocheckInfoProducer.
     */
    public void setAutocheckInfoProducer(final Boolean autocheckInfoProducer) {
        // Each setter stores the value before firing. firePropertyChange sends nothing when the
        // old and new values are equal and non-null, so setting the current value does not trigger
        // a widget update.
        final Boolean oldValue = this.fieldAutocheckInfoProducer;
        this.fieldAutocheckInfoProducer = autocheckInfoProducer;
        this.firePropertyChange("autocheckInfoProducer", oldValue, autocheckInfoProducer); //$NON-NLS-1$
    }

    /**
     * Setter for property limitVariableEditor.
     * 
     * @param limitVariableEditor
     *            New value of property limitVariableEditor.
     */
    public void setLimitVariableEditor(final Boolean limitVariableEditor) {
        final Boolean oldValue = this.fieldLimitVariableEditor;
        this.fieldLimitVariableEditor = limitVariableEditor;
        this.firePropertyChange("limitVariableEditor", oldValue, limitVariableEditor); //$NON-NLS-1$
    }

    /**
     * Setter for property limitVariableEditorMaxNumberDisplayed.
     * 
     * @param limitVariableEditorMaxNumberDisplayed
     *            New value of property limitVariableEditorMaxNumberDisplayed.
     */
    public void setLimitVariableEditorMaxNumberDisplayed(final Integer limitVariableEditorMaxNumberDisplayed) {
        final Integer oldValue = this.fieldLimitVariableEditorMaxNumberDisplayed;
        this.fieldLimitVariableEditorMaxNumberDisplayed = limitVariableEditorMaxNumberDisplayed;
        // The property name string must match the one tested in IvjEventHandler.propertyChange, or
        // the text field will stop following this property.
        this.firePropertyChange("limitVariableEditorMaxNumberDisplayed", oldValue, limitVariableEditorMaxNumberDisplayed); //$NON-NLS-1$
    }

    /**
     * Setter for property selectAddedTab.
     * 
     * @param selectAddedTab
     *            New value of property selectAddedTab.
     */
    public void setSelectAddedTab(final Boolean selectAddedTab) {
        final Boolean oldValue = this.fieldSelectAddedTab;
        this.fieldSelectAddedTab = selectAddedTab;
        this.firePropertyChange("selectAddedTab", oldValue, selectAddedTab); //$NON-NLS-1$
    }

    /**
     * Central event router. Each callback tests the event source against the cached widgets, or
     * the property name, and calls the matching conn method.
     */
    class IvjEventHandler implements java.awt.event.ActionListener, java.awt.event.FocusListener,
            java.awt.event.ItemListener, java.beans.PropertyChangeListener {
        @Override
        public void actionPerformed(final java.awt.event.ActionEvent e) {
            // These are separate ifs, not else-ifs, but every source matches at most one of them,
            // so one event triggers one copy.
            if (e.getSource() == RendererPreferencesPanel.this.getJCheckBoxAutoCheckInfoviewer()) {
                RendererPreferencesPanel.this.connPtoP1SetSource();
            }
            if (e.getSource() == RendererPreferencesPanel.this.getJRadioButtonAddTabSelectNew()) {
                RendererPreferencesPanel.this.connPtoP2SetSource();
            }
            if (e.getSource() == RendererPreferencesPanel.this.getJCheckBoxVariableEditorLimit()) {
                RendererPreferencesPanel.this.connPtoP5SetSource();
            }
            if (e.getSource() == RendererPreferencesPanel.this.getJTextFieldVariableEditorMaxDisplayed()) {
                RendererPreferencesPanel.this.connPtoP6SetSource();
            }
        }

        @Override
        public void focusGained(final java.awt.event.FocusEvent e) {
        }

        @Override
        public void focusLost(final java.awt.event.FocusEvent e) {
            // Focus loss commits the typed limit even if the user never pressed Enter.
            if (e.getSource() == RendererPreferencesPanel.this.getJTextFieldVariableEditorMaxDisplayed()) {
                RendererPreferencesPanel.this.connEtoM1();
            }
        }

        @Override
        public void itemStateChanged(final java.awt.event.ItemEvent e) {
            if (e.getSource() == RendererPreferencesPanel.this.getJRadioButtonAddTabKeepSelection()) {
                RendererPreferencesPanel.this.connEtoC1(e);
            }
            // Both checks share one source, so a single checkbox toggle updates the label and the
            // field. This happens whether the toggle came from a click or from connPtoP5SetTarget.
            if (e.getSource() == RendererPreferencesPanel.this.getJCheckBoxVariableEditorLimit()) {
                RendererPreferencesPanel.this.connPtoP3SetTarget();
            }
            if (e.getSource() == RendererPreferencesPanel.this.getJCheckBoxVariableEditorLimit()) {
                RendererPreferencesPanel.this.connPtoP4SetTarget();
            }
        }

        @Override
        public void propertyChange(final java.beans.PropertyChangeEvent evt) {
            // Only events from this panel whose names equal the strings used in the setters are
            // routed. Other properties fired on the panel, such as those Swing fires itself, pass
            // through without effect.
            if (evt.getSource() == RendererPreferencesPanel.this
                    && "autocheckInfoProducer".equals(evt.getPropertyName())) { //$NON-NLS-1$
                RendererPreferencesPanel.this.connPtoP1SetTarget();
            }
            // Routes selectAddedTab changes to connPtoP2SetTarget, which sets both radio buttons
            // explicitly rather than relying on the group alone.
            if (evt.getSource() == RendererPreferencesPanel.this && "selectAddedTab".equals(evt.getPropertyName())) { //$NON-NLS-1$
                RendererPreferencesPanel.this.connPtoP2SetTarget();
            }
            if (evt.getSource() == RendererPreferencesPanel.this && "limitVariableEditor".equals(evt.getPropertyName())) { //$NON-NLS-1$
                RendererPreferencesPanel.this.connPtoP5SetTarget();
            }
            if (evt.getSource() == RendererPreferencesPanel.this
                    && "limitVariableEditorMaxNumberDisplayed".equals(evt.getPropertyName())) { //$NON-NLS-1$
                // Not reached from connPtoP6SetSource while its guard is set, but reached from
                // connEtoM1, which is why focus loss normalizes the text.
                RendererPreferencesPanel.this.connPtoP6SetTarget();
            }
        }
    }
}
