/*
 * Loads one GENDF material at one temperature into data nodes, all at construction time.
 * getStoredSections queries gendf_sections, joined to materials, locations and files, for the rows
 * of the dataset, the material and the temperature, ordered by mf then mt. parse opens the stored
 * bytes of each section and runs them through a GENDF tape filter that has this object as its
 * output. put receives what the filter emits: the groups create the builder, and each raw section
 * is added to it. At the end, every data node the builder produced is added to this block.
 */
package org.brametro.janis.database.local.gendf;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.gendf.TemperatureId;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatException;
import org.brametro.janis.format.FormatFilterLoggerDebug;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.endflike.ENDFLike_InputStream;
import org.brametro.janis.format.gendf.GENDF_FilterContext;
import org.brametro.janis.format.gendf.GENDF_Refs;
import org.brametro.janis.format.gendf.data.GENDF_Builder2;
import org.brametro.janis.format.gendf.data.GENDF_GroupsData;
import org.brametro.janis.format.gendf.data.GENDF_RawSection;
import org.brametro.janis.format.gendf.filters.GENDF_TapeFilter;
import org.brametro.janis.format.packed.endf.PackedENDFPath;

/**
 * The data of a GENDF material at one temperature. Its stored sections are read again from the
 * files: the groups (MF1/MT451) first, then every MF3 section, which GENDF_Builder2 turns into one
 * data node per dilution holding the cross sections and fluxes.
 */
public class GENDFDatablock extends DataBlock implements FormatFilterOutput
{
	private static final Logger logger = Logger.getLogger(GENDFDatablock.class);

	/** GENDF sections are stored in packed files under this sublibrary number */
	private static final int GENDF_NSUB = 10;

	/**
	 * Where the bytes of one section lie: the file, the zip entry, and the offset and length
	 * within it, plus the MAT, MF and MT used to build its packed path.
	 */
	private static class StoredSection
	{
		final int mat;
		final int mf;
		final int mt;
		final String fileName;
		final String zipEntry;
		final long offset;
		final long length;

		StoredSection(int mat, int mf, int mt, String fileName, String zipEntry, long offset, long length)
		{
			this.mat = mat;
			this.mf = mf;
			this.mt = mt;
			this.fileName = fileName;
			this.zipEntry = zipEntry;
			this.offset = offset;
			this.length = length;
		}
	}

	/**
	 * Taken from the material, so the queries and the stream opening use the same connection as
	 * the rest of the base.
	 */
	private final LocalConnection connection;

	/**
	 * Null until the groups arrive. put refuses raw sections while it is null, and parse fails if
	 * it is still null at the end.
	 */
	private GENDF_Builder2 builder = null;

	public GENDFDatablock(TemperatureId temperatureId, GENDFMaterial parent) throws BaseException
	{
		super(temperatureId, parent);
		this.connection = parent.getConnection();
		// Everything is read in the constructor, so a constructed block is already filled; an
		// absent section or a parse error makes construction throw.
		parse();
	}

	private GENDFMaterial getGENDFMaterial()
	{
		return (GENDFMaterial) parent;
	}

	private double getTemperature()
	{
		return ((TemperatureId) id).getTemperature();
	}

