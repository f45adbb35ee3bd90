/*
 * Turns each row of a CINDA search query into a CINDA_SearchResult, reading the columns by
 * position and looking the codes up in the dictionaries of the base. The superclass constructor
 * moves to the first row; next reads the current row and then moves on. isLegacySchema changes the
 * columns: a state text instead of a number, and one date text instead of year and month. Codes
 * missing from a dictionary leave their field unset, and energy or reference faults are only
 * logged. An SQL or CINDA_Exception from readRow closes the cursor and is rethrown as a
 * SearchException.
 */
package org.brametro.janis.database.local.cinda;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.brametro.janis.data.dictionaries.cinda.DicAlphabeticEnergyCodes;
import org.brametro.janis.data.dictionaries.cinda.DicCindaReaderCodes;
import org.brametro.janis.data.dictionaries.cinda.DicNewCindaQuantityCodes;
import org.brametro.janis.data.dictionaries.cinda.DicOldNewCindaQuantityCodes;
import org.brametro.janis.data.dictionaries.cinda.DicWorkTypes;
import org.brametro.janis.data.dictionaries.institutes.DicInstituteCodes;
import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.brametro.janis.database.cinda.CINDA_SearchResult;
import org.brametro.janis.database.cinda.CINDA_SearchResults;
import org.brametro.janis.database.local.LocalDicProvider;
import org.brametro.janis.database.local.LocalSearchResults;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.format.cinda.CINDA_DatabaseIdConverter;
import org.brametro.janis.format.cinda.CINDA_Exception;
import org.brametro.janis.format.cinda.data.CINDA_Author;
import org.brametro.janis.format.cinda.data.CINDA_Energy;
import org.brametro.janis.format.cinda.data.CINDA_EnergyParser;
import org.brametro.janis.format.cinda.data.reference.CINDA_ReferenceDate;
import org.brametro.janis.format.cinda.data.reference.CINDA_ReferenceParser;
import org.brametro.jdbc.DBConnection;

/**
 * Cursor over the CINDA lines found by {@link CINDALocalSearch}. The columns are read by position,
 * in the order CINDALocalSearch selects them: block, sequence, z_no, a, state, reaction_in,
 * reaction_out, q, oldq, area, country, lab, hierarchy, worktype, readercode, e_min, e_max,
 * reftype, reference, the reference date (refdate for the legacy schema, refdateyear and
 * refdatemonth otherwise), comments, moddate, morelabs, nucprod and x4reac. The codes are looked up
 * in the dictionaries of the base.
 */
public class CINDALocalSearchResults extends LocalSearchResults implements CINDA_SearchResults
{
	private static final Logger logger = Logger.getLogger(CINDALocalSearchResults.class);

	/** Width of the energy fields of a CINDA line */
	private static final int ENERGY_FIELD_WIDTH = 7;

	private final LocalDicProvider dicProvider;

	/**
	 * Must match the schema the query was built for; otherwise every position after the state is
	 * read from the wrong column.
	 */
	private final boolean isLegacySchema;

	public CINDALocalSearchResults(DBConnection connection, Connection jdbcConnection, PreparedStatement sqlPst,
			ResultSet sqlRs, LocalDicProvider dicProvider, boolean isLegacySchema) throws SearchException
	{
		super(connection, jdbcConnection, sqlPst, sqlRs);
		this.dicProvider = dicProvider;
		this.isLegacySchema = isLegacySchema;
	}

	@Override
	public CINDA_SearchResult next() throws SearchException
	{
		// hasNext() is also false after close, so a closed cursor throws here instead of reading a
		// closed result set.
		if (!hasNext())
		{
			throw new SearchException("No more CINDA line");
		}
		try
		{
			// The row is read before the cursor moves. If the move fails, the row already read is
			// lost and the cursor is closed.
			CINDA_SearchResult result = readRow();
			hasNext = sqlRs.next();
			return result;
		}
		catch (SQLException e)
		{
			close();
			throw new SearchException(e);
		}
		catch (CINDA_Exception e)
		{
			close();
			throw new SearchException(e);
		}
	}

