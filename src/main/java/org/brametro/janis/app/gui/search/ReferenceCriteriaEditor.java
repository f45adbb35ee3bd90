/*
 * Builds a Swing panel for reference search criteria from four child editors: the reference type
 * code, the reference code, a date range and a main-reference flag. It copies a ReferenceCriteria
 * into them with setReferenceCriteria and back out with updateCriteria. The reference code
 * editor's lookup list follows the chosen type. Type editor events pass through
 * CriteriaEventHandler to refreshAfterRefTypeChoice and selectRefType, and a lookupRefTypes
 * property change passes through IvjEventHandler and connEtoC2 to getLookupReferences and
 * refreshLookupReferences. Both paths read the four code sets held in fields at the moment of the
 * choice, so those sets must be set before a type is picked.
 */
package org.brametro.janis.app.gui.search;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.data.StringCode;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.data.dictionaries.references.BookCode;
import org.brametro.janis.data.dictionaries.references.ConferenceCode;
import org.brametro.janis.data.dictionaries.references.JournalCode;
import org.brametro.janis.data.dictionaries.references.ReferenceType;
import org.brametro.janis.data.dictionaries.references.ReportCode;
import org.brametro.janis.database.search.ReferenceCriteria;
import org.brametro.janis.database.search.SearchCriteria;
import org.brametro.janis.database.search.StringCriteria;
import org.brametro.tools.JComponentTestBench;

/**
 * Implements CriteriaEditor by forwarding setCriteria, updateCriteria and reset to its child
 * editors, one sub-criteria per child.
 */
public class ReferenceCriteriaEditor extends JPanel implements CriteriaEditor {

	/**
	 * Used only to warn when setCriteria receives a criteria object of another class.
	 */
	private static final Logger logger = Logger.getLogger(ReferenceCriteriaEditor.class);
	/**
	 * Stays null until setLookupRefTypes is called; while it is null, choices made in the type
	 * editor leave the reference code lookups unchanged.
	 */
	private Set<ReferenceType> fieldLookupRefTypes = null;
	/**
	 * The book, conference, journal and report sets are kept by reference as passed to their
	 * setters. Each is handed to the reference code editor only when a matching type is selected,
	 * so changing a set does not refresh the editor by itself.
	 */
	private Set<BookCode> fieldLookupBooks = null;
	private Set<ConferenceCode> fieldLookupConferences = null;
	private Set<JournalCode> fieldLookupJournals = null;
	private Set<ReportCode> fieldLookupReports = null;

	/**
	 * Reacts only to events whose source is the type editor, so events from other editors leave
	 * the lookups alone; it is registered with the type editor in initConnections.
	 */
	class CriteriaEventHandler implements CriteriaEditorListener {
		public void onCriteriaEditorEvent(CriteriaEditorEvent e) {
			if (e.getSource() == getRefTypeCriteriaEditor()) {
				// The event's criteria is cast to StringCriteria in refreshAfterRefTypeChoice, so
				// the type editor must report a StringCriteria.
				refreshAfterRefTypeChoice(e.getSearchCriteria());
			}
		}
	}

	/**
	 * Created during field initialization, which runs before the no-argument constructor calls
	 * initialize, so it exists when initConnections registers it.
	 */
	private final CriteriaEventHandler criteriaEventHandler = new CriteriaEventHandler();

