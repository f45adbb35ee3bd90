/*
 * Base for COVERX data blocks that fill themselves by parsing a byte range of a stored file.
 * parseLocation looks up a location key in coverx_locations and coverx_files and opens a stream
 * over that offset and length. It then builds a filter context whose output is this block and
 * hands it to a subclass-supplied ParseFilter. The parser calls put for each data item; put keeps
 * only items for this block's material and adds them to the block. The stream is closed after
 * parsing, whether or not parsing fails.
 */
package org.brametro.janis.database.local.coverx;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.local.LocalBaseException;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterLoggerDebug;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.coverx.COVERX_Exception;
import org.brametro.janis.format.coverx.COVERX_FilterContext;
import org.brametro.janis.format.coverx.COVERX_Refs;
import org.brametro.janis.format.coverx.filters.COVERX_InputStream;

/**
 * Abstract data block implementation for COVERX database
 */
public abstract class COVERXDatablockAbstract extends DataBlock implements FormatFilterOutput {
	private final static Logger logger = Logger.getLogger(COVERXDatablockAbstract.class);
	/** DB connection */
	protected LocalConnection connection;
	
	public COVERXDatablockAbstract(DataBlockId id, COVERXMaterial parent) throws COVERXBaseException {
		super(id, parent);
		// The connection comes from the parent material, so subclasses can run queries in their
		// own constructors once super returns.
		connection = parent.getConnection();
	}

	/**
	 * The constructor takes a COVERXMaterial as parent, so this cast matches what was passed
	 * there.
	 */
	COVERXMaterial getCOVERXMaterial() {
		return (COVERXMaterial)parent;
	}

	/**
	 * Callback that runs the actual format filter on a prepared context; parseLocation owns
	 * opening and closing the stream around it.
	 */
	protected interface ParseFilter {
		void parseImpl(COVERX_FilterContext ctx) throws IOException, COVERX_Exception, FormatFilterOutputException;
	}
	
	/**
	 * Parse one location
	 * @param locKey loc_key
	 * @param parseItf parse interface
	 * @throws COVERXBaseException
	 */
	protected void parseLocation(int locKey, ParseFilter parseItf) throws COVERXBaseException {
		COVERX_InputStream coverxIn = null;
		try {
			coverxIn = openLocation(locKey);
			COVERX_FilterContext ctx = new COVERX_FilterContext();
			ctx.in = coverxIn;
			ctx.currentRefs = getRefs();
			// A new COVERX_Refs is built on each call, so each parse starts from its own COVERX
			// reference state.
			ctx.currentCOVERXRefs = new COVERX_Refs();
			ctx.logger = new FormatFilterLoggerDebug();
			// Setting output to this routes every parsed item back through put below.
			ctx.output = this;
			parseItf.parseImpl(ctx);
		} catch (IOException e) {
			throw new COVERXBaseException("Parse : IO", e);
		} catch (LocalBaseException e) {
			throw new COVERXBaseException("Parse : Local", e);
		} catch (COVERX_Exception e) {
			throw new COVERXBaseException("Parse : COVERX", e);
		} catch (FormatFilterOutputException e) {
			throw new COVERXBaseException("Parse : FFO", e);
		} finally {
			// A failure to close is only logged, so it never replaces an exception already leaving
			// the try block.
			try {
				if (coverxIn != null) {
					coverxIn.close();
				}
			} catch (IOException e) {
				logger.error("Cannot close input stream", e);
			}
		}
	}
	
	//
	// FORMAT FILTER OUTPUT
	//
	@Override
	public ArcDicProvider getDicProvider() throws FormatFilterOutputException {
		return ArcDicResourceProvider.INSTANCE;
	}

	@Override
	public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location)
			throws FormatFilterOutputException {
		// Null items are ignored rather than treated as errors.
		if (data == null) {
			return;
		}
		// A location can hold data for several materials; only items whose refs carry this block's
		// material id are added, and the rest are skipped.
		if (!getMaterial().getMaterialId().equals(refs.getMaterialId())) {
			return;
		}
		
		try {
			addData(data);
		} catch (BaseException e) {
			throw new FormatFilterOutputException(e);
		}
	}	

	/**
	 * Open stream at location start, corresponding to loc_key
	 * @param loc_key Location primary key
	 * @return InputStream
	 * @throws LocalBaseException
	 */
	private COVERX_InputStream openLocation(int loc_key) throws LocalBaseException {
		// The join maps a location to its file, giving the file name, zip entry, and the byte
		// offset and length of the location inside that file.
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT file_name, zip_entry, loc_offset, loc_length ");
		sbSql.append("FROM coverx_locations l INNER JOIN coverx_files f ON f.file_key=l.file_key ");
		sbSql.append("WHERE loc_key=?");

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sbSql.toString());
			pst.setInt(1, loc_key);
			rs = pst.executeQuery();
			
			// A key with no row is an error rather than an empty stream.
			if (!rs.next()) {
				throw new COVERXBaseException("Can't get location for loc_key="+loc_key);
			}
			
			String file_name = rs.getString(1);
			String zip_entry = rs.getString(2);
			long offset = rs.getLong(3);
			long length = rs.getLong(4);
			// The stream stays open after the finally block releases the SQL resources; it is
			// returned to parseLocation, which closes it.
			InputStream inputStream = connection.openStream(file_name, zip_entry, null, offset, length);
			return new COVERX_InputStream(inputStream, new Position(inputStream));
		} catch (SQLException e) {
			throw new COVERXBaseException(e);
		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}
}
