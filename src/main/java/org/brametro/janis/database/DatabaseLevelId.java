package org.brametro.janis.database;

import org.brametro.janis.db.JanisId;

/**
 * Id of a level of a base: the base itself, a data type, a data set, a category, a material or a
 * data block.
 */
public interface DatabaseLevelId extends JanisId {

	/**
	 * @return the text that {@code decode} of the id class reads back
	 */
	@Override
	public String code();

}
