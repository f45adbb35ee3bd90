package org.brametro.janis.database.local;

import org.brametro.janis.connection.JanisConnectionIdVisitor;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.BaseIdVisitor;
import org.brametro.jdbc.DBConnectionProperties;

/**
 * Id of a {@link LocalBase}: a database (embedded or on a server) holding data of any format, with
 * the folder of the files they were imported from.
 */
public class LocalBaseId extends AbstractLocalBaseId {
	public static final long serialVersionUID = 5350643909130537284L;

	/** To recognize the external form */
	public static final String LOCAL_PREFIX = "LOCAL";

	public LocalBaseId(String label, DBConnectionProperties dbConnectionProperties, String rootPathString) {
		// The type is always the shared LocalBaseType.instance, so ids of local bases all report
		// the same type.
		super(LocalBaseType.instance, label, dbConnectionProperties, rootPathString);
	}

	@Override
	public void accept(BaseIdVisitor visitor) {
		visitor.visitLocalBaseId(this);
	}

	@Override
	public void accept(JanisConnectionIdVisitor visitor) {
		visitor.visitLocalBaseId(this);
	}

	@Override
	public String getExternalFormPrefix() {
		// The external form of this id starts with LOCAL_PREFIX, which is how it is recognized
		// when read back.
		return LOCAL_PREFIX;
	}

	@Override
	public Base openBase() throws BaseException {
		// Each call opens a new connection to the database of the base.
		return new LocalBase(this, LocalConnection.open(this));
	}

	/**
	 * The import logs go in the log folder of the database, or else in the root path of the base.
	 */
	@Override
	public BaseFormatFilterOutput openBaseFormatFilterOutput() throws BaseException {
		// This opens its own connection, apart from any connection of an opened base.
		LocalConnection connection = LocalConnection.open(this);
		return new LocalFilterOutput(connection, connection.getLogDirectory());
	}
}
