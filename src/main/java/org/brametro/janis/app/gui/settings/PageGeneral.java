/*
 * Builds the general settings panel with three titled groups: an update-check checkbox, a
 * look-and-feel combo box, and a browser command field with a browse button. initialValues loads
 * the checkbox and text from JanisSettings and fills the combo from the installed look-and-feels.
 * saveValues writes these values back. If the chosen look-and-feel differs from the active one, it
 * switches UIManager, stores the choice under "lookandfeel" and asks Frames to refresh every open
 * frame. LookAndFeelItem pairs a display name with a class name, where the pseudo class name
 * "SYSTEM" is resolved to the platform look at save time. main shows the panel in a test bench.
 */
package org.brametro.janis.app.gui.settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.settings.Settings;
import org.brametro.tools.Frames;
import org.brametro.tools.JComponentTestBench;

/**
 * General settings page: update check, look&feel and internet browser.
 */
public class PageGeneral extends JPanel implements SettingsPage
{
	/**
	 * Used only to log an unsupported look-and-feel during saveValues.
	 */
	private static final Logger logger = Logger.getLogger(PageGeneral.class);

	private JPanel		jPanelLiveUpdate;
	private JCheckBox		jCheckBoxLiveUpdateAtStartup;
	private JPanel		jPanelLookAndFeel;
	private JComboBox	jComboBoxLookAndFeel;
	private JPanel		jPanelInternetBrowser;
	private JLabel		jLabelInternetBrowser;
	private JTextField	jTextFieldInternetBrowser;
	private JButton		jButtonInternetBrowserBrowse;

