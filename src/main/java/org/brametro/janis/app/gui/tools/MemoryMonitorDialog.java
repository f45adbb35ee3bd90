/*
 * A non-modal dialog titled "Memory Monitor" that holds a single MemoryMonitor in its content
 * pane, sized by pack and disposed when closed; main opens one with no parent on the Swing event
 * thread.
 */
package org.brametro.janis.app.gui.tools;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class MemoryMonitorDialog extends JDialog
{
    public static void main(String[] args)
    {
        try
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    MemoryMonitorDialog dlg = new MemoryMonitorDialog(null);
                    dlg.setVisible(true);
                }
            });
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
    
    public MemoryMonitorDialog(JFrame parent)
    {
        super(parent, "Memory Monitor", false);
        
        // The content pane of a JDialog uses BorderLayout by default, and the "Center" name acts
        // as that layout's constraint.
        getContentPane().add("Center", new MemoryMonitor());
        
        pack();
        
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }
    
}
