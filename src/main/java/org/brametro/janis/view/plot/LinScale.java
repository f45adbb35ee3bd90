/*
 * Linear scale that maps values of its range to pixel positions 0..nbPixels-1 through an affine
 * LinTransform, and maps pixels back to values. getTransform creates a transform that fixes its
 * coefficients once, from the enclosing scale's range expressed in one working unit.
 */
package org.brametro.janis.view.plot;

import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;

/** Une échelle linéraire. */
public class	LinScale	extends	Scale {
    public static final long serialVersionUID = 5350643909130537284L;
	
	/**
	 * Inner non-static class that reads the enclosing scale's range; a is the value width of one
	 * pixel and b the value at pixel 0.
	 */
	public class	LinTransform	implements Scale.Transform {
	    public static final long serialVersionUID = 5350643909130537284L;
		private final Unit	internalUnit;
		private final int	nbPixels;
		private final double	a;
		private final double	b;
		
		public	LinTransform(int nbPixels, Unit preferredUnit) {
			// A null preferredUnit falls back to the unit of the range minimum.
			internalUnit	=	(preferredUnit!=null) ?
						preferredUnit : range.getMin().getUnit();
			this.nbPixels	=	nbPixels;
			double max	=	range.getMax().doubleValue(internalUnit);
			double min	=	range.getMin().doubleValue(internalUnit);
			// Needs nbPixels of at least 2 for the divisor to be non-zero. For example, range
			// 1..100 on 100 pixels gives a = 1 and b = 1, so value 50 maps to pixel 49.
			this.a		=	(max-min)/(nbPixels-1);
			this.b		=	min;
		}
		
		public float	valueToPixel(Value	value) {
			double	val	=	value.doubleValue(internalUnit);
			return	(float)((val-b)/a);
		}
		
		public float[] valuesToPixels(Value[] values) {
			float[] result	=	new float[values.length];
			for(int i=0; i<values.length; i++) result[i]	=	valueToPixel(values[i]);
			return	result;
		}
		
		public float doubleToPixel(double value, Unit unit) {
			double	localA, localB;
			// For another unit, the coefficients are recomputed on each call from the range in
			// that unit, so raw doubles need no conversion.
			if(unit.equals(internalUnit)) {
				localA	=	a;
				localB	=	b;
			}
			else {
				double max	=	range.getMax().doubleValue(unit);
				double min	=	range.getMin().doubleValue(unit);
				localA		=	(max-min)/(nbPixels-1);
				localB		=	min;
			}
			return	(float)((value-localB)/localA);
		}
		
		public float[] doublesToPixels(double[] values, Unit unit) {
			double	localA, localB;
			if(unit.equals(internalUnit)) {
				localA	=	a;
				localB	=	b;
			}
			else {
				double max	=	range.getMax().doubleValue(unit);
				double min	=	range.getMin().doubleValue(unit);
				localA		=	(max-min)/(nbPixels-1);
				localB		=	min;
			}
			float[] result	=	new float[values.length];
			for(int i=0; i<values.length; i++) result[i]	=	(float)((values[i]-localB)/localA);
			return	result;
		}

		public Value	pixelToValue(int pixel) {
			return	new DoubleValue(pixel*a+b, internalUnit);
		}
		
		public ValueRange	pixelToRange(int pixel) {
			Value left;
			Value right;
			
			// Pixel p covers [p*a+b, (p+1)*a+b]. The first and last pixels use the exact range
			// bounds, which keeps the last interval from running a past max.
			if(pixel==0) left=range.getMin();
			else left	=	new DoubleValue(pixel*a+b, internalUnit);
			if(pixel==nbPixels-1) right=range.getMax();
			else right	=	new DoubleValue((pixel+1)*a+b, internalUnit);
			return	new ValueRange(left, right);
		}
	}
	
	public LinScale(ValueRange newRange) {
		super(newRange);
	}
	
	public ScaleType getType() {
		return ScaleType.LIN_SCALE;
	}
	
	/** Retourne une projection (objet Transform) permettant d'obtenir la représentation en pixel d'une valeur graduée sur 0 .. nbPixels-1. */
	public Transform getTransform(int nbPixels, Unit preferredUnit) {
		return	new LinTransform(nbPixels, preferredUnit);
	}
	
	public String toString() {
		return	"LinScale["+range+"]";
	}
}
