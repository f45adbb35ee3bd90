/*
 * Decodes EXFOR records line by line on top of a raw reader that holds the current line as bytes
 * in currentLine, checking each record's fixed columns and turning it into a record object. Both
 * constructors load the first line, so currentLine is ready before any call. Every parse method
 * reads only currentLine and, once its checks pass, calls readNextLine to move on, while
 * nextLineIs and nextLineIsBIBKeyword inspect the line without calling readNextLine. A caller can
 * therefore peek with nextLineIs to pick the parser for the next record, and the parser throws
 * EXFOR_Exception when the line does not fit. TRANS, the file-level closing records and the entry
 * and subentry records also check the numbers in the record identification at offset 66 when the
 * line is long enough to hold it.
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
import org.brametro.janis.format.exfor.records.EXFOR_ENDSUBENT;
import org.brametro.janis.format.exfor.records.EXFOR_ENTRY;
import org.brametro.janis.format.exfor.records.EXFOR_FileLevelClosingRecord;
import org.brametro.janis.format.exfor.records.EXFOR_RecordIdentifier;
import org.brametro.janis.format.exfor.records.EXFOR_SUBENT;
import org.brametro.janis.format.exfor.records.EXFOR_TRANS;
import org.brametro.janis.format.packed.PackedFormatInputStream;

/**
 * This class implements a way to read and decode the records of an EXFOR file.
 */
public class EXFOR_InputStream extends EXFOR_RawInputStream {
	/**
	 * A line longer than this many bytes is taken to carry the record identification read from
	 * offset 66. At length 79, offsets 66 to 78 give 13 characters: room for a 5-character
	 * accession such as x0000, a subaccession up to 999 and a sequence number up to 99999. Offsets
	 * in this class are 0-based while the inline comments name 1-based columns, so offset 11 is
	 * column 12.
	 */
	private static final int LINE_LENGTH_WITH_RECID = 78;
	/**
	 * Data lines hold at most six fields of 11 bytes, at offsets 0 to 65. Both data parsers reject
	 * a requested field count outside 1 to this value.
	 */
	private static final int NB_MAX_DATA_FIELDS_PER_RECORD = 6;

	/**
	 * These integer codes name the system identifiers. nextLineIs and the file-level parsers map
	 * them to the parent's BYTES_ constants, and systemIdentifierCodeToString maps them to names
	 * for messages, so a new code needs a case in each switch that should accept it.
	 */
	public static final int TRANS = 1;
	public static final int ENDTRANS = 2;
	public static final int ENTRY = 3;
	public static final int ENDENTRY = 4;
	public static final int SUBENT = 5;
	public static final int ENDSUBENT = 6;
	public static final int NOSUBENT = 7;
	public static final int BIB = 8;
	public static final int ENDBIB = 9;
	public static final int NOBIB = 10;
	public static final int COMMON = 11;
	public static final int ENDCOMMON = 12;
	public static final int NOCOMMON = 13;
	public static final int DATA = 14;
	public static final int ENDDATA = 15;
	public static final int NODATA = 16;
	public static final int REQUEST = 17;
	public static final int ENDREQUEST = 18;
	public static final int LIB = 19;
	public static final int ENDLIB = 20;
	public static final int MASTER = 21;
	public static final int ENDMASTER = 22;
	
	/**
	 * Reads the first line at once so currentLine holds the record that the first nextLineIs or
	 * parse call inspects.
	 */
	public EXFOR_InputStream(InputStream inputStream, Position initialPosition) throws IOException {
		super(inputStream, initialPosition);
		readNextLine();
	}

	/**
	 * Primes currentLine in the same way as the other constructor, but reads from a packed-format
	 * stream.
	 */
	public EXFOR_InputStream(PackedFormatInputStream packedInputStream) throws IOException {
		super(packedInputStream);
		readNextLine();
	}

	/**
	 * An unknown code yields "?? [n]" rather than an exception, so this can build messages even
	 * while reporting a bad code.
	 */
	public static String systemIdentifierCodeToString(int systemIdentifierCode) {
		switch (systemIdentifierCode) {
		case TRANS: return "TRANS";
			
		case ENDTRANS: return "ENDTRANS";

		case ENTRY: return "ENTRY";

		case ENDENTRY: return "ENDENTRY";

		case SUBENT: return "SUBENT";
		case ENDSUBENT: return "ENDSUBENT";

		case NOSUBENT: return "NOSUBENT";

		case BIB: return "BIB";
		case ENDBIB: return "ENDBIB";

		case NOBIB: return "NOBIB";

		case COMMON: return "COMMON";
		case ENDCOMMON: return "ENDCOMMON";

		case NOCOMMON: return "NOCOMMON";

		case DATA: return "DATA";
		case ENDDATA: return "ENDDATA";

		case NODATA: return "NODATA";

		case REQUEST: return "REQUEST";
		case ENDREQUEST: return "ENDREQUEST";

		case LIB: return "LIB";
		case ENDLIB: return "ENDLIB";

		case MASTER: return "MASTER";
		case ENDMASTER: return "ENDMASTER";

		default: return "?? ["+systemIdentifierCode+"]";
		}
	}

