/*
 * Edits the single number of a constant weighting spectrum through one text field and turns it
 * into ConstantSpectrumParameters. The field is filled from the settings when the panel is built,
 * or from existing parameters through setEditedSpectrumParameters. createSpectrum reads the field
 * back, and saveValues writes it to the settings so the next panel starts with it. Both parse with
 * ScientificNotation, but only createSpectrum reports bad text to the user.
 */
package org.brametro.janis.app.gui.weighting;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.format.endf.data.weighting.BadSpectrumException;
import org.brametro.janis.format.endf.data.weighting.ConstantSpectrum;
import org.brametro.janis.format.endf.data.weighting.ConstantSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.SpectrumParameters;
import org.brametro.janis.ui.ScientificNotation;
import org.brametro.settings.Settings;

/**
 * Panel that edits the value of a constant weighting spectrum (the same flux at every energy); the
 * last value is kept in the settings under weighting.spectrum.cst.value.
 */
@SuppressWarnings("serial")
public class SpectrumConstantPanel extends JPanel implements SpectrumProducer<ConstantSpectrum> {

	private static final Logger logger = Logger.getLogger(SpectrumConstantPanel.class);

	private static final String KEY_VALUE = "weighting.spectrum.cst.value";

	private final JTextField jTextFieldValue = new JTextField(10);

	/**
	 * The widgets are built inside the try so a failure there goes to the error handler;
	 * initialValues runs after it, outside the try, so a settings failure reaches the caller.
	 */
	public SpectrumConstantPanel() {
		super(new FlowLayout(FlowLayout.CENTER, 4, 5));
		try {
			setName("SpectrumConstantPanel");
			jTextFieldValue.setName("JTextFieldValue");
			add(new JLabel("Value : "));
			add(jTextFieldValue);
		} catch (Throwable t) {
			JanisErrorHandler.catchError(t);
		}
		initialValues();
	}

	/**
	 * The parameters must be ConstantSpectrumParameters, or the cast throws ClassCastException;
	 * Double.toString writes 0.5 as "0.5" and 1e-5 as "1.0E-5".
	 */
	public void setEditedSpectrumParameters(SpectrumParameters<?> spectrumParameters) {
		ConstantSpectrumParameters sp = (ConstantSpectrumParameters) spectrumParameters;
		jTextFieldValue.setText(Double.toString(sp.getC()));
	}

	public ConstantSpectrumParameters createSpectrum() throws BadSpectrumException {
		double value;
		try {
			value = ScientificNotation.parseDouble(jTextFieldValue.getText());
		} catch (NumberFormatException nfe) {
			jTextFieldValue.selectAll();
			jTextFieldValue.grabFocus();
			throw new BadSpectrumException("The value must be a number.", 1);
		}
		return new ConstantSpectrumParameters(value);
	}

	public void initialValues() {
		Settings s = JanisSettings.getInstance();
		jTextFieldValue.setText(Double.toString(s.getDouble(KEY_VALUE)));
	}

	/**
	 * Nothing is stored when the text does not parse: a warning is logged and the previous setting
	 * stays.
	 */
	public void saveValues() {
		try {
			double value = ScientificNotation.parseDouble(jTextFieldValue.getText());
			Settings s = JanisSettings.getInstance();
			s.setDouble(KEY_VALUE, value);
			s.save();
		} catch (NumberFormatException e) {
			logger.warn("Cannot save last values", e);
		}
	}
}
