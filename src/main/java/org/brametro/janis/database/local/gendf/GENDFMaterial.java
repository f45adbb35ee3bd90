package org.brametro.janis.database.local.gendf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.gendf.TemperatureId;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;

/**
 * Represents a {@link Material} in a GENDF local database.
 */
public class GENDFMaterial extends LocalDatabaseLevel implements Material
{
	/**
	 * Build an instance of {@link Material}.
	 * 
	 * @param parent
	 *            the parent {@link GENDFCategory}
	 * @param materialId
	 *            the identifier for this {@link GENDFMaterial}
	 */
	public GENDFMaterial(
			GENDFCategory parent,
			ChartableMaterialId materialId)
	{
		super(materialId, parent);
	}

	@Override
	public MaterialId getMaterialId()
	{
		return (MaterialId) id;
	}

	/**
	 * Obtain the {@link GENDFCategory} parent level.
	 * 
	 * @return the parent {@link GENDFCategory}
	 */
	GENDFCategory getCategory()
	{
		return (GENDFCategory) parent;
	}

	/**
	 * Get a SQL condition to constraint the query with respect to this
	 * {@link GENDFMaterial}.
	 * 
	 * @return the condition on Z, A (and state) values
	 */
	PreparedStatementPart buildMaterialCondition() throws BaseException
	{
		return buildMaterialCondition((MaterialId) id);
	}

	/**
	 * Get a SQL condition to constraint the query with respect to the given
	 * material id.
	 * 
	 * @return the condition on Z, A (and state) values
	 */
	static PreparedStatementPart buildMaterialCondition(
			MaterialId materialId) throws BaseException
	{
		// The type code picks the id subclass; any other code is refused rather than run without a
		// material filter.
		switch (materialId.getType())
		{
		case MaterialId.NATURAL:
			// Natural material
			NaturalMaterialId natId = (NaturalMaterialId) materialId;
			// Natural materials : A=0
			return new PreparedStatementPart(
					"(z=? AND a=0)",
					natId.getZ());

		case MaterialId.ISOTOPIC:
			// Isotope material
			IsotopeMaterialId isoId = (IsotopeMaterialId) materialId;
			return new PreparedStatementPart("(z=? AND a=? AND state=?)", isoId
					.getZ(), isoId.getA(), isoId.getState());
		default:
			throw new BaseException("Unexpected MaterialId : " + materialId);
		}
	}

	/**
	 * Obtain the identifiers for the data-blocks present for this
	 * {@link GENDFMaterial}.
	 * 
	 * @return the data-blocks identifiers found for this
	 *         {@link GENDFMaterial}.
	 */
	@Override
	public Set<DataBlockId> getDatablocksIds() throws BaseException
	{
		return getTemperaturesIds();
	}

	// Lazy set of all identifiers
	private Set<DataBlockId> lazyTemperaturesIds = null;

	/**
	 * Obtain the temperatures ids present for this {@link GENDFMaterial}.
	 * 
	 * @return the temperatures ids present.
	 * @throws BaseException
	 */
	private Set<DataBlockId> getTemperaturesIds() throws BaseException
	{
		// Lazy building
		if (lazyTemperaturesIds == null)
		{
			// The set is filled locally and cached only once the query succeeds, so a failed
			// query is run again on the next call.
			Set<DataBlockId> temperaturesIds = new HashSet<DataBlockId>();
			PreparedStatementPart psDataset = getCategory().getDataset()
					.buildDatasetCondition();
			PreparedStatementPart psMaterial = buildMaterialCondition();

			// Build the SQL query
			StringBuilder sbSql = new StringBuilder();
			sbSql
					.append("SELECT DISTINCT temp FROM gendf_sections INNER JOIN gendf_materials ON gendf_materials.mat_key=gendf_sections.mat_key ");
			// The dataset condition comes first in the SQL, so its values must be bound first too;
			// the loops below keep that order.
			sbSql.append("WHERE ").append(psDataset.getSQL());
			sbSql.append(" AND ").append(psMaterial.getSQL());

			Connection conn = null;
			PreparedStatement pst = null;
			ResultSet rs = null;
			try
			{
				conn = connection.takeConnection();
				pst = conn.prepareStatement(sbSql.toString());
				int iParam = 1;
				for (Object val : psDataset.getValues())
					pst.setObject(iParam++, val);
				for (Object val : psMaterial.getValues())
					pst.setObject(iParam++, val);
				rs = pst.executeQuery();
				while (rs.next())
				{
					double TEMP = rs.getDouble(1);
					// Temperatures are read as doubles, so matching in contains relies on
					// TemperatureId equality of those exact values.
					temperaturesIds.add(new TemperatureId(TEMP));
				}
				lazyTemperaturesIds = temperaturesIds;
			} catch (SQLException e)
			{
				throw new GENDFBaseException(e);
			} finally
			{
				// The connection is handed back through closeSQL in every case, including errors.
				closeSQL(connection, conn, pst, rs);
			}
		}
		return lazyTemperaturesIds;
	}

	/**
	 * Obtain the {@link DataBlock} with the given identifier in this
	 * {@link GENDFMaterial}.
	 * 
	 * @param blockId
	 *            the identifier of the {@link DataBlock} (must be a
	 *            {@link TemperatureId}).
	 * @return the {@link DataBlock} with the given identifier.
	 * @throws BaseException
	 *             if the {@link DataBlockId} is unknown to this instance.
	 */
	@Override
	public DataBlock getDatablock(DataBlockId blockId) throws BaseException
	{
		// Presence is checked first so that a failing id raises BaseException rather than
		// ClassCastException on the cast below.
		if (isDatablockPresent(blockId))
		{
			TemperatureId temperatureId = (TemperatureId) blockId;
			return new GENDFDatablock(temperatureId, this);
		} else
			throw new BaseException("No " + blockId + " in " + id);
	}

	/**
	 * Check if a given data-block is present in this {@link GENDFMaterial}.
	 * 
	 * @param id
	 *            the identifier of the data-block.
	 * @return true if this {@link GENDFMaterial} contains a data-block with the
	 *         given identifier.
	 * @throws BaseException
	 *             if there is a major problem accessing to the component
	 *             containing the data-block.
	 */
	@Override
	public boolean isDatablockPresent(DataBlockId id) throws BaseException
	{
		if (id instanceof TemperatureId)
		{
			// Existing temperature ? (material constraints already fulfilled
			// for this level)
			return getDatablocksIds().contains(id);
		} else
			return false;
	}
}
