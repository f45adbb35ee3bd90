package org.brametro.janis.format;

import java.io.Serializable;

/**
 * Identifies a file format by its code (e.g. "ENDF"); gives the {@link Format} that reads it.
 */
public abstract class FormatId implements Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * The code must be non-null: equals and hashCode read it directly.
	 */
	private final String code;

	protected FormatId(String code) {
		this.code = code;
	}

	/**
	 * @return the code of the format, as the command lines and settings write it
	 */
	public String code() {
		return code;
	}

	public abstract void accept(FormatIdVisitor visitor);

	public abstract Format<? extends FormatInputStream> getFormat();

	public abstract String getShortDescription();

	/**
	 * @return true if an import in this format must be given the name of the evaluation (the data
	 *         set) the data go into
	 */
	public abstract boolean needEvaluation();

	/**
	 * Format ids are equal when they have the same code.
	 */
	@Override
	public boolean equals(Object o) {
		// Ids of different classes with the same code are equal; hashCode follows the code too, so
		// they also hash alike.
		return (o instanceof FormatId) && code.equals(((FormatId) o).code);
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}

	@Override
	public String toString() {
		return code;
	}

}
