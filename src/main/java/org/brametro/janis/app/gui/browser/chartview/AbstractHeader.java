package org.brametro.janis.app.gui.browser.chartview;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Base for chart row and column headers; subclasses paint using the cell size, grid step and
 * origin set by the chart.
 */
public abstract class AbstractHeader extends JComponent
{
	//================================================================================
	// Data members
	//================================================================================
    protected static final int SIZE = 25;

    protected static final Font      FONT = new Font( "SansSerif", Font.PLAIN, 10 );
    protected static final Color     COLOR_BACKGROUND          = new Color( 0xC0, 0xB7, 0x8F );
    /**
     * Two darker shades derived from the background, each one step darker than the previous.
     */
    protected static final Color     COLOR_BACKGROUND_DARKER_1 = COLOR_BACKGROUND.darker();
    protected static final Color     COLOR_BACKGROUND_DARKER_2 = COLOR_BACKGROUND_DARKER_1.darker();
    protected static final Color     COLOR_LABELS    = Color.black;

	protected int cellSize;

	protected int gridStep;

	protected int origin;

	//================================================================================
	// Constructor
	//================================================================================

	/** Create the header panel.
	 */
	public AbstractHeader()
	{
		super();

		setBackground( COLOR_BACKGROUND );
		setOpaque( true );
	}

	//================================================================================
	// Public methods
	//================================================================================

	/**
	 * Paints the header.
	 *
	 * @param g the Graphics object to paint with
	 */
	@Override
	public abstract void paintComponent( Graphics g );

	/**
	 * @param origin The origin of the corner of the table.
	 */
	public void setOrigin( int origin )
	{
		// Fields are only stored here; no repaint is requested, so callers must trigger a repaint.
		this.origin = origin;
	}

	/**
	 * @param gridStep the gridStep to set
	 */
	public void setGridStep( int gridStep )
	{
		this.gridStep = gridStep;

		return;
	}

	/**
	 * @param cellSize the cellSize to set
	 */
	public void setCellSize( int cellSize )
	{
		this.cellSize = cellSize;
	}
}
