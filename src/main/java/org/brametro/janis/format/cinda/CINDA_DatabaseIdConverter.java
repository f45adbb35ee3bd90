/*
 * Static conversions between CINDA field values and database identifiers. A Z, a mass-number
 * string and an isomeric state become a MaterialId. Incident-particle codes map to and from
 * DataTypeId, and categories become CINDA quantity codes. A quantity code is resolved through two
 * dictionaries to a web quantity. The legacy material entry point turns a one-character state
 * letter into a number and then delegates to the numeric version. The material and quantity
 * conversions raise CINDA_Exception on inconsistent or unknown input, while the particle mappings
 * return null for anything unmapped.
 */
package org.brametro.janis.format.cinda;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.cinda.DicNewCindaQuantityCodes;
import org.brametro.janis.data.dictionaries.cinda.NewCindaQuantityCode;
import org.brametro.janis.data.dictionaries.quantities.DicWebQuantityCodes;
import org.brametro.janis.data.dictionaries.quantities.WebQuantityCode;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.SpecialMaterialId;
import org.brametro.janis.database.endf.ReactionId;

public class CINDA_DatabaseIdConverter
{
	/**
	 * Z that must accompany the special mass numbers LPF and MNY; any other Z with either of them
	 * is rejected.
	 */
	public static final int Z_LPF_OR_MNY = 999 ;

	private CINDA_DatabaseIdConverter()
	{
		// this is a utility class
	}

	/**
	 * The mass-number string picks the kind of id. LPF and MNY give special ids. Text that does
	 * not parse as an integer gives a compound id that keeps the raw string. Zero gives a natural
	 * element, and its state must then be 0. Any other number gives an isotope built from Z, the
	 * neutron count A minus Z, and the state. For example, z=92, "235", state 1 gives
	 * IsotopeMaterialId(92, 143, 1).
	 */
	public static MaterialId ZAStateToMaterialId( int z, String massNumber, int state ) throws CINDA_Exception
	{
		MaterialId result = null ;

		if( "LPF".equals( massNumber ) )
		{
			if( z != Z_LPF_OR_MNY )
			{
				throw new CINDA_Exception( "Unexpected Z with LPF", z ) ;
			}
			result = SpecialMaterialId.CINDA_FPROD ;
		}
		else if( "MNY".equals( massNumber ) )
		{
			if( z != Z_LPF_OR_MNY )
			{
				throw new CINDA_Exception( "Unexpected Z with MNY", z ) ;
			}
			result = SpecialMaterialId.CINDA_MANY ;
		}
		else
		{
			// -1 marks a mass number that is not an integer, so the literal text "-1" also ends up
			// as a compound id.
			int aNo = -1 ;
			try
			{
				aNo = Integer.parseInt( massNumber ) ;
			}
			catch( @SuppressWarnings( "unused" ) NumberFormatException e )
			{
				aNo = -1 ;
			}

			if( aNo == -1 )
			{
				result = new CompoundMaterialId( z, massNumber ) ;
			}
			else if( aNo == 0 )
			{
				if( state != 0 )
				{
					throw new CINDA_Exception( "Unexpected Z-A-State : natural with state ?", "Z=" + z + " A=" + massNumber + " State=" + state ) ;
				}
				result = new NaturalMaterialId( z ) ;
			}
			else
			{
				result = new IsotopeMaterialId( z, aNo - z, state ) ;
			}
		}
		return result ;
	}

	/**
	 * Accepts exactly one character: ' ' or 'G' for ground state 0, '1' or 'M' for 1, and '2' or
	 * 'N' for 2. Anything else, including an empty or longer string, throws before the numeric
	 * conversion runs.
	 */
	public static MaterialId ZAStateToMaterialIdLegacy( int z, String massNumber, String stateStr ) throws CINDA_Exception
	{
		if( stateStr.length() != 1 )
		{
			throw new CINDA_Exception( "Unexpected state [" + stateStr + "]" ) ;
		}
		int state ;
		switch( stateStr.charAt( 0 ) )
		{
			case ' ' :
			case 'G' :
				state = 0 ;
				break ;
			case '1' :
			case 'M' :
				state = 1 ;
				break ;
			case '2' :
			case 'N' :
				state = 2 ;
				break ;
			default :
				throw new CINDA_Exception( "Unexpected state [" + stateStr + "]" ) ;
		}
		return ZAStateToMaterialId( z, massNumber, state ) ;
	}

