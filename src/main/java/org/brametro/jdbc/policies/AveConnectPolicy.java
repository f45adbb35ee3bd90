package org.brametro.jdbc.policies;

import org.brametro.jdbc.DatabasePolicy;

/**
 * Same behaviour as the Access policy, reached through another JDBC driver; only the driver class
 * and policy name differ.
 */
public class AveConnectPolicy extends AccessPolicy {

	/**
	 * Une instance unique de {@linkplain AveConnectPolicy}.
	 */
	public static final DatabasePolicy instance = new AveConnectPolicy();

	/**
	 * Création d'une nouvelle instance de {@linkplain AveConnectPolicy}.
	 * Cette instance doit être accédée via le champ statique
	 * {@linkplain #instance}.
	 */
	private AveConnectPolicy() {
	}

	@Override
	public String getDriverClassName() {
		return "acs.jdbc.Driver";
	}

	@Override
	public String getPolicyName() {
		return "AveConnect";
	}
}
