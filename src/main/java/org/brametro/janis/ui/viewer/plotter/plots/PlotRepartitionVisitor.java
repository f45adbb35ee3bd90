/*
 * Decides whether the x and y axes would be better on log scales by seeing how the visited points
 * spread over 3 x 3 grids. The constructor lays four grids over the given x and y ranges, one for
 * each pair of linear or log spacing on the two axes, and every point visited is dropped into all
 * four. After the visits, chooseXLogScale and chooseYLogScale pick log for an axis when its log
 * grids leave fewer cells empty. Coordinates are first converted to the unscaled units of the
 * range maxima.
 */
package org.brametro.janis.ui.viewer.plotter.plots;

import java.util.Arrays;

import lombok.val;

import org.brametro.janis.view.plot.ContinuousPlot;
import org.brametro.janis.view.plot.ContinuousPlot2;
import org.brametro.janis.view.plot.PlotVisitor;
import org.brametro.janis.view.plot.PonctualPlot;
import org.brametro.janis.view.plot.RaysPlot;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

public class PlotRepartitionVisitor implements PlotVisitor
{
    /**
     * Three cells per axis, so each axis has four bounds.
     */
    private final static int NB_CELLS = 3;

    /**
     * Point counts per cell of a grid cut by bound arrays, which must be ascending for
     * binarySearch.
     */
    private static class RepartitionGrid
    {
        private final double[] xBounds;
        private final double[] yBounds;
        private final int[][] cells;

        public RepartitionGrid(double[] xBounds, double[] yBounds)
        {
            this.xBounds = xBounds;
            this.yBounds = yBounds;
            // n bounds make n - 1 cells per axis.
            cells = new int[xBounds.length - 1][yBounds.length - 1];
        }

        /**
         * An insertion point from binarySearch is the upper bound of the cell holding a point
         * strictly inside it, so the cell index is the insertion point minus one. For example, with
         * bounds {0,1,2,3}, x=0.5 gives insertion point 1, so it goes to cell 0. A point exactly on
         * a bound uses that bound's index, so x equal to the last bound is out of range. Values
         * below the first bound are dropped.
         */
        public void addPoint(double x, double y)
        {
            int ix = Arrays.binarySearch(xBounds, x);
            int iy = Arrays.binarySearch(yBounds, y);
            // A miss returns -(insertion point) - 1, so -ix - 2 gives the insertion point minus
            // one. With bounds {0,1,2,3}, x = 3.5 gives -5, so ix is 3 and the point is dropped.
            // binarySearch puts NaN after every bound, so NaN coordinates are dropped too.
            if (ix < 0)
                ix = -ix - 2;
            if (iy < 0)
                iy = -iy - 2;
            // Points outside the bounds are dropped.
            if (ix < 0 || ix >= xBounds.length - 1 || iy < 0 || iy >= yBounds.length - 1)
            {
                System.out.println("ignore x=" + x + " y=" + y);
                return;
            }
            cells[ix][iy]++;
        }

        public double getEmptyCellsRatio()
        {
            int nbCells = (xBounds.length - 1) * (yBounds.length - 1);
            int nbEmpty = 0;
            for (int x = 0; x < xBounds.length - 1; x++)
                for (int y = 0; y < yBounds.length - 1; y++)
                    if (cells[x][y] == 0)
                        nbEmpty++;
            // 3 empty cells out of 9 give 0.333; a grid that received no point gives 1.
            return (double) nbEmpty / nbCells;
        }
    };

    private final Unit xUnit;
    private final Unit yUnit;

    private final RepartitionGrid gridXLinYLin;
    private final RepartitionGrid gridXLinYLog;
    private final RepartitionGrid gridXLogYLin;
    private final RepartitionGrid gridXLogYLog;

    public PlotRepartitionVisitor(ValueRange xRange, ValueRange yRange)
    {
        // Reads the ranges' maxima, so both ranges need real ends.
        xUnit = xRange.getMax().getUnit().getUnscaledUnit();
        yUnit = yRange.getMax().getUnit().getUnscaledUnit();

        DoubleRange xr = xRange.doubleRange(xUnit);
        DoubleRange yr = yRange.doubleRange(yUnit);
        gridXLinYLin = new RepartitionGrid(xr.buildLinSpacedValues(NB_CELLS + 1), yr.buildLinSpacedValues(NB_CELLS + 1));
        gridXLinYLog = new RepartitionGrid(xr.buildLinSpacedValues(NB_CELLS + 1), yr.buildLogSpacedValues(NB_CELLS + 1));
        gridXLogYLin = new RepartitionGrid(xr.buildLogSpacedValues(NB_CELLS + 1), yr.buildLinSpacedValues(NB_CELLS + 1));
        gridXLogYLog = new RepartitionGrid(xr.buildLogSpacedValues(NB_CELLS + 1), yr.buildLogSpacedValues(NB_CELLS + 1));
    }

