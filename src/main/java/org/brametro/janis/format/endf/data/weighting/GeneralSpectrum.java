package org.brametro.janis.format.endf.data.weighting;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;

import org.brametro.janis.data.Function;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.janis.data.calculus.LinearCombinationFunction;
import org.brametro.math.DoubleRange;

/**
 * A general spectrum is made up of a Maxwell spectrum, a slowing spectrum, a fission spectrum
 * and a fusion spectrum, each used on its own energy range:
 * <pre>
 * [0, E(max,th)]              Maxwell spectrum
 * [E(max,th), E(max,epi)]     Slowing spectrum
 * [E(max,epi), Infinity)      Fission plus fusion spectrum
 * </pre>
 * The constants of the components are chained so that neighbouring components take the same
 * value at their common boundary.
*/

public class GeneralSpectrum extends SpectrumFunction
{
	
	public static final long serialVersionUID = 5350643909130537284L;
	
	//**************************************************************************************
	
	private double eMaxTh; // The value of energy where Maxwell spectrum switches to slowing spectrum
	private double eMaxEpi; // The value of energy where slowing spectrum switches to fission spectrum
	private double eMaxFis; // The boundary between range 3 and range 4
	private double eFus; // A parameter in the Fusion spectrum
	private double thetaTh; // Parameter for Maxwell spectrum function
	private double thetaFis; // parameter for fission spectrum function
	private double thetaFus; // parameter for fusion spectrum function

	//**************************************************************************************
	
	// The four spectrum functions are used as a basis for define the general spectrum between
	// them. Four contiguous one dimensional domains represent the ranges:
	// range 1 0<-->eMaxTh:   Maxwell spectrum
	// range 2 eMaxTh<-->eMaxEpi:  Slowing spectrum
	// range 3 eMaxEpi<-->eMaxFis:  Fission plus Fusion spectrum
	// range 4 eMaxFis<-->Infinity: Fission plus Fusion spectrum

	protected transient MaxwellSpectrum maxwell;
	protected transient SlowingSpectrum slowing;
	protected transient FissionSpectrum fission;
	private transient FusionSpectrum fusion;
	
	protected transient DoubleRange r1;
	protected transient DoubleRange r2;
	protected transient DoubleRange r3;
	protected transient DoubleRange r4;

	protected static final short NONE=0x00;
	protected static final short LEFT=0x01;
	protected static final short RIGHT=0x02;
	protected static final short BOTH=LEFT|RIGHT;
	

	/**
	 * Only the seven scalar parameters are serialized; the component spectra and ranges are
	 * transient and are rebuilt here, so the constants are re-chained from scratch rather than
	 * restored.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		try
		{
			initializeTransientFields();
		}
		catch(BadSpectrumException ex)
		{
			// A parameter set that fails validation on rebuild surfaces as a deserialization
			// failure instead of leaving half-built transient fields.
			throw new InvalidObjectException(ex.getMessage());
		}
	}

	public GeneralSpectrum(DoubleRange definitionRange,GeneralSpectrumParameters parameters)
	{
		super(definitionRange);
		this.eMaxTh=parameters.getEMaxTh();
		this.eMaxEpi=parameters.getEMaxEpi();
		this.eMaxFis=parameters.getEMaxFis();
		this.eFus=parameters.getEFus();
		this.thetaTh=parameters.getThetaTh();
		this.thetaFis=parameters.getThetaFis();
		this.thetaFus=parameters.getThetaFus();
		try
		{
			// Parameters are validated on construction, so a failure here means the parameter
			// object itself is inconsistent; it is rethrown unchecked.
			initializeTransientFields();
		}
		catch(BadSpectrumException ex)
		{
			throw new IllegalStateException(ex.getMessage());
		}
	}

	/**
	 * Builds the four ranges and the four components with constant 1.0, then chains the constants
	 * left to right starting from the Maxwell constant of 1.0.
	 */
	private void initializeTransientFields() throws BadSpectrumException
	{
		// Compute boundarys
		// Range 1 is from zero to Emax-th for the Maxwell spectrum
		// Range 2 is from Emax-th to Emax-epi for the slowing spectrum
		// Range 3 is from Emax-epi to Emax-fis for the fission and fusion components
		// Range 4 is from Emax-fis to infinity for the fission and fusion components
		r1=new DoubleRange(0,eMaxTh);
		r2=new DoubleRange(eMaxTh,eMaxEpi);
		r3=new DoubleRange(eMaxEpi,eMaxFis);
		r4=new DoubleRange(eMaxFis,Double.POSITIVE_INFINITY);
		// build the spectrum components with constants for each of 1.0
		maxwell=new MaxwellSpectrumParameters(1.0,thetaTh).buildSpectrumFunction(r1);
		slowing=new SlowingSpectrumParameters(1.0).buildSpectrumFunction(r2);
		// Fission and fusion both cover ranges 3 and 4, since their sum is used from E(max,epi) to
		// infinity.
		fission=new FissionSpectrumParameters(1.0,thetaFis).buildSpectrumFunction(r3.union(r4));
		fusion=new FusionSpectrumParameters(1.0,thetaFus,eFus).buildSpectrumFunction(r3.union(r4));
		// build the link conditions,which should set them all correctly
		updateC1(RIGHT,1.0);
	}
	
