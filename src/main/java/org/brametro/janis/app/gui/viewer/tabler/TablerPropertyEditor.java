/*
 * Edits the settings of a Tabler viewer in a Swing panel: where the first-column x values come
 * from (data, a lin or log sampler, custom values), the x range and the x-axis variable. setViewer
 * attaches the editor to a tabler's state as a listener and copies that state into the controls;
 * user actions flow through EventHandler into updateTabler, which reads every control, validates
 * the input and writes it back to the state. Two flags keep the directions apart:
 * swingEventsEnabled makes handlers ignore changes made while setViewer fills the controls, and
 * tablerEventsEnabled stops updateTabler from re-entering and stops parameter events from
 * reloading the controls mid-write. The custom x values live in a working set between the values
 * dialog and the state. Controls are built lazily by getters, laid out once in a four-column grid
 * by getJPanelTop.
 */
package org.brametro.janis.app.gui.viewer.tabler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.viewer.Viewer;
import org.brametro.janis.app.gui.viewer.ViewerPropertyEditor;
import org.brametro.janis.app.gui.viewer.common.ValuesDialog;
import org.brametro.janis.app.gui.viewer.common.XAxisChooser;
import org.brametro.janis.app.gui.viewer.common.XAxisEvent;
import org.brametro.janis.app.gui.viewer.common.XAxisListener;
import org.brametro.janis.data.Variable;
import org.brametro.janis.ui.UserInputException;
import org.brametro.janis.ui.ValueRangeUI;
import org.brametro.janis.ui.viewer.tabler.TablerEvent;
import org.brametro.janis.ui.viewer.tabler.TablerListener;
import org.brametro.janis.ui.viewer.tabler.TablerState;
import org.brametro.janis.ui.viewer.tabler.TablerUI;
import org.brametro.janis.view.table.LinSampler;
import org.brametro.janis.view.table.LogSampler;
import org.brametro.janis.view.table.NullSampler;
import org.brametro.janis.view.table.Sampler;
import org.brametro.janis.view.table.TableType;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.JComponentTestBench;

//--------------------------------------------------------------------------------

public class TablerPropertyEditor extends ViewerPropertyEditor implements TablerListener, XAxisListener {
	// --------------------------------------------------------------------
	// constants
	// --------------------------------------------------------------------
	private static final Logger logger = Logger.getLogger (TablerPropertyEditor.class);

	// --------------------------------------------------------------------
	// GUI objects
	// --------------------------------------------------------------------

	private JPanel jPanelTop = null;
	private JButton jButtonConfigDialog = null; // more dialog button
	private JLabel jLabelXValues = null; // Header label for x values choice
	private JCheckBox jCheckBoxXValuesData = null; // checkbox use x values from data
	private JCheckBox jCheckBoxXValuesSampler = null; // checkbox use sampled x values
	private JLabel jLabelSamplerLinStep = null; // lin sampler step label
	private JLabel jLabelSamplerLogStep = null; // log sampler step label
	private JTextField jTextFieldSamplerLinStep = null; // lin sampler step field
	private JTextField jTextFieldSamplerLogStep = null; // log sampler step field
	/**
	 * Holds the lin and log radio buttons so only one can be selected; the log button starts
	 * selected.
	 */
	private ButtonGroup buttonGroupSampler = null; // group field
	private JCheckBox jCheckBoxSamplerLogEquidistant = null; // log equidistant field
	private JRadioButton jRadioButtonSamplerLin = null;
	private JRadioButton jRadioButtonSamplerLog = null;
	private JPanel jPanelXValuesCustom = null; // panel for custom x values and its edit button
	private JCheckBox jCheckBoxXValuesCustom = null; // checkbox use custom x values
	private JButton jButtonEditXValuesCustom = null; // button to edit custom x values
	/**
	 * Both the min and max buttons lead to onJButtonAutoRange; they are drawn without a border and
	 * never take focus.
	 */
	private JButton jButtonXMax = null;
	private JButton jButtonXMin = null;
	private JTextField jTextFieldXMax = null; // field allow user to set xmax range
	private JTextField jTextFieldXMin = null; // field to allow user to set xmin range
	private XAxisChooser xAxisChooser = null; // 1st tabler column chooser
	/**
	 * Created on first use by getTablerSettingsDialog and reused afterwards; stays null if
	 * creation threw.
	 */
	private TablerConfigDialog tablerSettingsDialog = null;

	/**
	 * False while setViewer copies tabler state into the controls; handlers that check it return
	 * early, so filling the controls is not taken as user input.
	 */
	private boolean swingEventsEnabled = true;
	/**
	 * False while updateTabler writes into the tabler state; onTablerEvent then skips reloading
	 * the controls, and a nested updateTabler returns at once.
	 */
	private boolean tablerEventsEnabled = true;

