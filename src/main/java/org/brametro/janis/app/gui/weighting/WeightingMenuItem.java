/*
 * A menu entry that opens the weighting dialog, either empty or with some nodes pre-ticked. Both
 * launchers give the dialog its database connections and the main selection component. They show
 * the dialog only when at least one weightable node was copied into it; otherwise a warning box
 * appears instead.
 */
package org.brametro.janis.app.gui.weighting;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.brametro.janis.app.gui.renderer.toolsmenu.RendererSelectionComponentToolsMenuItem;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererToolsContext;
import org.brametro.janis.app.gui.renderer.toolsmenu.RendererToolsMenuItem;
import org.brametro.janis.db.AbsoluteRefsSet;

/**
 * The weighting tool menu item initiating the menu used to perform cross-section
 * weighting.
 */
public class WeightingMenuItem
    extends JMenuItem
    implements RendererToolsMenuItem, RendererSelectionComponentToolsMenuItem
{
    @Override
    public void launchTool(RendererToolsContext context) {
        WeightingDialog frame = new WeightingDialog();
        frame.setReadWriteConnections(context.getRwConnections());
        int nbRefsTaken = frame.setSelectionComponent(context.getSelectionComponent());
        if (nbRefsTaken > 0) {
            frame.setVisible(true);
        }
        else {
            JOptionPane.showMessageDialog(this, "Nothing can be selected for weighting", "Weighting",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Preselected refs that are absent from the dialog's tree are ignored. If at least one ref
     * gets ticked, the dialog opens on the Group tab; otherwise it opens on the default Selection
     * tab.
     */
    @Override
    public void launchTool(RendererToolsContext context, AbsoluteRefsSet selectedRefs) {
        WeightingDialog frame = new WeightingDialog();
        frame.setReadWriteConnections(context.getRwConnections());
        int nbRefsTaken = frame.setSelectionComponent(context.getSelectionComponent());
        if (nbRefsTaken > 0) {
            int nbRefsSelected = frame.setSelectedRefs(selectedRefs);
            if (nbRefsSelected > 0) {
                frame.selectGroupPage();
            }
            frame.setVisible(true);
        }
        else {
            JOptionPane.showMessageDialog(this, "Nothing can be selected for weighting", "Weighting",
                    JOptionPane.WARNING_MESSAGE);
        }
    }
}
