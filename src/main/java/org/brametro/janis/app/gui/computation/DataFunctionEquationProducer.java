package org.brametro.janis.app.gui.computation;

import org.apache.log4j.Logger;
import org.brametro.janis.app.gui.renderer.RendererSelectionComponent;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.data.calculus.DataFunctionEquation;
import org.brametro.janis.data.calculus.Equation;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.Refs;
import org.brametro.janis.db.RelativesRefs;

/**
 * Applies an equation under nodes of a data window: the result (a DataFunctionEquation named as
 * the equation) is put under its anchor, the node from which the operands' relative refs are
 * read.
 */
public class DataFunctionEquationProducer {

	private static final Logger logger = Logger.getLogger(DataFunctionEquationProducer.class);

	/** the node is an anchor: every operand is found from it */
	public static final int CAN_APPLY = 1;

	/** the equation is already applied under the node */
	public static final int ALREADY_APPLIED = 2;

	/** the operands cannot be located from the node (it is not deep enough) */
	public static final int OPERANDS_NOT_LOCATED = 3;

	/** an operand is not found from the node */
	public static final int OPERAND_MISSING = 4;

	/** the node cannot be checked (connection failure) */
	public static final int CANNOT_CHECK = 0;

	private final Equation equation;
	private final JanisReadWriteConnections rwConnections;
	private final RendererSelectionComponent selectionComponent;

	public DataFunctionEquationProducer(Equation equation, JanisReadWriteConnections rwConnections,
			RendererSelectionComponent selectionComponent) {
		this.equation = equation;
		this.rwConnections = rwConnections;
		this.selectionComponent = selectionComponent;
	}

	/**
	 * @return the refs of the result of the equation under the anchor
	 */
	public AbsoluteRefs getResultRefs(AbsoluteRefs anchorRefs) {
		// The result is named after the equation, so two equations with the same name share one
		// result node under an anchor.
		return new AbsoluteRefs(anchorRefs, new DataFunctionEquation.Id(equation.getName()));
	}

	/**
	 * Tells whether the equation can be applied under the node.
	 *
	 * @return CAN_APPLY, ALREADY_APPLIED, OPERANDS_NOT_LOCATED, OPERAND_MISSING or CANNOT_CHECK
	 */
	public int canApply(AbsoluteRefs nodeRefs) {
		try {
			// Tested before the operands, so a node that already holds the result reports
			// ALREADY_APPLIED even if operands are missing.
			if (rwConnections.isJanisNodePresent(getResultRefs(nodeRefs))) {
				return ALREADY_APPLIED;
			}
			for (Refs refs : equation.getOperandsRelRefs()) {
				// Operands must be RelativesRefs; anything else throws ClassCastException.
				RelativesRefs relRefs = (RelativesRefs) refs;
				// The first operand that fails decides the result. Being unable to locate an
				// operand is reported before checking whether it is present.
				if (!relRefs.canComputeAbsoluteRefs(nodeRefs)) {
					return OPERANDS_NOT_LOCATED;
				}
				AbsoluteRefs operandRefs = relRefs.computeAbsoluteRefs(nodeRefs);
				if (!rwConnections.isJanisNodePresent(operandRefs)) {
					return OPERAND_MISSING;
				}
			}
			return CAN_APPLY;
		} catch (JanisConnectionException e) {
			logger.warn("canApply(" + nodeRefs.toCodeString() + ") : " + e);
			return CANNOT_CHECK;
		}
	}

	/**
	 * Looks for the anchor of a selected branch: the branch itself or one of its parents (an
	 * operand was selected), else one of its descendants in the selection component.
	 *
	 * @return the anchor, null if none
	 */
	public AbsoluteRefs findAnchorRefs(AbsoluteRefs branchRefs) throws JanisConnectionException {
		// Walks up from the branch through its parents and stops before the zero-length root. Only
		// if none of them works are the nodes below searched.
		for (AbsoluteRefs refs = branchRefs; (refs != null) && (refs.length() > 0); refs = refs.getParentAbsoluteRefs()) {
			if (canApply(refs) == CAN_APPLY) {
				return refs;
			}
		}
		return findAnchorRefsBelow(branchRefs);
	}

	/**
	 * Depth-first over the refs of the selection component. It goes deeper only under nodes that
	 * fail on their operands; ALREADY_APPLIED and CANNOT_CHECK nodes are not searched below.
	 */
	private AbsoluteRefs findAnchorRefsBelow(AbsoluteRefs nodeRefs) {
		for (AbsoluteRefsProducerBits arpb : selectionComponent.getAllRefs()) {
			AbsoluteRefs child = arpb.getAbsRefs();
			if (!child.isChildOf(nodeRefs)) {
				continue;
			}
			switch (canApply(child)) {
			case CAN_APPLY:
				return child;
			case OPERANDS_NOT_LOCATED:
			case OPERAND_MISSING:
				AbsoluteRefs found = findAnchorRefsBelow(child);
				if (found != null) {
					return found;
				}
				break;
			default:
				break;
			}
		}
		return null;
	}

	/**
	 * Applies the equation under the anchor if it can be.
	 *
	 * @return true if applied
	 */
	public boolean conditionalApply(AbsoluteRefs anchorRefs) throws JanisConnectionException {
		// The full check, operands included. apply itself only checks that the result is not
		// already there.
		if (canApply(anchorRefs) != CAN_APPLY) {
			return false;
		}
		return apply(anchorRefs);
	}

	/**
	 * Puts the result of the equation under the anchor and shows it in the selection component.
	 *
	 * @return false if a node of that name is already there
	 */
	public boolean apply(AbsoluteRefs anchorRefs) throws JanisConnectionException {
		AbsoluteRefs resultRefs = getResultRefs(anchorRefs);
		if (rwConnections.isJanisNodePresent(resultRefs)) {
			return false;
		}
		DataFunctionEquation result = new DataFunctionEquation(equation);
		rwConnections.addAndExploreJanisNode(resultRefs, result);
		// The selection component is optional here; without it the result is only stored.
		if (selectionComponent != null) {
			selectionComponent.addAndExploreRefs(resultRefs);
		}
		return true;
	}

	/**
	 * Applies the equation under every anchor (those where it is already applied are skipped).
	 *
	 * @return the anchors under which it was applied
	 */
	public AbsoluteRefsSet apply(AbsoluteRefsSet anchorsRefs) throws JanisConnectionException {
		// Only anchors that got a new result are returned. An exception stops the loop, and the
		// anchors already applied keep their results.
		AbsoluteRefsSet result = new AbsoluteRefsHashSet();
		AbsoluteRefsSet.AbsoluteRefsIterator it = anchorsRefs.iteratorAbsoluteRefs();
		while (it.hasNext()) {
			AbsoluteRefs anchor = it.nextAbsoluteRefs();
			if (apply(anchor)) {
				result.add(anchor);
			}
		}
		return result;
	}
}