	/**
	 * Inverse of incidentParticleToDataTypeId for the same nine pairs, so mapped values
	 * round-trip. Radioactive data uses the code "0", and an unmapped type gives null.
	 */
	public static String dataTypeIdToIncidentParticle( DataTypeId incident )
	{
		if( DataTypeId.INTER_NEUTRON.equals( incident ) )
		{
			return "N" ;
		}
		else if( DataTypeId.INTER_PROTON.equals( incident ) )
		{
			return "P" ;
		}
		else if( DataTypeId.INTER_GAMMA.equals( incident ) )
		{
			return "G" ;
		}
		else if( DataTypeId.INTER_ALPHA.equals( incident ) )
		{
			return "A" ;
		}
		else if( DataTypeId.INTER_DEUTERON.equals( incident ) )
		{
			return "D" ;
		}
		else if( DataTypeId.INTER_TRITON.equals( incident ) )
		{
			return "T" ;
		}
		else if( DataTypeId.INTER_HE3.equals( incident ) )
		{
			return "HE3" ;
		}
		else if( DataTypeId.INTER_ELECTRON.equals( incident ) )
		{
			return "E" ;
		}
		else if( DataTypeId.RADIO.equals( incident ) )
		{
			return "0" ;
		}
		else
		{
			return null ;
		}
	}

	/**
	 * Comparison is case-sensitive, so "n" or "he3" give null rather than a type.
	 */
	public static DataTypeId incidentParticleToDataTypeId( String incident )
	{
		if( "N".equals( incident ) )
		{
			return DataTypeId.INTER_NEUTRON ;
		}
		else if( "P".equals( incident ) )
		{
			return DataTypeId.INTER_PROTON ;
		}
		else if( "G".equals( incident ) )
		{
			return DataTypeId.INTER_GAMMA ;
		}
		else if( "A".equals( incident ) )
		{
			return DataTypeId.INTER_ALPHA ;
		}
		else if( "D".equals( incident ) )
		{
			return DataTypeId.INTER_DEUTERON ;
		}
		else if( "T".equals( incident ) )
		{
			return DataTypeId.INTER_TRITON ;
		}
		else if( "HE3".equals( incident ) )
		{
			return DataTypeId.INTER_HE3 ;
		}
		else if( "E".equals( incident ) )
		{
			return DataTypeId.INTER_ELECTRON ;
		}
		else if( "0".equals( incident ) )
		{
			return DataTypeId.RADIO ;
		}
		else
		{
			return null ;
		}
	}

	public static String reactionIdToQuantity( ReactionId reactionId )
	{
		return null ;
	}

	/**
	 * Five categories have fixed CINDA codes, and BASIC has no quantity and gives null. Every
	 * other category falls back to its own code string.
	 */
	public static String categoryIdToQuantity( CategoryId categoryId )
	{
		if( categoryId.equals( CategoryId.CROSS ) )
		{
			return "CS" ;
		}
		if( categoryId.equals( CategoryId.ANGULAR ) )
		{
			return "DA" ;
		}
		if( categoryId.equals( CategoryId.ENERGETIC ) )
		{
			return "DE" ;
		}
		if( categoryId.equals( CategoryId.ENERGYANGLE ) )
		{
			return "DAE" ;
		}
		if( categoryId.equals( CategoryId.FISSION ) )
		{
			return "FY" ;
		}
		if( categoryId.equals( CategoryId.BASIC ) )
		{
			return null ;
		}
		return categoryId.getCode() ;
	}

	/**
	 * The quantity must exist in the new-CINDA dictionary, or the method throws. Its web code is
	 * then looked up in the web dictionary. A non-empty web code that is missing there throws. A
	 * null or empty web code means the quantity has no web counterpart, and the method returns
	 * null.
	 */
	public static WebQuantityCode quantityToWebQuantity( ArcDicProvider dicProvider, String quantityStr ) throws CINDA_Exception
	{
		DicNewCindaQuantityCodes dicNewCindaQuantities = dicProvider.getNewCindaQuantityCodes() ;
		DicWebQuantityCodes dicWebQuantities = dicProvider.getWebQuantityCodes() ;
		if( dicNewCindaQuantities.containsKey( quantityStr ) )
		{
			NewCindaQuantityCode quantity = dicNewCindaQuantities.getNewCindaQuantityCode( quantityStr ) ;
			String webQuantityCode = quantity.getWebQuantityCode() ;
			if( webQuantityCode != null && dicWebQuantities.containsKey( webQuantityCode ) )
			{
				return dicWebQuantities.getWebQuantityCode( webQuantityCode ) ;
			}
			else
			{
				if( webQuantityCode != null && webQuantityCode.length() > 0 )
				{
					throw new CINDA_Exception( "Unknown WebQuantity", webQuantityCode ) ;
				}
				return null ;
			}
		}
		else
		{
			throw new CINDA_Exception( "Unknown Quantity", quantityStr ) ;
		}
	}

}