	/**
	 * Handles all the GUI events for this property sheet.
	 */
	private class EventHandler implements ActionListener {
		@Override
		public void actionPerformed (ActionEvent e) {
			// Dispatches on the identity of the event source; each getter returns its one lazily
			// built instance, so a source matches a single branch. Several sources only push the
			// controls into the tabler through updateTabler, while the others go to dedicated
			// handlers, some of which first check swingEventsEnabled.
			if (e.getSource () == TablerPropertyEditor.this.getJButtonConfigDialog ())
				onJButtonConfigDialog ();
			if (e.getSource () == TablerPropertyEditor.this.getJCheckBoxXValuesData ())
				updateTabler ();
			if (e.getSource () == TablerPropertyEditor.this.getJCheckBoxXValuesSampler ())
				onJCheckBoxXValuesSampler ();
			if (e.getSource () == TablerPropertyEditor.this.getJTextFieldSamplerLinStep ())
				updateTabler ();
			if (e.getSource () == TablerPropertyEditor.this.getJTextFieldSamplerLogStep ())
				updateTabler ();
			if (e.getSource () == TablerPropertyEditor.this.getJCheckBoxSamplerLogEquidistant ())
				updateTabler ();
			if (e.getSource () == TablerPropertyEditor.this.getJCheckBoxXValuesCustom ())
				onJCheckBoxXValuesCustom ();
			if (e.getSource () == TablerPropertyEditor.this.getJButtonEditXValuesCustom ())
				onJButtonEditXValuesCustom ();
			if (e.getSource () == TablerPropertyEditor.this.getJTextFieldXMin ())
				updateTabler ();
			if (e.getSource () == TablerPropertyEditor.this.getJTextFieldXMax ())
				updateTabler ();
			// Switching between lin and log re-gates the step fields, labels and equidistant box
			// before pushing, so only the chosen sampler's inputs stay enabled.
			if (e.getSource () == TablerPropertyEditor.this.getJRadioButtonSamplerLin ()) {
				enableSamplerControls (true);
				updateTabler ();
			}
			if (e.getSource () == TablerPropertyEditor.this.getJRadioButtonSamplerLog ()) {
				enableSamplerControls (true);
				updateTabler ();
			}
			// The min and max buttons share one handler.
			if (e.getSource () == TablerPropertyEditor.this.getJButtonXMin ())
				onJButtonAutoRange ();
			if (e.getSource () == TablerPropertyEditor.this.getJButtonXMax ())
				onJButtonAutoRange ();
		}
	}

	/**
	 * One listener instance, registered on each button, checkbox and text field of this editor.
	 */
	private final EventHandler eventHandler = new EventHandler ();
	/**
	 * Viewer being edited; set by setViewer and read by the handlers. It is null until setViewer
	 * is first called.
	 */
	private Tabler tabler;
	/**
	 * Working copy of the custom x values, kept sorted by the TreeSet's natural ordering with
	 * duplicates dropped; replaced by setViewer and by the values dialog, and handed to the tabler
	 * by updateTabler only when the custom checkbox is checked.
	 */
	private SortedSet<Value> editedCustomXValues = new TreeSet<> ();

	// --------------------------------------------------------------------
	// constructor
	// --------------------------------------------------------------------
	/**
	 * This method initializes this
	 */
	public TablerPropertyEditor () {
		super ();
		// initialize builds the controls through the lazy getters, so they exist before setViewer
		// is called.
		initialize ();
	}

	// --------------------------------------------------------------------
	public static void main (String[] args) {
		try {
			// Standalone launch: the editor is shown on a test bench under the system look and
			// feel with no viewer attached; any failure is printed to standard output.
			UIManager.setLookAndFeel (UIManager.getSystemLookAndFeelClassName ());

			JComponentTestBench bench = new JComponentTestBench (new TablerPropertyEditor ());
			bench.go ();
		}
		catch (Throwable exception) {
			exception.printStackTrace (System.out);
		}
	}

