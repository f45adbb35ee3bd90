/*
 * Base of a tree of settings objects that reports every change upward. Each node owns a
 * PropertyChangeSupport whose first listener is its parent, so a change fired by a child is
 * re-fired by the parent's propertyChange and climbs to the root. Subclasses load and save their
 * values through a Settings store under a key prefix.
 */
package org.brametro.janis.ui.viewer.common.settings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import org.apache.log4j.Logger;
import org.brametro.settings.Settings;

public abstract class AbstractSettings implements PropertyChangeListener, Serializable {

  public static final long serialVersionUID = 5350643909130537284L;

  private static final Logger logger = Logger.getLogger(AbstractSettings.class);
  /**
   * Final, so the reflective field walks in the XML converter and in dump skip it; the parent
   * reaches an object only through its constructors.
   */
  private final AbstractSettings parentSettings;
  private transient PropertyChangeSupport propertyChangeSupport;
  protected final String settingsName;

  public AbstractSettings(AbstractSettings parentSettings,
                          String settingsName) {
    this.parentSettings = parentSettings;
    this.settingsName = settingsName;

    this.propertyChangeSupport = new PropertyChangeSupport(this);
    if (parentSettings != null)
      this.propertyChangeSupport.addPropertyChangeListener(parentSettings);
  }

  /**
   * Copies only the name; the parent comes from the argument, and subclasses copy their own
   * fields.
   */
  public AbstractSettings(AbstractSettings parentSettings,
                          AbstractSettings toCopy) {
    this(parentSettings, toCopy.settingsName);
  }

  public abstract void initializeFromSettings(Settings settings, String prefix);

  public abstract void storeSettings(Settings settings, String prefix);

  // =========================================================================

  // the transient change support is rebuilt after deserialization
  public Object readResolve() {
    this.propertyChangeSupport = new PropertyChangeSupport(this);
    // Re-registers the parent so changes bubble up again once the object has been read back.
    if (parentSettings != null)
      this.propertyChangeSupport.addPropertyChangeListener(parentSettings);
    return this;
  }

  public String getSettingsName() {
    return this.settingsName;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    propertyChangeSupport.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    propertyChangeSupport.removePropertyChangeListener(listener);
  }

  public void firePropertyChange(String propertyName, Object newValue) {
    logger.debug(getClass().toString() + " firePropertyChange(" + propertyName
        + "," + newValue + ")");
    // The name gets only this node's prefix: a LineSettings named line firing stroke sends
    // line.stroke, and its parent re-fires that same event unchanged. Because the old value is
    // null, the event is sent even when the new value equals the current one.
    propertyChangeSupport.firePropertyChange(settingsName + "."
        + propertyName, null, newValue);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    logger.debug(getClass().toString() + " " + evt.getPropertyName());
    // Forwards the child's event object itself, so listeners higher up see the child as source and
    // the child's prefixed name.
    propertyChangeSupport.firePropertyChange(evt);
  }
}
