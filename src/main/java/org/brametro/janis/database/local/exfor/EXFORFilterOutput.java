/*
 * Stores parsed EXFOR subentries and data sets in a local relational database. putImpl sends a
 * subentry down one path: its accession row, the file location, each BIB keyword per pointer, then
 * the column descriptions of its common and data tables. A data set goes down a second path, which
 * writes its point count and energy range onto the reaction rows stored for its pointer. The
 * subentry must therefore be stored first. Surrogate keys for files, pointers, code values, SF
 * values, headings and units come from the same steps each time: check a SoftHashMap cache, then
 * SELECT, then INSERT a new row with a key from nextvalForTable if none exists.
 */
package org.brametro.janis.database.local.exfor;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryStatus;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.StatusCode;
import org.brametro.janis.data.references.DicReferenceTWX;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.IsomereCodesMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.local.AbstractLocalFilterOutput;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.exfor.EXFOR_Refs;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBInformationLine;
import org.brametro.janis.format.exfor.data.EXFOR_BIBKeyword;
import org.brametro.janis.format.exfor.data.EXFOR_BIBPointer;
import org.brametro.janis.format.exfor.data.EXFOR_Data;
import org.brametro.janis.format.exfor.data.EXFOR_DataId;
import org.brametro.janis.format.exfor.data.EXFOR_NumericalTable;
import org.brametro.janis.format.exfor.data.EXFOR_Subentry;
import org.brametro.janis.format.exfor.data.codes.EXFOR_Author;
import org.brametro.janis.format.exfor.data.codes.EXFOR_IncSource;
import org.brametro.janis.format.exfor.data.decay.EXFOR_PartDet;
import org.brametro.janis.format.exfor.data.decay.EXFOR_RadDet;
import org.brametro.janis.format.exfor.data.history.EXFOR_History;
import org.brametro.janis.format.exfor.data.history.EXFOR_Status;
import org.brametro.janis.format.exfor.data.institutes.EXFOR_FacilityInstitute;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Reaction;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionImpl;
import org.brametro.janis.format.exfor.data.reference.EXFOR_AbstractReference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_MonitorReference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_Reference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_RelatedReference;
import org.brametro.jdbc.ObjectPreparedStatement;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.SoftHashMap;

/**
 * Writer for EXFOR input; the schema is created and inspected in the constructor, and
 * doCommitOperations rebuilds the lookup tables.
 */
public class EXFORFilterOutput extends AbstractLocalFilterOutput{
	private static final Logger logger=Logger.getLogger(EXFORFilterOutput.class);

	/**
	 * When true, addReaction stores the nine SF values as keys into the exfor_sfN tables (through
	 * getOrCreateSFKey); when false, the values go as plain text into columns sf1..sf9 of
	 * exfor_reactions.
	 */
	public static final boolean storeReactionsSFInLookupTables          =false;
	/**
	 * When true, addColumns stores heading and unit as keys from exfor_headings and exfor_units;
	 * when false, it writes the raw codes into exfor_columns.
	 */
	public static final boolean storeColumnsDataHeadingAndUnitInLookupTables=false;
	/**
	 * addKeyword calls addKeywordHistory for HISTORY lines only when this is true.
	 */
	public static final boolean storeHistory                            =false;
	/**
	 * addKeyword calls addKeywordStatus for STATUS lines only when this is true.
	 */
	public static final boolean storeStatuses                           =false;
	/**
	 * Gates the insertion of REL-REF lines into exfor_rel_references.
	 */
	public static final boolean storeRelatedReferences                  =true;
	/**
	 * Gates the insertion of MONIT-REF lines into exfor_monit_references.
	 */
	public static final boolean storeMonitorReferences                  =true;

	/**
	 * Maps a keyword to whether the free-text lines of its information lines are stored;
	 * addKeyword consults it only for the keywords in its own free-text list, and a keyword
	 * missing from the map is logged as an error.
	 */
	@SuppressWarnings("unused")
	public static final Map<String, Boolean> storeKeywordFreetexts=new HashMap<String, Boolean>();

	private final EXFORDicProvider dicProvider;
	private final EXFORSchema      schema;
	/**
	 * Read once from the schema at construction; when true, the product_state column accepts text
	 * such as isomeric codes, otherwise it gets a SMALLINT or NULL.
	 */
	private final boolean          isReactionsProductStateColumnVarchar;

	/**
	 * Cache key for exfor_files rows; two keys are equal when the filenames match and the zip
	 * entries are both null or equal, so the same file inside and outside an archive gives
	 * distinct keys.
	 */
	private static class FileKeyCacheEntry{
		@Override
		public boolean equals(Object o) {
			if(!(o instanceof FileKeyCacheEntry))
				return false;
			FileKeyCacheEntry other=(FileKeyCacheEntry)o;
			// filename is dereferenced without a null check; put guarantees a non-null filename by
			// throwing earlier when the location has no file.
			return	filename.equals(other.filename)&&
					(zipEntry==null?(other.zipEntry==null):zipEntry.equals(other.zipEntry));
		}
		@Override
		public int hashCode() {
			// The hash is 27 × the filename hash plus the zip entry hash when one is present,
			// which matches equals: equal keys give equal hashes.
			int result=27*filename.hashCode();
			if(zipEntry!=null)
				result+=zipEntry.hashCode();
			return result;
		}
		private final String filename;
		private final String zipEntry;
		public FileKeyCacheEntry(String filename,String zipEntry) {
			this.filename=filename;
			this.zipEntry=zipEntry;
		}
	}
	/**
	 * Caches file_key by (filename, zip entry); a miss falls back to the SELECT in
	 * getOrCreateFileKey, so the cache saves queries but stored rows do not depend on it.
	 */
	private final SoftHashMap<FileKeyCacheEntry,Integer> fileKeyCache=new SoftHashMap<FileKeyCacheEntry,Integer>(0);

	/**
	 * Used as a set of accession numbers already inserted into exfor_entries; the value stored is
	 * always null, so membership is tested with containsKey.
	 */
	private final SoftHashMap<String,Object> accCache=new SoftHashMap<String,Object>(0);

	/**
	 * Cache key for exfor_ptrs rows: accession, subaccession and the pointer character, where a
	 * null pointer stands for a keyword without a pointer.
	 */
	private static class PtrCacheEntry{
		@Override
		public boolean equals(Object o) {
			if(!(o instanceof PtrCacheEntry))
				return false;
			PtrCacheEntry other=(PtrCacheEntry)o;
			// subacc is compared by value, ptr with a null-safe equals, and acc with equals, so
			// acc must not be null.
			return	subacc==other.subacc&&
					(ptr==null?(other.ptr==null):ptr.equals(other.ptr))&&
					acc.equals(other.acc);
		}
		@Override
		public int hashCode() {
			int result=acc.hashCode();
			result+=subacc;
			result+=(ptr==null?0:ptr.hashCode());
			return result;
		}
		private final String    acc;
		private final int       subacc;
		private final Character ptr;
		public PtrCacheEntry(String acc,int subacc,Character ptr) {
			this.acc   =acc;
			this.subacc=subacc;
			this.ptr   =ptr;
		}
	}
	/**
	 * Maps (acc, subacc, pointer) to ptr_key, the key that reaction, code, author and reference
	 * rows hang from.
	 */
	private final SoftHashMap<PtrCacheEntry,Integer> ptrCache=new SoftHashMap<PtrCacheEntry,Integer>(0);

	/**
	 * Cache key for an SF lookup table: the SF position (the N in exfor_sfN) together with its
	 * value, which may be null.
	 */
	private static class SFCacheEntry{
		@Override
		public boolean equals(Object o) {
			if(!(o instanceof SFCacheEntry))
				return false;
			SFCacheEntry other=(SFCacheEntry)o;
			return sfNumber==other.sfNumber&&(sf==null?other.sf==null:sf.equals(other.sf));
		}
		@Override
		public int hashCode() {
			// 27 × sfNumber plus the value hash, so the same text in different SF positions
			// usually gets different hashes.
			int result=27*sfNumber;
			if(sf!=null)
				result+=sf.hashCode();
			return result;
		}
		private final int    sfNumber;
		private final String sf;
		public SFCacheEntry(int sfNumber,String sf) {
			this.sfNumber=sfNumber;
			this.sf      =sf      ;
		}
	}
	/**
	 * Maps (sfNumber, sf) to the key of that value in exfor_sfN; it is only filled when
	 * storeReactionsSFInLookupTables is true.
	 */
	private final SoftHashMap<SFCacheEntry,Integer> sfCache=new SoftHashMap<SFCacheEntry,Integer>(0);

