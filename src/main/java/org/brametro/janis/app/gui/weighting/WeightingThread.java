package org.brametro.janis.app.gui.weighting;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.brametro.bugreport.Trace;
import org.brametro.janis.app.gui.connection.ConnectionExceptionDialog;
import org.brametro.janis.app.gui.renderer.RendererSelectionComponent;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.Variable;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.endf.data.weighting.GroupSet;
import org.brametro.janis.format.endf.data.weighting.SpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.Weighting;
import org.brametro.janis.format.endf.data.weighting.WeightingDataNode;
import org.brametro.janis.format.endf.data.weighting.WeightingParameters;

/**
 * Weights the selected data functions one after the other, out of the event thread.
 * <p>
 * Each result (a {@link WeightingDataNode} holding the weighted data) is added to the
 * read-write connections just beneath the data it was computed from, then shown in the
 * selection component of the data window. The progress monitor follows the groups of the data
 * being weighted (its note tells which data); when the user cancels it, the weighting stops.
 * </p>
 */
public class WeightingThread extends Thread {

    private static final Logger logger = Logger.getLogger(WeightingThread.class);

    private final JanisReadWriteConnections rwConnections;

    private final RendererSelectionComponent selectionComponent;

    private final ProgressMonitor progressMonitor;

    private final Component owner;

    /**
     * The iteration order of this map is the order in which the data are weighted.
     */
    private final Map<AbsoluteRefs, DataFunction> dataFunctions;

    private final SpectrumParameters<?> spectrumParams;

    private final GroupSet groupSet;

    private final double precision;

    /**
     * @param rwConnections connections where the results are added
     * @param selectionComponent component where the results are shown
     * @param progressMonitor monitor updated while the data are weighted (may be null)
     * @param owner parent of the error messages
     * @param dataFunctions the data to weight, by their refs
     * @param spectrumParams the weighting spectrum
     * @param groupSet the groups
     * @param precision relative precision of the integrals
     */
    public WeightingThread(JanisReadWriteConnections rwConnections, RendererSelectionComponent selectionComponent,
            ProgressMonitor progressMonitor, Component owner, Map<AbsoluteRefs, DataFunction> dataFunctions,
            SpectrumParameters<?> spectrumParams, GroupSet groupSet, double precision) {
        super("Weighting");
        this.rwConnections = rwConnections;
        this.selectionComponent = selectionComponent;
        this.progressMonitor = progressMonitor;
        this.owner = owner;
        this.dataFunctions = dataFunctions;
        this.spectrumParams = spectrumParams;
        this.groupSet = groupSet;
        this.precision = precision;
        // As a daemon the thread does not keep the application alive; a weighting still running at
        // exit is dropped.
        setDaemon(true);
    }

    /**
     * The label of the results: the spectrum and the group set names.
     */
    private String buildLabel() {
        return spectrumParams.buildName() + " / " + groupSet.getName();
    }

    @Override
    public void run() {
        // The count is taken once, before the loop, for the progress notes.
        final int count = dataFunctions.size();
        final List<String> errors = new ArrayList<String>();
        final String label = buildLabel();
        int done = 0;

        for (Map.Entry<AbsoluteRefs, DataFunction> entry : dataFunctions.entrySet()) {
            // Cancel and interruption are checked here only between data; this check does not stop
            // the data in progress.
            if (isCanceled()) {
                Trace.user.info("  weighting canceled after " + done + " of " + count + " data");
                break;
            }
            final AbsoluteRefs dataRefs = entry.getKey();
            // done is the number already handled, so with three data the first note reads
            // "Weighting 1/3 : ...".
            updateNote(done, count, dataRefs.toShortString());
            try {
                // New parameters are built for each data, with E as both variables.
                WeightingParameters weightingParams = new WeightingParameters(spectrumParams, groupSet, Variable.E,
                        Variable.E, precision);
                WeightingDataNode wdn = Weighting.weigth(entry.getValue(), weightingParams, label, progressMonitor);
                addResult(dataRefs, wdn);
            }
            catch (InterruptedException e) {
                Trace.user.info("  weighting interrupted on " + dataRefs.toShortString());
                break;
            }
            catch (final JanisConnectionException e) {
                logger.error("Weighting of " + dataRefs, e);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ConnectionExceptionDialog.showConnectionException(owner, e, "Weighting");
                    }
                });
            }
            catch (Exception e) {
                logger.error("Weighting of " + dataRefs, e);
                errors.add(dataRefs.toShortString() + " : " + e.getMessage());
            }
            // done counts failed data too, so the notes keep moving.
            done++;
        }

        // The monitor is closed in every case, after cancel or interruption as well, before the
        // errors are shown.
        closeProgress();
        if (!errors.isEmpty()) {
            showErrors(errors);
        }
    }

    /**
     * Puts the weighting node beneath the weighted data and shows it.
     */
    private void addResult(AbsoluteRefs dataRefs, WeightingDataNode wdn) throws JanisConnectionException {
        // The result refs are the data refs extended by the id of the weighting node.
        final AbsoluteRefs weightingRefs = new AbsoluteRefs(dataRefs, wdn.getDataId());
        // A node already present is not added again, but it is still shown in the selection below.
        if (rwConnections.isJanisNodePresent(weightingRefs)) {
            Trace.user.info("  node " + weightingRefs.toShortString() + " already present");
        }
        else {
            rwConnections.addAndExploreJanisNode(weightingRefs, wdn);
        }
        selectionComponent.addAndExploreRefs(weightingRefs);
    }

    private boolean isCanceled() {
        // isInterrupted does not clear the flag, so it stays set for later checks.
        return isInterrupted() || (progressMonitor != null && progressMonitor.isCanceled());
    }

    /**
     * Tells which data is weighted; the progress itself follows its groups.
     */
    private void updateNote(final int done, final int count, final String note) {
        if (progressMonitor == null) {
            return;
        }
        // Swing components are touched only on the event thread; done and count are final, so the
        // Runnable gets the values of this call.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressMonitor.setNote("Weighting " + (done + 1) + "/" + count + " : " + note);
            }
        });
    }

    private void closeProgress() {
        if (progressMonitor == null) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressMonitor.close();
            }
        });
    }

    private void showErrors(List<String> errors) {
        // Each failure gets a line of its own, as "    refs : message".
        final StringBuilder sb = new StringBuilder("The weighting failed for:\n");
        for (String error : errors) {
            sb.append("    ").append(error).append('\n');
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(owner, sb.toString(), "Weighting", JOptionPane.ERROR_MESSAGE);
            }
        });
    }
}
