/*
 * Lays out and paints a two-dimensional plot onto a Java2D Graphics. draw first sets rendering
 * hints, then calls computeState to build a State. The State holds wrapped text lines, nested box
 * areas, axis graduations, label maps, scale transforms and legend lines. draw then paints, in
 * order, the page, the texts, the grids, the axes, the plots, the plot area border and the legend
 * from that State. The ranges, scale types, scheme and strings are read straight from fields, so
 * they must be set through their setters before draw. The inherited clipBounds field is captured
 * at the start of draw, and the grid, plot and legend steps consult it to skip work outside the
 * clip.
 */
package org.brametro.janis.ui.viewer.plotter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.ui.viewer.common.settings.LineSettings;
import org.brametro.janis.ui.viewer.common.settings.MarginsSettings;
import org.brametro.janis.ui.viewer.common.settings.TicsLabelsSettings;
import org.brametro.janis.ui.viewer.plotter.plots.LegendDrawer;
import org.brametro.janis.ui.viewer.plotter.plots.PlotsDrawer;
import org.brametro.janis.ui.viewer.plotter.settings.LegendBoxSettings;
import org.brametro.janis.ui.viewer.plotter.settings.PlotterScheme;
import org.brametro.janis.ui.viewer.plotter.settings.PlotterStrings;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.plot.Graduation;
import org.brametro.janis.view.plot.GraduationFactory;
import org.brametro.janis.view.plot.Plot;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PlottingException;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.janis.view.plot.Scale;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.Unit;
import org.brametro.math.units.UnitException;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.ColorToolbox;

/**
 * Keeps the range, scale type, scheme and strings as mutable fields that every draw reads. A fresh
 * State is computed on each draw call, so a change to any of them takes effect on the next paint
 * without further calls.
 */
public class PlotterPainter2 extends AbstractGraphicsPainter {
    private static final Logger logger = Logger.getLogger(PlotterPainter2.class);

    /** Minimum distance in pixels between a grid line and the plot area border. */
    private static final int GRID_BORDER_MINIMUM_SPACE = 3; // pixels

    /**
     * Applied twice, both times in pixels. It is checked against the center box size minus its
     * margins, and again against the plot area left after the graduation label space is removed.
     * Falling below it in either check marks the State tooSmall.
     */
    private static final int MINIMUM_PLOTAREA_SIZE = 10; // Pixels

    /** Helper for some strings (units for legends) operations. */
    protected PlotterStringsManager stringsManager;

    /** Current plotter painting scheme. */
    protected PlotterScheme scheme;
    /** Current plotter painting strings. */
    protected PlotterStrings strings;

    /** Current data range and scale for x axis and y axis. */
    protected ScaleType xScaleType;
    /**
     * Each range is checked with rangeIsValid against its scale type. If the check fails, the
     * matching Scale in the State stays null and draw shows an error message instead of plots.
     */
    protected ValueRange xRange;
    protected ScaleType yScaleType;
    protected ValueRange yRange;

    /** A PaintedPlotData is a group of PaintedPlotDataLayer to draw.
        Generally it is a curve with max and min curves (3 PaintedPlotDataLayer). */
    public static class PaintedPlotData {
        /**
         * Layer order matters: drawPlots paints the layers in list order, and getLegendLines emits
         * their legend lines in the same order.
         */
        private final List<PaintedPlotDataLayer> layers = new ArrayList<PaintedPlotDataLayer>();

        private String legendeString;

        public void addLayer(PaintedPlotDataLayer ppdl) {
            layers.add(ppdl);
        }
        public int getLayersCount() {
            return layers.size();
        }
        public PaintedPlotDataLayer getLayer(int i) {
            return layers.get(i);
        }

        public String getLegendeString() {
            return legendeString;
        }
        public void setLegendeString(String s) {
            legendeString = s;
        }
    }

    /** This class represent a layer : pp + plotProducer + plotterParameters + dataParameters. */
    public static class PaintedPlotDataLayer {
        /**
         * Every field is filled by the caller. drawPlots reads the producer, the plotter
         * parameters and the data parameters, and writes the plot area pixel size into the plotter
         * parameters before each getPlot call.
         */
        private String legendeString = null;
        private PlotProperty plotProperty = null;
        private PlotProducer plotProducer = null;
        private PlottingPlotterParameters plotterParameters = null;
        private RenderingDataParameters dataParameters = null;

        public void setLegendeString(String s) {
            legendeString = s;
        }
        public String getLegendeString() {
            return legendeString;
        }
        public void setPlotProperty(PlotProperty pp) {
            plotProperty = pp;
        }
        public PlotProperty getPlotProperty() {
            return plotProperty;
        }
        public void setPlotProducer(PlotProducer pp) {
            plotProducer = pp;
        }
        public PlotProducer getPlotProducer() {
            return plotProducer;
        }
        public void setPlotterParameters(PlottingPlotterParameters pp) {
            plotterParameters = pp;
        }
        public PlottingPlotterParameters getPlotterParameters() {
            return plotterParameters;
        }
        public void setDataParameters(RenderingDataParameters dp) {
            dataParameters = dp;
        }
        public RenderingDataParameters getDataParameters() {
            return dataParameters;
        }
    }

    /** A legendLine (line in the legend) is a line either for a PaintedPlotData either for a PaintedPlotDataLayer. */
    protected static class LegendLine {
        /**
         * A null plotProperty makes a text-only line: drawLegend draws a symbol only when this is
         * non-null. Indented lines are the layers listed under a plot heading.
         */
        private final String text;
        private final boolean indented;
        private final PlotProperty plotProperty;

        public LegendLine(String text, boolean indented, PlotProperty plotProperty) {
            this.text = text;
            this.indented = indented;
            this.plotProperty = plotProperty;
        }
        public LegendLine(String text, boolean indented) {
            this(text, indented, null);
        }

        public boolean isIndented() {
            return indented;
        }
        public PlotProperty getPlotProperty() {
            return plotProperty;
        }
        public String getText() {
            return text;
        }
    }

