package org.brametro.janis.app.gui.viewer;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.brametro.janis.ui.UserInputException;

/**
 * The panel beside the data window's tabs that edits the properties of the selected viewer. One
 * editor serves every viewer of a type: <code>setViewer</code> binds it to the viewer to edit.
 * <p>
 * Wrong entries are shown as warnings: the editor registers its input fields under names, and a
 * {@link UserInputException} naming fields colors them and shows its message in the warning label.
 */
public abstract class ViewerPropertyEditor extends javax.swing.JPanel {
	public static final long serialVersionUID = 5350643909130537284L;

	private static final Color WARNING_BACKGROUND = new Color(255, 200, 200);

	/** input fields by warning name */
	private final Map<String, JComponent> warningComponents = new HashMap<String, JComponent>();

	/** normal backgrounds of the fields in warning */
	private final Map<String, Color> warningBackups = new HashMap<String, Color>();

	/** names of the fields in warning */
	private final Set<String> warningNames = new HashSet<String>();

	private JLabel jLabelWarning;

	/**
	 * Binds the editor to a viewer and shows its properties.
	 */
	public abstract void setViewer(Viewer viewer);

	/**
	 * @return the label where the warning messages are shown (hidden when no warning)
	 */
	protected JLabel getJLabelWarning() {
		if (jLabelWarning == null) {
			jLabelWarning = new JLabel();
			jLabelWarning.setName("JLabelWarning");
			jLabelWarning.setForeground(Color.red);
			jLabelWarning.setVisible(false);
		}
		return jLabelWarning;
	}

	/**
	 * Registers an input field under a name, the one used by the UserInputExceptions.
	 */
	protected void warningRegisterComponent(String name, JComponent component) {
		// Registering a name again replaces its field.
		warningComponents.put(name, component);
	}

	/**
	 * Shows the message of the exception and marks the fields it names.
	 */
	protected void warningDisplay(UserInputException e) {
		for (String name : e.getFieldNames()) {
			JComponent c = warningComponents.get(name);
			// Names without a registered field are skipped, but the message is still shown in the
			// label.
			if (c == null) {
				continue;
			}
			// The background is saved only on the first warning, so a repeated warning never saves
			// the warning colour as the normal one.
			if (!warningNames.contains(name)) {
				warningBackups.put(name, c.getBackground());
				warningNames.add(name);
			}
			c.setBackground(WARNING_BACKGROUND);
			c.setToolTipText(e.getMessage());
		}
		getJLabelWarning().setText(e.getMessage());
		getJLabelWarning().setToolTipText(e.getMessage());
		getJLabelWarning().setVisible(true);
		revalidate();
	}

	/**
	 * Clears the warnings of the named fields; the warning label goes when no field is left in
	 * warning.
	 */
	protected void warningClear(String... names) {
		for (String name : names) {
			// Names not in warning are skipped, so clearing twice or clearing an unknown name
			// changes nothing.
			if (!warningNames.remove(name)) {
				continue;
			}
			JComponent c = warningComponents.get(name);
			if (c != null) {
				c.setBackground(warningBackups.remove(name));
				c.setToolTipText(null);
			}
		}
		// The label stays up while any field is still marked.
		if (warningNames.isEmpty()) {
			getJLabelWarning().setText("");
			getJLabelWarning().setVisible(false);
			revalidate();
		}
	}

	/**
	 * Clears every warning.
	 */
	protected void warningClearAll() {
		// Copied to an array because warningClear removes names from the set while looping.
		warningClear(warningNames.toArray(new String[warningNames.size()]));
		getJLabelWarning().setText("");
		getJLabelWarning().setVisible(false);
	}
}
