/*
 * Offers a labelled combo box of the format ids returned by AvailableFormatIds and exposes the
 * chosen one as the bound property selectedFormat. One inner handler listens both to the combo and
 * to this panel's own property changes. Choosing an item updates the property, and setting the
 * property moves the combo. A shared flag stops each direction from feeding back into the other.
 * The layoutMode property places the label beside or above the combo, and changing it rebuilds the
 * layout through the same handler.
 */
package org.brametro.janis.app.gui.database;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.errorr.ERRORR_FormatId;
import org.brametro.janis.format.exfor.EXFOR_FormatId;
import org.brametro.janis.format.tools.AvailableFormatIds;
import org.brametro.tools.JComponentTestBench;

/**
 * Allows the user to select a format (FormatId for now...). 
 */
public class FormatChooserComponent
    extends JPanel {

	/**
	 * Created on first use by getJLabelFormat.
	 */
	private JLabel jLabelFormat = null;
	private JComboBox jComboBoxFormat = null;

	/**
	 * Backing field of selectedFormat; the two sync methods keep it in step with the combo's
	 * selected item.
	 */
	private FormatId fieldSelectedFormat = null;
	
	/**
	 * Label and combo share one row, with the label on the left.
	 */
	public final static int HORIZONTAL=0;
	/**
	 * Label on top, combo in the row below.
	 */
	public final static int VERTICAL=1;

	/**
	 * The layout mode.
	 */
	private int layoutMode;

    /**
     * The event handler class
	 */
	private class EventHandler
	    implements ItemListener, PropertyChangeListener {
		/**
		 * Ignores item events from any other source. Both select and deselect events reach the
		 * sync method, which reads only the current selection.
		 */
		public void itemStateChanged(java.awt.event.ItemEvent e) {
			if (e.getSource() == FormatChooserComponent.this.getJComboBoxFormat())
				onComboFormatItemStateChanged();
		};
		/**
		 * Only events whose source is this panel are handled, dispatched by property name.
		 */
		public void propertyChange(java.beans.PropertyChangeEvent evt) {
			if (evt.getSource() == FormatChooserComponent.this && "selectedFormat".equals(evt.getPropertyName()))
				onPropertyChangeSelectedFormat();
            else if (evt.getSource() == FormatChooserComponent.this && "layoutMode".equals(evt.getPropertyName()))
                onPropertyChangeLayoutMode();
        };
	};

	/**
	 * The single instance of the EventHandler class.
	 */
	private final EventHandler eventHandler = new EventHandler();
	
	/**
	 * A simple list cell renderer for FormatId lists.
	 */
    private static class FormatListCellRenderer extends DefaultListCellRenderer {
		
		/**
		 * {@inheritDoc}
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// A null entry is drawn blank with no tooltip.
			if (value == null) {
				setText("");
				setToolTipText(null);
			} else if (value instanceof FormatId) {
				FormatId formatId = (FormatId)value;
				// Shows the short code in the list and the longer description as the tooltip.
				setText(formatId.code());
				setToolTipText(formatId.getShortDescription());
            } else {
                // Any other object is shown as its class and string form, for example "class
                // java.lang.String [abc]".
                setText(value.getClass().toString() + " [" + String.valueOf(value) + "]");
				setToolTipText(null);
			}
  			// Set the appropriate selection colours.
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            // The same renderer instance is returned for every cell and reconfigured each time.
            return this;
        }
    }
    
	public FormatChooserComponent() {
		// Must be set before initialize, which reads it to place the children.
		layoutMode=FormatChooserComponent.HORIZONTAL;
		initialize();
	}

	/**
	 * Return the JComboBoxFormat property value.
	 * @return JComboBox
	 */
    private JComboBox getJComboBoxFormat() {
        if (jComboBoxFormat == null) {
            try {
                jComboBoxFormat = new JComboBox<>();
                jComboBoxFormat.setName("JComboBoxFormat");
                // DefaultComboBoxModel selects the first id when the array is non-empty, and that
                // item becomes the initial selectedFormat.
                jComboBoxFormat.setModel(new DefaultComboBoxModel<>(AvailableFormatIds.getFormatIds()));
                jComboBoxFormat.setRenderer(new FormatListCellRenderer());
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jComboBoxFormat;
    }
    
	/**
	 * Return the JLabelFormat property value.
	 * @return JLabel
	 */
	private JLabel getJLabelFormat() {
		if (jLabelFormat == null) {
			try {
				jLabelFormat = new JLabel();
				jLabelFormat.setName("JLabelFormat");
				jLabelFormat.setText("Format : ");
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return jLabelFormat;
    }

	/**
	 * Initializes connections.
	 */
    private void initConnections() throws java.lang.Exception {
        // Item events drive the combo-to-property sync; this panel's property events drive the
        // property-to-combo sync and the relayout.
        getJComboBoxFormat().addItemListener(eventHandler);
        addPropertyChangeListener(eventHandler);
        // Runs the combo-to-property sync once, so selectedFormat holds the combo's initial item
        // before any user action.
        onComboFormatItemStateChanged();
    }

    /**
     * Initializes the GUI.
     */
    private void initialize() {
        try {

            setName("FormatChooserComponent");
			setLayout(new java.awt.GridBagLayout());
			// false skips validate while the panel is still being constructed.
			layoutMode(layoutMode,false);
            initConnections();
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
		}
	}

	private void handleException(java.lang.Throwable exception) {		
		JanisErrorHandler.catchError(exception);
	}
	
	/**
	 * Add the Editors to the window according to the layout mode.
	 */
	private void layoutMode(int layoutMode, boolean validate) {
		// Fresh constraints on each call; fields not set below keep their GridBagConstraints
		// defaults.
		GridBagConstraints constraintsJLabel = new java.awt.GridBagConstraints();
		GridBagConstraints constraintsJComboBox = new java.awt.GridBagConstraints();

		// Removing first lets this method handle both the first placement and later moves.
		// Removing a component that is not yet a child has no effect.
		remove(getJLabelFormat());
		remove(getJComboBoxFormat());

		switch (layoutMode) {
		case HORIZONTAL:
			constraintsJLabel.gridx = 0;
			constraintsJLabel.gridy = 0;
			constraintsJLabel.fill = java.awt.GridBagConstraints.NONE;
			constraintsJComboBox.gridx = 1;
			constraintsJComboBox.gridy = 0;
			constraintsJComboBox.fill = java.awt.GridBagConstraints.HORIZONTAL;
			break;
		case VERTICAL:
			constraintsJLabel.gridx = 0;
			constraintsJLabel.gridy = 0;
			constraintsJLabel.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraintsJComboBox.gridx = 0;
			constraintsJComboBox.gridy = 1;
			constraintsJComboBox.fill = java.awt.GridBagConstraints.HORIZONTAL;
			break;
		// Any other value throws here. When the call comes from setLayoutMode, the exception is
		// caught in onPropertyChangeLayoutMode and passed to handleException.
		default:
			throw new IllegalArgumentException("Unexpected layout mode: " + layoutMode);
		}
		add(getJLabelFormat(), constraintsJLabel);
		add(getJComboBoxFormat(), constraintsJComboBox);
		// validate lays the panel out again immediately after a mode change at run time.
		if (validate)
			validate();
	}	
	
	/**
	 * Launches a test window.
	 * @param args java.lang.String[]
	 */
	public static void main(String[] args) {
		try {
        // Uses the platform look and feel for the test window.
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        // Each button is given a label, a setter name, that setter's parameter type and the
        // argument to pass.
        JComponentTestBench bench=new JComponentTestBench(new FormatChooserComponent());
        bench.addButton("setSelectedFormat(ENDF)","setSelectedFormat", FormatId.class,ENDF_FormatId.INSTANCE);
        bench.addButton("setSelectedFormat(EXFOR)","setSelectedFormat", FormatId.class,EXFOR_FormatId.INSTANCE);
        bench.addButton("setSelectedFormat(ERRORR)","setSelectedFormat", FormatId.class,ERRORR_FormatId.INSTANCE);
        bench.addButton("setLayoutMode(HORIZONTAL)","setLayoutMode", int.class,FormatChooserComponent.HORIZONTAL);
        bench.addButton("setLayoutMode(VERTICAL)","setLayoutMode", int.class,FormatChooserComponent.VERTICAL);
        bench.go();
    } catch (Throwable exception) {
            exception.printStackTrace(System.out);
        }

	}

	/**
	 * Return the selectedFormat property value.
	 * @return FormatId
	 */
	public FormatId getSelectedFormat() {
		return fieldSelectedFormat;
	}
	
	/**
	 * Set the selectedFormat property value.
	 * @param newValue FormatId
	 */
	public void setSelectedFormat(FormatId newValue) {		
		FormatId oldValue = fieldSelectedFormat;
		fieldSelectedFormat = newValue;
		// PropertyChangeSupport skips the event when the old and new values are equal and
		// non-null, so setting the same format again leaves the combo untouched.
		firePropertyChange("selectedFormat", oldValue, newValue);
	}

	/**
	 * Gets called when selectedFormat gets updated.
	 */
	private void onPropertyChangeSelectedFormat() {
		// connPtoP1SetSourceTo: (selectedFormat --> JComboBoxFormat.selectedItem)
		try {
			// Trace: a user pick sets the flag in onComboFormatItemStateChanged and calls
			// setSelectedFormat. The resulting property event arrives here, finds the flag set and
			// returns, so the combo is not set a second time.
			if (!ivjConnPtoP1Aligning) {
				ivjConnPtoP1Aligning = true;
				getJComboBoxFormat().setSelectedItem(getSelectedFormat());
				ivjConnPtoP1Aligning = false;
			}
		} catch (java.lang.Throwable ivjExc) {
			// Clears the flag on failure so that later syncs are not blocked.
			ivjConnPtoP1Aligning = false;
			handleException(ivjExc);
		}
	}

	/**
	 * Gets called when the combo box selection changes.
	 */
	private void onComboFormatItemStateChanged() {
		// connPtoP1SetSourceTo: (JComboBoxFormat.selectedItem --> selectedFormat)
		try {
			// Trace the other way: setSelectedFormat(ERRORR) reaches
			// onPropertyChangeSelectedFormat, which sets the flag and selects the combo item. The
			// item event that follows lands here, finds the flag set and skips, so
			// setSelectedFormat is not entered again.
			if (!ivjConnPtoP1Aligning) {
				ivjConnPtoP1Aligning = true;
				// If the selected item is not a FormatId, the cast throws a ClassCastException,
				// which is caught below.
				setSelectedFormat((org.brametro.janis.format.FormatId) getJComboBoxFormat().getSelectedItem());
				ivjConnPtoP1Aligning = false;
			}
		} catch (java.lang.Throwable ivjExc) {
			ivjConnPtoP1Aligning = false;
			handleException(ivjExc);
		}
	}

	/**
	 * A boolean to avoid infinite loop on automatic connections/disconnections.
	 * @serial
	 */
	private boolean ivjConnPtoP1Aligning = false;

	public int getLayoutMode() {
		return layoutMode;
	}

	/**
	 * Any int is stored here; only HORIZONTAL and VERTICAL survive the relayout that the property
	 * event triggers. Setting the current value fires no event, so no relayout happens.
	 */
	public void setLayoutMode(int layoutMode) {
		int oldValue=this.layoutMode;
		this.layoutMode=layoutMode;
		firePropertyChange("layoutMode",oldValue,layoutMode);
	}
	
    /**
     * Gets called when layoutMode get updated.
     */
    private void onPropertyChangeLayoutMode() {
        try {
            // true validates, so the new arrangement shows at once.
            layoutMode(getLayoutMode(),true);
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }
}
