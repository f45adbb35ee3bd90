/*
 * Builds a CINDA_Reference from the three reference fields of a CINDA line: a type character, a
 * reference string and a reference date. parse checks the character against the dictionary
 * provider's reference types, then sends '0' and '4' to the EXFOR checks, '3' to the data library
 * lookup, and every other known type to the generic dictionary parser. Each path reports malformed
 * input by throwing CINDA_Exception, and the class keeps no state between calls.
 */
package org.brametro.janis.format.cinda.data.reference;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.DataLibraryCode;
import org.brametro.janis.data.dictionaries.codes.DicDataLibrariesCodes;
import org.brametro.janis.data.dictionaries.references.ReferenceType;
import org.brametro.janis.data.references.AbstractDicReference;
import org.brametro.janis.data.references.DicReferenceParser;
import org.brametro.janis.data.references.DicReferenceParsingException;
import org.brametro.janis.format.cinda.CINDA_Exception;

public class CINDA_ReferenceParser
{
	/**
	 * Private so the class is used only through its static methods.
	 */
	@SuppressWarnings("unused")
	private CINDA_ReferenceParser()
	{
		// nothing to do
	}
	
	public static CINDA_Reference parse(
			ArcDicProvider dicProvider,
			char referenceTypeChar, 
			String referenceString,
			CINDA_ReferenceDate refDate) 
	throws CINDA_Exception
	{
		// Rejecting unknown characters here means the lookup and switch below only see types the
		// dictionary knows.
		if(!dicProvider.getReferenceTypes().containsKey(
				String.valueOf(referenceTypeChar)))
		{
			throw new CINDA_Exception(
				"Unexpected referenceType [" + referenceTypeChar + "]");
		}
		
		ReferenceType referenceType = 
			dicProvider.getReferenceTypes().getReferenceType(
			String.valueOf(referenceTypeChar));
		
		switch(referenceTypeChar)
		{
			case '0':
			case '4':
				return parseEXFOR(dicProvider, referenceType, referenceString, refDate);
			case '3':
				return parseDataLibrary(dicProvider, referenceType, referenceString, refDate);
		}
		
		// Known types other than '0', '3' and '4' reach this dictionary-based parsing.
		return parseDic(dicProvider, referenceType, referenceString, refDate);		
	}
	
	private static CINDA_ReferenceDataLibrary parseDataLibrary(
			ArcDicProvider dicProvider,
			ReferenceType refType,
			String referenceString,
			CINDA_ReferenceDate refDate) 
	throws CINDA_Exception
	{	
		DicDataLibrariesCodes dicDataLibrariesCodes =
			dicProvider.getDataLibrariesCodes();
		
		DataLibraryCode libraryCode = null;
		String versionDatasetPart = ""; 
		String dataLibraryKey = "";
		// The whole string is tried first as the library key, with an empty version part.
		int iEnd = referenceString.length();
		dataLibraryKey = referenceString.substring(0, iEnd);
		
		// shorten the key until it matches a known data library
		while(iEnd > 1 && !dicDataLibrariesCodes.containsKey(dataLibraryKey))
		{
			// Each pass moves one trailing character from the key into the version part; for
			// "ABC12" with "ABC" known, the keys tried are "ABC12", "ABC1", "ABC" and the version
			// part ends as "12".
			--iEnd;
			dataLibraryKey = referenceString.substring(0, iEnd);
			versionDatasetPart = referenceString.substring(iEnd);
		}
		
		
		// Needed because the loop also stops at a one-character key, or never runs for an empty or
		// one-character string, without a match.
		if(!dicDataLibrariesCodes.containsKey(dataLibraryKey))
		{
			throw new CINDA_Exception(
					"Unknown Data Library Reference", 
					dataLibraryKey);
		}
		

		libraryCode = dicDataLibrariesCodes.getDataLibraryCode(dataLibraryKey);
		
		// An exact match of the whole string leaves no version part, passed on as null.
		if(versionDatasetPart.length() <= 0)
			versionDatasetPart = null;
		
		return new 
			CINDA_ReferenceDataLibrary(refType, libraryCode, versionDatasetPart, refDate);
		
	}
	
