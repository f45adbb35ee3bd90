package org.brametro.janis.filters;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.brametro.janis.JanisSettings;
import org.brametro.janis.SettingsKeys;
import org.brametro.settings.Settings;

/**
 * The table formats: comma (or other) separated values, XML spreadsheet.
 */
public class ExportFamilyTable extends ExportFamily {

	/**
	 * CSV export: the header rows if asked, then the rows, cells separated by the separator.
	 */
	private static class CSVParameters extends ExportParameters<TableExportable> {
		private final String separator;
		private final boolean headers;
		private final boolean keepUnits;

		CSVParameters(String separator, boolean headers, boolean keepUnits) {
			this.separator = separator;
			this.headers = headers;
			this.keepUnits = keepUnits;
		}

		/**
		 * A cell holding the separator, a quote or a line break is quoted.
		 */
		private String quote(String cell) {
			// Example with ";" as separator: the cell say "hi" is written as "say ""hi""", with
			// inner quotes doubled.
			if (cell.contains(separator) || cell.indexOf('"') >= 0 || cell.indexOf('\n') >= 0) {
				return '"' + cell.replace("\"", "\"\"") + '"';
			}
			return cell;
		}

		private void writeRow(PrintWriter out, String[] row) {
			for (int i = 0; i < row.length; i++) {
				if (i > 0) {
					out.print(separator);
				}
				// A null cell is written as an empty one, so the columns stay aligned.
				out.print(quote(row[i] == null ? "" : row[i]));
			}
			out.println();
		}

		@Override
		public void export(TableExportable exportable, File file) throws IOException {
			// PrintWriter swallows I/O errors and only records them.
			PrintWriter out = new PrintWriter(file, "UTF-8");
			try {
				if (headers) {
					for (String[] row : exportable.getExportTableHeaders()) {
						writeRow(out, row);
					}
				}
				for (String[] row : exportable.getExportTableCells(keepUnits)) {
					writeRow(out, row);
				}
				// The recorded error is checked before closing so a failed write is reported.
				if (out.checkError()) {
					throw new IOException("Cannot write " + file);
				}
			} finally {
				out.close();
			}
		}
	}

	public ExportFamilyTable() {
		super(TableExportable.class);
		addFormat(new Format("csv", "Comma separated values", "csv"));
		addFormat(new Format("xml", "XML spreadsheet", "xml"));
	}

	/**
	 * @return for CSV, the options of the settings (separator, "tab" for a tab; headers; units);
	 *         null for the XML spreadsheet, whose options come from its panel
	 */
	@Override
	public ExportParameters<?> buildDefaultParameters(Format format) {
		// Only CSV can be exported without a panel.
		if (!"csv".equals(format.getCode())) {
			return null;
		}
		Settings s = JanisSettings.getInstance();
		String separator = s.getString(SettingsKeys.EXPORT_CSV_SEPARATOR);
		// "tab", a literal backslash-t, or an empty setting all mean a tab. An empty separator
		// would also make every cell contain the separator, so every cell would be quoted.
		if ("tab".equalsIgnoreCase(separator) || "\\t".equals(separator) || separator.length() == 0) {
			separator = "\t";
		}
		return new CSVParameters(separator, s.getBoolean(SettingsKeys.EXPORT_CSV_HEADERS),
				s.getBoolean(SettingsKeys.EXPORT_CSV_KEEP_UNITS));
	}
}
