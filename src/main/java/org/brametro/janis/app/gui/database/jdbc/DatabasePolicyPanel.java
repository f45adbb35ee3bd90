package org.brametro.janis.app.gui.database.jdbc;

/**
 * Panel editing the part of a JDBC URL proper to one database kind (Mckoi, Oracle...).
 */
public interface DatabasePolicyPanel {

	/**
	 * @return the JDBC URL of the entries
	 * @throws DatabasePolicyPanelException if an entry is missing or wrong
	 */
	public String buildJDBCUrl() throws DatabasePolicyPanelException;

	/**
	 * Restores the entries from the settings under the key radical.
	 */
	public void initialValues(String keyRadical);

	/**
	 * Stores the entries in the settings under the key radical.
	 */
	public void saveValues(String keyRadical);
}
