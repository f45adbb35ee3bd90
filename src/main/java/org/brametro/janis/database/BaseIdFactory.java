package org.brametro.janis.database;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.database.dummy.DummyBaseId;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalBaseId;
import org.brametro.janis.database.local.cinda.CINDABaseId;
import org.brametro.janis.database.local.endf.ENDFBaseId;
import org.brametro.janis.database.local.exfor.EXFORBaseId;
import org.brametro.janis.database.local.gendf.GENDFBaseId;
import org.brametro.janis.database.local.nubase.NUBASEBaseId;
import org.brametro.janis.database.serialized.SerializedBaseId;
import org.brametro.janis.database.union.UnionBaseId;
import org.brametro.janis.format.c4.C4BaseId;
import org.brametro.janis.format.easy.EASYBaseId;
import org.brametro.jdbc.DBConnectionProperties;
import org.brametro.jdbc.JDBCConnectionProperties;

/**
 * Builds base ids from their external form (see {@link JanisConnectionId#toExternalForm()}).
 */
public final class BaseIdFactory {

	private static final Logger logger = Logger.getLogger(BaseIdFactory.class);

	/**
	 * Only static methods; the class is never instantiated.
	 */
	private BaseIdFactory() {
	}

	/**
	 * @param externalForm
	 *            <code>PREFIX:label=...;key=value;...</code>, or the path of the folder of a
	 *            serialized base (e.g. <code>C:\Base</code>, which is created if its parent folder
	 *            exists)
	 * @return the base id, or null if the text is neither the external form of a base id nor such
	 *         a path
	 */
	public static BaseId buildFromString(String externalForm) {
		if (externalForm == null) {
			return null;
		}
		String str = externalForm.trim();
		if (str.length() == 0) {
			return null;
		}
		// The prefix must not be empty, so a separator at index 0 goes straight to the path form.
		// A drive path like the one in the javadoc is first tried as prefix and properties; its
		// prefix matches no kind, so the path form is tried next.
		int iSep = str.indexOf(JanisConnectionId.PREFIX_SEPARATOR);
		BaseId result = null;
		if (iSep > 0) {
			try {
				Properties properties = JanisConnectionId.decodeProperties(str.substring(iSep + 1));
				result = buildFromProperties(str.substring(0, iSep), properties);
			} catch (IllegalArgumentException e) {
				logger.debug("buildFromString(" + externalForm + ")", e);
			}
		}
		// Reached both when the text has no prefix and when the prefix matched no kind.
		if (result == null) {
			result = buildSerializedFromPath(str);
		}
		return result;
	}

	/**
	 * @return the serialized base of that folder, labelled by the folder name, or null if the
	 *         path cannot be one
	 */
	private static BaseId buildSerializedFromPath(String path) {
		// The folder name becomes the label and the whole path the file property, e.g. C:\Base
		// gives the label Base.
		File file = new File(path);
		Properties properties = new Properties();
		properties.setProperty(JanisConnectionId.KEY_LABEL, file.getName());
		properties.setProperty("file", file.getPath());
		return SerializedBaseId.buildFromProperties(properties);
	}

	/**
	 * @param prefix
	 *            the kind of base, as given by {@link JanisConnectionId#getExternalFormPrefix()}
	 * @param properties
	 *            the label and the properties of the base
	 * @return the base id, or null if the prefix is unknown or the properties do not fit it
	 */
	public static BaseId buildFromProperties(String prefix, Properties properties) {
		BaseId result;
		// These three kinds build from their own properties. Every other prefix is matched against
		// the candidates built from the shared layout.
		if (SerializedBaseId.SERIALIZED_PREFIX.equals(prefix)) {
			result = SerializedBaseId.buildFromProperties(properties);
		} else if (DummyBaseId.DUMMY_PREFIX.equals(prefix)) {
			result = DummyBaseId.buildFromProperties(properties);
		} else if (UnionBaseId.UNION_PREFIX.equals(prefix)) {
			result = UnionBaseId.buildFromProperties(properties);
		} else {
			result = null;
			// The first candidate whose prefix equals the given one wins. All candidates are built
			// even though at most one is kept.
			for (BaseId candidate : buildCandidates(properties)) {
				if (candidate.getExternalFormPrefix().equals(prefix)) {
					result = candidate;
					break;
				}
			}
		}
		if (result == null) {
			logger.debug("No base id for prefix [" + prefix + "] and properties " + properties);
		}
		return result;
	}

	/**
	 * The kinds that share a layout of properties: the local bases (database properties and root
	 * path), C4 and EASY outputs. Each candidate tells its own prefix.
	 */
	private static List<BaseId> buildCandidates(Properties properties) {
		List<BaseId> result = new ArrayList<BaseId>();
		// The label may be null; it is passed on as is.
		String label = properties.getProperty(JanisConnectionId.KEY_LABEL);
		String rootPath = properties.getProperty(AbstractLocalBaseId.KEY_ROOTPATH);
		DBConnectionProperties dbProps = DBConnectionProperties.buildFromProperties(properties);
		// Local bases need both a database connection and a root path. The dedicated local kinds
		// also need a JDBC connection.
		if (dbProps != null && rootPath != null) {
			result.add(new LocalBaseId(label, dbProps, rootPath));
			if (dbProps instanceof JDBCConnectionProperties) {
				JDBCConnectionProperties jdbcProps = (JDBCConnectionProperties) dbProps;
				result.add(new ENDFBaseId(label, jdbcProps, rootPath));
				result.add(new GENDFBaseId(label, jdbcProps, rootPath));
				result.add(new EXFORBaseId(label, jdbcProps, rootPath));
				result.add(new NUBASEBaseId(label, jdbcProps, rootPath));
				result.add(new CINDABaseId(label, jdbcProps, rootPath));
			}
		}
		// C4 and EASY are tried whatever the local properties gave.
		C4BaseId c4 = C4BaseId.buildFromProperties(properties);
		if (c4 != null) {
			result.add(c4);
		}
		EASYBaseId easy = EASYBaseId.buildFromProperties(properties);
		if (easy != null) {
			result.add(easy);
		}
		return result;
	}

}
