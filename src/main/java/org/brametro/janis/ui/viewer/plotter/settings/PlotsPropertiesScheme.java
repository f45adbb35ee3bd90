/*
 * Keeps the styles given in turn to the curves as three parallel lists of color, stroke and mark.
 * A row is the same index in all three, and colors.size() serves as the row count. Every method
 * that adds or removes entries touches all three lists so they keep the same length. The setters
 * go through ensureRow, which accepts an existing row or the next one and adds the next one by
 * copying the previous row. Rows are saved as a count plus one key group per row, numbered from 1.
 */
package org.brametro.janis.ui.viewer.plotter.settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.janis.view.plot.PlotMark;
import org.brametro.settings.Settings;

/**
 * The styles given in turn to the curves of a plotter: rows of a color, a line and a mark. Rows
 * are numbered from 0 to getMaxRowNumber() - 1; writing row getMaxRowNumber() adds a row (its
 * other values copied from the row before).
 */
public class PlotsPropertiesScheme extends AbstractSettings
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Eight colors paired by index with the eight marks below. The constructor loops over
     * DEFAULT_COLORS and indexes DEFAULT_MARKS, so both arrays must keep the same length.
     */
    private static final Color[] DEFAULT_COLORS = { Color.black, Color.red, Color.blue, new Color(0, 160, 0),
        Color.magenta, new Color(255, 140, 0), new Color(0, 160, 160), Color.gray };
    private static final String[] DEFAULT_MARKS = { PlotMark.CROSS, PlotMark.CROSS_DIAG, PlotMark.SQUARE,
        PlotMark.CIRCLE, PlotMark.TRIANGLE, PlotMark.ASTERISK, PlotMark.CROSS_DIAG_CIRCLE, PlotMark.FILLED_SQUARE };

    private final List<Color> colors = new ArrayList<Color>();
    private final List<BasicStroke> strokes = new ArrayList<BasicStroke>();
    private final List<PlotMark> marks = new ArrayList<PlotMark>();

    /** A scheme with the default rows. */
    public PlotsPropertiesScheme(AbstractSettings parentSettings, String settingsName)
    {
        super(parentSettings, settingsName);
        for (int i = 0; i < DEFAULT_COLORS.length; i++)
        {
            colors.add(DEFAULT_COLORS[i]);
            strokes.add(new BasicStroke(1f));
            marks.add(new PlotMark(DEFAULT_MARKS[i], 2f));
        }
    }

    public PlotsPropertiesScheme(AbstractSettings parentSettings, PlotsPropertiesScheme toCopy)
    {
        super(parentSettings, toCopy);
        // Colors and strokes are AWT immutable types, so sharing them is enough; marks are copied
        // with new PlotMark so the two schemes do not share mark objects.
        colors.addAll(toCopy.colors);
        strokes.addAll(toCopy.strokes);
        for (PlotMark m : toCopy.marks)
            marks.add(new PlotMark(m));
    }

    /** Removes every row. */
    public void clear()
    {
        colors.clear();
        strokes.clear();
        marks.clear();
    }

    @Override
    public void initializeFromSettings(Settings settings, String prefix)
    {
        if (!prefix.endsWith("."))
            throw new IllegalArgumentException("Prefix should ends with '.'");
        // Cleared first, so the loaded rows replace the current ones rather than adding to them.
        clear();
        int n = settings.getInt(prefix + "number");
        for (int i = 0; i < n; i++)
        {
            // Row keys start at 1; with the prefix "plots.", row index 0 is read from
            // "plots.1.color", "plots.1.stroke" and "plots.1.mark".
            String rowPrefix = prefix + (i + 1) + ".";
            colors.add(settings.getColor(rowPrefix + "color"));
            strokes.add(settings.getBasicStroke(rowPrefix + "stroke"));
            marks.add(PlotMark.decode(settings.getString(rowPrefix + "mark")));
        }
    }

    @Override
    public void storeSettings(Settings settings, String prefix)
    {
        if (!prefix.endsWith("."))
            throw new IllegalArgumentException("Prefix should ends with '.'");
        settings.setInt(prefix + "number", colors.size());
        for (int i = 0; i < colors.size(); i++)
        {
            String rowPrefix = prefix + (i + 1) + ".";
            settings.setColor(rowPrefix + "color", colors.get(i));
            settings.setBasicStroke(rowPrefix + "stroke", strokes.get(i));
            settings.setString(rowPrefix + "mark", PlotMark.code(marks.get(i)));
        }
    }

    /** The number of rows, which is also the number of the row that would be added next. */
    public int getMaxRowNumber()
    {
        return colors.size();
    }

    /** The color of the row, null past the last row. */
    public Color getColor(int row)
    {
        // Only the upper end is checked; a negative row reaches List.get and throws
        // IndexOutOfBoundsException.
        return (row < colors.size()) ? colors.get(row) : null;
    }

    public BasicStroke getStroke(int row)
    {
        return (row < strokes.size()) ? strokes.get(row) : null;
    }

    public PlotMark getMark(int row)
    {
        return (row < marks.size()) ? marks.get(row) : null;
    }

    public void setColor(int row, Color color)
    {
        ensureRow(row);
        colors.set(row, color);
        // The event carries the new color, not the row number.
        firePropertyChange("color", color);
    }

    public void setStroke(int row, BasicStroke stroke)
    {
        ensureRow(row);
        strokes.set(row, stroke);
        firePropertyChange("stroke", stroke);
    }

    public void setMark(int row, PlotMark mark)
    {
        ensureRow(row);
        marks.set(row, mark);
        firePropertyChange("mark", mark);
    }

    /**
     * Sets a whole row; writing the row after the last one adds it.
     */
    public void setRow(int row, Color color, BasicStroke stroke, PlotMark mark)
    {
        ensureRow(row);
        colors.set(row, color);
        strokes.set(row, stroke);
        marks.set(row, mark);
        // Unlike the single-value setters, the event carries the row number.
        firePropertyChange("row", Integer.valueOf(row));
    }

    private void ensureRow(int row)
    {
        // Valid rows are 0 up to the current size inclusive; the size itself means add a row.
        if (row < 0 || row > colors.size())
            throw new IndexOutOfBoundsException("row " + row + " of " + colors.size());
        if (row == colors.size())
        {
            if (row > 0)
            {
                colors.add(colors.get(row - 1));
                strokes.add(strokes.get(row - 1));
                // The color and stroke are shared with the previous row, and the mark is copied so
                // the rows do not share one mark object.
                marks.add(new PlotMark(marks.get(row - 1)));
            }
            else
            {
                // An empty scheme gets a first row that is black, one pixel wide, with the first
                // default mark at size 2.
                colors.add(Color.black);
                strokes.add(new BasicStroke(1f));
                marks.add(new PlotMark(DEFAULT_MARKS[0], 2f));
            }
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof PlotsPropertiesScheme))
            return false;
        PlotsPropertiesScheme other = (PlotsPropertiesScheme) o;
        // Compares only the row contents, in order; the parent settings and the settings name are
        // not compared.
        return colors.equals(other.colors) && strokes.equals(other.strokes) && marks.equals(other.marks);
    }

    @Override
    public int hashCode()
    {
        // Built from the same three lists as equals, so equal schemes give equal hash codes.
        return colors.hashCode() + 37 * strokes.hashCode() + 37 * 37 * marks.hashCode();
    }
}
