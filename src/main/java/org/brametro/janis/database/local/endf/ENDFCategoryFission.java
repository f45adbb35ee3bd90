/*
 * Builds the fission yields chart of one ENDF library. A query joins endf_matrix_fission to
 * endf_materials, keeping rows of the library's data type and lib_key, and each chartable material
 * gets one state from its first row, flagged as either a product or a holder of yields. Then each
 * chartable material id of the category that was not placed yet gets a yield-holder state, which
 * covers bases whose endf_matrix_fission lacks its rows.
 */
package org.brametro.janis.database.local.endf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.local.PreparedStatementPart;

/**
 * The fission yields category of an ENDF library of a local base. Its chart shows the materials
 * that have fission yields (MF8 MT454/459), and also the fission products those yields lead to,
 * as recorded by the import in endf_matrix_fission.
 */
public class ENDFCategoryFission extends ENDFCategory {
	public ENDFCategoryFission(ENDFDataset parent) {
		super(parent, CategoryId.FISSION);
	}

	@Override
	public MiniMaterialMatrix getMiniMaterialMatrix() throws BaseException {
		MiniMaterialMatrix matrix = new MiniMaterialMatrix(new ENDFFissionMiniMaterialState.ColorModeENDFFission());
		Set<MaterialId> placed = new HashSet<MaterialId>();

		PreparedStatementPart psDatatype = getDataset().getDatatype().buildDatatypeCondition("endf_materials");
		PreparedStatementPart psDataset = getDataset().buildDatasetCondition("endf_materials");
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT endf_materials.z, endf_materials.a, endf_materials.state, endf_matrix_fission.product \n");
		sbSql.append("FROM endf_matrix_fission INNER JOIN endf_materials ON endf_materials.mat_key=endf_matrix_fission.mat_key \n");
		sbSql.append("WHERE ").append(psDatatype.getSQL()).append('\n');
		sbSql.append(" AND ").append(psDataset.getSQL());

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = this.connection.takeConnection();
			pst = conn.prepareStatement(sbSql.toString());
			// Values are bound in the order their conditions appear in the WHERE clause: data type
			// values first, then lib_key.
			int iParam = 1;
			for (Object val : psDatatype.getValues())
				pst.setObject(iParam++, val);
			for (Object val : psDataset.getValues())
				pst.setObject(iParam++, val);
			rs = pst.executeQuery();
			while (rs.next()) {
				ChartableMaterialId materialId = ENDFMaterial.dbZAStateToMaterialId(rs.getInt(1), rs.getString(2), rs.getInt(3));
				// Only the first row's flag counts for a material. If a material has rows both as
				// a yield holder and as a product, the order of the query's rows decides which one
				// is charted.
				boolean product = rs.getBoolean(4);
				if (!ENDFCategoryCross.isChartable(materialId) || !placed.add(materialId))
					continue;
				matrix.setMiniMaterialState(new ENDFFissionMiniMaterialState(materialId, product));
			}
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
			closeSQL(this.connection, conn, pst, rs);
		}

		// Materials with yields but no row in endf_matrix_fission (bases filled without it)
		for (MaterialId materialId : getMaterialsIds()) {
			if (ENDFCategoryCross.isChartable(materialId) && placed.add(materialId))
				matrix.setMiniMaterialState(new ENDFFissionMiniMaterialState((ChartableMaterialId) materialId, false));
		}
		return matrix;
	}
}
