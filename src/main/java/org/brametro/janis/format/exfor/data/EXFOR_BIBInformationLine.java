package org.brametro.janis.format.exfor.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One information of a BIB keyword: its coded information (possibly EMPTY) and the free text lines
 * that follow it.
 */
public class EXFOR_BIBInformationLine implements Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	private final EXFOR_BIBAbstractCodedInformation codedInformation;
	private final List<String> freeText;

	public EXFOR_BIBInformationLine(EXFOR_BIBAbstractCodedInformation codedInformation, List<String> freeText) {
		this.codedInformation = codedInformation;
		// Copied so later changes to the caller's list do not show here.
		this.freeText = new ArrayList<String>(freeText);
	}

	public EXFOR_BIBAbstractCodedInformation getCodedInformation() {
		return codedInformation;
	}

	/**
	 * Read-only view of the free text lines, in file order.
	 */
	public List<String> getFreeText() {
		return Collections.unmodifiableList(freeText);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// EMPTY coded information is left out, so a line with only free text prints the text
		// alone.
		if (!codedInformation.isEmpty()) {
			sb.append(codedInformation);
		}
		for (String line : freeText) {
			// Parts are joined by one space after trimming, e.g. "(A)" and "  text " give "(A)
			// text".
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(line.trim());
		}
		return sb.toString();
	}
}