	@Override
	public void setViewer (Viewer viewer) {
		// 1st time, we connect to viewer
		if (viewer != tabler) {
			// The listener is moved only when a different viewer arrives: the old tabler's state
			// stops notifying this editor and the new one starts, so repeated calls with the same
			// viewer just refresh the controls. The cast fails with ClassCastException for a
			// viewer that is not a Tabler.
			if (tabler != null)
				tabler.getState ().removeTablerListener (this);
			tabler = (Tabler) viewer;
			tabler.getState ().addTablerListener (this);
		}

		// then we set the controls accordingly
		TablerState state = tabler.getState ();
		TableType tableType = state.getTableType ();
		// if there are no input data, we disable all controls
		swingEventsEnabled = false;
		// With no table type there is nothing to edit: the controls are disabled, selections
		// cleared, the working custom set emptied and both range fields blanked.
		if (tableType == null) {
			editedCustomXValues = new TreeSet<> ();
			setEnabled (false);
			getJCheckBoxXValuesData ().setSelected (false);
			getJCheckBoxXValuesSampler ().setSelected (false);
			enableSamplerControls (false);
			getJCheckBoxXValuesCustom ().setSelected (false);
			getJButtonEditXValuesCustom ().setText ("edit");
			getJButtonEditXValuesCustom ().setEnabled (false);
			getJTextFieldXMin ().setText ("");
			getJTextFieldXMax ().setText ("");
		}

		// else we do enable and set state from tabler
		else {
			// setEnabled(true) gates the sampler controls on the sampler checkbox's previous
			// selection; each branch below calls enableSamplerControls again after updating that
			// selection, so the final enabling matches the new sampler.
			setEnabled (true);

			getJCheckBoxXValuesData ().setSelected (state.isUseXValuesFromData ());
			Sampler sampler = state.getXSampler ();
			// The sampler subtype picks the display: NullSampler unchecks interpolated values,
			// LinSampler selects lin and shows its step in its best unit, and LogSampler selects
			// log and shows its per-decade count, for example 10 shown as "10", with its
			// equidistant flag.
			if (sampler instanceof NullSampler) {
				getJCheckBoxXValuesSampler ().setSelected (false);
				enableSamplerControls (false);
			}
			else if (sampler instanceof LinSampler) {
				getJCheckBoxXValuesSampler ().setSelected (true);
				getJRadioButtonSamplerLin ().setSelected (true);
				enableSamplerControls (true);
				LinSampler linSampler = (LinSampler) sampler;
				getJTextFieldSamplerLinStep ().setText (ValueFormat.formatBestUnit (linSampler.getStep ()));
			}
			else if (sampler instanceof LogSampler) {
				getJCheckBoxXValuesSampler ().setSelected (true);
				getJRadioButtonSamplerLog ().setSelected (true);
				enableSamplerControls (true);
				LogSampler logSampler = (LogSampler) sampler;
				getJTextFieldSamplerLogStep ().setText (Integer.toString (logSampler.getNbPerDecade ()));
				getJCheckBoxSamplerLogEquidistant ().setSelected (logSampler.isLogEquidistant ());
			}
			else {
				// Any other sampler type is only logged; the sampler controls keep what they
				// showed before.
				logger.error ("Unexpected sampler : " + sampler.getClass ());
			}
			// A fresh TreeSet built from the state's custom values becomes the working set, so
			// adding to or removing from it does not change the state's set until updateTabler
			// hands it over.
			editedCustomXValues = new TreeSet<Value> (state.getCustomXValues ());
			// The custom checkbox mirrors whether any value exists, and the button shows the
			// count: three values give "edit (3)", none give "edit".
			getJCheckBoxXValuesCustom ().setSelected (!editedCustomXValues.isEmpty ());
			getJButtonEditXValuesCustom ().setEnabled (true);
			getJButtonEditXValuesCustom ()
					.setText (editedCustomXValues.isEmpty () ? "edit" : "edit (" + editedCustomXValues.size () + ")");

			ValueRange range = state.getRange ();
			// A null or empty range leaves both fields blank; otherwise min and max are each
			// formatted in their best unit.
			if ((range != null) && !range.isEmpty ()) {
				getJTextFieldXMin ().setText (ValueFormat.formatBestUnit (range.getMin ()));
				getJTextFieldXMax ().setText (ValueFormat.formatBestUnit (range.getMax ()));
			}
			else {
				getJTextFieldXMin ().setText ("");
				getJTextFieldXMax ().setText ("");
			}
			// The chooser is refilled with the table type's x-axis variables before the current x
			// variable is selected; any change it reports meanwhile reaches onXAxisChanged while
			// swingEventsEnabled is still false and is ignored.
			getXAxisChooser ().setVariables (tableType.getXAxisVariables ());
			getXAxisChooser ().setSelectedVariable (state.getTablerParameters ().getXVariable ());
		}
		swingEventsEnabled = true;
	}

	private void updateTabler () {
		// Re-entry guard: while an update is under way the flag is false, so nested calls return
		// at once and onTablerEvent does not reload the controls from a half-written state; the
		// finally block restores it even when validation fails.
		if (!tablerEventsEnabled)
			return;
		tablerEventsEnabled = false;
		// Old warnings are cleared first so only the problems of this pass are shown.
		warningClearAll ();
		try {
			// get sampler from gui
			tabler.getState ().setUseXValuesFromData (getJCheckBoxXValuesData ().isSelected ());
			// The data-values flag just above is stored before any parsing, so it is applied even
			// when a later step throws. The sampler then comes from the controls: unchecked
			// interpolation gives a NULL sampler, otherwise the selected radio picks LIN with the
			// raw step text or LOG with the trimmed per-decade text and the equidistant flag.
			Sampler sampler;
			if (!getJCheckBoxXValuesSampler ().isSelected ())
				sampler = TablerUI.samplerChanged (Sampler.Type.NULL, null, false);
			else if (getJRadioButtonSamplerLin ().isSelected ()) {
				String stepStr = getJTextFieldSamplerLinStep ().getText ();
				sampler = TablerUI.samplerChanged (Sampler.Type.LIN, stepStr, false);
			}
			else if (getJRadioButtonSamplerLog ().isSelected ()) {
				String stepStr = getJTextFieldSamplerLogStep ().getText ().trim ();
				boolean logEquidistant = getJCheckBoxSamplerLogEquidistant ().isSelected ();
				sampler = TablerUI.samplerChanged (Sampler.Type.LOG, stepStr, logEquidistant);
			}
			else throw new IllegalStateException ("No radio button selected");

			// get range from gui
			boolean allowNegatives = sampler.allowNegatives ();
			// The sampler decides whether negative bounds are accepted; the names "xmin" and
			// "xmax" are the keys the range fields were registered under for warnings.
			ValueRange range = ValueRangeUI.buildValueRange ("xmin", getJTextFieldXMin ().getText (), "xmax",
					getJTextFieldXMax ().getText (), allowNegatives, null);

			// check range
			TablerUI.checkSampler (sampler, range);
			// checkSampler, just above, runs before the custom values, range or sampler are
			// stored, so a failed check leaves all three as they were. With the custom box checked
			// the state first gets an empty set, then the working set itself; unchecked, it gets
			// only an empty set.
			if (getJCheckBoxXValuesCustom ().isSelected ()) {
				tabler.getState ().setCustomXValues (new TreeSet<Value> ());
				tabler.getState ().setCustomXValues (editedCustomXValues);
			}
			else tabler.getState ().setCustomXValues (new TreeSet<Value> ());

			// set all values in tabler
			tabler.getState ().setRange (range);
			// Range and sampler are stored last, once all parsing and checks have passed.
			tabler.getState ().setXSampler (sampler);
		}
		catch (UserInputException e) {
			// Input errors are shown in the warning area instead of reaching the caller; any other
			// exception, including the IllegalStateException when no radio is selected,
			// propagates.
			warningDisplay (e);
		}
		finally {
			tablerEventsEnabled = true;
		}
	}

