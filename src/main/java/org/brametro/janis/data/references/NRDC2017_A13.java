/*
 * Prints, for three reference families, every combination of optional fields with the reference
 * coding it produces, and logs real reference strings with their field contents reduced to a
 * shape. main runs three table printers. Each one walks all bit combinations and builds the coding
 * twice, once with field names and once with xx placeholders, flagging a row whose placeholder
 * form repeats an earlier one. logReferencePatterns reads the Context stored by setContext for the
 * calling thread, so setContext must run first on that thread.
 */
package org.brametro.janis.data.references;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.format.exfor.EXFOR_Refs;
import org.brametro.tools.StringToolbox;

public class NRDC2017_A13 {
	private final static Logger loggerFile = Logger.getLogger(NRDC2017_A13.class);

	public static final boolean LOG_ALL_REFERENCES = false;
	
	/**
	 * Holds the accession and subaccession numbers, copied from the EXFOR_Refs at construction,
	 * and the keyword that prefix each logged line.
	 */
	public static class Context {
		private final String accessionNumber;
		private final int subaccessionNumber;
		private final String keyword;

		public Context(EXFOR_Refs exforRefs, String keyword) {
			this.accessionNumber = exforRefs.getAccessionNumber();
			this.subaccessionNumber = exforRefs.getSubaccessionNumber();
			this.keyword = keyword;
		}
		public String getAccessionNumber() {
			return accessionNumber;
		}
		public int getSubaccessionNumber() {
			return subaccessionNumber;
		}
		public String getKeyword() {
			return keyword;
		}
	}

	/**
	 * One Context per thread, so threads logging at the same time keep separate prefixes; each
	 * setContext call replaces the previous one.
	 */
	private static ThreadLocal<Context> threadLocalContext = new ThreadLocal<>();

	private NRDC2017_A13() { }

	public static void main(String ... args) {
		final String sep = " ";
		nrdc2017_A13_referencesABC(sep);
		nrdc2017_A13_referencesJK(sep);
		nrdc2017_A13_referencesPRSX(sep);
	}

	private static void nrdc2017_A13_referencesABC(String sep) {
		System.out.println("-- ABC ----------------------------------------------");
		Set<String> possibilities = new HashSet<>();
		// Each of the 4 bits of i switches one field, a clear bit meaning present, so i=0 prints
		// every field and i=15 none.
		for (int i = 0; i < (1<<4); i++) {
			boolean vol = (i & 8) == 0;
			boolean part = (i & 4) == 0;
			boolean page = (i & 2) == 0;
			boolean paper = (i & 1) == 0;

			StringBuilder sb = new StringBuilder();
			sb.append(vol ? "x" : "-").append(sep);
			sb.append(part ? "x" : "-").append(sep);
			sb.append(page ? "x" : "-").append(sep);
			sb.append(paper ? "x" : "-").append(sep);

			String variant = nrdc2017_A13_referencesABC_coding(true, vol, part, page, paper);
			sb.append(nrdc2017_A13_referencesABC_coding(false, vol, part, page, paper)).append(sep);
			// add returns false when an earlier i already produced this placeholder coding,
			// meaning two different field sets are written the same way.
			if (!possibilities.add(variant)) {
				sb.append(" <---- already seen");
			}
			System.out.println(sb.toString());
		}
	}
	private static void nrdc2017_A13_referencesJK(String sep) {
		System.out.println("-- JK -----------------------------------------------");
		Set<String> possibilities = new HashSet<>();
		for (int i = 0; i < (1<<4); i++) {
			boolean vol = (i & 8) == 0;
			boolean issue = (i & 4) == 0;
			boolean page = (i & 2) == 0;
			boolean paper = (i & 1) == 0;

			StringBuilder sb = new StringBuilder();
			sb.append(vol ? "x" : "-").append(sep);
			sb.append(issue ? "x" : "-").append(sep);
			sb.append(page ? "x" : "-").append(sep);
			sb.append(paper ? "x" : "-").append(sep);

			String variant = nrdc2017_A13_referencesJK_coding(true, vol, issue, page, paper);
			sb.append(nrdc2017_A13_referencesJK_coding(false, vol, issue, page, paper)).append(sep);
			if (!possibilities.add(variant)) {
				sb.append(" <---- already seen");
			}
			System.out.println(sb.toString());
		}
	}
	private static void nrdc2017_A13_referencesPRSX(String sep) {
		System.out.println("-- PRSX ---------------------------------------------");
		Set<String> possibilities = new HashSet<>();
		// Volume and part form one field here, so 3 bits suffice. Example: i=3 (vol/part only) and
		// i=6 (paper only) both give (P-R-S-X,code-number,(xx),date), so the i=6 row is marked.
		for (int i = 0; i < (1<<3); i++) {
			boolean vol_part = (i & 4) == 0;
			boolean page = (i & 2) == 0;
			boolean paper = (i & 1) == 0;

			StringBuilder sb = new StringBuilder();
			sb.append(vol_part ? "x" : "-").append(sep);
			sb.append(page ? "x" : "-").append(sep);
			sb.append(paper ? "x" : "-").append(sep);

			String variant = nrdc2017_A13_referencesPRSX_coding(true, vol_part, page, paper);
			sb.append(nrdc2017_A13_referencesPRSX_coding(false, vol_part, page, paper)).append(sep);
			if (!possibilities.add(variant)) {
				sb.append(" <---- already seen");
			}
			System.out.println(sb.toString());
		}
	}

