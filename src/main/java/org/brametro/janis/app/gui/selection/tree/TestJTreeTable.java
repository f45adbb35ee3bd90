/*
 * Provides a standalone test frame for JTreeTable, showing a randomly built tree of 501 numbered
 * nodes through a three-column tree-table model. The table sits in a scroll pane in the centre,
 * with a column of control buttons on the east and a Close button plus Java, OS and VM labels
 * along the south. One EventHandler serves every button: Close, Add child and Remove are
 * recognised by their source, and the control buttons by their action-command strings. The
 * Evolution toggle starts and stops a 500 ms Swing timer that calls evolution.
 * TreeModelTableDecorator adapts a DefaultTreeModel so that column 0 holds the tree node and the
 * other columns hold generated text. main applies the system look and feel and reads the "-hl"
 * flag that turns on horizontal lines.
 */
package org.brametro.janis.app.gui.selection.tree;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.ui.selection.TreeTableModel;
import org.brametro.tools.JavaInfo;

public class TestJTreeTable extends JFrame
{

	private javax.swing.JButton ivjJButtonClose = null;
	private JPanel ivjJFrameContentPane = null;
	private JPanel ivjJPanelActions = null;
	private JPanel ivjJPanelTree = null;
	private JPanel ivjJPanelControl = null;
	private JScrollPane ivjJScrollPaneLeft = null;
	private JTreeTable jTreeTable = null;
	private JButton ivjJButtonAddChild = null;
	/**
	 * Counter for node labels, post-incremented by newNode: on the first model build the root is
	 * labelled "1" and the 500 added nodes are "2" to "501", and any later build keeps counting
	 * from there.
	 */
	private int nodeLabel = 1;
	private JButton ivjJButtonRemove = null;
	private JTextField jTextFieldRowHeight = null;
	private JToggleButton ivjJToggleButtonEvolution = null;
	/**
	 * Assigned in the constructor before initialize runs, because getJTreeTableLeft reads it while
	 * the frame is being built.
	 */
	private final boolean initShowHorizLines;

	private class EventHandler implements ActionListener, ItemListener
	{

		/**
		 * The checks are independent ifs with no else, so an event runs every branch it matches;
		 * action commands are compared ignoring case.
		 */
		public void actionPerformed(ActionEvent evt)
		{
			if (evt.getSource() == TestJTreeTable.this.getJButtonClose())
			{
				TestJTreeTable.this.connEtoM1();
			}
			if (evt.getSource() == TestJTreeTable.this.getJButtonAddChild())
			{
				TestJTreeTable.this.connEtoC1();
			}
			if (evt.getSource() == TestJTreeTable.this.getJButtonRemove())
			{
				TestJTreeTable.this.connEtoC2();
			}
			if ("lookandfeel_system".equalsIgnoreCase(evt.getActionCommand()))
			{
				try
				{
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					// updateComponentTreeUI is needed so components that already exist take on the
					// new look and feel, not just ones created later.
					SwingUtilities.updateComponentTreeUI(TestJTreeTable.this);
				} catch (final Throwable t)
				{
					TestJTreeTable.this.handleException(t);
				}
			}
			if ("lookandfeel_metal".equalsIgnoreCase(evt.getActionCommand()))
			{
				try
				{
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
					SwingUtilities.updateComponentTreeUI(TestJTreeTable.this);
				} catch (final Throwable t)
				{
					TestJTreeTable.this.handleException(t);
				}

			}
			if ("rowheight_increase".equalsIgnoreCase(evt.getActionCommand()))
			{
				final int h = TestJTreeTable.this.getJTreeTableLeft().getRowHeight();
				// Each click changes the row height by one pixel from its current value; the
				// margin buttons below work the same way.
				TestJTreeTable.this.getJTreeTableLeft().setRowHeight(h + 1);
			}
			if ("rowheight_decrease".equalsIgnoreCase(evt.getActionCommand()))
			{
				final int h = TestJTreeTable.this.getJTreeTableLeft().getRowHeight();
				TestJTreeTable.this.getJTreeTableLeft().setRowHeight(h - 1);
			}
			if ("rowmargin_increase".equalsIgnoreCase(evt.getActionCommand()))
			{
				final int m = TestJTreeTable.this.getJTreeTableLeft().getRowMargin();
				TestJTreeTable.this.getJTreeTableLeft().setRowMargin(m + 1);
			}
			if ("rowmargin_decrease".equalsIgnoreCase(evt.getActionCommand()))
			{
				final int m = TestJTreeTable.this.getJTreeTableLeft().getRowMargin();
				TestJTreeTable.this.getJTreeTableLeft().setRowMargin(m - 1);
			}
			if ("expand_all".equalsIgnoreCase(evt.getActionCommand()))
			{
				// getRowCount is read again on each pass, and expanding a row makes its children
				// visible rows right after it, so the loop reaches them too and the whole tree
				// opens in one click. Example: root at row 0 with three children gives rows 1 to 3
				// after the first expand, and the loop goes on into them.
				for (int i = 0; i < TestJTreeTable.this.getJTreeTableLeft().getTree().getRowCount(); i++)
				{
					TestJTreeTable.this.getJTreeTableLeft().getTree().expandRow(i);
				}
			}
			if ("horizlines_on".equalsIgnoreCase(evt.getActionCommand()))
			{
				TestJTreeTable.this.getJTreeTableLeft().setShowHorizontalLines(true);
				// setShowGrid also switches the vertical lines, so "on" and "off" affect the whole
				// grid, not only the horizontal lines.
				TestJTreeTable.this.getJTreeTableLeft().setShowGrid(true);
			}
			if ("horizlines_off".equalsIgnoreCase(evt.getActionCommand()))
			{
				TestJTreeTable.this.getJTreeTableLeft().setShowHorizontalLines(false);
				TestJTreeTable.this.getJTreeTableLeft().setShowGrid(false);
			}
		}

