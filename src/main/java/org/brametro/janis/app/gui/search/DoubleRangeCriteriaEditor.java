/*
 * Lets the user give a bound on one numeric variable, either as a min..max range or as a value
 * plus or minus an accuracy, and writes it into a DoubleCriteria as a minimum and maximum. The
 * mode field records which of the two rows is active. Focusing a row's text field or toggling a
 * radio button goes through setMode, which enables that row's labels and keeps the two radio
 * buttons opposite. The variableSymbol, variableUnit and title properties are copied into the row
 * labels and the border by pairs of property-change methods, each pair guarded by its own flag.
 * saveValues and initialValues store and restore the mode and the four fields under keys built
 * from a root the caller gives.
 */
package org.brametro.janis.app.gui.search;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.database.search.DoubleCriteria;
import org.brametro.janis.database.search.SearchCriteria;
import org.brametro.janis.ui.ScientificNotation;
import org.brametro.settings.Settings;

/**
 * A search form pushes a criteria in with setCriteria, reads edits back with updateCriteria,
 * clears the form with reset and enables or disables it; the mode decides which row each of these
 * reads or writes.
 */
public class DoubleRangeCriteriaEditor extends JPanel implements CriteriaEditor {
	
	private final static Logger logger = Logger.getLogger(DoubleRangeCriteriaEditor.class);
	
	// Current mode =  selects the min->max range OR the value+/- option
	private final static int MODE_RANGE = 1;
	/**
	 * These two constants are the only values setMode accepts; any other value, including a bad
	 * one restored from settings, makes it throw IllegalArgumentException.
	 */
	private final static int MODE_VALUE = 2;
	/**
	 * Holds 0 until initialize calls setMode(MODE_RANGE); setMode returns early when the new mode
	 * equals the old one, and starting from 0 makes sure that first call sets up the labels and
	 * the radio buttons.
	 */
	private int mode;

	/**
	 * Suffixes added to the root key passed to saveValues and initialValues; with the root "root",
	 * the mode is kept under "root.mode" and the minimum field under "root.min".
	 */
	private final static String KEY_MODE = ".mode";

	private final static String KEY_MIN = ".min";
	private final static String KEY_MAX = ".max";
	private final static String KEY_VALUE = ".value";
	private final static String KEY_DELTA = ".delta";
	
	/**
	 * One listener object serves every component; each callback compares the event source with the
	 * lazily created components and forwards to the matching connection method, so a single event
	 * can run more than one branch.
	 */
	class IvjEventHandler implements FocusListener, ItemListener, PropertyChangeListener {
		@Override
		public void focusGained(FocusEvent e) {
			// Focusing a field switches the editor to that field's row, so clicking into the
			// inactive row makes it active without using its radio button.
			if (e.getSource() == DoubleRangeCriteriaEditor.this.getJTextFieldMin())
				connEtoC3(e);
			if (e.getSource() == DoubleRangeCriteriaEditor.this.getJTextFieldMax())
				connEtoC4(e);
			if (e.getSource() == DoubleRangeCriteriaEditor.this.getJTextFieldValue())
				connEtoC5(e);
			if (e.getSource() == DoubleRangeCriteriaEditor.this.getJTextFieldAccuracy())
				connEtoC6(e);
		}

		/**
		 * Losing focus does nothing; the mode stays whatever the last focused field or radio
		 * button chose.
		 */
		@Override
		public void focusLost(FocusEvent e) {
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			// Both selection and deselection arrive here; the handlers turn a deselected range
			// button into value mode and a deselected value button into range mode.
			if (e.getSource() == DoubleRangeCriteriaEditor.this.getJRadioButtonModeRange())
				connEtoC1(e);
			if (e.getSource() == DoubleRangeCriteriaEditor.this.getJRadioButtonModeValue())
				connEtoC2(e);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// A variableSymbol change on the panel goes to both variable labels through pairs 1
			// and 2, and a variableUnit change goes to both unit labels through pairs 3 and 4; a
			// change to a label's own text goes the other way, into the property, which then
			// refreshes the sibling label.
			if (evt.getSource() == DoubleRangeCriteriaEditor.this && ("variableSymbol".equals(evt.getPropertyName())))
				connPtoP1SetTarget();
			if (evt.getSource() == DoubleRangeCriteriaEditor.this.getJLabelValueVariable() && ("text".equals(evt.getPropertyName())))
				connPtoP1SetSource();
			if (evt.getSource() == DoubleRangeCriteriaEditor.this && ("variableSymbol".equals(evt.getPropertyName())))
				connPtoP2SetTarget();
			if (evt.getSource() == DoubleRangeCriteriaEditor.this.getJLabelRangeVariable() && ("text".equals(evt.getPropertyName())))
				connPtoP2SetSource();
			if (evt.getSource() == DoubleRangeCriteriaEditor.this && ("variableUnit".equals(evt.getPropertyName())))
				connPtoP3SetTarget();
			if (evt.getSource() == DoubleRangeCriteriaEditor.this.getJLabelRangeUnit() && ("text".equals(evt.getPropertyName())))
				connPtoP3SetSource();
			if (evt.getSource() == DoubleRangeCriteriaEditor.this && ("variableUnit".equals(evt.getPropertyName())))
				connPtoP4SetTarget();
			if (evt.getSource() == DoubleRangeCriteriaEditor.this.getJLabelAccuracyUnit() && ("text".equals(evt.getPropertyName())))
				connPtoP4SetSource();
			// The title appears only as a titled border, which is rebuilt on each title change.
			if (evt.getSource() == DoubleRangeCriteriaEditor.this && ("title".equals(evt.getPropertyName())))
				connEtoC7();
		}
	}
	/**
	 * Registered on the components in initConnections; setMode takes it off the radio buttons for
	 * a moment while it changes their selection.
	 */
	IvjEventHandler ivjEventHandler = new IvjEventHandler();

	/**
	 * Construct the editor form
	 */
	public DoubleRangeCriteriaEditor() {
		// Layout, listener wiring and the initial range mode are all done here, so the panel is
		// ready to use once the constructor returns.
		initialize();
	}

