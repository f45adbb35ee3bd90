/*
 * Computes the expected residual nucleus of an EXFOR reaction as a ZA number (Z*1000 + A). It
 * starts from an isotopic target, adds the SF2 incident particle or isotope, and subtracts the
 * '+'-separated SF3 outgoing tokens. canDetermineExpectedProductZA runs the same token checks as
 * determineExpectedProductZA but returns false wherever the latter throws
 * IllegalArgumentException, so callers can test before computing. Both share the static particle
 * table and isotope pattern through the private lookup helpers, which pack each entry as Z*1000 +
 * A.
 */
package org.brametro.janis.format.exfor.data.reaction;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;

public class EXFOR_ReactionProduct {

	// code, Z, A of supported particles and processes
	private static Object[][] particlesOrProcessZA = { {"A",2,4},
														{"D",1,2},{"G",0,0},{"HE2",2,2},
														{"HE3",2,3},{"N",0,1},{"P",1,1},
														{"T",1,3},{"E",0,0},{"G",0,0},
														{"ETA",0,0},{"AN",0,1},{"AP", -1,1},
														{"PIN",-1,0},{"PI0",0,0},{"PIP",1,0}};
	
	/**
	 * Matches Z-symbol-A strings with one to three characters per part, e.g. 7-C-10; the symbol is
	 * not checked against Z.
	 */
	private static Pattern patIsotope = Pattern.compile("([0-9]{1,3})-([A-Za-z]{1,3})-([0-9]{1,3})");
	
	private EXFOR_ReactionProduct() {
		super();
	}
	
	/**
	 * Returns false for a non-isotopic target, for an SF2 that is neither a table particle nor an
	 * isotope with A above zero, or for any SF3 token that is not a table particle (optionally
	 * prefixed by a count), an isotope or INL.
	 */
	public static boolean canDetermineExpectedProductZA(EXFOR_ReactionImpl component) {
		String sf2 = component.getSF( 2 );
		String sf3 = component.getSF( 3 );
		
		// only works for isotope target type
		if( component.getTargetMaterialId().getType() != MaterialId.ISOTOPIC ) {
			return false;
		}
		
		// check SF2
		if( !isSupportedParticleOrProcess( sf2 ) ) {
			if( !isIsotope( sf2 ) ) {
				return false;
			}
		}
		
		// check SF3
		StringTokenizer st = new StringTokenizer( sf3, "+" );
		while( st.hasMoreTokens() ) {
			String sf3Token = st.nextToken();
			
			// find particle type
			String particle = sf3Token;
			int i;
			
			// skip digits
			for( i=0;i<(sf3Token.length()-1);i++ ) {
				if( (sf3Token.charAt(i)>='0') && (sf3Token.charAt(i)<='9') ) {
					// digit, keep skipping
				}
				else {
					break;
				}
			}
			if( i > 0 ) {
				// check if valid number of particles
				try {
					// A count too large for int throws here, which makes the reaction unsupported
					// instead of failing later in determineExpectedProductZA.
					Integer.parseInt( sf3Token.substring(0,i) );
					particle = sf3Token.substring( i );
				}
				catch( NumberFormatException nfe ) {
					return false;
				}
			}
			
			// check particle
			if( isSupportedParticleOrProcess( particle ) ) {
				continue;
			}

			// check isotope
			if( isIsotope( sf3Token ) ) {
				continue;
			}
			
			// check static token
			if( !"INL".equals( sf3Token ) ) {
				return false;				
			}
		}
		return true;
	}
	
