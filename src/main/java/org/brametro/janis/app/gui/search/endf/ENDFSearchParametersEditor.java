/*
 * A Swing panel for editing ENDF search criteria: incident particle, library, material, and MF and
 * MT section codes. Five criteria editors are created lazily by their getters and placed in a
 * grid. setLookupValues fills their choices, initParametersWith loads an existing
 * ENDFSearchParameters into them, and buildParameters copies their state into a new one. Every
 * method that touches an editor goes through its getter, so each editor is built once and then
 * shared by layout, reset, load and build. main shows the panel on a test bench with sample lookup
 * values.
 */
package org.brametro.janis.app.gui.search.endf;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.app.gui.search.IntCodeCriteriaEditor;
import org.brametro.janis.app.gui.search.MaterialIdCriteriaEditor;
import org.brametro.janis.app.gui.search.SearchParametersPanel;
import org.brametro.janis.app.gui.search.StringCodeCriteriaEditor;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataSetIdStringCode;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.DataTypeIdStringCode;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.endf.ENDFSearchLookupValues;
import org.brametro.janis.database.endf.ENDFSearchParameters;
import org.brametro.janis.database.search.MFCode;
import org.brametro.janis.database.search.MTCode;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchParametersException;
import org.brametro.tools.JComponentTestBench;
import org.brametro.tools.SwingToolbox;

