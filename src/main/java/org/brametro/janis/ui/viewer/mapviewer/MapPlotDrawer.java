/*
 * Paints one map grid into a rectangle of the plot area as filled rectangles, one per cell. The X
 * and Y bounds are turned to pixels through the scales, and the Y axis is flipped so that larger
 * values are drawn higher. Cells lying wholly outside the area are skipped. A value that is
 * missing or NaN takes the color mode's empty color, and a cell whose color is null is left
 * unpainted. Drawing is clipped to the plot area, and the previous clip is put back afterwards.
 */
package org.brametro.janis.ui.viewer.mapviewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import org.brametro.janis.view.map.MapColorMode;
import org.brametro.janis.view.map.MapPlotGrid;
import org.brametro.janis.view.map.MapPlotProperty;
import org.brametro.janis.view.map.MapPlotVisitor;
import org.brametro.janis.view.plot.Scale;
import org.brametro.math.units.DoubleValue;

/**
 * Paints a map into the plot area: each cell of a grid (zValues[ix][iy] between xBounds[ix],
 * xBounds[ix+1] and yBounds[iy], yBounds[iy+1]) is filled with the color its value gets from the
 * color mode of the property (the empty color for a missing value).
 */
public class MapPlotDrawer implements MapPlotVisitor {

    private final Graphics2D g;
    private final Scale xScale;
    private final Scale yScale;
    private final Rectangle plotArea;
    private final MapPlotProperty mapPlotProperty;

    public MapPlotDrawer(Graphics2D g, Scale xScale, Scale yScale, Rectangle plotArea, MapPlotProperty mapPlotProperty) {
        this.g = g;
        this.xScale = xScale;
        this.yScale = yScale;
        this.plotArea = plotArea;
        this.mapPlotProperty = mapPlotProperty;
    }

    public void visitMapPlotGrid(MapPlotGrid plot) {
        double[] xBounds = plot.getXBounds();
        double[] yBounds = plot.getYBounds();
        double[][] zValues = plot.getZValues();
        // A grid with fewer than two bounds on an axis has no cell, so nothing is drawn and the
        // clip is left as it was.
        if (xBounds.length < 2 || yBounds.length < 2) return;

        Shape oldClip = g.getClip();
        // clipRect intersects with the current clip, so the old one is saved first and restored at
        // the end.
        g.clipRect(plotArea.x, plotArea.y, plotArea.width, plotArea.height);

        Scale.Transform xTransform = xScale.getTransform(plotArea.width, plot.getXUnit());
        Scale.Transform yTransform = yScale.getTransform(plotArea.height, plot.getYUnit());
        // The pixel offsets are relative to the plot area: X from its left edge, Y measured up
        // from its bottom.
        float[] xPixels = xTransform.doublesToPixels(xBounds, plot.getXUnit());
        float[] yPixels = yTransform.doublesToPixels(yBounds, plot.getYUnit());
        MapColorMode colorMode = mapPlotProperty.getColorMode();
        int bottom = plotArea.y + plotArea.height;

        for (int ix = 0; ix < xBounds.length - 1; ix++) {
            // min and max make the cell's edges right whatever the order of the bounds. Example:
            // with plotArea.x 10 and pixels 20.4 and 30.6, x0 is 30, x1 is 41, and the cell is 11
            // pixels wide.
            int x0 = plotArea.x + Math.round(Math.min(xPixels[ix], xPixels[ix + 1]));
            int x1 = plotArea.x + Math.round(Math.max(xPixels[ix], xPixels[ix + 1]));
            if (x1 < plotArea.x || x0 > plotArea.x + plotArea.width) continue;
            for (int iy = 0; iy < yBounds.length - 1; iy++) {
                // Y is flipped: with plotArea.y 5 and height 100, bottom is 105, and pixels 0 and
                // 50 give y0 55 and y1 105.
                int y0 = bottom - Math.round(Math.max(yPixels[iy], yPixels[iy + 1]));
                int y1 = bottom - Math.round(Math.min(yPixels[iy], yPixels[iy + 1]));
                if (y1 < plotArea.y || y0 > bottom) continue;
                Color c;
                // Rows that are short, missing or null count as NaN, so a ragged Z array still
                // draws, with its gaps in the empty color.
                double z = (ix < zValues.length && zValues[ix] != null && iy < zValues[ix].length)
                    ? zValues[ix][iy] : Double.NaN;
                if (Double.isNaN(z)) c = colorMode.getColorEmpty();
                else c = colorMode.colorFor(new DoubleValue(z, plot.getZUnit()));
                // A null color leaves the cell unpainted and the background shows through.
                if (c == null) continue;
                g.setColor(c);
                // The size is at least 1 pixel, so cells narrower than a pixel still show.
                g.fillRect(x0, y0, Math.max(1, x1 - x0), Math.max(1, y1 - y0));
            }
        }
        g.setClip(oldClip);
    }
}