	/**
	 * The panel listens to its own property changes. Only lookupRefTypes triggers a lookup
	 * refresh; the lookupBooks, lookupJournals, lookupConferences and lookupReports events fired
	 * by the setters are ignored here.
	 */
	private class IvjEventHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == ReferenceCriteriaEditor.this && ("lookupRefTypes".equals(evt.getPropertyName())))
				connEtoC2();
		}
	}

	private final IvjEventHandler eventHandler = new IvjEventHandler();
	private JLabel documentationLabel = null;
	private JLabel referenceTypeLabel = null;
	private JLabel dateLabel = null;
	/**
	 * Child editors start null and are created on first use by their getters, so every access goes
	 * through a getter rather than the field.
	 */
	private StringCodeCriteriaEditor refTypeCriteriaEditor = null;
	private StringCodeCriteriaEditor referenceCriteriaEditor = null;
	private DateRangeCriteriaEditor dateCriteriaEditor = null;
	private BooleanCriteriaEditor mainReferenceCriteriaEditor = null;

	/**
	 * Only this constructor calls initialize; the other constructors leave the panel empty, with
	 * no children laid out and no listeners registered.
	 */
	public ReferenceCriteriaEditor() {
		super();
		initialize();
	}

	/**
	 * Clears each child editor in turn; the lookup sets held in fields are not touched.
	 */
	public void reset() {
		getRefTypeCriteriaEditor().reset();
		getReferenceCriteriaEditor().reset();
		getDateCriteriaEditor().reset();
		getMainReferenceCriteriaEditor().reset();
	}

	/**
	 * A null criteria is ignored without a message, and any class other than ReferenceCriteria is
	 * logged as a warning and ignored, so a wrong type does not throw here.
	 */
	public void setCriteria(SearchCriteria criteria) {
		if (criteria == null) {
			return;
		}
		if (criteria instanceof ReferenceCriteria) {
			setReferenceCriteria((ReferenceCriteria)criteria);
		} else {
			logger.warn("Unexpected class : " + criteria.getClass());
		}
	}
	
	/**
	 * Like the other constructors that take a layout or buffering flag, this skips initialize, so
	 * the titled border, the grid and the event wiring are all absent.
	 */
	public ReferenceCriteriaEditor(LayoutManager layout) {
		super(layout);
	}
	
	/**
	 * Each child receives its own sub-criteria of the given object; a null criteria raises
	 * NullPointerException on the first call.
	 */
	public void setReferenceCriteria(ReferenceCriteria criteria) {
		getRefTypeCriteriaEditor().setCriteria(criteria.getReferenceTypeCriteria());
		getReferenceCriteriaEditor().setCriteria(criteria.getReferenceCodeCriteria());
		getDateCriteriaEditor().setCriteria(criteria.getReferenceDateCriteria());
		getMainReferenceCriteriaEditor().setCriteria(criteria.getMainReferenceCriteria());
	}
	
	/**
	 * Writes the children's values back into the given object's sub-criteria, in the same order as
	 * setReferenceCriteria. Unlike setCriteria, the cast throws ClassCastException for other
	 * criteria types. An EditorException from a later child leaves the earlier sub-criteria
	 * already updated.
	 */
	public void updateCriteria(SearchCriteria searchCriteria) throws EditorException {
		ReferenceCriteria crit = (ReferenceCriteria)searchCriteria;
		getRefTypeCriteriaEditor().updateCriteria(crit.getReferenceTypeCriteria());
		getReferenceCriteriaEditor().updateCriteria(crit.getReferenceCodeCriteria());
		getDateCriteriaEditor().updateCriteria(crit.getReferenceDateCriteria());
		getMainReferenceCriteriaEditor().updateCriteria(crit.getMainReferenceCriteria());
	}

	public ReferenceCriteriaEditor(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	public ReferenceCriteriaEditor(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	/**
	 * connEtoC2: (ReferenceCriteriaEditor.lookupRefTypes -->
	 * ReferenceCriteriaEditor.lookupReferences)
	 */
	private void connEtoC2() {
		// Any Throwable, including an EditorException from reading the type editor, is passed to
		// the error handler, so it never reaches the code that fired the property change.
		try {
			refreshLookupReferences(getLookupReferences());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * Returns the lookupRefTypes property value.
	 * 
	 * @return Set
	 */
	private Set<ReferenceType> getLookupRefTypes() {
		return fieldLookupRefTypes;
	}

	/**
	 * Called whenever the part throws an exception.
	 * 
	 * @param exception
	 *            java.lang.Throwable
	 */
	private void handleException(java.lang.Throwable exception) {
		// Every failure caught in this class, apart from those in main, is reported through this
		// one call to the shared error handler.
		JanisErrorHandler.catchError(exception);
	}

	/**
	 * Initializes connections
	 */
	private void initConnections() throws java.lang.Exception {
		getRefTypeCriteriaEditor().addListener(criteriaEventHandler);
		addPropertyChangeListener(eventHandler);
	}

	/**
	 * Initialize the class.
	 */
	private void initialize() {
		try {
			setName("ReferenceCriteriaEditor");
			setBorder(new TitledBorder("Reference"));
			// The grid has three rows of label and editor. Row 0 holds the type editor and the
			// main-reference flag; row 1 holds the reference code editor and row 2 the date range,
			// each spanning columns 1 and 2.
			setLayout(new GridBagLayout());
			java.awt.GridBagConstraints constraintsJLabelReferenceType = new GridBagConstraints();
			constraintsJLabelReferenceType.gridx = 0;
			constraintsJLabelReferenceType.gridy = 0;
			constraintsJLabelReferenceType.anchor = GridBagConstraints.EAST;
			constraintsJLabelReferenceType.insets = new Insets(2, 2, 2, 2);
			add(getJLabelReferenceType(), constraintsJLabelReferenceType);
			java.awt.GridBagConstraints constraintsReferenceTypeCriteriaPanel = new GridBagConstraints();
			constraintsReferenceTypeCriteriaPanel.gridx = 1;
			constraintsReferenceTypeCriteriaPanel.gridy = 0;
			constraintsReferenceTypeCriteriaPanel.fill = GridBagConstraints.HORIZONTAL;
			// Only this cell sets a horizontal weight, so column 1 takes all extra width when the
			// panel is wider than its preferred size.
			constraintsReferenceTypeCriteriaPanel.weightx = 1.0;
			constraintsReferenceTypeCriteriaPanel.insets = new java.awt.Insets(2, 2, 2, 2);
			add(getRefTypeCriteriaEditor(), constraintsReferenceTypeCriteriaPanel);
			java.awt.GridBagConstraints constraintsMainReferenceCriteriaEditor = new java.awt.GridBagConstraints();
			constraintsMainReferenceCriteriaEditor.gridx = 2;
			constraintsMainReferenceCriteriaEditor.gridy = 0;
			constraintsMainReferenceCriteriaEditor.anchor = GridBagConstraints.EAST;
			constraintsMainReferenceCriteriaEditor.fill = GridBagConstraints.HORIZONTAL;
			constraintsMainReferenceCriteriaEditor.insets = new Insets(2, 2, 2, 2);
			add(getMainReferenceCriteriaEditor(), constraintsMainReferenceCriteriaEditor);
			java.awt.GridBagConstraints constraintsJLabelDocumentation = new GridBagConstraints();
			constraintsJLabelDocumentation.gridx = 0;
			constraintsJLabelDocumentation.gridy = 1;
			constraintsJLabelDocumentation.anchor = GridBagConstraints.EAST;
			constraintsJLabelDocumentation.insets = new Insets(2, 2, 2, 2);
			add(getJLabelDocumentation(), constraintsJLabelDocumentation);
			java.awt.GridBagConstraints constraintsReferenceCriteriaEditor;
			constraintsReferenceCriteriaEditor = new java.awt.GridBagConstraints();
			constraintsReferenceCriteriaEditor.gridx = 1;
			constraintsReferenceCriteriaEditor.gridy = 1;
			constraintsReferenceCriteriaEditor.fill = GridBagConstraints.HORIZONTAL;
			constraintsReferenceCriteriaEditor.gridwidth = 2;
			constraintsReferenceCriteriaEditor.insets = new java.awt.Insets(2, 2, 2, 2);
			add(getReferenceCriteriaEditor(), constraintsReferenceCriteriaEditor);
			java.awt.GridBagConstraints constraintsJLabelDate = new GridBagConstraints();
			constraintsJLabelDate.gridx = 0;
			constraintsJLabelDate.gridy = 2;
			constraintsJLabelDate.anchor = GridBagConstraints.EAST;
			constraintsJLabelDate.insets = new java.awt.Insets(2, 2, 2, 2);
			add(getJLabelDate(), constraintsJLabelDate);
			java.awt.GridBagConstraints constraintsDateCriteriaEditor;
			constraintsDateCriteriaEditor = new java.awt.GridBagConstraints();
			constraintsDateCriteriaEditor.gridx = 1;
			constraintsDateCriteriaEditor.gridy = 2;
			constraintsDateCriteriaEditor.fill = GridBagConstraints.HORIZONTAL;
			constraintsDateCriteriaEditor.gridwidth = 2;
			constraintsDateCriteriaEditor.insets = new java.awt.Insets(2, 2, 2, 2);
			add(getDateCriteriaEditor(), constraintsDateCriteriaEditor);
			// Wiring comes after the layout; until it has run, type editor events and
			// lookupRefTypes changes do not update the lookups. A failure here or in any step
			// above is caught and reported.
			initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * Shows the type criteria in the type editor, then selects lookups straight from its single
	 * value. This bypasses the null check in refreshAfterRefTypeChoice, so it fills the reference
	 * code lookups even before setLookupRefTypes has been called. Returns true whenever it
	 * completes.
	 */
	public boolean initWith(StringCriteria refType) throws EditorException {
		getRefTypeCriteriaEditor().setStringCriteria(refType);
		// Trigger choice
		selectRefType(refType.getSingleValue());
		return true;
	}

	/**
	 * Invoked when refType is selected
	 */
	private void refreshAfterRefTypeChoice(SearchCriteria sc) {
		// Before the type lookups are set, a choice in the type editor changes nothing.
		if (getLookupRefTypes() == null) {
			return;
		}
		StringCriteria refTypeCriteria = (StringCriteria) sc;
		// select reference when value
		if (refTypeCriteria.isSingleValue()) {
			String refTypeCode = refTypeCriteria.getSingleValue();
			selectRefType(refTypeCode);
		} else {
			getReferenceCriteriaEditor().setLookups(null);
		}
	}

	/**
	 * Maps a type code, case-insensitively, to a stored set: B to books, J or K to journals, A or
	 * C to conferences, and P, R or S to reports. Any other code, including null, gives null
	 * lookups; for example "w" matches no branch. The stored set is passed as is, while the
	 * property path first copies it into a TreeSet.
	 */
	private void selectRefType(String refType) {
		if ("B".equalsIgnoreCase(refType)) {
			getReferenceCriteriaEditor().setLookups((Set) getLookupBooks());
		} else if ("J".equalsIgnoreCase(refType) || "K".equalsIgnoreCase(refType)) {
			getReferenceCriteriaEditor().setLookups((Set) getLookupJournals());
		} else if ("A".equalsIgnoreCase(refType) || "C".equalsIgnoreCase(refType)) {
			getReferenceCriteriaEditor().setLookups((Set) getLookupConferences());
		} else if ("P".equalsIgnoreCase(refType) || "R".equalsIgnoreCase(refType) || "S".equalsIgnoreCase(refType)) {
			getReferenceCriteriaEditor().setLookups((Set) getLookupReports());
		} else {
			getReferenceCriteriaEditor().setLookups(null);
		}
	}

	/**
	 * Invoked when the lookupRefTypes property changes
	 */
	public void refreshLookupReferences(Set<? extends StringCode> lookupReferences) throws EditorException {
		// Copies the given set into a TreeSet so the reference code editor gets its entries in
		// natural order. This needs mutually comparable entries; a null set passes null lookups
		// instead.
		SortedSet<StringCode> referencesSet;
		if (lookupReferences != null) {
			referencesSet = new TreeSet<StringCode>(lookupReferences);
		} else {
			referencesSet = null;
		}
		getReferenceCriteriaEditor().setLookups((Set) referencesSet);
	}

	/**
	 * Set the lookupRefTypes property value.
	 * 
	 * @param lookupRefTypes
	 *            java.util.Set<ReferenceType>
	 * @see getLookupRefTypes
	 */
	public void setLookupRefTypes(Set<ReferenceType> lookupRefTypes) {
		// Fires lookupRefTypes only on a real change: null to a set, a set to null, or two sets
		// that are not equal. Listeners run during the fire, so connEtoC2 rebuilds the reference
		// code lookups from the type editor's current content before this method goes on.
		Set<ReferenceType> oldValue = fieldLookupRefTypes;
		fieldLookupRefTypes = lookupRefTypes;
		if (oldValue == null) {
			if (lookupRefTypes != null)
				firePropertyChange("lookupRefTypes", null, lookupRefTypes);
		} else {
			if (lookupRefTypes == null) {
				firePropertyChange("lookupRefTypes", oldValue, null);
			} else {
				if (!oldValue.equals(lookupRefTypes))
					firePropertyChange("lookupRefTypes", oldValue, lookupRefTypes);
			}
		}
		// The type editor always receives the new set, even when no event fired, and it receives
		// it only after the listeners have run.
		getRefTypeCriteriaEditor().setLookups((Set) lookupRefTypes);
	}

	/** @return Returns the referenceCriteriaEditor. */
	private StringCodeCriteriaEditor getReferenceCriteriaEditor() {
		// Created once, on the first call, with trimming and upper-casing turned on, the same
		// settings as the type editor.
		if (referenceCriteriaEditor == null) {
			try {
				referenceCriteriaEditor = new StringCodeCriteriaEditor();
				referenceCriteriaEditor.setName("ReferenceCriteriaEditor");
				referenceCriteriaEditor.setTrimmed(true);
				referenceCriteriaEditor.setUpperCase(true);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return referenceCriteriaEditor;
	}

	private StringCodeCriteriaEditor getRefTypeCriteriaEditor() {
		if (refTypeCriteriaEditor == null) {
			try {
				refTypeCriteriaEditor = new StringCodeCriteriaEditor();
				refTypeCriteriaEditor.setName("RefTypeCriteriaEditor");
				refTypeCriteriaEditor.setTrimmed(true);
				refTypeCriteriaEditor.setUpperCase(true);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return refTypeCriteriaEditor;
	}

	/**
	 * Return the JLabelDocumentation property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabelDocumentation() {
		if (documentationLabel == null) {
			try {
				documentationLabel = new javax.swing.JLabel();
				documentationLabel.setName("JLabelDocumentation");
				// Labels the row of the reference code editor, whose lookups come from the set
				// chosen by type.
				documentationLabel.setText("Title : ");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return documentationLabel;
	}

	/**
	 * Return the JLabelReferenceType property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabelReferenceType() {
		if (referenceTypeLabel == null) {
			try {
				referenceTypeLabel = new javax.swing.JLabel();
				referenceTypeLabel.setName("JLabelReferenceType");
				referenceTypeLabel.setText("Type : ");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return referenceTypeLabel;
	}

	private JLabel getJLabelDate() {
		if (dateLabel == null) {
			try {
				dateLabel = new JLabel();
				dateLabel.setName("JLabelDate");
				dateLabel.setText("Date : ");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return dateLabel;
	}

	/**
	 * Shows the reference date as a from/to range on one line; the tooltip asks for dates in
	 * YYYYMMDD form.
	 */
	private DateRangeCriteriaEditor getDateCriteriaEditor() {
		if (dateCriteriaEditor == null) {
			try {
				dateCriteriaEditor = new DateRangeCriteriaEditor();
				dateCriteriaEditor.setName("DateCriteriaEditor");
				dateCriteriaEditor.setVariableSymbol("Reference date");
				dateCriteriaEditor.setToolTipText("YYYYMMDD format");
				dateCriteriaEditor.setLabelMin("from ");
				dateCriteriaEditor.setVerticalLayout(false);
				dateCriteriaEditor.setLabelMax("to ");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return dateCriteriaEditor;
	}

	/**
	 * Editor for the main-reference flag, per its text and tooltip; it sits at the right end of
	 * the type row.
	 */
	private BooleanCriteriaEditor getMainReferenceCriteriaEditor() {
		if (mainReferenceCriteriaEditor == null) {
			try {
				mainReferenceCriteriaEditor = new BooleanCriteriaEditor();
				mainReferenceCriteriaEditor.setName("MainReferenceCriteriaEditor");
				mainReferenceCriteriaEditor.setText("Main ref.");
				mainReferenceCriteriaEditor.setToolTipText("Main reference only");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return mainReferenceCriteriaEditor;
	}

	/**
	 * main entrypoint - starts the part when it is run as an application
	 * 
	 * @param args
	 *            java.lang.String[]
	 */
	public static void main(String[] args) {
		// Runs the panel in JComponentTestBench, where each addButton names a method of this panel
		// and the argument to pass. The set-lookup buttons must be pressed before an initWith
		// button for lists to appear, since selectRefType reads the fields at that moment.
		// Conference codes get no button, so types A and C offer no lookups in this bench.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			Set<ArcDicEntryAdapter> lookupRefTypes = new TreeSet<ArcDicEntryAdapter>(ArcDicResourceProvider.INSTANCE
					.getReferenceTypes().getEntries());
			Set<ArcDicEntryAdapter> lookupBooks = new TreeSet<ArcDicEntryAdapter>(ArcDicResourceProvider.INSTANCE
					.getBookCodes().getEntries());
			Set<ArcDicEntryAdapter> lookupJournals = new TreeSet<ArcDicEntryAdapter>(ArcDicResourceProvider.INSTANCE
					.getJournalCodes().getEntries());
			Set<ArcDicEntryAdapter> lookupReports = new TreeSet<ArcDicEntryAdapter>(ArcDicResourceProvider.INSTANCE
					.getReportCodes().getEntries());
			// Each criteria holds one pattern and is built with the same arguments as in
			// getLookupReferences. The W pattern matches no branch of selectRefType, so it shows
			// the case where the lookups are cleared.
			StringCriteria critB = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
			critB.addPattern("B");
			StringCriteria critJ = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
			critJ.addPattern("J");
			StringCriteria critK = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
			critK.addPattern("K");
			StringCriteria critR = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
			critR.addPattern("R");
			StringCriteria critW = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
			critW.addPattern("W");
			ReferenceCriteriaEditor editor = new ReferenceCriteriaEditor();
			JComponentTestBench bench = new JComponentTestBench(editor);
			bench.addButton("setLookupRefTypes", "setLookupRefTypes", Set.class, lookupRefTypes);
			bench.addButton("setLookupBooks", "setLookupBooks", Set.class, lookupBooks);
			bench.addButton("setLookupJournals", "setLookupJournals", Set.class, lookupJournals);
			bench.addButton("setLookupReports", "setLookupReports", Set.class, lookupReports);
			bench.addButton("initWith(B)", "initWith", StringCriteria.class, critB);
			bench.addButton("initWith(J)", "initWith", StringCriteria.class, critJ);
			bench.addButton("initWith(K)", "initWith", StringCriteria.class, critK);
			bench.addButton("initWith(R)", "initWith", StringCriteria.class, critR);
			bench.addButton("initWith(W)", "initWith", StringCriteria.class, critW);
			bench.go();
		} catch (java.lang.Throwable ivjExc) {
			// Failures in the bench are printed to standard output rather than sent to the error
			// handler.
			ivjExc.printStackTrace(System.out);
		}
	}

	/**
	 * Set the fieldLookupBooks property value.
	 * 
	 * @param lookupBooks
	 *            java.util.Set
	 * @see getLookupBooks
	 */
	public void setLookupBooks(Set<BookCode> lookupBooks) {
		// Fires lookupBooks only on a real change, as setLookupRefTypes does. No listener in this
		// class reacts to it, so the new set reaches the reference code editor only on the next
		// selection of type B.
		Set<BookCode> oldValue = fieldLookupBooks;
		fieldLookupBooks = lookupBooks;
		if (oldValue == null) {
			if (lookupBooks != null)
				firePropertyChange("lookupBooks", null, lookupBooks);
		} else {
			if (lookupBooks == null) {
				firePropertyChange("lookupBooks", oldValue, null);
			} else {
				if (!oldValue.equals(lookupBooks))
					firePropertyChange("lookupBooks", oldValue, lookupBooks);
			}
		}
	}

	/**
	 * Set the fieldLookupConferences property value.
	 * 
	 * @param lookupConferences
	 *            java.util.Set
	 * @see getLookupConferences
	 */
	public void setLookupConferences(Set<ConferenceCode> lookupConferences) {
		// Same change check as setLookupBooks; the new set is offered at the next selection of
		// type A or C.
		Set<ConferenceCode> oldValue = fieldLookupConferences;
		fieldLookupConferences = lookupConferences;
		if (oldValue == null) {
			if (lookupConferences != null)
				firePropertyChange("lookupConferences", null, lookupConferences);
		} else {
			if (lookupConferences == null) {
				firePropertyChange("lookupConferences", oldValue, null);
			} else {
				if (!oldValue.equals(lookupConferences))
					firePropertyChange("lookupConferences", oldValue, lookupConferences);
			}
		}
	}

	/**
	 * Set the fieldLookupJournals property value.
	 * 
	 * @param lookupJournals
	 *            java.util.Set
	 * @see getLookupJournals
	 */
	public void setLookupJournals(Set<JournalCode> lookupJournals) {
		// Same change check as setLookupBooks; the new set is offered at the next selection of
		// type J or K.
		Set<JournalCode> oldValue = fieldLookupJournals;
		fieldLookupJournals = lookupJournals;
		if (oldValue == null) {
			if (lookupJournals != null)
				firePropertyChange("lookupJournals", null, lookupJournals);
		} else {
			if (lookupJournals == null) {
				firePropertyChange("lookupJournals", oldValue, null);
			} else {
				if (!oldValue.equals(lookupJournals))
					firePropertyChange("lookupJournals", oldValue, lookupJournals);
			}
		}
	}

	/**
	 * Set the fieldLookupReports property value.
	 * 
	 * @param lookupReports
	 *            java.util.Set
	 * @see getLookupReports
	 */
	public void setLookupReports(Set<ReportCode> lookupReports) {
		// Same change check as setLookupBooks; the new set is offered at the next selection of
		// type P, R or S.
		Set<ReportCode> oldValue = fieldLookupReports;
		fieldLookupReports = lookupReports;
		if (oldValue == null) {
			if (lookupReports != null)
				firePropertyChange("lookupReports", null, lookupReports);
		} else {
			if (lookupReports == null) {
				firePropertyChange("lookupReports", oldValue, null);
			} else {
				if (!oldValue.equals(lookupReports))
					firePropertyChange("lookupReports", oldValue, lookupReports);
			}
		}
	}

	/**
	 * Returns the fieldLookupBooks property value.
	 * 
	 * @return Set
	 */
	public Set<BookCode> getLookupBooks() {
		// Returns the stored set itself. Before setLookupBooks it returns null, which
		// selectRefType then passes on as null lookups.
		return fieldLookupBooks;
	}

	/**
	 * Returns the fieldLookupConferences property value.
	 * 
	 * @return Set
	 */
	public Set<ConferenceCode> getLookupConferences() {
		return fieldLookupConferences;
	}

	/**
	 * Returns the fieldLookupJournals property value.
	 * 
	 * @return Set
	 */
	public Set<JournalCode> getLookupJournals() {
		return fieldLookupJournals;
	}

	/**
	 * Returns the fieldLookupReports property value.
	 * 
	 * @return Set
	 */
	public Set<ReportCode> getLookupReports() {
		return fieldLookupReports;
	}

	/**
	 * Return the lookup list matching the reference type criteria
	 */

	private Set<? extends StringCode> getLookupReferences() throws EditorException {
		// Has the type editor write its current content into a fresh criteria built like those in
		// main, then picks a set from a single value. The value is upper-cased and trimmed first,
		// so " j " gives "J" and the journal set. This mapping must stay in step with
		// selectRefType, and several values or none give null.
		StringCriteria refTypeCriteria = new StringCriteria(",;",
				StringCriteria.CASE_UPPER, true);
		getRefTypeCriteriaEditor().updateCriteria(refTypeCriteria);
		// select reference when value
		if (refTypeCriteria.isSingleValue()) {
			String rt = refTypeCriteria.getSingleValue().toUpperCase().trim();
			if ("J".equals(rt) || "K".equals(rt)) {
				return fieldLookupJournals;
			} else if ("B".equals(rt)) {
				return fieldLookupBooks;
			} else if ("A".equals(rt) || "C".equals(rt)) {
				return fieldLookupConferences;
			} else if ("P".equals(rt) || "R".equals(rt) || "S".equals(rt)) {
				return fieldLookupReports;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

}
