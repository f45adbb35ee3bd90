package org.brametro.janis.app.gui.browser.chartview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;

import org.brametro.janis.database.minimaterials.MiniMaterial;
import org.brametro.janis.database.minimaterials.MiniMaterialState;
import org.brametro.tools.ColorToolbox;
import org.brametro.tools.FontToolbox;

/**
 * Component displaying a nuclide bubble (symbol, Z, A, N and the chart strings of its states).
 */
public class BubbleComponent extends JComponent
{
	//================================================================================
	// Constants
	//================================================================================

	private static final int PANEL_WIDTH = 300;

	//================================================================================
	// Data members
	//================================================================================

	/**
	 * Data member containing the nuclide to display
	 */
	private MiniMaterial miniMaterial;

	/**
	 * Data member containing the filter giving the colors of the bubble
	 */
	private MiniMaterialFilter filter;

	//================================================================================
	// Constructors
	//================================================================================

	/**
	 * Create bubble component
	 */
	public BubbleComponent()
	{
		init();
	}

	//================================================================================
	// Property methods
	//================================================================================


	/**
	 * Returns the filter.
	 *
	 * @return  filter
	 */
	public MiniMaterialFilter getFilter()
	{
		return this.filter;
	}

	/**
	 * Returns the displayed nuclide.
	 *
	 * @return  miniMaterial
	 */
	public MiniMaterial getMiniMaterial()
	{
		return this.miniMaterial;
	}
	//================================================================================
	// Public methods
	//================================================================================


	/**
	 * Starts with no nuclide and an empty size.
	 */
	private void init()
	{
		// With no nuclide the preferred size becomes 0x0, so the component takes no space until a
		// nuclide is set.
		this.setMiniMaterial( null );
		this.updatePanelDimension();
	}