	public double getEFus()
	{
		return eFus;
	}

	public double getEMaxEpi()
	{
		return eMaxEpi;
	}

	public double getEMaxFis()
	{
		return eMaxFis;
	}

	public double getEMaxTh()
	{
		return eMaxTh;
	}

	public double getThetaFis()
	{
		// The theta getters read the component, which the setters keep in step with the field.
		return fission.getTheta();
	}

	public double getThetaFus()
	{
		return fusion.getTheta();
	}

	public double getThetaTh()
	{
		return maxwell.getTheta();
	}

	/**
	 * Only exactly LEFT or RIGHT re-chain the constants; BOTH or NONE change eFus without touching
	 * any constant.
	 */
	public void setEFus(int direction,double newEFus)
	{
		eFus=newEFus;
		fusion.setEFus(eFus);
		if(direction==RIGHT)
			updateC3(RIGHT,fission.getC());
		if(direction==LEFT)
			updateC4(LEFT,fusion.getC());
	}

	/**
	 * The constants are re-chained before r2 and r3 are rebuilt; the chaining reads eMaxEpi
	 * directly, so only the field must already hold the new value.
	 */
	public void setEMaxEpi(int direction,double newMaxEpi)
	{
		eMaxEpi=newMaxEpi;
		if((direction&LEFT)!=0)
			updateC3(LEFT,fission.getC());
		if((direction&RIGHT)!=0)
			updateC2(RIGHT,slowing.getC());
		r2=new DoubleRange(eMaxTh,eMaxEpi);
		r3=new DoubleRange(eMaxEpi,eMaxFis);
	}

	public void setEMaxFis(int direction,double newMaxFis)
	{
		eMaxFis=newMaxFis;
		if((direction&LEFT)!=0)
			updateC4(LEFT,fusion.getC());
		if((direction&RIGHT)!=0)
			updateC3(RIGHT,fission.getC());
		r3=new DoubleRange(eMaxEpi,eMaxFis);
		r4=new DoubleRange(eMaxFis,Double.POSITIVE_INFINITY);
	}

	public void setEMaxTh(int direction,double newMaxTh)
	{
		eMaxTh=newMaxTh;
		if((direction&LEFT)!=0)
			updateC2(LEFT,slowing.getC());
		if((direction&RIGHT)!=0)
			updateC1(RIGHT,maxwell.getC());
		r1=new DoubleRange(0,eMaxTh);
		r2=new DoubleRange(eMaxTh,eMaxEpi);
	}

