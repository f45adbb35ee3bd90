package org.brametro.janis.format.exfor.data;

import java.io.Serializable;

/**
 * Coded information of one BIB information line: the text between the parentheses of the line,
 * decoded according to its keyword.
 */
public abstract class EXFOR_BIBAbstractCodedInformation implements Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Shared value of information lines holding only free text.
	 */
	public static final EXFOR_BIBAbstractCodedInformation EMPTY = new Empty();

	private static final class Empty extends EXFOR_BIBAbstractCodedInformation {
		public static final long serialVersionUID = 5350643909130537284L;

		private Empty() {
			// Holds the empty string, so toString gives "()".
			super("");
		}

		@Override
		public boolean isEmpty() {
			return true;
		}

		@Override
		public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor) {
			visitor.visitEmpty();
		}

		/**
		 * Keeps the single shared instance through serialization.
		 */
		private Object readResolve() {
			// Without this, deserialization would produce a second Empty object, and an identity
			// test against EMPTY would be false for it.
			return EMPTY;
		}
	}

	/**
	 * The coded text as found in the EXFOR file, outer parentheses removed.
	 */
	private final String exforString;

	protected EXFOR_BIBAbstractCodedInformation(String exforString) {
		this.exforString = exforString;
	}

	public String getExforString() {
		return exforString;
	}

	/**
	 * @return <code>true</code> for {@link #EMPTY} only
	 */
	public boolean isEmpty() {
		return false;
	}

	/**
	 * @return <code>true</code> when the codes could not be decoded
	 */
	public boolean isNotParsed() {
		// Subclasses override this. Every other coded information, including EMPTY, answers false.
		return false;
	}

	public abstract void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor);

	@Override
	public String toString() {
		// The outer parentheses removed from exforString are added back here.
		return "(" + exforString + ")";
	}
}
