/*
 * A panel that lists the layers of a RenderDataLayered in a two-column table, one row per layer:
 * the layer's fixed variable values as text, and its display property drawn by a renderer the
 * subclass supplies. The table model reads the layered data on every call and keeps no copy. The
 * panel registers itself as a listener and refreshes the table on each layered event, keeping the
 * selected row. Add, Remove and Values act on the layered data or the selected layer, and
 * updateButtons enables them from the current selection.
 */
package org.brametro.janis.app.gui.viewer.common.layers;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.data.Variable;
import org.brametro.janis.ui.viewer.RenderDataLayer;
import org.brametro.janis.ui.viewer.RenderDataLayered;
import org.brametro.janis.ui.viewer.RenderDataLayeredEvent;
import org.brametro.janis.ui.viewer.RenderDataLayeredListener;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;

/**
 * The layers of a displayed data: when the data depends on more variables than the viewer has
 * axes, each layer draws it for fixed values of the other variables. The panel lists the layers
 * (fixed values and display property), adds, removes and edits them; subclasses add their own
 * buttons and the renderer of the display properties.
 */
public abstract class RenderDataLayersPanel extends JPanel implements RenderDataLayeredListener {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Column indices; getColumnClass, getColumnName and getValueAt treat any column other than
	 * COL_VALUES as the property column.
	 */
	private static final int COL_VALUES = 0;
	private static final int COL_PROPERTY = 1;

	protected final RenderDataLayered renderDataLayered;

	private JTable jTable;
	private LayersTableModel tableModel;
	private JButton jButtonAdd;
	private JButton jButtonRemove;
	private JButton jButtonValues;
	/**
	 * Filled once in initialize from getCustomLayersButtons; these buttons are enabled only while
	 * a layer is selected.
	 */
	private final List<JButton> customButtons = new ArrayList<JButton>();

	/** Rows are the layers of the data */
	private class LayersTableModel extends AbstractTableModel {
		public static final long serialVersionUID = 5350643909130537284L;

		public int getRowCount() {
			// Read live from the layered data, so fireTableDataChanged is enough to show added or
			// removed layers.
			return renderDataLayered.getLayersCount();
		}

		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return (column == COL_VALUES) ? "Values" : "Display";
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return (column == COL_VALUES) ? String.class : Object.class;
		}

