/*
 * Builds a data block from byte ranges of nuclear data files that a local SQL database locates.
 * Each constructor hands the section and covariance descriptors to parse, which handles sections
 * first and covariances second. For each descriptor, openInputStream looks up the file name, zip
 * entry, offset and length by key, and a format-specific filter reads that stream. The filter
 * sends what it decodes back through put, which adds each non-null Data to this block. The static
 * buildDatablockCondition turns a category and datablock id into a bracketed SQL condition on MF
 * and MT columns, with its bind values.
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
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.boxer.BOXER_FilterContext;
import org.brametro.janis.format.boxer.BOXER_Refs;
import org.brametro.janis.format.boxer.filters.BOXER_InputStream;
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

public class ENDFDatablock extends DataBlock implements FormatFilterOutput {
	
	/**
	 * Taken from the parent in each constructor before parse runs, because openInputStream needs
	 * it to query locations and open streams.
	 */
	protected LocalConnection connection;
	
	
	/**
	 * Describes one stored section by its key and its nsub/mat/mf/mt values. equals and hashCode
	 * look only at sec_key, so two instances with the same key but different mat, mf or mt count
	 * as equal and merge into one in hash-based collections.
	 */
	public static class DatabaseSection {
		
		private final int sec_key;
		private final int nsub;
		private final int mat;
		private final int mf;
		private final int mt;
		
		public DatabaseSection(int sec_key, int nsub, int mat, int mf, int mt) {
			this.sec_key = sec_key;
			this.nsub = nsub;
			this.mat = mat;
			this.mf = mf;
			this.mt = mt;
		}
		
		public int getSecKey() {
			return sec_key;
		}
		
		public int getNsub() {
			return nsub;
		}
		
		public int getMat() {
			return mat;
		}
		
		public int getMf() {
			return mf;
		}
		
		public int getMt() {
			return mt;
		}
		
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof DatabaseSection)) return false;
			DatabaseSection other = (DatabaseSection) o;
			return sec_key == other.sec_key;
		}
		
		@Override
		public int hashCode() {
			return sec_key;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("sec_key=").append(sec_key);
			sb.append(" nsub/mat/mf/mt=").append(nsub).append('/').append(mat).append('/').append(mf).append('/').append(mt);
			return sb.toString();
		}
		
	}
	
	/**
	 * Describes one stored covariance record by its key, format, content and two mat/mf/mt
	 * triples. Only the first triple is read when parsing. Equality and hash use only cov_key, so
	 * duplicate keys merge in hash-based collections.
	 */
	public static class DatabaseCovariance {
		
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
		
		public DatabaseCovariance(int cov_key, int nsub, CovariancesFormat format, int content, int mat1, int mf1, int mt1, int mat2, int mf2, int mt2) {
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
		
		public int getCovKey() {
			return cov_key;
		}
		
		public int getNsub() {
			return nsub;
		}
		
		public CovariancesFormat getFormat() {
			return format;
		}
		
		public int getContent() {
			return content;
		}
		
		public int getMat1() {
			return mat1;
		}
		
		public int getMf1() {
			return mf1;
		}
		
		public int getMt1() {
			return mt1;
		}
		
		public int getMat2() {
			return mat2;
		}
		
		public int getMf2() {
			return mf2;
		}
		
		public int getMt2() {
			return mt2;
		}
		
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof DatabaseCovariance)) return false;
			DatabaseCovariance other = (DatabaseCovariance) o;
			return cov_key == other.cov_key;
		}
		
		@Override
		public int hashCode() {
			return cov_key;
		}
		
		@Override
		public String toString() {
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
	 * Parsing runs inside the constructor, so any failure propagates as a BaseException and no
	 * block is created. connection must be assigned before parse, because parseSection reads it.
	 */
	public ENDFDatablock(DataBlockId newId, ENDFMaterial parent, List<DatabaseSection> databaseSections, List<DatabaseCovariance> databaseCovariances) throws BaseException {
		super(newId, parent);
		connection = parent.getConnection();
		parse(databaseSections, databaseCovariances);
	}
	
	/**
	 * A covariance-only parent has no sections, so an empty list is passed and only covariances
	 * are parsed.
	 */
	public ENDFDatablock(DataBlockId newId, ENDFMaterialCovAlone parent, List<DatabaseCovariance> databaseCovariances) throws BaseException {
		super(newId, parent);
		connection = parent.getConnection();
		parse(Collections.emptyList(), databaseCovariances);
	}
	
	/**
	 * Sections are added before covariances, so addData receives data in that order.
	 */
	protected void parse(List<DatabaseSection> databaseSections, List<DatabaseCovariance> databaseCovariances) throws BaseException {
		for (DatabaseSection section : databaseSections) {
			parseSection(section);
		}
		for (DatabaseCovariance section : databaseCovariances) {
			parseCovariance(section);
		}
	}
	
	/**
	 * Looks up the section's byte range in endf_locations by sec_key and opens it with a packed
	 * path built from nsub, mat, mf and mt. try-with-resources closes the stream once the filter
	 * returns or throws.
	 */
	private void parseSection(DatabaseSection dbSection) throws LocalBaseException {
		PackedENDFPath packedPath = new PackedENDFPath(dbSection.getNsub(), dbSection.getMat(), dbSection.getMf(), dbSection.getMt());
		try (InputStream inputStream = openInputStream(connection, "endf_locations", "sec_key", dbSection.getSecKey(), packedPath)) {
			ENDF_FilterContext ctx = new ENDF_FilterContext();
			ctx.in = new ENDF_InputStream(inputStream, new Position(inputStream));
			// The filter context shares this block's refs and names this object as output, so each
			// decoded item reaches put.
			ctx.currentRefs = getRefs();
			ctx.currentENDFRefs = new ENDF_Refs();
			// TODO modify logging level
			ctx.logger = new FormatFilterLoggerDebug(); 
			ctx.output = this;
			ENDF_MaterialFilter filter = new ENDF_MaterialFilter();
			// parseMFMT reads only the given MF/MT section from the stream.
			filter.parseMFMT(dbSection.getMf(), dbSection.getMt(), ctx);
		} catch (IOException e) {
			// Each failure kind is wrapped in an ENDFBaseException whose message prefix tells
			// whether IO, parsing or output failed.
			throw new ENDFBaseException("Parse : IO", e);
		} catch (ENDF_Exception e) {
			throw new ENDFBaseException("Parse : ENDF", e);
		} catch (FormatFilterOutputException e) {
			throw new ENDFBaseException("Parse : FFO", e);
		}
	}
	
	/**
	 * Covariances stored in ENDF format return at once. COVFILS and BOXER records are read from
	 * endf_cov_locations by cov_key.
	 */
	private void parseCovariance(DatabaseCovariance dbCovariance) throws LocalBaseException {
		if (dbCovariance.getFormat().equals(CovariancesFormat.ENDF))
			// ENDF formatted covariances are skipped
			return;
		if (getDatablockId() instanceof ReactionId && dbCovariance.getFormat().equals(CovariancesFormat.ENDF) && dbCovariance.getMf1() == 33) {
			ReactionId reactionId = (ReactionId) getDatablockId();
			if (dbCovariance.getMt1() == reactionId.getMT() )
				// skip MF33 covariances of the reaction itself
				return;
		}
		// A null packed path goes to connection.openStream for COVFILS and BOXER. An unknown
		// format throws before any database access.
		PackedPath packedPath;
		switch (dbCovariance.getFormat()) {
			case COVFILS:
				// packed path is not used in this case
				packedPath = null;
				break;
			case BOXER:
				// packed path is not used in this case
				packedPath = null;
				break;
			case ENDF:
				packedPath = new PackedENDFPath(dbCovariance.getNsub(), dbCovariance.getMat1(), dbCovariance.getMf1(), dbCovariance.getMt1());
				break;
			default:
				throw new ENDFBaseException("Unsupported covariances format : " + dbCovariance.getFormat());
		}
		// The stream opened here is closed by try-with-resources after the filter finishes.
		try (InputStream inputStream = openInputStream(connection, "endf_cov_locations", "cov_key", dbCovariance.getCovKey(), packedPath)) {
			FormatFilterContext ctx;
			// This switch and the ones before and after it branch on the same format and must stay
			// in step. A format added to one but not the others reaches a default and throws.
			switch (dbCovariance.getFormat()) {
				case COVFILS:
					ERRORR_FilterContext ctxErrorr = new ERRORR_FilterContext();
					ctxErrorr.in = new ENDFLike_InputStream(inputStream, new Position(inputStream));
					ctxErrorr.currentERRORRRefs = new ERRORR_Refs();
					ctx = ctxErrorr;
					break;
				case BOXER:
					BOXER_FilterContext ctxBoxer = new BOXER_FilterContext();
					ctxBoxer.in = new BOXER_InputStream(inputStream, new Position(inputStream));
					ctxBoxer.currentBOXERRefs = new BOXER_Refs();
					ctx = ctxBoxer;
					break;
				case ENDF:
					ENDF_FilterContext ctxEndf = new ENDF_FilterContext();
					ctxEndf.in = new ENDF_InputStream(inputStream, new Position(inputStream));
					ctxEndf.currentENDFRefs = new ENDF_Refs();
					ctx = ctxEndf;
					break;
				default:
					throw new ENDFBaseException("Unsupported covariances format : " + dbCovariance.getFormat());
			}
			// Fields common to all formats are set only after the format-specific context and its
			// input stream exist.
			ctx.currentRefs = getRefs();
			// TODO set log level
			ctx.logger = new FormatFilterLoggerDebug(); 
			ctx.output = this;
			switch (dbCovariance.getFormat()) {
				case COVFILS:
					ERRORR_MaterialFilter errorrFilter = new ERRORR_MaterialFilter();
					// COVFILS records are parsed with the ERRORR filter for mf1/mt1 only. The cast
					// is valid because the earlier switch built an ERRORR_FilterContext for this
					// format.
					errorrFilter.parseMFMT(dbCovariance.getMf1(), dbCovariance.getMt1(), (ERRORR_FilterContext) ctx);
					break;
				case BOXER:
					BOXER_TapeFilter boxerFilter = new BOXER_TapeFilter();
					// BOXER records are read as a whole tape, with no MF/MT selection.
					boxerFilter.parseTape((BOXER_FilterContext) ctx);
					break;
				case ENDF:
					ENDF_MaterialFilter endfFilter = new ENDF_MaterialFilter();
					endfFilter.parseMFMT(dbCovariance.getMf1(), dbCovariance.getMt1(), (ENDF_FilterContext) ctx);
					break;
				default:
					throw new ENDFBaseException("Unsupported covariances format : " + dbCovariance.getFormat());
			}
		} catch (IOException e) {
			throw new ENDFBaseException("Parse : IO", e);
		} catch (FormatException e) {
			throw new ENDFBaseException("Parse : ENDF", e);
		} catch (FormatFilterOutputException e) {
			throw new ENDFBaseException("Parse : FFO", e);
		}
	}
	
	/**
	 * The table and key column names are joined into the SQL text and the key value is bound as a
	 * parameter. Callers here pass fixed names, "endf_locations"/"sec_key" or
	 * "endf_cov_locations"/"cov_key". The location row joins endf_files on file_key to get the
	 * file name.
	 */
	protected static InputStream openInputStream(LocalConnection connection, String tableName, String keyColumn, int keyValue,
			PackedPath packedPath) throws LocalBaseException {
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT file_name, zip_entry, loc_offset, loc_length ");
		sbSql.append("FROM ").append(tableName).append(" loc INNER JOIN endf_files f ON f.file_key=loc.file_key ");
		sbSql.append("WHERE ").append(keyColumn).append("=?");
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sbSql.toString());
			pst.setInt(1, keyValue);
			rs = pst.executeQuery();
			// Throws when no location row exists. If several rows match, only the first is used.
			if (!rs.next()) {
				throw new ENDFBaseException("Can't get location for " + keyColumn + "=" + keyValue);
			}
			String file_name = rs.getString(1);
			String zip_entry = rs.getString(2);
			long offset = rs.getLong(3);
			long length = rs.getLong(4);
			// openStream runs before the finally block releases the connection, statement and
			// result set. The stream must therefore be opened inside the try, while the query
			// results are still available.
			return connection.openStream(file_name, zip_entry, packedPath, offset, length);
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}
	
	/**
	 * Callback from the format filters. Null data is ignored. A BaseException from addData becomes
	 * a FormatFilterOutputException, keeping its message and cause, so the filter sees an output
	 * failure.
	 */
	@Override
	public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location) throws FormatFilterOutputException {
		if (data == null)
			return;
		try {
			addData(data);
		} catch (BaseException e) {
			throw new FormatFilterOutputException(e.toString(), e);
		}
	}
	
	@Override
	public ArcDicProvider getDicProvider() {
		return ArcDicResourceProvider.INSTANCE;
	}
	
	/**
	 * Returns a bracketed fragment plus bind values in the same order as its placeholders. mfmts
	 * must contain at least one element, or reading element 0 fails. -1 marks "not shared" for MF
	 * or MT, which assumes real MF and MT values are non-negative.
	 */
	static PreparedStatementPart buildDatablockCondition(String mfColumn, String mtColumn, CategoryId categoryId, DataBlockId datablockId,
			boolean h2_v1_3_xxx_workaround) throws BaseException {
		ENDF_DatabaseIdConverter.MfMt[] mfmts;
		try {
			mfmts = ENDF_DatabaseIdConverter.CategoryIdDatablockId2MfMt(categoryId, datablockId);
		} catch (ENDF_Exception e) {
			throw new ENDFBaseException(e.toString(), e);
		}
		int commonMf = mfmts[0].getMf();
		int commonMt = mfmts[0].isSingleMtValue() ? mfmts[0].getSingleMtValue() : -1;
		// The loop starts at index 0, so the first element is compared with itself, which changes
		// nothing. Any range entry clears commonMt. Example: (3,1),(3,2) gives commonMf 3 and
		// commonMt -1.
		for (int i = 0; i < mfmts.length; i++) {
			int mf = mfmts[i].getMf();
			if (mf != commonMf)
				commonMf = -1;
			if (mfmts[i].isSingleMtValue()) {
				int mt = mfmts[i].getSingleMtValue();
				if (mt != commonMt)
					commonMt = -1;
			}
			else
				commonMt = -1;
		}
		// With the H2 1.3.x workaround, equality tests compare negated column values
		StringBuilder sbSql = new StringBuilder();
		List<Object> values = new ArrayList<>();
		sbSql.append('(');
		if (commonMf >= 0) {
			// All datablocks relate to the same MF
			if (h2_v1_3_xxx_workaround) {
				// Under the workaround, "-mf=?" is bound to the negated value. This matches the
				// same rows as "mf=?" with the plain value.
				sbSql.append('-').append(mfColumn).append("=?");
				values.add(-commonMf);
			} else {
				sbSql.append(mfColumn).append("=?");
				values.add(commonMf);
			}
			if (commonMt >= 0) {
				// All datablocks relate to the same MF and the same MT
				if (h2_v1_3_xxx_workaround) {
					sbSql.append(" AND -").append(mtColumn).append("=?");
					values.add(-commonMt);
				} else {
					sbSql.append(" AND ").append(mtColumn).append("=?");
					values.add(commonMt);
				}
			} else {
				// One MF, many MT
				sbSql.append(" AND (");
				for (int i = 0; i < mfmts.length; i++) {
					if (i > 0)
						sbSql.append(" OR ");
					if (mfmts[i].isSingleMtValue()) {
						if (h2_v1_3_xxx_workaround) {
							sbSql.append('-').append(mtColumn).append("=?");
							values.add(-mfmts[i].getSingleMtValue());
						} else {
							sbSql.append(mtColumn).append("=?");
							values.add(mfmts[i].getSingleMtValue());
						}
					}
					else {
						sbSql.append('(').append(mtColumn).append(" >= ?").append(" AND ").append(mtColumn).append(" <= ?)");
						values.add(mfmts[i].getMtFrom());
						values.add(mfmts[i].getMtTo());
					}
				}
				sbSql.append(')');
			}
		}
		else if (commonMt >= 0) {
			// All datablocks relate to the same MT
			if (h2_v1_3_xxx_workaround) {
				sbSql.append('-').append(mtColumn).append("=?");
				values.add(-commonMt);
			} else {
				sbSql.append(mtColumn).append("=?");
				values.add(commonMt);
			}
			sbSql.append(" AND (");
			for (int i = 0; i < mfmts.length; i++) {
				if (i > 0)
					sbSql.append(" OR ");
				if (h2_v1_3_xxx_workaround) {
					sbSql.append('-').append(mfColumn).append("=?");
					values.add(-mfmts[i].getMf());
				} else {
					sbSql.append(mfColumn).append("=?");
					values.add(mfmts[i].getMf());
				}
			}
			sbSql.append(')');
		}
		else {
			// one MF and one MT conditions per group
			for (int i = 0; i < mfmts.length; i++) {
				if (i > 0)
					sbSql.append(" OR ");
				if (h2_v1_3_xxx_workaround) {
					sbSql.append("(-").append(mfColumn).append("=? AND ");
					values.add(-mfmts[i].getMf());
				} else {
					sbSql.append('(').append(mfColumn).append("=? AND ");
					values.add(mfmts[i].getMf());
				}
				if (mfmts[i].isSingleMtValue()) {
					if (h2_v1_3_xxx_workaround) {
						sbSql.append('-').append(mtColumn).append("=?");
						values.add(-mfmts[i].getSingleMtValue());
					} else {
						sbSql.append(mtColumn).append("=?");
						values.add(mfmts[i].getSingleMtValue());
					}
				}
				else {
					sbSql.append(mtColumn).append(" >= ? AND ").append(mtColumn).append(" <= ?");
					values.add(mfmts[i].getMtFrom());
					values.add(mfmts[i].getMtTo());
				}
				sbSql.append(')');
			}
		}
		// The outer parentheses keep the OR terms grouped when a caller joins this fragment to
		// other conditions with AND.
		sbSql.append(')');
		// The values array must stay in the same order as the "?" marks in the text, since callers
		// bind them by position.
		return new PreparedStatementPart(sbSql.toString(), values.toArray());
	}
	
}
