/*
 * A text field that turns typed text into a unit-bearing Value, checks it against an optional
 * default unit and allowed range, and shows the stored value back in its best unit. Pressing Enter
 * fires an action that the inner handler routes to the parse-and-check step. On success, setValue
 * stores the value and fires a "value" property change, which the same handler receives and uses
 * to rewrite the text. The default unit and allowed range are bean properties whose setters run
 * checkUnits before changing anything, and a rejected entry shows an error dialog and leaves the
 * stored value as it was.
 */
package org.brametro.janis.app.gui.viewer.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Prefix;
import org.brametro.math.units.Unit;
import org.brametro.math.units.UnitException;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.JComponentTestBench;

public class ValueEditor extends JTextField {

    public static final String PROPERTY_VALUE = "value";
    public static final String PROPERTY_DEFAULT_UNIT = "defaultUnit";
    public static final String PROPERTY_ALLOWED_RANGE = "allowedRange";


    /**
     * Registered both as this field's action listener and as a property change listener on the
     * editor itself, so the editor reacts to its own value changes.
     */
    private class EventHandler implements ActionListener, PropertyChangeListener {
        @Override

        public void actionPerformed(ActionEvent e) {
            // Only Enter in this field triggers parsing.
            if (e.getSource() == ValueEditor.this) {
                jTextField_ActionPerformed();
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only value changes rewrite the text; changing the default unit or range leaves the
            // displayed text as it is.
            if (PROPERTY_VALUE.equals(evt.getPropertyName())) {
                onValueChanged(evt);
            }
        }
    }

    private final EventHandler eventHandler = new EventHandler();

    private Unit defaultUnit;
    private ValueRange allowedRange;
    private Value value;

    public ValueEditor() {
        initialize();
        addPropertyChangeListener(eventHandler);
    }

    /**
     * Both range bounds must share the default unit's dimension; if either argument is null
     * nothing is checked. The setters call this before touching any field, so a thrown
     * IllegalArgumentException leaves the old unit and range in place.
     */
    private static void checkUnits(Unit defaultUnit, ValueRange allowedRange) {
        if (defaultUnit != null && allowedRange != null) {
            if (!allowedRange.getMin().getUnit().isHomogeneous(defaultUnit)) {
                throw new IllegalArgumentException(
                        "Inconsitent defaultUnit and allowedRange : [" + defaultUnit.getSymbol()
                                + "] and " + allowedRange);
            }
            if (!allowedRange.getMax().getUnit().isHomogeneous(defaultUnit)) {
                throw new IllegalArgumentException(
                        "Inconsitent defaultUnit and allowedRange : [" + defaultUnit.getSymbol()
                                + "] and " + allowedRange);
            }
        }
    }

    /**
     * Manual test bench that wires buttons to the public setters and getter, so each property path
     * can be exercised by hand.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            final ValueEditor ve = new ValueEditor();

            final JComponentTestBench bench = new JComponentTestBench(ve, 2);

            bench.addButton("setValue(1e-5 eV)", "setValue",
                    Value.class, new BigDecimalValue(new BigDecimal("1e-5"), NuclearUnit.ELECTRONVOLT));

            bench.addButton("setValue(20 MeV)", "setValue",
                    Value.class, new BigDecimalValue(new BigDecimal("2e7"), NuclearUnit.ELECTRONVOLT));

            bench.addButton("setValue(-1)", "setValue",
                    Value.class, new BigDecimalValue(BigDecimal.ONE.negate(), Unit.DIMENSIONLESS));

            bench.addButton("setDefaultUnit(eV)", "setDefaultUnit", Unit.class,
                    NuclearUnit.ELECTRONVOLT);

            bench.addButton("setDefaultUnit(no dim)", "setDefaultUnit", Unit.class,
                    Unit.DIMENSIONLESS);

            bench.addButton("setDefaultUnit(null)", "setDefaultUnit", Unit.class, null);

            bench.addButton(
                    "setAllowedRange([1e-5eV, 20MeV])",
                    "setAllowedRange",
                    ValueRange.class,
                    new ValueRange(new BigDecimalValue(new BigDecimal("1E-5"),
                            NuclearUnit.ELECTRONVOLT), new BigDecimalValue(new BigDecimal("20"),
                            Prefix.MEGA.unit(NuclearUnit.ELECTRONVOLT))));
            bench.addButton("setAllowedRange([-1, 1])", "setAllowedRange", ValueRange.class,
                    new ValueRange(new BigDecimalValue(BigDecimal.ONE.negate(), Unit.DIMENSIONLESS),
                            new BigDecimalValue(BigDecimal.ONE, Unit.DIMENSIONLESS)));

            bench.addButton("setAllowedRange(null)", "setAllowedRange", ValueRange.class, null);

            bench.addButton("getValue()", Value.class, "getValue");

            bench.go();
        } catch (Throwable exception) {
            exception.printStackTrace(System.out);
        }
    }

    public Value getValue() {
        return value;
    }

    /**
     * An event fires only on a real change: null to null and equal values are silent, while
     * setting null over a value fires, and the handler then clears the text.
     */
    public void setValue(Value newValue) {
        final Value oldValue = value;
        if (value == null) {
            if (newValue != null) {
                this.value = newValue;
                firePropertyChange(PROPERTY_VALUE, null, newValue);
            }
        } else if (!value.equals(newValue)) {
            this.value = newValue;
            firePropertyChange(PROPERTY_VALUE, oldValue, newValue);
        }

    }

