/*
 * Converts a stream of EXFOR subentries and data tables, fed one by one through put, into a C4
 * text file and a conversion log inside one output directory. Subentries sharing an accession
 * number form one entry. Subentry 001 supplies bibliographic header keywords, which are buffered
 * in memory. Each dependent DATA or DATA-CM heading group that converts becomes one dataset,
 * appended to a per-entry temp file. When a new accession number arrives, or commit runs,
 * closeCurrentEntry copies the header and then the datasets into C4.txt, and does so only if at
 * least one dataset converted. MF/MT come from an EXFOR14A.DAT lookup and decide which EXFOR
 * variables fill which C4 columns.
 */
package org.brametro.janis.format.c4;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.data.dictionaries.codes.StatusCode;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.SpecialMaterialId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.exfor.EXFOR_Units;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBInformationLine;
import org.brametro.janis.format.exfor.data.EXFOR_BIBKeyword;
import org.brametro.janis.format.exfor.data.EXFOR_BIBPointer;
import org.brametro.janis.format.exfor.data.EXFOR_BIBSection;
import org.brametro.janis.format.exfor.data.EXFOR_BIBSectionHelper;
import org.brametro.janis.format.exfor.data.EXFOR_Data;
import org.brametro.janis.format.exfor.data.EXFOR_DataId;
import org.brametro.janis.format.exfor.data.EXFOR_DataVariables;
import org.brametro.janis.format.exfor.data.EXFOR_DataVariables.HeadingsGroup;
import org.brametro.janis.format.exfor.data.EXFOR_Subentry;
import org.brametro.janis.format.exfor.data.codes.EXFOR_Author;
import org.brametro.janis.format.exfor.data.history.EXFOR_Status;
import org.brametro.janis.format.exfor.data.institutes.EXFOR_Institute;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Reaction;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionImpl;
import org.brametro.janis.format.exfor.data.reference.EXFOR_AbstractReference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_Reference;
import org.brametro.janis.format.exfor.helpers.EXFOR_ColumnsFormat_Columns;
import org.brametro.janis.format.exfor.helpers.EXFOR_ColumnsFormat_Point;
import org.brametro.janis.format.exfor.helpers.EXFOR_ColumnsFormatsHelper;
import org.brametro.janis.format.exfor.helpers.NotConvertibleException;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.SIUnit;
import org.brametro.math.units.Unit;
import org.brametro.tools.StringToolbox;
import org.brametro.tools.stats.Stats1D;

public class C4FilterOutput implements BaseFormatFilterOutput {

	/**
	 * The same charset is used for C4.txt and for each entry's temp file, so lines read back from
	 * the temp file are copied into C4.txt without re-encoding surprises.
	 */
	public static final Charset C4_FILES_CHARSET = StandardCharsets.ISO_8859_1;
	public static final Charset CONVERSION_LOG_CHARSET = StandardCharsets.UTF_8;

	private final ArcDicProvider arcDicProvider;
	private final Path c4Path;
	private final EXFOR14ADAT exfor14aDat;
	private final C4Writer c4Writer;
	/**
	 * The header buffer (memory) and the dataset buffer (temp file) for the open entry; both are
	 * created when a new accession number starts and are cleared again in closeCurrentEntry.
	 */
	private StringWriter currentEntryMemStringWriter;
	private C4Writer currentEntryMemC4Writer;
	private Path currentEntryTempFile;
	private C4Writer currentEntryTempC4Writer;
	/**
	 * Counts the datasets converted for the open entry; it becomes the DATASETS keyword and the
	 * entry trailer count, and if it is zero the entry is not written at all.
	 */
	private int currentEntryNbConvertedDatasets;
	private PrintWriter conversionLogWriter;
	/**
	 * Subentry 001 and the latest non-001 subentry of the open entry; put rejects data that
	 * arrives while either is still null.
	 */
	private EXFOR_Subentry currentEntrySubentry001;
	private EXFOR_Subentry currentEntrySubentry;
	/**
	 * Null means no entry is open; the first subentry always opens one because equals(null) is
	 * false.
	 */
	private String currentEntryAccNumber = null;
	/**
	 * A 25-character author/year prefix built in putSubentry001, to which each dataset adds its
	 * accession and subaccession numbers.
	 */
	private String currentEntryC4Trailer;
	/**
	 * Used to skip an EXFOR_Data whose id equals the one just handled; only the immediately
	 * preceding id is compared.
	 */
	private EXFOR_DataId lastExforDataId = null;
	/**
	 * Prefix of every conversion log line: accession number, three-digit subaccession number and,
	 * for data, the pointer character.
	 */
	private String currentRefs;
	/**
	 * Both counters are printed to the conversion log in close; conversionStats counts outcomes
	 * per dataset, warningStats counts STATUS conflicts.
	 */
	private final Stats1D<String> conversionStats;
	private final Stats1D<String> warningStats;

	public C4FilterOutput(String c4PathStr, String exfor14aDatPath) throws BaseException {
		// The lookup table is read first, so a bad EXFOR14A.DAT fails construction before any
		// output file is created; any Throwable from the reader is wrapped.
		arcDicProvider = ArcDicResourceProvider.INSTANCE;
		try {
			Path exfor14aDatFile = Paths.get(exfor14aDatPath);
			exfor14aDat = EXFOR14ADATReader.read(exfor14aDatFile);
		} catch (Throwable t) {
			throw new BaseException("Cannot read EXFOR14A.DAT", t);
		}
		c4Path = Paths.get(c4PathStr);
		try {
			// createDirectories also succeeds when the directory already exists.
			Files.createDirectories(c4Path);
		} catch (IOException e) {
			throw new BaseException("Cannot create output EASY directory", e);
		}
		try {
			Path c4File = c4Path.resolve("C4.txt");
			// newBufferedWriter with default options creates or truncates C4.txt, so each run
			// replaces earlier output.
			PrintWriter pw = new PrintWriter(Files.newBufferedWriter(c4File, C4_FILES_CHARSET));
			c4Writer = new C4Writer(pw);
		} catch (IOException e) {
			throw new BaseException("Cannot open output C4 file", e);
		}
		try {
			Path conversionLogFile = c4Path.resolve("conversion_log.txt");
			conversionLogWriter = new PrintWriter(
					Files.newBufferedWriter(conversionLogFile, CONVERSION_LOG_CHARSET));
		} catch (IOException e) {
			throw new BaseException("Cannot open output conversion log file", e);
		}
		conversionStats = new Stats1D<String>();
		warningStats = new Stats1D<String>();
	}

