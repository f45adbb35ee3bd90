package org.brametro.janis.book;

/**
 * The kinds of output a BarnBook can write: the PDF book, one XML file per page (for the web
 * site) and one JANIS session (.jns) per page.
 */
public enum BarnBookOutputType {
	/**
	 * PDF is the only output in the default options.
	 */
	PDF,
	XML,
	JNS;
}
