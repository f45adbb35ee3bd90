package org.brametro.janis.database.local;

import java.io.File;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseType;
import org.brametro.jdbc.DBConnectionProperties;
import org.brametro.jdbc.JDBCConnectionProperties;

/**
 * Identifies a local base by its database connection properties and the root path of its files.
 */
public abstract class AbstractLocalBaseId extends BaseId {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Login/password to connect in JDBC as Read Only
	 */
	public static final String RO_USER = "janisro";
	public static final String RO_PASSWORD = "janisro";

	/**
	 * Login/password to connect in JDBC as Read/Write
	 */
	public static final String RW_USER = "janis";
	public static final String RW_PASSWORD = "janis";

	/**
	 * a separator in external form
	 */
	public static final String EXTERNAL_FORM_SEPARATOR = "|";

	/**
	 * key of root path in properties
	 */
	public static final String KEY_ROOTPATH = "root";

	private final DBConnectionProperties dbConnectionProperties;

	private final String rootPathString;

	/**
	 * internal constructor
	 * 
	 * @param type
	 *            the type of the base
	 * @param label
	 *            the label
	 * @param dbConnectionProperties
	 *            the properties to connect to database
	 * @param rootPathString
	 *            the path of database files
	 */
	protected AbstractLocalBaseId(BaseType type, String label, DBConnectionProperties dbConnectionProperties,
			String rootPathString) {
		super(type, label);
		this.dbConnectionProperties = dbConnectionProperties;
		this.rootPathString = rootPathString;
	}

	@Override
	protected int compareToImpl(JanisConnectionId id) {
		// Ordering uses only the external form of the connection properties, so two ids differing
		// only by label or root path compare as equal here while equals() says they differ.
		AbstractLocalBaseId other = (AbstractLocalBaseId) id;
		return dbConnectionProperties.toExternalForm()
				.compareTo(other.dbConnectionProperties.toExternalForm());
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AbstractLocalBaseId))
			return false;
		AbstractLocalBaseId other = (AbstractLocalBaseId) o;
		// Label may be null; the connection properties and root path are dereferenced directly and
		// must be non-null on both sides.
		return (label == null ? other.label == null : label.equals(other.label))
				&& dbConnectionProperties.equals(other.dbConnectionProperties)
				&& rootPathString.equals(other.rootPathString)
				&& getExternalFormPrefix().equals(other.getExternalFormPrefix());
	}

	@Override
	public int hashCode() {
		// Combines only label and connection properties; ids equal by equals() therefore share a
		// hash code, since equals() also requires those two to match.
		return (label == null ? 0 : label.hashCode()) + dbConnectionProperties.hashCode();
	}

	/**
	 * getter of the property dbConnectionProperties
	 * 
	 * @return the property dbConnectionProperties
	 */
	public DBConnectionProperties getDBConnectionProperties() {
		return dbConnectionProperties;
	}

	/**
	 * getter of the property jdbcConnectionProperties
	 * 
	 * @return the property jdbcConnectionProperties
	 * @exception LocalBaseException
	 *                if we can't get the value.
	 */
	public JDBCConnectionProperties getJDBCConnectionProperties() throws LocalBaseException {
		// Only JDBC properties can be returned; any other DBConnectionProperties kind makes this
		// throw instead of casting.
		if (!(dbConnectionProperties instanceof JDBCConnectionProperties)) {
			throw new LocalBaseException("Can't open base [" + label + "]in Read/Write mode");
		}
		return (JDBCConnectionProperties) dbConnectionProperties;
	}

	/**
	 * @return the connection properties completed with the root path
	 */
	@Override
	public Properties getProperties() {
		Properties p = new Properties();
		// The connection properties are copied first so that the root path entry set next wins
		// over any "root" key they already hold.
		p.putAll(dbConnectionProperties);
		p.setProperty(KEY_ROOTPATH, rootPathString);
		return p;
	}

	/**
	 * getter of effective Root Path. Root path is extracted from JNDI entry if
	 * necessary.
	 * 
	 * @return the effective rootPath
	 * @throws BaseException
	 */
	public File getRootPath() throws BaseException {
		// A value starting with "java:" is taken as a JNDI name and resolved each call; any other
		// value is used as a file path as is.
		if (rootPathString.startsWith("java:")) {
			return getRootPathJNDI();
		}
		return new File(rootPathString);
	}

	/**
	 * getter of rootPath when the property rootPathString is a JNDI entry.
	 * 
	 * @return the rootPath extracted from JNDI entry.
	 * @throws BaseException
	 */
	private File getRootPathJNDI() throws BaseException {
		try {
			Context ctx = new InitialContext();
			Object rootPathValue = ctx.lookup(rootPathString);

			// A bound null would otherwise become a File built from the text "null".
			if (rootPathValue == null) {
				throw new BaseException("Can't find value of [" + rootPathString + "]");
			}

			return new File(rootPathValue.toString());
		} catch (NamingException e) {
			// Only the exception text is kept; the naming exception itself is not chained.
			throw new BaseException(e.toString());
		}
	}

	/**
	 * getter of the property rootPath
	 * 
	 * @return the property rootPath
	 */
	public String getRootPathString() {
		return rootPathString;
	}

}
