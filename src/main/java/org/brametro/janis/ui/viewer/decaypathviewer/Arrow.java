package org.brametro.janis.ui.viewer.decaypathviewer;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Builds the outline of an arrow: a shaft of the given width from a to b, ended by a head
 * arrowSize long and arrowWidth wide whose back is pulled toward the tip by the sharpness (0: flat
 * triangle back, 1: the back meets the shaft at the tip, so only two lines show).
 */
public final class Arrow
{
    /**
     * Only the static builder is used, so no instances are made.
     */
    private Arrow()
    {
    }

    public static Shape buildArrowShape(Point2D a, Point2D b, double width, double arrowSize, double arrowWidth,
                                        double arrowSharpness)
    {
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        double length = Math.sqrt(dx * dx + dy * dy);
        GeneralPath path = new GeneralPath();
        // Coincident end points give an empty path, so nothing is drawn and the division below
        // never sees zero.
        if (length <= 0)
            return path;
        // unit vectors along and across the arrow
        double ux = dx / length;
        double uy = dy / length;
        double nx = -uy;
        double ny = ux;

        // The head is capped at the arrow length, so its back never goes behind a.
        double headLength = Math.min(arrowSize, length);
        double halfShaft = width / 2;
        // The head is at least as wide as the shaft, so the outline does not fold inward at the
        // back corners.
        double halfHead = Math.max(arrowWidth / 2, halfShaft);
        // Sharpness is clamped to [0, 1], so out-of-range values behave like the nearest end.
        double sharp = Math.max(0, Math.min(1, arrowSharpness));
        // where the head's back corners are, and where the shaft joins the head
        double backX = b.getX() - ux * headLength;
        double backY = b.getY() - uy * headLength;
        // The join moves from the back corners toward the tip by half the head length times the
        // sharpness. For example, a 20-long head at 0.5 joins 5 units past the back.
        double joinX = backX + ux * headLength * sharp * 0.5;
        double joinY = backY + uy * headLength * sharp * 0.5;

        // Seven points: shaft start, join, head corner and tip, then the same on the other side in
        // reverse, closed back to the start.
        path.moveTo((float) (a.getX() + nx * halfShaft), (float) (a.getY() + ny * halfShaft));
        path.lineTo((float) (joinX + nx * halfShaft), (float) (joinY + ny * halfShaft));
        path.lineTo((float) (backX + nx * halfHead), (float) (backY + ny * halfHead));
        path.lineTo((float) b.getX(), (float) b.getY());
        path.lineTo((float) (backX - nx * halfHead), (float) (backY - ny * halfHead));
        path.lineTo((float) (joinX - nx * halfShaft), (float) (joinY - ny * halfShaft));
        path.lineTo((float) (a.getX() - nx * halfShaft), (float) (a.getY() - ny * halfShaft));
        path.closePath();
        return path;
    }
}