    public Unit getDefaultUnit() {
        return defaultUnit;
    }

    public void setDefaultUnit(Unit newDefaultUnit) {
        // Checked against the current range before any state changes.
        checkUnits(newDefaultUnit, allowedRange);
        final Unit oldDefaultUnit = defaultUnit;
        if (defaultUnit == null) {
            if (newDefaultUnit != null) {
                this.defaultUnit = newDefaultUnit;
                firePropertyChange(PROPERTY_DEFAULT_UNIT, null, newDefaultUnit);
            }
        } else if (!defaultUnit.equals(newDefaultUnit)) {
            this.defaultUnit = newDefaultUnit;
            firePropertyChange(PROPERTY_DEFAULT_UNIT, oldDefaultUnit, newDefaultUnit);
        }
    }

    public ValueRange getAllowedRange() {
        return allowedRange;
    }

    public void setAllowedRange(ValueRange newAllowedRange) {
        // Checked against the current default unit before any state changes.
        checkUnits(defaultUnit, newAllowedRange);
        final ValueRange oldAllowedRange = allowedRange;
        if (allowedRange == null) {
            if (newAllowedRange != null) {
                this.allowedRange = newAllowedRange;
                firePropertyChange(PROPERTY_ALLOWED_RANGE, null, newAllowedRange);
            }
        } else if (!allowedRange.equals(newAllowedRange)) {
            this.allowedRange = newAllowedRange;
            firePropertyChange(PROPERTY_ALLOWED_RANGE, oldAllowedRange, newAllowedRange);
        }
    }

    private void initialize() {
        try {
            setName("JTextField");
            addActionListener(eventHandler);
        } catch (Throwable t) {
            handleException(t);
        }
    }

    private void handleException(Throwable t) {
        JanisErrorHandler.catchError(t);
    }

    /**
     * Steps run in order: parse, apply the default unit to bare numbers, check homogeneity with
     * the default unit, then check the range; any failure shows a dialog and returns without
     * storing.
     */
    private void jTextField_ActionPerformed() {
        try {
            final String msgboxTitle = "Value error";
            final String text = getText();
            Value v;
            try {
                // Both parse failures below show the same message and keep the old value.
                v = ValueFormat.parse(text);
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this, text + " is not a valid value", msgboxTitle,
                        JOptionPane.ERROR_MESSAGE);
                return;
            } catch (UnitException e) {
                JOptionPane.showMessageDialog(this, text + " is not a valid value", msgboxTitle,
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // A bare number takes the default unit; for example "5" with default eV becomes 5 eV
            // before the checks below.
            if (defaultUnit != null && v.getUnit().isDimensionLess()) {
                final BigDecimal bd = v.bigDecimalValue(Unit.DIMENSIONLESS);
                v = new BigDecimalValue(bd, defaultUnit);
            }

            // For example, with default eV an entry in metres is rejected here.
            if (defaultUnit != null && !defaultUnit.isHomogeneous(v.getUnit())) {
                JOptionPane.showMessageDialog(this, "non homogeneous unit", msgboxTitle,
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (allowedRange != null) {
                // The unit is compared with the minimum bound first, so isInRange only sees values
                // whose unit matches the range's dimension.
                if (!allowedRange.getMin().getUnit().isHomogeneous(v.getUnit())) {
                    JOptionPane.showMessageDialog(this, "non homogeneous unit", msgboxTitle,
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (!allowedRange.isInRange(v)) {
                    JOptionPane.showMessageDialog(this,
                            "Value must be in " + allowedRange, msgboxTitle,
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            // If the parsed value equals the stored one, no event fires and the text stays exactly
            // as typed rather than being reformatted.
            setValue(v);
        } catch (Throwable t) {
            handleException(t);
        }
    }

    private void onValueChanged(PropertyChangeEvent evt) {
        // The event carries the new value, so the text is rebuilt from it; a null value empties
        // the field.
        final Value newValue = (Value) evt.getNewValue();
        if (newValue == null) {
            setText("");
        } else {
            setText(ValueFormat.formatBestUnit(newValue));
        }
    }

}
