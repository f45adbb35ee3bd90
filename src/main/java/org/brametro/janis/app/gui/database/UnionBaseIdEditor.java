/*
 * Panel that builds the identifier of a union of bases from a multiple selection in a list. The
 * list holds every base identifier in the connections pool, whatever its state. The list is filled
 * at construction and again by initialValues, which then reselects the bases whose labels were
 * saved. getBaseId requires at least two selected bases. getConnectionId returns the same
 * identifier and only converts the editor error. saveValues stores the labels of the selected
 * bases, not the identifiers, under the radical plus ".bases".
 */
package org.brametro.janis.app.gui.database;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.brametro.janis.JanisSettings;
import org.brametro.janis.app.gui.connection.ConnectionIdEditor;
import org.brametro.janis.app.gui.connection.ConnectionIdEditorException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.union.UnionBaseId;

/**
 * Editor of a union of bases: the bases of the databases tree that are shown as one.
 */
public class UnionBaseIdEditor extends JPanel implements BaseIdEditor, ConnectionIdEditor {
	public static final long serialVersionUID = 5350643909130537284L;

	private final DefaultListModel listModel = new DefaultListModel();

	private final JList jListBases = new JList(listModel);

	public UnionBaseIdEditor() {
		super(new BorderLayout(4, 4));
		setName("UnionBaseIdEditor");
		add(new JLabel("Bases to join :"), BorderLayout.NORTH);
		jListBases.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		add(new JScrollPane(jListBases), BorderLayout.CENTER);
		fillBases();
	}

	/**
	 * Proposes the bases of the databases tree.
	 */
	private void fillBases() {
		listModel.clear();
		// Only connection ids that are also BaseId are listed; other connections in the pool are
		// skipped. This is what makes the casts to BaseId elsewhere in this class hold.
		for (JanisConnectionId connId : JanisConnectionsPool.getInstance().getConnectionsIds(JanisConnectionsPool.ANY_STATE)) {
			if (connId instanceof BaseId) {
				listModel.addElement(connId);
			}
		}
	}

	private List<BaseId> getSelectedBases() {
		List<BaseId> result = new ArrayList<BaseId>();
		for (Object o : jListBases.getSelectedValues()) {
			result.add((BaseId) o);
		}
		return result;
	}

	public BaseId getBaseId(String label) throws BaseIdEditorException {
		List<BaseId> bases = getSelectedBases();
		// A union needs two or more bases. With none or one selected, the error names the list as
		// the component concerned.
		if (bases.size() < 2) {
			throw new BaseIdEditorException("Please select at least two bases", jListBases);
		}
		return new UnionBaseId(label, bases);
	}

	public JanisConnectionId getConnectionId(String label) throws ConnectionIdEditorException {
		try {
			return getBaseId(label);
		} catch (BaseIdEditorException e) {
			throw new ConnectionIdEditorException(e);
		}
	}

	public void initialValues(String keyRadical) {
		// The list is refilled first so that it matches the pool at this moment. Clearing the
		// model also drops the previous selection before the saved one is applied.
		fillBases();
		String key = keyRadical + ".bases";
		if (!JanisSettings.getInstance().hasValueVector(key)) {
			return;
		}
		Vector<String> labels = JanisSettings.getInstance().getStringVector(key);
		List<Integer> indices = new ArrayList<Integer>();
		// Saved bases are matched by label, so a saved base that is no longer in the pool is left
		// out. For example, saved labels A and C against a list holding A, B and C select indices
		// 0 and 2.
		for (int i = 0; i < listModel.size(); i++) {
			if (labels.contains(((BaseId) listModel.get(i)).getLabel())) {
				indices.add(i);
			}
		}
		int[] selection = new int[indices.size()];
		for (int i = 0; i < selection.length; i++) {
			selection[i] = indices.get(i);
		}
		jListBases.setSelectedIndices(selection);
	}

	public void saveValues(String keyRadical) {
		Vector<String> labels = new Vector<String>();
		for (BaseId baseId : getSelectedBases()) {
			labels.add(baseId.getLabel());
		}
		JanisSettings.getInstance().setStringVector(keyRadical + ".bases", labels);
	}
}
