/*
 * Collects WHERE conditions from search criteria objects and renders them as a SELECT, a COUNT, or
 * a paginated SELECT. Each buildSQL-style method turns one criteria type into conditions with '?'
 * placeholders and appends the matching values to a parameter list in the same order; empty
 * criteria add nothing. Extra tables and join conditions are collected separately, and the join
 * conditions are written ahead of the criteria. All three query builders share the same FROM and
 * WHERE assembly, so once the string is built, callers bind the values read through
 * getParametersCount and getParameterValue to whichever query they run.
 */
package org.brametro.janis.database.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.jdbc.DatabasePolicy;
import org.brametro.tools.StringToolbox;

/**
 * Builds a SELECT query against a database.
 */
public class QueryBuilder {

    private static final Logger logger = Logger.getLogger(QueryBuilder.class);

    /**
     * Database dialect; it is consulted only by buildSelectPageSQL, for the text placed before and
     * after the paged query.
     */
    private final DatabasePolicy policy;
    /**
     * Mutable because appendTables keeps concatenating to it, and every builder writes it verbatim
     * after FROM.
     */
    private String fromTable;
    private final String[] columns;
    /**
     * Kept in step with parameters: every '?' added to a clause here has its value appended to
     * parameters in the same call and the same order, and the builders emit clauses in list order.
     */
    private final List<String> whereClauses;
    private final List<Object> parameters;
    /**
     * Joined with AND ahead of the where clauses and given no bound values, so a '?' in one of
     * these strings would shift every parameter position that follows.
     */
    private final List<String> joinConditions;
    /**
     * Starts false and is not set anywhere in this class. When true, the selects add GROUP BY and
     * the count query counts distinct rows.
     */
    protected boolean groupBy;

    public QueryBuilder(DatabasePolicy policy, String fromTable, String[] columns) {
        this.policy = policy;
        this.fromTable = fromTable;
        this.columns = columns;
        whereClauses = new ArrayList<>();
        parameters = new ArrayList<>();
        joinConditions = new ArrayList<>();
        groupBy = false;
    }

    /**
     * Only " \n" is placed between entries, so each name must carry its own comma or JOIN keyword.
     * For example, "a" followed by "JOIN b ON ..." becomes "a \nJOIN b ON ...".
     */
    public void appendTables(String[] tableNames) {
        for (int i = 0; i < tableNames.length; i++) {
            fromTable += " \n" + tableNames[i];
        }
    }

    public void appendTable(String tableName) {
        appendTables(new String[]{tableName});
    }

    /**
     * With one column, both bounds apply to it: col >= min and col <= max.
     */
    public void buildSQL(DoubleCriteria criteria, String columnName) {
        buildSQL(criteria, columnName, columnName);
    }

    /**
     * Min is tested against the max column and max against the min column, which matches stored
     * intervals that overlap the query. For example, stored 2..5 with query 4..10 gives 5 >= 4 and
     * 2 <= 10, so the row matches.
     */
    public void buildSQL(DoubleCriteria criteria, String columnNameMin, String columnNameMax) {
        if (criteria.isEmpty()) {
            return;
        }

        if (criteria.getMin() != null) {
            whereClauses.add(columnNameMax + " >= ?");
            parameters.add(criteria.getMin());
        }
        if (criteria.getMax() != null) {
            whereClauses.add(columnNameMin + " <= ?");
            parameters.add(criteria.getMax());
        }
    }

    public void buildSQL(IntegerCriteria criteria, String columnName) {
        if (criteria.isEmpty()) {
            return;
        }

        addCriteria(conditionIntegerCriteria(criteria, columnName));
    }

    /**
     * The whole criteria is applied to each column separately, and a row matches if either column
     * satisfies it. Each branch binds its own copy of the values.
     */
    public void buildSQLOr(IntegerCriteria criteria, String columnName1, String columnName2) {
        if (criteria.isEmpty()) {
            return;
        }

        addCriteria(PreparedStatementPart.or(
                conditionIntegerCriteria(criteria, columnName1),
                conditionIntegerCriteria(criteria, columnName2)
        ));
    }

