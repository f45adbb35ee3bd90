/*
 * A Swing panel for building EXFOR search criteria. It arranges criteria editors in a left column
 * (target, quantity, reaction, product, energy range, subentry, point count) and a right column
 * (title and author, reference, institute, keywords). buildParameters copies what each editor
 * holds into a new EXFOR_SearchParameters, initParametersWith loads an existing parameter object
 * back into the editors, and setLookupValues fills the editors' choice lists. Each editor and
 * sub-panel is created on the first call to its getter and kept in a field, so layout, build,
 * reset and load all work on the same instances. Validation problems are shown in a dialog, focus
 * moves to the offending field, and null is returned instead of an exception.
 */
package org.brametro.janis.app.gui.search.exfor;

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
import org.brametro.janis.app.gui.search.BooleanCriteriaEditor;
import org.brametro.janis.app.gui.search.DoubleRangeCriteriaEditor;
import org.brametro.janis.app.gui.search.IntCodeCriteriaEditor;
import org.brametro.janis.app.gui.search.IntegerRangeCriteriaEditor;
import org.brametro.janis.app.gui.search.LabCriteriaEditor;
import org.brametro.janis.app.gui.search.MaterialIdCriteriaEditor;
import org.brametro.janis.app.gui.search.ReferenceCriteriaEditor;
import org.brametro.janis.app.gui.search.SearchParametersPanel;
import org.brametro.janis.app.gui.search.StringCodeCriteriaEditor;
import org.brametro.janis.database.exfor.EXFOR_SearchLookupValues;
import org.brametro.janis.database.exfor.EXFOR_SearchParameters;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchParametersException;
import org.brametro.tools.JComponentTestBench;
import org.brametro.tools.SwingToolbox;

/**
 * Editor for EXFOR search parameters
 */
public class EXFOR_SearchParametersEditor extends JPanel implements SearchParametersPanel{

	/**
	 * Each component field stays null until its getter first runs. From then on that getter
	 * returns the same cached instance, which is already placed in the layout.
	 */
	private JPanel jPanelLeft = null;
	private JPanel jPanelAccSubacc = null;
	private JLabel jLabelAccSubaccDot = null;
	private StringCodeCriteriaEditor accNumberCriteriaEditor = null;
	private IntCodeCriteriaEditor subaccNumberCriteriaEditor = null;
  private IntegerRangeCriteriaEditor nbPointsCriteriaEditor = null;
	private JPanel jPanelAuthorTitle = null;
	private JLabel jLabelAuthor = null;
	private StringCodeCriteriaEditor authorCriteriaEditor = null;
  private BooleanCriteriaEditor firstAuthorCriteriaEditor = null;
	private JLabel jLabelTitle = null;
	private StringCodeCriteriaEditor titleCriteriaEditor = null;
	private MaterialIdCriteriaEditor targetCriteriaEditor = null;
	private QuantityCriteriaEditor quantityCriteriaEditor = null;
	private MaterialIdCriteriaEditor productCriteriaEditor = null;
	private DoubleRangeCriteriaEditor energyRangeCriteriaEditor = null;
	private JPanel jPanelRight = null;
  private LabCriteriaEditor instituteCriteriaEditor = null;
	private ReferenceCriteriaEditor referenceCriteriaEditor = null;
  private KeywordsCriteriaEditor keywordsCriteriaEditor = null;
	private JPanel jPanelReactionProcess = null;
	private JLabel jLabelIncidentProjectile = null;
	private StringCodeCriteriaEditor incidentParticleCriteriaEditor = null;
	private JLabel jLabelProcess = null;
	private StringCodeCriteriaEditor processCriteriaEditor = null;

