package org.brametro.janis.data;

import java.util.Arrays;

import org.brametro.math.DoubleRange;
import org.brametro.tools.ArraysToolbox;
import org.brametro.tools.Stats;

/**
 * Functions defined by a constant on each value interval.<br>
 * <p>Given a set of intervals:<br>
 * <code>i0=[xBounds[0],xBounds[1][</code><br>
 * <code>i1=[xBounds[1],xBounds[2][</code><br>
 * ...<br>
 * <code>in=[xBounds[n-1],xBounds[n]]</code><br>
 * (note that the last interval is closed contrary to others)<br>
 * <br>
 * The function has the constant value yValues[0] in interval i0, yValues[1] in interval i1...<br>
 * For any value out of intervals, the function is not defined.
 * 
 */
public class HistogramFunction extends SingleVarFunction {

    public static final long serialVersionUID=5350643909130537284L;
    private final double[] xBounds;
    private final double[] yValues;

    /**
     * Construction of a HistogramFunction
     * @param xVariable function variable
     * @param xBounds bounds of the intervals defining the variable y (see class comments)
     * @param yValues values of the functions in each intervals bounded by the bounds
     */
    public HistogramFunction(Variable xVariable, double[] xBounds, double[] yValues) {
        super(xVariable);
        
        // At least two bounds are needed to make one interval.
        if (xBounds.length<2)
            throw new IllegalArgumentException("xBounds.length = "+xBounds.length);
        for (int i=0;i<xBounds.length;i++) {
            if (Double.isInfinite(xBounds[i]))
                throw new IllegalArgumentException("xBounds["+i+"] is infinite");
            if (Double.isNaN(xBounds[i]))
                throw new IllegalArgumentException("xBounds["+i+"] is NaN");
            // no duplicate neighbour bounds
            if (i<xBounds.length-1 && xBounds[i]==xBounds[i+1])
                throw new IllegalArgumentException("duplicate xBound : xBounds["+i+"]=xBounds["+(i+1)+"]");
        }
        // Sorted with no equal neighbours means strictly increasing, which binarySearch in getY
        // relies on.
        if (!ArraysToolbox.isSorted(xBounds))
            throw new IllegalArgumentException("xBounds is not sorted");
        // n values need n+1 bounds, e.g. bounds {0,1,3} with values {5,7}.
        if (yValues.length+1!=xBounds.length)
            throw new IllegalArgumentException("xBounds.length = "+xBounds.length+" yValues.length="+yValues.length);
        for (int i=0;i<yValues.length;i++)
            if (Double.isInfinite(yValues[i]))
                throw new IllegalArgumentException("yValues["+i+"] is infinite");
        
        // The arrays are kept without copying, and the getters hand out these same arrays.
        this.xBounds=xBounds;
        this.yValues=yValues;
    }

    /**
     * Returns bounds of the function.<br>
     * Contrary to values, the returned array is not a copy of the bounds.
     * @return array of bounds
     */
    public double[] getXBounds() {
        return xBounds;
    }

    /**
     * Returns values of the function.<br>
     * Contrary to values, the returned array is not a copy of the values.
     * @return array of values
     */
    public double[] getYValues() {
        return yValues;
    }
    
    /**
     * Computes the function value for a given value of the variable.<br>
     * <code>Double.NaN</code> is computed outside the interval.
     */
    public double getY(double x) {
        int i=Arrays.binarySearch(xBounds,x);
        // represented by i-th xBound
        if (i>=0) {
            if (i>=xBounds.length) {
                return Double.NaN;
            }
            // The last interval is closed. With bounds {0,1,3} and values {5,7}: getY(3)=7,
            // getY(1)=7, getY(0)=5.
            if (i==xBounds.length-1) {
                // last xBound
                return yValues[yValues.length-1];
            } else {
                // point on a xBound : right interval : yValues[i] e.g. X = xBounds[0] -> yValues[0] 
                return yValues[i];
            }
        } else {
            // Insertion point: x lies between xBounds[i-1] and xBounds[i], so its interval is i-1.
            // For example, 0.5 gives i=1 and value 5.
            i = -i-1;
            if (i-1<0) {
                // below the minimal bound
                return Double.NaN;
            } else {
                // Past the last bound.
                if (i>=xBounds.length)
                    return Double.NaN;
                return yValues[i-1];
            }
        }
    }
    
