package org.brametro.janis.database.local.nubase;

import org.brametro.janis.connection.JanisConnectionIdVisitor;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.BaseIdVisitor;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.jdbc.DBConnectionProperties;

/**
 * Id of a local NUBASE base: the database holding the NUBASE versions imported.
 */
public class NUBASEBaseId extends AbstractLocalBaseId
{
	public static final long serialVersionUID = 5350643909130537284L;

	/** To recognize the external form */
	public static final String NUBASE_PREFIX = "NUBASE";

	public NUBASEBaseId(String label, DBConnectionProperties dbConnectionProperties, String rootPathString)
	{
		// Every id of this class carries the single NUBASE base type.
		super(NUBASEBaseType.instance, label, dbConnectionProperties, rootPathString);
	}

	@Override
	public void accept(BaseIdVisitor visitor)
	{
		visitor.visitNUBASEBaseId(this);
	}

	@Override
	public void accept(JanisConnectionIdVisitor visitor)
	{
		visitor.visitNUBASEBaseId(this);
	}

	@Override
	public String getExternalFormPrefix()
	{
		// Marks the external form of this id as a NUBASE id.
		return NUBASE_PREFIX;
	}

	@Override
	public Base openBase() throws BaseException
	{
		// Each call opens a new connection; the returned base owns it and closes it in shutdown.
		return new NUBASEBase(this, LocalConnection.open(this));
	}

	/**
	 * The import logs go in the log folder of the database, or else in the root path of the base.
	 */
	@Override
	public BaseFormatFilterOutput openBaseFormatFilterOutput() throws BaseException
	{
		// This opens a second connection of its own, which is handed to the filter output together
		// with its log folder.
		LocalConnection connection = LocalConnection.open(this);
		return new NUBASEFilterOutput(connection, connection.getLogDirectory());
	}
}
