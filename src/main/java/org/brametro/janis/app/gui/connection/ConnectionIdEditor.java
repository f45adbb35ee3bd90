package org.brametro.janis.app.gui.connection;

import org.brametro.janis.connection.JanisConnectionId;

/**
 * Panel editing the id of a connection of one kind (http server, local base...).
 */
public interface ConnectionIdEditor {

	/**
	 * @return the id of the connection of the entries, with the label
	 * @throws ConnectionIdEditorException if an entry is missing or wrong
	 */
	public JanisConnectionId getConnectionId(String label) throws ConnectionIdEditorException;

	/**
	 * Restores the entries from the settings under the key radical.
	 */
	public void initialValues(String keyRadical);

	/**
	 * Stores the entries in the settings under the key radical.
	 */
	public void saveValues(String keyRadical);
}
