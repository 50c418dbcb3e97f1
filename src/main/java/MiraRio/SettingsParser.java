package MiraRio;

/**
 * Reads a table's settings and a query's conditions for the Azure AD query rules: the table and its columns as the
 * connection knows them, the value a WHERE gives a column, the column and literal of a comparison, and whether a
 * column's other:supportedoperators ("=, IN, LIKE") holds an operator.
 */
public class SettingsParser {
    /** The table of this name with its columns; null when the connection has no such table or view. */
    public static ConnectionOptions getTableOptions(Connection2 connection, String catalog, String schema, String table,
            boolean withColumns, boolean refresh) throws DataSourceException {
        if (refresh) {
            connection.clearMetadataCache();
        }
        for (Iterable<ConnectionOptions> list : java.util.List.of(connection.getEntities(catalog, schema, table),
                connection.getReadOnlyEntities(catalog, schema, table))) {
            for (ConnectionOptions t : list) {
                if (withColumns) {
                    t.setColumns(connection.getColumns(catalog, schema, t.getName()));
                }
                return t;
            }
        }
        return null;
    }

    public static ConnectionOptions getTableSettings(JdbcConnection connection, String catalog, String schema, String table) throws DataSourceException {
        return getTableOptions(connection, catalog, schema, table, true, false);
    }

    /** The value the "column = value" pairs (of an INSERT or UPDATE) give the column; null when none. */
    public static String getValue(ObjectList<ComparisonExpression> values, String column) {
        for (ComparisonExpression pair : values) {
            String value = getFilterValue(pair, column);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /** The value the condition gives the column: of column = 'value' (alone or among ANDs); null when none. */
    public static String getFilterValue(ColumnExpression condition, String column) {
        if (condition instanceof AndExpression) {
            String left = getFilterValue(((AndExpression) condition).getLeft(), column);
            return left != null ? left : getFilterValue(((AndExpression) condition).getRight(), column);
        }
        if (condition instanceof NestedExpression) {
            return getFilterValue(((NestedExpression) condition).getInner(), column);
        }
        if (condition instanceof ComparisonExpression && ((ComparisonExpression) condition).getOperator() == ComparisonOperator.EQUAL) {
            ComparisonExpression c = (ComparisonExpression) condition;
            if (c.getLeft() instanceof ParseResult && ((ParseResult) c.getLeft()).matchesName(column) && c.getRight() instanceof QueryItem
                    && c.getRight().hasValue()) {
                return c.getRight().getValue().toString();
            }
        }
        return null;
    }

    /** Resolves the sides of the comparison: a column of the table on the left, a literal on the right. */
    public static void resolveOperands(ComparisonExpression node, ConditionOperand left, ConditionOperand right,
            ConnectionOptions table, ComparisonOperator operator, String prefix) throws DataSourceException {
        if (node.getLeft() instanceof ParseResult) {
            left.column = table.getColumn(((ParseResult) node.getLeft()).getName());
        }
        if (node.getRight() instanceof QueryItem && node.getRight().hasValue()) {
            right.literal = prefix + node.getRight().getValue();
        }
    }

    public static boolean isOperatorSupported(String supportedOperators, ComparisonOperator operator) {
        if (ConfigUtil.isNullOrEmpty(supportedOperators)) {
            return false;
        }
        for (String op : ConfigUtil.split(supportedOperators, ",", true, true)) {
            if (op.equalsIgnoreCase(operator.getText())) {
                return true;
            }
        }
        return false;
    }
}
