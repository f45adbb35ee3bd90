package org.brametro.janis.database;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisNode;

/**
 * A level of a base: the base, a data type, a data set, a category, a material or a data block.
 */
public interface DatabaseLevel extends JanisNode {

	/**
	 * @return the id of this level
	 */
	public JanisId getId();

	/**
	 * A level's refs are those of its parent followed by its own id, as DataBlock builds them.
	 */
	@Override
	public AbsoluteRefs getRefs();

}
