/*
 * Converts a stream of EXFOR subentries and data tables into a C4 text file, C4.txt, with a
 * conversion log beside it in the output directory. put must receive each entry's subentries and
 * data grouped together. A new accession number closes the previous entry and opens fresh buffers.
 * Subentry 001 supplies the entry-level bibliographic keywords. For each EXFOR_Data block, every
 * DATA or DATA-CM heading group is mapped through an EXFOR14A.DAT table to MF/MT codes and then to
 * C4 columns. Entry keywords are held in memory and datasets in a temp file, so an entry reaches
 * C4.txt only when at least one dataset was converted. commit writes out the last entry and the
 * file trailer, and close adds conversion and warning counts to the log.
 */
package org.brametro.janis.format.c4;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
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
	private final ArcDicProvider arcDicProvider;
	private final File c4Path;
	/**
	 * Lookup table read once in the constructor; x4ReactionToC4Reaction queries it for each
	 * dataset to obtain the projectile, MF and MT.
	 */
	private final EXFOR14ADAT exfor14aDat;
	/**
	 * Writer for the final C4.txt; entry text reaches it only through closeCurrentEntry, and
	 * commit adds the file trailer.
	 */
	private final C4Writer c4Writer;

	/**
	 * Per-entry buffers: the memory writer collects the entry header and subentry 001 keywords,
	 * and the temp file collects dataset blocks; put replaces them for each new accession number
	 * and closeCurrentEntry nulls them.
	 */
	private StringWriter currentEntryMemStringWriter;
	private C4Writer currentEntryMemC4Writer;
	private File currentEntryTempFile;
	private C4Writer currentEntryTempC4Writer;
	/**
	 * Number of datasets written to the temp file for the current entry; if it is still zero when
	 * the entry closes, nothing of that entry is written.
	 */
	private int currentEntryNbConvertedDatasets;
	private PrintWriter conversionLogWriter;
	/**
	 * Subentry 001 and the latest other subentry of the current entry; both must be set before any
	 * EXFOR_Data is accepted.
	 */
	private EXFOR_Subentry currentEntrySubentry001;
	private EXFOR_Subentry currentEntrySubentry;
	/**
	 * Accession number of the entry being buffered, or null when none is open.
	 */
	private String currentEntryAccNumber=null;
	/**
	 * Author/year prefix built by putSubentry001 and padded to 25 characters; for each dataset the
	 * accession and subaccession numbers are appended to it to form the point trailer.
	 */
	private String currentEntryC4Trailer;
	/**
	 * Id of the last EXFOR_Data handled; a following put with an equal id is skipped.
	 */
	private EXFOR_DataId lastExforDataId=null;
	/**
	 * Prefix of every log line, e.g. accession 12345, subaccession 2 and pointer 'A' give
	 * 12345002A.
	 */
	private String currentRefs;
	/**
	 * Counters keyed by outcome or failure message; close prints them into the log.
	 */
	private final Stats1D<String> conversionStats ;
	private final Stats1D<String> warningStats ;

	/**
	 * Opens C4.txt and conversion_log.txt inside the c4PathStr directory and loads the
	 * EXFOR14A.DAT table. Each failure is wrapped in a BaseException; for the table, any Throwable
	 * is caught, including runtime errors from parsing.
	 */
	public C4FilterOutput(String c4PathStr, String exfor14aDatPath) throws BaseException {
		this.arcDicProvider=ArcDicResourceProvider.INSTANCE;
		c4Path=new File(c4PathStr);

		// Open and write C4.TXT file
		try {
			File c4File=new File(c4Path,"C4.txt");
			PrintWriter pw=new PrintWriter(new FileWriter(c4File)) ;
			this.c4Writer=new C4Writer(pw);
		} catch (IOException e) {
			throw new BaseException("Cannot open output C4 file",e);
		}

		// Conversion log
		try {
			File conversionLogFile=new File(c4Path,"conversion_log.txt");
			this.conversionLogWriter=new PrintWriter(new FileWriter(conversionLogFile)) ;
		} catch (IOException e) {
			throw new BaseException("Cannot open output conversion log file",e);
		}

		// Open and load EXFOR14A.DAT
		try {
			File exfor14aDatFile=new File(exfor14aDatPath);
			this.exfor14aDat=EXFOR14ADATReader.read(exfor14aDatFile);
		} catch (Throwable t) {
			throw new BaseException("Cannot read EXFOR14A.DAT",t);
		}
		
		this.conversionStats=new Stats1D<>();
		this.warningStats=new Stats1D<>();
	}

	@Override
	public void close() throws BaseException {
		c4Writer.close();
		
		conversionLogWriter.println("---- Conversion rate -----------");
		conversionStats.print(conversionLogWriter);
		conversionLogWriter.println("---- Warnings ------------------");
		warningStats.print(conversionLogWriter);
		conversionLogWriter.close();
	}

	@Override
	public void commit() throws BaseException {
		// End processing of last entry in memory
		if(currentEntryAccNumber!=null){
			try {
				closeCurrentEntry();
			} catch (IOException e) {
				throw new BaseException("Cannot append C4 temp file into C4 result file",e);
			}
			// Cleared so that a later put, even with the same accession number, opens a new entry
			// instead of reusing the closed buffers.
			currentEntryAccNumber=null;
		}
		c4Writer.printC4Trailer();

		c4Writer.flush();
		conversionLogWriter.flush();
	}

	@Override
	public void rollback() throws BaseException {
		c4Writer.flush();
		conversionLogWriter.flush();
	}

	@Override
	public File getLogPath() {
		return c4Path;
	}

	@Override
	public void setOverwriteRelativesRefs(RelativesRefs relRefs) {
	}

	@Override
	public ArcDicProvider getDicProvider() {
		return arcDicProvider;
	}

	/**
	 * Writes one semicolon-separated line: the current reference, the message class, then the
	 * message.
	 */
	private void log(String msgClass,String msg){
		conversionLogWriter.println(currentRefs+" ; "+msgClass+" ; "+msg);
	}

	@Override
	public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location) throws FormatFilterOutputException {
		if(data==null)return; // Null data is silently ignored

		if(data instanceof EXFOR_Subentry){
			EXFOR_Subentry subentry=(EXFOR_Subentry) data;

			String accNumber=subentry.getEXFORSubentryId().getAccessionNumber();
			int subaccNumber=subentry.getEXFORSubentryId().getSubaccessionNumber();

			// A change of accession number closes the previous entry, if there is one, and sets up
			// fresh buffers; the same number keeps the current buffers.
			if(!accNumber.equals(currentEntryAccNumber)){
				// End processing of previous entry in memory
				if(currentEntryAccNumber!=null){
					try {
						closeCurrentEntry();
					} catch (IOException e) {
						throw new FormatFilterOutputException("Cannot append C4 temp file into C4 result file",e);
					}
				}

				// The entry header goes to memory while datasets go to the temp file, so the
				// DATASETS count can be appended to the header before both are copied out in
				// order.
				currentEntryMemStringWriter=new StringWriter();
				currentEntryMemC4Writer=new C4Writer(new PrintWriter(currentEntryMemStringWriter));
				try {
					currentEntryTempFile=File.createTempFile("janis_c4","tmp");
					currentEntryTempC4Writer=new C4Writer(new PrintWriter(new FileOutputStream(currentEntryTempFile)));
				} catch (IOException e) {
					throw new FormatFilterOutputException("Cannot create C4 temp file",e);
				}
				currentEntryMemC4Writer.printEntryHeader(accNumber);

				this.currentEntryAccNumber=accNumber;
				this.currentEntrySubentry001=null;
				this.currentEntrySubentry=null;
				this.currentEntryC4Trailer="";
				this.currentEntryNbConvertedDatasets=0;
				// Log references point at subentry 001 until another subentry or data block
				// updates them.
				currentRefs=accNumber+"001";
			}

			// Subentry 001 writes its keywords at once into the memory buffer; other subentries
			// are only remembered for the STATUS lookup of the data that follows.
			if(subaccNumber==1){
				this.currentEntrySubentry001=subentry;
				putSubentry001(subentry);
			} else {
				currentRefs=accNumber+StringToolbox.rightJustisfy(subaccNumber, 3, '0');
				this.currentEntrySubentry=subentry;
			}
		} else if(data instanceof EXFOR_Data){
			EXFOR_Data exforData=(EXFOR_Data) data;
			EXFOR_DataId exforDataId=exforData.getEXFOR_DataId();
			// Consecutive puts of the same data id are processed once.
			if(lastExforDataId==null||!lastExforDataId.equals(exforDataId)){
				lastExforDataId=exforDataId;
				String accNumber=exforDataId.getAccessionNumber();
				int subaccNumber=exforDataId.getSubaccessionNumber();
				Character ptr=exforDataId.getPointer();

				currentRefs=accNumber+StringToolbox.rightJustisfy(subaccNumber, 3, '0')+(ptr==null?"":ptr.toString());

				if(this.currentEntrySubentry001==null){
					throw new FormatFilterOutputException("No subentry 001 met for entry "+accNumber);
				}
				if(this.currentEntrySubentry==null){
					throw new FormatFilterOutputException("EXFOR_Data met before EXFOR_Subentry for entry "+accNumber);
				}

				// --------- Conversion
				char exforStatusChar=extractExforStatusChar(currentEntrySubentry001,currentEntrySubentry,ptr);

				EXFOR_DataVariables exforVariables=exforData.getVariables();
				List<EXFOR_DataVariables.HeadingsGroup> headingGroups=exforVariables.getGroupsDependant();
				// Each dependent heading group becomes its own C4 dataset. A
				// NotConvertibleException skips only that group, logging it and counting its
				// message, while the other groups continue.
				for(EXFOR_DataVariables.HeadingsGroup yGroup:headingGroups){
					String mainHeadingCode=yGroup.getMainHeading().getDataHeadingCode();

					// Only DATA or DATA-CM main headings are converted
					if("DATA".equals(mainHeadingCode)||"DATA-CM".equals(mainHeadingCode)){
						// The trailer for this subentry is the 25-character author/year prefix
						// followed by the accession number and the three-character subaccession
						// number.
						String currentSubentryC4Trailer=currentEntryC4Trailer+accNumber+StringToolbox.rightJustisfy(subaccNumber,3);

						try {
							putSubentryDataset(exforData, yGroup, currentSubentryC4Trailer, exforStatusChar);
							conversionStats.inc("Converted");
						} catch (NotConvertibleException e) {
							log(e.getMessage(), e.getValue());
							conversionStats.inc(e.getMessage());
						}
					} else {
						// Non-data main headings are not converted but are counted under their
						// heading code.
						conversionStats.inc("Main heading "+mainHeadingCode);
					}
				}
			}
		} else {
			throw new FormatFilterOutputException("Unexpected data : "+data.getClass());
		}
	}

	/**
	 * Copies the buffered entry into the C4 file in this order: the memory header plus a DATASETS
	 * keyword, then the dataset lines from the temp file, then an entry trailer carrying the
	 * count. When no dataset was converted, nothing of the entry is written. The temp file is
	 * deleted either way, and a failed delete is logged, not thrown.
	 */
	private void closeCurrentEntry() throws IOException{
		if(this.currentEntryNbConvertedDatasets>0){
			currentEntryMemC4Writer.printKeyword("DATASETS", currentEntryNbConvertedDatasets);

			currentEntryMemC4Writer.flush();
			currentEntryMemC4Writer.close();

			c4Writer.print(currentEntryMemStringWriter.getBuffer().toString());

			currentEntryTempC4Writer.flush();
			currentEntryTempC4Writer.close();

			// Lines are read back one at a time and re-emitted through c4Writer.println, so the
			// output uses the C4 writer's line endings.
			LineNumberReader r=new LineNumberReader(new BufferedReader(new FileReader(currentEntryTempFile),65536)) ;
			String l;
			while((l=r.readLine())!=null){
				c4Writer.println(l);
			}
			r.close();

			c4Writer.printEntryTrailer(this.currentEntryNbConvertedDatasets);
		} else {
			currentEntryTempC4Writer.close();
		}

		boolean ok=currentEntryTempFile.delete();
		if(!ok){
			conversionLogWriter.println("Cannot delete ["+currentEntryTempFile.getAbsolutePath()+"]");
		}

		// put creates new buffers for the next entry, so these are only dropped here.
		currentEntryTempC4Writer=null;
		currentEntryMemC4Writer=null;
		currentEntryMemStringWriter=null;
		currentEntryTempFile=null;
	}

	/**
	 * Writes the entry-level keywords in a fixed order: AUTHOR1, YEAR, INSTITUTE, TITLE,
	 * AUTHOR(S), REF-CODE, REFERENCE. Each keyword gets an empty value when its source keyword is
	 * missing. The method also builds currentEntryC4Trailer. Only the first reference component
	 * and the first institute code are used.
	 */
	private void putSubentry001(EXFOR_Subentry subentry001) throws FormatFilterOutputException{
		EXFOR_BIBSection bibSection=subentry001.getBibSection();

		List<EXFOR_BIBAbstractCodedInformation> instituteCodedValues=EXFOR_BIBSectionHelper.getKeywordCodedValues(bibSection, "INSTITUTE", null, false, true);
		List<EXFOR_BIBAbstractCodedInformation> authorCodedValues=EXFOR_BIBSectionHelper.getKeywordCodedValues(bibSection, "AUTHOR", null, false, true);
		List<EXFOR_BIBAbstractCodedInformation> referenceCodedValues=EXFOR_BIBSectionHelper.getKeywordCodedValues(bibSection, "REFERENCE", null, false, true);

		// Extract author list for different purposes
		List<EXFOR_BIBAbstractCode> authors=new ArrayList<>();
		// AUTHOR codes from every coded value are flattened into one ordered list; each value is
		// cast to EXFOR_BIBCodedInformation and each code later to EXFOR_Author, so another type
		// would throw ClassCastException.
		for(Iterator<EXFOR_BIBAbstractCodedInformation> itAuthor=authorCodedValues.iterator();itAuthor.hasNext();){
			EXFOR_BIBCodedInformation authorCodedInfo=(EXFOR_BIBCodedInformation) itAuthor.next();
			authors.addAll(authorCodedInfo.getCodes());
		}

		String c4TrailerAuthor="";
		String c4TrailerYear="";
		{ // AUTHOR1 and YEAR keywords
			if(authorCodedValues.isEmpty()){
				currentEntryMemC4Writer.printKeyword("AUTHOR1","");
			} else {
				if(authors.size()>0){
					EXFOR_Author author=(EXFOR_Author) authors.get(0);
					// A '+' after the first author's name shows that more authors follow; the
					// trailer instead takes the other form of the name, with ',ET.AL.' appended.
					currentEntryMemC4Writer.printKeyword("AUTHOR1",author.getAuthorName(true)+(authors.size()>1?"+":""));
					c4TrailerAuthor=author.getAuthorName(false);
					if(authors.size()>1)c4TrailerAuthor+=",ET.AL.";
				} else {
					currentEntryMemC4Writer.printKeyword("AUTHOR1","");
				}
			}

			if(referenceCodedValues.isEmpty()){
				currentEntryMemC4Writer.printKeyword("YEAR","");
			} else {
				EXFOR_AbstractReference abstractReference=(EXFOR_AbstractReference) referenceCodedValues.get(0);
				EXFOR_Reference reference=abstractReference.getComponents().get(0);
				currentEntryMemC4Writer.printKeyword("YEAR",reference.getReferenceDate().getYear());
				// The year keeps only its last two digits, with no zero padding: 1998 gives (98)
				// and 2005 gives (5).
				c4TrailerYear="("+reference.getReferenceDate().getYear()%100+")";
			}

			StringBuilder sbC4Trailer=new StringBuilder();
			// Trailer layout is the author up to 20 characters, a space, then the year. An author
			// of exactly 21 characters is kept whole with no space, and longer ones are cut to 20.
			// Example: 'SMITH,ET.AL.' (12 characters) plus ' (98)' makes 17 characters, padded
			// below to 25.
			if(c4TrailerAuthor.length()<=21){
				sbC4Trailer.append(c4TrailerAuthor);
				sbC4Trailer.append(c4TrailerAuthor.length()<=20?" ":"");
				sbC4Trailer.append(c4TrailerYear);
			} else {
				sbC4Trailer.append(c4TrailerAuthor.substring(0,20));
				sbC4Trailer.append(' ');
				sbC4Trailer.append(c4TrailerYear);
			}
			// Pads with spaces to 25 characters; a longer string is not trimmed here.
			for(int i=sbC4Trailer.length();i<25;i++)
				sbC4Trailer.append(' ');
			currentEntryC4Trailer=sbC4Trailer.toString();
		}

		{ // INSTITUTE keyword
			if(instituteCodedValues.isEmpty()){
				currentEntryMemC4Writer.printKeyword("INSTITUTE","");
			} else {
				// Only the first code of the first INSTITUTE value is written, in parentheses.
				List<EXFOR_BIBAbstractCode> institutes=((EXFOR_BIBCodedInformation) instituteCodedValues.get(0)).getCodes();
				currentEntryMemC4Writer.printKeyword("INSTITUTE","("+((EXFOR_Institute) institutes.get(0)).getCode()+")");
			}
		}

		if(!bibSection.isKeywordPresent("TITLE")){ // TITLE keyword
			currentEntryMemC4Writer.printKeyword("TITLE","");
		} else {
			EXFOR_BIBKeyword titleKeyword=bibSection.getKeyword("TITLE");
			List<String> titleLines=new ArrayList<>();
			// Free-text lines from every pointer and information line of TITLE are joined into one
			// multi-line keyword value.
			for(EXFOR_BIBPointer ptr:titleKeyword.getPointers()){
				for(EXFOR_BIBInformationLine line:ptr.getInformationLines()){
					titleLines.addAll(line.getFreeText());
				}
			}
			currentEntryMemC4Writer.printKeyword("TITLE",titleLines);
		}

		if(authorCodedValues.isEmpty()){ // AUTHOR(S) keyword
			currentEntryMemC4Writer.printKeyword("AUTHOR(S)","");
		} else {
			List<String> stringList=new ArrayList<>();
			StringBuilder sb=new StringBuilder();

			for(Iterator<EXFOR_BIBAbstractCode> it=authors.iterator();it.hasNext();){
				EXFOR_Author author=(EXFOR_Author) it.next();
				String authorName=author.getAuthorName(true);

				// The first name on a line needs no ', ' separator.
				boolean isFirstAuthor=sb.length()==0;

				boolean hasNextAuthor=it.hasNext();

				// Starts a new line when the name would push the line past 54 characters, counting
				// the ', ' separator and the trailing comma a non-final line needs. Example: with
				// the buffer at 50 characters and a 5-character name followed by more authors,
				// 50+2+5+1=58>54, so the buffer is closed with ',' and the name starts the next
				// line.
				if(sb.length()+(isFirstAuthor?0:2)+authorName.length()+(hasNextAuthor?1:0)>54){
					sb.append(hasNextAuthor?",":"");
					stringList.add(sb.toString());
					sb=new StringBuilder();
					sb.append(authorName);
				} else {
					sb.append(isFirstAuthor?"":", ");
					sb.append(authorName);
				}
			}
			// The last buffer is always added, so the final line carries no trailing comma.
			stringList.add(sb.toString());
			currentEntryMemC4Writer.printKeyword("AUTHOR(S)",stringList);
		}

		if(referenceCodedValues.isEmpty()){ // REF-CODE and REFERENCE keywords
			currentEntryMemC4Writer.printKeyword("REF-CODE","");
			currentEntryMemC4Writer.printKeyword("REFERENCE","");
		} else {
			EXFOR_AbstractReference abstractReference=(EXFOR_AbstractReference) referenceCodedValues.get(0);
			EXFOR_Reference reference=abstractReference.getComponents().get(0);
			// REF-CODE is the first component's EXFOR string in parentheses; REFERENCE text is
			// produced by visiting that same component with a C4BIBTxtBuilder.
			currentEntryMemC4Writer.printKeyword("REF-CODE","("+reference.getExforString()+")");

			C4BIBTxtBuilder builder=new C4BIBTxtBuilder();
			reference.accept(builder);
			currentEntryMemC4Writer.printKeyword("REFERENCE",builder.getResult());
		}
	}

	/**
	 * Picks one status letter from the STATUS codes under pointer ptr. The data's own subentry is
	 * scanned first, then subentry 001, and the first code found in the map wins. Unmapped codes
	 * are ignored without a warning. Each later mapped code is noted, and if there are any, one
	 * log line is written and the warning count is raised. Returns ' ' when no mapped code exists.
	 */
	private char extractExforStatusChar(EXFOR_Subentry subentry001,EXFOR_Subentry subentry,Character ptr){
		List<EXFOR_BIBAbstractCodedInformation> statuses001=EXFOR_BIBSectionHelper.getKeywordCodedValues(subentry001.getBibSection(), "STATUS", ptr, false, false);
		List<EXFOR_BIBAbstractCodedInformation> statuses=EXFOR_BIBSectionHelper.getKeywordCodedValues(subentry.getBibSection(), "STATUS", ptr, false, false);

		// Seven STATUS codes each map to a single C4 letter; the map is rebuilt on every call.
		Map<String,Character> conversionMap=new HashMap<>();
		conversionMap.put("PRELM",'P');
		conversionMap.put("SPSDD",'S');
		conversionMap.put("DEP",'D');
		conversionMap.put("COREL",'C');
		conversionMap.put("APRVD",'A');
		conversionMap.put("OUTDT",'O');
		conversionMap.put("RNORM",'R');

		char result=' ';

		StringBuilder warningMessage=new StringBuilder();
		boolean outputWarning=false;
		for(Iterator<EXFOR_BIBAbstractCodedInformation> it=statuses.iterator();it.hasNext();){
			EXFOR_Status status=(EXFOR_Status) it.next();
			for(StatusCode statusCode:status.getStatusCodesList()){
				String statusCodeStr=statusCode.getStatusCode();
				Character statusCodeC4=conversionMap.get(statusCodeStr);
				if(statusCodeC4!=null){
					if(result==' '){
						result=statusCodeC4;
						warningMessage.append("taken "+statusCodeStr);
					} else {
						warningMessage.append(", ignoring "+statusCodeStr);
						outputWarning=true;
					}
				}
			}
		}
		for(Iterator<EXFOR_BIBAbstractCodedInformation> it=statuses001.iterator();it.hasNext();){
			EXFOR_Status status=(EXFOR_Status) it.next();
			for(StatusCode statusCode:status.getStatusCodesList()){
				String statusCodeStr=statusCode.getStatusCode();
				Character statusCodeC4=conversionMap.get(statusCodeStr);
				if(statusCodeC4!=null){
					if(result==' '){
						result=statusCodeC4;
						warningMessage.append("taken "+statusCodeStr+" from 001");
					} else {
						warningMessage.append(", ignoring "+statusCodeStr+" from 001");
						outputWarning=true;
					}
				}
			}
		}

		if(outputWarning){
			log("Keyword STATUS",warningMessage.toString());
			warningStats.inc("Keyword STATUS");
		}
		return result;
	}

	/**
	 * Converts one heading group into a dataset block in the temp file. Every step that can throw
	 * NotConvertibleException (reaction lookup, column mapping, point extraction) runs before
	 * anything is written, so a rejected group leaves no partial output and does not raise the
	 * dataset count.
	 */
	private void putSubentryDataset(EXFOR_Data exforData,EXFOR_DataVariables.HeadingsGroup yGroup,String c4Trailer,char exforStatusChar) throws NotConvertibleException{
		// Convert X4 REACTION to C4 -------------------------------------------
		EXFOR_Reaction x4Reaction=exforData.getDescribedReaction(yGroup);
		if(x4Reaction==null)throw new NotConvertibleException("No reaction",yGroup.toString());

		C4Reaction c4Reaction=x4ReactionToC4Reaction(x4Reaction);
		c4Reaction.setExforStatus(exforStatusChar);

		// Convert X4 DATA to C4 -----------------------------------------------
		EXFOR_DataVariables exforVariables=exforData.getVariables();
		EXFOR_ColumnsFormat_Columns c4Columns=exforToC4Columns(exforVariables,c4Reaction,x4Reaction,yGroup);

		EXFOR_ColumnsFormatsHelper.Result extracted=EXFOR_ColumnsFormatsHelper.getPoints(exforData, yGroup, c4Columns);
		List<EXFOR_ColumnsFormat_Point> points=extracted.getPointsList();
		if(points.isEmpty())throw new NotConvertibleException("No points",yGroup.toString());

		// C4 is converted -----------------------------------------------------
		currentEntryNbConvertedDatasets++;

		// Write DATASET -------------------------------------------------------
		currentEntryTempC4Writer.println("#");

		EXFOR_DataId exforDataId=exforData.getEXFOR_DataId();
		String accNumber=exforDataId.getAccessionNumber();
		int subaccNumber=exforDataId.getSubaccessionNumber();
		Character ptr=exforDataId.getPointer();

		currentEntryTempC4Writer.printDatasetHeader(accNumber,subaccNumber,ptr);
		currentEntryTempC4Writer.printKeyword("DATE","TODOTODO");
		currentEntryTempC4Writer.printKeyword("REACTION",x4Reaction.getExforString());
		currentEntryTempC4Writer.printKeyword("PROJ",c4Reaction.getProjectile());
		currentEntryTempC4Writer.printKeyword("TARG",c4Reaction.getTargetForDatasetHeader());
		currentEntryTempC4Writer.printKeyword("MF",c4Reaction.getMf());
		currentEntryTempC4Writer.printKeyword("MT",c4Reaction.getMt());

		// Computed once and reused as the prefix of every point line as well as in the C4BEGIN
		// keyword.
		String c4Begin=c4Reaction.toC4BeginString();
		currentEntryTempC4Writer.printKeyword("C4BEGIN","["+c4Begin+"]");

		// The data header and data trailer both carry the point count.
		int nbPoints=points.size();
		currentEntryTempC4Writer.printDataHeader(nbPoints);
		for(EXFOR_ColumnsFormat_Point p:points){
			currentEntryTempC4Writer.printPoint(c4Begin,p,c4Trailer);
		}
		currentEntryTempC4Writer.printDataTrailer(nbPoints);
		currentEntryTempC4Writer.printDatasetTrailer();
	}

	/**
	 * Builds a lookup key made of '(', SF2, ',', SF3, ')' and the expanded quantity, and requires
	 * exactly one EXFOR14A.DAT match. Projectile, MF and MT come from that match, while target and
	 * product ZA and state come from the reaction's material ids.
	 */
	private C4Reaction x4ReactionToC4Reaction(EXFOR_Reaction x4Reaction) throws NotConvertibleException{
		C4Reaction result=new C4Reaction();

		// Combinations of EXFOR reactions are not converted
		if(x4Reaction.getComponents().size()!=1)throw new NotConvertibleException("Reaction combination ("+x4Reaction.getComponents().size()+" components)",x4Reaction.toString());

		EXFOR_ReactionImpl r=x4Reaction.getComponents().get(0);

		StringBuilder sb=new StringBuilder();
		sb.append('(');
		sb.append(r.getSF(2));
		sb.append(',');
		sb.append(r.getSF(3));
		sb.append(')');
		sb.append(r.getDic236QuantityExpandedStr());
		String queryReaction=sb.toString();
		List<EXFOR14ADAT.Entry>entries=exfor14aDat.getEntriesForEXFOR(queryReaction);
		// No match and several matches both reject the dataset, told apart by the message.
		switch(entries.size()){
		case 0 : throw new NotConvertibleException("No EXFOR14A.DAT entry",queryReaction);
		case 1 : break;
		default : throw new NotConvertibleException(">1 EXFOR14A.DAT entry",queryReaction);
		}

		EXFOR14ADAT.Entry entry=entries.get(0);
		result.setProjectile(entry.getZa());
		result.setMf(entry.getMf());
		result.setMt(entry.getMt());

		result.setTarget(convertMaterialIdtoZA(r.getTargetMaterialId()));
		result.setTargetState(convertMaterialIdtoState(r.getTargetMaterialId()));

		// Without a product material, the product is set to -1 with a blank state.
		if(r.getProductMaterialId()!=null){
			result.setProduct(convertMaterialIdtoZA(r.getProductMaterialId()));
			result.setProductState(convertMaterialIdtoState(r.getProductMaterialId()));
		} else {
			result.setProduct(-1);
			result.setProductState(' ');
		}

		return result;
	}

	/**
	 * Isotopes give Z*1000+A, e.g. Z=26 and A=56 give 26056; natural and compound materials give
	 * Z*1000. Five listed special materials map to 0, 1 or -1, and any other special material or
	 * unknown type rejects the dataset.
	 */
	private int convertMaterialIdtoZA(MaterialId matId) throws NotConvertibleException{
		// Material types: 1 natural, 2 isotope, 4 compound, 5 special
		switch(matId.getType()){
		case MaterialId.NATURAL : {
			NaturalMaterialId natId=(NaturalMaterialId) matId;
			return natId.getZ()*1000;
		}
		case MaterialId.ISOTOPIC : {
			IsotopeMaterialId isoId=(IsotopeMaterialId) matId;
			return isoId.getZ()*1000+isoId.getA();
		}
		case MaterialId.COMPOUND : {
			CompoundMaterialId comId=(CompoundMaterialId) matId;
			return comId.getZ()*1000;
		}
		case MaterialId.SPECIAL : {
			if(matId.equals(SpecialMaterialId.EXFOR_0_G_0))return 0;
			if(matId.equals(SpecialMaterialId.EXFOR_0_NN_1))return 1;
			if(matId.equals(SpecialMaterialId.EXFOR_ELEM))return -1;
			if(matId.equals(SpecialMaterialId.EXFOR_MASS))return -1;
			if(matId.equals(SpecialMaterialId.EXFOR_ELEM_MASS))return -1;
			throw new NotConvertibleException("Special material",String.valueOf(matId));
		}
		default : throw new NotConvertibleException("Unexpected material",String.valueOf(matId));
		}
	}

	/**
	 * Isotope state 0 gives a blank, 1 gives 'M', and 2 to 5 give their digit; any other state
	 * rejects the dataset. Natural, compound and special materials always give a blank.
	 */
	private char convertMaterialIdtoState(MaterialId matId) throws NotConvertibleException{
		switch(matId.getType()){
		case MaterialId.NATURAL : return ' ';
		case MaterialId.ISOTOPIC : {
			IsotopeMaterialId isoId=(IsotopeMaterialId) matId;
			switch(isoId.getState()){
			case 0 : return ' ';
			case 1 : return 'M';
			case 2 : return '2';
			case 3 : return '3';
			case 4 : return '4';
			case 5 : return '5';
			default : throw new NotConvertibleException("Unexpected material",String.valueOf(matId));
			}
		}
		case MaterialId.COMPOUND : return ' ';
		case MaterialId.SPECIAL : return ' ';
		default : throw new NotConvertibleException("Unexpected material",String.valueOf(matId));
		}
	}

	/**
	 * Maps EXFOR variables onto an 8-column C4 layout chosen by MF, and for some MFs by MT. Column
	 * 2 always holds the heading group being converted, with a unit that depends on MF. Columns 0,
	 * 4, 5 and 6 are filled from other variables in a fixed order of preference. A missing
	 * required variable or an unsupported MF/MT throws NotConvertibleException.
	 */
	private EXFOR_ColumnsFormat_Columns exforToC4Columns(EXFOR_DataVariables vars,C4Reaction c4Reaction,EXFOR_Reaction x4Reaction,EXFOR_DataVariables.HeadingsGroup yGroup) throws NotConvertibleException{
		EXFOR_ColumnsFormat_Columns result=new EXFOR_ColumnsFormat_Columns(8);

		// Special variables not EXFOR standard
		Variable eLvl=EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider,"E-LVL");
		Variable enDummy=EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider,"EN-DUMMY");
		Variable enRes=EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider,"EN-RES");
		Variable momentumL=EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider,"MOMENTUM L");

		int mf=c4Reaction.getMf();
		int mt=c4Reaction.getMt();
		switch(mf){
		case 2:
			switch(mt){
			case 151:
				result.setColumn(2,yGroup,NuclearUnit.ELECTRONVOLT);result.setRequired(2, true);
				if(enRes!=null&&vars.hasVariable(enRes))result.setColumn(0,vars.getHeadingsGroupOfVariable(enRes),NuclearUnit.ELECTRONVOLT);
				if(momentumL!=null&&vars.hasVariable(momentumL))result.setColumn(4,vars.getHeadingsGroupOfVariable(momentumL),Unit.DIMENSIONLESS);
				break;
			default:
				throw new NotConvertibleException("Unsupported MF/MT","MF=2, MT="+mt);
			}
			break;
		case 3:
			// Incident energy comes from E, then E_CM, then EN-DUMMY; if none is present the
			// dataset is rejected.
			if(vars.hasVariable(Variable.E))result.setColumn(0,vars.getHeadingsGroupOfVariable(Variable.E),NuclearUnit.ELECTRONVOLT);
			else if(vars.hasVariable(Variable.E_CM))result.setColumn(0,vars.getHeadingsGroupOfVariable(Variable.E_CM),NuclearUnit.ELECTRONVOLT);
			else if(vars.hasVariable(enDummy))result.setColumn(0,vars.getHeadingsGroupOfVariable(enDummy),NuclearUnit.ELECTRONVOLT);
			else throw new NotConvertibleException("Missing variable","MF=3, E or E_CM");

			// Data column in barns, marked required.
			result.setColumn(2,yGroup,NuclearUnit.BARN);result.setRequired(2, true);
			if(vars.hasVariable(eLvl))result.setColumn(6,vars.getHeadingsGroupOfVariable(eLvl),NuclearUnit.ELECTRONVOLT);
			break;
		case 4:
			if(vars.hasVariable(Variable.E))result.setColumn(0,vars.getHeadingsGroupOfVariable(Variable.E),NuclearUnit.ELECTRONVOLT);
			else if(vars.hasVariable(Variable.E_CM))result.setColumn(0,vars.getHeadingsGroupOfVariable(Variable.E_CM),NuclearUnit.ELECTRONVOLT);
			else throw new NotConvertibleException("Missing variable","MF=4, E or E_CM");

			// Angle column from MU, MU_CM, ANG or ANG_CM in that order, mapped as dimensionless.
			if(vars.hasVariable(Variable.MU))result.setColumn(4,vars.getHeadingsGroupOfVariable(Variable.MU),Unit.DIMENSIONLESS);
			else if(vars.hasVariable(Variable.MU_CM))result.setColumn(4,vars.getHeadingsGroupOfVariable(Variable.MU_CM),Unit.DIMENSIONLESS);
			else if(vars.hasVariable(Variable.ANG))result.setColumn(4,vars.getHeadingsGroupOfVariable(Variable.ANG),Unit.DIMENSIONLESS);
			else if(vars.hasVariable(Variable.ANG_CM))result.setColumn(4,vars.getHeadingsGroupOfVariable(Variable.ANG_CM),Unit.DIMENSIONLESS);
			else throw new NotConvertibleException("Missing variable","MF=4, MU or MU_CM or ANG or ANG_CM");

			// Data column in barns per steradian.
			result.setColumn(2,yGroup,NuclearUnit.BARN.divide(SIUnit.STERADIAN));result.setRequired(2, true);
			// Column 6 is optional here: E_PRIME, E_PRIME_CM or E-LVL, otherwise left unset.
			if(vars.hasVariable(Variable.E_PRIME))result.setColumn(6,vars.getHeadingsGroupOfVariable(Variable.E_PRIME),NuclearUnit.ELECTRONVOLT);
			else if(vars.hasVariable(Variable.E_PRIME_CM))result.setColumn(6,vars.getHeadingsGroupOfVariable(Variable.E_PRIME_CM),NuclearUnit.ELECTRONVOLT);
			else if(vars.hasVariable(eLvl))result.setColumn(6,vars.getHeadingsGroupOfVariable(eLvl),NuclearUnit.ELECTRONVOLT);
			break;
		case 5:
			if(vars.hasVariable(Variable.E))result.setColumn(0,vars.getHeadingsGroupOfVariable(Variable.E),NuclearUnit.ELECTRONVOLT);
			else if(vars.hasVariable(Variable.E_CM))result.setColumn(0,vars.getHeadingsGroupOfVariable(Variable.E_CM),NuclearUnit.ELECTRONVOLT);
			else throw new NotConvertibleException("Missing variable","MF=5, E or E_CM");

			if(vars.hasVariable(Variable.E_PRIME))result.setColumn(6,vars.getHeadingsGroupOfVariable(Variable.E_PRIME),NuclearUnit.ELECTRONVOLT);
			else if(vars.hasVariable(Variable.E_PRIME_CM))result.setColumn(6,vars.getHeadingsGroupOfVariable(Variable.E_PRIME_CM),NuclearUnit.ELECTRONVOLT);
			else throw new NotConvertibleException("Missing variable","MF=5, E_PRIME or E_PRIME_CM");

			// Data column in barns per electronvolt.
			result.setColumn(2,yGroup,NuclearUnit.BARN.divide(NuclearUnit.ELECTRONVOLT));result.setRequired(2, true);
			break;
		case 6:
			if(vars.hasVariable(Variable.E))result.setColumn(0,vars.getHeadingsGroupOfVariable(Variable.E),NuclearUnit.ELECTRONVOLT);
			else if(vars.hasVariable(Variable.E_CM))result.setColumn(0,vars.getHeadingsGroupOfVariable(Variable.E_CM),NuclearUnit.ELECTRONVOLT);
			else throw new NotConvertibleException("Missing variable","MF=6, E or E_CM");

			if(vars.hasVariable(Variable.E_PRIME))result.setColumn(6,vars.getHeadingsGroupOfVariable(Variable.E_PRIME),NuclearUnit.ELECTRONVOLT);
			else if(vars.hasVariable(Variable.E_PRIME_CM))result.setColumn(6,vars.getHeadingsGroupOfVariable(Variable.E_PRIME_CM),NuclearUnit.ELECTRONVOLT);
			else throw new NotConvertibleException("Missing variable","MF=6, E_PRIME or E_PRIME_CM");

			if(vars.hasVariable(Variable.MU))result.setColumn(4,vars.getHeadingsGroupOfVariable(Variable.MU),Unit.DIMENSIONLESS);
			else if(vars.hasVariable(Variable.MU_CM))result.setColumn(4,vars.getHeadingsGroupOfVariable(Variable.MU_CM),Unit.DIMENSIONLESS);
			else if(vars.hasVariable(Variable.ANG))result.setColumn(4,vars.getHeadingsGroupOfVariable(Variable.ANG),Unit.DIMENSIONLESS);
			else if(vars.hasVariable(Variable.ANG_CM))result.setColumn(4,vars.getHeadingsGroupOfVariable(Variable.ANG_CM),Unit.DIMENSIONLESS);
			else throw new NotConvertibleException("Missing variable","MF=6, MU or MU_CM or ANG or ANG_CM");

			// Data column in barns per steradian per electronvolt.
			result.setColumn(2,yGroup,NuclearUnit.BARN.divide(SIUnit.STERADIAN.multiply(NuclearUnit.ELECTRONVOLT)));result.setRequired(2, true);
			break;
		case 8:
			switch(mt){
			case 454:
			case 459:
				// Energy is optional for these MTs. ELEMENT and MASS fill columns 4 and 5, while
				// an ISOMER variable rejects the dataset because no column is assigned to it.
				if(vars.hasVariable(Variable.E))result.setColumn(0,vars.getHeadingsGroupOfVariable(Variable.E),NuclearUnit.ELECTRONVOLT);
				Variable elem=EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider,"ELEMENT");
				Variable mass=EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider,"MASS");
				Variable isomer=EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider,"ISOMER");
				if(elem!=null&&vars.hasVariable(elem))result.setColumn(4,vars.getHeadingsGroupOfVariable(elem),Unit.DIMENSIONLESS);
				if(mass!=null&&vars.hasVariable(mass))result.setColumn(5,vars.getHeadingsGroupOfVariable(mass),Unit.DIMENSIONLESS);
				if(isomer!=null&&vars.hasVariable(isomer))throw new NotConvertibleException("No column for ISOMER","MT="+mt);
				// The unit comes from the PRT/FIS data-unit code in the dictionary.
				result.setColumn(2,yGroup,EXFOR_Units.getUnit(arcDicProvider.getDataUnitCodes().getDataUnitCode("PRT/FIS")));result.setRequired(2, true);
				break;
			default:
				throw new NotConvertibleException("Unsupported MF/MT","MF=8, MT="+c4Reaction.getMt());
			}
			break;
		case 154:
			// NUMBER and E must both be present, and all three columns are required.
			Variable fittingCoefficientNumber=EXFOR_ColumnsFormatsHelper.getVariableFromHeadingCode(arcDicProvider,"NUMBER");
			if(fittingCoefficientNumber==null||!vars.hasVariable(fittingCoefficientNumber)||!vars.hasVariable(Variable.E))
				throw new NotConvertibleException("Missing variable","MF=154, E or NUMBER");
			result.setColumn(0,vars.getHeadingsGroupOfVariable(Variable.E),NuclearUnit.ELECTRONVOLT);
			result.setColumn(2,yGroup,Unit.DIMENSIONLESS);
			result.setColumn(4,vars.getHeadingsGroupOfVariable(fittingCoefficientNumber),Unit.DIMENSIONLESS);
			result.setRequired(0, true);result.setRequired(2, true);result.setRequired(4, true);
			break;
		case 213:
			if(vars.hasVariable(Variable.E))result.setColumn(0,vars.getHeadingsGroupOfVariable(Variable.E),NuclearUnit.ELECTRONVOLT);
			else if(vars.hasVariable(Variable.E_CM))result.setColumn(0,vars.getHeadingsGroupOfVariable(Variable.E_CM),NuclearUnit.ELECTRONVOLT);
			else throw new NotConvertibleException("Missing variable","MF=213, E or E_CM");

			result.setColumn(2,yGroup,NuclearUnit.BARN);result.setRequired(2, true);
			break;
		case 401:
			switch(mt){
			case 6001:
				result.setColumn(2,yGroup,NuclearUnit.ELECTRONVOLT);result.setRequired(2, true);
				break;
			default:
				throw new NotConvertibleException("Unsupported MF/MT","MF=401, MT="+mt);
			}
			break;
		case 402:
			// Energy is optional, from E, E_CM or EN-RES; for MT 6002 and 6003, column 0 is then
			// overwritten with EN-RES, which those MTs require.
			if(vars.hasVariable(Variable.E))result.setColumn(0,vars.getHeadingsGroupOfVariable(Variable.E),NuclearUnit.ELECTRONVOLT);
			else if(vars.hasVariable(Variable.E_CM))result.setColumn(0,vars.getHeadingsGroupOfVariable(Variable.E_CM),NuclearUnit.ELECTRONVOLT);
			else if(vars.hasVariable(enRes))result.setColumn(0,vars.getHeadingsGroupOfVariable(enRes),NuclearUnit.ELECTRONVOLT);
			switch(mt){
			case 6002:
			case 6003:
				if(enRes==null||!vars.hasVariable(enRes))throw new NotConvertibleException("Missing variable","MF=402, MT="+mt+", EN-RES");
				result.setColumn(0,vars.getHeadingsGroupOfVariable(enRes),NuclearUnit.ELECTRONVOLT);
				result.setColumn(2,yGroup,Unit.DIMENSIONLESS);
				break;
			case 6004:
				if(momentumL!=null&&vars.hasVariable(momentumL)){
					result.setColumn(2,yGroup,NuclearUnit.ELECTRONVOLT);
					result.setColumn(4,vars.getHeadingsGroupOfVariable(momentumL),Unit.DIMENSIONLESS);
				} else throw new NotConvertibleException("Missing variable","MF=402, MT="+mt+", MOMENTUM L");
				break;
			default:
				// MTs from 6010 to 6032 inclusive are accepted, with MOMENTUM L optional in column
				// 4.
				if(mt>=6010&&mt<=6032){
					result.setColumn(2,yGroup,NuclearUnit.ELECTRONVOLT);
					if(momentumL!=null&&vars.hasVariable(momentumL))result.setColumn(4,vars.getHeadingsGroupOfVariable(momentumL),Unit.DIMENSIONLESS);
				} else throw new NotConvertibleException("Unsupported MF/MT","MF=402, MT="+c4Reaction.getMt());
			}
			// Set after the MT switch, so it covers every MT accepted under this MF.
			result.setRequired(2, true);
			break;
		case 403:
			switch(mt){
			case 6001:
				if(vars.hasVariable(Variable.E))result.setColumn(0,vars.getHeadingsGroupOfVariable(Variable.E),NuclearUnit.ELECTRONVOLT);
				else if(vars.hasVariable(Variable.E_CM))result.setColumn(0,vars.getHeadingsGroupOfVariable(Variable.E_CM),NuclearUnit.ELECTRONVOLT);
				else throw new NotConvertibleException("Missing variable","MF=403, E or E_CM");

				if(momentumL!=null&&vars.hasVariable(momentumL))result.setColumn(4,vars.getHeadingsGroupOfVariable(momentumL),Unit.DIMENSIONLESS);
				else throw new NotConvertibleException("Missing variable","MF=403, MOMENTUM L");

				result.setColumn(2,yGroup,Unit.DIMENSIONLESS);result.setRequired(2, true);
				break;
			default:
				throw new NotConvertibleException("Unsupported MF/MT","MF=403, MT="+c4Reaction.getMt());
			}
			break;
		default:
			throw new NotConvertibleException("Unsupported MF",""+"MF="+c4Reaction.getMf());
		}

		if(c4Reaction.getMt()==9000){ // For MT 9000 the product ZA and state go into column 5
			int productZA=c4Reaction.getProduct();
			int productState=c4Reaction.getProductStateInt();
			// Example: product 26056 with state 1 gives 26056.1, set as the value of column 5.
			String productStr=Integer.toString(productZA)+"."+Integer.toString(productState);
			BigDecimal productBd=new BigDecimal(productStr);
			result.setColumnValue(5, productBd);
		}
		return result;
	}

}
