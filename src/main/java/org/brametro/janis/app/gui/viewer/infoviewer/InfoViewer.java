/*
 * Shows one info record as HTML in a read-only text pane inside a scroll pane, and can print it or
 * export it as plain text, RTF or HTML. The constructor first builds the panel and its lazily
 * created scroll pane and text pane, then fills the pane with the record's HTML wrapped in a page
 * header and footer. The CSS resource is inlined into that header: for display its pixel font
 * sizes become point sizes, while the HTML export keeps them as written and adds a UTF-8 meta tag.
 * Printing and RTF export read the same text pane that is shown, whereas plain-text export reads
 * the state's data list.
 */
package org.brametro.janis.app.gui.viewer.infoviewer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.Printing;
import org.brametro.janis.app.gui.viewer.Viewer;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.filters.TextExportable;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.infoviewer.InfoViewerState;
import org.brametro.janis.view.text.Info;
import org.brametro.janis.view.text.InfoHTML;
import org.brametro.janis.view.text.InfoProducer;
import org.brametro.tools.HtmlToolbox;

/**
 * 
 * Used to display text in the mainframe
 */
@SuppressWarnings("serial")
// Serialization not needed in this class
public class InfoViewer extends JPanel implements Viewer, Printable, TextExportable {

	private static final Logger logger = Logger.getLogger(InfoViewer.class);
	/**
	 * A relative name, resolved against the package of InfoHTML because loadCSSResource loads it
	 * through InfoHTML.class.
	 */
	private static final String CSS_RESOURCE = "janis-infoviewer.css";
	private static final String CSS_RESOURCE_ENC = "UTF-8";

	/**
	 * The only source of the title, the HTML body, the data list and the displayed references; it
	 * is never reassigned.
	 */
	private final InfoViewerState state;
	private JScrollPane jScrollPane = null;
	/**
	 * Created on first use by getJTextPane and shared by display, printing and RTF export.
	 */
	private JTextPane jTextPane = null;

	/**
	 * 
	 * Constructor
	 * 
	 * @param state
	 *            The state of the viewer.
	 * 
	 */
	public InfoViewer(InfoViewerState state) {
		super();
		this.state = state;
		// The layout must exist first so that the text pane created here is the one inside the
		// scroll pane that createDocumentHTML fills.
		initialize();
		createDocumentHTML();
	}

	/**
	 * Returns the current state of the viewer. As the state is immutable,
	 * clients can store a reference to the state and hope that it never
	 * changes.
	 * 
	 * @return the current state
	 */
	public InfoViewerState getState() {
		return state;
	}

	public Icon getTabIcon() {
		return new ImageIcon(this.getClass().getResource("/images/infoviewer.gif"));
	}

	public String getTabName() {
		return state.getInfo().getTitle();
	}

	public String getTabTip() {
		return null;
	}

	public ViewerType getViewerType() {
		return ViewerType.INFOVIEWER;
	}

	public String getPrintSettingsString() {
		return "infoviewer";
	}

	public boolean isDisplaying(AbsoluteRefs ref) {
		return state != null && state.isDisplaying(ref);
	}

	public AbsoluteRefsSet getDisplayedRefs() {
		// A new set on each call, so callers may change it freely; it stays empty when there is no
		// state.
		AbsoluteRefsSet result = new AbsoluteRefsHashSet();
		if (state != null) {
			result.addAll(state.getDisplayedRefs());
		}
		return result;
	}