	/**
	 * Caches keyword → intern key from dic_2; only keywords that were found are cached.
	 */
	private final SoftHashMap<String, Integer> keywordKeyCache  =new SoftHashMap<String, Integer>(0);
	/**
	 * Caches code text → code_value_key from exfor_code_values.
	 */
	private final SoftHashMap<String, Integer> codeValueKeyCache=new SoftHashMap<String, Integer>(0);
	/**
	 * Heading and unit caches, filled only on the lookup-table path of addColumns.
	 */
	private final SoftHashMap<String, Integer> headingKeyCache  =new SoftHashMap<String, Integer>(0);
	private final SoftHashMap<String, Integer> unitKeyCache     =new SoftHashMap<String, Integer>(0);

	static{
		// TITLE is the only keyword mapped to TRUE, so free-text lines are stored only for TITLE;
		// the other keywords are present so that the lookup in addKeyword does not log an error
		// for them.
		storeKeywordFreetexts.put("TITLE"     ,Boolean.TRUE );
		storeKeywordFreetexts.put("AUTHOR"    ,Boolean.FALSE);
		storeKeywordFreetexts.put("INSTITUTE" ,Boolean.FALSE);
		storeKeywordFreetexts.put("EXP-YEAR"  ,Boolean.FALSE);
		storeKeywordFreetexts.put("REFERENCE" ,Boolean.FALSE);
		storeKeywordFreetexts.put("METHOD"    ,Boolean.FALSE);
		storeKeywordFreetexts.put("FACILITY"  ,Boolean.FALSE);
		storeKeywordFreetexts.put("DETECTOR"  ,Boolean.FALSE);
		storeKeywordFreetexts.put("ANALYSIS"  ,Boolean.FALSE);
		storeKeywordFreetexts.put("INC-SOURCE",Boolean.FALSE);
		storeKeywordFreetexts.put("INC-SPECT" ,Boolean.FALSE);
		storeKeywordFreetexts.put("SAMPLE"    ,Boolean.FALSE);
		storeKeywordFreetexts.put("CORRECTION",Boolean.FALSE);
		storeKeywordFreetexts.put("COVARIANCE",Boolean.FALSE);
		storeKeywordFreetexts.put("STATUS"    ,Boolean.FALSE);
		storeKeywordFreetexts.put("HISTORY"   ,Boolean.FALSE);
		storeKeywordFreetexts.put("PART-DET"  ,Boolean.FALSE);
		storeKeywordFreetexts.put("REACTION"  ,Boolean.FALSE);
		storeKeywordFreetexts.put("MONITOR"   ,Boolean.FALSE);
		storeKeywordFreetexts.put("ASSUMED"   ,Boolean.FALSE);
		storeKeywordFreetexts.put("DECAY-DATA",Boolean.FALSE);
		storeKeywordFreetexts.put("DECAY-MON" ,Boolean.FALSE);
		storeKeywordFreetexts.put("RAD-DET"   ,Boolean.FALSE);
		storeKeywordFreetexts.put("ADD-RES"   ,Boolean.FALSE);
		storeKeywordFreetexts.put("MONIT-REF" ,Boolean.FALSE);
		storeKeywordFreetexts.put("REL-REF"   ,Boolean.FALSE);
		storeKeywordFreetexts.put("RESULT"    ,Boolean.FALSE);
		storeKeywordFreetexts.put("COMMENT"   ,Boolean.FALSE);
		storeKeywordFreetexts.put("CRITIQUE"  ,Boolean.FALSE);
		storeKeywordFreetexts.put("SUPPL-INF" ,Boolean.FALSE);
	}

	/**
	 * Builds the schema first, because both the product-state column type and the dictionary
	 * provider need the tables to exist; a SQLException from the column-type check is wrapped in
	 * EXFORBaseException.
	 */
	public EXFORFilterOutput(LocalConnection connection,File logDirectory) throws BaseException{
		super(connection,logDirectory);
        schema=new EXFORSchema(connection);
        // Must run before isReactionsProductStateColumnVarchar, which inspects the product_state
        // column of the reactions table.
        schema.createSchema(false);
        try{
            isReactionsProductStateColumnVarchar=schema.isReactionsProductStateColumnVarchar();
        }catch(SQLException e){
            throw new EXFORBaseException(e);
        }
        dicProvider=new EXFORDicProvider(connection);
	}

    /**
     *
     * @return the keyword key, -1 if not found
     * @throws SQLException
     */
    private int getKeywordKey(final String keyword) throws SQLException{
        // Checks the cache first; a keyword not found in dic_2 is not cached, so each later lookup
        // of it queries again and logs the error again.
        final Integer cached=keywordKeyCache.get(keyword);
        if(cached!=null)
            return cached;
        // dic_2 holds the keyword dictionary; its intern column supplies the kw_key stored with
        // codes and free texts.
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("SELECT intern FROM dic_2 WHERE keyword = ?");
        ResultSet rs=null;
        try{
            pst.setString(1,keyword);
            rs    =pst.executeQuery();
            final boolean exists=rs.next();
            if(exists){
                final int keywordKey=rs.getInt(1);
                keywordKeyCache.put(keyword,keywordKey);
                return keywordKey;
            }else{
                logger.error("Bad keyword ["+keyword+"]");
                // Returns -1 as a sentinel rather than throwing, so storing goes on for an unknown
                // keyword.
                return -1;
            }
        }finally{
            // The result set is closed on every path, including when getInt or the cache put
            // throws.
            if(rs!=null)
                rs.close();
            rs=null;
        }
    }

    /**
     * gets a ptr cache key
     * if not found -> creates it
     * @throws SQLException
     */
    private int getOrCreatePtrKey(final String acc,final int subacc,final Character pointer) throws SQLException{
        // Looks up or creates the exfor_ptrs row for (acc, subacc, pointer) and caches its key. A
        // second call with the same triple therefore returns the same key without touching the
        // database.
        final PtrCacheEntry key   =new PtrCacheEntry(acc,subacc,pointer);
        final Integer cached=ptrCache.get(key);
        if(cached!=null)
            return cached;
        final StringBuilder sbSql=new StringBuilder("SELECT ptr_key FROM exfor_ptrs WHERE acc = ? AND subacc = ?");
        // SQL "ptr = ?" never matches NULL, so a null pointer needs the separate "IS NULL" text,
        // which also has only two parameters; for example pointer 'A' binds three values and null
        // binds two.
        sbSql.append(pointer==null?" AND ptr IS NULL":" AND ptr = ?");
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement(sbSql.toString());
        ResultSet rs=null;
        try{
            pst.setString(1,acc);
            pst.setInt(2,subacc);
            if(pointer!=null){
                final String ptr=pointer.toString();
                pst.setString(3,ptr);
            }
            rs=pst.executeQuery();
            final boolean exists=rs.next();
            final int ptrKey;
            if(exists){
                ptrKey=rs.getInt(1);
            }else{
                // No row exists yet, so one is inserted; the new key is cached below just as a
                // found one would be.
                ptrKey=addPtr(acc,subacc,pointer);
            }
            // Closing and clearing rs here keeps the finally block from closing it a second time.
            rs.close();
            rs=null;
            ptrCache.put(key,ptrKey);
            return ptrKey;
        }finally{
            if(rs!=null)
                rs.close();
        }
    }