	/**
	 * Peeks at the current line without consuming it. At end of input it throws EOFException
	 * rather than returning false, so running out of lines is reported as an error, not as a
	 * mismatch.
	 */
	public boolean nextLineIs(int systemIdentifierCode) throws IOException, EXFOR_Exception {
		if (isEOF()) throw new EOFException("Unexpected EOF while trying to read a "+systemIdentifierCodeToString(systemIdentifierCode)+" system identifier");

		switch (systemIdentifierCode) {
		case TRANS:
			return currentLineStartsWithSystemIdentifier(BYTES_TRANS, false);
		case ENDTRANS:
			return currentLineStartsWithSystemIdentifier(BYTES_ENDTRANS, false);
		// ENTRY and SUBENT are the only identifiers passed true, the same flag that parseENTRY and
		// parseSUBENT pass; those are the two records that also read an alteration flag at offset
		// 11.
		case ENTRY:
			return currentLineStartsWithSystemIdentifier(BYTES_ENTRY, true);
		case ENDENTRY:
			return currentLineStartsWithSystemIdentifier(BYTES_ENDENTRY, false);
		case SUBENT:
			return currentLineStartsWithSystemIdentifier(BYTES_SUBENT, true);
		case ENDSUBENT:
			return currentLineStartsWithSystemIdentifier(BYTES_ENDSUBENT, false);
		case NOSUBENT:
			return currentLineStartsWithSystemIdentifier(BYTES_NOSUBENT, false);
		case BIB:
			return currentLineStartsWithSystemIdentifier(BYTES_BIB, false);
		case ENDBIB:
			return currentLineStartsWithSystemIdentifier(BYTES_ENDBIB, false);
		case NOBIB:
			return currentLineStartsWithSystemIdentifier(BYTES_NOBIB, false);
		case COMMON:
			return currentLineStartsWithSystemIdentifier(BYTES_COMMON, false);
		case ENDCOMMON:
			return currentLineStartsWithSystemIdentifier(BYTES_ENDCOMMON, false);
		case NOCOMMON:
			return currentLineStartsWithSystemIdentifier(BYTES_NOCOMMON, false);
		case DATA:
			return currentLineStartsWithSystemIdentifier(BYTES_DATA, false);
		case ENDDATA:
			return currentLineStartsWithSystemIdentifier(BYTES_ENDDATA, false);
		case NODATA:
			return currentLineStartsWithSystemIdentifier(BYTES_NODATA, false);
		case REQUEST:
			return currentLineStartsWithSystemIdentifier(BYTES_REQUEST, false);
		case ENDREQUEST:
			return currentLineStartsWithSystemIdentifier(BYTES_ENDREQUEST, false);
		case LIB:
			return currentLineStartsWithSystemIdentifier(BYTES_LIB, false);
		case ENDLIB:
			return currentLineStartsWithSystemIdentifier(BYTES_ENDLIB, false);
		case MASTER:
			return currentLineStartsWithSystemIdentifier(BYTES_MASTER, false);
		case ENDMASTER:
			return currentLineStartsWithSystemIdentifier(BYTES_ENDMASTER, false);
		// A code outside the constants is a caller error, so it is reported as
		// IllegalArgumentException rather than as bad input.
		default:
			throw new IllegalArgumentException("Unexpected systemIdentifierCode : "+systemIdentifierCode);
		}
	}

	/**
	 * Returns true when any byte at offsets 0 to 10 is non-blank, covering both the keyword and
	 * the pointer at offset 10. A line with a blank keyword but '1' at offset 10 therefore returns
	 * true, while a line shorter than 11 bytes always returns false.
	 */
	public boolean nextLineIsBIBKeyword() throws EXFOR_Exception {
		if (currentLine.length < 11) return false;

		for (int i = 0; i < 11; i++) {
			if (currentLine[i]!=' ') return true;
		}

		return false;
	}

