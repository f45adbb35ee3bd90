/*
 * Lays out and paints a map view: page box, title and axis text boxes, a legend with a color
 * scale, X and Y axes, and the map plot itself. Setters store the scheme, the strings and each
 * axis's scale type and range; draw then calls computeState, which builds the scales, sizes and
 * places the boxes around a center area, builds graduations whose density follows the available
 * pixels, and derives the value-to-pixel transforms. draw paints boxes and text first, then either
 * stops with an error message or goes on to the legend, the axes and the map. All setters must
 * have run before draw; computeState reads zRange without a null check.
 */
package org.brametro.janis.ui.viewer.mapviewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.ui.viewer.common.settings.BoxSettings;
import org.brametro.janis.ui.viewer.common.settings.LineSettings;
import org.brametro.janis.ui.viewer.common.settings.TextBoxSettings;
import org.brametro.janis.ui.viewer.common.settings.TicsLabelsSettings;
import org.brametro.janis.ui.viewer.mapviewer.settings.MapViewerScheme;
import org.brametro.janis.ui.viewer.mapviewer.settings.MapViewerStrings;
import org.brametro.janis.ui.viewer.plotter.AbstractGraphicsPainter;
import org.brametro.janis.view.map.MapColorMode;
import org.brametro.janis.view.map.MapPlot;
import org.brametro.janis.view.map.MapPlotProperty;
import org.brametro.janis.view.plot.Graduation;
import org.brametro.janis.view.plot.GraduationFactory;
import org.brametro.janis.view.plot.Scale;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.ColorToolbox;

public class MapPainter extends AbstractGraphicsPainter {

  private static final Logger logger = Logger.getLogger(MapPainter.class);

  /**
   * Smallest width and height in pixels allowed for both the center box and the plot area;
   * anything below it sets State.tooSmall.
   */
  private static final int MINIMUM_MAPAREA_SIZE = 10;



  /**
   * Splits the title and axis labels to fit a width and builds graduation label maps.
   */
  protected MapViewerStringsManager stringsManager;
  protected MapViewerScheme scheme;
  protected MapViewerStrings strings;

  /**
   * Each range is used only when rangeIsValid accepts it for its axis's scale type. computeState
   * reads these on every call, so a change applies on the next draw.
   */
  protected ScaleType xScaleType;
  protected ValueRange xRange;
  protected ScaleType yScaleType;
  protected ValueRange yRange;
  protected ScaleType zScaleType;
  protected ValueRange zRange;


  public MapPainter(MapViewerStringsManager stringsManager) {
    this.stringsManager = stringsManager;
  }


  public void setScheme(MapViewerScheme scheme) {
    this.scheme = scheme;
  }


  public void setStrings(MapViewerStrings strings) {
    this.strings = strings;
  }


  public void setXRange(ValueRange range) {
    this.xRange = range;
  }


  public void setXScaleType(ScaleType scaleType) {
    this.xScaleType = scaleType;
  }


  public void setYRange(ValueRange range) {
    this.yRange = range;
  }


  public void setYScaleType(ScaleType scaleType) {
    this.yScaleType = scaleType;
  }


  public void setZScaleType(ScaleType scaleType) {
    this.zScaleType = scaleType;
  }


  public void setZRange(ValueRange range) {
    this.zRange = range;
  }



  /**
   * Nothing is held between calls, because draw builds a fresh State every time.
   */
  protected void invalidateState() {
  }

  /**
   * Result of one layout pass, filled by computeState and returned by draw. When tooSmall is set,
   * centerBoxArea or plotArea and the transforms may be left null.
   */
  public static class State {

    public boolean tooSmall;

    /**
     * Text lines as split by stringsManager to fit 80% of the drawing width, or 80% of its height
     * for the Y label.
     */
    public String[] title;
    public String[] xAxisLabel;
    public String[] yAxisLabel;

