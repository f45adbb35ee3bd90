package org.brametro.janis.data;

import java.io.Serializable;
import java.util.Arrays;

import org.brametro.math.DoubleRange;

/**
 * A instance of this class represents an sub-set of real-vector space, in the iteration of a <code>Function</code> on a <code>Variable</code>.<br>
 * A given value is some <code>double</code> can be tested to belong to the set (see <code>isValid</code>).<br>
 * <p>Note : ranges of variables are supposed to be valid values of the variables.</p>
 * <p>Note:+-0.0 and +0.0 are valid if the range contains -0.0 or +0.0 because it contains some 0.0 value.</p>
 */
public class FunctionVariableValues implements Serializable {

    public static final long serialVersionUID=5350643909130537284L;
    private DoubleRange[] ranges=new DoubleRange[0];
    private double[] values;//with no duplicate
    
    /** this constant is the empty value interval */
    public static final FunctionVariableValues EMPTY=new FunctionVariableValues();
    
    /** this constant is the infinite range interval ] - infinity, infinity [ */
    public static final FunctionVariableValues FULL=new FunctionVariableValues(DoubleRange.INFINITY);

    
    /** Constructs an empty set */
    public FunctionVariableValues() {
        this.values=new double[0];
    }

    /**
     * Constructs a set with some values. 
     * @param values values to be in the set
     */
    public FunctionVariableValues(double[] values) {
        this(new DoubleRange[0], values);
    }
    
    /**
     * construct a set with a single range of values.
     * @param newRange range to be included in the set
     */
    public FunctionVariableValues(DoubleRange newRange) {
        this(new DoubleRange[] {newRange}, new double[0]);
    }
    
    /**
     * construct a set with a union of some ranges of values.
     * @param newRanges ranges to be included in the set
     */
    public FunctionVariableValues(DoubleRange[] newRanges) {
        this(newRanges, new double[0]);
    }
    
    /**
     * construct a set with a range of values.
     * @param min minimal value of the range
     * @param max maximal value of the range
     */
    public FunctionVariableValues(double min, double max) {
        this(new DoubleRange[] {new DoubleRange(min, max)}, new double[0]);
    }
    
    /**
     * construct a set with a range and other values.
     * @param min minimal value of the range
     * @param max maximal value of the range
     * @param values other values in the set
     */
    public FunctionVariableValues(double min, double max, double[] values) {
        this(new DoubleRange[] {new DoubleRange(min, max)}, values);
    }
    
    /**
     * construct a set with a range and other values.
     * @param newRange a given range
     * @param values other values in the set
     */
    public FunctionVariableValues(DoubleRange newRange, double[] values) {
        this(new DoubleRange[] {newRange}, values);
    }
    
    /**
     * construct a set with ranges and some more values.
     * @param newRanges a given range
     * @param newValues values as the set
     */
    public FunctionVariableValues(DoubleRange[] newRanges,double[] newValues) {
        // Each non-empty range is merged in on its own, so the stored ranges end up sorted and
        // disjoint whatever order or overlap the argument has.
        for (int i=0;i<newRanges.length;i++) {
            if (!newRanges[i].isEmpty()) {
                ranges=unionRanges(ranges, new DoubleRange[] {newRanges[i]});
            }
        }
        // The argument is copied before sorting, so the caller's array is left unchanged.
        double[] valuesTmp=new double[newValues.length];
        System.arraycopy(newValues,0,valuesTmp,0,newValues.length);
        // Sorted values are needed by binarySearch in isValid and by the merge loops in
        // intersection and union.
        Arrays.sort(valuesTmp);
        
        int nbDuplicates=0;
        for (int i=1;i<valuesTmp.length;i++) {
            // Double.equals compares bit patterns, so -0.0 and 0.0 are both kept as distinct
            // values, while repeated NaNs count as duplicates.
            if (new Double(valuesTmp[i]).equals(new Double(valuesTmp[i-1]))) {
                nbDuplicates++;
            }
        }
        values=new double[valuesTmp.length - nbDuplicates];
        if(nbDuplicates <= 0) {
            System.arraycopy(valuesTmp,0,values,0,valuesTmp.length);
        } else {
            // At least one duplicate means at least two elements, so index 0 exists.
            values[0] = valuesTmp[0];
            int iValues = 1;
            for (int i=1;i<valuesTmp.length;i++) {
                if (!new Double(valuesTmp[i]).equals(new Double(valuesTmp[i-1]))) {
                    values[iValues++] = valuesTmp[i];
                }
            }
        }
        // When there are ranges, every value is also merged in as a point range, so values always
        // lie inside some range. With no ranges they stay only in the value list.
        if (ranges.length>0) {
            for (int i=0;i<values.length;i++) {
                ranges=unionRanges(ranges, new DoubleRange[] {new DoubleRange(values[i])});
            }
        }
    }
    
