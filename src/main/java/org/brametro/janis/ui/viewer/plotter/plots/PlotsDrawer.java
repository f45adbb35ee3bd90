/*
 * Renders plots onto a Graphics2D through the visitor callbacks, one method per plot kind. The
 * caller stores the plot's style with setPlotProperty before each visit. The matching visit method
 * casts that style to its own property subtype and normalizes the plot when the factor is not one.
 * It then clips to plotArea and turns data values into pixel offsets with the Scale transforms,
 * flipping y so larger values go up. The Graphics2D, both scales and the area are fixed at
 * construction and shared by every visit. Only plotProperty changes between calls.
 */
package org.brametro.janis.ui.viewer.plotter.plots;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;

import org.brametro.janis.view.plot.ContinuousPlot;
import org.brametro.janis.view.plot.ContinuousPlot2;
import org.brametro.janis.view.plot.ContinuousPlotProperty;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PlotVisitor;
import org.brametro.janis.view.plot.PonctualPlot;
import org.brametro.janis.view.plot.PonctualPlotProperty;
import org.brametro.janis.view.plot.RaysPlot;
import org.brametro.janis.view.plot.RaysPlotProperty;
import org.brametro.janis.view.plot.Scale;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;

/**
 * A visitor that draws whichever plot accepts it, using the most recently set property as its
 * style.
 */
public class PlotsDrawer implements PlotVisitor {

    private final Graphics2D g2d;
    private final Scale xScale;
    private final Scale yScale;
    private final Rectangle plotArea;
    /**
     * Style for the next visit; it stays null until setPlotProperty is called, and a visit with it
     * null fails when it reads the normalization factor.
     */
    private PlotProperty plotProperty;

    public PlotsDrawer(Graphics2D g2d, Scale xScale, Scale yScale, Rectangle plotArea) {
        this.g2d = g2d;
        this.xScale = xScale;
        this.yScale = yScale;
        this.plotArea = plotArea;
        plotProperty = null;
    }

    /**
     * Must be given the property subtype that matches the plot about to be visited, since each
     * visit method casts it and a mismatch throws ClassCastException.
     */
    public void setPlotProperty(PlotProperty newPlotProperty) {
        plotProperty = newPlotProperty;
    }

