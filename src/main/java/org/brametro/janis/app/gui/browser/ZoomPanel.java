/*
 * Offers a zoom factor between 1 and 500 through two linked controls: an editable combo box of
 * preset levels on the left and a slider in the center. The zoom is published as the bound
 * property "zoom". User edits in either control reach setZoom through itemStateChanged or
 * stateChanged. setZoom stores the value, pushes it back into both controls and fires the property
 * change, while the aligning flag stops the controls' own events from re-entering it.
 */
package org.brametro.janis.app.gui.browser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.brametro.tools.JComponentTestBench;

public class ZoomPanel extends JPanel implements ItemListener, ChangeListener
{
	//================================================================================
	// Constants
	//================================================================================

	private static final int ZOOM_DEFAULT = 25;
	/**
	 * Preset levels listed in the combo; other values can still be shown or typed because the
	 * combo is editable, as setZoom(37) in the test bench shows.
	 */
	private static final Integer[] COMBO_ZOOM_LEVELS = { 5, 25, 50, 100, 150, 200, 300, 400 };

	//================================================================================
	// Data members
	//================================================================================

	private JComboBox jCombo;
	private JSlider jSlider;
	/**
	 * True only while setZoom is pushing a value into the controls, so both listeners ignore the
	 * events that this push causes.
	 */
	private boolean aligning;

	public static final String PROPERTY_ZOOM = "zoom";

	private int zoom = ZOOM_DEFAULT;

	//================================================================================
	// Constructor
	//================================================================================

	/** Constructor
	 */
	public ZoomPanel()
	{
		super( new BorderLayout() );

		setName( "ZoomPanel" );

		add( getJCombo(), BorderLayout.WEST );

		add( getJSlider(), BorderLayout.CENTER );

		return;
	}

	//================================================================================
	// Public methods
	//================================================================================

	/**
	 * @return the zoom
	 */
	public int getZoom()
	{
		return zoom;
	}

	/**
	 * @param zoom the zoom to set
	 */
	public void setZoom( int zoom )
	{
		int oldZoom = this.zoom;

		this.zoom = zoom;

		// Keep combo & slider synchronized
		aligning = true;

		// Without the aligning flag these two calls would fire itemStateChanged and stateChanged,
		// which would call setZoom again from inside setZoom.
		getJCombo().setSelectedItem( zoom );
		getJSlider().setValue( zoom );

		aligning = false;

		// The int overload inherited from Component fires nothing when the old and new values are
		// equal, so setting the current zoom again notifies no listener.
		firePropertyChange( PROPERTY_ZOOM, oldZoom, zoom );

		return;
	}

	/** Show the panel in a test bench.
	 * @param args unused
	 */
	public static void main( String[] args )
	{
		try
		{
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );

			JComponentTestBench bench = new JComponentTestBench( new ZoomPanel(), 2 );

			bench.addButton( "setZoom(25)", "setZoom", int.class, 25 );
			bench.addButton( "setZoom(37)", "setZoom", int.class, 37 );
			bench.go();
		}
		catch( Throwable exception )
		{
			exception.printStackTrace( System.out );
		}

		return;
	}

	//================================================================================
	// Private methods
	//================================================================================

	/** Return the editable combo box of zoom levels, creating it on first use.
	 * @return  jCombo
	 */
	private JComboBox getJCombo()
	{
		if( this.jCombo == null )
		{
			this.jCombo = new JComboBox( COMBO_ZOOM_LEVELS );
			this.jCombo.setMaximumRowCount( COMBO_ZOOM_LEVELS.length );
			// The combo is created before anything is added, so the panel is still empty here; the
			// width is fixed at 50 pixels and the height comes from the empty panel.
			Dimension dim = getPreferredSize();
			this.jCombo.setPreferredSize( new Dimension( 50, dim.height ) );
			this.jCombo.setEditable( true );
			this.jCombo.setSelectedItem( this.zoom );
			this.jCombo.addItemListener( this );
		}

		return this.jCombo;
	}

	/** Return the zoom slider, creating it on first use.
	 * @return The zoom slider.
	 */
	private JSlider getJSlider()
	{
		if( this.jSlider == null )
		{
			this.jSlider = new JSlider();
			this.jSlider.setPaintLabels( false );
			this.jSlider.setPaintTicks( false );
			// The range 1 to 500 matches the bounds that itemStateChanged enforces on typed
			// values.
			this.jSlider.setMinimum( 1 );
			this.jSlider.setMaximum( 500 );
			this.jSlider.setRequestFocusEnabled( false );
			this.jSlider.setValue( this.zoom );
			this.jSlider.addChangeListener( this );
		}

		return this.jSlider;
	}

	/**
	 * Invoked when an item has been selected or deselected by the user.
	 * The code written for this method performs the operations
	 * that need to occur when an item is selected (or deselected).
	 */
	@Override
	public void itemStateChanged( ItemEvent evt )
	{
		// The combo fires a DESELECTED event for the old item and a SELECTED one for the new item;
		// only the latter is handled.
		if ( !this.aligning && evt.getSource() == getJCombo() && evt.getStateChange() == ItemEvent.SELECTED )
		{
			Object obj = getJCombo().getSelectedItem();

			Integer newZoom = null;

			if ( obj instanceof Integer )
			{
				newZoom = (Integer) obj;
			}
			else if ( obj instanceof String )
			{
				try
				{
					newZoom = Integer.valueOf( (String) obj );
				}
				catch( NumberFormatException e )
				{
					// On text such as "abc", newZoom stays null, so after the dialog the zoom is
					// left unchanged.
					JOptionPane.showMessageDialog( getJCombo(), "Enter a number between 1 and 500", "Zoom", JOptionPane.ERROR_MESSAGE );
				}
			}

			if ( newZoom != null )
			{
				int z = newZoom.intValue();

				// Example: typing 600 shows "Maximum zoom is 500" and keeps the previous zoom,
				// while typing 37 passes both checks and calls setZoom(37).
				if ( z < 1 )
				{
					JOptionPane.showMessageDialog( getJCombo(), "Minimum zoom is 1", "Zoom", JOptionPane.ERROR_MESSAGE );
				}
				else if ( z > 500 )
				{
					JOptionPane.showMessageDialog( getJCombo(), "Maximum zoom is 500", "Zoom", JOptionPane.ERROR_MESSAGE );
				}
				else
				{
					setZoom( z );
				}
			}
		}

		return;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void stateChanged( ChangeEvent e )
	{
		// This fires on every value change while the slider is dragged, so each intermediate value
		// goes through setZoom and its property change.
		if ( !this.aligning && e.getSource() == getJSlider() )
		{
			setZoom( this.jSlider.getValue() );
		}

		return;
	}
}
