package org.brametro.tools.table.groupableheader;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

/**
 * A header over several columns: it holds columns and other groups.
 */
public class ColumnGroup {

	private final String text;
	/**
	 * TableColumns and ColumnGroups, in the order added.
	 */
	private final List<Object> children = new ArrayList<Object>();

	public ColumnGroup(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/** Puts a column under this group. */
	public void add(TableColumn column) {
		children.add(column);
	}

	/** Puts a group under this group. */
	public void add(ColumnGroup group) {
		children.add(group);
	}

	/**
	 * The groups from this one down to the column, or null when the column is not under this
	 * group.
	 */
	List<ColumnGroup> getPath(TableColumn column) {
		for (Object child : children) {
			// Matched by identity, not equals.
			if (child == column) {
				List<ColumnGroup> path = new ArrayList<ColumnGroup>();
				path.add(this);
				return path;
			}
			if (child instanceof ColumnGroup) {
				List<ColumnGroup> sub = ((ColumnGroup) child).getPath(column);
				if (sub != null) {
					// Each level puts itself in front, so the path runs from this group down to
					// the one holding the column. Depth first: the first child holding the column
					// wins.
					sub.add(0, this);
					return sub;
				}
			}
		}
		return null;
	}
}