    /**
     * Draws the curve path in the plot's own units and, when requested, a translucent band between
     * the lower and upper error paths beneath it.
     */
    @Override
    public void visitContinuousPlot2(ContinuousPlot2 plot) {
        /* normalization of the plot */
        ContinuousPlotProperty property = (ContinuousPlotProperty) plotProperty;
        // BigDecimal.compareTo ignores scale, so a factor of 1.00 also counts as one and the plot
        // is drawn as is; otherwise the local reference is replaced by the result of normalize.
        if (property.getNormalizationFactor().compareTo(BigDecimal.ONE) != 0) {
            plot = (ContinuousPlot2) plot.normalize(property.getNormalizationFactor().doubleValue());
        }

        final ContinuousPlot2.Path path = plot.getPath();
        final boolean errorAvailable = plot.isErrorAvailable();
        final Unit xUnit = plot.getXUnit();
        final Unit yUnit = plot.getYUnit();

        // Returns before the clip is touched when the area is outside the current clip, so there
        // is nothing to restore on this path.
        if (!g2d.hitClip(plotArea.x, plotArea.y, plotArea.width, plotArea.height)) {
            return;
        }

        // clipRect intersects with the existing clip, so nothing drawn below can leave the plot
        // area; the saved clip is put back at the end.
        Shape oldClip = g2d.getClip();
        g2d.clipRect(plotArea.x, plotArea.y, plotArea.width, plotArea.height);

        // The transforms are given the pixel extent and the plot's unit; doublesToPixels then
        // yields offsets from the area's left and bottom edges.
        Scale.Transform xTransform = xScale.getTransform(plotArea.width, xUnit);
        Scale.Transform yTransform = yScale.getTransform(plotArea.height, yUnit);

        if (errorAvailable) {
            if (property.isShowYErrors()) {
                final int nbErrLowerSegments = plot.getErrorLowerPath().getNbSegments();
                final double[] errLowerXs = plot.getErrorLowerPath().getSegmentsXs();
                final double[] errLowerYs = plot.getErrorLowerPath().getSegmentsYs();
                final int nbErrUpperSegments = plot.getErrorUpperPath().getNbSegments();
                final double[] errUpperXs = plot.getErrorUpperPath().getSegmentsXs();
                final double[] errUpperYs = plot.getErrorUpperPath().getSegmentsYs();

                final float[] pixelsErrLowerXs = xTransform.doublesToPixels(errLowerXs, xUnit);
                final float[] pixelsErrLowerYs = yTransform.doublesToPixels(errLowerYs, yUnit);
                final float[] pixelsErrUpperXs = xTransform.doublesToPixels(errUpperXs, xUnit);
                final float[] pixelsErrUpperYs = yTransform.doublesToPixels(errUpperYs, yUnit);

                // One point per upper and lower segment plus room for the closing steps.
                final int errPathInitialCapacity = nbErrLowerSegments + nbErrUpperSegments + 2;
                GeneralPath awtErrPath = new GeneralPath(GeneralPath.WIND_NON_ZERO, errPathInitialCapacity);

                // The band is built only when both edges have points; otherwise the path stays
                // empty and the draw and fill below paint nothing.
                if ((nbErrLowerSegments > 0) && (nbErrUpperSegments > 0)) {
                    // Walks the upper edge left to right, jumps to the last lower point and walks
                    // the lower edge backwards, so the outline is one loop: with three points each
                    // it goes U0,U1,U2,L2,L1,L0 and closes back to U0.
                    awtErrPath.moveTo(plotArea.x + pixelsErrUpperXs[0], plotArea.y + plotArea.height - pixelsErrUpperYs[0]);
                    for (int i = 1; i < nbErrUpperSegments; i++) {
                        awtErrPath.lineTo(plotArea.x + pixelsErrUpperXs[i], plotArea.y + plotArea.height - pixelsErrUpperYs[i]);
                    }
                    awtErrPath.lineTo(plotArea.x + pixelsErrLowerXs[nbErrLowerSegments - 1], plotArea.y + plotArea.height - pixelsErrLowerYs[nbErrLowerSegments - 1]);
                    for (int i = nbErrLowerSegments - 2; i >= 0; i--) {
                        awtErrPath.lineTo(plotArea.x + pixelsErrLowerXs[i], plotArea.y + plotArea.height - pixelsErrLowerYs[i]);
                    }
                    awtErrPath.closePath();

                }

                // PURE keeps the float coordinates without snapping them to pixels; the hint is
                // set back to NORMALIZE afterwards, not to whatever it was before.
                g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                g2d.setStroke(new BasicStroke());
                Color plotColor = property.getColor();
                // Error opacity is a percentage turned into an alpha in 0..255 with integer
                // division: 50 gives 12750/100 = 127, 150 gives 382 and is clamped to 255, and -10
                // is clamped to 0.
                final int alpha = Math.max(0, Math.min(255, (255 * property.getErrorOpacity()) / 100));
                g2d.setColor(new Color(plotColor.getRed(), plotColor.getGreen(), plotColor.getBlue(), alpha));
                g2d.draw(awtErrPath);
                g2d.fill(awtErrPath);
                g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
            }

        }

        // Main curve: each point carries a segment type telling whether it starts a new piece or
        // continues the current one.
        final int nbSegments = path.getNbSegments();
        final int[] segmentsTypes = path.getSegmentsTypes();
        final double[] segmentsXs = path.getSegmentsXs();
        final double[] segmentsYs = path.getSegmentsYs();
        final float[] pixelsXs = xTransform.doublesToPixels(segmentsXs, xUnit);
        final float[] pixelsYs = yTransform.doublesToPixels(segmentsYs, yUnit);

        // The capacity is the types array length, which may be larger than nbSegments; only the
        // first nbSegments entries are read.
        final GeneralPath awtPath = new GeneralPath(GeneralPath.WIND_NON_ZERO, segmentsTypes.length);
        for (int i = 0; i < nbSegments; i++) {
            float x = plotArea.x + pixelsXs[i];
            // The y offset is flipped with an extra -1, so a value at pixel 0 lands on the last
            // row inside the area, plotArea.y + height - 1.
            float y = plotArea.y + plotArea.height - 1 - pixelsYs[i];
            switch (segmentsTypes[i]) {
                case ContinuousPlot2.Path.MOVE_TO: // move to
                    awtPath.moveTo(x, y);
                    break;
                case ContinuousPlot2.Path.LINE_TO: // line to
                    awtPath.lineTo(x, y);
                    break;
                default:
                    // Any type other than MOVE_TO or LINE_TO stops the drawing with an exception.
                    throw new RuntimeException("Unexpected PathSegment type : " + segmentsTypes[i]);
            }

        }
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2d.setStroke(property.getStroke());
        g2d.setColor(property.getColor());
        g2d.draw(awtPath);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
        g2d.setClip(oldClip);
    }

