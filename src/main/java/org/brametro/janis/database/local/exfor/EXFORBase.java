/*
 * Represents the root of a local EXFOR database. It answers which data types exist by querying the
 * exfor_sf2s table, hands out EXFORDatatype children for the types that are present, lists
 * categories from the web-quantity dictionary, and creates searches. Data type ids are converted
 * to and from sf2 strings by EXFOR_DatabaseIdConverter. The presence check reuses
 * EXFORDatatype.buildDatatypeCondition, so base and data type filter sf2 the same way. The
 * connection, dictionary provider and schema held here are passed on to every search that
 * getSearch creates.
 */
package org.brametro.janis.database.local.exfor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;
import org.brametro.janis.data.dictionaries.quantities.DicWebQuantityCodes;
import org.brametro.janis.data.dictionaries.quantities.WebQuantityCode;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseVisitor;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataType;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDicProvider;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.format.exfor.EXFOR_DatabaseIdConverter;
import org.brametro.janis.format.exfor.EXFOR_Exception;

/**
 * <p>
 * This class belongs to the
 * {@link org.brametro.janis.database local database module}.
 * </p>
 * 
 */
public class EXFORBase extends EXFORDatabaseLevel implements Base {
	private static final Logger logger = Logger
		.getLogger(EXFORBase.class);
	/**
	 * Built once from the connection in the constructor and given to each search created by
	 * getSearch.
	 */
	private final EXFORSchema schema;

	public EXFORBase(AbstractLocalBaseId id, LocalConnection connection,
			LocalDicProvider dicProvider) {
		super(id, dicProvider);
		// The superclass constructor receives only the id and dictionary provider, so the
		// connection that children and queries use is stored here.
		this.connection = connection;
		this.schema = new EXFORSchema(connection);
	}

	@Override
	public BaseId getBaseId() {
		return (BaseId) id;
	}

	@Override
	public boolean isDatatypePresent(final DataTypeId datatypeId)
		throws BaseException {
		// Ids without an sf2 mapping return false here, because buildDatatypeCondition would throw
		// for them.
		String sf2 = EXFOR_DatabaseIdConverter.datatypeIdtoSF2(datatypeId);
		if (sf2 == null) {
			return false;
		}
		PreparedStatementPart psDatatype = EXFORDatatype
			.buildDatatypeCondition(datatypeId);
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT 1 FROM exfor_sf2s ");
		sbSql.append("WHERE ").append(psDatatype.getSQL());
		// The type is present when at least one row matches; psDatatype supplies both the SQL and
		// any bound values (for "Z-S-A" there are none).
		return safeExistQuery(sbSql.toString(), psDatatype);
	}

	@Override
	public Set<DataTypeId> getDatatypesIds() throws BaseException {
		final String sql = "SELECT sf2 FROM exfor_sf2s";
		Set<DataTypeId> set = new HashSet<DataTypeId>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();

			while (rs.next()) {
				String sf2 = rs.getString(1);
				// Helium nuclide codes are mapped to their particle codes
				if ("2-HE-3".equals(sf2)) {
					sf2 = "HE3";
				}
				if ("2-HE-4".equals(sf2)) {
					sf2 = "A";
				}
				// A row whose sf2 cannot be converted is logged and skipped, so one bad row does
				// not fail the whole listing; the set also merges rows that map to the same id.
				try {
					DataTypeId datatypeId = EXFOR_DatabaseIdConverter
						.SF2toDatatypeId(dicProvider, sf2);
					set.add(datatypeId);
				}
				catch (EXFOR_Exception e) {
					logger.warn(e.toString());
				}
			}

			return set;
		}
		catch (SQLException e) {
			throw new EXFORBaseException(e);
		}
		finally {
			// Runs on both success and failure, so resources taken from the connection are
			// released either way.
			closeSQL(this.connection, conn, pst, rs);
		}
	}

	@Override
	public DataType getDataType(final DataTypeId datatypeId)
		throws BaseException {
		if (isDatatypePresent(datatypeId)) {
			return new EXFORDatatype(this, datatypeId);
		}
		// An absent type throws instead of returning null.
		throw new EXFORBaseException("No " + datatypeId + " in " + id);
	}

	@Override
	public Set<CategoryId> getKnownCategoryIds() throws BaseException {
		Set<CategoryId> result = new HashSet<CategoryId>();
		DicWebQuantityCodes dic = dicProvider.getWebQuantityCodes();
		Iterator<ArcDicEntryAdapter> it = dic.getEntries().iterator();
		while (it.hasNext()) {
			// The cast assumes every entry of this dictionary is a WebQuantityCode.
			WebQuantityCode wq = (WebQuantityCode) it.next();
			// Categories come from the dictionary alone, with the same fixed third argument for
			// all, and are not checked against database rows, so a listed category may yield no
			// materials.
			CategoryId catId = CategoryId.getInstance(wq.getWebQuantityCode(),
				wq.getExpansion(), 999);
			result.add(catId);
		}

		return result;
	}

	@Override
	public boolean isSearchPresent(SearchType searchType) throws BaseException {
		// Only the EXFOR search type is reported, and only when exfor_reactions holds at least one
		// row.
		if (searchType.equals(SearchType.EXFOR)) {
			return safeExistQuery("SELECT 1 FROM exfor_reactions");
		}
		return false;
	}

	@Override
	public Search<?> getSearch(SearchType searchType) {
		// The returned search is the same whatever searchType is passed.
		return new EXFORLocalSearch(this.connection, this.dicProvider,
			this.schema);
	}

	@Override
	public void shutdown() throws BaseException {
		try {
			this.connection.shutdown();
		}
		catch (SQLException e) {
			// The SQLException is wrapped so callers deal only with BaseException.
			throw new BaseException("shutdown failed", e);
		}
	}

	@Override
	public void accept(BaseVisitor visitor) {
		visitor.visitEXFORBase(this);
	}

}
