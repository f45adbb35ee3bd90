/*
 * Identifies one EXFOR data set by accession number, subaccession number and an optional pointer
 * character, and converts it to and from a text code. code() puts "X4_" in front of the dotted
 * label, and decode parses that form back. An id therefore round-trips when its accession number
 * has five characters and its subaccession formats to three.
 */
package org.brametro.janis.format.exfor.data;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.tools.StringToolbox;

/**
 * 
 * <p>
 * Internal ID of the extracted data from an EXFOR file
 * </p>
 * 
 */
public class EXFOR_DataId extends DataLeafId {
	public static final long serialVersionUID = 5350643909130537284L;

	private final String accessionNumber;

	private final int subaccessionNumber;

	private final Character pointer;

	/**
	 * Built on the first request and then reused. Because it is transient, it is rebuilt after
	 * deserialization, and because the other fields are final it never goes out of date.
	 */
	private transient String label = null;

	public EXFOR_DataId(String accessionNumber, int subaccessionNumber, Character pointer) {
		this.accessionNumber = accessionNumber;
		this.subaccessionNumber = subaccessionNumber;
		this.pointer = pointer;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EXFOR_DataId)) {
			return false;
		}
		EXFOR_DataId o = (EXFOR_DataId) obj;
		// A null pointer equals only another null pointer.
		return subaccessionNumber == o.subaccessionNumber
				&& (pointer == null ? o.pointer == null : pointer.equals(o.pointer))
				&& accessionNumber.equals(o.accessionNumber);
	}

	@Override
	public int hashCode() {
		// Adds the accession hash, 37 times the subaccession number and 37 times the pointer's
		// character code, with 0 for no pointer. For example, subaccession 2 with pointer 'A' adds
		// 74 + 37*65.
		return accessionNumber.hashCode() + 37 * subaccessionNumber + 37 * (pointer == null ? 0 : pointer.charValue());
	}

	public String getAccSubaccNumberString() {
		if (label == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(accessionNumber);
			sb.append('.');
			sb.append(StringToolbox.rightJustisfy(subaccessionNumber, 3, '0'));
			if (pointer != null) {
				sb.append('.').append(pointer);
			}
			label = sb.toString();
		}
		return label;
	}

	@Override
	public String toString() {
		return getAccSubaccNumberString();
	}

	@Override
	public String code() {
		return "X4_" + getAccSubaccNumberString();
	}

	/**
	 * Returns null when the "X4_" prefix is missing. A prefixed string that fails any check throws
	 * IllegalArgumentException. For example, "X4_12345.002.A" gives accession "12345",
	 * subaccession 2 and pointer 'A'.
	 */
	public static DataId decode(String str) {
		if (!str.startsWith("X4_")) {
			return null;
		}
		String[] tokens = StringToolbox.split(str.substring("X4_".length()), '.', true);
		if (tokens.length < 2 || tokens.length > 3) {
			throw new IllegalArgumentException("Bad EXFOR_DataId [" + str + "]");
		}
		String accNumber;
		if (tokens[0].length() == 5) {
			accNumber = tokens[0];
		} else {
			throw new IllegalArgumentException("Bad EXFOR_DataId [" + str + "] (accession number)");
		}
		int subaccNumber;
		// Exactly three characters are required before parsing, which matches the width-3 form
		// written by getAccSubaccNumberString.
		if (tokens[1].length() != 3) {
			throw new IllegalArgumentException("Bad EXFOR_DataId [" + str + "] (subaccession number)");
		}
		try {
			subaccNumber = Integer.parseInt(tokens[1]);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Bad EXFOR_DataId [" + str + "] (subaccession number is not a integer)");
		}
		Character reactionPointer = null;
		if (tokens.length == 3) {
			if (tokens[2].length() != 1) {
				throw new IllegalArgumentException("Bad EXFOR_DataId [" + str + "] (reaction pointer)");
			}
			reactionPointer = tokens[2].charAt(0);
		}
		return new EXFOR_DataId(accNumber, subaccNumber, reactionPointer);
	}

	public String getAccessionNumber() {
		return accessionNumber;
	}

	public int getSubaccessionNumber() {
		return subaccessionNumber;
	}

	public Character getPointer() {
		return pointer;
	}

}
