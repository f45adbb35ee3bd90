/*
 * A RefsSet subtype that declares nothing beyond its serial constant.
 */
package org.brametro.janis.db;

public interface RelativesRefsSet extends RefsSet {

	long serialVersionUID = 5350643909130537284L;

}