	/**
	 * Decodes the TRANS record: a centre character at offset 18, a 3-digit sequence number at
	 * offset 19, the date at offset 22 and free text from offset 33. The 33-byte minimum
	 * guarantees that these fixed fields exist before any of them is read.
	 */
	public EXFOR_TRANS parseTRANS() throws IOException, EXFOR_Exception {
		if (currentLine.length < 33) throw new EXFOR_Exception("TRANS Line too short", "Length="+currentLine.length+" instead of 33 chars min");

		if (!currentLineStartsWithSystemIdentifier(BYTES_TRANS, false)) throw new EXFOR_Exception("TRANS expected");

		// columns 12-18 should be blank
		if (!parseBlanks(currentLine, 11, 17)) throw new EXFOR_Exception("Expected blanks", "TRANS record, columns 12-18 ["+new String(currentLine, 11, 17, CHARSET)+"]");

		// Center identification
		char centerIdentificationCharacter = (char)currentLine[18];

		// Transmission sequence number
		int sequenceNumber = parseInt(currentLine, 19, 3, false, true,JUSTIFY_RIGHT);

		// Date
		Date date = parseDate(currentLine, 22, 11, "TRANS");

		// Free text
		String freeText = parseString(currentLine, 33, 66, true, true);

		// The record identification is optional. Its numbers are checked only on lines longer than
		// 78 bytes.
		if (currentLine.length > LINE_LENGTH_WITH_RECID) {
			EXFOR_RecordIdentifier recId = parseRecordIdentification(currentLine, 66, true);

			// The first character of the identification is used as the file character. With 'A' at
			// offset 66, the accession must read "A0000", and the subaccession and sequence
			// numbers must both be 0.
			char fileIdentificationCharacter = (char)currentLine[66];

			if (!recId.getAccessionNumber().equals(fileIdentificationCharacter+"0000")) throw new EXFOR_Exception("Unexpected TRANS Accession number", "Should be "+fileIdentificationCharacter+"0000");

			if (recId.getSubaccessionNumber() != 0) throw new EXFOR_Exception("TRANS Subentry number must be 0", recId.getSubaccessionNumber());

			if (recId.getSequenceNumber() != 0) throw new EXFOR_Exception("TRANS Sequence number must be 0", recId.getSequenceNumber());
		}

		// readNextLine runs only after every check has passed, so when an exception is thrown,
		// currentLine still holds the offending line; the other parsers keep the same order.
		readNextLine();

		// A blank centre character and a sequence number parsed as 0 are both stored as null.
		return new EXFOR_TRANS(centerIdentificationCharacter==' '?null:Character.valueOf(centerIdentificationCharacter), sequenceNumber==0?null:Integer.valueOf(sequenceNumber), date, freeText);
	}

	/**
	 * Validates a REQUEST, LIB or MASTER opening line and advances; TRANS goes through parseTRANS
	 * instead. Nothing is returned, so only the identifier and the date are checked.
	 */
	public void parseFileLevelOpeningRecord(int systemIdentifierCode) throws IOException, EXFOR_Exception {
		final byte[] systemIdentifierBytes;

		switch (systemIdentifierCode) {
		case REQUEST:
			systemIdentifierBytes = BYTES_REQUEST;
			break;
		case LIB:
			systemIdentifierBytes = BYTES_LIB;
			break;
		case MASTER:
			systemIdentifierBytes = BYTES_MASTER;
			break;
		default:
			throw new IllegalArgumentException("Unexpected systemIdentifierCode : "+systemIdentifierCode);
		}


		if (!currentLineStartsWithSystemIdentifier(systemIdentifierBytes, false)) throw new EXFOR_Exception(systemIdentifierCodeToString(systemIdentifierCode)+" expected");

		// Date
		parseDate(currentLine, 22, 11, systemIdentifierCodeToString(systemIdentifierCode));

		// The date parsed above is only validated and its value is dropped.
		readNextLine();
	}

	/**
	 * Decodes ENDTRANS, ENDREQUEST, ENDLIB or ENDMASTER. N1 at offset 11 is the entry count, N2 at
	 * offset 22 must be zero or blank, and free text follows from offset 33.
	 */
	public EXFOR_FileLevelClosingRecord parseFileLevelClosingRecord(int systemIdentifierCode) throws IOException, EXFOR_Exception {
		final byte[] systemIdentifierBytes;

		switch (systemIdentifierCode) {
		case ENDTRANS:
			systemIdentifierBytes = BYTES_ENDTRANS;
			break;
		case ENDREQUEST:
			systemIdentifierBytes = BYTES_ENDREQUEST;
			break;
		case ENDLIB:
			systemIdentifierBytes = BYTES_ENDLIB;
			break;
		case ENDMASTER:
			systemIdentifierBytes = BYTES_ENDMASTER;
			break;
		default:
			throw new IllegalArgumentException("Unexpected systemIdentifierCode : "+systemIdentifierCode);
		}

		if (!currentLineStartsWithSystemIdentifier(systemIdentifierBytes, false)) throw new EXFOR_Exception(systemIdentifierCodeToString(systemIdentifierCode)+" expected");

		// Only N1 must be present. N2 is checked with allowShorterLine true, so a 22-byte line
		// passes even though N2 is absent.
		if (currentLine.length < 22) throw new EXFOR_Exception(systemIdentifierCodeToString(systemIdentifierCode)+" line too short", "N1");

		// N1 (number of entries)
		int nbEntries = parseInt(currentLine, 11, 11, false, true, JUSTIFY_RIGHT);

		// N2 (must be 0)
		parseUnusedField(systemIdentifierCodeToString(systemIdentifierCode), "N2", 22, 11, true);

		// Free text
		String freeText = parseString(currentLine, 33, 66, true, true);

		if (currentLine.length > LINE_LENGTH_WITH_RECID) {
			EXFOR_RecordIdentifier recId = parseRecordIdentification(currentLine, 66, true);

			char fileIdentificationCharacter = (char)currentLine[66];

			// Closing lines use all-nines numbers. With 'A' at offset 66, the accession must be
			// "A9999", the subaccession 999 and the sequence number 99999.
			if (!recId.getAccessionNumber().equals(fileIdentificationCharacter+"9999")) throw new EXFOR_Exception(systemIdentifierCodeToString(systemIdentifierCode)+" Accession number should be x9999", recId.getAccessionNumber());

			if (recId.getSubaccessionNumber() != 999) throw new EXFOR_Exception(systemIdentifierCodeToString(systemIdentifierCode)+" Subentry number must be 999", recId.getSubaccessionNumber());

			if (recId.getSequenceNumber() != 99999) throw new EXFOR_Exception(systemIdentifierCodeToString(systemIdentifierCode)+" Sequence number must be 99999", recId.getSequenceNumber());
		}

		readNextLine();

		return new EXFOR_FileLevelClosingRecord(nbEntries, freeText);
	}

