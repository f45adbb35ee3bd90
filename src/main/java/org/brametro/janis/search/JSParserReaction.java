package org.brametro.janis.search;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses reaction names.
 * 
 * This parser may operate on several reactions conventions :
 * <ul>
 * <li>using ENDF convention (MT)
 * <li>using EXFOR convention : (entrance, exit) special code
 * <li>using well-known words (only "total" for the moment)
 * </ul>
 * 
 */
public class JSParserReaction extends JSParser {

    /**
     * First hit wins in this order, so "total" always gives MT 1 whatever the knowledge file
     * lists.
     */
    @Override
    public JSToken parse(String word) {

        JSTokenReaction r = parseWellKnown(word);
        if (r != null) {
            return r;
        }

        r = parseENDF(word);
        if (r != null) {
            return r;
        }

        r = parseEXFOR(word);
        if (r != null) {
            return r;
        }

        return null;
    }

    private JSTokenReaction parseENDF(String word) {

        // "MT10" syntax ; matches all MT=1 to MT=999
        Pattern patMT = Pattern.compile("[Mm][Tt]=?+([0-9]+)");
        Matcher matMT = patMT.matcher(word);
        if (matMT.matches()) {
            Integer mt = Integer.valueOf(matMT.group(1));
            if ((mt.intValue() >= 1) && (mt.intValue() <= 999)) {
                return new JSTokenReaction(word, mt, null, null, null);
            }
        }

        // keyword syntax ; relies on knowledge
        for (Map.Entry<Integer, String[]> en : JSKnowledge.getInstance().getReactionENDFWords().entrySet()) {
            String[] mtWords = en.getValue();
            for (String mtWord : mtWords) {
                if (mtWord.equalsIgnoreCase(word)) {
                    return new JSTokenReaction(word, en.getKey(), null, null, null);
                }
            }
        }

        return null;
    }

    private JSTokenReaction parseEXFOR(String word) {

        // "(x, y) z" syntax
        // x	Reaction entrance channel description
        // y	Reaction exit channel description
        // z	Special code (fission, resonance integral ...)
        String ie = "A-Za-z0-9-";
        // For example "(n,g)" gives "n", "g" and no special code, and "( n , f ) ABC" gives "n",
        // "f" and "ABC".
        Pattern patEXFOR = Pattern.compile("\\( *(["+ie+"]*) *, *(["+ie+"]*) *\\) *(["+ie+"]*)");
        Matcher matEXFOR = patEXFOR.matcher(word);
        if (matEXFOR.matches()) {
            String sf2 = matEXFOR.group(1);
            String sf3 = matEXFOR.group(2);
            String sf4 = matEXFOR.group(3);
            // Empty parts become null, so "(,)" yields a reaction with all three parts null.
            if (sf2.isEmpty()) {
                sf2 = null;
            }
            if (sf3.isEmpty()) {
                sf3 = null;
            }
            if (sf4.isEmpty()) {
                sf4 = null;
            }
            return new JSTokenReaction(word, null, sf2, sf3, sf4);
        }

        return null;
    }

    private JSTokenReaction parseWellKnown(String word) {
        if ("total".equalsIgnoreCase(word)) {
            return new JSTokenReaction(word, 1, null, null, null);
        }

        return null;
    }

}
