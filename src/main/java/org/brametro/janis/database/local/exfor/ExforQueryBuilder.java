/*
 * Adds EXFOR-specific translations of search criteria on top of the generic query builder. Each
 * buildSQL overload returns at once for empty criteria. Otherwise it feeds inherited helpers such
 * as addCriteria, addInCriteria, addNullCriteria, appendTable and the generic
 * buildSQL/buildSQLStartsWith/buildSQLContains, using column names the caller passes in, so one
 * builder gathers conditions from several criteria before the query is produced. Keyword criteria
 * each add a joined subquery, lab and material criteria become conditions on the given columns,
 * and reference dates are compared as yyyymmdd integers.
 */
package org.brametro.janis.database.local.exfor;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.database.exfor.KeywordCriteria;
import org.brametro.janis.database.exfor.KeywordsCriteria;
import org.brametro.janis.database.search.DateRangeCriteria;
import org.brametro.janis.database.search.IntegerCriteria;
import org.brametro.janis.database.search.IntegerRangeCriteria;
import org.brametro.janis.database.search.LabCriteria;
import org.brametro.janis.database.search.MaterialIdCriteria;
import org.brametro.janis.database.search.QueryBuilder;
import org.brametro.janis.database.search.ReferenceCriteria;
import org.brametro.janis.database.search.StringCriteria;
import org.brametro.janis.format.exfor.data.reference.EXFOR_ReferenceDate;
import org.brametro.jdbc.DatabasePolicy;

public class ExforQueryBuilder extends QueryBuilder {
	
	
	public ExforQueryBuilder(DatabasePolicy policy, String fromTable, String[] columns) {
		super(policy, fromTable, columns);
		// Grouping is switched on for every query this builder makes.
		groupBy = true;
	}
	
	/**
	 * Each keyword with a non-empty value criterion gets its own join and its own condition on
	 * that join's code column. Numbered aliases keep the joins for several keywords apart.
	 */
	public void buildSQL(KeywordsCriteria keywordsCriteria) {
		if (keywordsCriteria.isEmpty()) return;
		
		int i=1;
		for (KeywordCriteria kc : keywordsCriteria.getKeywordCriteriaList()) {
			String keywordCode = kc.getKeywordCode();
			StringCriteria keywordCriteria = kc.getKeywordCriteria();
			String ptrTableAlias = "ptr_kw"+String.valueOf(i);
			String codeValuesTableAlias = "val_"+String.valueOf(i);
			// A keyword whose value criterion is empty adds neither a join nor a condition.
			if (!keywordCriteria.isEmpty()) {
				buildSQL(keywordCriteria, codeValuesTableAlias+".code");
				// Doubling single quotes keeps the keyword code inside its SQL string literal.
				appendTable("    LEFT JOIN (" +
						"exfor_ptrs "+ptrTableAlias+""+
											"      \n" +
						"         INNER JOIN dic_2 ON dic_2.keyword = '"+keywordCode.replace("'", "''")+"' \n" +
						"         INNER JOIN exfor_codes code ON ("+ptrTableAlias+".ptr_key = code.ptr_key AND code.kw_key = dic_2.intern) \n" +
						"         INNER JOIN exfor_code_values "+codeValuesTableAlias+" ON code.code_value_key = "+codeValuesTableAlias+".code_value_key \n" +
						"    ) ON \n" +
						"        "+ptrTableAlias+".acc = ptr_reac.acc  \n" +
						"        AND (ptr_reac.subacc = 1 OR  "+ptrTableAlias+".subacc IN  (1, ptr_reac.subacc )) \n" +
						"        AND (ptr_reac.ptr is null  \n" +
						"            OR ptr_reac.ptr is not null AND ("+ptrTableAlias+".ptr = ptr_reac.ptr OR "+ptrTableAlias+".ptr is null)) \n");
			}
			// The counter also advances for skipped keywords, so aliases follow list position (the
			// third keyword always uses ptr_kw3 and val_3) and never repeat.
			i++;
		}
	}
	
	public void buildSQL(LabCriteria criteria, String instituteColumnName) {
		if (criteria.isEmpty()) return;
		
		// When a lab code is given, it alone decides the condition, and any area or country
		// criteria are ignored.
		if (!criteria.getLabCodeCriteria().isEmpty()) {
			addCriteria(instituteColumnName, criteria.getLabCodeCriteria().getCodeStr());
		} else {
			IntegerCriteria areaCodeCriteria = criteria.getAreaCodeCriteria();
			StringCriteria countryCodeCriteria = criteria.getCountryCodeCriteria();
			if (!countryCodeCriteria.isEmpty()) {
				if (areaCodeCriteria.isEmpty()) {
					// With a country code but no area code, the country code is matched anywhere
					// inside the institute column.
					buildSQLContains(countryCodeCriteria, instituteColumnName);
				} else {
					StringCriteria sc = new StringCriteria(",;",StringCriteria.CASE_UPPER,true);
					// With both codes present, the area code followed by the country code becomes
					// a single pattern matched at the start of the institute column.
					sc.addPattern(areaCodeCriteria.getCodeStr()+countryCodeCriteria.getCodeStr());
					buildSQLStartsWith(sc, instituteColumnName);
				}
			} else if (!areaCodeCriteria.isEmpty()) {
				StringCriteria sc = new StringCriteria(",;",StringCriteria.CASE_UPPER,true);
				sc.addPattern(areaCodeCriteria.getCodeStr()+countryCodeCriteria.getCodeStr());
				buildSQLStartsWith(sc, instituteColumnName);
			}
		}
	}
	
