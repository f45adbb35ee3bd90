/*
 * Builds a Swing panel where a user sets criteria for a decay-line search: a line-type combo box
 * plus material, half-life, library, energy and intensity sub-editors laid out on a grid.
 * buildParameters reads every sub-editor into a new LinesSearchParameters, and initParametersWith
 * and setLookupValues push saved parameters and lookup lists back into them. Private getters
 * create each sub-editor lazily, so the first call made by initialize builds it and every later
 * call returns that same instance. The three combo labels link the panel to the line-type
 * constants; getType and setType map between them, so both must match fillFixedCombos.
 */
package org.brametro.janis.app.gui.search.decaylines;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.app.gui.search.DoubleRangeCriteriaEditor;
import org.brametro.janis.app.gui.search.MaterialIdCriteriaEditor;
import org.brametro.janis.app.gui.search.SearchParametersPanel;
import org.brametro.janis.app.gui.search.StringCodeCriteriaEditor;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataSetIdStringCode;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.endf.LinesSearchLookupValues;
import org.brametro.janis.database.endf.LinesSearchParameters;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchParametersException;
import org.brametro.tools.JComponentTestBench;
import org.brametro.tools.SwingToolbox;

/**
 * This GUI component is used for entering the search criteria for searching in
 * the database for Decay lines.
 */
public class LinesSearchParametersEditor extends JPanel implements SearchParametersPanel {

	/**
	 * Each child component is null until its lazy getter first builds it, and the methods below
	 * reach them through those getters.
	 */
	private JPanel jPanelLineType;
	private JLabel jLabelLineType;
	private JComboBox jComboBoxLineType;
	private MaterialIdCriteriaEditor materialCriteriaEditor;
	private HalfLifeCriteriaEditor halfLifeCriteriaEditor;
	private StringCodeCriteriaEditor datasetCriteriaEditor;
	private DoubleRangeCriteriaEditor energyCriteriaEditor;
	private DoubleRangeCriteriaEditor intensityCriteriaEditor;

	/**
	 * This is the default constructor
	 */
	public LinesSearchParametersEditor() {
		super();
		// Runs the layout, which builds every sub-editor through its getter, then fills the type
		// combo.
		initialize();
	}

	public SearchParameters newSearchParametersInstance() {
		// Gives callers an empty parameters object of the kind this editor reads and writes,
		// without reading any field.
		return new LinesSearchParameters();
	}

	/**
	 * @see org.brametro.janis.app.gui.search.SearchParametersPanel#buildParameters()
	 */
	public SearchParameters buildParameters() throws SearchParametersException {
		try {
			// Each sub-editor writes into the criteria object it gets from result, so result is
			// filled in place. Steps run in the order type, energy, intensity, half-life,
			// material, dataset, and the first editor that throws stops the rest.
			LinesSearchParameters result = new LinesSearchParameters();
			result.setType(getType());
			getEnergyCriteriaEditor().updateCriteria(
					result.getEnergyCriteria());
			getIntensityCriteriaEditor().updateCriteria(
					result.getIntensityCriteria());
			getHalfLifeCriteriaEditor().updateCriteria(
					result.getHalfLifeCriteria());
			getMaterialIdCriteriaEditor().updateCriteria(
					result.getMaterialCriteria());
			getDatasetCriteriaEditor().updateCriteria(
					result.getDatasetCriteria());

			return result;
		} catch (EditorException e) {
			// On invalid input the user sees a warning rather than an exception, and the caller
			// gets null, so callers must check for null before running a search.
			JOptionPane.showMessageDialog(this, e.getMessage(), "Search",
					JOptionPane.WARNING_MESSAGE);
			// The exception may carry the component holding the bad input; focus moves there so
			// the user can correct it.
			if (e.getFocus() != null) {
				e.getFocus().requestFocus();
			}
			return null;
		}
	}

	public void reset() {
		// Index 0 is "All lines" because fillFixedCombos adds that label first, so a reset selects
		// every line type.
		getJComboBoxType().setSelectedIndex(0);
		getEnergyCriteriaEditor().reset();
		getIntensityCriteriaEditor().reset();
		getMaterialIdCriteriaEditor().reset();
		getDatasetCriteriaEditor().reset();
		getHalfLifeCriteriaEditor().reset();
	}