	private CINDA_SearchResult readRow() throws SQLException, CINDA_Exception
	{
		CINDA_SearchResult result = new CINDA_SearchResult();
		// i grows after each read, so the reads must follow the select order; adding or dropping
		// one shifts every later column.
		int i = 1;
		result.setBlockNumber(sqlRs.getString(i++));
		result.setSequenceNumber(sqlRs.getInt(i++));

		// Material
		int z = sqlRs.getInt(i++);
		String a = trim(sqlRs.getString(i++));
		if (isLegacySchema)
		{
			String state = sqlRs.getString(i++);
			// The legacy state is text; a null or empty state is passed as a single blank.
			result.setMaterialId(CINDA_DatabaseIdConverter.ZAStateToMaterialIdLegacy(z, a, state == null || state.length() == 0 ? " " : state));
		}
		else
		{
			// The newer schema stores the state as a number, read at the same position.
			result.setMaterialId(CINDA_DatabaseIdConverter.ZAStateToMaterialId(z, a, sqlRs.getInt(i++)));
		}

		result.setReactionIncident(trim(sqlRs.getString(i++)));
		result.setReactionOutgoing(trim(sqlRs.getString(i++)));

		// Quantities
		String q = trim(sqlRs.getString(i++));
		// trim turns a blank value into null, so a blank quantity sets nothing.
		if (q != null)
		{
			DicNewCindaQuantityCodes dicQuantities = dicProvider.getNewCindaQuantityCodes();
			if (dicQuantities.containsKey(q))
			{
				result.setQuantityCode(dicQuantities.getNewCindaQuantityCode(q));
				try
				{
					// A quantity with no web equivalent still keeps its CINDA code; that failure
					// is only logged at debug level.
					result.setWebQuantityCode(CINDA_DatabaseIdConverter.quantityToWebQuantity(dicProvider, q));
				}
				catch (CINDA_Exception e)
				{
					logger.debug("No web quantity for [" + q + "] : " + e.getMessage());
				}
			}
			else
			{
				logger.debug("Unknown CINDA quantity: " + q);
			}
		}
		String oldQ = trim(sqlRs.getString(i++));
		if (oldQ != null)
		{
			DicOldNewCindaQuantityCodes dicOldQuantities = dicProvider.getOldNewCindaQuantityCodes();
			// Unlike the new quantity, an unknown old quantity is skipped without a log line.
			if (dicOldQuantities.containsKey(oldQ))
			{
				result.setOldQuantityCode(dicOldQuantities.getOldNewCindaQuantityCode(oldQ));
			}
		}

		// Institute
		int area = sqlRs.getInt(i++);
		// wasNull must come right after getInt, which returns 0 for SQL NULL; without it, a NULL
		// area could not be told from area 0.
		boolean areaNull = sqlRs.wasNull();
		String country = trim(sqlRs.getString(i++));
		String lab = trim(sqlRs.getString(i++));
		// The institute is looked up only when area, country and lab are all present.
		if (!areaNull && country != null && lab != null)
		{
			result.setInstituteCode(findInstitute(area, country, lab));
		}

		// A NULL hierarchy reads as 0, since wasNull is not checked here.
		result.setHierarchy(sqlRs.getInt(i++));

		String workType = trim(sqlRs.getString(i++));
		if (workType != null)
		{
			DicWorkTypes dicWorkTypes = dicProvider.getWorkTypes();
			if (dicWorkTypes.containsKey(workType))
			{
				result.setWorkType(dicWorkTypes.getWorkType(workType));
			}
		}
		String readerCode = trim(sqlRs.getString(i++));
		if (readerCode != null)
		{
			DicCindaReaderCodes dicReaderCodes = dicProvider.getCindaReaderCodes();
			if (dicReaderCodes.containsKey(readerCode))
			{
				result.setReaderCode(dicReaderCodes.getCindaReaderCode(readerCode));
			}
		}

		// Energies, stored as written in the 7 columns of their fields
		String eMin = energyField(sqlRs.getString(i++));
		String eMax = energyField(sqlRs.getString(i++));
		readEnergies(result, eMin, eMax);

		// Reference
		String refType = trim(sqlRs.getString(i++));
		String reference = trim(sqlRs.getString(i++));
		CINDA_ReferenceDate referenceDate = null;
		String legacyDate = null;
		if (isLegacySchema)
		{
			legacyDate = sqlRs.getString(i++);
		}
		else
		{
			// The year has no null check, so a NULL year gives 0. A month that is NULL or 0 means
			// an unknown month and is passed as null; 3 becomes Integer 3.
			int year = sqlRs.getInt(i++);
			int month = sqlRs.getInt(i++);
			boolean monthNull = sqlRs.wasNull();
			referenceDate = new CINDA_ReferenceDate(year, monthNull || month == 0 ? null : Integer.valueOf(month));
		}
		// Only the first character of the type goes to the parser, so a type of any other length
		// leaves the reference unset without a log line.
		if (refType != null && refType.length() == 1 && reference != null)
		{
			try
			{
				if (isLegacySchema)
				{
					// The legacy date is parsed only here, so a bad date shows up in the reference
					// warning instead of failing the row.
					referenceDate = parseLegacyDate(legacyDate);
				}
				result.setReference(CINDA_ReferenceParser.parse(dicProvider, refType.charAt(0), reference, referenceDate));
			}
			catch (CINDA_Exception e)
			{
				logger.warn("Cannot read reference [" + refType + "," + reference + "] of block " + result.getBlockNumber()
						+ " : " + e.getMessage());
			}
		}

		String comments = sqlRs.getString(i++);
		result.setComments(comments);
		// The author is taken from the comments text, and the raw comments are kept as well.
		result.setAuthor(CINDA_Author.fromComments(comments));

		java.sql.Date modDate = sqlRs.getDate(i++);
		if (modDate != null)
		{
			// Same milliseconds, as a java.util.Date.
			result.setModificationDate(new java.util.Date(modDate.getTime()));
		}

		// These last three columns are passed on as stored, without trimming.
		result.setMultipleLabs(sqlRs.getString(i++));
		result.setMultipleProducts(sqlRs.getString(i++));
		result.setExforReaction(sqlRs.getString(i++));
		return result;
	}

