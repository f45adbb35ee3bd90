/*
 * Swing panel in which the user enters the seven numbers of a general weighting spectrum and turns
 * them into GeneralSpectrumParameters. The panel shows two columns of labelled rows: one energy
 * column and one theta column. The constructor builds the whole component tree once through lazy
 * getters, then fills every text field from the shared settings store. setEditedSpectrumParameters
 * overwrites the fields from an existing spectrum. createSpectrum parses the fields in a fixed
 * order, focuses the offending field and throws BadSpectrumException on the first problem, while
 * saveValues writes all seven values back under the same settings keys that initialValues reads.
 * The seven text fields are the only state these methods share.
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
import org.brametro.janis.format.endf.data.weighting.GeneralSpectrum;
import org.brametro.janis.format.endf.data.weighting.GeneralSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.SpectrumParameters;
import org.brametro.janis.ui.ScientificNotation;
import org.brametro.settings.Settings;
import org.brametro.tools.JComponentTestBench;

/**
 * Edit a general spectrum.
 */
public class SpectrumGeneralPanel extends javax.swing.JPanel 
	implements SpectrumProducer<GeneralSpectrum> {

    /**
     * Used only by saveValues, to report field text that cannot be parsed.
     */
    private static final Logger logger = Logger.getLogger(SpectrumGeneralPanel.class);

    /**
     * Every component field below stays null until its getter first runs, and is then cached for
     * the panel's lifetime. The constructor's initialize reaches each getter through the panel
     * tree, so unless construction failed, all of them exist once the constructor returns. That is
     * what lets createSpectrum and saveValues read the text fields directly.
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
	 * The seven text fields hold the user's input as plain text. initialValues and
	 * setEditedSpectrumParameters write them, and createSpectrum and saveValues parse them.
	 */
	private JTextField jTextFieldEMaxEpi = null;
	private JTextField jTextFieldEMaxTh = null;
	private JTextField jTextFieldThetaFis = null;
	private JTextField jTextFieldThetaTh = null;
    private JLabel jLabelEFus = null;
    private JLabel jLabelEMaxFis = null;
    private JLabel jLabelThetaFus = null;
    private JLabel jLabelUnitEFus = null;
    private JLabel jLabelUnitEMaxFis = null;
    private JLabel jLabelUnitThetaFus = null;
    /**
     * Each row panel holds a label, a text field and a unit label in that order. jPanelEnergy and
     * jPanelTheta stack the rows into the two columns.
     */
    private JPanel jPanelEFis = null;
    private JPanel jPanelEFus = null;
    private JPanel jPanelEMaxEpi = null;
    private JPanel jPanelEMaxTh = null;
    /**
     * Blank row that gives the three-row theta column the same four-row height as the energy
     * column.
     */
    private JPanel jPanelEmpty = null;
    private JPanel jPanelEnergy = null;
    private JPanel jPanelTheta = null;
    private JPanel jPanelThetaFis = null;
    private JPanel jPanelThetaFus = null;
    private JPanel jPanelThetaTh = null;
    private JTextField jTextFieldEFus = null;
    private JTextField jTextFieldEMaxFis = null;
    private JTextField jTextFieldThetaFus = null;
    
    /**
     * Thin etched strip painted between the energy and theta columns.
     */
    private JPanel jPanelSeparator = null;
    

        

    /**
     * This is the default constructor
     */
    public SpectrumGeneralPanel() {
        super();
        // Builds the tree and loads the stored values in one step, so a new panel can be shown and
        // read with no further calls.
        initialize();
    }

    /**
     * Populate panel with values from existing spectrum.
     */
	public void setEditedSpectrumParameters(
			SpectrumParameters<?> spectrumParameters) {
		// The cast throws ClassCastException for any other parameter type. A null argument passes
		// the cast and fails with NullPointerException on the first getter call. Nothing is
		// validated here; the values are shown as they are.
		GeneralSpectrumParameters sp = (GeneralSpectrumParameters) spectrumParameters; 
        // Double.toString writes magnitudes of 10^7 or more, and below 10^-3, in E notation. For
        // example, 2.0e7 shows as "2.0E7" and 0.0253 as "0.0253". The getters return the instances
        // already built by the constructor.
        getJTextFieldEMaxTh().setText(Double.toString(sp.getEMaxTh()));
        getJTextFieldEMaxEpi().setText(Double.toString(sp.getEMaxEpi()));
        getJTextFieldEMaxFis().setText(Double.toString(sp.getEMaxFis()));
        getJTextFieldEFus().setText(Double.toString(sp.getEFus()));
        getJTextFieldThetaTh().setText(Double.toString(sp.getThetaTh()));
        getJTextFieldThetaFis().setText(Double.toString(sp.getThetaFis()));
        getJTextFieldThetaFus().setText(Double.toString(sp.getThetaFus()));
	}	
	
	/**
	 * Create new spectrum from input.
	 * 
	 * @return New spectrum parameters.
	 */
	public GeneralSpectrumParameters createSpectrum() 
		throws BadSpectrumException {
			// The zero starts only satisfy definite assignment. Each is either replaced by a
			// parsed value or the method leaves by throwing, so a zero never reaches the
			// constructor unless the user typed it.
			double eMaxTh = 0;
			double eMaxEpi = 0;
	    	double eMaxFis = 0;
	    	double eFus = 0;
			double thetaTh = 0;
			double thetaFis = 0;
			double thetaFus = 0;

			// Fields are parsed top to bottom, first the energy column and then the theta column.
			// The first failure ends the method. For example, with "abc" in EMaxTh and "x" in
			// ThetaFus, only problem type 1 is thrown, only EMaxTh gets focus, and ThetaFus is
			// never read.
			try {
				eMaxTh = ScientificNotation.parseDouble(jTextFieldEMaxTh.getText());  
			}
			catch(NumberFormatException nfe) {
				// Selecting all of the text before focusing lets the user replace the bad entry
				// just by typing.
				jTextFieldEMaxTh.selectAll();
				jTextFieldEMaxTh.grabFocus();
				// The second argument is the problem type. The catch block at the end of this
				// method maps the same numbers back to fields.
				throw new BadSpectrumException("E(max,th) must be a number.",
						1);  
			}
			
			// Same pattern as the previous field, with problem type 2 for EMaxEpi.
			try {
				eMaxEpi = ScientificNotation.parseDouble(jTextFieldEMaxEpi.getText());  
			}
			catch(NumberFormatException nfe) {
				jTextFieldEMaxEpi.selectAll();
				jTextFieldEMaxEpi.grabFocus();
				throw new BadSpectrumException("E(max,epi) must be a number.",
						2);  
			}
			
			// The EMaxFis field reports problem type 3. This number is not among those handled by
			// the focus switch below, but this path focuses the field itself before throwing.
			try {
				eMaxFis = ScientificNotation.parseDouble(jTextFieldEMaxFis.getText());  
			}
			catch(NumberFormatException nfe) {
				jTextFieldEMaxFis.selectAll();
				jTextFieldEMaxFis.grabFocus();
				throw new BadSpectrumException("E(max,fis) must be a number.",
						3);  
			}
			
			// EFus uses type 4. The theta fields continue at 7, so types 5 and 6 are never thrown
			// from this method.
			try {
				eFus = ScientificNotation.parseDouble(jTextFieldEFus.getText()); 
			}
			catch(NumberFormatException nfe) {
				jTextFieldEFus.selectAll();
				jTextFieldEFus.grabFocus();
				throw new BadSpectrumException("E(fus) must be a number.",
						4);  
			}
			
			// The three theta fields use problem types 7, 8 and 9, in the order they appear on
			// screen.
			try {
				thetaTh = ScientificNotation.parseDouble(jTextFieldThetaTh.getText());
			}
			catch(NumberFormatException nfe) {
				jTextFieldThetaTh.selectAll();
				jTextFieldThetaTh.grabFocus();
				throw new BadSpectrumException("theta(th) must be a number.",
						7);  
			}
			
			try {
				thetaFis = ScientificNotation.parseDouble(jTextFieldThetaFis.getText()); 
			}
			catch(NumberFormatException nfe) {
				jTextFieldThetaFis.selectAll();
				jTextFieldThetaFis.grabFocus();
				throw new BadSpectrumException("theta(fis) must be a number.",
						8);  
			}
	
			try {
				thetaFus = ScientificNotation.parseDouble(jTextFieldThetaFus.getText()); 
			}
			catch(NumberFormatException nfe) {
				jTextFieldThetaFus.selectAll();
				jTextFieldThetaFus.grabFocus();
				throw new BadSpectrumException("theta(fus) must be a number.",
						9);  
			}
			
        	// At this point all seven texts are numbers. The GeneralSpectrumParameters constructor
        	// may still reject the combination with its own BadSpectrumException, whose problem
        	// type decides which field gets focus.
        	try {
        		return new GeneralSpectrumParameters(eMaxTh, eMaxEpi,
        				eMaxFis, eFus, thetaTh, thetaFis, thetaFus);
        	}
        	catch(BadSpectrumException bse) {
        		// focus the field the problem type refers to
        		switch(bse.getProblemType()) {
        		// Types 1, 2, 7 and 8 select and focus EMaxTh, EMaxEpi, ThetaTh and ThetaFis
        		// respectively. Any other type, for example 3 or 9, leaves focus where it already
        		// is.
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
        		// Unmatched problem types only skip the focus change. The exception is still
        		// rethrown below.
        		default:
        			break;
        		}
        		// Rethrowing the same instance keeps the constructor's message and problem type
        		// for the caller to display.
        		throw bse;
        	}
	}
	
	/**
	 * Assign initial values.
	 */
	public void initialValues() {
		// The seven keys read here are exactly the keys saveValues writes. So once saveValues has
		// stored them, a panel constructed later starts from those stored numbers.
		Settings s = JanisSettings.getInstance();
		// Each stored double is shown through Double.toString, the same formatting that
		// setEditedSpectrumParameters uses, so both sources fill the fields in one textual style.
		getJTextFieldEMaxTh().setText(Double.toString(s.getDouble("weighting.spectrum.gnl.e_max_th")));
        getJTextFieldEMaxEpi().setText(Double.toString(s.getDouble("weighting.spectrum.gnl.e_max_epi")));
        getJTextFieldEMaxFis().setText(Double.toString(s.getDouble("weighting.spectrum.gnl.e_max_fis")));
        getJTextFieldEFus().setText(Double.toString(s.getDouble("weighting.spectrum.gnl.e_fus")));
        getJTextFieldThetaTh().setText(Double.toString(s.getDouble("weighting.spectrum.gnl.theta_th")));
        getJTextFieldThetaFis().setText(Double.toString(s.getDouble("weighting.spectrum.gnl.theta_fis")));
        getJTextFieldThetaFus().setText(Double.toString(s.getDouble("weighting.spectrum.gnl.theta_fus")));
	}	

	/**
	 * Save current values.
	 */
	public void saveValues() {
		// All seven fields are parsed before the first setDouble call. If
		// ScientificNotation.parseDouble rejects any single entry, the method jumps to the catch
		// before any key changes, and the settings keep all seven previous values.
		try {
			// Only parsing is checked here. GeneralSpectrumParameters is not constructed, so
			// values are stored whether or not createSpectrum would accept their combination.
			double eMaxTh = ScientificNotation.parseDouble(jTextFieldEMaxTh.getText());
			double eMaxEpi = ScientificNotation.parseDouble(jTextFieldEMaxEpi.getText());
			double eMaxFis = ScientificNotation.parseDouble(jTextFieldEMaxFis.getText());
			double eFus = ScientificNotation.parseDouble(jTextFieldEFus.getText());
			double thetaTh = ScientificNotation.parseDouble(jTextFieldThetaTh.getText());
			double thetaFis = ScientificNotation.parseDouble(jTextFieldThetaFis.getText());
			double thetaFus = ScientificNotation.parseDouble(jTextFieldThetaFus.getText());
    		// The settings instance is fetched only after every value has parsed.
    		Settings s = JanisSettings.getInstance();
    		s.setDouble("weighting.spectrum.gnl.e_max_th", eMaxTh);
    		s.setDouble("weighting.spectrum.gnl.e_max_epi", eMaxEpi);
    		s.setDouble("weighting.spectrum.gnl.e_max_fis", eMaxFis);
    		s.setDouble("weighting.spectrum.gnl.e_fus", eFus);
    		s.setDouble("weighting.spectrum.gnl.theta_th", thetaTh);
    		s.setDouble("weighting.spectrum.gnl.theta_fis", thetaFis);
    		s.setDouble("weighting.spectrum.gnl.theta_fus", thetaFus);
    		// save runs once, after all seven keys have been set.
    		s.save();
		}
		catch(NumberFormatException e) {
			// invalid input: nothing is saved
			logger.warn("Cannot save last values", e);
		}
	}
    /**
     * This method initializes this
     * 
     */
    private void initialize() {
        // Any Throwable raised while laying out or loading values is handed to handleException,
        // and the constructor still returns normally with whatever was built.
        try {
            this.setName("SpectrumGeneralPanel");
            // Preferred, current, minimum and maximum sizes are all 460 by 150, so containers that
            // honour these sizes keep the panel fixed.
            this.setPreferredSize(new Dimension(460, 150));
            // This is a centred FlowLayout with no horizontal gap and a 5-pixel vertical gap. The
            // three children sit side by side because 220 + 2 + 220 = 442 fits in 460 pixels. The
            // 140-pixel-high columns plus the 5-pixel top gap use 145 of the 150 pixels.
            this.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));
            this.setSize(460, 150);
            this.setMinimumSize(new Dimension(460, 150));
            this.setMaximumSize(new Dimension(460, 150));
            // FlowLayout ignores the name passed as a constraint. Only the order of these three
            // add calls fixes the left-to-right order: energy, separator, theta.
            this.add(getJPanelEnergy(), getJPanelEnergy().getName());
            this.add(getJPanelSeparator(), getJPanelSeparator().getName());
            this.add(getJPanelTheta(), getJPanelTheta().getName());
            // Values are loaded last, after every text field exists in the tree.
            this.initialValues();
        } catch (Throwable e) {
            handleException(e);
        }
    }

    /**
     * Handle an exception
     */
    private void handleException(Throwable exception) {
        // Single sink for the Throwables caught by initialize and by every component getter.
        JanisErrorHandler.catchError(exception);
    }
    /**
     * This method initializes jPanelEnergy	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanelEnergy() {
        // Built on the first call only. Later calls return the cached panel, so initialize and any
        // other caller share one instance.
        if (jPanelEnergy == null) {
            try {
                jPanelEnergy = new JPanel();
                jPanelEnergy.setName("JPanelEnergy");
                // A Y_AXIS BoxLayout stacks the four 220-by-35 rows into one column that is 140
                // pixels high. That matches the separator's height.
                jPanelEnergy.setLayout(new BoxLayout(jPanelEnergy, BoxLayout.Y_AXIS));
                jPanelEnergy.add(getJPanelEMaxTh());
                jPanelEnergy.add(getJPanelEMaxEpi());
                // jPanelEFis is the row that holds jLabelEMaxFis and jTextFieldEMaxFis.
                jPanelEnergy.add(getJPanelEFis());
                jPanelEnergy.add(getJPanelEFus());
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        // If construction threw before assignment, this returns null, and the next call tries to
        // build the panel again.
        return jPanelEnergy;
    }
    /**
     * This method initializes jLabelEMaxTh	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getJLabelEMaxTh() {
        // Equal preferred, minimum and maximum sizes pin each name label at 65 by 25, so the
        // fields line up in both columns.
        if (jLabelEMaxTh == null) {
            try {
                jLabelEMaxTh = new JLabel();
                jLabelEMaxTh.setName("JLabelEMaxTh");
                jLabelEMaxTh.setPreferredSize(new Dimension(65, 25));
                jLabelEMaxTh.setText("Emax,th : ");
                jLabelEMaxTh.setMaximumSize(new Dimension(65, 25));
                jLabelEMaxTh.setMinimumSize(new Dimension(65, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jLabelEMaxTh;
    }
    /**
     * This method initializes jLabelEMaxEpi	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getJLabelEMaxEpi() {
        // Built the same way as getJLabelEMaxTh, differing only in name and text.
        if (jLabelEMaxEpi == null) {
            try {
                jLabelEMaxEpi = new JLabel();
                jLabelEMaxEpi.setName("JLabelEMaxEpi");
                jLabelEMaxEpi.setPreferredSize(new Dimension(65, 25));
                jLabelEMaxEpi.setText("Emax,epi : ");
                jLabelEMaxEpi.setMaximumSize(new Dimension(65, 25));
                jLabelEMaxEpi.setMinimumSize(new Dimension(65, 25));
            } catch (Throwable e) {
                handleException(e);
               
            }
        }
        return jLabelEMaxEpi;
    }
    /**
     * This method initializes jLabelEMaxFis	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getJLabelEMaxFis() {
        // Same fixed 65-by-25 label as the others. It sits in jPanelEFis.
        if (jLabelEMaxFis == null) {
            try {
                jLabelEMaxFis = new JLabel();
                jLabelEMaxFis.setName("JLabelEMaxFis");
                jLabelEMaxFis.setPreferredSize(new Dimension(65, 25));
                jLabelEMaxFis.setText("Emax,fis : ");
                jLabelEMaxFis.setMaximumSize(new Dimension(65, 25));
                jLabelEMaxFis.setMinimumSize(new Dimension(65, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jLabelEMaxFis;
    }
    /**
     * This method initializes jLabelEFus	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getJLabelEFus() {
        // The text here has no "max" in it, unlike the three energy labels above. Its size rules
        // are identical.
        if (jLabelEFus == null) {
            try {
                jLabelEFus = new JLabel();
                jLabelEFus.setName("JLabelEFus");
                jLabelEFus.setPreferredSize(new Dimension(65, 25));
                jLabelEFus.setText("E fus : ");
                jLabelEFus.setMaximumSize(new Dimension(65, 25));
                jLabelEFus.setMinimumSize(new Dimension(65, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jLabelEFus;
    }
    /**
     * This method initializes jPanelSeparator	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanelSeparator() {
        // Null layout, because the strip holds no children and only its border is painted. At 2 by
        // 140 pixels it spans the full height of both columns.
        if (jPanelSeparator == null) {
            try {
                jPanelSeparator = new JPanel();
                jPanelSeparator.setName("JPanelSeparator");
                jPanelSeparator.setBorder(new EtchedBorder());
                jPanelSeparator.setLayout(null);
                jPanelSeparator.setMaximumSize(new Dimension(2, 140));
                jPanelSeparator.setPreferredSize(new Dimension(2, 140));
                jPanelSeparator.setMinimumSize(new Dimension(2, 140));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jPanelSeparator;
    }
    /**
     * This method initializes jPanelTheta	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanelTheta() {
        if (jPanelTheta == null) {
            try {
                jPanelTheta = new JPanel();
                jPanelTheta.setName("JPanelTheta");
                // Three theta rows plus the empty row give four 35-pixel rows, so this column is
                // also 140 pixels high and the two columns line up in the outer FlowLayout.
                jPanelTheta.setLayout(new BoxLayout(jPanelTheta, BoxLayout.Y_AXIS));
                jPanelTheta.add(getJPanelThetaTh());
                jPanelTheta.add(getJPanelThetaFis());
                jPanelTheta.add(getJPanelThetaFus());
                // The empty row goes last, so the filler sits below the ThetaFus row.
                jPanelTheta.add(getJPanelEmpty());
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jPanelTheta;
    }
    /**
     * This method initializes jPanelThetaTh	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanelThetaTh() {
        if (jPanelThetaTh == null) {
            try {
                jPanelThetaTh = new JPanel();
                jPanelThetaTh.setName("JPanelThetaTh");
                // Rows are 220 by 35. A left FlowLayout with its default 5-pixel gaps needs
                // 5+65+5+100+5+31+5 = 216 pixels across and 5+25+5 = 35 pixels down, so the label,
                // field and unit label stay on one line.
                jPanelThetaTh.setPreferredSize(new Dimension(220, 35));
                jPanelThetaTh.setLayout(new FlowLayout(FlowLayout.LEFT));
                jPanelThetaTh.setMaximumSize(new Dimension(220, 35));
                jPanelThetaTh.setMinimumSize(new Dimension(220, 35));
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
     * This method initializes jPanelThetaFis	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanelThetaFis() {
        if (jPanelThetaFis == null) {
            try {
                jPanelThetaFis = new JPanel();
                jPanelThetaFis.setName("JPanelThetaFis");
                // Same 220-by-35 row geometry as jPanelThetaTh, holding the ThetaFis label, field
                // and unit label.
                jPanelThetaFis.setPreferredSize(new Dimension(220, 35));
                jPanelThetaFis.setLayout(new FlowLayout(FlowLayout.LEFT));
                jPanelThetaFis.setMaximumSize(new Dimension(220, 35));
                jPanelThetaFis.setMinimumSize(new Dimension(220, 35));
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
     * This method initializes jPanelThetaFus	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanelThetaFus() {
        if (jPanelThetaFus == null) {
            try {
                jPanelThetaFus = new JPanel();
                jPanelThetaFus.setName("JPanelThetaFus");
                // Third and last input row of the theta column. jPanelEmpty follows it in the
                // column.
                jPanelThetaFus.setPreferredSize(new Dimension(220, 35));
                jPanelThetaFus.setLayout(new FlowLayout(FlowLayout.LEFT));
                jPanelThetaFus.setMaximumSize(new Dimension(220, 35));
                jPanelThetaFus.setMinimumSize(new Dimension(220, 35));
                jPanelThetaFus.add(getJLabelThetaFus());
                jPanelThetaFus.add(getJTextFieldThetaFus());
                jPanelThetaFus.add(getJLabelUnitThetaFus());
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jPanelThetaFus;
    }
    /**
     * This method initializes jPanelEmpty	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanelEmpty() {
        if (jPanelEmpty == null) {
            try {
                jPanelEmpty = new JPanel();
                jPanelEmpty.setName("JPanelEmpty");
                // Null layout and no children. The panel only occupies a fourth 220-by-35 slot in
                // the theta column.
                jPanelEmpty.setLayout(null);
                jPanelEmpty.setMaximumSize(new Dimension(220, 35));
                jPanelEmpty.setPreferredSize(new Dimension(220, 35));
                // A value of 0.5 centres the row on the BoxLayout axis. This is also the default
                // alignment the other rows use.
                jPanelEmpty.setAlignmentX(0.5F);
                jPanelEmpty.setMinimumSize(new Dimension(220, 35));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jPanelEmpty;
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
                // Same fixed label size as the energy labels, so both columns measure alike.
                jLabelThetaFis.setPreferredSize(new Dimension(65, 25));
                jLabelThetaFis.setText("Theta,fis : ");
                jLabelThetaFis.setMaximumSize(new Dimension(65, 25));
                jLabelThetaFis.setMinimumSize(new Dimension(65, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jLabelThetaFis;
    }
    /**
     * This method initializes jLabelThetaFus	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getJLabelThetaFus() {
        if (jLabelThetaFus == null) {
            try {
                jLabelThetaFus = new JLabel();
                jLabelThetaFus.setName("JLabelThetaFus");
                // Label for the third theta row. It is built like the other theta labels.
                jLabelThetaFus.setPreferredSize(new Dimension(65, 25));
                jLabelThetaFus.setText("Theta,fus : ");
                jLabelThetaFus.setMaximumSize(new Dimension(65, 25));
                jLabelThetaFus.setMinimumSize(new Dimension(65, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jLabelThetaFus;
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
                // Label for the first theta row.
                jLabelThetaTh.setPreferredSize(new Dimension(65, 25));
                jLabelThetaTh.setText("Theta,th : ");
                jLabelThetaTh.setMaximumSize(new Dimension(65, 25));
                jLabelThetaTh.setMinimumSize(new Dimension(65, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jLabelThetaTh;
    }

    /**
     * This method initializes jLabelUnitEFus	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getJLabelUnitEFus() {
        if (jLabelUnitEFus == null) {
            try {
                jLabelUnitEFus = new JLabel();
                jLabelUnitEFus.setName("JLabelUnitEFus");
                // Each unit label is pinned at 31 by 25 and fills the last slot of its row. The
                // width is part of the 216-pixel row sum above.
                jLabelUnitEFus.setPreferredSize(new Dimension(31, 25));
                jLabelUnitEFus.setText(" in eV");
                jLabelUnitEFus.setMaximumSize(new Dimension(31, 25));
                jLabelUnitEFus.setMinimumSize(new Dimension(31, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jLabelUnitEFus;
    }

    /**
     * This method initializes jLabelUnitEMaxEpi	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getJLabelUnitEMaxEpi() {
        if (jLabelUnitEMaxEpi == null) {
            try {
                jLabelUnitEMaxEpi = new JLabel();
                jLabelUnitEMaxEpi.setName("JLabelUnitEMaxEpi");
                // Same size and text as the other unit labels.
                jLabelUnitEMaxEpi.setPreferredSize(new Dimension(31, 25));
                jLabelUnitEMaxEpi.setText(" in eV");
                jLabelUnitEMaxEpi.setMaximumSize(new Dimension(31, 25));
                jLabelUnitEMaxEpi.setMinimumSize(new Dimension(31, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jLabelUnitEMaxEpi;
    }
    /**
     * This method initializes jLabelUnitEMaxFis	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getJLabelUnitEMaxFis() {
        if (jLabelUnitEMaxFis == null) {
            try {
                jLabelUnitEMaxFis = new JLabel();
                jLabelUnitEMaxFis.setName("JLabelUnitEMaxFis");
                // Unit label placed in jPanelEFis after the EMaxFis field.
                jLabelUnitEMaxFis.setPreferredSize(new Dimension(31, 25));
                jLabelUnitEMaxFis.setText(" in eV");
                jLabelUnitEMaxFis.setMaximumSize(new Dimension(31, 25));
                jLabelUnitEMaxFis.setMinimumSize(new Dimension(31, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jLabelUnitEMaxFis;
    }
    /**
     * This method initializes jLabelUnitEMaxTh	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getJLabelUnitEMaxTh() {
        if (jLabelUnitEMaxTh == null) {
            try {
                jLabelUnitEMaxTh = new JLabel();
                jLabelUnitEMaxTh.setName("JLabelUnitEMaxTh");
                // Unit label for the first energy row.
                jLabelUnitEMaxTh.setPreferredSize(new Dimension(31, 25));
                jLabelUnitEMaxTh.setText(" in eV");
                jLabelUnitEMaxTh.setMaximumSize(new Dimension(31, 25));
                jLabelUnitEMaxTh.setMinimumSize(new Dimension(31, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jLabelUnitEMaxTh;
    }
    /**
     * This method initializes jLabelUnitThetaFis	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getJLabelUnitThetaFis() {
        if (jLabelUnitThetaFis == null) {
            try {
                jLabelUnitThetaFis = new JLabel();
                jLabelUnitThetaFis.setName("JLabelUnitThetaFis");
                // Built exactly like the energy unit labels, with its own component name.
                jLabelUnitThetaFis.setPreferredSize(new Dimension(31, 25));
                jLabelUnitThetaFis.setText(" in eV");
                jLabelUnitThetaFis.setMaximumSize(new Dimension(31, 25));
                jLabelUnitThetaFis.setMinimumSize(new Dimension(31, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jLabelUnitThetaFis;
    }
    /**
     * This method initializes jLabelUnitThetaFus	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getJLabelUnitThetaFus() {
        if (jLabelUnitThetaFus == null) {
            try {
                jLabelUnitThetaFus = new JLabel();
                jLabelUnitThetaFus.setName("JLabelUnitThetaFus");
                // Unit label for the ThetaFus row.
                jLabelUnitThetaFus.setPreferredSize(new Dimension(31, 25));
                jLabelUnitThetaFus.setText(" in eV");
                jLabelUnitThetaFus.setMaximumSize(new Dimension(31, 25));
                jLabelUnitThetaFus.setMinimumSize(new Dimension(31, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jLabelUnitThetaFus;
    }
    /**
     * This method initializes jLabelUnitThetaTh	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getJLabelUnitThetaTh() {
        if (jLabelUnitThetaTh == null) {
            try {
                jLabelUnitThetaTh = new JLabel();
                jLabelUnitThetaTh.setName("JLabelUnitThetaTh");
                // Unit label for the ThetaTh row.
                jLabelUnitThetaTh.setPreferredSize(new Dimension(31, 25));
                jLabelUnitThetaTh.setText(" in eV");
                jLabelUnitThetaTh.setMaximumSize(new Dimension(31, 25));
                jLabelUnitThetaTh.setMinimumSize(new Dimension(31, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jLabelUnitThetaTh;
    }
    /**
     * This method initializes jPanelEFis	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanelEFis() {
        if (jPanelEFis == null) {
            try {
                jPanelEFis = new JPanel();
                jPanelEFis.setName("JPanelEFis");
                // Third energy row, built with the same 220-by-35 geometry as the theta rows.
                jPanelEFis.setPreferredSize(new Dimension(220, 35));
                jPanelEFis.setLayout(new FlowLayout(FlowLayout.LEFT));
                jPanelEFis.setMaximumSize(new Dimension(220, 35));
                jPanelEFis.setMinimumSize(new Dimension(220, 35));
                jPanelEFis.add(getJLabelEMaxFis());
                jPanelEFis.add(getJTextFieldEMaxFis());
                jPanelEFis.add(getJLabelUnitEMaxFis());
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jPanelEFis;
    }
    /**
     * This method initializes jPanelEFus	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanelEFus() {
        if (jPanelEFus == null) {
            try {
                jPanelEFus = new JPanel();
                jPanelEFus.setName("JPanelEFus");
                // Fourth and last energy row. It holds the EFus label, field and unit label.
                jPanelEFus.setPreferredSize(new Dimension(220, 35));
                jPanelEFus.setLayout(new FlowLayout(FlowLayout.LEFT));
                jPanelEFus.setMaximumSize(new Dimension(220, 35));
                jPanelEFus.setMinimumSize(new Dimension(220, 35));
                jPanelEFus.add(getJLabelEFus());
                jPanelEFus.add(getJTextFieldEFus());
                jPanelEFus.add(getJLabelUnitEFus());
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jPanelEFus;
    }
    /**
     * This method initializes jPanelEMaxEpi	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanelEMaxEpi() {
        if (jPanelEMaxEpi == null) {
            try {
                jPanelEMaxEpi = new JPanel();
                jPanelEMaxEpi.setName("JPanelEMaxEpi");
                // Second energy row.
                jPanelEMaxEpi.setPreferredSize(new Dimension(220, 35));
                jPanelEMaxEpi.setLayout(new FlowLayout(FlowLayout.LEFT));
                jPanelEMaxEpi.setMaximumSize(new Dimension(220, 35));
                jPanelEMaxEpi.setMinimumSize(new Dimension(220, 35));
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
     * This method initializes jPanelEMaxTh	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanelEMaxTh() {
        if (jPanelEMaxTh == null) {
            try {
                jPanelEMaxTh = new JPanel();
                jPanelEMaxTh.setName("JPanelEMaxTh");
                // First energy row, at the top of the energy column.
                jPanelEMaxTh.setPreferredSize(new Dimension(220, 35));
                jPanelEMaxTh.setLayout(new FlowLayout(FlowLayout.LEFT));
                jPanelEMaxTh.setMaximumSize(new Dimension(220, 35));
                jPanelEMaxTh.setMinimumSize(new Dimension(220, 35));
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
     * This method initializes jTextFieldEFus	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getJTextFieldEFus() {
        if (jTextFieldEFus == null) {
            try {
                jTextFieldEFus = new JTextField();
                jTextFieldEFus.setName("JTextFieldEFus");
                // Text fields are pinned at 100 by 25 and start empty. initialValues gives them
                // text when initialize runs.
                jTextFieldEFus.setPreferredSize(new Dimension(100, 25));
                jTextFieldEFus.setMinimumSize(new Dimension(100, 25));
                jTextFieldEFus.setMaximumSize(new Dimension(100, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jTextFieldEFus;
    }
    /**
     * This method initializes jTextFieldEMaxEpi	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getJTextFieldEMaxEpi() {
        if (jTextFieldEMaxEpi == null) {
            try {
                jTextFieldEMaxEpi = new JTextField();
                jTextFieldEMaxEpi.setName("JTextFieldEMaxEpi");
                // Same 100-by-25 field as the others. Its text is parsed second by createSpectrum.
                jTextFieldEMaxEpi.setPreferredSize(new Dimension(100, 25));
                jTextFieldEMaxEpi.setMinimumSize(new Dimension(100, 25));
                jTextFieldEMaxEpi.setMaximumSize(new Dimension(100, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jTextFieldEMaxEpi;
    }
    /**
     * This method initializes jTextFieldEMaxFis	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getJTextFieldEMaxFis() {
        if (jTextFieldEMaxFis == null) {
            try {
                jTextFieldEMaxFis = new JTextField();
                jTextFieldEMaxFis.setName("JTextFieldEMaxFis");
                // Field parsed third. A parse failure here reports problem type 3.
                jTextFieldEMaxFis.setPreferredSize(new Dimension(100, 25));
                jTextFieldEMaxFis.setMinimumSize(new Dimension(100, 25));
                jTextFieldEMaxFis.setMaximumSize(new Dimension(100, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jTextFieldEMaxFis;
    }
    /**
     * This method initializes jTextFieldEMaxTh	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getJTextFieldEMaxTh() {
        if (jTextFieldEMaxTh == null) {
            try {
                jTextFieldEMaxTh = new JTextField();
                jTextFieldEMaxTh.setName("JTextFieldEMaxTh");
                // First field parsed by both createSpectrum and saveValues. It is the field
                // focused for problem type 1.
                jTextFieldEMaxTh.setPreferredSize(new Dimension(100, 25));
                jTextFieldEMaxTh.setMaximumSize(new Dimension(100, 25));
                jTextFieldEMaxTh.setMinimumSize(new Dimension(100, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jTextFieldEMaxTh;
    }
    /**
     * This method initializes jTextFieldThetaFis	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getJTextFieldThetaFis() {
        if (jTextFieldThetaFis == null) {
            try {
                jTextFieldThetaFis = new JTextField();
                jTextFieldThetaFis.setName("JTextFieldThetaFis");
                // Field focused for problem type 8, whether the number fails to parse or is
                // rejected by the spectrum constructor.
                jTextFieldThetaFis.setPreferredSize(new Dimension(100, 25));
                jTextFieldThetaFis.setMinimumSize(new Dimension(100, 25));
                jTextFieldThetaFis.setMaximumSize(new Dimension(100, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jTextFieldThetaFis;
    }
    /**
     * This method initializes jTextFieldThetaFus	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getJTextFieldThetaFus() {
        if (jTextFieldThetaFus == null) {
            try {
                jTextFieldThetaFus = new JTextField();
                jTextFieldThetaFus.setName("JTextFieldThetaFus");
                // Last field parsed. Its parse failure reports problem type 9.
                jTextFieldThetaFus.setPreferredSize(new Dimension(100, 25));
                jTextFieldThetaFus.setMinimumSize(new Dimension(100, 25));
                jTextFieldThetaFus.setMaximumSize(new Dimension(100, 25));
            } catch (Throwable e) {
                handleException(e);
                
            }
        }
        return jTextFieldThetaFus;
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
                // Field focused for problem type 7.
                jTextFieldThetaTh.setPreferredSize(new Dimension(100, 25));
                jTextFieldThetaTh.setMinimumSize(new Dimension(100, 25));
                jTextFieldThetaTh.setMaximumSize(new Dimension(100, 25));
            } catch (Throwable e) {
                handleException(e);
               
            }
        }
        return jTextFieldThetaTh;
    }
    /**
     * Test driver
     *
     * @param args command-line arguments (not used)
     */
    public static void main(String[] args) {
        try {
			// Settings must be set up before the panel is built, because the constructor reads its
			// starting values from JanisSettings through initialValues.
			JanisSettingsInitializer.setupSettings();
            // The look and feel is chosen before any component exists, so the panel is created
            // with it.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            // Wraps a freshly constructed panel in the test bench, with a bench button for
            // createSpectrum, so the parsing and focus behaviour can be tried by hand.
            JComponentTestBench bench = new JComponentTestBench(new SpectrumGeneralPanel());
            bench.addButton("createSpectrum", "createSpectrum");
            bench.go();
        } catch (Throwable e) {
            // Any failure during setup or while starting the bench is printed to standard error.
            e.printStackTrace(System.err);
        }
    }
}
