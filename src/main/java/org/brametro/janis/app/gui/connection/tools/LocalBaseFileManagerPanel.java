/*
 * A panel that shows the files of one LocalFileManager as a tree in the center, with a column of
 * action buttons on the east side. The tree model is built lazily from getFilesList and is the
 * state that the actions share. Delete edits the model node by node, while Clear, and deleting the
 * root, set treeModel to null and let getLocalBaseFilesTreeModel rebuild it from the manager.
 * Check and Delete first reduce the tree selection to its top-most paths, so no subtree is handled
 * twice. Labels from the manager's getActions add extra buttons that call execute.
 */
package org.brametro.janis.app.gui.connection.tools;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.database.local.LocalBaseException;
import org.brametro.janis.database.local.LocalFileEntry;
import org.brametro.janis.database.local.LocalFileManager;

public class LocalBaseFileManagerPanel extends JPanel {

    private JScrollPane jScrollPaneTree;
    private JTree jTree;

    private JPanel jPanelActions;
    private JButton jButtonDeleteLibrary;
    private JButton jButtonDeleteFiles;
    private JButton jButtonClear;
    private JButton jButtonCheck;

    private Action actionDeleteLibrary;
    private Action actionDeleteFiles;
    private Action actionClear;
    private Action actionCheck;


    /**
     * The source of the files, the libraries and the extra actions. Every action talks to it, and
     * the tree only shows what it returned.
     */
    private final LocalFileManager fileManager;

    /**
     * Null until it is first read through getLocalBaseFilesTreeModel. Actions reset it to null to
     * force a fresh load, so read it through the getter except just after a node removal on a live
     * model.
     */
    private LocalBaseFilesTreeModel treeModel;

    public LocalBaseFileManagerPanel( LocalFileManager fileManager ) {
        this.fileManager = fileManager;
        initialize();
    }

    private void initialize() {
        try {
            setName( "LocalBaseFileManagerPanel" );
            setLayout( new BorderLayout() );
            // Building the scroll pane builds the tree and its model, so the file list is loaded
            // during construction.
            add( getJScrollPaneTree(), BorderLayout.CENTER );
            add( getJPanelActions(), BorderLayout.EAST );
        } catch( Throwable t ) {
            JanisErrorHandler.catchError( t );
        }
    }

