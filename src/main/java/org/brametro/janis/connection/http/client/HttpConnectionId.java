package org.brametro.janis.connection.http.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdVisitor;
import org.brametro.janis.connection.JanisReadConnection;

/**
 * Id of a connection to a Janis data server, given by its URL.
 */
public class HttpConnectionId extends JanisConnectionId {

	/**
	 * The label may be null, and equals and hashCode allow for it; the URL may not.
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	/** To recognize the external form */
	public static final String HTTP_PREFIX = "HTTP";

	private static final String KEY_URL = "url";

	private final URL url;

	public HttpConnectionId(String label, URL url) {
		super(HttpConnectionType.instance, label);
		if (url == null) {
			throw new IllegalArgumentException("url is null");
		}
		this.url = url;
	}

	/**
	 * Rebuilds an id from its properties (see {@link #getProperties()}) and its label.
	 * 
	 * @return the id, or null if the URL is missing or malformed
	 */
	public static HttpConnectionId buildFromProperties(Properties properties) {
		// Only the url key is required. A missing label key gives an id with a null label.
		String urlStr = properties.getProperty(KEY_URL);
		if (urlStr == null) {
			return null;
		}
		try {
			return new HttpConnectionId(properties.getProperty(KEY_LABEL), new URL(urlStr));
		} catch (MalformedURLException e) {
			// A malformed URL gives null, just as a missing one does, so callers cannot tell the
			// two cases apart.
			return null;
		}
	}

	public URL getUrl() {
		return url;
	}

	@Override
	public JanisReadConnection openConnection() throws JanisConnectionException {
		return new HttpConnection(this);
	}

	@Override
	public void accept(JanisConnectionIdVisitor visitor) {
		visitor.visitHttpConnectionId(this);
	}

	@Override
	public String getExternalFormPrefix() {
		return HTTP_PREFIX;
	}

	@Override
	public Properties getProperties() {
		Properties properties = new Properties();
		// Stored as text; buildFromProperties parses it back with new URL.
		properties.setProperty(KEY_URL, url.toExternalForm());
		return properties;
	}

	/**
	 * By URL (as text, so no name lookup is made).
	 */
	@Override
	protected int compareToImpl(JanisConnectionId id) {
		HttpConnectionId other = (HttpConnectionId) id;
		int r = url.toExternalForm().compareTo(other.url.toExternalForm());
		// Labels break ties only when both are set. With either label null, ids with the same URL
		// compare as 0.
		if (r == 0 && label != null && other.label != null) {
			r = label.compareTo(other.label);
		}
		return r;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HttpConnectionId)) {
			return false;
		}
		HttpConnectionId other = (HttpConnectionId) o;
		// URLs are compared as text, as in compareToImpl, so URL.equals and its host name lookup
		// are never used.
		return (label == null ? other.label == null : label.equals(other.label))
				&& url.toExternalForm().equals(other.url.toExternalForm());
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal ids have equal hashes.
		return (label == null ? 0 : label.hashCode()) + url.toExternalForm().hashCode();
	}
}
