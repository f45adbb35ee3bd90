/*
 * Menu entry that applies one equation to the references selected in a renderer. launchTool logs
 * the equation and the selection. For each selected absolute reference, it asks a
 * DataFunctionEquationProducer for an anchor and, when one is found, applies the equation there
 * and counts each successful application.
 */
package org.brametro.janis.app.gui.computation;

import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.brametro.janis.app.gui.connection.ConnectionExceptionDialog;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererSelectionComponentToolsMenuItem;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererToolsContext;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.data.calculus.Equation;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.Refs;

public class EquationMenuItem extends JMenuItem implements RendererSelectionComponentToolsMenuItem
{
	private static final Logger logger = Logger.getLogger(EquationMenuItem.class);
	private final Equation equation;

	public EquationMenuItem(Equation equation)
		{
		super(equation.getName());
		this.equation = equation;
		}

	public Equation getEquation() {
		return equation;
	}

	@Override
	public void launchTool(RendererToolsContext context, AbsoluteRefsSet selectedRefs)
		{
		StringBuilder sb = new StringBuilder();
		sb.append("Apply :\n");
		sb.append(equation.getName()).append('\n');
		sb.append(equation.getRootNode()).append('\n');
		sb.append("to :\n");
		Iterator<Refs> it = selectedRefs.iterator();
		while (it.hasNext()) {
			AbsoluteRefs refs = (AbsoluteRefs) it.next();
			sb.append(refs.toShortString()).append('\n');
		}
		logger.info(sb.toString());
		DataFunctionEquationProducer producer = new DataFunctionEquationProducer(equation, context
		    .getRwConnections(), context.getSelectionComponent());
		int applyCount=0;
		// Each selected reference is tried on its own; a connection failure shows a dialog for
		// that reference and the loop goes on.
		AbsoluteRefsSet.AbsoluteRefsIterator absoluteRefsIterator = selectedRefs.iteratorAbsoluteRefs();

		while (absoluteRefsIterator.hasNext())
			{
			AbsoluteRefs branchRefs = absoluteRefsIterator.nextAbsoluteRefs();
			try
				{
				AbsoluteRefs anchorRefs = producer.findAnchorRefs(branchRefs);
				if (anchorRefs != null)
					{
					// conditionalApply may decline, and only applications it reports as done are
					// counted.
					boolean applied = producer.conditionalApply(anchorRefs);
					if (applied)
						applyCount++;
					}
				}
			catch (JanisConnectionException e)
				{
				ConnectionExceptionDialog.showConnectionException(null, e, "Computations");
				}
			}
		// Warns whenever no selected reference led to an application, an empty selection included.
		if (applyCount<=0)
			JOptionPane.showMessageDialog(null, "Can't apply this equation on your selection", "Computations", JOptionPane.WARNING_MESSAGE);
		}

	}
