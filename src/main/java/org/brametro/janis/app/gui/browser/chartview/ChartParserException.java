package org.brametro.janis.app.gui.browser.chartview;

/**
 * Thrown by {@link ChartParser} on a line it cannot read ("Z-Symbol-A[state]: value").
 */
public class ChartParserException extends Exception
{
	/**
	 * Serialization id of this exception class; changing it makes instances serialized with the
	 * old id unreadable.
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	public ChartParserException( String message )
	{
		super( message );
	}
}
