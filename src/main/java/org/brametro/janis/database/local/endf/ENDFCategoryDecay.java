/*
 * Builds the decay chart of one ENDF library. A single query joins endf_matrix_decay to
 * endf_materials, keeping rows of the library's data type and lib_key, and the first row of each
 * chartable material becomes a state carrying spin, parity, half-life and up to three decay modes.
 * A second pass over the category's material ids adds an empty state for each chartable material
 * the query did not place, so the chart still covers materials with decay data when
 * endf_matrix_decay lacks their rows.
 */
package org.brametro.janis.database.local.endf;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.format.endf.data.decay.DecayMode;

/**
 * The decay data category of an ENDF library of a local base. Its chart shows, for every
 * material having MF8 MT457, the half-life, spin, parity and main decay modes stored by the
 * import in endf_matrix_decay.
 */
public class ENDFCategoryDecay extends ENDFCategory {
	private static final Logger logger = Logger.getLogger(ENDFCategoryDecay.class);

	public ENDFCategoryDecay(ENDFDataset parent) {
		super(parent, CategoryId.DECAY);
	}

	@Override
	public MiniMaterialMatrix getMiniMaterialMatrix() throws BaseException {
		MiniMaterialMatrix matrix = new MiniMaterialMatrix(ENDFDecayMiniMaterialState.createColorModes());
		Set<MaterialId> placed = new HashSet<MaterialId>();

		PreparedStatementPart psDatatype = getDataset().getDatatype().buildDatatypeCondition("endf_materials");
		PreparedStatementPart psDataset = getDataset().buildDatasetCondition("endf_materials");
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT endf_materials.z, endf_materials.a, endf_materials.state, ");
		sbSql.append("d.decaymode1, d.branching1, d.decaymode2, d.branching2, d.decaymode3, d.branching3, ");
		sbSql.append("d.spin, d.parity, d.halflife, d.stable \n");
		sbSql.append("FROM endf_matrix_decay d INNER JOIN endf_materials ON endf_materials.mat_key=d.mat_key \n");
		sbSql.append("WHERE ").append(psDatatype.getSQL()).append('\n');
		sbSql.append(" AND ").append(psDataset.getSQL());

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = this.connection.takeConnection();
			pst = conn.prepareStatement(sbSql.toString());
			// Values are bound in the order their conditions appear in the WHERE clause: data type
			// values first, then the library's lib_key.
			int iParam = 1;
			for (Object val : psDatatype.getValues())
				pst.setObject(iParam++, val);
			for (Object val : psDataset.getValues())
				pst.setObject(iParam++, val);
			rs = pst.executeQuery();
			while (rs.next()) {
				ChartableMaterialId materialId = ENDFMaterial.dbZAStateToMaterialId(rs.getInt(1), rs.getString(2), rs.getInt(3));
				// Only the first row for a material is used, and later duplicate rows are skipped.
				// The placed set also keeps the fallback loop below from adding a second state for
				// the same id.
				if (!ENDFCategoryCross.isChartable(materialId) || !placed.add(materialId))
					continue;
				List<DecayMode> modes = new ArrayList<DecayMode>();
				// Columns 4 to 9 hold three (mode, branching) pairs, so for i = 1 the mode is
				// column 6 and its branching is column 7. A null mode skips only that slot, and a
				// null branching becomes zero.
				for (int i = 0; i < 3; i++) {
					BigDecimal rtyp = rs.getBigDecimal(4 + 2 * i);
					BigDecimal br = rs.getBigDecimal(5 + 2 * i);
					if (rtyp == null)
						continue;
					try {
						modes.add(new DecayMode(rtyp, BigDecimal.ZERO, null, null, br != null ? br : BigDecimal.ZERO, null));
					} catch (RuntimeException e) {
						// a mode that DecayMode refuses (RTYP with too many digits, BR out of
						// [0,1]) is left out of the chart
						logger.warn("Decay mode " + rtyp + " (BR " + br + ") of " + materialId + " ignored", e);
					}
				}
				BigDecimal spin = rs.getBigDecimal(10);
				int parity = rs.getInt(11);
				BigDecimal halfLife = rs.getBigDecimal(12);
				boolean stable = rs.getBoolean(13);
				// A stable material gets a null half-life and null modes, which the constructor's
				// contract reads as stable. Otherwise the collected modes are passed, and that
				// list may be empty.
				matrix.setMiniMaterialState(new ENDFDecayMiniMaterialState(materialId, parity, spin, stable ? null
						: halfLife, stable ? null : modes.toArray(new DecayMode[modes.size()])));
			}
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
			closeSQL(this.connection, conn, pst, rs);
		}

		// Materials with decay data but no row in endf_matrix_decay (bases filled without it)
		for (MaterialId materialId : getMaterialsIds()) {
			if (ENDFCategoryCross.isChartable(materialId) && placed.add(materialId))
				matrix.setMiniMaterialState(new ENDFDecayMiniMaterialState((ChartableMaterialId) materialId));
		}
		return matrix;
	}
}
