/*
 * Opens a union base over one local database by probing for each format's marker table and
 * creating a part only for the formats present. All parts share the single connection held here.
 * The EXFOR and CINDA parts also share one dictionary provider, created by whichever of them needs
 * it first. Shutdown closes only that shared connection.
 */
package org.brametro.janis.database.local;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseVisitor;
import org.brametro.janis.database.local.cinda.CINDABase;
import org.brametro.janis.database.local.coverx.COVERXBase;
import org.brametro.janis.database.local.endf.ENDFBase;
import org.brametro.janis.database.local.exfor.EXFORBase;
import org.brametro.janis.database.local.gendf.GENDFBase;
import org.brametro.janis.database.local.nubase.NUBASEBase;
import org.brametro.janis.database.union.UnionBase;
import org.brametro.jdbc.DatabasePolicy;

/**
 * A database holding data of several formats: it is read as the union of a base per format
 * found in it (ENDF, GENDF, EXFOR, CINDA, NUBASE, COVERX), all on one connection.
 */
public class LocalBase extends UnionBase {
	private static final Logger logger = Logger.getLogger(LocalBase.class);

	private final LocalConnection connection;

	public LocalBase(AbstractLocalBaseId id, LocalConnection connection) throws BaseException {
		// openParts runs before the field is set, because the super call must come first, so it
		// takes the connection as a parameter.
		super(id, openParts(id, connection));
		this.connection = connection;
	}

	public LocalConnection getConnection() {
		return connection;
	}

	/**
	 * @return a base for each format whose tables are in the database
	 */
	private static List<Base> openParts(AbstractLocalBaseId id, LocalConnection connection) throws BaseException {
		List<Base> result = new ArrayList<Base>();
		try {
			DatabasePolicy policy = connection.getPolicy();
			LocalDicProvider dicProvider = null;
			// Each probe uses the exact table-name string shown, and the order of these checks
			// fixes the order of the parts in the list.
			if (policy.tableExist(connection, "ENDF_MATERIALS")) {
				result.add(new ENDFBase(id, connection));
			}
			if (policy.tableExist(connection, "gendf_materials")) {
				result.add(new GENDFBase(id, connection));
			}
			if (policy.tableExist(connection, "EXFOR_PTRS")) {
				dicProvider = new LocalDicProvider(connection, LocalDicProvider.getUsedDictionaries());
				result.add(new EXFORBase(id, connection, dicProvider));
			}
			if (policy.tableExist(connection, "CINDA_LINES")) {
				// Reuses the provider made for EXFOR when both tables exist, so one provider
				// serves both parts.
				if (dicProvider == null) {
					dicProvider = new LocalDicProvider(connection, LocalDicProvider.getUsedDictionaries());
				}
				result.add(new CINDABase(id, connection, dicProvider));
			}
			if (policy.tableExist(connection, "NUBASE_MATERIALS")) {
				result.add(new NUBASEBase(id, connection));
			}
			if (policy.tableExist(connection, "coverx_materials")) {
				result.add(new COVERXBase(id, connection));
			}
		} catch (SQLException e) {
			throw new LocalBaseException(e);
		}
		logger.debug("Base [" + id + "] : " + result.size() + " part(s)");
		// The list is empty when no marker table exists, and the union is then built with no
		// parts.
		return result;
	}

	/**
	 * The parts share the connection, which is shut down once.
	 */
	@Override
	public void shutdown() throws BaseException {
		try {
			connection.shutdown();
		} catch (SQLException e) {
			throw new LocalBaseException("shutdown failed", e);
		}
	}

	@Override
	public void accept(BaseVisitor visitor) {
		visitor.visitLocalBase(this);
	}
}
