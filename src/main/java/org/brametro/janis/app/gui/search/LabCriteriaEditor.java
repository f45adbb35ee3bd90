/*
 * Builds a Swing panel for editing lab search criteria as three linked sub-editors for area,
 * country and lab, placed on a GridBagLayout in one of three layout modes. Each public setter
 * stores its value and fires a property change, and the private EventHandler, registered on the
 * panel itself, sends those changes on to methods that rebuild the layout, swap the border or push
 * lookup sets into the sub-editors. When the area or country sub-editor fires a criteria event,
 * the handler reads both sub-editors' current criteria and narrows the country and lab choices
 * from the full lookup sets. Cascading only starts once the lookup sets are given; with them null,
 * the refresh methods return early.
 */
package org.brametro.janis.app.gui.search;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntryStatus;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.data.dictionaries.institutes.DicInstituteCodes;
import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.brametro.janis.data.labs.AreaId;
import org.brametro.janis.data.labs.CountryId;
import org.brametro.janis.database.search.IntegerCriteria;
import org.brametro.janis.database.search.LabCriteria;
import org.brametro.janis.database.search.SearchCriteria;
import org.brametro.janis.database.search.StringCriteria;
import org.brametro.tools.JComponentTestBench;

/**
 * The panel keeps no criteria of its own: setCriteria and updateCriteria pass LabCriteria parts
 * straight to and from the three sub-editors.
 */
public class LabCriteriaEditor extends JPanel implements CriteriaEditor {
	/**
	 * The complete, unfiltered lab set. The refresh methods always filter from this field, so
	 * narrowing never compounds and picking a wider area brings labs back.
	 */
	private Set<InstituteCode> fieldLookupLabs = null;
	private JLabel ivjJLabelArea = null;
	private JLabel ivjJLabelCountry = null;
	private JLabel ivjJLabelLab = null;
	private String fieldTitle = "";
	/**
	 * The complete, unfiltered country set, kept apart from the filtered set that the country
	 * editor may currently show.
	 */
	private Set<CountryId> fieldLookupCountries = null;
	private IntCodeCriteriaEditor ivjAreaEditor = null;
	private StringCodeCriteriaEditor ivjCountryEditor = null;
	private StringCodeCriteriaEditor ivjLabEditor = null;

	/**
	 * One object serves both as the panel's property listener and as criteria listener on the area
	 * and country editors. The lab editor is never registered, so a lab choice narrows nothing.
	 */
	private class EventHandler implements java.beans.PropertyChangeListener, CriteriaEditorListener {
		public void propertyChange(java.beans.PropertyChangeEvent evt) {
			// The four name checks are independent; a property name that matches none of them,
			// including every standard Swing property the panel fires, is ignored.
			if (evt.getSource() == LabCriteriaEditor.this
					&& ("lookupCountries".equals(evt.getPropertyName()))) {
				onPropertyChangeLookupsCountries();
			}
			if (evt.getSource() == LabCriteriaEditor.this
					&& ("lookupLabs".equals(evt.getPropertyName()))) {
				onPropertyChangeLookupsLabs();
			}
			if (evt.getSource() == LabCriteriaEditor.this
					&& ("title".equals(evt.getPropertyName()))) {
				onPropertyChangeTitle();
			}
			if (evt.getSource() == LabCriteriaEditor.this
					&& ("layoutMode".equals(evt.getPropertyName()))) {
				onPropertyChangeLayoutMode();
			}
		};

		public void onCriteriaEditorEvent(CriteriaEditorEvent e) {
			// An area change narrows both countries and labs, while a country change narrows only
			// labs, because the country list must not shrink to its own selection.
			if (e.getSource() == getAreaEditor()) {
				refreshAfterAreaChoice();
			}
			if (e.getSource() == getCountryEditor()) {
				refreshAfterCountryChoice();
			}
		}

	};

