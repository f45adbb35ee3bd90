package org.brametro.janis.view.plot;

import java.util.Arrays;

import org.brametro.math.units.Unit;

/**
 * A continuous curve given as a path of points in the data units (x in xUnit, y in yUnit): it is
 * drawn with lines between the points, a "move" starting a new piece. Optional lower and upper
 * paths bound the error band.
 */
public class ContinuousPlot2 extends Plot {

    /**
     * A sequence of segments: each point is either a move (start of a new piece) or a line from
     * the previous point. Arrays grow as points are added.
     */
    public static class Path {

        public static final int MOVE_TO = 1;
        public static final int LINE_TO = 2;

        /**
         * Only the first nbSegments entries of the three arrays are in use. The rest is spare
         * capacity.
         */
        private int nbSegments;
        private int[] types;
        private double[] xs;
        private double[] ys;

        public Path() {
            this(16);
        }

        public Path(int initialCapacity) {
            // A negative capacity is clamped to zero instead of failing.
            int capacity = Math.max(initialCapacity, 0);
            nbSegments = 0;
            types = new int[capacity];
            xs = new double[capacity];
            ys = new double[capacity];
        }

        private void add(int type, double x, double y) {
            if (nbSegments == types.length) {
                // Capacity grows to at least 16, so a path created with capacity 0 can still grow.
                // After that it doubles, for example 16, 32, 64.
                int capacity = Math.max(16, types.length * 2);
                types = Arrays.copyOf(types, capacity);
                xs = Arrays.copyOf(xs, capacity);
                ys = Arrays.copyOf(ys, capacity);
            }
            types[nbSegments] = type;
            xs[nbSegments] = x;
            ys[nbSegments] = y;
            nbSegments++;
        }

        public void moveTo(double x, double y) {
            add(MOVE_TO, x, y);
        }

        /**
         * A line starting a path is taken as a move, since it has no point to start from.
         */
        public void lineTo(double x, double y) {
            add(nbSegments == 0 ? MOVE_TO : LINE_TO, x, y);
        }

        public int getNbSegments() {
            return nbSegments;
        }

        private void trim() {
            // Shrinks the arrays to the used length, so the getters return exactly one entry per
            // segment. The next add then has to grow them again.
            if (types.length != nbSegments) {
                types = Arrays.copyOf(types, nbSegments);
                xs = Arrays.copyOf(xs, nbSegments);
                ys = Arrays.copyOf(ys, nbSegments);
            }
        }

        /** Types of the segments (MOVE_TO or LINE_TO), one per segment. */
        public int[] getSegmentsTypes() {
            // This returns the internal array. A later add may replace it, and the caller's array
            // then no longer follows the path.
            trim();
            return types;
        }

        /** X of the segment ends, one per segment. */
        public double[] getSegmentsXs() {
            trim();
            return xs;
        }

        /** Y of the segment ends, one per segment. */
        public double[] getSegmentsYs() {
            trim();
            return ys;
        }

        /** Returns a copy with every y multiplied by factor. */
        public Path scaleY(double factor) {
            // Types and x values are copied unchanged. The capacity matches the count, so no
            // growth happens while copying.
            Path result = new Path(nbSegments);
            for (int i = 0; i < nbSegments; i++)
                result.add(types[i], xs[i], ys[i] * factor);
            return result;
        }

        @Override
        public String toString() {
            return "Path[" + nbSegments + " segments]";
        }
    }

    private final Unit xUnit;
    private final Unit yUnit;
    /**
     * path must not be null, since isEmpty, normalize and toString call it. The error paths may be
     * null.
     */
    private final Path path;
    private final Path errorLowerPath;
    private final Path errorUpperPath;

    public ContinuousPlot2(Unit xUnit, Unit yUnit, Path path) {
        this(xUnit, yUnit, path, null, null);
    }

    /**
     * The error band is available only when both the lower and the upper paths are given.
     */
    public ContinuousPlot2(Unit xUnit, Unit yUnit, Path path, Path errorLowerPath, Path errorUpperPath) {
        this.xUnit = xUnit;
        this.yUnit = yUnit;
        this.path = path;
        this.errorLowerPath = errorLowerPath;
        this.errorUpperPath = errorUpperPath;
    }

    @Override
    public int getType() {
        return CONTINUOUS2;
    }

    @Override
    public void accept(PlotVisitor visitor) {
        visitor.visitContinuousPlot2(this);
    }

    @Override
    public boolean isEmpty() {
        // Empty only when no point was added. A path made only of moves still counts as not empty.
        return path.getNbSegments() <= 0;
    }

    /** Returns a new plot whose y values (curve and error band) are multiplied by factor. */
    @Override
    public Plot normalize(double factor) {
        // Each error path is scaled only when present, and a null one stays null.
        return new ContinuousPlot2(xUnit, yUnit, path.scaleY(factor),
            errorLowerPath == null ? null : errorLowerPath.scaleY(factor),
            errorUpperPath == null ? null : errorUpperPath.scaleY(factor));
    }

    public Unit getXUnit() {
        return xUnit;
    }

    public Unit getYUnit() {
        return yUnit;
    }

    public Path getPath() {
        return path;
    }

    /**
     * Both bounds are needed. A plot given only one of them reports no error band.
     */
    public boolean isErrorAvailable() {
        return errorLowerPath != null && errorUpperPath != null;
    }

    public Path getErrorLowerPath() {
        return errorLowerPath;
    }

    public Path getErrorUpperPath() {
        return errorUpperPath;
    }

    @Override
    public String toString() {
        return "ContinuousPlot2[" + path.getNbSegments() + " segments, x in " + xUnit + ", y in " + yUnit
            + (isErrorAvailable() ? ", with errors" : "") + "]";
    }
}
