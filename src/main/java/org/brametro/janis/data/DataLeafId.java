/*
 * Abstract DataId type taken by DataLeaf constructors; it adds nothing to DataId.
 */
package org.brametro.janis.data;

abstract public class DataLeafId
	extends
		DataId
{

	/**
	 * long                      serialVersionUID
	 */
	public static final long	serialVersionUID	= 5350643909130537284L;

	public				DataLeafId				()
	{
		super();
	}

}
