package org.brametro.janis.app.gui.viewer.tabler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.data.DataVariableValues;
import org.brametro.janis.data.Variable;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.ui.viewer.ViewerStringsManager;
import org.brametro.janis.ui.viewer.tabler.TableData;
import org.brametro.janis.ui.viewer.tabler.TablerState;
import org.brametro.janis.ui.viewer.tabler.TablerStringsManager;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingViewer2DParameters;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.table.TableType;
import org.brametro.janis.view.table.TablingTablerParameters;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.JComponentTestBench;

/**
 * This component is a property editor for table data <br>
 */
public class TableDataPropertyEditor extends JPanel {
    private static final Logger logger = Logger.getLogger(TableDataPropertyEditor.class);

    // ----- Swing components -----
    private JPanel jPanelName;
    private JRadioButton jRadioButtonNameAuto;
    private JRadioButton jRadioButtonNameManual;
    private JTextField jTextFieldName;
    private TableDataLayersPanel layersPanel;

    // ----- Data & view options -----

    private final TableData tableData;
    private final ViewerStringsManager stringsManager;

    /**
     * False while setNameMode updates the radio buttons, so their item events are ignored.
     */
    private boolean swingEventsEnabled = true;

    /**
     * The name mode
     */
    private final static int NAME_MANUAL = 1;
    /**
     * Mode constants for setNameMode; only these two values change the display.
     */
    private final static int NAME_AUTO = 2;