	/**
	 * EXFOR_SearchParametersEditor constructor
	 */
	public EXFOR_SearchParametersEditor() {
		// Builds the whole component tree at once. The getters are still lazy, so if layout fails
		// partway, later calls to build, reset or load still get an editor for every field.
		initialize();
	}
  
  
  /**
   * Returns a new, empty EXFOR parameter object. This is the concrete type that initParametersWith
   * casts its argument to.
   */
  public SearchParameters newSearchParametersInstance() {
		return new EXFOR_SearchParameters();
	}

  
  /**
   * Builds the search parameters from the editors, or returns null if a criteria is invalid.
   */
  public SearchParameters buildParameters() throws SearchParametersException {
  	// One try block covers every updateCriteria call. The first EditorException stops the build,
  	// and the partly filled result is dropped. Because of this, the order of the calls below
  	// decides which invalid field is reported when several are wrong.
  	try {
    	// Each editor writes into a criteria object that already belongs to result, passed in
    	// through result's getter. The editor does not supply a new criteria object.
    	EXFOR_SearchParameters result = new EXFOR_SearchParameters();
      
      getAccNumberCriteriaEditor().updateCriteria(result.getAccessionNumberCriteria());
      // The length check runs only when the criteria holds exactly one value, and it measures the
      // trimmed text. For example, "12345 " trims to 5 characters and passes, while "123456" is 6
      // and is rejected. Empty and multi-value criteria are not checked.
      if(!result.getAccessionNumberCriteria().isEmpty()
      && result.getAccessionNumberCriteria().isSingleValue()
      && result.getAccessionNumberCriteria().getSingleValue().trim().length() > 5 )  {
      	// The message dialog is modal. After it closes, focus goes back to the accession field so
      	// the user can correct it. Returning null tells the caller that no search should run.
      	JOptionPane.showMessageDialog(this, "Accession number is 5 characters long", "EXFOR Search", JOptionPane.ERROR_MESSAGE);
        getAccNumberCriteriaEditor().requestFocus();
        return null;
      }
      
      
      // Only a single value equal to 1 is refused. Any other single value, several values, or an
      // empty criteria goes through to the remaining editors.
      getSubaccNumberCriteriaEditor().updateCriteria(result.getSubaccessionNumberCriteria());
      if(!result.getSubaccessionNumberCriteria().isEmpty()
      && result.getSubaccessionNumberCriteria().isSingleValue()
      && result.getSubaccessionNumberCriteria().getSingleValue() == 1 )  {
      	JOptionPane.showMessageDialog(this, "Subaccession number 1 as the only criteria is not meaningfull", "EXFOR Search",JOptionPane.WARNING_MESSAGE);
        getSubaccNumberCriteriaEditor().requestFocus();
        return null;
      }
      
      // These editors are copied with no checks made in this method. Any validation they do comes
      // back as an EditorException and is handled in the catch below.
      getTitleCriteriaEditor().updateCriteria(result.getTitleCriteria());
    	getAuthorCriteriaEditor().updateCriteria(result.getAuthorCriteria());
      getFirstAuthorCriteriaEditor().updateCriteria(result.getFirstAuthorCriteria());
      getTargetMaterialCriteriaEditor().updateCriteria(result.getTargetMaterialCriteria());
      getQuantityCriteriaEditor().updateCriteria(result.getQuantityCriteria());
      getProductMaterialCriteriaEditor().updateCriteria(result.getProductMaterialCriteria());
      getReferenceCriteriaEditor().updateCriteria(result.getReferenceCriteria());
      getInstituteCriteriaEditor().updateCriteria(result.getInstituteCriteria());
      getEnergyRangeCriteriaEditor().updateCriteria(result.getEnergyRangeCriteria());
      getKeywordsCriteriaEditor().updateCriteria(result.getKeywordsCriteria());
      getNbPointsCriteriaEditor().updateCriteria(result.getNbPointsCriteria());
      getIncidentParticleCriteriaEditor().updateCriteria(result.getIncidentParticleCriteria());
      getProcessCriteriaEditor().updateCriteria(result.getProcessCriteria());
                      
      // The result is returned only after all fifteen editors have written their criteria without
      // error.
      return result;
    }
    catch(EditorException e) {
    	// The exception carries the text to show and, optionally, the component to focus. When
    	// getFocus returns null, focus stays where it was.
    	JOptionPane.showMessageDialog(this, e.getMessage(), "EXFOR Search", JOptionPane.WARNING_MESSAGE);
    	if (e.getFocus() != null) e.getFocus().requestFocus();
      return null;
    }
  }

  
  /**
   * Resets all criteria editors.
   */
  public void reset() {
  	// Resets the same fifteen editors that buildParameters reads and initParametersWith fills.
  	// When adding a criteria, update all three methods so they stay in step.
  	getAccNumberCriteriaEditor().reset();
    getSubaccNumberCriteriaEditor().reset();
  	getTitleCriteriaEditor().reset();
  	getAuthorCriteriaEditor().reset();
    getFirstAuthorCriteriaEditor().reset();
  	getTargetMaterialCriteriaEditor().reset();
  	getProductMaterialCriteriaEditor().reset();
  	getQuantityCriteriaEditor().reset();
  	getEnergyRangeCriteriaEditor().reset();
  	getNbPointsCriteriaEditor().reset();
    getReferenceCriteriaEditor().reset();
    getInstituteCriteriaEditor().reset();
    getKeywordsCriteriaEditor().reset();
    getIncidentParticleCriteriaEditor().reset();
    getProcessCriteriaEditor().reset();
  }

  
  public void setEditorEnabled(boolean b) {
    // Passes this panel as the root to SwingToolbox, so the whole editor, nested panels included,
    // is switched by one call instead of editor by editor.
    SwingToolbox.setEnabledComponentTree(this, b);
  }
  

