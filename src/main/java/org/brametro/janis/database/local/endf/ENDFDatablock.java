/*
 * Rebuilds one data block by reading its stored ENDF sections and covariance records from a local
 * database and parsing them back into data items. The constructors pass lists of database rows to
 * parse, which handles them in list order. For each row, openInputStream looks up the file, zip
 * entry, offset and length in a location table and opens a stream. A format-specific filter
 * context is then built with this object as its output, so every item the filter parses comes back
 * through put into addData. Separately, buildDatablockCondition turns a category and data-block id
 * into an SQL WHERE fragment over MF and MT columns.
 */
package org.brametro.janis.database.local.endf;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.CovariancesFormat;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.database.local.LocalBaseException;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatException;
import org.brametro.janis.format.FormatFilterContext;
import org.brametro.janis.format.FormatFilterLoggerDebug;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.boxer.BOXER_FilterContext;
import org.brametro.janis.format.boxer.BOXER_Refs;
import org.brametro.janis.format.boxer.filters.BOXER_TapeFilter;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.ENDF_Refs;
import org.brametro.janis.format.endf.files.ENDF_MaterialFilter;
import org.brametro.janis.format.endf.filters.ENDF_InputStream;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endflike.ENDFLike_InputStream;
import org.brametro.janis.format.errorr.ERRORR_FilterContext;
import org.brametro.janis.format.errorr.ERRORR_Refs;
import org.brametro.janis.format.errorr.filters.ERRORR_MaterialFilter;
import org.brametro.janis.format.packed.PackedPath;
import org.brametro.janis.format.packed.endf.PackedENDFPath;

public class ENDFDatablock extends DataBlock implements FormatFilterOutput
{
	private static final Logger logger = Logger.getLogger(ENDFDatablock.class);

	/**
	 * One row of the section table: sec_key identifies the row in endf_locations, while nsub, mat,
	 * mf and mt locate the section inside the stored file and pick what parseMFMT reads.
	 */
	public static class DatabaseSection
	{
		private final int sec_key;
		private final int nsub;
		private final int mat;
		private final int mf;
		private final int mt;

		public DatabaseSection(int sec_key, int nsub, int mat, int mf, int mt)
		{
			this.sec_key = sec_key;
			this.nsub = nsub;
			this.mat = mat;
			this.mf = mf;
			this.mt = mt;
		}

		public int getSecKey()
		{
			return sec_key;
		}

		public int getNsub()
		{
			return nsub;
		}

		public int getMat()
		{
			return mat;
		}

		public int getMf()
		{
			return mf;
		}

		public int getMt()
		{
			return mt;
		}

		/**
		 * Equality and hashing use sec_key alone, so two objects with the same key but different
		 * nsub/mat/mf/mt count as equal in sets and maps.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (this == o)
				return true;
			if (!(o instanceof DatabaseSection))
				return false;
			DatabaseSection other = (DatabaseSection) o;
			return sec_key == other.sec_key;
		}

		@Override
		public int hashCode()
		{
			return sec_key;
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("sec_key=").append(sec_key);
			sb.append(" nsub/mat/mf/mt=").append(nsub).append('/').append(mat).append('/').append(mf).append('/').append(mt);
			return sb.toString();
		}
	}

	/**
	 * One row of the covariance table: cov_key identifies the row in endf_cov_locations, format
	 * picks the parser branch, and mat1/mf1/mt1 give the section the parsers are told to read.
	 */
	public static class DatabaseCovariance
	{
		private final int cov_key;
		private final int nsub;
		private final CovariancesFormat format;
		private final int content;
		private final int mat1;
		private final int mf1;
		private final int mt1;
		private final int mat2;
		private final int mf2;
		private final int mt2;

		public DatabaseCovariance(int cov_key, int nsub, CovariancesFormat format, int content, int mat1, int mf1, int mt1, int mat2, int mf2, int mt2)
		{
			this.cov_key = cov_key;
			this.nsub = nsub;
			this.format = format;
			this.content = content;
			this.mat1 = mat1;
			this.mf1 = mf1;
			this.mt1 = mt1;
			this.mat2 = mat2;
			this.mf2 = mf2;
			this.mt2 = mt2;
		}