	/**
	 * Decodes ENTRY: the alteration flag at offset 11, the accession number at offset 17, the date
	 * at offset 22 and free text from offset 33. At least 33 bytes are required so that every
	 * fixed field is present.
	 */
	public EXFOR_ENTRY parseENTRY() throws IOException, EXFOR_Exception {
		if (currentLine.length < 33) throw new EXFOR_Exception("ENRTY Line too short", "Length="+currentLine.length+" instead of 33 chars min");

		if (!currentLineStartsWithSystemIdentifier(BYTES_ENTRY, true)) throw new EXFOR_Exception("ENTRY expected");

		// Alteration flag
		parseAlterationFlag("ENTRY");

		// columns 12-17 should be blank
		if (!parseBlanks(currentLine, 11, 16)) throw new EXFOR_Exception("Expected blanks", "ENTRY record, columns 12-17 ["+new String(currentLine, 11, 16, CHARSET)+"]");

		// Accession number
		final String accessionNumber = parseAccessionNumber(currentLine, 17, false);

		// Date
		Date date = parseDate(currentLine, 22, 11, "ENTRY");

		// Free text
		String freeText = parseString(currentLine, 33, 66, true, true);

		// When the identification is present, it must repeat the accession number read from this
		// same line, which ties the identification to the entry the line opens.
		if (currentLine.length > LINE_LENGTH_WITH_RECID) {
			EXFOR_RecordIdentifier recId = parseRecordIdentification(currentLine, 66, false);

			if (!recId.getAccessionNumber().equals(accessionNumber)) throw new EXFOR_Exception("ENTRY Accession number mismatch", "Read ["+recId.getAccessionNumber()+"] expecting ["+accessionNumber+"]");

			if (recId.getSubaccessionNumber() != 0) throw new EXFOR_Exception("ENTRY Subentry number must be 000", recId.getSubaccessionNumber());

			if (recId.getSequenceNumber() != 1) throw new EXFOR_Exception("ENTRY Sequence number must be 00001", recId.getSequenceNumber());
		}

		readNextLine();

		return new EXFOR_ENTRY(accessionNumber, date, freeText);
	}

	/**
	 * Decodes ENDENTRY, which has no minimum-length test. N1 gives the subentry count and N2 must
	 * be zero or blank.
	 */
	public EXFOR_ENDENTRY parseENDENTRY() throws IOException, EXFOR_Exception {
		if (!currentLineStartsWithSystemIdentifier(BYTES_ENDENTRY, false)) throw new EXFOR_Exception("ENDENTRY expected");

		// N1 (Number of subentries)
		int nbSubentries = parseInt(currentLine, 11, 11, false, true, JUSTIFY_RIGHT);

		// N2 (must be 0)
		parseUnusedField("ENDENTRY", "N2", 22, 11, true);

		// Free text
		String freeText = parseString(currentLine, 33, 66, true, true);

		if (currentLine.length > LINE_LENGTH_WITH_RECID) {
			EXFOR_RecordIdentifier recId = parseRecordIdentification(currentLine, 66, false);

			// This class stores no state from earlier records, so only the subaccession (999) and
			// sequence number (99999) are checked here; the accession number is read but not
			// compared.
			if (recId.getSubaccessionNumber() != 999) throw new EXFOR_Exception("ENDENTRY Subentry number must be 999", recId.getSubaccessionNumber());

			if (recId.getSequenceNumber() != 99999) throw new EXFOR_Exception("ENDENTRY Sequence number must be 99999", recId.getSequenceNumber());
		}

		readNextLine();

		// N2 was just checked to be zero or blank, so 0 is passed directly.
		return new EXFOR_ENDENTRY(nbSubentries, 0, freeText);
	}

