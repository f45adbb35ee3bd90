package org.brametro.tools;

import javax.swing.JFrame;
import javax.swing.TransferHandler;

/**
 * Java 6 methods for code that was written for older runtimes.
 */
public final class Java16Helper {

	private Java16Helper() {
	}

	/** Sets the transfer handler (drop of files) of the frame. */
	public static void jFrame_setTransferHandler(JFrame frame, TransferHandler handler) {
		// JFrame has had setTransferHandler since Java 6.
		frame.setTransferHandler(handler);
	}
}