    /** An object of this class represent the current state of the plotter painting attributes (boxes dimensions, positions, texts,...). */
    public static class State {
        /**
         * Set when the center box or the plot area falls below MINIMUM_PLOTAREA_SIZE. When it is
         * true, plotArea, legendArea and both transforms stay null, and centerBoxArea may also be
         * null.
         */
        public boolean tooSmall = false;

        /**
         * Each array holds the lines of text returned by the strings manager. The right label is
         * always an empty array.
         */
        public String[] title;
        public String[] xAxisLabel;
        public String[] yLeftAxisLabel;
        public String[] yRightAxisLabel;

        /**
         * Stays null when the state is computed without a legend.
         */
        public List<LegendLine> legendLinesList;

        public Dimension topTextBoxDim;
        public Dimension bottomTextBoxDim;
        public Dimension leftTextBoxDim;
        public Dimension rightTextBoxDim;

        public boolean displayLegend;
        public Dimension legendBoxDim;

        public Graduation xGraduation;
        public Graduation yGraduation;
        /**
         * Indexes into the graduation detail levels. The grid drawers draw nothing for an index
         * that is negative or past the last level.
         */
        public int xGraduationMinorDetailLevelIndex;
        public int xGraduationMajorDetailLevelIndex;
        public int yGraduationMinorDetailLevelIndex;
        public int yGraduationMajorDetailLevelIndex;
        /**
         * Built from the minor detail level. Set to empty maps when the scales are invalid or the
         * area is too small, so these maps are never left null.
         */
        public Map<Value, String> xGraduationLabelsMap; // graduation labels by value
        public Map<Value, String> yGraduationLabelsMap; // graduation labels by value

        /**
         * The page box fills the drawing area and the four text boxes dock against its sides. The
         * center box spans the gap between the text boxes, the plot area is the center box inset
         * by the graduation label space, and the legend sits inside the plot area.
         */
        public BoxArea pageBoxArea;

        public BoxArea centerBoxArea;

        public BoxArea topTextBoxArea;
        public BoxArea bottomTextBoxArea;
        public BoxArea leftTextBoxArea;
        public BoxArea rightTextBoxArea;

        public BoxArea plotArea;

        public BoxArea legendArea;

        /**
         * Zero when no graduations were computed, so the plot area then takes the whole inside of
         * the center box.
         */
        public int xAxisTopGraduationHeight; // space used to draw top axis graduation labels
        public int xAxisBottomGraduationHeight;
        public int yAxisLeftGraduationWidth; // space used to draw left axis graduation labels
        public int yAxisRightGraduationWidth;

        public Scale xScale;
        public Scale yScale;

        /**
         * These map values to pixel offsets measured from the plot area's left edge (for x) and
         * bottom edge (for y). The grid drawers add the x offset to the left edge and subtract the
         * y offset from the bottom edge.
         */
        public Scale.Transform xTransform;
        public Scale.Transform yTransform;

    }

    /******************************** Constructor, setters, utilities ****************************************/

    public PlotterPainter2(PlotterStringsManager stringsManager) {
        this.stringsManager = stringsManager;
    }

    public void setScheme(PlotterScheme scheme) {
        this.scheme = scheme;
    }

    public void setStrings(PlotterStrings strings) {
        this.strings = strings;
    }

    /**
     * drawPlots obtains each Plot only through this call. Being protected and non-final, it can be
     * overridden by a subclass to change how plots are obtained.
     */
    protected Plot getPlot(PlotProducer plotProducer, PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams)
        throws PlottingException
    {
        return plotProducer.getPlot(plotterParams, dataParams);
    }

    /**
     * Invalidate the current state.
     * TODO This procedure is not yet implemented.
     */
    protected void invalidateState() {
    }

    /**
     * Computes the state without the legend.
     *
     * @param g2
     * @param drawingArea
     * @param paintedPlotDataList not used
     * @return
     */
    protected State computeStateNoLegend(Graphics2D g2, Rectangle drawingArea, List<PaintedPlotData> paintedPlotDataList) {
        // Passing false with a null list skips building legend lines, the legend box size and the
        // legendArea.
        return computeStateIntern(g2, drawingArea, false, null);
    }

    protected State computeState(Graphics2D g2, Rectangle drawingArea, List<PaintedPlotData> paintedPlotDataList) {
        // The list must be non-null here, otherwise computeStateIntern throws
        // IllegalArgumentException.
        return computeStateIntern(g2, drawingArea, true, paintedPlotDataList);
    }

