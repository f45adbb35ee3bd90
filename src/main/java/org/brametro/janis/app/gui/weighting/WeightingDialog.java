/*
 * Collects the inputs of a cross-section weighting and starts it in a background thread. The
 * caller must call setReadWriteConnections and setSelectionComponent before OK is pressed; the
 * second copies only the weightable nodes into the dialog's own selection tree. setSelectedRefs
 * can then pre-tick some of those nodes. Pressing OK runs performWeighting, which loads the ticked
 * nodes from the database, builds a group set and a spectrum from the Group and Spectrum tabs,
 * checks their energy ranges with checkRanges, saves the chosen producer indexes and hands
 * everything to a WeightingThread with a progress monitor. Each widget is built lazily by its own
 * getter and then cached in a field.
 */
package org.brametro.janis.app.gui.weighting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ProgressMonitor;
import javax.swing.ScrollPaneConstants;

import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.app.gui.connection.ConnectionExceptionDialog;
import org.brametro.janis.app.gui.renderer.RendererSelectionComponent;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.janis.data.calculus.MissingOperandException;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.Refs;
import org.brametro.janis.format.endf.data.weighting.BadGroupException;
import org.brametro.janis.format.endf.data.weighting.BadSpectrumException;
import org.brametro.janis.format.endf.data.weighting.GroupSet;
import org.brametro.janis.format.endf.data.weighting.SpectrumParameters;
import org.brametro.janis.view.ProducerBits;
import org.brametro.math.DoubleRange;
import org.brametro.tools.Frames;
import org.brametro.tools.WindowToolbox;

/**
 * Being a JFrame, showing it does not block the caller, so the launchers in WeightingMenuItem
 * configure it fully before calling setVisible(true).
 */
