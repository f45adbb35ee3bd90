package org.brametro.janis.search;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.endf.ENDFSearchLookupValues;
import org.brametro.janis.database.search.SearchType;

/**
 * Parses library names.
 * 
 * A string is parsed the following way (case insensitive) :
 * <ul>
 * <li>if it matches one of the {@link DataSetId} name : a {@link JSTokenLibrary} embedding one {@link DataSetId}
 * <li>if it matches the family name of one or more {@link DataSetId} : a {@link JSTokenLibrary} embedding the list of the {@link DataSetId}
 * </ul>
 */
public class JSParserLibrary extends JSParser {

    private static final Logger logger = Logger.getLogger(JSParserLibrary.class);
    /**
     * Family name mapped to the datasets sharing it. It stays empty when ENDF search is absent or
     * the first lookup fails, and then parse always returns null.
     */
    private final Map<String, Set<DataSetId>> librariesMap = new HashMap<>();

    /**
     * Constructor, makes the ENDF search libraries be scanned for recognition.
     */
    public JSParserLibrary(JanisReadConnections readConnections) {
        initialize(readConnections);
    }

    private void initialize(JanisReadConnections readConnections) {
        try {
            if (!readConnections.isSearchPresent(SearchType.ENDF)) {
                logger.warn("No ENDF search : cannot parse libraries");
                return;
            }

            // An optional "TSL " prefix, then letters or slashes, then an optional "-..." suffix.
            // For example "ABC-1.2" and "TSL ABC-1.2" both give "ABC". A name that does not match
            // is its own family.
            final Pattern pat = Pattern.compile("(?:|TSL )([A-Za-z/]+)(?:|-.*)");

            // The cast relies on ENDF search returning ENDF lookup values.
            ENDFSearchLookupValues lookups = (ENDFSearchLookupValues) readConnections.getSearchLookupValues(SearchType.ENDF);
            for (DataSetId datasetId : lookups.getLibraries()) {
                String libName = datasetId.getName();

                // parse the name to get the "family name"
                Matcher mat = pat.matcher(libName);
                String family = libName;
                if (mat.matches()) {
                    family = mat.group(1);
                }

                // populate librariesMap : family => dataset ids
                Set<DataSetId> datasetsIds = librariesMap.get(family);
                if (datasetsIds == null) {
                    // Creates the set on the first dataset of a family and stores it before
                    // adding.
                    librariesMap.put(family, datasetsIds = new HashSet<>());
                }
                datasetsIds.add(datasetId);
            }

            if (logger.isDebugEnabled()) {
                logger.debug("librariesMap.keySet=" + librariesMap.keySet());
            }
        } catch (JanisConnectionException e) {
            logger.error("Cannot initialize", e);
        }
    }

    @Override
    public JSToken parse(String word) {
        // scan for exact datasetId names first
        for (Set<DataSetId> datasetIds : librariesMap.values()) {
            for (DataSetId datasetId : datasetIds) {
                if (datasetId.getName().equalsIgnoreCase(word)) {
                    return new JSTokenLibrary(word, datasetId);
                }
            }
        }

        // scan for family names as a fallback
        for (Map.Entry<String, Set<DataSetId>> en : librariesMap.entrySet()) {
            if (en.getKey().equalsIgnoreCase(word)) {
                return new JSTokenLibrary(word, en.getValue());
            }

        }

        return null;
    }

}
