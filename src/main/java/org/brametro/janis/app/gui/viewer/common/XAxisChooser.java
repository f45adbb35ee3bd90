/*
 * A labelled combo box for picking the x-axis variable, which notifies registered XAxisListeners
 * only when the user changes the selection. setVariables and setSelectedVariable raise the
 * adjusting flag around their combo box changes, so the item listener installed in getJComboBox
 * ignores the SELECTED events those changes cause. The combo box is enabled only while the panel
 * is enabled and it holds at least two variables, a rule applied in both setVariables and
 * setEnabled. A listener that throws is reported to JanisErrorHandler, and the remaining listeners
 * are still called.
 */
package org.brametro.janis.app.gui.viewer.common;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.data.Variable;

/**
 * Chooses the variable of the x axis among the variables a view offers. A choice of the user is
 * sent to the {@link XAxisListener}s; choices set by program are not.
 */
public class XAxisChooser extends JPanel {
	public static final long serialVersionUID = 5350643909130537284L;

	private JLabel jLabel;

	private JComboBox jComboBox;

	/** true while the choices are set by program */
	private boolean adjusting = false;

	/**
	 * Copy-on-write, so fireXAxisChanged iterates a snapshot even if a listener registers another
	 * during notification; addListener skips duplicates, so each listener is called once per
	 * change.
	 */
	private final List<XAxisListener> listeners = new CopyOnWriteArrayList<XAxisListener>();

	public XAxisChooser() {
		super(new BorderLayout(4, 0));
		add(getJLabel(), BorderLayout.WEST);
		add(getJComboBox(), BorderLayout.CENTER);
	}

	public void setLabel(String label) {
		getJLabel().setText(label);
	}

	/**
	 * Sets the variables to choose among (none when null).
	 */
	public void setVariables(Variable[] variables) {
		// The flag covers setModel, which can select the new first element and fire SELECTED; the
		// finally block clears it even if a step throws.
		adjusting = true;
		try {
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			if (variables != null) {
				for (Variable v : variables) {
					model.addElement(v);
				}
			}
			getJComboBox().setModel(model);
			// One variable leaves nothing to choose: one element gives size 1 and a disabled box,
			// while two elements give an enabled box if the panel is enabled.
			getJComboBox().setEnabled(isEnabled() && (model.getSize() > 1));
		} finally {
			adjusting = false;
		}
	}

	public void setSelectedVariable(Variable variable) {
		adjusting = true;
		try {
			getJComboBox().setSelectedItem(variable);
		} finally {
			adjusting = false;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getJLabel().setEnabled(enabled);
		// The current item count is read again, so re-enabling the panel keeps a box with a single
		// variable disabled.
		getJComboBox().setEnabled(enabled && (getJComboBox().getItemCount() > 1));
	}

	public void addListener(XAxisListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	private void fireXAxisChanged(Variable newVariable) {
		XAxisEvent e = new XAxisEvent(this, newVariable);
		for (XAxisListener l : listeners) {
			try {
				l.onXAxisChanged(e);
			} catch (Throwable t) {
				JanisErrorHandler.catchError(t);
			}
		}
	}

	private JLabel getJLabel() {
		if (jLabel == null) {
			jLabel = new JLabel("X axis : ");
			jLabel.setName("JLabel");
		}
		return jLabel;
	}

	private JComboBox getJComboBox() {
		if (jComboBox == null) {
			jComboBox = new JComboBox();
			jComboBox.setName("JComboBox");
			jComboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// A user change fires DESELECTED for the old item and SELECTED for the new
					// one; forwarding only SELECTED gives listeners one event per change.
					if (!adjusting && (e.getStateChange() == ItemEvent.SELECTED)) {
						fireXAxisChanged((Variable) e.getItem());
					}
				}
			});
		}
		return jComboBox;
	}
}