    public Dimension titleTextBoxDim;
    public Dimension xAxisTextBoxDim;
    public Dimension yAxisTextBoxDim;
    public Dimension legendBoxDim;

    /**
     * pageBoxArea covers the whole drawing area, and the title, label and legend boxes are placed
     * inside it. centerBoxArea is what remains between them, and plotArea is inside centerBoxArea.
     */
    public BoxArea pageBoxArea;
    public BoxArea centerBoxArea;
    public BoxArea titleTextBoxArea;
    public BoxArea xAxisTextBoxArea;
    public BoxArea yAxisTextBoxArea;
    public BoxArea legendBoxArea;
    public BoxArea plotArea;

    /**
     * A scale stays null when its range fails rangeIsValid.
     */
    public Scale xScale;
    public Scale yScale;
    public Scale zScale;
    public Graduation xGraduation;
    public Graduation yGraduation;
    public Graduation zGraduation;
    /**
     * Minor indexes pick the detail level used for tics, and major indexes pick the level used for
     * labels.
     */
    public int xGraduationMinorDetailLevelIndex;
    public int xGraduationMajorDetailLevelIndex;
    public int yGraduationMinorDetailLevelIndex;
    public int yGraduationMajorDetailLevelIndex;
    public int zGraduationMinorDetailLevelIndex;
    public int zGraduationMajorDetailLevelIndex;
    /**
     * Labels keyed by graduation value for the major level. These are empty maps when no
     * graduations were built.
     */
    public Map<Value, String> xGraduationLabelsMap;
    public Map<Value, String> yGraduationLabelsMap;
    public Map<Value, String> zGraduationLabelsMap;
    /**
     * Pixels reserved on each side of the plot area for tics and labels; all are zero when no
     * graduations were built.
     */
    public int xAxisTopGraduationHeight;
    public int xAxisBottomGraduationHeight;
    public int yAxisLeftGraduationWidth;
    public int yAxisRightGraduationWidth;

    /**
     * Map values to pixels along the plot width, the plot height and the legend's inner height.
     */
    public Scale.Transform xTransform;
    public Scale.Transform yTransform;
    public Scale.Transform zTransform;

  }

