package org.brametro.janis.database.local.endf;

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
 * Id of a local base holding ENDF data only (ENDF tables of a local database).
 */
public class ENDFBaseId extends AbstractLocalBaseId
{
	public static final long serialVersionUID = 5350643909130537284L;

	public static final String ENDF_PREFIX = "ENDF";

	public ENDFBaseId(String label, DBConnectionProperties dbConnectionProperties, String rootPathString)
	{
		super(ENDFBaseType.instance, label, dbConnectionProperties, rootPathString);
	}

	@Override
	public void accept(BaseIdVisitor visitor)
	{
		visitor.visitENDFBaseId(this);
	}

	@Override
	public void accept(JanisConnectionIdVisitor visitor)
	{
		visitor.visitENDFBaseId(this);
	}

	@Override
	public String getExternalFormPrefix()
	{
		return ENDF_PREFIX;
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
		return new ENDFBase(this, openLocalConnection());
	}

	/**
	 * The import logs go to the log directory of the database, or else to the root path.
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
		return new ENDFFilterOutput(connection, logDirectory);
	}
}
