package org.brametro.janis.connection;

import org.brametro.janis.connection.http.client.HttpConnectionType;
import org.brametro.janis.database.BaseTypeVisitor;

/**
 * Visitor of the connection types: the base types and the server type.
 */
public interface JanisConnectionTypeVisitor extends BaseTypeVisitor {

	/**
	 * The server type gets its own method; the base types use those inherited from
	 * BaseTypeVisitor.
	 */
	public void visitHttpConnectionType(HttpConnectionType connectionType);

}