  /**
   * Work runs in a fixed order: scales, units, text, box sizes and placement, graduations and
   * their reserved space, the plot area, then the transforms. The transforms need the final plot
   * area and the refitted legend, so that step must stay last.
   */
  protected State computeState(Graphics2D g, Rectangle drawingArea) {

    logger.debug("computeState");
    long nanoStart = System.nanoTime();

    State result = new State();

    result.tooSmall = false;

    // One invalid range marks all three scales invalid for graduations and transforms, but scales
    // that are valid are still stored. draw checks X, Y and Z for null.
    boolean xyzScalesValid = true;
    if (rangeIsValid(xRange, xScaleType)) {
      result.xScale = Scale.createScale(xScaleType, xRange);
    } else {
      xyzScalesValid = false;
    }
    if (rangeIsValid(yRange, yScaleType)) {
      result.yScale = Scale.createScale(yScaleType, yRange);
    } else {
      xyzScalesValid = false;
    }
    if (rangeIsValid(zRange, zScaleType)) {
      result.zScale = Scale.createScale(zScaleType, zRange);
    } else {
      xyzScalesValid = false;
    }

    Unit xAxisUnit;
    // The X unit is chosen only when all three scales are valid and the tics labels show the unit
    // on the axis. Otherwise null goes to the label and the graduation labels.
    if (xyzScalesValid && strings.getXAxisTicsLabels().getDisplayUnit() == TicsLabelsSettings.DISPLAY_UNIT_AXIS) {
      xAxisUnit = chooseAxisUnit(xRange, strings.getXAxisTicsLabels());
    } else {
      xAxisUnit = null;
    }
    Unit yAxisUnit;
    if (xyzScalesValid && strings.getYAxisTicsLabels().getDisplayUnit() == TicsLabelsSettings.DISPLAY_UNIT_AXIS) {
      yAxisUnit = chooseAxisUnit(yRange, strings.getYAxisTicsLabels());
    } else {
      yAxisUnit = null;
    }
    // The Z unit comes from the range maximum, whether or not the Z scale was valid.
    Unit zAxisUnit = zRange.getMax().getUnit();

    // Text wraps to 80% of the drawing size; a drawing area 500 pixels wide gives the title and X
    // label 400 pixels.
    result.title = stringsManager.getTitle(g, Math.round(drawingArea.width * 0.8f), scheme.getTitleTextBox(),
        strings.getTitle());
    result.xAxisLabel = stringsManager.getXAxisLabel(g, Math.round(drawingArea.width * 0.8f), scheme.getBottomTextBox(),
        strings.getXAxisLabel(), xAxisUnit);
    result.yAxisLabel = stringsManager.getYAxisLabel(g, Math.round(drawingArea.height * 0.8f), scheme.getLeftTextBox(),
        strings.getYAxisLabel(), yAxisUnit);

    result.pageBoxArea = new BoxArea(scheme.getPageBox());
    result.pageBoxArea.fill(drawingArea);

    // Sizes are measured before placement. The legend size comes from getLegendBoxDimension and is
    // replaced later by the plot height.
    result.titleTextBoxDim = getTextBoxDimension(g, scheme.getTitleTextBox(), result.title);
    result.xAxisTextBoxDim = getTextBoxDimension(g, scheme.getBottomTextBox(), result.xAxisLabel);
    result.yAxisTextBoxDim = getTextBoxDimension(g, scheme.getLeftTextBox(), result.yAxisLabel);
    result.legendBoxDim = getLegendBoxDimension(g, scheme.getLegendBox());

    result.titleTextBoxArea = new BoxArea(scheme.getTitleTextBox());
    // Each box is sized to its content and then pinned inside the page: title at top center, X
    // label at bottom center, Y label at left center, legend at right center.
    result.titleTextBoxArea.fit(result.titleTextBoxDim);
    result.titleTextBoxArea.locateInside(result.pageBoxArea, POSITION_CENTER, POSITION_TOP);

    result.xAxisTextBoxArea = new BoxArea(scheme.getBottomTextBox());
    result.xAxisTextBoxArea.fit(result.xAxisTextBoxDim);
    result.xAxisTextBoxArea.locateInside(result.pageBoxArea, POSITION_CENTER, POSITION_BOTTOM);

    result.yAxisTextBoxArea = new BoxArea(scheme.getLeftTextBox());
    result.yAxisTextBoxArea.fit(result.yAxisTextBoxDim);
    result.yAxisTextBoxArea.locateInside(result.pageBoxArea, POSITION_LEFT, POSITION_CENTER);

    result.legendBoxArea = new BoxArea(scheme.getLegendBox());
    result.legendBoxArea.fit(result.legendBoxDim);
    result.legendBoxArea.locateInside(result.pageBoxArea, POSITION_RIGHT, POSITION_CENTER);

    // The center box lies between the inner edges of the four placed boxes, and y grows downward.
    // With the Y label right edge at 60 and the legend left edge at 440, the width is 380.
    int centerBoxXLeft = result.yAxisTextBoxArea.getXRight();
    int centerBoxXRight = result.legendBoxArea.getXLeft();
    int centerBoxYBottom = result.xAxisTextBoxArea.getYTop();
    int centerBoxYTop = result.titleTextBoxArea.getYBottom();

    int centerBoxAreaWidth = centerBoxXRight - centerBoxXLeft;
    int centerBoxAreaHeight = centerBoxYBottom - centerBoxYTop;

    // Below 10 pixels either way, centerBoxArea stays null and the later steps are skipped.
    if (centerBoxAreaWidth < MINIMUM_MAPAREA_SIZE || centerBoxAreaHeight < MINIMUM_MAPAREA_SIZE) {
      result.tooSmall = true;
    } else {
      result.centerBoxArea = new BoxArea(scheme.getCenterBox());
      result.centerBoxArea.locate(centerBoxXLeft, centerBoxXRight, centerBoxYBottom, centerBoxYTop);
    }


    long nanoStart1 = System.nanoTime();

    if (xyzScalesValid && !result.tooSmall) {

      int centerBoxInnerWidth = result.centerBoxArea.getInnerWidth();
      int centerBoxInnerHeight = result.centerBoxArea.getInnerHeight();

      // One tic per 20 pixels; one X label per 60 pixels and one Y label per 40. The legend uses
      // 20 pixels for both its tics and its labels. For an inner width of 400, that allows up to
      // 20 X tics and 6 X labels.
      int nbXTicsMaximum = centerBoxInnerWidth / 20;
      int nbYTicsMaximum = centerBoxInnerHeight / 20;
      int nbLegendTicsMaximum = centerBoxInnerHeight / 20;
      int nbXLabelsMaximum = centerBoxInnerWidth / 60;
      int nbYLabelsMaximum = centerBoxInnerHeight / 40;
      int nbLegendLabelsMaximum = centerBoxInnerHeight / 20;
      logger.debug("nbXTicsMaximum=" + nbXTicsMaximum + " nbYTicsMaximum=" + nbYTicsMaximum
          + " nbLegendLabelsMaximum=" + nbLegendLabelsMaximum);

      result.xGraduation = GraduationFactory.buildGraduation(result.xScale, nbXTicsMaximum);
      result.yGraduation = GraduationFactory.buildGraduation(result.yScale, nbYTicsMaximum);
      result.zGraduation = GraduationFactory.buildGraduation(result.zScale, nbLegendLabelsMaximum);

      // The major level takes the minor index as its third argument, so the minor level must be
      // chosen first; -1 is passed for the minor call itself.
      result.xGraduationMinorDetailLevelIndex = chooseGraduationLevel(result.xGraduation, nbXTicsMaximum, -1);
      result.xGraduationMajorDetailLevelIndex =
          chooseGraduationLevel(result.xGraduation, nbXLabelsMaximum, result.xGraduationMinorDetailLevelIndex);
      result.yGraduationMinorDetailLevelIndex = chooseGraduationLevel(result.yGraduation, nbYTicsMaximum, -1);
      result.yGraduationMajorDetailLevelIndex =
          chooseGraduationLevel(result.yGraduation, nbYLabelsMaximum, result.yGraduationMinorDetailLevelIndex);
      result.zGraduationMinorDetailLevelIndex = chooseGraduationLevel(result.zGraduation, nbLegendTicsMaximum, -1);
      result.zGraduationMajorDetailLevelIndex =
          chooseGraduationLevel(result.zGraduation, nbLegendLabelsMaximum, result.zGraduationMinorDetailLevelIndex);

      logger.debug("xGraduation:\n" + result.xGraduation);
      logger.debug("xGraduationMajorDetailLevelIndex=" + result.xGraduationMajorDetailLevelIndex);
      logger.debug("xGraduationMinorDetailLevelIndex=" + result.xGraduationMinorDetailLevelIndex);
      logger.debug("yGraduation:\n" + result.yGraduation);
      logger.debug("yGraduationMajorDetailLevelIndex=" + result.yGraduationMajorDetailLevelIndex);
      logger.debug("yGraduationMinorDetailLevelIndex=" + result.yGraduationMinorDetailLevelIndex);
      logger.debug("zGraduation:\n" + result.zGraduation);
      logger.debug("zGraduationMajorDetailLevelIndex=" + result.zGraduationMajorDetailLevelIndex);
      logger.debug("zGraduationMinorDetailLevelIndex=" + result.zGraduationMinorDetailLevelIndex);

      // Labels are built only for the major detail level. The legend uses its own builder with the
      // Z unit.
      result.xGraduationLabelsMap =
          stringsManager.getGraduationLabels(result.xGraduation, strings.getXAxisTicsLabels(), xAxisUnit,
              result.xGraduationMajorDetailLevelIndex);
      result.yGraduationLabelsMap =
          stringsManager.getGraduationLabels(result.yGraduation, strings.getYAxisTicsLabels(), yAxisUnit,
              result.yGraduationMajorDetailLevelIndex);
      result.zGraduationLabelsMap =
          stringsManager.getGraduationLabelsLegend(result.zGraduation, zAxisUnit,
              result.zGraduationMajorDetailLevelIndex);

      // Each side's reservation is measured from that axis's settings and the opposite axis's
      // settings, together with the label map. false measures height for the horizontal axes, and
      // true measures width for the vertical ones.
      result.xAxisTopGraduationHeight =
          getAxisGraduationWidthOrHeight(false, g, scheme.getTopAxis(), scheme.getBottomAxis(),
              strings.getXAxisTicsLabels(), result.xGraduationLabelsMap);
      result.xAxisBottomGraduationHeight =
          getAxisGraduationWidthOrHeight(false, g, scheme.getBottomAxis(), scheme.getTopAxis(),
              strings.getXAxisTicsLabels(), result.xGraduationLabelsMap);
      result.yAxisLeftGraduationWidth =
          getAxisGraduationWidthOrHeight(true, g, scheme.getLeftAxis(), scheme.getRightAxis(),
              strings.getYAxisTicsLabels(), result.yGraduationLabelsMap);
      result.yAxisRightGraduationWidth =
          getAxisGraduationWidthOrHeight(true, g, scheme.getRightAxis(), scheme.getLeftAxis(),
              strings.getYAxisTicsLabels(), result.yGraduationLabelsMap);

    } else {
      // Zero reservations and empty maps keep the plot-area arithmetic below and any reader of
      // State on defined values.
      result.xAxisTopGraduationHeight = 0;
      result.xAxisBottomGraduationHeight = 0;
      result.yAxisLeftGraduationWidth = 0;
      result.yAxisRightGraduationWidth = 0;
      result.xGraduationLabelsMap = new HashMap<Value, String>();
      result.yGraduationLabelsMap = new HashMap<Value, String>();
      result.zGraduationLabelsMap = new HashMap<Value, String>();
    }
    long nanoElapsed1 = System.nanoTime() - nanoStart1;


    // A second size check runs after the graduation space is removed. An inner width of 300 with
    // 40 pixels on the left and 0 on the right leaves a plot width of 260.
    if (!result.tooSmall) {

      Rectangle centerBoxInside = result.centerBoxArea.getInnerRectangle();
      int plotAreaWidth = centerBoxInside.width - result.yAxisLeftGraduationWidth - result.yAxisRightGraduationWidth;
      int plotAreaHeight =
          centerBoxInside.height - result.xAxisBottomGraduationHeight - result.xAxisTopGraduationHeight;

      if (plotAreaWidth < MINIMUM_MAPAREA_SIZE || plotAreaHeight < MINIMUM_MAPAREA_SIZE) {
        result.tooSmall = true;
      } else {
        result.plotArea = new BoxArea(scheme.getPlotAreaBox());
        // Arguments run left, right, bottom, top, each shifted inward by that side's graduation
        // reservation.
        result.plotArea.locate(
            result.centerBoxArea.getInnerXLeft() + result.yAxisLeftGraduationWidth,
            result.centerBoxArea.getInnerXRight() - result.yAxisRightGraduationWidth,
            result.centerBoxArea.getInnerYBottom() - result.xAxisBottomGraduationHeight,
            result.centerBoxArea.getInnerYTop() + result.xAxisTopGraduationHeight);

        // we resize again legend box according to the actual plot area height
        result.legendBoxDim.height = plotAreaHeight;
        // The legend is refit and re-centered before zTransform is built from its inner height, so
        // the color bar spans the same height as the plot.
        result.legendBoxArea.fit(result.legendBoxDim);
        result.legendBoxArea.locateInside(result.pageBoxArea, POSITION_RIGHT, POSITION_CENTER);
      }

    }

    if (xyzScalesValid && !result.tooSmall) {
      result.xTransform = result.xScale.getTransform(result.plotArea.getWidth(), null);
      result.yTransform = result.yScale.getTransform(result.plotArea.getHeight(), null);
      result.zTransform = result.zScale.getTransform(result.legendBoxArea.getInnerHeight(), null);
    }

    long nanoElapsed = System.nanoTime() - nanoStart;
    double totalMillisecs = nanoElapsed / 1.0e6;
    // Share of the total time spent on graduations. The guard avoids a division by zero when no
    // time was measured.
    double timer1Percent = nanoElapsed <= 0 ? 0 : ((double) nanoElapsed1 / (double) nanoElapsed) * 100.0;
    logger.debug("computeState : " + totalMillisecs + " ms" + " (" + timer1Percent + " %)");

    return result;
  }
  
  
  
  