    /**
     * Inserts a ptr in db
     * @throws SQLException
     */
    private int addPtr(final String acc,final int subacc,final Character pointer) throws SQLException{
        // Inserts one exfor_ptrs row under a fresh key from the table's sequence and returns that
        // key; the pointer may be null for keywords that have no pointer.
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("INSERT INTO exfor_ptrs (ptr_key, acc, subacc, ptr) VALUES (?, ?, ?, ?)");
        final int ptrKey=nextvalForTable("exfor_ptrs","ptr_key");
        int i;
        // The statement may carry values from an earlier insert, so its parameters are cleared
        // before all four are set again.
        pst.clearParameters();
        i=1;
        pst.setInt      (i++,ptrKey);
        pst.setString   (i++,acc);
        pst.setInt      (i++,subacc);
        pst.setCharacter(i++,pointer);
        final int nbRows=pst.executeUpdate();
        // A count other than one is turned into a SQLException, which the put methods wrap in
        // FormatFilterOutputException.
        if(nbRows!=1)
            throw new SQLException("Insert into exfor_ptrs table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
        return ptrKey;
    }

    /**
     * Add an acc in db if not already added
     * @throws SQLException
     */
    private void addAcc(final String acc) throws SQLException{
        // Inserts the accession into exfor_entries once per cached accession, so repeated
        // subentries of the same entry do not insert it again.
        if(accCache.containsKey(acc))
            return;
        addEntry(acc);
        accCache.put(acc,null);
    }

    /**
     * Puts an entry subEntry
     * @throws FormatFilterOutputException
     */
    private void put(final AbsoluteRefs refs,final EXFOR_Subentry subEntry,final EXFOR_Refs exforRefs,final Location location) throws FormatFilterOutputException{
        // Stores one subentry. The accession goes first, then the file key and a location row,
        // then one pointer key and keyword rows for each (keyword, pointer) pair, and last the
        // column descriptions of the common and data tables. Any SQLException is wrapped in
        // FormatFilterOutputException.
        if(exforRefs.getAccessionNumber()==null)
            throw new FormatFilterOutputException("Accession Number unknown");
        if(exforRefs.getSubaccessionNumber()==null)
            throw new FormatFilterOutputException("Subaccession Number unknown");
        final String accessionNumber=exforRefs.getAccessionNumber();
        final int subAccessionNumber=exforRefs.getSubaccessionNumber();
        final String filename;
        // Only subentries read from a file can be stored; the path is made relative to the root so
        // that the database does not depend on where the files are mounted.
        if(location.getFile() !=null)
            filename=FileToolbox.getRelativePath(getRootPath(),location.getFile());
        else
            throw new FormatFilterOutputException("Cannot store result in database : no filename");
        // The zip entry name is kept only when the subentry was read from inside an archive;
        // otherwise null selects the "zip_entry IS NULL" lookup.
        final String zipEntry     =(location.getZipEntry()!=null?location.getZipEntry().getName():null);
        final long   offset       =location.getOffset();
        final long   length       =location.getLength();
        try{
            addAcc(accessionNumber);
            final int fileKey           =getOrCreateFileKey (filename,zipEntry);
            addLocation(accessionNumber,subAccessionNumber,fileKey,offset,length);
            // Each pointer of a keyword gets its own pointer key, so a keyword with pointers 1 and
            // 2 writes rows under two different ptr_keys.
            final List<EXFOR_BIBKeyword> keywords=subEntry.getBibSection().getKeywordsList();
            for(final EXFOR_BIBKeyword keyword:keywords)
                for(final EXFOR_BIBPointer pointer:keyword.getPointers()){
                    final Character pointerChar=pointer.getPointer();
                    final int ptrKey    =getOrCreatePtrKey(accessionNumber,subAccessionNumber,pointerChar);
                    addKeyword(ptrKey,accessionNumber,pointer,keyword);
                }
            // The common section is stored with section "C" and the data section with "D"; both
            // use the same (acc, subacc).
            addColumns(accessionNumber,subAccessionNumber,subEntry.getCommonSection().getNumericalTable(),true);
            addColumns(accessionNumber,subAccessionNumber,subEntry.getDataSection  ().getNumericalTable(),false);
        }catch(SQLException e){
            throw new FormatFilterOutputException(e);
        }
    }

    /**
     * Puts the points count and energy range of a data set into its reaction
     * @throws FormatFilterOutputException
     */
    private void put(final AbsoluteRefs refs,final EXFOR_Data data,final EXFOR_Refs exforRefs) throws FormatFilterOutputException{
        // Completes the reaction rows of one data set with its point count and energy range. It
        // assumes the REACTION keyword has already been stored by the subentry path, because
        // updateReaction fails unless exactly one row per reaction component is updated.
        if(exforRefs.getAccessionNumber()==null)
            throw new FormatFilterOutputException("Accession Number unknown");
        if(exforRefs.getSubaccessionNumber()==null)
            throw new FormatFilterOutputException("Subaccession Number unknown");
        // Accession, subaccession and pointer come from the data id, not from exforRefs, whose
        // fields are only checked for presence.
        final EXFOR_DataId dataId=(EXFOR_DataId)data.getDataId();
        final String accessionNumber      =dataId.getAccessionNumber();
        final int subAccessionNumber      =dataId.getSubaccessionNumber();
        final Character pointer           =dataId.getPointer();
        try{
            // Key of this data set's own subentry and pointer; it is replaced below when the
            // reaction comes from subentry 1.
            int ptrKey           =getOrCreatePtrKey (accessionNumber,subAccessionNumber,pointer);
            final int nbPoints        =data.getNbPoints();
            final ValueRange energyRange=data.getEnergyRange();
            final EXFOR_Subentry subentry001=data.getSubentry001();
            final EXFOR_Subentry subentry   =data.getSubentry();
            // The reaction is searched for this pointer in both the common subentry and this
            // subentry; null means no reaction, and the data set then leaves the database
            // untouched.
            final EXFOR_Reaction reaction   =EXFOR_Subentry.getReaction("REACTION",null,pointer,subentry001,subentry);
            if(reaction!=null){
                // reaction defined in the common subentry 001
                if(!subentry.getBibSection().isKeywordPresent("REACTION")){
                    // The reaction rows were written under subentry 1's pointer key, so the update
                    // must target that key; for example, subentry 3 of an entry without its own
                    // REACTION updates the rows keyed by (acc, 1, pointer).
                    ptrKey=      getOrCreatePtrKey(accessionNumber,   1              ,pointer);
                }
                // The component count is the number of rows addKeywordReaction inserted for this
                // reaction, and it is the row count the update must hit.
                updateReaction(ptrKey,reaction.getComponents().size(),nbPoints,energyRange);
            }
        }catch(SQLException e){
            throw new FormatFilterOutputException(e);
        }
    }

	@Override
    public void putImpl(final AbsoluteRefs refs,final Data data,final FormatRefs formatRefs,final Location location) throws FormatFilterOutputException{
        logger.debug("format=["+formatRefs+"] location=["+location+"]");
        if(formatRefs instanceof EXFOR_Refs){
            if(data instanceof EXFOR_Subentry)
                put(refs,(EXFOR_Subentry)data,(EXFOR_Refs)formatRefs,location);
            else if(data instanceof EXFOR_Data)
                put(refs,(EXFOR_Data)data,(EXFOR_Refs)formatRefs);
            else{
                if(data!=null)
                    throw new FormatFilterOutputException("Can't handle "+formatRefs.getClass());
                else
                    logger.warn("format=["+formatRefs+"] -> data is null");
            }
        }
    }

    @Override
    public ArcDicProvider getDicProvider(){
        return dicProvider;
    }

	@Override
    public void doCommitOperations() throws BaseException{
		try{
			schema.rebuildLookupTables();
		}catch(SQLException e){
			throw new EXFORBaseException(e);
		}
	}
    /**
     * Inserts a file in db
     * @throws SQLException
     */
    private int addFile(final String filename,String zipEntry) throws SQLException{
        // Inserts a file row under a fresh key. Backslashes become forward slashes in both the
        // name and the zip entry, so "a\b.x4" is stored as "a/b.x4"; getOrCreateFileKey applies
        // the same change to its query so that it finds the row again.
        final int fileKey   =nextvalForTable("exfor_files","file_key");
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("INSERT INTO exfor_files (file_key, file_name, zip_entry) VALUES (?, ?, ?)");
        int i;
        pst.clearParameters();
        i=1;
        pst.setInt   (i++,fileKey);
        pst.setString(i++,filename.replace('\\','/'));
        if(zipEntry!=null)
            zipEntry=zipEntry.replace('\\','/');
        pst.setString(i++,zipEntry);
        final int nbRows=pst.executeUpdate();
        if(nbRows!=1)
            throw new SQLException("Insert into exfor_files table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
        return fileKey;
    }

    /**
     * Inserts a location in db : acc, subacc, filekey, offset, length
     * @throws SQLException
     */
    private void addLocation(final String acc,final int subacc,final int fileKey,final long offset,final long length) throws SQLException{
        // Records where the subentry lies: the file key plus the byte offset and length of the
        // subentry in that file or zip entry.
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("INSERT INTO EXFOR_LOCATIONS (ACC, SUBACC, FILE_KEY, LOC_OFFSET, LOC_LENGTH) VALUES (?, ?, ?, ?, ?)");
        int i;
        pst.clearParameters();
        i=1;
        pst.setString(i++,acc);
        pst.setInt   (i++,subacc);
        pst.setInt   (i++,fileKey);
        pst.setLong  (i++,offset);
        pst.setLong  (i++,length);
        final int nbRows=pst.executeUpdate();
        if(nbRows!=1)
            throw new SQLException("Insert into exfor_locations table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
    }

    /**
     * Insert an entry acc in database
     * @throws SQLException
     */
    private void addEntry(final String entry) throws SQLException{
        // Inserts the accession into exfor_entries; addAcc calls this only when the accession is
        // not yet in accCache.
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("INSERT INTO exfor_entries (acc) VALUES (?)");
        int i;
        pst.clearParameters();
        i=1;
        pst.setString(i++,entry);
        final int nbRows=pst.executeUpdate();
        if(nbRows!=1)
            throw new SQLException("Insert into exfor_entries table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
    }

    /**
     * Inserts a code value in db
     * @throws SQLException
     */
    private int addCodeValue(final String code) throws SQLException{
        // Inserts a new code value and returns its key. The code must be non-null, at most 55
        // characters and without a trailing space, so a 56-character code or "ABC " throws before
        // a sequence value is used.
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("INSERT INTO exfor_code_values (code_value_key, code) VALUES (?, ?)");
        final int codeValueKey;
        int i;
        if(code==null||code.length()>55)
            throw new SQLException("Bad length for Code");
        if(code.endsWith(" "))
            throw new SQLException("Code not trimmed");
        codeValueKey=nextvalForTable("exfor_code_values","code_value_key");
        pst.clearParameters();
        i=1;
        pst.setInt   (i++,codeValueKey);
        pst.setString(i++,code);
        final int nbRows=pst.executeUpdate();
        if(nbRows!=1)
            throw new SQLException("Insert into exfor_code_values table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
        return codeValueKey;
    }

    /**
     * gets a codeValueKey from cache
     * if not found -> creates it (and inserts it in db)
     * @throws SQLException
     */
    private int getOrCreateCodeValueKey(final String code) throws SQLException{
        // Cache first, then SELECT by exact text, then addCodeValue; the key is cached only after
        // it was found or inserted.
        final Integer cached=codeValueKeyCache.get(code);
        if(cached!=null)
            return cached;
        int codeValueKey;
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("SELECT code_value_key FROM exfor_code_values WHERE code = ?");
        ResultSet rs=null;
        try{
            pst.setString(1,code);
            rs=pst.executeQuery();
            final boolean exists=rs.next();
            if(exists)
                codeValueKey=rs.getInt(1);
            else
                codeValueKey=addCodeValue(code);
            // Closing and clearing rs here keeps the finally block from closing it twice.
            rs.close();
            rs=null;
            codeValueKeyCache.put(code,codeValueKey);
            return codeValueKey;
        }finally{
            if(rs!=null)
                rs.close();
        }
    }

    /**
     * Add a keyword in db
     * @throws FormatFilterOutputException
     * @throws SQLException
     */
    private void addKeyword(final int ptrKey,final String acc,final EXFOR_BIBPointer pointer,final EXFOR_BIBKeyword keyword) throws FormatFilterOutputException,SQLException{
        // Stores one keyword for one pointer, one information line at a time, first the parsed
        // coded part and then the free-text part. infoLineIndex counts every line of the pointer,
        // including empty or unparsed ones. fromCodeIndex carries the author numbering across
        // lines, so two AUTHOR lines with 3 and 2 codes get author_index 0–2 and then 3–4.
        final String keywordStr       =keyword.getKeyword();
        final int    keywordKey       =getKeywordKey(keywordStr);
        // Keywords whose dictionary status is EXT or OBS are still stored; they only produce a
        // warning.
        if(dicProvider.getKeywordCodes().containsKey(keywordStr)){
            final ArcDicEntry keywordCode=dicProvider.getKeywordCodes().getEntry(keywordStr);
            if(ArcDicEntryStatus.EXT.equals(keywordCode.getEntryStatusCode())||
               ArcDicEntryStatus.OBS.equals(keywordCode.getEntryStatusCode())){
                logger.warn("Obsolete keyword ["+String.valueOf(keywordStr)+"]");
            }
        }
        int fromCodeIndex=0;
        int infoLineIndex=0;
        for(final EXFOR_BIBInformationLine line:pointer.getInformationLines()){
            final EXFOR_BIBAbstractCodedInformation codedInformation=line.getCodedInformation();
            // Empty or unparsed coded information is skipped, but the free-text step below still
            // runs and the line index still advances.
            if(!codedInformation.isEmpty()&&!codedInformation.isNotParsed()){
                // Branch order matters: the keyword tests come before the instanceof tests, so a
                // REACTION, REFERENCE or AUTHOR line never reaches the generic code storage.
                if       ("REACTION"  .equals(keywordStr))
                    addKeywordReaction       (acc,ptrKey,infoLineIndex,(EXFOR_Reaction)codedInformation);
                else if  ("HISTORY"   .equals(keywordStr)){
                    if(storeHistory)
                        addKeywordHistory    (          ptrKey,infoLineIndex,(EXFOR_History)codedInformation);
                }else if ("REFERENCE" .equals(keywordStr))
                    addKeywordReference      (          ptrKey,infoLineIndex,(EXFOR_AbstractReference)codedInformation);
                else if  ("REL-REF"   .equals(keywordStr)){
                    if(storeRelatedReferences)
                        addKeywordRelReference   (          ptrKey,infoLineIndex,(EXFOR_RelatedReference) codedInformation);
                }else if ("MONIT-REF" .equals(keywordStr)){
                    if(storeMonitorReferences)
                        addKeywordMonitReference (          ptrKey,infoLineIndex,(EXFOR_MonitorReference) codedInformation);
                }else if ("STATUS"    .equals(keywordStr)){
                    if(storeStatuses)
                        addKeywordStatus         (          ptrKey,infoLineIndex,(EXFOR_Status)codedInformation);
                }else if ("AUTHOR"    .equals(keywordStr)){
                    final EXFOR_BIBCodedInformation authorCodedInfo=(EXFOR_BIBCodedInformation)codedInformation;
                    addKeywordAuthor             (          ptrKey,authorCodedInfo,fromCodeIndex);
                    // Advances by the number of codes on this line so that the next AUTHOR line
                    // continues the numbering.
                    fromCodeIndex+=authorCodedInfo.getCodes().size();
                }else if (codedInformation instanceof EXFOR_FacilityInstitute){
                    final EXFOR_FacilityInstitute facilityInstitute=(EXFOR_FacilityInstitute)codedInformation;
                    final List<EXFOR_BIBAbstractCode> codes=new ArrayList<EXFOR_BIBAbstractCode>();
                    codes.add(facilityInstitute.getFacility());
                    codes.add(facilityInstitute.getInstitute());
                    addKeywordCodes           (          ptrKey,keywordKey,infoLineIndex,codes);
                }else if ("PART-DET"  .equals(keywordStr)){
                    final EXFOR_PartDet partDet=(EXFOR_PartDet)codedInformation;
                    addKeywordCodes           (          ptrKey,keywordKey,infoLineIndex,partDet.getCodesList());
                }else if ("RAD-DET"   .equals(keywordStr)){
                    final EXFOR_RadDet radDet=(EXFOR_RadDet)codedInformation;
                    addKeywordCodes           (          ptrKey,keywordKey,infoLineIndex,radDet.getCodesList());
                }else if ("INC-SOURCE".equals(keywordStr)){
                    final EXFOR_IncSource incSource=(EXFOR_IncSource)codedInformation;
                    addKeywordCodes           (          ptrKey,keywordKey,infoLineIndex,incSource.getCodesList());
                }else if(codedInformation instanceof EXFOR_BIBCodedInformation){
                    if   (
                         "INSTITUTE" .equals(keywordStr)||
                         "EXP-YEAR"  .equals(keywordStr)||
                         "RESULT"    .equals(keywordStr)||
                         "METHOD"    .equals(keywordStr)||
                         "FACILITY"  .equals(keywordStr)||
                         "ANALYSIS"  .equals(keywordStr)||
                         "DETECTOR"  .equals(keywordStr)||
                         "ADD-RES"   .equals(keywordStr)||
                         "SUPPL-INF" .equals(keywordStr)   ){
                        addKeywordCodes        (          ptrKey,keywordKey,infoLineIndex,(((EXFOR_BIBCodedInformation)codedInformation).getCodes()));
					}
				}
			}
            // Free text is considered only for the keywords listed here; for each of them
            // storeKeywordFreetexts decides, and at present only TITLE is stored.
            if(
               "REACTION"   .equals(keywordStr)||
               "HISTORY"    .equals(keywordStr)||
               "REFERENCE"  .equals(keywordStr)||
               "AUTHOR"     .equals(keywordStr)||
               "REL-REF"    .equals(keywordStr)||
               "STATUS"     .equals(keywordStr)||
                "INSTITUTE" .equals(keywordStr)||
                "EXP-YEAR"  .equals(keywordStr)||
                "RESULT"    .equals(keywordStr)||
                "PART-DET"  .equals(keywordStr)||
                "INC-SOURCE".equals(keywordStr)||
                "METHOD"    .equals(keywordStr)||
                "FACILITY"  .equals(keywordStr)||
                "ANALYSIS"  .equals(keywordStr)||
                "DETECTOR"  .equals(keywordStr)||
                "ADD-RES"   .equals(keywordStr)||
                "TITLE"     .equals(keywordStr)||
                "INC-SPECT" .equals(keywordStr)||
                "CORRECTION".equals(keywordStr)||
                "COMMENT"   .equals(keywordStr)||
                "CRITIQUE"  .equals(keywordStr)||
                "SUPPL-INF" .equals(keywordStr)){
                final Boolean store=storeKeywordFreetexts.get(keywordStr);
                // Every keyword in the list above has an entry in the static block, so this error
                // appears only if the list and the map stop matching.
                if    (store==null)
                    logger.error("Unknown storeKeywordFreetexts for ["+keywordStr+"]");
                else if(store)
                    addKeywordFreeTexts(         ptrKey,keywordKey,infoLineIndex,line.getFreeText());
            }
            infoLineIndex++;
        }
    }

    /**
     * Add a reaction in db for a keyword "REACTION"
     * @throws FormatFilterOutputException
     * @throws SQLException
     */
    private void addKeywordReaction(final String acc,final int ptrKey,final int infoLineIndex,final EXFOR_Reaction reaction) throws FormatFilterOutputException,SQLException{
        // A REACTION keyword may carry one coded line only; a second line throws, because the
        // component index alone identifies each reaction row.
        if(infoLineIndex!=0)
            throw new FormatFilterOutputException("REACTION keyword with more than one information line");
        int componentIndex=0;
        // Each component of a combined reaction becomes its own row under the same ptrKey,
        // numbered 0, 1, …; this is the row count updateReaction later checks.
        for(final EXFOR_ReactionImpl component:reaction.getComponents()){
            addReaction(acc,ptrKey,componentIndex,component);
            componentIndex++;
        }
    }

    /**
     * Add an history in db for a keyword "HISTORY"
     * @throws SQLException
     */
    private void addKeywordHistory(final int ptrKey,final int infoLineIndex,final EXFOR_History history) throws SQLException{
        // Every one of the four parameters is set on each call, so no clearParameters is needed;
        // the date is passed as its millisecond value wrapped in java.sql.Date.
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("INSERT INTO exfor_history (ptr_key, info_line_index, history_code, history_date) VALUES (?, ?, ?, ?)");
        int i;
        i=1;
        pst.setInt   (i++,ptrKey);
        pst.setInt   (i++,infoLineIndex);
        pst.setString(i++,history.getHistoryCode().getKey());
        pst.setDate  (i++,new Date(history.getDate().getTime()));
        final int nbRows=pst.executeUpdate();
        if(nbRows!=1)
            throw new SQLException("Insert into exfor_history table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
    }

    /**
     * Add a reference in db for a keyword "REFERENCE"
     * @throws SQLException
     */
    private void addKeywordReference(final int ptrKey,final int infoLineIndex,final EXFOR_AbstractReference reference) throws SQLException{
        // A combined reference gives one exfor_references row per component, all on the same
        // information line and numbered from 0.
        int componentIndex=0;
        for(final EXFOR_Reference component:reference.getComponents()){
            addReference(ptrKey,infoLineIndex,componentIndex,component);
            componentIndex++;
        }
    }

    /**
     * Inserts one component of a reference in db
     * @throws SQLException
     */
    private void addReference(final int ptrKey,final int infoLineIndex,final int componentIndex,final EXFOR_Reference component) throws SQLException{
        // Parameters 1–3 are set here and fillReferenceStatement fills parameters 4–10, ten in
        // all, which matches the column list.
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("INSERT INTO exfor_references (ptr_key, info_line_index, component, reference, reference_type, reference_code, reference_date_year, reference_date_month, reference_date_day, reference_author)  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        int i;
        i=1;
        pst.setInt(i++,ptrKey);
        pst.setInt(i++,infoLineIndex);
        pst.setInt(i++,componentIndex);
        fillReferenceStatement(pst,i++,ptrKey,infoLineIndex,component);
        final int nbRows=pst.executeUpdate();
        if(nbRows!=1)
            throw new SQLException("Insert into exfor_references table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
    }

    /**
     * Add a related reference for a keyword "REL-REF"
     * @throws SQLException
     */
    private void addKeywordRelReference(final int ptrKey,final int infoLineIndex,final EXFOR_RelatedReference relatedReference) throws SQLException{
        // Parameters 1–6 are set here and fillReferenceStatement fills 7–13. An absent author code
        // is written as VARCHAR NULL and the subaccession may be null.
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("INSERT INTO exfor_rel_references (ptr_key, info_line_index, code, author, acc, subacc, reference, reference_type, reference_code, reference_date_year, reference_date_month, reference_date_day, reference_author)  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        int i;
        i=1;
        pst.setInt(i++,ptrKey);
        pst.setInt(i++,infoLineIndex);
        pst.setString(i++,relatedReference.getCode().getRelatedReferenceCode());
        final EXFOR_Author author=relatedReference.getAuthor();
        if(author!=null)
            pst.setString(i++,author.getCode());
        else
            pst.setNull(i++,java.sql.Types.VARCHAR);
        pst.setString(i++,relatedReference.getAccessionNumber());
        pst.setIntObj(i++,relatedReference.getSubaccessionNumber());
        final EXFOR_AbstractReference references=relatedReference.getReference();
        // Only single-component references fit one row. IllegalArgumentException is unchecked, so
        // it passes through put's SQLException handler instead of being wrapped.
        if(references.getComponents().size()>1)
            throw new IllegalArgumentException("REL_REF with a combination reference");
        final EXFOR_Reference reference=references.getComponents().get(0);
        fillReferenceStatement(pst,i++,ptrKey,infoLineIndex,reference);
        final int nbRows=pst.executeUpdate();
        if(nbRows!=1)
            throw new SQLException("Insert into exfor_rel_references table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
    }

    /**
     * Add a monitor reference for a keyword "MONIT-REF"
     * @throws SQLException
     */
    private void addKeywordMonitReference(final int ptrKey,final int infoLineIndex,final EXFOR_MonitorReference monitorReference) throws SQLException{
        // Same layout as the REL-REF insert, except that column 3 holds the monitor heading
        // instead of a relation code.
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("INSERT INTO exfor_monit_references (ptr_key, info_line_index, heading, author, acc, subacc, reference, reference_type, reference_code, reference_date_year, reference_date_month, reference_date_day, reference_author) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        int i;
        i=1;
        pst.setInt(i++,ptrKey);
        pst.setInt(i++,infoLineIndex);
        pst.setString(i++,monitorReference.getHeading());
        final EXFOR_Author author=monitorReference.getAuthor();
        if(author!=null)
            pst.setString(i++,author.getCode());
        else
            pst.setNull(i++,java.sql.Types.VARCHAR);
        pst.setString(i++,monitorReference.getAccessionNumber());
        pst.setIntObj(i++,monitorReference.getSubaccessionNumber());
        final EXFOR_AbstractReference references=monitorReference.getReference();
        // A combination reference is rejected the same way as for REL-REF, with an unchecked
        // exception.
        if(references.getComponents().size()>1)
            throw new IllegalArgumentException("MONIT_REF with a combination reference");
        final EXFOR_Reference reference=references.getComponents().get(0);
        fillReferenceStatement(pst,i++,ptrKey,infoLineIndex,reference);
        final int nbRows=pst.executeUpdate();
        if(nbRows!=1)
            throw new SQLException("Insert into exfor_monit_references table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
    }

    /**
     * Fills a prepared statement with reference data
     * @throws SQLException
     */
    private void fillReferenceStatement(final ObjectPreparedStatement pst,int i,final int ptrKey,final int infoLineIndex,final EXFOR_Reference component) throws SQLException{
        // Fills seven consecutive parameters from index i: reference text and date joined by a
        // comma (text S and date D give "S,D"), type key, code string, year, nullable month,
        // nullable day, and author. i is a local copy, so the caller's index does not move.
        final StringBuilder sbReferenceStr=new StringBuilder();
        sbReferenceStr.append(component.getReferenceString());
        sbReferenceStr.append(',');
        sbReferenceStr.append(component.getReferenceDate().getFormatString());
        pst.setString(i++,sbReferenceStr .toString());
        pst.setString(i++,component.getReferenceType().getKey());
        pst.setString(i++,component.getReferenceCodeString());
        pst.setInt   (i++,component.getReferenceDate().getYear());
        pst.setIntObj(i++,component.getReferenceDate().getMonth());
        pst.setIntObj(i++,component.getReferenceDate().getDay());
        final String author;
        // Only reference types T, W and X carry an author in their dictionary entry; every other
        // type writes NULL.
        final char referenceType=component.getReferenceType().getReferenceTypeCode();
        if(
           referenceType=='T'||
           referenceType=='W'||
           referenceType=='X'){
            final DicReferenceTWX thesis=(DicReferenceTWX)component.getDicReference();
            author=thesis.getAuthor();
        }else
            author=null;
        pst.setString(i++,author);
    }

    /**
     * Adds a keyword author in db, for a "AUTHOR" keyword
     * @throws FormatFilterOutputException
     * @throws SQLException
     */
    private void addKeywordAuthor(final int ptrKey,final EXFOR_BIBCodedInformation authorsCodes,final int fromAuthorIndex) throws FormatFilterOutputException,SQLException{
        // Inserts one row per author code, numbered from fromAuthorIndex; an AUTHOR line without
        // codes throws instead of being skipped.
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("INSERT INTO exfor_authors (ptr_key, author, author_index) VALUES (?, ?, ?)");
        int i;
        if(authorsCodes.getCodes().isEmpty())
            throw new FormatFilterOutputException("Empty AUTHOR keyword");
        int authorIndex=fromAuthorIndex;
        for(final EXFOR_BIBAbstractCode author:authorsCodes.getCodes()){
            i=1;
            pst.setInt   (i++,ptrKey);
            pst.setString(i++,author.getCode());
            pst.setInt   (i++,authorIndex);
            final int nbRows=pst.executeUpdate();
            if(nbRows!=1)
                throw new SQLException("Insert into exfor_authors table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
            authorIndex++;
        }
    }

    /**
     * Adds a keyword status in db, for a "STATUS" keyword
     * @throws FormatFilterOutputException
     * @throws SQLException
     */
    private void addKeywordStatus(final int ptrKey,final int infoLineIndex,final EXFOR_Status status) throws FormatFilterOutputException,SQLException{
        // A cross-reference status is stored as one row with its first status code at index 0; any
        // other status gives one row per code, numbered from 0. acc and subacc are written as NULL
        // in both cases.
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("INSERT INTO exfor_statuses (ptr_key, info_line_index, status_code_index, status_code, acc, subacc) VALUES (?, ?, ?, ?, ?, ?)");
        int i;
        if(status.isCrossReference()){
            i=1;
            pst.setInt   (i++,ptrKey);
            pst.setInt   (i++,infoLineIndex);
            pst.setInt   (i++,0);
            pst.setString(i++,status.getFirstStatusCode().getStatusCode());
            pst.setString(i++,null);
            pst.setIntObj(i++,null);
            final int nbRows=pst.executeUpdate();
            if(nbRows!=1)
                throw new SQLException("Insert into exfor_statuses table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
        }else{
            int statusIndex=0;
            for(final StatusCode statusCode:status.getStatusCodesList()){
                i=1;
                pst.setInt   (i++,ptrKey);
                pst.setInt   (i++,infoLineIndex);
                pst.setInt   (i++,statusIndex);
                pst.setString(i++,statusCode.getStatusCode());
                pst.setString(i++,null);
                pst.setIntObj(i++,null);
                final int nbRows=pst.executeUpdate();
                if(nbRows!=1)
                    throw new SQLException("Insert into exfor_statuses table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
                statusIndex++;
            }
        }
    }

    /**
     * gets a sf cache key
     * if not found -> creates it
     * @throws SQLException
     */
    private int getOrCreateSFKey(final int sfNumber,final String sf) throws SQLException{
        // The table and column names are derived from sfNumber, so 3 gives column sf3, key column
        // sf3_key and table exfor_sf3. A null value is looked up with "IS NULL", because "= ?"
        // would never match it.
        final SFCacheEntry key=new SFCacheEntry(sfNumber,sf);
        final Integer cached=sfCache.get(key);
        if(cached!=null)
            return cached;
        final String sfColumnName=("sf"+sfNumber);
        final String sfTableName=("exfor_"+sfColumnName);
        final String sql;
        if(sf!=null)
            sql="SELECT "+sfColumnName+"_key FROM "+sfTableName+" WHERE "+sfColumnName+" = ?";
        else
            sql="SELECT "+sfColumnName+"_key FROM "+sfTableName+" WHERE "+sfColumnName+" IS NULL";
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement(sql);
        ResultSet rs=null;
        try{
            if(sf!=null)
                pst.setString(1,sf);
            rs    =pst.executeQuery();
            final boolean exists=rs.next();
            final int sfKey;
            if(exists)
                sfKey=rs.getInt(1);
            else
                sfKey=addSF(sfNumber,sf);
            rs.close();
            rs=null;
            sfCache.put(key,sfKey);
            return sfKey;
        }finally{
            if(rs!=null)
                rs.close();
            if(pst!=null)
                pst.close();
        }
    }

    /**
     * Adds a sf in db
     * @throws SQLException
     */
    private int addSF(final int sfNumber,final String sf) throws SQLException{
        // Inserts a value, which may be null, into exfor_sfN under a fresh key from that table's
        // sequence, using the same derived names as the lookup.
        final String sfColumnName=("SF"+sfNumber);
        final String sfTableName=("EXFOR_"+sfColumnName);
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("INSERT INTO "+sfTableName+" ("+sfColumnName+"_key, "+sfColumnName   +") VALUES (?, ?)");
        final int sfKey     =nextvalForTable(sfTableName,sfColumnName+"_KEY");
        int i;
        i=1;
        pst.setInt   (i++,sfKey);
        pst.setString(i++,sf);
        final int nbRows=pst.executeUpdate();
        if(nbRows!=1)
            throw new SQLException("Insert into "+sfTableName+" table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
        return sfKey;
    }

    /**
     * Sets columns corresponding to a material id to a
     * prepared statement
     * @throws SQLException
     * @throws FormatFilterOutputException
     */
	private int setMaterialIdColumns(final ObjectPreparedStatement pst,int i,final MaterialId materialId,final String exceptionLabel) throws SQLException,FormatFilterOutputException{
        // The target state column is a number whatever the product state column is (PostgreSQL
        // takes no text there)
        final boolean isReactionsProductStateColumnVarchar=this.isReactionsProductStateColumnVarchar&&exceptionLabel.equals("product");
        // Writes exactly three parameters (Z, A text, state) starting at i and returns the next
        // free index, so callers can chain target and product. Natural gives (Z, "0", NULL);
        // isotope Z=26, A=56, state 0 gives (26, "56", 0); isomeric codes go into the state column
        // only when it is text; a compound puts its code in the A column; special writes three
        // NULLs.
        switch(materialId.getType()){
            case MaterialId.NATURAL:{ // natural
				final NaturalMaterialId natMatId=(NaturalMaterialId)materialId;
                pst.setInt   (i++,natMatId.getZ());
                pst.setString(i++,"0");
                pst.setNull  (i++,isReactionsProductStateColumnVarchar?java.sql.Types.VARCHAR:java.sql.Types.SMALLINT);
			}break;
			case MaterialId.ISOTOPIC:{ // isotope
				final IsotopeMaterialId isoMatId=(IsotopeMaterialId)materialId;
                pst.setInt   (i++,isoMatId.getZ());
                pst.setString(i++,Integer.toString(isoMatId.getA()));
                if(isReactionsProductStateColumnVarchar)
                    pst.setString(i++,Integer.toString(isoMatId.getState()));
                else
                    pst.setInt   (i++,isoMatId.getState());
			}break;
			case MaterialId.ISOMERECODES:{ // isomeric codes
				final IsomereCodesMaterialId isoCodesMatId=(IsomereCodesMaterialId)materialId;
                pst.setInt   (i++,isoCodesMatId.getZ());
                pst.setString(i++,Integer.toString(isoCodesMatId.getA()));
                if(isReactionsProductStateColumnVarchar)
                    pst.setString(i++,isoCodesMatId.getIsomericCodes());
                else
                    pst.setNull  (i++,java.sql.Types.SMALLINT);
			}break;
			case MaterialId.COMPOUND:{ // compound
				final CompoundMaterialId compoundMatId=(CompoundMaterialId)materialId;
                pst.setInt   (i++,compoundMatId.getZ());
                pst.setString(i++,compoundMatId.getCompoundCode());
                pst.setNull  (i++,isReactionsProductStateColumnVarchar?java.sql.Types.VARCHAR:java.sql.Types.SMALLINT);
			}break;
			case MaterialId.SPECIAL:{ // no material columns
                pst.setNull  (i++,java.sql.Types.SMALLINT);
                pst.setNull  (i++,java.sql.Types.VARCHAR);
                pst.setNull  (i++,isReactionsProductStateColumnVarchar?java.sql.Types.VARCHAR:java.sql.Types.SMALLINT);
			}break;
			default:
				// Any other material type throws, since the three columns cannot be filled
				// consistently for it.
				throw new FormatFilterOutputException("Unexpected "+exceptionLabel+" material : ["+materialId+"], "+materialId.getClass());
        }
        return i;
    }

    /**
     * Adds a reaction in db
     * @throws FormatFilterOutputException
     * @throws SQLException
     */
	private void addReaction(final String acc,final int ptrKey,final int iComponent,final EXFOR_ReactionImpl reaction) throws FormatFilterOutputException,SQLException{
        // Inserts one reaction component as 19 parameters: ptr_key, component, target Z/A/state,
        // product Z/A/state, the nine SF values or keys, quantity, and general modifiers.
        final String sql;
        if(storeReactionsSFInLookupTables)
            sql="INSERT INTO exfor_reactions (ptr_key, component, target_z, target_a, target_state, product_z, product_a, product_state, sf1_key, sf2_key, sf3_key, sf4_key, sf5_key, sf6_key, sf7_key, sf8_key, sf9_key, quantity, general_modifiers) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        else
            sql="INSERT INTO exfor_reactions (ptr_key, component, target_z, target_a, target_state, product_z, product_a, product_state, sf1, sf2, sf3, sf4, sf5, sf6, sf7, sf8, sf9, quantity, general_modifiers) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement(sql);
        int i;
        pst.clearParameters();
        i=1;
        pst.setInt(i++,ptrKey);
        pst.setInt(i++,iComponent);
        final MaterialId targetMaterialId=reaction.getTargetMaterialId();
        i=setMaterialIdColumns(pst,i,targetMaterialId,"target");
        final MaterialId productMaterialId=reaction.getProductMaterialId();
        // A reaction without a product writes three NULLs, and the state NULL uses the same SQL
        // type as the product_state column so that the driver accepts it.
        if(productMaterialId==null){
            pst.setNull(i++,java.sql.Types.SMALLINT);
            pst.setNull(i++,java.sql.Types.VARCHAR);
            pst.setNull(i++,isReactionsProductStateColumnVarchar?java.sql.Types.VARCHAR:java.sql.Types.SMALLINT);
        }else
            i=setMaterialIdColumns(pst,i,productMaterialId,"product");
        // SF positions 1 to 9 are always written, as text or as lookup keys, depending on
        // storeReactionsSFInLookupTables.
        for(int j=1;j<=9;j++)
            if(storeReactionsSFInLookupTables)
                pst.setIntObj (i++,getOrCreateSFKey(j,reaction.getSF(j)));
            else
                pst.setString(i++,reaction.getSF(j));
        // The quantity code from the dictionary is used when it resolved; otherwise the expanded
        // quantity string is stored.
        if(reaction.getDic236Quantity()!=null)
            pst.setString(i++,reaction.getDic236Quantity().getQuantityCode());
        else
            pst.setString(i++,reaction.getDic236QuantityExpandedStr());
        pst.setString(i++,reaction.getGeneralModifiers());
        final int nbRows=pst.executeUpdate();
        if(nbRows!=1)
            throw new SQLException("Insert into exfor_reactions table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
    }

    /**
     * Updates a reaction in db with nbComponents, nbPoints and energyRange
     * @throws FormatFilterOutputException
     * @throws SQLException
     */
	private void updateReaction(final int ptrKey,final int nbComponents,final int nbPoints,final ValueRange energyRange) throws FormatFilterOutputException,SQLException{
        // Updates every reaction row of the pointer key and requires exactly nbComponents of them
        // to change, so a two-component reaction must update two rows. Energies are stored in eV
        // as value and scale pairs, and they are NULL when the range is missing, empty, or not
        // convertible to eV.
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("UPDATE exfor_reactions SET nb_pts = ?, e_min = ?, e_min_scale = ?, e_max = ?, e_max_scale = ? WHERE ptr_key = ?");
        int i;
        pst.clearParameters();
        i=1;
        pst.setInt(i++,nbPoints);
        if(energyRange==null||energyRange.isEmpty()){
            pst.setNull(i++,java.sql.Types.DECIMAL);
            pst.setNull(i++,java.sql.Types.SMALLINT);
            pst.setNull(i++,java.sql.Types.DECIMAL);
            pst.setNull(i++,java.sql.Types.SMALLINT);
        }else{
            final Value min=energyRange.getMin();
            final Value max=energyRange.getMax();
            if(
               min.getUnit().isHomogeneous(NuclearUnit.ELECTRONVOLT)&&
               max.getUnit().isHomogeneous(NuclearUnit.ELECTRONVOLT)){
                final BigDecimal eMin=energyRange.getMin().bigDecimalValue(NuclearUnit.ELECTRONVOLT);
                // setBigDecimalAndScale fills parameters i and i+1, so the index advances by two
                // by hand.
                pst.setBigDecimalAndScale(i,i+1,eMin);
                i+=2;
                final BigDecimal eMax=energyRange.getMax().bigDecimalValue(NuclearUnit.ELECTRONVOLT);
                pst.setBigDecimalAndScale(i,i+1,eMax);
                i+=2;
            }else{
                pst.setNull(i++,java.sql.Types.DECIMAL);
                pst.setNull(i++,java.sql.Types.SMALLINT);
                pst.setNull(i++,java.sql.Types.DECIMAL);
                pst.setNull(i++,java.sql.Types.SMALLINT);
            }
        }
        // The WHERE parameter is always the sixth, because every branch above sets exactly five.
        pst.setInt(i++,ptrKey);
        final int nbRows=pst.executeUpdate();
        if(nbRows!=nbComponents)
            throw new SQLException("Update of nb_pts column in exfor_reactions table failed ["+String.valueOf(nbRows)+" rows updated] ("+nbComponents+" expected)");
    }

    /**
     * Adds a list of EXFOR_BIBAbstractCode in db
     * @throws SQLException
     */
    private void addKeywordCodes(final int ptrKey,final int keywordKey,final int infoLineIndex,final List<EXFOR_BIBAbstractCode> codes) throws SQLException{
        // Inserts one exfor_codes row per code, numbered from 0 within the information line; each
        // code's text is first turned into a code_value_key, which may insert a new code value.
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("INSERT INTO exfor_codes (ptr_key, kw_key, info_line_index, code_index, code_value_key) VALUES (?, ?, ?, ?, ?)");
        int i;
        int codeIndex=0;
        for(final EXFOR_BIBAbstractCode code:codes){
            i=1;
            final int codeValueKey=getOrCreateCodeValueKey(code.getCode());
            pst.clearParameters();
            pst.setInt(i++,ptrKey);
            pst.setInt(i++,keywordKey);
            pst.setInt(i++,infoLineIndex);
            pst.setInt(i++,codeIndex);
            pst.setInt(i++,codeValueKey);
            final int nbRows=pst.executeUpdate();
            if(nbRows!=1)
                throw new SQLException("Insert into exfor_codes table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
            codeIndex++;
        }
    }

    /**
     * Adds a list of raw strings in db
     * @throws SQLException
     */
    @SuppressWarnings("unused")
    private void addKeywordFreeTexts(final int ptrKey,final int keywordKey,final int infoLineIndex,final List<String> freeTexts) throws SQLException{
        // An empty list returns before a statement is prepared; otherwise each line becomes a row
        // numbered from 0 within its information line.
        if(freeTexts.isEmpty())
            return;
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("INSERT INTO exfor_freetexts (ptr_key, kw_key, info_line_index, freetext_index, freetext) VALUES (?, ?, ?, ?, ?)");
        int i;
        int freetextIndex=0;
        for(final String freeTextLine:freeTexts){
            i=1;
            pst.clearParameters();
            pst.setInt   (i++,ptrKey);
            pst.setInt   (i++,keywordKey);
            pst.setInt   (i++,infoLineIndex);
            pst.setInt   (i++,freetextIndex);
            pst.setString(i++,freeTextLine);
            final int nbRows=pst.executeUpdate();
            if(nbRows!=1)
                throw new SQLException("Insert into exfor_freetexts table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
            freetextIndex++;
        }
    }

    /**
     * gets a file key for a given filename and zipEntry
     * if not found -> creates it
     * @throws SQLException
     */
    private int getOrCreateFileKey(final String filename,final String zipEntry) throws SQLException{
        // The cache key uses the filename as given, while the SELECT uses the slash-normalized
        // form, so two spellings of the same path share one database row but have separate cache
        // entries.
        final FileKeyCacheEntry cacheKey=new FileKeyCacheEntry(filename,zipEntry);
        final Integer cached=fileKeyCache.get(cacheKey);
        if(cached!=null)
            return cached;
        final ObjectPreparedStatement pst;
        // A null zip entry needs the "IS NULL" form, since "= ?" with NULL matches nothing.
        if(zipEntry!=null)
            pst=getOrCreatePreparedStatement("SELECT file_key FROM exfor_files WHERE file_name=? AND zip_entry=?");
        else
            pst=getOrCreatePreparedStatement("SELECT file_key FROM exfor_files WHERE file_name=? AND zip_entry IS NULL");
        ResultSet rs=null;
        try{
            int i;
            pst.clearParameters();
            i=1;
            pst.setString(i++,filename.replace('\\','/'));
            if(zipEntry!=null)
                pst.setString(i++,zipEntry.replace('\\','/'));
            rs=pst.executeQuery();
            final int fileKey;
            final boolean exists=rs.next();
            if(exists)
                fileKey=rs.getInt(1);
            else
                fileKey=addFile(filename,zipEntry);
            rs.close();
            rs=null;
            fileKeyCache.put(cacheKey,fileKey);
            return fileKey;
        }finally{
            if(rs!=null)
                rs.close();
        }
    }

    /**
     * Inserts a heading in db : heading_key, heading
     * @throws SQLException
     */
    private int addHeading(final String heading) throws SQLException{
        // Inserts a heading under a fresh key; it is called only from getOrCreateHeadingKey, on
        // the lookup-table path of addColumns.
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("INSERT INTO exfor_headings (heading_key, heading) VALUES (?, ?)");
        int i;
        final int headingKey=nextvalForTable("exfor_headings","heading_key");
        i=1;
        pst.clearParameters();
        pst.setInt   (i++,headingKey);
        pst.setString(i++,heading);
        final int nbRows=pst.executeUpdate();
        if(nbRows!=1)
            throw new SQLException("Insert into exfor_headings table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
        return headingKey;
    }

    /**
     * gets a headingKey for a given heading from cache
     * if not found -> creates it
     * @throws SQLException
     */
    private int getOrCreateHeadingKey(final String heading) throws SQLException{
        // Cache, then SELECT, then insert; the key is cached only after it was found or created.
        final Integer cached=headingKeyCache.get(heading);
        if(cached!=null)
            return cached;
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("SELECT heading_key FROM exfor_headings WHERE heading = ?");
        ResultSet rs=null;
        try{
            pst.setString(1,heading);
            rs=pst.executeQuery();
            final boolean exists=rs.next();
            final int headingKey;
            if(exists)
                headingKey=rs.getInt(1);
            else
                headingKey=addHeading(heading);
            rs.close();
            rs=null;
            headingKeyCache.put(heading,headingKey);
            return headingKey;
        }finally{
            if(rs!=null)
                rs.close();
        }
    }

    /**
     * Inserts an unit in db : unit_key, unit
     * @throws SQLException
     */
    private int addUnit(final String unit) throws SQLException{
        // Inserts a unit under a fresh key; it is called only from getOrCreateUnitKey.
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("INSERT INTO exfor_units (unit_key, unit) VALUES (?, ?)");
        int i;
        final int unitKey=nextvalForTable("exfor_units","unit_key");
        i=1;
        pst.clearParameters();
        pst.setInt   (i++,unitKey);
        pst.setString(i++,unit);
        final int nbRows=pst.executeUpdate();
        if(nbRows!=1)
            throw new SQLException("Insert into exfor_units table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
        return unitKey;
    }

    /**
     * gets a unitKey for a given unit from cache
     * if not found -> creates it
     * @throws SQLException
     */
    private int getOrCreateUnitKey(final String unit) throws SQLException{
        // Same cache-then-select-then-insert steps as for headings, applied to unit codes.
        final Integer cached=unitKeyCache.get(unit);
        if(cached!=null)
            return cached;
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement("SELECT unit_key FROM exfor_units WHERE unit = ?");
        ResultSet rs=null;
        try{
            pst.setString(1,unit);
            rs=pst.executeQuery();
            final boolean exists=rs.next();
            final int unitKey;
            if(exists)
                unitKey=rs.getInt(1);
            else
                unitKey=addUnit(unit);
            rs.close();
            rs=null;
            unitKeyCache.put(unit,unitKey);
            return unitKey;
        }finally{
            if(rs!=null)
                rs.close();
        }
    }

    /**
     * Inserts the columns (heading, pointer, unit) of a numerical table in db
     * @throws SQLException
     */
    private void addColumns(final String acc,final int subacc,final EXFOR_NumericalTable table,final boolean isCommonSection) throws SQLException{
        // Writes one exfor_columns row per table column with a 0-based col_index, the section
        // letter, the heading, the column's pointer character and the unit. Every parameter is set
        // on each pass, so the reused statement needs no clearing.
        final String sql;
        if(storeColumnsDataHeadingAndUnitInLookupTables)
            sql="INSERT INTO exfor_columns (acc, subacc, section, col_index, heading_key, ptr, unit_key) VALUES (?, ?, ?, ?, ?, ?, ?)";
        else
            sql="INSERT INTO exfor_columns (acc, subacc, section, col_index, heading, ptr, unit) VALUES (?, ?, ?, ?, ?, ?, ?)";
        final ObjectPreparedStatement pst=getOrCreatePreparedStatement(sql);
        int iColumn;
        for(iColumn=0;iColumn<table.getNbColumns();iColumn++){
            int i;
            i=1;
            pst.setString   (i++,acc);
            pst.setInt      (i++,subacc);
            pst.setString   (i++,isCommonSection?"C":"D");
            pst.setInt      (i++,iColumn);
            if(storeColumnsDataHeadingAndUnitInLookupTables)
                pst.setInt(i++,getOrCreateHeadingKey(table.getDataHeading(iColumn).getDataHeadingCode()));
            else
                pst.setString(i++,table.getDataHeading(iColumn).getDataHeadingCode());
            pst.setCharacter(i++,table.getPointer (iColumn));
            if(storeColumnsDataHeadingAndUnitInLookupTables)
                pst.setInt   (i++,getOrCreateUnitKey(table.getDataUnit(iColumn).getDataUnitCode()));
            else
                pst.setString(i++,table.getDataUnit(iColumn).getDataUnitCode());
            final int nbRows=pst.executeUpdate();
            if(nbRows!=1)
                throw new SQLException("Insert into exfor_columns table failed ["+String.valueOf(nbRows)+" rows updated] (1 expected)");
        }
    }
}
