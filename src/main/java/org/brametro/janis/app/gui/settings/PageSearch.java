/*
 * Settings page for search preferences: a history size field, and a checkbox that switches on a
 * confirmation threshold with its field and two labels. Each getter builds its component on first
 * call and caches it in its field, so initialize can lay out two titled panels from them and later
 * calls get the same instances. initialValues copies three search settings into the widgets.
 * saveValues parses and range-checks both numbers, writes them back, and on a bad value throws
 * SettingsPageException naming the field and this page. Clicking the checkbox enables or disables
 * the three threshold widgets together.
 */
package org.brametro.janis.app.gui.settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.settings.Settings;

public class PageSearch extends JPanel implements SettingsPage {
	private JPanel jPanelHistory = null;
	private JLabel jLabelHistorySize = null;
	private JTextField jTextFieldHistorySize = null;
	private JPanel jPanelResults = null;
	private JCheckBox jCheckBoxAskUserConfirmation = null;
	private JLabel jLabelAskUserConfirmation = null;
	private JTextField jTextFieldThreshold = null;
	private JLabel jLabelResults = null;

	//====================================================================================
	// GUI IMPLEMENTATION
	//====================================================================================
	/**
	 * This method initializes jLabelHistorySize	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabelHistorySize() {
		// Built only once. If anything throws while building, handleException reports it and the
		// field keeps whatever was already assigned, which may be null. Later calls return that
		// value and do not try to build the component again; the other getters follow the same
		// pattern.
		if (jLabelHistorySize == null) {
			try {
				jLabelHistorySize = new JLabel();
				jLabelHistorySize.setName("JLabelHistorySize");
				jLabelHistorySize.setText("Maximum history size :");
				jLabelHistorySize.setOpaque(false);
			}
			catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return jLabelHistorySize;
	}
	
	/**
	 * 
	 * @return True if history size is valid, False otherwise
	 */
	private boolean validateHistorySize() {
		try {
			// Integer.parseInt rejects empty text, surrounding spaces, non-digits and values
			// beyond int range, and all of these land in the false branch below. For example, " 5"
			// fails, "100" passes, and "101" parses but is out of range.
			int newHistorySize = Integer.parseInt(getJTextFieldHistorySize().getText());
			// Inclusive range 0 to 100, the same bounds quoted in the message saveValues throws.
			return newHistorySize >= 0 && newHistorySize <= 100;
		}
		catch (NumberFormatException nfe) {
			return false;
		}
	}
	
	/**
	 * This method initializes jPanelHistory	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelHistory() {
		if (jPanelHistory == null) {
			try {
				jPanelHistory = new JPanel();
				jPanelHistory.setName("JPanelHistory");
				jPanelHistory.setOpaque(false);
				jPanelHistory.setBorder(new TitledBorder("History"));
				jPanelHistory.setLayout(new GridBagLayout());
				GridBagConstraints gbc = new GridBagConstraints();
				// The label sits in column 0 with no weight, so it keeps its preferred width,
				// while the field in column 1 (weightx 1) takes all the spare width.
				gbc.gridx = 0;
				gbc.gridy = 0;
				gbc.gridwidth = 1;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.insets = new Insets(4,4,4,4);
				jPanelHistory.add(getJLabelHistorySize(), gbc);
				gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = 0;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1;
				gbc.insets = new Insets(4,4,4,4);
				jPanelHistory.add(getJTextFieldHistorySize(), gbc);
			}
			catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return jPanelHistory;
	}

	/**
	 * This method initializes jTextFieldHistorySize	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldHistorySize() {
		if (jTextFieldHistorySize == null) {
			try {
				jTextFieldHistorySize = new JTextField();
				jTextFieldHistorySize.setName("JTextFieldHistorySize");
			}
			catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return jTextFieldHistorySize;
	}
	
	/**
	 * This method initializes jCheckBoxAskUserConfirmation	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBoxAskUserConfirmation() {
		if (jCheckBoxAskUserConfirmation == null) {
			try {
				jCheckBoxAskUserConfirmation = new JCheckBox();
				jCheckBoxAskUserConfirmation.setName("JCheckBoxAskUserConfirmation");
				jCheckBoxAskUserConfirmation.setMargin(new Insets(2,4,2,4));
				jCheckBoxAskUserConfirmation.setOpaque(false);
			}
			catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return jCheckBoxAskUserConfirmation;
	}
	
	/**
	 * Called whenever SearchConfirmation status changes
	 */
	private void onJCheckBoxAskUserConfirmation () {
		// All three follow the checkbox state, so unchecking greys out the threshold row. The
		// threshold text is kept, and saveValues still validates and stores it whatever the
		// checkbox state.
		getJLabelAskUserConfirmation().setEnabled(getJCheckBoxAskUserConfirmation().isSelected());
		getJTextFieldThreshold().setEnabled(getJCheckBoxAskUserConfirmation().isSelected());
		getJLabelResults().setEnabled(getJCheckBoxAskUserConfirmation().isSelected());
	}