	/**
	 * Returns target plus SF2 minus SF3 as ZA. Example: target 26-FE-56 with SF2 N (ZA 1) and SF3
	 * 2N gives (26+0-0)*1000 + (56+1-2) = 26055. Throws IllegalArgumentException for the inputs
	 * canDetermineExpectedProductZA rejects.
	 */
	public static int determineExpectedProductZA(EXFOR_ReactionImpl component) {

		String sf2 = component.getSF( 2 );
		String sf3 = component.getSF( 3 );
		
		int sf2AddedA;
		int sf2AddedZ;
		int sf3RemovedA;
		int sf3RemovedZ;
		
		if( component.getTargetMaterialId().getType() != MaterialId.ISOTOPIC ) {
			throw new IllegalArgumentException( "Cannot determine expected product for reaction [" + component.getExforString() + "]");
		}
		
		// initialize expected product with Z and A of target element
		IsotopeMaterialId targetMatId = (IsotopeMaterialId) component.getTargetMaterialId();
		int targetZ = targetMatId.getZ();
		int targetA = targetMatId.getA();
		
		// determine added Z and A according to SF2 content
		
		// added by addition of incident particle
		if( isSupportedParticleOrProcess( sf2 ) ) {
			int incidentParticleZA = getParticleOrProcessZA( sf2 );
			// floor division keeps A positive for particles with negative Z
			sf2AddedZ =  Math.floorDiv( incidentParticleZA, 1000 );
			sf2AddedA =  Math.floorMod( incidentParticleZA, 1000 );
		}
		
		// addition of isotope (not common)
		// Ex : Si-28(7-C-10,2N)Al-28,,SIG,EXC 83
		else if( isIsotope( sf2 ) ) {
			int incidentParticleZA = getIsotopeZA( sf2 );
			// The pattern never yields a negative Z, so plain division and remainder split the
			// packed value correctly.
			sf2AddedZ =  incidentParticleZA / 1000;
			sf2AddedA =  incidentParticleZA % 1000;
		}
		
		else {
			throw new IllegalArgumentException( "Cannot determine expected product for reaction [" + component.getExforString() + "]");
		}

		// determine removed Z and A according to SF3 content
		sf3RemovedZ = 0;
		sf3RemovedA = 0;
		StringTokenizer st = new StringTokenizer( sf3, "+" );
		while( st.hasMoreTokens() ) {
			String sf3Token = st.nextToken();
			
			// find N
			int nbParticles = 1;
			
			// find particle type
			String particle = sf3Token;
			int i;
			
			// skip digits
			for( i=0;i<(sf3Token.length()-1);i++ ) {
				if( (sf3Token.charAt(i)>='0') && (sf3Token.charAt(i)<='9') ) {
					// digit, keep skipping
				}
				else {
					break;
				}
			}
			if( i > 0 ) {
				// decode number of particles
				try {
					nbParticles = Integer.parseInt( sf3Token.substring(0,i) );
					particle = sf3Token.substring( i );
				}
				catch( NumberFormatException nfe ) {
					throw new IllegalArgumentException( "Cannot determine expected product for reaction [" + component.getExforString() + "]");
				}
			}
			
			// decode particle
			if( isSupportedParticleOrProcess( particle ) ) {
				int partZA = getParticleOrProcessZA( particle );
				// The count multiplies the packed ZA before it is split, e.g. 2N gives 2*1=2,
				// which removes Z 0 and A 2.
				sf3RemovedZ += Math.floorDiv( nbParticles * partZA, 1000 );
				sf3RemovedA += Math.floorMod( nbParticles * partZA, 1000 );
			}
			
			// decode isotope
			else if( isIsotope( sf3Token ) ) {
				int partZA = getIsotopeZA( sf3Token );
				sf3RemovedZ += partZA / 1000;
				sf3RemovedA += partZA % 1000;
			}
			
			// static token
			else if( "INL".equals( sf3Token ) ) {
				// INL removes exactly what SF2 added, so SF2 N with SF3 INL leaves the target ZA
				// unchanged.
				sf3RemovedZ += sf2AddedZ;
				sf3RemovedA += sf2AddedA;
			}
			
			else {
				throw new IllegalArgumentException( "Cannot determine expected product for reaction [" + component.getExforString() + "]");				
			}
		}
		
		// combine result
		return (targetZ + sf2AddedZ - sf3RemovedZ) * 1000 + (targetA + sf2AddedA - sf3RemovedA);
	}

	/**
	 * Linear search of the table by exact, case-sensitive code.
	 */
	private static boolean isSupportedParticleOrProcess( String particle ) {
		for( int i=0;i<particlesOrProcessZA.length;i++ ) {
			if( particlesOrProcessZA[i][0].equals( particle ) ){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Packs the table entry as Z*1000 + A; the callers here check isSupportedParticleOrProcess
	 * first, so the throw guards direct misuse.
	 */
	private static int getParticleOrProcessZA( String particle ) {
		for( int i=0;i<particlesOrProcessZA.length;i++ ) {
			if( particlesOrProcessZA[i][0].equals( particle ) ){
				return ((Integer)particlesOrProcessZA[i][1]) * 1000 + ((Integer)particlesOrProcessZA[i][2]);
			}
		}
		throw new IllegalArgumentException( "Cannot determine particle Z,A numbers [" + particle + "]" );
	}

	private static boolean isIsotope( String zsa ) {
		Matcher mat = patIsotope.matcher(zsa);

		if( !mat.matches() ) {
			return false;
		}
		
		// Group 3 holds only one to three digits, so parsing cannot fail; an A of zero is
		// rejected.
		int a = Integer.parseInt( mat.group( 3 ) );
		
		return ( a > 0 );
		
	}
	
	/**
	 * Called only after isIsotope, so the A>0 check is not repeated here.
	 */
	private static int getIsotopeZA( String zsa ) {
		Matcher mat = patIsotope.matcher(zsa);

		if( !mat.matches() ) {
			throw new IllegalArgumentException( "Cannot determine isotope Z,A numbers [" + zsa + "]" );	
		}
		
		int z = Integer.parseInt( mat.group( 1 ) );
		int a = Integer.parseInt( mat.group( 3 ) );
		
		return z*1000+a;		
	}
	
}
