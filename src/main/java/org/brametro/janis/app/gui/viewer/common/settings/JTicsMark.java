/*
 * Swing panel that edits tick-mark settings: a type chosen from four radio buttons, whether marks
 * go on both sides, whether a label is shown, and an integer size typed into a text field. Each
 * setting is a bound property whose setter stores the value and fires a property change event. One
 * inner handler listens both to the child controls and to the panel's own property changes, so
 * user input flows control, setter, event, control refresh, and a programmatic setter call reaches
 * the controls the same way. Type 0 and the panel's enabled state decide which secondary controls
 * are enabled, and labelAvailable further gates the label check box.
 */
package org.brametro.janis.app.gui.viewer.common.settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.tools.JComponentTestBench;

/**
 * Implementation of tics mark selection.
 */
public class JTicsMark extends JPanel {

        /**
         * Used only to report a tick-mark type outside 0..3 in the property change handler.
         */
        private static final Logger logger = Logger.getLogger(JTicsMark.class);

        /**
         * Shared by the four radio buttons and created lazily by its getter, so selecting one
         * button deselects the others.
         */
        private ButtonGroup buttonGroup;

        /**
         * Child controls stay null until their getter first runs, creates them and keeps them; use
         * the getters rather than these fields.
         */
        private JRadioButton jRadioButtonNone;

        private JRadioButton jRadioButtonOutside;

        private JRadioButton jRadioButtonInside;

        private JRadioButton jRadioButtonCross;

        private JCheckBox jCheckboxDisplayLabel;

        private JCheckBox jCheckboxTwoSides;

        private JLabel jLabelSize;

        /**
         * Text typed here is parsed into selectedTickMarkSize on every document change.
         */
        private JTextField jTextFieldSize;

        /**
         * Type of tick mark: 0 none, 1 inside, 2 outside, 3 cross.
         */
        private int selectedTickMarkType = -1;

        /**
         * Holds whatever Integer.parseInt returns, with no range check, so "-5" becomes -5; it
         * starts at 0 while the field starts empty.
         */
        private int selectedTickMarkSize;

        /**
         * Mirrors the "on the two sides" check box through property change events.
         */
        private boolean ticksOnTheTwoSides;

        /**
         * When false, the "display label" check box is disabled whatever the type; the constructor
         * sets it to true.
         */
        private boolean labelAvailable;

        /**
         * Mirrors the "display label" check box through property change events.
         */
        private boolean displayLabel;

        /**
         * Single listener for the controls' actions, the size field's document and the panel's own
         * bound properties; it turns user input into setter calls and setter events back into
         * control state.
         */
        private class EventHandler implements ActionListener, PropertyChangeListener, DocumentListener {

                /**
                 * Set while a document event is pushing text into the size property, so the
                 * resulting property change does not write text back into the field; Swing throws
                 * IllegalStateException when a document is modified from inside its own listener
                 * notification.
                 */
                private boolean aligning = false;

                /**
                 * Handles property change event.
                 */

