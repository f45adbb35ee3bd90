/*
 * Builds a Swing search form for CINDA queries from nine criteria editors, and converts between
 * that form and a CINDA_SearchParameters object. The constructor lays the editors out once through
 * lazily creating getters. Every other method reaches the editors only through those getters, so
 * each editor is a single instance shared by layout, building, resetting and loading.
 * setLookupValues supplies the choice lists, initParametersWith loads existing parameters into the
 * editors, buildParameters reads the user's input back out, and reset clears all nine editors.
 */
package org.brametro.janis.app.gui.search.cinda;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.app.gui.search.DoubleRangeCriteriaEditor;
import org.brametro.janis.app.gui.search.LabCriteriaEditor;
import org.brametro.janis.app.gui.search.MaterialIdCriteriaEditor;
import org.brametro.janis.app.gui.search.ReferenceCriteriaEditor;
import org.brametro.janis.app.gui.search.SearchParametersPanel;
import org.brametro.janis.app.gui.search.StringCodeCriteriaEditor;
import org.brametro.janis.database.cinda.CINDA_SearchLookupValues;
import org.brametro.janis.database.cinda.CINDA_SearchParameters;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchParametersException;
import org.brametro.tools.JComponentTestBench;
import org.brametro.tools.SwingToolbox;

/**
 * dit panneau permet d'afficher un fenÍtre de conditions pour les recherches
 * CINDA.
 */

public class CINDA_SearchParametersEditor extends JPanel implements SearchParametersPanel {

    /**
     * Each editor field stays null until its getter first runs and creates it. initialize calls
     * every getter, so once the constructor returns normally all of these fields are set.
     */
    private DoubleRangeCriteriaEditor energyCriteriaEditor;
    private LabCriteriaEditor labCriteriaEditor;
    private MaterialIdCriteriaEditor materialCriteriaEditor;
    /**
     * Five editors share the StringCodeCriteriaEditor type. They differ only by the style,
     * trimming and case flags their getters apply.
     */
    private StringCodeCriteriaEditor quantityCriteriaEditor;
    private StringCodeCriteriaEditor incidentReactionCriteriaEditor;
    private StringCodeCriteriaEditor outgoingReactionCriteriaEditor;
    /**
     * The labels and the two grouping panels are also built lazily, by getJLabelAuthor,
     * getJLabelWorkType, getJPanelWork and getJPanelQuantity.
     */
    private javax.swing.JLabel jLabelAuthor = null;
    private javax.swing.JLabel jLabelWorkType = null;
    private javax.swing.JPanel jPanelWork = null;
    private StringCodeCriteriaEditor authorCriteriaEditor;
    private ReferenceCriteriaEditor referenceCriteriaEditor;
    private StringCodeCriteriaEditor workTypeCriteriaEditor;
    private javax.swing.JPanel jPanelQuantity = null;

