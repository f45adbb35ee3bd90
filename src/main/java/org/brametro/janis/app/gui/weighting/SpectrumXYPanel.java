/*
 * Lets the user pick a file of XY points and an interpolation law, then builds spectrum parameters
 * from them. The constructor creates the widgets lazily through their getters and lays them out on
 * a grid. It also sets up a file chooser restored from settings, fills the combo with five
 * interpolators and loads the last used file name and combo index. createSpectrum hands the text
 * field's path and the selected interpolator to XYSpectrum.parseFile. saveValues writes the name
 * and index back under the same keys that initialValues reads, so the combo's item order must stay
 * fixed for stored indices to keep their meaning.
 */
package org.brametro.janis.app.gui.weighting;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.app.gui.tools.JanisFileFilter;
import org.brametro.janis.format.endf.data.ENDF_ConstantInterpolator;
import org.brametro.janis.format.endf.data.ENDF_Interpolator;
import org.brametro.janis.format.endf.data.ENDF_LinLinInterpolator;
import org.brametro.janis.format.endf.data.ENDF_LinLogInterpolator;
import org.brametro.janis.format.endf.data.ENDF_LogLinInterpolator;
import org.brametro.janis.format.endf.data.ENDF_LogLogInterpolator;
import org.brametro.janis.format.endf.data.weighting.BadSpectrumException;
import org.brametro.janis.format.endf.data.weighting.SpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.XYSpectrum;
import org.brametro.janis.format.endf.data.weighting.XYSpectrumParameters;
import org.brametro.tools.JComponentTestBench;

public class SpectrumXYPanel extends JPanel implements SpectrumProducer<XYSpectrum>
{

  private JButton jButtonBrowse = null;
  private JLabel jLabel = null;
  private JTextField jTextFieldFileName = null;
  private JComboBox jComboBoxInterpolation = null;
  private JLabel jLabelInterpolation = null;
  private JPanel jPanelInterpolation = null;
  /**
   * Created eagerly in initialize rather than through a lazy getter, and used directly by
   * onButtonBrowse, so it is non-null only once initialize has run without failing before that
   * point.
   */
  private JFileChooser fileChooser;

  /**
   * Dispatches by event source; only the browse button registers this handler, and any other
   * source is ignored.
   */
  private class EventHandler implements ActionListener
  {

    @Override
    public void actionPerformed(ActionEvent e)
    {
      if (e.getSource() == getJButtonBrowse())
      {
        onButtonBrowse();
      }
    }

  }

  /**
   * Field initializers run after super() and before the constructor body, so this handler already
   * exists when initialize calls getJButtonBrowse, which registers it.
   */
  private final EventHandler eventHandler = new EventHandler();

  public SpectrumXYPanel()
  {
    super();
    initialize();
  }

  /**
   * Empty body: parameters passed in for editing are ignored and the fields keep their current
   * contents.
   */
  public void setEditedSpectrumParameters(SpectrumParameters<?> spectrumParameters)
  {
  }

  public XYSpectrumParameters createSpectrum() throws BadSpectrumException
  {
    try
    {
      String fileName = getJTextFieldFileName().getText();
      // The cast holds because fillInterpolationCombo adds only ENDF_Interpolator instances; with
      // no selection the cast yields null, which is passed on as is.
      ENDF_Interpolator interpolator = (ENDF_Interpolator) getJComboBoxInterpolation().getSelectedItem();
      return XYSpectrum.parseFile(fileName, interpolator);
    }
    catch (BadSpectrumException bse)
    {
      // allow to retry if an exception was thrown
      jTextFieldFileName.selectAll();
      jTextFieldFileName.grabFocus();
      // The exception still reaches the caller; selecting the text and moving focus only prepares
      // the field for a corrected entry.
      throw bse;
    }
  }

  public void initialValues()
  {
    getJTextFieldFileName().setText(
        JanisSettings.getInstance().getString("weighting.spectrum.xy.last_file_name"));
    // The stored index must be -1 or within 0..4, the five items added beforehand;
    // JComboBox.setSelectedIndex throws IllegalArgumentException for any other value, which
    // initialize then catches.
    getJComboBoxInterpolation().setSelectedIndex(
        JanisSettings.getInstance().getInt("weighting.spectrum.xy.last_interpolator"));
  }