    /**
     * Draws one pixel column per entry of yRanges, column i at plotArea.x + i, as vertical spans
     * or as polylines through runs of single-pixel spans.
     */
    @Override
    @Deprecated
    public void visitContinuousPlot(ContinuousPlot plot) {
        /* normalization of the plot */
        ContinuousPlotProperty property = (ContinuousPlotProperty) plotProperty;
        if (property.getNormalizationFactor().compareTo(BigDecimal.ONE) != 0) {
            plot = (ContinuousPlot) plot.normalize(property.getNormalizationFactor().doubleValue());
        }

        final ValueRange[] yRanges = plot.getYRanges();
        final ValueRange[] yErrors = plot.getYErrors();

        // The clip is widened by one pixel on every side so that rows at exactly 0 or at height,
        // which map onto the area's border, stay visible.
        if (!g2d.hitClip(plotArea.x - 1, plotArea.y - 1, plotArea.width + 2, plotArea.height + 2)) {
            return;
        }

        Shape oldClip = g2d.getClip();
        g2d.clipRect(plotArea.x - 1, plotArea.y - 1, plotArea.width + 2, plotArea.height + 2);

        g2d.setStroke(property.getStroke());
        g2d.setColor(property.getColor());
        // The transform is given no unit here, unlike the path-based method.
        Scale.Transform yTransform = yScale.getTransform(plotArea.height, null);

        // Buffers for the current run of consecutive single-pixel columns, which are joined into
        // one polyline instead of separate dots.
        int[] xPoly = new int[yRanges.length * 2];
        int[] yPoly = new int[yRanges.length * 2];
        int iPoly = 0;

        final int bottom = plotArea.y + plotArea.height;
        for (int i = 0; i < yRanges.length; i++) {
            final int x = plotArea.x + i;
            // Error marks need an error array, non-empty error and value ranges, the show flag,
            // and an error range that overlaps the scale range; they are drawn as two dots at the
            // clamped error min and max.
            if ((yErrors != null) && !yErrors[i].isEmpty() && !yRanges[i].isEmpty() && property.isShowYErrors() && (yErrors[i].getMin().compareTo(yScale.getRange().getMax()) <= 0) && (yErrors[i].getMax().compareTo(yScale.getRange().getMin()) >= 0)) {
                int yMin = Math.round(yTransform.valueToPixel(yErrors[i].getMin()));
                int yMax = Math.round(yTransform.valueToPixel(yErrors[i].getMax()));
                yMin = Math.max(0, yMin);
                yMax = Math.min(yMax, plotArea.height);
                g2d.drawLine(x, bottom - yMin, x, bottom - yMin);
                g2d.drawLine(x, bottom - yMax, x, bottom - yMax);
            }

            // An empty range neither adds to nor ends the current run, so a polyline bridges over
            // empty columns.
            if (!yRanges[i].isEmpty()) {
                int yMin = Math.round(yTransform.valueToPixel(yRanges[i].getMin()));
                int yMax = Math.round(yTransform.valueToPixel(yRanges[i].getMax()));
                // Ranges lying wholly below row 0 or at or above the area height are skipped, and
                // they end the current run.
                if ((yMax > 0) && (yMin < plotArea.height)) {
                    yMin = Math.max(0, yMin);
                    yMax = Math.min(yMax, plotArea.height);
                    // An inverted span after clamping draws nothing for this column but still ends
                    // the pending run.
                    if (yMin > yMax) {
                        if (iPoly > 0) {
                            if (iPoly > 1) {
                                g2d.drawPolyline(xPoly, yPoly, iPoly);
                            } else {
                                // A run of one point is drawn as a zero-length line so it still
                                // appears as a dot.
                                g2d.drawLine(xPoly[0], yPoly[0], xPoly[0], yPoly[0]);
                            }
                            iPoly = 0;
                        }
                    } else if (yMin == yMax) {
                        xPoly[iPoly] = x;
                        yPoly[iPoly] = bottom - yMin;
                        iPoly++;
                    } else {
                        if (iPoly > 0) {
                            if (iPoly > 1) {
                                g2d.drawPolyline(xPoly, yPoly, iPoly);
                            } else {
                                g2d.drawLine(xPoly[0], yPoly[0], xPoly[0], yPoly[0]);
                            }
                            iPoly = 0;
                        }
                        g2d.drawLine(x, bottom - yMin, x, bottom - yMax);
                    }
                } else {
                    if (iPoly > 0) {
                        if (iPoly > 1) {
                            g2d.drawPolyline(xPoly, yPoly, iPoly);
                        } else {
                            g2d.drawLine(xPoly[0], yPoly[0], xPoly[0], yPoly[0]);
                        }
                        iPoly = 0;
                    }
                }
            }
        }

        // Flushes whatever run is still open after the last column.
        if (iPoly > 0) {
            if (iPoly > 1) {
                g2d.drawPolyline(xPoly, yPoly, iPoly);
            } else {
                g2d.drawLine(xPoly[0], yPoly[0], xPoly[0], yPoly[0]);
            }
        }

        // The saved clip is restored only when there was one.
        if (oldClip != null) {
            g2d.setClip(oldClip);
        }
    }

