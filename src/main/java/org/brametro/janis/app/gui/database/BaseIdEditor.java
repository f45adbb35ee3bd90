package org.brametro.janis.app.gui.database;

import org.brametro.janis.database.BaseId;

/**
 * Panel editing the id of a base of one kind.
 */
public interface BaseIdEditor {

	/**
	 * @return the id of the base of the entries, with the label
	 * @throws BaseIdEditorException if an entry is missing or wrong
	 */
	public BaseId getBaseId(String label) throws BaseIdEditorException;

	/**
	 * Restores the entries from the settings under the key radical.
	 */
	public void initialValues(String keyRadical);

	/**
	 * Stores the entries in the settings under the key radical.
	 */
	public void saveValues(String keyRadical);
}