	private static CINDA_ReferenceEXFOR parseEXFOR(
			ArcDicProvider dicProvider,
			ReferenceType refType,
			String referenceString,
			CINDA_ReferenceDate refDate) 
	throws CINDA_Exception
	{		
		if(!referenceString.startsWith("EXFOR"))
		{
			throw new CINDA_Exception(
					"EXFOR reference must starts with 'EXFOR'",
					referenceString);
		}
		
		// Only "EXFOR" plus a five-character accession and a dot (11 characters), or the same plus
		// three subaccession characters (14 characters), are accepted.
		if(referenceString.length() != 11 && referenceString.length() != 14)
		{	
			throw new CINDA_Exception(
					"Bad EXFOR reference (length)",
					referenceString);
		}
					
		// the next full stop must be at [11]
		if(referenceString.charAt(10) != '.')
		{
			throw new CINDA_Exception(
					"Bad EXFOR reference (no full stop)",
					referenceString);
		}
		
		String accessionNumber = referenceString.substring(5,10);
		// Position 0 of the accession is not checked; positions 1 to 4 must be digits.
		for(int i = 1; i < 5; ++i)
		{
			if(accessionNumber.charAt(i)<'0' || accessionNumber.charAt(i)>'9')
			{
				throw new CINDA_Exception(
						"EXFOR reference : bad accession number",
						referenceString);
			}
		}
		
		Integer subaccessionNumber = null;
		if(referenceString.length() == 14)
		{			
			try
			{
				subaccessionNumber = 
					Integer.valueOf(referenceString.substring(11));
			}
			catch(NumberFormatException e)
			{
				throw new CINDA_Exception(
						"EXFOR reference : bad subaccession number",
						referenceString);
			}		

			// Subaccession 001 is rejected outright.
			if(subaccessionNumber.intValue() == 1)
			{
				throw new CINDA_Exception(
						"EXFOR reference : subaccession number is 001",
						referenceString);
			}
		}
		
		// Accession "00000" allows only subaccession 000 or none; "00000.005" fails here.
		if(subaccessionNumber != null && 
			subaccessionNumber.intValue() != 0 &&
			"00000".equals(accessionNumber))
		{
			throw new CINDA_Exception(
					"EXFOR reference : subaccession number must be 000 or blanks",
					referenceString);
		}
		
		// Any other accession may not use subaccession 000, so "12345.000" fails here.
		if(subaccessionNumber != null && 
			subaccessionNumber.intValue() == 0 &&
			!"00000".equals(accessionNumber))
		{
			throw new CINDA_Exception(
					"EXFOR reference : subaccession number is 000",
					referenceString);
		}
		
		return new CINDA_ReferenceEXFOR(
				refType, 
				accessionNumber, 
				subaccessionNumber,
				refDate);
	}	
	
	private static CINDA_ReferenceDic parseDic(
			ArcDicProvider dicProvider,
			ReferenceType refType,
			String referenceString,
			CINDA_ReferenceDate refDate) 
	throws CINDA_Exception
	{			
		try
		{
			// The error text joins type key, reference string and date with commas, as the fields
			// appear on the line.
			String referenceErrMsg = refType.getKey() + "," + referenceString + "," + refDate.getCINDAString();
            AbstractDicReference dicRef = 
                    DicReferenceParser.parse(dicProvider, refType, referenceString, referenceErrMsg);
			return new CINDA_ReferenceDic(dicRef, refDate);		
		}
		catch(DicReferenceParsingException e)
		{
			// Dictionary parsing failures are rethrown as CINDA_Exception, keeping their message
			// type and detail.
			throw new CINDA_Exception(e.getMessageType(), e.getMessageDetail());
		}
	}
}
