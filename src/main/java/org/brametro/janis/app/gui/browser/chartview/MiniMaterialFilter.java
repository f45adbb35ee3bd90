package org.brametro.janis.app.gui.browser.chartview;

import java.awt.Color;

import org.brametro.janis.database.minimaterials.MiniMaterial;
import org.brametro.janis.database.minimaterials.MiniMaterialState;
import org.brametro.janis.database.minimaterials.colormodes.ColorMode;

/**
 * Gives the colors of the cells of the chart through a {@link ColorMode}: the color of a state
 * the mode supports, the "no data" color of the mode otherwise; null when the color is turned
 * off (the cell is then not drawn). Without a mode, every color is null.
 */
public class MiniMaterialFilter
{
	private ColorMode colorMode;

	public MiniMaterialFilter( ColorMode colorMode )
	{
		this.colorMode = colorMode;
	}

	/**
	 * Changes the mode; the views using the filter are to be repainted.
	 */
	public void setColorMode( ColorMode colorMode )
	{
		this.colorMode = colorMode;
	}

	/**
	 * The color of a state, null if not drawn.
	 */
	public Color getStateColor( MiniMaterialState state )
	{
		if ( this.colorMode == null )
		{
			return null;
		}
		if ( state == null || !this.colorMode.support( state ) )
		{
			// A missing state, or one the mode does not support, gets the mode's color for null,
			// which is its "no data" color.
			return this.colorMode.getColorFor( null );
		}
		return this.colorMode.getColorFor( state );
	}

	/**
	 * The color of the ground state of the nuclide.
	 */
	public Color getGroundColor( MiniMaterial miniMaterial )
	{
		return getStateColor( miniMaterial.getGroundState() );
	}

	/**
	 * The color of the first metastable state of the nuclide, null if it has none.
	 */
	public Color getFisrtMetastableColor( MiniMaterial miniMaterial )
	{
		MiniMaterialState meta = miniMaterial.getFirstMetastableState();
		// A nuclide without a metastable state gets null, never the "no data" color, so the
		// painter draws no triangle for it.
		return meta == null ? null : getStateColor( meta );
	}
}