  public void initParametersWith(SearchParameters searchParameters) {
		// A parameter object of another type fails here with ClassCastException, before any editor
		// has been cleared or changed.
		EXFOR_SearchParameters sp = (EXFOR_SearchParameters)searchParameters;
		// Clears every editor before loading, so the form shows only the contents of sp and keeps
		// nothing from earlier input.
		reset();
    getAccNumberCriteriaEditor().setCriteria(sp.getAccessionNumberCriteria());
    getSubaccNumberCriteriaEditor().setCriteria(sp.getSubaccessionNumberCriteria());
    getTitleCriteriaEditor().setCriteria(sp.getTitleCriteria());
    getAuthorCriteriaEditor().setCriteria(sp.getAuthorCriteria());
    getFirstAuthorCriteriaEditor().setCriteria(sp.getFirstAuthorCriteria());
    getTargetMaterialCriteriaEditor().setCriteria(sp.getTargetMaterialCriteria());
    getProductMaterialCriteriaEditor().setCriteria(sp.getProductMaterialCriteria());
    getQuantityCriteriaEditor().setCriteria(sp.getQuantityCriteria());
  	getReferenceCriteriaEditor().setCriteria(sp.getReferenceCriteria());
  	getInstituteCriteriaEditor().setCriteria(sp.getInstituteCriteria());
  	getKeywordsCriteriaEditor().setCriteria(sp.getKeywordsCriteria());
    getIncidentParticleCriteriaEditor().setCriteria(sp.getIncidentParticleCriteria());
    getProcessCriteriaEditor().setCriteria(sp.getProcessCriteria());
    getNbPointsCriteriaEditor().setCriteria(sp.getNbPointsCriteria());
    getEnergyRangeCriteriaEditor().setCriteria(sp.getEnergyRangeCriteria());
  }
  