	/**
	 * Decodes SUBENT: the alteration flag at offset 11, a 5-character accession number at offset
	 * 14 followed by a 3-digit subaccession at offset 19, then the date at offset 22 and free text
	 * from offset 33.
	 */
	public EXFOR_SUBENT parseSUBENT() throws IOException, EXFOR_Exception {
		if (currentLine.length < 33) throw new EXFOR_Exception("SUBENT Line too short", "Length="+currentLine.length+" instead of 33 chars min");

		if (!currentLineStartsWithSystemIdentifier(BYTES_SUBENT, true)) throw new EXFOR_Exception("SUBENT expected");

		// Alteration flag
		parseAlterationFlag("SUBENT");

		// columns 12-14 should be blank
		if (!parseBlanks(currentLine, 11, 13)) throw new EXFOR_Exception("Expected blanks", "SUBENT record, columns 12-14 ["+new String(currentLine, 11, 13, CHARSET)+"]");

		// Accession number
		final String accessionNumber = parseAccessionNumber(currentLine, 14, false);

		// Subaccession number
		int subaccessionNumber = parseInt(currentLine, 19, 3, false, false, JUSTIFY_RIGHT);

		// Date
		Date date = parseDate(currentLine, 22, 11, "SUBENT");

		// Free text
		String freeText = parseString(currentLine, 33, 66, true, true);

		// When the identification is present, it must repeat both the accession and subaccession
		// numbers read from this line, with sequence number 1.
		if (currentLine.length > LINE_LENGTH_WITH_RECID) {
			EXFOR_RecordIdentifier recId = parseRecordIdentification(currentLine, 66, false);

			if (!recId.getAccessionNumber().equals(accessionNumber)) throw new EXFOR_Exception("SUBENT Accession number mismatch", "Read ["+recId.getAccessionNumber()+"] expecting ["+accessionNumber+"]");

			if (recId.getSubaccessionNumber() != subaccessionNumber) throw new EXFOR_Exception("SUBENT Subentry number mismatch", "Read ["+recId.getSubaccessionNumber()+"] expecting ["+subaccessionNumber+"]");

			if (recId.getSequenceNumber() != 1) throw new EXFOR_Exception("SUBENT Sequence number must be 00001", recId.getSequenceNumber());
		}

		readNextLine();

		return new EXFOR_SUBENT(accessionNumber, subaccessionNumber, date, freeText);
	}

	/**
	 * Decodes ENDSUBENT, which has no minimum-length test. N1 counts the records of the subentry
	 * and N2 must be zero or blank.
	 */
	public EXFOR_ENDSUBENT parseENDSUBENT() throws IOException, EXFOR_Exception {
		if (!currentLineStartsWithSystemIdentifier(BYTES_ENDSUBENT, false)) throw new EXFOR_Exception("ENDSUBENT expected");

		// N1 (Number of records)
		int numberOfRecords = parseInt(currentLine, 11, 11, false, true, JUSTIFY_RIGHT);

		// N2 must be zero
		parseUnusedField("ENDSUBENT", "N2", 22, 11, true);

		// Free text
		String freeText = parseString(currentLine, 33, 66, true, true);

		if (currentLine.length > LINE_LENGTH_WITH_RECID) {
			EXFOR_RecordIdentifier recId = parseRecordIdentification(currentLine, 66, false);

			// No earlier subaccession is available here, so the value is only range-checked: any
			// value from 1 to 999 passes, while 0 is rejected.
			if (recId.getSubaccessionNumber() < 1 || recId.getSubaccessionNumber() > 999) throw new EXFOR_Exception("ENDSUBENT Subentry number must be between 001 and 999", recId.getSubaccessionNumber());

			if (recId.getSequenceNumber() != 99999) throw new EXFOR_Exception("ENDSUBENT Sequence number must be 99999", recId.getSequenceNumber());
		}

		readNextLine();

		return new EXFOR_ENDSUBENT(numberOfRecords, 0, freeText);
	}

	/**
	 * Validates a NOSUBENT line. It has the same blank columns and the same accession and
	 * subaccession offsets as SUBENT, but no alteration flag and no free text, and it returns
	 * nothing.
	 */
	public void parseNOSUBENT() throws IOException, EXFOR_Exception {
		if (!currentLineStartsWithSystemIdentifier(BYTES_NOSUBENT, false)) throw new EXFOR_Exception("NOSUBENT expected");

		// columns 12-14 should be blank
		if (!parseBlanks(currentLine, 11, 13)) throw new EXFOR_Exception("Expected blanks", "NOSUBENT record, columns 12-14 ["+new String(currentLine, 11, 13, CHARSET)+"]");

		// Accession number
		final String accessionNumber = parseAccessionNumber(currentLine, 14, false);

		// Subaccession number
		int subentryNumber = parseInt(currentLine, 19, 3, false, false, JUSTIFY_RIGHT);

		// Date
		if (currentLine.length >= 33) parseDate(currentLine, 22, 11, "NOSUBENT");

		// The date above is read only from lines of at least 33 bytes and is not kept. The
		// identification checks below mirror those of SUBENT.
		if (currentLine.length > LINE_LENGTH_WITH_RECID) {
			EXFOR_RecordIdentifier recId = parseRecordIdentification(currentLine, 66, false);

			if (!recId.getAccessionNumber().equals(accessionNumber)) throw new EXFOR_Exception("NOSUBENT Accession number mismatch", "Read ["+recId.getAccessionNumber()+"] expecting ["+accessionNumber+"]");

			if (recId.getSubaccessionNumber() != subentryNumber) throw new EXFOR_Exception("NOSUBENT Subentry number mismatch", "Read ["+recId.getSubaccessionNumber()+"] expecting ["+subentryNumber+"]");

			if (recId.getSequenceNumber() != 1) throw new EXFOR_Exception("NOSUBENT Sequence number must be 00001", recId.getSequenceNumber());
		}

		readNextLine();
	}

