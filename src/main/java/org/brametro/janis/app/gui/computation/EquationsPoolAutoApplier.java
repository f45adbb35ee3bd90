/*
 * Keeps auto-apply equations from the shared EquationsPool applied to the data shown by a
 * RendererSelectionComponent. Two triggers feed one path: a pool event for a single equation
 * searches from a default-constructed AbsoluteRefs, and a selection event searches under each
 * newly added refs for every auto-apply equation. Both find anchors with a recursive canApply
 * search over the refs known to the selection component. Each equation is then handed, with its
 * anchors, to a DataFunctionEquationProducer. The disableEvent flag, shared by both handlers,
 * makes events raised while an application runs be ignored.
 */
package org.brametro.janis.app.gui.computation;

import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.renderer.RendererSelectionComponent;
import org.brametro.janis.app.gui.selection.SelectionEvent;
import org.brametro.janis.app.gui.selection.SelectionListener;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.data.calculus.Equation;
import org.brametro.janis.data.calculus.EquationsPool;
import org.brametro.janis.data.calculus.EquationsPoolEvent;
import org.brametro.janis.data.calculus.EquationsPoolListener;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.AbsoluteRefsSet;

public class EquationsPoolAutoApplier implements EquationsPoolListener, SelectionListener {

	private final JanisReadWriteConnections rwConnections;

	private final RendererSelectionComponent selectionComponent;

	/**
	 * Set while either handler works so that selection or pool events raised during apply do not
	 * start a nested search.
	 */
	private boolean disableEvent = false;

	public EquationsPoolAutoApplier(final JanisReadWriteConnections rwConnections,
			final RendererSelectionComponent selectionComponent) {
		this.rwConnections = rwConnections;
		this.selectionComponent = selectionComponent;
		selectionComponent.addSelectionListener(this);
	}

	@Override
	public void onEquationsPoolEvent(final EquationsPoolEvent e) {
		if (disableEvent)
			return;
		// Only types 1 and 3 are handled; any other pool event type is ignored.
		switch (e.getType()) {
		// equation added or its auto-apply flag changed
		case 1:
		case 3:
			disableEvent = true;
			final EquationsPool.EquationsPoolEntry entry = e.getEquationsPoolEntry();
			// Type 3 also arrives when the flag is switched off, so this check keeps that case
			// from applying anything.
			if (entry.isAutoApply()) {
				final AbsoluteRefsSet anchors = getAllAnchors(entry.getEquation(), new AbsoluteRefs());
				apply(entry.getEquation(), anchors);
			}
			disableEvent = false;
			break;
		}

	}

	@Override
	public void onSelectionEvent(final SelectionEvent e) {
		if (disableEvent)
			return;
		switch (e.getType()) {
		case SelectionEvent.DATAS_ADDED:
			disableEvent = true;
			// Anchors are collected per equation across all added refs, so each equation is
			// applied once with the union of its anchors rather than once per added refs.
			final Map<Equation, AbsoluteRefsSet> anchorsEqMap = new HashMap<Equation, AbsoluteRefsSet>();
			final AbsoluteRefsProducerBitsSet arpbSet = e.getRefsSet();
			for (final AbsoluteRefsProducerBits arpb : arpbSet) {
				final Map<Equation, AbsoluteRefsSet> m = getAllAnchorsForPool(arpb.getAbsRefs());
				for (final Map.Entry<Equation, AbsoluteRefsSet> en : m.entrySet()) {
					final Equation eq = en.getKey();
					final AbsoluteRefsSet newAnchorsSet = en.getValue();
					final AbsoluteRefsSet anchorsSet = anchorsEqMap.get(eq);
					// The first set found for an equation is stored as is and later sets are
					// merged into it; repeated anchors collapse because it is a set. Example: refs
					// A gives {A1} and refs B gives {A1, B2} for the same equation, so one apply
					// runs with {A1, B2}.
					if (anchorsSet == null)
						anchorsEqMap.put(eq, newAnchorsSet);
					else
						anchorsSet.addAll(newAnchorsSet);
				}
			}
			for (final Map.Entry<Equation, AbsoluteRefsSet> en : anchorsEqMap.entrySet()) {
				final Equation eq = en.getKey();
				final AbsoluteRefsSet anchors = en.getValue();
				apply(eq, anchors);
			}
			disableEvent = false;
			break;
		}
	}

