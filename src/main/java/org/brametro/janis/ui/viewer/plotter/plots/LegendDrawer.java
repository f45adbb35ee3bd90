/*
 * Draws the small symbol shown beside a curve's label in the legend, by visiting the curve's plot
 * property. The caller sets the target rectangle with setSymbolRect before each visit, and each
 * visit method locates its drawing with centerX and centerY and draws into the one Graphics2D
 * given at construction. The visits change that Graphics2D's color and stroke and do not put them
 * back; only the continuous visit puts back the clip and sets stroke control to normalize at the
 * end.
 */
package org.brametro.janis.ui.viewer.plotter.plots;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;

import org.brametro.janis.view.plot.ContinuousPlotProperty;
import org.brametro.janis.view.plot.PlotPropertyVisitor;
import org.brametro.janis.view.plot.PonctualPlotProperty;
import org.brametro.janis.view.plot.RaysPlotProperty;

/**
 * Draws the symbol of a curve in a legend line, inside the rectangle given before each visit: a
 * line in the curve's stroke for continuous curves, the mark (with its error bars when shown)
 * for points, a ray topped by the mark for rays.
 */
public class LegendDrawer implements PlotPropertyVisitor
{
    private final Graphics2D g2d;
    private Rectangle symbolRect;

    public LegendDrawer(Graphics2D g2d)
    {
        this.g2d = g2d;
        // An empty rectangle at 0,0, so anything drawn before setSymbolRect is called collapses
        // onto the origin.
        this.symbolRect = new Rectangle();
    }

    public void setSymbolRect(Rectangle symbolRect)
    {
        // The rectangle is kept by reference, so later changes to the caller's Rectangle affect
        // the next drawings.
        this.symbolRect = symbolRect;
    }

    private float centerX()
    {
        return (float) symbolRect.getCenterX();
    }

    private float centerY()
    {
        return (float) symbolRect.getCenterY();
    }

    public void visitContinuousPlotProperty(ContinuousPlotProperty property)
    {
        Shape oldClip = g2d.getClip();
        // clipRect intersects with the current clip. The area reaches one pixel past the right
        // edge and one pixel above and below, so a wide stroke or the error band stays within the
        // symbol's area.
        g2d.clipRect(symbolRect.x, symbolRect.y - 1, symbolRect.width + 1, symbolRect.height + 2);
        if (property.isShowYErrors())
        {
            Color c = property.getColor();
            // The opacity percentage becomes an alpha clamped to 0..255; for example 40 gives 255
            // * 40 / 100 = 102 with integer division.
            int alpha = Math.max(0, Math.min(255, (255 * property.getErrorOpacity()) / 100));
            g2d.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha));
            g2d.fillRect(symbolRect.x, symbolRect.y, symbolRect.width, symbolRect.height);
        }
        // Pure stroke control keeps the line at its exact fractional center y rather than snapping
        // it to a pixel.
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2d.setColor(property.getColor());
        g2d.setStroke(property.getStroke());
        g2d.draw(new Line2D.Float(symbolRect.x, centerY(), symbolRect.x + symbolRect.width, centerY()));
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
        g2d.setClip(oldClip);
    }

    public void visitPonctualPlotProperty(PonctualPlotProperty property)
    {
        g2d.setColor(property.getColor());
        // A default BasicStroke, one pixel wide, for the bars and the mark.
        g2d.setStroke(new BasicStroke());
        float x = centerX();
        float y = centerY();
        float halfH = symbolRect.height / 2f;
        // The x error bar's half width is capped at the full rectangle height; for a 30 x 10
        // rectangle halfH is 5 and halfW is min(15, 10) = 10, so the bar spans 20 pixels.
        float halfW = Math.min(symbolRect.width / 2f, halfH * 2);
        if (property.isShowXErrors())
            g2d.draw(new Line2D.Float(x - halfW, y, x + halfW, y));
        if (property.isShowYErrors())
            g2d.draw(new Line2D.Float(x, y - halfH, x, y + halfH));
        property.getPlotMark().draw(g2d, x, y);
    }

    public void visitRaysPlotProperty(RaysPlotProperty property)
    {
        g2d.setColor(property.getColor());
        g2d.setStroke(property.getStroke());
        float x = centerX();
        float yTop = symbolRect.y;
        float yBottom = symbolRect.y + symbolRect.height;
        // The ray runs from the bottom edge to the top edge at the horizontal center, and the mark
        // is drawn at its top end.
        g2d.draw(new Line2D.Float(x, yBottom, x, yTop));
        property.getPlotMark().draw(g2d, x, yTop);
    }
}
