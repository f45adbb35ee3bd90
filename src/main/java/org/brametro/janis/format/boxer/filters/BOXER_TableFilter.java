/*
 * Reads one BOXER table from the context's line reader and hands it to the context's output as a
 * typed data node. parseTable reads the first header line, then the values and controls arrays,
 * then any number of continuation pages, each with its own header and body, and appends each
 * page's arrays to the running ones. The header's ITYPE, and MT for ITYPE 1, choose which data
 * class wraps the table. Tables holding any NaN value are only reported as a warning; otherwise
 * the shared ctx.currentRefs are filled in before the put.
 */
package org.brametro.janis.format.boxer.filters;

import java.io.IOException;
import java.io.Serializable;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MATMaterialId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.boxer.BOXER_Exception;
import org.brametro.janis.format.boxer.BOXER_FilterContext;
import org.brametro.janis.format.boxer.data.BOXER_CrossSection;
import org.brametro.janis.format.boxer.data.BOXER_DataNode;
import org.brametro.janis.format.boxer.data.BOXER_EnergyGroups;
import org.brametro.janis.format.boxer.data.BOXER_Matrices;
import org.brametro.janis.format.boxer.data.BOXER_NeutronProduction;
import org.brametro.janis.format.boxer.data.BOXER_RelStdDev;
import org.brametro.janis.format.boxer.data.BOXER_Table;
import org.brametro.janis.format.boxer.data.BOXER_TableHeader;
import org.brametro.janis.format.tools.FortranToolbox;
import org.brametro.tools.ArraysToolbox;

public class BOXER_TableFilter {

	/**
	 * Fixed columns of the first header line; the code reads the A12 field at index 2 and the A21
	 * field at index 4, so the X fields take slots in the parsed array too.
	 */
	private static FortranToolbox.Field[] headerFields = FortranToolbox
			.parseFormatSpec("I1,X1,A12,X1,A21,I5,I4,I5,I4,I4,I3,I4,I3,I4,I4,I4");

	/**
	 * Continuation header layout: one A34 marker field replaces the A12, X1 and A21 fields, so
	 * every later index sits two lower than in the first header.
	 */
	private static FortranToolbox.Field[] headerFieldsContinuation = FortranToolbox
			.parseFormatSpec("I1,X1,A34,I5,I4,I5,I4,I4,I3,I4,I3,I4,I4,I4");

	// Number of fields per 80-character line, indexed by field length
	private static int[] NB_FIELDS_PER_LINE = { -1, 80, 40, 26, 20, 16, 13, 11, 10, 8, 8, 7, 6, 6, 5 };