	// --------------------------------------------------------------------
	@Override
	public void setEnabled (boolean b) {
		// Enabling is pushed to every control; the sampler controls go through
		// enableSamplerControls, so they stay disabled while interpolation is unchecked even when
		// b is true.
		super.setEnabled (b);
		getJCheckBoxXValuesData ().setEnabled (b);
		getJCheckBoxXValuesSampler ().setEnabled (b);
		enableSamplerControls (b);
		getJCheckBoxXValuesCustom ().setEnabled (b);
		getJButtonEditXValuesCustom ().setEnabled (b);
		getJButtonXMin ().setEnabled (b);
		getJTextFieldXMin ().setEnabled (b);
		getJButtonXMax ().setEnabled (b);
		getJTextFieldXMax ().setEnabled (b);
		getJButtonConfigDialog ().setEnabled (b);
		getXAxisChooser ().setEnabled (b);
	}

	// --------------------------------------------------------------------
	private void enableSamplerControls (boolean b) {
		// Each sampler control needs b and the interpolation checkbox; step fields, their labels
		// and the equidistant box also need their own radio. Example: b true, box checked and log
		// selected enables both radios, the log field and label and the equidistant box, while the
		// lin field and label stay disabled.
		boolean samplerSelected = getJCheckBoxXValuesSampler ().isSelected ();
		getJRadioButtonSamplerLin ().setEnabled (b && samplerSelected);
		getJRadioButtonSamplerLog ().setEnabled (b && samplerSelected);
		getJTextFieldSamplerLinStep ().setEnabled (b && samplerSelected
				&& getJRadioButtonSamplerLin ().isSelected ());
		getJTextFieldSamplerLogStep ().setEnabled (b && samplerSelected
				&& getJRadioButtonSamplerLog ().isSelected ());
		getJLabelSamplerLinStep ().setEnabled (b && samplerSelected
				&& getJRadioButtonSamplerLin ().isSelected ());
		getJLabelSamplerLogStep ().setEnabled (b && samplerSelected
				&& getJRadioButtonSamplerLog ().isSelected ());
		getJCheckBoxSamplerLogEquidistant ().setEnabled (b && samplerSelected
				&& getJRadioButtonSamplerLog ().isSelected ());
	}

	// --------------------------------------------------------------------
	// --------------------------------------------------------------------
	// event handlers
	// --------------------------------------------------------------------
	// --------------------------------------------------------------------
	public void onTablerEvent (TablerEvent e) {
		// Only parameter changes reload the controls, and only when they do not come from
		// updateTabler itself; other event types are ignored.
		switch (e.getType ()) {
		case TablerEvent.PARAMETERS_CHANGED:
			if (tablerEventsEnabled)
				setViewer (tabler);
			break;
		default:
			break;
		}
	}

	// --------------------------------------------------------------------
	// XAxisChooser has changed
	// --------------------------------------------------------------------
	@Override
	public void onXAxisChanged (XAxisEvent e) {
		if (!swingEventsEnabled)
			return;
		try {
			// The event message is expected to be the newly chosen Variable; a failed cast or a
			// state error goes to handleException.
			Variable newXVariable = (Variable) e.getMessage ();
			tabler.getState ().setXAxisVariable (newXVariable);
		}
		catch (Throwable t) {
			handleException (t);
		}
	}

	// --------------------------------------------------------------------
	private void onJCheckBoxXValuesCustom () {
		if (!swingEventsEnabled)
			return;
		try {
			// The current choice is pushed first; then, if the box is checked and there are no
			// custom values yet, the values dialog opens at once. If that dialog is cancelled, the
			// box stays checked with an empty working set.
			updateTabler ();
			if (getJCheckBoxXValuesCustom ().isSelected () &&
					editedCustomXValues.isEmpty ())
				onJButtonEditXValuesCustom ();
		}
		catch (Throwable t) {
			handleException (t);
		}
	}

	// --------------------------------------------------------------------
	private void onJButtonEditXValuesCustom () {
		try {
			// The dialog starts from the working set, and a null result changes nothing. Otherwise
			// the returned set replaces the working set, the custom box is checked, the button
			// shows the new count and the tabler is updated.
			SortedSet<Value> customXValues = ValuesDialog.promptForValues (
					TablerPropertyEditor.this, "Custom X values", editedCustomXValues);
			if (customXValues != null) {
				getJCheckBoxXValuesCustom ().setSelected (true);
				getJButtonEditXValuesCustom ().setText (
						customXValues.isEmpty () ? "edit" : "edit (" + customXValues.size () + ")");
				editedCustomXValues = customXValues;
				updateTabler ();
			}
		}
		catch (Throwable t) {
			handleException (t);
		}
	}

