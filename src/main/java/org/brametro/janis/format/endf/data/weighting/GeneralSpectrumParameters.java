/*
 * Holds the seven checked, immutable numbers that define a general spectrum and turns them into a
 * GeneralSpectrum for a given definition range. The constructor rejects bad input with a
 * BadSpectrumException before any field is set, so every instance satisfies 0 < E(max,th) <
 * E(max,epi) < E(max,fis). GeneralSpectrum relies on that ordering when it cuts its four
 * contiguous energy ranges. Equality and hashing compare all seven values, and the data-pane text
 * lists them as electron-volt values for display.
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
 * The parameters of a GeneralSpectrum. The parameters are:
 * <pre>
 * i	Variable name	Variable def
 * 0	E(max,th)		The value of energy where Maxwell spectrum switches to slowing spectrum
 * 1	E(max,epi)		The value of energy where slowing spectrum switches to fission spectrum
 * 2	E(max,fis)		The boundary between the third and fourth ranges of the spectrum
 * 3	E(fus)			Parameter in the Fusion spectrum
 * 4	thetaTh			Parameter for Maxwell spectrum function
 * 5	thetaFis		Parameter for fission spectrum
 * 6	thetaFus		Parameter for fusion spectrum
 * </pre>
 */
public class GeneralSpectrumParameters extends SpectrumParameters<GeneralSpectrum>
{
	
	public static final long serialVersionUID = 5350643909130537284L;
	
	//**************************************************************************************
	
	private final double eMaxTh;
	private final double eMaxEpi;
	private final double eMaxFis;
	private final double eFus;
	private final double thetaTh;
	private final double thetaFis;
	private final double thetaFus;
	
	//**************************************************************************************

	public GeneralSpectrumParameters(double eMaxTh,double eMaxEpi,double eMaxFis,double eFus
	,double thetaTh,double thetaFis,double thetaFus) throws BadSpectrumException
	{
		// Checks run in order and the first failure throws. Its code (here 1 to 4 and 7 to 9)
		// tells which check failed; codes 7 and 8 are also used by PWRSpectrumParameters for the
		// same theta checks.
		if(eMaxTh<=0)
			throw new BadSpectrumException("E(max,th) must be positive.",1); 
		if(eMaxEpi<=eMaxTh)
			throw new BadSpectrumException("E(max,epi) must be greater than E(max,th).",2);
		if(eMaxFis<=eMaxEpi)
			throw new BadSpectrumException("E(max,fis) must be greater than E(max,epi).",3);
		// Zero passes here, and so does positive infinity, which is what PWRSpectrumParameters
		// supplies.
		if(eFus<0)
			throw new BadSpectrumException("E(fus) must be positive.",4);
		// Only zero is rejected for theta(th) and theta(fus), theta(fis) must be positive; infinite
		// theta values pass.
		if(thetaTh==0.0)
			throw new BadSpectrumException("\u03B8(th) must not be zero.",7);
		if(thetaFis<=0.0)
			throw new BadSpectrumException("\u03B8(fis) must be strictly positive.",8);
		if(thetaFus==0.0)
			throw new BadSpectrumException("\u03B8(fus) must not be zero.",9);
		this.eMaxTh=eMaxTh;
		this.eMaxEpi=eMaxEpi;
		this.eMaxFis=eMaxFis;
		this.eFus=eFus;
		this.thetaTh=thetaTh;
		this.thetaFis=thetaFis;
		this.thetaFus=thetaFus;
	}

	@Override
	public SpectrumType getType()
	{
		return SpectrumType.GENERAL;
	}