	/**
	 * Consumes a whole table, every continuation page included; ctx.beginTable and ctx.endTable
	 * bracket all the reads so that the returned Location spans the table.
	 */
	public void parseTable(BOXER_FilterContext ctx) throws BOXER_Exception, FormatFilterOutputException, IOException {
		ctx.beginTable();

		// Parse table header
		BOXER_TableHeader header = parseTableHeader(ctx);
		// The context is told about the header before any body line is read.
		ctx.notifyTable(header);

		// Parse table body data
		double[] values = parseTableValues(ctx, header.getNbValues(), header.getValuesFormatCode());
		int[] controls = parseTableControls(ctx, header.getNbControls(), header.getControlsFormatCode());

		// Check for continuation pages
		BOXER_TableHeader pageHeader = header;
		// A header whose NROWM field was 0 ends the table; any other value means one more
		// continuation header line follows the current body.
		while (!pageHeader.isLastTablePage()) {
			// Read continuation page header
			pageHeader = parseTableHeaderContinuation(ctx);
			// Check continuation page consistency with base header
			header.checkContinuation(pageHeader);
			// Read continuation page body data
			double[] pageValues = parseTableValues(ctx, pageHeader.getNbValues(), pageHeader.getValuesFormatCode());
			// Each page carries its own counts and format codes, so the field widths may differ
			// from page to page.
			int[] pageControls = parseTableControls(ctx, pageHeader.getNbControls(), pageHeader.getControlsFormatCode());
			// Concatenate all arrays
			// TODO avoid repeated array creation
			double[] newValues = new double[values.length + pageValues.length];
			// Page data is appended in reading order; with 30 values on page one and 20 on page
			// two, newValues holds 50, and the page's values start at index 30.
			int[] newControls = new int[controls.length + pageControls.length];
			System.arraycopy(values, 0, newValues, 0, values.length);
			System.arraycopy(pageValues, 0, newValues, values.length, pageValues.length);
			System.arraycopy(controls, 0, newControls, 0, controls.length);
			System.arraycopy(pageControls, 0, newControls, controls.length, pageControls.length);
			values = newValues;
			controls = newControls;
		}

		// Record location of table data
		Location location = ctx.endTable();

		// Recognize table type
		BOXER_Table table = new BOXER_Table(header, values, controls);
		Data data;
		// ITYPE chooses the data class; 3 and 4 both give BOXER_Matrices, and any value outside 0
		// to 4 aborts the table with an exception.
		switch (header.getITYPE()) {
			case 0:
				data = new BOXER_EnergyGroups(table);
				break;
			case 1:
				// Only MT 452, 455 and 456 among ITYPE 1 tables become neutron-production data;
				// every other MT is read as a cross section.
				if ((header.getMT() == 452) || (header.getMT() == 455) || (header.getMT() == 456)) {
					data = new BOXER_NeutronProduction(table);
				} else {
					data = new BOXER_CrossSection(table);
				}
				break;
			case 2:
				data = new BOXER_RelStdDev(table);
				break;
			case 3:
				data = new BOXER_Matrices(table);
				break;
			case 4:
				data = new BOXER_Matrices(table);
				break;
			default:
				throw new BOXER_Exception("Bad ITYPE value", "ITYPE=" + header.getITYPE());
		}
		DataNode datanode = new BOXER_DataNode();
		datanode.addData(data);

		// NaN here comes only from blank or all-asterisk value fields (see parseTableValue); one
		// such field drops the whole table from the output, but all its lines have still been
		// consumed.
		if (ArraysToolbox.containsNaN(values)) {
			ctx.warning("BOXER table skipped (NaN value(s))", data.getId().toShortString());
		} else {
			// Fill reference data
			ctx.currentRefs.setDatatypeId(DataTypeId.INTER_NEUTRON);
			ctx.currentRefs.setCategoryId(CategoryId.CROSS);
			ctx.currentRefs.setMaterialId(new MATMaterialId(header.getMAT()));
			// ITYPE 0 tables (the energy groups) go under the material's general-information
			// block; every other type is filed under a reaction block built from MT.
			if (header.getITYPE() == 0) {
				ctx.currentRefs.setDatablockId(MaterialDatablockId.GENERAL_INFORMATION);
			} else {
				ctx.currentRefs.setDatablockId(new ReactionId(header.getMT()));
			}
			ctx.currentRefs.setDataIds(new DataId[] { datanode.getDataId() });

			// Write table
			ctx.output.put(ctx.currentRefs, datanode, ctx.getCurrentFormatRefs(), location);
		}
	}

	/**
	 * Parses the first header line. A null line from the reader is passed straight to
	 * parseFortran.
	 */
	private BOXER_TableHeader parseTableHeader(BOXER_FilterContext ctx) throws IOException {
		// Read header line
		String tableHeaderLineStr = ctx.in.readLine();

		// Parse header fields
		Serializable[] headerValues = FortranToolbox.parseFortran(headerFields, tableHeaderLineStr,
				false, false, false);

		// Process header fields
		BOXER_TableHeader header = new BOXER_TableHeader();

		header.setITYPE((Integer) headerValues[0]);
		// NBCD is ignored (blank spaces)
		header.setHLIBID((String) headerValues[2]);
		// HBLANK is ignored (blank spaces)
		header.setHDESCR((String) headerValues[4]);
		header.setMAT((Integer) headerValues[5]);
		header.setMT((Integer) headerValues[6]);
		header.setMAT1((Integer) headerValues[7]);
		header.setMT1((Integer) headerValues[8]);
		header.setNbValues((Integer) headerValues[9]);
		header.setValuesFormatCode((Integer) headerValues[10]);
		header.setNbControls((Integer) headerValues[11]);
		header.setControlsFormatCode((Integer) headerValues[12]);

		int nrowm = (Integer) headerValues[13];
		// NROWM of 0 marks this page as the last one.
		header.setLastTablePage(nrowm == 0);

		int nrow = (Integer) headerValues[14];
		int ncol = (Integer) headerValues[15];
		// NCOL picks the matrix shape: 0 means nrow by nrow symmetric, so NROW=5 gives a 5x5
		// symmetric table; 1 means a single column; anything else means nrow by ncol.
		switch (ncol) {
			case 0: // Symetric matrix presentation
				header.setNbRows(nrow);
				header.setNbCols(nrow);
				header.setSymetricFlag(true);
			break;
			case 1: // Array presentation
				header.setNbRows(nrow);
				header.setNbCols(1);
				header.setSymetricFlag(false);
			break;
			default: // Square or rectangular matrix presentation
				header.setNbRows(nrow);
				header.setNbCols(ncol);
				header.setSymetricFlag(false);
			break;
		}

		return header;
	}

