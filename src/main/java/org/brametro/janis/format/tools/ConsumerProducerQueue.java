package org.brametro.janis.format.tools;

import java.util.LinkedList;

/**
 * Bounded queue between a producer thread and a consumer thread. The producer waits while the
 * queue is full; the consumer waits while it is empty. Once closed, no more items are taken and a
 * waiting consumer gets null.
 */
public class ConsumerProducerQueue {

	private final int capacity;

	private final LinkedList<Object> items = new LinkedList<Object>();

	private boolean open = true;

	public ConsumerProducerQueue(int capacity) {
		// A capacity of 0 would make every push wait forever.
		if (capacity <= 0) {
			throw new IllegalArgumentException("capacity must be positive : " + capacity);
		}
		this.capacity = capacity;
	}

	/**
	 * Adds an item, waiting while the queue is full.
	 * 
	 * @exception IllegalStateException
	 *                if the queue is closed
	 */
	public synchronized void push(Object item) {
		// A while loop, not an if: notifyAll wakes producers and consumers alike, so the condition
		// is checked again.
		while (open && items.size() >= capacity) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException("Interrupted while waiting to push", e);
			}
		}
		// A close while the producer waits makes push throw instead of adding the item.
		if (!open) {
			throw new IllegalStateException("Queue is closed");
		}
		items.addLast(item);
		// notifyAll is used because producers and consumers wait on the same monitor.
		notifyAll();
	}

	/**
	 * Takes the oldest item, waiting while the queue is empty.
	 * 
	 * @return the item, or null if the queue was closed (or the thread interrupted) while waiting
	 */
	public synchronized Object pull() {
		while (open && items.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		// Items left at close are still handed out. null therefore means closed and drained, and a
		// pushed null item looks the same.
		if (items.isEmpty()) {
			return null;
		}
		Object result = items.removeFirst();
		notifyAll();
		return result;
	}

	public synchronized boolean isEmpty() {
		return items.isEmpty();
	}

	public synchronized boolean isOpen() {
		return open;
	}

	/**
	 * Closes the queue and wakes the waiting threads.
	 */
	public synchronized void close() {
		open = false;
		notifyAll();
	}

	/**
	 * Not synchronized: capacity is final.
	 */
	public int getCapacity() {
		return capacity;
	}

	public synchronized int getUsed() {
		return items.size();
	}

}
