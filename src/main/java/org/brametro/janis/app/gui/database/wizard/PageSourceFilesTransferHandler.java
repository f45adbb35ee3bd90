/*
 * Handles drag and drop for the source-files page: it accepts only the platform file-list flavor
 * and passes the dropped files to the page's addFiles. The older JComponent-based overloads are
 * overridden to log a warning and refuse, so imports go through the TransferSupport variants. A
 * failed transfer is logged and shown in a dialog titled from the wizard, as a warning for an
 * unsupported flavor and as an error for an I/O failure.
 */
package org.brametro.janis.app.gui.database.wizard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

import org.apache.log4j.Logger;

public class PageSourceFilesTransferHandler extends TransferHandler {
    
    private static final Logger logger=Logger.getLogger(PageSourceFilesTransferHandler.class);
    private final PageSourceFiles parent;

    public PageSourceFilesTransferHandler(PageSourceFiles parent) {
        this.parent = parent;
    }
    
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        logger.warn("old canImport method called");
        return false;
    }

    public boolean importData(JComponent comp, Transferable t) {
        logger.warn("old importData called");
        return false;
    }

    public boolean canImport(TransferSupport support) {
        return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    public boolean importData(TransferSupport support) {
        // Checked again because importData can be reached without a prior successful canImport
        // call.
        if(!canImport(support)) return false;
        try {
            // The javaFileListFlavor contract delivers a java.util.List of File, so the unchecked
            // cast matches; the files are added in the order the drop provides them.
            List<File> files=(List<File>)support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            parent.addFiles(files.toArray(new File[0]));
            return true;
        } catch (UnsupportedFlavorException e) {
            logger.error("importData",e);
            JOptionPane.showMessageDialog(parent,e.toString(),parent.getTitleForDialog(),JOptionPane.WARNING_MESSAGE);
            return false;
        }  catch (IOException e) {
            logger.error("importData",e);
            JOptionPane.showMessageDialog(parent,e.toString(),parent.getTitleForDialog(),JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