	// --------------------------------------------------------------------
	private void onJButtonConfigDialog () {
		try {
			// The dialog instance is reused across viewers, so it is linked to the current tabler
			// each time it is opened.
			getTablerSettingsDialog ().linkTo (tabler);
			getTablerSettingsDialog ().setVisible (true);
		}
		catch (Throwable t) {
			handleException (t);
		}
	}

	// --------------------------------------------------------------------
	private void onJCheckBoxXValuesSampler () {
		if (!swingEventsEnabled)
			return;
		try {
			boolean selected = getJCheckBoxXValuesSampler ().isSelected ();
			// The sampler controls are gated on the new checkbox state before updateTabler reads
			// them.
			enableSamplerControls (selected);
			updateTabler ();
		}
		catch (Throwable t) {
			handleException (t);
		}
	}

	// --------------------------------------------------------------------
	private void onJButtonAutoRange () {
		if (!swingEventsEnabled)
			return;
		try {
			// Both range buttons set the same range mode on the state; the range fields are
			// refreshed through onTablerEvent only if the state then reports a parameters change.
			tabler.getState ().setRangeMode (1);
		}
		catch (Throwable t) {
			handleException (t);
		}
	}

	// --------------------------------------------------------------------
	// initialize() sets the TablerPropertyEditor panel layout
	// --------------------------------------------------------------------
	private void initialize () {
		try {
			setName ("TablerPropertyEditor");
			// The top panel sits at the north edge, so it keeps its preferred height; the size set
			// here is only the initial size.
			setLayout (new BorderLayout ());
			setSize (160, 399);
			add (getJPanelTop (), BorderLayout.NORTH);
		}
		catch (Throwable t) {
			handleException (t);
		}
	}

	// ------------------------------------------------
	// Manages the exception handling in the control
	private void handleException (Throwable exception) {
		// Exceptions caught in the handlers and getters of this editor are passed to the
		// application's shared error handler.
		JanisErrorHandler.catchError (exception);
	}

