package org.brametro.tools;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * A scrolled text area showing the last lines of a log; older lines are dropped beyond the
 * maximum.
 */
public class JScrollLog extends JScrollPane {

	private static final long serialVersionUID = 1L;

	private final int maxLines;
	private final JTextArea textArea;

	public JScrollLog(int maxLines) {
		this.maxLines = maxLines;
		this.textArea = new JTextArea();
		textArea.setEditable(false);
		setViewportView(textArea);
	}

	/**
	 * Appends the text (one or more lines) at the end and scrolls to it. May be called from any
	 * thread.
	 */
	public void appendLines(final String text) {
		if (SwingUtilities.isEventDispatchThread()) {
			append(text);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					append(text);
				}
			});
		}
	}

	private void append(String text) {
		// Every append ends in '\n', so the text always ends with an empty last line.
		textArea.append(text.endsWith("\n") ? text : text + "\n");
		// -1 leaves out the empty line after the final '\n'. With maxLines 3 and "a\nb\nc\nd\n"
		// there are 5 lines, excess is 1, and "a\n" is dropped.
		int excess = textArea.getLineCount() - 1 - maxLines;
		if (excess > 0) {
			try {
				textArea.replaceRange("", 0, textArea.getLineStartOffset(excess));
			} catch (BadLocationException e) {
				textArea.setText("");
			}
		}
		// The caret at the end scrolls the view to the newest line.
		textArea.setCaretPosition(textArea.getDocument().getLength());
	}
}
