package org.brametro.janis.events;

import java.util.EventListener;

/**
 * Marker of the listeners registered on a {@link JanisEventSender}; each kind of listener adds
 * its own callback.
 */
public interface JanisListener extends EventListener {
}