	/**
	 * Enables / disables the editor sub-tree
	 */
	public void setEditorEnabled(boolean enabled) {
		// Walks this panel's whole component tree, so the combo and all sub-editors are switched
		// together.
		SwingToolbox.setEnabledComponentTree(this, enabled);
	}

	/**
	 * Feed the editor with the given search parameters. If the given value is
	 * not an instance of LinesSearchParameters, ClassCastException will be
	 * thrown. To prevent from this problem design, just don't call this method
	 * on "wrong" instances !
	 */
	public void initParametersWith(SearchParameters searchParameters) {

		LinesSearchParameters sp = (LinesSearchParameters) searchParameters;
		// Clearing every editor first keeps values from an earlier search from surviving where the
		// new parameters set nothing.
		reset();
		// Throws IllegalArgumentException if the stored type is not one of the three constants
		// setType handles.
		setType(sp.getType());
		getDatasetCriteriaEditor().setStringCriteria(
				sp.getDatasetCriteria());
		getEnergyCriteriaEditor().setDoubleCriteria(sp.getEnergyCriteria());
		getHalfLifeCriteriaEditor().setDoubleCriteria(sp.getHalfLifeCriteria());
		getIntensityCriteriaEditor().setDoubleCriteria(
				sp.getIntensityCriteria());
		getMaterialIdCriteriaEditor().setMaterialIdCriteria(
				sp.getMaterialCriteria());
	}

	/**
	 * Set lookup values for the editor. If the given value is not an instance
	 * of LinesSearchLookupValues, ClassCastException will be thrown. To prevent
	 * from this problem design, just don't call this method on wrong instances !
	 */
	public void setLookupValues(SearchLookupValues lookups) {
		LinesSearchLookupValues lines = (LinesSearchLookupValues) lookups;
		// Dataset ids are wrapped by DataSetIdStringCode.decorate before reaching the string-code
		// editor, which takes them in that form; materials are passed as they come.
		getDatasetCriteriaEditor().setLookups(DataSetIdStringCode.decorate(lines.getDatasets()));
		getMaterialIdCriteriaEditor().setLookupMaterialIds(
				lines.getMaterials());
	}

	private void fillFixedCombos() {
		// The insertion order fixes the indices reset relies on, and these literals are the ones
		// getType and setType compare against.
		getJComboBoxType().addItem("All lines");
		getJComboBoxType().addItem("Alpha lines");
		getJComboBoxType().addItem("Photon lines");
	}

