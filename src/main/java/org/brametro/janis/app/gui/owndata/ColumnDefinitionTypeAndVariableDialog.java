/*
 * Modal dialog that lets the user choose a variable from a combo box and a column type from one
 * radio button per OwnDataColumnType. Callers seed it with setValue, show it, and read the result
 * with getValue after it closes. Only the OK button sets validated, so closing the window any
 * other way makes getValue return null, and setValue resets the flag for each reuse. The OK button
 * also forwards its events to the optional okListener given to the constructor.
 */
package org.brametro.janis.app.gui.owndata;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.data.Variable;
import org.brametro.janis.format.own.filters.OwnDataColumnType;
import org.brametro.tools.WindowToolbox;

public class ColumnDefinitionTypeAndVariableDialog extends JDialog implements ActionListener {
	private final ActionListener okListener;

	private JPanel jPanel;

	private JComboBox jComboBox;

	private ButtonGroup buttonGroup;

	private EnumMap<OwnDataColumnType, JRadioButton> jRadiosTypes;

	private JButton jButtonOK;

	private boolean validated;

	public ColumnDefinitionTypeAndVariableDialog(Component parent, ActionListener okListener) throws HeadlessException {
		// The owner is the nearest Frame above parent, or null if there is none; the final true
		// makes setVisible block until the dialog is disposed.
		super((Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent), "Column", true);
		this.okListener = okListener;
		initialize();
		validated = false;
	}

	public void setValue(ColumnDefinitionTypeAndVariable value) {
		if (value == null) {
			throw new IllegalArgumentException("value is null");
		}
		validated = false;
		// A fresh model on each call; DefaultComboBoxModel selects its first element, which
		// getProposedVariables makes the edited variable.
		getJComboBox().setModel(new DefaultComboBoxModel(getProposedVariables(value.getVariable())));
		// jRadiosTypes holds a button for every enum constant, filled while initialize builds the
		// panel; the ButtonGroup deselects the previous choice.
		jRadiosTypes.get(value.getType()).setSelected(true);
	}

	public ColumnDefinitionTypeAndVariable getValue() {
		if (validated) {
			OwnDataColumnType selectedType = null;
			// The ButtonGroup allows at most one selected button; if none were selected,
			// selectedType would stay null and the pair constructor would throw.
			for (OwnDataColumnType type : OwnDataColumnType.values()) {
				JRadioButton jRadio = jRadiosTypes.get(type);
				if (jRadio.isSelected()) {
					selectedType = type;
					break;
				}
			}
			Variable selectedVariable = (Variable)getJComboBox().getSelectedItem();
			return new ColumnDefinitionTypeAndVariable(selectedType, selectedVariable);
		} else {
			return null;
		}
	}

	private Variable[] getProposedVariables(Variable editedVariable) {
		List<Variable> list = new ArrayList<Variable>();

		// Default choices
		list.add(Variable.Y);
		list.add(Variable.E);
		list.add(Variable.E_CM);
		list.add(Variable.E_PRIME);
		list.add(Variable.E_PRIME_CM);
		list.add(Variable.MU);
		list.add(Variable.MU_CM);
		list.add(Variable.ANG);
		list.add(Variable.ANG_CM);
		
		// Moves the edited variable to the front without duplicating it: editing E gives E, Y,
		// E_CM, E_PRIME and so on; a variable outside the nine defaults yields ten entries, and
		// null is simply prepended.
		list.remove(editedVariable);
		list.add(0, editedVariable);
		return list.toArray(new Variable[0]);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == getJButtonOK()) {
			// Set before dispose so the caller, resumed once the modal dialog closes, sees the
			// dialog as validated.
			validated = true;
			dispose();
		}
	}
	
	private void initialize() {
		try {
			setName("ColumnDefinitionTypeAndVariableDialog");
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			setResizable(false);
			setSize(250, 220);
			setContentPane(getJPanel());
			WindowToolbox.addESCHandler(this);
		} catch (Throwable t) {
			handleException(t);
		}
	}

	private void handleException(Throwable exception) {
		JanisErrorHandler.catchError(exception);
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			// Row 0 holds the label and combo box, rows 1 to n one radio button per type spanning
			// both columns, and row n+1 the centred OK button.
			jPanel = new JPanel(new GridBagLayout());
			jPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			GridBagConstraints c;

			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(0, 5, 0, 5);
			jPanel.add(new JLabel("Variable:"), c);

			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			jPanel.add(getJComboBox(), c);

			int iRow = 1;

			jRadiosTypes = new EnumMap<OwnDataColumnType, JRadioButton>(OwnDataColumnType.class);
			for (OwnDataColumnType type : OwnDataColumnType.values()) {
				JRadioButton jRadio = new JRadioButton(type.toString());
				getButtonGroup().add(jRadio);
				jRadiosTypes.put(type, jRadio);
				c = new GridBagConstraints();
				c.gridx = 0;
				c.gridy = iRow++;
				c.gridwidth = 2;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.weightx = 1.0;
				jPanel.add(jRadio, c);
			}

			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = iRow;
			c.gridwidth = 2;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.CENTER;
			c.weightx = 1.0;
			jPanel.add(getJButtonOK(), c);
		}
		return jPanel;
	}

	private JComboBox getJComboBox() {
		if (jComboBox == null) {
			jComboBox = new JComboBox();
			jComboBox.setName("JComboBox");
			jComboBox.setRenderer(new VariableListCellRenderer());
		}
		return jComboBox;
	}

	private ButtonGroup getButtonGroup() {
		if (buttonGroup == null) {
			buttonGroup = new ButtonGroup();
		}
		return buttonGroup;
	}

	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton("OK");
			jButtonOK.addActionListener(this);
			if (okListener != null) {
				jButtonOK.addActionListener(okListener);
			}
		}
		return jButtonOK;
	}
}
