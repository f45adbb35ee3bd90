package org.brametro.janis.app.gui.connection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;
import org.brametro.bugreport.Trace;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.tools.HtmlToolbox;

/**
 * Tells the user that a base could not be reached or read: the message of the failure and the
 * chain of its causes.
 */
public class ConnectionExceptionDialog {

	private static final Logger logger = Logger.getLogger(ConnectionExceptionDialog.class);

	private ConnectionExceptionDialog() {
	}

	/**
	 * Shows the failure in a modal message box over the parent.
	 */
	public static void showConnectionException(Component parent, JanisConnectionException e, String title) {
		// The log gets the stack trace, and the user trace gets only the message.
		logger.warn("Connection exception : " + e, e);
		Trace.user.info("Connection problem : " + e.getMessage());
		JPanel panel = new JPanel(new BorderLayout(4, 4));
		// A null message falls back to toString, so the label never shows the word null.
		String message = (e.getMessage() == null) ? e.toString() : e.getMessage();
		// The message is escaped before newlines become <br>, so the inserted tags stay markup.
		panel.add(new JLabel("<html>A base cannot be reached or read :<br>"
				+ HtmlToolbox.escape(message).replace("\n", "<br>") + "</html>"), BorderLayout.NORTH);
		String causes = describeCauses(e);
		// With no causes the scroll area is left out and only the label shows.
		if (causes.length() > 0) {
			JTextArea text = new JTextArea(causes);
			text.setEditable(false);
			JScrollPane scroll = new JScrollPane(text);
			scroll.setPreferredSize(new Dimension(450, 120));
			panel.add(scroll, BorderLayout.CENTER);
		}
		JOptionPane.showMessageDialog(parent, panel, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * @return one line per cause of the failure (empty if none)
	 */
	static String describeCauses(Throwable t) {
		StringBuilder sb = new StringBuilder();
		Throwable cause = t.getCause();
		// The walk stops at the end of the chain or at a throwable that is its own cause.
		while ((cause != null) && (cause != t)) {
			// Lines are separated by newlines with none at the end. Two causes give two lines and
			// one newline.
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append("caused by ").append(cause.getClass().getSimpleName());
			if (cause.getMessage() != null) {
				sb.append(" : ").append(cause.getMessage());
			}
			// t follows the walk, so the self-cause check compares each cause with the link before
			// it.
			t = cause;
			cause = cause.getCause();
		}
		return sb.toString();
	}
}
