/*
 * Turns each row of an EXFOR search query into an EXFOR_SearchResult, reading the row's columns by
 * position and then advancing the cursor held by LocalSearchResults. Raw codes (SF1 to SF9,
 * quantity, institute, reference) are resolved against the dictionaries from LocalDicProvider; a
 * code that fails to resolve is logged and left null rather than stopping the search. Authors and
 * title come from extra queries on the same connection, keyed by accession number. Both are kept
 * in soft caches, so the several subentries of one accession cost only one lookup each.
 */
package org.brametro.janis.database.local.exfor;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.brametro.janis.data.LongString;
import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.brametro.janis.data.dictionaries.quantities.DicNewQuantityCodes;
import org.brametro.janis.data.dictionaries.quantities.NewQuantityCode;
import org.brametro.janis.data.dictionaries.quantities.WebQuantityCode;
import org.brametro.janis.data.dictionaries.references.ReferenceType;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.exfor.EXFOR_SearchResult;
import org.brametro.janis.database.exfor.EXFOR_SearchResults;
import org.brametro.janis.database.local.LocalDicProvider;
import org.brametro.janis.database.local.LocalSearchResults;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.exfor.EXFOR_DatabaseIdConverter;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.data.EXFOR_DataId;
import org.brametro.janis.format.exfor.data.EXFOR_DataIdEx;
import org.brametro.janis.format.exfor.data.codes.EXFOR_Author;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionImpl;
import org.brametro.janis.format.exfor.data.reference.EXFOR_Reference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_ReferenceParser;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.ObjectResultSet;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Value;
import org.brametro.tools.SoftHashMap;
import org.brametro.tools.StringToolbox;

public class EXFORLocalSearchResults extends LocalSearchResults implements EXFOR_SearchResults
{
	private final static Logger logger = Logger.getLogger( EXFORLocalSearchResults.class ) ;
	
	private final LocalDicProvider dicProvider ;
	private final EXFORSchema schema ;
	/**
	 * Soft-reference caches keyed by accession number; an entry is only ever stored non-null, so a
	 * null from get always means a miss.
	 */
	private final SoftHashMap<String, LongString> titleCache = new SoftHashMap<>(0) ;
	private final SoftHashMap<String, LongString> authorsCache = new SoftHashMap<>(0) ;
	
	// ========================================================================
		
	public EXFORLocalSearchResults(DBConnection connection,
	                               Connection jdbcConnection,
	                               PreparedStatement sqlPst,
	                               ResultSet sqlRs,
	                               LocalDicProvider dicProvider,
	                               EXFORSchema schema) throws SearchException
	{
		super(connection, jdbcConnection, sqlPst, sqlRs) ;
		
		this.dicProvider = dicProvider ;
		this.schema = schema ;
	}
	
	// ========================================================================