	/**
	 * For tests only.
	 */
	public static void main(String[] args) {

		try {

			UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());

			// Sample lookup data for the bench: six library ids and the background material ids of
			// the empty matrix.
			Set<DataSetId> libraries = new HashSet<DataSetId>();
			libraries.add(new DataSetId("JEF-2.2"));
			libraries.add(new DataSetId("JEFF-3.0"));
			libraries.add(new DataSetId("JEFF-3.1"));
			libraries.add(new DataSetId("JEFF-3.1.1"));
			libraries.add(new DataSetId("ENDF/B-VI.8"));
			libraries.add(new DataSetId("ENDF/B-VII.0"));

			Set<MaterialId> materials = MiniMaterialMatrix.EMPTY_MATRIX.getBackgroundMaterialIds();
			
			LinesSearchLookupValues lookups = new LinesSearchLookupValues();
			lookups.addDatasets(libraries);
			lookups.addMaterials(materials);

			LinesSearchParametersEditor editor = new LinesSearchParametersEditor();
			JComponentTestBench bench = new JComponentTestBench(editor);
			// Each button is given a label and a method name, and some also get a parameter type
			// and the argument to pass.
			bench.addButton("setLookupValues", "setLookupValues",
					SearchLookupValues.class, lookups);
			bench.addButton("reset", "reset");
			bench.addButton("setEditorEnabled(true)", "setEditorEnabled",
					boolean.class, Boolean.TRUE);
			bench.addButton("setEditorEnabled(false)", "setEditorEnabled",
					boolean.class, Boolean.FALSE);

			bench
					.addButton("buildParameters", SearchParameters.class,
							"buildParameters");
			
			bench.go();

		} catch (Throwable exception) {
			// Any failure while building the bench is printed to standard output rather than
			// ending with an uncaught exception.
			exception.printStackTrace(System.out);
		}
	}

	/**
	 * This method initializes this GUI component
	 */
	private void initialize() {
		try {
			setName("LinesSearchParametersEditor");
			setLayout(new GridBagLayout());
			// Six columns of the grid are laid out here: row 0 holds the type panel across columns
			// 0 to 3; row 1 holds material (column 0), half-life (columns 1 and 2) and library
			// (column 3); row 2 splits energy and intensity over two columns each.
			setSize(552, 198);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 4;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.insets = new Insets(0, 4, 0, 4);
			add(getJPanelLineType(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.BOTH;
			// Material and library take the spare width and height; half-life in between has
			// weightx 0, so it keeps its preferred width and only stretches vertically.
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.insets = new Insets(0, 4, 0, 0);
			add(getMaterialIdCriteriaEditor(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.VERTICAL;
			gbc.weightx = 0.0;
			gbc.weighty = 1.0;
			gbc.insets = new Insets(0, 0, 0, 0);
			add(getHalfLifeCriteriaEditor(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 3;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.insets = new Insets(0, 0, 0, 4);
			add(getDatasetCriteriaEditor(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// Equal weights of 0.5 make energy and intensity share the bottom row's extra width
			// evenly.
			gbc.weightx = 0.5;
			gbc.weighty = 0.0;
			gbc.insets = new Insets(0, 4, 0, 0);
			add(getEnergyCriteriaEditor(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 2;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0.5;
			gbc.weighty = 0.0;
			gbc.insets = new Insets(0, 0, 0, 4);
			add(getIntensityCriteriaEditor(), gbc);

		} catch (Throwable exception) {
			// A failure while laying out is passed to the application error handler instead of
			// escaping the constructor.
			handleException(exception);
		}
		// Sits outside the try, so the combo gets its labels even when the layout step failed.
		fillFixedCombos();
	}

	private void handleException(Throwable exception) {
		JanisErrorHandler.catchError(exception);
	}

	/**
	 * This method initializes datasets criteria editor
	 */
	private StringCodeCriteriaEditor getDatasetCriteriaEditor() {
		if (datasetCriteriaEditor == null) {
			datasetCriteriaEditor = new StringCodeCriteriaEditor();
			datasetCriteriaEditor.setName("DatasetCriteriaEditor");
			// The LIST style and the "Any library" wildcard label set how the library choices are
			// shown; the titled border names the box.
			datasetCriteriaEditor
					.setStyle(StringCodeCriteriaEditor.LIST);
			datasetCriteriaEditor.setWildcardLabel("Any library");
			datasetCriteriaEditor.setBorder(new TitledBorder("Library"));
		}
		return datasetCriteriaEditor;
	}

	/**
	 * This method initializes energy criteria editor
	 */
	private DoubleRangeCriteriaEditor getEnergyCriteriaEditor() {
		if (energyCriteriaEditor == null) {
			energyCriteriaEditor = new DoubleRangeCriteriaEditor();
			energyCriteriaEditor.setName("EnergyCriteriaEditor");
			energyCriteriaEditor.setVariableSymbol("E");
			// The unit text is shown beside the symbol, so energy bounds are entered in eV.
			energyCriteriaEditor.setVariableUnit("in eV");
			energyCriteriaEditor.setTitle("Energy");
		}
		return energyCriteriaEditor;
	}

	/**
	 * This method initializes halflife criteria editor
	 */
	private HalfLifeCriteriaEditor getHalfLifeCriteriaEditor() {
		if (halfLifeCriteriaEditor == null) {
			halfLifeCriteriaEditor = new HalfLifeCriteriaEditor();
			halfLifeCriteriaEditor.setName("HalfLifeCriteriaEditor");
			halfLifeCriteriaEditor.setTitle("Half-life");
		}
		return halfLifeCriteriaEditor;
	}

	/**
	 * This method initializes intensity criteria editor
	 */
	private DoubleRangeCriteriaEditor getIntensityCriteriaEditor() {

		if (intensityCriteriaEditor == null) {
			intensityCriteriaEditor = new DoubleRangeCriteriaEditor();
			intensityCriteriaEditor.setName("IntensityCriteriaEditor");
			intensityCriteriaEditor.setVariableSymbol("I");
			// An empty unit leaves intensity without a unit label, matching its normalized title.
			intensityCriteriaEditor.setVariableUnit("");
			intensityCriteriaEditor.setTitle("Intensity (normalized)");
		}
		return intensityCriteriaEditor;
	}

	/**
	 * This method initializes JComboBoxType
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxType() {
		if (jComboBoxLineType == null) {
			jComboBoxLineType = new JComboBox();
			// Created empty; its items are added only by fillFixedCombos, called at the end of
			// initialize.
			jComboBoxLineType.setName("JComboBoxType");
		}
		return jComboBoxLineType;
	}

	/**
	 * This method initializes JLabelLineType
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabelLineType() {
		if (jLabelLineType == null) {
			jLabelLineType = new JLabel();
			jLabelLineType.setName("JLabelLineType");
			jLabelLineType.setText("Type : ");
			jLabelLineType.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return jLabelLineType;
	}

	/**
	 * This method initializes JPanelType
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelLineType() {
		if (jPanelLineType == null) {
			jPanelLineType = new JPanel();
			jPanelLineType.setName("JPanelType");
			jPanelLineType.setLayout(new FlowLayout(FlowLayout.LEFT));
			// The field is already assigned, so these inner getter calls return the new panel
			// instead of recursing; the component names are passed as constraints to the
			// left-aligned FlowLayout.
			getJPanelLineType().add(getJLabelLineType(),
					getJLabelLineType().getName());
			getJPanelLineType().add(getJComboBoxType(),
					getJComboBoxType().getName());
		}
		return jPanelLineType;
	}

	/**
	 * This method initializes materialIdCriteriaEditor
	 */
	private MaterialIdCriteriaEditor getMaterialIdCriteriaEditor() {

		if (materialCriteriaEditor == null) {
			materialCriteriaEditor = new MaterialIdCriteriaEditor();
			materialCriteriaEditor.setName("MaterialIdCriteriaEditor");
			// Material is the only sub-editor here with state turned on and a vertical layout,
			// suited to its tall middle cell in row 1.
			materialCriteriaEditor.setStateAvailable(true);
			materialCriteriaEditor
					.setLayoutMode(MaterialIdCriteriaEditor.VERTICAL);
			materialCriteriaEditor.setTitle("Material");
		}
		return materialCriteriaEditor;
	}

	// getters and setters on type combo box
	private int getType() {
		// Maps the selected label to its type constant, so "Photon lines" becomes TYPE_GAMMA_XRAY;
		// any other item, including none selected, throws IllegalStateException.
		if (getJComboBoxType().getSelectedItem() == "All lines") {
			return LinesSearchParameters.TYPE_ALL;
		} else if (getJComboBoxType().getSelectedItem() == "Alpha lines") {
			return LinesSearchParameters.TYPE_ALPHA;
		} else if (getJComboBoxType().getSelectedItem() == "Photon lines") {
			return LinesSearchParameters.TYPE_GAMMA_XRAY;
		} else {
			throw new IllegalStateException(
					"Unexpected selectedItem in type combo");
		}
	}

	private void setType(int linesType) {
		// Inverse of getType: selects the label for a type constant and throws
		// IllegalArgumentException for any value not handled here.
		switch (linesType) {
		case LinesSearchParameters.TYPE_ALL:
			getJComboBoxType().setSelectedItem("All lines");
			break;
		case LinesSearchParameters.TYPE_ALPHA:
			getJComboBoxType().setSelectedItem("Alpha lines");
			break;
		case LinesSearchParameters.TYPE_GAMMA_XRAY:
			getJComboBoxType().setSelectedItem("Photon lines");
			break;
		default:
			throw new IllegalArgumentException("Unexpected linesType : "
					+ linesType);
		}
	}
}
