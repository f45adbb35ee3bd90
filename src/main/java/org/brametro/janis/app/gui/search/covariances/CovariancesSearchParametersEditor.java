/*
 * Provides a Swing panel for entering covariance search criteria: a format set, an incident
 * particle, a library, two material criteria and two reaction (MT) criteria. Each "=" check box
 * links a second editor to its first. The sub-editors are created lazily by their getters, placed
 * on a grid by initialize, and filled from lookups or from existing parameters. buildParameters
 * copies every editor's criteria into a fresh CovariancesSearchParameters, letting the first
 * editor stand in for the second when linked. The two onCheckBox methods must run after any
 * programmatic change to a check box, because JCheckBox.setSelected fires no ActionEvent.
 */
package org.brametro.janis.app.gui.search.covariances;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.app.gui.search.IntCodeCriteriaEditor;
import org.brametro.janis.app.gui.search.MaterialIdCriteriaEditor;
import org.brametro.janis.app.gui.search.SearchParametersPanel;
import org.brametro.janis.app.gui.search.SetCriteriaEditor;
import org.brametro.janis.app.gui.search.StringCodeCriteriaEditor;
import org.brametro.janis.database.CovariancesFormat;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataSetIdStringCode;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.DataTypeIdStringCode;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.endf.CovariancesSearchLookupValues;
import org.brametro.janis.database.endf.CovariancesSearchParameters;
import org.brametro.janis.database.search.MFCode;
import org.brametro.janis.database.search.MTCode;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchParametersException;
import org.brametro.tools.JComponentTestBench;

/**
 * Panel that implements SearchParametersPanel for covariance searches; it owns its sub-editors and
 * returns new parameter objects instead of keeping one.
 */