    /**
     * Public callers check isEmpty first, so this throws only if a caller skips that check. A
     * single value becomes an equality, and multiple ranges each become one range condition,
     * combined with PreparedStatementPart.or.
     */
    private PreparedStatementPart conditionIntegerCriteria(IntegerCriteria criteria, String columnName) {
        if (criteria.isEmpty()){
            throw new IllegalArgumentException("criteria is empty");
        }

        if (criteria.isSingleValue()) {
            return new PreparedStatementPart(columnName + " = ?", criteria.getSingleValue());

        } else {
            List<PreparedStatementPart> conditions = new ArrayList<>(criteria.getRanges().size());
            for (IntegerRangeCriteria subCriteria : criteria.getRanges()) {
                conditions.add(conditionIntegerRange(subCriteria, columnName));
            }
            return PreparedStatementPart.or(conditions);
        }
    }

    public void buildSQL(IntegerRangeCriteria criteria, String columnName) {
        if (criteria.isEmpty()) {
            return;
        }

        addCriteria(conditionIntegerRange(criteria, columnName));
    }

    /**
     * The form depends on which bounds are set. For example, min 5 with no max gives "col >= ?"
     * bound to 5, and both bounds give a parenthesised pair so the result can sit inside an OR.
     */
    private PreparedStatementPart conditionIntegerRange(IntegerRangeCriteria criteria, String columnName) {
        if (criteria.isEmpty()){
            throw new IllegalArgumentException("criteria is empty");
        }

        if (criteria.isSingleValue()) {
            return new PreparedStatementPart(columnName + " = ?", criteria.getMin());

        } else if (criteria.getMin() != null && criteria.getMax() != null) {
            return new PreparedStatementPart(
                    "(" + columnName + " >= ? AND " + columnName + " <= ?)",
                    criteria.getMin(), criteria.getMax());

        } else if (criteria.getMin() != null) {
            return new PreparedStatementPart(columnName + " >= ?", criteria.getMin());

        } else if (criteria.getMax() != null) {
            return new PreparedStatementPart(columnName + " <= ?", criteria.getMax());

        } else {
            // Reached only when neither bound is set although isEmpty reported false.
            throw new IllegalStateException("min and max are null");

        }
    }

    public void buildSQLOr(IntegerRangeCriteria criteria, String columnName1, String columnName2) {
        if (criteria.isEmpty()) {
            return;
        }

        addCriteria(conditionIntegerRange(criteria, columnName1, columnName2));
    }

    /**
     * Same choice of form as the single-column version, with every placeholder repeated per
     * column. For example, min 3 and max 7 produce four values in the order 3, 7, 3, 7.
     */
    private PreparedStatementPart conditionIntegerRange(IntegerRangeCriteria criteria,
            String columnName1,
            String columnName2) {
        if (criteria.isEmpty()){
            throw new IllegalArgumentException("criteria is empty");
        }

        if (criteria.isSingleValue()) {
            return new PreparedStatementPart("(" + columnName1 + " = ? OR " + columnName2 + " = ?)", criteria.getSingleValue(), criteria.getSingleValue());

        } else if (criteria.getMin() != null && criteria.getMax() != null) {
            return new PreparedStatementPart(
                    "((" + columnName1 + " >= ? AND " + columnName1 + " <= ?) OR (" + columnName2 + " >= ? AND " + columnName2 + " <= ?))",
                    criteria.getMin(), criteria.getMax(),
                    criteria.getMin(), criteria.getMax());

        } else if (criteria.getMin() != null) {
            return new PreparedStatementPart("(" + columnName1 + " >= ? OR " + columnName2 + " >= ?)", criteria.getMin(), criteria.getMin());

        } else if (criteria.getMax() != null) {
            return new PreparedStatementPart("(" + columnName1 + " <= ? OR " + columnName2 + " <= ?)", criteria.getMax(), criteria.getMax());

        } else {
            throw new IllegalStateException("min and max are null");

        }
    }

    /**
     * A single value binds getMin. Otherwise each bound becomes its own top-level clause, and the
     * builders AND those together, so no parentheses are needed.
     */
    public void buildSQL(DateRangeCriteria criteria, String columnName) {
        if (criteria.isEmpty()) {
            return;
        }

        if (criteria.isSingleValue()) {
            whereClauses.add(columnName + " = ?");
            parameters.add(criteria.getMin());

        } else {
            if (criteria.getMin() != null) {
                whereClauses.add(columnName + " >= ?");
                parameters.add(criteria.getMin());
            }
            if (criteria.getMax() != null) {
                whereClauses.add(columnName + " <= ?");
                parameters.add(criteria.getMax());
            }
        }
    }

