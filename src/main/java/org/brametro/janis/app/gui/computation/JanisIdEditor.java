/*
 * Panel with a label stacked above an editable combo box for choosing a JanisId, exposing two
 * bound properties, id and label. An inner handler links them both ways: a change of id moves the
 * combo selection, a change of label updates the label text, and a JanisId selected in the combo
 * is written back through setId. Only the no-argument constructor builds and wires the panel; the
 * other constructors leave it empty. Choices come from initChoices, and exceptions in the wiring
 * methods go to JanisErrorHandler.
 */
package org.brametro.janis.app.gui.computation;

import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.SwingConstants;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdHashSet;
import org.brametro.janis.db.JanisIdSet;

@SuppressWarnings("serial")
public class JanisIdEditor extends javax.swing.JPanel {

	private JanisId fieldId = null;

	private javax.swing.JComboBox ivjJComboBox = null;

	private javax.swing.JLabel ivjJLabel = null;

	private String fieldLabel = "";

	/**
	 * The cycle between setId and the combo ends because Component.firePropertyChange skips equal
	 * non-null old and new values: setId(x) selects x, the item event calls setId(x) again, and
	 * that second call fires nothing.
	 */
	private class IvjEventHandler implements java.awt.event.ItemListener, java.beans.PropertyChangeListener {
		public void itemStateChanged(final java.awt.event.ItemEvent e) {
			if (e.getSource() == JanisIdEditor.this.getJComboBox())
				connEtoC1(e);
		};

		public void propertyChange(final java.beans.PropertyChangeEvent evt) {
			if (evt.getSource() == JanisIdEditor.this && "id".equals(evt.getPropertyName()))
				connPtoP1SetSource();
			if (evt.getSource() == JanisIdEditor.this && "label".equals(evt.getPropertyName()))
				connPtoP2SetTarget();
		};
	};

	private final IvjEventHandler ivjEventHandler = new IvjEventHandler();

	public JanisIdEditor() {
		initialize();
	}

	public JanisIdEditor(final java.awt.LayoutManager layout) {
		super(layout);
	}

	public JanisIdEditor(final java.awt.LayoutManager layout, final boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	public JanisIdEditor(final boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	private void connEtoC1(final java.awt.event.ItemEvent arg1) {
		try {
			jComboBox_ItemStateChanged(arg1);
		} catch (final Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connPtoP1SetSource() {
		try {
			getJComboBox().setSelectedItem(getId());
		} catch (final Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connPtoP1SetTarget() {
		try {
			// Text typed into the editable combo makes this cast fail; the failure goes through
			// handleException and id keeps its value.
			setId((JanisId) getJComboBox().getSelectedItem());
		} catch (final Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connPtoP2SetTarget() {
		try {
			getJLabel().setText(getLabel());
		} catch (final Throwable ivjExc) {
			handleException(ivjExc);
		}

	}

	public JanisId getId() {
		return fieldId;
	}

	private java.awt.GridLayout getJanisIdChooserGridLayout() {
		java.awt.GridLayout ivjJanisIdChooserGridLayout = null;
		try {
			// Zero rows and one column, so components stack vertically, one per row.
			ivjJanisIdChooserGridLayout = new java.awt.GridLayout(0, 1);
		} catch (final Throwable ivjExc) {
			handleException(ivjExc);
		}
		return ivjJanisIdChooserGridLayout;
	}

	private javax.swing.JComboBox getJComboBox() {
		if (ivjJComboBox == null) {
			try {
				ivjJComboBox = new javax.swing.JComboBox<>();
				ivjJComboBox.setName("JComboBox");
				// Editable so the user can type, though typed strings are never turned into ids.
				ivjJComboBox.setEditable(true);
			} catch (final Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJComboBox;
	}

	private javax.swing.JLabel getJLabel() {
		if (ivjJLabel == null) {
			try {
				ivjJLabel = new javax.swing.JLabel();
				ivjJLabel.setName("JLabel");
				ivjJLabel.setText("label");
				ivjJLabel.setHorizontalAlignment(SwingConstants.CENTER);
			} catch (final Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel;
	}

	public String getLabel() {
		return fieldLabel;
	}

	private void handleException(final Throwable exception) {
		JanisErrorHandler.catchError(exception);
	}

	public void initChoices(final JanisIdSet janisIdsSet) {
		// Replaces the whole model; item order follows the iteration order of the given set.
		getJComboBox().setModel(new javax.swing.DefaultComboBoxModel<>(new Vector(janisIdsSet)));
	}

	private void initConnections() throws Exception {
		addPropertyChangeListener(ivjEventHandler);
		getJComboBox().addItemListener(ivjEventHandler);
		// Pushes the initial combo selection into id and the initial empty label into the JLabel,
		// overwriting the placeholder text set in getJLabel.
		connPtoP1SetTarget();
		connPtoP2SetTarget();
	}

	private void initialize() {
		try {
			setName("JanisIdChooser");
			setLayout(getJanisIdChooserGridLayout());
			setSize(160, 120);
			add(getJLabel(), getJLabel().getName());
			add(getJComboBox());
			initConnections();
		} catch (final Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	public void jComboBox_ItemStateChanged(final java.awt.event.ItemEvent itemEvent) {
		// Deselection events are skipped, so moving the selection from one item to another does
		// not clear the id in between.
		if (itemEvent.getStateChange() != ItemEvent.SELECTED)
			return;
		final Object item = itemEvent.getItem();
		if (item instanceof JanisId)
			setId((JanisId) item);
		// Strings typed into the combobox are ignored
		else if (!(item instanceof String))
			throw new RuntimeException("Unexpected class [" + item.getClass() + "]");
	}

	/**
	 * Demo showing the editor filled with three category ids.
	 */
	public static void main(final java.lang.String[] args) {
		try {
			final javax.swing.JFrame frame = new javax.swing.JFrame();
			final JanisIdEditor aJanisIdChooser = new JanisIdEditor();
			frame.setContentPane(aJanisIdChooser);
			frame.setSize(aJanisIdChooser.getSize());
			frame.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(final java.awt.event.WindowEvent e) {
					System.exit(0);
				}
			});
			final java.awt.Insets insets = frame.getInsets();
			frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top
					+ insets.bottom);
			frame.setVisible(true);
			JanisIdSet idsSet = new JanisIdHashSet();
			idsSet.add(CategoryId.CROSS);
			idsSet.add(CategoryId.ANGULAR);
			idsSet.add(CategoryId.ENERGYANGLE);
			aJanisIdChooser.initChoices(idsSet);
		} catch (final Throwable exception) {
			System.err.println("Exception occurred in main() of javax.swing.JPanel");
			exception.printStackTrace(System.out);
		}
	}

	public void setId(final JanisId id) {
		final JanisId oldValue = fieldId;
		fieldId = id;
		// Firing id makes the handler move the combo to the new value.
		firePropertyChange("id", oldValue, id);
	}

	public void setLabel(final String label) {
		final String oldValue = fieldLabel;
		fieldLabel = label;
		// Firing label makes the handler copy the text into the JLabel.
		firePropertyChange("label", oldValue, label);
	}
}
