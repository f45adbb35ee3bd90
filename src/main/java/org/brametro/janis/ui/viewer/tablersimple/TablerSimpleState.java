/*
 * Keeps what a simple-table viewer shows: one producer with its refs, its table and column models,
 * its strings manager and its tabler settings. The constructor loads the default tabler settings
 * from the application settings and listens to them. It then builds the models and both event
 * senders from the producer; these fields are transient and are rebuilt the same way after Java
 * deserialization. Any property change of the current settings, and any replacement of them
 * through setSettings, reaches the TablerSimpleListeners as a settings-changed event that carries
 * the settings.
 */
package org.brametro.janis.ui.viewer.tablersimple;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.brametro.janis.JanisSettings;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;
import org.brametro.janis.ui.viewer.RenderDataEvent;
import org.brametro.janis.ui.viewer.ViewerState;
import org.brametro.janis.ui.viewer.ViewerStateEventSender;
import org.brametro.janis.ui.viewer.ViewerStateListener;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.tabler.TablerStringsManager;
import org.brametro.janis.ui.viewer.tabler.settings.TablerSettings;
import org.brametro.janis.view.Producer;
import org.brametro.janis.view.tablesimple.TableSimpleException;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;

/**
 * The state of a simple tabler: the one table of one producer, and the tabler settings.
 */
public class TablerSimpleState implements ViewerState, PropertyChangeListener {

	public static final long serialVersionUID = 5350643909130537284L;

	private final AbsoluteRefs refs;
	private final TableSimpleProducer tableSimpleProducer;
	private TablerSettings settings;
	private final TablerStringsManager stringsManager;
	/**
	 * These four fields are not serialized; readObject rebuilds them from the producer.
	 */
	private transient TablerSimpleTableModel tableModel;
	private transient TablerSimpleTableColumnModel columnModel;
	private transient ViewerStateEventSender viewerStateEventSender;
	private transient EventSender tablerSimpleEventSender;

	private static class EventSender extends JanisEventSender {
		EventSender(TablerSimpleState source) {
			super(source);
		}

		/**
		 * The loop runs over an array copy of the listener list, so listeners added or removed
		 * during dispatch do not change the round in progress.
		 */
		void fireSettingsChanged(TablerSettings settings) {
			TablerSimpleEvent e = new TablerSimpleEvent((TablerSimpleState) source, TablerSimpleEvent.SETTINGS_CHANGED, settings);
			synchronized (this) {
				for (JanisListener l : listeners.toArray(new JanisListener[listeners.size()]))
					((TablerSimpleListener) l).onTablerSimpleEvent(e);
			}
		}
	}

	/**
	 * Reads the producer's table at once, so a producer that cannot give it is refused here.
	 */
	public TablerSimpleState(AbsoluteRefs refs, TableSimpleProducer tableSimpleProducer) throws TableSimpleException {
		this.refs = refs;
		this.tableSimpleProducer = tableSimpleProducer;
		this.stringsManager = new TablerStringsManager(this);
		this.stringsManager.addProducer(refs, tableSimpleProducer.getTitle());
		this.settings = new TablerSettings();
		// The settings start from the application-wide "default" tabler settings, not from
		// anything stored with the state; the XML converter later replaces them when a "settings"
		// node is present.
		this.settings.initializeFromSettings(JanisSettings.getInstance(), TablerSettings.DEFAULT_KEY);
		this.settings.addPropertyChangeListener(this);
		buildTransients();
	}

	private void buildTransients() throws TableSimpleException {
		// getTableColumns and getTable may throw TableSimpleException, so a producer without a
		// table fails here, both in the constructor and in readObject.
		tableModel = new TablerSimpleTableModel(tableSimpleProducer.getTableColumns(), tableSimpleProducer.getTable());
		columnModel = new TablerSimpleTableColumnModel(tableSimpleProducer.getTitle(), tableSimpleProducer.getTableColumns());
		viewerStateEventSender = new ViewerStateEventSender(this);
		tablerSimpleEventSender = new EventSender(this);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The default fields are read first, so refs and the producer exist before the transients
		// are rebuilt from them.
		in.defaultReadObject();
		try {
			buildTransients();
		} catch (TableSimpleException e) {
			// The exception is wrapped because readObject may only throw the serialization
			// exceptions; refs names the data in the message.
			throw new IOException("Cannot rebuild the table of " + refs, e);
		}
	}

	public ViewerType getViewerType() {
		return ViewerType.TABLERSIMPLE;
	}

	public AbsoluteRefs getRefs() {
		return refs;
	}

	public TableSimpleProducer getTableSimpleProducer() {
		return tableSimpleProducer;
	}

	public TablerSimpleTableModel getTableModel() {
		return tableModel;
	}

	public TablerSimpleTableColumnModel getColumnModel() {
		return columnModel;
	}

	public TablerStringsManager getStringsManager() {
		return stringsManager;
	}

	public TablerSettings getSettings() {
		return settings;
	}

	public void setSettings(TablerSettings settings) {
		// The old settings stop being listened to, so their later changes no longer fire events
		// for this state.
		if (this.settings != null)
			this.settings.removePropertyChangeListener(this);
		this.settings = settings;
		this.settings.addPropertyChangeListener(this);
		// Listeners are told of the change even when the same settings object is passed again.
		tablerSimpleEventSender.fireSettingsChanged(settings);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		tablerSimpleEventSender.fireSettingsChanged(settings);
	}

	public boolean isDisplaying(AbsoluteRefs refs) {
		return this.refs.equals(refs);
	}

	public Set<AbsoluteRefs> getDisplayedRefs() {
		return Collections.singleton(refs);
	}

	public Map<AbsoluteRefs, ? extends Producer> getDisplayedProducers() {
		return Collections.singletonMap(refs, tableSimpleProducer);
	}

	public void addTablerSimpleListener(TablerSimpleListener listener) {
		tablerSimpleEventSender.addListener(listener);
	}

	public void addViewerStateListener(ViewerStateListener listener) {
		viewerStateEventSender.addListener(listener);
	}

	public void removeViewerStateListener(ViewerStateListener listener) {
		viewerStateEventSender.removeListener(listener);
	}

	public void removeAllViewerStateListeners() {
		viewerStateEventSender.removeAllListeners();
	}

	public void onRenderDataEvent(RenderDataEvent e) {
		// a simple table has no render data
	}
}