	@Override
	public EXFOR_SearchResult next() throws SearchException
	{
		try
		{
			// Columns are read by position: 1 accession, 2 subaccession, 3 pointer, 4 to 12 SF1 to
			// SF9, 13 quantity, 14 modifiers, 15 point count, then energies, institute, reference
			// type and reference.
			int i=1 ;
			String accessionNumber = sqlRs.getString(i++) ;
			int subaccessionNumber = sqlRs.getInt(i++) ;
			String pointerStr = sqlRs.getString(i++) ;
			Character pointer = null ;
			// A null pointer column leaves pointer null; otherwise only its first character is
			// kept.
			if (pointerStr != null)
				pointer = pointerStr.charAt(0) ;
			
			String[] sf = new String[9] ;
			for (int sfi=0; sfi<sf.length ; ++sfi)
			{
				sf[sfi] = sqlRs.getString(i++) ;
			}
			
			String dic236QuantityStr = sqlRs.getString(i++) ;
			String generalModifiers = sqlRs.getString(i++) ;
			int nbPoints = sqlRs.getInt(i++) ;
			
			Value energyMin = null ;
			Value energyMax = null ;
			boolean isEnergyRangeColumnsDecimal = schema.isEnergyRangeColumnsDecimal() ;
			// Decimal schemas use two columns per energy bound, read at i and i+1, so institute
			// lands at column 20; double schemas use one column each, putting institute at 18.
			if (isEnergyRangeColumnsDecimal)
			{
				BigDecimal eMin = ObjectResultSet.getBigDecimalAndScale(sqlRs, i+1, i) ;
				i += 2 ;
				if (eMin != null)
				{
					energyMin = new BigDecimalValue(eMin, NuclearUnit.ELECTRONVOLT) ;
				}
				BigDecimal eMax = ObjectResultSet.getBigDecimalAndScale(sqlRs, i+1, i) ;
				i += 2 ;
				if (eMax != null)
				{
					energyMax = new BigDecimalValue(eMax, NuclearUnit.ELECTRONVOLT) ;
				}
			}
			else
			{
				double eMin = sqlRs.getDouble(i++) ;
				// getDouble returns 0 for SQL NULL, so wasNull is what tells a missing bound from
				// a real zero.
				if (!sqlRs.wasNull())
				{
					energyMin = new DoubleValue(eMin, NuclearUnit.ELECTRONVOLT) ;
				}
				double eMax = sqlRs.getDouble(i++) ;
				if (!sqlRs.wasNull())
				{
					energyMax = new DoubleValue(eMax, NuclearUnit.ELECTRONVOLT) ;
				}
			}

			String institute = sqlRs.getString(i++) ;
			String referenceType = sqlRs.getString(i++) ;
			// Last column taken from this row; the cursor moves on next, so every value of the row
			// must be read before that.
			String exforReference = sqlRs.getString(i++) ;
			
			// /!\ Do sqlRs.next() here
			hasNext = sqlRs.next() ;
			
			// ----------------------------------
			
			LongString authors = getAuthors(accessionNumber) ;
			
			LongString title = getTitle(accessionNumber) ;
			
			MaterialId targetMaterialId = null ;
			try
			{
				// sf[0] holds SF1, the target; a failed conversion leaves the target null, and the
				// reaction is still attempted.
				targetMaterialId = EXFOR_DatabaseIdConverter.SF1toMaterialId(dicProvider, sf[0]) ;
			}
			catch (EXFOR_Exception e)
			{
				logger.warn("Unexpected SF1 [" + sf[0] + "] : " + e) ;
			}
			
			MaterialId productMaterialId = null ;
			try
			{
				// SF4 (product) is optional, so a null column skips the conversion.
				if (sf[3] != null) // sf4
				{
					productMaterialId = EXFOR_DatabaseIdConverter.SF4toMaterialId(dicProvider, sf[3]) ;
				}
			}
			catch (EXFOR_Exception e)
			{
				logger.warn("Unexpected SF4 [" + sf[3] + "] : " + e) ;
			}
			
			NewQuantityCode dic236Quantity = null ;
			WebQuantityCode webQuantityCode = null ;
			DicNewQuantityCodes dicNewQuantityCodes = dicProvider.getNewQuantityCodes() ;
			// A null or unknown quantity code is logged, and both quantity fields stay null.
			if (dic236QuantityStr != null && dicNewQuantityCodes.containsKey(dic236QuantityStr))
			{
				dic236Quantity = dicNewQuantityCodes.getNewQuantityCode(dic236QuantityStr) ;
				try
				{
					webQuantityCode = EXFOR_DatabaseIdConverter.quantityToWebQuantity(dicProvider, dic236Quantity) ;
				}
				catch (EXFOR_Exception e)
				{
					logger.warn("Unexpected Quantity [" + dic236QuantityStr + "] : " + e) ;
				}
			}
			else
			{
				logger.warn("Unexpected Quantity [" + dic236QuantityStr + "]") ;
			}

			InstituteCode instituteCode = null ;
			if (institute != null)
			{
				if (dicProvider.getInstituteCodes().containsKey(institute))
				{
					instituteCode = dicProvider.getInstituteCodes().getInstituteCode(institute) ;
				}
				else
				{
					logger.warn("Unexpected Institute [" + institute + "]") ;
				}
			}

			EXFOR_Reference simpleReference = null ;
			ReferenceType referenceTypeCode = null ;			
			if (referenceType != null)
			{
				// The type and the reference text are joined with a comma into the single string
				// that parseSimple reads; on a parse failure, both the reference and its type stay
				// null.
				String referenceStr = referenceType +',' + exforReference ;
				try
				{
					simpleReference = EXFOR_ReferenceParser.parseSimple(dicProvider, referenceStr) ;
					referenceTypeCode = simpleReference.getReferenceType() ;
				}
				catch (EXFOR_Exception e)
				{
					logger.warn("Unexpected reference [" + referenceStr + "] : " + e) ;
				}
			}

			EXFOR_ReactionImpl reaction = null ;
			try
			{
				// The raw quantity string is passed alongside the resolved code, which may be
				// null.
				reaction = new EXFOR_ReactionImpl(targetMaterialId, productMaterialId, sf, dic236Quantity, dic236QuantityStr, generalModifiers) ;
			}
			catch (EXFOR_Exception e)
			{
				logger.warn("Unexpected reaction : " + e) ;
			}
			
			RelativesRefs refs = null ;
			// refs is built only when a reaction exists and its datablock references convert;
			// otherwise the result carries null refs.
			if (reaction != null)
			{
				try
				{
					AbsoluteRefs absRefs = EXFOR_DatabaseIdConverter.reactionToDatablockRefs(dicProvider, reaction) ;
					refs = new RelativesRefs(absRefs) ;
					
					// The year comes from the parsed reference, or null when there is no reference
					// or parsing failed.
					Integer firstReferenceYear = simpleReference==null ? null : simpleReference.getReferenceDate().getYear() ;
				
					EXFOR_DataId dataIdEx = new EXFOR_DataIdEx(accessionNumber,
										   					   subaccessionNumber,
										   					   pointer,
										   					   nbPoints,
										   					   firstReferenceYear,
										   					   authors.getShortString()) ;
					// The extended data id, carrying points, year and the short author string, is
					// attached at index 0 of the relative refs.
					refs.setDataId(0, dataIdEx) ;
				}
				catch (EXFOR_Exception e)
				{
					logger.warn(e.getMessage()) ;
				}
			}

			// The plain data id is always built, so every result is identifiable even when the
			// reaction or refs are null.
			EXFOR_DataId dataId = new EXFOR_DataId(accessionNumber, subaccessionNumber, pointer) ;
			
			return new EXFOR_SearchResult(dataId,
										  refs,
									      reaction,
									      webQuantityCode,
									      dic236Quantity,
									      nbPoints,
									      energyMin,
									      energyMax,
									      authors,
									      title,
									      instituteCode,
									      referenceTypeCode,
									      simpleReference) ;
		}
		catch(SQLException e)
		{
			// Any SQL failure while reading the row becomes a SearchException.
			throw new SearchException(e) ;
		}
	}

