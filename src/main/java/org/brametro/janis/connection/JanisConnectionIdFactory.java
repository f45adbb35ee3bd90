package org.brametro.janis.connection;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.http.client.HttpConnectionId;
import org.brametro.janis.database.BaseIdFactory;

/**
 * Builds connection ids from their external form (see {@link JanisConnectionId#toExternalForm()}):
 * server ids and base ids.
 */
public final class JanisConnectionIdFactory {

	private static final Logger logger = Logger.getLogger(JanisConnectionIdFactory.class);

	private JanisConnectionIdFactory() {
	}

	/**
	 * @param externalForm
	 *            <code>PREFIX:label=...;key=value;...</code>
	 * @return the connection id, or null if the text is malformed or of an unknown kind
	 */
	public static JanisConnectionId buildFromString(String externalForm) {
		if (externalForm == null) {
			return null;
		}
		// Surrounding spaces are ignored, but spaces inside the pairs are kept.
		String str = externalForm.trim();
		int iSep = str.indexOf(JanisConnectionId.PREFIX_SEPARATOR);
		// No ':' or an empty prefix means the text is not an external form.
		if (iSep <= 0) {
			return null;
		}
		String prefix = str.substring(0, iSep);
		Properties properties;
		try {
			// Only the first ':' splits off the prefix, so unescaped ':' may appear in the values.
			properties = JanisConnectionId.decodeProperties(str.substring(iSep + 1));
		} catch (IllegalArgumentException e) {
			logger.debug("buildFromString(" + externalForm + ")", e);
			return null;
		}
		if (HttpConnectionId.HTTP_PREFIX.equals(prefix)) {
			return HttpConnectionId.buildFromProperties(properties);
		}
		// Every prefix other than the server's goes to the base ids.
		return BaseIdFactory.buildFromProperties(prefix, properties);
	}

}