                public void propertyChange(PropertyChangeEvent evt) {

                        /*
                         * Align UI and displayed data
                         */
                        if (evt.getSource() == JTicsMark.this && ("selectedTickMarkType").equals(evt.getPropertyName())) {

                                // Events arrive only when the value actually changed, because
                                // Component.firePropertyChange drops events whose old and new
                                // values are equal.
                                int newValue = ((Integer) evt.getNewValue()).intValue();

                                // Selecting a radio button with setSelected fires no action event,
                                // so this does not loop back through actionPerformed.
                                switch (newValue) {

                                case 0: // none
                                        getJRadioButtonNone().setSelected(true);
                                        break;

                                case 1: // inside
                                        getJRadioButtonInside().setSelected(true);
                                        break;

                                case 2: // outside
                                        getJRadioButtonOutside().setSelected(true);
                                        break;

                                case 3: // cross
                                        getJRadioButtonCross().setSelected(true);
                                        break;

                                // Any other value, for example 7, leaves the radio group as it was
                                // and is only logged; the secondary controls below are still
                                // enabled, because 7 is not 0.
                                default:
                                        logger.error("Unexpected tickMarkType : " + newValue);
                                }

                                // Same rule as setEnabled: with type 2 on an enabled panel the
                                // secondary controls turn on, with type 0 they turn off, and the
                                // label check box also needs labelAvailable.
                                boolean otherControlsEnabled = isEnabled()
                                                && newValue != 0;

                                getJCheckboxTwoSides().setEnabled(otherControlsEnabled);
                                getJCheckboxDisplayLabel().setEnabled(otherControlsEnabled && labelAvailable);
                                getJLabelSize().setEnabled(otherControlsEnabled);
                                getJTextFieldSize().setEnabled(otherControlsEnabled);
                        }

                        /*
                         * Align UI and displayed data
                         */
                        if (evt.getSource() == JTicsMark.this && ("ticksOnTheTwoSides").equals(evt.getPropertyName())) {
                                // On the user-click path the check box already holds this state,
                                // so setting it again changes nothing.
                                getJCheckboxTwoSides().setSelected(((Boolean) evt.getNewValue()).booleanValue());
                        }

                        /*
                         * Align UI with displayed data
                         */
                        if (evt.getSource() == JTicsMark.this && ("labelAvailable").equals(evt.getPropertyName())) {
                                // Uses only labelAvailable, not the type or the panel's enabled
                                // state; the constructor's setLabelAvailable(true) reaches this
                                // branch and enables the check box that its getter created
                                // disabled.
                                getJCheckboxDisplayLabel().setEnabled(labelAvailable);
                        }

                        /*
                         * Align UI and displayed data
                         */
                        if (evt.getSource() == JTicsMark.this && ("displayLabel").equals(evt.getPropertyName())) {
                                getJCheckboxDisplayLabel().setSelected(((Boolean) evt.getNewValue()).booleanValue());
                        }

                        /*
                         * Align UI and displayed data
                         */
                        if (!aligning && evt.getSource() == JTicsMark.this
                                        && ("selectedTickMarkSize").equals(evt.getPropertyName())) {
                                // Skipped while aligning, so only programmatic calls rewrite the
                                // text; setSelectedTickMarkSize(8), for example, shows "8".
                                getJTextFieldSize().setText(Integer.toString(getSelectedTickMarkSize()));
                        }
                }

                /**
                 * Handles action event.
                 */

                public void actionPerformed(ActionEvent e) {

                        // The mapping is None 0, Inside 1, Outside 2, Cross 3, matching the switch
                        // in propertyChange; sources are compared by identity with the getters,
                        // which return the same lazily created instances.
                        if (e.getSource() == getJRadioButtonNone()) {
                                setSelectedTickMarkType(0);
                        }

                        if (e.getSource() == getJRadioButtonOutside()) {
                                setSelectedTickMarkType(2);
                        }

                        if (e.getSource() == getJRadioButtonInside()) {
                                setSelectedTickMarkType(1);
                        }

                        if (e.getSource() == getJRadioButtonCross()) {
                                setSelectedTickMarkType(3);
                        }

                        // Reads the box's state after the click and stores it; the resulting
                        // property event sets that same state back.
                        if (e.getSource() == getJCheckboxTwoSides()) {
                                setTicksOnTheTwoSides(getJCheckboxTwoSides().isSelected());
                        }

                        if (e.getSource() == getJCheckboxDisplayLabel()) {
                                setDisplayLabel(getJCheckboxDisplayLabel().isSelected());
                        }

                }

                /**
                 * Handles document event.
                 * 
                 * @param e
                 */

