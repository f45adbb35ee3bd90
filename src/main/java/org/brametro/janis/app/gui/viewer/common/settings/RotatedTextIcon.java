/*
 * Draws a string as a Swing icon, either left to right, turned a quarter turn either way, or as a
 * column of letters. The constructor measures the text once and fixes the icon size from the
 * orientation. paintIcon then uses the stored ascent and character height to place each baseline,
 * so the glyphs fill exactly the reported size.
 */
package org.brametro.janis.app.gui.viewer.common.settings;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * Icon drawing a text in one of four orientations, as shown on the text orientation buttons.
 */
public class RotatedTextIcon implements Icon
{
    /** left to right */
    public static final int NONE = 0;
    /** turned a quarter clockwise (read top to bottom) */
    public static final int CW = 1;
    /** turned a quarter counterclockwise (read bottom to top) */
    public static final int CCW = 2;
    /** letters stacked one below the other */
    public static final int STACKED = 3;

    /**
     * One of NONE, CW, CCW or STACKED; the constructor rejects any other value.
     */
    private final int rotation;
    private final Font font;
    private final String text;

    private final int width;
    private final int height;

    /** metrics of the font */
    private final int charHeight;
    private final int ascent;
    private final int textWidth;
    private final int maxCharWidth;

    public RotatedTextIcon(int rotation, Font font, String text)
    {
        if ((rotation < NONE) || (rotation > STACKED))
        {
            throw new IllegalArgumentException("Unexpected rotation : " + rotation);
        }
        this.rotation = rotation;
        this.font = font;
        this.text = text;

        // The metrics come from an off-screen 1x1 image because no component is at hand here. Only
        // the FontMetrics is kept, so the graphics is disposed at once.
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics fm = g.getFontMetrics(font);
        g.dispose();
        charHeight = fm.getAscent() + fm.getDescent();
        ascent = fm.getAscent();
        textWidth = fm.stringWidth(text);
        // Widest single character, used as the column width for STACKED; it stays 0 for an empty
        // text. The text must not be null, since its length is read here.
        int maxW = 0;
        for (int i = 0; i < text.length(); i++)
        {
            maxW = Math.max(maxW, fm.charWidth(text.charAt(i)));
        }
        maxCharWidth = maxW;

        switch (rotation)
        {
            case NONE:
                width = textWidth;
                height = charHeight;
                break;
            case CW:
            case CCW:
                width = charHeight;
                height = textWidth;
                break;
            default:
                // Each stacked letter gets a row of charHeight pixels: 5 letters with ascent 10
                // and descent 3 make a 65 pixel tall icon.
                width = maxCharWidth;
                height = charHeight * text.length();
                break;
        }
    }

    public int getIconWidth()
    {
        return width;
    }

    public int getIconHeight()
    {
        return height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        // Drawing on a copy keeps the font, color, hints and the translate and rotate below out of
        // the caller's graphics; the finally releases it.
        Graphics2D g2 = (Graphics2D) g.create();
        try
        {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(font);
            // A disabled component draws with its background darkened instead of its foreground.
            g2.setColor(c.isEnabled() ? c.getForeground() : c.getBackground().darker());
            switch (rotation)
            {
                case NONE:
                    g2.drawString(text, x, y + ascent);
                    break;
                case CW:
                    // After turning +90 degrees the glyph tops point right. Putting the baseline
                    // ascent pixels left of the right edge makes the letters span x to x + width,
                    // reading down from y.
                    g2.translate(x + width - ascent, y);
                    g2.rotate(Math.PI / 2);
                    g2.drawString(text, 0, 0);
                    break;
                case CCW:
                    // After turning -90 degrees the glyph tops point left and the text runs
                    // upward. So the baseline sits ascent pixels right of x and starts at the
                    // bottom edge, y + height.
                    g2.translate(x + ascent, y + height);
                    g2.rotate(-Math.PI / 2);
                    g2.drawString(text, 0, 0);
                    break;
                default:
                    FontMetrics fm = g2.getFontMetrics();
                    for (int i = 0; i < text.length(); i++)
                    {
                        String s = text.substring(i, i + 1);
                        // Centers each letter in the column: with maxCharWidth 10 and a letter 6
                        // wide, it starts 2 pixels right of x.
                        int cx = x + (maxCharWidth - fm.stringWidth(s)) / 2;
                        g2.drawString(s, cx, y + i * charHeight + ascent);
                    }
                    break;
            }
        }
        finally
        {
            g2.dispose();
        }
    }
}
