/*
 * Gives the single HTTP connection type, reached through instance since the constructor is
 * private. It dispatches to its visitor, reports itself loadable and uses its display name as its
 * external form.
 */
package org.brametro.janis.connection.http.client;

import org.brametro.janis.connection.JanisConnectionType;
import org.brametro.janis.connection.JanisConnectionTypeVisitor;

/**
 * {@link JanisConnectionType} of the connections to a Janis data server.
 */
public class HttpConnectionType extends JanisConnectionType {

	public static final long serialVersionUID = 5350643909130537284L;

	public static final HttpConnectionType instance = new HttpConnectionType();

	private HttpConnectionType() {
	}

	@Override
	public void accept(JanisConnectionTypeVisitor visitor) {
		visitor.visitHttpConnectionType(this);
	}

	@Override
	public boolean isLoadable() {
		return true;
	}

	@Override
	public String toExternalForm() {
		// The external form is the toString text, so changing one changes the other.
		return toString();
	}

	@Override
	public String toString() {
		return "Http";
	}
}