    /**
     * Computes the layout of the plotter (texts, boxes, graduations, scales transforms and legend).
     *
     * @param g2
     * @param drawingArea
     * @param includingLegend
     * @param paintedPlotDataList list of PaintedPlotData - Can be null if includingLegend is false
     * @return
     */
    protected State computeStateIntern(Graphics2D g2, Rectangle drawingArea, boolean includingLegend, List<PaintedPlotData> paintedPlotDataList) {
        logger.debug("computeStateIntern");
        // A legend can only be built from plot data, so asking for it without a list is rejected
        // up front.
        if (includingLegend && paintedPlotDataList == null) {
            throw new IllegalArgumentException("paintedPlotDataList null with includingLegend = true");
        }

        // BEGIN DEBUG CHRONO
        long nanoStart = System.nanoTime();

        State result = new State();

        // This is only the initial value. It is switched off later if the legend turns out taller
        // than the plot area.
        result.displayLegend = strings.getLegend().isDisplay();

        // First compute xScale and yScale for x axis and y axis.

        boolean xyScalesValid = true;
        // An invalid range leaves its scale null and clears xyScalesValid. That skips the axis
        // units, graduations and transforms, but the boxes are still laid out.
        if (rangeIsValid(xRange, xScaleType)) {
            result.xScale = Scale.createScale(xScaleType, xRange);
        } else {
            xyScalesValid = false; // invalid xScale
        }
        if(rangeIsValid(yRange, yScaleType)) {
            result.yScale = Scale.createScale(yScaleType, yRange);
        } else {
            xyScalesValid = false; // invalid yScale
        }

        // Second compute display units for x axis and y axis (if xRange and yRange are ok)

        Unit xAxisUnit;
        // An axis unit is chosen only when the tics labels ask for the unit on the axis. Otherwise
        // null is passed on to the label and graduation builders.
        if (xyScalesValid && strings.getXAxisTicsLabels().getDisplayUnit() == TicsLabelsSettings.DISPLAY_UNIT_AXIS) {
            xAxisUnit = chooseAxisUnit(xRange, strings.getXAxisTicsLabels());
        } else {
            xAxisUnit = null;
        }

        Unit yAxisUnit;
        if (xyScalesValid && strings.getYAxisTicsLabels().getDisplayUnit() == TicsLabelsSettings.DISPLAY_UNIT_AXIS) {
            yAxisUnit = chooseAxisUnit(yRange, strings.getYAxisTicsLabels());
        } else {
            yAxisUnit = null;
        }

        // Third compute strings

        result.title = stringsManager.getTitle(g2, Math.round(drawingArea.width * 0.8f), scheme.getTopTextBox(), strings.getTitle());

        // Like the title, the x axis label is wrapped to 80% of the drawing width. For example, a
        // 500 px wide area leaves 400 px for these lines.
        result.xAxisLabel = stringsManager.getXAxisLabel(g2, Math.round(drawingArea.width * 0.8f),
                scheme.getBottomTextBox(), strings.getXAxisLabel(), xAxisUnit);

        // The left label is measured against 80% of the drawing height rather than the width.
        result.yLeftAxisLabel = stringsManager.getYAxisLabel(g2, Math.round(drawingArea.height * 0.8f),
                scheme.getLeftTextBox(), strings.getYAxisLabel(), yAxisUnit);

        // An empty array means the right text box carries no text.
        result.yRightAxisLabel = new String[0]; // no right axis label

        if (includingLegend) {
            // Legend lines are built whenever a legend is requested, even if the strings turn its
            // display off; only the box sizing further down checks displayLegend.
            result.legendLinesList = getLegendLines(paintedPlotDataList);
        }

        // Fourth compute the different boxes (pageBoxArea, topTextBoxArea, bottomTextBoxArea, leftTextBoxArea, rightTextBoxArea, centerBoxArea , plotArea, legendArea)

        result.pageBoxArea = new BoxArea(scheme.getPageBox());
        // Every other box is positioned relative to this one, which takes the whole drawing area.
        result.pageBoxArea.fill(drawingArea);

        // BEGIN - compute center box size and position

        result.topTextBoxDim = getTextBoxDimension(g2, scheme.getTopTextBox(), result.title);
        // Text box sizes depend on the font metrics of g2, which is why layout needs the Graphics
        // and not just the drawing rectangle.
        result.bottomTextBoxDim = getTextBoxDimension(g2, scheme.getBottomTextBox(), result.xAxisLabel);
        result.leftTextBoxDim = getTextBoxDimension(g2, scheme.getLeftTextBox(), result.yLeftAxisLabel);
        result.rightTextBoxDim = getTextBoxDimension(g2, scheme.getRightTextBox(), result.yRightAxisLabel);

        result.topTextBoxArea = new BoxArea(scheme.getTopTextBox());
        // Each text box is sized first and docked second. The top box is centered horizontally
        // against the page top.
        result.topTextBoxArea.fit(result.topTextBoxDim);
        result.topTextBoxArea.locateInside(result.pageBoxArea, POSITION_CENTER, POSITION_TOP);

        result.bottomTextBoxArea = new BoxArea(scheme.getBottomTextBox());
        result.bottomTextBoxArea.fit(result.bottomTextBoxDim);
        result.bottomTextBoxArea.locateInside(result.pageBoxArea, POSITION_CENTER, POSITION_BOTTOM);

        result.leftTextBoxArea = new BoxArea(scheme.getLeftTextBox());
        result.leftTextBoxArea.fit(result.leftTextBoxDim);
        result.leftTextBoxArea.locateInside(result.pageBoxArea, POSITION_LEFT, POSITION_CENTER);

        result.rightTextBoxArea = new BoxArea(scheme.getRightTextBox());
        result.rightTextBoxArea.fit(result.rightTextBoxDim);
        result.rightTextBoxArea.locateInside(result.pageBoxArea, POSITION_RIGHT, POSITION_CENTER);

        // The center box is the center of the layout

        int centerBoxXLeft = result.leftTextBoxArea.getXRight();
        // The center box runs from the left text box's right edge to the right text box's left
        // edge, and from below the top box to above the bottom box. Y grows downward, so the
        // bottom value is the larger one.
        int centerBoxXRight = result.rightTextBoxArea.getXLeft();
        int centerBoxYBottom = result.bottomTextBoxArea.getYTop();
        int centerBoxYTop = result.topTextBoxArea.getYBottom();

        // Need to take into account the margins

        MarginsSettings centerBoxMargins = scheme.getCenterBox().getMargins();
        // The margins are summed before rounding up. For example, edges at 60 and 460 with margins
        // of 2.2 and 2.2 give 400 minus ceil(4.4) = 395 px.
        int centerBoxAreaWidth = centerBoxXRight - centerBoxXLeft - (int) Math.ceil(centerBoxMargins.getLeft() + centerBoxMargins.getRight());
        int centerBoxAreaHeight = centerBoxYBottom - centerBoxYTop - (int) Math.ceil(centerBoxMargins.getTop() + centerBoxMargins.getBottom());

        // There is no early return on tooSmall, so the scales stay in the State for callers even
        // when nothing can be drawn.
        if (centerBoxAreaWidth >= MINIMUM_PLOTAREA_SIZE && centerBoxAreaHeight >= MINIMUM_PLOTAREA_SIZE) {
            result.centerBoxArea = new BoxArea(scheme.getCenterBox());
            result.centerBoxArea.locate(centerBoxXLeft, centerBoxXRight, centerBoxYBottom, centerBoxYTop);
        } else {
            result.tooSmall = true;
            // No centerBoxArea, plotArea and legendArea
            // But no return to have a chance to compute some informations (like xScale and yScale)
        }

        // END - compute center box size and position

        // BEGIN - if valid xScale and yScale, BoxAreas with width and height > MINIMUM_PLOTAREA_SIZE,
        // compute graduations and related dimensions (except centerBoxArea, plotArea and legendBox)

        long nanoStart1 = System.nanoTime();

        if (xyScalesValid && !result.tooSmall) {
            // Tick and label budgets come from the inner size by integer division. For 400 px wide
            // and 300 px high: x gets 20 ticks and 6 labels, y gets 15 ticks and 7 labels.
            int nbXTicsMaximum = result.centerBoxArea.getInnerWidth() / 20; // a tic every 20 pixels
            int nbYTicsMaximum = result.centerBoxArea.getInnerHeight() / 20;
            int nbXLabelsMaximum = result.centerBoxArea.getInnerWidth() / 60; // a label every 60 pixels
            int nbYLabelsMaximum = result.centerBoxArea.getInnerHeight() / 40; // a label every 40 pixels
            logger.debug("nbXTicsMaximum=" + nbXTicsMaximum + " nbYTicsMaximum=" + nbYTicsMaximum);

            result.xGraduation = GraduationFactory.buildGraduation(result.xScale, nbXTicsMaximum);
            result.yGraduation = GraduationFactory.buildGraduation(result.yScale, nbYTicsMaximum);

            // Each minor level is chosen first because its index is passed in when the matching
            // major level is chosen.
            result.xGraduationMinorDetailLevelIndex = chooseGraduationLevel(result.xGraduation, nbXTicsMaximum, -1);
            result.xGraduationMajorDetailLevelIndex = chooseGraduationLevel( result.xGraduation, nbXLabelsMaximum, result.xGraduationMinorDetailLevelIndex);
            result.yGraduationMinorDetailLevelIndex = chooseGraduationLevel(result.yGraduation, nbYTicsMaximum, -1);
            result.yGraduationMajorDetailLevelIndex = chooseGraduationLevel( result.yGraduation, nbYLabelsMaximum, result.yGraduationMinorDetailLevelIndex);

            if (logger.isDebugEnabled()) {
                logger.debug("xGraduation:\n" + result.xGraduation);
                logger.debug("xGraduationMajorDetailLevelIndex=" + result.xGraduationMajorDetailLevelIndex);
                logger.debug("xGraduationMinorDetailLevelIndex=" + result.xGraduationMinorDetailLevelIndex);
                logger.debug("yGraduation:\n" + result.yGraduation);
                logger.debug("yGraduationMajorDetailLevelIndex=" + result.yGraduationMajorDetailLevelIndex);
                logger.debug("yGraduationMinorDetailLevelIndex=" + result.yGraduationMinorDetailLevelIndex);
            }

            // Labels are built for the values of the minor detail level, keyed by value.
            result.xGraduationLabelsMap = stringsManager.getGraduationLabels(result.xGraduation, strings.getXAxisTicsLabels(), xAxisUnit, result.xGraduationMinorDetailLevelIndex);
            result.yGraduationLabelsMap = stringsManager.getGraduationLabels(result.yGraduation, strings.getYAxisTicsLabels(), yAxisUnit, result.yGraduationMinorDetailLevelIndex);

            // The boolean is false for the x axes, which return a label height, and true for the y
            // axes, which return a width. Each call gets its own axis settings first and the
            // opposite axis second.
            result.xAxisTopGraduationHeight = getAxisGraduationWidthOrHeight(false, g2, scheme.getTopAxis(), scheme.getBottomAxis(), strings.getXAxisTicsLabels(), result.xGraduationLabelsMap);
            result.xAxisBottomGraduationHeight = getAxisGraduationWidthOrHeight(false, g2, scheme.getBottomAxis(), scheme.getTopAxis(), strings.getXAxisTicsLabels(), result.xGraduationLabelsMap);
            result.yAxisLeftGraduationWidth = getAxisGraduationWidthOrHeight(true, g2, scheme.getLeftAxis(), scheme.getRightAxis(), strings.getYAxisTicsLabels(), result.yGraduationLabelsMap);
            result.yAxisRightGraduationWidth = getAxisGraduationWidthOrHeight(true, g2, scheme.getRightAxis(), scheme.getLeftAxis(), strings.getYAxisTicsLabels(), result.yGraduationLabelsMap);
        } else {
            // Zero spacing and empty maps keep the plot area arithmetic and the axis drawing
            // working without graduations.
            result.xAxisTopGraduationHeight = 0;
            result.xAxisBottomGraduationHeight = 0;
            result.yAxisLeftGraduationWidth = 0;
            result.yAxisRightGraduationWidth = 0;

            result.xGraduationLabelsMap = new HashMap<Value, String>();
            result.yGraduationLabelsMap = new HashMap<Value, String>();
        }

        // END - if valid xScale and yScale, boxes with width and height > MINIMUM_PLOTAREA_SIZE,
        //       graduations and related dimensions (except legendBox)

        long nanoElapsed1 = System.nanoTime() - nanoStart1;

        // BEGIN - complete center box size and position (computing plotArea)

        if (!result.tooSmall) {
            Rectangle centerBoxInside = result.centerBoxArea.getInnerRectangle();
            // Graduation label space is taken from the inside of the center box. For example, 395
            // px minus a 40 px left label column and 0 px on the right leaves 355 px.
            int plotAreaWidth = centerBoxInside.width - result.yAxisLeftGraduationWidth - result.yAxisRightGraduationWidth;
            int plotAreaHeight = centerBoxInside.height - result.xAxisBottomGraduationHeight - result.xAxisTopGraduationHeight;
            // This is a second size check, made after the label space is removed. Failing it
            // leaves plotArea and legendArea null.
            if (plotAreaWidth < MINIMUM_PLOTAREA_SIZE || plotAreaHeight < MINIMUM_PLOTAREA_SIZE) {
                result.tooSmall = true;
                // No plotArea and legendArea
            } else {
                // This is the real plotArea
                result.plotArea = new AbstractGraphicsPainter.BoxArea(scheme.getPlotAreaBox());
                // The left edge moves right by the left label width and the right edge moves left
                // by the right width. The bottom moves up by the bottom label height (y decreases)
                // and the top moves down by the top height.
                result.plotArea.locate( result.centerBoxArea.getInnerXLeft() + result.yAxisLeftGraduationWidth,
                                        result.centerBoxArea.getInnerXRight() - result.yAxisRightGraduationWidth,
                                        result.centerBoxArea.getInnerYBottom() - result.xAxisBottomGraduationHeight,
                                        result.centerBoxArea.getInnerYTop() + result.xAxisTopGraduationHeight);
            }
        }

        // END - complete center box size and position

        // BEGIN - complete plotArea size and position along x and y (computing xTransform and yTransform)

        if (xyScalesValid && !result.tooSmall) {
            // Each transform is sized to the plot area only, so pixel offsets are relative to its
            // edges.
            result.xTransform = result.xScale.getTransform(result.plotArea.getWidth(), null); // no inner padding
            result.yTransform = result.yScale.getTransform(result.plotArea.getHeight(), null); // no inner padding
        }

        // END - complete plotArea size and position along x and y (computing xTransform and yTransform)

        // BEGIN - legendBox with dimension

        if (result.displayLegend && includingLegend && !result.tooSmall) {
            result.legendBoxDim = getLegendBoxDimension(g2, scheme.getLegendBox(), result.legendLinesList);
            // Only the height is checked: a legend taller than the plot area is hidden, whatever
            // its width.
            if (result.legendBoxDim.height > result.plotArea.getHeight()) {
                // Legend is higher than plot area : don't display it
                result.displayLegend = false;
            } else {
                // Compute legendArea position in plotArea
                result.legendArea = new BoxArea(scheme.getLegendBox());
                result.legendArea.fit(result.legendBoxDim);
                int legendHPos;
                // Translates the legend settings constants into this painter's position constants.
                // Any other value throws IllegalArgumentException.
                switch (scheme.getLegendBox().getHorizontalPosition()) {
                case LegendBoxSettings.POSITION_CENTER:
                    legendHPos = POSITION_CENTER;
                    break;
                case LegendBoxSettings.POSITION_LEFT:
                    legendHPos = POSITION_LEFT;
                    break;
                case LegendBoxSettings.POSITION_RIGHT:
                    legendHPos = POSITION_RIGHT;
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected legendBox horizontalPosition : " + scheme.getLegendBox().getHorizontalPosition());
                }
                int legendVPos;
                switch (scheme.getLegendBox().getVerticalPosition()) {
                case LegendBoxSettings.POSITION_CENTER:
                    legendVPos = POSITION_CENTER;
                    break;
                case LegendBoxSettings.POSITION_TOP:
                    legendVPos = POSITION_TOP;
                    break;
                case LegendBoxSettings.POSITION_BOTTOM:
                    legendVPos = POSITION_BOTTOM;
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected legendBox verticalPosition : " + scheme.getLegendBox().getVerticalPosition());
                }
                // Docks the legend inside the plot area, kept away from the chosen edges by the
                // scheme's horizontal and vertical space.
                result.legendArea.locateInside(result.plotArea, legendHPos, legendVPos, scheme.getLegendBox().getHorizontalSpace(),  scheme.getLegendBox().getVerticalSpace());
            }
        }

        // END - legendAreaBox with dimension

        // END DEBUG CHRONO
        long nanoElapsed = System.nanoTime() - nanoStart;
        if (logger.isDebugEnabled()) {
            double totalMillisecs = nanoElapsed / 1000000.0;
            // The zero check avoids dividing by a zero elapsed time; the percentage is the
            // graduation step's share of the whole layout time.
            double timer1Percent = nanoElapsed <= 0 ? 0 : 100.0 * nanoElapsed1 / nanoElapsed;
            logger.debug(String.format(Locale.US, "computeStateIntern : %.3f ms (%3.2f %% for graduations)", totalMillisecs, timer1Percent));
        }

        return result;
    }

