/*
 * Holds the constant and temperature of a Maxwell spectrum, checked on construction and immutable
 * afterwards, and builds a MaxwellSpectrum over a given definition range from them.
 * GeneralSpectrum uses it with constant 1.0 for its first range.
 */
package org.brametro.janis.format.endf.data.weighting;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.datapane.DataPaneElement;
import org.brametro.janis.data.datapane.DataPaneText;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.ValueFormat;
import org.brametro.tools.Java18Helper;

/**
 * The parameters for a Maxwell Spectrum.
 */
public class MaxwellSpectrumParameters extends SpectrumParameters<MaxwellSpectrum>
{

	public static final long serialVersionUID = 5350643909130537284L;
	
	//**************************************************************************************
	
	private final double c;
	private final double theta;
	
	//**************************************************************************************

	public MaxwellSpectrumParameters(double c,double theta) throws BadSpectrumException
	{
		// Only strictly positive constants are accepted, so the 1.0 used by GeneralSpectrum
		// passes. Theta only has to be nonzero, so a negative theta is accepted.
		if(c<=0)
			throw new BadSpectrumException("The constant must be strictly positive.",5); 
		if(theta==0.0)
			throw new BadSpectrumException("\u03B8 must be not zero.",7);
		this.c=c;
		this.theta=theta;
	}

	@Override
	public SpectrumType getType()
	{
		return SpectrumType.MAXWELL;
	}

	public boolean equals(Object o)
	{
		if(!(o instanceof MaxwellSpectrumParameters))
			return false;
		MaxwellSpectrumParameters other=(MaxwellSpectrumParameters)o;
		return Double.compare(this.c,other.c)==0 && Double.compare(this.theta,other.theta)==0;
	}

	public int hashCode()
	{
		return Java18Helper.Double_hashCode(c)+67*Java18Helper.Double_hashCode(theta);
	}

	
	public double getC()
	{
		return c;
	}
		
	public double getTheta()
	{
		return theta;
	}

	@Override
	public String getTypeLabel()
	{
		return "Maxwell";
	}
	
	@Override
	public String buildName()
	{
		// The name shows the raw double, e.g. theta 0.0253 gives "Maxwell spectrum (θ=0.0253)",
		// while the data pane formats theta in a best unit.
		return "Maxwell spectrum (\u03B8="+Double.toString(theta)+")";
	}

	@Override
	public MaxwellSpectrum buildSpectrumFunction(DoubleRange definitionRange)
	{
		return new MaxwellSpectrum(definitionRange,this);
	}

	@Override
	public List<DataPaneElement> getDataPaneElements()
	{
		List<DataPaneElement> result=new ArrayList<DataPaneElement>(super.getDataPaneElements());
		StringBuilder sb=new StringBuilder();
		// Only theta is shown; the constant is left out of the text.
		sb.append("\u03B8=").append(ValueFormat.formatBestUnitStripTrailingZeroes(new DoubleValue(theta,NuclearUnit.ELECTRONVOLT)));
		result.add(new DataPaneText("Parameters",sb.toString()));
		return result;
	}

}
