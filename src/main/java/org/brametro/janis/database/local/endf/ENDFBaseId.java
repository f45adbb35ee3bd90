package org.brametro.janis.database.local.endf;

import org.brametro.janis.connection.JanisConnectionIdVisitor;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.BaseIdVisitor;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.jdbc.DBConnectionProperties;

/**
 * Id of a local base holding ENDF data only (ENDF tables of a local database).
 */
public class ENDFBaseId extends AbstractLocalBaseId {
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * The prefix returned by getExternalFormPrefix for ENDF base ids.
	 */
	public static final String ENDF_PREFIX = "ENDF";

	public ENDFBaseId(String label, DBConnectionProperties dbConnectionProperties, String rootPathString) {
		super(ENDFBaseType.instance, label, dbConnectionProperties, rootPathString);
	}

	@Override
	public void accept(BaseIdVisitor visitor) {
		visitor.visitENDFBaseId(this);
	}

	@Override
	public void accept(JanisConnectionIdVisitor visitor) {
		visitor.visitENDFBaseId(this);
	}

	@Override
	public String getExternalFormPrefix() {
		return ENDF_PREFIX;
	}

	@Override
	public Base openBase() throws BaseException {
		// Each call opens a new LocalConnection, which the returned base closes in shutdown.
		return new ENDFBase(this, LocalConnection.open(this));
	}

	/**
	 * The import logs go to the log directory of the database, or else to the root path.
	 */
	@Override
	public BaseFormatFilterOutput openBaseFormatFilterOutput() throws BaseException {
		// This connection is separate from any connection opened by openBase.
		LocalConnection connection = LocalConnection.open(this);
		return new ENDFFilterOutput(connection, connection.getLogDirectory());
	}
}
