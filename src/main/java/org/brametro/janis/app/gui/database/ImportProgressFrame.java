/*
 * Shows the live progress of a database import that runs on a separate thread and reports to this
 * frame through ImportEvent callbacks. A half-second Swing timer polls the Import engine for bytes
 * read, bytes total and queue usage, and also shows memory use. Callers build the frame, hand it
 * the thread and engine with setImportEngine, then call start; in any other order the first timer
 * tick finds no engine and ends the import as a failure. An IMPORT_END event or a dead import
 * thread leads to endImport, which freezes the display, reports the result and, on success,
 * connects or reconnects the imported base. The Cancel button, window closing and dispose all go
 * through quit, which asks the engine to stop and disposes only once the import has ended.
 */
package org.brametro.janis.app.gui.database;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.Versions;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.tools.Import;
import org.brametro.janis.format.tools.ImportEvent;
import org.brametro.janis.format.tools.ImportListener;
import org.brametro.tools.BytesToolbox;
import org.brametro.tools.Frames;
import org.brametro.tools.JScrollLog;
import org.brametro.tools.StringToolbox;
import org.brametro.tools.TimeToolbox;

/**
 * Implements ImportListener so the engine can push events into onImportEvent; the counters and
 * current material kept in fields carry state from one event to the next.
 */
public class ImportProgressFrame extends JFrame implements ImportListener {

    private static final Logger logger = Logger.getLogger(ImportProgressFrame.class);

    /**
     * Passed to the JScrollLog constructor when the log area is first built.
     */
    private static final int MAX_LOG_LINES = 20000;

    /**
     * Thread running the import; onTimer treats it being null or no longer alive as a failed
     * import.
     */
    private Thread importThread = null;

    /**
     * Engine polled by the timer for byte and queue counts and told to stop by quit; set only
     * through setImportEngine.
     */
    private Import importEngine = null;

    /**
     * Right shift applied to byte counts so they fit the int range of JProgressBar; recomputed on
     * every updateProgression call and zero while bytesTotal fits an int.
     */
    private long progressionDivider = 0;

    /**
     * Stays -1 until the first timer tick that sees a positive byte count; updateParsingRate
     * measures elapsed time from that tick.
     */
    private long parsingStartTimeMillis = -1;

    /**
     * Counts of IMPORT_ERROR and IMPORT_WARNING events, shown by updateProblems and folded into
     * the final message by endImport.
     */
    private int nbErrors = 0;
    private int nbWarnings = 0;

    /**
     * Chart on which the material in progress is painted yellow and materials already left are
     * painted blue; see the NEW_MATERIAL case.
     */
    private ImportProgressMiniChart miniChart;

    /**
     * Material of the last NEW_MATERIAL event, so repeated events for it are skipped and it can be
     * repainted blue when the next one starts or the import ends.
     */
    private MaterialId currentMaterial = null;

    /**
     * Starts at 0 so the first material is shown at once; afterwards it limits updates of the
     * material field to one per 100 ms.
     */
    private long lastUpdateOfMaterialLabelTimestamp = 0;

    /**
     * Set by endImport for every result, including failure and interruption; from then on quit
     * disposes the frame instead of stopping the engine.
     */
    private boolean importAchieved = false;

    /**
     * Lets dispose actually release the window; set only by quit after the import has ended, and
     * until then every dispose call is turned into quit.
     */
    public boolean readyToQuit = false;

    private JButton jButtonCancelDone = null;

    private JPanel jDialogContentPane = null;

    private JPanel jPanelBottom = null;

    private JProgressBar jProgressBar = null;

    private JScrollLog jScrollLog;

    private JPanel jPanelTop = null;

    private JLabel jLabelCurrentFile = null;

    private JLabel jLabelCurrentPhase = null;

    private JLabel jLabelCurrentMaterial = null;

    private JPanel jPanelInfos = null;

    private JTextField jTextFieldCurrentFile = null;

    private JTextField jTextFieldCurrentMaterial = null;

    private JTextField jTextFieldCurrentPart = null;

    private JLabel jLabelCurrentPart = null;

    private JPanel jPanelInfosTop = null;

    private JLabel jLabelCurrentMem = null;

    private JTextField jTextFieldCurrentMem = null;

    private JLabel jLabelQueue = null;

    private JLabel jLabelParsingRate = null;

    /**
     * Shown only once the engine reports a positive queue capacity, and hidden again by endImport.
     */
    private JProgressBar jProgressBarQueue = null;

    private JTextField jTextFieldParsingRate = null;

    private JLabel jLabelCurrentProblems = null;

    private JTextField jTextFieldCurrentProblems = null;

