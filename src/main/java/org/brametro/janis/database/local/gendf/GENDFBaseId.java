package org.brametro.janis.database.local.gendf;

import org.brametro.janis.connection.JanisConnectionIdVisitor;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.BaseIdVisitor;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.jdbc.DBConnectionProperties;

/**
 * Id of a local base holding GENDF data only (GENDF tables of a local database).
 */
public class GENDFBaseId extends AbstractLocalBaseId
{
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * External form prefix of every GENDF base id.
	 */
	public static final String GENDF_PREFIX = "GENDF";

	public GENDFBaseId(String label, DBConnectionProperties dbConnectionProperties, String rootPathString)
	{
		super(GENDFBaseType.instance, label, dbConnectionProperties, rootPathString);
	}

	@Override
	public void accept(BaseIdVisitor visitor)
	{
		visitor.visitGENDFBaseId(this);
	}

	@Override
	public void accept(JanisConnectionIdVisitor visitor)
	{
		visitor.visitGENDFBaseId(this);
	}

	@Override
	public String getExternalFormPrefix()
	{
		return GENDF_PREFIX;
	}

	@Override
	public Base openBase() throws BaseException
	{
		// Each call opens a new connection, which the returned base closes on shutdown.
		return new GENDFBase(this, LocalConnection.open(this));
	}

	/**
	 * The import logs go to the log directory of the database, or else to the root path.
	 */
	@Override
	public BaseFormatFilterOutput openBaseFormatFilterOutput() throws BaseException
	{
		// This is a connection of its own, apart from any opened by openBase. The filter output
		// writes with it.
		LocalConnection connection = LocalConnection.open(this);
		return new GENDFFilterOutput(connection, connection.getLogDirectory());
	}
}
