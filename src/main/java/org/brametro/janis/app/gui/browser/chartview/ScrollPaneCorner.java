package org.brametro.janis.app.gui.browser.chartview;

import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Upper left corner of the chart scroll pane: a diagonal, the column header title above it on
 * the right ("N") and the row header title below it on the left ("Z").
 */
public class ScrollPaneCorner extends AbstractHeader
{
	public static final long serialVersionUID = 5350643909130537284L;

	private final String columnTitle;

	private final String rowTitle;

	public ScrollPaneCorner( String columnTitle, String rowTitle )
	{
		super();
		this.columnTitle = columnTitle;
		this.rowTitle = rowTitle;
	}

	@Override
	public void paintComponent( Graphics g )
	{
		int w = getWidth();
		int h = getHeight();
		g.setColor( COLOR_BACKGROUND );
		g.fillRect( 0, 0, w, h );
		g.setColor( COLOR_BACKGROUND_DARKER_2 );
		// The diagonal runs from the upper left to the lower right. The column title sits above it
		// at the right and the row title below it at the left.
		g.drawLine( 0, 0, w, h );
		// The right and bottom edges continue the border lines of the row and column headers.
		g.drawLine( w - 1, 0, w - 1, h );
		g.drawLine( 0, h - 1, w, h - 1 );
		g.setFont( FONT );
		FontMetrics fm = g.getFontMetrics();
		g.setColor( COLOR_LABELS );
		g.drawString( this.columnTitle, w - fm.stringWidth( this.columnTitle ) - 3, fm.getAscent() + 1 );
		g.drawString( this.rowTitle, 3, h - fm.getDescent() - 2 );
	}
}