                private void documentEvent(DocumentEvent e) {

                        // Example: typing "1" then "2" sets the size to 1 and then to 12; erasing
                        // to "1" sets 1, and erasing to "" makes parseInt throw, so the size stays
                        // 1.
                        try {
                                aligning = true;

                                // The handler is registered on this field's document only, and
                                // this check also keeps any other document from being parsed.
                                if (e.getDocument() == getJTextFieldSize().getDocument()) {
                                        setSelectedTickMarkSize(Integer.parseInt(getJTextFieldSize().getText()));
                                }

                        } catch (NumberFormatException e1) {
                                // non-numeric text is ignored
                                return;
                        } finally {
                                // The finally block clears the flag on every path, including the
                                // early return for text that cannot be parsed.
                                aligning = false;
                        }
                }

                /**
                 * All three document callbacks share one parse path, so insertions, removals and
                 * attribute changes are treated alike.
                 */
                public void changedUpdate(DocumentEvent e) {
                        documentEvent(e);
                }

                public void insertUpdate(DocumentEvent e) {
                        documentEvent(e);
                }

                public void removeUpdate(DocumentEvent e) {
                        documentEvent(e);
                }
        }

        /**
         * Created during field initialization, before the constructor body runs initialize and
         * initConnections, which register it.
         */
        private final EventHandler eventHandler = new EventHandler();

        /**
         * JTicsMark constructor.
         */

        public JTicsMark() {
                super();
                // Builds the layout and wires the listeners; it must run before the setter below,
                // so that the setter's event reaches the handler.
                initialize();
                // Fires labelAvailable false to true, which enables the display-label check box.
                setLabelAvailable(true);
        }

        /**
         * This method is used for test purpose
         * 
         * @param args
         */
        public static void main(String[] args) {

                try {

                        // Uses the platform's native look and feel for the standalone harness.
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

                        JTicsMark jTicsMark = new JTicsMark();

                        JComponentTestBench bench = new JComponentTestBench(jTicsMark);

                        // Each button gets a caption, a setter name, the setter's parameter type
                        // and the argument to pass; int.class and boolean.class match the
                        // primitive setter signatures.
                        bench.addButton("setSelectedTickMarkType(none)", "setSelectedTickMarkType", int.class,
                                        Integer.valueOf(0));
                        bench.addButton("setSelectedTickMarkType(inside)", "setSelectedTickMarkType", int.class,
                                        Integer.valueOf(1));
                        bench.addButton("setSelectedTickMarkType(outside)", "setSelectedTickMarkType", int.class,
                                        Integer.valueOf(2));
                        bench.addButton("setSelectedTickMarkType(cross)", "setSelectedTickMarkType", int.class,
                                        Integer.valueOf(3));
                        bench
                                        .addButton("setTicksOnTheTwoSides(true)", "setTicksOnTheTwoSides",
                                                        boolean.class, Boolean.TRUE);
                        bench.addButton("setTicksOnTheTwoSides(false)", "setTicksOnTheTwoSides", boolean.class,
                                        Boolean.FALSE);
                        bench.addButton("setLabelAvailable(true)", "setLabelAvailable", boolean.class, Boolean.TRUE);
                        bench.addButton("setLabelAvailable(false)", "setLabelAvailable", boolean.class, Boolean.FALSE);
                        bench.addButton("setDisplayLabel(true)", "setDisplayLabel", boolean.class, Boolean.TRUE);
                        bench.addButton("setDisplayLabel(false)", "setDisplayLabel", boolean.class, Boolean.FALSE);

                        // Shows the bench; any failure during setup is printed to standard output
                        // below.
                        bench.go();

                } catch (Throwable exception) {
                        exception.printStackTrace(System.out);
                }

        }

        public int getSelectedTickMarkType() {
                return selectedTickMarkType;
        }

        /**
         * Stores the value before firing, so listeners that call getSelectedTickMarkType() see the
         * new value; passing the current value fires nothing.
         */
        public void setSelectedTickMarkType(int newValue) {
                int oldValue = selectedTickMarkType;
                selectedTickMarkType = newValue;
                firePropertyChange("selectedTickMarkType", oldValue, newValue);
        }

        public int getSelectedTickMarkSize() {
                return selectedTickMarkSize;
        }