	/**
	 * Instance initializers run before the constructor body, so this is already non-null when
	 * initialize registers it.
	 */
	private final EventHandler eventHandler = new EventHandler();

	public LabCriteriaEditor() {
		initialize();
	}

	/**
	 * Clears only the sub-editors; the stored lookup sets and the layout stay as they are.
	 */
	public void reset() {
		getAreaEditor().reset();
		getCountryEditor().reset();
		getLabEditor().reset();
	}

	/**
	 * Throws ClassCastException for any SearchCriteria that is not a LabCriteria.
	 */
	public void setCriteria(SearchCriteria searchCriteria) {
		LabCriteria labCriteria = (LabCriteria) searchCriteria;
		setLabCriteria(labCriteria);
	}

	/**
	 * criteria must be non-null; each part goes to its matching editor in the order area, country,
	 * lab.
	 */
	public void setLabCriteria(LabCriteria criteria) {
		getAreaEditor().setCriteria(criteria.getAreaCodeCriteria());
		getCountryEditor().setCriteria(criteria.getCountryCodeCriteria());
		getLabEditor().setCriteria(criteria.getLabCodeCriteria());
	}

	/**
	 * Writes the editors' contents into the given object's parts in order. If one editor throws
	 * EditorException, the parts before it are already updated and the ones after it are left
	 * untouched.
	 */
	public void updateCriteria(SearchCriteria searchCriteria)
			throws EditorException {
		LabCriteria crit = (LabCriteria) searchCriteria;
		getAreaEditor().updateCriteria(crit.getAreaCodeCriteria());
		getCountryEditor().updateCriteria(crit.getCountryCodeCriteria());
		getLabEditor().updateCriteria(crit.getLabCodeCriteria());
	}

	/**
	 * Component.firePropertyChange fires nothing when old and new are equal and non-null, so
	 * setting the same title again does not rebuild the border.
	 */
	public void setTitle(String title) {
		String oldValue = fieldTitle;
		fieldTitle = title;
		firePropertyChange("title", oldValue, title);
	}

	public String getTitle() {
		return fieldTitle;
	}

	/**
	 * Layout mode values; any other value reaching layoutMode throws IllegalStateException, which
	 * onPropertyChangeLayoutMode catches and reports, though the field then already holds the
	 * rejected value.
	 */
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	public static final int COMPACT = 2;

	/**
	 * Applied directly by initialize, so a new panel starts in the compact two-row arrangement.
	 */
	private int fieldLayoutMode = COMPACT;

	/**
	 * The int overload of firePropertyChange fires only when the value differs, so repeating the
	 * current mode causes no relayout.
	 */
	public void setLayoutMode(int layoutMode) {
		int oldValue = fieldLayoutMode;
		fieldLayoutMode = layoutMode;
		firePropertyChange("layoutMode", oldValue, layoutMode);
	}

	public int getLayoutMode() {
		return fieldLayoutMode;
	}