    /******************************** Drawing ****************************************/

    public State draw(Graphics graphics, Rectangle drawingArea, List<PaintedPlotData> paintedPlotDataList) {
        Graphics2D g;
        try {
            // A Graphics that is not a Graphics2D is reported as IllegalArgumentException instead
            // of a ClassCastException.
            g = (Graphics2D) graphics;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Graphics is not a Graphics2D : " + graphics.getClass());
        }

        // Graphics.getClipBounds returns null when no clip is set. Each clip test below treats
        // null as "draw everything".
        clipBounds = g.getClipBounds();

        // The antialiasing choices are read from the settings on every draw, so a settings change
        // applies at the next repaint.
        boolean aaCurves = JanisSettings.getInstance().getBoolean("antialiasing.viewers.curves");
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aaCurves ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        boolean aaText = JanisSettings.getInstance().getBoolean("antialiasing.viewers.text");
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, aaText ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

        // Stroke and rendering quality hints
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // Compute state
        State s = computeState(g, drawingArea, paintedPlotDataList);

        // DEBUG CHRONO
        long nanoStart = System.nanoTime();

        // Draw page background
        drawBox(g, s.pageBoxArea, scheme.getPageBox(), true, true);

        // Draw plot area background
        if (s.plotArea != null) {
            // Only the background is drawn here. The border is drawn after the plots so that
            // curves cannot paint over it.
            drawBox(g, s.plotArea, scheme.getPlotAreaBox(), true, false); // No border yet (drawn later over the plot itself)
        }

        // Draw texts
        drawTextBox(g, s.topTextBoxArea, scheme.getTopTextBox(), s.title);
        // Text boxes are drawn even when the area is too small or there is nothing to plot.
        drawTextBox(g, s.bottomTextBoxArea, scheme.getBottomTextBox(), s.xAxisLabel);
        drawTextBox(g, s.leftTextBoxArea, scheme.getLeftTextBox(), s.yLeftAxisLabel);
        drawTextBox(g, s.rightTextBoxArea, scheme.getRightTextBox(), s.yRightAxisLabel);

        // Find a suitable color
        Color backColor;
        // The background for the error text is the plot area fill, else the page fill, else white.
        // The error text color is a contrast color against it.
        if (scheme.getPlotAreaBox().getBackground().getFill() != null) {
            backColor = scheme.getPlotAreaBox().getBackground().getFill();
        } else if (scheme.getPageBox().getBackground().getFill() != null) {
            backColor = scheme.getPageBox().getBackground().getFill();
        } else {
            backColor = Color.WHITE;
        }
        Color errorColor = ColorToolbox.getContrastColor(backColor);

        // The checks run in this order, so a too-small area shows "Too small" even when the list
        // is empty or a scale is missing.
        if (s.tooSmall) {
            drawErrorMessage(g, drawingArea, "Too small", errorColor);
        } else if (paintedPlotDataList.isEmpty()) {
            logger.warn("paintedPlotDataList is empty");
            drawErrorMessage(g, drawingArea, "Nothing to plot", errorColor);
        } else if (s.xScale == null) {
            logger.warn("xScale DR is empty");
            drawErrorMessage(g, drawingArea, "Cannot choose automatic x axis bounds, try to enter manually", errorColor);
        } else if (s.yScale == null) {
            logger.warn("yScale DR is empty");
            drawErrorMessage(g, drawingArea, "Cannot choose automatic y axis bounds, try to enter manually", errorColor);
        } else {
            // Draw grids
            if( clipBounds == null || clipBounds.intersects(s.plotArea.getOuterRectangle())) {
                // Minor grids are drawn before major grids, so major lines paint over minor ones
                // where they coincide.
                drawXGrid(g, s.plotArea, s.xTransform, s.xGraduation, scheme.getBottomAxis().getMinorGrid(), s.xGraduationMinorDetailLevelIndex);
                drawYGrid(g, s.plotArea, s.yTransform, s.yGraduation, scheme.getLeftAxis().getMinorGrid(), s.yGraduationMinorDetailLevelIndex);
                drawXGrid(g, s.plotArea, s.xTransform, s.xGraduation, scheme.getBottomAxis().getMajorGrid(), s.xGraduationMajorDetailLevelIndex);
                drawYGrid(g, s.plotArea, s.yTransform, s.yGraduation, scheme.getLeftAxis().getMajorGrid(), s.yGraduationMajorDetailLevelIndex);
            }

            // Draw axes graduations
            drawXAxis(g, s.plotArea, s.xTransform, s.xGraduation, s.xGraduationLabelsMap,
                    scheme.getBottomAxis(), strings.getXAxisTicsLabels(), AXIS_BOTTOM, s.xGraduationMajorDetailLevelIndex, s.xGraduationMinorDetailLevelIndex);
            // Axes are drawn on all four sides. The top and bottom axes share the x graduation and
            // labels, and the left and right axes share the y ones.
            drawXAxis(g, s.plotArea, s.xTransform, s.xGraduation, s.xGraduationLabelsMap,
                    scheme.getTopAxis(), strings.getXAxisTicsLabels(), AXIS_TOP, s.xGraduationMajorDetailLevelIndex, s.xGraduationMinorDetailLevelIndex);
            drawYAxis(g, s.plotArea, s.yTransform, s.yGraduation, s.yGraduationLabelsMap,
                    scheme.getLeftAxis(), strings.getYAxisTicsLabels(), AXIS_LEFT, s.yGraduationMajorDetailLevelIndex, s.yGraduationMinorDetailLevelIndex);
            drawYAxis(g, s.plotArea, s.yTransform, s.yGraduation, s.yGraduationLabelsMap,
                    scheme.getRightAxis(), strings.getYAxisTicsLabels(), AXIS_RIGHT, s.yGraduationMajorDetailLevelIndex, s.yGraduationMinorDetailLevelIndex);

            // Draw plots
            long nanoStart1 = System.nanoTime();
            // Plot rendering is skipped entirely when the clip misses the plot area.
            if( clipBounds == null || clipBounds.intersects(s.plotArea.getOuterRectangle())) {
                drawPlots(g, s.plotArea, paintedPlotDataList, s.xScale, s.yScale);
            }
            long nanoElapsed1 = System.nanoTime() - nanoStart1;

            // Draw plot area border, then legend
            drawBox(g, s.plotArea, scheme.getPlotAreaBox(), false, true); // Border only, over the plots
            // Reaching here means the legend was requested and the area was not too small, so
            // legendArea is set whenever displayLegend is still true.
            if (s.displayLegend && s.legendLinesList.size() > 0) {
                drawLegend(g, s.legendArea, scheme.getLegendBox(), s.legendLinesList);
            }

            // DEBUG CHRONO
            long nanoElapsed = System.nanoTime() - nanoStart;

            if (logger.isDebugEnabled()) {
                double timer1Percent = nanoElapsed <= 0 ? 0 : 100.0 * nanoElapsed1 / nanoElapsed;
                double totalMillisecs = nanoElapsed / 1000000.0;
                logger.debug(String.format(Locale.US, "draw : %.3f ms (%3.2f %% in drawPlots)", totalMillisecs, timer1Percent));
            }
        }

        // The State is returned on the error paths too, so callers can read the layout and scales.
        return s;
    }

