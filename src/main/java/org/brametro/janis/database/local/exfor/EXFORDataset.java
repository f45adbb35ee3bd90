/*
 * Exposes the EXFOR reactions of one datatype as categories keyed by web quantity.
 * getCategoriesIds and isCategoryPresent walk the same join: dic_213 web quantities, through
 * dic_236 reaction types, to the quantities of exfor_reactions, limited by the datatype condition.
 * The first lists the distinct web quantities and turns those found in the shared web quantity
 * dictionary into category ids. The second adds a category condition and only tests whether a row
 * exists. getCategory builds an EXFORCategory only after that test passes.
 */
package org.brametro.janis.database.local.exfor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.brametro.janis.data.dictionaries.quantities.DicWebQuantityCodes;
import org.brametro.janis.data.dictionaries.quantities.WebQuantityCode;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSet;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.local.PreparedStatementPart;

/**
 * The single EXFOR dataset of a datatype; its categories are the web quantities (dictionary 213)
 * of the reactions of the datatype.
 */
public class EXFORDataset extends EXFORDatabaseLevel implements DataSet {

	/**
	 * The dictionaries come from the parent datatype through the level constructor.
	 */
	public EXFORDataset(EXFORDatatype parent) {
		super(DataSetId.EXFOR, parent);
	}

	public EXFORDatatype getDatatype() {
		return (EXFORDatatype) parent;
	}

	@Override
	public DataSetId getDatasetId() {
		return (DataSetId) id;
	}

	@Override
	public Set<CategoryId> getCategoriesIds() throws BaseException {
		PreparedStatementPart psDatatype = getDatatype().buildDatatypeCondition();
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT DISTINCT dic_213.web_quantity FROM dic_213 \n");
		sbSql.append("  INNER JOIN dic_236 ON dic_213.reaction_type = dic_236.reaction_type \n");
		sbSql.append("  INNER JOIN exfor_reactions ON dic_236.quantity = exfor_reactions.quantity \n");
		sbSql.append("WHERE ").append(psDatatype.getSQL());
		Set<CategoryId> result = new HashSet<CategoryId>();
		// Read once before the query. A web quantity missing from it is skipped rather than
		// raising an error.
		DicWebQuantityCodes dicWebQuantities = dicProvider.getWebQuantityCodes();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sbSql.toString());
			int iParam = 1;
			for (Object val : psDatatype.getValues()) {
				pst.setObject(iParam++, val);
			}
			rs = pst.executeQuery();
			while (rs.next()) {
				String webQuantityStr = rs.getString(1);
				// web quantities missing from dictionary 113 give no category
				if (webQuantityStr != null && dicWebQuantities.containsKey(webQuantityStr)) {
					WebQuantityCode wq = dicWebQuantities.getWebQuantityCode(webQuantityStr);
					// The code and expansion are taken from the dictionary entry rather than from
					// the stored string.
					result.add(CategoryId.getInstance(wq.getWebQuantityCode(), wq.getExpansion(), 999));
				}
			}
		} catch (SQLException e) {
			throw new EXFORBaseException(e);
		} finally {
			closeSQL(connection, conn, pst, rs);
		}
		return result;
	}

	@Override
	public boolean isCategoryPresent(CategoryId categoryId) throws BaseException {
		PreparedStatementPart psDatatype = getDatatype().buildDatatypeCondition();
		PreparedStatementPart psCategory;
		try {
			// Building the condition can fail for a category id that has no web quantity; that
			// case is treated as absence.
			psCategory = EXFORCategory.buildCategoryCondition(categoryId);
		} catch (EXFORBaseException e) {
			// a category without web quantity holds no EXFOR reaction
			return false;
		}
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT 1 FROM dic_213 \n");
		sbSql.append("  INNER JOIN dic_236 ON dic_213.reaction_type = dic_236.reaction_type \n");
		sbSql.append("  INNER JOIN exfor_reactions ON dic_236.quantity = exfor_reactions.quantity \n");
		sbSql.append("WHERE ").append(psDatatype.getSQL()).append(" \n");
		sbSql.append("  AND ").append(psCategory.getSQL());
		// The parts are combined with the datatype first, the same order as their fragments in the
		// WHERE clause.
		return safeExistQuery(sbSql.toString(), PreparedStatementPart.and(psDatatype, psCategory));
	}

	@Override
	public Category getCategory(CategoryId categoryId) throws BaseException {
		if (isCategoryPresent(categoryId)) {
			return new EXFORCategory(this, categoryId);
		}
		// Absence is an error here, so callers test with isCategoryPresent first.
		throw new EXFORBaseException("No " + categoryId + " in " + id);
	}
}
