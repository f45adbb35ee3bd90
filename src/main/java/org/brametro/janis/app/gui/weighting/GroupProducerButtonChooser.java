/*
 * Shows a button and a label that together hold one GroupSet value. The label displays the value's
 * name, or a placeholder while the value is null. Clicking the button opens a GroupProducerDialog
 * that is created once and reused; the dialog is given the current value, and a non-null result
 * becomes the new value. Every change goes through setValue, which updates the label and, when
 * asked, fires a "value" property change so that listeners can follow what the user picked.
 */
package org.brametro.janis.app.gui.weighting;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.format.endf.data.weighting.AverageGroupSet;
import org.brametro.janis.format.endf.data.weighting.BoundsGroupSet;
import org.brametro.janis.format.endf.data.weighting.GroupSet;
import org.brametro.janis.format.endf.data.weighting.UniformGroupSet;
import org.brametro.tools.JComponentTestBench;

@SuppressWarnings("serial")
public class GroupProducerButtonChooser extends JPanel
{
        /**
         * The property name used by setValue when it fires change events; listeners should
         * register under this name.
         */
        public static final 	String 		PROPERTY_VALUE 	    = "value";
        /**
         * Shown while the value is null, both at construction and after the value is set back to
         * null.
         */
        private static final 	String 		DEFAULT_LABEL 	    = "<select group structure>";
            
        
        private 		JButton 	jButton;
        private 		JLabel 		jLabel;
        private 		Action 		actionButton;

	/**
	 * Created on the first click and kept afterwards, so later clicks reopen the same dialog.
	 */
	private 		GroupProducerDialog	dialog;

        private 		GroupSet 	value;

        //--------------------------------------------------------------------------------------
        //	Constructors
        //--------------------------------------------------------------------------------------
        //
	public GroupProducerButtonChooser()
	{
		super();
		initialize();
	}

	//--------------------------------------------------------------------------------------
	//	main
	//--------------------------------------------------------------------------------------
	//
	public static void main(String[] args)
	{
            try {
                JanisSettingsInitializer.setupSettings();
                
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                JComponentTestBench bench = new JComponentTestBench(new GroupProducerButtonChooser());
                
                // Each of these bench buttons calls setValue(GroupSet) with a fixed value,
                // including null, so label updates and change events can be tried for every
                // GroupSet kind.
                bench.addButton("setValue(null)", "setValue",
                        GroupSet.class, null);
                bench.addButton("setValue(avg)", "setValue",
                        GroupSet.class, new AverageGroupSet(0.00001, 1.0e6));
                bench.addButton("setValue(4/decade)", "setValue",
                        GroupSet.class, new UniformGroupSet(1.0e3, 2.0e8, 4.0));
                bench.addButton("setValue(3grps)", "setValue",
                        GroupSet.class, new BoundsGroupSet("3grps",
                                new double[]{ 0.00001, 1000.0, 2.0e7 }));
		bench.go();
            } catch (Throwable exception) {
                exception.printStackTrace(System.out);
            }
	}


        public GroupSet getValue()
        {
            return value;
        }
        
        public void setValue(GroupSet newValue)
        {
            // Setting a value through this public setter always notifies listeners when the value
            // actually changes.
            setValue(newValue, true);
        }
        
        public void setValue(GroupSet newValue, boolean notify)
        {
            boolean changed 		= false;
            GroupSet oldValue 	= value;

            // Change detection: null to null is no change; null to a value is a change; otherwise
            // equals decides. For example, setting an equal AverageGroupSet twice changes nothing
            // the second time, and under the usual equals contract, going from a value to null
            // counts as a change.
            if (value == null) {
                if (newValue != null) {
                    changed = true;
                    value 	= newValue;
                }
            } else {
                if (!value.equals(newValue)) {
                    changed = true;
                    value = newValue;
                }
            }
            
            if (changed) {
                // The label is updated only on a change, so calls that repeat the same value cause
                // no repaint.
                getJLabel().setText((value == null ? DEFAULT_LABEL : value.getName()));
            }
            // With notify false, the label and the field still change but no event is fired, so
            // callers can sync the display without listeners reacting.
            if (changed && notify) {
                firePropertyChange(PROPERTY_VALUE, oldValue, value);
            }
        }
        
        private Action getActionButton()
        {
            if (actionButton == null) {
                actionButton = new AbstractAction("Group") {
                    public void actionPerformed(ActionEvent e) {
                        onButton();
                    }
                };
            }
            return actionButton;
        }
        
        private void onButton()
        {
            // The dialog is created once and reused on later invocations.
            if (dialog == null) {
                // Parent: the window that is the ancestor of this component.
                dialog = new GroupProducerDialog(SwingUtilities.getWindowAncestor(this)); 
            }
            // The current value, possibly null, is passed to the dialog before it is shown, so it
            // opens on the existing selection.
            dialog.setEditedGroupSet(value);
            dialog.setVisible(true);
            // The result is read as soon as setVisible returns. A null result leaves the current
            // value unchanged; any other result goes through setValue with notification.
            GroupSet newValue = dialog.getResult();
            if (newValue != null) {
                setValue(newValue, true);
            }
        }
        
        public void setLabelPreferredSize(Dimension dim)
        {
            getJLabel().setPreferredSize(dim);
        }

        //--------------------------------------------------------------------------------------
        //	methods
        //--------------------------------------------------------------------------------------
        //
        public void setEnabled(boolean enabled)
        {
            // The button follows the enabled state of the shared Action it was built from, so
            // disabling the action disables the button; the label is dimmed alongside it.
            getActionButton().setEnabled(enabled);
            getJLabel().setEnabled(enabled);
        }
        
	private void initialize()
	{
                try {
                    setName("GroupProducerButtonChooser");
                    // LEADING alignment places the button first, then the label, starting from the
                    // leading edge.
                    setLayout(new FlowLayout(FlowLayout.LEADING));
                    
                    add(getJButton());
                    add(getJLabel());
                    
                } catch (Throwable t) {
                        handleException(t);
                }
	}
	
	private void handleException(Throwable exception)
	{
                JanisErrorHandler.catchError(exception);
	}

        //--------------------------------------------------------------------------------------
        //	getJButton
        //--------------------------------------------------------------------------------------
        //
	private JButton getJButton()
	{
		if(jButton == null) {
                    // The button takes its "Group" text and its click handler from the shared
                    // Action.
                    jButton = new JButton(getActionButton());
		}
		return jButton;
	}

        //--------------------------------------------------------------------------------------
        //	getJLabel
        //--------------------------------------------------------------------------------------
        //
        private JLabel getJLabel()
        {
                if(jLabel == null) {
                    jLabel = new JLabel(DEFAULT_LABEL);
                }
                return jLabel;
        }
}