    private void drawPlots(Graphics2D g, BoxArea plotArea, List<PaintedPlotData> paintedPlotDataList, Scale xScale, Scale yScale) {

        long nanoElapsed = 0;
        // This counts only the time inside Plot.accept, summed over all layers.
        long duration1 = 0; // time spent in the plot visitor, included in nanoElapsed

        // DEBUG CHRONO
        long nanoStart = System.nanoTime();

        // plotArea must be valid (not null)

        if (paintedPlotDataList.isEmpty()) { // Nothing to draw
            // Returns before creating a drawer when there is nothing to draw.
            return;
        }

        // Pixels coordinates of plotArea
        Rectangle pa = plotArea.getOuterRectangle();

        // One drawer serves every layer; only its plot property is changed between layers.
        PlotsDrawer drawer = new PlotsDrawer(g, xScale, yScale, pa);

        // For each painted plot (layers of the same plot), in reverse order
        ListIterator<PaintedPlotData> listIt = paintedPlotDataList.listIterator(paintedPlotDataList.size());
        // Walks the list from its end, so the first PaintedPlotData is painted last and ends up on
        // top.
        while (listIt.hasPrevious()) {
            PaintedPlotData paintedPlotData = listIt.previous();
            // For each PaintedPlotDataLayer (single graphic layer of the plot)
            for (int i = 0; i < paintedPlotData.getLayersCount(); i++) {
                PaintedPlotDataLayer layer = paintedPlotData.getLayer(i);

                try {
                    // The caller's plotter parameters are updated with the current plot area size
                    // before the plot is produced, so the plot can be built for that pixel size.
                    layer.getPlotterParameters().setPixelsWidth(pa.width);
                    layer.getPlotterParameters().setPixelsHeight(pa.height);
                    Plot plot = getPlot(layer.getPlotProducer(), layer.getPlotterParameters(), layer.getDataParameters());

                    drawer.setPlotProperty(layer.getPlotProperty());

                    // DEBUG CHRONO 1
                    long nanoStart1 = System.nanoTime();
                    // The Plot visits the drawer, which renders it with the layer's plot property.
                    plot.accept(drawer);
                    // DEBUG CHRONO 1
                    long nanoElapsed1 = System.nanoTime() - nanoStart1;
                    duration1 += nanoElapsed1;
                } catch (UnitException e) {
                    // A failing layer is logged and skipped; the remaining layers and plot data
                    // are still drawn.
                    logger.error("drawPlots", e);
                } catch (PlottingException e) {
                    logger.error("drawPlots", e);
                }
            } // for all layers of this PlotData
        } // for all PlotData (paintedPlotDataList)

        // DEBUG CHRONO
        nanoElapsed = System.nanoTime() - nanoStart;

        if (logger.isDebugEnabled()) {
            double timer1Percent = nanoElapsed <= 0 ? 0 : 100.0 * duration1 / nanoElapsed;
            double totalMillisecs = nanoElapsed / 1000000.0;
            logger.debug(String.format(Locale.US, "drawPlots : %.3f ms (%3.2f %% in Plot visitor)", totalMillisecs, timer1Percent));
        }
    }

