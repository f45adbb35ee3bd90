/*
 * Wraps tool tip text into lines of at most 80 characters. setTooltip joins the lines as HTML with
 * <br>, which any tool tip shows as lines. When this UI is installed on a tool tip, it wraps plain
 * text itself, and paint and getPreferredSize use the same wrap so the drawn lines fit the
 * computed size; HTML text goes to BasicToolTipUI unchanged.
 */
package org.brametro.tools;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Tool tips on several lines: a long text is cut into lines at spaces.
 */
public class MultiLineToolTipUI extends BasicToolTipUI {

	/** Width of a line, in characters. */
	private static final int LINE_LENGTH = 80;

	/**
	 * Sets the tool tip of the component to the text, cut into lines of at most 80 characters
	 * (as HTML, so every tool tip shows the lines).
	 */
	public static void setTooltip(JComponent component, String text) {
		if (text == null) {
			component.setToolTipText(null);
			return;
		}
		StringBuilder sb = new StringBuilder("<html>");
		String[] lines = wrap(text);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				sb.append("<br>");
			}
			sb.append(HtmlToolbox.escape(lines[i]));
		}
		component.setToolTipText(sb.append("</html>").toString());
	}

	private static String[] wrap(String text) {
		java.util.List<String> lines = new java.util.ArrayList<String>();
		for (String paragraph : text.split("\r\n|\r|\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ")) {
				// A word moves to a new line only when the line already holds text, so a word
				// longer than 80 characters stays whole on a line of its own. For example, a
				// 75-character line plus a space and a 6-letter word makes 82, so that word starts
				// the next line.
				if (line.length() > 0 && line.length() + 1 + word.length() > LINE_LENGTH) {
					lines.add(line.toString());
					line.setLength(0);
				}
				if (line.length() > 0) {
					line.append(' ');
				}
				line.append(word);
			}
			// Each paragraph adds its last line even when it is empty, so blank lines in the text
			// stay as blank lines.
			lines.add(line.toString());
		}
		return lines.toArray(new String[lines.size()]);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		String text = ((JToolTip) c).getTipText();
		if (text == null) {
			return;
		}
		if (BasicHTML.isHTMLString(text)) {
			super.paint(g, c);
			return;
		}
		FontMetrics fm = g.getFontMetrics(c.getFont());
		g.setColor(c.getForeground());
		int y = fm.getAscent() + 2;
		for (String line : wrap(text)) {
			g.drawString(line, 3, y);
			y += fm.getHeight();
		}
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		String text = ((JToolTip) c).getTipText();
		if (text == null) {
			return new Dimension(0, 0);
		}
		if (BasicHTML.isHTMLString(text)) {
			return super.getPreferredSize(c);
		}
		FontMetrics fm = c.getFontMetrics(c.getFont());
		String[] lines = wrap(text);
		int width = 0;
		for (String line : lines) {
			width = Math.max(width, fm.stringWidth(line));
		}
		// The extra 6 and 4 pixels match paint, which draws from x 3 and puts the first baseline 2
		// pixels below the ascent.
		return new Dimension(width + 6, fm.getHeight() * lines.length + 4);
	}
}
