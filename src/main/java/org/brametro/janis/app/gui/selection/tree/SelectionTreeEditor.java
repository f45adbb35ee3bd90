/*
 * Shows a Swing frame that lets the user reorder the levels of a SelectionTree, and applies each
 * reordering to the tree as it happens. linkTo must be called first: it keeps the tree's current
 * order for Cancel and loads the levels into the order chooser. Each "order" change from the
 * chooser is turned into a new SelectionTreeOrder and pushed straight into the tree. Cancel puts
 * the kept order back. OK, the save button and closing the window all keep whatever order is live.
 * Components are created lazily by their getters, and one shared EventHandler is wired to them in
 * initialize.
 */
package org.brametro.janis.app.gui.selection.tree;

import java.awt.FlowLayout;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.ui.selection.SelectionTreeLevel;
import org.brametro.janis.ui.selection.SelectionTreeOrder;
import org.brametro.tools.Frames;
import org.brametro.tools.WindowToolbox;
import org.brametro.tools.orderchooser.JOrderChooser;

/**
 * A frame to edit the order of the levels of a selection tree.
 */
public class SelectionTreeEditor extends javax.swing.JFrame {
	private javax.swing.JButton ivjJButtonCancel = null;
	private javax.swing.JButton ivjJButtonOK = null;
	private javax.swing.JButton ivjJButtonSave = null;
	private javax.swing.JPanel ivjJFrameContentPane = null;
	private javax.swing.JPanel ivjJPanelActions = null;
	private javax.swing.JTabbedPane ivjJTabbedPane = null;
	private JOrderChooser<SelectionTreeLevel> jLevelsOrderChooser;
	private javax.swing.JPanel ivjPage = null;
	private SelectionTree selectionTree;
	private SelectionTreeOrder oldLevelsOrder;