    /**
     * Computes the histogram values of several x in a single pass over the bounds.<br>
     * xs must be ordered.
     * @param xs x values, must be ordered
     * @return histogram values of each x, <code>Double.NaN</code> is returned out of bounds
     */
    public double[] getYs(double[] xs) {
        double[] result=new double[xs.length];
        
        // x < xBounds[0]
        int iValues;
        // xs is ascending, so the leading values below the first bound all get NaN.
        for (iValues=0;iValues<result.length && xs[iValues]<xBounds[0];iValues++) {
            result[iValues]=Double.NaN;
        }
        // iX only moves forward across the whole pass, which is why xs must be ascending.
        int iX=0;
        while (iX<xBounds.length && iValues<result.length) {
            double x=xs[iValues];
            // current xBound is located
            while (iX<xBounds.length && xBounds[iX]<x) {
                iX++;
            }
            // The outer loop then ends on iX, and the remaining xs are set to NaN below.
            if (iX>=xBounds.length) {
                // the x looked for is beyond the last xBound
                continue;
            }
            // xBounds[iX] >= x
            if (x!=xBounds[iX]) {
                // iX is the next one
                iX--;
            }
            // Only an x equal to the last bound reaches iX == yValues.length. It takes the last
            // value because the final interval is closed.
            if (iX<yValues.length) {
                result[iValues]=yValues[iX];
            } else {
                // last one on the bound
                result[iValues]=yValues[iX-1];
            }
            iValues++;
        }
        for (;iValues<result.length;iValues++) {
            result[iValues]=Double.NaN;
        }

        return result;
    }

    
    /**
     * Function defined in [xmin;xmax] of the function
     */
    public boolean isDefined(double x) {
        // Both ends are included, matching the closed last interval.
        return x>=xBounds[0] && x<=xBounds[xBounds.length-1];
    }

    public double getIntegral(DoubleRange integrationRange,double precision) {
        // Clipped to the defined range. No overlap gives NaN, and a single point integrates to 0.
        DoubleRange r=integrationRange.intersection(new DoubleRange(xBounds[0],
                xBounds[xBounds.length-1]));
        if (r.isEmpty()) {
            return Double.NaN;
        }
        if (r.isPoint()) {
            return 0.0;
        }
        // at most one term per bound
        double[] terms=new double[xBounds.length];
        Arrays.fill(terms,0.0);
        int iTerm=0;
        // integration from r.getMin() to r.getMax()
        // find first bound included in range entries
        double d=r.getMin();
        int i = Arrays.binarySearch(xBounds,d);
        // The start lies inside an interval, and i>=1 because the clipped start is at least
        // xBounds[0]. The partial first interval is added here.
        if (i<0) {
            i=-i-1;
            double y=yValues[i-1];
            if (r.isInRange(xBounds[i])) {
                // next bound is included in the range
                terms[iTerm++] = (xBounds[i]-r.getMin())*y;
            } else {
                // range in this bound
                terms[iTerm++] = (r.getMax()-r.getMin())*y;
            }
        }
        // this bound is included or lower than the range max
        for (;i<xBounds.length-1 && xBounds[i]<=r.getMax();i++) {
            double y=yValues[i];
            if (r.isInRange(xBounds[i+1])) {
                // the bound is in bounds, its integral is added
                terms[iTerm++] = (xBounds[i+1]-xBounds[i])*y;
            } else {
                // last part of the range
                terms[iTerm++] = (r.getMax()-xBounds[i])*y;
            }
        }
        return Stats.sum(terms);
    }

    public FunctionVariableValues getXAvailableValues() {
        // The bounds are given as discrete values, not as a range.
        return new FunctionVariableValues(xBounds);
    }

    public double[] getDefinedXs(DoubleRange range) {
        // A copy, so callers cannot change this function's bounds.
        double[] result=new double[xBounds.length];
        System.arraycopy(xBounds,0,result,0,xBounds.length);
        return result;
    }

    public DoubleRange getXRange(boolean onlyPositiveValues) {
        if (onlyPositiveValues) {
            int i;
            // Finds the first bound strictly above zero. If there is none, the range is empty.
            for (i=0;i<xBounds.length&&xBounds[i]<=0.0;i++);
            if (i<xBounds.length) {
                return new DoubleRange(xBounds[i],xBounds[xBounds.length-1]);
            } else {
                return DoubleRange.EMPTY;
            }
        } else {
            return new DoubleRange(
                    xBounds[0],
                    xBounds[xBounds.length-1]);
        }
    }

    public DoubleRange getYRange(DoubleRange xRange, boolean onlyPositiveValues) {
        // no intersection
        DoubleRange xDefRange=new DoubleRange(xBounds[0],xBounds[xBounds.length-1]);
        if (xDefRange.intersection(xRange).isEmpty()) {
            return DoubleRange.EMPTY;
        }
        
        DoubleRange.Builder builder=new DoubleRange.Builder();
        
        int i = Arrays.binarySearch(xBounds,xRange.getMin());
        if (i<0) {
            // in middle of an interval
            i=-i-1;
            // The range starts below the first bound, so the scan starts at bound 0 with no
            // partial interval.
            if (i<1) {
                i=0;
            } else {
                // computation for this value
                double y=yValues[i-1];
                if (!onlyPositiveValues || y>0.0) {
                    builder.addInRange(y);
                }
            }
        }
        // i is on the bound to begin
        for (;i<xBounds.length&&xRange.isInRange(xBounds[i]);i++) {
            // A bound takes the value of the interval to its right, and the last bound takes the
            // last value.
            double y=i<yValues.length?yValues[i]:yValues[i-1];
            if (!onlyPositiveValues || y>0.0) {
                builder.addInRange(y);
            }
        }
        // Adds the value of the interval in which xRange ends, when that end falls between two
        // bounds.
        if (i<xBounds.length && xRange.getMax()>=xBounds[i-1] && xRange.getMax()<=xBounds[i]) {
            double y=yValues[i-1];
            if (!onlyPositiveValues || y>0.0) {
                builder.addInRange(y);
            }
        }
        
        return builder.getResult();
    }
    
}
