/*
 * Builds a dialog with tabs for the title's text, box and font and for the page frame, a scheme
 * chooser on top and Ok and Cancel below. linkTo must run before showing: it takes the viewer's
 * live settings, keeps a copy and fills the pages. Selecting or creating a scheme swaps a new
 * settings object into the viewer and refills the pages. The overridden dispose puts the copy
 * back, while Ok leaves through super.dispose and may also update the scheme.
 */
package org.brametro.janis.app.gui.viewer.decaypathviewer.settings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.brametro.janis.app.gui.viewer.common.settings.PatternsPage;
import org.brametro.janis.app.gui.viewer.common.settings.TextPage;
import org.brametro.janis.app.gui.viewer.common.settings.ViewerSettingsDialogSupport;
import org.brametro.janis.app.gui.viewer.decaypathviewer.DecayPathViewer;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathScheme;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathSettings;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathViewerAvailableSettings;
import org.brametro.tools.Frames;
import org.brametro.tools.fontchooser.JFontChooser;

/**
 * Dialog editing the settings of a decay path viewer that its property editor does not show: the
 * title (text, box, font), the frame of the page and the scheme the settings come from. Every
 * control writes straight into the viewer's settings; Cancel and closing put back the settings the
 * viewer had when linkTo ran, only Ok keeps the edits.
 */
public class DecayPathViewerSettingsDialog extends JDialog {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Null until linkTo; dispose and onSchemeSelected check for that case.
	 */
	private DecayPathViewer decayPathViewer;

	/** settings being edited, the same object as the viewer's */
	private DecayPathSettings decayPathSettings;

	/** copy taken by linkTo, given back on cancel */
	private DecayPathSettings originalDecayPathSettings;

	/**
	 * Shared helper that fills each page from a box of the scheme.
	 */
	private final ViewerSettingsDialogSupport vsd = new ViewerSettingsDialogSupport();

	private TextPage textPageTitle;
	private PatternsPage patternsPageTitle;
	private JFontChooser jFontChooserTitle;
	private PatternsPage patternsPagePage;
	private JComboBox jComboBoxScheme;
	private JCheckBox jCheckBoxUpdateScheme;

	public DecayPathViewerSettingsDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		Frames.initializeJDialog(this);
	}

	/**
	 * Binds the dialog to a viewer; must be called before the dialog is shown.
	 */
	public void linkTo(DecayPathViewer decayPathViewer) {
		this.decayPathViewer = decayPathViewer;
		decayPathSettings = decayPathViewer.getState().getSettings();
		// The copy is taken before any page is filled, so it holds the settings as they were when
		// linkTo ran.
		originalDecayPathSettings = new DecayPathSettings(decayPathSettings);
		initWith(decayPathSettings);
	}

	private void initWith(DecayPathSettings settings) {
		initSchemes(settings.getName());
		// The title's text, box and font pages all read the scheme's title box; the frame page
		// reads its page box.
		DecayPathScheme scheme = settings.getScheme();
		vsd.initTextPage(textPageTitle, scheme.getTitleBox(), settings.getStrings().getTitle());
		vsd.initBoxPage(patternsPageTitle, scheme.getTitleBox());
		vsd.initJFontChooser(jFontChooserTitle, scheme.getTitleBox());
		vsd.initBoxPage(patternsPagePage, scheme.getPageBox());
	}

	private void initSchemes(String settingsName) {
		Vector<String> names = DecayPathViewerAvailableSettings.getInstance().getAvailableSettingsNames();
		jComboBoxScheme.setModel(new DefaultComboBoxModel(names));
		// onSchemeSelected returns early when the selected name is the current settings' name. So
		// reselecting that name here loads nothing.
		jComboBoxScheme.setSelectedItem(settingsName);
	}

	private void initComponents() {
		setName("DecayPathViewerSettingsDialog");
		setTitle("Decay path settings");
		// Closing the window goes through dispose, which this class overrides to restore the
		// original settings.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		textPageTitle = new TextPage();
		patternsPageTitle = new PatternsPage();
		jFontChooserTitle = new JFontChooser();
		patternsPagePage = new PatternsPage();

		JTabbedPane jTabbedPane = new JTabbedPane();
		// Tabs run down the left: Title, itself split into text, box and font, then Frame.
		jTabbedPane.setTabPlacement(SwingConstants.LEFT);

		JTabbedPane jTabbedPaneTitle = new JTabbedPane();
		jTabbedPaneTitle.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		textPageTitle.setOpaque(false);
		jTabbedPaneTitle.addTab("Title", textPageTitle);
		patternsPageTitle.setOpaque(false);
		jTabbedPaneTitle.addTab("Box", patternsPageTitle);
		jFontChooserTitle.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jFontChooserTitle.setOpaque(false);
		jTabbedPaneTitle.addTab("Font", jFontChooserTitle);
		jTabbedPane.addTab("Title", jTabbedPaneTitle);

		patternsPagePage.setOpaque(false);
		jTabbedPane.addTab("Frame", patternsPagePage);

		getContentPane().add(jTabbedPane, BorderLayout.CENTER);

		JPanel jPanelScheme = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanelScheme.add(new JLabel("Scheme : "));
		jComboBoxScheme = new JComboBox();
		jComboBoxScheme.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				onSchemeSelected(evt);
			}
		});
		jPanelScheme.add(jComboBoxScheme);
		JButton jButtonSchemeCreate = new JButton("Create new...");
		jButtonSchemeCreate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSchemeCreate();
			}
		});
		jPanelScheme.add(jButtonSchemeCreate);
		// Read only by onOk.
		jCheckBoxUpdateScheme = new JCheckBox("Update scheme");
		jPanelScheme.add(jCheckBoxUpdateScheme);
		getContentPane().add(jPanelScheme, BorderLayout.NORTH);

		JPanel jPanelButtons = new JPanel();
		JButton jButtonOk = new JButton("  Ok  ");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		});
		jPanelButtons.add(jButtonOk);
		JButton jButtonCancel = new JButton("Cancel");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel calls the overriding dispose, which gives back the settings taken by
				// linkTo.
				dispose();
			}
		});
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, BorderLayout.SOUTH);

		pack();
	}

	/**
	 * Loads the settings of another scheme into the viewer.
	 */
	private void onSchemeSelected(ItemEvent evt) {
		// Only the selection of the new item counts, not the deselection of the old one. Before
		// linkTo, events are ignored.
		if ((evt.getStateChange() != ItemEvent.SELECTED) || (decayPathSettings == null)) {
			return;
		}
		String selectedName = (String) evt.getItem();
		// Choosing the scheme already in use keeps the current edits.
		if (selectedName.equals(decayPathSettings.getName())) {
			return;
		}
		DecayPathSettings selected = DecayPathViewerAvailableSettings.getInstance().getSettingsByName(selectedName);
		// The viewer gets a new object built from the chosen scheme, not the registered object
		// itself.
		decayPathSettings = new DecayPathSettings(selected);
		decayPathViewer.getState().setSettings(decayPathSettings);
		initWith(decayPathSettings);
	}

	/**
	 * Saves the edited settings as a new scheme, under a name the user gives.
	 */
	private void onSchemeCreate() {
		// The copy is taken once, before asking, so every retry after a refused name saves the
		// same settings.
		DecayPathSettings newSettings = new DecayPathSettings(decayPathSettings);
		while (true) {
			// Asks again until canUseName accepts a name; a cancelled input (null) leaves
			// everything unchanged.
			String name = JOptionPane.showInputDialog(this, "Please enter a name");
			if (name == null) {
				return;
			}
			if (DecayPathViewerAvailableSettings.getInstance().canUseName(name)) {
				// The new object becomes both the edited settings and the viewer's. It is
				// registered under the name before the pages are refilled from it.
				decayPathSettings = newSettings;
				decayPathViewer.getState().setSettings(newSettings);
				DecayPathViewerAvailableSettings.getInstance().addSettings(name, newSettings);
				initWith(newSettings);
				return;
			}
		}
	}

	private void onOk() {
		// The scheme registry is told of the edits only when Update scheme is ticked; the viewer
		// keeps them either way.
		if (jCheckBoxUpdateScheme.isSelected()) {
			DecayPathViewerAvailableSettings.getInstance().settingsUpdated(decayPathSettings);
		}
		// keeps the edits: the restoring dispose is skipped
		super.dispose();
	}

	/**
	 * Cancel and closing: the viewer gets back the settings it had when linkTo ran.
	 */
	@Override
	public void dispose() {
		// Before linkTo there is nothing to restore, so only the plain dispose runs.
		if ((decayPathViewer != null) && (originalDecayPathSettings != null)) {
			decayPathViewer.getState().setSettings(originalDecayPathSettings);
		}
		super.dispose();
	}
}