    // DEVEL Can be useful for debugging
    public static String DEVELstrokeToString(Stroke value) {
        // Fields are joined with '|': width, cap, join, miter limit, dashes (';'-separated, or
        // "null"), and phase. For example, new BasicStroke(1f) gives "1.0|2|0|10.0|null|0.0".
        if (value instanceof BasicStroke) {
            BasicStroke bs = (BasicStroke) value;
            StringBuilder sb = new StringBuilder();
            sb.append(bs.getLineWidth()).append('|').append(bs.getEndCap()).append('|').append(bs.getLineJoin()).append('|').append(bs.getMiterLimit()).append('|');
            float[] da = bs.getDashArray();
            if (da == null) {
                sb.append("null");
            } else {
                for (int i = 0; i < da.length; i++) {
                    if (i > 0) {
                        sb.append(';');
                    }
                    sb.append(da[i]);
                }
            }
            sb.append('|').append(bs.getDashPhase());
            return sb.toString();
        } else {
            return String.valueOf(value);
        }
    }

    private void drawXGrid(Graphics2D g2, BoxArea pa, Scale.Transform xTransform, Graduation graduation, LineSettings settings, int graduationLevel) {
        // A null stroke means this grid is hidden.
        if (settings.getStroke() == null) {
            return; // Don't display
        }

        // Nothing to draw for a detail level out of the graduation
        if (graduationLevel < 0 || graduationLevel >= graduation.getDetailLevelsCount()) {
            return;
        }

        // Values of the chosen detail level are converted into pixel offsets from the plot area's
        // left edge.
        Value[] values = graduation.getDetailLevelValuesArray(graduationLevel);
        float[] pixels = xTransform.valuesToPixels(values);

        g2.setColor(settings.getColor());
        g2.setStroke(settings.getStroke());

        // Vertical line (x constant)
        int y0 = pa.getYBottom();
        int y1 = pa.getYTop();
        for (int i = 0; i < pixels.length; i++) {
            // With a 355 px wide area, only offsets from 3 to 352 are drawn. Lines at offsets such
            // as 1 or 354 are skipped so they do not sit on the border.
            int dx = Math.round(pixels[i]);
            int x = pa.getXLeft() + dx;
            // Skip lines too close to the plot area border
            if (dx < GRID_BORDER_MINIMUM_SPACE || dx > pa.getWidth() - GRID_BORDER_MINIMUM_SPACE) {
                continue;
            }
            // Skip lines outside the clip
            if (clipBounds != null && (clipBounds.getMinX() > x || x > clipBounds.getMaxX())) {
                continue;
            }
            g2.drawLine(x, y0, x, y1);
        }
    }

