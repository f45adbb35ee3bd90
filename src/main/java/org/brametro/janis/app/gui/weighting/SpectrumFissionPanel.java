/*
 * Edits the theta, in eV, of a fission weighting spectrum through one text field and turns it into
 * FissionSpectrumParameters. The field is filled from the settings when the panel is built, or
 * from existing parameters through setEditedSpectrumParameters. createSpectrum reads the field
 * back, and saveValues stores it in the settings for the next panel. Both parse with
 * ScientificNotation, but only createSpectrum tells the user when the text is not a number.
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
import org.brametro.janis.format.endf.data.weighting.FissionSpectrum;
import org.brametro.janis.format.endf.data.weighting.FissionSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.SpectrumParameters;
import org.brametro.janis.ui.ScientificNotation;
import org.brametro.settings.Settings;

/**
 * Panel that edits the theta (eV) of a fission (Maxwellian fission) weighting spectrum; the last
 * value is kept in the settings under weighting.spectrum.fission.theta.
 */
@SuppressWarnings("serial")
public class SpectrumFissionPanel extends JPanel implements SpectrumProducer<FissionSpectrum> {

	private static final Logger logger = Logger.getLogger(SpectrumFissionPanel.class);

	private static final String KEY_THETA = "weighting.spectrum.fission.theta";

	private final JTextField jTextFieldTheta = new JTextField(10);

	/**
	 * The widgets are built inside the try so a failure there goes to the error handler;
	 * initialValues runs after it, outside the try, so a settings failure reaches the caller.
	 */
	public SpectrumFissionPanel() {
		super(new FlowLayout(FlowLayout.CENTER, 4, 5));
		try {
			setName("SpectrumFissionPanel");
			jTextFieldTheta.setName("JTextFieldTheta");
			add(new JLabel("Theta : "));
			add(jTextFieldTheta);
			add(new JLabel(" in eV"));
		} catch (Throwable t) {
			JanisErrorHandler.catchError(t);
		}
		initialValues();
	}

	/**
	 * The parameters must be FissionSpectrumParameters, or the cast throws ClassCastException.
	 */
	public void setEditedSpectrumParameters(SpectrumParameters<?> spectrumParameters) {
		FissionSpectrumParameters sp = (FissionSpectrumParameters) spectrumParameters;
		jTextFieldTheta.setText(Double.toString(sp.getTheta()));
	}

	public FissionSpectrumParameters createSpectrum() throws BadSpectrumException {
		double theta;
		try {
			theta = ScientificNotation.parseDouble(jTextFieldTheta.getText());
		} catch (NumberFormatException nfe) {
			jTextFieldTheta.selectAll();
			jTextFieldTheta.grabFocus();
			throw new BadSpectrumException("theta(fis) must be a number.", 8);
		}
		// Only theta comes from the field; the first argument is always 1.0.
		return new FissionSpectrumParameters(1.0, theta);
	}

	public void initialValues() {
		Settings s = JanisSettings.getInstance();
		jTextFieldTheta.setText(Double.toString(s.getDouble(KEY_THETA)));
	}

	/**
	 * When the text does not parse, nothing is stored: a warning is logged and the previous theta
	 * stays in the settings.
	 */
	public void saveValues() {
		try {
			double theta = ScientificNotation.parseDouble(jTextFieldTheta.getText());
			Settings s = JanisSettings.getInstance();
			s.setDouble(KEY_THETA, theta);
			s.save();
		} catch (NumberFormatException e) {
			logger.warn("Cannot save last values", e);
		}
	}
}
