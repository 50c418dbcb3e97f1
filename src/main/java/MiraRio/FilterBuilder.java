/*
 * Builds the OData query options of a SELECT from the column settings of one table. translateNode
 * walks the WHERE tree through buildFilter, which recurses into logical, nested and unary nodes
 * and writes each comparison with literal. Any part it cannot write makes the whole condition
 * NONE, and translateNode then gives "". getAdvancedFilter reuses that text, and translateColumns
 * builds $select through appendColumn. setTableSettings must come before getNodeSupport,
 * translateNode or getAdvancedFilter, since they read table.
 */
package MiraRio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Writes the OData query options of a SELECT on its table: $filter from the WHERE, $select from the columns, and
 * whether the navigation properties must be expanded. A condition it can't write gives NONE and nothing is written.
 * Disabled, it writes no condition on a navigation column (other:navproperty).
 */
public class FilterBuilder {
    protected ConnectionOptions table;
    protected String expand = "";
    private boolean enabled = true;
    private String dateFormat;
    private String expandMode = "";

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setTableSettings(ConnectionOptions table) {
        this.table = table;
    }

    public void setExpandMode(String expandMode) {
        this.expandMode = expandMode;
    }

    /** ExpandAll: the navigation properties are expanded whenever the query reads one. */
    public String getExpandMode() {
        return expandMode;
    }

    /** INLINE when the query reads a navigation column (in its select list, * included, or its WHERE), else NONE. */
    public NodeSupport getNodeSupport(QueryNode node) {
        List<String> names = new ArrayList<String>();
        // Names come from both the select list and the WHERE, so a navigation column used only in
        // a condition still makes the query INLINE.
        node.getColumns().forEach(c -> QueryTranslator.columnNames(c, names));
        QueryTranslator.columnNames(node.getWhere(), names);
        for (Column c : table.getColumns()) {
            // A "*" in the names matches every column, so any table with a navigation column gives
            // INLINE for SELECT *.
            if (!ConfigUtil.isNullOrEmpty(c.getProperty("other:navproperty")) && (names.contains("*") || names.stream().anyMatch(n -> ConfigUtil.namesEqual(n, c.getName())))) {
                return NodeSupport.INLINE;
            }
        }
        return NodeSupport.NONE;
    }

    /** The $filter of the query's WHERE; "" when it has none or one that can't be written. */
    protected String translateNode(QueryNode node) throws DataSourceException {
        StringBuilder where = new StringBuilder();
        // buildFilter's result is checked before the text is used, so a condition that gives NONE
        // yields "" rather than part of a filter.
        return node.getWhere() != null && buildFilter(where, new StringBuilder(), node.getWhere(), false, new Hashtable<String, String>(), null) != FilterSupport.NONE
                ? where.toString() : "";
    }

    /** The part of the query that needs Graph's advanced queries (ConsistencyLevel: eventual): $count, ne or not(). */
    public String getAdvancedFilter(QueryNode node) throws DataSourceException {
        // A select list of just one function, such as COUNT(*), is answered with $count alone.
        if (node.getColumns().size() == 1 && node.getColumns().get(0) instanceof FunctionExpression) {
            return "$count";
        }
        String filter = translateNode(node);
        // Only a filter that uses ne or not( counts; for example WHERE a <> 1 gives "a ne 1" and
        // is returned, while "a eq 1" gives "".
        return filter.contains(" ne ") || filter.contains("not(") ? filter : "";
    }

