package org.brametro.janis.database.local.nubase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.database.minimaterials.NubaseMiniMaterialState;
import org.brametro.janis.database.minimaterials.colormodes.ColorModeGeneric;
import org.brametro.janis.format.nubase.NUBASE_DatabaseIdConverter;
import org.brametro.janis.format.nubase.NUBASE_Exception;
import org.brametro.janis.format.nubase.data.NubaseLine;

/**
 * The basic properties category of a NUBASE version: its materials are the nuclides and isomers
 * of the lines of that version.
 * <p>
 * The material id of a line depends on the other lines of its nuclide: an isomer of state 3 to 6
 * is an isotope of that state only when all the lower states are present, and an isomeric code
 * otherwise (see {@link NUBASE_DatabaseIdConverter}). The lines are therefore read in order of Z,
 * A and state.
 * </p>
 */
public class NUBASECategory extends LocalDatabaseLevel implements Category
{
	private static final Logger logger = Logger.getLogger(NUBASECategory.class);

	public NUBASECategory(NUBASEDataset parent, CategoryId id)
	{
		super(id, parent);
	}

	@Override
	public CategoryId getCategoryId()
	{
		return (CategoryId) id;
	}

	NUBASEDataset getDataset()
	{
		return (NUBASEDataset) parent;
	}

	/**
	 * Reads the lines of the version, in order of Z, A and state.
	 * 
	 * @param withFields
	 *            true to read the whole lines, false to read only Z, A and state
	 * @return the lines by material id, in the order read; the value is null when only the ids are
	 *         read
	 */
	private Map<ChartableMaterialId, NubaseLine> readLines(boolean withFields) throws BaseException
	{
		PreparedStatementPart psDataset = getDataset().buildDatasetCondition("nm");
		Map<ChartableMaterialId, NubaseLine> result = new LinkedHashMap<ChartableMaterialId, NubaseLine>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			// The schema version only matters when the field columns are read.
			NUBASESchema.Version version = withFields ? NUBASESchema.getSchemaVersion(connection) : null;
			StringBuilder sbSql = new StringBuilder("SELECT nm.z, nm.a, nm.state");
			if (withFields)
			{
				sbSql.append(", ").append(NUBASEDatablock.buildFieldsColumns("nm", version));
			}
			sbSql.append(" FROM nubase_materials nm WHERE ").append(psDataset.getSQL());
			// The ordering is required. Grouping by nuclide needs its rows in a row, and the
			// converter needs each state to come after all its lower states.
			sbSql.append(" ORDER BY nm.z, nm.a, nm.state");
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sbSql.toString());
			int iParam = 1;
			for (Object val : psDataset.getValues())
			{
				pst.setObject(iParam++, val);
			}
			rs = pst.executeQuery();
			// -1 is never a real Z or A, so the first row always starts a new nuclide.
			int previousZ = -1;
			int previousA = -1;
			BitSet previousStates = new BitSet();
			while (rs.next())
			{
				int z = rs.getInt(1);
				int a = rs.getInt(2);
				int state = rs.getInt(3);
				if (z != previousZ || a != previousA)
				{
					previousStates.clear();
					previousZ = z;
					previousA = a;
				}
				try
				{
					ChartableMaterialId materialId = NUBASE_DatabaseIdConverter.nubaseZAStateToMaterialId(z, a, state,
							previousStates);
					// A repeated material id replaces the earlier value but keeps its first place
					// in the LinkedHashMap.
					result.put(materialId, withFields ? NUBASEDatablock.readLine(rs, 4, materialId, version) : null);
				}
				catch (NUBASE_Exception e)
				{
					// A row the converter rejects (A < Z...) has no material on the chart.
					logger.warn("Z=" + z + " A=" + a + " state=" + state + " skipped in " + getRefs() + " : " + e);
				}
				// A state is marked only after its own conversion, so the converter sees lower
				// states only. A rejected row is still marked: with states 0, 1 and 2 read, state
				// 3 sees {0, 1, 2}.
				previousStates.set(state);
			}
			return result;
		}
		catch (SQLException e)
		{
			throw new NUBASEBaseException(e);
		}
		finally
		{
			closeSQL(connection, conn, pst, rs);
		}
	}

	@Override
	public Set<MaterialId> getMaterialsIds() throws BaseException
	{
		// Every call re-reads the lines; the TreeSet sorts the ids by their natural order, not by
		// the order read.
		return new TreeSet<MaterialId>(readLines(false).keySet());
	}

	@Override
	public boolean isMaterialPresent(MaterialId materialId) throws BaseException
	{
		// Nothing is cached, so every check runs the full query again.
		return readLines(false).containsKey(materialId);
	}

	@Override
	public Material getMaterial(MaterialId materialId) throws BaseException
	{
		if (isMaterialPresent(materialId))
		{
			return new NUBASEMaterial(this, materialId);
		}
		throw new BaseException("No " + materialId + " in " + id);
	}

	/**
	 * One state per line, holding the properties of the line.
	 */
	@Override
	public MiniMaterialMatrix getMiniMaterialMatrix() throws BaseException
	{
		MiniMaterialMatrix matrix = new MiniMaterialMatrix(new ColorModeGeneric(getCategoryId()));
		// The fields are read, so every value passed on here is a full line.
		for (Map.Entry<ChartableMaterialId, NubaseLine> en : readLines(true).entrySet())
		{
			matrix.setMiniMaterialState(new NubaseMiniMaterialState(en.getKey(), en.getValue()));
		}
		return matrix;
	}
}