	/**
	 * Same field handling as parseTableHeader, but the description fields are replaced by a
	 * continuation marker that must be made only of '-' characters.
	 */
	private BOXER_TableHeader parseTableHeaderContinuation(BOXER_FilterContext ctx) throws BOXER_Exception, IOException {
		// Read header line
		String tableHeaderLineStr = ctx.in.readLine();

		// Parse header fields
		Serializable[] headerValues = FortranToolbox.parseFortran(headerFieldsContinuation,
				tableHeaderLineStr, false, false, false);

		// Process header fields
		BOXER_TableHeader header = new BOXER_TableHeader();

		header.setITYPE((Integer) headerValues[0]);
		// NBCD is ignored (blank spaces)
		String continuationMarker = (String) headerValues[2];
		// These values are only compared with the base header by checkContinuation in parseTable.
		header.setMAT((Integer) headerValues[3]);
		header.setMT((Integer) headerValues[4]);
		header.setMAT1((Integer) headerValues[5]);
		header.setMT1((Integer) headerValues[6]);
		header.setNbValues((Integer) headerValues[7]);
		header.setValuesFormatCode((Integer) headerValues[8]);
		header.setNbControls((Integer) headerValues[9]);
		header.setControlsFormatCode((Integer) headerValues[10]);

		int nrowm = (Integer) headerValues[11];
		header.setLastTablePage(nrowm == 0);

		int nrow = (Integer) headerValues[12];
		int ncol = (Integer) headerValues[13];
		switch (ncol) {
			case 0: // Symetric matrix presentation
				header.setNbRows(nrow);
				header.setNbCols(nrow);
				header.setSymetricFlag(true);
			break;
			case 1: // Array presentation
				header.setNbRows(nrow);
				header.setNbCols(1);
				header.setSymetricFlag(false);
			break;
			default: // Square or rectangular matrix presentation
				header.setNbRows(nrow);
				header.setNbCols(ncol);
				header.setSymetricFlag(false);
			break;
		}

		// Check header field HCONT (unused character string)
		for (int i = 0; i < continuationMarker.length(); i++) {
			// Any character other than '-' rejects the page; a marker of length zero passes, since
			// the loop never runs.
			if (continuationMarker.charAt(i) != '-') {
				throw new BOXER_Exception("Continuation table page marker not found", "[" + continuationMarker + "]");
			}
		}

		return header;
	}

	/**
	 * Reads nbValues fixed-width floating-point fields, packed as many per line as
	 * NB_FIELDS_PER_LINE allows for the width nvf, which must be 7 to 14.
	 */
	private double[] parseTableValues(BOXER_FilterContext ctx, int nbValues, int valuesFormatCode) throws BOXER_Exception, IOException {
		if ((valuesFormatCode < 7) || (valuesFormatCode > 14)) {
			throw new BOXER_Exception("Unexpected values format code", "nvf=" + valuesFormatCode);
		}
		int fieldLength = valuesFormatCode;
		int nbFieldsPerLine = NB_FIELDS_PER_LINE[valuesFormatCode];

		// For example, 25 values at width 11 give 3 full lines of 7 fields and a fourth line
		// holding 4 fields; 0 values read no line at all.
		int nbFullLines = nbValues / nbFieldsPerLine;
		int nbRemainingFields = nbValues % nbFieldsPerLine;

		double[] result = new double[nbValues];
		int iResult = 0;

		String line;
		for (int iLine = 0; iLine < nbFullLines; iLine++) {
			// Read expected next line
			line = ctx.in.readLine();
			// Check line existence
			if (line == null) {
				throw new BOXER_Exception("End of file encountered while reading values array", "Line #" + (iLine + 1));
			}
			// Check line length
			if (line.length() < fieldLength * nbFieldsPerLine) {
				// Only a minimum length is enforced; characters past the last field are ignored.
				throw new BOXER_Exception("Line too short in values array", "Line #" + (iLine + 1));
			}
			// Parse and process the entire fields of the line
			for (int iField = 0; iField < nbFieldsPerLine; iField++) {
				// Each field is trimmed before parsing, so values may be padded on either side.
				result[iResult++] = parseTableValue(ctx, line.substring(iField * fieldLength, (iField + 1) * fieldLength).trim());
			}
		}
		// Process the last irregular line
		if (nbRemainingFields > 0) {
			// Read expected next line
			line = ctx.in.readLine();
			// Check line existence
			if (line == null) {
				throw new BOXER_Exception("End of file encountered while reading last line of values array", "Line #" + (nbFullLines + 1));
			}
			// Check line length
			if (line.length() < fieldLength * nbRemainingFields) {
				// The short last line only has to cover its remaining fields, for example 4 x 11 =
				// 44 characters.
				throw new BOXER_Exception("Last line too short in values array", "Line #" + (nbFullLines + 1));
			}
			// Parse and process the remaining fields
			for (int iField = 0; iField < nbRemainingFields; iField++) {
				result[iResult++] = parseTableValue(ctx, line.substring(iField * fieldLength, (iField + 1) * fieldLength).trim());
			}
		}

		return result;
	}