	/**
	 * Used to create the document without HTML (obsolete, use HTML => createDocumentHTML)
	 */
	@Deprecated
	private void createDocument() {
		Info info = state.getInfo();
		List<JTable> tablesList = new ArrayList<JTable>();
		int tableIndice = 1;
		List<Object> dataList = info.getDataList();
		List<String> stylesList = info.getStylesList();
		// The two arrays are parallel: each JTable entry becomes a newline carrying the style
		// "tableN", with N counting from 1 in list order, which matches the style names
		// initStylesForTextPane creates.
		String[] strings = new String[dataList.size()];
		String[] styles = new String[stylesList.size()];
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i) instanceof JTable) {
				strings[i] = "\n";
				styles[i] = "table" + tableIndice;
				tableIndice++;
				tablesList.add((JTable) dataList.get(i));
			} else {
				strings[i] = String.valueOf(dataList.get(i));
				styles[i] = stylesList.get(i);
			}
		}
		JTextPane textPane = getJTextPane();
		initStylesForTextPane(textPane, tablesList);

		Document document = textPane.getDocument();
		try {
			for (int i = 0; i < strings.length; i++) {
				// Each piece is appended at the current end, so the pieces appear in list order
				// with their own style.
				document.insertString(document.getLength(), strings[i], textPane.getStyle(styles[i]));
				textPane.setLogicalStyle(textPane.getStyle(styles[i]));
			}
		} catch (BadLocationException ble) {
			logger.error("Couldn't insert initial text.");
		}

		textPane.setCaretPosition(0);

		for (JTable t : tablesList) {
			t.setVisible(true);
		}

	}

	/**
	 * Methode to create style (obsolete, use HTML => createDocumentHTML ...)
	 */
	@Deprecated
	private void initStylesForTextPane(JTextPane textPane, List<JTable> tablesList) {
		// def is the default style of the shared default context, so the size and family set on it
		// below reach every style that resolves through it, including regular and all the styles
		// derived from regular.
		Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		Style regular = textPane.addStyle("regular", def);
		StyleConstants.setFontSize(def, 14);
		StyleConstants.setFontFamily(def, "SansSerif");
		Style s = textPane.addStyle("italic", regular);
		StyleConstants.setItalic(s, true);
		s = textPane.addStyle("bold", regular);
		StyleConstants.setBold(s, true);
		s = textPane.addStyle("normal", regular);
		StyleConstants.setBold(s, false);
		StyleConstants.setItalic(s, false);
		s = textPane.addStyle("small", regular);
		StyleConstants.setFontSize(s, 10);
		s = textPane.addStyle("large", regular);
		StyleConstants.setFontSize(s, 16);
		s = textPane.addStyle("fixedWidth", regular);
		StyleConstants.setFontFamily(s, "MonoSpaced");
		int tableIndice = 1;
		// Each table gets a centred style holding the table as its component, so inserting the
		// newline with that style places the table in the text at that point.
		for (JTable table : tablesList) {
			s = textPane.addStyle("table" + tableIndice, regular);
			StyleConstants.setAlignment(s, StyleConstants.ALIGN_CENTER);
			table.setVisible(true);
			table.setSize(100, 100);

			StyleConstants.setComponent(s, table);
			tableIndice++;
		}

	}

	/**
	 * Create the HTML text.
	 */
	private void createDocumentHTML() {
		InfoHTML infoHtml = state.getInfo();
		StringBuilder sbHtml = new StringBuilder();
		// Font sizes are converted for the screen and no meta tag is added, because the pane
		// parses the text directly instead of reading encoded bytes.
		sbHtml.append(generateHtmlPageBegin(infoHtml.getTitle(), false, true));
		sbHtml.append(infoHtml.getHtml());
		sbHtml.append(generateHtmlPageEnd());
		getJTextPane().setText(sbHtml.toString());
		// Setting the text leaves the caret at the end, so it is moved back to the start to make
		// the view open at the top.
		getJTextPane().setCaretPosition(0);
		getJTextPane().addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType().equals(HyperlinkEvent.EventType.ENTERED)) {
					String toolTipText = e.getDescription();
					Element sourceElement = e.getSourceElement();
					
					AttributeSet attrs = sourceElement.getAttributes();
					// In a Swing HTML document the anchor's attributes are stored on the text
					// element under the key HTML.Tag.A; if the anchor has no title attribute, the
					// tip becomes null and no tip is shown.
					SimpleAttributeSet sas =(SimpleAttributeSet) attrs.getAttribute(HTML.Tag.A);
					if (sas!= null) { // Use the link's title attribute as tool tip
						toolTipText = (String) sas.getAttribute(HTML.Attribute.TITLE);
					}
					getJTextPane().setToolTipText(toolTipText);
				} else if (e.getEventType().equals(HyperlinkEvent.EventType.EXITED)) {
					getJTextPane().setToolTipText(null);
				}
			}
		});

	}

	/**
	 * Generate the HTML header.
	 * @param title
	 * @param insertMetaUTF8 true to add a UTF-8 content type meta tag
	 * @param changeFontSizes true to convert the CSS px font sizes (for the viewer)
	 */
	private String generateHtmlPageBegin(String title, boolean insertMetaUTF8, boolean changeFontSizes) {
		// Opens body and a div with class janis-infoviewer that only generateHtmlPageEnd closes,
		// so the two calls must always be used as a pair around the content.
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n");
		sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">\n");
		sb.append("<head>\n");
		if(insertMetaUTF8 == true) {
			sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n");
		}
		sb.append("<style type='text/css'>\n");
		sb.append(loadCSSResource(CSS_RESOURCE, CSS_RESOURCE_ENC,changeFontSizes));
		sb.append("</style>\n");
		// The title is escaped so that markup characters in it do not break the head element.
		sb.append("<title>").append(HtmlToolbox.escape(title)).append("</title>\n");
		sb.append("</head>\n");
		sb.append("<body>\n");
		sb.append("<div class=\"janis-infoviewer\">\n");
		return sb.toString();
	}

	/**
	 * Generate the HTML footer.
	 */
	private String generateHtmlPageEnd() {
		StringBuilder sb = new StringBuilder();
		sb.append("</div>\n");
		sb.append("</body>\n");
		sb.append("</html>\n");
		return sb.toString();
	}

	/**
	 * Read CSS file
	 * @param resourceName CSS file resource
	 * @param resourceEncoding in general, resource file will be in UTF-8
	 * @param changeFontSizes if true, each px font-size line is reduced by one and written in pt.
	 * @return css content
	 */
	private static String loadCSSResource(String resourceName, String resourceEncoding, boolean changeFontSizes) {
		StringBuilder sbCss = new StringBuilder();
		try {
			// Because matches() is used, only a line holding nothing but one px font-size
			// declaration is rewritten; for example "  font-size: 14px;" becomes "  font-size:
			// 13pt;", while a line that also holds a selector stays as it is.
			Pattern patFontSize=Pattern.compile("(\\s*font-size\\s*:\\s*)(\\d+)(\\s*px\\s*;\\s*)");
			InputStream cssIs = InfoHTML.class.getResourceAsStream(resourceName);
			LineNumberReader cssReader = new LineNumberReader(new InputStreamReader(cssIs, resourceEncoding));
			String cssLine;
			while ((cssLine = cssReader.readLine()) != null) {
				if(changeFontSizes) {
					Matcher matFontSize = patFontSize.matcher(cssLine);
					if(matFontSize.matches()) {
						int size = Integer.parseInt(matFontSize.group(2))-1;
						cssLine = matFontSize.group(1)+size+"pt;";
					}
				}
				sbCss.append(cssLine).append('\n');
			}
			cssReader.close();
			return sbCss.toString();
		} catch (IOException e) {
			logger.error("loadCSSResource", e);
			return "";
		}

	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {

		Graphics2D g2 = Printing.getGraphics2D(graphics, pageFormat);

		g2.setColor(Color.black);

		// One line of the current font is kept free at the foot of each page for the page number
		// drawn below.
		int fontHeight = g2.getFontMetrics().getHeight();
		int fontDesent = g2.getFontMetrics().getDescent();

		double pageHeight = pageFormat.getImageableHeight() - fontHeight;

		double pageWidth = pageFormat.getImageableWidth();

		// These sizes come from the pane's current on-screen layout, so the printout follows the
		// width the pane has in the viewer.
		double documentHeight = getJTextPane().getSize().getHeight();
		double documentWidth = getJTextPane().getSize().getWidth();

		// Automatic resize to fit page width
		double scale = 1; // no zoom to print
		
		// We only fit on x if the documentWidth is bigger than the pageWidth
		if (documentWidth >= pageWidth) {
			// The scale only ever shrinks: for a 1000-wide document on a 500-wide page, it is 0.5,
			// and a document narrower than the page prints at full size.
			scale = pageWidth / documentWidth;
		}

		// With a header height of zero the document starts at the top of the imageable area; the
		// value still takes part in the page-height and offset arithmetic.
		double headerHeightOnPage = 0;

		double documentWidthOnPage = documentWidth * scale;
		double documentHeightOnPage = documentHeight * scale;
		double pageHeightForDocument = pageHeight - headerHeightOnPage;

		// Example: a document 2500 high at scale 0.5 is 1250 on paper; with 688 available per page
		// this gives ceil(1250/688) = 2 pages, and an empty pane gives 0 pages, so every index
		// returns NO_SUCH_PAGE.
		int totalNumPages = (int) Math.round(Math.ceil(documentHeightOnPage / pageHeightForDocument));

		// Check for end page
		if (pageIndex >= totalNumPages) {
			return Printable.NO_SUCH_PAGE;
		}

		// -- Now print the window and its visible contents --

		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		// Drawn after moving to the imageable origin but before the page offset, so it sits in the
		// reserved bottom line at roughly the horizontal centre.
		g2.drawString("Page: " + (pageIndex + 1) + "/" + totalNumPages, (int) pageWidth / 2 - 35, (int) (pageHeight
				+ fontHeight - fontDesent));

		// Move to the start of the current page
		g2.translate(0, headerHeightOnPage);
		// The offset is in paper units and is applied before scaling, so page index 1 shows the
		// document from paper height 688 onward in the example above.
		g2.translate(0f, -pageIndex * pageHeightForDocument);

		// Set clip to the visible area of the current page
		if (pageIndex + 1 == totalNumPages) {
			// The last page is clipped to what remains of the document, 1250 - 688 = 562 in the
			// example, so nothing is painted below its end.
			g2.setClip(0, (int) (pageHeightForDocument * pageIndex), //
					(int) Math.ceil(documentWidthOnPage), //
					(int) Math.ceil(documentHeightOnPage - pageHeightForDocument * pageIndex));
		} else {
			g2.setClip(0, (int) (pageHeightForDocument * pageIndex), //
					(int) Math.ceil(documentWidthOnPage), //
					(int) Math.ceil(pageHeightForDocument));
		}

		// The translation and clip are set in paper units before scaling, while the pane paints in
		// its own pixel units, which this scale maps onto paper.
		g2.scale(scale, scale);
		// The whole pane is painted on each page; only the clip limits the output to the current
		// page's slice.
		getJTextPane().print(g2);

		return Printable.PAGE_EXISTS;
	}

	/**
	 * {@inheritDoc}
	 */
	public void savePlainText(OutputStream out) throws IOException {
		// Works from the data list, not the shown HTML: strings are split on CR and LF with empty
		// lines dropped, tables become tab-separated text, and any other object is skipped. The
		// writer uses the platform default charset and is flushed, not closed, so the caller's
		// stream stays open.
		logger.info("savePlainText");
		PrintWriter writer = new PrintWriter(out);
		List<Object> dataList = state.getInfo().getDataList();
		logger.debug("dataList.size()=" + dataList.size());
		for (Object o : dataList) {
			if (o instanceof String) {
				String line = (String) o;
				StringTokenizer st = new StringTokenizer(line, "\n\r");
				while (st.hasMoreTokens()) {
					writer.println(st.nextToken());
				}
			}
			if (o instanceof JTable) {
				JTable table = (JTable) o;
				int nbCols = table.getColumnCount();
				int nbRows = table.getRowCount();
				for (int c = 0; c < nbCols; c++) {
					writer.print(table.getColumnName(c) + '\t');
				}
				writer.println();
				for (int r = 0; r < nbRows; r++) {
					for (int c = 0; c < nbCols; c++) {
						Object cell = table.getValueAt(r, c);
						if (cell == null) {
							writer.print('\t');
						} else {
							writer.print(cell.toString() + '\t');
						}
					}
					// Every cell, null ones included, is followed by a tab, so a row of A and b is
					// written as "A\tb\t " and then a line break.
					writer.println(" ");
				}
			}
		}
		writer.flush();
	}

	/**
	 * {@inheritDoc}
	 */
	public void saveRTF(java.io.OutputStream out) throws java.io.IOException {
		logger.info("saveRTF");
		javax.swing.text.EditorKit kit = new javax.swing.text.rtf.RTFEditorKit();
		javax.swing.text.Document doc = this.getJTextPane().getDocument();

		try {
			// The RTF writer joins the blocks of the pane's HTML document into one paragraph, so
			// the shown text is copied, with its line breaks, into a plain styled document first.
			String text = doc.getText(0, doc.getLength());
			// Only the local variable is replaced, so the pane's own document is left unchanged;
			// the copy carries plain text without the HTML styling.
			doc = new javax.swing.text.DefaultStyledDocument();
			doc.insertString(0, text, null);
			kit.write(out, doc, 0, doc.getLength());
		} catch (BadLocationException e) {
			JanisErrorHandler.catchError(e);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	public void saveHtml(java.io.OutputStream out) throws java.io.IOException {
		logger.info("saveHtml");
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(out,Charset.forName("UTF-8")));
		// Create Html
		InfoHTML infoHtml = state.getInfo();
		StringBuilder sbHtml = new StringBuilder();
		// Here a UTF-8 meta tag is added and the CSS keeps its px sizes, since the output is meant
		// for a browser rather than the Swing pane.
		sbHtml.append(generateHtmlPageBegin(infoHtml.getTitle(), true, false));
		sbHtml.append(infoHtml.getHtml());
		sbHtml.append(generateHtmlPageEnd());
		String html = sbHtml.toString();
		writer.print(html);
		// Closing the PrintWriter also closes the caller's stream, after the UTF-8 encoder has
		// flushed its bytes to it.
		writer.close();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		try {
			this.setName("InfoViewer");
			this.setLayout(new java.awt.BorderLayout());
			// This initial size is what main uses to size its test frame.
			this.setSize(364, 286);
			this.add(getJScrollPane(), java.awt.BorderLayout.CENTER);

		} catch (Throwable t) {
			// Errors are reported rather than thrown, so the constructor still goes on to fill the
			// document.
			handleException(t);
		}
	}

	/**
	 * 
	 * Reports an exception thrown while building the viewer
	 */
	private void handleException(Throwable exception) {

		JanisErrorHandler.catchError(exception);
	}

	/**
	 * 
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			try {
				jScrollPane = new JScrollPane();
				jScrollPane.setName("JScrollPane");
				// jScrollPane is already assigned at this point, so the nested getter returns it
				// instead of creating another.
				getJScrollPane().setViewportView(getJTextPane());
			} catch (Throwable t) {
				handleException(t);
			}
		}

		return jScrollPane;
	}

	/**
	 * This method initializes jTextPane
	 * 
	 * @return javax.swing.JTextPane
	 */
	private JTextPane getJTextPane() {
		if (jTextPane == null) {
			try {
				jTextPane = new JTextPane();
				jTextPane.setName("JTextPane");
				jTextPane.setBounds(0, 0, 67, 74);
				// A read-only pane is needed for the HTML kit to fire the hyperlink events that
				// drive the tool tips.
				jTextPane.setEditable(false);
				HTMLEditorKit kit = new HTMLEditorKit();
				// With the HTML kit installed, setText parses its argument as HTML instead of
				// showing the tags as text.
				jTextPane.setEditorKit(kit);
			} catch (Throwable t) {
				handleException(t);
			}
		}

		return jTextPane;
	}

	/**
	 * 
	 * @param args
	 *            The arguments (not used)
	 */
	public static void main(String[] args) {
		// Opens the viewer in its own frame with a sample record, and closing the window ends the
		// process.
		try {
			class Test implements InfoProducer {
				public InfoHTML getInfoHTML() {
					InfoHTML info = new InfoHTML("Titre");

					info.add("<h1>H1</h1>");
					info.add("<h2>H2</h2>");
					info.add("<h3>H3</h3>");
					info.add("<p>Text in P</p>");
					// These px sizes are inline style attributes, not lines of the CSS resource,
					// so loadCSSResource leaves them unconverted and they can be compared with the
					// pt and em lines that follow.
					info.add("<p style=\"font-size: 24px;\">font-size: 24px</p>");
					info.add("<p style=\"font-size: 20px;\">font-size: 20px</p>");
					info.add("<p style=\"font-size: 16px;\">font-size: 16px</p>");
					info.add("<p style=\"font-size: 12px;\">font-size: 12px</p>");
					info.add("<p style=\"font-size: 10px;\">font-size: 10px</p>");
					info.add("<p style=\"font-size: 8px;\">font-size: 8px</p>");
					info.add("<p style=\"font-size: 24pt;\">font-size: 24pt</p>");
					info.add("<p style=\"font-size: 20pt;\">font-size: 20pt</p>");
					info.add("<p style=\"font-size: 16pt;\">font-size: 16pt</p>");
					info.add("<p style=\"font-size: 12pt;\">font-size: 12pt</p>");
					info.add("<p style=\"font-size: 10pt;\">font-size: 10pt</p>");
					info.add("<p style=\"font-size: 8pt;\">font-size: 8pt</p>");
					info.add("<p style=\"font-size: 2em;\">font-size: 2em</p>");
					info.add("<p style=\"font-size: 1.8em;\">font-size: 1.8em</p>");
					info.add("<p style=\"font-size: 1.6em;\">font-size: 1.6em</p>");
					info.add("<p style=\"font-size: 1.2em;\">font-size: 1.2em</p>");
					info.add("<p style=\"font-size: 1em;\">font-size: 1em</p>");
					info.add("<p style=\"font-size: 0.8em;\">font-size: 0.8em</p>");

					info.addString("Mon texte", "normal");
					info.addString("Mon texte en BOLD", "bold");
					info.addString("Mon texte en Italic", "italic");
					info.addString("Mon texte en LARGE", "large");
					info.addString("Mon texte en small", "small");
					info.addString("Mon texte en regular", "regular");
					info.addString("Mon texte en fixed width", "fixedWidth");

					String[][] c1 = { { "A", "b" }, { "C", "d" }, { "E", "f" }, { "G", "h" } };
					info.addTable(c1);

					info.addString("Mon texte", "normal");
					info.addString("Mon texte", "normal");
					info.addString("Mon texte", "normal");

					return info;
				}

			}

			Test aTest = new Test();

			JFrame frame = new JFrame();
			// The state is built from empty references with the test producer as its source of the
			// info record.
			InfoViewerState state = new InfoViewerState(new AbsoluteRefs(), aTest);
			InfoViewer aInfoViewer = new InfoViewer(state);
			frame.setContentPane(aInfoViewer);
			frame.setSize(aInfoViewer.getSize());
			frame.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				}
			});
			frame.setVisible(true);

		} catch (Throwable exception) {
			System.err.println("Exception occurred in main() of javax.swing.JPanel");
			exception.printStackTrace(System.out);
		}
	}

}
