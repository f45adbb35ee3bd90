/*
 * Parses MONIT-REF text. An optional leading "(heading)" is cut off first. The rest is split into
 * at most three comma fields and decoded by the subaccession, author and reference parser shared
 * with REL-REF. A result with none of the three is rejected.
 */
package org.brametro.janis.format.exfor.data.reference;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodeParserSupport;

/**
 * Parser of MONIT-REF coded information "(heading)subaccession#,author,reference".
 */
public class EXFOR_MonitRefParser
{
    private EXFOR_MonitRefParser()
    {
    }

    public static EXFOR_MonitorReference parse(ArcDicProvider dicProvider, String exforString) throws EXFOR_Exception
    {
        String heading = null;
        String rest = exforString;
        if (exforString.startsWith("("))
        {
            final int iClose = EXFOR_BIBCodeParserSupport.findClosingParenthesis(exforString, 0);
            // The heading is the trimmed text between the first '(' and its closing parenthesis.
            heading = exforString.substring(1, iClose).trim();
            rest = exforString.substring(iClose + 1);
        }
        // The limit of 3 keeps the commas of the reference inside the third field. For example,
        // "12345001,A.B,J,PR,100,1,1955" gives ["12345001", "A.B", "J,PR,100,1,1955"].
        final String[] fields = rest.split(",", 3);
        final EXFOR_RelRefParser.SubaccessionAuthorReference sar = EXFOR_RelRefParser.SubaccessionAuthorReference.parse(dicProvider, fields, 0);
        // The subaccession number needs no check here, because it is only set together with the
        // accession number.
        if (sar.accessionNumber == null && sar.author == null && sar.reference == null)
        {
            throw new EXFOR_Exception("[MONIT-REF] : empty reference", exforString);
        }
        return new EXFOR_MonitorReference(exforString, heading, sar.accessionNumber, sar.subaccessionNumber, sar.author, sar.reference);
    }
}