	// --------------------------------------------------------------------
	private JPanel getJPanelTop () {
		// Built once. The grid has four columns, and iY advances one row per control line, so a
		// new row only needs its own block placed where it belongs. If building fails, the error
		// is reported and the partly built panel is returned.
		if (jPanelTop == null) {
			try {
				jPanelTop = new JPanel ();
				jPanelTop.setName ("JPanelTop");
				jPanelTop.setBorder (new TitledBorder ("Tabler"));
				jPanelTop.setLayout (new GridBagLayout ());

				int iY = 0;
				GridBagConstraints g;

				// x values label
				g = new GridBagConstraints ();
				g.gridx = 0;
				g.gridy = iY;
				g.gridwidth = 4;
				g.fill = GridBagConstraints.HORIZONTAL;
				g.insets = new Insets (4, 4, 0, 4);
				jPanelTop.add (getJLabelXValues (), g);
				iY++;

				// data values checkbox
				g = new GridBagConstraints ();
				g.gridx = 0;
				g.gridy = iY;
				g.gridwidth = 4;
				g.fill = GridBagConstraints.HORIZONTAL;
				g.insets = new Insets (0, 4, 0, 4);
				jPanelTop.add (getJCheckBoxXValuesData (), g);
				iY++;

				// sampled values checkbox
				g = new GridBagConstraints ();
				g.gridx = 0;
				g.gridy = iY;
				g.gridwidth = 4;
				g.fill = GridBagConstraints.HORIZONTAL;
				g.insets = new Insets (0, 4, 0, 4);
				jPanelTop.add (getJCheckBoxXValuesSampler (), g);
				iY++;

				// sampled values lin radio
				g = new GridBagConstraints ();
				// Lin row: the radio is indented 20 pixels in column 0, the label is right-aligned
				// in column 1, and the step field spans columns 2 and 3; the log row below repeats
				// this layout.
				g.gridx = 0;
				g.gridy = iY;
				g.fill = GridBagConstraints.NONE;
				g.anchor = GridBagConstraints.WEST;
				g.insets = new Insets (0, 20, 0, 0);
				jPanelTop.add (getJRadioButtonSamplerLin (), g);
				// sampled values lin label
				g = new GridBagConstraints ();
				g.gridx = 1;
				g.gridy = iY;
				g.fill = GridBagConstraints.NONE;
				g.anchor = GridBagConstraints.EAST;
				g.insets = new Insets (0, 4, 0, 4);
				jPanelTop.add (getJLabelSamplerLinStep (), g);
				// sampled values lin step
				g = new GridBagConstraints ();
				g.gridx = 2;
				g.gridy = iY;
				g.gridwidth = 2;
				g.fill = GridBagConstraints.NONE;
				g.anchor = GridBagConstraints.WEST;
				g.insets = new Insets (0, 4, 0, 4);
				jPanelTop.add (getJTextFieldSamplerLinStep (), g);
				iY++;

				// sampled values log radio
				g = new GridBagConstraints ();
				g.gridx = 0;
				g.gridy = iY;
				g.fill = GridBagConstraints.NONE;
				g.anchor = GridBagConstraints.WEST;
				g.insets = new Insets (0, 20, 0, 0);
				jPanelTop.add (getJRadioButtonSamplerLog (), g);
				// sampled values log label
				g = new GridBagConstraints ();
				g.gridx = 1;
				g.gridy = iY;
				g.fill = GridBagConstraints.NONE;
				g.anchor = GridBagConstraints.EAST;
				g.insets = new Insets (0, 4, 0, 4);
				jPanelTop.add (getJLabelSamplerLogStep (), g);
				// sampled values log step
				g = new GridBagConstraints ();
				g.gridx = 2;
				g.gridy = iY;
				g.gridwidth = 2;
				g.fill = GridBagConstraints.NONE;
				g.anchor = GridBagConstraints.WEST;
				g.insets = new Insets (0, 4, 0, 4);
				jPanelTop.add (getJTextFieldSamplerLogStep (), g);
				iY++;

				// sampled values log equidistant
				g = new GridBagConstraints ();
				// The equidistant box starts in column 1, under the step labels, on its own row
				// after the log row.
				g.gridx = 1;
				g.gridy = iY;
				g.gridwidth = 3;
				g.fill = GridBagConstraints.NONE;
				g.anchor = GridBagConstraints.WEST;
				g.insets = new Insets (0, 0, 0, 4);
				jPanelTop.add (getJCheckBoxSamplerLogEquidistant (), g);
				iY++;

				// custom x values
				g = new GridBagConstraints ();
				// The custom checkbox and its edit button share a left-aligned flow panel spanning
				// three columns.
				g.gridx = 0;
				g.gridy = iY;
				g.gridwidth = 3;
				g.fill = GridBagConstraints.HORIZONTAL;
				g.insets = new Insets (0, 0, 0, 0);
				jPanelTop.add (getJPanelXValuesCustom (), g);
				iY++;

				// x min pane
				g = new GridBagConstraints ();
				// In the min and max rows the button takes no extra width, while the field, with
				// weightx 1, absorbs all horizontal growth.
				g.gridx = 0;
				g.gridy = iY;
				g.fill = GridBagConstraints.HORIZONTAL;
				g.weightx = 0;
				jPanelTop.add (getJButtonXMin (), g);
				g = new GridBagConstraints ();
				g.gridx = 1;
				g.gridy = iY;
				g.gridwidth = 3;
				g.fill = GridBagConstraints.HORIZONTAL;
				g.weightx = 1;
				g.insets = new Insets (0, 0, 0, 4);
				jPanelTop.add (getJTextFieldXMin (), g);
				iY++;

				// x max pane
				g = new GridBagConstraints ();
				g.gridx = 0;
				g.gridy = iY;
				g.fill = GridBagConstraints.HORIZONTAL;
				g.weightx = 0;
				jPanelTop.add (getJButtonXMax (), g);
				g = new GridBagConstraints ();
				g.gridx = 1;
				g.gridy = iY;
				g.gridwidth = 3;
				g.fill = GridBagConstraints.HORIZONTAL;
				g.weightx = 1;
				g.insets = new Insets (0, 0, 0, 4);
				jPanelTop.add (getJTextFieldXMax (), g);
				iY++;

				// settings dialog button
				g = new GridBagConstraints ();
				g.gridx = 0;
				g.gridy = iY;
				g.gridwidth = 4;
				g.fill = GridBagConstraints.HORIZONTAL;
				g.insets = new Insets (4, 4, 4, 4);
				jPanelTop.add (getJButtonConfigDialog (), g);
				iY++;

				// warning label
				g = new GridBagConstraints ();
				g.gridx = 0;
				g.gridy = iY;
				g.gridwidth = 4;
				g.fill = GridBagConstraints.HORIZONTAL;
				g.insets = new Insets (4, 4, 4, 4);
				// The warning label sits above the chooser and receives the messages of
				// warningDisplay.
				jPanelTop.add (getJLabelWarning (), g);
				iY++;

				// xAxisChooser
				g = new GridBagConstraints ();
				g.gridx = 0;
				g.gridy = iY;
				g.gridwidth = 4;
				// The chooser fills both directions and carries the only vertical weight in the
				// grid.
				g.fill = GridBagConstraints.BOTH;
				g.weightx = 1;
				g.weighty = 1;
				g.insets = new Insets (4, 4, 4, 4);
				jPanelTop.add (getXAxisChooser (), g);
			}
			catch (Throwable t) {
				handleException (t);
			}
		}
		return jPanelTop;
	}

	// --------------------------------------------------------------------
	private JLabel getJLabelXValues () {
		if (jLabelXValues == null) {
			jLabelXValues = new JLabel ();
			jLabelXValues.setText ("1st column values :");
			jLabelXValues.setName ("JLabelXValues");
		}
		return jLabelXValues;
	}

	// --------------------------------------------------------------------
	private JCheckBox getJCheckBoxXValuesData () {
		if (jCheckBoxXValuesData == null) {
			jCheckBoxXValuesData = new JCheckBox ();
			jCheckBoxXValuesData.setName ("JCheckBoxXValuesData");
			jCheckBoxXValuesData.setText ("original values");
			jCheckBoxXValuesData.addActionListener (eventHandler);
		}
		return jCheckBoxXValuesData;
	}