	/**
	 * BOTH re-chains from the fission constant in both directions; LEFT and RIGHT start from the
	 * neighbouring component instead.
	 */
	public void setThetaFis(int direction,double newThetaFis)
	{
		thetaFis=newThetaFis;
		fission.setTheta(newThetaFis);
		if(direction==LEFT)
			updateC4(LEFT,fusion.getC());
		if(direction==RIGHT)
			updateC2(RIGHT,slowing.getC());
		if(direction==BOTH)
			updateC3(BOTH,fission.getC());
	}

	public void setThetaFus(int direction,double newThetaFus)
	{
		thetaFus=newThetaFus;
		fusion.setTheta(newThetaFus);
		if(direction==LEFT)
			updateC4(LEFT,fusion.getC());
		if(direction==RIGHT)
			updateC3(RIGHT,fission.getC());
	}

	public void setThetaTh(int direction,double newThetaTh)
	{
		thetaTh=newThetaTh;
		maxwell.setTheta(newThetaTh);
		if(direction==LEFT)
			updateC2(LEFT,slowing.getC());
		if(direction==RIGHT)
			updateC1(RIGHT,maxwell.getC());
	}

	/**
	 * Sets the Maxwell constant and, for RIGHT, propagates continuity rightwards: slowing is reset
	 * to 1.0 so that the ratio at eMaxTh becomes its constant. Example: Maxwell 4.0 and slowing
	 * 2.0 at eMaxTh give a slowing constant of 2.0.
	 */
	public void updateC1(int direction,double newValue)
	{
		// set maxwell constant
		maxwell.setC(newValue);
		// Set slowing constant
		if((direction&RIGHT)!=0)
		{
			slowing.setC(1.0);
			// The ratio assumes each component is linear in its constant; a zero slowing value at
			// the boundary gives an infinite or NaN constant.
			updateC2(RIGHT,maxwell.getY(eMaxTh)/slowing.getY(eMaxTh));
		}
	}

	/**
	 * LEFT and RIGHT recurse in opposite directions only, so the recursion ends at the outer
	 * components and never loops back.
	 */
	public void updateC2(int direction,double newValue)
	{
		// set slowing constant
		slowing.setC(newValue);
		// set Maxwell 
		if((direction&LEFT)!=0)
		{
			maxwell.setC(1.0);
			updateC1(LEFT,slowing.getY(eMaxTh)/maxwell.getY(eMaxTh));
		}
		// set fission
		if((direction&RIGHT)!=0)
		{
			fission.setC(1.0);
			updateC3(RIGHT,slowing.getY(eMaxEpi)/fission.getY(eMaxEpi));
		}
	}

	/**
	 * For BOTH, the slowing and Maxwell constants are fixed first, then fusion, each from the same
	 * fission constant.
	 */
	public void updateC3(int direction,double newValue)
	{
		// set fission constant
		fission.setC(newValue);
		// set slowing 
		if((direction&LEFT)!=0)
		{
			slowing.setC(1.0);
			updateC2(LEFT,fission.getY(eMaxEpi)/slowing.getY(eMaxEpi));
		}
		// Set fusion constant
		if((direction&RIGHT)!=0)
		{
			fusion.setC(1.0);
			updateC4(RIGHT,fission.getY(eMaxFis)/fusion.getY(eMaxFis));
		}
	}

	/**
	 * Fusion is the rightmost component, so only LEFT propagates.
	 */
	public void updateC4(int direction,double newValue)
	{
		// set fusion constant
		fusion.setC(newValue);
		// set fission
		if((direction&LEFT)!=0)
		{
			fission.setC(1.0);
			updateC3(LEFT,fusion.getY(eMaxFis)/fission.getY(eMaxFis));
		}
	}

