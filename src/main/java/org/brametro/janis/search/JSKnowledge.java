/*
 * Loads the search word lists once, on the first getInstance call, from a resource bundle. Each
 * key is sorted by its prefix into viewer type words or ENDF reaction words keyed by MT number,
 * and each value is split on commas into an array. Both maps are filled during construction and
 * are only read afterwards, through the getters.
 */
package org.brametro.janis.search;

import java.util.EnumMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.brametro.janis.ui.viewer.ViewerType;

/**
 * Knowledge base for the search parsers.
 * 
 * The knowledge is stored in a {@link ResourceBundle}
 * (see jsearch_knowledge.properties) and holds :
 * <ul>
 * <li>viewer types words
 * <li>ENDF reaction keywords (by MT number)
 * </ul>
 */
public class JSKnowledge {

    private static String KNOWLEDGE_PROPERTIES="org.brametro.janis.search.jsearch_knowledge";
    private static String PREFIX_VIEWTYPE = "viewertype.";
    private static String PREFIX_REACTION_ENDF = "reaction.endf.MT";

    private final Map<ViewerType, String[]> viewerTypesWords = new EnumMap<ViewerType, String[]>(ViewerType.class);
    private final Map<Integer, String[]> reactionENDFWords = new HashMap<Integer, String[]>();

    /**
     * The holder class is initialized on the first access to INSTANCE, and the JVM runs that
     * initialization only once.
     */
    private static class LazyHolder { 
        private static final JSKnowledge INSTANCE = new JSKnowledge();
    }

    private JSKnowledge() {
        loadFromProperties();
    }

    public static JSKnowledge getInstance() {
        return LazyHolder.INSTANCE;
    }

    public Map<ViewerType, String[]> getViewerTypesWords() {
        return viewerTypesWords;
    }

    public Map<Integer, String[]> getReactionENDFWords() {
        return reactionENDFWords;
    }

    private void loadFromProperties() {
        ResourceBundle rb = ResourceBundle.getBundle(KNOWLEDGE_PROPERTIES);

        Enumeration<String> keys = rb.getKeys();
        while (keys.hasMoreElements()) {
            final String key = keys.nextElement();
            if (key.startsWith(PREFIX_VIEWTYPE)) {
                // The suffix must be an exact enum constant name; any other text makes valueOf
                // throw IllegalArgumentException, which fails the first getInstance call.
                ViewerType vt = ViewerType.valueOf(key.substring(PREFIX_VIEWTYPE.length()));
                // split does not trim, so spaces around the commas stay in the words.
                viewerTypesWords.put(vt, rb.getString(key).split(","));
            } else if (key.startsWith(PREFIX_REACTION_ENDF)) {
                // For "reaction.endf.MT18" the suffix "18" gives the key 18.
                int mt = Integer.parseInt(key.substring(PREFIX_REACTION_ENDF.length()));
                reactionENDFWords.put(mt, rb.getString(key).split(","));
            } else {
                throw new ExceptionInInitializerError("Unexpected key in " + KNOWLEDGE_PROPERTIES + " : [" + key + "]");
            }
        }
    }

}
