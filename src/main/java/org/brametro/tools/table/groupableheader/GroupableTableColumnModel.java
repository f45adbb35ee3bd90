package org.brametro.tools.table.groupableheader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * A column model whose columns can be put under {@link ColumnGroup}s, drawn by a
 * {@link GroupableTableHeader}.
 */
public class GroupableTableColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Top level groups only; nested ones are reached through them.
	 */
	private final List<ColumnGroup> columnGroups = new ArrayList<ColumnGroup>();

	/** Adds a top level group. */
	public void addColumnGroup(ColumnGroup group) {
		columnGroups.add(group);
	}

	public void removeAllColumnGroups() {
		columnGroups.clear();
	}

	/**
	 * The groups above the column, from the top level down; empty when it is in no group.
	 */
	public List<ColumnGroup> getColumnGroups(TableColumn column) {
		for (ColumnGroup g : columnGroups) {
			List<ColumnGroup> path = g.getPath(column);
			if (path != null) {
				// The first top level group holding the column wins.
				return path;
			}
		}
		// Immutable empty list; callers must not add to it.
		return Collections.emptyList();
	}
}
