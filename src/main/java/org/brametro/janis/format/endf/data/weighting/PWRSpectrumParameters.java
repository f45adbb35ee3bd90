/*
 * Holds the four checked, immutable parameters of a PWR spectrum: two energy boundaries and two
 * temperatures. It builds a PWRSpectrum for a definition range. Within the package, it can also
 * expand itself into GeneralSpectrumParameters with the fission boundary, fusion energy and fusion
 * temperature set to positive infinity. The constructor's checks match the corresponding ones in
 * GeneralSpectrumParameters, with the same codes, so that expansion can only fail on the added
 * values.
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
 * The parameters of a PWR spectrum. They can be turned into general spectrum parameters whose
 * fission boundary, fusion energy and fusion temperature are infinite. The parameters are:
 * <pre>
 * i	Variable name	Variable def
 * 0	E(max,th)		The value of energy where Maxwell spectrum switches to slowing spectrum
 * 1	E(max,epi)		The value of energy where slowing spectrum switches to fission spectrum
 * 2	thetaTh			Parameter for Maxwell spectrum function
 * 3	thetaFis		Parameter for fission spectrum
 * </pre>
 */
public class PWRSpectrumParameters extends SpectrumParameters<PWRSpectrum>
{
	
	public static final long serialVersionUID = 5350643909130537284L;
	
	//**************************************************************************************
	
	private final double eMaxTh;
	private final double eMaxEpi;
	private final double thetaTh;
	private final double thetaFis;
	
	//**************************************************************************************

	public PWRSpectrumParameters(double eMaxTh,double eMaxEpi,double thetaTh,double thetaFis) throws BadSpectrumException
	{
		// Ensures 0 < E(max,th) < E(max,epi); E(max,epi) may still be positive infinity.
		if(eMaxTh<=0)
			throw new BadSpectrumException("E(max,th) must be positive.",1); 
		if(eMaxEpi<=eMaxTh)
			throw new BadSpectrumException("E(max,epi) must be greater than E(max,th).",2);
		if(thetaTh==0.0)
			throw new BadSpectrumException("\u03B8th must not be zero.",7);
		if(thetaFis<=0.0)
			throw new BadSpectrumException("\u03B8fis must be strictly positive.",8);
		this.eMaxTh=eMaxTh;
		this.eMaxEpi=eMaxEpi;
		this.thetaTh=thetaTh;
		this.thetaFis=thetaFis;
	}

	@Override
	public SpectrumType getType()
	{
		return SpectrumType.PWR;
	}

	public boolean equals(Object o)
	{
		if(!(o instanceof PWRSpectrumParameters))
			return false;
		PWRSpectrumParameters other=(PWRSpectrumParameters)o;
		// Double.compare makes NaN equal to NaN and 0.0 differ from -0.0 here too.
		return 
			Double.compare(this.eMaxTh,other.eMaxTh)==0
			&&Double.compare(this.eMaxEpi,other.eMaxEpi)==0
			&&Double.compare(this.thetaTh,other.thetaTh)==0
			&&Double.compare(this.thetaFis,other.thetaFis)==0;
	}

	public int hashCode()
	{
		return Java18Helper.Double_hashCode(eMaxTh)
				+73*Java18Helper.Double_hashCode(eMaxEpi)
				+79*Java18Helper.Double_hashCode(thetaTh)
				+83*Java18Helper.Double_hashCode(thetaFis);
	}

	
	public double getEMaxTh()
	{
		return eMaxTh;
	}

	public double getEMaxEpi()
	{
		return eMaxEpi;
	}

	public double getThetaTh()
	{
		return thetaTh;
	}

	public double getThetaFis()
	{
		return thetaFis;
	}

	GeneralSpectrumParameters buildGeneralSpectrumParameters()
	{
		try
		{
			// An infinite E(max,fis) puts GeneralSpectrum's range 3 from E(max,epi) to infinity
			// and leaves range 4 starting at infinity. Infinite E(fus) and theta(fus) pass the
			// E(fus) >= 0 and nonzero theta(fus) checks.
			return new GeneralSpectrumParameters(
				eMaxTh, // E(max,th) 
				eMaxEpi, // E(max,epi) 
				Double.POSITIVE_INFINITY, // E(max,fis) 
				Double.POSITIVE_INFINITY, // E(fus) 
				thetaTh, // theta(th) 
				thetaFis, // theta(fis) 
				Double.POSITIVE_INFINITY); // theta(fus) 
		}
		catch(BadSpectrumException ex)
		{
			// With a finite E(max,epi) no check can fail. If E(max,epi) is infinite, the
			// E(max,fis) > E(max,epi) check throws code 3, which surfaces here as an unchecked
			// exception.
			throw new IllegalStateException(ex);
		}
	}	
	
	@Override
	public String getTypeLabel()
	{
		return "PWR";
	}
	
	@Override
	public String buildName()
	{
		return "PWR spectrum";
	}

	@Override
	public PWRSpectrum buildSpectrumFunction(DoubleRange definitionRange)
	{
		return new PWRSpectrum(definitionRange, this);
	}

	@Override
	public List<DataPaneElement> getDataPaneElements()
	{
		List<DataPaneElement> result=new ArrayList<DataPaneElement>(super.getDataPaneElements());
		StringBuilder sb=new StringBuilder();
		// Only the four PWR values are shown, in the same interleaved order and electron-volt
		// formatting as the first four lines of the general spectrum's text.
		sb.append("Emax,th=").append(ValueFormat.formatBestUnitStripTrailingZeroes(new DoubleValue(eMaxTh,NuclearUnit.ELECTRONVOLT))).append('\n');
		sb.append("\u03B8th=").append(ValueFormat.formatBestUnitStripTrailingZeroes(new DoubleValue(thetaTh,NuclearUnit.ELECTRONVOLT))).append('\n');
		sb.append("Emax,epi=").append(ValueFormat.formatBestUnitStripTrailingZeroes(new DoubleValue(eMaxEpi,NuclearUnit.ELECTRONVOLT))).append('\n');
		sb.append("\u03B8fis=").append(ValueFormat.formatBestUnitStripTrailingZeroes(new DoubleValue(thetaFis,NuclearUnit.ELECTRONVOLT)));
		result.add(new DataPaneText("Parameters",sb.toString()));
		return result;
	}

}