    public boolean equals(Object o) {
        if (!(o instanceof FunctionVariableValues)) {
            return false;
        }
        FunctionVariableValues other = (FunctionVariableValues) o;
        // Element-wise comparison that relies on both arrays being kept sorted and deduplicated as
        // the constructor leaves them.
        return Arrays.equals(ranges,other.ranges) && Arrays.equals(values,other.values);
    }
    
    /**
     * Choose a value in the set.<br>
     * If the set has only ranges, it chooses in the first one:
     * <ul>
     *   <li>finite ranges: its midpoint</li>
     *   <li>]-infinite, a[: <code>a</code></li>
     *   <li>]a, +infinite[: <code>a</code></li>
     *   <li>]-infinite, +infinite[: <code>0.0</code></li>
     * </ul>
     * If the set has values, it chooses the middle value.
     * @return the chosen value in the set, <code>Double.NaN</code> if the set is empty
     */
    public double chooseAValue() {
        if (isEmpty()) {
            return Double.NaN;
        }
        if (ranges.length > 0 && values.length <= 0) {
            double min=ranges[0].getMin();
            double max=ranges[0].getMax();
            if (!Double.isInfinite(min) && !Double.isInfinite(max)) {
                // Finite first range: its midpoint, e.g. [2,6] gives 4.
                return (min+max)/2.0;
            }
            if (Double.isInfinite(min) && !Double.isInfinite(max)) {
                return max;
            }
            if (!Double.isInfinite(min) && Double.isInfinite(max)) {
                return min;
            }
            if (Double.isInfinite(min) && Double.isInfinite(max)) {
                return 0.0;
            }
        }
        if (values.length > 0) {
            // Middle of the sorted values. With an even count it takes the upper one, e.g. 4
            // values give index 2.
            return values[values.length/2];
        }
        throw new IllegalStateException("not empty and cannot choose a value");
    }
    
    public int hashCode() {
        int result=0;
        for (int i=0;i<ranges.length;i++) {
            // Summing makes the hash independent of element order.
            result += ranges[i].hashCode();
        }
        for (int i=0;i<values.length;i++) {
            long v=Double.doubleToLongBits(values[i]);
            // Same folding of the 64 bits into an int as Double.hashCode.
            result += (int)( v ^ (v >>> 32) );
        }
        return result;
    }
    
    /**
     * Test whether the set is empty
     * @return <code>true</code> if the set is empty, <code>false</code> otherwise
     */
    public boolean isEmpty() {
        return ranges.length<=0 && values.length<=0;
    }
    
