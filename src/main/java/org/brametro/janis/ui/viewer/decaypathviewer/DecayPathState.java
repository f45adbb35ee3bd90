/*
 * Holds what a decay path viewer shows: one producer under its refs, the decay path read from it
 * when the state is built, a strings manager labelled from that path, and the drawing settings.
 * The state listens to its current settings and turns every property change of them, as well as
 * every swap of the settings object, into a SETTINGS_CHANGED event for its decay path listeners.
 * Its two event senders are transient and are rebuilt after Java deserialization.
 */
package org.brametro.janis.ui.viewer.decaypathviewer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;
import org.brametro.janis.ui.viewer.RenderDataEvent;
import org.brametro.janis.ui.viewer.ViewerState;
import org.brametro.janis.ui.viewer.ViewerStateEventSender;
import org.brametro.janis.ui.viewer.ViewerStateListener;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathSettings;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathViewerAvailableSettings;
import org.brametro.janis.view.Producer;
import org.brametro.janis.view.decaypath.DecayPath;
import org.brametro.janis.view.decaypath.DecayPathException;
import org.brametro.janis.view.decaypath.DecayPathProducer;

/**
 * The state of a decay path viewer: the decay path of one producer, read once, and the
 * settings it is drawn with.
 */
public class DecayPathState implements ViewerState, PropertyChangeListener
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final AbsoluteRefs refs;
    private final DecayPathProducer decayPathProducer;
    private final DecayPath decayPath;
    private DecayPathSettings settings;
    private final DecayPathViewerStringManager stringsManager;
    /**
     * Both senders are transient, so initTransients rebuilds them; every add and remove listener
     * method goes through one of them.
     */
    private transient ViewerStateEventSender viewerStateEventSender;
    private transient EventSender decayPathEventSender;

    /**
     * Sends DecayPathEvents to the listeners added through addDecayPathListener, the only adding
     * path shown, which is why the cast to DecayPathListener in fireSettingsChanged holds.
     */
    private static class EventSender extends JanisEventSender
    {
        EventSender(DecayPathState source)
        {
            super(source);
        }

        void fireSettingsChanged(DecayPathSettings settings)
        {
            DecayPathEvent e = new DecayPathEvent((DecayPathState) source, DecayPathEvent.SETTINGS_CHANGED, settings);
            synchronized (this)
            {
                // Listeners are copied to an array under the sender's lock, so a listener that
                // adds or removes listeners during its callback does not change the round in
                // progress; the callbacks themselves run while the lock is held.
                for (JanisListener l : listeners.toArray(new JanisListener[listeners.size()]))
                    ((DecayPathListener) l).onDecayPathEvent(e);
            }
        }
    }

    /**
     * Reads the decay path at once, so a producer that cannot give it is refused here. The state
     * takes the last selected decay path settings.
     */
    public DecayPathState(AbsoluteRefs refs, DecayPathProducer decayPathProducer) throws DecayPathException
    {
        this.refs = refs;
        this.decayPathProducer = decayPathProducer;
        // The path is read only here and kept in a final field.
        this.decayPath = decayPathProducer.getDecayPath();
        // Checked before the strings manager calls getInitialMaterialId on the path, which would
        // otherwise fail on null.
        if (decayPath == null)
            throw new DecayPathException("No decay path for " + refs);
        this.stringsManager = new DecayPathViewerStringManager(this);
        this.stringsManager.setDecayPath(decayPath);
        // The producer's label is the initial material id followed by " decay path".
        this.stringsManager.addProducer(refs, decayPath.getInitialMaterialId() + " decay path");
        this.settings = DecayPathViewerAvailableSettings.getInstance().getLastSelectedSettings();
        // Registering here means any property change of these settings reaches propertyChange.
        this.settings.addPropertyChangeListener(this);
        // Until this call the listener methods have no sender to use.
        initTransients();
    }

    private void initTransients()
    {
        viewerStateEventSender = new ViewerStateEventSender(this);
        decayPathEventSender = new EventSender(this);
    }

    /**
     * Java deserialization skips the constructor and leaves transient fields null, so the senders
     * are rebuilt once the default fields are read.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        initTransients();
    }

    public ViewerType getViewerType()
    {
        return ViewerType.DECAYPATHVIEWER;
    }

    public AbsoluteRefs getRefs()
    {
        return refs;
    }

    public DecayPath getDecayPath()
    {
        return decayPath;
    }

    public DecayPathViewerStringManager getStringsManager()
    {
        return stringsManager;
    }

    public DecayPathSettings getSettings()
    {
        return settings;
    }

    /** Moves the listener to the new settings and tells the decay path listeners. */
    public void setSettings(DecayPathSettings settings)
    {
        // Detaches this state from the old settings first, so their later changes fire no events
        // here.
        if (this.settings != null)
            this.settings.removePropertyChangeListener(this);
        this.settings = settings;
        // The new settings must not be null, as the listener is added to them at once.
        this.settings.addPropertyChangeListener(this);
        // Listeners get an event even when the same settings object is set again.
        decayPathEventSender.fireSettingsChanged(settings);
    }

    /**
     * Any property change of the current settings, whatever its name, becomes one SETTINGS_CHANGED
     * event carrying the whole settings object; the property event itself is not passed on.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        decayPathEventSender.fireSettingsChanged(settings);
    }

    /**
     * True only for refs equal to those of the one producer this state shows.
     */
    public boolean isDisplaying(AbsoluteRefs refs)
    {
        return this.refs.equals(refs);
    }

    public Set<AbsoluteRefs> getDisplayedRefs()
    {
        // A one-element set that cannot be modified.
        return Collections.singleton(refs);
    }

    public Map<AbsoluteRefs, ? extends Producer> getDisplayedProducers()
    {
        // Maps the single refs to the producer given at construction.
        return Collections.singletonMap(refs, decayPathProducer);
    }

    public void addDecayPathListener(DecayPathListener listener)
    {
        decayPathEventSender.addListener(listener);
    }

    public void removeDecayPathListener(DecayPathListener listener)
    {
        decayPathEventSender.removeListener(listener);
    }

    public void addViewerStateListener(ViewerStateListener listener)
    {
        viewerStateEventSender.addListener(listener);
    }

    public void removeViewerStateListener(ViewerStateListener listener)
    {
        viewerStateEventSender.removeListener(listener);
    }

    /**
     * Clears only the viewer state listeners; decay path listeners stay registered.
     */
    public void removeAllViewerStateListeners()
    {
        viewerStateEventSender.removeAllListeners();
    }

    public void onRenderDataEvent(RenderDataEvent e)
    {
        // a decay path has no render data
    }
}
