package org.brametro.janis.app.gui.browser;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import org.brametro.janis.JanisSettings;
import org.brametro.settings.SettingsListener;

/**
 * Chart preferences (background and cursor colors) kept in step with Janis settings and published
 * to listeners as bound properties "chartColor" and "cursorColor".
 */
public class Preferences implements SettingsListener, Serializable
{
	//================================================================================
	// Data members
	//================================================================================

	public static final long serialVersionUID = 5350643909130537284L;

	private Color fieldChartColor = new Color( 0x33, 0xCC, 0xFF );
	private Color fieldCursorColor = new Color( 0xFF, 0xFF, 0x00 );

	/**
	 * Transient, so it is null after deserialization; always reach it through getPropertyChange(),
	 * which recreates it on demand.
	 */
	protected transient PropertyChangeSupport propertyChange;

	//================================================================================
	// Constructor
	//================================================================================

	/** Constructor
	 */
	public Preferences()
	{
		// Every instance registers itself with the settings singleton, so a settings change
		// updates it and fires events to its listeners.
		JanisSettings.getInstance().addSettingsListener( this );
		return;
	}

	//================================================================================
	// Property change methods
	//================================================================================

	/**
	 * Adds a PropertyChangeListener to the listener list. The listener is registered for all properties.
	 * @param listener  The PropertyChangeListener to be added
	 */
	public synchronized void addPropertyChangeListener( PropertyChangeListener listener )
	{
		getPropertyChange().addPropertyChangeListener( listener );
		return;
	}

	/**
	 * Adds a PropertyChangeListener for a specific property. The listener will be invoked only when a call on
	 * firePropertyChange names that specific property.
	 * @param propertyName  The name of the property to listen on
	 * @param listener  The PropertyChangeListener to be added
	 */
	public synchronized void addPropertyChangeListener( String propertyName, PropertyChangeListener listener )
	{
		getPropertyChange().addPropertyChangeListener( propertyName, listener );
		return;
	}

	/**
	 * Copy the values from another preferences.
	 * @param pref from which to copy the values
	 */
	public void copyFrom( Preferences pref )
	{
		// Copying onto itself is skipped; otherwise each setter fires an event only where the
		// value actually differs.
		if ( pref == this ) return;

		setCursorColor( pref.getCursorColor() );
		setChartColor( pref.getChartColor() );

		return;
	}

	/**
	 * Reports a bound property update.
	 *
	 * @param evt  The event to be fired
	 */
	public void firePropertyChange( PropertyChangeEvent evt )
	{
		getPropertyChange().firePropertyChange( evt );
		return;
	}

	/**
	 * Reports a bound property update to listeners that have been registered to track updates of all properties or a property
	 * with the specified name.
	 *
	 * Events will be fired only if the old and new values are not equal.
	 *
	 * @param propertyName  The programmatic name of the property that was changed
	 * @param oldValue  The old value of the property
	 * @param newValue  The new value of the property
	 */
	public void firePropertyChange( String propertyName, int oldValue, int newValue )
	{
		getPropertyChange().firePropertyChange( propertyName, oldValue, newValue );
		return;
	}

	/**
	 * Reports a bound property update to listeners that have been registered to track updates of all properties or a property
	 * with the specified name.
	 *
	 * No event is fired if the old and new values are equal and non-null.
	 *
	 * @param propertyName  The programmatic name of the property that was changed
	 * @param oldValue  The old value of the property
	 * @param newValue  The new value of the property
	 */
	public void firePropertyChange( String propertyName, Object oldValue, Object newValue )
	{
		getPropertyChange().firePropertyChange( propertyName, oldValue, newValue );
		return;
	}

	/**
	 * Reports a bound property update to listeners that have been registered to track updates of all properties or a property
	 * with the specified name.
	 *
	 * Events will be fired only if the old and new values are not equal.
	 *
	 * @param propertyName  The programmatic name of the property that was changed
	 * @param oldValue  The old value of the property
	 * @param newValue  The new value of the property
	 */
	public void firePropertyChange( String propertyName, boolean oldValue, boolean newValue )
	{
		getPropertyChange().firePropertyChange( propertyName, oldValue, newValue );
		return;
	}

