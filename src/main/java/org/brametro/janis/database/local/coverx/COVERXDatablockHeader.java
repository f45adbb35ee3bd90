/*
 * Header data block for a COVERX material, filled during construction. The constructor finds the
 * single header location in the same file as the material's cross-section uncertainty locations.
 * It then parses that location with COVERX_HeaderFilter, which pushes its data into the block
 * through the inherited put. Construction fails if no header matches, or if more than one does.
 */
package org.brametro.janis.database.local.coverx;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.local.LocalBaseException;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.coverx.COVERX_Exception;
import org.brametro.janis.format.coverx.COVERX_FilterContext;
import org.brametro.janis.format.coverx.filters.COVERX_HeaderFilter;

/**
 * COVERX data block implementation for header data block.<br>
 * The data is taken from locations marked as header.
 */
public class COVERXDatablockHeader extends COVERXDatablockAbstract {
	public COVERXDatablockHeader(DataBlockId id, COVERXMaterial parent) throws COVERXBaseException {
		super(id, parent);
		// parse runs after super has set the connection, which both the lookup query and
		// parseLocation need.
		parse();
	}

	/**
	 * Parse locations data corresponding to this data block 
	 * @throws COVERXBaseException
	 */
	private void parse() throws COVERXBaseException {
		int locKey = getLocationHeader();

		parseHeader(locKey);
	}
	
	
	/** @return file header loc_key */
	private int getLocationHeader() throws COVERXBaseException {
		// Both conditions are SQL fragments with placeholders; their values are bound below in the
		// same order as the fragments are appended.
		PreparedStatementPart psDataset = getCOVERXMaterial().getCategory().getDataset().buildDatasetCondition();
		PreparedStatementPart psMaterial = getCOVERXMaterial().buildMaterialCondition();
		
		StringBuilder sbSql = new StringBuilder();
		// The joins start from header locations, go to their file, then to every location in that
		// same file that has a coverx_xsuncs row; the dataset and material conditions narrow this
		// to files holding uncertainty data for this material. DISTINCT collapses the many
		// uncertainty rows per header into one key.
		sbSql.append("SELECT DISTINCT l_hdr.loc_key ");
		sbSql.append("FROM coverx_locations l_hdr ");
		sbSql.append(" INNER JOIN coverx_files f_hdr ON f_hdr.file_key=l_hdr.file_key ");
		sbSql.append(" INNER JOIN coverx_files f_xs ON f_xs.file_key=f_hdr.file_key ");
		sbSql.append(" INNER JOIN coverx_locations l_xs ON l_xs.file_key=f_xs.file_key ");
		sbSql.append(" INNER JOIN coverx_xsuncs ON coverx_xsuncs.loc_key=l_xs.loc_key ");
		sbSql.append("WHERE l_hdr.is_header=? ");
		sbSql.append(" AND ").append(psDataset.getSQL());
		sbSql.append(" AND ").append(psMaterial.getSQL());
		
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sbSql.toString());
			// Parameters are bound in the order the conditions were appended: the header flag,
			// dataset values, then material values.
			int iParam = 1;
			pst.setBoolean(iParam++, true);
			for (Object val : psDataset.getValues()) {
				pst.setObject(iParam++, val);
			}
			for (Object val : psMaterial.getValues()) {
				pst.setObject(iParam++, val);
			}
			rs = pst.executeQuery();
			
			// Keys are collected so that their count can be checked: exactly one header location
			// is required.
			Set<Integer> headerLocKeys = new HashSet<Integer>();
			while (rs.next()) {
				int locKey = rs.getInt(1);
				headerLocKeys.add(locKey);
			}

			// No match means no header was found for this material's uncertainty data in this
			// library; two or more matches are ambiguous, for example when the material's
			// uncertainties appear in two files, each with its own header.
			if (headerLocKeys.size() < 1) {
				throw new COVERXBaseException("Cannot find COVERX file header for material "+getCOVERXMaterial().getScaleMat());
			}
			
			if (headerLocKeys.size() > 1) {
				throw new COVERXBaseException("More than one COVERX file header for material "+getCOVERXMaterial().getScaleMat() + " ("+headerLocKeys.size()+")");
			}
			
			return headerLocKeys.iterator().next();
		} catch (SQLException e) {
			throw new COVERXBaseException(e);
		} finally {
			// An exception thrown here replaces any exception already leaving the try block.
			try {
				LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
			} catch (LocalBaseException e) {
				throw new COVERXBaseException(e);
			}
		}
	}
	
	/**
	 * Parse header
	 * @param locKey loc_key
	 * @throws COVERXBaseException
	 */
	private void parseHeader(int locKey) throws COVERXBaseException {
		// The anonymous filter supplies only the header parser; opening the stream, setting up the
		// context and closing the stream are done by parseLocation.
		parseLocation(locKey, new ParseFilter() {
			@Override
			public void parseImpl(COVERX_FilterContext ctx) throws IOException, COVERX_Exception, FormatFilterOutputException {
				COVERX_HeaderFilter.parseHeader(ctx);
			}
		});
	}
}
