/*
 * Modal dialog in which the user picks a group structure type and its parameters through a
 * GroupProducerPanel, then builds a GroupSet from them. The caller may load an existing set with
 * setEditedGroupSet, shows the dialog, and once it has closed reads getResult. On Ok the panel's
 * selected producer creates the set and the dialog closes. A BadGroupException keeps the dialog
 * open with an error message. Every other way of closing leaves the result null.
 */
package org.brametro.janis.app.gui.weighting;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.format.endf.data.weighting.BadGroupException;
import org.brametro.janis.format.endf.data.weighting.GroupSet;
import org.brametro.tools.WindowToolbox;

/**
 * Possible results :
 * <li> close with result not null : validate
 * <li> close with result null : cancel
 */
public class GroupProducerDialog extends JDialog {
    private GroupProducerPanel groupProducerPanel;
    private JPanel jPanelActions;
    private JButton jButtonOk;
    private JButton jButtonCancel;
    private Action actionOk;
    private Action actionCancel;
    /**
     * Stays null unless Ok created a group set; setEditedGroupSet and onCancel reset it.
     */
    private GroupSet result;

    public GroupProducerDialog(Window owner) {
        // APPLICATION_MODAL makes setVisible(true) block the caller until dispose, so getResult
        // can be read straight after it returns.
        super(owner, "Group structure", Dialog.ModalityType.APPLICATION_MODAL);
        initialize();
        result = null;
    }

    /**
     * A null group set is ignored and the panel keeps its default selection. The result of an
     * earlier Ok is cleared, as the dialog is reused.
     */
    public void setEditedGroupSet(GroupSet groupSet) {
        result = null;
        if (groupSet == null) {
            return;
        }
        getGroupProducerPanel().setEditedGroupSet(groupSet);
    }

    public GroupSet getResult() {
        return result;
    }

    /**
     * The button takes its "  Ok  " label and its handler from this single lazily built action.
     */
    private Action getActionOk() {
        if (actionOk == null) {
            actionOk = new AbstractAction("  Ok  ") {
                public void actionPerformed(ActionEvent e) {
                    onOk();
                }
            };
        }
        return actionOk;
    }

    private Action getActionCancel() {
        if (actionCancel == null) {
            actionCancel = new AbstractAction("Cancel") {
                public void actionPerformed(ActionEvent e) {
                    onCancel();
                }
            };
        }
        return actionCancel;
    }

    private void onOk() {
        try {
            // The panel's combo box selection picks which producer is asked for the set.
            GroupProducer gp = getGroupProducerPanel().getSelectedGroupProducer();
            result = gp.createGroupSet();
            // Reached only if createGroupSet returned, so the dialog closes only with a result.
            dispose();
        } catch (BadGroupException e) {
            // On a bad definition the dialog stays open so the user can correct the parameters;
            // the message box is parented to this dialog.
            result = null;
            JOptionPane.showMessageDialog(this, e.getMessage(), "Bad group definition", JOptionPane.ERROR_MESSAGE);
        } catch (Throwable t) {
            // Any other failure goes to the application error handler and also leaves the dialog
            // open.
            handleException(t);
        }
    }

    private void onCancel() {
        result = null;
        dispose();
    }

    private void initialize() {
        try {
            setName("GroupProducerDialog");
            // Closing with the window button disposes without passing through onCancel; result is
            // still null.
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            setResizable(false);
            // The fixed 470x300 size, together with setResizable(false), matches the
            // 460-pixel-wide rows laid out by GroupProducerPanel.
            setSize(470, 300);
            setLayout(new BorderLayout());
            add(getGroupProducerPanel(), BorderLayout.CENTER);
            add(getJPanelActions(), BorderLayout.SOUTH);
            WindowToolbox.addESCHandler(this);
            // Centering runs after the components are added, so the dialog is placed with its
            // final size.
            if (getParent() != null) {
                setLocationRelativeTo(getParent());
            }
        } catch (Throwable t) {
            handleException(t);
        }
    }

    private void handleException(Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }

    private GroupProducerPanel getGroupProducerPanel() {
        if (groupProducerPanel == null) {
            groupProducerPanel = new GroupProducerPanel();
        }
        return groupProducerPanel;
    }

    /**
     * Ok and Cancel sit centered in one row under the panel.
     */
    private JPanel getJPanelActions() {
        if (jPanelActions == null) {
            jPanelActions = new JPanel(new FlowLayout(FlowLayout.CENTER));
            jPanelActions.add(getJButtonOk());
            jPanelActions.add(getJButtonCancel());
        }
        return jPanelActions;
    }

    private JButton getJButtonOk() {
        if (jButtonOk == null) {
            jButtonOk = new JButton(getActionOk());
        }
        return jButtonOk;
    }

    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            jButtonCancel = new JButton(getActionCancel());
        }
        return jButtonCancel;
    }
}
