/*
 * Builds the NUBASE data block of one material by reading its row of nubase_materials and turning
 * the columns back into a NubaseLine. buildFieldsColumns and the static readLine must stay in
 * step. The first names fourteen columns in a fixed order, writing NULL where older schema
 * versions lack a column. The second reads them in that same order from a given start index.
 * NUBASECategory uses this pair for every line of a version, and the constructor uses it for a
 * single material.
 */
package org.brametro.janis.database.local.nubase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.format.nubase.data.NubaseDecayModes;
import org.brametro.janis.format.nubase.data.NubaseDiscoveryYear;
import org.brametro.janis.format.nubase.data.NubaseENSDFArchivalYear;
import org.brametro.janis.format.nubase.data.NubaseExcitationEnergy;
import org.brametro.janis.format.nubase.data.NubaseExcitationEnergyFlags;
import org.brametro.janis.format.nubase.data.NubaseExcitationEnergyUncertainty;
import org.brametro.janis.format.nubase.data.NubaseHalfLife;
import org.brametro.janis.format.nubase.data.NubaseHalfLifeUncertainty;
import org.brametro.janis.format.nubase.data.NubaseHalfLifeUnit;
import org.brametro.janis.format.nubase.data.NubaseLine;
import org.brametro.janis.format.nubase.data.NubaseMassExcess;
import org.brametro.janis.format.nubase.data.NubaseMassExcessUncertainty;
import org.brametro.janis.format.nubase.data.NubaseReference;
import org.brametro.janis.format.nubase.data.NubaseSpinParity;

/**
 * The NUBASE information of a material: the NUBASE line of the material, rebuilt from its row of
 * nubase_materials.
 */
public class NUBASEDatablock extends DataBlock
{
	private final LocalConnection connection;

	public NUBASEDatablock(NUBASEMaterial parent) throws BaseException
	{
		super(MaterialDatablockId.NUBASE_INFO, parent);
		// Set before addData, because readLine(NUBASEMaterial) queries through this connection.
		this.connection = parent.getConnection();
		// The line is read when the block is built, so a failed query makes the constructor throw.
		addData(readLine(parent));
	}

	/**
	 * @return the columns of the fields of a line, as {@link #readLine(ResultSet, int, ChartableMaterialId, NUBASESchema.Version)}
	 *         reads them; the columns missing in older schemas are read as NULL
	 */
	static String buildFieldsColumns(String mainTable, NUBASESchema.Version version)
	{
		String t = mainTable + ".";
		StringBuilder sb = new StringBuilder();
		sb.append(t).append("mass_excess, ");
		sb.append(t).append("mass_excess_uncertainty, ");
		sb.append(t).append("excitation_energy, ");
		sb.append(t).append("excitation_energy_uncertainty, ");
		sb.append(t).append("flags, ");
		sb.append(t).append("halflife, ");
		sb.append(t).append("halflife_unit, ");
		sb.append(t).append("halflife_uncertainty, ");
		sb.append(t).append("spin_parity, ");
		// Columns missing before V2012 or V2016 are replaced by a literal NULL, which keeps the
		// count and positions fixed. For example, at V2012 but below V2016, the 10th column is
		// read and the 13th is NULL.
		sb.append(version.atLeast(NUBASESchema.Version.V2012) ? t + "isospin_multiplet" : "NULL").append(", ");
		sb.append(t).append("ensdf_archival_year, ");
		sb.append(t).append("nubase_references, ");
		sb.append(version.atLeast(NUBASESchema.Version.V2016) ? t + "discovery_year" : "NULL").append(", ");
		sb.append(t).append("decay_modes");
		return sb.toString();
	}