    private void drawYGrid(Graphics2D g2, BoxArea pa, Scale.Transform yTransform, Graduation graduation, LineSettings settings, int graduationLevel) {
        if (settings.getStroke() == null) {
            return; // Don't display
        }

        // Nothing to draw for a detail level out of the graduation
        if (graduationLevel < 0 || graduationLevel >= graduation.getDetailLevelsCount()) {
            return;
        }

        // Values of the chosen detail level are converted into pixel offsets measured upward from
        // the plot area bottom.
        Value[] values = graduation.getDetailLevelValuesArray(graduationLevel);
        float[] pixels = yTransform.valuesToPixels(values); // no inner padding

        g2.setColor(settings.getColor());
        g2.setStroke(settings.getStroke());

        // Horizontal line (y constant)
        int x0 = pa.getXLeft();
        int x1 = pa.getXRight();
        for (int i = 0; i < pixels.length; i++) {
            int dy = Math.round(pixels[i]);
            // The offset is subtracted because screen y grows downward while the transform
            // measures up from the bottom.
            int y = pa.getYBottom() - dy;
            // Skip lines too close to the plot area border
            if (dy < GRID_BORDER_MINIMUM_SPACE || dy > pa.getHeight() - GRID_BORDER_MINIMUM_SPACE) {
                continue;
            }
            // Skip lines outside the clip
            if (clipBounds != null && (clipBounds.getMinY() > y || y > clipBounds.getMaxY())) {
                continue;
            }
            g2.drawLine(x0, y, x1 , y);
        }
    }