	// --------------------------------------------------------------------
	private JCheckBox getJCheckBoxXValuesSampler () {
		if (jCheckBoxXValuesSampler == null) {
			jCheckBoxXValuesSampler = new JCheckBox ();
			jCheckBoxXValuesSampler.setName ("JCheckBoxXValuesSampler");
			jCheckBoxXValuesSampler.setText ("interpolated values");
			// Interpolated values start checked.
			jCheckBoxXValuesSampler.setSelected (true);
			jCheckBoxXValuesSampler.setEnabled (true);
			jCheckBoxXValuesSampler.addActionListener (eventHandler);
			// The field is assigned before this call, so the getJCheckBoxXValuesSampler call
			// inside enableSamplerControls returns this instance instead of building another.
			enableSamplerControls (true);
		}
		return jCheckBoxXValuesSampler;
	}

	// --------------------------------------------------------------------
	private ButtonGroup getButtonGroupSampler () {
		if (buttonGroupSampler == null) {
			buttonGroupSampler = new ButtonGroup ();
		}
		return buttonGroupSampler;
	}

	// --------------------------------------------------------------------
	private JRadioButton getJRadioButtonSamplerLin () {
		if (jRadioButtonSamplerLin == null) {
			jRadioButtonSamplerLin = new JRadioButton ();
			jRadioButtonSamplerLin.setName ("JRadioButtonSamplerLin");
			jRadioButtonSamplerLin.setText ("lin :");
			getButtonGroupSampler ().add (jRadioButtonSamplerLin);
			jRadioButtonSamplerLin.addActionListener (eventHandler);
		}
		return jRadioButtonSamplerLin;
	}

	// --------------------------------------------------------------------
	private JRadioButton getJRadioButtonSamplerLog () {
		if (jRadioButtonSamplerLog == null) {
			jRadioButtonSamplerLog = new JRadioButton ();
			jRadioButtonSamplerLog.setName ("JRadioButtonSamplerLog");
			jRadioButtonSamplerLog.setText ("log :");
			// Log is the default sampler choice; adding both radios to the same ButtonGroup keeps
			// them mutually exclusive.
			jRadioButtonSamplerLog.setSelected (true);
			getButtonGroupSampler ().add (jRadioButtonSamplerLog);
			jRadioButtonSamplerLog.addActionListener (eventHandler);
		}
		return jRadioButtonSamplerLog;
	}

	// --------------------------------------------------------------------
	private JLabel getJLabelSamplerLinStep () {
		if (jLabelSamplerLinStep == null) {
			jLabelSamplerLinStep = new JLabel ();
			jLabelSamplerLinStep.setName ("JLabelSamplerLinStep");
			jLabelSamplerLinStep.setText ("step =");
		}
		return jLabelSamplerLinStep;
	}

	// --------------------------------------------------------------------
	private JLabel getJLabelSamplerLogStep () {
		if (jLabelSamplerLogStep == null) {
			jLabelSamplerLogStep = new JLabel ();
			jLabelSamplerLogStep.setName ("JLabelSamplerLogStep");
			jLabelSamplerLogStep.setText ("per decade =");
		}
		return jLabelSamplerLogStep;
	}

	// --------------------------------------------------------------------
	private JTextField getJTextFieldSamplerLinStep () {
		if (jTextFieldSamplerLinStep == null) {
			jTextFieldSamplerLinStep = new JTextField ();
			jTextFieldSamplerLinStep.setName ("JTextFieldSamplerLinStep");
			jTextFieldSamplerLinStep.setColumns (6);
			jTextFieldSamplerLinStep.addActionListener (eventHandler);
			// Registered with the warning mechanism under "lin_step".
			warningRegisterComponent ("lin_step", jTextFieldSamplerLinStep);
		}
		return jTextFieldSamplerLinStep;
	}

	// --------------------------------------------------------------------
	private JTextField getJTextFieldSamplerLogStep () {
		if (jTextFieldSamplerLogStep == null) {
			jTextFieldSamplerLogStep = new JTextField ();
			jTextFieldSamplerLogStep.setName ("JTextFieldSamplerLogStep");
			jTextFieldSamplerLogStep.setColumns (6);
			jTextFieldSamplerLogStep.addActionListener (eventHandler);
			// Registered with the warning mechanism under "log_step".
			warningRegisterComponent ("log_step", jTextFieldSamplerLogStep);
		}
		return jTextFieldSamplerLogStep;
	}

	// --------------------------------------------------------------------
	private JCheckBox getJCheckBoxSamplerLogEquidistant () {
		if (jCheckBoxSamplerLogEquidistant == null) {
			jCheckBoxSamplerLogEquidistant = new JCheckBox ();
			jCheckBoxSamplerLogEquidistant.setText ("log equidistant");
			jCheckBoxSamplerLogEquidistant.addActionListener (eventHandler);
		}
		return jCheckBoxSamplerLogEquidistant;
	}