    private JScrollPane getJScrollPaneTree() {
        if( jScrollPaneTree == null ) {
            jScrollPaneTree = new JScrollPane( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
            jScrollPaneTree.setViewportView( getJTree() );
        }
        return jScrollPaneTree;
    }

    private JTree getJTree() {
        if( jTree == null ) {
            jTree = new JTree();
            jTree.setModel( getLocalBaseFilesTreeModel() );
        }
        return jTree;
    }

    private LocalBaseFilesTreeModel getLocalBaseFilesTreeModel() {
        // A LocalBaseException while loading is sent to JanisErrorHandler, and the model is still
        // kept and returned. The tree then lacks the entries that failed to load.
        if( treeModel == null ) {
            treeModel = new LocalBaseFilesTreeModel( fileManager );
            try {
                treeModel.addFileEntries( fileManager.getFilesList() );
            } catch( LocalBaseException e ) {
                JanisErrorHandler.catchError( e );
            }
        }
        return treeModel;
    }

    private JPanel getJPanelActions() {
        if( jPanelActions == null ) {
            jPanelActions = new JPanel();
            jPanelActions.setLayout( new GridBagLayout() );
            // iY is the next free grid row. The four fixed buttons take rows 0 to 3 (Check,
            // Delete, Del.lib., Clear), and each manager action takes the following row; for
            // example, two actions go in rows 4 and 5.
            int iY = 0;
            {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = iY++;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                jPanelActions.add( getJButtonCheck(), gbc );
            }
            {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = iY++;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                jPanelActions.add( getJButtonDeleteFiles(), gbc );
            }
            {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = iY++;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                jPanelActions.add( getJButtonDeleteLibrary(), gbc );
            }
            {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = iY++;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                jPanelActions.add( getJButtonClear(), gbc );
            }
            // Creates one button per label. The label is both the button text and the name passed
            // to execute when the button is pressed.
            List<String> actions = fileManager.getActions();
            for( final String actionLabel : actions ) {
                Action action = new AbstractAction( actionLabel ) {
                    @Override
                    public void actionPerformed( ActionEvent e ) {
                        try {
                            fileManager.execute( actionLabel );
                        } catch( LocalBaseException ex ) {
                            JanisErrorHandler.catchError( ex );
                        }
                    }
                };
                JButton jButton = new JButton( action );
                {
                    GridBagConstraints gbc = new GridBagConstraints();
                    gbc.gridx = 0;
                    gbc.gridy = iY++;
                    gbc.fill = GridBagConstraints.HORIZONTAL;
                    jPanelActions.add( jButton, gbc );
                }
            }
        }
        return jPanelActions;
    }

    /**
     * Keeps only the selected paths that have no selected ancestor.
     */
    private TreePath[] getSelectedTopPaths( TreePath[] selectedPaths ) {

        // A null selection, meaning nothing is selected, gives an empty array, so callers only
        // need to test the length.
        if( selectedPaths == null ) return new TreePath[0];

        // tmp holds kept paths in selection order. A kept path is set to null when a later
        // selection turns out to be its ancestor, and nbTmp counts the slots that are not null.
        TreePath[] tmp = new TreePath[selectedPaths.length];
        int iTmp = 0;
        int nbTmp = 0;
        for( int i = 0; i < selectedPaths.length; i++ ) {
            TreePath p1 = selectedPaths[i];
            boolean add = true;
            // TreePath.isDescendant also returns true for the same path, so a path equal to or
            // below an already kept path is skipped. Duplicate selections therefore collapse to
            // one.
            for( int j = 0; j < iTmp; j++ ) {
                TreePath p2 = tmp[j];
                if( p2 != null ) {
                    if( p2.isDescendant( p1 ) ) {
                        add = false;
                        break;
                    }
                }
            }
            if( add ) {
                tmp[iTmp++] = p1;
                nbTmp++;
                // The loop stops before iTmp - 1 so that p1 does not cancel itself. Example: the
                // selection [/a/b, /a, /c] keeps /a/b, then /a nulls it out, then /c is added,
                // giving [/a, /c].
                for( int j = 0; j < iTmp - 1; j++ ) {
                    if( ( tmp[j] != null ) && p1.isDescendant( tmp[j] ) ) {
                        tmp[j] = null;
                        nbTmp--;
                    }
                }
            }

        }

        // Compacts the non-null slots while keeping their original order. tmp.length can exceed
        // iTmp, but those trailing slots are null and are skipped.
        TreePath[] result = new TreePath[nbTmp];
        int iResult = 0;
        for( int i = 0; i < tmp.length; i++ ) {
            if( tmp[i] != null ) {
                result[iResult++] = tmp[i];
            }
        }

        return result;

    }

    private JButton getJButtonDeleteLibrary() {
        if( jButtonDeleteLibrary == null ) {
            jButtonDeleteLibrary = new JButton( getActionDeleteLibrary() );
        }
        return jButtonDeleteLibrary;
    }

    private Action getActionDeleteLibrary() {
        if( actionDeleteLibrary == null ) {
            actionDeleteLibrary = new AbstractAction( "Del.lib." ) {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    try {
                        List<String> libraries = fileManager.getLibrariesList();
                        // A blank first entry makes the combo box start empty. Because the box is
                        // editable, the user can also type a name that is not in the list. A null
                        // or empty choice ends the action without deleting, just as Cancel does.
                        libraries.add( 0, "" );
                        String[] choices = libraries.toArray( new String[0] );

                        JComboBox jcb = new JComboBox( choices );
                        jcb.setEditable( true );
                        int valid = JOptionPane.showConfirmDialog( LocalBaseFileManagerPanel.this, jcb,
                                                                   "Select library to delete",
                                                                   JOptionPane.OK_CANCEL_OPTION );
                        if( valid != JOptionPane.OK_OPTION ) return;

                        String choice = (String) jcb.getSelectedItem();
                        if( ( choice == null ) || choice.isEmpty() ) return;

                        // A second confirmation that names the library. deleteLibrary is reached
                        // only when the user presses OK in both dialogs.
                        int confirm = JOptionPane.showConfirmDialog( LocalBaseFileManagerPanel.this,
                                                                     "Delete " + choice + "?",
                                                                     "Delete library", JOptionPane.OK_CANCEL_OPTION );
                        if( confirm != JOptionPane.OK_OPTION ) return;

                        fileManager.deleteLibrary( choice );
                    } catch( LocalBaseException ex ) {
                        JanisErrorHandler.catchError( ex );
                    }
                }
            };
        }
        return actionDeleteLibrary;
    }

    private JButton getJButtonDeleteFiles() {
        if( jButtonDeleteFiles == null ) {
            jButtonDeleteFiles = new JButton( getActionDeleteFiles() );
        }
        return jButtonDeleteFiles;
    }

