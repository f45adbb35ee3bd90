package org.brametro.janis.view.table;

import org.brametro.math.DoubleRange;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;

/** A Sampler with linear steps guaranteedly including 0 if range includes 0 */

public class LinSampler implements Sampler{
    public static final long serialVersionUID = 5350643909130537284L;

    private final Value step;

    /** Creates new LinSampler */
    public LinSampler(Value step){
	if (step.getSign()<=0) throw new IllegalArgumentException("step must be positive");
	this.step=step;
    }

    /** Creates a new LinSampler equal to other LinSampler */
    public LinSampler(LinSampler other){
	this(other.step);
    }

    public Sampler.Type getType(){
	return Sampler.Type.LIN;
    }

    public boolean allowNegatives(){
	return true;
    }

    public Sampler newInstance(){
	return new LinSampler(this);
    }

    /** Returns an estimate of the number of samples in range of coordinate interval
     * @param range Interval of values with coordinates on a scale
     * @return Estimate of the number of samples in range of coordinate interval
     */
    public int estimateNumberOfSamples(ValueRange range) throws TooManySamplesException{
	if (range.isEmpty()) throw new IllegalArgumentException("range is empty");
	Unit unit=step.getUnit();
	double minValue=range.getMin().doubleValue(unit);
	double maxValue=range.getMax().doubleValue(unit);
	double stepValue=step.doubleValue(unit);
	// Sample indices are the multiples of step inside the range; a value of Integer.MIN_VALUE or
	// MAX_VALUE means the double-to-int cast saturated, so the count would be wrong.
	int iMin=(int)Math.ceil(minValue/stepValue);
	if (iMin==Integer.MIN_VALUE || iMin==Integer.MAX_VALUE)
	    throw new TooManySamplesException(LIMIT);
	int iMax=(int)Math.floor(maxValue/stepValue);
	if (iMax==Integer.MIN_VALUE || iMax==Integer.MAX_VALUE)
	    throw new TooManySamplesException(LIMIT);
	int nbSamples=iMax-iMin+1;
	// A negative count only comes from int overflow in iMax-iMin+1.
	if (nbSamples<0) throw new IllegalArgumentException("overflow");
	// The exact ends are added when they are not multiples of step; e.g. range 0.5..2.5 with step
	// 1 gives the samples 0.5, 1, 2, 2.5, so four. The min<max test keeps a single-point range
	// from counting twice.
	if (minValue<stepValue*iMin) nbSamples++;
	if (stepValue*iMax<maxValue && minValue<maxValue) nbSamples++;
	if (nbSamples>LIMIT)
	    throw new TooManySamplesException(LIMIT,nbSamples);
	return nbSamples;
    }

    /** Returns samples in range of coordinate interval
     * @param range Interval of values with coordinates on a scale
     * @param unit The unit for the return values
     * @return vector with same number of elements as estimateNumberOfSamples.
     */
    public double[] getSamples(DoubleRange range, Unit unit) throws TooManySamplesException{
	if (range.isEmpty()) throw new IllegalArgumentException("range is empty");
	double minValue=range.getMin();
	double maxValue=range.getMax();
	double stepValue=step.doubleValue(unit);
	int iMin=(int)Math.ceil(minValue/stepValue);
	if (iMin==Integer.MIN_VALUE || iMin==Integer.MAX_VALUE)
	    throw new TooManySamplesException(LIMIT);
	int iMax=(int)Math.floor(maxValue/stepValue);
	if (iMax==Integer.MIN_VALUE || iMax==Integer.MAX_VALUE)
	    throw new TooManySamplesException(LIMIT);
	int nbSamples=iMax-iMin+1;
	if (nbSamples<0) throw new IllegalArgumentException("overflow");
	if (nbSamples>LIMIT)
	    throw new TooManySamplesException(LIMIT,nbSamples);
	// These tests must match estimateNumberOfSamples so that both give the same count; the limit
	// here is checked before the two ends are added.
	boolean addMin=(minValue<stepValue*iMin);
	boolean addMax=(stepValue*iMax<maxValue && minValue<maxValue);

	double[] result=new double[nbSamples+(addMin?1:0)+(addMax?1:0)];
	int iResult=0;
	if (addMin) result[iResult++]=minValue;
	for (int i=iMin; i<=iMax; i++) result[iResult++]=i*stepValue;
	if (addMax) result[iResult++]=maxValue;
	return result;
    }

    public Value getStep(){
	return step;
    }

    public String toString(){
	return "Lin[step="+step+"]";
    }
}
