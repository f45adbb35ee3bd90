/*
 * A panel of two rows, each holding a button labelled with the variable symbol plus "min=" or
 * "max=" and a text field holding that bound as text. setValueRange writes formatted bounds into
 * both fields and into the cached strings without firing events. Enter in a field compares its
 * text with the cached string and, when they differ, updates the cache and fires a minStr or
 * maxStr property change. Either button notifies every registered Listener with this editor as
 * source, and each listener's exceptions go to the error handler so the rest still run. The
 * widgets are created on first use by their getters, first from initialize.
 */
package org.brametro.janis.app.gui.viewer.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueFormat;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.JComponentTestBench;

public class ValueRangeEditor extends JPanel {

    public static final String PROPERTY_MIN_STR = "minStr";
    public static final String PROPERTY_MAX_STR = "maxStr";


    /**
     * One handler serves all four widgets, and the event source decides which action runs.
     */
    private class EventHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == getJTextFieldMin()) {
                onJTextFieldMin();
            } else if (e.getSource() == getJTextFieldMax()) {
                onJTextFieldMax();
            } else if (e.getSource() == getJButtonMin()) {
                // Both buttons call the same method, so a Listener cannot tell which button was
                // pressed.
                onButtonMinMax();
            } else if (e.getSource() == getJButtonMax()) {
                onButtonMinMax();
            }
        }

    }


    /**
     * Callback for either bound button; it receives only the editor, not the button.
     */
    public interface Listener {
        void onValueRangeButton(final ValueRangeEditor source);
    }

    private final EventHandler eventHandler = new EventHandler();

    private JButton jButtonMin = null;
    private JButton jButtonMax = null;
    private JTextField jTextFieldMin = null;
    private JTextField jTextFieldMax = null;

    private final String variableSymbol;
    /**
     * Listeners are called in the order they were added; duplicates are kept and called once per
     * entry.
     */
    private final List<Listener> listeners;
    /**
     * Last text set or accepted for the minimum, used to suppress events when Enter is pressed on
     * unchanged text.
     */
    private String minStr;
    private String maxStr;

    public ValueRangeEditor(final String variableSymbol) {
        this.variableSymbol = variableSymbol;
        listeners = new ArrayList<Listener>();
        setName("ValueRangeEditor[" + variableSymbol + "]");
        // Starting empty means Enter on a still-empty field fires nothing.
        minStr = "";
        maxStr = "";
        initialize();
    }

    /**
     * Manual test bench that logs button callbacks and exercises setValueRange and the two
     * getters.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            final ValueRangeEditor vre = new ValueRangeEditor("Z");

            final JComponentTestBench bench = new JComponentTestBench(vre);

            vre.addResetRangeListener(new Listener() {

                @Override
                public void onValueRangeButton(ValueRangeEditor source) {
                    bench.appendMessage("onValueRangeButton");
                }
            });

            bench.addButton(
                    "setValueRange(1e-5 eV, 20 MeV)",
                    "setValueRange",
                    ValueRange.class,
                    new ValueRange(new BigDecimalValue(new BigDecimal("1e-5"),
                            NuclearUnit.ELECTRONVOLT), new BigDecimalValue(new BigDecimal("2e7"),
                            NuclearUnit.ELECTRONVOLT)));

            bench.addButton("setValueRange(-1, 1)", "setValueRange", ValueRange.class,
                    new ValueRange(new BigDecimalValue(BigDecimal.ONE.negate(), Unit.DIMENSIONLESS),
                            new BigDecimalValue(BigDecimal.ONE, Unit.DIMENSIONLESS)));
            bench.addButton("setValueRange(null)", "setValueRange", ValueRange.class, null);

            bench.addButton("getMinStr()", String.class, "getMinStr");
            bench.addButton("getMaxStr()", String.class, "getMaxStr");

            bench.go();

        } catch (Throwable exception) {
            exception.printStackTrace(System.out);
        }

    }

    /**
     * Swing does not pass the enabled state to child components, so each button and field is set
     * here as well.
     */
    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        getJButtonMin().setEnabled(b);
        getJButtonMax().setEnabled(b);
        getJTextFieldMin().setEnabled(b);
        getJTextFieldMax().setEnabled(b);
    }

    /**
     * Returns the live field text, which may differ from minStr when the user has typed without
     * pressing Enter.
     */
    public String getMinStr() {
        return getJTextFieldMin().getText();
    }

    public String getMaxStr() {
        return getJTextFieldMax().getText();
    }

    public void setValueRange(ValueRange newRange) {
        // A null or empty range blanks both fields and both caches.
        if (newRange == null || newRange.isEmpty()) {
            minStr = "";
            maxStr = "";
        } else {
            this.minStr = ValueFormat.formatBestUnit(newRange.getMin());
            this.maxStr = ValueFormat.formatBestUnit(newRange.getMax());
        }
        // The caches are updated with the fields, so a later Enter on untouched text fires no
        // event, and no event fires here either.
        getJTextFieldMin().setText(minStr);
        getJTextFieldMax().setText(maxStr);
    }

    public synchronized void addResetRangeListener(Listener newListener) {
        listeners.add(newListener);
    }


    public synchronized void removeResetRangeListener(Listener listenerToRemove) {
        listeners.remove(listenerToRemove);
    }



    private void onJTextFieldMin() {
        final String newMinStr = getJTextFieldMin().getText();
        // For example, if minStr is "1 eV" and the field still reads "1 eV", nothing fires; "2 eV"
        // fires with old "1 eV" and new "2 eV".
        if (!newMinStr.equals(this.minStr)) {
            final String oldMinStr = minStr;
            this.minStr = newMinStr;
            firePropertyChange(PROPERTY_MIN_STR, oldMinStr, newMinStr);
        }
    }

    private void onJTextFieldMax() {
        final String newMaxStr = getJTextFieldMax().getText();
        if (!newMaxStr.equals(this.maxStr)) {
            final String oldMaxStr = maxStr;
            this.maxStr = newMaxStr;
            firePropertyChange(PROPERTY_MAX_STR, oldMaxStr, newMaxStr);
        }

    }

    private void onButtonMinMax() {
        // Each listener runs in its own try block, so one failure does not stop the others.
        for (final Listener listener : listeners) {
            try {
                listener.onValueRangeButton(this);
            } catch (final Throwable t) {
                handleException(t);
            }
        }
    }

    private void initialize() {
        try {
            // Two-column grid: buttons in column 0 at natural width, text fields in column 1 with
            // weightx 1 so they take all extra width, plus a 4-pixel right inset.
            setLayout(new GridBagLayout());
            {
                GridBagConstraints gbc;
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 0;

                gbc.fill = GridBagConstraints.HORIZONTAL;

                add(getJButtonMin(), gbc);
            }
            {
                GridBagConstraints gbc;
                gbc = new GridBagConstraints();
                gbc.gridx = 1;
                gbc.gridy = 0;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0;
                gbc.insets = new Insets(0, 0, 0, 4);

                add(getJTextFieldMin(), gbc);
            }
            {
                GridBagConstraints gbc;
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 1;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                add(getJButtonMax(), gbc);
            }
            {
                GridBagConstraints gbc;
                gbc = new GridBagConstraints();
                gbc.gridx = 1;
                gbc.gridy = 1;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0;
                gbc.insets = new Insets(0, 0, 0, 4);
                add(getJTextFieldMax(), gbc);
            }
        } catch (final Throwable t) {
            handleException(t);
        }
    }

    private void handleException(Throwable t) {
        JanisErrorHandler.catchError(t);
    }

    private JButton getJButtonMax() {
        if (jButtonMax == null) {
            jButtonMax = new JButton();
            jButtonMax.setName("JButtonMax[" + variableSymbol + "]");
            jButtonMax.setText(variableSymbol + "max=");
            jButtonMax.setBorderPainted(false);
            jButtonMax.setMargin(new Insets(0, 0, 0, 0));
            jButtonMax.setHorizontalAlignment(SwingConstants.RIGHT);
            // Not focusable, so clicking a button does not take keyboard focus from a text field.
            jButtonMax.setFocusable(false);
            jButtonMax.addActionListener(eventHandler);
        }
        return jButtonMax;
    }

    private JButton getJButtonMin() {
        if (jButtonMin == null) {
            jButtonMin = new JButton();
            jButtonMin.setName("JButtonMin[" + variableSymbol + "]");
            jButtonMin.setText(variableSymbol + "min=");
            jButtonMin.setBorderPainted(false);
            jButtonMin.setMargin(new Insets(0, 0, 0, 0));
            jButtonMin.setHorizontalAlignment(SwingConstants.RIGHT);
            jButtonMin.setFocusable(false);
            jButtonMin.addActionListener(eventHandler);
        }
        return jButtonMin;
    }


    /**
     * Public, so callers can read the field or attach their own listeners.
     */
    public JTextField getJTextFieldMax() {
        if (jTextFieldMax == null) {
            jTextFieldMax = new JTextField();
            jTextFieldMax.setName("JTextFieldMax[" + variableSymbol + "]");
            jTextFieldMax.addActionListener(eventHandler);
        }
        return jTextFieldMax;
    }


    public JTextField getJTextFieldMin() {
        if (jTextFieldMin == null) {
            jTextFieldMin = new JTextField();
            jTextFieldMin.setName("JTextFieldMin[" + variableSymbol + "]");
            jTextFieldMin.addActionListener(eventHandler);
        }
        return jTextFieldMin;
    }
}