	public void buildSQL(MaterialIdCriteria criteria, String zColumnName, String aColumnName, String stateColumnName, boolean stateColumnIsString, String sfColumnName) {
		if (criteria.isEmpty()) return;
		
		StringCriteria specialCode = criteria.getSpecialCode();
		// A special code excludes ordinary nuclides: it matches on the sf column and requires Z, A
		// and state to be null, with no further conditions.
		if (!specialCode.isEmpty()) {
			buildSQL(criteria.getSpecialCode(), sfColumnName);
			addNullCriteria(zColumnName);
			addNullCriteria(aColumnName);
			addNullCriteria(stateColumnName);
			return;
		}
		
		if (!criteria.getZ().isEmpty()) { 
			buildSQL(criteria.getZ(), zColumnName);
		}
		
		// Numeric A values and compound codes are merged as strings into one IN condition on the A
		// column. The TreeSet removes duplicates and sorts as text, so A values 56 and 238 give
		// "238", "56".
		SortedSet<String> aStrValues = new TreeSet<String>();
		if (!criteria.getA().isEmpty()) { 
			Set<Integer> intValues = criteria.getA().getValues();
			for (Integer intVal: intValues) {
				aStrValues.add(intVal.toString());
			}
		}
		if (!criteria.getCompoundCode().isEmpty()) {
			aStrValues.addAll(criteria.getCompoundCode().getValues());
		}
		addInCriteria(aColumnName, aStrValues.toArray());
		
		if (stateColumnIsString) {
			// A string state column can hold both numeric states and isomer codes, so both are
			// merged into one IN condition.
			SortedSet<String> stateStrValues = new TreeSet<String>();
			if (!criteria.getState().isEmpty()) { 
				Set<Integer> intValues = criteria.getState().getValues();
				for (Integer intVal: intValues) {
					stateStrValues.add(intVal.toString());
				}
			}
			if (!criteria.getIsomerCodes().isEmpty()) {
				stateStrValues.addAll(criteria.getIsomerCodes().getValues());
			}
			addInCriteria(stateColumnName, stateStrValues.toArray());
		} else {
			if (criteria.getState().isEmpty()) {
				if (!criteria.getIsomerCodes().isEmpty()) {
					// A numeric state column cannot match isomer codes, so asking for isomer codes
					// alone adds a condition no row can meet.
					addCriteria("0=1");
				}
			} else {
				buildSQL(criteria.getState(), stateColumnName);
			}
		}
	}
	
	public void buildSQL(ReferenceCriteria criteria, String referenceTypeColumnName, String referenceCodeColumnName, String referenceDateYearColumnName, String referenceDateMonthColumnName, String referenceDateDayColumnName) {
		if (criteria.isEmpty()) return;
		
		StringCriteria referenceTypeCriteria = criteria.getReferenceTypeCriteria();
		// The type and code criteria are checked for null, but the date criterion is checked with
		// isEmpty.
		if (referenceTypeCriteria != null) {
			buildSQL(referenceTypeCriteria, referenceTypeColumnName);
		}
		
		StringCriteria referenceCodeCriteria = criteria.getReferenceCodeCriteria();
		if (referenceCodeCriteria != null) {
			buildSQL(referenceCodeCriteria, referenceCodeColumnName);
		}
		
		DateRangeCriteria referenceDateCriteria = criteria.getReferenceDateCriteria();
		if (!referenceDateCriteria.isEmpty()) {
			EXFOR_ReferenceDate dateMin = referenceDateCriteria.getMin();
			EXFOR_ReferenceDate dateMax = referenceDateCriteria.getMax();
			IntegerRangeCriteria yyyymmddCriteria = new IntegerRangeCriteria();
			
			if (dateMin != null) {
				yyyymmddCriteria.setMin(dateMin.toIntValue());
			}
			if (dateMax != null) {
				// Missing month or day in the upper bound is filled with 12 and 31. For example,
				// year 1999 and month 6 with no day give 19990631.
				int yyyymmddMax = dateMax.getYear()*100*100;
				yyyymmddMax += (dateMax.getMonth()!=null ? dateMax.getMonth().intValue() : 12)*100;
				yyyymmddMax += (dateMax.getDay()!=null ? dateMax.getDay().intValue() : 31);
				yyyymmddCriteria.setMax(yyyymmddMax);
			}
			
			// The row's date is rebuilt as year*10000 + month*100 + day, with nvl turning a null
			// month or day into 0, so that it can be compared with the integer range.
			buildSQL(yyyymmddCriteria, referenceDateYearColumnName+"*10000+nvl("+referenceDateMonthColumnName+",0)*100+nvl("+referenceDateDayColumnName+",0)");
		}
	}
	
}
