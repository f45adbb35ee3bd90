/*
 * Swing form for the four PWR weighting-spectrum inputs: two maximum energies and two theta
 * values. Each input is a row of name label, text field and unit label, and the rows form two
 * columns split by a thin etched separator. Widgets are built lazily by private getters, and the
 * constructor's initialize call builds the whole tree, then loads the last saved values from
 * JanisSettings. createSpectrum parses the four fields in a fixed order and passes them to the
 * PWRSpectrumParameters constructor, focusing the offending field on any error. saveValues writes
 * the same four settings keys that initialValues reads.
 */
package org.brametro.janis.app.gui.weighting;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.format.endf.data.weighting.BadSpectrumException;
import org.brametro.janis.format.endf.data.weighting.PWRSpectrum;
import org.brametro.janis.format.endf.data.weighting.PWRSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.SpectrumParameters;
import org.brametro.janis.ui.ScientificNotation;
import org.brametro.settings.Settings;
import org.brametro.tools.JComponentTestBench;

/**
 * Callers reach the panel only through SpectrumProducer's four methods; every widget below is
 * private and reached through its getter.
 */
public class SpectrumPWRPanel extends JPanel implements SpectrumProducer<PWRSpectrum>  {

    /**
     * Used only by saveValues, to log a parse failure there instead of letting it escape.
     */
    private static final Logger logger = Logger.getLogger(SpectrumPWRPanel.class);

    /**
     * Each widget field starts null and is filled by its matching getter on the first call; later
     * calls return the same instance, so a child is added to its parent only once even if a getter
     * runs again.
     */
    private JLabel jLabelEMaxEpi = null;
    private JLabel jLabelEMaxTh = null;
    private JLabel jLabelThetaFis = null;
    private JLabel jLabelThetaTh = null;
    private JLabel jLabelUnitEMaxEpi = null;
    private JLabel jLabelUnitEMaxTh = null;
    private JLabel jLabelUnitThetaFis = null;
    private JLabel jLabelUnitThetaTh = null;
    /**
     * The four input fields; createSpectrum and saveValues read them directly rather than through
     * their getters, which relies on initialize having already created them.
     */
    private JTextField jTextFieldEMaxEpi = null;
    private JTextField jTextFieldEMaxTh = null;
    private JTextField jTextFieldThetaFis = null;
    private JTextField jTextFieldThetaTh = null;
    private JPanel jPanelEMaxEpi = null;
    private JPanel jPanelEMaxTh = null;
    /**
     * jPanelEnergy and jPanelTheta are the two columns and jPanelSeparator the divider between
     * them; the per-row panels sit inside the columns.
     */
    private JPanel jPanelEnergy = null;
    private JPanel jPanelSeparator = null;
    private JPanel jPanelTheta = null;
    private JPanel jPanelThetaFis = null;
    private JPanel jPanelThetaTh = null;

    /**
     * Constructor.
     */
    public SpectrumPWRPanel() {
        super();
        // initialize builds the widget tree and then fills the fields from settings, so
        // JanisSettings must be usable before a panel is constructed.
        initialize();
    }

    @Override
    public void setEditedSpectrumParameters(SpectrumParameters<?> spectrumParameters) {
        // The cast throws ClassCastException for any other SpectrumParameters subtype, so only PWR
        // parameters may be passed here.
        PWRSpectrumParameters sp = (PWRSpectrumParameters) spectrumParameters;
        // Double.toString formats each value, e.g. 0.5 as "0.5" and 1.0e7 as "1.0E7"; this text is
        // what createSpectrum later parses back.
        this.getJTextFieldEMaxTh().setText(Double.toString(sp.getEMaxTh()));
        this.getJTextFieldEMaxEpi().setText(Double.toString(sp.getEMaxEpi()));
        this.getJTextFieldThetaTh().setText(Double.toString(sp.getThetaTh()));
        this.getJTextFieldThetaFis().setText(Double.toString(sp.getThetaFis()));

    }