    /**
     * Test whether a given value is in the set.<br>
     * <code>+-0.0</code> is in if the set contains <code>+-0.0</code> of course.<br>
     * But if some range contains <code>-0.0</code> or <code>0.0</code>, it is in.
     * @param d value to test
     * @return <code>true</code> if the value is in the set, <code>false</code> otherwise
     */
    public boolean isValid(double d) {
        for (int i=0;i<ranges.length;i++) {
            if (ranges[i].isInRange(d)) {
                return true;
            }
            // Ranges are sorted by minimum, so once one starts above d no later range can hold it.
            if (ranges[i].getMin()>d) {
                break;
            }
        }
        int found;
        // d==0.0 is true for both zeros, but binarySearch orders -0.0 before 0.0, so both are
        // looked up.
        if (d==0.0) {
            // -0.0 or 0.0 are equivalent
            found = Arrays.binarySearch(values,-0.0);
            if (found>=0) {
                return true;
            }
            found=Arrays.binarySearch(values,0.0);
            if (found>=0) {
                return true;
            }
        } else {
            found=Arrays.binarySearch(values,d);
            if (found>=0) {
                return true;
            }
        }
        return false;
    }
    
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<ranges.length;i++) {
            if (i>0) {
                sb.append(" U ");
            }
            String s = ranges[i].isPoint() ? String.valueOf(ranges[i].getMin()) :
                String.valueOf(ranges[i].getMin())+","+String.valueOf(ranges[i].getMax());
            sb.append("["+s+"]");
        }
        if (values.length>0) {
            sb.append(", "+values.length);
            sb.append(" value"+(values.length>1?"s":""));
            if (ranges.length>0) {
                // The bounds are shown only when the values reach outside the ranges.
                if (values[0]<ranges[0].getMin()) {
                    sb.append(" from "+values[0]);
                }
                if (values[values.length-1]>ranges[ranges.length-1].getMax()) {
                    sb.append(" to "+values[values.length-1]);
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * Returns the lowest value of the set.
     * @return
     *      The lowest value of the set, <code>NaN</code>
     *      if the set is empty
     */
    public double getMin() {
        if (ranges.length>0) {
            if (values.length>0) {
                // Math.min treats -0.0 as smaller than 0.0.
                return Math.min(ranges[0].getMin(),values[0]);
            } else {
                return ranges[0].getMin();
            }
        } else {
            if (values.length>0) {
                return values[0];
            } else {
                return Double.NaN;
            }
        }
    }
    
    /**
     * Returns the largest value of the set.
     * @return
     *      The largest value of the set, <code>NaN</code>
     *      if the set is empty
     */
    public double getMax() {
        if (ranges.length>0) {
            if (values.length>0) {
                return Math.max(ranges[ranges.length-1].getMax(),values[values.length-1]);
            } else {
                return ranges[ranges.length-1].getMax();
            }
        } else {
            if (values.length>0) {
                return values[values.length-1];
            } else {
                return Double.NaN;
            }
        }
    }

    /**
     * Returns a clone of the disjoined ranges of values included in the set.
     * @return <code>DoubleRange</code> in the set or an empty array
     */
    public DoubleRange[] getRanges() {
        DoubleRange[] result=new DoubleRange[ranges.length];
        System.arraycopy(ranges,0,result,0,ranges.length);
        return result;
    }
    
    /**
     * Returns a clone of the values included in the set (not in an interval).
     * @return <code>double</code>s in the set or an empty array
     */
    public double[] getValues() {
        double[] result=new double[values.length];
        System.arraycopy(values,0,result,0,values.length);
        return result;
    }

    /**
     * Returns the set of values of f(t)=x*value for t in the current set.<br>
     * The result is an empty set only if the current set is empty.
     * @param x scalar multiplier
     * @return the resulting set
     */
    public FunctionVariableValues scalarProduct(double x) {
        DoubleRange[] newRanges=new DoubleRange[0];
        double[]      newValues=new double[0];

        // Zero multipliers are handled apart because an infinite bound times zero gives NaN.
        // Double.equals separates -0.0 from 0.0, so the zero sign is kept. Each non-empty part
        // collapses to a single point.
        Double X=new Double(x);
        if (X.equals(new Double(-0.0))) {
            if (ranges.length>0) {
                newRanges=new DoubleRange[] {new DoubleRange(-0.0)};
            }
            if (values.length>0) {
                newValues=new double[] {-0.0};
            }
        } else if (X.equals(new Double(0.0))) {
            if (ranges.length>0) {
                newRanges=new DoubleRange[] {new DoubleRange(0.0)};
            }
            if (values.length>0) {
                newValues=new double[] {0.0};
            }
        } else {
            // A negative x may leave the ranges in reverse order. The constructor re-sorts them
            // because it inserts each range one at a time.
            newRanges=new DoubleRange[ranges.length];
            for (int i=0;i<ranges.length;i++) {
                newRanges[i]=ranges[i].scalMult(x);
            }
            newValues=new double[values.length];
            for (int i=0;i<values.length;i++) {
                newValues[i]=values[i]*x;
            }
        }
        
        return new FunctionVariableValues(newRanges,newValues); 
    }

    /**
     * Returns the intersection of the current set and another set, i.e. <code>this</code> value set reduced to the second set.
     * @param other other values set used for the intersection.
     * @return the intersection of <code>this</code> with <code>other</code>
     */
    public FunctionVariableValues intersection(FunctionVariableValues other) {
        if (isEmpty()) {
            // The existing instance is returned, not a new one.
            return this;
        }
        if (other.isEmpty()) {
            return other;
        }
        
        FunctionVariableValues result=new FunctionVariableValues();
        
        // ranges computed by intersection of ranges
        result.ranges = intersectionRanges(ranges,other.ranges);
        
        // With no ranges on either side only exact matches survive. Otherwise a value survives if
        // it lies in the other side's ranges. Values also sit inside their own ranges, so a
        // value-to-value match is found that way too.
        if (ranges.length==0 && other.ranges.length==0) {
            // 100% values both of them
            result.values = intersectionValues(values, other.values);
        } else {
            // intersections of values and range of current values with other values and ranges
            result.values = unionValues(intersectionValuesRanges(values, other.ranges),
                                        intersectionValuesRanges(other.values, ranges));
        }
        return result;
    }
    
    /**
     * Intersection of two ordered and disjoint array of intervals
     * @param r1 array of first set of ranges
     * @param r2 array of second set of ranges
     * @return array of result set of ranges
     */
    private DoubleRange[] intersectionRanges(DoubleRange[] r1, DoubleRange[] r2) {
        // Two sorted, disjoint lists intersect into at most r1.length+r2.length pieces.
        DoubleRange[] tmp=new DoubleRange[r1.length+r2.length];
        int j=0,k=0;
        for (int i=0;i<r1.length && j<r2.length;i++) {
            double min=r1[i].getMin();
            double max=r1[i].getMax();
            // skipping ranges of r2 below the current range
            while (j<r2.length && r2[j].getMax()<min) {
                j++;
            }
            boolean hasIntersected=false;
            // Every r2 range starting at or before this r1 range's max overlaps it, because ranges
            // below min were skipped.
            while (j<r2.length && r2[j].getMin()<=max) {
                tmp[k++] = r2[j].intersection(r1[i]);
                j++;
                hasIntersected=true;
            }
            if (hasIntersected) {
                // Step back so the last r2 range, which may stretch past r1[i], is tested again
                // against r1[i+1].
                j--;
            }
        }
        DoubleRange[] result=new DoubleRange[k];
        System.arraycopy(tmp,0,result,0,k);
        return result;
    }
    
    /**
     * Intersection of two ordered set of values
     * @param v1 first set of values
     * @param v2 second set of values
     * @return values in both sets
     */
    private double[] intersectionValues(double[] v1, double[] v2) {
        // The result can be no longer than the shorter input, so the longer length is enough.
        double[] tmp=new double[Math.max(v1.length,v2.length)];
        int i=0,j=0,k=0;
        while (i<v1.length && j<v2.length) {
            // value of v1 smaller
            while (i<v1.length && lessThan(v1[i],v2[j])) {
                i++;
            }
            // value of v2 smaller
            while (j<v2.length && i<v1.length && lessThan(v2[j],v1[i])) {
                j++;
            }
            // value of v1 and v2 the same
            while (i<v1.length && j<v2.length && sameValue(v1[i],v2[j])) {
                // -0.0 and 0.0 are equivalent, differing signs give 0.0
                if (v1[i]==0.0) {
                    if (new Double(v1[i]).equals(new Double(v2[j]))) {
                        // same sign, either
                        tmp[k++]=v1[i];
                    } else {
                        // signs differ : keep positive zero
                        tmp[k++]=0.0;
                    }
                } else {
                    // not zero : one is good
                    tmp[k++]=v2[j];
                }
                i++;
                j++;
            }
        }
        double[] result=new double[k];
        System.arraycopy(tmp,0,result,0,k);
        return result;
    }

    /**
     * Intersection between values and range, to obtain values, essential to compute the intersection of two <code>FunctionVariableValues</code>.
     * @param v values
     * @param r ranges
     * @return values in <code>v</code> and in <code>r</code>
     */
    private double[] intersectionValuesRanges(double[] v, DoubleRange[] r) {
        double[] tmp=new double[v.length];
        int i=0,k=0;
        // Both inputs are sorted, so one forward pass over values and ranges is enough. Values
        // outside every range are dropped.
        for (int j=0;i<v.length && j<r.length;j++) {
            // skip ranges smaller than values
            while (j<r.length && i<v.length && r[j].getMax()<v[i]) {
                j++;
            }
            // skip values smaller than range
            while (i<v.length && j<r.length && v[i]<r[j].getMin()) {
                i++;
            }
            // value in range
            while (i<v.length && j<r.length && r[j].isInRange(v[i])) {
                tmp[k++]=v[i];
                i++;
            }
        }
        double[] result=new double[k];
        System.arraycopy(tmp,0,result,0,k);
        return result;
    }

    /**
     * Union of the current instance in another <code>FunctionVariableValues</code>.
     * @param other values included in the union
     * @return union of the current instance and a second one
     */
    public FunctionVariableValues union(FunctionVariableValues other) {
        if (isEmpty()) {
            // The existing instance is returned, not a new one.
            return other;
        }
        if (other.isEmpty()) {
            return this;
        }
        
        FunctionVariableValues result = new FunctionVariableValues();
        
        result.ranges = unionRanges(ranges,other.ranges);
        
        result.values = unionValues(values, other.values);
        
        // as in the constructor, values are also merged in as point ranges when there are ranges
        if (result.ranges.length>0) {
            for (int i=0;i<result.values.length;i++) {
                result.ranges=unionRanges(result.ranges, new DoubleRange[] {new DoubleRange(result.values[i])});
            }
        }
        
        return result;
    }
    
    /**
     * Union of two ordered and disjoint set of ranges
     * @param r1 first set of ranges
     * @param r2 second set of ranges
     * @return ranges in either set, merged where they overlap
     */
    private DoubleRange[] unionRanges(DoubleRange[] r1, DoubleRange[] r2) {
        DoubleRange[] tmp=new DoubleRange[r1.length+r2.length];
        int i=0,j=0,k=0;
        while (i<r1.length || j<r2.length) {
            if (i>=r1.length) {
                // only r2 values
                while (j<r2.length) {
                    tmp[k++]=r2[j++];
                }
                continue;
            }
            if (j>=r2.length) {
                // only r1 values
                while (i<r1.length) {
                    tmp[k++]=r1[i++];
                }
                continue;
            }
            // now both sets not empty
            double min,max;
            // The range with the smaller minimum starts the merged range; on a tie r2's is taken.
            if (r1[i].getMin()<r2[j].getMin()) {
                min=r1[i].getMin();
                max=r1[i].getMax();
                i++;
            } else {
                min=r2[j].getMin();
                max=r2[j].getMax();
                j++;
            }
            // extending
            boolean go=true;
            // Keep absorbing any range, from either list, that starts at or before the current
            // max, until neither list overlaps. Touching ranges such as [1,2] and [2,3] become
            // [1,3].
            while (go) {
                go=false;
                if (i<r1.length && max>=r1[i].getMin()) {
                    max=Math.max(max,r1[i].getMax());
                    i++;
                    go=true;
                }
                if (j<r2.length && max>=r2[j].getMin()) {
                    max=Math.max(max,r2[j].getMax());
                    j++;
                    go=true;
                }
            }
            tmp[k]=new DoubleRange(min,max);
            k++;
        }
        DoubleRange[] result=new DoubleRange[k];
        System.arraycopy(tmp,0,result,0,k);
        return result;
    }
    private static boolean lessThan(double a, double b) {
        // NaN is ordered after every other value, as Arrays.sort does
        return a<b || (Double.isNaN(b) && !Double.isNaN(a));
    }
    private static boolean sameValue(double a, double b) {
        return a==b || (Double.isNaN(a) && Double.isNaN(b));
    }
    private double[] unionValues(double[] v1, double[] v2) {
        double[] tmp=new double[v1.length+v2.length];
        int i=0,j=0,k=0;
        while (i<v1.length || j<v2.length) {
            if (i>=v1.length) {
                // only v2 values
                while (j<v2.length) {
                    tmp[k++]=v2[j++];
                }
                continue;
            }
            if (j>=v2.length) {
                // only v1 values
                while (i<v1.length) {
                    tmp[k++]=v1[i++];
                }
                continue;
            }
            // Plain merge of two sorted arrays. == treats -0.0 and 0.0 as equal, so only the v2
            // zero is kept.
            while (i<v1.length && j<v2.length && lessThan(v1[i],v2[j])) {
                tmp[k++]=v1[i++];
            }
            while (i<v1.length && j<v2.length && lessThan(v2[j],v1[i])) {
                tmp[k++]=v2[j++];
            }
            while (i<v1.length && j<v2.length && sameValue(v1[i],v2[j])) {
                // equal values : the v2 one is kept
                tmp[k++]=v2[j];
                i++;
                j++;
            }
        }
        double[] result=new double[k];
        System.arraycopy(tmp,0,result,0,k);
        return result;
    }
    
}
