/*
 * Parses a pair of seven-character CINDA energy fields into CINDA_Energy objects and checks them
 * together. parse classifies one field in a fixed order: length check, blank or '/' meaning no
 * energy, special code words, dictionary codes, then a mantissa/exponent split. That split yields
 * either an order of magnitude or a numeric value in eV. parseRange parses min and then max and
 * applies ordering and "used alone" rules before returning both in a Range.
 */
package org.brametro.janis.format.cinda.data;

import java.math.BigDecimal;

import org.brametro.janis.data.dictionaries.cinda.DicAlphabeticEnergyCodes;
import org.brametro.janis.format.cinda.CINDA_Exception;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.tools.StringToolbox;

public class CINDA_EnergyParser
{

	/**
	 * Result holder filled by parseRange with the parsed min and max.
	 */
	public static class Range
	{
		public CINDA_Energy min ;
		public CINDA_Energy max ;
	}

	private CINDA_EnergyParser()
	{
		// utility class
	}

	/**
	 * The field must be exactly seven characters. It is upper-cased first, so code matching
	 * ignores case.
	 */
	protected static CINDA_Energy parse( DicAlphabeticEnergyCodes dicEnergyCodes , String cindaString , boolean isMaxField ) throws CINDA_Exception
	{
		if( cindaString.length() != 7 )
		{
			throw new CINDA_Exception( "Length of Energy " + ( isMaxField ? "Max" : "Min" ) + " field must be 7" , "length=" + cindaString.length() ) ;
		}
		cindaString = cindaString.toUpperCase() ;
		// A lone '/' counts as meaningless only in the Min field; in the Max field it goes on to
		// the later checks.
		if( ! isMaxField && "/      ".equals( cindaString ) )
		{
			return new CINDA_Energy( cindaString ) ;
		}
		String energyStrTrimmed = cindaString.trim() ;
		if( energyStrTrimmed.length() == 0 )
		{
			return new CINDA_Energy( cindaString ) ;
		}
		// In the Max field, "UP" stands for the "TR UP" code, whose equivalent energy is 10 MeV.
		if( isMaxField && "UP     ".equals( cindaString ) )
		{
			return new CINDA_Energy( cindaString , dicEnergyCodes.getAlphabeticEnergyCode( "TR UP" ) ) ;
		}
		if( isMaxField && "TR     ".equals( cindaString ) )
		{
			throw new CINDA_Exception( "Energy code TR can only be used in Min field" ) ;
		}
		if( isMaxField && "NDG    ".equals( cindaString ) )
		{
			throw new CINDA_Exception( "Energy code NDG can only be used in Min field" ) ;
		}
		// The lookup uses trimmed text, so a code preceded by spaces is recognised and then
		// rejected for not being left-justified.
		if( dicEnergyCodes.containsKey( energyStrTrimmed ) )
		{
			if( cindaString.startsWith( " " ) )
			{
				throw new CINDA_Exception( "Code in Energy " + ( isMaxField ? "Max" : "Min" ) + " field should be left justified" , cindaString ) ;
			}
			return new CINDA_Energy( cindaString , dicEnergyCodes.getAlphabeticEnergyCode( energyStrTrimmed ) ) ;
		}
		// Columns 0 to 3 hold the mantissa and columns 4 to 6 the exponent's sign and two digits.
		// For example, " 1.5+03" gives 1.5E+03, which is 1500 eV, while "    +03" has no mantissa
		// and means roughly 10^3 eV.
		String mantissa = StringToolbox.trimLeft( cindaString.substring( 0 , 4 ) ) ;
		String exponent = cindaString.substring( 4 ) ;
		if( mantissa.length() == 0 )
		{
			// A zero exponent must be written +00, so -00 is rejected.
			if( "-00".equals( exponent ) )
			{
				throw new CINDA_Exception( "Bad exponent in Energy " + ( isMaxField ? "Max" : "Min" ) + " field (should be '+00')" , cindaString ) ;
			}

			try
			{
				boolean neg = false ;
				switch( exponent.charAt( 0 ) )
				{
					case '+' :
						neg = false ;
						break ;
					case '-' :
						neg = true ;
						break ;
					default :
						throw new CINDA_Exception( "Bad exponent in Energy " + ( isMaxField ? "Max" : "Min" ) + " field" , cindaString ) ;
				}
				if( exponent.charAt( 1 ) < '0' || exponent.charAt( 1 ) > '9' )
				{
					throw new CINDA_Exception( "Bad exponent in Energy " + ( isMaxField ? "Max" : "Min" ) + " field" , cindaString ) ;
				}
				int tens = exponent.charAt( 1 ) - '0' ;
				if( exponent.charAt( 2 ) < '0' || exponent.charAt( 2 ) > '9' )
				{
					throw new CINDA_Exception( "Bad exponent in Energy " + ( isMaxField ? "Max" : "Min" ) + " field" , cindaString ) ;
				}
				int units = exponent.charAt( 2 ) - '0' ;
				// For example, "-12" gives a negative sign, tens 1 and units 2, which is magnitude
				// -12.
				int approxMagnitude = ( neg ? -1 : 1 ) * ( tens * 10 + units ) ;
				return new CINDA_Energy( cindaString , approxMagnitude , isMaxField ) ;
			}
			catch( NumberFormatException e )
			{
				throw new CINDA_Exception( "Bad exponent in Energy " + ( isMaxField ? "Max" : "Min" ) + " field" , cindaString ) ;
			}
		}
		else
		{
			try
			{
				// The exponent keeps its explicit sign, so BigDecimal reads text such as
				// "2.53E-02".
				BigDecimal bd = new BigDecimal( mantissa + "E" + exponent ) ;
				return new CINDA_Energy( cindaString , new BigDecimalValue( bd , NuclearUnit.ELECTRONVOLT ) ) ;
			}
			catch( NumberFormatException e )
			{
				throw new CINDA_Exception( "Bad value in Energy " + ( isMaxField ? "Max" : "Min" ) + " field" , cindaString ) ;
			}
		}
	}

