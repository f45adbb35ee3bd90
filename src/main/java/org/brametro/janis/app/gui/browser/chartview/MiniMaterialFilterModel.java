package org.brametro.janis.app.gui.browser.chartview;

import javax.swing.DefaultComboBoxModel;

import org.brametro.janis.database.minimaterials.colormodes.ColorMode;

/**
 * The color modes a chart can be painted with, the selected one first; a combo box model so
 * the user can choose. {@link #getFilter()} follows the selection.
 */
public class MiniMaterialFilterModel extends DefaultComboBoxModel
{
	public static final long serialVersionUID = 5350643909130537284L;

	private final MiniMaterialFilter filter;

	public MiniMaterialFilterModel( ColorMode[] colorModes )
	{
		super();
		for ( ColorMode mode : colorModes )
		{
			addElement( mode );
		}
		// With no modes the filter has no mode, so every color it gives is null.
		this.filter = new MiniMaterialFilter( colorModes.length > 0 ? colorModes[0] : null );
		if ( colorModes.length > 0 )
		{
			setSelectedItem( colorModes[0] );
		}
	}

	@Override
	public void setSelectedItem( Object item )
	{
		super.setSelectedItem( item );
		// The filter is still null during the addElement calls in the constructor, which can
		// select the first element. This check skips them.
		if ( this.filter != null && item instanceof ColorMode )
		{
			this.filter.setColorMode( (ColorMode) item );
		}
	}

	/**
	 * The filter of the selected mode; the same object whatever the selection.
	 */
	public MiniMaterialFilter getFilter()
	{
		return this.filter;
	}
}