	@Override
	public void close() throws BaseException {
		// The open entry is not flushed here; commit must run first or the buffered header and
		// datasets never reach C4.txt. The statistics are written to the log after all per-dataset
		// lines.
		c4Writer.close();
		conversionLogWriter.println("---- Conversion rate -----------");
		conversionStats.print(conversionLogWriter);
		conversionLogWriter.println("---- Warnings ------------------");
		warningStats.print(conversionLogWriter);
		conversionLogWriter.close();
	}

	@Override
	public void commit() throws BaseException {
		// Writes out the pending entry and resets the accession number, so the next subentry
		// starts a fresh entry even if it has the same number.
		if (currentEntryAccNumber != null) {
			try {
				closeCurrentEntry();
			} catch (IOException e) {
				throw new BaseException("Cannot append C4 temp file into C4 result file", e);
			}
			currentEntryAccNumber = null;
		}
		c4Writer.printC4Trailer();
		c4Writer.flush();
		conversionLogWriter.flush();
	}

	@Override
	public void rollback() throws BaseException {
		// Only flushes; the open entry's buffers and state are kept, so later puts keep adding to
		// that same entry.
		c4Writer.flush();
		conversionLogWriter.flush();
	}

	@Override
	public Path getLogPath() {
		// Returns the output directory that holds both C4.txt and conversion_log.txt.
		return c4Path;
	}

	@Override
	public void setOverwriteRelativesRefs(RelativesRefs relRefs) {
	}

	// -------------------------------------------------------------------------

	@Override
	public ArcDicProvider getDicProvider() {
		return arcDicProvider;
	}

	private void log(String msgClass, String msg) {
		// Produces a line such as refs ; message class ; detail, with fields separated by " ; ".
		conversionLogWriter.println(currentRefs + " ; " + msgClass + " ; " + msg);
	}

	// -------------------------------------------------------------------------
	// Database feed