  public void setLookupValues(SearchLookupValues searchLookupValues) {
  	// Same cast rule as initParametersWith: callers must pass EXFOR lookups. Only editors with
  	// choice lists are fed. The reference editor receives five separate lists and the institute
  	// editor two. The title, author, accession, subaccession, first-author, energy and point-count
  	// editors receive none.
  	EXFOR_SearchLookupValues lookups = (EXFOR_SearchLookupValues)searchLookupValues;
    getTargetMaterialCriteriaEditor().setLookupMaterialIds(lookups.getTargetMaterials());
    getProductMaterialCriteriaEditor().setLookupMaterialIds(lookups.getProductMaterials());
    getQuantityCriteriaEditor().setQuantityWebQuantities(lookups.getQuantityWebQuantities());
  	getInstituteCriteriaEditor().setLookupCountries(lookups.getCountries());
  	getInstituteCriteriaEditor().setLookupLabs(lookups.getInstitutes());
    getReferenceCriteriaEditor().setLookupRefTypes(lookups.getReferenceTypes());
    getReferenceCriteriaEditor().setLookupBooks(lookups.getBooks());
    getReferenceCriteriaEditor().setLookupConferences(lookups.getConferenceCodes());
    getReferenceCriteriaEditor().setLookupJournals(lookups.getJournals());
    getReferenceCriteriaEditor().setLookupReports(lookups.getReports());
    getKeywordsCriteriaEditor().setLookups(lookups.getCodedKeywords());
    getIncidentParticleCriteriaEditor().setLookups(lookups.getIncidentParticles());
    getProcessCriteriaEditor().setLookups(lookups.getProcesses());
  }
  

  
	/**
	 * Facility for interactive tests only
	 */
	public static void main(String[] args) {
		try {
			// The look and feel is set before any component is created, so the editor and its
			// children are built with it.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			
			EXFOR_SearchParametersEditor editor = new EXFOR_SearchParametersEditor();
			JComponentTestBench bench = new JComponentTestBench(editor);
			
			// Each button is labelled after the editor method it exercises. setEditorEnabled gets
			// one button for each boolean value, so disabling and re-enabling can be tried in
			// turn.
			bench.addButton("reset","reset");
			bench.addButton("setEditorEnabled(true)","setEditorEnabled",Boolean.TYPE,Boolean.TRUE);
			bench.addButton("setEditorEnabled(false)","setEditorEnabled",Boolean.TYPE,Boolean.FALSE);
			bench.addButton("buildParameters", SearchParameters.class,"buildParameters");
			
			bench.go();
		} catch (Throwable exception) {
			// Any failure, including an unavailable system look and feel, is printed to standard
			// output instead of ending with an uncaught exception.
			exception.printStackTrace(System.out);
		}
	}

  
  
	/**
	 * Set up the panel layout.
	 */
	private void initialize() {
		try {
			setName("EXFORSearchParametersEditor");
			setLayout(new GridBagLayout());

      // The left column has weightx 0 and horizontal fill, so it keeps its preferred width. It is
      // anchored north, so it sits at the top when the window is taller than its contents.
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0d;
      gbc.weighty = 1d;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.NORTH;
			add(getJPanelLeft(), gbc);
      
      // The right column has weightx 1 and fills both ways, so it takes all extra width. Both
      // columns have weighty 1, so they share extra height.
      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 1d;
      gbc.weighty = 1d;
      gbc.fill = GridBagConstraints.BOTH;
			add(getJPanelRight(), gbc);

		} catch (Throwable exception) {
			// Construction errors go to the application's error handler instead of escaping the
			// constructor. The panel keeps whatever components were added before the failure.
			handleException(exception);
		}
	}


	/**
	 * Handle an exception raised during the GUI construction.
	 */
	private void handleException(Throwable exception) {
		// All GUI-construction failures in this class pass through this single method to
		// JanisErrorHandler.
		JanisErrorHandler.catchError(exception);
	}


