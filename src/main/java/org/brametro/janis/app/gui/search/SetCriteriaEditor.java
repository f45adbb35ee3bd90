/*
 * Shows a title label followed by one check box per proposed enum value, and turns the checked
 * boxes into a SetCriteria. The selection set remembers the values given by setCriteria, so values
 * set before setLookups, or values the lookups lack, are kept: new boxes are checked from it, and
 * updateCriteria adds back selected values that have no box.
 */
package org.brametro.janis.app.gui.search;

import java.awt.FlowLayout;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.database.search.SearchCriteria;
import org.brametro.janis.database.search.SetCriteria;

/**
 * Editor of a criterion on a set of enum values: one check box per value proposed; nothing checked
 * means no restriction.
 */
public class SetCriteriaEditor<T extends Enum<T>> extends JPanel implements CriteriaEditor {
	public static final long serialVersionUID = 5350643909130537284L;

	private final JLabel jLabelTitle = new JLabel();

	private final Map<T, JCheckBox> checkBoxes = new LinkedHashMap<T, JCheckBox>();

	/** values to check once the lookups arrive */
	private final Set<T> selection = new HashSet<T>();

	public SetCriteriaEditor() {
		// Left-aligned flow with 4 pixels between components and no vertical gap.
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		setName("SetCriteriaEditor");
		add(jLabelTitle);
	}

	public void setTitle(String title) {
		jLabelTitle.setText(title);
	}

	/**
	 * Sets the values proposed (one check box each, in their natural order).
	 */
	public void setLookups(Set<T> lookups) {
		// Only the old boxes are removed, so the title label stays the first child.
		for (JCheckBox cb : checkBoxes.values()) {
			remove(cb);
		}
		checkBoxes.clear();
		if (lookups != null) {
			// The TreeSet orders enum values by declaration order and drops duplicates.
			for (T value : new TreeSet<T>(lookups)) {
				JCheckBox cb = new JCheckBox(value.toString());
				cb.setOpaque(false);
				// The state comes from selection, not from the removed boxes, so a box ticked by
				// hand but never recorded through setCriteria starts unchecked.
				cb.setSelected(selection.contains(value));
				// Boxes added while the panel is disabled start disabled.
				cb.setEnabled(isEnabled());
				checkBoxes.put(value, cb);
				add(cb);
			}
		}
		revalidate();
		repaint();
	}

	@SuppressWarnings("unchecked")
	public void updateCriteria(SearchCriteria searchCriteria) throws EditorException {
		SetCriteria<T> crit = (SetCriteria<T>) searchCriteria;
		Set<T> values = new HashSet<T>();
		for (Map.Entry<T, JCheckBox> e : checkBoxes.entrySet()) {
			if (e.getValue().isSelected()) {
				values.add(e.getKey());
			}
		}
		// values not proposed (no lookups yet) stay as they were set
		for (T value : selection) {
			if (!checkBoxes.containsKey(value)) {
				values.add(value);
			}
		}
		// An empty set, nothing checked and nothing pending, means no restriction.
		crit.setValues(values);
	}

	@SuppressWarnings("unchecked")
	public void setCriteria(SearchCriteria criteria) {
		SetCriteria<T> crit = (SetCriteria<T>) criteria;
		// Replaces rather than merges: with selection {A} and boxes A and B, A ends checked and B
		// unchecked.
		selection.clear();
		selection.addAll(crit.getValues());
		for (Map.Entry<T, JCheckBox> e : checkBoxes.entrySet()) {
			e.getValue().setSelected(selection.contains(e.getKey()));
		}
	}

	public void reset() {
		// Clearing selection too means a later setLookups checks no box.
		selection.clear();
		for (JCheckBox cb : checkBoxes.values()) {
			cb.setSelected(false);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		jLabelTitle.setEnabled(enabled);
		for (JCheckBox cb : checkBoxes.values()) {
			cb.setEnabled(enabled);
		}
	}
}
