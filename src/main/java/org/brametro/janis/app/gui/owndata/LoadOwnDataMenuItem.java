/*
 * Tool-menu action that loads user-supplied tabular text as a new data node under one selected
 * node. launchTool requires exactly one selected reference of length at least 6; a longer
 * reference supplies column definitions from its existing node as a model, while length 6 starts
 * with none. After the LoadOwnDataDialog is validated, its lines, separators, merge flag and
 * column definitions build an OwnDataTable, then the user is asked for a name until it is
 * non-empty and not already used under the model reference. The new node is added to the
 * read-write connections and then to the selection component.
 */
package org.brametro.janis.app.gui.owndata;

import java.util.EnumSet;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererSelectionComponentToolsMenuItem;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererToolsContext;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.format.own.data.OwnData;
import org.brametro.janis.format.own.data.OwnDataBuilder;
import org.brametro.janis.format.own.data.OwnDataTable;
import org.brametro.janis.format.own.filters.OwnDataColumnDefinition;
import org.brametro.janis.format.own.filters.OwnDataException;
import org.brametro.janis.format.own.filters.OwnDataSeparator;

public class LoadOwnDataMenuItem extends JMenuItem implements RendererSelectionComponentToolsMenuItem {

	public void launchTool(final RendererToolsContext context, AbsoluteRefsSet selectedRefs) {

		// An empty selection returns silently, without a message.
		if (selectedRefs.size() < 1) {
			return;
		}

		if (selectedRefs.size() > 1) {
			Trace.user.info("LoadOwnData : " + selectedRefs.size() + " nodes selected");
			JOptionPane.showMessageDialog(context.getRenderer(), "Please select only one node", "Load own data", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// At this point, selectedRefs.size() == 1

		AbsoluteRefs modelRefs = selectedRefs.getSimpleAbsoluteRefs();
		Trace.user.info("LoadOwnData : " + modelRefs.toCodeString() + " selected");

		if (modelRefs.length() < 6) {
			Trace.user.info("LoadOwnData : modelRefs too short");
			JOptionPane.showMessageDialog(context.getRenderer(), "Sorry but [" + modelRefs.toShortString()
					+ "] is not a valid starting point,\nplease select a more precise node", "Load own data",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		try {
			OwnDataColumnDefinition[] modelColumns;
			// Length 7 or more reuses the selected node's columns as a starting point; exactly 6
			// offers no model.
			if (modelRefs.length() > 6) {
				JanisNode modelNode = context.getRwConnections().getJanisNode(modelRefs);
				modelColumns = OwnDataBuilder.getColumnsFromJanisNode(modelNode);
			} else {
				modelColumns = new OwnDataColumnDefinition[0];
			}

			LoadOwnDataDialog dlg = new LoadOwnDataDialog(context.getRenderer(), modelColumns);
			dlg.setVisible(true);
			if (!dlg.isValidated()) {
				Trace.user.info("LoadOwnData : dialog canceled");
				return; // Not validated
			}

			List<String> lines = dlg.getTextLines();
			EnumSet<OwnDataSeparator> separators = dlg.getSeparators();
			boolean mergeSeparators = dlg.isMergeSeparators();
			OwnDataColumnDefinition[] columnsDefinitions = dlg.getColumnsDefinitions();

			// Built once and shared by every naming attempt below.
			OwnDataTable ownDataTable = new OwnDataTable(columnsDefinitions, lines, separators, mergeSeparators);

			OwnData ownData = null;
			AbsoluteRefs ownDataRefs = null;
			do {
				// Reset at the start of each attempt so that a cancelled prompt leaves both null
				// and nothing is added.
				ownData = null;
				ownDataRefs = null;

				String name;
				do {
					name = JOptionPane.showInputDialog(context.getRenderer(), "Enter a name for your data:", "Load own data",
							JOptionPane.QUESTION_MESSAGE);
					if (name != null) {
						name = name.trim();
						// A blank or all-space name is refused and the prompt repeats; Cancel
						// yields null and ends the inner loop.
						if (name.length() <= 0) {
							JOptionPane.showMessageDialog(context.getRenderer(), "Cannot be empty, please enter a valid name",
									"Load own data", JOptionPane.WARNING_MESSAGE);
						}
					}
				} while (name != null && name.length() <= 0);

				if (name == null) {
					Trace.user.info("LoadOwnData : name prompt canceled");
					break; // Canceled
				}

				ownData = new OwnData(name, ownDataTable);
				// The new reference is the model reference extended by the data's id, and the
				// outer loop repeats while a node already exists there.
				ownDataRefs = new AbsoluteRefs(modelRefs, ownData.getId());
				ownData.setOrigin(null, ownDataRefs);
				
				if (context.getRwConnections().isJanisNodePresent(ownDataRefs)) {
					JOptionPane.showMessageDialog(context.getRenderer(), "This name is already used, please choose another one",
							"Load own data", JOptionPane.WARNING_MESSAGE);
				}
			} while (context.getRwConnections().isJanisNodePresent(ownDataRefs));

			if (ownDataRefs != null && ownData != null) {
				Trace.user.info("LoadOwnData : add " + ownDataRefs.toCodeString() + " to Renderer");				
				context.getRwConnections().addAndExploreJanisNode(ownDataRefs, ownData);
				context.getSelectionComponent().addAndExploreRefs(ownDataRefs);
			}

		} catch (OwnDataException e) {
			JOptionPane.showMessageDialog(context.getRenderer(), e.getMessage(), "Load own data", JOptionPane.ERROR_MESSAGE);
			return;
		} catch (JanisConnectionException e) {
      // Connection failures go to the central error handler instead of a message dialog.
      JanisErrorHandler.catchError(e);
		}
	}
}