	/**
	 * Panel containing the target, quantity, reaction, product, energy range, subentry and nb points criteria
	 */
	private JPanel getJPanelLeft() {
		// Six rows in this panel. Rows 0 to 4 span both grid columns and hold, in order, target,
		// quantity, reaction, product and energy range. Row 5 splits into the subentry panel and
		// the point-count editor.
		if (jPanelLeft == null) {
			jPanelLeft = new JPanel();
			jPanelLeft.setName("PanelLeft");
			jPanelLeft.setLayout(new GridBagLayout());
      
			GridBagConstraints gbc = new GridBagConstraints();
      
			// Each of the first five rows fills horizontally and is anchored north, so the editors
			// line up at the full column width.
			gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 2;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.NORTH;
      jPanelLeft.add(getTargetMaterialCriteriaEditor(), gbc);

			gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = 2;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.NORTH;
			jPanelLeft.add(getQuantityCriteriaEditor(), gbc);
      
			gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 2;
      gbc.gridwidth = 2;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.NORTH;
			jPanelLeft.add(getJPanelReactionProcess(), gbc);
      
			gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 3;
      gbc.gridwidth = 2;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.NORTH;
			jPanelLeft.add(getProductMaterialCriteriaEditor(), gbc);
      
			gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 4;
      gbc.gridwidth = 2;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.NORTH;
			jPanelLeft.add(getEnergyRangeCriteriaEditor(), gbc);
      
			// In row 5 both cells fill both ways with no horizontal weight. The subentry box and
			// the point-count box therefore take the same height and sit side by side.
			gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 5;
      gbc.gridwidth = 1;
      gbc.weightx = 0.0;
      gbc.fill = GridBagConstraints.BOTH;
			jPanelLeft.add(getJPanelAccSubacc(), gbc);
      
			gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 5;
      gbc.gridwidth = 1;
      gbc.weightx = 0.0;
      gbc.fill = GridBagConstraints.BOTH;
			jPanelLeft.add(getNbPointsCriteriaEditor(), gbc);
		}
		return jPanelLeft;
	}
  

	/**
	 * Panel containing the Title-Author / Reference / Institute / Keyword Criteria
	 */
	private JPanel getJPanelRight() {
		// A single column. The first three rows keep their natural height, and the keywords editor
		// in row 3 takes all spare space through weights of 1 in both directions.
		if (jPanelRight == null) {
			jPanelRight = new JPanel();
			jPanelRight.setName("PanelRight");
			jPanelRight.setLayout(new GridBagLayout());
      
			GridBagConstraints gbc = new GridBagConstraints();
			
			gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.NORTH;
			jPanelRight.add(getJPanelTitleAuthor(), gbc);

			gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.NORTH;
			jPanelRight.add(getReferenceCriteriaEditor(), gbc);
      
			gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 2;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.NORTH;
			jPanelRight.add(getInstituteCriteriaEditor(), gbc);
      
			// Because it is the only cell with weighty set, the keywords editor grows when the
			// window gets taller and the rows above it do not.
			gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 3;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.NORTH;
			jPanelRight.add(getKeywordsCriteriaEditor(), gbc);
		}
		return jPanelRight;
	}
  
  

	/**
	 * Editor for the accession number critera
	 */
	private StringCodeCriteriaEditor getAccNumberCriteriaEditor() {
		// The accession field upper-cases its input. Its tool tip states the five-character rule
		// that buildParameters enforces.
		if (accNumberCriteriaEditor == null) {
			accNumberCriteriaEditor = new StringCodeCriteriaEditor();
			accNumberCriteriaEditor.setName("AccessionNumberCriteria");
      accNumberCriteriaEditor.setToolTipText("Five-character accession number");
      accNumberCriteriaEditor.setUpperCase(true);
		}
		return accNumberCriteriaEditor;
	}

	/**
	 * Editor for the subaccession number critera
	 */
	private IntCodeCriteriaEditor getSubaccNumberCriteriaEditor() {
		if (subaccNumberCriteriaEditor == null) {
			subaccNumberCriteriaEditor = new IntCodeCriteriaEditor();
			subaccNumberCriteriaEditor.setName("SubaccessionNumberCriteria");
      // Sets the subaccession field to three columns, so it stays narrow next to the accession
      // field.
      subaccNumberCriteriaEditor.setColumns(3);
		}
		return subaccNumberCriteriaEditor;
	}


  /**
	 * Label
	 */
	private JLabel getJLabelAccSubaccDot() {
		if (jLabelAccSubaccDot == null) {
			jLabelAccSubaccDot = new JLabel();
			jLabelAccSubaccDot.setName("JLabelAccSubaccDot");
			// The dot label sits between the accession and subaccession fields, so the subentry
			// reads as accession.subaccession.
			jLabelAccSubaccDot.setText(" . ");
		}
		return jLabelAccSubaccDot;
	}

	/**
	 * Label
	 */
	private JLabel getJLabelAuthor() {
		if (jLabelAuthor == null) {
			jLabelAuthor = new JLabel();
			jLabelAuthor.setName("JLabelAuthor");
			jLabelAuthor.setText("Author(s) : ");
		}
		return jLabelAuthor;
	}

