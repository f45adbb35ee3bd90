/*
 * Is the base for value-to-pixel scales: a non-empty ValueRange plus a ScaleType reported by each
 * subclass. createScale maps a ScaleType to its concrete subclass. Static helpers center, zoom,
 * extend and scroll a range for navigation, converting all bounds to the unit of the range minimum
 * first. For LOG_SCALE they work on natural logs of the bounds and exponentiate back, so moves are
 * multiplicative. Both linear types share plain additive arithmetic. getTransform hands out a
 * Transform that maps between values and pixels for a given pixel extent.
 */
package org.brametro.janis.view.plot;

import java.io.Serializable;

import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;

/** The scale defined by a range of values and a ScaleType. It can transform values to pixels. */

public abstract class Scale implements Serializable{
    public static final long serialVersionUID = 5350643909130537284L;

    protected ValueRange range;

    public Scale(ValueRange newRange){
	// Empty ranges are rejected here, so every constructed Scale holds a non-empty range.
	if (newRange.isEmpty()) throw new IllegalArgumentException("Range is empty");
	range=newRange;
    }

    public ValueRange getRange(){
	return range;
    }

    public abstract ScaleType getType();

    public boolean equals(Object o){
	if (!(o instanceof Scale)) return false;
	Scale other=(Scale)o;
	// Equality depends only on the reported ScaleType and the range. hashCode combines the same
	// two, keeping it consistent with equals.
	return (getType()==other.getType() && range.equals(other.range));
    }

    public int hashCode(){
	return getType().hashCode()+range.hashCode();
    }

    public static Scale createScale(ScaleType st, ValueRange range){
	// Any ScaleType without a branch here raises a RuntimeException rather than returning null.
	if (st.equals(ScaleType.LIN_SCALE)) return new LinScale(range);
	else if (st.equals(ScaleType.LOG_SCALE)) return new LogScale(range);
	else if (st.equals(ScaleType.LIN_INT_SCALE)) return new LinIntScale(range);
	else throw new RuntimeException("Scale.createScale : unknown scale type");
    }

    /** Returns a transform for the current range in pixelstart=0, pixelstop=maxPixel */
    public abstract Transform getTransform(int maxPixel, Unit unit);

    /** Returns a user-readable, human-readable description */
    public abstract String toString();


    /** Center a range on a value with a given ScaleType */
    public static ValueRange center(ScaleType scaleType, ValueRange range, Value value){
	// The target value and both bounds are expressed in the unit of the range minimum before any
	// arithmetic.
	Unit unit=range.getMin().getUnit();
	// Log case keeps the log-width and centres it on the value. Example: range 1..100 centred on
	// 1000 has log-width ln 100, so it becomes 100..10000.
	if (scaleType.equals(ScaleType.LOG_SCALE)){
	    double min=Math.log(range.getMin().doubleValue(unit));
	    double max=Math.log(range.getMax().doubleValue(unit));
	    double length=max-min;
	    double val=Math.log(value.doubleValue(unit));
	    min=val-length/2;
	    max=val+length/2;
	    return new ValueRange(new DoubleValue(Math.exp(min), unit),
				  new DoubleValue(Math.exp(max), unit));
	}else if (scaleType.equals(ScaleType.LIN_SCALE) ||
		  scaleType.equals(ScaleType.LIN_INT_SCALE)){
	    // Linear case keeps the width. Example: range 0..10 centred on 3 gives -2..8.
	    double min=range.getMin().doubleValue(unit);
	    double max=range.getMax().doubleValue(unit);
	    double length=max-min;
	    double val=value.doubleValue(unit);
	    return new ValueRange(new DoubleValue(val-length/2, unit), new DoubleValue(val+length/2, unit));
	}else{
	    throw new IllegalArgumentException("Unexpected scaleType : "+scaleType);
	}
    }

    /** Zoom a range with a given ScaleType */
    public static ValueRange zoom(ScaleType scaleType, ValueRange range, Value value, double zoom){
	// value=value to keep fixed
	// zoom>0 -> zoom in, zoom<0 -> zoom out
	Unit unit=range.getMin().getUnit();
	if (scaleType.equals(ScaleType.LOG_SCALE)){
	    double min=Math.log(range.getMin().doubleValue(unit));
	    double max=Math.log(range.getMax().doubleValue(unit));
	    double val=Math.log(value.doubleValue(unit));
	    // Each bound moves toward val by the fraction zoom of its distance, so val keeps its
	    // relative position. Example: range 0..10, val 4, zoom 0.5 gives 2..7, while zoom -1 gives
	    // -4..16 and zoom 1 collapses to 4..4.
	    min=min+(val-min)*zoom;
	    max=max-(max-val)*zoom;
	    return new ValueRange(new DoubleValue(Math.exp(min),unit),
				  new DoubleValue(Math.exp(max),unit));
	}else if (scaleType.equals(ScaleType.LIN_SCALE) ||
		  scaleType.equals(ScaleType.LIN_INT_SCALE)){
	    double min=range.getMin().doubleValue(unit);
	    double max=range.getMax().doubleValue(unit);
	    double val=value.doubleValue(unit);
	    min=min+(val-min)*zoom;
	    max=max-(max-val)*zoom;
	    return new ValueRange(new DoubleValue(min,unit), new DoubleValue(max,unit));
	}else{
	    throw new IllegalArgumentException("Unexpected scaleType : "+scaleType);
	}
    }