	/**
	 * connEtoC1: (JRadioButtonModeRange.itemState.itemStateChanged(java.awt.event.ItemEvent) --> DoubleRangeCriteriaEditor.jRadioButtonModeRange_ItemStateChanged(Ljava.awt.event.ItemEvent;)V)
	 */
	private void connEtoC1(ItemEvent arg1) {
		try {
			// Any Throwable from the handler goes to handleException, so it does not reach the
			// Swing event dispatch code that called the listener.
			jRadioButtonModeRange_ItemStateChanged(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC2: (JRadioButtonModeValue.itemState.itemStateChanged(java.awt.event.ItemEvent) --> DoubleRangeCriteriaEditor.jRadioButtonModeValue_ItemStateChanged(Ljava.awt.event.ItemEvent;)V)
	 */
	private void connEtoC2(ItemEvent arg1) {
		try {
			jRadioButtonModeValue_ItemStateChanged(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC3: (JTextFieldMin.focus.focusGained(java.awt.event.FocusEvent) --> DoubleRangeCriteriaEditor.jTextFieldMin_FocusGained(Ljava.awt.event.FocusEvent;)V)
	 */
	private void connEtoC3(FocusEvent arg1) {
		try {
			jTextFieldMin_FocusGained(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC4: (JTextFieldMax.focus.focusGained(java.awt.event.FocusEvent) --> DoubleRangeCriteriaEditor.jTextFieldMax_FocusGained(Ljava.awt.event.FocusEvent;)V)
	 */
	private void connEtoC4(FocusEvent arg1) {
		try {
			jTextFieldMax_FocusGained(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC5: (JTextFieldValue.focus.focusGained(java.awt.event.FocusEvent) --> DoubleRangeCriteriaEditor.jTextFieldValue_FocusGained(Ljava.awt.event.FocusEvent;)V)
	 */
	private void connEtoC5(FocusEvent arg1) {
		try {
			jTextFieldValue_FocusGained(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC6: (JTextFieldAccuracy.focus.focusGained(java.awt.event.FocusEvent) --> DoubleRangeCriteriaEditor.jTextFieldAccuracy_FocusGained(Ljava.awt.event.FocusEvent;)V)
	 */
	private void connEtoC6(FocusEvent arg1) {
		try {
			jTextFieldAccuracy_FocusGained(arg1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC7: (DoubleRangeCriteriaEditor.border <--> DoubleRangeCriteriaEditor.title)
	 */
	private void connEtoC7() {
		try {
			// String.valueOf turns a null title into the text "null" instead of passing null to
			// the border.
			doubleRangeCriteriaEditor_Title(String.valueOf(getTitle()));
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connPtoP1SetSource: (DoubleRangeCriteriaEditor.variableSymbol <--> JLabelValueVariable.text)
	 */
	private void connPtoP1SetSource() {
		try {
			// The flag stops the echo. setVariableSymbol fires a change, and pair 1's target is
			// skipped because this flag is set, while pair 2's target updates the range label. The
			// range label's text event then reaches pair 2's source, which is skipped because pair
			// 2's flag is now set.
			if (!ivjConnPtoP1Aligning) {
				ivjConnPtoP1Aligning = true;
				setVariableSymbol(getJLabelValueVariable().getText());
				ivjConnPtoP1Aligning = false;
			}
		} catch (java.lang.Throwable ivjExc) {
			// Clearing the flag on failure means one exception does not leave this pair blocked
			// for the rest of the panel's life.
			ivjConnPtoP1Aligning = false;
			handleException(ivjExc);
		}
	}

	/**
	 * connPtoP1SetTarget: (DoubleRangeCriteriaEditor.variableSymbol <--> JLabelValueVariable.text)
	 */
	private void connPtoP1SetTarget() {
		// initConnections calls this at startup with the property's initial empty string, so the
		// label's "Var" placeholder becomes empty; after that it runs on each setVariableSymbol.
		try {
			if (!ivjConnPtoP1Aligning) {
				ivjConnPtoP1Aligning = true;
				getJLabelValueVariable().setText(getVariableSymbol());
				ivjConnPtoP1Aligning = false;
			}
		} catch (java.lang.Throwable ivjExc) {
			ivjConnPtoP1Aligning = false;
			handleException(ivjExc);
		}
	}

	/**
	 * connPtoP2SetSource: (JLabelRangeVariable.text <--> DoubleRangeCriteriaEditor.variableSymbol)
	 */
	private void connPtoP2SetSource() {
		try {
			if (!ivjConnPtoP2Aligning) {
				ivjConnPtoP2Aligning = true;
				// Same guard as pair 1: a symbol written from the range label also reaches the
				// value label through pair 1, and this pair's flag blocks the echo back to the
				// range label.
				setVariableSymbol(getJLabelRangeVariable().getText());
				ivjConnPtoP2Aligning = false;
			}
		} catch (java.lang.Throwable ivjExc) {
			ivjConnPtoP2Aligning = false;
			handleException(ivjExc);
		}
	}

	/**
	 * connPtoP2SetTarget: (JLabelRangeVariable.text <--> DoubleRangeCriteriaEditor.variableSymbol)
	 */
	private void connPtoP2SetTarget() {
		try {
			if (!ivjConnPtoP2Aligning) {
				ivjConnPtoP2Aligning = true;
				getJLabelRangeVariable().setText(getVariableSymbol());
				ivjConnPtoP2Aligning = false;
			}
		} catch (java.lang.Throwable ivjExc) {
			ivjConnPtoP2Aligning = false;
			handleException(ivjExc);
		}
	}

	/**
	 * connPtoP3SetSource: (JLabelRangeUnit.text <--> DoubleRangeCriteriaEditor.variableUnit)
	 */
	private void connPtoP3SetSource() {
		try {
			if (!ivjConnPtoP3Aligning) {
				ivjConnPtoP3Aligning = true;
				// The unit pairs work like the symbol pairs: new text in either unit label reaches
				// the other one through variableUnit.
				setVariableUnit(getJLabelRangeUnit().getText());
				ivjConnPtoP3Aligning = false;
			}
		} catch (java.lang.Throwable ivjExc) {
			ivjConnPtoP3Aligning = false;
			handleException(ivjExc);
		}
	}

	/**
	 * connPtoP3SetTarget: (JLabelRangeUnit.text <--> DoubleRangeCriteriaEditor.variableUnit)
	 */
	private void connPtoP3SetTarget() {
		try {
			if (!ivjConnPtoP3Aligning) {
				ivjConnPtoP3Aligning = true;
				getJLabelRangeUnit().setText(getVariableUnit());
				ivjConnPtoP3Aligning = false;
			}
		} catch (java.lang.Throwable ivjExc) {
			ivjConnPtoP3Aligning = false;
			handleException(ivjExc);
		}
	}

	/**
	 * connPtoP4SetSource: (JLabelAccuracyUnit.text <--> DoubleRangeCriteriaEditor.variableUnit)
	 */
	private void connPtoP4SetSource() {
		try {
			if (!ivjConnPtoP4Aligning) {
				ivjConnPtoP4Aligning = true;
				setVariableUnit(getJLabelAccuracyUnit().getText());
				ivjConnPtoP4Aligning = false;
			}
		} catch (java.lang.Throwable ivjExc) {
			ivjConnPtoP4Aligning = false;
			handleException(ivjExc);
		}
	}

	/**
	 * connPtoP4SetTarget: (JLabelAccuracyUnit.text <--> DoubleRangeCriteriaEditor.variableUnit)
	 */
	private void connPtoP4SetTarget() {
		try {
			if (!ivjConnPtoP4Aligning) {
				ivjConnPtoP4Aligning = true;
				getJLabelAccuracyUnit().setText(getVariableUnit());
				ivjConnPtoP4Aligning = false;
			}
		} catch (java.lang.Throwable ivjExc) {
			ivjConnPtoP4Aligning = false;
			handleException(ivjExc);
		}
	}

	/**
	 * Show the new title in a titled border.
	 */
	public void doubleRangeCriteriaEditor_Title(String newTitle) {
		// Each call replaces the whole border, so any border set before is discarded.
		setBorder(new TitledBorder(newTitle));
	}

	/**
	 * Show the new variable name in a titled border.
	 */
	public void doubleRangeCriteriaEditor_VariableName(String newVariableName) {
		// Same effect as doubleRangeCriteriaEditor_Title: the given text becomes the title of a
		// new border.
		setBorder(new TitledBorder(newVariableName));
	}
	
	/**
	 * Parse a double, throwing an exception with a nice message if anything goes wrong
	 * @param textField The component to read the value from.
	 * @param label The user-friendly label of the component (min, max, etc.)
	 */

	private Double parseDouble(JTextField textField, String label) throws EditorException {
		// Whitespace at either end is dropped, so a field holding only spaces counts as empty and
		// returns null, which updateCriteria stores as a null bound.
		String str = textField.getText().trim();
		if (str.length()<=0)
			return null;
		try {
			// Only a NumberFormatException becomes an EditorException; its message names the
			// symbol and the field, for example "Please enter valid value for E min" when the
			// symbol is E.
			return ScientificNotation.parseDouble(str);
		} catch (NumberFormatException ex) {
			throw new EditorException("Please enter valid value for " + getVariableSymbol() + " " + label
				,textField);
		}
	}
	
	@Override
	public void updateCriteria(SearchCriteria searchCriteria) throws EditorException {
		
		// The caller must pass a DoubleCriteria; any other type fails here with a
		// ClassCastException before anything is parsed.
		DoubleCriteria crit = (DoubleCriteria) searchCriteria;
		
		Double min, max, value, accuracy;
		
		// Only the active row is read; text left in the inactive row is ignored.
		switch (mode) {
			
			case MODE_RANGE:
				// First parse the value
				// Then check for null vs illegal number
				// Only when all values check OK, do we start overwriting the criteria
				min = parseDouble(getJTextFieldMin(),"min");
				// Both fields are parsed before the criteria is touched, so a bad max leaves the
				// old min and max unchanged. The order check that follows rejects min 3 with max 1
				// and points the error at the min field. Equal bounds pass, and so does any pair
				// where a side is empty.
				max = parseDouble(getJTextFieldMax(),"max");
				
				// Check min <= max
				if ((min!=null) && (max!=null) && (min.doubleValue()>max.doubleValue()))
					throw new EditorException("Please enter a valid range for " + getVariableSymbol() + " (min <= max)"
						,getJTextFieldMin());
					
				// Now overwrite the criteria
				crit.setMin(min);
				// A null bound is stored as null; for example min 2 with an empty max gives min 2
				// and max null.
				crit.setMax(max);
				break;
			
			case MODE_VALUE:
				// First parse the value
				// Then check for null vs illegal number
				// Only when all values check OK, do we start overwriting the criteria
				value = parseDouble(getJTextFieldValue(),"value");
				// As in range mode, a parse error here throws before any setter runs, leaving the
				// criteria as it was.
				accuracy = parseDouble(getJTextFieldAccuracy(),"accuracy");

				min = null;
				max = null;
				// -----------------------------------------------------------------
				// == Possible value combinations ==
				// -----------------------------------------------------------------
				// Value(Accuracy)  Min  Max
				// ------------------------------------------
				// null(null)		null null
				// null(x)			null null
				// v(null)			v    v
				// v(x where x<0)   null null   but throw exception
				// v(x)   		v-x  v+x
				if (value != null) {
					// Value 5 with accuracy 0.2 gives min 4.8 and max 5.2, subject to
					// floating-point rounding. An accuracy of 0 passes the a<0 test and gives min
					// = max = 5.
					if (accuracy != null) {
						// Parse to double into primitive doubles instead of
						// Doubles for easier number crunching
						double v = value.doubleValue();
						double a = accuracy.doubleValue();
						if (a<0)
							throw new EditorException("Please enter a valid accuracy for "
								+ getVariableSymbol() + " (>0)", getJTextFieldAccuracy());
						min = new Double(v - a);
						max = new Double(v + a);
					}
					else {
						// No need to check for accuracy<0, since the accuracy is not used
						min = value;
						// An empty accuracy gives an exact match: value 5 stores min 5 and max 5.
						max = value;
					}
				}
				
				// Now overwrite the criteria
				crit.setMin(min);
				crit.setMax(max);
				break;
			
			default:
				// setMode stores only MODE_RANGE or MODE_VALUE, so this branch is reached only
				// while mode still holds its initial 0.
				throw new RuntimeException("Unexpected mode : " + mode);
		}
	}
	
	/**
	 * Return the JLabelAccuracy property value.
	 * @return JLabel
	 */
	private JLabel getJLabelAccuracy() {
		// Each component getter builds its component on the first call and returns the same
		// instance after that; any failure during building is passed to handleException instead of
		// being thrown.
		if (ivjJLabelAccuracy == null) {
			try {
				ivjJLabelAccuracy = new JLabel();
				ivjJLabelAccuracy.setName("JLabelAccuracy");
				ivjJLabelAccuracy.setText("+ / -");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabelAccuracy;
	}

	/**
	 * Return the JLabelAccuracyUnit property value.
	 * @return JLabel
	 */
	private JLabel getJLabelAccuracyUnit() {
		if (ivjJLabelAccuracyUnit == null) {
			try {
				ivjJLabelAccuracyUnit = new JLabel();
				ivjJLabelAccuracyUnit.setName("JLabelAccuracyUnit");
				// "Unit" is only a placeholder; initConnections overwrites it with the current
				// variableUnit.
				ivjJLabelAccuracyUnit.setText("Unit");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabelAccuracyUnit;
	}

	/**
	 * Return the JLabelEqual property value.
	 * @return JLabel
	 */
	private JLabel getJLabelEqual() {
		if (ivjJLabelEqual == null) {
			try {
				ivjJLabelEqual = new JLabel();
				ivjJLabelEqual.setName("JLabelEqual");
				ivjJLabelEqual.setText("=");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabelEqual;
	}

	/**
	 * Return the JLabelLessOrEqualLeft property value.
	 * @return JLabel
	 */
	private JLabel getJLabelLessOrEqualLeft() {
		if (ivjJLabelLessOrEqualLeft == null) {
			try {
				ivjJLabelLessOrEqualLeft = new JLabel();
				ivjJLabelLessOrEqualLeft.setName("JLabelLessOrEqualLeft");
				// The two "<=" labels sit on either side of the variable label, so the range row
				// reads as min <= symbol <= max.
				ivjJLabelLessOrEqualLeft.setText("<=");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabelLessOrEqualLeft;
	}

	/**
	 * Return the JLabelLessOrEqulRight property value.
	 * @return JLabel
	 */
	private JLabel getJLabelLessOrEqulRight() {
		if (ivjJLabelLessOrEqulRight == null) {
			try {
				ivjJLabelLessOrEqulRight = new JLabel();
				ivjJLabelLessOrEqulRight.setName("JLabelLessOrEqulRight");
				ivjJLabelLessOrEqulRight.setText("<=");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabelLessOrEqulRight;
	}
	
	/**
	 * Return the JLabelRangeUnit property value.
	 * @return JLabel
	 */
	private JLabel getJLabelRangeUnit() {
		if (ivjJLabelRangeUnit == null) {
			try {
				ivjJLabelRangeUnit = new JLabel();
				ivjJLabelRangeUnit.setName("JLabelRangeUnit");
				ivjJLabelRangeUnit.setText("Unit");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabelRangeUnit;
	}

	/**
	 * Return the JLabelRangeVariable property value.
	 * @return JLabel
	 */
	private JLabel getJLabelRangeVariable() {
		if (ivjJLabelRangeVariable == null) {
			try {
				ivjJLabelRangeVariable = new JLabel();
				ivjJLabelRangeVariable.setName("JLabelRangeVariable");
				ivjJLabelRangeVariable.setText("Var");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabelRangeVariable;
	}

	/**
	 * Return the JLabelValueVariable property value.
	 * @return JLabel
	 */
	private JLabel getJLabelValueVariable() {
		if (ivjJLabelValueVariable == null) {
			try {
				ivjJLabelValueVariable = new JLabel();
				ivjJLabelValueVariable.setName("JLabelValueVariable");
				ivjJLabelValueVariable.setText("Var");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabelValueVariable;
	}

	/**
	 * Return the JPanelRange property value.
	 * @return JPanel
	 */
	private JPanel getJPanelRange() {
		if (ivjJPanelRange == null) {
			try {
				ivjJPanelRange = new JPanel();
				ivjJPanelRange.setName("JPanelRange");
				// Each GridBagLayout cell is chosen by gridx, not by the order of the add calls.
				ivjJPanelRange.setLayout(new GridBagLayout());

				GridBagConstraints constraintsJTextFieldMin = new GridBagConstraints();
				constraintsJTextFieldMin.gridx = 0;
				constraintsJTextFieldMin.gridy = 0;
				constraintsJTextFieldMin.fill = GridBagConstraints.HORIZONTAL;
				constraintsJTextFieldMin.weightx = 1.0;
				constraintsJTextFieldMin.insets = new Insets(0, 4, 1, 4);
				// getJPanelRange() is called inside its own building code; the field is already
				// set, so the call returns the panel being built instead of starting another one.
				getJPanelRange().add(getJTextFieldMin(), constraintsJTextFieldMin);

				GridBagConstraints constraintsJLabelLessOrEqualLeft = new GridBagConstraints();
				constraintsJLabelLessOrEqualLeft.gridx = 1;
				constraintsJLabelLessOrEqualLeft.gridy = 0;
				constraintsJLabelLessOrEqualLeft.insets = new Insets(0, 4, 1, 4);
				getJPanelRange().add(getJLabelLessOrEqualLeft(), constraintsJLabelLessOrEqualLeft);

				GridBagConstraints constraintsJTextFieldMax = new GridBagConstraints();
				// Left to right the range row holds min, "<=", symbol, "<=", max and unit; only
				// the two text fields have weightx, so they share any extra width.
				constraintsJTextFieldMax.gridx = 4;
				constraintsJTextFieldMax.gridy = 0;
				constraintsJTextFieldMax.fill = GridBagConstraints.HORIZONTAL;
				constraintsJTextFieldMax.weightx = 1.0;
				constraintsJTextFieldMax.insets = new Insets(0, 4, 1, 4);
				getJPanelRange().add(getJTextFieldMax(), constraintsJTextFieldMax);

				GridBagConstraints constraintsJLabelRangeUnit = new GridBagConstraints();
				constraintsJLabelRangeUnit.gridx = 5;
				constraintsJLabelRangeUnit.gridy = 0;
				constraintsJLabelRangeUnit.insets = new Insets(0, 4, 1, 4);
				getJPanelRange().add(getJLabelRangeUnit(), constraintsJLabelRangeUnit);

				GridBagConstraints constraintsJLabelRangeVariable = new GridBagConstraints();
				constraintsJLabelRangeVariable.gridx = 2;
				constraintsJLabelRangeVariable.gridy = 0;
				constraintsJLabelRangeVariable.insets = new Insets(0, 4, 1, 4);
				getJPanelRange().add(getJLabelRangeVariable(), constraintsJLabelRangeVariable);

				GridBagConstraints constraintsJLabelLessOrEqulRight = new GridBagConstraints();
				constraintsJLabelLessOrEqulRight.gridx = 3;
				constraintsJLabelLessOrEqulRight.gridy = 0;
				constraintsJLabelLessOrEqulRight.insets = new Insets(0, 4, 1, 4);
				getJPanelRange().add(getJLabelLessOrEqulRight(), constraintsJLabelLessOrEqulRight);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanelRange;
	}

	/**
	 * Return the JPanelValue property value.
	 * @return JPanel
	 */
	private JPanel getJPanelValue() {
		if (ivjJPanelValue == null) {
			try {
				ivjJPanelValue = new JPanel();
				ivjJPanelValue.setName("JPanelValue");
				ivjJPanelValue.setLayout(new GridBagLayout());

				GridBagConstraints constraintsJLabelEqual = new GridBagConstraints();
				// Left to right the value row holds symbol, "=", value, "+ / -", accuracy and
				// unit; the top inset of 1 matches the bottom inset of 1 on the range row.
				constraintsJLabelEqual.gridx = 1;
				constraintsJLabelEqual.gridy = 0;
				constraintsJLabelEqual.insets = new Insets(1, 4, 0, 4);
				getJPanelValue().add(getJLabelEqual(), constraintsJLabelEqual);

				GridBagConstraints constraintsJTextFieldValue = new GridBagConstraints();
				constraintsJTextFieldValue.gridx = 2;
				constraintsJTextFieldValue.gridy = 0;
				constraintsJTextFieldValue.fill = GridBagConstraints.HORIZONTAL;
				constraintsJTextFieldValue.weightx = 1.0;
				constraintsJTextFieldValue.insets = new Insets(1, 4, 0, 4);
				getJPanelValue().add(getJTextFieldValue(), constraintsJTextFieldValue);

				GridBagConstraints constraintsJLabelAccuracy = new GridBagConstraints();
				constraintsJLabelAccuracy.gridx = 3;
				constraintsJLabelAccuracy.gridy = 0;
				constraintsJLabelAccuracy.insets = new Insets(1, 4, 0, 4);
				getJPanelValue().add(getJLabelAccuracy(), constraintsJLabelAccuracy);

				GridBagConstraints constraintsJTextFieldAccuracy = new GridBagConstraints();
				constraintsJTextFieldAccuracy.gridx = 4;
				constraintsJTextFieldAccuracy.gridy = 0;
				constraintsJTextFieldAccuracy.fill = GridBagConstraints.HORIZONTAL;
				constraintsJTextFieldAccuracy.weightx = 1.0;
				constraintsJTextFieldAccuracy.insets = new Insets(1, 4, 0, 4);
				getJPanelValue().add(getJTextFieldAccuracy(), constraintsJTextFieldAccuracy);

				GridBagConstraints constraintsJLabelAccuracyUnit = new GridBagConstraints();
				constraintsJLabelAccuracyUnit.gridx = 5;
				constraintsJLabelAccuracyUnit.gridy = 0;
				constraintsJLabelAccuracyUnit.insets = new Insets(1, 4, 0, 4);
				getJPanelValue().add(getJLabelAccuracyUnit(), constraintsJLabelAccuracyUnit);

				GridBagConstraints constraintsJLabelValueVariable = new GridBagConstraints();
				constraintsJLabelValueVariable.gridx = 0;
				constraintsJLabelValueVariable.gridy = 0;
				constraintsJLabelValueVariable.insets = new Insets(1, 4, 0, 4);
				getJPanelValue().add(getJLabelValueVariable(), constraintsJLabelValueVariable);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanelValue;
	}

	/**
	 * Return the JRadioButtonModeRange property value.
	 * @return JRadioButton
	 */
	private JRadioButton getJRadioButtonModeRange() {
		// The two radio buttons are not in a ButtonGroup; setMode keeps exactly one of them
		// selected by setting both on each switch.
		if (ivjJRadioButtonModeRange == null) {
			try {
				ivjJRadioButtonModeRange = new JRadioButton();
				ivjJRadioButtonModeRange.setName("JRadioButtonModeRange");
				ivjJRadioButtonModeRange.setText("range :");
				ivjJRadioButtonModeRange.setHorizontalAlignment(SwingConstants.LEFT);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJRadioButtonModeRange;
	}

	/**
	 * Return the JRadioButtonModeValue property value.
	 * @return JRadioButton
	 */
	private JRadioButton getJRadioButtonModeValue() {
		if (ivjJRadioButtonModeValue == null) {
			try {
				ivjJRadioButtonModeValue = new JRadioButton();
				ivjJRadioButtonModeValue.setName("JRadioButtonModeValue");
				ivjJRadioButtonModeValue.setText("value :");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJRadioButtonModeValue;
	}

	/**
	 * Return the JTextFieldAccuracy property value.
	 * @return JTextField
	 */
	private JTextField getJTextFieldAccuracy() {
		if (ivjJTextFieldAccuracy == null) {
			try {
				ivjJTextFieldAccuracy = new JTextField();
				ivjJTextFieldAccuracy.setName("JTextFieldAccuracy");
				// Eight columns sets only the preferred width; with weightx 1.0 the field can
				// still grow.
				ivjJTextFieldAccuracy.setColumns(8);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJTextFieldAccuracy;
	}

	/**
	 * Return the JTextFieldMax property value.
	 * @return JTextField
	 */
	private JTextField getJTextFieldMax() {
		if (ivjJTextFieldMax == null) {
			try {
				ivjJTextFieldMax = new JTextField();
				ivjJTextFieldMax.setName("JTextFieldMax");
				ivjJTextFieldMax.setColumns(8);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJTextFieldMax;
	}

	/**
	 * Return the JTextFieldMin property value.
	 * @return JTextField
	 */
	private JTextField getJTextFieldMin() {
		if (ivjJTextFieldMin == null) {
			try {
				ivjJTextFieldMin = new JTextField();
				ivjJTextFieldMin.setName("JTextFieldMin");
				ivjJTextFieldMin.setColumns(8);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJTextFieldMin;
	}

	/**
	 * Return the JTextFieldValue property value.
	 * @return JTextField
	 */
	private JTextField getJTextFieldValue() {
		if (ivjJTextFieldValue == null) {
			try {
				ivjJTextFieldValue = new JTextField();
				ivjJTextFieldValue.setName("JTextFieldValue");
				ivjJTextFieldValue.setColumns(8);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJTextFieldValue;
	}

	/**
	 * Gets the title property (java.lang.String) value.
	 * @return The title property value.
	 */
	public String getTitle() {
		return fieldTitle;
	}

	/**
	 * Gets the variableSymbol property (java.lang.String) value.
	 * @return The variableSymbol property value.
	 */
	public String getVariableSymbol() {
		return fieldVariableSymbol;
	}

	/**
	 * Gets the variableUnit property (java.lang.String) value.
	 * @return The variableUnit property value.
	 */
	public String getVariableUnit() {
		return fieldVariableUnit;
	}

	/**
	 * Called whenever the part throws an exception.
	 * @param exception java.lang.Throwable
	 */
	private void handleException(Throwable exception) {
		// Every Throwable caught by the panel's try blocks ends up here and is passed to
		// JanisErrorHandler; none is thrown again.
		JanisErrorHandler.catchError(exception);
	}

	/**
	 * Initializes connections
	 */
	private void initConnections() throws Exception {
		// Listeners are attached only once every component exists, so none fires during layout.
		getJRadioButtonModeRange().addItemListener(ivjEventHandler);
		getJRadioButtonModeValue().addItemListener(ivjEventHandler);
		getJTextFieldMin().addFocusListener(ivjEventHandler);
		getJTextFieldMax().addFocusListener(ivjEventHandler);
		getJTextFieldValue().addFocusListener(ivjEventHandler);
		getJTextFieldAccuracy().addFocusListener(ivjEventHandler);
		this.addPropertyChangeListener(ivjEventHandler);
		getJLabelValueVariable().addPropertyChangeListener(ivjEventHandler);
		getJLabelRangeVariable().addPropertyChangeListener(ivjEventHandler);
		getJLabelRangeUnit().addPropertyChangeListener(ivjEventHandler);
		getJLabelAccuracyUnit().addPropertyChangeListener(ivjEventHandler);
		// Copies the initial symbol and unit, both empty strings, into the four labels, replacing
		// the "Var" and "Unit" placeholders.
		connPtoP1SetTarget();
		connPtoP2SetTarget();
		connPtoP3SetTarget();
		connPtoP4SetTarget();
	}

	/**
	 * Initializes the GUI form
	 */
	private void initialize() {
		try {
			this.setName("DoubleEditor");
			this.setLayout(new GridBagLayout());
			// The starting size of 292 by 47 is what main uses to size its frame.
			this.setSize(292, 47);

			GridBagConstraints constraintsJRadioButtonModeRange = new GridBagConstraints();
			constraintsJRadioButtonModeRange.gridx = 0;
			constraintsJRadioButtonModeRange.gridy = 0;
			constraintsJRadioButtonModeRange.insets = new Insets(0, 4, 0, 0);
			add(getJRadioButtonModeRange(), constraintsJRadioButtonModeRange);

			GridBagConstraints constraintsJRadioButtonModeValue = new GridBagConstraints();
			constraintsJRadioButtonModeValue.gridx = 0;
			constraintsJRadioButtonModeValue.gridy = 1;
			constraintsJRadioButtonModeValue.insets = new Insets(0, 4, 0, 0);
			add(getJRadioButtonModeValue(), constraintsJRadioButtonModeValue);

			GridBagConstraints constraintsJPanelRange = new GridBagConstraints();
			constraintsJPanelRange.gridx = 1;
			constraintsJPanelRange.gridy = 0;
			constraintsJPanelRange.fill = GridBagConstraints.HORIZONTAL;
			constraintsJPanelRange.weightx = 1.0;
			constraintsJPanelRange.weighty = 1.0;
			add(getJPanelRange(), constraintsJPanelRange);

			GridBagConstraints constraintsJPanelValue = new GridBagConstraints();
			constraintsJPanelValue.gridx = 1;
			constraintsJPanelValue.gridy = 1;
			constraintsJPanelValue.fill = GridBagConstraints.HORIZONTAL;
			constraintsJPanelValue.weightx = 1.0;
			constraintsJPanelValue.weighty = 1.0;
			add(getJPanelValue(), constraintsJPanelValue);
			// Wiring runs inside the try, so a failure is reported and the code below still sets
			// range mode.
			initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}

		// Initialise to mode Range
		setMode(MODE_RANGE);

	}

	public void initialValues(String keyRoot) {

		// Meant to be called after construction with the same root that saveValues used.
		Settings s = JanisSettings.getInstance();

		// The mode is restored before the fields and only if it was stored, so a new root keeps
		// range mode; a stored value other than 1 or 2 makes setMode throw.
		if (s.hasValue(keyRoot + KEY_MODE))
			setMode(s.getInt(keyRoot + KEY_MODE));

		// Setting text fires no focus or item events, so restoring the fields leaves the mode as
		// restored above.
		s.restoreJTextField(keyRoot + KEY_MIN, getJTextFieldMin());
		s.restoreJTextField(keyRoot + KEY_MAX, getJTextFieldMax());
		s.restoreJTextField(keyRoot + KEY_VALUE, getJTextFieldValue());
		s.restoreJTextField(keyRoot + KEY_DELTA, getJTextFieldAccuracy());
	}

	public void jRadioButtonModeRange_ItemStateChanged(ItemEvent itemEvent) {
		
		// Deselecting the range button, as when the user clicks it while it is selected, switches
		// to value mode, so either button acts as a toggle between the two rows.
		if (itemEvent.getStateChange() == ItemEvent.SELECTED)
			setMode(MODE_RANGE);
		else
			setMode(MODE_VALUE);
			
		return;
	}

	public void jRadioButtonModeValue_ItemStateChanged(ItemEvent itemEvent) {

		if (itemEvent.getStateChange() == ItemEvent.SELECTED)
			setMode(MODE_VALUE);
		else
			setMode(MODE_RANGE);
		return;
	}

	public void jTextFieldAccuracy_FocusGained(FocusEvent focusEvent) {

		setMode(MODE_VALUE);
	}

	public void jTextFieldMax_FocusGained(FocusEvent focusEvent) {

		setMode(MODE_RANGE);
	}

	public void jTextFieldMin_FocusGained(FocusEvent focusEvent) {

		setMode(MODE_RANGE);
	}

	public void jTextFieldValue_FocusGained(FocusEvent focusEvent) {

		setMode(MODE_VALUE);
	}

	/**
	 * Starts the application.
	 * @param args an array of command-line arguments
	 */
	public static void main(java.lang.String[] args) {
		// Shows the editor alone in a frame with symbol E and unit eV; closing the window ends the
		// JVM.
		try {
			/* Create the frame */
			JFrame frame = new JFrame();
			DoubleRangeCriteriaEditor aDoubleEditor;
			aDoubleEditor = new DoubleRangeCriteriaEditor();
			aDoubleEditor.setVariableSymbol("E");
			aDoubleEditor.setVariableUnit("eV");
			frame.setContentPane(aDoubleEditor);
			frame.setSize(aDoubleEditor.getSize());
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			});
			Insets insets = frame.getInsets();

			// The frame is enlarged by its insets so the content area keeps the panel's size.
			frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom);
			frame.setVisible(true);
		} catch (Throwable exception) {
			System.err.println("Exception occurred in main() of javax.swing.JPanel");
			exception.printStackTrace(System.out);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.brametro.janis.app.gui.search.CriteriaEditor#reset()
	 */
	@Override
	public void reset() {
		// Clears all four fields; the mode and the label texts stay as they are.
		getJTextFieldValue().setText("");
		getJTextFieldAccuracy().setText("");
		getJTextFieldMin().setText("");
		getJTextFieldMax().setText("");
	}
	
	public void saveValues(String keyRoot) {
		
		Settings s = JanisSettings.getInstance();

		// The mode is stored as 1 or 2, which initialValues passes back to setMode.
		s.setInt(keyRoot + KEY_MODE, mode);

		s.storeJTextField(keyRoot + KEY_MIN, getJTextFieldMin());
		s.storeJTextField(keyRoot + KEY_MAX, getJTextFieldMax());
		s.storeJTextField(keyRoot + KEY_VALUE, getJTextFieldValue());
		s.storeJTextField(keyRoot + KEY_DELTA, getJTextFieldAccuracy());
	}
	
	@Override
	public void setCriteria(SearchCriteria criteria) {
		
		// A null criteria is ignored, and a criteria of any other type is only logged, so in both
		// cases the editor keeps its current text.
		if (criteria == null)
			return;
		else if (criteria instanceof DoubleCriteria)
			setDoubleCriteria((DoubleCriteria)criteria);
		else
			logger.warn("Unexpected class : " + criteria);
		
	}
	
	/**
	 * Fill the editor components from a given double
	 * criteria.
	 */

	public void setDoubleCriteria(DoubleCriteria criteria) {
		// Only the active row is filled, so the mode has to be set, for example by initialValues,
		// before this is called.
		switch (mode) {
			
			case MODE_RANGE:
				
				// A null bound leaves the field's existing text as it was instead of clearing it.
				if (criteria.getMin()!=null)
					getJTextFieldMin().setText(criteria.getMin().toString());
				if (criteria.getMax()!=null)
					getJTextFieldMax().setText(criteria.getMax().toString());
				
				break;
				
			case MODE_VALUE:
				
				// This reverses the value mode of updateCriteria: min 4.8 and max 5.2 give value
				// 5.0 and an accuracy of about 0.2, written with Double.toString. If either bound
				// is null, both fields keep their old text.
				if ((criteria.getMin()!=null) && (criteria.getMax()!=null)) {
					double value = (criteria.getMin() + criteria.getMax()) / 2;
					double delta =  (criteria.getMax() - criteria.getMin()) / 2;
					getJTextFieldValue().setText(Double.toString(value));
					getJTextFieldAccuracy().setText(Double.toString(delta));
				}
				break;
			
			default:
				throw new RuntimeException("Unexpected mode : " + mode);
		}
	}
	
	/**
	 * Enable or disable the editor, taking the current mode into account.
	 */
	public void setEnabledCriteriaEditor(boolean newState) {

		// Disabling ignores the mode; enabling turns on the labels of the active row only.
		if (!newState) {
			// Call both mode-settings so that all sub-components are
			// disabled.
			setEnabledRange(false);
			setEnabledValue(false);
		} else {
			// newState is true, so enable according to mode
			switch (mode) {
				case MODE_RANGE:
					setEnabledValue(false);
					setEnabledRange(true);
					break;
				case MODE_VALUE:
					setEnabledValue(true);
					setEnabledRange(false);
					break;
				default:
					throw new IllegalStateException("Unexpected mode : " + mode);
			}
		}

		// The radio buttons and all text fields follow newState
		getJRadioButtonModeRange().setEnabled(newState);
		// Text fields in the inactive row stay enabled so that focusing one can still switch the
		// mode; only the row labels show which row is active.
		getJRadioButtonModeValue().setEnabled(newState);
		getJTextFieldAccuracy().setEnabled(newState);
		getJTextFieldMax().setEnabled(newState);
		getJTextFieldMin().setEnabled(newState);
		getJTextFieldValue().setEnabled(newState);
	}
	
	/**
	 * Only labels are touched here; the text fields and radio buttons are handled by
	 * setEnabledCriteriaEditor.
	 */
	private void setEnabledRange(boolean newState) {
		getJLabelRangeVariable().setEnabled(newState);
		getJLabelLessOrEqualLeft().setEnabled(newState);
		getJLabelLessOrEqulRight().setEnabled(newState);
		getJLabelRangeUnit().setEnabled(newState);
	}

	private void setEnabledValue(boolean newState) {
		getJLabelValueVariable().setEnabled(newState);
		getJLabelEqual().setEnabled(newState);
		getJLabelAccuracy().setEnabled(newState);
		getJLabelAccuracyUnit().setEnabled(newState);
	}

	/**
	 * Sets the mode property (int) value.
	 * @param newMode The new value for the property.
	 */
	private void setMode(int newMode) {
		
		// No change ?
		if (newMode==mode)
			return;
		
		// Removing the item listeners stops the setSelected calls below from firing
		// itemStateChanged, which would call setMode again while mode still holds the old value.
		getJRadioButtonModeRange().removeItemListener(ivjEventHandler);
		getJRadioButtonModeValue().removeItemListener(ivjEventHandler);
		
		switch (newMode) {
		
			case MODE_RANGE:
				setEnabledValue(false);
				setEnabledRange(true);
				getJRadioButtonModeValue().setSelected(false);
				getJRadioButtonModeRange().setSelected(true);
				break;
				
			case MODE_VALUE:
				setEnabledValue(true);
				setEnabledRange(false);
				getJRadioButtonModeValue().setSelected(true);
				getJRadioButtonModeRange().setSelected(false);
				break;
				
			default:
				throw new IllegalArgumentException("setMode(" + newMode + ")");
		}
		
		getJRadioButtonModeRange().addItemListener(ivjEventHandler);
		getJRadioButtonModeValue().addItemListener(ivjEventHandler);
		
		// The mode is stored only after the components are updated; an unknown newMode throws
		// before this point, leaving mode unchanged.
		mode = newMode;
	}
	
	
	/**
	 * Sets the title property (java.lang.String) value.
	 * @param title The new value for the property.
	 * @see #getTitle
	 */
	public void setTitle(String title) {
		String oldValue = fieldTitle;
		fieldTitle = title;
		// firePropertyChange sends nothing when old and new are equal non-null values, so setting
		// the same title twice rebuilds the border only once, and no titled border appears until a
		// title different from the initial empty one is set.
		firePropertyChange("title", oldValue, title);
	}
	
	/**
	 * Sets the variableSymbol property (java.lang.String) value.
	 * @param variableSymbol The new value for the property.
	 * @see #getVariableSymbol
	 */
	public void setVariableSymbol(String variableSymbol) {
		String oldValue = fieldVariableSymbol;
		fieldVariableSymbol = variableSymbol;
		// The panel's own listener picks up this event and copies the symbol into both variable
		// labels.
		firePropertyChange("variableSymbol", oldValue, variableSymbol);
	}
	
	/**
	 * Sets the variableUnit property (java.lang.String) value.
	 * @param variableUnit The new value for the property.
	 * @see #getVariableUnit
	 */
	public void setVariableUnit(String variableUnit) {
		String oldValue = fieldVariableUnit;
		fieldVariableUnit = variableUnit;
		// The panel's own listener picks up this event and copies the unit into both unit labels.
		firePropertyChange("variableUnit", oldValue, variableUnit);
	}
	private JLabel ivjJLabelAccuracy = null;
	private JLabel ivjJLabelAccuracyUnit = null;
	private JLabel ivjJLabelEqual = null;
	private JLabel ivjJLabelRangeUnit = null;

	private JPanel ivjJPanelRange = null;
	private JPanel ivjJPanelValue = null;
	private JRadioButton ivjJRadioButtonModeRange = null;
	private JRadioButton ivjJRadioButtonModeValue = null;
	private JTextField ivjJTextFieldAccuracy = null;
	private JTextField ivjJTextFieldMax = null;
	private JTextField ivjJTextFieldMin = null;
	private JTextField ivjJTextFieldValue = null;

	private JLabel ivjJLabelValueVariable = null;
	/**
	 * Re-entry guard for the pair linking variableSymbol and the value-row variable label; the
	 * flags for pairs 2, 3 and 4 guard their pairs the same way.
	 */
	private boolean ivjConnPtoP1Aligning = false;

	/**
	 * Holds value of property variableSymbol.
	 */
	private String fieldVariableSymbol = "";

	/**
	 * Holds value of property variableUnit.
	 */
	private String fieldVariableUnit = "";
	private boolean ivjConnPtoP2Aligning = false;

	private boolean ivjConnPtoP3Aligning = false;

	private boolean ivjConnPtoP4Aligning = false;
	private JLabel ivjJLabelLessOrEqualLeft = null;

	private JLabel ivjJLabelLessOrEqulRight = null;
	private JLabel ivjJLabelRangeVariable = null;
	/**
	 * Holds value of property title.
	 */
	private String fieldTitle = "";
}