	/**
	 * Checkbox
	 */
	private BooleanCriteriaEditor getFirstAuthorCriteriaEditor() {
		// The checkbox sits in column 2 of the title and author panel, beside the author field.
		// Its value goes into its own criteria, separate from the author text.
		if (firstAuthorCriteriaEditor == null) {
			firstAuthorCriteriaEditor = new BooleanCriteriaEditor();
			firstAuthorCriteriaEditor.setName("JCheckBoxAuthor");
			firstAuthorCriteriaEditor.setText("1st author");
      firstAuthorCriteriaEditor.setToolTipText("First author only");
		}
		return firstAuthorCriteriaEditor;
	}
  
  
	/**
	 * Editor for the author critera
	 */
	private StringCodeCriteriaEditor getAuthorCriteriaEditor() {
		if (authorCriteriaEditor == null) {
			authorCriteriaEditor = new StringCodeCriteriaEditor();
			authorCriteriaEditor.setName("AuthorCriteria");
      // Author text is upper-cased, as are title and accession. The incident particle and process
      // editors are not set this way.
      authorCriteriaEditor.setUpperCase(true);
		}
		return authorCriteriaEditor;
	}
  
  
	/**
	 * Panel containing the accession and subaccession numbers
	 */
	private JPanel getJPanelAccSubacc() {
		// All three cells share gridy 1. The accession field fills horizontally, while the dot and
		// the subaccession field keep their natural size.
		if (jPanelAccSubacc == null) {
			jPanelAccSubacc = new JPanel(new GridBagLayout());
      jPanelAccSubacc.setBorder(new TitledBorder("Subentry"));
      
			GridBagConstraints gbc = new GridBagConstraints();
			
			gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
			jPanelAccSubacc.add(getAccNumberCriteriaEditor(), gbc);

			gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.fill = GridBagConstraints.NONE;
			jPanelAccSubacc.add(getJLabelAccSubaccDot(), gbc);
      
			gbc = new GridBagConstraints();
      gbc.gridx = 2;
      gbc.gridy = 1;
      gbc.fill = GridBagConstraints.NONE;
			jPanelAccSubacc.add(getSubaccNumberCriteriaEditor(), gbc);
		}
		return jPanelAccSubacc;
	}

	/**
	 * Panel containing the authors and title criteria
	 */
	private JPanel getJPanelTitleAuthor() {
		// The title field spans grid columns 1 and 2. Its width therefore matches the author field
		// and the first-author checkbox together in the row below.
		if (jPanelAuthorTitle == null) {
			jPanelAuthorTitle = new JPanel(new GridBagLayout());
      jPanelAuthorTitle.setBorder(new TitledBorder("Title and Author"));
      
			GridBagConstraints gbc = new GridBagConstraints();
      
			gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.EAST;
			jPanelAuthorTitle.add(getJLabelTitle(), gbc);

			gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.gridwidth=2;
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      // The insets give 2 pixels above and below and 5 on each side, separating the text field
      // from its label and from the checkbox.
      gbc.insets = new Insets(2,5,2,5);
			jPanelAuthorTitle.add(getTitleCriteriaEditor(), gbc);
      
			gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.EAST;
			jPanelAuthorTitle.add(getJLabelAuthor(), gbc);

			gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(2,5,2,5);
			jPanelAuthorTitle.add(getAuthorCriteriaEditor(), gbc);

			gbc = new GridBagConstraints();
      gbc.gridx = 2;
      gbc.gridy = 1;
			// Default constraints: no fill and no weight, so the checkbox keeps its preferred size
			// at the right end of the author row.
			jPanelAuthorTitle.add(getFirstAuthorCriteriaEditor(), gbc);
		}
		return jPanelAuthorTitle;
	}

	/**
	 * Label
	 */
	private JLabel getJLabelTitle() {
		if (jLabelTitle == null) {
			jLabelTitle = new JLabel();
			jLabelTitle.setName("JLabelTitle");
			jLabelTitle.setText("Title : ");
		}
		return jLabelTitle;
	}

