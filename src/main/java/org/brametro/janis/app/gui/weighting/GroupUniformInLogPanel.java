/*
 * The panel edits three numbers: lower energy, upper energy and groups per decade. createGroupSet
 * turns them into a UniformGroupSet. Each field is parsed with ScientificNotation; a parse failure
 * focuses that field and throws a BadGroupException with a problem code. A BadGroupException from
 * the UniformGroupSet constructor focuses a field chosen by its code before being rethrown. Start
 * values come from JanisSettings, and saveValues writes them back only when all three fields
 * parse.
 */
package org.brametro.janis.app.gui.weighting;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.format.endf.data.weighting.BadGroupException;
import org.brametro.janis.format.endf.data.weighting.GroupSet;
import org.brametro.janis.format.endf.data.weighting.UniformGroupSet;
import org.brametro.janis.ui.ScientificNotation;
import org.brametro.settings.Settings;

/**
 * Panel that edits groups of equal logarithmic width: the lower and upper energies (eV) and the
 * number of groups per decade. The last values are kept in the settings.
 */
@SuppressWarnings("serial")
public class GroupUniformInLogPanel extends JPanel implements GroupProducer {

	private static final Logger logger = Logger.getLogger(GroupUniformInLogPanel.class);

	/**
	 * These keys are read by initialValues and written by saveValues.
	 */
	private static final String KEY_LOWER = "weighting.group.uniform_in_log.lower_energy";
	private static final String KEY_UPPER = "weighting.group.uniform_in_log.upper_energy";
	private static final String KEY_SUBDIVISION = "weighting.group.uniform_in_log.subdivision";

	private JTextField jTextFieldLowerEnergy = null;
	private JTextField jTextFieldUpperEnergy = null;
	private JTextField jTextFieldSubdivision = null;

	public GroupUniformInLogPanel() {
		super();
		initialize();
	}

	public void setEditedGroupSet(GroupSet groupSet) {
		// Only a UniformGroupSet is accepted; any other GroupSet makes the cast throw.
		UniformGroupSet gs = (UniformGroupSet) groupSet;
		// Double.toString writes small values in exponent form, e.g. 0.00001 becomes "1.0E-5".
		getJTextFieldLowerEnergy().setText(Double.toString(gs.getDefinitionRange().getMin()));
		getJTextFieldUpperEnergy().setText(Double.toString(gs.getDefinitionRange().getMax()));
		getJTextFieldSubdivision().setText(Double.toString(gs.getGroupsByDecade()));
	}

	/**
	 * Builds the groups from the fields; the field at fault gets the focus.
	 */
	public GroupSet createGroupSet() throws BadGroupException {
		// Parsed in order. The first field that fails throws, so only it gets the focus; the codes
		// passed are 1, 4 and 2.
		double lower = parse(getJTextFieldLowerEnergy(), "Lower energy must be a number.", 1);
		double upper = parse(getJTextFieldUpperEnergy(), "Upper energy must be a number.", 4);
		double subdivision = parse(getJTextFieldSubdivision(), "The number of groups by decade must be a number.", 2);
		try {
			return new UniformGroupSet(lower, upper, subdivision);
		} catch (BadGroupException bge) {
			// Codes 1 and 5 focus the lower energy, code 2 focuses the subdivision, and any other
			// code leaves the focus as is. The exception is rethrown in every case.
			switch (bge.getProblemType()) {
			case 1:
			case 5:
				focus(getJTextFieldLowerEnergy());
				break;
			case 2:
				focus(getJTextFieldSubdivision());
				break;
			default:
				break;
			}
			throw bge;
		}
	}

	private double parse(JTextField field, String message, int problemType) throws BadGroupException {
		try {
			return ScientificNotation.parseDouble(field.getText());
		} catch (NumberFormatException nfe) {
			focus(field);
			throw new BadGroupException(message, problemType);
		}
	}

	private void focus(JTextField field) {
		// The text is selected before focusing, so typing replaces it.
		field.selectAll();
		field.grabFocus();
	}

	public void initialValues() {
		Settings s = JanisSettings.getInstance();
		getJTextFieldLowerEnergy().setText(Double.toString(s.getDouble(KEY_LOWER)));
		getJTextFieldUpperEnergy().setText(Double.toString(s.getDouble(KEY_UPPER)));
		getJTextFieldSubdivision().setText(Double.toString(s.getDouble(KEY_SUBDIVISION)));
	}

	/**
	 * Nothing is stored if a field is not a number.
	 */
	public void saveValues() {
		// All three are parsed before anything is written. For example, an upper energy of "abc"
		// stores nothing and only logs a warning.
		try {
			double lower = ScientificNotation.parseDouble(getJTextFieldLowerEnergy().getText());
			double upper = ScientificNotation.parseDouble(getJTextFieldUpperEnergy().getText());
			double subdivision = ScientificNotation.parseDouble(getJTextFieldSubdivision().getText());
			Settings s = JanisSettings.getInstance();
			s.setDouble(KEY_LOWER, lower);
			s.setDouble(KEY_UPPER, upper);
			s.setDouble(KEY_SUBDIVISION, subdivision);
			// Writes the settings out after the three values are set.
			s.save();
		} catch (NumberFormatException e) {
			logger.warn("Cannot save last values", e);
		}
	}

	private void initialize() {
		// A layout failure is sent to the error handler, and the fields are still filled below.
		try {
			setName("GroupUniformInLogPanel");
			setLayout(new GridBagLayout());
			// Preferred, minimum and maximum are all 315 x 105, so layouts do not resize the
			// panel.
			setPreferredSize(new Dimension(315, 105));
			setMinimumSize(new Dimension(315, 105));
			setMaximumSize(new Dimension(315, 105));
			addRow(0, "Lower energy : ", getJTextFieldLowerEnergy(), " eV");
			addRow(1, "Upper energy : ", getJTextFieldUpperEnergy(), " eV");
			addRow(2, "Groups by decade : ", getJTextFieldSubdivision(), "");
		} catch (Throwable t) {
			JanisErrorHandler.catchError(t);
		}
		// Outside the try, so a failure while reading the settings propagates out of the
		// constructor.
		initialValues();
	}

	/**
	 * Each row has three cells: the label anchored west, the field stretching in the middle, and
	 * the unit. An empty unit still adds a label, which keeps the column in place.
	 */
	private void addRow(int row, String label, JTextField field, String unit) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 4, 2, 4);
		add(new JLabel(label), gbc);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = row;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(2, 4, 2, 4);
		add(field, gbc);
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 0, 2, 4);
		add(new JLabel(unit), gbc);
	}

	private JTextField getJTextFieldLowerEnergy() {
		if (jTextFieldLowerEnergy == null) {
			// The width hint of 10 columns is the same for all three fields.
			jTextFieldLowerEnergy = new JTextField(10);
			jTextFieldLowerEnergy.setName("JTextFieldLowerEnergy");
		}
		return jTextFieldLowerEnergy;
	}

	private JTextField getJTextFieldUpperEnergy() {
		if (jTextFieldUpperEnergy == null) {
			jTextFieldUpperEnergy = new JTextField(10);
			jTextFieldUpperEnergy.setName("JTextFieldUpperEnergy");
		}
		return jTextFieldUpperEnergy;
	}

	private JTextField getJTextFieldSubdivision() {
		if (jTextFieldSubdivision == null) {
			jTextFieldSubdivision = new JTextField(10);
			jTextFieldSubdivision.setName("JTextFieldSubdivision");
		}
		return jTextFieldSubdivision;
	}
}