	/**
	 * @return the sections of the material at this temperature, MF1 first
	 */
	private List<StoredSection> getStoredSections() throws BaseException
	{
		PreparedStatementPart psDataset = getGENDFMaterial().getCategory().getDataset().buildDatasetCondition();
		PreparedStatementPart psMaterial = getGENDFMaterial().buildMaterialCondition();
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT mat, mf, mt, file_name, zip_entry, loc_offset, loc_length ");
		sbSql.append("FROM gendf_sections INNER JOIN gendf_materials ON gendf_materials.mat_key=gendf_sections.mat_key ");
		sbSql.append(" INNER JOIN gendf_locations ON gendf_locations.sec_key=gendf_sections.sec_key ");
		sbSql.append(" INNER JOIN gendf_files ON gendf_files.file_key=gendf_locations.file_key ");
		sbSql.append("WHERE ").append(psDataset.getSQL());
		sbSql.append(" AND ").append(psMaterial.getSQL());
		// Ordering by mf puts MF1 (the groups) ahead of the MF3 sections, which put needs because
		// it builds from the groups.
		sbSql.append(" AND temp=? ORDER BY mf, mt");

		List<StoredSection> result = new ArrayList<StoredSection>();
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
			// Bound last, after the dataset and material values, following the order of the
			// conditions in the SQL.
			pst.setDouble(iParam++, getTemperature());
			rs = pst.executeQuery();
			while (rs.next())
			{
				result.add(new StoredSection(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getString(4), rs.getString(5),
						rs.getLong(6), rs.getLong(7)));
			}
			return result;
		}
		catch (SQLException e)
		{
			throw new GENDFBaseException(e);
		}
		finally
		{
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	private void parse() throws BaseException
	{
		List<StoredSection> sections = getStoredSections();
		if (sections.isEmpty())
			throw new BaseException("No section in " + id);
		// One filter is reused for all the sections of the block.
		GENDF_TapeFilter filter = new GENDF_TapeFilter();
		for (StoredSection section : sections)
		{
			InputStream inputStream = null;
			try
			{
				// The packed path is built from GENDF_NSUB and the section's MAT, MF and MT; the
				// offset and length select its bytes in the stored file.
				inputStream = connection.openStream(section.fileName, section.zipEntry,
						new PackedENDFPath(GENDF_NSUB, section.mat, section.mf, section.mt), section.offset, section.length);
				GENDF_FilterContext ctx = new GENDF_FilterContext();
				ctx.in = new ENDFLike_InputStream(inputStream, new Position(inputStream));
				ctx.currentRefs = getRefs();
				ctx.logger = new FormatFilterLoggerDebug();
				// The filter writes back into this block through put, so the builder changes
				// during parseSection.
				ctx.output = this;
				filter.parseSection(ctx);
			}
			catch (IOException e)
			{
				throw new GENDFBaseException("Parse : IO", e);
			}
			catch (FormatException e)
			{
				throw new GENDFBaseException("Parse : GENDF", e);
			}
			catch (FormatFilterOutputException e)
			{
				throw new GENDFBaseException("Parse : FFO", e);
			}
			finally
			{
				// Closing is tried after every section, even after a failure; an error while
				// closing is only logged.
				try
				{
					if (inputStream != null)
						inputStream.close();
				}
				catch (IOException e)
				{
					logger.error("Cannot close input stream", e);
				}
			}
		}
		// If no groups section was met, nothing can be built from the raw sections.
		if (builder == null)
			throw new GENDFBaseException("No MF1/MT451 section (groups) in " + id);
		// The builder result is keyed by temperature; every data node under every key is added to
		// this block.
		for (Map.Entry<TemperatureId, Map<DataId, Data>> en : builder.getResult().entrySet())
		{
			for (Data data : en.getValue().values())
			{
				addData(data);
			}
		}
	}

	/**
	 * Receives the groups, then the raw sections, read by the filter.
	 */
	@Override
	public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location)
		throws FormatFilterOutputException
	{
		try
		{
			// Each groups record starts a new builder, and raw sections added before it stay with
			// the old one.
			if (data instanceof GENDF_GroupsData)
			{
				builder = new GENDF_Builder2((GENDF_GroupsData) data);
			}
			else if (data instanceof GENDF_RawSection)
			{
				if (builder == null)
					throw new FormatFilterOutputException("Section met before MF1 MT451 so no groups boundaries");
				// The MT comes from the format refs of the parsed section, not from the stored
				// row.
				int MT = ((GENDF_Refs) formatRefs).getMT();
				builder.addRawSection((GENDF_RawSection) data, MT, getTemperature());
			}
		}
		catch (BaseException e)
		{
			// A BaseException from the builder is wrapped to fit this interface; if the filter
			// passes it on, parse turns it into a GENDFBaseException.
			throw new FormatFilterOutputException(e);
		}
	}

	@Override
	public ArcDicProvider getDicProvider()
	{
		// Dictionaries come from the shared ArcDicResourceProvider instance rather than from the
		// base connection.
		return ArcDicResourceProvider.INSTANCE;
	}
}
