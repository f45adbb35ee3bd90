package org.brametro.janis.database.local.cinda;

import java.io.File;
import java.nio.file.Path;
import java.sql.SQLException;

import org.brametro.janis.connection.JanisConnectionIdVisitor;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.BaseIdVisitor;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalBaseException;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.jdbc.DBConnectionProperties;
import org.brametro.jdbc.JDBCConnectionProperties;

/**
 * Id of a local CINDA base: the database and the folder of the CINDA files imported in it.
 */
public class CINDABaseId extends AbstractLocalBaseId
{
	public static final long serialVersionUID = 5350643909130537284L;

	/** To recognize the external form */
	public static final String CINDA_PREFIX = "CINDA";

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

	private LocalConnection openLocalConnection() throws BaseException
	{
		try
		{
			return new LocalConnection(getDBConnectionProperties(), getRootPath());
		}
		catch (SQLException e)
		{
			throw new LocalBaseException("Cannot connect to base [" + label + "]", e);
		}
	}

	@Override
	public Base openBase() throws BaseException
	{
		LocalConnection connection = openLocalConnection();
		return new CINDABase(this, connection, new CINDADicProvider(connection));
	}

	/**
	 * The import logs go in the log folder of the database, or else in the root path of the base.
	 */
	@Override
	public BaseFormatFilterOutput openBaseFormatFilterOutput() throws BaseException
	{
		LocalConnection connection = openLocalConnection();
		File logDirectory = null;
		DBConnectionProperties props = getDBConnectionProperties();
		if (props instanceof JDBCConnectionProperties)
		{
			Path logPath = connection.getPolicy().getLogDirectory(((JDBCConnectionProperties) props).getJdbcURL());
			if (logPath != null)
			{
				logDirectory = logPath.toFile();
			}
		}
		if (logDirectory == null)
		{
			logDirectory = getRootPath();
		}
		return new CINDAFilterOutput(connection, logDirectory);
	}
}