    @Override
    public PWRSpectrumParameters createSpectrum() throws BadSpectrumException {
        // Fields are parsed in the order E(max,th), E(max,epi), theta(th), theta(fis), and the
        // first failure ends the method, so one error is reported per call. Example: "abc" in the
        // E(max,th) field selects that text, moves focus there and throws with problem type 1
        // without reading the other three fields.
        double eMaxTh;
        try {
            eMaxTh = ScientificNotation.parseDouble(jTextFieldEMaxTh.getText());
        } catch (NumberFormatException nfe) {
            // Selecting the whole text and grabbing focus lets the user retype the bad entry at
            // once; the problem type thrown next matches the case label used below for the same
            // field.
            jTextFieldEMaxTh.selectAll();
            jTextFieldEMaxTh.grabFocus();
            throw new BadSpectrumException("E(max,th) must be a number.", 1);
        }
        double eMaxEpi;
        try {
            eMaxEpi = ScientificNotation.parseDouble(jTextFieldEMaxEpi.getText());
        } catch (NumberFormatException nfe) {
            jTextFieldEMaxEpi.selectAll();
            jTextFieldEMaxEpi.grabFocus();
            throw new BadSpectrumException("E(max,epi) must be a number.", 2);
        }
        double thetaTh;
        try {
            thetaTh = ScientificNotation.parseDouble(jTextFieldThetaTh.getText());
        } catch (NumberFormatException nfe) {
            jTextFieldThetaTh.selectAll();
            jTextFieldThetaTh.grabFocus();
            throw new BadSpectrumException("theta(th) must be a number.", 7);
        }
        double thetaFis;
        try {
            thetaFis = ScientificNotation.parseDouble(jTextFieldThetaFis.getText());
        } catch (NumberFormatException nfe) {
            jTextFieldThetaFis.selectAll();
            jTextFieldThetaFis.grabFocus();
            throw new BadSpectrumException("theta(fis) must be a number.", 8);
        }
        // Parsing only checks that each entry is a number; a BadSpectrumException from the
        // constructor carries a problem type that is mapped back to a field below.
        try {
            return new PWRSpectrumParameters(eMaxTh, eMaxEpi, thetaTh, thetaFis);
        } catch (BadSpectrumException bse) {
            // Codes 1, 2, 7 and 8 are the same ones used above for parse failures, so each selects
            // one text field, e.g. a rejection with type 7 focuses theta(th); any other code
            // focuses nothing, and in every case the same exception is rethrown to the caller.
            switch (bse.getProblemType()) {
                case 1:
                    jTextFieldEMaxTh.selectAll();
                    jTextFieldEMaxTh.grabFocus();
                    break;
                case 2:
                    jTextFieldEMaxEpi.selectAll();
                    jTextFieldEMaxEpi.grabFocus();
                    break;
                case 7:
                    jTextFieldThetaTh.selectAll();
                    jTextFieldThetaTh.grabFocus();
                    break;
                case 8:
                    jTextFieldThetaFis.selectAll();
                    jTextFieldThetaFis.grabFocus();
                    break;
                default:
                    break;
            }
            throw bse;
        }
    }

    @Override
    public void initialValues() {
        // Reads the same four keys that saveValues writes, so the form reopens with the last saved
        // entries; going through the getters creates the text fields if they do not yet exist.
        Settings s = JanisSettings.getInstance();
        getJTextFieldEMaxTh().setText(Double.toString(s.getDouble("weighting.spectrum.pwr.e_max_th")));
        getJTextFieldEMaxEpi().setText(Double.toString(s.getDouble("weighting.spectrum.pwr.e_max_epi")));
        getJTextFieldThetaTh().setText(Double.toString(s.getDouble("weighting.spectrum.pwr.theta_th")));
        getJTextFieldThetaFis().setText(Double.toString(s.getDouble("weighting.spectrum.pwr.theta_fis")));
    }

