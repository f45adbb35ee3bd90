/*
 * A Swing panel that edits the one theta value of a Maxwell weighting spectrum. Construction lays
 * out a row holding a label, a text field and a unit label, each created lazily by its getter,
 * then fills the field from the stored setting. createSpectrum turns the field text into
 * parameters, setEditedSpectrumParameters loads existing ones into the field, and saveValues
 * writes the parsed theta back to the settings and saves them. Errors while building widgets go to
 * the application error handler instead of being thrown.
 */
package org.brametro.janis.app.gui.weighting;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.format.endf.data.weighting.BadSpectrumException;
import org.brametro.janis.format.endf.data.weighting.MaxwellSpectrum;
import org.brametro.janis.format.endf.data.weighting.MaxwellSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.SpectrumParameters;
import org.brametro.janis.ui.ScientificNotation;
import org.brametro.settings.Settings;
import org.brametro.tools.JComponentTestBench;

public class SpectrumMaxwellPanel extends JPanel
  implements SpectrumProducer<MaxwellSpectrum>
{
  private static final Logger logger = 
    Logger.getLogger(SpectrumMaxwellPanel.class);
  private JLabel jLabelTheta = null;

  private JLabel jLabelUnitTheta = null;

  private JTextField jTextFieldTheta = null;

  private JPanel jPanelTheta = null;


  public SpectrumMaxwellPanel()
  {
    initialize();
  }

  /**
   * The cast is unchecked, so parameters of another spectrum type cause a ClassCastException here;
   * the double is shown via string concatenation, e.g. 0.0253 appears as "0.0253".
   */
  public void setEditedSpectrumParameters(SpectrumParameters<?> spectrumParameters)
  {
    MaxwellSpectrumParameters sp = (MaxwellSpectrumParameters)spectrumParameters; 
    getJTextFieldTheta().setText(""+sp.getTheta());
  }

  /**
   * Reads the field directly, so it relies on initialize having created it; on a parse failure it
   * selects and focuses the text so the user can correct it, then reports BadSpectrumException
   * with code 7.
   */
  public MaxwellSpectrumParameters createSpectrum() throws BadSpectrumException
  {
      double theta;
      try
      {
          theta = ScientificNotation.parseDouble(jTextFieldTheta.getText());
      } 
      catch(NumberFormatException nfe)
      {
          jTextFieldTheta.selectAll();
          jTextFieldTheta.grabFocus();
          throw new BadSpectrumException("theta(th) must be a number.", 7);
      }  
    // Only theta comes from the user; the first argument is always 1.0.
    return new MaxwellSpectrumParameters(1.0, theta);
  }

  /**
   * Runs at the end of initialize, so a new panel starts with the last saved theta; the getter
   * creates the field if it does not exist yet.
   */
  public void initialValues()
  {
      Settings s = JanisSettings.getInstance();
      getJTextFieldTheta().setText(
              Double.toString(s.getDouble("weighting.spectrum.maxwell.theta")));
  }

  /**
   * An unparsable field is only logged, so the previously stored theta stays and nothing is saved.
   */
  public void saveValues()
  {
      try
      {
          double theta =
              ScientificNotation.parseDouble(jTextFieldTheta.getText());
          Settings s = JanisSettings.getInstance();   
          s.setDouble("weighting.spectrum.maxwell.theta", theta);
          // Persists the settings so the value survives the next start, where initialValues reads
          // it back.
          s.save();
      } 
      catch (NumberFormatException e)
      {
          logger.warn("Cannot save last values", e);
      }
  }
        
  /**
   * This method initializes this
   */
  private void initialize()
  {
    // Size is fixed at 465x80 for preferred, minimum and maximum; any Throwable during layout goes
    // to the error handler, so the constructor does not fail.
    try
    {
      this.setName("SpectrumMaxwellPanel");
      this.setPreferredSize(new java.awt.Dimension(465,80));
      this.setLayout(new FlowLayout(java.awt.FlowLayout.CENTER,0,5));
      this.setSize(465,80);
      this.setMinimumSize(new Dimension(465,80));
      this.setMaximumSize(new Dimension(465,80));
      this.add(getJPanelTheta());
    } catch (Throwable exc)
    {
      handleException(exc);
    }
    // Kept outside the try, so the field is still filled even if layout setup failed partway.
    initialValues();
  }

  private void handleException(Throwable exception)
  {
    JanisErrorHandler.catchError(exception);
  }

  /**
   * Creates the panel once and returns the same instance afterwards; the children are added left
   * to right as label, text field, unit label.
   */
  private JPanel getJPanelTheta()
  {
    if (jPanelTheta == null)
    {
      try
      {
        jPanelTheta = new JPanel();
        jPanelTheta.setName("JPanelTheta");
        jPanelTheta.setPreferredSize(new java.awt.Dimension(220,70));
        jPanelTheta.setLayout(new FlowLayout(java.awt.FlowLayout.LEFT));
        jPanelTheta.setMaximumSize(new Dimension(220,70));
        jPanelTheta.setMinimumSize(new Dimension(220,70));
        jPanelTheta.add(getJLabelTheta());
        jPanelTheta.add(getJTextFieldTheta());
        jPanelTheta.add(getJLabelUnitTheta());
      } catch (Throwable exc)
      {
        handleException(exc);
      }
    }
    return jPanelTheta;
  }

  private JLabel getJLabelTheta()
  {
    if (jLabelTheta == null)
    {
      try
      {
        jLabelTheta = new JLabel();
        jLabelTheta.setName("JLabelTheta");
        jLabelTheta.setPreferredSize(new java.awt.Dimension(65,25));
        jLabelTheta.setText("Theta : ");
        jLabelTheta.setMaximumSize(new Dimension(65,25));
        jLabelTheta.setMinimumSize(new Dimension(65,25));
      } catch (Throwable exc)
      {
        handleException(exc);
      }
    }
    return jLabelTheta;
  }

  /**
   * Lazy creation lets setEditedSpectrumParameters and initialValues be the first callers without
   * a null field.
   */
  private JTextField getJTextFieldTheta()
  {
    if (jTextFieldTheta == null)
    {
      try
      {
        jTextFieldTheta = new JTextField();
        jTextFieldTheta.setName("JTextFieldTheta");
        jTextFieldTheta.setPreferredSize(new java.awt.Dimension(100,25));
        jTextFieldTheta.setMaximumSize(new Dimension(100,25));
        jTextFieldTheta.setMinimumSize(new Dimension(100,25));
      } catch (Throwable exc)
      {
        handleException(exc);
      }
    }
    return jTextFieldTheta;
  }

  private JLabel getJLabelUnitTheta()
  {
    if (jLabelUnitTheta == null)
    {
      try
      {
        jLabelUnitTheta = new JLabel();
        jLabelUnitTheta.setName("JLabelUnitTheta");
        jLabelUnitTheta.setPreferredSize(new java.awt.Dimension(31,25));
        jLabelUnitTheta.setText(" in eV");
        jLabelUnitTheta.setMaximumSize(new Dimension(31,25));
        jLabelUnitTheta.setMinimumSize(new Dimension(31,25));
      } catch (Throwable exc)
      {
        handleException(exc);
      }
    }
    return jLabelUnitTheta;
  }

  /**
   * Settings must be set up before the panel is built, because the constructor reads the stored
   * theta.
   */
  public static void main(String[] args)
  {
      try
      {
          JanisSettingsInitializer.setupSettings();
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
       
          JComponentTestBench bench =
              new JComponentTestBench(new SpectrumMaxwellPanel());
          bench.addButton("createSpectrum", "createSpectrum");
          bench.go();
      } catch(Throwable e)
      {
          e.printStackTrace(System.err);
      }
  }
}