  public void saveValues()
  {
    JanisSettings.getInstance().setString("weighting.spectrum.xy.last_file_name",
        getJTextFieldFileName().getText());
    // The position in the combo is stored, not the interpolator itself; with nothing selected this
    // saves -1.
    JanisSettings.getInstance().setInt("weighting.spectrum.xy.last_interpolator",
            getJComboBoxInterpolation().getSelectedIndex());
  }

  /**
   * The order of addition fixes the indices that are saved and restored: 0 constant, 1 lin-lin, 2
   * lin-log, 3 log-lin, 4 log-log. For example, a stored index of 4 restores log-log.
   */
  private void fillInterpolationCombo()
  {
    getJComboBoxInterpolation().addItem(ENDF_ConstantInterpolator.INSTANCE);
    getJComboBoxInterpolation().addItem(ENDF_LinLinInterpolator.INSTANCE);
    getJComboBoxInterpolation().addItem(ENDF_LinLogInterpolator.INSTANCE);
    getJComboBoxInterpolation().addItem(ENDF_LogLinInterpolator.INSTANCE);
    getJComboBoxInterpolation().addItem(ENDF_LogLogInterpolator.INSTANCE);
  }

  /**
   * This method handles the user clicking the "Browse..." button : the JFileChooser is
   * presented to him, returning an absolute path.
   */
  private void onButtonBrowse()
  {
    try
    {
      // Only an approved choice changes anything; cancelling leaves both the text field and the
      // stored chooser state untouched.
      if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
      {
        getJTextFieldFileName().setText(fileChooser.getSelectedFile().getAbsolutePath());
        // Saved under the same key that initialize restores from, so the next panel's chooser
        // starts from this state.
        JanisSettings.getInstance().storeJFileChooserState("weighting.spectrum.xy.last_path", fileChooser);
      }
    }
    catch (Throwable e)
    {
      // Any Throwable, including Errors, is reported through the central handler instead of
      // propagating out of the event dispatch.
      handleException(e);
    }
  }