    /**
     * Draws each point as a mark with optional error bars, or as a rectangle when either
     * coordinate is a range rather than a single value.
     */
    @Override
    public void visitPonctualPlot(PonctualPlot plot) {
        /* normalization of the plot */
        PonctualPlotProperty property = (PonctualPlotProperty) plotProperty;
        if (property.getNormalizationFactor().compareTo(BigDecimal.ONE) != 0) {
            plot = (PonctualPlot) plot.normalize(property.getNormalizationFactor().doubleValue());
        }

        final AbstractValue[] xPositions = plot.getXPositions();
        final Value[] xErrorsNegative = plot.getXErrorsNegative();
        final Value[] xErrorsPositive = plot.getXErrorsPositive();
        final AbstractValue[] yPositions = plot.getYPositions();
        final Value[] yErrorsNegative = plot.getYErrorsNegative();
        final Value[] yErrorsPositive = plot.getYErrorsPositive();

        // With no positions it returns before the clip is changed; the x, y and error arrays are
        // read with the same index, so they are taken as parallel.
        if (xPositions.length <= 0) {
            return;
        }
        Shape oldClip = g2d.getClip();
        g2d.clipRect(plotArea.x, plotArea.y, plotArea.width, plotArea.height);
        g2d.setStroke(new BasicStroke());
        g2d.setColor(property.getColor());

        Scale.Transform xTransform = xScale.getTransform(plotArea.width, null);
        Scale.Transform yTransform = yScale.getTransform(plotArea.height, null);

        final float plotMarkSize = property.getPlotMark().getSize();
        final int nbPositions = xPositions.length;
        for (int i = 0; i < nbPositions; i++) {
            // Entries with an empty x or y are skipped silently.
            if (xPositions[i].isEmpty() || yPositions[i].isEmpty()) {
                continue;
            }
            // Four cases: single x and y give a mark plus bars, single x with a y range gives a
            // rectangle of mark width, an x range with a single y gives one of mark height, and
            // two ranges give the full box.
            if (!xPositions[i].isRange()) {
                final Value xPosition = xPositions[i].getValue();
                final float x = plotArea.x + xTransform.valueToPixel(xPosition);
                if (!yPositions[i].isRange()) {
                    final Value yPosition = yPositions[i].getValue();
                    final float y = plotArea.y + plotArea.height - 1 - yTransform.valueToPixel(yPosition);

                    g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                    property.getPlotMark().draw(g2d, x, y);
                    g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);

                    // Each error is made non-negative first, so a positive error always extends
                    // right or up and a negative one left or down: x = 5 with a stored -2 gives a
                    // bar from 5 to 7.
                    if ((xErrorsPositive != null) && property.isShowXErrors() && (xErrorsPositive[i] != null)) {
                        Value xError = xErrorsPositive[i];
                        if (xError.getSign() < 0) {
                            xError = xError.multiply(-1.0);
                        }
                        final Value xErr = xPosition.add(xError);
                        final float xErrI = plotArea.x + xTransform.valueToPixel(xErr);
                        g2d.draw(new Line2D.Float(x, y, xErrI, y));
                    }
                    if ((xErrorsNegative != null) && property.isShowXErrors() && (xErrorsNegative[i] != null)) {
                        Value xError = xErrorsNegative[i];
                        if (xError.getSign() < 0) {
                            xError = xError.multiply(-1.0);
                        }
                        final Value xErr = xPosition.subtract(xError);
                        final float xErrI = plotArea.x + xTransform.valueToPixel(xErr);
                        g2d.draw(new Line2D.Float(x, y, xErrI, y));
                    }
                    if ((yErrorsPositive != null) && property.isShowYErrors() && (yErrorsPositive[i] != null)) {
                        Value yError = yErrorsPositive[i];
                        if (yError.getSign() < 0) {
                            yError = yError.multiply(-1.0);
                        }
                        final Value yErr = yPosition.add(yError);
                        // Error-bar ends use the flip without the -1 applied to the point itself.
                        final float yErrI = plotArea.y + plotArea.height - yTransform.valueToPixel(yErr);
                        g2d.draw(new Line2D.Float(x, y, x, yErrI));
                    }
                    if ((yErrorsNegative != null) && property.isShowYErrors() && (yErrorsNegative[i] != null)) {
                        Value yError = yErrorsNegative[i];
                        if (yError.getSign() < 0) {
                            yError = yError.multiply(-1.0);
                        }
                        final Value yErr = yPosition.subtract(yError);
                        final float yErrI = plotArea.y + plotArea.height - yTransform.valueToPixel(yErr);
                        g2d.draw(new Line2D.Float(x, y, x, yErrI));
                    }
                } else {
                    float y1 = plotArea.y + plotArea.height - yTransform.valueToPixel(yPositions[i].getRange().getMin());
                    float y2 = plotArea.y + plotArea.height - yTransform.valueToPixel(yPositions[i].getRange().getMax());
                    // The range max maps to the smaller pixel row, so y2 is the top edge and y1 -
                    // y2 the height: rows 80 and 30 give a rectangle from 30 that is 50 tall.
                    g2d.draw(new Rectangle2D.Float(x - plotMarkSize / 2, y2, plotMarkSize, y1 - y2));
                }
            } else {
                float x1 = plotArea.x + xTransform.valueToPixel(xPositions[i].getRange().getMin());
                float x2 = plotArea.x + xTransform.valueToPixel(xPositions[i].getRange().getMax());
                if (!yPositions[i].isRange()) {
                    final Value yPosition = yPositions[i].getValue();
                    final float y = plotArea.y + plotArea.height - yTransform.valueToPixel(yPosition);
                    g2d.draw(new Rectangle2D.Float(x1, y - plotMarkSize / 2, x2 - x1, plotMarkSize));
                } else {
                    float y1 = plotArea.y + plotArea.height - yTransform.valueToPixel(yPositions[i].getRange().getMin());
                    float y2 = plotArea.y + plotArea.height - yTransform.valueToPixel(yPositions[i].getRange().getMax());
                    g2d.draw(new Rectangle2D.Float(x1, y2, x2 - x1, y1 - y2));
                }
            }
        }
        // Restores the clip saved before drawing.
        g2d.setClip(oldClip);
    }

    /**
     * Draws each value as a vertical stem from a baseline up or down to a mark, with optional
     * error bars or an error cross.
     */
    @Override
    public void visitRaysPlot(RaysPlot plot) {
        /* normalization of the plot */
        RaysPlotProperty property = (RaysPlotProperty) plotProperty;
        if (property.getNormalizationFactor().compareTo(BigDecimal.ONE) != 0) {
            plot = (RaysPlot) plot.normalize(property.getNormalizationFactor().doubleValue());
        }

        final Value[] xPositions = plot.getXPositions();
        Value[] xErrors = plot.getXErrors();
        final Value[] yValues = plot.getYValues();
        Value[] yErrors = plot.getYErrors();

        // Returns before clipping when empty; the transforms take the units of the first x and y
        // entries, and the loop runs over yValues, so xPositions must be at least as long.
        if (xPositions.length <= 0) {
            return;
        }

        Shape oldClip = g2d.getClip();
        g2d.clipRect(plotArea.x, plotArea.y, plotArea.width, plotArea.height);
        g2d.setStroke(property.getStroke());
        g2d.setColor(property.getColor());

        /* frequently used value precalculation */
        final int bottom = plotArea.y + plotArea.height;
        Scale.Transform xTransform = xScale.getTransform(plotArea.width, xPositions[0].getUnit());
        Scale.Transform yTransform = yScale.getTransform(plotArea.height, yValues[0].getUnit());
        int yZero;
        // On a log scale zero has no position, so stems start at the bottom edge; otherwise they
        // start at the pixel of 0.0, so if zero maps to 100 pixels, yZero is bottom - 100.
        if (yScale.getType() == ScaleType.LOG_SCALE) {
            yZero = bottom;
        } else {
            yZero = bottom - Math.round(yTransform.valueToPixel(new DoubleValue(0.0, yValues[0].getUnit())));
        }
        for (int i = 0; i < yValues.length; i++) {

            final float x = plotArea.x + xTransform.valueToPixel(xPositions[i]);
            final float y = plotArea.y + plotArea.height - 1 - yTransform.valueToPixel(yValues[i]);

            property.getPlotMark().draw(g2d, x, y);
            g2d.draw(new Line2D.Float(x, yZero, x, y));

            // xError without yError
            if ((xErrors != null) && property.isShowXErrors() && !property.isShowYErrors()) {
                Value xError = xErrors[i];
                if (xError.getSign() < 0) {
                    xError = xError.multiply(-1.0);
                }
                xError = xError.multiply(0.5);
                final Value x1 = xPositions[i].subtract(xError);
                final Value x2 = xPositions[i].add(xError);
                final float x1i = plotArea.x + xTransform.valueToPixel(x1);
                final float x2i = plotArea.x + xTransform.valueToPixel(x2);
                g2d.draw(new Line2D.Float(x1i, y, x2i, y));
            }
            // yError without xError
            if ((yErrors != null) && property.isShowYErrors() && !property.isShowXErrors()) {
                // Vertical bar centred on the value, drawn only when x errors are not shown.
                Value yError = yErrors[i];
                if (yError.getSign() < 0) {
                    yError = yError.multiply(-1.0);
                }
                yError = yError.multiply(0.5);
                final Value y1 = yValues[i].subtract(yError);
                final Value y2 = yValues[i].add(yError);
                final float y1i = plotArea.y + plotArea.height - yTransform.valueToPixel(y1);
                final float y2i = plotArea.y + plotArea.height - yTransform.valueToPixel(y2);
                g2d.draw(new Line2D.Float(x, y1i, x, y2i));
            }
            // xError and yError
            if ((xErrors != null) && (yErrors != null) && property.isShowXErrors() && property.isShowYErrors()) {
                Value xError = xErrors[i];
                if (xError.getSign() < 0) {
                    xError = xError.multiply(-1.0);
                }
                xError = xError.multiply(0.5);
                final Value x1 = xPositions[i].subtract(xError);
                final Value x2 = xPositions[i].add(xError);
                final float x1i = plotArea.x + xTransform.valueToPixel(x1);
                final float x2i = plotArea.x + xTransform.valueToPixel(x2);
                Value yError = yErrors[i];
                if (yError.getSign() < 0) {
                    yError = yError.multiply(-1.0);
                }
                yError = yError.multiply(0.5);
                final Value y1 = yValues[i].subtract(yError);
                final Value y2 = yValues[i].add(yError);
                final float y1i = plotArea.y + plotArea.height - yTransform.valueToPixel(y1);
                final float y2i = plotArea.y + plotArea.height - yTransform.valueToPixel(y2);

                g2d.draw(new Line2D.Float(x1i, y1i, x2i, y2i));
                g2d.draw(new Line2D.Float(x1i, y2i, x2i, y1i));
            }
        }
        // Restores the clip saved before the loop.
        g2d.setClip(oldClip);
    }
}
