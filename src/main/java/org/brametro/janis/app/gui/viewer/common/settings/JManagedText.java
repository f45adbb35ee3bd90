/*
 * Edits a TextSettings object through three exclusive radio buttons: no text, automatic text with
 * a template field, and custom text in a text area with a preserve-line-breaks check box.
 * setTextSettings fires a property change on the panel, which the inner EventHandler catches; it
 * moves its listener from the old settings to the new ones and copies the settings into the
 * widgets. Later changes made on the settings refresh the widgets the same way. Radio, check box
 * and document events write user input back into the current settings. Getters create widgets
 * lazily, and initialize lays them out once from the constructor.
 */
package org.brametro.janis.app.gui.viewer.common.settings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.ui.viewer.common.settings.TextSettings;
import org.brametro.tools.JComponentTestBench;

/**
 * Manages the {@link TextSettings} for no, automatic or manual text
 */
public class JManagedText extends JPanel {

	private ButtonGroup buttonGroup;
	private JRadioButton jRadioButtonNone;
	private JRadioButton jRadioButtonAuto;
	private JRadioButton jRadioButtonManual;
	private JScrollPane jScrollPane;
	private JTextArea jTextArea;
	private JCheckBox jCheckboxPreserveLineBreaks;
	private JTextField jTextFieldAutomaticTemplate;

	/**
	 * One instance listens to the panel, to the current settings, to the buttons and check box,
	 * and to both text documents, and tells each source apart by identity.
	 */
	private class EventHandler implements ActionListener, PropertyChangeListener, DocumentListener {
		/** @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent) */
		public void propertyChange(final PropertyChangeEvent evt) {
			// Only the panel's own textSettings change rebinds the listener, so at most one
			// settings object feeds the widgets at a time.
			if ((evt.getSource() == JManagedText.this) && ("textSettings".equals(evt.getPropertyName()))) {
				TextSettings oldSettings = (TextSettings) evt.getOldValue();
				TextSettings newSettings = (TextSettings) evt.getNewValue();
				if (oldSettings != null) {
					oldSettings.removePropertyChangeListener(this);
				}
				if (newSettings != null) {
					newSettings.addPropertyChangeListener(this);
				}
				updateFromSettings(newSettings);
			}
			// Changes fired by the settings object itself; panel events fail this test because
			// their source is the panel.
			if (evt.getSource() == textSettings) {
				TextSettings settings = (TextSettings) evt.getSource();
				updateFromSettings(settings);
			}
		}

		/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
		public void actionPerformed(final ActionEvent e) {
			// Each branch is ignored while no settings are bound; None only turns display off and
			// leaves the automatic flag as it was.
			if ((e.getSource() == getJRadioButtonNone()) && (textSettings != null)) {
				textSettings.setDisplay(false);
			}
			if ((e.getSource() == getJRadioButtonAuto()) && (textSettings != null)) {
				textSettings.setDisplay(true);
				textSettings.setAutomatic(true);
			}
			if ((e.getSource() == getJRadioButtonManual()) && (textSettings != null)) {
				textSettings.setDisplay(true);
				textSettings.setAutomatic(false);
			}
			if ((e.getSource() == getJCheckboxPreserveLineBreaks()) && (textSettings != null)) {
				// The check box is the inverse of wrapManual: checked means preserve line breaks,
				// so wrapManual is set to false.
				textSettings.setWrapManual(!getJCheckboxPreserveLineBreaks().isSelected());
			}
		}

		private void onDocumentEvent(final DocumentEvent e) {
			// Text is written back only while the matching radio button is selected, so
			// programmatic text such as "Auto" in the text area is not stored as manual text.
			if ((e.getDocument() == getJTextArea().getDocument()) && (getJRadioButtonManual().isSelected()) && (textSettings != null)) {
				textSettings.setManualText(getJTextArea().getText());
			}
			if ((e.getDocument() == getJTextFieldAutomaticTemplate().getDocument()) && (getJRadioButtonAuto().isSelected()) && (textSettings != null)) {
				textSettings.setAutomaticTemplate(getJTextFieldAutomaticTemplate().getText());
			}
		}

		/** @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent) */
		public void changedUpdate(final DocumentEvent e) {
			onDocumentEvent(e);
		}

		/** @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent) */
		public void insertUpdate(final DocumentEvent e) {
			onDocumentEvent(e);
		}

		/** @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent) */
		public void removeUpdate(final DocumentEvent e) {
			onDocumentEvent(e);
		}

	}

	/**
	 * Created at field initialisation, before the constructor body runs initialize, so
	 * initConnections can register it.
	 */
	private final EventHandler eventHandler = new EventHandler();

	public JManagedText() {
		initialize();
	}