  private void initialize()
  {
    try
    {
      setName("SpectrumXYPanel");
      setLayout(new GridBagLayout());
      setAlignmentY(0.5F);
      setMaximumSize(new Dimension(360, 70));
      setPreferredSize(new Dimension(360, 70));
      setAlignmentX(0.5F);
      setSize(360, 200);
      setMinimumSize(new Dimension(360, 70));
      // Row 0 holds the prompt label across both columns. Row 1 holds the file field, which takes
      // the extra width (weightx 1), with the browse button to its right. Row 2 holds the
      // interpolation row across both columns, taking the extra height (weighty 1).
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTH;
      gridBagConstraints.insets = new Insets(4, 4, 4, 4);
      this.add(getJLabel(), gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(4, 4, 4, 4);
      this.add(getJTextFieldFileName(), gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.NORTH;
      gridBagConstraints.insets = new Insets(4, 4, 4, 4);
      this.add(getJButtonBrowse(), gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      this.add(getJPanelInterpolation(), gridBagConstraints);

      fileChooser = new JFileChooser();
      // State is restored first, and then the mode, single selection and spectrum filter are set,
      // so those three always apply regardless of what was restored.
      JanisSettings.getInstance().restoreJFileChooserState("weighting.spectrum.xy.last_path", fileChooser);
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fileChooser.setMultiSelectionEnabled(false);
      fileChooser.setFileFilter(JanisFileFilter.SPECTRUM_FILE_FILTER);

      // Must come before initialValues: selecting index 0 on an empty combo would throw
      // IllegalArgumentException.
      fillInterpolationCombo();
      initialValues();
    }
    catch (java.lang.Throwable e)
    {
      // The failure is only reported; the constructor still returns, possibly with a partly built
      // panel.
      handleException(e);
    }
  }

  /**
   * Every failure in this panel goes through JanisErrorHandler.catchError.
   */
  private void handleException(java.lang.Throwable exception)
  {
    JanisErrorHandler.catchError(exception);
  }

  private JLabel getJLabel()
  {
    // Each getter builds its component on first call and caches it. If the constructor itself
    // throws, the field stays null and null is returned.
    if (jLabel == null)
    {
      try
      {
        jLabel = new JLabel();
        jLabel.setName("JLabel");
        jLabel.setText("Choose an XY file defining the spectrum :");
        jLabel.setMaximumSize(new Dimension(231, 25));
        jLabel.setPreferredSize(new Dimension(231, 25));
        jLabel.setAlignmentX(0.0F);
        jLabel.setVerticalAlignment(SwingConstants.CENTER);
        jLabel.setMinimumSize(new Dimension(231, 25));
      }
      catch (java.lang.Throwable e)
      {
        handleException(e);
      }
    }
    return jLabel;
  }

  private JTextField getJTextFieldFileName()
  {
    if (jTextFieldFileName == null)
    {
      try
      {
        jTextFieldFileName = new JTextField();
        jTextFieldFileName.setName("JTextFieldFileName");
        jTextFieldFileName.setPreferredSize(new Dimension(250, 25));
        jTextFieldFileName.setAlignmentX(0.5F);
        jTextFieldFileName.setMaximumSize(new Dimension(250, 25));
        jTextFieldFileName.setMinimumSize(new Dimension(250, 25));
      }
      catch (java.lang.Throwable e)
      {
        handleException(e);
      }
    }
    return jTextFieldFileName;
  }

  private JButton getJButtonBrowse()
  {
    if (jButtonBrowse == null)
    {
      try
      {
        jButtonBrowse = new JButton();
        jButtonBrowse.setName("JButtonBrowse");
        jButtonBrowse.setAlignmentY(0.5F);
        jButtonBrowse.setText("Browse...");
        jButtonBrowse.setMaximumSize(new Dimension(87, 25));
        jButtonBrowse.setPreferredSize(new Dimension(87, 25));
        jButtonBrowse.setAlignmentX(0.5F);
        jButtonBrowse.setMinimumSize(new Dimension(87, 25));
        // actionPerformed recognises this button by identity against getJButtonBrowse(), which
        // returns this cached instance.
        jButtonBrowse.addActionListener(eventHandler);
      }
      catch (java.lang.Throwable e)
      {
        handleException(e);
      }
    }
    return jButtonBrowse;
  }

  private JPanel getJPanelInterpolation()
  {
    if (jPanelInterpolation == null)
    {
      try
      {
        jPanelInterpolation = new JPanel();
        jPanelInterpolation.setName("JPanelInterpolation");
        // Left-aligned flow keeps the label and combo together at the left edge, in the order they
        // are added below.
        jPanelInterpolation.setLayout(new FlowLayout(FlowLayout.LEFT));
        jPanelInterpolation.add(getJLabelInterpolation());
        jPanelInterpolation.add(getJComboBoxInterpolation());
      }
      catch (java.lang.Throwable e)
      {
        handleException(e);
      }
    }
    return jPanelInterpolation;
  }

  private JLabel getJLabelInterpolation()
  {
    if (jLabelInterpolation == null)
    {
      try
      {
        jLabelInterpolation = new JLabel();
        jLabelInterpolation.setName("JLabelInterpolation");
        jLabelInterpolation.setText("Interpolation : ");
      }
      catch (java.lang.Throwable e)
      {
        handleException(e);
      }
    }
    return jLabelInterpolation;
  }

  private JComboBox getJComboBoxInterpolation()
  {
    if (jComboBoxInterpolation == null)
    {
      try
      {
        // Starts empty; fillInterpolationCombo adds the items during initialize.
        jComboBoxInterpolation = new JComboBox();
        jComboBoxInterpolation.setName("JComboBoxInterpolation");
      }
      catch (java.lang.Throwable e)
      {
        handleException(e);
      }
    }
    return jComboBoxInterpolation;
  }

  public static void main(String[] args)
  {
    try
    {
      // Settings are set up before the panel is constructed, because initialize reads its last
      // file name, interpolator and chooser state from JanisSettings.
      JanisSettingsInitializer.setupSettings();
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      JComponentTestBench bench = new JComponentTestBench(new SpectrumXYPanel());
      // Registers createSpectrum with the bench under that name so the parsing path can be
      // exercised by hand.
      bench.addButton("createSpectrum", "createSpectrum");
      bench.go();
    }
    catch (java.lang.Throwable e)
    {
      // Failures in this standalone run are printed to standard error rather than sent to
      // JanisErrorHandler.
      e.printStackTrace(System.err);
    }
  }

}
