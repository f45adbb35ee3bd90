/*
 * Adds ENDF-specific WHERE conditions to the generic query builder. One method turns requested
 * datatype codes into a condition over the datatypes that ENDF supports. The other turns material
 * criteria (Z, mass numbers, compound codes, state and isomer codes) into conditions on column
 * names the caller supplies. Both add their conditions through the inherited add methods, so the
 * conditions build up in the same builder. When a criterion can match no row, the literal "0=1" is
 * added, so the query returns nothing instead of ignoring that criterion.
 */
package org.brametro.janis.database.local.endf;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.UnknownJanisIdException;
import org.brametro.janis.database.search.MaterialIdCriteria;
import org.brametro.janis.database.search.QueryBuilder;
import org.brametro.janis.database.search.StringCriteria;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.jdbc.DatabasePolicy;

public class ENDFQueryBuilder extends QueryBuilder {
    public ENDFQueryBuilder(DatabasePolicy policy, String fromTable, String[] columns) {
        super(policy, fromTable, columns);
    }

    /**
     * Codes whose datatype is not supported for ENDF are dropped silently; if none remain, an
     * always-false condition is added.
     */
    public void buildSQLDatatypeCriteria(String tableName, StringCriteria datatypeCriteria)
            throws UnknownJanisIdException, BaseException {
        // Empty criteria add no condition at all, so every datatype is allowed.
        if (datatypeCriteria.isEmpty()) {
            return;
        }
        Set<DataTypeId> datatypeIds = new HashSet<>();
        Set<String> datatypeCodes = datatypeCriteria.getValues();
        for (String s : datatypeCodes) {
            DataTypeId did = DataTypeId.decode(s);
            if (ENDF_DatabaseIdConverter.isDatatypeIdSupported(did)) {
                datatypeIds.add(did);
            }
        }
        // Only the codes that the converter accepts reach the condition. For example, two
        // requested codes of which one is supported give a condition over that single datatype.
        if (!datatypeIds.isEmpty()) {
            addCriteria(ENDFDatatype.buildDatatypeConditionFor(tableName, datatypeIds));
        } else {
            // no data type code supported -> empty set
            addCriteria("0=1");
        }
    }

    /**
     * Used for tables with a single mass-number column: passing null as the second column makes
     * only the plain IN condition get built.
     */
    public void buildSQL(MaterialIdCriteria criteria, String zColumnName, String aColumnName,
                         String stateColumnName) {
        buildSQL(criteria, zColumnName, aColumnName, null, stateColumnName);
    }

    public void buildSQL(MaterialIdCriteria criteria, String zColumnName, String aColumnName1,
                         String aColumnName2, String stateColumnName) {
        if (criteria.isEmpty()) {
            return;
        }

        // With no Z values but some special codes, the query is forced empty. With neither, no Z
        // condition is added.
        if (criteria.getZ().isEmpty()) {
            if (!criteria.getSpecialCode().isEmpty()) {
                addCriteria("0=1");
            }
        } else {
            buildSQL(criteria.getZ(), zColumnName);
        }

        // TreeSets keep the values sorted and without duplicates, so the bound parameter order is
        // stable. For example, A values {238, 235} give aStrValues ["235","238"] and aIntValues
        // [235,238].
        SortedSet<String> aStrValues = new TreeSet<>();
        SortedSet<Integer> aIntValues = new TreeSet<>();
        if (!criteria.getA().isEmpty()) {
            // Keep mass numbers both as strings and as integers for the second column
            Set<Integer> intValues = criteria.getA().getValues();
            intValues.stream().map(String::valueOf).collect(Collectors.toCollection(() -> aStrValues));
            aIntValues.addAll(intValues);
        }
        if (!criteria.getCompoundCode().isEmpty()) {
            aStrValues.addAll(criteria.getCompoundCode().getValues());
        }
        // Compound codes only join the string set, so they are matched against the first column
        // alone.
        if (!aStrValues.isEmpty()) {
            if (aColumnName2 == null) {
                addInCriteria(aColumnName1, aStrValues.toArray());
            } else {
                // With a second column, A {235, 238} gives "a IN (?,?) OR isotope_a IN (?,?)" with
                // four parameters: the strings first, then the integers.
                if (!aIntValues.isEmpty()) {
                    // Match either column: two IN conditions joined by OR
                    String sql1 = sqlInCriteria(aColumnName1, aStrValues.size());
                    String sql2 = sqlInCriteria(aColumnName2, aIntValues.size());
                    addOrCriteria(sql1, aStrValues.toArray(), sql2, aIntValues.toArray());
                } else {
                    addInCriteria(aColumnName1, aStrValues.toArray());
                }
            }
        }
        // Like Z: isomer codes with no state values force an empty result.
        if (criteria.getState().isEmpty()) {
            if (!criteria.getIsomerCodes().isEmpty()) {
                addCriteria("0=1");
            }
        } else {

            buildSQL(criteria.getState(), stateColumnName);
        }
    }

}