	/**
	 * Items are equal and hash by class name alone, so two items with different display names but
	 * the same class count as one when JComboBox matches a selection through equals.
	 */
	private static class LookAndFeelItem {
		private final String humanName;
		private final String className;
		public LookAndFeelItem(String humanName, String className) {
			super();
			this.humanName = humanName;
			this.className = className;
		}
		/**
		 * JComboBox renders items through toString, so the list shows the display name rather than
		 * the class name.
		 */
		public String toString() { return this.humanName; } 
		public String getClassName() { 
			return this.className;
		}
		public boolean equals(Object o) {
			if (!(o instanceof LookAndFeelItem)) return false;
			LookAndFeelItem other = (LookAndFeelItem)o;
			return this.className.equals(other.className);
		}
		public int hashCode() {
			return this.className.hashCode();
		}
	}
public PageGeneral()
{
	super();
	initialize();
}
public void initialValues()
{
	Settings s = JanisSettings.getInstance();
	getJCheckBoxLiveUpdateAtStartup().setSelected(s.getBoolean("live_update.auto"));
	getJTextFieldInternetBrowser().setText(s.getString("internet.browser"));
	// fillComboLookAndFeel appends entries without clearing the combo, so each call of
	// initialValues adds another full set of items.
	fillComboLookAndFeel();	
}
public void saveValues()
{
	Settings s = JanisSettings.getInstance();
	s.setBoolean("live_update.auto",getJCheckBoxLiveUpdateAtStartup().isSelected());
	s.setString("internet.browser",getJTextFieldInternetBrowser().getText());
	// "SYSTEM" stands for the platform's system look&feel
	LookAndFeelItem item = (LookAndFeelItem) getJComboBoxLookAndFeel().getSelectedItem();
	// With nothing selected, the checkbox and browser text are already saved, and the
	// look-and-feel is left as it is.
	if (item == null) return;
	// For example, the "System" item carries "SYSTEM" and resolves to
	// UIManager.getSystemLookAndFeelClassName(); any other item uses its own class name directly.
	String className = "SYSTEM".equalsIgnoreCase(item.getClassName())?UIManager.getSystemLookAndFeelClassName():item.getClassName();
	String currentClassName = UIManager.getLookAndFeel().getClass().getName();
	// The resolved name is compared with the active one. Choosing "System" while the system look
	// is already active therefore changes nothing and stores nothing.
	if (!className.equals(currentClassName)) {
		// Only if there are differences
		try {
			UIManager.setLookAndFeel(className);
			// The setting is written only after setLookAndFeel succeeds, so on any caught
			// exception "lookandfeel" keeps its old value. The raw item value, possibly "SYSTEM",
			// is stored rather than the resolved class name.
			s.setString("lookandfeel",item.getClassName());
		} catch (ClassNotFoundException e) {
			JanisErrorHandler.catchError(e);
		} catch (InstantiationException e) {
			JanisErrorHandler.catchError(e);
		} catch (IllegalAccessException e) {
			JanisErrorHandler.catchError(e);
		} catch (UnsupportedLookAndFeelException e) {
			logger.error("lnf.isSupportedLookAndFeel() is false",e);
			// The warning dialog is parented to this panel, so it appears over the settings
			// window.
			JOptionPane.showMessageDialog(this,"Unsupported look&feel", "Look&feel", JOptionPane.WARNING_MESSAGE);
		}
		// Change Look&Feel for every frame open
		Frames.instance.triggerUpdateComponentTreeUI();		
	}
}
private void fillComboLookAndFeel()
{
	// The active look-and-feel is read once and compared against each installed entry to decide
	// which one to preselect.
	javax.swing.LookAndFeel lf = UIManager.getLookAndFeel();
	
	LookAndFeelItem currentLookAndFeelItem = null;
	
	// "System" is always the first entry. It is never preselected by the loop, because "SYSTEM"
	// does not match a real class name.
	getJComboBoxLookAndFeel().addItem(new LookAndFeelItem("System","SYSTEM"));
	
	UIManager.LookAndFeelInfo[] info = UIManager.getInstalledLookAndFeels();
	for (int i=0; i<info.length; ++i)
	{
		String humanReadableName = info[i].getName();
		String className = info[i].getClassName();
		LookAndFeelItem item = new LookAndFeelItem(humanReadableName,className);
		getJComboBoxLookAndFeel().addItem(item);
		// If the active look-and-feel is not among the installed ones, currentLookAndFeelItem
		// stays null and null is passed to setSelectedItem.
		if (className.equals(lf.getClass().getName())) currentLookAndFeelItem = item;
	}	
	getJComboBoxLookAndFeel().setSelectedItem(currentLookAndFeelItem);

}
private void initialize()
{
	try
	{
		this.setName("PageGeneral");
		this.setLayout(new GridBagLayout());
        this.setSize(438, 255);		
		this.setOpaque(false);		
	
		// Row 0 holds the update group in column 0 and the look-and-feel group in column 1. Each
		// has weightx 1, so they share the width equally.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = new Insets(4,4,4,4);
		this.add(getJPanelLiveUpdate(), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;		
		gbc.insets = new Insets(4,4,4,4);
		this.add(getJPanelLookAndFeel(), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		// Spanning two columns lets the browser group stretch under both groups of row 0.
		gbc.gridwidth = 2;		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;		
		gbc.insets = new Insets(4,4,4,4);
		this.add(getJPanelInternetBrowser(), gbc);

	}
	catch (Throwable t)
	{
		handleException(t);
	}
}
private void handleException(Throwable t)
{
	JanisErrorHandler.catchError(t);
}
/**
 * @return javax.swing.JPanel
 */
private JPanel getJPanelLiveUpdate()
{
	if (jPanelLiveUpdate == null)
	{
		jPanelLiveUpdate = new JPanel();
		jPanelLiveUpdate.setName("JPanelLiveUpdate");
		jPanelLiveUpdate.setOpaque(false);
		jPanelLiveUpdate.setBorder(new TitledBorder("Check for update"));
		jPanelLiveUpdate.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(4,4,4,4);		
		// Inside its own builder, this getter returns the field assigned above rather than
		// building a second panel.
		getJPanelLiveUpdate().add(getJCheckBoxLiveUpdateAtStartup(), gbc);
		
	}
	return jPanelLiveUpdate;
}
/**
 * @return javax.swing.JCheckBox
 */
private JCheckBox getJCheckBoxLiveUpdateAtStartup()
{
	if (jCheckBoxLiveUpdateAtStartup == null)
	{
		jCheckBoxLiveUpdateAtStartup = new JCheckBox();
		jCheckBoxLiveUpdateAtStartup.setName("JCheckBoxLiveUpdateAtStartup");
		jCheckBoxLiveUpdateAtStartup.setText("Check for new versions at startup");
		jCheckBoxLiveUpdateAtStartup.setOpaque(false);
	}
	return jCheckBoxLiveUpdateAtStartup;
}
/**
 * @return javax.swing.JPanel
 */
private JPanel getJPanelLookAndFeel()
{
	if (jPanelLookAndFeel == null)
	{
		jPanelLookAndFeel = new JPanel();
		jPanelLookAndFeel.setName("JPanelLookAndFeel");
		jPanelLookAndFeel.setOpaque(false);
		jPanelLookAndFeel.setBorder(new TitledBorder("Look&Feel"));
		jPanelLookAndFeel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		// Horizontal fill with weightx 1 widens the combo to the group's width.
		gbc.fill = GridBagConstraints.HORIZONTAL;		
		gbc.weightx = 1;
		gbc.insets = new Insets(4,4,4,4);
		getJPanelLookAndFeel().add(getJComboBoxLookAndFeel(), gbc);
	}
	return jPanelLookAndFeel;
}
/**
 * @return javax.swing.JComboBox
 */
private JComboBox getJComboBoxLookAndFeel()
{
	if (jComboBoxLookAndFeel == null)
	{
		jComboBoxLookAndFeel = new JComboBox();
		jComboBoxLookAndFeel.setName("JComboBoxLookAndFeel");
	}
	return jComboBoxLookAndFeel;
}
/**
 * @return javax.swing.JPanel
 */
private JPanel getJPanelInternetBrowser()
{
	if (jPanelInternetBrowser == null)
	{
		jPanelInternetBrowser = new JPanel();
		jPanelInternetBrowser.setName("JPanelInternetBrowser");
		jPanelInternetBrowser.setOpaque(false);
		jPanelInternetBrowser.setBorder(new TitledBorder("Internet browser"));
		jPanelInternetBrowser.setLayout(new java.awt.GridBagLayout());
	
		GridBagConstraints gbc;
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		// The label spans both columns, so it sits above the text field and the button together.
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new java.awt.Insets(4,4,4,4);
		getJPanelInternetBrowser().add(getJLabelInternetBrowser(), gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Only the text field has weightx, so it takes all extra width while the button keeps its
		// preferred size.
		gbc.weightx = 1;
		// The text field's right inset and the button's left inset (at 445) are both 0, so the two
		// sit flush against each other.
		gbc.insets = new java.awt.Insets(4,4,4,0);
		getJPanelInternetBrowser().add(getJTextFieldInternetBrowser(), gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.insets = new java.awt.Insets(4,0,4,4);
		getJPanelInternetBrowser().add(getJButtonInternetBrowserBrowse(), gbc);
		
		
	}
	return jPanelInternetBrowser;
}
/**
 * @return javax.swing.JLabel
 */
private JLabel getJLabelInternetBrowser()
{
	if (jLabelInternetBrowser == null)
	{
		jLabelInternetBrowser = new JLabel();
		jLabelInternetBrowser.setName("JLabelInternetBrowser");
		jLabelInternetBrowser.setText("Command line to launch your favorite web browser :");
		jLabelInternetBrowser.setOpaque(false);		
	}
	return jLabelInternetBrowser;
}
/**
 * @return javax.swing.JTextField
 */
private JTextField getJTextFieldInternetBrowser()
{
	if (jTextFieldInternetBrowser == null)
	{
		jTextFieldInternetBrowser = new JTextField();
		jTextFieldInternetBrowser.setName("JTextFieldInternetBrowser");
	}
	return jTextFieldInternetBrowser;
}
/**
 * @return javax.swing.JButton
 */
private JButton getJButtonInternetBrowserBrowse()
{
	if (jButtonInternetBrowserBrowse == null)
	{
		jButtonInternetBrowserBrowse = new JButton();
		jButtonInternetBrowserBrowse.setName("JButtonInternetBrowserBrowse");
		jButtonInternetBrowserBrowse.setText("...");
		// Small margins keep the "..." button narrow next to the text field.
		jButtonInternetBrowserBrowse.setMargin(new Insets(2,4,2,4));
	}
	return jButtonInternetBrowserBrowse;
}
/**
 * @param args java.lang.String[]
 */
public static void main(String[] args)
{
	try	{
		// The system look is installed before the panel is built, so a later fill of the combo
		// preselects the matching entry.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		JComponentTestBench testbench = new JComponentTestBench(new PageGeneral(),2);
		// Adds a test-bench button labelled fillComboLookAndFeel, so the combo can be filled while
		// the panel is on screen.
		testbench.addButton("fillComboLookAndFeel","fillComboLookAndFeel");
		testbench.go();
		} 
	catch (Throwable exception)
	{
		// Any failure during the test-bench setup is printed to standard output.
		exception.printStackTrace(System.out);
	}
}
}
