/*
 * Tools menu item that, for each selected node holding a DataFunction, adds a derived
 * DataFunctionProductSqrtE node linked to it below that node. The result refs extend the selected
 * refs with the new data id, so a second run on the same node finds it present, warns and skips
 * it. Selected nodes that are not DataFunction are reported and skipped.
 */
package org.brametro.janis.app.gui.computation;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.brametro.janis.app.gui.connection.ConnectionExceptionDialog;
import org.brametro.janis.app.gui.renderer.RendererSelectionComponent;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererSelectionComponentToolsMenuItem;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererToolsContext;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.calculus.DataFunctionLink;
import org.brametro.janis.data.calculus.DataFunctionProductSqrtE;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.db.RelativesRefs;

public class SqrtEMenuItem extends JMenuItem implements RendererSelectionComponentToolsMenuItem {

	public SqrtEMenuItem() {
		super("x sqrt(E)");
	}

	@Override
	public void launchTool(final RendererToolsContext context, final AbsoluteRefsSet selectedRefs) {
		try {
			final JanisReadWriteConnections rwConnections = context.getRwConnections();
			final RendererSelectionComponent selectionComponent = context.getSelectionComponent();
			for (final AbsoluteRefsSet.AbsoluteRefsIterator it = selectedRefs.iteratorAbsoluteRefs(); it.hasNext();) {
				final AbsoluteRefs nodeRefs = it.nextAbsoluteRefs();
				final JanisNode node = rwConnections.getJanisNode(nodeRefs);
				if (!(node instanceof DataFunction)) {
					JOptionPane.showMessageDialog(this, "Cannot compute [" + nodeRefs.toShortString()
							+ "] x sqrt(E)", "Computations", JOptionPane.WARNING_MESSAGE);
					continue;
				}
				// The source is referenced through its data ids as relative refs rather than by
				// its absolute refs.
				final RelativesRefs relRefs = new RelativesRefs();
				relRefs.setDataIds(nodeRefs.getDataIds());
				final DataFunctionLink dataLink = new DataFunctionLink(relRefs);
				final DataFunctionProductSqrtE resultData = new DataFunctionProductSqrtE(dataLink);
				final AbsoluteRefs resultRefs = new AbsoluteRefs(nodeRefs);
				resultRefs.appendDataId(resultData.getDataId());
				// Runs before any write because the result refs derived from one source are
				// identical each time.
				if (rwConnections.isJanisNodePresent(resultRefs)) {
					JOptionPane.showMessageDialog(this, "Node [" + resultRefs.toShortString() + "] is already present",
							"Computations", JOptionPane.WARNING_MESSAGE);
					continue;
				}
				// Written to the connection before being added to the selection component, which
				// then shows it.
				rwConnections.addAndExploreJanisNode(resultRefs, resultData);
				selectionComponent.addAndExploreRefs(resultRefs);
			}
		} catch (final JanisConnectionException e) {
			ConnectionExceptionDialog.showConnectionException(this, e, "Computations");
		}
	}
}