	// --------------------------------------------------------------------
	private JPanel getJPanelXValuesCustom () {
		if (jPanelXValuesCustom == null) {
			jPanelXValuesCustom = new JPanel (new FlowLayout (FlowLayout.LEFT));
			jPanelXValuesCustom.add (getJCheckBoxXValuesCustom ());
			jPanelXValuesCustom.add (getJButtonEditXValuesCustom ());
		}
		return jPanelXValuesCustom;
	}

	// --------------------------------------------------------------------
	private JCheckBox getJCheckBoxXValuesCustom () {
		if (jCheckBoxXValuesCustom == null) {
			jCheckBoxXValuesCustom = new JCheckBox ();
			jCheckBoxXValuesCustom.setName ("JCheckBoxXValuesCustom");
			jCheckBoxXValuesCustom.setText ("custom values");
			jCheckBoxXValuesCustom.addActionListener (eventHandler);
		}
		return jCheckBoxXValuesCustom;
	}

	// --------------------------------------------------------------------
	private JButton getJButtonEditXValuesCustom () {
		if (jButtonEditXValuesCustom == null) {
			jButtonEditXValuesCustom = new JButton ();
			jButtonEditXValuesCustom.setText ("edit");
			jButtonEditXValuesCustom.setMargin (new Insets (0, 10, 0, 10));
			jButtonEditXValuesCustom.addActionListener (eventHandler);
		}
		return jButtonEditXValuesCustom;
	}

	// --------------------------------------------------------------------
	private JButton getJButtonXMin () {
		if (jButtonXMin == null) {
			jButtonXMin = new JButton ();
			jButtonXMin.setName ("JButtonXMin");
			jButtonXMin.setText ("min=");
			jButtonXMin.setBorderPainted (false);
			jButtonXMin.setMargin (new Insets (0, 0, 0, 0));
			jButtonXMin.setHorizontalAlignment (JButton.RIGHT);
			// The button never takes focus, so clicking it leaves keyboard focus where it was, for
			// instance in a range field.
			jButtonXMin.setRequestFocusEnabled (false);
			jButtonXMin.setFocusable (false);
			jButtonXMin.addActionListener (eventHandler);
		}
		return jButtonXMin;
	}

	// --------------------------------------------------------------------
	private JButton getJButtonXMax () {
		if (jButtonXMax == null) {
			jButtonXMax = new JButton ();
			jButtonXMax.setName ("JButtonXMax");
			jButtonXMax.setText ("max=");
			jButtonXMax.setBorderPainted (false);
			jButtonXMax.setMargin (new Insets (0, 0, 0, 0));
			jButtonXMax.setHorizontalAlignment (JButton.RIGHT);
			jButtonXMax.setRequestFocusEnabled (false);
			jButtonXMax.setFocusable (false);
			jButtonXMax.addActionListener (eventHandler);
		}
		return jButtonXMax;
	}

	// --------------------------------------------------------------------
	private JTextField getJTextFieldXMin () {
		if (jTextFieldXMin == null) {
			jTextFieldXMin = new JTextField ();
			jTextFieldXMin.setName ("JTextFieldXMin");
			jTextFieldXMin.addActionListener (eventHandler);
			// Registered as "xmin", the same name updateTabler passes to buildValueRange for the
			// minimum.
			warningRegisterComponent ("xmin", jTextFieldXMin);
		}
		return jTextFieldXMin;
	}

	// --------------------------------------------------------------------
	private JTextField getJTextFieldXMax () {
		if (jTextFieldXMax == null) {
			jTextFieldXMax = new JTextField ();
			jTextFieldXMax.setName ("JTextFieldXMax");
			jTextFieldXMax.addActionListener (eventHandler);
			// Registered as "xmax", the same name updateTabler passes to buildValueRange for the
			// maximum.
			warningRegisterComponent ("xmax", jTextFieldXMax);
		}
		return jTextFieldXMax;
	}

	// --------------------------------------------------------------------
	private JButton getJButtonConfigDialog () {
		if (jButtonConfigDialog == null) {
			jButtonConfigDialog = new JButton ();
			jButtonConfigDialog.setName ("JButtonConfigDialog");
			jButtonConfigDialog.setText ("More...");
			jButtonConfigDialog.addActionListener (eventHandler);
		}
		return jButtonConfigDialog;
	}

	// --------------------------------------------------------------------
	private XAxisChooser getXAxisChooser () {
		if (xAxisChooser == null) {
			xAxisChooser = new XAxisChooser ();
			xAxisChooser.setName ("XAxisChooser");
			xAxisChooser.setLabel ("1st column : ");
			// This editor listens to the chooser; its changes arrive in onXAxisChanged.
			xAxisChooser.addListener (this);
		}
		return xAxisChooser;
	}

	// --------------------------------------------------------------------
	public TablerConfigDialog getTablerSettingsDialog () {
		if (tablerSettingsDialog == null) {
			try {
				// The parent frame is looked up from the tabler at first use, and that frame,
				// possibly null, stays the dialog's owner afterwards. If construction throws, the
				// error is reported, null is returned and the next call tries again.
				Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass (Frame.class, tabler);
				tablerSettingsDialog = new TablerConfigDialog (parentFrame, true);
			}
			catch (Throwable t) {
				handleException (t);
			}
		}
		return tablerSettingsDialog;
	}
}

// --------------------------------------------------------------------
// END OF TablerPropertyEditor
// --------------------------------------------------------------------
