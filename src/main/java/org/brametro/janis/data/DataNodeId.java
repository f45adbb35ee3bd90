/*
 * Abstract DataId type taken by DataNode constructors; it adds nothing to DataId.
 */
package org.brametro.janis.data;

abstract public class DataNodeId
	extends
		DataId
{

	/**
	 * long                      serialVersionUID
	 */
	public static final long	serialVersionUID	= 5350643909130537284L;

	public				DataNodeId				()
	{
		super();
	}

}
