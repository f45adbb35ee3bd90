/*
 * Lets files be dropped onto a data window and opens them in the renderer given at construction.
 * Swing calls canImport to offer the drop and importData to perform it. importData checks the
 * flavor again, reads the file list and passes it to an OpenFile that reuses the same renderer,
 * with the format detected automatically. Any failure is shown in an error dialog over the
 * renderer, and the drop is reported as not done.
 */
package org.brametro.janis.app.gui.database;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

import org.apache.log4j.Logger;
import org.brametro.janis.app.gui.renderer.Renderer;
import org.brametro.janis.format.auto.AUTO_FormatId;

/**
 * Files dropped on a data window are opened in it.
 */
public class OpenFileTransferHandler extends TransferHandler {
	public static final long serialVersionUID = 5350643909130537284L;

	private static final Logger logger = Logger.getLogger(OpenFileTransferHandler.class);

	private final Renderer renderer;

	public OpenFileTransferHandler(Renderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean importData(TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		try {
			List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			OpenFile openFile = new OpenFile(renderer, new OpenFile.ExistingRendererStrategy(renderer));
			openFile.open(files, AUTO_FormatId.INSTANCE);
			return true;
		} catch (OpenFileException e) {
			JOptionPane.showMessageDialog(renderer, e.getMessage(), "Can't open file...", JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (Exception e) {
			logger.error("importData", e);
			JOptionPane.showMessageDialog(renderer, e.toString(), "Can't open file...", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
}
