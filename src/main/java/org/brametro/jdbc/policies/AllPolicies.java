package org.brametro.jdbc.policies;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brametro.jdbc.DatabasePolicy;

/**
 * <p>
 * Permet d'accéder à une des instances de {@linkplain DatabasePolicy}
 * disponibles via une itération sous forme de boucle "for each".
 * Exemple :
 * </p>
 * 
 * <pre>
 * for (DatabasePolicy dbp : AllPolicies.getInstance()) {
 * ...
 * }
 * </pre>
 * 
 */
public class AllPolicies implements Iterable<DatabasePolicy> {

	private static List<DatabasePolicy> allPolicies = null;
	private final static AllPolicies instance;

	private AllPolicies() {
	}

	/**
	 * Initialisation activée par le mécanisme de chargement de classes.
	 */
	static {
		// Each policy is added in its own try so that one whose class fails to load or initialize
		// is left out without stopping the others.
		allPolicies = new ArrayList<>();
		try {
			allPolicies.add(H2Policy.instance);
		} catch (Throwable e) {
		}
		try {
			allPolicies.add(OraclePolicy.instance);
		} catch (Throwable e) {
		}
		try {
			allPolicies.add(AccessPolicy.instance);
		} catch (Throwable e) {
		}
		try {
			allPolicies.add(AveConnectPolicy.instance);
		} catch (Throwable e) {
		}
		try {
			allPolicies.add(HxttPolicy.instance);
		} catch (Throwable e) {
		}
		try {
			allPolicies.add(DerbyPolicy.instance);
		} catch (Throwable e) {
		}
		try {
			allPolicies.add(HypersonicSQLPolicy.instance);
		} catch (Throwable e) {
		}
		try {
			allPolicies.add(MckoiPolicy.instance);
		} catch (Throwable e) {
		}
		try {
			allPolicies.add(OracleLitePolicy.instance);
		} catch (Throwable e) {
		}
		try {
			allPolicies.add(PostgreSQLPolicy.instance);
		} catch (Throwable e) {
		}
		// Created last, after the list is filled, so the single instance always sees the complete
		// list.
		instance = new AllPolicies();
	}

	/**
	 * Retourne l'instance unique de {@linkplain AllPolicies}.
	 * 
	 * @return instance unique
	 */
	public static AllPolicies getInstance() {
		return instance;
	}

	@Override
	public Iterator<DatabasePolicy> iterator() {
		// The iterator runs over the shared list itself, so its remove() would drop the policy for
		// every caller.
		return allPolicies.iterator();
	}
}
