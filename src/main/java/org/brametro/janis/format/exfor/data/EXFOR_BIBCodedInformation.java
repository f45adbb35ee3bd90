package org.brametro.janis.format.exfor.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Coded information made of a list of codes, e.g. "(1USABNL,1USAORL)" for INSTITUTE.
 */
public class EXFOR_BIBCodedInformation extends EXFOR_BIBAbstractCodedInformation {

	public static final long serialVersionUID = 5350643909130537284L;

	private final List<EXFOR_BIBAbstractCode> codes;

	public EXFOR_BIBCodedInformation(String exforString) {
		super(exforString);
		// Starts empty; codes are appended by add in file order.
		this.codes = new ArrayList<EXFOR_BIBAbstractCode>();
	}

	public void add(EXFOR_BIBAbstractCode code) {
		codes.add(code);
	}

	/**
	 * Read-only view, in the order of the EXFOR file.
	 */
	public List<EXFOR_BIBAbstractCode> getCodes() {
		// The view is live, so codes added later show through it.
		return Collections.unmodifiableList(codes);
	}

	@Override
	public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor) {
		visitor.visitCodedInformation(this);
	}
}