    @Override
    public void saveValues() {
        // All four fields are parsed before any setting is written, so if one fails with
        // NumberFormatException none of the keys change and save is not called.
        try {
            double eMaxTh = ScientificNotation.parseDouble(jTextFieldEMaxTh.getText());
            double eMaxEpi = ScientificNotation.parseDouble(jTextFieldEMaxEpi.getText());
            double thetaTh = ScientificNotation.parseDouble(jTextFieldThetaTh.getText());
            double thetaFis = ScientificNotation.parseDouble(jTextFieldThetaFis.getText());
            Settings s = JanisSettings.getInstance();
            s.setDouble("weighting.spectrum.pwr.e_max_th", eMaxTh);
            s.setDouble("weighting.spectrum.pwr.e_max_epi", eMaxEpi);
            s.setDouble("weighting.spectrum.pwr.theta_th", thetaTh);
            s.setDouble("weighting.spectrum.pwr.theta_fis", thetaFis);
            // Persists the settings once, after all four setDouble calls have succeeded.
            s.save();
        } catch (NumberFormatException e) {
            // The failure is logged as a warning and not rethrown, so the caller gets no
            // indication that nothing was stored.
            logger.warn("Cannot save last values",e);
        }
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Any Throwable raised while building the panel goes to JanisErrorHandler.catchError
        // rather than out of the constructor, so the constructor still returns if a step fails.
        try {
            this.setName("SpectrumPWRPanel");
            // Preferred, current, minimum and maximum size are all 465 by 80. The content is 220 +
            // 2 + 220 = 442 pixels wide with zero horizontal gap, centered, and 70 pixels high
            // below the 5-pixel vertical gap, which uses 75 of the 80 pixels.
            this.setPreferredSize(new java.awt.Dimension(465, 80));
            this.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));
            this.setSize(465, 80);
            this.setMinimumSize(new java.awt.Dimension(465, 80));
            this.setMaximumSize(new java.awt.Dimension(465, 80));
            // Add order is left-to-right order in the FlowLayout: energy column, separator, theta
            // column.
            this.add(getJPanelEnergy());
            this.add(getJPanelSeparator());
            this.add(getJPanelTheta());
            // Runs last, after the column getters above have created all four text fields.
            initialValues();
        } catch (Throwable e) {
            handleException(e);
        }
    }

    /**
     * Shared by every builder in this class, so each construction failure is reported through
     * JanisErrorHandler.
     */
    private void handleException(Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }

    /**
     * This method initializes JPanelEnergy
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelEnergy() {
        // Stacks the E(max,th) row above the E(max,epi) row. With no size set here, the BoxLayout
        // takes its size from the two 220 by 35 rows, giving 220 by 70.
        if (jPanelEnergy == null) {
            try {
                jPanelEnergy = new JPanel();
                jPanelEnergy.setName("JPanelEnergy");
                jPanelEnergy.setLayout(new BoxLayout(jPanelEnergy, BoxLayout.Y_AXIS));
                jPanelEnergy.add(getJPanelEMaxTh());
                jPanelEnergy.add(getJPanelEMaxEpi());
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jPanelEnergy;
    }

    /**
     * This method initializes JPanelSeparator
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelSeparator() {
        // An empty 2 by 70 panel whose etched border draws the vertical divider between the
        // columns; it holds no children, so it needs no layout manager.
        if (jPanelSeparator == null) {
            try {
                jPanelSeparator = new JPanel();
                jPanelSeparator.setName("JPanelSeparator");
                jPanelSeparator.setBorder(new EtchedBorder());
                jPanelSeparator.setLayout(null);
                jPanelSeparator.setMaximumSize(new java.awt.Dimension(2, 70));
                jPanelSeparator.setPreferredSize(new java.awt.Dimension(2, 70));
                jPanelSeparator.setMinimumSize(new java.awt.Dimension(2, 70));
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jPanelSeparator;
    }

    /**
     * This method initializes JPanelTheta
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelTheta() {
        // Same stacking as the energy column, for the theta(th) and theta(fis) rows, but sized
        // explicitly to 220 by 70, the sum of its two rows.
        if (jPanelTheta == null) {
            try {
                jPanelTheta = new JPanel();
                jPanelTheta.setName("JPanelTheta");
                jPanelTheta.setPreferredSize(new java.awt.Dimension(220, 70));
                jPanelTheta.setLayout(new BoxLayout(jPanelTheta, BoxLayout.Y_AXIS));
                jPanelTheta.setMaximumSize(new java.awt.Dimension(220, 70));
                jPanelTheta.setMinimumSize(new java.awt.Dimension(220, 70));
                jPanelTheta.add(getJPanelThetaTh());
                jPanelTheta.add(getJPanelThetaFis());
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jPanelTheta;
    }

    /**
     * This method initializes jLabelEMaxEpi
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelEMaxEpi() {
        // All four name labels share a fixed 65 by 25 size, so the text fields start at the same
        // offset in every row of both columns.
        if (jLabelEMaxEpi == null) {
            try {
                jLabelEMaxEpi = new JLabel();
                jLabelEMaxEpi.setName("JLabelEMaxEpi");
                jLabelEMaxEpi.setPreferredSize(new java.awt.Dimension(65, 25));
                jLabelEMaxEpi.setText("Emax,epi : ");
                jLabelEMaxEpi.setMaximumSize(new java.awt.Dimension(65, 25));
                jLabelEMaxEpi.setMinimumSize(new java.awt.Dimension(65, 25));
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jLabelEMaxEpi;
    }

    /**
     * This method initializes jLabelEMaxTh
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelEMaxTh() {
        if (jLabelEMaxTh == null) {
            try {
                jLabelEMaxTh = new JLabel();
                jLabelEMaxTh.setName("JLabelEMaxTh");
                jLabelEMaxTh.setPreferredSize(new java.awt.Dimension(65, 25));
                jLabelEMaxTh.setText("Emax,th : ");
                jLabelEMaxTh.setMaximumSize(new java.awt.Dimension(65, 25));
                jLabelEMaxTh.setMinimumSize(new java.awt.Dimension(65, 25));
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jLabelEMaxTh;
    }

    /**
     * This method initializes jLabelThetaFis
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelThetaFis() {
        if (jLabelThetaFis == null) {
            try {
                jLabelThetaFis = new JLabel();
                jLabelThetaFis.setName("JLabelThetaFis");
                jLabelThetaFis.setPreferredSize(new java.awt.Dimension(65, 25));
                jLabelThetaFis.setText("Theta,fis : ");
                jLabelThetaFis.setMaximumSize(new java.awt.Dimension(65, 25));
                jLabelThetaFis.setMinimumSize(new java.awt.Dimension(65, 25));
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jLabelThetaFis;
    }

    /**
     * This method initializes jLabelThetaTh
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelThetaTh() {
        if (jLabelThetaTh == null) {
            try {
                jLabelThetaTh = new JLabel();
                jLabelThetaTh.setName("JLabelThetaTh");
                jLabelThetaTh.setPreferredSize(new java.awt.Dimension(65, 25));
                jLabelThetaTh.setText("Theta,th : ");
                jLabelThetaTh.setMaximumSize(new java.awt.Dimension(65, 25));
                jLabelThetaTh.setMinimumSize(new java.awt.Dimension(65, 25));
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jLabelThetaTh;
    }

    /**
     * This method initializes jLabelUnitEMaxEpi
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelUnitEMaxEpi() {
        // Each unit label is fixed at 31 by 25 and is placed after its text field in the row.
        if (jLabelUnitEMaxEpi == null) {
            try {
                jLabelUnitEMaxEpi = new JLabel();
                jLabelUnitEMaxEpi.setName("JLabelUnitEMaxEpi");
                jLabelUnitEMaxEpi.setPreferredSize(new java.awt.Dimension(31, 25));
                jLabelUnitEMaxEpi.setText(" in eV");
                jLabelUnitEMaxEpi.setMaximumSize(new java.awt.Dimension(31, 25));
                jLabelUnitEMaxEpi.setMinimumSize(new java.awt.Dimension(31, 25));
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jLabelUnitEMaxEpi;
    }

    /**
     * This method initializes JLabelUnitEMaxTh
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelUnitEMaxTh() {
        if (jLabelUnitEMaxTh == null) {
            try {
                jLabelUnitEMaxTh = new JLabel();
                jLabelUnitEMaxTh.setName("JLabelUnitEMaxTh");
                jLabelUnitEMaxTh.setPreferredSize(new java.awt.Dimension(31, 25));
                jLabelUnitEMaxTh.setText(" in eV");
                jLabelUnitEMaxTh.setMaximumSize(new java.awt.Dimension(31, 25));
                jLabelUnitEMaxTh.setMinimumSize(new java.awt.Dimension(31, 25));
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jLabelUnitEMaxTh;
    }

    /**
     * This method initializes JLabelUnitThetaFis
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelUnitThetaFis() {
        if (jLabelUnitThetaFis == null) {
            try {
                jLabelUnitThetaFis = new JLabel();
                jLabelUnitThetaFis.setName("JLabelUnitThetaFis");
                jLabelUnitThetaFis.setPreferredSize(new java.awt.Dimension(31, 25));
                jLabelUnitThetaFis.setText(" in eV");
                jLabelUnitThetaFis.setMaximumSize(new java.awt.Dimension(31, 25));
                jLabelUnitThetaFis.setMinimumSize(new java.awt.Dimension(31, 25));
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jLabelUnitThetaFis;
    }

    /**
     * This method initializes JLabelUnitThetaTh
     *
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelUnitThetaTh() {
        if (jLabelUnitThetaTh == null) {
            try {
                jLabelUnitThetaTh = new JLabel();
                jLabelUnitThetaTh.setName("JLabelUnitThetaTh");
                jLabelUnitThetaTh.setPreferredSize(new java.awt.Dimension(31, 25));
                jLabelUnitThetaTh.setText(" in eV");
                jLabelUnitThetaTh.setMaximumSize(new java.awt.Dimension(31, 25));
                jLabelUnitThetaTh.setMinimumSize(new java.awt.Dimension(31, 25));
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jLabelUnitThetaTh;
    }

    /**
     * This method initializes jPanelEMaxEpi
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelEMaxEpi() {
        // Label, text field and unit label are left-aligned with FlowLayout's default 5-pixel
        // gaps: 65 + 100 + 31 plus four gaps of 5 gives 216, which fits the fixed 220-pixel row. A
        // wider child would wrap to a second line inside the 35-pixel height.
        if (jPanelEMaxEpi == null) {
            try {
                jPanelEMaxEpi = new JPanel();
                jPanelEMaxEpi.setName("JPanelEMaxEpi");
                jPanelEMaxEpi.setPreferredSize(new java.awt.Dimension(220, 35));
                jPanelEMaxEpi.setLayout(new FlowLayout(FlowLayout.LEFT));
                jPanelEMaxEpi.setMaximumSize(new java.awt.Dimension(220, 35));
                jPanelEMaxEpi.setMinimumSize(new java.awt.Dimension(220, 35));
                jPanelEMaxEpi.add(getJLabelEMaxEpi());
                jPanelEMaxEpi.add(getJTextFieldEMaxEpi());
                jPanelEMaxEpi.add(getJLabelUnitEMaxEpi());
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jPanelEMaxEpi;
    }

    /**
     * This method initializes JPanelEMaxTh
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelEMaxTh() {
        // Same three-part row as the E(max,epi) row; getJPanelEnergy adds this one first, so it
        // appears on top.
        if (jPanelEMaxTh == null) {
            try {
                jPanelEMaxTh = new JPanel();
                jPanelEMaxTh.setName("JPanelEMaxTh");
                jPanelEMaxTh.setPreferredSize(new java.awt.Dimension(220, 35));
                jPanelEMaxTh.setLayout(new FlowLayout(FlowLayout.LEFT));
                jPanelEMaxTh.setMinimumSize(new java.awt.Dimension(220, 35));
                jPanelEMaxTh.setMaximumSize(new java.awt.Dimension(220, 35));
                jPanelEMaxTh.add(getJLabelEMaxTh());
                jPanelEMaxTh.add(getJTextFieldEMaxTh());
                jPanelEMaxTh.add(getJLabelUnitEMaxTh());
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jPanelEMaxTh;
    }

    /**
     * This method initializes jPanelThetaFis
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelThetaFis() {
        // getJPanelTheta adds the theta(th) row before this one, so this row sits underneath it.
        if (jPanelThetaFis == null) {
            try {
                jPanelThetaFis = new JPanel();
                jPanelThetaFis.setName("JPanelThetaFis");
                jPanelThetaFis.setPreferredSize(new java.awt.Dimension(220, 35));
                jPanelThetaFis.setLayout(new FlowLayout(FlowLayout.LEFT));
                jPanelThetaFis.setMaximumSize(new java.awt.Dimension(220, 35));
                jPanelThetaFis.setMinimumSize(new java.awt.Dimension(220, 35));
                jPanelThetaFis.add(getJLabelThetaFis());
                jPanelThetaFis.add(getJTextFieldThetaFis());
                jPanelThetaFis.add(getJLabelUnitThetaFis());
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jPanelThetaFis;
    }

    /**
     * This method initializes jPanelThetaTh
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelThetaTh() {
        // Top row of the theta column; its text field is the one focused for problem type 7.
        if (jPanelThetaTh == null) {
            try {
                jPanelThetaTh = new JPanel();
                jPanelThetaTh.setName("JPanelThetaTh");
                jPanelThetaTh.setPreferredSize(new java.awt.Dimension(220, 35));
                jPanelThetaTh.setLayout(new FlowLayout(FlowLayout.LEFT));
                jPanelThetaTh.setMaximumSize(new java.awt.Dimension(220, 35));
                jPanelThetaTh.setMinimumSize(new java.awt.Dimension(220, 35));
                jPanelThetaTh.add(getJLabelThetaTh());
                jPanelThetaTh.add(getJTextFieldThetaTh());
                jPanelThetaTh.add(getJLabelUnitThetaTh());
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jPanelThetaTh;
    }

    /**
     * This method initializes jTextFieldEMaxEpi
     *
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldEMaxEpi() {
        // Text fields are fixed at 100 by 25 and start empty until initialValues or
        // setEditedSpectrumParameters fills them; this one is focused for problem type 2.
        if (jTextFieldEMaxEpi == null) {
            try {
                jTextFieldEMaxEpi = new JTextField();
                jTextFieldEMaxEpi.setName("JTextFieldEMaxEpi");
                jTextFieldEMaxEpi.setPreferredSize(new java.awt.Dimension(100, 25));
                jTextFieldEMaxEpi.setMaximumSize(new java.awt.Dimension(100, 25));
                jTextFieldEMaxEpi.setMinimumSize(new java.awt.Dimension(100, 25));
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jTextFieldEMaxEpi;
    }

    /**
     * This method initializes JTextFieldEMaxTh
     *
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldEMaxTh() {
        // Focused by createSpectrum for problem type 1.
        if (jTextFieldEMaxTh == null) {
            try {
                jTextFieldEMaxTh = new JTextField();
                jTextFieldEMaxTh.setName("JTextFieldEMaxTh");
                jTextFieldEMaxTh.setPreferredSize(new java.awt.Dimension(100, 25));
                jTextFieldEMaxTh.setMaximumSize(new java.awt.Dimension(100, 25));
                jTextFieldEMaxTh.setMinimumSize(new java.awt.Dimension(100, 25));
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jTextFieldEMaxTh;
    }

    /**
     * This method initializes JTextFieldThetaFis
     *
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldThetaFis() {
        // Focused by createSpectrum for problem type 8.
        if (jTextFieldThetaFis == null) {
            try {
                jTextFieldThetaFis = new JTextField();
                jTextFieldThetaFis.setName("JTextFieldThetaFis");
                jTextFieldThetaFis.setPreferredSize(new java.awt.Dimension(100, 25));
                jTextFieldThetaFis.setMaximumSize(new java.awt.Dimension(100, 25));
                jTextFieldThetaFis.setMinimumSize(new java.awt.Dimension(100, 25));
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jTextFieldThetaFis;
    }

    /**
     * This method initializes jTextFieldThetaTh
     *
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldThetaTh() {
        if (jTextFieldThetaTh == null) {
            try {
                jTextFieldThetaTh = new JTextField();
                jTextFieldThetaTh.setName("JTextFieldThetaTh");
                jTextFieldThetaTh.setPreferredSize(new java.awt.Dimension(100, 25));
                jTextFieldThetaTh.setMinimumSize(new java.awt.Dimension(100, 25));
                jTextFieldThetaTh.setMaximumSize(new java.awt.Dimension(100, 25));
            } catch (Throwable e) {
                handleException(e);
            }
        }
        return jTextFieldThetaTh;
    }

    /**
     * Runs the panel alone in a JComponentTestBench. Settings are set up first because the
     * constructor reads them through initialValues, and the look and feel is set before the panel
     * is created so its widgets use it.
     */
    public static void main(String[] args) {
        try {
            JanisSettingsInitializer.setupSettings();
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            JComponentTestBench bench = new JComponentTestBench(new SpectrumPWRPanel());
            // Adds a bench button bound to the name createSpectrum.
            bench.addButton("createSpectrum","createSpectrum");
            bench.go();
        } catch (Throwable e) {
            // Any startup failure is printed to standard error, after which main returns.
            e.printStackTrace(System.err);
        }
    }

}