	/**
	 * @return the chartColor
	 */
	public Color getChartColor()
	{
		return fieldChartColor;
	}

	/**
	 * @return the cursorColor
	 */
	public Color getCursorColor()
	{
		return fieldCursorColor;
	}

	/** Load the preferences from Janis settings.
	 * @return a new preferences object loaded from settings.
	 */
	public static Preferences getFromSettings()
	{
		// The constructor registers the new object as a settings listener, just as a
		// default-constructed one would be.
		Preferences result = new Preferences();

		// Fields are written directly, so no change events fire while the object is being loaded.
		result.fieldChartColor = JanisSettings.getInstance().getColor( "chart.color.background" );
		result.fieldCursorColor = JanisSettings.getInstance().getColor( "chart.color.cursor" );

		return result;
	}

	/**
	 * The getter method for the bound-property propertyChange
	 *
	 * @return  propertyChange
	 */
	protected PropertyChangeSupport getPropertyChange()
	{
		// Created lazily because the field is transient and absent after deserialization.
		if( this.propertyChange == null )
		{
			this.propertyChange = new PropertyChangeSupport ( this );
		}

		return this.propertyChange;
	}

	/**
	 * Reports whether there are any listeners for a specific property.
	 * @param propertyName  the name of the property
	 *
	 * @return true if there are one or more listeners for the given property
	 */
	public synchronized boolean hasListeners( String propertyName )
	{
		return getPropertyChange().hasListeners( propertyName );
	}

	@Override
	public void onSettingsChanged( String key )
	{
		// Keys other than the two chart color keys are ignored.
		if ( "chart.color.background".equals( key ) )
		{
			setChartColor( JanisSettings.getInstance().getColor( key ) );
		}
		else if( "chart.color.cursor".equals( key ) )
		{
			setCursorColor( JanisSettings.getInstance().getColor( key ) );
		}
	}

	/**
	 * Removes a PropertyChangeListener from the listener list for a specific property.
	 *
	 * @param listener  The PropertyChangeListener to be removed
	 */
	public synchronized void removePropertyChangeListener( PropertyChangeListener listener )
	{
		getPropertyChange().removePropertyChangeListener( listener );
	}

	/**
	 * Remove a PropertyChangeListener for a specific property.
	 * @param propertyName  The name of the property that was listened on
	 * @param listener  The PropertyChangeListener to be removed
	 */
	public synchronized void removePropertyChangeListener( String propertyName, PropertyChangeListener listener )
	{
		getPropertyChange().removePropertyChangeListener( propertyName, listener );
		return;
	}


	/** Save a preferences object in Janis settings
	 * @param p a preferences object to save.
	 */
	public static void saveInSettings( Preferences p )
	{
		// Writes both colors and then persists the whole settings store.
		JanisSettings.getInstance().setColor( "chart.color.background", p.fieldChartColor );
		JanisSettings.getInstance().setColor( "chart.color.cursor", p.fieldCursorColor );

		JanisSettings.getInstance().save();

		return;
	}

	/**
	 * @param chartColor the chartColor to set
	 */
	public void setChartColor( Color chartColor )
	{
		Color oldValue = this.fieldChartColor;
		this.fieldChartColor = chartColor;
		// PropertyChangeSupport suppresses the event only when old and new are equal and non-null,
		// so setting the same color again fires nothing.
		firePropertyChange( "chartColor", oldValue, chartColor );

		return;
	}

	/**
	 * @param cursorColor the cursorColor to set
	 */
	public void setCursorColor( Color cursorColor )
	{
		Color oldValue = this.fieldCursorColor;
		this.fieldCursorColor = cursorColor;
		firePropertyChange( "cursorColor", oldValue, cursorColor );

		return;
	}

	/** Return a string containing a representation of this object.
	 * @return a string containing a representation of this object.
	 */
	@Override
	public String toString()
	{
		return getClass().getName() + ":" + getChartColor() + "," + getCursorColor();
	}

}
