package org.brametro.janis.format.exfor.data;

import java.io.Serializable;

/**
 * One code of a BIB coded information, e.g. one institute of an INSTITUTE list.
 */
public abstract class EXFOR_BIBAbstractCode implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value unreadable.
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * @return the code as written in the EXFOR file
	 */
	public abstract String getCode();

	public abstract void accept(EXFOR_BIBAbstractCodeVisitor visitor);

	@Override
	public String toString() {
		return getCode();
	}
}
