/*
 * Shows a window with a tab for creating computations, a tab for the computation pool, and a Close
 * button beneath them. initialize installs the content pane, whose getter chain builds the tab
 * pane, both panels and the action row on first use. Each getter creates its component once and
 * returns the cached one afterwards. Closing by the button or the window's close box ends in the
 * overridden dispose, which saves the frame values first. The two public setters only forward to
 * the Create panel, so they can be called any time after construction.
 */
package org.brametro.janis.app.gui.computation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.renderer.RendererSelectionComponent;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.tools.Frames;
import org.brametro.tools.WindowToolbox;

/**
 * Dialog with tabs for creating computations and for the computation pool.
 */
public class ComputationDialog extends JFrame {

	private JPanel jFrameContentPane = null;
	private JTabbedPane jTabbedPane = null;
	private ComputationPanelCreate panelCreate = null;
	private ComputationPanelPool panelPool = null;
	private JPanel jPanelActions = null;
	private JButton jButtonClose = null;
	
	/**
	 * Only the Close button is handled; events from any other source are ignored.
	 */
	private class MyEventHandler implements ActionListener {

		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (e.getSource() == getJButtonClose())
				dispose();
		}
	};
	
	private final MyEventHandler eventHandler = new MyEventHandler();
	
	/**
	 * This is the default constructor
	 */
	public ComputationDialog() {
		super();
		initialize();
	}

	/**
	 * Main entry point for class testing
	 */
	public static void main(String[] args) {
		try {
			ComputationDialog dlg = new ComputationDialog();
			dlg.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				}
			});
			// Widens the frame by its border insets so the content keeps the size set in
			// initialize.
			Insets insets = dlg.getInsets();
			dlg.setSize(dlg.getWidth() + insets.left + insets.right, dlg
					.getHeight()
					+ insets.top + insets.bottom);
			dlg.setVisible(true);
		} catch (Throwable t) {
			t.printStackTrace(System.err);
		}

	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		try {
			this.setName("ComputationDialog");
			// With DISPOSE_ON_CLOSE the close box calls dispose, so the override below also saves
			// values in that case.
			this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
			this.setIconImage(new ImageIcon(getClass().getResource(
					"/images/icon.gif")).getImage());
			this.setSize(553, 392);
			this.setTitle("Computation");
			this.setContentPane(getJFrameContentPane());
			Frames.initializeJFrame(ComputationDialog.class, this,
					"/images/nea_32x32x32.png");
			WindowToolbox.addESCHandler(this);
		} catch (Throwable t) {
			handleException(t);
		}
	}
	
	private void handleException(Throwable t) {
		JanisErrorHandler.catchError(t);
	}

	/**
	 * Saves the frame values before disposing.
	 */
	@Override
	public void dispose() {
		// Values are saved before super.dispose releases the window.
		Frames.saveValues(this);
		super.dispose();
	}

	/**
	 * This method initializes jFrameContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJFrameContentPane() {
		if (jFrameContentPane == null) {
			try {

				jFrameContentPane = new JPanel();
				jFrameContentPane.setName("JFrameContentPane");
				jFrameContentPane.setLayout(new BorderLayout());
				// The getter is re-entered here but returns the field assigned just above, so no
				// second panel is built; the field must be set before these calls.
				getJFrameContentPane().add(getJTabbedPane(), BorderLayout.CENTER);
				getJFrameContentPane().add(getJPanelActions(), BorderLayout.SOUTH);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jFrameContentPane;
	}

	/**
	 * This method initializes jTabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			try {
				jTabbedPane = new JTabbedPane();
				jTabbedPane.setName("JTabbedPane");
				// Create goes to index 0 and Pool to index 1, which fixes the tab order.
				jTabbedPane.insertTab("Create", null, getPanelCreate(), null,
						0);
				jTabbedPane.insertTab("Pool", null, getPanelPool(), null, 1);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jTabbedPane;
	}

	/**
	 * This method initializes panelCreate
	 * 
	 * @return ComputationPanelCreate
	 */
	private ComputationPanelCreate getPanelCreate() {
		if (panelCreate == null) {
			try {
				panelCreate = new ComputationPanelCreate();
				panelCreate.setName("PanelCreate");
				// Gives the Create panel a reference back to this frame.
				panelCreate.setOwnerDialog(this);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return panelCreate;
	}

	/**
	 * This method initializes panelPool
	 * 
	 * @return ComputationPanelPool
	 */
	private ComputationPanelPool getPanelPool() {
		if (panelPool == null) {
			try {
				panelPool = new ComputationPanelPool();
				panelPool.setName("PanelPool");
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return panelPool;
	}

	/**
	 * This method initializes jPanelActions
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelActions() {
		if (jPanelActions == null) {
			try {
				jPanelActions = new JPanel();
				jPanelActions.setName("JPanelActions");
				jPanelActions.setLayout(new FlowLayout());
				jPanelActions.add(getJButtonClose());
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jPanelActions;
	}

	/**
	 * This method initializes jButtonClose
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonClose() {
		if (jButtonClose == null) {
			try {
				jButtonClose = new JButton();
				jButtonClose.setName("JButtonClose");
				jButtonClose.setText("Close");
				jButtonClose.addActionListener(eventHandler);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jButtonClose;
	}

    /**
     * Forwards to the Create panel, building it first if needed.
     */
    public void setReadWriteConnections(
            JanisReadWriteConnections rwConnections) {
        getPanelCreate().setReadWriteConnections(rwConnections);
    }

    /**
     * Returns the Create panel's result unchanged.
     */
    public int setSelectionComponent(RendererSelectionComponent rendererSelectionComponent) {
        return getPanelCreate().setSelectionComponent(rendererSelectionComponent);
    }
}