	/**
	 * Rebuilds a line from the columns given by {@link #buildFieldsColumns(String, NUBASESchema.Version)}.
	 * 
	 * @param firstColumn
	 *            the index of the first of these columns in the result set
	 */
	static NubaseLine readLine(ResultSet rs, int firstColumn, ChartableMaterialId materialId, NUBASESchema.Version version)
		throws SQLException
	{
		// i advances by one per read, so the order must match buildFieldsColumns exactly. For
		// example, with firstColumn 4, as NUBASECategory passes, mass_excess is column 4 and
		// decay_modes is column 17.
		int i = firstColumn;
		NubaseLine line = new NubaseLine(materialId);
		line.setMassExcess(new NubaseMassExcess(rs.getString(i++)));
		line.setMassExcessUncertainty(new NubaseMassExcessUncertainty(rs.getString(i++)));
		line.setExcitationEnergy(new NubaseExcitationEnergy(rs.getString(i++)));
		line.setExcitationEnergyUncertainty(new NubaseExcitationEnergyUncertainty(rs.getString(i++)));
		line.setExcitationEnergyFlags(new NubaseExcitationEnergyFlags(rs.getString(i++)));
		line.setHalfLife(new NubaseHalfLife(rs.getString(i++)));
		line.setHalfLifeUnit(new NubaseHalfLifeUnit(rs.getString(i++)));
		line.setHalfLifeUncertainty(new NubaseHalfLifeUncertainty(rs.getString(i++)));
		// Kept in locals because both values go into one NubaseSpinParity.
		String spinParity = rs.getString(i++);
		String isospinMultiplet = rs.getString(i++);
		line.setSpinParity(new NubaseSpinParity(spinParity, isospinMultiplet));
		line.setENSDFArchivalYear(new NubaseENSDFArchivalYear(readYear(rs, i++)));
		line.setReference(new NubaseReference(rs.getString(i++)));
		line.setDiscoveryYear(new NubaseDiscoveryYear(readYear(rs, i++)));
		line.setDecayModes(new NubaseDecayModes(rs.getString(i++)));
		return line;
	}

	/**
	 * @return the year as written in a NUBASE file, "" when NULL
	 */
	private static String readYear(ResultSet rs, int i) throws SQLException
	{
		// getInt returns 0 for SQL NULL, so wasNull is what tells a missing year from a stored 0.
		int year = rs.getInt(i);
		// A NULL year, such as the NULL padding for discovery_year before V2016, becomes "".
		return rs.wasNull() ? "" : Integer.toString(year);
	}

	private NubaseLine readLine(NUBASEMaterial material) throws BaseException
	{
		PreparedStatementPart psDataset = material.getCategory().getDataset().buildDatasetCondition("nm");
		PreparedStatementPart psMaterial = material.buildMaterialCondition("nm");
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			// The schema version is read on each call, so the column list matches the tables
			// present.
			NUBASESchema.Version version = NUBASESchema.getSchemaVersion(connection);
			StringBuilder sbSql = new StringBuilder();
			// Only the field columns are selected here, so they start at column 1.
			sbSql.append("SELECT ").append(buildFieldsColumns("nm", version));
			sbSql.append(" FROM nubase_materials nm WHERE ").append(psDataset.getSQL());
			sbSql.append(" AND ").append(psMaterial.getSQL());
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sbSql.toString());
			int iParam = 1;
			// The dataset values are bound before the material values, in the same order as their
			// conditions in the WHERE clause.
			for (Object val : psDataset.getValues())
			{
				pst.setObject(iParam++, val);
			}
			for (Object val : psMaterial.getValues())
			{
				pst.setObject(iParam++, val);
			}
			rs = pst.executeQuery();
			// No row means the material has no line in this version. If several rows match, only
			// the first is read.
			if (!rs.next())
			{
				throw new NUBASEBaseException("No NUBASE line for " + material.getMaterialId() + " in " + getRefs());
			}
			return readLine(rs, 1, material.getChartableMaterialId(), version);
		}
		catch (SQLException e)
		{
			throw new NUBASEBaseException(e);
		}
		finally
		{
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}
}