	/**
	 * Connection failures are passed to JanisErrorHandler and not rethrown, so one failing
	 * equation does not stop the loop over the others.
	 */
	private void apply(final Equation equation, final AbsoluteRefsSet anchors) {
		final DataFunctionEquationProducer producer = new DataFunctionEquationProducer(equation, rwConnections,
				selectionComponent);
		try {
			producer.apply(anchors);
		} catch (final JanisConnectionException e) {
			JanisErrorHandler.catchError(e);
		}
	}

	private AbsoluteRefsSet getChildren(final AbsoluteRefsProducerBitsSet arpbSet, final AbsoluteRefs nodeRefs) {
		final AbsoluteRefsSet result = new AbsoluteRefsHashSet();
		for (final AbsoluteRefsProducerBits arpb : arpbSet) {
			final AbsoluteRefs refs = arpb.getAbsRefs();
			// Every refs held by the selection component is scanned, so each visited node costs a
			// pass over all displayed refs.
			if (refs.isChildOf(nodeRefs))
				result.add(refs);
		}
		return result;
	}

	private AbsoluteRefsSet getAllAnchors(final DataFunctionEquationProducer producer, final AbsoluteRefs nodeRefs) {
		final AbsoluteRefsSet result = new AbsoluteRefsHashSet();
		// Depth-first search: a node the producer can apply to becomes an anchor and its subtree
		// is not searched further; a node whose operands are missing or not located is replaced by
		// the anchors found among its children; any other code adds nothing.
		final int canApplyCode = producer.canApply(nodeRefs);
		switch (canApplyCode) {
		case DataFunctionEquationProducer.CAN_APPLY:
			result.add(nodeRefs);
			break;
		case DataFunctionEquationProducer.OPERANDS_NOT_LOCATED:
		case DataFunctionEquationProducer.OPERAND_MISSING:
			// We have to search anchors among all the children
			final AbsoluteRefsSet childrenIds = getChildren(selectionComponent.getAllRefs(), nodeRefs);
			for (final AbsoluteRefsSet.AbsoluteRefsIterator it = childrenIds.iteratorAbsoluteRefs(); it.hasNext();) {
				final AbsoluteRefs refs = it.nextAbsoluteRefs();
				result.addAll(getAllAnchors(producer, refs));
			}
			break;
		}
		return result;
	}

	private AbsoluteRefsSet getAllAnchors(final Equation equation, final AbsoluteRefs rootRefs) {
		// A new producer is built per call, so getAllAnchorsForPool uses a separate producer for
		// each equation and each root.
		final DataFunctionEquationProducer producer = new DataFunctionEquationProducer(equation, rwConnections,
				selectionComponent);
		return getAllAnchors(producer, rootRefs);
	}

	private Map<Equation, AbsoluteRefsSet> getAllAnchorsForPool(final AbsoluteRefs rootRefs) {
		final Map<Equation, AbsoluteRefsSet> result = new HashMap<Equation, AbsoluteRefsSet>();
		for (final EquationsPool.EquationsPoolEntry entry : EquationsPool.getInstance().getEquationsPoolEntries()) {
			if (!entry.isAutoApply())
				continue;
			final AbsoluteRefsSet anchors = getAllAnchors(entry.getEquation(), rootRefs);
			// Equations with no anchor are left out, so callers never receive an empty set.
			if (!anchors.isEmpty())
				result.put(entry.getEquation(), anchors);
		}
		return result;
	}
}
