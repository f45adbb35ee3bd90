/*
 * A visitor that opens a file-management window suited to the connection or base it is applied to.
 * For each of the six single local base kinds (CINDA, COVERX, ENDF, EXFOR, GENDF, NUBASE), it
 * wraps the base in the matching file manager and shows a LocalBaseFileManagerFrame with one tab.
 * A LocalBase is handled by collecting a manager for each part it recognizes, which gives one tab
 * per part. Dummy, HTTP, serialized and union targets only get a message dialog, and so does a
 * LocalBase with no recognized part.
 */
package org.brametro.janis.app.gui.connection.tools;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.brametro.janis.connection.DummyReadConnection;
import org.brametro.janis.connection.JanisReadConnectionVisitor;
import org.brametro.janis.connection.http.client.HttpConnection;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.dummy.DummyBase;
import org.brametro.janis.database.local.LocalBase;
import org.brametro.janis.database.local.LocalFileManager;
import org.brametro.janis.database.local.cinda.CINDABase;
import org.brametro.janis.database.local.cinda.CINDAFileManager;
import org.brametro.janis.database.local.coverx.COVERXBase;
import org.brametro.janis.database.local.coverx.COVERXFileManager;
import org.brametro.janis.database.local.endf.ENDFBase;
import org.brametro.janis.database.local.endf.ENDFFileManager;
import org.brametro.janis.database.local.exfor.EXFORBase;
import org.brametro.janis.database.local.exfor.EXFORFileManager;
import org.brametro.janis.database.local.gendf.GENDFBase;
import org.brametro.janis.database.local.gendf.GENDFFileManager;
import org.brametro.janis.database.local.nubase.NUBASEBase;
import org.brametro.janis.database.local.nubase.NUBASEFileManager;
import org.brametro.janis.database.serialized.SerializedBase;
import org.brametro.janis.database.union.UnionBase;

public class ConnectionIdToolsBuilder implements JanisReadConnectionVisitor {
    /**
     * The fallback for targets that have no file tools. It shows a message dialog with no parent
     * component.
     */
    private void defaultImpl() {
        JOptionPane.showMessageDialog( null, "No tools available for this base" );
    }

    @Override
    public void visitDummyReadConnection( DummyReadConnection conn ) {
        defaultImpl();
    }

    @Override
    public void visitHttpConnection( HttpConnection conn ) {
        defaultImpl();
    }

    /**
     * The single-base case: there is one manager, so the frame is built with its single-manager
     * constructor and shows one tab. Each visit creates a new manager and a new frame, so repeated
     * visits open separate windows.
     */
    @Override
    public void visitCINDABase( CINDABase base ) {
        CINDAFileManager fm = new CINDAFileManager( base );
        LocalBaseFileManagerFrame lbfm = new LocalBaseFileManagerFrame( fm );
        lbfm.setVisible( true );
    }

    @Override
    public void visitDummyBase( DummyBase base ) {
        defaultImpl();
    }

    /**
     * Walks the parts from getBasesList in order, so the tabs appear in that order. For example,
     * parts [ENDF, EXFOR] give a frame with two tabs. A part whose type matches none of the six
     * checks below adds nothing.
     */
    @Override
    public void visitLocalBase( LocalBase base ) {
        List<LocalFileManager> fileManagers = new ArrayList<>();
        for( Base part : base.getBasesList() ) {
            if( part instanceof ENDFBase ) {
                ENDFFileManager fm = new ENDFFileManager( (ENDFBase) part );
                fileManagers.add( fm );
            } else if( part instanceof GENDFBase ) {
                GENDFFileManager fm = new GENDFFileManager( (GENDFBase) part );
                fileManagers.add( fm );
            } else if( part instanceof EXFORBase ) {
                EXFORFileManager fm = new EXFORFileManager( (EXFORBase) part );
                fileManagers.add( fm );
            } else if( part instanceof CINDABase ) {
                CINDAFileManager fm = new CINDAFileManager( (CINDABase) part );
                fileManagers.add( fm );
            } else if( part instanceof COVERXBase ) {
                COVERXFileManager fm = new COVERXFileManager( (COVERXBase) part );
                fileManagers.add( fm );
            } else if( part instanceof NUBASEBase ) {
                NUBASEFileManager fm = new NUBASEFileManager( (NUBASEBase) part );
                fileManagers.add( fm );
            }
        }

        // Only an empty list falls back to the message, so a frame is never opened with zero tabs.
        if( !fileManagers.isEmpty() ) {
            LocalBaseFileManagerFrame lbfm = new LocalBaseFileManagerFrame( fileManagers );
            lbfm.setVisible( true );
        } else {
            defaultImpl();
        }

    }

    /**
     * Same one-manager, one-tab pattern as visitCINDABase, here applied to an ENDF base.
     */
    @Override
    public void visitENDFBase( ENDFBase base ) {
        ENDFFileManager fm = new ENDFFileManager( base );
        LocalBaseFileManagerFrame lbfm = new LocalBaseFileManagerFrame( fm );
        lbfm.setVisible( true );
    }

    @Override
    public void visitGENDFBase( GENDFBase base ) {
        GENDFFileManager fm = new GENDFFileManager( base );
        LocalBaseFileManagerFrame lbfm = new LocalBaseFileManagerFrame( fm );
        lbfm.setVisible( true );
    }

    @Override
    public void visitEXFORBase( EXFORBase base ) {
        EXFORFileManager fm = new EXFORFileManager( base );
        LocalBaseFileManagerFrame lbfm = new LocalBaseFileManagerFrame( fm );
        lbfm.setVisible( true );
    }

    @Override
    public void visitCOVERXBase( COVERXBase base ) {
        COVERXFileManager fm = new COVERXFileManager( base );
        LocalBaseFileManagerFrame lbfm = new LocalBaseFileManagerFrame( fm );
        lbfm.setVisible( true );
    }

    @Override
    public void visitNUBASEBase( NUBASEBase base ) {
        // The last of the single-base visits; each one pairs the base type with its own file
        // manager class.
        NUBASEFileManager fm = new NUBASEFileManager( base );
        LocalBaseFileManagerFrame lbfm = new LocalBaseFileManagerFrame( fm );
        lbfm.setVisible( true );
    }

    @Override
    public void visitSerializedBase( SerializedBase base ) {
        // Serialized and union bases get no tools here. Only the six local kinds and LocalBase
        // open a frame.
        defaultImpl();
    }

    @Override
    public void visitUnionBase( UnionBase base ) {
        defaultImpl();
    }
}
