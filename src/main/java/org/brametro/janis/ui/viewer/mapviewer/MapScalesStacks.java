package org.brametro.janis.ui.viewer.mapviewer;

import java.io.Serializable;
import java.util.Objects;
import java.util.Stack;

import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.ValueRange;

/**
 * The history of the X and Y scales of a map viewer, to undo zooms and scrolls one at a time.
 */
public class MapScalesStacks implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    /** Scale types and ranges of both axes at one step. */
    public static class Entry implements Serializable {

        public static final long serialVersionUID = 5350643909130537284L;

        private final ScaleType xScaleType;
        private final ValueRange xRange;
        private final ScaleType yScaleType;
        private final ValueRange yRange;

        public Entry(ScaleType xScaleType, ValueRange xRange, ScaleType yScaleType, ValueRange yRange) {
            this.xScaleType = xScaleType;
            this.xRange = xRange;
            this.yScaleType = yScaleType;
            this.yRange = yRange;
        }

        public ScaleType getXScaleType() {
            return xScaleType;
        }

        public ValueRange getXRange() {
            return xRange;
        }

        public ScaleType getYScaleType() {
            return yScaleType;
        }

        public ValueRange getYRange() {
            return yRange;
        }

        @Override
        public boolean equals(Object o) {
            // This is false for null. Null fields compare equal to each other, as Objects.equals
            // does.
            if (!(o instanceof Entry)) return false;
            Entry e = (Entry) o;
            return Objects.equals(xScaleType, e.xScaleType) && Objects.equals(xRange, e.xRange)
                && Objects.equals(yScaleType, e.yScaleType) && Objects.equals(yRange, e.yRange);
        }

        @Override
        public int hashCode() {
            return Objects.hash(xScaleType, xRange, yScaleType, yRange);
        }
    }

    /**
     * The stack grows with each distinct change; only popOld and reset remove entries.
     */
    private Stack<Entry> stack = new Stack<Entry>();

    public MapScalesStacks() {
    }

    /** Pushes the scales, unless they equal the top entry. */
    public void pushOld(ScaleType oldXScaleType, ValueRange oldXRange, ScaleType oldYScaleType, ValueRange oldYRange) {
        Entry e = new Entry(oldXScaleType, oldXRange, oldYScaleType, oldYRange);
        // Skipping a copy of the top keeps an undo step from restoring the state already shown.
        if (stack.isEmpty() || !stack.peek().equals(e)) stack.push(e);
    }

    /** Removes and returns the last entry, or null when there is none. */
    public Entry popOld() {
        // Callers get null rather than an exception; MapViewerState then falls back to automatic
        // ranges.
        return stack.isEmpty() ? null : stack.pop();
    }

    public void reset() {
        stack = new Stack<Entry>();
    }
}