    private Action getActionDeleteFiles() {
        if( actionDeleteFiles == null ) {
            actionDeleteFiles = new AbstractAction( "Delete" ) {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    // Only top paths are used, so a subtree is deleted once even when a node and
                    // one of its descendants are both selected.
                    TreePath[] selectedPaths = getSelectedTopPaths( getJTree().getSelectionPaths() );
                    if( selectedPaths.length <= 0 ) {
                        JOptionPane.showMessageDialog( LocalBaseFileManagerPanel.this, "Select a file node first",
                                                       "Delete", JOptionPane.INFORMATION_MESSAGE );
                        return;
                    }
                    int choice = JOptionPane
                        .showConfirmDialog( LocalBaseFileManagerPanel.this, "Delete " + selectedPaths.length
                                                                            + " node(s) ?", "Clear",
                                            JOptionPane.YES_NO_OPTION );
                    if( choice != JOptionPane.YES_OPTION ) return;
                    try {
                        // For each top node, all file entries in its subtree are deleted from the
                        // manager first. The node is then detached and the model is notified, so
                        // the JTree updates in place.
                        for( int i = 0; i < selectedPaths.length; i++ ) {
                            LocalBaseFilesTreeNode node = (LocalBaseFilesTreeNode) selectedPaths[i]
                                .getLastPathComponent();
                            Set<LocalFileEntry> fileEntriesToDelete = node.getSubtreeFileEntries();
                            fileManager.deleteFiles( fileEntriesToDelete );

                            LocalBaseFilesTreeNode parentNode = (LocalBaseFilesTreeNode) node.getParent();
                            // A node without a parent is the root. In that case the whole model is
                            // rebuilt from the manager, which shows what remains after the
                            // deletion.
                            if( parentNode == null ) {
                                treeModel = null;
                                getJTree().setModel( getLocalBaseFilesTreeModel() );
                                continue;
                            }
                            // The index has to be read before remove, because nodesWereRemoved
                            // needs the node's former position in its parent.
                            int nodeIndex = parentNode.getIndex( node );
                            parentNode.remove( node );
                            treeModel.nodesWereRemoved( parentNode, new int[]{nodeIndex}, new Object[]{node} );
                        }
                    } catch( LocalBaseException ex ) {
                        // A LocalBaseException stops the loop. Nodes handled before the failure
                        // are already removed from both the manager and the tree.
                        JanisErrorHandler.catchError( ex );
                    }
                }
            };
        }
        return actionDeleteFiles;
    }

    private JButton getJButtonClear() {
        if( jButtonClear == null ) {
            jButtonClear = new JButton( getActionClear() );
        }
        return jButtonClear;
    }

    private Action getActionClear() {
        if( actionClear == null ) {
            actionClear = new AbstractAction( "Clear" ) {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    int choice = JOptionPane
                        .showConfirmDialog( LocalBaseFileManagerPanel.this, "Delete all nodes ?", "Clear",
                                            JOptionPane.YES_NO_OPTION );
                    if( choice != JOptionPane.YES_OPTION ) return;
                    try {
                        // Clears the manager's tables and then rebuilds the tree from
                        // getFilesList, so the tree shows whatever is left after clearing. If
                        // clearTables throws, the tree stays as it was.
                        fileManager.clearTables();
                        treeModel = null;
                        getJTree().setModel( getLocalBaseFilesTreeModel() );
                    } catch( LocalBaseException ex ) {
                        JanisErrorHandler.catchError( ex );
                    }
                }
            };
        }
        return actionClear;
    }

    private JButton getJButtonCheck() {
        if( jButtonCheck == null ) {
            jButtonCheck = new JButton( getActionCheck() );
        }
        return jButtonCheck;
    }

    private Action getActionCheck() {
        if( actionCheck == null ) {
            actionCheck = new AbstractAction( "Check" ) {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    // Counts are summed over the top nodes. Each subtree's entries count as
                    // tested, and checkFiles returns how many of them failed. For example,
                    // subtrees of 3 and 2 files with one failure report "Tested 5 files, 1
                    // failed".
                    TreePath[] selectedPaths = getSelectedTopPaths( getJTree().getSelectionPaths() );
                    if( ( selectedPaths != null ) && ( selectedPaths.length > 0 ) ) {
                        try {
                            int nbTested = 0;
                            int nbFailed = 0;
                            for( int i = 0; i < selectedPaths.length; i++ ) {
                                LocalBaseFilesTreeNode node = (LocalBaseFilesTreeNode) selectedPaths[i]
                                    .getLastPathComponent();
                                Set<LocalFileEntry> fileEntriesToCheck = node.getSubtreeFileEntries();
                                nbTested += fileEntriesToCheck.size();
                                nbFailed += fileManager.checkFiles( fileEntriesToCheck );
                            }
                            JOptionPane.showMessageDialog( LocalBaseFileManagerPanel.this, "Tested " + nbTested
                                                                                           + " files, " + nbFailed
                                                                                           + " failed",
                                                           "Check results", JOptionPane.INFORMATION_MESSAGE );
                        } catch( LocalBaseException ex ) {
                            JanisErrorHandler.catchError( ex );
                        }
                    } else {
                        // Reached when nothing is selected, because getSelectedTopPaths then
                        // returns an empty array.
                        JOptionPane.showMessageDialog( LocalBaseFileManagerPanel.this, "Select a file node first",
                                                       "Check", JOptionPane.INFORMATION_MESSAGE );
                    }
                }
            };
        }
        return actionCheck;
    }
}
