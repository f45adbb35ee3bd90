package org.brametro.janis.format.c4;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads an EXFOR14A.DAT table. Each line gives an EXFOR reaction (without blank), then the
 * projectile ZA, the MF and the MT, separated by blanks:
 * <pre>
 * (N,TOT),,SIG     1   3   1
 * </pre>
 * Blank lines and lines starting with '#' or '*' are comments.
 */
public final class EXFOR14ADATReader {

	private EXFOR14ADATReader() {
	}

	public static EXFOR14ADAT read(File file) throws IOException {
		EXFOR14ADAT result=new EXFOR14ADAT();
		// ISO-8859-1 maps every byte to a char, so no byte sequence makes decoding fail.
		BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(file),StandardCharsets.ISO_8859_1));
		try {
			String line;
			int lineNumber=0;
			while((line=reader.readLine())!=null){
				lineNumber++;
				String s=line.trim();
				// Trimmed first, so indented comment and blank lines are skipped too.
				if(s.length()==0||s.charAt(0)=='#'||s.charAt(0)=='*')continue;
				// Splits on runs of whitespace; a reaction holding a blank gives more than 4
				// tokens and is rejected.
				String[] tokens=s.split("\\s+");
				if(tokens.length!=4)throw new IOException("Line "+lineNumber+" of "+file+" : 4 fields expected ["+line+"]");
				try {
					// A bad number is rethrown as IOException with the line number and text, so
					// callers handle one exception type.
					result.addEntry(new EXFOR14ADAT.Entry(tokens[0],Integer.parseInt(tokens[1]),Integer.parseInt(tokens[2]),Integer.parseInt(tokens[3])));
				} catch (NumberFormatException e) {
					throw new IOException("Line "+lineNumber+" of "+file+" : bad number ["+line+"]",e);
				}
			}
		} finally {
			// Closes the file on a format error too.
			reader.close();
		}
		return result;
	}
}