    /**
     * Any Throwable raised while building the layout is caught inside initialize, so the
     * constructor itself does not throw it.
     */
    public CINDA_SearchParametersEditor() {
        super();
        initialize();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.brametro.janis.app.gui.search.SearchParametersPanel#newSearchParametersInstance()
     */
    @Override
    public SearchParameters newSearchParametersInstance() {
        // Returns an empty parameters object of the CINDA subtype and reads nothing from the
        // editors, unlike buildParameters.
        return new CINDA_SearchParameters();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.brametro.janis.app.gui.search.SearchParametersPanel#buildParameters()
     */
    @Override
    public SearchParameters buildParameters() throws SearchParametersException {
        // The editors fill a fresh result. If any editor rejects its input with an
        // EditorException, the user is warned and null is returned, so callers must treat null as
        // invalid input that has already been reported.
        try {
            CINDA_SearchParameters result = new CINDA_SearchParameters();
            // Each editor writes into a criteria object that the new result already owns, rather
            // than returning one. The pairing on each line therefore decides which part of the
            // parameters each editor controls.
            getMaterialCriteriaEditor().updateCriteria(result.getMaterialCriteria());
            getEnergyCriteriaEditor().updateCriteria(result.getEnergyRangeCriteria());
            getQuantityCriteriaEditor().updateCriteria(result.getQuantityCriteria());
            getReactionIncidentCriteriaEditor().updateCriteria(result.getReactionIncidentCriteria());
            getReactionOutgoingCriteriaEditor().updateCriteria(result.getReactionOutgoingCriteria());
            getReferenceCriteriaEditor().updateCriteria(result.getReferenceCriteria());
            // The lab editor fills the institute criteria and the author editor fills the comments
            // criteria. These pairings must stay in step with initParametersWith, which reads the
            // same criteria back into the same editors.
            getLabCriteriaEditor().updateCriteria(result.getInstituteCriteria());
            getWorkTypeCriteriaEditor().updateCriteria(result.getWorkTypeCriteria());
            getAuthorCriteriaEditor().updateCriteria(result.getCommentsCriteria());
            return result;
        } catch (EditorException e) {
            // The exception message is shown as a warning dialog titled "CINDA Search", placed
            // relative to this panel.
            JOptionPane.showMessageDialog(this, e.getMessage(), "CINDA Search", JOptionPane.WARNING_MESSAGE);
            // Focus moves to the component carried by the exception, if it names one, so the user
            // lands on the field that failed.
            if (e.getFocus() != null) e.getFocus().requestFocus();
            // The partly filled result is discarded. No CINDA parameters escape once any editor
            // has failed.
            return null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.brametro.janis.app.gui.search.SearchParametersPanel#reset()
     */
    @Override
    public void reset() {
        // Clears the nine editors in the same order buildParameters reads them. Panels and labels
        // are left untouched.
        getMaterialCriteriaEditor().reset();
        getEnergyCriteriaEditor().reset();
        getQuantityCriteriaEditor().reset();
        getReactionIncidentCriteriaEditor().reset();
        getReactionOutgoingCriteriaEditor().reset();
        getReferenceCriteriaEditor().reset();
        getLabCriteriaEditor().reset();
        getWorkTypeCriteriaEditor().reset();
        getAuthorCriteriaEditor().reset();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.brametro.janis.app.gui.search.SearchParametersPanel#setEditorEnabled(boolean)
     */
    @Override
    public void setEditorEnabled(boolean enabled) {
        // Passes this panel as the root to SwingToolbox, so the nested criteria editors are
        // covered by that one call rather than being toggled one by one.
        SwingToolbox.setEnabledComponentTree(this, enabled);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.brametro.janis.app.gui.search.SearchParametersPanel#initParametersWith(org.brametro .
     * janis.database.search.SearchParameters)
     */
    @Override
    public void initParametersWith(SearchParameters searchParameters) {
        // Precondition: the argument must be a CINDA_SearchParameters, or the cast throws
        // ClassCastException. A null argument passes the cast and reset, then fails with
        // NullPointerException on the first getter call below.
        CINDA_SearchParameters sp = (CINDA_SearchParameters) searchParameters;
        // The editors are cleared before loading, so nothing from an earlier search stays in an
        // editor while the new values are set.
        reset();
        // initialiser les composants graphiques avec les parametres
        getMaterialCriteriaEditor().setMaterialIdCriteria(sp.getMaterialCriteria());
        getEnergyCriteriaEditor().setDoubleCriteria(sp.getEnergyRangeCriteria());
        getQuantityCriteriaEditor().setCriteria(sp.getQuantityCriteria());
        getReactionIncidentCriteriaEditor().setCriteria(sp.getReactionIncidentCriteria());
        getReactionOutgoingCriteriaEditor().setCriteria(sp.getReactionOutgoingCriteria());
        getReferenceCriteriaEditor().setCriteria(sp.getReferenceCriteria());
        getLabCriteriaEditor().setLabCriteria(sp.getInstituteCriteria());

        getWorkTypeCriteriaEditor().setCriteria(sp.getWorkTypeCriteria());
        getAuthorCriteriaEditor().setCriteria(sp.getCommentsCriteria());
    }

    /*
     * (non-Javadoc)
     *
     * @see org.brametro.janis.app.gui.search.SearchParametersPanel#setLookupValues(org.brametro.
     * janis.database.search.SearchLookupValues)
     */
    @Override
    public void setLookupValues(SearchLookupValues searchLookupValues) {
        // The argument must be a CINDA_SearchLookupValues, or the cast throws ClassCastException.
        CINDA_SearchLookupValues lookups = (CINDA_SearchLookupValues) (Object) searchLookupValues;
        getMaterialCriteriaEditor().setLookupMaterialIds(lookups.getMaterials());
        // The energy and author editors receive no lookup lists here. The reference editor
        // receives five lists and the lab editor two.
        getQuantityCriteriaEditor().setLookups(lookups.getQuantities());

        getReactionIncidentCriteriaEditor().setLookupsStrings(lookups.getReactionIns());
        getReactionOutgoingCriteriaEditor().setLookupsStrings(lookups.getReactionOuts());
        getReferenceCriteriaEditor().setLookupRefTypes(lookups.getReferenceTypes());
        getReferenceCriteriaEditor().setLookupBooks(lookups.getBooks());
        getReferenceCriteriaEditor().setLookupConferences(lookups.getConferenceCodes());
        getReferenceCriteriaEditor().setLookupJournals(lookups.getJournals());
        getReferenceCriteriaEditor().setLookupReports(lookups.getReports());
        getLabCriteriaEditor().setLookupLabs(lookups.getInstitutes());
        getLabCriteriaEditor().setLookupCountries(lookups.getCountries());
        getWorkTypeCriteriaEditor().setLookups(lookups.getWorkTypes());
    }

    /**
     * Starts the application.
     * 
     * @param args
     *            an array of command-line arguments
     */
    public static void main(java.lang.String[] args) {
        // Runs this panel alone inside a JComponentTestBench, with buttons that call its public
        // methods.
        try {
            // The system look and feel is installed before the editor is created, so the new
            // components are built with it.
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
            CINDA_SearchParametersEditor editor = new CINDA_SearchParametersEditor();
            JComponentTestBench bench = new JComponentTestBench(editor);
            // Each button names a method of this class as a string, so renaming reset,
            // setEditorEnabled or buildParameters requires changing these strings too.
            bench.addButton("reset", "reset");
            bench.addButton("setEditorEnabled(true)", "setEditorEnabled", Boolean.TYPE, Boolean.TRUE);
            bench.addButton("setEditorEnabled(false)", "setEditorEnabled", Boolean.TYPE, Boolean.FALSE);
            // This button also passes SearchParameters.class, the declared return type of
            // buildParameters.
            bench.addButton("buildParameters", SearchParameters.class, "buildParameters");
            bench.go();
        } catch (java.lang.Throwable exception) {
            // Any failure in the bench is printed to standard output, not passed to
            // JanisErrorHandler.
            exception.printStackTrace(System.out);
        }
    }

    /**
     * Lays out a two-column grid: material and energy on row 0, the quantity panel and the
     * reference editor on row 1, and the work panel across both columns on row 2.
     */
    private void initialize() {
        try {
            setName("CindaSearchParametersEditor");
            setLayout(new GridBagLayout());
            // Sets only an initial size; a parent layout manager may resize the panel.
            setSize(505, 237);
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0D;
            gridBagConstraints.weighty = 1.0D;
            // The 4-pixel left and right insets keep neighbouring editors apart; there is no top
            // or bottom gap.
            gridBagConstraints.insets = new Insets(0, 4, 0, 4);
            add(getMaterialCriteriaEditor(), gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0D;
            gridBagConstraints.weighty = 1.0D;
            gridBagConstraints.insets = new Insets(0, 4, 0, 4);
            add(getEnergyCriteriaEditor(), gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0D;
            gridBagConstraints.weighty = 1.0D;
            // Unlike its neighbours, the quantity panel has no right inset.
            gridBagConstraints.insets = new Insets(0, 4, 0, 0);
            add(getJPanelQuantity(), gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0D;
            gridBagConstraints.weighty = 1.0D;
            gridBagConstraints.insets = new Insets(0, 4, 0, 4);
            add(getReferenceCriteriaEditor(), gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;
            // gridwidth 2 stretches the work panel under both columns. With HORIZONTAL fill and
            // weighty 1, its cell still takes a share of extra height, but the panel itself only
            // grows in width.
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1.0D;
            gridBagConstraints.weighty = 1.0D;
            gridBagConstraints.insets = new Insets(0, 4, 0, 4);
            add(getJPanelWork(), gridBagConstraints);
        } catch (java.lang.Throwable exception) {
            // If a getter throws part way through, the panel is left partly built. Editors that
            // were never added are still created on demand by later calls to their getters.
            handleException(exception);
        }
    }

    /**
     * Called whenever the part throws an exception.
     * 
     * @param exception
     *            java.lang.Throwable
     */
    private void handleException(java.lang.Throwable exception) {
        // All layout failures from initialize are routed to JanisErrorHandler.catchError.
        JanisErrorHandler.catchError(exception);
    }

    /**
     * The energy range editor is labelled with symbol E and unit eV. It gets no lookup list in
     * setLookupValues.
     */
    private DoubleRangeCriteriaEditor getEnergyCriteriaEditor() {
        if (energyCriteriaEditor == null) {
            energyCriteriaEditor = new DoubleRangeCriteriaEditor();
            energyCriteriaEditor.setName("energyCriteriaEditor");
            energyCriteriaEditor.setVariableSymbol("E");
            energyCriteriaEditor.setVariableUnit("eV");
            energyCriteriaEditor.setTitle("Energy");
        }
        return energyCriteriaEditor;
    }

    /**
     * This method initializes jLabelAuthor
     * 
     * @return javax.swing.JLabel
     */
    private javax.swing.JLabel getJLabelAuthor() {
        if (jLabelAuthor == null) {
            jLabelAuthor = new javax.swing.JLabel();
            jLabelAuthor.setName("JLabelAuthor");
            jLabelAuthor.setText("1st author : ");
        }
        return jLabelAuthor;
    }

    /**
     * This method initializes jLabelWorkType
     * 
     * @return javax.swing.JLabel
     */
    private javax.swing.JLabel getJLabelWorkType() {
        if (jLabelWorkType == null) {
            jLabelWorkType = new javax.swing.JLabel();
            jLabelWorkType.setName("JLabelWorkType");
            jLabelWorkType.setText("Work type : ");
        }
        return jLabelWorkType;
    }

    /**
     * This method initializes jPanelQuantity
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJPanelQuantity() {
        // Builds a three-row grid: the quantity editor across both columns, then two captions,
        // then the incident and outgoing reaction editors side by side under their captions.
        if (jPanelQuantity == null) {
            jPanelQuantity = new JPanel();
            jPanelQuantity.setName("JPanelQuantity");
            jPanelQuantity.setBorder(new TitledBorder("Reaction and Quantity"));
            jPanelQuantity.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 2;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.insets = new Insets(4, 4, 4, 4);
            jPanelQuantity.add(getQuantityCriteriaEditor(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            // The two caption labels are created inline and not kept in fields, so no method of
            // this class can reach them afterwards.
            jPanelQuantity.add(new JLabel("Incident Particle"), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 1;
            jPanelQuantity.add(new JLabel("Products/Processes"), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.insets = new Insets(4, 4, 4, 4);
            jPanelQuantity.add(getReactionIncidentCriteriaEditor(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 2;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.insets = new Insets(4, 4, 4, 4);
            jPanelQuantity.add(getReactionOutgoingCriteriaEditor(), gbc);
        }
        return jPanelQuantity;
    }

    /**
     * This method initializes jPanelWork
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJPanelWork() {
        // Builds a two-row grid: the lab editor across all four columns, then work type and first
        // author as label and editor pairs.
        if (jPanelWork == null) {
            jPanelWork = new JPanel();
            jPanelWork.setName("JPanelWork");
            jPanelWork.setBorder(new TitledBorder("Work"));
            jPanelWork.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 4;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            // The lab editor has no insets, unlike every other component in this panel.
            jPanelWork.add(getLabCriteriaEditor(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.insets = new java.awt.Insets(4, 4, 4, 4);
            jPanelWork.add(getJLabelWorkType(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.insets = new java.awt.Insets(4, 4, 4, 4);
            jPanelWork.add(getWorkTypeCriteriaEditor(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 2;
            gbc.gridy = 1;
            gbc.insets = new java.awt.Insets(4, 4, 4, 4);
            jPanelWork.add(getJLabelAuthor(), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 3;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            // The author editor gets a 2-pixel right inset and no vertical weight. The work type
            // editor keeps weighty 1, so extra height goes to the work type cell.
            gbc.insets = new java.awt.Insets(4, 4, 4, 2);
            jPanelWork.add(getAuthorCriteriaEditor(), gbc);
        }
        return jPanelWork;
    }

    /**
     * Trims and upper-cases the first-author text. No setStyle call is made and no lookups are
     * supplied, so this editor keeps its default style.
     */
    private StringCodeCriteriaEditor getAuthorCriteriaEditor() {
        if (authorCriteriaEditor == null) {
            authorCriteriaEditor = new StringCodeCriteriaEditor();
            authorCriteriaEditor.setName("JTextFieldAuthor");
            authorCriteriaEditor.setTrimmed(true);
            authorCriteriaEditor.setUpperCase(true);
        }
        return authorCriteriaEditor;
    }

    private LabCriteriaEditor getLabCriteriaEditor() {
        if (labCriteriaEditor == null) {
            labCriteriaEditor = new LabCriteriaEditor();
            labCriteriaEditor.setName("LabCriteriaEditor");
            // HORIZONTAL layout suits the full-width top row of the work panel.
            labCriteriaEditor.setLayoutMode(LabCriteriaEditor.HORIZONTAL);
        }
        return labCriteriaEditor;
    }

    private MaterialIdCriteriaEditor getMaterialCriteriaEditor() {
        if (materialCriteriaEditor == null) {
            materialCriteriaEditor = new MaterialIdCriteriaEditor();
            materialCriteriaEditor.setName("MaterialCriteriaEditor");
            // The compact layout with state selection enabled is set before the editor is added to
            // the form by initialize.
            materialCriteriaEditor.setLayoutMode(MaterialIdCriteriaEditor.COMPACT);
            materialCriteriaEditor.setTitle("Target Material");
            materialCriteriaEditor.setStateAvailable(true);
        }
        return materialCriteriaEditor;
    }

    private StringCodeCriteriaEditor getQuantityCriteriaEditor() {
        if (quantityCriteriaEditor == null) {
            quantityCriteriaEditor = new StringCodeCriteriaEditor();
            quantityCriteriaEditor.setName("QuantityCriteriaEditor");
            // The quantity and both reaction editors use TEXTFIELD_COMBO and receive lookup lists
            // in setLookupValues. Work type and author keep the default style.
            quantityCriteriaEditor.setStyle(StringCodeCriteriaEditor.TEXTFIELD_COMBO);
            quantityCriteriaEditor.setTrimmed(true);
            quantityCriteriaEditor.setUpperCase(true);
        }
        return quantityCriteriaEditor;
    }

    private StringCodeCriteriaEditor getReactionIncidentCriteriaEditor() {
        if (incidentReactionCriteriaEditor == null) {
            incidentReactionCriteriaEditor = new StringCodeCriteriaEditor();
            incidentReactionCriteriaEditor.setName("IncidentReactionCriteriaEditor");
            incidentReactionCriteriaEditor.setStyle(StringCodeCriteriaEditor.TEXTFIELD_COMBO);
            incidentReactionCriteriaEditor.setTrimmed(true);
            incidentReactionCriteriaEditor.setUpperCase(true);

        }
        return incidentReactionCriteriaEditor;
    }

    private StringCodeCriteriaEditor getReactionOutgoingCriteriaEditor() {
        if (outgoingReactionCriteriaEditor == null) {
            outgoingReactionCriteriaEditor = new StringCodeCriteriaEditor();
            outgoingReactionCriteriaEditor.setName("OutgoingReactionCriteriaEditor");
            outgoingReactionCriteriaEditor.setStyle(StringCodeCriteriaEditor.TEXTFIELD_COMBO);
            outgoingReactionCriteriaEditor.setTrimmed(true);
            outgoingReactionCriteriaEditor.setUpperCase(true);
        }
        return outgoingReactionCriteriaEditor;
    }

    private ReferenceCriteriaEditor getReferenceCriteriaEditor() {
        if (referenceCriteriaEditor == null) {
            // Only the name is configured here. Its five lookup lists arrive later through
            // setLookupValues.
            referenceCriteriaEditor = new ReferenceCriteriaEditor();
            referenceCriteriaEditor.setName("ReferenceCriteriaEditor");
        }
        return referenceCriteriaEditor;
    }

    private StringCodeCriteriaEditor getWorkTypeCriteriaEditor() {
        if (workTypeCriteriaEditor == null) {
            // Trims and upper-cases input like the other string editors, but keeps the default
            // style even though setLookupValues gives it a list of work types.
            workTypeCriteriaEditor = new StringCodeCriteriaEditor();
            workTypeCriteriaEditor.setName("WorkTypeCriteriaEditor");
            workTypeCriteriaEditor.setTrimmed(true);
            workTypeCriteriaEditor.setUpperCase(true);
        }
        return workTypeCriteriaEditor;
    }
}