	/**
	 * Decodes BIB: N1 is the keyword count and N2 the record count. Unlike ENTRY or SUBENT, the
	 * record identification is parsed whatever the line length, its value is discarded, and none
	 * of its numbers is compared.
	 */
	public EXFOR_BIB parseBIB() throws IOException, EXFOR_Exception {
		if (!currentLineStartsWithSystemIdentifier(BYTES_BIB, false)) throw new EXFOR_Exception("BIB expected");

		// N1 (Number of keywords)
		int keywordsNumber = parseInt(currentLine, 11, 11, false, true, JUSTIFY_RIGHT);

		// N2 (Number of records)
		int recordsNumber = parseInt(currentLine, 22, 11, false, true, JUSTIFY_RIGHT);


		// Free text
		String freeText = parseString(currentLine, 33, 66, true, true);

		// Record identification
		parseRecordIdentification(currentLine, 66, false);

		readNextLine();

		return new EXFOR_BIB(keywordsNumber, recordsNumber, freeText);
	}

	public EXFOR_ENDBIB parseENDBIB() throws IOException, EXFOR_Exception {
		if (!currentLineStartsWithSystemIdentifier(BYTES_ENDBIB, false)) throw new EXFOR_Exception("ENDBIB expected");

		// N1 (Number of records)
		int recordsNumber = parseInt(currentLine, 11, 11, false, true, JUSTIFY_RIGHT);

		// N2 (must be zero or blank)
		parseUnusedField("ENDBIB", "N2", 22, 11, true);

		// Free text
		String freeText = parseString(currentLine, 33, 66, true, true);

		// Record identification
		parseRecordIdentification(currentLine, 66, false);

		readNextLine();

		return new EXFOR_ENDBIB(recordsNumber, freeText);
	}

	/**
	 * Validates NOBIB. Both unused fields pass allowShorterLine false, so any line of 22 bytes or
	 * fewer is rejected; NOCOMMON and NODATA pass true instead and accept such lines.
	 */
	public void parseNOBIB() throws IOException, EXFOR_Exception {
		if (!currentLineStartsWithSystemIdentifier(BYTES_NOBIB, false)) throw new EXFOR_Exception("NOBIB expected");

		// N1 (must be zero or blank)
		parseUnusedField("NOBIB", "N1", 11, 11, false);

		// N2 (must be zero or blank)
		parseUnusedField("NOBIB", "N2", 22, 11, false);

		// Record identification
		parseRecordIdentification(currentLine, 66, false);

		readNextLine();
	}

	/**
	 * Decodes COMMON: N1 is the number of common data fields and N2 the record count. The two
	 * explicit length tests report which count is missing, naming N1 for lines under 22 bytes and
	 * N2 for lines under 33.
	 */
	public EXFOR_COMMON parseCOMMON() throws IOException, EXFOR_Exception {
		if (!currentLineStartsWithSystemIdentifier(BYTES_COMMON, false)) throw new EXFOR_Exception("COMMON expected");

		if (currentLine.length < 22) throw new EXFOR_Exception("COMMON Line too short", "N1");

		// N1 (Number of COMMON data fields)
		int commonDataFieldsNumber = parseInt(currentLine, 11, 11, false, true, JUSTIFY_RIGHT);

		if (currentLine.length < 33) throw new EXFOR_Exception("COMMON Line too short", "N2");
		// N2 (Number of records)
		int recordsNumber = parseInt(currentLine, 22, 11, false, true, JUSTIFY_RIGHT);

		// Free text
		String freeText = parseString(currentLine, 33, 66, true, true);

		// Record identification
		parseRecordIdentification(currentLine, 66, false);

		readNextLine();

		return new EXFOR_COMMON(commonDataFieldsNumber, recordsNumber, freeText);
	}

	/**
	 * Decodes ENDCOMMON. N1 is the record count, and N2 must be zero or blank but may be absent on
	 * a short line.
	 */
	public EXFOR_ENDCOMMON parseENDCOMMON() throws IOException, EXFOR_Exception {
		if (!currentLineStartsWithSystemIdentifier(BYTES_ENDCOMMON, false)) throw new EXFOR_Exception("ENDCOMMON expected");

		// N1 (Number of records)
		int recordsNumber = parseInt(currentLine, 11, 11, false, true, JUSTIFY_RIGHT);

		// N2 (must be zero or blank)
		parseUnusedField("ENDCOMMON", "N2", 22, 11, true);

		// Free text
		String freeText = parseString(currentLine, 33, 66, true, true);

		// Record identification
		parseRecordIdentification(currentLine, 66, false);

		readNextLine();

		return new EXFOR_ENDCOMMON(recordsNumber, freeText);
	}