	/**
	 * This method initializes jLabelAskUserConfirmation
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabelAskUserConfirmation() {
		if (jLabelAskUserConfirmation == null) {
			try {
				jLabelAskUserConfirmation = new JLabel();
				jLabelAskUserConfirmation.setName("JLabelAskUserConfirmation");
				jLabelAskUserConfirmation.setText("Ask confirmation before opening more than ");
				jLabelAskUserConfirmation.setOpaque(false);
			}
			catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return jLabelAskUserConfirmation;
	}
	
	/**
	 * This method initializes jTextFieldThreshold
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldThreshold() {
		if (jTextFieldThreshold == null) {
			try {
				jTextFieldThreshold = new JTextField();
				jTextFieldThreshold.setName("JTextFieldThreshold");
			}
			catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return jTextFieldThreshold;
	}
	
	/**
	 * 
	 * @return True if threshold is valid, False otherwise
	 */
	private boolean validateThreshold() {
		try {
			// Same parsing rules as validateHistorySize, but the range below is 5 to 100
			// inclusive: "4" and "" fail, while "5" and "100" pass.
			int newThreshold = Integer.parseInt(getJTextFieldThreshold().getText());
			return newThreshold >= 5 && newThreshold <= 100;
		}
		catch (NumberFormatException nfe) {
			return false;
		}
	}
	
	/**
	 * This method initializes jLabelResults
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabelResults() {
		if (jLabelResults == null) {
			try {
				jLabelResults = new JLabel();
				jLabelResults.setName("JLabelResults");
				jLabelResults.setText("result(s)");
				jLabelResults.setOpaque(false);
			}
			catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return jLabelResults;
	}
	
	/**
	 * This method initializes jPanelResults	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelResults() {
		if (jPanelResults == null) {
			try {
				jPanelResults = new JPanel();
				jPanelResults.setName("JPanelResults");
				jPanelResults.setOpaque(false);
				jPanelResults.setBorder(new TitledBorder("Results"));
				jPanelResults.setLayout(new GridBagLayout());
				GridBagConstraints gbc = new GridBagConstraints();
				// The checkbox in column 0 takes no spare width. The sentence label, the threshold
				// field and the "result(s)" label in columns 1 to 3 each have weightx 1, so extra
				// width is shared equally among them. The row reads as one sentence with the
				// number in the middle.
				gbc.gridx = 0;
				gbc.gridy = 0;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.insets = new Insets(4,4,4,4);
				jPanelResults.add(getJCheckBoxAskUserConfirmation(), gbc);
				gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = 0;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1;
				gbc.insets = new Insets(4, 4, 4, 4);
				jPanelResults.add(getJLabelAskUserConfirmation(),gbc);
				gbc = new GridBagConstraints();
				gbc.gridx = 2;
				gbc.gridy = 0;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1;
				gbc.insets = new Insets(4, 4, 4, 4);
				jPanelResults.add(getJTextFieldThreshold(),gbc);
				gbc = new GridBagConstraints();
				gbc.gridx = 3;
				gbc.gridy = 0;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1;
				gbc.insets = new Insets(4, 4, 4, 4);
				jPanelResults.add(getJLabelResults(), gbc);
			}
			catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return jPanelResults;
	}
	
	/**
	 * Pass an Exception to JanisErrorHandler
	 * @param exception
	 */
	private void handleException(Throwable exception) {
		// Every getter and initialize send their failures here, so construction errors are
		// reported through JanisErrorHandler rather than thrown out of the constructor.
		JanisErrorHandler.catchError(exception);
	}

	/**
	 * This is the default constructor
	 */
	public PageSearch() {
		super();
		// Runs after the field initializers, including eventHandler, which initConnections
		// registers on the checkbox.
		initialize();
	}
	
