/*
 * Holds one reaction pointer and the information lines listed under it. The constructor accepts a
 * null pointer or a single digit or uppercase letter, and rejects anything else with
 * EXFOR_Exception. Lines are appended in call order and exposed through a read-only view. toString
 * prints the pointer, or "*" when it is null, followed by the lines on indented continuation rows.
 */
package org.brametro.janis.format.exfor.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.brametro.janis.format.exfor.EXFOR_Exception;

public class EXFOR_BIBPointer implements Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	private final Character pointer;
	private final List<EXFOR_BIBInformationLine> informationLines;

	public EXFOR_BIBPointer(final Character reactionPointer) throws EXFOR_Exception {

		if (reactionPointer != null) {

			final char ch = (char) reactionPointer;
			// Only '0'-'9' and 'A'-'Z' pass, so 'a' or '#' throws; a null pointer skips this check
			// entirely.
			if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z')) {
			}
			else {
				throw new EXFOR_Exception("Illegal reaction pointer", reactionPointer.toString());
			}

		}
		this.pointer = reactionPointer;
		informationLines = new ArrayList<EXFOR_BIBInformationLine>();

	}

	public void addInformationLine(final EXFOR_BIBInformationLine informationLine) {
		informationLines.add(informationLine);
	}

	public List<EXFOR_BIBInformationLine> getInformationLines() {
		// The view wraps the live list, so lines added later are visible through it, but callers
		// cannot modify it.
		return Collections.unmodifiableList(informationLines);
	}

	public Character getPointer() {
		return pointer;
	}

	@Override
	public String toString() {

		final StringBuilder sb = new StringBuilder();

		// A null pointer prints as "*", e.g. "* : line1".
		sb.append(pointer == null ? "*" : pointer.toString());
		sb.append(" : ");

		for (final Iterator<EXFOR_BIBInformationLine> it = informationLines.iterator(); it.hasNext();) {
			final EXFOR_BIBInformationLine informationLine = it.next();

			sb.append(informationLine);

			// The separator goes only between lines, so there is no trailing newline; with no
			// lines the text ends at " : ".
			if (it.hasNext()) {
				sb.append("\n      ");
			}
		}

		return sb.toString();

	}

}
