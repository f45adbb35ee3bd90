/*
 * A popup holding one BubbleComponent in its center, with a dark gray line border.
 */
package org.brametro.janis.app.gui.browser.chartview;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

/**
 * Popup showing a nuclide of the chart in large (its {@link BubbleComponent}).
 */
public class MiniMaterialBubble extends JPopupMenu
{
	public static final long serialVersionUID = 5350643909130537284L;

	private final BubbleComponent bubbleComponent;

	public MiniMaterialBubble( String name )
	{
		super( name );
		setName( name );
		setLayout( new BorderLayout() );
		setBorder( BorderFactory.createLineBorder( java.awt.Color.darkGray ) );
		this.bubbleComponent = new BubbleComponent();
		add( this.bubbleComponent, BorderLayout.CENTER );
	}

	public BubbleComponent getBubbleComponent()
	{
		return this.bubbleComponent;
	}

	/**
	 * Resizes to the nuclide shown before showing.
	 */
	@Override
	public void show( java.awt.Component invoker, int x, int y )
	{
		// The popup size is the component's current preferred size plus 2 in each direction, which
		// leaves room for the one-pixel border on each side. It is recomputed at every show, so it
		// follows whatever the component currently shows.
		setPopupSize( this.bubbleComponent.getPreferredSize().width + 2,
			this.bubbleComponent.getPreferredSize().height + 2 );
		super.show( invoker, x, y );
	}
}