		public int getCovKey()
		{
			return cov_key;
		}

		public int getNsub()
		{
			return nsub;
		}

		public CovariancesFormat getFormat()
		{
			return format;
		}

		public int getContent()
		{
			return content;
		}

		public int getMat1()
		{
			return mat1;
		}

		public int getMf1()
		{
			return mf1;
		}

		public int getMt1()
		{
			return mt1;
		}

		public int getMat2()
		{
			return mat2;
		}

		public int getMf2()
		{
			return mf2;
		}

		public int getMt2()
		{
			return mt2;
		}

		/**
		 * As with DatabaseSection, only cov_key decides equality and the hash code.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (this == o)
				return true;
			if (!(o instanceof DatabaseCovariance))
				return false;
			DatabaseCovariance other = (DatabaseCovariance) o;
			return cov_key == other.cov_key;
		}

		@Override
		public int hashCode()
		{
			return cov_key;
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("cov_key=").append(cov_key);
			sb.append(" format=").append(format);
			sb.append(" content=").append(content);
			sb.append(" mat1/2=").append(mat1).append('/').append(mat2);
			sb.append(" mf1/2=").append(mf1).append('/').append(mf2);
			sb.append(" mt1/2=").append(mt1).append('/').append(mt2);
			return sb.toString();
		}
	}

	/**
	 * Taken from the parent material in each constructor and used by every openInputStream call
	 * made while parsing.
	 */
	protected LocalConnection connection;

	//------------------------------------------------------------------------

	public ENDFDatablock(DataBlockId newId, ENDFMaterial parent, List<DatabaseSection> databaseSections,
	                     List<DatabaseCovariance> databaseCovariances) throws BaseException
	{
		// The connection field must be set before parse runs, because each section and covariance
		// lookup reads it.
		super(newId, parent);
		this.connection = parent.getConnection();
		parse(databaseSections, databaseCovariances);
	}

	public ENDFDatablock(DataBlockId newId, ENDFMaterialCovAlone parent, List<DatabaseCovariance> databaseCovariances)
		throws BaseException
	{
		super(newId, parent);
		this.connection = parent.getConnection();
		// A covariance-only parent has no plain sections, so an empty list makes parse go straight
		// to the covariance loop.
		parse(Collections.<DatabaseSection>emptyList(), databaseCovariances);
	}

	/**
	 * All sections are parsed before any covariance record, and the first failure stops the loop
	 * with the data added so far left in the block.
	 */
	protected void parse(List<DatabaseSection> databaseSections, List<DatabaseCovariance> databaseCovariances)
		throws BaseException
	{
		for (DatabaseSection section: databaseSections)
			parseSection(section);

		for (DatabaseCovariance section: databaseCovariances)
			parseCovariance(section);
	}