    /**
     * A direct quantity criteria takes precedence: the web quantity criteria is read only when the
     * direct one is empty.
     */
    public void buildSQL(QuantityCriteria criteria, String columnNameQuantity) {
        if (criteria.isEmpty()) {
            return;
        }

        StringCriteria quantityCriteria = criteria.getQuantityCriteria();
        if (!quantityCriteria.isEmpty()) {
            buildSQL(quantityCriteria, columnNameQuantity);
            return;
        }

        StringCriteria webQuantityCriteria = criteria.getWebQuantityCriteria();
        if (!webQuantityCriteria.isEmpty()) {
            // Selects quantities through a join on reaction_type filtered by web_quantity. The
            // parenthesis opened here is closed in each branch below.
            String subQuery = " IN (select quantity from dic_236 inner join dic_213 on dic_236.reaction_type = dic_213.reaction_type where web_quantity";
            if (webQuantityCriteria.isSingleValue()) {
                whereClauses.add(columnNameQuantity + subQuery + " = ?)");
                parameters.add(webQuantityCriteria.getCodeStr());
            } else {
                // For n values, n-1 "?, " plus a final "?" give n placeholders. For example, 3
                // codes give "web_quantity IN (?, ?, ?) )", and the same array supplies the
                // values, so their order matches.
                StringBuilder clause = new StringBuilder(columnNameQuantity).append(' ').append(subQuery);
                Set<String> codes = webQuantityCriteria.getValues();
                String[] values = codes.toArray(new String[codes.size()]);
                clause.append(" IN (");
                for (int i = 0; i < values.length - 1; i++) {
                    clause.append("?, ");
                }
                clause.append("?) )");
                whereClauses.add(clause.toString());
                for (int i = 0; i < values.length; i++) {
                    parameters.add(values[i]);
                }
            }
        }
    }

    /**
     * Each sub-criterion goes to its own overload, which returns when that part is empty, so only
     * the parts that are set add conditions.
     */
    public void buildSQL(ReferenceCriteria criteria, String referenceTypeColumnName, String referenceCodeColumnName, String referenceDateColumnName)
    {
        if (criteria.isEmpty()) {
            return;
        }

        buildSQL(criteria.getReferenceTypeCriteria(), referenceTypeColumnName);

        buildSQL(criteria.getReferenceCodeCriteria(), referenceCodeColumnName);

        buildSQL(criteria.getReferenceDateCriteria(), referenceDateColumnName);
    }

    /**
     * Reference criteria with the date split into year and month columns.
     *
     * @param criteria
     * @param referenceTypeColumnName
     * @param referenceCodeColumnName
     * @param referenceDateYearColumnName
     * @param referenceDateMonthColumnName
     */
    public void buildSQL(ReferenceCriteria criteria,
            String referenceTypeColumnName,
            String referenceCodeColumnName,
            String referenceDateYearColumnName,
            String referenceDateMonthColumnName) {
        if (criteria.isEmpty()) {
            return;
        }

        buildSQL(criteria.getReferenceTypeCriteria(), referenceTypeColumnName);

        buildSQL(criteria.getReferenceCodeCriteria(), referenceCodeColumnName);

        DateRangeCriteria referenceDateCriteria = criteria.getReferenceDateCriteria();
        if (!referenceDateCriteria.isEmpty()) {

            // The date range is split into separate year and month integer ranges, and each is
            // filtered independently against its own column.
            IntegerRangeCriteria referenceYearCriteria = referenceDateCriteria.extractYearCriteria();
            // query: search in the reference year field
            buildSQL(referenceYearCriteria, referenceDateYearColumnName);

            IntegerRangeCriteria referenceMonthCriteria = referenceDateCriteria.extractMonthCriteria();
            // query: search in the reference month field
            buildSQL(referenceMonthCriteria, referenceDateMonthColumnName);
        }
    }

