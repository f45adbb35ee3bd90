package org.brametro.janis.app.gui.search.decaylines;

import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.app.gui.search.CriteriaEditor;
import org.brametro.janis.database.endf.HalfLifeBound;
import org.brametro.janis.database.search.DoubleCriteria;
import org.brametro.janis.database.search.SearchCriteria;

/**
 * Editor for the criteria on half-life.
 */
public class HalfLifeCriteriaEditor extends JPanel implements CriteriaEditor {

	private static final Logger logger = Logger.getLogger(HalfLifeCriteriaEditor.class);

	private JComboBox ivjJComboBoxMax = null;
	private JComboBox ivjJComboBoxMin = null;
	private JLabel ivjJLabelMax = null;
	private JLabel ivjJLabelMin = null;
	private String fieldTitle = "";

	/**
	 * Rebuilds the border only for "title" changes fired by this panel itself, which setTitle
	 * does.
	 */
	class IvjEventHandler implements java.beans.PropertyChangeListener {
		public void propertyChange(java.beans.PropertyChangeEvent evt) {
			if (evt.getSource() == HalfLifeCriteriaEditor.this
					&& ("title".equals(evt.getPropertyName())))
				connEtoC1();
		}
	}

	IvjEventHandler ivjEventHandler = new IvjEventHandler();

	public HalfLifeCriteriaEditor() {
		super();
		initialize();
	}

