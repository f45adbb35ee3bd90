/*
 * Writes a two-column table through ExportParametersTableXMLSpreadsheet into a temporary file and
 * reads it back as UTF-8 text. The test checks that the finite value 1.0 becomes a Number cell,
 * while NaN and Infinity become String cells.
 */
package org.brametro.janis.filters;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The export of a table to an XML spreadsheet.
 */
public class ExportParametersTableXMLSpreadsheetTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void notANumberCellsAreWrittenAsText() throws Exception {
		// newFile creates the file under the rule's folder, and JUnit deletes that folder after
		// the test.
		File file = tmp.newFile("table.xml");
		new ExportParametersTableXMLSpreadsheet().export(new TableExportable() {
			public String[][] getExportTableHeaders() {
				return new String[][] { { "E", "Sigma" } };
			}

			public String[][] getExportTableCells(boolean keepUnits) {
				return new String[][] { { "1.0", "NaN" }, { "2.0", "Infinity" } };
			}
		}, file);
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<Data ss:Type=\"Number\">1.0</Data>"));
		assertTrue(xml, xml.contains("<Data ss:Type=\"String\">NaN</Data>"));
		assertTrue(xml, xml.contains("<Data ss:Type=\"String\">Infinity</Data>"));
	}
}
