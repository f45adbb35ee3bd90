/*
 * A RefsSet whose members are also kept in sorted order.
 */
package org.brametro.janis.db;

import java.util.SortedSet;

public interface RefsSortedSet extends RefsSet, SortedSet<Refs> {

	long serialVersionUID = 5350643909130537284L;

}