public class ENDFSearchParametersEditor 
extends JPanel
implements SearchParametersPanel 
{
	/**
	 * Incident-particle criteria, laid out as a list in the left column.
	 */
	private StringCodeCriteriaEditor datatypeCriteriaEditor;

	/**
	 * Library criteria, laid out as a list in the middle column.
	 */
	private StringCodeCriteriaEditor datasetCriteriaEditor;

	/**
	 * Material criteria, placed in the top right cell.
	 */
	private MaterialIdCriteriaEditor materialCriteriaEditor;

	/**
	 * Titled "Section" panel in the bottom right cell that holds the MF and MT labels and editors.
	 */
	private JPanel jPanelMfMt;

	private JLabel jLabelMf;

	private JLabel jLabelMt;

	/**
	 * Null until getMFCriteriaEditor first runs, like every other component field here.
	 */
	private IntCodeCriteriaEditor mfCriteriaEditor = null;

	private IntCodeCriteriaEditor mtCriteriaEditor = null;

	/**
	 * This is the default constructor
	 */
	public ENDFSearchParametersEditor() {
		super();
		initialize();
	}

	/**
	 * Returns empty ENDF parameters without reading any editor.
	 */
	public SearchParameters newSearchParametersInstance() {
		return new ENDFSearchParameters();
	}

	public SearchParameters buildParameters()
	throws SearchParametersException 
	{
		try {
			// A fresh object is filled on every call, so parameters built earlier are not changed
			// by later edits.
			ENDFSearchParameters result = new ENDFSearchParameters();
			getDatatypeCriteriaEditor().updateCriteria(
					result.getDatatypeCriteria());
			getDatasetCriteriaEditor().updateCriteria(
					result.getDatasetCriteria());
			getMaterialCriteriaEditor().updateCriteria(
					result.getMaterialCriteria());
			getMFCriteriaEditor().updateCriteria(
					result.getMfCriteria());
			getMTCriteriaEditor().updateCriteria(
					result.getMtCriteria());
			return result;
		}
		catch (EditorException e) {
			// Editor input errors are reported to the user here instead of being passed to the
			// caller.
			JOptionPane.showMessageDialog(this, e.getMessage(), "Search",
					JOptionPane.WARNING_MESSAGE);
			// The exception may name the component holding the bad value; focus moves there so the
			// user can correct it.
			if (e.getFocus() != null) {
				e.getFocus().requestFocus();
			}
			// Callers get null on invalid input and must check for it before searching.
			return null;
		}
	}

	public void reset() {
		getDatatypeCriteriaEditor().reset();
		getDatasetCriteriaEditor().reset();
		getMaterialCriteriaEditor().reset();
		getMFCriteriaEditor().reset();
		getMTCriteriaEditor().reset();
	}

	public void setEditorEnabled(boolean enabled) {
		SwingToolbox.setEnabledComponentTree(this,enabled);
	}

	public void initParametersWith(SearchParameters searchParameters) {
		// Only ENDFSearchParameters are accepted; any other SearchParameters type throws
		// ClassCastException here.
		ENDFSearchParameters sp = (ENDFSearchParameters) searchParameters;
		// Clears all five editors first, so the panel starts from its reset state and then takes
		// the values of sp.
		reset();
		getDatatypeCriteriaEditor().setStringCriteria(sp.getDatatypeCriteria());
		getDatasetCriteriaEditor().setStringCriteria(sp.getDatasetCriteria());
		getMaterialCriteriaEditor().setMaterialIdCriteria(sp.getMaterialCriteria());
		getMFCriteriaEditor().setIntegerCriteria(sp.getMfCriteria());
		getMTCriteriaEditor().setIntegerCriteria(sp.getMtCriteria());
	}

	public void setLookupValues(SearchLookupValues searchLookupValues) {
		// As in initParametersWith, the argument must be ENDF lookups or the cast fails.
		ENDFSearchLookupValues lookups = (ENDFSearchLookupValues) searchLookupValues;
		// Datatypes and libraries are wrapped by decorate because both go to
		// StringCodeCriteriaEditors; materials, MFs and MTs are passed as they are.
		getDatatypeCriteriaEditor().setLookups(
			DataTypeIdStringCode.decorate(lookups.getDatatypes()));
		getDatasetCriteriaEditor().setLookups(
			DataSetIdStringCode.decorate(lookups.getLibraries()));
		getMaterialCriteriaEditor().setLookupMaterialIds(
			lookups.getMaterials());
		getMFCriteriaEditor().setLookups(
			lookups.getMFs());
		getMTCriteriaEditor().setLookups(
			lookups.getMTs());
	}

	/**
	 * Test harness that shows the panel with sample lookups and buttons calling its public
	 * methods.
	 */
	public static void main(String[] args) 
	{
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			Set<DataTypeId> datatypes = new HashSet<DataTypeId>();
			datatypes.add(DataTypeId.RADIO);
			datatypes.add(DataTypeId.INTER_NEUTRON);
			datatypes.add(DataTypeId.INTER_PROTON);
			datatypes.add(DataTypeId.INTER_HE3);
			datatypes.add(DataTypeId.INTER_HEAVY);
			Set<DataSetId> libraries = new HashSet<DataSetId>();
			libraries.add(new DataSetId("JEF-2.2"));
			libraries.add(new DataSetId("JEFF-3.0"));
			libraries.add(new DataSetId("JEFF-3.1"));
			libraries.add(new DataSetId("JEFF-3.1.1"));
			libraries.add(new DataSetId("ENDF/B-VI.8"));
			libraries.add(new DataSetId("ENDF/B-VII.0"));
			Set<MaterialId> materials = MiniMaterialMatrix.EMPTY_MATRIX.getBackgroundMaterialIds();
			Set<MFCode> mfs = new HashSet<MFCode>();
			// Adds MF codes 1 to 34, since the bound 35 is excluded.
			for (int i=1;i<35;i++) {
				mfs.add(new MFCode(i));
			}
			Set<MTCode> mts = new HashSet<MTCode>();
			// Adds MT codes 1 to 900 inclusive, taken from MTCode.get instead of a constructor.
			for (int i=1;i<=900;i++) {
				mts.add(MTCode.get(i));
			}

			ENDFSearchLookupValues lookups = new ENDFSearchLookupValues();
			lookups.addDatatypes(datatypes);
			lookups.addLibraries(libraries);
			lookups.addMaterials(materials);
			lookups.addMFs(mfs);
			lookups.addMTs(mts);

			ENDFSearchParametersEditor editor = 
				new ENDFSearchParametersEditor();

			// Each button names a method to call on the editor, with the argument type and value
			// where the method takes one.
			JComponentTestBench bench = new JComponentTestBench(editor);
			bench.addButton("setLookupValues", "setLookupValues",
					SearchLookupValues.class, lookups);
			bench.addButton("reset", "reset");
			bench.addButton("setEditorEnabled(true)", "setEditorEnabled", boolean.class, Boolean.TRUE);
			bench.addButton("setEditorEnabled(false)", "setEditorEnabled", boolean.class, Boolean.FALSE);
			bench.addButton("buildParameters", SearchParameters.class, "buildParameters");
			bench.go();
		}
		catch (Throwable exception) {
			// Any failure while building the bench is printed to standard output.
			exception.printStackTrace(System.out);
		}
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// Any failure while building the layout goes to the application error handler instead of
		// escaping the constructor.
		try {
			this.setName("ENDFSearchParametersEditor");
			this.setLayout(new GridBagLayout());
			// Sets only the starting size; the GridBagLayout decides where the children go.
			this.setSize(484, 185);
			GridBagConstraints gbc;

			// left column, spanning both rows
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			// Spanning two rows makes the list editor as tall as the material editor and section
			// panel stacked together.
			gbc.gridheight = 2;
			gbc.fill = GridBagConstraints.BOTH;
			// Extra width is split by column weight 0.3, 0.3 and 0.2. For example, 80 spare pixels
			// give 30, 30 and 20. No weighty is set, so extra height goes to no row.
			gbc.weightx = 0.3;
			this.add(getDatatypeCriteriaEditor(), gbc);

			// middle column, spanning both rows
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.gridheight = 2;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 0.3;
			this.add(getDatasetCriteriaEditor(), gbc);

			// first row, right column
			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 0.2;
			// Shares column 2 with the section panel; both have weight 0.2, which sets that
			// column's weight.
			this.add(getMaterialCriteriaEditor(), gbc);

			// second row, right column
			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 0.2;
			this.add(getJPanelMfMt(), gbc);
		}
		catch (Throwable exception) {
			handleException(exception);
		}
	}

	/**
	 * Passes an unexpected exception to the application error handler.
	 * 
	 * @param exception
	 *            the unexpected exception.
	 */
	private void handleException(Throwable exception) {
		JanisErrorHandler.catchError(exception);
	}

	/**
	 * This method initializes datatypeCriteriaEditor	
	 * 	
	 * @return org.brametro.janis.app.gui.search.StringCodeCriteriaEditor	
	 */
	private StringCodeCriteriaEditor getDatatypeCriteriaEditor() {
		// Created only on first call, so the same instance is shared by layout, reset, build and
		// load.
		if (datatypeCriteriaEditor == null) {
			datatypeCriteriaEditor = new StringCodeCriteriaEditor();
			datatypeCriteriaEditor.setName("datatypeCriteriaEditor");
			// LIST style with a wildcard label; the label text is the choice shown for matching
			// any incident particle.
			datatypeCriteriaEditor.setStyle(StringCodeCriteriaEditor.LIST);
			datatypeCriteriaEditor.setWildcardLabel("Any incident particle");
			datatypeCriteriaEditor.setBorder(new TitledBorder("Incident particle"));
		}
		return datatypeCriteriaEditor;
	}

	/**
	 * This method initializes datasetCriteriaEditor	
	 * 	
	 * @return org.brametro.janis.app.gui.search.StringCodeCriteriaEditor	
	 */
	private StringCodeCriteriaEditor getDatasetCriteriaEditor() {
		if (datasetCriteriaEditor == null) {
			datasetCriteriaEditor = new StringCodeCriteriaEditor();
			datasetCriteriaEditor.setName("datasetCriteriaEditor");
			datasetCriteriaEditor.setStyle(StringCodeCriteriaEditor.LIST);
			// Wildcard text for the library list, set like the incident-particle editor's.
			datasetCriteriaEditor.setWildcardLabel("Any library");
			datasetCriteriaEditor.setBorder(new TitledBorder("Library"));
		}
		return datasetCriteriaEditor;
	}

	/**
	 * This method initializes materialCriteriaEditor	
	 * 	
	 * @return org.brametro.janis.app.gui.search.MaterialIdCriteriaEditor	
	 */
	private MaterialIdCriteriaEditor getMaterialCriteriaEditor() {
		if (materialCriteriaEditor == null) {
			materialCriteriaEditor = new MaterialIdCriteriaEditor();
			materialCriteriaEditor.setName("materialCriteriaEditor");
			materialCriteriaEditor.setLayoutMode(MaterialIdCriteriaEditor.COMPACT);
			materialCriteriaEditor.setStateAvailable(true);
			// The title is given to the editor itself instead of a TitledBorder like the other
			// editors.
			materialCriteriaEditor.setTitle("Material");
		}
		return materialCriteriaEditor;
	}

	/**
	 * This method initializes jPanelMfMt	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelMfMt() {
		if (jPanelMfMt == null) {
			jPanelMfMt = new JPanel();
			jPanelMfMt.setName("jPanelMfMt");
			jPanelMfMt.setBorder(new TitledBorder("Section"));
			// A nested grid of two rows, each with a label on the left and an editor on the right.
			jPanelMfMt.setLayout(new GridBagLayout());

			// first row, MF label
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			// EAST anchoring right-aligns the label against its editor.
			gbc.anchor = GridBagConstraints.EAST;
			jPanelMfMt.add(getJLabelMf(), gbc);

			// first row, criteria editor
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// The editor column takes all extra width of the panel, while the label column stays
			// at its preferred width.
			gbc.weightx = 1.0;
			// Adds 2 pixels above and below and 5 on each side, keeping the two rows apart and
			// away from the labels and border.
			gbc.insets = new Insets(2, 5, 2, 5);
			jPanelMfMt.add(getMFCriteriaEditor(), gbc);

			// second row, MT label
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.EAST;
			jPanelMfMt.add(getJLabelMt(), gbc);

			// second row, criteria editor
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			gbc.insets = new Insets(2, 5, 2, 5);
			jPanelMfMt.add(getMTCriteriaEditor(), gbc);
		}
		return jPanelMfMt;
	}

	/**
	 * This method initializes jLabelMf	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabelMf() {
		if (jLabelMf == null) {
			// The text ends in a space so the label stays apart from its editor.
			jLabelMf = new JLabel("MF : ");
		}
		return jLabelMf;
	}

	/**
	 * This method initializes jLabelMt	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabelMt() {
		if (jLabelMt == null) {
			jLabelMt = new JLabel("MT : ");
		}
		return jLabelMt;
	}

	/**
	 * This method initializes mfCriteriaEditor	
	 * 	
	 * @return org.brametro.janis.app.gui.search.IntCodeCriteriaEditor	
	 */
	private IntCodeCriteriaEditor getMFCriteriaEditor() {
		if (mfCriteriaEditor == null) {
			mfCriteriaEditor = new IntCodeCriteriaEditor();
			mfCriteriaEditor.setName("mfCriteriaEditor");
			// Keeps the editor's own minimum height but sets its minimum width to 100 pixels, so
			// the layout cannot make the field narrower than that.
			Dimension dim = mfCriteriaEditor.getMinimumSize();
			mfCriteriaEditor.setMinimumSize(new Dimension(100,dim.height));
		}
		return mfCriteriaEditor;
	}

	/**
	 * This method initializes mtCriteriaEditor	
	 * 	
	 * @return org.brametro.janis.app.gui.search.IntCodeCriteriaEditor	
	 */
	private IntCodeCriteriaEditor getMTCriteriaEditor() {
		if (mtCriteriaEditor == null) {
			mtCriteriaEditor = new IntCodeCriteriaEditor();
			mtCriteriaEditor.setName("mtCriteriaEditor");
			// Same 100-pixel minimum width as the MF editor, so the two rows line up.
			Dimension dim = mtCriteriaEditor.getMinimumSize();
			mtCriteriaEditor.setMinimumSize(new Dimension(100,dim.height));
		}
		return mtCriteriaEditor;
	}

}