	/**
	 * The section's nsub, mat, mf and mt both build the packed path used to open the stream and
	 * tell parseMFMT which MF/MT to read.
	 */
	private void parseSection(DatabaseSection dbSection) throws LocalBaseException
	{
		InputStream inputStream = null;

		try
		{
			PackedENDFPath packedPath = new PackedENDFPath(dbSection.getNsub(), dbSection.getMat(), dbSection.getMf(), dbSection.getMt());

			inputStream = openInputStream(connection, "endf_locations", "sec_key", dbSection.getSecKey(), packedPath);

			ENDF_FilterContext ctx = new ENDF_FilterContext();
			// The Position is built on the same raw stream, so positions reported while parsing
			// refer to the opened section.
			ctx.in = new ENDF_InputStream(inputStream, new Position(inputStream));
			ctx.currentRefs = getRefs();
			ctx.currentENDFRefs = new ENDF_Refs();
			ctx.logger = new FormatFilterLoggerDebug();
			// Setting the output to this routes each parsed item into put and from there into
			// addData.
			ctx.output = this;

			ENDF_MaterialFilter filter = new ENDF_MaterialFilter();
			filter.parseMFMT(dbSection.getMf(), dbSection.getMt(), ctx);
		}
		catch (IOException e)
		{
			// IO, ENDF and output failures are each wrapped with a distinct message prefix so the
			// stage that failed shows in the error text.
			throw new ENDFBaseException("Parse : IO", e);
		}
		catch (ENDF_Exception e)
		{
			throw new ENDFBaseException("Parse : ENDF", e);
		}
		catch (FormatFilterOutputException e)
		{
			throw new ENDFBaseException("Parse : FFO", e);
		}
		finally
		{
			// Close errors are only logged, so an exception already thrown from the try block is
			// the one the caller sees.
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

	private void parseCovariance(DatabaseCovariance dbCovariance) throws LocalBaseException
	{
		InputStream inputStream = null;

		try
		{
			if (dbCovariance.getFormat().equals(CovariancesFormat.ENDF))
				return;

			if (getDatablockId() instanceof ReactionId)
			{
				if (dbCovariance.getFormat().equals(CovariancesFormat.ENDF) && (dbCovariance.getMf1() == 33))
				{
					ReactionId reactionId = (ReactionId) getDatablockId();
					if (dbCovariance.getMt1() == reactionId.getMT()) // MF33 covariance of this same reaction
						return;
				}
			}

			// For COVFILS and BOXER no packed path is built, and null is passed to openInputStream
			// as is.
			PackedPath packedPath = null;
			switch (dbCovariance.getFormat())
			{
				case ENDF:
					packedPath = new PackedENDFPath(dbCovariance.getNsub(), dbCovariance.getMat1(), dbCovariance.getMf1(), dbCovariance.getMt1());
					break;
				case COVFILS:
				case BOXER:
					break;
				default:
					throw new ENDFBaseException("Unsupported covariances format : " + dbCovariance.getFormat());
			}

			inputStream = openInputStream(connection, "endf_cov_locations", "cov_key", dbCovariance.getCovKey(), packedPath);

			// The context is built per format with its own input-stream type and refs holder; the
			// fields shared by all formats are filled in once after the switch.
			FormatFilterContext ctx;
			switch (dbCovariance.getFormat())
			{
				case ENDF:
					ENDF_FilterContext ctxEndf = new ENDF_FilterContext();
					ctxEndf.in = new ENDF_InputStream(inputStream, new Position(inputStream));
					ctxEndf.currentENDFRefs = new ENDF_Refs();
					ctx = ctxEndf;
					break;

				case COVFILS:
					ERRORR_FilterContext ctxErrorr = new ERRORR_FilterContext();
					// COVFILS records are read through an ENDF-like stream and later parsed by the
					// ERRORR filter using mf1 and mt1.
					ctxErrorr.in = new ENDFLike_InputStream(inputStream, new Position(inputStream));
					ctxErrorr.currentERRORRRefs = new ERRORR_Refs();
					ctx = ctxErrorr;
					break;

				case BOXER:
					BOXER_FilterContext ctxBoxer = new BOXER_FilterContext();
					// BOXER uses the plain format stream, and its filter parses the whole tape
					// rather than one MF/MT.
					ctxBoxer.in = new FormatInputStream(inputStream, new Position(inputStream));
					ctxBoxer.currentBOXERRefs = new BOXER_Refs();
					ctx = ctxBoxer;
					break;

				default:
					throw new ENDFBaseException("Unsupported covariances format : " + dbCovariance.getFormat());
			}

			// Shared setup: the refs come from this block and the output is this object, so the
			// format filters feed put in the same way as parseSection.
			ctx.currentRefs = getRefs();
			ctx.logger = new FormatFilterLoggerDebug();
			ctx.output = this;

			switch (dbCovariance.getFormat())
			{
				case ENDF:
					ENDF_MaterialFilter endfFilter = new ENDF_MaterialFilter();
					endfFilter.parseMFMT(dbCovariance.getMf1(), dbCovariance.getMt1(), (ENDF_FilterContext) ctx);
					break;

				case COVFILS:
					ERRORR_MaterialFilter errorrFilter = new ERRORR_MaterialFilter();
					errorrFilter.parseMFMT(dbCovariance.getMf1(), dbCovariance.getMt1(), (ERRORR_FilterContext) ctx);
					break;

				case BOXER:
					BOXER_TapeFilter boxerFilter = new BOXER_TapeFilter();
					boxerFilter.parseTape((BOXER_FilterContext) ctx);
					break;

				default:
					throw new ENDFBaseException("Unsupported covariances format : " + dbCovariance.getFormat());
			}
		}
		catch (IOException e)
		{
			throw new ENDFBaseException("Parse : IO", e);
		}
		catch (FormatException e)
		{
			// Format errors from any of the three filters are caught through the common
			// FormatException type.
			throw new ENDFBaseException("Parse : ENDF", e);
		}
		catch (FormatFilterOutputException e)
		{
			throw new ENDFBaseException("Parse : FFO", e);
		}
		finally
		{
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

	/**
	 * Table and column names are joined straight into the SQL text and only the key value is
	 * bound, so callers must pass fixed names such as endf_locations/sec_key or
	 * endf_cov_locations/cov_key.
	 */
	protected static InputStream openInputStream(LocalConnection connection, String tableName, String keyColumn, int keyValue,
	                                      PackedPath packedPath) throws LocalBaseException
	{
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT file_name, zip_entry, loc_offset, loc_length ");
		sbSql.append("FROM ").append(tableName).append(" loc INNER JOIN endf_files f ON f.file_key=loc.file_key ");
		sbSql.append("WHERE ").append(keyColumn).append("=?");

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sbSql.toString());
			pst.setInt(1, keyValue);
			rs = pst.executeQuery();

			// Only the first matching row is used; no row at all is an error naming the key column
			// and value.
			if (!rs.next())
				throw new ENDFBaseException("Can't get location for " + keyColumn + "=" + keyValue);

			String file_name = rs.getString(1);
			String zip_entry = rs.getString(2);
			long offset = rs.getLong(3);
			long length = rs.getLong(4);

			// Offset and length from the row, together with the optional packed path, tell
			// openStream which slice of the file or zip entry to expose.
			return connection.openStream(file_name, zip_entry, packedPath, offset, length);
		}
		catch (SQLException e)
		{
			throw new ENDFBaseException(e);
		}
		finally
		{
			// Runs on both success and failure, after openStream has already produced the stream
			// that this method returns.
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Called by the filters for each parsed item; a null item is dropped without error.
	 */
	@Override
	public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location) throws FormatFilterOutputException
	{
		if (data == null)
		{
			return;
		}

		try
		{
			addData(data);
		}
		catch (BaseException e)
		{
			// Only the exception's text is carried over into the output exception.
			throw new FormatFilterOutputException(e.toString());
		}
	}

	@Override
	public ArcDicProvider getDicProvider()
	{
		return ArcDicResourceProvider.INSTANCE;
	}

	//------------------------------------------------------------------------

	static PreparedStatementPart buildDatablockCondition(String mfColumn, String mtColumn,
	                                                     CategoryId categoryId, DataBlockId datablockId, boolean h2_v1_3_xxx_workaround)
		throws BaseException
	{
		// Each entry pairs one MF with either a single MT or an MT range.
		ENDF_DatabaseIdConverter.MfMt[] mfmts;
		try
		{
			mfmts = ENDF_DatabaseIdConverter.CategoryIdDatablockId2MfMt(categoryId, datablockId);
		}
		catch (ENDF_Exception e)
		{
			throw new ENDFBaseException(e.toString());
		}

		// Both values start from the first entry and are set to -1 as soon as any entry differs,
		// or for MT as soon as any entry is a range. For example, [(3,1),(3,2)] keeps commonMf=3
		// and sets commonMt=-1.
		int commonMf = mfmts[0].getMf();
		int commonMt = mfmts[0].isSingleMtValue() ? mfmts[0].getSingleMtValue() : -1;

		for (int i = 0; i < mfmts.length; i++)
		{
			int mf = mfmts[i].getMf();
			if (mf != commonMf)
				commonMf = -1;

			if (mfmts[i].isSingleMtValue())
			{
				int mt = mfmts[i].getSingleMtValue();
				if (mt != commonMt)
					commonMt = -1;
			}
			else
				commonMt = -1;
		}

		StringBuilder sbSql = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		sbSql.append('(');

		// The -1 marker works because only a non-negative value counts as shared here.
		if (commonMf >= 0) // All MF are the same :
		{
			// MF is specified
			if (h2_v1_3_xxx_workaround)
			{
				sbSql.append('-').append(mfColumn).append("=?");
				values.add(-commonMf);
			}
			else
			{
				sbSql.append(mfColumn).append("=?");
				values.add(commonMf);
			}

			if (commonMt >= 0)
			{
				// MT is specified
				if (h2_v1_3_xxx_workaround)
				{
					sbSql.append(" AND -").append(mtColumn).append("=?");
					values.add(-commonMt);
				}
				else
				{
					sbSql.append(" AND ").append(mtColumn).append("=?");
					values.add(commonMt);
				}
			}
			else
			{
				// MT is not specified
				sbSql.append(" AND (");

				int i;
				for (i = 0; i < mfmts.length; i++)
				{
					if (i > 0)
						sbSql.append(" OR ");

					if (mfmts[i].isSingleMtValue())
					{
						// Individual MT value
						if (h2_v1_3_xxx_workaround)
						{
							sbSql.append('-').append(mtColumn).append("=?");
							values.add(-mfmts[i].getSingleMtValue());
						}
						else
						{
							sbSql.append(mtColumn).append("=?");
							values.add(mfmts[i].getSingleMtValue());
						}
					}
					else
					{
						// MT range
						sbSql.append('(').append(mtColumn).append(" >= ?")
							.append(" AND ").append(mtColumn).append(" <= ?)");
						values.add(mfmts[i].getMtFrom());
						values.add(mfmts[i].getMtTo());
					}
				}

				sbSql.append(')');
			}
		}
		else if (commonMt >= 0) // All MT are the same
		{
			// MT is specified
			if (h2_v1_3_xxx_workaround)
			{
				sbSql.append('-').append(mtColumn).append("=?");
				values.add(-commonMt);
			}
			else
			{
				sbSql.append(mtColumn).append("=?");
				values.add(commonMt);
			}

			sbSql.append(" AND (");

			for (int i = 0; i < mfmts.length; i++)
			{
				if (i > 0)
					sbSql.append(" OR ");

				if (h2_v1_3_xxx_workaround)
				{
					sbSql.append('-').append(mfColumn).append("=?");
					values.add(-mfmts[i].getMf());
				}
				else
				{
					sbSql.append(mfColumn).append("=?");
					values.add(mfmts[i].getMf());
				}
			}

			sbSql.append(')');
		}
		else // Different MF and MT values
		{
			for (int i = 0; i < mfmts.length; i++)
			{
				if (i > 0)
					sbSql.append(" OR ");

				if (h2_v1_3_xxx_workaround)
				{
					sbSql.append("(-").append(mfColumn).append("=? AND ");
					values.add(-mfmts[i].getMf());
				}
				else
				{
					sbSql.append('(').append(mfColumn).append("=? AND ");
					values.add(mfmts[i].getMf());
				}

				if (mfmts[i].isSingleMtValue())
				{
					// Individual MT value
					if (h2_v1_3_xxx_workaround)
					{
						sbSql.append('-').append(mtColumn).append("=?");
						values.add(-mfmts[i].getSingleMtValue());
					}
					else
					{
						sbSql.append(mtColumn).append("=?");
						values.add(mfmts[i].getSingleMtValue());
					}
				}
				else
				{
					// MT range
					sbSql.append(mtColumn).append(" >= ? AND ").append(mtColumn).append(" <= ?");
					values.add(mfmts[i].getMtFrom());
					values.add(mfmts[i].getMtTo());
				}

				sbSql.append(')');
			}
		}

		// The outer parentheses keep the fragment a single condition when the caller joins it with
		// other clauses; values stay in placeholder order.
		sbSql.append(')');
		return new PreparedStatementPart(sbSql.toString(), values.toArray());
	}
}
