package org.brametro.janis.app.gui.computation;

import java.io.Serializable;

import org.brametro.janis.app.gui.selection.tree.SelectionTree;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.ui.selection.SelectionTreeTableModel;

/**
 * Tree of the computable data of a data window, in the computations dialog: a double click on a
 * data inserts it as an operand of the equation.
 */
public class ComputationSelectionTree extends SelectionTree {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * The tree of the refs, with no column besides the tree.
	 */
	static class ComputationSelectionTreeModel extends SelectionTreeTableModel {
		public static final long serialVersionUID = 5350643909130537284L;

		/**
		 * No custom values, to match the zero custom columns reported below.
		 */
		@Override
		protected Serializable[] createCustomValues(AbsoluteRefsProducerBits arpb) {
			return new Serializable[0];
		}

		@Override
		protected int getCustomColumnCount() {
			return 0;
		}

		/**
		 * With a custom column count of 0, every column index is out of range, so the column
		 * accessors always throw.
		 */
		@Override
		protected Class<?> getCustomColumnClass(int column) {
			throw new IllegalArgumentException("No custom column : " + column);
		}

		@Override
		protected String getCustomColumnName(int column) {
			throw new IllegalArgumentException("No custom column : " + column);
		}

		/**
		 * There is no custom column, so no cell is ever editable.
		 */
		@Override
		protected boolean isCustomCellEditable(Object node, int column) {
			return false;
		}

		@Override
		protected void customValueChanged(AbsoluteRefs refs, int column, Object oldValue, Object newValue) {
			// no custom column
		}
	}

	public ComputationSelectionTree() {
		super(new ComputationSelectionTreeModel());
	}
}
