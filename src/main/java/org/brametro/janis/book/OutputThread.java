package org.brametro.janis.book;

import java.util.ArrayList;
import java.util.SortedMap;

import org.brametro.janis.format.tools.ConsumerProducerQueue;

/**
 * A thread writing a kind of output of a BarnBook from the pages the plotter threads push in its
 * queue, until the queue is closed.
 */
public abstract class OutputThread extends Thread {

	/** Pages waiting to be written; pushing blocks when this many are waiting. */
	public static final int QUEUE_CAPACITY = 50;

	protected final BarnBookOptions options;
	protected final SortedMap<BarnBookItemKey, BarnBookItem> items;
	protected final BarnBookMainThread.Listener listener;
	protected final ConsumerProducerQueue queue;
	/** The order of the pages: the sorted keys of the items. */
	protected final BarnBookItemNavigator navigator;

	protected OutputThread(String threadName, BarnBookOptions options, SortedMap<BarnBookItemKey, BarnBookItem> items,
			BarnBookMainThread.Listener listener) {
		super(threadName);
		this.options = options;
		this.items = items;
		this.listener = listener;
		// Each output thread owns its own bounded queue. A plotter pushing to it waits while 50
		// pages are pending, so a slow writer slows the plotters down.
		this.queue = new ConsumerProducerQueue(QUEUE_CAPACITY);
		// The page order comes from a copy of the keys taken at construction. Items added to the
		// map later are not part of the navigation.
		this.navigator = new BarnBookItemNavigator(new ArrayList<BarnBookItemKey>(items.keySet()));
	}

	/** The queue the pages are pushed in. */
	public ConsumerProducerQueue getQueue() {
		return queue;
	}
}
