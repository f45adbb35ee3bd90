/*
 * Parses the fixed-column records of an EXFOR file one line at a time, on top of
 * EXFOR_RawInputStream, which holds the line under the cursor in the byte array currentLine. Each
 * constructor loads the first line. A caller peeks at that line with nextLineIs or
 * nextLineIsBIBKeyword and then calls the matching parse method. Each parse method checks the
 * system identifier, reads its 11-column fields and, on long enough lines, cross-checks the record
 * identification starting at index 66. Every check that fails throws before readNextLine is
 * reached, so a rejected line stays current.
 */
package org.brametro.janis.format.exfor.filters;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import org.brametro.janis.format.Position;
import org.brametro.janis.format.endf.filters.E11dot03;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.records.EXFOR_BIB;
import org.brametro.janis.format.exfor.records.EXFOR_BIBRecord;
import org.brametro.janis.format.exfor.records.EXFOR_COMMON;
import org.brametro.janis.format.exfor.records.EXFOR_DATA;
import org.brametro.janis.format.exfor.records.EXFOR_DataNumericalRecord;
import org.brametro.janis.format.exfor.records.EXFOR_DataTextRecord;
import org.brametro.janis.format.exfor.records.EXFOR_ENDBIB;
import org.brametro.janis.format.exfor.records.EXFOR_ENDCOMMON;
import org.brametro.janis.format.exfor.records.EXFOR_ENDDATA;
import org.brametro.janis.format.exfor.records.EXFOR_ENDENTRY;
import org.brametro.janis.format.exfor.records.EXFOR_ENDREQUEST;
import org.brametro.janis.format.exfor.records.EXFOR_ENDSUBENT;
import org.brametro.janis.format.exfor.records.EXFOR_ENDTRANS;
import org.brametro.janis.format.exfor.records.EXFOR_ENTRY;
import org.brametro.janis.format.exfor.records.EXFOR_RecordIdentifier;
import org.brametro.janis.format.exfor.records.EXFOR_SUBENT;
import org.brametro.janis.format.exfor.records.EXFOR_TRANS;
import org.brametro.janis.format.packed.PackedFormatInputStream;

/**
 *
 * Imports the lines of an EXFOR file.<br>
 * EXFOR files can be read directly from a disk
 * file or from a stream (such as unpacking process).
 * 
 *
 */
public class EXFOR_InputStream extends EXFOR_RawInputStream{
	
	/**
	 * Lines longer than 78 bytes are taken to carry a record identification. The TRANS, ENDTRANS,
	 * ENDREQUEST, ENTRY, ENDENTRY, SUBENT, ENDSUBENT and NOSUBENT parsers test this before
	 * cross-checking accession, subentry and sequence numbers, and skip those checks on shorter
	 * lines.
	 */
	private static final int LINE_LENGTH_WITH_RECID=78;
	/**
	 * Maximum number of data fields in a data record (numeric or textual).
	 * The characters specified as a field (<code>+0.1</code> or 
	 * <code>CHANNEL</code>, for instance) cannot exceed 11 characters in length. 
	 * This restriction ensures that there are six or less fields in every data record.
	 */
	private static final int NB_MAX_DATA_FIELDS_PER_RECORD=6;
	
	/**
	 * Contiguous codes from 1 to 18 accepted by nextLineIs and named by
	 * systemIdentifierCodeToString. A code outside this range makes nextLineIs throw
	 * IllegalArgumentException.
	 */
	public static final int TRANS=1;
	public static final int ENDTRANS=2;
	public static final int ENTRY=3;
	public static final int ENDENTRY=4;
	public static final int SUBENT=5;
	public static final int ENDSUBENT=6;
	public static final int NOSUBENT=7;
	public static final int BIB=8;
	public static final int ENDBIB=9;
	public static final int NOBIB=10;
	public static final int COMMON=11;
	public static final int ENDCOMMON=12;
	public static final int NOCOMMON=13;
	public static final int DATA=14;
	public static final int ENDDATA=15;
	public static final int NODATA=16;
	public static final int REQUEST=17;
	public static final int ENDREQUEST=18;
	
	/**
	 * Used only to build error messages, so an unknown code is rendered rather than rejected; for
	 * example, 42 gives "?? [42]".
	 */
	private String systemIdentifierCodeToString(int systemIdentifierCode){
		switch (systemIdentifierCode){
		case TRANS:
			return "TRANS";
		case ENDTRANS:
			return "ENDTRANS";
		case ENTRY:
			return "ENTRY";
		case ENDENTRY:
			return "ENDENTRY";
		case SUBENT:
			return "SUBENT";
		case ENDSUBENT:
			return "ENDSUBENT";
		case NOSUBENT:
			return "NOSUBENT";
    	case BIB:
    		return "BIB";
	    case ENDBIB:
    		return "ENDBIB";
    	case NOBIB:
    		return "NOBIB";
		case COMMON:
			return "COMMON";
		case ENDCOMMON:
			return "ENDCOMMON";
		case NOCOMMON:
			return "NOCOMMON";
		case DATA:
			return "DATA";
		case ENDDATA:
			return "ENDDATA";
		case NODATA:
			return "NODATA";
		case REQUEST:
			return "REQUEST";
		case ENDREQUEST:
			return "ENDREQUEST";
		default:
			return "?? ["+systemIdentifierCode+"]";
		}
	}
	