public class CovariancesSearchParametersEditor
    extends JPanel
    implements SearchParametersPanel {

    /**
     * Link states that reset restores; the check box getters set the same initial values as
     * literals, so change both places together.
     */
    private static final boolean DEFAULT_LINKED_MATERIALS = true;
    private static final boolean DEFAULT_LINKED_REACTIONS = false;
    /**
     * Each editor field stays null until its getter first runs; the rest of the class reaches them
     * only through the getters.
     */
    private SetCriteriaEditor<CovariancesFormat> formatCriteriaEditor;
    private StringCodeCriteriaEditor datatypeCriteriaEditor;
    private StringCodeCriteriaEditor datasetCriteriaEditor;
    private JCheckBox jCheckBoxMaterialsLinked;
    private JCheckBox jCheckBoxReactionsLinked;
    private MaterialIdCriteriaEditor materialCriteriaEditor1;
    private MaterialIdCriteriaEditor materialCriteriaEditor2;
    private IntCodeCriteriaEditor mtCriteriaEditor1;
    private IntCodeCriteriaEditor mtCriteriaEditor2;

    @Override
    public SearchParameters newSearchParametersInstance() {
        // An empty parameters object of the type that buildParameters and initParametersWith work
        // with.
        return new CovariancesSearchParameters();
    }

    /**
     * One listener shared by both link check boxes; it checks the event source by identity to
     * decide which second editor to update.
     */
    private class EventHandler
        implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == getJCheckBoxMaterialsLinked()) {
                onCheckBoxMaterialsLinked();
            } else if (e.getSource() == getJCheckBoxReactionsLinked()) {
                onCheckBoxReactionsLinked();
            }
        }
    }

    /**
     * The field initializer runs after super() and before initialize(), so the check box getters
     * register a non-null listener.
     */
    private final EventHandler eventHandler = new EventHandler();

    /**
     * Constructs a new CovariancesSearchParametersEditor.
     */
    public CovariancesSearchParametersEditor() {
        super();
        // initialize creates every component, and with it each check box in its initial state:
        // materials linked, reactions unlinked.
        initialize();
        // Applies the initial link states, so the second material editor starts disabled and reset
        // while the second reaction editor stays enabled.
        onCheckBoxMaterialsLinked();
        onCheckBoxReactionsLinked();
    }

    /**
     * @see org.brametro.janis.app.gui.search.SearchParametersPanel#buildParameters()
     */
    @Override
    public SearchParameters buildParameters() throws SearchParametersException {
        // Any EditorException thrown by an updateCriteria call is handled below, while a
        // SearchParametersException is passed on to the caller.
        try {
            CovariancesSearchParameters result = new CovariancesSearchParameters();
            getFormatCriteriaEditor().updateCriteria(result.getFormatCriteria());
            getDatatypeCriteriaEditor().updateCriteria(result.getDatatypeCriteria());
            getDatasetCriteriaEditor().updateCriteria(result.getDatasetCriteria());

            // The link state is read once and then governs both the copy below and the MT ordering
            // check.
            boolean materialsLinked = getJCheckBoxMaterialsLinked().isSelected();
            getMaterialCriteriaEditor1().updateCriteria(result.getMaterialCriteria1());
            // When linked, the first editor fills both material criteria, so the disabled second
            // editor's content is ignored and criteria 2 equals criteria 1.
            if (materialsLinked) {
                getMaterialCriteriaEditor1().updateCriteria(result.getMaterialCriteria2());
            } else {
                getMaterialCriteriaEditor2().updateCriteria(result.getMaterialCriteria2());
            }
            boolean reactionsLinked = getJCheckBoxReactionsLinked().isSelected();
            getMTCriteriaEditor1().updateCriteria(result.getMtCriteria1());
            // The same substitution applies to reactions: when linked, MT criteria 2 comes from
            // the first editor, so mt1 always equals mt2.
            if (reactionsLinked) {
                getMTCriteriaEditor1().updateCriteria(result.getMtCriteria2());
            } else {
                getMTCriteriaEditor2().updateCriteria(result.getMtCriteria2());
            }

            // && binds tighter than ||, so the check runs when reactions are unlinked and either
            // the materials are linked or both material criteria are empty. Either way both sides
            // use the same material set, and the ordering of the two MT values matters.
            if (!reactionsLinked
                && (materialsLinked
                    || result.getMaterialCriteria1().isEmpty()
                    && result.getMaterialCriteria2().isEmpty())) {
                // Only two single values are compared. For example MT1 = 102 and MT2 = 18 throws,
                // while MT1 = 18 and MT2 = 102 passes. Lists or ranges are never checked.
                if (result.getMtCriteria1().isSingleValue() && result.getMtCriteria2().isSingleValue()) {
                    int mt1 = result.getMtCriteria1().getSingleValue();
                    int mt2 = result.getMtCriteria2().getSingleValue();
                    if (mt1 > mt2) {
                        throw new SearchParametersException("MT1 > MT2 will not return any result");
                    }
                }
            }
            return result;
        } catch (EditorException e) {
            // The editor's message appears as a warning dialog, and focus moves to the offending
            // component when the exception names one.
            JOptionPane.showMessageDialog(this, e.getMessage(), "Search", JOptionPane.WARNING_MESSAGE);
            if (e.getFocus() != null) {
                e.getFocus().requestFocus();
            }
            // Callers get null after an input error has already been shown to the user, so they
            // must handle a null result.
            return null;
        }
    }

    /**
     * @see org.brametro.janis.app.gui.search.SearchParametersPanel#reset()
     */
    @Override
    public void reset() {
        // Each editor clears its own content, including both second editors, whether or not they
        // are linked.
        getFormatCriteriaEditor().reset();
        getDatatypeCriteriaEditor().reset();
        getDatasetCriteriaEditor().reset();
        getMaterialCriteriaEditor1().reset();
        getMaterialCriteriaEditor2().reset();
        getMTCriteriaEditor1().reset();
        getMTCriteriaEditor2().reset();
        getJCheckBoxMaterialsLinked().setSelected(DEFAULT_LINKED_MATERIALS);
        getJCheckBoxReactionsLinked().setSelected(DEFAULT_LINKED_REACTIONS);
        // setSelected fires no ActionEvent, so the handlers are called by hand to re-disable and
        // reset the linked second material editor.
        onCheckBoxMaterialsLinked();
        onCheckBoxReactionsLinked();
    }

    /**
     * @see org.brametro.janis.app.gui.search.SearchParametersPanel#setEditorEnabled(boolean)
     */
    @Override
    public void setEditorEnabled(boolean enabled) {
        // This loop enables both second editors as well, even when they are linked.
        getFormatCriteriaEditor().setEnabled(enabled);
        getDatatypeCriteriaEditor().setEnabled(enabled);
        getDatasetCriteriaEditor().setEnabled(enabled);
        getMaterialCriteriaEditor1().setEnabled(enabled);
        getMaterialCriteriaEditor2().setEnabled(enabled);
        getMTCriteriaEditor1().setEnabled(enabled);
        getMTCriteriaEditor2().setEnabled(enabled);
        getJCheckBoxMaterialsLinked().setEnabled(enabled);
        getJCheckBoxReactionsLinked().setEnabled(enabled);

        // After enabling, the handlers disable any linked second editor again. When disabling
        // there is nothing to correct, since every editor is already off.
        if (enabled) {
            onCheckBoxMaterialsLinked();
            onCheckBoxReactionsLinked();
        }
    }

    /**
     * @see org.brametro.janis.app.gui.search.SearchParametersPanel#initParametersWith(org.brametro.janis.database.search.SearchParameters)
     */
    @Override
    public void initParametersWith(SearchParameters searchParameters) {
        // A parameters object of any other type raises ClassCastException here.
        CovariancesSearchParameters sp = (CovariancesSearchParameters) searchParameters;
        // Reset first, so any criteria left unset by setCriteria calls below start from defaults.
        // This also restores the default link checkboxes: materials linked, reactions unlinked.
        // The materials are then unlinked, so the second material editor stays enabled and keeps
        // the criteria that came from the parameters.
        reset();
        getJCheckBoxMaterialsLinked().setSelected(false);
        onCheckBoxMaterialsLinked();
        // The reaction link is left unchecked by reset, so the second MT editor is enabled and
        // keeps the criteria set on it below.
        getFormatCriteriaEditor().setCriteria(sp.getFormatCriteria());
        getDatatypeCriteriaEditor().setStringCriteria(sp.getDatatypeCriteria());
        getDatasetCriteriaEditor().setStringCriteria(sp.getDatasetCriteria());
        getMaterialCriteriaEditor1().setMaterialIdCriteria(sp.getMaterialCriteria1());
        getMaterialCriteriaEditor2().setMaterialIdCriteria(sp.getMaterialCriteria2());
        getMTCriteriaEditor1().setIntegerCriteria(sp.getMtCriteria1());
        getMTCriteriaEditor2().setIntegerCriteria(sp.getMtCriteria2());
    }

    /**
     * @see org.brametro.janis.app.gui.search.SearchParametersPanel#setLookupValues(org.brametro.janis.database.search.SearchLookupValues)
     */
    @Override
    public void setLookupValues(SearchLookupValues searchLookupValues) {
        // The cast goes through Object. Any argument not of this lookup type raises
        // ClassCastException at runtime.
        CovariancesSearchLookupValues lookups = (CovariancesSearchLookupValues) (Object) searchLookupValues;
        getFormatCriteriaEditor().setLookups(lookups.getFormats());
        // decorate adapts the data type and library ids into the string-code form that
        // StringCodeCriteriaEditor lists.
        getDatatypeCriteriaEditor().setLookups(DataTypeIdStringCode.decorate(lookups.getDatatypes()));
        getDatasetCriteriaEditor().setLookups(DataSetIdStringCode.decorate(lookups.getLibraries()));
        // Both editors of each pair get the same lookups, so either side can select any material
        // or reaction.
        getMaterialCriteriaEditor1().setLookupMaterialIds(lookups.getMaterials());
        getMaterialCriteriaEditor2().setLookupMaterialIds(lookups.getMaterials());
        getMTCriteriaEditor1().setLookups(lookups.getMTs());
        getMTCriteriaEditor2().setLookups(lookups.getMTs());
    }

    /**
     * Starts the application.
     * 
     * @param args an array of command-line arguments
     */
    public static void main(java.lang.String[] args) {
        // Runs the editor alone in a JComponentTestBench with sample lookups; the buttons call the
        // panel's public methods by hand.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            CovariancesSearchLookupValues lookups = new CovariancesSearchLookupValues();
            lookups.addFormats(EnumSet.of(CovariancesFormat.ENDF, CovariancesFormat.BOXER, CovariancesFormat.COVERX));
            Set<DataTypeId> datatypes = new HashSet<DataTypeId>();
            datatypes.add(DataTypeId.INTER_NEUTRON);
            datatypes.add(DataTypeId.INTER_PROTON);
            lookups.addDatatypes(datatypes);
            Set<DataSetId> libraries = new HashSet<DataSetId>();
            libraries.add(new DataSetId("JEF-2.2"));
            libraries.add(new DataSetId("JEFF-3.0"));
            libraries.add(new DataSetId("JEFF-3.1"));
            libraries.add(new DataSetId("JEFF-3.1.1"));
            libraries.add(new DataSetId("ENDF/B-VI.8"));
            libraries.add(new DataSetId("ENDF/B-VII.0"));
            libraries.add(new DataSetId("SCALE-r8-56g-7.1"));
            lookups.addLibraries(libraries);
            lookups.addMaterials(MiniMaterialMatrix.EMPTY_MATRIX.getBackgroundMaterialIds());
            Set<MFCode> mfs = new HashSet<MFCode>();
            // The upper bound is exclusive, so this adds only MF 33 and 34.
            for (int i = 33; i < 35; i++) {
                mfs.add(new MFCode(i));
            }
            lookups.addMFs(mfs);
            Set<MTCode> mts = new HashSet<MTCode>();
            // Adds MT 1 through 900 inclusive, and then 1018 separately.
            for (int i = 1; i <= 900; i++) {
                mts.add(MTCode.get(i));
            }
            mts.add(MTCode.get(1018));
            lookups.addMTs(mts);

            // The lookups are not applied at startup; they take effect only when the
            // "setLookupValues" button is pressed.
            CovariancesSearchParametersEditor editor = new CovariancesSearchParametersEditor();
            JComponentTestBench bench = new JComponentTestBench(editor);
            bench.addButton("setLookupValues", "setLookupValues", SearchLookupValues.class, lookups);
            bench.addButton("reset", "reset");
            bench.addButton("setEditorEnabled(true)", "setEditorEnabled", Boolean.TYPE, Boolean.TRUE);
            bench.addButton("setEditorEnabled(false)", "setEditorEnabled", Boolean.TYPE, Boolean.FALSE);
            bench.addButton("buildParameters", SearchParameters.class, "buildParameters");
            bench.go();
        } catch (Throwable exception) {
            // Any failure during startup is printed to standard output, not passed to
            // JanisErrorHandler.
            exception.printStackTrace(System.out);
        }
    }

    /**
     * Shows the materials link state. A linked second editor is disabled and reset so it shows
     * nothing stale; buildParameters ignores it in that case anyway.
     */
    private void onCheckBoxMaterialsLinked() {
        if (getJCheckBoxMaterialsLinked().isSelected()) {
            getMaterialCriteriaEditor2().setEnabled(false);
            getMaterialCriteriaEditor2().reset();
        } else {
            getMaterialCriteriaEditor2().setEnabled(true);
        }
    }

    private void onCheckBoxReactionsLinked() {
        // Same rule for reactions: a linked second MT editor is disabled and reset, and an
        // unlinked one is re-enabled.
        if (getJCheckBoxReactionsLinked().isSelected()) {
            getMTCriteriaEditor2().setEnabled(false);
            getMTCriteriaEditor2().reset();
        } else {
            getMTCriteriaEditor2().setEnabled(true);
            getMTCriteriaEditor2().setEnabled(true);
        }
    }

    /**
     * Initializes the layout.
     */
    private void initialize() {
        // Lays out a grid. Columns 0 and 1 hold the particle and library lists, each spanning
        // three rows. Row 0 of columns 2 to 4 holds the format editor. Rows 1 and 2 hold the first
        // editor, its "=" check box and the second editor, for materials and then reactions.
        try {
            GridBagConstraints gbc;

            setLayout(new GridBagLayout());
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridheight = 3;
            gbc.fill = GridBagConstraints.BOTH;
            // The two lists and the two material editors each take a 0.25 share of extra width,
            // and the format row takes 0.5.
            gbc.weightx = 0.25;
            add(getDatatypeCriteriaEditor(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.gridheight = 3;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 0.25;
            add(getDatasetCriteriaEditor(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 2;
            gbc.gridy = 0;
            gbc.gridwidth = 3;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0.5;
            add(getFormatCriteriaEditor(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 2;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 0.25;
            add(getMaterialCriteriaEditor1(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 3;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.NONE;
            // The check box keeps its preferred size between the two editors it links.
            add(getJCheckBoxMaterialsLinked(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 4;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 0.25;
            add(getMaterialCriteriaEditor2(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 2;
            gbc.gridy = 2;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            // The MT editors get no extra width and only stretch to fill their cell horizontally.
            gbc.weightx = 0.0;
            add(getMTCriteriaEditor1(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 3;
            gbc.gridy = 2;
            gbc.fill = GridBagConstraints.NONE;
            add(getJCheckBoxReactionsLinked(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 4;
            gbc.gridy = 2;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0.0;
            add(getMTCriteriaEditor2(), gbc);

        } catch (Throwable exception) {
            // A failure while building the layout is reported and not rethrown, so the constructor
            // still returns and the panel may be partly filled.
            handleException(exception);
        }
    }

    /**
     * Handles the exception <code>exception</code>.
     * 
     * @param exception the exception
     */
    private void handleException(Throwable exception) {
        // Passes every layout failure to the application-wide error handler.
        JanisErrorHandler.catchError(exception);
    }

    /**
     * Gets the incident particle criteria editor.
     * 
     * @return org.brametro.janis.app.gui.search.StringCodeCriteriaEditor
     */
    private StringCodeCriteriaEditor getDatatypeCriteriaEditor() {
        // Created and configured on first call. The name identifies the component, and the LIST
        // style shows the choices as a list with a wildcard entry for no restriction.
        if (datatypeCriteriaEditor == null) {
            datatypeCriteriaEditor = new StringCodeCriteriaEditor();
            datatypeCriteriaEditor.setName("datatypeCriteriaEditor");
            datatypeCriteriaEditor.setStyle(StringCodeCriteriaEditor.LIST);
            datatypeCriteriaEditor.setWildcardLabel("Any incident particle");
            datatypeCriteriaEditor.setBorder(new TitledBorder("Incident particle"));
        }
        return datatypeCriteriaEditor;
    }

    /**
     * Gets the library criteria editor.
     * 
     * @return org.brametro.janis.app.gui.search.StringCodeCriteriaEditor
     */
    private StringCodeCriteriaEditor getDatasetCriteriaEditor() {
        if (datasetCriteriaEditor == null) {
            // Built the same way as the particle editor, with library wording.
            datasetCriteriaEditor = new StringCodeCriteriaEditor();
            datasetCriteriaEditor.setName("datasetCriteriaEditor");
            datasetCriteriaEditor.setStyle(StringCodeCriteriaEditor.LIST);
            datasetCriteriaEditor.setWildcardLabel("Any library");
            datasetCriteriaEditor.setBorder(new TitledBorder("Library"));
        }
        return datasetCriteriaEditor;
    }

    /**
     * Gets the format criteria editor.
     * 
     * @return org.brametro.janis.app.gui.search.SetCriteriaEditor
     */
    private SetCriteriaEditor<CovariancesFormat> getFormatCriteriaEditor() {
        if (formatCriteriaEditor == null) {
            // The format editor gets only a title and no component name or border, unlike the
            // other editors.
            formatCriteriaEditor = new SetCriteriaEditor<CovariancesFormat>();
            formatCriteriaEditor.setTitle("Format: ");
        }
        return formatCriteriaEditor;
    }

    /**
     * Gets MaterialIdCriteriaEditor.
     * 
     * @return org.brametro.janis.app.gui.search.MaterialIdCriteriaEditor
     */
    private MaterialIdCriteriaEditor getMaterialCriteriaEditor1() {
        if (materialCriteriaEditor1 == null) {
            // Compact layout, and both material editors enable the state option; the two differ
            // only in name and title.
            materialCriteriaEditor1 = new MaterialIdCriteriaEditor();
            materialCriteriaEditor1.setName("materialCriteriaEditor1");
            materialCriteriaEditor1.setLayoutMode(MaterialIdCriteriaEditor.COMPACT);
            materialCriteriaEditor1.setStateAvailable(true);
            materialCriteriaEditor1.setTitle("Material #1");
        }
        return materialCriteriaEditor1;
    }

    /**
     * Gets MaterialIdCriteriaEditor.
     * 
     * @return org.brametro.janis.app.gui.search.MaterialIdCriteriaEditor
     */
    private MaterialIdCriteriaEditor getMaterialCriteriaEditor2() {
        if (materialCriteriaEditor2 == null) {
            materialCriteriaEditor2 = new MaterialIdCriteriaEditor();
            materialCriteriaEditor2.setName("materialCriteriaEditor2");
            materialCriteriaEditor2.setLayoutMode(MaterialIdCriteriaEditor.COMPACT);
            materialCriteriaEditor2.setStateAvailable(true);
            materialCriteriaEditor2.setTitle("Material #2");
        }
        return materialCriteriaEditor2;
    }

    /**
     * Gets the first reaction criteria editor.
     * 
     * @return org.brametro.janis.app.gui.search.IntCodeCriteriaEditor
     */
    private IntCodeCriteriaEditor getMTCriteriaEditor1() {
        if (mtCriteriaEditor1 == null) {
            // The reaction editors use a titled border, while the material editors use setTitle.
            mtCriteriaEditor1 = new IntCodeCriteriaEditor();
            mtCriteriaEditor1.setName("mtCriteriaEditor1");
            mtCriteriaEditor1.setBorder(new TitledBorder("Reaction #1"));
        }
        return mtCriteriaEditor1;
    }

    /**
     * Gets the second reaction criteria editor.
     * 
     * @return org.brametro.janis.app.gui.search.IntCodeCriteriaEditor
     */
    private IntCodeCriteriaEditor getMTCriteriaEditor2() {
        if (mtCriteriaEditor2 == null) {
            mtCriteriaEditor2 = new IntCodeCriteriaEditor();
            mtCriteriaEditor2.setName("mtCriteriaEditor2");
            mtCriteriaEditor2.setBorder(new TitledBorder("Reaction #2"));
        }
        return mtCriteriaEditor2;
    }

    /**
     * Gets JCheckBoxMaterialsLinked.
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getJCheckBoxMaterialsLinked() {
        if (jCheckBoxMaterialsLinked == null) {
            jCheckBoxMaterialsLinked = new JCheckBox("=");
            jCheckBoxMaterialsLinked.setName("jCheckBoxMaterialsLinked");
            // Starts selected to match DEFAULT_LINKED_MATERIALS; the constructor then applies this
            // state to the second material editor.
            jCheckBoxMaterialsLinked.setSelected(true);
            jCheckBoxMaterialsLinked.addActionListener(eventHandler);
        }
        return jCheckBoxMaterialsLinked;
    }

    /**
     * Gets JCheckBoxReactionsLinked.
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getJCheckBoxReactionsLinked() {
        if (jCheckBoxReactionsLinked == null) {
            jCheckBoxReactionsLinked = new JCheckBox("=");
            jCheckBoxReactionsLinked.setName("jCheckBoxReactionsLinked");
            // Starts unselected to match DEFAULT_LINKED_REACTIONS, so the second reaction editor
            // starts enabled.
            jCheckBoxReactionsLinked.setSelected(false);
            jCheckBoxReactionsLinked.addActionListener(eventHandler);
        }
        return jCheckBoxReactionsLinked;
    }
}
