/*
 * Declares one callback per supported database kind, for dispatch through DatabasePolicy.accept.
 */
package org.brametro.jdbc;

public interface DatabasePolicyVisitor {

	void visitH2();
	void visitOracle();
	void visitAccess();
	void visitDerby();
	void visitMckoi();
	void visitOracleLite();
	void visitPostgreSQL();
	void visitHypersonicSQL();
	void visitCloudscape51();

}