  /**
   * A fixed size whatever the settings; computeState later overwrites the height with the plot
   * area height.
   */
  protected Dimension getLegendBoxDimension(Graphics2D g, BoxSettings legendBoxSettings) {
    return new Dimension(100, 400);
  }


  /**
   * Reads the antialiasing settings on each call, computes the layout, then paints back to front
   * and returns the State it used.
   */
  public State draw(Graphics2D g, Rectangle drawingArea, MapPlot mapPlot, MapPlotProperty mapPlotProperty) {


    logger.debug("draw");

    // clipBounds is an inherited field; null means no clip, and it is tested before the map plot
    // is painted.
    clipBounds = g.getClipBounds();

    boolean aaCurves = JanisSettings.getInstance().getBoolean("antialiasing.viewers.curves");
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        aaCurves ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    boolean aaText = JanisSettings.getInstance().getBoolean("antialiasing.viewers.text");
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
        aaText ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    // Stroke normalization and quality rendering are always on, whatever the settings.
    g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

    State state = computeState(g, drawingArea);

    long nanoStart = System.nanoTime();

    drawBox(g, state.pageBoxArea, scheme.getPageBox(), true, true);


    if (state.plotArea != null) {
      // The plot box is drawn in two passes with its flags swapped. This pass comes before the
      // map, and the second comes after it, so what the second pass draws sits on top of the map.
      drawBox(g, state.plotArea, scheme.getPlotAreaBox(), true, false);
    }

    drawTextBox(g, state.titleTextBoxArea, scheme.getTitleTextBox(), state.title);
    drawTextBox(g, state.xAxisTextBoxArea, scheme.getBottomTextBox(), state.xAxisLabel);
    drawTextBox(g, state.yAxisTextBoxArea, scheme.getLeftTextBox(), state.yAxisLabel);

    Color backColor;
    // Fallback chain for the error text: the plot fill, then the page fill, then white.
    // ColorToolbox then picks a color that contrasts with it.
    if (scheme.getPlotAreaBox().getBackground().getFill() != null) {
      backColor = scheme.getPlotAreaBox().getBackground().getFill();
    } else if (scheme.getPageBox().getBackground().getFill() != null) {
      backColor = scheme.getPageBox().getBackground().getFill();
    } else {
      backColor = Color.WHITE;
    }
    Color errorColor = ColorToolbox.getContrastColor(backColor);
    // These checks run in order: no room first, then a missing X, Y or Z scale.
    // Each one ends the paint after the text boxes are drawn.
    if (state.tooSmall) {
      drawErrorMessage(g, drawingArea, "Too small", errorColor);
      return state;
    }
    if (state.xScale == null) {
      logger.warn("xScale not set");
      drawErrorMessage(g, drawingArea, "Cannot choose automatic X axis, try to set it manually", errorColor);
      return state;
    }
    if (state.yScale == null) {
      logger.warn("yScale not set");
      drawErrorMessage(g, drawingArea, "Cannot choose automatic Y axis, try to set it manually", errorColor);
      return state;
    }
    if (state.zScale == null) {
      logger.warn("zScale not set");
      drawErrorMessage(g, drawingArea, "Cannot choose automatic Z axis, try to set it manually", errorColor);
      return state;
    }

    // Every scale is non-null and there is room by this point, so the transforms and graduations
    // are set.
    drawLegend(g, state.legendBoxArea, state.zTransform, state.zGraduation, state.zGraduationLabelsMap,
        scheme.getLegendBox(), scheme.getLegendColorsBorder(), state.zGraduationMajorDetailLevelIndex, mapPlotProperty);

    drawXAxis(g, state.plotArea, state.xTransform, state.xGraduation, state.xGraduationLabelsMap,
        scheme.getBottomAxis(), strings.getXAxisTicsLabels(), AXIS_BOTTOM, state.xGraduationMajorDetailLevelIndex,
        state.xGraduationMinorDetailLevelIndex);
    drawYAxis(g, state.plotArea, state.yTransform, state.yGraduation, state.yGraduationLabelsMap,
        scheme.getLeftAxis(), strings.getYAxisTicsLabels(), AXIS_LEFT, state.yGraduationMajorDetailLevelIndex,
        state.yGraduationMinorDetailLevelIndex);

    long nanoStart1 = System.nanoTime();

    // The map plot, usually the costliest part, is skipped when the clip does not touch the plot
    // area's outer rectangle.
    if (clipBounds == null || clipBounds.intersects(state.plotArea.getOuterRectangle())) {
      drawMapPlot(g, state.plotArea, state.xScale, state.yScale, mapPlot, mapPlotProperty);
    }

    long nanoElapsed1 = System.nanoTime() - nanoStart1;


    // Second pass of the plot box, drawn over the map.
    drawBox(g, state.plotArea, scheme.getPlotAreaBox(), false, true);


    long nanoElapsed = System.nanoTime() - nanoStart;
    double timer1Percent = nanoElapsed <= 0 ? 0 : ((double) nanoElapsed1 / (double) nanoElapsed) * 100.0;
    double totalMillisecs = nanoElapsed / 1.0e6;
    logger.debug("draw : " + totalMillisecs + " ms" + " (" + timer1Percent + " %)");

    return state;
  }



