/*
 * Writes a SpreadsheetML workbook in UTF-8 with one sheet named Table and one "header" style
 * (bold, centred). If headersSaved is set, the header rows are written first with that style; when
 * merging is on, runs of equal neighbour cells become one cell that spans them. The rows from
 * getExportTableCells follow, written cell by cell. writeCell gives a value that parses as a
 * finite number the Number type and any other value the String type.
 */
package org.brametro.janis.filters;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import org.brametro.tools.XMLToolbox;

/**
 * Export of a table to an XML spreadsheet (SpreadsheetML, read by spreadsheet programs): the
 * header rows if asked (equal neighbour header cells merged if asked), then the rows, numbers
 * as numbers.
 */
public class ExportParametersTableXMLSpreadsheet extends ExportParameters<TableExportable> {

	private boolean headersSaved = true;
	private boolean mergeHeadersCells = true;
	private boolean keepUnits = false;

	public void setHeadersSaved(boolean headersSaved) {
		this.headersSaved = headersSaved;
	}

	public void setMergeHeadersCells(boolean mergeHeadersCells) {
		this.mergeHeadersCells = mergeHeadersCells;
	}

	public void setKeepUnits(boolean keepUnits) {
		this.keepUnits = keepUnits;
	}

	private static String escape(String s) {
		// Line breaks inside a cell are written as a character reference, so they survive as
		// breaks in the cell text.
		return XMLToolbox.escape(s).replace("\n", "&#10;");
	}

	/**
	 * The caller passes the trimmed text. Empty text, text that does not parse, NaN and infinities
	 * are not numbers; "1e3" is one.
	 */
	private static boolean isNumber(String s) {
		if (s.length() == 0) {
			return false;
		}
		try {
			double d = Double.parseDouble(s);
			return !Double.isNaN(d) && !Double.isInfinite(d);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static void writeCell(Writer out, String value, int mergeAcross, String style) throws IOException {
		out.write("    <Cell");
		if (style != null) {
			out.write(" ss:StyleID=\"" + style + "\"");
		}
		// MergeAcross counts the extra cells covered: 2 means the cell spans three columns.
		if (mergeAcross > 0) {
			out.write(" ss:MergeAcross=\"" + mergeAcross + "\"");
		}
		out.write(">");
		// Null or empty values give an empty Cell with no Data. A number is written trimmed, so "
		// 12 " becomes 12; a string keeps its spaces.
		if (value != null && value.length() > 0) {
			String type = isNumber(value.trim()) ? "Number" : "String";
			out.write("<Data ss:Type=\"" + type + "\">" + escape("Number".equals(type) ? value.trim() : value) + "</Data>");
		}
		out.write("</Cell>\n");
	}

	@Override
	public void export(TableExportable exportable, File file) throws IOException {
		Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8")));
		try {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			out.write("<?mso-application progid=\"Excel.Sheet\"?>\n");
			out.write("<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\"\n");
			out.write(" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n");
			out.write(" <Styles>\n  <Style ss:ID=\"header\"><Font ss:Bold=\"1\"/><Alignment ss:Horizontal=\"Center\"/></Style>\n </Styles>\n");
			out.write(" <Worksheet ss:Name=\"Table\">\n  <Table>\n");
			if (headersSaved) {
				String[][] headers = exportable.getExportTableHeaders();
				for (String[] row : headers) {
					out.write("   <Row>\n");
					int i = 0;
					while (i < row.length) {
						int span = 0;
						// Null or empty header cells are never merged, so blank neighbours stay
						// separate cells.
						if (mergeHeadersCells && row[i] != null && row[i].length() > 0) {
							// Example: for the row A, A, A, B, the first cell gets span 2 and i
							// jumps to 3; B then gets span 0.
							while (i + span + 1 < row.length && row[i].equals(row[i + span + 1])) {
								span++;
							}
						}
						writeCell(out, row[i], span, "header");
						i += span + 1;
					}
					out.write("   </Row>\n");
				}
			}
			for (String[] row : exportable.getExportTableCells(keepUnits)) {
				out.write("   <Row>\n");
				for (String cell : row) {
					writeCell(out, cell, 0, null);
				}
				out.write("   </Row>\n");
			}
			out.write("  </Table>\n </Worksheet>\n</Workbook>\n");
		} finally {
			// The writer is closed even when the export fails, which also flushes the buffered
			// output.
			out.close();
		}
	}
}
