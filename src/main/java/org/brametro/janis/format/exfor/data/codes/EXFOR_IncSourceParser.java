/*
 * Parses INC-SOURCE text into an EXFOR_IncSource. Text starting with MPH= gives a single
 * monoenergetic-photons source holding the rest as its reaction. Any other text is split on
 * commas, and each code must be a key of dictionary 19 from the given provider. An empty or
 * unknown code throws EXFOR_Exception, and no partial result is returned.
 */
package org.brametro.janis.format.exfor.data.codes;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.format.exfor.EXFOR_Exception;

/**
 * Parser of INC-SOURCE coded information: codes of dictionary 19 separated by commas, or
 * "MPH=reaction".
 */
public class EXFOR_IncSourceParser
{
    /** Code of monoenergetic photons */
    public static final String MONOENERGETIC_PHOTONS = "MPH";

    /** Dictionary of incident sources */
    private static final int DICTIONARY_INC_SOURCE = 19;

    private EXFOR_IncSourceParser()
    {
    }

    public static EXFOR_IncSource parse(ArcDicProvider dicProvider, String exforString) throws EXFOR_Exception
    {
        final List<EXFOR_IncSource.Source> sources = new ArrayList<>();
        final String trimmed = exforString.trim();
        // This check runs before any dictionary lookup; "MPH" without "=" is treated as an
        // ordinary code.
        if (trimmed.startsWith(MONOENERGETIC_PHOTONS + "="))
        {
            final String reaction = trimmed.substring(MONOENERGETIC_PHOTONS.length() + 1).trim();
            if (reaction.length() == 0)
            {
                throw new EXFOR_Exception("[INC-SOURCE] : missing reaction after MPH=", exforString);
            }
            sources.add(new EXFOR_IncSource.MonoenergeticPhotonsSource(reaction));
            return new EXFOR_IncSource(exforString, sources);
        }
        final ArcDicAdapter dic = dicProvider.getDictionary(DICTIONARY_INC_SOURCE);
        // Without a limit, split drops trailing empty strings, so "SPALL," gives one code, while
        // an empty text gives one empty field and fails.
        for (String code : trimmed.split(","))
        {
            final String c = code.trim();
            if (c.length() == 0)
            {
                throw new EXFOR_Exception("[INC-SOURCE] : empty code", exforString);
            }
            if (!dic.containsKey(c))
            {
                // The message carries only the offending code, not the whole text.
                throw new EXFOR_Exception("[INC-SOURCE] : unknown incident source", c);
            }
            sources.add(new EXFOR_IncSource.Dic19Source(dic.getEntryAdapter(c)));
        }
        return new EXFOR_IncSource(exforString, sources);
    }
}