	/**
	 * This method initializes this
	 * 	
	 * @return void	
	 */
	private void initialize() {
		try {
			setName("PageSearch");
			setLayout(new GridBagLayout());
			// Size 438 x 255, which main copies into its test frame.
			setSize(438, 255);
			setOpaque(false);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1;
			// Both rows use weighty 1 and fill BOTH, so the History and Results panels split spare
			// height equally and stretch to the full width.
			gbc.weighty = 1;
			gbc.insets = new Insets(4,4,4,4);
			add(getJPanelHistory(), gbc);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1;
			gbc.weighty = 1;			
			gbc.insets = new Insets(4,4,4,4);
			add(getJPanelResults(), gbc);
			// Wired last, after getJPanelResults has created the checkbox the listener is attached
			// to.
			initConnections();
		}
		catch (java.lang.Throwable e) {
			handleException(e);
		}
	}
	
	/**
	 * Initialize all dynamic connections between GUI components
	 *
	 */
	private void initConnections() {
		// eventHandler is already set here, because field initializers run before the constructor
		// body calls initialize.
		getJCheckBoxAskUserConfirmation().addActionListener(eventHandler);
	}
	
	/**
	 * EventHandler for convenient access to event methods
	 */
	private class EventHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent evt) {
			// Identity comparison against the cached checkbox; the getter returns the existing
			// instance, so this call creates nothing.
			if (evt.getSource() == PageSearch.this.getJCheckBoxAskUserConfirmation()) {
				onJCheckBoxAskUserConfirmation();
			}
		}
	}
	
	/** Instance of EventHandler */
	private EventHandler eventHandler = new EventHandler();
	
	//====================================================================================
	// INTERFACE IMPLEMENTATION
	//====================================================================================
	/**
	 * Read data from settings and write it into this panel's GUI elements.
	 */
	@Override
	public void initialValues() {
		// Values come from the shared JanisSettings instance, and the integers are shown as
		// decimal text so the validate methods can parse them back. setSelected below does not
		// raise an ActionEvent, so onJCheckBoxAskUserConfirmation is not run by this method.
		Settings s = JanisSettings.getInstance();
		getJTextFieldHistorySize().setText(String.valueOf(s.getInt("search.history_size")));
		getJCheckBoxAskUserConfirmation().setSelected(s.getBoolean("search.ask_user"));
		getJTextFieldThreshold().setText(String.valueOf(s.getInt("search.open_threshold")));
	}

	/**
	 * Read data from this panel's GUI elements and write it into settings
	 */
	@Override
	public void saveValues() throws SettingsPageException {
		Settings s = JanisSettings.getInstance();
		// History size is checked first. When it passes, history size and ask_user are written
		// before the threshold is checked, so a bad threshold throws after those two are stored.
		// Example: history "10" with threshold "3" stores 10 and the checkbox state, then throws
		// the threshold message.
		if( validateHistorySize() ) {
			s.setInt("search.history_size", Integer.parseInt(getJTextFieldHistorySize().getText()));
			s.setBoolean("search.ask_user", getJCheckBoxAskUserConfirmation().isSelected());
			if( validateThreshold() ) {
				s.setInt("search.open_threshold", Integer.parseInt(getJTextFieldThreshold().getText()));
			}
			else {
				// Carries the threshold field to focus and this page, so SettingsFrame can switch
				// to this tab and place the cursor there.
				throw new SettingsPageException("Choose threshold between 5 and 100", getJTextFieldThreshold(), this);
			}
		}
		else {
			throw new SettingsPageException("Choose history size between 0 and 100", getJTextFieldHistorySize(), this);
		}
	}
	

	/**
	 * Main method for testing
	 */
	public static void main(String[] args) {
		try {
			JFrame frame = new JFrame();
			PageSearch aPageGeneral = new PageSearch();
			frame.setContentPane(aPageGeneral);
			// The frame starts at the 438 x 255 size the panel set in initialize.
			frame.setSize(aPageGeneral.getSize());
			frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the test window ends the JVM.
				System.exit(0);
			}
			});
			// Grows the frame by its border insets so the content area keeps the panel's size.
			Insets insets = frame.getInsets();
			frame.setSize(frame.getWidth() + insets.left + insets.right,
			frame.getHeight() + insets.top + insets.bottom);
			frame.setVisible(true);
		}
		catch (Throwable exception) {
			System.err.println("Exception occurred in main() of javax.swing.JPanel");
			exception.printStackTrace(System.out);
		}
	}
	
}
