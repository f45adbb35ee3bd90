/*
 * Preferences window that shows five settings pages as tabs above Save and Cancel buttons. Getters
 * create each component on first use and cache it, so building the content pane also creates the
 * pages, which initialValues then fills from settings. Save asks every page to write its values in
 * a fixed order and closes only if none throws. A SettingsPageException is shown as a warning and
 * brings its page and field to the front. Cancel, a successful Save and the close button all end
 * in dispose, which first passes the frame to Frames.saveValues.
 */
package org.brametro.janis.app.gui.settings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.tools.Frames;
import org.brametro.tools.WindowToolbox;

public class SettingsFrame extends JFrame {
	
	private JPanel jFrameContentPane = null;
	private JTabbedPane jTabbedPane = null;
	private JPanel jPanelButtons = null;
	private JButton jButtonCancel = null;
	private JButton jButtonSave = null;
	private PageGeneral pageGeneral = null;
	private PageNetwork pageNetwork = null;
	private PageChart pageChart = null;
	private PageRenderer pageRenderer = null;
	private PageSearch pageSearch = null;

	//====================================================================================
	// GUI IMPLEMENTATION
	//====================================================================================
	/**
	 * This is the default constructor
	 */
	public SettingsFrame() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		try {
			setName("SettingsFrame");
			// DISPOSE_ON_CLOSE makes the close button call the overridden dispose, so closing the
			// window behaves like Cancel.
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			setSize(570, 345);
			setTitle("Preferences");
			// The content pane, and with it every page, is built before initialValues, so the
			// pages being filled are the ones already placed in the tabs.
			setContentPane(getJFrameContentPane());
			Frames.initializeJFrame(SettingsFrame.class, this, "/images/nea_32x32x32.png");
			WindowToolbox.addESCHandler(this);
			initialValues();
		} catch (java.lang.Throwable e) {
			handleException(e);
		}
	}
    
    private void handleException(Throwable exception) {
		JanisErrorHandler.catchError(exception);
    }
	 
	/**
	 * @see java.awt.Window#dispose()
	 */
	@Override
	public void dispose() {
		// Frames.saveValues gets the frame while it is still intact, before super.dispose releases
		// it.
		Frames.saveValues(this);
		super.dispose();
	}
	
	/**
	 * Set initial values for GUI elements
	 */
	private void initialValues() {
		getPageGeneral().initialValues();
		getPageChart().initialValues();
		getPageRenderer().initialValues();
		getPageNetwork().initialValues();
		getPageSearch().initialValues();
	}
	
	/**
	 * Save settings from GUI elements
	 */
	private void saveValues()  throws SettingsPageException {
		// Pages write in this order, and the first SettingsPageException stops the rest. Pages
		// earlier in the list keep what they already wrote. For example, a bad search threshold is
		// thrown after General, Chart, Renderer and Network have been saved.
		getPageGeneral().saveValues();
		getPageChart().saveValues();
		getPageRenderer().saveValues();
		getPageNetwork().saveValues();
		getPageSearch().saveValues();
	}

	/**
	 * This method initializes jFrameContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJFrameContentPane() {
		if (jFrameContentPane == null) {
			try {
				BorderLayout borderLayout11 = new BorderLayout();
				jFrameContentPane = new JPanel(borderLayout11);
				jFrameContentPane.setName("JFrameContentPane");
				// The field was assigned just above, so these nested getter calls return the same
				// panel rather than building another.
				getJFrameContentPane().add(getJTabbedPane(), BorderLayout.CENTER);
				getJFrameContentPane().add(getJPanelButtons(), BorderLayout.SOUTH);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return jFrameContentPane;
	}

	/**
	 * This method initializes jTabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			try {
				jTabbedPane = new JTabbedPane();
				jTabbedPane.setName("JTabbedPane");
				// Tab order differs from the order initialValues and saveValues use. That call
				// order decides only which page's error surfaces first.
				jTabbedPane.addTab("General", null, getPageGeneral(), null);
				jTabbedPane.addTab("Network", null, getPageNetwork(), null);
				jTabbedPane.addTab("Chart", null, getPageChart(), null);				
				jTabbedPane.addTab("Renderer", null, getPageRenderer(), null);
				jTabbedPane.addTab("Search", null, getPageSearch(), null);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return jTabbedPane;
	}

	/**
	 * This method initializes PageGeneral	
	 * 	
	 * @return org.brametro.janis.app.gui.settings.PageGeneral	
	 */
	private PageGeneral getPageGeneral() {
		// One cached instance serves as the tab and as the target of initialValues and saveValues,
		// so saved values come from the widgets the user edited.
		if (pageGeneral == null) {
			try {
				pageGeneral = new PageGeneral();
				pageGeneral.setName("PageGeneral");
			}
			catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return pageGeneral;
	}
	
	/**
	 * This method initializes PageNetwork
	 * 	
	 * @return org.brametro.janis.app.gui.settings.PageNetwork
	 */
	private PageNetwork getPageNetwork() {
		if (pageNetwork == null) {
			try {
				pageNetwork = new PageNetwork();
				pageNetwork.setName("PageNetwork");
			}
			catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return pageNetwork;
	}

	/**
	 * This method initializes PageChart	
	 * 	
	 * @return org.brametro.janis.app.gui.settings.PageChart	
	 */
	private PageChart getPageChart() {
		if (pageChart == null) {
			try {
				pageChart = new PageChart();
				pageChart.setName("PageChart");
			}
			catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return pageChart;
	}
	
	/**
	 * This method initializes pageRenderer	
	 * 	
	 * @return org.brametro.janis.app.gui.settings.PageRenderer	
	 */
	private PageRenderer getPageRenderer() {
		if (pageRenderer == null) {
			try {
				pageRenderer = new PageRenderer();
				pageRenderer.setName("PageRenderer");
			}
			catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return pageRenderer;
	}

	/**
	 * This method initializes pageSearch
	 * 
	 * @return org.brametro.janis.app.gui.settings.PageSearch
	 */
	private PageSearch getPageSearch() {
		if (pageSearch == null) {
			try {
				pageSearch = new PageSearch();
				pageSearch.setName("PageSearch");
			}
			catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return pageSearch;
	}

	/**
	 * This method initializes jPanelButtons
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelButtons() {
		if (jPanelButtons == null) {
			try {
				FlowLayout flowLayout = new FlowLayout();
				jPanelButtons = new JPanel(flowLayout);
				jPanelButtons.setName("JPanelButtons");
				jPanelButtons.add(getJButtonSave(), null);
				jPanelButtons.add(getJButtonCancel(), null);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return jPanelButtons;
	}
	
	/**
	 * This method initializes jButtonSave	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonSave() {
		if (jButtonSave == null) {
			try {
				jButtonSave = new JButton();
				jButtonSave.setName("JButtonSave");
				jButtonSave.setText("Save");
				// eventHandler is non-null here, because field initializers run before the
				// constructor body starts initialize.
				jButtonSave.addActionListener(eventHandler);
			}
			catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return jButtonSave;
	}

	/**
	 * This method initializes jButtonCancel
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			try {
				jButtonCancel = new JButton();
				jButtonCancel.setName("JButtonCancel");
				jButtonCancel.setText("Cancel");
				jButtonCancel.addActionListener(eventHandler);
			}
			catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return jButtonCancel;
	}
	
	/**
	 * Called when the cancel button is pressed 
	 */
	private void onCancel() {
		// Drops any edits, since pages write to settings only in saveValues.
		dispose();
	}
	
	/**
	 * Called when the save button is pressed 
	 */
	private void onSave() {
		try {
			// dispose runs only when every page saved without throwing, so an invalid value keeps
			// the window open for correction.
			saveValues();
			dispose();
		} catch (SettingsPageException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Settings", JOptionPane.WARNING_MESSAGE);
			// With no page set, only the message is shown. Otherwise its tab is selected and then
			// the carried field, such as the Search threshold field, gets focus.
			if( e.getPage() != null ) {
				getJTabbedPane().setSelectedComponent(e.getPage());
				if( e.getFocus() != null ) {
					e.getFocus().requestFocus();
				}
			}
		}
		catch(Throwable t) {
			// Any other failure is reported, and the window stays open.
			handleException(t);
		}
	}
	


	/**
	 * EventHandler for convenient access to event methods
	 */
	private class EventHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Two separate identity checks against the cached buttons; a source matching neither
			// is ignored.
			if (e.getSource() == SettingsFrame.this.getJButtonSave()) {
				onSave();
			}
			if (e.getSource() == SettingsFrame.this.getJButtonCancel()) {
				onCancel();
			}
		}
	}
	/** Instance of EventHandler */
	private final EventHandler eventHandler = new EventHandler();
	
	
	/**
	 * Main method for testing
	 */
	public static void main(String[] args) {
		try {
			// Settings must be set up before the frame is built, because the constructor reads
			// every page's values from them.
			JanisSettingsInitializer.setupSettings();
			// The look and feel is set before any component is created, so all of them use it.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			SettingsFrame aSettingsFrame;
			aSettingsFrame = new SettingsFrame();
			aSettingsFrame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					// Closing the test window ends the JVM.
					System.exit(0);
				}
			});
			aSettingsFrame.setVisible(true);
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
	}
	
}
