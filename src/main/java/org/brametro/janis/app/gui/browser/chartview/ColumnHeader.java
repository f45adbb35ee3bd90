/*
 * Paints the ruler above the chart. Each paint fills the clipped area, draws a bottom border, then
 * for every gridStep-th column draws a tick and the label origin + column, centered on that
 * column. The cellSize, gridStep and origin fields come from AbstractHeader; until cellSize and
 * gridStep are both positive, only the background and border are drawn. setPreferredWidth keeps
 * the header as wide as the chart.
 */
package org.brametro.janis.app.gui.browser.chartview;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Header above the chart: the N of every grid step, centered on its column.
 */
public class ColumnHeader extends AbstractHeader
{
	public static final long serialVersionUID = 5350643909130537284L;

	public ColumnHeader()
	{
		super();
		setName( "ColumnHeader" );
		setPreferredSize( new Dimension( 0, SIZE ) );
	}

	/**
	 * @param width the width of the chart
	 */
	public void setPreferredWidth( int width )
	{
		// Revalidating makes the layout pick up the new width at once.
		setPreferredSize( new Dimension( width, SIZE ) );
		revalidate();
	}

	@Override
	public void paintComponent( Graphics g )
	{
		Rectangle clip = g.getClipBounds();
		// getClipBounds returns null when no clip is set, so the whole component is painted
		// instead.
		if ( clip == null )
		{
			clip = new Rectangle( getSize() );
		}
		g.setColor( COLOR_BACKGROUND );
		g.fillRect( clip.x, clip.y, clip.width, clip.height );
		g.setColor( COLOR_BACKGROUND_DARKER_2 );
		g.drawLine( clip.x, getHeight() - 1, clip.x + clip.width, getHeight() - 1 );
		// This guard also keeps the division by step below from dividing by zero.
		if ( this.cellSize <= 0 || this.gridStep <= 0 )
		{
			return;
		}
		g.setFont( FONT );
		FontMetrics fm = g.getFontMetrics();
		int step = this.cellSize * this.gridStep;
		// Labels start one grid step before the clip so that a label whose text spills into the
		// clip is still drawn. For example, cellSize 10 and gridStep 5 give step 50; clip.x 230
		// gives first (4 - 1) * 5 = 15; clip.width 100 gives last (330 / 50 + 1) * 5 = 35.
		int first = Math.max( 0, ( clip.x / step ) - 1 ) * this.gridStep;
		int last = ( ( clip.x + clip.width ) / step + 1 ) * this.gridStep;
		for ( int col = first; col <= last; col += this.gridStep )
		{
			int center = col * this.cellSize + this.cellSize / 2;
			g.setColor( COLOR_BACKGROUND_DARKER_1 );
			g.drawLine( center, getHeight() - 5, center, getHeight() - 1 );
			String label = Integer.toString( this.origin + col );
			g.setColor( COLOR_LABELS );
			g.drawString( label, center - fm.stringWidth( label ) / 2, getHeight() - 7 );
		}
	}
}
