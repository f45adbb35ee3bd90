/*
 * Shows the equations saved in the EquationsPool singleton in a table, under a caption. The table
 * model registers itself as a pool listener when it is created. removeNotify unregisters it and
 * drops it, and addNotify then creates and registers a new one, so the panel can be removed and
 * added again. Delete buttons in the table call onDelete, which removes the equation named on that
 * row from the pool. Initialization errors go to JanisErrorHandler.
 */
package org.brametro.janis.app.gui.computation;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.data.calculus.EquationsPool;
import org.brametro.tools.table.ButtonEditor;
import org.brametro.tools.table.ButtonRenderer;

/**
 * The "Pool" tab of the computations dialog: the equations saved in the pool, whether each one is
 * applied automatically to the data opened, and a button to delete it.
 */
public class ComputationPanelPool extends JPanel {
	public static final long serialVersionUID = 5350643909130537284L;

	private EquationsPoolTableModel tableModel;
	private JTable jTable;

	public ComputationPanelPool() {
		super(new BorderLayout());
		initialize();
	}

	private void initialize() {
		try {
			setName("ComputationPanelPool");
			add(new JLabel("Equations saved (Auto : applied to every data window)"), BorderLayout.NORTH);
			add(new JScrollPane(getJTable()), BorderLayout.CENTER);
		} catch (Throwable t) {
			JanisErrorHandler.catchError(t);
		}
	}

	/**
	 * Each model created here is registered on the pool. removeNotify is the only place that
	 * unregisters it.
	 */
	private EquationsPoolTableModel getTableModel() {
		if (tableModel == null) {
			tableModel = new EquationsPoolTableModel();
			// the model follows the pool while the panel lives
			EquationsPool.getInstance().addEquationsPoolListener(tableModel);
		}
		return tableModel;
	}

	/**
	 * The model stops following the pool once the panel is gone.
	 */
	@Override
	public void removeNotify() {
		super.removeNotify();
		if (tableModel != null) {
			EquationsPool.getInstance().removeEquationsPoolListener(tableModel);
			// Clearing the field makes the next addNotify build and register a new model, instead
			// of reusing one that no longer listens to the pool.
			tableModel = null;
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// On first display this sets the same model the table was built with. After a removal, it
		// puts in the new registered model.
		getJTable().setModel(getTableModel());
		installDeleteColumn();
	}

	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable(getTableModel());
			jTable.setName("JTableEquations");
			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// The editor and renderer are keyed by class, so every column whose class is
			// ButtonDelete shows a delete button. installDeleteColumn reads the jTable field, so
			// it must run after the field is assigned.
			installDeleteColumn();
		}
		return jTable;
	}

	private void installDeleteColumn() {
		ButtonEditor deleteEditor = new ButtonEditor();
		deleteEditor.addListener(new ButtonEditor.Listener() {
			public void buttonPressed(int row, int col, Object value) {
				onDelete(row);
			}
		});
		jTable.setDefaultEditor(EquationsPoolTableModel.ButtonDelete.class, deleteEditor);
		jTable.setDefaultRenderer(EquationsPoolTableModel.ButtonDelete.class, new ButtonRenderer());
	}

	private void onDelete(int row) {
		try {
			// The name is read from the model before the pool changes, so that the row index still
			// matches the equation.
			String name = getTableModel().getEquationName(row);
			Trace.user.info("Computations : delete equation " + name);
			EquationsPool.getInstance().removeEquation(name);
		} catch (Throwable t) {
			JanisErrorHandler.catchError(t);
		}
	}
}
