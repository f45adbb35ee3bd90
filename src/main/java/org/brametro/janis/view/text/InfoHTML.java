package org.brametro.janis.view.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.tools.HtmlToolbox;

/**
 * An information page written in HTML. The text is kept as the HTML body shown by the info
 * viewer (styled by janis-infoviewer.css, beside this class); its plain text form is derived from
 * it for text exports.
 */
public class InfoHTML extends Info {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * All content goes into this buffer; the inherited lists stay empty, and getDataList and
     * getStylesList are built from this text.
     */
    private final StringBuilder html;

    public InfoHTML(String title) {
        super(title);
        html = new StringBuilder();
    }

    /** Appends raw HTML. */
    public void add(String htmlText) {
        // Not escaped: the caller must pass well-formed HTML.
        html.append(htmlText).append('\n');
    }

    /** Appends a paragraph of plain text with the given style class. */
    @Override
    public void addString(String text, String style) {
        // Both the style and the text are escaped, so a '<' in the text is shown and never opens a
        // tag.
        html.append("<p class=\"").append(HtmlToolbox.escape(style)).append("\">").append(HtmlToolbox.escape(text)).append("</p>\n");
    }

    /** Appends a header of the given level (1 to 6) holding plain text. */
    public void addHeader(String text, int level) {
        addHeaderHTML(HtmlToolbox.escape(text), level);
    }

    /** Appends a header of the given level (1 to 6) holding HTML. */
    public void addHeaderHTML(String htmlText, int level) {
        // Levels outside 1..6 are clamped, so 0 gives h1 and 9 gives h6.
        int l = Math.max(1, Math.min(6, level));
        html.append("<h").append(l).append('>').append(htmlText).append("</h").append(l).append(">\n");
    }

    /** Appends preformatted plain text (its line breaks are kept as &lt;br/&gt;). */
    public void addPre(String text) {
        // \r is removed first, so a \r\n line end gives a single <br/> with no stray carriage
        // return.
        html.append("<pre>").append(HtmlToolbox.escape(text).replace("\r", "").replace("\n", "<br/>")).append("</pre>\n");
    }

    /** Appends a table whose first row holds the column names. */
    @Override
    public void addTable(String[][] cells) {
        beginTable();
        for (int r = 0; r < cells.length; r++) {
            beginTableRow();
            for (String cell : cells[r]) {
                // Row 0 holds header cells and the other rows hold data cells.
                String tag = (r == 0) ? "th" : "td";
                html.append('<').append(tag).append('>').append(HtmlToolbox.escape(cell))
                    .append("</").append(tag).append(">\n");
            }
            endTableRow();
        }
        endTable();
    }

    public void beginTable() {
        html.append("<table>\n");
    }

    public void endTable() {
        html.append("</table>\n");
    }

    public void beginTableRow() {
        html.append("<tr>\n");
    }

    /** Starts a row with the given style class. */
    public void beginTableRow(String cssClass) {
        html.append("<tr class=\"").append(HtmlToolbox.escape(cssClass)).append("\">\n");
    }

    public void endTableRow() {
        html.append("</tr>\n");
    }

    /** Appends a cell holding HTML. */
    public void addTableCellHTML(String htmlText) {
        // Not escaped, as with add().
        html.append("<td>").append(htmlText).append("</td>\n");
    }

    /** Appends a cell holding HTML, spanning colspan columns and rowspan rows. */
    public void addTableCellHTML(String htmlText, int colspan, int rowspan) {
        html.append("<td");
        // Spans of 1 or less are left out, which is the HTML default of one cell.
        if (colspan > 1) html.append(" colspan=\"").append(colspan).append('"');
        if (rowspan > 1) html.append(" rowspan=\"").append(rowspan).append('"');
        html.append('>').append(htmlText).append("</td>\n");
    }

    /** The HTML body of the page. */
    public String getHtml() {
        return html.toString();
    }

    /**
     * The page as plain text: one String item, tags removed, one line per paragraph, header or
     * table row, cells separated by tabs.
     */
    @Override
    public List<Object> getDataList() {
        // A new list is built on each call and holds the whole page as one item, so changes to it
        // never reach the page.
        List<Object> result = new ArrayList<Object>();
        result.add(toPlainText(html.toString()));
        return result;
    }

    @Override
    public List<String> getStylesList() {
        // One style for the single item of getDataList, which keeps both lists the same length.
        return Collections.singletonList("normal");
    }

    private static final Pattern LINE_END = Pattern.compile(
        "(?i)<br\\s*/?>|</p>|</h[1-6]>|</tr>|</pre>|</li>|</div>|</table>");
    private static final Pattern CELL_END = Pattern.compile("(?i)</t[dh]>");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    static String toPlainText(String htmlText) {
        // Source line breaks are dropped first because every append ends with '\n'; only the
        // closing tags below make lines. For example, '<p class="normal">a</p>\n' gives 'a\n'.
        String s = htmlText.replace("\n", "");
        s = LINE_END.matcher(s).replaceAll("\n");
        // Each cell ends with a tab, so a row of cells x and y gives 'x\ty\t\n'.
        s = CELL_END.matcher(s).replaceAll("\t");
        // Tags are stripped before entities are decoded, so an escaped '&lt;b&gt;' comes out as
        // the text '<b>' instead of being removed.
        s = TAG.matcher(s).replaceAll("");
        Matcher m = Pattern.compile("&(#\\d+|amp|lt|gt|quot|apos|nbsp);").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String entity = m.group(1);
            String replacement;
            // A numeric entity is decimal, as the pattern accepts digits only after '#'.
            if (entity.startsWith("#")) replacement = String.valueOf((char) Integer.parseInt(entity.substring(1)));
            else if (entity.equals("amp")) replacement = "&";
            else if (entity.equals("lt")) replacement = "<";
            else if (entity.equals("gt")) replacement = ">";
            else if (entity.equals("quot")) replacement = "\"";
            else if (entity.equals("apos")) replacement = "'";
            else replacement = " ";
            // quoteReplacement keeps a decoded '$' or '\' literal in appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