	/**
	 * Paints the bubble of the current nuclide using the colors given by the filter.
	 *
	 * @param g the Graphics object to paint with
	 */
	@Override
	public void paintComponent( Graphics g )
	{
		// Paint background of panel
		super.paintComponent( g );

		MiniMaterial miniMat = getMiniMaterial();

		// Nothing is painted beyond the background unless both a nuclide and a filter are present.
		if ( miniMat == null )
		{
			return;
		}


		MiniMaterialFilter filter = this.getFilter();

		if ( filter == null )
		{
			return;
		}

		// Saved so the caller's antialiasing hint is restored at the end.
		Object oldAntialiasingHint = null;

		if ( g instanceof Graphics2D )
		{
			oldAntialiasingHint = ( (Graphics2D) g ).getRenderingHint( RenderingHints.KEY_ANTIALIASING );
			( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

		}

		Rectangle r = new Rectangle( this.getSize() );
		Color colTmp = g.getColor();
		Font fontTmp = g.getFont();

		MiniMaterialState groundState = miniMat.getGroundState();
		MiniMaterialState metaState = miniMat.getFirstMetastableState();

		Color gndStateBackground = filter.getGroundColor( miniMat );
		Color metaStateBackground = filter.getFisrtMetastableColor( miniMat );

		if ( gndStateBackground != null )
		{
			g.setColor( gndStateBackground );
			// Inset by one pixel so the black border drawn next fits inside the component.
			g.fillRect( r.x + 1, r.y + 1, r.width - 2, r.height - 2 );
		}

		// A border and symbol are drawn when either state has a color; the symbol text color still
		// comes from the ground color.
		if ( gndStateBackground!=null || ( metaState!=null && metaStateBackground!=null ) )
		{
			g.setColor( Color.black );
			g.drawRect( r.x + 1, r.y + 1, r.width - 2, r.height - 2 );
		}

		// Symbol
		int symPartHeight = 0;

		if ( gndStateBackground!=null || ( metaState!=null && metaStateBackground!=null ) )
		{
			g.setColor( ColorToolbox.getContrastColor( gndStateBackground ) );
			String sym = miniMat.getSymbol();
			g.setFont( FontFactory.getSymbolFont( r ) );
			FontMetrics fm = g.getFontMetrics();
			int symW = fm.stringWidth( sym );
			int symX = r.x + (r.width - symW) / 2;
			// The symbol sits in the top band; symPartHeight records its height so the state texts
			// start below it.
			int symY = r.y + fm.getAscent();
			symPartHeight = fm.getHeight();
			g.drawString( sym, symX, symY );

			// Draw Z,A and N
			String aText = miniMat.getAString();
			int ascent = FontToolbox.getStringHeight( g, "H", g.getFont() );
			g.setFont( FontFactory.getNumberFont( r ) );
			fm = g.getFontMetrics();
			// A is drawn left of the symbol, raised by the difference between the heights of "H"
			// and "0", so it sits as a superscript.
			int aX = symX - fm.stringWidth( aText ) - 2;
			int aY = symY - ascent + FontToolbox.getStringHeight( g, "0", g.getFont() );
			g.drawString( aText, aX, aY );
			String zText = miniMat.getZString();
			int zX = symX - fm.stringWidth( zText ) - 2;
			g.drawString( zText, zX, symY );
			String nText = miniMat.getNString();
			// N is drawn right of the symbol with a 4 pixel gap.
			int nX = symX + symW + 4;
			g.drawString( nText, nX, symY );
		}

		if ( metaState!=null )
		{
			// With a metastable state, the left half below the symbol holds it and the right half
			// holds the ground state.
			Rectangle miniRect = new Rectangle( r.x + 2, r.y + symPartHeight, r.width / 2 - 2, r.height - symPartHeight - 2 );

			if ( metaStateBackground != null )
			{
				g.setColor( metaStateBackground );
				g.fillRect( miniRect.x, miniRect.y, miniRect.width, miniRect.height );
				g.setColor( Color.black );
				g.drawRect( miniRect.x, miniRect.y, miniRect.width, miniRect.height );
			}
		}

		if ( metaState == null )
		{
			if ( gndStateBackground != null )
			{
				// Show ground state
				g.setColor( ColorToolbox.getContrastColor( gndStateBackground ) );
				g.setFont( FontFactory.getTextFont( r ) );
				paintStateInfo( g, groundState, new Rectangle( r.x, r.y + symPartHeight, r.width, r.height - symPartHeight ), false );
			}
		}
		else
		{
			g.setFont( FontFactory.getShrinkedTextFont( r ) );

			if ( gndStateBackground != null )
			{
				g.setColor( ColorToolbox.getContrastColor( gndStateBackground ) );
				paintStateInfo( g, groundState, new Rectangle( r.x + r.width / 2, r.y + symPartHeight, r.width / 2, r.height - symPartHeight ), true );
			}

			if ( metaStateBackground != null )
			{
				g.setColor( ColorToolbox.getContrastColor( metaStateBackground ) );
				paintStateInfo( g, metaState, new Rectangle( r.x, r.y + symPartHeight, r.width / 2, r.height - symPartHeight ), true );
			}
		}

		// Restores the caller's font, color and antialiasing, since the Graphics may be shared
		// with other painting.
		g.setFont( fontTmp );
		g.setColor( colTmp );
		if ( g instanceof Graphics2D )
		{
			( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_ANTIALIASING, oldAntialiasingHint );
		}
	}

	/**
	 * Paints the chart strings of a state, or "No data" when there is no state.
	 * @param g the graphics to paint with
	 * @param miniMatState the state to describe, may be null
	 * @param r the area to paint in
	 * @param preferShrinkedFont whether to always use the shrinked font
	 */
	private void paintStateInfo( Graphics g, MiniMaterialState miniMatState, Rectangle r, boolean preferShrinkedFont )
	{
		String[] lines = null;

		if ( miniMatState == null )
		{
			lines = new String[1];
			lines[0] = "No data";
		}
		else
		{
			lines = miniMatState.getChartStrings();
		}

		paintStrings( g, r, lines, preferShrinkedFont );
	}

	/**
	 * Paints the texts centered in the area, one per line, falling back to the shrinked font when a line is too wide.
	 * @param g the graphics to paint with
	 * @param area the area to paint in
	 * @param texts the lines to paint
	 * @param preferShrinkedFont whether to always use the shrinked font
	 */
	private static void paintStrings( Graphics g, Rectangle area, String[] texts, boolean preferShrinkedFont )
	{
		Font oldFont = g.getFont();

		// Fonts are sized for a fixed 300x300 area, not for the target area, so text size matches
		// the preferred height computed in updatePanelDimension.
		Font f1 = FontFactory.getTextFont( new Rectangle( PANEL_WIDTH, 300 ) );
		Font f2 = FontFactory.getShrinkedTextFont( new Rectangle( PANEL_WIDTH, 300 ) );

		FontMetrics fm1 = g.getFontMetrics( f1 );
		FontMetrics fm2 = g.getFontMetrics( f2 );


		// Line spacing always follows the normal font, even for lines drawn in the shrinked font.
		int fontHeight = fm1.getHeight();
		int lineY = area.y + fm1.getAscent();

		for ( int line = 0; line < texts.length; line++ )
		{
			int w1 = fm1.stringWidth( texts[line] );
			int w2 = fm2.stringWidth( texts[line] );

			int w;

			// The shrinked font is used when requested or when the line is wider than the area; a
			// line may still overflow in the shrinked font.
			if ( preferShrinkedFont || w1 > area.width )
			{
				g.setFont( f2 );
				w = w2;
			}
			else
			{
				g.setFont( f1 );
				w = w1;
			}


			g.drawString( texts[line], area.x + (area.width - w) / 2, lineY );
			lineY += fontHeight;
		}

		g.setFont( oldFont );
	}


	/**
	 * Sets the filter.
	 *
	 * @param newFilter
	 */
	public void setFilter( MiniMaterialFilter newFilter )
	{
		this.filter = newFilter;
	}

	/**
	 * Sets the nuclide to display and updates the size.
	 *
	 * @param newMiniMaterial
	 */
	public void setMiniMaterial( MiniMaterial newMiniMaterial )
	{
		this.miniMaterial = newMiniMaterial;

		this.updatePanelDimension();

		return;
	}


	/**
	 * Sizes the component for the number of lines of its states.
	 */
	private void updatePanelDimension()
	{
		if ( this.miniMaterial == null )
		{
			setPreferredSize( new Dimension( 0, 0 ) );
			setSize( new Dimension( 0, 0 ) );

			return;
		}


		MiniMaterialState groundState = this.miniMaterial.getGroundState();
		MiniMaterialState metaState = this.miniMaterial.getFirstMetastableState();

		final int NB_LINES_MIN = 3;

		// Sized for the larger of the two states, with at least 3 lines; for example 2 ground
		// lines, 4 meta lines and a 12 pixel font height give 150 + 4*12 = 198.
		int nbLinesGround = groundState != null ? groundState.getChartStrings().length : 0;
		int nbLinesMeta = metaState != null ? metaState.getChartStrings().length : 0;

		int nbLines = Math.max( NB_LINES_MIN, Math.max( nbLinesGround, nbLinesMeta ) );

		FontMetrics fm = this.getFontMetrics( FontFactory.getTextFont( new Rectangle( PANEL_WIDTH, 300 ) ) );
		int fontHeight = fm.getHeight();

		int bubbleHeight = 150;

		bubbleHeight += nbLines * fontHeight;

		this.setPreferredSize( new Dimension( PANEL_WIDTH, bubbleHeight ) );
		this.setSize( new Dimension( PANEL_WIDTH, bubbleHeight ) );
	}
}
