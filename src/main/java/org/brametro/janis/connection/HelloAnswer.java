package org.brametro.janis.connection;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataTypeId;

/**
 * First answer of a connection: the data type and category ids it knows, so that a client can
 * register them before decoding refs, and an optional message to show to the user.
 */
public class HelloAnswer implements Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	private final Set<DataTypeId> datatypeIds;
	private final Set<CategoryId> categoryIds;
	private final String message;

	public HelloAnswer(Set<DataTypeId> datatypeIds, Set<CategoryId> categoryIds, String message) {
		// Copies into sorted sets, so later changes to the caller's sets do not reach this answer
		// and toString lists the ids in their natural order. A null set raises
		// NullPointerException here.
		this.datatypeIds = new TreeSet<DataTypeId>(datatypeIds);
		this.categoryIds = new TreeSet<CategoryId>(categoryIds);
		this.message = message;
	}

	public Set<DataTypeId> getDatatypeIds() {
		// Callers get a read-only view of the copy made by the constructor.
		return Collections.unmodifiableSet(datatypeIds);
	}

	public Set<CategoryId> getCategoryIds() {
		return Collections.unmodifiableSet(categoryIds);
	}

	/**
	 * @return the message of the connection, or null if it has nothing to say
	 */
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "HelloAnswer[datatypes=" + datatypeIds + ", categories=" + categoryIds + ", message=" + message + "]";
	}

}
