/*
 * Builds a Swing side panel that shows and edits a map viewer's X and Y scale types and axis
 * ranges, and also mirrors changes made elsewhere. setViewer attaches the panel to a viewer,
 * registers it as a MapListener on that viewer's state, and refills the combos and range editors
 * from the state while Swing events are suppressed. User edits go from the widgets through the
 * private EventHandler to handler methods that write into the viewer state. onMapViewerEvent
 * carries state changes back into the widgets. Widgets are built lazily by their getters, and the
 * constructor triggers this through initialize.
 */
package org.brametro.janis.app.gui.viewer.mapviewer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.viewer.Viewer;
import org.brametro.janis.app.gui.viewer.ViewerPropertyEditor;
import org.brametro.janis.app.gui.viewer.common.ValueRangeEditor;
import org.brametro.janis.app.gui.viewer.mapviewer.settings.MapViewerSettingsDialog;
import org.brametro.janis.ui.UserInputException;
import org.brametro.janis.ui.viewer.mapviewer.MapEvent;
import org.brametro.janis.ui.viewer.mapviewer.MapListener;
import org.brametro.janis.ui.viewer.mapviewer.MapViewerState;
import org.brametro.janis.ui.viewer.mapviewer.MapViewerUI;
import org.brametro.janis.view.map.MapPlotType;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.JComponentTestBench;

/**
 * Property editor for the MapViewer.
 */
