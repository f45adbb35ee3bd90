/*
 * Tools menu item that, for each selected node holding a DataFunction, creates a derived
 * DataFunctionProductE node linked to it and adds it below that node. The result refs are the
 * selected refs with the new data id appended, so running it again on the same node is reported as
 * already present and skipped. Nodes that are not DataFunction are reported and skipped.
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
import org.brametro.janis.data.calculus.DataFunctionProductE;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.db.RelativesRefs;

public class MultEMenuItem extends JMenuItem implements RendererSelectionComponentToolsMenuItem {

	public MultEMenuItem() {
		super("x E");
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
					JOptionPane.showMessageDialog(this, "Cannot compoute [" + nodeRefs.toShortString() + "] x E",
							"Computations", JOptionPane.WARNING_MESSAGE);
					continue;
				}
				// The link names its source by data ids as relative refs, not by the absolute
				// refs.
				final RelativesRefs relRefs = new RelativesRefs();
				relRefs.setDataIds(nodeRefs.getDataIds());
				final DataFunctionLink dataLink = new DataFunctionLink(relRefs);
				final DataFunctionProductE resultData = new DataFunctionProductE(dataLink);
				final AbsoluteRefs resultRefs = new AbsoluteRefs(nodeRefs);
				resultRefs.appendDataId(resultData.getDataId());
				// Checked before writing because the result refs for a given source come out the
				// same on every run.
				if (rwConnections.isJanisNodePresent(resultRefs)) {
					JOptionPane.showMessageDialog(this, "Node [" + resultRefs.toShortString() + "] is already present",
							"Computations", JOptionPane.WARNING_MESSAGE);
					continue;
				}
				// The node is written through the connection first and only then shown in the
				// selection component.
				rwConnections.addAndExploreJanisNode(resultRefs, resultData);
				selectionComponent.addAndExploreRefs(resultRefs);
			}
		} catch (final JanisConnectionException e) {
			ConnectionExceptionDialog.showConnectionException(this, e, "Computations");
		}

	}
}