	private void readEnergies(CINDA_SearchResult result, String eMin, String eMax)
	{
		DicAlphabeticEnergyCodes dicEnergyCodes = dicProvider.getAlphabeticEnergyCodes();
		try
		{
			CINDA_EnergyParser.Range range = CINDA_EnergyParser.parseRange(dicEnergyCodes, eMin, eMax);
			result.setEnergyMin(range.min);
			result.setEnergyMax(range.max);
		}
		catch (CINDA_Exception e)
		{
			// The line was checked when it was imported; an energy no longer understood is shown
			// as written, without value.
			logger.warn("Cannot read energies [" + eMin + "][" + eMax + "] of block " + result.getBlockNumber() + " : "
					+ e.getMessage());
			// Each bound keeps its padded text, wrapped without a value.
			result.setEnergyMin(new CINDA_Energy(eMin));
			result.setEnergyMax(new CINDA_Energy(eMax));
		}
	}

	/**
	 * Institutes are keyed in the dictionary 3 on area, country and lab, the country and lab
	 * blank padded to 3 characters ("2FR SAC"); the key is also tried without padding.
	 */
	private InstituteCode findInstitute(int area, String country, String lab)
	{
		DicInstituteCodes dicInstituteCodes = dicProvider.getInstituteCodes();
		// 7 is the key length for a one-digit area with both parts padded to 3; longer keys still
		// fit, since the builder grows.
		StringBuilder key = new StringBuilder(7);
		key.append(area);
		key.append(country);
		// Country and lab are right padded with blanks to 3 characters; longer values are appended
		// whole. Area 2, country "FR" and lab "SAC" give "2FR SAC".
		for (int k = country.length(); k < 3; k++)
		{
			key.append(' ');
		}
		key.append(lab);
		for (int k = lab.length(); k < 3; k++)
		{
			key.append(' ');
		}
		String padded = key.toString();
		if (dicInstituteCodes.containsKey(padded))
		{
			return dicInstituteCodes.getInstituteCode(padded);
		}
		// Tried only when the padded key is missing; the same parts give "2FRSAC".
		String unpadded = area + country + lab;
		if (dicInstituteCodes.containsKey(unpadded))
		{
			return dicInstituteCodes.getInstituteCode(unpadded);
		}
		// null leaves the institute of the result unset.
		logger.debug("Unknown Institute: " + padded);
		return null;
	}

	/**
	 * The legacy reference date is "YYYYMM" (or "YYYY" when the month is not known).
	 */
	private static CINDA_ReferenceDate parseLegacyDate(String refDate) throws CINDA_Exception
	{
		// A null date reads as empty, which matches neither length and ends in the exception
		// below.
		String s = refDate == null ? "" : refDate.trim();
		try
		{
			if (s.length() == 4)
			{
				return new CINDA_ReferenceDate(Integer.parseInt(s), null);
			}
			if (s.length() == 6)
			{
				// "198703" gives year 1987 and month 3; "198700" gives 1987 with no month.
				int month = Integer.parseInt(s.substring(4));
				return new CINDA_ReferenceDate(Integer.parseInt(s.substring(0, 4)), month == 0 ? null : Integer.valueOf(month));
			}
		}
		catch (NumberFormatException e)
		{
			// reported below
		}
		// A non-numeric date falls through to here, as does any length other than 4 or 6.
		throw new CINDA_Exception("Unexpected reference date [" + s + "]");
	}

	private static String energyField(String stored)
	{
		// Values of 7 characters or more are returned unchanged.
		StringBuilder sb = new StringBuilder(stored == null ? "" : stored);
		while (sb.length() < ENERGY_FIELD_WIDTH)
		{
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * @return the value trimmed, null when null or blank
	 */
	private static String trim(String value)
	{
		if (value == null)
		{
			return null;
		}
		String t = value.trim();
		// Blank and empty values both become null, so callers only test for null.
		return t.length() == 0 ? null : t;
	}
}
