/*
 * Gathers search parameters for resonance data in four sub-editors: incident particle, library,
 * material and resonance energy range. setLookupValues fills the choices offered by the first
 * three. buildParameters has each editor write into a fresh ResonancesSearchParameters, and
 * initParametersWith resets the editors and loads a given parameter set back into them. Each
 * editor is built lazily by its getter on first use, which initialize triggers while laying them
 * out. The incident-particle editor starts hidden and is shown only when the lookups offer more
 * than one data type.
 */
package org.brametro.janis.app.gui.search.resonances;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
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
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.DataTypeIdStringCode;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.endf.ResonancesSearchLookupValues;
import org.brametro.janis.database.endf.ResonancesSearchParameters;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchParametersException;
import org.brametro.tools.JComponentTestBench;
import org.brametro.tools.SwingToolbox;

/**
 * Panel where the user can enter search parameters for "ENDF
 * Resonances".
 */
public class ResonancesSearchParametersEditor extends JPanel implements SearchParametersPanel
{
	public ResonancesSearchParametersEditor()
	{
		super();
		initialize();
	}

	/**
	 * Returns an empty parameter object of the kind this panel builds, without reading the
	 * editors.
	 */
	public SearchParameters newSearchParametersInstance()
	{
		return new ResonancesSearchParameters();
	}