    /**
     * UPPER and LOWER wrap only the column. The bound value is passed unchanged, so it matches
     * only if it is already in that case.
     */
    public void buildSQL(StringCriteria criteria, String columnName) {
        if (criteria.isEmpty()) {
            return;
        }

        if (criteria.isSingleValue()) {
            switch (criteria.getCaseMode()) {
                case StringCriteria.CASE_AS_IS:
                    whereClauses.add(columnName + " = ?");
                    parameters.add(criteria.getSingleValue());
                    break;
                case StringCriteria.CASE_UPPER:
                    whereClauses.add("UPPER(" + columnName + ") = ?");
                    parameters.add(criteria.getSingleValue());
                    break;
                case StringCriteria.CASE_LOWER:
                    whereClauses.add("LOWER(" + columnName + ") = ?");
                    parameters.add(criteria.getSingleValue());
                    break;
                default:
                    throw new IllegalStateException("Unexpected caseMode : " + criteria.getCaseMode());
            }
        } else {
            // Multiple values go through addInCriteria, with the same case wrapping applied to the
            // column expression.
            Set<String> codes = criteria.getValues();
            String[] values = codes.toArray(new String[codes.size()]);
            switch (criteria.getCaseMode()) {
                case StringCriteria.CASE_AS_IS:
                    addInCriteria(columnName, values);
                    break;
                case StringCriteria.CASE_UPPER:
                    addInCriteria("UPPER(" + columnName + ")", values);
                    break;
                case StringCriteria.CASE_LOWER:
                    addInCriteria("LOWER(" + columnName + ")", values);
                    break;
                default:
                    throw new IllegalStateException("Unexpected caseMode : " + criteria.getCaseMode());
            }
        }
    }

    /**
     * Enum values are mapped to their stored form by toDBValue. One selected value gives an
     * equality, and several give an IN list in set iteration order.
     */
    public <T extends Enum<T>> void buildSQL(SetCriteria<T> criteria, String columnName) {
        if (criteria.isEmpty()) {
            return;
        }

        Set<T> selectedValues = criteria.getValues();
        if (selectedValues.size() == 1) {
            T val = selectedValues.iterator().next();
            whereClauses.add(columnName + " = ?");
            parameters.add(criteria.toDBValue(val));
        } else {
            Object[] dbVals = new Object[selectedValues.size()];
            int i = 0;
            for (T val : selectedValues) {
                dbVals[i++] = criteria.toDBValue(val);
            }
            addInCriteria(columnName, dbVals);
        }
    }

    /**
     * Each value is wrapped in '%' on both sides, so it matches anywhere in the column.
     */
    public void buildSQLContains(StringCriteria criteria, String columnName) {
        if (criteria.isEmpty()) {
            return;
        }

        if (criteria.isSingleValue()) {
            switch (criteria.getCaseMode()) {
                case StringCriteria.CASE_AS_IS:
                    whereClauses.add(columnName + " LIKE ?");
                    break;
                case StringCriteria.CASE_UPPER:
                    whereClauses.add("UPPER(" + columnName + ") LIKE ?");
                    break;
                case StringCriteria.CASE_LOWER:
                    whereClauses.add("LOWER(" + columnName + ") LIKE ?");
                    break;
                default:
                    throw new IllegalStateException("Unexpected caseMode : " + criteria.getCaseMode());
            }
            parameters.add("%" + criteria.getSingleValue() + "%");

        } else {
            // The OR terms are enclosed in parentheses because the builders join clauses with AND.
            // Without them, "a LIKE ? OR b LIKE ?" followed by AND would group wrongly.
            StringBuilder sbWhereClause = new StringBuilder();
            sbWhereClause.append('(');
            Set<String> strings = criteria.getValues();
            Iterator<String> it = strings.iterator();
            int i = 0;
            while (it.hasNext()) {
                String value = it.next();
                if (i > 0) {
                    sbWhereClause.append(" OR ");
                }
                switch (criteria.getCaseMode()) {
                    case StringCriteria.CASE_AS_IS:
                        sbWhereClause.append(columnName);
                        break;
                    case StringCriteria.CASE_UPPER:
                        sbWhereClause.append("UPPER(").append(columnName).append(')');
                        break;
                    case StringCriteria.CASE_LOWER:
                        sbWhereClause.append("LOWER(").append(columnName).append(')');
                        break;
                    default:
                        throw new IllegalStateException("Unexpected caseMode : " + criteria.getCaseMode());
                }
                sbWhereClause.append(" LIKE ?");
                parameters.add('%' + value + '%');
                i++;
            }
            sbWhereClause.append(')');
            whereClauses.add(sbWhereClause.toString());
        }
    }

