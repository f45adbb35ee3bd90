/*
 * Defines the fixed column layout of the EXFOR search table: one index constant per column, plus
 * parallel header and class arrays that EXFOR_SearchResultsPage reads and
 * EXFOR_SearchResult.getValueAt matches.
 */
package org.brametro.janis.database.exfor;

import org.brametro.janis.data.LongString;
import org.brametro.janis.data.StringCode;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.format.exfor.data.reference.EXFOR_Reference;
import org.brametro.math.units.Value;

public interface EXFOR_SearchResults extends SearchResults {

    public final static int COLUMN_IDENTIFIER = 0;
    public final static int COLUMN_TARGET_MATERIAL = 1;
    public final static int COLUMN_PRODUCT_MATERIAL = 2;
    public final static int COLUMN_REACTION = 3;
    public final static int COLUMN_WEB_QUANTITY = 4;
    public final static int COLUMN_QUANTITY = 5;
    public final static int COLUMN_NB_POINTS = 6;
    public final static int COLUMN_ENERGY_MIN = 7;
    public final static int COLUMN_ENERGY_MAX = 8;
    public final static int COLUMN_AUTHOR = 9;
    public final static int COLUMN_TITLE = 10;
    public final static int COLUMN_INSTITUTE = 11;
    public final static int COLUMN_REFERENCE_TYPE = 12;
    public final static int COLUMN_REFERENCE = 13;
    /**
     * Indexed by the COLUMN_ constants, so entry i must be the header of column i; both quantity
     * columns share the label "Q", and the reference-type header contains a newline.
     */
    final String[] columnsHeaders = {
	"Subentry", 
	"Target",
	"Product",
	"Reaction",	
	"Q",
	"Q",
	"#pts",
	"E min",
	"E max",
	"Author(s)",
	"Title",
	"Institute",
	"Ref.\n Type",
	"Reference"
    };
    /**
     * Parallel to columnsHeaders, with the same length (14); each entry is the declared type of
     * the values getValueAt returns for that column, e.g. Integer for the boxed point count.
     */
    final Class<?>[] columnsClasses = {
	Object.class,
	MaterialId.class,
	MaterialId.class,
	String.class,
	StringCode.class,
	StringCode.class,
	Integer.class,
	Value.class,
	Value.class,
	LongString.class,
	LongString.class,
	StringCode.class,
        StringCode.class,
	EXFOR_Reference.class	
    };
}