public class WeightingDialog
    extends JFrame
{
    /**
     * Widget fields stay null until their lazy getter first runs, so code reads them through the
     * getters, never directly.
     */
    private JPanel jFrameContentPane = null;
    private JTabbedPane jTabbedPane = null;
    private JPanel jPanelPageSelection = null;
    private JScrollPane jScrollPaneSelectionTree = null;
    private WeightingSelectionTree selectionTree = null;
    private GroupProducerPanel groupProducerPanel = null;
    private SpectrumProducerPanel spectrumProducerPanel = null;
    private JPanel jPanelButtons = null;
    private JButton jButtonCancel = null;
    private JButton jButtonOK = null;

    /**
     * One listener is registered on both buttons by their getters. It dispatches by identity of
     * the event source, which works because each getter returns the same cached button on every
     * call.
     */
    private class EventHandler
        implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == getJButtonOK()) {
                onButtonOK();
            }
            if (e.getSource() == getJButtonCancel()) {
                onButtonCancel();
            }
        }
    }

    private final EventHandler eventHandler = new EventHandler();

    /**
     * Set by setReadWriteConnections and used both to load the ticked nodes in
     * getSelectedDataFunctions and by the WeightingThread, so it must be set before OK is pressed.
     */
    private JanisReadWriteConnections rwConnections;

    /**
     * The main-window selection component: initTree copies its nodes, and it is passed on to the
     * WeightingThread.
     */
    private RendererSelectionComponent selectionComponent;

    public WeightingDialog() {
        initialize();
    }

    /**
     * Every call is logged, including the setVisible(false) made by performWeighting, so a
     * completed run logs this line once on opening and once on hiding.
     */
    @Override
    public void setVisible(boolean b) {
        Trace.user.info("Weighting dialog");
        super.setVisible(b);
    }

    /**
     * Initializes this dialog with the database read/write connections.
     *
     * @param rwConnections
     *            the database read/write connections for this weighting dialog
     */
    public void setReadWriteConnections(JanisReadWriteConnections rwConnections) {
        this.rwConnections = rwConnections;
    }

    /**
     *
     * Initializes this dialog by giving it the active selection component of the
     * main window of the application.
     * <p>
     * After this call, the selection tree used in this dialog contains all the
     * weightable nodes of the other selection tree.
     * </p>
     *
     *
     * @param selectionComponent
     *            the active selection component of the main window.
     * @return number of weightable nodes taken into account
     */
    public int setSelectionComponent(RendererSelectionComponent selectionComponent) {
        // The component must be stored before initTree runs, since initTree reads all its refs
        // from it.
        this.selectionComponent = selectionComponent;
        return initTree();
    }

    /**
     * Further initialization of the dialog, setting it with some pre-selected
     * nodes.
     *
     * @param selectedRefs
     *            the nodes that must be pre-selected
     * @return number of nodes actually selected by the initialization; all nodes
     *         of {@code selectedRefs} that are not present in the dialog are
     *         discarded
     * @see #setSelectionComponent(RendererSelectionComponent)
     */
    public int setSelectedRefs(AbsoluteRefsSet selectedRefs) {
        WeightingSelectionTreeModel weightingSelectionTreeModel = getSelectionTree().getWeightingSelectionTreeModel();
        // Only refs that setSelectionComponent has already copied into the tree can be ticked; any
        // other ref is ignored, so calling this first returns 0.
        return weightingSelectionTreeModel.setSelectedRefs(selectedRefs);
    }

    /**
     * Forces this dialog to display deeply the group information.
     * <p>
     * This method must be called after a call to {@code setSelectedRefs}
     * (used for initialization), in order to have the correct rendering in the
     * interface.
     * </p>
     *
     * @see #setSelectedRefs(AbsoluteRefsSet)
     */
    public void selectGroupPage() {
        getJTabbedPane().setSelectedComponent(getGroupProducerPanel());
    }

    @Override
    public void dispose() {
        // Also reached when the window is closed, because DISPOSE_ON_CLOSE makes Swing call
        // dispose(), and through Cancel; Frames.saveValues runs before the frame is released.
        Frames.saveValues(this);
        super.dispose();
    }

    /**
     * Copies into the dialog's tree only the refs whose ProducerBits report weightable. For
     * example, 10 refs in the main window of which 3 are weightable give a tree of 3 and a return
     * of 3. A return of 0 makes WeightingMenuItem show a warning instead of the dialog.
     */
    private int initTree() {
        AbsoluteRefsProducerBitsSet allRefs = selectionComponent.getAllRefs();
        AbsoluteRefsProducerBitsSet weightableRefs = new AbsoluteRefsProducerBitsSet();

        for (AbsoluteRefsProducerBits arpb : allRefs) {
            ProducerBits pb = arpb.getProducerBits();
            if (pb.isWeightable()) {
                weightableRefs.add(arpb);
            }
        }

        getSelectionTree().addRefs(weightableRefs);
        getSelectionTree().expandRoots();
        return weightableRefs.size();
    }

    /**
     * Resolves each ticked ref to its database node and keeps it only when that node is a
     * DataFunction; other node kinds are dropped without notice. A connection failure shows an
     * error for that ref and the loop goes on, so the map can be smaller than the ticked set or
     * even empty, which performWeighting treats as nothing selected.
     */
    private Map<AbsoluteRefs, DataFunction> getSelectedDataFunctions() {
        Map<AbsoluteRefs, DataFunction> result = new HashMap<AbsoluteRefs, DataFunction>();

        WeightingSelectionTreeModel weightingSelectionTreeModel = getSelectionTree().getWeightingSelectionTreeModel();
        Iterator<Refs> it = weightingSelectionTreeModel.getSelectedRefs().iterator();
        while (it.hasNext()) {
            // The cast relies on getSelectedRefs filling its set with AbsoluteRefs taken from the
            // model.
            AbsoluteRefs dataRefs = (AbsoluteRefs) it.next();
            try {
                Data data = (Data) rwConnections.getJanisNode(dataRefs);
                if (data instanceof DataFunction) {
                    result.put(dataRefs, (DataFunction) data);
                }
            }
            catch (JanisConnectionException e) {
                ConnectionExceptionDialog.showConnectionException(this, e, getTitle());
            }
        }

        return result;
    }

    /**
     * Checks that the variable definition ranges and requested values of the
     * functions are consistent.
     * <p>
     * This method performs some check on whether the functions conversions are
     * possible at the requested energy values.
     * </p>
     *
     * @param selectedDataFunctionsMap
     *            map of refs and data functions to weight
     * @param groupSet
     *            the group set
     * @param spectrumParams
     *            the spectrum parameters
     * @return {@code true} if the conversions can be performed without a
     *         problem, {@code false} otherwise
     * @throws MissingOperandException
     *             propagated if metadata queried to functions fail to be
     *             retrieved
     */
    private boolean checkRanges(Map<AbsoluteRefs, DataFunction> selectedDataFunctionsMap, GroupSet groupSet,
            SpectrumParameters<?> spectrumParams) throws MissingOperandException
    {
        // The query asks for the single variable E and is used to obtain the energy range of the
        // spectrum function and of each cross-section function.
        VariableValuesFunctionQuery query = new VariableValuesFunctionQuery(new Variable[] { Variable.E });
        query.setRequestedVariable(Variable.E);

        DoubleRange groupDR = groupSet.getDefinitionRange();
        // The spectrum function is built over the group range, and its own range in E is then
        // compared with that group range.
        DoubleRange spectrumDR = spectrumParams.buildSpectrumFunction(groupDR).getVariableRange(query);

        // fail if there is no common part
        if (spectrumDR.intersection(groupDR).isEmpty()) {
            // An empty overlap is a hard error with no option to continue. For example, a spectrum
            // on [1, 10] and groups on [20, 30] do not intersect, so false is returned before any
            // warning is gathered.
            StringBuilder sb = new StringBuilder();
            sb.append("Spectrum and groups are not defined on the same range\n");
            sb.append("    spectrum definition range : ").append(spectrumDR).append('\n');
            sb.append("    groups definition range : ").append(groupDR).append('\n');
            sb.append("\nCannot perform weighting (result would be empty)");
            Trace.user.info("  -> ranges error");
            JOptionPane.showMessageDialog(this, sb.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        StringBuilder message = new StringBuilder(); // message containing the problems

        // checking spectrum range vs. groups range
        if (!spectrumDR.isInRange(groupDR)) {
            if (message.length() > 0) {
                message.append('\n');
            }
            message.append("Spectrum is not defined on the whole group set:\n");
            message.append("    spectrum definition range : ").append(spectrumDR).append('\n');
            message.append("    Value 0.0 will be taken outside of definition range,\n");
            message.append("    groups not intersecting spectrum definition range will be discarded\n");
        }

        // check cross-section range vs. groups range
        for (DataFunction dataFunction : selectedDataFunctionsMap.values()) {
            Function function = dataFunction.getFunction();
            // Each selected function is checked on its own, so several cross sections that do not
            // cover the groups add several paragraphs to the message.
            DoubleRange sectionDR = function.getVariableRange(query);
            if (!sectionDR.isInRange(groupDR)) {
                message.append("Cross section is not defined on the whole group set\n");
                message.append("    cross section definition range : ").append(sectionDR).append('\n');
                message.append("    Value 0.0 will be taken outside of definition range\n");
            }
        }

        // The user is asked only when at least one warning was gathered; OK continues, while
        // Cancel or closing the box returns false. With no warnings, true is returned without any
        // dialog.
        if (message.length() > 0) {
            message.append("\nGroup set definition range : ").append(groupDR).append('\n');
            message.append('\n');
            message.append("Are you sure you want to continue ?\n");
            Trace.user.info("  -> ranges confirmation");
            int choice = JOptionPane.showConfirmDialog(this, message, getTitle(), JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (choice != JOptionPane.OK_OPTION) {
                Trace.user.info("  -> ranges confirmation : canceled");
                return false;
            }
            Trace.user.info("  -> ranges confirmation : validated");
        }

        return true;
    }

    private void performWeighting() {
        Trace.user.info("Perform weighting");

        // Validation runs in this order and stops at the first failure: selection, group set,
        // spectrum, ranges. Each failure leaves the dialog open, and for the selection, group and
        // spectrum failures it switches to the tab the user must correct.
        Map<AbsoluteRefs, DataFunction> selectedDataFunctionsMap = getSelectedDataFunctions();
        if (selectedDataFunctionsMap.isEmpty()) {
            Trace.user.info("  -> nothing selected");
            JOptionPane.showMessageDialog(this, "Nothing selected for weighting", getTitle(), JOptionPane.WARNING_MESSAGE);
            getJTabbedPane().setSelectedComponent(getJPanelPageSelection());
            return;
        }
        Trace.user.info("  " + selectedDataFunctionsMap.size() + " nodes selected:");
        for (AbsoluteRefs refs : selectedDataFunctionsMap.keySet()) {
            Trace.user.info("    " + refs.toCodeString());
        }

        // Both producers are the entries chosen in their panels at the moment OK is pressed.
        GroupProducer groupProducer = getGroupProducerPanel().getSelectedGroupProducer();
        SpectrumProducer<?> spectrumProducer = getSpectrumProducerPanel().getSelectedSpectrumProducer();

        // create the group set
        GroupSet groupSet;
        try {
            // The group producer chosen on the Group tab builds the set; if it throws
            // BadGroupException, that exception's message is shown as is in the error box.
            groupSet = groupProducer.createGroupSet();
            Trace.user.info("  groups: " + groupSet.getName() + " " + groupSet.getDefinitionRange());
        }
        catch (BadGroupException e) { // handle issues with groups definition
            Trace.user.info("  -> BadGroupException : " + e.getMessage());
            getJTabbedPane().setSelectedComponent(getGroupProducerPanel());
            JOptionPane.showMessageDialog(this, e.getMessage(), "Bad group definition", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // create the spectrum parameters
        SpectrumParameters<?> spectrumParams;
        try {
            spectrumParams = spectrumProducer.createSpectrum();
            Trace.user.info("  spectrum: " + spectrumParams.buildName());
        }
        catch (BadSpectrumException e) { // handle issues with spectrum definition
            Trace.user.info("  -> BadSpectrumException : " + e.getMessage());
            getJTabbedPane().setSelectedComponent(getSpectrumProducerPanel());
            JOptionPane.showMessageDialog(this, e.getMessage(), "Bad spectrum definition", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // check that the ranges are right
        try {
            // A false result means either a hard range error that was already reported or a cancel
            // by the user; in both cases nothing more is done.
            if (!checkRanges(selectedDataFunctionsMap, groupSet, spectrumParams)) {
                return;
            }
        }
        catch (MissingOperandException e) {
            // getCause may be null, and String.valueOf turns that into the text null instead of
            // failing.
            Trace.user.info("  -> MissingOperandException in checkRanges : " + String.valueOf(e.getCause()));
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // everything is ok : save current settings
        groupProducer.saveValues();
        // Settings are saved only after every check has passed, so a rejected attempt does not
        // overwrite the group, spectrum and producer indexes of the last accepted run.
        spectrumProducer.saveValues();
        saveValues();

        // hide the dialog
        setVisible(false);

        // start a progress monitor
        ProgressMonitor progressMonitor = new ProgressMonitor(this, "Computing the new weighted cross-section.",
                "Please wait...", 0, 100);

        // start the thread that performs the weighting
        WeightingThread thread = new WeightingThread(rwConnections, // database connections
                selectionComponent, // main tree tab displayed
                progressMonitor, // progress monitor to add
                this, // owner of weighting error message if any
                selectedDataFunctionsMap, // cross-sections to weight
                spectrumParams, // weighting spectrum parameters
                groupSet,
                JanisSettings.getInstance().getDouble("weighting.precision"));
        // The dialog is only hidden, not disposed, and is passed to the thread as the owner of its
        // error messages. The monitor built above has a range of 0 to 100, and this method returns
        // while the weighting runs.
        thread.start();
    }

    /**
     * Any Throwable escaping the weighting setup, runtime errors included, goes to the application
     * error handler rather than out of the event thread.
     */
    private void onButtonOK() {
        try {
            Trace.user.info("Weighting dialog validated");
            performWeighting();
        }
        catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    private void onButtonCancel() {
        try {
            Trace.user.info("Weighting dialog canceled");
            dispose();
        }
        catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * Restores the group and spectrum choices written by saveValues at the last accepted OK. It is
     * called once from initialize, after setContentPane has already built both panels.
     */
    private void initialValues() {
        getGroupProducerPanel().setSelectedGroupProducerIndex(
                JanisSettings.getInstance().getInt("weighting.dialog.last_group"));
        getSpectrumProducerPanel().setSelectedSpectrumProducerIndex(
                JanisSettings.getInstance().getInt("weighting.dialog.last_spectrum"));
    }

    /**
     * Writes the same two settings keys that initialValues reads, each holding an index into the
     * producer list of its panel.
     */
    private void saveValues() {
        JanisSettings.getInstance().setInt("weighting.dialog.last_group",
                getGroupProducerPanel().getSelectedGroupProducerIndex());
        JanisSettings.getInstance().setInt("weighting.dialog.last_spectrum",
                getSpectrumProducerPanel().getSelectedSpectrumProducerIndex());
    }

    /**
     * Builds the whole widget tree through getJFrameContentPane, then positions the frame, adds
     * the ESC handler and restores the last choices. Any failure is passed to the error handler,
     * and the constructor still returns.
     */
    private void initialize() {
        try {
            setName("WeightingDialog");
            // Closing the window therefore goes through the overridden dispose, just like Cancel.
            setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            setResizable(false);
            setSize(470, 300);
            setTitle("Weighting");
            setContentPane(getJFrameContentPane());
            // custom initializations, position, icon, closing on [ESC]
            Frames.initializeJFrame(WeightingDialog.class, this, "/images/nea_32x32x32.png");
            WindowToolbox.addESCHandler(this);
            initialValues();
        }
        catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    private void handleException(Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }

    /**
     * Each get method below creates its widget on the first call, stores it, and returns the
     * stored one afterwards; an exception during creation is passed to handleException, and the
     * getter returns whatever the field holds.
     */
    private JPanel getJFrameContentPane() {
        if (jFrameContentPane == null) {
            try {
                jFrameContentPane = new JPanel();
                jFrameContentPane.setName("JFrameContentPane");
                jFrameContentPane.setLayout(new BorderLayout());
                // The field is already assigned at this point, so calling the getter here returns
                // it rather than recursing.
                getJFrameContentPane().add(getJTabbedPane(), "Center");
                getJFrameContentPane().add(getJPanelButtons(), "South");
            }
            catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jFrameContentPane;
    }

    private JTabbedPane getJTabbedPane() {
        if (jTabbedPane == null) {
            try {
                jTabbedPane = new JTabbedPane();
                jTabbedPane.setName("JTabbedPane");
                jTabbedPane.setPreferredSize(new Dimension(470, 77));
                jTabbedPane.setMinimumSize(new Dimension(470, 232));
                jTabbedPane.setMaximumSize(new Dimension(470, 32767));
                // Tab indexes are 0 Selection, 1 Group and 2 Spectrum; the rest of the class
                // switches tabs by component, not by index.
                jTabbedPane.insertTab("Selection", null, getJPanelPageSelection(), null, 0);
                jTabbedPane.insertTab("Group", null, getGroupProducerPanel(), null, 1);
                jTabbedPane.insertTab("Spectrum", null, getSpectrumProducerPanel(), null, 2);
            }
            catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jTabbedPane;
    }

    private JPanel getJPanelPageSelection() {
        if (jPanelPageSelection == null) {
            try {
                jPanelPageSelection = new JPanel();
                jPanelPageSelection.setName("JPanelPageSelection");
                jPanelPageSelection.setLayout(new BorderLayout());
                jPanelPageSelection.add(getScrollPaneSelectionTree(), "Center");
            }
            catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jPanelPageSelection;
    }

    private JScrollPane getScrollPaneSelectionTree() {
        if (jScrollPaneSelectionTree == null) {
            try {
                jScrollPaneSelectionTree = new JScrollPane();
                jScrollPaneSelectionTree.setName("ScrollPaneSelectionTree");
                jScrollPaneSelectionTree.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                jScrollPaneSelectionTree.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                jScrollPaneSelectionTree.setViewportView(getSelectionTree());
            }
            catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jScrollPaneSelectionTree;
    }

    private WeightingSelectionTree getSelectionTree() {
        if (selectionTree == null) {
            try {
                selectionTree = new WeightingSelectionTree();
                selectionTree.setName("SelectionTree");
                // getScrollPaneSelectionTree and getSelectionTree call each other. The recursion
                // ends because each assigns its field before the cross call, so either may run
                // first, and the tree becomes the viewport view while its table header becomes the
                // column header.
                getScrollPaneSelectionTree().setColumnHeaderView(selectionTree.getTableHeader());
                selectionTree.setBounds(0, 0, 200, 200);
            }
            catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return selectionTree;
    }

    private GroupProducerPanel getGroupProducerPanel() {
        if (groupProducerPanel == null) {
            try {
                groupProducerPanel = new GroupProducerPanel();
            }
            catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return groupProducerPanel;
    }

    private SpectrumProducerPanel getSpectrumProducerPanel() {
        if (spectrumProducerPanel == null) {
            try {
                spectrumProducerPanel = new SpectrumProducerPanel();
            }
            catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return spectrumProducerPanel;
    }

    private JPanel getJPanelButtons() {
        if (jPanelButtons == null) {
            try {
                jPanelButtons = new JPanel();
                jPanelButtons.setName("JPanelButtons");
                jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
                // Cancel is added before OK, so in the right-aligned flow OK ends up rightmost.
                jPanelButtons.add(getJButtonCancel(), getJButtonCancel().getName());
                jPanelButtons.add(getJButtonOK());
            }
            catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jPanelButtons;
    }

    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            try {
                jButtonCancel = new JButton("Cancel");
                jButtonCancel.setName("JButtonCancel");
                jButtonCancel.addActionListener(eventHandler);
            }
            catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jButtonCancel;
    }

    private JButton getJButtonOK() {
        if (jButtonOK == null) {
            try {
                jButtonOK = new JButton("OK");
                jButtonOK.setName("JButtonOK");
                jButtonOK.addActionListener(eventHandler);
            }
            catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jButtonOK;
    }

    /**
     * Standalone launch: the settings are set up first, then the dialog is shown with no
     * connections and no selection component, and closing the window ends the JVM.
     */
    public static void main(String[] args) {
        try {
            JanisSettingsInitializer.setupSettings();
            WeightingDialog aWeightingDialog;
            aWeightingDialog = new WeightingDialog();
            aWeightingDialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }
            });
            aWeightingDialog.setVisible(true);
        }
        catch (Throwable exception) {
            System.err.println("Exception occurred in main() of javax.swing.JFrame");
            exception.printStackTrace(System.out);
        }
    }
}