	/**
	 * Reads the first line immediately so that currentLine is filled before the first nextLineIs
	 * or parse call.
	 */
	public EXFOR_InputStream(InputStream is,Position endPos_p) throws IOException{
		super(is,endPos_p);
		readNextLine();
	}
	
    /**
     * Same as the other constructor, for input that comes from a packed-format stream.
     */
    public EXFOR_InputStream(PackedFormatInputStream inStream_p) throws IOException{
        super(inStream_p);
        readNextLine();
    }

	/**
	 * Checks whether the next line contains data associated with a given
	 * system identifier.<br>
	 * 
	 * For <code>DATA</code> system identifiers, the method only checks that 
	 * system identifier string matches ; it is the responsibility of the 
	 * caller to make sure that the line is a data record rather than a 
	 * minus record or something...<br>
	 * 
	 * The method throws an <code>EOFException</code> if called when
	 * the end of the file has been reached.
	 * 
	 * @param systemIdentifierCode one of the system identifier code (between 1 and 18)
	 * @return <code>true</code> If the line is appropriate for the code,
	 * <code>false</code> otherwise
	 * @throws IOException If anything wrong occurs
	 * @throws EXFOR_Exception If the line cannot be checked
	 */
	public boolean nextLineIs(int systemIdentifierCode) throws IOException,EXFOR_Exception{
		
		// The EOF test runs before the code is validated, so at end of file even an unknown code
		// produces an EOFException whose message contains "?? [n]".
		if (isEOF()) throw new EOFException("Unexpected EOF while trying to read "
				+"a "+systemIdentifierCodeToString(systemIdentifierCode)+
				" system identifier");
		
		// Only ENTRY and SUBENT pass true as the second argument. These are the two records whose
		// parse methods also read an alteration flag at index 11.
		switch(systemIdentifierCode){
		case TRANS:
			return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_TRANS,false);
		case ENDTRANS:
			return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_ENDTRANS,false);
		case ENTRY:
			return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_ENTRY,true);
		case ENDENTRY:
			return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_ENDENTRY,false);
		case SUBENT:
			return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_SUBENT,true);
		case ENDSUBENT:
			return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_ENDSUBENT,false);
		case NOSUBENT:
			return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_NOSUBENT,false);
    	case BIB:
    		return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_BIB,false);
	    case ENDBIB:
    		return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_ENDBIB,false);
    	case NOBIB:
    		return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_NOBIB,false);
		case COMMON:
			return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_COMMON,false);
		case ENDCOMMON:
			return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_ENDCOMMON,false);
		case NOCOMMON:
			return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_NOCOMMON,false);
		case DATA:
			return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_DATA,false);
		case ENDDATA:
			return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_ENDDATA,false);
		case NODATA:
			return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_NODATA,false);
		case REQUEST:
			return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_REQUEST,false);
		case ENDREQUEST:
			return currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_ENDREQUEST,false);
		default:
			throw new IllegalArgumentException("Unexpected systemIdentifierCode : "+
					systemIdentifierCode);
		}
	}
	
	/**
	 * Treats indices 0 to 10 as the keyword area, so a non-blank byte at index 10 alone is enough
	 * to return true. A line shorter than 11 bytes returns false whatever it holds.
	 */
	public boolean nextLineIsBIBKeyword() throws EXFOR_Exception{
		if (currentLine.length<11) return false;
		for (int i=0;i<11;i++){
			if (currentLine[i]!=' ') return true;
		}
		return false;
	}
	
	/**
	 * Layout read here: blanks from index 11, a centre character at index 18, a 3-digit sequence
	 * number at 19, a date at 22 spanning 11 bytes, free text from 33, and an optional record
	 * identification from 66.
	 */
	public EXFOR_TRANS parseTRANS() throws IOException,EXFOR_Exception{
		// The 33-byte minimum covers every field up to the end of the date, so the fixed-offset
		// reads below stay inside the array.
		if (currentLine.length<33){
			throw new EXFOR_Exception("TRANS Line too short","Length="+currentLine.length+" instead of 33 chars min");
		}
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_TRANS,false)){
			throw new EXFOR_Exception("TRANS expected");
		}
		
		if (!parseBlanks(currentLine, 11, 17)){
			throw new EXFOR_Exception("Expected blanks", "TRANS record, columns 12-18 ["+
					new String(currentLine,11,17)+"]");
		}
		
		// A blank centre character is later passed to EXFOR_TRANS as null instead of ' '.
		char centerIdentificationCharacter=(char)currentLine[18];
		
		// A sequence number of zero is likewise turned into null when the record is built.
		int sequenceNumber= parseInt(currentLine,19,3,false,true,2);
		Date date=parseDate(currentLine, 22, 11, "TRANS");
		String freeText = parseString(currentLine,33,66,true,true);
		if (currentLine.length>LINE_LENGTH_WITH_RECID){
			
			EXFOR_RecordIdentifier recId = parseRecordIdentification(currentLine, 66,true);
			// The first byte of the record identification acts as the file letter. If that byte is
			// 'A', for example, the accession number must read "A0000", and the subentry and
			// sequence numbers must both be 0.
			char fileIdentificationCharacter =(char)currentLine[66];
			
			if (!recId.getAccessionNumber().equals(fileIdentificationCharacter+"0000"))
				throw new EXFOR_Exception("Unexpected TRANS Accession number","Should be "+fileIdentificationCharacter+"0000");
			if (recId.getSubaccessionNumber()!=0) 
				throw new EXFOR_Exception("TRANS Subentry number must be 0",recId.getSubaccessionNumber());
			if (recId.getSequenceNumber()!=0) 
				throw new EXFOR_Exception("TRANS Sequence number must be 0",recId.getSequenceNumber());
		}
		// The line is consumed only after every check has passed, so the record is built from
		// values already taken out of the old line.
		readNextLine();
		return new EXFOR_TRANS(
					centerIdentificationCharacter==' '? null : Character.valueOf(centerIdentificationCharacter), 
					(sequenceNumber==0? null : Integer.valueOf(sequenceNumber)), 
					date, 
					freeText);
	}
	
	
	/**
	 * The identifier is checked first and the length second, in two steps, so that the error names
	 * the missing field: N1 on a line under 22 bytes, N2 on a line under 33 bytes.
	 */
	public EXFOR_ENDTRANS parseENDTRANS() throws IOException, EXFOR_Exception{
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_ENDTRANS,false)){
			throw new EXFOR_Exception("ENDTRANS expected");
		}
		
		if (currentLine.length<22){
			throw new EXFOR_Exception("ENDTRANS Line too short","N1");
		}
		
		int nbEntries= parseInt(currentLine,11,11,false,true,2);
		if (currentLine.length<33){
			throw new EXFOR_Exception("ENDTRANS Line too short","N2");
		}
		
		parseUnusedField("ENDTRANS", "N2", 22, 11, true);
		String freeText = parseString(currentLine,33,66,true,true);
		if (currentLine.length>LINE_LENGTH_WITH_RECID){
			
			EXFOR_RecordIdentifier recId = 
				parseRecordIdentification(currentLine, 66,true);
			
			char fileIdentificationCharacter=(char) currentLine[66];
			// The closing counterpart of the TRANS check. For a file byte of 'A' the expected
			// values are "A9999", 999 and 99999.
			if (!recId.getAccessionNumber().equals(fileIdentificationCharacter+"9999"))
				throw new EXFOR_Exception("Unexpected ENDTRANS Accession number","Read ["+recId.getAccessionNumber()+"] expecting ["+fileIdentificationCharacter+"9999]");
			if (recId.getSubaccessionNumber()!=999) 
				throw new EXFOR_Exception("ENDTRANS Subentry number must be 999",recId.getSubaccessionNumber());
			if (recId.getSequenceNumber()!=99999) 
				throw new EXFOR_Exception("ENDTRANS Sequence number must be 99999",recId.getSequenceNumber());
		}
		readNextLine();
		// N2 is passed as the literal 0 because parseUnusedField has already rejected any other
		// value.
		return new EXFOR_ENDTRANS(nbEntries, 0, freeText);
	}
	
	
	/**
	 * Validates a REQUEST header without keeping any of its fields. The project number and the
	 * date are parsed only so that malformed values raise an exception.
	 */
	public void parseREQUEST() throws IOException, EXFOR_Exception{
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_REQUEST,false)){
			throw new EXFOR_Exception("REQUEST expected");
		}
		if (!parseBlanks(currentLine, 11, 17)){
			throw new EXFOR_Exception("Expected blanks", "REQUEST record, columns 12-18 ["+new String(currentLine,11,17)+"]");
		}
	
		/* "PROJECT" is a number ?
		 * As opposed to what is done with TRANS records...
		 */
		parseInt(currentLine,19,3,false,false,2);
		parseDate(currentLine, 22, 11, "REQUEST");
		// Unlike the TRANS path, the record identification is parsed whatever the line length, and
		// the checks below run only when a value comes back.
		EXFOR_RecordIdentifier recId= parseRecordIdentification(currentLine, 66,true);
		if (recId!=null){ //May be 'null'
			if (!"00000".equals(recId.getAccessionNumber())) throw new EXFOR_Exception("REQUEST Accession number should be 00000",recId.getAccessionNumber());
			if (recId.getSubaccessionNumber()!=0) throw new EXFOR_Exception("REQUEST Subentry number must be 0",recId.getSubaccessionNumber());
			if (recId.getSequenceNumber()!=0) throw new EXFOR_Exception("REQUEST Sequence number must be 0",recId.getSequenceNumber());
		}
		readNextLine();
	}
	
	
	/**
	 * N1 is returned as the entry count. The free text ends where the record identification would
	 * begin.
	 */
	public EXFOR_ENDREQUEST parseENDREQUEST() throws IOException,EXFOR_Exception{
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_ENDREQUEST,false)){
			throw new EXFOR_Exception("ENDREQUEST expected");
		}	
		int nbEntries= parseInt(currentLine,11,11,false,true,2);
		// Field is supposed to be empty
		parseUnusedField("ENDREQUEST", "N2", 22, 11, true);
		String freeText=parseString(currentLine,33,66,true,true);
		if (currentLine.length>LINE_LENGTH_WITH_RECID){	
			
			EXFOR_RecordIdentifier recId = parseRecordIdentification(currentLine, 66, true);
			
			// Fixed sentinel values that close a request: accession "99999", subentry 999 and
			// sequence 99999.
			if (!"99999".equals(recId.getAccessionNumber())) throw new EXFOR_Exception("ENDREQUEST Accession number should be 99999",recId.getAccessionNumber());
			if (recId.getSubaccessionNumber()!=999) throw new EXFOR_Exception("ENDREQUEST Subentry number must be 999",recId.getSubaccessionNumber());
			if (recId.getSequenceNumber()!=99999) throw new EXFOR_Exception("ENDREQUEST Sequence number must be 99999",recId.getSequenceNumber());
		}
		readNextLine();
		return new EXFOR_ENDREQUEST(nbEntries, 0,freeText);
	}
	
	
	
	
	/**
	 * Reads the alteration flag at index 11, blanks after it, the accession number at index 17,
	 * the date at 22 and the free text at 33. The accession number is then cross-checked against
	 * the record identification.
	 */
	public EXFOR_ENTRY parseENTRY() throws IOException, EXFOR_Exception{
		if (currentLine.length<33){
			throw new EXFOR_Exception("ENRTY Line too short","Length="+currentLine.length+" instead of 33 chars min");
		}
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_ENTRY,true)){
			throw new EXFOR_Exception("ENTRY expected");
		}
		
		// Runs before the blank check, which starts at the same index 11, so a flag character is
		// validated here first.
		parseAlterationFlag("ENTRY");
		
		if (!parseBlanks(currentLine, 11, 16)){
			throw new EXFOR_Exception("Expected blanks", "ENTRY record, columns 12-17 ["+
					new String(currentLine,11,16)+"]");
		}
		
		String accessionNumber = parseAccessionNumber(currentLine, 17,false);
		Date date=parseDate(currentLine, 22, 11, "ENTRY");
		String freeText = parseString(currentLine,33,66,true,true);
		if (currentLine.length>LINE_LENGTH_WITH_RECID){	
			EXFOR_RecordIdentifier recId = parseRecordIdentification(currentLine, 66, false);
			
			if (!recId.getAccessionNumber().equals(accessionNumber))
				throw new EXFOR_Exception(
						"ENTRY Accession number mismatch","Read ["+recId.getAccessionNumber()+"] expecting ["+accessionNumber+"]");
			if (recId.getSubaccessionNumber()!=0) 
				throw new EXFOR_Exception("ENTRY Subentry number must be 000",recId.getSubaccessionNumber());
			// ENTRY must be the first record of its entry, hence a sequence number of 1 with
			// subentry 0.
			if (recId.getSequenceNumber()!=1) 
				throw new EXFOR_Exception("ENTRY Sequence number must be 00001",recId.getSequenceNumber());
		}
		readNextLine();
		return new EXFOR_ENTRY(accessionNumber, date, freeText);
	}
	
	/**
	 * Only the subentry (999) and sequence (99999) parts of the record identification are checked.
	 * The accession number is not compared with the one from the matching ENTRY, since no ENTRY
	 * state is kept in this stream.
	 */
	public EXFOR_ENDENTRY parseENDENTRY() throws IOException, EXFOR_Exception{
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_ENDENTRY,false)){
			throw new EXFOR_Exception("ENDENTRY expected");
		}
		int nbSubentries = parseInt(currentLine,11,11,false,true,2);
		parseUnusedField("ENDENTRY", "N2", 22, 11, true);
		String freeText = parseString(currentLine,33,66,true,true);
		if (currentLine.length>LINE_LENGTH_WITH_RECID){
			EXFOR_RecordIdentifier recId = parseRecordIdentification(currentLine, 66, false);
			if (recId.getSubaccessionNumber()!=999) 
				throw new EXFOR_Exception("ENDENTRY Subentry number must be 999",recId.getSubaccessionNumber());
			if (recId.getSequenceNumber()!=99999) 
				throw new EXFOR_Exception("ENDENTRY Sequence number must be 99999",recId.getSequenceNumber());
		}
		readNextLine();
		return new EXFOR_ENDENTRY(nbSubentries,0,freeText);
	}
	
	/**
	 * Same pattern as ENTRY, but the accession number starts at index 14 and is followed by a
	 * 3-digit subaccession number at 19. Both must match the record identification.
	 */
	public EXFOR_SUBENT parseSUBENT() throws IOException, EXFOR_Exception{
		if (currentLine.length<33){
			throw new EXFOR_Exception("SUBENT Line too short","Length="+currentLine.length+" instead of 33 chars min");
		}
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_SUBENT,true)){
			throw new EXFOR_Exception("SUBENT expected");
		}
		parseAlterationFlag("SUBENT");
		
		if (!parseBlanks(currentLine, 11, 13)){
			throw new EXFOR_Exception("Expected blanks", "SUBENT record, columns 12-14 ["+
					new String(currentLine,11,13)+"]");
		}
		
		String accessionNumber = parseAccessionNumber(currentLine, 14, false);
		int subaccessionNumber=parseInt(currentLine, 19, 3, false, false, 2);
		Date date=parseDate(currentLine, 22, 11, "SUBENT");
		
		String freeText = parseString(currentLine,33,66,true,true);
		if (currentLine.length>LINE_LENGTH_WITH_RECID){
			
			EXFOR_RecordIdentifier recId = parseRecordIdentification(currentLine, 66, false);

			if (!recId.getAccessionNumber().equals(accessionNumber))
				throw new EXFOR_Exception("SUBENT Accession number mismatch","Read ["+recId.getAccessionNumber()+"] expecting ["+accessionNumber+"]");
			if (recId.getSubaccessionNumber()!=subaccessionNumber) 
				throw new EXFOR_Exception("SUBENT Subentry number mismatch","Read ["+recId.getSubaccessionNumber()+"] expecting ["+subaccessionNumber+"]");
			if (recId.getSequenceNumber()!=1) 
				throw new EXFOR_Exception("SUBENT Sequence number must be 00001",recId.getSequenceNumber());
		}
		readNextLine();
		return new EXFOR_SUBENT(accessionNumber, subaccessionNumber, date, freeText);
	}
	
	/**
	 * The subentry being closed is not remembered between calls, so its number is only
	 * range-checked. A subentry of 0 or 1000 is rejected, while any value from 1 to 999 passes.
	 */
	public EXFOR_ENDSUBENT parseENDSUBENT() throws IOException, EXFOR_Exception{
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_ENDSUBENT,false)){
			throw new EXFOR_Exception("ENDSUBENT expected");
		}
 		int numberOfRecords = parseInt(currentLine, 11, 11, false, true, 2);
		parseUnusedField("ENDSUBENT", "N2", 22, 11, true);
		String freeText = parseString(currentLine,33,66,true,true);
		if (currentLine.length>LINE_LENGTH_WITH_RECID){
			
			EXFOR_RecordIdentifier recId = parseRecordIdentification(currentLine, 66, false);

			if (recId.getSubaccessionNumber()<1 || recId.getSubaccessionNumber()>999) 
				throw new EXFOR_Exception("ENDSUBENT Subentry number must be between 001 and 999",recId.getSubaccessionNumber());
			if (recId.getSequenceNumber()!=99999) 
				throw new EXFOR_Exception("ENDSUBENT Sequence number must be 99999",recId.getSequenceNumber());
		}

		readNextLine();
		return new EXFOR_ENDSUBENT(numberOfRecords,0,freeText);
	}
	
	/**
	 * Validates a placeholder for an absent subentry and returns nothing. It has no free text, and
	 * the date is optional.
	 */
	public void parseNOSUBENT() throws IOException, EXFOR_Exception{
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_NOSUBENT,false)){
			throw new EXFOR_Exception("NOSUBENT expected");
		}
		if (!parseBlanks(currentLine, 11, 13)){
			throw new EXFOR_Exception("Expected blanks", "NOSUBENT record, columns 12-14 ["+
					new String(currentLine,11,13)+"]");
		}
		String accessionNumber =parseAccessionNumber(currentLine, 14,false);
		
		int subentryNumber = parseInt(currentLine,19,3,false,false,2);
		
		// The date is read only when all 11 of its bytes (22 to 32) are present, so a NOSUBENT
		// line may stop right after the subentry number.
		if (currentLine.length>=33){
			parseDate(currentLine, 22, 11, "NOSUBENT");
		}
		
		if (currentLine.length>LINE_LENGTH_WITH_RECID){
			EXFOR_RecordIdentifier recId = parseRecordIdentification(currentLine, 66, false);

			if (!recId.getAccessionNumber().equals(accessionNumber))
				throw new EXFOR_Exception("NOSUBENT Accession number mismatch","Read ["+recId.getAccessionNumber()+"] expecting ["+accessionNumber+"]");
			if (recId.getSubaccessionNumber()!=subentryNumber) 
				throw new EXFOR_Exception("NOSUBENT Subentry number mismatch","Read ["+recId.getSubaccessionNumber()+"] expecting ["+subentryNumber+"]");
			if (recId.getSequenceNumber()!=1) 
				throw new EXFOR_Exception("NOSUBENT Sequence number must be 00001",recId.getSequenceNumber());
		}
		readNextLine();
	}
	
	
	/**
	 * N1 is the keyword count and N2 the record count, both read from 11-byte fields. The record
	 * identification is parsed only for validation; its value is discarded and nothing is
	 * cross-checked.
	 */
	public EXFOR_BIB parseBIB() throws IOException, EXFOR_Exception{
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_BIB,false)){
			throw new EXFOR_Exception("BIB expected");
		}
		
		int keywordsNumber = parseInt(currentLine, 11, 11, false, true, 2);
		int recordsNumber = parseInt(currentLine, 22, 11, false, true, 2);
		String freeText = parseString(currentLine,33,66,true,true);

		parseRecordIdentification(currentLine, 66, false);
		
		readNextLine();
		return new EXFOR_BIB(keywordsNumber, recordsNumber, freeText);
	}
	
	/**
	 * Mirrors parseBIB, with N2 required to be absent or zero.
	 */
	public EXFOR_ENDBIB parseENDBIB() throws IOException, EXFOR_Exception{
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_ENDBIB,false)){
			throw new EXFOR_Exception("ENDBIB expected");
		}
		
		int recordsNumber = parseInt(currentLine, 11, 11, false, true, 2);
		parseUnusedField("ENDBIB", "N2", 22, 11, true);
		String freeText = parseString(currentLine,33,66,true,true);

		parseRecordIdentification(currentLine, 66, false);
	
		readNextLine();
		return new EXFOR_ENDBIB(recordsNumber, freeText);
	}
	
	/**
	 * Both unused fields are read with allowShorterLine set to false, so the line must be longer
	 * than 22 bytes. NOCOMMON and NODATA, by contrast, accept lines that end earlier.
	 */
	public void parseNOBIB() throws IOException, EXFOR_Exception{
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_NOBIB,false)){
			throw new EXFOR_Exception("NOBIB expected");
		}
		parseUnusedField("NOBIB", "N1", 11, 11,false);
		parseUnusedField("NOBIB", "N2", 22, 11,false);
		parseRecordIdentification(currentLine, 66, false);
		readNextLine();
	}
	
	
	/**
	 * Unlike BIB and DATA, this method checks the length before each numeric field, so a short
	 * line yields a message naming N1 or N2.
	 */
	public EXFOR_COMMON parseCOMMON() throws IOException, EXFOR_Exception{
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_COMMON,false)){
			throw new EXFOR_Exception("COMMON expected");
		}
		if (currentLine.length<22){
			throw new EXFOR_Exception("COMMON Line too short","N1");
		}
		
		// N1 is the number of common data fields and N2 the number of records that follow.
		int commonDataFieldsNumber = parseInt(currentLine, 11, 11, false, true, 2);
		if (currentLine.length<33){
			throw new EXFOR_Exception("COMMON Line too short","N2");
		}
		int recordsNumber = parseInt(currentLine, 22, 11, false, true, 2);
		String freeText = parseString(currentLine,33,66,true,true);
		
		//<nr> is not cross-checked here...
		parseRecordIdentification(currentLine, 66, false);
		readNextLine();
		return new EXFOR_COMMON(commonDataFieldsNumber, recordsNumber, freeText);
	}
	public EXFOR_ENDCOMMON parseENDCOMMON() throws IOException, EXFOR_Exception{
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_ENDCOMMON,false)){
			throw new EXFOR_Exception("ENDCOMMON expected");
		}
		
		int recordsNumber= parseInt(currentLine, 11, 11, false, true, 2);
		parseUnusedField("ENDCOMMON", "N2", 22, 11, true);
		String freeText= parseString(currentLine,33,66,true,true);
		
		//<nr> is not cross-checked here...
		parseRecordIdentification(currentLine, 66, false);
		readNextLine();
		return new EXFOR_ENDCOMMON(recordsNumber, freeText);
	}

	public void parseNOCOMMON() throws IOException, EXFOR_Exception{
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_NOCOMMON,false)){
			throw new EXFOR_Exception("NOCOMMON expected");
		}
		parseUnusedField("NOCOMMON", "N1", 11, 11, true);
		parseUnusedField("NOCOMMON", "N2", 22, 11, true);

		//<nr> is not cross-checked here ...
		parseRecordIdentification(currentLine, 66, false);
		readNextLine();
	}
	
	/**
	 * N1 is the field count and N2 the count of data lines, both returned in EXFOR_DATA for the
	 * caller to use.
	 */
	public EXFOR_DATA parseDATA() throws IOException, EXFOR_Exception{
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_DATA,false)){
			throw new EXFOR_Exception("DATA expected");
		}
		int fieldsNumber = parseInt(currentLine, 11, 11, false, true, 2);
		int dataLinesNumber= parseInt(currentLine, 22, 11, false, true, 2);
		String freeText = parseString(currentLine,33,66,true,true);
		
		//<nr> is not cross-checked here ...
		parseRecordIdentification(currentLine, 66, false);
		readNextLine();
		return new EXFOR_DATA(fieldsNumber, dataLinesNumber, freeText);
	}
	
	
	public EXFOR_ENDDATA parseENDDATA() throws IOException, EXFOR_Exception{
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_ENDDATA,false)){
			throw new EXFOR_Exception("ENDDATA expected");
		}
		int recordsNumber = parseInt(currentLine, 11, 11, false, true, 2);
		parseUnusedField("ENDDATA", "N2", 22, 11, true);
		String freeText= parseString(currentLine, 33, 66, true, true);
		//<nr> is not cross-checked here...
		parseRecordIdentification(currentLine, 66, false);
		readNextLine();
		return new EXFOR_ENDDATA(recordsNumber, freeText);
	}
	
	/**
	 * A placeholder for an absent data section. Both count fields must be zero or lie beyond the
	 * end of the line.
	 */
	public void parseNODATA() throws IOException, EXFOR_Exception{
		if (!currentLineStartsWithSystemIdentifier(EXFOR_RawInputStream.BYTES_NODATA,false)){
			throw new EXFOR_Exception("NODATA expected");
		}
		parseUnusedField("NODATA", "N1", 11, 11, true);
		parseUnusedField("NODATA", "N2", 22, 11, true);
		
		//<nr> is not cross-checked here ...
		parseRecordIdentification(currentLine, 66, false);
		readNextLine();
	}
	
	/**
	 * Splits a BIB line into a keyword (from index 0), a reaction pointer (index 10) and an
	 * information field (from index 11). An empty keyword becomes null, which marks a line that
	 * carries no keyword of its own.
	 */
	public EXFOR_BIBRecord parseBIBline()throws IOException,EXFOR_Exception{
		String keyword = parseString(currentLine, 0, 9, true, true);
		// A line under 11 bytes cannot hold a pointer or an information field, so it is accepted
		// only if its keyword is empty, and it then yields an EXFOR_BIBRecord built with no
		// arguments.
		if (currentLine.length<11){
			if (keyword.length()>0){
				throw new EXFOR_Exception(keyword, "BIB line with only a keyword - contains neither "+
						"coded information nor freetext");
			}
			readNextLine();
			return new EXFOR_BIBRecord();
		}
		char ch= (char)currentLine[10];
		
		Character reactionPointer = (ch==' '? null : Character.valueOf(ch));
		String informationField=parseString(currentLine,11,65,true,false);
		readNextLine();
		return new EXFOR_BIBRecord(keyword.length()>0? keyword : null, reactionPointer, informationField);
	}

	/**
	 * Field i starts at index 11*i. With nbFields=2, for example, fields come from indices 0 and
	 * 11, and a field that starts past the end of the line becomes "". The six-field cap keeps
	 * every field start within 66 bytes.
	 */
	public EXFOR_DataTextRecord parseDataTextRecord(int nbFields) throws IOException,EXFOR_Exception{
		if (nbFields<1 || nbFields>NB_MAX_DATA_FIELDS_PER_RECORD) throw new IllegalArgumentException("nbFields="+nbFields);
		
		String[] fields = new String[nbFields];
		for (int i=0;i<nbFields;i++){
			if (i*11 < currentLine.length)
				fields[i]=parseString(currentLine,11*i,11*(i+1)-1,true,false);
			else fields[i]="";
		}
		// The positions after the requested fields, up to the sixth, must be blank. With
		// nbFields=2, any text from index 22 onward raises "Ignored field".
		for (int i=nbFields;i<NB_MAX_DATA_FIELDS_PER_RECORD;i++){
			if (i*11 < currentLine.length){
				String field=parseString(currentLine,11*i,11*(i+1)-1,true,false);
				if (field.trim().length()>0){
					throw new EXFOR_Exception("Ignored field", field);
				}
			}
		}
		readNextLine();
		return new EXFOR_DataTextRecord(fields);
	}
	
	
	/**
	 * Parses up to six 11-byte numeric fields into BigDecimal values. A blank field stays null in
	 * the returned array, which always holds six entries whatever nbFields is.
	 */
	public EXFOR_DataNumericalRecord parseDataRecord(int nbFields) throws IOException,EXFOR_Exception{
		if (nbFields<1 || nbFields>NB_MAX_DATA_FIELDS_PER_RECORD) throw new IllegalArgumentException("nbFields="+nbFields);
		
		boolean[] empty = new boolean[NB_MAX_DATA_FIELDS_PER_RECORD];
		Arrays.fill(empty,true);
		// The bytes are copied into fixed 11-byte buffers so that each field can be parsed with
		// the same offset and length. A line of 30 bytes, for example, fills field 0 from bytes
		// 0-10, field 1 from 11-21, and field 2 from 22-29 plus three padding blanks, while fields
		// 3 to 5 are all blanks.
		byte[][] rawFields = new byte[NB_MAX_DATA_FIELDS_PER_RECORD][11];
		
		int iCurrentLine=0;
		for (int i=0;i<NB_MAX_DATA_FIELDS_PER_RECORD;i++){
            int iField;
            for (iField=0;iField<11 && iCurrentLine < currentLine.length;iField++,iCurrentLine++){
				rawFields[i][iField]=currentLine[iCurrentLine];
                if (empty[i]){
                    // A field stops counting as empty at its first non-blank byte. Only these
                    // fields are parsed below.
                    if (rawFields[i][iField]!=' ') empty[i]=false;
                }
			}
            while (iField<11) rawFields[i][iField++]=' ';
		}
		
		int nbNonEmptyFields=0;
		BigDecimal[] fields=new BigDecimal[NB_MAX_DATA_FIELDS_PER_RECORD];
		for (int i=0;i<fields.length;i++){
			if (!empty[i]){
				try {
					// Every non-empty field is parsed, including those beyond nbFields. A
					// NumberFormatException is turned into an EXFOR_Exception that carries the raw
					// 11 bytes.
					fields[i]=E11dot03.parseAsBigDecimal(rawFields[i], 0, rawFields[i].length);
					nbNonEmptyFields++;
				} catch (NumberFormatException e){
					throw new EXFOR_Exception("Bad value",new String(rawFields[i]));
				}
			}
		}
		// The error detail is the surplus count. For example, 4 non-empty fields with nbFields=3
		// report 1.
		if (nbNonEmptyFields>nbFields){
			throw new EXFOR_Exception("Ignored field(s)",nbNonEmptyFields-nbFields);
		}
		readNextLine();
		return new EXFOR_DataNumericalRecord(fields);
	}
	
	
	//========  Private methods for parsing fields ========
	private void parseAlterationFlag(String systemIdentifier) throws EXFOR_Exception{
		if (currentLine.length<12)
			throw new EXFOR_Exception("Line too short","Trying to read from alteration flag in column 11");
		char alterationFlag=(char) currentLine[11];
		switch(alterationFlag){
		case ' ':
		case 'C':
		case 'D':
		case 'I':
		case 'R':
		case 'T':
		case '*':
			return;
		default:
			throw new EXFOR_Exception(
					"Unexpected alteration flag",systemIdentifier+" record, column 11 ["+alterationFlag+"]");
		}
	}
	
	/**
	 * Accepts a field only if its parsed integer value is 0. When the line ends at or before
	 * fieldOffset, the result depends on allowShorterLine: with offset 22 and a 20-byte line, the
	 * call passes if it is true and throws "Line too short" with the field name if it is false.
	 */
	private void parseUnusedField(String systemIdentifier, String fieldName,
					int fieldOffset,int fieldLength,boolean allowShorterLine)throws EXFOR_Exception{
		if (currentLine.length>fieldOffset){
			int zero = parseInt(currentLine,fieldOffset,fieldLength,false,true,2);
			if (zero!=0) {
				throw new EXFOR_Exception(systemIdentifier+" : "+fieldName+" should be blank or zero",zero);
			}
		} else if (!allowShorterLine) {
			throw new EXFOR_Exception(systemIdentifier+" Line too short",fieldName);
        }
	}


}
