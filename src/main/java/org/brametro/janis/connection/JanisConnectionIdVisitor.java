package org.brametro.janis.connection;

import org.brametro.janis.connection.http.client.HttpConnectionId;
import org.brametro.janis.database.BaseIdVisitor;

/**
 * Visitor of the connection ids: the base ids and the server ids.
 */
public interface JanisConnectionIdVisitor extends BaseIdVisitor {

	/**
	 * Server ids get their own method; the base ids use the methods inherited from BaseIdVisitor.
	 */
	public void visitHttpConnectionId(HttpConnectionId connectionId);

}