    public boolean chooseXLogScale()
    {
        // Multiplies the filled fractions of the two grids with linear x, one for each y spacing,
        // and the same for log x. For example, linear grids with 6 of 9 empty give (1/3)(1/3) =
        // 0.111, and log grids with 3 and 4 of 9 empty give (2/3)(5/9) = 0.370, so log is chosen.
        // Ties keep linear.
        double linCoeff = (1 - gridXLinYLin.getEmptyCellsRatio()) * (1 - gridXLinYLog.getEmptyCellsRatio());
        double logCoeff = (1 - gridXLogYLin.getEmptyCellsRatio()) * (1 - gridXLogYLog.getEmptyCellsRatio());
        return logCoeff > linCoeff;
    }

    public boolean chooseYLogScale()
    {
        double linCoeff = (1 - gridXLinYLin.getEmptyCellsRatio()) * (1 - gridXLogYLin.getEmptyCellsRatio());
        double logCoeff = (1 - gridXLinYLog.getEmptyCellsRatio()) * (1 - gridXLogYLog.getEmptyCellsRatio());
        return logCoeff > linCoeff;
    }

    private void addPoint(double x, double y)
    {
        gridXLinYLin.addPoint(x, y);
        gridXLinYLog.addPoint(x, y);
        gridXLogYLin.addPoint(x, y);
        gridXLogYLog.addPoint(x, y);
    }

    private void addPoints(double[] xs, double[] ys)
    {
        // ys[i] is read for each index of xs, so ys must be at least as long as xs.
        for (int i = 0; i < xs.length; i++)
        {
            gridXLinYLin.addPoint(xs[i], ys[i]);
            gridXLinYLog.addPoint(xs[i], ys[i]);
            gridXLogYLin.addPoint(xs[i], ys[i]);
            gridXLogYLog.addPoint(xs[i], ys[i]);
        }
    }

    @Override
    public void visitContinuousPlot(ContinuousPlot plot)
    {
        // nothing to do
    }

    @Override
    public void visitContinuousPlot2(ContinuousPlot2 plot)
    {
        // The value of one plot unit in xUnit, used below as a factor on every path coordinate; ky
        // does the same for y.
        double kx = new DoubleValue(1.0, plot.getXUnit()).doubleValue(xUnit);
        double ky = new DoubleValue(1.0, plot.getYUnit()).doubleValue(yUnit);
        val path = plot.getPath();
        double[] segmentsXs = path.getSegmentsXs();
        double[] segmentsYs = path.getSegmentsYs();
        double xs[] = new double[segmentsXs.length];
        for (int i = 0; i < xs.length; i++)
            xs[i] = segmentsXs[i] * kx;
        double ys[] = new double[segmentsYs.length];
        for (int i = 0; i < ys.length; i++)
            ys[i] = segmentsYs[i] * ky;
        // NaN coordinates in the path are passed on and the grids drop them.
        addPoints(xs, ys);
    }

    @Override
    public void visitPonctualPlot(PonctualPlot plot)
    {
        val xPositions = plot.getXPositions();
        val yValues = plot.getYPositions();
        // Pairs the i-th x with the i-th y. A range on x pairs its min with y's min and its max
        // with y's max. A single value paired with a range adds only one point; x = 2 with y = [1,
        // 5] adds (2, 1) because x2 is NaN.
        for (int i = 0; i < xPositions.length; i++)
        {
            val xv = xPositions[i];
            val yv = yValues[i];

            double x1, x2;
            if (xv.isEmpty())
                x1 = x2 = Double.NaN;
            else if (xv.isRange())
            {
                x1 = xv.getRange().getMin().doubleValue(xUnit);
                x2 = xv.getRange().getMax().doubleValue(xUnit);
            }
            else
            {
                x1 = xv.getValue().doubleValue(xUnit);
                x2 = Double.NaN;
            }

            double y1, y2;
            if (yv.isEmpty())
                y1 = y2 = Double.NaN;
            else if (yv.isRange())
            {
                y1 = yv.getRange().getMin().doubleValue(yUnit);
                y2 = yv.getRange().getMax().doubleValue(yUnit);
            }
            else
            {
                y1 = yv.getValue().doubleValue(yUnit);
                y2 = Double.NaN;
            }

            // An empty x or y leaves NaN here, so the pair is skipped.
            if (!Double.isNaN(x1) && !Double.isNaN(y1))
                addPoint(x1, y1);
            if (!Double.isNaN(x2) && !Double.isNaN(y2))
                addPoint(x2, y2);
        }
    }

    @Override
    public void visitRaysPlot(RaysPlot plot)
    {
        val xPositions = plot.getXPositions();
        val yValues = plot.getYValues();
        // Each ray's position and value form one point.
        double xs[] = new double[xPositions.length];
        for (int i = 0; i < xs.length; i++)
            xs[i] = xPositions[i].doubleValue(xUnit);
        double ys[] = new double[yValues.length];
        for (int i = 0; i < ys.length; i++)
            ys[i] = yValues[i].doubleValue(yUnit);
        addPoints(xs, ys);
    }

}