		public Object getValueAt(int row, int column) {
			RenderDataLayer layer = renderDataLayered.getLayer(row);
			if (column == COL_VALUES) {
				return describeFixedValues(layer.getRenderingDataParameters());
			}
			return layer.getRenderProperty();
		}
	}

	/**
	 * initialize calls getCustomLayersButtons and getRenderPropertyCellRenderer from this
	 * constructor, so subclass implementations run before the subclass's own field initializers
	 * and constructor body.
	 */
	public RenderDataLayersPanel(RenderDataLayered renderDataLayered) {
		super(new BorderLayout());
		this.renderDataLayered = renderDataLayered;
		setOpaque(false);
		setBorder(new TitledBorder("Layers"));
		initialize();
		// Registered after initialize, so an event cannot reach refresh before tableModel and the
		// table exist.
		renderDataLayered.addRenderDataLayeredListener(this);
	}

	/**
	 * @return the buttons the subclass adds below the layers
	 */
	protected abstract List<JButton> getCustomLayersButtons();

	/**
	 * @return the renderer of the display property column
	 */
	protected abstract TableCellRenderer getRenderPropertyCellRenderer();

	/**
	 * @return the selected layer, null if none
	 */
	protected RenderDataLayer getSelectedLayer() {
		int row = getJTable().getSelectedRow();
		// Guards against a stale selection, e.g. row 2 still selected after the data has dropped
		// to two layers (rows 0 and 1).
		if ((row < 0) || (row >= renderDataLayered.getLayersCount())) {
			return null;
		}
		return renderDataLayered.getLayer(row);
	}

	/**
	 * Shows the layers again (after a change of a layer).
	 */
	public void refresh() {
		// fireTableDataChanged clears the table selection, so the row is saved first and restored
		// only if it still exists.
		int row = getJTable().getSelectedRow();
		tableModel.fireTableDataChanged();
		if ((row >= 0) && (row < tableModel.getRowCount())) {
			getJTable().getSelectionModel().setSelectionInterval(row, row);
		}
		updateButtons();
	}

	public void onRenderDataLayeredEvent(RenderDataLayeredEvent e) {
		refresh();
	}

	/**
	 * @return the fixed values of the parameters, e.g. "E=2 MeV, T=300 K"
	 */
	static String describeFixedValues(RenderingDataParameters params) {
		// A null parameter set gives an empty cell, while a set with no fixed variable gives
		// "(all)".
		if (params == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Variable v : params.getVariables()) {
			if (!params.isVariableFixed(v)) {
				continue;
			}
			// The separator goes before every entry but the first: with E and T both fixed, the
			// text becomes "E=" value, then ", T=" value, and a free variable adds nothing.
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(v.getSymbol()).append('=').append(formatValue(params.getVariableFixedValue(v)));
		}
		return sb.length() == 0 ? "(all)" : sb.toString();
	}

	private static String formatValue(AbstractValue av) {
		// A Value is shown in the unit ValueFormat finds best; any other AbstractValue uses its
		// toString, and null becomes "null".
		if (av instanceof Value) {
			return ValueFormat.formatBestUnit((Value) av);
		}
		return String.valueOf(av);
	}

	private void initialize() {
		// Must come before getJTable, which builds the table on this model.
		tableModel = new LayersTableModel();
		// sized to fit the narrow right bar of the data window
		JScrollPane scrollPane = new JScrollPane(getJTable());
		scrollPane.setPreferredSize(new Dimension(200, 120));
		add(scrollPane, BorderLayout.CENTER);

		// Two columns and as many rows as needed: Add and Remove, then Values and the first custom
		// button, and so on.
		JPanel buttons = new JPanel(new GridLayout(0, 2, 2, 2));
		buttons.setOpaque(false);
		buttons.add(getJButtonAdd());
		buttons.add(getJButtonRemove());
		buttons.add(getJButtonValues());
		customButtons.addAll(getCustomLayersButtons());
		for (JButton b : customButtons) {
			buttons.add(b);
		}
		add(buttons, BorderLayout.SOUTH);
		// Nothing is selected yet, so every button but Add starts disabled.
		updateButtons();
	}

	private void updateButtons() {
		boolean selected = getSelectedLayer() != null;
		// Remove needs a selection and at least two layers, so the last layer can never be removed
		// from this panel.
		getJButtonRemove().setEnabled(selected && (renderDataLayered.getLayersCount() > 1));
		getJButtonValues().setEnabled(selected);
		for (JButton b : customButtons) {
			b.setEnabled(selected);
		}
	}

	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable(tableModel);
			jTable.setName("JTableLayers");
			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// The subclass renderer draws the property column; its width is capped at 80 pixels,
			// and the values column takes the rest.
			jTable.getColumnModel().getColumn(COL_PROPERTY).setCellRenderer(getRenderPropertyCellRenderer());
			jTable.getColumnModel().getColumn(COL_PROPERTY).setMaxWidth(80);
			jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateButtons();
				}
			});
		}
		return jTable;
	}

	private JButton getJButtonAdd() {
		if (jButtonAdd == null) {
			jButtonAdd = new JButton("Add");
			jButtonAdd.setToolTipText("Adds a layer for other values of the variables");
			jButtonAdd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						renderDataLayered.addInitializedLayer();
					} catch (Throwable t) {
						// Failures are reported to JanisErrorHandler instead of propagating out of
						// the Swing event handler; the same holds for Remove and Values.
						JanisErrorHandler.catchError(t);
					}
				}
			});
		}
		return jButtonAdd;
	}

	private JButton getJButtonRemove() {
		if (jButtonRemove == null) {
			jButtonRemove = new JButton("Remove");
			jButtonRemove.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						RenderDataLayer layer = getSelectedLayer();
						// Repeats the enabling rule of updateButtons, so a click cannot remove the
						// only remaining layer.
						if ((layer != null) && (renderDataLayered.getLayersCount() > 1)) {
							renderDataLayered.removeLayer(layer);
						}
					} catch (Throwable t) {
						JanisErrorHandler.catchError(t);
					}
				}
			});
		}
		return jButtonRemove;
	}

	private JButton getJButtonValues() {
		if (jButtonValues == null) {
			jButtonValues = new JButton("Values...");
			jButtonValues.setToolTipText("Sets the values of the variables of the selected layer");
			jButtonValues.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						RenderDataLayer layer = getSelectedLayer();
						if (layer != null) {
							editValues(layer);
						}
					} catch (Throwable t) {
						JanisErrorHandler.catchError(t);
					}
				}
			});
		}
		return jButtonValues;
	}

	/**
	 * Asks the values of the variables that are not axes; an empty value leaves the variable free.
	 */
	private void editValues(RenderDataLayer layer) {
		RenderingDataParameters params = layer.getRenderingDataParameters();
		// Variables that are axes of the viewer are drawn along those axes and cannot be fixed;
		// they are matched with equals.
		Variable[] axes = renderDataLayered.getViewerAxesState().getAxesVariables();
		List<Variable> editable = new ArrayList<Variable>();
		for (Variable v : params.getVariables()) {
			boolean isAxis = false;
			for (Variable a : axes) {
				if (a.equals(v)) {
					isAxis = true;
				}
			}
			if (!isAxis) {
				editable.add(v);
			}
		}
		// If every variable is an axis there is nothing to set, and no dialog is shown.
		if (editable.isEmpty()) {
			return;
		}
		JPanel form = new JPanel(new GridBagLayout());
		List<JTextField> fields = new ArrayList<JTextField>();
		for (int i = 0; i < editable.size(); i++) {
			Variable v = editable.get(i);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = i;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(2, 2, 2, 2);
			form.add(new JLabel(v.getSymbol() + " (" + v.getName() + ") = "), gbc);
			JTextField field = new JTextField(15);
			// Fields of fixed variables start with their formatted value; free variables start
			// empty.
			if (params.isVariableFixed(v)) {
				field.setText(formatValue(params.getVariableFixedValue(v)));
			}
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = i;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(2, 2, 2, 2);
			form.add(field, gbc);
			fields.add(field);
		}
		// The same form and fields are shown again after a parse error, so the user's typed text
		// is kept; Cancel or closing the dialog leaves the layer unchanged.
		while (true) {
			int answer = JOptionPane.showConfirmDialog(this, form, "Layer values", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE);
			if (answer != JOptionPane.OK_OPTION) {
				return;
			}
			try {
				// Every field is parsed before any variable is changed, so an unparsable entry in
				// any field changes nothing.
				List<Value> values = new ArrayList<Value>();
				for (JTextField field : fields) {
					String text = field.getText().trim();
					values.add(text.length() == 0 ? null : ValueFormat.parse(text));
				}
				// values and editable share indices, because fields were created in the order of
				// editable.
				for (int i = 0; i < editable.size(); i++) {
					if (values.get(i) == null) {
						params.freeVariable(editable.get(i));
					} else {
						params.fixVariableValue(editable.get(i), values.get(i));
					}
				}
				// The parameters were changed in place, so the table is refreshed to show the new
				// fixed values.
				refresh();
				return;
			} catch (Exception ex) {
				// The parser's message is shown, then the loop reopens the form.
				JOptionPane.showMessageDialog(this, "Invalid value : " + ex.getMessage(), "Layer values",
						JOptionPane.WARNING_MESSAGE);
			}
		}
	}
}