        /**
         * Called both by outside callers and by the document handler; a call with the current
         * value fires nothing and leaves the text field unchanged.
         */
        public void setSelectedTickMarkSize(int newValue) {
                int oldValue = selectedTickMarkSize;
                selectedTickMarkSize = newValue;
                firePropertyChange("selectedTickMarkSize", oldValue, newValue);
        }

        public boolean isTicksOnTheTwoSides() {
                return ticksOnTheTwoSides;
        }

        /**
         * Passing the current value fires nothing; otherwise the handler updates the check box.
         */
        public void setTicksOnTheTwoSides(boolean newValue) {
                boolean oldValue = ticksOnTheTwoSides;
                ticksOnTheTwoSides = newValue;
                firePropertyChange("ticksOnTheTwoSides", oldValue, newValue);
        }

        public boolean isLabelAvailable() {
                return labelAvailable;
        }

        /**
         * A change only affects the enabled state of the display-label check box, through the
         * handler.
         */
        public void setLabelAvailable(boolean newValue) {
                boolean oldValue = labelAvailable;
                labelAvailable = newValue;
                firePropertyChange("labelAvailable", oldValue, newValue);
        }

        public boolean isDisplayLabel() {
                return displayLabel;
        }

        /**
         * Passing the current value fires nothing; otherwise the handler updates the check box.
         */
        public void setDisplayLabel(boolean newValue) {
                boolean oldValue = displayLabel;
                displayLabel = newValue;
                firePropertyChange("displayLabel", oldValue, newValue);
        }

        /**
         * Handles exceptions.
         */
        private void handleException(Throwable t) {
                // Every failure during initialize ends here instead of propagating out of the
                // constructor.
                JanisErrorHandler.catchError(t);
        }

        /**
         * This method initializes this
         * 
         */
        private void initialize() {
                try {

                        // Two-column grid: row 0 holds None and Outside, row 1 Inside and Cross,
                        // rows 2 and 3 the check boxes spanning both columns, and row 4 the
                        // right-aligned size label beside the text field.
                        setLayout(new GridBagLayout());

                        // Radio button : None
                        GridBagConstraints gbc = new GridBagConstraints();
                        gbc.gridx = 0;
                        gbc.gridy = 0;

                        gbc.fill = GridBagConstraints.HORIZONTAL;
                        gbc.anchor = GridBagConstraints.WEST;

                        // A left inset of 10 on the panel edge and 5 toward the other column, plus
                        // the other column's 5, give a 10-pixel margin and a 10-pixel gap between
                        // columns.
                        gbc.insets = new Insets(5, 10, 0, 5);

                        add(getJRadioButtonNone(), gbc);

                        // Radio button : Outside
                        gbc = new GridBagConstraints();
                        gbc.gridx = 1;
                        gbc.gridy = 0;

                        gbc.fill = GridBagConstraints.HORIZONTAL;
                        gbc.anchor = GridBagConstraints.WEST;

                        gbc.insets = new Insets(5, 5, 0, 10);

                        add(getJRadioButtonOutside(), gbc);

                        // Radio button : Inside
                        gbc = new GridBagConstraints();
                        gbc.gridx = 0;
                        gbc.gridy = 1;

                        gbc.fill = GridBagConstraints.HORIZONTAL;
                        gbc.anchor = GridBagConstraints.WEST;

                        gbc.insets = new Insets(0, 10, 2, 5);

                        add(getJRadioButtonInside(), gbc);

                        // Radio button : Cross
                        gbc = new GridBagConstraints();
                        gbc.gridx = 1;
                        gbc.gridy = 1;

                        gbc.fill = GridBagConstraints.HORIZONTAL;
                        gbc.anchor = GridBagConstraints.WEST;

                        gbc.insets = new Insets(0, 5, 2, 10);

                        add(getJRadioButtonCross(), gbc);

                        // Check box : Tick marks on two sides
                        gbc = new GridBagConstraints();
                        gbc.gridx = 0;
                        gbc.gridy = 2;

                        // Spans both columns, so the check box text is not limited to the first
                        // column's width.
                        gbc.gridwidth = 2;

                        gbc.fill = GridBagConstraints.HORIZONTAL;
                        gbc.anchor = GridBagConstraints.WEST;

                        gbc.insets = new Insets(2, 10, 0, 10);

                        add(getJCheckboxTwoSides(), gbc);

                        // Check box : Display label
                        gbc = new GridBagConstraints();
                        gbc.gridx = 0;
                        gbc.gridy = 3;

                        gbc.gridwidth = 2;

                        gbc.fill = GridBagConstraints.HORIZONTAL;
                        gbc.anchor = GridBagConstraints.WEST;

                        gbc.insets = new Insets(0, 10, 2, 10);

                        add(getJCheckboxDisplayLabel(), gbc);

                        // Label : Size
                        gbc = new GridBagConstraints();
                        gbc.gridx = 0;
                        gbc.gridy = 4;

                        // NONE keeps the label and the field at preferred size, and the EAST and
                        // WEST anchors pull them together across the column boundary.
                        gbc.fill = GridBagConstraints.NONE;
                        gbc.anchor = GridBagConstraints.EAST;

                        gbc.insets = new Insets(2, 10, 10, 5);

                        add(getJLabelSize(), gbc);

                        // Text field
                        gbc = new GridBagConstraints();
                        gbc.gridx = 1;
                        gbc.gridy = 4;

                        gbc.fill = GridBagConstraints.NONE;
                        gbc.anchor = GridBagConstraints.WEST;

                        gbc.insets = new Insets(2, 5, 10, 10);

                        add(getJTextFieldSize(), gbc);

                        // Connections
                        initConnections();

                } catch (Throwable t) {
                        // Errors from building or wiring the panel go to the application error
                        // handler.
                        handleException(t);
                }

        }

