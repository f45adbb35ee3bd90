package org.brametro.janis.app.gui.browser.chartview;

import java.awt.Point;
import java.util.EventObject;

/**
 * Event of the chart of nuclides about a cell, given by its coordinates (x = N, y = Z).
 */
public class ChartViewEvent extends EventObject
{
	public static final long serialVersionUID = 5350643909130537284L;

	private final Point cellCoord;

	/**
	 * @param source the chart
	 * @param cellCoord the cell (x = N, y = Z); copied
	 */
	public ChartViewEvent( Object source, Point cellCoord )
	{
		super( source );
		// Copied, so later changes to the caller's Point do not move the cell of this event.
		this.cellCoord = new Point( cellCoord );
	}

	/**
	 * @return a copy of the cell coordinates (x = N, y = Z)
	 */
	public Point getCellCoord()
	{
		// Copied again, so a listener that changes the returned Point cannot change the cell seen
		// by the other listeners.
		return new Point( this.cellCoord );
	}

	@Override
	public String toString()
	{
		return "ChartViewEvent[N=" + this.cellCoord.x + ",Z=" + this.cellCoord.y + "]";
	}
}
