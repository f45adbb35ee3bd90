/*
 * Turns each row of an EXFOR search query into an EXFOR_SearchResult, resolving the row's codes
 * through the LocalDicProvider and fetching authors and title with extra queries keyed by
 * accession number. next() reads the current row by column position, advances the cursor into
 * hasNext, and then builds the target, product, quantity, institute, reference and reaction
 * objects. A failed conversion is logged and leaves only that field null; the row is still
 * returned. Titles and authors are kept per accession number in SoftHashMap caches, so rows from
 * the same entry can reuse one lookup. Column metadata comes from the inherited columnsClasses and
 * columnsHeaders arrays.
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

public class EXFORLocalSearchResults 
	extends LocalSearchResults 
	implements EXFOR_SearchResults 
{
	private static final Logger logger = Logger.getLogger(EXFORLocalSearchResults.class);

	private final LocalDicProvider dicProvider;
	private final EXFORSchema schema;
	
	private final SoftHashMap<String, LongString> titleCache = new SoftHashMap<>(0);
	private final SoftHashMap<String, LongString> authorsCache = new SoftHashMap<>(0);

	public EXFORLocalSearchResults(
			DBConnection connection,
			Connection jdbcConnection, 
			PreparedStatement sqlPst, 
			ResultSet sqlRs,
			LocalDicProvider dicProvider,
			EXFORSchema schema
	) throws SearchException
	{
		super(connection, jdbcConnection, sqlPst, sqlRs);
		this.dicProvider = dicProvider;
		this.schema = schema;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnsClasses[columnIndex];
	}

	@Override
	public int getColumnCount() {
		return columnsClasses.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columnsHeaders[columnIndex];
	}

	@Override
	public EXFOR_SearchResult next() throws SearchException {
		try {
			// The index i moves forward with every read, so the read order must match the SELECT
			// column order. With double energies, columns run 1 acc, 2 subaccession, 3 pointer,
			// 4–12 SF1..SF9, 13 quantity, 14 modifiers, 15 points, 16–17 energies, 18–20
			// institute, reference type and reference. With decimal energies each bound takes two
			// columns, so institute moves to 22.
			int i = 1;
			String accessionNumber = sqlRs.getString(i++);
			int subaccessionNumber = sqlRs.getInt(i++);
			
			String pointerStr = sqlRs.getString(i++);
			Character pointer = null;
			// Only the first character of the pointer column is kept, and a SQL NULL leaves the
			// pointer null.
			if (pointerStr != null) { pointer = pointerStr.charAt(0); }
			
			// sf[0] holds SF1 and sf[3] holds SF4; these are the two subfields converted to
			// materials below.
			String[] sf = new String[9];
			for (int sfi=0; sfi<sf.length; sfi++) sf[sfi] = sqlRs.getString(i++);
			
			String dic236QuantityStr = sqlRs.getString(i++);
			String generalModifiers = sqlRs.getString(i++);
			int nbPoints = sqlRs.getInt(i++);
			
			// energy bounds are read either as decimal value plus scale columns, or as plain doubles
			Value energyMin = null;
			Value energyMax = null;
			boolean isEnergyRangeColumnsDecimal = schema.isEnergyRangeColumnsDecimal();
			if (isEnergyRangeColumnsDecimal)
			{
				// Columns i and i+1 are passed together for one bound, which is why i then
				// advances by two.
				BigDecimal eMin = ObjectResultSet.getBigDecimalAndScale(sqlRs, i+1, i);
				i += 2;
				if (eMin != null) energyMin = new BigDecimalValue(eMin, NuclearUnit.ELECTRONVOLT);
				BigDecimal eMax = ObjectResultSet.getBigDecimalAndScale(sqlRs, i+1, i);
				i += 2;
				if (eMax != null) energyMax = new BigDecimalValue(eMax, NuclearUnit.ELECTRONVOLT);
			}
			else
			{
				double eMin = sqlRs.getDouble(i++);
				// getDouble returns 0 for SQL NULL, so wasNull is what keeps a missing bound null
				// instead of 0 eV.
				if (!sqlRs.wasNull()) { energyMin = new DoubleValue(eMin, NuclearUnit.ELECTRONVOLT); }
				double eMax = sqlRs.getDouble(i++);
				if (!sqlRs.wasNull()) { energyMax = new DoubleValue(eMax, NuclearUnit.ELECTRONVOLT); }
			}

			String institute = sqlRs.getString(i++);
			String referenceType = sqlRs.getString(i++);
			String exforReference = sqlRs.getString(i++);
			
			// The cursor moves only after every column of this row has been read. getAuthors and
			// getTitle run their own statements on sqlConn and do not touch sqlRs.
			hasNext = sqlRs.next();
			
			LongString authors = getAuthors(accessionNumber);
			LongString title = getTitle(accessionNumber);
			
			MaterialId targetMaterialId = null;
			try {
				// SF1 is converted without a null check; any EXFOR_Exception is logged and the
				// target stays null.
				targetMaterialId = EXFOR_DatabaseIdConverter.SF1toMaterialId(dicProvider, sf[0]);
			} catch (EXFOR_Exception e) {
				logger.warn("Unexpected SF1 [" + sf[0] + "] : " + e);
			}
			MaterialId productMaterialId = null;
			try
			{
				if ((sf[3]) != null) {
					productMaterialId = EXFOR_DatabaseIdConverter.SF4toMaterialId(dicProvider, sf[3]);
				}
			} catch (EXFOR_Exception e) {
				logger.warn("Unexpected SF4 [" + sf[3] + "] : " + e);
			}
			NewQuantityCode dic236Quantity = null;
			WebQuantityCode webQuantityCode = null;
			DicNewQuantityCodes dicNewQuantityCodes = dicProvider.getNewQuantityCodes();
			// A null or unknown quantity code leaves both quantity objects null, but the raw
			// string is still passed to the reaction below.
			if (dic236QuantityStr != null && dicNewQuantityCodes.containsKey(dic236QuantityStr)) {
				dic236Quantity = dicNewQuantityCodes.getNewQuantityCode(dic236QuantityStr);
				try
				{
					webQuantityCode = EXFOR_DatabaseIdConverter.quantityToWebQuantity(dicProvider, dic236Quantity);
				} catch (EXFOR_Exception e) {
					logger.warn("Unexpected Quantity [" + dic236QuantityStr + "] : " + e);
				}
			} else {
				logger.warn("Unexpected Quantity [" + dic236QuantityStr + "]");
			}
			InstituteCode instituteCode = null;
			if (institute != null) {
				if (dicProvider.getInstituteCodes().containsKey(institute)) { 
					instituteCode = dicProvider.getInstituteCodes().getInstituteCode(institute);
				} else {
					logger.warn("Unexpected Institute [" + institute + "]");
				}
			}
			EXFOR_Reference simpleReference = null;			
			ReferenceType referenceTypeCode = null;
			if (referenceType != null) {
				// The parser receives type and reference joined by a comma, so type "J" with
				// reference "X" gives "J,X".
				String referenceStr = referenceType + ',' + exforReference;
				try
				{
					simpleReference = EXFOR_ReferenceParser.parseSimple(dicProvider, referenceStr);
					referenceTypeCode = simpleReference.getReferenceType();
				} catch (EXFOR_Exception e) {
					logger.warn("Unexpected reference [" + referenceStr + "] : " + e);
				}
			}
			EXFOR_ReactionImpl reaction = null;
			try
			{
				reaction = new EXFOR_ReactionImpl(
						targetMaterialId, productMaterialId, 
						sf, 
						dic236Quantity, dic236QuantityStr, 
						generalModifiers
				);
			} catch (EXFOR_Exception e) {
				logger.warn("Unexpected reaction : " + e);
			}
			
			RelativesRefs refs = null;
			if (reaction != null) {
				try {
					AbsoluteRefs absRefs = EXFOR_DatabaseIdConverter.reactionToDatablockRefs(dicProvider, reaction);
					refs = new RelativesRefs(absRefs);

					// The year is null when there is no reference type or the reference failed to
					// parse.
					Integer firstReferenceYear = 
							simpleReference == null ? 
									null : 
										Integer.valueOf(simpleReference.getReferenceDate().getYear());

					EXFOR_DataId dataIdEx = new EXFOR_DataIdEx(
							accessionNumber, subaccessionNumber, pointer, 
							nbPoints, firstReferenceYear, authors.getShortString()
					);
					// The datablock refs carry the extended id with point count, year and short
					// author string. The result's own dataId built below holds only accession,
					// subaccession and pointer.
					refs.setDataId(0, dataIdEx);
				} catch (EXFOR_Exception e) {
					logger.warn(e.getMessage());
				}
			}
			
			EXFOR_DataId dataId = new EXFOR_DataId(accessionNumber, subaccessionNumber, pointer);
			return new EXFOR_SearchResult(
					dataId,
					refs,
					reaction, 
					webQuantityCode, dic236Quantity, nbPoints,
					energyMin, energyMax, 
					authors, 
					title, 
					instituteCode, 
					referenceTypeCode, simpleReference
			);
		} catch (SQLException e) {
			throw new SearchException(e);
		}
	}

	/**
	 * Joins the free-text lines with kw_key 1 for this accession in freetext_index order and then
	 * collapses whitespace. For example, "NEUTRON" followed by "CAPTURE" becomes "NEUTRON
	 * CAPTURE". When no rows match, an empty title is built and cached as well.
	 */
	protected LongString getTitle(String acc) throws SearchException {
		LongString title = titleCache.get(acc);
		if (title != null) { return title; }
		StringBuilder sbTitle = new StringBuilder();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			String query = 
					"SELECT freetext, freetext_index" + 
							" FROM exfor_freetexts" +
							" INNER JOIN exfor_ptrs ON exfor_ptrs.ptr_key = exfor_freetexts.ptr_key" +
							" WHERE exfor_freetexts.kw_key = 1 AND exfor_ptrs.acc = ?" +
							" ORDER BY freetext_index";
			pst = sqlConn.prepareStatement(query);
			pst.setString(1, acc);
			
			rs = pst.executeQuery();
			boolean firstLine = true;
			while (rs.next()) {
				String line = rs.getString(1);
				// A space is added only between lines, and only when the next line does not
				// already begin with one.
				if (!firstLine && !line.startsWith(" ")) { sbTitle.append(' '); }
				sbTitle.append(line);
				firstLine = false;
			}
		} catch (SQLException e) {
			throw new SearchException(e);
		} finally {
			if (rs != null) { try { rs.close(); } catch (SQLException e) { throw new SearchException(e); } }
			if (pst != null) { try { pst.close(); } catch (SQLException e) { throw new SearchException(e); } }
		}
		String titleStr = StringToolbox.collapseWhitespaces(sbTitle.toString());
		title = new LongString(titleStr);
		titleCache.put(acc, title);
		return title;
	}

	/**
	 * Builds a short and a full author string from exfor_authors, rows in author_index order, each
	 * name passed through initCap. The full form joins every name with ", ". The short form is the
	 * name with index 0, plus "+" when there are two or more rows. With rows A at 0 and B at 1,
	 * this gives "A+" and "A, B". With no row at index 0 the short form stays empty, or becomes
	 * just "+" when there are several authors.
	 */
	protected LongString getAuthors(String acc) throws SearchException {
		LongString authors = authorsCache.get(acc);
		if (authors != null) { return authors; }
		String firstAuthor = "";
		StringBuilder sbAllAuthors = new StringBuilder();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			String query = 
					"SELECT author, author_index" + 
							" FROM exfor_authors" +
							" INNER JOIN exfor_ptrs ON exfor_ptrs.ptr_key = exfor_authors.ptr_key" +
							" WHERE exfor_ptrs.acc = ?" +
							" ORDER BY author_index";
			pst = sqlConn.prepareStatement(query);
			pst.setString(1, acc);
			
			rs = pst.executeQuery();
			int nbAuthors = 0;
			while (rs.next()) {
				String author = EXFOR_Author.initCap(rs.getString(1));
				int authorIdx = rs.getInt(2);
				if (authorIdx == 0) { firstAuthor = author; }
				if (nbAuthors>0) { sbAllAuthors.append(", "); }
				sbAllAuthors.append(author);
				nbAuthors++;
			}
			if (nbAuthors > 1) { firstAuthor += '+'; }
		} catch (SQLException e) {
			throw new SearchException(e);
		} finally {
			if (rs != null) { try { rs.close(); } catch (SQLException e) { throw new SearchException(e); } }
			if (pst != null) { try { pst.close(); } catch (SQLException e) { throw new SearchException(e); } }
		}
		authors = new LongString(firstAuthor, sbAllAuthors.toString());
		authorsCache.put(acc, authors);
		return authors;
	}

}
