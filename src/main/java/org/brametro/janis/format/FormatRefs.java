package org.brametro.janis.format;

import java.io.Serializable;

/**
 * Where a record is in the terms of its format (e.g. MAT, MF and MT for ENDF). Filters keep one
 * current instance and hand a copy with what they output.
 */
public abstract class FormatRefs implements Cloneable, Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	public abstract void accept(FormatRefsVisitor visitor);

	/**
	 * The return type is narrowed to FormatRefs, so callers get a copy without casting from
	 * Object.
	 */
	@Override
	public abstract FormatRefs clone();

}
