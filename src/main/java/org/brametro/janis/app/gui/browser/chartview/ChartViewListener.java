package org.brametro.janis.app.gui.browser.chartview;

import java.util.EventListener;

/**
 * Listener of the cells of the chart of nuclides.
 */
public interface ChartViewListener extends EventListener
{
	/** A cell was clicked once (or the bubble was asked on it). */
	public void cellClicked( ChartViewEvent e );

	/** A cell was chosen: double click, or Enter on the cursor. */
	public void cellSelected( ChartViewEvent e );

	/** The keyboard cursor moved to a cell. */
	public void cursorMovedOnCell( ChartViewEvent e );

	/** The mouse moved over a new cell. */
	public void mouseMovedOnCell( ChartViewEvent e );
}