	public static Range parseRange( DicAlphabeticEnergyCodes dicEnergyCodes , String cindaStringMin , String cindaStringMax ) throws CINDA_Exception
	{
		// Min is parsed before max, so a bad Min field is reported first.
		CINDA_Energy min = parse( dicEnergyCodes , cindaStringMin , false ) ;
		CINDA_Energy max = parse( dicEnergyCodes , cindaStringMax , true ) ;

		// tests de cohérence
		int minType = min.getType() ;
		int maxType = max.getType() ;
		// Ordering is checked only when both fields carry an energy. If either is a code, equal
		// energies are allowed; otherwise Min must be strictly below Max. Any comparison with NaN
		// is false, so codes without an equivalent energy pass this check. For example, FAST (5e5
		// eV) with "    +06" (9.99e6 eV) is accepted.
		if( minType != CINDA_Energy.TYPE_MEANINGLESS && maxType != CINDA_Energy.TYPE_MEANINGLESS )
		{
			double eMin = min.getEquivalentEnergy() ;
			double eMax = max.getEquivalentEnergy() ;
			if( minType == CINDA_Energy.TYPE_CODE || maxType == CINDA_Energy.TYPE_CODE )
			{
				if( eMin > eMax )
				{
					throw new CINDA_Exception( "Energy Min field > Max field" , "[" + cindaStringMin + "][" + cindaStringMax + "]" ) ;
				}
			}
			else
			{
				if( eMin >= eMax )
				{
					throw new CINDA_Exception( "Energy Min field >= Max field" , "[" + cindaStringMin + "][" + cindaStringMax + "]" ) ;
				}
			}
		}
		// NDG in the Min field must pair with a blank Max field; the parse step already refused
		// NDG in the Max field.
		if( minType == CINDA_Energy.TYPE_CODE && maxType != CINDA_Energy.TYPE_MEANINGLESS )
		{
			if( "NDG".equals( min.getEnergyCode().getEnergyCode() ) )
			{
				throw new CINDA_Exception( "Energy code NDG must be used alone" , "[" + cindaStringMin + "][" + cindaStringMax + "]" ) ;
			}
		}
		// A '/' Min field must likewise pair with a blank Max field. Blank Min fields are also
		// meaningless but are not caught by this check.
		if( minType == CINDA_Energy.TYPE_MEANINGLESS && maxType != CINDA_Energy.TYPE_MEANINGLESS )
		{
			if( "/      ".equals( cindaStringMin ) )
			{
				throw new CINDA_Exception( "Energy code '/' must be used alone" , "[" + cindaStringMin + "][" + cindaStringMax + "]" ) ;
			}
		}
		Range result = new Range() ;
		result.min = min ;
		result.max = max ;
		return result ;
	}

}