	/**
	 * An absent volume still writes its comma, keeping later fields in place: volume and page
	 * alone give (A-B-C,code,vol,page,date), part alone gives (A-B-C,code,,(part),,date).
	 */
	private static String nrdc2017_A13_referencesABC_coding(boolean placeholder, boolean vol, boolean part, boolean page, boolean paper) {
		StringBuilder sb = new StringBuilder();
		sb.append("(A-B-C,code");
		if (vol) {
			sb.append(placeholder ? ",xx" : ",vol");
		} else {
			sb.append(',');
		}
		if (part) {
			sb.append(placeholder ? ",(xx)" : ",(part)");
		}
		sb.append(',');
		if (page) {
			sb.append(placeholder ? "xx" : "page");
		}
		if (paper) {
			sb.append(placeholder ? "(xx)" : "(paper)");
		}
		sb.append(",date)");

		return sb.toString();
	}
	/**
	 * Same layout as the A-B-C coding, with issue in place of part.
	 */
	private static String nrdc2017_A13_referencesJK_coding(boolean placeholder, boolean vol, boolean issue, boolean page, boolean paper) {
		StringBuilder sb = new StringBuilder();
		sb.append("(J-K,code");
		if (vol) {
			sb.append(placeholder ? ",xx" : ",vol");
		} else {
			sb.append(',');
		}
		if (issue) {
			sb.append(placeholder ? ",(xx)" : ",(issue)");
		}
		sb.append(',');
		if (page) {
			sb.append(placeholder ? "xx" : "page");
		}
		if (paper) {
			sb.append(placeholder ? "(xx)" : "(paper)");
		}
		sb.append(",date)");

		return sb.toString();
	}
	/**
	 * The comma before page and paper is written only when one of them is present, so an absent
	 * field leaves no empty slot.
	 */
	private static String nrdc2017_A13_referencesPRSX_coding(boolean placeholder, boolean vol_part, boolean page, boolean paper) {
		StringBuilder sb = new StringBuilder();
		sb.append("(P-R-S-X,code-number");
		if (vol_part) {
			sb.append(placeholder ? ",(xx)" : ",(vol/part)");
		}
		if (page || paper) {
			sb.append(',');
		}
		if (page) {
			sb.append(placeholder ? "xx" : "page");
		}
		if (paper) {
			sb.append(placeholder ? "(xx)" : "(paper)");
		}
		sb.append(",date)");

		return sb.toString();
	}
	public static void setContext(EXFOR_Refs exforRefs, String keyword) {
		threadLocalContext.set(new Context(exforRefs, keyword));
	}
	/**
	 * Logs accession.subaccession|keyword|input|pattern; the subaccession goes through
	 * StringToolbox.rightJustisfy with width 3 and fill '0'.
	 */
	public static void logReferencePatterns(String exforString) {
		StringBuilder sb = new StringBuilder();
		final Context ctx = threadLocalContext.get();

		sb.append(ctx.getAccessionNumber());
		sb.append('.');
		sb.append(StringToolbox.rightJustisfy(ctx.getSubaccessionNumber(), 3, '0'));
		sb.append('|');
		sb.append(ctx.getKeyword());
		sb.append('|');
		sb.append(exforString);
		sb.append('|');

		// Text before the first comma stays verbatim; up to the second comma every comma-free run
		// becomes x, parentheses included; after it only runs without commas or parentheses do.
		// Example: (J,PR,10,(2),100,2001) gives (J,x,x,(x),x,x).
		String pattern;
		int iFirstComma = exforString.indexOf(',');
		if (iFirstComma >= 0) {
			// A comma in the last position leaves nothing to search and counts as no second comma.
			int iSecondComma = iFirstComma+1 < exforString.length() ? exforString.indexOf(',', iFirstComma+1) : -1;
			if (iSecondComma >= 0) {
				String begin = exforString.substring(0, iFirstComma);
				String middle = exforString.substring(iFirstComma, iSecondComma);
				String end = exforString.substring(iSecondComma);
				pattern = begin + middle.replaceAll("[^,]+", "x") + end.replaceAll("[^,()]+", "x");
			} else {
				String begin = exforString.substring(0, iFirstComma);
				String end = exforString.substring(iFirstComma);
				pattern = begin + end.replaceAll("[^,()]+", "x");
			}
		} else {
			// With no comma, the first field is reduced too.
			pattern = exforString.replaceAll("[^,()]+", "x");
		}
		sb.append(pattern);

		loggerFile.info(sb.toString());
	}
}
