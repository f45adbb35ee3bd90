package org.brametro.janis.format.c4;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.List;

import org.brametro.janis.format.exfor.helpers.EXFOR_ColumnsFormat_Point;
import org.brametro.tools.StringToolbox;

/**
 * Writes a C4 file: C4 data lines (columns 1-22 of the reaction, eight 9-character values, 3
 * blank columns, then the author/year, accession and subaccession trailer), between comment lines
 * starting with '#' that give the entry and data set information:
 * <pre>
 * #ENTRY      10001
 * #AUTHOR1    ...
 * #DATASET    10001002
 * #DATA       12
 * ...C4 lines...
 * #/DATA      12
 * #/DATASET
 * #/ENTRY     1
 * </pre>
 */
public class C4Writer {

	/** Keywords are written in 11 columns after the '#' */
	private static final int KEYWORD_WIDTH=11;

	/** Width of a C4 value */
	private static final int VALUE_WIDTH=9;

	private static final int NB_VALUES=8;

	private final PrintWriter pw;

	/**
	 * Only printEntryTrailer on this writer increments it, so entries whose trailer went to
	 * another writer are not counted.
	 */
	private int nbEntries=0;

	public C4Writer(PrintWriter pw) {
		this.pw=pw;
	}

	public void print(String str) {
		pw.print(str);
	}

	public void println(String line) {
		pw.println(line);
	}

	public void flush() {
		pw.flush();
	}

	public void close() {
		pw.close();
	}

	public void printKeyword(String keyword,String value) {
		// The keyword is padded to 11 columns, so values start at column 13, e.g. "ENTRY" plus 6
		// blanks, then "10001".
		pw.println("#"+StringToolbox.leftJustisfy(keyword,KEYWORD_WIDTH)+value);
	}

	public void printKeyword(String keyword,int value) {
		printKeyword(keyword,Integer.toString(value));
	}

	/**
	 * The first value goes on the keyword line, each next one on a line of its own with the
	 * keyword columns blank; no value gives the keyword alone.
	 */
	public void printKeyword(String keyword,List<String> values) {
		if(values.isEmpty()){
			printKeyword(keyword,"");
			return;
		}
		boolean first=true;
		for(String value:values){
			// Later values get an all-blank keyword field, so they line up under the first value.
			printKeyword(first?keyword:"",value);
			first=false;
		}
	}

	public void printEntryHeader(String accessionNumber) {
		printKeyword("ENTRY",accessionNumber);
	}

	/**
	 * Ends an entry; the entries are counted here, as an entry may be assembled apart (header and
	 * data sets in other writers) and only its trailer written by the writer of the file.
	 */
	public void printEntryTrailer(int nbDatasets) {
		nbEntries++;
		printKeyword("/ENTRY",nbDatasets);
	}

	/**
	 * The data set is named by its accession number, 3-digit subaccession number and pointer (if
	 * any), e.g. "10001002" or "10001002A".
	 */
	public void printDatasetHeader(String accessionNumber,int subaccessionNumber,Character pointer) {
		// The subaccession is zero-padded to 3 digits, e.g. 2 gives "002", so "10001" becomes
		// "10001002".
		printKeyword("DATASET",accessionNumber+StringToolbox.rightJustisfy(subaccessionNumber,3,'0')+(pointer==null?"":pointer.toString()));
	}

	public void printDatasetTrailer() {
		printKeyword("/DATASET","");
	}

	public void printDataHeader(int nbPoints) {
		printKeyword("DATA",nbPoints);
	}

	public void printDataTrailer(int nbPoints) {
		printKeyword("/DATA",nbPoints);
	}

	/**
	 * Ends the file, giving the number of entries written.
	 */
	public void printC4Trailer() {
		// Counts only entries closed on this writer since it was made.
		printKeyword("/C4",nbEntries);
	}

	/**
	 * Writes one C4 line: the reaction columns, the eight values of the point (blank when not
	 * given), 3 blank columns, and the trailer.
	 */
	public void printPoint(String c4Begin,EXFOR_ColumnsFormat_Point point,String c4Trailer) {
		StringBuilder sb=new StringBuilder(c4Begin);
		// Always eight values per line; a missing one still takes 9 blank columns, keeping the
		// trailer at a fixed place.
		for(int i=0;i<NB_VALUES;i++){
			sb.append(formatValue(point.getValue(i)));
		}
		// Three blank columns between the last value and the trailer.
		sb.append("   ");
		sb.append(c4Trailer);
		pw.println(sb.toString());
	}

	/**
	 * Formats a value in 9 characters, as ENDF numbers: sign (blank when positive), mantissa with
	 * as many digits as fit, exponent without 'E', e.g. " 1.2345+6", "-2.530-10". Null gives 9
	 * blanks.
	 */
	public static String formatValue(BigDecimal value) {
		if(value==null)return StringToolbox.leftJustisfy("",VALUE_WIDTH);
		// Zero has no leading digit to scale from, so it gets a fixed 9-character form.
		if(value.signum()==0)return " 0.000000";
		String sign=value.signum()<0?"-":" ";
		BigDecimal abs=value.abs();
		// Power of ten of the leading digit, e.g. 12345 (precision 5, scale 0) gives 4; 0.00253
		// (precision 3, scale 5) gives -3.
		int exponent=abs.precision()-abs.scale()-1;
		// The mantissa takes what the sign, the point, the exponent sign and digits leave
		for(int pass=0;pass<2;pass++){
			String expStr=Integer.toString(Math.abs(exponent));
			// 9 minus sign, leading digit and point, exponent sign and exponent digits; exponent 6
			// leaves 4 fraction digits, " 1.2345+6"; exponent -10 leaves 3, "-2.530-10".
			int nbFractionDigits=VALUE_WIDTH-1-2-1-expStr.length();
			BigDecimal mantissa=abs.movePointLeft(exponent).setScale(Math.max(nbFractionDigits,0),BigDecimal.ROUND_HALF_UP);
			// Two passes are enough: after the bump the mantissa is below 1 and rounds to at most
			// 1, e.g. 999999.9 gives 10.0000 at exponent 5, then " 1.0000+6".
			if(mantissa.compareTo(BigDecimal.TEN)>=0){
				// Rounding gave 10.xxx: one more in the exponent
				exponent++;
				continue;
			}
			return sign+mantissa.toPlainString()+(exponent<0?"-":"+")+expStr;
		}
		throw new IllegalStateException("Cannot format "+value);
	}
}