	/**
	 * Editor for the title critera
	 */
	private StringCodeCriteriaEditor getTitleCriteriaEditor() {
		if (titleCriteriaEditor == null) {
			titleCriteriaEditor = new StringCodeCriteriaEditor();
			titleCriteriaEditor.setName("TitleCriteria");
      titleCriteriaEditor.setUpperCase(true);
		}
		return titleCriteriaEditor;
	}


	/**
	 * Editor for the incident energy range critera
	 */
	private DoubleRangeCriteriaEditor getEnergyRangeCriteriaEditor() {
		if (energyRangeCriteriaEditor == null) {
			energyRangeCriteriaEditor = new DoubleRangeCriteriaEditor();
			energyRangeCriteriaEditor.setName("EnergyRangeCriteria");
			energyRangeCriteriaEditor.setTitle("Energy Range");
			// The symbol "E" and the unit "eV" are passed to the range editor along with the
			// title.
			energyRangeCriteriaEditor.setVariableSymbol("E");
			energyRangeCriteriaEditor.setVariableUnit("eV");
		}
		return energyRangeCriteriaEditor;
	}
  

	/**
	 * Editor for the Institute Criteria
	 */
	private LabCriteriaEditor getInstituteCriteriaEditor() {
		if (instituteCriteriaEditor == null) {
			instituteCriteriaEditor = new LabCriteriaEditor();
			instituteCriteriaEditor.setName("InstituteCriteria");
			instituteCriteriaEditor.setTitle("Institute / Laboratory");
			// The institute editor is set to COMPACT layout mode. Its country and laboratory lists
			// are supplied later by setLookupValues.
			instituteCriteriaEditor.setLayoutMode(LabCriteriaEditor.COMPACT);
		}
		return instituteCriteriaEditor;
	}
  
	/**
	 * Editor for the Product Criteria
	 */
	private MaterialIdCriteriaEditor getProductMaterialCriteriaEditor() {
		if (productCriteriaEditor == null) {
			productCriteriaEditor = new MaterialIdCriteriaEditor();
			productCriteriaEditor.setName("ProductCriteria");
			productCriteriaEditor.setTitle("Product");
      // Product and target use the same configuration: state enabled and HORIZONTAL layout. Only
      // the name and title differ.
      productCriteriaEditor.setStateAvailable(true);
			productCriteriaEditor.setLayoutMode(MaterialIdCriteriaEditor.HORIZONTAL);
		}
		return productCriteriaEditor;
	}
  
  
	/**
	 * Editor for the reference Criteria
	 */
	private ReferenceCriteriaEditor getReferenceCriteriaEditor() {
		if (referenceCriteriaEditor == null) {
			referenceCriteriaEditor = new ReferenceCriteriaEditor();
			referenceCriteriaEditor.setName("ReferenceCriteria");
		}
		return referenceCriteriaEditor;
	}


	/**
	 * Editor for the Target Criteria
	 */
	private MaterialIdCriteriaEditor getTargetMaterialCriteriaEditor() {
		if (targetCriteriaEditor == null) {
			targetCriteriaEditor = new MaterialIdCriteriaEditor();
			targetCriteriaEditor.setName("TargetCriteria");
			targetCriteriaEditor.setTitle("Target");
      // The target editor's choice list comes from getTargetMaterials in setLookupValues, and the
      // product editor's from getProductMaterials.
      targetCriteriaEditor.setStateAvailable(true);
			targetCriteriaEditor.setLayoutMode(MaterialIdCriteriaEditor.HORIZONTAL);
		}
		return targetCriteriaEditor;
	}
  

	/**
	 * Editor for the Quantity
	 */
	private QuantityCriteriaEditor getQuantityCriteriaEditor() {
		if (quantityCriteriaEditor == null) {
			quantityCriteriaEditor = new QuantityCriteriaEditor();
			quantityCriteriaEditor.setName("QuantityCriteria");
		}
		return quantityCriteriaEditor;
	}
  
