package org.brametro.janis.app.gui.browser.chartview;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * Fonts of the chart of nuclides, sized after the area they are drawn in (a cell or a bubble).
 * Fonts are cached by style and size.
 */
public final class FontFactory
{
	private static final String FAMILY = "SansSerif";

	/** Smallest size given, so that texts stay readable or are not drawn at all. */
	private static final int MIN_SIZE = 6;

	private static final Map<Integer, Font> CACHE = new HashMap<Integer, Font>();

	private FontFactory()
	{
	}

	private static synchronized Font getFont( int style, int size )
	{
		// Sizes below MIN_SIZE are raised to it, so a small area still gets a 6 point font.
		int s = Math.max( MIN_SIZE, size );
		// The key packs style and size. Two styles cannot share a key as long as sizes stay below
		// 10000.
		Integer key = Integer.valueOf( style * 10000 + s );
		Font font = CACHE.get( key );
		if ( font == null )
		{
			font = new Font( FAMILY, style, s );
			CACHE.put( key, font );
		}
		return font;
	}

	private static int minSide( Rectangle r )
	{
		// At least 1, so an empty rectangle still gives a size.
		return Math.max( 1, Math.min( r.width, r.height ) );
	}

	/**
	 * The element symbol: bold, a fifth of the smaller side (60 points for a 300 pixels bubble).
	 */
	public static Font getSymbolFont( Rectangle r )
	{
		return getFont( Font.BOLD, minSide( r ) / 5 );
	}

	/**
	 * The Z, A and N numbers around the symbol: a third of the symbol.
	 */
	public static Font getNumberFont( Rectangle r )
	{
		return getFont( Font.PLAIN, minSide( r ) / 15 );
	}

	/**
	 * The lines describing a state (half-life, spin...): a twentieth of the width.
	 */
	public static Font getTextFont( Rectangle r )
	{
		return getFont( Font.PLAIN, Math.max( 1, r.width ) / 20 );
	}

	/**
	 * The lines of a state when two states share the width: four fifths of the text font.
	 */
	public static Font getShrinkedTextFont( Rectangle r )
	{
		// For a 300 pixel width this gives 12, where getTextFont gives 15.
		return getFont( Font.PLAIN, Math.max( 1, r.width ) * 4 / 100 );
	}

	/**
	 * The texts inside a cell of the chart: about a third of the cell.
	 */
	public static Font getCellFont( int cellSize )
	{
		return getFont( Font.PLAIN, cellSize * 3 / 10 );
	}

	/**
	 * The symbol inside a cell of the chart.
	 */
	public static Font getCellSymbolFont( int cellSize )
	{
		return getFont( Font.BOLD, cellSize * 3 / 10 );
	}
}
