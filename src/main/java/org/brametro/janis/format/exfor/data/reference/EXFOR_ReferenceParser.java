/*
 * Parses EXFOR reference codes. A single reference ends in a date subfield after its last comma,
 * and a parenthesised group joins several references with '='. parse sends each reference to
 * parseSimple, which splits off and parses the date, hands the rest to the dictionary reference
 * parser and rewraps its errors as EXFOR_Exception. validateReferenceSubaccessionField separately
 * checks the 8-character accession-plus-subaccession field.
 */
package org.brametro.janis.format.exfor.data.reference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.references.AbstractDicReference;
import org.brametro.janis.data.references.DicReferenceParser;
import org.brametro.janis.data.references.DicReferenceParsingException;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodeParserSupport;

public class EXFOR_ReferenceParser {

	private EXFOR_ReferenceParser() {
	}
	
	/**
	 * Expects a digit or uppercase letter, four digits, then three subaccession characters; e.g.
	 * 12345002 splits into 12345 and 002.
	 */
	public static void validateReferenceSubaccessionField(String accSubacc) throws EXFOR_Exception {
		String errMsg = "Bad Subaccession# field";
		if( accSubacc.length() != 8 ) {
			throw new EXFOR_Exception( errMsg, accSubacc + " (length=" + accSubacc.length() + ")" );
		}
		String accessionNumber = accSubacc.substring( 0, 5 );
		String subAccStr       = accSubacc.substring( 5 );

		
		char centerIdentification = accessionNumber.charAt( 0 );
		if( (centerIdentification < '0' || centerIdentification > '9') && (centerIdentification < 'A' || centerIdentification > 'Z') ) {
			throw new EXFOR_Exception( errMsg, accSubacc + " (accession number should start with a digit or an uppercase letter)" );
		}
		
		// Builds the entry number digit by digit so the offending non-digit character can be named
		// in the error.
		int centerAssignedEntryNumber = 0;
		for(int i=0; i<4; i++) {
			char ch = accessionNumber.charAt( i+1 );
			if( ch >= '0' && ch <= '9' ) {
				centerAssignedEntryNumber *= 10;
				centerAssignedEntryNumber += (ch - '0');
			}
			else {
				throw new EXFOR_Exception( errMsg, accSubacc + " (accession number contains '" + ch + "')" );
			}
		}
		
		if( centerAssignedEntryNumber == 0 || centerAssignedEntryNumber == 9999 ) {
			throw new EXFOR_Exception( errMsg, accSubacc + " (0000 and 9999 center assigned entry numbers are special values)" );
		}
		
		// Only checks that the last three characters parse as an int; the value is not kept.
		try {
			Integer.parseInt( subAccStr );
		}
		catch( NumberFormatException nfe ) {
			throw new EXFOR_Exception( errMsg, accSubacc + " (non numerical subaccession number, '" + subAccStr + "')" );
		}
	}
		
	/**
	 * exforString must be non-empty, since charAt(0) throws otherwise. Only a string with neither
	 * a leading '(' nor a trailing ')' is parsed as one reference; having either sends it to the
	 * combination parser.
	 */
	public static EXFOR_AbstractReference parse( ArcDicProvider dicProvider, String exforString ) throws EXFOR_Exception{
		
		// single reference
		if( (exforString.charAt( 0 ) != '(') && (exforString.charAt( exforString.length() -1 ) != ')') ) {
			return parseSimple( dicProvider, exforString );
		}
		
		// multiple list of references
		EXFOR_BIBCodeParserSupport.Combination combination = EXFOR_BIBCodeParserSupport.parseCombination( exforString, false, 0 );
		
		// create simple references for each sub reference
		List<EXFOR_Reference> components = new ArrayList<>(combination.getNbOperands());
		List<String> list = combination.getOperandsAndOperators();
		Iterator<String> it = list.iterator();
		// The loop reads operator and reference in pairs, relying on the list alternating
		// reference, operator, reference.
		String firstRef = it.next();
		components.add( parseSimple( dicProvider, firstRef ) );
		
		while( it.hasNext() ) {
			// check operator
			String operator = it.next();
			if( !"=".equals( operator ) ) {
				throw new EXFOR_Exception( "Separator must be '='", exforString );
			}
			
			// create simple reference
			String nextRef = it.next();
			components.add( parseSimple( dicProvider, nextRef ) );
		}
		
		return new EXFOR_MultipleReference( exforString, components );
	}
	
	public static EXFOR_Reference parseSimple( ArcDicProvider dicProvider, String exforString ) throws EXFOR_Exception {

		// the date is the subfield after the last comma
		int iFirstComma = exforString.indexOf( ',' );
		int iLastComma = exforString.lastIndexOf( ',' );
		// Needs two commas with at least one character between them; with zero or one comma both
		// indexes are equal and the difference is 0.
		if( iLastComma - iFirstComma < 2 ) {
			throw new EXFOR_Exception( "Bad reference coding, cannot find date subfield", exforString );
		}
		
		// extract date
		String codedDate = exforString.substring( iLastComma+1 );
		String reference = exforString.substring(0, iLastComma);

		// parse
		EXFOR_ReferenceDate referenceDate = EXFOR_ReferenceDate.parseDate( codedDate );
		
		// parse reference
		try
		{
			AbstractDicReference dicRef = DicReferenceParser.parse(dicProvider, reference, exforString );
			return new EXFOR_Reference( exforString, dicRef, referenceDate );
		}
		catch( DicReferenceParsingException drpe )
		{
			throw new EXFOR_Exception(drpe.getMessageType(), drpe.getMessageDetail());
		}
	}
}