	/**
	 * Editor for the Keywords
	 */
	private KeywordsCriteriaEditor getKeywordsCriteriaEditor() {
		if (keywordsCriteriaEditor == null) {
			keywordsCriteriaEditor = new KeywordsCriteriaEditor();
			keywordsCriteriaEditor.setName("KeywordsCriteria");
		}
		return keywordsCriteriaEditor;
	}
  
	/**
	 * Editor for the Nb points
	 */
	private IntegerRangeCriteriaEditor getNbPointsCriteriaEditor() {
		if (nbPointsCriteriaEditor == null) {
			nbPointsCriteriaEditor = new IntegerRangeCriteriaEditor();
			nbPointsCriteriaEditor.setName("NbPointsCriteria");
			nbPointsCriteriaEditor.setTitle("# points");
			nbPointsCriteriaEditor.setVariableSymbol("# points");
			nbPointsCriteriaEditor.setLabelMin("min : ");
			nbPointsCriteriaEditor.setLabelMax("max : ");
      // Vertical layout is turned off, so the min and max fields share one line in row 5 next to
      // the subentry panel.
      nbPointsCriteriaEditor.setVerticalLayout(false);
		}
		return nbPointsCriteriaEditor;
	}
  


	/**
	 * Label for the incident particle
	 */
	private JLabel getJLabelIncidentProjectile() {
		if (jLabelIncidentProjectile == null) {
			jLabelIncidentProjectile = new JLabel();
			jLabelIncidentProjectile.setName("JLabelIncidentParticle");
			jLabelIncidentProjectile.setText("Incident Projectile : ");
		}
		return jLabelIncidentProjectile;
	}


	/**
	 * Label for the process
	 */
	private JLabel getJLabelProcess() {
		if (jLabelProcess == null) {
			jLabelProcess = new JLabel();
			jLabelProcess.setName("JLabelProcess");
			jLabelProcess.setText("Process : ");
		}
		return jLabelProcess;
	}


	/**
	 * Editor for the incident particle
	 */
	private StringCodeCriteriaEditor getIncidentParticleCriteriaEditor() {
		// The incident particle and process editors get their choices from setLookupValues through
		// setLookups.
		if (incidentParticleCriteriaEditor == null) {
			incidentParticleCriteriaEditor = new StringCodeCriteriaEditor();
			incidentParticleCriteriaEditor.setName("IncidentParticleCriteria");
		}
		return incidentParticleCriteriaEditor;
	}


	/**
	 * Editor for the process
	 */
	private StringCodeCriteriaEditor getProcessCriteriaEditor() {
		if (processCriteriaEditor == null) {
			processCriteriaEditor = new StringCodeCriteriaEditor();
			processCriteriaEditor.setName("ProcessCriteria");
		}
		return processCriteriaEditor;
	}



	/**
	 * Panel containing the incident particle and process criteria
	 */
	private JPanel getJPanelReactionProcess() {
		// Labels sit in column 0, aligned right. The two editors sit in column 1 with weight 1, so
		// they take the panel's full remaining width.
		if (jPanelReactionProcess == null) {
			jPanelReactionProcess = new JPanel(new GridBagLayout());
      jPanelReactionProcess.setBorder(new TitledBorder("Reaction"));
      
			GridBagConstraints gbc = new GridBagConstraints();

      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.anchor = GridBagConstraints.EAST;
			jPanelReactionProcess.add(getJLabelIncidentProjectile(), gbc);

      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1;
      gbc.insets = new Insets(2,5,2,5);
			// Uses the same 2/5 insets as the title and author fields, so the text fields in the
			// different panels are spaced alike.
			jPanelReactionProcess.add(getIncidentParticleCriteriaEditor(), gbc);

      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.anchor = GridBagConstraints.EAST;
			jPanelReactionProcess.add(getJLabelProcess(), gbc);

      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1;
      gbc.insets = new Insets(2,5,2,5);
			jPanelReactionProcess.add(getProcessCriteriaEditor(), gbc);

		}
		return jPanelReactionProcess;
	}


}
