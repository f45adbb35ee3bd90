/*
 * Extends QueryBuilder with ENDF rules for turning search criteria into SQL conditions on data
 * type codes and on material z, a and state columns. A criterion that holds values none of which
 * can be expressed adds "0=1", so the query returns no rows instead of silently dropping the
 * filter.
 */
package org.brametro.janis.database.local.endf;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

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
	 * Unsupported data type codes are dropped; if none remain an always-false condition is added.
	 */
	public void buildSQLDatatypeCriteria(String tableName, StringCriteria datatypeCriteria) throws UnknownJanisIdException, BaseException {
		// An empty criterion adds no condition, leaving data types unfiltered.
		if (datatypeCriteria.isEmpty())
			return;
		
		Set<DataTypeId> datatypeIds = new HashSet<DataTypeId>();
		Set<String> datatypeCodes = datatypeCriteria.getValues();
		for (String s : datatypeCodes) {
			DataTypeId did = DataTypeId.decode(s);
			if (ENDF_DatabaseIdConverter.isDatatypeIdSupported(did))
				datatypeIds.add(did);
		}
		if (!datatypeIds.isEmpty()) {
			addCriteria(ENDFDatatype.buildDatatypeCondition(tableName, datatypeIds));
		} else {
			// no data type code supported -> empty set
			addCriteria("0=1");
		}
	}

	public void buildSQL(MaterialIdCriteria criteria, String zColumnName, String aColumnName,
			String stateColumnName) {
		buildSQL(criteria, zColumnName, aColumnName, null, stateColumnName);
	}

	/**
	 * Either a column may hold a mass number or a compound code as text, so both kinds of value
	 * are merged into one sorted set of strings.
	 */
	public void buildSQL(MaterialIdCriteria criteria, String zColumnName, String aColumnName1,
			String aColumnName2, String stateColumnName) {
		if (criteria.isEmpty())
			return;

		// Special codes are only checked when no Z values are given; with Z values present they
		// add nothing.
		if (criteria.getZ().isEmpty()) {
			if (!criteria.getSpecialCode().isEmpty()) {
				// no special code supported -> empty set
				addCriteria("0=1");
			}
		} else {
			buildSQL(criteria.getZ(), zColumnName);
		}
		SortedSet<String> aStrValues = new TreeSet<String>();
		if (!criteria.getA().isEmpty()) {
			Set<Integer> intValues = criteria.getA().getValues();
			for (Integer intVal : intValues) {
				aStrValues.add(intVal.toString());
			}
		}
		if (!criteria.getCompoundCode().isEmpty()) {
			aStrValues.addAll(criteria.getCompoundCode().getValues());
		}
		if (!aStrValues.isEmpty()) {
			if (aColumnName2 == null)
				addInCriteria(aColumnName1, aStrValues.toArray());
			else {
				// With two a columns the condition matches either column, and the same value array
				// is bound once per side; for example a values {56, 58} bind four placeholders.
				String sql1 = QueryBuilder.sqlInCriteria(aColumnName1, aStrValues.size());
				String sql2 = QueryBuilder.sqlInCriteria(aColumnName2, aStrValues.size());
				Object[] aStrValuesArr = aStrValues.toArray();
				addOrCriteria(sql1, aStrValuesArr, sql2, aStrValuesArr);
			}
		}
		// Isomer codes follow the same rule as special codes: they matter only when no state
		// values are given.
		if (criteria.getState().isEmpty()) {
			if (!criteria.getIsomerCodes().isEmpty()) {
				// no isomer code supported -> empty set
				addCriteria("0=1");
			}
		} else {
			buildSQL(criteria.getState(), stateColumnName);
		}
	}
}
