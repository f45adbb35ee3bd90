package org.brametro.janis.database.local.cinda;

import org.brametro.janis.connection.JanisConnectionIdVisitor;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.BaseIdVisitor;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.jdbc.DBConnectionProperties;

/**
 * Id of a local CINDA base: the database and the folder of the CINDA files imported in it.
 */
public class CINDABaseId extends AbstractLocalBaseId
{
	public static final long serialVersionUID = 5350643909130537284L;

	/** To recognize the external form */
	public static final String CINDA_PREFIX = "CINDA";

	/**
	 * The type is always CINDABaseType.instance. Only the label, the connection properties and the
	 * root path vary.
	 */
	public CINDABaseId(String label, DBConnectionProperties dbConnectionProperties, String rootPathString)
	{
		super(CINDABaseType.instance, label, dbConnectionProperties, rootPathString);
	}

	@Override
	public void accept(BaseIdVisitor visitor)
	{
		visitor.visitCINDABaseId(this);
	}

	@Override
	public void accept(JanisConnectionIdVisitor visitor)
	{
		visitor.visitCINDABaseId(this);
	}

	@Override
	public String getExternalFormPrefix()
	{
		return CINDA_PREFIX;
	}

	@Override
	public Base openBase() throws BaseException
	{
		// Every call opens a new connection. The returned base and its dictionary provider share
		// it, and CINDABase.shutdown closes it.
		LocalConnection connection = LocalConnection.open(this);
		return new CINDABase(this, connection, new CINDADicProvider(connection));
	}

	/**
	 * The import logs go in the log folder of the database, or else in the root path of the base.
	 */
	@Override
	public BaseFormatFilterOutput openBaseFormatFilterOutput() throws BaseException
	{
		// This is a connection of its own, separate from any connection opened by openBase.
		LocalConnection connection = LocalConnection.open(this);
		return new CINDAFilterOutput(connection, connection.getLogDirectory());
	}
}