    /**
     * Only a trailing '%' is added, so values match as prefixes. Parentheses are added only for
     * several values, since a single LIKE term needs no grouping.
     */
    public void buildSQLStartsWith(StringCriteria criteria, String columnName) {
        if (criteria.isEmpty()) {
            return;
        }

        StringBuilder sbWhereClause = new StringBuilder();
        if (!criteria.isSingleValue()) {
            sbWhereClause.append('(');
        }
        Set<String> strings = criteria.getValues();
        int i = 0;
        for (String value : strings) {
            if (i > 0) {
                sbWhereClause.append(" OR ");
            }
            switch (criteria.getCaseMode()) {
                case StringCriteria.CASE_AS_IS:
                    sbWhereClause.append(columnName);
                    break;
                case StringCriteria.CASE_UPPER:
                    sbWhereClause.append("UPPER(").append(columnName).append(')');
                    break;
                case StringCriteria.CASE_LOWER:
                    sbWhereClause.append("LOWER(").append(columnName).append(')');
                    break;
                default:
                    throw new IllegalStateException("Unexpected caseMode : " + criteria.getCaseMode());
            }
            sbWhereClause.append(" LIKE ?");
            parameters.add(value + '%');
            i++;
        }
        if (!criteria.isSingleValue()) {
            sbWhereClause.append(')');
        }
        whereClauses.add(sbWhereClause.toString());
    }

    public void addJoin(String join) {
        joinConditions.add(join);
    }

    /**
     * An equality with one bound value. The trailing space is harmless in the generated SQL.
     */
    public void addCriteria(String columnName, Object value) {
        whereClauses.add(columnName + " = ? ");
        parameters.add(value);
    }

    /**
     * Placeholders in expr1 take values1 in order, followed by those in expr2 with values2. The
     * counts must match or later parameters shift.
     */
    public void addOrCriteria(String expr1, Object[] values1, String expr2, Object[] values2) {
        whereClauses.add("((" + expr1 + ") OR (" + expr2 + "))");
        for (int i = 0; i < values1.length; i++) {
            parameters.add(values1[i]);
        }
        for (int i = 0; i < values2.length; i++) {
            parameters.add(values2[i]);
        }
    }

    /**
     * Added with no values, so the condition must not contain placeholders.
     */
    public void addCriteria(String condition) {
        whereClauses.add(condition);
    }

    /**
     * Appends the part's SQL and then its values in order, keeping the clause and parameter lists
     * aligned.
     */
    public void addCriteria(PreparedStatementPart psPart) {
        whereClauses.add(psPart.getSQL());
        Object[] values = psPart.getValues();
        for (int i = 0; i < values.length; i++) {
            parameters.add(values[i]);
        }
    }

    public void addNullCriteria(String columnName) {
        whereClauses.add(columnName + " IS NULL");
    }

    /**
     * An empty array adds no clause at all, so it means "no filter" rather than "match nothing".
     */
    public void addInCriteria(String columnName, Object[] values) {
        if (values.length <= 0) {
            return;
        }
        String sql = sqlInCriteria(columnName, values.length);
        whereClauses.add(sql);
        for (int i = 0; i < values.length; i++) {
            parameters.add(values[i]);
        }

    }

    /**
     * Returns "" for zero, " = ? " for one, and an IN list otherwise. For example, 3 gives "col IN
     * (?, ?, ?) ".
     */
    public static String sqlInCriteria(String columnName, int nbValues) {
        if (nbValues <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(columnName);
        if (nbValues == 1) {
            sb.append(" = ? ");
        } else {
            sb.append(" IN (");
            for (int i = 0; i < nbValues - 1; i++) {
                sb.append("?, ");
            }
            sb.append("?) ");
        }
        return sb.toString();
    }

    /**
     * Output order: selected columns, FROM, join conditions, where clauses, optional GROUP BY,
     * then ORDER BY.
     */
    public String buildSelectSQL() {
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT ");
        String columnsExpr = StringToolbox.join(", ", columns);
        sbSql.append(columnsExpr).append('\n');

        // Entries may be "expression alias". Taking the text before the first space turns "t.code
        // c" into "t.code" for grouping and ordering.
        String[] columnNames = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            String[] columnAndAlias = columns[i].split(" ");
            columnNames[i] = columnAndAlias[0];
        }

        sbSql.append("FROM ").append(fromTable);

        if (!joinConditions.isEmpty()) {
            sbSql.append("\nWHERE\n");
            sbSql.append(StringToolbox.join(" AND ", joinConditions.toArray()));
        }

        // The first clause opens WHERE only when no join conditions did so. Every other clause is
        // prefixed with AND.
        for (int i = 0; i < whereClauses.size(); i++) {
            if (i == 0 && joinConditions.isEmpty()) {
                sbSql.append("\nWHERE\n    ");
            } else {
                sbSql.append("    AND ");
            }
            sbSql.append(whereClauses.get(i));
            sbSql.append('\n');
        }

        // Groups by the same column names as ORDER BY, so any aliases are dropped.
        if (groupBy) {
            sbSql.append("\nGROUP BY ");
            sbSql.append(StringToolbox.join(", ", columnNames));
        }

        // Always added, ordering by every selected column in the order given.
        sbSql.append("\nORDER BY ");
        sbSql.append(StringToolbox.join(", ", columnNames));

        logger.debug(sbSql.toString());
        return sbSql.toString();
    }

