/*
 * Joins the sorted and relative set types without new methods.
 */
package org.brametro.janis.db;

public interface RelativesRefsSortedSet extends RefsSortedSet, RelativesRefsSet {

	long serialVersionUID = 5350643909130537284L;

}
