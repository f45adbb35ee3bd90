package org.brametro.janis.format.exfor.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.format.exfor.EXFOR_Exception;

/**
 * One keyword of a BIB section with its pointers, in file order.
 */
public class EXFOR_BIBKeyword implements Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	private final String keyword;
	private final List<EXFOR_BIBPointer> pointers;

	public EXFOR_BIBKeyword(String keyword) {
		this.keyword = keyword;
		this.pointers = new ArrayList<EXFOR_BIBPointer>();
	}

	public String getKeyword() {
		return keyword;
	}

	/**
	 * A pointer character may be given only once per keyword; a repeated one is refused and not
	 * added.
	 */
	public void addPointer(EXFOR_BIBPointer pointer) throws EXFOR_Exception {
		for (EXFOR_BIBPointer p : pointers) {
			// Adding the same instance again is ignored silently.
			if (p == pointer) {
				return;
			}
			// The comparison is null-safe, so two pointers without a character also count as a
			// repeat.
			if (p.getPointer() == null ? pointer.getPointer() == null : p.getPointer().equals(pointer.getPointer())) {
				// Thrown before adding, so the list is left unchanged.
				throw new EXFOR_Exception("Pointer used twice in keyword " + keyword, String.valueOf(pointer.getPointer()));
			}
		}
		pointers.add(pointer);
	}

	/**
	 * Read-only view of the pointers, in file order.
	 */
	public List<EXFOR_BIBPointer> getPointers() {
		return Collections.unmodifiableList(pointers);
	}

	/**
	 * @return <code>true</code> when at least one information line carries coded information,
	 *         even one that could not be decoded
	 */
	public boolean hasCodedInformation() {
		for (EXFOR_BIBPointer p : pointers) {
			for (EXFOR_BIBInformationLine line : p.getInformationLines()) {
				// An undecodable coded information is not EMPTY, so it counts here too.
				if (!line.getCodedInformation().isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(keyword);
		for (EXFOR_BIBPointer p : pointers) {
			// Each pointer goes on its own line, indented two spaces.
			sb.append("\n  ").append(p);
		}
		return sb.toString();
	}
}
