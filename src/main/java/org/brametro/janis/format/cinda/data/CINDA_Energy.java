/*
 * Immutable value for one CINDA energy field. One of four constructors fixes its kind:
 * meaningless, alphabetic code, numeric value in eV, or approximate power of ten. Each kind also
 * derives a sorting value in eV, which compareTo uses and getEquivalentEnergy returns. Equality
 * and hashing use only the raw field string. toString and getTooltip switch on the kind to produce
 * display text.
 */
package org.brametro.janis.format.cinda.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.data.dictionaries.cinda.AlphabeticEnergyCode;
import org.brametro.math.JMath;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.ValueFormat;

/**
 * Énergie d'un champ CINDA.
 * Quatre types d'énergie sont possibles :
 * <ul>
 * <li>Les absences d'informations
 * <li>Les codes alphabétiques
 * <li>Les énergies en valeur numérique
 * <li>Les ordres de grandeur approchés
 * </ul>
 */
public class CINDA_Energy implements Serializable , Comparable<CINDA_Energy>
{

	public static final long serialVersionUID = 5350643909130537284L ;

	/**
	 * Raw field text. It is the sole basis of equals and hashCode and breaks ties in compareTo.
	 */
	private final String cindaString ;

	/**
	 * Protected so the parser in this package can compare kinds when checking a min/max pair.
	 */
	protected static final int TYPE_MEANINGLESS = 1 ;

	protected static final int TYPE_CODE = 2 ;

	protected static final int TYPE_VALUE = 3 ;

	protected static final int TYPE_APPROX = 4 ;

	private final int type ;

	private final AlphabeticEnergyCode code ;

	private final BigDecimalValue value ;

	private final Integer approxMagnitude ;

	/**
	 * Value in eV used for ordering, or NaN when the field has no numeric equivalent.
	 * Double.compare places NaN above every number, so meaningless fields and unmapped codes sort
	 * after all numeric energies and then by their strings.
	 */
	private final double sortingValue ;

	/**
	 * Maps code keys to equivalent energies in eV. Codes missing from this map get NaN, just as
	 * NDG does explicitly.
	 */
	private static Map<String , Double> equivalentEnergies = null ;

	static
	{
		equivalentEnergies = new HashMap<String , Double>() ;
		equivalentEnergies.put( "NDG" , Double.NaN ) ; // handled separately
		equivalentEnergies.put( "SPON" , 0d ) ;
		equivalentEnergies.put( "COLD" , 0.001 ) ;
		equivalentEnergies.put( "MAXW" , 0.025 ) ;
		equivalentEnergies.put( "PILE" , 0.050 ) ;
		equivalentEnergies.put( "FAST" , 500 * 1e3 ) ;
		equivalentEnergies.put( "FISS" , 1e+6 ) ;
		equivalentEnergies.put( "TR" , 500 * 1e3 ) ;
		equivalentEnergies.put( "TR UP" , 10 * 1e6 ) ;
	}

	public CINDA_Energy( String cindaString )
	{
		this.cindaString = cindaString ;

		this.type = TYPE_MEANINGLESS ;
		this.code = null ;
		this.value = null ;
		this.approxMagnitude = null ;
		this.sortingValue = Double.NaN ;
	}

	public CINDA_Energy( String cindaString , AlphabeticEnergyCode code )
	{
		this.cindaString = cindaString ;
		this.type = TYPE_CODE ;
		this.code = code ;
		this.value = null ;
		this.approxMagnitude = null ;
		// The lookup uses the code's key; for example, MAXW gives 0.025 eV.
		Double eqEnerg = equivalentEnergies.get( code.getKey() ) ;
		this.sortingValue = eqEnerg != null ? eqEnerg.doubleValue() : Double.NaN ;
	}

	public CINDA_Energy( String cindaString , BigDecimalValue value )
	{
		this.cindaString = cindaString ;
		this.type = TYPE_VALUE ;
		this.code = null ;
		this.value = value ;
		this.approxMagnitude = null ;
		this.sortingValue = value.doubleValue( NuclearUnit.ELECTRONVOLT ) ;
	}

	public CINDA_Energy( String cindaString , int approxMagnitude , boolean isMaxField )
	{
		this.cindaString = cindaString ;
		this.type = TYPE_APPROX ;
		this.code = null ;
		this.value = null ;
		this.approxMagnitude = approxMagnitude ;
		// A max field stretches to the top of its decade. For magnitude 3, a min field sorts at
		// 1000 eV while a max field sorts at 9990 eV.
		if( isMaxField )
		{
			this.sortingValue = 9.99 * JMath.pow10( approxMagnitude ) ;
		}
		else
		{
			this.sortingValue = JMath.pow10( approxMagnitude ) ;
		}
	}

	@Override
	public boolean equals( Object o )
	{
		if( this == o )
		{
			return true ;
		}
		if( !( o instanceof CINDA_Energy ) )
		{
			return false ;
		}
		CINDA_Energy other = (CINDA_Energy) o ;
		// Two fields written differently compare unequal even when they denote the same energy.
		return cindaString.equals( other.cindaString ) ;
	}

	@Override
	public int hashCode()
	{
		return cindaString.hashCode() ;
	}

	@Override
	public int compareTo( CINDA_Energy other )
	{
		int r = Double.compare( this.sortingValue , other.sortingValue ) ;
		if( r != 0 )
		{
			return r ;
		}
		return this.cindaString.compareTo( other.cindaString ) ;
	}

	public String getCINDAString()
	{
		return cindaString ;
	}

	protected int getType()
	{
		return type ;
	}

	public AlphabeticEnergyCode getEnergyCode()
	{
		return code ;
	}

	public BigDecimalValue getEnergy()
	{
		return value ;
	}

	public double getEquivalentEnergy()
	{
		return sortingValue ;
	}

	@Override
	public String toString()
	{
		switch( type )
		{
			case TYPE_MEANINGLESS :
				return "" ;
			case TYPE_CODE :
				return code.getEnergyCode() ;
			case TYPE_VALUE :
				return ValueFormat.formatBestUnit( value ) ;
			case TYPE_APPROX :
				// Rebuilds 10 to the magnitude as an eV value and prefixes "~". It shows the
				// decade's lower bound even for a max field, whose sorting value is 9.99 times
				// higher.
				return "~" + ValueFormat.formatBestUnit( new BigDecimalValue( BigDecimal.ONE.scaleByPowerOfTen( approxMagnitude ) , NuclearUnit.ELECTRONVOLT ) ) ;
			default :
				throw new IllegalStateException( "Unexpected type : " + type ) ;
		}
	}

	public String getTooltip()
	{
		switch( type )
		{
			case TYPE_MEANINGLESS :
				return "Energy is meaningless for this quantity" ;
			case TYPE_CODE :
				return code.getExpansion() ;
			// Numeric energies carry no tooltip, so callers must accept null here.
			case TYPE_VALUE :
				// not managed
				return null ;
			case TYPE_APPROX :
				return "Approximate order of magnitude" ;
			default :
				throw new IllegalStateException( "Unexpected type : " + type ) ;
		}
	}

}