	private void connEtoC1() {
		try {
			// A null title is shown as the text "null", because String.valueOf turns null into
			// that string.
			this.halfLifeCriteriaEditor_Title(String.valueOf(this.getTitle()));
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * Min starts at 0 and Max ends at infinity, so reset() (first Min, last Max) selects the
	 * widest range. Each list holds 8 entries, which matches the row count of 8 so no scrolling is
	 * needed. The 10-year and 10000-year values are the year factor used in parseHalfLife times 10
	 * and 10000.
	 */
	private void fillFixedCombos() {

		// Min and max are both multiple choice and enterable

		getJComboBoxMin().addItem(new HalfLifeBound(0.0));				// 0
		getJComboBoxMin().addItem(new HalfLifeBound(60.0));				// 1 minute
		getJComboBoxMin().addItem(new HalfLifeBound(3600.0));			// 1 hour
		getJComboBoxMin().addItem(new HalfLifeBound(86400.0));			// 1 day
		getJComboBoxMin().addItem(new HalfLifeBound(864000.0));			// 10 days
		getJComboBoxMin().addItem(new HalfLifeBound(8.64E06));			// 100 days
		getJComboBoxMin().addItem(new HalfLifeBound(3.15569259747E08));	// 10 years
		getJComboBoxMin().addItem(new HalfLifeBound(3.15569259747E11));	// 10000 years
		getJComboBoxMin().setMaximumRowCount(8);

		getJComboBoxMax().addItem(new HalfLifeBound(60.0));				// 1 minute
		getJComboBoxMax().addItem(new HalfLifeBound(3600.0));			// 1 hour
		getJComboBoxMax().addItem(new HalfLifeBound(86400.0));			// 1 day
		getJComboBoxMax().addItem(new HalfLifeBound(864000.0));			// 10 days
		getJComboBoxMax().addItem(new HalfLifeBound(8.64E06));			// 100 days
		getJComboBoxMax().addItem(new HalfLifeBound(3.15569259747E08));	// 10 years
		getJComboBoxMax().addItem(new HalfLifeBound(3.15569259747E11));	// 10000 years

		getJComboBoxMax().addItem(
				new HalfLifeBound(Double.POSITIVE_INFINITY)); // stable
		getJComboBoxMax().setMaximumRowCount(8);

	}

	/**
	 * @see CriteriaEditor#updateCriteria(SearchCriteria)
	 * @throws EditorException
	 *             If the time is not represented properly.
	 */
	public void updateCriteria(SearchCriteria searchCriteria) throws EditorException {

		// The criteria must be a DoubleCriteria; any other type fails this cast.
		DoubleCriteria crit = (DoubleCriteria) searchCriteria;

		// Parse the min and max.

		String strMin = getJComboBoxMin().getSelectedItem().toString().trim();
		String strMax = getJComboBoxMax().getSelectedItem().toString().trim();

		Double min = null;
		Double max = null;

		// Empty text leaves the criteria's min untouched rather than clearing it.
		if (strMin.length() > 0) { // If min is set.

			// Parse min (throw exception on error).
			min = parseHalfLife(strMin, getJComboBoxMin(), "half-life min");

			// A null result means "infinity", and it also leaves the criteria's min unchanged.
			if (min != null) {	// If min is valid.
				crit.setMin(min);
			}
		}

		if (strMax.length() > 0) {

			// Parse max string (throw exception on error).
			max = parseHalfLife(strMax, getJComboBoxMax(),
					"half-life max");

			if (max != null) { // If max is valid
				crit.setMax(max);
			} else { // Infinite max: no upper limit.
				crit.setMax(null);
			}
		}

		// If min and max are both valid, check consistency.
		if (min != null && max != null) {
			// Min and max are already stored before this check, so the criteria keeps them even
			// when this throws. An infinite max is null here, so it skips the check.
			if (min.doubleValue() > max.doubleValue()) {
				throw new EditorException(
						"Please enter a valid range for half-life (min <= max)",
						getJComboBoxMin());
			}
		}

		// If min is 0 and max was not set, set Min to null.
		if (min != null && min.doubleValue() == 0 && max == null) {
			crit.setMin(null);
		}
	}

	/**
	 * Return the JComboBoxMax property value.
	 * 
	 * @return javax.swing.JComboBox
	 */
	private javax.swing.JComboBox getJComboBoxMax() {
		if (ivjJComboBoxMax == null) {
			try {
				ivjJComboBoxMax = new javax.swing.JComboBox();
				ivjJComboBoxMax.setName("JComboBoxMax");
				ivjJComboBoxMax.setRenderer(new HalfLifeCellRenderer());
				// Editable so values such as "5 min" can be typed in addition to the fixed list.
				ivjJComboBoxMax.setEditable(true);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJComboBoxMax;
	}

	/**
	 * Return the JComboBoxMin property value.
	 * 
	 * @return javax.swing.JComboBox
	 */
	private javax.swing.JComboBox getJComboBoxMin() {
		if (ivjJComboBoxMin == null) {
			try {
				ivjJComboBoxMin = new javax.swing.JComboBox();
				ivjJComboBoxMin.setName("JComboBoxMin");
				ivjJComboBoxMin.setRenderer(new HalfLifeCellRenderer());
				ivjJComboBoxMin.setEditable(true);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJComboBoxMin;
	}

	/**
	 * Return the JLabelMax property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabelMax() {
		if (ivjJLabelMax == null) {
			try {
				ivjJLabelMax = new javax.swing.JLabel();
				ivjJLabelMax.setName("JLabelMax");
				ivjJLabelMax.setText("Max : ");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabelMax;
	}

	/**
	 * Return the JLabelMin property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabelMin() {
		if (ivjJLabelMin == null) {
			try {
				ivjJLabelMin = new javax.swing.JLabel();
				ivjJLabelMin.setName("JLabelMin");
				ivjJLabelMin.setText("Min : ");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabelMin;
	}

	public String getTitle() {
		return fieldTitle;
	}

	public void halfLifeCriteriaEditor_Title(String newTitle) {
		// Each title change replaces the whole border.
		setBorder(new TitledBorder(newTitle));
	}

	private void handleException(Throwable exception) {
		JanisErrorHandler.catchError(exception);
	}

	private void initConnections() throws Exception {
		addPropertyChangeListener(ivjEventHandler);
	}

	private void initialize() {
		try {
			setName("HalfLifeCriteriaEditor");
			setLayout(new java.awt.GridBagLayout());
			// main() sizes the frame from this size.
			setSize(184, 87);

			java.awt.GridBagConstraints constraintsJComboBoxMin = new java.awt.GridBagConstraints();
			constraintsJComboBoxMin.gridx = 1;
			constraintsJComboBoxMin.gridy = 0;
			constraintsJComboBoxMin.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraintsJComboBoxMin.weightx = 1.0;
			constraintsJComboBoxMin.insets = new java.awt.Insets(4, 4, 4, 4);
			add(getJComboBoxMin(), constraintsJComboBoxMin);

			java.awt.GridBagConstraints constraintsJLabelMin = new java.awt.GridBagConstraints();
			constraintsJLabelMin.gridx = 0;
			constraintsJLabelMin.gridy = 0;
			constraintsJLabelMin.anchor = java.awt.GridBagConstraints.EAST;
			constraintsJLabelMin.insets = new java.awt.Insets(4, 4, 4, 4);
			add(getJLabelMin(), constraintsJLabelMin);

			java.awt.GridBagConstraints constraintsJLabelMax = new java.awt.GridBagConstraints();
			constraintsJLabelMax.gridx = 0;
			constraintsJLabelMax.gridy = 1;
			constraintsJLabelMax.anchor = java.awt.GridBagConstraints.EAST;
			constraintsJLabelMax.insets = new java.awt.Insets(4, 4, 4, 4);
			add(getJLabelMax(), constraintsJLabelMax);

			java.awt.GridBagConstraints constraintsJComboBoxMax = new java.awt.GridBagConstraints();
			constraintsJComboBoxMax.gridx = 1;
			constraintsJComboBoxMax.gridy = 1;
			constraintsJComboBoxMax.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraintsJComboBoxMax.weightx = 1.0;
			constraintsJComboBoxMax.insets = new java.awt.Insets(4, 4, 4, 4);
			add(getJComboBoxMax(), constraintsJComboBoxMax);
			initConnections();
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}

		// Must run before reset(), because setSelectedIndex(0) on an empty combo throws. These two
		// calls are outside the try, so their failures propagate out of the constructor.
		fillFixedCombos();
		reset();

	}

	/**
	 * Shows this editor alone in a frame.
	 * 
	 * @param args
	 *            Unused.
	 */
	public static void main(String[] args) {
		try {
			JFrame frame = new javax.swing.JFrame();
			HalfLifeCriteriaEditor aHalfLifeCriteriaEditor = new HalfLifeCriteriaEditor();
			frame.setContentPane(aHalfLifeCriteriaEditor);
			frame.setSize(aHalfLifeCriteriaEditor.getSize());
			frame.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				};
			});
			java.awt.Insets insets = frame.getInsets();
			// Grows the frame by its decoration insets so the content area keeps the editor's
			// size.
			frame.setSize(frame.getWidth() + insets.left + insets.right,
					frame.getHeight() + insets.top + insets.bottom);
			frame.setVisible(true);
		} catch (Throwable exception) {
			System.err
					.println("Exception occurred in main() of javax.swing.JPanel");
			exception.printStackTrace(System.out);
		}
	}

	/**
	 * Parse a string to extract a value and a unit for a half-life boundary.
	 * 
	 * @param s
	 *            The string to parse.
	 * @param focusOnError
	 *            Where to give focus in case of error.
	 * @param variableName
	 *            The name of the variable to use when building the error
	 *            message.
	 * @return The half-life (in seconds) or null if infinity.
	 * @throws EditorException
	 *             If the string is invalid.
	 */
	private Double parseHalfLife(String s, JComponent focusOnError,
			String variableName) throws EditorException {

		Double value = null;
		Double coeff = null;

		int iToken = 0;
		// Splits on spaces only, so "10y" is a single token and is rejected as a number.
		StringTokenizer st = new StringTokenizer(s, " ");
		String token;

		while (st.hasMoreTokens()) {
			token = st.nextToken();

			switch (iToken) {
			case 0: // Deal with value.
				// Case-insensitive. Any tokens after "infinity" are ignored.
				if ("infinity".equalsIgnoreCase(token)) { // Special value
					return null;
				}
				try {
					value = new Double(token.trim());
				} catch (NumberFormatException e) {
					throw new EditorException("Please enter valid value for "
							+ variableName, focusOnError);
				}

				break;
			// Unit names are case-insensitive. "m" means minutes, not months.
			case 1: // Deal with unit.
				String unit = token.trim();
				if ("s".equalsIgnoreCase(unit) || "sec".equalsIgnoreCase(unit)
						|| "second".equalsIgnoreCase(unit)
						|| "seconds".equalsIgnoreCase(unit)) {
					coeff = new Double(1);
				} else if ("m".equalsIgnoreCase(unit)
						|| "min".equalsIgnoreCase(unit)
						|| "mins".equalsIgnoreCase(unit)
						|| "minute".equalsIgnoreCase(unit)
						|| "minutes".equalsIgnoreCase(unit)) {
					coeff = new Double(60);
				} else if ("h".equalsIgnoreCase(unit)
						|| "hr".equalsIgnoreCase(unit)
						|| "hrs".equalsIgnoreCase(unit)
						|| "hour".equalsIgnoreCase(unit)
						|| "hours".equalsIgnoreCase(unit)) {
					coeff = new Double(3600);
				} else if ("d".equalsIgnoreCase(unit)
						|| "dy".equalsIgnoreCase(unit)
						|| "dys".equalsIgnoreCase(unit)
						|| "day".equalsIgnoreCase(unit)
						|| "days".equalsIgnoreCase(unit)) {
					coeff = new Double(24 * 3600);
				} else if ("y".equalsIgnoreCase(unit)
						|| "yr".equalsIgnoreCase(unit)
						|| "yrs".equalsIgnoreCase(unit)
						|| "year".equalsIgnoreCase(unit)
						|| "years".equalsIgnoreCase(unit)) {
					// For example, "2 years" gives 6.31138519494E07 seconds.
					coeff = new Double(3.15569259747E07);
				} else {
					throw new EditorException(
							"Please enter valid unit for " + variableName,
							focusOnError);
				}

				break;
			// A third token is an error, so "1 h 30 m" is rejected.
			default:
				throw new EditorException("Please enter valid value for "
						+ variableName + "\nYou can specify time unit",
						focusOnError);
			}
			iToken++;
		}

		// Reached only when the string has no tokens at all.
		if (value == null) {
			throw new EditorException("Please enter valid value for "
					+ variableName + "\nYou can specify time unit",
					focusOnError);
		}

		if (coeff == null) {
			return value; // If coeff not set, assume seconds.
		}

		// For example, "2 h" gives 7200.0 and "1.5 d" gives 129600.0.
		return new Double(value.doubleValue() * coeff.doubleValue());
	}

	/**
	 * Reset this editor to initial state.
	 */
	public void reset() {
		getJComboBoxMin().setSelectedIndex(0);
		// The last Max item is the infinite bound.
		getJComboBoxMax().setSelectedIndex(getJComboBoxMax().getItemCount() - 1);
	}

	/**
	 * @see CriteriaEditor#setCriteria(SearchCriteria)
	 */
	public void setCriteria(SearchCriteria criteria) {

		if (criteria == null) {
			return;
		}

		// Other criteria types are logged and ignored.
		if (criteria instanceof DoubleCriteria) {
			setDoubleCriteria((DoubleCriteria) criteria);
		} else {
			logger.warn("Unexpected class : " + criteria.getClass());
		}

	}

	/**
	 * Fill the GUI with values from the Criteria.
	 * 
	 * @param criteria
	 */
	public void setDoubleCriteria(DoubleCriteria criteria) {

		if (criteria.getMin() != null)
			getJComboBoxMin().setSelectedItem(criteria.getMin().toString());
		if (criteria.getMax() != null)
			getJComboBoxMax().setSelectedItem(criteria.getMax().toString());

	}

	/**
	 * Set the enabled property value to true if criteria is enabled and false
	 * otherwise. See javax.swing.JComponent
	 * 
	 * @param newState
	 */
	public void setEnabledCriteriaEditor(boolean newState) {

		getJLabelMin().setEnabled(newState);
		getJComboBoxMin().setEnabled(newState);
		getJLabelMax().setEnabled(newState);
		getJComboBoxMax().setEnabled(newState);

	}

	/**
	 * Set the title shown in the border of this editor.
	 */
	public void setTitle(String title) {

		String oldValue = fieldTitle;
		fieldTitle = title;
		// Triggers IvjEventHandler, which updates the border. An equal non-null title fires no
		// event.
		firePropertyChange("title", oldValue, title);

	}
}