	/**
	 * Validates NOCOMMON. Unlike NOBIB, both counts may be absent on a short line; where present,
	 * they must be zero or blank.
	 */
	public void parseNOCOMMON() throws IOException, EXFOR_Exception {
		if (!currentLineStartsWithSystemIdentifier(BYTES_NOCOMMON, false)) throw new EXFOR_Exception("NOCOMMON expected");

		// N1 (must be zero or blank)
		parseUnusedField("NOCOMMON", "N1", 11, 11, true);

		// N2 (must be zero or blank)
		parseUnusedField("NOCOMMON", "N2", 22, 11, true);

		// Record identification
		parseRecordIdentification(currentLine, 66, false);

		readNextLine();
	}

	/**
	 * Decodes DATA: N1 is the number of fields and N2 the number of data lines. No length test
	 * precedes them.
	 */
	public EXFOR_DATA parseDATA() throws IOException, EXFOR_Exception {
		if (!currentLineStartsWithSystemIdentifier(BYTES_DATA, false)) throw new EXFOR_Exception("DATA expected");

		// N1 (Number of DATA fields)
		int fieldsNumber = parseInt(currentLine, 11, 11, false, true, JUSTIFY_RIGHT);

		// N2 (Number of data lines)
		int dataLinesNumber = parseInt(currentLine, 22, 11, false, true, JUSTIFY_RIGHT);

		// Free text
		String freeText = parseString(currentLine, 33, 66, true, true);

		// Record identification
		parseRecordIdentification(currentLine, 66, false);

		readNextLine();

		return new EXFOR_DATA(fieldsNumber, dataLinesNumber, freeText);
	}

	/**
	 * Decodes ENDDATA. N1 is the record count, and N2 must be zero or blank but may be absent on a
	 * short line.
	 */
	public EXFOR_ENDDATA parseENDDATA() throws IOException, EXFOR_Exception {
		if (!currentLineStartsWithSystemIdentifier(BYTES_ENDDATA, false)) throw new EXFOR_Exception("ENDDATA expected");

		// N1 (Number of records)
		int recordsNumber = parseInt(currentLine, 11, 11, false, true, JUSTIFY_RIGHT);

		// N2 (must be zero or blank)
		parseUnusedField("ENDDATA", "N2", 22, 11, true);

		// Free text
		String freeText = parseString(currentLine, 33, 66, true, true);

		// Record identification
		parseRecordIdentification(currentLine, 66, false);

		readNextLine();

		return new EXFOR_ENDDATA(recordsNumber, freeText);
	}

	/**
	 * Validates NODATA with the same rules as NOCOMMON: both counts may be absent, and where
	 * present they must be zero or blank.
	 */
	public void parseNODATA() throws IOException, EXFOR_Exception {
		if (!currentLineStartsWithSystemIdentifier(BYTES_NODATA, false)) throw new EXFOR_Exception("NODATA expected");

		// N1 (must be zero or blank)
		parseUnusedField("NODATA", "N1", 11, 11, true);

		// N2 (must be zero or blank)
		parseUnusedField("NODATA", "N2", 22, 11, true);

		// Record identification
		parseRecordIdentification(currentLine, 66, false);

		readNextLine();
	}

	/**
	 * Reads one BIB line: the keyword from offsets 0 to 9, the pointer at offset 10 and the
	 * information field from offset 11. A blank keyword becomes null in the returned record.
	 */
	public EXFOR_BIBRecord parseBIBline() throws IOException, EXFOR_Exception {
		// Keyword
		String keyword = parseString(currentLine, 0, 9, true, true);

		// A line shorter than 11 bytes has no pointer or information field. It is accepted only if
		// the keyword is blank too, which gives an empty record; a keyword on its own is an error.
		if (currentLine.length < 11) {
			if (keyword.length() > 0) throw new EXFOR_Exception(keyword, "BIB line with only a keyword - contains neither coded information nor freetext");

			readNextLine();

			return new EXFOR_BIBRecord();
		}

		// Sub-field pointer
		char ch = (char)currentLine[10];

		// A blank pointer column gives null.
		final Character reactionPointer = ch==' '?null:Character.valueOf(ch);

		// Information field
		String informationField = parseString(currentLine, 11, 65, true, false);

		readNextLine();

		return new EXFOR_BIBRecord(keyword.length() > 0?keyword:null, reactionPointer, informationField);
	}

	/**
	 * Splits a data line into nbFields text fields of 11 bytes each, with field i starting at
	 * offset 11*i. Fields that start past the end of the line become empty strings; for nbFields
	 * 2, the fields start at offsets 0 and 11.
	 */
	public EXFOR_DataTextRecord parseDataTextRecord(int nbFields) throws IOException, EXFOR_Exception {
		if (nbFields < 1 || nbFields > NB_MAX_DATA_FIELDS_PER_RECORD) throw new IllegalArgumentException("nbFields="+nbFields);

		final String[] fields = new String[nbFields];

		for (int i = 0; i < nbFields; i++) {
			if (11*i < currentLine.length) {
				fields[i] = parseString(currentLine, 11*i, 11*(i+1)-1, true, false);
			}
			else {
				fields[i] = "";
			}
		}

		// The remaining positions, up to six, must be blank wherever the line reaches them. With
		// nbFields 2 and a 40-byte line, the fields at offsets 22 and 33 are checked, while offset
		// 44 lies past the end and is skipped.
		for (int i = nbFields; i < NB_MAX_DATA_FIELDS_PER_RECORD; i++) {
			if (11*i < currentLine.length) {
				String field = parseString(currentLine, 11*i, 11*(i+1)-1, true, false);
				if (field.trim().length() > 0) throw new EXFOR_Exception("Ignored field", field);
			}
		}

		readNextLine();

		return new EXFOR_DataTextRecord(fields);
	}

