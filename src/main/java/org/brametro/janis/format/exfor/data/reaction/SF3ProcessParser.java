package org.brametro.janis.format.exfor.data.reaction;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.DicElementCodes;
import org.brametro.janis.data.dictionaries.codes.DicParticlesCodes;
import org.brametro.janis.data.dictionaries.codes.DicProcessCodes;
import org.brametro.janis.data.dictionaries.codes.ElementCode;
import org.brametro.janis.data.dictionaries.codes.ParticleCode;
import org.brametro.janis.data.dictionaries.codes.ProcessCode;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.FormatWarnings;
import org.brametro.tools.StringToolbox;

/** A parser for the SF3 Process field.
 * Parts can be combined with '+' as in <code>N+INL</code>, <code>N+P+INL</code>
 */
public class SF3ProcessParser {

	private SF3ProcessParser() {}
	
	/**
	 * Splits SF3 on '+'; empty parts only warn, and a combination is built only when two or more
	 * parts remain.
	 */
	public static SF3Process parseSF3( ArcDicProvider dicProvider, String sf3, FormatWarnings warnings ) {
		
		String[] sf3Parts = StringToolbox.split( sf3, '+', true );
		switch( sf3Parts.length ) {
			case 0:
				warnings.addWarning( "Empty SF3 Process code", sf3 );
				return new SF3ProcessInvalid( sf3 );
			
			case 1:
				// With one part the full string is parsed, not the split element.
				return parseSF3Part( dicProvider, sf3, warnings );

			default:
				List<SF3Process> combinationParts = new ArrayList<>(sf3Parts.length);
				for( String sf3Part : sf3Parts ) {
					if( sf3Part.isEmpty() ) {
						warnings.addWarning( "Empty part in SF3 Process combination", sf3 );
					}
					else {
						combinationParts.add( parseSF3Part( dicProvider, sf3Part, warnings ) );
					}
				}
				switch( combinationParts.size() ) {
					case 0:
						// Every part was empty, e.g. "+" alone.
						return new SF3ProcessInvalid( sf3 );
					case 1:
						// A single surviving part is returned bare, not wrapped in a combination.
						return combinationParts.get( 0 );
					default:
						return new SF3ProcessCombination( sf3, combinationParts.toArray( new SF3Process[ combinationParts.size() ] ) );
				}
		}
	}

	/**
	 * Tries particle codes, then counted particle codes, then process codes, then a Z-S-A heavy
	 * particle; the first match wins, so a code present in several dictionaries resolves as a
	 * particle.
	 */
	private static SF3Process parseSF3Part( ArcDicProvider dicProvider, String sf3, FormatWarnings warnings ) {
		
		DicParticlesCodes dicParticlesCodes = dicProvider.getParticlesCodes();
		DicProcessCodes dicProcessCodes     = dicProvider.getProcessCodes();
		DicElementCodes dicElementCodes     = dicProvider.getElementCodes();
		
		int pos;
		
		// parse leading digits for particle formatted as <i>N_xxx
		for( pos=0;pos<sf3.length();pos++ ) {
			if( Character.isDigit( sf3.charAt(pos) ) ) {
				// continue
			}
			else {
				break;
			}
		}
				
		// Lookup in particle codes dictionary : N, P, G, A, ...
		if( dicParticlesCodes.containsKey( sf3 ) ) {
			ParticleCode particleCode = dicParticlesCodes.getParticleCode( sf3 );
			
			// emits warnings if used in SF3 position
			if( !particleCode.isAllowedForSF3() ) {
				warnings.addWarning( "Particle [" + particleCode.getKey() + "] not allowed in SF3", sf3 );
			}
			
			return new SF3ProcessParticleCode( particleCode );
		}
		
	 	// Lookup in particle codes dictionary : 2N where N is 2, 3, 4...
		if( (pos>0) && dicParticlesCodes.containsKey( sf3.substring(pos) ) ) {
			
			ParticleCode particleCode = dicParticlesCodes.getParticleCode( sf3.substring(pos) );
			
			// emits warnings if used in SF3 position
			if( !particleCode.isAllowedForSF3() ) {
				warnings.addWarning( "Particle [" + particleCode.getKey() + "] not allowed in SF3", sf3 );
			} 
			
			int multiplicity = Integer.parseInt( sf3.substring(0, pos) );
			// Out-of-range counts only warn; the parsed multiplicity is still used.
			if( multiplicity < 2 ) {
				warnings.addWarning( "SF3 particle multiplicity must be >= 2 : [" + String.valueOf( multiplicity ) + "]", sf3 );
			}
			if( multiplicity > 99 ) {
				warnings.addWarning( "SF3 particle multiplicity must be <= 99 : [" + String.valueOf( multiplicity ) + "]", sf3 );
			}
			
			return new SF3ProcessParticleCode( particleCode, multiplicity );
		}
		
		// Lookup in process codes dictionary : NON, REL ...
		if( dicProcessCodes.containsKey( sf3 ) ) {
			ProcessCode processCode = dicProcessCodes.getProcessCode( sf3 );
			return new SF3ProcessCode( processCode );
		}

		// Lookup Z-S-A-X heavy particle code : ex : 6-C-3, 19-K-37
		if( (sf3.indexOf('-') > 0) && sf3.lastIndexOf('-') > 0 ) { // a dash exists which is not at the first position
			
			// look for the first and last dashes
			int iFirstDash = sf3.indexOf('-');
			int iLastDash  = sf3.lastIndexOf('-');
			
			// check basic position of the dashes
			if( (iFirstDash > 0)                   // Z is present before the first dash
			     && (iFirstDash < 5)               // Z has at most 4 characters
			     && ((iLastDash-iFirstDash) >= 2)  // symbol has at least 1 character
			     && ((iLastDash-iFirstDash) <= 3)  // symbol has at most 2 characters
			     && (iLastDash < (sf3.length()-1)) // A follows the last dash
			) {
				
				try {
					int z = Integer.parseInt( sf3.substring( 0, iFirstDash ) );
					String symbol = sf3.substring( iFirstDash+1, iLastDash );
					int a = Integer.parseInt( sf3.substring( iLastDash+1 ) );
					
					// "0" is not allowed in A
					if( a == 0 ) {
						warnings.addWarning( "SF3 Z-S-A-X heavy particle code : 'A' cannot be zero", sf3 );
						return new SF3ProcessInvalid( sf3 );
					}
					
					// dictionary control
					ElementCode elementCode = dicElementCodes.getElementCode( Integer.toString( z ) );
					if( !symbol.equals( elementCode.getSymbol() ) ) {
						warnings.addWarning( "SF3 Z-S-A-X heavy particle code : Z and Symbol mismatch", sf3 );
					}
					
					// Packed as Z*1000 + A, e.g. 6-C-3 gives 6003.
					MaterialId materialId = new IsotopeMaterialId( z*1000 + a, 0 );
					
					return new SF3ProcessHeavyParticle( sf3, materialId );
				}
				catch( NumberFormatException nfe ) {
					warnings.addWarning( "Invalid SF3 Process code", sf3 );
					
					return new SF3ProcessInvalid( sf3 );
				}
				
			}
			
			else {
				warnings.addWarning( "Invalid SF3 Process code", sf3 );
				
				return new SF3ProcessInvalid( sf3 );				
			}
		}

		else {
			warnings.addWarning( "Invalid SF3 Process code", sf3 );
		}
		
		return new SF3ProcessInvalid( sf3 );
	}

}