	/**
	 * Routes events by comparing the event source with the getters' results; each getter caches
	 * its component, so the identity comparison matches the instance the listener was registered
	 * on.
	 */
	private class EventHandler implements java.beans.PropertyChangeListener, java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (e.getSource() == SelectionTreeEditor.this.getJButtonSave()) {
				onButtonSave();
			}
			if (e.getSource() == SelectionTreeEditor.this.getJButtonCancel()) {
				onButtonCancel();
			}
			if (e.getSource() == SelectionTreeEditor.this.getJButtonOK()) {
				onButtonOk();
			}
		}

		public void propertyChange(java.beans.PropertyChangeEvent evt) {
			if (evt.getSource() == SelectionTreeEditor.this.getJLevelsOrderChooser()) {
				// Only the chooser's "order" property is acted on; any other property change it
				// fires is ignored.
				if ("order".equals(evt.getPropertyName())) {
					onOrderEditorOrderChanged();
				}
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so this handler already exists when
	 * initialize calls initConnections to register it.
	 */
	private final EventHandler eventHandler = new EventHandler();

	public SelectionTreeEditor() {
		super();
		initialize();
	}

	/**
	 * The handlers use selectionTree, so this must run before the user can edit, cancel or
	 * confirm.
	 */
	public void linkTo(SelectionTree selectionTree) {
		this.selectionTree = selectionTree;
		// The current order is wrapped in a new SelectionTreeOrder and kept here so onButtonCancel
		// can hand it back to the tree.
		oldLevelsOrder = new SelectionTreeOrder(selectionTree.getOrder());
		getJLevelsOrderChooser().setOrderedItems(selectionTree.getOrder().asList());
	}

	private void onOrderEditorOrderChanged() {
		try {
			// Rebuilds an order from the chooser's current list on every move, so the tree follows
			// each step rather than waiting for OK.
			SelectionTreeOrder newOrder = new SelectionTreeOrder(getJLevelsOrderChooser().getOrderedItems());
			selectionTree.setOrder(newOrder);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void onButtonSave() {
		try {
			dispose();
			// Drops the link to the tree once the frame is gone; a later linkTo sets it again.
			selectionTree = null;
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void onButtonCancel() {
		try {
			// Restoring comes before dispose so the tree is back to its linked state before the
			// frame closes.
			selectionTree.setOrder(oldLevelsOrder);
			dispose();
			selectionTree = null;
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void onButtonOk() {
		try {
			dispose();
			selectionTree = null;
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * Return the JButtonCancel property value.
	 */
	private javax.swing.JButton getJButtonCancel() {
		if (ivjJButtonCancel == null) {
			ivjJButtonCancel = new javax.swing.JButton();
			ivjJButtonCancel.setName("JButtonCancel");
			ivjJButtonCancel.setText("Cancel");
		}
		return ivjJButtonCancel;
	}

	/**
	 * Return the JButtonOK property value.
	 */
	private javax.swing.JButton getJButtonOK() {
		if (ivjJButtonOK == null) {
			ivjJButtonOK = new javax.swing.JButton();
			ivjJButtonOK.setName("JButtonOK");
			ivjJButtonOK.setText("OK");
		}
		return ivjJButtonOK;
	}

	/**
	 * Return the JButtonSave property value.
	 */
	private javax.swing.JButton getJButtonSave() {
		if (ivjJButtonSave == null) {
			ivjJButtonSave = new javax.swing.JButton();
			ivjJButtonSave.setName("JButtonSave");
			ivjJButtonSave.setText("Save as defaults");
		}
		return ivjJButtonSave;
	}

	/**
	 * Return the JFrameContentPane property value.
	 */
	private javax.swing.JPanel getJFrameContentPane() {
		if (ivjJFrameContentPane == null) {
			ivjJFrameContentPane = new javax.swing.JPanel();
			ivjJFrameContentPane.setName("JFrameContentPane");
			ivjJFrameContentPane.setLayout(new java.awt.BorderLayout());
			// The button row goes along the bottom and the tabbed pane fills the rest of the
			// window.
			getJFrameContentPane().add(getJPanelActions(), "South");
			getJFrameContentPane().add(getJTabbedPane(), "Center");
		}
		return ivjJFrameContentPane;
	}

	/**
	 * Return the JPanelActions property value.
	 */
	private javax.swing.JPanel getJPanelActions() {
		if (ivjJPanelActions == null) {
			ivjJPanelActions = new javax.swing.JPanel();
			ivjJPanelActions.setName("JPanelActions");
			ivjJPanelActions.setLayout(new FlowLayout());
			// FlowLayout ignores the name constraint, so the buttons appear left to right in the
			// order they are added: OK, save, Cancel.
			getJPanelActions().add(getJButtonOK(), getJButtonOK().getName());
			ivjJPanelActions.add(getJButtonSave());
			ivjJPanelActions.add(getJButtonCancel());
		}
		return ivjJPanelActions;
	}

	/**
	 * Return the JTabbedPane property value.
	 */
	private javax.swing.JTabbedPane getJTabbedPane() {
		if (ivjJTabbedPane == null) {
			ivjJTabbedPane = new javax.swing.JTabbedPane();
			ivjJTabbedPane.setName("JTabbedPane");
			ivjJTabbedPane.insertTab("Levels order", null, getPage(), null, 0);
		}
		return ivjJTabbedPane;
	}

	/**
	 * If building the chooser throws, the error goes to the error handler and the field may stay
	 * null.
	 */
	private JOrderChooser<SelectionTreeLevel> getJLevelsOrderChooser() {
		if (jLevelsOrderChooser == null) {
			try {
				jLevelsOrderChooser = new JOrderChooser<>();
				jLevelsOrderChooser.setName("LevelsOrderChooser");
				jLevelsOrderChooser.setLabelTop("First level");
				jLevelsOrderChooser.setLabelBottom("Last level");
				jLevelsOrderChooser.setLabelButtonTop("Move Top");
				jLevelsOrderChooser.setLabelButtonUp("Move Up");
				jLevelsOrderChooser.setLabelButtonDown("Move Down");
				jLevelsOrderChooser.setLabelButtonBottom("Move Bottom");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return jLevelsOrderChooser;
	}

	/**
	 * Return the Page property value.
	 */
	private javax.swing.JPanel getPage() {
		if (ivjPage == null) {
			ivjPage = new javax.swing.JPanel();
			ivjPage.setName("Page");
			ivjPage.setLayout(new java.awt.BorderLayout());
			getPage().add(getJLevelsOrderChooser(), "Center");
		}
		return ivjPage;
	}

	/**
	 * Passes the exception to the application's error handler.
	 */
	private void handleException(Throwable exception) {
		JanisErrorHandler.catchError(exception);
	}

	/**
	 * Initializes connections
	 */
	private void initConnections() throws java.lang.Exception {
		getJLevelsOrderChooser().addPropertyChangeListener(eventHandler);
		getJButtonSave().addActionListener(eventHandler);
		getJButtonCancel().addActionListener(eventHandler);
		getJButtonOK().addActionListener(eventHandler);
	}

	/**
	 * Initialize the class.
	 */
	private void initialize() {
		try {
			setName("SelectionTreeEditor");
			// Closing the window runs the overridden dispose but not onButtonCancel, so a window
			// close keeps the edited order just as OK does.
			setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
			setSize(450, 280);
			setTitle("Selection tree");
			setContentPane(getJFrameContentPane());
			initConnections();
			Frames.initializeJFrame(SelectionTreeEditor.class, this, "/images/nea_32x32x32.png");
			WindowToolbox.addESCHandler(this);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	@Override
	public void dispose() {
		// Every way of closing (OK, save, Cancel, window close, and whatever
		// Frames.initializeJFrame or the ESC handler do with dispose) passes through here, so the
		// frame's values are saved before its resources are released.
		Frames.saveValues(this);
		super.dispose();
	}

	/**
	 * Starts the application.
	 * 
	 * @param args
	 *            an array of command-line arguments
	 */
	public static void main(java.lang.String[] args) {
		// Opens the editor on its own without linkTo, and ends the JVM when the window is closed.
		try {
			SelectionTreeEditor aSelectionTreeEditor;
			aSelectionTreeEditor = new SelectionTreeEditor();
			aSelectionTreeEditor.addWindowListener(new java.awt.event.WindowAdapter() {
				@Override
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				};
			});
			aSelectionTreeEditor.setVisible(true);
		} catch (Throwable exception) {
			System.err.println("Exception occurred in main() of javax.swing.JFrame");
			exception.printStackTrace(System.out);
		}
	}
}