  /**
   * Hands the map plot to a MapPlotDrawer visitor built from the scales and the plot's outer
   * rectangle; the plot's accept method drives the drawing.
   */
  private void drawMapPlot(Graphics2D g, BoxArea plotArea, Scale xScale, Scale yScale, MapPlot mapPlot,
      MapPlotProperty mapPlotProperty) {

    MapPlotDrawer drawer =
        new MapPlotDrawer(g, xScale, yScale, plotArea.getOuterRectangle(), mapPlotProperty);
    mapPlot.accept(drawer);

  }


  /**
   * Draws the legend box, a vertical color bar on its left half with a border, then tics and
   * labels that do not overlap on the right. Labels are skipped entirely when graduationLevel is
   * out of range.
   */
  private void drawLegend(Graphics2D g, BoxArea legendArea, Scale.Transform transform, Graduation graduation,
      Map<Value, String> graduationLabels, TextBoxSettings legendBoxSettings,
      LineSettings legendColorsBorderSettings, int graduationLevel, MapPlotProperty mapPlotProperty) {
    drawBox(g, legendArea, legendBoxSettings, true, true);

    // color scale on the left half of the legend box, one line per pixel row
    int colorsWidth = legendArea.getInnerWidth() / 2;
    g.setStroke(new BasicStroke());
    MapColorMode colorMode = mapPlotProperty.getColorMode();
    // The loop includes the inner height, and rows are flipped so the top row shows the highest
    // value. With an inner height of 200, iy 0 maps pixel 200 to the maximum and iy 200 maps pixel
    // 0 to the minimum.
    for (int iy = 0; iy <= legendArea.getInnerHeight(); iy++) {
      Value v = transform.pixelToValue((legendArea.getInnerHeight() - iy));
      Color c = colorMode.colorFor(v);
      int y = legendArea.getInnerYTop() + iy;
      g.setColor(c);
      g.drawLine(legendArea.getInnerXLeft(), y, legendArea.getInnerXLeft() + colorsWidth, y);
    }

    g.setColor(legendColorsBorderSettings.getColor());
    g.setStroke(legendColorsBorderSettings.getStroke());
    // The border is drawn without antialiasing, and the previous hint is put back afterwards.
    Object oldAntiAliasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    g.drawRect(legendArea.getInnerXLeft(), legendArea.getInnerYTop(), colorsWidth, legendArea.getInnerHeight());
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntiAliasing);