    /** Appends the condition, as OData, to whereClause. */
    protected FilterSupport buildFilter(StringBuilder whereClause, StringBuilder navigationFilterClause, ColumnExpression node,
            boolean isConstantScan, Hashtable<String, String> mappings, String inlineQuery) throws DataSourceException {
        if (node instanceof LogicalCondition) {
            StringBuilder left = new StringBuilder(), right = new StringBuilder();
            // The right side is not built when the left one already fails, and neither is appended
            // to whereClause unless both succeed.
            if (buildFilter(left, navigationFilterClause, ((LogicalCondition) node).getLeft(), isConstantScan, mappings, inlineQuery) == FilterSupport.NONE
                    || buildFilter(right, navigationFilterClause, ((LogicalCondition) node).getRight(), isConstantScan, mappings, inlineQuery) == FilterSupport.NONE) {
                return FilterSupport.NONE;
            }
            // Each side is wrapped in parentheses and the operator is lower-cased, so a AND b
            // gives "(a eq 1) and (b eq 2)".
            whereClause.append('(').append(left).append(") ").append(((LogicalCondition) node).getOperator().toLowerCase()).append(" (").append(right).append(')');
            return FilterSupport.FULL;
        }
        if (node instanceof NestedExpression) {
            return buildFilter(whereClause, navigationFilterClause, ((NestedExpression) node).getInner(), isConstantScan, mappings, inlineQuery);
        }
        if (node instanceof UnaryExpression) {
            StringBuilder operand = new StringBuilder();
            if (buildFilter(operand, navigationFilterClause, ((UnaryExpression) node).getOperand(), isConstantScan, mappings, inlineQuery) == FilterSupport.NONE) {
                return FilterSupport.NONE;
            }
            whereClause.append("not(").append(operand).append(')');
            return FilterSupport.FULL;
        }
        // Only a comparison whose left side is a column reference can be written; anything else
        // makes the whole condition NONE.
        if (!(node instanceof ComparisonExpression) || !(((ComparisonExpression) node).getLeft() instanceof ParseResult)) {
            return FilterSupport.NONE;
        }
        ComparisonExpression c = (ComparisonExpression) node;
        Column column = table.getColumn(((ParseResult) c.getLeft()).getName());
        // An unknown column, or a navigation column while disabled, cannot be filtered.
        if (column == null || (!enabled && !ConfigUtil.isNullOrEmpty(column.getProperty("other:navproperty")))) {
            return FilterSupport.NONE;
        }
        // The internal name wins over the column name, and dots become OData path slashes:
        // "manager.id" gives "manager/id".
        String path = ConfigUtil.defaultIfEmpty(column.getProperty("other:internalcolumnname"), column.getName()).replace('.', '/');
        if (path.startsWith("CData/")) {
            return FilterSupport.NONE;
        }
        List<String> values = new ArrayList<String>();
        // The right side may be a list (IN), absent (IS NULL, leaving values empty) or one value;
        // each item must be a QueryItem with a literal of the column's type.
        for (SqlExpression v : c.getRight() instanceof ExpressionList ? ((ExpressionList) c.getRight()).getItems() : c.getRight() == null ? new ArrayList<SqlExpression>() : List.of(c.getRight())) {
            String literal = v instanceof QueryItem ? literal(column, v.getValue()) : null;
            if (literal == null) {
                return FilterSupport.NONE;
            }
            values.add(literal);
        }
        switch (c.getOperator()) {
            case IS_NULL:
            case IS_NOT_NULL:
                whereClause.append(path).append(c.getOperator() == ComparisonOperator.IS_NULL ? " eq null" : " ne null");
                return FilterSupport.FULL;
            case IN:
                for (int i = 0; i < values.size(); i++) {
                    // IN (1, 2) on id gives "(id eq 1 or id eq 2)".
                    whereClause.append(i == 0 ? "(" : " or ").append(path).append(" eq ").append(values.get(i));
                }
                whereClause.append(')');
                return FilterSupport.FULL;
            case LIKE:
                String pattern = c.getRight().getValue().toString();
                LikeMatcher.MatchType type = LikeMatcher.getMatchType(pattern);
                if (type == LikeMatcher.MatchType.StartsWith) {
                    // For a starts-with pattern the last character is dropped: "Jo%" gives
                    // startswith(path, 'Jo').
                    whereClause.append("startswith(").append(path).append(", ").append(literal(column, new SqlValue(pattern.substring(0, pattern.length() - 1)))).append(')');
                } else if (type == LikeMatcher.MatchType.Exact) {
                    // values.get(0) is already the pattern as a literal, so an exact pattern
                    // becomes a plain eq.
                    whereClause.append(path).append(" eq ").append(values.get(0));
                } else {
                    return FilterSupport.NONE;
                }
                return FilterSupport.FULL;
            default:
                String[] ops = {"eq", "ne", "lt", "le", "gt", "ge"};
                // The operator's ordinal picks its OData name, so the first six ComparisonOperator
                // constants must follow the order eq, ne, lt, le, gt, ge.
                whereClause.append(path).append(' ').append(ops[c.getOperator().ordinal()]).append(' ').append(values.get(0));
                return FilterSupport.FULL;
        }
    }

    /** The value as an OData literal of the column's type; null when it isn't one. */
    private static String literal(Column column, SqlValue value) {
        if (value == null) {
            // A missing value is written as the OData null literal.
            return "null";
        }
        String text = value.toString();
        switch (column.getSqlType()) {
            case java.sql.Types.BOOLEAN:
                return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false") ? text.toLowerCase() : null;
            case java.sql.Types.INTEGER: case java.sql.Types.BIGINT: case java.sql.Types.DOUBLE: case java.sql.Types.DECIMAL:
                // Only plain decimal numbers pass; "1e5" gives null, and buildFilter then returns
                // NONE.
                return text.matches("-?\\d+(\\.\\d+)?") ? text : null;
            case java.sql.Types.TIMESTAMP:
                // A bare date gets "T00:00:00Z", a space before the time becomes "T", and a time
                // with no zone gets "Z".
                return text.matches("\\d{4}-\\d\\d-\\d\\d([T ][\\d:.]+)?(Z|[+-]\\d\\d:\\d\\d)?") ? (text.length() == 10 ? text + "T00:00:00Z" : text.replace(' ', 'T') + (text.matches(".*(Z|[+-]\\d\\d:\\d\\d)$") ? "" : "Z")) : null;
            default:
                // Other types are quoted strings with each single quote doubled, so it's becomes
                // 'it''s'.
                return "'" + text.replace("'", "''") + "'";
        }
    }

    /** The $select of the columns: the top property of each (a_b reads a), once each. */
    public String translateColumns(Column[] columns) throws DataSourceException {
        StringBuilder select = new StringBuilder();
        List<String> names = new ArrayList<String>();
        for (Column c : columns) {
            appendColumn(c, "", select, names);
        }
        return select.toString();
    }

    protected void appendColumn(Column col, String tablePrefix, StringBuilder response, List<String> attributes) throws DataSourceException {
        // Only the first segment before a dot or slash is selected: "manager.id" selects
        // "manager".
        String name = ConfigUtil.defaultIfEmpty(col.getProperty("other:internalcolumnname"), col.getName()).split("[./]")[0];
        // Names are kept lower-case in attributes, so each property is selected once whatever its
        // case, and the CData segment is never selected.
        if (!name.equals("CData") && !attributes.contains(name.toLowerCase())) {
            attributes.add(name.toLowerCase());
            response.append(response.length() == 0 ? "" : ",").append(tablePrefix).append(name);
        }
    }
}