        /**
         * init connections.
         */
        private void initConnections() {
                // The panel's own property listener, registered last, keeps the controls in sync
                // with the setters; the other registrations feed user input into the setters.
                getJRadioButtonNone().addActionListener(eventHandler);
                getJRadioButtonOutside().addActionListener(eventHandler);
                getJRadioButtonInside().addActionListener(eventHandler);
                getJRadioButtonCross().addActionListener(eventHandler);
                getJCheckboxTwoSides().addActionListener(eventHandler);
                getJCheckboxDisplayLabel().addActionListener(eventHandler);
                getJTextFieldSize().getDocument().addDocumentListener(eventHandler);
                addPropertyChangeListener(eventHandler);
        }

        /**
         * This method initializes buttonGroup
         * 
         * @return javax.swing.ButtonGroup
         */
        private ButtonGroup getButtonGroup() {
                // Created on the first radio button getter call, so the order in which the buttons
                // are built does not matter.
                if (buttonGroup == null) {
                        buttonGroup = new ButtonGroup();
                }
                return buttonGroup;
        }

        /**
         * This method initializes jCheckboxDisplayLabel
         * 
         * @return javax.swing.JCheckBox
         */
        private JCheckBox getJCheckboxDisplayLabel() {
                if (jCheckboxDisplayLabel == null) {
                        jCheckboxDisplayLabel = new JCheckBox("display label");
                        // labelAvailable is still false when initialize first calls this getter,
                        // so the box starts disabled until the constructor's
                        // setLabelAvailable(true).
                        jCheckboxDisplayLabel.setEnabled(labelAvailable);
                }
                return jCheckboxDisplayLabel;
        }

        /**
         * This method initializes jCheckboxTwoSides
         * 
         * @return javax.swing.JCheckBox
         */
        private JCheckBox getJCheckboxTwoSides() {
                if (jCheckboxTwoSides == null) {
                        jCheckboxTwoSides = new JCheckBox("on the two sides");
                }
                return jCheckboxTwoSides;
        }