    // The color bar and border are already drawn, so only the tics and labels are left out here.
    if (graduationLevel < 0 || graduationLevel >= graduation.getDetailLevelsCount()) {
      return;
    }

    // Tics are 5 pixels long and labels start 5 pixels past them, at colorsWidth plus 10 from the
    // inner left edge.
    int ticsSize = 5;
    int ticLabelSpacing = 5;

    g.setColor(legendBoxSettings.getTextColor());
    g.setFont(legendBoxSettings.getFont());
    FontMetrics fm = g.getFontMetrics();
    int ascent = fm.getAscent();
    int descent = fm.getDescent();
    int lineHeight = ascent + descent;
    // Each label claims its line height plus a quarter line above and below. With ascent 12 and
    // descent 4 the line is 16 and the margin 4, so a tic at y 100 claims 88 to 112.
    int minimumTicsLabelsSpacing = lineHeight / 4;
    int xTicsLeft = legendArea.getInnerXLeft() + colorsWidth;
    int xTicsRight = xTicsLeft + ticsSize;
    int xPinLabel = xTicsRight + ticLabelSpacing;

    IntRanges drawnRanges = new IntRanges();
    SortedSet<Value> valuesToDisplay = graduation.getDetailLevelValues(graduationLevel);
    SortedSet<Value> valuesDisplayed = new TreeSet<Value>();
    // we search labels to display starting from lowest level up to the required level,
    // this way we can avoid conflict between graduation values
    // and we display highest priority values first. (there are some values displayed at lower levels)
    for (int iLevel = 0; iLevel <= graduationLevel; iLevel++) {
      SortedSet<Value> levelValues = graduation.getDetailLevelValues(iLevel);
      for (Value value : levelValues) {
        if (valuesToDisplay.contains(value) && !valuesDisplayed.contains(value)) {
          // valueToPixel counts up from the legend's inner bottom, so the result is subtracted
          // from that edge.
          int y = legendArea.getInnerYBottom() - Math.round(transform.valueToPixel(value));
          // The tic is drawn even when its label is later skipped for overlap.
          g.drawLine(xTicsLeft, y, xTicsRight, y);
          String label = graduationLabels.get(value);
          int yTop = y - lineHeight / 2;
          int yBottom = y + lineHeight / 2;
          IntRange range =
              new IntRange(yTop - minimumTicsLabelsSpacing, yBottom + minimumTicsLabelsSpacing);
          // Levels are walked from 0 upward, so labels from coarser levels claim space first, and
          // later overlapping labels are dropped. valuesDisplayed keeps a value that appears at
          // several levels from being handled twice once its label is drawn.
          if (!drawnRanges.intersect(range)) {
            drawPinnedText(g, label, xPinLabel, y, PINNED_TO_LEFT);
            drawnRanges.add(range);
            valuesDisplayed.add(value);
          }
        }
      }
    }



  }

}