public class MapViewerPropertyEditor extends ViewerPropertyEditor implements
    MapListener
{
  /**
   * Each widget field stays null until its getter first runs, so other code reaches widgets only
   * through the getters, which create and wire them on demand.
   */
  private JPanel jPanelTop = null;

  private JLabel jLabelXScaleType = null;

  private JLabel jLabelYScaleType = null;

  private JComboBox jComboBoxXScaleType = null;

  private JComboBox jComboBoxYScaleType = null;

  private ValueRangeEditor xRangeEditor = null;

  private ValueRangeEditor yRangeEditor = null;

  private JButton jButtonConfigDialog = null;

  private JLabel jLabelNegativeValues = null;

  private JLabel jLabelNegativeValuesX = null;

  private JLabel jLabelNegativeValuesY = null;

  /**
   * Nested editor for the viewer's mouse and keyboard handler; setViewer hands it the handler
   * whenever a plot type is present.
   */
  private MapViewerMouseKeyboardHandlerPropertyEditor mouseKeyboardPropertyEditor = null;

  /**
   * Created on the first press of the "More..." button and reused afterwards, so it keeps the
   * parent frame found at that first use.
   */
  private MapViewerSettingsDialog mapViewerSettingsDialog = null;

  /** Flag: Display the "Zero or negative values" warning for the X axis? */
  private boolean showWarningX = false;

  /** Flag: Display the "Zero or negative values" warning for the Y axis? */
  private boolean showWarningY = false;

  /**
   * Flag recording whether component events should be processed. During the
   * update of the components, events enabled flag is set false and the GUI
   * ignores all component events.
   */
  private boolean swingEventsEnabled = true;

  /**
   * Delegate for Swing and custom events to keep the interface of this class
   * as small as possible.
   */
  private class EventHandler implements ActionListener, ItemListener,
      PropertyChangeListener, ValueRangeEditor.Listener
  {
    /**
     * Only the config button registers this handler as an ActionListener, but the source is still
     * checked against that button.
     */
    public void actionPerformed(ActionEvent e)
    {
      if (e.getSource() == getJButtonConfigDialog())
      {
        onButtonConfigDialog();
      }
    }

    /**
     * A JComboBox fires a DESELECTED event for the old item and a SELECTED event for the new one;
     * both go to the matching handler, which filters them.
     */
    public void itemStateChanged(ItemEvent e)
    {
      if (e.getSource() == getJComboBoxXScaleType())
      {
        onComboXScaleTypeItemStateChanged(e);
      }
      if (e.getSource() == getJComboBoxYScaleType())
      {
        onComboYScaleTypeItemStateChanged(e);
      }
    }

    /**
     * Only the "minStr" and "maxStr" properties count as range edits; any other property change
     * fired by a ValueRangeEditor is ignored.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
      // Sources are matched by identity against the getters, which return the already created
      // editors, so no new instance appears here.
      if (evt.getSource() == getXRangeEditor()
          && ("minStr".equals(evt.getPropertyName()) || "maxStr".equals(evt
              .getPropertyName())))
      {
        onXRangeChanged();
      }
      if (evt.getSource() == getYRangeEditor()
          && ("minStr".equals(evt.getPropertyName()) || "maxStr".equals(evt
              .getPropertyName())))
      {
        onYRangeChanged();
      }
    }

    /**
     * Called when a range editor's reset button is pressed; the two editors are told apart by
     * identity.
     */
    public void onValueRangeButton(ValueRangeEditor source)
    {
      if (source == getXRangeEditor())
      {
        onXRangeEditorButton();
      }
      else if (source == getYRangeEditor())
      {
        onYRangeEditorButton();
      }
    }
  }

  /**
   * A field initializer runs before the constructor body, so this single shared handler already
   * exists when initialize() builds the widgets that register it.
   */
  private final EventHandler eventHandler = new EventHandler();

  /** This is the default constructor */
  public MapViewerPropertyEditor()
  {
    // The superclass is constructed first, and only then does initialize() build and lay out this
    // panel's widgets.
    super();
    initialize();
  }

  /**
   * Shows this editor in a test bench.
   */
  public static void main(String[] args)
  {
    try
    {
      // Uses the platform look and feel so the test bench looks like the running application. No
      // viewer is set here, so only the widgets without data are shown.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      JComponentTestBench bench = new JComponentTestBench(
          new MapViewerPropertyEditor());
      bench.go();
    }
    catch (Throwable exception)
    {
      exception.printStackTrace(System.out);
    }
  }

  /**
   * The viewer being edited, or null before the first setViewer call. While it is set, this editor
   * is registered as a MapListener on its state.
   */
  private MapViewer mapviewer;

  public void setViewer(Viewer viewer)
  {
    // Listener registration changes only when a different viewer arrives. Passing the same viewer
    // again skips re-registration and so avoids a duplicate listener, but the widgets below are
    // still refreshed.
    if (viewer != mapviewer)
    {
      if (mapviewer != null)
      {
        // Detaching from the previous viewer's state stops its map events from updating this panel
        // after the switch.
        mapviewer.getState().removeMapListener(this);
      }
      // The argument must be a MapViewer; any other Viewer fails here with a ClassCastException.
      mapviewer = (MapViewer) viewer;
      mapviewer.getState().addMapListener(this);
    }
    MapViewerState state = mapviewer.getState();
    MapPlotType mapPlotType = state.getMapPlotType();
    getJLabelNegativeValues().setVisible(false);
    getJLabelNegativeValuesX().setVisible(false);
    getJLabelNegativeValuesY().setVisible(false);
    // removeAllItems, addItem and setSelectedItem all fire item events. With the flag cleared, the
    // combo handlers return at once, so refilling the widgets never writes values back into the
    // viewer state.
    swingEventsEnabled = false;
    // A null plot type means there is nothing to edit, so the panel is disabled and emptied.
    if (mapPlotType == null)
    {
      setEnabled(false);
      getJComboBoxXScaleType().removeAllItems();
      getJComboBoxYScaleType().removeAllItems();
      getJLabelNegativeValues().setVisible(false);
      getJLabelNegativeValuesX().setVisible(false);
      getJLabelNegativeValuesY().setVisible(false);
      getXRangeEditor().setValueRange(null);
      getYRangeEditor().setValueRange(null);
    }
    else
    {
      // setEnabled(true) runs before the per-combo setEnabled calls below. In the other order it
      // would re-enable combos that offer only one choice.
      setEnabled(true);
      getJComboBoxXScaleType().removeAllItems();
      for (ScaleType st : mapPlotType.getAllowedXScaleTypes())
      {
        getJComboBoxXScaleType().addItem(st);
      }
      getJComboBoxXScaleType().setSelectedItem(
          mapviewer.getState().getXScaleType());
      // An axis with one allowed scale type gets a disabled combo; for example, one allowed type
      // gives size 1 and a disabled combo, while two give an enabled one.
      getJComboBoxXScaleType().setEnabled(
          mapPlotType.getAllowedXScaleTypes().size() > 1);
      getJComboBoxYScaleType().removeAllItems();
      for (ScaleType st : mapPlotType.getAllowedYScaleTypes())
      {
        getJComboBoxYScaleType().addItem(st);
      }
      getJComboBoxYScaleType().setSelectedItem(
          mapviewer.getState().getYScaleType());
      getJComboBoxYScaleType().setEnabled(
          mapPlotType.getAllowedYScaleTypes().size() > 1);
      // Both warning flags are reset on every refresh, so the three warning labels end up hidden
      // for a newly shown plot type.
      showWarningX = false;
      showWarningY = false;
      getJLabelNegativeValues().setVisible(showWarningX || showWarningY);
      getJLabelNegativeValuesX().setVisible(showWarningX);
      getJLabelNegativeValuesY().setVisible(showWarningY);
      getXRangeEditor().setValueRange(state.getMapParameters().getXRange());
      getYRangeEditor().setValueRange(state.getMapParameters().getYRange());
      getMouseKeyboardPropertyEditor().setMouseKeyboardHandler(
          mapviewer.getMouseKeyboardHandler());
    }
    // Restored only at the end of the method. An exception thrown in the middle would leave
    // component events disabled.
    swingEventsEnabled = true;
  }

  public void setEnabled(boolean enabled)
  {
    // JComponent.setEnabled does not cascade to children, so each child widget is switched
    // explicitly.
    super.setEnabled(enabled);
    getJComboBoxXScaleType().setEnabled(enabled);
    getJComboBoxYScaleType().setEnabled(enabled);
    getJLabelNegativeValues().setEnabled(enabled);
    getJLabelNegativeValuesX().setEnabled(enabled);
    getJLabelNegativeValuesY().setEnabled(enabled);
    getXRangeEditor().setEnabled(enabled);
    getYRangeEditor().setEnabled(enabled);
    getJButtonConfigDialog().setEnabled(enabled);
    getMouseKeyboardPropertyEditor().setEnabled(enabled);
  }

  /**
   * Runs when the viewer state reports a change and pushes the new value from the event message
   * into the matching widget. Event types not handled here are ignored.
   */
  public void onMapViewerEvent(MapEvent e)
  {
    // 1/2: X/Y scale type changed, 4/5: X/Y range changed
    switch (e.getType())
    {
      case MapEvent.X_SCALE_TYPE_CHANGED:
        // The message object is cast to the type that goes with the event type; a mismatched
        // message would throw ClassCastException.
        ScaleType newXType = (ScaleType) e.getMessage();
        getJComboBoxXScaleType().setSelectedItem(newXType);
        break;

      case MapEvent.Y_SCALE_TYPE_CHANGED:
        ScaleType newYType = (ScaleType) e.getMessage();
        getJComboBoxYScaleType().setSelectedItem(newYType);
        break;

      case MapEvent.X_RANGE_CHANGED:
        ValueRange newXRange = (ValueRange) e.getMessage();
        getXRangeEditor().setValueRange(newXRange);
        break;

      case MapEvent.Y_RANGE_CHANGED:
        ValueRange newYRange = (ValueRange) e.getMessage();
        getYRangeEditor().setValueRange(newYRange);
        break;
    }
  }

  /**
   * Display Basic Properties Config Dialog
   */
  private void onButtonConfigDialog()
  {
    try
    {
      // The dialog is reused, so it is linked to the current viewer on every press and reflects
      // whichever viewer is attached now.
      getMapViewerSettingsDialog().linkTo(mapviewer);
      getMapViewerSettingsDialog().setVisible(true);
    }
    catch (Throwable t)
    {
      handleException(t);
    }
  }

  private void onComboXScaleTypeItemStateChanged(ItemEvent itemEvent)
  {
    // The flag check comes before the try block, so events fired while setViewer refills the combo
    // are dropped without touching the state.
    if (!swingEventsEnabled)
    {
      return;
    }
    try
    {
      // Only the SELECTED half of the DESELECTED/SELECTED pair is acted on, so one user choice
      // leads to one state write.
      if (itemEvent.getStateChange() != ItemEvent.SELECTED)
      {
        return;
      }
      mapviewer.getState().setXScaleType(
          (ScaleType) getJComboBoxXScaleType().getSelectedItem());
    }
    catch (Throwable t)
    {
      handleException(t);
    }
  }

  private void onComboYScaleTypeItemStateChanged(ItemEvent itemEvent)
  {
    // Mirrors the X handler: events are suppressed while refilling, and only the SELECTED event
    // writes the Y scale type into the state.
    if (!swingEventsEnabled)
    {
      return;
    }
    try
    {
      if (itemEvent.getStateChange() != ItemEvent.SELECTED)
      {
        return;
      }
      mapviewer.getState().setYScaleType(
          (ScaleType) getJComboBoxYScaleType().getSelectedItem());
    }
    catch (Throwable t)
    {
      handleException(t);
    }
  }

  private void onXRangeChanged()
  {
    if (!swingEventsEnabled)
    {
      return;
    }
    try
    {
      // Old warnings on the xmin and xmax fields are cleared first, so a corrected entry removes
      // its marker even if the other field stays unchanged.
      warningClear("xmin", "xmax");
      String minStr = getXRangeEditor().getMinStr();
      String maxStr = getXRangeEditor().getMaxStr();
      // MapViewerUI.xRangeChanged turns the two text values into a range checked against the
      // current state. If it throws, setXRange is skipped and the state keeps its previous range.
      ValueRange newXRange = MapViewerUI.xRangeChanged(mapviewer.getState(),
          minStr, maxStr);
      mapviewer.getState().setXRange(newXRange);
    }
    catch (UserInputException e)
    {
      // Bad user input is shown as a warning on the registered fields rather than passed to the
      // general error handler.
      warningDisplay(e);
    }
    catch (Throwable t)
    {
      handleException(t);
    }
  }

  private void onYRangeChanged()
  {
    if (!swingEventsEnabled)
    {
      return;
    }
    try
    {
      // Same sequence as the X axis, using the "ymin" and "ymax" warning keys registered in
      // getYRangeEditor.
      warningClear("ymin", "ymax");
      String minStr = getYRangeEditor().getMinStr();
      String maxStr = getYRangeEditor().getMaxStr();
      ValueRange newYRange = MapViewerUI.yRangeChanged(mapviewer.getState(),
          minStr, maxStr);
      mapviewer.getState().setYRange(newYRange);
    }
    catch (UserInputException e)
    {
      warningDisplay(e);
    }
    catch (Throwable t)
    {
      handleException(t);
    }
  }

  private void onXRangeEditorButton()
  {
    if (!swingEventsEnabled)
    {
      return;
    }
    try
    {
      // The reset button hands range computation to the viewer state instead of setting a range
      // from the text fields.
      mapviewer.getState().autoRangeX();
    }
    catch (Throwable t)
    {
      handleException(t);
    }
  }

  private void onYRangeEditorButton()
  {
    if (!swingEventsEnabled)
    {
      return;
    }
    try
    {
      // Y counterpart of the X reset: the state computes the range itself.
      mapviewer.getState().autoRangeY();
    }
    catch (Throwable t)
    {
      handleException(t);
    }
  }

  /**
   * This method initializes this
   */
  private void initialize()
  {
    try
    {
      // The name helps when the component tree is inspected; the size applies only until a layout
      // manager resizes the panel.
      setName("MapViewerPropertyEditor");
      setLayout(new BorderLayout());
      setSize(157, 391);
      // getJPanelTop creates every child widget through its getter, so this one call builds the
      // whole panel.
      add(getJPanelTop(), BorderLayout.NORTH);
    }
    catch (Throwable exception)
    {
      handleException(exception);
    }
  }

  private void handleException(Throwable t)
  {
    // Every unexpected Throwable in this class ends up here and goes to the application-wide error
    // handler.
    JanisErrorHandler.catchError(t);
  }

  /**
   * This method initializes jPanelTop
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanelTop()
  {
    // If building the panel throws, the error is reported and the panel stays partly filled; later
    // calls return that same instance.
    if (jPanelTop == null)
    {
      try
      {
        //
        // construct panel
        //
        jPanelTop = new JPanel();
        jPanelTop.setName("JPanelTop");
        jPanelTop.setBorder(new TitledBorder("Map Plotter"));
        jPanelTop.setLayout(new GridBagLayout());
        //
        // X scale
        //
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        // The label has a zero right inset and the combo a zero left inset, so each label sits
        // right against its combo.
        gbc.insets = new java.awt.Insets(4, 4, 4, 0);
        jPanelTop.add(getJLabelXScaleType(), gbc);
        //
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Both combos get weight 0.5, so extra width is split evenly between them while the labels
        // keep their natural width.
        gbc.weightx = 0.5;
        gbc.weighty = 0.0;
        gbc.insets = new java.awt.Insets(4, 0, 4, 4);
        jPanelTop.add(getJComboBoxXScaleType(), gbc);
        //
        // Y scale
        //
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.insets = new java.awt.Insets(4, 4, 4, 0);
        jPanelTop.add(getJLabelYScaleType(), gbc);
        //
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.5;
        gbc.weighty = 0.0;
        gbc.insets = new java.awt.Insets(4, 0, 4, 4);
        jPanelTop.add(getJComboBoxYScaleType(), gbc);
        //
        // LabelNegative
        //
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        // From row 1 downward, each component spans all four columns of the scale row.
        gbc.gridwidth = 4;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new java.awt.Insets(4, 4, 0, 4);
        jPanelTop.add(getJLabelNegativeValues(), gbc);
        //
        // LabelNegativeX
        //
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 4;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new java.awt.Insets(0, 4, 4, 4);
        jPanelTop.add(getJLabelNegativeValuesX(), gbc);
        //
        // LabelNegativeY
        //
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        // Rows 1 to 3 hold the general zero-or-negative warning and the per-axis hints. setViewer
        // makes them visible or hides them.
        gbc.gridwidth = 4;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new java.awt.Insets(0, 4, 4, 4);
        jPanelTop.add(getJLabelNegativeValuesY(), gbc);
        //
        // xRangeEditor
        //
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 4;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        jPanelTop.add(getXRangeEditor(), gbc);
        //
        // yRangeEditor
        //
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 4;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        jPanelTop.add(getYRangeEditor(), gbc);
        //
        // Label Warnings
        //
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 4;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelTop.add(getJLabelWarning(), gbc);
        //
        // jButtonConfigDialog
        //
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 7;
        gbc.gridwidth = 4;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelTop.add(getJButtonConfigDialog(), gbc);
        //
        // Mouse/Keyboard editor
        //
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 8;
        gbc.gridwidth = 4;
        // Only this last row has a vertical weight, so it takes all extra height and the rows
        // above keep their preferred height.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelTop.add(getMouseKeyboardPropertyEditor(), gbc);
      }
      catch (Throwable t)
      {
        handleException(t);
      }
    }
    return jPanelTop;
  }

  /**
   * This method initializes jLabelXScaleType
   * 
   * @return javax.swing.JLabel
   */
  private JLabel getJLabelXScaleType()
  {
    if (jLabelXScaleType == null)
    {
      jLabelXScaleType = new JLabel();
      jLabelXScaleType.setName("JLabelXScaleType");
      jLabelXScaleType.setText("X: ");
    }
    return jLabelXScaleType;
  }

  /**
   * This method initializes jLabelYScaleType
   * 
   * @return javax.swing.JLabel
   */
  private JLabel getJLabelYScaleType()
  {
    if (jLabelYScaleType == null)
    {
      jLabelYScaleType = new JLabel();
      jLabelYScaleType.setName("JLabelYScaleType");
      jLabelYScaleType.setText("Y: ");
    }
    return jLabelYScaleType;
  }

  /**
   * This method initializes jComboBoxXScaleType
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getJComboBoxXScaleType()
  {
    if (jComboBoxXScaleType == null)
    {
      jComboBoxXScaleType = new JComboBox();
      jComboBoxXScaleType.setName("JComboBoxXScaleType");
      jComboBoxXScaleType.addItemListener(eventHandler);
    }
    return jComboBoxXScaleType;
  }

  /**
   * This method initializes jComboBoxYScaleType
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getJComboBoxYScaleType()
  {
    if (jComboBoxYScaleType == null)
    {
      jComboBoxYScaleType = new JComboBox();
      jComboBoxYScaleType.setName("JComboBoxYScaleType");
      jComboBoxYScaleType.addItemListener(eventHandler);
    }
    return jComboBoxYScaleType;
  }

  /**
   * This method initializes jLabelNegativeValues
   * 
   * @return javax.swing.JLabel
   */
  private JLabel getJLabelNegativeValues()
  {
    if (jLabelNegativeValues == null)
    {
      jLabelNegativeValues = new JLabel();
      jLabelNegativeValues.setName("JLabelNegativeValues");
      jLabelNegativeValues.setText("Zero or negative values !");
      jLabelNegativeValues.setBackground(new java.awt.Color(204, 204, 204));
      jLabelNegativeValues.setForeground(new java.awt.Color(215, 0, 0));
      jLabelNegativeValues.setIcon(new javax.swing.ImageIcon(getClass()
          .getResource("/images/warning.gif")));
      jLabelNegativeValues.setFont(new java.awt.Font("Arial",
          java.awt.Font.BOLD, 12));
      // Both flags are false at construction, so the label starts hidden.
      jLabelNegativeValues.setVisible(showWarningX || showWarningY);
    }
    return jLabelNegativeValues;
  }

  /**
   * This method initializes jLabelNegativeValues for X axis
   * 
   * @return javax.swing.JLabel
   */
  private JLabel getJLabelNegativeValuesX()
  {
    if (jLabelNegativeValuesX == null)
    {
      jLabelNegativeValuesX = new JLabel();
      jLabelNegativeValuesX.setName("JLabelNegativeValuesX");
      jLabelNegativeValuesX.setText("Change X scale to Lin");
      jLabelNegativeValuesX.setForeground(new java.awt.Color(215, 0, 0));
      jLabelNegativeValuesX.setHorizontalAlignment(SwingConstants.RIGHT);
      // Right-aligned so the hint lines up under the general warning text.
      jLabelNegativeValuesX.setVisible(showWarningX);
    }
    return jLabelNegativeValuesX;
  }

  /**
   * This method initializes jLabelNegativeValues for Y axis
   * 
   * @return javax.swing.JLabel
   */
  private JLabel getJLabelNegativeValuesY()
  {
    if (jLabelNegativeValuesY == null)
    {
      jLabelNegativeValuesY = new JLabel();
      jLabelNegativeValuesY.setName("JLabelNegativeValuesY");
      jLabelNegativeValuesY.setText("Change Y scale to Lin");
      jLabelNegativeValuesY.setForeground(new java.awt.Color(215, 0, 0));
      jLabelNegativeValuesY.setHorizontalAlignment(SwingConstants.RIGHT);
      // Y counterpart of the X hint, shown only when showWarningY is set.
      jLabelNegativeValuesY.setVisible(showWarningY);
    }
    return jLabelNegativeValuesY;
  }

  /**
   * This method initializes xRangeEditor
   * 
   * @return org.brametro.janis.app.gui.viewer.common.ValueRangeEditor
   */
  private ValueRangeEditor getXRangeEditor()
  {
    if (xRangeEditor == null)
    {
      xRangeEditor = new ValueRangeEditor("X");
      // One handler serves both text edits (property changes) and the reset button (range
      // listener).
      xRangeEditor.addPropertyChangeListener(eventHandler);
      xRangeEditor.addResetRangeListener(eventHandler);
      // The keys "xmin" and "xmax" must match the ones onXRangeChanged passes to warningClear,
      // otherwise old warnings would stay on the fields.
      warningRegisterComponent("xmin", xRangeEditor.getJTextFieldMin());
      warningRegisterComponent("xmax", xRangeEditor.getJTextFieldMax());
    }
    return xRangeEditor;
  }

  /**
   * This method initializes yRangeEditor
   * 
   * @return org.brametro.janis.app.gui.viewer.common.ValueRangeEditor
   */
  private ValueRangeEditor getYRangeEditor()
  {
    if (yRangeEditor == null)
    {
      yRangeEditor = new ValueRangeEditor("Y");
      yRangeEditor.addPropertyChangeListener(eventHandler);
      yRangeEditor.addResetRangeListener(eventHandler);
      // Keys must match those used in onYRangeChanged, for the same reason as on the X editor.
      warningRegisterComponent("ymin", yRangeEditor.getJTextFieldMin());
      warningRegisterComponent("ymax", yRangeEditor.getJTextFieldMax());
    }
    return yRangeEditor;
  }

  /**
   * This method initializes jButtonConfigDialog
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButtonConfigDialog()
  {
    if (jButtonConfigDialog == null)
    {
      jButtonConfigDialog = new JButton();
      jButtonConfigDialog.setName("JButtonConfigDialog");
      jButtonConfigDialog.setText("More...");
      // The press goes through EventHandler to onButtonConfigDialog.
      jButtonConfigDialog.addActionListener(eventHandler);
    }
    return jButtonConfigDialog;
  }

  /**
   * This method initializes mouseKeyboardPropertyEditor
   * 
   * @return org.brametro.janis.app.gui.
   *         viewer.mapviewer.MapViewerMouseKeyboardHandlerPropertyEditor
   */
  private MapViewerMouseKeyboardHandlerPropertyEditor getMouseKeyboardPropertyEditor()
  {
    if (mouseKeyboardPropertyEditor == null)
    {
      mouseKeyboardPropertyEditor = new MapViewerMouseKeyboardHandlerPropertyEditor();
      mouseKeyboardPropertyEditor.setName("MouseKeyboardPropertyEditor");
    }
    return mouseKeyboardPropertyEditor;
  }

  /**
   * Returns the dialog for more settings, created on first use and reused
   * afterwards.
   * 
   * @return the settings dialog
   */
  private MapViewerSettingsDialog getMapViewerSettingsDialog()
  {
    if (mapViewerSettingsDialog == null)
    {
      try
      {
        // SwingUtilities.getAncestorOfClass returns null when the viewer is not inside a Frame, so
        // the dialog may get a null parent.
        Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass(
            Frame.class, mapviewer);
        mapViewerSettingsDialog = new MapViewerSettingsDialog(parentFrame, true);
      }
      catch (Throwable t)
      {
        // If construction fails, the field stays null, the next call tries again, and this call
        // returns null.
        handleException(t);
      }
    }
    return mapViewerSettingsDialog;
  }
}