	/**
	 * Ranges share their end points; a boundary value goes to the lower range, which is the same
	 * value anyway once constants are chained.
	 */
	@Override
	public double getY(double xValue)
	{
		if(!isDefined(xValue))
			return Double.NaN;
		if(r1.isInRange(xValue))
			// range1
			return maxwell.getY(xValue);
		if(r2.isInRange(xValue))
			// range2
			return slowing.getY(xValue);
		if(r3.isInRange(xValue)||r4.isInRange(xValue))
			// range3 and range4
			return fission.getY(xValue)+fusion.getY(xValue);
		// all other cases
		return Double.NaN;
	}

	@Override
	public double[] getYs(double[] xValues)
	{
		double[] result=new double[xValues.length];
		for(int i=0;i<result.length;i++)
		{
			// Values outside the definition range are NaN without calling getY; getY would also
			// return NaN for them.
			if(definitionRange.isInRange(xValues[i]))
				result[i]=getY(xValues[i]);
			else
				result[i]=Double.NaN;
		}
		return result;
	}

	@Override
	public DoubleRange getYRange(DoubleRange xRange,boolean onlyPositiveValues)
	{
		// Only used to return early; the per-range intersections below use xRange itself, not r.
		DoubleRange r=definitionRange.intersection(xRange);
		if(r.isEmpty())
			return DoubleRange.EMPTY;
		DoubleRange.Builder builder=new DoubleRange.Builder();
		// add range 1 section of the range
		DoubleRange ir=xRange.intersection(r1);
		if(!ir.isEmpty())
		{
			DoubleRange dr=maxwell.getYRange(ir, onlyPositiveValues);
			builder.addInRange(dr);
		}
		// add range 2 section of the range
		ir=xRange.intersection(r2);
		if(!ir.isEmpty())
		{
			DoubleRange dr=slowing.getYRange(ir, onlyPositiveValues);
			builder.addInRange(dr);
		}
		// Ranges 3 and 4 use the sum of fission and fusion, so the y range is taken from the
		// combined function rather than from each term separately.
		LinearCombinationFunction fissionPlusFusion
			=new LinearCombinationFunction(0.0,new Function[]{fission,fusion},new double[]{1.0,1.0});
		// add range 3 section of the range
		ir=xRange.intersection(r3);
		if(!ir.isEmpty())
		{
			VariableValuesFunctionQuery q=new VariableValuesFunctionQuery(fission.getVariables());
			q.setRequestedVariable(fission.getVariables()[0]);
			DoubleRange dr=fissionPlusFusion.getYRange(q, ir);
			builder.addInRange(dr);
		}
		// add range 4 section of the range
		ir=xRange.intersection(r4);
		if(!ir.isEmpty())
		{
			VariableValuesFunctionQuery q=new VariableValuesFunctionQuery(fission.getVariables());
			q.setRequestedVariable(fission.getVariables()[0]);
			DoubleRange dr=fissionPlusFusion.getYRange(q, ir);
			builder.addInRange(dr);
		}
		return builder.getResult();
	}

	@Override
	public double getIntegral(DoubleRange integrationRange,double precision)
	{
		// Integrates each range on its own and adds the results; an integration range outside all
		// four ranges gives 0.
		double result=0;
		// add range 1 section of the range
		DoubleRange ir=integrationRange.intersection(r1);
		if(!ir.isEmpty())
			result+=maxwell.getIntegral(ir, precision);
		// add range 2 section of the range
		ir=integrationRange.intersection(r2);
		if(!ir.isEmpty())
			result+=slowing.getIntegral(ir, precision);
		// add range 3 section of the range
		ir=integrationRange.intersection(r3);
		if(!ir.isEmpty())
		{
			result+=fission.getIntegral(ir, precision);
			result+=fusion.getIntegral(ir, precision);
		}
		// add range 4 section of the range
		ir=integrationRange.intersection(r4);
		if(!ir.isEmpty())
		{
			result+=fission.getIntegral(ir, precision);
			result+=fusion.getIntegral(ir, precision);
		}
		return result;
	}

}