	/**
	 * Each editor writes its current value into the matching criteria of a fresh
	 * ResonancesSearchParameters, in the order data type, library, material, energy. If one throws
	 * EditorException, the partly filled result is dropped and the message is shown in a warning
	 * dialog. The component carried by the exception gets focus when one is given, and null is
	 * returned, so callers must treat null as rejected input.
	 */
	public SearchParameters buildParameters()
			throws SearchParametersException
	{
		try
		{
			ResonancesSearchParameters result = new ResonancesSearchParameters();
			getDatatypeCriteriaEditor().updateCriteria(
					result.getDatatypeCriteria());
			getDatasetCriteriaEditor().updateCriteria(
					result.getDatasetCriteria());
			getMaterialCriteriaEditor().updateCriteria(
					result.getMaterialCriteria());
			getEnergyCriteriaEditor().updateCriteria(
					result.getEnergyCriteria());
			return result;
		}
		catch (EditorException e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), "Search",
					JOptionPane.WARNING_MESSAGE);
			if (e.getFocus() != null)
			{
				e.getFocus().requestFocus();
			}
			return null;
		}
	}

	public void setEditorEnabled(boolean enabled)
	{
		SwingToolbox.setEnabledComponentTree(this, enabled);
	}

	public void reset()
	{
		getDatatypeCriteriaEditor().reset();
		getDatasetCriteriaEditor().reset();
		getMaterialCriteriaEditor().reset();
		getEnergyCriteriaEditor().reset();
	}

	/**
	 * The argument must be a ResonancesSearchParameters or the cast throws ClassCastException. All
	 * editors are reset before the four criteria are loaded, so loading starts from a cleared
	 * state.
	 */
	public void initParametersWith(SearchParameters searchParameters)
	{
		ResonancesSearchParameters sp;
		sp = (ResonancesSearchParameters) searchParameters;
		reset();
		getDatatypeCriteriaEditor().setStringCriteria(sp.getDatatypeCriteria());
		getDatasetCriteriaEditor().setStringCriteria(sp.getDatasetCriteria());
		getMaterialCriteriaEditor()
				.setMaterialIdCriteria(sp.getMaterialCriteria());
		getEnergyCriteriaEditor().setDoubleCriteria(sp.getEnergyCriteria());
	}

	/**
	 * Data types and libraries are wrapped by the decorate helpers before becoming list lookups,
	 * and materials go straight to the material editor. The energy editor gets no lookups.
	 */
	public void setLookupValues(SearchLookupValues searchLookupValues)
	{
		ResonancesSearchLookupValues lookups = (ResonancesSearchLookupValues) searchLookupValues;
		getDatatypeCriteriaEditor().setLookups(
				DataTypeIdStringCode.decorate(lookups.getDatatypes()));
		getDatasetCriteriaEditor().setLookups(
				DataSetIdStringCode.decorate(lookups.getLibraries()));
		getMaterialCriteriaEditor().setLookupMaterialIds(lookups.getMaterials());
		// Shows the incident-particle list only when there is a real choice. With one data type
		// the size is 1, 1 > 1 is false and the list stays hidden; with two it is shown.
		getDatatypeCriteriaEditor().setVisible(
				(lookups.getDatatypes().size() > 1));
	}

	/**
	 * Test harness with two lookup sets that differ only in their data types, one or two. The
	 * bench buttons exercise both visibility cases of the incident-particle editor, along with
	 * reset, enabling and buildParameters.
	 */
	public static void main(String[] args)
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			// Build test data.
			Set<DataTypeId> datatypes1 = new HashSet<DataTypeId>();
			datatypes1.add(DataTypeId.INTER_NEUTRON);
			Set<DataTypeId> datatypes2 = new HashSet<DataTypeId>();
			datatypes2.add(DataTypeId.INTER_NEUTRON);
			datatypes2.add(DataTypeId.INTER_PROTON);
			Set<DataSetId> libraries = new HashSet<DataSetId>();
			libraries.add(new DataSetId("JEF-2.2"));
			libraries.add(new DataSetId("JEFF-3.0"));
			libraries.add(new DataSetId("JEFF-3.1"));
			libraries.add(new DataSetId("JEFF-3.1.1"));
			libraries.add(new DataSetId("ENDF/B-VI.8"));
			libraries.add(new DataSetId("ENDF/B-VII.0"));
			Set<MaterialId> materials = MiniMaterialMatrix.EMPTY_MATRIX
					.getBackgroundMaterialIds();

			ResonancesSearchLookupValues lookups1;
			lookups1 = new ResonancesSearchLookupValues();
			lookups1.addDatatypes(datatypes1);
			lookups1.addLibraries(libraries);
			lookups1.addMaterials(materials);

			ResonancesSearchLookupValues lookups2;
			lookups2 = new ResonancesSearchLookupValues();
			lookups2.addDatatypes(datatypes2);
			lookups2.addLibraries(libraries);
			lookups2.addMaterials(materials);

			// The component under test.
			ResonancesSearchParametersEditor editor = new ResonancesSearchParametersEditor();

			// Setup the test environment.
			JComponentTestBench bench;
			bench = new JComponentTestBench(editor);
			bench.addButton("setLookupValues (1 datatype)", "setLookupValues",
					SearchLookupValues.class, lookups1);
			bench.addButton("setLookupValues (2 datatypes)", "setLookupValues",
					SearchLookupValues.class, lookups2);
			bench.addButton("reset", "reset");
			bench.addButton("setEditorEnabled(true)", "setEditorEnabled",
					boolean.class, Boolean.TRUE);
			bench.addButton("setEditorEnabled(false)", "setEditorEnabled",
					boolean.class, Boolean.FALSE);
			bench.addButton("buildParameters", SearchParameters.class,
					"buildParameters");

			bench.go();
		}
		catch (Throwable exception)
		{
			exception.printStackTrace(System.out);
		}
	}

	/**
	 * Assembles the parts of the user interface. This method is called from the
	 * constructor.
	 */
	private void initialize()
	{
		try
		{
			this.setName("ResonancesSearchParametersEditor");
			this.setLayout(new GridBagLayout());
			this.setSize(608, 202);
			GridBagConstraints gbc;

			// Grid: data type and library each span both rows in columns 0 and 1, and column 2
			// stacks material above energy. Every cell has weightx 0.3, so each column's weight is
			// 0.3 and the three columns share extra width equally. weighty stays 0, so no cell
			// takes extra height.
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridheight = 2;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 0.3;
			this.add(getDatatypeCriteriaEditor(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.gridheight = 2;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 0.3;
			this.add(getDatasetCriteriaEditor(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 0.3;
			this.add(getMaterialCriteriaEditor(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 0.3;
			this.add(getEnergyCriteriaEditor(), gbc);
		}
		catch (Throwable exception)
		{
			handleException(exception);
		}
	}

	/**
	 * Reacts to a throwable.
	 */
	private void handleException(Throwable exception)
	{
		JanisErrorHandler.catchError(exception);
	}

	/**
	 * Sub-editor fields, null until the getters below create them.
	 */
	private StringCodeCriteriaEditor datatypeCriteriaEditor;

	private StringCodeCriteriaEditor datasetCriteriaEditor;

	private DoubleRangeCriteriaEditor energyCriteriaEditor;

	private MaterialIdCriteriaEditor materialCriteriaEditor;

	// GET ACCESSORS
	// /////////////////////////////////////////////////////////////////////////
	// These methods create a field if it has not been created yet,
	// and return the field.
	// /////////////////////////////////////////////////////////////////////////

	private StringCodeCriteriaEditor getDatatypeCriteriaEditor()
	{
		if (datatypeCriteriaEditor == null)
		{
			datatypeCriteriaEditor = new StringCodeCriteriaEditor();
			datatypeCriteriaEditor.setName("datatypeCriteriaEditor");
			datatypeCriteriaEditor.setStyle(StringCodeCriteriaEditor.LIST);
			datatypeCriteriaEditor.setWildcardLabel("Any incident particle");
			datatypeCriteriaEditor.setBorder(new TitledBorder(
					"Incident particle"));
			// Hidden at creation; setLookupValues makes it visible when more than one data type is
			// offered.
			datatypeCriteriaEditor.setVisible(false);
		}
		return datatypeCriteriaEditor;
	}

	private StringCodeCriteriaEditor getDatasetCriteriaEditor()
	{
		if (datasetCriteriaEditor == null)
		{
			datasetCriteriaEditor = new StringCodeCriteriaEditor();
			datasetCriteriaEditor.setName("datasetCriteriaEditor");
			datasetCriteriaEditor.setStyle(StringCodeCriteriaEditor.LIST);
			// The wildcard label names the entry that stands for no library restriction in the
			// list style set just above.
			datasetCriteriaEditor.setWildcardLabel("Any library");
			datasetCriteriaEditor.setBorder(new TitledBorder("Library"));
		}
		return datasetCriteriaEditor;
	}

	private MaterialIdCriteriaEditor getMaterialCriteriaEditor()
	{
		if (materialCriteriaEditor == null)
		{
			materialCriteriaEditor = new MaterialIdCriteriaEditor();
			materialCriteriaEditor.setName("materialCriteriaEditor");
			materialCriteriaEditor.setLayoutMode(MaterialIdCriteriaEditor.COMPACT);
			materialCriteriaEditor.setStateAvailable(true);
			materialCriteriaEditor.setTitle("Material");
		}
		return materialCriteriaEditor;
	}

	/**
	 * Range editor for the resonance energy, labelled with symbol E and unit eV; buildParameters
	 * writes its value into the energy criteria.
	 */
	private DoubleRangeCriteriaEditor getEnergyCriteriaEditor()
	{
		if (energyCriteriaEditor == null)
		{
			energyCriteriaEditor = new DoubleRangeCriteriaEditor();
			energyCriteriaEditor.setName("energyCriteriaEditor");
			energyCriteriaEditor.setTitle("Resonance energy");
			energyCriteriaEditor.setVariableSymbol("E");
			energyCriteriaEditor.setVariableUnit("eV");
		}
		return energyCriteriaEditor;
	}
}
