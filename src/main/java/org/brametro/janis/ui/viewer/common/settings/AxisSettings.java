/*
 * Groups the settings of one chart axis: the axis line, major and minor tics, and major and minor
 * grid lines. The constructor creates all five children with this axis as parent, so their change
 * events pass through it, and the copy constructor builds new children from the source's children
 * and attaches them to the new axis. Loading and storing give each child a prefix made of the
 * given one plus the child's name, and each setter replaces a child and fires a change named after
 * it.
 */
package org.brametro.janis.ui.viewer.common.settings;

import org.brametro.settings.Settings;

public class AxisSettings extends AbstractSettings {

  public static final long serialVersionUID = 5350643909130537284L;

  private LineSettings line;
  private TicsSettings majorTics;
  private TicsSettings minorTics;
  private LineSettings majorGrid;
  private LineSettings minorGrid;

  public AxisSettings(AbstractSettings parentSettings,
                      String settingsName) {
    // The XML converter builds an axis through this constructor; the five children it creates are
    // then replaced through the setters.
    super(parentSettings, settingsName);

    this.line = new LineSettings(this, "line");
    this.majorTics = new TicsSettings(this, "majorTics");
    this.minorTics = new TicsSettings(this, "minorTics");
    this.majorGrid = new LineSettings(this, "majorGrid");
    this.minorGrid = new LineSettings(this, "minorGrid");
  }

  public AxisSettings(AbstractSettings parentSettings,
                      AxisSettings toCopy) {
    super(parentSettings, toCopy);

    // Each child is a new object made from the source's child and owned by this axis, so its
    // events reach this axis rather than the source.
    this.line = new LineSettings(this, toCopy.line);
    this.majorTics = new TicsSettings(this, toCopy.majorTics);
    this.minorTics = new TicsSettings(this, toCopy.minorTics);
    this.majorGrid = new LineSettings(this, toCopy.majorGrid);
    this.minorGrid = new LineSettings(this, toCopy.minorGrid);
  }

  @Override
  public void initializeFromSettings(Settings settings, String prefix) {
    // The prefix must end with a dot because child keys are formed by appending, for example axis.
    // gives axis.line. and axis.majorTics.; an empty prefix is rejected as well.
    if (!prefix.endsWith("."))
      throw new IllegalArgumentException("Prefix should ends with '.'");
    line.initializeFromSettings(settings, prefix + "line.");
    majorTics.initializeFromSettings(settings, prefix + "majorTics.");
    minorTics.initializeFromSettings(settings, prefix + "minorTics.");
    majorGrid.initializeFromSettings(settings, prefix + "majorGrid.");
    minorGrid.initializeFromSettings(settings, prefix + "minorGrid.");
  }

  @Override
  public void storeSettings(Settings settings, String prefix) {
    // Follows the same dotted-prefix rule as loading, so a store followed by a load with the same
    // prefix uses the same keys.
    if (!prefix.endsWith("."))
      throw new IllegalArgumentException("Prefix should ends with '.'");
    line.storeSettings(settings, prefix + "line.");
    majorTics.storeSettings(settings, prefix + "majorTics.");
    minorTics.storeSettings(settings, prefix + "minorTics.");
    majorGrid.storeSettings(settings, prefix + "majorGrid.");
    minorGrid.storeSettings(settings, prefix + "minorGrid.");
  }

  // =========================================================================

  // hides line, tics, tic labels and grids
  public void DEVELmask() {
    // Changes the existing children in place instead of replacing them, so none of this class's
    // setters run.
    line.setStroke(null);
    minorTics.setType(TicsSettings.TICS_TYPE_NONE);
    minorTics.getLabel().setVisible(false);
    majorTics.setType(TicsSettings.TICS_TYPE_NONE);
    majorTics.getLabel().setVisible(false);
    minorGrid.setStroke(null);
    majorGrid.setStroke(null);
  }

  // =========================================================================

  public LineSettings getLine() {
    return this.line;
  }

  public void setLine(LineSettings newValue) {
    // The new child is stored as given and no listener is attached, so its events reach this axis
    // only if it was constructed with this axis as parent. For an axis named axis the event is
    // named axis.line.
    this.line = newValue;
    firePropertyChange("line", newValue);
  }

  public TicsSettings getMajorTics() {
    return this.majorTics;
  }

  public void setMajorTics(TicsSettings newValue) {
    this.majorTics = newValue;
    firePropertyChange("majorTics", newValue);
  }

  public TicsSettings getMinorTics() {
    return this.minorTics;
  }

  public void setMinorTics(TicsSettings newValue) {
    this.minorTics = newValue;
    firePropertyChange("minorTics", newValue);
  }

  public LineSettings getMajorGrid() {
    return this.majorGrid;
  }

  public void setMajorGrid(LineSettings newValue) {
    this.majorGrid = newValue;
    firePropertyChange("majorGrid", newValue);
  }

  public LineSettings getMinorGrid() {
    return this.minorGrid;
  }

  public void setMinorGrid(LineSettings newValue) {
    this.minorGrid = newValue;
    firePropertyChange("minorGrid", newValue);
  }

}