	// ------------------------------------------------------------------------

	protected LongString getTitle(String acc) throws SearchException
	{
		// Cache hit avoids the free-text query for repeated accessions.
		LongString title = titleCache.get(acc) ;
		if (title != null)
		{
			return title ;
		}
		
		StringBuilder sbTitle = new StringBuilder() ;
		
		// Gathers free-text lines with keyword key 1 for every pointer of the accession, in
		// freetext_index order.
		String query = "SELECT freetext, freetext_index " +
					   "  FROM exfor_freetexts " +
				   	   " INNER JOIN exfor_ptrs " +
				   	   "    ON exfor_ptrs.ptr_key = exfor_freetexts.ptr_key " +
				   	   " WHERE exfor_freetexts.kw_key = 1 " +
				   	   "   AND exfor_ptrs.acc = ? " +
				   	   " ORDER BY freetext_index" ;
		
		try(PreparedStatement pst = sqlConn.prepareStatement(query) ;)
		{
			pst.setString(1, acc) ;
			
			try(ResultSet rs = pst.executeQuery() ;)
			{
				boolean firstLine = true ;
				while(rs.next())
				{
					String line = rs.getString(1) ;
					
					// A line that does not start with a space gets a separating space; indented
					// lines already carry their own. For example, "ABC" then "DEF" gives "ABC
					// DEF", while "ABC" then " DEF" is appended as is.
					if (!firstLine && !line.startsWith(" "))
					{
						sbTitle.append(' ') ;
					}
					
					sbTitle.append(line) ;
					
					firstLine = false ;
				}
			}
		}
		catch (SQLException e)
		{
			throw new SearchException(e) ;
		}
	
		// With no rows, the title is built from an empty string and is still cached.
		String titleStr = StringToolbox.collapseWhitespaces(sbTitle.toString()) ;

		title = new LongString(titleStr) ;
		
		titleCache.put(acc, title) ;
		
		return title ;
	}

	// ------------------------------------------------------------------------

	protected LongString getAuthors(String acc) throws SearchException
	{
		// Cache hit avoids the author query.
		LongString authors = authorsCache.get(acc) ;
		if (authors != null)
		{
			return authors ;
		}
		
		// Stays empty if no row has author_index 0.
		String firstAuthor = "" ;
		
		StringBuilder sbAllAuthors = new StringBuilder() ;
		
		String query = "SELECT author, author_index " +
					   "  FROM exfor_authors " +
 				       " INNER JOIN exfor_ptrs " +
					   "    ON exfor_ptrs.ptr_key = exfor_authors.ptr_key " +
					   " WHERE exfor_ptrs.acc = ? " +
					   " ORDER BY author_index" ;
		
		try(PreparedStatement pst = sqlConn.prepareStatement(query) ;)
		{
			pst.setString(1, acc) ;
			
			try(ResultSet rs = pst.executeQuery() ;)
			{
				int nbAuthors = 0 ;
				while(rs.next())
				{
					// Names go through EXFOR_Author.initCap before being stored.
					String author = EXFOR_Author.initCap(rs.getString(1)) ;
					
					int authorIdx = rs.getInt(2) ;
					if (authorIdx == 0)
					{
						firstAuthor = author ;
					}
					
					// Authors are joined with ", " in author_index order.
					if (nbAuthors > 0)
					{
						sbAllAuthors.append(", ") ;
					}
					
					sbAllAuthors.append(author) ;
					
					++nbAuthors ;
				}
				
				// A "+" marks that there are more authors than the first. For example, rows at
				// index 0 and 1 give first author "A+" and full list "A, B".
				if (nbAuthors > 1)
				{
					firstAuthor += "+" ;
				}
			}
		}
		catch (SQLException e)
		{
			throw new SearchException(e) ;
		}

		// With no rows, both strings are empty, and that value is cached.
		authors = new LongString(firstAuthor, sbAllAuthors.toString()) ;
		
		authorsCache.put(acc, authors) ;
		
		return authors ;
	}
}