    // --- Timer --------------------------------------------------------

    private Timer timer;

    /**
     * Routes each tick of the repeating timer to onTimer; Swing timer ticks run on the event
     * dispatch thread.
     */
    private class TimerHandler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            onTimer();
        }
    }

    /**
     * Single handler instance, attached to the timer when initialize creates it.
     */
    private final TimerHandler timerHandler = new TimerHandler();

    /**
     * Listens on the Cancel/Close button; events from any other source are ignored.
     */
    private class IvjEventHandler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == ImportProgressFrame.this.getJButtonCancelDone())
                onCancelDoneClicked();
        };
    }

    ;

    private final IvjEventHandler eventHandler = new IvjEventHandler();

    /**
     * Builds and shows the window and creates the timer but starts no polling; setImportEngine and
     * start must follow.
     */
    public ImportProgressFrame() {
        super();
        initialize();
    }

    /**
     * Single entry point to the log area used for warnings, errors, messages and the final result.
     */
    private void addMessageLine(String txt)
    {
        getJScrollLog().appendLines(txt);
    }

    /**
     * Any exception from quit is passed to JanisErrorHandler instead of escaping the button's
     * action handler.
     */
    private void onCancelDoneClicked() {
        try {
            quit();
        } catch (Throwable exc) {
            handleException(exc);
        }
    }

    /**
     * Overridden so that the DISPOSE_ON_CLOSE default and any outside dispose call go through quit
     * while the import is still running. Only after quit has set readyToQuit is the frame handed
     * to Frames.saveValues and then released.
     */
    @Override
    public void dispose() {
        if (readyToQuit) {
            Frames.saveValues(this);
            super.dispose();
        } else
            quit();
    }

    /**
     * Runs once the import is over, either from an IMPORT_END event or from onTimer when the
     * import thread has died. It builds the result message, freezes and clears the live display,
     * turns the button into Close and shows a modal result dialog. Only after that, and only on
     * success, does it make the updated base available in the connection pool.
     */
    private void endImport(ImportEvent.EndResult result) {

        // Set first so that from now on quit disposes the frame rather than calling stopImport.
        importAchieved = true;

        boolean loadUpdatedBase;
        String message;
        int joptionpaneType;

        switch (result.getImportResultCode()) {
            case ImportEvent.EndResult.IMPORT_RESULT_SUCCESS:
                loadUpdatedBase = true;
                StringBuilder sb = new StringBuilder("Import achieved");
                joptionpaneType = JOptionPane.INFORMATION_MESSAGE;
                // Errors or warnings turn a success into a warning dialog. With 0 errors and 3
                // warnings the warnings follow a line break and 'with'; with 2 errors and 3
                // warnings the errors take 'with' and the warnings follow 'and'.
                if (nbErrors > 0) {
                    sb.append("\n with ").append(StringToolbox.plural(nbErrors, "error", "s"));
                    joptionpaneType = JOptionPane.WARNING_MESSAGE;
                }
                if (nbWarnings > 0) {
                    sb.append(nbErrors == 0 ? "\n with " : "\n and ");
                    sb.append(StringToolbox.plural(nbWarnings, "warning", "s"));
                    joptionpaneType = JOptionPane.WARNING_MESSAGE;
                }
                message = sb.toString();
                break;
            case ImportEvent.EndResult.IMPORT_RESULT_FAILURE:
                loadUpdatedBase = false;
                message = "Import failed";
                joptionpaneType = JOptionPane.ERROR_MESSAGE;
                break;
            case ImportEvent.EndResult.IMPORT_RESULT_INTERRUPTED:
                loadUpdatedBase = false;
                message = "Import interrupted";
                joptionpaneType = JOptionPane.WARNING_MESSAGE;
                break;
            default:
                // Any other result code is treated as a programming error and thrown rather than
                // shown.
                throw new RuntimeException("Unexpected import result code : " + result.getImportResultCode());
        }

        // Stopped before the display is frozen so no later tick can overwrite the final state or
        // reach endImport again through the dead-thread check.
        timer.stop();

        getJProgressBarQueue().setVisible(false);

        getJLabelQueue().setVisible(false);

        // One last update so the bar reflects the final byte counts; the parsing rate is not
        // refreshed again.
        updateProgression();

        addMessageLine(message);

        getJLabelCurrentPhase().setText(message);

        getJTextFieldCurrentFile().setText("");

        getJTextFieldCurrentMaterial().setText("");

        getJTextFieldCurrentPart().setText("");

        getJTextFieldCurrentMem().setText("");

        // The same button now closes the frame: importAchieved is already true, so quit will
        // dispose.
        getJButtonCancelDone().setText("Close");
        getJButtonCancelDone().setEnabled(true);
        getJButtonCancelDone().requestFocus();

        // Drops the percentage that updateProgression may have just written into the title.
        setTitle(Versions.getAppName() + " - Import");

        // Modal, so connecting the base waits until the user dismisses the result.
        JOptionPane.showMessageDialog(this, message, "Import result", joptionpaneType);

        // Null for the failure result built by onTimer, in which case no connection is attempted.
        BaseId baseId = result.getUpdatedBaseId();

        // If import finished with success and the base is loadable, connects it
        if ((loadUpdatedBase)
            && (baseId != null)
            && (baseId.getBaseType().isLoadable())
            && (baseId.getLabel() != null)) {
            // Only a successful import of a loadable base that has a label gets here. A base the
            // pool already knows, in any state, is reopened; an unknown one is added. Connection
            // failures are shown in an error dialog rather than thrown, so the frame stays usable
            // and can still be closed.
            try {
                if (JanisConnectionsPool.getInstance().getConnectionsIds(JanisConnectionsPool.ANY_STATE).contains(baseId)) {
                    // a connected base is opened again, so that the imported data is read
                    if (JanisConnectionsPool.getState(baseId) == JanisConnectionsPool.STATE_CONNECTED) {
                        JanisConnectionsPool.disconnect(baseId);
                    }
                    JanisConnectionsPool.connect(baseId, true);
                } else {
                    JanisConnectionsPool.add(baseId, true, true);
                }
            } catch (JanisConnectionException e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), "Can't connect new base", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Return the JButtonCancelDone property value.
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonCancelDone() {
        // Created on first use and reused afterwards. As in the other getters with this pattern,
        // an exception during creation goes to handleException; if the constructor itself threw,
        // the field stays null and the next call tries again.
        if (jButtonCancelDone == null) {
            try {
                jButtonCancelDone = new JButton();
                jButtonCancelDone.setName("JButtonCancelDone");
                jButtonCancelDone.setText("Cancel");
                // The action listener is attached in initConnections, not here.
                jButtonCancelDone.setActionCommand("JButtonCancelDone");
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jButtonCancelDone;
    }

    /**
     * Return the JDialogContentPane property value.
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJDialogContentPane() {
        // The top panel holds the information fields and the mini chart; the bottom panel takes
        // the remaining height with the progress bar, log and button.
        if (jDialogContentPane == null) {
            try {
                jDialogContentPane = new JPanel();
                jDialogContentPane.setName("JDialogContentPane");
                jDialogContentPane.setLayout(new BorderLayout());
                // Calling the getter here does not recurse: the field is already assigned, so it
                // returns at once. The same holds for the self-calls in the other panel getters.
                getJDialogContentPane().add(getJPanelTop(), BorderLayout.NORTH);
                getJDialogContentPane().add(getJPanelBottom(), BorderLayout.CENTER);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jDialogContentPane;
    }

    /**
     * Return the JLabelCurrentFile property value.
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelCurrentFile() {
        if (jLabelCurrentFile == null) {
            try {
                jLabelCurrentFile = new JLabel();
                jLabelCurrentFile.setName("JLabelCurrentFile");
                jLabelCurrentFile.setText("File :");
                jLabelCurrentFile.setHorizontalAlignment(SwingConstants.RIGHT);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jLabelCurrentFile;
    }

    /**
     * Return the JLabelCurrentPhase property value.
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelCurrentPhase() {
        if (jLabelCurrentPhase == null) {
            try {
                jLabelCurrentPhase = new JLabel();
                jLabelCurrentPhase.setName("JLabelCurrentInfos");
                jLabelCurrentPhase.setText("Current phase");
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jLabelCurrentPhase;
    }

    /**
     * Return the JLabelCurrentMaterial property value.
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelCurrentMaterial() {
        if (jLabelCurrentMaterial == null) {
            try {
                jLabelCurrentMaterial = new JLabel();
                jLabelCurrentMaterial.setName("JLabelCurrentMaterial");
                jLabelCurrentMaterial.setText("Material :");
                jLabelCurrentMaterial.setHorizontalAlignment(SwingConstants.RIGHT);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jLabelCurrentMaterial;
    }

    /**
     * Return the JLabelCurrentWarningsErrors property value.
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelCurrentProblems() {
        if (jLabelCurrentProblems == null) {
            try {
                jLabelCurrentProblems = new JLabel();
                jLabelCurrentProblems.setName("JLabelCurrentWarningsErrors");
                jLabelCurrentProblems.setText("Problems :");
                jLabelCurrentProblems.setHorizontalAlignment(SwingConstants.RIGHT);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jLabelCurrentProblems;
    }

    /**
     * Return the JLabelCurrentMem property value.
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelCurrentMem() {
        if (jLabelCurrentMem == null) {
            try {
                jLabelCurrentMem = new JLabel();
                jLabelCurrentMem.setName("JLabelCurrentMem");
                jLabelCurrentMem.setText("Memory :");
                jLabelCurrentMem.setHorizontalAlignment(SwingConstants.RIGHT);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jLabelCurrentMem;
    }

    /**
     * Return the JLabelCurrentPart property value.
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelCurrentPart() {
        if (jLabelCurrentPart == null) {
            try {
                jLabelCurrentPart = new JLabel();
                jLabelCurrentPart.setName("JLabelCurrentPart");
                jLabelCurrentPart.setText("Part :");
                jLabelCurrentPart.setHorizontalAlignment(SwingConstants.RIGHT);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jLabelCurrentPart;
    }

    /**
     * Return the JLabelParsingRate property value.
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelParsingRate() {
        if (jLabelParsingRate == null) {
            try {
                jLabelParsingRate = new JLabel();
                jLabelParsingRate.setName("JLabelParsingRate");
                jLabelParsingRate.setText("Rate :");
                jLabelParsingRate.setHorizontalAlignment(SwingConstants.RIGHT);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jLabelParsingRate;
    }

    /**
     * Return the JLabelQueue property value.
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelQueue() {
        if (jLabelQueue == null) {
            try {
                jLabelQueue = new JLabel();
                jLabelQueue.setName("JLabelQueue");
                jLabelQueue.setText("queue : ");
                // Hidden until onTimer sees a queue capacity above zero.
                jLabelQueue.setVisible(false);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jLabelQueue;
    }

    /**
     * Return the JPanelBottom property value.
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelBottom() {
        // Row 0 holds the progress bar across two columns. Row 1 holds the log, the only cell with
        // vertical weight, so it absorbs any change in frame height. Row 2 holds the Cancel/Close
        // button, which is not stretched.
        if (jPanelBottom == null) {
            try {
                jPanelBottom = new JPanel();
                jPanelBottom.setName("JPanelBottom");
                jPanelBottom.setLayout(new GridBagLayout());
                GridBagConstraints gbc;
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.gridwidth = 2;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelBottom().add(getJProgressBar(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 1;
                gbc.gridy = 1;
                gbc.fill = GridBagConstraints.BOTH;
                gbc.gridwidth = 2;
                gbc.weightx = 1.0;
                gbc.weighty = 1.0;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelBottom().add(getJScrollLog(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 2;
                gbc.insets = new Insets(4, 4, 4, 4);
                gbc.gridwidth = 2;
                getJPanelBottom().add(getJButtonCancelDone(), gbc);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jPanelBottom;
    }

    /**
     * Builds the chart once, with an etched border around a 5-pixel inner margin.
     */
    private ImportProgressMiniChart getMiniChart() {
        if (miniChart == null) {
            try {
                miniChart = new ImportProgressMiniChart();
                miniChart.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));
                miniChart.setName("ImportProgressMiniChart");
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return miniChart;
    }

    /**
     * Return the JPanelInfos property value.
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelInfos() {
        // Preferred, minimum and maximum sizes are all 150 by 100. Placed in the centre of the top
        // panel's BorderLayout, it still receives whatever width the mini chart leaves.
        if (jPanelInfos == null) {
            try {
                jPanelInfos = new JPanel();
                jPanelInfos.setName("JPanelInfos");
                jPanelInfos.setPreferredSize(new Dimension(150, 100));
                jPanelInfos.setLayout(new BorderLayout());
                jPanelInfos.setMinimumSize(new Dimension(150, 100));
                jPanelInfos.setMaximumSize(new Dimension(150, 100));
                getJPanelInfos().add(getJPanelInfosTop(), BorderLayout.NORTH);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jPanelInfos;
    }

    /**
     * Return the JPanelInfosTop property value.
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelInfosTop() {
        // Two-column grid. Row 0 is the phase label across both columns. Rows 1 to 7 each pair a
        // label with a read-only field that stretches horizontally, in this order: file, material,
        // part, rate, memory, problems and queue.
        if (jPanelInfosTop == null) {
            try {
                jPanelInfosTop = new JPanel();
                jPanelInfosTop.setName("JPanelInfosTop");
                jPanelInfosTop.setLayout(new GridBagLayout());
                GridBagConstraints gbc;

                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 1;
                gbc.anchor = GridBagConstraints.EAST;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelInfosTop().add(getJLabelCurrentFile(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 2;
                gbc.anchor = GridBagConstraints.EAST;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelInfosTop().add(getJLabelCurrentMaterial(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 3;
                gbc.anchor = GridBagConstraints.EAST;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelInfosTop().add(getJLabelCurrentPart(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 4;
                gbc.anchor = GridBagConstraints.EAST;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelInfosTop().add(getJLabelParsingRate(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 1;
                gbc.gridy = 1;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelInfosTop().add(getJTextFieldCurrentFile(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 1;
                gbc.gridy = 2;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelInfosTop().add(getJTextFieldCurrentMaterial(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 1;
                gbc.gridy = 3;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelInfosTop().add(getJTextFieldCurrentPart(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 1;
                gbc.gridy = 4;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelInfosTop().add(getJTextFieldParsingRate(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.gridwidth = 2;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelInfosTop().add(getJLabelCurrentPhase(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 5;
                gbc.anchor = GridBagConstraints.EAST;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelInfosTop().add(getJLabelCurrentMem(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 1;
                gbc.gridy = 5;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelInfosTop().add(getJTextFieldCurrentMem(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 6;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelInfosTop().add(getJLabelCurrentProblems(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 1;
                gbc.gridy = 6;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelInfosTop().add(getJTextFieldCurrentProblems(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 7;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelInfosTop().add(getJLabelQueue(), gbc);
                gbc = new GridBagConstraints();
                gbc.gridx = 1;
                gbc.gridy = 7;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0;
                gbc.insets = new Insets(4, 4, 4, 4);
                getJPanelInfosTop().add(getJProgressBarQueue(), gbc);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jPanelInfosTop;
    }

    /**
     * Return the JPanelTop property value.
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelTop() {
        // The mini chart sits on the east edge at its own preferred width, and the information
        // panel fills the rest.
        if (jPanelTop == null) {
            try {
                jPanelTop = new JPanel(new BorderLayout());
                jPanelTop.setName("JPanelTop");
                getJPanelTop().add(getMiniChart(), BorderLayout.EAST);
                getJPanelTop().add(getJPanelInfos(), BorderLayout.CENTER);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jPanelTop;
    }

    /**
     * Return the JProgressBar property value.
     *
     * @return javax.swing.JProgressBar
     */
    private JProgressBar getJProgressBar() {
        // Starts indeterminate with no text; updateProgression switches it to a determinate bar
        // with a percentage once the engine reports a total size.
        if (jProgressBar == null) {
            try {
                jProgressBar = new JProgressBar();
                jProgressBar.setName("JProgressBar");
                jProgressBar.setStringPainted(false);
                jProgressBar.setIndeterminate(true);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jProgressBar;
    }

    /**
     * Return the JProgressBarQueue property value.
     *
     * @return javax.swing.JProgressBar
     */
    private JProgressBar getJProgressBarQueue() {
        // Paints its own percentage text; its range is reset from the engine's queue capacity on
        // each timer tick.
        if (jProgressBarQueue == null) {
            try {
                jProgressBarQueue = new JProgressBar();
                jProgressBarQueue.setName("JProgressBarQueue");
                jProgressBarQueue.setStringPainted(true);
                jProgressBarQueue.setVisible(false);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jProgressBarQueue;
    }

    /**
     * Return the log area.
     *
     * @return org.brametro.tools.JScrollLog
     */
    private JScrollLog getJScrollLog() {
        // Unlike the other getters, there is no try/catch here, so a failure propagates to the
        // caller.
        if (jScrollLog == null) {
            jScrollLog = new JScrollLog(MAX_LOG_LINES);
        }
        ;
        return jScrollLog;
    }

    /**
     * Return the JTextFieldCurrentFile property value.
     *
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldCurrentFile() {
        // Read-only; cleared on END_FILE and again when the import ends.
        if (jTextFieldCurrentFile == null) {
            try {
                jTextFieldCurrentFile = new JTextField();
                jTextFieldCurrentFile.setName("JTextFieldCurrentFile");
                jTextFieldCurrentFile.setText("");
                jTextFieldCurrentFile.setEditable(false);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jTextFieldCurrentFile;
    }

    /**
     * Return the JTextFieldCurrentMaterial property value.
     *
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldCurrentMaterial() {
        if (jTextFieldCurrentMaterial == null) {
            try {
                jTextFieldCurrentMaterial = new JTextField();
                jTextFieldCurrentMaterial.setName("JTextFieldCurrentMaterial");
                jTextFieldCurrentMaterial.setText("");
                jTextFieldCurrentMaterial.setEditable(false);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jTextFieldCurrentMaterial;
    }

    /**
     * Return the JTextFieldCurrentMem property value.
     *
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldCurrentMem() {
        // Filled on every tick from BytesToolbox.getMemoryString and cleared by endImport.
        if (jTextFieldCurrentMem == null) {
            try {
                jTextFieldCurrentMem = new JTextField();
                jTextFieldCurrentMem.setName("JTextFieldCurrentMem");
                jTextFieldCurrentMem.setEditable(false);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jTextFieldCurrentMem;
    }

    /**
     * Return the JTextFieldCurrentWarningsErrors property value.
     *
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldCurrentProblems() {
        // Text comes from updateProblems and is not cleared by endImport, so the totals stay
        // visible after the import ends.
        if (jTextFieldCurrentProblems == null) {
            try {
                jTextFieldCurrentProblems = new JTextField();
                jTextFieldCurrentProblems.setName("JTextFieldCurrentWarningsErrors");
                jTextFieldCurrentProblems.setEditable(false);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jTextFieldCurrentProblems;
    }

    /**
     * Return the JTextFieldCurrentPart property value.
     *
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldCurrentPart() {
        if (jTextFieldCurrentPart == null) {
            try {
                jTextFieldCurrentPart = new JTextField();
                jTextFieldCurrentPart.setName("JTextFieldCurrentPart");
                jTextFieldCurrentPart.setText("");
                jTextFieldCurrentPart.setEditable(false);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jTextFieldCurrentPart;
    }

    /**
     * Return the JTextFieldParsingRate property value.
     *
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldParsingRate() {
        if (jTextFieldParsingRate == null) {
            try {
                jTextFieldParsingRate = new JTextField();
                jTextFieldParsingRate.setName("JTextFieldParsingRate");
                jTextFieldParsingRate.setText("");
                jTextFieldParsingRate.setEditable(false);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        ;
        return jTextFieldParsingRate;
    }

    /**
     * Called whenever the part throws an exception.
     *
     * @param exception java.lang.Throwable
     */
    private void handleException(Throwable exception) {
        // Every construction failure in the getters and every failure of the button action ends up
        // here.
        JanisErrorHandler.catchError(exception);
    }

    /**
     * Initializes connections
     */
    private void initConnections() {
        // Only the button is wired here; the timer gets its handler when initialize creates it.
        getJButtonCancelDone().addActionListener(eventHandler);
    }

    /**
     * Initialize the class.
     */
    private void initialize() {
        // Builds the whole component tree through the lazy getters, so the fields used directly by
        // onImportEvent exist once this returns normally.
        try {
            setName("ImportProgressFrame");
            // Closing the window therefore calls dispose, which this class turns into quit until
            // the import has ended.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setSize(656, 487);
            setTitle(Versions.getAppName() + " - Import");
            setContentPane(getJDialogContentPane());
            initConnections();
            Frames.initializeJFrame(ImportProgressFrame.class, this, "/images/nea_32x32x32.png");
            // The frame is already visible here; start calls setVisible again and begins the
            // polling.
            setVisible(true);
            repaint();
            // Ticks every 500 ms and keeps repeating until endImport or quit stops it; it is not
            // started here.
            timer = new Timer(500, timerHandler);
            timer.setRepeats(true);
        } catch (Throwable exc) {
            handleException(exc);
        }
        ;
    }

    /**
     * Called by the import engine for each event; the switch updates the matching display element,
     * and event types not listed are ignored.
     */
    @Override
    public void onImportEvent(ImportEvent e) {
        switch (e.getType()) {
            case ImportEvent.BEGIN_PHASE:
                getJLabelCurrentPhase().setText(e.getString());
                break;

            case ImportEvent.END_PHASE:
                getJLabelCurrentPhase().setText("");
                break;

            case ImportEvent.BEGIN_FILE:
                getJTextFieldCurrentFile().setText(e.getString());
                break;

            case ImportEvent.END_FILE:
                // Uses the field directly because initialize has already built it; the same holds
                // for the material and part fields below.
                jTextFieldCurrentFile.setText("");
                break;

            case ImportEvent.NEW_MATERIAL:
                // Repeated events for the current material do nothing. The event's material id
                // must be non-null, since equals is called on it.
                if (!e.getMaterialId().equals(currentMaterial)) {

                    long currentTimestamp = System.currentTimeMillis();
                    long delta = currentTimestamp - lastUpdateOfMaterialLabelTimestamp;
                    // Throttles the text field to one update per 100 ms. For example, with the
                    // last update at 0 ms, a material at 40 ms is not shown but one at 130 ms is.
                    // A negative delta, after the system clock moves back, also forces an update.
                    // The chart and currentMaterial are updated either way.
                    if ((delta > 100) || (delta < 0)) {
                        jTextFieldCurrentMaterial.setText(e.getMaterialId().toString());
                        lastUpdateOfMaterialLabelTimestamp = currentTimestamp;
                    }

                    // The material being left is repainted blue before the new one is marked
                    // yellow, so the chart marks only the material in progress.
                    if (currentMaterial != null)
                        getMiniChart().paintMaterial(currentMaterial, Color.BLUE);

                    currentMaterial = e.getMaterialId();

                    getMiniChart().paintMaterial(currentMaterial, Color.YELLOW);

                }
                break;

            case ImportEvent.NEW_MATERIAL_ZA_UNKOWN:
                // Shows a placeholder for a material with no known identity; currentMaterial and
                // the chart are left unchanged.
                jTextFieldCurrentMaterial.setText("  -  -  ");
                if (!isEnabled())
                    setEnabled(true);
                break;

            case ImportEvent.END_MATERIAL:
                // currentMaterial is kept after END_MATERIAL. A following NEW_MATERIAL for the
                // same material is therefore skipped, so its text stays empty and it stays blue on
                // the chart.
                jTextFieldCurrentMaterial.setText("");
                if (currentMaterial != null)
                    getMiniChart().paintMaterial(currentMaterial, Color.BLUE);
                break;

            case ImportEvent.NEW_PART:
                jTextFieldCurrentPart.setText(e.getString());
                break;

            case ImportEvent.IMPORT_WARNING:
                // Counted before the field is refreshed so that updateProblems shows the new
                // total.
                nbWarnings++;
                updateProblems();
                addMessageLine(e.getString());
                break;

            case ImportEvent.IMPORT_ERROR:
                nbErrors++;
                updateProblems();
                addMessageLine(e.getString());
                break;

            case ImportEvent.IMPORT_MESSAGE:
                addMessageLine(e.getString());
                break;

            case ImportEvent.IMPORT_END:
                // Leaves the last material blue before endImport freezes the display.
                if (currentMaterial != null)
                    getMiniChart().paintMaterial(currentMaterial, Color.BLUE);
                endImport(e.getEndResult());
                break;
        }
    }

    /**
     * Update the parsing rate information.
     */
    private void updateParsingRate() {

        // With no engine yet, the rate stays empty.
        if (importEngine == null) {
            getJTextFieldParsingRate().setText("");
            return;
        }

        long bytesRead = importEngine.getBytesRead();
        long bytesTotal = importEngine.getBytesTotal();

        // Three stages: '...' while nothing has been read, then '..' on the first tick with data,
        // which records the start time, then a rate. The rate divides all bytes read, including
        // those read before that first tick, by the seconds elapsed since it.
        if (bytesRead <= 0) {
            getJTextFieldParsingRate().setText("...");
        } else if (parsingStartTimeMillis < 0) {
            parsingStartTimeMillis = System.currentTimeMillis();
            getJTextFieldParsingRate().setText("..");
        } else {
            // Blank once every byte has been read.
            if (bytesRead == bytesTotal) {
                getJTextFieldParsingRate().setText("");
            } else {
                long time = System.currentTimeMillis();
                long timeElapsedMillis = (time - parsingStartTimeMillis);
                String strRate = "";
                // Example: 20,971,520 bytes after 40,000 ms gives 524,288 bytes per second, shown
                // as 512 kb/sec. With 41,943,040 bytes in total, the remaining 20,971,520 bytes
                // take 40 s, which is 40,000 ms.
                double rate = ((double) bytesRead) / ((double) timeElapsedMillis / 1000d);
                double fRate = rate / 1024d;
                strRate = ((int) fRate) + " kb/sec";

                long bytesRemaining = bytesTotal - bytesRead;

                double timeLeftSeconds = (bytesRemaining / rate);
                long timeLeftMillis = ((int) timeLeftSeconds) * 1000L;

                String strTimeLeft = "";

                // The estimate appears only after 30 s of parsing and while more than 30 s remain;
                // in the example above both conditions hold, so the time left is appended.
                if ((timeElapsedMillis > 30000) && (timeLeftMillis > 30000)) {
                    strTimeLeft = "  (time left " + TimeToolbox.formatTime(timeLeftMillis, false) + ")";
                }
                getJTextFieldParsingRate().setText(strRate + strTimeLeft);
            }
        }
    }

    /**
     * Drives the main bar and the title percentage from the engine's byte counts; with no engine,
     * or no known total, the bar is indeterminate.
     */
    private void updateProgression() {
        if (importEngine == null) {
            getJProgressBar().setIndeterminate(true);
            getJProgressBar().setStringPainted(false);
            getJProgressBar().setEnabled(false);
            setTitle(Versions.getAppName() + " - Import");
        } else {
            long bytesTotal = importEngine.getBytesTotal();
            // A total of zero or less means the size is not known, so the else branch keeps the
            // bar indeterminate.
            if (bytesTotal > 0) {
                long bytesRead = importEngine.getBytesRead();

                progressionDivider = 0;
                // JProgressBar works in ints, so both counts are shifted right until the total
                // fits. For 5,000,000,000 bytes, a shift of 1 still gives 2,500,000,000, above
                // Integer.MAX_VALUE, but a shift of 2 gives 1,250,000,000. The divider is then 2
                // and the bar runs up to 1,250,000,000.
                while ((bytesTotal >> (int) progressionDivider) > Integer.MAX_VALUE) {
                    progressionDivider++;
                }
                if (progressionDivider > 0)
                    logger.debug("progressionDivider=" + progressionDivider);

                int value = (int) (bytesRead >> (int) progressionDivider);

                // The percentage uses the unshifted counts; 1,250,000,000 read of 5,000,000,000
                // gives 25, and fractions are truncated rather than rounded.
                double percentDouble = (((double) bytesRead) / ((double) bytesTotal) * (double) 100);
                int percent = (int) percentDouble;

                getJProgressBar().setEnabled(true);
                getJProgressBar().setIndeterminate(false);
                getJProgressBar().setStringPainted(true);
                getJProgressBar().setMaximum((int) (bytesTotal >> (int) progressionDivider));
                getJProgressBar().setValue(value);
                setTitle(Versions.getAppName() + " - Import (" + percent + "%)");
            } else {
                getJProgressBar().setEnabled(true);
                getJProgressBar().setIndeterminate(true);
                getJProgressBar().setStringPainted(false);
                setTitle(Versions.getAppName() + " - Import");
            }
        }
    }

    /**
     * One error and three warnings give '1 error, 3 warnings'; with no problems the field becomes
     * empty.
     */
    private void updateProblems() {
        StringBuilder sb = new StringBuilder();
        if (nbErrors > 0) {
            sb.append(nbErrors);
            sb.append(" error");
            sb.append(nbErrors > 1 ? "s" : "");
        }
        if (nbWarnings > 0) {
            if (nbErrors > 0)
                sb.append(", ");
            sb.append(nbWarnings);
            sb.append(" warning");
            sb.append(nbWarnings > 1 ? "s" : "");
        }
        getJTextFieldCurrentProblems().setText(sb.toString());
    }

    /**
     * Called each time the timer expires:
     * updates the free and used memory indicators and updates the progression info.
     */
    private void onTimer() {
        // A missing engine or thread, or a thread that has finished while the timer is still
        // running, is reported as a failure with no updated base.
        if ((importEngine == null) || (importThread == null) || (!importThread.isAlive())) {
            endImport(new ImportEvent.EndResult(ImportEvent.EndResult.IMPORT_RESULT_FAILURE, (BaseId) null));
            return;
        }
        String s = BytesToolbox.getMemoryString();
        getJTextFieldCurrentMem().setText(s);
        updateParsingRate();
        updateProgression();
        // Once shown, the queue bar stays visible on later ticks even if the capacity drops to
        // zero; only endImport hides it.
        if (importEngine != null) {
            int queueCapacity = importEngine.getQueueCapacity();
            if (queueCapacity > 0) {
                int queueUsed = importEngine.getQueueUsed();
                getJProgressBarQueue().setMinimum(0);
                getJProgressBarQueue().setMaximum(queueCapacity);
                getJProgressBarQueue().setValue(queueUsed);
                getJProgressBarQueue().setVisible(true);
                getJLabelQueue().setVisible(true);
            }
        }
    }

    /**
     * Aborts the import process and exit.
     */
    private void quit() {
        // The timer is stopped in both branches. While the import runs, the engine is only asked
        // to stop and the frame stays open; with no polling left, it reaches endImport only
        // through the engine's IMPORT_END event. After the import has ended, the flag lets dispose
        // release the frame.
        timer.stop();
        if (!importAchieved) {
            importEngine.stopImport();
        } else {
            readyToQuit = true;
            dispose();
        }
    }

    /**
     * Must be called before start; onTimer and quit read both values, and nothing else in the
     * frame sets them.
     */
    public void setImportEngine(Thread importThread, Import importEngine) {
        this.importThread = importThread;
        this.importEngine = importEngine;
    }

    public void start() {
        // Closing the window reaches quit through this listener and also through dispose under
        // DISPOSE_ON_CLOSE.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                quit();
            }
        });

        setVisible(true);

        timer.start();
    }

}