    // Event handler class for Swing events
    private class EventHandler implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {
            // Both buttons share this handler, so the event source decides which mode handler
            // runs.
            if (e.getSource() == getJRadioButtonNameManual())
                onJRadioButtonNameManual(e);
            if (e.getSource() == getJRadioButtonNameAuto())
                onJRadioButtonNameAuto(e);

        }
    }

    // Instance of an event handler
    private final EventHandler eventHandler = new EventHandler();


    public TableDataPropertyEditor(TableData tableData, ViewerStringsManager stringsManager) {
        this.tableData = tableData;
        this.stringsManager = stringsManager;

        // Builds the layout; the getters it calls create the components lazily, so later calls
        // reuse the same instances.
        initialize();

        // Filled before the mode is chosen, so in auto mode the disabled field still shows this
        // text and becomes editable if manual is selected.
        getJTextFieldName().setText(stringsManager.getManualLegendForData(tableData));
        if (stringsManager.isManualLegend(tableData))
            setNameMode(NAME_MANUAL);
        else
            setNameMode(NAME_AUTO);

        // show layers panel if several variables to show, hide it if no choice !
        final boolean needLayers = tableData.getProducerVariables().length > 
                    tableData.getViewerAxesState().getAxesVariables().length;
        // Example: three producer variables and two axis variables leave one to pick, so the panel
        // shows; with equal counts it stays hidden.
        getLayersPanel().setVisible(needLayers);
    }

    /**
     * This method should be called at the beginning of display property edition :
     * it will save the current state of properties in case that changes are rollbacked.
     * @see #commitDisplayPropertyEdit()
     * @see #rollbackDisplayPropertyEdit()
     */
    public void startDisplayPropertyEdit() {
        // Saves the render properties of the table data; the name mode and text live only in this
        // panel until commit.
        tableData.startRenderPropertyEdit();
    }

    /**
     * This method should be called to commit the current changes 
     * after the display property edition. Fire property changed event.
     * @see #startDisplayPropertyEdit()
     */
    public void commitDisplayPropertyEdit() {
        // The legend is written only here: the field text in manual mode, which may be empty, or
        // null in auto mode to clear it. It is stored before the commit below so the change event
        // sees it.
        if (getJRadioButtonNameManual().isSelected())
            stringsManager.setManualLegendForData(tableData, getJTextFieldName().getText());
        else
            stringsManager.setManualLegendForData(tableData, null);
        tableData.commitDisplayPropertyEdit();
    }

    /**
     * This method should be called to rollback the current changes
     * after the display property edition. Fire property changed event.
     * @see #startDisplayPropertyEdit()
     */
    public void rollbackDisplayPropertyEdit() {
        // Only the render properties are restored; the legend needs no undo because it reaches the
        // strings manager only on commit.
        tableData.rollbackRenderPropertyEdit();
    }


    /**
     * Main program to test component stand alone
     */
    public static void main(String[] args) {
        // Any Throwable here, including setup failures, is printed to standard output.
        try {
            // set GUI system look and feel
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            // set Janis settings
            JanisSettingsInitializer.setupSettings();
            // test code here

            //define a table producer
            final TableProducer dummyTableProducer =  new TableProducer() {
                // Only the table type carries data; every other method of this producer returns
                // null.
                @Override
                public TableType getTableTypeNeeded() {
                    final Variable[] xVariables = new Variable[] { Variable.E, Variable.MU };
                    return new TableType(xVariables, false);
                }

                @Override
                public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, 
                        RenderingDataParameters dataParams) {
                    // not needed
                    return null;
                }

                @Override
                public TableColumns getTableColumns(TablingTablerParameters tablerParams, 
                        RenderingDataParameters dataParams) {
                    // not needed
                    return null;
                }

                @Override
                public Table getTable(TablingTablerParameters tablerParams, 
                        RenderingDataParameters dataParams,
                        AbstractValue[] tableXValues) {
                    // not needed
                    return null;
                }


                @Override
                public DataVariableValues getVariableAvailableValues(RenderingDataParameters dataParams, Variable v) {
                    // not needed
                    return null;
                }

                @Override
                public AbstractValue getVariablePreferredValue(RenderingDataParameters dataParams, Variable v) {
                    // not needed
                    return null;
                }

                @Override
                public ValueRange getXRange(RenderingViewer2DParameters params, RenderingDataParameters dataParams) {
                    // not needed
                    return null;
                }
            };
            
            //tablerState
            final TablerState dummyTablerState = new TablerState();

            // create a data table configuration controller 
            TableData tableData = 
                    new TableData(new AbsoluteRefs(), dummyTablerState, dummyTableProducer);
            
            // create an initialized layer
            tableData.addInitializedLayer();
            
            // get tabler strings manager
            TablerStringsManager stringsManager = dummyTablerState.getStringsManager();

            // create the property editor
            TableDataPropertyEditor configEditor = new TableDataPropertyEditor(tableData, stringsManager);
            // test bench for component
            JComponentTestBench testBench = new JComponentTestBench(configEditor);
            testBench.go();
        } catch (Throwable e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Initialize the UI components
     */
    private void initialize() {
        try {
            // property editor component
            setName("TableDataPropertyEditor");
            setOpaque(false);
            // Four pixels of empty margin on every side.
            setBorder(new EmptyBorder(4,4,4,4));    
            setLayout(new GridBagLayout());

            GridBagConstraints gbc;

            // jPanelName
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0d;
            // Row 0 has weighty 0, so the name panel keeps its preferred height.
            gbc.weighty = 0.0d;
            add(getJPanelName(), gbc);
            
            // layersPanel (depending on visibility)
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets =  new Insets(4, 3, 4, 3);
            gbc.weightx = 1.0d;
            // The layers panel absorbs all extra height; when it is hidden GridBagLayout leaves it
            // out of the layout.
            gbc.weighty = 1.0d;
            add(getLayersPanel(), gbc);

        } catch (java.lang.Throwable ivjExc) {
            // Errors during layout setup go to the application error handler instead of failing
            // construction.
            handleException(ivjExc);
        }
    }

    // ------------- UI handlers  -------------

    private void handleException(java.lang.Throwable ivjExc) {
        //All exception shall be managed by the main application error handler
        JanisErrorHandler.catchError(ivjExc);
    }

    private JPanel getJPanelName() {
        // Created on first call and reused afterwards; a failure is reported to the error handler.
        if (jPanelName == null) {
            try {
                jPanelName = new JPanel();
                jPanelName.setName("JPanelName");
                jPanelName.setOpaque(false);
                jPanelName.setBorder(new TitledBorder("Name"));
                jPanelName.setLayout(new GridBagLayout());
                // The group keeps exactly one of the two buttons selected.
                ButtonGroup group = new ButtonGroup();
                group.add(getJRadioButtonNameManual());
                group.add(getJRadioButtonNameAuto());
                GridBagConstraints constraints;

                constraints = new GridBagConstraints();
                constraints.gridx = 0;
                constraints.gridy = 0;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                // Column 0 has weight 0, so extra width goes to the text field in column 1.
                constraints.weightx = 0.0; 
                constraints.anchor = GridBagConstraints.WEST;
                jPanelName.add(getJRadioButtonNameManual(), constraints);

                constraints = new GridBagConstraints();
                constraints.gridx = 1;
                constraints.gridy = 0;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                constraints.weightx = 1.0; 
                // Ten pixels of right margin keep the field off the titled border.
                constraints.insets = new Insets(0,0,0,10);
                jPanelName.add(getJTextFieldName(), constraints);

                constraints = new GridBagConstraints();
                constraints.gridx = 0;
                // The auto button sits alone on the second row under the manual button.
                constraints.gridy = 1;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                constraints.weightx = 0.0; 
                constraints.anchor = GridBagConstraints.WEST;
                jPanelName.add(getJRadioButtonNameAuto(), constraints);

            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jPanelName;
    }


    /**
     * Return the JRadioButtonNameAuto property value.
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButtonNameAuto() {
        if (jRadioButtonNameAuto == null) {
            try {
                jRadioButtonNameAuto = new JRadioButton();
                jRadioButtonNameAuto.setName("JRadioButtonNameAuto");
                jRadioButtonNameAuto.setText("Auto");
                jRadioButtonNameAuto.setOpaque(false);
                jRadioButtonNameAuto.addItemListener(eventHandler);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jRadioButtonNameAuto;
    }

    /**
     * Return the JRadioButtonNameManual property value.
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButtonNameManual() {
        if (jRadioButtonNameManual == null) {
            try {
                jRadioButtonNameManual = new JRadioButton();
                jRadioButtonNameManual.setName("JRadioButtonNameManual");
                jRadioButtonNameManual.setText("Manual : ");
                jRadioButtonNameManual.setOpaque(false);
                jRadioButtonNameManual.addItemListener(eventHandler);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jRadioButtonNameManual;
    }

    private JTextField getJTextFieldName() {
        if (jTextFieldName == null) {
            try {
                jTextFieldName = new JTextField();
                jTextFieldName.setName("JTextFieldName");
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jTextFieldName;
    }

    /**
     * Return the layersPanel property value.
     * @return TableDataLayersPanel
     */
    private TableDataLayersPanel getLayersPanel() {
        // Unlike the other getters there is no try/catch here, so a construction failure reaches
        // the first caller; initialize catches it.
        if (layersPanel == null) {
            layersPanel = new TableDataLayersPanel(tableData);
        }
        return layersPanel;
    }


    // ------------- UI event handlers  -------------


    /**
     * Switch to manual name mode when the manual radio button gets selected
     */
    private void onJRadioButtonNameManual(ItemEvent itemEvent) {
        try {
            // Ignore events raised by setNameMode's own setSelected calls.
            if (swingEventsEnabled==false) return;

            // Only take into account selected state change event
            if (itemEvent.getStateChange() != ItemEvent.SELECTED) return;

            setNameMode(NAME_MANUAL);
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * Switch to auto name mode when the auto radio button gets selected
     */
    private void onJRadioButtonNameAuto(ItemEvent itemEvent) {
        try {
            if (swingEventsEnabled==false) return;

            // Only take into account selected state change event
            if (itemEvent.getStateChange() != ItemEvent.SELECTED) return;

            setNameMode(NAME_AUTO);
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }


    // ------------- methods -------------


    /**
     * Set and display the specified name mode
     * @param newMode the NAME_ constant of the mode
     */
    private void setNameMode(final int newMode) {
        // Selecting the buttons below fires ItemEvents back into the handlers; clearing this flag
        // makes them return early so setNameMode is not re-entered.
        this.swingEventsEnabled = false;
        switch (newMode) {
        case NAME_MANUAL:
            // The buttons share a ButtonGroup, so selecting one deselects the other.
            getJRadioButtonNameManual().setSelected(true);
            getJRadioButtonNameAuto().setSelected(false);
            getJTextFieldName().setEnabled(true);
            break;
        case NAME_AUTO:
            getJRadioButtonNameManual().setSelected(false);
            getJRadioButtonNameAuto().setSelected(true);
            // Disabling keeps the field's text, so a legend typed earlier stays visible in auto
            // mode.
            getJTextFieldName().setEnabled(false);
            break;
        // Any other value leaves the buttons and field as they were.
        default:
            //unknown mode
            logger.error("setNameMode : unknown mode !");
        }
        // Events are re-enabled only after both buttons and the field reach their final state.
        this.swingEventsEnabled = true;
    }
}

//end of file
