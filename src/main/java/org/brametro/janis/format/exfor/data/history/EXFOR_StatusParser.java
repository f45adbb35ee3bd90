/*
 * Parses STATUS coded information into an EXFOR_Status. The first comma field must be a dictionary
 * 16 code. If every later field is also a code, the result holds the codes alone. Otherwise the
 * second field is read as a cross reference, and any later fields as authors followed by a
 * reference, which buildAuthorsAndReference splits. A second field of 8 characters is accession
 * plus subaccession, and one of 5 characters is the accession alone. A second field of any other
 * length instead starts the authors, when more fields follow it.
 */
package org.brametro.janis.format.exfor.data.history;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.StatusCode;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.data.reference.EXFOR_AbstractReference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_ReferenceParser;

/**
 * Parser of STATUS coded information "code", "code,code...", "code,subaccession#" or
 * "code,subaccession#,authors,reference".
 */
public class EXFOR_StatusParser
{
    /** Dictionary of status codes */
    private static final int DICTIONARY_STATUS = 16;

    private EXFOR_StatusParser()
    {
    }

    public static EXFOR_Status parse(ArcDicProvider dicProvider, String exforString) throws EXFOR_Exception
    {
        final ArcDicAdapter dic = dicProvider.getDictionary(DICTIONARY_STATUS);
        // The limit -1 keeps empty fields, so "TABLE,,A.B.SMITH" gives three fields with an empty
        // second one.
        final String[] fields = exforString.split(",", -1);
        final List<StatusCode> codes = new ArrayList<>();
        final String first = fields[0].trim();
        if (!dic.containsKey(first))
        {
            throw new EXFOR_Exception("[STATUS] : unknown status code", first);
        }
        codes.add((StatusCode) dic.getEntryAdapter(first));

        // codes only
        boolean onlyCodes = true;
        // One field outside the dictionary is enough to leave the codes-only layout; with a single
        // field the loop does not run and the status holds one code.
        for (int i = 1; i < fields.length; i++)
        {
            if (!dic.containsKey(fields[i].trim()))
            {
                onlyCodes = false;
            }
        }
        if (onlyCodes)
        {
            for (int i = 1; i < fields.length; i++)
            {
                codes.add((StatusCode) dic.getEntryAdapter(fields[i].trim()));
            }
            return new EXFOR_Status(exforString, codes, null, null, null, null);
        }

        // cross reference, then optional authors and reference
        String accessionNumber = null;
        Integer subaccessionNumber = null;
        // There is always a second field here, since onlyCodes can only be false when at least one
        // field follows the first.
        final String accSubacc = fields[1].trim();
        if (accSubacc.length() > 0)
        {
            // Example: "12345002" gives accession "12345" and subaccession 2.
            if (accSubacc.length() == 8)
            {
                EXFOR_ReferenceParser.validateReferenceSubaccessionField(accSubacc);
                accessionNumber = accSubacc.substring(0, 5);
                subaccessionNumber = Integer.valueOf(accSubacc.substring(5));
            }
            else if (accSubacc.length() == 5)
            {
                // A bare accession is validated with "000" appended, and the subaccession stays
                // null, meaning the whole entry.
                EXFOR_ReferenceParser.validateReferenceSubaccessionField(accSubacc + "000");
                accessionNumber = accSubacc;
            }
            else if (fields.length == 2)
            {
                throw new EXFOR_Exception("[STATUS] : bad subaccession number", accSubacc);
            }
            else
            {
                // no cross reference : authors start in the second field
                return buildAuthorsAndReference(dicProvider, exforString, codes, fields, 1);
            }
        }
        // An empty second field also arrives here, with a null accession, so
        // "TABLE,,A.B.SMITH,..." reads authors from field 2.
        if (fields.length <= 2)
        {
            return new EXFOR_Status(exforString, codes, accessionNumber, subaccessionNumber, null, null);
        }
        // The temporary status only carries the authors and reference; the returned one adds the
        // accession parsed above.
        final EXFOR_Status authorsRef = buildAuthorsAndReference(dicProvider, exforString, codes, fields, 2);
        return new EXFOR_Status(exforString, codes, accessionNumber, subaccessionNumber, authorsRef.getAuthors(), authorsRef.getReference());
    }

    /**
     * Authors in fields[from], the reference in the following fields.
     */
    private static EXFOR_Status buildAuthorsAndReference(ArcDicProvider dicProvider, String exforString, List<StatusCode> codes, String[] fields,
            int from) throws EXFOR_Exception
    {
        final String authors = fields[from].trim();
        EXFOR_AbstractReference reference = null;
        if (fields.length > from + 1)
        {
            // The split also cut the reference apart, so its fields are joined again with commas,
            // e.g. "J,PR,100,1,1990".
            final StringBuilder sb = new StringBuilder();
            for (int i = from + 1; i < fields.length; i++)
            {
                if (sb.length() > 0)
                {
                    sb.append(',');
                }
                sb.append(fields[i]);
            }
            final String referenceStr = sb.toString().trim();
            if (referenceStr.length() > 0)
            {
                reference = EXFOR_ReferenceParser.parse(dicProvider, referenceStr);
            }
        }
        // An empty author field becomes null, so isAuthorsAndReference only counts real text.
        return new EXFOR_Status(exforString, codes, null, null, authors.length() > 0 ? authors : null, reference);
    }
}
