/*
 * A Swing panel that asks for the URL of the Janis server and turns it into an HttpConnectionId.
 * The label and the text field are created lazily by their getters and laid out once by
 * initialize, which the constructor calls. getConnectionId reads and normalizes the field's text.
 * initialValues and saveValues restore and store that same field under one settings key built from
 * a prefix, so a value saved with a prefix is read back with the same prefix. A main method shows
 * the panel on its own in a frame.
 */
package org.brametro.janis.app.gui.connection;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.http.client.HttpConnectionId;

/**
 * Enter the URL of the Janis server.
 */

public class HttpConnectionIdEditor extends JPanel implements ConnectionIdEditor {
    /**
     * Created on the first call of getJLabelHelp; the other code reaches both widgets only through
     * their getters, so the instance exists before it is used.
     */
    private JLabel ivjJLabelHelp = null;
    private JTextField ivjJTextFieldURL = null;

    public HttpConnectionIdEditor() {
        super();
        initialize();
    }

    public JanisConnectionId getConnectionId( String label ) throws ConnectionIdEditorException {
        try {
            String userInput = getJTextFieldURL().getText();
            userInput = userInput.trim();
            if( !userInput.endsWith( "/" ) ) userInput += "/";
            URL url = new URL( userInput );

            return new HttpConnectionId( label, url );
        } catch( MalformedURLException e ) {
            throw new ConnectionIdEditorException( "Check your URL", e, getJTextFieldURL() );
        }
    }

    /**
     * getJLabelHelp fait partie des primitivités du sous-système de packetage visuel.
     */

    private JLabel getJLabelHelp() {
        // The label is built only on the first call. Any Throwable raised while it is built goes
        // to handleException instead of propagating, and the getter returns whatever was assigned
        // by then.
        if( ivjJLabelHelp == null ) {
            try {
                ivjJLabelHelp = new JLabel();
                ivjJLabelHelp.setName( "JLabelHelp" );
                ivjJLabelHelp.setText( "Enter URL :" );
            } catch( java.lang.Throwable ivjExc ) {
                /* Intercepte et traite les éxceptions */
                handleException( ivjExc );
            }
        }
        return ivjJLabelHelp;
    }

    /**
     * getJTextFieldURL fait partie des primitivités du sous-système de packetage visuel.
     */

    private JTextField getJTextFieldURL() {
        // Follows the same lazy pattern as getJLabelHelp. getConnectionId, initialValues and
        // saveValues all reach this one field through this getter.
        if( ivjJTextFieldURL == null ) {
            try {
                ivjJTextFieldURL = new JTextField();
                ivjJTextFieldURL.setName( "JTextFieldURL" );
            } catch( java.lang.Throwable ivjExc ) {
                /* Intercepte et traite les éxceptions */
                handleException( ivjExc );
            }
        }
        return ivjJTextFieldURL;
    }

    /**
     * La méthode handleException() appelle JanisErrorHandler.
     */

    private void handleException( Throwable exception ) {
        JanisErrorHandler.catchError( exception );
    }

    /**
     * initialize remplit l'objet.
     */

    private void initialize() {
        try {
            setName( "HttpBaseIdEditor" );
            setLayout( new java.awt.GridBagLayout() );
            // main uses this 401 x 190 size as the starting size of its test frame.
            setSize( 401, 190 );

            // The grid has two rows in column 0: the label goes in row 0 and the field in row 1.
            // Only the field has weightx 1.0, so it takes the extra horizontal space when the
            // panel widens.
            java.awt.GridBagConstraints constraintsJLabelHelp = new java.awt.GridBagConstraints();
            constraintsJLabelHelp.gridx = 0;
            constraintsJLabelHelp.gridy = 0;
            constraintsJLabelHelp.fill = java.awt.GridBagConstraints.HORIZONTAL;
            constraintsJLabelHelp.insets = new java.awt.Insets( 4, 4, 4, 4 );
            add( getJLabelHelp(), constraintsJLabelHelp );

            java.awt.GridBagConstraints constraintsJTextFieldURL = new java.awt.GridBagConstraints();
            constraintsJTextFieldURL.gridx = 0;
            constraintsJTextFieldURL.gridy = 1;
            constraintsJTextFieldURL.fill = java.awt.GridBagConstraints.HORIZONTAL;
            constraintsJTextFieldURL.weightx = 1.0;
            constraintsJTextFieldURL.insets = new java.awt.Insets( 4, 4, 4, 4 );
            add( getJTextFieldURL(), constraintsJTextFieldURL );
        } catch( java.lang.Throwable ivjExc ) {
            handleException( ivjExc );
        }
    }

    /**
     * Remplit le champ URL avec la valeur sauvegardée.
     *
     * @param keyRadical préfixe des clés de sauvegarde.
     */

    public void initialValues( String keyRadical ) {
        // The key is the prefix plus ".url". For example, the prefix "conn.http" gives the key
        // "conn.http.url". saveValues writes under the same key.
        JanisSettings.getInstance().restoreJTextField( keyRadical + ".url", getJTextFieldURL() );
    }

    public static void main( String[] args ) {
        try {
            JFrame frame;
            HttpConnectionIdEditor aHttpConnectionIdEditor;
            {
                frame = new javax.swing.JFrame();

                aHttpConnectionIdEditor = new org.brametro.janis.app.gui.connection.HttpConnectionIdEditor();

                frame.setContentPane( aHttpConnectionIdEditor );

                frame.setSize( aHttpConnectionIdEditor.getSize() );
            }

            // Closing the test window ends the whole JVM.
            frame.addWindowListener( new java.awt.event.WindowAdapter() {
                public void windowClosing( java.awt.event.WindowEvent e ) {
                    System.exit( 0 );
                }
            } );

            // Grows the frame by its border insets so that the content pane can keep the panel's
            // full size.
            java.awt.Insets insets = frame.getInsets();
            frame.setSize( frame.getWidth() + insets.left + insets.right,
                           frame.getHeight() + insets.top + insets.bottom );
            frame.setVisible( true );
        } catch( java.lang.Throwable exception ) {
            System.err.println( "Exception occurred in main() of javax.swing.JPanel" );
            exception.printStackTrace( System.out );
        }
    }

    /**
     * Writes the field under keyRadical + ".url", the key that initialValues reads back.
     */
    public void saveValues( String keyRadical ) {
        JanisSettings.getInstance().storeJTextField( keyRadical + ".url",
                                                     getJTextFieldURL() );

    }
}
