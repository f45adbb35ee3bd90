package org.brametro.janis.app.gui.search;

import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;

import javax.swing.event.ListSelectionEvent;

import org.apache.log4j.Logger;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.data.StringCode;
import org.brametro.janis.database.search.SearchCriteria;
import org.brametro.janis.database.search.StringCriteria;

/**
 * Code editor whose values are strings or StringCode items; typed text may hold several patterns
 * (with * and ? wildcards) separated by the separators of the criterion.
 */
public class StringCodeCriteriaEditor extends CodeCriteriaEditor {
	public static final long serialVersionUID = 5350643909130537284L;

	private static final Logger logger = Logger.getLogger(StringCodeCriteriaEditor.class);

	/** separators of the patterns of the criteria sent to listeners */
	private static final String DEFAULT_SEPARATORS = ",;";

	/** whether typed text is trimmed */
	private boolean trimmed = true;

	/** whether typed text is put in upper case (the codes of the bases are upper case) */
	private boolean upperCase = false;

	/** separators of the patterns of the criteria sent to listeners */
	private String separators = DEFAULT_SEPARATORS;

	/**
	 * Whether typed text is trimmed (spaces around the patterns are dropped); true by default.
	 */
	public void setTrimmed(boolean trimmed) {
		this.trimmed = trimmed;
	}

	/**
	 * Whether typed text is put in upper case before it becomes a criterion; false by default.
	 */
	public void setUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}

	/**
	 * The characters separating several patterns in the text, for the criteria sent to the
	 * listeners (",;" by default).
	 */
	public void setSeparators(String separators) {
		this.separators = separators;
	}

	/**
	 * The typed text as the options ask (trimmed, upper case).
	 */
	private String normalize(String text) {
		// Expects non-null text. With both options on, "  ab " becomes "AB".
		String result = text;
		if (trimmed) {
			result = result.trim();
		}
		if (upperCase) {
			result = result.toUpperCase();
		}
		return result;
	}

	public void setStringCriteria(StringCriteria stringCriteria) {
		setCriteria(stringCriteria);
	}

	@Override
	protected void updateCriteria(SearchCriteria criteria, Object[] selectedItems) throws EditorException {
		StringCriteria crit = (StringCriteria) criteria;
		// Previous patterns are dropped before the selected items are added.
		crit.reset();
		for (int i = 0; i < selectedItems.length; i++) {
			addItem(crit, selectedItems[i]);
		}
	}

	@Override
	protected void updateCriteria(SearchCriteria criteria, Object selectedItem) throws EditorException {
		StringCriteria crit = (StringCriteria) criteria;
		crit.reset();
		if (selectedItem == null) {
			return;
		}
		// Lookup codes go in by their string value, neither trimmed nor upper-cased.
		if (selectedItem instanceof StringCode) {
			crit.addPattern(((StringCode) selectedItem).getStringValue());
			return;
		}
		try {
			crit.setPatterns(normalize(selectedItem.toString()));
		} catch (IllegalArgumentException e) {
			// The text field is given as the focus target so the panel can move the cursor to the
			// bad entry.
			throw new EditorException("Please enter valid value\n" + e.getMessage(), getJTextField());
		}
	}

	private void addItem(StringCriteria crit, Object item) {
		// A null or unexpected item is logged and skipped, so it never fails the build.
		if (item == null) {
			logger.warn("Null selected item");
		} else if (item instanceof StringCode) {
			crit.addPattern(((StringCode) item).getStringValue());
		} else if (item instanceof String) {
			crit.addPattern(normalize((String) item));
		} else {
			logger.warn("Unexpected class : " + item.getClass());
		}
	}

	/**
	 * Sends the current entry to the listeners (e.g. to narrow the lookups of another editor).
	 */
	private void fireCurrentCriteria() {
		// A fresh criterion built from this editor's own options, so no caller's criteria is
		// touched.
		StringCriteria crit = new StringCriteria(separators,
				upperCase ? StringCriteria.CASE_UPPER : StringCriteria.CASE_AS_IS, trimmed);
		try {
			updateCriteria(crit);
		} catch (EditorException e) {
			// An invalid entry is sent to the listeners as an empty criterion rather than not sent
			// at all.
			crit.reset();
		}
		getEventSender().fireCriteriaChanged(crit);
	}

	@Override
	protected void comboFocusLost(FocusEvent e) {
		fireCurrentCriteria();
	}

	@Override
	protected void comboItemEvent(ItemEvent e) {
		// A selection change also fires a DESELECTED event; forwarding only SELECTED fires once
		// per change.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			fireCurrentCriteria();
		}
	}

	@Override
	protected void listSelectionEvent(ListSelectionEvent e) {
		// While the user drags, the list fires adjusting events; only the final one is forwarded.
		if (!e.getValueIsAdjusting()) {
			fireCurrentCriteria();
		}
	}
}
