/*
 * Parses REL-REF text. The dictionary 17 code comes first and must be known. The fields after it
 * are decoded by SubaccessionAuthorReference, which MONIT-REF also uses, into the accession,
 * subaccession, author and reference of the result.
 */
package org.brametro.janis.format.exfor.data.reference;

import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.references.RelatedReferenceCode;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.data.codes.EXFOR_Author;

/**
 * Parser of REL-REF coded information "code,subaccession#,author,reference".
 */
public class EXFOR_RelRefParser
{
    /** Dictionary of related reference codes */
    private static final int DICTIONARY_REL_REF = 17;

    private EXFOR_RelRefParser()
    {
    }

    public static EXFOR_RelatedReference parse(ArcDicProvider dicProvider, String exforString) throws EXFOR_Exception
    {
        // The limit of 4 keeps any commas of the reference inside the last field.
        final String[] fields = exforString.split(",", 4);
        // Fewer than two fields means there is no comma after the code.
        if (fields.length < 2)
        {
            throw new EXFOR_Exception("[REL-REF] : code and subaccession# expected", exforString);
        }
        final String codeStr = fields[0].trim();
        final ArcDicAdapter dic = dicProvider.getDictionary(DICTIONARY_REL_REF);
        // An unknown code is an error; the trimmed text is looked up as is.
        if (!dic.containsKey(codeStr))
        {
            throw new EXFOR_Exception("[REL-REF] : unknown code", codeStr);
        }
        final RelatedReferenceCode code = (RelatedReferenceCode) dic.getEntryAdapter(codeStr);
        // The shared fields start after the code, at index 1.
        final SubaccessionAuthorReference sar = SubaccessionAuthorReference.parse(dicProvider, fields, 1);
        return new EXFOR_RelatedReference(exforString, code, sar.accessionNumber, sar.subaccessionNumber, sar.author, sar.reference);
    }

    /**
     * The fields "subaccession#,author,reference" shared by REL-REF and MONIT-REF, each possibly
     * empty.
     */
    static class SubaccessionAuthorReference
    {
        /**
         * Null when the subaccession field is empty.
         */
        String accessionNumber;
        /**
         * Set only for an eight-character field.
         */
        Integer subaccessionNumber;
        EXFOR_Author author;
        EXFOR_AbstractReference reference;

        /**
         * @param fields the coded information split in at most from+3 fields
         * @param from index of the subaccession field
         */
        static SubaccessionAuthorReference parse(ArcDicProvider dicProvider, String[] fields, int from) throws EXFOR_Exception
        {
            final SubaccessionAuthorReference result = new SubaccessionAuthorReference();
            // Eight characters hold the accession and the subaccession: "12345002" gives "12345"
            // and 2.
            final String accSubacc = fields[from].trim();
            if (accSubacc.length() == 8)
            {
                EXFOR_ReferenceParser.validateReferenceSubaccessionField(accSubacc);
                result.accessionNumber = accSubacc.substring(0, 5);
                result.subaccessionNumber = Integer.valueOf(accSubacc.substring(5));
            }
            else if (accSubacc.length() == 5)
            {
                // A bare accession is checked as if subaccession "000" followed it. The
                // subaccession number stays null.
                EXFOR_ReferenceParser.validateReferenceSubaccessionField(accSubacc + "000");
                result.accessionNumber = accSubacc;
            }
            else if (accSubacc.length() > 0)
            {
                // Any other non-empty length is rejected. An empty field leaves both numbers null.
                throw new EXFOR_Exception("Bad Subaccession# field", accSubacc);
            }
            // The length check covers text with fewer commas. A blank author stays null.
            if (fields.length > from + 1 && fields[from + 1].trim().length() > 0)
            {
                result.author = new EXFOR_Author(fields[from + 1].trim());
            }
            if (fields.length > from + 2 && fields[from + 2].trim().length() > 0)
            {
                // The reference text goes to EXFOR_ReferenceParser and may come back as a single
                // or a multiple reference.
                result.reference = EXFOR_ReferenceParser.parse(dicProvider, fields[from + 2].trim());
            }
            return result;
        }
    }
}
