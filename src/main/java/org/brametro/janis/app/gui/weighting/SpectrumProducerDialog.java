package org.brametro.janis.app.gui.weighting;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.format.endf.data.weighting.BadSpectrumException;
import org.brametro.janis.format.endf.data.weighting.SpectrumParameters;
import org.brametro.tools.WindowToolbox;

/**
 * Modal editor that returns a SpectrumParameters through getResult, or null when the user cancels,
 * closes the window or the spectrum is rejected.
 */
@SuppressWarnings({"JavaDoc", "CallToThreadDumpStack", "UseOfSystemOutOrSystemErr",})
public class SpectrumProducerDialog extends JDialog {

    //<editor-fold defaultstate="collapsed" desc=" variables ">
    private SpectrumProducerPanel spectrumProducerPanel;
    private JPanel jPanelActions;
    private JButton jButtonOk;
    private JButton jButtonCancel;
    private Action actionOk;
    private Action actionCancel;
    private SpectrumParameters<?> result;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Constructor ">
    public SpectrumProducerDialog(final Window owner) {
        super(owner, "Spectrum", Dialog.ModalityType.APPLICATION_MODAL);
        initialize();
        // Reset after initialize so a reused dialog starts with no result until Ok succeeds.
        result = null;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Setter ">
    public void setEditedSpectrumParameters(final SpectrumParameters<?> spectrumParameters) {
        // A null input leaves the panel as it was, showing whatever type and values were last
        // edited rather than clearing them. The result of an earlier Ok is cleared.
        result = null;
        if (spectrumParameters == null)
            return;

        getSpectrumProducerPanel().setEditedSpectrumParameters(spectrumParameters);
    }

    public SpectrumParameters<?> getResult() {
        return result;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" actions handle ">
    private Action getActionOk() {
        if (actionOk == null)
            actionOk = new AbstractAction("  Ok  ") {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    onOk();
                }
            };
        return actionOk;
    }

    private Action getActionCancel() {
        if (actionCancel == null)
            actionCancel = new AbstractAction("Cancel") {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    onCancel();
                }
            };
        return actionCancel;
    }


    // The dialog stays open on BadSpectrumException so the user can correct the input; dispose is
    // reached only when createSpectrum succeeds. Other throwables go to the error handler and also
    // keep the dialog open.
    private void onOk() {
        try {
            final SpectrumProducer<?> sp = getSpectrumProducerPanel().getSelectedSpectrumProducer();
            result = sp.createSpectrum();
            dispose();

        } catch (BadSpectrumException e) {
            result = null;
            JOptionPane.showMessageDialog(this, e.getMessage(), "Bad spectrum definition", JOptionPane.ERROR_MESSAGE);
        } catch (Throwable t) {
            handleException(t);
        }
    }

    private void onCancel() {
        result = null;
        dispose();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" initialize ">
    private void initialize() {
        try {
            setName("SpectrumProducerDialog");
            // Closing through the window frame disposes without touching result, which
            // setEditedSpectrumParameters cleared.
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setResizable(false);
            setSize(470, 300);
            setLayout(new BorderLayout());
            add(getSpectrumProducerPanel(), BorderLayout.CENTER);
            add(getJPanelActions(), BorderLayout.SOUTH);

            WindowToolbox.addESCHandler(this);
            // Centers on the owner only when one is given; a null owner window keeps the default
            // location.
            if (getParent() != null)
                setLocationRelativeTo(getParent());
        } catch (Throwable t) {
            handleException(t);
        }
    }

    @SuppressWarnings({"ThrowableResultOfMethodCallIgnored",})
    private void handleException(final Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" children handle ">
    private SpectrumProducerPanel getSpectrumProducerPanel() {
        if (spectrumProducerPanel == null) {
            spectrumProducerPanel = new SpectrumProducerPanel();
        }
        return spectrumProducerPanel;
    }

    private JPanel getJPanelActions() {
        if (jPanelActions == null) {
            jPanelActions = new JPanel(new FlowLayout(FlowLayout.CENTER));
            jPanelActions.add(getJButtonOk());
            jPanelActions.add(getJButtonCancel());
        }
        return jPanelActions;
    }

    private JButton getJButtonOk() {
        if (jButtonOk == null) {
            jButtonOk = new JButton(getActionOk());
        }
        return jButtonOk;
    }

    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            jButtonCancel = new JButton(getActionCancel());
        }
        return jButtonCancel;
    }
//</editor-fold>

}
