/*
 * Combines the sorted set and absolute refs set contracts without adding members.
 */
package org.brametro.janis.db;

public interface AbsoluteRefsSortedSet
    extends RefsSortedSet, AbsoluteRefsSet
{
    long serialVersionUID = 5350643909130537284L;

}
