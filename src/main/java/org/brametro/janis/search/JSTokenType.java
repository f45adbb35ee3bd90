/*
 * Categories that each token declares and by which tokens are grouped and looked up.
 */
package org.brametro.janis.search;

public enum JSTokenType {
	STRING, 
	AUTHOR, INSTITUTE, JOURNAL, REPORT, CONFERENCE, BOOK, 
	DATE, 
	VIEW_TYPE,
	EXFOR_ID,
	LIBRARY, MATERIAL, REACTION,
	DATA,
}
