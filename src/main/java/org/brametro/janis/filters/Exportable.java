package org.brametro.janis.filters;

/**
 * Something that can be exported to a file: an image, a table or a text (see the
 * sub-interfaces).
 */
public interface Exportable {
}
