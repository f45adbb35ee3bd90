/*
 * Logarithmic scale whose LogTransform gives equal pixel distances to equal value ratios, mapping
 * the range onto pixels 0..nbPixels-1 and back through exp. The constructor refuses a range whose
 * minimum is not positive, because the logarithm of that minimum anchors the mapping.
 */
package org.brametro.janis.view.plot;

import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;

/** Une échelle logarithmique. */
public class	LogScale	extends	Scale {
    public static final long serialVersionUID = 5350643909130537284L;
	
    /**
     * Inner class bound to the enclosing scale's range; a is the natural-log width of one pixel
     * and b the log of the minimum.
     */
    public class	LogTransform	implements Scale.Transform {
	    public static final long serialVersionUID = 5350643909130537284L;
		private final Unit	internalUnit;
		private final int	nbPixels;
		private final double	a;
		private final double	b;
		
		public	LogTransform(int nbPixels, Unit preferredUnit) {
			internalUnit	=	(preferredUnit!=null) ?
						preferredUnit : range.getMin().getUnit();
			this.nbPixels	=	nbPixels;
			double max	=	range.getMax().doubleValue(internalUnit);
			double min	=	range.getMin().doubleValue(internalUnit);
			// For example, range 1..100 over 101 pixels gives a = ln(100)/100 and b = 0, so value
			// 10 lands on pixel 50.
			a		=	Math.log(max/min)/(nbPixels-1);
			b		=	Math.log(min);
		}
		
		public float	valueToPixel(Value value) {
			double	val	=	value.doubleValue(internalUnit);
			double log=Math.log(val);
			// Zero gives a log of -infinity and returns pixel 0, +infinity returns nbPixels (one
			// past the last pixel), and negative values give NaN and also map to pixel 0.
			if(Double.isInfinite(log)) {
				if(log<0) return 0;
				else return nbPixels;
			} else if(Double.isNaN(log)) return 0;
			return	(float)((log-b)/a);
		}
		
		public float[] valuesToPixels(Value[] values) {
			float[] result	=	new float[values.length];
			for(int i=0; i<values.length; i++) result[i]	=	valueToPixel(values[i]);
			return	result;
		}
		
		public float doubleToPixel(double value, Unit unit) {
			double	localA, localB;
			// For another unit, the coefficients are recomputed from the range in that unit; the
			// same infinite and NaN handling follows.
			if(unit.equals(internalUnit)) {
				localA	=	a;
				localB	=	b;
			}
			else {
				double max	=	range.getMax().doubleValue(unit);
				double min	=	range.getMin().doubleValue(unit);
				localA		=	Math.log(max/min)/(nbPixels-1);
				localB		=	Math.log(min);
			}
			double log=Math.log(value);
			if(Double.isInfinite(log)) {
				if(log<0) return 0;
				else return nbPixels;
			} else if(Double.isNaN(log)) return 0;
			else return	(float)((log-localB)/localA);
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
				localA		=	Math.log(max/min)/(nbPixels-1);
				localB		=	Math.log(min);
			}
			float[] result	=	new float[values.length];
			// Each element gets the same clamping as in valueToPixel.
			for(int i=0; i<values.length; i++) {
				double log=Math.log(values[i]);
				if(Double.isInfinite(log)) {
					if(log<0) result[i]=0;
					else result[i]=nbPixels;
				} else if(Double.isNaN(log)) result[i]=0;
				else result[i]=(float)((log-localB)/localA);
			}
			return	result;
		}

		public Value	pixelToValue(int pixel) {
			return	new DoubleValue(Math.exp(pixel*a+b), internalUnit);
		}

		/**
		 * Interval bounds are the exponentials of the pixel edges; the first and last pixels
		 * return the exact range bounds instead.
		 */
		public ValueRange	pixelToRange(int pixel) {
			Value left;
			Value right;
			
			if(pixel==0) left=range.getMin();
			else left	=	new DoubleValue(Math.exp(pixel*a+b), internalUnit);
			if(pixel==nbPixels-1) right=range.getMax();
			else right	=	new DoubleValue(Math.exp((pixel+1)*a+b), internalUnit);
			return	new ValueRange(left, right);
		}
	}
	
	public LogScale(ValueRange range) {
		super(range);
		// Checked after super(range); a non-positive minimum would make Math.log(min) infinite or
		// NaN in every transform.
		if(range.getMin().getSign()<=0) throw	new IllegalArgumentException("Bad range : "+range);
	}
	
	public ScaleType getType() {
		return ScaleType.LOG_SCALE;
	}

	/** Retourne une projection (objet Transform) permettant d'obtenir la représentation en pixel d'une valeur graduée sur 0 .. nbPixels-1. */
	public Transform getTransform(int nbPixels, Unit preferredUnit) {
		return	new LogTransform(nbPixels, preferredUnit);
	}
	
	public String toString() {
		return	"LogScale["+range+"]";
	}	
}