    /** Extend a range with a given ScaleType */
    public static ValueRange extendMax(ScaleType scaleType, ValueRange range, double proportion){
	// proportion>0 -> extend the range, proportion<0 -> shrink the range
	Unit unit=range.getMin().getUnit();
	if (scaleType.equals(ScaleType.LOG_SCALE)){
	    double min=Math.log(range.getMin().doubleValue(unit));
	    double max=Math.log(range.getMax().doubleValue(unit));
	    double length=max-min;
	    // Only the maximum moves, by proportion times the log-width. Example: range 1..100 with
	    // proportion 0.5 becomes 1..1000.
	    max+=length*proportion;
	    return new ValueRange(new DoubleValue(Math.exp(min),unit),
				  new DoubleValue(Math.exp(max),unit));
	}else if (scaleType.equals(ScaleType.LIN_SCALE) ||
		  scaleType.equals(ScaleType.LIN_INT_SCALE)){
	    double min=range.getMin().doubleValue(unit);
	    double max=range.getMax().doubleValue(unit);
	    double length=max-min;
	    // Example: range 0..10 with proportion 0.2 becomes 0..12, and -0.2 gives 0..8.
	    max+=length*proportion;
	    return new ValueRange(new DoubleValue(min, unit), new DoubleValue(max, unit));
	}else{
	    throw new IllegalArgumentException("Unexpected scaleType : "+scaleType);
	}
    }

    /** Extend a range with a given ScaleType */
    public static ValueRange extendMin(ScaleType scaleType, ValueRange range, double proportion){
	// proportion>0 -> extend the range, proportion<0 -> shrink the range
	Unit unit=range.getMin().getUnit();
	if (scaleType.equals(ScaleType.LOG_SCALE)){
	    double min=Math.log(range.getMin().doubleValue(unit));
	    double max=Math.log(range.getMax().doubleValue(unit));
	    double length=max-min;
	    // Only the minimum moves, downward for positive proportion. Example: range 1..100 with 0.5
	    // becomes 0.1..100.
	    min-=length*proportion;
	    return new ValueRange(new DoubleValue(Math.exp(min),unit),
				  new DoubleValue(Math.exp(max),unit));
	}else if (scaleType.equals(ScaleType.LIN_SCALE) ||
		  scaleType.equals(ScaleType.LIN_INT_SCALE)){
	    double min=range.getMin().doubleValue(unit);
	    double max=range.getMax().doubleValue(unit);
	    double length=max-min;
	    // Example: range 0..10 with proportion 0.2 becomes -2..10.
	    min-=length*proportion;
	    return new ValueRange(new DoubleValue(min, unit), new DoubleValue(max, unit));
	}else{
	    throw new IllegalArgumentException("Unexpected scaleType : "+scaleType);
	}
    }

    /** Scroll a range with a given ScaleType */
    public static ValueRange scroll(ScaleType scaleType, ValueRange range, double proportion){
	// proportion>0 -> scroll forward, proportion<0 -> scroll backwards
	Unit unit=range.getMin().getUnit();
	if (scaleType.equals(ScaleType.LOG_SCALE)){
	    double min=Math.log(range.getMin().doubleValue(unit));
	    double max=Math.log(range.getMax().doubleValue(unit));
	    double length=max-min;
	    // Both bounds shift by the same amount, so the width (log-width here) is unchanged.
	    // Example: range 1..100 scrolled by 0.5 becomes 10..1000.
	    min+=length*proportion;
	    max+=length*proportion;
	    return new ValueRange(new DoubleValue(Math.exp(min),unit),
				  new DoubleValue(Math.exp(max),unit));
	}else if (scaleType.equals(ScaleType.LIN_SCALE) ||
		  scaleType.equals(ScaleType.LIN_INT_SCALE)){
	    double min=range.getMin().doubleValue(unit);
	    double max=range.getMax().doubleValue(unit);
	    double length=max-min;
	    min+=length*proportion;
	    // Example: range 0..10 scrolled by 0.5 becomes 5..15, and by -1 becomes -10..0.
	    max+=length*proportion;
	    return new ValueRange(new DoubleValue(min, unit), new DoubleValue(max, unit));
	}else{
	    throw new IllegalArgumentException("Unexpected scaleType : "+scaleType);
	}
    }

    /**
     * Is the mapping object returned by getTransform. It converts single values, arrays, or raw
     * doubles in a given unit to float pixels, and converts an integer pixel back to a Value or a
     * ValueRange.
     */
    public static interface Transform extends Serializable{
	public static final long serialVersionUID = 5350643909130537284L;
	public float valueToPixel(Value value);

	public float[] valuesToPixels(Value[] values);

	public Value pixelToValue(int pixel);

	public float doubleToPixel(double d, Unit unit);

	public float[] doublesToPixels(double[] doubles, Unit unit);

	public ValueRange pixelToRange(int pixel);
    }
}