	/**
	 * Splits a data line into six 11-byte fields and parses each non-blank one as a number. The
	 * returned array always has six entries, and blank positions stay null. nbFields limits only
	 * how many non-blank fields are allowed.
	 */
	public EXFOR_DataNumericalRecord parseDataRecord(int nbFields) throws IOException, EXFOR_Exception {
		if (nbFields < 1 || nbFields > NB_MAX_DATA_FIELDS_PER_RECORD) throw new IllegalArgumentException("nbFields="+nbFields);

		final boolean[] empty = new boolean[NB_MAX_DATA_FIELDS_PER_RECORD]; // blank fields are left null
		Arrays.fill(empty, true);

		int iCurrentLine = 0;

		// Each row holds a fixed 11-byte copy of its field. Only offsets 0 to 65 are copied, so
		// the record identification never reaches the numbers.
		byte[][] rawFields = new byte[NB_MAX_DATA_FIELDS_PER_RECORD][11];

		for (int i = 0; i < NB_MAX_DATA_FIELDS_PER_RECORD; i++) {
			int iField = 0;

			// iCurrentLine runs across all fields, so field i covers offsets 11*i to 11*i+10. Once
			// the line is exhausted, the remaining fields get no bytes and stay marked empty.
			while (iField < 11 && iCurrentLine < currentLine.length) {
				rawFields[i][iField] = currentLine[iCurrentLine];

				if (empty[i] && rawFields[i][iField] != ' ') {
					empty[i] = false;
				}

				iField++;
				iCurrentLine++;
			}

			// Pads a short final field with spaces, so the number parser always sees exactly 11
			// bytes.
			while (iField < 11) {
				rawFields[i][iField] = ' ';
				iField++;
			}
		}

		int nbNonEmptyFields = 0;
		BigDecimal[] fields = new BigDecimal[NB_MAX_DATA_FIELDS_PER_RECORD];

		for (int i = 0; i < fields.length; i++) {
			if (!empty[i]) {
				try {
					// Each non-blank field is parsed over all 11 bytes by
					// E11dot03.parseAsBigDecimal. A NumberFormatException is rethrown as an
					// EXFOR_Exception that carries the raw field text.
					fields[i] = E11dot03.parseAsBigDecimal(rawFields[i], 0, rawFields[i].length);
					nbNonEmptyFields++;
				} catch (NumberFormatException e) {
					throw new EXFOR_Exception("Bad value", new String(rawFields[i], CHARSET), e);
				}

			}
		}

		// This test counts non-blank fields rather than checking their positions. With nbFields 3,
		// non-blank fields at positions 0 and 4 give a count of 2 and pass, leaving fields[4] set.
		if (nbNonEmptyFields > nbFields) throw new EXFOR_Exception("Ignored field(s)", nbNonEmptyFields-nbFields);

		readNextLine();

		return new EXFOR_DataNumericalRecord(fields);
	}

	private void parseAlterationFlag(String systemIdentifier) throws EXFOR_Exception {
		if (currentLine.length < 12) throw new EXFOR_Exception("Line too short", "Trying to read from alteration flag in column 11"); 

		char alterationFlag = (char)currentLine[11];

		switch (alterationFlag) {
		case ' ':
		case 'C':
		case 'R':
		case '*':
		case 'D':
		case 'I':
		case 'T':
			return;
			
		default:
			throw new EXFOR_Exception("Unexpected alteration flag", systemIdentifier+" record, column 11 ["+alterationFlag+"]");
		}
	}

	/**
	 * Checks that a count field that must be unused holds zero. If the line reaches past
	 * fieldOffset, the field is parsed and any non-zero value is rejected. If the line ends at or
	 * before fieldOffset, allowShorterLine decides between accepting the absent field and throwing
	 * "Line too short". For example, a 22-byte ENDBIB line skips N2 at offset 22, because 22 is
	 * not greater than 22.
	 */
	private void parseUnusedField(String systemIdentifier, String fieldName, int fieldOffset, int fieldLength, boolean allowShorterLine) throws EXFOR_Exception {
		if (currentLine.length > fieldOffset) {
			int zero = parseInt(currentLine, fieldOffset, fieldLength, false, true, JUSTIFY_RIGHT);

			if (zero != 0) throw new EXFOR_Exception(systemIdentifier+" : "+fieldName+" should be blank or zero", zero);
		}
		else if (!allowShorterLine) {
			throw new EXFOR_Exception(systemIdentifier+" Line too short", fieldName); 
		}
	}
}