	/**
	 * Opens a test bench with buttons that bind a none, two automatic and a custom settings
	 * object, to exercise the panel by hand.
	 */
	public static void main(final String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			TextSettings none = new TextSettings(null, "textSettings");
			none.setDisplay(false);
			TextSettings autoT1 = new TextSettings(null, "textSettings");
			autoT1.setDisplay(true);
			autoT1.setAutomatic(true);
			TextSettings autoT2 = new TextSettings(null, "textSettings");
			autoT2.setDisplay(true);
			autoT2.setAutomatic(true);
			TextSettings manual = new TextSettings(null, "textSettings");
			manual.setDisplay(true);
			manual.setAutomatic(false);
			manual.setManualText("Manual text");
			manual.setWrapManual(false);

			JManagedText jManagedText = new JManagedText();
			jManagedText.setPreferredSize(new Dimension(200, 100));
			JComponentTestBench bench = new JComponentTestBench(jManagedText);
			bench.addButton("setTextSettings(none)", "setTextSettings", TextSettings.class, none);
			bench.addButton("setTextSettings(auto t1)", "setTextSettings", TextSettings.class, autoT1);
			bench.addButton("setTextSettings(auto t2)", "setTextSettings", TextSettings.class, autoT2);
			bench.addButton("setTextSettings(manual)", "setTextSettings", TextSettings.class, manual);
			bench.go();
		} catch (Throwable exception) {
			exception.printStackTrace(System.out);
		}
	}

	private TextSettings textSettings;

	/**
	 * @return a display and value object for GUI-editable text role
	 */
	public TextSettings getTextSettings() {
		return textSettings;
	}

	/**
	 * @param newValue
	 *        a display and value object for GUI-editable text role
	 */
	public void setTextSettings(final TextSettings newValue) {
		TextSettings oldValue = textSettings;
		textSettings = newValue;
		// The panel's own EventHandler receives this event and performs the rebinding and widget
		// refresh.
		firePropertyChange("textSettings", oldValue, newValue);
	}

	/**
	 * GUI IO for {@link #setTextSettings(TextSettings)}
	 * 
	 * @param settings
	 *        the instance whose role is editable by this control
	 */
	private void updateFromSettings(final TextSettings settings) {
		// A null settings object leaves the widgets as they were.
		if (settings != null) {
			if (!settings.isDisplay()) {
				getJRadioButtonNone().setSelected(true);
				getJTextArea().setEnabled(false);
				getJCheckboxPreserveLineBreaks().setEnabled(false);
			} else if (settings.isAutomatic()) {
				getJRadioButtonAuto().setSelected(true);
				// Setting the text only when it differs avoids a document event whose write-back
				// would fire another settings change.
				if (!getJTextFieldAutomaticTemplate().getText().equals(settings.getAutomaticTemplate())) {
					getJTextFieldAutomaticTemplate().setText(settings.getAutomaticTemplate());
				}
				getJTextArea().setEnabled(false);
				getJCheckboxPreserveLineBreaks().setEnabled(false);
				// The automatic radio button is selected before this, so the resulting document
				// event does not overwrite the manual text.
				getJTextArea().setText("Auto");
			} else {
				getJRadioButtonManual().setSelected(true);
				getJTextArea().setEnabled(true);
				getJCheckboxPreserveLineBreaks().setEnabled(true);
				// Shows the inverse of wrapManual, matching the write-back in actionPerformed.
				getJCheckboxPreserveLineBreaks().setSelected(!settings.isWrapManual());
				if (!getJTextArea().getText().equals(settings.getManualText())) {
					getJTextArea().setText(settings.getManualText());
				}
			}
		}
	}

	/** Handle an exception. */
	private void handleException(final Throwable t) {
		// Delegates to JanisErrorHandler.catchError, so a layout failure is reported there and the
		// constructor still returns.
		JanisErrorHandler.catchError(t);
	}

	/**
	 * Grid layout: radio buttons in column 0, and the template field, text area and check box in
	 * column 1 beside or below them.
	 */
	private void initialize() {
		try {
			setLayout(new GridBagLayout());
			java.awt.GridBagConstraints gbc;

			// JRadioButton jRadioButtonNone
			gbc = new java.awt.GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(10, 10, 5, 5);
			this.add(getJRadioButtonNone(), gbc);

			// JRadioButton jRadioButtonAuto
			gbc = new java.awt.GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(5, 10, 5, 5);
			this.add(getJRadioButtonAuto(), gbc);

			// JTextField jTextFieldAutomaticTemplate
			gbc = new java.awt.GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(5, 0, 5, 10);
			this.add(getJTextFieldAutomaticTemplate(), gbc);

			// JRadioButton jRadioButtonManual
			gbc = new java.awt.GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(5, 10, 0, 5);
			this.add(getJRadioButtonManual(), gbc);

			// JScrollPane jScrollPane
			gbc = new java.awt.GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 2;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(5, 0, 0, 10);
			// Only the scroll pane has weight, so it takes all extra width and height when the
			// panel is resized.
			gbc.weightx = 1D;
			gbc.weighty = 1D;
			this.add(getJScrollPane(), gbc);

			// JCheckBox jCheckboxPreserveLineBreaks
			gbc = new java.awt.GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 3;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(5, 0, 10, 10);
			this.add(getJCheckboxPreserveLineBreaks(), gbc);

			// Listeners are attached after every widget exists, so no event reaches a half-built
			// panel.
			initConnections();
		} catch (Throwable t) {
			handleException(t);
		}
	}

	private void initConnections() {
		getJRadioButtonNone().addActionListener(eventHandler);
		getJRadioButtonAuto().addActionListener(eventHandler);
		getJRadioButtonManual().addActionListener(eventHandler);
		getJTextFieldAutomaticTemplate().getDocument().addDocumentListener(eventHandler);
		getJTextArea().getDocument().addDocumentListener(eventHandler);
		getJCheckboxPreserveLineBreaks().addActionListener(eventHandler);
		// The panel listens to itself so that setTextSettings drives the rebinding through the
		// property-change event.
		addPropertyChangeListener(eventHandler);
	}

	/**
	 * Each radio getter adds its button to this one group the first time it is created, so
	 * selecting one clears the others.
	 */
	public ButtonGroup getButtonGroup() {
		if (buttonGroup == null) {
			buttonGroup = new ButtonGroup();
		}
		return buttonGroup;
	}

	public JCheckBox getJCheckboxPreserveLineBreaks() {
		if (jCheckboxPreserveLineBreaks == null) {
			jCheckboxPreserveLineBreaks = new JCheckBox("Preserve line breaks");
		}
		return jCheckboxPreserveLineBreaks;
	}

	public JRadioButton getJRadioButtonAuto() {
		if (jRadioButtonAuto == null) {
			jRadioButtonAuto = new JRadioButton("Automatic");
			getButtonGroup().add(jRadioButtonAuto);
		}
		return jRadioButtonAuto;
	}

	public JRadioButton getJRadioButtonManual() {
		if (jRadioButtonManual == null) {
			jRadioButtonManual = new JRadioButton("Custom :");
			getButtonGroup().add(jRadioButtonManual);
		}
		return jRadioButtonManual;
	}

	public JRadioButton getJRadioButtonNone() {
		if (jRadioButtonNone == null) {
			jRadioButtonNone = new JRadioButton("None");
			getButtonGroup().add(jRadioButtonNone);
		}
		return jRadioButtonNone;
	}

	public JTextField getJTextFieldAutomaticTemplate() {
		if (jTextFieldAutomaticTemplate == null) {
			jTextFieldAutomaticTemplate = new JTextField();
			// Sets the field's preferred width through its column count.
			jTextFieldAutomaticTemplate.setColumns(25);
		}
		return jTextFieldAutomaticTemplate;
	}

	public JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			// Creating the scroll pane also creates the text area and places it in the viewport.
			jScrollPane.setViewportView(getJTextArea());
		}
		return jScrollPane;
	}

	public JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea();
			jTextArea.setColumns(20);
			jTextArea.setRows(3);
		}
		return jTextArea;
	}

	/**
	 * Enables the radio buttons as given, and enables the other controls only when both the panel
	 * is enabled and the bound settings match their mode.
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		getJRadioButtonNone().setEnabled(enabled);
		getJRadioButtonAuto().setEnabled(enabled);
		getJRadioButtonManual().setEnabled(enabled);

		// With no settings bound, both the automatic and the manual controls are disabled.
		boolean automaticControlsEnabled = ((textSettings != null) && (textSettings.isAutomatic()));
		getJTextFieldAutomaticTemplate().setEnabled(enabled && automaticControlsEnabled);

		// Manual controls depend only on the automatic flag, so they can be enabled even while the
		// display flag is off.
		boolean manualControlsEnabled = ((textSettings != null) && (!textSettings.isAutomatic()));
		getJScrollPane().setEnabled(enabled && manualControlsEnabled);
		getJTextArea().setEnabled(enabled && manualControlsEnabled);
		getJCheckboxPreserveLineBreaks().setEnabled(enabled && manualControlsEnabled);
	}

	/**
	 * Applies the opacity to the radio buttons and check box; the text field, text area and scroll
	 * pane keep their own opacity.
	 */
	@Override
	public void setOpaque(final boolean opaque) {
		super.setOpaque(opaque);
		getJRadioButtonNone().setOpaque(opaque);
		getJRadioButtonAuto().setOpaque(opaque);
		getJRadioButtonManual().setOpaque(opaque);
		getJCheckboxPreserveLineBreaks().setOpaque(opaque);
	}

}