	/**
	 * Test bench entry point that builds real lookup sets from the institute dictionary and adds
	 * one button for each setter to try by hand.
	 */
	public static void main(java.lang.String[] args) {

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			DicInstituteCodes dicInstituteCodes = ArcDicResourceProvider.INSTANCE
					.getInstituteCodes();

			Set<InstituteCode> lookupsLabs = new HashSet<InstituteCode>();
			Set<CountryId> lookupsCountries = new HashSet<CountryId>();
			for (Iterator<ArcDicEntryAdapter> it = dicInstituteCodes.getEntries().iterator(); it
					.hasNext();) {
				// The cast assumes every dictionary entry is an InstituteCode; any other entry
				// type ends in the catch below.
				InstituteCode ic = (InstituteCode) it.next();
				// An entry whose country code equals its CINDA code stands for the country itself;
				// every other entry counts as a lab.
				if (ic.getCountryCode().equals(ic.getCindaCode())) {
					// is country
					AreaId areaId = AreaId.getFromCode(ic.getAreaCode());
					ArcDicEntryStatus statusCode = ic.getEntryStatusCode();
					// A country is marked obsolete when its status is EXT or OBS.
					boolean obsolete = ArcDicEntryStatus.EXT.equals(statusCode)
							|| ArcDicEntryStatus.OBS.equals(statusCode);
					lookupsCountries.add(new CountryId(ic.getCountryCode(), ic
							.getExpansion(), obsolete, areaId));

				} else {
					lookupsLabs.add(ic);
				}
			}

			LabCriteriaEditor aCountryLabCriteriaEditor = new LabCriteriaEditor();
			aCountryLabCriteriaEditor.setLayoutMode(HORIZONTAL);
			final JComponentTestBench bench = new JComponentTestBench(
					aCountryLabCriteriaEditor);
			bench.addButton("setLayoutMode(VERTICAL)", "setLayoutMode",
					int.class, Integer.valueOf(VERTICAL));
			bench.addButton("setLayoutMode(HORIZONTAL)", "setLayoutMode",
					int.class, Integer.valueOf(HORIZONTAL));
			bench.addButton("setLayoutMode(COMPACT)", "setLayoutMode",
					int.class, Integer.valueOf(COMPACT));
			bench.addButton("setLookupCountries", "setLookupCountries",
					Set.class, lookupsCountries);
			bench.addButton("setLookupLabs", "setLookupLabs", Set.class,
					lookupsLabs);
			bench.addButton("reset()", "reset");
			bench.addButton("setTitle(Title)", "setTitle", String.class,
					"Title");
			bench.addButton("setTitle(null)", "setTitle", String.class, null);

			bench.go();

		} catch (Throwable exception) {
			System.err
					.println("Exception occurred in main() of javax.swing.JPanel");
			exception.printStackTrace(System.out);
		}
	}

	private void initialize() {
		try {
			setName("CountryLabCriteriaEditor");
			setLayout(new GridBagLayout());
			setSize(519, 57);
			// Lays out the components before any listener is added, so the first placement does
			// not go through the property change path.
			layoutMode(getLayoutMode());
			getAreaEditor().addListener(eventHandler);
			getCountryEditor().addListener(eventHandler);
			addPropertyChangeListener(eventHandler);
		} catch (Throwable exception) {
			handleException(exception);
		}
		// Area choices are fixed here rather than set through a property. A TreeSet keeps them in
		// AreaId's natural order, and this runs even if the try block failed.
		SortedSet<AreaId> areaSet = new TreeSet<AreaId>();
		areaSet.add(AreaId.UNKNOWN);
		areaSet.add(AreaId.USA_CANADA);
		areaSet.add(AreaId.NEA);
		areaSet.add(AreaId.IAEA);
		areaSet.add(AreaId.CIS);
		// The raw cast gets past the generic parameter type of setLookups. If this makes the area
		// editor fire an event, refreshAfterAreaChoice returns at once because the lookup sets are
		// still null.
		getAreaEditor().setLookups((Set) areaSet);
	}

	private void handleException(Throwable exception) {
		JanisErrorHandler.catchError(exception);
	}

	/**
	 * Rebuilds the grid from scratch: all six components are removed, given new constraints and
	 * added again.
	 */
	private void layoutMode(int layoutMode) {
		GridBagConstraints constraintsJLabelArea = new GridBagConstraints();
		GridBagConstraints constraintsJComboBoxArea = new GridBagConstraints();
		GridBagConstraints constraintsJLabelCountry = new GridBagConstraints();
		GridBagConstraints constraintsJComboBoxCountry = new GridBagConstraints();
		GridBagConstraints constraintsJLabelLab = new GridBagConstraints();
		GridBagConstraints constraintsJComboBoxLab = new GridBagConstraints();

		// Removing first keeps a second call from leaving stale constraints. Container.remove does
		// nothing for a component that is not yet a child, which covers the first call from
		// initialize.
		remove(getJLabelArea());
		remove(getAreaEditor());
		remove(getJLabelCountry());
		remove(getCountryEditor());
		remove(getJLabelLab());
		remove(getLabEditor());

		switch (layoutMode) {
		// One row of six cells. Extra width is shared roughly in proportion to the weights, so 100
		// spare pixels go about 10 to area, 30 to country and 60 to lab.
		case HORIZONTAL:
			constraintsJLabelArea.gridx = 0;
			constraintsJLabelArea.gridy = 0;
			constraintsJComboBoxArea.gridx = 1;
			constraintsJComboBoxArea.gridy = 0;
			constraintsJComboBoxArea.fill = GridBagConstraints.HORIZONTAL;
			constraintsJComboBoxArea.weightx = .1;
			constraintsJComboBoxArea.insets = new java.awt.Insets(0, 4, 0, 4);
			constraintsJLabelCountry.gridx = 2;
			constraintsJLabelCountry.gridy = 0;
			constraintsJLabelCountry.insets = new java.awt.Insets(0, 4, 0, 0);
			constraintsJComboBoxCountry.gridx = 3;
			constraintsJComboBoxCountry.gridy = 0;
			constraintsJComboBoxCountry.fill = GridBagConstraints.HORIZONTAL;
			constraintsJComboBoxCountry.weightx = .3;
			constraintsJComboBoxCountry.insets = new java.awt.Insets(0, 4, 0, 4);
			constraintsJLabelLab.gridx = 4;
			constraintsJLabelLab.gridy = 0;
			constraintsJLabelLab.insets = new java.awt.Insets(0, 4, 0, 0);
			constraintsJComboBoxLab.gridx = 5;
			constraintsJComboBoxLab.gridy = 0;
			constraintsJComboBoxLab.fill = GridBagConstraints.HORIZONTAL;
			constraintsJComboBoxLab.weightx = .6;
			constraintsJComboBoxLab.insets = new java.awt.Insets(0, 4, 0, 0);
			break;
		// Three rows with labels right-aligned in column 0. The editors in column 1 share weight
		// 1.0, so together they take all extra width.
		case VERTICAL:
			constraintsJLabelArea.gridx = 0;
			constraintsJLabelArea.gridy = 0;
			constraintsJLabelArea.anchor = GridBagConstraints.EAST;
			constraintsJComboBoxArea.gridx = 1;
			constraintsJComboBoxArea.gridy = 0;
			constraintsJComboBoxArea.fill = GridBagConstraints.HORIZONTAL;
			constraintsJComboBoxArea.weightx = 1.0;
			constraintsJComboBoxArea.insets = new java.awt.Insets(2, 4, 2, 4);
			constraintsJLabelCountry.gridx = 0;
			constraintsJLabelCountry.gridy = 1;
			constraintsJLabelCountry.anchor = GridBagConstraints.EAST;
			constraintsJComboBoxCountry.gridx = 1;
			constraintsJComboBoxCountry.gridy = 1;
			constraintsJComboBoxCountry.fill = GridBagConstraints.HORIZONTAL;
			constraintsJComboBoxCountry.weightx = 1.0;
			constraintsJComboBoxCountry.insets = new java.awt.Insets(2, 4, 2, 4);
			constraintsJLabelLab.gridx = 0;
			constraintsJLabelLab.gridy = 2;
			constraintsJLabelLab.anchor = GridBagConstraints.EAST;
			constraintsJComboBoxLab.gridx = 1;
			constraintsJComboBoxLab.gridy = 2;
			constraintsJComboBoxLab.fill = GridBagConstraints.HORIZONTAL;
			constraintsJComboBoxLab.weightx = 1.0;
			constraintsJComboBoxLab.insets = new java.awt.Insets(2, 4, 2, 4);
			break;
		// Area and country share row 0, weighted 0.25 against 0.75. The lab editor sits on row 1
		// and spans from column 1 across the rest. It has no weight of its own, so its width
		// follows the row-0 columns.
		case COMPACT:
			constraintsJLabelArea.gridx = 0;
			constraintsJLabelArea.gridy = 0;
			constraintsJLabelArea.anchor = GridBagConstraints.EAST;
			constraintsJLabelArea.insets = new java.awt.Insets(2, 2, 2, 0);
			constraintsJComboBoxArea.gridx = 1;
			constraintsJComboBoxArea.gridy = 0;
			constraintsJComboBoxArea.fill = GridBagConstraints.HORIZONTAL;
			constraintsJComboBoxArea.weightx = 0.25;
			constraintsJComboBoxArea.insets = new java.awt.Insets(2, 4, 2, 4);
			constraintsJLabelCountry.gridx = 2;
			constraintsJLabelCountry.gridy = 0;
			constraintsJLabelCountry.anchor = GridBagConstraints.EAST;
			constraintsJLabelCountry.insets = new java.awt.Insets(2, 2, 2, 0);
			constraintsJComboBoxCountry.gridx = 3;
			constraintsJComboBoxCountry.gridy = 0;
			constraintsJComboBoxCountry.fill = GridBagConstraints.HORIZONTAL;
			constraintsJComboBoxCountry.weightx = 0.75;
			constraintsJComboBoxCountry.insets = new java.awt.Insets(2, 4, 2, 4);
			constraintsJLabelLab.gridx = 0;
			constraintsJLabelLab.gridy = 1;
			constraintsJLabelLab.anchor = GridBagConstraints.EAST;
			constraintsJLabelLab.insets = new java.awt.Insets(2, 2, 2, 0);
			constraintsJComboBoxLab.gridx = 1;
			constraintsJComboBoxLab.gridy = 1;
			constraintsJComboBoxLab.gridwidth = 4;
			constraintsJComboBoxLab.fill = GridBagConstraints.HORIZONTAL;
			constraintsJComboBoxLab.insets = new java.awt.Insets(2, 4, 2, 4);
			break;
		// Any value other than the three constants stops here, before any component is added back,
		// so the panel is left empty.
		default:
			throw new IllegalStateException("Unexpected layout mode: "
					+ layoutMode);
		}

		add(getJLabelArea(), constraintsJLabelArea);
		add(getAreaEditor(), constraintsJComboBoxArea);
		add(getJLabelCountry(), constraintsJLabelCountry);
		add(getCountryEditor(), constraintsJComboBoxCountry);
		add(getJLabelLab(), constraintsJLabelLab);
		add(getLabEditor(), constraintsJComboBoxLab);
	}

	/**
	 * Created once on first call; each relayout gets back the same instance.
	 */
	private javax.swing.JLabel getJLabelArea() {
		if (ivjJLabelArea == null) {
			ivjJLabelArea = new javax.swing.JLabel();
			ivjJLabelArea.setName("JLabelArea");
			ivjJLabelArea.setText("Area : ");
		}
		return ivjJLabelArea;
	}

	private javax.swing.JLabel getJLabelCountry() {
		if (ivjJLabelCountry == null) {
			ivjJLabelCountry = new javax.swing.JLabel();
			ivjJLabelCountry.setName("JLabelCountry");
			ivjJLabelCountry.setText("Country : ");
		}
		return ivjJLabelCountry;
	}

	private javax.swing.JLabel getJLabelLab() {
		if (ivjJLabelLab == null) {
			ivjJLabelLab = new javax.swing.JLabel();
			ivjJLabelLab.setName("JLabelLab");
			ivjJLabelLab.setText("Lab : ");
		}
		return ivjJLabelLab;
	}

	private IntCodeCriteriaEditor getAreaEditor() {
		if (ivjAreaEditor == null) {
			ivjAreaEditor = new org.brametro.janis.app.gui.search.IntCodeCriteriaEditor();
			ivjAreaEditor.setName("AreaEditor");
		}
		return ivjAreaEditor;
	}

	/**
	 * Trims and upper-cases its input, which fits the CASE_UPPER StringCriteria that the refresh
	 * methods fill from this editor.
	 */
	private StringCodeCriteriaEditor getCountryEditor() {
		if (ivjCountryEditor == null) {
			ivjCountryEditor = new org.brametro.janis.app.gui.search.StringCodeCriteriaEditor();
			ivjCountryEditor.setName("CountryEditor");
			ivjCountryEditor.setTrimmed(true);
			ivjCountryEditor.setUpperCase(true);
		}
		return ivjCountryEditor;
	}

	/**
	 * Set up like the country editor, with trimming and upper-casing.
	 */
	private StringCodeCriteriaEditor getLabEditor() {
		if (ivjLabEditor == null) {
			ivjLabEditor = new org.brametro.janis.app.gui.search.StringCodeCriteriaEditor();
			ivjLabEditor.setName("LabEditor");
			ivjLabEditor.setTrimmed(true);
			ivjLabEditor.setUpperCase(true);
		}
		return ivjLabEditor;
	}

	/**
	 * The set is stored by reference. The explicit null branches matter because
	 * Component.firePropertyChange would fire for null to null. A new set equal to the old one
	 * fires nothing, so the country editor keeps whatever filtered set it was last given.
	 */
	public void setLookupCountries(Set<CountryId> lookupCountries) {
		Set<CountryId> oldValue = fieldLookupCountries;
		fieldLookupCountries = lookupCountries;
		if (oldValue == null) {
			if (lookupCountries != null) {
				firePropertyChange("lookupCountries", null, lookupCountries);
			}
		} else if (lookupCountries == null) {
			firePropertyChange("lookupCountries", oldValue, null);
		} else if (!oldValue.equals(lookupCountries)) {
			firePropertyChange("lookupCountries", oldValue, lookupCountries);
		}
	}

	public Set<CountryId> getLookupCountries() {
		return fieldLookupCountries;
	}

	/**
	 * Follows the same change rules as setLookupCountries: null to null and equal sets fire no
	 * event, so the lab editor is not refreshed.
	 */
	public void setLookupLabs(Set<InstituteCode> lookupLabs) {
		Set<InstituteCode> oldValue = fieldLookupLabs;
		fieldLookupLabs = lookupLabs;
		if (oldValue == null) {
			if (lookupLabs != null) {
				firePropertyChange("lookupLabs", null, lookupLabs);
			}
		} else if (lookupLabs == null) {
			firePropertyChange("lookupLabs", oldValue, null);
		} else if (!oldValue.equals(lookupLabs)) {
			firePropertyChange("lookupLabs", oldValue, lookupLabs);
		}
	}

	public Set<InstituteCode> getLookupLabs() {
		return fieldLookupLabs;
	}

	/**
	 * A null title removes the border; any other value replaces it with a new TitledBorder.
	 */
	private void onPropertyChangeTitle() {
		try {
			String title = getTitle();
			setBorder(title != null ? new TitledBorder(getTitle()) : null);
		} catch (Throwable exception) {
			handleException(exception);
		}
	}

	/**
	 * Pushes the full set, replacing any set narrowed earlier by an area choice. Failures are
	 * reported through JanisErrorHandler instead of reaching the caller.
	 */
	private void onPropertyChangeLookupsCountries() {
		try {
			getCountryEditor().setLookups((Set) getLookupCountries());
		} catch (Throwable exception) {
			handleException(exception);
		}
	}

	private void onPropertyChangeLookupsLabs() {
		try {
			getLabEditor().setLookups((Set) getLookupLabs());
		} catch (Throwable exception) {
			handleException(exception);
		}
	}

	/**
	 * validate is needed because the components were removed and added again; without it the new
	 * constraints take effect only on the next layout pass.
	 */
	private void onPropertyChangeLayoutMode() {
		try {
			layoutMode(getLayoutMode());
			validate();
		} catch (Throwable exception) {
			handleException(exception);
		}
	}

	/**
	 * Needs both lookup sets, because it rebuilds both the country and lab choices.
	 */
	private void refreshAfterAreaChoice() {
		if (getLookupCountries() == null) {
			return;
		}
		if (getLookupLabs() == null) {
			return;
		}
		// Starts out unrestricted and is then overwritten with the area editor's content. If the
		// editor rejects its input with EditorException, a fresh unrestricted criteria is used, so
		// a half-written object never filters.
		IntegerCriteria areaCrit = new IntegerCriteria(0, 9); // no restrictions
		try {
			getAreaEditor().updateCriteria(areaCrit);
		} catch (EditorException e) {
			areaCrit = new IntegerCriteria(0, 9); // no restrictions
		}
		// The current country choice is read as well, because the lab filter below uses it even
		// though this refresh was caused by an area change.
		StringCriteria countryCrit = new StringCriteria(",;",
				StringCriteria.CASE_UPPER, true); // no restrictions
		try {
			getCountryEditor().updateCriteria(countryCrit);
		} catch (EditorException ex) {
			countryCrit = new StringCriteria(",;",
					StringCriteria.CASE_UPPER, true); // no
								// restrictions
		}
		// Filter countries
		{
			// Countries are filtered by area only; a country is kept only when areaCrit accepts
			// its area code.
			Set<CountryId> filteredCountries = new HashSet<CountryId>();
			for (CountryId countryId : getLookupCountries()) {
				if (areaCrit.intMatch(countryId.getAreaCode())) {
					filteredCountries.add(countryId);
				}
			}
			getCountryEditor().setLookups((Set) filteredCountries);
		}
		// Filter labs
		{
			// A lab has to pass both the area check and the country check, so labs of a country
			// outside the chosen area drop out even if that country is still typed in.
			Set<InstituteCode> filteredLabs = new HashSet<InstituteCode>();
			for (InstituteCode ic : getLookupLabs()) {
				if (areaCrit.intMatch(ic.getAreaCode())
						&& countryCrit.stringMatch(ic.getCountryCode(), false))
					filteredLabs.add(ic);
			}
			getLabEditor().setLookups((Set) filteredLabs);
		}
	}

	/**
	 * Needs only the lab set, because the country list is never changed here.
	 */
	private void refreshAfterCountryChoice() {
		if (getLookupLabs() == null) {
			return;
		}
		// Area criteria are read again so that the lab list still respects the area choice after a
		// country change.
		IntegerCriteria areaCrit = new IntegerCriteria(0, 9); // no restrictions
		try {
			getAreaEditor().updateCriteria(areaCrit);
		} catch (EditorException e) {
			areaCrit = new IntegerCriteria(0, 9); // no restrictions
		}
		StringCriteria countryCrit = new StringCriteria(",;",
				StringCriteria.CASE_UPPER, true); // no restrictions
		try {
			getCountryEditor().updateCriteria(countryCrit);
		} catch (EditorException ex) {
			countryCrit = new StringCriteria(",;",
					StringCriteria.CASE_UPPER, true); // no
								// restrictions
		}
		// Filter labs
		{
			// Uses the same two-part test as in refreshAfterAreaChoice, always starting from the
			// full lab set.
			Set<InstituteCode> filteredLabs = new HashSet<InstituteCode>();
			for (InstituteCode ic : getLookupLabs()) {
				if (areaCrit.intMatch(ic.getAreaCode())
						&& countryCrit.stringMatch(ic.getCountryCode(), false))
					filteredLabs.add(ic);
			}
			getLabEditor().setLookups((Set) filteredLabs);
		}
	}
}
