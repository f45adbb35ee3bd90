/*
 * Builds a settings panel for tick-label display: two radio buttons choose value 1 or 2 for the
 * display unit, an editable combo chooses a DecimalFormat pattern, a second combo chooses an
 * integer prefix code, and a text field gives an integer spacing. Each choice is a bound property.
 * Widget events reach the inner EventHandler, which calls the public setters. Each setter stores
 * the value and fires a property change, and the same handler mirrors it back onto the widgets, so
 * a caller's setter call and a user's click end in the same state. The cycle stops because an
 * unchanged value fires no property change, and re-selecting the current item fires no new
 * SELECTED event.
 */
package org.brametro.janis.app.gui.viewer.common.settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.tools.JComponentTestBench;

public class JTicsLabelsChooser
        extends JPanel {

    private JLabel jLabelDisplayUnit;
    private JRadioButton jRadioDisplayAxis;
    private JRadioButton jRadioDisplayTics;
    private ButtonGroup buttonGroupDisplay;
    private JLabel jLabelPattern;
    private JLabel jLabelUnitPrefix;
    private JComboBox jComboPattern;
    private JComboBox jComboUnitPrefix;
    private JLabel jLabelSpacing;
    private JTextField jTextFieldSpacing;
    /**
     * Starts as null and the int fields start as 0, although the combos show their first item;
     * these fields only take values once an event or setter call sets them.
     */
    private String selectedPattern;
    private int selectedDisplayUnit;
    private int selectedUnitPrefix;
    private int selectedSpacing;
    /**
     * Shown in the pattern combo by name, while the pattern string is what gets stored. For
     * example, choosing "scientific" stores "0.#####E0".
     */
    private static PatternItem[] patternItems = {
            new PatternItem("default", "#0.#####;0.#####E0"),
            new PatternItem("scientific", "0.#####E0"),
            new PatternItem("engineering", "##0.#####E0")};
    /**
     * The codes are not in list order, so lookups go by code rather than by index: "best prefix"
     * is code 4 at index 2, and "greatest prefix" is code 3 at index 3.
     */
    private static UnitPrefixItem[] unitPrefixItems = {
            new UnitPrefixItem("no prefix", 1),
            new UnitPrefixItem("smallest prefix", 2),
            new UnitPrefixItem("best prefix", 4),
            new UnitPrefixItem("greatest prefix", 3)};

    /**
     * Combo entry whose toString gives the shown name while getPattern gives the stored value;
     * typed text in the editable combo arrives as a plain String instead of one of these.
     */
    private static class PatternItem {
        private final String name;
        private final String pattern;

        public PatternItem(String name, String pattern) {
            this.name = name;
            this.pattern = pattern;
        }

        public String getPattern() {
            return pattern;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Combo entry pairing a shown name with the integer code that setSelectedUnitPrefix receives.
     */
    private static class UnitPrefixItem {

        private final String name;
        private final int unitPrefixCode;

        public UnitPrefixItem(String name, int unitPrefixCode) {
            this.name = name;
            this.unitPrefixCode = unitPrefixCode;
        }

        public int getUnitPrefixCode() {
            return unitPrefixCode;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * One listener for all wiring: item and document events turn widget input into setter calls,
     * and property changes fired by this panel are pushed back onto the widgets.
     */
    private class EventHandler
            implements
                PropertyChangeListener, ItemListener, DocumentListener {

        /**
         * True only while a document event is being applied. It stops the spacing property change
         * from calling setText on the field whose document is still notifying listeners, because
         * Swing forbids changing a document during its own notification.
         */
        private boolean aligning = false;

        @Override
        public void propertyChange(PropertyChangeEvent evt) {

            // Each branch checks the source, so property changes fired by the JPanel superclass
            // for other properties fall through every test.
            if (evt.getSource() == JTicsLabelsChooser.this
                    && "selectedDisplayUnit".equals(evt.getPropertyName())) {
                int display = (Integer) evt.getNewValue();
                // Selecting a radio button in the group deselects the other, and the resulting
                // item event calls the setter with the value already stored, so no second property
                // change follows.
                switch (display) {
                    case 1:
                        getJRadioButtonAxis().setSelected(true);
                        break;
                    case 2:
                        getJRadioButtonTics().setSelected(true);
                        break;
                    default:
                        // By this point the field already holds the bad value, because the setter
                        // assigns before firing; the exception reaches the setter's caller.
                        throw new IllegalStateException("Unexpected selectedDisplay value : " + display);
                }

            }
            if (evt.getSource() == JTicsLabelsChooser.this
                    && "selectedPattern".equals(evt.getPropertyName())) {
                selectInPatternFormat(String.valueOf(evt.getNewValue()));
            }
            if (evt.getSource() == JTicsLabelsChooser.this
                    && "selectedUnitPrefix".equals(evt.getPropertyName())) {
                selectInComboUnit((Integer) evt.getNewValue());
            }
            if (!aligning && evt.getSource() == JTicsLabelsChooser.this
                    && "selectedSpacing".equals(evt.getPropertyName())) {
                // Reads through the getter rather than the event, which is the same because the
                // setter assigns the field before firing.
                getJTextFieldSpacing().setText(Integer.toString(getSelectedSpacing()));
            }

        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // Only SELECTED is handled, so the DESELECTED event that the button group sends to the
            // other button is ignored.
            if (e.getSource() == getJRadioButtonAxis()
                    && e.getStateChange() == ItemEvent.SELECTED) {
                setSelectedDisplayUnit(1);
            }
            if (e.getSource() == getJRadioButtonTics()
                    && e.getStateChange() == ItemEvent.SELECTED) {
                setSelectedDisplayUnit(2);
            }
            if (e.getSource() == getJComboPattern()
                    && e.getStateChange() == ItemEvent.SELECTED) {
                // Check pattern correctness
                Object selectedItem = getJComboPattern().getSelectedItem();
                // The value is either a PatternItem from the list or whatever text was typed into
                // the editable combo.
                String selectedPattern;
                if (selectedItem instanceof PatternItem) {
                    selectedPattern = ((PatternItem) selectedItem).getPattern();
                } else {
                    selectedPattern = String.valueOf(selectedItem);
                }
                try {
                    // Constructing a DecimalFormat is the validity test. For example, "0.#"
                    // passes, while a pattern DecimalFormat rejects shows an error dialog, returns
                    // focus to the combo and leaves selectedPattern unchanged.
                    new DecimalFormat(selectedPattern);
                } catch (IllegalArgumentException e1) {
                    JOptionPane.showMessageDialog(getJComboPattern(), "Invalid pattern", "Error", JOptionPane.ERROR_MESSAGE);
                    getJComboPattern().requestFocusInWindow();
                    return;
                }

                setSelectedPattern(selectedPattern);
            }
            if (e.getSource() == getJComboUnitPrefix()
                    && e.getStateChange() == ItemEvent.SELECTED) {
                Object selectedItem = getJComboUnitPrefix().getSelectedItem();
                // This cast holds because the combo is not editable and only ever receives
                // UnitPrefixItem entries, including the ones added by selectInComboUnit.
                int selectedUnitPrefix = ((UnitPrefixItem) selectedItem).getUnitPrefixCode();
                setSelectedUnitPrefix(selectedUnitPrefix);
            }

        }

        /**
         * Insert, remove and attribute changes all land here, and each re-parses the whole field
         * text. For example, typing "1" then "2" sets spacing to 1, then to 12.
         */
        private void documentEvent(DocumentEvent e) {
            try {
                aligning = true;
                if (e.getDocument() == getJTextFieldSpacing().getDocument()) {
                    // Text that is not an integer throws before the setter runs, so the last valid
                    // spacing remains the property value.
                    setSelectedSpacing(Integer.parseInt(getJTextFieldSpacing().getText()));
                }
            } catch (NumberFormatException e1) {
                // non-numeric input leaves the spacing unchanged
            } finally {
                // Reset in finally so a parse failure cannot leave later spacing changes
                // unmirrored.
                aligning = false;
            }
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            documentEvent(e);
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            documentEvent(e);

        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            documentEvent(e);

        }

    }
    /**
     * Created once per panel and registered by initConnections on every widget and on the panel
     * itself.
     */
    private final EventHandler eventHandler = new EventHandler();

    /**
     * Runs the panel alone in a test bench, with one button for each scripted setter call,
     * including each pattern and each prefix code, so that the property-to-widget path can be
     * exercised without user input.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            final JTicsLabelsChooser jTicsLabelsChooser = new JTicsLabelsChooser();
            JComponentTestBench bench = new JComponentTestBench(jTicsLabelsChooser);
            bench.addButton("setSelectedDisplayUnit(axis)", "setSelectedDisplayUnit", int.class, Integer.valueOf(1));
            bench.addButton("setSelectedDisplayUnit(tics)", "setSelectedDisplayUnit", int.class, Integer.valueOf(2));

            String[] patterns = {"0.#", "##0.#####E0", "0.#####E0"};
            for (int i = 0; i < patterns.length; i++) {
                String pattern = patterns[i];
                bench.addButton("setSelectedPattern(" + pattern + ")", "setSelectedPattern", String.class, pattern);
            }
            bench.addButton("setSelectedUnitPrefix(no)", "setSelectedUnitPrefix", int.class, Integer.valueOf(1));
            bench.addButton("setSelectedUnitPrefix(best)", "setSelectedUnitPrefix", int.class, Integer.valueOf(4));
            bench.addButton("setSelectedUnitPrefix(smallest)", "setSelectedUnitPrefix", int.class, Integer.valueOf(2));
            bench.addButton("setSelectedUnitPrefix(greatest)", "setSelectedUnitPrefix", int.class, Integer.valueOf(3));
            bench.go();
        } catch (Throwable exception) {
            // Any failure during setup or look-and-feel selection is printed to standard output
            // instead of ending with an uncaught error.
            exception.printStackTrace(System.out);
        }
    }

    public JTicsLabelsChooser() {
        initialize();
    }

    /**
     * Routes construction failures to the application-wide error handler instead of throwing them
     * from the constructor.
     */
    private void handleException(Throwable t) {
        JanisErrorHandler.catchError(t);
    }

    /**
     * Lays out a two-column grid with right-aligned labels in column 0 and controls in column 1.
     * Rows 0 and 1 hold the two radio buttons, and rows 2 to 4 hold pattern, prefix and spacing.
     */
    private void initialize() {
        try {

            java.awt.GridBagConstraints constraintsjLabelDisplay = new java.awt.GridBagConstraints();
            constraintsjLabelDisplay.gridx = 0;
            constraintsjLabelDisplay.gridy = 0;
            constraintsjLabelDisplay.fill = java.awt.GridBagConstraints.NONE;
            constraintsjLabelDisplay.anchor = java.awt.GridBagConstraints.EAST;
            constraintsjLabelDisplay.insets = new Insets(5, 5, 2, 5);

            GridBagConstraints constraintsButtonAxis = new GridBagConstraints();
            constraintsButtonAxis.gridx = 1;
            constraintsButtonAxis.gridy = 0;
            constraintsButtonAxis.fill = GridBagConstraints.NONE;
            constraintsButtonAxis.anchor = GridBagConstraints.WEST;
            constraintsButtonAxis.insets = new Insets(5, 5, 2, 5);

            GridBagConstraints constraintsButtonTics = new GridBagConstraints();
            constraintsButtonTics.gridx = 1;
            constraintsButtonTics.gridy = 1;
            constraintsButtonTics.fill = GridBagConstraints.NONE;
            constraintsButtonTics.anchor = GridBagConstraints.WEST;
            constraintsButtonTics.insets = new Insets(2, 5, 5, 5);

            GridBagConstraints constraintsLabelPattern = new GridBagConstraints();
            constraintsLabelPattern.gridx = 0;
            constraintsLabelPattern.gridy = 2;
            // Vertical fill keeps the label as tall as the combo beside it in the same row.
            constraintsLabelPattern.fill = GridBagConstraints.VERTICAL;
            constraintsLabelPattern.anchor = GridBagConstraints.EAST;
            constraintsLabelPattern.insets = new Insets(5, 5, 5, 5);

            GridBagConstraints constraintsComboPattern = new GridBagConstraints();
            constraintsComboPattern.gridx = 1;
            constraintsComboPattern.gridy = 2;
            // BOTH fill stretches the combo across the column width, unlike the radio buttons and
            // the spacing field, which keep their preferred size.
            constraintsComboPattern.fill = GridBagConstraints.BOTH;
            constraintsComboPattern.anchor = GridBagConstraints.WEST;
            constraintsComboPattern.insets = new Insets(5, 5, 5, 5);

            GridBagConstraints constraintsLabelUnitPrefix = new GridBagConstraints();
            constraintsLabelUnitPrefix.gridx = 0;
            constraintsLabelUnitPrefix.gridy = 3;
            constraintsLabelUnitPrefix.fill = GridBagConstraints.VERTICAL;
            constraintsLabelUnitPrefix.anchor = GridBagConstraints.EAST;
            constraintsLabelUnitPrefix.insets = new Insets(5, 5, 5, 5);

            GridBagConstraints constraintsUnitPrefix = new GridBagConstraints();
            constraintsUnitPrefix.gridx = 1;
            constraintsUnitPrefix.gridy = 3;
            constraintsUnitPrefix.fill = GridBagConstraints.BOTH;
            constraintsUnitPrefix.anchor = GridBagConstraints.WEST;
            constraintsUnitPrefix.insets = new Insets(5, 5, 5, 5);

            GridBagConstraints constraintsLabelSpacing = new GridBagConstraints();
            constraintsLabelSpacing.gridx = 0;
            constraintsLabelSpacing.gridy = 4;
            constraintsLabelSpacing.fill = GridBagConstraints.NONE;
            constraintsLabelSpacing.anchor = GridBagConstraints.EAST;
            constraintsLabelSpacing.insets = new Insets(2, 10, 10, 5);

            GridBagConstraints constraintsTextFieldSpacing = new GridBagConstraints();
            constraintsTextFieldSpacing.gridx = 1;
            constraintsTextFieldSpacing.gridy = 4;
            constraintsTextFieldSpacing.fill = GridBagConstraints.NONE;
            constraintsTextFieldSpacing.anchor = GridBagConstraints.WEST;
            constraintsTextFieldSpacing.insets = new Insets(2, 5, 10, 10);

            setLayout(new GridBagLayout());
            add(getJLabelDisplayUnit(), constraintsjLabelDisplay);
            add(getJRadioButtonAxis(), constraintsButtonAxis);
            add(getJRadioButtonTics(), constraintsButtonTics);
            add(getJLabelPattern(), constraintsLabelPattern);
            add(getJComboPattern(), constraintsComboPattern);
            add(getJLabelUnitPrefix(), constraintsLabelUnitPrefix);
            add(getJComboUnitPrefix(), constraintsUnitPrefix);
            add(getJLabelSpacing(), constraintsLabelSpacing);
            add(getJTextFieldSpacing(), constraintsTextFieldSpacing);


            // Listeners are added only after all widgets exist, so building them fires nothing
            // into the handler.
            initConnections();
        } catch (java.lang.Throwable t) {
            handleException(t);
        }
    }

    private void initConnections() {
        getJRadioButtonAxis().addItemListener(eventHandler);
        getJRadioButtonTics().addItemListener(eventHandler);
        getJComboPattern().addItemListener(eventHandler);
        getJComboUnitPrefix().addItemListener(eventHandler);
        getJTextFieldSpacing().getDocument().addDocumentListener(eventHandler);

        // Registering the handler on the panel itself is what makes setter calls update the
        // widgets.
        addPropertyChangeListener(eventHandler);
    }

    /**
     * Each getter creates its widget on first call and returns the same instance afterwards, so
     * layout, listener wiring and the enable and opacity overrides all share it.
     */
    private JLabel getJLabelDisplayUnit() {
        if (jLabelDisplayUnit == null) {
            jLabelDisplayUnit = new JLabel("Units :");
            // Linking the label to the first radio button makes the mnemonic move focus to that
            // button.
            jLabelDisplayUnit.setLabelFor(getJRadioButtonAxis());
            jLabelDisplayUnit.setDisplayedMnemonic('U');
        }
        return jLabelDisplayUnit;
    }

    private JRadioButton getJRadioButtonAxis() {
        if (jRadioDisplayAxis == null) {
            jRadioDisplayAxis = new JRadioButton("in axis label");
            // Joining the shared group makes the two display buttons mutually exclusive.
            getButtonGroupDisplay().add(jRadioDisplayAxis);
        }
        return jRadioDisplayAxis;
    }

    private JRadioButton getJRadioButtonTics() {
        if (jRadioDisplayTics == null) {
            jRadioDisplayTics = new JRadioButton("in ticks labels");
            getButtonGroupDisplay().add(jRadioDisplayTics);
        }
        return jRadioDisplayTics;
    }

    private ButtonGroup getButtonGroupDisplay() {
        if (buttonGroupDisplay == null) {
            buttonGroupDisplay = new ButtonGroup();
        }
        return buttonGroupDisplay;
    }

    private JComboBox getJComboPattern() {
        if (jComboPattern == null) {
            // Editable so that custom patterns can be typed; they are still checked by the item
            // handler before being stored.
            jComboPattern = new JComboBox(patternItems);
            jComboPattern.setMaximumRowCount(6);
            jComboPattern.setEditable(true);
        }
        return jComboPattern;
    }

    private JComboBox getJComboUnitPrefix() {
        if (jComboUnitPrefix == null) {
            jComboUnitPrefix = new JComboBox(unitPrefixItems);
            // The row count equals the initial number of entries, so items later appended by
            // selectInComboUnit may need scrolling.
            jComboUnitPrefix.setMaximumRowCount(unitPrefixItems.length);
        }
        return jComboUnitPrefix;
    }

    private JLabel getJLabelPattern() {
        if (jLabelPattern == null) {
            jLabelPattern = new JLabel("Format :");
            jLabelPattern.setLabelFor(getJComboPattern());
            jLabelPattern.setDisplayedMnemonic('F');
        }
        return jLabelPattern;
    }

    private JLabel getJLabelUnitPrefix() {
        if (jLabelUnitPrefix == null) {
            jLabelUnitPrefix = new JLabel("Prefixes :");
            jLabelUnitPrefix.setLabelFor(getJComboUnitPrefix());
            jLabelUnitPrefix.setDisplayedMnemonic('P');
        }
        return jLabelUnitPrefix;
    }

    private JLabel getJLabelSpacing() {
        if (jLabelSpacing == null) {
            jLabelSpacing = new JLabel("Spacing :");
            jLabelSpacing.setHorizontalAlignment(SwingConstants.RIGHT);
            jLabelSpacing.setLabelFor(getJTextFieldSpacing());
            jLabelSpacing.setDisplayedMnemonic('S');
        }
        return jLabelSpacing;
    }

    private JTextField getJTextFieldSpacing() {
        if (jTextFieldSpacing == null) {
            jTextFieldSpacing = new JTextField();
            jTextFieldSpacing.setColumns(4);

        }
        return jTextFieldSpacing;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getJLabelDisplayUnit().setEnabled(enabled);
        getJRadioButtonAxis().setEnabled(enabled);
        getJRadioButtonTics().setEnabled(enabled);
        getJLabelPattern().setEnabled(enabled);
        getJLabelUnitPrefix().setEnabled(enabled);
        getJComboPattern().setEnabled(enabled);
        getJComboUnitPrefix().setEnabled(enabled);
        getJLabelSpacing().setEnabled(enabled);
        getJTextFieldSpacing().setEnabled(enabled);
    }

    @Override
    public void setOpaque(boolean opaque) {
        super.setOpaque(opaque);
        getJLabelDisplayUnit().setOpaque(opaque);
        getJRadioButtonAxis().setOpaque(opaque);
        getJRadioButtonTics().setOpaque(opaque);
        getJLabelPattern().setOpaque(opaque);
        getJLabelUnitPrefix().setOpaque(opaque);
        getJComboPattern().setOpaque(opaque);
        getJComboUnitPrefix().setOpaque(opaque);
        getJLabelSpacing().setOpaque(opaque);
    }

    public int getSelectedDisplayUnit() {
        return selectedDisplayUnit;
    }

    /**
     * Accepts any int, but the property listener only maps 1 and 2 onto buttons and throws for
     * anything else.
     */
    public void setSelectedDisplayUnit(int newValue) {
        int oldValue = selectedDisplayUnit;
        selectedDisplayUnit = newValue;
        firePropertyChange("selectedDisplayUnit", oldValue, newValue);
    }

    public String getSelectedPattern() {
        return selectedPattern;
    }

    public void setSelectedPattern(String newValue) {
        String oldValue = selectedPattern;
        selectedPattern = newValue;
        firePropertyChange("selectedPattern", oldValue, newValue);
    }

    public int getSelectedUnitPrefix() {
        return selectedUnitPrefix;
    }

    public void setSelectedUnitPrefix(int newValue) {
        int oldValue = selectedUnitPrefix;
        selectedUnitPrefix = newValue;
        firePropertyChange("selectedUnitPrefix", oldValue, newValue);
    }

    public int getSelectedSpacing() {
        return selectedSpacing;
    }

    public void setSelectedSpacing(int newValue) {
        int oldValue = selectedSpacing;
        selectedSpacing = newValue;
        firePropertyChange("selectedSpacing", oldValue, newValue);
    }

    /**
     * Looks for a list entry with exactly the same pattern string, so the named item is shown
     * rather than its raw pattern. With no match, the raw string becomes the editable combo's
     * value; the SELECTED event then validates it and sets the same value again, which fires
     * nothing.
     */
    private void selectInPatternFormat(String patternToSelect) {
        int nbItems = getJComboPattern().getItemCount();

        for (int i = 0; i < nbItems; i++) {
            Object item = getJComboPattern().getItemAt(i);
            if (item instanceof PatternItem) {
                PatternItem patternItem = (PatternItem) item;
                if (patternItem.getPattern().equals(patternToSelect)) {
                    getJComboPattern().setSelectedIndex(i);
                    return;
                }
            } else if (item instanceof String) {
                String patternItem = (String) item;
                if (patternItem.equals(patternToSelect)) {
                    getJComboPattern().setSelectedIndex(i);
                    return;
                }
            }
        }
        getJComboPattern().setSelectedItem(patternToSelect);
    }

    /**
     * Selects the entry whose code matches. An unknown code is appended as a new "Choice N" entry
     * without being selected here, and a later call with the same code finds and selects that
     * entry.
     */
    private void selectInComboUnit(int unit) {
        int nbItems = getJComboUnitPrefix().getItemCount();

        for (int i = 0; i < nbItems; i++) {
            Object item = getJComboUnitPrefix().getItemAt(i);
            if (item instanceof UnitPrefixItem) {
                UnitPrefixItem unitItem = (UnitPrefixItem) item;
                if (unitItem.getUnitPrefixCode() == unit) {
                    getJComboUnitPrefix().setSelectedIndex(i);
                    return;
                }
            }
        }
        getJComboUnitPrefix().addItem(new UnitPrefixItem("Choice " + unit, unit));
    }
}