	/**
	 * Blank and all-asterisk fields become NaN and are counted as workaround statistics instead of
	 * failing; any other text goes to Double.parseDouble, whose NumberFormatException is not
	 * caught here.
	 */
	private double parseTableValue(BOXER_FilterContext ctx, String str) {
		// Check emptyness of the field
		if (str.length() < 1) {
			ctx.statistic("Workaround", "BOXER empty values");
			return Double.NaN;
		} else {
			// Determine whether the field contains only asterisks
			char[] chs = str.toCharArray();
			// A field of only '*' marks a value too wide for its width; one '*' mixed with digits
			// is not matched and goes to the parser.
			boolean onlyAsterisks = true;
			for (int i = 0; i < chs.length; i++) {
				if ('*' != chs[i]) {
					onlyAsterisks = false;
					break;
				}
			}

			// Asterisk content field is considered an invalid value
			if (onlyAsterisks) {
				ctx.statistic("Workaround", "BOXER '****' values");
				return Double.NaN;
			} else {
				return Double.parseDouble(str);
			}
		}
	}

	/**
	 * Same line layout as parseTableValues, but for integer fields of width 1 to 6.
	 */
	private int[] parseTableControls(BOXER_FilterContext ctx, int nbValues, int valuesFormatCode) throws BOXER_Exception, IOException {
		if ((valuesFormatCode < 1) || (valuesFormatCode > 6)) {
			throw new BOXER_Exception("Unexpected control format code", "ncf=" + valuesFormatCode);
		}
		int fieldLength = valuesFormatCode;
		int nbFieldsPerLine = NB_FIELDS_PER_LINE[valuesFormatCode];

		// For example, 30 controls at width 5 give one full line of 16 and a second line of 14.
		int nbFullLines = nbValues / nbFieldsPerLine;
		int nbRemainingFields = nbValues % nbFieldsPerLine;

		int[] result = new int[nbValues];
		int iResult = 0;

		String line;
		for (int iLine = 0; iLine < nbFullLines; iLine++) {
			// Read expected next line
			line = ctx.in.readLine();
			// Check line existence
			if (line == null) {
				throw new BOXER_Exception("End of file encountered while reading controls array", "Line #" + (iLine + 1));
			}
			// Check line length
			if (line.length() < fieldLength * nbFieldsPerLine) {
				throw new BOXER_Exception("Line too short in controls array", "Line #" + (iLine + 1));
			}
			// Parse and process the entire fields of the line
			for (int iField = 0; iField < nbFieldsPerLine; iField++) {
				// Unlike the values array, a blank control field has no NaN fallback:
				// Integer.parseInt throws on an empty string.
				result[iResult++] = Integer.parseInt(line.substring(iField * fieldLength, (iField + 1) * fieldLength).trim());
			}
		}
		// Process the last irregular line
		if (nbRemainingFields > 0) {
			// Read expected next line
			line = ctx.in.readLine();
			// check line existence
			if (line == null) {
				throw new BOXER_Exception("End of file encountered while reading last line of controls array", "Line #" + (nbFullLines + 1));
			}
			// Check line length
			if (line.length() < fieldLength * nbRemainingFields) {
				throw new BOXER_Exception("Last line too short in controls array", "Line #" + (nbFullLines + 1));
			}
			// Parse and process the remaining fields
			for (int iField = 0; iField < nbRemainingFields; iField++) {
				// Fields are cut at fixed offsets, so field iField always starts at column iField
				// times the width.
				result[iResult++] = Integer.parseInt(line.substring(iField * fieldLength, (iField + 1) * fieldLength).trim());
			}
		}

		return result;
	}
}