	@Override
	public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location)
			throws FormatFilterOutputException {
		// A null data is ignored. Any type other than EXFOR_Subentry or EXFOR_Data aborts with an
		// exception.
		if (data != null) {
			if (data instanceof EXFOR_Subentry) {
				EXFOR_Subentry subentry = (EXFOR_Subentry) data;
				String accNumber = subentry.getEXFORSubentryId().getAccessionNumber();
				int subaccNumber = subentry.getEXFORSubentryId().getSubaccessionNumber();
				// A change of accession number closes the previous entry before new buffers are
				// opened. For example, subentries 12345001, 12345002, then 12346001: the third one
				// flushes entry 12345.
				if ( !accNumber.equals(currentEntryAccNumber)) {
					if (currentEntryAccNumber != null) {
						try {
							closeCurrentEntry();
						} catch (IOException e) {
							throw new FormatFilterOutputException(
									"Cannot append C4 temp file into C4 result file", e);
						}
					}
					// The header goes to memory rather than straight to C4.txt because the
					// DATASETS keyword, known only at the end of the entry, must follow the header
					// keywords and precede the datasets.
					currentEntryMemStringWriter = new StringWriter();
					currentEntryMemC4Writer = new C4Writer(new PrintWriter(currentEntryMemStringWriter));
					try {
						currentEntryTempFile = Files.createTempFile("janis_c4", "tmp");
						currentEntryTempC4Writer = new C4Writer(
								new PrintWriter(
										Files.newBufferedWriter(currentEntryTempFile, C4_FILES_CHARSET)));
					} catch (IOException e) {
						throw new FormatFilterOutputException("Cannot create C4 temp file", e);
					}
					currentEntryMemC4Writer.printEntryHeader(accNumber);
					currentEntryAccNumber = accNumber;
					currentEntrySubentry001 = null;
					currentEntrySubentry = null;
					currentEntryC4Trailer = "";
					currentEntryNbConvertedDatasets = 0;
					// Until a data table is met, log lines for this entry are tagged with subentry
					// 001.
					currentRefs = accNumber + "001";
				}
				// Subentry 001 is recorded and immediately turned into header keywords. Any other
				// subentry is only remembered for STATUS lookup and for its log prefix.
				if (subaccNumber == 1) {
					currentEntrySubentry001 = subentry;
					putSubentry001(subentry);
				} else {
					currentRefs = accNumber + StringToolbox.rightJustisfy(subaccNumber, 3, '0');
					currentEntrySubentry = subentry;
				}
			} else if (data instanceof EXFOR_Data) {
				EXFOR_Data exforData = (EXFOR_Data) data;
				EXFOR_DataId exforDataId = exforData.getEXFOR_DataId();
				// Only a change of data id triggers conversion, so repeated puts of the same table
				// in a row are converted once.
				if ((lastExforDataId == null) || ( !lastExforDataId.equals(exforDataId))) {
					lastExforDataId = exforDataId;
					String accNumber = exforDataId.getAccessionNumber();
					int subaccNumber = exforDataId.getSubaccessionNumber();
					Character ptr = exforDataId.getPointer();
					currentRefs = accNumber + StringToolbox.rightJustisfy(subaccNumber, 3, '0')
							+ (ptr == null ? "" : ptr.toString());
					// Data is only accepted after both subentry 001 and a later subentry of the
					// same entry have been seen.
					if (currentEntrySubentry001 == null) {
						throw new FormatFilterOutputException("No subentry 001 met for entry " + accNumber);
					}
					if (currentEntrySubentry == null) {
						throw new FormatFilterOutputException(
								"EXFOR_Data met before EXFOR_Subentry for entry " + accNumber);
					}
					// The status is resolved once per table with its pointer, and the same
					// character is stamped on every dataset built from the table.
					char exforStatusChar = extractExforStatusChar(currentEntrySubentry001, currentEntrySubentry, ptr);
					EXFOR_DataVariables exforVariables = exforData.getVariables();
					List<HeadingsGroup> headingGroups = exforVariables.getGroupsDependant();
					// Each dependent heading group is tried on its own. A rejection is logged and
					// counted under the exception message and does not stop the remaining groups.
					// Groups with any other main heading are only counted.
					for (HeadingsGroup yGroup : headingGroups) {
						String mainHeadingCode = yGroup.getMainHeading().getDataHeadingCode();
						if ("DATA".equals(mainHeadingCode) || "DATA-CM".equals(mainHeadingCode)) {
							// Per-dataset trailer: the entry's 25-character author/year prefix,
							// then the accession number, then the subaccession number
							// right-justified to width 3.
							String currentSubentryC4Trailer = currentEntryC4Trailer + accNumber
									+ StringToolbox.rightJustisfy(subaccNumber, 3);
							try {
								putSubentryDataset(exforData, yGroup, currentSubentryC4Trailer,
										exforStatusChar);
								conversionStats.inc("Converted");
							} catch (NotConvertibleException e) {
								log(e.getMessage(), e.getValue());
								conversionStats.inc(e.getMessage());
							}
						} else {
							conversionStats.inc("Main heading " + mainHeadingCode);
						}
					}
				}
			} else {
				throw new FormatFilterOutputException("Unexpected data : " + data.getClass());
			}
		}
	}

	private void closeCurrentEntry() throws IOException {
		// When nothing converted, the header buffer is dropped and only the temp writer is closed,
		// so the entry leaves no trace in C4.txt.
		if (currentEntryNbConvertedDatasets > 0) {
			// DATASETS is appended last to the header, then the header text is copied, then every
			// temp-file line, then the entry trailer with the same count.
			currentEntryMemC4Writer.printKeyword("DATASETS", currentEntryNbConvertedDatasets);
			currentEntryMemC4Writer.flush();
			currentEntryMemC4Writer.close();
			c4Writer.print(currentEntryMemStringWriter.getBuffer().toString());
			currentEntryTempC4Writer.flush();
			currentEntryTempC4Writer.close();
			// The temp file must be flushed and closed before it is read back, or buffered dataset
			// lines would be missing.
			LineNumberReader r = new LineNumberReader(
					Files.newBufferedReader(currentEntryTempFile, C4_FILES_CHARSET));
			String l;
			while ((l = r.readLine()) != null) {
				c4Writer.println(l);
			}
			r.close();
			c4Writer.printEntryTrailer(currentEntryNbConvertedDatasets);
		} else {
			currentEntryTempC4Writer.close();
		}
		// The temp file is deleted in both branches; the fields are then nulled, and the next
		// subentry recreates them.
		Files.delete(currentEntryTempFile);
		currentEntryTempC4Writer = null;
		currentEntryMemC4Writer = null;
		currentEntryMemStringWriter = null;
		currentEntryTempFile = null;
	}

	/**
	 * Writes AUTHOR1, YEAR, INSTITUTE, TITLE, AUTHOR(S), REF-CODE and REFERENCE, in this order and
	 * always each of them, an empty value standing in for missing data. It also sets
	 * currentEntryC4Trailer, which datasets of this entry use.
	 */
	private void putSubentry001(EXFOR_Subentry subentry001) throws FormatFilterOutputException {
		EXFOR_BIBSection bibSection = subentry001.getBibSection();
		List<EXFOR_BIBAbstractCodedInformation> instituteCodedValues = EXFOR_BIBSectionHelper
				.getKeywordCodedValues(bibSection, "INSTITUTE", null, false, true);
		List<EXFOR_BIBAbstractCodedInformation> authorCodedValues = EXFOR_BIBSectionHelper
				.getKeywordCodedValues(bibSection, "AUTHOR", null, false, true);
		List<EXFOR_BIBAbstractCodedInformation> referenceCodedValues = EXFOR_BIBSectionHelper
				.getKeywordCodedValues(bibSection, "REFERENCE", null, false, true);

		// Author codes from every AUTHOR coded value are merged into one list, in order.
		List<EXFOR_BIBAbstractCode> authors = new ArrayList<EXFOR_BIBAbstractCode>();
		for (EXFOR_BIBAbstractCodedInformation codedInfo : authorCodedValues) {
			EXFOR_BIBCodedInformation authorCodedInfo = (EXFOR_BIBCodedInformation) codedInfo;
			authors.addAll(authorCodedInfo.getCodes());
		}

		String c4TrailerAuthor = "";
		String c4TrailerYear = "";

		// AUTHOR1 holds the first author's name, with "+" appended when there are more. The
		// trailer instead uses the other name form and appends ",ET.AL." when there are more.
		if (authorCodedValues.isEmpty()) {
			currentEntryMemC4Writer.printKeyword("AUTHOR1", "");
		} else {
			if (authors.size() > 0) {
				EXFOR_Author author = (EXFOR_Author) authors.get(0);
				currentEntryMemC4Writer.printKeyword("AUTHOR1",
						author.getAuthorName(true) + (authors.size() > 1 ? "+" : ""));
				c4TrailerAuthor = author.getAuthorName(false);
				if (authors.size() > 1) {
					c4TrailerAuthor += ",ET.AL.";
				}
			} else {
				currentEntryMemC4Writer.printKeyword("AUTHOR1", "");
			}
		}

		if (referenceCodedValues.isEmpty()) {
			currentEntryMemC4Writer.printKeyword("YEAR", "");
		} else {
			// Only the first component of the first reference is used, both here and for
			// REF-CODE/REFERENCE. The trailer year is year % 100 without zero padding: 1985 gives
			// "(85)", 2005 gives "(5)".
			EXFOR_AbstractReference abstractReference = (EXFOR_AbstractReference) referenceCodedValues.get(0);
			EXFOR_Reference reference = ((EXFOR_Reference) (abstractReference.getComponents().get(0)));
			currentEntryMemC4Writer.printKeyword("YEAR", reference.getReferenceDate().getYear());
			c4TrailerYear = "(" + reference.getReferenceDate().getYear() % 100 + ")";
		}

		// Author text of up to 20 characters is followed by a space. Exactly 21 characters gets no
		// space. Longer text is cut to 20 plus a space. For example, "SMITH,ET.AL." (12 chars) + "
		// " + "(85)" is 17 chars, then padded with 8 spaces to 25.
		StringBuilder sbC4Trailer = new StringBuilder();
		if (c4TrailerAuthor.length() <= 21) {
			sbC4Trailer.append(c4TrailerAuthor);
			sbC4Trailer.append(c4TrailerAuthor.length() <= 20 ? " " : "");
			sbC4Trailer.append(c4TrailerYear);
		} else {
			sbC4Trailer.append(c4TrailerAuthor.substring(0, 20));
			sbC4Trailer.append(' ');
			sbC4Trailer.append(c4TrailerYear);
		}
		// Padding only lengthens the string. With a two-digit year the longest cases reach exactly
		// 25 characters.
		for (int i = sbC4Trailer.length(); i < 25; i++) {
			sbC4Trailer.append(' ');
		}
		currentEntryC4Trailer = sbC4Trailer.toString();

		if (instituteCodedValues.isEmpty()) {
			currentEntryMemC4Writer.printKeyword("INSTITUTE", "");
		} else {
			// Only the first code of the first INSTITUTE coded value is written, wrapped in
			// parentheses.
			List<EXFOR_BIBAbstractCode> institutes = ((EXFOR_BIBCodedInformation) instituteCodedValues.get(0))
					.getCodes();
			currentEntryMemC4Writer.printKeyword("INSTITUTE",
					"(" + ((EXFOR_Institute) institutes.get(0)).getCode() + ")");
		}

		if ( !bibSection.isKeywordPresent("TITLE")) {
			currentEntryMemC4Writer.printKeyword("TITLE", "");
		} else {
			EXFOR_BIBKeyword titleKeyword = bibSection.getKeyword("TITLE");
			List<String> titleLines = new ArrayList<String>();
			// Free text from all pointers and information lines of TITLE is concatenated in order
			// into one multi-line keyword.
			for (EXFOR_BIBPointer ptr : titleKeyword.getPointers()) {
				for (EXFOR_BIBInformationLine line : ptr.getInformationLines()) {
					titleLines.addAll(line.getFreeText());
				}
			}
			currentEntryMemC4Writer.printKeyword("TITLE", titleLines);
		}

		if (authorCodedValues.isEmpty()) {
			currentEntryMemC4Writer.printKeyword("AUTHOR(S)", "");
		} else {
			List<String> stringList = new ArrayList<String>();
			StringBuilder sb = new StringBuilder();

			// Names are packed into lines of at most 54 characters, joined by ", ". The test
			// counts the separator (2, except for the first name on a line), the name and 1 for a
			// trailing comma when another author follows. If it overflows, the current line is
			// closed, with a comma when the author being placed has a successor, and that author
			// starts the next line.
			for (Iterator<EXFOR_BIBAbstractCode> it = authors.iterator(); it.hasNext();) {
				EXFOR_Author author = (EXFOR_Author) it.next();
				String authorName = author.getAuthorName(true);
				boolean isFirstAuthor = (sb.length() == 0), hasNextAuthor = it.hasNext();
				if (sb.length() + ((isFirstAuthor) ? 0 : 2) + authorName.length() + (hasNextAuthor ? 1 : 0) > 54) {
					sb.append((hasNextAuthor) ? "," : "");
					stringList.add(sb.toString());
					sb = new StringBuilder();
					sb.append(authorName);
				} else {
					sb.append((isFirstAuthor) ? "" : ", ");
					sb.append(authorName);
				}
			}
			// The last, partly filled line is always added, so a non-empty author list yields at
			// least one line.
			stringList.add(sb.toString());

			currentEntryMemC4Writer.printKeyword("AUTHOR(S)", stringList);
		}

		if (referenceCodedValues.isEmpty()) {
			currentEntryMemC4Writer.printKeyword("REF-CODE", "");
			currentEntryMemC4Writer.printKeyword("REFERENCE", "");
		} else {
			EXFOR_AbstractReference abstractReference = (EXFOR_AbstractReference) referenceCodedValues.get(0);
			EXFOR_Reference reference = ((EXFOR_Reference) (abstractReference.getComponents().get(0)));
			currentEntryMemC4Writer.printKeyword("REF-CODE", "(" + reference.getExforString() + ")");
			// The full REFERENCE text is produced by visiting the reference with C4BIBTxtBuilder.
			C4BIBTxtBuilder builder = new C4BIBTxtBuilder();
			reference.accept(builder);
			currentEntryMemC4Writer.printKeyword("REFERENCE", builder.getResult());
		}
	}

	/**
	 * Returns the C4 status character of the first mapped STATUS code, looking at the subentry's
	 * codes for this pointer before those of subentry 001. Unmapped codes are skipped, and ' '
	 * means none matched. Each later mapped code is noted as ignored and causes one log line and
	 * one warning count. For example, APRVD in the subentry and PRELM in 001 give 'A', logged as
	 * "taken APRVD, ignoring PRELM from 001".
	 */
	private char extractExforStatusChar(EXFOR_Subentry subentry001, EXFOR_Subentry subentry, Character ptr) {
		List<EXFOR_BIBAbstractCodedInformation> statuses001 = EXFOR_BIBSectionHelper
				.getKeywordCodedValues(subentry001.getBibSection(), "STATUS", ptr, false, false);
		List<EXFOR_BIBAbstractCodedInformation> statuses = EXFOR_BIBSectionHelper
				.getKeywordCodedValues(subentry.getBibSection(), "STATUS", ptr, false, false);

		Map<String, Character> conversionMap = new HashMap<String, Character>();
		conversionMap.put("PRELM", 'P');
		conversionMap.put("SPSDD", 'S');
		conversionMap.put("DEP", 'D');
		conversionMap.put("COREL", 'C');
		conversionMap.put("APRVD", 'A');
		conversionMap.put("OUTDT", 'O');
		conversionMap.put("RNORM", 'R');
		char result = ' ';
		StringBuilder warningMessage = new StringBuilder();
		boolean outputWarning = false;
		for (EXFOR_BIBAbstractCodedInformation codedInfo : statuses) {
			EXFOR_Status status = (EXFOR_Status) codedInfo;
			for (StatusCode statusCode : status.getStatusCodesList()) {
				String statusCodeStr = statusCode.getStatusCode();
				Character statusCodeC4 = conversionMap.get(statusCodeStr);
				if (statusCodeC4 != null) {
					if (result == ' ') {
						result = statusCodeC4.charValue();
						warningMessage.append("taken ").append(statusCodeStr);
					} else {
						warningMessage.append(", ignoring ").append(statusCodeStr);
						outputWarning = true;
					}
				}
			}
		}
		for (EXFOR_BIBAbstractCodedInformation codedInfo : statuses001) {
			EXFOR_Status status = (EXFOR_Status) codedInfo;
			for (StatusCode statusCode : status.getStatusCodesList()) {
				String statusCodeStr = statusCode.getStatusCode();
				Character statusCodeC4 = conversionMap.get(statusCodeStr);
				if (statusCodeC4 != null) {
					if (result == ' ') {
						result = statusCodeC4.charValue();
						warningMessage.append("taken ").append(statusCodeStr).append(" from 001");
					} else {
						warningMessage.append(", ignoring ").append(statusCodeStr).append(" from 001");
						outputWarning = true;
					}
				}
			}
		}
		// A code taken from 001 alone, with no conflict, is not logged.
		if (outputWarning) {
			log("Keyword STATUS", warningMessage.toString());
			warningStats.inc("Keyword STATUS");
		}
		return result;
	}

	private void putSubentryDataset(EXFOR_Data exforData, HeadingsGroup yGroup, String c4Trailer,
			char exforStatusChar)
					throws NotConvertibleException {
		// Every rejection raised in this method and its conversion helpers happens before the
		// dataset counter changes or any line is written, so a skipped dataset leaves nothing in
		// the temp file.
		EXFOR_Reaction x4Reaction = exforData.getDescribedReaction(yGroup);
		if (x4Reaction == null) { throw new NotConvertibleException("No reaction", yGroup.toString()); }
		C4Reaction c4Reaction = x4ReactionToC4Reaction(x4Reaction);
		// The status must be set before toC4BeginString, which is built from this reaction object.
		c4Reaction.setExforStatus(exforStatusChar);
		EXFOR_DataVariables exforVariables = exforData.getVariables();
		EXFOR_ColumnsFormat_Columns c4Columns = exforToC4Columns(exforVariables, c4Reaction,
				x4Reaction, yGroup);
		EXFOR_ColumnsFormatsHelper.Result extracted = EXFOR_ColumnsFormatsHelper.getPoints(exforData, yGroup, c4Columns);
		List<EXFOR_ColumnsFormat_Point> points = extracted.getPointsList();
		if (points.isEmpty()) { throw new NotConvertibleException("No points", yGroup.toString()); }

		// Counting happens before writing; the count feeds the DATASETS keyword and the entry
		// trailer in closeCurrentEntry.
		currentEntryNbConvertedDatasets++;
		// A "#" line precedes every dataset in the temp file.
		currentEntryTempC4Writer.println("#");
		EXFOR_DataId exforDataId = exforData.getEXFOR_DataId();
		String accNumber = exforDataId.getAccessionNumber();
		int subaccNumber = exforDataId.getSubaccessionNumber();
		Character ptr = exforDataId.getPointer();
		currentEntryTempC4Writer.printDatasetHeader(accNumber, subaccNumber, ptr);
		currentEntryTempC4Writer.printKeyword("DATE", "TODOTODO");
		currentEntryTempC4Writer.printKeyword("REACTION", x4Reaction.getExforString());
		currentEntryTempC4Writer.printKeyword("PROJ", c4Reaction.getProjectile());
		currentEntryTempC4Writer.printKeyword("TARG", c4Reaction.getTargetForDatasetHeader());
		currentEntryTempC4Writer.printKeyword("MF", c4Reaction.getMf());
		currentEntryTempC4Writer.printKeyword("MT", c4Reaction.getMt());
		// The same begin string goes into the C4BEGIN keyword (in brackets) and in front of every
		// point line, with c4Trailer after each point.
		String c4Begin = c4Reaction.toC4BeginString();
		currentEntryTempC4Writer.printKeyword("C4BEGIN", "[" + c4Begin + "]");

		// The point count appears in both the data header and the data trailer.
		int nbPoints = points.size();
		currentEntryTempC4Writer.printDataHeader(nbPoints);
		for (EXFOR_ColumnsFormat_Point p : points) {
			currentEntryTempC4Writer.printPoint(c4Begin, p, c4Trailer);
		}
		currentEntryTempC4Writer.printDataTrailer(nbPoints);
		currentEntryTempC4Writer.printDatasetTrailer();
	}

	private C4Reaction x4ReactionToC4Reaction(EXFOR_Reaction x4Reaction) throws NotConvertibleException {
		C4Reaction result = new C4Reaction();
		// Only single-component reactions are converted. The lookup key is "(" + SF2 + "," + SF3 +
		// ")" followed by the expanded quantity string, and exactly one EXFOR14A.DAT match is
		// required. Zero or several matches reject the dataset with the key as detail.
		if (x4Reaction.getComponents().size() == 1) {
			EXFOR_ReactionImpl r = (EXFOR_ReactionImpl) x4Reaction.getComponents().get(0);
			StringBuilder sb = new StringBuilder();
			sb.append('(');
			sb.append(r.getSF(2));
			sb.append(',');
			sb.append(r.getSF(3));
			sb.append(')');
			sb.append(r.getDic236QuantityExpandedStr());
			String queryReaction = sb.toString();
			List<EXFOR14ADAT.Entry> entries = exfor14aDat.getEntriesForEXFOR(queryReaction);
			switch (entries.size()) {
				case 0:
					throw new NotConvertibleException("No EXFOR14A.DAT entry", queryReaction);
				case 1:
					EXFOR14ADAT.Entry entry = entries.get(0);
					// Projectile ZA, MF and MT come from the table entry; target and product come
					// from the EXFOR reaction itself.
					result.setProjectile(entry.getZa());
					result.setMf(entry.getMf());
					result.setMt(entry.getMt());
					result.setTarget(convertMaterialIdtoZA(r.getTargetMaterialId()));
					result.setTargetState(convertMaterialIdtoState(r.getTargetMaterialId()));
					if (r.getProductMaterialId() != null) {
						result.setProduct(convertMaterialIdtoZA(r.getProductMaterialId()));
						result.setProductState(convertMaterialIdtoState(r.getProductMaterialId()));
					} else {
						// Without a product material the product is -1 with a blank state.
						result.setProduct(-1);
						result.setProductState(' ');
					}
					break;
				default:
					throw new NotConvertibleException(">1 EXFOR14A.DAT entry", queryReaction);
			}
		} else {
			throw new NotConvertibleException(
					"Reaction combination (" + x4Reaction.getComponents().size() + " components)",
					x4Reaction.toString());
		}
		return result;
	}

	private int convertMaterialIdtoZA(MaterialId matId) throws NotConvertibleException {
		// ZA is Z*1000+A for an isotope, e.g. Z=26, A=56 gives 26056. Natural elements and
		// compounds give Z*1000, e.g. 26000. The listed special materials map to 0, 1 or -1; any
		// other special material is rejected.
		switch (matId.getType()) {
			case ISOTOPIC:
				IsotopeMaterialId isoId = (IsotopeMaterialId) matId;
				return isoId.getZ() * 1000 + isoId.getA();
			case NATURAL:
				NaturalMaterialId natId = (NaturalMaterialId) matId;
				return natId.getZ() * 1000;
			case SPECIAL:
				if (matId.equals(SpecialMaterialId.EXFOR_0_G_0)) {
					return 0;
				} else if (matId.equals(SpecialMaterialId.EXFOR_0_NN_1)) {
					return 1;
				} else if (matId.equals(SpecialMaterialId.EXFOR_ELEM)) {
					return -1;
				} else if (matId.equals(SpecialMaterialId.EXFOR_MASS)) {
					return -1;
				} else if (matId.equals(SpecialMaterialId.EXFOR_ELEM_MASS)) {
					return -1;
				} else {
					throw new NotConvertibleException("Special material", String.valueOf(matId));
				}
			case COMPOUND:
				CompoundMaterialId comId = (CompoundMaterialId) matId;
				return comId.getZ() * 1000;
			default:
				throw new NotConvertibleException("Unexpected material", String.valueOf(matId));
		}
	}

	private char convertMaterialIdtoState(MaterialId matId) throws NotConvertibleException {
		// Isotope state 0 maps to ' ', 1 to 'M' and 2 to 5 to their digit; any higher state is
		// rejected. Non-isotopic materials always get ' '.
		switch (matId.getType()) {
			case ISOTOPIC:
				IsotopeMaterialId isoId = (IsotopeMaterialId) matId;
				switch (isoId.getState()) {
					case 0:
						return ' ';
					case 1:
						return 'M';
					case 2:
						return '2';
					case 3:
						return '3';
					case 4:
						return '4';
					case 5:
						return '5';
					default:
						throw new NotConvertibleException("Unexpected material", String.valueOf(matId));
				}
			case NATURAL:
				return ' ';
			case SPECIAL:
				return ' ';
			case COMPOUND:
				return ' ';
			default:
				throw new NotConvertibleException("Unexpected material", String.valueOf(matId));
		}
	}

	private EXFOR_ColumnsFormat_Columns exforToC4Columns(EXFOR_DataVariables vars, C4Reaction c4Reaction,
			EXFOR_Reaction x4Reaction, HeadingsGroup yGroup) throws NotConvertibleException {
		// Builds an 8-column layout from MF and MT. Column 0 gets an incident energy, 2 the
		// dependent group, 4 an angle, cosine, L or element, 5 a mass or fixed product value, and
		// 6 a secondary or level energy. The unit given with each column comes from the branch
		// taken. Any MF/MT not listed rejects the dataset.
		EXFOR_ColumnsFormat_Columns result = new EXFOR_ColumnsFormat_Columns(8);
		// These lookups may return null, so several branches test for null before hasVariable.
		Variable eLvl = EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider, "E-LVL");
		Variable enDummy = EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider, "EN-DUMMY");
		Variable enRes = EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider, "EN-RES");
		Variable momentumL = EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider, "MOMENTUM L");
		int mf = c4Reaction.getMf();
		int mt = c4Reaction.getMt();
		switch (mf) {
			case 2:
				switch (mt) {
					// MF 2 accepts only MT 151. The data column is in eV; EN-RES and MOMENTUM L
					// are added only when present.
					case 151:
						result.setColumn(2, yGroup, NuclearUnit.ELECTRONVOLT);
						result.setRequired(2, true);
						if (enRes != null && vars.hasVariable(enRes)) {
							result.setColumn(0, vars.getHeadingsGroupOfVariable(enRes),
									NuclearUnit.ELECTRONVOLT);
						}
						if (momentumL != null && vars.hasVariable(momentumL)) {
							result.setColumn(4, vars.getHeadingsGroupOfVariable(momentumL), Unit.DIMENSIONLESS);
						}
						break;
					default:
						throw new NotConvertibleException("Unsupported MF/MT", "MF=2, MT=" + mt);
				}
				break;
			case 3:
				// Incident energy is chosen by priority E, then E_CM, then EN-DUMMY; none of them
				// rejects the dataset. E-LVL is an optional column 6.
				if (vars.hasVariable(Variable.E)) {
					result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E), NuclearUnit.ELECTRONVOLT);
				} else if (vars.hasVariable(Variable.E_CM)) {
					result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E_CM), NuclearUnit.ELECTRONVOLT);
				} else if (vars.hasVariable(enDummy)) {
					result.setColumn(0, vars.getHeadingsGroupOfVariable(enDummy), NuclearUnit.ELECTRONVOLT);
				} else {
					throw new NotConvertibleException("Missing variable", "MF=3, E or E_CM");
				}
				result.setColumn(2, yGroup, NuclearUnit.BARN);
				result.setRequired(2, true);
				if (vars.hasVariable(eLvl)) {
					result.setColumn(6, vars.getHeadingsGroupOfVariable(eLvl), NuclearUnit.ELECTRONVOLT);
				}
				break;
			case 4:
				// For MF 4 the angle column uses the first present of MU, MU_CM, ANG, ANG_CM, all
				// dimensionless. The data unit is b/sr, and column 6 is optional, chosen from
				// E_PRIME, E_PRIME_CM, E-LVL.
				if (vars.hasVariable(Variable.E)) {
					result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E), NuclearUnit.ELECTRONVOLT);
				} else if (vars.hasVariable(Variable.E_CM)) {
					result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E_CM), NuclearUnit.ELECTRONVOLT);
				} else {
					throw new NotConvertibleException("Missing variable", "MF=4, E or E_CM");
				}
				if (vars.hasVariable(Variable.MU)) {
					result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.MU), Unit.DIMENSIONLESS);
				} else if (vars.hasVariable(Variable.MU_CM)) {
					result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.MU_CM), Unit.DIMENSIONLESS);
				} else if (vars.hasVariable(Variable.ANG)) {
					result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.ANG), Unit.DIMENSIONLESS);
				} else if (vars.hasVariable(Variable.ANG_CM)) {
					result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.ANG_CM), Unit.DIMENSIONLESS);
				} else {
					throw new NotConvertibleException("Missing variable", "MF=4, MU or MU_CM or ANG or ANG_CM");
				}
				result.setColumn(2, yGroup, NuclearUnit.BARN.divide(SIUnit.STERADIAN));
				result.setRequired(2, true);
				if (vars.hasVariable(Variable.E_PRIME)) {
					result.setColumn(6, vars.getHeadingsGroupOfVariable(Variable.E_PRIME), NuclearUnit.ELECTRONVOLT);
				} else if (vars.hasVariable(Variable.E_PRIME_CM)) {
					result.setColumn(6, vars.getHeadingsGroupOfVariable(Variable.E_PRIME_CM),
							NuclearUnit.ELECTRONVOLT);
				} else if (vars.hasVariable(eLvl)) {
					result.setColumn(6, vars.getHeadingsGroupOfVariable(eLvl), NuclearUnit.ELECTRONVOLT);
				}
				break;
			case 5:
				// MF 5 requires both an incident and a secondary energy; the data unit is b/eV.
				if (vars.hasVariable(Variable.E)) {
					result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E), NuclearUnit.ELECTRONVOLT);
				} else if (vars.hasVariable(Variable.E_CM)) {
					result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E_CM), NuclearUnit.ELECTRONVOLT);
				} else {
					throw new NotConvertibleException("Missing variable", "MF=5, E or E_CM");
				}
				if (vars.hasVariable(Variable.E_PRIME)) {
					result.setColumn(6, vars.getHeadingsGroupOfVariable(Variable.E_PRIME), NuclearUnit.ELECTRONVOLT);
				} else if (vars.hasVariable(Variable.E_PRIME_CM)) {
					result.setColumn(6, vars.getHeadingsGroupOfVariable(Variable.E_PRIME_CM),
							NuclearUnit.ELECTRONVOLT);
				} else {
					throw new NotConvertibleException("Missing variable", "MF=5, E_PRIME or E_PRIME_CM");
				}
				result.setColumn(2, yGroup, NuclearUnit.BARN.divide(NuclearUnit.ELECTRONVOLT));
				result.setRequired(2, true);
				break;
			case 6:
				// MF 6 requires incident energy, secondary energy and an angle; the data unit is
				// b/(sr·eV).
				if (vars.hasVariable(Variable.E)) {
					result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E), NuclearUnit.ELECTRONVOLT);
				} else if (vars.hasVariable(Variable.E_CM)) {
					result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E_CM), NuclearUnit.ELECTRONVOLT);
				} else {
					throw new NotConvertibleException("Missing variable", "MF=6, E or E_CM");
				}
				if (vars.hasVariable(Variable.E_PRIME)) {
					result.setColumn(6, vars.getHeadingsGroupOfVariable(Variable.E_PRIME), NuclearUnit.ELECTRONVOLT);
				} else if (vars.hasVariable(Variable.E_PRIME_CM)) {
					result.setColumn(6, vars.getHeadingsGroupOfVariable(Variable.E_PRIME_CM),
							NuclearUnit.ELECTRONVOLT);
				} else {
					throw new NotConvertibleException("Missing variable", "MF=6, E_PRIME or E_PRIME_CM");
				}
				if (vars.hasVariable(Variable.MU)) {
					result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.MU), Unit.DIMENSIONLESS);
				} else if (vars.hasVariable(Variable.MU_CM)) {
					result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.MU_CM), Unit.DIMENSIONLESS);
				} else if (vars.hasVariable(Variable.ANG)) {
					result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.ANG), Unit.DIMENSIONLESS);
				} else if (vars.hasVariable(Variable.ANG_CM)) {
					result.setColumn(4, vars.getHeadingsGroupOfVariable(Variable.ANG_CM), Unit.DIMENSIONLESS);
				} else {
					throw new NotConvertibleException("Missing variable", "MF=6, MU or MU_CM or ANG or ANG_CM");
				}
				result.setColumn(2, yGroup,
						NuclearUnit.BARN.divide(SIUnit.STERADIAN.multiply(NuclearUnit.ELECTRONVOLT)));
				result.setRequired(2, true);
				break;
			case 8:
				switch (mt) {
					case 454:
					case 459:
						// For MT 454 and 459, energy, element (column 4) and mass (column 5) are
						// optional. Any ISOMER variable rejects the dataset. The data unit is
						// taken from the dictionary's PRT/FIS unit code.
						if (vars.hasVariable(Variable.E)) {
							result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E), NuclearUnit.ELECTRONVOLT);
						}
						Variable elem = EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider, "ELEMENT");
						Variable mass = EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider, "MASS");
						Variable isomer = EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider,
								"ISOMER");
						if (elem != null && vars.hasVariable(elem)) {
							result.setColumn(4, vars.getHeadingsGroupOfVariable(elem), Unit.DIMENSIONLESS);
						}
						if (mass != null && vars.hasVariable(mass)) {
							result.setColumn(5, vars.getHeadingsGroupOfVariable(mass), Unit.DIMENSIONLESS);
						}
						if (isomer != null && vars.hasVariable(isomer)) {
							// ISOMER has no column in the C4 layout
							throw new NotConvertibleException("No column for ISOMER", "MT=" + mt);
						}
						result.setColumn(2, yGroup,
								EXFOR_Units.getUnit(arcDicProvider.getDataUnitCodes().getDataUnitCode("PRT/FIS")));
						result.setRequired(2, true);
						break;
					default:
						throw new NotConvertibleException("Unsupported MF/MT", "MF=8, MT=" + c4Reaction.getMt());
				}
				break;
			case 154:
				// MF 154 needs both NUMBER and E; columns 0, 2 and 4 are all marked required.
				Variable fittingCoefficientNumber = EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider,
						"NUMBER");
				if (fittingCoefficientNumber != null
						&& vars.hasVariable(fittingCoefficientNumber)
						&& vars.hasVariable(Variable.E)) {
					result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E), NuclearUnit.ELECTRONVOLT);
					result.setColumn(2, yGroup, Unit.DIMENSIONLESS);
					result.setColumn(4, vars.getHeadingsGroupOfVariable(fittingCoefficientNumber),
							Unit.DIMENSIONLESS);
					result.setRequired(0, true);
					result.setRequired(2, true);
					result.setRequired(4, true);
				} else {
					throw new NotConvertibleException("Missing variable", "MF=154, E or NUMBER");
				}
				break;
			case 213:
				// MF 213: incident energy from E or E_CM is required, and the data unit is barn.
				if (vars.hasVariable(Variable.E)) {
					result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E), NuclearUnit.ELECTRONVOLT);
				} else if (vars.hasVariable(Variable.E_CM)) {
					result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E_CM), NuclearUnit.ELECTRONVOLT);
				} else {
					throw new NotConvertibleException("Missing variable", "MF=213, E or E_CM");
				}
				result.setColumn(2, yGroup, NuclearUnit.BARN);
				result.setRequired(2, true);
				break;
			case 401:
				switch (mt) {
					case 6001:
						// MF 401 accepts only MT 6001, and only the data column is mapped.
						result.setColumn(2, yGroup, NuclearUnit.ELECTRONVOLT);
						result.setRequired(2, true);
						break;
					default:
						throw new NotConvertibleException("Unsupported MF/MT", "MF=401, MT=" + mt);
				}
				break;
			case 402:
				// For MF 402 an incident energy is optional and set first. For MT 6002/6003 column
				// 0 is then overwritten with EN-RES even when E was found, and EN-RES must exist.
				// MT 6004 requires MOMENTUM L. MT 6010 to 6032 takes L only if present. Other MTs
				// are rejected.
				if (vars.hasVariable(Variable.E)) {
					result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E), NuclearUnit.ELECTRONVOLT);
				} else if (vars.hasVariable(Variable.E_CM)) {
					result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E_CM), NuclearUnit.ELECTRONVOLT);
				} else if (vars.hasVariable(enRes)) {
					result.setColumn(0, vars.getHeadingsGroupOfVariable(enRes), NuclearUnit.ELECTRONVOLT);
				}
				if (mt == 6002 || mt == 6003) {
					if (enRes != null && vars.hasVariable(enRes)) {
						result.setColumn(0, vars.getHeadingsGroupOfVariable(enRes), NuclearUnit.ELECTRONVOLT);
						result.setColumn(2, yGroup, Unit.DIMENSIONLESS);
					} else {
						throw new NotConvertibleException("Missing variable", "MF=402, MT=" + mt + ", EN-RES");
					}
				} else if (mt == 6004) {
					if (momentumL != null && vars.hasVariable(momentumL)) {
						result.setColumn(2, yGroup, NuclearUnit.ELECTRONVOLT);
						result.setColumn(4, vars.getHeadingsGroupOfVariable(momentumL), Unit.DIMENSIONLESS);
					} else {
						throw new NotConvertibleException("Missing variable",
								"MF=402, MT=" + mt + ", MOMENTUM L");
					}
				} else if (mt >= 6010 && mt <= 6032) {
					result.setColumn(2, yGroup, NuclearUnit.ELECTRONVOLT);
					if (momentumL != null && vars.hasVariable(momentumL)) {
						result.setColumn(4, vars.getHeadingsGroupOfVariable(momentumL), Unit.DIMENSIONLESS);
					}
				} else {
					throw new NotConvertibleException("Unsupported MF/MT", "MF=402, MT=" + c4Reaction.getMt());
				}
				result.setRequired(2, true);
				break;
			case 403:
				switch (mt) {
					case 6001:
						// MF 403 accepts only MT 6001 and requires both an incident energy and
						// MOMENTUM L.
						if (vars.hasVariable(Variable.E)) {
							result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E),
									NuclearUnit.ELECTRONVOLT);
						} else if (vars.hasVariable(Variable.E_CM)) {
							result.setColumn(0, vars.getHeadingsGroupOfVariable(Variable.E_CM),
									NuclearUnit.ELECTRONVOLT);
						} else {
							throw new NotConvertibleException("Missing variable", "MF=403, E or E_CM");
						}
						if (momentumL != null && vars.hasVariable(momentumL)) {
							result.setColumn(4, vars.getHeadingsGroupOfVariable(momentumL), Unit.DIMENSIONLESS);
							result.setColumn(2, yGroup, Unit.DIMENSIONLESS);
						} else {
							throw new NotConvertibleException("Missing variable", "MF=403, MOMENTUM L");
						}
						result.setRequired(2, true);
						break;
					default:
						throw new NotConvertibleException("Unsupported MF/MT", "MF=403, MT=" + c4Reaction.getMt());
				}
				break;
			default:
				throw new NotConvertibleException("Unsupported MF", "MF=" + c4Reaction.getMf());
		}
		// For MT 9000, column 5 holds a fixed value written as ZA.state. For example, product
		// 26056 with state number 0 gives the decimal 26056.0.
		if (c4Reaction.getMt() == 9000) {
			int productZA = c4Reaction.getProduct();
			int productState = c4Reaction.getProductStateInt();
			String productStr = Integer.toString(productZA) + "." + Integer.toString(productState);
			BigDecimal productBd = new BigDecimal(productStr);
			result.setColumnValue(5, productBd);
		}
		return result;
	}
}