        /**
         * This method initializes jRadioButtonCross
         * 
         * @return javax.swing.JRadioButton
         */
        private JRadioButton getJRadioButtonCross() {
                if (jRadioButtonCross == null) {
                        jRadioButtonCross = new JRadioButton("Cross");
                        // Joining the shared group makes the four buttons mutually exclusive.
                        getButtonGroup().add(jRadioButtonCross);
                }
                return jRadioButtonCross;
        }

        /**
         * This method initializes jRadioButtonInside
         * 
         * @return javax.swing.JRadioButton
         */
        private JRadioButton getJRadioButtonInside() {
                if (jRadioButtonInside == null) {
                        jRadioButtonInside = new JRadioButton("Inside");
                        getButtonGroup().add(jRadioButtonInside);
                }
                return jRadioButtonInside;
        }

        /**
         * This method initializes jRadioButtonNone
         * 
         * @return javax.swing.JRadioButton
         */
        private JRadioButton getJRadioButtonNone() {
                if (jRadioButtonNone == null) {
                        jRadioButtonNone = new JRadioButton("None");
                        getButtonGroup().add(jRadioButtonNone);
                }
                return jRadioButtonNone;
        }

        /**
         * This method initializes jRadioButtonOutside
         * 
         * @return javax.swing.JRadioButton
         */
        private JRadioButton getJRadioButtonOutside() {
                if (jRadioButtonOutside == null) {
                        jRadioButtonOutside = new JRadioButton("Outside");
                        getButtonGroup().add(jRadioButtonOutside);
                }
                return jRadioButtonOutside;
        }

        /**
         * This method initializes jLabelSize
         * 
         * @return javax.swing.JLabel
         */
        private JLabel getJLabelSize() {
                if (jLabelSize == null) {
                        jLabelSize = new JLabel("Size :");
                        jLabelSize.setHorizontalAlignment(SwingConstants.RIGHT);
                }
                return jLabelSize;
        }

        /**
         * This method initializes jTextFieldSize
         * 
         * @return javax.swing.JTextField
         */
        private JTextField getJTextFieldSize() {
                if (jTextFieldSize == null) {
                        jTextFieldSize = new JTextField();
                        // Four columns sets the preferred width only; it does not limit how many
                        // characters can be typed.
                        jTextFieldSize.setColumns(4);
                }
                return jTextFieldSize;
        }

        /**
         * Enables or disables the component.
         */
        public void setEnabled(boolean enabled) {
                // Radio buttons follow the panel, while secondary controls also need a type other
                // than 0; after construction the type is -1, so they follow the panel too.
                super.setEnabled(enabled);

                getJRadioButtonNone().setEnabled(enabled);
                getJRadioButtonOutside().setEnabled(enabled);
                getJRadioButtonInside().setEnabled(enabled);
                getJRadioButtonCross().setEnabled(enabled);

                getJCheckboxTwoSides().setEnabled(enabled && selectedTickMarkType != 0);
                // The label check box additionally needs labelAvailable, the same three-way rule
                // the type-change handler applies.
                getJCheckboxDisplayLabel().setEnabled(
                                enabled && labelAvailable && selectedTickMarkType != 0);
                getJLabelSize().setEnabled(enabled && selectedTickMarkType != 0);
                getJTextFieldSize().setEnabled(enabled && selectedTickMarkType != 0);
        }

        /**
         * Sets the opaque flag of the component.
         */
        public void setOpaque(boolean opaque) {
                // Passes opacity on to the radio buttons, check boxes and size label, so when it
                // is false the panel's parent shows behind them.
                super.setOpaque(opaque);

                getJRadioButtonNone().setOpaque(opaque);
                getJRadioButtonOutside().setOpaque(opaque);
                getJRadioButtonInside().setOpaque(opaque);
                getJRadioButtonCross().setOpaque(opaque);

                getJCheckboxTwoSides().setOpaque(opaque);
                getJCheckboxDisplayLabel().setOpaque(opaque);
                getJLabelSize().setOpaque(opaque);
        }

}
