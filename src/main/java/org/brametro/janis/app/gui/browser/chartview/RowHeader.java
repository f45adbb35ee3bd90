/*
 * Paints the ruler left of the chart. Each paint fills the clipped area, draws a right border,
 * then for every gridStep-th row draws a tick and the label origin - row. Row 0 is therefore the
 * highest Z, and Z decreases downward. Labels are right-aligned against their tick. Until cellSize
 * and gridStep are both positive, only the background and border are drawn. setPreferredHeight
 * keeps the header as tall as the chart.
 */
package org.brametro.janis.app.gui.browser.chartview;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Header left of the chart: the Z of every grid step, the highest Z at the top (the origin).
 */
public class RowHeader extends AbstractHeader
{
	public static final long serialVersionUID = 5350643909130537284L;

	public RowHeader()
	{
		super();
		setName( "RowHeader" );
		setPreferredSize( new Dimension( SIZE, 0 ) );
	}

	/**
	 * @param height the height of the chart
	 */
	public void setPreferredHeight( int height )
	{
		setPreferredSize( new Dimension( SIZE, height ) );
		revalidate();
	}

	@Override
	public void paintComponent( Graphics g )
	{
		Rectangle clip = g.getClipBounds();
		// With no clip set, the whole component is painted.
		if ( clip == null )
		{
			clip = new Rectangle( getSize() );
		}
		g.setColor( COLOR_BACKGROUND );
		g.fillRect( clip.x, clip.y, clip.width, clip.height );
		g.setColor( COLOR_BACKGROUND_DARKER_2 );
		g.drawLine( getWidth() - 1, clip.y, getWidth() - 1, clip.y + clip.height );
		if ( this.cellSize <= 0 || this.gridStep <= 0 )
		{
			return;
		}
		g.setFont( FONT );
		FontMetrics fm = g.getFontMetrics();
		int step = this.cellSize * this.gridStep;
		// The first row is one grid step above the clip so that partly visible labels are still
		// drawn. For example, cellSize 10 and gridStep 5 give step 50; clip.y 120 gives first (2 -
		// 1) * 5 = 5.
		int first = Math.max( 0, ( clip.y / step ) - 1 ) * this.gridStep;
		int last = ( ( clip.y + clip.height ) / step + 1 ) * this.gridStep;
		for ( int row = first; row <= last; row += this.gridStep )
		{
			int z = this.origin - row;
			// Rows further down can only have lower Z, so the loop stops at the first negative
			// one. For example, origin 12 and gridStep 5 draw 12, 7 and 2, then stop at -3.
			if ( z < 0 )
			{
				break;
			}
			int center = row * this.cellSize + this.cellSize / 2;
			g.setColor( COLOR_BACKGROUND_DARKER_1 );
			g.drawLine( getWidth() - 5, center, getWidth() - 1, center );
			String label = Integer.toString( z );
			g.setColor( COLOR_LABELS );
			// Adding half the ascent to the row center roughly centers the digits on the tick.
			g.drawString( label, getWidth() - 7 - fm.stringWidth( label ), center + fm.getAscent() / 2 - 1 );
		}
	}
}
