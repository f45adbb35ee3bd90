/*
 * A window that shows one tab per LocalFileManager. Each tab is a LocalBaseFileManagerPanel
 * labelled with the manager's getLabel. The list is fixed at construction, and the tabs are built
 * once, when initialize installs the tabbed pane as the content pane. Closing disposes the window,
 * and dispose saves the frame's values first.
 */
package org.brametro.janis.app.gui.connection.tools;

import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.database.local.LocalFileManager;
import org.brametro.tools.Frames;
import org.brametro.tools.WindowToolbox;

public class LocalBaseFileManagerFrame extends JFrame {

    private JTabbedPane jTabbedPane;
    private final List<LocalFileManager> fileManagers;

    /**
     * The list is kept as given and read once while the tabs are built. An empty list gives a
     * frame with no tabs.
     */
    public LocalBaseFileManagerFrame( List<LocalFileManager> fileManagers ) {
        this.fileManagers = fileManagers;
        initialize();
    }

    public LocalBaseFileManagerFrame( LocalFileManager fileManager ) {
        this( Collections.singletonList( fileManager ) );
    }

    private void initialize() {
        try {
            setName( "LocalBaseFileManagerFrame" );
            setTitle( "Local Base Files Manager" );
            setContentPane( getJTabbedPane() );
            setSize( 300, 300 );
            // DISPOSE_ON_CLOSE makes the close button go through dispose, so the override below
            // also runs when the user closes the window.
            setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );

            Frames.initializeJFrame( LocalBaseFileManagerFrame.class, this, "/images/nea_32x32x32.png" );

            WindowToolbox.addESCHandler( this );

        } catch( Throwable t ) {
            JanisErrorHandler.catchError( t );
        }
    }

    private JTabbedPane getJTabbedPane() {
        if( jTabbedPane == null ) {
            jTabbedPane = new JTabbedPane();
            // Tab order follows the list order, and each panel loads its manager's files as it is
            // created.
            for( LocalFileManager lfm : fileManagers ) {
                LocalBaseFileManagerPanel panel = new LocalBaseFileManagerPanel( lfm );
                jTabbedPane.add( lfm.getLabel(), panel );
            }

        }
        return jTabbedPane;
    }

    @Override
    public void dispose() {
        // Values are saved before super.dispose releases the window.
        Frames.saveValues( this );
        super.dispose();
    }
}
