package org.brametro.janis.app.gui.database;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.brametro.janis.app.gui.connection.ConnectionIdEditor;
import org.brametro.janis.app.gui.connection.ConnectionIdEditorException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.dummy.DummyBaseId;

/**
 * Editor of the dummy base: it needs nothing but its label (what is imported into it is printed,
 * not stored).
 */
public class DummyBaseIdEditor extends JPanel implements BaseIdEditor, ConnectionIdEditor {
	public static final long serialVersionUID = 5350643909130537284L;

	public DummyBaseIdEditor() {
		super(new BorderLayout());
		setName("DummyBaseIdEditor");
		JTextArea text = new JTextArea("The dummy base stores nothing: what is imported into it is only printed.");
		text.setEditable(false);
		text.setOpaque(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		add(text, BorderLayout.NORTH);
	}

	/**
	 * The label is not checked here, so any label, including an empty one, gives an id. Checking
	 * the label is the caller's job.
	 */
	public BaseId getBaseId(String label) throws BaseIdEditorException {
		return new DummyBaseId(label);
	}

	/**
	 * This is the same id as getBaseId, seen as a connection id, and it never throws.
	 */
	public JanisConnectionId getConnectionId(String label) throws ConnectionIdEditorException {
		return new DummyBaseId(label);
	}

	public void initialValues(String keyRadical) {
		// nothing to restore
	}

	public void saveValues(String keyRadical) {
		// nothing to store
	}
}
