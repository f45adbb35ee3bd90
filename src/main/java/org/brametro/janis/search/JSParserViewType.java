package org.brametro.janis.search;

import java.util.EnumSet;
import java.util.Map;

import org.brametro.janis.ui.viewer.ViewerType;

/**
 * Accept the input into a {@link JSToken} only if it matches a viewer type friendly name.
 * 
 * The definitions of viewer types words come from {@link JSKnowledge}.
 */
public class JSParserViewType extends JSParser {

    @Override
    public JSToken parse(String word) {

        // normalize the input
        word = word.toLowerCase();

        // determine the viewers that matches the word
        EnumSet<ViewerType> viewerTypes = EnumSet.noneOf(ViewerType.class);
        Map<ViewerType, String[]> map = JSKnowledge.getInstance().getViewerTypesWords();
        // One word may belong to several viewer types; every match is collected.
        for (Map.Entry<ViewerType, String[]> en : map.entrySet()) {
            String[] vtWords = en.getValue();
            for (String vtWord : vtWords) {
                // Matching ignores case but not spaces, since knowledge words are split on commas
                // without trimming.
                if (vtWord.equalsIgnoreCase(word)) {
                    viewerTypes.add(en.getKey());
                }
            }
        }

        return viewerTypes.isEmpty() ? null : new JSTokenViewerType(word, viewerTypes);
    }

}
