package org.brametro.janis.app.gui.renderer;

import org.brametro.janis.app.gui.selection.SelectionComponent;
import org.brametro.janis.data.DataListener;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.view.ProducerBit;

/**
 * The selection component of a data window: besides selecting, it tells which producers (plot,
 * table...) show each data, and follows the state of the data.
 */
public interface RendererSelectionComponent extends SelectionComponent, DataListener {

	/**
	 * Adds the refs and every data under them.
	 */
	public void addAndExploreRefs(AbsoluteRefs refs);

	/**
	 * Shows the refs with the producer.
	 */
	public void show(AbsoluteRefsSet refsSet, ProducerBit producerBit);

	/**
	 * Stops showing the refs with the producer.
	 */
	public void unshow(AbsoluteRefsSet refsSet, ProducerBit producerBit);

	/**
	 * A show of the refs with the producer failed: the producer is unset without event.
	 */
	public void showCanceled(AbsoluteRefs refs, ProducerBit producerBit);

	/**
	 * Shows every refs with the producer.
	 */
	public void showAll(ProducerBit producerBit);

	/**
	 * Stops showing every refs with the producer.
	 */
	public void unshowAll(ProducerBit producerBit);
}