	public boolean equals(Object o)
	{
		// Values are compared with Double.compare, so two NaN values count as equal while 0.0 and
		// -0.0 do not.
		if(!(o instanceof GeneralSpectrumParameters))
			return false;
		GeneralSpectrumParameters other=(GeneralSpectrumParameters)o;
		return 
			Double.compare(this.eMaxTh,other.eMaxTh)==0
			&&Double.compare(this.eMaxEpi,other.eMaxEpi)==0
			&&Double.compare(this.eMaxFis,other.eMaxFis)==0
			&&Double.compare(this.eFus,other.eFus)==0
			&&Double.compare(this.thetaTh,other.thetaTh)==0
			&&Double.compare(this.thetaFis,other.thetaFis)==0
			&&Double.compare(this.thetaFus,other.thetaFus)==0;
	}

	public int hashCode()
	{
		// Each value's hash gets its own multiplier, so swapping two fields, for example E(max,th)
		// and E(fus), usually changes the sum.
		return Java18Helper.Double_hashCode(eMaxTh)
			+23*Java18Helper.Double_hashCode(eMaxEpi)
			+29*Java18Helper.Double_hashCode(eMaxFis)
			+31*Java18Helper.Double_hashCode(eFus)
			+37*Java18Helper.Double_hashCode(thetaTh)
			+41*Java18Helper.Double_hashCode(thetaFis)
			+43*Java18Helper.Double_hashCode(thetaFus);
	}

	
	public double getEMaxTh()
	{
		return eMaxTh;
	}

	public double getEMaxEpi()
	{
		return eMaxEpi;
	}

	public double getEMaxFis()
	{
		return eMaxFis;
	}

	public double getEFus()
	{
		return eFus;
	}

	public double getThetaTh()
	{
		return thetaTh;
	}

	public double getThetaFis()
	{
		return thetaFis;
	}

	public double getThetaFus()
	{
		return thetaFus;
	}

	@Override
	public String getTypeLabel()
	{
		return "General";
	}
	
	@Override
	public String buildName()
	{
		return "General spectrum";
	}

	@Override
	public GeneralSpectrum buildSpectrumFunction(DoubleRange definitionRange)
	{
		// GeneralSpectrum reads all seven values through the getters and turns any
		// BadSpectrumException from building its components into an IllegalStateException. It
		// builds the Maxwell component with constant 1.0 and thetaTh, which this constructor's
		// theta(th) check already keeps nonzero.
		return new GeneralSpectrum(definitionRange, this);
	}

	@Override
	public List<DataPaneElement> getDataPaneElements()
	{
		List<DataPaneElement> result=new ArrayList<DataPaneElement>(super.getDataPaneElements());
		StringBuilder sb=new StringBuilder();
		// The lines interleave energies and temperatures rather than following field order. All
		// values are formatted as electron-volt values, and the last line gets no trailing
		// newline.
		sb.append("Emax,th=").append(ValueFormat.formatBestUnitStripTrailingZeroes(new DoubleValue(eMaxTh,NuclearUnit.ELECTRONVOLT))).append('\n');
		sb.append("\u03B8th=").append(ValueFormat.formatBestUnitStripTrailingZeroes(new DoubleValue(thetaTh,NuclearUnit.ELECTRONVOLT))).append('\n');
		sb.append("Emax,epi=").append(ValueFormat.formatBestUnitStripTrailingZeroes(new DoubleValue(eMaxEpi,NuclearUnit.ELECTRONVOLT))).append('\n');
		sb.append("\u03B8fis=").append(ValueFormat.formatBestUnitStripTrailingZeroes(new DoubleValue(thetaFis,NuclearUnit.ELECTRONVOLT))).append('\n');
		sb.append("Emax,fis=").append(ValueFormat.formatBestUnitStripTrailingZeroes(new DoubleValue(eMaxFis,NuclearUnit.ELECTRONVOLT))).append('\n');
		sb.append("\u03B8fus=").append(ValueFormat.formatBestUnitStripTrailingZeroes(new DoubleValue(thetaFus,NuclearUnit.ELECTRONVOLT))).append('\n');
		sb.append("Efus=").append(ValueFormat.formatBestUnitStripTrailingZeroes(new DoubleValue(eFus,NuclearUnit.ELECTRONVOLT)));
		result.add(new DataPaneText("Parameters",sb.toString()));
		return result;
	}

}
