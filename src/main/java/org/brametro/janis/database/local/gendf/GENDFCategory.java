/*
 * Lists and opens the materials of one GENDF library for the cross sections category.
 * getMaterialsIds reads the distinct (z, a, state) triples of gendf_materials that match the
 * dataset condition. It turns each triple into a natural element id or an isotope id. The presence
 * test, material opening and the mini material matrix all rebuild that set by running the query
 * again.
 */
package org.brametro.janis.database.local.gendf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.database.minimaterials.GenericMiniMaterialState;
import org.brametro.janis.database.minimaterials.colormodes.ColorModeGeneric;

/**
 * The cross sections category of a GENDF library: its materials are those of gendf_materials.
 */
public class GENDFCategory extends LocalDatabaseLevel implements Category
{
	public GENDFCategory(GENDFDataset parent)
	{
		super(CategoryId.CROSS, parent);
	}

	@Override
	public CategoryId getCategoryId()
	{
		return (CategoryId) id;
	}

	GENDFDataset getDataset()
	{
		return (GENDFDataset) parent;
	}

	/**
	 * Natural elements have A = 0; the a column holds the mass number.
	 */
	@Override
	public Set<MaterialId> getMaterialsIds() throws BaseException
	{
		PreparedStatementPart psDataset = getDataset().buildDatasetCondition();
		// A TreeSet returns the ids in their natural order, which is the order used to fill the
		// matrix.
		Set<MaterialId> result = new TreeSet<MaterialId>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			conn = connection.takeConnection();
			pst = conn.prepareStatement("SELECT DISTINCT z, a, state FROM gendf_materials WHERE " + psDataset.getSQL());
			int iParam = 1;
			for (Object val : psDataset.getValues())
				pst.setObject(iParam++, val);
			rs = pst.executeQuery();
			while (rs.next())
			{
				// Example: z = 26, a = 56, state = 0 becomes IsotopeMaterialId(26, 30, 0), while z
				// = 26, a = 0 becomes NaturalMaterialId(26).
				int z = rs.getInt(1);
				int a = rs.getInt(2);
				int state = rs.getInt(3);
				// a is the mass number, the isotope id wants the number of neutrons
				result.add(a == 0 ? new NaturalMaterialId(z) : new IsotopeMaterialId(z, a - z, state));
			}
			return result;
		}
		catch (SQLException e)
		{
			throw new GENDFBaseException(e);
		}
		finally
		{
			closeSQL(connection, conn, pst, rs);
		}
	}

	@Override
	public boolean isMaterialPresent(MaterialId materialId) throws BaseException
	{
		// Runs the full material query on every call.
		return getMaterialsIds().contains(materialId);
	}

	@Override
	public Material getMaterial(MaterialId materialId) throws BaseException
	{
		// The cast relies on the ids from getMaterialsIds being chartable, as
		// getMiniMaterialMatrix also does.
		if (isMaterialPresent(materialId))
			return new GENDFMaterial(this, (ChartableMaterialId) materialId);
		throw new BaseException("No " + materialId + " in " + id);
	}

	@Override
	public MiniMaterialMatrix getMiniMaterialMatrix() throws BaseException
	{
		MiniMaterialMatrix matrix = new MiniMaterialMatrix(new ColorModeGeneric(getCategoryId()));
		for (MaterialId materialId : getMaterialsIds())
		{
			// Every stored material gets a generic state; no data of the material is read here.
			matrix.setMiniMaterialState(new GenericMiniMaterialState((ChartableMaterialId) materialId));
		}
		return matrix;
	}
}