		public void itemStateChanged(ItemEvent evt)
		{
			if (evt.getSource() == TestJTreeTable.this.getJToggleButtonEvolution())
			{
				TestJTreeTable.this.connEtoC4();
			}
		}
	};
	/**
	 * Created during field initialization, before initialize calls addControlButton and
	 * initConnections, which register it.
	 */
	EventHandler eventHandler = new EventHandler();
	/**
	 * Created on the first toggle and reused afterwards, so start and stop always act on the same
	 * timer.
	 */
	private Timer evolutionTimer;

	private class EvolutionTimerHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			TestJTreeTable.this.evolution();
		}
	}

	/**
	 * This class implements a TreeTableModel with a TreeModel.
	 */
	private static class TreeModelTableDecorator extends AbstractTreeTableModel
	{
		/**
		 * Children are looked up in the wrapped model, while the root is handed to the superclass
		 * once, in the constructor.
		 */
		private final TreeModel treeModel;

		/** Creates a new instance of TreeModelTableDecorator */
		public TreeModelTableDecorator(TreeModel treeModel)
		{
			super(treeModel.getRoot());
			this.treeModel = treeModel;
		}

		public int getColumnCount()
		{
			// Fixed at three columns: column 0 is the tree, columns 1 and 2 hold generated text.
			return 3;
		}

		public String getColumnName(int column)
		{
			return "Column " + column;
		}

		public Object getValueAt(Object node, int column)
		{
			if (column == 0)
			{
				// Column 0 returns the node object itself, matching getColumnClass; other columns
				// give text, e.g. node "7" in column 2 gives "Cell 7 col #2".
				return node;
			}
			return "Cell " + String.valueOf(node) + " col #" + column;
		}

		@Override
		public Object getChild(Object parent, int index)
		{
			return treeModel.getChild(parent, index);
		}

		@Override
		public int getChildCount(Object parent)
		{
			return treeModel.getChildCount(parent);
		}

		@Override
		public Class<?> getColumnClass(int column)
		{
			if (column == 0)
			{
				// Column 0 reports TreeTableModel.class and every other column reports String,
				// which sets the tree column apart from the text columns.
				return org.brametro.janis.ui.selection.TreeTableModel.class;
			}
			return String.class;
		}

	}

	public TestJTreeTable(boolean initShowHorizLines)
	{
		super();
		this.initShowHorizLines = initShowHorizLines;
		initialize();
	}
	

	/**
	 * Each connEto method runs one handler and passes any Throwable to handleException, so a
	 * failing handler does not escape the event dispatch.
	 */
	private void connEtoC1()
	{
		try
		{
			onButtonAddChild();
		} catch (final java.lang.Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}

	private void connEtoC2()
	{
		try
		{
			onButtonRemove();
		} catch (final java.lang.Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}

	private void connEtoC4()
	{
		try
		{
			onToggleButtonEvolution_ItemStateChanged();
		} catch (final java.lang.Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}

	private void connEtoM1()
	{
		try
		{
			dispose();
		} catch (final java.lang.Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}

	private void evolution()
	{
	}

	/**
	 * Return the JButtonAddChild property value.
	 * @return JButton
	 */
	private javax.swing.JButton getJButtonAddChild()
	{
		// Lazy getter: the button is created on the first call and the same instance is returned
		// afterwards, which the source checks in EventHandler rely on.
		if (ivjJButtonAddChild == null)
		{
			try
			{
				ivjJButtonAddChild = new javax.swing.JButton();
				ivjJButtonAddChild.setName("JButtonAddChild");
				ivjJButtonAddChild.setText("Add child");
			} catch (final java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjJButtonAddChild;
	}

	/**
	 * Return the JButtonClose property value.
	 * @return JButton
	 */
	private javax.swing.JButton getJButtonClose()
	{
		if (ivjJButtonClose == null)
		{
			try
			{
				ivjJButtonClose = new javax.swing.JButton();
				ivjJButtonClose.setName("JButtonClose");
				ivjJButtonClose.setText("Close");
			} catch (final java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjJButtonClose;
	}

	/**
	 * Return the JButtonRemove property value.
	 * @return JButton
	 */
	private javax.swing.JButton getJButtonRemove()
	{
		if (ivjJButtonRemove == null)
		{
			try
			{
				ivjJButtonRemove = new javax.swing.JButton();
				ivjJButtonRemove.setName("JButtonRemove");
				ivjJButtonRemove.setText("Remove");
			} catch (final java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjJButtonRemove;
	}

	/**
	 * Return the JFrameContentPane property value.
	 * @return JPanel
	 */
	private JPanel getJFrameContentPane()
	{
		if (ivjJFrameContentPane == null)
		{
			try
			{
				ivjJFrameContentPane = new JPanel();
				ivjJFrameContentPane.setName("JFrameContentPane");
				ivjJFrameContentPane.setLayout(new java.awt.BorderLayout());
				// These calls to getJFrameContentPane do not recurse, because the field was
				// assigned just above and the getter returns it.
				getJFrameContentPane().add(getJPanelActions(), "South");
				getJFrameContentPane().add(getJPanelTree(), "Center");
				getJFrameContentPane().add(getJPanelControl(), "East");
			} catch (final java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjJFrameContentPane;
	}

	/**
	 * Return the JPanelActions property value.
	 * @return JPanel
	 */
	private JPanel getJPanelActions()
	{
		if (ivjJPanelActions == null)
		{
			try
			{
				ivjJPanelActions = new JPanel();
				ivjJPanelActions.setName("JPanelActions");
				ivjJPanelActions.setLayout(new java.awt.FlowLayout());
				// FlowLayout ignores the name constraint; the Close button is simply followed by
				// the three info labels.
				getJPanelActions().add(getJButtonClose(), getJButtonClose().getName());
				ivjJPanelActions.add(new JLabel(JavaInfo.getJavaString()));
				ivjJPanelActions.add(new JLabel(JavaInfo.getOSString()));
				ivjJPanelActions.add(new JLabel(JavaInfo.getVirtualMachineString()));
			} catch (final java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjJPanelActions;
	}

	/**
	 * Return the JPanelTree property value.
	 * @return JPanel
	 */
	private JPanel getJPanelTree()
	{
		if (ivjJPanelTree == null)
		{
			try
			{
				ivjJPanelTree = new JPanel();
				ivjJPanelTree.setName("JPanelTree");
				ivjJPanelTree.setLayout(new GridLayout());
				// GridLayout with no arguments gives one cell, so the scroll pane fills the whole
				// centre panel.
				getJPanelTree().add(getJScrollPaneLeft(), getJScrollPaneLeft().getName());
			} catch (final java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjJPanelTree;
	}

	private JTextField getJTextFieldRowHeight()
	{
		if (jTextFieldRowHeight == null)
		{
			jTextFieldRowHeight = new JTextField();
		}
		return jTextFieldRowHeight;
	}

	/**
	 * Return the JPanelControl property value.
	 * @return JPanel
	 */
	private JPanel getJPanelControl()
	{
		if (ivjJPanelControl == null)
		{
			try
			{
				ivjJPanelControl = new JPanel();
				ivjJPanelControl.setName("JPanelControl");
				// Zero rows with one column lets any number of components stack vertically, each
				// taking an equal share of the height.
				ivjJPanelControl.setLayout(new GridLayout(0, 1));
				addControlButton("System look&feel", "lookandfeel_system");
				addControlButton("Metal look&feel", "lookandfeel_metal");
				ivjJPanelControl.add(getJTextFieldRowHeight());
				addControlButton("Inc row height", "rowheight_increase");
				addControlButton("Dec row height", "rowheight_decrease");
				addControlButton("Inc row margin", "rowmargin_increase");
				addControlButton("Dec row margin", "rowmargin_decrease");
				addControlButton("Expand all", "expand_all");
				addControlButton("HorizLine on", "horizlines_on");
				addControlButton("HorizLine off", "horizlines_off");
			} catch (final java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjJPanelControl;
	}

	/**
	 * Creates a button and adds an actionlistener to it.
	 * @param aString java.lang.String
	 * @param actionCommand java.lang.String
	 */
	private void addControlButton(String aString, String actionCommand)
	{
		// Calling getJPanelControl here while the panel is still being built returns the field
		// already assigned, so there is no recursion.
		JButton button = new JButton(aString);
		button.setActionCommand(actionCommand);
		button.addActionListener(eventHandler);
		getJPanelControl().add(button);
	}

	/**
	 * Return the JScrollPaneLeft property value.
	 * @return JScrollPane
	 */
	private javax.swing.JScrollPane getJScrollPaneLeft()
	{
		if (ivjJScrollPaneLeft == null)
		{
			try
			{
				ivjJScrollPaneLeft = new javax.swing.JScrollPane();
				ivjJScrollPaneLeft.setName("JScrollPaneLeft");
				getJScrollPaneLeft().setViewportView(getJTreeTableLeft());
			} catch (final java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjJScrollPaneLeft;
	}

	/**
	 * Return the JToggleButtonEvolution property value.
	 * @return JToggleButton
	 */
	private javax.swing.JToggleButton getJToggleButtonEvolution()
	{
		if (ivjJToggleButtonEvolution == null)
		{
			try
			{
				ivjJToggleButtonEvolution = new javax.swing.JToggleButton();
				ivjJToggleButtonEvolution.setName("JToggleButtonEvolution");
				ivjJToggleButtonEvolution.setText("Evolution");
			} catch (final java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjJToggleButtonEvolution;
	}

	/**
	 * Return the JTreeTableLeft.
	 * @return JTreeTable
	 */
	private JTreeTable getJTreeTableLeft()
	{
		if (jTreeTable == null)
		{
			try
			{
				// The random tree is built here, so it is generated the first time the table is
				// requested, during initialize.
				jTreeTable = new JTreeTable(getJTreeTableModel());
				jTreeTable.setName("JTreeLeft");
				if (initShowHorizLines)
				{
					// No horizontal gap and a one-pixel vertical gap between rows leave room for
					// the horizontal lines.
					jTreeTable.setIntercellSpacing(new Dimension(0, 1));
					jTreeTable.setVisibleHorizontalLines(initShowHorizLines);
				}
			} catch (final java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return jTreeTable;
	}

	/**
	 * Passes the exception to the application's error handler.
	 * @param exception java.lang.Throwable
	 **/
	private void handleException(Throwable exception)
	{
		JanisErrorHandler.catchError(exception);
	}

	/**
	 * Initialize the connections
	 */
	private void initConnections() throws java.lang.Exception
	{
		getJButtonClose().addActionListener(eventHandler);
		getJButtonAddChild().addActionListener(eventHandler);
		getJButtonRemove().addActionListener(eventHandler);
		getJToggleButtonEvolution().addItemListener(eventHandler);
	}

	/**
	 * Initialize the class.
	 */
	private void initialize()
	{
		try
		{
			setName("TestShorterAdapter");
			setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
			setSize(634, 532);
			setContentPane(getJFrameContentPane());
			// The control buttons were wired in addControlButton; this call wires the remaining
			// Close, Add child, Remove and Evolution controls.
			initConnections();
		} catch (final java.lang.Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}

	/**
	 * Builds 500 extra nodes, each appended as the last child of an existing node picked at
	 * random, so the tree's depth and branching vary from run to run.
	 */
	public TreeTableModel getJTreeTableModel()
	{
		MutableTreeNode rootNode = newNode();

		final ArrayList<MutableTreeNode> alNodes = new ArrayList<>();
		alNodes.add(rootNode);

		MutableTreeNode randomNode;
		MutableTreeNode newNode;
		int randomIdx;

		for (int i = 0; i < 500; i++)
		{
			// Scales a random value to 0–1000 and takes the remainder by the list size, e.g.
			// 0.4567 gives 457, and with 3 nodes 457 % 3 = 1 picks the second node.
			randomIdx = Math.round((float) Math.random() * 1000) % (alNodes.size());
			randomNode = alNodes.get(randomIdx);

			newNode = newNode();

			randomNode.insert(newNode, randomNode.getChildCount());
			alNodes.add(newNode);
		}
		// With asksAllowsChildren false, a node counts as a leaf when it has no children.
		TreeModel treeModel = new DefaultTreeModel(rootNode, false);
		return new TreeModelTableDecorator(treeModel);
	}

	/**
	 * Starts the application.
	 * @param args an array of command-line arguments
	 */
	public static void main(java.lang.String[] args)
	{
		try
		{
			// Horizontal lines are turned on only when the first argument is "-hl", in any case.
			boolean initShowHorizLines = (args.length >= 1) && "-hl".equalsIgnoreCase(args[0]);

			// The look and feel is set before the frame is built, so its components are created
			// with it from the start.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			TestJTreeTable aTestShorterAdapter;
			aTestShorterAdapter = new TestJTreeTable(initShowHorizLines);
			aTestShorterAdapter.addWindowListener(new java.awt.event.WindowAdapter()
			{
				public void windowClosing(java.awt.event.WindowEvent e)
				{
					System.exit(0);
				};
			});
			// Adds the frame's insets as reported at this point to each side, e.g. insets of 8
			// left and 8 right widen the frame by 16.
			java.awt.Insets insets = aTestShorterAdapter.getInsets();
			aTestShorterAdapter
					.setSize(aTestShorterAdapter.getWidth() + insets.left + insets.right, aTestShorterAdapter.getHeight()
							+ insets.top + insets.bottom);
			aTestShorterAdapter.setVisible(true);
		} catch (final Throwable exception)
		{
			System.err.println("Exception occurred in main() of javax.swing.JFrame");
			exception.printStackTrace(System.out);
		}
	}

	public MutableTreeNode newNode()
	{
		return new DefaultMutableTreeNode(Integer.toString(nodeLabel++));
	}

	public void onButtonAddChild()
	{
	}

	public void onButtonRemove()
	{
	}

	/**
	 * Starts the evolution timer, or stops it if it is running.
	 */
	public void onToggleButtonEvolution_ItemStateChanged()
	{
		// An item event fires on both select and deselect, so each change flips the timer between
		// running and stopped; the Swing timer calls evolution every 500 ms on the event thread.
		if (evolutionTimer == null)
		{
			evolutionTimer = new Timer(500, new EvolutionTimerHandler());
		}
		if (evolutionTimer.isRunning())
		{
			evolutionTimer.stop();
		} else
		{
			evolutionTimer.start();
		}
	}
}
