package org.brametro.tools;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Measuring and wrapping of text.
 */
public final class FontToolbox {

	private FontToolbox() {
	}

	/** Height of the drawn text (ascent of its glyphs, without descent and leading). */
	public static int getStringHeight(Graphics g, String s, Font font) {
		Rectangle2D r = font.createGlyphVector(g.getFontMetrics(font).getFontRenderContext(), s).getVisualBounds();
		// The visual bounds start above the baseline at a negative y, so -y is the height drawn: y
		// = -11.3 gives 12.
		return (int) Math.ceil(-r.getY());
	}

	/** Height of lines drawn one under the other. */
	public static int getStringsHeight(Graphics g, String[] lines, Font font) {
		// One full font line (ascent, descent and leading) per line.
		return g.getFontMetrics(font).getHeight() * lines.length;
	}

	/** Width and height of the text drawn with the font. */
	public static Dimension getStringBounds(Graphics g, String s, Font font) {
		FontMetrics fm = g.getFontMetrics(font);
		Rectangle2D r = fm.getStringBounds(s, g);
		return new Dimension((int) Math.ceil(r.getWidth()), (int) Math.ceil(r.getHeight()));
	}

	/**
	 * The text cut into lines no wider than maxWidth, at spaces (a single word wider than
	 * maxWidth makes a line of its own). Line breaks of the text are kept.
	 */
	public static String[] wrapString(Graphics g, String s, Font font, int maxWidth) {
		FontMetrics fm = g.getFontMetrics(font);
		List<String> lines = new ArrayList<String>();
		// Limit -1 keeps trailing empty paragraphs: "a\n\n" gives "a", "" and "".
		String[] paragraphs = s.split("\r\n|\r|\n", -1);
		for (String paragraph : paragraphs) {
			StringTokenizer st = new StringTokenizer(paragraph, " ");
			StringBuilder line = new StringBuilder();
			// A paragraph that is empty or only spaces gives one empty line.
			if (!st.hasMoreTokens()) {
				lines.add("");
			}
			while (st.hasMoreTokens()) {
				String word = st.nextToken();
				String candidate = line.length() == 0 ? word : line + " " + word;
				// The first word of a line is always taken, even when wider than maxWidth.
				if (line.length() > 0 && fm.stringWidth(candidate) > maxWidth) {
					lines.add(line.toString());
					line.setLength(0);
					line.append(word);
				} else {
					line.setLength(0);
					line.append(candidate);
				}
			}
			if (line.length() > 0) {
				lines.add(line.toString());
			}
		}
		return lines.toArray(new String[lines.size()]);
	}
}