    /**
     * Uses the same FROM and WHERE assembly as the selects, so the same parameter list binds to
     * it.
     */
    public String buildCountSQL() {
        StringBuilder sbSql = new StringBuilder();

        // With grouping, counting DISTINCT rows of the selected columns in a subquery gives the
        // number of groups the select would return.
        if (groupBy) {
            sbSql.append("SELECT COUNT(1) FROM (\n");
            sbSql.append("SELECT DISTINCT ");
            String columnsExpr = StringToolbox.join(", ", columns);
            sbSql.append(columnsExpr).append('\n');
            sbSql.append("FROM ").append(fromTable);
        } else {
            sbSql.append("SELECT COUNT(1) \n");
            sbSql.append("FROM ").append(fromTable);
        }

        if (joinConditions.size() > 0) {
            sbSql.append("\nWHERE\n");
            sbSql.append(StringToolbox.join(" AND ", joinConditions.toArray()));
        }

        for (int i = 0; i < whereClauses.size(); i++) {
            if (i == 0 && joinConditions.isEmpty()) {
                sbSql.append("\nWHERE\n    ");
            } else {
                sbSql.append("    AND ");
            }
            sbSql.append(whereClauses.get(i));
            sbSql.append('\n');
        }

        // Closes the subquery opened when groupBy is set.
        if (groupBy) {
            sbSql.append("\n)");
        }

        logger.debug(sbSql.toString());

        return sbSql.toString();
    }

    /**
     * Same query as buildSelectSQL, wrapped in dialect-specific text from the policy for the
     * requested offset and page size.
     */
    public String buildSelectPageSQL(int offset, int pageSize) {
        StringBuilder sbSql = new StringBuilder();

        sbSql.append(policy.paginationProlog());

        sbSql.append("SELECT ");
        String columnsExpr = StringToolbox.join(", ", columns);
        sbSql.append(columnsExpr).append('\n');

        String[] columnNames = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            String[] columnAndAlias = columns[i].split(" ");
            columnNames[i] = columnAndAlias[0];
        }

        sbSql.append("FROM ").append(fromTable);

        if (joinConditions.size() > 0) {
            sbSql.append("\nWHERE\n");
            sbSql.append(StringToolbox.join(" AND ", joinConditions.toArray()));
        }

        for (int i = 0; i < whereClauses.size(); i++) {
            if (i == 0 && joinConditions.isEmpty()) {
                sbSql.append("\nWHERE\n    ");
            } else {
                sbSql.append("    AND ");
            }
            sbSql.append(whereClauses.get(i));
            sbSql.append('\n');
        }

        if (groupBy) {
            sbSql.append("\nGROUP BY ");
            sbSql.append(StringToolbox.join(", ", columnNames));
        }

        sbSql.append("\nORDER BY ");
        sbSql.append(StringToolbox.join(", ", columnNames));

        sbSql.append(policy.paginationEpilog(offset, pageSize));

        logger.debug(sbSql.toString());
        return sbSql.toString();
    }

    /**
     * The number of values to bind, equal to the number of '?' in the where clauses.
     */
    public int getParametersCount() {
        return parameters.size();
    }

    /**
     * The index is zero-based, in placeholder order. JDBC parameter positions are one-based, so
     * this value goes to position i+1.
     */
    public Object getParameterValue(int i) {
        return parameters.get(i);
    }

}
