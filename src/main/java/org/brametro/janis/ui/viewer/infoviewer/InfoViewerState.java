/*
 * Holds what an info viewer shows: the refs of one data item, its info producer, and the HTML page
 * read from that producer when the state is built. The page is read only in the constructor, so
 * later changes in the producer do not reach this state. The listener sender is transient;
 * readObject rebuilds it after deserialization so listener calls keep working. The state reports a
 * single displayed ref and producer, and it ignores render data events.
 */
package org.brametro.janis.ui.viewer.infoviewer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.ui.viewer.RenderDataEvent;
import org.brametro.janis.ui.viewer.ViewerState;
import org.brametro.janis.ui.viewer.ViewerStateEventSender;
import org.brametro.janis.ui.viewer.ViewerStateListener;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.view.Producer;
import org.brametro.janis.view.text.InfoException;
import org.brametro.janis.view.text.InfoHTML;
import org.brametro.janis.view.text.InfoProducer;

/**
 * The state of an info viewer: the information page of one data, read once from its producer.
 */
public class InfoViewerState implements ViewerState {

	public static final long serialVersionUID = 5350643909130537284L;

	private final AbsoluteRefs refs;
	private final InfoProducer infoProducer;
	private final InfoHTML info;
	/**
	 * Transient, so serialization drops it; readObject must create it again or the add and remove
	 * calls would fail on null.
	 */
	private transient ViewerStateEventSender viewerStateEventSender;

	/**
	 * Reads the page at once, so a producer that cannot give it is refused here.
	 */
	public InfoViewerState(AbsoluteRefs refs, InfoProducer infoProducer) throws InfoException {
		this.refs = refs;
		this.infoProducer = infoProducer;
		// The page is fetched before the sender is built, so a null page throws before the state
		// is complete.
		this.info = infoProducer.getInfoHTML();
		if (info == null)
			throw new InfoException("No information for " + refs);
		this.viewerStateEventSender = new ViewerStateEventSender(this);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The final fields are restored first by the default mechanism, and then a fresh sender
		// with no listeners is made; any listeners from before serialization are not kept.
		in.defaultReadObject();
		viewerStateEventSender = new ViewerStateEventSender(this);
	}

	public ViewerType getViewerType() {
		return ViewerType.INFOVIEWER;
	}

	public AbsoluteRefs getRefs() {
		return refs;
	}

	public InfoHTML getInfo() {
		return info;
	}

	public boolean isDisplaying(AbsoluteRefs refs) {
		// Compares against the single ref this state holds; other refs never match.
		return this.refs.equals(refs);
	}

	public Set<AbsoluteRefs> getDisplayedRefs() {
		return Collections.singleton(refs);
	}

	public Map<AbsoluteRefs, ? extends Producer> getDisplayedProducers() {
		// The producer is paired with the same ref getDisplayedRefs returns, so the two views stay
		// in step.
		return Collections.singletonMap(refs, infoProducer);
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
		// an information page has no render data
	}
}
