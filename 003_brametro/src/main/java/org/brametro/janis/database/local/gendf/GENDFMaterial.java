/*
 * Represents one material of a GENDF category and exposes its temperatures as data blocks. The SQL
 * condition built here matches an isotope by Z, A and state, or a natural element by Z with A=0.
 * Combined with the dataset condition, it lists the distinct section temperatures, which are read
 * once and then kept in the instance. Data block lookup accepts only temperature ids found in that
 * set.
 */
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

public class GENDFMaterial extends LocalDatabaseLevel implements Material
{
	private Set<DataBlockId> lazyTemperaturesIds=null;

	public GENDFMaterial(GENDFCategory parent, ChartableMaterialId chartableMaterialId)
	{
		super(chartableMaterialId,parent);
	}

	@Override
	public MaterialId getMaterialId()
	{
		return (MaterialId)id;
	}

	GENDFCategory getCategory()
	{
		return (GENDFCategory)parent;
	}

	PreparedStatementPart buildMaterialCondition() throws BaseException
	{
		return buildMaterialConditionFor(getMaterialId());
	}

	/**
	 * The values follow the placeholders in order: an isotope yields three parameters, a natural
	 * element one, and any other material type throws.
	 */
	static PreparedStatementPart buildMaterialConditionFor(MaterialId materialId) throws BaseException
	{
		switch (materialId.getType())
		{
			case ISOTOPIC:
			{
				IsotopeMaterialId isoId=(IsotopeMaterialId)materialId;
				return new PreparedStatementPart("(z=? AND a=? AND state=?)",isoId.getZ(),isoId.getA(),isoId.getState());
			}

			case NATURAL:
			{
				NaturalMaterialId natId=(NaturalMaterialId)materialId;
				// Natural elements are recognised by rows whose a column is 0.
				return new PreparedStatementPart("(z=? AND a=0)",natId.getZ());
			}

			default:
			{
				throw new BaseException("Unexpected MaterialId : "+materialId);
			}
		}
	}

	@Override
	public Set<DataBlockId> getDatablocksIds() throws BaseException
	{
		return getTemperaturesIds();
	}

	/**
	 * The temperatures are queried on the first call only; later calls return the same set without
	 * touching the database.
	 */
	private Set<DataBlockId> getTemperaturesIds() throws BaseException
	{
		if (lazyTemperaturesIds==null)
		{
			lazyTemperaturesIds=new HashSet<>();

			PreparedStatementPart psDataset=getCategory().getDataset().buildDatasetCondition();
			PreparedStatementPart psMaterial=buildMaterialCondition();

			StringBuilder sbSql=new StringBuilder();
			// DISTINCT is needed because several sections (different MF or MT) of one material
			// share a temperature.
			sbSql.append("SELECT DISTINCT temp FROM gendf_sections INNER JOIN gendf_materials ON gendf_materials.mat_key=gendf_sections.mat_key ");
			sbSql.append("WHERE ").append(psDataset.getSQL());
			sbSql.append(" AND ").append(psMaterial.getSQL());

			Connection conn=null;
			PreparedStatement pst=null;
			ResultSet rs=null;
			try
			{
				conn=connection.takeConnection();
				pst=conn.prepareStatement(sbSql.toString());
				// Parameters are numbered from 1, dataset values first, because the dataset
				// condition comes first in the SQL.
				int iParam=1;
				for (Object val : psDataset.getValues()) pst.setObject(iParam++,val);
				for (Object val : psMaterial.getValues()) pst.setObject(iParam++,val);
				rs=pst.executeQuery();
				while (rs.next())
				{
					double TEMP=rs.getDouble(1);
					lazyTemperaturesIds.add(new TemperatureId(TEMP));
				}
			} catch (SQLException e)
			{
				// The lazy set is dropped, so a later call queries again.
				lazyTemperaturesIds=null;
				throw new GENDFBaseException(e);
			} finally
			{
				// Statement, result set and connection are released on success and on failure
				// alike.
				closeSQL(connection,conn,pst,rs);
			}
		}

		return lazyTemperaturesIds;
	}

	@Override
	public DataBlock getDatablock(DataBlockId blockId) throws BaseException
	{
		// A new GENDFDatablock is built on each call, and only for temperatures present in the
		// cached set.
		if (isDatablockPresent(blockId))
		{
			TemperatureId temperatureId=(TemperatureId)blockId;
			return new GENDFDatablock(temperatureId,this);
		}

		throw new BaseException("No "+blockId+" in "+id);
	}

	@Override
	public boolean isDatablockPresent(DataBlockId id) throws BaseException
	{
		// Ids of any other kind are rejected without running the temperature query.
		if (!(id instanceof TemperatureId)) return false;

		return getDatablocksIds().contains(id);
	}


}