    private List<LegendLine> getLegendLines(List<PaintedPlotData> paintedPlotDataList) {
        List<LegendLine> result = new ArrayList<LegendLine>();
        // For a single layer, the plot and layer texts merge. "Temp" with "max" gives "Temp
        // (max)", an empty plot text with "max" gives "max", and two empty texts give no line.
        for (PaintedPlotData paintedPlotData : paintedPlotDataList) {
            String text = paintedPlotData.getLegendeString();
            // Merge LegendeString (from paintedPlotData) and layers LegendeStrings
            int nbLayers = paintedPlotData.getLayersCount();
            if (nbLayers == 1) {
                PaintedPlotDataLayer layer = paintedPlotData.getLayer(0);
                String layerLegendeString = layer.getLegendeString();
                if (text.length() <= 0) {
                    if (layerLegendeString.length() > 0) {
                        text = layerLegendeString;
                    }
                } else {
                    if (layerLegendeString.length() > 0) {
                        text += (" (" + layerLegendeString + ")");
                    } // else empty : no change
                }
                if (text.length() > 0) {
                    result.add(new LegendLine(text, false, layer.getPlotProperty()));
                }
            } else if (nbLayers > 1) {
                boolean indent = false;
                if (text != null && text.trim().length() > 0) {
                    // One legend for the plot : add a text line (and symbol not indented)
                    result.add(new LegendLine(text, false));
                    indent = true;
                }
                for (int i = 0; i < nbLayers; i++) {
                    PaintedPlotDataLayer layer = paintedPlotData.getLayer(i);
                    String layerText = layer.getLegendeString();
                    if (layerText.length() <= 0) {
                        layerText = "Layer " + i;
                    }
                    result.add(new LegendLine(layerText, indent, layer.getPlotProperty()));
                }
            }
        }
        return result;
    }

    /**
     * This method returns the dimensions expected for the box to contain also the margins.
     *
     * @param g
     * @param legendBox
     * @param legendLines
     * @return the legend box dimension
     */
    private Dimension getLegendBoxDimension(Graphics2D g, LegendBoxSettings legendBox, List<LegendLine> legendLines) {
        // All lines are considered to have the same height
        FontMetrics fm = g.getFontMetrics(legendBox.getFont());
        // Every legend line is given the font's full height. For example, 3 lines at 15 px give 45
        // px before margins.
        int lineHeight = fm.getHeight();

        // Height
        int height = legendLines.size() * lineHeight;

        // Width
        int width = 0;
        for (LegendLine legendLine : legendLines) {
            // Each width is the text width plus any indentation, the symbol width and the
            // symbol-to-label spacing. The box takes the widest line.
            Rectangle2D bounds = fm.getStringBounds(legendLine.getText(), g);
            int lineWidth = (int) bounds.getWidth(); // Warning - Int truncated (cast)
            if (legendLine.isIndented()) {
                lineWidth += legendBox.getLayerIndentation();
            }
            lineWidth += legendBox.getSymbolWidth();
            lineWidth += legendBox.getSymbolLabelSpacing();
            width = Math.max(width, lineWidth);
        }

        // Take into account the margins
        MarginsSettings margins = legendBox.getMargins();
        // Each margin is truncated separately, so left and right margins of 2.7 each add 4 px.
        width += (int) margins.getLeft() + (int) margins.getRight(); // Warning Int truncated
        height += (int) margins.getTop() + (int) margins.getBottom(); // Warning Int truncated

        return new Dimension(width, height);
    }

    private void drawLegend(Graphics2D g, BoxArea legendArea, LegendBoxSettings legendBoxSettings, List<LegendLine> legendLines) {

        // Skip if outside the clip
        if (clipBounds != null && !clipBounds.intersects(legendArea.getOuterRectangle())) {
            return;
        }

        FontMetrics fm = g.getFontMetrics(legendBoxSettings.getFont());
        int lineHeight = fm.getHeight();

        drawBox(g, legendArea, legendBoxSettings, true, true);

        LegendDrawer legendDrawer = new LegendDrawer(g);

        // Text starts at the inner top-left corner of the legend box. y is then moved down by the
        // ascent because drawString places text on its baseline.
        int x = legendArea.getInnerXLeft();
        int y = legendArea.getInnerYTop();

        // Baseline position y for drawString
        y += fm.getAscent();

        // The font is set once for all lines; the symbol visitor below does not change it.
        g.setFont(legendBoxSettings.getFont());
        for (LegendLine legendLine : legendLines) {

            // TODO Indentation taken into account when there is no symbol
            int indentation = (legendLine.isIndented() ? 20 : 0);

            // Indented lines shift both the symbol and the text 20 px to the right.
            int xTextLeft = x + indentation;

            PlotProperty plotProperty = legendLine.getPlotProperty();
            if (plotProperty != null) {
                // Draw symbol
                int xSymbolLeft = x + indentation;
                int xSymbolRight =  xSymbolLeft + legendBoxSettings.getSymbolWidth();
                // With a symbol, the text starts after the symbol width plus the symbol-to-label
                // spacing.
                xTextLeft = xSymbolRight + legendBoxSettings.getSymbolLabelSpacing();
                // The symbol spans from 75% of the ascent above the baseline to 75% of the descent
                // below it. With ascent 12 and descent 4, that is y-9 to y+3, a 12 px tall
                // rectangle.
                int ySymbolTop = y - Math.round(fm.getAscent() * 0.75f);
                int ySymbolBottom = y + Math.round(fm.getDescent() * 0.75f);

                legendDrawer.setSymbolRect(new Rectangle(xSymbolLeft, ySymbolTop, xSymbolRight - xSymbolLeft, ySymbolBottom - ySymbolTop));
                plotProperty.accept(legendDrawer);
            }

            // Set textColor only now because it can be modified by visitor when plot is symbol
            Color textColor = legendBoxSettings.getTextColor();
            g.setColor(textColor);

            // Draw text
            g.drawString(legendLine.getText(), xTextLeft, y);

            // Every line advances by the same font height used to size the box.
            y += lineHeight;
        }
    }

    /******************************** Accessors *********************************/

    public void setXRange(ValueRange range) {
        // Setters only store values. The new range and scale type are used by the next layout
        // computation.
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
}
