/*
 * Shows the current spectrum parameters as a label beside a button, and pressing the button opens
 * a modal SpectrumProducerDialog whose Ok result becomes the new value. Every value change goes
 * through setValue, which refreshes the label and fires a "value" property change so listeners can
 * follow the selection. The dialog is built on the first press and reused afterwards, so its
 * editing panel keeps its state between presses.
 */
package org.brametro.janis.app.gui.weighting;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.format.endf.data.weighting.ConstantSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.MaxwellSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.SpectrumParameters;
import org.brametro.tools.JComponentTestBench;

@SuppressWarnings({"UseOfSystemOutOrSystemErr","CallToThreadDumpStack",})
public class SpectrumProducerButtonChooser extends JPanel {

    //<editor-fold defaultstate="collapsed" desc=" constants ">
    public static final String PROPERTY_VALUE = "value";
    // Shown whenever the value is null, both before any choice is made and after setValue(null).
    private static final String DEFAULT_LABEL = "<select spectrum>";
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" variables ">
    private JButton jButton;
    private JLabel jLabel;
    private Action actionButton;
    private SpectrumProducerDialog dialog;
    // Null until a spectrum is chosen and replaced only through setValue.
    private SpectrumParameters<?> value;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" main ">
    public static void main(final String[] args) {
        // Standalone harness: it loads settings and the system look and feel, then offers buttons
        // that pass null, a constant parameter set and a Maxwell parameter set to setValue. Any
        // failure is printed to standard output.
        try {
            JanisSettingsInitializer.setupSettings();

            //---- Set a decent look and feel
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            final JComponentTestBench bench = new JComponentTestBench(new SpectrumProducerButtonChooser());

            bench.addButton("setValue(null)", "setValue", SpectrumParameters.class, null);
            bench.addButton("setValue(cst)", "setValue", SpectrumParameters.class, new ConstantSpectrumParameters());
            bench.addButton("setValue(maxwell)", "setValue", SpectrumParameters.class,
                            new MaxwellSpectrumParameters(1.0, 0.123));

            bench.go();

        } catch (Throwable exception) {
            exception.printStackTrace(System.out);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Constructor ">
    public SpectrumProducerButtonChooser() {
        initialize();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" getters and setters ">
    public SpectrumParameters<?> getValue() {
        return value;
    }

    public void setValue(final SpectrumParameters<?> newValue) {
        setValue(newValue, true);
    }

    // A change is found by equals, not identity, so an equal object replaces nothing and fires
    // nothing. Going from null to null is no change. Going from a value to null counts as a
    // change, since equals(null) is false under the equals contract, and the label returns to the
    // placeholder. With notify false the label still updates but listeners are not told.
    public void setValue(final SpectrumParameters<?> newValue, final boolean notify) {
        boolean changed = false;
        final SpectrumParameters<?> oldValue = value;
        if (value == null) {
            if (newValue == null)
                changed = false;
            else {
                changed = true;
                value = newValue;
            }
        } else {
            if (!value.equals(newValue)) {
                changed = true;
                value = newValue;
            }
        }

        if (changed)
            getJLabel().setText((value == null) ? DEFAULT_LABEL : value.buildName());

        if (changed) {
            if (notify) {
                // Old and new differ here, so the property change is never dropped as an equal
                // pair.
                firePropertyChange(PROPERTY_VALUE, oldValue, value);
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" action handle ">
    private Action getActionButton() {
        if (actionButton == null) {
            actionButton = new AbstractAction("Spectrum") {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    onButton();
                }
            };

        }
        return actionButton;
    }

    // setVisible blocks because the dialog is application-modal, so getResult is read only after
    // Ok, Cancel or a window close. A null result means cancel or close and leaves the value
    // unchanged.
    private void onButton() {
        // Built on first press, when the panel sits inside a window that can serve as owner, and
        // reused on later presses.
        if (dialog == null)
            dialog = new SpectrumProducerDialog(SwingUtilities.getWindowAncestor(this));

        // A null value leaves the dialog's panel showing whatever was edited last.
        dialog.setEditedSpectrumParameters(value);
        dialog.setVisible(true);
        final SpectrumParameters<?> newValue = dialog.getResult();
        if (newValue != null)
            setValue(newValue, true);
    }

    // The button follows its Action's enabled state, so disabling the action greys the button, and
    // the label is disabled alongside it.
    @Override
    public void setEnabled(boolean enabled) {
        getActionButton().setEnabled(enabled);
        getJLabel().setEnabled(enabled);
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" initialize ">
    private void initialize() {
        try {
            setName("GroupProducerButtonChooser");
            setLayout(new FlowLayout(FlowLayout.LEADING));
            add(getJButton());
            add(getJLabel());
        } catch (Throwable t) {
            handleException(t);
        }
    }

    @SuppressWarnings({"ThrowableResultOfMethodCallIgnored",})
    private void handleException(final Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" children ">
    private JButton getJButton() {
        if (jButton == null)
            jButton = new JButton(getActionButton());
        return jButton;
    }

    // Created on first use, which can be in setValue or in initialize, and starts with the
    // placeholder text.
    private JLabel getJLabel() {
        if (jLabel == null)
            jLabel = new JLabel(DEFAULT_LABEL);
        return jLabel;
    }

}
//</editor-fold>
