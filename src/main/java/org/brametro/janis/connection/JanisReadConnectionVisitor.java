package org.brametro.janis.connection;

import org.brametro.janis.connection.http.client.HttpConnection;
import org.brametro.janis.database.BaseVisitor;

/**
 * Visitor of the read connections: the connections to a server, the empty connection and the
 * bases.
 */
public interface JanisReadConnectionVisitor extends BaseVisitor {

	/**
	 * The empty connection and the server connections get their own methods; the bases use those
	 * of BaseVisitor.
	 */
	public void visitDummyReadConnection(DummyReadConnection conn);

	public void visitHttpConnection(HttpConnection conn);

}
